/*
 * Lets the user place two eye markers over a picture and then runs red-eye removal on a square
 * around each one in the background. setContent or setPickedBitmap centers a copy of the bitmap
 * and loads the marker image. It then places the markers from the first face's eye landmarks when
 * face detection was flagged, or near the view center otherwise, and derives two clamped effect
 * rectangles in bitmap coordinates. Touches move the markers and recompute the rectangles until
 * setMarkerDone(true). update then rebuilds the bitmap from AppUtils.mSelectedBitmap and runs
 * ChangeEyeTask, whose result replaces the displayed bitmap. The marker lists and marker images
 * are static, so all instances share them.
 */
package com.km.airbrush.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

/**
 * this class handle canvas action and effect action on canvas
 */

public class EyeView extends View {

    private Bitmap mBitmapToDisplay;
    private SparseArray<Face> mFaces;
    /**
     * View coordinates of the markers: index 0 is the left marker and index 1 the right; eyeY is
     * indexed the same way.
     */
    private static ArrayList<Integer> eyeX = new ArrayList<>();
    private static ArrayList<Integer> eyeY = new ArrayList<>();
    /**
     * Where the bitmap sits in view coordinates; its left and top turn view points into bitmap
     * points, and its width and height bound the effect areas.
     */
    private Rect mDestRect;
    /**
     * One rectangle per marker, in bitmap coordinates, marking the pixels the effect rewrites.
     */
    private ArrayList<Rect> mEffectAreaRect = new ArrayList<>();

    private float startPointX, startPointY;
    /**
     * Half the side of the square around each marker, so each area is at most 100x100 pixels.
     */
    private int touchedAreaWidth = 50;
    private int touchedAreaHeight = 50;

    private int markerHalfWidth;
    private int markerHalfHeight;
    private boolean mFaceDetected = false;
    private boolean mMarkerDone = false;
    private boolean leftEyeSelected = false, rightEyeSelected = false;

    private static Bitmap markerLeftEye, markerRightEye;

    /**
     * Top-left of the bitmap inside the view, set in setPickedBitmap.
     */
    int scaleLeft, scaleTop;

    public EyeView(Context ct) {
        super(ct);
    }

    public EyeView(Context ct, AttributeSet attrs) {
        super(ct, attrs);
        setMarkerDone(false);
    }

    public EyeView(Context ct, AttributeSet attrs, int defStyle) {
        super(ct, attrs, defStyle);
    }

