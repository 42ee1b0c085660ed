/*
 * Drives the business details screen through its UI and checks only what reaches the database and
 * the disk. It writes a real PNG logo into the app's logo folder and stores company co1 pointing
 * at it. It opens the screen with that company and taps, in order, edit, the logo row, the
 * dialog's remove button, cancel, edit again and done, after a rename. Reading the company back at
 * the end shows whether the cancelled removal leaked into the later save.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.db.DatabaseAccess;
import app.util.InvoiceFiles;

/**
 * The business details opened from the business list: a logo removal undone with Cancel is not
 * applied when the business is edited and saved later.
 */
@RunWith(RobolectricTestRunner.class)
public class EditBusinessActivity1Test {

    /** Taps closer than half a second apart are dropped, so each tap waits that long first. */
    private static void tap(android.app.Activity screen, int id) throws InterruptedException {
        // The 600 ms pause leaves a margin over the half second, so even a tap made right after
        // setup or right after another tap is not discarded.
        Thread.sleep(600);
        screen.findViewById(id).performClick();
    }

    @Test
    public void aLogoRemovalUndoneWithCancelKeepsTheLogoOnALaterSave() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        DatabaseAccess db = app.getDatabaseAccess();
        File logo = new File(InvoiceFiles.getLogoDir(app), "co1.png");
        // The logo folder may not exist in a fresh test environment, so it is created before the
        // file is written.
        logo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(logo)) {
            // A 40×20 bitmap compressed to PNG at quality 100 gives a small, valid image, and the
            // stream is closed before the path is stored.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("co1");
        company.setCompanyName("Acme");
        company.setImageInLocalpath(logo.getPath());
        db.insertCompany(company);
        // The intent carries the company as read back from the database under "COMPANYDAO", and
        // setup() creates, starts and resumes the screen before any tap.
        EditBusinessActivity1 business = Robolectric.buildActivity(EditBusinessActivity1.class,
                new Intent().putExtra("COMPANYDAO", db.getCompanyByDbId("co1"))).setup().get();

        tap(business, R.id.tv_business_edit);
        tap(business, R.id.cl_business_logo);
        // This dialog button is clicked directly, without the tap delay, because the dialog is
        // separate from the screen's own tap handling.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn2).performClick(); // Remove logo
        // At this point the removal is only pending; cancel has to discard it so that the second
        // edit starts from the stored logo.
        tap(business, R.id.tv_business_cancel);
        tap(business, R.id.tv_business_edit);
        ((EditText) business.findViewById(R.id.et_business_name)).setText("Acme Two");
        tap(business, R.id.rl_business_done);

        // The new name proves that the save ran, and the unchanged path and existing file prove
        // that it kept the logo.
        CompanyDao saved = db.getCompanyByDbId("co1");
        assertEquals("Acme Two", saved.getCompanyName());
        assertEquals(logo.getPath(), saved.getImageInLocalpath());
        assertTrue(logo.exists());
    }
}
