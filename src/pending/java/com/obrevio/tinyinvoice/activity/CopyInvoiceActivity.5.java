package com.obrevio.tinyinvoice.activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.InvoiceAddClientsAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.view.AttachmentDialog;
import com.obrevio.tinyinvoice.view.ChoiceDialog;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.google.android.material.appbar.AppBarLayout;

import app.db.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.AppUtils;
import app.util.InvoiceFiles;
import app.util.RequestCallback;

public class CopyInvoiceActivity extends BaseActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, Handler.Callback{

    private String invoiceType;
    private String inCompanys;
    private ArrayList<AttachmentDao> attachments;// 图片数组

    private double balanceDueOriginal = 0.0;
    private InvoiceDao sourceInvoice = null;
    private InvoiceDao currentInvoice = null;
    private ClientDao client;

    private HashMap<String, ClientDao> clientMap = new HashMap<>();
    private boolean clientSelected = false;

    private String[] hasLogArray = new String[0];
    private double deductedTax = 0;

    private ArrayList<String> attachmentPaths = new ArrayList<>();
    private ArrayList<ItemsDao> items2 = new ArrayList<>();
    private Map<String, LogsDao> logsByKey = new HashMap<>();
    private boolean useSubTaxTwo = false;
    private MyApplication app;
    private SharedPreferences preferences;
    private CopyInvoiceActivity activity;
    private TextView headerText, dateText, statusText;
    private String clientName = "";
    private String clientEmail = "";

    private final int requestCode;
    int counter = 0;
    private String dueDate;
    private String clientCompanyName;
    private double discountPercent = 0.0;
    private double discount = 0.0;
    private double subTotal = 0.0;
    private ImageView addImageView;
    private Integer sentStatus = 0;
    private String note;
    private int taxType = 1;

    private long constantCreateDate = 0;
    private double primaryTaxRate;
    private String primaryTaxName;
    private double compoundTaxNum;
    private String compoundTaxAbbr;
    private String isReadNotification = "";
    private RecyclerViewNoBugLinearLayoutManager layoutManager;
    private String invoiceDate;
    private ConstraintLayout clientLayout;
    private String sortDate;
    private DatabaseAccess dbHelper;
    private Integer syncStatus = 0;
    private String status = "";
    private String belongClientId;
    private String invoiceId;
    private String invoiceSign;
    private double balanceDue2 = 0.0;
    private String invoiceTerms = "";
    private String cachedText;
    private double totalMoney = 0.0;
    private double creditAmount = 0.0;
    private double withHoldingMoney = 0.0;
    private double withHoldingTax = 0.0;
    private boolean useWithHolding;
    private String withHoldingName;
    private String belongFolderId = "";
    private String invoiceNum;
    private long latestPaymentDate = 0;
    private double amountPaid = 0.0;
    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";
    private ArrayList<PayHistoryDao> payHistories;
    private double shippingMoney = 0;
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";
    private String whoHas;
    private String sentStatus2 = "";
    private String smsSentStatus = "";
    private String clientAddress = "";
    private boolean isSaved = false;

    private int cachedCount;


    private Uri photoUri;
    private String downloadPath;
    private boolean perItemInclusive = false;
    private String poNumber = "";

    private String deductedAbbr;

    private int discountType;

    private String payPalAddress = "";
    private String bcInfoA = "";

    private String bankName = "";
    private String beneficiaryName = "";
    private String beneficiaryAccount = "";
    private String paymentInfoNote = "";

    private String makeChequesAddress = "";

    private int showPayPal = 1;
    private int showBankTransfer = 1;
    private int showCheques = 1;
    private String dataUpdateVersion = "";
    private String dataCreationVersion = "";
    private int isCreateInv2;
    private ImageView imageView;
    private SharedPreferences.Editor prefsEditor;
    private static String cameraImageName = "";
    // 界面控件
    private MyScrollView11 scrollView;

