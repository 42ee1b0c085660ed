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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.view.AttachmentDialog;
import com.obrevio.tinyinvoice.view.ChoiceDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.parse.ParseUser;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import app.util.InvoiceFiles;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.AnalyticsTracker;

/**
 * Editor screen for an invoice, estimate, purchase order or credit memo. The invoiceType string
 * picks the per-type behaviour, and "CreditMemos" and "Credit Memos" are both treated as credit
 * memos.
 */
public class NewInvoicesActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, AppBarLayout.OnOffsetChangedListener {

    /**
     * Static, so the next attachment file name is shared by every instance of this screen. It is
     * set by nextImageName() before any picker or camera is launched, and read when the result
     * comes back.
     */
    private static String imageFileName = "";
    private ClientDao client;
    private TextView byCheckTextView;
    private String creditMemoPdfPath;
    private RelativeLayout chequeLayout;
    private File creditMemoPdfFolder;
    private String invoiceTerms;
    private TextView chequeText;
    private Uri imageUri;
    private ImageView byChequeShowImage;
    private ImageView headerImage;
    private LinearLayout logsLayout;
    private TextView dateStatusText;
    private String invoiceDate;
    private boolean useWithholding;
    private TextView invoiceNumberText;
    private String sortDate;
    private String downloadPath;
    private ConstraintLayout addClientLayout;
    AttachmentDialog attachmentPickerDialog;
    private SwipeRecyclerView clientList;
    private NewInvoicesActivity activity;
    private MyApplication app;
    private TextView addPaymentText;
    private ConstraintLayout logsHeaderLayout;
    private TextView logsHeaderOne;
    private TextView logsHeaderTwo;
    private TextView logsHeaderThree;
    private LinearLayout dueLayout;
    private TextView payPalEmptyText;
    private String invoicePdfPath;
    private RelativeLayout payPalLayout;
    private String estimatePdfPath;
    private File downloadFolder;
    private String purchaseOrderPdfPath;
    private TextView payPalAddressText;
    private File invoicePdfFolder;
    private TextView subtitleText;
    private ImageView payPalShowImage;
    private String invoiceId;
    private File estimatePdfFolder;
    private String pendingTitle;
    private String invoiceSignature;
    private File purchaseOrderPdfFolder;
    private TextView bankTransferTitle;
    private String originalImagePath;
    private RelativeLayout bankTransferLayout;
    private File originalImageFolder;
    private ArrayList<LogsDao> logs;
    private ArrayList<ItemsDao> items;
    private TextView bankNameText;
    private String dueDate;
    private SharedPreferences prefs;
    private ArrayList<AttachmentDao> attachments;
    private ImageView bankTransferShowImage;
    private SharedPreferences.Editor prefsEditor;
    private double subtotal = 0;
    private String poNumber = "";
    private int imageCounter = 0;
    private String invoiceType = "";
    private String status = "";
    private boolean clientSelected = false;
    private String invoiceNumber = "";
    private int taxType = 1;
    private String taxOneInclusive = "NO";
    private String taxTwoInclusive = "NO";
    private boolean useSubTaxTwo = false;
    private boolean perItemInclusive = false;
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
    private int imageRetryCount = 0;
    private int pageIndex = 0;
    private int discountType;
    private double taxAmount2;
    private String lastSubtitle;
    private String invoiceSubTitle;
    private ArrayList<MyTimeDao> timeEntries;
    private int selectedIndex;
    long dueDayDifference;
    private ActivityResultLauncher<Intent> galleryLauncher;
    private ActivityResultLauncher<Intent> pdfStyleLauncher;
    private ActivityResultLauncher<Intent> logoLauncher;
    int pendingAction;

