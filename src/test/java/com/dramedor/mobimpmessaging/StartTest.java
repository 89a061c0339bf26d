/*
 * Runs the app's start screens under Robolectric: one test advances the main looper's clock past
 * the splash delay and checks the intent it fires, and the other runs StandIn.login() first and
 * checks that the login screen forwards straight to the landing screen.
 */
package com.dramedor.mobimpmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensLoginThroughItsActionAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started after 2900 ms, and the next 100 ms brings the total to 3000 ms, so
        // the launch falls within that last step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("dramedor.messaging.login", next.getAction());
        // The intent names only an action, so resolving it checks that the manifest maps that
        // action to LoginActivity.
        assertEquals(LoginActivity.class.getName(), splash.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loggedInUserGoesStraightToLanding() throws Exception {
        StandIn.login();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(LandingActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
