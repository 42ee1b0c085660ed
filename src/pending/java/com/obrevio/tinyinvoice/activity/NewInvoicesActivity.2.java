package com.obrevio.tinyinvoice.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.InvoiceLogsAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.ShippingDao;
import com.obrevio.tinyinvoice.dao.TaxDao;
import com.obrevio.tinyinvoice.filter.CropActivity;
import com.obrevio.tinyinvoice.filter.FilterPreviewActivity;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator;
import com.obrevio.tinyinvoice.view.ClassicStylePreview;
import com.obrevio.tinyinvoice.view.InvoicePdfWriter;
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator2;
import com.obrevio.tinyinvoice.view.InvoicePdfWriter2;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.swipe.e_2;
import com.yanzhenjie.recyclerview.swipe.n_2;
import com.yanzhenjie.recyclerview.swipe.o_2;
import com.yanzhenjie.recyclerview.swipe.p_2;

import app.db.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.dragdrop.ItemTouchStateListener;
import app.dragdrop.SwipeListener;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.AppUtils;

public class NewInvoicesActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, AppBarLayout.OnOffsetChangedListener {
    private RelativeLayout extraLayout;
    private ConstraintLayout clientLayout;
    private RelativeLayout attachmentLayout2;
    private SwipeRecyclerView clientList;
    private MyScrollView11 scrollView;
    private TextView creditText;
    private TextView commentTextView;

    private String invoiceType = "";
    private String invoiceId;

    private ClientDao client;

    private String clientId;
    private String clientDBID;
    private String clientEmail;
    private String invoiceStatus;
    private String invoiceNumber;

    private double totalAmount = 0.0;
    private double discountPercent = 0.0;
    private double discountAmount = 0.0;
    private double shippingAmount = 0.0;
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";
    private double adjustment = 0.0;

    private ArrayList<LogsDao> logs;
    private ArrayList<ItemsDao> items;
    private boolean hasClient = false;
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();
    private ArrayList<Long> selectedIds = new ArrayList<>();

    private String invoiceComment = "";

    private String invoiceSignature;

    private MyApplication app;
    private Uri imageUri;
    private ArrayList<Uri> attachmentUris;
    private ArrayList<AttachmentDao> attachments;
    private NewInvoicesActivity activity;
    private String taxOneAbbr;
    private String taxTwoAbbr;
    private double taxValue;
    private double discountValue;
    private boolean useWithholding;

    private int taxType = 1;

    private String taxOneInclusive = "NO";
    private String taxTwoInclusive = "NO";

    private boolean useSubTaxTwo = false;
    private double balanceDue2 = 0.00;
    private double deductedPercent = 0.00;
    private String deductedAbbr;
    private double withholdingPercent = 0.00;
    private String withholdingAbbr;
    private boolean perItemInclusive = false;
    private String poNumber = "";

    boolean isChanged = false;
    private TextView actionView;

    private String payPalAddress = "";
    private String chequePayee = "";
    private String bankName = "";
    private String beneficiaryName = "";
    private String beneficiaryAccount = "";
    private String paymentInfoNote = "";
    private String makeChequesAddress = "";

    private int showPayPal = 1;
    private int showBankTransfer = 1;
    private int showCheques = 1;

    private long latestPaymentDate = 0;

    private static String imageFileName = "";
    private final int requestCode = 1236;
    private ActivityResultLauncher<Intent> photoLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;
    int clientLayoutWidth = 0;
    private SwipeRecyclerView itemList;
    private ActivityResultLauncher<Intent> addItemLauncher;

    private int discountType = 0;
    private ActivityResultLauncher<Intent> discountLauncher;
    private ActivityResultLauncher<Intent> taxLauncher;
    private ActivityResultLauncher<Intent> paymentInfoLauncher;
    private File cameraDir;

