/*
 * Process-wide setup: attachBaseContext installs MultiDex so classes in secondary dex files can
 * load, and onCreate then initializes the Facebook SDK and starts app-event logging.
 */
package com.bramerix.keyboardlib;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class KeyboardApplication extends Application {
    private Context applicationInstance;

    @Override
    public void onCreate() {
        super.onCreate();

        applicationInstance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
