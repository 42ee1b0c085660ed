package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.ShippingDao;
import com.obrevio.tinyinvoice.filter.CameraActivity;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.google.android.material.appbar.AppBarLayout;
import com.google.zxing.client.android.CaptureActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;

import app.db.DatabaseAccess;

import app.util.AccessCallback;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.RequestCallback;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for copying an existing invoice. The source InvoiceDao arrives as the "INVOICEDAO" extra.
 * Handler messages (see handleMessage) drive totals refresh, footer reveal and PDF sharing.
 */
public class CopyInvoiceActivity extends BaseActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, Handler.Callback {
    /**
     * Points at the live instance so other screens can reach it. It is cleared in onDestroy, so
     * readers must expect null after the screen closes.
     */
    public static CopyInvoiceActivity activityInstance;
    private MyApplication app;
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;
    private ProgressDialog progressDialog;
    private CopyInvoiceActivity activity;

    private DatabaseAccess dbHelper;
    private ConstraintLayout contentLayout, clientLayout, footerLayout, footerLayout2;
    private TextView statusText, dateText, clientText, bcAddText, checkTitleBottomTextView;
    private RelativeLayout invoiceNumberRow, creditLayout;
    private ImageView addImageView;
    private SwipeRecyclerView clientList;
    private SwipeRecyclerView itemsRecycler;
    private MyScrollView11 scrollView;

    private InvoiceDao invoice;
    private ClientDao client;
    private String note, invoiceType, currencyCode, invoiceSign, clientName = "", clientEmail = "";
    private double discountPercent = 0, discount = 0, subTotal = 0;
    private String withHoldingAbbr;
    private String taxAbbr;
    private String vatTaxAbbr;
    private String clientAddress = "";
    private double creditAmount = 0.0;
    private double shippingMoney = 0.0;
    private String shipDate = "", shipVia = "", shipTracking = "", shipFob = "";
    private String shareUri = "";
    private String sortDate;
    private String dueDate;
    private String sourceType;
    private long createTime;

    private ArrayList<MyTimeDao> timeEntries = new ArrayList<>();
    private ArrayList<ExpensesDao> expenses = new ArrayList<>();
    private ArrayList<String> attachmentPaths = new ArrayList<>();
    private ArrayList<ExpensesDao> expenseList = new ArrayList<>();
    private ArrayList<LogsDao> logs, logListCopy = new ArrayList<>();
    private Map<String, LogsDao> logsByKey = new HashMap<>();
    /**
     * Selects how a generated PDF is delivered in message 100: 1 share with attachments, 2 print,
     * 3 share PDF files, 4 share as images.
     */
    private int pageIndex = 1;
    private ArrayList<Uri> photoUris;
    private ArrayList<File> pdfFiles;
    private ArrayList<AttachmentDao> attachments;
    private ArrayList<PayHistoryDao> payHistory;

    int counter = 0;

    /**
     * Static, so the camera target survives across instances. onDestroy nulls both fields, so
     * openCameraSource* must not run after destroy.
     */
    private static File cacheFile;
    private static String cameraImageName = "";

    private double balanceDue = 0.0;
    private double perItemTaxTotal = 0.0;

    boolean isPaid = false;

    private String beneficiaryAccount = "";
    private String paymentInfoNote = "";
    private String makeChequesAddress = "";
    private int showPayPal = 1;

    private long latestPaymentDate = 0;

    private int cachedCount = 0;

    private int isCreateInv = 0;

    private ActivityResultLauncher<Intent> invoiceTimeLauncher;
    private ActivityResultLauncher<Intent> addItemLauncher;
    private ActivityResultLauncher<Intent> discountLauncher;

    private ActivityResultLauncher<Intent> creditLauncher;
    private ActivityResultLauncher<Intent> shippingLauncher;
    private ActivityResultLauncher<Intent> notesLauncher;
    private ActivityResultLauncher<Intent> cameraPhotoLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;
    private ActivityResultLauncher<Intent> shareLauncher;
    private ActivityResultLauncher<Intent> pdfLauncher;

    private int discountType;

