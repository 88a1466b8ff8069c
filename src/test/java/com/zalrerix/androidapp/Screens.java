/*
 * Helps tests step through screens with the lifecycle Android would apply. next moves from one
 * ActivityController to the activity it started, waitForNext advances the clock until a screen
 * starts something, and texts reads what a screen shows. Unlike Host.next, it pauses, stops and,
 * once it is finishing, destroys the old activity, so tests can see what a screen does when it is
 * left.
 */
package com.zalrerix.androidapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The host's part in going from screen to screen, and the texts a screen shows. */
public final class Screens {

    private Screens() {
    }

    /**
     * Opens the activity the given one started, as Android would: the old one is paused, the new
     * one created and resumed, then the old one stopped, and destroyed if it finished.
     */
    public static ActivityController<? extends Activity> next(Host host, ActivityController<? extends Activity> from)
            throws Exception {
        // The intent is taken here, so a second call with the same from sees the next started
        // activity.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertNotNull("no activity started by " + from.get(), intent);
        // The old activity is paused before the new one is set up and stopped only after it,
        // matching the order Android uses when one activity opens another.
        from.pause();
        ActivityController<? extends Activity> to = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        from.stop();
        // An activity that is not finishing stays stopped, as it would on the back stack.
        if (from.get().isFinishing()) {
            from.destroy();
        }
        host.settle();
        return to;
    }

    /** Lets the clock run, a second at a time, until the screen starts another; returns the seconds. */
    public static int waitForNext(Host host, Activity screen) throws Exception {
        int seconds = 0;
        // peek leaves the intent in place, so next can still take it afterwards.
        while (shadowOf(screen).peekNextStartedActivity() == null) {
            // A screen that starts another after three seconds returns 3. If nothing has started
            // after 60 passes, the next check fails the test.
            if (++seconds > 60) {
                fail(screen + " started nothing within a minute");
            }
            host.passTime(Duration.ofSeconds(1));
        }
        return seconds;
    }

    /** The texts of the TextViews the user can see, in view-tree order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown needs the view and all its ancestors to be visible. Empty texts are skipped, so
        // a blank label adds no entry.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
