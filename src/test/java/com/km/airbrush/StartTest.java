/*
 * Starts the launcher activity found through the package manager, as a launcher would, after
 * checking the application object Robolectric builds. It writes a PNG of the first screen's decor
 * view. It then taps Gallery and expects the image picker to start and this screen to finish.
 */
package com.km.airbrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.km.airbrush.customgallery.ImagePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher does and saves what its first screen shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherScreenOpensThePicker() throws Exception {
        // Robolectric creates the manifest's application class, and getInstance must return that
        // same object.
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        assertSame(app, ApplicationController.getInstance());
        assertNotNull(app.getTracker());
        assertTrue(ApplicationController.isSupportRenderscript());

        // The launcher activity is looked up from the manifest's MAIN/LAUNCHER filter rather than
        // named in the test.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> launcher =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        View decor = activity.getWindow().getDecorView();
        // Sized from the decor after setup and visible have laid it out.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // FileOutputStream throws if the target directory does not exist, and the test then fails
        // with an error.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        TestViews.click(activity, "Gallery");
        assertEquals(ImagePickerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
