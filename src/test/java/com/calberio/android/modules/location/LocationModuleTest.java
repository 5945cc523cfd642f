/*
 * Tests LocationModule through the test bridge, using Robolectric's shadow LocationManager and
 * PackageManager. It covers EventLocationUpdate events and their interval and distance, stopping
 * on host destroy, the settings and Google Maps intents, and the installed-map list that
 * getMapList resolves. setUp grants fine and coarse location, turns GPS on and the network
 * provider off, so each test begins with only GPS usable. Each test that starts location ends by
 * stopping it, through stopLocation or a host destroy, so no listener stays registered.
 */
package com.calberio.android.modules.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;
import android.provider.Settings;

import com.calberio.android.testing.JsBridge;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private JsBridge bridge;
    private LocationModule module;
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        bridge = new JsBridge(app);
        module = (LocationModule) bridge.module("LocationModule");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * The map of the most recent EventLocationUpdate sent to JS, or null if none has been sent.
     */
    private ReadableMap locationEvent() {
        return bridge.lastEvent("EventLocationUpdate");
    }

    @Test
    public void startLocationSendsLastKnownFixThenNewFixesUntilStopped() {
        // A last known GPS fix is sent at once on start: code 1, isCurLocation false, and the
        // coordinates as strings, so 31.23 comes back as "31.23".
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.23, 121.47));
        module.startLocation(null);
        assertEquals(1, locationEvent().getInt("code"));
        assertFalse(locationEvent().getBoolean("isCurLocation"));
        assertEquals("31.23", locationEvent().getString("latitude"));
        assertEquals("121.47", locationEvent().getString("longitude"));

        // A new fix reaches the module's listener only when the main looper runs. It then goes out
        // with isCurLocation true.
        locations.simulateLocation(fix(31.24, 121.48));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(locationEvent().getBoolean("isCurLocation"));
        assertEquals("31.24", locationEvent().getString("latitude"));

        module.stopLocation();
        // After stopLocation the shadow manager holds no update listener at all.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void startLocationWithBothProvidersOffSendsCodeZero() {
        // GPS is off here and setUp turned network off, so no provider is usable. The event is
        // then code 0 with the module's error message.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        module.startLocation(null);
        assertEquals(0, locationEvent().getInt("code"));
        assertEquals("请检查网络或GPS是否打开", locationEvent().getString("message"));
        module.stopLocation();
    }

    @Test
    public void configSetsUpdateIntervalInSecondsAndDistanceInMetres() {
        // With a null config the GPS request uses the defaults: minTime 5 s becomes 5000 ms, and
        // the distance is 10 m.
        module.startLocation(null);
        LocationRequest request = locations.getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
        assertEquals(5000, request.getIntervalMillis());
        assertEquals(10, request.getMinUpdateDistanceMeters(), 0);
        module.stopLocation();

        // minTime 2 becomes 2000 ms and minDistance 30 stays 30 m, and the test expects a request
        // on both providers even though setUp turned network off.
        module.startLocation(JavaOnlyMap.of("minTime", 2, "minDistance", 30));
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            request = locations.getLocationRequests(provider).get(0);
            assertEquals(2000, request.getIntervalMillis());
            assertEquals(30, request.getMinUpdateDistanceMeters(), 0);
        }
        module.stopLocation();
    }

    @Test
    public void hostDestroyedBeforeAnyResumeStopsLocation() {
        module.startLocation(null);
        // A destroy with no resume before it must still remove the updates. The next test covers
        // the case with a resume.
        bridge.context.onHostDestroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void hostDestroyedAfterAResumeStopsLocation() {
        module.startLocation(null);
        // A built but not yet created activity is enough to mark the host as resumed.
        bridge.context.onHostResume(Robolectric.buildActivity(Activity.class).get());
        bridge.context.onHostDestroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void openSettingStartsLocationSettingsInNewTask() {
        module.openSetting();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
        // The intent is recorded on the application. Android needs NEW_TASK for any activity
        // started from a context that is not an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Adds an activity in Google Maps' package that accepts VIEW intents with geo: data, so the
     * module can resolve a maps app. The class name "Maps" is arbitrary.
     */
    private void installGoogleMaps() {
        ComponentName maps = new ComponentName(LocationModule.MAP_G, "Maps");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, filter);
    }

    @Test
    public void openGoogleMapsShowsThePlaceInGoogleMaps() {
        installGoogleMaps();
        module.openGoogleMaps(JavaOnlyMap.of("latitude", 31.2, "longitude", 121.5, "address", "Bund"));
        Intent started = shadowOf(app).getNextStartedActivity();
        // Latitude, longitude and address form geo:lat,lng?q=address, and the intent is pinned to
        // Google Maps' package.
        assertEquals("geo:31.2,121.5?q=Bund", started.getDataString());
        assertEquals(LocationModule.MAP_G, started.getPackage());
    }

    @Test
    public void openGoogleMapsFallsBackToZeroAndStartsNothingWithoutGoogleMaps() {
        // With no matching activity nothing starts. Once one is installed, an empty map falls back
        // to 0.0 for each coordinate and an empty query.
        module.openGoogleMaps(JavaOnlyMap.of("latitude", 31.2, "longitude", 121.5));
        assertNull(shadowOf(app).getNextStartedActivity());
        installGoogleMaps();
        module.openGoogleMaps(new JavaOnlyMap());
        assertEquals("geo:0.0,0.0?q=", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** Installs the packages, then returns what getMapList resolves. */
    private ReadableArray mapList(String... installed) {
        for (String name : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Object[] resolved = new Object[1];
        // Only resolve is wired, and the single-slot array carries its first argument out of the
        // lambda. getMapList must therefore resolve before it returns, or this helper returns
        // null.
        module.getMapList(new PromiseImpl(args -> resolved[0] = args[0], null));
        return (ReadableArray) resolved[0];
    }

    private List<String> mapCodes(String... installed) {
        ReadableArray maps = mapList(installed);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < maps.size(); i++) {
            codes.add(maps.getMap(i).getString("code"));
        }
        return codes;
    }

    @Test
    public void getMapListResolvesInstalledMapsInModuleOrder() {
        // Installed in Q, A order yet resolved as amap then qmap, so the order comes from the
        // module and not from install order. Each entry carries a name, a code and a scheme that
        // equals the package name.
        ReadableArray maps = mapList(LocationModule.MAP_Q, LocationModule.MAP_A);
        assertEquals(2, maps.size());
        assertEquals("amap", maps.getMap(0).getString("code"));
        assertEquals("腾讯地图", maps.getMap(1).getString("name"));
        assertEquals("qmap", maps.getMap(1).getString("code"));
        assertEquals(LocationModule.MAP_Q, maps.getMap(1).getString("scheme"));
    }

    @Test
    public void getMapListListsEachInstalledMapOnce() {
        // With nothing installed, the promise resolves an empty array.
        assertEquals(Arrays.asList(), mapCodes());
        // Installs pile up within a test, so gmap in the third list comes from this call's
        // install. The mapslite and ".x" look-alike packages add no entries, and each code appears
        // at most once, in amap, bmap, gmap order.
        assertEquals(Arrays.asList("gmap"), mapCodes(LocationModule.MAP_G, "com.google.android.apps.mapslite"));
        assertEquals(Arrays.asList("amap", "bmap", "gmap"), mapCodes("com.autonavi.minimap", "com.autonavi.minimap.x",
                "com.baidu.BaiduMap", "com.baidu.BaiduMap.x"));
    }
}
