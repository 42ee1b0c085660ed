package app.util;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import app.db.DatabaseAccess;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.parse.Company;
import com.obrevio.tinyinvoice.parse.CompanyDetail;
import com.obrevio.tinyinvoice.parse.Expense;
import com.obrevio.tinyinvoice.parse.ExpenseCategory;
import com.obrevio.tinyinvoice.parse.Invoice;
import com.obrevio.tinyinvoice.service.InvocieDueNoticeService;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Parse 同步工具类
 * 负责将本地数据与远程 Parse 服务器进行双向同步
 * 支持增量同步和冲突检测
 */
public class ParseSync {

	// 单例实例
	public static ParseSync instance;

	private static int imageSize = 800;

	// 同步计数器
	private static int lastUploadCount;
	private static int retryCount;
	/**
	 * Uses the US locale so the decimal separator is '.' whatever the device locale is.
	 */
	static DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);

	// 同步时间戳
	private static long lastSyncTime = 0;

	// 静态计数器
	static int noReadAccessCount = 0;
	static int downloadCount = 0;
	static int invoiceCount = 0;
	private static int categorySyncCount = 0;

	// 数据集合
	private ArrayList<InvoiceDao> invoiceDaos = new ArrayList<>();
	private ArrayList<InvoiceFolderDao> invoiceFolders = new ArrayList<>();
	private ArrayList<CompanyDao> companies = new ArrayList<>();
	private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<>();
	private ArrayList<LogsDao> logs = new ArrayList<>();
	private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();
	private ArrayList<SettingDao> settings = new ArrayList<>();

	// 辅助映射表
	private HashMap<String, LogsDao> logsByKey = new HashMap<>();

	int companyRetryCount = 0;
	int skippedClientCount = 0;
	private boolean fileUploaded = true;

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

			// In auto-sync mode the error goes to the session handler and processing continues
			// with an empty list; in manual mode message 102 is posted to the main handler and the
			// method returns, so the caller goes on to the next entity either way.
			if (application.isAutoSync()) {
				SessionErrorHandler.setListener(null);
				SessionErrorHandler.handleParseError(e, application);
			}else {
				Handler handler= application.getMainHandler();
				if (handler!=null){
					Message msg = new Message();
					msg.what = 102;
					application.getMainHandler().sendMessage(msg);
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
				Handler handler= application.getMainHandler();
				if (handler!=null){
					Message msg = new Message();
					msg.what = 102;
					application.getMainHandler().sendMessage(msg);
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
		MyApplication.isRefreshing = true;
		skippedClientCount=0;
		downloadClients(instance, updateAt, accessAt,application);
		MyApplication.isNetworkAvailable = true;
		// companies is filled only by downloadCompanies and handed to activateCompanies straight
		// after.
		companies.clear();
		downloadCompanies(instance, updateAt, accessAt,application);
		SyncManager.getInstance().activateCompanies(application, companies);
		MyApplication.isLoading = true;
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
		MyApplication.isDirty = true;

		retryCount = 0;
		downloadItems(instance, updateAt,
				accessAt,application);
		MyApplication.isSyncEnabled = true;

		lastUploadCount = 0;
		downloadLogs(instance, updateAt,
				accessAt,application);
		MyApplication.isDialogShowing = true;

		invoiceCount = 0;
		downloadMyTimes(instance, updateAt,
				accessAt,application);
		MyApplication.isInForeground = true;

		downloadExpenses(instance, updateAt,
				accessAt,application);

		downloadExpenseCategories(instance, updateAt, accessAt,application);
		MyApplication.hasPendingSync = true;

		downloadPayHistories(instance, updateAt,
				accessAt,application);
		MyApplication.isUploading = true;
        // Collects the invoices the refresh below works on; downloadInvoices is started with
        // syncStatus 0.
        invoiceDaos.clear();
		downloadInvoices(0, instance, updateAt,
				accessAt,application);
		MyApplication.isInitialized = true;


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
				Handler handler= application.getMainHandler();
				if (handler!=null){
					Message msg = new Message();
					msg.what = 102;
					application.getMainHandler().sendMessage(msg);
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
				Handler handler= application.getMainHandler();
				if (handler!=null){
					Message msg = new Message();
					msg.what = 102;
					application.getMainHandler().sendMessage(msg);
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
				Handler handler= application.getMainHandler();
				if (handler!=null){
					Message msg = new Message();
					msg.what = 102;
					application.getMainHandler().sendMessage(msg);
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

}
