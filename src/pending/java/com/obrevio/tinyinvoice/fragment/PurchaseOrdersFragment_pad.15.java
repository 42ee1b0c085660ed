package com.obrevio.tinyinvoice.fragment;

import app.base.core.db.InvoiceDatabase;
import app.util.AppUtils;
import app.util.DialogUtils2;
import app.util.AppLog;
import app.util.SyncManager;

import android.annotation.SuppressLint;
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

public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {

    private static MyApplication app;
    private static FragmentActivity activity;
    private TextView previewTitleText;
    private ImageView pdfBackIcon;
    private EditText clientBillingNameEdit;
    private ListView itemListView;
    private ImageView actionIcon;
    private Integer sentFlag;
    private RelativeLayout contentLayout;
    private String invoiceType;
    private EditText address1Edit;
    private LinearLayout headerLayout;
    private EditText address2Edit;
    private LinearLayout deductedLayout;
    private EditText address3Edit;
    private LinearLayout perItemLayout;
    private RelativeLayout addClientOrItemsLayout;
    private String invoiceId2;
    private LinearLayout withholdingLayout;
    private TextView deductedRateText;
    private TextView dateView;
    private EditText emailEdit;
    private TextView invoiceEditText;
    private TextView secondTaxAmount;
    private TextView perItemRateText;
    private LinearLayout addClientLayout;
    private EditText contactNameEdit;
    private LinearLayout creditLayout;
    private ImageView creditCancelButton;
    private TextView titleText;
    private EditText phoneEdit;
    private LinearLayout clientInfoLayout;
    private TextView creditAmountText;
    private EditText mobileEdit;
    private SwipeMenuRecyclerView recyclerView;
    private EditText faxEdit;
    private RelativeLayout addItemLayout;
    private EditText websiteEdit;
    private ImageView scanCodeButton;
    private ImageView discountAddIcon;
    private ArrayList<Uri> attachmentUris;
    private LinearLayout discountLayout;
    private EditText shippingToEdit;
    private ArrayList<File> attachmentFiles;
    private TextView shippingView;
    private TextView discountNameText;
    private TextView clientDetailEmail;
    private EditText searchEdit;
    private ImageView discountCancelButton;
    private TextView discountRateText;
    private LinearLayout shippingLayout;
    private EditText shipping2Edit;
    private LinearLayout tax1Layout;
    private EditText shipping3Edit;
    private TextView tax1Amount;
    private LinearLayout tax2Layout;
    private InvoiceListAdapter listAdapter;
    private LinearLayout clientEditLayout;
    private invoiceLogslistAdapter_pad1 logsAdapter;
    private TextView termEditText;
    private TextView tax2Amount;
    private TextView totalView;
    private RelativeLayout startDateLayout;
    private EditText noteEdit;
    private ImageView closeImage;
    private LinearLayout businessLayout;
    private LinearLayout bottomLayout3;
    private ImageView noteImage;
    private LinearLayout logsLayout;
    private TextView clientNameText;
    private ImageView noteButton;
    private SwipeMenuRecyclerView itemsRecyclerView;
    private InvoiceDatabase database;
    private SharedPreferences prefs;
    private LinearLayout addAttachmentLayout;
    private EstimatesAdapter_pad1 estimatesAdapter;
    private InvoiceDao currentInvoice;
    private EstimatesAdapter_pad1 estimateAdapter;
    public File downloadDir;
    private DialogUtils2 attachmentPresenter;
    private ArrayList<InvoiceDao> invoices2 = new ArrayList<>();
    private double discountPercent = 0.0;
    private double discount = 0.0;
    protected double discountApplied = 0.0;
    private double creditMoney = 0.0;
    private double withHoldingMoney = 0.0;
    private double withHoldingTax = 0.0;
    private String smsKey = "";
    private String smsSentStatus = "";
    private String sentStatus = "";
    private boolean emailSent = false;
    private ArrayList<ItemsDao> items = new ArrayList<>();
    public ArrayList<AttachmentDao> attachments = new ArrayList<>();
    private boolean hasLogs2 = false;
    private int pageIndex2 = 1;
    private int selectedPosition = 0;
    public boolean isBatchMode = false;
    private String pendingAction = "";
    private ArrayList<ClientDao> clients = new ArrayList<>();
    private int clientIndex = 0;
    private int activeAdapterType = 0;

    /**
     * Writes the client form back over the client at clientIndex. Sync status, DB ID, object ID,
     * updatedAt and version fields are copied from the stored client, so the update and upload
     * target the same record. clients must have an entry at clientIndex, or the get calls throw.
     */
    private void updateClientFromForm() {
        ClientDao clientDao = new ClientDao();
        // Transfer the form data back to the clientDao object
        int selected = -1;
        // Finds the terms entry whose text matches the field. If nothing matches, selected stays
        // -1 and that value is passed to getTermsValue. When labels repeat, the last match wins.
        for (int index = 0; index < AppUtils.getTermsArray(activity).length; index++) {
            if (termEditText.getText().toString().trim().equals(AppUtils.getTermsArray(activity)[index])) {
                selected = index;
            }
        }
        clientDao.setTerms("" + AppUtils.getTermsValue(selected));
        clientDao.setContactName(contactNameEdit.getText().toString().trim());
        clientDao.setBillingAreaAddress(address1Edit.getText().toString().trim());
        clientDao.setBillingCityAddress(address2Edit.getText().toString().trim());
        clientDao.setShippingCounrtyAddress(shipping3Edit.getText().toString().trim());
        clientDao.setAccessDate(AppUtils.formatDate(new Date()));
        clientDao.setNote(noteEdit.getText().toString().trim());
        clientDao.setIsDelete(0);
        clientDao.setNowPhone(phoneEdit.getText().toString().trim());
        clientDao.setNowMobile(mobileEdit.getText().toString().trim());
        clientDao.setShippingAreaAddress(searchEdit.getText().toString().trim());
        clientDao.setBillingCountryAddress(address3Edit.getText().toString().trim());
        clientDao.setWebsite(websiteEdit.getText().toString().trim());
        clientDao.setShippingCityAddress(shipping2Edit.getText().toString().trim());
        clientDao.setEmail(emailEdit.getText().toString().trim());
        clientDao.setCompany(clientBillingNameEdit.getText().toString().trim());
        clientDao.setFax(faxEdit.getText().toString().trim());
        clientDao.setShippingTo(shippingToEdit.getText().toString().trim());
        // The update tag of 1 flags the record as changed for sync before it is saved and
        // uploaded.
        clientDao.setUpdataTag(1);
        clientDao.setSyncStatus(clients.get(clientIndex).getSyncStatus());
        clientDao.setClientDBID(clients.get(clientIndex).getClientDBID());
        clientDao.setObjectId(clients.get(clientIndex).getObjectId());
        clientDao.setUpdatedAt(clients.get(clientIndex).getUpdatedAt());
        clientDao.setDataCreationVersion(clients.get(clientIndex).getDataCreationVersion());
        clientDao.setDataUpdateVersion(clients.get(clientIndex).getDataUpdateVersion());

        // Update the database with the client's info.
        app.getDatabase().updateClient(clientDao);

        // Upload follows the local update, so the synced copy carries the same fields that were
        // just stored.
        SyncManager.uploadClient(clientDao, app);
        showClientDetails(clientDao);

        refreshClientList();

    }

    /**
     * Applies the "currentInvoiceEditStates" preference. A value of 0 gives a read-only view with
     * controls disabled and black amounts; 1 gives an editable view with "sent"-coloured amounts.
     * Any other value leaves the views unchanged.
     */
    private void updateEditStateViews() {
        if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
            actionIcon.setEnabled(false);
            actionIcon.setVisibility(View.GONE);
            startDateLayout.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.GONE);
            contentLayout.setEnabled(false);
            dateView.setEnabled(false);

            addClientLayout.setEnabled(false);
            addItemLayout.setEnabled(false);
            scanCodeButton.setEnabled(false);
            tax1Layout.setEnabled(false);
            tax2Layout.setEnabled(false);
            deductedLayout.setEnabled(false);
            perItemLayout.setEnabled(false);
            businessLayout.setEnabled(false);
            addAttachmentLayout.setEnabled(false);
            discountLayout.setEnabled(false);
            discountCancelButton.setEnabled(false);
            shippingLayout.setEnabled(false);
            withholdingLayout.setEnabled(false);

            creditLayout.setEnabled(false);
            creditCancelButton.setEnabled(false);
            addClientOrItemsLayout.setEnabled(false);
            recyclerView.setEnabled(false);
            itemsRecyclerView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            addAttachmentLayout.setVisibility(View.GONE);
            addItemLayout.setVisibility(View.GONE);
            noteImage.setVisibility(View.GONE);
            discountAddIcon.setVisibility(View.GONE);
            discountApplied = 0;
            // The discount row shows only when the discount amount is positive and the percent is
            // not negative. A zero discount hides it.
            if (Double.valueOf(discountPercent) >= 0 && Double.valueOf(discount) > 0) {
                discountLayout.setVisibility(View.VISIBLE);
            } else {
                discountLayout.setVisibility(View.GONE);
            }

            // In read-only mode discountApplied takes the raw discount even when the row is
            // hidden. In edit mode it is set only inside the positive-discount branch.
            discountApplied = Double.valueOf(discount);
            discountNameText.setText(activity.getResources().getString(R.string.discount) + "(" + AppUtils.formatDiscountPercent(discountPercent) + "%)");
            discountRateText.setText(AppUtils.formatCurrency(
                    prefs.getString("setting_currency", "$"),
                    AppUtils.formatAmount(discount)));

            secondTaxAmount.setText(AppUtils.formatCurrency(
                    prefs.getString("setting_currency", "$")
                    , AppUtils.formatAmount(withHoldingMoney)));
            invoiceEditText.setText("(" + AppUtils.formatTaxRate(withHoldingTax) + "%)");
            // Credit appears only when it is non-zero, so negative credit amounts are still shown.
            if (Double.valueOf(creditMoney) == 0) {
                creditLayout.setVisibility(View.GONE);
            } else {
                creditLayout.setVisibility(View.VISIBLE);
            }
            creditAmountText.setText(AppUtils.formatCurrency(
                    prefs.getString("setting_currency", "$")
                    , AppUtils.formatAmount(creditMoney)));
            headerLayout.setBackgroundColor(getResources().getColor(R.color.draft));

            discountCancelButton.setVisibility(View.INVISIBLE);
            creditCancelButton.setVisibility(View.INVISIBLE);
            discountRateText.setTextColor(activity.getResources().getColor(R.color.black));
            shippingView.setTextColor(activity.getResources().getColor(R.color.black));
            tax1Amount.setTextColor(activity.getResources().getColor(R.color.black));
            tax2Amount.setTextColor(activity.getResources().getColor(R.color.black));
            deductedRateText.setTextColor(activity.getResources().getColor(R.color.black));
            perItemRateText.setTextColor(activity.getResources().getColor(R.color.black));
            secondTaxAmount.setTextColor(activity.getResources().getColor(R.color.black));
            creditAmountText.setTextColor(activity.getResources().getColor(R.color.black));
        } else if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
            discountApplied = 0;
            if (Double.valueOf(discountPercent) >= 0 && Double.valueOf(discount) > 0) {
                discountApplied = Double.valueOf(discount);
                discountLayout.setVisibility(View.VISIBLE);
                discountNameText.setText(activity.getResources().getString(R.string.discount) + "(" + AppUtils.formatDiscountPercent(discountPercent) + "%)");
                discountRateText.setText(AppUtils.formatCurrency(
                        prefs.getString("setting_currency", "$"),
                        AppUtils.formatAmount(discount)));
            } else {
                discountAddIcon.setVisibility(View.VISIBLE);
                discountLayout.setVisibility(View.GONE);
                // Without a discount the amount reads as the currency symbol plus "0.00", e.g.
                // "$0.00".
                discountRateText.setText(prefs.getString("setting_currency", "$") + "0.00");
            }
            secondTaxAmount.setText(AppUtils.formatCurrency(
                    prefs.getString("setting_currency", "$")
                    , AppUtils.formatAmount(withHoldingMoney)));
            invoiceEditText.setText("(" + AppUtils.formatTaxRate(withHoldingTax) + "%)");
            if (Double.valueOf(creditMoney) == 0) {
                creditLayout.setVisibility(View.GONE);
            } else {
                creditLayout.setVisibility(View.VISIBLE);
            }
            creditAmountText.setText(AppUtils.formatCurrency(
                    prefs.getString("setting_currency", "$")
                    , AppUtils.formatAmount(creditMoney)));
            actionIcon.setEnabled(true);
            actionIcon.setVisibility(View.VISIBLE);
            startDateLayout.setVisibility(View.VISIBLE);
            bottomLayout3.setVisibility(View.GONE);
            contentLayout.setEnabled(true);
            dateView.setEnabled(true);
            addClientLayout.setEnabled(true);
            addItemLayout.setEnabled(true);
            scanCodeButton.setEnabled(true);
            tax1Layout.setEnabled(true);
            tax2Layout.setEnabled(true);
            deductedLayout.setEnabled(true);
            perItemLayout.setEnabled(true);
            businessLayout.setEnabled(true);
            addAttachmentLayout.setEnabled(true);
            discountLayout.setEnabled(true);
            discountCancelButton.setEnabled(true);
            shippingLayout.setEnabled(true);
            withholdingLayout.setEnabled(true);

            creditLayout.setEnabled(true);
            creditCancelButton.setEnabled(true);
            addClientOrItemsLayout.setEnabled(true);
            recyclerView.setEnabled(true);
            recyclerView.setVisibility(View.VISIBLE);
            itemsRecyclerView.setVisibility(View.GONE);
            // Four attachments is the point where the add-attachment button is hidden. Any other
            // count, including more than four, shows it again.
            if (attachments != null){
                if (attachments.size() == 4) {
                    addAttachmentLayout.setVisibility(View.GONE);
                } else {
                    addAttachmentLayout.setVisibility(View.VISIBLE);
                }
            }
            addItemLayout.setVisibility(View.VISIBLE);
            noteImage.setVisibility(View.VISIBLE);
            headerLayout.setBackgroundColor(getResources().getColor(R.color.draft));

            discountCancelButton.setVisibility(View.VISIBLE);
            creditCancelButton.setVisibility(View.VISIBLE);
            discountRateText.setTextColor(activity.getResources().getColor(R.color.sent));
            tax1Amount.setTextColor(activity.getResources().getColor(R.color.sent));
            tax2Amount.setTextColor(activity.getResources().getColor(R.color.sent));
            deductedRateText.setTextColor(activity.getResources().getColor(R.color.sent));
            perItemRateText.setTextColor(activity.getResources().getColor(R.color.sent));
            shippingView.setTextColor(activity.getResources().getColor(R.color.sent));
            secondTaxAmount.setTextColor(activity.getResources().getColor(R.color.sent));
            creditAmountText.setTextColor(activity.getResources().getColor(R.color.sent));
        }

    }

    /**
     * Options are indexed in display order: 0 saves via saveInvoice(0), 1 discards changes, and 2
     * only closes the dialog.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setAdapter(new ArrayAdapter<String>(activity, R.layout.dialog_items_layout,
                        R.id.dialog_tv,
                        new String[]{activity.getResources().getString(R.string.save),
                                activity.getResources().getString(R.string.dontsave),
                                activity.getResources().getString(R.string.cancel)}),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which != 0) {
                            if (which != 1) {
                                if (which == 2) {
                                    dialog.dismiss();
                                }
                            } else {
                                dialog.dismiss();
                                PurchaseOrdersFragment_pad.this.discardChanges();
                            }
                        } else {
                            dialog.dismiss();
                            PurchaseOrdersFragment_pad.this.saveInvoice(0);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * canClick guards against repeated taps. If no app handles mailto, the user sees a toast
     * instead of a crash.
     */
    private void sendMail() {
        if (AppUtils.canClick()) {
            // The address comes from the displayed client email text. An empty text still opens a
            // compose screen with no recipient.
            String mailto = "mailto:"+ clientDetailEmail.getText().toString().trim();
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(mailto));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, activity.getResources().getString(R.string.cannofindmail), Toast.LENGTH_LONG).show();
                e.printStackTrace();

            }
        }

    }

    /**
     * Builds one ACTION_SEND_MULTIPLE intent per installed mail-like app, then offers them in one
     * chooser titled "Export".
     */
    @SuppressLint("DefaultLocale")
    private void shareWithEmailApps() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        intent.putExtra(
                Intent.EXTRA_SUBJECT,
                "Tinyinvoice_"
        );

        intent.setType("application/pdf");

        // Store final email intents
        List<Intent> targetedShareIntents = new ArrayList<>();

        // The query uses the generic PDF intent only to list candidate apps. Each candidate gets
        // its own intent below. If the list is empty, nothing happens and no toast is shown.
        List<ResolveInfo> resInfo = activity.getPackageManager().
                queryIntentActivities(intent, 0);

        if (!resInfo.isEmpty()) {

            for (ResolveInfo info : resInfo) {

                // Create intent per app
                Intent targetedEmail = new Intent(Intent.ACTION_SEND_MULTIPLE);

                targetedEmail.setType("application/pdf");

                // If attachment exists
                if (attachmentFiles.size() != 0) {
                    targetedEmail.putExtra(
                            Intent.EXTRA_SUBJECT,
                            attachmentFiles.get(0).getName() + " from " + prefs.getString("currentCompany_Name", "")
                    );

                    String greeting = "";
                    String invoiceText = "";
                    String balanceText = "";
                    String comment;

                    // A greeting preference of "None" leaves the greeting empty. The default is
                    // "Hi".
                    if (!prefs.getString("setting_defaultemail_greeting", "Hi").equals("None")) {
                        greeting = prefs.getString("setting_defaultemail_greeting", "Hi");
                    }

                    if (totalView.getText().toString().trim() != null) {
                        invoiceText = totalView.getText().toString().trim();
                    }

                    // The credit amount is added only while the credit row is visible, which keeps
                    // a hidden zero credit out of the message.
                    if (creditLayout.getVisibility() == View.VISIBLE && creditAmountText.getText().toString().trim() != null) {
                        balanceText = creditAmountText.getText().toString().trim();
                    }

                    comment = activity.getResources().getString(R.string.email_stye1_invoice);

                    // Unknown invoice types keep the invoice wording set just above. Both "Credit
                    // Memos" and "CreditMemos" are accepted.
                    if ("Invoice".equals(invoiceType)) {
                        comment = activity.getResources().getString(R.string.email_stye1_invoice);
                    } else if ("Estimates".equals(invoiceType)) {
                        comment = activity.getResources().getString(R.string.email_stye1_estimate);
                    } else if ("Purchase Orders".equals(invoiceType)) {
                        comment = activity.getResources().getString(R.string.email_stye1_po);
                    } else if ("Credit Memos".equals(invoiceType) || "CreditMemos".equals(invoiceType)) {
                        comment = activity.getResources().getString(R.string.email_stye1_cm);
                    }

                    comment += invoiceText;

                    if (!"".equals(balanceText)) {
                        comment += activity.getResources().getString(R.string.email_stye2) + balanceText;
                    }

                    targetedEmail.putExtra(Intent.EXTRA_TEXT,
                            AppUtils.buildEmailBody(greeting, comment + ".",
                                    prefs.getString("setting_defaultemail_comments",
                                            activity.getResources().getString(R.string.thankyou))
                                    ,
                                    prefs.getString("currentCompany_Name", "")));

                } else {

                    targetedEmail.putExtra(
                            Intent.EXTRA_SUBJECT,
                            "Tinyinvoice_"
                    );

                }

                // Only keep mail apps
                if (info.activityInfo.packageName.toLowerCase().contains("mail") ||
                        info.activityInfo.name.toLowerCase().contains("mail") || info.activityInfo.packageName.toLowerCase().contains("inbox") ||
                        info.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") || info.activityInfo.packageName.toLowerCase().contains("outlook")) {

                    // Fill email fields if available
                    if (app.getEmailRecipients()[0] != null && !app.getEmailRecipients()[0].equals("")) {
                        targetedEmail.putExtra(
                                Intent.EXTRA_EMAIL,
                                app.getEmailRecipients()
                        );
                    }

                    // CC and BCC are added only when their preferences are non-empty, and each is
                    // sent as a one-element array.
                    if (prefs.getString("defualtEmailCc", "").equals("")) {

                    } else {
                        String[] strings = new String[]{prefs.getString("defualtEmailCc", "")};
                        targetedEmail.putExtra(Intent.EXTRA_CC, strings);
                    }

                    if (prefs.getString("defualtEmailBcc", "").equals("")) {

                    } else {
                        String[] strings = new String[]{prefs.getString("defualtEmailBcc", "")};
                        targetedEmail.putExtra(Intent.EXTRA_BCC, strings);
                    }

                    targetedEmail.putExtra(Intent.EXTRA_STREAM, attachmentUris);

                    // setPackage pins each intent to its app, so the chooser lists exactly the
                    // filtered targets.
                    targetedEmail.setPackage(info.activityInfo.packageName);

                    // Add to list
                    targetedShareIntents.add(targetedEmail);

                }
            }

            if (targetedShareIntents.size() > 0) {

                // The first targeted intent becomes the chooser's main intent and the rest become
                // initial intents, so every filtered app appears once.
                Intent chooser = Intent.createChooser(
                        targetedShareIntents.remove(0),
                        "Export"
                );

                chooser.putExtra(
                        Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[0])
                );

                // The result arrives with request code 333 on the activity. The email action is
                // recorded when the chooser is launched, whether or not mail is actually sent.
                activity.startActivityForResult(chooser, 333);
                AppUtils.recordEmailAction(app);

            } else {
                Toast.makeText(activity, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Marks the current invoice as sent by email, persists and uploads that state, then refreshes
     * the visible row. The first log line prints sentStatus before it changes.
     */
    public void onEmailSent(boolean isPdf) {
        sentFlag = 1;
        emailSent = true;

        AppLog.logDebug("sendEmailSuccess:" + sentStatus);

        // A PDF send takes the whole sent-status string from the "EmailSend" preference, replacing
        // the in-memory value. Other sends append an email marker (0) to the current sentStatus.
        if (isPdf) {
            // Use the sent status stored in the preferences
            sentStatus = prefs.getString("EmailSend", "");
        } else {
            sentStatus = AppUtils.appendSentStatus(sentStatus, 0);
        }

        AppLog.logDebug("sendEmailSuccess333333:" + sentStatus);

        // emailSent is set true just above and cleared at once, so this block always runs once per
        // call.
        if (emailSent) {
            emailSent = false;

            // Only the ID, sent flag, update tag and sent status are set on this DAO. It goes
            // through updateInvoiceSentStatus, which takes just those fields, and is then queued
            // for upload.
            InvoiceDao tempDao = new InvoiceDao();
            tempDao.setInvoiceID(invoiceId2);
            tempDao.setIsSent(sentFlag);
            tempDao.setUpdataTag(1);
            tempDao.setSentStatus(sentStatus);

            AppLog.logDebug("sendEmailSuccess:");
            database.updateInvoiceSentStatus(tempDao);

            SyncManager.uploadInvoice(prefs, tempDao, app);

            InvoiceDao updatedInvoice =
                    database.getInvoiceById(invoiceId2);

            // Both sent handlers look up currentInvoice in invoices2, but the replacement is
            // written at selectedPosition, not at the index found. The list update is only correct
            // while selectedPosition still points at currentInvoice.
            if (invoices2.indexOf(currentInvoice) >= 0 &&
                    updatedInvoice != null) {

                AppLog.logDebug("sendEmailSuccess:");

                // The row is replaced with a fresh database copy, so the list shows the sent
                // status just written. If currentInvoice is no longer in invoices2, the list is
                // left stale rather than overwriting an unrelated row.
                invoices2.set(
                        selectedPosition,
                        updatedInvoice
                );

                // activeAdapterType picks which of the two EstimatesAdapter_pad1 fields is showing
                // invoices2. A value of 0 means estimatesAdapter; any other value means
                // estimateAdapter.
                if (activeAdapterType == 0) {

                    estimatesAdapter.notifyDataSetChanged();

                } else {

                    estimateAdapter.notifyDataSetChanged();
                }
            }

        }
    }
    /**
     * SMS counterpart of onEmailSent. It appends an SMS marker (1) to smsSentStatus and stores it
     * through updateInvoiceSmsStatus instead of the email status.
     */
    public void onSmsSent() {
        sentFlag = 1;
        emailSent = true;
        // The marker is appended to the existing status, so repeated sends accumulate entries
        // rather than replacing them.
        smsSentStatus = AppUtils.appendSentStatus(smsSentStatus, 1);

        if (emailSent) {
            emailSent = false;

            InvoiceDao tempDao = new InvoiceDao();
            tempDao.setInvoiceID(invoiceId2);
            tempDao.setIsSent(sentFlag);
            tempDao.setUpdataTag(1);
            tempDao.setSmsSentStatus(smsSentStatus);

            database.updateInvoiceSmsStatus(tempDao);

            AppLog.logDebug("sendEmailSuccess:");

            SyncManager.uploadInvoice(prefs, tempDao, app);

            InvoiceDao updatedInvoice =
                    database.getInvoiceById(invoiceId2);

            if (invoices2.indexOf(currentInvoice) >= 0 &&
                    updatedInvoice != null) {

                invoices2.set(
                        selectedPosition,
                        updatedInvoice
                );

                if (activeAdapterType == 0) {

                    estimatesAdapter.notifyDataSetChanged();

                } else {

                    estimateAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Hands client saving to the attachment presenter.
     */
    public void saveClient(ClientDao clientDao) {
        attachmentPresenter.updateClient(clientDao);
    }

}
