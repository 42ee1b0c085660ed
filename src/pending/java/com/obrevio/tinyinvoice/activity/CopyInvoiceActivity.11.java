package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.google.android.material.appbar.AppBarLayout;
import com.parse.ParseUser;

import app.db.DatabaseAccess;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceFiles;
import app.util.SyncManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Screen that saves a copied invoice, estimate, purchase order or credit memo as a new record and
 * can share its PDF. The logs and items lists are used side by side: entry i of items belongs to
 * entry i of logs, so items must hold at least as many entries as logs when saving.
 */
public class CopyInvoiceActivity extends BaseActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, Handler.Callback {
    private ArrayList<ItemsDao> items;
    private ArrayList<AttachmentDao> attachments;
    private String note;
    private String downloadPath;
    private ArrayList<Uri> photoUris;
    private ArrayList<File> pdfFiles;
    private SharedPreferences preferences;
    private String invoiceDate;
    private SharedPreferences.Editor prefsEditor;
    private String sortDate;
    private String invoiceId;
    private ClientDao client;
    private String withHoldingName;
    private String invoiceNumber;
    private String invoiceSign;
    private double adjustment;
    private CopyInvoiceActivity activity;
    private ConstraintLayout contentLayout;
    private MyApplication app;
    private DatabaseAccess dbHelper;
    private ConstraintLayout headerLayout;
    private TextView titleText;
    private ImageView imageView;
    private TextView creditText;
    private double primaryTaxRate;
    private double compoundTaxNum;
    private TextView finalAmountView;
    private String primaryTaxName;
    private String dueDate;
    private String compoundTaxAbbr;
    private RecyclerViewNoBugLinearLayoutManager layoutManager;
    private RelativeLayout bottomLayout;
    private ConstraintLayout footerLayout;
    private String invoiceType;
    private boolean useWithHolding;
    private String whoHas;
    private String deductedAbbr;
    private ArrayList<LogsDao> logs;
    private double discountPercent = 0.0;
    private double discount = 0.0;
    private double subTotal = 0.0;
    private Integer sentStatus;
    private String status = "";
    private double balanceDue = 0.0;
    private String invoiceTerms = "";
    private double totalMoney = 0.0;
    private double amountPaid = 0.0;
    private double creditAmount = 0.0;
    private double balanceDue3 = 0.0;
    private double withHoldingTax = 0.0;
    private String belongFolderId = "";
    private double balanceDueOriginal = 0.0;
    private boolean clientSelected = false;
    private String clientCompany = "";
    private double shippingMoney = 0.0;
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";
    private long constantCreateDate = 0L;
    private String smsSentStatus = "";
    private String sentStatus2 = "";
    private ArrayList<MyTimeDao> timeDaos = new ArrayList<>();
    private ArrayList<ExpensesDao> expensesDaos = new ArrayList<>();
    private int taxType = 1;
    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";
    private boolean useSubTaxTwo = false;
    private double taxOneTotal = 0.0;
    private double taxTwoTotal = 0.0;
    private double deductedTax = 0.0;
    private double deductedTaxTotal = 0.0;
    private boolean perItemInclusive = false;
    private double perItemTaxTotal = 0.0;
    private String poNumber = "";
    private String payPalAddress = "";
    private String bcinfoA = "";
    private String bankName = "";
    private String beneficiaryName = "";
    private String beneficiaryAccount = "";
    private String paymentInfoNote = "";
    private String makeChequesAddress = "";
    private int showPayPal = 1;
    private int showBankTransfer = 1;
    private int showCheques = 1;
    private long latestPaymentDate = 0L;
    private int cachedCount = 0;
    private int discountType;
    private ArrayList<PayHistoryDao> payHistories;
    int size;
    private ActivityResultLauncher<Intent> pickerLauncher;
    private ActivityResultLauncher<Intent> exportLauncher;

