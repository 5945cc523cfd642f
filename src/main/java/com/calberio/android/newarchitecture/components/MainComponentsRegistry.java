package com.calberio.android.newarchitecture.components;

import com.facebook.jni.HybridData;
import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.soloader.SoLoader;

/**
 * Java half of the registry that adds the app's own Fabric components to a ComponentFactory. Its
 * native half lives in the app's JNI library, appmodules, which is built only with the new
 * architecture.
 */
@DoNotStrip
public class MainComponentsRegistry {
    static {
        SoLoader.loadLibrary("appmodules");
    }

    @DoNotStrip
    private final HybridData mHybridData;

    @DoNotStrip
    private native HybridData initHybrid(ComponentFactory componentFactory);

    private MainComponentsRegistry(ComponentFactory componentFactory) {
        mHybridData = initHybrid(componentFactory);
    }

    @DoNotStrip
    public static MainComponentsRegistry register(ComponentFactory componentFactory) {
        return new MainComponentsRegistry(componentFactory);
    }
}
