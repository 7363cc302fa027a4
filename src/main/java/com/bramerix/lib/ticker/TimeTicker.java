/*
 * Runs the periodic check for registered listeners, each pass driven by TimeTickerReceiver calling
 * tick. A listener that is not paused, is due and is allowed gets its last-update time set to the
 * current time. Listeners that use a delay are checked later on their context's main looper
 * instead. Creating the single instance opens two preference files and registers the receiver.
 */
package com.bramerix.lib.ticker;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bramerix.lib.prefs.PrefsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TimeTicker extends PrefsStore{

    /**
     * Uses its own preference file, separate from the outer class's "__lib_tool_time".
     */
    class UpdateTimeStore extends PrefsStore {

        public UpdateTimeStore(Context context) {
            super(context);
        }

        @Override
        protected String getPrefsName(Context context) {
            return "__toollib_ticker_updatetime";
        }

        @Override
        protected int getPrefsMode(Context context) {
            return Context.MODE_PRIVATE;
        }
    }

    public interface TickListener{
        boolean isDue();

        boolean usesDelay();

        boolean isPaused();

        void setLastUpdate(long time);

        boolean isAllowed(Context context);

        Context getContext();

    }

    private static volatile TimeTicker instance;

    private List<TickListener> listeners = new ArrayList<TickListener>();

    private UpdateTimeStore updateStore;


    private TimeTicker(Context context){
        super(context);
        // super has already opened the outer preferences; the receiver is registered last, after
        // both stores exist.
        updateStore = new UpdateTimeStore(context);
        TimeTickerReceiver.register(context);
    }

    /**
     * Only the context of the first call builds the instance; contexts passed later are ignored.
     */
    public static final TimeTicker getInstance(Context context){
        if(instance == null){
            synchronized (TimeTicker.class){
                if(instance == null){
                    instance = new TimeTicker(context);
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the instance, so overlapping ticks run one at a time, but delayed runnables
     * run later outside this lock.
     */
    synchronized void tick(){
        Log.d("TIME_TICKER", "time:" + System.currentTimeMillis());
        for(final TickListener listener : listeners){
            // The delay is the remainder of abs(nextInt()) divided by 50, in seconds; for example
            // 123457 gives 7, so 7000 ms.
            if(listener.usesDelay()){
                // spread delayed listeners over a random delay of up to 49 seconds
                new Handler(listener.getContext().getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The checks run when the runnable fires, not when it is posted, and
                        // isAllowed is reached only after the listener is unpaused and due.
                        if(!listener.isPaused() && listener.isDue() && listener.isAllowed(listener.getContext())) {
                            long time = System.currentTimeMillis();
                            listener.setLastUpdate(time);
                        }
                    }
                }, (Math.abs(new Random(System.nanoTime()).nextInt()) % 50) * 1000L);
                // Skips the immediate check, so a delayed listener is not also checked at once in
                // the same tick.
                continue;
            }

            // Non-delayed listeners are checked synchronously on the thread that called tick.
            if(!listener.isPaused() && listener.isDue() && listener.isAllowed(listener.getContext())) {
                long time = System.currentTimeMillis();
                listener.setLastUpdate(time);
            }
        }
    }

    @Override
    protected String getPrefsName(Context context) {
        return "__lib_tool_time";
    }

    @Override
    protected int getPrefsMode(Context context) {
        return Context.MODE_PRIVATE;
    }
}
