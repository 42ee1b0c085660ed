package com.obrevio.tinyinvoice.activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.view.InvoiceMoreDialog;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.obrevio.tinyinvoice.view.HistoryDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.AppBarLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;

import app.db.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.util.AccessCallback;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.SyncManager;

public class CopyInvoiceActivity extends BaseActivity implements View.OnClickListener,
        AppBarLayout.OnOffsetChangedListener, Handler.Callback {
    private CopyInvoiceActivity activity;
    private DatabaseAccess dbHelper;
    private MyApplication app;
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;

    private MyScrollView11 scrollView;


    InvoiceMoreDialog moreDialog;

    private InvoiceDao invoiceDao;
    private String invoiceId;
    private String currencyCode;
    private String invoiceNumber;
    private String invoiceType;
    private String clientName = "";
    private String clientEmail = "";
    private double subTotal = 0.0;
    private double taxTotal = 0.0;
    private double discountTotal = 0.0;
    private Integer sentStatus;
    private String status = "";
    private double balanceDue2 = 0.0;
    private String termsText = "";
    private double creditAmount = 0.0;
    private String invoiceDate;


    private String downloadPath;
    private String originalImagePath;
    private String downloadFolderPath;
    private static File cacheFile;
    private File downloadDir;

    private ConstraintLayout contentLayout;
    private ConstraintLayout detailLayout;
    private ConstraintLayout infoLayout;
    private ConstraintLayout bottomActionLayout;
    private TextView invoiceNumberLabel;
    private TextView detailText;
    private TextView headerText;
    private TextView noteText;
    private TextView extraText;
    private ImageView logoView;
    private RelativeLayout actionLayout;
    private RelativeLayout emptyLayout;
    private RelativeLayout pdfEmptyLayout;
    private PDFView pdfView;
    private RelativeLayout loadingLayout;
    private ImageView loadingIcon;
    private SwipeRecyclerView swipeRecyclerView;

    private RelativeLayout creditLayout;
    private TextView creditText;
    private TextView creditLabel;

    private ArrayList<ExpensesDao> expenseList = new ArrayList<>();

    private double balanceDueOriginal = 0.0;

    private String invoiceSign;

    ArrayList<String> moreMenuItems;

    int counter = 0;
    boolean hasChanges = false;

    int layoutHeight;

    int itemIndex;

    RotateAnimation loadingAnimation;

    private File previewPdfFile;
    private Handler handler;
    private Runnable previewRunnable;
    private boolean isPreviewing;

    //监听附件返回信息启动器
    private ActivityResultLauncher<Intent> attachmentDetailsLauncher;
    // 签名启动器
    private ActivityResultLauncher<Intent> signatureLauncher;

    private AccessCallback pdfExportOptions;


    /**
     * Payment history dialog. The created date falls back to the parsed invoiceDate whenever
     * constantCreateDate is 0 or negative, so invoiceDate must be parseable in that case.
     */
    private void showPaymentDialog() {
        long createDate = constantCreateDate <= 0L ? AppUtils.parseDateMillis(invoiceDate) : constantCreateDate;

        HistoryDialog historyDialog = new HistoryDialog(activity, R.style.Dialog, app, 0);

        historyDialog.setHistory(createDate, sentStatus2, smsSentStatus, payHistories);


        // Showing a dialog on a finishing activity would fail, so it is only shown while the
        // activity is alive.
        if (!activity.isFinishing()) {
            historyDialog.show();
        }


    }

    /**
     * Rebuilds the More menu from scratch each time it opens. The switch below depends on the
     * order of these items, because the item positions shift with the invoice type. For an
     * ordinary invoice the order is SMS, sent toggle, add credit, sign, export, print. For a
     * credit memo there is no add credit item, so sign, export and print move up one position
     * each.
     */
    private void showMoreDialog() {
        moreMenuItems.clear();
        moreMenuItems.add(activity.getResources().getString(R.string.message_sms));

        // sentStatus is an Integer that is unboxed here, so it must be set before the menu opens.
        if (sentStatus == 1) {
            moreMenuItems.add(activity.getResources().getString(R.string.mark_as_unsent));
        } else {
            moreMenuItems.add(activity.getResources().getString(R.string.mark_as_sent));
        }

        // Both spellings of the credit memo type are checked, and either one hides the add credit
        // item.
        if (!"CreditMemos".equals(invoiceType) && !"Credit Memos".equals(invoiceType)) {
            moreMenuItems.add(activity.getResources().getString(R.string.addcredits));
        }
        moreMenuItems.add(activity.getResources().getString(R.string.sign));
        moreMenuItems.add(activity.getResources().getString(R.string.export_as_pdf));
        moreMenuItems.add(activity.getResources().getString(R.string.print));
        // The delete option is added by the helper at the end of the list. Its selection arrives
        // through onLastItemSelected, not onItemSelected, so it takes no index in the switch.
        moreMenuItems = InvoiceHelper.getInstance().withDeleteOption(moreMenuItems, 0, activity);
        moreDialog = new InvoiceMoreDialog(activity, app, R.style.Dialog, 0, moreMenuItems);
        moreDialog.setOnMoreItemListener(new InvoiceMoreDialog.OnMoreItemListener() {
            @Override
            public void onItemSelected(int index) {
                // Each index has to match the item order built above. Cases 2, 3 and 4 branch on
                // the invoice type again for that reason.
                switch (index) {
                    case 0:
                        //短信发送
                        if (checkSendAllowed(counter, true, "PAY61_P", "_1ST_MESSAGE", 1, null)) {
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_MESSAGE");
                            startLoading(4);
                        }
                        break;
                    case 1:
                        //发送状态转化
                        if (sentStatus == 1) {
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_MARKASUNSENT");
                            sentStatus = 0;
                        } else {
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_MARKASSENT");
                            sentStatus = 1;
                        }
                        loadInvoiceInfo();
                        break;
                    case 2:
                        if (!"CreditMemos".equals(invoiceType) && !"Credit Memos".equals(invoiceType)) {
                            //增加貸項
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_ADDCREDIT");
                            // The credit row is only revealed with a zero amount when no credit
                            // exists yet. An existing credit keeps its amount and its visibility.
                            if (creditAmount == 0.0) {
                                creditAmount = 0.0;
                                creditLayout.setVisibility(View.VISIBLE);
                                creditLabel.setVisibility(View.VISIBLE);
                                creditText.setText(AppUtils.formatCurrency(currencyCode, "0.00"));
                            }
                            // commit() writes synchronously, so the flag is stored before anything
                            // reads it later.
                            prefsEditor.putBoolean("isCredit", true);
                            prefsEditor.commit();

                            // The scroll is posted so it runs after the newly shown credit row has
                            // been laid out. The target offset is itemIndex + layoutHeight.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.smoothScrollTo(0,itemIndex+layoutHeight);
                                }
                            });
                        } else {
                            //信用备忘录签名
                            if (AppUtils.isClickAllowed()) {
                                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_SIGN");
                                openSignature(1);
                            }
                        }
                        break;
                    case 3:
                        if (!"CreditMemos".equals(invoiceType) && !"Credit Memos".equals(invoiceType)) {
                            //签名
                            if (AppUtils.isClickAllowed()) {
                                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_SIGN");
                                openSignature(1);
                            }
                        } else {
                            //信用备忘录导出PDF
                            if (checkSendAllowed(counter, true, "PAY61_N", "_1ST_EXPORT", 0, pdfExportOptions)) {
                                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_EXPORT");
                                startLoading(3);
                            }
                        }
                        break;
                    case 4:
                        if (!"CreditMemos".equals(invoiceType) && !"Credit Memos".equals(invoiceType)) {
                            //导出PDF
                            if (checkSendAllowed(counter, true, "PAY61_N", "_1ST_EXPORT", 0, pdfExportOptions)) {
                                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_EXPORT");
                                startLoading(3);
                            }
                        } else {
                            //信用备忘录开打印
                            if (checkSendAllowed(counter, true, "PAY61_O", "_1ST_PRINT", 1, null)) {
                                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_PRINT");
                                startLoading(2);
                            }
                        }
                        break;

                    // Position 5 exists only for ordinary invoices, since a credit memo's menu is
                    // one item shorter.
                    case 5:
                        //打印
                        if (checkSendAllowed(counter, true, "PAY61_O", "_1ST_PRINT", 1, null)) {
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_PRINT");
                            startLoading(2);
                        }
                        break;
                }
            }

            @Override
            public void onLastItemSelected(int index) {
                //资料删除
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_DELETE");
                saveInvoice(2);
            }
        });
        if (!activity.isFinishing()) {
            moreDialog.show();
        }


    }

    /**
     * Opens the signature screen with the invoice identity. index is passed through as
     * sign_source, and the result comes back through signatureLauncher.
     */
    private void openSignature(int index) {
        Intent intent = new Intent(activity, Invoice_SignatureActivity.class);
        intent.putExtra("sign_invoiceType", invoiceType);
        intent.putExtra("sign_invoiceSign", invoiceSign);
        intent.putExtra("sign_invoiceNumber", invoiceNumber);
        intent.putExtra("sign_invoiceID", invoiceId);
        intent.putExtra("sign_source", index);
        signatureLauncher.launch(intent);
    }

    /**
     * Holds only the payments changed in the latest batch, ready for upload. It is cleared before
     * each batch.
     */
    private ArrayList<PayHistoryDao> updatedPayments = new ArrayList<>();
    private Map<String, LogsDao> logsByKey = new HashMap<>();
    private ArrayList<PayHistoryDao> payHistories;


    private ArrayList<AttachmentDao> attachments;



    private long constantCreateDate = 0L;
    private String smsSentStatus = "";
    private String sentStatus2 = "";
    private int pageIndex = 1;


    /**
     * index must be a valid position in attachments. The position is sent along so the result can
     * be matched back to the right attachment.
     */
    private void openAttachmentDetails(int index) {
        Intent intent = new Intent(activity, AttachmentDetailsActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("AttachmentDao", attachments.get(index));
        intent.putExtras(b);
        intent.putExtra("Attachment_Position", index);
        attachmentDetailsLauncher.launch(intent);
    }


    private String payPalAddress = "";
    private String makeChequesName = "";
    private String bankName = "";
    private String beneficiaryName = "";
    private String beneficiaryAccount = "";
    private String paymentInfoNote = "";
    private String makeChequesAddress = "";


    private int showPayPal = 1;
    private int showBankTransfer = 1;
    private int showCheques = 1;


    /**
     * Packs the payment info settings into a temporary InvoiceDao that serves only as a carrier
     * for the intent. It is not the invoice being edited.
     */
    private void openInvoicePaymentInfo(int index) {
        InvoiceDao invoiceDao = new InvoiceDao();
        invoiceDao.setInvPayPalAddress(payPalAddress);
        invoiceDao.setInvMakeChequesName(makeChequesName);
        invoiceDao.setInvBankName(bankName);
        invoiceDao.setInvBeneficiaryName(beneficiaryName);
        invoiceDao.setInvBeneficiaryAccountNumber(beneficiaryAccount);
        invoiceDao.setInvMakeChequesAddress(makeChequesAddress);
        invoiceDao.setInvPaymentInfoNote(paymentInfoNote);
        invoiceDao.setInvIsShowPayPalOn(showPayPal);
        invoiceDao.setInvIsShowBankTransferOn(showBankTransfer);
        invoiceDao.setInvIsShowChequesOn(showCheques);

        Intent intent = new Intent(activity, InvoicePaymentinfoActivity.class);
        intent.putExtra("PaymentInfoInvoiceDao", invoiceDao);
        intent.putExtra("PaymentInfoIn_index", index);
        invoicePaymentInfoLauncher.launch(intent);
    }


    private long latestPaymentDate = 0L;
    private ActivityResultLauncher<Intent> paymentActivityLauncher;
    private ActivityResultLauncher<Intent> invoicePaymentInfoLauncher;


    /**
     * buildDrawViewData runs first so the data is current before the payment screen opens. The
     * balance due is passed as a formatted string.
     */
    private void openPaymentActivity(int index) {


        buildDrawViewData();
        Intent intent = new Intent(activity, PaymentInfoActivity.class);
        intent.putExtra("newinvoiceTotal", AppUtils.formatAmount(Double.valueOf(balanceDue2)));
        paymentActivityLauncher.launch(intent);

    }





    /**
     * Makes sure every storage folder the screen uses exists. downloadFolderPath and downloadPath
     * point to the same folder. The results of mkdirs are not checked.
     */
    private void makefolder() {
        downloadFolderPath = downloadPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download";
        originalImagePath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";

        String pdf1_filepath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Invoices_PDF/";
        String pdf2_filepath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Estimate_PDF/";
        String pdf3_filepath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/PurchaseOrders_PDF/";
        String pdf4_filepath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/CreditMemos_PDF/";
        String pdf5_filepath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/";
        File file1 = new File(pdf1_filepath);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        file1 = new File(pdf2_filepath);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        file1 = new File(pdf3_filepath);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        file1 = new File(pdf4_filepath);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        file1 = new File(pdf5_filepath);
        if (!file1.exists()) {
            file1.mkdirs();
        }


        downloadDir = new File(downloadPath);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        // cacheFile is static, so it is shared by all instances of this activity.
        cacheFile = new File(originalImagePath);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }

    }

    /**
     * Loads the preview PDF whose path is stored in the preferences. If the path is empty or the
     * file is missing, a toast is shown and message 1000 is sent to the handler instead.
     */
    private void openPreviewPdf() {
        if (!preferences.getString("preview_pdf_path", "").equals("")) {
            previewPdfFile = new File(preferences.getString("preview_pdf_path", ""));
            if (previewPdfFile.exists()) {
                loadPdf(previewPdfFile);
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.openthefileerror), Toast.LENGTH_SHORT).show();
                Message megg = new Message();
                megg.what = 1000;
                handler.sendMessage(megg);
            }

        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.openthefileerror), Toast.LENGTH_SHORT).show();
            Message megg = new Message();
            megg.what = 1000;
            handler.sendMessage(megg);
        }
    }

    /**
     * Switches the screen into PDF preview. The editing views are hidden and the PDF placeholder
     * is shown. The PDF view stays INVISIBLE until stopLoadingAnimation makes it visible. The
     * preview is generated on a background thread so the UI thread is not blocked.
     */
    private void enterPreviewMode() {
        isPreviewing = true;

        invoiceNumberLabel.setText("#" + invoiceNumber);
        contentLayout.setVisibility(View.GONE);

        detailLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        logoView.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);


        bottomActionLayout.setVisibility(View.VISIBLE);
        pdfEmptyLayout.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.INVISIBLE);
        startLoadingAnimation();


        new Thread(previewRunnable).start();
    }

    /**
     * Safe to call when no animation is running. It also hides the loading layer and reveals the
     * PDF view.
     */
    private void stopLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        loadingAnimation = null;
        loadingIcon.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
    }

    private void previewInvoice() {
        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW");
        enterPreviewMode();
    }

    /**
     * Asks for confirmation before every recorded payment is unmarked.
     */
    private void showUnmarkPaidDialog() {
        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.delete_warning, null);
        TextView heading = v.findViewById(R.id.warning_text);
        heading.setText(activity.getResources().getString(R.string.unmarkpaid_hint));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.unmarkpaid) + "?")
                .setMessage(activity.getResources().getString(R.string.unmarkpaid_hint))
                .setPositiveButton(activity.getResources().getString(R.string.unmarkpaid), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PAID_UNMARKPAID");
                        updatedPayments.clear();
                        // Each payment is flagged for sync with syncStatus 1 and update tag 1, and
                        // gets a fresh access stamp. It is saved locally, then collected for a
                        // single batch upload after the loop.
                        for (int j = 0; j < payHistories.size(); j++) {
                            payHistories.get(j).setSyncStatus(1);

                            payHistories.get(j).setAccessDate(AppUtils.formatDate(new Date()));
                            payHistories.get(j).setAccessDatetime(System.currentTimeMillis());
                            payHistories.get(j).setUpdataTag(1);
                            dbHelper.updatePayHistory(payHistories.get(j));
                            latestPaymentDate = 0;
                            updatedPayments.add(payHistories.get(j));
                        }
                        SyncManager.uploadPayHistories(updatedPayments, app);
                        // The app lock flag is set after the upload is queued. Then the totals are
                        // recomputed before the invoice info is reloaded, so the reload shows the
                        // new totals.
                        MyApplication.isLocked = true;
                        refreshTotals();
                        loadInvoiceInfo();
                        // In preview mode, the PDF is regenerated so it reflects the unpaid state.
                        if (isPreviewing) {
                            startLoadingAnimation();

                            new Thread(previewRunnable).start();
                        }
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PAID_CANCEL");
                        dialogInterface.dismiss();

                    }
                });
        builder.create().show();
    }

}
