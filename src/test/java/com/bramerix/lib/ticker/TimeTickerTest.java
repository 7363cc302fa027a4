/*
 * Checks that TimeTicker logs once per minute tick, however often getInstance is called. It also
 * checks which listeners get their last update time set. A tick is delivered as a TIME_TICK
 * broadcast through the main looper. The test adds listeners straight into the ticker's private
 * list and counts setLastUpdate calls.
 */
package com.bramerix.lib.ticker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeTickerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns fixed answers and counts each setLastUpdate call.
     */
    private class Listener implements TimeTicker.TickListener {
        final boolean due, delayed, paused, allowed;
        int updates;

        Listener(boolean due, boolean delayed, boolean paused, boolean allowed) {
            this.due = due;
            this.delayed = delayed;
            this.paused = paused;
            this.allowed = allowed;
        }

        public boolean isDue() { return due; }
        public boolean usesDelay() { return delayed; }
        public boolean isPaused() { return paused; }
        public void setLastUpdate(long time) { updates++; }
        public boolean isAllowed(Context context) { return allowed; }
        public Context getContext() { return app; }
    }

    /** The ticker is one per process; each test starts from none. */
    @Before
    public void dropTicker() throws Exception {
        Field instance = TimeTicker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void eachTickLogsOnceAndUpdatesTheDueListeners() throws Exception {
        TimeTicker ticker = TimeTicker.getInstance(app);
        // A second getInstance must not add a second receiver. If it did, one tick would log
        // twice.
        TimeTicker.getInstance(app);
        Listener due = new Listener(true, false, false, true);
        Listener notDue = new Listener(false, false, false, true);
        Listener paused = new Listener(true, false, true, true);
        Listener refused = new Listener(true, false, false, false);
        Listener delayed = new Listener(true, true, false, true);
        // Listeners go straight into the private list, so the tick sees all five at once.
        Field listeners = TimeTicker.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<TimeTicker.TickListener>) listeners.get(ticker)).addAll(Arrays.asList(due, notDue, paused, refused, delayed));

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Running the looper delivers the broadcast to the registered receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("TIME_TICKER").size());
        // Only the listener that is due, not paused, allowed and not delayed is updated at once.
        // The delayed one waits.
        assertEquals(1, due.updates);
        assertEquals(0, notDue.updates + paused.updates + refused.updates + delayed.updates);

        // Within 50 s of clock, the delayed listener is updated exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals(1, delayed.updates);
    }
}
