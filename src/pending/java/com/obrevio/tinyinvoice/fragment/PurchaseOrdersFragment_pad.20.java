package com.obrevio.tinyinvoice.fragment;

import app.core.common.database.InvoiceDatabase;
import app.util.AccessCallback;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.DialogUtils2;
import app.util.SyncManager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.BaseActivity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.EstimatesAdapter_pad1;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.adpter.invoiceLogslistAdapter_pad1;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.ShippingDao;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.zxing.client.android.CaptureActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Tablet fragment for purchase orders: one click handler drives the list, search, batch edit,
 * client and item side panels, and the create/edit form. Mode state is split between fields
 * (isEditMode, isBatchMode, isSearching) and the shared preference "currentInvoiceEditStates" (0 =
 * viewing, 1 = editing), so both must agree before a branch runs.
 */
public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static so the anonymous dialog listeners and other static helpers can reach them; they hold
     * the last attached instance, not one per fragment.
     */
    private static MyApplication app;
    /**
     * Public and static so other screens can tell whether the list is filtered by the search box;
     * set true only when the search bar is opened here.
     */
    public static boolean isSearching;
    private static FragmentActivity activity;
    /**
     * Target file handed to the attachment dialog when not in batch mode (request code 7);
     * cacheDir is used instead in batch mode (request code 6).
     */
    public static File exportFile;
    public static String defaultText = "";
    private static File cacheDir;
    private TextView headerTitleText;
    private TextView titleView;
    private ScrollView clientDetailScroll;
    private ImageView addImage;
    private ImageView pdfBackIcon;
    private LinearLayout itemEditContainer;
    private LinearLayout bottomPanel;
    private ListView clientListView;
    private EditText clientBillingNameEdit;
    private ImageView addIcon;
    private ListView itemListView;
    private EditText itemNameInput;
    private ImageView cancelImage;
    private EditText itemRateInput;
    private String invoiceType;
    private SharedPreferences.Editor prefsEditor;
    private EditText address1Edit;
    private LinearLayout headerLayout;
    private PDFView pdfView;
    private EditText itemCodeInput;
    private LinearLayout bottomLayout2;
    private EditText address2Edit;
    private TextView statusText;
    private ProgressBar progressBar;
    private EditText address3Edit;
    private TextView statusText2;
    private LinearLayout actionLayout;
    private EditText emailEdit;
    private MyScrollView11 scrollView;
    private double subtotal;
    private EditText contactNameEdit;
    private LinearLayout creditLayout;
    private EditText itemUnitInput;
    private TextView noteView;
    private EditText phoneEdit;
    private LinearLayout bottomLayout;
    private TextView creditAmountText;
    private String totalAmount;
    private ImageView taxAddIcon;
    private EditText mobileEdit;
    private LinearLayout clientDetailLayout;
    private LinearLayout itemDetailLayout;
    private EditText faxEdit;
    private ImageView shippingAddIcon;
    private TextView clientEditButton;
    private EditText websiteEdit;
    private ImageView discountAddIcon;
    private ScrollView clientDetailScroll2;
    private double remainingBalance;
    private ClientDao client;
    private TextView clientDetailName;
    private RelativeLayout paidLayout;
    private LinearLayout discountLayout;
    private TextView clientDetailPhone;
    private EditText shippingToEdit;
    private TextView clientDetailEmail;
    private EditText shipping1Edit;
    private TextView discountRateText;
    private RelativeLayout estimatesLayout;
    private EditText shipping2Edit;
    private TextView clientDetailEntry;
    private EditText shipping3Edit;
    private DrawerLayout drawerLayout;
    private TextView totalLabel;
    private InvoiceListAdapter invoiceAdapter;
    private LinearLayout paymentsLayout;
    private RelativeLayout itemsLayout;
    private invoiceLogslistAdapter_pad1 logsAdapter;
    private TextView balanceView;
    private RelativeLayout addClientOrItemsLayout;
    private TextView invoiceNumberView;
    public SwipeRefreshLayout refreshLayout;
    private TextView editTitleText;
    private ImageView actionImage;
    private SwipeMenuRecyclerView invoiceRecycler;
    private ImageView addItemImage;
    private RelativeLayout listContainerLayout;
    private SwipeMenuRecyclerView estimateRecycler;
    private LinearLayout previewLayout;
    private SwipeMenuRecyclerView editRecycler;
    private ImageView addClientImage;
    private TextView businessText;
    private ImageView itemEditIcon;
    private InvoiceDatabase database;
    private SharedPreferences prefs;
    private TextView itemEditLabel;
    private RelativeLayout searchFilterLayout;
    private LinearLayout bottomLayout1;
    private LinearLayout itemInfoLayout;
    private TextView countLabel;
    private ImageView imageView;
    private EstimatesAdapter_pad1 estimatesAdapter;
    private InvoiceDao currentInvoice;
    private TextView editLabel;
    private ImageView searchClearImage;
    private EstimatesAdapter_pad1 creditAdapter;
    private EditText searchInput;
    private EstimatesAdapter_pad1 estimateAdapter;
    private ImageView filterIcon;
    public File downloadDir;
    private LinearLayout titleLayout;
    private DialogUtils2 attachmentPresenter;
    /**
     * Main list backing the invoice view; invoices2 is the list that "empty trash" and batch edit
     * walk over.
     */
    private ArrayList<InvoiceDao> invoices = new ArrayList<>();
    private ArrayList<InvoiceDao> invoices2 = new ArrayList<>();
    private HashMap<String, ItemsDao> itemsById = new HashMap<>();
    /**
     * Messages posted here are handled by this fragment's handleMessage: 0 reloads the list, 1001
     * continues a share, 1002 continues an email, 1003 continues creating a purchase order.
     */
    private Handler handler = new Handler(this);
    private ArrayList<ListView> listViews = new ArrayList<>();
    private double discountPercent = 0.0;
    private double discount = 0.0;
    private Integer currentPosition = 0;
    private double balanceDue = 0.0;
    protected double discountApplied = 0.0;
    private double creditMoney = 0.0;
    private String folderName = "";
    /**
     * Passed straight to showAddItem; starts at 1.
     */
    private int addItemMode = 1;
    private String folderId = "";
    private String folderColor = "";
    private String invoiceId = "";
    private double shippingMoney = 0.0;
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";
    private boolean emailSent = false;
    private ArrayList<String> attachmentNames = new ArrayList<>();
    private ArrayList<Long> deletedIds = new ArrayList<>();
    private ArrayList<LogsDao> logs = new ArrayList<>();
    public ArrayList<AttachmentDao> attachments = new ArrayList<>();
    private boolean isBackUp = false;
    private boolean isLoading = false;
    private boolean isPurchaseOrdersCustom = false;
    /**
     * Set to 2 whenever the form switches into edit mode from the menu or the edit button.
     */
    private int pageIndex = 1;
    private String invoicePrefix = "INV";
    private ArrayList<File> tempFiles = new ArrayList<>();
    private int selectedPosition = 0;
    public boolean isBatchMode = false;
    private String attachmentName = "";
    private ArrayList<ClientDao> clients = new ArrayList<>();
    private ArrayList<ItemsDao> itemList = new ArrayList<>();
    private int clientIndex = 0;
    private int itemIndex = 0;
    /**
     * The four deleted* lists collect tombstones for one "empty trash" run and are cleared at its
     * start, so they never carry records between runs.
     */
    private ArrayList<ItemsDao> deletedItems = new ArrayList<>();
    private ArrayList<LogsDao> deletedLogs2 = new ArrayList<>();
    private ArrayList<PayHistoryDao> deletedPayHistories = new ArrayList<>();
    private ArrayList<InvoiceDao> deletedInvoices = new ArrayList<>();
    private int listOffset = 0;
    private boolean isEditMode = false;
    private ArrayList<InvoiceDao> selectedInvoices = new ArrayList<>();
    private int invoiceCount = 0;

    @Override
    @SuppressLint("RtlHardcoded")
    public void onClick(View view) {
        // Many cases first check AppUtils.isClickAllowed() so a fast double tap cannot open the
        // same picker or dialog twice.
        switch (view.getId()) {
            case R.id.edit_cancel:
                editLabel.setText(activity.getResources().getString(R.string.edit));
                bottomPanel.setVisibility(View.GONE);
                addIcon.setVisibility(View.VISIBLE);
                isEditMode = false;
                refreshLayout.setEnabled(true);
                // Leaving batch edit rebuilds the list so the check marks set during selection
                // disappear.
                refreshList();
                break;
            case R.id.edit_delete:
                processTrashedInvoices();
                break;
            case R.id.edit_recover:
                markInvoicesForSync();
                break;
            case R.id.invoice_addclientlayout_pad:
                if (AppUtils.isClickAllowed()) {
                    // The preference "invoiceType" tells the shared client and date pickers which
                    // document kind they are filling. A copied invoice keeps its own type; any
                    // other document opened here is a purchase order. An unknown type on a copy
                    // leaves the stored value unchanged.
                    if (prefs.getBoolean("current_invoice_isCopy", false)) {
                        if ("Invoice".equals(invoiceType)) {
                            prefsEditor.putString("invoiceType", "Invoice");
                        } else if ("Estimates".equals(invoiceType)) {
                            prefsEditor.putString("invoiceType", "Estimates");
                        } else if ("Purchase Orders".equals(invoiceType)) {
                            prefsEditor.putString("invoiceType", "Purchase Orders");
                        } else if ("CreditMemos".equals(invoiceType)) {
                            prefsEditor.putString("invoiceType", "CreditMemos");
                        }
                    } else {
                        prefsEditor.putString("invoiceType", "Purchase Orders");
                    }
                    // commit() writes synchronously, so the picker opened on the next line already
                    // reads the new type.
                    prefsEditor.commit();
                    attachmentPresenter.showClientPicker(client, false);
                }
                break;
            case R.id.invoice_addclients_imageview:
                slideMenuOut();
                addClientOrItemsLayout.setVisibility(View.GONE);
                pdfBackIcon.setVisibility(View.GONE);
                previewLayout.setVisibility(View.VISIBLE);
                titleView.setText(activity.getResources().getString(R.string.clients));
                clientListView.setVisibility(View.VISIBLE);
                itemListView.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.GONE);
                refreshClientList();
                break;
            case R.id.invoice_additemlayout1_pad:
                if (AppUtils.isClickAllowed()) {
                    attachmentPresenter.showAddItem(addItemMode);
                }
                break;
            case R.id.invoice_additems_imageview:
                slideMenuOut();
                addClientOrItemsLayout.setVisibility(View.GONE);
                pdfBackIcon.setVisibility(View.GONE);
                previewLayout.setVisibility(View.VISIBLE);
                titleView.setText(activity.getResources().getString(R.string.items));
                clientListView.setVisibility(View.GONE);
                itemListView.setVisibility(View.VISIBLE);
                bottomLayout2.setVisibility(View.GONE);
                refreshItemList();
                break;
            case R.id.invoice_attachmentslayout_pad:
                // The image name must be generated before the dialog opens, because the dialog
                // uses the current defaultText.
                generateImageName();
                if (isBatchMode) {
                    app.setRequestCode(6);
                    DialogUtils.showAttachmentDialog(activity, "", cacheDir, defaultText);
                } else {
                    app.setRequestCode(7);
                    DialogUtils.showAttachmentDialog(activity, "", exportFile, defaultText);
                }
                break;
            case R.id.invoice_businesslayout_pad:
                if (AppUtils.isClickAllowed()) {
                    attachmentPresenter.showBusinessInfo(businessText);
                }
                break;
            case R.id.invoice_cancel_pad: {
                searchInput.setText("");
                // Clearing the search text alone does not refresh anything; message 0 reloads the
                // list.
                handler.sendEmptyMessage(0);
            }
            break;
            case R.id.invoice_clear_pad: {
                // With an empty trash no confirmation is shown and nothing happens.
                if (invoices2.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    AlertDialog dialog = builder.setTitle(activity.getResources().getString(R.string.emptytrash)).setMessage(activity.getResources().getString(R.string.doyouwantdeleteallpurchae))
                            .setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // These lists are reset first so the sync call below only sees
                                    // tombstones from this run.
                                    deletedInvoices.clear();
                                    deletedLogs2.clear();
                                    deletedItems.clear();
                                    deletedPayHistories.clear();
                                    for (int k = 0; k < invoices2.size(); k++) {
                                        // Each of the four image paths and the signature path is
                                        // deleted from disk only when it is set; a null path is
                                        // skipped.
                                        if (invoices2.get(k).getInvoiceImage0() != null) {
                                            AppUtils.deleteFile(new File(invoices2.get(k).getInvoiceImage0()));
                                        }
                                        if (invoices2.get(k).getInvoiceImage1() != null) {
                                            AppUtils.deleteFile(new File(invoices2.get(k).getInvoiceImage1()));
                                        }
                                        if (invoices2.get(k).getInvoiceImage2() != null) {
                                            AppUtils.deleteFile(new File(invoices2.get(k).getInvoiceImage2()));
                                        }
                                        if (invoices2.get(k).getInvoiceImage3() != null) {
                                            AppUtils.deleteFile(new File(invoices2.get(k).getInvoiceImage3()));
                                        }
                                        if (invoices2.get(k).getInvoiceSign() != null) {
                                            AppUtils.deleteFile(new File(invoices2.get(k).getInvoiceSign()));
                                        }
                                        // The comma-separated child ids are read before
                                        // deleteInvoiceAt removes the record. An unset value
                                        // becomes "" so the split below has a string to work on.
                                        String payHisttory2 = "";
                                        if (invoices2.get(k).getHasPayHistorys() != null) {
                                            payHisttory2 = invoices2.get(k).getHasPayHistorys();
                                        }
                                        String logs2 = "";
                                        if (invoices2.get(k).getHasLogs() != null) {
                                            logs2 = invoices2.get(k).getHasLogs();
                                        }
                                        // deleteInvoiceAt is called with index k while the loop
                                        // keeps counting up over the same list. Whether the list
                                        // shrinks depends on that method.
                                        deleteInvoiceAt(invoices2, k);
                                        // "".split(",") returns one empty element, so an invoice
                                        // with no payments still produces one PayHistoryDao with
                                        // an empty id. The logs loop below guards against this
                                        // case; this one does not.
                                        String[] payHisttoryStrings = payHisttory2.split(",");
                                        for (int j = 0; j < payHisttoryStrings.length; j++) {
                                            PayHistoryDao payHistoryDao = new PayHistoryDao();
                                            payHistoryDao.setPayHistoryID(payHisttoryStrings[j]);
                                            // Each tombstone is marked pending sync (status 1,
                                            // update tag 1) and stamped with the current time, so
                                            // the deletion is pushed by syncDeletedData below.
                                            payHistoryDao.setSyncStatus(1);
                                            payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
                                            payHistoryDao.setUpdataTag(1);
                                            app.getDatabase().deletePayHistory(payHistoryDao);
                                            deletedPayHistories.add(payHistoryDao);
                                        }

                                        if (logs2 != null && !"".equals(logs2)) {
                                            String[] logsId = logs2.split(",");
                                            for (int i1 = 0; i1 < logsId.length; i1++) {
                                                LogsDao logsDao = new LogsDao();
                                                logsDao.setLogsID(logsId[i1]);
                                                logsDao.setSyncStatus(1);
                                                logsDao.setAccessDate(AppUtils.formatDate(new Date()));
                                                logsDao.setUpdataTag(1);
                                                database.deleteLogs(logsDao);
                                                deletedLogs2.add(logsDao);
                                            }
                                        }
                                    }
                                    // All tombstones are sent in one batch after the loop, not
                                    // once per invoice.
                                    SyncManager.syncDeletedData(prefs, deletedInvoices, deletedPayHistories, deletedItems, deletedLogs2, app);
                                    // The list is emptied only after the loop, because the loop
                                    // still reads from it.
                                    invoices2.clear();
                                    if (estimateAdapter != null) {
                                        estimateAdapter.notifyDataSetChanged();
                                    }
                                    if (estimatesAdapter != null) {
                                        estimatesAdapter.notifyDataSetChanged();
                                    }
                                    // The selection is reset to the top, since the previously
                                    // selected row no longer exists.
                                    selectedPosition = 0;
                                    Message message = new Message();
                                    message.what = 0;
                                    handler.sendMessage(message);
                                    dialogInterface.dismiss();
                                }
                            }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
            break;
            case R.id.invoice_client_back_pad:
                listContainerLayout.setVisibility(View.VISIBLE);
                clientListView.setVisibility(View.VISIBLE);
                clientDetailLayout.setVisibility(View.GONE);
                break;
            case R.id.invoice_client_clientsdetail_sendemail_pad: {
                // trim() never returns null, so the null check always passes; the empty check and
                // the email format check are the ones that decide.
                if (clientDetailEmail.getText().toString().trim() != null && !"".equals(clientDetailEmail.getText().toString().trim())
                        && AppUtils.isValidEmail(clientDetailEmail.getText().toString().trim())) {
                    sendEmailToClient();
                } else {
                    DialogUtils.showMessageDialog(activity, activity.getResources().getString(R.string.textview_noemailaddress));
                }
            }
            break;
            case R.id.invoice_client_edit_pad: {
                // The button label doubles as the mode flag. Comparing in upper case matches both
                // the stored "Edit" text and the "SAVE"/"EDIT" text this code sets.
                if (clientEditButton.getText().toString().toUpperCase().equals(getResources().getString(R.string.edit).toUpperCase())) {
                    clientDetailScroll2.setVisibility(View.GONE);
                    clientDetailScroll.setVisibility(View.VISIBLE);
                    clientEditButton.setText(getResources().getString(R.string.save).toUpperCase());
                    clientDetailScroll.scrollTo(0, 0);
                    // clientIndex must point into clients; it is set when a client row is opened.
                    fillClientInfo(clients.get(clientIndex));
                } else {
                    // The billing name is the only field that must be filled. Email may be empty,
                    // but when it is filled it must be valid.
                    if ("".equals(clientBillingNameEdit.getText().toString().trim()) || clientBillingNameEdit.getText().toString().trim() == null) {
                        DialogUtils.showRequiredFieldDialog(activity, activity.getResources().getString(R.string.billingname));
                        return;
                    }
                    if (!"".equals(emailEdit.getText().toString().trim()) && !AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                        DialogUtils.showMessageDialog(activity, activity.getResources().getString(R.string.textview_emailaddressiserror));
                        return;
                    }
                    clientDetailScroll.setVisibility(View.GONE);
                    clientDetailScroll2.setVisibility(View.VISIBLE);
                    clientEditButton.setText(getResources().getString(R.string.edit).toUpperCase());
                    DialogUtils.hideKeyboard(activity, clientBillingNameEdit);

                    // The form is switched back to read-only before the update, so the fields
                    // shown afterwards come from the saved client.
                    updateClientFromForm();
                }
            }
            break;
            case R.id.invoice_client_editclients_address1layout_pad:
                address1Edit.setVisibility(View.VISIBLE);
                address1Edit.requestFocus();
                // Each field's layout tap reveals the EditText and puts the cursor after the
                // trimmed text. If the field has trailing spaces, the cursor lands before them.
                address1Edit.setSelection(address1Edit.getText().toString().trim().length());
                DialogUtils.showKeyboard(address1Edit);
                break;
            case R.id.invoice_client_editclients_address2layout_pad:
                address2Edit.setVisibility(View.VISIBLE);
                address2Edit.requestFocus();
                address2Edit.setSelection(address2Edit.getText().toString().trim().length());
                DialogUtils.showKeyboard(address2Edit);
                break;
            case R.id.invoice_client_editclients_address3layout_pad:
                address3Edit.setVisibility(View.VISIBLE);
                address3Edit.requestFocus();
                address3Edit.setSelection(address3Edit.getText().toString().trim().length());
                DialogUtils.showKeyboard(address3Edit);
                break;
            case R.id.invoice_client_editclients_billingnameadd_pad: {
                // Contact request code 3 tells the activity's result handler where to route the
                // picked contact. It must be set before either the permission request or the
                // picker.
                app.setContactRequestCode(3);
                // Runtime permissions exist only from API 23. Below that the contacts picker opens
                // directly. Request code 11 identifies the pick result.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!((BaseActivity) activity).hasContactsPermission) {
                        ((BaseActivity) activity).requestPermission(3);
                    } else {
                        Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
                        activity.startActivityForResult(intent, 11);
                    }
                } else {
                    Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
                    activity.startActivityForResult(intent, 11);
                }
            }
            break;
            case R.id.invoice_client_editclients_contactnamelayout_pad:
                contactNameEdit.setVisibility(View.VISIBLE);
                contactNameEdit.requestFocus();
                contactNameEdit.setSelection(contactNameEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(contactNameEdit);
                break;
            case R.id.invoice_client_editclients_emaillayout_pad:
                emailEdit.setVisibility(View.VISIBLE);
                emailEdit.requestFocus();
                emailEdit.setSelection(emailEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(emailEdit);
                break;
            case R.id.invoice_client_editclients_faxlayout_pad:
                faxEdit.setVisibility(View.VISIBLE);
                faxEdit.requestFocus();
                faxEdit.setSelection(faxEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(faxEdit);
                break;
            case R.id.invoice_client_editclients_mobilelayout_pad:
                mobileEdit.setVisibility(View.VISIBLE);
                mobileEdit.requestFocus();
                mobileEdit.setSelection(mobileEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(mobileEdit);
                break;
            case R.id.invoice_client_editclients_namelayout_pad:
                clientBillingNameEdit.setVisibility(View.VISIBLE);
                clientBillingNameEdit.requestFocus();
                clientBillingNameEdit.setSelection(clientBillingNameEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(clientBillingNameEdit);
                break;
            case R.id.invoice_client_editclients_phonelayout_pad:
                phoneEdit.setVisibility(View.VISIBLE);
                phoneEdit.requestFocus();
                phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(phoneEdit);
                break;
            case R.id.invoice_client_editclients_shipping1layout_pad:
                shipping1Edit.setVisibility(View.VISIBLE);
                shipping1Edit.requestFocus();
                shipping1Edit.setSelection(shipping1Edit.getText().toString().trim().length());
                DialogUtils.showKeyboard(shipping1Edit);
                break;
            case R.id.invoice_client_editclients_shipping2layout_pad:
                shipping2Edit.setVisibility(View.VISIBLE);
                shipping2Edit.requestFocus();
                shipping2Edit.setSelection(shipping2Edit.getText().toString().trim().length());
                DialogUtils.showKeyboard(shipping2Edit);
                break;
            case R.id.invoice_client_editclients_shipping3layout_pad:
                shipping3Edit.setVisibility(View.VISIBLE);
                shipping3Edit.requestFocus();
                shipping3Edit.setSelection(shipping3Edit.getText().toString().trim().length());
                DialogUtils.showKeyboard(shipping3Edit);
                break;
            case R.id.invoice_client_editclients_shippingtolayout_pad:
                shippingToEdit.setVisibility(View.VISIBLE);
                shippingToEdit.requestFocus();
                shippingToEdit.setSelection(shippingToEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(shippingToEdit);
                break;
            case R.id.invoice_client_editclients_termlayout_pad:
                showTermsDialog();
                break;
            case R.id.invoice_client_editclients_websitelayout_pad:
                websiteEdit.setVisibility(View.VISIBLE);
                websiteEdit.requestFocus();
                websiteEdit.setSelection(websiteEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(websiteEdit);
                break;
            case R.id.invoice_creditcancel_pad:
                // Removing the credit resets it to zero and hides its row. The total views are
                // then recomputed from the cleared fields.
                creditMoney = 0.0;
                creditAmountText.setText(prefs.getString("setting_currency", "$") + "0.00");
                creditLayout.setVisibility(View.GONE);
                resetFormFields();
                updateInvoiceViews();
                break;
            case R.id.invoice_creditlayout_pad:
                // Credit, deductions, shipping and similar adjustments are refused while there are
                // no logs or while the remaining balance is negative.
                if (logs.size() == 0 || remainingBalance < 0) {
                    DialogUtils.showUnavailableDialog(activity);
                    return;
                }
                showCreditDialog();
                break;
            case R.id.invoice_deductedlayout_pad:
                if (logs.size() == 0 || remainingBalance < 0) {
                    DialogUtils.showUnavailableDialog(activity);
                    return;
                }
                showEditDialog(4);
                break;
            case R.id.invoice_discountcancel_pad: {
                // The amount, the percent and the applied value are all cleared together, so no
                // stale discount survives into the recalculation below.
                discount = 0;
                discountPercent = 0;
                discountApplied = 0.0;
                discountRateText.setText(prefs.getString("setting_currency", "$") + "0.00");
                discountAddIcon.setVisibility(View.VISIBLE);
                discountLayout.setVisibility(View.GONE);
                resetFormFields();
                updateInvoiceViews();
            }
            break;
            case R.id.invoice_discountlayout_pad: {
                showDiscountDialog();
            }
            break;
            case R.id.invoice_edit_pad: {
                // The edit button only acts in view mode. In edit mode the tap is ignored.
                if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                    prefsEditor.putInt("currentInvoiceEditStates", 1);
                    prefsEditor.putInt("currentFragmentScrollTo", 1);
                    prefsEditor.commit();
                    isLoading = true;
                    pageIndex = 2;
                    updateEditStateViews();
                    resetFormFields();
                    refreshAttachmentList();
                    editTitleText.setVisibility(View.GONE);
                    cancelImage.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.invoice_function_pad: {
                // For a copied document, the menu is built in this order: Save, Preview, Email,
                // Share. Add credits is appended unless the type is a credit memo. Print is
                // appended only on API 19 and later. The position of an item decides its action,
                // so "which" 4 means Add credits, or Print when Add credits is absent.
                if (prefs.getBoolean("current_invoice_isCopy", false)) {
                    // A copied invoice gets a fixed menu; the extra entries depend on the type and the API level
                    String[] extraItems = new String[0];
                    String[] baseItems = {activity.getResources().getString(R.string.save),
                            activity.getResources().getString(R.string.preview),
                            activity.getResources().getString(R.string.email),
                            activity.getResources().getString(R.string.share)};
                    if (Build.VERSION.SDK_INT >= 19) {
                        // Both spellings of the credit memo type are checked.
                        if (!"Credit Memos".equals(invoiceType) && !"CreditMemos".equals(invoiceType)) {
                            extraItems = new String[]{activity.getResources().getString(R.string.addcredits),
                                    activity.getResources().getString(R.string.print)};
                        } else {
                            extraItems = new String[]{activity.getResources().getString(R.string.print)};
                        }
                    } else if (!"Credit Memos".equals(invoiceType) && !"CreditMemos".equals(invoiceType)) {
                        extraItems = new String[]{activity.getResources().getString(R.string.addcredits)};
                    }
                    int extraLength = extraItems.length;
                    // Example: on API 19 or later with a non-credit type, extraLength is 2 and the
                    // menu has 6 entries, so "which" can be 0 to 5.
                    String[] menuItems = Arrays.copyOf(baseItems, 4 + extraLength);
                    System.arraycopy(extraItems, 0, menuItems, 4, extraLength);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setItems(menuItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                case 0:
                                    dialogInterface.dismiss();
                                    handleCopyAction(0);
                                    break;
                                case 1:
                                    dialogInterface.dismiss();
                                    prefsEditor.putInt("previewPDF", 0);
                                    prefsEditor.commit();
                                    previewInvoice();
                                    break;
                                case 2:
                                    dialogInterface.dismiss();
                                    // exportInvoice returns true to continue right away. Otherwise
                                    // the callback continues later through message 1002 (email) or
                                    // 1001 (share).
                                    if (exportInvoice(invoiceCount, "PAY08_R", "_1ST_EMAIL", 1, new AccessCallback() {
                                        @Override
                                        public void onAction() {
                                            emailSent = true;
                                            handler.sendEmptyMessage(1002);
                                        }
                                    })) {
                                        emailSent = true;
                                        exportPdf(1);
                                    }
                                    break;
                                case 3:
                                    dialogInterface.dismiss();
                                    if (exportInvoice(invoiceCount, "PAY08_T", "_1ST_SHARE", 1, new AccessCallback() {
                                        @Override
                                        public void onAction() {
                                            handler.sendEmptyMessage(1001);
                                        }
                                    })) {
                                        exportPdf(3);
                                    }
                                    break;
                                case 4:
                                    dialogInterface.dismiss();
                                    if (!"Credit Memos".equals(invoiceType) && !"CreditMemos".equals(invoiceType)) {
                                        // Tapping Add credits only shows the credit row when no
                                        // credit is set yet. In both cases the form then scrolls
                                        // to listOffset.
                                        if (creditMoney == 0.0) {
                                            creditMoney = 0.0;
                                            creditLayout.setVisibility(View.VISIBLE);
                                            creditAmountText.setText(prefs.getString("setting_currency", "$") + "0.00");
                                        }
                                        // The scroll is posted so it runs after the row becomes
                                        // visible and the layout has been updated.
                                        scrollView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.smoothScrollTo(0, listOffset);
                                            }
                                        });
                                    } else {
                                        exportPdf(2);
                                    }
                                    break;
                                case 5:
                                    dialogInterface.dismiss();
                                    // On API 19 and later without Add credits, index 5 is never
                                    // reached. With Add credits present, index 5 is Print.
                                    exportPdf(2);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).setPositiveButton(activity.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            handleCopyAction(2);
                        }
                    }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    break;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // On API 19 and later, the menu content depends on the edit state. Edit mode:
                // Save, Print, Share, Add credits, plus Duplicate and History outside batch mode.
                // View mode: Preview, Email, Print, Share, Duplicate, History, Unmark sent, Edit.
                // Each case below branches on the edit state again to map its index to the right
                // label.
                if (Build.VERSION.SDK_INT >= 19) {
                    String[] extraItems = new String[0];
                    String[] baseItems;
                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                        baseItems = new String[]{activity.getResources().getString(R.string.save),
                                activity.getResources().getString(R.string.print),
                                activity.getResources().getString(R.string.share),
                                activity.getResources().getString(R.string.addcredits)};
                        if (!isBatchMode) {
                            extraItems = new String[]{activity.getResources().getString(R.string.duplicate),
                                    activity.getResources().getString(R.string.history)};
                        }
                    } else {
                        baseItems = new String[]{activity.getResources().getString(R.string.preview),
                                activity.getResources().getString(R.string.email),
                                activity.getResources().getString(R.string.print),
                                activity.getResources().getString(R.string.share)};
                        extraItems = new String[]{activity.getResources().getString(R.string.duplicate),
                                activity.getResources().getString(R.string.history),
                                activity.getResources().getString(R.string.unmakesent),
                                activity.getResources().getString(R.string.edit)};
                    }
                    int baseLength = baseItems.length;
                    int extraLength = extraItems.length;
                    String[] menuItems = Arrays.copyOf(baseItems, baseLength + extraLength);
                    System.arraycopy(extraItems, 0, menuItems, baseLength, extraLength);
                    builder.setItems(menuItems, new DialogInterface.OnClickListener() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                case 0:
                                    dialogInterface.dismiss();
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                        // previewPDF 1 is used from the list menus, and 0 from the
                                        // copy menu and the enlarge button; previewInvoice reads
                                        // it.
                                        prefsEditor.putInt("previewPDF", 1);
                                        prefsEditor.commit();
                                        previewInvoice();
                                        break;
                                    }
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                                        // In batch mode, Save goes through the batch handler
                                        // instead of the single-document save prompt.
                                        if (isBatchMode) {
                                            handleBatchAction(0);
                                            break;
                                        }
                                        promptSaveOrProceed(currentPosition);
                                    }
                                    break;
                                case 1:
                                    dialogInterface.dismiss();
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                        if (exportInvoice(invoiceCount, "PAY08_R", "_1ST_EMAIL", 1, new AccessCallback() {
                                            @Override
                                            public void onAction() {
                                                isLoading = true;
                                                emailSent = true;
                                                handler.sendEmptyMessage(1002);
                                            }
                                        })) {
                                            isLoading = true;
                                            emailSent = true;
                                            exportPdf(1);
                                        }
                                        break;
                                    }
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                                        // Index 1 in edit mode is Print.
                                        exportPdf(2);
                                    }
                                    break;
                                case 2:
                                    dialogInterface.dismiss();
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                        exportPdf(2);
                                        break;
                                    }
                                    // Index 2 in edit mode is Share.
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                                        if (exportInvoice(invoiceCount, "PAY08_T", "_1ST_SHARE", 1, new AccessCallback() {
                                            @Override
                                            public void onAction() {
                                                handler.sendEmptyMessage(1001);
                                            }
                                        })) {
                                            exportPdf(3);
                                        }
                                    }
                                    break;
                                case 3:
                                    dialogInterface.dismiss();
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                        if (exportInvoice(invoiceCount, "PAY08_T", "_1ST_SHARE", 1, new AccessCallback() {
                                            @Override
                                            public void onAction() {
                                                handler.sendEmptyMessage(1001);
                                            }
                                        })) {
                                            exportPdf(3);
                                        }
                                        break;
                                    }
                                    // Index 3 in edit mode is Add credits.
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                                        if (creditMoney == 0.0) {
                                            creditMoney = 0.0;
                                            creditLayout.setVisibility(View.VISIBLE);
                                            creditAmountText.setText(prefs.getString("setting_currency", "$") + "0.00");
                                        }
                                        scrollView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.smoothScrollTo(0, listOffset);
                                            }
                                        });
                                    }
                                    break;
                                // Indexes 4 to 7 exist only in some menus. In edit mode Duplicate
                                // and History sit at 4 and 5, and the edit branch at 7 checks the
                                // state before acting.
                                case 4:
                                    dialogInterface.dismiss();
                                    duplicateInvoice();
                                    break;
                                case 5:
                                    dialogInterface.dismiss();
                                    showHistory();
                                    break;
                                case 6:
                                    dialogInterface.dismiss();
                                    unmarkSent();
                                    break;
                                case 7:
                                    dialogInterface.dismiss();
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                        prefsEditor.putInt("currentInvoiceEditStates", 1);
                                        prefsEditor.putInt("currentFragmentScrollTo", 1);
                                        prefsEditor.commit();
                                        isLoading = true;
                                        pageIndex = 2;
                                        updateEditStateViews();
                                        resetFormFields();
                                        refreshAttachmentList();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    // The Delete button is left out entirely in batch mode.
                    if (!isBatchMode) {
                        builder.setPositiveButton(activity.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Inside the trash folder, delete removes the document for good.
                                // Elsewhere it changes the document's state to 2.
                                if (prefs.getInt("purchaseorders_trash_folder", 0) == 1) {
                                    deleteCurrentInvoice();
                                } else if (isBatchMode) {
                                    handleBatchAction(2);
                                } else {
                                    isLoading = true;
                                    updateInvoiceState(2);
                                }
                            }
                        });
                    }
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    break;
                }
                // Below API 19 there is no Print entry. View mode: Preview, Email, Share,
                // Duplicate, Edit. Edit mode: Save, Share, Add credits, and Duplicate outside
                // batch mode. The cases below branch on the edit state in the same way.
                String[] viewItems = {activity.getResources().getString(R.string.preview),
                        activity.getResources().getString(R.string.email),
                        activity.getResources().getString(R.string.share),
                        activity.getResources().getString(R.string.duplicate),
                        activity.getResources().getString(R.string.edit)};
                String[] editItems;
                if (isBatchMode) {
                    editItems = new String[]{activity.getResources().getString(R.string.save),
                            activity.getResources().getString(R.string.share),
                            activity.getResources().getString(R.string.addcredits)};
                } else {
                    editItems = new String[]{activity.getResources().getString(R.string.save),
                            activity.getResources().getString(R.string.share),
                            activity.getResources().getString(R.string.addcredits),
                            activity.getResources().getString(R.string.duplicate)};
                }
                builder.setItems(prefs.getInt("currentInvoiceEditStates", 0) == 1 ? editItems : viewItems,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0:
                                dialogInterface.dismiss();
                                if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                    prefsEditor.putInt("previewPDF", 1);
                                    prefsEditor.commit();
                                    previewInvoice();
                                } else if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                                    promptSaveOrProceed(currentPosition);
                                }
                                break;
                            case 1:
                                dialogInterface.dismiss();
                                // Index 1 is labelled Email in view mode but runs Share. In edit
                                // mode it is labelled Share but runs Email.
                                if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                    if (exportInvoice(invoiceCount, "PAY08_T", "_1ST_SHARE", 1, new AccessCallback() {
                                        @Override
                                        public void onAction() {
                                            handler.sendEmptyMessage(1001);
                                        }
                                    })) {
                                        exportPdf(3);
                                    }
                                } else if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                                    if (exportInvoice(invoiceCount, "PAY08_R", "_1ST_EMAIL", 1, new AccessCallback() {
                                        @Override
                                        public void onAction() {
                                            emailSent = true;
                                            handler.sendEmptyMessage(1002);
                                        }
                                    })) {
                                        emailSent = true;
                                        exportPdf(1);
                                    }
                                }
                                break;
                            case 2:
                                dialogInterface.dismiss();
                                if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                    if (exportInvoice(invoiceCount, "PAY08_T", "_1ST_SHARE", 1, new AccessCallback() {
                                        @Override
                                        public void onAction() {
                                            handler.sendEmptyMessage(1001);
                                        }
                                    })) {
                                        exportPdf(3);
                                    }
                                } else if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                                    if (creditMoney == 0.0) {
                                        creditMoney = 0.0;
                                        creditLayout.setVisibility(View.VISIBLE);
                                        creditAmountText.setText(prefs.getString("setting_currency", "$") + "0.00");
                                    }
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.smoothScrollTo(0, listOffset);
                                        }
                                    });
                                }
                                break;
                            case 3:
                                dialogInterface.dismiss();
                                duplicateInvoice();
                                break;
                            case 4:
                                dialogInterface.dismiss();
                                // Index 4 is Edit in view mode. In edit mode this menu has only
                                // four entries, so the full-payment branch below cannot be reached
                                // by a tap.
                                if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                    prefsEditor.putInt("currentInvoiceEditStates", 1);
                                    prefsEditor.commit();
                                    isLoading = true;
                                    updateEditStateViews();
                                    resetFormFields();
                                    refreshAttachmentList();
                                } else if (prefs.getInt("currentInvoiceEditStates", 0) == 1
                                        && Double.valueOf(AppUtils.formatTwoDecimals(Double.valueOf(balanceDue))) > 0.0) {
                                    // Records the remaining balance as one full payment
                                    isLoading = true;
                                    PayHistoryDao payHistoryDao = new PayHistoryDao();
                                    payHistoryDao.setPayHistoryID(app.getNewObjectId());
                                    payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
                                    payHistoryDao.setCurrentAmount("" + Double.valueOf(AppUtils.formatTwoDecimals(Double.valueOf(balanceDue))));
                                    payHistoryDao.setNote(activity.getResources().getString(R.string.textviewfullypaid));
                                    payHistoryDao.setPayDate(AppUtils.formatDate(Calendar.getInstance().getTime()));
                                    payHistoryDao.setSyncStatus(0);
                                    // The payment is linked to the document through the id stored
                                    // in "invoiceDBID". Sync status 0 means it is new and not yet
                                    // sent.
                                    payHistoryDao.setBelongInvoiceID(prefs.getString("invoiceDBID", ""));
                                    payHistoryDao.setUpdataTag(1);
                                    payHistoryDao.setDataCreationVersion(AppUtils.getAppVersion(activity));
                                    database.insertPayHistory(payHistoryDao);
                                    SyncManager.uploadPayHistory(payHistoryDao, app);
                                    updateInvoiceViews();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                if (!isBatchMode) {
                    builder.setPositiveButton(activity.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            if (prefs.getInt("purchaseorders_trash_folder", 0) == 1) {
                                deleteCurrentInvoice();
                            } else {
                                isLoading = true;
                                // Outside the trash, this menu's delete passes 2 to
                                // promptSaveOrProceed, not the current position.
                                promptSaveOrProceed(2);
                            }
                        }
                    });
                }
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
            break;
            case R.id.invoice_imageback_pad:
                invoiceRecycler.setSwipeItemMenuEnabled(true);
                resetAttachmentView();
                break;
            case R.id.invoice_imagesearch_pad: {
                if (isBatchMode) {
                    showSaveDialog();
                } else {
                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                        // While a document is being edited, search first goes through the save
                        // prompt instead of opening.
                        promptSaveOrProceed(currentPosition);
                    } else {
                        // Opening search leaves batch edit first, so selection and search are
                        // never active together.
                        if (isEditMode) {
                            isEditMode = false;
                            refreshLayout.setEnabled(true);
                            refreshList();
                        }
                        bottomPanel.setVisibility(View.GONE);
                        searchFilterLayout.setVisibility(View.GONE);
                        searchClearImage.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.VISIBLE);
                        isSearching = true;
                        imageView.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.GONE);
                        addImage.setVisibility(View.GONE);
                        filterIcon.setVisibility(View.GONE);
                        // Swipe menus, pull to refresh and the drawer are locked while searching
                        // so no gesture reloads or changes the list under the filter.
                        invoiceRecycler.setSwipeItemMenuEnabled(false);
                        refreshLayout.setEnabled(false);
                        searchInput.requestFocus();
                        DialogUtils.showKeyboard(searchInput);
                        addIcon.setVisibility(View.GONE);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    }
                }
            }
            break;
            case R.id.invoice_items_itemsdetail_back_pad:
                listContainerLayout.setVisibility(View.VISIBLE);
                itemListView.setVisibility(View.VISIBLE);
                itemDetailLayout.setVisibility(View.GONE);
                break;
            case R.id.invoice_items_itemsdetail_edit_pad: {
                // As with clients, the label text is used as the edit/save mode flag.
                if (itemEditLabel.getText().toString().toUpperCase().equals(activity.getResources().getString(R.string.edit).toUpperCase())) {
                    itemEditLabel.setText(getResources().getString(R.string.save).toUpperCase());
                    itemEditIcon.setVisibility(View.VISIBLE);
                    itemInfoLayout.setVisibility(View.GONE);
                    itemEditContainer.setVisibility(View.VISIBLE);
                    bindItem(itemList.get(itemIndex));
                } else {
                    DialogUtils.hideKeyboard(activity, itemNameInput);
                    // The name and the rate are required. parseDouble below still throws on a rate
                    // that is not a number.
                    if ("".equals(itemNameInput.getText().toString().trim()) || itemNameInput.getText().toString().trim() == null) {
                        DialogUtils.showRequiredFieldDialog(activity, activity.getResources().getString(R.string.textview_itemdescription));
                        return;
                    } else if ("".equals(itemRateInput.getText().toString().trim()) || itemRateInput.getText().toString().trim() == null) {
                        DialogUtils.showRequiredFieldDialog(activity, activity.getResources().getString(R.string.textview_itemrate));
                        return;
                    }

                    ItemsDao dao = new ItemsDao();
                    dao.setTaxAble(0);
                    dao.setSyncStatus(0);
                    dao.setAccessDate(AppUtils.formatDate(new Date()));
                    dao.setIsDelete(0);
                    dao.setItemRate(AppUtils.formatTwoDecimals(Double.parseDouble(itemRateInput.getText().toString().trim())));
                    if (itemCodeInput.getText().toString().trim() == null || "".equals(itemCodeInput.getText().toString().trim())) {
                        // An empty code falls back to the hint, which shows the code suggested for
                        // this item.
                        dao.setNowItemCode(itemCodeInput.getHint().toString());
                    } else {
                        dao.setNowItemCode(itemCodeInput.getText().toString().trim());
                    }
                    dao.setItemName(itemNameInput.getText().toString().trim());
                    dao.setUpdataTag(1);
                    // Identity, sync and version fields are copied from the stored item, so the
                    // update replaces the same record. Tax flag and cost are not taken from the
                    // form: tax is reset to 0 and cost is kept.
                    dao.setItemsDBID(itemList.get(itemIndex).getItemsDBID());
                    dao.setObjectId(itemList.get(itemIndex).getObjectId());
                    dao.setUpdatedAt(itemList.get(itemIndex).getUpdatedAt());
                    dao.setInCompanys(itemList.get(itemIndex).getInCompanys());
                    dao.setDataUpdateVersion(itemList.get(itemIndex).getDataUpdateVersion());
                    dao.setDataCreationVersion(itemList.get(itemIndex).getDataCreationVersion());
                    dao.setItemCost(itemList.get(itemIndex).getItemCost());
                    dao.setItemUnit(itemUnitInput.getText().toString().trim());

                    database.updateItem(dao);
                    SyncManager.uploadItem(dao, app);

                    fillItemFields(dao);

                    itemEditLabel.setText(getResources().getString(R.string.edit).toUpperCase());
                    itemInfoLayout.setVisibility(View.VISIBLE);
                    itemEditContainer.setVisibility(View.GONE);
                    refreshItemList();
                }
            }
            break;
            case R.id.invoice_paidlayout_pad:
                // Payments can only be recorded on documents of type "Invoice". On other types the
                // tap does nothing.
                if (AppUtils.isClickAllowed() && "Invoice".equals(invoiceType)) {
                    attachmentPresenter.showPaymentDialog(isBatchMode, balanceDue);
                }
                break;
            case R.id.invoice_peritemlayout_pad:
                if (logs.size() == 0 || remainingBalance < 0) {
                    DialogUtils.showUnavailableDialog(activity);
                    return;
                }
                showEditDialog(5);
                break;
            case R.id.invoice_preview_clientoritemsorpdf_cancel: {
                resetLayout();
                bottomLayout2.setVisibility(View.GONE);
                previewLayout.setVisibility(View.GONE);
                addClientOrItemsLayout.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.invoice_preview_clientoritemsorpdf_pdf_amplification: {
                prefsEditor.putInt("previewPDF", 0);
                prefsEditor.commit();
                previewInvoice();
            }
            break;
            case R.id.invoice_priviewpdf_imageview: {
                slideMenuOut();
                addClientOrItemsLayout.setVisibility(View.GONE);
                pdfBackIcon.setVisibility(View.VISIBLE);
                previewLayout.setVisibility(View.VISIBLE);
                titleView.setText("");
                clientListView.setVisibility(View.GONE);
                itemListView.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.VISIBLE);
                showPdfPreview();
            }
            break;
            case R.id.invoice_sendemail_imageview:
                if (exportInvoice(invoiceCount, "PAY08_R", "_1ST_EMAIL", 1, new AccessCallback() {
                    @Override
                    public void onAction() {
                        if (!prefs.getBoolean("current_invoice_isCopy", false)) {
                            isLoading = true;
                        }
                        emailSent = true;
                        handler.sendEmptyMessage(1002);
                    }
                })) {
                    if (!prefs.getBoolean("current_invoice_isCopy", false)) {
                        isLoading = true;
                    }
                    emailSent = true;
                    exportPdf(1);
                }
                break;
            case R.id.invoice_shippinglayout_pad:
                if (AppUtils.isClickAllowed()) {
                    if (logs.size() == 0 || remainingBalance < 0) {
                        DialogUtils.showUnavailableDialog(activity);
                        return;
                    }
                    ShippingDao shippingDao = new ShippingDao();
                    shippingDao.setShipDate(shipDate);
                    shippingDao.setShipFOB(shipFob);
                    // The current shipping values are placed in a ShippingDao on the app object,
                    // and the shipping dialog reads them from there.
                    shippingDao.setShippingMoney(AppUtils.formatTwoDecimals(shippingMoney));
                    shippingDao.setShipTracking(shipTracking);
                    shippingDao.setShipVia(shipVia);
                    app.setShippingDao(shippingDao);
                    attachmentPresenter.showShippingDialog();
                }
                break;
            case R.id.invoice_startdatelayout_pad:
            case R.id.invoice_startdatetext_pad:
            case R.id.invoice_timedatelayout_pad:
                if (AppUtils.isClickAllowed()) {
                    if (prefs.getBoolean("current_invoice_isCopy", false)) {
                        if ("Invoice".equals(invoiceType)) {
                            prefsEditor.putString("invoiceType", "Invoice");
                        } else if ("Estimates".equals(invoiceType)) {
                            prefsEditor.putString("invoiceType", "Estimates");
                        } else if ("Purchase Orders".equals(invoiceType)) {
                            prefsEditor.putString("invoiceType", "Purchase Orders");
                        } else if ("CreditMemos".equals(invoiceType)) {
                            prefsEditor.putString("invoiceType", "CreditMemos");
                        }
                    } else {
                        prefsEditor.putString("invoiceType", "Purchase Orders");
                    }
                    prefsEditor.commit();
                    attachmentPresenter.showDatePicker();
                }
                break;
            case R.id.invoice_subtotaldiscount_pad: {
                discountAddIcon.setVisibility(View.GONE);
                discountLayout.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.invoice_taxlayout_pad:
                showEditDialog(2);
                break;
            case R.id.invoice_vatlayout_pad:
                showEditDialog(1);
                break;
            case R.id.invoice_withholdinglayout_pad: {
                if (logs.size() == 0 || remainingBalance < 0) {
                    DialogUtils.showUnavailableDialog(activity);
                    return;
                }
                showEditDialog(3);
            }
            break;
            case R.id.invoices_add_pad: {
                if (isBatchMode) {
                    showSaveDialog();
                } else {
                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                        promptSaveOrProceed(currentPosition);
                    } else {
                        // The swipe menu of any open row is closed before a new purchase order is
                        // started.
                        invoiceRecycler.h();
                        // Creation goes through the same gate as export. If it is deferred,
                        // message 1003 resumes it.
                        if (exportInvoice(invoiceCount, "PAY08_D", "_1ST_ADD_PURCHASEORDERS", 0, new AccessCallback() {
                            @Override
                            public void onAction() {
                                handler.sendEmptyMessage(1003);
                            }
                        })) {
                            createPurchaseOrder();
                        }
                    }
                }
            }
            break;
            case R.id.invoices_edit:
                if (isBatchMode) {
                    showSaveDialog();
                } else {
                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                        promptSaveOrProceed(currentPosition);
                    } else {
                        if (editLabel.getText().toString().equals(activity.getResources().getString(R.string.edit))) {
                            editLabel.setText(activity.getResources().getString(R.string.done));
                            // Batch selection always starts with zero selected: the counter shows
                            // 0 and every check mark in invoices2 is cleared.
                            countLabel.setText(activity.getResources().getString(R.string.selected) + "0");
                            isEditMode = true;
                            bottomPanel.setVisibility(View.VISIBLE);
                            addIcon.setVisibility(View.GONE);
                            editRecycler.setVisibility(View.VISIBLE);
                            invoiceRecycler.setVisibility(View.GONE);
                            estimateRecycler.setVisibility(View.GONE);
                            refreshLayout.setEnabled(false);
                            selectedInvoices.clear();
                            for (int i = 0; i < invoices2.size(); i++) {
                                invoices2.get(i).setIschecked(false);
                            }
                            if (creditAdapter != null) {
                                creditAdapter.setEditMode(true);
                                creditAdapter.notifyDataSetChanged();
                            }
                            bottomLayout.setVisibility(View.VISIBLE);
                        } else {
                            editLabel.setText(activity.getResources().getString(R.string.edit));
                            bottomPanel.setVisibility(View.GONE);
                            addIcon.setVisibility(View.VISIBLE);
                            isEditMode = false;
                            refreshLayout.setEnabled(true);
                            refreshList();
                        }
                    }
                }
                break;
            case R.id.newinvoice_cancel_pad: {
                if (isBatchMode) {
                    showSaveDialog();
                } else {
                    promptSaveOrProceed(currentPosition);
                }
            }
            break;
            case R.id.newinvoice_scancode_pad: {
                if (AppUtils.isScanClickAllowed()) {
                    prefsEditor.putInt("is_newitem", 2);
                    prefsEditor.commit();
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!((BaseActivity) activity).hasCameraPermission) {
                            app.setRequestCode(9);
                            ((BaseActivity) activity).requestPermission(2);
                        } else {
                            startActivity(new Intent(activity, CaptureActivity.class));
                        }
                    } else {
                        startActivity(new Intent(activity, CaptureActivity.class));
                    }
                }
            }
            break;
            case R.id.open_invoices_pad:
                if (isBatchMode) {
                    showSaveDialog();
                } else {
                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                        promptSaveOrProceed(currentPosition);
                    } else {
                        // The drawer toggles. Opening it also leaves batch edit so the list
                        // returns to normal mode.
                        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                            drawerLayout.closeDrawer(Gravity.LEFT);
                        } else {
                            drawerLayout.openDrawer(Gravity.LEFT);
                        }
                        if (isEditMode) {
                            editLabel.setText(activity.getResources().getString(R.string.edit));
                            bottomPanel.setVisibility(View.GONE);
                            addIcon.setVisibility(View.VISIBLE);
                            isEditMode = false;
                            refreshLayout.setEnabled(true);
                            refreshList();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
