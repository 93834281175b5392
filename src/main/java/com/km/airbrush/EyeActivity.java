/*
 * Runs face detection with landmarks on the shared AppUtils.mSelectedBitmap in a background task
 * and hands the result to EyeView. With at least one face, EyeView gets the detected faces;
 * otherwise it gets just the bitmap, with face detection marked false. After the user confirms the
 * markers, OnClickMarkerDone reveals the top action bar and refreshes the view. Save writes
 * EyeView's bitmap through SaveTask and Done stores it back into AppUtils.mSelectedBitmap. Cancel
 * and Back return to ToolSelectionActivity without storing.
 */
package com.km.airbrush;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.km.airbrush.util.AppUtils;
import com.km.airbrush.util.SaveTask;
import com.km.airbrush.view.EyeView;

public class EyeActivity extends Activity {


    private LinearLayout eyeMarker;

    private EyeView mEyeView;
    /**
     * Written by doInBackground and read in onPostExecute, which AsyncTask runs on the UI thread
     * after the background work ends; null until then.
     */
    private SparseArray<Face> faces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eye);
        mEyeView = (EyeView) findViewById(R.id.effectView);
        eyeMarker = (LinearLayout) findViewById(R.id.layout_marker_done);

        if (AppUtils.mSelectedBitmap != null) {
            loadBitmap();
        } else {
            Toast.makeText(this, "Error : In reading image", Toast.LENGTH_LONG).show();
            finish();
        }
        Tracker t = ((ApplicationController) getApplication())
                .getTracker();
        t.setScreenName("EyeActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        if (AdMobManager.isReady(getApplication())) {
            AdMobManager.show();
        }
    }


    /**
     * Called only from OnClickMarkerDone, so the top action bar appears once the markers are
     * confirmed.
     */
    private void init() {
        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.top_action_bar);
        topBar.setVisibility(View.VISIBLE);
    }

    private void loadBitmap() {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(EyeActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Loading...");
                // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
                // dialog, by which time faces has been filled.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Tracking is off because a single still frame is analysed; all landmarks are
                // requested so each Face carries its landmark positions.
                FaceDetector detector = new FaceDetector.Builder(getApplicationContext())
                        .setTrackingEnabled(false)
                        .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                        .build();

                Frame frame = new Frame.Builder().setBitmap(AppUtils.mSelectedBitmap).build();
                faces = detector.detect(frame);
                // The detector is built for this one detect call and released straight after it.
                detector.release();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                progressDialog.dismiss();
                // Zero faces takes the fallback path: EyeView gets only the plain bitmap through
                // setPickedBitmap.
                if (faces.size() > 0) {
                    mEyeView.setFaceDetected(true);
                    mEyeView.setContent(AppUtils.mSelectedBitmap, faces);
                } else {
                    mEyeView.setFaceDetected(false);
                    mEyeView.setPickedBitmap(AppUtils.mSelectedBitmap);

                }
            }
        }.execute();
    }

    public void OnClickSave(View v) {

        if (mEyeView.getBitmap() != null)
            new SaveTask(this, mEyeView.getBitmap()).execute();
    }

    public void OnClickCancel(View view) {

        Intent intent = new Intent(
                EyeActivity.this,
                ToolSelectionActivity.class);
        startActivity(intent);
        finish();
    }

    public void OnClickDone(View view) {
        AppUtils.mSelectedBitmap = mEyeView.getBitmap();
        Intent intent = new Intent(
                EyeActivity.this,
                ToolSelectionActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The view is told the markers are done, the marker bar is hidden and the top bar is shown.
     * Only then do update and invalidate redraw the view with that new state.
     */
    public void OnClickMarkerDone(View view) {
        mEyeView.setMarkerDone(true);
        eyeMarker.setVisibility(View.GONE);

        init();
        mEyeView.update();
        mEyeView.invalidate();
    }

    /**
     * Back behaves like Cancel: it opens ToolSelectionActivity instead of only closing this
     * screen, and nothing is stored.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ToolSelectionActivity.class);
        startActivity(intent);
        this.finish();
    }
}