    /**
     * Builds an invoice record from the screen state, marks linked time and expense entries as
     * billed, moves attachments and the signature to invoice-named files, saves, uploads and
     * closes the screen. isSync is stored as the record's sync status.
     */
    protected void saveInvoice(int isSync) {
        // Checks run in order: a client is required first, then at least one line. Each failure
        // shows a prompt and saves nothing.
        if (!clientSelected){
            DialogUtils.showPleaseAddDialog(activity,activity.getResources().getString(R.string.client));
            return;
        }else if (logs.size()==0) {
            DialogUtils.showPleaseAddDialog(activity, activity.getResources().getString(R.string.item));
            return;
        } else {
            InvoiceDao invoiceDao = new InvoiceDao();
            invoiceDao.setInvoiceID(invoiceId);
            invoiceDao.setSubTotalNum(AppUtils.formatAmount(subTotal));
            invoiceDao.setDueDate(dueDate);
            invoiceDao.setDueDatetime(AppUtils.toDateTime(dueDate));
            invoiceDao.setDiscount(AppUtils.formatAmount(discount));
            invoiceDao.setDiscountPercent(AppUtils.formatAmount(discountPercent));
            invoiceDao.setMyCompoundTaxAbbr(compoundTaxAbbr);
            invoiceDao.setInvoiceType(invoiceType);
            invoiceDao.setMySingleTaxAbbr(primaryTaxName);
            String str;
            int posi2 = -1;
            // find the position of the current terms among the localized term options
            for (int i = 0; i < AppUtils.getTermOptions(activity).length; i++) {
                if (AppUtils.localizeTerm(activity, invoiceTerms).equals(AppUtils.getTermOptions(activity)[i])) {
                    posi2 = i;
                }
            }

            // Only invoices keep their sent flag and payment terms. Estimates, purchase orders and
            // credit memos always store terms "0". Any other type sets no terms at all. The credit
            // memo check here matches "CreditMemos" only, while sharing also accepts "Credit
            // Memos".
            if ("Invoice".equals(invoiceType)) {
                invoiceDao.setIsSent(sentStatus);
                invoiceDao.setInvoiceTerms(AppUtils.termCode( posi2) + "");
                str = "INV ";
            } else if ("Estimates".equals(invoiceType)) {
                invoiceDao.setInvoiceTerms("0");
                str = "EST ";
            } else if ("Purchase Orders".equals(invoiceType)) {
                invoiceDao.setInvoiceTerms("0");
                str = "PO ";
            } else if ("CreditMemos".equals(invoiceType)) {
                invoiceDao.setInvoiceTerms("0");
                str = "CM ";
            } else {
                str = "";
            }
            ArrayList<ItemsDao> itemsDaoDao = new ArrayList<>();
            ArrayList<MyTimeDao> timeDaoDao = new ArrayList<>();
            ArrayList<ExpensesDao> expensesDaoDao = new ArrayList<>();
            ArrayList<LogsDao> logsDaoDao;
            ArrayList<PayHistoryDao> payHistoryDaoDao = new ArrayList<>();
            String hasLogs = "";
            expensesDaoDao.clear();
            timeDaoDao.clear();
            itemsDaoDao.clear();
            logsDaoDao = new ArrayList<>();
            logsDaoDao.clear();
            payHistoryDaoDao.clear();
            for (int i = 0; i < logs.size(); i++) {
                if (logs.get(i).getLogStatus() != null) {
                    if ("Time".equals(logs.get(i).getLogStatus()) || "Expense".equals(logs.get(i).getLogStatus())) {

                        if ("Time".equals(logs.get(i).getLogStatus())) {
                            for (int j = 0; j < timeDaos.size(); j++) {
                                // Uses items at the same index i as the current log, so items and
                                // logs must stay in the same order. A time entry is billed only
                                // when its ID matches and it still lacks a client or an invoice
                                // number. Entries already tied to both are left alone, so saving
                                // twice does not rebill them.
                                if (items.get(i).getItemsDBID()!=null&&
                                        !"".equals(items.get(i).getItemsDBID()) &&
                                        timeDaos.get(j).getTimeID().equals(items.get(i).getItemsDBID()) &&
                                        (timeDaos.get(j).getWhichClient()==null||
                                                "".equals(timeDaos.get(j).getWhichClient())||
                                        timeDaos.get(j).getInvoiceNum()==null||
                                        "".equals(timeDaos.get(j).getInvoiceNum()))) {

                                    timeDaos.get(j).setWhichClient(whoHas);
                                    timeDaos.get(j).setTimeClientCompanyName(clientCompany);
                                    timeDaos.get(j).setWhichInvoiceID(invoiceId);
                                    timeDaos.get(j).setStatus("Billed");
                                    timeDaos.get(j).setUpdataTag(1);

                                    timeDaos.get(j).setAccessDate(AppUtils.formatDate(new Date()));
                                    timeDaos.get(j).setAccessDatetime(System.currentTimeMillis());
                                    // The stored number carries the type prefix chosen above. For
                                    // example "INV " plus "0012" gives "INV 0012". An unrecognised
                                    // type gets no prefix.
                                    timeDaos.get(j).setInvoiceNum(str + invoiceNumber);
                                    dbHelper.updateTime(timeDaos.get(j));
                                    timeDaoDao.add(timeDaos.get(j));
                                }
                            }
                        } else if ("Expense".equals(logs.get(i).getLogStatus()) && items.get(i).getItemsDBID()!=null&&
                                !"".equals(items.get(i).getItemsDBID())) {
                            // An expense line can stand for several expenses, whose IDs are joined
                            // by commas. For example "e1,,e2" splits into "e1", "" and "e2", and
                            // the empty piece is skipped by the check below. Trailing commas give
                            // no extra pieces because split drops trailing empty strings.
                            String[] itemsDBID = items.get(i).getItemsDBID().split(",");
                            for (int j = 0; itemsDBID.length > j; j++) {
                                for (int k = 0; k < expensesDaos.size(); k++) {
                                    // Same billing rule as for time entries: only expenses with no
                                    // client or no invoice number are marked Billed and written
                                    // back.
                                    if (itemsDBID[j]!=null && !"".equals(itemsDBID[j])&&
                                            (expensesDaos.get(k).getExpenseID().equals(itemsDBID[j]) && (
                                                    expensesDaos.get(k).getWhichClient()==null
                                                            || "".equals(expensesDaos.get(k).getWhichClient()) ||
                                                            expensesDaos.get(k).getInvNum()==null||
                                                             "".equals(expensesDaos.get(k).getInvNum()) )) ){

                                        expensesDaos.get(k).setWhichClient(whoHas);
                                        expensesDaos.get(k).setExpClientCompanyName(clientCompany);
                                        expensesDaos.get(k).setWhichInvoiceID(invoiceId);
                                        expensesDaos.get(k).setStatus("Billed");
                                        expensesDaos.get(k).setUpdataTag(1);

                                        expensesDaos.get(k).setAccessDate(AppUtils.formatDate(new Date()));
                                        expensesDaos.get(k).setAccessDatetime(System.currentTimeMillis());
                                        expensesDaos.get(k).setInvNum(str + invoiceNumber);
                                        dbHelper.updateExpense(expensesDaos.get(k));
                                        expensesDaoDao.add(expensesDaos.get(k));
                                    }
                                }
                            }
                        }
                    }
                }
                // The sort tag records each log's position in the list, so the saved order matches
                // the order on screen. The object id is cleared and the sync status reset, so the
                // copied log is not linked to the record it came from.
                logs.get(i).setSortTag(i + "");
                logs.get(i).setSyncStatus(0);
                logs.get(i).setUpdataTag(1);
                logs.get(i).setObjectId(null);
                logs.get(i).setBelongInvoiceID(invoiceId);
                logs.get(i).setAccessDate(AppUtils.formatDate(new Date()));
                logs.get(i).setAccessDatetime(System.currentTimeMillis());
                // Every log is saved and listed, including plain item logs that skip the billing
                // branch above.
                dbHelper.insertLog(logs.get(i));//保存本地数据库

                // Builds a comma-terminated ID list. For example logs "a" and "b" give "a,b,", and
                // no logs would give "".
                hasLogs = hasLogs + logs.get(i).getLogsID() + ",";
                logsDaoDao.add(logs.get(i));
            }
            invoiceDao.setHasLogs(hasLogs);

            invoiceDao.setCreateDate(invoiceDate);
            invoiceDao.setCreateDatetime(AppUtils.toDateTime(invoiceDate));




            invoiceDao.setInvoiceNum(invoiceNumber);
            invoiceDao.setPONumber(poNumber);
            String imageNameList = null;

            String  imageDescriptionList=null;
            for (int i = 0; i < attachments.size(); i++) {
                File file=new File(attachments.get(i).getImagePath());
                if (ParseUser.getCurrentUser() == null) {
                    // Signed-out users keep photos under invoicesPhoto, signed-in users under
                    // download. The folder is picked again on each pass.
                    downloadPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                } else {
                    downloadPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download";
                }
                // Target name is invoiceId_index_.jpg, so attachment 0 of invoice X becomes
                // "X_0_.jpg". The file is moved only when it exists and is not already at that
                // path. The stored path is updated in the same step.
                File file3=new File(downloadPath+"/"+invoiceDao.getInvoiceID()+"_"+i+"_.jpg");
                if (file.exists()&&!file.getPath().equals(file3.getPath())){
                    file.renameTo(file3);
                    attachments.get(i).setImagePath(file3.getPath());
                }


                // Only the first four attachments fill the dedicated image fields. Any further
                // ones appear only in the name and description lists built below.
                switch (i) {
                    case 0:
                        invoiceDao.setInvoiceImage0(attachments.get(i).getImagePath());
                        invoiceDao.setImageZeroName(attachments.get(i).getImageName());
                        invoiceDao.setImageZeroDescription(attachments.get(i).getImageDescription());
                        break;
                    case 1:
                        invoiceDao.setInvoiceImage1(attachments.get(i).getImagePath());
                        invoiceDao.setImageOneName(attachments.get(i).getImageName());
                        invoiceDao.setImageOneDescription(attachments.get(i).getImageDescription());
                        break;
                    case 2:
                        invoiceDao.setInvoiceImage2(attachments.get(i).getImagePath());
                        invoiceDao.setImageTwoName(attachments.get(i).getImageName());
                        invoiceDao.setImageTwoDescription(attachments.get(i).getImageDescription());
                        break;
                    case 3:
                        invoiceDao.setInvoiceImage3(attachments.get(i).getImagePath());
                        invoiceDao.setImageThreeName(attachments.get(i).getImageName());
                        invoiceDao.setImageThreeDescription(attachments.get(i).getImageDescription());
                        break;
                }

                // Names and descriptions are joined with "|" after each one. For example "a|b|"
                // for two attachments. Both stay null when there are no attachments.
                if (i == 0) {
                    imageNameList = attachments.get(i).getImageName() + "|";
                    imageDescriptionList=attachments.get(i).getImageDescription() + "|";
                } else {
                    imageNameList = imageNameList + attachments.get(i).getImageName() + "|";
                    imageDescriptionList=imageDescriptionList + attachments.get(i).getImageDescription() + "|";
                }
            }
            invoiceDao.setInvAttachmentName(imageNameList);
            invoiceDao.setInvAttachmentDescription(imageDescriptionList);
            String hasPayHis = "";
            for (int i = 0; i < payHistories.size(); i++) {
                hasPayHis= hasPayHis+ payHistories.get(i).getPayHistoryID() + ",";
                payHistoryDaoDao.add(payHistories.get(i));
            }
            invoiceDao.setHasPayHistorys(hasPayHis);
            invoiceDao.setPaidNum(AppUtils.formatAmount(amountPaid));//已付金额

            invoiceDao.setSyncStatus(isSync);
            invoiceDao.setMySingleTaxNum(AppUtils.formatRate(primaryTaxRate));//税率
            invoiceDao.setMycompoundTaxNum(AppUtils.formatRate(compoundTaxNum));//税率2
            // A tax type of 0 is stored as 4, and the field itself is changed too, so it stays 4
            // after saving.
            if (taxType==0){
                taxType=4;
            }
            invoiceDao.setInvTaxType(taxType);

            if (useSubTaxTwo){
                invoiceDao.setInvUseSubTaxTwo(1);
            }else {
                invoiceDao.setInvUseSubTaxTwo(0);
            }
            if (useWithHolding){
                invoiceDao.setInvUseWithHolding(1);
            }else {
                invoiceDao.setInvUseWithHolding(0);
            }
            if (perItemInclusive){
                invoiceDao.setInvPerItemInclusive(1);
            }else {
                invoiceDao.setInvPerItemInclusive(0);
            }
            invoiceDao.setInvTaxOneTotal(taxOneTotal);
            invoiceDao.setInvTaxTwoTotal(taxTwoTotal);
            invoiceDao.setInvDeductedAbbr(deductedAbbr);//扣除税简称
            invoiceDao.setInvDeductedTax(deductedTax);//扣除税税率
            invoiceDao.setInvDeductedTaxTotal(deductedTaxTotal);//扣除税总额
            invoiceDao.setInvPerItemTaxTotal(perItemTaxTotal);//行税总额
            invoiceDao.setAccessDate(AppUtils.formatDate(new Date()));
            invoiceDao.setAccessDatetime(System.currentTimeMillis());

            invoiceDao.setShippingMoney(AppUtils.formatAmount(shippingMoney));
            invoiceDao.setShipDate(shipDate);
            invoiceDao.setShipDatetime(AppUtils.toDateTime(shipDate));
            invoiceDao.setShipTracking(shipTracking);
            invoiceDao.setShipVia(shipVia);
            invoiceDao.setShipFOB(shipFob);
            invoiceDao.setSortDate(sortDate);
            invoiceDao.setSortDatetime(AppUtils.toDateTime(sortDate));
            invoiceDao.setFirstInvoiceTaxInclusive(firstTaxInclusive);
            invoiceDao.setSecondInvoiceTaxInclusive(secondTaxInclusive);

                invoiceDao.setNote(note);
                invoiceDao.setStatus(status);

                invoiceDao.setBalanceDue(AppUtils.formatAmount(balanceDue));
                invoiceDao.setCreditMoney(AppUtils.formatAmount(creditAmount));
                invoiceDao.setWithHoldingName(withHoldingName);
                invoiceDao.setWithHoldingTax(AppUtils.formatPercent(withHoldingTax));
                invoiceDao.setWithHoldingMoney(AppUtils.formatAmount(balanceDue3));
                invoiceDao.setBelongFolderID(belongFolderId);


                invoiceDao.setIsSent(sentStatus);
                invoiceDao.setInCompanys(preferences.getString("currentCompany_DBID", ""));

                invoiceDao.setWhoHas(whoHas);

                invoiceDao.setTotalMoney(AppUtils.formatAmount(totalMoney));


                invoiceDao.setUpdataTag(1);
                invoiceDao.setIsReadNotification("NO");


            if (invoiceSign != null && !"".equals(invoiceSign)) {
                File file = new File(invoiceSign);
                Objects.toString(InvoiceFiles.getStorageRoot(app));
                String path;
                if (ParseUser.getCurrentUser() == null) {
                    path =   InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/";
                } else {
                    path =   InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download";
                }

                // Signature file is renamed to invoiceId_sign.png under the same sign-in dependent
                // folder as the photos. It is moved only if it exists and is elsewhere.
                File file3 = new File(path + invoiceDao.getInvoiceID() + "_sign.png");
                if (file.exists()&&!file.getPath().equals(file3.getPath())){
                        file.renameTo(file3);
                        invoiceSign = file3.getPath();
                }
            }



                invoiceDao.setInvoiceSign(invoiceSign);

                invoiceDao.setBelongClientID(client.getClientDBID());

                invoiceDao.setInvoiceClientCompanyName(client.getCompany());
                invoiceDao.setInvoiceClientContactName(client.getContactName());
                invoiceDao.setInvoiceClientPhoneStr(client.getNowPhone());
                invoiceDao.setInvoiceClientMobileStr(client.getNowMobile());
                invoiceDao.setInvoiceClientFaxStr(client.getFax());
                invoiceDao.setInvoiceClientWebsiteStr(client.getWebsite());
                invoiceDao.setInvoiceClientEmailStr(client.getEmail());
                invoiceDao.setInvoiceClientBillingAreaAddress(client.getBillingAreaAddress());
                invoiceDao.setInvoiceClientBillingCityAddress(client.getBillingCityAddress());
                invoiceDao.setInvoiceClientBillingCountryAddress(client.getBillingCountryAddress());

                invoiceDao.setInvoiceClientShippingName(client.getShippingTo());
                invoiceDao.setInvoiceClientShippingAreaAddress(client.getShippingAreaAddress());
                invoiceDao.setInvoiceClientShippingCityAddress(client.getShippingCityAddress());
                invoiceDao.setInvoiceClientShippingCounrtyAddress(client.getShippingCounrtyAddress());
                invoiceDao.setInvoiceClientNoteStr(client.getNote());

                invoiceDao.setInvoiceClientDefaultTerms(client.getTerms());
                invoiceDao.setConstantCreateDate(constantCreateDate);
                invoiceDao.setSmsSentStatus(smsSentStatus);
                invoiceDao.setSentStatus(sentStatus2);

                invoiceDao.setDataCreationVersion(AppUtils.getAppVersion(activity));
                invoiceDao.setInvPayPalAddress(payPalAddress);
                invoiceDao.setInvMakeChequesName(bcinfoA);
                invoiceDao.setInvBankName(bankName);
                invoiceDao.setInvBeneficiaryName(beneficiaryName);
                invoiceDao.setInvBeneficiaryAccountNumber(beneficiaryAccount);
                invoiceDao.setInvMakeChequesAddress(makeChequesAddress);
                invoiceDao.setInvPaymentInfoNote(paymentInfoNote);
                invoiceDao.setIsUseDiscountPercent(discountType);
                invoiceDao.setBalanceDueOriginal(AppUtils.formatAmount(balanceDueOriginal));
                invoiceDao.setInvIsShowPayPalOn(showPayPal);
                invoiceDao.setInvIsShowBankTransferOn(showBankTransfer);
                invoiceDao.setInvIsShowChequesOn(showCheques);
                invoiceDao.setLatestPaymentDate(latestPaymentDate);
                invoiceDao.setIsCreateInv(1);
                // An invoice counts as partial whenever it carries any payment history, whatever
                // the amounts.
                if (payHistories.size()>0){
                    invoiceDao.setIsPartialInv(1);
                }else {
                    invoiceDao.setIsPartialInv(0);
                }

                    // The invoice is written locally first. The upload call then gets the same
                    // object plus the collected logs, time entries, expenses and payments. The
                    // items list passed here is always empty.
                    dbHelper.saveInvoice(invoiceDao);//保存本地数据库
                    SyncManager.uploadInvoice(preferences,invoiceDao,logsDaoDao,itemsDaoDao,expensesDaoDao,timeDaoDao,payHistoryDaoDao,app);//上传invoice

            trackInvoiceOptions();
            // Clears the copy flag only when it is set, so a later invoice does not start out as a
            // copy.
            if (preferences.getBoolean("current_invoice_isCopy", false)){
                prefsEditor.putBoolean("current_invoice_isCopy",false);
                prefsEditor.commit();
            }

            // Clears the screen's lists and the app-wide unsynced lists only after saving and
            // uploading. These lists are shared with other screens, so nothing stale carries over
            // to the next editor.
            logs.clear();
            items.clear();
            attachments.clear();
            logsDaoDao.clear();
            timeDaoDao.clear();
            expensesDaoDao.clear();
            itemsDaoDao.clear();
            payHistoryDaoDao.clear();
            app.unsyncedLogDaos.clear();
            app.unsyncedItemDaos.clear();
            app.unsyncedAttachmentDaos.clear();
            activity.finish();
        }
    }

