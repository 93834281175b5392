/*
 * Robolectric tests drive the screens end to end. The picker is fed an image inserted into the
 * media store, and the tool screen is tested for its Tools panel, each tool and Save. The
 * creations grid is tested for listing and opening saved files. setUp queues async tasks, which
 * the tests later run through runAsyncTasks before checking their results. It also installs a
 * 40x30 blue bitmap as the shared working image, so every test starts from the same picture.
 */
package com.km.airbrush;

import static com.km.airbrush.TestViews.click;
import static com.km.airbrush.TestViews.runAsyncTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.airbrush.bean.ImageItem;
import com.km.airbrush.customgallery.ImagePickerActivity;
import com.km.airbrush.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Pick a photo, the tool screen, Save, and the saved-creations grid.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryFlowTest {
    /**
     * The folder SaveTask writes to and ViewCreationScreen lists; the save test passes only if
     * image_path resolves to this path.
     */
    private File creations;

    @Before
    public void setUp() {
        TestViews.queueAsyncTasks();
        creations = new File(Environment.getExternalStorageDirectory() + "/PhotoRetouch");
        // The save test checks exactly this width and this colour in the written PNG.
        AppUtils.mSelectedBitmap = solid(40, 30, Color.BLUE);
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call after a click sees
        // only that click's start; null means nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void pickedPhotoOpensToolScreenFittedToScreen() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures");
        // Inserting through the resolver creates a media-store row that the picker's own query
        // finds; reading DATA back gives the path the picker should pass on.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // 1600x1200 is 4:3, which the height check below relies on.
            solid(1600, 1200, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String path;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }

        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().visible().get();
        GridView grid = picker.findViewById(R.id.gridView);
        // Exactly one row is expected, so the store holds no other images at this point.
        assertEquals(1, grid.getCount());
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(ToolSelectionActivity.class.getName(), next.getComponent().getClassName());
        // The extra is looked up under the literal key "path", so Constant.EXTRA_IMAGE_PATH must
        // equal it.
        assertEquals(path, next.getStringExtra("path"));

        ToolSelectionActivity tools = Robolectric.buildActivity(ToolSelectionActivity.class, next).setup().get();
        ImageView image = tools.findViewById(R.id.image);
        // The shown bitmap is read only after the queued tasks have run.
        runAsyncTasks();
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int screenWidth = tools.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, shown.getWidth());
        // Fitted to the screen width at 4:3: a 480-pixel-wide screen gives 480x360; the delta of 1
        // allows for rounding.
        assertEquals(screenWidth * 3 / 4, shown.getHeight(), 1);
        assertEquals(Color.RED, shown.getPixel(5, 5));
        // The shown bitmap must also be the shared working image that the other screens edit.
        assertEquals(shown, AppUtils.mSelectedBitmap);
    }

    @Test
    public void startControlTogglesToolsAndEachToolOpens() {
        ToolSelectionActivity activity = Robolectric.buildActivity(ToolSelectionActivity.class).setup().visible().get();
        View tools = activity.findViewById(R.id.buttons_layout);
        // The panel starts INVISIBLE, not GONE, and the Tools control switches it between
        // INVISIBLE and VISIBLE.
        assertEquals(View.INVISIBLE, tools.getVisibility());
        click(activity, "Tools");
        assertEquals(View.VISIBLE, tools.getVisibility());

        click(activity, "Eye");
        assertEquals(EyeActivity.class.getName(), nextStarted(activity));
        click(activity, "Teeth");
        assertEquals(TeethActivity.class.getName(), nextStarted(activity));
        click(activity, "Effects");
        assertEquals(EffectActivity.class.getName(), nextStarted(activity));
        click(activity, "Heal");
        assertEquals(HealActivity.class.getName(), nextStarted(activity));

        // RenderScript support is a global setting, so the finally block restores it for later
        // tests even when an assertion fails.
        ApplicationController.setSupportRenderscript(false);
        try {
            click(activity, "Heal");
            // With support off, Heal must start nothing and show only the toast.
            assertNull(nextStarted(activity));
            assertEquals("This device doesn't support this tool", ShadowToast.getTextOfLatestToast());
        } finally {
            ApplicationController.setSupportRenderscript(true);
        }

        click(activity, "Tools");
        assertEquals(View.INVISIBLE, tools.getVisibility());
    }

    @Test
    public void saveWritesPngAndOpensCreations() {
        ToolSelectionActivity activity = Robolectric.buildActivity(ToolSelectionActivity.class).setup().visible().get();
        click(activity, "Save");
        runAsyncTasks();
        assertEquals(ViewCreationScreen.class.getName(), nextStarted(activity));
        // Exactly one file is expected, so taking the first entry is unambiguous; the folder must
        // start empty.
        File saved = creations.listFiles()[0];
        assertEquals(1, creations.listFiles().length);
        // The name comes from Constant.FILE_EXTENSION, which this check requires to end in .png.
        assertEquals(true, saved.getName().endsWith(".png"));
        Bitmap read = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        assertEquals(40, read.getWidth());
        // PNG is lossless, so the blue pixel reads back exactly.
        assertEquals(Color.BLUE, read.getPixel(3, 3));
    }

    @Test
    public void creationsGridListsNewestFirstAndOpensOne() throws Exception {
        ActivityController<ViewCreationScreen> controller =
                Robolectric.buildActivity(ViewCreationScreen.class).setup().visible();
        ViewCreationScreen screen = controller.get();
        // With no creations yet, the warning shows and the grid is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textWarn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.gridView).getVisibility());

        creations.mkdirs();
        File older = new File(creations, "a.png");
        // An upper-case extension: the grid must accept .PNG as well as .png, while notes.txt
        // below must be left out.
        File newer = new File(creations, "b.PNG");
        for (File file : new File[]{older, newer}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                solid(8, 8, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        new File(creations, "notes.txt").createNewFile();
        // Explicit times fix the order: b.PNG is newer, so it must come first.
        older.setLastModified(1_000_000_000_000L);
        newer.setLastModified(1_500_000_000_000L);

        // Back on the same screen after saving: the grid shows again.
        controller.pause().resume();
        assertEquals(View.GONE, screen.findViewById(R.id.textWarn).getVisibility());
        GridView grid = screen.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Two entries: the text file is skipped.
        assertEquals(2, grid.getCount());
        // Grid items are ImageItems holding absolute paths, so the newest file's path is compared
        // directly.
        assertEquals(newer.getAbsolutePath(), ((ImageItem) grid.getItemAtPosition(0)).getImagePath());

        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageDisplayScreen.class.getName(), next.getComponent().getClassName());
        // The display screen reads the file to show from the imgPath extra.
        assertEquals(newer.getAbsolutePath(), next.getStringExtra("imgPath"));

        ImageDisplayScreen display = Robolectric.buildActivity(ImageDisplayScreen.class, next).setup().get();
        // ImageDisplayScreen sets a bare ImageView as its content, so it is the content frame's
        // only child.
        ImageView shown = (ImageView) ((android.view.ViewGroup) display.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(shown.getDrawable());
        assertEquals(ImageView.ScaleType.FIT_CENTER, shown.getScaleType());
    }
}
