/*
 * Drives the document editor and the screens it starts under Robolectric: views are clicked, the
 * intent of each started screen is taken from the editor's shadow, and a result is fed back with
 * receiveResult, sometimes after building the started screen from that same intent. Before each
 * test the tinyinvoice preferences are set to document type Invoice, tax mode 1 and a VAT value of
 * 10. Most tests build the editor through editorWithItem, which places a client and one item line
 * on the application between start and resume. Saving is checked by reading the last Invoice from
 * the database, expected to be null when nothing was saved.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import app.util.InvoiceFiles;

/**
 * The new-document editor: an invoice with a client and an item line is saved with its total
 * (items plus the invoice tax), a full payment recorded on the payment screen marks it paid, and
 * without a client nothing is saved, nor after its client editor removed the client; without a
 * line the discount asks for an item first; the photo taken for an attachment is the one its crop
 * opens; "Show more" on its client editor brings out the billing address; a signature drawn on the
 * signature screen is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class NewInvoicesActivityTest {
    /**
     * The application under test; editorWithItem puts the client and the item line into its fields
     * before the editor resumes.
     */
    private MyApplication app;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // With tax mode 1 and a VAT of 10, the item line's 100.00 subtotal is expected to save as
        // a 110.00 total.
        app.getSharedPreferences("tinyinvoice", 0).edit().putString("invoiceType", "Invoice")
                .putInt("taxcalcuation", 1).putString("setting_vat_value", "10").commit();
    }

    private ActivityController<NewInvoicesActivity> editorWithItem(ClientDao client) {
        // Created and started only: the client and line are put on the application before resume,
        // so the editor finds them when it resumes.
        ActivityController<NewInvoicesActivity> editor = Robolectric.buildActivity(NewInvoicesActivity.class).create().start();
        app.setClientDao(client);
        LogsDao line = new LogsDao();
        line.setLogStatus("Item");
        // Rate 50 times quantity 2 gives the 100.00 subtotal; the line is taxable with no
        // discount.
        line.setCurrentRate("50");
        line.setNowQuantity("2");
        line.setTaxable(1);
        line.setIsUseDiscountPercent(0);
        line.setItemDiscount("0.00");
        app.newInvoiceLogs.add(line);
        app.newInvoiceItems.add(new ItemsDao());
        // Returns the controller so callers can still make the editor visible.
        return editor.resume();
    }

    @Test
    public void savesTheInvoiceWithItsTotalAndAFullPaymentMarksItPaid() {
        ClientDao client = new ClientDao();
        client.setClientDBID("client-1");
        client.setCompany("Acme");
        NewInvoicesActivity editor = editorWithItem(client).get();

        // The paid row starts the payment screen for a result, and that intent builds the payment
        // screen.
        editor.findViewById(R.id.paid_rl).performClick();
        Intent toPayment = shadowOf(editor).getNextStartedActivityForResult().intent;
        PaymentInfoActivity payment = Robolectric.buildActivity(PaymentInfoActivity.class, toPayment).setup().get();
        payment.findViewById(R.id.add_payment_btn).performClick();
        // The editor gets an OK result carrying the latest payment date.
        shadowOf(editor).receiveResult(toPayment, Activity.RESULT_OK, new Intent().putExtra("latestPaymentDate", System.currentTimeMillis()));
        editor.findViewById(R.id.save).performClick();

        InvoiceDao saved = app.getDatabaseAccess().getLastInvoice("Invoice");
        assertEquals("client-1", saved.getBelongClientID());
        // 2 times 50 is 100.00, plus 10% VAT is 110.00, and the full 110.00 paid gives status
        // Paid.
        assertEquals("100.00", saved.getSubTotalNum());
        assertEquals("110.00", saved.getTotalMoney());
        assertEquals("110.00", saved.getPaidNum());
        assertEquals("Paid", saved.getStatus());
    }

    @Test
    public void withoutAClientNothingIsSaved() {
        // A null client with one line: save must store nothing.
        editorWithItem(null).get().findViewById(R.id.save).performClick();

        assertNull(app.getDatabaseAccess().getLastInvoice("Invoice"));
    }

    @Test
    public void afterTheClientEditorRemovesTheClientNothingIsSaved() throws Exception {
        ClientDao client = new ClientDao();
        client.setClientDBID("client-1");
        client.setCompany("Acme");
        // Made visible so its views attach and the clients list can create a row.
        NewInvoicesActivity editor = editorWithItem(client).visible().get();
        View root = editor.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // The first row of the clients list holds the client set in editorWithItem.
        ViewGroup clientRow = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.clients_recyclerview)).getChildAt(0);
        Thread.sleep(600); // past the app's double-tap guard, which the previous test's taps set
        ((ViewGroup) clientRow.getChildAt(0)).getChildAt(0).performClick(); // the row, left of its swipe menu
        Intent toClient = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The client editor's result marks the client as removed.
        shadowOf(editor).receiveResult(toClient, Activity.RESULT_OK, new Intent().putExtra("Client_isRemove", true));
        editor.findViewById(R.id.save).performClick();
        Thread.sleep(600); // the next screen's first tap is not taken as a second tap on this row

        assertNull(app.getDatabaseAccess().getLastInvoice("Invoice"));
    }

    @Test
    public void withoutALineTheDiscountAsksForAnItemFirst() {
        // Built without editorWithItem, so the editor has no line.
        NewInvoicesActivity editor = Robolectric.buildActivity(NewInvoicesActivity.class).setup().get();
        editor.findViewById(R.id.discount_rl).performClick();

        assertEquals(editor.getString(R.string.add_item_first), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void theCropOfAnAttachmentPhotoOpensThePhotoTheCameraTook() {
        // Reports external storage as mounted before the camera flow starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NewInvoicesActivity editor = editorWithItem(new ClientDao()).get();
        editor.isrequestCheck2 = true;
        editor.findViewById(R.id.attachment_imageview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_textview).performClick();
        Intent toCamera = shadowOf(editor).getNextStartedActivityForResult().intent;
        // An OK camera result with an empty intent; the editor answers by starting a crop.
        shadowOf(editor).receiveResult(toCamera, Activity.RESULT_OK, new Intent());

        Intent toCrop = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The crop's data uri path equals the Image_PATH given to the camera, so the crop opens
        // the photo just taken.
        assertEquals(toCamera.getStringExtra("Image_PATH"), toCrop.getData().getPath());
    }

    @Test
    public void tappingTheDiscountRowOpensTheDiscount() {
        NewInvoicesActivity editor = editorWithItem(new ClientDao()).visible().get();
        View root = editor.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // The fixed-size layout gives the row real dimensions to check.
        root.layout(0, 0, 1080, 1920);
        View row = editor.findViewById(R.id.discount_rl);
        assertTrue(row.getHeight() > 0); // the row holds its title: a finger can reach it
        row.performClick();
        assertEquals(InvoiceDiscountActivity.class.getName(),
                shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void showMoreOnTheClientEditorShowsTheBillingAddress() {
        ClientDao client = new ClientDao();
        client.setClientDBID("c1");
        client.setCompany("Acme");
        // as the editor opens it for the invoice's client
        Intent toClient = new Intent(app, Invoice_EditClientActivity.class).putExtra("EXSIT_CLIENTDAO", client);
        // visible() attaches the window, so isShown reflects the view and every ancestor being
        // visible.
        Invoice_EditClientActivity clientEditor =
                Robolectric.buildActivity(Invoice_EditClientActivity.class, toClient).setup().visible().get();
        View billing = clientEditor.findViewById(R.id.client_address1_layout);
        assertFalse(billing.isShown()); // behind "Show more" until it is tapped
        clientEditor.findViewById(R.id.client_showmore_layout).performClick();
        assertTrue(billing.isShown());
    }

    @Test
    public void aSignatureDrawnOnTheSignatureScreenIsKept() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Creates the app folders under the mounted storage before signing.
        InvoiceFiles.createAppDirectories(app);
        NewInvoicesActivity editor = Robolectric.buildActivity(NewInvoicesActivity.class).setup().get();
        editor.findViewById(R.id.signature_cl).performClick();
        // The signature row starts the signature screen, which is built from that intent.
        Intent toSign = shadowOf(editor).getNextStartedActivityForResult().intent;
        ActivityController<Invoice_SignatureActivity> controller =
                Robolectric.buildActivity(Invoice_SignatureActivity.class, toSign).setup().visible();
        controller.windowFocusChanged(true); // the screen makes its drawing view, the size of its frame, on focus
        Invoice_SignatureActivity signing = controller.get();
        FrameLayout frame = signing.findViewById(R.id.contents);
        // The drawing view is the frame's last child.
        View drawing = frame.getChildAt(frame.getChildCount() - 1);
        // One stroke: down at (20,20), moved to (120,60) and lifted there, 10 ms between events.
        long t = SystemClock.uptimeMillis();
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 60, 0));
        signing.findViewById(R.id.sign_save).performClick();
        // Save sets a result intent whose sign_invoiceSign extra is the saved file's path; it goes
        // back to the editor as an OK result.
        Intent signed = shadowOf(signing).getResultIntent();
        shadowOf(editor).receiveResult(toSign, Activity.RESULT_OK, signed);

        // A non-empty file means the stroke was written, and the editor then offers to remove the
        // signature.
        assertTrue(new File(signed.getStringExtra("sign_invoiceSign")).length() > 0);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.remove_signature_textview).getVisibility());
    }
}
