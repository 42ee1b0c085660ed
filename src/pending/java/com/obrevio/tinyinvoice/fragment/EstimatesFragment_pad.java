package com.obrevio.tinyinvoice.fragment;

import app.base.core.db.InvoiceDatabase;
import app.util.AppLog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.EstimatesAdapter_pad1;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.github.barteksc.pdfviewer.PDFView;
import com.parse.ParseUser;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import app.util.AppUtils;
import app.util.InvoiceFiles;

/**
 * Pad-layout estimates list fragment. It keeps three recycler views over one shared backing list:
 * estimatesList for the normal folder (adapterMode 0), extraList for the other mode, and editList
 * for multi-select edit mode.
 */
public class EstimatesFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback ,SwipeRefreshLayout.OnRefreshListener{

    private ArrayList<InvoiceDao> invoices=new ArrayList<InvoiceDao>();
    private ArrayList<InvoiceDao> invoices2=new ArrayList<>();

    /**
     * Snapshot of invoices that all three adapters are bound to; it is cleared and refilled in
     * place so the adapters keep the same list reference and only need notifyDataSetChanged.
     */
    private ArrayList<InvoiceDao> invoices3=new ArrayList<>();

    private EstimatesAdapter_pad1 estimatesAdapter;

    private EstimatesAdapter_pad1 estimatesAdapter2;
    private EstimatesAdapter_pad1 draftAdapter;

    private static FragmentActivity activity;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;



    private ImageView addButton;
    private RelativeLayout bottomLayout;

    private ImageView addIcon;
    private SwipeMenuRecyclerView estimatesList;
    private SwipeMenuRecyclerView extraList;
    private SwipeMenuRecyclerView editList;
    private boolean isEditMode =false;
    private long invoiceCounter;
    private LinearLayout emptyLayout;
    private RelativeLayout backLayout;
    private TextView deleteText;
    private TextView restoreText;
    private LinearLayout selectionBar;
    private TextView overdueSubText;
    private TextView emptyTrashText;
    private LinearLayout editLayout;
    private ListView clientsList;
    private TextView clearText;

    private String status="";
    private double total = 0.0;
    private double subTotal = 0.0;
    private String invoiceNum;
    private String invoiceId;
    private String savedInvoiceId;
    private String invoiceType;
    private String paymentTerms;
    private String dueDate;
    private double balanceDue = 0.0;
    private double creditMoney = 0.0;
    private String clientId;
    private String folderId="";
    private String clientName;
    private boolean useWithHolding = false;
    private double withHoldingMoney = 0.0;
    private double withHoldingTax = 0.0;

    private String firstTaxInclusive= "NO";
    private String secondTaxInclusive= "NO";
    private double shippingMoney = 0.0;
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";

    private double discountPercent=0.0;
    private double discount=0.0;

    private TextView titleText;
    private int taxType = 1;
    private boolean useSubTaxTwo = false;
    private double taxOneTotal = 0.0;
    private double taxTwoTotal = 0.0;

    private String deductedAbbr;
    private double deductedTax = 0.0;
    private double deductedTaxTotal = 0.0;

    private boolean perItemInclusive = false;
    private double perItemTaxTotal = 0.0;
    private double singleTaxAmount;
    private String singleTaxAbbr;
    private double compoundTaxAmount;
    private String compoundTaxAbbr;

    private TextView editButtonText;
    private TextView dateSummaryText;

    private ImageView cancelIcon;
    private RelativeLayout estimateLayout;
    private ImageView attachIcon;
    private TextView selectedCountText;
    private InvoiceListAdapter listAdapter;

    private TextView balanceView2;

    private LinearLayout bottomLayout4;
    private EditText searchEdit;



    private static MyApplication app;
    private TextView noteView;

    protected String clientFax="";

    private ImageView avatarImage;


    private LinearLayout attachmentsLayout;

    private InvoiceDao currentInvoice;

    private HashMap<String, ClientDao> clientMap = new HashMap<String, ClientDao>();
    private HashMap<String, LogsDao> logsById= new HashMap<String, LogsDao>();

    private ArrayList<LogsDao> logs = new ArrayList<LogsDao>();

