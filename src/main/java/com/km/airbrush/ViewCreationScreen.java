/*
 * Gallery of saved creations. On each resume it rescans a folder on external storage for files
 * with the app's extension and sorts them newest first. It builds one item per file from a
 * formatted modification time and the file's path. The grid shows these items, or a warning text
 * when there are none. The adapter is created once and updated on later resumes; tapping an item
 * opens ImageDisplayScreen with its path, and the adapter's memory is released on destroy.
 */
package com.km.airbrush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.airbrush.adapter.GridViewAdapter;
import com.km.airbrush.bean.ImageItem;
import com.km.airbrush.util.Constant;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class ViewCreationScreen extends Activity {
    private static final String TAG = "KM";
    private GridView gridView;
    private GridViewAdapter customGridAdapter;
    /**
     * Rebuilt by getData on every onResume; the click listener reads this field, so it always
     * indexes the current list.
     */
    private ArrayList<ImageItem> imageItems = new ArrayList<>();


    /**
     * Shared formatter for item captions: month abbreviation, day, 12-hour time with an AM/PM
     * marker, and no year; it is used only on the UI thread.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutgrid);

        Tracker t = ((ApplicationController) getApplication()).getTracker();
        t.setScreenName("ViewCreationScreen");
        t.send(new HitBuilders.AppViewBuilder().build());

        if (AdMobManager.isReady(getApplication())) {
            AdMobManager.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (AdMobManager.isReady(getApplication())) {
                AdMobManager.show();
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void getData() {
        imageItems = new ArrayList<>();
        // The path is the storage root's string concatenated with a string resource, so the
        // resource must begin with a separator to form a child path.
        String filePath = Environment.getExternalStorageDirectory() + getString(R.string.image_path);
        File creationsDir = new File(filePath);

        // A missing folder leaves the list empty, so onResume shows the warning.
        if (creationsDir.exists()) {

            File[] files = creationsDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Only the lowercased name is compared, so the extension constant must be
                    // lowercase to match anything.
                    return name.toLowerCase().endsWith(Constant.FILE_EXTENSION);
                }
            });
            // A folder that can't be listed shows as empty.
            if (files == null) files = new File[0];

            // newest first
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    // The arguments are reversed to sort descending: with times 200 and 100, the
                    // file modified at 200 comes first.
                    return Long.valueOf(file2.lastModified()).compareTo(file1.lastModified());
                }
            });

            for (int i = 0; i < files.length; i++) {
                long lastModified = files[i].lastModified();
                String datestr = sdf.format(new Date(lastModified));
                imageItems.add(new ImageItem(datestr, files[i].getAbsolutePath()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
        gridView = (GridView) findViewById(R.id.gridView);
        TextView warn = (TextView) findViewById(R.id.textWarn);

        // An empty list hides the grid and shows the warning instead.
        if (imageItems.size() > 0) {
            warn.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            // The adapter is built once; later resumes push the rebuilt list through updateItems,
            // so files saved or deleted elsewhere appear on return.
            if (customGridAdapter == null) {
                Log.e(TAG, "new adapter:" + imageItems.size() + " items");
                customGridAdapter = new GridViewAdapter(this, R.layout.row_grid, imageItems);
                gridView.setAdapter(customGridAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                        Intent intent = new Intent(ViewCreationScreen.this, ImageDisplayScreen.class);
                        // position indexes imageItems, which matches the adapter's contents
                        // because both come from the same rebuilt list.
                        intent.putExtra("imgPath", imageItems.get(position).getImagePath());
                        startActivity(intent);
                    }
                });
            } else {
                Log.e(TAG, "update adapter:" + imageItems.size() + " items");
                customGridAdapter.updateItems(imageItems);
            }
        } else {
            gridView.setVisibility(View.GONE);
            warn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter exists only if some resume found items, hence the null check before
        // cleanMemory.
        if (customGridAdapter != null)
            customGridAdapter.cleanMemory();
        super.onDestroy();
    }
}
