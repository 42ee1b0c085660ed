package app.util;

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
import com.obrevio.tinyinvoice.parse.InvoiceFolder;
import com.obrevio.tinyinvoice.parse.Items;
import com.obrevio.tinyinvoice.parse.Logs;
import com.obrevio.tinyinvoice.parse.PublicSettings;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Buffers for records converted from cloud objects into local DAO form; clearAllDaos replaces
 * every list and the log map with fresh empty instances.
 */
public class ParseSync {
    private ArrayList<InvoiceDao> invoiceDaos = new ArrayList<>();
    private ArrayList<InvoiceFolderDao> invoiceFolders = new ArrayList<>();
    private ArrayList<ClientDao> clients = new ArrayList<>();
    private ArrayList<CompanyDao> companies = new ArrayList<>();
    private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<>();
    private ArrayList<CompanyAddressDetailDao> companyAddressDetailDaos = new ArrayList<>();
    private ArrayList<ItemsDao> itemsDaos = new ArrayList<>();
    private ArrayList<LogsDao> logs = new ArrayList<>();
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();
    private ArrayList<ExpensesDao> expensesDaos = new ArrayList<>();
    private ArrayList<MyTimeDao> myTimeDaos = new ArrayList<>();
    private ArrayList<InvoiceDao> invoices = new ArrayList<>();
    private ArrayList<ExpenseCategoryDao> expenseCategories = new ArrayList<>();
    private ArrayList<SettingDao> settings = new ArrayList<>();
    private HashMap<String, LogsDao> logsByKey = new HashMap<>();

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
}
