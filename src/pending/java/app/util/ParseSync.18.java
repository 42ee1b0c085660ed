package app.util;

import android.database.sqlite.SQLiteConstraintException;
import android.os.Message;

import app.db.DatabaseAccess;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.parse.Logs;
import com.obrevio.tinyinvoice.parse.MyTime;
import com.obrevio.tinyinvoice.parse.PayHistory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ParseSync {  //Parse  同步

	static DecimalFormat decimalFormat = (DecimalFormat)DecimalFormat.getInstance(Locale.US);

	private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<>();


	private ArrayList<PayHistoryDao> payHistories =new ArrayList<>();




    static int companySyncSlot =0;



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
                AppLogger.debug("ParseExceptionCompany=="+e.toString()+": e.getCode():"+e.getCode());
                e.printStackTrace();
                ErrorReporter.setCallback(null);
                ErrorReporter.report(e, myApplication);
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
                    databaseAccess.markCompanyDetailUpdated(companyDetailDao);
                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);

                    ErrorReporter.setCallback(null);
                    ErrorReporter.report(e, myApplication);
                }
            } else {
                // With no server row, creation is left to uploadCompanyDetailData.
                uploadCompanyDetailData(companyDetail1, databaseAccess, myApplication);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppLogger.error("invoicedata:" + e.toString());
        }
    }

    private static int lastUploadCount = 0;
    private static int retryCount = 0;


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
            AppLogger.error("logsParseException:" + e.toString()+",getCode"+e.getCode());
			logsDataList = new ArrayList<>();

            // In manual sync, a failed query posts message 102 to the main handler, if one is set,
            // and returns without reporting. In auto sync it reports the error and goes on with an
            // empty list, so nothing is applied.
            if (!myApplication.isAutoSync()){
                if (myApplication.getMainHandler()!=null){
                    Message message = new Message();
                    message.what=102;
                    myApplication.getMainHandler().sendMessage(message);
                }
                return;
            }
            ErrorReporter.setCallback(null);
            ErrorReporter.report(e, myApplication);
		}

        AppLogger.debug("downloadLogsData==="+logsDataList.size());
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
                                LogsDao logsobject1 = databaseAccess.getLogsById(logsobject.getLogsID());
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
                                            databaseAccess.updateLogs(logsobject);
                                        }
                                    }
                                } else {
                                    databaseAccess.insertLogs(logsobject);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                AppLogger.error("invoicedata1111:" + e.toString());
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

        AppLogger.debug("upCompanyDetailData==="+companyDetailDao.toString());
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
                databaseAccess.markItemUpdated(itemsDao);

            } catch (ParseException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);


                ErrorReporter.setCallback(null);
                ErrorReporter.report(e, myApplication);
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
                if (myApplication.getMainHandler()!=null){
                    Message message = new Message();
                    message.what=102;
                    myApplication.getMainHandler().sendMessage(message);
                }
                return;
            }

            ErrorReporter.setCallback(null);
            ErrorReporter.report(e, myApplication);
		}
        AppLogger.debug("downloadMyTimeData==="+mytimeDataList.size());
		for (int i = 0; i < mytimeDataList.size(); i++) {
            if (mytimeDataList.get(i).getACL()!=null){
                if (mytimeDataList.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())){
                    if (mytimeDataList.get(i).getString("timeID") != null) {
                        try {
                            MyTimeDao mytimeobject = convertTime(mytimeDataList.get(i));
                            MyTimeDao mytimeobject1 = databaseAccess.getMyTimeById(mytimeobject.getTimeID());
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
                                        databaseAccess.updateTimeMoney(mytimeobject);
                                    }
                                }

                            } else {
                                databaseAccess.insertTimeMoney(mytimeobject);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLogger.error("invoicedata:" + e.toString());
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
            AppLogger.debug("upCompanyDetailData==="+companyDetailDao.toString());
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
            ErrorReporter.setCallback(null);
            ErrorReporter.report(e, myApplication);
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
                if (myApplication.getMainHandler()!=null){
                    Message message = new Message();
                    message.what=102;
                    myApplication.getMainHandler().sendMessage(message);
                }
                return;
            }

            ErrorReporter.setCallback(null);
            ErrorReporter.report(e, myApplication);
        }

        AppLogger.debug("downloadPayHistoryData==="+payHistoryDataList.size());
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
                            AppLogger.error("invoicedata:" + e.toString());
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
}