    /**
     * Builds the storage paths under the app's storage root and creates any folder that is
     * missing. The mkdirs() result is not checked, so a folder that could not be created only
     * shows up later, when a file is written there.
     */
    private void makefolder() {
        downloadPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download";
        invoicePdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Invoices_PDF/";
        estimatePdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Estimate_PDF/";
        purchaseOrderPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/PurchaseOrders_PDF/";
        creditMemoPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/CreditMemos_PDF/";
        originalImagePath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage/";
        invoicePdfFolder = new File(invoicePdfPath);
        if(!invoicePdfFolder.exists()){
            invoicePdfFolder.mkdirs();
        }
        estimatePdfFolder = new File(estimatePdfPath);
        if(!estimatePdfFolder.exists()){
            estimatePdfFolder.mkdirs();
        }
        purchaseOrderPdfFolder = new File(purchaseOrderPdfPath);
        if(!purchaseOrderPdfFolder.exists()){
            purchaseOrderPdfFolder.mkdirs();
        }
        creditMemoPdfFolder = new File(creditMemoPdfPath);
        if(!creditMemoPdfFolder.exists()){
            creditMemoPdfFolder.mkdirs();
        }
        originalImageFolder = new File(originalImagePath);
        if(!originalImageFolder.exists()){
            originalImageFolder.mkdirs();
        }
        downloadFolder = new File(downloadPath);
        if(!downloadFolder.exists()){
            downloadFolder.mkdirs();
        }
    }

