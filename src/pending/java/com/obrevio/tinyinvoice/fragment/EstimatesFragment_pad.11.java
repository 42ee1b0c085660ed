package com.obrevio.tinyinvoice.fragment;

import lib.common.base.db.InvoiceDatabase;
import app.util.AccessCallback;
import app.util.AppUtils;
import app.util.AppLog;
import app.util.InvoiceFiles;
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

public class EstimatesFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback,SwipeRefreshLayout.OnRefreshListener {


    public static File originalImageDir;
    public File downloadDir;


    private ImageView addButton2;


    private SwipeMenuRecyclerView pageRowList;

    private TextView contentLabel;

    private ImageView addClientIcon2;



    private TextView nameTextView2;
    private TextView sbillingView2;
    private LinearLayout billingLayout,attachmentsLayout;
    private RelativeLayout shipping2Layout;


    private InvoiceDatabase dbHelper;
    private ArrayList<LogsDao> logsList = new ArrayList<LogsDao>();

    private SharedPreferences prefs;


    private static FragmentActivity activity;
    private static MyApplication app;
    private boolean isBusy;

    private int selectedPosition = 0;
    private int currentPage = 1;

    private LinearLayout bottomLayout4;
    private HashMap<String, LogsDao> logsById = new HashMap<>();

    private boolean perItemInclusive =false;

    private SharedPreferences.Editor prefsEditor;
    private RelativeLayout emptyStateView;
    private MyScrollView11 scrollView;
    private String searchQuery = "";

    private double discountPercent = 0.00;
    private double subTotal = 0.00;
    private double discount = 0.00;
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";

    private String clientCompanyName;

    private long constantCreateDate = 0;

    private String smsSentStatus = "";


    private String objectId = "";
    private String updatedAt = "";

    private double shippingMoney = 0.00;


    private Integer editStateTarget = 0;

    private ArrayList<InvoiceDao> deletedInvoices = new ArrayList<>();
    private InvoiceListAdapter listAdapter;

    private String dataCreationVersion = "";
    private String dataUpdateVersion = "";

    private String[] logIdArray = new String[]{};
    private ArrayList<String> logIds = new ArrayList<>();
    private long invoiceSeq;
    private InvoiceDao currentInvoice;
    private ArrayList<LogsDao> logs = new ArrayList<>();

    public ArrayList<AttachmentDao> attachments = new ArrayList<>();

    private String invoiceType;

    private TextView totalView;

    private String clientId;


    private String status = "";
    private String dueDate, sortDate;
    private Integer isSent;

    private double balanceDue = 0.00, totalMoney = 0.00, paidAmount = 0.00;
    private String paymentTerms;
    private String invoiceNumber;

    private String notes;

    private double singleTaxAmount, compoundTaxAmount, creditMoney = 0.00;


    private String singleTaxAbbr, compoundTaxAbbr;

    private String hasLogs = "";
    private String invoiceSign = "";
    private String invoiceId;
    private String savedInvoiceId;
    private String inCompanys;
    private String invoicePhotoDir;
    private String invoiceSignDir;

    private String createDate;
    private boolean noLogsLoaded = false;
    private String sentStatus = "";

    private int taxType = 1;
    private boolean useWithHolding;
    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";
    private String deductedAbbr;
    private boolean useSubTaxTwo = false;
    private double deductedTax = 0.00;
    private double withHoldingTax = 0.00;
    private double withHoldingMoney = 0.00;



    private String folderId = "";

    private TextView balanceView2;
    private TextView billingCountryText;

    public boolean editable = false;

    private int editState = 1;
    private RelativeLayout addClientOrItemsLayout;



