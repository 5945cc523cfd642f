/*
 * Exposes a scrolling wheel picker to React Native as ViewWheelPicker, whose items each have an
 * integer value and a string label. createViewInstance configures the wheel's sound and divider,
 * registers an empty pair of lists for that view, and installs this manager as its selection
 * listener. setData fills those lists and hands only the labels to the wheel. When the user lands
 * on a position, onItemSelected reads the value and label at that same index and sends them to JS
 * as onValueChange. A selection maps to an entry only after setData has filled the lists.
 */
package com.calberio.android.modules.localSdk;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.calberio.android.R;
import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewWheelPicker extends SimpleViewManager<WheelView> implements WheelView.OnItemSelectedListener{

    private static final String REACT_CLASS = "ViewWheelPicker";
    private static final String TAG = "ViewWheelPicker";

    /**
     * Shared by every wheel this manager creates; each createViewInstance call replaces it with
     * the emitter from that view's context.
     */
    private RCTEventEmitter mEventEmitter;
    /**
     * valueData and labelData hold each view's parallel lists: index i of each belongs to the same
     * item and to that wheel's position i.
     */
    private final Map<WheelView, ArrayList<Integer>> valueData = new WeakHashMap<>();
    /**
     * Weak keys let an entry disappear once its view is no longer referenced elsewhere, so these
     * maps do not keep discarded views alive.
     */
    private final Map<WheelView, ArrayList<String>> labelData = new WeakHashMap<>();
    private enum Events {
        ONVALUECHANGE("onValueChange");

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
    protected WheelView createViewInstance(@NonNull ThemedReactContext reactContext) {
        mEventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
        WheelView wheelView = new WheelView(reactContext);
        wheelView.setSoundEffect(true);//开启音效
        wheelView.setSoundEffectResource(R.raw.wheel);//切换音资源
        wheelView.setShowDivider(true);//显示分割线
        wheelView.setDividerColor(Color.parseColor("#e3e3e3"));//设置分割线颜色
        // Each view gets its own two lists, so another view's data never reaches this one.
        valueData.put(wheelView, new ArrayList<Integer>());
        labelData.put(wheelView, new ArrayList<String>());
        // One listener instance serves all wheels; the view argument passed to onItemSelected
        // tells them apart.
        wheelView.setOnItemSelectedListener(this);
        return wheelView;
    }
    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder builder = MapBuilder.builder();
        for (Events event : Events.values()) {
            builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
        }
        return builder.build();
    }
    @ReactProp(name = "data")
    public void setData(WheelView wheelView, ReadableArray data) {
        ArrayList<Integer> values = valueData.get(wheelView);
        ArrayList<String> labels = labelData.get(wheelView);
        // Clearing first makes each new data prop replace the lists rather than append to them.
        // For example, sending three items after five leaves only indices 0 to 2.
        values.clear();
        labels.clear();
        for(int i=0;i<data.size();i++){
            ReadableMap item = data.getMap(i);
            // The value and label are added in the same iteration, so index i refers to the same
            // item in both lists.
            values.add(item.getInt("value"));
            labels.add(item.getString("label"));
        }
        // The wheel sees only the labels; the values stay in this manager and are looked up by
        // position when a selection happens.
        wheelView.setData(labels);//设置数据
    }
    @ReactProp(name = "textSize")
    public void textSize(WheelView wheelView, float textSize) {
        wheelView.setTextSize(textSize,true);//设置字体大小
    }

    /**
     * selectedIndex is a 0-based position into the list last passed to data.
     */
    @ReactProp(name = "selectedIndex")
    public void setSelectedItemPosition(WheelView wheelView, int selectedIndex) {
        wheelView.setSelectedItemPosition(selectedIndex);
    }

    @ReactProp(name = "textColor", customType = "Color")
    public void setTextColor(WheelView wheelView, int textColor) {
        // Only the selected item's text color is set from this prop.
        wheelView.setSelectedItemTextColor(textColor);
    }

    @ReactProp(name = "itemSpace")
    public void setItemSpace(WheelView wheelView, float itemSpace) {
        wheelView.setLineSpacing(itemSpace);//设置间距
    }

    @Override
    public void onItemSelected(WheelView view, Object data, int position) {
        WritableMap event = Arguments.createMap();
        // position is the wheel's index into the shared lists. For example, after data
        // [{value:10,label:"A"},{value:20,label:"B"},{value:30,label:"C"}], position 2 sends value
        // 30 and label "C".
        event.putInt("value",valueData.get(view).get(position));
        event.putString("label",labelData.get(view).get(position));
        // The event is sent to the view's React tag, so JS receives it through that view's
        // onValueChange prop.
        mEventEmitter.receiveEvent(view.getId(), Events.ONVALUECHANGE.toString(), event);
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
