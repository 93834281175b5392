package com.km.airbrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.km.airbrush.util.AppUtils;
import com.km.airbrush.view.EyeView;
import com.km.airbrush.view.TeethView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The retouch screens as a user drives them; AsyncTasks are queued and run after layout. */
@RunWith(RobolectricTestRunner.class)
public class RetouchToolsTest {
    /**
     * G and B average 60, and 200 is over 1.5 times that, so red-eye healing turns this into (60,
     * 60, 60).
     */
    private static final int RED = Color.rgb(200, 60, 60);

    @Before
    public void setUp() {
        TestViews.queueAsyncTasks();
    }

    private <T extends Activity> T open(Class<T> type, Bitmap image) {
        // Each tool reads its image from this static field; null stands for a failed read.
        AppUtils.mSelectedBitmap = image;
        T activity = Robolectric.buildActivity(type).setup().visible().get();
        TestViews.runAsyncTasks();
        return activity;
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static int shownCentre(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static void touch(View view, int action, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Drags in small steps, as a finger moves, from (x0, y0) to (x1, y1). */
    private static void drag(View view, int x0, int y0, int x1, int y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // Twenty steps, each a twentieth of the way by integer division, so the last move ends
        // exactly at (x1, y1).
        for (int i = 1; i <= 20; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void assertGrey(int c) {
        // A pixel counts as grey when neighbouring channels differ by at most 3.
        assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.green(c)) <= 3
                && Math.abs(Color.green(c) - Color.blue(c)) <= 3);
    }

    /** Saturation -99 turns red grey, brightness +50 then lifts it; Done hands on what is shown. */
    @Test
    public void effectBarsChangeTheShownImageAndDoneKeepsIt() {
        Bitmap original = solid(20, 20, Color.rgb(200, 0, 0));
        EffectActivity activity = open(EffectActivity.class, original);
        View view = activity.findViewById(R.id.effectView);

        ((SeekBar) activity.findViewById(R.id.seekbar_saturate)).setProgress(0);
        int grey = shownCentre(view);
        assertGrey(grey);
        ((SeekBar) activity.findViewById(R.id.seekbar_bright)).setProgress(149);
        int lighter = shownCentre(view);
        assertGrey(lighter);
        // Only green is compared, because the channels of a grey are equal within 3. The lift is
        // 127 within 2.
        assertEquals(Color.green(grey) + 127, Color.green(lighter), 2);

        TestViews.click(activity, "Done");
        int kept = AppUtils.mSelectedBitmap.getPixel(10, 10);
        assertGrey(kept);
        assertEquals(Color.green(lighter), Color.green(kept), 2);
        // Done hands on a new bitmap; the one given to the screen keeps its red.
        assertEquals(Color.rgb(200, 0, 0), original.getPixel(10, 10));
        assertEquals(ToolSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void effectCancelKeepsTheSelectedImage() {
        Bitmap original = solid(20, 20, Color.rgb(200, 0, 0));
        EffectActivity activity = open(EffectActivity.class, original);
        ((SeekBar) activity.findViewById(R.id.seekbar_bright)).setProgress(198);

        TestViews.click(activity, "Cancel");
        // Cancel hands back the very object given, however far the bars were moved.
        assertSame(original, AppUtils.mSelectedBitmap);
        assertEquals(ToolSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * On an all-red 200x200 image, eyes at (50, 150) and, with topRight, (150, 50) must heal
     * exactly the bottom-left and top-right quarters (the 100x100 areas) and nothing else.
     */
    private void confirmEyesAndAssertHealedQuarters(EyeActivity activity, boolean topRight) {
        TestViews.click(activity, "Done"); // markers
        // The first Done queues the heal work, which must run before the second Done hands on the
        // result.
        TestViews.runAsyncTasks();
        TestViews.click(activity, "Done"); // result
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // && binds before ||, so this is the bottom-left quarter, or the top-right one
                // when topRight is set.
                boolean inArea = x < 100 && y >= 100 || topRight && x >= 100 && y < 100;
                assertEquals(x + "," + y, inArea ? Color.rgb(60, 60, 60) : RED,
                        AppUtils.mSelectedBitmap.getPixel(x, y));
            }
        }
    }

    /** No face: the left marker is dragged from the centre, a tap elsewhere moves the right. */
    @Test
    public void redEyeHealsWhereTheUserPutsTheMarkers() {
        EyeActivity activity = open(EyeActivity.class, solid(200, 200, RED));
        View view = activity.findViewById(R.id.effectView);
        // These tests take the 200x200 image to be shown unscaled and centred, so view (left + x,
        // top + y) is image (x, y).
        int left = view.getWidth() / 2 - 100, top = view.getHeight() / 2 - 100;

        // With no face, the left marker starts at the centre. Dragging from there moves it to
        // image (150, 50).
        drag(view, view.getWidth() / 2, view.getHeight() / 2, left + 150, top + 50);
        // A tap away from both markers moves the right one to image (50, 150).
        touch(view, MotionEvent.ACTION_DOWN, left + 50, top + 150);
        touch(view, MotionEvent.ACTION_UP, left + 50, top + 150);
        confirmEyesAndAssertHealedQuarters(activity, true);
    }

    /** A marker dragged off the image heals nothing, the other still heals its area. */
    @Test
    public void redEyeMarkerOffTheImageHealsOnlyTheOther() {
        AppUtils.mBmpImage = null; // as on a fresh start
        EyeActivity activity = open(EyeActivity.class, solid(200, 200, RED));
        View view = activity.findViewById(R.id.effectView);
        int left = view.getWidth() / 2 - 100, top = view.getHeight() / 2 - 100;

        // 55 pixels above the image's top edge, so this marker covers none of it.
        drag(view, view.getWidth() / 2, view.getHeight() / 2, left + 150, top - 55);
        touch(view, MotionEvent.ACTION_DOWN, left + 50, top + 150);
        touch(view, MotionEvent.ACTION_UP, left + 50, top + 150);
        confirmEyesAndAssertHealedQuarters(activity, false);
    }

    /** A detected face places the markers on its eye landmarks (image coordinates), by type. */
    @Test
    public void redEyeHealsAtTheDetectedEyes() {
        EyeActivity activity = open(EyeActivity.class, solid(200, 200, RED));
        EyeView view = activity.findViewById(R.id.effectView);
        SparseArray<Face> faces = new SparseArray<>();
        // Landmarks are matched by type, not list order. The nose is ignored, and LEFT_EYE at
        // (150, 50) gives the top-right quarter.
        faces.put(0, new Face(Arrays.asList(new Landmark(new PointF(100, 100), Landmark.NOSE_BASE),
                new Landmark(new PointF(150, 50), Landmark.LEFT_EYE),
                new Landmark(new PointF(50, 150), Landmark.RIGHT_EYE))));

        // The detected flag is set before setContent, which places the markers from the faces.
        view.setFaceDetected(true);
        view.setContent(AppUtils.mSelectedBitmap, faces);
        confirmEyesAndAssertHealedQuarters(activity, true);
    }

    /** With no image to work on, each of these tools says so and closes. */
    @Test
    public void toolsWithoutAnImageCloseWithAMessage() {
        for (Class<? extends Activity> tool : Arrays.asList(EyeActivity.class, TeethActivity.class,
                HealActivity.class)) {
            ShadowToast.reset();
            // A null image must make the tool finish rather than draw.
            assertTrue(tool.getName(), open(tool, null).isFinishing());
            assertEquals("Error : In reading image", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * The marker on one pale yellow patch; after the drag on the seek bar ends, that patch is
     * brighter and a like patch outside the marker's area, and the background, stay.
     */
    @Test
    public void teethWhitenedUnderTheMarkerAfterTheSeekBarDrag() {
        // In pale, R and G are above 150 and 10 apart, so replaceColor lifts it. dark fails that
        // test.
        int pale = Color.rgb(200, 190, 150), dark = Color.rgb(50, 50, 100);
        Bitmap image = solid(200, 200, dark);
        // Two 40x40 patches: x 130..169, y 30..69 and x 30..69, y 130..169.
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                image.setPixel(130 + x, 30 + y, pale);
                image.setPixel(30 + x, 130 + y, pale);
            }
        }
        TeethActivity activity = open(TeethActivity.class, image);
        View view = activity.findViewById(R.id.effectView);
        int left = view.getWidth() / 2 - 100, top = view.getHeight() / 2 - 100;

        // Image (150, 50), the middle of the top-right patch.
        touch(view, MotionEvent.ACTION_DOWN, left + 150, top + 50);
        touch(view, MotionEvent.ACTION_UP, left + 150, top + 50);
        Bitmap result = whitenBy40(activity);
        // +40 on each channel: (200, 190, 150) becomes (240, 230, 190).
        assertEquals(Color.rgb(240, 230, 190), result.getPixel(150, 50));
        assertEquals(pale, result.getPixel(50, 150));
        // (150, 100) lies between the two patches on the dark background.
        assertEquals(dark, result.getPixel(150, 100));
    }

    /** The marker put above the image whitens nothing. */
    @Test
    public void teethMarkerOffTheImageChangesNothing() {
        AppUtils.mBmpImage = null; // as on a fresh start
        Bitmap image = solid(200, 200, Color.rgb(200, 190, 150));
        TeethActivity activity = open(TeethActivity.class, image);
        View view = activity.findViewById(R.id.effectView);
        int top = view.getHeight() / 2 - 100;

        // 45 pixels above the image's top edge.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2, top - 45);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2, top - 45);
        assertTrue(whitenBy40(activity).sameAs(image));
    }

    /** Confirms the marker, drags the seek bar to 40 and returns the image that Done hands on. */
    private static Bitmap whitenBy40(TeethActivity activity) {
        TestViews.click(activity, "Done"); // markers
        TestViews.runAsyncTasks();
        SeekBar bar = activity.findViewById(R.id.seekbar);
        bar.setProgress(40);
        // setProgress alone does not end a drag. The whitening is started from
        // onStopTrackingTouch, so it is called by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        TestViews.runAsyncTasks();
        TestViews.click(activity, "Done");
        return AppUtils.mSelectedBitmap;
    }

    /** A detected face sets the area from its mouth landmarks, by type: corners and bottom. */
    @Test
    public void teethWhitenedBetweenTheDetectedMouthLandmarks() {
        int pale = Color.rgb(200, 190, 150);
        TeethActivity activity = open(TeethActivity.class, solid(200, 200, pale));
        TeethView view = activity.findViewById(R.id.effectView);
        SparseArray<Face> faces = new SparseArray<>();
        // The area runs between the corners' x, 130..169, and from y 30 down to the bottom
        // landmark at 70, 20 below the corners.
        faces.put(0, new Face(Arrays.asList(new Landmark(new PointF(150, 70), Landmark.BOTTOM_MOUTH),
                new Landmark(new PointF(170, 50), Landmark.RIGHT_MOUTH),
                new Landmark(new PointF(130, 50), Landmark.LEFT_MOUTH))));
        view.setFaceDetected(true);
        view.setContent(AppUtils.mSelectedBitmap, faces);

        Bitmap result = whitenBy40(activity);
        // The checked square extends 10 pixels past the area on each side, so a spill would fail.
        for (int x = 120; x < 180; x++) {
            for (int y = 20; y < 80; y++) {
                boolean inArea = x >= 130 && x < 170 && y >= 30 && y < 70;
                assertEquals(x + "," + y, inArea ? Color.rgb(240, 230, 190) : pale,
                        result.getPixel(x, y));
            }
        }
    }
}
