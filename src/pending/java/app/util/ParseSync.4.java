package app.util;

import android.os.Message;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyAddressDetailDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.parse.Client;
import com.obrevio.tinyinvoice.parse.Company;
import com.obrevio.tinyinvoice.parse.CompanyAddressDetail;
import com.obrevio.tinyinvoice.parse.CompanyDetail;
import com.obrevio.tinyinvoice.parse.ExpenseCategory;
import com.obrevio.tinyinvoice.parse.Invoice;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

// Syncs app data with the cloud backend: file saving, invoice image syncing,
// and conversions from parse objects to local DAOs.
public class ParseSync {
    private static int clientSyncSlot = 0;
    private static int expenseCategorySyncSlot = 0;

    private ArrayList<CompanyDetailDao> companyDetails=new ArrayList<>();
    private ArrayList<CompanyAddressDetailDao>companyAddressDetailDaos=new ArrayList<>();
    private ArrayList<ItemsDao>itemsDaos=new ArrayList<>();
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
                // Recovery is done only for manual sync. With a main handler, message 102 is
                // posted and the method returns before the session error handling below.
                if (!myApp.isAutoSync()) {
                    if (myApp.getMainHandler() != null) {
                        Message message = new Message();
                        message.what = 102;
                        myApp.getMainHandler().sendMessage(message);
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
                    if (myApp.getMainHandler() != null) {
                        Message message = new Message();
                        message.what = 102;
                        myApp.getMainHandler().sendMessage(message);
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
}
