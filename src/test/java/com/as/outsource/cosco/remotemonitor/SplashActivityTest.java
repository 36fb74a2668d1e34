/*
 * Checks that the splash screen opens the login screen between two and three seconds of
 * main-looper time and then finishes, and that back or destroying it before then opens nothing.
 */
package com.as.outsource.cosco.remotemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashOpensTheLoginScreenAfterItsDelay() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Nothing has started after two seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        // One more second starts login and finishes the splash.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // The login screen built from that intent shows its username, password and login controls.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_username).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_password).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login).getVisibility());
    }

    @Test
    public void backOnTheSplashOrClosingItBeforeItsDelayOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // Five seconds runs well past the delay, so a pending start would have happened by now.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        ActivityController<SplashActivity> closed = Robolectric.buildActivity(SplashActivity.class).setup();
        // A splash destroyed before its delay must start nothing either.
        closed.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
    }
}
