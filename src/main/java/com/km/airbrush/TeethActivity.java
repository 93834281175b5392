/*
 * Teeth-whitening screen that edits the shared bitmap in AppUtils.mSelectedBitmap. onCreate runs
 * face detection on that bitmap in the background, then hands TeethView either the faces found or
 * just the plain bitmap. Confirming the marker reveals the action bars and seek bar. The seek
 * bar's position is pushed into the view on every change, and the view recomputes when the thumb
 * is released. Done writes the view's bitmap back into the shared field and returns to tool
 * selection; Cancel and Back return without writing it.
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
import android.widget.SeekBar;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.km.airbrush.util.AppUtils;
import com.km.airbrush.util.SaveTask;
import com.km.airbrush.view.TeethView;

public class TeethActivity extends Activity {
    /**
     * Last seek bar position, mirrored into TeethView on every change.
     */
    private int mProgressValue = 0;
    private TeethView mTeethView;
    private LinearLayout teethMarker;

    /**
     * Filled by the background detection pass and read in onPostExecute; null until detection
     * finishes.
     */
    private SparseArray<Face> faces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teeth);

        mTeethView = (TeethView) findViewById(R.id.effectView);
        teethMarker = (LinearLayout) findViewById(R.id.layout_marker_done);

        // The image arrives only through the static shared bitmap set by an earlier screen.
        // finish() does not return from onCreate, so the tracking and ad code below still runs.
        if (AppUtils.mSelectedBitmap != null) {
            loadBitmap();
        } else {
            Toast.makeText(this, "Error : In reading image", Toast.LENGTH_LONG).show();
            finish();
        }

        Tracker t = ((ApplicationController) getApplication()).getTracker();
        t.setScreenName("TeethActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        if (AdMobManager.isReady(getApplication())) {
            AdMobManager.show();
        }
    }

    /**
     * Called from OnClickMarkerDone, so the bars and seek bar become usable only after the marker
     * is confirmed; each call installs a fresh listener that replaces the previous one.
     */
    private void init() {
        LinearLayout bottomActionBar = (LinearLayout) findViewById(R.id.bottom_layout);
        RelativeLayout topActionBar = (RelativeLayout) findViewById(R.id.top_action_bar);

        bottomActionBar.setVisibility(View.VISIBLE);
        topActionBar.setVisibility(View.VISIBLE);

        final SeekBar seekBarWhiten = (SeekBar) findViewById(R.id.seekbar);

        seekBarWhiten.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                mProgressValue = progress;
                // Every tick only passes the value; the view's update runs once, on release.
                mTeethView.setProgressValue(mProgressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTeethView.update();
            }
        });
    }

    /**
     * A non-cancelable spinner blocks input while detection runs off the UI thread, and it is
     * dismissed in onPostExecute.
     */
    private void loadBitmap() {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(TeethActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The input is one still frame, so tracking is off; all facial landmarks are
                // requested. The detector is released right after detect to free its resources.
                FaceDetector detector = new FaceDetector.Builder(getApplicationContext())
                        .setTrackingEnabled(false)
                        .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                        .build();
                Frame frame = new Frame.Builder().setBitmap(AppUtils.mSelectedBitmap).build();
                faces = detector.detect(frame);
                detector.release();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                progressDialog.dismiss();
                // With zero faces the view gets the flag false and only the bitmap, with no face
                // data.
                if (faces.size() > 0) {
                    mTeethView.setFaceDetected(true);
                    mTeethView.setContent(AppUtils.mSelectedBitmap, faces);
                } else {
                    mTeethView.setFaceDetected(false);
                    mTeethView.setPickedBitmap(AppUtils.mSelectedBitmap);
                }
            }
        }.execute();
    }

    /**
     * Saves the view's current result without changing the shared bitmap.
     */
    public void OnClickSave(View v) {
        if (mTeethView.getBitmap() != null) {
            new SaveTask(this, mTeethView.getBitmap()).execute();
        }
    }

    public void OnClickCancel(View view) {
        Intent intent = new Intent(this, ToolSelectionActivity.class);
        startActivity(intent);
        finish();
    }

    public void OnClickDone(View view) {
        // Replaces the shared bitmap with the edited one, so ToolSelectionActivity, started
        // without a path extra, shows it.
        AppUtils.mSelectedBitmap = mTeethView.getBitmap();
        Intent intent = new Intent(this, ToolSelectionActivity.class);
        startActivity(intent);
        finish();
    }

    public void OnClickMarkerDone(View view) {
        mTeethView.setMarkerDone(true);
        teethMarker.setVisibility(View.GONE);
        init();

        mTeethView.update();
        mTeethView.invalidate();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ToolSelectionActivity.class);
        startActivity(intent);
        finish();
    }
}
