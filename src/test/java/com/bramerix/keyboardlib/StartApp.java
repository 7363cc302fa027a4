package com.bramerix.keyboardlib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bramerix.keyboardlib.activity.MainActivity;
import com.bramerix.theme.cute.betty.boop.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The start: Robolectric creates the application from the manifest, MainActivity starts as the
 * launcher starts it, and the main looper runs through the 1 s delay and the 6 s count, after which the ad shows. Run alone
 * by the README's start command; its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // setup() runs create, start, resume and visible, as a launch from the launcher would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Eight seconds covers the 1 s delay and the 6 s count with one to spare; a shorter wait
        // prints before the ad shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        TextView apply = activity.findViewById(R.id.tv_apply);
        TextView percent = activity.findViewById(R.id.tv_percent);
        boolean loadingGone = activity.findViewById(R.id.ll_open_loading_layout).getVisibility() == View.GONE;
        System.out.println("button: " + apply.getText());
        System.out.println("percent: " + percent.getText());
        System.out.println("loading layout gone: " + loadingGone);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
            System.out.println("ad: " + item.msg);
        }
    }
}
