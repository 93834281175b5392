/*
 * Hosts a zoomable heal editor. HealView draws the bitmap through mMatrix, which updateMatrix
 * builds from a centred fit, mZoom and two normalized offsets. Drawing touches are mapped back
 * through mInverseMatrix to bitmap pixels before HealView sees them. One finger outlines an area,
 * and two fingers pinch to zoom and drag to pan. The bitmap loads only after the first layout
 * pass, because the matrix needs the view's size; at most one RunScript runs at a time.
 */
package com.km.airbrush;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v8.renderscript.RenderScript;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.example.android.rs.sample.ScriptC_find_region;
import com.example.android.rs.sample.ScriptC_healing;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.airbrush.bean.Region;
import com.km.airbrush.util.AppUtils;
import com.km.airbrush.util.ProcessProgressDialog;
import com.km.airbrush.view.HealView;

/**
 * The user outlines an area on HealView, and Heal runs find_region to pick a source patch. The
 * healing script then writes the result into mHealedImage, a mutable copy. Undo reverts only the
 * last healed region.
 */
public class HealActivity extends Activity {
    RenderScript mRs;

    private static final String TAG = "MainActivity";
    ScriptC_find_region mFindRegion;
    ScriptC_healing mHealingScript;
    HealView mHealView;
    /**
     * Aliased from AppUtils.mSelectedBitmap, not copied. Region lookup and the match search use
     * it, while healed pixels are written only into mHealedImage.
     */
    Bitmap mDisplayedImage;
    /**
     * Null until the first heal. After that it is one mutable ARGB_8888 copy that every later heal
     * and undo modifies in place, so heals accumulate.
     */
    Bitmap mHealedImage;

    /**
     * Set when a one-finger outline ends and cleared after each heal, so every Heal press needs a
     * fresh outline.
     */
    private boolean isAreaSelected;


    private LinearLayout mLayoutBottomBar;


    /**
     * Zoom is relative to the fitted size. The offsets lie in [-1, 1], where ±1 pushes an image
     * edge flush with a view edge (see updateMatrix).
     */
    private float mZoom = 1f;
    float mYOffset = 0;
    float mXOffset = 0;

    /**
     * Non-null while a heal runs; onClick starts a new RunScript only when this is null, and
     * onPostExecute resets it.
     */
    RunScript mRunScript = null;
    private Matrix mMatrix = new Matrix();
    private Matrix mInverseMatrix = new Matrix();


