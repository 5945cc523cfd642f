package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;

/**
 * The package list that React Native's autolinking generates for each app. This app links no
 * third-party native module, so it holds React Native's own MainReactPackage only.
 */
public class PackageList {

    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        ArrayList<ReactPackage> packages = new ArrayList<>();
        packages.add(new MainReactPackage());
        return packages;
    }
}
