package com.obrevio.tinyinvoice.activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.InvoiceLogsAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;

import app.db.DatabaseAccess;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CopyInvoiceActivity extends BaseActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, Handler.Callback {
    private TextView headerText;
    private ImageView closeImage;
    private CopyInvoiceActivity activity;
    private MyApplication app;
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;
    private DatabaseAccess dbHelper;
    private ActivityResultLauncher<Intent> addLogoLauncher;
    private ActivityResultLauncher<Intent> labelsLauncher;
    private ActivityResultLauncher<Intent> pickerLauncher;
    private SwipeRecyclerView itemsRecycler;
    private ArrayList<ItemsDao> items;
    boolean isPaid = false;
    private boolean useWithHolding;
    private String invoiceNumber;
    private ArrayList<PayHistoryDao> payHistories;
    private double shippingTax;
    private Integer sentStatus;
    private double amountPaid = 0;
    private ArrayList<LogsDao> logs;
    private InvoiceLogsAdapter logsAdapter;
    private Map<String, LogsDao> logsByKey = new HashMap<>();
    int count = 0;
    private ArrayList<AttachmentDao> attachments;
    private String currencyCode;
    private Drawable paidIcon;
    private String invoiceType;
    private String invoiceId;
    private int discountType;
    private int taxType = 1;
    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";
    private boolean useSubTaxTwo = false;
    private boolean perItemInclusive = false;
    private String poNumber="";
    private String invoiceDate;
    private String dueDate;
    private String sortDate;
    private String status="";
    private String invoiceTerms="";
    long dayDifference;
    private ImageView logoImage;
    private ImageView imageView;
    private RelativeLayout companyInfoLayout;
    private TextView companyInfoText;
    private ImageView companyCheckIcon;
    private TextView companyAddText;
    private RelativeLayout bankNameRow;
    private TextView bankTransferTitle;
    private ImageView bankTransferShowImage;
    private RelativeLayout bcInfoLayout;
    private TextView bcInfoText;
    private ImageView bcCheckIcon;
    private TextView bcAddText;
    private TextView bankNameText;
    private String payPalAddress="";
    private String bcInfoA="";
    private String  bankName="";
    private String beneficiaryName="";
    private String beneficiaryAccount="";
    private String paymentInfoNote="";
    private String chequesAddress="";
    private RelativeLayout invoiceNumberRow;
    private TextView invoiceNumberText;
    private TextView statusText;
    private TextView paidAmountText;
    private ConstraintLayout detailLayout;
    private ConstraintLayout contentLayout, footerLayout2;
    private RelativeLayout contentLayout2;
    private int showPayPal=1;
    private int showBankTransfer=1;
    private int showCheques=1;
    private String invoiceSign;
    private TextView logoDeleteIcon ;
    private  int cachedCount=0;
    private long latestPaymentDate = 0 ;
    /**
     * Sends one analytics event per saved option of the copied document. Each event is tagged with
     * invoiceType.
     */
    private void trackInvoiceOptions() {
        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_COPYTO_SAVE");

        // discountType 0 is reported as an amount discount. Every other value is reported as a
        // percentage discount.
        if(discountType==0){
            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_DISCOUNT_AMOUNT");
        }else{
            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_DISCOUNT_PERCENTAGE");
        }

        // Tax types 1, 2 and 3 each have their own events. Any other value, including 0, is
        // reported as no tax. Only tax type 1 reports its inclusive and second-tax sub-options.
        switch (taxType) {
            case 1:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_ONTOTAL");
                if("YES".equals(firstTaxInclusive)){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_OT_TAX1_INCLUSIVE_ON");
                }else{
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_OT_TAX1_INCLUSIVE_OFF");
                }
                if(useSubTaxTwo){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_OT_TAX2_ON");
                }else{
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_OT_TAX2_OFF");
                }
                if("YES".equals(secondTaxInclusive)){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_OT_TAX2_INCLUSIVE_ON");
                }else{
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_OT_TAX2_INCLUSIVE_OFF");
                }
                if(useWithHolding){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_OT_WITHHOLDIN_ON");
                }else{
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_OT_WITHHOLDIN_OFF");
                }
                break;
            case 2:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_DEDUCTED");
                break;
            case 3:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_PERITEM");
                if(perItemInclusive){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_PI_INCLUSIVE_ON");
                }else{
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_PI_INCLUSIVE_OFF");
                }
                break;
            default:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_NONE");


                break;

        }

        // Payment info events are sent only for the "Invoice" type. They depend on which payment
        // rows are currently visible, so refreshPaymentInfo must have run first.
        if("Invoice".equals(invoiceType)) {
            if (companyInfoLayout.getVisibility() == View.VISIBLE) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_VP");
                if (showPayPal==1){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_VP_PDFON");

                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_VP_PDFOFF");
                }
            }
            if (bankNameRow.getVisibility() == View.VISIBLE) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_BT");
                if (showBankTransfer==1){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_BT_PDFON");

                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_BT_PDFOFF");
                }
            }
            if (bcInfoLayout.getVisibility() == View.VISIBLE) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_BC");
                if (showCheques==1){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_BC_PDFON");

                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_BC_PDFOFF");
                }
            }
        }
        // Only 1 to 8 attachments produce an event. Zero attachments, or more than eight, send
        // nothing.
        switch (attachments.size()) {
            case 1:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_ATTTACHMENT_AMOUNT_1");
                break;
            case 2:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_ATTTACHMENT_AMOUNT_2");
                break;
            case 3:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_ATTTACHMENT_AMOUNT_3");
                break;
            case 4:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_ATTTACHMENT_AMOUNT_4");
                break;
            case 5:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_ATTTACHMENT_AMOUNT_5");
                break;
            case 6:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_ATTTACHMENT_AMOUNT_6");
                break;
            case 7:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_ATTTACHMENT_AMOUNT_7");
                break;
            case 8:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_ATTTACHMENT_AMOUNT_8");
                break;
            default:
                break;
        }

    }
    /**
     * Reads the copied invoice's fields from preferences and fills the number, date and status
     * views. The invoice and due dates are expected in the format AppUtils.parseDate accepts.
     */
    private void loadInvoiceInfo() {
        invoiceSign = preferences.getString("copyinvoiceSgin","");
        sortDate= preferences.getString("copySortDate","");
        invoiceNumber = preferences.getString("copyInvoice_info_number", "");
        invoiceDate = preferences.getString("copyInvoiceDate","");
        dueDate = preferences.getString("copyInvoiceDue","");
        // The invoice number is shown with a leading "#". An empty stored number shows just "#".
        invoiceNumberText.setText("#"+invoiceNumber);
        Date invoiceDay = AppUtils.parseDate(invoiceDate);
        String invoiceString1 = AppUtils.formatDate(invoiceDay,preferences.getInt("Date_formatIndex", 5));
        String statusTex="";
        if("Invoice".equals(invoiceType)){
            invoiceTerms = preferences.getString("copyInvoiceTerms","");
            poNumber= preferences.getString("copyPO_number","");
            Calendar calendar_1=Calendar.getInstance();
            Date date_1 = AppUtils.parseDate(dueDate);
            calendar_1.setTime(date_1);
            Calendar calendar_3=Calendar.getInstance();
            Date date_3 = AppUtils.parseDate(invoiceDate);
            calendar_3.setTime(date_3);
            // whole days between the invoice date and the due date
            dayDifference = (calendar_1.getTimeInMillis() / 3600 / 24/1000) - (calendar_3.getTimeInMillis() / 3600 / 24/1000);

            Calendar calendar_2=Calendar.getInstance();

            Date dueDay = AppUtils.parseDate(dueDate);
            String dueString1 = AppUtils.formatDisplayDate(dueDay,preferences.getInt("Date_formatIndex", 5));
            // Only unpaid invoices get a computed status. When isPaid is true, status keeps
            // whatever value it already had, and the styling below follows that value.
            if(!isPaid) {
                // calendar_2 is the current time. A due date later than now, or exactly equal to
                // it, counts as Open.
                if (calendar_1.getTimeInMillis() > calendar_2.getTimeInMillis()) {
                    status = "Open";
                } else if (calendar_1.getTimeInMillis() == calendar_2.getTimeInMillis()) {
                    status = "Open";
                } else if (calendar_2.getTimeInMillis() / 3600 / 24/1000 - calendar_1.getTimeInMillis() / 3600 / 24/1000 == 1) {
                    status = "Overdue";
                } else if (calendar_2.getTimeInMillis() / 3600 / 24/1000 - calendar_1.getTimeInMillis() / 3600 / 24/1000 == 0) {
                    status = "Open";
                } else {
                    status = "Overdue";
                }
            }else{
                String paidDate = AppUtils.formatDisplayDate(new Date(latestPaymentDate),preferences.getInt("Date_formatIndex", 5));
                statusTex =  activity.getString(R.string.paid_on,paidDate);
            }

            statusText.setCompoundDrawables(null, null, null, null);
            if ("Overdue".equals(status)) {
                // Days overdue, counted in whole days. For example, due on day 100 and viewed on
                // day 103 gives 3.
                long day = calendar_2.getTimeInMillis() / 3600 / 24/1000 - calendar_1.getTimeInMillis() / 3600 / 24/1000;


                    statusTex =  activity.getString(R.string.due)+" "+dueString1;
                Drawable beforByMonthDrawableFive_1 = activity.getDrawable(R.drawable.solid_1af42300_6);
                String overdueText = activity.getResources().getString(R.string.overdue) + " " + day + " " +
                        activity.getResources().getString(R.string.textview_days);
                String statusStr2;
                // sentStatus is compared as an int here, so it must be non-null whenever this
                // branch runs. The same applies to the other sentStatus checks below.
                if(sentStatus==1){
                    statusStr2 = activity.getString(R.string.sent)+" | " +
                            overdueText;
                }else {
                    statusStr2 = activity.getString(R.string.unsent)+" | " +
                            overdueText;
                }
                statusText.setText(statusStr2);
                statusText.setTextColor(activity.getColor(R.color.color_fff42300));
                statusText.setBackground(beforByMonthDrawableFive_1);

            } else if ("Draft".equals(status) || "Open".equals(status)) {
                // Days remaining until due, the opposite subtraction from the overdue branch. This
                // is 0 when the invoice is due today.
                long day = calendar_1.getTimeInMillis() /
                        3600 / 24/1000 - calendar_2.getTimeInMillis() / 3600 / 24/1000;


                    statusTex = activity.getString(R.string.due_in, dueString1, day) + " "
                            + activity.getResources().getString(R.string.textview_days);

                Drawable beforByMonthDrawableFive_3 = null;
                String statusStr2 = activity.getString(R.string.draft);
                // When cachedCount is exactly 1, the label reads as partially paid in green. Any
                // other value keeps the draft or sent label in blue.
                if (cachedCount == 1) {
                    statusStr2 = activity.getString(R.string.partial_paid);
                    if(sentStatus==1){
                        statusStr2 = activity.getString(R.string.sent)+" | " +
                                statusStr2;
                    }else {
                        statusStr2 = activity.getString(R.string.unsent)+" | " +
                                statusStr2;
                    }
                    beforByMonthDrawableFive_3 = activity.getDrawable(R.drawable.solid_1a00a600_6);
                    statusText.setTextColor(activity.getColor(R.color.color_ff00A600));
                    statusText.setBackground(beforByMonthDrawableFive_3);
                }else{
                    // An unsent open invoice keeps the plain draft label, with no "unsent" prefix.
                    if(sentStatus==1){
                        statusStr2 = activity.getString(R.string.sent);
                    }
                    statusText.setTextColor(activity.getColor(R.color.color_ff008cd8));
                    statusText.setBackground(
                            activity.getDrawable(R.drawable.solid_1a008cd8_6));
                }
                statusText.setText(statusStr2);
            } else if ("Paid".equals(status)) {
                String statusStr2 = activity.getString(R.string.textviewfullypaid);
                if(sentStatus==1){
                    statusStr2 = activity.getString(R.string.sent)+" | " +
                            statusStr2;
                }else {
                    statusStr2 = activity.getString(R.string.unsent)+" | " +
                            statusStr2;
                }
                statusText.setText(statusStr2);
                statusText.setTextColor(activity.getColor(R.color.color_ff909090));
                statusText.setBackground(
                        activity.getDrawable(R.drawable.solid_1a909090_6));
                // The paid icon is attached only in this branch. Every call first clears the
                // compound drawables, so the icon never carries over to another status.
                statusText.setCompoundDrawables(null, null, paidIcon, null);

            }



            setStyledLabel(invoiceString1, statusTex);
        }else{
            // For non-invoice documents, the terms come from the copy keys only while a copy is in
            // progress. Otherwise they come from the regular invoiceTerms key.
            if(preferences.getBoolean("current_invoice_isCopy",false)){
                invoiceTerms = preferences.getString("copyInvoiceTerms","");
            }else {
                invoiceTerms = preferences.getString("invoiceTerms","");
            }
            // statusTex is still empty at this point, so the styled label shows only the date. The
            // status line is built afterwards from the terms.
            setStyledLabel(invoiceString1, statusTex);
            // For these documents the terms value itself serves as the status that is turned into
            // a label.
            status =  invoiceTerms;
            if(sentStatus==1){
                statusTex = activity.getString(R.string.sent)+" | " +
                        AppUtils.getStatusLabel(activity,status );
            }else {
                statusTex = activity.getString(R.string.unsent)+" | " +
                        AppUtils.getStatusLabel(activity,status);
            }
            statusText.setText(statusTex);
            statusText.setTextColor(activity.getColor(R.color.color_ff008cd8));
            statusText.setBackground(
                    activity.getDrawable(R.drawable.solid_1a008cd8_6));
        }
    }


    private void openLabels() {
        // Each of these launchers only proceeds when AppUtils.canClick() returns true.
        if(AppUtils.canClick()) {
            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PREVIEW_EDIT");
            labelsLauncher.launch(new Intent(activity, LabelsActivity.class));

        }
    }

    private void setupLogsList() {
        logs = app.unsyncedLogDaos;
        items = app.unsyncedItemDaos;
        // A null log list from the application is replaced with an empty one, so the adapter never
        // receives null from this field.
        if(logs==null){
            logs = new ArrayList<LogsDao>();
        }
        // Pending photos are saved before the adapter receives its data.
        savePendingPhotos();
        // An existing adapter is updated in place with the current logs and tax type. A new
        // adapter is created and attached only once, and it starts with the deleted log list as
        // its data.
        if(logsAdapter!=null){
            logsAdapter.setTaxType(taxType);
            logsAdapter.setData(logs);}else {
            logsAdapter = new InvoiceLogsAdapter(app, logs, itemsRecycler, activity, preferences);
            logsAdapter.setTaxType(taxType);
            logsAdapter.setData(app.deletedLogDaos);
            itemsRecycler.setAdapter(logsAdapter);
        }

    }
    private void openCompanyLogoPicker() {
        if(AppUtils.canClick()) {
            // The flags are written with commit, which writes synchronously, so they are stored
            // before the logo screen is launched and reads them.
            prefsEditor.putBoolean("isPriviewCompanyLogoAdd",false);
            prefsEditor.putBoolean("isSIKP_PDF",false);
            prefsEditor.commit();
            Intent intent = new Intent();
            int addlogo_index = 5;
            intent.putExtra("addlogo_index", addlogo_index);
            intent.setClass(activity, AddCompanyLogoActivity.class);
            addLogoLauncher.launch(intent);
        }
    }

    private void refreshPaymentInfo() {


        // An empty PayPal address hides the info row, shows the add prompt, and resets the icon to
        // the add state whatever showPayPal is.
        if(!"".equals(payPalAddress)){
            companyAddText.setVisibility(View.GONE);

            companyInfoLayout.setVisibility(View.VISIBLE);
            if(showPayPal==1){
                companyCheckIcon.setBackground(activity.getDrawable(R.drawable.icon_check));

            }else {
                companyCheckIcon.setBackground(activity.getDrawable(R.drawable.add_logo));
            }
        }else{
            companyAddText.setVisibility(View.VISIBLE);

            companyInfoLayout.setVisibility(View.GONE);
            companyCheckIcon.setBackground(activity.getDrawable(R.drawable.add_logo));
        }
        companyInfoText.setText(payPalAddress);
        // The bank transfer row shows if any one of its four fields is non-empty. The checks below
        // overwrite the same TextView, so the last non-empty field wins. The priority is bank
        // name, then beneficiary name, then account, then note.
        if(!"".equals(bankName)||!"".equals(beneficiaryName)||!"".equals(beneficiaryAccount)||!"".equals(paymentInfoNote)){
            bankTransferTitle.setVisibility(View.GONE);
            bankNameRow.setVisibility(View.VISIBLE);
            if(showBankTransfer==1){
                bankTransferShowImage.setBackground(activity.getDrawable(R.drawable.icon_check));
            }else {
                bankTransferShowImage.setBackground(activity.getDrawable(R.drawable.add_logo));
            }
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

        }else{
            bankTransferTitle.setVisibility(View.VISIBLE);
            bankNameRow.setVisibility(View.GONE);
            bankTransferShowImage.setBackground(activity.getDrawable(R.drawable.add_logo));
        }

        // The cheque row works the same way. bcInfoA is checked last and therefore takes
        // precedence over chequesAddress.
        if(!"".equals(bcInfoA)||!"".equals(chequesAddress)){
            bcAddText.setVisibility(View.GONE);

            bcInfoLayout.setVisibility(View.VISIBLE);
            if(showCheques==1){
                bcCheckIcon.setBackground(activity.getDrawable(R.drawable.icon_check));

            }else {
                bcCheckIcon.setBackground(activity.getDrawable(R.drawable.add_logo));
            }
            if(!"".equals(chequesAddress)){
                bcInfoText.setText(chequesAddress);
            }
            if(!"".equals(bcInfoA)){
                bcInfoText.setText(bcInfoA);
            }

        }else{
            bcAddText.setVisibility(View.VISIBLE);

            bcInfoLayout.setVisibility(View.GONE);
            bcCheckIcon.setBackground(activity.getDrawable(R.drawable.add_logo));
        }

    }

    private void calculatePaidTotal() {
        // The list is cleared and then refilled from the database, so repeated calls never double
        // count a payment.
        payHistories.clear();
        payHistories.addAll(dbHelper.getPayHistories(invoiceId));
        double total = 0;
        for (int i = 0; i < payHistories.size(); i++) {
            // Each amount is stored as a string. A value that is not numeric makes parseDouble
            // throw and stops the total. With no payments the total stays 0.
            total += Double.parseDouble(payHistories.get(i).getCurrentAmount());
        }

        amountPaid = total;
        // The payment date is taken from the first history entry, and only while it has not been
        // set yet. Later calls keep the first value they found.
        if(payHistories.size() > 0 && latestPaymentDate == 0){
            latestPaymentDate = payHistories.get(0).getPayDatetime();
        }
        paidAmountText.setText(AppUtils.formatCurrency(currencyCode,AppUtils.formatAmount(amountPaid)));
    }

    private void loadCompanyLogo(String path) {

            if (path != null && !"".equals(path)) {
                File logoSrc = new File(path);
                try {
                    // A logo is shown only if the file exists and has a non-zero size. A missing
                    // or empty file falls back to the add-logo image and hides the delete icon.
                    if (logoSrc.exists()&&AppUtils.getFileSize(logoSrc)>0) {



                        // Invalidating first makes Picasso reload a replaced logo that was saved
                        // under the same path, instead of showing the old bitmap.
                        Picasso.with(activity)
                                .invalidate(logoSrc);
                        Picasso.with(activity)
                                .load(logoSrc)
                                .f(com.squareup.picasso.m_2.NO_CACHE, com.squareup.picasso.m_2.NO_STORE)
                                .b(R.drawable.default_company_logo)
                                .into(logoImage);
                        imageView.setBackground(activity.getDrawable(R.drawable.icon_check));
                        logoDeleteIcon.setVisibility(View.VISIBLE);
                    } else {
                        Picasso.with(activity)
                                .load(R.drawable.ic_add_logo)
                                .b(R.drawable.default_company_logo)
                                .into(logoImage);
                        imageView.setBackground(activity.getDrawable(R.drawable.add_logo));
                        logoDeleteIcon.setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AppLog.logDebug("IOException11111112222:");
                logoImage.setImageDrawable(activity.getDrawable(R.drawable.ic_add_logo));
                imageView.setBackground(activity.getDrawable(R.drawable.add_logo));
                logoDeleteIcon.setVisibility(View.GONE);
            }

    }

}