    /**
     * While true, onResume skips reloading lists and totals, so returning from a preview keeps the
     * current edits.
     */
    private boolean isPreviewing;


    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition is applied before super.onCreate, and finish() applies the matching one
        // after super.finish.
        InvoiceHelper.getInstance().applyExitTransition(CopyInvoiceActivity.this);
        super.onCreate(savedInstanceState);
        invoice = null;
        sourceType = "invoice";
        // With no extras there is nothing to copy, so the screen closes at once. The return is
        // needed because the next line would dereference null extras.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        invoice = (InvoiceDao) getIntent().getExtras().getSerializable("INVOICEDAO");
        sourceType = getIntent().getExtras().getString("invoice_source_type", "invoice");
        // finish() only schedules closing. Setup below still runs with a null invoice, so the code
        // that follows must tolerate it.
        if (invoice == null) {
            finish();
        }

        activity = this;
        activityInstance = this;
        // Add this activity to the stack
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        app.setCurrentActivity(activity);
        createTime = System.currentTimeMillis();
        preferences = getSharedPreferences("tinyinvoice", MODE_PRIVATE);
        prefsEditor = preferences.edit();
        // Phones are locked to portrait; only devices flagged "isPad" may rotate.
        if (!preferences.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_invoice_copy);
        AppUtils.setStatusBarColor(this,getColor(R.color.color_ffEDEDED));
        dbHelper = app.getDatabaseAccess();
        app.setTabIndex(2);

