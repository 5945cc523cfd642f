/*
 * Keeps one process-wide location tracker that registers a single LocationListener with the
 * platform LocationManager for both the network and GPS providers, and forwards fixes to
 * JavaScript as EventLocationUpdate device events. startLocation first emits the most accurate
 * last-known fix with isCurLocation false, then registers for live updates that arrive with
 * isCurLocation true; if neither provider is enabled, it emits a code 0 event with a message
 * instead. stopLocation removes the listener and clears the singleton. Event sending casts the
 * stored context to ReactContext, so the first getInstance call must pass a React context.
 */
package com.calberio.android.modules.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;

public class LocationUtils {
    /**
     * volatile lets the double-checked locking in getInstance hand a fully constructed object to
     * other threads.
     */
    private static volatile LocationUtils INSTANCE = null;
    private static final String TAG = "LocationUtils";

    private LocationManager locationManager;
    private Context mContext;

    private LocationUtils(Context context) {
        this.mContext = context;
    }

    private static final String EVENT_KEY = "EventLocationUpdate";
    private static final String EVENT_CODE = "code";
    private static final String EVENT_MESSAGE = "message";
    private static final String KEY_MIN_TIME = "minTime";
    private static final String KEY_MIN_DISTANCE = "minDistance";


    /**
     * The context is used only when the instance is created; later calls return the existing
     * object whatever context they pass.
     */
    public static LocationUtils getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (LocationUtils.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LocationUtils(context);
                }
            }
        }
        return INSTANCE;
    }


    // LocationListener
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            // 发送最新的经纬度信息
            sendLocationEvent(location, true);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // 状态变化，可以在这里处理
            Log.d(TAG, "onStatusChanged: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            // 提供者启用，可以在这里处理
            Log.d(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // 提供者禁用，可以在这里处理
            Log.d(TAG, "onProviderDisabled: " + provider);
        }
    };


    public void startLocation(@Nullable ReadableMap config) {
        if (locationManager != null) {
            // Removing earlier registrations first keeps repeated starts from stacking duplicate
            // updates on the same listener.
            locationManager.removeUpdates(mLocationListener);
        }
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // 检查用户是否开启瞭GPS或网络定位功能
        boolean isEnable = locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

        Log.i(TAG, "---isEnable: " + isEnable);
        if (isEnable) {
            // 尝试从最後一次已知定位提供者中获取经纬度信息
            Location location = null;
            // getProviders(true) lists only enabled providers; a lower accuracy value means a
            // tighter radius in meters, so a 12 m GPS fix beats a 40 m network fix.
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                Location newLocation = locationManager.getLastKnownLocation(provider);
                if (newLocation != null && (location == null || newLocation.getAccuracy() < location.getAccuracy())) {
                    location = newLocation;
                }
            }
            // If no provider has a cached fix, location stays null and nothing is sent, because
            // sendLocationEvent skips null.
            sendLocationEvent(location, false);
            int minTime = 5; // 最小时间间隔（秒）
            int minDistance = 10; // 最小距离间隔（米）
            if (config != null) {
                // Missing keys keep the defaults; config {minTime: 2} keeps 10 m and yields 2 ×
                // 1000L = 2000 ms, computed in long arithmetic.
                minTime = config.hasKey(KEY_MIN_TIME) ? config.getInt(KEY_MIN_TIME) : minTime;
                minDistance = config.hasKey(KEY_MIN_DISTANCE) ? config.getInt(KEY_MIN_DISTANCE) : minDistance;
            }

            // 注册定位监听
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime * 1000L, minDistance, mLocationListener);
            // Both providers feed the same listener, so JavaScript receives fixes from either
            // without being told which provider sent them.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime * 1000L, minDistance, mLocationListener);
        } else {
            WritableMap event = Arguments.createMap();
            event.putInt(EVENT_CODE, 0);
            event.putString(EVENT_MESSAGE, "请检查网络或GPS是否打开");
            sendEvent(event);
        }
    }


    public void stopLocation() {
        if (locationManager != null) {
            // After this, getInstance builds a fresh object with no manager, so another stop on it
            // does nothing until start is called.
            INSTANCE = null;
            locationManager.removeUpdates(mLocationListener);
        }
    }

    private void sendLocationEvent(Location location, boolean isCurLocation) {
        if (location != null && mContext != null) {
            double longitude = location.getLongitude(); // 经度
            double latitude = location.getLatitude(); // 纬度
            Log.d(TAG, String.format("location: longitude: %f, latitude: %f", longitude, latitude));

            // 输出格式化后的经纬度信息
            WritableMap event = Arguments.createMap();
            // Code 1 marks a coordinate fix, while startLocation sends code 0 when no provider is
            // enabled.
            event.putInt(EVENT_CODE, 1);
            // Coordinates are sent as text from String.valueOf; for example 120.15 arrives as
            // "120.15", not as a number.
            event.putString("longitude", String.valueOf(longitude));
            event.putString("latitude", String.valueOf(latitude));
            event.putBoolean("isCurLocation", isCurLocation);
            // Throws ClassCastException if the stored context is not a ReactContext.
            ReactContext reactContext = (ReactContext) mContext;
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_KEY, event);
        }
    }

    private void sendEvent(WritableMap event) {
        if (mContext == null) {
            return;
        }
        ReactContext reactContext = (ReactContext) mContext;
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_KEY, event);
    }
}