    public ArrayList<AttachmentDao> attachments = new ArrayList<AttachmentDao>();

    private boolean isBusy;
    private int currentPage=1;
    private PDFView pdfView;
    private LinearLayout previewLayout;
    private String invoicePhotoDir;
    private ClientDao client;

    private String invoicePrefix = "INV";
    private ArrayList<File> tempFiles = new ArrayList<>();
    /**
     * Index into invoices3 of the row shown as selected; clamped to the last row when the list
     * shrinks below it.
     */
    private int selectedPosition =0;
    private String invoiceId2 = "";

    private ArrayList<ClientDao> clients = new ArrayList<ClientDao>();

    private ArrayList<ItemsDao> items = new ArrayList<ItemsDao>();

    private InvoiceDatabase dbHelper;

    private int selectedCount = 0 ;

    /**
     * 0 selects estimatesList as the visible list; any other value (5 is set for the trash folder)
     * selects extraList.
     */
    private int adapterMode= 0;

    /**
     * Static, so the lock is shared by every instance; while set, swipe menus on estimatesList and
     * the add button are not enabled here.
     */
    public static boolean isActionLocked=false;

    private ImageView checkImage;
    private RelativeLayout headerLayout;



    /**
     * Rebuilds the list views from invoices and restores the selection by invoice id, so a refresh
     * that reorders or removes rows still highlights the same estimate when it is present.
     */
    private void refreshList(){

//记录之前选中的位置，当刷新列表之后自动选中该位置
        invoices3.clear();
        invoices3.addAll(invoices);

        // With no saved id, or one no longer in the list, selectedPosition keeps its old value and
        // is only clamped further down.
        if (savedInvoiceId!=null && !"".equals(savedInvoiceId)){
            // The loop does not break, so if the id appeared twice the last match would win.
            for (int i = 0;i<invoices3.size();i++){
                InvoiceDao invoice = invoices3.get(i);
                if (savedInvoiceId.equals(invoice.getInvoiceID())){
                    selectedPosition =i;
                }
            }
        }
        if (!isEditMode){
            editList.setVisibility(View.GONE);
            // Only one of estimatesList and extraList is visible at a time; the hidden one is
            // still notified and scrolled to the top so it is current when switched to.
            if (adapterMode==0){

                estimatesList.setVisibility(View.VISIBLE);
                estimatesList.h();
                if (!isActionLocked){
                    estimatesList.setSwipeItemMenuEnabled(true);
                }

                // Adapters are created lazily on first refresh and then reused; they all wrap
                // invoices3, so notifying is enough after the refill above.
                if(estimatesAdapter==null){
                    estimatesAdapter= new EstimatesAdapter_pad1(getActivity(), invoices3, clientMap,prefs);
                    estimatesList.setAdapter(estimatesAdapter);
                }else{
                    estimatesAdapter.notifyDataSetChanged();
                }

                extraList.setVisibility(View.GONE);
                if (estimatesAdapter2!=null){
                    estimatesAdapter2.notifyDataSetChanged();
                }
                extraList.smoothScrollToPosition(0);
                extraList.h();
            }else{
                extraList.setVisibility(View.VISIBLE);
                extraList.h();
                extraList.setSwipeItemMenuEnabled(true);

                if(estimatesAdapter2==null){
                    estimatesAdapter2= new EstimatesAdapter_pad1(getActivity(), invoices3, clientMap,prefs);
                    extraList.setAdapter(estimatesAdapter2);
                }else{
                    estimatesAdapter2.notifyDataSetChanged();
                }

                estimatesList.setVisibility(View.GONE);
                estimatesList.h();

                if (estimatesAdapter!=null){
                    estimatesAdapter.notifyDataSetChanged();
                }

                estimatesList.smoothScrollToPosition(0);
            }


        }
        // The edit-mode adapter is created or notified whatever the mode, so editList always
        // reflects invoices3 before edit mode is entered.
        if(draftAdapter==null){
            draftAdapter= new EstimatesAdapter_pad1(getActivity(), invoices3, clientMap,prefs);
            editList.setAdapter(draftAdapter);
        }else{
            draftAdapter.notifyDataSetChanged();
        }

        // The full detail reload only runs outside edit mode and when the stored edit state is 0;
        // otherwise only the highlight is moved, so an open editor is not overwritten.
        if (prefs.getInt("currentInvoiceEditStates",0) ==0 && !isEditMode){
            if (invoices3.size() > 0 ) {
                editButtonText.setText(activity.getResources().getString(R.string.edit));
                selectedCountText.setText(invoices3.size() + " " + activity.getResources().getString(R.string.estimates));
                estimateLayout.setVisibility(View.VISIBLE);
                backLayout.setVisibility(View.GONE);
                avatarImage.setVisibility(View.GONE);
                attachmentsLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

                // A saved position past the end is clamped to the last row; for example with 3
                // rows and selectedPosition 5 it becomes 2. The list is known to be non-empty
                // here, so the result is never -1.
                if (invoices3.size()>selectedPosition){
                    InvoiceDao currentInvoiceTe = invoices3.get(selectedPosition);

                    loadInvoice(currentInvoiceTe, true);
                    if (adapterMode==0){
                        estimatesList.smoothScrollToPosition(selectedPosition);
                        estimatesAdapter.setSelectedPosition(selectedPosition);
                        estimatesAdapter.notifyDataSetChanged();
                    }else{
                        extraList.smoothScrollToPosition(selectedPosition);
                        estimatesAdapter2.setSelectedPosition(selectedPosition);
                        estimatesAdapter2.notifyDataSetChanged();
                    }
                }else{
                    // Unlike the branch above, the highlight is moved before the detail is loaded;
                    // the invoice shown is the same either way.
                    selectedPosition = invoices3.size()-1;
                    if (adapterMode==0){
                        estimatesList.smoothScrollToPosition(selectedPosition);
                        estimatesAdapter.setSelectedPosition(selectedPosition);
                        estimatesAdapter.notifyDataSetChanged();
                    }else{
                        extraList.smoothScrollToPosition(selectedPosition);
                        estimatesAdapter2.setSelectedPosition(selectedPosition);
                        estimatesAdapter2.notifyDataSetChanged();
                    }
                    InvoiceDao currentInvoiceTe = invoices3.get(selectedPosition);
                    loadInvoice(currentInvoiceTe, true);
                }
                createDirectories();
                app.setPadListState(1);
            } else {
                estimateLayout.setVisibility(View.GONE);
                // An empty list resets the stored edit state to 0, so the next refresh with data
                // takes the full-reload branch.
                prefsEditor.putInt("currentInvoiceEditStates", 0);
                prefsEditor.commit();

                estimatesList.setVisibility(View.GONE);
                extraList.setVisibility(View.GONE);
                backLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
                attachmentsLayout.setVisibility(View.GONE);
                avatarImage.setVisibility(View.VISIBLE);
                // In the trash folder the back layout stays hidden even when the list is empty.
                if (prefs.getInt("estimates_trash_folder",0)==1){
                    backLayout.setVisibility(View.GONE);
                }
            }
        }else{
            // In edit mode an empty list only hides the header. selectedPosition is not touched
            // here, so it may still point past the end until the next non-empty refresh.
            if (invoices3.size()==0){
                estimateLayout.setVisibility(View.GONE);
            }else{
                // While a copy is being edited, the highlight is left alone; createCopy cleared it
                // by setting the selected position to -1.
                boolean isCopyEstimates = prefs.getBoolean("current_invoice_isCopy",false);
                if (!isCopyEstimates){
                    AppLog.logDebug("currentListViewposition:"+selectedPosition+",invoiceList_adapterList:"+invoices3.size());
                    if (invoices3.size()>selectedPosition){
                        if (adapterMode==0){
                            estimatesList.scrollToPosition(selectedPosition);
                            estimatesAdapter.setSelectedPosition(selectedPosition);
                            estimatesAdapter.notifyDataSetChanged();
                        }else{
                            extraList.scrollToPosition(selectedPosition);
                            estimatesAdapter2.setSelectedPosition(selectedPosition);
                            estimatesAdapter2.notifyDataSetChanged();
                        }
                    }else{
                        selectedPosition = invoices3.size()-1;
                        if (adapterMode==0){
                            estimatesList.scrollToPosition(selectedPosition);
                            estimatesAdapter.setSelectedPosition(selectedPosition);
                            estimatesAdapter.notifyDataSetChanged();
                        }else{
                            extraList.scrollToPosition(selectedPosition);
                            estimatesAdapter2.setSelectedPosition(selectedPosition);
                            estimatesAdapter2.notifyDataSetChanged();
                        }
                    }


                }
            }

        }
    }

