/*
 * Checks a cold start from the launcher: startToLogin runs SplashActivity, waits for the activity
 * it starts, checks that intent's action and resolved target, then builds LoginActivity from it;
 * the test also checks the App class and two login views.
 */
package com.zalvono.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalvono.moments.util.LaunchUtils;
import com.zalvono.moments.view.LoginActivity;
import com.zalvono.moments.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the launcher as a device would and follows it to the login screen. */
    static LoginActivity startToLogin() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent next = null;
        // Up to 100 rounds of 50 ms, about five seconds of real time; each round drains the main
        // looper so the splash's posted work can run, and the loop ends at the first started
        // intent.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertNotNull("the splash goes on", next);
        assertEquals(LaunchUtils.ACTION_LOGIN, next.getAction());
        // Resolving through the package manager checks that the manifest routes this action to
        // LoginActivity, not just that the action string matches.
        assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    @Test
    public void launcherReachesLoginWithAppCreated() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        LoginActivity login = startToLogin();
        assertNotNull(login.findViewById(R.id.address));
        assertNotNull(login.findViewById(R.id.btn_login));
    }
}
