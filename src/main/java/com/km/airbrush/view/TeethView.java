/*
 * Shows a picked bitmap centered in the view, lets the user place a marker over the mouth, and
 * recolors a rectangle around it in the background. setContent stores the faces and calls
 * setPickedBitmap, which centers the image and seeds the marker from mouth landmarks or the view
 * center. Touches then push new marker points, and setTeethRect turns the newest point into a rect
 * in bitmap space. update restarts from the selected bitmap and runs ChangeTeethTask, whose result
 * replaces the displayed bitmap.
 */
package com.km.airbrush.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.km.airbrush.R;
import com.km.airbrush.util.AppUtils;
import com.km.airbrush.util.DeformationEffects;

import java.util.ArrayList;

public class TeethView extends View {

    /**
     * Marker coordinates in view space, shared by all instances; new points go in at index 0 and
     * only index 0 is read.
     */
    private static ArrayList<Integer> teethX = new ArrayList<>();
    private static ArrayList<Integer> teethY = new ArrayList<>();

    private static Bitmap marker;
    private Rect mDestRect, mEffectAreaRect;

    /**
     * Half-extents of the effect rect around the marker; the defaults hold only until
     * setTeethPosition replaces them.
     */
    private int markerHalfWidth, markerHalfHeight, touchedAreaWidth = 100, touchedAreaHeight = 50, mProgressValue = 0;

    public TeethView(Context ct) {
        super(ct);
    }

    public TeethView(Context ct, AttributeSet attrs) {
        super(ct, attrs);
        setMarkerDone(false);
    }

    public TeethView(Context ct, AttributeSet attrs, int defStyle) {
        super(ct, attrs, defStyle);
    }

    private Bitmap mBitmapToDisplay;
    private SparseArray<Face> mFaces;
    private float startPointX, startPointY;

    private boolean mFaceDetected = false, mMarkerDone = false;

    public Bitmap getBitmap() {
        return mBitmapToDisplay;
    }

