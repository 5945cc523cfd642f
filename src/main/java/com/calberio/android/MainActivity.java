package com.calberio.android;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    /**
     * The name under which the JS app registers its root component.
     */
    @Override
    protected String getMainComponentName() {
        return "calberio";
    }
}
