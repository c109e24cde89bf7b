/*
 * Checks that the app's launcher intent targets LoginActivity, that the phone and password fields
 * are visible, and that the captcha picture loads. It also checks that the backend recorded a
 * captcha for the screen's uuid.
 */
package com.dallavan.kayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dallavan.kayou.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends AppTestBase {

    @Test
    public void launcherOpensLoginFormWithCaptcha() throws Exception {
        // The launch intent is read from the manifest, so this case fails if the launcher activity
        // changes.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dallavan.kayou");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_phone).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_password).getVisibility());
        ImageView captcha = activity.findViewById(R.id.iv_captcha);
        // The captcha is fetched over the network, so the main looper is run until its picture
        // arrives.
        idleUntil(() -> captcha.getDrawable() != null);
        // The backend knows a captcha only for the uuid the screen requested it with.
        assertNotNull(server.captchaOf(activity.uuidString));
    }
}
