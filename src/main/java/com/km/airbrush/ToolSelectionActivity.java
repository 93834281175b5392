/*
 * Hub screen that shows the working image and launches the editing tools. The image comes either
 * from a path extra, which is decoded and scaled in the background, or from
 * AppUtils.mSelectedBitmap, the shared bitmap every tool screen reads. Tool buttons start a tool
 * activity and finish this one, and tools come back with a new intent. The start button toggles
 * the tool row, and save writes the shared bitmap as it stands.
 */
package com.km.airbrush;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.airbrush.util.AppUtils;
import com.km.airbrush.util.BitmapUtil;
import com.km.airbrush.util.Constant;
import com.km.airbrush.util.SaveTask;
import com.km.airbrush.util.ScalingUtilities;

public class ToolSelectionActivity extends Activity {
    ImageView imageView;
    private int width;
    private int height;
    private LinearLayout tools_layout;
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tool_selection);

        imageView = (ImageView) findViewById(R.id.image);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen's pixel size bounds the decoding and scaling in loadBitmap.
        width = dm.widthPixels;
        height = dm.heightPixels;

        Intent intent = getIntent();
        // A path extra takes priority and means a fresh pick. Without one, the shared bitmap is
        // reused, as when TeethActivity returns with no extra.
        if (intent != null && (intent.getStringExtra(Constant.EXTRA_IMAGE_PATH) != null)) {
            path = intent.getStringExtra(Constant.EXTRA_IMAGE_PATH);
            loadBitmap(path);
        } else if (AppUtils.mSelectedBitmap != null) {
            imageView.setImageBitmap(AppUtils.mSelectedBitmap);
        } else {
            Toast.makeText(this, "Error : In reading image", Toast.LENGTH_LONG).show();
            finish();
        }
        tools_layout = (LinearLayout) findViewById(R.id.buttons_layout);
        // The tool row stays hidden until the start button toggles it.
        tools_layout.setVisibility(View.INVISIBLE);

        Tracker t = ((ApplicationController) getApplication()).getTracker();
        t.setScreenName("ToolSelectionActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        if (AdMobManager.isReady(getApplication())) {
            AdMobManager.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same back handling as Start: with an ad ready, show it, finish and consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (AdMobManager.isReady(getApplication())) {
                AdMobManager.show();
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void loadBitmap(String path) {
        new AsyncTask<String, Integer, Bitmap>() {

            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(ToolSelectionActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            // Runs off the UI thread and writes the shared static field directly. Any exception
            // leaves bmp null, which onPostExecute turns into an error toast and finish().
            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap bmp = null;
                try {
                    AppUtils.mSelectedBitmap =
                            BitmapUtil.getBitmapFromUri(ToolSelectionActivity.this, width, height, true, null, params[0]);
                    // Rescales the decoded image against the screen size using FIT logic; the
                    // result replaces the shared bitmap.
                    AppUtils.mSelectedBitmap = ScalingUtilities.createScaledBitmap(AppUtils.mSelectedBitmap, width, height, ScalingUtilities.ScalingLogic.FIT);

                    bmp = AppUtils.mSelectedBitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                progressDialog.dismiss();
                // A null result means decoding failed or threw.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Toast.makeText(ToolSelectionActivity.this, "Error : In reading image", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }.execute(path);
    }

    /**
     * One click handler for several views, dispatched on view id.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imageView_start:
                // INVISIBLE rather than GONE keeps the row's layout space, so toggling it does not
                // shift the image.
                if (tools_layout.getVisibility() != View.VISIBLE) {
                    tools_layout.setVisibility(View.VISIBLE);
                } else {
                    tools_layout.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.imageView_eye_tool:
                Intent intent = new Intent(this, EyeActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.imageView_teeth_tool:
                Intent intent2 = new Intent(this, TeethActivity.class);
                startActivity(intent2);
                finish();
                break;

            case R.id.imageView_effects:
                Intent intent3 = new Intent(this, EffectActivity.class);
                startActivity(intent3);
                finish();
                break;

            case R.id.imageView_healing_tool:
                String deviceArch = System.getProperty("os.arch");
                Log.e("System Architecture", deviceArch);
                // The heal tool opens only when RenderScript support is reported; otherwise a
                // toast is shown and the screen stays. The architecture log is diagnostic only.
                if (ApplicationController.isSupportRenderscript()) {
                    Intent intent4 = new Intent(this, HealActivity.class);
                    startActivity(intent4);
                    finish();
                } else {
                    Toast.makeText(this, "This device doesn't support this tool", Toast.LENGTH_SHORT).show();
                }
            default:
                break;
        }
    }

    public void OnClickSave(View v) {
        // Saves whatever the shared bitmap currently holds, the combined result of the earlier
        // tools.
        if (AppUtils.mSelectedBitmap != null) {
            new SaveTask(this, AppUtils.mSelectedBitmap).execute();
        }
    }
}