    /**
     * Loads one invoice into this fragment's fields and into the app-wide item, log and attachment
     * lists. The "current_invoice_isCopy" preference picks the copy lists or the current lists,
     * and every later step must use the same choice. When runOnUi is true, savedInvoiceId is also
     * reset.
     */
    private void loadInvoice(InvoiceDao invoiceDao, boolean runOnUi) {
        // Both directories start as the download folder. invoicePhotoDir changes only if the first
        // attachment lives somewhere else.
        invoicePhotoDir = invoiceSignDir = InvoiceFiles.getStorageRoot(app)
                + "/TinyInvoice/download";
        if (runOnUi) savedInvoiceId = "";
        scrollView.smoothScrollTo(0, 0);//滑至顶端

        // The chosen app lists are cleared before they are filled below, so loading twice does not
        // duplicate entries. In copy mode currentInvoice is left as it was.
        if (prefs.getBoolean("current_invoice_isCopy",false)) {
            app.copyAttachments.clear();
            app.copyItems.clear();
            app.copyLogs.clear();
        } else {
            currentInvoice = invoiceDao;
            app.currentItems.clear();
            app.currentLogs.clear();
            app.currentAttachments.clear();
        }
        // Double.valueOf throws on a null or non-numeric string, so these amount fields must
        // always be filled. Shipping, credit, withholding and the ship fields are checked for null
        // first.
        singleTaxAmount = Double.valueOf(invoiceDao.getMySingleTaxNum());
        compoundTaxAmount = Double
                .valueOf(invoiceDao.getMycompoundTaxNum());

        singleTaxAbbr = invoiceDao.getMySingleTaxAbbr();
        compoundTaxAbbr = invoiceDao.getMyCompoundTaxAbbr();
        discount = Double.valueOf(invoiceDao.getDiscount());
        discountPercent = Double.valueOf(invoiceDao
                .getDiscountPercent());
        objectId = invoiceDao.getObjectId();
        updatedAt = invoiceDao.getUpdatedAt();

        editStateTarget = invoiceDao.getSyncStatus();
        subTotal = Double.valueOf(invoiceDao.getSubTotalNum());

        if (invoiceDao.getCreditMoney() != null) {
            creditMoney = Double.valueOf(invoiceDao.getCreditMoney());
        }
        if (invoiceDao.getBelongFolderID() != null) {
            folderId = invoiceDao.getBelongFolderID();
        }

        // ------------------------------
        dueDate = invoiceDao.getDueDate();
        sortDate = invoiceDao.getSortDate();
        isSent = invoiceDao.getIsSent();

        invoiceType = invoiceDao.getInvoiceType();
        status = invoiceDao.getStatus();
        balanceDue = Double.valueOf(invoiceDao.getBalanceDue());
        paymentTerms = invoiceDao.getInvoiceTerms();

        clientId = invoiceDao.getWhoHas();
        totalMoney = Double
                .valueOf(invoiceDao.getTotalMoney());
        inCompanys = invoiceDao.getInCompanys();
        hasLogs = invoiceDao.getHasLogs();
        paidAmount = Double.valueOf(invoiceDao.getPaidNum());
        // An empty shipping string is treated as zero, because Double.valueOf("") would throw.
        if (invoiceDao.getShippingMoney() != null && !"".equals(invoiceDao
                .getShippingMoney())) {
            shippingMoney = Double.valueOf(invoiceDao
                    .getShippingMoney());
        } else {
            shippingMoney = Double.valueOf("0.00");
        }
        if (invoiceDao.getShipDate() != null) {
            shipDate = invoiceDao.getShipDate();
        }
        if (invoiceDao.getShipFOB() != null) {
            shipFob = invoiceDao.getShipFOB();
        }
        if (invoiceDao.getShipTracking() != null) {
            shipTracking = invoiceDao.getShipTracking();
        }
        if (invoiceDao.getShipVia() != null) {
            shipVia = invoiceDao.getShipVia();
        }
        invoiceNumber = invoiceDao.getInvoiceNum();
        notes = invoiceDao.getNote();

        createDate = invoiceDao.getCreateDate();
        invoiceId = invoiceDao.getInvoiceID();
        invoiceSign = invoiceDao.getInvoiceSign();
        sentStatus = invoiceDao.getSentStatus();
        smsSentStatus = invoiceDao.getSmsSentStatus();
        constantCreateDate = invoiceDao.getConstantCreateDate();
        if (invoiceDao.getDataCreationVersion() != null) {
            dataCreationVersion = invoiceDao.getDataCreationVersion();
        }
        if (invoiceDao.getDataUpdateVersion() != null) {
            dataUpdateVersion = invoiceDao.getDataUpdateVersion();
        }

        taxType = invoiceDao.getInvTaxType();
        if (invoiceDao.getInvUseSubTaxTwo() == 1) {
            useSubTaxTwo= true;
        } else {
            useSubTaxTwo= false;
        }

        if (invoiceDao.getInvUseWithHolding() == 1) {
            useWithHolding= true;
        } else {
            useWithHolding= false;
        }


        if (invoiceDao.getWithHoldingTax() !=null){
            withHoldingTax = AppUtils.toDouble(invoiceDao.getWithHoldingTax());
        }
        if (invoiceDao.getWithHoldingMoney() !=null){
            withHoldingMoney = AppUtils.toDouble(invoiceDao.getWithHoldingMoney());
        }

        firstTaxInclusive = invoiceDao.getFirstInvoiceTaxInclusive();
        secondTaxInclusive = invoiceDao.getSecondInvoiceTaxInclusive();
        // A missing inclusive flag counts as "NO", meaning the tax is added on top of the
        // subtotal.
        if (firstTaxInclusive == null){
            firstTaxInclusive = "NO";
        }
        if (secondTaxInclusive == null){
            secondTaxInclusive = "NO";
        }


        deductedAbbr = invoiceDao.getInvDeductedAbbr();
        deductedTax = invoiceDao.getInvDeductedTax();



        if (invoiceDao.getInvPerItemInclusive() == 1) {
            perItemInclusive= true;
        } else {
            perItemInclusive= false;
        }

        clientCompanyName = invoiceDao.getInvoiceClientCompanyName();

        // commit() writes synchronously, so code that reads "invoiceDBID" afterwards sees this
        // invoice's id.
        prefsEditor.putString("invoiceDBID", invoiceId);
        prefsEditor.commit();
        AttachmentDao attachmentDao0 = new AttachmentDao();
        if (invoiceDao.getInvoiceImage0() != null) {
            // Stored paths carry the saved path prefix. Swapping in the current prefix lets files
            // be found after the base directory has changed.
            String attPath0 = invoiceDao.getInvoiceImage0().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao0.setImagePath(attPath0);
            attachmentDao0.setImageName(invoiceDao.getImageZeroName());
            attachmentDao0.setImageDescription(invoiceDao.getImageZeroDescription());

            if (prefs.getBoolean("current_invoice_isCopy",false)) {
                app.copyAttachments.add(attachmentDao0);
            } else {
                app.currentAttachments.add(attachmentDao0);
            }

            // If the first attachment is not under the download folder, photos are taken to live
            // under invoicesPhoto instead. Only image 0 is used for this decision.
            if (!attPath0.contains(invoicePhotoDir)) {
                invoicePhotoDir = InvoiceFiles.getStorageRoot(app)
                        + "/TinyInvoice/invoicesPhoto";
            }
        }

        AttachmentDao attachmentDao1 = new AttachmentDao();
        if (invoiceDao.getInvoiceImage1() != null) {
            String attPath1 = invoiceDao.getInvoiceImage1().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao1.setImagePath(attPath1);
            attachmentDao1.setImageName(invoiceDao.getImageOneName());
            attachmentDao1.setImageDescription(invoiceDao.getImageOneDescription());


            if (prefs.getBoolean("current_invoice_isCopy",false)) {
                app.copyAttachments.add(attachmentDao1);
            } else {
                app.currentAttachments.add(attachmentDao1);
            }
        }

        AttachmentDao attachmentDao2 = new AttachmentDao();
        if (invoiceDao.getInvoiceImage2() != null) {
            String attPath2 = invoiceDao.getInvoiceImage2().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao2.setImagePath(attPath2);
            attachmentDao2.setImageName(invoiceDao.getImageTwoName());
            attachmentDao2.setImageDescription(invoiceDao.getImageTwoDescription());


            if (prefs.getBoolean("current_invoice_isCopy",false)) {
                app.copyAttachments.add(attachmentDao2);
            } else {
                app.currentAttachments.add(attachmentDao2);
            }
        }

        AttachmentDao attachmentDao3 = new AttachmentDao();
        if (invoiceDao.getInvoiceImage3() != null) {
            String attPath3 = invoiceDao.getInvoiceImage3().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao3.setImagePath(attPath3);
            attachmentDao3.setImageName(invoiceDao.getImageThreeName());
            attachmentDao3.setImageDescription(invoiceDao
                    .getImageThreeDescription());

            if (prefs.getBoolean("current_invoice_isCopy",false)) {
                app.copyAttachments.add(attachmentDao3);
            } else {
                app.currentAttachments.add(attachmentDao3);
            }
        }

        // hasLogs is a comma-separated list of log ids. A null or empty value leaves an empty
        // array, so the loops below do nothing.
        logIdArray = null;
        logIdArray =  new String[] {};
        if (hasLogs != null) {
            if(!"".equals(hasLogs)) {
                logIdArray = hasLogs .split("[,]");
            }
        }

        logsList.clear();

        logsList.addAll(dbHelper.getLogsByInvoiceId(invoiceId));


        AppLog.logDebug("logsArrayStr:"+logIdArray.length+",hasLogsString:"+hasLogs
                +",logsList.size():"+logsList.size());


        // Database logs are used unless there are none, or there are fewer than hasLogs lists. In
        // that case the list is rebuilt from logsById in hasLogs order. Ids missing from logsById
        // are skipped, so the result can be shorter than logIdArray.
        if (logsList.size() == 0 || logIdArray.length> logsList.size()) {  //如果数据库里没有 就用当前的
            logsList.clear();
            for (int j = 0; j < logIdArray.length; j++) {
                if (logIdArray[j] != null && logsById.get(logIdArray[j]) != null) {
                    logsList.add(logsById.get(logIdArray[j]));
                }
            }
        }





        if (prefs.getBoolean("current_invoice_isCopy",false)) {
            app.copyLogs.addAll(logsList);
        } else {
            app.currentLogs.addAll(logsList);
        }


        // After sorting, logIds follows the sorted log order, not the order in hasLogs.
        if (prefs.getBoolean("current_invoice_isCopy",false)) {
            sortLogsBySortTag(app.copyLogs);
            logIds.clear();
            for(int i = 0;i<app.copyLogs.size();i++) {
                logIds.add(app.copyLogs.get(i).getLogsID());
            }
        } else {
            sortLogsBySortTag(app.currentLogs);
            logIds.clear();
            for(int i = 0;i<app.currentLogs.size();i++) {
                logIds.add(app.currentLogs.get(i).getLogsID());
            }
        }

        // one empty item placeholder per log
        for(int i = 0;i<logIds.size();i++) {
            ItemsDao itemsDao = new ItemsDao();
            itemsDao.setItemName("");
            itemsDao.setItemsDBID("");
            itemsDao.setHasLogs("");
            if (prefs.getBoolean("current_invoice_isCopy",false)) {
                app.copyItems.add(itemsDao);
            } else {
                app.currentItems.add(itemsDao);
            }
        }

        attachments.clear();
        if (prefs.getBoolean("current_invoice_isCopy",false)) {
            // A copy is always opened in edit state 1.
            prefsEditor.putInt("currentInvoiceEditStates",1);
            prefsEditor.commit();
            attachments.addAll(app.copyAttachments);
        } else {
            attachments.addAll(app.currentAttachments);
        }
        // drop attachments whose files are missing or empty
        for(int i=attachments.size()-1; i>=0; i--) {
            File file = new File(attachments.get(i).getImagePath());
            try {
                if (!file.exists()) {
                    attachments.remove(i);
                } else if(AppUtils.getFileSize(file)<= 0) {
                    attachments.remove(i);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }



        if (app.currentLogs.size() == 0) {
            noLogsLoaded = true;
        }

        // These run last, because they read the fields and lists filled above.
        updateEditState();
        refreshViewState();
    }


    /**
     * Flags the invoice for sync, clears its folder and saves it straight away. The object is also
     * kept in deletedInvoices. position must be a valid index into invoices.
     */
    private void markForSync(ArrayList<InvoiceDao> invoices, int position) {
        invoices.get(position).setAccessDate(AppUtils.formatAccessDate(new Date()));
        invoices.get(position).setSyncStatus(0);
        invoices.get(position).setUpdataTag(1);
        invoices.get(position).setBelongFolderID("");
        dbHelper.updateInvoice(invoices.get(position));
        deletedInvoices.add(invoices.get(position));
    }


    /**
     * Delegates to AppUtils.showAttachmentDialog.
     */
    private boolean showFileDialog(int viewId, String imagePath, String imageName, int selectedPosition, AccessCallback callback) {

        return AppUtils.showAttachmentDialog( app,activity, viewId, true, imagePath, imageName, selectedPosition, callback);
    }


    /**
     * A copy asks whether to save, discard or cancel. Otherwise leaveInvoice runs directly with
     * invoiceState.
     */
    private void confirmLeave(int invoiceState) {
        //判断附件文件夹是否可以删除
        if (downloadDir != null && downloadDir.exists()) {
            File[] imageFiles = downloadDir.listFiles();
            if (imageFiles == null || imageFiles.length == 0) {
                downloadDir.delete();
            }
        }
        if (prefs.getBoolean("current_invoice_isCopy",false)) {
            AlertDialog.Builder lang = new AlertDialog.Builder(activity);
            lang.setAdapter(
                    new ArrayAdapter<String>(activity,
                            R.layout.dialog_items_layout,
                            R.id.dialog_tv, new String[] {
                            activity.getResources().getString(
                                    R.string.save),
                            activity.getResources().getString(
                                    R.string.dontsave),
                            activity.getResources().getString(
                                    R.string.cancel) }),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // The cases follow the adapter array: 0 saves, 1 discards and finishes
                            // editing, 2 cancels. The dialog is not cancelled by other choices.
                            switch (which) {
                                case 0:
                                    dialog.dismiss();
                                    saveInvoice2(0);
                                    break;
                                case 1:
                                    dialog.dismiss();
                                    finishEditing();
                                    break;
                                case 2:
                                    dialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            lang.create().show();
        } else {
            leaveInvoice(invoiceState);
        }
        // The dialog is non-blocking, so this second check runs before the user picks an option.
        // It covers files removed by leaveInvoice.
        if (downloadDir != null && downloadDir.exists()) {
            File[] imageFiles = downloadDir.listFiles();
            if (imageFiles == null || imageFiles.length == 0) {
                downloadDir.delete();
            }
        }
    }


    /**
     * mkdirs also creates missing parent folders. Existing folders are left alone. Without
     * storage, downloadDir and originalImageDir keep their earlier values and a short toast is
     * shown.
     */
    private void ensureDirectories() {
        if (AppUtils.isSdCardAvailable()) {
            String downloadPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download";
            String originalImagePath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";
            String invoicesPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Invoices_PDF/";
            String estimatePdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Estimate_PDF/";
            String purchaseOrdersPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/PurchaseOrders_PDF/";
            String creditMemosPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/CreditMemos_PDF/";
            File invoicesPdfDir = new File(invoicesPdfPath);
            if (!invoicesPdfDir.exists()) {
                invoicesPdfDir.mkdirs();
            }
            File estimatePdfDir = new File(estimatePdfPath);
            if (!estimatePdfDir.exists()) {
                estimatePdfDir.mkdirs();
            }
            File purchaseOrdersPdfDir = new File(purchaseOrdersPdfPath);
            if (!purchaseOrdersPdfDir.exists()) {
                purchaseOrdersPdfDir.mkdirs();
            }
            File creditMemosPdfDir = new File(creditMemosPdfPath);
            if (!creditMemosPdfDir.exists()) {
                creditMemosPdfDir.mkdirs();
            }
            downloadDir = new File(downloadPath);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            originalImageDir = new File(originalImagePath);
            if (!originalImageDir.exists()) {
                originalImageDir.mkdirs();
            }
        } else {
            // The value 0 is Toast.LENGTH_SHORT.
            Toast.makeText(activity, activity.getResources().getString(R.string.textview_toastnosdcard), 0)
                    .show();
        }
    }


    /**
     * Recomputes total, balance due and status of every estimate that is not
     * marked deleted, and writes them back to the database.
     */
    private void updateEstimateTotals() {
        ArrayList<InvoiceDao> estimates = new ArrayList<>();
        estimates.addAll(app.getDatabase().getInvoicesByType("Estimates"));
        ArrayList<InvoiceDao> updatedEstimates = new ArrayList<>();
        updatedEstimates.clear();
        updatedEstimates.clear();
        Calendar today = Calendar.getInstance();
        Calendar dueCalendar = Calendar.getInstance();
        for (int i = 0; i < estimates.size(); i++) {
            InvoiceDao estimate = estimates.get(i);
            // Paid, credit and withholding amounts that are empty or null count as zero.
            if (estimate.getSyncStatus().intValue() != 1) {
                double paid = estimate.getPaidNum() != null
                        && !"".equals(estimate.getPaidNum())
                        ? AppUtils.parseAmount(estimate.getPaidNum()) : 0.0;
                int estimateTaxType = estimate.getInvTaxType();
                double withHolding;
                double taxTotal;
                // Tax type 1 adds tax one, plus tax two when enabled, leaving out any tax marked
                // inclusive. It also reads withholding. Type 2 subtracts the deducted tax. Type 3
                // adds the per-item tax total only when per-item inclusive is 0. Any other case
                // adds no tax.
                if (estimateTaxType != 1) {
                    if (estimateTaxType != 2) {
                        if (estimateTaxType != 3 || estimate.getInvPerItemInclusive().intValue() != 0) {
                            withHolding = 0.0;
                            taxTotal = 0.0;
                        } else {
                            taxTotal = estimate.getInvPerItemTaxTotal();
                            withHolding = 0.0;
                        }
                    } else {
                        taxTotal = -estimate.getInvDeductedTaxTotal();
                        withHolding = 0.0;
                    }
                } else {
                    if (!"YES".equals(estimate.getFirstInvoiceTaxInclusive())) {
                        taxTotal = estimate.getInvTaxOneTotal();
                    } else {
                        taxTotal = 0.0;
                    }
                    if (estimate.getInvUseSubTaxTwo().intValue() == 1
                            && !"YES".equals(estimate.getSecondInvoiceTaxInclusive())) {
                        taxTotal += estimate.getInvTaxTwoTotal();
                    }
                    if (estimate.getInvUseWithHolding().intValue() == 1
                            && estimate.getWithHoldingMoney() != null
                            && !"".equals(estimate.getWithHoldingMoney())) {
                        withHolding = AppUtils.parseAmount(estimate.getWithHoldingMoney());
                    } else {
                        withHolding = 0.0;
                    }
                }
                double credit = estimate.getCreditMoney() != null
                        && !"".equals(estimate.getCreditMoney())
                        ? AppUtils.parseAmount(estimate.getCreditMoney()) : 0.0;
                // Shipping counts only when the shipping fields setting is on.
                double shipping = prefs.getBoolean("setting_shippingfields", false)
                        && estimate.getShippingMoney() != null
                        ? AppUtils.parseAmount(estimate.getShippingMoney()) : 0.0;
                // The discount is rounded before it is subtracted. For example, subtotal 100, tax
                // 8, discount 5 and shipping 10 give a total of 113. With withholding 2, credit 1
                // and paid 50, the balance is 113 - 2 - 1 - 50 = 60.
                double total = AppUtils.parseAmount(estimate.getSubTotalNum()) + taxTotal
                        - AppUtils.roundAmount(AppUtils.toDouble(estimate.getDiscount())) + shipping;
                String estimateStatus = estimate.getStatus();
                double balance = total - withHolding - credit - paid;
                // Statuses change only for rows of type "Invoice". Other types keep their status
                // but still get a new total and balance.
                if ("Invoice".equals(estimate.getInvoiceType())) {
                    // A rounded balance of zero or less means the row is paid. A positive balance
                    // turns "Paid" back into "Open".
                    if (AppUtils.roundAmount(balance) > 0.0) {
                        if ("Paid".equals(estimateStatus)) {
                            estimateStatus = "Open";
                        }
                    } else {
                        estimateStatus = "Paid";
                    }
                    if (!"Paid".equals(estimateStatus)) {
                        dueCalendar.setTime(AppUtils.parseDate(estimate.getDueDate()));
                        // The row stays "Open" when the due time is now or later, or when the
                        // whole-day counts (milliseconds divided into days) are equal. For
                        // example, today at day 19000 and due at day 19000 gives 0, which is
                        // "Open". A due date one or more days earlier gives "Overdue".
                        if (dueCalendar.getTimeInMillis() > today.getTimeInMillis()
                                || dueCalendar.getTimeInMillis() == today.getTimeInMillis()
                                || today.getTimeInMillis() / 3600L / 24L / 1000L
                                - dueCalendar.getTimeInMillis() / 3600L / 24L / 1000L != 1L && today.getTimeInMillis()
                                / 3600L / 24L / 1000L - dueCalendar.getTimeInMillis() / 3600L / 24L / 1000L == 0L) {
                            estimateStatus = "Open";
                        } else {
                            estimateStatus = "Overdue";
                        }
                    }
                }
                estimate.setTotalMoney(AppUtils.formatAmount(total));
                estimate.setBalanceDue(AppUtils.formatAmount(balance));
                estimate.setStatus(estimateStatus);
                updatedEstimates.add(estimate);
            }
        }
        for (InvoiceDao dao : updatedEstimates) {
            app.getDatabase().updateInvoice(dao);
        }
    }

}