    /**
     * Builds a new, unsaved document of the given type from the values loaded for the current one,
     * copying its line items and attachments, and shows it in the detail panel.
     */
    private void createCopy(String type){
        invoices2.clear();
        // A type outside these four leaves invoices2 empty and keeps the previous prefix.
        if ("Invoice".equals(type)){
            invoicePrefix = "INV";
            invoices2 = dbHelper.getInvoicesByType("Invoice");
        }else if ("Estimates".equals(type)){
            invoicePrefix = "EST";
            invoices2 = dbHelper.getInvoicesByType("Estimates");
        }else if ("Purchase Orders".equals(type)){
            invoicePrefix = "PO";
            invoices2 = dbHelper.getInvoicesByType("Purchase Orders");
        }else if ("CreditMemos".equals(type)){
            invoicePrefix = "CM";
            invoices2 = dbHelper.getInvoicesByType("CreditMemos");
        }

        editLayout.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.GONE);

        // Clears the list highlight, since the copy is not a row of the list yet. estimatesAdapter
        // is used without a null check, so refreshList must have run in mode 0 first.
        estimatesAdapter.setSelectedPosition(-1);
        estimatesAdapter.notifyDataSetChanged();
        InvoiceDao invoice = new InvoiceDao();

        invoice.setInvoiceID(app.generateId());
        // With existing documents of the type, the next number comes from them. Otherwise it is
        // prefix plus counter plus one, for example "EST" with counter 4 gives "EST5".
        // invoicePrefix is reused to hold that full number.
        if (invoices2.size()>0) {
            invoicePrefix = AppUtils.getNextInvoiceNum(invoices2);
        } else {
            invoicePrefix  = invoicePrefix + (invoiceCounter + 1);
        }
        invoice.setInvoiceNum(invoicePrefix);
        invoice.setInvoiceType(type);

