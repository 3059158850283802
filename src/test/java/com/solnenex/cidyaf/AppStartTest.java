/*
 * Runs the splash screen under Robolectric and follows its timer. Nothing is started while the
 * splash shows; once the main looper is advanced by the splash_time_out resource, the splash
 * finishes and its next intent is checked. The shared preferences it fills are read back through
 * PreferencesManager, and an isLogin flag stored beforehand chooses the target.
 */
package com.solnenex.cidyaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solnenex.cidyaf.activity.LoginActivity;
import com.solnenex.cidyaf.tab.TabFavorActivity;
import com.solnenex.cidyaf.utils.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** App start: the splash stores the screen and text sizes, then opens sign-in, or the tabs when signed in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Intent startFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // Advances the paused main looper by exactly the configured timeout in milliseconds, so
        // the delayed start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.getResources().getInteger(R.integer.splash_time_out)));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensSignInWhenNotSignedIn() {
        Intent next = startFromSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        PreferencesManager pref = new PreferencesManager(RuntimeEnvironment.getApplication());
        assertTrue(pref.getIntValue("ScreenWidth") > 0 && pref.getIntValue("titleTextSize") > 0);
        assertEquals("android", pref.getStringValue("deviceType"));
    }

    @Test
    public void splashOpensTabsWhenSignedIn() {
        // Stored before the splash is built, so the flag is in place when the splash picks the
        // next screen.
        new PreferencesManager(RuntimeEnvironment.getApplication()).setBooleanValue("isLogin", true);
        assertEquals(TabFavorActivity.class.getName(), startFromSplash().getComponent().getClassName());
    }
}
