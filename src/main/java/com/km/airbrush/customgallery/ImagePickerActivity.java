/*
 * Reads each image's file path from the media store, most recently added first, and builds an
 * ImageItem for each, titled with the file name. That one list both feeds the grid adapter and
 * answers clicks by position. With no images, the grid is hidden and the warning view is shown
 * instead. A chosen path goes to ToolSelectionActivity under Constant.EXTRA_IMAGE_PATH.
 */
package com.km.airbrush.customgallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.km.airbrush.R;
import com.km.airbrush.ToolSelectionActivity;
import com.km.airbrush.adapter.GridViewAdapter;
import com.km.airbrush.bean.ImageItem;
import com.km.airbrush.util.Constant;

import java.io.File;
import java.util.ArrayList;

/**
 * In-app gallery: a grid of the device's images, newest first. Picking one opens the tool screen
 * on it.
 */
public class ImagePickerActivity extends Activity implements GalleryImageSelectedListener {
    private final ArrayList<ImageItem> imageItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutgrid);

        // try-with-resources closes the cursor even if reading fails; query can return null, which
        // the loop condition treats as no rows.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                imageItems.add(new ImageItem(new File(path).getName(), path));
            }
        }

        GridView gridView = (GridView) findViewById(R.id.gridView);
        if (imageItems.isEmpty()) {
            gridView.setVisibility(View.GONE);
            findViewById(R.id.textWarn).setVisibility(View.VISIBLE);
        }
        // The adapter is set even when the list is empty; the grid then just has no rows behind
        // the warning.
        gridView.setAdapter(new GridViewAdapter(this, R.layout.row_grid, imageItems));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes imageItems directly, which holds because the adapter copied
                // this same list in the same order.
                onImageSelected(imageItems.get(position).getImagePath());
            }
        });
    }

    @Override
    public void onImageSelected(String path) {
        Intent intent = new Intent(this, ToolSelectionActivity.class);
        intent.putExtra(Constant.EXTRA_IMAGE_PATH, path);
        startActivity(intent);
        // Finishing removes the picker, so going back from the tool screen does not return to it.
        finish();
    }
}
