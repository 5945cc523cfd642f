/*
 * Registers the app's native pieces with React Native: LocationModule is the only native module,
 * and the SmartRefresh and wheel-picker view managers follow. JS finds each of these by the name
 * it reports. MainApplication's classic host appends this package to the autolinked list.
 */
package com.calberio.android.modules;

import androidx.annotation.NonNull;

import com.calberio.android.modules.localSdk.ViewSmartRefresh;
import com.calberio.android.modules.localSdk.ViewWheelPicker;
import com.calberio.android.modules.location.LocationModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hands the app's native module and view managers to React Native.
 */
public class CalberioPackage implements ReactPackage {

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        // Every call makes a new module bound to the context it is given.
        return Collections.singletonList(new LocationModule(reactContext));
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Arrays.asList(new ViewSmartRefresh(), new ViewWheelPicker());
    }
}
