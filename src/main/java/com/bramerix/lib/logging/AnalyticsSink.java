/*
 * Records named events for a test build when an external config database turns testing on. The
 * first recordEvent reads that config once into static flags; while testing is on, each event is
 * stamped with the current time, optionally shown in the overlay, and inserted as a row in the
 * local log database. All state is static and shared by every caller, and the overlay and database
 * helper are created on first use.
 */
package com.bramerix.lib.logging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bramerix.lib.logging.database.AutoTestDatabase;
import com.bramerix.lib.logging.database.LogDatabaseHelper;
import com.bramerix.lib.logging.floatwindow.OverlayManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class AnalyticsSink {

    private static OverlayManager overlayManager;
    private static boolean overlayInitialized = false;
    /**
     * Set after the first load even when the load fails, so the config is read once per process.
     */
    private static boolean configLoaded = false;
    public static String databasePath;
    public static LogDatabaseHelper dbHelper;
    public static boolean testEnabled = false;
    private static boolean floatViewEnabled = false;
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


    public static void recordEvent(Context context, String eventName) {
        if (!configLoaded) {
            loadAppConfig(context);
            configLoaded = true;
        }
        // Closing the overlay sets this false, and since the config is not reloaded, events stop
        // being saved from then on.
        if (testEnabled) {
            initFloatWindow(context);
            saveEvent(context, eventName, null, false);
        }
    }

    /**
     * hideFromOverlay true keeps the record out of the overlay but still stores it. Map entries are
     * joined with no separator, each as key=value&time=<time>. A null map stores an empty value,
     * which is what recordEvent always passes.
     */
    private static void saveEvent(final Context context, final String eventName, Map<String, String> eventValue, boolean hideFromOverlay) {
        LogRecord logRecord = new LogRecord();
        logRecord.setEventName(eventName);
        String time = dateFormat.format(new Date(System.currentTimeMillis()));
        StringBuffer sb = new StringBuffer();
        if (eventValue != null) {
            for (String key : eventValue.keySet()) {
                String line = key + "=" + eventValue.get(key) + "&time=" + time;
                sb.append(line);
            }
        }
        logRecord.setEventValue(sb.toString());
        logRecord.setTime(time);
        if (!hideFromOverlay && floatViewEnabled) {
            if (overlayManager == null) {
                overlayManager = new OverlayManager(context);
            }
            overlayManager.show(context, logRecord);
        }
        if (dbHelper == null) {
            initDatabase(context);
        }
        // The connection is opened and closed for every event, so no handle stays open between
        // calls.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("eventName", "" + eventName);
        values.put("eventValue", "" + sb.toString());
        values.put("time", "" + time);
        db.insert("testlog", null, values);
        db.close();
    }

    private static void initDatabase(Context context) {
        if (TextUtils.isEmpty(databasePath)) {
            // An empty path gets a default under the app's external files directory; a path set
            // beforehand is kept.
            databasePath = context.getExternalFilesDir("") + "/databases/LogBean.db";
        }
        dbHelper = new LogDatabaseHelper(context, databasePath);
    }

    private static void initFloatWindow(Context context) {
        // Runs its body once; it also builds the database helper, so the null check in saveEvent
        // is a second guard.
        if (!overlayInitialized) {
            initDatabase(context);
            overlayInitialized = true;
            if (floatViewEnabled) {
                overlayManager = new OverlayManager(context);
                // Without overlay permission the settings screen is requested, but the manager is
                // kept, and show will fail and retry until permission is granted.
                if (!OverlayManager.canDrawOverlays(context)) {
                    OverlayManager.requestOverlayPermission(context);
                }
            }
        }
    }

    private static void loadAppConfig(Context context) {
        try {
            SQLiteDatabase db = AutoTestDatabase.openDatabase();
            if (db != null) {
                String sql = "select * from AmberAppInfo where packageName=?";
                Cursor cursor = db.rawQuery(sql, new String[]{context.getPackageName()});
                // Any matching row holding 1 turns a flag on; nothing here turns one off.
                if (cursor.moveToFirst()) {
                    do {
                        int openTest = cursor.getInt(cursor.getColumnIndex("opentest"));
                        int openFloatView = cursor.getInt(cursor.getColumnIndex("openfloatview"));
                        if (openTest == 1) {
                            testEnabled = true;
                        }
                        if (openFloatView == 1) {
                            floatViewEnabled = true;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            // On any error the flags keep the values set so far, false unless a row was already
            // read.
            e.printStackTrace();
        }
    }
}
