/*
 * Drives both view managers through the test bridge. Views are created in a set-up Robolectric
 * activity, props are set as React Native's UI manager would set them, and the events sent to JS
 * are read back. setUp gives each test a fresh bridge and activity, so recorded calls never carry
 * over between tests.
 */
package com.calberio.android.modules.localSdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calberio.android.testing.JsBridge;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewManagersTest {

    private JsBridge bridge;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        bridge = new JsBridge(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void refreshSendsOnRefreshAndRefreshingFalseEndsIt() {
        ViewManager manager = bridge.viewManager("SmartRefreshLayout");
        SmartRefreshLayout view = bridge.createView(manager, activity);
        activity.setContentView(view);
        view.autoRefresh();
        JsBridge.runMainLooperFor(1000);
        // onRefresh goes to JS with an empty map. lastEvent returns the map of the latest call to
        // JS that named the event.
        assertEquals(0, bridge.lastEvent("onRefresh").toHashMap().size());
        assertEquals(RefreshState.Refreshing, view.getState());

        // Two virtual seconds of looper time let the finishing animation run through to None.
        JsBridge.update(manager, view, "refreshing", false);
        JsBridge.runMainLooperFor(2000);
        assertEquals(RefreshState.None, view.getState());
    }

    @Test
    public void draggingTheWheelToAnotherRowSendsThatItemOfItsOwnData() {
        ViewManager manager = bridge.viewManager("ViewWheelPicker");
        View view = bridge.createView(manager, activity);
        // The explicit height gives the rows room, and the touches below stay inside the view's
        // 600 px.
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 600));
        JsBridge.update(manager, view, "data", JavaOnlyArray.of(JavaOnlyMap.of("value", 10, "label", "S"),
                JavaOnlyMap.of("value", 20, "label", "M"), JavaOnlyMap.of("value", 30, "label", "L")));
        // A second picker with its own data must not change what the first one sends.
        JsBridge.update(manager, bridge.createView(manager, activity), "data",
                JavaOnlyArray.of(JavaOnlyMap.of("value", 1, "label", "A")));
        long now = SystemClock.uptimeMillis();
        // The drag goes from y=500 to y=0, 500 px upward on a view 600 px high, which is more rows
        // than the data holds. The position therefore clamps from index 0 to index 2. Because UP
        // arrives on a row other than the one at DOWN, the listener sends item 30, "L", from this
        // picker's own data.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 0, 0));
        ReadableMap event = bridge.lastEvent("onValueChange");
        assertEquals(30, event.getInt("value"));
        assertEquals("L", event.getString("label"));
    }
}
