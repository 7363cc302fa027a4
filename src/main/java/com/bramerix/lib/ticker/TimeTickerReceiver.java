/*
 * Receives the system time-tick broadcast, which is sent once a minute, and forwards each one to
 * the TimeTicker singleton's tick.
 */
package com.bramerix.lib.ticker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class TimeTickerReceiver extends BroadcastReceiver {

    /**
     * Each call registers a new receiver. Any exception from registerReceiver is caught and
     * ignored, so TimeTicker construction still completes, but without ticks.
     */
    static synchronized void register(Context context) {
        try {
            context.registerReceiver(new TimeTickerReceiver(), new IntentFilter(
                    Intent.ACTION_TIME_TICK));
        } catch (Exception e) {
        }
    }


    @Override
    public void onReceive(Context context, Intent intent){
        Log.d("TimeTickerReceiver ", "onReceive");
        // getInstance returns the existing ticker here, so this context is not stored.
        TimeTicker.getInstance(context).tick();
    }
}
