package com.bramerix.lib.keyvalue;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class InstallHelper {

    private static final InstallHelper instance = new InstallHelper();

    public static InstallHelper getInstance() {
        return instance;
    }

    private InstallHelper() {

    }

    /**
     * Opens the store page of the package; the source and channel travel in the encoded referrer.
     */
    public void openMarket(Context context, String packageName, String source, String channel) {
        try {
            // Uri.encode escapes '=' and '&', so both pairs travel as one referrer value:
            // "utm_source=a&utm_medium=b" becomes "utm_source%3Da%26utm_medium%3Db".
            String referrer = Uri.encode("utm_source=" + source + "&utm_medium=" + channel);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + "&referrer=" + referrer));
            // The caller may be any context, and the store runs in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no store app installed, the caller sees nothing; only the stack trace is
            // printed.
            e.printStackTrace();
        }
    }
}
