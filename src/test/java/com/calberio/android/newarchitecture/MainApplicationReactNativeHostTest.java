/*
 * Checks the new-architecture host built straight on the Robolectric application. Its package list
 * is the autolinked MainReactPackage only, and its JS entry module is index. Its TurboModule
 * delegate builder is the app's own Builder, which creates
 * MainApplicationTurboModuleManagerDelegate.
 */
package com.calberio.android.newarchitecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calberio.android.newarchitecture.modules.MainApplicationTurboModuleManagerDelegate;
import com.facebook.react.shell.MainReactPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationReactNativeHostTest {

    @Test
    public void hostTakesAutolinkedPackagesAndTheAppsDelegate() {
        MainApplicationReactNativeHost host = new MainApplicationReactNativeHost(RuntimeEnvironment.getApplication());
        assertEquals(1, host.getPackages().size());
        assertTrue(host.getPackages().get(0) instanceof MainReactPackage);
        assertEquals("index", host.getJSMainModuleName());
        assertTrue(host.getReactPackageTurboModuleManagerDelegateBuilder() instanceof MainApplicationTurboModuleManagerDelegate.Builder);
    }
}