        prefsEditor.putString("invoiceType", type);

        // Tells refreshList not to move the list highlight while this copy is on screen.
        prefsEditor.putBoolean("current_invoice_isCopy", true);
        prefsEditor.commit();

        invoice.setSubTotalNum(AppUtils.formatAmount(subTotal));
        invoice.setIsSent(0);
        invoice.setDiscount(AppUtils.formatAmount(discount));
        invoice.setDiscountPercent(AppUtils.formatAmount(discountPercent));

        invoice.setMyCompoundTaxAbbr(compoundTaxAbbr);
        invoice.setMySingleTaxAbbr(singleTaxAbbr);

        // Comma-separated ids of the copied line items, each followed by a comma, for example
        // "a,b,". With no logs it stays empty.
        String s = "";
        // Every line item is inserted into the database right away with a new id, an order tag
        // equal to its index, and the new invoice as its owner. The invoice itself is not saved
        // here.
        for(int j=0; j < logs.size(); j++){
            LogsDao log = new LogsDao();
            log.setLogsID(app.generateId());
            log.setLogStatus(logs.get(j).getLogStatus());
            log.setLogDescription(logs.get(j).getLogDescription());
            log.setNowQuantity(logs.get(j).getNowQuantity());
            log.setTaxable(logs.get(j).getTaxable());
            log.setCreateTime(AppUtils.formatDate(new Date()));
            log.setSyncStatus(logs.get(j).getSyncStatus());
            log.setAccessDate(AppUtils.formatDate(new Date()));
            log.setItemDiscount(logs.get(j).getItemDiscount());
            log.setCurrentRate(logs.get(j).getCurrentRate());
            log.setTimeCreateTime(logs.get(j).getTimeCreateTime());
            log.setLogHours(logs.get(j).getLogHours());
            log.setLogMinutes(logs.get(j).getLogMinutes());
            log.setExpenseGroup(logs.get(j).getExpenseGroup());

            log.setSortTag(j+"");
            log.setBelongInvoiceID(invoice.getInvoiceID());
            log.setDataCreationVersion(AppUtils.getVersionName(activity));
            log.setLogTaxPercent(logs.get(j).getLogTaxPercent());
            log.setLogTaxTotal(logs.get(j).getLogTaxTotal());

            log.setLogUnit(logs.get(j).getLogUnit());

            dbHelper.insertLog(log);
            logsById.put(log.getLogsID(), log);
            s+=log.getLogsID() + ",";
        }

