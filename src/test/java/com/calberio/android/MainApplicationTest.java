/*
 * Checks that the host of the app Robolectric starts from the manifest offers, by JS name,
 * LocationModule and the SmartRefreshLayout and ViewWheelPicker managers. JsBridge searches the
 * host's package list for each of them.
 */
package com.calberio.android;

import static org.junit.Assert.assertNotNull;

import com.calberio.android.testing.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void hostPackagesOfferTheAppsModuleAndViews() throws Exception {
        JsBridge bridge = new JsBridge((MainApplication) RuntimeEnvironment.getApplication());
        assertNotNull(bridge.module("LocationModule"));
        assertNotNull(bridge.viewManager("SmartRefreshLayout"));
        assertNotNull(bridge.viewManager("ViewWheelPicker"));
    }
}