    AttachmentDialog imageSourceDialog;
    private InvoiceAddClientsAdapter clientAdapter;

    private ActivityResultLauncher<Intent> pickImageLauncher;
    private ActivityResultLauncher<Intent> changeStyleLauncher;
    private boolean isPreviewing;
    private Runnable previewRunnable;
    int photoPollCount;

    /**
     * Copies every field of sourceInvoice into this activity's state, rebuilds attachments, logs
     * and placeholder items, then refreshes the UI. sourceInvoice must be non-null.
     */
    private void loadInvoice() {
        isSaved = false;
        counter = dbHelper.countUserInvoices();
        clientMap.clear();
        clientMap.putAll(dbHelper.getClientMapForUser());

        logsByKey.clear();
        items2.clear();

        // currentInvoice refers to the same object as sourceInvoice, so changes made through
        // either one are seen by both.
        currentInvoice = sourceInvoice;
        MyApplication.dataChanged = false;

        primaryTaxRate = AppUtils.toDouble(sourceInvoice.getMySingleTaxNum());

        compoundTaxNum = AppUtils.toDouble(sourceInvoice.getMycompoundTaxNum());
        primaryTaxName = sourceInvoice.getMySingleTaxAbbr();
        compoundTaxAbbr = sourceInvoice.getMyCompoundTaxAbbr();
        discount = AppUtils.toDouble(sourceInvoice.getDiscount());
        discountPercent = AppUtils.toDouble(sourceInvoice.getDiscountPercent());
        discountType = sourceInvoice.getIsUseDiscountPercent();
        taxType = sourceInvoice.getInvTaxType();
        // apply() writes the tax type in the background. The invoice id further down uses commit()
        // and is written synchronously.
        prefsEditor.putInt("currenttaxtype",taxType).apply();
        if (sourceInvoice.getInvUseSubTaxTwo()==1) {
            useSubTaxTwo = true;
        } else {
            useSubTaxTwo = false;
        }


        if (sourceInvoice.getInvUseWithHolding()==1) {
            useWithHolding = true;
        } else {
            useWithHolding = false;
        }

        if (sourceInvoice.getWithHoldingTax()!=null) {
            withHoldingTax = AppUtils.toDouble(sourceInvoice.getWithHoldingTax());
        }

        if (sourceInvoice.getWithHoldingMoney()!=null) {
            withHoldingMoney = AppUtils.toDouble(sourceInvoice.getWithHoldingMoney());
        }

        firstTaxInclusive = sourceInvoice.getFirstInvoiceTaxInclusive();
        secondTaxInclusive = sourceInvoice.getSecondInvoiceTaxInclusive();
        // Missing inclusive flags default to "NO" so later string comparisons never see null.
        if (firstTaxInclusive == null) {
            firstTaxInclusive = "NO";
        }
        if (secondTaxInclusive == null) {
            secondTaxInclusive = "NO";
        }

        deductedAbbr = sourceInvoice.getInvDeductedAbbr();
        deductedTax = sourceInvoice.getInvDeductedTax();

        if (sourceInvoice.getInvPerItemInclusive()==1) {
            perItemInclusive = true;
        } else {
            perItemInclusive = false;
        }


        payPalAddress = sourceInvoice.getInvPayPalAddress();
        bcInfoA = sourceInvoice.getInvMakeChequesName();
        paymentInfoNote = sourceInvoice.getInvPaymentInfoNote();
        bankName = sourceInvoice.getInvBankName();
        beneficiaryName = sourceInvoice.getInvBeneficiaryName();
        beneficiaryAccount = sourceInvoice.getInvBeneficiaryAccountNumber();
        makeChequesAddress = sourceInvoice.getInvMakeChequesAddress();
        showPayPal = sourceInvoice.getInvIsShowPayPalOn();
        showBankTransfer = sourceInvoice.getInvIsShowBankTransferOn();
        showCheques = sourceInvoice.getInvIsShowChequesOn();
        withHoldingName = sourceInvoice.getWithHoldingName();

        clientName = sourceInvoice.getObjectId();
        clientEmail = sourceInvoice.getUpdatedAt();
        subTotal = AppUtils.toDouble(sourceInvoice.getSubTotalNum());
        dueDate = sourceInvoice.getDueDate();
        sentStatus = sourceInvoice.getIsSent();
        invoiceType = sourceInvoice.getInvoiceType();
        status = sourceInvoice.getStatus();

        balanceDue2 = AppUtils.toDouble(sourceInvoice.getBalanceDue());
        balanceDueOriginal = AppUtils.toDouble(sourceInvoice.getBalanceDueOriginal());
        invoiceTerms = sourceInvoice.getInvoiceTerms();
        whoHas = sourceInvoice.getWhoHas();
        syncStatus = sourceInvoice.getSyncStatus();
        isReadNotification = sourceInvoice.getIsReadNotification();

        if (sourceInvoice.getCreditMoney()!=null) {
            creditAmount = AppUtils.toDouble(sourceInvoice.getCreditMoney());
        }
        totalMoney = AppUtils.toDouble(sourceInvoice.getTotalMoney());
        inCompanys = sourceInvoice.getInCompanys();
        amountPaid = AppUtils.toDouble(sourceInvoice.getPaidNum());
        latestPaymentDate = sourceInvoice.getLatestPaymentDate();

        // A null or empty shipping value counts as zero instead of being passed to the parser.
        if (sourceInvoice.getShippingMoney() == null || "".equals(sourceInvoice.getShippingMoney())) {
            shippingMoney = 0;
        } else {
            shippingMoney = AppUtils.toDouble(sourceInvoice.getShippingMoney());
        }

        // Ship and folder fields keep their prior value, an empty string by default, when the
        // source field is null.
        if (sourceInvoice.getShipDate()!=null) {
            shipDate = sourceInvoice.getShipDate();
        }
        if (sourceInvoice.getShipFOB()!=null) {
            shipFob = sourceInvoice.getShipFOB();
        }
        if (sourceInvoice.getShipTracking()!=null) {
            shipTracking = sourceInvoice.getShipTracking();
        }
        if (sourceInvoice.getShipVia()!=null) {
            shipVia = sourceInvoice.getShipVia();
        }
        if (sourceInvoice.getBelongFolderID()!=null) {
            belongFolderId = sourceInvoice.getBelongFolderID();
        }
        invoiceNum =  sourceInvoice.getInvoiceNum();
        note = sourceInvoice.getNote();
        invoiceDate = sourceInvoice.getCreateDate();
        sortDate = sourceInvoice.getSortDate();

        invoiceId = sourceInvoice.getInvoiceID();
        invoiceSign = sourceInvoice.getInvoiceSign();
        sentStatus2 = sourceInvoice.getSentStatus();
        smsSentStatus = sourceInvoice.getSmsSentStatus();
        constantCreateDate = sourceInvoice.getConstantCreateDate();
        isCreateInv2 = sourceInvoice.getIsCreateInv();
        cachedCount = sourceInvoice.getIsPartialInv();
        poNumber = sourceInvoice.getPONumber();

        if (sourceInvoice.getDataCreationVersion()!=null) {
            dataCreationVersion = sourceInvoice.getDataCreationVersion();
        }
        if (sourceInvoice.getDataUpdateVersion()!=null) {
            dataUpdateVersion = sourceInvoice.getDataUpdateVersion();
        }

        clientCompanyName = sourceInvoice.getInvoiceClientCompanyName();

        if (sourceInvoice.getBelongClientID()!=null) {
            belongClientId = sourceInvoice.getBelongClientID();
        }

        // commit() blocks until the invoice id is stored, so code that reads the preference right
        // after this sees the new id.
        prefsEditor.putString("invoiceDBID", invoiceId);
        prefsEditor.commit();
        AttachmentDao attachmentDao = new AttachmentDao();
        int k = 0;
        if (sourceInvoice.getInvoiceImage0() != null) {
            String imaPath = sourceInvoice.getInvoiceImage0().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao.setImagePath(imaPath);
            attachmentDao.setImageName(sourceInvoice.getImageZeroName());
            attachmentDao.setImageDescription(sourceInvoice.getImageZeroDescription());
            app.unsyncedAttachmentDaos.add(attachmentDao);
            k += 1;
            // Only the first stored image can change downloadPath. When it does not sit under the
            // current download folder, later generated attachment paths fall back to the
            // TinyInvoice/invoicesPhoto folder under the storage root.
            if (!imaPath.contains(downloadPath)) {
                downloadPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
            }
        } else {
            AppLog.logDebug("getInvoiceImage0111122222:");
        }
        AttachmentDao attachmentDao1 = new AttachmentDao();
        if (sourceInvoice.getInvoiceImage1() != null) {
            String imaPath1 = sourceInvoice.getInvoiceImage1().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao1.setImagePath(imaPath1);
            attachmentDao1.setImageName(sourceInvoice.getImageOneName());
            attachmentDao1.setImageDescription(sourceInvoice.getImageOneDescription());
            app.unsyncedAttachmentDaos.add(attachmentDao1);
            k += 1;
        }
        AttachmentDao attachmentDao2 = new AttachmentDao();
        if (sourceInvoice.getInvoiceImage2() != null) {
            String imaPath2 = sourceInvoice.getInvoiceImage2().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao2.setImagePath(imaPath2);
            attachmentDao2.setImageName(sourceInvoice.getImageTwoName());
            attachmentDao2.setImageDescription(sourceInvoice.getImageTwoDescription());
            app.unsyncedAttachmentDaos.add(attachmentDao2);
            k += 1;
        }
        AttachmentDao attachmentDao3 = new AttachmentDao();
        if (sourceInvoice.getInvoiceImage3() != null) {
            String imaPath3 = sourceInvoice.getInvoiceImage3().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao3.setImagePath(imaPath3);
            attachmentDao3.setImageName(sourceInvoice.getImageThreeName());
            attachmentDao3.setImageDescription(sourceInvoice.getImageThreeDescription());
            app.unsyncedAttachmentDaos.add(attachmentDao3);
            k += 1;
        }

        if (sourceInvoice.getInvAttachmentName() != null && sourceInvoice.getInvAttachmentName().length() > 0 && sourceInvoice.getInvAttachmentDescription() != null && sourceInvoice.getInvAttachmentDescription().length() > 0) {
            // The split regex "[|]" matches a literal pipe. A bare "|" would be an empty
            // alternation and split between every character.
            String[] attachNameArray = sourceInvoice.getInvAttachmentName().split("[|]");
            String[] attachDesArray = sourceInvoice.getInvAttachmentDescription().split("[|]");
            if (attachNameArray.length > 0) {
                // Names beyond the k stored image slots become extra attachments. Index i starts
                // at k, so with 2 stored images and 5 names, entries 2, 3 and 4 are added with
                // paths like <downloadPath>/<invoiceID>_2_.jpg.
                if (attachNameArray.length > k) {
                    for (int i = k; i < attachNameArray.length; i++) {
                        String path = downloadPath + "/" + sourceInvoice.getInvoiceID() + "_" + i + "_" + ".jpg";
                        AttachmentDao attachmentDao4 = new AttachmentDao();
                        attachmentDao4.setImagePath(path);
                        attachmentDao4.setImageName(attachNameArray[i]);
                        // The description list may be shorter than the name list. A missing
                        // description becomes an empty string instead of raising an index error.
                        if (attachDesArray.length > i) {
                            attachmentDao4.setImageDescription(attachDesArray[i]);
                        } else {
                            attachmentDao4.setImageDescription("");
                        }
                        // For a copied invoice, the extra attachments join the same unsynced list
                        // as the stored images. Otherwise they go to app.attachmentDaos, which the
                        // filter below never inspects.
                        if (preferences.getBoolean("current_invoice_isCopy", false)) {// 是否为要复制的invoice
                            app.unsyncedAttachmentDaos.add(attachmentDao4);
                        } else {
                            app.attachmentDaos.add(attachmentDao4);
                        }
                    }
                }

            }

        }
        // attachments is the same list object as app.unsyncedAttachmentDaos, not a copy. Removing
        // or adding here also changes the shared application list.
        attachments = app.unsyncedAttachmentDaos;

        // The loop walks backwards so remove(j) does not shift entries that have not been checked
        // yet. A size check that throws leaves that entry in the list.
        for (int j = attachments.size() - 1; j >= 0; j--) {
            // Drop attachments whose file is missing or empty
            File file = new File(attachments.get(j).getImagePath());
            try {
                // An attachment whose file is missing, or whose size is zero or less, is dropped
                // before display.
                if (!file.exists() || AppUtils.getFileSize(file) <= 0) {
                    attachments.remove(j);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        String logstrs = sourceInvoice.getHasLogs();
        // clientAddress receives the raw log string, and it may be null.
        clientAddress = logstrs;
        // hasLogArray is reset first, so a null log string leaves it empty rather than holding the
        // previous invoice's values.
        hasLogArray = new String[0];
        if (logstrs != null) {
            hasLogArray = logstrs.split("[,]");
        }


        ArrayList<LogsDao> dltLogDaos = app.unsyncedLogDaos;
        sortLogsBySortTag(dltLogDaos);
        attachmentPaths.clear();
        for (int i = 0; i < app.unsyncedLogDaos.size(); i++) {// 勾选inv里面所有的log
            attachmentPaths.add(app.unsyncedLogDaos.get(i).getLogsID());
        }


        // One placeholder item with empty name, id and log fields is appended per log id. The
        // items are added to the shared unsynced list without clearing it first, so repeated loads
        // add more.
        for (int i = 0; i < attachmentPaths.size(); i++) {// 有多少个log model里面就有多少个ItemsDao
            ItemsDao itemsDao = new ItemsDao();
            itemsDao.setItemName("");
            itemsDao.setItemsDBID("");
            itemsDao.setHasLogs("");
            app.unsyncedItemDaos.add(itemsDao);// 根据log多少创建数组
        }

        refreshUi();
    }

    /**
     * Marks the invoice as fully paid, adds a corresponding payment history entry,
     * and refreshes the displayed information.
     */
    private void markFullyPaid() {
        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PAID_MARKPAID");

        // Create a new payment history record
        PayHistoryDao newEntry = new PayHistoryDao();
        newEntry.setPayHistoryID(app.generateUuid());
        newEntry.setAccessDate(AppUtils.formatDate(new Date()));

        // Set current balance due as the payment amount
        newEntry.setCurrentAmount(AppUtils.formatMoney(balanceDue2));

        // Set a default note indicating full payment
        String paymentNote = activity.getResources().getString(R.string.textviewfullypaid);
        newEntry.setNote(paymentNote);

        // Set payment date to current date/time
        Calendar calendar = Calendar.getInstance();
        newEntry.setPayDate(AppUtils.formatDate(calendar.getTime()));
        newEntry.setPayDatetime(calendar.getTimeInMillis());
        newEntry.setAccessDatetime(System.currentTimeMillis());

        // Ensure this entry will be synced
        newEntry.setSyncStatus(0);

        // Link this payment to the current invoice
        newEntry.setBelongInvoiceID(invoiceId);

        newEntry.setUpdataTag(1);

        // Record app version for data compatibility
        newEntry.setDataCreationVersion(AppUtils.getAppVersion(activity));

        // Save the new payment history entry to the database
        dbHelper.savePayHistory(newEntry);

        // Update the latest payment date and flag the data as changed
        latestPaymentDate = calendar.getTimeInMillis();
        MyApplication.dataChanged = true;

        refreshTotals();
        refreshInvoiceViews();

        // Show loading and rerun the background task when requested
        if (isPreviewing) {
            startLoadingAnimation();
            new Thread(previewRunnable).start();
        }
    }

    /**
     * Turns the pending photos into attachments, up to 8 in total.
     * When they would bring the count to four or more, the limit check
     * decides whether to go on; after a second rejected attempt the
     * pending photos are dropped.
     */
    private void savePendingPhotos() {
        boolean hasPending = app.settingsMap.size() > 0;
        // The limit check runs only when there are pending photos and pending plus existing would
        // reach 4. For example, 1 pending with 3 existing gives 4 and triggers the check, while 1
        // pending with 2 existing does not.
        boolean isFull = hasPending && (app.settingsMap.size() + attachments.size()) >= 4;

        if (!isFull || checkAttachmentLimit(attachments.size(), "", "")) {
            for (Map.Entry<String, String> entry : app.settingsMap.entrySet()) {
                // Each photo is added only while the list holds fewer than 8. Any pending photos
                // past that are skipped but still cleared below.
                if (attachments.size() < 8) {
                    generateImageName();
                    File sourceFile = new File(entry.getValue());

                    Bitmap resizedBitmap = BitmapUtils.resizeBitmap(
                            AppUtils.loadBitmapFromUri(activity, Uri.fromFile(sourceFile), app),
                            800,
                            800
                    );
                    // Each photo is scaled with 800 by 800 passed to the resize helper and written
                    // under a freshly generated name in downloadPath.
                    BitmapUtils.saveBitmap(resizedBitmap, downloadPath, "/" + cameraImageName);

                    File targetFile = new File(downloadPath, "/" + cameraImageName);
                    photoUri = Uri.fromFile(targetFile);

                    if (photoUri != null) {
                        addAttachment(4);
                    }

                    // The resized bitmap is recycled once written, and it may be null when loading
                    // or resizing fails.
                    if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                        resizedBitmap.recycle();
                        System.gc();
                    }
                }
            }
            photoPollCount = 0;
            app.settingsMap.clear();
        } else {
            // The first rejected attempt keeps the pending photos and counts it. The second
            // rejected attempt clears them and resets the counter.
            if (photoPollCount == 1) {
                photoPollCount = 0;
                app.settingsMap.clear();
            } else {
                photoPollCount++;
            }
        }
    }

    /**
     * Show a dialog asking whether to save or delete the current item.
     */
    private void showSaveDialog() {
        String title = activity.getResources().getString(R.string.savedialog_title_invocie);

        // Credit memos are matched under both spellings, "CreditMemos" and "Credit Memos". Any
        // other type keeps the invoice title.
        if ("Estimates".equals(invoiceType)) {
            title = activity.getResources().getString(R.string.savedialog_title_estimate);
        } else if ("Purchase Orders".equals(invoiceType)) {
            title = activity.getResources().getString(R.string.savedialog_title_purchae);
        } else if ("CreditMemos".equals(invoiceType) || "Credit Memos".equals(invoiceType)) {
            title = activity.getResources().getString(R.string.savedialog_title_credit);
        }

        ChoiceDialog saveDialog = new ChoiceDialog(activity, R.style.Dialog, title);
        saveDialog.setConfirmListener(new ChoiceDialog.SaveConfirmListener() {
            @Override
            public void onDelete() {
                AnalyticsTracker.getInstance().trackFunctionEvent(
                        app.getApplicationContext(),
                        invoiceType,
                        "_COPYTO_DELETE"
                );
                saveAndCleanup();
            }

            @Override
            public void onSave() {
                saveInvoice(0);
            }

            @Override
            public void onCancel() {
                // No action needed
            }
        });

        // The dialog is not shown while the activity is finishing.
        if (!activity.isFinishing()) {
            saveDialog.show();
        }
    }

    /**
     * Show a dialog to select the source for image attachment.
     * Options include choosing a photo, taking a photo, or scanning a document.
     */
    private void showImageSourceDialog() {
        if (imageSourceDialog == null) {
            imageSourceDialog = new AttachmentDialog(
                    activity,
                    R.style.Dialog,
                    0
            );

            imageSourceDialog.setListener(new AttachmentDialog.AttachmentListener() {
                @Override
                public void onChoosePhoto() {
                    generateImageName();

                    // Configure intent to pick an image from the gallery
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);

                    pickImageLauncher.launch(intent);
                }

                @Override
                public void onScanDocument() {
                    generateImageName();
                    app.setViewMode(1005);

                    // If the permission check has not passed yet, request it before opening the camera
                    if (!activity.isrequestCheck2) {
                        setRequestPermissions(new RequestCallback() {
                            @Override
                            public void Request() {
                                openCameraSourceZero();
                            }
                        });
                        prefsEditor.putBoolean("isFilter", true).commit();
                        activity.requstPermisstion(2);
                    } else {
                        openCameraSourceZero();
                    }
                }

                @Override
                public void onTakePhoto() {
                    generateImageName();
                    app.setViewMode(1004);

                    // If the permission check has not passed yet, request it before opening the camera
                    if (!activity.isrequestCheck2) {
                        setRequestPermissions(new RequestCallback() {
                            @Override
                            public void Request() {
                                openCameraSourceOne();
                            }
                        });
                        prefsEditor.putBoolean("isFilter", false).commit();
                        activity.requstPermisstion(2);
                    } else {
                        openCameraSourceOne();
                    }
                }
            });
        }

        if (!activity.isFinishing()) {
            imageSourceDialog.show();
        }
    }

    /**
     * Add a new attachment item based on the selected photo URI.
     *
     * @param source the source type of the image; 4 skips opening the details
     */
    private void addAttachment(int source) {
        try {
            AttachmentDao newAttachment = new AttachmentDao();
            // Set default (empty) description
            newAttachment.setImageDescription("");

            // Set a default attachment name like "Attachment #N"
            String attachmentName = activity.getResources().getString(R.string.attachment)
                    + " #" + (attachments.size() + 1);
            newAttachment.setImageName(attachmentName);

            // Set the file path from the selected URI
            newAttachment.setImagePath(photoUri.getPath());

            // Add to the current attachments list and update UI
            attachments.add(newAttachment);
            refreshAttachments();

            // Unless added from the pending photos (source 4), open the new attachment for editing
            if (source != 4) {
                openAttachmentDetails(attachments.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launch the PDF style selection screen when allowed.
     */
    private void openPdfChangeStyle() {
        if (AppUtils.canChangeStyle()) {
            Intent intent = new Intent(activity, PDFChangeStyleActivity.class);
            changeStyleLauncher.launch(intent);
        }
    }

    /**
     * If a client was recently selected in the app, apply it to this invoice
     * and clear the pending client after binding.
     */
    private void loadPendingClient() {
        // The pending client is read, bound and then cleared, so it is applied at most once per
        // selection.
        if (app.getClientDao() != null) {
            clientSelected = true;
            bindClient(app.getClientDao());
            client = app.getClientDao();
            app.setClientDao(null);
        }
    }

    /**
     * Show title and value in one label, the title in bold dark text.
     * If value is empty, only the title is shown.
     *
     * @param title the label title
     * @param value the text shown after the title
     */
    private void setStyledLabel(String title, String value) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Append title (and value if provided)
        if (!"".equals(value)) {
            builder.append(title + " " + value);
        } else {
            builder.append(title);
        }

        int titleLength = title.length();

        // Apply dark color to the title portion
        builder.setSpan(
                new ForegroundColorSpan(activity.getColor(R.color.color_ff222222)),
                0,
                titleLength,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        );

        // Make the title portion bold
        builder.setSpan(
                new StyleSpan(Typeface.BOLD),
                0,
                titleLength,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        );

        dateText.setText(builder);
    }


}
