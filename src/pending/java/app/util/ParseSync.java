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

public class ParseSync {

	public static ParseSync instance;
	/**
	 * This formatter is fixed to Locale.US, so it always uses '.' as the decimal separator
	 * whatever the device locale is.
	 */
	static DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
	private ArrayList<InvoiceDao> invoiceDaos=new ArrayList<>();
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

	private static long lastSyncTime = 0L;

	static int invoiceCount = 0;

	static int downloadCount = 0;

	static int companySyncCount = 0;

	static int companyDetailSyncCount = 0;

	private static int clientSyncCount = 0;

	private static int addressSyncCount = 0;

	private static  int folderSyncCount = 0;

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

	private boolean fileUploaded= true;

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
	public static void uploadTransaction(final TransactionsDao result, final DatabaseAccess databaseHandler, final MyApplication application) {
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
			ErrorReporter.setListener(null);
			ErrorReporter.handleParseError(e,application);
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
		AppLogger.logInfo("getUpPublicSettings_Labels=:"+labelsDao.toString());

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



}