    private double taxAmount2 = 0.00;
    private File downloadFolder;
    private ActivityResultLauncher<Intent> expenseActionLauncher;
    private ActivityResultLauncher<Intent> creditLauncher;
    private String currencySymbol2 = "$";
    private String lastSubtitle = "";
    private ActivityResultLauncher<Intent> clientActionLauncher;
    private ActivityResultLauncher<Intent> notesLauncher;
    private ActivityResultLauncher<Intent> albumLauncher;
    private ActivityResultLauncher<Intent> galleryLauncher;
    private ActivityResultLauncher<Intent> attachmentActionLauncher;
    private ArrayList<MyTimeDao> timeEntries = new ArrayList<>();
    private ArrayList<ExpensesDao> expenseEntries = new ArrayList<>();
    private ActivityResultLauncher<Intent> filterLauncher;
    private ActivityResultLauncher<Intent> cropLauncher;
    private ActivityResultLauncher<Intent> attachmentLauncher;
    private ActivityResultLauncher<Intent> exportLauncher;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private e_2 clientClickListener;
    private p_2 swipeMenuCreator;
    private com.yanzhenjie.recyclerview.swipe.g_2 attachmentSwipeMenu;
    private e_2 clientSwipeMenu;
    private ItemTouchStateListener dragListener;
    boolean isDragging;
    private SwipeListener dragStateListener;
    private InvoiceLogsAdapter logsAdapter;
    private com.yanzhenjie.recyclerview.swipe.g_2 itemMenuClickListener;
    private e_2 attachmentClickListener;
    private com.yanzhenjie.recyclerview.swipe.g_2 attachmentMenuClickListener;
    private DatabaseAccess dataManager;
    private ActivityResultLauncher<Intent> pdfStyleLauncher;
    private ActivityResultLauncher<Intent> logoLauncher;

    int pendingAction = 0;


    private Handler handler = new Handler(this);
    private int selectedIndex = 1;
    private String selectedItemId = "";
    private String searchText = "";
    private ArrayList<ClientDao> clientList2 = new ArrayList<>();
    private ClientDao editingClient = null;
    private boolean isEditing = false;
    private Boolean isSaved = Boolean.TRUE;
    private HashMap<String, ClientDao> clientMap = new HashMap<>();
    private String lastClientKey = "";
    long dueDayDifference = 0L;

    /**
     * Runs on a worker thread. It rebuilds the draw data and renders the invoice with the renderer
     * that matches "setting_defaultstyle", falling back to "CLASSIC" when the key is unset. A
     * style value outside the five listed renders nothing but still reports completion with 100.
     * Message 101 is sent first, and only when rendering set a non-empty current currency. Any
     * exception skips both messages and sends 102 instead.
     */
    private Runnable autoSaveTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Clear the currency before rendering so that a non-empty value afterwards can
                // only have come from this run.
                app.setPdfMessage("");
                buildDrawViewData();