    private Region mLastRegion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heal);
        mLayoutBottomBar = (LinearLayout) findViewById(R.id.bottombar);
        mHealView = (HealView) findViewById(R.id.overlay);
        // One RenderScript context and both kernels are created once here and reused for every
        // heal until onDestroy.
        mRs = RenderScript.create(getBaseContext());
        mHealingScript = new ScriptC_healing(mRs);
        mFindRegion = new ScriptC_find_region(mRs);

        mHealView.setOnTouchListener(new View.OnTouchListener() {
            // Gesture state kept across events: the pinch baseline (centre, finger distance,
            // offsets and zoom when the pinch began), a single-point buffer, and 100 floats with
            // room for 50 historical points.
            float mCenterDownX;
            float mCenterDownY;
            float mDistDown;
            float mDownXOffset;
            float mDownYOffset;
            float mDownZoom;
            boolean mPanZoomDown = false;
            float[] imgPoint = new float[2];
            float[] imgMoveList = new float[100];
            boolean inMultiTouch = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                float px = event.getX();
                float py = event.getY();
                imgPoint[0] = px;
                imgPoint[1] = py;


                int sw = mHealView.getWidth();
                int sh = mHealView.getHeight();
                int iw = mDisplayedImage.getWidth();
                int ih = mDisplayedImage.getHeight();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        Log.v(TAG, "ACTION_DOWN " + event.getPointerCount());
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.v(TAG, "ACTION_UP " + event.getPointerCount());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.v(TAG, "ACTION_MOVE " + event.getPointerCount());
                        break;
                }
                // Once a second finger has been seen, inMultiTouch stays set until the final lift.
                // Moves after a pinch are therefore not drawn until all fingers are up.
                if (event.getPointerCount() > 1) {
                    inMultiTouch = true;
                }
                // Exactly two fingers pan and zoom; one finger, or three or more, ends the pinch
                // and falls through to the drawing branch.
                if (event.getPointerCount() == 2) {
                    float x1 = event.getX(0);
                    float y1 = event.getY(0);
                    float x2 = event.getX(1);
                    float y2 = event.getY(1);
                    if (mPanZoomDown) {
                        float dx = (x1 + x2) / 2 - mCenterDownX;
                        float dy = (y1 + y2) / 2 - mCenterDownY;
                        float d = (float) Math.hypot(x1 - x2, y1 - y2);
                        // Zoom scales with finger spread: a baseline distance of 200 px that grows
                        // to 300 px turns a starting zoom of 1 into 1.5.
                        mZoom = mDownZoom * d / mDistDown;
                        // cs is the fit scale times zoom, and leftoverWidth/leftoverHeight are the
                        // leftover screen space. Offsets are normalized so ±1 is an edge. Example:
                        // sw 1080, sh 1920, iw 540, ih 1200 and zoom 1 give cs 1.6 and
                        // leftoverWidth 216. A centre shift dx of 54 then moves the offset by
                        // 2 * 54 / 216 = 0.5. Results are clamped to [-1, 1].
                        float cs = mZoom * Math.min((float) sw / iw, (float) sh / ih);
                        // Dividing dx by the leftover here, and multiplying back by half the
                        // leftover in updateMatrix, shifts the image by exactly dx, so it follows
                        // the finger centre until clamped. This also holds when zoomed past the
                        // fit, where the leftover is negative.
                        float leftoverWidth = sw - iw * cs;
                        float leftoverHeight = sh - ih * cs;
                        // Where the image exactly fills a side there is no space to shift into,
                        // and that offset stays as it was.
                        mXOffset = leftoverWidth == 0 ? mDownXOffset : mDownXOffset + 2 * (dx / leftoverWidth);
                        mYOffset = leftoverHeight == 0 ? mDownYOffset : mDownYOffset + 2 * (dy / leftoverHeight);
                        if (Math.abs(mXOffset) > 1) {
                            mXOffset = Math.signum(mXOffset);
                        }
                        if (Math.abs(mYOffset) > 1) {
                            mYOffset = Math.signum(mYOffset);
                        }
                        updateMatrix();
                    } else {
                        // On the first two-finger event, HealView.undo is called once. The current
                        // centre, spread, offsets and zoom then become the baseline that later
                        // events are measured against.
                        mHealView.undo();
                        mPanZoomDown = true;
                        mCenterDownX = (x1 + x2) / 2;
                        mCenterDownY = (y1 + y2) / 2;
                        mDistDown = (float) Math.hypot(x1 - x2, y1 - y2);
                        mDownXOffset = mXOffset;
                        mDownYOffset = mYOffset;
                        mDownZoom = mZoom;
                    }
                } else {
                    if (mPanZoomDown) {
                        mPanZoomDown = false;
                    }
                }
                // Touches reach HealView only while no pinch is active, each first mapped through
                // mInverseMatrix into bitmap pixels.
                if (!mPanZoomDown) {
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            mInverseMatrix.mapPoints(imgPoint);
                            mHealView.clearDrawables();
                            mHealView.downPoint(imgPoint);
                            mHealView.invalidate();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // Only historical samples are sent, at most 50, stored newest first.
                            // With 3 samples the buffer holds historical points 2, 1, 0, and
                            // mapPoints converts just those 3 pairs in place.
                            int size = event.getHistorySize();
                            size = Math.min(size, imgMoveList.length / 2);
                            for (int i = 0; i < size; i++) {
                                imgMoveList[i * 2] = event.getHistoricalX(size - i - 1);
                                imgMoveList[i * 2 + 1] = event.getHistoricalY(size - i - 1);
                            }
                            mInverseMatrix.mapPoints(imgMoveList, 0, imgMoveList, 0, size);
                            if (!inMultiTouch) {
                                mHealView.movePoint(imgMoveList, size);
                                mHealView.invalidate();
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            // ACTION_UP arrives only for the last finger. After a pinch, that lift
                            // just ends the multi-touch state; otherwise it closes the outline and
                            // marks an area as selected.
                            if (inMultiTouch && event.getPointerCount() == 1) {
                                inMultiTouch = false;
                            } else {
                                isAreaSelected = true;
                                mInverseMatrix.mapPoints(imgPoint);
                                mHealView.upPoint(imgPoint);
                                mHealView.invalidate();
                            }
                            break;
                    }
                    updateMatrix();
                }
                return true;
            }
        });

        // Load Bitmap
        mHealView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the load runs once, after the first layout has
                // given HealView a non-zero size for updateMatrix.
                mHealView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (AppUtils.mSelectedBitmap != null) {
                    new AsyncLoad().execute();
                } else {
                    Toast.makeText(HealActivity.this, "Error : In reading image", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
        Tracker t = ((ApplicationController) getApplication())
                .getTracker();
        t.setScreenName("HealActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        if (AdMobManager.isReady(getApplication())) {
            AdMobManager.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The RenderScript context, and the two scripts built on it, go with the screen.
        mRs.destroy();
        super.onDestroy();
    }

    /**
     * Fits the whole bitmap centred in the view, keeping its aspect ratio, then scales it by mZoom
     * about the view's centre and shifts it by the offsets times half the leftover space. Example:
     * 540x1200 in 1080x1920 at zoom 1 and offsets 0 gives scale 1.6 and 108 px side margins. The
     * inverse maps touches back to bitmap pixels. If inversion fails, mInverseMatrix keeps its
     * previous value.
     */
    void updateMatrix() {
        int sw = mHealView.getWidth();
        int sh = mHealView.getHeight();

        int iw = mDisplayedImage.getWidth();
        int ih = mDisplayedImage.getHeight();

        mMatrix.reset();

        RectF dst = new RectF(0, 0, sw, sh);
        RectF src = new RectF(0, 0, iw, ih);
        // CENTER scales by the smaller of sw/iw and sh/ih and centres the image; this is the same
        // fit scale that cs multiplies by mZoom.
        mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        float cs = mZoom * Math.min((float) sw / iw, (float) sh / ih);
        mMatrix.postScale(mZoom, mZoom, sw / 2f, sh / 2f);
        // With offset 1 and margins of 216 px in total, the image moves 108 px and its right edge
        // meets the view's. At zoom 2 the leftover is 1080 - 1728 = -648, so offset 1 shifts by
        // -324 and again aligns the right edges.
        mMatrix.postTranslate(mXOffset * (sw - iw * cs) / 2, mYOffset * (sh - ih * cs) / 2);
        boolean ret = mMatrix.invert(mInverseMatrix);
        if (!ret) {
            Log.e(TAG, "Fail to invert");
        }
        mHealView.setMatrix(mMatrix);
        mHealView.invalidate();
    }


    public void OnClickCancel(View view) {
        Intent intent = new Intent(
                HealActivity.this,
                ToolSelectionActivity.class);
        startActivity(intent);
        finish();
    }

    public void OnClickDone(View view) {
        // The result comes from HealView, not from mHealedImage, and replaces the shared
        // AppUtils.mSelectedBitmap.
        AppUtils.mSelectedBitmap = mHealView.getResultImage();
        Intent intent = new Intent(
                HealActivity.this,
                ToolSelectionActivity.class);
        startActivity(intent);
        finish();
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.buttonUndo:
                // Undo works only after at least one heal has created mHealedImage, and it applies
                // to the region most recently returned by getRegion.
                if (mHealedImage != null) {
                    if (mLastRegion != null) {
                        mLastRegion.undo(mHealedImage);
                        mHealView.invalidate();
                    }
                }
                break;
            case R.id.buttonHeal:
                mLastRegion = mHealView.getRegion(mDisplayedImage);
                // A heal starts only with a non-null region and an outline finished since the last
                // heal, and never while another RunScript is running.
                if (mLastRegion != null && isAreaSelected) {
                    if (mRunScript == null) {
                        mRunScript = new RunScript();
                        mRunScript.execute(mLastRegion);
                    }
                } else {
                    mHealView.clearDrawables();
                    Toast.makeText(this, "Select Area Inside Image!!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ToolSelectionActivity.class);
        startActivity(intent);
        this.finish();
    }

    class AsyncLoad extends AsyncTask<Void, Void, Void> {
        private ProcessProgressDialog mProgressDialog;
        private RectF clipRect;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProcessProgressDialog(HealActivity.this);
        }

        @Override
        protected Void doInBackground(Void... regions) {

            mDisplayedImage = AppUtils.mSelectedBitmap;
            int iw = mDisplayedImage.getWidth();
            int ih = mDisplayedImage.getHeight();
            // Example: a 1080x1920 view and a 540x1200 bitmap give l 270, t 360, r 810, b 1560,
            // which is the bitmap centred at its unscaled pixel size in view coordinates.
            int l = mHealView.getWidth() / 2 - mDisplayedImage.getWidth() / 2;
            int t = mHealView.getHeight() / 2 - mDisplayedImage.getHeight() / 2;
            int r = l + mDisplayedImage.getWidth();
            int b = t + mDisplayedImage.getHeight();

            clipRect = new RectF(l, t, r, b);
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            if (mProgressDialog != null) {
                mProgressDialog.dismissDialog();
            }

            // updateMatrix runs before setBitmap, so HealView already holds the fitted matrix when
            // it receives the image.
            updateMatrix();
            mHealView.setBitmap(mDisplayedImage);
            mHealView.setClipRect(clipRect);


        }
    }

    class RunScript extends AsyncTask<Region, String, String> {
        Drawable d;
        private ProcessProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProcessProgressDialog(HealActivity.this);
        }

        @Override
        protected String doInBackground(Region... regions) {

            // The match search uses mDisplayedImage, while the healing kernel reads and writes
            // mHealedImage, which is passed as both source and destination.
            d = regions[0].findMatch(mFindRegion, mRs, mDisplayedImage);

            if (mHealedImage == null) {
                mHealedImage = mDisplayedImage.copy(Bitmap.Config.ARGB_8888, true);
            }
            regions[0].heal(mHealingScript, mRs, mHealedImage, mHealedImage);
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            if (mProgressDialog != null) {
                mProgressDialog.dismissDialog();
            }
            // Runs on the UI thread after the pixels are written. The outline is cleared and the
            // view switches to mHealedImage, and clearing mRunScript lets the next Heal start.
            isAreaSelected = false;
            super.onPostExecute(s);
            mHealView.clearDrawables();
            mHealView.invalidate();
            mHealView.setBitmap(mHealedImage);
            mRunScript = null;
        }
    }
}
