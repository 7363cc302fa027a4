/*
 * Clears every pending runnable and message of a handler; a null handler is ignored.
 */
package com.bramerix.keyboardlib.util;

import android.os.Handler;

public class HandlerUtils
{
    public static void removeCallbacks(Handler handler)
    {
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
