// Stand-in for the support library's AppCompatActivity, which is served only from Google's own
// repository and so can't be had here. MainActivity needs no compat behaviour: a plain Activity.
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike the library class, it needs no AppCompat theme and gives no support action bar.
 */
public class AppCompatActivity extends Activity {
}
