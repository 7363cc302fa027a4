/*
 * Gives subclasses a SharedPreferences file whose name and mode they choose by overriding the two
 * abstract methods.
 */
package com.bramerix.lib.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsStore {

    private SharedPreferences prefs = null;

    public PrefsStore(Context context) {

        // Both abstract methods run inside this constructor, before subclass fields are
        // initialized, so implementations must not depend on them.
        prefs = context.getSharedPreferences(getPrefsName(context), getPrefsMode(context));

    }

    protected abstract String getPrefsName(Context context);

    protected abstract int getPrefsMode(Context context);

}
