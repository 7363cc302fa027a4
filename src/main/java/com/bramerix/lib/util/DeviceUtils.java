package com.bramerix.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class DeviceUtils {

    /**
     * Adding 0.5 rounds: 5 dp at a density of 2.0 gives 10 px.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Must run before setContentView. Lays the window out under a translucent status bar; the view
     * is not needed for that and may be null.
     */
    public static void setupWindow(Activity activity, View view) {
        // FLAG_TRANSLUCENT_STATUS exists from KitKat (API 19); older systems keep their opaque
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * True when the package manager knows the package.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra detail; only the presence of the package matters here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
