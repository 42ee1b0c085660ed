/*
 * Writes a 40 by 20 PNG into the cache and opens the crop screen on it, with photo_path naming the
 * output file. It waits for the image to appear, taps done, and waits for the activity to finish,
 * then checks for an OK result and a non-empty output.
 */
package com.obrevio.tinyinvoice.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /** Lets the worker threads finish and runs what they posted to the main thread. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds, each a 20 ms real sleep plus 20 ms of looper time, about two
        // seconds in all. It returns without failing when the condition never holds, leaving the
        // later assertions to catch that.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void doneWithoutActivitySourceSavesTheCropAndReturns() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        File source = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File cropped = new File(app.getCacheDir(), "cropped.jpg");
        Intent intent = new Intent(app, CropActivity.class).setData(Uri.fromFile(source))
                .putExtra("photo_path", cropped.getPath());
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        ImageView cropView = activity.findViewById(R.id.cropImageView);
        // Done is tapped only once the crop view holds a drawable, so the tap does not race the
        // loading of the source image.
        settle(() -> cropView.getDrawable() != null);

        activity.findViewById(R.id.tv_crop_done).performClick();
        settle(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // length() returns 0 for a file that does not exist, so this checks that the crop was
        // written with content.
        assertTrue(cropped.length() > 0);
    }
}
