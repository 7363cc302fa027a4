/*
 * Keeps the install referrer string in the private "keyboard_skin" preferences and reduces it to a
 * short channel label used in market links.
 */
package com.bramerix.keyboardlib.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ReferrerStore {
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("keyboard_skin", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static void saveReferrer(Context context, String referrer) {
        getEditor(context).putString("install_referrer", referrer).apply();
    }

    public static String loadReferrer(Context context) {
        return getPreferences(context).getString("install_referrer", "other0");
    }

    /**
     * Examples: "x_organic" gives "organic"; "ab&c<>d" gives "ab-c"; "<>" splits into no elements
     * and gives "other1"; the default "other0" holds neither marker and gives "other2". A
     * "organic" match wins even if "<>" is also present.
     */
    public static String getReferrerChannel(Context context) {
        String referrer = loadReferrer(context);
        String referrerChannel;
        if (referrer.contains("organic")) {
            referrerChannel = "organic";
        } else if (referrer.contains("<>")) {
            String[] mediaNames = referrer.split("<>");
            if (mediaNames.length > 0) {
                referrerChannel = mediaNames[0].replace("&", "-");
            } else {
                referrerChannel = "other1";
            }
        } else {
            referrerChannel = "other2";
        }
        return referrerChannel;
    }
}
