/*
 * Opening screen: records an analytics screen view and shows an ad when the ad manager reports it
 * is ready. Back shows that ad and closes the screen, and the gallery handler opens the image
 * picker.
 */
package com.km.airbrush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.airbrush.customgallery.ImagePickerActivity;

public class Start extends Activity {
    public static int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        Tracker t = ((ApplicationController) getApplication()).getTracker();
        t.setScreenName("Start");
        t.send(new HitBuilders.AppViewBuilder().build());

        if (AdMobManager.isReady(getApplication())) {
            AdMobManager.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with an ad ready shows the ad, finishes, and returns true so default back handling
        // does not also run; otherwise the key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (AdMobManager.isReady(getApplication())) {
                AdMobManager.show();
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishing after starting the picker removes this screen from the back stack, so Back from
     * the picker does not return here.
     */
    public void onGallery(View v) {
        Intent intent = new Intent(Start.this, ImagePickerActivity.class);
        startActivity(intent);
        finish();
    }
}
