/*
 * Lets the user tune brightness, contrast and saturation of the shared AppUtils.mSelectedBitmap.
 * EffectView holds the image, and three seek bars feed it values through onProgressChanged. Done
 * writes EffectView's bitmap back to AppUtils.mSelectedBitmap and Cancel leaves it untouched; both
 * then open ToolSelectionActivity and finish.
 */
package com.km.airbrush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.airbrush.util.AppUtils;
import com.km.airbrush.view.EffectView;

public class EffectActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    private EffectView mEffectView;
    private SeekBar mSeekbarSaturation;
    private SeekBar mSeekbarBrightness;
    private SeekBar mSeekbarContrast;

    ImageView imageView;
    String path;

    /**
     * Seek bar progress runs from 0 to (max - min) / step = 198, and onProgressChanged maps it
     * back to an effect value from min to max.
     */
    int step = 1;
    int max = 99;
    int min = -99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar

        setContentView(R.layout.activity_effect);
        mEffectView = (EffectView) findViewById(R.id.effectView);

        if (AppUtils.mSelectedBitmap != null) {
            mEffectView.setBitmap(AppUtils.mSelectedBitmap);

        } else {
            Toast.makeText(this, "Error : In reading image", Toast.LENGTH_LONG).show();
            // finish does not return from onCreate, so the seek bar and tracker setup below still
            // runs.
            finish();
        }

        mSeekbarSaturation = (SeekBar) findViewById(R.id.seekbar_saturate);
        mSeekbarBrightness = (SeekBar) findViewById(R.id.seekbar_bright);
        mSeekbarContrast = (SeekBar) findViewById(R.id.seekbar_contrast);

        mSeekbarBrightness.setMax((max - min) / step);
        mSeekbarContrast.setMax((max - min) / step);
        mSeekbarSaturation.setMax((max - min) / step);

        // Progress 99 maps to -99 + 99 * 1 = 0, the midpoint of the 0 to 198 range, so each effect
        // starts neutral. The listeners are attached only afterwards, so this initial progress is
        // not sent to EffectView.
        mSeekbarBrightness.setProgress(max);
        mSeekbarContrast.setProgress(max);
        mSeekbarSaturation.setProgress(max);

        mSeekbarSaturation.setOnSeekBarChangeListener(this);
        mSeekbarBrightness.setOnSeekBarChangeListener(this);
        mSeekbarContrast.setOnSeekBarChangeListener(this);

        Tracker t = ((ApplicationController) getApplication())
                .getTracker();
        t.setScreenName("EffectActivity");
        t.send(new HitBuilders.AppViewBuilder().build());


        if (AdMobManager.isReady(getApplication())) {
            AdMobManager.show();
        }

    }
    public void OnClickCancel(View view) {
        Intent intent = new Intent(
                EffectActivity.this,
                ToolSelectionActivity.class);
        startActivity(intent);
        finish();


    }

    public void OnClickDone(View view) {
        // The edited bitmap replaces the shared AppUtils.mSelectedBitmap before leaving, so any
        // later reader of that field gets the effect.
        AppUtils.mSelectedBitmap = mEffectView.getBitmap();
        Intent intent = new Intent(
                EffectActivity.this,
                ToolSelectionActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: progress 0 gives -99, 99 gives 0 and 198 gives 99. The seek bar's id picks
        // which single effect receives the value, and an id not listed is ignored.
        int progressChanged = min + (progress * step);

        switch (seekBar.getId()) {
            case R.id.seekbar_bright:
                mEffectView.setBrightness(progressChanged);
                break;
            case R.id.seekbar_contrast:
                mEffectView.setContrast(progressChanged);
                break;
            case R.id.seekbar_saturate:
                mEffectView.setSaturation(progressChanged);
                break;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


}
