/*
 * Receives broadcasts and does nothing with them: onReceive reads neither the context nor the
 * intent.
 */
package com.bramerix.keyboardlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeyboardThemeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