    /**
     * Offers the PDFs through mail-like apps only. Each candidate app gets its own send intent
     * with subject, body, recipients and attachments.
     */
    @SuppressLint("DefaultLocale")
    protected void shareInvoice() {
        Intent localIntent = new Intent("android.intent.action.SEND_MULTIPLE");
        localIntent.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
        localIntent.setType("application/pdf");
        final PackageManager pm = app.getPackageManager();
        List<Intent> emailIntentlist = new ArrayList<>();

    // Finds apps that can take several PDFs at once. If there are none, nothing happens and no
    // message is shown.
    final     List<ResolveInfo> activities = pm.queryIntentActivities(localIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!activities.isEmpty()) {

                for (ResolveInfo resolveInfo : activities) {
                    Intent shareInvoiceIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    shareInvoiceIntent.setType("application/pdf");
                    // Subject and body use the first PDF's name, for example "INV_12.pdf from
                    // Acme". With no PDFs only a fixed subject is set.
                    if (pdfFiles.size() != 0) {
                        shareInvoiceIntent.putExtra(Intent.EXTRA_SUBJECT, pdfFiles.get(0).getName()
                                + " from "+ preferences.getString("currentCompany_Name", ""));

                        String greet = "";
                        // A greeting setting of "None" turns the greeting off. When the setting is
                        // missing, "Hi" is used.
                        if (!"None".equals(preferences.getString("setting_defaultemail_greeting", "Hi"))){
                            greet = preferences.getString("setting_defaultemail_greeting", "Hi");
                        }
                        String payment = "";
                        if (finalAmountView.getText().toString().trim()!=null){
                            payment = finalAmountView.getText().toString().trim();
                        }
                        String credit = "";
                        // The credit line is added only for a non-zero credit amount, and its text
                        // is taken from the view as shown.
                        if (creditAmount!=0){
                            credit = creditText.getText().toString().trim();
                        }
                        String email_stye1 = activity.getResources().getString(R.string.email_stye1_invoice);
                        if ("Invoice".equals(invoiceType)) {
                            email_stye1 = activity.getResources().getString(R.string.email_stye1_invoice);
                        } else if ("Estimates".equals(invoiceType)) {
                            email_stye1 = activity.getResources().getString(R.string.email_stye1_estimate);
                        } else if ("Purchase Orders".equals(invoiceType)) {
                            email_stye1 = activity.getResources().getString(R.string.email_stye1_po);
                        } else if ("Credit Memos".equals(invoiceType) || "CreditMemos".equals(invoiceType)) {
                            email_stye1 = activity.getResources().getString(R.string.email_stye1_cm);
                        }
                        email_stye1 = email_stye1+payment;


                        String email_stye2 = "";
                        if (!"".equals(credit)) {
                            email_stye2 = activity.getResources().getString(R.string.email_stye2);
                            email_stye2 = email_stye2+credit;
                        }
                        // Body sentence is the type phrase, the amount, the optional credit
                        // phrase, then a closing period.
                        email_stye1 = email_stye1+email_stye2+".";

                        String thank_you = preferences.getString("setting_defaultemail_comments",
                                activity.getResources().getString(R.string.thankyou));

                        String createNote = AppUtils.buildEmailBody(greet,email_stye1,thank_you,
                                preferences.getString("currentCompany_Name", ""));
                        shareInvoiceIntent.putExtra(Intent.EXTRA_TEXT,createNote);
                    } else {
                        shareInvoiceIntent.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
                    }

                    // only mail-like apps are offered in the chooser
                    if (resolveInfo.activityInfo.packageName.toLowerCase().contains("mail")
                            || resolveInfo.activityInfo.name.toLowerCase().contains("mail") || resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox") || resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") || resolveInfo.activityInfo.packageName.toLowerCase().contains("outlook") || resolveInfo.activityInfo.name.contains("facebook")) {
                        // Recipients come from the first-element check on this array. The whole
                        // array is passed when that element is non-empty.
                        if (app.getEmailRecipients()[0] != null && !app.getEmailRecipients()[0].equals("")) {
                            shareInvoiceIntent.putExtra(Intent.EXTRA_EMAIL, app.getEmailRecipients());  //设置收件人
                        }
                        // CC and BCC each take a single address from settings and are left out
                        // when empty.
                        if (!preferences.getString("defualtEmailCc", "").equals("")) {
                            shareInvoiceIntent.putExtra(Intent.EXTRA_CC, new String[]{preferences.getString("defualtEmailCc", "")});
                        }
                        if (!preferences.getString("defualtEmailBcc", "").equals("")) {
                            shareInvoiceIntent.putExtra(Intent.EXTRA_BCC, new String[]{preferences.getString("defualtEmailBcc", "")});
                        }
                        shareInvoiceIntent.putExtra(Intent.EXTRA_STREAM, photoUris);
                        // Pinning the package makes each intent open that app directly when
                        // chosen.
                        shareInvoiceIntent.setPackage(resolveInfo.activityInfo.packageName);
                        shareInvoiceIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        emailIntentlist.add(shareInvoiceIntent);
                    }
                }

            if (emailIntentlist.size()>0) {

                // The first mail intent is the chooser's base. The rest are added as extra initial
                // choices so every mail app is listed once.
                Intent omg = emailIntentlist.remove(0);
                Intent chooser = Intent.createChooser(omg, "Export");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntentlist.toArray(new Parcelable[] {}));
                    List<ResolveInfo> resInfoList;
                    // Read and write access to the first URI is granted to every app the chooser
                    // resolves to. Other URIs in photoUris rely only on the intent's read flag.
                    resInfoList = getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, photoUris.get(0), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                exportLauncher.launch(chooser);


                // Export state is reset right after launching, not when the chooser returns.
                AppUtils.resetExportState(app);

            } else {
                // Shown when no installed app passed the mail filter.
                Toast.makeText(activity, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
