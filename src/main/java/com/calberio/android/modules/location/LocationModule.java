/*
 * Exposes location features to React Native JavaScript: starting and stopping location updates
 * through the shared LocationUtils instance, opening the system location settings, listing which
 * of four known map apps are installed, and launching a geo: view intent for a given point. The
 * constructor registers a lifecycle listener so that, when the host is destroyed, updates stop and
 * the listener unregisters itself. getMapList relies on checkInstalledPackage to filter the
 * installed package list, then maps each hit to a name, code and scheme entry and resolves the
 * array through the promise.
 */
package com.calberio.android.modules.location;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationModule extends ReactContextBaseJavaModule {

    private static final String TAG = "LocationModule";
    private final ReactApplicationContext mContext;
    private LifecycleEventListener lifecycleEventListener;
    /**
     * Field names of each map entry sent to JavaScript by getMapList.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_CODE = "code";
    private static final String KEY_SCHEME = "scheme";

    /**
     * Short codes placed in the code field so JavaScript can tell map apps apart without handling
     * package names.
     */
    private static final String KEY_A_MAP = "amap";
    private static final String KEY_B_MAP = "bmap";
    private static final String KEY_Q_MAP = "qmap";
    private static final String KEY_G_MAP = "gmap";

    /**
     * The lifecycle listener is assigned to a field before it is registered because onHostDestroy
     * uses that same field to unregister.
     */
    public LocationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        // 销毁时停止定位并移除自身监听
        lifecycleEventListener = new LifecycleEventListener() {
            @Override
            public void onHostResume() {
            }

            @Override
            public void onHostPause() {
            }

            @Override
            public void onHostDestroy() {
                if (mContext != null) {
                    // If stopLocation has already cleared the singleton, getInstance builds a new
                    // LocationUtils with no manager, and its stopLocation then does nothing.
                    LocationUtils.getInstance(mContext).stopLocation();
                    mContext.removeLifecycleEventListener(lifecycleEventListener);
                }
            }
        };
        if (mContext != null) {
            mContext.addLifecycleEventListener(lifecycleEventListener);
        }
    }

    @Override
    public String getName() {
        // JavaScript looks this module up by the returned string, so changing TAG renames the
        // module for every caller.
        return TAG;
    }

    @ReactMethod
    public void startLocation(ReadableMap config) {
        // Calling this again replaces the earlier interval settings rather than adding a second
        // listener, because LocationUtils.startLocation removes prior updates before registering.
        LocationUtils.getInstance(mContext).startLocation(config);
    }

    @ReactMethod
    public void stopLocation() {
        LocationUtils.getInstance(mContext).stopLocation();
    }

    /**
     * 打开系统设置定位页面，引导用户开启定位服务
     */
    @ReactMethod
    public void openSetting() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from an application
        // context rather than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 地图包名
     */
    public final static String MAP_A = "com.autonavi.minimap";
    public final static String MAP_B = "com.baidu.BaiduMap";
    public final static String MAP_G = "com.google.android.apps.maps";
    public final static String MAP_Q = "com.tencent.map";

    /**
     * 获取当前设备已安装地图列表
     * @param promise
     */
    @ReactMethod
    public void getMapList(final Promise promise) {
        // The order here sets the order of the returned array, since checkInstalledPackage appends
        // matches in request order.
        String[] maps = {MAP_A, MAP_B, MAP_G, MAP_Q};
        List<String> installMapList = checkInstalledPackage(mContext, maps);
        WritableArray result = Arguments.createArray();
        for (int i = 0; i < installMapList.size(); i++) {
            String mapName = installMapList.get(i);
            WritableMap mapInfo = Arguments.createMap();
            // Every name returned by checkInstalledPackage is one of these four, so each installed
            // app yields exactly one entry whose scheme field holds its package name.
            switch (mapName) {
                case MAP_A:
                    mapInfo.putString(KEY_NAME, "高德地图");
                    mapInfo.putString(KEY_CODE, KEY_A_MAP);
                    mapInfo.putString(KEY_SCHEME, MAP_A);
                    result.pushMap(mapInfo);
                    break;
                case MAP_B:
                    mapInfo.putString(KEY_NAME, "百度地图");
                    mapInfo.putString(KEY_CODE, KEY_B_MAP);
                    mapInfo.putString(KEY_SCHEME, MAP_B);
                    result.pushMap(mapInfo);
                    break;
                case MAP_G:
                    mapInfo.putString(KEY_NAME, "谷歌地图");
                    mapInfo.putString(KEY_CODE, KEY_G_MAP);
                    mapInfo.putString(KEY_SCHEME, MAP_G);
                    result.pushMap(mapInfo);
                    break;
                case MAP_Q:
                    mapInfo.putString(KEY_NAME, "腾讯地图");
                    mapInfo.putString(KEY_CODE, KEY_Q_MAP);
                    mapInfo.putString(KEY_SCHEME, MAP_Q);
                    result.pushMap(mapInfo);
                    break;
            }
        }
        // When none are installed an empty array is resolved; this method never rejects the
        // promise.
        promise.resolve(result);
    }

    // 关键字段 latitude longitude address
    @ReactMethod
    public void openGoogleMaps(@Nullable ReadableMap options) {
        if (options == null || mContext == null) {
            return;
        }
        try {
            // Missing coordinates default to 0; for example latitude 30.25, longitude 120.15 and
            // address "West Lake" build geo:30.25,120.15?q=West%20Lake, because Uri.encode turns
            // the space into %20.
            double latitude = options.hasKey("latitude") ? options.getDouble("latitude") : 0;
            double longitude = options.hasKey("longitude") ? options.getDouble("longitude") : 0;
            String address = options.hasKey("address") ? options.getString("address") : "";
            // 定义地图的 Google Maps URL
            String mapUrl = "geo:" + latitude + "," + longitude + "?q=" + Uri.encode(address);
            Uri intentUri = Uri.parse(mapUrl);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, intentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity returns null when no activity in that package handles the intent, so
            // the call does nothing instead of throwing ActivityNotFoundException.
            if (mapIntent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(mapIntent);
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     *
     * @param context  上下文
     * @param packageNames  需要检测的包名集合
     * @return 已安装的包名列表
     */
    public static List<String> checkInstalledPackage(Context context, String... packageNames) {
        PackageManager packageManager = context.getPackageManager();
        // The full installed list is fetched once with no extra flags; each requested name is then
        // compared against it, up to requested × installed comparisons.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        List<String> result = new ArrayList<>();
        int needPackageLength = packageNames.length;
        // A null or empty installed list yields an empty result.
        if (packageInfoList != null && packageInfoList.size() > 0) {
            outer:
            for (String packageName : packageNames) {
                for (int i = 0; i < packageInfoList.size(); i++) {
                    String installedName = packageInfoList.get(i).packageName;
                    // Matching is by substring, so an installed package whose name contains a
                    // requested name with extra characters added also counts as that requested
                    // name.
                    if (installedName.contains(packageName)) {
                        result.add(packageName);
                        // Each name is added at most once, so the size reaches the requested count
                        // only when every name has matched, which ends both loops early.
                        if (result.size() == needPackageLength) {
                            break outer;
                        }
                        // Each requested name is added once; go on to the next one.
                        continue outer;
                    }
                }
            }
        }
        return result;
    }

    /**
     *  根据经纬度获取地址
     */
    private List<Address> getAddress(Location location) {
        if (location == null || mContext == null) {
            return null;
        }
        // Stays null if geocoding throws, so callers get null both for a null location and for a
        // failed lookup.
        List<Address> result = null;
        try {
            if (location != null) {
                Geocoder gc = new Geocoder(mContext, Locale.getDefault());
                // At most one address near the point is requested.
                result = gc.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                Log.v("TAG", "获取地址信息：" + result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
