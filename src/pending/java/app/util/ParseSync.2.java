package app.util;

import app.db.DatabaseAccess;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.dao.TemplateDao;
import com.obrevio.tinyinvoice.parse.Client;
import com.obrevio.tinyinvoice.parse.Company;
import com.obrevio.tinyinvoice.parse.CompanyDetail;
import com.obrevio.tinyinvoice.parse.ExpenseCategory;
import com.obrevio.tinyinvoice.parse.PublicSettings;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Synchronizes the local data with Parse. The download methods run blocking Parse queries.
 */
public class ParseSync {

    public static ParseSync instance;
    private static int categorySyncCount = 0;
    private static int expenseCategorySyncSlot = 0;
    private static int clientSyncCount = 0;
    static int companySyncCount = 0;
    private static int companyDetailSyncCount = 0;
    private static int expenseSyncCount = 0;
    private ArrayList<ClientDao> clients = new ArrayList<ClientDao>();
    private ArrayList<CompanyDao> companies = new ArrayList<CompanyDao>();
    private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<CompanyDetailDao>();
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<PayHistoryDao>();
    private ArrayList<ExpenseCategoryDao> expenseCategories = new ArrayList<ExpenseCategoryDao>();
    int companyRetryCount = 0;
    int skippedClientCount = 0;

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

        AppLogger.logDebug("getUpPublicSettings_publicSettingsy:" + template.getTemplateLogoPosition_y());
        AppLogger.logDebug("getUpPublicSettings_publicSettingsx:" + template.getTemplateLogoPosition_x());
        return template;
    }

    /**
     * This downloads all clients modified after lastSync, 1000 per page.
     */
    private void downloadClients(long lastSync, long tempLastSync, MyApplication app, DatabaseAccess dbAccess) {
        AppLogger.logInfo("downloadClientsData22222==");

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
            ErrorReporter.setListener(null);
            ErrorReporter.handleParseError(e, app);
        }
        AppLogger.logInfo("downloadClientsData==" + resp.size());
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
                            AppLogger.logDebug("invoicedata:" + e.toString());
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
                dbAccess.replaceClient(client);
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
        AppLogger.logInfo("downloadCompanyData222222222");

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

            ErrorReporter.setListener(null);
            ErrorReporter.handleParseError(e, app);
        }
        AppLogger.logInfo("downloadCompanyData====" + resp.size());
        int i = 0;
        for (i = 0; i < resp.size(); i++) {
            if (resp.get(i).getACL() != null) {
                if (resp.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    AppLogger.logInfo("downloadCompanyData1111====" + i);
                    if (resp.get(i).getString("companyDBID") != null) {
                        try {
                            AppLogger.logInfo("downloadCompanyData1111222====" + i);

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

                                    companyDao.setImageInLocalpath(pa + dbimagepath);
                                }
                            }
                            companyRetryCount = 0;
                            companies.add(companyDao);

                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLogger.logDebug("invoicedata:" + e.toString());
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
        AppLogger.logInfo("downloadCompanyDetailData22222===");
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
            ErrorReporter.setListener(null);
            ErrorReporter.handleParseError(e, app);
        }
        AppLogger.logInfo("downloadCompanyDetailData===" + resp.size());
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
                            AppLogger.logDebug("invoicedata:" + e.toString());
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

            ErrorReporter.setListener(null);
            ErrorReporter.handleParseError(e, app);
        }
        AppLogger.logInfo("resdownloadExpenseCategoryData=222=" + res.size());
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
                            AppLogger.logDebug("invoicedata:" + e.toString());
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
                dbAccess.saveExpenseCategory(expenseCategoryDao);
            }
            dbAccess.getDatabase().setTransactionSuccessful();
            dbAccess.getDatabase().endTransaction();
            expenseCategories.clear();
            downloadExpenseCategories(lastSync, tempLastSync, app, dbAccess);

        }
    }
}
