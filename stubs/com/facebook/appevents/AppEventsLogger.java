// Stand-in for the Facebook SDK's AppEventsLogger, an ad-attribution service, which is not rebuilt
// here. The activation event is only logged.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        // Only logs, where the real call records an app activation event.
        Log.i("AppEventsLogger", "activateApp: " + application.getPackageName());
    }
}