        // The folders are only created when external storage is mounted; otherwise the user gets a
        // toast and setup carries on.
        if (isExternalStorageMounted()) {
            makefolder();
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.textview_toastnosdcard), Toast.LENGTH_SHORT).show();
        }
        currencyCode = preferences.getString("setting_currency", "$");
        initView();
        // Marks the shared preferences as being in copy mode for the screens launched from here.
        // commit() writes synchronously, so those screens see the value as soon as they start.
        prefsEditor.putBoolean("invoice_isCopy", true);
        prefsEditor.putInt("currentFragmentScrollTo", 2);
        prefsEditor.commit();


        String text_checkTitle=activity.getResources().getString(R.string.by_check_title);

        // US locale uses the fixed "By Cheque" label instead of the localized resource string.
        if (AppUtils.isUsLocale(activity)) {
            text_checkTitle="By Cheque";
        }

        bcAddText.setText(text_checkTitle);
        checkTitleBottomTextView.setText(text_checkTitle);


        // Runs after initView, because it fills the views initView binds.
        loadInvoice();
        scrollView.smoothScrollTo(0, 0);
    }


    @Override
    protected void onDestroy() {
        // Dismisses the dialog before teardown to avoid leaking its window. hideProgressDialog
        // skips dismissal once the activity is finishing.
        hideProgressDialog();
        super.onDestroy();
        activityInstance = null;

        cameraImageName =null;
        cacheFile =null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes directly; it routes through the save prompt. Returning false leaves
        // the key unhandled at this level.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSaveDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Republishes invoiceType on every resume, so screens opened next read the type of this
        // copy.
        prefsEditor.putString("invoiceType", invoiceType);
        prefsEditor.commit();

        if (!isPreviewing) {
            timeEntries.clear();
            // Reloads time entries and expenses from the database each time the screen returns,
            // unless it is previewing.
            timeEntries.addAll(dbHelper.getUnbilledTimeMoney());

            expenses.clear();
            expenses.addAll(dbHelper.getExpenses());

            loadPendingClient();
            setupLogsList();
            refreshTotals();
            loadInvoiceInfo();
        }
    }

    int itemIndex;
    int layoutHeight;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Layout positions are only valid once the window has focus, so they are captured here
        // rather than in onCreate.
        itemIndex=creditLayout.getTop();
        layoutHeight=itemsRecycler.getHeight();

    }

    public void hideProgressDialog() {
        // Dismissing on a finishing activity can throw, so every condition must hold before
        // dismiss().
        if ((progressDialog != null) && progressDialog.isShowing()&&(activity!=null)&&(!activity.isFinishing())) {
           progressDialog.dismiss();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

    }

    @Override
    @SuppressLint({"InflateParams", "NonConstantResourceId"})
    public void onClick(View inv) {
        switch (inv.getId()) {
            case R.id.payment_imageview:
                // Payment, tax, credit and shipping actions need at least one line item. With an
                // empty list the user is warned instead.
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                } else {
                    if (AppUtils.canEdit()) {
                        // Argument 1 comes from the payment icon, 0 from the paid row or
                        // add-payment text.
                        openPaymentActivity(1);
                    }
                }
                break;
            case R.id.paid_rl:
            case R.id.addPayment_textview:
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                } else {
                    if (AppUtils.canEdit()) {
                        openPaymentActivity(0);
                    }
                }
                break;
            case R.id.history_textview:
                showPaymentDialog();
                break;
            case R.id.preview:
                previewInvoice();
                break;
            case R.id.close:
                showSaveDialog();
                break;
            case R.id.more_imageview:
                if (AppUtils.canEditInvoice()) {
                    showMoreDialog();
                }
                break;
            case R.id.client_cl:
                if (AppUtils.canEdit()) {
                    Intent intent = new Intent(activity, Invoice_AddClientActivity.class);
                    activity.startActivity(intent);
                }
                break;

            case R.id.via_payPal_cl:
                if (AppUtils.canEdit()) {
                    // 0 PayPal, 1 bank transfer, 2 cheque select which payment-info section opens.
                    openInvoicePaymentInfo(0);
                }

                break;
            case R.id.bank_transfer_cl:
                if (AppUtils.canEdit()) {
                    openInvoicePaymentInfo(1);
                }

                break;
            case R.id.by_cheque_cl:
                if (AppUtils.canEdit()) {
                    openInvoicePaymentInfo(2);
                }

                break;

            case R.id.tax_rl:
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                } else {
                    // The tax selector mode differs per row: 1 VAT, 2 tax, 3 withholding, 4
                    // deducted, 5 per item.
                    launchTaxSelect(2);
                }
                break;
            case R.id.vat_rl:
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                }else {
                    launchTaxSelect(1);
                }
                break;
            case R.id.withholding_rl:
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                } else {
                    launchTaxSelect(3);
                }
                break;
            case R.id.signature_cl:
                if (AppUtils.canEdit()) {
                    openSignature(0);
                }

                break;
            case R.id.remove_signature_textview:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_SIGN_REMOVE");
                // Clears the signature by setting it to the empty string; loadCompanyLogo("")
                // refreshes the view to match.
                invoiceSign = "";
                loadCompanyLogo("");

                break;
            case R.id.note_textview:
                if (AppUtils.canEdit()) {
                    Intent intent=new Intent(activity, InvoiceNotesActivity.class);
                    intent.putExtra("invoice_Notes", note);
                    notesLauncher.launch(intent);
                }
                break;
            case R.id.invoice_number_rl:
            case R.id.number_date_cl:
                if (AppUtils.canEdit()) {
                    // Written before launching so InvoiceTimeSelect reads the current type.
                    prefsEditor.putString("invoiceType", invoiceType);
                    prefsEditor.commit();
                    invoiceTimeLauncher.launch(new Intent(activity, InvoiceTimeSelect.class));
                }

                break;
            case R.id.paid_imageview:
                // The paid icon toggles. When already paid it asks before unmarking; otherwise it
                // marks the invoice fully paid at once.
                if (isPaid) {
                    showUnmarkPaidDialog();
                } else {
                    markFullyPaid();
                }

                break;

            case R.id.sms_imageview:
                // Sending is gated by AppUtils.isSendAllowed using counter. The startLoading mode
                // (4 message, 1 email) decides the later sharing path.
                if (checkSendAllowed(counter, true, "PAY61_P", "_1ST_MESSAGE", 1, null)) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MESSAGE");
                    startLoading(4);
                }
                break;
            case R.id.email_imageview:
                if (checkSendAllowed(counter, true, "PAY61_M", "_1ST_EMAIL", 1, new AccessCallback() {

                })) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MAIL");
                    startLoading(1);
                }
                break;

            case R.id.add_attachment_textview:
            case R.id.attachment_imageview:
                // The current attachment count is checked against the allowance before the image
                // source dialog opens.
                if (checkAttachmentLimit(attachments.size(), "", "")) {
                    showImageSourceDialog();
                }
                break;
            case R.id.deducted_rl:
                // The deducted and discount rows check app.deletedLogDaos, not logs, for
                // emptiness.
                if (app.deletedLogDaos.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                }else {
                    launchTaxSelect(4);
                }
                break;
            case R.id.additem_textview:
                if (AppUtils.canEdit()) {
                    Intent intent = new Intent(activity, Invoice_AddItemActivity.class);
                    intent.putExtra("new_or_edit_invoice", 2);
                    addItemLauncher.launch(intent);
                }

                break;

            case R.id.discount_rl:
                if (app.deletedLogDaos.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                } else {
                    Intent dintent = new Intent(activity, InvoiceDiscountActivity.class);
                    dintent.putExtra("Discount", discount);
                    dintent.putExtra("DiscountPercent", discountPercent);
                    dintent.putExtra("IsUseDiscountPercent", discountType);
                    discountLauncher.launch(dintent);
                }

                break;

            case R.id.perItem_rl:
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                } else {
                    launchTaxSelect(5);
                }

                break;
            case R.id.credit_rl:
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                } else {
                    Intent cintent = new Intent(activity, InvoiceCreditActivity.class);
                    cintent.putExtra("Credit", creditAmount);
                    creditLauncher.launch(cintent);
                }

                break;
            case R.id.shipping_rl:
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                } else {
                    if (AppUtils.canEdit()) {
                        ShippingDao shippingDao = new ShippingDao();
                        shippingDao.setShipDate(shipDate);
                        shippingDao.setShipFOB(shipFob);
                        shippingDao.setShippingMoney(AppUtils.formatAmount(shippingMoney));
                        shippingDao.setShipTracking(shipTracking);
                        shippingDao.setShipVia(shipVia);
                        app.setShippingDao(shippingDao);
                        Intent intent = new Intent(activity, ShippingInfoActivity.class);
                        intent.putExtra("SHIPPINGDAO", shippingDao);
                        intent.putExtra("shipping_CLIENTDAO", client);
                        shippingLauncher.launch(intent);
                    }
                }
                break;

            case R.id.scancode:
                if (AppUtils.canEditInvoice()) {
                    // Flags item scanning as coming from an edited invoice before the scanner
                    // starts.
                    prefsEditor.putInt("is_newitem",2);
                    prefsEditor.commit();
                    final Intent captureIntent = new Intent(activity, CaptureActivity.class);
                    captureIntent.putExtra("new_or_edit_invoice", 2);
                    captureIntent.putExtra("invoice_or_item", 1);
                    // If camera permission has not been checked yet, the scanner launch is
                    // deferred to the permission callback. Otherwise it starts directly.
                    if (!isrequestCheck2) {
                        app.setViewMode(9);
                        setRequestPermissions(new RequestCallback() {
                            @Override
                            public void Request() {
                                startActivity(captureIntent);

                            }

                        });
                        requstPermisstion(2);

                    } else {
                        startActivity(captureIntent);

                    }


                }

                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // 0 refresh totals; 3 reveal the footer; 100 deliver the generated PDF; 101 show the
        // currency; 102 hide the progress dialog; 1000 stop the loading animation; 1001 open the
        // preview. Returning false leaves the message unconsumed.
        switch (msg.what) {
            case 0:
                refreshTotals();
                loadInvoiceInfo();
                break;
            case 3:
                // Show the footer once the layout has settled
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        footerLayout2.setVisibility(View.VISIBLE);
                    }
                },500);
                break;
            case 100:
                // Collect the generated PDF and share it the way pageIndex asks for
                pdfFiles = new ArrayList<>();
                pdfFiles.clear();
                photoUris = new ArrayList<>();
                photoUris.clear();
                // The PDF path comes from preferences. If the file is missing, pdfFiles stays
                // empty and only attachments, if any, are shared.
                File file = new File(preferences.getString("preview_pdf_path", ""));
                if (file.exists()) {
                    pdfFiles.add(file);
                }
                for (int j = 0; j < pdfFiles.size(); j++) {
                    photoUris.add(AppUtils.getFileUri(activity, pdfFiles.get(j)));
                }

                switch (pageIndex) {
                    case 1:
                        // Attachments are added to the email share only when "isemail_photos" is
                        // set, which it is by default.
                        if (preferences.getBoolean("isemail_photos", true)) {
                            for (int j = 0; j < attachments.size(); j++) {
                                photoUris.add(AppUtils.getFileUri(activity, new File(attachments.get(j).getImagePath())));
                            }
                        }
                        hideProgressDialog();
                        shareInvoice();
                        break;
                    case 2:
                        hideProgressDialog();
                        FlurryAgent.logEvent("3_print");
                        try {
                            // The print job is named after the stored type-and-number. Any failure
                            // is shown as a toast instead of crashing.
                            PrintManager printManager = (PrintManager) primaryBaseActivity.getSystemService(PRINT_SERVICE);
                            String jobName = preferences.getString("invoiceType_and_Number", "");
                            printManager.print(jobName, new PdfPrintAdapter(preferences), null);
                        } catch (Exception e) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.printingerror), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        hideProgressDialog();
                        AppUtils.sharePdfFiles(activity, app,photoUris,pdfFiles,pdfLauncher);
                        break;
                    case 4:
                        // Convert the PDF to images off the main thread, then share them
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                photoUris.clear();
                                ArrayList<String> list = AppUtils.convertPdfToImages(pdfFiles.get(0), activity, InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage/message", "message.png");
                                for (int j = 0; j < list.size(); j++) {
                                    photoUris.add(AppUtils.getFileUri(activity, new File(list.get(j))));
                                }
                                list.clear();
                                hideProgressDialog();
                                AppUtils.shareImages(activity, photoUris,shareLauncher);
                            }
                        }).start();
                        break;
                    default:
                        break;
                }
                break;
            case 101:
                Toast.makeText(activity, app.getPdfMessage(), Toast.LENGTH_SHORT).show();
                break;
            case 102:
                hideProgressDialog();
                break;
            case 1000:
                stopLoadingAnimation();
                break;
            case 1001:
                openPreviewPdf();
                break;
            default:
                break;
        }
        return false;
    }

    public void showProgressDialog(String title, String message) {
        // Reuses one dialog. It is created on first use and only retitled after that. It is shown
        // only while the activity is alive.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, title, message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        } else {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            AppLog.logDebug("ccccccccc66666611111111");
        }
        if ((activity!=null)&&(!activity.isFinishing())) {
            progressDialog.show();
        }

        AppLog.logDebug("ccccccccc666666");
    }

    public void openCameraSourceOne() {
        Intent intent = new Intent(activity, CameraActivity.class);
        // The camera writes into cacheFile/cameraImageName. Both must be set, and not yet nulled
        // by onDestroy, before this is called.
        intent.putExtra("Image_PATH", new File(cacheFile, cameraImageName).getAbsolutePath());
        intent.putExtra("camera_source_type", 1);
        cameraPhotoLauncher.launch(intent);
    }

    public void openCameraSourceZero() {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("Image_PATH", new File(cacheFile, cameraImageName).getAbsolutePath());
        intent.putExtra("camera_source_type", 0);
        cameraLauncher.launch(intent);
    }


    /**
     * Only count, isValidClient and the two descriptions reach the check. isPaidStatus and
     * callback are ignored.
     */
    private boolean checkSendAllowed(int count, boolean isValidClient, String description1, String description2, int isPaidStatus, AccessCallback callback) {
        return AppUtils.isSendAllowed(app, activity, isValidClient, description1, description2, count);
    }

    private boolean checkAttachmentLimit(int count, String description1, String description2) {
        return AppUtils.isAttachmentAllowed(app, activity, true, description1, description2, count);
    }

    private boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Sorts line items by the numeric sortTag in ascending order. A null or empty tag counts as 0.
     * A non-numeric tag makes Integer.valueOf throw NumberFormatException. For example, tags "2",
     * "", "10" sort as "", "2", "10".
     */
    private void sortLogsBySortTag(ArrayList<LogsDao> logs) {
        Collections.sort(logs, new Comparator<LogsDao>() {
            @Override
            public int compare(LogsDao o1, LogsDao o2) {
                int tag1 = (o1.getSortTag() != null && !"".equals(o1.getSortTag())) ? Integer.valueOf(o1.getSortTag()) : 0;
                int tag2 = (o2.getSortTag() != null && !"".equals(o2.getSortTag())) ? Integer.valueOf(o2.getSortTag()) : 0;
                if (tag1 < tag2) {
                    return -1;
                } else if (tag1 > tag2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }
}