    int scaleLeft, scaleTop;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmapToDisplay != null) {
            canvas.drawBitmap(mBitmapToDisplay, scaleLeft, scaleTop, null);

            // The marker is centered on the newest point, and only until setMarkerDone(true).
            if (!mMarkerDone && teethX.size() != 0) {
                canvas.drawBitmap(marker,
                        teethX.get(0) - markerHalfWidth,
                        teethY.get(0) - markerHalfHeight, null);
            }
        }
    }

    public void setPickedBitmap(Bitmap bitmap) {
        // The marker's half sizes let onDraw center it on a point.
        marker = BitmapFactory.decodeResource(
                getResources(), R.drawable.ic_selector_lips);
        markerHalfWidth = marker.getWidth() / 2;
        markerHalfHeight = marker.getHeight() / 2;

        // A mutable copy is kept so drawing never touches the caller's bitmap; centering uses the
        // view size, so the view must already be laid out.
        mBitmapToDisplay = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        scaleLeft = (getWidth() / 2) - (mBitmapToDisplay.getWidth() / 2);
        scaleTop = (getHeight() / 2) - (mBitmapToDisplay.getHeight() / 2);
        Log.e("nose", "scaleLeft "+ scaleLeft + " scaleTop " + scaleTop);

        // Image bounds in view space; the width is twice the integer half-width, so a bitmap 301
        // wide yields 300.
        mDestRect = new Rect(
                scaleLeft,
                scaleTop,
                getWidth() / 2 + (mBitmapToDisplay.getWidth() / 2),
                getHeight() /2 + (mBitmapToDisplay.getHeight() /2));

        // Must follow mDestRect, since setTeethRect offsets by it.
        setTeethPosition();
        invalidate();
    }

    public void setContent(Bitmap bitmap, SparseArray<Face> faces) {
        // Faces are stored first because setPickedBitmap reaches setTeethPosition, which reads
        // them if setFaceDetected(true) came earlier.
        mFaces = faces;
        setPickedBitmap(bitmap);
        invalidate();
    }

    public void setProgressValue(int progressValue) {
        // Only stored; it takes effect on the next update().
        this.mProgressValue = progressValue;
    }

    public void update() {
        if (mBitmapToDisplay != null) {
            // Starting again from the selected bitmap keeps repeated updates from stacking the
            // recolor.
            reset();
            ChangeTeethTask changeTeethTask = new ChangeTeethTask();
            changeTeethTask.execute();
        }
    }

    public void reset() {
        mBitmapToDisplay = AppUtils.mSelectedBitmap
                .copy(Bitmap.Config.ARGB_8888, true);
    }

    private void setTeethPosition() {

        // The mouth's left, right and bottom landmarks, found by type, place and size the area;
        // without them the marker falls back to the view center.
        PointF left = null, right = null, bottom = null;
        if (mFaceDetected) {
            for (Landmark landmark : mFaces.valueAt(0).getLandmarks()) {
                if (landmark.getType() == Landmark.LEFT_MOUTH) left = landmark.getPosition();
                if (landmark.getType() == Landmark.RIGHT_MOUTH) right = landmark.getPosition();
                if (landmark.getType() == Landmark.BOTTOM_MOUTH) bottom = landmark.getPosition();
            }
        }
        if (left != null && right != null && bottom != null) {
            // midpoint of the mouth's left and right landmarks
            int mouthX = (int) ((left.x + right.x)) / 2;

            int mouthY = (int) ((left.y + right.y)) / 2;

            // Landmarks are in bitmap space, so the image offset moves them into view space.
            teethX.add(0, scaleLeft + mouthX);
            teethY.add(0, scaleTop + mouthY);

            // Half the horizontal gap between the mouth's corners, e.g. x 200 and 280 give 40, so
            // the rect spans the full gap around the midpoint.
            touchedAreaWidth = (int) Math.abs(left.x - right.x) / 2;
            // Height is the vertical distance from the midpoint to the bottom of the mouth, e.g.
            // midpoint y 300 and landmark y 340 give 40.
            touchedAreaHeight = (int) Math.abs(mouthY - bottom.y);
        } else {
            teethX.add(0, (getWidth() / 2));
            teethY.add(0, (getHeight() / 2));
            // The fallback rect matches the marker's full size.
            touchedAreaWidth = markerHalfWidth * 2;
            touchedAreaHeight = markerHalfHeight * 2;
        }
        setTeethRect();
    }

    private void setTeethRect() {
        startPointX = teethX.get(0);
        startPointY = teethY.get(0);

        // For example, a marker at view (150, 420) with half sizes 100 and 50 gives (50, 370, 250,
        // 470).
        mEffectAreaRect = new Rect(
                (int) startPointX - touchedAreaWidth,
                (int) startPointY - touchedAreaHeight,
                (int) startPointX + touchedAreaWidth,
                (int) startPointY + touchedAreaHeight);
        // Moves the rect into bitmap space; with the image at (100, 400) the example becomes (-50,
        // -30, 150, 70).
        mEffectAreaRect.offset(-mDestRect.left, -mDestRect.top);
        // Clamping to the image keeps the region valid for createBitmap; the example ends as (0,
        // 0, 150, 70).
        mEffectAreaRect.set(
             mEffectAreaRect.left < 0 ? 0 : mEffectAreaRect.left,
             mEffectAreaRect.top < 0 ? 0 : mEffectAreaRect.top,
             mEffectAreaRect.right > mDestRect.width() ? mDestRect.width() : mEffectAreaRect.right,
             mEffectAreaRect.bottom > mDestRect.height() ? mDestRect.height() : mEffectAreaRect.bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mMarkerDone && marker != null) {

            int eventX = (int) event.getX();
            int eventY = (int) event.getY();

            // Down, move and up all push the touch point the same way; any other action returns
            // false with no change.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    teethX.add(0, eventX);
                    teethY.add(0, eventY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    teethX.add(0, eventX);
                    teethY.add(0, eventY);
                    break;
                case MotionEvent.ACTION_UP:
                    teethX.add(0, eventX);
                    teethY.add(0, eventY);
                    break;
                default:
                    return false;
            }
            setTeethRect();
            invalidate();
        }
        // Events are still consumed when the marker is done or not yet loaded.
        return true;
    }

    public void setFaceDetected(boolean faceDetected) {
        this.mFaceDetected = faceDetected;
    }

    public void setMarkerDone(boolean markerDone) {
        this.mMarkerDone = markerDone;
    }

    private class ChangeTeethTask extends AsyncTask<Void, Void, Bitmap> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // The non-cancelable dialog blocks input while the background work runs.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Working..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // The overlay takes the image rect's size, and the display bitmap is copied in before
            // the selected area is patched.
            Bitmap bmOverlay = Bitmap.createBitmap(mDestRect.width(), mDestRect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(mBitmapToDisplay, 0, 0, null);

            // Only a non-empty rect (the marker on the image) is recolored.
            if (mEffectAreaRect.left >= 0 && mEffectAreaRect.top >= 0 &&
                    mEffectAreaRect.width() > 0 && mEffectAreaRect.height() > 0) {
                // The cut-out region is recolored with the progress value, kept in
                // AppUtils.mBmpImage and drawn back, stretched to the same rect.
                AppUtils.mBmpImage = Bitmap.createBitmap(mBitmapToDisplay, mEffectAreaRect.left,
                        mEffectAreaRect.top,
                        mEffectAreaRect.width(),
                        mEffectAreaRect.height());

                AppUtils.mBmpImage = DeformationEffects.replaceColor(AppUtils.mBmpImage, mProgressValue);
                canvas.drawBitmap(AppUtils.mBmpImage, null, mEffectAreaRect, null);
            }
            return bmOverlay;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Runs on the UI thread, so the swap and redraw follow the background drawing.
            mBitmapToDisplay = bitmap;
            invalidate();
        }
    }
}