    /**
     * Adds the file at imageUri as a new attachment and names it "<attachment> #n", where n is the
     * new list size. For example, with 2 attachments already, the new one is "#3". Type 4 marks a
     * bulk import, which skips the details screen. Any exception is swallowed, so a failure just
     * means no attachment appears.
     */
    private void addAttachment(int typeBitmap){
        try {
            AttachmentDao oneAttachment = new AttachmentDao();
            oneAttachment.setImageDescription("");
            // The number comes from the list size, not from the file name, so it can differ from
            // the number in imageFileName.
            oneAttachment.setImageName(activity.getResources().getString(R.string.attachment)+" #"+(attachments.size()+1));
            oneAttachment.setImagePath(imageUri.getPath());
            attachments.add(oneAttachment);
            refreshAttachments();
            if(typeBitmap!=4){
                // Opens the entry just added, which is always the last index.
                openAttachmentDetails(attachments.size()-1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // Picks the next file name after the number in the last attachment's file name.
    private void nextImageName(){
        if(attachments.size()>0){
            // A path like ".../X_3_.jpg" splits on "_" into [".../X", "3", ".jpg"], so the
            // second-to-last piece holds the number and the next name is invoiceId_4_.jpg.
            if(attachments.get(attachments.size()-1).getImagePath().split("_").length>=3){
                String []images=attachments.get(attachments.size()-1).getImagePath().split("_");
                char[] chars=images[images.length-2].toCharArray();
                // Only the first character is tested. A piece that starts with a digit but has
                // other characters after it makes Integer.valueOf throw.
                if(Character.isDigit(chars[0])){
                    imageFileName=invoiceId + "_"
                            +(Integer.valueOf(images[images.length-2])+1)+ "_.jpg";
                }else {
                    imageFileName=invoiceId + "_"+"1"+ "_.jpg";
                }
            }else {
                // Fallback for paths with fewer than two underscores. It reads the single
                // character just before the last dot. For example, "photo7.jpg" gives 7, so the
                // next name ends in _8_.jpg. A path with no dot makes substring throw.
                int dian=attachments.get(attachments.size()-1).getImagePath().lastIndexOf(".");
                String s=attachments.get(attachments.size()-1).getImagePath().substring(dian-1,dian);
                char[] chars=s.toCharArray();
                if(Character.isDigit(chars[0])){
                    imageFileName=invoiceId + "_"
                            +(Integer.valueOf(s)+1)+ "_.jpg";
                }else {
                    imageFileName=invoiceId + "_"+"1"+ "_.jpg";
                }
            }

        }else {
            // With no attachments, the counter is used and then incremented, so repeated calls on
            // an empty list still give distinct names.
            imageFileName = invoiceId + "_"+imageCounter++ +"_.jpg";
        }
    }

    /**
     * Imports images queued in app.multipleExensesImageMap as attachments, never taking the list
     * past 8.
     */
    private void importPendingImages(){
        boolean isCheckOver8 = true;
        AppLog.logDebug( " myApplication.multipleExensesImageMap:"+app.multipleExensesImageMap.size());
        // The limit prompt is only consulted once the queued images plus the existing attachments
        // reach 4 or more. Below that, the import goes ahead without asking.
        if(app.multipleExensesImageMap.size()>0&&app.multipleExensesImageMap.size()+attachments.size()>=4){
            isCheckOver8 = canAddAttachments(attachments.size(),"","");
        }else {
            isCheckOver8 = true;
        }
        if(isCheckOver8){
            for (Map.Entry<String, String> entry : app.multipleExensesImageMap.entrySet()) {
                // Entries beyond the 8th are skipped but still cleared from the map below, so they
                // are dropped.
                if(attachments.size()<8){
                    nextImageName();
                    File file = new File(entry.getValue());
                    Bitmap bitmap = AppUtils.decodeBitmap(activity, Uri.fromFile(file), app);
                    // Images are scaled to fit 800x800 before being saved under downloadPath with
                    // the name just picked.
                    Bitmap extracted = BitmapUtils.resizeBitmap(bitmap,800,800);
                    BitmapUtils.saveBitmap(extracted, downloadPath, "/"+imageFileName);
                    imageUri = Uri.fromFile(new File(downloadPath, "/"+imageFileName));
                    if(imageUri != null){
                        // Type 4 keeps the details screen from opening once for every imported
                        // image.
                        addAttachment(4);
                    }
                    // The scaled copy is already on disk, so it is recycled right away to free
                    // memory between images.
                    if(extracted != null&&!extracted.isRecycled()){
                        extracted.recycle();
                        System.gc();
                    }
                }

            }
            pendingAction=0;
            app.multipleExensesImageMap.clear();
        }else {
            // pendingAction counts refused imports. The first refusal keeps the queue so it can be
            // offered again. The second refusal discards the queue.
            if(pendingAction==1){
                pendingAction=0;
                app.multipleExensesImageMap.clear();
            }else {
                pendingAction++;
            }
        }
    }


    /**
     * Asks whether to save or delete the document, with a title that matches the document type.
     * The invoice title is the default for any other type.
     */
    private void showSaveDialog() {
        String savedialog_title_invocie = activity.getResources().getString(R.string.savedialog_title_invocie);
        if("Estimates".equals(invoiceType)){
            savedialog_title_invocie = activity.getResources().getString(R.string.savedialog_title_estimate);
        }
        if("Purchase Orders".equals(invoiceType)){
            savedialog_title_invocie = activity.getResources().getString(R.string.savedialog_title_purchae);
        }
        if("CreditMemos".equals(invoiceType)||"Credit Memos".equals(invoiceType)){
            savedialog_title_invocie = activity.getResources().getString(R.string.savedialog_title_credit);
        }
        if(savedialog_title_invocie!=null) {
            ChoiceDialog mChoiceDialog = new ChoiceDialog(activity, R.style.Dialog, savedialog_title_invocie);
            mChoiceDialog.setListener(new ChoiceDialog.SaveConfirmListener() {

                @Override
                public void onDelete() {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_DELETE");
                    // Delete leaves the screen through cleanUpAndFinish() without saving.
                    cleanUpAndFinish();
                }

                @Override
                public void onSave() {
                    saveInvoice(0,0);

                }

                // Discard does nothing here, so the user stays in the editor.
                @Override
                public void onDiscard() {
                }
            });
            // A dialog must not be shown on a finishing activity. In that case the attempt is
            // logged with the current user name, or with an empty name when no one is signed in.
            if (!activity.isFinishing()) {
                //显示出来
                mChoiceDialog.show();
            } else {
                String userName = "";
                if (ParseUser.getCurrentUser() != null) {
                    userName = ParseUser.getCurrentUser().getUsername();
                }
                AnalyticsTracker.getInstance().trackInvoiceDialogError(app.getApplicationContext(), userName);
            }
        }
    }

    /**
     * The picker dialog is created once and reused, so its listener always points at this
     * activity.
     */
    private void showAttachmentDialog() {
        if(attachmentPickerDialog == null){
            attachmentPickerDialog = new AttachmentDialog(activity, R.style.Dialog,0);
            attachmentPickerDialog.setListener(new AttachmentDialog.AttachmentListener() {
                @Override
                public void onChoosePhoto() {
                    // The target name is fixed before launching, so the result handler can save
                    // under imageFileName.
                    nextImageName();
                    Intent pictureIntent = new Intent();
                    pictureIntent.setType("image/*");
                    pictureIntent.setAction(Intent.ACTION_GET_CONTENT);
                    galleryLauncher.launch(pictureIntent);

                }

                @Override
                public void onScanDocument() {
                    nextImageName();
                    app.setViewMode(1002);
                    // Without camera permission, the "isFilter" flag is saved so the scan mode is
                    // known once permission comes back. With permission, the camera opens
                    // directly.
                    if (!activity.isrequestCheck2) {
                        prefsEditor.putBoolean("isFilter", true).commit();
                        activity.requstPermisstion(2);
                    } else {
                        openCamera();
                    }
                }

                @Override
                public void onTakePhoto() {
                    nextImageName();
                    app.setViewMode(2);
                    if (!activity.isrequestCheck2) {
                        prefsEditor.putBoolean("isFilter", false).commit();
                        activity.requstPermisstion(2);
                    } else {
                        openCameraAlbum();
                    }
                }
            });
        }

        if (!activity.isFinishing()) {
            //显示出来
            attachmentPickerDialog.show();
        }
    }

    private void openPdfStyle(){
        if (AppUtils.canLaunch()) {
            Intent intent = new Intent(activity, PDFChangeStyleActivity.class);
            pdfStyleLauncher.launch(intent);
        }
    }

    /**
     * Takes a client handed over through the application object, shows it, and then clears it so
     * the same client is not applied again on a later resume.
     */
    private void applyPendingClient(){
        if(app.getClientDao()!=null){
            clientList.setVisibility(View.VISIBLE);
            addClientLayout.setVisibility(View.GONE);
            clientSelected = true;
            showClient(app.getClientDao());
            client = app.getClientDao();
            app.setClientDao(null);
        }
    }

    /**
     * Only the leading status part is bold and dark. The appended due text keeps the view's
     * default style.
     */
    private void setStatusText(String status,String statusSetTitle){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(!"".equals(statusSetTitle)){
            builder.append(status+" "+statusSetTitle);
        }else {
            builder.append(status);
        }
        int length = status.length();
        StyleSpan redSpan = new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan color = new ForegroundColorSpan(activity.getColor(R.color.color_ff222222));
        // EXCLUSIVE_INCLUSIVE means text inserted at the end of the span takes its style.
        builder.setSpan(color, 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(redSpan, 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        dateStatusText.setText(builder);
    }

    /**
     * Sends one save event, plus events for the discount mode, the tax mode and the payment-info
     * choices. It also sends an attachment-count event for 1 to 8 attachments only.
     */
    private void logSaveEvents() {
        AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_SAVE");
        if(discountType==0){
            AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_DISCOUNT_AMOUNT");
        }else {
            AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_DISCOUNT_PERCENTAGE");
        }
        // Going by the event names, tax type 1 is tax on total, 2 is deducted and 3 is per item.
        // Any other value is logged as no tax.
        switch (taxType){
            case 1:
                AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_ONTOTAL");
                if("YES".equals(taxOneInclusive)){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_OT_TAX1_INCLUSIVE_ON");
                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_OT_TAX1_INCLUSIVE_OFF");
                }
                if(useSubTaxTwo){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_OT_TAX2_ON");
                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_OT_TAX2_OFF");
                }
                if("YES".equals(taxTwoInclusive)){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_OT_TAX2_INCLUSIVE_ON");
                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_OT_TAX2_INCLUSIVE_OFF");
                }

                if(useWithholding){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_OT_WITHHOLDIN_ON");
                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_OT_WITHHOLDIN_OFF");
                }

                break;
            case 3:
                AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_PERITEM");
                if(perItemInclusive){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_PI_INCLUSIVE_ON");
                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_PI_INCLUSIVE_OFF");
                }

                break;
            case 2:
                AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_DEDUCTED");
                break;
            default:
                AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_NONE");
                break;
        }
        // Payment-info events are sent only for invoices, and only for methods whose layout is
        // visible, meaning filled in.
        if("Invoice".equals(invoiceType)){
            if(payPalLayout.getVisibility()==View.VISIBLE){
                AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_VP");
                if(showPayPal==1){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_VP_PDFON");
                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_VP_PDFOFF");
                }
            }
            if(bankTransferLayout.getVisibility()==View.VISIBLE){
                AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_BT");
                if(showBankTransfer==1){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_BT_PDFON");
                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_BT_PDFOFF");
                }
            }
            if(chequeLayout.getVisibility()==View.VISIBLE){
                AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_BC");
                if(showCheques==1){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_BC_PDFON");
                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_BC_PDFOFF");
                }
            }
        }
        switch (attachments.size()){
            case 1:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_AMOUNT_1");
                break;
            case 2:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_AMOUNT_2");
                break;
            case 3:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_AMOUNT_3");
                break;
            case 4:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_AMOUNT_4");
                break;
            case 5:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_AMOUNT_5");
                break;
            case 6:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_AMOUNT_6");
                break;
            case 7:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_AMOUNT_7");
                break;
            case 8:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_AMOUNT_8");
                break;
            default:
                break;
        }
    }
    /**
     * Reloads the number, dates and terms from preferences and rebuilds the header. The date
     * format index defaults to 5.
     */
    private void refreshFromPreferences() {
        invoiceSignature=prefs.getString("invoiceSgin","");
        sortDate=prefs.getString("sortDate","");
        invoiceNumber=(prefs.getString("invoice_info_number",""));
        invoiceNumberText.setText("#"+invoiceNumber);
        // The logs headers and the due row are shown only when at least one log exists. For
        // invoices, this row can still be hidden later.
        if(logs!=null&&logs.size()>0){
            logsHeaderLayout.setVisibility(View.VISIBLE);
            logsHeaderOne.setVisibility(View.VISIBLE);
            logsHeaderTwo.setVisibility(View.VISIBLE);
            logsHeaderThree.setVisibility(View.VISIBLE);
            dueLayout.setVisibility(View.VISIBLE);
            logsLayout.setVisibility(View.VISIBLE);
        }else {
            logsHeaderLayout.setVisibility(View.GONE);
            logsHeaderOne.setVisibility(View.GONE);
            logsHeaderTwo.setVisibility(View.GONE);
            logsHeaderThree.setVisibility(View.GONE);
            dueLayout.setVisibility(View.GONE);
            logsLayout.setVisibility(View.GONE);
        }
        if("Invoice".equals(invoiceType)){
            invoiceDate = prefs.getString("invoiceDate", "");
            dueDate = prefs.getString("invoiceDue", "");
            invoiceTerms = prefs.getString("invoiceTerms", "");
            poNumber=prefs.getString("PO_number","");
            String string = AppUtils.formatDate(AppUtils.parseDate(invoiceDate),prefs.getInt("Date_formatIndex",5));
            AppUtils.applyTerms(invoiceTerms);
            Calendar dueCalendar = Calendar.getInstance();
            dueCalendar.setTime(AppUtils.parseDate(dueDate));
            String dueTitle =  AppUtils.formatDueDate(AppUtils.parseDate(dueDate),prefs.getInt("Date_formatIndex",5));
            String statusSetTitle = "";
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(AppUtils.parseDate(invoiceDate));
            Calendar today =  Calendar.getInstance();
            // Differences below are counted in whole days
            dueDayDifference = dueCalendar.getTimeInMillis() / 3600 / 24 / 1000 - calendar.getTimeInMillis() / 3600 / 24 / 1000;
            // Compared in milliseconds, so a due date later today still counts as Open, with the
            // day count from the day numbers.
            if(dueCalendar.getTimeInMillis()>=today.getTimeInMillis()){
                long l = dueCalendar.getTimeInMillis()/3600/24/1000-today.getTimeInMillis()/3600/24/1000;
                // When the invoice date is today, the date text reads "today" instead of the
                // formatted date.
                if(AppUtils.isToday(calendar.getTimeInMillis())){
                    string = activity.getResources().getString(R.string.textview_today);
                    statusSetTitle = activity.getString(R.string.due_in,dueTitle,l)+" "+activity.getResources().getString(R.string.textview_days);
                }else {
                    statusSetTitle = activity.getString(R.string.due_in,dueTitle,l)+" "+activity.getResources().getString(R.string.textview_days);
                }
                status = "Open";
            }else {
                // This branch can still give 0 or less when the due time passed earlier on the
                // same UTC day. Such an invoice stays Open with "due in 0 days"; only a full day
                // later is it Overdue.
                long differentDaysByMillisecond = today.getTimeInMillis()/3600/24/1000 - dueCalendar.getTimeInMillis()/3600/24/1000;
                if(differentDaysByMillisecond<=0){
                    if(AppUtils.isToday(calendar.getTimeInMillis())){
                        string = activity.getResources().getString(R.string.textview_today);
                        statusSetTitle = activity.getString(R.string.due_in,dueTitle,differentDaysByMillisecond)+" "+activity.getResources().getString(R.string.textview_days);
                    }else {
                        statusSetTitle = activity.getString(R.string.due_in,dueTitle,differentDaysByMillisecond)+" "+activity.getResources().getString(R.string.textview_days);
                    }
                    status = "Open";
                }else {
                    statusSetTitle  =activity.getResources().getString(R.string.due)+" "+AppUtils.formatDate(AppUtils.parseDate(dueDate),prefs.getInt("Date_formatIndex",5));
                    status = "Overdue";
                }
            }
            setStatusText(string,statusSetTitle);
            addPaymentText.setVisibility(View.VISIBLE);
        }else if("Estimates".equals(invoiceType)){
            dueLayout.setVisibility(View.GONE);
            invoiceDate = prefs.getString("invoiceDate", "");
            dueDate = prefs.getString("invoiceDue", "");
            invoiceTerms = prefs.getString("invoiceTerms", "");
            String string = AppUtils.formatDate(AppUtils.parseDate(invoiceDate),prefs.getInt("Date_formatIndex",5));
            setStatusText(string,"");
            // Non-invoice documents use their stored terms string as the status.
            status = invoiceTerms;
        }else if("Purchase Orders".equals(invoiceType)){
            dueLayout.setVisibility(View.GONE);
            invoiceDate = prefs.getString("invoiceDate", "");
            dueDate = prefs.getString("invoiceDue", "");
            invoiceTerms = prefs.getString("invoiceTerms", "");
            String string = AppUtils.formatDate(AppUtils.parseDate(invoiceDate),prefs.getInt("Date_formatIndex",5));
            setStatusText(string,"");
            status = invoiceTerms;
        }else if("CreditMemos".equals(invoiceType)||"Credit Memos".equals(invoiceType)){
            dueLayout.setVisibility(View.GONE);
            invoiceDate = prefs.getString("invoiceDate", "");
            dueDate = prefs.getString("invoiceDue", "");
            invoiceTerms = prefs.getString("invoiceTerms", "");
            String string = AppUtils.formatDate(AppUtils.parseDate(invoiceDate),prefs.getInt("Date_formatIndex",5));
            setStatusText(string,"");
            status = invoiceTerms;
        }
    }

    /**
     * The two flags are committed before launch so the logo screen reads them when it starts.
     * Extra "addlogo_index" = 5 tells it which caller opened it.
     */
    private void openAddLogo() {
        if (AppUtils.canLaunch()) {
            prefsEditor.putBoolean("isPriviewCompanyLogoAdd", false);
            prefsEditor.putBoolean("isSIKP_PDF", false);
            prefsEditor.commit();
            Intent in = new Intent();
            in.putExtra("addlogo_index",5);
            in.setClass(activity, AddCompanyLogoActivity.class);
            logoLauncher.launch(in);
        }
    }

    // 2131231474 is the "shown on PDF" switch image, 2131231472 the "hidden" one
    private void refreshPaymentViews() {
        if(!"".equals(payPalAddress)){
            payPalEmptyText.setVisibility(View.GONE);
            payPalLayout.setVisibility(View.VISIBLE);
            if(showPayPal==1){
                payPalShowImage.setBackground(activity.getDrawable(2131231474));
            }else {
                payPalShowImage.setBackground(activity.getDrawable(2131231472));
            }
        }else {
            payPalEmptyText.setVisibility(View.VISIBLE);
            payPalLayout.setVisibility(View.GONE);
            payPalShowImage.setBackground(activity.getDrawable(2131231472));
        }
        payPalAddressText.setText(payPalAddress);
        if("".equals(bankName) && "".equals(beneficiaryName) && "".equals(beneficiaryAccount) && "".equals(paymentInfoNote)){
            bankTransferTitle.setVisibility(View.VISIBLE);
            bankTransferLayout.setVisibility(View.GONE);
            bankTransferShowImage.setBackground(activity.getDrawable(2131231472));
        }else {
            bankTransferTitle.setVisibility(View.GONE);
            bankTransferLayout.setVisibility(View.VISIBLE);
            if(showBankTransfer==1){
                bankTransferShowImage.setBackground(activity.getDrawable(2131231474));
            }else {
                bankTransferShowImage.setBackground(activity.getDrawable(2131231472));
            }
            // These checks overwrite one another, so one line shows the first non-empty field in
            // this order: bank name, beneficiary name, account, note.
            if(!"".equals(paymentInfoNote)){
                bankNameText.setText(paymentInfoNote);
            }
            if(!"".equals(beneficiaryAccount)){
                bankNameText.setText(beneficiaryAccount);
            }
            if(!"".equals(beneficiaryName)){
                bankNameText.setText(beneficiaryName);
            }
            if(!"".equals(bankName)){
                bankNameText.setText(bankName);
            }
        }
        if("".equals(chequePayee) && "".equals(makeChequesAddress)){
            byCheckTextView.setVisibility(View.VISIBLE);
            chequeLayout.setVisibility(View.GONE);
            byChequeShowImage.setBackground(activity.getDrawable(2131231472));
        }else {
            byCheckTextView.setVisibility(View.GONE);
            chequeLayout.setVisibility(View.VISIBLE);
            if(showCheques==1){
                byChequeShowImage.setBackground(activity.getDrawable(2131231474));
            }else {
                byChequeShowImage.setBackground(activity.getDrawable(2131231472));
            }
            // Payee wins over the address when both are set, because it is written last.
            if(!"".equals(makeChequesAddress)){
                chequeText.setText(makeChequesAddress);
            }
            if(!"".equals(chequePayee)){
                chequeText.setText(chequePayee);
            }
        }
    }
}
