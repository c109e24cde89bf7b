package com.dallavan.kayou;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's paused clock, except that SystemClock.sleep() sleeps the calling thread instead of moving the
 * clock on: Bugly's upload retries call it on their own thread (10–20 s each), which made every pending timeout of
 * the app and its SDKs (the location SDK's wait for a GPS fix among them) fire at a moment the test did not choose.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
