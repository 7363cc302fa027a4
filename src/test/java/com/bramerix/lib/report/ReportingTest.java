/*
 * Tests the path an event takes from a report call into the test-mode log database and the
 * floating log overlay. An autotest config database, written per test into a temporary folder,
 * switches recording and the overlay on or off for this package. AnalyticsSink and
 * AutoTestDatabase keep static state, so the setup swaps that state by reflection and the teardown
 * restores it. Results are read back from the stored testlog table and from the views held by the
 * shadow window manager.
 */
package com.bramerix.lib.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerix.keyboardlib.activity.MainActivity;
import com.bramerix.lib.logging.AnalyticsSink;
import com.bramerix.lib.logging.database.AutoTestDatabase;
import com.bramerix.lib.logging.floatwindow.LogFloatView;
import com.bramerix.theme.cute.betty.boop.keyboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Event reporting, the test-mode event log and its overlay (jobs 8 to 10). */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ReporterManager manager = ReporterManager.getInstance();
    /**
     * The config path in use before the swap, put back in tearDown so later tests see the usual
     * location.
     */
    private Object defaultConfigPath;

    /**
     * Reads and replaces a static field by reflection, returning the previous value. It throws if
     * the field does not exist.
     */
    private static Object swapStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    /** AnalyticsSink keeps its state for the whole process: each test starts from none. */
    private static void resetSink() throws Exception {
        for (String flag : new String[]{"configLoaded", "overlayInitialized", "testEnabled", "floatViewEnabled"}) {
            swapStatic(AnalyticsSink.class, flag, false);
        }
        swapStatic(AnalyticsSink.class, "overlayManager", null);
        // These two fields are written directly, without reflection.
        AnalyticsSink.dbHelper = null;
        AnalyticsSink.databasePath = null;
    }

    @Before
    public void setUp() throws Exception {
        resetSink();
        // Points AutoTestDatabase at the temporary file before any report, so the sink loads the
        // config that configure() writes.
        defaultConfigPath = swapStatic(AutoTestDatabase.class, "dbPath", new File(folder.getRoot(), "autotest.db").getPath());
    }

    @After
    public void tearDown() throws Exception {
        resetSink();
        swapStatic(AutoTestDatabase.class, "dbPath", defaultConfigPath);
    }

    /** Writes the autotest config database that marks this package. */
    private void configure(int opentest, int openfloatview) {
        // The DELETE keeps exactly one row, so a second call in the same test replaces the earlier
        // flags. The tests expect opentest to switch recording on and openfloatview to switch the
        // overlay on.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(folder.getRoot(), "autotest.db"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS AmberAppInfo(packageName TEXT, opentest INTEGER, openfloatview INTEGER)");
        db.execSQL("DELETE FROM AmberAppInfo");
        db.execSQL("INSERT INTO AmberAppInfo VALUES (?, ?, ?)", new Object[]{app.getPackageName(), opentest, openfloatview});
        db.close();
    }

    private List<String> storedEvents() {
        List<String> names = new ArrayList<>();
        // The event log lives in the app's external files directory. When the file is missing, the
        // list comes back empty.
        File file = new File(app.getExternalFilesDir(""), "databases/LogBean.db");
        if (file.exists()) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // Ordering by _id returns events in the order they were stored.
            Cursor cursor = db.rawQuery("SELECT eventName FROM testlog ORDER BY _id", null);
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
            cursor.close();
            db.close();
        }
        return names;
    }

    private LogFloatView overlay() {
        // Runs posted work first, so a window added from a post shows up in the list.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Searches every view added through the window manager. It returns null when no overlay is
        // attached.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof LogFloatView) {
                return (LogFloatView) view;
            }
        }
        return null;
    }

    /** A reporter that keeps what each send is handed. */
    private static EventReporter recordingInto(final List<Map<String, String>> sent) {
        return new EventReporter() {
            @Override
            public void send(Context context, String category, String label, Map<String, String> values) {
                // Only the values map is kept. Category and label are not checked here.
                sent.add(values);
            }
        };
    }

    @Test
    public void reporterManagerHandsNonEmptyEventsToTheReporterAndTheTestLog() {
        configure(1, 0);
        // Empty and null event names must reach neither the reporter nor the log.
        manager.report(app, "");
        manager.report(app, null);
        manager.report(app, "opened");
        assertEquals(Arrays.asList("opened"), storedEvents());
    }

    @Test
    public void eventReporterSendsACopyOfItsParameters() {
        List<Map<String, String>> sent = new ArrayList<>();
        EventReporter reporter = recordingInto(sent);
        reporter.putParam("theme", "cute");
        // An empty key is expected to be dropped, which leaves the sent map with one entry.
        reporter.putParam("", "dropped");
        reporter.report(app, "apply_click");
        // Changing a parameter after the report must leave the first sent map as it was, so report
        // hands over a copy. The reportAll call with false is expected to send null values.
        reporter.putParam("theme", "later");
        reporter.reportAll(app, "apply_click", false);

        assertEquals(1, sent.get(0).size());
        assertEquals("cute", sent.get(0).get("theme"));
        assertNull(sent.get(1));
    }

    @Test
    public void reportWaitsWhileAnotherThreadHoldsTheParameters() throws Exception {
        List<Map<String, String>> sent = new ArrayList<>();
        final EventReporter reporter = recordingInto(sent);
        Thread reporting = new Thread(() -> reporter.report(app, "apply_click"));
        // Holding the reporter's monitor blocks report. The thread is still alive after 500 ms and
        // completes once the monitor is released, with exactly one send.
        synchronized (reporter) { // the lock putParam holds while it writes
            reporting.start();
            reporting.join(500);
            assertTrue(reporting.isAlive());
        }
        reporting.join();
        assertEquals(1, sent.size());
    }

    @Test
    public void clicksLandInTheTestLogAndTheOverlay() {
        configure(1, 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Without the keyboard app the click is an install click. After the package is installed
        // and the activity resumed, the next click is an apply click.
        controller.get().findViewById(R.id.tv_apply).performClick();
        PackageInfo keyboard = new PackageInfo();
        keyboard.packageName = "com.bramerix.android.keyboard";
        shadowOf(app.getPackageManager()).installPackage(keyboard);
        controller.pause().resume();
        controller.get().findViewById(R.id.tv_apply).performClick();

        assertEquals(Arrays.asList("install_click", "apply_click"), storedEvents());
        LogFloatView view = overlay();
        // The overlay lists the same two events, in the order they happened.
        assertEquals(2, view.adapter.getCount());
        assertEquals("apply_click", view.adapter.getLog(1).getEventName());
    }

    @Test
    public void nothingIsStoredWithoutTheConfigOrWithOpentestOff() throws Exception {
        manager.report(app, "no_config");
        // Clearing the loaded flag makes the next report read the new config. With opentest off,
        // nothing is stored and no overlay appears, even though openfloatview is 1.
        resetSink();
        configure(0, 1);
        manager.report(app, "opentest_off");
        assertTrue(storedEvents().isEmpty());
        assertNull(overlay());
    }

    @Test
    public void overlayAsksForPermissionAndMarksTheLastTwoRowsGreen() {
        configure(1, 1);
        for (String event : new String[]{"a", "b", "c"}) {
            manager.report(app, event);
        }
        // Without the overlay permission, the first report sends the user to the permission screen
        // for this package.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());

        LogFloatView view = overlay();
        ListView list = view.findViewById(R.id.log_list);
        int white = app.getResources().getColor(R.color.white);
        int green = app.getResources().getColor(R.color.green);
        // With three events, the first row is white and the last two rows are green.
        int[] expected = {white, green, green};
        for (int row = 0; row < 3; row++) {
            TextView name = view.adapter.getView(row, null, list).findViewById(R.id.event_name);
            assertEquals(expected[row], name.getCurrentTextColor());
        }
    }

    @Test
    public void overlayIsAddedOnTheNextEventAfterTheWindowWasRefused() {
        // With the permission already granted, no permission screen is opened.
        ShadowSettings.setCanDrawOverlays(true);
        configure(1, 1);
        final WindowManager real = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        final boolean[] refused = {false};
        // This window manager refuses only the first addView, with the exception a missing
        // permission raises. Every later call is passed on to the real window manager.
        final Object refusesOnce = Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView") && !refused[0]) {
                        refused[0] = true;
                        throw new WindowManager.BadTokenException("permission denied for window type");
                    }
                    return method.invoke(real, args);
                });
        // Only the window service is swapped. Every other service comes from the application.
        Context context = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return Context.WINDOW_SERVICE.equals(name) ? refusesOnce : super.getSystemService(name);
            }
        };
        manager.report(context, "a");
        manager.report(context, "b");
        LogFloatView view = overlay();
        // The refused attempt is retried on the next event, and the overlay that appears lists
        // only "b".
        assertEquals(1, view.adapter.getCount());
        assertEquals("b", view.adapter.getLog(0).getEventName());
    }

    @Test
    public void clearHidesTheWindowAndCloseAlsoStopsRecording() {
        ShadowSettings.setCanDrawOverlays(true);
        configure(1, 1);
        manager.report(app, "a");
        assertNull(shadowOf(app).getNextStartedActivity());

        overlay().findViewById(R.id.clear_log).performClick();
        // Clear removes the window. The next event brings it back, listing only the entries made
        // after the clear.
        assertNull(overlay());
        manager.report(app, "b");
        assertEquals(1, overlay().adapter.getCount());

        overlay().findViewById(R.id.close_log_btn).performClick();
        // Close removes the window and turns off testEnabled, so "c" is neither stored nor shown.
        assertNull(overlay());
        manager.report(app, "c");
        assertNull(overlay());
        assertEquals(Arrays.asList("a", "b"), storedEvents());
        assertFalse(AnalyticsSink.testEnabled);
    }
}
