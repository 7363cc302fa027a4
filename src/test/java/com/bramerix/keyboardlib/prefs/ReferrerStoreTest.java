/*
 * Checks that ReferrerStore saves the referrer and reads it back unchanged, and how
 * getReferrerChannel maps a referrer to a channel name. Both tests share the application's stored
 * preferences, with each save replacing the last.
 */
package com.bramerix.keyboardlib.prefs;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferrerStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Saves first, then reads, so the channel always comes from the referrer just given.
     */
    private String channelOf(String referrer) {
        ReferrerStore.saveReferrer(app, referrer);
        return ReferrerStore.getReferrerChannel(app);
    }

    @Test
    public void savedReferrerIsLoadedAndMappedToItsChannel() {
        // With no referrer saved yet, the expected channel is "other2".
        assertEquals("other2", ReferrerStore.getReferrerChannel(app));
        ReferrerStore.saveReferrer(app, "fb&ads<>spring<>x");
        assertEquals("fb&ads<>spring<>x", ReferrerStore.loadReferrer(app));
        assertEquals("fb-ads", ReferrerStore.getReferrerChannel(app));
    }

    @Test
    public void channelRules() {
        // Expected values: a "utm_medium=" value gives that value, an empty first part with more
        // "<>" after it gives "other1", and a lone empty part gives an empty string.
        assertEquals("organic", channelOf("utm_medium=organic<>x"));
        assertEquals("other1", channelOf("<><>"));
        assertEquals("", channelOf("<>campaign"));
    }
}