        invoice.setHasLogs(s);
        invoice.setPaidNum("0.00");
        invoice.setHasPayHistorys("");
        invoice.setSyncStatus(0);

        invoice.setMySingleTaxNum(AppUtils.formatTaxRate(singleTaxAmount));
        invoice.setMycompoundTaxNum(AppUtils.formatTaxRate(compoundTaxAmount));

        invoice.setInvTaxType(taxType);
        if (useSubTaxTwo) {
            invoice.setInvUseSubTaxTwo(1);
        } else {
            invoice.setInvUseSubTaxTwo(0);
        }
        if (useWithHolding) {
            invoice.setInvUseWithHolding(1);
        } else {
            invoice.setInvUseWithHolding(0);
        }

        if (perItemInclusive) {
            invoice.setInvPerItemInclusive(1);
        } else {
            invoice.setInvPerItemInclusive(0);
        }

        invoice.setInvTaxOneTotal(taxOneTotal);
        invoice.setInvTaxTwoTotal(taxTwoTotal);

        invoice.setInvDeductedAbbr(deductedAbbr);
        invoice.setInvDeductedTax(deductedTax);
        invoice.setInvDeductedTaxTotal(deductedTaxTotal);

        invoice.setInvPerItemTaxTotal(perItemTaxTotal);

        invoice.setAccessDate(AppUtils.formatDate(new Date()));

        invoice.setNote(noteView.getText().toString().trim());
        invoice.setBalanceDue(AppUtils.formatAmount(balanceDue));
        invoice.setCreateDate(AppUtils.formatDate(new Date()));

        invoice.setSentStatus("");
        invoice.setSmsSentStatus("");
        invoice.setConstantCreateDate(System.currentTimeMillis());
        invoice.setShippingMoney(AppUtils.formatAmount(shippingMoney));
        invoice.setShipDate(shipDate);
        invoice.setShipTracking(shipTracking);
        invoice.setShipVia(shipVia);
        invoice.setShipFOB(shipFob);

        invoice.setInvoiceSign("");
        invoice.setSortDate(AppUtils.formatDate(new Date()));

        invoice.setFirstInvoiceTaxInclusive(firstTaxInclusive);
        invoice.setSecondInvoiceTaxInclusive(secondTaxInclusive);