    public Bitmap getBitmap() {
        return mBitmapToDisplay;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmapToDisplay != null) {
            canvas.drawBitmap(mBitmapToDisplay, scaleLeft, scaleTop, null);

            // Markers are drawn only until marking is done, each centered on its position by
            // subtracting half the marker size.
            if (!mMarkerDone) {
                if (eyeX.size() != 0) {
                    canvas.drawBitmap(markerLeftEye, eyeX.get(0) - markerHalfWidth, eyeY.get(0) - markerHalfHeight, null);
                    canvas.drawBitmap(markerRightEye, eyeX.get(1) - markerHalfWidth, eyeY.get(1) - markerHalfHeight, null);
                }
            }
        }
    }

    /**
     * Uses getWidth and getHeight, so it needs the view laid out; for example a 1080x1500 view and
     * a 720x960 bitmap give scaleLeft 180, scaleTop 270 and mDestRect (180, 270, 900, 1230).
     */
    public void setPickedBitmap(final Bitmap bitmap) {
        markerLeftEye = BitmapFactory.decodeResource(getResources(), R.drawable.ic_selector_eye);
        markerRightEye = markerLeftEye;

        markerHalfWidth = markerLeftEye.getWidth() / 2;
        markerHalfHeight = markerLeftEye.getHeight() / 2;

        mBitmapToDisplay = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        scaleLeft = getWidth() / 2 - mBitmapToDisplay.getWidth() / 2;
        scaleTop = getHeight() / 2 - mBitmapToDisplay.getHeight() / 2;

        Log.e("nose","scaleLeft "+scaleLeft+" scaleTop "+scaleTop);
        mDestRect = new Rect(scaleLeft, scaleTop,
                getWidth() / 2 + mBitmapToDisplay.getWidth() / 2,
                getHeight() / 2 + mBitmapToDisplay.getHeight() / 2);
        setEyePosition();
        invalidate();
    }

    public void setContent(final Bitmap bitmap, SparseArray<Face> mFaces) {
        // Stored before setPickedBitmap because setEyePosition reads the faces from there.
        this.mFaces = mFaces;
        setPickedBitmap(bitmap);
        invalidate();
    }

    public void update() {
        if (mBitmapToDisplay != null) {
            // Restores the original selected bitmap first, so removal never runs on an earlier
            // result; the markers and areas stay as they are.
            reset();
            ChangeEyeTask changeEyeTask = new ChangeEyeTask();
            changeEyeTask.execute();
        }
    }


    public void reset() {
        mBitmapToDisplay = AppUtils.mSelectedBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    private void setEyePosition() {
        // Only the first face is used, and only when it has both eye landmarks, found by type.
        Landmark leftEye = null, rightEye = null;
        if (mFaceDetected) {
            for (Landmark landmark : mFaces.valueAt(0).getLandmarks()) {
                if (landmark.getType() == Landmark.LEFT_EYE) leftEye = landmark;
                if (landmark.getType() == Landmark.RIGHT_EYE) rightEye = landmark;
            }
        }
        // Landmark positions are treated as bitmap pixels and shifted by the bitmap offset to get
        // view coordinates.
        if (leftEye != null && rightEye != null) {

            //Left Eye
            int cxLeftEye = (int) leftEye.getPosition().x;
            int cyLeftEye = (int) leftEye.getPosition().y;
            // add with an index inserts at that position and moves later entries back.
            eyeX.add(0, scaleLeft + cxLeftEye);
            eyeY.add(0, scaleTop + cyLeftEye);

            //Right Eye
            int cxRightEye = (int) rightEye.getPosition().x;
            int cyRightEye = (int) rightEye.getPosition().y;
            eyeX.add(1, scaleLeft + cxRightEye);
            eyeY.add(1, scaleTop + cyRightEye);

        } else {
            // With no landmarks the markers sit one half-marker width to either side of the view
            // center, e.g. x 570 and 510 for a 1080-wide view and a 60-wide marker.
            eyeX.add(0, getWidth() / 2 + markerHalfWidth);
            eyeY.add(0, getHeight() / 2);

            eyeX.add(1, getWidth() / 2 - markerHalfWidth);
            eyeY.add(1, getHeight() / 2);
        }

        setEyeRect();
    }

    /**
     * Example: a marker at view (400, 500) with mDestRect starting at (180, 270) gives (350, 450,
     * 450, 550), offset to (170, 180, 270, 280); a marker at view x 200 would give left -30, which
     * is clamped to 0.
     */
    private void setEyeRect() {
        for (int i = 0; i < 2; i++) {
            startPointX = eyeX.get(i);
            startPointY = eyeY.get(i);
            mEffectAreaRect.add(i, new Rect((int) startPointX - touchedAreaWidth,
                    (int) startPointY - touchedAreaHeight,
                    (int) startPointX + touchedAreaWidth,
                    (int) startPointY + touchedAreaHeight));

            // convert to bitmap coordinates and clamp to the bitmap bounds
            mEffectAreaRect.get(i).offset(-mDestRect.left, -mDestRect.top);
            mEffectAreaRect.get(i).set(mEffectAreaRect.get(i).left < 0 ? 0 : mEffectAreaRect.get(i).left,
                    mEffectAreaRect.get(i).top < 0 ? 0 : mEffectAreaRect.get(i).top,
                    mEffectAreaRect.get(i).right > mDestRect.width() ?
                            mDestRect.width() : mEffectAreaRect.get(i).right,
                    mEffectAreaRect.get(i).bottom > mDestRect.height() ?
                            mDestRect.height() : mEffectAreaRect.get(i).bottom);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Once marking is done, or before any bitmap is set, touches are consumed but ignored.
        if (mMarkerDone || markerLeftEye == null) {
            return true;
        }

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        // Any touch outside the left marker's box selects the right marker, so a tap anywhere else
        // moves the right marker there.
        if (touchX <= eyeX.get(0) + markerHalfWidth && touchX >= eyeX.get(0) - markerHalfWidth &&
                touchY <= eyeY.get(0) + markerHalfHeight && touchY >= eyeY.get(0) - markerHalfHeight) {
            leftEyeSelected = true;
            rightEyeSelected = false;
        } else {
            leftEyeSelected = false;
            rightEyeSelected = true;
        }

        // Down, move and up all move the selected marker to the touch point; other actions return
        // false without recomputing anything.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (leftEyeSelected) {
                    eyeX.set(0, touchX);
                    eyeY.set(0, touchY);
                } else if (rightEyeSelected) {
                    eyeX.set(1, touchX);
                    eyeY.set(1, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (leftEyeSelected) {
                    eyeX.set(0, touchX);
                    eyeY.set(0, touchY);
                } else if (rightEyeSelected) {
                    eyeX.set(1, touchX);
                    eyeY.set(1, touchY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (leftEyeSelected) {
                    eyeX.set(0, touchX);
                    eyeY.set(0, touchY);
                } else if (rightEyeSelected) {
                    eyeX.set(1, touchX);
                    eyeY.set(1, touchY);
                }
                break;
            default:
                return false;
        }

        // Recomputed so the effect areas follow the markers; the flags are cleared for the next
        // event.
        setEyeRect();
        leftEyeSelected = false;
        rightEyeSelected = false;
        invalidate();
        return true;
    }

    public void setFaceDetected(boolean faceDetected) {
        mFaceDetected = faceDetected;
    }

    public void setMarkerDone(boolean markerDone) {
        mMarkerDone = markerDone;
    }

    /**
     * Builds the corrected image off the UI thread while a dialog that cannot be cancelled is
     * shown.
     */
    private class ChangeEyeTask extends AsyncTask<Void, Void, Bitmap> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Working..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(final Void... params) {
            // The canvas matches the bitmap's size; the reset bitmap is drawn first and each
            // effect area is then overwritten with its processed crop.
            final Bitmap preview = Bitmap.createBitmap(mDestRect.width(), mDestRect.height(),
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(preview);

            canvas.drawBitmap(mBitmapToDisplay, 0, 0, null);


            for (int i = 0; i < 2; i++) {
                // An empty area (a marker off the image) is skipped.
                if (mEffectAreaRect.get(i).left >= 0 && mEffectAreaRect.get(i).top >= 0
                        && mEffectAreaRect.get(i).width() > 0
                        && mEffectAreaRect.get(i).height() > 0) {
                    // The crop is kept in AppUtils.mBmpImage, replaced by the output of
                    // removeRedEye, and drawn back stretched into the same rectangle because the
                    // source rectangle is null.
                    AppUtils.mBmpImage = Bitmap.createBitmap(mBitmapToDisplay,
                            mEffectAreaRect.get(i).left, mEffectAreaRect.get(i).top,
                            mEffectAreaRect.get(i).width(), mEffectAreaRect.get(i).height());

                    AppUtils.mBmpImage = DeformationEffects.removeRedEye(AppUtils.mBmpImage);

                    canvas.drawBitmap(AppUtils.mBmpImage, null, mEffectAreaRect.get(i), null);
                }
            }
            return preview;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread, so the view can swap in the result and redraw.
            if (progressDialog != null)
                progressDialog.dismiss();
            mBitmapToDisplay = bitmap;
            invalidate();
        }

    }
}
