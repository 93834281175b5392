package com.km.airbrush;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one saved creation, given by the "imgPath" extra, fitted to the screen.
 */
public class ImageDisplayScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // decodeFile gives null for a file it cannot read, and that leaves the view blank.
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("imgPath")));
        setContentView(imageView);
    }
}
