/*
 * Walks once through the app's native side and prints each step instead of asserting anything.
 * Robolectric creates the manifest's MainApplication, and JsBridge is built from that host's
 * packages. The walk drives LocationModule first (map list, location updates, the settings screen
 * and the Google Maps intent), then the pull-to-refresh and wheel-picker views as JS and a user
 * would. Lines printed with "JS:" mark calls from JS, and lines with "->" mark what comes back to
 * JS. Within each part the setup must come first: permissions, the provider and the last fix
 * before startLocation, and the geo activity before openGoogleMaps.
 */
package com.calberio.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calberio.android.modules.location.LocationModule;
import com.calberio.android.testing.JsBridge;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.uimanager.ViewManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

/**
 * The start: MainApplication as Robolectric creates it from the manifest, with React Native's part
 * played by the bridge stand-in, and each job called once as the JS app would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        JsBridge bridge = new JsBridge(app);
        ShadowApplication shadowApp = shadowOf(app);
        // The bridge finds the module by its JS name in the host's packages, and the cast relies
        // on that name giving LocationModule.
        LocationModule location = (LocationModule) bridge.module("LocationModule");

        // Installing these two packages makes both maps count as installed, so the list resolved
        // next should hold these two, in the module's own order rather than install order.
        for (String map : new String[] {LocationModule.MAP_A, LocationModule.MAP_G}) {
            PackageInfo info = new PackageInfo();
            info.packageName = map;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        System.out.println("JS: LocationModule.getMapList()");
        // PromiseImpl takes a resolve callback and a reject callback. Each one only prints its
        // arguments, so either outcome shows up in the output.
        location.getMapList(new PromiseImpl(
                args -> System.out.println("-> JS resolve" + Arrays.toString(args)),
                args -> System.out.println("-> JS reject" + Arrays.toString(args))));

        // The permissions, an enabled GPS provider and a last known fix must all be in place
        // before startLocation, which sends that last fix to JS first.
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.23, 121.47));
        System.out.println("JS: LocationModule.startLocation({minTime: 1, minDistance: 0}), then a new fix");
        // minTime is in seconds and minDistance in metres, so this asks for updates every 1000 ms
        // at any distance.
        location.startLocation(JavaOnlyMap.of("minTime", 1, "minDistance", 0));
        // The simulated fix reaches the module's listener through the main looper, so it gets to
        // JS only after idle() runs the looper's queued tasks.
        shadowOf(locationManager).simulateLocation(fix(31.24, 121.48));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("JS: LocationModule.stopLocation()");
        location.stopLocation();

        System.out.println("JS: LocationModule.openSetting()");
        location.openSetting();
        // getNextStartedActivity removes and returns the intent that the shadow application
        // recorded, here the location settings screen.
        printStarted(shadowApp.getNextStartedActivity());
        // Registering an activity in MAP_G's package that accepts VIEW intents with geo: data is
        // what lets openGoogleMaps find Google Maps. Without it the call starts nothing.
        ComponentName maps = new ComponentName(LocationModule.MAP_G, LocationModule.MAP_G + ".MapsActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        System.out.println("JS: LocationModule.openGoogleMaps({latitude: 31.2, longitude: 121.5, address: 'Bund'})");
        location.openGoogleMaps(JavaOnlyMap.of("latitude", 31.2, "longitude", 121.5, "address", "Bund"));
        // Prints the geo: URI built from the map, here geo:31.2,121.5?q=Bund.
        printStarted(shadowApp.getNextStartedActivity());

        // A fully set-up activity provides the context that views are created in and a window to
        // lay them out in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewManager refreshManager = bridge.viewManager("SmartRefreshLayout");
        SmartRefreshLayout refresh = bridge.createView(refreshManager, activity);
        activity.setContentView(refresh);
        System.out.println("user pulls SmartRefreshLayout to refresh");
        // autoRefresh posts its animation to the main looper. Running a virtual second lets the
        // layout reach the Refreshing state and send onRefresh to JS.
        refresh.autoRefresh();
        JsBridge.runMainLooperFor(1000);
        System.out.println("SmartRefreshLayout state: " + refresh.getState());
        System.out.println("JS: SmartRefreshLayout refreshing={false}");
        // JS ends a refresh only by setting refreshing to false. Two more virtual seconds let the
        // closing animation reach the None state.
        JsBridge.update(refreshManager, refresh, "refreshing", false);
        JsBridge.runMainLooperFor(2000);
        System.out.println("SmartRefreshLayout state: " + refresh.getState());

        ViewManager wheelManager = bridge.viewManager("ViewWheelPicker");
        View wheel = bridge.createView(wheelManager, activity);
        // The fixed 300 by 600 size gives the wheel a height, which puts its centre at y=300,
        // where the drag below starts.
        activity.setContentView(wheel, new ViewGroup.LayoutParams(300, 600));
        System.out.println("JS: ViewWheelPicker data, textSize, selectedIndex, textColor, itemSpace");
        JsBridge.update(wheelManager, wheel, "data", JavaOnlyArray.of(item(1, "Small"), item(2, "Medium"), item(3, "Large")));
        JsBridge.update(wheelManager, wheel, "textSize", 18, "selectedIndex", 0, "textColor", 0xFF2196F3, "itemSpace", 20);
        System.out.println("user drags ViewWheelPicker up to its last row");
        long now = SystemClock.uptimeMillis();
        // The drag goes from y=300 down to y=150, a move of 150 px upward starting from
        // selectedIndex 0. The wheel moves one item per row height and clamps at the last index,
        // 2, so any drag of two or more rows lands on Large. On release the picker's listener
        // fires because the row changed.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 150, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 150, 150, 0));
    }

    private static void printStarted(Intent intent) {
        // Appends the data URI when the intent carries one, such as the geo: URI.
        System.out.println("started " + intent + (intent.getData() == null ? "" : " " + intent.getDataString()));
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * One row in the shape the picker's data prop takes: the value sent back and the label shown.
     */
    private static JavaOnlyMap item(int value, String label) {
        return JavaOnlyMap.of("value", value, "label", label);
    }
}
