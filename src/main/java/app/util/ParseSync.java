package app.util;

import app.db.DatabaseAccess;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyAddressDetailDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LabelsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.parse.PublicSettings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import com.obrevio.tinyinvoice.dao.TemplateDao;
import com.obrevio.tinyinvoice.parse.Client;
import com.obrevio.tinyinvoice.parse.Company;
import com.obrevio.tinyinvoice.parse.CompanyDetail;
import com.obrevio.tinyinvoice.parse.ExpenseCategory;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import java.util.Date;
import java.util.List;
import java.util.Map;
import android.os.Message;
import com.obrevio.tinyinvoice.parse.Expense;
import com.obrevio.tinyinvoice.parse.Invoice;
import com.obrevio.tinyinvoice.parse.InvoiceFolder;
import com.obrevio.tinyinvoice.parse.Items;
import com.obrevio.tinyinvoice.parse.Logs;
import com.obrevio.tinyinvoice.parse.MyTime;
import com.obrevio.tinyinvoice.parse.PayHistory;
import com.obrevio.tinyinvoice.parse.CompanyAddressDetail;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.json.JSONArray;
import org.json.JSONException;
import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import com.obrevio.tinyinvoice.parse.Transactions;
import android.content.SharedPreferences;
import com.obrevio.tinyinvoice.service.InvocieDueNoticeService;
import com.obrevio.tinyinvoice.dao.TransactionsHistoryAndroidDao;
import java.util.Calendar;
import com.obrevio.tinyinvoice.dao.LastSyncTimeDao;
import com.obrevio.tinyinvoice.parse.TransactionsHistoryAndroid;
import android.os.Handler;
import android.database.sqlite.SQLiteConstraintException;
import com.obrevio.tinyinvoice.parse.Parse_Last_SyncTime;

/**
 * Synchronizes the local data with Parse. Uploads look up the server copy first and fall back to
 * creating a new object; downloads merge server rows into the local database. Every Parse call
 * here is blocking (find, save, delete, get), so the methods must run off the main thread.
 * Instance fields collect downloaded rows during syncAll and are cleared at its start.
 */
public class ParseSync {
	/**
	 * This formatter is fixed to Locale.US, so it always uses '.' as the decimal separator
	 * whatever the device locale is.
	 */
	static DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
	private ArrayList<InvoiceFolderDao> invoiceFolders = new ArrayList<>();
	private ArrayList<ClientDao> clients=new ArrayList<>();
	private ArrayList<CompanyDao> companies=new ArrayList<>();
	private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<>();
	private ArrayList<CompanyAddressDetailDao> companyAddressDetailDaos = new ArrayList<>();
	private ArrayList<ItemsDao> itemsDaos = new ArrayList<>();
	private ArrayList<LogsDao> logs=new ArrayList<>();
	private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();
	private ArrayList<ExpensesDao> expensesDaos = new ArrayList<>();
	private ArrayList<MyTimeDao> myTimeDaos = new ArrayList<>();
	private ArrayList<InvoiceDao> invoices=new ArrayList<>();
	private ArrayList<ExpenseCategoryDao> expenseCategories=new ArrayList<>();
	private ArrayList<SettingDao> settings = new ArrayList<>();

	/**
	 * Log entries are kept by a string key, so a second entry with the same key replaces the
	 * first.
	 */
	private HashMap<String,LogsDao> logsByKey = new HashMap<String, LogsDao>();

	int companyRetryCount =0;

	static int invoiceCount = 0;

	static int downloadCount = 0;

	static int companySyncCount = 0;

	static int companyDetailSyncCount = 0;

	private static int clientSyncCount = 0;

	private static int addressSyncCount = 0;

	private static  int folderSyncCount = 0;

	// 同步计数器
	private static int lastUploadCount = 0;

	private static int retryCount = 0;

	private static  int pendingMyTimeCount = 0;

	int skippedClientCount = 0;

	private static int clientSyncSlot = 0;

	static int companySyncSlot = 0;

	private static  int categorySyncCount = 0;

	private static  int expenseCategorySyncSlot= 0;

	private static  int expenseCount = 0;

	private static  int invoiceFolderRetryCount = 0;

	private static  int imageSize = 800;

	private static int invoiceFlagA = 0;
	private static int invoiceFlagB = 0;

	/**
	 * Creates the shared instance lazily on first call. Later calls return that same object.
	 */
	public static ParseSync getInstance(){
		if(instance!=null){
			return instance;
		}
		else{
			instance=new ParseSync();
			return instance;
		}
	}

	/**
	 * Builds one "Transactions" object from the local row and saves it with a blocking save(), so
	 * it must not run on the main thread. A null field is left out rather than stored as null, so
	 * the saved object has no such key. Key names do not always match the getters: username goes
	 * to "userName" and the purchase token to "currentPurchaseToken".
	 */
	public static void uploadNewTransaction(final TransactionsDao result, final DatabaseAccess databaseHandler, final MyApplication application) {
		ParseObject payHistoriesDao1 = ParseObject.create("Transactions");
		if (result.getTransactionsUUID()!=null){
			payHistoriesDao1.put("transactionsUUID", result.getTransactionsUUID());
		}

		if (result.getUsername()!=null){
			payHistoriesDao1.put("userName", result.getUsername());
		}
		if (result.getCurrentTransactionID()!=null){
			payHistoriesDao1.put("currentTransactionID", result.getCurrentTransactionID());
		}
		if (result.getLoyaltyLevel()!=null){
			payHistoriesDao1.put("loyaltyLevel", result.getLoyaltyLevel());
		}
		if (result.getLoyaltyDays()!=null){
			payHistoriesDao1.put("loyaltyDays", result.getLoyaltyDays());
		}
		if (result.getDaysRemain()!=null){
			payHistoriesDao1.put("daysRemain", result.getDaysRemain());
		}
		if (result.getBalanceRemain()!=null){
			payHistoriesDao1.put("balanceRemain", result.getBalanceRemain());
		}
		// The four date fields are stored as the values DateFormatter parses from the local
		// strings, not as the raw strings.
		if (result.getStartDate()!=null){
			payHistoriesDao1.put("startDate", DateFormatter.getInstance().parseDateTime(result.getStartDate()));
		}
		if (result.getExpireDate()!=null){
			payHistoriesDao1.put("expireDate", DateFormatter.getInstance().parseDateTime(result.getExpireDate()));
		}
		if (result.getAccessDate()!=null){
			payHistoriesDao1.put("accessDate", DateFormatter.getInstance().parseDateTime(result.getAccessDate()));
		}
		if (result.getCreateDate()!=null){
			payHistoriesDao1.put("createDate", DateFormatter.getInstance().parseDateTime(result.getCreateDate()));
		}
		if (result.getPlatform()!=null){
			payHistoriesDao1.put("platform", result.getPlatform());
		}
		if (result.getIsPaused()!=null){
			payHistoriesDao1.put("isPaused", result.getIsPaused());
		}
		if (result.getPurchaseToken()!=null){
			payHistoriesDao1.put("currentPurchaseToken", result.getPurchaseToken());
		}
		// The local row is marked uploaded only after save() returns. If save() throws,
		// markTransactionUpdated is skipped, so the local row keeps its pending tag.
		try {
			// The ACL is built from the current user, so only that user can read or write the
			// saved transaction.
			ParseACL acl = new ParseACL(ParseUser.getCurrentUser());
			payHistoriesDao1.setACL(acl);
			payHistoriesDao1.save();
			// A fresh TransactionsDao holding only the UUID and updata tag 0 is enough for
			// markTransactionUpdated. The other fields of result are not passed along.
			TransactionsDao transactionsDao = new TransactionsDao();
			transactionsDao.setTransactionsUUID(result.getTransactionsUUID());
			transactionsDao.setUpdataTag(0);
			databaseHandler.updateTransaction(transactionsDao);
		} catch (ParseException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
			// The listener is cleared before handleParseError runs, so the error is reported
			// without calling back into any listener set earlier.
			SessionErrorHandler.setListener(null);
			SessionErrorHandler.handleParseError(e,application);
		}
	}

	/**
	 * Copies every label and switch from labelsDao into publicSettings and returns the same object
	 * it was given. labelsDao must not be null, because toString() is called on it before any
	 * check. For each label, a null value falls back to a fixed English default. For example, a
	 * null invoice header becomes "Invoice" and a null balance-due label becomes "Balance Due".
	 * Non-null values are copied as they are, so an empty string stays empty and does not fall
	 * back.
	 */
	private static PublicSettings fillLabelSettings(PublicSettings publicSettings, LabelsDao labelsDao){
		// The whole labelsDao is written to the log through its toString().
		AppLog.logInfo("getUpPublicSettings_Labels=:"+labelsDao.toString());

		// The label ID has no default. When it is null, setLabelsUUID is not called and
		// publicSettings keeps whatever UUID it already had.
		if(labelsDao.getLabelID()!=null){
			publicSettings.setLabelsUUID(labelsDao.getLabelID());
		}
		if(labelsDao.getHeaders_invoice()!=null){
			publicSettings.setLabel_HeaderInv(labelsDao.getHeaders_invoice());
		}else{
			publicSettings.setLabel_HeaderInv("Invoice");
		}
		if(labelsDao.getHeaders_estimate()!=null){
			publicSettings.setLabel_HeaderEst(labelsDao.getHeaders_estimate());
		}else{
			publicSettings.setLabel_HeaderEst("Estimate");
		}
		if(labelsDao.getHeaders_purchaseprder()!=null){
			publicSettings.setLabel_HeaderPO(labelsDao.getHeaders_purchaseprder());
		}else{
			publicSettings.setLabel_HeaderPO("Purchase Order");
		}
		if(labelsDao.getHeaders_CreditMomes()!=null){
			publicSettings.setLabel_HeaderCM(labelsDao.getHeaders_CreditMomes());
		}else{
			publicSettings.setLabel_HeaderCM("Credit Memo");
		}
		if(labelsDao.getHeaders_billto()!=null){
			publicSettings.setLabel_HeaderBillTo(labelsDao.getHeaders_billto());
		}else{
			publicSettings.setLabel_HeaderBillTo("Bill To");
		}
		if(labelsDao.getHeaders_for()!=null){
			publicSettings.setLabel_HeaderFor(labelsDao.getHeaders_for());
		}else{
			publicSettings.setLabel_HeaderFor("For");
		}
		if(labelsDao.getHeaders_date()!=null){
			publicSettings.setLabel_HeaderDate(labelsDao.getHeaders_date());
		}else{
			publicSettings.setLabel_HeaderDate("Date");
		}
		if(labelsDao.getHeaders_invoicenum()!=null){
			publicSettings.setLabel_HeaderInvNum(labelsDao.getHeaders_invoicenum());
		}else{
			publicSettings.setLabel_HeaderInvNum("Invoice Num");
		}
		if(labelsDao.getHeaders_estimatenum()!=null){
			publicSettings.setLabel_HeaderEstNum(labelsDao.getHeaders_estimatenum());
		}else{
			publicSettings.setLabel_HeaderEstNum("Estimate Num");
		}
		if(labelsDao.getHeaders_purchaseordernum()!=null){
			publicSettings.setLabel_HeaderPONum(labelsDao.getHeaders_purchaseordernum());
		}else{
			publicSettings.setLabel_HeaderPONum("Purchase Order Num");
		}
		if(labelsDao.getHeaders_creditmomesnum()!=null){
			publicSettings.setLabel_HeaderCMNum(labelsDao.getHeaders_creditmomesnum());
		}else{
			publicSettings.setLabel_HeaderCMNum("Credit Memo Num");
		}
		if(labelsDao.getHeaders_duedate()!=null){
			publicSettings.setLabel_HeaderDueDate(labelsDao.getHeaders_duedate());
		}else{
			publicSettings.setLabel_HeaderDueDate("Due Date");
		}
		// Every switch defaults to 1 when null, the same as the other switches in this method, so
		// a missing switch leaves that section turned on.
		if(labelsDao.getDuedate_switch()!=null){
			publicSettings.setIsUseHeaderDueDate(labelsDao.getDuedate_switch());
		}else{
			publicSettings.setIsUseHeaderDueDate(1);
		}
		if(labelsDao.getHeaders_terms()!=null){
			publicSettings.setLabel_Terms(labelsDao.getHeaders_terms());
		}else{
			publicSettings.setLabel_Terms("Terms");
		}
		if(labelsDao.getTerms_switch()!=null){
			publicSettings.setIsUseTerms(labelsDao.getTerms_switch());
		}else{
			publicSettings.setIsUseTerms(1);
		}
		if(labelsDao.getItems_description()!=null){
			publicSettings.setLabel_ItemDescription(labelsDao.getItems_description());
		}else{
			publicSettings.setLabel_ItemDescription("Description");
		}
		if(labelsDao.getItems_discount()!=null){
			publicSettings.setLabel_ItemDiscount(labelsDao.getItems_discount());
		}else{
			publicSettings.setLabel_ItemDiscount("Discount");
		}
		if(labelsDao.getItems_quantity()!=null){
			publicSettings.setLabel_ItemQuantity(labelsDao.getItems_quantity());
		}else{
			publicSettings.setLabel_ItemQuantity("Quantity");
		}
		if(labelsDao.getQuantity_switch()!=null){
			publicSettings.setIsUseItemQuantity(labelsDao.getQuantity_switch());
		}else{
			publicSettings.setIsUseItemQuantity(1);
		}
		if(labelsDao.getItems_rate()!=null){
			publicSettings.setLabel_ItemRate(labelsDao.getItems_rate());
		}else{
			publicSettings.setLabel_ItemRate("Rate");
		}
		if(labelsDao.getRate_switch()!=null){
			publicSettings.setIsUseItemRate(labelsDao.getRate_switch());
		}else{
			publicSettings.setIsUseItemRate(1);
		}
		if(labelsDao.getItems_amount()!=null){
			publicSettings.setLabel_ItemAmount(labelsDao.getItems_amount());
		}else{
			publicSettings.setLabel_ItemAmount("Amount");
		}
		if(labelsDao.getAmount_switch()!=null){
			publicSettings.setIsUseItemAmount(labelsDao.getAmount_switch());
		}else{
			publicSettings.setIsUseItemAmount(1);
		}
		if(labelsDao.getSummary_subtotal()!=null){
			publicSettings.setLabel_summarySubtotal(labelsDao.getSummary_subtotal());
		}else{
			publicSettings.setLabel_summarySubtotal("Subtotal");
		}
		if(labelsDao.getSummary_discount()!=null){
			publicSettings.setLabel_summaryDiscount(labelsDao.getSummary_discount());
		}else{
			publicSettings.setLabel_summaryDiscount("Discount");
		}
		if(labelsDao.getSummary_shipping()!=null){
			publicSettings.setLabel_summaryShipping(labelsDao.getSummary_shipping());
		}else{
			publicSettings.setLabel_summaryShipping("Shipping");
		}
		if(labelsDao.getSummary_total()!=null){
			publicSettings.setLabel_summaryTotal(labelsDao.getSummary_total());
		}else{
			publicSettings.setLabel_summaryTotal("Total");
		}
		if(labelsDao.getSummary_withholding()!=null){
			publicSettings.setLabel_summaryWithholding(labelsDao.getSummary_withholding());
		}else{
			publicSettings.setLabel_summaryWithholding("Withholding");
		}
		if(labelsDao.getSummary_credit()!=null){
			publicSettings.setLabel_summaryCredit(labelsDao.getSummary_credit());
		}else{
			publicSettings.setLabel_summaryCredit("Credit");
		}
		if(labelsDao.getSummary_paid()!=null){
			publicSettings.setLabel_summaryPaid(labelsDao.getSummary_paid());
		}else{
			publicSettings.setLabel_summaryPaid("Paid");
		}
		if(labelsDao.getSummary_balancedue()!=null){
			publicSettings.setLabel_summaryBalancedue(labelsDao.getSummary_balancedue());
		}else{
			publicSettings.setLabel_summaryBalancedue("Balance Due");
		}
		if(labelsDao.getShipping_shipto()!=null){
			publicSettings.setLabel_ShipTo(labelsDao.getShipping_shipto());
		}else{
			publicSettings.setLabel_ShipTo("Ship To");
		}
		if(labelsDao.getShipping_shipvia()!=null){
			publicSettings.setLabel_ShipVia(labelsDao.getShipping_shipvia());
		}else{
			publicSettings.setLabel_ShipVia("Ship Via");
		}
		if(labelsDao.getShipping_shipdate()!=null){
			publicSettings.setLabel_ShipDate(labelsDao.getShipping_shipdate());
		}else{
			publicSettings.setLabel_ShipDate("Ship Date");
		}
		if(labelsDao.getShipping_trackingno()!=null){
			publicSettings.setLabel_ShipTrackingNo(labelsDao.getShipping_trackingno());
		}else{
			publicSettings.setLabel_ShipTrackingNo("Tracking No");
		}
		if(labelsDao.getShipping_fob()!=null){
			publicSettings.setLabel_ShipFOB(labelsDao.getShipping_fob());
		}else{
			publicSettings.setLabel_ShipFOB("FOB");
		}
		if(labelsDao.getPaymentinfo_paymentinfo()!=null){
			publicSettings.setLabel_PaymentInfo(labelsDao.getPaymentinfo_paymentinfo());
		}else{
			publicSettings.setLabel_PaymentInfo("Payment Info");
		}
		if(labelsDao.getPaymentinfo_viapaypal()!=null){
			publicSettings.setLabel_ViaPaypal(labelsDao.getPaymentinfo_viapaypal());
		}else{
			publicSettings.setLabel_ViaPaypal("Via Paypal");
		}
		if(labelsDao.getPaymentinfo_banktransfer()!=null){
			publicSettings.setLabel_BankTransfer(labelsDao.getPaymentinfo_banktransfer());
		}else{
			publicSettings.setLabel_BankTransfer("Bank transfer");
		}
		if(labelsDao.getPaymentinfo_bycheck()!=null){
			publicSettings.setLabel_ByCheck(labelsDao.getPaymentinfo_bycheck());
		}else{
			publicSettings.setLabel_ByCheck("By check");
		}
		if(labelsDao.getPaymentinfo_beneficiaryname()!=null){
			publicSettings.setLabel_BeneficiaryName(labelsDao.getPaymentinfo_beneficiaryname());
		}else{
			// The payment-detail defaults keep their trailing colon, unlike the header defaults.
			publicSettings.setLabel_BeneficiaryName("Beneficiary Name:");
		}
		if(labelsDao.getPaymentinfo_accountnumber()!=null){
			publicSettings.setLabel_AccountNumber(labelsDao.getPaymentinfo_accountnumber());
		}else{
			publicSettings.setLabel_AccountNumber("Account Number:");
		}
		if(labelsDao.getPaymentinfo_bankname()!=null){
			publicSettings.setLabel_BankName(labelsDao.getPaymentinfo_bankname());
		}else{
			publicSettings.setLabel_BankName("Bank Name:");
		}
		if(labelsDao.getInvoice_switch()!=null){
			publicSettings.setIsUseInvHeader(labelsDao.getInvoice_switch());
		}else{
			publicSettings.setIsUseInvHeader(1);
		}
		if(labelsDao.getEstimate_switch()!=null){
			publicSettings.setIsUseEstHeader(labelsDao.getEstimate_switch());
		}else{
			publicSettings.setIsUseEstHeader(1);
		}
		if(labelsDao.getPO_switch()!=null){
			publicSettings.setIsUsePOHeader(labelsDao.getPO_switch());
		}else{
			publicSettings.setIsUsePOHeader(1);
		}
		if(labelsDao.getCM_switch()!=null){
			publicSettings.setIsUseCMHeader(labelsDao.getCM_switch());
		}else{
			publicSettings.setIsUseCMHeader(1);
		}
		if(labelsDao.getBusiness_switch()!=null){
			publicSettings.setIsUseBusiness(labelsDao.getBusiness_switch());
		}else{
			publicSettings.setIsUseBusiness(1);
		}

		return publicSettings;
	}
    private static int expenseSyncCount = 0;

    /**
     * This copies local settings into the Parse settings object. For some fields, a null local
     * value leaves the current value in publi unchanged. Other fields fall back to fixed defaults,
     * such as 30 for the default terms and "Thank you for your business." for the comments.
     */
    private static PublicSettings copySettings(PublicSettings publi, SettingDao settingDao, MyApplication app) {
        if (settingDao.getSettingID() != null) {
            publi.setSettingUUID(settingDao.getSettingID());
        }
        if (settingDao.getAccessDate() != null) {
            publi.setAccessDate(AppUtils.convertAccessDate(settingDao.getAccessDate()));
        }
        if (settingDao.getSyncStatus() != null) {
            publi.setSyncStatus(settingDao.getSyncStatus());
        }
        if (settingDao.getWhichBusinessID() != null) {
            publi.setWhichCompanyDBID(settingDao.getWhichBusinessID());
        }
        if (settingDao.getStyletype() != null) {
            publi.setTemplateType(AppUtils.toTemplateType(settingDao.getStyletype()));

        } else {
            publi.setTemplateType(1);
        }

        if (settingDao.getPdfcolor() != null) {
            publi.setTemplateColor(settingDao.getPdfcolor());
        } else {
            publi.setTemplateColor(1);
        }

        if (settingDao.getYearstarts() != null) {
            publi.setFiscalYearStarts(AppUtils.toFiscalYearStart(settingDao.getYearstarts()));
        } else {
            publi.setFiscalYearStarts(1);
        }

        if (settingDao.getCountry() != null) {
            publi.setCountryName(settingDao.getCountry());
        } else {
            publi.setCountryName("United States");
        }
        if (settingDao.getCurrency() != null) {
            // With no local currency, the symbol is still derived by passing null to
            // getCurrencySymbol.
            publi.setCurrencySymbol(AppUtils.getCurrencySymbol(app, settingDao.getCurrency()));
        } else {
            publi.setCurrencySymbol(AppUtils.getCurrencySymbol(app, null));
        }

        if (settingDao.getIsUseCurrencySymbol() != null) {
            publi.setIsUseCurrencySymbol((settingDao.getIsUseCurrencySymbol()));
        } else {
            publi.setIsUseCurrencySymbol(1);
        }

        if (settingDao.getIsPlacedBeforehand() != null) {
            publi.setIsPlacedBeforehand(settingDao.getIsPlacedBeforehand());
        } else {
            publi.setIsPlacedBeforehand(1);
        }
        if (settingDao.getDateformat() != null) {
            publi.setDateFormatter(AppUtils.getDateFormatPattern(settingDao.getDateformat()));

        } else {
            publi.setDateFormatter(AppUtils.getDateFormatPattern(5));
        }
        if (settingDao.getPaypal_address() != null) {
            publi.setPayPalAddress(settingDao.getPaypal_address());
        }
        if (settingDao.getBank_name() != null) {
            publi.setBankName(settingDao.getBank_name());
        }
        if (settingDao.getBeneficiary_name() != null) {
            publi.setBeneficiaryName(settingDao.getBeneficiary_name());
        }
        if (settingDao.getBeneficiary_account_number() != null) {
            publi.setBeneficiaryAccountNumber(settingDao.getBeneficiary_account_number());
        }
        if (settingDao.getPaymentinfo_other() != null) {
            publi.setPaymentInfoNote(settingDao.getPaymentinfo_other());
        }
        if (settingDao.getMake_cheques() != null) {
            publi.setMakeChequesName(settingDao.getMake_cheques());
        }
        if (settingDao.getAddress() != null) {
            publi.setMakeChequesAddress(settingDao.getAddress());
        }
        if (settingDao.getDefaultterms() != null) {
            publi.setDefaultTerms(AppUtils.toDefaultTerms(settingDao.getDefaultterms()));
        } else {
            publi.setDefaultTerms(30);
        }
        if (settingDao.getComment_invocie() != null) {
            publi.setComment_Inv(settingDao.getComment_invocie());
        } else {
            publi.setComment_Inv("Thank you for your business.");
        }
        if (settingDao.getComment_estimate() != null) {
            publi.setComment_Est(settingDao.getComment_estimate());
        } else {
            publi.setComment_Est("Thank you for your business.");
        }
        if (settingDao.getComment_purchaseorder() != null) {
            publi.setComment_PO(settingDao.getComment_purchaseorder());
        } else {
            publi.setComment_PO("Thank you for your business.");
        }
        if (settingDao.getComment_creditmemo() != null) {
            publi.setComment_CM(settingDao.getComment_creditmemo());
        } else {
            publi.setComment_CM("Thank you for your business.");
        }
        if (settingDao.getEmail_comments() != null) {
            publi.setEmailComments(settingDao.getEmail_comments());
        } else {
            publi.setEmailComments("Thank you for your business.");
        }

        if (settingDao.getGreeting() != null) {
            publi.setEmailGreeting(settingDao.getGreeting());
        } else {
            publi.setEmailGreeting("Hi");
        }

        if (settingDao.getEmailCc() != null) {
            publi.setCcEmailStr(settingDao.getEmailCc());
        }
        if (settingDao.getEmailBcc() != null) {
            publi.setBccEmailStr(settingDao.getEmailBcc());
        }

        if (settingDao.getIsemail_photos() != null) {
            publi.setIsEmailNeedImage(settingDao.getIsemail_photos());
        } else {
            publi.setIsEmailNeedImage(0);
        }
        if (settingDao.getShippingfields() != null) {
            publi.setIsUseShipField(settingDao.getShippingfields());
        } else {
            publi.setIsUseShipField(0);
        }
        if (settingDao.getShippingfield_onpdf() != null) {
            publi.setIsUseShipFieldInPDF(settingDao.getShippingfield_onpdf());
        } else {
            publi.setIsUseShipFieldInPDF(0);
        }
        // A stored tax type of 0 is treated the same as a missing one and is replaced by 4.
        if (settingDao.getDefaultTaxType() != null && settingDao.getDefaultTaxType() != 0) {
            publi.setDefaultTaxType(settingDao.getDefaultTaxType());
        } else {
            publi.setDefaultTaxType(4);
        }
        if (settingDao.getDefaultTaxOneAbbr() != null) {
            publi.setDefaultTaxOneAbbr(settingDao.getDefaultTaxOneAbbr());
        } else {
            publi.setDefaultTaxOneAbbr("Tax");
        }
        // A percent of 0.0 ends up as 0 in both branches, so only non-zero values are copied
        // directly.
        if (settingDao.getDefaultTaxOnePercent() != 0.0) {
            publi.setDefaultTaxOnePercent(settingDao.getDefaultTaxOnePercent());
        } else {
            publi.setDefaultTaxOnePercent(0);
        }
        if (settingDao.getDefaultTaxOneInclusive() != null) {
            publi.setDefaultTaxOneInclusive(settingDao.getDefaultTaxOneInclusive());
        } else {
            publi.setDefaultTaxOneInclusive(0);
        }
        if (settingDao.getDefaultUseTaxTwo() != null) {
            publi.setDefaultUseTaxTwo(settingDao.getDefaultUseTaxTwo());
        } else {
            publi.setDefaultUseTaxTwo(0);
        }
        if (settingDao.getDefaultTaxTwoAbbr() != null) {
            publi.setDefaultTaxTwoAbbr(settingDao.getDefaultTaxTwoAbbr());
        } else {
            publi.setDefaultTaxTwoAbbr("Tax2");
        }
        if (settingDao.getDefaultTaxTwoPercent() != 0.0) {
            publi.setDefaultTaxTwoPercent(settingDao.getDefaultTaxTwoPercent());
        }else {
            publi.setDefaultTaxTwoPercent(0);
        }
        if (settingDao.getDefaultTaxTwoInclusive() != null) {
            publi.setDefaultTaxTwoInclusive(settingDao.getDefaultTaxTwoInclusive());
        } else {
            publi.setDefaultTaxTwoInclusive(0);
        }
        if (settingDao.getWithholding() != null) {
            publi.setIsUseWithHoldingInINV(settingDao.getWithholding());
        } else {
            publi.setIsUseWithHoldingInINV(0);
        }
        if (settingDao.getDefaultWithHoldingName() != null) {
            publi.setDefaultWithHoldingName(settingDao.getDefaultWithHoldingName());
        } else {
            publi.setDefaultWithHoldingName("Withholding Tax");
        }
        if (settingDao.getDefaultWithHoldingTax() != 0.0) {
            publi.setDefaultWithHoldingTax(settingDao.getDefaultWithHoldingTax());
        } else {
            publi.setDefaultWithHoldingTax(0);
        }
        if (settingDao.getDefaultDeductedAbbr() != null) {
            publi.setDefaultDeductedAbbr(settingDao.getDefaultDeductedAbbr());
        } else {
            publi.setDefaultDeductedAbbr("Deducted");
        }
        if (settingDao.getDefaultDeductedTax() != null) {
            publi.setDefaultDeductedTax(settingDao.getDefaultDeductedTax());
        } else {
            publi.setDefaultDeductedTax(0);
        }
        if (settingDao.getDefaultPerItemInclusive() != null) {
            publi.setDefaultPerItemInclusive(settingDao.getDefaultPerItemInclusive());
        } else {
            publi.setDefaultPerItemInclusive(0);
        }
        if (settingDao.getRegnumber_title() != null) {
            publi.setDefaultTaxRegNameStr(settingDao.getRegnumber_title());
        } else {
            publi.setDefaultTaxRegNameStr("Tax Reg N\u00b0");
        }
        if (settingDao.getRegnumber_value() != null) {
            publi.setDefaultTaxRegNumberStr(settingDao.getRegnumber_value());
        } else {
            // A missing registration number is stored as an empty string rather than left unset.
            publi.setDefaultTaxRegNumberStr("");
        }
        // These three flags are copied without a null check.
        publi.setSetIsShowPayPalOn(settingDao.getSetIsShowPayPalOn());
        publi.setSetIsShowBankTransferOn(settingDao.getSetIsShowBankTransferOn());
        publi.setSetIsShowChequesOn(settingDao.getSetIsShowChequesOn());
        return publi;
    }

    /**
     * Copies the template's logo placement into the settings; defaults are used when there is no template.
     */
    private static PublicSettings copyTemplate(PublicSettings template, TemplateDao templateDao) {

        if (templateDao != null) {
            if (templateDao.getTemplateID() != null) {
                template.setTemplateUUID(templateDao.getTemplateID());
            }
            // The template stores the logo's top edge from the top of the page, while the settings
            // take its bottom edge from the bottom of an 842-point page. For example, a 35-point
            // logo at y 0 gives 842 - 35 - 0 = 807, which matches the default used when there is
            // no template.
            int screenHeight = 842; // page height in PDF points
            // The float coordinates are cast to int, so fractional points are dropped before the
            // subtraction.
            int toPageBottom = screenHeight - (int) templateDao.getLogopdfheight_PORTRAIT()
                    - (int) templateDao.getLogopdf_y_PORTRAIT();
            template.setTemplateLogoPosition_x((int) templateDao.getLogopdf_x_PORTRAIT());
            template.setTemplateLogoPosition_y(toPageBottom);
            template.setTemplateLogoWidth((int) templateDao.getLogopdfwidth_PORTRAIT());
            template.setTemplateLogoHeight((int) templateDao.getLogopdfheight_PORTRAIT());

            // When the flag is missing, the logo is hidden (1), just as when there is no template.
            if (templateDao.getIsshowLogo() != null) {
                template.setTemplateIsHideLogo(templateDao.getIsshowLogo());
            } else {
                template.setTemplateIsHideLogo(1);
            }
        } else {
            // These defaults describe a 35 by 35 logo in the top-left corner, in bottom-up
            // coordinates (842 - 35 = 807), with the logo hidden.
            template.setTemplateLogoPosition_x(0);
            template.setTemplateLogoPosition_y(807);
            template.setTemplateLogoWidth(35);
            template.setTemplateLogoHeight(35);
            template.setTemplateIsHideLogo(1);
        }

        AppLog.logDebug("getUpPublicSettings_publicSettingsy:" + template.getTemplateLogoPosition_y());
        AppLog.logDebug("getUpPublicSettings_publicSettingsx:" + template.getTemplateLogoPosition_x());
        return template;
    }

    /**
     * This downloads all clients modified after lastSync, 1000 per page.
     */
    private void downloadClients(long lastSync, long tempLastSync, MyApplication app, DatabaseAccess dbAccess) {
        AppLog.logInfo("downloadClientsData22222==");

        ParseQuery<Client> query = ParseQuery.getQuery(Client.class);
        query.whereGreaterThan("updatedAt", new Date(lastSync));

        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());

        query.orderByAscending("updatedAt");

        query.setLimit(1000);

        List<Client> resp = new ArrayList<Client>();
        // If the query fails, resp stays empty. No rows are processed and no further page is
        // requested.
        try {
            resp = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, app);
        }
        AppLog.logInfo("downloadClientsData==" + resp.size());
        for (int i = 0; i < resp.size(); i++) {
            // Objects without an ACL are ignored. Objects the current user cannot read are only
            // counted in skippedClientCount.
            if (resp.get(i).getACL() != null) {
                if (resp.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    // A record without clientDBID has no local key and is left out.
                    if (resp.get(i).getString("clientDBID") != null) {
                        try {
                            ClientDao clientDao = toClientDao(resp.get(i));
                            clients.add(clientDao);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata:" + e.toString());
                        }
                    }
                } else {
                    skippedClientCount++;
                }
            }

            // Results are sorted by ascending updatedAt, so item 999 is the newest in a full page.
            // Its time becomes the lower bound for the next page, and the next query uses
            // greater-than, so that record is not fetched again.
            if (i == 999) { // 找到最后一条的更新时间
                lastSync = resp.get(i).getUpdatedAt().getTime();
            }
        }

        // Only a full page of 1000 is written here, in one transaction, before the next page is
        // fetched. A final shorter page stays in clients for the caller to handle.
        if (resp.size() == 1000) {
            dbAccess.getDatabase().beginTransaction();
            for (ClientDao client : clients) {
                dbAccess.insertClient(client);
            }
            dbAccess.getDatabase().setTransactionSuccessful();
            dbAccess.getDatabase().endTransaction();
            // The list is cleared after each saved page so no client is written twice across
            // recursive calls.
            clients.clear();

            resp.clear();
            query.cancel();
            downloadClients(lastSync, tempLastSync, app, dbAccess);
        } else {
            resp.clear();
            query.cancel();
        }
    }

    /**
     * This downloads all companies modified after lastSync, 1000 per page.
     */
    private void downloadCompanies(long lastSync, long tempLastSync, MyApplication app) {
        AppLog.logInfo("downloadCompanyData222222222");

        // Get all companies updated since last sync
        ParseQuery<Company> query = ParseQuery.getQuery(Company.class);
        query.whereGreaterThan("updatedAt", new Date(lastSync));
        // A tempLastSync of 0 marks a first sync. Only rows whose syncStatus is 0 are fetched
        // then.
        if (tempLastSync == 0) {
            query.whereEqualTo("syncStatus", 0);
        }

        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("updatedAt");
        query.setLimit(1000);

        List<Company> resp = new ArrayList<Company>();
        try {
            resp = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
            resp = new ArrayList<Company>();

            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, app);
        }
        AppLog.logInfo("downloadCompanyData====" + resp.size());
        int i = 0;
        for (i = 0; i < resp.size(); i++) {
            if (resp.get(i).getACL() != null) {
                if (resp.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    AppLog.logInfo("downloadCompanyData1111====" + i);
                    if (resp.get(i).getString("companyDBID") != null) {
                        try {
                            AppLog.logInfo("downloadCompanyData1111222====" + i);

                            CompanyDao companyDao = toCompanyDao(resp.get(i));

                            // The local image path is cleared first, so a company without a usable
                            // image never keeps a stale path.
                            companyDao.setImageInLocalpath(null);
                            ParseFile companyParseImg = (ParseFile) resp.get(i).get("companyImage");
                            if (companyParseImg != null) {
                                String dbimagepath = companyParseImg.getName();
                                // The path is set only when the file name exists, is not empty and
                                // does not contain "Empty". It points into the
                                // TinyInvoice/download folder under the storage root.
                                if (dbimagepath != null && !dbimagepath.contains("Empty") && !dbimagepath.equals("")) {
                                    String pa = InvoiceFiles.getStorageRoot(app) + "/" + "TinyInvoice" + "/"
                                            + "download" + "/";

                                    saveFile(companyParseImg.getData(), pa, dbimagepath);
                                    companyDao.setImageInLocalpath(pa + dbimagepath);
                                }
                            }
                            companyRetryCount = 0;
                            companies.add(companyDao);

                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata:" + e.toString());
                        }
                    }
                }
            }
            // The next page is requested from inside the loop, as soon as item 999 of a full page
            // is read. Every company, across all pages, builds up in the companies field, and
            // nothing is written to the database here.
            if (i == 999) { // 找到最后一条的更新时间
                downloadCompanies(resp.get(i).getUpdatedAt().getTime(), tempLastSync, app);
            }

        }
    }

    /**
     * This downloads all company details modified after lastSync, 1000 per page, and merges full pages into
     * tempCompanyDetailMap by owning company.
     */
    private void downloadCompanyDetails(long lastSync, long tempLastSync, MyApplication app,
                                        Map<String, CompanyDetailDao> tempCompanyDetailMap) {
        AppLog.logInfo("downloadCompanyDetailData22222===");
        // Get all company details updated since last sync
        ParseQuery<CompanyDetail> query = ParseQuery.getQuery(CompanyDetail.class);
        query.whereGreaterThan("updatedAt", new Date(lastSync));
        if (tempLastSync == 0) {
            query.whereEqualTo("syncStatus", 0);
        }

        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("updatedAt");

        query.setLimit(1000);

        List<CompanyDetail> resp = new ArrayList<CompanyDetail>();
        try {
            resp = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
            resp = new ArrayList<CompanyDetail>();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, app);
        }
        AppLog.logInfo("downloadCompanyDetailData===" + resp.size());
        int i = 0;
        for (i = 0; i < resp.size(); i++) {
            if (resp.get(i).getACL() != null) {
                if (resp.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {

                    if (resp.get(i).getString("detailID") != null) {
                        try {

                            CompanyDetailDao companyDetailDao = toCompanyDetailDao(resp.get(i));

                            companyDetails.add(companyDetailDao);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata:" + e.toString());
                        }
                    }
                }
            }
            if (i == 999) { // 找到最后一条的更新时间
                lastSync = resp.get(i).getUpdatedAt().getTime();
            }
        }
        // Full pages are merged into tempCompanyDetailMap by owning company ID. A later detail for
        // the same company is appended with "|". For example, names "Tax" then "Fax" become
        // "Tax|Fax", and their contents are joined the same way, so both fields keep matching
        // positions.
        if (resp.size() >= 1000) {
            for (CompanyDetailDao companyDetailDao : companyDetails) {
                if (tempCompanyDetailMap.containsKey(companyDetailDao.getBelongComID())) {

                    String detailName = tempCompanyDetailMap.get(companyDetailDao.getBelongComID()).getDetailName()
                            + "|" + companyDetailDao.getDetailName();
                    String fieldContent = tempCompanyDetailMap.get(companyDetailDao.getBelongComID()).getFieldContent()
                            + "|" + companyDetailDao.getFieldContent();
                    tempCompanyDetailMap.get(companyDetailDao.getBelongComID()).setDetailName(detailName);
                    tempCompanyDetailMap.get(companyDetailDao.getBelongComID()).setFieldContent(fieldContent);
                } else {
                    // The first detail seen for a company is stored as is and becomes the object
                    // that later details are appended to.
                    tempCompanyDetailMap.put(companyDetailDao.getBelongComID(), companyDetailDao);
                }
            }
            // Rows from a final page shorter than 1000 are not merged here and stay in
            // companyDetails.
            companyDetails.clear();
            resp.clear();
            query.cancel();
            downloadCompanyDetails(lastSync, tempLastSync, app, tempCompanyDetailMap);

        } else {
            resp.clear();
            query.cancel();
        }
    }

    /**
     * This downloads all expense categories modified after lastSync, 1000 per page.
     */
    private void downloadExpenseCategories(long lastSync, Long tempLastSync, MyApplication app,
                                           DatabaseAccess dbAccess) {
        // 获取更新时间在最后一次同步时间之后的分类
        ParseQuery<ExpenseCategory> query = ParseQuery.getQuery(ExpenseCategory.class);
        query.whereGreaterThan("updatedAt", new Date(lastSync));

        // tempLastSync is a boxed Long, so this comparison unboxes it and would throw if it were
        // null.
        if (tempLastSync == 0) {
            query.whereEqualTo("syncStatus", 0);
        }

        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("updatedAt");
        query.setLimit(1000);
        List<ExpenseCategory> res = new ArrayList<ExpenseCategory>();
        try {
            res = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
            res = new ArrayList<ExpenseCategory>();

            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, app);
        }
        AppLog.logInfo("resdownloadExpenseCategoryData=222=" + res.size());
        for (int i = 0; i < res.size(); i++) {
            if (res.get(i).getACL() != null) {
                if (res.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {

                    if (res.get(i).getString("expCategoryID") != null) {
                        try {
                            // Add the ExpenseCategory to the dao list
                            ExpenseCategoryDao expenseCategoryDao = toExpenseCategoryDao(res.get(i));

                            expenseCategories.add(expenseCategoryDao);

                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata:" + e.toString());
                        }
                    }

                }
            }

            if (i == 999) { // 找到最后一条的更新时间
                lastSync = res.get(i).getUpdatedAt().getTime();
            }
        }

        // A full page of categories is saved in one transaction and the next page is then fetched.
        // A shorter last page stays in expenseCategories without being saved here.
        if (res.size() >= 1000) {
            dbAccess.getDatabase().beginTransaction();
            for (ExpenseCategoryDao expenseCategoryDao : expenseCategories) {
                dbAccess.insertExpenseCategory(expenseCategoryDao);
            }
            dbAccess.getDatabase().setTransactionSuccessful();
            dbAccess.getDatabase().endTransaction();
            expenseCategories.clear();
            downloadExpenseCategories(lastSync, tempLastSync, app, dbAccess);

        }
    }
    private static int deniedLogsCount = 0;
    private static int deniedItemsCount = 0;


    private void downloadExpenses(long lastExpendeSyncDate, Long trigger,MyApplication myApplication, DatabaseAccess databaseAccess) {
        ParseQuery<Expense> query = ParseQuery.getQuery(Expense.class);
        // The strict greater-than bound means rows sharing the exact updatedAt of the previous
        // page's last row are not fetched again.
        query.whereGreaterThan("updatedAt", new Date(lastExpendeSyncDate));
        // With trigger 0 only rows whose syncStatus is 0 are requested; any other trigger value
        // fetches rows of every status.
        if (trigger==0) {
            query.whereEqualTo("syncStatus", 0);
        }
        // Rows are limited to those whose _wperm field equals the current user's object ID, so
        // this call needs a logged-in user.
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("updatedAt");
        query.setLimit(1000);
        List<Expense> results=null;
        try {
            results = query.find();
        } catch (ParseException e1) {
            e1.printStackTrace();
            // On a query failure the page is treated as empty, so the loop does nothing and no
            // further page is fetched.
            results=new ArrayList<>();
            // The listener is cleared before the error is handed on, so handleParseError runs with
            // no callback attached.
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1, myApplication);
        }
        AppLog.logInfo("downloadExpenseData=222=" + results.size());
        for(int i = 0; i < results.size(); i++)
        {
            // Rows with no ACL, or that the current user cannot read, are skipped without being
            // counted.
            if (results.get(i).getACL() != null) {
                if (results.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    // A row without an expenseID is never turned into a local record.
                    if (!(results.get(i).getString("expenseID") == null)) {
                        try {
                            ExpensesDao b1 = toExpenseDao(results.get(i));
                            b1.setExpenseImagefile((ParseFile) results.get(i).get("expenseImage"));
                            ParseFile pf1 = (ParseFile) results.get(i).get("expenseImage");
                            if (pf1 != null) {
                                String fileName = pf1.getName();

                                if (fileName != null) {
                                    // File names containing "Empty", or blank names, leave the
                                    // local image path unset. Otherwise the path is the download
                                    // folder plus the server file name, for example root +
                                    // "/TinyInvoice/download/" + "a.jpg".
                                    if (!fileName.contains("Empty") && !fileName.equals("")) {
                                        String pathName = InvoiceFiles.getStorageRoot(myApplication) + "/TinyInvoice/download/";
                                        saveFile(pf1.getData(), pathName, fileName);
                                        b1.setExpenseImage(pathName + fileName);
                                    }
                                }
                            }
                            expensesDaos.add(b1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata:" + e.toString());
                        }
                    }
                }
            }
            // The thousandth row is the newest one in this page because results are sorted by
            // ascending updatedAt, so its timestamp becomes the lower bound for the next page's
            // query.
            if (i == 999) {
                lastExpendeSyncDate = results.get(i).getUpdatedAt().getTime();
            }
        }
        // A full page means more rows may follow: store this page, then fetch the next one
        if (results.size() >= 1000) {
            databaseAccess.getDatabase().beginTransaction();
            for (ExpensesDao expensesDao : expensesDaos) {
                databaseAccess.insertExpense(expensesDao);
            }

            databaseAccess.getDatabase().setTransactionSuccessful();
            databaseAccess.getDatabase().endTransaction();
            expensesDaos.clear();
            // Each full page recurses once more, so the call depth grows with the number of
            // 1000-row pages on the server.
            downloadExpenses(lastExpendeSyncDate, trigger,myApplication,databaseAccess);

        }
    }

    /**
     * Returns true only after a full page of 1000 rows has been saved, so the caller can tell
     * whether another page may exist. Rows from a shorter page remain in this.invoices.
     */
    private boolean downloadInvoices(int serverStatus, long lastToSyncDate, Long trigger, MyApplication myApplication, DatabaseAccess databaseAccess) {
        AppLog.logInfo("downloadInvoiceData22222==" + serverStatus);
        ParseQuery<Invoice> query = ParseQuery.getQuery(Invoice.class);
        query.whereGreaterThan("updatedAt", new Date(lastToSyncDate));

        // Unlike the other downloads, syncStatus is always filtered here, using the serverStatus
        // passed in rather than the trigger.
        query.whereEqualTo("syncStatus", serverStatus);
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("updatedAt");
        query.setLimit(1000);

        List<Invoice> results = null;
        try {
            results = query.find();
        } catch (ParseException e1) {
            e1.printStackTrace();
            results=new ArrayList<>();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1, myApplication);
        }

        AppLog.logInfo("resdowndownloadInvoiceData==" + results.size());
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).getACL() != null) {
                if (results.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    if (!(results.get(i).getString("invoiceID") == null)) {
                        try {
                            // An invoice whose whoHas and belongClientID are both null or empty is
                            // skipped before it is converted or counted.
                            if((results.get(i).getString("whoHas") == null || (results.get(i).getString("whoHas") != null && results.get(i).getString("whoHas").length() < 1)) &&  (results.get(i).getString("belongClientID") == null || (results.get(i).getString("belongClientID") != null && results.get(i).getString("belongClientID").length() < 1))){
                                continue;
                            }
                            InvoiceDao invoice=buildInvoiceDao(results.get(i));
                            String pathName = InvoiceFiles.getStorageRoot(myApplication) + "/TinyInvoice/download/";
                                ParseFile pf1 = (ParseFile) results.get(i).get("invoiceSign");
                                if (pf1 != null) {
                                    String fileName = pf1.getName();
                                    if (fileName != null) {
                                        if (!fileName.contains("Empty") && !fileName.equals("")) {
                                            saveFile(pf1.getData(), pathName, fileName);
                                            invoice.setInvoiceSign(pathName + fileName);
                                        }
                                    }
                                }

                            // The server holds up to four images, invoiceImage0 to invoiceImage3,
                            // and each is mapped to the matching local field by index.
                            for (int j = 0; j < 4; j++) {
                                ParseFile pf11 = (ParseFile) results.get(i).get("invoiceImage" + j);
                                if (pf11 != null) {
                                    String fileName = pf11.getName();
                                    if (fileName != null) {
                                        if (!fileName.contains("Empty") && !fileName.equals("")) {


                                            saveFile(pf11.getData(), pathName, fileName);
                                            if (j == 0) {
                                                invoice.setInvoiceImage0(pathName + fileName);
                                            } else if (j == 1) {
                                                invoice.setInvoiceImage1(pathName + fileName);
                                            } else if (j == 2) {
                                                invoice.setInvoiceImage2(pathName + fileName);
                                            } else if (j == 3) {
                                                invoice.setInvoiceImage3(pathName + fileName);
                                            }
                                        }
                                    }
                                }
                            }


                            // The attachment name and description only overwrite what
                            // buildInvoiceDao produced when the server value is not null.
                            if (results.get(i).getString("invAttachmentName") != null) {
                                invoice.setInvAttachmentName(results.get(i).getString("invAttachmentName"));
                            }

                            if (results.get(i).getString("invAttachmentDescription") != null) {
                                invoice.setInvAttachmentDescription(results.get(i).getString("invAttachmentDescription"));
                            }
                            if ((invoice.getInvAttachmentName() == null || invoice.getInvAttachmentName() != null && invoice.getInvAttachmentName().length() < 0)) {
                                invoice = SyncManager.getInstance().fillAttachmentNames(invoice);
                            }
                            this.invoices.add(invoice);
                            invoiceCount++;
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata:" + e.toString());
                        }
                    }
                } else {
                    downloadCount++;
                }
            }
            if (i == 999) {
                // The page's last timestamp goes to the shared static lastSyncTime, not to the
                // lastToSyncDate parameter, so the caller has to read it to request the next page.
                lastSyncTime = results.get(i).getUpdatedAt().getTime();
            }

        }

        // The same 1000-row threshold that sets lastSyncTime decides the return value, so both
        // must change together.
        if (results.size() >= 1000) {
            databaseAccess.getDatabase().beginTransaction();
            for (InvoiceDao invoiceDao : this.invoices) {
                databaseAccess.saveInvoice(invoiceDao);
            }
            databaseAccess.getDatabase().setTransactionSuccessful();
            databaseAccess.getDatabase().endTransaction();
            this.invoices.clear();
            return true;
        } else {
            return false;
        }

    }

    /**
     * Pages through folders by updatedAt in the same way as downloadExpenses, recursing while a
     * page is full.
     */
    private void downloadInvoiceFolders(long syncDate, Long trigger, MyApplication myApplication, DatabaseAccess databaseAccess) {
        AppLog.logInfo("downloadInvoiceFolderData222222==");
        ParseQuery<InvoiceFolder> query = ParseQuery.getQuery(InvoiceFolder.class);
        query.whereGreaterThan("updatedAt", new Date(syncDate));
        if (trigger==0) {
            query.whereEqualTo("syncStatus", 0);
        }
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("updatedAt");
        query.setLimit(1000);

        List<InvoiceFolder> results = null;
        try {
            results = query.find();
        } catch (ParseException e1) {
            e1.printStackTrace();
            results=new ArrayList<>();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1, myApplication);
        }

        AppLog.logInfo("downloadInvoiceFolderData==" + results.size());
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).getACL() != null) {
                if (results.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    if (!(results.get(i).getString("folderID") == null)) {
                        try {
                            InvoiceFolderDao invoiceFolder=toInvoiceFolderDao(results.get(i));

                            invoiceFolders.add(invoiceFolder);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata:" + e.toString());
                        }
                    }
                }
            }
            if (i == 999) {
                syncDate = results.get(i).getUpdatedAt().getTime();
            }

        }

        if (results.size() >= 1000) {
            databaseAccess.getDatabase().beginTransaction();
            for (InvoiceFolderDao invoiceFolder : invoiceFolders) {
                databaseAccess.saveInvoiceFolder(invoiceFolder);
            }
            databaseAccess.getDatabase().setTransactionSuccessful();
            databaseAccess.getDatabase().endTransaction();
            invoiceFolders.clear();
            downloadInvoiceFolders( syncDate, trigger,myApplication,databaseAccess);

        }
    }
    /**
     * Returns true after committing a full page of 1000 items. The caller drives the next page
     * using lastSyncTime.
     */
    private boolean downloadItems( long syncDate, long trigger, MyApplication myApplication, DatabaseAccess databaseAccess) {
        AppLog.logInfo("downloadItemsData11111q===");
        ParseQuery<Items> query = ParseQuery.getQuery(Items.class);
        AppLog.logInfo("downloadItemsData11111w===");
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        AppLog.logInfo("downloadItemsData11111e===");
        query.whereGreaterThan("updatedAt", new Date(syncDate));
        if (trigger == 0) {
            query.whereEqualTo("syncStatus", 0);
        }
        AppLog.logInfo("downloadItemsData11111r===");
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("updatedAt");
        query.setLimit(1000);
        AppLog.logInfo("downloadItemsData11111===");
        List<Items> results=null;
        try {
            results = query.find();
        } catch (ParseException e1) {
            AppLog.logDebug("downloadItemsDataParseException:"+e1.toString()+",Code:"+e1.getCode());
            e1.printStackTrace();
            results=new ArrayList<>();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1, myApplication);
        }

        AppLog.logInfo("downloadItemsData===" + results.size());
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).getACL() != null) {
                if (results.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    if (!(results.get(i).getString("itemsDBID") == null)) {
                        try {
                            ItemsDao itemsDao=toItemsDao(results.get(i));
                            itemsDaos.add(itemsDao);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata1111:" + results.get(i).get("accessdate"));
                            AppLog.logDebug("invoicedata:" + e.toString());
                        }
                    }
                } else {
                    // Unreadable rows and rows with no ACL both add to deniedItemsCount.
                    deniedItemsCount++;
                }
            } else {
                deniedItemsCount++;
            }

            if (i == 999) {
                lastSyncTime = results.get(i).getUpdatedAt().getTime();
            }

        }

        if (results.size() >= 1000) {
            databaseAccess.getDatabase().beginTransaction();
            for (ItemsDao itemsDao : itemsDaos) {
                databaseAccess.insertItem(itemsDao);
            }
            databaseAccess.getDatabase().setTransactionSuccessful();
            databaseAccess.getDatabase().endTransaction();
            itemsDaos.clear();
            return true;
        } else {
            return false;
        }

    }
    /**
     * Unlike the other downloads this one walks backwards: it takes rows at or before syncDate,
     * newest first. The thousandth row is therefore the oldest in the page.
     */
    private boolean downloadLogs( long syncDate, Long trigger, MyApplication myApplication, DatabaseAccess databaseAccess) {
        AppLog.logInfo("downloadLogsData222222===");
        ParseQuery<Logs> query = ParseQuery.getQuery(Logs.class);
        // Because the bound is inclusive, the row whose time was stored as lastSyncTime is
        // returned again on the next page. The map keyed by log ID absorbs that repeat.
        query.whereLessThanOrEqualTo("updatedAt", new Date(syncDate));
        if (trigger==0) {
            query.whereEqualTo("syncStatus", 0);
        }
        query.orderByDescending("updatedAt");
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.setLimit(1000);

        List<Logs> results=null;
        try {
            results = query.find();
        } catch (ParseException e1) {
            e1.printStackTrace();
            results=new ArrayList<>();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1, myApplication);
        }

        AppLog.logInfo("downloadLogsData===" + results.size());
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).getACL() != null) {
                if (results.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    // Log IDs containing "logs" are excluded along with null IDs.
                    if (!(results.get(i).getString("logID") == null) && !results.get(i).getString("logID").contains("logs")) {
                        try {
                            LogsDao logsDao=toLogsDao(results.get(i));

                            // Keep one log per ID, preferring the one linked to an invoice
                            if(logsByKey.containsKey(logsDao.getLogsID())){
                                if(logsDao.getBelongInvoiceID()!=null && !"".equals(logsDao.getBelongInvoiceID())){
                                    LogsDao old=logsByKey.get(logsDao.getLogsID());
                                    if(old.getBelongInvoiceID()==null || "".equals(old.getBelongInvoiceID())){
                                        logsByKey.put(logsDao.getLogsID(),logsDao);
                                    }
                                }
                            }else{
                                logsByKey.put(logsDao.getLogsID(),logsDao);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata1111:" + e.toString());
                        }
                    }
                } else {
                    deniedLogsCount++;
                }
            } else {
                deniedLogsCount++;
            }
            if (i == 999) {
                lastSyncTime = results.get(i).getUpdatedAt().getTime();
            }

        }

        if (results.size() >= 1000) {
            databaseAccess.getDatabase().beginTransaction();
            // Logs are saved from the deduplicated map, so each log ID is written at most once per
            // page. The map is cleared only after a full page.
            for(Map.Entry<String,LogsDao> entry:logsByKey.entrySet()){
                databaseAccess.insertLog(entry.getValue());
            }
            databaseAccess.getDatabase().setTransactionSuccessful();
            databaseAccess.getDatabase().endTransaction();
            logsByKey.clear();
            return true;
        }
        return false;
    }
    /**
     * Pages through time entries like downloadExpenses, recursing while a page holds 1000 rows.
     */
    private void downloadMyTimes( long lastExpendeSyncDate, Long trigger, MyApplication myApplication, DatabaseAccess databaseAccess) {
        ParseQuery<MyTime> query = ParseQuery.getQuery(MyTime.class);
        query.whereGreaterThan("updatedAt", new Date(lastExpendeSyncDate));
        if (trigger==0) {
            query.whereEqualTo("syncStatus", 0);
        }
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("updatedAt");
        query.setLimit(1000);
        List<MyTime> results=null;
        try {
            results = query.find();
        } catch (ParseException e1) {
            e1.printStackTrace();
            results=new ArrayList<>();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1, myApplication);
        }
        AppLog.logInfo("downloadMyTimeData===" + results.size());
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).getACL() != null) {
                if (results.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    if (!(results.get(i).getString("timeID") == null)) {
                        try {
                           MyTimeDao myTimeDao=convertTime(results.get(i));
                            myTimeDaos.add(myTimeDao);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata:" + e.toString());
                        }
                    }
                }
            }
            if (i == 999) {
                lastExpendeSyncDate = results.get(i).getUpdatedAt().getTime();
            }
        }
        if (results.size() >= 1000) {
            databaseAccess.getDatabase().beginTransaction();
            for (MyTimeDao myTimeDao : myTimeDaos) {
                databaseAccess.insertTimeMoney(myTimeDao);
            }

            databaseAccess.getDatabase().setTransactionSuccessful();
            databaseAccess.getDatabase().endTransaction();
            myTimeDaos.clear();
            results.clear();
            // The finished query is cancelled and its results cleared before recursing, since the
            // recursive call builds a new query.
            query.cancel();
            downloadMyTimes( lastExpendeSyncDate, trigger,myApplication,databaseAccess);
        }

    }


    private boolean downloadPayHistories( long lastExpendeSyncDate, Long trigger, MyApplication myApplication, DatabaseAccess databaseAccess) {
        AppLog.logInfo("downloadPayHistoryData2222===");
            ParseQuery<PayHistory> query = ParseQuery.getQuery(PayHistory.class);
            query.whereGreaterThan("updatedAt", new Date(lastExpendeSyncDate));
            if (trigger==0) {
                query.whereEqualTo("syncStatus", 0);
            }
            query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
            query.orderByAscending("updatedAt");
            // Pay histories use pages of 500, so the last-row index (499) and the full-page check
            // below must match this limit.
            query.setLimit(500);
            List<PayHistory> results=null;
            try {
                results = query.find();
            } catch (ParseException e1) {
                e1.printStackTrace();
                results=new ArrayList<>();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e1, myApplication);
            }

            AppLog.logInfo("downloadPayHistoryData===" + results.size());
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).getACL() != null) {
                    if (results.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                        if (!(results.get(i).getString("payHistoryID") == null)) {
                            try {
                                PayHistoryDao p1 = toPayHistoryDao(results.get(i));
                                payHistories.add(p1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppLog.logDebug("invoicedata:" + e.toString());
                            }
                        }
                    } else {
                        // Rows the user cannot read, or that have no ACL, add to companySyncSlot.
                        companySyncSlot++;
                    }
                } else {
                    companySyncSlot++;
                }

                if (i == 499) {
                    lastSyncTime = results.get(i).getUpdatedAt().getTime();
                }
            }
            if (results.size() >= 500) {
                    databaseAccess.getDatabase().beginTransaction();
                    for (PayHistoryDao payHistoryDao : payHistories) {
                        databaseAccess.insertPayHistory(payHistoryDao);
                    }
                    databaseAccess.getDatabase().setTransactionSuccessful();
                    databaseAccess.getDatabase().endTransaction();
                    payHistories.clear();
                return true;

            }else {
                return false;
            }

    }

    /**
     * Downloads company k's logo into local storage and points sCurrentCompany at it, or clears
     * the path and deletes the old file when the server has no usable image.
     */
    private void syncCompanyImage(List<Company> company, int k, CompanyDao sCurrentCompany, MyApplication myApplication, CompanyDao oldCurrentCompany) {

        String path = InvoiceFiles.getStorageRoot(myApplication) + "/TinyInvoice/download/";
        // A previous logo stored outside the download folder moves the target to the logo folder
        // instead.
        if (oldCurrentCompany != null && oldCurrentCompany.getImageInLocalpath() != null) {
            if (!oldCurrentCompany.getImageInLocalpath().contains(path)) {
                path = InvoiceFiles.getStorageRoot(myApplication) + "/TinyInvoice/logo/";
            }
        }

        String companyPath = path;
        // Only rows with syncStatus 0 download an image. Any other status just deletes the old
        // local file.
        if (company.get(k).getNumber("syncStatus").intValue() == 0) {
            InvoiceFiles.createAppDirectories(myApplication);
            ParseFile parCompanyImg = (ParseFile) company.get(k).get("companyImage");
            try {
                if (parCompanyImg != null) {
                    // An image with no data, a placeholder name, or no file at all sets the local
                    // path to null and deletes the old file.
                    if (parCompanyImg.getData().length > 0) {
                        if (!parCompanyImg.getName().contains("Empty") && !parCompanyImg.getName().equals("")) {
                            saveFile(parCompanyImg.getData(), companyPath, parCompanyImg.getName());
                            sCurrentCompany.setImageInLocalpath(companyPath + parCompanyImg.getName());
                        } else {
                            sCurrentCompany.setImageInLocalpath(null);
                            if (oldCurrentCompany != null)
                                deleteFile(oldCurrentCompany.getImageInLocalpath());
                        }
                    } else {
                        sCurrentCompany.setImageInLocalpath(null);
                        if (oldCurrentCompany != null)
                            deleteFile(oldCurrentCompany.getImageInLocalpath());
                    }
                } else {
                    sCurrentCompany.setImageInLocalpath(null);
                    if (oldCurrentCompany != null)
                        deleteFile(oldCurrentCompany.getImageInLocalpath());
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // When not auto-syncing, the login-download handler is sent message 102 if one
                // exists. Otherwise up to three attempts are made, each showing the connect dialog,
                // before the counter is reset and the method gives up.
                if (!myApplication.isAutoSync()) {
                    if (myApplication.getLoginDownloadHandler() != null) {
                        Message message = new Message();
                        message.what = 102;
                        myApplication.getLoginDownloadHandler().sendMessage(message);
                        return;
                    } else {
                        if (++companyRetryCount >= 3) {
                            companyRetryCount = 0;
                            return;
                        } else {
                            myApplication.getBaseActivity().connectDialog();
                            // The retry is a recursive call, and companyRetryCount is shared by
                            // the instance, so it is only reset after the third failure.
                            syncCompanyImage(company, k, sCurrentCompany, myApplication, oldCurrentCompany);
                        }
                    }

                }
                // This runs after a failed download during auto-sync, and after the retry branch
                // returns.
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
            }
        } else {
            if (oldCurrentCompany != null)
                deleteFile(oldCurrentCompany.getImageInLocalpath());
        }
    }

    /**
     * Expense counterpart of syncCompanyImage. Here the download runs for any syncStatus other
     * than 1, and a missing image sets an empty string rather than null.
     */
    private void syncExpenseImage(List<Expense> results, int i, ExpensesDao expensesDao, MyApplication myApplication, ExpensesDao oldExpense) {
        String downLoadPath = InvoiceFiles.getStorageRoot(myApplication) + "/TinyInvoice/download/";
        if (oldExpense != null && oldExpense.getExpenseImage() != null) {
            // When the previous image already lies in the download folder, the new file goes to
            // the Expenses folder instead.
            if (oldExpense.getExpenseImage().contains(downLoadPath)) {
                downLoadPath = InvoiceFiles.getStorageRoot(myApplication) + "/TinyInvoice/Expenses/";
            }
        }
        String imagePath = downLoadPath;
        if (results.get(i).getNumber("syncStatus").intValue() != 1) {
            InvoiceFiles.createAppDirectories(myApplication);
            ParseFile parseFile = (ParseFile) results.get(i).get("expenseImage");
            try {
                if (parseFile != null) {
                    if (!parseFile.getName().contains("Empty") && !parseFile.getName().equals("")) {
                        saveFile(parseFile.getData(), imagePath, parseFile.getName());
                        expensesDao.setExpenseImage(imagePath + parseFile.getName());
                    } else {
                        expensesDao.setExpenseImage("");
                        if (oldExpense != null)
                            deleteFile(oldExpense.getExpenseImage());
                    }
                } else {
                    expensesDao.setExpenseImage("");
                    if (oldExpense != null)
                        deleteFile(oldExpense.getExpenseImage());
                }
            } catch (ParseException e) {
                e.printStackTrace();
                AppLog.logDebug(" expenses:" + e.toString());
                if (!myApplication.isAutoSync()) {
                    if (myApplication.getLoginDownloadHandler() != null) {
                        Message message = new Message();
                        message.what = 102;
                        myApplication.getLoginDownloadHandler().sendMessage(message);
                        return;
                    } else {
                        // Expense image retries use the static categorySyncCount with a limit of
                        // five, so this limit applies across all instances.
                        if (++categorySyncCount >= 5) {
                            categorySyncCount = 0;
                            return;
                        } else {
                            myApplication.getBaseActivity().connectDialog();
                            syncExpenseImage(results, i, expensesDao, myApplication, oldExpense);
                        }
                    }
                }
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
            }
        } else {
            if (oldExpense != null)
                deleteFile(oldExpense.getExpenseImage());
        }
    }
    /**
     * 存储图片文件
     */
    public static void saveFile(byte[] data, String pathString, String filename) {
        // The name is appended directly to pathString, so only a bare name keeps the write inside
        // the target folder; a rejected name is logged and nothing is written.
        if (!isPlainFileName(filename)) {
            AppLog.logDebug("saveFile2:" + filename);
            return;
        }
        // Missing parent folders are created first, because FileOutputStream fails when the
        // directory does not exist.
        File destDir = new File(pathString);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File myCaptureFile = null;
        try {
            // pathString must end with a separator, since the two strings are joined without one.
            myCaptureFile = new File(pathString + filename);
            // An existing file is deleted before writing, so the new bytes replace the old file
            // completely.
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
                AppLog.logDebug("myCaptureFile=:" + myCaptureFile.getAbsolutePath());
            }
            fos = new FileOutputStream(myCaptureFile);
            bos = new BufferedOutputStream(fos);

            bos.write(data);
            bos.flush();
            // Closing here on success means the finally block closes bos a second time; that
            // second close is harmless. On an exception, only bos is closed in finally, which also
            // closes the fos it wraps.
            bos.close();
            fos.close();
            // This counter is incremented only after a full write and flush, so it counts
            // completed saves.
            expenseCategorySyncSlot++;
        } catch (Exception e) {
            AppLog.logDebug("saveFile2:" + e.toString());
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLog.logDebug("saveFile2printStackTrace:" + e.toString());
                }
            }

        }

    }

    /**
     * Accepts null or a bare name with no directory part; rejects "." and "..", so "a/b.jpg" or
     * "../x" make saveFile return without writing anything.
     */
    private static boolean isPlainFileName(String name) {
        return name == null || (new File(name).getName().equals(name)
                && !".".equals(name) && !"..".equals(name));
    }

    /**
     * Downloads the signature and images of record i into local files and updates the paths in
     * invoiceDao; for a record with syncStatus 1 it removes the local files of oldinvoiceDao
     * instead.
     */
    private void syncInvoiceImages(List<Invoice> list, int i, InvoiceDao invoiceDao, MyApplication myApp, InvoiceDao oldinvoiceDao) {
        String pathString = InvoiceFiles.getStorageRoot(myApp) +
                "/TinyInvoice/download/";
        // Old files stored outside the download folder keep their folder, so new files go into
        // invoicesPhoto and the stale-file cleanup below checks the same folder.
        if(oldinvoiceDao!=null&&oldinvoiceDao.getInvoiceImage0()!=null&&!"".endsWith(oldinvoiceDao.getInvoiceImage0())&&
                !oldinvoiceDao.getInvoiceImage0().contains(pathString)){
            pathString = InvoiceFiles.getStorageRoot(myApp) +
                    "/TinyInvoice/invoicesPhoto/";
        }
        // syncStatus 1 is handled as a removed record, and the else branch only deletes files.
        if (list.get(i).getNumber("syncStatus").intValue() != 1) {
            // The preparation step runs once per list, when the first record is handled.
            if (i == 0) {
                InvoiceFiles.createAppDirectories(myApp);
            }
            ParseFile file_sign;
            try {
                file_sign = (ParseFile) list.get(i).get("invoiceSign");
                // A name containing "Empty", or an empty name, means there is no signature, so the
                // stored path is cleared and the old file is deleted.
                if (file_sign != null && !file_sign.getName().contains("Empty") && !"".equals(file_sign.getName())) {
                    AppLog.logDebug("file_signException=:" + file_sign.getName());
                    // Here the signature is saved under the name the server gives, which saveFile
                    // rejects if it contains a path separator.
                    saveFile(file_sign.getData(), pathString, file_sign.getName());
                    invoiceDao.setInvoiceSign(pathString + file_sign.getName());
                } else {
                    invoiceDao.setInvoiceSign(null);
                    if(oldinvoiceDao != null){
                        deleteFile(oldinvoiceDao.getInvoiceSign());
                    }
                }
                String imageUrls[] = {};
                // The attachment names are split on "|". A trailing separator leaves an empty last
                // element, which is dropped from the count. For example, "a|b|" splits into
                // ["a","b",""], so m is 2.
                if (invoiceDao.getInvAttachmentName() != null && invoiceDao.getInvAttachmentName().length() > 0) {
                    imageUrls = invoiceDao.getInvAttachmentName().split("[|]");
                }
                int m = imageUrls.length;
                if (m > 0 && imageUrls[imageUrls.length - 1].isEmpty()) {
                    m = imageUrls.length - 1;
                }
                AppLog.logDebug("imageNames:" + imageUrls.length);
                // Only slots 0 to 3 have setters; for j of 4 or more the file is saved but no path
                // is recorded.
                for (int j = 0; j < m; j++) {
                    ParseFile file = (ParseFile) list.get(i).get("invoiceImage" + j);
                    // Image files are named by invoice ID and slot. For example, invoice "X" slot
                    // 1 becomes "X_1_.jpg", which the cleanup below rebuilds from the old record's
                    // ID.
                    String filename = invoiceDao.getInvoiceID() + "_" + j + "_.jpg";
                    if (file != null && !file.getName().contains("Empty") && !"".equals(file.getName())) {
                        AppLog.logDebug("pathString=:" + pathString+",filename:"+filename);
                        AppLog.logDebug("file.getName()=:" + file.getName());
                        saveFile(file.getData(), pathString, filename);
                        switch (j){
                            case 0:
                                invoiceDao.setInvoiceImage0(pathString+filename);
                                break;
                            case 1:
                                invoiceDao.setInvoiceImage1(pathString+filename);
                                break;
                            case 2:
                                invoiceDao.setInvoiceImage2(pathString+filename);
                                break;
                            case 3:
                                invoiceDao.setInvoiceImage3(pathString+filename);
                                break;
                        }
                    } else {
                        switch (j){
                            case 0:
                                invoiceDao.setInvoiceImage0(null);
                                break;
                            case 1:
                                invoiceDao.setInvoiceImage1(null);
                                break;
                            case 2:
                                invoiceDao.setInvoiceImage2(null);
                                break;
                            case 3:
                                invoiceDao.setInvoiceImage3(null);
                                break;
                        }
                    }
                }
                // With no attachment names, m was 0 and no image was read; only then are the names
                // filled in from another source.
                if(invoiceDao.getInvAttachmentName() == null || (invoiceDao.getInvAttachmentName()!= null && invoiceDao.getInvAttachmentName().length() == 0)){
                    AppLog.logDebug("getInvAttachmentName1111=:");
                    invoiceDao = SyncManager.getInstance().fillAttachmentNames(invoiceDao);
                }
                // Delete old images beyond the current attachment count
                if (oldinvoiceDao != null && oldinvoiceDao.getInvAttachmentName() != null &&
                        oldinvoiceDao.getInvAttachmentName().length() > 0) {
                    AppLog.logDebug("getInvAttachmentName1111=:");
                    AppLog.logDebug("imageNames=:" + imageUrls.length );
                    final String imageOldUrls[] = oldinvoiceDao.getInvAttachmentName().split("[|]");
                    int k = imageOldUrls.length;
                    if (k > 0 && imageOldUrls[imageOldUrls.length - 1].isEmpty()) {
                        k = imageOldUrls.length - 1;
                    }
                    // Old images in slots at or above the new count m are deleted, so removing
                    // attachments removes their files. For example, 3 old slots and 1 new slot
                    // deletes slots 1 and 2.
                    for (int j = 0; j < k; j++) {
                        if(j >= m){
                            AppLog.logDebug("imageNames111=:" + m+",j:"+j);
                            deleteFileInFolder(pathString, oldinvoiceDao.getInvoiceID() + "_" + j + "_.jpg");
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
                AppLog.logWarning("file3:" + e.toString());
                // Recovery is done only for manual sync. With a login-download handler, message 102
                // is posted and the method returns before the session error handling below.
                if (!myApp.isAutoSync()) {
                    if (myApp.getLoginDownloadHandler() != null) {
                        Message message = new Message();
                        message.what = 102;
                        myApp.getLoginDownloadHandler().sendMessage(message);
                        return;
                    }
                    myApp.getBaseActivity().connectDialog();
                    // The shared static counter caps the retries from saveInvoiceImageFiles at 5.
                    // After that it is reset to 0 and the method returns without session error
                    // handling.
                    clientSyncSlot++;
                    if(clientSyncSlot >= 5){
                        clientSyncSlot = 0;
                        return;
                    }
                    saveInvoiceImageFiles(list, i, invoiceDao, myApp, oldinvoiceDao);
                }
                // The listener is cleared before the ParseException is passed on, so no earlier
                // listener receives this error.
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApp);

            }
        } else {
            if (oldinvoiceDao != null) {
                //如果条目被删除则文件也一并删除
                deleteFile(oldinvoiceDao.getInvoiceSign());
                if (oldinvoiceDao.getInvAttachmentName() != null && oldinvoiceDao.getInvAttachmentName().length() > 0) {
                    final String imageOldUrls[] = oldinvoiceDao.getInvAttachmentName().split("[|]");
                    int m = imageOldUrls.length;
                    if (m > 0 && imageOldUrls[imageOldUrls.length - 1].isEmpty()) {
                        m = imageOldUrls.length - 1;
                    }
                    for (int j = 0; j < m; j++) {
                        deleteFileInFolder(pathString, oldinvoiceDao.getInvoiceID() + "_" + j + "_.jpg");
                    }
                }
            }
        }
    }
    /**
     * Works like syncInvoiceImages, except the signature is always saved as
     * "<invoiceID>_sign.png", and the method calls itself again after a ParseException.
     */
    private void saveInvoiceImageFiles(List<Invoice> list, int i, InvoiceDao invoiceDao, MyApplication myApp, InvoiceDao oldinvoiceDao) {
        AppLog.logDebug("saveInvoiceImageFile1=:" );
        String pathString = InvoiceFiles.getStorageRoot(myApp) +
                "/TinyInvoice/download/";
        if(oldinvoiceDao != null && oldinvoiceDao.getInvoiceImage0() != null && !"".endsWith(oldinvoiceDao.getInvoiceImage0()) &&
        !oldinvoiceDao.getInvoiceImage0().contains(pathString)){
            AppLog.logDebug("oldinvoiceDao.getInvoiceImage0():" + oldinvoiceDao.getInvoiceImage0());
            pathString = InvoiceFiles.getStorageRoot(myApp) +
                    "/TinyInvoice/invoicesPhoto/";
        }
        if (list.get(i).getNumber("syncStatus").intValue() != 1) {
            if (i == 0) {
                InvoiceFiles.createAppDirectories(myApp);
            }
            ParseFile file_sign;
            try {
                file_sign = (ParseFile) list.get(i).get("invoiceSign");
                String filename = list.get(i).getString("invoiceID")+"_sign.png";
                // getData is called here, which downloads the file before its name is checked, and
                // can throw the ParseException handled below.
                if (file_sign != null && file_sign.getData().length > 0 && !file_sign.getName().contains("Empty")) {
                    AppLog.logDebug("file_signException=:" + file_sign.getName());
                    saveFile(file_sign.getData(), pathString, filename);
                    invoiceDao.setInvoiceSign(pathString + filename);
                } else {
                    invoiceDao.setInvoiceSign(null);
                    if(oldinvoiceDao != null){
                        deleteFile(oldinvoiceDao.getInvoiceSign());
                    }
                }
                String imageUrls[] = {};
                if (invoiceDao.getInvAttachmentName() != null && invoiceDao.getInvAttachmentName().length() > 0) {
                    imageUrls = invoiceDao.getInvAttachmentName().split("[|]");
                }
                int m = imageUrls.length;
                if (m > 0 && imageUrls[imageUrls.length - 1].isEmpty()) {
                    m = imageUrls.length - 1;
                }
                for (int j = 0; j < m; j++) {
                    ParseFile file = (ParseFile) list.get(i).get("invoiceImage" + j);
                    String imageFilename = invoiceDao.getInvoiceID() + "_" + j + "_.jpg";
                    if (file != null && !file.getName().contains("Empty") && !"".equals(file.getName())) {
                        // The file is written as imageFilename, but the recorded path uses the
                        // server name file.getName(). The two match only when the server name
                        // equals that pattern.
                        saveFile(file.getData(), pathString, imageFilename);
                        switch (j){
                            case 0:
                                invoiceDao.setInvoiceImage0(pathString+file.getName());
                                break;
                            case 1:
                                invoiceDao.setInvoiceImage1(pathString+file.getName());
                                break;
                            case 2:
                                invoiceDao.setInvoiceImage2(pathString+file.getName());
                                break;
                            case 3:
                                invoiceDao.setInvoiceImage3(pathString+file.getName());
                                break;
                        }
                    } else {
                        switch (j){
                            case 0:
                                invoiceDao.setInvoiceImage0(null);
                                break;
                            case 1:
                                invoiceDao.setInvoiceImage1(null);
                                break;
                            case 2:
                                invoiceDao.setInvoiceImage2(null);
                                break;
                            case 3:
                                invoiceDao.setInvoiceImage3(null);
                                break;
                        }
                    }
                }
                // Delete old images beyond the current attachment count
                if (oldinvoiceDao != null && oldinvoiceDao.getInvAttachmentName() != null &&
                        oldinvoiceDao.getInvAttachmentName().length() > 0) {
                    final String imageOldUrls[] = oldinvoiceDao.getInvAttachmentName().split("[|]");
                    int k = imageOldUrls.length;
                    if (k > 0 && imageOldUrls[imageOldUrls.length - 1].isEmpty()) {
                        k = imageOldUrls.length - 1;
                    }
                    for (int j = 0; j < k; j++) {
                        if(j >= m){
                            deleteFileInFolder(pathString, oldinvoiceDao.getInvoiceID() + "_" + j + "_.jpg");
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
                AppLog.logWarning("file3:" + e.toString());
                if (!myApp.isAutoSync()) {
                    if (myApp.getLoginDownloadHandler() != null) {
                        Message message = new Message();
                        message.what = 102;
                        myApp.getLoginDownloadHandler().sendMessage(message);
                        return;
                    }
                    myApp.getBaseActivity().connectDialog();
                    clientSyncSlot++;
                    if(clientSyncSlot >= 5){
                        clientSyncSlot = 0;
                        return;
                    }
                    // This is a recursive retry with the same arguments. Termination depends only
                    // on clientSyncSlot reaching 5 or on a later attempt succeeding.
                    saveInvoiceImageFiles(list, i, invoiceDao, myApp, oldinvoiceDao);
                }
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApp);

            }
        } else {
            if (oldinvoiceDao != null) {
                //如果条目被删除则文件也一并删除
                deleteFile(oldinvoiceDao.getInvoiceSign());
                if (oldinvoiceDao.getInvAttachmentName() != null && oldinvoiceDao.getInvAttachmentName().length() > 0) {
                    final String imageOldUrls[] = oldinvoiceDao.getInvAttachmentName().split("[|]");
                    int m = imageOldUrls.length;
                    // Unlike the other splits, there is no m > 0 check here. split never returns
                    // an empty array for a non-empty string whose parts are not all separators; an
                    // input of only "|" gives an empty array and index -1.
                    if (imageOldUrls[imageOldUrls.length - 1].isEmpty()) {
                        m = imageOldUrls.length - 1;
                    }
                    for (int j = 0; j < m; j++) {
                        deleteFileInFolder(pathString, oldinvoiceDao.getInvoiceID() + "_" + j + "_.jpg");
                    }
                }
            }
        }
    }

    /**
     * Maps a server Client to a ClientDao. syncStatus, updatedAt and accessDate are dereferenced
     * without null checks, so a record missing any of them throws NullPointerException.
     */
    private ClientDao toClientDao(Client client) {
        ClientDao client_info = new ClientDao();
        client_info.setClientDBID(client.getString("clientDBID"));
        client_info.setObjectId(client.getObjectId());


        client_info.setTerms(client.getString("terms"));
        client_info.setContactName(client.getString("contactName"));
        client_info.setBillingAreaAddress(client.getString("billingAreaAddress"));
        client_info.setSyncStatus(client.getNumber("syncStatus").intValue());
        client_info.setUpdatedAt(AppUtils.formatDate(client.getUpdatedAt()));
        client_info.setBillingCityAddress(client.getString("billingCityAddress"));
        client_info.setShippingCounrtyAddress(client.getString("shippingCounrtyAddress"));
        client_info.setAccessDate(AppUtils.formatDate(client.getDate("accessDate")));
        client_info.setNote(client.getString("note"));
        // A missing isDelete is read as 0.
        if (client.getNumber("isDelete") == null) {
            client_info.setIsDelete(0);
        } else {
            client_info.setIsDelete(client.getNumber("isDelete").intValue());
        }
        client_info.setNowPhone(client.getString("nowPhone"));
        client_info.setNowMobile(client.getString("nowMobile"));
        client_info.setShippingAreaAddress(client.getString("shippingAreaAddress"));
        client_info.setBillingCountryAddress(client.getString("billingCountryAddress"));
        client_info.setWebsite(client.getString("website"));
        client_info.setShippingCityAddress(client.getString("shippingCityAddress"));
        client_info.setEmail(client.getString("email"));
        client_info.setCompany(client.getString("company"));
        client_info.setFax(client.getString("fax"));
        // A missing shippingTo becomes "" rather than null.
        if (client.getString("shippingTo") != null) {
            client_info.setShippingTo(client.getString("shippingTo"));
        } else {
            client_info.setShippingTo("");
        }
        // The version fields are set only when present, so the Dao keeps its own default
        // otherwise.
        if (client.getString("dataCreationVersion") != null) {
            client_info.setDataCreationVersion(client.getString("dataCreationVersion"));
        }
        if (client.getString("dataUpdateVersion") != null) {
            client_info.setDataUpdateVersion(client.getString("dataUpdateVersion"));
        }
        client_info.setUpdatedAttime(client.getUpdatedAt().getTime());
        client_info.setAccessDatetime(client.getDate("accessDate").getTime());
        return client_info;
    }

    /**
     * Maps a Company to a CompanyDao. syncStatus, updatedAt and accessDate must be present, or a
     * NullPointerException follows.
     */
    private CompanyDao toCompanyDao(Company company) {
        CompanyDao companyDao = new CompanyDao();
        companyDao.setCompanyDBID(company.getString("companyDBID"));
        companyDao.setObjectId(company.getObjectId());
        companyDao.setUpdatedAt(AppUtils.formatDate(company.getUpdatedAt()));
        companyDao.setCompanyFax(company.getString("companyFax"));
        companyDao.setAddressArea(company.getString("addressArea"));
        companyDao.setAddressCountry(company.getString("addressCountry"));
        companyDao.setAddressWebsite(company.getString("addressWebsite"));
        companyDao.setCompanyPhoneNum(company.getString("companyPhoneNum"));
        companyDao.setCompanyMobileNum(company.getString("companyMobileNum"));
        companyDao.setCompanyName(company.getString("companyName"));
        companyDao.setSyncStatus(company.getNumber("syncStatus").intValue());

        companyDao.setCompanyContactName(company.getString("companyContactName"));

        companyDao.setAccessDate(AppUtils.formatDate(company.getDate("accessDate")));
        if (company.getNumber("primaryCompany") != null) {
            companyDao.setPrimaryCompany(company.getNumber("primaryCompany").intValue());
        }
        // myDetail is flattened to a comma-terminated string. For example, ["a","b"] becomes
        // "a,b,". A missing array gives "", and an entry that fails to read is skipped.
        JSONArray jsonArray = company.getJSONArray("myDetail");
        String tempString = "";
        if (jsonArray != null) {

            for (int i = 0; i < jsonArray.length(); i++) {

                // 解析出每个JSON对象
                try {
                    tempString = tempString + jsonArray.getString(i) + ",";
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        companyDao.setMyDetail(tempString);
        companyDao.setIsActiveBusiness(company.getString("isActiveBusiness"));
        companyDao.setCompanyEmail(company.getString("companyEmail"));
        companyDao.setAddressCity(company.getString("addressCity"));
        companyDao.setCompanyAddressDetail(company.getString("companyAddressDetail"));
        companyDao.setCompanyFieldName(company.getString("companyFieldName"));
        companyDao.setCompanyFieldContent(company.getString("companyFieldContent"));
        if (company.getString("dataCreationVersion") != null) {
            companyDao.setDataCreationVersion(company.getString("dataCreationVersion"));
        }
        if (company.getString("dataUpdateVersion") != null) {
            companyDao.setDataUpdateVersion(company.getString("dataUpdateVersion"));
        }
        companyDao.setUpdatedAttime(company.getUpdatedAt().getTime());
        companyDao.setAccessDatetime(company.getDate("accessDate").getTime());
        return companyDao;
    }

    /**
     * Maps a CompanyAddressDetail. Here syncStatus defaults to 0, and the optional strings are
     * copied only when present.
     */
    private CompanyAddressDetailDao toCompanyAddressDetailDao(CompanyAddressDetail addressDetail) {
        CompanyAddressDetailDao companyDetailDao = new CompanyAddressDetailDao();
        companyDetailDao.setAddressDetailID(addressDetail.getString("addressDetailID"));
        companyDetailDao.setUpdatedAt(AppUtils.formatDate(addressDetail.getUpdatedAt()));
        companyDetailDao.setObjectId(addressDetail.getObjectId());
        if (addressDetail.getNumber("syncStatus") == null) {
            companyDetailDao.setSyncStatus(0);
        } else {
            companyDetailDao.setSyncStatus(addressDetail.getNumber("syncStatus").intValue());
        }

        if (addressDetail.getString("whichCompanyID") != null) {
            companyDetailDao.setWhichCompanyID(addressDetail.getString("whichCompanyID").toString());
        }

        if (addressDetail.getString("addressDetail") != null) {
            companyDetailDao.setAddressDetail(addressDetail.getString("addressDetail").toString());
        }


        companyDetailDao.setCreateDate(AppUtils.formatDate(addressDetail.getDate("createDate")));
        companyDetailDao.setAccessDate(AppUtils.formatDate(addressDetail.getDate("accessDate")));
        if (addressDetail.getString("dataCreationVersion") != null) {
            companyDetailDao.setDataCreationVersion(addressDetail.getString("dataCreationVersion").toString());
        }
        if (addressDetail.getString("dataUpdateVersion") != null) {
            companyDetailDao.setDataUpdateVersion(addressDetail.getString("dataUpdateVersion").toString());
        }
        return companyDetailDao;
    }

    /**
     * Maps a CompanyDetail. createDate, updatedAt and accessDate are dereferenced at the end, so
     * each must be present. A missing sortCode or isSystem becomes 0.
     */
    private CompanyDetailDao toCompanyDetailDao(CompanyDetail companyDetail) {
        CompanyDetailDao companyDetailDao = new CompanyDetailDao();
        companyDetailDao.setObjectId(companyDetail.getObjectId());
        companyDetailDao.setUpdatedAt(AppUtils.formatDate(companyDetail.getUpdatedAt()));

        companyDetailDao.setBelongComID(companyDetail.getString("belongComID"));

        companyDetailDao.setCompanyDetailDBID(companyDetail.getString("detailID"));

        companyDetailDao.setCreateDate(AppUtils.formatDate(companyDetail.getDate("createDate")));
        companyDetailDao.setAccessDate(AppUtils.formatDate(companyDetail.getDate("accessDate")));
        if (companyDetail.getNumber("sortCode") != null) {
            companyDetailDao.setSortCode(companyDetail.getNumber("sortCode").intValue());
        } else {
            companyDetailDao.setSortCode(0);
        }
        // A missing syncStatus leaves the Dao default in place, unlike the address and expense
        // mappers, which set 0.
        if (companyDetail.getNumber("syncStatus") != null) {
            companyDetailDao.setSyncStatus(companyDetail.getNumber("syncStatus").intValue());
        }

        companyDetailDao.setDetailName(companyDetail.getString("detailName"));
        companyDetailDao.setFieldContent(companyDetail.getString("fieldContent"));
        if (companyDetail.getNumber("isSystem") != null) {
            companyDetailDao.setIsSystem(companyDetail.getNumber("isSystem").intValue());
        } else {
            companyDetailDao.setIsSystem(0);
        }
        if (companyDetail.getString("dataCreationVersion") != null) {
            companyDetailDao.setDataCreationVersion(companyDetail.getString("dataCreationVersion"));
        }
        if (companyDetail.getString("dataUpdateVersion") != null) {
            companyDetailDao.setDataUpdateVersion(companyDetail.getString("dataUpdateVersion"));
        }
        companyDetailDao.setCreateDatetime(companyDetail.getDate("createDate").getTime());
        companyDetailDao.setUpdatedAttime(companyDetail.getUpdatedAt().getTime());
        companyDetailDao.setAccessDatetime(companyDetail.getDate("accessDate").getTime());
        return companyDetailDao;
    }

    /**
     * Maps an ExpenseCategory. A missing name becomes "", and a missing syncStatus or isDefault
     * becomes 0.
     */
    private ExpenseCategoryDao toExpenseCategoryDao(ExpenseCategory expenseCategory) {
        ExpenseCategoryDao expenseCategoryDao = new ExpenseCategoryDao();
        expenseCategoryDao.setExpCategoryID(expenseCategory.getString("expCategoryID"));
        expenseCategoryDao.setObjectId(expenseCategory.getObjectId());
        expenseCategoryDao.setUpdatedAt(AppUtils.formatDate(expenseCategory.getUpdatedAt()));
        if (expenseCategory.getString("expCategoryName") != null) {
            expenseCategoryDao.setExpCategoryName(expenseCategory.getString("expCategoryName").toString());
        } else {
            expenseCategoryDao.setExpCategoryName("");
        }

        expenseCategoryDao.setCreateDate(AppUtils.formatDate(expenseCategory.getDate("createDate")));
        if (expenseCategory.getNumber("syncStatus") == null) {
            expenseCategoryDao.setSyncStatus(0);
        } else {
            expenseCategoryDao.setSyncStatus(expenseCategory.getNumber("syncStatus").intValue());
        }
        if (expenseCategory.getNumber("isDefault") == null) {
            expenseCategoryDao.setIsDefault(0);
        } else {
            expenseCategoryDao.setIsDefault(expenseCategory.getNumber("isDefault").intValue());
        }
        expenseCategoryDao.setAccessDate(AppUtils.formatDate(expenseCategory.getDate("accessDate")));
        if (expenseCategory.getString("dataCreationVersion") != null) {
            expenseCategoryDao.setDataCreationVersion(expenseCategory.getString("dataCreationVersion").toString());
        }
        if (expenseCategory.getString("dataUpdateVersion") != null) {
            expenseCategoryDao.setDataUpdateVersion(expenseCategory.getString("dataUpdateVersion").toString());
        }
        return expenseCategoryDao;
    }

    /**
     * Nulls every cache rather than just emptying it, so any later use of these fields without a
     * null check throws. The checks make a repeated call harmless.
     */
    private void clearAll() {
        if (invoiceDaos != null) {
            invoiceDaos.clear();
            invoiceDaos = null;
        }
        if (invoiceFolders != null) {
            invoiceFolders.clear();
            invoiceFolders = null;
        }
        if (clients != null) {
            clients.clear();
            clients = null;
        }
        if (companies != null) {
            companies.clear();
            companies = null;
        }
        if (companyDetails != null) {
            companyDetails.clear();
            companyDetails = null;
        }
        if (companyAddressDetailDaos != null) {
            companyAddressDetailDaos.clear();
            companyAddressDetailDaos = null;
        }
        if (itemsDaos != null) {
            itemsDaos.clear();
            itemsDaos = null;
        }
        if (logs != null) {
            logs.clear();
            logs = null;
        }
        if (payHistories != null) {
            payHistories.clear();
            payHistories = null;
        }
        if (expensesDaos != null) {
            expensesDaos.clear();
            expensesDaos = null;
        }
        if (myTimeDaos != null) {
            myTimeDaos.clear();
            myTimeDaos = null;
        }
        if (invoices != null) {
            invoices.clear();
            invoices = null;
        }
        if (expenseCategories != null) {
            expenseCategories.clear();
            expenseCategories = null;
        }
        if (settings != null) {
            settings.clear();
            settings = null;
        }
        if (logsByKey != null) {
            logsByKey.clear();
            logsByKey = null;
        }
    }

    // Converts a parsed expense into an ExpensesDao row
    private ExpensesDao toExpenseDao(Expense expense) {
        // inCompanys, status, createDate, accessDate and updatedAt are read without null checks,
        // so the expense must carry all of them or this method throws.
        ExpensesDao expensesDao = new ExpensesDao();
        expensesDao.setExpenseID(expense.getString("expenseID"));
        expensesDao.setObjectId(expense.getObjectId());
        // The same timestamp is stored twice: formatted here and as epoch milliseconds at line
        // 183. The three date fields follow the same pattern.
        expensesDao.setUpdatedAt(AppUtils.format(expense.getUpdatedAt()));
        // A missing optional string is stored as "" so the row never holds null for these text
        // fields.
        if (expense.getString("expenseVondernName") != null) {
            expensesDao.setExpenseVondernName(expense.getString("expenseVondernName").toString());
        } else {
            expensesDao.setExpenseVondernName("");
        }
        if (expense.getString("expenseCategroy") != null) {
            expensesDao.setExpenseCategroy(expense.getString("expenseCategroy").toString());
        } else {
            expensesDao.setExpenseCategroy("");
        }
        if (expense.getNumber("expenseTotalAmount") != null) {
            // A present number becomes its double's string, so 12 is stored as "12.0", while a
            // missing one gets "0.00". Readers of this field must accept both forms. The same
            // applies to expenseTax and expenseTips.
            expensesDao.setExpenseTotalAmount(expense.getNumber("expenseTotalAmount").doubleValue() + "");
        } else {
            expensesDao.setExpenseTotalAmount("0.00");
        }
        expensesDao.setInCompanys((expense.getString("inCompanys").toString()));
        if (expense.getString("expenseDescription") != null) {
            expensesDao.setExpenseDescription(expense.getString("expenseDescription").toString());
        } else {
            expensesDao.setExpenseDescription("");
        }
        if (expense.getString("whichClient") != null) {
            expensesDao.setWhichClient(expense.getString("whichClient").toString());
        } else {
            expensesDao.setWhichClient("");
        }
        if (expense.getString("whichInvoiceID") != null) {
            expensesDao.setWhichInvoiceID(expense.getString("whichInvoiceID").toString());
        } else {
            expensesDao.setWhichInvoiceID("");
        }
        if (expense.getNumber("expenseTax") != null) {
            expensesDao.setExpenseTax(expense.getNumber("expenseTax").doubleValue() + "");
        } else {
            expensesDao.setExpenseTax("0.00");
        }
        if (expense.getString("invNum") != null) {
            expensesDao.setInvNum(expense.getString("invNum").toString());
        } else {
            expensesDao.setInvNum("");
        }
        if (expense.getString("expClientCompanyName") != null) {
            expensesDao.setExpClientCompanyName(expense.getString("expClientCompanyName").toString());
        } else {
            expensesDao.setExpClientCompanyName("");
        }
        expensesDao.setStatus(expense.getString("status").toString());
        expensesDao.setCreateDate(AppUtils.format(expense.getDate("createDate")));
        // A missing syncStatus is stored as 0.
        if (expense.getNumber("syncStatus") == null) {
            expensesDao.setSyncStatus(0);
        } else {
            expensesDao.setSyncStatus(expense.getNumber("syncStatus").intValue());
        }
        expensesDao.setAccessDate(AppUtils.format(expense.getDate("accessDate")));

        // Unlike the other strings, a missing version is not replaced with "" and the row keeps
        // whatever ExpensesDao starts with.
        if (expense.getString("dataCreationVersion") != null) {
            expensesDao.setDataCreationVersion(expense.getString("dataCreationVersion").toString());
        }
        if (expense.getString("dataUpdateVersion") != null) {
            expensesDao.setDataUpdateVersion(expense.getString("dataUpdateVersion").toString());
        }
        // The source key is "expenseTips" but the setter is setExpenseTip. The two names differ
        // and both must stay as they are.
        if (expense.getNumber("expenseTips") != null) {
            expensesDao.setExpenseTip(expense.getNumber("expenseTips").doubleValue() + "");
        } else {
            expensesDao.setExpenseTip("0.00");
        }

        expensesDao.setCreateDatetime(expense.getDate("createDate").getTime());
        expensesDao.setUpdatedAttime(expense.getUpdatedAt().getTime());
        expensesDao.setAccessDatetime(expense.getDate("accessDate").getTime());
        return expensesDao;
    }


    /**
     * Compresses a bitmap to JPEG bytes, lowering the quality until the result
     * is at most 100 KB (or the quality floor of 10 is reached).
     *
     * @param bmp bitmap
     * @return the JPEG bytes, or null if bmp is null
     */
    public static byte[] compressBitmap(Bitmap bmp) {

        ByteArrayOutputStream bos = null;
        if (null != bmp) {
            bos = new ByteArrayOutputStream();
            // The first pass at full quality lets small images skip the loop entirely.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            int options = 100;
            // Integer division means the loop only stops once the output is under 101 KB: 103,424
            // bytes gives 101 and keeps compressing, while 103,423 gives 100 and stops.
            while (bos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
                // compress() appends to the stream, so it must be emptied before each retry or the
                // sizes would add up.
                bos.reset();// 重置baos即清空baos
                // Qualities tried are 100 (line 201), 100 again, then 90 down to 10. When options
                // reaches 0, this branch runs a final pass at quality 10 and returns that result
                // even if it is still over the limit.
                if (options < 10) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 10, bos);
                    break;
                }
                bmp.compress(Bitmap.CompressFormat.JPEG, options, bos);
                options -= 10;// 每次都减少10
            }

            return bos.toByteArray();
        } else {
            return null;
        }

    }




	/**
	 * Builds a local InvoiceDao from a synced Invoice record. Missing numeric fields fall back to
	 * "0.00" or 0, missing text to "" or a fixed label, so later string-to-number parsing sees a
	 * value. Optional fields with no fallback keep whatever the new InvoiceDao holds.
	 */
	private InvoiceDao buildInvoiceDao(Invoice inv){
		InvoiceDao dao=new InvoiceDao();
		dao.setInvoiceID(inv.getString("invoiceID"));
		dao.setObjectId(inv.getObjectId());
		if (inv.getNumber("subTotalNum")!=null) {
			// Money is stored as the double's string form, so 12 becomes "12.0" here while a
			// missing value becomes "0.00". Code that reads these should parse them rather than
			// compare the text.
			dao.setSubTotalNum(inv.getNumber("subTotalNum").doubleValue()+"");
		}else {
			dao.setSubTotalNum("0.00");
		}

		if (inv.getNumber("syncStatus")!=null) {
			dao.setSyncStatus(inv.getNumber("syncStatus").intValue());
		}else {
			dao.setSyncStatus(0);
		}

		dao.setUpdatedAt(AppUtils.formatDate(inv.getUpdatedAt()));
		if (inv.getNumber("mySingleTaxNum")!=null) {
			dao.setMySingleTaxNum(inv.getNumber("mySingleTaxNum").doubleValue()+"");
		}else {
			dao.setMySingleTaxNum("0.00");
		}
		if (inv.getNumber("myCompoundTaxNum")!=null) {
			dao.setMycompoundTaxNum(inv.getNumber("myCompoundTaxNum").doubleValue()+"");
		}else {
			dao.setMycompoundTaxNum("0.00");
		}


		// Unlike dueDate and shipDate, accessDate is formatted without a null check here; its
		// epoch form below does fall back to 0.
		dao.setAccessDate(AppUtils.formatDate(inv.getDate("accessDate")));
		dao.setNote(inv.getString("note"));
		dao.setStatus(inv.getString("status"));
		if (inv.getNumber("balanceDue")!=null) {
			dao.setBalanceDue(inv.getNumber("balanceDue").doubleValue()+"");
		}else {
			dao.setBalanceDue("0.00");
		}
		dao.setInvoiceNum(inv.getString("invoiceNum"));
		if (inv.getNumber("paidNum")!=null) {
			dao.setPaidNum(inv.getNumber("paidNum").doubleValue()+"");
		}else {
			dao.setPaidNum("0.00");
		}

		dao.setInvoiceTerms(inv.getString("invoiceTerms"));


		if (inv.getString("inCompanys")!=null) {
			dao.setInCompanys(inv.getString("inCompanys"));
		}
		if(inv.getString("whoHas")!=null){
			dao.setWhoHas(inv.getString("whoHas"));
		}


		if (inv.getNumber("totalMoney")!=null) {
			dao.setTotalMoney(inv.getNumber("totalMoney").doubleValue()+"");
		}else {
			dao.setTotalMoney("0.00");
		}
		if (inv.getDate("dueDate")!=null) {
			dao.setDueDate(AppUtils.formatDate(inv.getDate("dueDate")));
		}

		if (inv.getNumber("shippingMoney") == null || "".equals(inv.getNumber("shippingMoney"))) {
			dao.setShippingMoney("0.00");
		}else {
			dao.setShippingMoney(inv.getNumber("shippingMoney").doubleValue()+"");
		}

		if (inv.getDate("shipDate")!=null) {
			dao.setShipDate(AppUtils.formatDate(inv.getDate("shipDate")));
		} else {
			dao.setShipDate("");
		}

		if (inv.getString("shipFOB") != null) {
			dao.setShipFOB(inv.getString("shipFOB"));
		}else {
			dao.setShipFOB("");
		}

		if (inv.getString("shipVia") != null) {
			dao.setShipVia(inv.getString("shipVia"));
		}else {
			dao.setShipVia("");
		}

		if (inv.getString("shipTracking") != null) {
			dao.setShipTracking(inv.getString("shipTracking"));
		}else {
			dao.setShipTracking("");
		}

		if(inv.getString("firstInvoiceTaxInclusive")!=null){
			dao.setFirstInvoiceTaxInclusive(inv.getString("firstInvoiceTaxInclusive"));
		}else {
			dao.setFirstInvoiceTaxInclusive("NO");
		}

		if(inv.getString("secondInvoiceTaxInclusive")!=null){
			dao.setSecondInvoiceTaxInclusive(inv.getString("secondInvoiceTaxInclusive"));
		}else {
			dao.setSecondInvoiceTaxInclusive("NO");
		}

		if (inv.getNumber("isSent")==null) {
			dao.setIsSent(0);
		}else {
			dao.setIsSent(inv.getNumber("isSent").intValue());
		}
		if (inv.getNumber("discount")!=null) {
			dao.setDiscount(inv.getNumber("discount").doubleValue()+"");
		}else {
			dao.setDiscount("0.00");
		}

		if (inv.getNumber("discountPercent")!=null) {
			dao.setDiscountPercent(inv.getNumber("discountPercent").doubleValue()+"");
		}else {
			dao.setDiscountPercent("0.00");
		}

		if (inv.getString("myCompoundTaxAbbr")!=null) {
			dao.setMyCompoundTaxAbbr(inv.getString("myCompoundTaxAbbr"));
		}else {
			dao.setMyCompoundTaxAbbr("Tax2");
		}

		dao.setInvoiceType(inv.getString("invoiceType"));
		if (inv.getString("mySingleTaxAbbr")!=null) {
			dao.setMySingleTaxAbbr(inv.getString("mySingleTaxAbbr"));
		}else {
			dao.setMySingleTaxAbbr("Vat");
		}

		if (inv.getDate("sortDate")!=null) {
			dao.setSortDate(AppUtils.formatDate(inv.getDate("sortDate")));
		}else {
			dao.setSortDate("");
		}
		if (inv.getString("sentStatus") != null) {
			dao.setSentStatus(inv.getString("sentStatus"));
		}else {
			dao.setSentStatus("");
		}

		if (inv.getNumber("creditMoney")!=null) {
			dao.setCreditMoney(inv.getNumber("creditMoney").doubleValue()+"");
		} else {
			dao.setCreditMoney("0.00");
		}
		if (inv.getNumber("withHoldingTax")!=null) {
			dao.setWithHoldingTax(inv.getNumber("withHoldingTax").doubleValue()+"");
		} else {
			dao.setWithHoldingTax("0.00");
		}
		if (inv.getNumber("withHoldingMoney")!=null) {
			dao.setWithHoldingMoney(inv.getNumber("withHoldingMoney").doubleValue()+"");
		} else {
			dao.setWithHoldingMoney("0.00");
		}

		// "Empty" is treated as no folder and stored as "", the same as a missing folder ID.
		if (inv.getString("belongFolderID") == null || "Empty".equals(inv.getString("belongFolderID"))) {
			dao.setBelongFolderID("");
		}else {
			dao.setBelongFolderID(inv.getString("belongFolderID"));
		}

		if (inv.getString("smsSentStatus")!=null) {
			dao.setSmsSentStatus(inv.getString("smsSentStatus"));
		}else {
			dao.setSmsSentStatus("");
		}

		// Stored as epoch milliseconds, with 0 meaning absent, rather than as the formatted string
		// used for the other dates.
		if (inv.getDate("constantCreateDate") != null) {
			dao.setConstantCreateDate(inv.getDate("constantCreateDate").getTime());
		} else {
			dao.setConstantCreateDate(0L);
		}


		// Builds a comma-terminated list that skips blank entries and any entry whose text already
		// appears in the list. For example, ["a","","b","a"] gives "a,b,". When the field is
		// absent, hasLogs is left unset instead of being set to "".
		if (inv.getJSONArray("hasLogs")!=null) {
			JSONArray jarray=inv.getJSONArray("hasLogs");
			String hasLogs="";
			if (jarray!=null) {
				for (int i = 0; i <jarray.length(); i++) {
					try {
						if (!"".equals(jarray.getString(i))) {
							// This is a substring test on the joined text, not an exact match on
							// whole entries.
							if (!hasLogs.contains(jarray.getString(i))) {
								hasLogs=hasLogs+jarray.getString(i)+",";
							}
						}
					} catch (JSONException e) {
						// A bad element is logged and skipped, and the rest of the array is still
						// read.
						e.printStackTrace();
					}
				}
			}
			dao.setHasLogs(hasLogs);
		}


		if (inv.getDate("createDate")!=null) {
			dao.setCreateDate(AppUtils.formatDate(inv.getDate("createDate")));
		}


		// Unlike hasLogs, duplicates are kept and an absent array still sets "". For example,
		// ["p1","p1"] gives "p1,p1,".
		JSONArray jarray=inv.getJSONArray("hasPayHistorys");
		String hasPayHistorys="";
		if (jarray!=null) {
			for (int i = 0; i <jarray.length(); i++) {
				try {
					if (!"".equals(jarray.getString(i))) {
						hasPayHistorys=hasPayHistorys+jarray.getString(i)+",";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		dao.setHasPayHistorys(hasPayHistorys);

		// These static counters are shared by every ParseSync and are cleared each time an invoice
		// is built.
		clientSyncCount=0;
		addressSyncCount=0;
		folderSyncCount=0;
		pendingMyTimeCount=0;
		clientSyncSlot=0;
		if (inv.getString("imageZeroName") != null) {
			dao.setImageZeroName(inv.getString("imageZeroName"));
		}


		if (inv.getString("imageZeroDescription") != null) {
			dao.setImageZeroDescription(inv.getString("imageZeroDescription"));
		}

		if (inv.getString("imageOneName") != null) {
			dao.setImageOneName(inv.getString("imageOneName"));
		}

		if (inv.getString("imageOneDescription") != null) {
			dao.setImageOneDescription(inv.getString("imageOneDescription"));
		}

		if (inv.getString("imageTwoName") != null) {
			dao.setImageTwoName(inv.getString("imageTwoName"));
		}

		if (inv.getString("imageTwoDescription") != null) {
			dao.setImageTwoDescription(inv.getString("imageTwoDescription"));
		}

		if (inv.getString("imageThreeName") != null) {
			dao.setImageThreeName(inv.getString("imageThreeName"));
		}

		if (inv.getString("imageThreeDescription") != null) {
			dao.setImageThreeDescription(inv.getString("imageThreeDescription"));
		}

		if (inv.getString("belongClientID") != null) {
			dao.setBelongClientID(inv.getString("belongClientID"));
		}

		if (inv.getString("invoiceClientCompanyName") != null)

		{
			dao.setInvoiceClientCompanyName(inv.getString("invoiceClientCompanyName"));
		}


		if (inv.getString("invoiceClientContactName") != null)

		{
			dao.setInvoiceClientContactName(inv.getString("invoiceClientContactName"));
		}

		if (inv.getString("invoiceClientPhone") != null) {

			dao.setInvoiceClientPhoneStr(inv.getString("invoiceClientPhone"));
		}

		if (inv.getString("invoiceClientMobile") != null) {

			dao.setInvoiceClientMobileStr(inv.getString("invoiceClientMobile"));
		}


		if (inv.getString("invoiceClientFax") != null) {

			dao.setInvoiceClientFaxStr(inv.getString("invoiceClientFax"));
		}


		if (inv.getString("invoiceClientWebsite") != null) {

			dao.setInvoiceClientWebsiteStr(inv.getString("invoiceClientWebsite"));
		}


		if (inv.getString("invoiceClientEmailStr") != null) {

			dao.setInvoiceClientEmailStr(inv.getString("invoiceClientEmailStr"));
		}

		if (inv.getString("invoiceClientBillingAreaAddress") != null) {

			dao.setInvoiceClientBillingAreaAddress(inv.getString("invoiceClientBillingAreaAddress"));
		}

		if (inv.getString("invoiceClientBillingCityAddress") != null) {

			dao.setInvoiceClientBillingCityAddress(inv.getString("invoiceClientBillingCityAddress"));
		}

		if (inv.getString("invoiceClientBillingCountryAddress") != null) {

			dao.setInvoiceClientBillingCountryAddress(inv.getString("invoiceClientBillingCountryAddress"));
		}


		if (inv.getString("invoiceClientShippingName") != null) {

			dao.setInvoiceClientShippingName(inv.getString("invoiceClientShippingName"));
		}


		if (inv.getString("invoiceClientShippingCounrtyAddress") != null) {

			dao.setInvoiceClientShippingCounrtyAddress(inv.getString("invoiceClientShippingCounrtyAddress"));
		}

		if (inv.getString("invoiceClientShippingCityAddress") != null) {

			dao.setInvoiceClientShippingCityAddress(inv.getString("invoiceClientShippingCityAddress"));
		}

		if (inv.getString("invoiceClientShippingAreaAddress") != null) {

			dao.setInvoiceClientShippingAreaAddress(inv.getString("invoiceClientShippingAreaAddress"));
		}

		if (inv.getString("invoiceClientNotes") != null) {

			dao.setInvoiceClientNoteStr(inv.getString("invoiceClientNotes"));
		}

		if (inv.getString("invoiceClientDefaultTerms") != null) {

			dao.setInvoiceClientDefaultTerms(inv.getString("invoiceClientDefaultTerms"));
		}


		if (inv.getString("dataCreationVersion") != null) {

			dao.setDataCreationVersion(inv.getString("dataCreationVersion"));
		}

		if (inv.getString("dataUpdateVersion") != null) {

			dao.setDataUpdateVersion(inv.getString("dataUpdateVersion"));
		}

		if (inv.getNumber("invTaxType") != null) {
			dao.setInvTaxType(inv.getNumber("invTaxType").intValue());
		} else {
			// A missing tax type defaults to 4, not 0.
			dao.setInvTaxType(4);
		}

		if (inv.getNumber("invUseSubTaxTwo") != null) {
			dao.setInvUseSubTaxTwo(inv.getNumber("invUseSubTaxTwo").intValue());
		}

		if (inv.getNumber("invTaxOneTotal") != null) {
			dao.setInvTaxOneTotal(inv.getNumber("invTaxOneTotal").doubleValue());
		} else {
			dao.setInvTaxOneTotal(0.0);
		}

		if (inv.getNumber("invTaxTwoTotal") != null) {
			dao.setInvTaxTwoTotal(inv.getNumber("invTaxTwoTotal").doubleValue());
		} else {
			dao.setInvTaxTwoTotal(0.0);
		}

		if (inv.getNumber("invUseWithHolding") != null) {
			dao.setInvUseWithHolding(inv.getNumber("invUseWithHolding").intValue());
		}

		if (inv.getString("invDeductedAbbr") != null) {
			dao.setInvDeductedAbbr(inv.getString("invDeductedAbbr"));
		}

		if (inv.getNumber("invDeductedTax") != null) {
			dao.setInvDeductedTax(inv.getNumber("invDeductedTax").doubleValue());
		} else {
			dao.setInvDeductedTax(0.0);
		}

		if (inv.getNumber("invDeductedTaxTotal") != null) {
			dao.setInvDeductedTaxTotal(inv.getNumber("invDeductedTaxTotal").doubleValue());
		} else {
			dao.setInvDeductedTaxTotal(0.0);
		}

		if (inv.getNumber("invPerItemInclusive") != null) {
			dao.setInvPerItemInclusive(inv.getNumber("invPerItemInclusive").intValue());
		}

		if (inv.getNumber("invPerItemTaxTotal") != null) {
			dao.setInvPerItemTaxTotal(inv.getNumber("invPerItemTaxTotal").doubleValue());
		} else {
			dao.setInvPerItemTaxTotal(0.0);
		}


		if (inv.getNumber("thisINVIsUpdated") != null) {
			dao.setThisINVIsUpdated(inv.getNumber("thisINVIsUpdated").intValue());
		} else {
			dao.setThisINVIsUpdated(0);
		}


		// A missing flag defaults to 1, so the invoice is shown unless the record says otherwise.
		if (inv.getNumber("thisINVNeedShow") != null) {
			dao.setThisINVNeedShow(inv.getNumber("thisINVNeedShow").intValue());
		} else {
			dao.setThisINVNeedShow(1);
		}


		if (inv.getString("PONumber") != null) {
			dao.setPONumber(inv.getString("PONumber"));
		} else {
			dao.setPONumber("");
		}

		if (inv.getString("invPayPalAddress") != null) {
			dao.setInvPayPalAddress(inv.getString("invPayPalAddress"));
		} else {
			dao.setInvPayPalAddress("");
		}

		if (inv.getString("invBankName") != null) {
			dao.setInvBankName(inv.getString("invBankName"));
		} else {
			dao.setInvBankName("");
		}

		if (inv.getString("invBeneficiaryName") != null) {
			dao.setInvBeneficiaryName(inv.getString("invBeneficiaryName"));
		} else {
			dao.setInvBeneficiaryName("");
		}

		if (inv.getString("invBeneficiaryAccountNumber") != null) {
			dao.setInvBeneficiaryAccountNumber(inv.getString("invBeneficiaryAccountNumber"));
		} else {
			dao.setInvBeneficiaryAccountNumber("");
		}

		if (inv.getString("invPaymentInfoNote") != null) {
			dao.setInvPaymentInfoNote(inv.getString("invPaymentInfoNote"));
		} else {
			dao.setInvPaymentInfoNote("");
		}

		if (inv.getString("invMakeChequesName") != null) {
			dao.setInvMakeChequesName(inv.getString("invMakeChequesName"));
		} else {
			dao.setInvMakeChequesName("");
		}

		if (inv.getString("invMakeChequesAddress") != null) {
			dao.setInvMakeChequesAddress(inv.getString("invMakeChequesAddress"));
		} else {
			dao.setInvMakeChequesAddress("");
		}


		if (inv.getNumber("thisPaymentIsUpdated") != null) {
			dao.setThisPaymentIsUpdated(inv.getNumber("thisPaymentIsUpdated").intValue());
		} else {
			dao.setThisPaymentIsUpdated(0);
		}


		if (inv.getNumber("isUseDiscountPercent") != null) {
			dao.setIsUseDiscountPercent(inv.getNumber("isUseDiscountPercent").intValue());
		} else {
			dao.setIsUseDiscountPercent(0);
		}

		if (inv.getString("withHoldingName") != null) {
			dao.setWithHoldingName(inv.getString("withHoldingName"));
		} else {
			dao.setWithHoldingName("Withholding Tax");
		}


		// The epoch-millisecond copies below sit alongside the formatted date strings set earlier.
		// A missing date becomes 0 here but "" or unset in the string form.
		dao.setUpdatedAttime(inv.getUpdatedAt().getTime());


		if (inv.getDate("createDate") != null) {
			dao.setCreateDatetime(inv.getDate("createDate").getTime());

		} else {
			dao.setCreateDatetime(0L);
		}

		if (inv.getDate("sortDate") != null) {
			dao.setSortDatetime(inv.getDate("sortDate").getTime());

		} else {
			dao.setSortDatetime(0L);
		}


		if (inv.getDate("shipDate") != null) {
			dao.setShipDatetime(inv.getDate("shipDate").getTime());

		} else {
			dao.setShipDatetime(0L);
		}

		if (inv.getDate("dueDate") != null) {
			dao.setDueDatetime(inv.getDate("dueDate").getTime());

		} else {
			dao.setDueDatetime(0L);
		}


		if (inv.getDate("accessDate") != null) {
			dao.setAccessDatetime(inv.getDate("accessDate").getTime());

		} else {
			dao.setAccessDatetime(0L);
		}

		// The payment-method display flags default to 1, meaning on, when missing.
		if (inv.getNumber("invIsShowPayPalOn") != null) {
			dao.setInvIsShowPayPalOn(inv.getNumber("invIsShowPayPalOn").intValue());
		} else {
			dao.setInvIsShowPayPalOn(1);
		}

		if (inv.getNumber("invIsShowBankTransferOn") != null) {
			dao.setInvIsShowBankTransferOn(inv.getNumber("invIsShowBankTransferOn").intValue());
		} else {
			dao.setInvIsShowBankTransferOn(1);
		}

		if (inv.getNumber("invIsShowChequesOn") != null) {
			dao.setInvIsShowChequesOn(inv.getNumber("invIsShowChequesOn").intValue());
		} else {
			dao.setInvIsShowChequesOn(1);
		}

		if (inv.getNumber("isPartialInv") != null) {
			dao.setIsPartialInv(inv.getNumber("isPartialInv").intValue());
		} else {
			dao.setIsPartialInv(0);
		}

		if (inv.getNumber("isCreateInv") != null) {
			dao.setIsCreateInv(inv.getNumber("isCreateInv").intValue());
		} else {
			dao.setIsCreateInv(0);
		}

		if (inv.getDate("latestPaymentDate") != null) {
			dao.setLatestPaymentDate(inv.getDate("latestPaymentDate").getTime());

		} else {
			dao.setLatestPaymentDate(0L);
		}


		if (inv.getString("invAttachmentName") != null) {
			dao.setInvAttachmentName(inv.getString("invAttachmentName"));
		}

		if (inv.getString("invAttachmentDescription") != null) {
			dao.setInvAttachmentDescription(inv.getString("invAttachmentDescription"));
		}
		// original balance = what is still due plus what was already paid
		double Paid = AppUtils.toDouble(dao.getBalanceDue()) + AppUtils.toDouble(dao.getPaidNum());
		// Balance 40.00 plus paid 60.00 stores an original of 100.00. It relies on balanceDue and
		// paidNum having been filled above, so this must stay after both.
		dao.setBalanceDueOriginal(AppUtils.formatDouble(Paid));
		return dao;
	}


	// Re-encodes the bitmap with a lowering quality while the result is over 100 KB.
	public static byte[] compressBitmapToBytes(Bitmap paramBitmap) {
		int i = 100;
		if (paramBitmap != null) {
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			paramBitmap.compress(Bitmap.CompressFormat.PNG, 100,
					localByteArrayOutputStream);
			// Size is checked in whole KB by integer division, so 102,400 bytes (exactly 100 KB)
			// stops the loop, and anything up to 103,423 bytes also passes.
			while (localByteArrayOutputStream.toByteArray().length / 1024 > 100) {
				// The stream is cleared before each re-encode so only the latest attempt is
				// measured and returned.
				localByteArrayOutputStream.reset();
				// Quality steps 100, 90, ..., 10. Once it drops to 0, one last pass at 10 is made
				// and the loop ends, so there are at most about a dozen encodes.
				if (i < 10) {
					paramBitmap.compress(Bitmap.CompressFormat.PNG, 10,
							localByteArrayOutputStream);
					break;
				}
				paramBitmap.compress(Bitmap.CompressFormat.PNG, i,
						localByteArrayOutputStream);
				i -= 10;
			}
			return localByteArrayOutputStream.toByteArray();
		}
		return null;
	}

    /**
     * Converts a cloud InvoiceFolder into a local InvoiceFolderDao. createDate, accessDate and
     * updatedAt are read without null checks, so a record missing any of them throws
     * NullPointerException; syncStatus defaults to 0 and whichCompany to an empty string.
     */
    private InvoiceFolderDao toInvoiceFolderDao(InvoiceFolder invoiceFolder) {
        InvoiceFolderDao invoiceFolderDao = new InvoiceFolderDao();
        invoiceFolderDao.setFolderID(invoiceFolder.getString("folderID"));
        invoiceFolderDao.setFolderName(invoiceFolder.getString("folderName"));
        invoiceFolderDao.setObjectId(invoiceFolder.getObjectId());
        //date - > string
        invoiceFolderDao.setUpdatedAt(AppUtils.formatDate(invoiceFolder.getUpdatedAt()));
        invoiceFolderDao.setFolderType(invoiceFolder.getNumber("folderType").intValue());
        if (invoiceFolder.getString("whichCompany") != null) {
            invoiceFolderDao.setWhichCompany(invoiceFolder.getString("whichCompany").toString());
        } else {
            invoiceFolderDao.setWhichCompany("");
        }
        invoiceFolderDao.setCreateDate(AppUtils.formatDate(invoiceFolder.getDate("createDate")));
        // Each date is stored twice, once as formatted text and once as epoch milliseconds, so
        // both forms must come from the same Date.
        invoiceFolderDao.setCreateDatetime(invoiceFolder.getDate("createDate").getTime());
        invoiceFolderDao.setUpdatedAttime(invoiceFolder.getUpdatedAt().getTime());
        if (invoiceFolder.getNumber("syncStatus") == null) {
            invoiceFolderDao.setSyncStatus(0);
        } else {
            invoiceFolderDao.setSyncStatus(invoiceFolder.getNumber("syncStatus").intValue());
        }

        // accessDate is required here, unlike in toItemsDao, where a missing access date falls
        // back to the current time.
        invoiceFolderDao.setAccessDate(AppUtils.formatDate(invoiceFolder.getDate("accessDate")));
        invoiceFolderDao.setCreateDatetime(invoiceFolder.getDate("createDate").getTime());
        invoiceFolderDao.setUpdatedAttime(invoiceFolder.getUpdatedAt().getTime());
        invoiceFolderDao.setAccessDatetime(invoiceFolder.getDate("accessDate").getTime());
        // Version strings are only set when present, so a missing value leaves whatever default
        // the DAO has rather than an empty string.
        if (invoiceFolder.getString("dataCreationVersion") != null) {
            invoiceFolderDao.setDataCreationVersion(invoiceFolder.getString("dataCreationVersion").toString());
        }
        if (invoiceFolder.getString("dataUpdateVersion") != null) {
            invoiceFolderDao.setDataUpdateVersion(invoiceFolder.getString("dataUpdateVersion").toString());
        }
        return invoiceFolderDao;
    }

    /**
     * Assigns new collections instead of clearing the old ones, so any caller still holding a
     * previous list keeps its contents unchanged.
     */
    private void clearAllDaos() {
        invoiceDaos = new ArrayList<>();
        invoiceFolders = new ArrayList<>();
        clients = new ArrayList<>();
        companies = new ArrayList<>();
        companyDetails = new ArrayList<>();
        companyAddressDetailDaos = new ArrayList<>();
        itemsDaos = new ArrayList<>();
        logs = new ArrayList<>();
        payHistories = new ArrayList<>();
        expensesDaos = new ArrayList<>();
        myTimeDaos = new ArrayList<>();
        invoices = new ArrayList<>();
        expenseCategories = new ArrayList<>();
        settings = new ArrayList<>();

        logsByKey = new HashMap<>();
    }


    /**
     * Converts a cloud Items object into an ItemsDao. syncStatus and updatedAt are read without
     * null checks, so records missing them throw; isDelete defaults to 0 and rate and cost default
     * to "0.0".
     */
    private ItemsDao toItemsDao(Items items) {
        ItemsDao itemsDao = new ItemsDao();
        itemsDao.setItemsDBID(items.getString("itemsDBID"));

        itemsDao.setObjectId(items.getObjectId());
        //date - > string
        itemsDao.setUpdatedAt(AppUtils.formatDate(items.getUpdatedAt()));
        itemsDao.setSyncStatus(items.getNumber("syncStatus").intValue());

        // The cloud field is read as "accessdate" in lower case, while the other converters read
        // "accessDate"; a missing value is replaced by the current time, so such items look
        // freshly accessed.
        if (items.getDate("accessdate") == null) {
            itemsDao.setAccessDate(AppUtils.formatDate(new Date()));
            itemsDao.setAccessDatetime(System.currentTimeMillis());
        } else {
            itemsDao.setAccessDatetime(items.getDate("accessdate").getTime());
            itemsDao.setAccessDate(AppUtils.formatDate(items.getDate("accessdate")));
        }
        itemsDao.setUpdatedAttime(items.getUpdatedAt().getTime());

        if (items.getNumber("isDelete") == null) {
            itemsDao.setIsDelete(0);
        } else {
            itemsDao.setIsDelete(items.getNumber("isDelete").intValue());
        }

        if (items.getNumber("itemRate") != null) {
            // Numbers are stored as strings through doubleValue, so an integer rate of 5 becomes
            // "5.0".
            itemsDao.setItemRate("" + items.getNumber("itemRate").doubleValue());
        } else {
            itemsDao.setItemRate("0.0");
        }
        if (items.getNumber("itemCost") != null) {
            itemsDao.setItemCost("" + items.getNumber("itemCost").doubleValue());
        } else {
            itemsDao.setItemCost("0.0");
        }
        itemsDao.setNowItemCode(items.getString("nowItemCode"));//itemcode
        // Company entries are joined with no separator, so ["a","b"] is stored as "ab"; an entry
        // that fails to read is skipped and the loop continues with the next one.
        JSONArray jsonArray = items.getJSONArray("inCompanys");
        String comapnylist = "";
        if (jsonArray != null) {
            for (int index = 0; index < jsonArray.length(); index++) {
                try {
                    comapnylist = comapnylist + jsonArray.getString(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        itemsDao.setInCompanys(comapnylist);
        itemsDao.setItemName(items.getString("itemName"));  //items describe
        if (items.getString("dataCreationVersion") != null) {
            itemsDao.setDataCreationVersion(items.getString("dataCreationVersion"));
        }
        if (items.getString("dataUpdateVersion") != null) {
            itemsDao.setDataUpdateVersion(items.getString("dataUpdateVersion"));
        }

        // Treats a missing unit and the literal "None" or "none" all as no unit, stored as an
        // empty string; other spellings such as "NONE" are kept as given.
        if (items.getString("itemUnit") != null&&!"None".equals(items.getString("itemUnit")) && !"none".equals(items.getString("itemUnit"))) {
            itemsDao.setItemUnit(items.getString("itemUnit"));
        } else {
            itemsDao.setItemUnit("");
        }
        return itemsDao;
    }

    /**
     * Does nothing for a null or empty path or a file that does not exist; the boolean result of
     * delete is ignored, so a failed delete goes unreported.
     */
    public static void deleteFile(String filePath) {
        if (filePath != null && !"".equals(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }

    }

    /**
     * Builds a LabelsDao from the entry at index i; i must be a valid index into
     * publicSettingList. Label texts are only set when present, while every display switch
     * defaults to 1 when the cloud value is null.
     */
    private LabelsDao toLabelsDao(List<PublicSettings> publicSettingList, int i, MyApplication app) {
        LabelsDao dao = new LabelsDao();

        dao.setLabelID(publicSettingList.get(i).getLabelsUUID());
        dao.setObjectId(publicSettingList.get(i).getObjectId());

        // updatedAt and accessDate are formatted without a null check, so their handling of null
        // depends on AppUtils.formatDate.
        dao.setUpdatedAt(AppUtils.formatDate(publicSettingList.get(i).getUpdatedAt()));

        if (publicSettingList.get(i).getSyncStatus() == null) {
            dao.setSyncStatus(0);
        } else {
            dao.setSyncStatus(publicSettingList.get(i).getSyncStatus().intValue());
        }

        dao.setAccessDate(AppUtils.formatDate(publicSettingList.get(i).getAccessDate()));
        if (publicSettingList.get(i).getLabel_HeaderInv() != null) {
            dao.setHeaders_invoice(publicSettingList.get(i).getLabel_HeaderInv().toString());
        }
        if (publicSettingList.get(i).getLabel_HeaderEst() != null) {
            dao.setHeaders_estimate(publicSettingList.get(i).getLabel_HeaderEst().toString());
        }
        if (publicSettingList.get(i).getLabel_HeaderPO() != null) {
            dao.setHeaders_purchaseprder(publicSettingList.get(i).getLabel_HeaderPO().toString());
        }
        if (publicSettingList.get(i).getLabel_HeaderCM() != null) {
            dao.setHeaders_CreditMomes(publicSettingList.get(i).getLabel_HeaderCM().toString());
        }
        if (publicSettingList.get(i).getLabel_HeaderBillTo() != null) {
            dao.setHeaders_billto(publicSettingList.get(i).getLabel_HeaderBillTo().toString());
        }
        if (publicSettingList.get(i).getLabel_HeaderFor() != null) {
            dao.setHeaders_for(publicSettingList.get(i).getLabel_HeaderFor().toString());
        }
        if (publicSettingList.get(i).getLabel_HeaderDate() != null) {
            dao.setHeaders_date(publicSettingList.get(i).getLabel_HeaderDate().toString());
        }
        if (publicSettingList.get(i).getLabel_HeaderInvNum() != null) {
            dao.setHeaders_invoicenum(publicSettingList.get(i).getLabel_HeaderInvNum().toString());
        }
        if (publicSettingList.get(i).getLabel_HeaderEstNum() != null) {
            dao.setHeaders_estimatenum(publicSettingList.get(i).getLabel_HeaderEstNum().toString());
        }
        if (publicSettingList.get(i).getLabel_HeaderPONum() != null) {
            dao.setHeaders_purchaseordernum(publicSettingList.get(i).getLabel_HeaderPONum().toString());
        }
        if (publicSettingList.get(i).getLabel_HeaderCMNum() != null) {
            dao.setHeaders_creditmomesnum(publicSettingList.get(i).getLabel_HeaderCMNum().toString());
        }
        if (publicSettingList.get(i).getLabel_HeaderDueDate() != null) {
            dao.setHeaders_duedate(publicSettingList.get(i).getLabel_HeaderDueDate().toString());
        }
        // Switch values are whole numbers taken through intValue, so a fractional cloud value is
        // truncated.
        if (publicSettingList.get(i).getIsUseHeaderDueDate() != null) {
            dao.setDuedate_switch(publicSettingList.get(i).getIsUseHeaderDueDate().intValue());
        } else {
            dao.setDuedate_switch(1);
        }
        if (publicSettingList.get(i).getLabel_Terms() != null) {
            dao.setHeaders_terms(publicSettingList.get(i).getLabel_Terms().toString());
        }
        if (publicSettingList.get(i).getIsUseTerms() != null) {
            dao.setTerms_switch(publicSettingList.get(i).getIsUseTerms().intValue());
        } else {
            dao.setTerms_switch(1);
        }
        if (publicSettingList.get(i).getLabel_ItemDescription() != null) {
            dao.setItems_description(publicSettingList.get(i).getLabel_ItemDescription().toString());
        }
        if (publicSettingList.get(i).getLabel_ItemQuantity() != null) {
            dao.setItems_quantity(publicSettingList.get(i).getLabel_ItemQuantity().toString());
        }
        if (publicSettingList.get(i).getLabel_ItemRate() != null) {
            dao.setItems_rate(publicSettingList.get(i).getLabel_ItemRate().toString());
        }
        if (publicSettingList.get(i).getLabel_ItemDiscount() != null) {
            dao.setItems_discount(publicSettingList.get(i).getLabel_ItemDiscount().toString());
        }
        if (publicSettingList.get(i).getLabel_ItemAmount() != null) {
            dao.setItems_amount(publicSettingList.get(i).getLabel_ItemAmount().toString());
        }
        if (publicSettingList.get(i).getIsUseItemRate() != null) {
            dao.setRate_switch(publicSettingList.get(i).getIsUseItemRate().intValue());
        } else {
            dao.setRate_switch(1);
        }
        if (publicSettingList.get(i).getIsUseItemQuantity() != null) {
            dao.setQuantity_switch(publicSettingList.get(i).getIsUseItemQuantity().intValue());
        } else {
            dao.setQuantity_switch(1);
        }
        if (publicSettingList.get(i).getIsUseItemAmount() != null) {
            dao.setAmount_switch(publicSettingList.get(i).getIsUseItemAmount().intValue());
        } else {
            dao.setAmount_switch(1);
        }
        if (publicSettingList.get(i).getLabel_summarySubtotal() != null) {
            dao.setSummary_subtotal(publicSettingList.get(i).getLabel_summarySubtotal().toString());
        }
        if (publicSettingList.get(i).getLabel_summaryDiscount() != null) {
            dao.setSummary_discount(publicSettingList.get(i).getLabel_summaryDiscount().toString());
        }
        if (publicSettingList.get(i).getLabel_summaryShipping() != null) {
            dao.setSummary_shipping(publicSettingList.get(i).getLabel_summaryShipping().toString());
        }
        if (publicSettingList.get(i).getLabel_summaryWithholding() != null) {
            dao.setSummary_withholding(publicSettingList.get(i).getLabel_summaryWithholding().toString());
        }
        if (publicSettingList.get(i).getLabel_summaryTotal() != null) {
            dao.setSummary_total(publicSettingList.get(i).getLabel_summaryTotal().toString());
        }
        if (publicSettingList.get(i).getLabel_summaryCredit() != null) {
            dao.setSummary_credit(publicSettingList.get(i).getLabel_summaryCredit().toString());
        }
        if (publicSettingList.get(i).getLabel_summaryPaid() != null) {
            dao.setSummary_paid(publicSettingList.get(i).getLabel_summaryPaid().toString());
        }
        if (publicSettingList.get(i).getLabel_summaryBalancedue() != null) {
            dao.setSummary_balancedue(publicSettingList.get(i).getLabel_summaryBalancedue().toString());
        }
        if (publicSettingList.get(i).getLabel_ShipTo() != null) {
            dao.setShipping_shipto(publicSettingList.get(i).getLabel_ShipTo().toString());
        }
        if (publicSettingList.get(i).getLabel_ShipVia() != null) {
            dao.setShipping_shipvia(publicSettingList.get(i).getLabel_ShipVia().toString());
        }
        if (publicSettingList.get(i).getLabel_ShipDate() != null) {
            dao.setShipping_shipdate(publicSettingList.get(i).getLabel_ShipDate().toString());
        }
        if (publicSettingList.get(i).getLabel_ShipTrackingNo() != null) {
            dao.setShipping_trackingno(publicSettingList.get(i).getLabel_ShipTrackingNo().toString());
        }
        if (publicSettingList.get(i).getLabel_ShipFOB() != null) {
            dao.setShipping_fob(publicSettingList.get(i).getLabel_ShipFOB().toString());
        }
        if (publicSettingList.get(i).getLabel_PaymentInfo() != null) {
            dao.setPaymentinfo_paymentinfo(publicSettingList.get(i).getLabel_PaymentInfo().toString());
        }
        if (publicSettingList.get(i).getLabel_ViaPaypal() != null) {
            dao.setPaymentinfo_viapaypal(publicSettingList.get(i).getLabel_ViaPaypal().toString());
        }
        if (publicSettingList.get(i).getLabel_BankTransfer() != null) {
            dao.setPaymentinfo_banktransfer(publicSettingList.get(i).getLabel_BankTransfer().toString());
        }
        if (publicSettingList.get(i).getLabel_ByCheck() != null) {
            dao.setPaymentinfo_bycheck(publicSettingList.get(i).getLabel_ByCheck().toString());
        }
        if (publicSettingList.get(i).getLabel_BeneficiaryName() != null) {
            dao.setPaymentinfo_beneficiaryname(publicSettingList.get(i).getLabel_BeneficiaryName().toString());
        }
        if (publicSettingList.get(i).getLabel_AccountNumber() != null) {
            dao.setPaymentinfo_accountnumber(publicSettingList.get(i).getLabel_AccountNumber().toString());
        }
        if (publicSettingList.get(i).getLabel_BankName() != null) {
            dao.setPaymentinfo_bankname(publicSettingList.get(i).getLabel_BankName().toString());
        }


        if (publicSettingList.get(i).getIsUseInvHeader() != null) {
            dao.setInvoice_switch(publicSettingList.get(i).getIsUseInvHeader().intValue());
        } else {
            dao.setInvoice_switch(1);
        }

        if (publicSettingList.get(i).getIsUseEstHeader() != null) {
            dao.setEstimate_switch(publicSettingList.get(i).getIsUseEstHeader().intValue());
        } else {
            dao.setEstimate_switch(1);
        }
        if (publicSettingList.get(i).getIsUsePOHeader() != null) {
            dao.setPO_switch(publicSettingList.get(i).getIsUsePOHeader().intValue());
        } else {
            dao.setPO_switch(1);
        }
        if (publicSettingList.get(i).getIsUseCMHeader() != null) {
            dao.setCM_switch(publicSettingList.get(i).getIsUseCMHeader().intValue());
        } else {
            dao.setCM_switch(1);
        }

        if (publicSettingList.get(i).getIsUseBusiness() != null) {
            dao.setBusiness_switch(publicSettingList.get(i).getIsUseBusiness().intValue());
        } else {
            dao.setBusiness_switch(1);
        }


        return dao;
    }

    /**
     * fileName is appended straight onto path, so path must already end with a separator: "dir/"
     * plus "a.pdf" gives "dir/a.pdf", but "dir" plus "a.pdf" gives "dira.pdf". The delete result
     * is ignored.
     */
    public static void deleteFileInFolder(String path, String fileName) {
        File file1 = new File(path);
        if (file1.exists()) {
            File file = new File(path + fileName);
            if (file.exists()) {
                file.delete();
            }
        }

    }


    /**
     * Converts a cloud Logs entry into a LogsDao. createTime, accessDate and updatedAt are
     * required, because their epoch values are read without null checks at the end; most other
     * fields get defaults when missing.
     */
    private LogsDao toLogsDao(Logs logs) {
        LogsDao dao = new LogsDao();

        dao.setLogsID(logs.getString("logID"));
        dao.setObjectId(logs.getObjectId());
        //Date > String
        dao.setUpdatedAt(AppUtils.formatDate(logs.getUpdatedAt()));
        if (logs.getNumber("nowQuantity") != null) {
            dao.setNowQuantity("" + logs.getNumber("nowQuantity").doubleValue());
        } else {
            // A missing quantity defaults to "1", not "0.0", and taxable defaults to 1, so a line
            // with no stored values counts as one taxable unit.
            dao.setNowQuantity("1");
        }
        if (logs.getNumber("taxable") != null) {
            dao.setTaxable(logs.getNumber("taxable").intValue());
        } else {
            dao.setTaxable(1);
        }
        dao.setCreateTime(AppUtils.formatDate(logs.getDate("createTime")));

        if (logs.getNumber("syncStatus") == null) {
            dao.setSyncStatus(0);
        } else {
            dao.setSyncStatus(logs.getNumber("syncStatus").intValue());
        }

        dao.setAccessDate(AppUtils.formatDate(logs.getDate("accessDate")));
        if (logs.getNumber("itemDiscount") != null) {
            dao.setItemDiscount("" + logs.getNumber("itemDiscount").doubleValue());
        } else {
            // Default text formats differ between fields, "0.00" for discount and "0.0" for rate,
            // so any code comparing these strings must accept both forms.
            dao.setItemDiscount("0.00");
        }
        if (logs.getNumber("currentRate") != null) {
            dao.setCurrentRate("" + logs.getNumber("currentRate").doubleValue());
        } else {
            dao.setCurrentRate("0.0");
        }
        // sortTag uses the Number's own toString, so an integer stays "3" rather than becoming
        // "3.0", and a missing sortTag leaves the field unset.
        if (logs.getNumber("sortTag") != null) {
            dao.setSortTag(logs.getNumber("sortTag").toString());
        }
        if (logs.getString("logDescription") != null) {
            dao.setLogDescription(logs.getString("logDescription").toString());
        } else {
            dao.setLogDescription("");
        }
        // A missing timeCreateTime is stored as an empty string with 0 milliseconds, so 0 marks no
        // time entry rather than a real epoch date.
        if (logs.getDate("timeCreateTime") != null) {
            dao.setTimeCreateTime(AppUtils.formatDate(logs.getDate("timeCreateTime")));
            dao.setTimeCreateTimel(logs.getDate("timeCreateTime").getTime());
        } else {
            dao.setTimeCreateTime("");
            dao.setTimeCreateTimel(0L);
        }
        if (logs.getString("belongInvoiceID") != null) {
            dao.setBelongInvoiceID(logs.getString("belongInvoiceID"));
        }
        if (logs.getString("logStatus") != null) {
            dao.setLogStatus(logs.getString("logStatus").toString());
        } else {
            dao.setLogStatus("");
        }
        if (logs.getString("expenseGroup") != null) {
            dao.setExpenseGroup(logs.getString("expenseGroup").toString());
        } else {
            dao.setExpenseGroup("");
        }
        if (logs.getNumber("logMinutes") != null) {
            dao.setLogMinutes(logs.getNumber("logMinutes").intValue());
        } else {
            dao.setLogMinutes(0);
        }
        if (logs.getNumber("logHours") != null) {
            dao.setLogHours(logs.getNumber("logHours").intValue());
        } else {
            dao.setLogHours(0);
        }
        if (logs.getString("dataCreationVersion") != null) {
            dao.setDataCreationVersion(logs.getString("dataCreationVersion").toString());
        }
        if (logs.getString("dataUpdateVersion") != null) {
            dao.setDataUpdateVersion(logs.getString("dataUpdateVersion").toString());
        }
        if (logs.getNumber("logTaxPercent") != null) {
            dao.setLogTaxPercent(logs.getNumber("logTaxPercent").doubleValue());
        } else {
            dao.setLogTaxPercent(0.0);
        }
        if (logs.getNumber("logTaxTotal") != null) {
            dao.setLogTaxTotal(logs.getNumber("logTaxTotal").doubleValue());
        } else {
            dao.setLogTaxTotal(0.0);
        }
        if (logs.getNumber("thisLogNeedShow") != null) {
            dao.setThisLogNeedShow(logs.getNumber("thisLogNeedShow").intValue());
        } else {
            dao.setThisLogNeedShow(0);
        }
        // Unit handling matches toItemsDao: null, "None" and "none" all become an empty string.
        if (logs.getString("logUnit") != null&&!"None".equals(logs.getString("logUnit")) && !"none".equals(logs.getString("logUnit"))) {
            dao.setLogUnit(logs.getString("logUnit"));
        } else {
            dao.setLogUnit("");
        }
        if (logs.getNumber("itemDiscountPercent") != null) {
            dao.setItemDiscountPercent(logs.getNumber("itemDiscountPercent").doubleValue());
        } else {
            dao.setItemDiscountPercent(0.0);
        }
        if (logs.getNumber("isUseDiscountPercent") != null) {
            dao.setIsUseDiscountPercent(logs.getNumber("isUseDiscountPercent").intValue());
        } else {
            dao.setIsUseDiscountPercent(0);
        }
        // These epoch values mirror the formatted strings set earlier; a null createTime or
        // accessDate throws here even after the string fields have been filled.
        dao.setCreateDatetime(logs.getDate("createTime").getTime());
        dao.setUpdatedAttime(logs.getUpdatedAt().getTime());
        dao.setAccessDatetime(logs.getDate("accessDate").getTime());

        return dao;
    }

    /**
     * Maps one Parse payment record to a local row. Dates are stored twice, as formatted text and
     * as epoch milliseconds, so both forms must be set together.
     */
    private PayHistoryDao toPayHistoryDao(PayHistory parseObject) {
        PayHistoryDao resultObject = new PayHistoryDao();

        resultObject.setPayHistoryID(parseObject.getString("payHistoryID"));
        resultObject.setAccessDate(AppUtils.formatDate(parseObject.getDate("accessDate")));
        // A missing amount is stored as the string "0", so later parsing of this field never sees
        // null.
        if (parseObject.getNumber("currentAmount") != null) {
            // The amount is kept as text from its double value, so an integer 5 on the server
            // becomes "5.0".
            resultObject.setCurrentAmount(parseObject.getNumber("currentAmount").doubleValue() + "");
        } else {
            resultObject.setCurrentAmount("0");
        }
        resultObject.setNote(parseObject.getString("note"));
        resultObject.setObjectId(parseObject.getObjectId());
        // Payment date fields stay unset when the server has no payDate, so callers must allow an
        // empty payDate.
        if (parseObject.getDate("payDate") != null) {
            resultObject.setPayDatetime(parseObject.getDate("payDate").getTime()); //return (milliseconds since January 1, 1970, 00:00:00 UTC)
            resultObject.setPayDate(AppUtils.formatDate(parseObject.getDate("payDate")));
        }

        resultObject.setSyncStatus(parseObject.getNumber("syncStatus").intValue());
        resultObject.setUpdatedAt(AppUtils.formatDate(parseObject.getUpdatedAt()));
        resultObject.setBelongInvoiceID(parseObject.getString("belongInvoiceID"));
        if (parseObject.getDate("dataCreationVersion") != null) {
            resultObject.setDataCreationVersion(AppUtils.formatDate(parseObject.getDate("dataCreationVersion")));
        }
        if (parseObject.getDate("dataUpdateVersion") != null) {
            resultObject.setDataUpdateVersion(AppUtils.formatDate(parseObject.getDate("dataUpdateVersion")));
        }
        // The key is read exactly as written, with its leading space. A missing value defaults to
        // 1, so the payment is shown.
        if (parseObject.getNumber(" thisPayNeedShow") != null) {
            resultObject.setThisPayNeedShow(parseObject.getNumber(" thisPayNeedShow").intValue());
        } else {
            resultObject.setThisPayNeedShow(1);
        }
        if (parseObject.getString("paymentMethod") != null) {
            resultObject.setPaymentMethod(parseObject.getString("paymentMethod"));
        }

        // Unlike payDate, updatedAt and accessDate are read without a null check, so records are
        // expected to carry both.
        resultObject.setUpdatedAttime(parseObject.getUpdatedAt().getTime());
        resultObject.setAccessDatetime(parseObject.getDate("accessDate").getTime());


        return resultObject;
    }


    /**
     * Builds one settings row from the element at index iii. Server fields that are absent either
     * keep the SettingDao default or get the fixed fallback written in the else branch.
     */
    private SettingDao toSettingDao(List<PublicSettings> contextList, int iii, MyApplication MyApp) {
        SettingDao resultObject = new SettingDao();

        resultObject.setSettingID(contextList.get(iii).getSettingUUID());
        resultObject.setObjectId(contextList.get(iii).getObjectId());
        resultObject.setUpdatedAt(AppUtils.formatDate(contextList.get(iii).getUpdatedAt()));
        resultObject.setWhichBusinessID(contextList.get(iii).getWhichCompanyDBID());
        //general
        if (contextList.get(iii).getFiscalYearStarts() != null)
            resultObject.setYearstarts(AppUtils.yearStartsFromIndex(contextList.get(iii).getFiscalYearStarts().intValue()));
        //template
        if (contextList.get(iii).getTemplateType() != null)
            resultObject.setStyletype(AppUtils.styleTypeFromIndex(contextList.get(iii).getTemplateType().intValue()));
        if (contextList.get(iii).getTemplateColor() != null) {
            AppLog.logDebug("getTemplateColor:" + contextList.get(iii).getTemplateColor().intValue());
            resultObject.setPdfcolor(contextList.get(iii).getTemplateColor().intValue());
        }
        //currency
        if (contextList.get(iii).getCountryName() != null)
            resultObject.setCountry(contextList.get(iii).getCountryName().toString());
        if (contextList.get(iii).getCurrencySymbol() != null)
            resultObject.setCurrency(AppUtils.currencyFromSymbol(MyApp, contextList.get(iii).getCurrencySymbol().toString()));
        // A missing flag counts as on (1) for both the currency symbol use and its placement
        // before the amount.
        if (contextList.get(iii).getIsUseCurrencySymbol() != null) {
            resultObject.setIsUseCurrencySymbol(contextList.get(iii).getIsUseCurrencySymbol().intValue());
        } else {
            resultObject.setIsUseCurrencySymbol(1);
        }
        if (contextList.get(iii).getIsPlacedBeforehand() != null) {
            resultObject.setIsPlacedBeforehand(contextList.get(iii).getIsPlacedBeforehand().intValue());
        } else {
            resultObject.setIsPlacedBeforehand(1);
        }
        //Date_Format
        if (contextList.get(iii).getDateFormatter() != null)
            resultObject.setDateformat(AppUtils.toDateFormat(contextList.get(iii).getDateFormatter().toString()));

        //Shipping_Fields
        if (contextList.get(iii).getIsUseShipField() != null)
            resultObject.setShippingfields(contextList.get(iii).getIsUseShipField().intValue());
        if (contextList.get(iii).getIsUseShipFieldInPDF() != null)
            resultObject.setShippingfield_onpdf(contextList.get(iii).getIsUseShipFieldInPDF().intValue());
        //Payment_Info
        if (contextList.get(iii).getPayPalAddress() != null)
            resultObject.setPaypal_address(contextList.get(iii).getPayPalAddress().toString());
        if (contextList.get(iii).getBankName() != null)
            resultObject.setBank_name(contextList.get(iii).getBankName().toString());
        if (contextList.get(iii).getBeneficiaryName() != null)
            resultObject.setBeneficiary_name(contextList.get(iii).getBeneficiaryName().toString());
        if (contextList.get(iii).getBeneficiaryAccountNumber() != null)
            resultObject.setBeneficiary_account_number(contextList.get(iii).getBeneficiaryAccountNumber().toString());
        if (contextList.get(iii).getPaymentInfoNote() != null)
            resultObject.setPaymentinfo_other(contextList.get(iii).getPaymentInfoNote().toString());
        //Payment_Info_forCheques
        if (contextList.get(iii).getMakeChequesName() != null)
            resultObject.setMake_cheques(contextList.get(iii).getMakeChequesName().toString());
        if (contextList.get(iii).getMakeChequesAddress() != null)
            resultObject.setAddress(contextList.get(iii).getMakeChequesAddress().toString());
        //defTax
        if (contextList.get(iii).getDefaultTaxType() == null || contextList.get(iii).getDefaultTaxType().intValue() == 0)
            resultObject.setDefaultTaxType(4);
        else
            resultObject.setDefaultTaxType(contextList.get(iii).getDefaultTaxType().intValue());

        // Each tax field falls back to its own default when absent. For example, tax one becomes
        // "Tax" at 8 percent, and tax two becomes "Tax2" at 0 percent and is off.
        if (contextList.get(iii).getDefaultTaxOneAbbr() != null)
            resultObject.setDefaultTaxOneAbbr(contextList.get(iii).getDefaultTaxOneAbbr().toString());
        else
            resultObject.setDefaultTaxOneAbbr("Tax");
        if (contextList.get(iii).getDefaultTaxOnePercent() != null)
            resultObject.setDefaultTaxOnePercent(contextList.get(iii).getDefaultTaxOnePercent().doubleValue());
        else
            resultObject.setDefaultTaxOnePercent(8);
        if (contextList.get(iii).getDefaultTaxOneInclusive() != null)
            resultObject.setDefaultTaxOneInclusive(contextList.get(iii).getDefaultTaxOneInclusive().intValue());
        else
            resultObject.setDefaultTaxOneInclusive(0);
        if (contextList.get(iii).getDefaultUseTaxTwo() != null)
            resultObject.setDefaultUseTaxTwo(contextList.get(iii).getDefaultUseTaxTwo().intValue());
        else
            resultObject.setDefaultUseTaxTwo(0);
        if (contextList.get(iii).getDefaultTaxTwoAbbr() != null)
            resultObject.setDefaultTaxTwoAbbr(contextList.get(iii).getDefaultTaxTwoAbbr().toString());
        else
            resultObject.setDefaultTaxTwoAbbr("Tax2");
        if (contextList.get(iii).getDefaultTaxTwoPercent() != null)
            resultObject.setDefaultTaxTwoPercent(contextList.get(iii).getDefaultTaxTwoPercent().doubleValue());
        else
            resultObject.setDefaultTaxTwoPercent(0);
        if (contextList.get(iii).getDefaultTaxTwoInclusive() != null)
            resultObject.setDefaultTaxTwoInclusive(contextList.get(iii).getDefaultTaxTwoInclusive().intValue());
        else
            resultObject.setDefaultTaxTwoInclusive(0);

        if (contextList.get(iii).getIsUseWithHoldingInINV() != null)
            resultObject.setWithholding(contextList.get(iii).getIsUseWithHoldingInINV().intValue());
        else
            resultObject.setWithholding(0);

        if (contextList.get(iii).getDefaultWithHoldingName() != null)
            resultObject.setDefaultWithHoldingName(contextList.get(iii).getDefaultWithHoldingName().toString());
        else
            resultObject.setDefaultWithHoldingName("Withholding Tax");

        if (contextList.get(iii).getDefaultWithHoldingTax() != null)
            resultObject.setDefaultWithHoldingTax(contextList.get(iii).getDefaultWithHoldingTax().doubleValue());
        else
            resultObject.setDefaultWithHoldingTax(0);

        if (contextList.get(iii).getDefaultDeductedAbbr() != null)
            resultObject.setDefaultDeductedAbbr(contextList.get(iii).getDefaultDeductedAbbr().toString());
        else
            resultObject.setDefaultDeductedAbbr("Deducted");

        if (contextList.get(iii).getDefaultDeductedTax() != null)
            resultObject.setDefaultDeductedTax(contextList.get(iii).getDefaultDeductedTax().doubleValue());
        else
            resultObject.setDefaultDeductedTax(0);

        if (contextList.get(iii).getDefaultPerItemInclusive() != null)
            resultObject.setDefaultPerItemInclusive(contextList.get(iii).getDefaultPerItemInclusive().intValue());
        else
            resultObject.setDefaultPerItemInclusive(0);

        if (contextList.get(iii).getDefaultTaxRegNameStr() != null)
            resultObject.setRegnumber_title(contextList.get(iii).getDefaultTaxRegNameStr().toString());
        else
            resultObject.setRegnumber_title("Tax Reg N\u00b0");
        if (contextList.get(iii).getDefaultTaxRegNumberStr() != null)
            resultObject.setRegnumber_value(contextList.get(iii).getDefaultTaxRegNumberStr().toString());
        else {
            // The value defaults to an empty string rather than null, so callers can concatenate
            // it directly.
            resultObject.setRegnumber_value("");
        }

        //defTerms
        if (contextList.get(iii).getDefaultTerms() != null)
            resultObject.setDefaultterms(AppUtils.termsFromIndex(contextList.get(iii).getDefaultTerms().intValue()));
        //defComment
        if (contextList.get(iii).getComment_Inv() != null)
            resultObject.setComment_invocie(contextList.get(iii).getComment_Inv().toString());
        if (contextList.get(iii).getComment_Est() != null)
            resultObject.setComment_estimate(contextList.get(iii).getComment_Est().toString());
        if (contextList.get(iii).getComment_CM() != null)
            resultObject.setComment_creditmemo(contextList.get(iii).getComment_CM().toString());
        if (contextList.get(iii).getComment_PO() != null)
            resultObject.setComment_purchaseorder(contextList.get(iii).getComment_PO().toString());
        //EmailText
        if (contextList.get(iii).getEmailGreeting() != null)
            resultObject.setGreeting(contextList.get(iii).getEmailGreeting().toString());
        if (contextList.get(iii).getEmailComments() != null)
            resultObject.setEmail_comments(contextList.get(iii).getEmailComments().toString());
        if (contextList.get(iii).getCcEmailStr() != null)
            resultObject.setEmailCc(contextList.get(iii).getCcEmailStr().toString());
        if (contextList.get(iii).getBccEmailStr() != null)
            resultObject.setEmailBcc(contextList.get(iii).getBccEmailStr().toString());

        if (contextList.get(iii).getIsEmailNeedImage() != null)
            resultObject.setIsemail_photos(contextList.get(iii).getIsEmailNeedImage().intValue());
        //设置页面支付渠道的开关
        if (contextList.get(iii).getSetIsShowPayPalOn() != null)
            resultObject.setSetIsShowChequesOn(contextList.get(iii).getSetIsShowPayPalOn().intValue());
        if (contextList.get(iii).getSetIsShowBankTransferOn() != null)
            resultObject.setSetIsShowBankTransferOn(contextList.get(iii).getSetIsShowBankTransferOn().intValue());
        if (contextList.get(iii).getSetIsShowChequesOn() != null)
            resultObject.setSetIsShowChequesOn(contextList.get(iii).getSetIsShowChequesOn().intValue());

        return resultObject;

    }

    /**
     * Builds the logo layout for a portrait template. It takes the server sizes in PDF points and
     * derives on-screen pixel bounds for the preview.
     */
    private TemplateDao toTemplateDao(List<PublicSettings> contextList,int iii, MyApplication MyApp){
        TemplateDao resultObject = new TemplateDao();
        resultObject.setTemplateID(contextList.get(iii).getTemplateUUID());
        // A width or height that is missing or negative falls back to 35pt; 0 stays 0, the "no
        // saved size" the PDF writers place by default. A non-positive x falls back to 0, the
        // left edge.
        if(contextList.get(iii).getTemplateLogoWidth() == null||contextList.get(iii).getTemplateLogoWidth().intValue()<0){
            resultObject.setLogopdfwidth_PORTRAIT(35);
        }else {
            resultObject.setLogopdfwidth_PORTRAIT(contextList.get(iii).getTemplateLogoWidth().intValue());
        }
        if(contextList.get(iii).getTemplateLogoHeight() == null||contextList.get(iii).getTemplateLogoHeight().intValue()<0){
            resultObject.setLogopdfheight_PORTRAIT(35);
        }else {
            resultObject.setLogopdfheight_PORTRAIT(contextList.get(iii).getTemplateLogoHeight().intValue());
        }
        if(contextList.get(iii).getTemplateLogoPosition_x() == null||contextList.get(iii).getTemplateLogoPosition_x().intValue()<=0){
            resultObject.setLogopdf_x_PORTRAIT(0);
        }else {
            resultObject.setLogopdf_x_PORTRAIT(contextList.get(iii).getTemplateLogoPosition_x().intValue());
        }

        // PDF coordinates have their origin at the bottom of an 842pt-high page
        float pdf_y = 842- resultObject.getLogopdfheight_PORTRAIT();
        if(contextList.get(iii).getTemplateLogoPosition_y() == null||contextList.get(iii).getTemplateLogoPosition_y().intValue()<=0){
            resultObject.setLogopdf_y_PORTRAIT(pdf_y);
        }else {
            // The server y is measured down from the top. For example, y = 100 with a height of 35
            // gives 842 - 35 - 100 = 707.
            pdf_y -= contextList.get(iii).getTemplateLogoPosition_y().intValue();
            resultObject.setLogopdf_y_PORTRAIT(pdf_y);
        }
        // A missing value means the logo is shown (1). Otherwise the server number is stored
        // unchanged.
        if(contextList.get(iii).getTemplateIsHideLogo() == null){
            resultObject.setIsshowLogo(1);
        }else {
            resultObject.setIsshowLogo(contextList.get(iii).getTemplateIsHideLogo().intValue());
        }

        // Scale from the 595pt-wide page to the screen width
        float day = MyApp.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // This is the pixels per PDF point. On a 1080px-wide screen, 1080 / 595 ≈ 1.815.
        float x = day/595;
        int logoLeft = (int) (resultObject.getLogopdf_x_PORTRAIT()*x);

        // This flips back to a top-down distance and adds a fixed 200dp offset for the preview.
        // For example, with y = 707 and a height of 35, 842 - 707 - 35 = 100, and 100 × 1.815 ≈
        // 181px, plus 200dp.
        float logoTop = (842-resultObject.getLogopdf_y_PORTRAIT()-resultObject.getLogopdfheight_PORTRAIT())*x+ AppUtils.dpToPx(MyApp.getApplicationContext(), 200);
        // With x = 0 and a width of 35 on a 1080px screen, the right edge is (int)(35 × 1.815) =
        // 63px.
        int logoRight = (int) ((resultObject.getLogopdf_x_PORTRAIT()+resultObject.getLogopdfwidth_PORTRAIT())*x);

        float logoBottom = (842-resultObject.getLogopdf_y_PORTRAIT())*x+AppUtils.dpToPx(MyApp.getApplicationContext(), 200);
        // No saved size has no on-screen box either: -10000, unset, as the default template keeps it.
        if (resultObject.getLogopdfwidth_PORTRAIT() == 0 || resultObject.getLogopdfheight_PORTRAIT() == 0) {
            logoLeft = logoRight = -10000;
            logoTop = logoBottom = -10000;
        }

        resultObject.setLogoleft(logoLeft);
        resultObject.setLogoright(logoRight);
        resultObject.setLogotop((int)logoTop);
        // Top and bottom are floats cut to int here, so fractions of a pixel are dropped, not
        // rounded.
        resultObject.setLogobottom((int)logoBottom);
        AppLog.logDebug("setTemplate:"+resultObject.toString());
        return resultObject;
    }

    /**
     * Fetches the current user's most recent transaction and maps it to a local object. It returns
     * null when there is no signed-in user, no results, a query failure, or when the newest record
     * fails the access check.
     */
    public static TransactionsDao downloadTransaction(MyApplication MyApp){
        ParseQuery<Transactions> query = ParseQuery.getQuery(Transactions.class);
        List<Transactions> list = null;
        Transactions transactions;
        AppLog.logDebug("downTransaction12222111111");
        // Without a signed-in user the query is skipped entirely and the method returns null.
        if (ParseUser.getCurrentUser() != null) {
            query.whereEqualTo("userName", ParseUser.getCurrentUser().getUsername());
            // Both filters must match: the user name, and the write-permission field equal to the
            // user's object id.
            query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
            query.orderByDescending("updatedAt");
            // Up to 10 records are fetched, newest first by update time.
            query.setLimit(10);
            try {
                // find() is synchronous and blocks the calling thread on the network.
                list = query.find();
                AppLog.logDebug("downTransaction12222444444");
            } catch (ParseException e) {
                e.printStackTrace();

                // On failure the list is replaced with an empty one, so the loop below runs zero
                // times and the method returns null after the error is reported.
                list = new ArrayList<>();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, MyApp);
            }
        } else {
            AppLog.logDebug("downTransaction122226666");
            list = new ArrayList<>();
        }
        for( int iii=0;iii<list.size();iii++){
            // Only the newest record is ever examined. If it lacks read access or a UUID, older
            // records are not tried and the result is null.
            if(iii == 0) {
                transactions = list.get(iii);
                //判断当前对象是否有当前用户的读取权限
                if (transactions.getACL() != null && transactions.getACL().getReadAccess(ParseUser.getCurrentUser()) && transactions.getString("transactionsUUID") != null) {
                    TransactionsDao resultObject = new TransactionsDao();
                    resultObject.setTransactionsUUID(transactions.getString("transactionsUUID"));
                    resultObject.setUsername(transactions.getString("userName"));
                    resultObject.setObjectId(transactions.getObjectId());
                    // Numeric and date fields stay at the TransactionsDao defaults when the server
                    // value is absent. Counts such as balanceRemain are cut to int.
                    if(transactions.getNumber("loyaltyLevel") != null){
                        resultObject.setLoyaltyLevel(transactions.getNumber("loyaltyLevel").intValue());
                    }
                    if(transactions.getNumber("daysRemain") != null){
                        resultObject.setDaysRemain(transactions.getNumber("daysRemain").intValue());
                    }
                    if(transactions.getNumber("loyaltyDays") != null){
                        resultObject.setLoyaltyDays(transactions.getNumber("loyaltyDays").intValue());
                    }
                    if(transactions.getNumber("balanceRemain") != null){
                        resultObject.setBalanceRemain(transactions.getNumber("balanceRemain").intValue());
                    }
                    if(transactions.getString("currentTransactionID") != null){
                        resultObject.setCurrentTransactionID(transactions.getString("currentTransactionID").toString());
                    }
                    if(transactions.getDate("createDate") != null){
                        // Dates here go through DateFormatter rather than AppUtils, so they may
                        // not share the format used for payment records.
                        resultObject.setCreateDate(DateFormatter.getInstance().formatDateTime(transactions.getDate("createDate")));
                    }
                    if(transactions.getDate("accessDate") != null){
                        resultObject.setAccessDate(DateFormatter.getInstance().formatDateTime(transactions.getDate("accessDate")));
                    }


                    if(transactions.getDate("startDate") != null){
                        resultObject.setStartDate(DateFormatter.getInstance().formatDateTime(transactions.getDate("startDate")));
                    }
                    if(transactions.getDate("expireDate") != null){
                        resultObject.setExpireDate(DateFormatter.getInstance().formatDateTime(transactions.getDate("expireDate")));
                    }
                    if(transactions.getString("platform") != null){
                        resultObject.setPlatform(transactions.getString("platform").toString());
                    }
                    if(transactions.getNumber("isPaused") != null){
                        resultObject.setIsPaused(transactions.getNumber("isPaused").intValue());
                    }
                    if(transactions.getString("currentPurchaseToken") != null){
                        resultObject.setPurchaseToken(transactions.getString("currentPurchaseToken"));
                    }
                    AppLog.logDebug("downTransaction1222233333:"+resultObject.toString());
                    return resultObject;
                }
            }
        }
        AppLog.logDebug("downTransaction12222");
        return null;
    }
    /**
     * Reset to true just before each attachment upload, so its value only describes the invoice
     * most recently handled by this instance.
     */
    private boolean fileUploaded = true;

    /**
     * Pushes one local invoice to the Parse "Invoice" class. If a matching remote row exists it is
     * updated field by field and saved; if none is found, or the lookup throws a ParseException,
     * the invoice is handed to createInvoice instead. Any other exception is logged and reported,
     * and the local update tag is left unchanged so the invoice is tried again on a later pass.
     */
    private void uploadInvoice(DatabaseAccess databaseAccess, SharedPreferences preferences, InvoiceDao mInvoiceDao, MyApplication myApp) {
        ParseObject mParseObject = null;
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Invoice");
            try {
                // Narrows the query to rows whose _wperm equals the current user's objectId. This
                // throws NullPointerException when no user is logged in, and the outer catch
                // absorbs it.
                query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
                query.whereEqualTo("invoiceID", mInvoiceDao.getInvoiceID());
                // Newest first, so the row kept below is the most recently updated one and older
                // duplicates are the ones deleted.
                query.orderByDescending("updatedAt");
                List<ParseObject> objlist = query.find();
                if (objlist != null && objlist.size() > 0) {
                    // keep the first matching object, delete the duplicates
                    for (int i = 0; i < objlist.size(); i++) {
                        // Only the first row whose invoiceID matches exactly is kept; every later
                        // row is deleted from the server, one blocking call each. If
                        // getInvoiceID() is null, nothing can match and every returned row is
                        // deleted.
                        if (mParseObject == null && mInvoiceDao.getInvoiceID() != null && mInvoiceDao.getInvoiceID().equals(objlist.get(i).getString("invoiceID"))) {
                            mParseObject = objlist.get(i);
                        } else {
                            // A failed delete throws ParseException and leaves the loop early. The
                            // catch below then clears mParseObject, so the invoice is created anew
                            // even though a match was found.
                            objlist.get(i).delete();
                        }
                    }
                }
            } catch (ParseException e) {
                AppLog.logInfo("ParseExceptionupInvoiceData==" + e.toString() + ": e.getCode():" + e.getCode());
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApp);
                // After a failed lookup the code falls through to createInvoice rather than
                // updating a row.
                mParseObject = null;
            }
            if (mParseObject != null) {
                // The stored value is a comma-joined id list; empty pieces are dropped, so "a,,b,"
                // becomes ["a","b"]. The equals check runs before the null check, but
                // "".equals(null) is false, so a null value never reaches split.
                if (!"".equals(mInvoiceDao.getHasLogs()) && mInvoiceDao.getHasLogs() != null) {
                    ArrayList<String> logitems = new ArrayList<String>();
                    String[] rewardInfo = mInvoiceDao.getHasLogs().split(",");
                    for (int i = 0; i < rewardInfo.length; i++) {
                        if (!"".equals(rewardInfo[i])) {
                            logitems.add(rewardInfo[i]);
                        }
                    }
                    mParseObject.put("hasLogs", logitems);
                }

                // Same comma-list splitting as hasLogs: "p1,,p2" is sent as ["p1","p2"].
                if (!"".equals(mInvoiceDao.getHasPayHistorys()) && mInvoiceDao.getHasPayHistorys() != null) {
                    ArrayList<String> hasPayHistorys = new ArrayList<String>();
                    String[] rewardInfo = mInvoiceDao.getHasPayHistorys().split(",");
                    for (int i = 0; i < rewardInfo.length; i++) {
                        if (!"".equals(rewardInfo[i])) {
                            hasPayHistorys.add(rewardInfo[i]);
                        }
                    }
                    mParseObject.put("hasPayHistorys", hasPayHistorys);
                }
                if (mInvoiceDao.getSyncStatus() != null) {

                    mParseObject.put("syncStatus", mInvoiceDao.getSyncStatus());
                }
                if (mInvoiceDao.getDiscountPercent() != null) {
                    // DecimalFormat.parse reads only the leading number and throws
                    // java.text.ParseException on text with no number at the start, such as "".
                    // That exception is not the Parse one, so it jumps to the outer catch and the
                    // whole save is skipped. The same applies to every numeric field parsed here.
                    mParseObject.put("discountPercent", decimalFormat.parse(mInvoiceDao.getDiscountPercent()));
                }
                if (mInvoiceDao.getDiscount() != null) {
                    mParseObject.put("discount", decimalFormat.parse(mInvoiceDao.getDiscount()));
                }
                if (mInvoiceDao.getIsSent() != null) {
                    mParseObject.put("isSent", mInvoiceDao.getIsSent().intValue());
                }
                if (mInvoiceDao.getSubTotalNum() != null) {
                    mParseObject.put("subTotalNum", decimalFormat.parse(mInvoiceDao.getSubTotalNum()));
                }
                if (mInvoiceDao.getCreateDate() != null) {
                    mParseObject.put("createDate", AppUtils.stringToDate(mInvoiceDao.getCreateDate()));
                }
                if (mInvoiceDao.getDueDate() != null) {
                    mParseObject.put("dueDate", AppUtils.stringToDate(mInvoiceDao.getDueDate()));
                }
                if (mInvoiceDao.getAccessDate() != null) {
                    mParseObject.put("accessDate", AppUtils.stringToDate(mInvoiceDao.getAccessDate()));
                }
                if (mInvoiceDao.getInvoiceID() != null) {
                    mParseObject.put("invoiceID", mInvoiceDao.getInvoiceID());
                }
                if (mInvoiceDao.getInvoiceType() != null) {
                    // The local label "Credit Memos" is stored remotely without the space, as
                    // "CreditMemos"; other types are sent unchanged.
                    if (mInvoiceDao.getInvoiceType().equals("Credit Memos")) {
                        mParseObject.put("invoiceType", "CreditMemos");
                    } else {
                        mParseObject.put("invoiceType", mInvoiceDao.getInvoiceType());
                    }
                }
                if (mInvoiceDao.getWhoHas() != null) {

                    mParseObject.put("whoHas", mInvoiceDao.getWhoHas());
                }
                if (mInvoiceDao.getInCompanys() != null) {
                    mParseObject.put("inCompanys", mInvoiceDao.getInCompanys());
                }

                if (mInvoiceDao.getNote() != null) {
                    mParseObject.put("note", mInvoiceDao.getNote());
                }
                if (mInvoiceDao.getTotalMoney() != null) {

                    mParseObject.put("totalMoney", decimalFormat.parse(mInvoiceDao.getTotalMoney()));
                }
                if (mInvoiceDao.getInvoiceTerms() != null) {

                    mParseObject.put("invoiceTerms", mInvoiceDao.getInvoiceTerms());
                }
                if (mInvoiceDao.getPaidNum() != null) {

                    mParseObject.put("paidNum", decimalFormat.parse(mInvoiceDao.getPaidNum()));
                }
                if (mInvoiceDao.getInvoiceNum() != null) {

                    mParseObject.put("invoiceNum", mInvoiceDao.getInvoiceNum());
                }
                if (mInvoiceDao.getBalanceDue() != null) {

                    mParseObject.put("balanceDue", decimalFormat.parse(mInvoiceDao.getBalanceDue()));
                }
                if (mInvoiceDao.getStatus() != null) {
                    mParseObject.put("status", mInvoiceDao.getStatus());
                }
                if (mInvoiceDao.getMycompoundTaxNum() != null) {
                    mParseObject.put("myCompoundTaxNum", decimalFormat.parse(mInvoiceDao.getMycompoundTaxNum()));
                }
                if (mInvoiceDao.getMySingleTaxNum() != null) {
                    mParseObject.put("mySingleTaxNum", decimalFormat.parse(mInvoiceDao.getMySingleTaxNum()));
                }
                if (mInvoiceDao.getMySingleTaxAbbr() != null) {
                    mParseObject.put("mySingleTaxAbbr", mInvoiceDao.getMySingleTaxAbbr());
                }
                if (mInvoiceDao.getMyCompoundTaxAbbr() != null) {
                    mParseObject.put("myCompoundTaxAbbr", mInvoiceDao.getMyCompoundTaxAbbr());
                }
                // A null or empty shipping amount is written as 0 instead of being left out, so
                // the remote field is always reset.
                if (mInvoiceDao.getShippingMoney() != null && !"".equals(mInvoiceDao.getShippingMoney())) {
                    mParseObject.put("shippingMoney", decimalFormat.parse(mInvoiceDao.getShippingMoney()));
                } else {
                    mParseObject.put("shippingMoney", 0);
                }
                if (mInvoiceDao.getShipVia() != null) {
                    mParseObject.put("shipVia", mInvoiceDao.getShipVia());
                }
                if (mInvoiceDao.getShipDate() != null && !"".equals(mInvoiceDao.getShipDate())) {
                    // Ship dates are parsed using the user's date-format preference, unlike the
                    // other dates, which go through stringToDate.
                    mParseObject.put("shipDate", AppUtils.parseDateWithPreferences(mInvoiceDao.getShipDate(), preferences));
                }
                if (mInvoiceDao.getShipTracking() != null) {
                    mParseObject.put("shipTracking", mInvoiceDao.getShipTracking());
                }
                if (mInvoiceDao.getShipFOB() != null) {
                    mParseObject.put("shipFOB", mInvoiceDao.getShipFOB());
                }
                if (mInvoiceDao.getFirstInvoiceTaxInclusive() != null) {
                    mParseObject.put("firstInvoiceTaxInclusive", mInvoiceDao.getFirstInvoiceTaxInclusive());
                } else {
                    mParseObject.put("firstInvoiceTaxInclusive", "NO");
                }

                // A missing folder is sent as the literal "Empty", not as null, so queries on
                // belongFolderID should treat "Empty" as no folder.
                if (mInvoiceDao.getBelongFolderID() != null && !"".equals(mInvoiceDao.getBelongFolderID())) {

                    mParseObject.put("belongFolderID", mInvoiceDao.getBelongFolderID());
                } else {
                    mParseObject.put("belongFolderID", "Empty");
                }
                if (mInvoiceDao.getSecondInvoiceTaxInclusive() != null) {
                    mParseObject.put("secondInvoiceTaxInclusive", mInvoiceDao.getSecondInvoiceTaxInclusive());
                } else {
                    mParseObject.put("secondInvoiceTaxInclusive", "NO");
                }

                // Tries the standard format first and falls back to the user's date format (index
                // 5 when none is set). stringToDate may run twice for the same value.
                if (mInvoiceDao.getSortDate() != null && !"".equals(mInvoiceDao.getSortDate())) {
                    if (AppUtils.stringToDate(mInvoiceDao.getSortDate()) != null) {
                        mParseObject.put("sortDate", AppUtils.stringToDate(mInvoiceDao.getSortDate()));
                    } else {
                        mParseObject.put("sortDate", AppUtils.parseDateWithFormatIndex(mInvoiceDao.getSortDate(), preferences.getInt("Date_formatIndex", 5)));
                    }
                }
                if (mInvoiceDao.getCreditMoney() != null && !"".equals(mInvoiceDao.getCreditMoney())) {
                    mParseObject.put("creditMoney", decimalFormat.parse(mInvoiceDao.getCreditMoney()));
                } else {
                    mParseObject.put("creditMoney", 0.00);
                }
                if (mInvoiceDao.getWithHoldingMoney() != null && !"".equals(mInvoiceDao.getWithHoldingMoney())) {
                    mParseObject.put("withHoldingMoney", decimalFormat.parse(mInvoiceDao.getWithHoldingMoney()));
                } else {
                    mParseObject.put("withHoldingMoney", 0.00);
                }
                if (mInvoiceDao.getWithHoldingTax() != null && !"".equals(mInvoiceDao.getWithHoldingTax())) {
                    mParseObject.put("withHoldingTax", decimalFormat.parse(mInvoiceDao.getWithHoldingTax()));
                } else {
                    mParseObject.put("withHoldingTax", 0.00);
                }

                if (mInvoiceDao.getSentStatus() != null) {
                    mParseObject.put("sentStatus", mInvoiceDao.getSentStatus());
                }
                if (mInvoiceDao.getBelongClientID() != null) {
                    mParseObject.put("belongClientID", mInvoiceDao.getBelongClientID());
                }
                if (mInvoiceDao.getInvoiceClientCompanyName() != null) {
                    mParseObject.put("invoiceClientCompanyName", mInvoiceDao.getInvoiceClientCompanyName());
                }

                if (mInvoiceDao.getSmsSentStatus() != null) {
                    mParseObject.put("smsSentStatus", mInvoiceDao.getSmsSentStatus());
                }
                // 0 means no constant creation time; it is skipped so the epoch date is never
                // stored.
                if (mInvoiceDao.getConstantCreateDate() != 0) {
                    mParseObject.put("constantCreateDate", new Date(mInvoiceDao.getConstantCreateDate()));
                }
                if (mInvoiceDao.getInvoiceClientContactName() != null) {
                    mParseObject.put("invoiceClientContactName", mInvoiceDao.getInvoiceClientContactName());
                }
                if (mInvoiceDao.getInvoiceClientPhoneStr() != null) {
                    mParseObject.put("invoiceClientPhone", mInvoiceDao.getInvoiceClientPhoneStr());
                }
                if (mInvoiceDao.getInvoiceClientMobileStr() != null) {
                    mParseObject.put("invoiceClientMobile", mInvoiceDao.getInvoiceClientMobileStr());
                }
                if (mInvoiceDao.getInvoiceClientFaxStr() != null) {
                    mParseObject.put("invoiceClientFax", mInvoiceDao.getInvoiceClientFaxStr());
                }
                if (mInvoiceDao.getInvoiceClientWebsiteStr() != null) {
                    mParseObject.put("invoiceClientWebsite", mInvoiceDao.getInvoiceClientWebsiteStr());
                }
                if (mInvoiceDao.getInvoiceClientNoteStr() != null) {
                    mParseObject.put("invoiceClientNotes", mInvoiceDao.getInvoiceClientNoteStr());
                }
                if (mInvoiceDao.getInvoiceClientDefaultTerms() != null) {
                    mParseObject.put("invoiceClientDefaultTerms", mInvoiceDao.getInvoiceClientDefaultTerms());
                }
                if (mInvoiceDao.getInvoiceClientEmailStr() != null) {
                    mParseObject.put("invoiceClientEmailStr", mInvoiceDao.getInvoiceClientEmailStr());
                }
                if (mInvoiceDao.getInvoiceClientBillingAreaAddress() != null) {
                    mParseObject.put("invoiceClientBillingAreaAddress", mInvoiceDao.getInvoiceClientBillingAreaAddress());
                }
                if (mInvoiceDao.getInvoiceClientBillingCityAddress() != null) {
                    mParseObject.put("invoiceClientBillingCityAddress", mInvoiceDao.getInvoiceClientBillingCityAddress());
                }
                if (mInvoiceDao.getInvoiceClientBillingCountryAddress() != null) {
                    mParseObject.put("invoiceClientBillingCountryAddress", mInvoiceDao.getInvoiceClientBillingCountryAddress());
                }
                if (mInvoiceDao.getInvoiceClientShippingName() != null) {
                    mParseObject.put("invoiceClientShippingName", mInvoiceDao.getInvoiceClientShippingName());
                }
                if (mInvoiceDao.getInvoiceClientShippingCounrtyAddress() != null) {
                    mParseObject.put("invoiceClientShippingCounrtyAddress", mInvoiceDao.getInvoiceClientShippingCounrtyAddress());
                }
                if (mInvoiceDao.getInvoiceClientShippingCityAddress() != null) {
                    mParseObject.put("invoiceClientShippingCityAddress", mInvoiceDao.getInvoiceClientShippingCityAddress());
                }
                if (mInvoiceDao.getInvoiceClientShippingAreaAddress() != null) {
                    mParseObject.put("invoiceClientShippingAreaAddress", mInvoiceDao.getInvoiceClientShippingAreaAddress());
                }
                if (mInvoiceDao.getDataCreationVersion() != null) {
                    mParseObject.put("dataCreationVersion", mInvoiceDao.getDataCreationVersion());
                }
                if (mInvoiceDao.getInvTaxType() != null) {
                    mParseObject.put("invTaxType", mInvoiceDao.getInvTaxType());
                } else {
                    mParseObject.put("invTaxType", 1);
                }
                if (mInvoiceDao.getInvUseSubTaxTwo() != null) {
                    mParseObject.put("invUseSubTaxTwo", mInvoiceDao.getInvUseSubTaxTwo());
                } else {
                    mParseObject.put("invUseSubTaxTwo", 0);
                }

                // Values from these getters are put without a null check, so a null here is
                // written through as null.
                mParseObject.put("invTaxOneTotal", mInvoiceDao.getInvTaxOneTotal());

                mParseObject.put("invTaxTwoTotal", mInvoiceDao.getInvTaxTwoTotal());
                mParseObject.put("invTaxOneTotal", mInvoiceDao.getInvTaxOneTotal());

                if (mInvoiceDao.getInvUseWithHolding() != null) {
                    mParseObject.put("invUseWithHolding", mInvoiceDao.getInvUseWithHolding());
                } else {
                    mParseObject.put("invUseWithHolding", 0);
                }

                mParseObject.put("invDeductedTax", mInvoiceDao.getInvDeductedTax());

                if (mInvoiceDao.getInvDeductedAbbr() != null) {
                    mParseObject.put("invDeductedAbbr", mInvoiceDao.getInvDeductedAbbr());
                }
                mParseObject.put("invDeductedTaxTotal", mInvoiceDao.getInvDeductedTaxTotal());
                if (mInvoiceDao.getInvPerItemInclusive() != null) {
                    mParseObject.put("invPerItemInclusive", mInvoiceDao.getInvPerItemInclusive());
                } else {
                    mParseObject.put("invPerItemInclusive", 0);
                }
                mParseObject.put("invPerItemTaxTotal", mInvoiceDao.getInvPerItemTaxTotal());

                // Always set to 1 on every upload, whatever the local value is.
                mParseObject.put("thisINVNeedShow", 1);

                if (mInvoiceDao.getThisINVIsUpdated() != null) {
                    mParseObject.put("thisINVIsUpdated", mInvoiceDao.getThisINVIsUpdated());
                } else {
                    mParseObject.put("thisINVIsUpdated", 1);
                }

                if (mInvoiceDao.getPONumber() != null) {
                    mParseObject.put("PONumber", mInvoiceDao.getPONumber());
                }
                if (mInvoiceDao.getInvPayPalAddress() != null) {
                    mParseObject.put("invPayPalAddress", mInvoiceDao.getInvPayPalAddress());
                }
                if (mInvoiceDao.getInvBankName() != null) {
                    mParseObject.put("invBankName", mInvoiceDao.getInvBankName());
                }

                if (mInvoiceDao.getInvBeneficiaryName() != null) {
                    mParseObject.put("invBeneficiaryName", mInvoiceDao.getInvBeneficiaryName());
                }
                if (mInvoiceDao.getInvBeneficiaryAccountNumber() != null) {
                    mParseObject.put("invBeneficiaryAccountNumber", mInvoiceDao.getInvBeneficiaryAccountNumber());
                }
                if (mInvoiceDao.getInvPaymentInfoNote() != null) {
                    mParseObject.put("invPaymentInfoNote", mInvoiceDao.getInvPaymentInfoNote());
                }
                if (mInvoiceDao.getInvMakeChequesName() != null) {
                    mParseObject.put("invMakeChequesName", mInvoiceDao.getInvMakeChequesName());
                }
                if (mInvoiceDao.getInvMakeChequesAddress() != null) {
                    mParseObject.put("invMakeChequesAddress", mInvoiceDao.getInvMakeChequesAddress());
                }

                if (mInvoiceDao.getThisPaymentIsUpdated() != null) {
                    mParseObject.put("thisPaymentIsUpdated", mInvoiceDao.getThisPaymentIsUpdated());
                } else {
                    mParseObject.put("thisPaymentIsUpdated", 1);
                }

                if (mInvoiceDao.getIsUseDiscountPercent() != null) {
                    mParseObject.put("isUseDiscountPercent", mInvoiceDao.getIsUseDiscountPercent());
                } else {
                    mParseObject.put("isUseDiscountPercent", 0);
                }
                if (mInvoiceDao.getWithHoldingName() != null) {
                    mParseObject.put("withHoldingName", mInvoiceDao.getWithHoldingName());
                }
                // The version written is derived from the app context and the stored value, not
                // copied straight from the DAO.
                mParseObject.put("dataUpdateVersion", AppUtils.resolveDataUpdateVersion(myApp.getApplicationContext(), mInvoiceDao.getDataUpdateVersion()));

                mParseObject.put("invIsShowPayPalOn", mInvoiceDao.getInvIsShowPayPalOn());
                mParseObject.put("invIsShowBankTransferOn", mInvoiceDao.getInvIsShowBankTransferOn());
                mParseObject.put("invIsShowChequesOn", mInvoiceDao.getInvIsShowChequesOn());
                mParseObject.put("isPartialInv", mInvoiceDao.getIsPartialInv());
                mParseObject.put("isCreateInv", mInvoiceDao.getIsCreateInv());
                // 0 means no payment yet; the field is then left as it was on the server.
                if (mInvoiceDao.getLatestPaymentDate() != 0) {
                    mParseObject.put("latestPaymentDate", new Date(mInvoiceDao.getLatestPaymentDate()));
                }

                if (mInvoiceDao.getInvAttachmentName() != null) {
                    mParseObject.put("invAttachmentName", mInvoiceDao.getInvAttachmentName());
                }

                if (mInvoiceDao.getInvAttachmentDescription() != null) {
                    mParseObject.put("invAttachmentDescription", mInvoiceDao.getInvAttachmentDescription());
                }

                // Reset before uploading attachments so the flag reflects only this invoice.
                fileUploaded = true;
                // Runs before save so any attachment fields set on mParseObject are included in
                // the single save call below.
                uploadInvoiceAttachments(mInvoiceDao, mParseObject, myApp, preferences);


                try {
                    // Blocking save. The local update tag is cleared only after it succeeds, so an
                    // invoice whose save fails stays marked and is retried.
                    mParseObject.save();
                    InvoiceDao invoiceDao = new InvoiceDao();
                    invoiceDao.setInvoiceID(mInvoiceDao.getInvoiceID());
                    invoiceDao.setUpdataTag(0);
                    databaseAccess.updateInvoice(invoiceDao);
                    // A due-date alarm is cancelled only when syncStatus is 1, and only after a
                    // successful save.
                    if (mInvoiceDao.getSyncStatus() != null && mInvoiceDao.getSyncStatus().intValue() == 1) {
                        InvocieDueNoticeService.cancelDueAlarm(myApp, invoiceDao.getInvoiceID());
                    }
                } catch (ParseException e) {
                    AppLog.logInfo("ParseException=13131313=" + e.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApp);
                }

            } else {
                createInvoice(mInvoiceDao, databaseAccess, preferences, myApp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppLog.logDebug("invoicedata:" + e.toString());
        }
    }


    /**
     * Builds a local MyTimeDao from a Parse MyTime row. Missing numbers and strings get defaults:
     * "0.00" for the rate, "00" for hours and minutes, "" for text, and 0 for syncStatus.
     */
    private MyTimeDao convertTime(MyTime md) {
        MyTimeDao objp = new MyTimeDao();
        objp.setTimeID(md.getString("timeID"));
        objp.setObjectId(md.getObjectId());
        objp.setUpdatedAt(AppUtils.dateToString(md.getUpdatedAt()));
        if (md.getNumber("timeHourRate") != null) {
            // Always rendered through doubleValue, so an integer rate of 25 becomes "25.0".
            objp.setTimeHourRate("" + md.getNumber("timeHourRate").doubleValue());
        } else {
            objp.setTimeHourRate("0.00");
        }
        if (md.getString("whichClient") != null) {
            objp.setWhichClient(md.getString("whichClient").toString());
        } else {
            objp.setWhichClient("");
        }

        if (md.getString("invoiceNum") != null) {
            objp.setInvoiceNum(md.getString("invoiceNum").toString());
        } else {
            objp.setInvoiceNum("");
        }

        if (md.getString("timeClientCompanyName") != null) {
            objp.setTimeClientCompanyName(md.getString("timeClientCompanyName").toString());
        } else {
            objp.setTimeClientCompanyName("");
        }
        if (md.getString("timeDescription") != null) {
            objp.setTimeDescription(md.getString("timeDescription").toString());
        } else {
            objp.setTimeDescription("");
        }

        if (md.getString("whichInvoiceID") != null) {
            objp.setWhichInvoiceID(md.getString("whichInvoiceID").toString());
        } else {
            objp.setWhichInvoiceID("");
        }
        if (md.getNumber("timeMinutes") != null) {
            // Uses Number.toString, so the text depends on how Parse returned the value: 30 may
            // come back as "30" or "30.0".
            objp.setTimeMinutes(md.getNumber("timeMinutes").toString());
        } else {
            objp.setTimeMinutes("00");
        }
        if (md.getNumber("timeHours") != null) {
            objp.setTimeHours(md.getNumber("timeHours").toString());
        } else {
            objp.setTimeHours("00");
        }
        objp.setInCompanys(md.getString("inCompanys"));
        objp.setStatus(md.getString("status"));
        objp.setCreateDate(AppUtils.dateToString(md.getDate("createDate")));
        if (md.getNumber("syncStatus") == null) {
            objp.setSyncStatus(0);
        } else {
            objp.setSyncStatus(md.getNumber("syncStatus").intValue());
        }
        objp.setAccessDate(AppUtils.dateToString(md.getDate("accessDate")));
        if (md.getString("dataCreationVersion") != null) {
            objp.setDataCreationVersion(md.getString("dataCreationVersion"));
        }
        if (md.getString("dataUpdateVersion") != null) {
            objp.setDataUpdateVersion(md.getString("dataUpdateVersion"));
        }
        // Unlike the string conversions above, these calls dereference createDate, updatedAt and
        // accessDate directly, so a row missing any of them throws NullPointerException out of
        // this method.
        objp.setCreateDatetime(md.getDate("createDate").getTime());
        objp.setUpdatedAttime(md.getUpdatedAt().getTime());
        objp.setAccessDatetime(md.getDate("accessDate").getTime());

        return objp;
    }

        private static int count;

        private ArrayList<InvoiceFolderDao> invoiceFolderList = new ArrayList<>();
        private ArrayList<ClientDao> clientList = new ArrayList<>();
        private ArrayList<CompanyDao> companyList = new ArrayList<>();
        private ArrayList<CompanyDetailDao> companyDetailList = new ArrayList<>();
        private ArrayList<PayHistoryDao> payHistoryList = new ArrayList<>();
        int position = 0;


        private void saveItemToParse(ItemsDao itemsDao, DatabaseAccess db, MyApplication application){
            try {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Items");
                ParseObject object = null;
                try {
                    // Restricts the lookup to rows whose write permission field equals the current
                    // user's objectId. The query is built from the user's id, so it throws if
                    // there is no logged-in user, and that lands in the outer catch.
                    query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
                    query.whereEqualTo("itemsDBID", itemsDao.getItemsDBID());
                    query.orderByDescending("updatedAt");
                    List<ParseObject> objects = query.find();
                    if (objects != null && objects.size() > 0){
                        // Keep the first matching record and delete the duplicates
                        for (int size = 0; size < objects.size(); size++) {
                            // Results are sorted newest first, so the record kept is the most
                            // recently updated one whose itemsDBID matches. Every other row is
                            // deleted, including rows whose itemsDBID does not equal the local
                            // one. If getItemsDBID() is null, nothing is kept, every row is
                            // deleted and a new object is uploaded.
                            if(object == null && itemsDao.getItemsDBID() != null && itemsDao.getItemsDBID().equals(objects.get(size).getString("itemsDBID"))){
                                object = objects.get(size);
                            }else {
                                objects.get(size).delete();
                            }
                        }
                    }


                } catch (ParseException e) {
                    AppLog.logInfo("ParseExceptionItem==" +e.toString()+ ": e.getCode():" + e.getCode());
                    e.printStackTrace();
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, application);
                    // A failed lookup or delete is treated like "no existing row". The item then
                    // goes to uploadItem, which may create a second record even though one already
                    // exists on the server.
                    object = null;
                }

                if (object != null){
                    if (itemsDao.getAccessDate() != null) {
                        object.put("accessdate", AppUtils.formatDate(itemsDao.getAccessDate()));
                    }
                    if (itemsDao.getSyncStatus() != null) {
                        object.put("syncStatus", itemsDao.getSyncStatus());
                    }
                    if (itemsDao.getItemRate() != null) {
                        // decimalFormat is fixed to Locale.US, so the stored rate must use '.' as
                        // the decimal separator. For example, "12.50" parses to 12.5. A value like
                        // "12,50" parses only up to the comma, giving 12, and a string with no
                        // leading number throws ParseException, which the outer catch absorbs.
                        object.put("itemRate", decimalFormat.parse(itemsDao.getItemRate()));
                    }
                    if (itemsDao.getItemCost() != null) {
                        object.put("itemCost", decimalFormat.parse(itemsDao.getItemCost()));
                    }
                    if (itemsDao.getIsDelete() != null) {
                        object.put("isDelete", itemsDao.getIsDelete());
                    }
                    if (itemsDao.getNowItemCode() != null) {
                        object.put("nowItemCode", itemsDao.getNowItemCode());
                    }

                    if (itemsDao.getItemsDBID() != null) {
                        object.put("itemsDBID", itemsDao.getItemsDBID());
                    }


                    ArrayList<String> arrayList = new ArrayList<>();
                    // inCompanys is always written as a one-element list holding the item's single
                    // company id. The element may be null.
                    arrayList.add(itemsDao.getInCompanys());
                    object.put("inCompanys", arrayList);

                    if (itemsDao.getItemName() != null){
                        object.put("itemName", itemsDao.getItemName());
                    }

                    if (itemsDao.getDataCreationVersion() != null) {
                        object.put("dataCreationVersion", itemsDao.getDataCreationVersion());
                    }

                    // Always written, even when the local value is null. The AppUtils formatter
                    // decides what a null turns into.
                    object.put("dataUpdateVersion", AppUtils.formatUpdateVersion(application.getApplicationContext(), itemsDao.getDataUpdateVersion()));


                    if (itemsDao.getItemUnit() != null) {
                        object.put("itemUnit", itemsDao.getItemUnit());
                    } else {
                        // An empty string replaces a null unit, so the server field is always
                        // present.
                        object.put("itemUnit", "");
                    }
                    try {
                        object.save();
                        ItemsDao itemsDao1 = new ItemsDao();
                        itemsDao1.setItemsDBID(itemsDao.getItemsDBID());
                        // An UpdataTag of 0 clears the local dirty flag. This happens only after
                        // save() succeeds, so a failed save leaves the row marked for a later
                        // retry.
                        itemsDao1.setUpdataTag(0);
                        db.updateItem(itemsDao1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        SessionErrorHandler.setListener(null);
                        SessionErrorHandler.handleParseError(e, application);
                    }

                }else {
                    // No usable server row was found, so a new record is created instead.
                    uploadItem(itemsDao, db, application);
                }


            }catch (Exception e){
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                AppLog.logDebug("invoicedata:" + e.toString());
            }


        }


        /**
         * Always creates a new Client row; no lookup for an existing one is done. Null fields are
         * left unset rather than cleared, except shippingTo, which becomes "". The ACL gives read
         * and write access only to the current user.
         */
        public static void uploadClientData(ClientDao clientDao, DatabaseAccess db, MyApplication application){
            AppLog.logInfo("uploadClientDataToParse==");
            ParseObject object = ParseObject.create("Client");
            try {

                if (clientDao.getClientDBID() != null) {
                    object.put("clientDBID", clientDao.getClientDBID());
                }

                if (clientDao.getSyncStatus() != null) {
                    object.put("syncStatus", clientDao.getSyncStatus());
                }

                if (clientDao.getIsDelete() != null) {
                    object.put("isDelete", clientDao.getIsDelete());
                }

                if (clientDao.getTerms() != null) {
                    object.put("terms", clientDao.getTerms());
                }

                if (clientDao.getAccessDate() != null) {
                    object.put("accessDate", AppUtils.formatDate(clientDao.getAccessDate()));
                }

                if (clientDao.getContactName() != null) {
                    object.put("contactName", clientDao.getContactName());
                }

                if (clientDao.getBillingAreaAddress() != null) {
                    object.put("billingAreaAddress", clientDao.getBillingAreaAddress());
                }

                if (clientDao.getBillingCityAddress() != null) {
                    object.put("billingCityAddress", clientDao.getBillingCityAddress());
                }


                if (clientDao.getShippingCounrtyAddress() != null) {
                    object.put("shippingCounrtyAddress", clientDao.getShippingCounrtyAddress());
                }

                if (clientDao.getShippingAreaAddress() != null) {
                    object.put("shippingAreaAddress", clientDao.getShippingAreaAddress());
                }


                if (clientDao.getBillingCountryAddress() != null) {
                    object.put("billingCountryAddress", clientDao.getBillingCountryAddress());
                }


                if (clientDao.getShippingCityAddress() != null) {
                    object.put("shippingCityAddress", clientDao.getShippingCityAddress());
                }

                if (clientDao.getCompany() != null) {
                    object.put("company", clientDao.getCompany());
                }

                if (clientDao.getFax() != null) {
                    object.put("fax", clientDao.getFax());
                }

                if (clientDao.getEmail() != null) {
                    object.put("email", clientDao.getEmail());
                }

                if (clientDao.getWebsite() != null) {
                    object.put("website", clientDao.getWebsite());
                }

                if (clientDao.getNowMobile() != null) {
                    object.put("nowMobile", clientDao.getNowMobile());
                }

                if (clientDao.getNowPhone() != null) {
                    object.put("nowPhone", clientDao.getNowPhone());
                }

                if (clientDao.getNote() != null) {
                    object.put("note", clientDao.getNote());
                }


                if (clientDao.getShippingTo() == null){
                    object.put("shippingTo", "");
                }else {
                    object.put("shippingTo", clientDao.getShippingTo());
                }

                if (clientDao.getDataCreationVersion() != null) {
                    object.put("dataCreationVersion", clientDao.getDataCreationVersion());
                }

                object.put("dataUpdateVersion", AppUtils.formatUpdateVersion(application.getApplicationContext(), clientDao.getDataUpdateVersion()));


                // new ParseACL(user) grants read and write to that user alone. With no logged-in
                // user this is reached with null.
                ParseACL acl = new ParseACL(ParseUser.getCurrentUser());
                object.setACL(acl);
                object.save();
                ClientDao clientDao1 = new ClientDao();
                clientDao1.setClientDBID(clientDao.getClientDBID());
                clientDao1.setUpdataTag(0);
                // The local dirty flag is reset only when the save has succeeded.
                db.updateClient(clientDao1);

            } catch (ParseException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, application);
            }
        }



        /**
         * Always creates a new Company row. A non-zero millisecond accessDatetime takes priority
         * over the accessDate value.
         */
        public static void uploadCompanyData(CompanyDao companyDao, DatabaseAccess db, MyApplication application){
            AppLog.logInfo("uploadCompanyDataToParse==");
            ParseObject object = ParseObject.create("Company");



            if (companyDao.getSyncStatus() != null) {
                object.put("syncStatus", companyDao.getSyncStatus());
            }



            if (companyDao.getAccessDatetime() != 0) {
                // The value 0 means "unset" here, so an access time of exactly the epoch can never
                // be stored as a Date.
                object.put("accessDate", new Date(companyDao.getAccessDatetime()));
            }else if (companyDao.getAccessDate() != null){
                object.put("accessDate", AppUtils.formatDate(companyDao.getAccessDate()));
            }


            if (companyDao.getCompanyDBID() != null) {
                object.put("companyDBID", companyDao.getCompanyDBID());
            }

            if (companyDao.getCompanyFax() != null) {
                object.put("companyFax", companyDao.getCompanyFax());
            }

            if (companyDao.getAddressArea() != null) {
                object.put("addressArea", companyDao.getAddressArea());
            }

            if (companyDao.getAddressCountry() != null) {
                object.put("addressCountry", companyDao.getAddressCountry());
            }

            if (companyDao.getAddressWebsite() != null) {
                object.put("addressWebsite", companyDao.getAddressWebsite());
            }

            if (companyDao.getCompanyMobileNum() != null) {
                object.put("companyMobileNum", companyDao.getCompanyMobileNum());
            }

            if (companyDao.getCompanyName() != null) {
                object.put("companyName", companyDao.getCompanyName());
            }

            if (companyDao.getCompanyContactName() != null) {
                object.put("companyContactName", companyDao.getCompanyContactName());
            }

            if (companyDao.getCompanyPhoneNum() != null) {
                object.put("companyPhoneNum", companyDao.getCompanyPhoneNum());
            }

            if (companyDao.getCompanyEmail() != null) {
                object.put("companyEmail", companyDao.getCompanyEmail());
            }

            if (companyDao.getAddressCity() != null) {
                object.put("addressCity", companyDao.getAddressCity());
            }

            if (companyDao.getPrimaryCompany() != null) {
                object.put("primaryCompany", companyDao.getPrimaryCompany());
            }

            if (companyDao.getDataCreationVersion() != null) {
                object.put("dataCreationVersion", companyDao.getDataCreationVersion());
            }


            if (companyDao.getCompanyAddressDetail() != null) {
                object.put("companyAddressDetail", companyDao.getCompanyAddressDetail());
            }else {
                // "|" is written in place of null for the three list-like text fields, so they are
                // never missing on the server.
                object.put("companyAddressDetail", "|");
            }

            if (companyDao.getCompanyFieldName() != null) {
                object.put("companyFieldName", companyDao.getCompanyFieldName());
            }else {
                object.put("companyFieldName", "|");
            }

            if (companyDao.getCompanyFieldContent() != null) {
                object.put("companyFieldContent", companyDao.getCompanyFieldContent());
            }else {
                object.put("companyFieldContent", "|");
            }

            if (companyDao.getIsActiveBusiness() != null) {
                object.put("isActiveBusiness", companyDao.getIsActiveBusiness());
            }


            object.put("dataUpdateVersion", AppUtils.formatUpdateVersion(application.getApplicationContext(), companyDao.getDataUpdateVersion()));

            // The empty-string check runs before the null check, but "".equals(null) is false, so
            // the order is harmless.
            if (!"".equals(companyDao.getImageInLocalpath()) && companyDao.getImageInLocalpath() != null) {

                String imgPath = companyDao.getImageInLocalpath();
                SharedPreferences preferences = application.getAppPreferences();
                boolean isCopyLogo = preferences.getBoolean("iscopylogo", false);

                if (isCopyLogo){
                    // When the logo has been copied into app-private storage, the external-storage
                    // prefix is swapped for the internal path. The file is then looked for at its
                    // new location.
                    imgPath = imgPath.replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(application));
                }


                File parseFile = new File(imgPath);
                // Only an existing, non-empty file is uploaded. Otherwise neither imageInLocalpath
                // nor companyImage is set.
                if (parseFile.exists() && parseFile.length()>0) {
                    object.put("imageInLocalpath", imgPath);

                    // The last '/'-separated segment becomes the ParseFile name. For example,
                    // "/x/y/logo.png" gives "logo.png".
                    String[] imgname = imgPath.split("/");
                    // The image is decoded downsampled toward 800x800 (imageSize) to limit memory
                    // and upload size.
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmap(imgPath, imageSize, imageSize);
                    ParseFile pf = new ParseFile(imgname[imgname.length - 1], compressBitmapToBytes(bitmap));
                    try {
                        pf.save();
                        object.put("companyImage", pf);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            // The bitmap is recycled only after the upload succeeds. If pf.save()
                            // fails, it is left for the garbage collector.
                            System.gc();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // A failed logo upload shows a connection dialog but does not stop the
                        // company record from being saved without an image.
                        application.getBaseActivity().connectDialog();
                        SessionErrorHandler.setListener(null);
                        SessionErrorHandler.handleParseError(e, application);
                    }


                }
            }

            ParseACL acl = new ParseACL(ParseUser.getCurrentUser());
            object.setACL(acl);

            try {
                object.save();
                CompanyDao companyDao1 = new CompanyDao();
                companyDao1.setCompanyDBID(companyDao.getCompanyDBID());
                companyDao1.setUpdataTag(0);
                db.updateCompany(companyDao1);

            } catch (ParseException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, application);
            }


        }

    /**
     * Updates the newest matching Company row and deletes the other matches. It falls back to
     * uploadCompanyData when no row is usable. Any unexpected exception is logged, and the local
     * flag stays set.
     */
    private void saveCompanyToParse(CompanyDao companyDao, DatabaseAccess db, MyApplication application){
        try {
            AppLog.logDebug("upCompany:" + companyDao.toString());

            ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Company");

            ParseObject object1 = null;
            try {
                query1.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
                query1.whereEqualTo("companyDBID", companyDao.getCompanyDBID());
                query1.orderByDescending("updatedAt");
                List<ParseObject> objects = query1.find();
                if (objects != null && objects.size() > 0){
                    // Keep the first matching record and delete the duplicates
                    for (int size = 0; size < objects.size(); size++) {

                        // The same keep-newest, delete-the-rest rule as for items. A null
                        // companyDBID deletes every row returned.
                        if (object1 == null && companyDao.getCompanyDBID() != null && companyDao.getCompanyDBID().equals(objects.get(size).getString("companyDBID"))){
                            object1 = objects.get(size);
                        }else {
                            objects.get(size).delete();
                        }
                    }
                }
            } catch (ParseException e) {
                AppLog.logInfo("ParseExceptionCompanyData==" +e.toString()+  ": e.getCode():" + e.getCode());
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, application);
                object1 = null;
            }

            if (object1 != null){
                if (companyDao.getSyncStatus() != null) {
                    object1.put("syncStatus", companyDao.getSyncStatus());
                }

                if (companyDao.getAccessDatetime() != 0) {
                    object1.put("accessDate", new Date(companyDao.getAccessDatetime()));
                }else if (companyDao.getAccessDate() != null){
                    object1.put("accessDate", AppUtils.formatDate(companyDao.getAccessDate()));
                }

                if (companyDao.getCompanyDBID() != null) {
                    object1.put("companyDBID", companyDao.getCompanyDBID());
                }
                if (companyDao.getCompanyFax() != null) {
                    object1.put("companyFax", companyDao.getCompanyFax());
                }

                if (companyDao.getAddressArea() != null) {
                    object1.put("addressArea", companyDao.getAddressArea());
                }

                if (companyDao.getAddressCountry() != null) {
                    object1.put("addressCountry", companyDao.getAddressCountry());
                }

                if (companyDao.getAddressWebsite() != null) {
                    object1.put("addressWebsite", companyDao.getAddressWebsite());
                }

                if (companyDao.getCompanyMobileNum() != null) {
                    object1.put("companyMobileNum", companyDao.getCompanyMobileNum());
                }

                if (companyDao.getCompanyName() != null) {
                    object1.put("companyName", companyDao.getCompanyName());
                }

                if (companyDao.getCompanyContactName() != null) {
                    object1.put("companyContactName", companyDao.getCompanyContactName());
                }

                if (companyDao.getCompanyPhoneNum() != null) {
                    object1.put("companyPhoneNum", companyDao.getCompanyPhoneNum());
                }

                if (companyDao.getCompanyEmail() != null) {
                    object1.put("companyEmail", companyDao.getCompanyEmail());
                }

                if (companyDao.getAddressCity() != null) {
                    object1.put("addressCity", companyDao.getAddressCity());
                }

                if (companyDao.getPrimaryCompany() != null) {
                    object1.put("primaryCompany", companyDao.getPrimaryCompany());
                }

                if (companyDao.getDataCreationVersion() != null) {
                    object1.put("dataCreationVersion", companyDao.getDataCreationVersion());
                }

                if (companyDao.getCompanyAddressDetail() != null) {
                    object1.put("companyAddressDetail", companyDao.getCompanyAddressDetail());
                }else {
                    object1.put("companyAddressDetail", "|");
                }

                if (companyDao.getCompanyFieldName() != null) {
                    object1.put("companyFieldName", companyDao.getCompanyFieldName());
                }else {
                    object1.put("companyFieldName", "|");
                }

                if (companyDao.getCompanyFieldContent() != null) {
                    object1.put("companyFieldContent", companyDao.getCompanyFieldContent());
                }else {
                    object1.put("companyFieldContent", "|");
                }

                if (companyDao.getIsActiveBusiness() != null) {
                    object1.put("isActiveBusiness", companyDao.getIsActiveBusiness());
                }


                object1.put("dataUpdateVersion", AppUtils.formatUpdateVersion(application.getApplicationContext(), companyDao.getDataUpdateVersion()));

                // Paths containing "Empty" are treated as "no logo" and take the placeholder
                // branch.
                if (!"".equals(companyDao.getImageInLocalpath()) && companyDao.getImageInLocalpath() != null && !companyDao.getImageInLocalpath().contains("Empty")  ) {


                    String imgPath = companyDao.getImageInLocalpath();
                    SharedPreferences preferences = application.getAppPreferences();
                    boolean isCopyLogo = preferences.getBoolean("iscopylogo", false);

                    if (isCopyLogo){
                        imgPath = imgPath.replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(application));
                    }


                    File parseFile = new File(imgPath);
                    if (parseFile.exists() && parseFile.length()>0) {
                        object1.put("imageInLocalpath", imgPath);
                        String[] imgname = imgPath.split("/");
                        Bitmap bitmap = null;
                        try {
                            // A decode failure leaves bitmap null, and it is still passed to
                            // compressBitmapToBytes.
                            bitmap = BitmapUtils.decodeSampledBitmap(imgPath, imageSize, imageSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ParseFile pf = new ParseFile(imgname[imgname.length - 1], compressBitmapToBytes(bitmap));
                        try {
                            pf.save();

                            object1.put("companyImage", pf);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                                System.gc();
                            }
                        } catch (ParseException e) {
                            application.getBaseActivity().connectDialog();
                            e.printStackTrace();
                            SessionErrorHandler.setListener(null);
                            SessionErrorHandler.handleParseError(e, application);
                        }

                    }
                }else {
                    // No logo: upload a placeholder file instead
                    AppUtils.writeTextFile("1234567890qwertreyrtyrtyrturturtytryrtyrtyrtyrtyrty", InvoiceFiles.getStorageRoot(application)+"/TinyInvoice/", ".CompanyImageEmpty.bin");
                    File parseFile = new File(InvoiceFiles.getStorageRoot(application) + "/TinyInvoice/.CompanyImageEmpty.bin");
                    // If writing the placeholder failed, no image field is set and the record is
                    // saved without it.
                    if (parseFile.exists()){
                        ParseFile pf = new ParseFile("CompanyImageEmpty.bin", AppUtils.readFileBytes(parseFile));
                        try {
                            pf.save();
                            object1.put("companyImage", pf);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            SessionErrorHandler.setListener(null);
                            SessionErrorHandler.handleParseError(e, application);
                        }

                    }

                }


                try {
                    object1.save();
                    CompanyDao companyDao1 = new CompanyDao();
                    companyDao1.setCompanyDBID(companyDao.getCompanyDBID());
                    companyDao1.setUpdataTag(0);
                    db.updateCompany(companyDao1);

                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, application);
                }
            }else {
                // No existing row was usable, so a fresh Company record is created.
                uploadCompanyData(companyDao, db, application);
            }



        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppLog.logDebug("invoicedata:" + e.toString());
        }

    }

// Upload company detail data to Parse
        public static void uploadCompanyDetailData(CompanyDetailDao companyDetailDao, DatabaseAccess db, MyApplication application){

            ParseObject object2 = ParseObject.create("CompanyDetail");

        try{

            if (companyDetailDao.getCompanyDetailDBID() != null) {
                object2.put("detailID", companyDetailDao.getCompanyDetailDBID());
            }

            if (companyDetailDao.getBelongComID() != null) {
                object2.put("belongComID", companyDetailDao.getBelongComID());
            }

            if (companyDetailDao.getFieldContent() != null) {
                object2.put("fieldContent", companyDetailDao.getFieldContent());
            }

            if (companyDetailDao.getDetailName() != null) {
                object2.put("detailName",companyDetailDao.getDetailName());
            }

            if (companyDetailDao.getSyncStatus() != null) {
                object2.put("syncStatus", companyDetailDao.getSyncStatus());
            }

            if (companyDetailDao.getIsSystem() != null) {
                object2.put("isSystem", companyDetailDao.getIsSystem());
            }

            if (companyDetailDao.getSortCode() != null) {
                // sortCode is sent as an int. intValue() truncates any wider numeric type.
                object2.put("sortCode", companyDetailDao.getSortCode().intValue());
            }

            if (companyDetailDao.getAccessDate() != null){

                object2.put("accessDate",AppUtils.formatDate(companyDetailDao.getAccessDate()));
            }

            if (companyDetailDao.getCreateDate() != null){
                object2.put("createDate", AppUtils.formatDate(companyDetailDao.getCreateDate()));
            }


            ParseACL acl = new ParseACL(ParseUser.getCurrentUser());
            object2.setACL(acl);
            object2.save();


            CompanyDetailDao companyDetailDao1 = new CompanyDetailDao();
            companyDetailDao1.setCompanyDetailDBID(companyDetailDao.getCompanyDetailDBID());
            companyDetailDao1.setUpdataTag(0);
            // Clears the local dirty flag only after a successful save. On a ParseException, the
            // row stays pending.
            db.updateCompanyDetail(companyDetailDao1);
        }catch (ParseException e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, application);
        }
    }

    /**
     * Builds a Logs object from the local row and saves it synchronously, so this must run off the
     * main thread. Optional fields are sent only when non-null, while logUnit and
     * isUseDiscountPercent always get a default so the remote columns exist.
     */
    public static void uploadNewLog(LogsDao logsDao, DatabaseAccess databaseAccess, MyApplication myApplication) {
        ParseObject log = ParseObject.create("Logs");
        if (logsDao.getLogsID() != null) {
            log.put("logID", logsDao.getLogsID());
        }
        if (logsDao.getCreateTime() != null) {
            log.put("createTime", AppUtils.toParseDate(logsDao.getCreateTime()));
        }
        if (logsDao.getAccessDate() != null) {
            log.put("accessDate", AppUtils.toParseDate( logsDao.getAccessDate()));
        }
        if (logsDao.getNowQuantity() != null) {
            log.put("nowQuantity", Double.valueOf(logsDao.getNowQuantity()));
        }
        if (logsDao.getTaxable() != null) {
            log.put("taxable", logsDao.getTaxable().intValue());
        }
        // Both numbers are parsed with a US-locale format, so "." is the decimal separator; a
        // value that fails to parse skips the remaining field in this block instead of aborting
        // the upload.
        try {
            if (logsDao.getItemDiscount() != null) {
                log.put("itemDiscount", decimalFormat.parse(logsDao.getItemDiscount()));
            }
            if (logsDao.getCurrentRate() != null) {
                log.put("currentRate", decimalFormat.parse(logsDao.getCurrentRate()));
            }
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        if (logsDao.getSortTag() != null) {
            // Integer.valueOf throws NumberFormatException on a non-numeric sort tag, which is not
            // caught here and stops the upload.
            log.put("sortTag", Integer.valueOf(logsDao.getSortTag()));
        }
        if (logsDao.getSyncStatus() != null) {
            log.put("syncStatus",logsDao.getSyncStatus());
        }

        if (logsDao.getLogDescription() != null) {
            log.put("logDescription", logsDao.getLogDescription());
        }

        if (logsDao.getTimeCreateTime() != null) {
            log.put("timeCreateTime", AppUtils.toParseDate(logsDao.getTimeCreateTime()));
        }

        if (logsDao.getBelongInvoiceID() != null) {
            log.put("belongInvoiceID", logsDao.getBelongInvoiceID());
        }

        if (logsDao.getLogStatus() != null) {
            log.put("logStatus",logsDao.getLogStatus());
        }
        if (logsDao.getExpenseGroup() != null) {
            log.put("expenseGroup", logsDao.getExpenseGroup());
        }
        // Empty minutes and hours are left out as well as null ones, so the remote field stays
        // unset rather than holding "".
        if (logsDao.getLogMinutes() != null && !"".equals(logsDao.getLogMinutes())) {
            log.put("logMinutes", logsDao.getLogMinutes());
        }
        if (logsDao.getLogHours() != null && !"".equals(logsDao.getLogHours())) {
            log.put("logHours", logsDao.getLogHours());
        }
        if (logsDao.getDataCreationVersion() != null) {
            log.put("dataCreationVersion", logsDao.getDataCreationVersion());
        }
        log.put("logTaxTotal", logsDao.getLogTaxTotal());
        log.put("logTaxPercent", logsDao.getLogTaxPercent());
        log.put("dataUpdateVersion", AppUtils.getDataUpdateVersion(myApplication.getApplicationContext(), logsDao.getDataUpdateVersion()));
        log.put("thisLogNeedShow", 1);
        if (logsDao.getLogUnit() != null) {
            log.put("logUnit", logsDao.getLogUnit());
        }else {
            log.put("logUnit", "");
        }
        log.put("itemDiscountPercent", logsDao.getItemDiscountPercent());
        if (logsDao.getIsUseDiscountPercent() != null){
            log.put("isUseDiscountPercent", logsDao.getIsUseDiscountPercent());
        }else {
            log.put("isUseDiscountPercent", 0);
        }

        // Access is limited to the current user; a log saved while no user is signed in would not
        // be readable by a later account.
        log.setACL(new ParseACL(ParseUser.getCurrentUser()));

        try {
            log.save();
            // Only the ID and a cleared update tag are written back, marking the row as synced;
            // this step is reached only after a successful save, so a failed save leaves the row
            // pending for the next run.
            LogsDao logsDao1 = new LogsDao();
            logsDao1.setLogsID(logsDao.getLogsID());
            logsDao1.setUpdataTag(0);
            databaseAccess.updateLog(logsDao1);
        } catch (ParseException parseException) {
            parseException.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(parseException);
            // The listener is cleared before handling so session errors from this background
            // upload do not call back into a screen that set a listener earlier.
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(parseException, myApplication);
        }
    }

    /**
     * Same pattern as uploadLog: optional fields are sent only when set, and the local row is
     * marked synced only after a successful save.
     */
    public static void uploadExpenseCategory(ExpenseCategoryDao expenseCategoryDao, DatabaseAccess databaseAccess, MyApplication myApplication) {
        AppLog.logDebug("upExpenseCategoryDataToParse===" + expenseCategoryDao.toString());
        ParseObject category = ParseObject.create("ExpenseCategory");
        if (expenseCategoryDao.getExpCategoryID() != null) {
            category.put("expCategoryID", expenseCategoryDao.getExpCategoryID());
        }
        if (expenseCategoryDao.getCreateDate() != null) {
            category.put("createDate", AppUtils.toParseDate( expenseCategoryDao.getCreateDate()));
        }
        if (expenseCategoryDao.getAccessDate() != null) {
            category.put("accessDate", AppUtils.toParseDate( expenseCategoryDao.getAccessDate()));
        }
        if (expenseCategoryDao.getSyncStatus() != null) {
            category.put("syncStatus", expenseCategoryDao.getSyncStatus());
        }
        if (expenseCategoryDao.getExpCategoryName() != null) {
            category.put("expCategoryName", expenseCategoryDao.getExpCategoryName());
        }
        if (expenseCategoryDao.getIsDefault() != null) {
            category.put("isDefault",expenseCategoryDao.getIsDefault());
        }
        if (expenseCategoryDao.getDataCreationVersion() != null) {
            category.put("dataCreationVersion", expenseCategoryDao.getDataCreationVersion());
        }
        category.put("dataUpdateVersion", AppUtils.getDataUpdateVersion(myApplication.getApplicationContext(), expenseCategoryDao.getDataUpdateVersion()));
        category.setACL(new ParseACL(ParseUser.getCurrentUser()));
        try {
            category.save();
            ExpenseCategoryDao expenseCategoryDao1 = new ExpenseCategoryDao();
            expenseCategoryDao1.setExpCategoryID(expenseCategoryDao.getExpCategoryID());
            expenseCategoryDao1.setUpdataTag(0);
            databaseAccess.updateExpenseCategory(expenseCategoryDao1);
        } catch (ParseException parseException) {
            parseException.printStackTrace();
            AppLog.logInfo("uploadExpenseCategoryDataToParse===" + parseException.toString());
            FirebaseCrashlytics.getInstance().recordException(parseException);
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(parseException, myApplication);
        }
    }

    /**
     * Uploads an expense and, when one exists, its receipt image; the image is saved before the
     * expense so the expense can reference it.
     */
    public static void uploadExpense(ExpensesDao expensesDao, DatabaseAccess myAccess, MyApplication myApplication) {
        ParseObject expenses = ParseObject.create("Expense");
        if (expensesDao.getExpenseID() != null) {
            expenses.put("expenseID", expensesDao.getExpenseID());
        }
        if (expensesDao.getCreateDate() != null) {
            expenses.put("createDate", AppUtils.toParseDate(expensesDao.getCreateDate()));
        }
        if (expensesDao.getAccessDate() != null) {
            expenses.put("accessDate", AppUtils.toParseDate(expensesDao.getAccessDate()));
        }
        if (expensesDao.getSyncStatus() != null) {
            expenses.put("syncStatus", expensesDao.getSyncStatus());
        }
        if (expensesDao.getExpenseDescription() != null) {
            expenses.put("expenseDescription", expensesDao.getExpenseDescription());
        }
        if ( expensesDao.getWhichClient() != null) {
            expenses.put("whichClient", expensesDao.getWhichClient());
        }
        if (expensesDao.getInvNum() != null) {
            expenses.put("invNum",expensesDao.getInvNum());
        }
        if (expensesDao.getExpClientCompanyName() != null) {
            expenses.put("expClientCompanyName", expensesDao.getExpClientCompanyName());
        }
        if (expensesDao.getExpenseVondernName() != null) {
            expenses.put("expenseVondernName", expensesDao.getExpenseVondernName());
        }
        if (expensesDao.getExpenseCategroy() != null) {
            expenses.put("expenseCategroy",expensesDao.getExpenseCategroy());
        }
        // An empty total is skipped because parsing "" would throw and only log; a failed parse
        // leaves the field unset.
        if (expensesDao.getExpenseTotalAmount() != null && !"".equals(expensesDao.getExpenseTotalAmount())) {
            try {
                expenses.put("expenseTotalAmount", decimalFormat.parse(expensesDao.getExpenseTotalAmount()));
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }
        if (expensesDao.getExpenseTax() != null) {
            try {
                expenses.put("expenseTax", decimalFormat.parse(expensesDao.getExpenseTax()));
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }

        if (expensesDao.getInCompanys() != null) {
            expenses.put("inCompanys",expensesDao.getInCompanys());
        }
        if (expensesDao.getStatus() != null) {
            expenses.put("status",expensesDao.getStatus());
        }
        if (expensesDao.getWhichInvoiceID() != null) {
            expenses.put("whichInvoiceID", expensesDao.getWhichInvoiceID());
        }
        if (expensesDao.getDataCreationVersion() != null) {
            expenses.put("dataCreationVersion", expensesDao.getDataCreationVersion());
        }
        try {
            if (expensesDao.getExpenseTip() != null) {
                expenses.put("expenseTips", decimalFormat.parse(expensesDao.getExpenseTip()));
            }
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        expenses.put("dataUpdateVersion", AppUtils.getDataUpdateVersion(myApplication.getApplicationContext(), expensesDao.getDataUpdateVersion()));
        AppLog.logDebug("expenseParseException1111111222222:" + expensesDao.getExpenseImage());
        if (expensesDao.getExpenseImage() != null && !"".equals(expensesDao.getExpenseImage())) {
            String representingImg = expensesDao.getExpenseImage();
            // When the copy preference is set the image lives in app data, so the stored external
            // path is rewritten before the file is checked.
            if (myApplication.getAppPreferences().getBoolean("iscopyexpenseimage", false)) {
                representingImg = representingImg.replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(myApplication));
            }
            File represtextImgfile = new File(representingImg);
            if (represtextImgfile.exists() && represtextImgfile.length() > 0){
                // The last path segment becomes the remote file name, e.g. ".../receipts/r1.jpg"
                // gives "r1.jpg".
                String[] invoiceIDabcs = representingImg.split("/");
                // The image is decoded at up to 800 by 800 to limit memory and upload size.
                Bitmap SignbitmapExpen = BitmapUtils.decodeBitmap(representingImg, imageSize,imageSize);
                ParseFile signFileExpen = new ParseFile(invoiceIDabcs[invoiceIDabcs.length-1], ParseSync.compressBitmap(SignbitmapExpen));
                try {
                    signFileExpen.save();
                    expenses.put("expenseImage", signFileExpen);
                    if (SignbitmapExpen != null && (!SignbitmapExpen.isRecycled())) {
                        SignbitmapExpen.recycle();
                        System.gc();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    myApplication.getBaseActivity().connectDialog();
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);
                    AppLog.logDebug("expenseParseException:" + e.toString());
                }
            }
        }else {
            AppLog.logDebug("expenseParseException1111111:");
        }

        expenses.setACL(new ParseACL(ParseUser.getCurrentUser()));

        try {
            expenses.save();
            ExpensesDao expensesDao1 = new ExpensesDao();
            expensesDao1.setExpenseID(expensesDao.getExpenseID());
            expensesDao1.setUpdataTag(0);
            myAccess.updateExpense(expensesDao1);
        } catch (ParseException parseException) {
            parseException.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(parseException);
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(parseException, myApplication);
        }
    }

    /**
     * Uploads a folder row; dataUpdateVersion is always sent, other fields only when present.
     */
    public static void uploadNewInvoiceFolder(InvoiceFolderDao invoiceFolderDao2, DatabaseAccess databaseAccess, MyApplication myApplication) {
        ParseObject folder = ParseObject.create("InvoiceFolder");
        if (invoiceFolderDao2.getFolderID() != null) {
            folder.put("folderID",invoiceFolderDao2.getFolderID());
        }
        if (invoiceFolderDao2.getCreateDate() != null) {
            folder.put("createDate", AppUtils.toParseDate( invoiceFolderDao2.getCreateDate()));
        }
        if (invoiceFolderDao2.getAccessDate() != null) {
            folder.put("accessDate", AppUtils.toParseDate( invoiceFolderDao2.getAccessDate()));
        }
        if (invoiceFolderDao2.getSyncStatus() != null) {
            folder.put("syncStatus",invoiceFolderDao2.getSyncStatus());
        }
        if (invoiceFolderDao2.getFolderType() != null) {
            folder.put("folderType", invoiceFolderDao2.getFolderType());
        }
        if (invoiceFolderDao2.getWhichCompany() != null) {
            folder.put("whichCompany",invoiceFolderDao2.getWhichCompany());
        }
        if (invoiceFolderDao2.getFolderName() != null) {
            folder.put("folderName",invoiceFolderDao2.getFolderName());
        }

        if (invoiceFolderDao2.getDataCreationVersion() != null) {
            folder.put("dataCreationVersion", invoiceFolderDao2.getDataCreationVersion());
        }

        folder.put("dataUpdateVersion", AppUtils.getDataUpdateVersion(myApplication.getApplicationContext(), invoiceFolderDao2.getDataUpdateVersion()));
        folder.setACL(new ParseACL(ParseUser.getCurrentUser()));
        try {
            folder.save();
            InvoiceFolderDao invoiceFolderDao = new InvoiceFolderDao();
            invoiceFolderDao.setFolderID(invoiceFolderDao2.getFolderID());
            invoiceFolderDao.setUpdataTag(0);
            databaseAccess.updateInvoiceFolder(invoiceFolderDao);

        } catch (ParseException parseException) {
            parseException.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(parseException);
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(parseException, myApplication);
        }
    }

    /**
     * Adds signature and attachment files to the given invoice object; it does not save the
     * invoice itself, so callers must save it afterwards. Each file is saved on its own first,
     * because a ParseFile must exist remotely before the object referencing it is saved.
     */
    private void uploadInvoiceAttachments(InvoiceDao invoiceDao2, ParseObject invoices, MyApplication myApplication, SharedPreferences preferences) {

        // fileUploaded is reset on every call and ends false only when the signature file is
        // missing or empty, or its upload fails; placeholder and attachment uploads never change
        // it.
        fileUploaded = true;

        // A signature path containing "Empty" is treated like a missing signature and takes the
        // placeholder branch below.
        if (invoiceDao2.getInvoiceSign() != null && !"".equals(invoiceDao2.getInvoiceSign()) && !invoiceDao2.getInvoiceSign().contains("Empty")) {
            String representingImg = invoiceDao2.getInvoiceSign();
            // With the copy preference set, images are read from the app data folder instead of
            // external storage, so the stored external path is rewritten before the file is
            // opened.
            if (preferences.getBoolean("iscopyinvoiceimage", false)) {
                representingImg = representingImg.replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(myApplication));
            }
            File represtextImgfile = new File(representingImg);

            // An empty or missing signature file is not uploaded and leaves invoiceSign unset on
            // the object, marking the attempt as failed.
            if (represtextImgfile.exists() && represtextImgfile.length() > 0){
                String[] invoiceIDabcs = representingImg.split("/");
                Bitmap Signbitmap = BitmapUtils.decodeBitmap(representingImg,imageSize,imageSize);
                ParseFile signFile = new ParseFile(invoiceIDabcs[invoiceIDabcs.length-1], ParseSync.compressBitmapToBytes(Signbitmap));
                try {
                    signFile.save();
                    invoices.put("invoiceSign", signFile);
                    fileUploaded = true;
                } catch (ParseException e) {
                    myApplication.getBaseActivity().connectDialog();
                    AppLog.logInfo("ParseException=222=" + e.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);
                    fileUploaded = false;
                }
                // The bitmap is recycled whether or not the upload succeeded, since the decoded
                // copy is not needed after the bytes are compressed.
                if (Signbitmap != null && (!Signbitmap.isRecycled())) {
                    Signbitmap.recycle();
                    System.gc();
                }
                AppLog.logInfo("ParseException=Sign=");
            }else {
                fileUploaded = false;
            }
        }else {
            // No signature: upload a placeholder file instead
            AppUtils.writeTextFile("1234567890qwertreyrtyrtyrturturtytryrtyrtyrtyrtyrty", InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/", ".invoiceSignEmpty.bin");
            // The placeholder is written and then read back; if the write did not produce the
            // file, invoiceSign stays unset and no error is reported.
            File file = new File(InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/.invoiceSignEmpty.bin");
            if (file.exists()) {
                ParseFile signFile = new ParseFile("invoiceSignEmpty.bin", AppUtils.readFileBytes(file));
                try {
                    signFile.save();
                    invoices.put("invoiceSign", signFile);
                } catch (ParseException e) {
                    AppLog.logInfo("ParseException=3333=" + e.toString() + ",code:" + e.getCode());
                    e.printStackTrace();
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);
                }
                AppLog.logInfo("ParseException=SignEmpty=");
            }
        }

        String[] AttachmentNames = {};
        if (invoiceDao2.getInvAttachmentName() != null && invoiceDao2.getInvAttachmentName().length() > 0) {

            AttachmentNames = invoiceDao2.getInvAttachmentName().trim().split("[|]");
            AppLog.logInfo("getInvAttachmentName:" + invoiceDao2.getInvAttachmentName());
        }

        AppLog.logInfo("AttachmentNames:" + AttachmentNames.length);
        if (AttachmentNames.length > 0) {
            String Dirpath = InvoiceFiles.getStorageRoot(myApplication) + "/TinyInvoice/download";
            if (invoiceDao2.getInvoiceImage0() != null) {
                String[] invoiceIDabcs = invoiceDao2.getInvoiceImage0().split("/");
                // Dirpath becomes the folder of the first image, keeping the trailing "/", so the
                // attachment file name can be appended directly; if that file name also occurs
                // earlier in the path, replace removes those occurrences too.
                Dirpath = invoiceDao2.getInvoiceImage0().replace(invoiceIDabcs[invoiceIDabcs.length - 1], "");
                AppLog.logInfo("getInvoiceImage0:" + invoiceDao2.getInvoiceImage0());
            } else {
                AppLog.logInfo("getInvoiceImage0111:" + invoiceDao2.getInvoiceNum());
            }

            // The same path rewrite as for the signature is applied, so attachments are read from
            // the app data copy whenever the copy preference is set.
            if (preferences.getBoolean("iscopyinvoiceimage", false)) {
                Dirpath = Dirpath.replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(myApplication));
            }
            AppLog.logInfo("Dirpath:" + Dirpath);
            int AttachmentNamesSize = 0;
            // A trailing "|" in the name list splits into a final empty entry (e.g. "a|b|" gives
            // three parts), so the empty last entry is not counted as an attachment; with "a|b"
            // both entries are uploaded.
            if (AttachmentNames[AttachmentNames.length - 1].isEmpty()) {
                AttachmentNamesSize = AttachmentNames.length - 1;
            }else {
                AttachmentNamesSize = AttachmentNames.length;
            }
            for (int i = 0; i < AttachmentNamesSize; i++) {
                // Attachment files are looked up by position, not by the stored names: slot i maps
                // to "<invoiceID>_<i>_.jpg" in Dirpath and to the Parse key "invoiceImage" + i, so
                // the order of names in the list must match the file numbering on disk.
                String filesPath = Dirpath + invoiceDao2.getInvoiceID() + "_" + i + "_" + ".jpg";
                AppLog.logInfo("AttachmentNames1111:" + AttachmentNames[i]);

                uploadFile(filesPath,invoices,"invoiceImage" + i, myApplication);


                // Only slots 0 to 3 have name and description fields; for higher indexes the file
                // is still uploaded but no metadata is written. Null values are sent as "" so the
                // remote fields are always present.
                switch (i) {
                    case 0:
                        if (invoiceDao2.getImageZeroName() != null) {
                            invoices.put("imageZeroName", invoiceDao2.getImageZeroName());
                        }else{
                            invoices.put("imageZeroName", "");
                        }
                        if (invoiceDao2.getImageZeroDescription() != null) {
                            invoices.put("imageZeroDescription", invoiceDao2.getImageZeroDescription());
                        }else {
                            invoices.put("imageZeroDescription", "");
                        }
                        break;
                    case 1:
                        if (invoiceDao2.getImageOneDescription() != null) {
                            invoices.put("imageOneDescription", invoiceDao2.getImageOneDescription());
                        }else {
                            invoices.put("imageOneDescription", "");
                        }
                        if (invoiceDao2.getImageOneName() != null) {
                            invoices.put("imageOneName", invoiceDao2.getImageOneName());
                        }else {
                            invoices.put("imageOneName", "");
                        }
                        break;
                    case 2:
                        if (invoiceDao2.getImageTwoName() != null) {
                            invoices.put("imageTwoName", invoiceDao2.getImageTwoName());
                        }else {
                            invoices.put("imageTwoName", "");
                        }
                        if (invoiceDao2.getImageTwoDescription() != null) {
                            invoices.put("imageTwoDescription", invoiceDao2.getImageTwoDescription());
                        }else {
                            invoices.put("imageTwoDescription", "");
                        }
                        break;
                    case 3:
                        if (invoiceDao2.getImageThreeName() != null) {
                            invoices.put("imageThreeName", invoiceDao2.getImageThreeName());
                        }else {
                            invoices.put("imageThreeName", "");
                        }
                        if (invoiceDao2.getImageThreeDescription() != null) {
                            invoices.put("imageThreeDescription", invoiceDao2.getImageThreeDescription());
                        }else {
                            invoices.put("imageThreeDescription", "");
                        }
                        break;
                    default:
                        break;
                }
            }
        }


        // With more than four attachments, missing image slots get a placeholder file
        if (AttachmentNames.length > 4) {

            if (invoiceDao2.getInvoiceImage0() == null || "".equals(invoiceDao2.getInvoiceImage0()) || invoiceDao2.getInvoiceImage0().contains("Empty")) {
                AppUtils.writeTextFile("1234567890qwertreyrtyrtyrturturtytryrtyrtyrtyrtyrty", InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/", ".invoiceImageEmpty.bin");
                File file = new File(InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/.invoiceImageEmpty.bin");
                if (file.exists()) {
                    ParseFile signFile = new ParseFile("invoiceImageEmpty.bin", AppUtils.readFileBytes(file));
                    try {
                        signFile.save();
                        invoices.put("invoiceImage0", signFile);
                        AppLog.logInfo("ParseException=Image0Empty=");
                    } catch (ParseException e) {
                        AppLog.logInfo("ParseException=666=" + e.toString());
                        e.printStackTrace();
                        SessionErrorHandler.setListener(null);
                        SessionErrorHandler.handleParseError(e, myApplication);
                    }

                }
            }

            if (invoiceDao2.getInvoiceImage1() == null || "".equals(invoiceDao2.getInvoiceImage1()) || invoiceDao2.getInvoiceImage1().contains("Empty")) {
                AppUtils.writeTextFile("1234567890qwertreyrtyrtyrturturtytryrtyrtyrtyrtyrty", InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/", ".invoiceImageEmpty.bin");
                File file = new File(InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/.invoiceImageEmpty.bin");
                if (file.exists()) {
                    ParseFile signFile = new ParseFile("invoiceImageEmpty.bin", AppUtils.readFileBytes(file));
                    try {
                        signFile.save();
                        invoices.put("invoiceImage1", signFile);
                    } catch (ParseException e) {
                        AppLog.logInfo("ParseException=8888=" + e.toString());
                        e.printStackTrace();
                        SessionErrorHandler.setListener(null);
                        SessionErrorHandler.handleParseError(e, myApplication);
                    }
                    AppLog.logInfo("ParseException=Image1Empty=");
                }
            }

            if (invoiceDao2.getInvoiceImage2() == null || "".equals(invoiceDao2.getInvoiceImage2()) || invoiceDao2.getInvoiceImage2().contains("Empty")) {
                AppUtils.writeTextFile("1234567890qwertreyrtyrtyrturturtytryrtyrtyrtyrtyrty", InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/", ".invoiceImageEmpty.bin");
                File file = new File(InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/.invoiceImageEmpty.bin");
                if (file.exists()) {
                    ParseFile signFile = new ParseFile("invoiceImageEmpty.bin", AppUtils.readFileBytes(file));
                    try {
                        signFile.save();
                        invoices.put("invoiceImage2", signFile);
                    } catch (ParseException e) {
                        AppLog.logInfo("ParseException=1010=" + e.toString());
                        e.printStackTrace();
                        SessionErrorHandler.setListener(null);
                        SessionErrorHandler.handleParseError(e, myApplication);
                    }
                    AppLog.logInfo("ParseException=Image2Empty=");
                }
            }

            if (invoiceDao2.getInvoiceImage3() == null || "".equals(invoiceDao2.getInvoiceImage3()) || invoiceDao2.getInvoiceImage3().contains("Empty")) {
                AppUtils.writeTextFile("1234567890qwertreyrtyrtyrturturtytryrtyrtyrtyrtyrty", InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/", ".invoiceImageEmpty.bin");
                File file = new File(InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/.invoiceImageEmpty.bin");
                if (file.exists()) {
                    ParseFile signFile = new ParseFile("invoiceImageEmpty.bin", AppUtils.readFileBytes(file));
                    try {
                        signFile.save();
                        invoices.put("invoiceImage3", signFile);
                    } catch (ParseException e) {
                        AppLog.logInfo("ParseException=121212=" + e.toString());
                        e.printStackTrace();
                        SessionErrorHandler.setListener(null);
                        SessionErrorHandler.handleParseError(e, myApplication);
                    }
                    AppLog.logInfo("ParseException=Image3Empty=");
                }
            }
        }

    }

    /**
     * Uploads one time entry as a new "TimeMoney" object. Null fields are left out of the object
     * rather than sent as null. The local upload tag is cleared only after the save succeeds, so a
     * failed save leaves the row tagged for the next pass.
     */
    public static void uploadTimeData(MyTimeDao timeDao, DatabaseAccess databaseAccess, MyApplication application) {
        final ParseObject testObjetc = ParseObject.create("TimeMoney");
        if (timeDao.getTimeID() != null) {
            testObjetc.put("timeID", timeDao.getTimeID());
        }
        if (timeDao.getCreateDate() != null) {
            testObjetc.put("createDate", AppUtils.parseDate(timeDao.getCreateDate()));
        }
        if (timeDao.getAccessDate() != null) {
            testObjetc.put("accessDate", AppUtils.parseDate(timeDao.getAccessDate()));
        }
        if (timeDao.getSyncStatus() != null) {
            testObjetc.put("syncStatus", timeDao.getSyncStatus());
        }
        // An empty rate is skipped. A rate that does not parse is logged and dropped, and the
        // object is still saved without it.
        if (timeDao.getTimeHourRate() != null) {
            if (!"".equals(timeDao.getTimeHourRate())) {
                try {
                    testObjetc.put("timeHourRate", decimalFormat.parse(timeDao.getTimeHourRate()));
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        if (timeDao.getTimeDescription() != null) {
            testObjetc.put("timeDescription", timeDao.getTimeDescription());
        }
        // Minutes and hours must be plain integers, such as "90". Any other non-empty text throws
        // NumberFormatException out of this method before anything is saved.
        if (timeDao.getTimeMinutes() != null) {
            if (!"".equals(timeDao.getTimeMinutes())) {
                testObjetc.put("timeMinutes", Integer.valueOf(timeDao.getTimeMinutes()));
            }
        }
        if (timeDao.getTimeHours() != null) {
            if (!"".equals(timeDao.getTimeHours())) {
                testObjetc.put("timeHours", Integer.valueOf(timeDao.getTimeHours()));
            }
        }
        if (timeDao.getInvoiceNum() != null) {
            testObjetc.put("invoiceNum", timeDao.getInvoiceNum());
        }
        if (timeDao.getTimeClientCompanyName() != null) {
            testObjetc.put("timeClientCompanyName", timeDao.getTimeClientCompanyName());
        }
        if (timeDao.getWhichClient() != null) {
            testObjetc.put("whichClient", timeDao.getWhichClient());
        }
        if (timeDao.getInCompanys() != null) {
            testObjetc.put("inCompanys", timeDao.getInCompanys());
        }
        if (timeDao.getStatus() != null) {
            testObjetc.put("status", timeDao.getStatus());
        }
        if (timeDao.getWhichInvoiceID() != null) {
            testObjetc.put("whichInvoiceID", timeDao.getWhichInvoiceID());
        }
        if (timeDao.getDataCreationVersion() != null) {
            testObjetc.put("dataCreationVersion", timeDao.getDataCreationVersion());
        }

        // The update version is always written, even when the record's own value is null; AppUtils
        // decides what to send in that case.
        String dataUpdateVersion = AppUtils.getDataUpdateVersion(application.getApplicationContext(), timeDao.getDataUpdateVersion());
        testObjetc.put("dataUpdateVersion", dataUpdateVersion);
        // Read and write access goes only to the current user. This needs a logged-in user at call
        // time.
        testObjetc.setACL(new ParseACL(ParseUser.getCurrentUser()));
        try {
            testObjetc.save();
            // Only the ID and tag are set on this fresh object, so the database update is keyed on
            // the time ID and changes nothing else.
            MyTimeDao timeDao1 = new MyTimeDao();
            timeDao1.setTimeID(timeDao.getTimeID());
            timeDao1.setUpdataTag(0);
            databaseAccess.updateTime(timeDao1);
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            // The listener is cleared before the session error handler runs, so no earlier caller
            // is notified about this failure.
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, application);
        }
    }

    /**
     * Uploads one payment as a new "PayHistory" object. The local tag is reset to 0 only after a
     * successful save.
     */
    public static void uploadNewPayHistory(PayHistoryDao ph, DatabaseAccess db, MyApplication application) {
        final ParseObject testObjetc = ParseObject.create("PayHistory");
        try {
            if (ph.getPayHistoryID() != null) {
                testObjetc.put("payHistoryID", ph.getPayHistoryID());
            }
            if (ph.getNote() != null) {
                testObjetc.put("note", ph.getNote());
            }

            if (ph.getBelongInvoiceID() != null) {
                testObjetc.put("belongInvoiceID", ph.getBelongInvoiceID());
            }
            if (ph.getSyncStatus() != null) {
                testObjetc.put("syncStatus", ph.getSyncStatus());
            }
            if (ph.getAccessDate() != null) {
                testObjetc.put("accessDate", AppUtils.parseDate(ph.getAccessDate()));
            }
            if (ph.getPayDate() != null) {
                testObjetc.put("payDate", AppUtils.parseDate(ph.getPayDate()));
            }
            // An empty or non-numeric amount makes parse throw. The amount is then left out, but
            // the payment is still saved.
            if (ph.getCurrentAmount() != null) {
                try {
                    testObjetc.put("currentAmount", decimalFormat.parse(ph.getCurrentAmount()));
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
            }
            if (ph.getDataCreationVersion() != null) {
                testObjetc.put("dataCreationVersion", ph.getDataCreationVersion());
            }

            String dataUpdateVersion = AppUtils.getDataUpdateVersion(application.getApplicationContext(), ph.getDataUpdateVersion());

            testObjetc.put("dataUpdateVersion", dataUpdateVersion);

            // Every uploaded payment is sent with thisPayNeedShow set to 1, whatever its local
            // state.
            testObjetc.put("thisPayNeedShow", 1);
            if (ph.getPaymentMethod() != null) {
                testObjetc.put("paymentMethod", ph.getPaymentMethod());
            }
            testObjetc.setACL(new ParseACL(ParseUser.getCurrentUser()));

            testObjetc.save();

            PayHistoryDao payHistoryDao = new PayHistoryDao();
            payHistoryDao.setPayHistoryID(ph.getPayHistoryID());
            payHistoryDao.setUpdataTag(0);
            db.updatePayHistory(payHistoryDao);
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, application);
        }
    }


    /**
     * Builds one PublicSettings object from three sources in a fixed order: settings, then labels,
     * then template. If two steps put the same key, the later step's value wins.
     */
    public static void uploadSettings(SettingDao pus, LabelsDao labelsDao, TemplateDao dao, DatabaseAccess databaseAccess, MyApplication application) {
        AppLog.logDebug("uploadSettingDataToParse===" + pus.toString());
        PublicSettings publicSettings = ParseObject.create(PublicSettings.class);
        publicSettings = copySettings(publicSettings, pus, application);
        publicSettings = fillLabelSettings(publicSettings, labelsDao);
        publicSettings = copyTemplate(publicSettings, dao);

        if (pus.getDataCreationVersion() != null) {
            publicSettings.put("dataCreationVersion", pus.getDataCreationVersion());
        }

        // The update version is written after the copy helpers run, so it overrides any value they
        // set.
        publicSettings.put("dataUpdateVersion", AppUtils.getDataUpdateVersion(application.getApplicationContext(), pus.getDataUpdateVersion()));

        publicSettings.setACL(new ParseACL(ParseUser.getCurrentUser()));
        try {
            publicSettings.save();
            SettingDao settingDao = new SettingDao();
            settingDao.setSettingID(pus.getSettingID());
            settingDao.setUpdataTag(0);
            databaseAccess.updateSetting(settingDao);
        } catch (ParseException e) {
            e.printStackTrace();
            AppLog.logInfo("uploadPublic_SettingDataToParse===" + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, application);
        }
    }

    /**
     * Only categories whose tag is exactly 1 are uploaded. Null lists, null entries and null tags
     * are skipped.
     */
    public void uploadExpenseCategories(DatabaseAccess db, ArrayList<ExpenseCategoryDao> expenseCategoryDaos, MyApplication application) {
        if (expenseCategoryDaos != null) {
            for (int i = 0; i < expenseCategoryDaos.size(); i++) {
                ExpenseCategoryDao expenseCategoryDao = expenseCategoryDaos.get(i);
                if (expenseCategoryDao != null) {
                    if (expenseCategoryDao.getUpdataTag() != null && expenseCategoryDao.getUpdataTag() == 1) {
                        uploadExpenseCategory(expenseCategoryDao, db, application);
                    }
                }

            }
        }
    }

    /**
     * Uploads every expense whose access date is strictly later than lastSyncTime. An expense
     * stamped exactly at lastSyncTime is not sent. The local upload tag is not checked here.
     */
    public void uploadExpensesSince(DatabaseAccess db, long lastSyncTime, MyApplication application) {
        ArrayList<ExpensesDao> expensesDaos = db.getExpenses();
        for (int i = 0; i < expensesDaos.size(); i++) {
            ExpensesDao e = expensesDaos.get(i);
            AppLog.logSecondary("expensesDao:" + i);
            long datatime = AppUtils.dateToMillis(e.getAccessDate());
            if (datatime > lastSyncTime) {
                syncExpense(db, e, application);
            }
        }
    }

    public void uploadTransactionHistory(TransactionsHistoryAndroidDao ed, MyApplication application) {
        final ParseObject obj = ParseObject.create("TransactionHistoryAndroid");
        obj.put("email", ParseUser.getCurrentUser());

        try {
            obj.save();
        } catch (ParseException e1) {
            e1.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e1);
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1, application);
        }
    }

    /**
     * The expense needs a non-empty ID and a tag of 1; otherwise nothing happens.
     */
    public void uploadChangedExpense(DatabaseAccess db, ExpensesDao baseExpenseAndroid, MyApplication application) {
        if (baseExpenseAndroid != null) {
            if (baseExpenseAndroid.getExpenseID() != null && !baseExpenseAndroid.getExpenseID().equals("")) {
                if (baseExpenseAndroid.getUpdataTag() != null && baseExpenseAndroid.getUpdataTag() == 1) {
                    syncExpense(db, baseExpenseAndroid, application);
                }
            }
        }

    }


    /**
     * Same filter as the category upload: tag exactly 1, with null entries skipped.
     */
    public void uploadExpenses(DatabaseAccess db, ArrayList<ExpensesDao> baseExpenseAndroids, MyApplication application) {
        if (baseExpenseAndroids != null) {
            for (int i = 0; i < baseExpenseAndroids.size(); i++) {
                ExpensesDao e = baseExpenseAndroids.get(i);
                if (e != null) {
                    if (e.getUpdataTag() != null && e.getUpdataTag() == 1) {
                        AppLog.logInfo("upExpenseData===" + e.toString());
                        AppLog.logInfo("upExpenseData==getWhichInvoiceID=" + e.getWhichInvoiceID());
                        syncExpense(db, e, application);
                    }
                }

            }
        }
    }

    /**
     * Runs a full download in a fixed order and posts progress codes 0 to 6 to the login-download
     * handler; 102 is posted only when auto sync is off. Each entity is gathered into its list
     * first, then written in a single database transaction, then the list is cleared.
     */
    public void resyncAll(final MyApplication application, DatabaseAccess db, long lastsynctime, SharedPreferences prefs) throws IOException {
        clearAllDaos();
        long syncallStart = System.currentTimeMillis();
        long start;

        if (!application.isAutoSync()) {
            if (application.getLoginDownloadHandler() != null) {
                Message msg = new Message();
                msg.what = 102;
                application.getLoginDownloadHandler().sendMessage(msg);
            }
        }
        // Transactions are downloaded before anything else and before progress code 0 is posted.
        downloadTransactions(db, application);
        if (application.getLoginDownloadHandler() != null) {
            Message msg = new Message();
            msg.what = 0;
            application.getLoginDownloadHandler().sendMessage(msg);
        }

        clients.clear();
        skippedClientCount = 0;
        downloadClients(lastsynctime, 0L, application, db);

        // setTransactionSuccessful must come before endTransaction; without it, endTransaction
        // rolls back every replaced client.
        db.getDatabase().beginTransaction();
        for (ClientDao clientDao : clients) {
            db.insertClient(clientDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        clients.clear();

        MyApplication.clientsDownloaded = true;

        if (application.getLoginDownloadHandler() != null) {
            Message msg = new Message();
            msg.what = 1;
            application.getLoginDownloadHandler().sendMessage(msg);
        }

        // Company details and addresses are collected before companies are downloaded, because
        // they are merged into the company rows below.
        companyDetails.clear();
        Map<String, CompanyDetailDao> companyDetailDaoMap = new HashMap<>();
        companyDetailDaoMap.clear();
        downloadCompanyDetails(lastsynctime, 0, application, companyDetailDaoMap);
        for (CompanyDetailDao companyDetailDao : companyDetails) {
            // Several details for one company are joined with "|". For example, names "Tax" and
            // "VAT" become "Tax|VAT", and their contents are joined the same way, so the two
            // joined strings stay aligned by position.
            if (companyDetailDaoMap.containsKey(companyDetailDao.getBelongComID())) {
                // This edits the first DAO stored for the company in place, so that entry in
                // companyDetails is changed too.
                String detailname = companyDetailDaoMap.get(companyDetailDao.getBelongComID()).getDetailName() + "|" + companyDetailDao.getDetailName();
                String fieldContent = companyDetailDaoMap.get(companyDetailDao.getBelongComID()).getFieldContent() + "|" + companyDetailDao.getFieldContent();
                companyDetailDaoMap.get(companyDetailDao.getBelongComID()).setDetailName(detailname);
                companyDetailDaoMap.get(companyDetailDao.getBelongComID()).setFieldContent(fieldContent);
            } else {
                companyDetailDaoMap.put(companyDetailDao.getBelongComID(), companyDetailDao);
            }
        }

        Map<String, String> companyAddressMap = new HashMap<>();
        companyAddressDetailDaos.clear();
        companyAddressMap.clear();
        downloadAddressDetails(lastsynctime, 0, application, companyAddressMap);

        // Addresses for the same company are joined with "|" in download order. For example,
        // "Line1" then "City" gives "Line1|City".
        for (CompanyAddressDetailDao addressDetailDao : companyAddressDetailDaos) {
            if (companyAddressMap.containsKey(addressDetailDao.getWhichCompanyID())) {
                String address = companyAddressMap.get(addressDetailDao.getWhichCompanyID()) + "|" + addressDetailDao.getAddressDetail();
                companyAddressMap.put(addressDetailDao.getWhichCompanyID(), address);
            } else {
                companyAddressMap.put(addressDetailDao.getWhichCompanyID(), addressDetailDao.getAddressDetail());
            }
        }

        MyApplication.companyDetailsDownloaded = true;
        companies.clear();
        downloadCompanies(lastsynctime, 0, application);

        db.getDatabase().beginTransaction();
        for (CompanyDao companyDao : companies) {
            // Merged address or detail data is used only when the company's own field is null or
            // empty. A company that takes merged data is tagged 1, which marks it for upload.
            if (companyDao.getCompanyAddressDetail() == null || "".equals(companyDao.getCompanyAddressDetail())) {
                if (companyAddressMap.containsKey(companyDao.getCompanyDBID())) {
                    companyDao.setCompanyAddressDetail(companyAddressMap.get(companyDao.getCompanyDBID()));
                    companyDao.setUpdataTag(1);
                }
            }
            if (companyDao.getCompanyFieldName() == null || "".equals(companyDao.getCompanyFieldName())) {
                if (companyDetailDaoMap.containsKey(companyDao.getCompanyDBID())) {
                    companyDao.setCompanyFieldName(companyDetailDaoMap.get(companyDao.getCompanyDBID()).getDetailName());
                    companyDao.setCompanyFieldContent(companyDetailDaoMap.get(companyDao.getCompanyDBID()).getFieldContent());
                    companyDao.setUpdataTag(1);
                }
            }
            db.insertCompany(companyDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        companies.clear();
        companyDetailDaoMap.clear();
        companyAddressMap.clear();
        MyApplication.companiesDownloaded = true;
        downloadSettings(db, lastsynctime, 0, application);
        if (application.getLoginDownloadHandler() != null) {
            Message msg = new Message();
            msg.what = 2;
            application.getLoginDownloadHandler().sendMessage(msg);
        }

        retryCount = 0;
        itemsDaos.clear();
        // Downloads that page by calling repeatedly read the static lastSyncTime. It must be set
        // before each loop, and each loop runs until the call returns false.
        lastSyncTime = lastsynctime;
        boolean canLoadMore = downloadItems(lastSyncTime, 0, application, db);
        while (canLoadMore) {
            canLoadMore = downloadItems(lastSyncTime, 0, application, db);
        }

        db.getDatabase().beginTransaction();
        for (ItemsDao itemsDao : itemsDaos) {
            db.insertItem(itemsDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        itemsDaos.clear();

        MyApplication.itemsDownloaded = true;
        if (!application.isAutoSync()) {
            if (application.getLoginDownloadHandler() != null) {
                Message msg = new Message();
                msg.what = 102;
                application.getLoginDownloadHandler().sendMessage(msg);
            }
        }

        lastUploadCount = 0;
        logs.clear();
        logsByKey.clear();
        // Unlike the other entities, logs are fetched against the current time rather than the
        // caller's lastsynctime.
        lastSyncTime = Calendar.getInstance().getTimeInMillis();


        start = System.currentTimeMillis();
        boolean hasmore = downloadLogs(lastSyncTime, 0L, application, db);
        while (hasmore) {
            hasmore = downloadLogs(lastSyncTime, 0L, application, db);
        }
        db.getDatabase().beginTransaction();
        // Logs are saved from the keyed map, not from the logs list, so duplicates are collapsed
        // before writing.
        for (Map.Entry<String, LogsDao> logsDaoEntry : logsByKey.entrySet()) {
            db.insertLog(logsDaoEntry.getValue());
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        logs.clear();
        logsByKey.clear();
        MyApplication.logsDownloaded = true;
        if (application.getLoginDownloadHandler() != null) {
            Message msg = new Message();
            msg.what = 3;
            application.getLoginDownloadHandler().sendMessage(msg);
        }

        myTimeDaos.clear();
        downloadMyTimes(lastsynctime, 0L, application, db);
        db.getDatabase().beginTransaction();
        for (MyTimeDao timeDao : myTimeDaos) {
            db.insertTimeMoney(timeDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        myTimeDaos.clear();

        MyApplication.isUploading = true;

        expensesDaos.clear();
        downloadExpenses(lastsynctime, 0L, application, db);
        expenseCount = 0;

        db.getDatabase().beginTransaction();
        for (ExpensesDao expensesDao : expensesDaos) {
            db.insertExpense(expensesDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        expensesDaos.clear();

        expenseCategories.clear();
        downloadExpenseCategories(lastsynctime, 0L, application, db);

        db.getDatabase().beginTransaction();
        for (ExpenseCategoryDao expenseCategoryDao : expenseCategories) {
            db.insertExpenseCategory(expenseCategoryDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        expenseCategories.clear();

        MyApplication.expensesDownloaded = true;
        if (application.getLoginDownloadHandler() != null) {
            Message msg = new Message();
            msg.what = 4;
            application.getLoginDownloadHandler().sendMessage(msg);
        }
        companySyncSlot = 0;
        payHistories.clear();

        // lastSyncTime was overwritten for the logs, so it is reset to the caller's value before
        // payments are fetched.
        lastSyncTime = lastsynctime;
        boolean canContinue = downloadPayHistories(lastSyncTime, 0L, application, db);
        while (canContinue) {
            canContinue = downloadPayHistories(lastSyncTime, 0L, application, db);
        }
        db.getDatabase().beginTransaction();
        for (PayHistoryDao payHistoryDao : payHistories) {
            db.insertPayHistory(payHistoryDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        payHistories.clear();

        MyApplication.isInForeground = true;
        if (application.getLoginDownloadHandler() != null) {
            Message msg = new Message();
            msg.what = 5;
            application.getLoginDownloadHandler().sendMessage(msg);
        }

        start = System.currentTimeMillis();
        invoices.clear();
        lastSyncTime = lastsynctime;
        // Invoices are fetched in two passes, with mode 0 and then mode 2. Both passes add to the
        // same invoices list, and the counters are reset between passes so each pass counts from
        // zero.
        invoiceCount = 0;
        downloadCount = 0;
        boolean invoicehasmore = downloadInvoices(0, lastSyncTime, 0L, application, db);
        while (invoicehasmore) {
            invoicehasmore = downloadInvoices(0, lastSyncTime, 0L, application, db);
        }
        AppLog.logDebug("invoiceslist0:" + invoiceCount);
        lastSyncTime = lastsynctime;
        invoiceCount = 0;
        downloadCount = 0;
        start = System.currentTimeMillis();
        invoicehasmore = downloadInvoices(2, lastSyncTime, 0L, application, db);
        while (invoicehasmore) {
            invoicehasmore = downloadInvoices(2, lastSyncTime, 0L, application, db);
        }

        expenseCategorySyncSlot = 0;
        expenseCount = 0;
        invoiceFlagA = 0;
        invoiceFlagB = 0;

        AppLog.logDebug("invoiceslist:" + invoiceCount);

        db.getDatabase().beginTransaction();
        for (InvoiceDao invoiceDao : invoices) {
            db.saveInvoice(invoiceDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        invoices.clear();


        // Recalculation runs only after all invoices and payments are stored, so it works from the
        // downloaded data.
        downloadLastSyncTime(db, application);

        SyncManager.getInstance().recalculateInvoices(application, prefs, 0);
        AppLog.logDebug("Invoicestiems3333111111:" + AppUtils.formatDuration(System.currentTimeMillis() - syncallStart));

        // This needs a logged-in user; getCurrentUser() returning null would throw here.
        InvoiceFiles.downloadImage(application, ParseUser.getCurrentUser().getUsername());
        MyApplication.invoicesDownloaded = true;
        if (application.getLoginDownloadHandler() != null) {
            Message msg = new Message();
            msg.what = 6;
            application.getLoginDownloadHandler().sendMessage(msg);
        }
        // Invoice folders are fetched after progress code 6 has been posted.
        invoiceFolders.clear();
        downloadInvoiceFolders(lastsynctime, 0L, application, db);

        db.getDatabase().beginTransaction();
        for (InvoiceFolderDao invoiceFolderDao : invoiceFolders) {
            db.saveInvoiceFolder(invoiceFolderDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        invoiceFolders.clear();
        MyApplication.invoiceFoldersDownloaded = true;
        clearAll();
        AppLog.logDebug("Invoicestiems3333:" + AppUtils.formatDuration(System.currentTimeMillis() - syncallStart));
    }

    public void uploadInvoiceFolder(DatabaseAccess dbAccess, InvoiceFolderDao invoiceFolderDao, MyApplication myApplication) {
        ParseObject invoiceFolderObject = null;
        AppLog.logInfo("upInvocieFolderData====" + (invoiceFolderDao.toString()));
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("InvoiceFolder");
            try {
                query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
                query.whereEqualTo("folderID", invoiceFolderDao.getFolderID());
                query.orderByDescending("updatedAt");

                // If find fails, the error handler runs and invoiceFolderObject stays null, so the
                // code below falls through to creating a new object. That can add another
                // duplicate, which the next upload removes.
                List<ParseObject> folderList = query.find();
                if (folderList != null && folderList.size() > 0) {
                    // Keep the newest matching object and delete the duplicates
                    for (int i = 0; i < folderList.size(); i++) {
                        // The first match in updatedAt-descending order is kept, so the newest
                        // server copy survives. Every later row, and any row whose folderID does
                        // not equal the local one, is deleted. A null local folderID keeps nothing
                        // and deletes every row the query returned.
                        if (invoiceFolderObject == null && invoiceFolderDao.getFolderID() != null && invoiceFolderDao.getFolderID().equals(folderList.get(i).getString("folderID"))) {
                            invoiceFolderObject = folderList.get(i);
                        } else {
                            folderList.get(i).delete();
                        }
                    }
                }
            } catch (ParseException e) {
                AppLog.logInfo("ParseExceptionInvocieFolder==" + e.toString() + ": e.getCode():" + e.getCode());
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
            }

            // Fields that are null locally are skipped, so the server keeps its previous value for
            // them instead of being cleared.
            if (invoiceFolderObject != null) {
                if (invoiceFolderDao.getFolderID() != null) {
                    invoiceFolderObject.put("folderID", invoiceFolderDao.getFolderID());
                }
                if (invoiceFolderDao.getCreateDate() != null) {
                    invoiceFolderObject.put("createDate", AppUtils.toParseDate(invoiceFolderDao.getCreateDate()));
                }
                if (invoiceFolderDao.getAccessDate() != null) {
                    invoiceFolderObject.put("accessDate", AppUtils.toParseDate(invoiceFolderDao.getAccessDate()));
                }
                if (invoiceFolderDao.getSyncStatus() != null) {
                    invoiceFolderObject.put("syncStatus", invoiceFolderDao.getSyncStatus());
                }
                if (invoiceFolderDao.getFolderType() != null) {
                    invoiceFolderObject.put("folderType", invoiceFolderDao.getFolderType());
                }
                if (invoiceFolderDao.getWhichCompany() != null) {
                    invoiceFolderObject.put("whichCompany", invoiceFolderDao.getWhichCompany());
                }
                if (invoiceFolderDao.getFolderName() != null) {
                    invoiceFolderObject.put("folderName", invoiceFolderDao.getFolderName());
                }
                if (invoiceFolderDao.getDataCreationVersion() != null) {
                    invoiceFolderObject.put("dataCreationVersion", invoiceFolderDao.getDataCreationVersion());
                }
                AppLog.logDebug("invoiceFolderObjectdataUpdateVersion:" + invoiceFolderDao.getDataUpdateVersion());
                // dataUpdateVersion is always written, even when the local value is null;
                // resolveUpdateVersion decides what null becomes.
                invoiceFolderObject.put("dataUpdateVersion", AppUtils.resolveUpdateVersion(myApplication.getApplicationContext(), invoiceFolderDao.getDataUpdateVersion()));
                try {
                    invoiceFolderObject.save();
                    // Only after a successful save is the local updataTag reset to 0. If the save
                    // fails, the row stays marked dirty and is retried on the next sync.
                    InvoiceFolderDao temp = new InvoiceFolderDao();
                    temp.setFolderID(invoiceFolderDao.getFolderID());
                    temp.setUpdataTag(0);
                    dbAccess.updateInvoiceFolder(temp);
                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);

                }
            } else {
                // No server object matched, so a new one is created instead of updating one.
                uploadNewInvoiceFolder(invoiceFolderDao, dbAccess, myApplication);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppLog.logDebug("invoicedata:" + e.toString());
        }
    }

    /**
     * Pages through CompanyAddressDetail rows newer than offset, oldest first, 1000 at a time.
     * Each id's address strings are joined with "|" into addressMap. For example, a second address
     * "B" for an id already mapped to "A" gives "A|B".
     */
    public void downloadAddressDetails(long offset, long is_Server_Default, MyApplication application, Map<String, String> addressMap) {
        ParseQuery<CompanyAddressDetail> query = ParseQuery.getQuery(CompanyAddressDetail.class);
        query.whereGreaterThan("updatedAt", new Date(offset));

        // An is_Server_Default of 0 limits the query to rows with syncStatus 0. Any other value
        // fetches every row.
        if (is_Server_Default == 0) {
            query.whereEqualTo("syncStatus", 0);
        }

        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("updatedAt");
        query.setLimit(1000);

        List<CompanyAddressDetail> results;
        try {
            results = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
            results = new ArrayList<>();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, application);
        }

        AppLog.logInfo("downAddressDetail===" + results.size());

        for (int i = 0; i < results.size(); i++) {
            CompanyAddressDetail item = results.get(i);

            // A row is converted only if its ACL grants the current user read access and it
            // carries an addressDetailID. Rows that fail conversion are logged and skipped.
            if (item.getACL() != null &&
                    item.getACL().getReadAccess(ParseUser.getCurrentUser()) &&
                    item.getString("addressDetailID") != null) {
                try {
                    CompanyAddressDetailDao dao = toCompanyAddressDetailDao(item);
                    companyAddressDetailDaos.add(dao);
                } catch (Exception e) {
                    AppLog.logDebug("invoicedata:" + e.toString());
                    e.printStackTrace();
                }
            }

            // Index 999 is the last row of a full page. Its updatedAt becomes the strict lower
            // bound for the next page. Rows that share that exact timestamp but fall past the page
            // boundary are not fetched again.
            if (i == 999) {
                offset = results.get(i).getUpdatedAt().getTime();
            }
        }

        // A full page means more results may follow; fetch the next page from the last timestamp
        if (results.size() >= 1000) {
            // Merging into addressMap happens only here, before the next page. On the last page,
            // which has fewer than 1000 rows, the DAOs stay in companyAddressDetailDaos and are
            // not merged.
            for (CompanyAddressDetailDao dao : companyAddressDetailDaos) {
                if (addressMap.containsKey(dao.getWhichCompanyID())) {
                    String combined = addressMap.get(dao.getWhichCompanyID()) + "|" + dao.getAddressDetail();
                    addressMap.put(dao.getWhichCompanyID(), combined);
                } else {
                    addressMap.put(dao.getWhichCompanyID(), dao.getAddressDetail());
                }
            }
            // Cleared so the next page does not merge the same rows twice.
            companyAddressDetailDaos.clear();

            downloadAddressDetails(offset, is_Server_Default, application, addressMap);
        }
    }

    /**
     * Uploads only the folders whose accessDate, in milliseconds, is strictly after updatedSince.
     * A folder touched exactly at updatedSince is skipped.
     */
    public void uploadInvoiceFoldersSince(DatabaseAccess dbAccess, long updatedSince, MyApplication myApplication) {

        ArrayList<InvoiceFolderDao> invoiceFolderList = dbAccess.getFoldersMarkedUpdated();
        for (int i = 0; i < invoiceFolderList.size(); i++) {
            InvoiceFolderDao invoiceFolderDao = invoiceFolderList.get(i);
            if (AppUtils.toMillis(invoiceFolderDao.getAccessDate()) > updatedSince) {
                uploadInvoiceFolder(dbAccess, invoiceFolderDao, myApplication);
                AppLog.logInfo("upInvocieFolderData====" + (invoiceFolderList.get(i).toString()));
            }
        }
    }

    /**
     * Uploads a single folder only if it has a non-empty folderID and updataTag is exactly 1. A
     * null tag counts as clean.
     */
    public void uploadInvoiceFolderIfDirty(DatabaseAccess dbAccess, InvoiceFolderDao dirtyInvoiceFolderDao, MyApplication myApplication) {
        AppLog.logInfo("upInvocieFolderData====" + (dirtyInvoiceFolderDao.toString()));
        if (dirtyInvoiceFolderDao.getFolderID() != null && !dirtyInvoiceFolderDao.getFolderID().equals("")) {
            if (dirtyInvoiceFolderDao.getUpdataTag() != null && dirtyInvoiceFolderDao.getUpdataTag() == 1) {
                uploadInvoiceFolder(dbAccess, dirtyInvoiceFolderDao, myApplication);
            }
        }
    }

    /**
     * A null list is ignored. Null entries and entries whose tag is not 1 are skipped.
     */
    public void uploadInvoiceFolderList(DatabaseAccess dbAccess, ArrayList<InvoiceFolderDao> foldersMarkedUpdated, MyApplication myApplication) {
        if (foldersMarkedUpdated != null) {
            for (int i = 0; i < foldersMarkedUpdated.size(); i++) {
                InvoiceFolderDao invoiceFolderList = foldersMarkedUpdated.get(i);
                AppLog.logInfo("upInvocieFolderData====" + (foldersMarkedUpdated.get(i)).toString());
                if (invoiceFolderList != null && invoiceFolderList.getUpdataTag() != null && invoiceFolderList.getUpdataTag() == 1) {
                    uploadInvoiceFolder(dbAccess, invoiceFolderList, myApplication);

                }
            }
        }
    }

    /**
     * updatedSince is not used here. Every invoice the database marks as updated is uploaded.
     */
    public void uploadInvoicesSince(DatabaseAccess dbAccess, SharedPreferences sharedPreferences, long updatedSince, MyApplication myApplication) {
        AppLog.logInfo("upInvoiceData==");
        ArrayList<InvoiceDao> invoiceMarkedUpdated = dbAccess.getInvoicesMarkedUpdated();
        AppLog.logInfo("upInvoiceData==1111==" + (invoiceMarkedUpdated.size()));
        for (int i = 0; i < invoiceMarkedUpdated.size(); i++) {
            InvoiceDao invoiceDao = invoiceMarkedUpdated.get(i);
            if (invoiceDao != null) {
                uploadInvoice(dbAccess, sharedPreferences, invoiceDao, myApplication);
            }
        }
    }

    public void uploadInvoiceIfDirty(DatabaseAccess dbAccess, SharedPreferences sharedPreferences, InvoiceDao dirtyInvoiceDao, MyApplication myApplication) {
        AppLog.logInfo("upInvoiceData222222==");
        if (dirtyInvoiceDao != null && dirtyInvoiceDao.getInvoiceID() != null && !dirtyInvoiceDao.getInvoiceID().equals("")) {
            InvoiceDao invoiceDao = dbAccess.getInvoiceById(dirtyInvoiceDao.getInvoiceID());
            // The stored row is only checked for existence and a non-null tag. The tag that
            // decides the upload, and the object that is uploaded, both come from the passed-in
            // invoice.
            if (invoiceDao != null && invoiceDao.getUpdataTag() != null && dirtyInvoiceDao.getUpdataTag() == 1) {
                AppLog.logInfo("upInvoiceData222==" + (invoiceDao.toString()));
                uploadInvoice(dbAccess, sharedPreferences, dirtyInvoiceDao, myApplication);

            }
        }
    }

    public void uploadInvoiceList(DatabaseAccess dbAccess, SharedPreferences sharedPreferences, ArrayList<InvoiceDao> invoiceMarkedUpdated, MyApplication myApplication) {
        if (invoiceMarkedUpdated != null) {
            AppLog.logInfo("upInvoiceData==2222==" + (invoiceMarkedUpdated.size()));
            for (int i = 0; i < invoiceMarkedUpdated.size(); i++) {
                InvoiceDao invoiceDao = invoiceMarkedUpdated.get(i);
                AppLog.logInfo("upInvoiceData2221111==" + (invoiceDao.toString()));
                // Entries are not null-checked, so a null entry in the list throws at the log call
                // above.
                if (invoiceDao.getUpdataTag() != null && invoiceDao.getUpdataTag() == 1) {
                    AppLog.logInfo("upInvoiceData222==" + (invoiceDao.toString()));
                    uploadInvoice(dbAccess, sharedPreferences, invoiceDao, myApplication);

                }
            }
        }
    }

    /**
     * Same accessDate-after-updatedSince filter as folders, applied to the items the database
     * reports as needing an update.
     */
    public void uploadItemsSince(DatabaseAccess dbAccess, long updatedSince, MyApplication myApplication) {
        ArrayList<ItemsDao> itemsList = dbAccess.getItemsNeedingUpdate();
        for (int i = 0; i < itemsList.size(); i++) {
            ItemsDao itemsDao = itemsList.get(i);
            AppLog.logSecondary("itemsDao:" + i);
            if (AppUtils.toMillis(itemsDao.getAccessDate()) > updatedSince) {
                saveItemToParse(itemsDao, dbAccess, myApplication);
            }
        }
    }

    /**
     * Requires a non-empty itemsDBID and an updataTag of exactly 1.
     */
    public void uploadItemIfDirty(DatabaseAccess dbAccess, ItemsDao dirtyItemsDao, MyApplication myApplication) {
        AppLog.logInfo("upItemData===" + (dirtyItemsDao.toString()));
        if (dirtyItemsDao.getItemsDBID() != null && !"".equals(dirtyItemsDao.getItemsDBID())) {
            if (dirtyItemsDao.getUpdataTag() != null && dirtyItemsDao.getUpdataTag() == 1) {
                saveItemToParse(dirtyItemsDao, dbAccess, myApplication);
            }
        }
    }

    public void uploadItemList(DatabaseAccess dbAccess, ArrayList<ItemsDao> itemsList, MyApplication myApplication) {
        if (itemsList != null) {
            for (int i = 0; i < itemsList.size(); i++) {
                ItemsDao itemsDao = itemsList.get(i);
                if (itemsDao != null && itemsDao.getUpdataTag() != null && itemsDao.getUpdataTag() == 1) {
                    AppLog.logInfo("upItemData===" + (i));
                    if (itemsDao.getItemsDBID() != null && !itemsDao.getItemsDBID().equals("")) {
                        saveItemToParse(itemsDao, dbAccess, myApplication);
                    }
                }
            }
        }
    }

    /**
     * Stamps the current time on each stored Parse_Last_SyncTime object by its objectId. If none
     * are stored locally, a new one is uploaded instead. A failed get or save for one entry is
     * handled and the loop continues.
     */
    public void updateLastSyncTimes(DatabaseAccess dbAccess, MyApplication myApplication) {
        ArrayList<LastSyncTimeDao> lastSyncTimeDaos = dbAccess.getLastSyncTimes();
        if (lastSyncTimeDaos.size() > 0) {
            for (int k = 0; k < lastSyncTimeDaos.size(); k++) {
                LastSyncTimeDao lastSyncTimeDao = lastSyncTimeDaos.get(k);
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Parse_Last_SyncTime");
                try {
                    ParseObject newParseObject = query.get(lastSyncTimeDao.getObjectId());
                    newParseObject.put("Parse_Last_SyncTime", new Date());
                    newParseObject.save();
                } catch (ParseException e) {
                    e.printStackTrace();
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);
                }
            }
        } else {
            uploadLastSyncTime(new Date(), myApplication);
        }
    }

    /**
     * Same keep-newest, delete-duplicates, then update-or-create flow as the folder upload, keyed
     * on logID in the Logs class.
     */
    public void uploadLog(DatabaseAccess dbAccess, LogsDao logsDao, MyApplication myApplication) {
        ParseObject logsObject = null;
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Logs");
            try {
                AppLog.logDebug("ParseExceptionLogs==22222:" + ParseUser.getCurrentUser().getObjectId());
                query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
                query.whereEqualTo("logID", logsDao.getLogsID());
                query.orderByDescending("updatedAt");
                List<ParseObject> logsList = query.find();
                if (logsList != null && logsList.size() > 0) {
                    for (int i = 0; i < logsList.size(); i++) {
                        if (logsObject == null && logsDao.getLogsID() != null && logsDao.getLogsID().equals(logsList.get(i).getString("logID"))) {
                            logsObject = logsList.get(i);
                        } else {
                            logsList.get(i).delete();
                        }
                    }
                }
            } catch (ParseException e) {
                AppLog.logInfo("ParseExceptionLogs==" + e.toString() + ": e.getCode():" + e.getCode());
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
            }
            if (logsObject != null) {
                AppLog.logDebug("logsObject:");
                if (logsDao.getLogsID() != null) {
                    logsObject.put("logID", logsDao.getLogsID());
                }
                if (logsDao.getCreateTime() != null) {
                    logsObject.put("createTime", AppUtils.toParseDate(logsDao.getCreateTime()));
                }
                if (logsDao.getAccessDate() != null) {
                    logsObject.put("accessDate", AppUtils.toParseDate(logsDao.getAccessDate()));
                }
                if (logsDao.getNowQuantity() != null) {
                    // getNowQuantity is parsed with Double.valueOf. A non-numeric string throws
                    // NumberFormatException, and the outer catch then abandons this log's upload.
                    logsObject.put("nowQuantity", Double.valueOf(logsDao.getNowQuantity()));
                }
                if (logsDao.getTaxable() != null) {
                    logsObject.put("taxable", logsDao.getTaxable().intValue());
                }
                if (logsDao.getItemDiscount() != null) {
                    // decimalFormat uses Locale.US, so a '.' decimal separator is expected. With a
                    // ',' separator, as in "1,5", the value parses as 15. Parsing stops at the
                    // first character it cannot read, and ParseException goes to the outer catch.
                    logsObject.put("itemDiscount", decimalFormat.parse(logsDao.getItemDiscount()));
                }
                if (logsDao.getCurrentRate() != null) {
                    logsObject.put("currentRate", decimalFormat.parse(logsDao.getCurrentRate()));
                }
                if (logsDao.getSortTag() != null) {
                    logsObject.put("sortTag", Integer.valueOf(logsDao.getSortTag()));
                }

                if (logsDao.getSyncStatus() != null) {
                    logsObject.put("syncStatus", logsDao.getSyncStatus());
                }
                if (logsDao.getBelongInvoiceID() != null) {
                    logsObject.put("belongInvoiceID", logsDao.getBelongInvoiceID());
                }
                if (logsDao.getLogDescription() != null) {
                    logsObject.put("logDescription", logsDao.getLogDescription());
                }
                if (logsDao.getTimeCreateTime() != null) {
                    logsObject.put("timeCreateTime", AppUtils.toParseDate(logsDao.getTimeCreateTime()));
                }

                if (logsDao.getLogStatus() != null) {
                    logsObject.put("logStatus", logsDao.getLogStatus());
                }
                if (logsDao.getExpenseGroup() != null) {
                    logsObject.put("expenseGroup", logsDao.getExpenseGroup());
                }
                if (logsDao.getLogMinutes() != null && !"".equals(logsDao.getLogMinutes())) {
                    logsObject.put("logMinutes", logsDao.getLogMinutes());
                }
                if (logsDao.getLogHours() != null && !"".equals(logsDao.getLogHours())) {
                    logsObject.put("logHours", logsDao.getLogHours());
                }
                if (logsDao.getDataCreationVersion() != null) {
                    logsObject.put("dataCreationVersion", logsDao.getDataCreationVersion());
                }
                // The tax fields, the discount percent and thisLogNeedShow=1 are written on every
                // update, null or not. logUnit and isUseDiscountPercent fall back to "" and 0.
                logsObject.put("logTaxTotal", logsDao.getLogTaxTotal());
                logsObject.put("logTaxPercent", logsDao.getLogTaxPercent());
                logsObject.put("dataUpdateVersion", AppUtils.resolveUpdateVersion(myApplication.getApplicationContext(), logsDao.getDataUpdateVersion()));
                logsObject.put("thisLogNeedShow", 1);
                if (logsDao.getLogUnit() != null) {
                    logsObject.put("logUnit", logsDao.getLogUnit());
                } else {
                    logsObject.put("logUnit", "");
                }
                logsObject.put("itemDiscountPercent", logsDao.getItemDiscountPercent());
                if (logsDao.getIsUseDiscountPercent() != null) {
                    logsObject.put("isUseDiscountPercent", logsDao.getIsUseDiscountPercent());
                } else {
                    logsObject.put("isUseDiscountPercent", 0);
                }

                try {
                    logsObject.save();
                    LogsDao temp = new LogsDao();
                    temp.setLogsID(logsDao.getLogsID());
                    temp.setUpdataTag(0);
                    // The local updataTag is reset to 0 only after the save succeeds.
                    dbAccess.updateLog(temp);
                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);

                }
            } else {
                AppLog.logDebug("uploadLogsDataToParse:");
                uploadNewLog(logsDao, dbAccess, myApplication);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

            AppLog.logDebug("invoicedata:" + e.toString());
        }
    }

    /**
     * Uses the same strict accessDate-after-updatedSince filter as the other *Since methods.
     */
    public void uploadLogsSince(DatabaseAccess dbAccess, long updatedSince, MyApplication myApplication) {
        ArrayList<LogsDao> noteTimeList = dbAccess.getLogsNeedingUpdate();
        for (int i = 0; i < noteTimeList.size(); i++) {
            LogsDao logsDao = noteTimeList.get(i);
            if (AppUtils.toMillis(logsDao.getAccessDate()) > updatedSince) {
                AppLog.logSecondary("logsDao" + i + ":" + (i));
                uploadLog(dbAccess, logsDao, myApplication);
            }
        }
    }

    public void uploadLogIfDirty(DatabaseAccess dbAccess, LogsDao dirtyLogsDao, MyApplication myApplication) {
        AppLog.logInfo("upLogsData===" + (dirtyLogsDao.toString()));
        // Unlike folders and items, a log with a null updataTag is treated as dirty and uploaded.
        if (dirtyLogsDao.getLogsID() != null && !dirtyLogsDao.getLogsID().equals("") && (dirtyLogsDao.getUpdataTag() == null || dirtyLogsDao.getUpdataTag() == 1)) {
            uploadLog(dbAccess, dirtyLogsDao, myApplication);
        }
    }

    public void uploadLogList(DatabaseAccess dbAccess, ArrayList<LogsDao> logsMarkedUpdated, MyApplication myApplication) {
        if (logsMarkedUpdated != null) {
            for (int i = 0; i < logsMarkedUpdated.size(); i++) {
                LogsDao logsDao = logsMarkedUpdated.get(i);
                // A null tag also counts as dirty here. Null entries are skipped.
                if (logsDao != null && (logsDao.getUpdataTag() == null || logsDao.getUpdataTag() == 1)) {
                    AppLog.logInfo("upLogsData===" + (i));
                    AppLog.logInfo("upLogsData===" + (logsDao.toString()));
                    uploadLog(dbAccess, logsDao, myApplication);
                }
            }
        }
    }

    /**
     * Same keep-newest, delete-duplicates, then update-or-create flow as the folder upload, keyed
     * on timeID in the TimeMoney class.
     */
    public void uploadTimeEntry(DatabaseAccess dbAccess, MyTimeDao updateTimeEntry, MyApplication myApplication) {
        ParseObject newTimeEntry = null;
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("TimeMoney");
            try {
                query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
                query.whereEqualTo("timeID", updateTimeEntry.getTimeID());
                query.orderByDescending("updatedAt");

                List<ParseObject> timeMoneyList = query.find();
                if (timeMoneyList != null && timeMoneyList.size() > 0) {
                    for (int i = 0; i < timeMoneyList.size(); i++) {
                        if (newTimeEntry == null && updateTimeEntry.getTimeID() != null && updateTimeEntry.getTimeID().equals(timeMoneyList.get(i).getString("timeID"))) {
                            newTimeEntry = timeMoneyList.get(i);
                        } else {
                            timeMoneyList.get(i).delete();
                        }
                    }
                }
            } catch (ParseException e) {
                AppLog.logInfo("ParseExceptionMyTime==" + e.toString() + ": e.getCode():" + e.getCode());
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
            }
            if (newTimeEntry != null) {
                if (updateTimeEntry.getTimeID() != null) {
                    newTimeEntry.put("timeID", updateTimeEntry.getTimeID());
                }
                if (updateTimeEntry.getCreateDate() != null) {
                    newTimeEntry.put("createDate", AppUtils.toParseDate(updateTimeEntry.getCreateDate()));
                }
                if (updateTimeEntry.getAccessDate() != null) {
                    newTimeEntry.put("accessDate", AppUtils.toParseDate(updateTimeEntry.getAccessDate()));
                }
                if (updateTimeEntry.getSyncStatus() != null) {
                    newTimeEntry.put("syncStatus", updateTimeEntry.getSyncStatus());
                }
                // Empty strings are skipped for the rate, minutes and hours. Otherwise
                // Integer.valueOf throws on text like "1.5", and the outer catch abandons this
                // entry.
                if (updateTimeEntry.getTimeHourRate() != null && !"".equals(updateTimeEntry.getTimeHourRate())) {
                    newTimeEntry.put("timeHourRate", decimalFormat.parse(updateTimeEntry.getTimeHourRate()));
                }
                if (updateTimeEntry.getTimeDescription() != null) {
                    newTimeEntry.put("timeDescription", updateTimeEntry.getTimeDescription());
                }
                if (updateTimeEntry.getTimeMinutes() != null && !"".equals(updateTimeEntry.getTimeMinutes())) {
                    newTimeEntry.put("timeMinutes", Integer.valueOf(updateTimeEntry.getTimeMinutes()));
                }
                if (updateTimeEntry.getTimeHours() != null && !"".equals(updateTimeEntry.getTimeHours())) {
                    newTimeEntry.put("timeHours", Integer.valueOf(updateTimeEntry.getTimeHours()));
                }
                if (updateTimeEntry.getInvoiceNum() != null) {
                    newTimeEntry.put("invoiceNum", updateTimeEntry.getInvoiceNum());
                }
                if (updateTimeEntry.getTimeClientCompanyName() != null) {
                    newTimeEntry.put("timeClientCompanyName", updateTimeEntry.getTimeClientCompanyName());
                }
                if (updateTimeEntry.getWhichClient() != null) {
                    newTimeEntry.put("whichClient", updateTimeEntry.getWhichClient());
                }
                if (updateTimeEntry.getInCompanys() != null) {
                    newTimeEntry.put("inCompanys", updateTimeEntry.getInCompanys());
                }
                if (updateTimeEntry.getStatus() != null) {
                    newTimeEntry.put("status", updateTimeEntry.getStatus());
                }
                if (updateTimeEntry.getWhichInvoiceID() != null) {
                    newTimeEntry.put("whichInvoiceID", updateTimeEntry.getWhichInvoiceID());
                }
                if (updateTimeEntry.getDataCreationVersion() != null) {
                    newTimeEntry.put("dataCreationVersion", updateTimeEntry.getDataCreationVersion());
                }
                newTimeEntry.put("dataUpdateVersion", AppUtils.resolveUpdateVersion(myApplication.getApplicationContext(), updateTimeEntry.getDataUpdateVersion()));
                try {
                    newTimeEntry.save();
                    MyTimeDao temp = new MyTimeDao();
                    temp.setTimeID(updateTimeEntry.getTimeID());
                    temp.setUpdataTag(0);
                    // The local tag is cleared only after a successful save, so a failed entry
                    // stays pending.
                    dbAccess.updateTime(temp);
                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);
                }
            } else {
                uploadTimeData(updateTimeEntry, dbAccess, myApplication);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppLog.logDebug("invoicedata:" + e.toString());
        }
    }
    private static int pendingSyncCount;
    /**
     * Pinned to Locale.US so amounts always parse with '.' as the decimal separator, e.g.
     * "1,234.50" parses to 1234.5 whatever the device locale is.
     */
    static DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
    private boolean syncEnabled = true;

    public void uploadMyTimesSince(DatabaseAccess databaseAccess, long since, MyApplication myApplication){

        ArrayList<MyTimeDao> list = databaseAccess.getTimes();
        for (int i = 0; i < list.size(); i++) {
            MyTimeDao myTimeDao = list.get(i);
            AppLog.logSecondary("myTimeDao"+i+":"+myTimeDao.toString());
            long accessTime = AppUtils.timeInMillis(myTimeDao.getAccessDate());
            // Only entries whose access time is strictly later than since are uploaded. An entry
            // stamped exactly at since is skipped.
            if (accessTime > since) {
                AppLog.logInfo("upMyTimeData===" + myTimeDao.toString());
                uploadTimeEntry(databaseAccess, myTimeDao, myApplication);
            }
        }
    }

    public void uploadMyTime(DatabaseAccess databaseAccess, MyTimeDao myTimeDao, MyApplication myApplication){
        // A null or empty time ID is ignored. Only rows tagged 1, meaning a local change is
        // waiting to upload, are sent.
        if (myTimeDao != null &&  myTimeDao.getTimeID() != null && !myTimeDao.getTimeID().equals("")){
            AppLog.logInfo("upMyTimeData===" + myTimeDao.toString());
            if (myTimeDao.getUpdataTag() != null && myTimeDao.getUpdataTag() == 1) {
                uploadTimeEntry(databaseAccess, myTimeDao, myApplication);
            }
        }

    }

    public void uploadMyTimeList(DatabaseAccess databaseAccess, ArrayList<MyTimeDao> myTimeDaos, MyApplication myApplication){

        if (myTimeDaos != null){
            for (int i = 0; i < myTimeDaos.size(); i++) {
                MyTimeDao myTimeDao = myTimeDaos.get(i);
                AppLog.logInfo("upMyTimeData===" + myTimeDao.toString());
                if (myTimeDao.getUpdataTag() != null && myTimeDao.getUpdataTag() == 1) {
                    uploadTimeEntry(databaseAccess, myTimeDao, myApplication);
                }
            }
        }

    }

    public void uploadPayHistory(DatabaseAccess databaseAccess, PayHistoryDao payHistoryDao, MyApplication myApplication){
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("PayHistory");
            ParseObject ParsepayHistoryObject = null;
            try {
                // Restricts the query to objects this user can write. Parse equality on an array
                // field matches when the array contains the value.
                query.whereEqualTo("_wperm",ParseUser.getCurrentUser().getObjectId());
                query.whereEqualTo("payHistoryID", payHistoryDao.getPayHistoryID());
                // Newest first, so the copy that is kept is the most recently updated one.
                query.orderByDescending("updatedAt");
                List<ParseObject> list = query.find();
               if (list != null && list.size() > 0) {
                   // keep the first matching object, delete duplicates
                   for (int i = 0 ; i < list.size();i++){
                       // The first object whose payHistoryID matches is kept and every other
                       // result is deleted on the server. If a delete throws, the catch below
                       // drops the kept object, and a new one is then created instead of updated.
                       if (ParsepayHistoryObject == null && payHistoryDao.getPayHistoryID() !=null && payHistoryDao.getPayHistoryID().equals(list.get(i).getString("payHistoryID"))) {
                           ParsepayHistoryObject = list.get(i) ;
                       }else {
                           list.get(i).delete();
                       }
                   }
               }


            } catch (ParseException e) {
                AppLog.logInfo("ParseExceptionPayHistory==" + e.toString() + ": e.getCode():" + e.getCode());
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
                // Forces the create path below when the lookup failed.
                ParsepayHistoryObject = null;
            }
            if (ParsepayHistoryObject!= null){
                if (payHistoryDao.getPayHistoryID() !=null){
                    ParsepayHistoryObject.put("payHistoryID",payHistoryDao.getPayHistoryID());
                }
                if (payHistoryDao.getNote() !=null){
                    ParsepayHistoryObject.put("note",payHistoryDao.getNote());
                }
                if (payHistoryDao.getBelongInvoiceID() !=null){
                    ParsepayHistoryObject.put("belongInvoiceID",payHistoryDao.getBelongInvoiceID());
                }
                if (payHistoryDao.getSyncStatus() != null){
                    ParsepayHistoryObject.put("syncStatus", payHistoryDao.getSyncStatus());
                }
                if (payHistoryDao.getAccessDate() != null) {
                    ParsepayHistoryObject.put("accessDate",AppUtils.toStorageDate(payHistoryDao.getAccessDate()));
                }

                if (payHistoryDao.getPayDate() != null) {
                    ParsepayHistoryObject.put("payDate",AppUtils.toStorageDate(payHistoryDao.getPayDate()));
                }
                if (payHistoryDao.getCurrentAmount() != null){
                    // df.parse can throw java.text.ParseException. The outer catch handles it, so
                    // nothing is saved and the local tag stays 1.
                    ParsepayHistoryObject.put("currentAmount", df.parse(payHistoryDao.getCurrentAmount()));
                }
                if (payHistoryDao.getDataCreationVersion() !=null){
                    ParsepayHistoryObject.put("dataCreationVersion",payHistoryDao.getDataCreationVersion());
                }
                ParsepayHistoryObject.put("dataUpdateVersion", AppUtils.resolveUpdateVersion(myApplication.getApplicationContext(), payHistoryDao.getDataUpdateVersion()));

                // Always set to 1 on update, whatever the local row holds.
                ParsepayHistoryObject.put("thisPayNeedShow",1);
                if (payHistoryDao.getPaymentMethod() !=null){
                    ParsepayHistoryObject.put("paymentMethod",payHistoryDao.getPaymentMethod());
                }

                try {
                    // The local tag is reset to 0 only after the server save succeeds. A failed
                    // save leaves the row tagged for the next pass.
                    ParsepayHistoryObject.save();
                    PayHistoryDao resultDao = new PayHistoryDao();
                    resultDao.setPayHistoryID(payHistoryDao.getPayHistoryID());
                    resultDao.setUpdataTag(0);
                    databaseAccess.updatePayHistory(resultDao);
                }catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);
                }

            }else{
                uploadNewPayHistory(payHistoryDao, databaseAccess, myApplication);
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppLog.logDebug("invoicedata:" + e.toString());
        }

    }

    public void uploadPayHistoriesSince(DatabaseAccess databaseAccess, long since, MyApplication myApplication){

        ArrayList<PayHistoryDao> list = databaseAccess.getPayHistoryNeedingUpdate();
        for (int i = 0; i < list.size(); i++) {
            PayHistoryDao payHistoryDao = list.get(i);
            AppLog.logSecondary("payHistoryDao"+i+":"+payHistoryDao.toString());

            long accessTime = AppUtils.timeInMillis(payHistoryDao.getAccessDate());
            // Same strict-after cutoff as the time entries, applied to the rows the database
            // reports as needing an update.
            if (accessTime > since) {
                AppLog.logInfo("upPayHistoryData===" + payHistoryDao.toString());
                uploadPayHistory(databaseAccess, payHistoryDao, myApplication);
            }
        }
    }

    public void uploadPayHistoryIfTagged(DatabaseAccess databaseAccess, PayHistoryDao payHistoryDao, MyApplication myApplication){

        if (payHistoryDao != null && payHistoryDao.getPayHistoryID() != null && !payHistoryDao.getPayHistoryID().equals("")) {
            if (payHistoryDao.getUpdataTag() != null && payHistoryDao.getUpdataTag() == 1) {
                uploadPayHistory(databaseAccess, payHistoryDao, myApplication);
            }
        }
    }

    public void syncAll(MyApplication myApplication, DatabaseAccess databaseAccess, long accessTime, Long initialCount, SharedPreferences sharedPreferences) {

        // Order matters. Each collection is cleared right before the download that fills it, so
        // the steps that follow see only rows from this run: activateCompanies uses companies, the
        // settings check uses settings, and refreshInvoiceStatus uses invoiceDaos.
        clearAllDaos();
        downloadInvoiceFolders(databaseAccess, accessTime, initialCount, myApplication);
        skippedClientCount = 0;
        downloadClients(databaseAccess, accessTime, initialCount,myApplication);
        companies.clear();
        downloadCompanies(databaseAccess, accessTime, initialCount, myApplication);
        SyncManager.getInstance().activateCompanies(myApplication,companies);
        settings.clear();
        downloadSettings(databaseAccess, accessTime, initialCount, myApplication);
        // Company settings are applied only when this run downloaded at least one setting.
        if (settings.size() > 0){
            SyncManager.applyCurrentCompanySettings(myApplication, sharedPreferences);
        }
        downloadCompanyDetails(databaseAccess, accessTime, initialCount, myApplication);
        downloadAddressDetails(databaseAccess, accessTime, initialCount,myApplication);
        downloadItems(databaseAccess, accessTime, initialCount,myApplication);
        lastUploadCount = 0;
        downloadLogs(databaseAccess, accessTime, initialCount,myApplication);
        companySyncSlot = 0;
        downloadPayHistories(databaseAccess, accessTime, initialCount,myApplication);
        downloadExpenses(databaseAccess, accessTime, initialCount, myApplication);
        downloadExpenseCategories(databaseAccess, accessTime, initialCount, myApplication);
        downloadMyTimes(databaseAccess, accessTime, initialCount, myApplication);
        invoiceDaos.clear();
        // Invoices are downloaded last, after folders, clients, companies and settings already
        // exist locally.
        downloadInvoices(0, databaseAccess, accessTime, initialCount,myApplication);
        downloadLastSyncTime(databaseAccess, myApplication);
        SyncManager.getInstance().refreshInvoiceStatus(invoiceDaos, myApplication, sharedPreferences);
        clearAll();
    }

   public void uploadPayHistoryList(DatabaseAccess databaseAccess, ArrayList<PayHistoryDao> payHistoryDaos, MyApplication myApplication){

        if (payHistoryDaos != null){
            for (int i = 0; i < payHistoryDaos.size(); i++) {
                PayHistoryDao payHistoryDao = payHistoryDaos.get(i);
                if (payHistoryDao != null){
                    if (payHistoryDao.getUpdataTag() != null && payHistoryDao.getUpdataTag() == 1) {
                        AppLog.logInfo("upPayHistoryData===" + payHistoryDao.toString());
                        uploadPayHistory(databaseAccess, payHistoryDao, myApplication);
                    }
                }
            }
        }
    }

    public void uploadSettingsSince(DatabaseAccess databaseAccess, long since, MyApplication myApplication){

        ArrayList<SettingDao> list = databaseAccess.getUpdatedSettings();
        for (int i = 0; i < list.size(); i++) {
            SettingDao settingDao = list.get(i);
            AppLog.logSecondary("upSettingData:" + i);
            long accessTime = AppUtils.timeInMillis(settingDao.getAccessDate());
            if (accessTime > since) {
                // Uses getLabelBySettingId here, while uploadSetting uses getLatestLabel.
                uploadPublicSetting(settingDao, databaseAccess.getLabelBySettingId(settingDao.getSettingID()),
                        databaseAccess.getTemplateBySettingId(settingDao.getSettingID()), databaseAccess, myApplication);
            }
        }
    }

    public void uploadSetting(DatabaseAccess databaseAccess, SettingDao settingDao, MyApplication myApplication){
        if (settingDao != null) {
            if (settingDao.getSettingID() != null && !"".equals(settingDao.getSettingID())) {
                AppLog.logInfo("upPublicSettingData==getWhichInvoiceID=:" + settingDao.toString());
                // Re-reads the stored row so the tag check and the upload use the current local
                // state, not the caller's copy.
                SettingDao settingDao1 = databaseAccess.getSettingById(settingDao.getSettingID());
                if (settingDao1 != null) {
                    if (settingDao1.getUpdataTag() != null  && settingDao1.getUpdataTag() == 1) {
                        AppLog.logInfo("upPublicSettingData==getWhichInvoiceID11111=:" + settingDao1.toString());
                        uploadPublicSetting(settingDao1, databaseAccess.getLabelBySettingId(settingDao1.getSettingID()),
                                databaseAccess.getTemplateBySettingId(settingDao1.getSettingID()), databaseAccess, myApplication);
                    }
                }
            }
        }
    }

    public void uploadPublicSetting(SettingDao settingDao, LabelsDao labelsDao, TemplateDao templateDao, DatabaseAccess databaseAccess, MyApplication myApplication){
        try {
            ParseQuery<PublicSettings> query = ParseQuery.getQuery(PublicSettings.class);
            PublicSettings setting = null;
            try {
                query.whereEqualTo("_wperm",ParseUser.getCurrentUser().getObjectId());
                query.whereEqualTo("settingUUID", settingDao.getSettingID());
                query.orderByDescending("updatedAt");
                List<PublicSettings> list = query.find();
                AppLog.logDebug("upPublic_Settinglist:" + list.size());
                if (list.size() > 0) {
                    // keep the first matching object, delete duplicates
                    for (int i = 0 ; i < list.size();i++){
                        // Same keep-newest and delete-the-rest rule as pay histories. A null
                        // settingID throws here and ends in the outer catch.
                        if (setting == null && settingDao.getSettingID().equals(list.get(i).getString("settingUUID"))) {
                            setting = list.get(i) ;
                        }else {
                            list.get(i).delete();
                        }
                    }
                }


            } catch (ParseException e) {
                AppLog.logInfo("ParseExceptionSetting==" + e.toString() + ": e.getCode():" + e.getCode());
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
                setting = null;
            }
            if (setting!= null){
                // Fields are layered in order: base settings, then labels, then template. Each
                // step returns the object the next step uses.
                PublicSettings tempsetting = copySettings(setting,settingDao, myApplication);
                tempsetting = fillLabelSettings(tempsetting,labelsDao);
                tempsetting = copyTemplate(tempsetting,templateDao);
                if (settingDao.getDataCreationVersion() !=null){
                    tempsetting.put("dataCreationVersion",settingDao.getDataCreationVersion());
                }
                tempsetting.put("dataUpdateVersion", AppUtils.resolveUpdateVersion(myApplication.getApplicationContext(), settingDao.getDataUpdateVersion()));
                AppLog.logInfo("settingObject==" + tempsetting.toString());
                try {
                    tempsetting.save();
                    SettingDao dao = new SettingDao();
                    dao.setSettingID(settingDao.getSettingID());
                    dao.setUpdataTag(0);
                    databaseAccess.updateSetting(dao);
                }catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);
                }

            }else{
                AppLog.logInfo("upPublic_Setting===+uploadPublic_SettingDataToParse");
                uploadSettings(settingDao,labelsDao,templateDao,databaseAccess, myApplication);
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppLog.logDebug("invoicedata:" + e.toString());

        }

    }

    public void uploadTransaction(DatabaseAccess databaseAccess, TransactionsDao transactionsDao, MyApplication myApplication){
        try {
            AppLog.logSecondary("upTransaction===" + transactionsDao.toString());
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Transactions");
            ParseObject ParseTransactionObject = null;
            try {
                // A known objectId is fetched directly and no duplicates are cleaned up. Without
                // one, the lookup goes by UUID.
                if (transactionsDao.getObjectId() != null && !"".equals(transactionsDao.getObjectId())) {
                    ParseTransactionObject = query.get(transactionsDao.getObjectId());
                }else {
                    query.whereEqualTo("_wperm",ParseUser.getCurrentUser().getObjectId());
                    query.whereEqualTo("transactionsUUID", transactionsDao.getTransactionsUUID());
                    List<ParseObject> list = query.find();
                    if (list != null && list.size() > 0) {
                        for (int i = 0 ; i < list.size();i++){
                            // No results are deleted here. If several match, the last one in list
                            // order is used.
                            if ( transactionsDao.getTransactionsUUID() != null && transactionsDao.getTransactionsUUID().equals(list.get(i).getString("transactionsUUID"))) {
                                ParseTransactionObject = list.get(i) ;
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
            }
            if (ParseTransactionObject!= null){
                if (transactionsDao.getTransactionsUUID() !=null){
                    ParseTransactionObject.put("transactionsUUID",transactionsDao.getTransactionsUUID());
                }
                if (transactionsDao.getUsername() !=null){
                    ParseTransactionObject.put("userName",transactionsDao.getUsername());
                }
                if (transactionsDao.getCurrentTransactionID() !=null){
                    ParseTransactionObject.put("currentTransactionID",transactionsDao.getCurrentTransactionID());
                }
                if (transactionsDao.getLoyaltyLevel() !=null){
                    ParseTransactionObject.put("loyaltyLevel",transactionsDao.getLoyaltyLevel());
                }
                if (transactionsDao.getLoyaltyDays() != null){
                    ParseTransactionObject.put("loyaltyDays", transactionsDao.getLoyaltyDays());
                }
                if (transactionsDao.getDaysRemain() != null) {
                    ParseTransactionObject.put("daysRemain", transactionsDao.getDaysRemain());
                }

                if (transactionsDao.getBalanceRemain() != null) {
                    ParseTransactionObject.put("balanceRemain",transactionsDao.getBalanceRemain());
                }
                if (transactionsDao.getStartDate() != null){
                    ParseTransactionObject.put("startDate", DateFormatter.getInstance().parseDateTime(transactionsDao.getStartDate()));
                }
                if (transactionsDao.getExpireDate() !=null){
                    ParseTransactionObject.put("expireDate",DateFormatter.getInstance().parseDateTime(transactionsDao.getExpireDate()));
                }
                if (transactionsDao.getAccessDate() !=null){
                    ParseTransactionObject.put("accessDate",DateFormatter.getInstance().parseDateTime(transactionsDao.getAccessDate()));
                }
                if (transactionsDao.getCreateDate() !=null){
                    ParseTransactionObject.put("createDate",DateFormatter.getInstance().parseDateTime(transactionsDao.getCreateDate()));
                }
                if (transactionsDao.getPlatform() !=null){
                    ParseTransactionObject.put("platform",transactionsDao.getPlatform());
                }
                if (transactionsDao.getIsPaused() !=null){
                    ParseTransactionObject.put("isPaused",transactionsDao.getIsPaused());
                }
                if (transactionsDao.getPurchaseToken() != null){
                    ParseTransactionObject.put("currentPurchaseToken",transactionsDao.getPurchaseToken());
                }
                // This save sits outside an inner catch, so a failure reaches the outer catch and
                // the local tag stays 1.
                ParseTransactionObject.save();
                TransactionsDao transDao = new TransactionsDao();
                transDao.setTransactionsUUID(transactionsDao.getTransactionsUUID());
                transDao.setUpdataTag(0);
                databaseAccess.updateTransaction(transDao);


            }else{
                uploadNewTransaction(transactionsDao,databaseAccess, myApplication);
            }

        } catch (Exception e) {
            AppLog.logDebug("invoicedata:" + e.toString());
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void uploadFirstTransaction(DatabaseAccess databaseAccess, MyApplication myApplication){
        ArrayList<TransactionsDao> list = databaseAccess.getTransactions();
        if (list != null && list.size() > 0) {
            // Only the first stored transaction is considered.
            TransactionsDao transactionsDao = databaseAccess.getTransactions().get(0);
            AppLog.logSecondary("upTransaction22222===" + transactionsDao.toString());
            if (transactionsDao.getUpdataTag() != null && transactionsDao.getUpdataTag() == 1) {
                uploadTransaction(databaseAccess,transactionsDao, myApplication);
            }
        }

    }

    public void uploadTransactionByUUID(DatabaseAccess databaseAccess, TransactionsDao transactionsDao, MyApplication myApplication){
        AppLog.logSecondary("upTransaction222223333===" + transactionsDao.toString());
        if (transactionsDao.getTransactionsUUID() != null){
            TransactionsDao transactionsDao1 = databaseAccess.getTransactionByUuid(transactionsDao.getTransactionsUUID());
            AppLog.logSecondary("upTransaction22222===" + transactionsDao1.toString());
            // The stored row, not the argument, decides whether an upload happens.
            if (transactionsDao1.getUpdataTag() != null && transactionsDao1.getUpdataTag() == 1) {
                uploadTransaction(databaseAccess,transactionsDao1, myApplication);
            }
        }
    }

    public void downloadAddressDetails(DatabaseAccess databaseAccess, long accessTime, long initialCount, MyApplication myApplication){

        ParseQuery<CompanyAddressDetail> query = ParseQuery.getQuery(CompanyAddressDetail.class);
        query.whereGreaterThan("updatedAt",new Date(accessTime));
        // On an initial sync (initialCount 0), only server rows with syncStatus 0 are downloaded.
        if (initialCount == 0L){
            query.whereEqualTo("syncStatus", 0);
        }
        query.whereEqualTo("_wperm",ParseUser.getCurrentUser().getObjectId());
        // Ascending updatedAt with a limit of 1000 returns the oldest changes first.
        query.orderByAscending("updatedAt");
        query.setLimit(1000);
        List<CompanyAddressDetail> addressDetails = null;
        try {
            addressDetails = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
            SessionErrorHandler.handleParseError(e, myApplication);
            addressDetails = new ArrayList<>();

            // When auto sync is off, a failed query posts message 102 to the login-download handler
            // and stops this download. When it is on, the error is handled and the loop runs over
            // an empty list.
            if (!myApplication.isAutoSync()) {
                if (myApplication.getLoginDownloadHandler() != null){
                    Message ms = new Message();
                    ms.what = 102;
                    myApplication.getLoginDownloadHandler().sendMessage(ms);
                }
                return;
            }
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, myApplication);
        }
        AppLog.logInfo("downAddressDetail===" + addressDetails.size());

        for (int i = 0; i < addressDetails.size(); i++) {

            // Rows are skipped unless the current user has read access and the row has an
            // addressDetailID.
            if (addressDetails.get(i).getACL() != null && addressDetails.get(i).getACL().getReadAccess(ParseUser.getCurrentUser()) && addressDetails.get(i).getString("addressDetailID") != null) {
                try {
                    CompanyAddressDetailDao addressDetailDao = toCompanyAddressDetailDao(addressDetails.get(i));
                    boolean isExit = false;
                    CompanyAddressDetailDao localAddressDetailDao = databaseAccess.getAddressDetailById(addressDetailDao.getAddressDetailID());
                    if (localAddressDetailDao != null) {
                        isExit = true;
                        // The server access date goes through display and storage formats, so both
                        // sides are compared as epoch millis at the same precision.
                        Long pUpdatetime = AppUtils.toStorageDate(AppUtils.toDisplayDate(addressDetails.get(i).getAccessDate())).getTime();
                        Long localUpdatetime = AppUtils.toEpochMillisSafe(localAddressDetailDao.getAccessDate());
                        // A local row is overwritten only when the server copy is at least as new,
                        // the local syncStatus is 0, and no local change is pending (tag not 1).
                        // Equal timestamps favour the server.
                        if (pUpdatetime >= localUpdatetime && localAddressDetailDao.getSyncStatus() == 0 && (localAddressDetailDao.getUpdataTag() == null || localAddressDetailDao.getUpdataTag() != 1)) {
                            databaseAccess.updateAddressDetail(addressDetailDao);
                        }
                    }
                    if (!isExit){
                        databaseAccess.saveAddressDetail(addressDetailDao);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.logDebug("invoicedata:" + e.toString());
                }
            }
            // A full page of 1000 rows triggers another call with the same arguments, after the
            // current page finishes.
            if (i == 999) {
                downloadAddressDetails(databaseAccess, accessTime, initialCount, myApplication);
            }
        }

    }

    public void uploadTransactionHistory2(TransactionsHistoryAndroidDao transactionsHistoryAndroidDao, MyApplication myApplication){

        // This if has no braces, so it guards the whole try block. A null argument does nothing.
        if (transactionsHistoryAndroidDao != null)
        try {
            // With an objectId, the existing server object gets only its email updated. Without
            // one, a new history entry is uploaded.
            if (transactionsHistoryAndroidDao.getObjectId() != null) {
                AppLog.logSecondary("upTransactionsHistoryAndroidDao===" + transactionsHistoryAndroidDao.toString());
                ParseQuery<ParseObject> query = ParseQuery.getQuery("TransactionHistoryAndroid");
                ParseObject ParseTransactionAndroidHistoryObject = null;
                try {
                    ParseTransactionAndroidHistoryObject = query.get(transactionsHistoryAndroidDao.getObjectId());
                } catch (ParseException e) {
                    e.printStackTrace();
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);
                }

                if (ParseTransactionAndroidHistoryObject != null) {
                    // Stores the current Parse username in the email field.
                    ParseTransactionAndroidHistoryObject.put("email", ParseUser.getCurrentUser().getUsername());
                    ParseTransactionAndroidHistoryObject.save();
                }
            }else {
                uploadTransactionHistory(transactionsHistoryAndroidDao, myApplication);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

            AppLog.logDebug("invoicedata:" + e.toString());
        }
    }

    public void downloadTransactions(DatabaseAccess dba, MyApplication application) {
		AppLog.logInfo("downTransactiondddddddd");
		List<Transactions> list = null;
		int size = 1000;
		ParseQuery<Transactions> query = ParseQuery.getQuery(Transactions.class);
		if (ParseUser.getCurrentUser() != null) {
			query.whereEqualTo("userName", ParseUser.getCurrentUser().getUsername());
			query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
			query.orderByDescending("updatedAt");
			query.setLimit(1000);
			try {
				list = query.find();
			}catch (ParseException e){
				e.printStackTrace();
				list = new ArrayList<>();
				// During auto sync a failed query falls through with an empty list, so nothing is
				// written; in manual sync the login-download handler gets message 102 and the
				// method returns.
				if (application.isAutoSync()){
					SessionErrorHandler.setListener(null);
					SessionErrorHandler.handleParseError(e,application);
				}else{
					if(application.getLoginDownloadHandler()!=null) {
						Message m = new Message();
						m.what = 102;
						application.getLoginDownloadHandler().sendMessage(m);
					}
					return;
				}
			}
			ArrayList<TransactionsDao> daos1 = new ArrayList<TransactionsDao>();
			daos1.clear();
			// The local table is read only when the server returned rows, so an empty result
			// leaves local data untouched.
			if (list.size() > 0) {
				daos1.addAll(dba.getTransactions());
			}
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getACL() != null) {
					if (list.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
						if (list.get(i).getString("transactionsUUID") != null) {
							try {

								TransactionsDao transactionsDao1 = new TransactionsDao();
								transactionsDao1.setTransactionsUUID(list.get(i).getString("transactionsUUID"));
								transactionsDao1.setUsername(list.get(i).getString("userName"));
								transactionsDao1.setObjectId(list.get(i).getObjectId());
								if (list.get(i).getNumber("loyaltyLevel") != null) {
									transactionsDao1.setLoyaltyLevel(list.get(i).getNumber("loyaltyLevel").intValue());
								}
								if (list.get(i).getNumber("daysRemain") != null) {
									transactionsDao1.setDaysRemain(list.get(i).getNumber("daysRemain").intValue());
								}
								if (list.get(i).getNumber("loyaltyDays") != null) {
									transactionsDao1.setLoyaltyDays(list.get(i).getNumber("loyaltyDays").intValue());
								}
								if (list.get(i).getNumber("balanceRemain") != null) {
									transactionsDao1.setBalanceRemain(list.get(i).getNumber("balanceRemain").intValue());
								}
								if (list.get(i).getString("currentTransactionID") != null) {
									transactionsDao1.setCurrentTransactionID(list.get(i).getString("currentTransactionID").toString());
								}
								if (list.get(i).getString("platform") != null) {
									transactionsDao1.setPlatform(list.get(i).getString("platform").toString());
								}
								if (list.get(i).getDate("createDate") != null) {
									transactionsDao1.setCreateDate(DateFormatter.getInstance().formatDateTime(list.get(i).getDate("createDate")));
								}
								if (list.get(i).getDate("accessDate") != null) {
									transactionsDao1.setAccessDate(DateFormatter.getInstance().formatDateTime(list.get(i).getDate("accessDate")));
								}
								if (list.get(i).getDate("startDate") != null) {
									transactionsDao1.setStartDate(DateFormatter.getInstance().formatDateTime(list.get(i).getDate("startDate")));
								}
								if (list.get(i).getDate("expireDate") != null) {
									transactionsDao1.setExpireDate(DateFormatter.getInstance().formatDateTime(list.get(i).getDate("expireDate")));
								}
								if (list.get(i).getNumber("isPaused") != null) {
									transactionsDao1.setIsPaused(list.get(i).getNumber("isPaused").intValue());
								}
								if (list.get(i).getString("currentPurchaseToken") != null) {
									transactionsDao1.setPurchaseToken(list.get(i).getString("currentPurchaseToken"));
								}
								transactionsDao1.setUpdatedAt(AppUtils.dateToString(list.get(i).getUpdatedAt()));
								AppLog.logInfo("downTransaction1111===" + transactionsDao1.toString());
								int sign = 0;
								for (int j = 0; j < daos1.size(); j++) {
									// Only the first downloaded row (i == 0) is written locally;
									// with descending updatedAt order that is the newest
									// transaction record, and every later row breaks out of this
									// loop at once.
									if (i == 0) {
										String transactionsUUID = list.get(i).getString("transactionsUUID");
										if (transactionsUUID.equals(daos1.get(j).getTransactionsUUID())) {
											//如果本地存的有，那么就updata本地数据库
											sign = 1;
											dba.updateTransaction(transactionsDao1);
										}
									} else {
										break;
									}
								}

								// Inserts the newest record only when no local row shares its
								// transactionsUUID; older rows are never inserted.
								if (i == 0 && sign == 0) {
									dba.insertTransaction(transactionsDao1);
								}

							} catch (Exception e) {
								AppLog.logDebug("invoicedata:" + e.toString());
								e.printStackTrace();
							}
						}
					}
				}

				// a full page was returned, so query again
				if (i == size - 1) {
					downloadTransactions(dba, application);
				}
			}
		}
	}

	public void downloadAll(DatabaseAccess dba, SharedPreferences preference,MyApplication application) {

		// Everything is pushed with a since-time of 0, meaning all local data regardless of age,
		// before the last-sync times are stamped at the end.
		uploadSettingsSince(dba, 0L,application);
		uploadInvoiceFoldersSince(dba, 0L,application);
		// The isAutoSync() results are discarded, so these calls have no effect on the order.
		application.isAutoSync();
		uploadClientsSince(dba, 0L,application);
		application.isAutoSync();
		uploadCompanies(dba, 0L,application);
		application.isAutoSync();
		uploadItemsSince(dba, 0L,application);

		uploadLogsSince(dba, 0L,application);
		uploadPayHistoriesSince(dba, 0L,application);
		uploadExpensesSince(dba, 0L,application);
		uploadChangedExpenseCategories(dba,0L,application);
		uploadMyTimesSince(dba,0L,application);
		uploadInvoicesSince(dba, preference, 0L,application);
		updateLastSyncTimes(dba,application);
	}

	public TransactionsHistoryAndroidDao downloadTransactionHistory(DatabaseAccess dba,MyApplication application,String purchaseToken) {
		AppLog.logDebug("downTransactionsHistoryAndroid:" + purchaseToken);
		List<TransactionsHistoryAndroid> list =null;
		ParseQuery<TransactionsHistoryAndroid> query = ParseQuery.getQuery(
				TransactionsHistoryAndroid.class);
		query.whereEqualTo("purchaseToken", purchaseToken);
		query.orderByDescending("updatedAt");
		query.setLimit(10);
		try {
			list = query.find();
		}catch (ParseException e){
			e.printStackTrace();
			list = new ArrayList<>();
			if (application.isAutoSync()){
				SessionErrorHandler.setListener(null);
				SessionErrorHandler.handleParseError(e,application);
			}else{
				// Outside auto sync a failed query returns null, the same result as no match.
				return null;
			}
		}

		TransactionsHistoryAndroidDao transactionsHistoryAndroidDao = null;
		AppLog.logDebug("downTransactionsHistoryAndroid1111111111:"+list.size());
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getACL() != null) {
				if (list.get(i).getString("purchaseToken") != null) {
					try {

						transactionsHistoryAndroidDao = new TransactionsHistoryAndroidDao();
						transactionsHistoryAndroidDao.setPurchaseToken(list.get(i).getString("purchaseToken"));
						transactionsHistoryAndroidDao.setObjectId(list.get(i).getObjectId());
						if (list.get(i).getString("orderId") != null) {
							transactionsHistoryAndroidDao.setOrderId(list.get(i).getString("orderId").toString());
						}
						if (list.get(i).getString("email") != null) {
							transactionsHistoryAndroidDao.setEmail(list.get(i).getString("email").toString());
						}
						if (list.get(i).getString("subscriptionId") != null) {
							transactionsHistoryAndroidDao.setSubscriptionId(list.get(i).getString("subscriptionId"));
						}
						if (list.get(i).getNumber("notificationType") != null) {
							transactionsHistoryAndroidDao.setNotificationType(list.get(i).getNumber("notificationType").intValue());
						}
						// getBoolean yields false for a missing key, so autoRenewing is only ever
						// set to true here and stays at the DAO default otherwise.
						if (list.get(i).getBoolean("autoRenewing")) {
							transactionsHistoryAndroidDao.setAutoRenewing(list.get(i).getBoolean("autoRenewing"));
						}
						if (list.get(i).getString("startTimeMillis") != null) {
							// Millisecond values are stored as strings on the server; a
							// non-numeric value throws here and the row is skipped by the catch
							// below.
							transactionsHistoryAndroidDao.setStartTimeMillis(Long.parseLong(list.get(i).getString("startTimeMillis")));
						}
						if (list.get(i).getString("expiryTimeMillis") != null) {
							AppLog.logDebug("expiryTimeMillis:"+list.get(i).getString("expiryTimeMillis"));
							transactionsHistoryAndroidDao.setExpiryTimeMillis(Long.parseLong(list.get(i).getString("expiryTimeMillis")));
						}
						AppLog.logDebug("getEmail:"+transactionsHistoryAndroidDao.getEmail());
						// Returns the first record whose email equals the signed-in username; a
						// record tagged "_TBD" is claimed for the current user and returned. Any
						// other email makes the method return null at once, without checking later
						// rows.
						if (ParseUser.getCurrentUser() != null
								&& ParseUser.getCurrentUser().getUsername().equals(transactionsHistoryAndroidDao.getEmail())) {
							return transactionsHistoryAndroidDao;
						}
						if("_TBD".equals(transactionsHistoryAndroidDao.getEmail())){
							if (ParseUser.getCurrentUser() != null) {
								uploadTransactionHistory2(transactionsHistoryAndroidDao,application);
							}
							return transactionsHistoryAndroidDao;
						}
						AppLog.logDebug("transactionsHistoryAndroidDao33333:"+transactionsHistoryAndroidDao.toString());
						return null;

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	public void downloadClients(DatabaseAccess dba, long timestamp, long downloadStarted, MyApplication application) {
		List<Client> parseClients = null;
		int size = 1000;
		ParseQuery<Client> query = ParseQuery.getQuery(Client.class);
		// Ascending updatedAt order lets the last item of a full page act as the lower bound for
		// the next request.
		query.whereGreaterThan("updatedAt", new Date(timestamp));
		// Reads getCurrentUser() without a null check, so a signed-out user makes this throw
		// before the query runs.
		query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
		query.orderByAscending("updatedAt");
		query.setLimit(1000);
		try {
			parseClients = query.find();
		}catch (ParseException e){
			e.printStackTrace();
			parseClients = new ArrayList<Client>();
			if (application.isAutoSync()){
				SessionErrorHandler.setListener(null);
				SessionErrorHandler.handleParseError(e,application);
			}else{
				if(application.getLoginDownloadHandler()!=null) {
					Message m = new Message();
					m.what = 102;
					application.getLoginDownloadHandler().sendMessage(m);
				}
				return;
			}

		}
		AppLog.logInfo("downloadClientsData=="+parseClients.size());
		ArrayList<ClientDao> clientDaos = new ArrayList<ClientDao>();
		for (int i = 0; i < parseClients.size(); i++) {
			if (parseClients.get(i).getACL() != null) {
				if (parseClients.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
					boolean dbExists = false;
					if (parseClients.get(i).getString("clientDBID") != null) {
						try {
							AppLog.logInfo("downloadClientsData111=="+parseClients.size());
							ClientDao client = toClientDao(parseClients.get(i));
							AppLog.logInfo("downloadClientsData222222=="+client.toString());
							ClientDao clientByDbId = dba.getClientById(client.getClientDBID());
							if (clientByDbId != null) {
								// The server copy replaces the local client only when its
								// accessDate is not older than the local one; the updatedAt
								// comparison does not change the outcome because both branches
								// need the same accessDate test.
								if(AppUtils.stringToDate(AppUtils.dateToString(parseClients.get(i).getUpdatedAt())).getTime()>AppUtils.stringToMillis(clientByDbId.getUpdatedAt())
										&&AppUtils.stringToDate(AppUtils.dateToString(parseClients.get(i).getAccessDate())).getTime()>=AppUtils.stringToMillis(clientByDbId.getAccessDate())){
									// A local UpdataTag of 1 marks an unsent local edit, so the
									// download never overwrites that row; a null tag counts as not
									// pending.
									if(!(clientByDbId.getUpdataTag()!=null&&clientByDbId.getUpdataTag()==1)){
										dba.updateClient(client);
									}
								}else{
									if(AppUtils.stringToDate(AppUtils.dateToString(parseClients.get(i).getAccessDate())).getTime()>=AppUtils.stringToMillis(clientByDbId.getAccessDate())){
										if(!(clientByDbId.getUpdataTag()!=null&&clientByDbId.getUpdataTag()==1)){
											dba.updateClient(client);
										}
									}
								}
								dbExists = true;
							}

							// A clientDBID not yet stored locally is written with replaceClient.
							if (!dbExists) {
								dba.insertClient(client);
							}

						} catch (Exception e) {
							e.printStackTrace();
							AppLog.logDebug("invoicedata:" + e.toString());
						}
					} else {
						// Rows without clientDBID cannot be matched to a local row, so they are
						// only counted, and the field is never reset here.
						skippedClientCount += 1;
					}
				}
			}

			// a full page was returned, so continue from the last item's updatedAt
			if (i == size - 1) {
				downloadClients(dba, parseClients.get(i).getUpdatedAt().getTime(), downloadStarted,application);
			}
		}
	}

	public void uploadClient(DatabaseAccess dba, ClientDao dao, MyApplication application) {
		AppLog.logInfo("upClientData==="+dao.toString());
		try {
			ParseObject parseObject = null;
			ParseQuery<ParseObject> query = ParseQuery.getQuery("Client");
			try {
				query.whereEqualTo("_wperm",ParseUser.getCurrentUser().getObjectId());
				query.whereEqualTo("clientDBID", dao.getClientDBID());
				query.orderByDescending("updatedAt");
				List<ParseObject> parseClients = query.find();
				if (parseClients != null && parseClients.size() > 0) {
					// keep the first matching object and delete the duplicates
					for (int i = 0; i < parseClients.size(); i++) {
						if (parseObject != null) {
							parseClients.get(i).delete();
						} else if (parseObject == null) {
							// A null local clientDBID never matches, so every result is then
							// deleted and the client is created anew through uploadClientData.
							if (dao.getClientDBID() != null && dao.getClientDBID().equals(parseClients.get(i).getString("clientDBID"))) {
								parseObject = parseClients.get(i);
							} else {
								parseClients.get(i).delete();
							}
						}
					}
				}
			}catch (ParseException e){
				AppLog.logInfo("ParseExceptionClient=="+e.toString()+": e.getCode():"+e.getCode());
				e.printStackTrace();
				SessionErrorHandler.setListener(null);
				SessionErrorHandler.handleParseError(e,application);
				// On a query or delete error the object is treated as missing, which sends the
				// client down the create path below.
				parseObject = null;
			}

			if (parseObject!=null){
				parseObject.put("clientDBID", dao.getClientDBID());

				if (dao.getSyncStatus() != null) {
					parseObject.put("syncStatus", dao.getSyncStatus());
				}
				if (dao.getIsDelete() != null) {
					parseObject.put("isDelete", dao.getIsDelete());
				}
				if (dao.getTerms() != null) {
					parseObject.put("terms", dao.getTerms());
				}
				if (dao.getAccessDate() != null) {
					parseObject.put("accessDate", AppUtils.stringToDate(dao.getAccessDate()));
				}
                if (dao.getContactName() != null) {
                    parseObject.put("contactName", dao.getContactName());
				}
				if (dao.getBillingAreaAddress() != null) {
					parseObject.put("billingAreaAddress", dao.getBillingAreaAddress());
				}
				if (dao.getBillingCityAddress() != null) {
					parseObject.put("billingCityAddress", dao.getBillingCityAddress());
				}
				if (dao.getShippingCounrtyAddress() != null) {
					parseObject.put("shippingCounrtyAddress", dao.getShippingCounrtyAddress());
				}

				if (dao.getShippingAreaAddress() != null) {
					parseObject.put("shippingAreaAddress", dao.getShippingAreaAddress());
				}
				if (dao.getBillingCountryAddress() != null) {
					parseObject.put("billingCountryAddress", dao.getBillingCountryAddress());
				}
				if (dao.getShippingCityAddress() != null) {
					parseObject.put("shippingCityAddress", dao.getShippingCityAddress());
				}
				if (dao.getCompany() != null) {
					parseObject.put("company", dao.getCompany());
				}

				if (dao.getFax() != null) {
					parseObject.put("fax", dao.getFax());
				}
				if (dao.getEmail() != null) {
					parseObject.put("email", dao.getEmail());
				}
				if (dao.getWebsite() != null) {
					parseObject.put("website", dao.getWebsite());
				}
				if (dao.getNowMobile() != null) {
					parseObject.put("nowMobile", dao.getNowMobile());
				}
				if (dao.getNowPhone() != null) {
					parseObject.put("nowPhone", dao.getNowPhone());
				}
				if (dao.getNote() != null) {
					parseObject.put("note", dao.getNote());
				}
				// shippingTo is always written, as an empty string when null, while other null
				// fields keep their server values.
				if (dao.getShippingTo() == null) {
					parseObject.put("shippingTo", "");
				} else {
					parseObject.put("shippingTo", dao.getShippingTo());
				}

				if (dao.getDataCreationVersion() != null) {
					parseObject.put("dataCreationVersion",dao.getDataCreationVersion() );
				}

				parseObject.put("dataUpdateVersion",AppUtils.getDataVersion(application.getApplicationContext(),dao.getDataUpdateVersion()));
				try {
					parseObject.save();
					ClientDao dao1=new ClientDao();
					// The local UpdataTag is reset to 0 only after save succeeds, so a failed save
					// leaves the client pending for the next upload.
					dao1.setClientDBID(dao.getClientDBID());dao1.setUpdataTag(0);
					dba.updateClient(dao1);
				}catch (ParseException e){
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(e);
					SessionErrorHandler.setListener(null);
					SessionErrorHandler.handleParseError(e,application);
				}
			}else {
				uploadClientData(dao,dba,application);
			}
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
			AppLog.logDebug("invoicedata:" + e.toString());
		}

	}

    /**
     * Uploads the image at path as a ParseFile under key pathName on parseObject, and records the
     * outcome in fileUploaded. A missing or zero-length file counts as a failed upload.
     */
    public void uploadFile(String path,ParseObject parseObject,String pathName,MyApplication application){
		AppLog.logInfo("path:"+path+",uploadFilePath:"+pathName);
	    File logofile = new File(path);
        if (logofile.exists()&&logofile.length()>0) {
            try {

                String[] files = path.split("/");
                // The bitmap is decoded scaled to at most imageSize (800) per side before
                // compression, which limits memory use and upload size.
                Bitmap imageFile = BitmapUtils.decodeScaledBitmap(path, imageSize, imageSize);
                String[] imagefiles = files[files.length - 1].split("_");
                // The ParseFile name is the last path segment, for example "/a/b/logo_1.png" gives
                // "logo_1.png".
                ParseFile parsefile = new ParseFile(files[files.length - 1], ParseSync.compressBitmap(imageFile));
                parsefile.save();
                parseObject.put(pathName, parsefile);
                fileUploaded =true;
                // The bitmap is recycled only after compression and save, since the compressed
                // bytes are produced from it.
                if (imageFile!=null&&!imageFile.isRecycled()) {
                    imageFile.recycle();
                    System.gc();
                }
            }catch (ParseException e){
                // A failed save shows the connection dialog on the current base activity before
                // the error is reported.
                application.getBaseActivity().connectDialog();
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e,application);
                fileUploaded =false;
            }
        }else {
            fileUploaded =false;
        }


    }

	// 单例实例
	public static ParseSync instance;  //定义该类的对象

	// 同步时间戳
	private static long lastSyncTime = 0;

	// 静态计数器
	static int noReadAccessCount = 0;

	// 数据集合
	private ArrayList<InvoiceDao> invoiceDaos = new ArrayList<>();

	public void downloadCompanies(DatabaseAccess instance, long updateAt,
									   long accessAt,MyApplication application) {
		Date updateDate = new Date(updateAt);

		ParseQuery<Company> query = ParseQuery.getQuery(Company.class);
		query.whereGreaterThan("updatedAt", updateDate);
		// With accessAt 0 the query is narrowed to records whose syncStatus is 0; any other
		// accessAt pulls all statuses changed after updateAt.
		if (accessAt == 0) {
			query.whereEqualTo("syncStatus", 0);
		}
		String objectId = ParseUser.getCurrentUser().getObjectId();
		// Limits results to objects whose write permission is this user's objectId; every download
		// method filters the same way, and getCurrentUser() must not be null when this runs.
		query.whereEqualTo("_wperm", objectId);
		query.orderByAscending("updatedAt");

		// 1000 is the page size the i == 999 check below depends on; changing one without the
		// other breaks paging.
		query.setLimit(1000);
		List<Company> companiesList = null;
		try {
			companiesList = query.find();
		} catch (ParseException e) {
			e.printStackTrace();
			// 查询失败，赋空值以避免后续空指针
			companiesList = new ArrayList<>();

			// In auto-sync mode the error goes to the session handler and processing continues with
			// an empty list; in manual mode message 102 is posted to the login-download handler and
			// the method returns, so the caller goes on to the next entity either way.
			if (application.isAutoSync()) {
				SessionErrorHandler.setListener(null);
				SessionErrorHandler.handleParseError(e, application);
			}else {
				Handler handler= application.getLoginDownloadHandler();
				if (handler!=null){
					Message msg = new Message();
					msg.what = 102;
					application.getLoginDownloadHandler().sendMessage(msg);
				}
				return;
			}
		}

		AppLog.logInfo("downloadCompanyData====" + companiesList.size());
		for (int i = 0; i < companiesList.size(); i++) {
			// Records without an ACL, or not readable by the current user, are skipped; the
			// invoice download counts those two cases in downloadCount and noReadAccessCount.
			if (companiesList.get(i).getACL() != null) {
				if (companiesList.get(i).getACL()
						.getReadAccess(ParseUser.getCurrentUser())) {
					boolean ishas = false;
					// companyDBID is the local key used for matching; records without it cannot be
					// matched or inserted.
					if (companiesList.get(i).getString("companyDBID") != null) {

						try {

							CompanyDao companyDao = toCompanyDao(companiesList.get(i));
							// Reset for each successfully converted company; the image step below
							// may depend on it starting from 0.
							companyRetryCount = 0;
							CompanyDao companyDa = instance
									.getCompanyByDbId(companyDao.getCompanyDBID());
							if (companyDa != null) {
								AppLog.logSecondary("Company1111::" + companyDa.toString());
								ishas = true;
								long companyParseUpdatedAt = companiesList.get(i).getUpdatedAt().getTime();
								long companyDaoUpdatedAt = companyDa.getUpdatedAttime();
								// A stored millisecond value of 0 means it was not recorded; the
								// string date is parsed instead. For example, 0 with an updatedAt
								// string falls back to that string's parsed time.
								if (companyDaoUpdatedAt == 0) {
									companyDaoUpdatedAt = AppUtils
											.parseMillis(companyDa
													.getUpdatedAt());
								}
								long companyParseAccessAt = companiesList.get(i).getAccessDate().getTime();
								long companyDaoAccessAt = companyDa.getAccessDatetime();
								if (companyDaoAccessAt == 0) {
									companyDaoAccessAt = AppUtils
											.parseMillis(companyDa
													.getAccessDate());
								}
								// The remote copy wins only if it is newer; when updatedAt is not
								// newer, the else branch still lets it overwrite if its accessDate
								// is at least the local one. In both cases a local row with
								// syncStatus other than 0, or with updataTag 1 (local change
								// waiting for upload), is never overwritten.
								if (companyParseUpdatedAt > companyDaoUpdatedAt) {
									long temp = companyParseUpdatedAt;
									// temp equals companyParseUpdatedAt, which is already known to
									// be greater here, so this test always passes.
									if (temp >= companyDaoUpdatedAt) {
										if (companyDa.getSyncStatus() == 0 && (companyDa.getUpdataTag() == null || companyDa.getUpdataTag()!=1)) {
											AppLog.logSecondary("Company:wwwwww");
											syncCompanyImage(companiesList, i, companyDao,
													application,companyDa);
											instance.updateCompany(companyDao);
											companies.add(companyDao);
										}
									}
								} else {
									long tempAccessAt = companyParseAccessAt;
									if (tempAccessAt >= companyDaoAccessAt) {
										if (companyDa.getSyncStatus() == 0 &&(companyDa.getUpdataTag() == null || companyDa.getUpdataTag()!=1)) {
											syncCompanyImage(companiesList, i, companyDao,
													application,companyDa);
											instance.updateCompany(companyDao);
											companies.add(companyDao);
										}

									}
								}
							}

							// A remote company is only inserted when no local row shares its
							// companyDBID and its own syncStatus is not 1; other entity types
							// insert unconditionally.
							if (!ishas && companyDao.getSyncStatus() != 1) {
								syncCompanyImage(companiesList, i, companyDao,
										application,null);
								instance.insertCompany(companyDao);
								companies.add(companyDao);
							}
						} catch (Exception e) {
							e.printStackTrace();
							AppLog.logWarning("invoicedata:" + e.toString());
						}
					}

				}
			}
			// 一页最多 1000 条，取到最后一条时从其更新时间继续拉取
			if (i == 999) {
				Date last = companiesList.get(i).getUpdatedAt();
				downloadCompanies(instance, last.getTime(), accessAt,application);
			}
		}
	}

	public void uploadClientsSince(DatabaseAccess instance, long updateAt, MyApplication application) {
		ArrayList<ClientDao> clientDaos = instance.getAllClients();
		for (int i = 0; i < clientDaos.size(); i++){
			ClientDao clientDao = clientDaos.get(i);
			AppLog.logSecondary("clientDao"+i +":" + clientDao.toString());
			long daoUpdateAt = AppUtils
					.toMillis(clientDao.getAccessDate());
			// Only clients whose access date is later than the given time are uploaded; equal
			// times are not.
			if (daoUpdateAt > updateAt) {
				uploadClient(instance, clientDao, application);
				AppLog.logInfo("upClientData===" + clientDao.toString());
			}
		}
	}

	public void downloadCompanyDetails(DatabaseAccess instance, long updateAt,
									   long accessAt,MyApplication application) {

		Date updateDate = new Date(updateAt);
		ParseQuery<CompanyDetail> query = ParseQuery.getQuery(CompanyDetail.class);
		query.whereGreaterThan("updatedAt", updateDate);
		if (accessAt == 0) {
			query.whereEqualTo("syncStatus", 0);
		}
		String objectId = ParseUser.getCurrentUser().getObjectId();
		query.whereEqualTo("_wperm", objectId);
		query.orderByAscending("updatedAt");
		query.setLimit(1000);
		List<CompanyDetail> companiesList = null;
		try {
			companiesList = query.find();
		} catch (ParseException e) {
			e.printStackTrace();
			// 查询失败，赋空值以避免后续空指针
			companiesList = new ArrayList<>();

			if (application.isAutoSync()) {
				SessionErrorHandler.setListener(null);
				SessionErrorHandler.handleParseError(e, application);
			}else {
				Handler handler= application.getLoginDownloadHandler();
				if (handler!=null){
					Message msg = new Message();
					msg.what = 102;
					application.getLoginDownloadHandler().sendMessage(msg);
				}
				return;
			}
		}
		AppLog.logInfo("downloadCompanyDetailData333333===" + companiesList.size());
		AppLog.logInfo("downloadCompanyDetailData===" + companiesList.size());
		for (int i = 0; i < companiesList.size(); i++) {
			if (companiesList.get(i).getACL() != null) {
				if (companiesList.get(i).getACL()
						.getReadAccess(ParseUser.getCurrentUser())) {
					boolean ishas = false;
					if (companiesList.get(i).getString("detailID") != null) {
						try {
							CompanyDetailDao companyDetailDao = toCompanyDetailDao(companiesList.get(i));
							CompanyDetailDao companyDe = instance
									.getCompanyDetailById(companyDetailDao.getCompanyDetailDBID());
							if (companyDe != null) {
								ishas = true;
								// Formatting and re-parsing the remote date trims it to whatever
								// precision formatDate keeps, so it compares like for like with
								// the local string date.
								if (AppUtils
										.parseDate(AppUtils
												.formatDate(companiesList
														.get(i)
														.getUpdatedAt()))
										.getTime() > AppUtils
										.parseMillis(companyDe
												.getUpdatedAt())) {
									if (AppUtils
											.parseDate(AppUtils
													.formatDate(companiesList
															.get(i)
															.getAccessDate()))
											.getTime() >= AppUtils.parseMillis(companyDe.getAccessDate())) {
										if (companyDe.getSyncStatus() == 0 && (companyDe.getUpdataTag()== null || companyDe.getUpdataTag()!=1)) {
											instance.updateCompanyDetail(companyDetailDao);
										}
									}
								} else {
									if (AppUtils
											.parseDate(AppUtils
													.formatDate(companiesList
															.get(i)
															.getAccessDate()))
											.getTime() >= AppUtils.parseMillis(companyDe.getAccessDate()) ) {

										if (companyDe.getSyncStatus() == 0  && (companyDe.getUpdataTag()== null || companyDe.getUpdataTag()!=1)) {
											instance.updateCompanyDetail(companyDetailDao);
										}
									}

								}
							}
							// Any remote detail without a local row of the same ID is inserted
							// regardless of its syncStatus.
							if (!ishas) {
								instance.insertCompanyDetail(companyDetailDao);
							}
						} catch (Exception e) {
							e.printStackTrace();
							AppLog.logWarning("invoicedata:" + e.toString());
						}
					}

				}
			}
			// 一页最多 1000 条，取到最后一条时从其更新时间继续拉取
			if (i == 999) {
				Date last = companiesList.get(i).getUpdatedAt();
				downloadCompanyDetails(instance, last.getTime(),
						accessAt,application);
			}
		}
	}

	public void uploadClientIfDirty(DatabaseAccess instance, ClientDao clientDao, MyApplication application) {
	        // A null client or one without a non-empty clientDBID is ignored, since it cannot be
	        // matched on the server.
	        if (clientDao == null || clientDao.getClientDBID() == null
					|| "".equals(clientDao.getClientDBID())) {
				    return;
			}
			AppLog.logInfo("upClientData===" + clientDao.toString());
			// Only clients tagged 1 (changed locally since the last upload) are sent.
			if (clientDao.getUpdataTag() != null && clientDao.getUpdataTag()==1) {
				uploadClient(instance, clientDao, application);
			}
	}

	/**
	 * Full pull in a fixed order: folders and clients first, then companies (activated right
	 * after), settings, details, items, logs and the rest, and invoices last so the status refresh
	 * sees every invoice that was inserted or updated.
	 */
	public void syncAll2(MyApplication application, DatabaseAccess instance, long updateAt, Long accessAt, SharedPreferences settings_pref) {
		// Clears the collections from any earlier run so the post-download steps only see records
		// from this pass.
		clearAllDaos();
		downloadInvoiceFolders(instance, updateAt, accessAt,application);
		MyApplication.invoiceFoldersDownloaded = true;
		skippedClientCount=0;
		downloadClients(instance, updateAt, accessAt,application);
		MyApplication.clientsDownloaded = true;
		// companies is filled only by downloadCompanies and handed to activateCompanies straight
		// after.
		companies.clear();
		downloadCompanies(instance, updateAt, accessAt,application);
		SyncManager.getInstance().activateCompanies(application, companies);
		MyApplication.companiesDownloaded = true;
		settings.clear();
		downloadSettings(instance, updateAt, accessAt,application);
		// Current-company settings are only re-applied when this pass actually wrote at least one
		// setting.
		if (settings.size() > 0) {
			SyncManager.applyCurrentCompanySettings(application, settings_pref);
		}

		downloadCompanyDetails(instance, updateAt,
				accessAt,application);
		downloadAddressDetails(instance, updateAt,
				accessAt,application);
		MyApplication.companyDetailsDownloaded = true;

		retryCount = 0;
		downloadItems(instance, updateAt,
				accessAt,application);
		MyApplication.itemsDownloaded = true;

		lastUploadCount = 0;
		downloadLogs(instance, updateAt,
				accessAt,application);
		MyApplication.logsDownloaded = true;

		invoiceCount = 0;
		downloadMyTimes(instance, updateAt,
				accessAt,application);
		MyApplication.isInForeground = true;

		downloadExpenses(instance, updateAt,
				accessAt,application);

		downloadExpenseCategories(instance, updateAt, accessAt,application);
		MyApplication.expensesDownloaded = true;

		downloadPayHistories(instance, updateAt,
				accessAt,application);
		MyApplication.isUploading = true;
        // Collects the invoices the refresh below works on; downloadInvoices is started with
        // syncStatus 0.
        invoiceDaos.clear();
		downloadInvoices(0, instance, updateAt,
				accessAt,application);
		MyApplication.invoicesDownloaded = true;


		downloadLastSyncTime(instance, application);
		// Cleared again after settings were applied, before the final refresh and clearAll.
		settings.clear();
		SyncManager.getInstance().refreshInvoiceStatus(invoiceDaos, application, settings_pref);
		clearAll();
	}

	public void uploadClients(DatabaseAccess instance,
							  ArrayList<ClientDao> clientDaoUp,MyApplication application) {
		if (clientDaoUp != null) {
			for (int i = 0; i < clientDaoUp.size(); i++) {
				ClientDao clientDao = clientDaoUp.get(i);
				AppLog.logInfo("upClientData===" + clientDao.toString());
				if (clientDao.getUpdataTag() != null && clientDao.getUpdataTag()==1) {
					uploadClient(instance, clientDao,application);
				}

			}
		}

	}

	public void downloadExpenseCategories(DatabaseAccess instance, long updateAt,
										  long accessAt,MyApplication application) {
		Date updateDate = new Date(updateAt);
		ParseQuery<ExpenseCategory> query1 = ParseQuery.getQuery(ExpenseCategory.class);
		AppLog.logInfo("downloadExpenseCategoryData=222" + "lastUpdateTime="
				+ AppUtils.formatDate(new Date(updateAt)));
		query1.whereGreaterThan("updatedAt", updateDate);
		if (accessAt == 0) {
			query1.whereEqualTo("syncStatus", 0);
		}
		String objectId = ParseUser.getCurrentUser().getObjectId();
		query1.whereEqualTo("_wperm", objectId);
		query1.orderByAscending("updatedAt");
		query1.setLimit(1000);
		List<ExpenseCategory> expCategoryList = null;
		try {
			expCategoryList = query1.find();
		} catch (ParseException e) {
			e.printStackTrace();
			// 查询失败，赋空值以避免后续空指针
			expCategoryList = new ArrayList<>();

			if (application.isAutoSync()) {
				SessionErrorHandler.setListener(null);
				SessionErrorHandler.handleParseError(e, application);
			}else {
				Handler handler= application.getLoginDownloadHandler();
				if (handler!=null){
					Message msg = new Message();
					msg.what = 102;
					application.getLoginDownloadHandler().sendMessage(msg);
				}
				return;
			}
		}
		AppLog.logInfo("downloadExpenseCategoryData=222=" + expCategoryList.size());
		for (int m = 0; m < expCategoryList.size(); m++) {
			if (expCategoryList.get(m).getACL() != null) {
				if (expCategoryList.get(m)
						.getACL()
						.getReadAccess(ParseUser.getCurrentUser())) {
					boolean ishas = false;
					if (expCategoryList.get(m)
							.getString("expCategoryID") != null) {
						try {

							ExpenseCategoryDao expenseCategoryDao = toExpenseCategoryDao(expCategoryList.get(m));

							ExpenseCategoryDao expenseCategoryDa = instance
									.getExpenseCategoryById(expenseCategoryDao.getExpCategoryID());
							if (expenseCategoryDa != null) {
								categorySyncCount = 0;
								ishas = true;

								// Categories compare the dates already copied into the converted
								// DAO rather than the raw Parse dates.
								if (AppUtils.parseDate(expenseCategoryDao.getUpdatedAt()).getTime() > AppUtils
										.parseMillis(expenseCategoryDa.getUpdatedAt())) {

									if (AppUtils.parseDate(expenseCategoryDao.getAccessDate()).getTime() >= AppUtils
											.parseMillis(expenseCategoryDa.getAccessDate())) {

										if (expenseCategoryDa.getSyncStatus() == 0  && (expenseCategoryDa.getUpdataTag()== null || expenseCategoryDa.getUpdataTag()!=1)) {
											instance.updateExpenseCategory(expenseCategoryDao);
										}
									}
								} else {
									if (AppUtils.parseDate(expenseCategoryDao.getAccessDate()).getTime() >= AppUtils
											.parseMillis(expenseCategoryDa.getAccessDate())
											&& expenseCategoryDa.getSyncStatus() == 0
											&& (expenseCategoryDa.getUpdataTag()== null || expenseCategoryDa.getUpdataTag()!=1)) {
										instance.updateExpenseCategory(expenseCategoryDao);
									}
								}
							}
							if (!ishas) {
								instance.insertExpenseCategory(expenseCategoryDao);
							}

						} catch (Exception e) {
							e.printStackTrace();

							AppLog.logWarning("invoicedata:" + e.toString());
						}
					}

				}
			}
			// 一页最多 1000 条，取到最后一条时从其更新时间继续拉取
			if (m == 999) {
				Date last = expCategoryList.get(m).getUpdatedAt();
				downloadExpenseCategories(instance, last.getTime(),
						accessAt,application);
			}
		}
	}

	public void downloadExpenses(DatabaseAccess instance, long updateAt,
                                 long accessAt,MyApplication application) {
		Date updateDate = new Date(updateAt);
		ParseQuery<Expense> query1 = ParseQuery.getQuery(Expense.class);
		query1.whereGreaterThan("updatedAt", updateDate);
		if (accessAt == 0) {
			query1.whereEqualTo("syncStatus", 0);
		}
		String objectId = ParseUser.getCurrentUser().getObjectId();
		query1.whereEqualTo("_wperm", objectId);
		query1.orderByAscending("updatedAt");
		query1.setLimit(1000);
		List<Expense> expensesList = null;
		try {
			expensesList = query1.find();
		} catch (ParseException e) {
			e.printStackTrace();
			// 查询失败，赋空值以避免后续空指针
			expensesList = new ArrayList<>();

			if (application.isAutoSync()) {
				SessionErrorHandler.setListener(null);
				SessionErrorHandler.handleParseError(e, application);
			}else {
				Handler handler= application.getLoginDownloadHandler();
				if (handler!=null){
					Message msg = new Message();
					msg.what = 102;
					application.getLoginDownloadHandler().sendMessage(msg);
				}
				return;
			}
		}
		AppLog.logInfo("downloadExpenseData=222=" + expensesList.size());
		for (int i = 0; i < expensesList.size(); i++) {
			if (expensesList.get(i).getACL() != null) {
				if (expensesList.get(i).getACL()
						.getReadAccess(ParseUser.getCurrentUser())) {
					boolean isHas = false;
					if (expensesList.get(i).getString("expenseID") != null) {
						try {
	                        ExpensesDao expensesDao = toExpenseDao(expensesList.get(i));
							ExpensesDao expensesDa = instance.getExpenseById(expensesDao.getExpenseID());
							// Reset for each converted expense, before the local lookup, unlike
							// categories, where it is reset only when a local row exists.
							categorySyncCount = 0;
							if (expensesDa != null) {
								isHas = true;

								if (AppUtils
										.parseDate(AppUtils
												.formatDate(expensesList
														.get(i)
														.getUpdatedAt()))
										.getTime() > AppUtils.parseMillis(expensesDa
										.getUpdatedAt())) {
									if (AppUtils
											.parseDate(AppUtils
													.formatDate(expensesList
															.get(i)
															.getAccessDate()))
											.getTime() >= AppUtils.parseMillis(expensesDa
											.getAccessDate())) {

										if (expensesDa.getSyncStatus() == 0 && (expensesDa.getUpdataTag()== null || expensesDa.getUpdataTag()!=1)) {
											syncExpenseImage(expensesList, i,
													expensesDao, application,
													expensesDa);
											instance.updateExpense(expensesDao);
										}
									}
								} else {
									if (AppUtils
											.parseDate(AppUtils
													.formatDate(expensesList
															.get(i)
															.getAccessDate()))
											.getTime() >= AppUtils.parseMillis(expensesDa
											.getAccessDate())) {

										if (expensesDa.getSyncStatus() == 0 && (expensesDa.getUpdataTag()== null || expensesDa.getUpdataTag()!=1)) {
											syncExpenseImage(expensesList, i,
												expensesDao, application,
													expensesDa);
											instance.updateExpense(expensesDao);
										}
									}
								}
							}
							if (!isHas) {
								// Images are fetched before the row is written, with null as the
								// local row since there is no previous copy.
								syncExpenseImage(expensesList, i, expensesDao,	application,null);
								instance.insertExpense(expensesDao);
							}
						} catch (Exception e) {
							e.printStackTrace();
							AppLog.logWarning("invoicedata:" + e.toString());
						}
					}

				}
			}
			// 一页最多 1000 条，取到最后一条时从其更新时间继续拉取
			if (i == 999) {
				Date last = expensesList.get(i).getUpdatedAt();
				downloadExpenses(instance, last.getTime(), accessAt,application);
			}
		}
	}

	public void uploadCompanies(DatabaseAccess instance, long lastSyncTime,
								MyApplication application) {

		ArrayList<CompanyDao> companyUp = instance
				.getCompanies();

		for (int i = 0; i < companyUp.size(); i++) {
			CompanyDao companyDao = companyUp
					.get(i);
			long daoAccessAt = companyDao.getAccessDatetime();
			// A zero millisecond access time falls back to the parsed access-date string, as in
			// the download path.
			if (daoAccessAt == 0) {
				daoAccessAt = AppUtils.toMillis(companyDao
						.getAccessDate());
			}
			// Strictly later than lastSyncTime, so a company accessed exactly at the last sync
			// time is not re-uploaded.
			if (daoAccessAt > lastSyncTime) {
				AppLog.logInfo("upCompanyData11===" + i);
				saveCompanyToParse(companyDao, instance, application);
			}

		}
	}

	public void downloadInvoices(final int syncStatus,
								 DatabaseAccess instance, long updateAt, long accessAt,
								 MyApplication application) {

		Date updateDate = new Date(updateAt);
		ParseQuery<Invoice> query = ParseQuery.getQuery(Invoice.class);
		query.whereGreaterThan("updatedAt", updateDate);
		if (accessAt == 0) {
			query.whereEqualTo("syncStatus", syncStatus);
		}
		String objectId = ParseUser.getCurrentUser().getObjectId();
		query.whereEqualTo("_wperm", objectId);
		query.orderByAscending("updatedAt");

		query.setLimit(1000);
		List<Invoice> invoicesList = null;
		try {
			invoicesList = query.find();
		} catch (ParseException e) {
			e.printStackTrace();
			// 查询失败，赋空值以避免后续空指针
			invoicesList = new ArrayList<>();

			if (application.isAutoSync()) {
				SessionErrorHandler.setListener(null);
				SessionErrorHandler.handleParseError(e, application);
			}else {
				Handler handler= application.getLoginDownloadHandler();
				if (handler!=null){
					Message msg = new Message();
					msg.what = 102;
					application.getLoginDownloadHandler().sendMessage(msg);
				}
				return;
			}
		}
		AppLog.logInfo("downloadInvoiceData==" + invoicesList.size());
		// This local list shadows the invoiceDaos field; it holds at most the one matching local
		// row per remote record, while the field (this.invoiceDaos) collects every inserted or
		// updated invoice for the status refresh at the end of syncAll2.
		ArrayList<InvoiceDao> invoiceDaos = new ArrayList<InvoiceDao>();
		invoiceDaos.clear();
		for (int i = 0; i < invoicesList.size(); i++) {
			if (invoicesList.get(i).getACL() != null) {
				if (invoicesList.get(i).getACL()
						.getReadAccess(ParseUser.getCurrentUser())) {
					if (invoicesList.get(i).getString("invoiceID") != null) {
						try {
							// 既无归属用户也无所属客户的发票不同步
							if ((invoicesList.get(i).getString("whoHas") == null || invoicesList.get(i).getString("whoHas").length() < 1 )&&
									(invoicesList.get(i).getString("belongClientID") == null || invoicesList.get(i).getString("belongClientID").length() < 1)){
								continue;
							}
	                        InvoiceDao invoiceDao = buildInvoiceDao(invoicesList.get(i));
							// Cleared for each remote invoice, so the inner loop below only ever
							// compares against the local row with the same invoiceID, or against
							// nothing.
							invoiceDaos.clear();
							InvoiceDao invoiceDa = instance
									.getInvoiceById(invoiceDao.getInvoiceID());
							if (invoiceDa != null) {
								invoiceDaos.add(invoiceDa);
							}
							boolean hasInvoice = false;
							for (int j = 0; j < invoiceDaos.size(); j++) {
								if (invoiceDaos.get(j) != null) {
									String invoiceID1;
									invoiceID1 = invoiceDao.getInvoiceID();
									if (invoiceID1.equals(invoiceDaos.get(j)
											.getInvoiceID())) {
										hasInvoice = true;
										if (AppUtils
												.parseDate(invoiceDao.getUpdatedAt())
												.getTime() > AppUtils
												.parseMillis(invoiceDaos.get(j)
														.getUpdatedAt())) {
											if (AppUtils
													.parseDate(invoiceDao.getAccessDate())
													.getTime() >= AppUtils
													.parseMillis(invoiceDaos.get(j)
															.getAccessDate())) {
												// Unlike the other entities, invoices test
												// syncStatus != 1 rather than == 0, so any local
												// status other than 1 still lets the remote copy
												// overwrite it, unless the local row carries the
												// pending-upload tag 1.
												if (invoiceDaos.get(j)
														.getSyncStatus() != 1 && (invoiceDaos.get(j)
														.getUpdataTag()== null || invoiceDaos.get(j)
														.getUpdataTag()!=1)) {
													syncInvoiceImages(
															invoicesList, i,
															invoiceDao,
															application,
															invoiceDaos.get(j));
													instance.updateInvoice(invoiceDao);
													// The remote copy has just been written with status
													// 1, so any due-date alarm scheduled for this
													// invoice is cancelled to keep reminders in line
													// with the stored state.
													if (invoiceDao
															.getSyncStatus() == 1) {
														InvocieDueNoticeService
																.cancelDueAlarm(
																		application,
																		invoiceDao.getInvoiceID());
													}
													this.invoiceDaos
															.add(invoiceDao);
												}
											}
										} else {
											if (AppUtils
													.parseDate(invoiceDao.getAccessDate())
													.getTime() >= AppUtils
													.parseMillis(invoiceDaos.get(j)
															.getAccessDate())) {
												if (invoiceDaos.get(j)
														.getSyncStatus() != 1 && (invoiceDaos.get(j)
														.getUpdataTag() == null || invoiceDaos.get(j)
														.getUpdataTag() != 1)) {
													syncInvoiceImages(
															invoicesList, i,
															invoiceDao,
															application,
															invoiceDaos.get(j));
													instance.updateInvoice(invoiceDao);
													if (invoiceDao.getSyncStatus() == 1) {
														InvocieDueNoticeService
																.cancelDueAlarm(
																		application,
																		invoiceDao.getInvoiceID());
													}
													this.invoiceDaos
															.add(invoiceDao);

												}
											}
										}
									}
								}
							}

							if (!hasInvoice) {
								syncInvoiceImages(invoicesList, i, invoiceDao,
										application, null);
								instance.saveInvoice(invoiceDao);
								this.invoiceDaos.add(invoiceDao);
							}
						} catch (Exception e) {
							e.printStackTrace();

							AppLog.logWarning("invoicedata:" + e.toString());
						}
					}

				} else {
					noReadAccessCount++;
				}
			} else {
				downloadCount++;
			}

			// 一页最多 1000 条，取到最后一条时从其更新时间继续拉取
			if (i == 999) {
				// Paging restarts strictly after the 1000th record's updatedAt, so the next page
				// starts at the following timestamp; the recursive call runs before the loop ends,
				// so later pages are handled depth-first while this page's loop is still on its
				// last index.
				Date last = invoicesList.get(i).getUpdatedAt();
				downloadInvoices(syncStatus, instance, last.getTime(),
						accessAt, application);
			}

		}
	}

    public void syncCompany(final DatabaseAccess databaseAccess, CompanyDao thisDao, MyApplication myApplication) {
        // A company without a DBID cannot be looked up locally, so nothing is uploaded.
        if (thisDao == null || thisDao.getCompanyDBID() == null || ("".equals(thisDao.getCompanyDBID()))) {
            return;
        }
        // The row is reloaded by DBID so the flag check sees the current database state rather
        // than the caller's copy.
        CompanyDao companyDao = databaseAccess.getCompanyByDbId(thisDao.getCompanyDBID());
        AppLog.logInfo("upCompanyData11111===" + companyDao.toString());
        // updataTag 1 marks a company with local changes waiting to be uploaded. Any other value,
        // or null, means there is nothing to send.
        if (companyDao.getUpdataTag() != null && companyDao.getUpdataTag().intValue() == 1) {
            saveCompanyToParse(companyDao, databaseAccess, myApplication);
        }
    }

    public void downloadInvoiceFolders(final DatabaseAccess mAppDatabase, final long timeStamp, final long switchA, final MyApplication myApplication) {
        final ParseQuery<InvoiceFolder> query = ParseQuery.getQuery(InvoiceFolder.class);
        query.whereGreaterThan("updatedAt", new Date(timeStamp));
        // When switchA is 0, only rows with syncStatus 0 are fetched. Any other value fetches
        // every row changed after timeStamp.
        if (switchA == 0L) {
            query.whereEqualTo("syncStatus", 0);
        }
        // Results are limited to rows whose _wperm matches the current user's objectId. There must
        // be a logged-in ParseUser here, or this line throws.
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        // Ascending updatedAt order is what makes the last row of a full page a valid starting
        // point for the next page.
        query.orderByAscending("updatedAt");
        query.setLimit(1000);
        List<InvoiceFolder> invoiceFolders = new ArrayList<InvoiceFolder>();
        try {
            invoiceFolders = query.find();
        } catch (ParseException e1) {
            e1.printStackTrace();
            if (!myApplication.isAutoSync()){
                if (myApplication.getLoginDownloadHandler()!=null){
                    Message message =new Message();
                    message.what=102;
                    myApplication.getLoginDownloadHandler().sendMessage(message);
                }
                return;
            }
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1,myApplication);
        }
        List<String> invoices = new ArrayList<>();
        for (int i = 0; i < invoiceFolders.size(); i++) {
            // Rows without an ACL, or unreadable by the current user, are skipped. They still
            // count toward the 1000-row page check below.
            if (invoiceFolders.get(i).getACL() != null && invoiceFolders.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                // Rows with no folderID cannot be matched to a local folder, so they are ignored.
                if (invoiceFolders.get(i).getString("folderID")!=null){
                    try {
                        InvoiceFolderDao invoiceFolderDao = toInvoiceFolderDao((InvoiceFolder) invoiceFolders.get(i));
                        boolean invoiceFlag = false;
                        InvoiceFolderDao thisDao = mAppDatabase.getInvoiceFolder(invoiceFolderDao.getFolderID());
                        if (null != thisDao) {
                            invoiceFlag = true;
                            // The server row wins only if it is strictly newer by updatedAt and
                            // not older by accessDate. The server time is formatted and then
                            // parsed, so it is truncated to the stored date precision before it is
                            // compared with the local millis.
                            if (AppUtils.parseDate(AppUtils.formatDate(invoiceFolders.get(i).getUpdatedAt())).getTime() > AppUtils.toMillis(thisDao.getUpdatedAt())
                                    && AppUtils.parseDate(AppUtils.formatDate(invoiceFolders.get(i).getAccessDate())).getTime() >= AppUtils.toMillis(thisDao.getAccessDate())){
                                // The local row is left alone if it is unsynced (syncStatus is not
                                // 0) or has a pending upload (updataTag equal to 1). This keeps
                                // offline edits from being overwritten.
                                if (thisDao.getSyncStatus() == 0 && (null == thisDao.getUpdataTag() || thisDao.getUpdataTag()!=1)){
                                    mAppDatabase.updateInvoiceFolder(invoiceFolderDao);
                                }
                            }else if(AppUtils.parseDate(AppUtils.formatDate(invoiceFolders.get(i).getAccessDate())).getTime() >= AppUtils.toMillis(thisDao.getAccessDate())){
                                if (thisDao.getSyncStatus() == 0 && (null == thisDao.getUpdataTag() || thisDao.getUpdataTag()!=1)) {
                                    mAppDatabase.updateInvoiceFolder(invoiceFolderDao);
                                }
                            }
                        }
                        // No local folder has this folderID, so the row is inserted as new.
                        if (!invoiceFlag) {
                            mAppDatabase.saveInvoiceFolder(invoiceFolderDao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.logDebug("invoicedata:" + e.toString());
                    }
                }
            }
            // The query is capped at 1000 rows, so a full page means more rows may exist. The next
            // page starts after the last row's updatedAt. Rows that share that exact timestamp but
            // were not returned are skipped, because the filter is strictly greater-than.
            if (i == 999) {
                downloadInvoiceFolders(mAppDatabase, invoiceFolders.get(i).getUpdatedAt().getTime(), switchA, myApplication);
            }
        }
    }



    /**
     * Each listed company is reloaded by DBID, and only those still flagged with updataTag 1 are
     * uploaded. A null list does nothing.
     */
    public void syncCompanies(DatabaseAccess databaseAccess, ArrayList<CompanyDao> companyDaoArrayList, MyApplication mMyApplication) {
        if (null == companyDaoArrayList) {
            return;
        }
        for (int i = 0; i < companyDaoArrayList.size(); i++) {
            CompanyDao companyDao = databaseAccess.getCompanyByDbId(companyDaoArrayList.get(i).getCompanyDBID());
            if (null != companyDao && null!=companyDao.getUpdataTag() && companyDao.getUpdataTag()==1) {
                AppLog.logInfo("upCompanyData===:" + i);
                saveCompanyToParse(companyDao, databaseAccess, mMyApplication);
            }
        }
    }

    /**
     * This builds a new Invoice ParseObject from the local row, attaches any attachments,
     * restricts the ACL to the current user, and saves synchronously. Only a successful save
     * clears the local upload flag.
     */
    public void createInvoice(final InvoiceDao invoiceData, final DatabaseAccess mAppDatabase, SharedPreferences setting, MyApplication myApplication) {
        final ParseObject invoice = ParseObject.create("Invoice");

        if (invoiceData.getHasLogs() != null && !"".equals(invoiceData.getHasLogs())) {
            ArrayList<String> logIds = new ArrayList<String>();
            // The list is comma-separated, and empty segments are dropped. For example, "a,,b,"
            // uploads ["a", "b"].
            String[] logsStringIds = invoiceData.getHasLogs().split(",");
            for (int i = 0; i < logsStringIds.length; i++) {
                if (!"".equals(logsStringIds[i])) {
                    logIds.add(logsStringIds[i]);
                }
            }
            invoice.put("hasLogs", logIds);
        }
        if (invoiceData.getHasPayHistorys() != null && !"".equals(invoiceData.getHasPayHistorys())) {
            ArrayList<String> logIds = new ArrayList<String>();
            String[] logsStringIds = invoiceData.getHasPayHistorys().split(",");
            for (int i = 0; i < logsStringIds.length; i++) {
                if (!"".equals(logsStringIds[i])) {
                    logIds.add(logsStringIds[i]);
                }
            }
            invoice.put("hasPayHistorys", logIds);
        }
        if (null != invoiceData.getSyncStatus()) {
            invoice.put("syncStatus", invoiceData.getSyncStatus());
        }
        // Numeric strings are parsed with a US-locale format, so "1,234.50" becomes 1234.5. A
        // parse error stops the remaining fields from being set, but the save below still runs
        // with whatever was set before it.
        try {
            if (null != invoiceData.getDiscountPercent()) {
                invoice.put("discountPercent", decimalFormat.parse(invoiceData.getDiscountPercent()));
            }
            if (null != invoiceData.getDiscount()) {
                invoice.put("discount", decimalFormat.parse(invoiceData.getDiscount()));
            }
            if (null != invoiceData.getIsSent()) {
                invoice.put("isSent", invoiceData.getIsSent().intValue());
            }
            if (null != invoiceData.getSubTotalNum()) {
                invoice.put("subTotalNum", decimalFormat.parse(invoiceData.getSubTotalNum()));
            }
            if (null != invoiceData.getCreateDate()) {
                invoice.put("createDate", AppUtils.parseDate(invoiceData.getCreateDate()));
            }
            if (null != invoiceData.getDueDate()) {
                invoice.put("dueDate", AppUtils.parseDate(invoiceData.getDueDate()));
            }
            if (null != invoiceData.getAccessDate()) {
                invoice.put("accessDate", AppUtils.parseDate(invoiceData.getAccessDate()));
            }
            if (null != invoiceData.getInvoiceID()) {
                invoice.put("invoiceID", invoiceData.getInvoiceID());
            }
            if (null != invoiceData.getInvoiceType()) {
                invoice.put("invoiceType", invoiceData.getInvoiceType());
            }
            if (null != invoiceData.getWhoHas()) {
                invoice.put("whoHas", invoiceData.getWhoHas());
            }
            if (null != invoiceData.getInCompanys()) {
                invoice.put("inCompanys", invoiceData.getInCompanys());
            }

            if (null != invoiceData.getNote()) {
                invoice.put("note", invoiceData.getNote());
            }
            if (null != invoiceData.getTotalMoney()) {
                invoice.put("totalMoney", decimalFormat.parse(invoiceData.getTotalMoney()));
            }
            if (null != invoiceData.getInvoiceTerms()) {
                invoice.put("invoiceTerms", invoiceData.getInvoiceTerms());
            }
            if (null != invoiceData.getPaidNum()) {
                invoice.put("paidNum", decimalFormat.parse(invoiceData.getPaidNum()));
            }
            if (null != invoiceData.getInvoiceNum()) {
                invoice.put("invoiceNum", invoiceData.getInvoiceNum());
            }
            if (null != invoiceData.getBalanceDue()) {
                invoice.put("balanceDue", decimalFormat.parse(invoiceData.getBalanceDue()));
            }
            if (null != invoiceData.getStatus()) {
                invoice.put("status", invoiceData.getStatus());
            }
            if (null != invoiceData.getMycompoundTaxNum()) {
                invoice.put("myCompoundTaxNum", decimalFormat.parse(invoiceData.getMycompoundTaxNum()));
            }
            if (null != invoiceData.getMySingleTaxNum()) {
                invoice.put("mySingleTaxNum", decimalFormat.parse(invoiceData.getMySingleTaxNum()));
            }
            if (null != invoiceData.getMySingleTaxAbbr()) {
                invoice.put("mySingleTaxAbbr", invoiceData.getMySingleTaxAbbr());
            }
            if (null != invoiceData.getMyCompoundTaxAbbr()) {
                invoice.put("myCompoundTaxAbbr", invoiceData.getMyCompoundTaxAbbr());
            }
            // A missing or empty folder ID is uploaded as the literal "Empty" rather than omitted.
            if (null != invoiceData.getBelongFolderID() && !"".equals(invoiceData.getBelongFolderID())) {
                invoice.put("belongFolderID", invoiceData.getBelongFolderID());
            } else {
                invoice.put("belongFolderID", "Empty");
            }
            if (null != invoiceData.getSortDate() && !"".equals(invoiceData.getSortDate())) {
                invoice.put("sortDate", AppUtils.parseDate(invoiceData.getSortDate()));
            }
            if (null != invoiceData.getCreditMoney() && !"".equals(invoiceData.getCreditMoney())) {
                invoice.put("creditMoney", decimalFormat.parse(invoiceData.getCreditMoney()));
            }
            if (null != invoiceData.getWithHoldingMoney() && !"".equals(invoiceData.getWithHoldingMoney())) {
                invoice.put("withHoldingMoney", decimalFormat.parse(invoiceData.getWithHoldingMoney()));
            }
            if (null != invoiceData.getWithHoldingTax() && !"".equals(invoiceData.getWithHoldingTax())) {
                invoice.put("withHoldingTax", decimalFormat.parse(invoiceData.getWithHoldingTax()));
            }
            if (null != invoiceData.getSentStatus()) {
                invoice.put("sentStatus", invoiceData.getSentStatus());
            }
            // The shipping fields always get a value. A missing amount becomes 0.00 and missing
            // text becomes an empty string.
            if (null != invoiceData.getShippingMoney() && !"".equals(invoiceData.getShippingMoney())) {
                invoice.put("shippingMoney", decimalFormat.parse(invoiceData.getShippingMoney()));
            } else {
                invoice.put("shippingMoney", 0.00);
            }
            if (null != invoiceData.getShipVia()) {
                invoice.put("shipVia", invoiceData.getShipVia());
            } else {
                invoice.put("shipVia", "");
            }
            if (null != invoiceData.getShipDate() && !"".equals(invoiceData.getShipDate())) {
                // The ship date is parsed with the user's settings, not with the shared date
                // parser used for the other dates.
                invoice.put("shipDate", AppUtils.parseShipDate(invoiceData.getShipDate(), setting));
            }
            if (null != invoiceData.getShipTracking()) {
                invoice.put("shipTracking", invoiceData.getShipTracking());
            }else{
                invoice.put("shipTracking", "");
            }
            if (null != invoiceData.getShipFOB()) {
                invoice.put("shipFOB", invoiceData.getShipFOB());
            }else{
                invoice.put("shipFOB", "");
            }
            if (null != invoiceData.getFirstInvoiceTaxInclusive()) {
                invoice.put("firstInvoiceTaxInclusive", invoiceData.getFirstInvoiceTaxInclusive());
            } else {
                invoice.put("firstInvoiceTaxInclusive", "NO");
            }
            if (null != invoiceData.getSecondInvoiceTaxInclusive()) {
                invoice.put("secondInvoiceTaxInclusive", invoiceData.getSecondInvoiceTaxInclusive());
            } else {
                invoice.put("secondInvoiceTaxInclusive", "NO");
            }
            if (null != invoiceData.getBelongClientID()) {
                invoice.put("belongClientID", invoiceData.getBelongClientID());
            }
            if (null != invoiceData.getInvoiceClientCompanyName()) {
                invoice.put("invoiceClientCompanyName", invoiceData.getInvoiceClientCompanyName());
            }
            if (null != invoiceData.getInvoiceClientContactName()) {
                invoice.put("invoiceClientContactName", invoiceData.getInvoiceClientContactName());
            }
            if (null != invoiceData.getInvoiceClientPhoneStr()) {
                invoice.put("invoiceClientPhone", invoiceData.getInvoiceClientPhoneStr());
            }
            if (null != invoiceData.getInvoiceClientMobileStr()) {
                invoice.put("invoiceClientMobile", invoiceData.getInvoiceClientMobileStr());
            }
            if (null != invoiceData.getInvoiceClientFaxStr()) {
                invoice.put("invoiceClientFax", invoiceData.getInvoiceClientFaxStr());
            }
            if (null != invoiceData.getInvoiceClientWebsiteStr()) {
                invoice.put("invoiceClientWebsite", invoiceData.getInvoiceClientWebsiteStr());
            }
            if (null != invoiceData.getInvoiceClientNoteStr()) {
                invoice.put("invoiceClientNotes", invoiceData.getInvoiceClientNoteStr());
            }
            if (null != invoiceData.getInvoiceClientDefaultTerms()) {
                invoice.put("invoiceClientDefaultTerms", invoiceData.getInvoiceClientDefaultTerms());
            }
            if (null != invoiceData.getInvoiceClientEmailStr()) {
                invoice.put("invoiceClientEmailStr", invoiceData.getInvoiceClientEmailStr());
            }
            if (null != invoiceData.getInvoiceClientBillingAreaAddress()) {
                invoice.put("invoiceClientBillingAreaAddress", invoiceData.getInvoiceClientBillingAreaAddress());
            }
            if (null != invoiceData.getInvoiceClientBillingCityAddress()) {
                invoice.put("invoiceClientBillingCityAddress", invoiceData.getInvoiceClientBillingCityAddress());
            }
            if (null != invoiceData.getInvoiceClientBillingCountryAddress()) {
                invoice.put("invoiceClientBillingCountryAddress", invoiceData.getInvoiceClientBillingCountryAddress());
            }
            if (null != invoiceData.getInvoiceClientShippingName()) {
                invoice.put("invoiceClientShippingName", invoiceData.getInvoiceClientShippingName());
            }
            if (null != invoiceData.getInvoiceClientShippingCounrtyAddress()) {
                invoice.put("invoiceClientShippingCounrtyAddress", invoiceData.getInvoiceClientShippingCounrtyAddress());
            }
            if (null != invoiceData.getInvoiceClientShippingCityAddress()) {
                invoice.put("invoiceClientShippingCityAddress", invoiceData.getInvoiceClientShippingCityAddress());
            }
            if (null != invoiceData.getInvoiceClientShippingAreaAddress()) {
                invoice.put("invoiceClientShippingAreaAddress", invoiceData.getInvoiceClientShippingAreaAddress());
            }
            if (null != invoiceData.getSmsSentStatus()) {
                invoice.put("smsSentStatus", invoiceData.getSmsSentStatus());
            }
            // A constantCreateDate of 0 means it was never set, so the field is left off.
            if (invoiceData.getConstantCreateDate() != 0) {
                invoice.put("constantCreateDate", new Date(invoiceData.getConstantCreateDate()));
            }
            if (null != invoiceData.getDataCreationVersion()) {
                invoice.put("dataCreationVersion", invoiceData.getDataCreationVersion());
            }
            if (null != invoiceData.getInvTaxType()) {
                invoice.put("invTaxType", invoiceData.getInvTaxType());
            } else {
                invoice.put("invTaxType", 1);
            }
            if (null != invoiceData.getInvUseSubTaxTwo()) {
                invoice.put("invUseSubTaxTwo", invoiceData.getInvUseSubTaxTwo());
            } else {
                invoice.put("invUseSubTaxTwo", 0);
            }
            // These totals are put unconditionally, so a null from the getter is sent as is.
            invoice.put("invTaxOneTotal", invoiceData.getInvTaxOneTotal());
            invoice.put("invTaxTwoTotal", invoiceData.getInvTaxTwoTotal());
            invoice.put("invTaxOneTotal", invoiceData.getInvTaxOneTotal());

            if (null != invoiceData.getInvUseWithHolding()) {
                invoice.put("invUseWithHolding", invoiceData.getInvUseWithHolding());
            } else {
                invoice.put("invUseWithHolding", 0);
            }
            invoice.put("invDeductedTax", invoiceData.getInvDeductedTax());
            if (null != invoiceData.getInvDeductedAbbr()) {
                invoice.put("invDeductedAbbr", invoiceData.getInvDeductedAbbr());
            }
            invoice.put("invDeductedTaxTotal", invoiceData.getInvDeductedTaxTotal());


            if (null != invoiceData.getInvPerItemInclusive()) {
                invoice.put("invPerItemInclusive", invoiceData.getInvPerItemInclusive());
            } else {
                invoice.put("invPerItemInclusive", 0);
            }
            invoice.put("invPerItemTaxTotal", invoiceData.getInvPerItemTaxTotal());
            // Every uploaded invoice is marked as shown.
            invoice.put("thisINVNeedShow", 1);
            if (null != invoiceData.getThisINVIsUpdated()) {
                invoice.put("thisINVIsUpdated", invoiceData.getThisINVIsUpdated());
            } else {
                invoice.put("thisINVIsUpdated", 1);
            }
            if (invoiceData.getPONumber() != null) {
                invoice.put("PONumber", invoiceData.getPONumber());
            }
            if (null != invoiceData.getInvPayPalAddress()) {
                invoice.put("invPayPalAddress", invoiceData.getInvPayPalAddress());
            }
            if (null != invoiceData.getInvBankName()) {
                invoice.put("invBankName", invoiceData.getInvBankName());
            }
            if (null != invoiceData.getInvBeneficiaryName()) {
                invoice.put("invBeneficiaryName", invoiceData.getInvBeneficiaryName());
            }
            if (null != invoiceData.getInvBeneficiaryAccountNumber()) {
                invoice.put("invBeneficiaryAccountNumber", invoiceData.getInvBeneficiaryAccountNumber());
            }
            if (null != invoiceData.getInvPaymentInfoNote()) {
                invoice.put("invPaymentInfoNote", invoiceData.getInvPaymentInfoNote());
            }
            if (null != invoiceData.getInvMakeChequesName()) {
                invoice.put("invMakeChequesName", invoiceData.getInvMakeChequesName());
            }
            if (null != invoiceData.getInvMakeChequesAddress()) {
                invoice.put("invMakeChequesAddress", invoiceData.getInvMakeChequesAddress());
            }
            if (null != invoiceData.getThisPaymentIsUpdated()) {
                invoice.put("thisPaymentIsUpdated", invoiceData.getThisPaymentIsUpdated());
            } else {
                invoice.put("thisPaymentIsUpdated", 1);
            }
            if (null != invoiceData.getIsUseDiscountPercent()) {
                invoice.put("isUseDiscountPercent", invoiceData.getIsUseDiscountPercent());
            } else {
                invoice.put("isUseDiscountPercent", 0);
            }
            if (null != invoiceData.getWithHoldingName()) {
                invoice.put("withHoldingName", invoiceData.getWithHoldingName());
            }
            // The stored version is passed through AppUtils.getDataUpdateVersion before upload
            // rather than sent as is.
            invoice.put("dataUpdateVersion", AppUtils.getDataUpdateVersion(myApplication.getApplicationContext(), invoiceData.getDataUpdateVersion()));


            if (null != invoiceData.getInvAttachmentName()) {
                invoice.put("invAttachmentName", invoiceData.getInvAttachmentName());
            }
            if (null != invoiceData.getInvAttachmentDescription()) {
                invoice.put("invAttachmentDescription", invoiceData.getInvAttachmentDescription());
            }
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        uploadInvoiceAttachments(invoiceData, invoice, myApplication, setting);
        // The ACL grants read and write access to the current user only.
        ParseACL acl = new ParseACL(ParseUser.getCurrentUser());
        invoice.setACL(acl);
        String autoId = invoice.getObjectId();
        try {
            // save() blocks, so this must run off the main thread.
            invoice.save();
            //modi 更新标记
            InvoiceDao modiDao = new InvoiceDao();
            modiDao.setInvoiceID(invoiceData.getInvoiceID());
            // The pending-upload flag is cleared only after a successful save, so a failed upload
            // is retried on the next sync.
            modiDao.setUpdataTag(0);
            mAppDatabase.updateInvoice( modiDao);
            // syncStatus 1 cancels the invoice's due-date alarm once the upload succeeds.
            if (invoiceData.getSyncStatus()!=null&&invoiceData.getSyncStatus().intValue() == 1) {
                InvocieDueNoticeService.cancelDueAlarm(myApplication,modiDao.getInvoiceID());
            }
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e,myApplication);
        }
    }

    public void downloadItems(final DatabaseAccess mAppDatabase, final long timeStamp, final long switchA, final MyApplication myApplication) {
        final ParseQuery<Items> query = ParseQuery.getQuery(Items.class);
        query.whereGreaterThan("updatedAt", new Date(timeStamp));
        // This follows the same switchA rule as downloadInvoiceFolders: 0 restricts the download
        // to syncStatus 0 rows.
        if (switchA == 0L) {
            query.whereEqualTo("syncStatus", 0);
        }
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("updatedAt");
        query.setLimit(1000);
        List<Items> invoiceList = new ArrayList<Items>();
        try {
            invoiceList = query.find();
        } catch (ParseException e1) {
            AppLog.logDebug("downloadItemsDataParseException:" + e1.toString() + ",Code:" + e1.getCode());
            e1.printStackTrace();
            if (!myApplication.isAutoSync()){
                if (myApplication.getLoginDownloadHandler()!=null){
                    Message message =new Message();
                    message.what=102;
                    myApplication.getLoginDownloadHandler().sendMessage(message);
                }
                return;
            }
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1,myApplication);
        }
        AppLog.logInfo("downloadItemsData===" + invoiceList.size());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < invoiceList.size(); i++) {
            if (invoiceList.get(i).getACL() != null) {
                if (invoiceList.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    boolean invoiceFlag = false;
                    // Items are matched locally by itemsDBID. Rows lacking it are skipped.
                    if (invoiceList.get(i).getString("itemsDBID") != null) {
                        try {
                            ItemsDao itemDao = toItemsDao((Items) invoiceList.get(i));
                            ItemsDao thisDao = mAppDatabase.getItemByDbId(itemDao.getItemsDBID());
                            if (thisDao != null) {
                                invoiceFlag = true;
                                // Unlike the folder download, both sides of this comparison come
                                // from converted DAO strings rather than the raw ParseObject
                                // dates.
                                if (AppUtils.parseDate(itemDao.getUpdatedAt()).getTime() > AppUtils.toMillis(thisDao.getUpdatedAt())
                                        && AppUtils.parseDate(itemDao.getAccessDate()).getTime() >= AppUtils.toMillis(thisDao.getAccessDate())) {
                                    // Offline edits are protected here. An item with a pending
                                    // upload (updataTag 1) or a nonzero syncStatus is never
                                    // replaced by the downloaded copy.
                                    if (thisDao.getSyncStatus() == 0 && ((null == thisDao.getUpdataTag() || thisDao.getUpdataTag() != 1))) { //处理离线数据
                                        mAppDatabase.updateItem(itemDao);
                                    }
                                } else if (AppUtils.parseDate(itemDao.getAccessDate()).getTime() >= AppUtils.toMillis(thisDao.getAccessDate()) ) {
                                    if (thisDao.getSyncStatus() == 0 && ( null == thisDao.getUpdataTag() || thisDao.getUpdataTag() != 1)) {
                                        mAppDatabase.updateItem(itemDao);
                                    }
                                }
                            }
                            if (!invoiceFlag) {
                                mAppDatabase.insertItem(itemDao);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata:" + e.toString());
                        }

                    }
                } else {
                    // This counts rows that have an ACL but are not readable by the current user.
                    // Rows without an ACL are not counted.
                    retryCount++;
                }
            }
            // This pages like downloadInvoiceFolders: when the 1000th row is reached, it recurses
            // from that row's updatedAt. The rest of the loop then runs after the deeper pages
            // have already been written.
            if (i == 999) {
                downloadItems(mAppDatabase, invoiceList.get(i).getUpdatedAt().getTime(), switchA, myApplication);
            }
        }
    }



    public void uploadCompanyDetail(DatabaseAccess databaseAccess,CompanyDetailDao companyDetail1,MyApplication myApplication){

        try {
            ParseQuery<ParseObject> remoteCompanyDetail = ParseQuery.getQuery("CompanyDetail");
            ParseObject companyDetail = null;
            try {
                // With a stored objectId, the row is fetched directly, and a missing row throws
                // ParseException, leaving companyDetail null. Without one, it is looked up by the
                // current user's _wperm and detailID. If several rows match, the last one in the
                // list is used.
                if (companyDetail1.getObjectId()!= null&&!"".equals(companyDetail1.getObjectId())){
                    companyDetail = remoteCompanyDetail.get(companyDetail1.getObjectId());
                }else {
                    remoteCompanyDetail.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
                    remoteCompanyDetail.whereEqualTo("detailID",companyDetail1.getCompanyDetailDBID());
                    List<ParseObject> companyDetailList = remoteCompanyDetail.find();
                    if (companyDetailList!=null&&companyDetailList.size()>0){
                        for (int i=0;i<companyDetailList.size();i++){
                            if (companyDetail1.getCompanyDetailDBID() != null && companyDetail1.getCompanyDetailDBID().equals(companyDetailList.get(i).getString("detailID"))){
                                companyDetail = companyDetailList.get(i);
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                AppLog.logDebug("ParseExceptionCompany=="+e.toString()+": e.getCode():"+e.getCode());
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
            }
            if (companyDetail != null) {
                // Null local fields are left as they are on the server, so a value cleared locally
                // is not cleared remotely. isSystem is the exception: it is always written, with 0
                // when it is null.
                if (companyDetail1.getCompanyDetailDBID() != null) {
                    companyDetail.put("detailID", companyDetail1.getCompanyDetailDBID());
                }

                if (companyDetail1.getBelongComID() != null) {
                    companyDetail.put("belongComID", companyDetail1.getBelongComID());
                }

                if (companyDetail1.getFieldContent() != null) {
                    companyDetail.put("fieldContent", companyDetail1.getFieldContent());
                }

                if (companyDetail1.getDetailName() != null) {
                    companyDetail.put("detailName", companyDetail1.getDetailName());
                }

                if (companyDetail1.getSyncStatus() != null) {
                    companyDetail.put("syncStatus", companyDetail1.getSyncStatus());
                }
                if (companyDetail1.getIsSystem()==null){
                    companyDetail.put("isSystem",0);
                }else {
                    companyDetail.put("isSystem",companyDetail1.getIsSystem());
                }


                if (companyDetail1.getSortCode() != null) {
                    companyDetail.put("sortCode", companyDetail1.getSortCode().intValue());
                }
                if (companyDetail1.getAccessDate() != null) {
                    companyDetail.put("accessDate", AppUtils.parseDate(companyDetail1.getAccessDate()));
                }
                if (companyDetail1.getCreateDate() != null) {
                    companyDetail.put("createDate", AppUtils.parseDate(companyDetail1.getCreateDate()));
                }
                try {
                    // The local dirty flag is cleared only after the save succeeds. On failure
                    // updataTag stays 1, so the next pass retries.
                    companyDetail.save();
                    CompanyDetailDao companyDetailDao = new CompanyDetailDao();
                    companyDetailDao.setCompanyDetailDBID(companyDetail1.getCompanyDetailDBID());
                    companyDetailDao.setUpdataTag(0);
                    databaseAccess.updateCompanyDetail(companyDetailDao);
                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);

                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);
                }
            } else {
                // With no server row, creation is left to uploadCompanyDetailData.
                uploadCompanyDetailData(companyDetail1, databaseAccess, myApplication);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppLog.logWarning("invoicedata:" + e.toString());
        }
    }


    public void downloadLogs(DatabaseAccess databaseAccess, long array, long timeArray, MyApplication myApplication) {

		ParseQuery<Logs> remoteLogs = ParseQuery.getQuery(Logs.class);
		remoteLogs.whereGreaterThan("updatedAt", new Date(array));
        // With timeArray 0, only server rows with syncStatus 0 are fetched. Any other value
        // fetches every status, which lets status changes be pulled as well.
        if (timeArray ==0){
            remoteLogs.whereEqualTo("syncStatus", 0);
        }
		remoteLogs.orderByAscending("updatedAt");
		// The query is limited to rows whose _wperm equals the current user's objectId.
		// getCurrentUser() must be non-null, or this throws before any query runs.
		remoteLogs.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
		// 1000 rows per page, in ascending updatedAt order. The page check below relies on both of
		// these.
		remoteLogs.setLimit(1000);
		List<Logs> logsDataList;
		try {
			logsDataList = remoteLogs.find();
		} catch (ParseException e) {
			e.printStackTrace();
            AppLog.logWarning("logsParseException:" + e.toString()+",getCode"+e.getCode());
			logsDataList = new ArrayList<>();

            // In manual sync, a failed query posts message 102 to the login-download handler, if
            // one is set, and returns without reporting. In auto sync it reports the error and goes
            // on with an empty list, so nothing is applied.
            if (!myApplication.isAutoSync()){
                if (myApplication.getLoginDownloadHandler()!=null){
                    Message message = new Message();
                    message.what=102;
                    myApplication.getLoginDownloadHandler().sendMessage(message);
                }
                return;
            }
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, myApplication);
		}

        AppLog.logDebug("downloadLogsData==="+logsDataList.size());
		for (int i = 0; i < logsDataList.size(); i++) {
            // Rows with no ACL, or one that denies read to the current user, are never written
            // locally.
            if (logsDataList.get(i).getACL()!=null) {
                if (logsDataList.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    if (logsDataList.get(i).getString("logID") != null) {
                        // Rows whose logID contains "logs" are skipped entirely: they are neither
                        // inserted nor updated.
                        if (!logsDataList.get(i).getString("logID").contains("logs")) {
                            try {
                                LogsDao logsobject = toLogsDao(logsDataList.get(i));
                                LogsDao logsobject1 = databaseAccess.getLogById(logsobject.getLogsID());
                                boolean serverOutOfDate = false;
                                if (logsobject1 != null) {
                                    // The server copy wins when its accessDate is at least the
                                    // local one. The first branch, which also checks updatedAt, is
                                    // covered by the second, so updatedAt alone never decides.
                                    // Both sides are compared after formatDate/parseDate, so they
                                    // match at the precision of that format.
                                    if (AppUtils.parseDate(AppUtils.formatDate(logsDataList.get(i)
                                            .getUpdatedAt()))
                                            .getTime() > AppUtils.toMillis(logsobject1.getUpdatedAt())
                                            && AppUtils
                                            .parseDate(AppUtils.formatDate(logsDataList.get(i).getAccessDate()))
                                            .getTime() >= AppUtils.toMillis(logsobject1.getAccessDate())) {
                                        serverOutOfDate = true;
                                    } else if (AppUtils
                                            .parseDate(AppUtils.formatDate(logsDataList.get(i).getAccessDate()))
                                            .getTime() >= AppUtils.toMillis(logsobject1.getAccessDate())) {
                                        serverOutOfDate = true;
                                    }

                                    if (serverOutOfDate) {
                                        // A newer server row is applied only when the local row
                                        // has syncStatus 0 and no pending upload (updataTag not
                                        // 1). Local edits waiting to upload are never overwritten
                                        // here.
                                        if (logsobject1.getSyncStatus() == 0 && (logsobject1.getUpdataTag() == null || logsobject1.getUpdataTag() != 1)) {
                                            databaseAccess.updateLog(logsobject);
                                        }
                                    }
                                } else {
                                    databaseAccess.insertLog(logsobject);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                AppLog.logWarning("invoicedata1111:" + e.toString());
                            }
                        }
                    }
                }else {
                    // This only counts rows the current user cannot read. The counter is static,
                    // so it keeps growing across calls and instances and is never reset here.
                    lastUploadCount++ ;
                }
            }
            // Page limit reached: fetch the next batch after the last updatedAt
			if (i == 999) {
				// Recursion into the next page happens inside the loop, before this page finishes,
				// and the cursor is this row's updatedAt with a strict greater-than. Rows sharing
				// that exact timestamp beyond the 1000 already fetched are therefore skipped.
				// timeArray is passed through unchanged, so the syncStatus filter stays the same
				// on every page.
				downloadLogs(databaseAccess, logsDataList.get(i).getUpdatedAt().getTime(), timeArray, myApplication);
			}
		}
	}

    /**
     * Rows with a null or empty detail id are skipped. Only rows flagged dirty (updataTag 1) are
     * uploaded.
     */
    public void uploadDirtyCompanyDetail(DatabaseAccess databaseAccess, CompanyDetailDao companyDetailDao, MyApplication myApplication) {
        if (companyDetailDao == null) return;
        if (companyDetailDao.getCompanyDetailDBID() == null) return;
        if (companyDetailDao.getCompanyDetailDBID().equals("")) return;

        AppLog.logDebug("upCompanyDetailData==="+companyDetailDao.toString());
        if (companyDetailDao.getUpdataTag() != null && companyDetailDao.getUpdataTag() == 1) {
            uploadCompanyDetail(databaseAccess, companyDetailDao, myApplication);
        }
    }

    /**
     * This always creates a new Items object and never looks up an existing one, so calling it
     * twice for the same item makes two server rows.
     */
    public void uploadItem(ItemsDao item,DatabaseAccess databaseAccess,MyApplication myApplication){
        try {
            ParseObject nitem = ParseObject.create("Items");
            if (item.getAccessDate() != null) {
                // The server key here is "accessdate" in lower case, unlike "accessDate" used for
                // the other classes.
                nitem.put("accessdate", AppUtils.parseDate(item.getAccessDate()));
            }
            if (item.getSyncStatus() != null) {
                nitem.put("syncStatus", item.getSyncStatus());
            }

            if (item.getItemRate() != null) {
                // Rate and cost are parsed with a US-locale format, so the strings must use '.' as
                // the decimal separator. For example, "1,234.50" becomes 1234.5. A string that
                // cannot be parsed throws ParseException, which the outer catch logs, and the item
                // is not uploaded.
                nitem.put("itemRate", decimalFormat.parse(item.getItemRate()));
            }
            if (item.getItemCost() != null) {
                nitem.put("itemCost", decimalFormat.parse(item.getItemCost()));
            }

            if (item.getIsDelete() != null) {
                nitem.put("isDelete", item.getIsDelete());
            }

            if (item.getNowItemCode() != null) {
                nitem.put("nowItemCode", item.getNowItemCode());
            }

            if (item.getItemsDBID() != null) {
                nitem.put("itemsDBID", item.getItemsDBID());
            }
            // The single inCompanys string is sent as a one-element list.
            if (item.getInCompanys() != null) {
                List<String> list = new ArrayList<>();
                list.add(item.getInCompanys());
                nitem.put("inCompanys", list);
            }

            if (item.getItemName() != null) {
                nitem.put("itemName", item.getItemName());
            }


            if (item.getDataCreationVersion() != null){
                nitem.put("dataCreationVersion",item.getDataCreationVersion());
            }

            nitem.put("dataUpdateVersion",AppUtils.resolveUpdateVersion(myApplication.getApplicationContext(),item.getDataUpdateVersion()));

            if (item.getItemUnit() != null) {
                nitem.put("itemUnit", item.getItemUnit());
            }else {
                // itemUnit is never left unset: null becomes an empty string.
                nitem.put("itemUnit","");
            }

            // The ACL grants read and write only to the current user. Download queries filter on
            // _wperm, so they depend on this.
            ParseACL itemAcl = new ParseACL(ParseUser.getCurrentUser());
            try {
                nitem.setACL(itemAcl);
                nitem.save();
                ItemsDao itemsDao = new ItemsDao();
                itemsDao.setItemsDBID(item.getItemsDBID());
                itemsDao.setUpdataTag(0);
                // The dirty flag is cleared only after a successful save.
                databaseAccess.updateItem(itemsDao);

            } catch (ParseException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);


                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public void downloadMyTimes(DatabaseAccess databaseAccess, long array, long timeArray, MyApplication myApplication) {

		ParseQuery<MyTime> remoteMytimes = ParseQuery.getQuery(MyTime.class);
		remoteMytimes.whereGreaterThan("updatedAt", new Date(array));
        if (timeArray ==0){
            remoteMytimes.whereEqualTo("syncStatus", 0);
        }
		remoteMytimes.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
		remoteMytimes.orderByAscending("updatedAt");
		remoteMytimes.setLimit(1000);
		List<MyTime> mytimeDataList;
		try {
			mytimeDataList = remoteMytimes.find();
		} catch (ParseException e) {
			e.printStackTrace();
			mytimeDataList = new ArrayList<>();
            if (!myApplication.isAutoSync()){
                if (myApplication.getLoginDownloadHandler()!=null){
                    Message message = new Message();
                    message.what=102;
                    myApplication.getLoginDownloadHandler().sendMessage(message);
                }
                return;
            }

            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, myApplication);
		}
        AppLog.logDebug("downloadMyTimeData==="+mytimeDataList.size());
		for (int i = 0; i < mytimeDataList.size(); i++) {
            if (mytimeDataList.get(i).getACL()!=null){
                if (mytimeDataList.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())){
                    if (mytimeDataList.get(i).getString("timeID") != null) {
                        try {
                            MyTimeDao mytimeobject = convertTime(mytimeDataList.get(i));
                            MyTimeDao mytimeobject1 = databaseAccess.getTimeById(mytimeobject.getTimeID());
                            boolean serverOutOfDate = false;
                            if (mytimeobject1 != null) {
                                if (AppUtils.parseDate(AppUtils.formatDate(mytimeDataList.get(i).getUpdatedAt())).getTime() > AppUtils.toMillis(mytimeobject1.getUpdatedAt()) && AppUtils.parseDate(AppUtils.formatDate(mytimeDataList.get(i).getAccessDate())).getTime() >= AppUtils.toMillis(mytimeobject1.getAccessDate())) {
                                    serverOutOfDate = true;
                                } else if (AppUtils.parseDate(AppUtils.formatDate(mytimeDataList.get(i).getAccessDate())).getTime() >= AppUtils.toMillis(mytimeobject1.getAccessDate())) {
                                    serverOutOfDate = true;
                                }

                                if (serverOutOfDate) {
                                    // As with Logs, the newer server data is applied only when the
                                    // local row has syncStatus 0 and no pending upload.
                                    if (mytimeobject1.getSyncStatus() == 0 && (mytimeobject1.getUpdataTag() == null || mytimeobject1.getUpdataTag() != 1)) {
                                        databaseAccess.updateTime(mytimeobject);
                                    }
                                }

                            } else {
                                databaseAccess.insertTimeMoney(mytimeobject);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logWarning("invoicedata:" + e.toString());
                        }
                    }
                }
            }

            // Page limit reached: fetch the next batch after the last updatedAt
			if (i == 999) {
				downloadMyTimes(databaseAccess, mytimeDataList.get(i).getUpdatedAt().getTime(), timeArray, myApplication);
			}

		}
	}




    /**
     * Only entries with updataTag 1 are uploaded. A null element in the list throws at toString.
     */
    public void uploadCompanyDetails(DatabaseAccess databaseAccess, ArrayList<CompanyDetailDao> companyDetails, MyApplication myApplication){
        if (companyDetails == null) return;
        for (int i=0;i<companyDetails.size();i++){
            CompanyDetailDao companyDetailDao = companyDetails.get(i);
            AppLog.logDebug("upCompanyDetailData==="+companyDetailDao.toString());
            if (companyDetailDao.getUpdataTag() != null&&companyDetailDao.getUpdataTag()==1){
                uploadCompanyDetail(databaseAccess,companyDetailDao, myApplication);
            }

        }
    }


    public void uploadLastSyncTime(Date date, MyApplication myApplication) {
        // Each call creates a new Parse_Last_SyncTime object and does not update an earlier one.
        ParseObject sync = ParseObject.create("Parse_Last_SyncTime");
        sync.put("Parse_Last_SyncTime", date);
        sync.setACL(new ParseACL(ParseUser.getCurrentUser()));
        try {
            sync.save();
        } catch (ParseException e) {
            e.printStackTrace();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, myApplication);
        }
    }

    public void downloadPayHistories(DatabaseAccess databaseAccess, long array, long timeArray, MyApplication myApplication){
        ParseQuery<PayHistory> remotePayHistories = ParseQuery.getQuery(PayHistory.class);
        remotePayHistories.whereGreaterThan("updatedAt", new Date(array));

        if (timeArray ==0){
            remotePayHistories.whereEqualTo("syncStatus", 0);
        }
        remotePayHistories.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        remotePayHistories.orderByAscending("updatedAt");
        remotePayHistories.setLimit(1000);
        List<PayHistory> payHistoryDataList;
        try {
            payHistoryDataList = remotePayHistories.find();
        } catch (ParseException e) {
            e.printStackTrace();
            payHistoryDataList = new ArrayList<>();
            if (!myApplication.isAutoSync()){
                if (myApplication.getLoginDownloadHandler()!=null){
                    Message message = new Message();
                    message.what=102;
                    myApplication.getLoginDownloadHandler().sendMessage(message);
                }
                return;
            }

            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, myApplication);
        }

        AppLog.logDebug("downloadPayHistoryData==="+payHistoryDataList.size());
        for (int i=0;i<payHistoryDataList.size();i++){
            if (payHistoryDataList.get(i).getACL()!=null){
                if (payHistoryDataList.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())){
                    if (payHistoryDataList.get(i).getString("payHistoryID") != null){
                        try {
                            PayHistoryDao payHistoryDao = toPayHistoryDao(payHistoryDataList.get(i));
                            PayHistoryDao payHistoryDao1 = databaseAccess.getPayHistoryById(payHistoryDao.getPayHistoryID());
                            boolean serverOutOfDate = false;
                            if (payHistoryDao1 != null) {
                                if (AppUtils.parseDate(AppUtils.formatDate(payHistoryDataList.get(i)
                                        .getUpdatedAt()))
                                        .getTime() > AppUtils.toMillis(payHistoryDao1.getUpdatedAt())
                                        && AppUtils
                                        .parseDate(AppUtils.formatDate(payHistoryDataList.get(i).getAccessDate()))
                                        .getTime() >= AppUtils.toMillis(payHistoryDao1.getAccessDate())) {
                                    serverOutOfDate = true;
                                } else if (AppUtils
                                        .parseDate(AppUtils.formatDate(payHistoryDataList.get(i).getAccessDate()))
                                        .getTime() >= AppUtils.toMillis(payHistoryDao1.getAccessDate())) {
                                    // Unlike Logs and MyTime, the accessDate-only branch writes
                                    // here directly and accepts any syncStatus except 1, not just
                                    // 0. A row that also passes the first branch is written by the
                                    // block below instead. Each row is written at most once per
                                    // pass.
                                    if (payHistoryDao1.getSyncStatus()!=1 && (payHistoryDao1.getUpdataTag() == null || payHistoryDao1.getUpdataTag()!=1)) {
                                        databaseAccess.updatePayHistory(payHistoryDao);
                                    }
                                }

                                if (serverOutOfDate) {
                                    if (payHistoryDao1.getSyncStatus()==0 && (payHistoryDao1.getUpdataTag() == null || payHistoryDao1.getUpdataTag()!=1)) {

                                        databaseAccess.updatePayHistory(payHistoryDao);
                                    }
                                }
                            } else {
                                try {
                                    databaseAccess.insertPayHistory(payHistoryDao);
                                } catch (SQLiteConstraintException e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logWarning("invoicedata:" + e.toString());
                        }
                    }
                }else {
                    // This counts pay-history rows without read access for the current user. The
                    // field is static and shared, and it is never reset here.
                    companySyncSlot++;
                }

            }
            // Page limit reached: fetch the next batch after the last updatedAt
            if (i == 999) {
                downloadPayHistories(databaseAccess, payHistoryDataList.get(i).getUpdatedAt().getTime(), timeArray, myApplication);
            }

        }
    }

    private static int pendingCount;

    private static long lastSyncMillis = 0L;
    int uploadCount = 0;

    public void syncExpense(DatabaseAccess databaseAccess, ExpensesDao expensesDao, MyApplication application){
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Expense");
            ParseObject expenseData = null;

            try {

                query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
                query.whereEqualTo("expenseID", expensesDao.getExpenseID());

                query.orderByDescending("updatedAt");
                List<ParseObject> objects = query.find();

                if (objects != null && objects.size() > 0) {
                    for (int k = 0; k < objects.size(); k++) {


                        // The first row whose expenseID matches is kept, and since results are
                        // newest first that is the most recently updated copy. Every other row for
                        // the same ID is deleted, so duplicates on the server shrink to one. If
                        // the local ID is null, no row is kept and all returned rows are deleted.
                        if (expenseData == null && expensesDao.getExpenseID() != null && expensesDao.getExpenseID().equals(objects.get(k).getString("expenseID"))) {
                            expenseData = objects.get(k);
                        } else {
                            objects.get(k).delete();
                        }
                    }
                }
            } catch (ParseException e) {
                AppLog.logInfo("ParseExceptionExpense==" + e.toString() + ": e.getCode():" + e.getCode());
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, application);
                // A failed lookup falls through to a fresh upload, which can create a duplicate
                // that a later sync then removes through the dedupe loop.
                expenseData = null;
            }
            // When no server row exists, or the lookup failed, a new object is uploaded instead of
            // updating one.
            if (expenseData != null) {
                if (expensesDao.getExpenseID() != null) {

                    expenseData.put("expenseID", expensesDao.getExpenseID());

                }
                if (expensesDao.getCreateDate() != null) {

                    expenseData.put("createDate", AppUtils.toServerDate(expensesDao.getCreateDate()));

                }
                if (expensesDao.getAccessDate() != null) {


                    expenseData.put("accessDate", AppUtils.toServerDate(expensesDao.getAccessDate()));

                }
                if (expensesDao.getSyncStatus() != null) {

                    expenseData.put("syncStatus", expensesDao.getSyncStatus());

                }

                if (expensesDao.getExpenseDescription() != null) {

                    expenseData.put("expenseDescription", expensesDao.getExpenseDescription());

                }

                if (expensesDao.getWhichClient() != null) {


                    expenseData.put("whichClient", expensesDao.getWhichClient());


                }

                if (expensesDao.getInvNum() != null) {

                    expenseData.put("invNum", expensesDao.getInvNum());

                }

                if (expensesDao.getExpClientCompanyName() != null) {


                    expenseData.put("expClientCompanyName", expensesDao.getExpClientCompanyName());

                }

                if (expensesDao.getExpenseVondernName() != null) {


                    expenseData.put("expenseVondernName", expensesDao.getExpenseVondernName());


                }

                if (expensesDao.getExpenseCategroy() != null) {


                    expenseData.put("expenseCategroy", expensesDao.getExpenseCategroy());


                }


                // Amounts are parsed with the US DecimalFormat, so "1,234.5" becomes 1234.5. A
                // locale comma decimal such as "12,5" parses as 125. An empty total is skipped
                // here, but an empty tax or tip makes parse throw, which aborts the whole expense
                // upload.
                if (expensesDao.getExpenseTotalAmount() != null && !"".equals(expensesDao.getExpenseTotalAmount())) {


                    expenseData.put("expenseTotalAmount", ParseSync.decimalFormat.parse(expensesDao.getExpenseTotalAmount()));
                }


                if (expensesDao.getExpenseTax() != null) {


                    expenseData.put("expenseTax", ParseSync.decimalFormat.parse(expensesDao.getExpenseTax()));

                }


                if (expensesDao.getInCompanys() != null) {


                    expenseData.put("inCompanys", expensesDao.getInCompanys());


                }

                if (expensesDao.getStatus() != null) {
                    expenseData.put("status", expensesDao.getStatus());
                }

                if (expensesDao.getWhichInvoiceID() != null) {
                    expenseData.put("whichInvoiceID", expensesDao.getWhichInvoiceID());
                }

                if (expensesDao.getDataCreationVersion() != null) {

                    expenseData.put("dataCreationVersion", expensesDao.getDataCreationVersion());

                }
                if (expensesDao.getExpenseTip() != null) {

                        expenseData.put("expenseTips", ParseSync.decimalFormat.parse(expensesDao.getExpenseTip()));
                }

                // dataUpdateVersion is always written, even when the local value is null, and
                // resolveUpdateVersion decides the stored value.
                expenseData.put("dataUpdateVersion", AppUtils.resolveUpdateVersion(application.getApplicationContext(),expensesDao.getDataUpdateVersion()));


                // Any path containing "Empty" counts as no image, and so does a null or empty
                // path.
                if (expensesDao.getExpenseImage() != null && !"".equals(expensesDao.getExpenseImage()) && !expensesDao.getExpenseImage().contains("Empty")) {


                    String imagePath = expensesDao.getExpenseImage();
                    // When images were copied into app storage, the external path prefix is
                    // swapped for the app data path so the file is read from its current location.
                    if (application.getAppPreferences().getBoolean("iscopyexpenseimage", false)){
                        imagePath = imagePath.replace(InvoiceFiles.getExternalAppPath(),InvoiceFiles.getAppDataPath(application));
                    }
                    File file = new File(imagePath);
                    if (file.exists()&&file.length()>0L){
                        AppLog.logDebug("expenseParseException22222:"+file.exists());
                        String[] s =imagePath.split("/");
                        AppLog.logDebug("expenseParseException4444:"+s.length);

                        byte[] logoimage = null;
                        Bitmap bitmap = null;
                        try {
                            // The image is decoded to at most 800 by 800 before compression. If
                            // decoding fails, the bitmap stays null and is still handed to
                            // compressBitmap.
                            bitmap = BitmapUtils.decodeFile(imagePath,imageSize,imageSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        logoimage =compressBitmap(bitmap);

                        // The uploaded file is named after the last path segment, so
                        // "/a/b/receipt.jpg" is uploaded as "receipt.jpg".
                        final ParseFile logoParsefile = new ParseFile(s[s.length-1], logoimage);
                        try {
                            // If the file save fails, the expense is still saved below, but
                            // without an updated image field.
                            logoParsefile.save();
                            expenseData.put("expenseImage", logoParsefile);
                            if (bitmap != null && !bitmap.isRecycled()){
                                bitmap.recycle();
                                System.gc();
                            }
                        } catch (ParseException e) {
                            application.getBaseActivity().connectDialog();
                            AppLog.logDebug("expenseParseException:"+e.toString()+",code:"+e.getCode());
                            e.printStackTrace();
                            SessionErrorHandler.setListener(null);
                            SessionErrorHandler.handleParseError(e, application);

                        }

                    }

                } else {
                    String test = "1234567890qwertreyrtyrtyrturturtytryrtyrtyrtyrtyrty";
                    // When there is no image, a placeholder file is written and uploaded, so the
                    // server field always gets a file rather than being left unchanged.
                    String filePath = InvoiceFiles.getStorageRoot(application) + "/TinyInvoice/";
                    AppUtils.writeMarkerFile(test, filePath, ".expenseImageEmpty.bin");
                    String imagePath45 = InvoiceFiles.getStorageRoot(application) + "/TinyInvoice/" + ".expenseImageEmpty.bin";
                    File file = new File(imagePath45);
                    if (file.exists()) {
                        byte[] logoimage = null;

                        logoimage =AppUtils.readFileBytes(file);


                        final ParseFile logoParsefile;
                        logoParsefile = new ParseFile("expenseImageEmpty.bin", logoimage);
                        try {
                            logoParsefile.save();
                            expenseData.put("expenseImage", logoParsefile);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            SessionErrorHandler.setListener(null);
                            SessionErrorHandler.handleParseError(e, application);
                            AppLog.logDebug("expenseParseException11111:"+e.toString()+",code:"+e.getCode());
                        }


                    }


                }



                // The local upload flag is cleared only after a successful server save. A failed
                // save leaves updataTag set, so the expense is retried on the next sync.
                try {
                    expenseData.save();
                    ExpensesDao expensesDao1 = new ExpensesDao();
                    expensesDao1.setExpenseID(expensesDao.getExpenseID());
                    expensesDao1.setUpdataTag(0);
                    // Only the ID and updataTag are set on this row, so the update relies on
                    // databaseAccess writing just those fields.
                    databaseAccess.updateExpense(expensesDao1);
                } catch (ParseException e) {

                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, application);

                }


            } else {
                AppLog.logInfo("upExpenseData===+uploadExpenseDataToParse");
                uploadExpense(expensesDao, databaseAccess, application);


            }

        }catch(Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppLog.logDebug("invoicedata:" + e.toString());
        }
    }

    public void downloadSettings(DatabaseAccess databaseAccess, long startdatetime, long isfirst, MyApplication application) {
        final ParseQuery<PublicSettings> query = ParseQuery.getQuery(PublicSettings.class);

        query.whereGreaterThan("updatedAt", new Date(startdatetime));
        // When isfirst is 0, only rows with syncStatus 0 are fetched. Any other value fetches
        // every status.
        if (isfirst == 0) {
            query.whereEqualTo("syncStatus", 0);
        }
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());

        // Define the sorting order
        query.orderByAscending("updatedAt");
        query.setLimit(1000);

        // Execute a find query to fetch sorted Parse objects
        List<PublicSettings> parseSettings = null;

        try {
            parseSettings = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
            parseSettings = new ArrayList<PublicSettings>();
            // On a failed query during a manual sync, the login-download handler gets message 102
            // and the download stops. During auto sync the error goes to the session handler
            // instead, and the loop then runs over an empty list.
            if (!application.isAutoSync()){
                if (application.getLoginDownloadHandler()!=null){
                    Message msg = new Message();
                    msg.what = 102;
                    application.getLoginDownloadHandler().sendMessage(msg);
                }
                return;
            }else {
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, application);
            }

        }



        AppLog.logInfo("downloadSettingData=222=" + parseSettings.size());
        for (int i = 0; i < parseSettings.size(); i++) {
            // Only rows readable by the current user and carrying a setting UUID are applied. An
            // exception on one row is logged and the loop moves on to the next row.
            if (parseSettings.get(i).getACL() != null && parseSettings.get(i).getACL().getReadAccess(ParseUser.getCurrentUser()) && parseSettings.get(i).getSettingUUID() != null) {

            try {

                SettingDao settingDao = toSettingDao(parseSettings, i, application);
                LabelsDao labelsDao = toLabelsDao(parseSettings, i, application);
                TemplateDao templateDao = toTemplateDao(parseSettings, i, application);

                if (parseSettings.get(i).getSyncStatus() == null) {
                    settingDao.setSyncStatus(0);
                } else {
                    settingDao.setSyncStatus(parseSettings.get(i).getSyncStatus().intValue());
                }
                settingDao.setAccessDate(AppUtils.toLocalDate(parseSettings.get(i).getAccessDate()));

                if(parseSettings.get(i).getString("dataCreationVersion")!=null){
                    settingDao.setDataCreationVersion(parseSettings.get(i).getString("dataCreationVersion").toString());
                }
                if(parseSettings.get(i).getString("dataUpdateVersion")!=null){
                    settingDao.setDataUpdateVersion(parseSettings.get(i).getString("dataUpdateVersion").toString());
                }


                // The category counter is reset for every setting row that is processed.
                ParseSync.categorySyncCount=0;
                labelsDao.setWhichsettingID(settingDao.getSettingID());
                templateDao.setWhichBusinessID(settingDao.getWhichBusinessID());
                templateDao.setWhichSettingID(settingDao.getSettingID());

                boolean isSettingUpdate = false;
                SettingDao settingDBDao = databaseAccess.getSettingById(settingDao.getSettingID());
                if (settingDBDao != null) {
                    // A local row is overwritten only when the server copy is strictly newer by
                    // updatedAt and not older by accessDate, and only when the local row is synced
                    // (syncStatus 0) and not marked for upload (updataTag not 1). That keeps
                    // pending local edits from being replaced by the download.
                    if (AppUtils.toServerDate(AppUtils.toLocalDate(parseSettings.get(i).getUpdatedAt())).getTime() > AppUtils.toEpochMillis(settingDBDao.getUpdatedAt()) && AppUtils.toServerDate(AppUtils.toLocalDate(parseSettings.get(i).getAccessDate())).getTime() >= AppUtils.toEpochMillis(settingDBDao.getAccessDate())) {
                        if (settingDBDao.getSyncStatus() == 0 && (settingDBDao.getUpdataTag() == null || settingDBDao.getUpdataTag() != 1)) {
                            databaseAccess.updateSetting(settingDao);
                            databaseAccess.updateLabel(labelsDao);
                            databaseAccess.updateTemplate(templateDao);
                            settings.add(settingDao);
                        }
                    } else {
                        // Even when the server updatedAt is not newer, a server accessDate at
                        // least as recent as the local one still wins, under the same rule that
                        // pending local edits are kept.
                        if (AppUtils.toServerDate(AppUtils.toLocalDate(parseSettings.get(i).getAccessDate())).getTime() >= AppUtils.toEpochMillis(settingDBDao.getAccessDate())) {
                            if (settingDBDao.getSyncStatus() == 0 && (settingDBDao.getUpdataTag() == null || settingDBDao.getUpdataTag() != 1)) {
                                databaseAccess.updateSetting(settingDao);
                                databaseAccess.updateLabel(labelsDao);
                                databaseAccess.updateTemplate(templateDao);
                                settings.add(settingDao);
                            }
                        }
                    }
                    // A setting found locally is never inserted again, whether or not it was
                    // updated.
                    isSettingUpdate = true;
                }
                // Settings, labels and templates are inserted together, so all three rows share
                // the setting ID set above.
                if (!isSettingUpdate) {
                    databaseAccess.insertSetting(settingDao);
                    AppLog.logDebug("labelsDao:" + labelsDao.toString());
                    AppLog.logDebug("templateDao:" + templateDao.toString());
                    databaseAccess.insertLabel(labelsDao);
                    databaseAccess.insertTemplate(templateDao);
                    settings.add(settingDao);
                }


            } catch (Exception e) {

                e.printStackTrace();
            }
            }

            // Paging: the query is capped at 1000 rows, so a full page ends at index 999 and the
            // method recurses with that row's updatedAt as the new lower bound. Because the bound
            // is strictly greater than, rows sharing that exact timestamp with row 999 are not
            // fetched again. Recursion happens inside the loop, so the remaining work of this page
            // is finished only after the deeper pages return.
            if (i == 999) {
                // 将已下载的创建时间最后一条传输过去多请求数据
                downloadSettings(databaseAccess, parseSettings.get(i).getUpdatedAt().getTime(), isfirst, application);

            }
        }

    }
    public void uploadExpenseCategory2(ExpenseCategoryDao expenseCategoryDao, DatabaseAccess databaseAccess, MyApplication myApplication){

        AppLog.logDebug("upExpenseCategory===" + expenseCategoryDao.toString());
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("ExpenseCategory");
            ParseObject categoryData = null;

            try {
                query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
                query.whereEqualTo("expCategoryID", expenseCategoryDao.getExpCategoryID());

                query.orderByDescending("updatedAt");
                List<ParseObject> objects = query.find();

                if (objects != null && objects.size() > 0) {
                    for (int k = 0; k < objects.size(); k++) {


                        // Same rule as for expenses: keep the newest matching row and delete older
                        // duplicates. Unlike the expense path, a null category ID is not guarded
                        // here and throws, which the outer catch swallows.
                        if (categoryData == null && expenseCategoryDao.getExpCategoryID().equals(objects.get(k).getString("expCategoryID"))) {
                            categoryData = objects.get(k);
                        } else {
                            objects.get(k).delete();
                        }
                    }
                }
            } catch (ParseException e) {
                AppLog.logInfo("ParseExceptionExpense==" + e.toString() + ": e.getCode():" + e.getCode());
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
            }

            if (categoryData != null) {

                if (expenseCategoryDao.getExpCategoryID() != null) {

                    categoryData.put("expCategoryID", expenseCategoryDao.getExpCategoryID());
                }
                if (expenseCategoryDao.getCreateDate() != null) {

                    categoryData.put("createDate", AppUtils.toServerDate(expenseCategoryDao.getCreateDate()));
                }
                if (expenseCategoryDao.getAccessDate() != null) {

                    categoryData.put("accessDate", AppUtils.toServerDate(expenseCategoryDao.getAccessDate()));
                }
                if (expenseCategoryDao.getSyncStatus() != null) {

                    categoryData.put("syncStatus", expenseCategoryDao.getSyncStatus());

                }
                if (expenseCategoryDao.getExpCategoryName() != null) {


                    categoryData.put("expCategoryName", expenseCategoryDao.getExpCategoryName());


                }

                if (expenseCategoryDao.getIsDefault() != null) {


                    categoryData.put("isDefault", expenseCategoryDao.getIsDefault());

                }

                if (expenseCategoryDao.getDataCreationVersion() != null) {


                    categoryData.put("dataCreationVersion", expenseCategoryDao.getDataCreationVersion());

                }

                categoryData.put("dataUpdateVersion", AppUtils.resolveUpdateVersion(myApplication.getApplicationContext(),expenseCategoryDao.getDataUpdateVersion()));

                // The local dirty flag is cleared only once the server save has succeeded.
                try {
                    categoryData.save();
                    ExpenseCategoryDao expenseCategoryDao1 = new ExpenseCategoryDao();
                    expenseCategoryDao1.setExpCategoryID(expenseCategoryDao.getExpCategoryID());
                    expenseCategoryDao1.setUpdataTag(0);
                    databaseAccess.updateExpenseCategory(expenseCategoryDao1);
                } catch (ParseException e) {

                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);

                }


            } else {
                AppLog.logInfo("upExpenseData===+uploadExpenseCategoryDataToParse");
                uploadExpenseCategory(expenseCategoryDao, databaseAccess, myApplication);


            }

        }catch(Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppLog.logDebug("invoicedata:" + e.toString());
        }




    }

    public ArrayList<SettingDao> getUnsyncedSettings(DatabaseAccess databaseAccess, MyApplication myApplication) {
        ArrayList<SettingDao> leaveDaos = new ArrayList<>();
        leaveDaos.clear();
        final ParseQuery<PublicSettings> query = ParseQuery.getQuery(PublicSettings.class);

        // A lower bound of epoch 0 matches every row. Unlike downloadSettings, this method does
        // not page, so it returns at most 1000 settings.
        query.whereGreaterThan("updatedAt", new Date(0));

        query.whereEqualTo("syncStatus", 0);
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());

        // Define the sorting order
        query.orderByAscending("updatedAt");
        query.setLimit(1000);

        // Execute a find query to fetch sorted Parse objects
        List<PublicSettings> parseSettings = null;

        try {
            parseSettings = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
            parseSettings = new ArrayList<PublicSettings>();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, myApplication);
        }

        for (int i = 0; i < parseSettings.size(); i++) {

            if (parseSettings.get(i).getACL() != null && parseSettings.get(i).getACL().getReadAccess(ParseUser.getCurrentUser()) && parseSettings.get(i).getSettingUUID() != null) {
            try {


                SettingDao settingDao = toSettingDao(parseSettings, i, myApplication);

                LabelsDao labelsDao = toLabelsDao(parseSettings, i, myApplication);

                TemplateDao templateDao = toTemplateDao(parseSettings, i, myApplication);

                if (parseSettings.get(i).getSyncStatus() == null) {
                    settingDao.setSyncStatus(0);
                } else {
                    settingDao.setSyncStatus(parseSettings.get(i).getSyncStatus().intValue());
                }

                settingDao.setAccessDate(AppUtils.toLocalDate(parseSettings.get(i).getAccessDate()));
                labelsDao.setWhichsettingID(settingDao.getSettingID());
                templateDao.setWhichBusinessID(settingDao.getWhichBusinessID());
                templateDao.setWhichSettingID(settingDao.getSettingID());

                // Rows are always inserted and never checked against existing local settings
                // first.
                databaseAccess.insertSetting(settingDao);
                databaseAccess.insertLabel(labelsDao);
                databaseAccess.insertTemplate(templateDao);
                leaveDaos.add(settingDao);


            } catch (Exception e) {

                e.printStackTrace();
            }
            }

        }

        return leaveDaos;
    }
    public void uploadChangedExpenseCategories(DatabaseAccess databaseAccess, long lastSyncTime, MyApplication myApplication) {
        ArrayList<ExpenseCategoryDao> localExpenseCategories = databaseAccess.getExpenseCategories();

        for (int i = 0; i < localExpenseCategories.size(); i++) {
            ExpenseCategoryDao localExpenseCategoryDao = localExpenseCategories.get(i);
            // A category is uploaded only when its accessDate is later than lastSyncTime. A
            // missing date counts as 0 and so is never uploaded.
            if (AppUtils.toEpochMillisOrZero(localExpenseCategoryDao.getAccessDate())> lastSyncTime) {
                uploadExpenseCategory2(localExpenseCategoryDao, databaseAccess, myApplication);

            }

        }

    }

    public void downloadLastSyncTime(DatabaseAccess databaseAccess, MyApplication myApplication) {
        final ParseQuery<Parse_Last_SyncTime> query = ParseQuery.getQuery(Parse_Last_SyncTime.class);

        // The newest sync time is taken from the first row. When the query returns nothing, local
        // state is left unchanged.
        query.orderByDescending("Parse_Last_SyncTime");

        // Execute a find query to fetch sorted Parse objects
        List<Parse_Last_SyncTime> laySyncTimeDaos = null;

        try {
            laySyncTimeDaos = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
            laySyncTimeDaos = new ArrayList<Parse_Last_SyncTime>();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, myApplication);
        }

        if (laySyncTimeDaos.size() > 0) {
            ArrayList<LastSyncTimeDao> localAllSyncTimeDaos = databaseAccess.getLastSyncTimes();

            LastSyncTimeDao lastSyncTimeDao = new LastSyncTimeDao();
            lastSyncTimeDao.setObjectId(laySyncTimeDaos.get(0).getObjectId());
            lastSyncTimeDao.setSynctime(AppUtils.toLocalDate(laySyncTimeDaos.get(0).getDate("Parse_Last_SyncTime")));
            lastSyncTimeDao.setUpdatedAt(AppUtils.toLocalDate(laySyncTimeDaos.get(0).getUpdatedAt()));
            // A missing Parse_Last_SyncTime date on the newest row throws here.
            lastSyncTimeDao.setSyncDatetime(laySyncTimeDaos.get(0).getDate("Parse_Last_SyncTime").getTime());
            lastSyncTimeDao.setUpdatedAttime(laySyncTimeDaos.get(0).getUpdatedAt().getTime());
            // Only one local sync time row is kept: it is inserted the first time and updated by
            // its existing ID after that.
            if (localAllSyncTimeDaos.size() == 0) {
                databaseAccess.insertLastSyncTime(lastSyncTimeDao);
            } else {

                lastSyncTimeDao.setLastSyncTime_Id(localAllSyncTimeDaos.get(0).getLastSyncTime_Id());
                databaseAccess.updateLastSyncTime(lastSyncTimeDao);

            }
        }

    }

    public void uploadDirtyExpenseCategory(DatabaseAccess databaseAccess, ExpenseCategoryDao expenseCategoryDao,  MyApplication myApplication) {

        // Only categories with a non-empty ID that are flagged for upload (updataTag 1) are sent.
        if (expenseCategoryDao != null && expenseCategoryDao.getExpCategoryID() != null && !expenseCategoryDao.getExpCategoryID().equals("")) {


            if (expenseCategoryDao.getUpdataTag() != null && expenseCategoryDao.getUpdataTag() == 1) {
                uploadExpenseCategory2(expenseCategoryDao, databaseAccess, myApplication);
            }


        }


    }



}
