package com.bramerix.lib.report;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class EventReporter {

    private Map<String, String> params = new HashMap<String, String>();

    /**
     * Never assigned here, so it stays zero.
     */
    private int flags;

    /**
     * Adds an event parameter. Empty keys are ignored.
     *
     * @param value "" and null are fine.
     */
    public final synchronized void putParam(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            // A repeated key overwrites the earlier value.
            params.put(key, value);
        }
    }

    /**
     * Reports the given event together with the collected parameters.
     */
    public final void report(Context context, String category) {
        reportAll(context, category, true);
    }

    /**
     * Reports the given event.
     *
     * @param withParams when true a copy of the collected parameters is sent,
     *                   otherwise no parameters are sent.
     */
    public final void reportAll(Context context, String category, boolean withParams) {
        // The copy keeps later putParam calls from changing values already handed to send; it is
        // taken under putParam's lock, and send runs outside it.
        Map<String, String> values;
        synchronized (this) {
            values = withParams ? new HashMap<String, String>(params) : null;
        }
        send(context, category, null, values);
    }

    public abstract void send(Context context, String category, String label,
                              Map<String, String> values);


    public final int getFlags() {
        return flags;
    }

    /**
     * True only when every bit of flags is also set in flag, so with flags zero any flag matches.
     */
    public final boolean hasFlag(int flag) {
        return getFlags() == (getFlags() & flag);
    }
}
