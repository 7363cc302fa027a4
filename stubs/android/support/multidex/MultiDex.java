// Stand-in for the support library's MultiDex, which is served only from Google's own repository.
// On the JVM every class sits on one class path, so there are no secondary dex files to load.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    /**
     * Does nothing, where the library loads secondary dex files below API 21.
     */
    public static void install(Context context) {
    }
}
