/*
 * Drives the heal screen through touch events and taps on worded controls, using a 60x60 gradient
 * with a black 4x4 blemish. The bitmap is placed in AppUtils.mSelectedBitmap before the activity
 * is built. setUp queues AsyncTask work and runs it once the activity is visible, and every heal
 * click is likewise followed by runAsyncTasks. The outline helper maps image pixels through the
 * fit-centre layout and the zoom field, so a test that pinch-zooms must set zoom to match before
 * outlining. assertHealedOnlyInside25To35 checks the result pixel by pixel, and columnShownAt
 * reads the zoom back from a drawn frame.
 */
package com.km.airbrush;

import static com.km.airbrush.TestViews.click;
import static com.km.airbrush.TestViews.runAsyncTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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
    /** The zoom that the screen shows the image at, about the view's centre. */
    private float zoom = 1;

    /** A smooth gradient, with a dark 4x4 blemish at 28..31 when asked. */
    private static int colorAt(int x, int y, boolean blemish) {
        // The blemish covers only columns and rows 28 to 31. Elsewhere red is 100 + x, so it runs
        // from 100 to 159 across and never clamps, which columnShownAt relies on.
        boolean dark = blemish && x >= 28 && x < 32 && y >= 28 && y < 32;
        return dark ? Color.BLACK : Color.rgb(100 + x, 80 + y, 60 + x / 2);
    }

    @Before
    public void setUp() {
        // This must come before the activity is built, so that the AsyncTasks it starts wait until
        // runAsyncTasks below, after layout.
        TestViews.queueAsyncTasks();
        image = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                image.setPixel(x, y, colorAt(x, y, true));
            }
        }
        // The heal screen reads its input from this static, and Done is later expected to replace
        // it with the healed bitmap.
        AppUtils.mSelectedBitmap = image;
        activity = Robolectric.buildActivity(HealActivity.class).setup().visible().get();
        runAsyncTasks();
    }

    /** Outlines the polygon given in image pixels with one finger, as the screen shows them. */
    private void outline(float... xy) {
        Matrix toScreen = new Matrix();
        // Reproduces the view's fit-centre: a uniform scale of the smaller of width/60 and
        // height/60, centred. For a 480x800 view that scale is 8, which puts the image at y
        // 160..640.
        toScreen.setRectToRect(new RectF(0, 0, SIZE, SIZE),
                new RectF(0, 0, activity.mHealView.getWidth(), activity.mHealView.getHeight()),
                Matrix.ScaleToFit.CENTER);
        // Zooms about the view centre, as the symmetric pinch does. With zoom 2, image column 25
        // (5 left of centre column 30) moves from cx - 5 * scale to cx - 10 * scale.
        toScreen.postScale(zoom, zoom, activity.mHealView.getWidth() / 2f,
                activity.mHealView.getHeight() / 2f);
        // Mapped on a copy, so the caller's varargs array keeps image units.
        float[] pts = xy.clone();
        toScreen.mapPoints(pts);
        long t = SystemClock.uptimeMillis();
        // Down is at the first point and the move starts at the second. Each later point is
        // batched onto that move, so the view gets the whole path as one move event's history.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pts[0], pts[1], 0);
        MotionEvent move = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, pts[2], pts[3], 0);
        for (int i = 4; i < pts.length; i += 2) {
            move.addBatch(t, pts[i], pts[i + 1], 1, 1, 0);
        }
        // Lifting at the first point closes the outline; the callers also end on their first
        // point.
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, pts[0], pts[1], 0);
        for (MotionEvent event : new MotionEvent[]{down, move, up}) {
            activity.mHealView.dispatchTouchEvent(event);
        }
    }

    @Test
    public void healRemovesBlemishUndoRestoresDoneHandsOn() {
        // Five points trace the square 25..35 around the blemish at 28..31 and end where they
        // began.
        outline(25, 25, 35, 25, 35, 35, 25, 35, 25, 25);
        click(activity, "Heal");
        runAsyncTasks();
        Bitmap healed = assertHealedOnlyInside25To35();

        click(activity, "Done");
        // Done hands on the very bitmap shown as the result and returns to tool selection.
        assertSame(healed, AppUtils.mSelectedBitmap);
        assertEquals(ToolSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Undo after Done must leave the healed bitmap with the same pixels as the starting image.
        click(activity, "Undo");
        assertTrue(healed.sameAs(image));
    }

    private Bitmap assertHealedOnlyInside25To35() {
        Bitmap healed = activity.mHealView.getResultImage();
        assertSame(activity.mHealedImage, healed);
        // Outside the inclusive box 25..35, each pixel must equal the input exactly. Inside it,
        // each channel must be within 3 of the gradient without the blemish, and fully opaque.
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
        return healed;
    }

    /** The image column that the screen shows at (x, y): the gradient's red is 100 + column. */
    private int columnShownAt(float x, float y) {
        // Draws the whole view offscreen and subtracts 100 from the red it reads. The result is
        // only a column where the screen shows unblemished gradient.
        Bitmap screen = Bitmap.createBitmap(activity.mHealView.getWidth(),
                activity.mHealView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.mHealView.draw(new Canvas(screen));
        return Color.red(screen.getPixel((int) x, (int) y)) - 100;
    }

    /** One touch event with a finger at each x, all at the view's mid-height. */
    private void touch(int action, float... xs) {
        // Pointer ids run 0..n-1 in order, so index 1 in the pointer actions below is the second
        // finger.
        int count = xs.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = activity.mHealView.getHeight() / 2f;
        }
        long t = SystemClock.uptimeMillis();
        activity.mHealView.dispatchTouchEvent(
                MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void pinchZoomsAboutCentreAndHealLandsOnTheImagePixelsOutlined() {
        float cx = activity.mHealView.getWidth() / 2f;
        float cy = activity.mHealView.getHeight() / 2f;
        // The fit-centre scale: the smaller of width/60 and height/60.
        float scale = Math.min(cx * 2, cy * 2) / SIZE;
        // Image column 30 sits at cx, so 28.5 image pixels left of it is column 1.5, which column
        // 1 covers.
        float nearLeftEdge = cx - 28.5f * scale;
        assertEquals(1, columnShownAt(nearLeftEdge, cy));

        // Index 1 shifted into the action marks the second finger going down, and later going up.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(MotionEvent.ACTION_DOWN, cx - 50);
        touch(secondDown, cx - 50, cx + 50);
        // Fingers held still change nothing, though the image fills the view's width.
        touch(MotionEvent.ACTION_MOVE, cx - 50, cx + 50);
        assertEquals(1, columnShownAt(nearLeftEdge, cy));
        // The span between the fingers goes from 100 to 200, doubling the zoom about cx. The same
        // screen x then shows 30 - 28.5 / 2 = 15.75, which is column 15.
        touch(MotionEvent.ACTION_MOVE, cx - 100, cx + 100);
        assertEquals(15, columnShownAt(nearLeftEdge, cy), 1);
        touch(secondUp, cx - 100, cx + 100);
        touch(MotionEvent.ACTION_UP, cx - 100);
        // Lifting both fingers keeps the zoom.
        assertEquals(15, columnShownAt(nearLeftEdge, cy), 1);

        // Makes outline map through the doubled zoom, so the same image square is touched where
        // the zoomed screen now shows it.
        zoom = 2;
        outline(25, 25, 35, 25, 35, 35, 25, 35, 25, 25);
        click(activity, "Heal");
        runAsyncTasks();
        assertHealedOnlyInside25To35();
    }

    @Test
    public void selectionOutsideImageOrNoneIsRefused() {
        // No outline yet, so Heal is refused.
        click(activity, "Heal");
        assertEquals("Select Area Inside Image!!", ShadowToast.getTextOfLatestToast());

        // The square 50..70 runs past the 60-pixel image's right edge.
        outline(50, 10, 70, 10, 70, 30, 50, 30, 50, 10);
        // Cleared so that the toast read below can only come from the second click.
        ShadowToast.reset();
        click(activity, "Heal");
        assertEquals("Select Area Inside Image!!", ShadowToast.getTextOfLatestToast());
        // A refused heal leaves no healed image, and the original stays as the result.
        assertNull(activity.mHealedImage);
        assertSame(image, activity.mHealView.getResultImage());
    }
}