        if ("Invoice".equals(type)){
            // Invoice to invoice keeps the source payment terms; a copy from another type uses the
            // default-terms setting, with "30 Days" when unset.
            if ("Invoice".equals(invoiceType)){
                int termIndex = -1;
                // termIndex stays -1 when no entry matches the terms text, and that -1 is passed
                // to getTermDays as is.
                for (int i = 0;i<AppUtils.getTermsArray(activity).length;i++){
                    if (AppUtils.getTermsText(activity,paymentTerms).equals(AppUtils.getTermsArray(activity)[i])){
                        termIndex = i;
                    }
                }
                invoice.setInvoiceTerms(""+ AppUtils.getTermDays(termIndex));
                Calendar pCalendar = Calendar.getInstance();
                // Setting DAY_OF_MONTH past the month's length rolls into the next month under the
                // lenient default Calendar, for example the 20th plus 30 days.
                pCalendar.set(Calendar.DAY_OF_MONTH, pCalendar.get(Calendar.DAY_OF_MONTH) + AppUtils.getTermDays(termIndex));
                invoice.setDueDate(AppUtils.formatDate(pCalendar.getTime()));


                // A copied invoice never starts as "Sent"; that status becomes "Open".
                if (!"Sent".equals(status)){
                    invoice.setStatus(status);
                }else{
                    invoice.setStatus("Open");
                }

            }else{
                String defaultPaymentTerm = prefs.getString("setting_defaultterms", "30 Days");
                int termIndex = -1;
                for (int i = 0;i<AppUtils.getTermsArray(activity).length;i++){
                    if (AppUtils.getTermsText(activity,defaultPaymentTerm).equals(AppUtils.getTermsArray(activity)[i])){
                        termIndex = i;
                    }
                }
                invoice.setInvoiceTerms(""+ AppUtils.getTermDays(termIndex));
                Calendar pCalendar = Calendar.getInstance();
                pCalendar.set(Calendar.DAY_OF_MONTH, pCalendar.get(Calendar.DAY_OF_MONTH) + AppUtils.getTermDays(termIndex));
                invoice.setDueDate(AppUtils.formatDate(pCalendar.getTime()));
                invoice.setStatus("Open");
            }
        }else if("Estimates".equals(type) || "Purchase Orders".equals(type) || "CreditMemos".equals(type)){
            // Copies between non-invoice types keep the due date and status. A copy from an
            // invoice gets today as its due date and the status "Issued".
            if (!"Invoice".equals(invoiceType)){
                invoice.setInvoiceTerms("0");
                invoice.setDueDate(dueDate);

                invoice.setStatus(status);
            }else{
                invoice.setInvoiceTerms("0");
                invoice.setDueDate(AppUtils.formatDate(new Date()));
                invoice.setStatus("Issued");
            }
        }

        invoice.setInCompanys(clientName);

        invoice.setWhoHas(clientId);
        invoice.setTotalMoney(AppUtils.formatAmount(total));
        invoice.setWithHoldingMoney(AppUtils.formatAmount(withHoldingMoney));
        invoice.setWithHoldingTax(AppUtils.formatTaxRate(withHoldingTax));
        // A credit memo copy starts with no credit applied.
        if ("CreditMemos".equals(type)){
            invoice.setCreditMoney("0.00");
        }else{
            invoice.setCreditMoney(AppUtils.formatAmount(creditMoney));
        }
        invoice.setBelongFolderID(folderId);
        invoice.setIsReadNotification("NO");
        if (client!=null){
            invoice.setBelongClientID(client.getClientDBID());
            invoice.setInvoiceClientCompanyName(client.getCompany());
            invoice.setInvoiceClientContactName(client.getContactName());
            invoice.setInvoiceClientPhoneStr(client.getNowPhone());
            invoice.setInvoiceClientMobileStr(client.getNowMobile());
            invoice.setInvoiceClientFaxStr(client.getFax());
            invoice.setInvoiceClientWebsiteStr(client.getWebsite());
            invoice.setInvoiceClientEmailStr(client.getEmail());
            invoice.setInvoiceClientBillingAreaAddress(client.getBillingAreaAddress());
            invoice.setInvoiceClientBillingCityAddress(client.getBillingCityAddress());
            invoice.setInvoiceClientBillingCountryAddress(client.getBillingCountryAddress());
            invoice.setInvoiceClientShippingName(client.getShippingTo());
            invoice.setInvoiceClientShippingAreaAddress(client.getShippingAreaAddress());
            invoice.setInvoiceClientShippingCityAddress(client.getShippingCityAddress());
            invoice.setInvoiceClientShippingCounrtyAddress(client.getShippingCounrtyAddress());
            invoice.setInvoiceClientNoteStr(client.getNote());
        }

        tempFiles.clear();

