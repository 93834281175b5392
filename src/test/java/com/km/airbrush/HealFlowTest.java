package com.km.airbrush;

import static com.km.airbrush.TestViews.click;
import static com.km.airbrush.TestViews.runAsyncTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.km.airbrush.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Heal tool: outline a blemish with one finger, heal it from nearby texture, undo, done.
 */
@RunWith(RobolectricTestRunner.class)
public class HealFlowTest {
    private static final int SIZE = 60;
    private Bitmap image;
    private HealActivity activity;

    /** A smooth gradient, with a dark 4x4 blemish at 28..31 when asked. */
    private static int colorAt(int x, int y, boolean blemish) {
        boolean dark = blemish && x >= 28 && x < 32 && y >= 28 && y < 32;
        return dark ? Color.BLACK : Color.rgb(100 + x, 80 + y, 60 + x / 2);
    }

    @Before
    public void setUp() {
        TestViews.queueAsyncTasks();
        image = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                image.setPixel(x, y, colorAt(x, y, true));
            }
        }
        AppUtils.mSelectedBitmap = image;
        activity = Robolectric.buildActivity(HealActivity.class).setup().visible().get();
        runAsyncTasks();
    }

    /** Outlines the polygon given in image pixels with one finger, as the screen shows them. */
    private void outline(float... xy) {
        Matrix toScreen = new Matrix();
        toScreen.setRectToRect(new RectF(0, 0, SIZE, SIZE),
                new RectF(0, 0, activity.mHealView.getWidth(), activity.mHealView.getHeight()),
                Matrix.ScaleToFit.CENTER);
        float[] pts = xy.clone();
        toScreen.mapPoints(pts);
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pts[0], pts[1], 0);
        MotionEvent move = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, pts[2], pts[3], 0);
        for (int i = 4; i < pts.length; i += 2) {
            move.addBatch(t, pts[i], pts[i + 1], 1, 1, 0);
        }
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, pts[0], pts[1], 0);
        for (MotionEvent event : new MotionEvent[]{down, move, up}) {
            activity.mHealView.dispatchTouchEvent(event);
        }
    }

    @Test
    public void healRemovesBlemishUndoRestoresDoneHandsOn() {
        outline(25, 25, 35, 25, 35, 35, 25, 35, 25, 25);
        click(activity, "Heal");
        runAsyncTasks();
        Bitmap healed = activity.mHealView.getResultImage();
        assertSame(activity.mImage2, healed);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                int got = healed.getPixel(x, y);
                if (x < 25 || x > 35 || y < 25 || y > 35) {
                    assertEquals(colorAt(x, y, true), got);
                } else {
                    int want = colorAt(x, y, false);
                    assertEquals(Color.red(want), Color.red(got), 3);
                    assertEquals(Color.green(want), Color.green(got), 3);
                    assertEquals(Color.blue(want), Color.blue(got), 3);
                    assertEquals(255, Color.alpha(got));
                }
            }
        }

        click(activity, "Done");
        assertSame(healed, AppUtils.mSelectedBitmap);
        assertEquals(ToolSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(activity, "Undo");
        assertTrue(healed.sameAs(image));
    }

    @Test
    public void selectionOutsideImageOrNoneIsRefused() {
        click(activity, "Heal");
        assertEquals("Select Area Inside Image!!", ShadowToast.getTextOfLatestToast());

        outline(50, 10, 70, 10, 70, 30, 50, 30, 50, 10);
        ShadowToast.reset();
        click(activity, "Heal");
        assertEquals("Select Area Inside Image!!", ShadowToast.getTextOfLatestToast());
        assertNull(activity.mImage2);
        assertSame(image, activity.mHealView.getResultImage());
    }
}
