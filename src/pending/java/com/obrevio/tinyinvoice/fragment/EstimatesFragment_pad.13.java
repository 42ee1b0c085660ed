package com.obrevio.tinyinvoice.fragment;

import core.app.common.db.InvoiceDatabase;
import app.util.AppUtils;
import app.util.DialogUtils2;
import app.util.AppLog;
import app.util.SyncManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.EstimatesAdapter_pad1;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.adpter.invoiceLogslistAdapter_pad1;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EstimatesFragment_pad extends Fragment implements View.OnClickListener ,Handler.Callback,SwipeRefreshLayout.OnRefreshListener{

    private static  MyApplication app;
    private static  FragmentActivity activity;

    private TextView balanceView2;
    private ImageView addButton2;
    private EditText companyEdit;
    private ListView itemsList;
    private ImageView deleteIcon;
    private Integer isSent;
    private RelativeLayout dateLayout;
    private String invoiceType;
    private EditText address1Edit;
    private LinearLayout headerLayout;
    private EditText address2Edit;
    private LinearLayout deductedLayout;
    private EditText address3Edit;
    private LinearLayout adjustmentLayout;
    private RelativeLayout drawerContent;
    private String invoiceId;
    private LinearLayout taxLayout;
    private TextView deductedRateText;
    private TextView addItemText;
    private EditText emailEdit;
    private TextView discountText;
    private TextView amountText2;
    private TextView adjustmentAmount;
    private LinearLayout addClientLayout;
    private EditText contactNameEdit;
    private LinearLayout creditLayout;
    private ImageView closeIcon;
    private TextView amountText;
    private EditText phoneEdit;
    private LinearLayout bottomLayout4;
    private TextView amountPaidText;
    private EditText mobileEdit;
    private SwipeMenuRecyclerView recyclerView;
    private EditText faxEdit;
    private RelativeLayout addItemLayout;
    private EditText websiteEdit;
    private ImageView addClientIcon;
    private ImageView discountIcon;
    private ArrayList<Uri> attachmentUris;//要发送的附件uri
    private LinearLayout discountLayout;
    private EditText shipToEdit;
    private ArrayList<File> pdfFiles;//要发送的附件
    private TextView headerText2;
    private TextView discountLabel;
    private TextView clientEmailText;
    private EditText shipping1Edit;
    private ImageView discountCancelIcon;
    private TextView discountAmountText;
    private LinearLayout bodyLayout;
    private EditText shipping2Edit;
    private LinearLayout vatLayout;
    private EditText shipping3Edit;
    private TextView drawerTitleText;
    private LinearLayout tax2Layout;
    private InvoiceListAdapter listAdapter;
    private LinearLayout emptyLayout;
    private invoiceLogslistAdapter_pad1 logsAdapter;
    private TextView termsText;
    private TextView listItemText;
    private TextView totalText;
    private RelativeLayout addClientOrItemsLayout;
    private EditText noteEdit;
    private ImageView attachmentsIcon;
    private LinearLayout businessLayout;
    private LinearLayout bottomLayout3;
    private ImageView addItemIcon2;
    private LinearLayout bottomLayout2;
    private TextView dateNumView2;
    private ImageView addClientIcon3;
    private SwipeMenuRecyclerView pageRowList;
    private InvoiceDatabase dbHelper;
    private SharedPreferences prefs;
    private LinearLayout addAttachmentLayout;
    private EstimatesAdapter_pad1 estimatesAdapter;
    private InvoiceDao currentInvoice;
    private EstimatesAdapter_pad1 estimatesAdapter2;
    public File downloadDir;
    private DialogUtils2 actionHelper;

    private ArrayList<InvoiceDao> invoices3 = new ArrayList<>();
    private double discountPercent = 0.00;
    private double discount = 0.00;
    protected double discountAmount = 0.00;
    private double creditMoney = 0.00;
    private double withHoldingMoney = 0.00;
    private double withHoldingTax = 0.00;
    private String clientName2 = "";
    private String smsSentStatus="";
    private String sentStatus="";
    private boolean isActionLocked = false;
    private ArrayList<ItemsDao> items2 = new ArrayList<ItemsDao>();
    public ArrayList<AttachmentDao> attachments = new ArrayList<>();
    private boolean stateFlag =false;
    private int currentPage =1;
    private int selectedPosition = 0;
    public boolean editable = false;
    private String invoiceId2 = "";
    private ArrayList<ClientDao> clients = new ArrayList<>();
    private int clientPosition = 0;
    private int adapterMode = 0;

    private void buildAndSaveClient() {
        ClientDao client = new ClientDao();
        // Finds which entry of the AppUtils.j0 list matches the shown terms text; if none matches,
        // k stays -1 and that value is passed on to AppUtils.a.
        int k=-1;
        for (int i = 0; i < AppUtils.j0(activity).length; i++) {
            if(termsText.getText().toString().trim().equals(AppUtils.j0(activity)[i]))
                k=i;
        }
        // The later match wins if the list holds the same text twice, because the loop does not
        // break on a match.
        client.setTerms(""+AppUtils.a(k));
        client.setContactName(contactNameEdit.getText().toString().trim());
        client.setBillingAreaAddress(address1Edit.getText().toString().trim());
        client.setBillingCityAddress(address2Edit.getText().toString().trim());
        client.setShippingCounrtyAddress(shipping3Edit.getText().toString().trim());
        client.setAccessDate(AppUtils.n(new Date()));
        client.setNote(noteEdit.getText().toString().trim());
        client.setIsDelete(0);
        client.setNowPhone(phoneEdit.getText().toString().trim());
        client.setNowMobile(mobileEdit.getText().toString().trim());
        client.setShippingAreaAddress(shipping1Edit.getText().toString().trim());
        client.setBillingCountryAddress(address3Edit.getText().toString().trim());
        client.setWebsite(websiteEdit.getText().toString().trim());
        client.setShippingCityAddress(shipping2Edit.getText().toString().trim());
        client.setEmail(emailEdit.getText().toString().trim());
        client.setCompany(companyEdit.getText().toString().trim());
        client.setFax(faxEdit.getText().toString().trim());
        client.setShippingTo(shipToEdit.getText().toString().trim());
        // The update tag of 1 marks this record as locally changed before it is handed to the sync
        // step below.
        client.setUpdataTag(1);
        // Sync identity, object id, update time and version counters are copied from the client at
        // clientPosition, so the saved record updates that client rather than creating a new one.
        // clients must hold an entry at clientPosition, or get() throws.
        client.setSyncStatus(clients.get(clientPosition).getSyncStatus());
        client.setClientDBID(clients.get(clientPosition).getClientDBID());
        client.setObjectId(clients.get(clientPosition).getObjectId());
        client.setUpdatedAt(clients.get(clientPosition).getUpdatedAt());
        client.setDataCreationVersion(clients.get(clientPosition).getDataCreationVersion());
        client.setDataUpdateVersion(clients.get(clientPosition).getDataUpdateVersion());
        // The client is saved first, then queued for sync, then shown; the UI is refreshed from
        // the object just built, not re-read from the database.
        app.J().T1(client);
        SyncManager.uploadClient(client, app);
        bindClient(client);
        finishClientSave();
    }

    /**
     * Switches the detail panel between read-only (edit state 0) and editable (edit state 1),
     * based on the "currentInvoiceEditStates" preference. Any other stored value leaves the views
     * as they are.
     */
    private void updateEditState() {
        if(prefs.getInt("currentInvoiceEditStates", 0) == 0){

            deleteIcon.setEnabled(false);
            deleteIcon.setVisibility(View.GONE);
            addClientOrItemsLayout.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.GONE);
            dateLayout.setEnabled(false);
            addItemText.setEnabled(false);
            addClientLayout.setEnabled(false);
            addItemLayout.setEnabled(false);
            addClientIcon.setEnabled(false);

            vatLayout.setEnabled(false);
            tax2Layout.setEnabled(false);
            deductedLayout.setEnabled(false);
            adjustmentLayout.setEnabled(false);
            businessLayout.setEnabled(false);
            addAttachmentLayout.setEnabled(false);

            discountLayout.setEnabled(false);
            discountCancelIcon.setEnabled(false);
            bodyLayout.setEnabled(false);
            taxLayout.setEnabled(false);
            creditLayout.setEnabled(false);

            closeIcon.setEnabled(false);
            drawerContent.setEnabled(false);

            recyclerView.setEnabled(false);

            // In read-only mode the read-only row list is shown and the editable recyclerView is
            // hidden; edit mode swaps the two back.
            pageRowList.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            addAttachmentLayout.setVisibility(View.GONE);
            addItemLayout.setVisibility(View.GONE);

            addItemIcon2.setVisibility(View.GONE);

            discountIcon.setVisibility(View.GONE);
            // discountAmount is reset and then overwritten with discount further down, whether or
            // not the discount row is shown. With discount 0 it therefore ends as 0.
            discountAmount = 0.0;
            // The discount row is shown only when there is a positive discount value. A discount
            // of 0 hides it even if a percent is set.
            if (Double.valueOf(discountPercent)>=0 && Double.valueOf(discount)>0){
                discountLayout.setVisibility(View.VISIBLE);
            }else{
                discountLayout.setVisibility(View.GONE);
            }

            discountAmount = Double.valueOf(discount);
            discountLabel.setText(activity.getResources().getString(R.string.discount) + "("+ AppUtils.v0(Double.valueOf(discountPercent))+"%)");

            discountAmountText.setText(AppUtils.M0(prefs.getString("setting_currency", "$"),AppUtils.T(Double.valueOf(discount))));
            amountText2.setText(AppUtils.M0(prefs.getString("setting_currency", "$"),AppUtils.T(Double.valueOf(withHoldingMoney))));
            discountText.setText("("+ AppUtils.m0(Double.valueOf(withHoldingTax))+"%)");

            // The credit row is hidden only when creditMoney is exactly 0. The paid text is still
            // filled in, so it stays current if the row is shown later.
            if (Double.valueOf(creditMoney) == 0){
                creditLayout.setVisibility(View.GONE);
            }else{
                creditLayout.setVisibility(View.VISIBLE);
            }
            amountPaidText.setText(AppUtils.M0(prefs.getString("setting_currency", "$"),AppUtils.T(Double.valueOf(creditMoney))));

            headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.draft));

            // INVISIBLE rather than GONE keeps the space of these icons in the layout, so the rows
            // do not shift between modes.
            discountCancelIcon.setVisibility(View.INVISIBLE);
            closeIcon.setVisibility(View.INVISIBLE);



            discountAmountText.setTextColor(activity.getResources().getColor(R.color.black));
            headerText2.setTextColor(activity.getResources().getColor(R.color.black));
            drawerTitleText.setTextColor(activity.getResources().getColor(R.color.black));
            listItemText.setTextColor(activity.getResources().getColor(R.color.black));
            deductedRateText.setTextColor(activity.getResources().getColor(R.color.black));
            adjustmentAmount.setTextColor(activity.getResources().getColor(R.color.black));
            amountText2.setTextColor(activity.getResources().getColor(R.color.black));
            amountPaidText.setTextColor(activity.getResources().getColor(R.color.black));



        }else if(prefs.getInt("currentInvoiceEditStates", 0) == 1){
            // In edit mode discountAmount only takes the discount when the row is shown; otherwise
            // it stays 0 and the add-discount icon is offered instead.
            discountAmount = 0.0;
            if (Double.valueOf(discountPercent)>=0 && Double.valueOf(discount)>0){
                discountAmount = Double.valueOf(discount);
                discountLayout.setVisibility(View.VISIBLE);
                discountLabel.setText(activity.getResources().getString(R.string.discount) + "("+ AppUtils.v0(Double.valueOf(discountPercent))+"%)");
                discountAmountText.setText(AppUtils.M0(prefs.getString("setting_currency", "$"),AppUtils.T(Double.valueOf(discount))));
            }else{
                discountIcon.setVisibility(View.VISIBLE);
                discountLayout.setVisibility(View.GONE);
                discountAmountText.setText(prefs.getString("setting_currency", "$")+"0.00");
            }
            amountText2.setText(AppUtils.M0(prefs.getString("setting_currency", "$"),AppUtils.T(Double.valueOf(withHoldingMoney))));
            discountText.setText("("+ AppUtils.m0(Double.valueOf(withHoldingTax))+"%)");


            if (Double.valueOf(creditMoney) == 0){
                creditLayout.setVisibility(View.GONE);
            }else{
                creditLayout.setVisibility(View.VISIBLE);
            }
            amountPaidText.setText(AppUtils.M0(prefs.getString("setting_currency", "$"),AppUtils.T(Double.valueOf(creditMoney))));

            deleteIcon.setEnabled(true);
            deleteIcon.setVisibility(View.VISIBLE);
            addClientOrItemsLayout.setVisibility(View.VISIBLE);
            bottomLayout3.setVisibility(View.GONE);
            dateLayout.setEnabled(true);
            addItemText.setEnabled(true);
            addClientLayout.setEnabled(true);
            addItemLayout.setEnabled(true);
            addClientIcon.setEnabled(true);

            vatLayout.setEnabled(true);
            tax2Layout.setEnabled(true);
            deductedLayout.setEnabled(true);
            adjustmentLayout.setEnabled(true);
            businessLayout.setEnabled(true);
            addAttachmentLayout.setEnabled(true);

            discountLayout.setEnabled(true);
            discountCancelIcon.setEnabled(true);
            bodyLayout.setEnabled(true);
            taxLayout.setEnabled(true);
            creditLayout.setEnabled(true);

            closeIcon.setEnabled(true);
            drawerContent.setEnabled(true);

            recyclerView.setEnabled(true);

            recyclerView.setVisibility(View.VISIBLE);
            pageRowList.setVisibility(View.GONE);
            // Attachments are capped at 4: the add-attachment row is hidden once four are present.
            // If attachments is null, the row keeps its previous visibility.
            if (attachments!=null){
                if (attachments.size() == 4){
                    addAttachmentLayout.setVisibility(View.GONE);
                }else{
                    addAttachmentLayout.setVisibility(View.VISIBLE);
                }
            }

            addItemLayout.setVisibility(View.VISIBLE);
            addItemIcon2.setVisibility(View.VISIBLE);

            headerLayout.setBackgroundColor(getResources().getColor(R.color.draft));

            discountCancelIcon.setVisibility(View.VISIBLE);
            closeIcon.setVisibility(View.VISIBLE);

            discountAmountText.setTextColor(activity.getResources().getColor(R.color.sent));
            drawerTitleText.setTextColor(activity.getResources().getColor(R.color.sent));
            listItemText.setTextColor(activity.getResources().getColor(R.color.sent));
            deductedRateText.setTextColor(activity.getResources().getColor(R.color.sent));
            adjustmentAmount.setTextColor(activity.getResources().getColor(R.color.sent));
            headerText2.setTextColor(activity.getResources().getColor(R.color.sent));
            amountText2.setTextColor(activity.getResources().getColor(R.color.sent));
            amountPaidText.setTextColor(activity.getResources().getColor(R.color.sent));

        }
    }

    /**
     * Three choices in this order: Save calls saveInvoice(0), Don't save resets the estimate
     * state, and Cancel only closes the dialog. The which index follows the order of the item
     * array.
     */
    private void showSaveDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String[] item = {((Activity) activity).getResources().getString(R.string.save), ((Activity) activity).getResources().getString(R.string.dontsave), ((Activity) activity).getResources().getString(R.string.cancel)};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.dialog_items_layout, R.id.dialog_tv, item);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case 0:
                        dialog.dismiss();
                        saveInvoice(0);
                        break;
                    case 1:
                        dialog.dismiss();
                        resetEstimateState();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }

            }
        });

        builder.create().show();
    }

    private void sendEmail() {
        // Does nothing unless AppUtils.V0() returns true. If no app handles mailto, a toast is
        // shown instead of crashing.
        if (AppUtils.V0()){
            Intent intent;
            try {
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"+clientEmailText.getText().toString().trim()));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity,activity.getResources().getString(R.string.cannofindmail),Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private void shareInvoiceEmail(){
        // This probe intent is only used to list the apps that accept multiple PDFs. A fresh
        // intent is built for each app found.
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");


        shareIntent.setType("application/pdf");
        List<Intent> shareIntentList = new ArrayList<>();

        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("application/pdf");

                // The subject and body are built only when there is at least one PDF. The subject
                // uses the first file name, for example "EST-001.pdf from" followed by the company
                // name.
                if(pdfFiles.size()!=0){
                    intent.putExtra(Intent.EXTRA_SUBJECT, pdfFiles.get(0).getName() + " from "+ prefs.getString("currentCompany_Name",""));
                    String greeting = "";
                    // A greeting preference set to "None" suppresses the greeting; otherwise the
                    // stored greeting is used, with "Hi" as the default.
                    if(!prefs.getString("setting_defaultemail_greeting","Hi").equals("None")){
                        greeting = prefs.getString("setting_defaultemail_greeting","Hi");
                    }

                    String totalmoney = "";
                    if(totalText.getText().toString().trim() != null){
                        totalmoney = totalText.getText().toString().trim();
                    }

                    String paidMoney = "";
                    // The paid amount is added to the body only while the credit row is visible,
                    // so a hidden zero credit never appears in the email.
                    if(creditLayout.getVisibility()==View.VISIBLE && amountPaidText.getText().toString().trim() != null){
                        paidMoney = amountPaidText.getText().toString().trim();
                    }

                    // Starts from the invoice wording, so an unrecognised invoiceType falls back
                    // to it. Credit memos accept both spellings of the type name.
                    String oldString= activity.getResources().getString(R.string.email_stye1_invoice);
                    if ("Invoice".equals(invoiceType)){
                        oldString =  activity.getResources().getString(R.string.email_stye1_invoice);
                    }else if ("Estimates".equals(invoiceType)){
                        oldString =  activity.getResources().getString(R.string.email_stye1_estimate);
                    }else if ("Purchase Orders".equals(invoiceType)){
                        oldString =  activity.getResources().getString(R.string.email_stye1_po);
                    }else if ("Credit Memos".equals(invoiceType) || "CreditMemos".equals(invoiceType)){
                        oldString =  activity.getResources().getString(R.string.email_stye1_cm);
                    }
                    String EmailBody = oldString+ totalmoney;
                    if (!"".equals(paidMoney)){
                        EmailBody +=  activity.getResources().getString(R.string.email_stye2) + paidMoney;
                    }
                    EmailBody +=  ".";
                    String comments = prefs.getString("setting_defaultemail_comments",activity.getResources().getString(R.string.thankyou));
                    String businessName = prefs.getString("currentCompany_Name","");
                    intent.putExtra(Intent.EXTRA_TEXT, AppUtils.I0(greeting,EmailBody,comments,businessName));
                }else{
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
                }
                // only mail clients are offered in the chooser
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains("mail") ||
                        resolveInfo.activityInfo.name.toLowerCase().contains("mail") ||
                        resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox") ||
                        resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") ||
                        resolveInfo.activityInfo.packageName.toLowerCase().contains("outlook")) {

                    // Recipients are added only if the first address from app.N() is non-empty.
                    // The whole array is passed, not just its first entry.
                    if(app.N()[0]!=null && !app.N()[0].equals("")){
                        intent.putExtra(Intent.EXTRA_EMAIL, app.N());
                    }

                    // The preference keys are spelled "defualt"; they must match exactly as
                    // written where they are stored.
                    if(!prefs.getString("defualtEmailCc","").equals("")){
                        intent.putExtra(Intent.EXTRA_CC, new String[]{prefs.getString("defualtEmailCc","")});
                    }

                    if(!prefs.getString("defualtEmailBcc","").equals("")){
                        intent.putExtra(Intent.EXTRA_BCC, new String[]{prefs.getString("defualtEmailBcc","")});
                    }


                    intent.putExtra(Intent.EXTRA_STREAM, attachmentUris);

                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    shareIntentList.add(intent);
                }
            }
            if (shareIntentList.size() > 0) {
                // The first mail intent becomes the chooser's main target and the rest are passed
                // as extra initial intents, so every mail app found is listed once. The result
                // comes back with request code 333.
                Intent chooserIntent = Intent.createChooser(shareIntentList.remove(0), "Export");
                chooserIntent.putExtra(
                        Intent.EXTRA_INITIAL_INTENTS,
                        shareIntentList.toArray(new Parcelable[]{})
                );
                activity.startActivityForResult(chooserIntent, 333);
                AppUtils.q1(app);
            } else {
                // This toast shows when apps accept PDFs but none of them match the mail filters.
                // If no app accepts PDFs at all, the method returns silently.
                Toast.makeText(activity, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Marks the current invoice as sent after an email goes out. A server send takes the status
     * stored under "EmailSend"; a local send updates the existing status through AppUtils.E1 with
     * channel 0.
     */
    public void onEmailSent(boolean isSentFromServer) {

        isSent = 1;
        isActionLocked = true;
        AppLog.logDebug( "sendEmailSuccess:" + sentStatus);
        if(isSentFromServer){
            sentStatus = prefs.getString("EmailSend","");
        }else{
            sentStatus = AppUtils.E1(sentStatus,0);
        }
        AppLog.logDebug( "sendEmailSuccess333333:" + sentStatus);
        // isActionLocked is set to true just above, so this block always runs.
        if(isActionLocked) {
            isActionLocked = false;
            InvoiceDao newrecordData = new InvoiceDao();
            newrecordData.setInvoiceID(invoiceId);
            newrecordData.setIsSent(isSent);
            newrecordData.setUpdataTag(1);
            newrecordData.setSentStatus(sentStatus);
            AppLog.logDebug( "sendEmailSuccess:" );

            // The record holds only the id, the sent flags and the update tag, so only those
            // fields are written here. It is then queued for sync and re-read to get the full
            // stored row.
            dbHelper.p2(newrecordData);
            SyncManager.uploadInvoices(prefs, newrecordData,app);
            InvoiceDao reCurrentInvoice = dbHelper.J0(invoiceId);
            // The check looks up currentInvoice, but the replacement is written at
            // selectedPosition. The two must refer to the same row for the list to stay correct.
            int k = invoices3.indexOf(currentInvoice);
            if (k >= 0 && reCurrentInvoice != null) {
                AppLog.logDebug( "sendEmailSuccess:" );
                invoices3.set(selectedPosition,reCurrentInvoice);
                // adapterMode chooses which of the two adapters shares invoices3 and must be
                // notified.
                if (adapterMode == 0){
                    estimatesAdapter.notifyDataSetChanged();
                }else{
                    estimatesAdapter2.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * The SMS counterpart of onEmailSent: it updates smsSentStatus through AppUtils.E1 with
     * channel 1 and saves it through x2 instead of p2.
     */
    public void onSmsSent() {
        isSent = 1;
        isActionLocked = true;
        smsSentStatus = AppUtils.E1(smsSentStatus,1);
        if(isActionLocked) {
            isActionLocked = false;
            InvoiceDao newrecordData = new InvoiceDao();
            newrecordData.setInvoiceID(invoiceId);
            newrecordData.setIsSent(isSent);
            newrecordData.setUpdataTag(1);
            newrecordData.setSmsSentStatus(smsSentStatus);

            dbHelper.x2(newrecordData);
            AppLog.logDebug( "sendEmailSuccess:");
            SyncManager.uploadInvoices(prefs, newrecordData,app);
            InvoiceDao reCurrentInvoice = dbHelper.J0(invoiceId);
            int k = invoices3.indexOf(currentInvoice);
            if (k >= 0 && reCurrentInvoice != null) {
                invoices3.set(selectedPosition,reCurrentInvoice);
                if (adapterMode == 0){
                    estimatesAdapter.notifyDataSetChanged();
                }else{
                    estimatesAdapter2.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Hands the chosen client on to actionHelper; nothing is done with it here.
     */
    public void classListener(ClientDao clientDao) {
        actionHelper.N3(clientDao);
    }



}
