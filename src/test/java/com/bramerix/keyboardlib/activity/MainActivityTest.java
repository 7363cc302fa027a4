/*
 * Robolectric tests of MainActivity's start-up and buttons. Each test builds the activity through
 * its lifecycle, moves the main looper's clock, and checks the views, the logs or the intents that
 * the shadow application records. Whether the keyboard package counts as installed is set through
 * the shadow package manager. That decides whether the button installs or applies.
 */
package com.bramerix.keyboardlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerix.keyboardlib.KeyboardApplication;
import com.bramerix.keyboardlib.prefs.ReferrerStore;
import com.bramerix.keyboardlib.receiver.KeyboardThemeReceiver;
import com.bramerix.keyboardlib.view.ProceedTextView;
import com.bramerix.theme.cute.betty.boop.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Package name that the screen looks up. Once it is installed, the button switches from
     * install to apply, and it becomes the target of both the store link and the apply intent.
     */
    private static final String KEYBOARD = "com.bramerix.android.keyboard";

    /**
     * Robolectric builds this from the manifest before each test, so the application's own
     * start-up has already run when a test body begins.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registering the PackageInfo with the shadow package manager makes a lookup of the keyboard
     * package by name succeed from then on.
     */
    private void installKeyboardApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = KEYBOARD;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Frames then run only as the clock moves, so an animation can be seen midway. */
    private static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Moves the clock a frame at a time, so paused frames run as on a device. */
    private static void idle(long millis) {
        // Rounds up to whole 16 ms frames. For example, idle(900) runs 57 steps, which is 912 ms,
        // and idle(3100) runs 194 steps, which is 3104 ms.
        for (long step = 0; step < millis; step += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Matches a substring of any message logged under the tag. It is false when nothing was logged
     * under it.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startCreatesTheApplicationAndOpensMainActivity() {
        assertTrue(app instanceof KeyboardApplication);
        // The activation is logged while the application is created, so it is already there before
        // any activity is built.
        assertTrue(logged("AppEventsLogger", "activateApp"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.tv_apply));
    }

    @Test
    public void loadingScreenBlursAnimatesCountsAndHides() {
        // With frames paused, the progress animation advances only through idle(), so its value
        // can be caught between 0 and 1.
        pauseFrames();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView background = activity.findViewById(R.id.blur_background);
        // BlurUtils hands back a tenth of the 40 px theme image; the preview fallback stays 40 px.
        assertEquals(4, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
        TextView percent = activity.findViewById(R.id.tv_percent);
        View keyboard = activity.findViewById(R.id.iv_keyboard);
        View smile = activity.findViewById(R.id.iv_smile_face);
        ProceedTextView progress = activity.findViewById(R.id.pv_one);

        // At 912 ms the 1 s delay has not passed yet, so no count has started and the keyboard
        // image is still hidden.
        idle(900);
        assertEquals("", percent.getText().toString());
        assertEquals(View.INVISIBLE, keyboard.getVisibility());

        // The clock is now at 4016 ms, midway through the 6 s count, so progress lies strictly
        // between 0 and 1 and the loading layout still shows.
        idle(3100);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        assertEquals(View.VISIBLE, smile.getVisibility());
        assertTrue(progress.getMovePercent() > 0f && progress.getMovePercent() < 1f);
        assertFalse("100%".equals(percent.getText().toString()));
        View loading = activity.findViewById(R.id.ll_open_loading_layout);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // The clock is now at 7120 ms, past the 1 s delay plus the 6 s count, so the count has
        // finished and the loading layout is gone.
        idle(3100);
        assertEquals("100%", percent.getText().toString());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_apply).getVisibility());
    }

    @Test
    public void destroyDropsThePendingStart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Destroying the activity before the delay ends must cancel the posted start. Otherwise 8
        // s of clock would fill in the percent text.
        controller.pause().stop().destroy();
        idle(8000);
        TextView percent = controller.get().findViewById(R.id.tv_percent);
        assertEquals("", percent.getText().toString());
    }

    @Test
    public void interstitialIsShownWhenTheCountEnds() {
        pauseFrames();
        Robolectric.buildActivity(MainActivity.class).setup();
        // At 6512 ms the count is not over, so no ad has been shown. At 7520 ms the show log names
        // the unit id from the string resources.
        idle(6500);
        assertFalse(logged("InterstitialAd", "shown"));
        idle(1000);
        assertTrue(logged("InterstitialAd", "shown: " + app.getString(R.string.admob_ad_id)));
    }

    @Test
    public void buttonFollowsTheKeyboardAppOnEveryResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView apply = controller.get().findViewById(R.id.tv_apply);
        assertEquals("Install now", apply.getText().toString());

        installKeyboardApp();
        // The text only changes after pause and resume, so the installed check must run on every
        // resume and not only at creation.
        controller.pause().resume();
        assertEquals("APPLY", apply.getText().toString());
    }

    @Test
    public void installOpensTheStorePageWithTheReferrerChannel() {
        // The expected channel "media-x" is the referrer's part before "<>", with "&" turned into
        // "-". In the URL the referrer's "=" and "&" are encoded as %3D and %26.
        ReferrerStore.saveReferrer(app, "media&x<>campaign");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tv_apply).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + KEYBOARD + "&referrer=utm_source%3Dmain_page%26utm_medium%3Dmedia-x",
                intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The install path leaves the activity open, while apply finishes it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void applyOpensTheKeyboardAppWithThisThemeAndCloses() {
        installKeyboardApp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tv_apply).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        // The apply intent names the keyboard app's activity directly and carries this theme's id
        // from resources.
        assertEquals(new ComponentName(KEYBOARD, KEYBOARD + ".ui.KeyboardMainActivity"), intent.getComponent());
        assertEquals(app.getString(R.string.theme_id), intent.getStringExtra("theme_id"));
        assertTrue(intent.getBooleanExtra("show_keyboard", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void themeReceiverIsDeclaredAndIgnoresWhatItGets() throws Exception {
        ComponentName receiver = new ComponentName(app, KeyboardThemeReceiver.class);
        // getReceiverInfo throws when the receiver is not declared, which is why the method throws
        // Exception.
        assertNotNull(app.getPackageManager().getReceiverInfo(receiver, 0));
        app.sendBroadcast(new Intent("any").setComponent(receiver));
        // Lets the broadcast be delivered before checking that it started no activity.
        idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
