/*
 * Runs as an AsyncTask. onPreExecute shows a progress dialog that cannot be cancelled, on the UI
 * thread. doInBackground then creates the folder if needed and writes the file. onPostExecute
 * dismisses the dialog and reports the outcome by toast. The path moves from the background step
 * to the UI step as the task result. On success the file is also handed to the media scanner.
 */
package com.km.airbrush.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.km.airbrush.R;
import com.km.airbrush.ViewCreationScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the bitmap as a PNG under a new name in the creations folder that ViewCreationScreen
 * lists, then opens that screen. The result is the saved file's path, or null when saving failed.
 */
public class SaveTask extends AsyncTask<Void, Void, String> {
    private final Activity mActivity;
    private final Bitmap mBitmap;
    private ProgressDialog mProgressDialog;

    public SaveTask(Activity activity, Bitmap bitmap) {
        mActivity = activity;
        mBitmap = bitmap;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage("Saving...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        // The folder is the external storage root with the image_path string appended as text, so
        // that string must start with a separator.
        File dir = new File(Environment.getExternalStorageDirectory()
                + mActivity.getString(R.string.image_path));
        try {
            // isDirectory skips mkdirs when the folder exists; otherwise a false from mkdirs means
            // the folder could not be made.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            // createTempFile picks a name with this prefix and extension that no file in dir has
            // yet, so a save does not overwrite an earlier one.
            File file = File.createTempFile("creation_", Constant.FILE_EXTENSION, dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    // A failed compress can leave a partial file behind; deleting it keeps it out
                    // of the folder the creations screen lists.
                    file.delete();
                    return null;
                }
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        mProgressDialog.dismiss();
        if (path == null) {
            Toast.makeText(mActivity, "Unable to save image", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(mActivity, "Saved to " + path, Toast.LENGTH_LONG).show();
        // Scanning adds the file to the media store, so screens that query the store, such as the
        // picker, can list it.
        MediaScannerConnection.scanFile(mActivity, new String[]{path}, null, null);
        mActivity.startActivity(new Intent(mActivity, ViewCreationScreen.class));
    }
}
