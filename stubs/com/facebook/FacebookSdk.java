// Stand-in for the Facebook SDK, an ad-attribution service, which is not rebuilt here; its package
// also needs androidx packages served only from Google's own repository.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        // Only keeps the context; the real SDK reads its app id and starts.
        applicationContext = context;
    }
}
