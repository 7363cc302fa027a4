/*
 * Shows event records in a floating system window and checks or requests the permission such a
 * window needs. show and hide post their work to the main looper, so the window and floatView are
 * created, filled and removed only on the main thread, in posting order. show adds the window
 * lazily on first use and after any hide; hide removes it and drops floatView, so the next show
 * starts with a fresh empty list. The static permission helpers do not touch any instance.
 */
package com.bramerix.lib.logging.floatwindow;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import com.bramerix.lib.logging.LogRecord;

import java.lang.reflect.Method;

public class OverlayManager {
    private WindowManager windowManager;
    private LogFloatView floatView;
    private WindowManager.LayoutParams layoutParams;
    private Context context;

    public OverlayManager(Context context) {
        this.context = context;
    }

    /**
     * The first call adds the window, and later calls only append the record. If the add fails,
     * the record is not listed and the next call adds the window again.
     */
    public void show(final Context context, final LogRecord logRecord) {
        // Posting lets show be called from any thread while the view work runs on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (floatView == null) {
                    try {
                        WindowManager wm = getWindowManager(context);
                        int windowWidth = wm.getDefaultDisplay().getWidth();
                        floatView = new LogFloatView(context, OverlayManager.this);
                        // Params are built once and reused when the window is added again after a
                        // hide.
                        if (layoutParams == null) {
                            layoutParams = new WindowManager.LayoutParams();
                            // This window type needs overlay permission; without it addView throws
                            // and the catch below clears floatView.
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                            layoutParams.format = PixelFormat.RGBA_8888;
                            // Not focusable, so the window never takes key input from the app
                            // beneath it.
                            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                            // A square two thirds of the display width: on a 1080 pixel wide
                            // screen, 720 by 720.
                            layoutParams.width = windowWidth * 2 / 3;
                            layoutParams.height = windowWidth * 2 / 3;
                            layoutParams.x = 0;
                            layoutParams.y = 0;
                        }
                        wm.addView(floatView, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Not added: the next show builds the window again.
                        floatView = null;
                        return;
                    }
                }
                floatView.addLog(logRecord);
            }
        });
    }

    public void hide(final Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (floatView != null) {
                        WindowManager wm = getWindowManager(context);
                        wm.removeView(floatView);
                        // Clearing floatView makes the next show rebuild and re-add the window.
                        floatView = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private WindowManager getWindowManager(Context context) {
        try {
            // The first context passed decides the cached manager; later contexts are ignored.
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return windowManager;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canDrawOverlays(Context context) {
        // Below KitKat overlay permission is treated as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            try {
                // On platforms lacking this API the call throws NoSuchMethodError and the app-op
                // check runs instead.
                return Settings.canDrawOverlays(context);
            } catch (NoSuchMethodError e) {
            }
            return checkOverlayOp(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkOverlayOp(Context context) {
        boolean result = false;
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            int op = 24; // OP_SYSTEM_ALERT_WINDOW, refer AppOpsManager.java
            // Outside an incoming binder call this is the app's own uid.
            int uid = Binder.getCallingUid();
            String pkg = context.getApplicationContext().getPackageName();
            int mode = (Integer) method.invoke(manager, op, uid, pkg);
            // Any reflection or service failure leaves the result false.
            result = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Request permission (for the application context passed in) to draw overlays.
     *
     * @param context The context permission is requested for.
     */
    public static void requestOverlayPermission(Context context) {
        try {
            // The action name is read by reflection; where the field is missing the catch below
            // swallows the error and no screen opens.
            Intent intent = new Intent(Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION").get(null).toString());
            // NEW_TASK lets a non-activity context start the settings screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            startActivitySafely(context, intent, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void startActivitySafely(Context context, Intent intent, boolean setFlagNewTask) {
        context.startActivity(intent);
    }
}
