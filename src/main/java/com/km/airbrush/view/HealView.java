/*
 * Records a freehand closed outline in image coordinates, draws it over a bitmap shown through a
 * matrix, and turns the recorded points into a Region. The caller drives each stroke with
 * downPoint, then movePoint any number of times, then upPoint. Each call extends both the drawn
 * Path and the flat coordinate array with its count len. downPoint first backs up the previous
 * outline so undo can restore it. getRegion then builds a Region from the recorded points when
 * their bounding box fits inside the given image.
 */
package com.km.airbrush.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.km.airbrush.bean.FindRegion;
import com.km.airbrush.bean.Region;

import java.util.Arrays;

public class HealView extends View {


    /**
     * The outline as it was before the latest downPoint; undo copies it back.
     */
    Path mPointsBackup = new Path();
    int len;
    /**
     * Flat x,y pairs; len counts the floats in use, two per point, and the array grows by copying.
     */
    float[] path = new float[200];

    Path mPoints = new Path();
    Paint mStrokePaint;
    private float strokewidth = 10;

    private Bitmap mImage;
    private Matrix m;

    private Rect mRoiBounds;
    private RectF picRect;
    private RectF mRectPath = new RectF();
    RectF rec = new RectF();
    RectF gapRect;
    boolean inMultiTouch = false;

    public HealView(Context context) {
        super(context);
        setup(context);
    }

    public HealView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public HealView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        mStrokePaint = new Paint();
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(Color.parseColor("#0cff00"));
        mStrokePaint.setStrokeWidth(strokewidth);
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        if (mImage != null) {


            if (picRect != null) {


                // The bitmap is drawn only when a clip rectangle is set, and the clip then limits
                // everything drawn after it.
                canvas.drawBitmap(mImage, m, null);


                canvas.clipRect(picRect);
            }

            canvas.save();
            if (m != null) {
                // The outline is in image coordinates, so the same matrix maps it onto the bitmap;
                // this also scales the stroke width.
                canvas.concat(m);
            }


            mStrokePaint.setStrokeWidth(strokewidth);
            // Once the outline is closed, its bounding rectangle is drawn as well.
            if (isDrawDone) {
                mPoints.computeBounds(mRectPath, true);
                canvas.drawPath(mPoints, mStrokePaint);
                canvas.drawRect(mRectPath, mStrokePaint);
            } else {
                canvas.drawPath(mPoints, mStrokePaint);
            }
            canvas.restore();

        }


    }

    public Bitmap getResultImage() {
        return mImage;
    }

    public Region getRegion(Bitmap img) {
        Region mRegion = null;

        // Holds only the used part of the array; with no stroke yet it is empty and null is
        // returned.
        float[] xy = Arrays.copyOf(path, len);
        if (xy.length > 0) {


            mRoiBounds = FindRegion.getBoundingRect(xy); //Bounds of the drawn region

            // The region is built only if its bounds are more than 2 pixels tall and lie fully
            // inside the image.
            if (mRoiBounds.height() > 2 && mRoiBounds.left >= 0 && mRoiBounds.top >= 0 && mRoiBounds.right < img
                .getWidth() && mRoiBounds.bottom < img.getHeight()) {
                mRegion = new Region(xy, img);
                invalidate();
            }
        }


        return mRegion;
    }

    boolean isDrawDone;

    /**
     * Starts a new outline, so the recorded points restart at this point and len becomes 2.
     */
    public void downPoint(float[] imgPoint) {

        isDrawDone = false;
        path[0] = imgPoint[0];
        path[1] = imgPoint[1];
        len = 2;

        mPointsBackup.reset();
        mPointsBackup.addPath(mPoints);

        mPoints.reset();
        mPoints.moveTo(imgPoint[0], imgPoint[1]);


    }

    public void undo() {

        mPoints.reset();
        mPoints.addPath(mPointsBackup);

    }


    /**
     * size counts points, so 2*size floats are added; e.g. with len 198 and size 5, 208 >= 200
     * grows the array to 416.
     */
    public void movePoint(float[] imgMoveList, int size) {


        if (len + size * 2 >= path.length) {
            path = Arrays.copyOf(path, (len + size * 2) * 2);
        }
        // the move list is walked from its last point back to the first
        for (int i = size * 2 - 2; i >= 0; i = i - 2) {
            mPoints.lineTo(imgMoveList[i], imgMoveList[i + 1]);


            path[len] = imgMoveList[i];
            path[len + 1] = imgMoveList[i + 1];

            len = len + 2;


        }


    }

    /**
     * Adds the last point and closes the path; isDrawDone makes onDraw add the bounding rectangle.
     */
    public void upPoint(float[] imgPoint) {


        isDrawDone = true;
        if (len + 2 >= path.length) {
            path = Arrays.copyOf(path, (len + 2) * 2);
        }
        path[len] = imgPoint[0];
        path[len + 1] = imgPoint[1];

        len = len + 2;
        mPoints.lineTo(imgPoint[0], imgPoint[1]);
        mPoints.close();


    }

    public void clearDrawables() {

        // Only the drawn outline is cleared; the recorded points and len remain until the next
        // downPoint.
        mPoints.reset();

        invalidate();

    }


    public void setStrokeWidth(int w) {
        // Takes effect on the next redraw, because onDraw reapplies it each time.
        this.strokewidth = w;
    }


    public void setBitmap(Bitmap bmp) {
        this.mImage = bmp;
        invalidate();
    }


    public void setClipRect(RectF clipRect) {
        // Applied before the matrix, so the rectangle is in view coordinates.
        this.picRect = clipRect;

        invalidate();
    }


    public RectF getClipRect() {
        return picRect;

    }

    public void setMatrix(Matrix m) {
        // No redraw is requested here; the new matrix shows on the next draw.
        this.m = m;

    }

}
