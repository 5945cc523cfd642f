/*
 * Exposes a pull-to-refresh layout to React Native under the name SmartRefreshLayout.
 * createViewInstance builds the layout with a classic header and stores the JS event emitter.
 * addEventEmitters then attaches a listener that sends an onRefresh direct event to JS each time
 * the user pulls. JS ends the animation by setting refreshing to false, which calls finishRefresh;
 * otherwise the delayed finish in the listener ends it.
 */
package com.calberio.android.modules.localSdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.Map;

public class ViewSmartRefresh extends ViewGroupManager<SmartRefreshLayout> {

    private static final String REACT_CLASS = "SmartRefreshLayout";
    private static final String TAG = "SmartRefreshLayout";

    /**
     * Shared by every view this manager creates; each createViewInstance call replaces it with the
     * emitter from that view's context.
     */
    private RCTEventEmitter mEventEmitter;
    /**
     * Each constant's string is both the name JS registers for and the name passed to
     * receiveEvent, so the two always match.
     */
    private enum Events {
        ONREFRESH("onRefresh");

        private final String mName;

        Events(final String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    @Override
    protected SmartRefreshLayout createViewInstance(@NonNull ThemedReactContext reactContext) {
        mEventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
        SmartRefreshLayout view = new SmartRefreshLayout(reactContext);
        ClassicsHeader classicsHeader = new ClassicsHeader(reactContext);
        classicsHeader.setEnableLastTime(false);
        view.setRefreshHeader(classicsHeader);
        view.setEnableOverScrollBounce(false);//是否启用越界回弹
        return view;
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Builds, for example, {onRefresh: {registrationName: "onRefresh"}}, which lets a JS
        // onRefresh prop receive the event as a direct event.
        MapBuilder.Builder builder = MapBuilder.builder();
        for (Events event : Events.values()) {
            builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
        }
        return builder.build();
    }

    @Override
    protected void addEventEmitters(@NonNull ThemedReactContext reactContext, @NonNull SmartRefreshLayout view) {
        super.addEventEmitters(reactContext, view);
        view.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                WritableMap event = Arguments.createMap();
                // The event carries an empty map; the view's React tag tells JS which layout was
                // pulled.
                mEventEmitter.receiveEvent(view.getId(), Events.ONREFRESH.toString(), event);
                // Stop the refresh animation after 5 seconds at the latest
                view.finishRefresh(5000);
            }
        });
    }

    /**
     * Only false has an effect here: true is ignored, so this prop can end a refresh but never
     * start one. With the default of true, leaving the prop unset never finishes a refresh.
     */
    @ReactProp(name = "refreshing", defaultBoolean = true)
    public void setRefreshing(SmartRefreshLayout pullToRefresh, boolean refreshing) {
        if (!refreshing) {
            pullToRefresh.finishRefresh();
        }
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
