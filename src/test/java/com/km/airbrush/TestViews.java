package com.km.airbrush;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the control that shows a word, as a user does, and taps it; runs background work in order.
 */
public class TestViews {

    /**
     * This is static and shared by every test in the JVM; queueAsyncTasks empties it each time.
     */
    private static final List<Runnable> tasks = new ArrayList<>();

    /**
     * From now on in this test, AsyncTask work waits in a queue until runAsyncTasks, so that it
     * runs in a fixed order.
     */
    public static void queueAsyncTasks() {
        tasks.clear();
        // The executor only stores each task; nothing runs until runAsyncTasks.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    /**
     * Runs the queued AsyncTask work, and what it queues in turn, each followed by its results on
     * the main looper.
     */
    public static void runAsyncTasks() {
        // Pending main-looper work runs first, since it may itself start AsyncTasks.
        shadowOf(Looper.getMainLooper()).idle();
        while (!tasks.isEmpty()) {
            // Tasks run in queue order, first in, first out. Work queued while one runs goes to
            // the end and is run by this same loop.
            tasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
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
        // isShown skips controls on hidden parts of the screen. The search is depth-first and
        // returns the first match.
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
