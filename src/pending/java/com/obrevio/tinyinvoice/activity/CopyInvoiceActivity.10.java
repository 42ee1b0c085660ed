package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.obrevio.tinyinvoice.adpter.InvoiceAddClientsAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.TaxDao;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.AppBarLayout;

import app.db.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import app.util.AppUtils;

public class CopyInvoiceActivity extends BaseActivity implements View.OnClickListener,
        AppBarLayout.OnOffsetChangedListener, Handler.Callback{
    private static String cameraImageName = "";

    private String whoHas;
    private String clientCompanyName;
    private String clientId;
    private Integer sentStatus;
    private String invoiceTerms = "";
    private double amountPaid = 0.00;
    private double creditAmount = 0.00;
    private String invoiceType;
    private String invoiceNumber;
    private String invoiceDate;
    private RelativeLayout paidRow;
    private RelativeLayout creditLayout;
    private MyScrollView11 scrollView;
    private RelativeLayout actionLayout;
    private String withHoldingName;
    private double withHoldingTax = 0.00;
    private RelativeLayout shippingRow;
    private MyApplication app;
    private HashMap<String, ClientDao> clientMap = new HashMap<String, ClientDao>();

    private DatabaseAccess dbHelper;
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;
    private ClientDao client;
    private ArrayList<ItemsDao> items;
    private String invoiceSign;
    private String status = "";
    private int imageCounter = 0;
    private ArrayList<AttachmentDao> attachments;

    private LinearLayout paymentInfoLayout;
    private ImageView logoView;
    private TextView termsLabel;
    private TextView paidLine;
    private TextView addPaymentText;
    private String dueDate;
    private String sortDate;
    private String note;
    private RelativeLayout paymentLayout;
    private TextView historyText;
    private TextView convertInvoiceText;
    private ImageView estimateIcon;
    private ImageView invoiceIcon;
    private ImageView paymentIcon;
    private String currencyCode;
    private String invoiceId;
    private ArrayList<MyTimeDao> timeEntries = new ArrayList<MyTimeDao>();
    private ArrayList<ExpensesDao> expenses = new ArrayList<ExpensesDao>();
    private Map<String,LogsDao> logsByKey = new HashMap<String,LogsDao>();
    private  CopyInvoiceActivity activity;
    private int taxType = 1;
    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";
    private boolean useSubTaxTwo = false;
    private boolean useWithHolding;
    private String deductedAbbr;
    private double deductedTax = 0.00;
    private boolean perItemInclusive = false;
    private String poNumber = "";
    private String payPalAddress = "";
    private String bcInfoA = "";
    private String beneficiaryName = "";
    private String belongClientId;
    private boolean isPreviewing;
    private String primaryTaxName;
    private String compoundTaxAbbr;
    private double compoundTaxNum;
    private double primaryTaxRate;
    private TextView headerText;
    private ConstraintLayout contentLayout;
    private RelativeLayout emptyLayout;
    private ConstraintLayout bottomActionLayout;
    private RelativeLayout invoiceNumberRow;
    private TextView invoiceNumberText;
    private InvoiceAddClientsAdapter clientAdapter;
    private ConstraintLayout footerLayout;
    private TextView shippingLine;
    private TextView creditLabel;
    private ConstraintLayout detailLayout;
    private TextView creditText;
    private TextView paidAmountText;
    private TextView noteText;
    private ArrayList<LogsDao> logs;
    private ConstraintLayout footerLayout2;
    private RelativeLayout pdfEmptyLayout;
    private PDFView pdfView;
    private ArrayList<PayHistoryDao> payHistories;
    private ActivityResultLauncher<Intent> pickerLauncher;


    /**
     * Rebuilds the copy screen from the fields. Several views are toggled more than once; the last
     * setting wins, so the invoiceType block further down decides what stays visible.
     */
    @SuppressLint("StringFormatInvalid")
    private void refreshUi() {
        if (isPreviewing) {
            contentLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            bottomActionLayout.setVisibility(View.VISIBLE);
            pdfEmptyLayout.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.INVISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            if ("Invoice".equals(invoiceType)) {
                actionLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            bottomActionLayout.setVisibility(View.GONE);
            pdfEmptyLayout.setVisibility(View.GONE);
        }
        footerLayout.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        // Client lookup order: belongClientId, then whoHas, then a client built from the company
        // name alone. If none applies, the existing client is kept.
        if (belongClientId != null && clientMap.get(belongClientId) != null) {
            client = mergeClient(clientMap.get(belongClientId));
        } else if (whoHas != null && clientMap.get(whoHas) != null) {
            client = mergeClient(clientMap.get(whoHas));
        }else if(clientCompanyName != null && !"".equals(clientCompanyName)){
            client = mergeClient(null);
        }

        // Runs after the lookup so the adapter gets whichever client was chosen above.
        bindClient(client);
        // The credit row and its label are shown only when there is a non-zero credit amount.
        if (creditAmount == 0) {
            creditLayout.setVisibility(View.GONE);
            creditLabel.setVisibility(View.GONE);
        } else {
            creditLayout.setVisibility(View.VISIBLE);
            creditLabel.setVisibility(View.VISIBLE);
        }
        creditText.setText(AppUtils.formatWithCurrency(currencyCode, AppUtils.formatAmount(creditAmount)));

        noteText.setText(note);

        paidAmountText.setText(AppUtils.formatWithCurrency(currencyCode, AppUtils.formatAmount(amountPaid)));

        // The logo view stays hidden in both modes; loadCompanyLogo at the end runs separately.
        logoView.setVisibility(View.GONE);

        invoiceNumberText.setText("#" + invoiceNumber);
        // These copy* preference values are staged here and written together by the single commit
        // after the type-specific block.
        prefsEditor.putString("copyInvoiceDue", dueDate);
        prefsEditor.putString("copyInvoiceDate", invoiceDate);
        prefsEditor.putString("copySortDate", sortDate);
        prefsEditor.putString("copyinvoiceSgin", invoiceSign);
        prefsEditor.putString("copyInvoice_info_number", invoiceNumber);

        // Resets every type-specific view to hidden so only the branch matching invoiceType turns
        // views back on. An unknown type leaves them all hidden.
        paymentInfoLayout.setVisibility(View.GONE);
        addPaymentText.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        paymentLayout.setVisibility(View.GONE);
        termsLabel.setVisibility(View.GONE);
        paidRow.setVisibility(View.GONE);
        paidLine.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        historyText.setVisibility(View.GONE);
        convertInvoiceText.setVisibility(View.GONE);
        estimateIcon.setVisibility(View.GONE);
        invoiceIcon.setVisibility(View.GONE);
        paymentIcon.setVisibility(View.GONE);

        if ("Invoice".equals(invoiceType)) {
            paymentInfoLayout.setVisibility(View.VISIBLE);
            historyText.setVisibility(View.VISIBLE);
            invoiceIcon.setVisibility(View.VISIBLE);
            paymentIcon.setVisibility(View.VISIBLE);
            paymentLayout.setVisibility(View.VISIBLE);
            termsLabel.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
            paidRow.setVisibility(View.VISIBLE);
            paidLine.setVisibility(View.VISIBLE);
            addPaymentText.setVisibility(View.VISIBLE);


            // Only invoices store converted terms and the PO number. The other types store status
            // under the same terms key.
            prefsEditor.putString("copyInvoiceTerms", AppUtils.convertTerms(invoiceTerms));
            prefsEditor.putString("copyPO_number", poNumber);
        } else if ("Estimates".equals(invoiceType)) {
            emptyLayout.setVisibility(View.VISIBLE);
            convertInvoiceText.setVisibility(View.GONE);
            estimateIcon.setVisibility(View.VISIBLE);
            prefsEditor.putString("copyInvoiceTerms", status);

        } else if ("Purchase Orders".equals(invoiceType)) {
            emptyLayout.setVisibility(View.VISIBLE);
            convertInvoiceText.setVisibility(View.GONE);
            estimateIcon.setVisibility(View.VISIBLE);
            // Only purchase orders show the second footer.
            footerLayout2.setVisibility(View.VISIBLE);
            prefsEditor.putString("copyInvoiceTerms", status);

        } else if ("CreditMemos".equals(invoiceType)) {
            emptyLayout.setVisibility(View.VISIBLE);
            convertInvoiceText.setVisibility(View.GONE);
            estimateIcon.setVisibility(View.VISIBLE);
            // Credit memos hide shipping and credit even when creditAmount is non-zero, overriding
            // the earlier credit check.
            shippingRow.setVisibility(View.GONE);
            shippingLine.setVisibility(View.GONE);
            creditLayout.setVisibility(View.GONE);
            creditLabel.setVisibility(View.GONE);
            prefsEditor.putString("copyInvoiceTerms", status);
        }
        // commit() writes synchronously, so the copy* values are stored before attachments,
        // payment info and the logo are refreshed.
        prefsEditor.commit();

        refreshAttachments();
        refreshPaymentInfo();
        loadCompanyLogo(invoiceSign);
    }
    /**
     * Packs the current tax state into a TaxDao for InvoiceTaxSelectActivity. initialPosition is
     * passed through as-is. The result comes back through pickerLauncher, not as a return value.
     */
    private void launchTaxSelect(int initialPosition) {
        TaxDao intentTaxDao = new TaxDao();
        intentTaxDao.setPostion(initialPosition);
        intentTaxDao.setTaxtype(taxType);
        intentTaxDao.setTaxOneAbbrb(primaryTaxName);
        intentTaxDao.setTaxTwoAbbrb(compoundTaxAbbr);
        intentTaxDao.setTaxOnevalue(primaryTaxRate);
        intentTaxDao.setTaxTwovalue(compoundTaxNum);
        intentTaxDao.setWithholdingvalue(withHoldingTax);
        intentTaxDao.setWithholdingAbbrb(withHoldingName);
        intentTaxDao.setOnetaxinclusive(firstTaxInclusive);
        intentTaxDao.setTwotaxinclusive(secondTaxInclusive);
        intentTaxDao.setInvUseSubTaxTwo(useSubTaxTwo);
        intentTaxDao.setInvUseWithHolding(useWithHolding);
        intentTaxDao.setInvDeductedAbbr(deductedAbbr);
        intentTaxDao.setInvDeductedTax(deductedTax);
        intentTaxDao.setInvPerItemInclusive(perItemInclusive);
        Intent intent = new Intent(activity, InvoiceTaxSelectActivity.class);
        intent.putExtra("TaxDao", intentTaxDao);
        pickerLauncher.launch(intent);
    }



    // Builds the next attachment file name from the number in the last attachment's name.
    private void generateImageName() {

        // Attachment names normally look like <invoiceId>_<n>_.jpg. Splitting on "_" gives at
        // least three parts, and n is the second-to-last one. For example, "abc_4_.jpg" splits
        // into ["abc", "4", ".jpg"], so the next name is "abc_5_.jpg".
        if (attachments.size() > 0) {
            if (attachments.get(attachments.size() - 1).getImagePath().split("_").length >= 3) {
                String[] namearray = attachments.get(attachments.size() - 1).getImagePath().split("_");
                char[] number = namearray[namearray.length - 2].toCharArray();
                // Only the first character is checked for a digit. A non-numeric part restarts the
                // numbering at 1.
                if (Character.isDigit(number[0])) {
                    cameraImageName = invoiceId + "_" + ((Integer.valueOf(namearray[namearray.length - 2]) + 1)) + "_" + ".jpg";
                } else {
                    cameraImageName = invoiceId + "_" + 1 + "_" + ".jpg";
                }
            } else {
                // For names with fewer than two underscores, only the single character before the
                // last dot is used as the number. For example, "photo7.jpg" gives "7", so the next
                // name is <invoiceId>_8_.jpg.
                String imagepath = attachments.get(attachments.size() - 1).getImagePath();
                int dotIndex = imagepath.lastIndexOf(".");
                String s = attachments.get(attachments.size() - 1).getImagePath().substring(dotIndex - 1, dotIndex);
                char[] number = s.toCharArray();
                if (Character.isDigit(number[0])) {
                    cameraImageName = invoiceId + "_" + ((Integer.valueOf(s) + 1)) + "_" + ".jpg";
                } else {
                    cameraImageName = invoiceId + "_" + 1 + "_" + ".jpg";
                }
            }
        } else {
            // With no attachments, imageCounter is used and then incremented, so the first name in
            // this activity ends in _0_.jpg. cameraImageName is static, so the value is shared by
            // all instances of this activity.
            cameraImageName = invoiceId + "_" + (imageCounter++) + "_" + ".jpg";
        }

    }

    /**
     * Undoes the side effects of the copy: marks pay histories for sync, returns billed time and
     * expenses to an unbilled state, deletes copied files, clears the copy flag and the in-memory
     * lists, then closes the activity.
     */
    protected void saveAndCleanup() {

        // Each pay history is stamped with the current date, time in millis, sync status 1 and
        // update tag 1. It is then written locally before being passed to syncPayHistory.
        for(int i = 0; i < payHistories.size(); i++){
            payHistories.get(i).setSyncStatus(1);
            payHistories.get(i).setAccessDate( AppUtils.formatDate(new Date()));
            payHistories.get(i).setAccessDatetime(System.currentTimeMillis());
            payHistories.get(i).setUpdataTag(1);
            dbHelper.updatePayHistory(payHistories.get(i));
            dbHelper.updatePayHistory(payHistories.get(i));

        }
        for (int i = 0; i < logs.size(); i++) {
            // logs and items are read with the same index i, so the two lists are expected to be
            // parallel. Entries with a null status or status "Item" are skipped.
            if (logs.get(i).getLogStatus() != null && !"Item".equals(logs.get(i).getLogStatus())) {
                if ("Time".equals(logs.get(i).getLogStatus())) {
                    for (int j = 0; j < timeEntries.size(); j++) {
                        // A time entry matches when its time ID equals the item's DB ID.
                        if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
                            if (timeEntries.get(j).getTimeID().equals(items.get(i).getItemsDBID())) {
                                // Entries tied to a client go back to "Unbilled". Entries with no
                                // client go to "Waitbilled".
                                if (timeEntries.get(j).getWhichClient() != null && !"".equals(timeEntries.get(j).getWhichClient())) {
                                    timeEntries.get(j).setStatus("Unbilled");
                                    dbHelper.updateTime(timeEntries.get(j));
                                } else {
                                    timeEntries.get(j).setStatus("Waitbilled");
                                    dbHelper.updateTime(timeEntries.get(j));
                                }
                            }
                        }
                    }
                } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                    if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
                        // For expense rows, the item's DB ID holds a comma-separated list of
                        // expense IDs. Each non-empty ID is matched against every loaded expense.
                        // For example, "e1,e2" resets both e1 and e2.
                        String[] ids = items.get(i).getItemsDBID().split(",");
                        for (int j = 0; ids.length > j; j++) {
                            for (int k = 0; k < expenses.size(); k++) {
                                if (ids[j] != null && !"".equals(ids[j])) {
                                    if (expenses.get(k).getExpenseID().equals(ids[j])) {
                                        if (expenses.get(k).getWhichClient() != null && !"".equals(expenses.get(k).getWhichClient())) {
                                            expenses.get(k).setStatus("Unbilled");
                                            dbHelper.updateExpense(expenses.get(k));
                                        } else {
                                            expenses.get(k).setStatus("Waitbilled");
                                            dbHelper.updateExpense(expenses.get(k));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Deletes the attachment files on disk. Paths that do not exist are skipped.
        for (int i = 0; i < attachments.size(); i++) {
            String imagePath = attachments.get(i).getImagePath();
            File Imagefile = new File(imagePath);
            if (Imagefile.exists()) {
                Imagefile.delete();
            }
        }

        // invoiceSign is treated as a file path. It is deleted only when non-empty and present on
        // disk.
        if (invoiceSign != null && !"".equals(invoiceSign)) {
            String signPath = invoiceSign;
            File signFile = new File(signPath);
            if (signFile.exists()) {
                signFile.delete();
            }
        }


        // The copy flag is written only when it is currently set, so no commit happens in the
        // usual case.
        if (preferences.getBoolean("current_invoice_isCopy", false)) {
            prefsEditor.putBoolean("current_invoice_isCopy", false);
            prefsEditor.commit();
        }

        // Clearing happens after the loops above, which still need logs, items and attachments.
        logs.clear();
        items.clear();
        attachments.clear();

        // The application-wide unsynced lists are emptied as well, so none of the discarded copy's
        // entries remain queued for sync after this activity finishes.
        app.unsyncedLogDaos.clear();
        app.unsyncedItemDaos.clear();
        app.unsyncedAttachmentDaos.clear();

        finish();
    }
}