        try {
            for (int i = 0;i<attachments.size();i++){
                File file = new File(attachments.get(i).getImagePath());
                // Without a logged-in user the photo folder is set to the local root path;
                // otherwise the invoicePhotoDir value already held is used.
                if (ParseUser.getCurrentUser() == null) {
                    invoicePhotoDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                }
                // Attachment files are named as invoice id, index, underscore, ".jpg". The target
                // path swaps in the new invoice id.
                File fileTo = new File(invoicePhotoDir + "/" + invoiceId + "_" +i + "_" + ".jpg");

                String toPath = fileTo.getPath();
                toPath = toPath.replace(invoiceId,invoice.getInvoiceID());

                // Removes "IVN" wherever it occurs when the path contains "_IVN", not only in that
                // suffix.
                if (toPath.contains("_IVN")){
                    toPath = toPath.replace("IVN","");
                }

                // Moves the source attachment to the standard name for the source invoice first,
                // then copies it to the new invoice's path. Both documents then have their own
                // file.
                if (file.exists()&&!file.getPath().equals(fileTo.getPath())){
                    file.renameTo(fileTo);
                    attachments.get(i).setImagePath(fileTo.getPath());
                }
                copyFile(new File(attachments.get(i).getImagePath()),new File(toPath));

                // The invoice has four image slots; attachments past index 3 are copied to disk
                // but not linked.
                switch (i){
                    case 0:
                        invoice.setInvoiceImage0(toPath);
                        invoice.setImageZeroName(attachments.get(i).getImageName());
                        invoice.setImageZeroDescription(attachments.get(i).getImageDescription());
                        break;
                    case 1:
                        invoice.setInvoiceImage1(toPath);
                        invoice.setImageOneName(attachments.get(i).getImageName());
                        invoice.setImageOneDescription(attachments.get(i).getImageDescription());
                        break;
                    case 2:
                        invoice.setInvoiceImage2(toPath);
                        invoice.setImageTwoName(attachments.get(i).getImageName());
                        invoice.setImageTwoDescription(attachments.get(i).getImageDescription());
                        break;
                    case 3:
                        invoice.setInvoiceImage3(toPath);
                        invoice.setImageThreeName(attachments.get(i).getImageName());
                        invoice.setImageThreeDescription(attachments.get(i).getImageDescription());
                        break;
                    default:
                        break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Writes the detail values back to currentInvoice before the panel switches to the copy.
        fillInvoiceDao(currentInvoice);

        loadInvoice(invoice, true);
    }


    /**
     * Sets up the header for the folder in the "estimates_trash_folder" pref (1 is trash, 0 is
     * normal), picks adapterMode, and leaves edit mode before refreshing.
     */
    private void updateFolderView(){

        estimateLayout.setVisibility(View.VISIBLE);
        addIcon.setVisibility(View.VISIBLE);
        selectionBar.setVisibility(View.GONE);
        isEditMode = false;
        attachIcon.setVisibility(View.GONE);
        if (prefs.getInt("estimates_trash_folder", 0)==1) {
            clearText.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
            addIcon.setVisibility(View.GONE);
            titleText.setText(activity.getResources().getString(R.string.trash));
            overdueSubText.setVisibility(View.VISIBLE);
            emptyTrashText.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.GONE);
            restoreText.setVisibility(View.GONE);
            adapterMode=5;

        } else if (prefs.getInt("estimates_trash_folder", 0)==0) {
            clearText.setVisibility(View.GONE);
            if (isActionLocked){
                addButton.setVisibility(View.GONE);
            }else{
                cancelIcon.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            }
            adapterMode=0;
            titleText.setText(activity.getResources().getString(R.string.estimates));

            overdueSubText.setVisibility(View.GONE);
            emptyTrashText.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.GONE);
            restoreText.setVisibility(View.GONE);

        }


        refreshList();

        // When search is open, the header is hidden again after refreshList may have shown it.
        // Setting the text to itself reruns the text listeners, and the cursor goes to the end.
        if (searchEdit.getVisibility()== View.VISIBLE){
            estimateLayout.setVisibility(View.GONE);
            addIcon.setVisibility(View.GONE);
            searchEdit.setText(searchEdit.getText().toString());
            searchEdit.setSelection(searchEdit.getText().toString().length());

        }

    }

    /**
     * isBusy false marks the panel open. The margin is cleared, so the bottom layout sits in its
     * normal position.
     */
    private void openPanel(){

        isBusy = false;

        setViewMargins(bottomLayout4,0,0,0,0);

    }

    private void closePanel(){
        isBusy=true;

        // Moves the bottom layout left by four fifths of selectedCount in pixels, for example 10
        // gives -8. With nothing selected the margin is 0.
        setViewMargins(bottomLayout4,-selectedCount*4/5,0, 0, 0);

    }
}
