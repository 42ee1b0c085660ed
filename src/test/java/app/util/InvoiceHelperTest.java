/*
 * Creates an empty logo.png in a Robolectric activity's files folder and expects InvoiceHelper's
 * deleteFileAndMedia to report true and the file to be gone.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class InvoiceHelperTest {

    @Test
    public void deletingALogoFileReportsSuccess() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File logo = new File(activity.getFilesDir(), "logo.png");
        // createNewFile returns true only when it made the file, so the file exists before
        // deletion.
        assertTrue(logo.createNewFile());
        assertTrue(InvoiceHelper.getInstance().deleteFileAndMedia(activity, logo));
        assertFalse(logo.exists());
    }
}
