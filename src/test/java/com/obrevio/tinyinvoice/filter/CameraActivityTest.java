/*
 * Starts the camera screen with no extras, clicks the capture view, and runs the main looper so
 * that the work queued by the click completes.
 */
package com.obrevio.tinyinvoice.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obrevio.tinyinvoice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void captureWithoutImagePathWritesAFileInTheExternalFilesDirectory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();

        activity.findViewById(R.id.rl_camera_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The result must be OK, and camera.jpg must exist in the app's external files directory,
        // since no image path was given.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(new File(activity.getExternalFilesDir(null), "camera.jpg").isFile());
    }
}
