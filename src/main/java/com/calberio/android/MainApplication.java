/*
 * Builds the React Native host for the app and prepares native loading at startup. Both hosts are
 * created with the application, and getReactNativeHost chooses one by the build's new-architecture
 * flag. Before SoLoader loads native libraries, onCreate sets React Native's TurboModule flag from
 * that same build value.
 */
package com.calberio.android;

import android.app.Application;

import com.calberio.android.modules.CalberioPackage;
import com.calberio.android.newarchitecture.MainApplicationReactNativeHost;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.soloader.SoLoader;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // The autolinked packages come first, then CalberioPackage is appended so that its
            // module and view managers reach JS. In this build PackageList yields only
            // MainReactPackage, so the list ends up holding two packages.
            List<ReactPackage> packages = new PackageList(this).getPackages();
            packages.add(new CalberioPackage());
            return packages;
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    private final ReactNativeHost mNewArchitectureNativeHost = new MainApplicationReactNativeHost(this);

    @Override
    public ReactNativeHost getReactNativeHost() {
        return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED ? mNewArchitectureNativeHost : mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ReactFeatureFlags.useTurboModules = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
        SoLoader.init(this, false);
    }
}
