/*
 * Checks that the launcher intent resolves to SplashScreenActivity and that its content has the
 * expected solid background colour. It also checks that the start screen opens, and the splash
 * finishes, at exactly 7000 ms of main-looper time and not at 6999.
 */
package com.beldato.casttosmarttv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    @Test
    public void launcherShowsSplashThenStartScreenAfterSevenSeconds() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Only create() runs, so the test needs the delayed start to be scheduled from onCreate
        // alone.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).create().get();
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The content's first child is the inflated root; the cast needs its background to be a
        // ColorDrawable, and the value is an opaque ARGB int.
        assertEquals(0xFF1565C0, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());

        ShadowActivity shadow = shadowOf(splash);
        // peekNextStartedActivity leaves the queue untouched; idling 6999 ms and then 1 ms
        // brackets the 7000 ms delay to the millisecond.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(6999));
        assertNull(shadow.peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(StartScreenActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
