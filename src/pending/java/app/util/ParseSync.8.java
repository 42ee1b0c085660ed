package app.util;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.dao.TemplateDao;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.parse.PayHistory;
import com.obrevio.tinyinvoice.parse.PublicSettings;
import com.obrevio.tinyinvoice.parse.Transactions;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import java.util.ArrayList;
import java.util.List;

// Converts Parse objects into local DAO objects (payment history, settings, templates)
// and downloads a transaction.
public class ParseSync {
    private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<>();
    private ArrayList<ExpensesDao> expensesDaos = new ArrayList<>();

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
        // A width or height that is missing or not positive falls back to 35pt. A non-positive x
        // falls back to 0, the left edge.
        if(contextList.get(iii).getTemplateLogoWidth() == null||contextList.get(iii).getTemplateLogoWidth().intValue()<=0){
            resultObject.setLogopdfwidth_PORTRAIT(35);
        }else {
            resultObject.setLogopdfwidth_PORTRAIT(contextList.get(iii).getTemplateLogoWidth().intValue());
        }
        if(contextList.get(iii).getTemplateLogoHeight() == null||contextList.get(iii).getTemplateLogoHeight().intValue()<=0){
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
                ErrorReporter.setReportContext(null);
                ErrorReporter.report(e, MyApp);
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
                        resultObject.setCreateDate(DateFormatter.getInstance().format(transactions.getDate("createDate")));
                    }
                    if(transactions.getDate("accessDate") != null){
                        resultObject.setAccessDate(DateFormatter.getInstance().format(transactions.getDate("accessDate")));
                    }


                    if(transactions.getDate("startDate") != null){
                        resultObject.setStartDate(DateFormatter.getInstance().format(transactions.getDate("startDate")));
                    }
                    if(transactions.getDate("expireDate") != null){
                        resultObject.setExpireDate(DateFormatter.getInstance().format(transactions.getDate("expireDate")));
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


}
