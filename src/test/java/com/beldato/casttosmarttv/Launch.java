/*
 * Runs the app under Robolectric, starting from the launcher intent or from the screen named by
 * the "screen" system property. It then follows each activity's next started intent in a loop and
 * prints every screen's visible texts. The loop ends when a screen starts no other screen.
 */
package com.beldato.casttosmarttv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone's launcher would: `mvn -q test -Dtest=Launch`, or with
 * -Dscreen=SubscriptionActivity for that screen. Each screen that comes to the front is printed
 * with the texts shown on it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen");
        // With no property the package's launcher intent is used; otherwise the class is the app's
        // package name, a dot and the property, so -Dscreen=SubscriptionActivity names
        // SubscriptionActivity in that package.
        Intent intent = screen == null
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, context.getPackageName() + "." + screen);
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs main-looper work posted within 8 simulated seconds, so delayed starts such as
            // the splash screen's fire before texts are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            StringBuilder texts = new StringBuilder();
            collectTexts(activity.getWindow().getDecorView(), texts);
            System.out.println(type.getSimpleName() + ":" + texts);
            // getNextStartedActivity removes the intent it returns and gives null when nothing was
            // started, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, such as a Button, adds its text on its own indented line.
        if (view instanceof TextView) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
