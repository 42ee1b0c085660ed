package app.util;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Message;

import app.db.DatabaseAccess;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.dao.TransactionsHistoryAndroidDao;
import com.obrevio.tinyinvoice.parse.Client;
import com.obrevio.tinyinvoice.parse.Transactions;
import com.obrevio.tinyinvoice.parse.TransactionsHistoryAndroid;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParseSync {

    private static int imageSize=800;
	public static ParseSync instance;
	private ArrayList<InvoiceFolderDao> invoiceFolders = new ArrayList<InvoiceFolderDao>();
	private ArrayList<ClientDao> clients = new ArrayList<ClientDao>();
	private ArrayList<CompanyDao> companies = new ArrayList<CompanyDao>();
	private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<CompanyDetailDao>();
	private ArrayList<PayHistoryDao> payHistories=new ArrayList<PayHistoryDao>();
	private ArrayList<MyTimeDao> myTimeDaos=new ArrayList<MyTimeDao>();
	private ArrayList<InvoiceDao> invoices = new ArrayList<InvoiceDao>();
	int skippedClientCount = 0;
    private boolean fileUploaded =true;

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
				// written; in manual sync the main handler gets message 102 and the method
				// returns.
				if (application.isAutoSync()){
					ErrorReporter.setListener(null);
					ErrorReporter.handleParseError(e,application);
				}else{
					if(application.getMainHandler()!=null) {
						Message m = new Message();
						m.what = 102;
						application.getMainHandler().sendMessage(m);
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
				ErrorReporter.setListener(null);
				ErrorReporter.handleParseError(e,application);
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
				ErrorReporter.setListener(null);
				ErrorReporter.handleParseError(e,application);
			}else{
				if(application.getMainHandler()!=null) {
					Message m = new Message();
					m.what = 102;
					application.getMainHandler().sendMessage(m);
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
				ErrorReporter.setListener(null);
				ErrorReporter.handleParseError(e,application);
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
					ErrorReporter.setListener(null);
					ErrorReporter.handleParseError(e,application);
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
                ErrorReporter.setListener(null);
                ErrorReporter.handleParseError(e,application);
                fileUploaded =false;
            }
        }else {
            fileUploaded =false;
        }


    }

}
