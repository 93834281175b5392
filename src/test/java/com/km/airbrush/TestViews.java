package com.km.airbrush;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/**
 * Finds the control that shows a word, as a user does, and taps it; waits for background work.
 */
public class TestViews {

    /**
     * Runs the main looper until the condition holds, while AsyncTask work goes on in its threads.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void click(Activity activity, String word) {
        click(activity.getWindow().getDecorView(), word);
    }

    public static void click(View root, String word) {
        View view = find(root, word);
        assertNotNull("no control worded " + word, view);
        view.performClick();
    }

    private static View find(View view, String word) {
        if (view instanceof TextView && word.contentEquals(((TextView) view).getText())
                && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
