package com.solnenex.cidyaf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start in its host: starts the backend stand-in, launches SplashActivity as the launcher does,
 * lets the splash time pass and prints the screen it reaches. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("Started " + splash.getLocalClassName());
        // Idles exactly the splash's R.integer.splash_time_out, so the splash's delayed start of
        // the next screen has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.getResources().getInteger(R.integer.splash_time_out)));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The screen is built from the class the started intent names, with that intent, so
        // whichever screen the splash picks gets shown.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Reached " + screen.getLocalClassName() + ": " + TestSupport.texts(screen.getWindow().getDecorView()));
    }
}
