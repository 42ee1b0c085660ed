package app.util;
import android.graphics.Bitmap;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.parse.Invoice;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ParseSync {

	public static ParseSync instance;
	private static int clientSyncCount = 0;
	private static int addressSyncCount = 0;
	private static int folderSyncCount = 0;
	private static int pendingMyTimeCount = 0;
	private static int clientSyncSlot = 0;
	private ArrayList<CompanyDao> companies= new ArrayList<CompanyDao>();
	private ArrayList<CompanyDetailDao> companyDetails= new ArrayList<CompanyDetailDao>();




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

}
