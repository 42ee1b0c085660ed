package com.obrevio.tinyinvoice.fragment;

import lib.base.common.db.DatabaseHelper;
import app.util.AppUtils;
import app.util.InvoiceFiles;
import app.util.AccessCallback;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    private static MyApplication app;
    private static FragmentActivity activity;
    public static File exportFile;
    private String dueDate;
    private Integer sentFlag;
    private String invoiceType;
    private SharedPreferences.Editor prefsEditor;
    private String invoiceTerms;
    private String whoHas;
    private String createDate;
    private String sortDate;
    private String inCompanys;
    private String invoiceId2;
    private String invoiceNum;
    private MyScrollView11 scrollView;
    private String clientCompanyName;
    private double singleTaxRate;
    private String savedInvoiceId;
    private double compoundTaxRate;
    private TextView titleText;
    private String singleTaxAbbr;
    private String compoundTaxAbbr;
    private String invoicePhotoDir;
    private String note;
    private String photoPath;
    private LinearLayout contentLayout;
    private RelativeLayout emptyLayout;
    private RelativeLayout headerLayout;
    private boolean useWithHolding;
    private TextView statusText;
    private String deductedAbbr;
    private InvoiceListAdapter invoiceAdapter;
    private TextView totalText;
    private RelativeLayout bottomLayout;
    private TextView balanceText;
    private ImageView backImage;
    private TextView dateText;
    private LinearLayout itemsLayout;
    private TextView numberText;
    private ImageView moreImage;
    private SwipeMenuRecyclerView itemsRecyclerView;
    private DatabaseHelper database;
    private SharedPreferences prefs;
    private LinearLayout actionLayout;
    private InvoiceDao currentInvoice;
    public File downloadDir;
    private ArrayList<LogsDao> logs2 = new ArrayList<LogsDao>();
    private HashMap<String,LogsDao> logsById = new HashMap<String,LogsDao>();
    private String objectId = "";
    private String updatedAt = "";
    private double discountPercent = 0.00;
    private double discount = 0.00;
    private double subTotal = 0.00;
    private Integer currentPosition = 0;
    private String status = "";
    private double balanceDue = 0.00;
    private double totalMoney = 0.00;
    private String hasLogs = "";
    private double paidAmount = 0.00;
    private String invoiceSign = "";
    private double creditMoney = 0.00;
    private double withHoldingMoney = 0.00;
    private double withHoldingTax = 0.00;
    private String folderId = "";
    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";
    private int taxType = 1;
    private boolean useSubTaxTwo = false;
    private double deductedTax = 0.00;
    private boolean perItemInclusive = false;
    private String invoicePrefix2 = "";
    private double shippingMoney = 0.00;
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";
    private long constantCreateDate = 0;
    private String smsSentStatus = "";
    private String sentStatus = "";
    private String dataUpdateVersion = "";
    private String dataCreationVersion = "";
    private String[] itemIds = new String[0];
    private ArrayList<String> invoiceIds = new ArrayList<>();
    private ArrayList<LogsDao> selectedLogs = new ArrayList<>();
    public ArrayList<AttachmentDao> attachments = new ArrayList<>();
    private boolean hasLogs2 = false;
    private int pageIndex = 1;
    private int pageIndex2 = 1;
    private int selectedPosition = 0;
    public boolean isBatchMode = false;
    private ArrayList<InvoiceDao> deletedInvoices = new ArrayList<>();
    private boolean isLoading;
    private long lastClickTime;
    String sessionKey;

    /**
     * Loads an invoice into this fragment's fields and the shared application lists, then
     * refreshes the views. clearSavedId resets the saved invoice id first.
     */
    private void loadInvoice(InvoiceDao invoice, boolean clearSavedId) {
        photoPath=invoicePhotoDir= InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/download";
        if (clearSavedId){
            savedInvoiceId = "";
        }
        scrollView.smoothScrollTo(0,0);

        // In copy mode the copy collections are filled and currentInvoice stays unchanged;
        // otherwise the invoice becomes current and the main collections are refilled.
        if (prefs.getBoolean("current_invoice_isCopy",false)){
            app.copyAttachments.clear();
            app.copyItems.clear();
            app.copyLogs.clear();
        }else{
            currentInvoice = invoice;
            app.items.clear();
            app.logs.clear();
            app.attachments.clear();
        }

        // These Double.valueOf calls throw on null or non-numeric strings, so the invoice must
        // hold parseable values for these fields.
        singleTaxRate = Double.valueOf(invoice.getMySingleTaxNum());
        compoundTaxRate = Double.valueOf(invoice.getMycompoundTaxNum());
        singleTaxAbbr = invoice.getMySingleTaxAbbr();
        compoundTaxAbbr = invoice.getMyCompoundTaxAbbr();
        discount = Double.valueOf(invoice.getDiscount());
        discountPercent = Double.valueOf(invoice.getDiscountPercent());
        objectId = invoice.getObjectId();
        updatedAt = invoice.getUpdatedAt();
        currentPosition = invoice.getSyncStatus();
        subTotal = Double.valueOf(invoice.getSubTotalNum());
        if (invoice.getCreditMoney()!=null) {
            creditMoney = Double.valueOf(invoice.getCreditMoney());
        }
        if (invoice.getBelongFolderID()!=null) {
            folderId = invoice.getBelongFolderID();
        }

        dueDate = invoice.getDueDate();
        sortDate = invoice.getSortDate();
        sentFlag = invoice.getIsSent();
        invoiceType = invoice.getInvoiceType();
        status = invoice.getStatus();

        balanceDue = Double.valueOf(invoice.getBalanceDue());
        invoiceTerms = invoice.getInvoiceTerms();
        whoHas = invoice.getWhoHas();
        totalMoney = Double.valueOf(invoice.getTotalMoney());
        inCompanys = invoice.getInCompanys();
        hasLogs = invoice.getHasLogs();
        paidAmount = Double.valueOf(invoice.getPaidNum());
        if (invoice.getShippingMoney()!=null && !"".equals(invoice.getShippingMoney())) {
            shippingMoney = Double.valueOf(invoice.getShippingMoney());
        } else {
            shippingMoney = Double.valueOf("0.00");
        }
        if (invoice.getShipDate() != null) {
            shipDate = invoice.getShipDate();
        }
        if (invoice.getShipFOB() != null) {
            shipFob = invoice.getShipFOB();
        }
        if (invoice.getShipTracking() != null) {
            shipTracking = invoice.getShipTracking();
        }
        if (invoice.getShipVia() != null) {
            shipVia = invoice.getShipVia();
        }
        invoiceNum = invoice.getInvoiceNum();
        note = invoice.getNote();
        createDate = invoice.getCreateDate();
        invoiceId2 = invoice.getInvoiceID();
        invoiceSign = invoice.getInvoiceSign();
        sentStatus = invoice.getSentStatus();
        smsSentStatus = invoice.getSmsSentStatus();
        constantCreateDate = invoice.getConstantCreateDate();
        if (invoice.getDataCreationVersion()!=null) {
            dataCreationVersion = invoice.getDataCreationVersion();
        }
        if (invoice.getDataUpdateVersion()!=null) {
            dataUpdateVersion = invoice.getDataUpdateVersion();
        }
        taxType = invoice.getInvTaxType();
        if (invoice.getInvUseSubTaxTwo()==1){
            useSubTaxTwo = true;
        }else{
            useSubTaxTwo = false;
        }
        if (invoice.getInvUseWithHolding()==1){
            useWithHolding =true;
        }else{
            useWithHolding =false;
        }
        if (invoice.getWithHoldingTax()!=null){
            withHoldingTax = AppUtils.toDouble(invoice.getWithHoldingTax());
        }
        if (invoice.getWithHoldingMoney()!=null){
            withHoldingMoney = AppUtils.toDouble(invoice.getWithHoldingMoney());
        }
        firstTaxInclusive = invoice.getFirstInvoiceTaxInclusive();
        secondTaxInclusive = invoice.getSecondInvoiceTaxInclusive();
        if (firstTaxInclusive ==null){
            firstTaxInclusive = "NO";
        }
        if (secondTaxInclusive ==null){
            secondTaxInclusive = "NO";
        }
        deductedAbbr = invoice.getInvDeductedAbbr();
        deductedTax = invoice.getInvDeductedTax();
        if (invoice.getInvPerItemInclusive()==1){
            perItemInclusive = true;
        }else{
            perItemInclusive = false;
        }
        clientCompanyName = invoice.getInvoiceClientCompanyName();
        // The invoice id is committed synchronously so it is stored before the views are
        // refreshed.
        prefsEditor.putString("invoiceDBID", invoiceId2);
        prefsEditor.commit();
        AttachmentDao attachmentDao0 = new AttachmentDao();
        if (invoice.getInvoiceImage0()!=null) {
            // Stored paths are rewritten from the legacy storage root to the current one before
            // use.
            String filepath0 = invoice.getInvoiceImage0().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao0.setImagePath(filepath0);
            attachmentDao0.setImageName(invoice.getImageZeroName());
            attachmentDao0.setImageDescription(invoice.getImageZeroDescription());
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                app.copyAttachments.add(attachmentDao0);
            }else{
                app.attachments.add(attachmentDao0);
            }

            // If the first image lives outside the download folder, the photo directory is
            // switched to invoicesPhoto; only image 0 decides this.
            if (!filepath0.contains(invoicePhotoDir)){
                invoicePhotoDir= InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/invoicesPhoto";
            }
        }

        AttachmentDao attachmentDao1 = new AttachmentDao();
        if (invoice.getInvoiceImage1()!=null) {
            attachmentDao1.setImagePath(invoice.getInvoiceImage1().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app)));
            attachmentDao1.setImageName(invoice.getImageOneName());
            attachmentDao1.setImageDescription(invoice.getImageOneDescription());
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                app.copyAttachments.add(attachmentDao1);
            }else{
                app.attachments.add(attachmentDao1);
            }
        }
        AttachmentDao attachmentDao2 = new AttachmentDao();
        if (invoice.getInvoiceImage2()!=null) {
            attachmentDao2.setImagePath(invoice.getInvoiceImage2().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app)));
            attachmentDao2.setImageName(invoice.getImageTwoName());
            attachmentDao2.setImageDescription(invoice.getImageTwoDescription());
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                app.copyAttachments.add(attachmentDao2);
            }else{
                app.attachments.add(attachmentDao2);
            }
        }
        AttachmentDao attachmentDao3 = new AttachmentDao();
        if (invoice.getInvoiceImage3()!=null) {
            attachmentDao3.setImagePath(invoice.getInvoiceImage3().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app)));
            attachmentDao3.setImageName(invoice.getImageThreeName());
            attachmentDao3.setImageDescription(invoice.getImageThreeDescription());
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                app.copyAttachments.add(attachmentDao3);
            }else{
                app.attachments.add(attachmentDao3);
            }
        }

        itemIds = null;
        itemIds = new String[0];
        if (hasLogs!=null && !"".equals(hasLogs)) {
            // The split takes commas only; an empty or null id list leaves itemIds as an empty
            // array.
            itemIds = hasLogs.split("[,]");
        }
        logs2.clear();
        logs2.addAll(database.getLogsByInvoiceId(invoiceId2));

        // Fall back to the cached logs when the database returns fewer than the invoice references
        if (logs2.size()==0||itemIds.length>logs2.size()){
            logs2.clear();
            for (int i = 0; i < itemIds.length; i++) {
                if(itemIds[i] != null) {
                    if(logsById.get(itemIds[i]) != null) {
                        logs2.add(logsById.get(itemIds[i]));
                    }
                }
            }
        }

        if (prefs.getBoolean("current_invoice_isCopy",false)){
            app.copyLogs.addAll(logs2);
        }else{
            app.logs.addAll(logs2);
        }

        if (prefs.getBoolean("current_invoice_isCopy",false)){
            sortLogsByTag(app.copyLogs);
            invoiceIds.clear();
            for (int i =0;i<app.copyLogs.size();i++){
                invoiceIds.add(app.copyLogs.get(i).getLogsID());
            }
        }else{
            sortLogsByTag(app.logs);
            invoiceIds.clear();
            for (int i =0;i<app.logs.size();i++){
                invoiceIds.add(app.logs.get(i).getLogsID());
            }
        }


        // One blank item placeholder is added per log id, so the item list length matches the log
        // list length.
        for (int i=0;i<invoiceIds.size();i++){
            ItemsDao itemsDao = new ItemsDao();
            itemsDao.setItemName("");
            itemsDao.setItemsDBID("");
            itemsDao.setHasLogs("");
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                app.copyItems.add(itemsDao);
            }else{
                app.items.add(itemsDao);
            }
        }

        attachments.clear();
        if (prefs.getBoolean("current_invoice_isCopy",false)) {
            prefsEditor.putInt("currentInvoiceEditStates", 1);
            prefsEditor.commit();
            attachments.addAll(app.copyAttachments);
        }else{

            attachments.addAll(app.attachments);
        }
        // Drop attachments whose files are missing or empty
        for (int i = attachments.size() - 1; i >= 0; i--) {
            File file = new File(attachments.get(i).getImagePath());
            try {
                if (!(file.exists() && AppUtils.getFileSize(file) > 0)) {
                    attachments.remove(i);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // Checks app.logs even in copy mode, where the copy collection was filled instead.
        if (app.logs.size()==0){
            hasLogs2 = true;
        }

        updateEditStateViews();
        refreshInvoiceView();
    }

    /**
     * Clears the folder of the invoice at index, marks it for sync (status 0, update tag 1), saves
     * it and records it in deletedInvoices.
     */
    private void moveOutOfFolder(ArrayList<InvoiceDao> invoiceDaos, int index) {

        invoiceDaos.get(index).setAccessDate(AppUtils.formatDate(new Date()));
        invoiceDaos.get(index).setSyncStatus(0);
        invoiceDaos.get(index).setUpdataTag(1);
        invoiceDaos.get(index).setBelongFolderID("");

        app.getDbManager().updateInvoice(invoiceDaos.get(index));
        deletedInvoices.add(invoiceDaos.get(index));
    }
    private boolean exportInvoice(int fileType, String fileName, String dir, int screenLayout, final AccessCallback actionCallback) {
        boolean exportSuccess = AppUtils.exportDocument(app, activity, fileType, true, fileName, sessionKey, screenLayout, actionCallback);
        return exportSuccess;
    }
    /**
     * Removes an empty download folder before and after handling. A copy asks Save / Don't save /
     * Cancel; otherwise saveInvoice3 runs directly. The dialog is asynchronous, so the second
     * cleanup runs before the user picks.
     */
    private void promptSaveOrProceed(int mode) {
        if (downloadDir!=null&&downloadDir.exists()) {
            File[] files = downloadDir.listFiles();
            if (files == null || files.length == 0) {
                downloadDir.delete();
            }
        }
        if (prefs.getBoolean("current_invoice_isCopy",false)){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, R.layout.dialog_items_layout, R.id.dialog_tv,
                    new String[]{activity.getResources().getString(R.string.save), activity.getResources().getString(R.string.dontsave), activity.getResources().getString(R.string.cancel)});
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            dialog.dismiss();
                            saveInvoice2(0);
                            break;
                        case 1:
                            dialog.dismiss();
                            resetInvoiceState();
                            break;
                        case 2:
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }

                }
            });
            builder.create().show();
        }else{
            saveInvoice3(mode);
        }
        if (downloadDir!=null&&downloadDir.exists()) {
            File[] files = downloadDir.listFiles();
            if (files == null || files.length == 0) {
                downloadDir.delete();
            }
        }
    }

    /**
     * Creates the PDF, download and original-image folders when storage is available; otherwise
     * only a toast is shown and downloadDir and exportFile keep their earlier values.
     */
    private void createStorageDirs(){
        if (AppUtils.isStorageAvailable()) {
            String downloadPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download";
            String originalImagePath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";
            String invoicePdfDir = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Invoices_PDF/";
            String estimatePdfDir = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Estimate_PDF/";
            String purchaseOrderPdfDir = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/PurchaseOrders_PDF/";
            String creditMemoPdfDir = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/CreditMemos_PDF/";
            File photoPathFile = new File(invoicePdfDir);
            if(!photoPathFile.exists()) {
                photoPathFile.mkdirs();
            }

            File estimmatephotoPathFile = new File(estimatePdfDir);
            if(!estimmatephotoPathFile.exists()) {
                estimmatephotoPathFile.mkdirs();
            }

            File purchaseorderphotoPathFile = new File(purchaseOrderPdfDir);
            if(!purchaseorderphotoPathFile.exists()) {
                purchaseorderphotoPathFile.mkdirs();
            }

            File creditmemophotoPathFile = new File(creditMemoPdfDir);
            if(!creditmemophotoPathFile.exists()) {
                creditmemophotoPathFile.mkdirs();
            }
            downloadDir = new File(downloadPath);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            exportFile = new File(originalImagePath);
            if(!exportFile.exists()) {
                exportFile.mkdirs();
            }

        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.textview_toastnosdcard), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recomputes total, balance and status for every purchase-order row in the database and writes
     * each changed row back one at a time.
     */
    private void refreshInvoiceStatuses(){
        ArrayList<InvoiceDao> allInvoices = new ArrayList<>();
        allInvoices.addAll(app.getDbManager().getInvoicesByType("Purchase Orders"));
        ArrayList<InvoiceDao> needUpdateInvoices = new ArrayList<>();
        needUpdateInvoices.clear();
        needUpdateInvoices.clear();
        Calendar sysTime = Calendar.getInstance();
        Calendar myTime = Calendar.getInstance();
        for (int k = 0;k<allInvoices.size();k++){
            // Rows with sync status 1 are skipped and neither recomputed nor written back.
            if (allInvoices.get(k).getSyncStatus()!=1){
                double paidMoney2 = 0.00;
                if (allInvoices.get(k).getPaidNum()!=null&&!"".equals(allInvoices.get(k).getPaidNum())){
                    paidMoney2 = AppUtils.parseAmount((allInvoices.get(k).getPaidNum()));
                }
                double totaltax = 0.00;
                double withHoldingMoney2= 0.00;
                // Tax types other than 1, 2 and 3 leave both tax and withholding at zero.
                switch (allInvoices.get(k).getInvTaxType()){
                    case 1:
                        // Inclusive taxes are already inside the subtotal, so only a tax not
                        // marked "YES" is added to the total.
                        if (!"YES".equals(allInvoices.get(k).getFirstInvoiceTaxInclusive())) {
                            totaltax = allInvoices.get(k).getInvTaxOneTotal();
                        }else{
                            totaltax = 0.00;
                        }
                        if (allInvoices.get(k).getInvUseSubTaxTwo()==1&&!"YES".equals(allInvoices.get(k).getSecondInvoiceTaxInclusive())){
                            totaltax = totaltax + allInvoices.get(k).getInvTaxTwoTotal();
                        }
                        if (allInvoices.get(k).getInvUseWithHolding()==1&&allInvoices.get(k).getWithHoldingMoney()!=null&&!"".equals(allInvoices.get(k).getWithHoldingMoney())){
                            withHoldingMoney2 = AppUtils.parseAmount(allInvoices.get(k).getWithHoldingMoney());
                        }else{
                            withHoldingMoney2 = 0.00;
                        }
                        break;
                    case 2:
                        // Type 2 treats the deducted tax total as a reduction, so it is negated
                        // and withholding is ignored.
                        totaltax = -allInvoices.get(k).getInvDeductedTaxTotal();
                        withHoldingMoney2 = 0.00;
                        break;
                    case 3:
                        // For per-item tax, the item tax total is added only when it is not
                        // inclusive (flag 0); inclusive tax is already part of the subtotal.
                        if (allInvoices.get(k).getInvPerItemInclusive()==0){
                            totaltax = allInvoices.get(k).getInvPerItemTaxTotal();
                        }else{
                            totaltax = 0.00;
                        }
                        break;
                }
                double creditM2 = 0.00;
                if (allInvoices.get(k).getCreditMoney()!=null&&!"".equals(allInvoices.get(k).getCreditMoney())){
                    creditM2 = AppUtils.parseAmount(allInvoices.get(k).getCreditMoney());
                }
                double shippingNum = 0.00;
                if (prefs.getBoolean("setting_shippingfields", false)) {
                    if (allInvoices.get(k).getShippingMoney()!=null) {
                        shippingNum = AppUtils.parseAmount( allInvoices.get(k).getShippingMoney());
                    }
                }
                // Total is subtotal plus the tax for the tax type, minus the rounded discount,
                // plus shipping when shipping fields are enabled. Example: subtotal 100.00,
                // exclusive tax 8.00, discount 5.00, shipping 2.00 gives 105.00.
                double editTotal = (AppUtils.parseAmount(allInvoices.get(k).getSubTotalNum())) + totaltax - AppUtils.roundAmount(AppUtils.toDouble(allInvoices.get(k).getDiscount())) + shippingNum;

                String myStatus2 = allInvoices.get(k).getStatus();
                // Balance subtracts withholding, credit and paid amounts from the total; with
                // total 105.00, credit 10.00 and paid 50.00 the balance is 45.00.
                double balanceM2= editTotal - withHoldingMoney2 - creditM2 - paidMoney2;

                // Status is recomputed only for rows whose type is "Invoice"; other types keep
                // their stored status but still get new total and balance values.
                if ("Invoice".equals( allInvoices.get(k).getInvoiceType())){
                    // A rounded balance of zero or below means Paid; a positive balance reopens an
                    // invoice marked Paid before the due date check runs.
                    if (AppUtils.roundAmount(balanceM2)>0){
                        if ("Paid".equals(myStatus2)){
                            myStatus2="Open";
                        }
                    }else{
                        myStatus2="Paid";
                    }
                    if (!"Paid".equals(myStatus2)){
                        myTime.setTime(AppUtils.parseDate(allInvoices.get(k).getDueDate()));
                        // Still open while the due date has not passed or falls on the current day
                        if (myTime.getTimeInMillis()>sysTime.getTimeInMillis() || myTime.getTimeInMillis() == sysTime.getTimeInMillis() ||(sysTime.getTimeInMillis()/3600/24/1000 - myTime.getTimeInMillis()/3600/24/1000==0) ){
                            myStatus2 = "Open";
                        }else {
                            myStatus2 = "Overdue";
                        }
                    }
                }
                allInvoices.get(k).setTotalMoney(AppUtils.formatAmount(editTotal));
                allInvoices.get(k).setBalanceDue(AppUtils.formatAmount(balanceM2));
                allInvoices.get(k).setStatus(myStatus2);
                needUpdateInvoices.add(allInvoices.get(k));
            }

        }

        for (InvoiceDao invoiceDao :needUpdateInvoices){
            app.getDbManager().updateInvoice(invoiceDao);
        }
    }


}
