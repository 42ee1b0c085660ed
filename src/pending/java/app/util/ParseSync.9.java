package app.util;

import android.content.SharedPreferences;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.parse.MyTime;
import com.obrevio.tinyinvoice.service.InvocieDueNoticeService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import app.db.DatabaseAccess;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/***
 *
 * Syncs local data with the Parse database.
 *
 * */

public class ParseSync {
    /**
     * Shared by every ParseSync instance and fixed to Locale.US, so amounts stored with a '.'
     * decimal separator parse the same on any device locale; "12.50" parses to 12.5. Under a
     * locale such as German the same text would read as 1250 or stop at the dot.
     */
    static DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
    private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<CompanyDetailDao>();
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<PayHistoryDao>();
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

}