                if ("CLASSIC".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new ClassicStylePreview(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("TYPEWRITER".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfGenerator(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("SQUARES".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfWriter2(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("LINES".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfWriter(activity, app.getDrawViewDataDao(), app).generate(activity);
                } else if ("SIMPLE".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfGenerator2(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                }

                // This is sent before 100 so the handler sees the currency notice ahead of the
                // completion message; a single Handler delivers messages in the order they are
                // sent.
                if (!"".equals(app.getPdfMessage())) {
                    Message m = new Message();
                    m.what = 101;
                    handler.sendMessage(m);
                }

                Message m = new Message();
                m.what = 100;
                handler.sendMessage(m);
            } catch (Exception e) {
                e.printStackTrace();
                Message m = new Message();
                m.what = 102;
                handler.sendMessage(m);
            }
        }
    };

    /**
     * Same pipeline as autoSaveTask, but completion is reported as 1001 instead of 100, so the
     * handler can tell a preview reload apart from an auto-save. Keep the two style chains in step
     * when a style is added.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Reset here for the same reason as in autoSaveTask: a non-empty currency
                // afterwards means this render produced it.
                app.setPdfMessage("");
                buildDrawViewData();

                if ("CLASSIC".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new ClassicStylePreview(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("TYPEWRITER".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfGenerator(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("SQUARES".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfWriter2(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("LINES".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfWriter(activity, app.getDrawViewDataDao(), app).generate(activity);
                } else if ("SIMPLE".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfGenerator2(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                }

                if (!"".equals(app.getPdfMessage())) {
                    Message m = new Message();
                    m.what = 101;
                    handler.sendMessage(m);
                }

                Message m = new Message();
                m.what = 1001;
                handler.sendMessage(m);
            } catch (Exception e) {
                e.printStackTrace();
                Message m = new Message();
                m.what = 102;
                handler.sendMessage(m);
            }
        }
    };

    /**
     * registerForActivityResult must be called before the activity reaches STARTED, so every
     * launcher and listener is created in the constructor rather than in onCreate. Launchers may
     * refer to one another (attachment → filter → crop) because they are only launched later,
     * after all fields are set.
     */
    public NewInvoicesActivity() {
        photoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Every callback ignores cancelled results and results without an Intent, leaving
                // the invoice state unchanged.
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                refreshInvoiceViews();
            }
        });

        //初始化 编辑Client的回调
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                // The client editor can delete the client. In that case drop the reference and
                // show the empty client placeholder instead of the client row.
                boolean isRemove = result.getData().getBooleanExtra("Client_isRemove", false);
                if (isRemove) {
                    client = null;
                    clientLayout.setVisibility(View.VISIBLE);
                    clientList.setVisibility(View.GONE);
                }
            }
        });


        //初始化 添加expense图片附件的回调
        addItemLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }

                // Images come back as file paths under "expenseimages". getStringArrayList on a
                // missing key gives null, and addAll(null) throws, so the caller must always send
                // that key.
                ArrayList<String> stringArrayList = new ArrayList<>();
                stringArrayList.clear();
                Bundle extras = result.getData().getExtras();
                stringArrayList.addAll(extras.getStringArrayList("expenseimages"));

                if (stringArrayList.size() > 0) {
                    for (int i = 0; i < stringArrayList.size(); i++) {
                        // Attachments are capped at four. Once four exist, the remaining returned
                        // images are skipped without notice. For example, with 2 attachments and 3
                        // images, only the first two images are added.
                        if (attachments.size() < 4) {
                            // A fresh file name is needed per image; otherwise each save would
                            // overwrite the previous attachment's file.
                            nextImageName();
                            File file = new File(stringArrayList.get(i));
                            Uri file_Uri = Uri.fromFile(file);
                            Bitmap currentBitmap = AppUtils.loadBitmap(activity, file_Uri, app);
                            // Downscale to fit within 800×800 before saving so stored attachments
                            // stay small.
                            Bitmap decodeBitmap = BitmapUtils.scaleBitmap(currentBitmap, 800, 800);
                            BitmapUtils.saveBitmap(decodeBitmap, clientEmail, "/" + imageFileName);
                            imageUri = Uri.fromFile(new File(clientEmail, "/" + imageFileName));
                            if (imageUri != null) {
                                // Source type 4 marks attachments that came from expense images,
                                // as opposed to 0–2 from the crop flow.
                                addAttachment(4);
                            }
                            if (decodeBitmap != null && decodeBitmap.isRecycled()) {
                                decodeBitmap.recycle();
                                System.gc();
                            }
                        }
                    }
                }
            }
        });

        //初始化 discount的回调
        discountLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                // The discount screen returns both an amount and a percent; IsUseDiscountPercent
                // decides which one applies. Totals must be recomputed before the views are
                // refreshed.
                discountAmount = result.getData().getDoubleExtra("Discount", 0.00);
                discountPercent = result.getData().getDoubleExtra("DiscountPercent", 0.00);
                discountType = result.getData().getIntExtra("IsUseDiscountPercent", 0);
                updateTotals();
                refreshInvoiceViews();
            }
        });

        //初始化 Tax的回调
        taxLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                Bundle bundle = result.getData().getExtras();
                // The whole tax configuration replaces the current one field by field. None of the
                // fields are merged with the previous values.
                TaxDao taxDao = (TaxDao) bundle.getSerializable("TaxDao");
                taxType = taxDao.getTaxtype();
                taxOneAbbr = taxDao.getTaxOneAbbrb();
                taxTwoAbbr = taxDao.getTaxTwoAbbrb();
                taxValue = taxDao.getTaxOnevalue();
                discountValue = taxDao.getTaxTwovalue();

                withholdingPercent = taxDao.getWithholdingvalue();
                withholdingAbbr = taxDao.getWithholdingAbbrb();

                taxOneInclusive = taxDao.getOnetaxinclusive();
                taxTwoInclusive = taxDao.getTwotaxinclusive();
                useSubTaxTwo = taxDao.isInvUseSubTaxTwo();
                useWithholding = taxDao.isInvUseWithHolding();
                deductedAbbr = taxDao.getInvDeductedAbbr();
                deductedPercent = taxDao.getInvDeductedTax();
                perItemInclusive = taxDao.isInvPerItemInclusive();

                // Persist the chosen tax type so later invoices start from it.
                prefsEditor.putInt("currenttaxtype", taxType).apply();
                // Recompute totals before refreshing, because the new tax rates and inclusive
                // flags change every derived amount.
                updateTotals();
                refreshInvoiceViews();
            }
        });

        //初始化 payment info 的回调
        paymentInfoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }

                Bundle bundle = result.getData().getExtras();
                InvoiceDao invoiceDao = (InvoiceDao) bundle.getSerializable("PaymentInfoInvoiceDao");
                payPalAddress = invoiceDao.getInvPayPalAddress();
                chequePayee = invoiceDao.getInvMakeChequesName();
                paymentInfoNote = invoiceDao.getInvPaymentInfoNote();
                bankName = invoiceDao.getInvBankName();
                beneficiaryName = invoiceDao.getInvBeneficiaryName();
                beneficiaryAccount = invoiceDao.getInvBeneficiaryAccountNumber();
                makeChequesAddress = invoiceDao.getInvMakeChequesAddress();

                showPayPal = invoiceDao.getInvIsShowPayPalOn();
                showBankTransfer = invoiceDao.getInvIsShowBankTransferOn();
                showCheques = invoiceDao.getInvIsShowChequesOn();

                // Payment info affects only the payment section, so totals are not recomputed
                // here.
                refreshPaymentViews();
            }
        });


        //初始化 添加或者删除 shipping 金额的回调
        expenseActionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }

                Bundle bundle = result.getData().getExtras();
                ShippingDao shippingDao = (ShippingDao) bundle.getSerializable("SHIPPINGDAO");
                // An empty shipping string means no shipping charge (0.00). Any other value must
                // parse as a double, or parseDouble throws and the callback aborts.
                if (!"".equals(shippingDao.getShippingMoney())) {
                    shippingAmount = Double.parseDouble(shippingDao.getShippingMoney());
                } else {
                    shippingAmount = 0.00;
                }
                shipDate = shippingDao.getShipDate();
                shipFob = shippingDao.getShipFOB();
                shipTracking = shippingDao.getShipTracking();
                shipVia = shippingDao.getShipVia();

                // Clear the app-wide editing flag once shipping returns so it does not leak into
                // the next screen.
                if (app.isEditing()) {
                    app.setEditing(false);
                }
                updateTotals();
                refreshInvoiceViews();
            }
        });


        //初始化 添加或者删除 credit 金额的回调
        creditLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                // The credit is shown with the current symbol, for example symbol "$" and 12.5
                // shown in the amount format, before totals are recomputed.
                adjustment = result.getData().getDoubleExtra("Credit", 0.00);
                creditText.setText(AppUtils.formatWithSymbol(currencySymbol2, AppUtils.formatAmount(Double.valueOf(adjustment))));
                updateTotals();
                refreshInvoiceViews();
            }
        });

        clientActionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }

                // A new payment date means paid amounts may have changed. They are recalculated
                // first because the totals and balance depend on them.
                latestPaymentDate = result.getData().getLongExtra("latestPaymentDate", 0);
                updatePaidAmount();
                updateTotals();
                refreshInvoiceViews();
            }
        });

        //初始化 添加notes 的回调
        notesLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }

                // The text view shows the returned notes verbatim.
                invoiceComment = result.getData().getStringExtra("invoice_Notes");
                commentTextView.setText(invoiceComment);
            }
        });

        //初始化 拍照的回调
        albumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                // The camera wrote the photo into cameraDir under the current imageFileName. The
                // crop result goes to downloadFolder under the same name, so any stale file there
                // is removed first.
                File file = new File(cameraDir + "/" + imageFileName);
                File imageFile = new File(downloadFolder, imageFileName);
                if (imageFile.exists()) {
                    imageFile.delete();
                }

                // commit() writes synchronously, so the "image" value is stored before the crop
                // screen starts. The photo and gallery flows use 5; the attachment flow uses 4.
                prefsEditor.putInt("image", 5);
                prefsEditor.commit();

                Intent intent = new Intent(activity, CropActivity.class);
                intent.setData(Uri.fromFile(file));
                intent.putExtra("photo_path", imageFile.getAbsolutePath());
                intent.putExtra("activity_source", 1);
                // The source_type values 1 (photo) and 2 (gallery) come back from the crop screen
                // and choose the analytics event and the attachment type.
                intent.putExtra("source_type", 1);
                cropLauncher.launch(intent);
            }
        });

        //初始化 图库选择的回调
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }

                try {
                    // The gallery image stays at its content Uri. Only the output path in
                    // downloadFolder is prepared, and any old file with the same name is deleted.
                    File file = new File(downloadFolder, imageFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    prefsEditor.putInt("image", 5);
                    prefsEditor.commit();

                    Intent intent = new Intent(activity, CropActivity.class);
                    intent.setData(result.getData().getData());
                    intent.putExtra("photo_path", file.getAbsolutePath());
                    intent.putExtra("activity_source", 1);
                    intent.putExtra("source_type", 2);
                    cropLauncher.launch(intent);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        //初始化 选择Attachment方式的回调
        attachmentActionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }
                if (result.getData() == null) {
                    return;
                }
                // The chooser returns Album_or_Camera. 0 means the photo was taken into cameraDir;
                // anything else means the Intent data holds a picked Uri.
                File imageFIle = new File(cameraDir + "/" + imageFileName);

                prefsEditor.putInt("image", 4);
                prefsEditor.commit();

                AppLog.logDebug("readPictureDegree222222:" + BitmapUtils.readPictureDegree(imageFIle.getAbsolutePath()));
                Intent intent = new Intent(activity, CropActivity.class);
                int type = result.getData().getIntExtra("Album_or_Camera", 0);
                if (type == 0) {
                    intent.setData(Uri.fromFile(imageFIle));
                } else {
                    // A picked content Uri is readable only by holders of the grant, so read
                    // permission is passed on to the crop screen.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setData(result.getData().getData());
                }
                intent.putExtra("photo_path", imageFIle.getAbsolutePath());
                intent.putExtra("activity_source", 1);
                intent.putExtra("source_type", 0);
                // This flow goes on to filterLauncher rather than cropLauncher. The filter step
                // then opens the preview, whose result reaches cropLauncher.
                filterLauncher.launch(intent);
            }
        });

        //初始化fillter 回调
        filterLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                File imageFIle = new File(cameraDir + "/" + imageFileName);
                // The filtered image is written to downloadFolder, so an old file there is removed
                // first so the preview never shows a stale image.
                File newImageFile = new File(downloadFolder, imageFileName);
                if (newImageFile.exists()) {
                    newImageFile.delete();
                }
                AppLog.logDebug("readPictureDegree1111:" + BitmapUtils.readPictureDegree(imageFIle.getAbsolutePath()));
                Intent intent2 = new Intent(activity, FilterPreviewActivity.class);
                intent2.putExtra("original_imagePath", imageFIle.getAbsolutePath());
                intent2.putExtra("imagePath", newImageFile.getAbsolutePath());

                cropLauncher.launch(intent2);
            }
        });

        //初始化 裁切回调
        cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }

                // source_type 0 = scan, 1 = take photo, 2 = choose photo. It only selects the
                // analytics event and is passed to addAttachment. The result image is always read
                // from downloadFolder under the current imageFileName.
                int type = result.getData().getIntExtra("source_type", 0);

                imageUri = Uri.fromFile(new File(downloadFolder, imageFileName));
                if (type == 0) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_SCAN");
                } else if (type == 1) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_TAKEPHOTO");
                } else if (type == 2) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_CHOOSEPHOTO");
                }

                // Uri.fromFile never returns null, so this check always passes here.
                if (imageUri != null) {
                    addAttachment(type);
                }
            }
        });

        //初始化 查看附件并修改的回调
        attachmentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                AttachmentDao attachmentDao = (AttachmentDao) result.getData().getSerializableExtra("AttachmentDao");
                // The position defaults to 0 if the extra is missing. Replacement checks the
                // bounds; removal does not, so the viewer must return a valid position.
                int position = result.getData().getIntExtra("Attachment_Position", 0);
                boolean isRemove = result.getData().getBooleanExtra("isRemove_Attachment", false);
                // An unchanged or edited attachment replaces the entry in place. A removal also
                // deletes the image file before the entry is dropped.
                if (!isRemove) {
                    if (attachmentDao != null && attachments.size() > position) {
                        attachments.set(position, attachmentDao);
                    }
                } else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_REMOVE");
                    File file = new File(attachments.get(position).getImagePath());
                    file.delete();
                    Picasso.with(activity).k("file://"
                            + attachments.get(position).getImagePath());
                    attachments.remove(position);
                }
                refreshAttachments();
            }
        });

        //初始化 签名的回调
        exportLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                String sign = result.getData().getStringExtra("sign_invoiceSign");
                // The sign_source extra is read but not used.
                result.getData().getIntExtra("sign_source", 0);
                if (sign == null) {
                    sign = "";
                }
                // Both signatures are normalised to "" so that "none" compares equal whether it
                // arrives as null or empty.
                if (invoiceSignature == null) {
                    invoiceSignature = "";
                }
                // Going from no signature to a signature counts as signing. Any change from an
                // existing signature, including clearing it, counts as removal. An identical
                // signature logs nothing.
                if ("".equals(invoiceSignature) && !invoiceSignature.equals(sign)) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_SIGN");
                } else if (!"".equals(invoiceSignature) && !invoiceSignature.equals(sign)) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_SIGN_REMOVE");
                }
                invoiceSignature = sign;
                loadImagePreview(invoiceSignature);
            }
        });

        clientClickListener = new e_2() {
            @Override
            public void b(View view, int adapterPosition) {
                // AppUtils.isAllowed gates every row tap here, so a blocked tap does nothing.
                if (!AppUtils.isAllowed()) {
                    return;
                }
                // With no client attached there is nothing to edit. The edit result returns
                // through cameraLauncher, which handles client removal.
                if (client == null) {
                    return;
                }
                Intent intent = new Intent(activity, Invoice_EditClientActivity.class);
                intent.putExtra("EXSIT_CLIENTDAO", client);
                cameraLauncher.launch(intent);
            }
        };

        swipeMenuCreator = new p_2() {
            @Override
            public void onCreateMenu(n_2 swipeLeftMenu,
                                     n_2 swipeRightMenu, int viewType) {
                // The swipe action button is 70dp wide.
                int width = getResources().getDimensionPixelSize(R.dimen.dp_70);

                com.yanzhenjie.recyclerview.swipe.q_2 addItem = new com.yanzhenjie.recyclerview.swipe.q_2(activity).n(2131231004
                ).r(width).m(-1);
                swipeRightMenu.a(addItem);
            }
        };

        attachmentSwipeMenu = new com.yanzhenjie.recyclerview.swipe.g_2() {
            @Override
            public void a(o_2 menuBridge, int adapterPosition) {
                menuBridge.a();
                int direction = menuBridge.b();
                menuBridge.c();
                // Only direction -1 removes the client. The client is cleared from this screen and
                // from the app-wide state, so the client is gone from both places.
                if (direction == -1) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_CLIENT_REMOVE");

                    client = null;
                    hasClient = false;
                    app.setClientDao(null);
                    clientLayout.setVisibility(View.VISIBLE);
                    clientList.setVisibility(View.GONE);

                }
            }
        };

        clientSwipeMenu = new e_2() {
            @Override
            public void b(View view, int adapterPosition) {
                if (!AppUtils.isAllowed()) {
                    return;
                }
                // Taps past the end of logs are ignored; the list can include rows that are not
                // logs.
                if (adapterPosition >= logs.size()) {
                    return;
                }
                // Copied invoices keep their logs in unsyncedLogDaos, others in deletedLogDaos;
                // the row is looked up by the same position.
                if (prefs.getBoolean("current_invoice_isCopy", false)) {
                    app.unsyncedLogDaos.get(adapterPosition).getLogStatus();
                } else {
                    app.deletedLogDaos.get(adapterPosition).getLogStatus();
                }
                Intent intent = new Intent(activity, Invoice_ItemsAmountActivity.class);
                intent.putExtra("logsPosition", adapterPosition);
                // 0 opens the item screen for a new invoice and 1 for the detail of an existing
                // line; the line is identified by logsPosition.
                intent.putExtra("new_or_edit_invoice", 0);
                intent.putExtra("IsAddOrDetail", 1);
                startActivity(intent);
            }
        };

        dragListener = new ItemTouchStateListener() {
            @Override
            public boolean canDropOver(RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
                // Rows can only be dropped onto rows of the same view type. Positions are shifted
                // by the header count because logs has no header entries; for example, with one
                // header, adapter position 3 is logs index 2.
                if (current.getItemViewType() != target.getItemViewType()) return false;
                int currentPosition = current.getAdapterPosition() - itemList.getHeaderCount();
                int targetPosition = target.getAdapterPosition() - itemList.getHeaderCount();
                // The swap is applied on every step of the drag, so logs already holds the new
                // order when the finger is lifted.
                Collections.swap(logs, currentPosition, targetPosition);
                if (logsAdapter != null) {
                    logsAdapter.notifyItemMoved(currentPosition, targetPosition);
                }
                return true;
            }

            @Override
            public void onItemReleased(RecyclerView.ViewHolder myViewHolder) {

            }
        };

        isDragging = false;
        dragStateListener = new SwipeListener() {
            @Override
            public void onSwiped(RecyclerView.ViewHolder myViewHolder, int states) {
                // 2 means a drag started: page scrolling is blocked and the row is raised. 0 means
                // it ended: scrolling is restored, the row is reset, and message 0 is sent so the
                // handler can act on the new order.
                if (states == 2) {
                    isDragging = true;
                    scrollView.setIsmove(true);
                    myViewHolder.itemView.setElevation(30);
                    myViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(NewInvoicesActivity.this, R.color.invoice_details_biao));
                } else if (states == 0) {
                    isDragging = false;
                    scrollView.setIsmove(false);
                    handler.sendEmptyMessage(0);
                    myViewHolder.itemView.setElevation(0);
                    ViewCompat.setBackground(myViewHolder.itemView, ContextCompat.getDrawable(NewInvoicesActivity.this, R.color.white));
                }
            }
        };


        itemMenuClickListener = new com.yanzhenjie.recyclerview.swipe.g_2() {
            @Override
            public void a(o_2 menuBridge, int adapterPosition) {
                menuBridge.a();
                int direction = menuBridge.b();
                menuBridge.c();
                if (direction == -1) {
                    // A null status is treated as a plain item. Plain items are only removed. Time
                    // and expense lines first release their linked records so they can be billed
                    // again.
                    if (logs.get(adapterPosition).getLogStatus() == null || "Item".equals(logs.get(adapterPosition).getLogStatus())) {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ITEM_REMOVE");
                    } else if ("Time".equals(logs.get(adapterPosition).getLogStatus())) {
                        //如果是time 删除
                        if (items.get(adapterPosition).getItemsDBID() != null && !"".equals(items.get(adapterPosition).getItemsDBID())) {
                            MyTimeDao myTimeDao = app.getDatabaseAccess().getTimeById(items.get(adapterPosition).getItemsDBID());
                            // A released record goes back to "Waitbilled" when it has no client
                            // and to "Unbilled" when it has one.
                            if (myTimeDao.getWhichClient() == null || "".equals(myTimeDao.getWhichClient())) {
                                myTimeDao.setStatus("Waitbilled");
                                dataManager.updateTime(myTimeDao);
                            } else {
                                myTimeDao.setStatus("Unbilled");
                                dataManager.updateTime(myTimeDao);
                            }

                        }
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_TIME_REMOVE");

                    } else if ("Expense".equals(logs.get(adapterPosition).getLogStatus())) {
                        //如果是expense 删除
                        if (items.get(adapterPosition).getItemsDBID() != null && !"".equals(items.get(adapterPosition).getItemsDBID())) {
                            // One expense line can carry several expense IDs separated by commas.
                            // Empty parts are skipped; for example, "12,,15" releases 12 and 15.
                            String[] dbids = items.get(adapterPosition).getItemsDBID().split(",");
                            for (int j = 0; dbids.length > j; j++) {
                                if (dbids[j] != null && !"".equals(dbids[j])) {
                                    ExpensesDao expensesDao = app.getDatabaseAccess().getExpenseById(dbids[j]);
                                    if (expensesDao.getWhichClient() == null || "".equals(expensesDao.getWhichClient())) {
                                        expensesDao.setStatus("Waitbilled");
                                        dataManager.updateExpense(expensesDao);

                                    } else {
                                        expensesDao.setStatus("Unbilled");
                                        dataManager.updateExpense(expensesDao);
                                    }

                                }
                            }
                        }
                    }

                    // logs and items are parallel lists indexed alike. Both must lose the same
                    // position, or every later row would pair with the wrong item.
                    logs.remove(adapterPosition);
                    items.remove(adapterPosition);
                    if (logsAdapter != null) {
                        logsAdapter.notifyItemRemoved(adapterPosition);
                    }
                    // Message 0 signals the handler after the list changes, as it does after a
                    // drag ends.
                    handler.sendEmptyMessage(0);
                }
            }
        };

        attachmentClickListener = new e_2() {
            @Override
            public void b(View view, int adapterPosition) {
                if (!AppUtils.isAllowed()) {
                    return;
                }
                // With no attachments the row is a placeholder, so there is nothing to open.
                if (attachments.size() <= 0) {
                    return;
                }
                openAttachmentDetails(adapterPosition);

            }
        };

        attachmentMenuClickListener = new com.yanzhenjie.recyclerview.swipe.g_2() {
            @Override
            public void a(o_2 menuBridge, int adapterPosition) {
                menuBridge.a();
                int direction = menuBridge.b();
                menuBridge.c();
                if (direction == -1) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_REMOVE");
                    // The image file is deleted before the entry is removed, because the path is
                    // read from the entry.
                    File file = new File(attachments.get(adapterPosition).getImagePath());
                    file.delete();
                    Picasso.with(activity).k("file://"
                            + attachments.get(adapterPosition).getImagePath());
                    attachments.remove(adapterPosition);
                    refreshAttachments();
                }
            }
        };

        pdfStyleLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                // Template indexes 0–4 map to CLASSIC, TYPEWRITER, SQUARES, LINES and SIMPLE for
                // analytics only. Any other index logs nothing but still triggers a reload.
                int index = result.getData().getIntExtra("TEMPLATE_Index", 0);
                switch (index) {
                    case 0:
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_TEMPLATE_CLASSIC");
                        break;
                    case 1:
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_TEMPLATE_TYPEWRITER");
                        break;
                    case 2:
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_TEMPLATE_SQUARES");
                        break;
                    case 3:
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_TEMPLATE_LINES");
                        break;
                    case 4:
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_TEMPLATE_SIMPLE");
                        break;
                    default:
                        break;
                }
                // Rendering runs on a new thread with the spinner shown. loadRunnable reports back
                // through the handler (1001, or 102 on failure).
                startSpinner();
                Thread thread = new Thread(loadRunnable);
                thread.start();
            }
        });

        logoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                int addLogoType = result.getData().getIntExtra("AddLogoType", 0);
                switch (addLogoType) {
                    case 1:
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_CHAGE_TAKEPHOTO");
                        break;
                    case 2:
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_CHAGE_GALLERY");
                        break;
                    case 3:
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_CHAGE_BROWSE");
                        break;
                    case 4:
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_CHAGE_DESIGN");
                        break;
                    default:
                        break;
                }

                // The logo show or hide state is read from preferences after the logo screen
                // closes.
                if (prefs.getBoolean("is_showLogo", false)) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_SHOW");
                } else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_HIDE");
                }

                startSpinner();
                Thread thread = new Thread(loadRunnable);
                thread.start();

            }
        });

    }

}
