package com.obrevio.tinyinvoice.fragment;

import app.util.AccessCallback;
import app.util.AppUtils;
import app.util.InvoiceFiles;
import app.base.common.data.InvoiceDatabase;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.DrawViewDataDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.parse.ParseUser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class EstimatesFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
	private static MyApplication app;
	private static FragmentActivity activity;
	public static File tempFile;
	public static String attachmentName = "";
	private int currentEstimateId = 0;
	private LinearLayout bottomLayout, taxLayout, discountLayout,
			deductedLayout, adjustmentLayout, creditLayout,vatLayout,tax2Layout;
	private TextView headerText2, amountPaidText, amountText2, listItemText,
			menuItemText, balanceText2, discountLabel, discountAmountText,
			balanceDueText, discountText, deductedAbbrText,deductedRateText, adjustmentAmount,greetingText,drawerTitleText;
	private TextView addressText, totalText, noteView, invoiceNumView,
			addItemText, summaryLabelText, summaryValueText;
	private RelativeLayout contentLayout;

	private InvoiceDatabase dbHelper;
	private InvoiceListAdapter estimatesAdapter;

	private Handler handler = new Handler(this);
	private HashMap<String, LogsDao> logsById = new HashMap<String, LogsDao>();
	private double discountPercent = 0d;

	private double discount = 0d;
	private double subTotal = 0d;
	private String status = "";
	private double balanceDue = 0d;
	private double totalMoney = 0;
	private double paidAmount = 0;
	private double creditMoney = 0;
	private double withHoldingMoney = 0;
	private String clientId;
	private String dueDate;
	private String invoiceId;
	private String paymentTerms;
	private String invoiceTag;
	private ArrayList<PayHistoryDao> payHistories;

	private Integer isSent;
	private String sortDate;
	private double singleTaxAmount;
	private double compoundTaxAmount;
    private String singleTaxAbbr;
    private String compoundTaxAbbr;
	private double withHoldingTax = 0d;
	private String folderId = "";
	private String invoiceType;
	private String firstTaxInclusive = "NO";
	private String secondTaxInclusive = "NO";
    private String invoiceSignDir;
	private String invoiceSign = "";
	private String invoicePhotoDir;
	private int taxType = 1;
	private boolean useSubTaxTwo = false;
	private double taxOneTotal = 0d;
	private double taxTwoTotal = 0d;
	private boolean useWithHolding;
	private String deductedAbbr;
	private double deductedTax = 0d;
	private double deductedTaxTotal = 0d;
	private boolean perItemInclusive = false;
	private double perItemTaxTotal = 0d;

	private String clientCompanyName = "";
	private String billingArea = "";
	private String billingCity = "";
	private String billingCountry = "";

	private String clientName2 = "";
	private String clientCountry = "";
	private String clientCompany = "";
	private String clientNotes ="";
	private String clientTerms = "";
	protected String clientFax = "";
	private String clientWebsite = "";

	private double shippingMoney = 0;
	private String shipDate ="";
	private String shipVia ="";
	private String shipTracking="";
	private String shipFob="";
	private long constantCreateDate = 0;
	private String smsSentStatus = "";
	private String sentStatus = "";

	private ArrayList<LogsDao> logs = new ArrayList<LogsDao>();

	private ArrayList<ClientDao> clients = new ArrayList<ClientDao>();

	private SharedPreferences prefs;

	private ClientDao client;
	public ArrayList<AttachmentDao> attachments = new ArrayList<AttachmentDao>();

	private String[] copyOptions = new String[0];

	boolean showItemDiscount;
	boolean showItemTax;

	// Collects the current screen values into a DrawViewDataDao and hands it to the application for the preview.
	private void saveDrawData() {
		DrawViewDataDao drawViewDataDao = new DrawViewDataDao();
		// A null type falls back to "Invoice" for the preview.
		if (invoiceType != null) {
			drawViewDataDao.setInvoiceType(invoiceType);
		} else {
			drawViewDataDao.setInvoiceType("Invoice");
		}

		drawViewDataDao.setInvoiceID(invoiceId);
		drawViewDataDao.setCompanyName(prefs.getString("currentCompany_Name", ""));
		drawViewDataDao.setBillToName(activity.getResources().getString(R.string.billto));
		drawViewDataDao.setClientName(clientCompanyName);
		drawViewDataDao.setClientAddress1(billingArea);
		drawViewDataDao.setClientAddress2(billingCity);
		drawViewDataDao.setClientAddress3(billingCountry);
		drawViewDataDao.setStatus(status);
		// getText().toString().trim() never returns null, so each of these checks always takes its
		// first branch.
		if(invoiceNumView.getText().toString().trim()!=null){
			clientTerms = invoiceNumView.getText().toString().trim();
		}
		drawViewDataDao.setInvoiceNumber(clientTerms);
		if(addItemText.getText().toString().trim()!=null){
			drawViewDataDao.setInvoiceDate(addItemText.getText().toString().trim());
		}else {
			drawViewDataDao.setInvoiceDate("");
		}
		if(paymentTerms!=null){
			drawViewDataDao.setInvoiceTerms(paymentTerms);
		}else {
			drawViewDataDao.setInvoiceTerms("");
		}
		// The due date goes through clientFax and is parsed with parseDate. When no due date is
		// set, today's date is shown in the saved date format, index 5 by default.
		clientFax = dueDate;
		if(clientFax!=null){
			drawViewDataDao.setInvoiceDuedate(AppUtils.formatDate(AppUtils.parseDate(clientFax),prefs.getInt("Date_formatIndex",5)));
		}else {
			drawViewDataDao.setInvoiceDuedate(AppUtils.formatDate(new Date(),prefs.getInt("Date_formatIndex",5)));
		}
		clientWebsite = noteView.getText().toString().trim();
		if(clientWebsite!=null){
			drawViewDataDao.setInvocieNote(clientWebsite);
		}else {
			drawViewDataDao.setInvocieNote("");
		}
		if(addressText.getText().toString().trim()!=null){
			drawViewDataDao.setSubTotal(addressText.getText().toString().trim());
		}else {
			drawViewDataDao.setSubTotal(prefs.getString("setting_currency", "$")+"0.00");
		}
		// Optional rows reach the preview only while their layout is visible; hidden rows are sent
		// as empty strings.
		if (discountLayout.getVisibility() == View.VISIBLE&&discountLabel.getText().toString().trim()!=null&&discountAmountText.getText().toString().trim()!=null) {
			drawViewDataDao.setDiscountPercent(discountPercent+"");
			drawViewDataDao.setDiscount(discountAmountText.getText().toString().trim());
		}else {
			drawViewDataDao.setDiscountPercent("");
			drawViewDataDao.setDiscount("");
		}
		if (vatLayout.getVisibility() == View.VISIBLE&&greetingText.getText().toString().trim()!=null&&drawerTitleText.getText().toString().trim()!=null) {
			drawViewDataDao.setVatStr(greetingText.getText().toString().trim());
			drawViewDataDao.setVatstrSales(drawerTitleText.getText().toString().trim());
		}else {
			drawViewDataDao.setVatStr("");
			drawViewDataDao.setVatstrSales("");
		}
		if (tax2Layout.getVisibility() == View.VISIBLE&&menuItemText.getText().toString().trim()!=null&&listItemText.getText().toString().trim()!=null) {
			drawViewDataDao.setTax2(menuItemText.getText().toString().trim());
			drawViewDataDao.setTax2Sales(listItemText.getText().toString().trim());
		}else {
			drawViewDataDao.setTax2("");
			drawViewDataDao.setTax2Sales("");
		}
		if(totalText.getText().toString().trim()!=null){
			drawViewDataDao.setTotal(totalText.getText().toString().trim());
		}else {
			drawViewDataDao.setTotal(prefs.getString("setting_currency", "$")+"0.00");
		}
		if(balanceText2.getText().toString().trim()!=null){
			drawViewDataDao.setPaid(balanceText2.getText().toString().trim());
		}else {
			drawViewDataDao.setPaid(prefs.getString("setting_currency", "$")+"0.00");
		}
		if(balanceDueText.getText().toString().trim()!=null){
			drawViewDataDao.setBalanceDue(balanceDueText.getText().toString().trim());
		}else {
			drawViewDataDao.setBalanceDue(prefs.getString("setting_currency", "$")+"0.00");
		}
		if(headerText2.getText().toString().trim()!=null){
			drawViewDataDao.setShippingMoney(headerText2.getText().toString().trim());
		}else {
			drawViewDataDao.setShippingMoney(prefs.getString("setting_currency", "$")+"0.00");
		}
		if (taxLayout.getVisibility() == View.VISIBLE&&discountText.getText().toString().trim()!=null&&amountText2.getText().toString().trim()!=null) {
			drawViewDataDao.setWithholdingtaxName(discountText.getText().toString().trim());
			drawViewDataDao.setWithholdingMoney(amountText2.getText().toString().trim());
		}else {
			drawViewDataDao.setWithholdingtaxName("");
			drawViewDataDao.setWithholdingMoney("");
		}
		if (creditLayout.getVisibility() == View.VISIBLE&&amountPaidText.getText().toString().trim()!=null) {
			drawViewDataDao.setCreditMoney(amountPaidText.getText().toString().trim());
		}else {
			drawViewDataDao.setCreditMoney("");
		}
		drawViewDataDao.setTaxtype(taxType);
		drawViewDataDao.setFirstInvoiceTaxInclusive(firstTaxInclusive);
		drawViewDataDao.setSecondInvoiceTaxInclusive(secondTaxInclusive);
		drawViewDataDao.setInvUseSubTaxTwo(useSubTaxTwo);
		drawViewDataDao.setInvTaxOneTotal(AppUtils.roundMoney(taxOneTotal));
		drawViewDataDao.setInvTaxTwoTotal(AppUtils.roundMoney(taxTwoTotal));
		drawViewDataDao.setInvUseWithHolding(useWithHolding);
		if (deductedLayout.getVisibility() == View.VISIBLE&&deductedAbbrText.getText().toString().trim()!=null&&deductedRateText.getText().toString().trim()!=null) {
			drawViewDataDao.setInvDeductedAbbr(deductedAbbrText.getText().toString().trim());
			drawViewDataDao.setInvDeductedTaxTotal(deductedRateText.getText().toString().trim());
		}else {
			drawViewDataDao.setInvDeductedAbbr("");
			drawViewDataDao.setInvDeductedTaxTotal("");
		}
		drawViewDataDao.setInvPerItemInclusive(perItemInclusive);
		if (adjustmentLayout.getVisibility() == View.VISIBLE&&adjustmentAmount.getText().toString().trim()!=null) {
			drawViewDataDao.setInvPerItemTaxTotal(adjustmentAmount.getText().toString().trim());
		}else {
			drawViewDataDao.setInvPerItemTaxTotal("");
		}
		drawViewDataDao.setShowItemDiscount(showItemDiscount);
		drawViewDataDao.setShowItemTax(showItemTax);
		drawViewDataDao.setPayDate(AppUtils.getPayDate(payHistories));
		drawViewDataDao.setShipTo_name(clientName2);
		drawViewDataDao.setShipTo_Address1(clientCountry);
		drawViewDataDao.setShipTo_Address2(clientCompany);
		drawViewDataDao.setShipTo_Address3(clientNotes);
		drawViewDataDao.setShipTrackingNumber(shipTracking);
		drawViewDataDao.setShipFob(shipFob);
		drawViewDataDao.setShipVia(shipVia);
		drawViewDataDao.setInvoiceSign(invoiceSign);
		// A ship date that parseDate cannot read is parsed again with the user's date format and
		// then reformatted. An empty or null ship date is passed through unchanged.
		if (!(shipDate == null || shipDate.equals(""))) {
			if (AppUtils.parseDate(shipDate) != null) {
				drawViewDataDao.setShipDate(AppUtils.formatDate(AppUtils.parseDate(shipDate),prefs.getInt("Date_formatIndex",5)));
			} else {
				drawViewDataDao.setShipDate(AppUtils.formatDate(AppUtils.parseDateByFormat(shipDate,prefs.getInt("Date_formatIndex",5)),prefs.getInt("Date_formatIndex",5)));
			}
		}else {
			drawViewDataDao.setShipDate(shipDate);
		}

		// The shared lists are cleared before refilling, so the preview never mixes in items from
		// an earlier invoice.
		app.drawAttachments.clear();
		app.drawAttachments.addAll(attachments);
		app.drawLogs.clear();
		app.drawLogs.addAll(logs);
		app.setDrawViewData(drawViewDataDao);
	}
	
	/**
	 * Copies src to dst in 5 KB chunks and overwrites dst. If the read or write throws, the
	 * streams are not closed.
	 */
	public static void copyFile(File src, File dst) throws IOException {
        FileInputStream in = new FileInputStream(src);
        BufferedInputStream inBuff = new BufferedInputStream(in);

        FileOutputStream out = new FileOutputStream(dst);
        BufferedOutputStream outBuff = new BufferedOutputStream(out);

        byte[] bytes = new byte[5 * 1024];
        int len = -1;
        while ((len = inBuff.read(bytes)) != -1) {
            outBuff.write(bytes, 0, len);
        }
        outBuff.flush();
        inBuff.close();
        outBuff.close();
        out.close();
        in.close();
    }

	// Copies the screen state into the given invoice, saving its logs and moving attachments and signature into the photo folder.
	private void fillInvoiceDao(InvoiceDao dao) {
		dao.setSubTotalNum(AppUtils.roundMoney(subTotal));
		dao.setDueDate(dueDate);
		dao.setDiscount(AppUtils.roundMoney(discount));
		dao.setDiscountPercent(AppUtils.roundMoney(discountPercent));
		dao.setMyCompoundTaxAbbr(compoundTaxAbbr);

		// The invoice type text "Credit Memos" is stored without its space, so later checks must
		// accept both spellings, as the status branch below does.
		if ("Credit Memos".equals(invoiceType)) {
			dao.setInvoiceType("CreditMemos");
		} else {
			dao.setInvoiceType(invoiceType);
		}

		dao.setMySingleTaxAbbr(singleTaxAbbr);

		dao.setIsSent(isSent);
		if ("Invoice".equals(invoiceType)) {
			// Stays -1 when the terms label matches no entry in the terms array, and that -1 is
			// passed to getTermsValue as is.
			int temp = -1;
			// The last matching index wins, because the loop keeps running after a match.
			for (int i = 0; i < AppUtils.getTermsArray(activity).length; i++) {
				if(AppUtils.getTermsLabel(activity,paymentTerms).equals(AppUtils.getTermsArray(activity)[i]))
					temp = i;
			}
			dao.setInvoiceTerms(AppUtils.getTermsValue(temp)+"");
			dao.setStatus(status);
			// A paid amount equal to or above the rounded total forces the status to "Paid",
			// overriding whatever status the screen held.
			if (Double.valueOf(paidAmount) >= Double
					.valueOf(AppUtils.roundMoney(totalMoney))) {
				dao.setStatus("Paid");
			}
		} else if ("Estimates".equals(invoiceType)
				|| "Purchase Orders".equals(invoiceType)
				|| "Credit Memos".equals(invoiceType)
				|| "CreditMemos".equals(invoiceType)) {
			dao.setInvoiceTerms("0");
			dao.setStatus(status);
		}

		// Builds a comma-joined id list with a trailing comma; for ids a and b the result is
		// "a,b,". No logs give an empty string.
		String logsstring = "";
		for (int i = 0; i < logs.size(); i++) {
			// A log counts as existing only when its id is non-null and is found in logsById;
			// every other log is inserted as new.
			boolean isnotnewlog = false;
			if (logs.get(i).getLogsID() != null) {
				LogsDao l = logsById.get(logs.get(i).getLogsID());
				if (l != null) {
					isnotnewlog = true;
				}
			}
			logs.get(i).setBelongInvoiceID(invoiceId);
			if (isnotnewlog) {
				// The sort tag is the log's position in the list, so reordering the list renumbers
				// the logs on the next save.
				logs.get(i).setSortTag(String.valueOf(i));
				logs.get(i).setAccessDate(AppUtils.formatAccessDate(new Date()));
				logs.get(i).setUpdataTag(1);
				String logsid = logs.get(i).getLogsID();
				// An existing log with an empty id is deleted and inserted again under a fresh
				// object id, rather than updated under the empty key.
				if(logsid.equals("")) {
					dbHelper.deleteLog(logs.get(i));
					logs.get(i).setLogsID(app.newObjectId());
					logs.get(i).setUpdataTag(1);
					logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
					dbHelper.insertLog(logs.get(i));
				}
				else {
					dbHelper.updateLog(logs.get(i));
				}
			} else {
				logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
				dbHelper.insertLog(logs.get(i));
			}

			// The id is read after the insert or update, so a freshly assigned id is the one
			// recorded.
			logsstring += "" + logs.get(i).getLogsID() + ",";
		}
		dao.setHasLogs(logsstring);
		dao.setInvoiceNum(invoiceNumView.getText().toString().trim());
		for (int i = 0; i < attachments.size(); i++) {
			File f = new File(attachments.get(i).getImagePath());
			// Without a signed-in Parse user, photos always go to the local storage-root folder
			// instead of invoicePhotoDir.
			if (ParseUser.getCurrentUser() == null) {
				invoicePhotoDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
			}
			// The target name is built from the invoice id and the list index, e.g. invoice "abc"
			// at index 1 gives "abc_1_.jpg". Moving an attachment to another index therefore
			// renames its file.
			File nf = new File(invoicePhotoDir + "/"
					+ dao.getInvoiceID() + "_" + i + "_" + ".jpg");
			// The file is renamed only when it exists and is not already at the target path. The
			// stored path is updated only in that case, so a missing file keeps its old path.
			if (f.exists() && !f.getPath().equals(nf.getPath())) {
				f.renameTo(nf);
				attachments.get(i).setImagePath(nf.getPath());
			}
			// Only the first four attachments are written to the invoice fields; any further
			// attachments are still renamed but not stored.
			switch (i) {
			case 0:
				dao.setInvoiceImage0(attachments.get(i).getImagePath());
				dao.setImageZeroName(attachments.get(i).getImageName());
				dao.setImageZeroDescription(attachments.get(i)
						.getImageDescription());
				break;
			case 1:
				dao.setInvoiceImage1(attachments.get(i).getImagePath());
				dao.setImageOneName(attachments.get(i).getImageName());
				dao.setImageOneDescription(attachments.get(i)
						.getImageDescription());
				break;
			case 2:
				dao.setInvoiceImage2(attachments.get(i).getImagePath());
				dao.setImageTwoName(attachments.get(i).getImageName());
				dao.setImageTwoDescription(attachments.get(i)
						.getImageDescription());
				break;
			case 3:
				dao.setInvoiceImage3(attachments.get(i).getImagePath());
				dao.setImageThreeName(attachments.get(i).getImageName());
				dao.setImageThreeDescription(attachments.get(i)
						.getImageDescription());
				break;

			default:
				break;
			}
		}

		// Payment history ids are joined the same way as the logs, each followed by a comma.
		String payhistorys = "";
		for (int i = 0; i < payHistories.size(); i++) {

			payhistorys += "" + payHistories.get(i).getPayHistoryID() + ",";
		}
		dao.setHasPayHistorys(payhistorys);
		dao.setMySingleTaxNum(AppUtils.roundRate(singleTaxAmount));
		dao.setMycompoundTaxNum(AppUtils.roundRate(compoundTaxAmount));
		dao.setInvTaxType(taxType);
		// The boolean flags are stored as 1 or 0.
		if (useSubTaxTwo) {
			dao.setInvUseSubTaxTwo(1);
		} else {
			dao.setInvUseSubTaxTwo(0);
		}
		if (useWithHolding) {
			dao.setInvUseWithHolding(1);
		} else {
			dao.setInvUseWithHolding(0);
		}
		if (perItemInclusive) {
			dao.setInvPerItemInclusive(1);
		} else {
			dao.setInvPerItemInclusive(0);

		}
		dao.setInvTaxOneTotal(taxOneTotal);
		dao.setInvTaxTwoTotal(taxTwoTotal);
		dao.setInvDeductedAbbr(deductedAbbr);

		dao.setInvDeductedTax(deductedTax);
		dao.setInvDeductedTaxTotal(deductedTaxTotal);
		dao.setInvPerItemTaxTotal(perItemTaxTotal);

		dao.setCreditMoney(AppUtils.roundMoney(creditMoney));
		dao.setWithHoldingTax(AppUtils.roundRate(withHoldingTax));
		dao.setWithHoldingMoney(AppUtils.roundMoney(withHoldingMoney));
		dao.setBelongFolderID(folderId);
		dao.setSmsSentStatus(smsSentStatus);
		dao.setSentStatus(sentStatus);
		dao.setConstantCreateDate(constantCreateDate);
		dao.setShippingMoney(AppUtils.roundMoney(shippingMoney));
		dao.setShipDate(shipDate);
		dao.setShipTracking(shipTracking);
		dao.setShipVia(shipVia);
		dao.setShipFOB(shipFob);
		dao.setSortDate(sortDate);
		dao.setFirstInvoiceTaxInclusive(firstTaxInclusive);
		dao.setSecondInvoiceTaxInclusive(secondTaxInclusive);
		dao.setNote(noteView.getText().toString().trim());
		dao.setBalanceDue(AppUtils.roundMoney(balanceDue));
		dao.setPaidNum(AppUtils.roundMoney(paidAmount));
		dao.setWhoHas(clientId);
		dao.setTotalMoney(AppUtils.roundMoney(totalMoney));
		dao.setUpdataTag(1);
		// A signature is moved only when a non-empty path is set; an empty signature is stored as
		// it is.
		if (invoiceSign != null && !"".equals(invoiceSign)) {
			File f = new File(invoiceSign);
			// A signature path outside the current signature folder sends the file to the local
			// storage-root folder.
			if (!invoiceSign.contains(invoiceSignDir)) {
				invoiceSignDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
			}
			if (ParseUser.getCurrentUser() == null) {
				invoiceSignDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
			}
			// The signature file name depends only on the invoice id, e.g. "abc_sign.png", so each
			// invoice has at most one signature file.
			File nf = new File(invoiceSignDir + "/"
					+ dao.getInvoiceID() + "_sign" + ".png");
			if (f.exists() && !f.getPath().equals(nf.getPath())) {
				f.renameTo(nf);
				invoiceSign = nf.getPath();
			}
		}
		dao.setInvoiceSign(invoiceSign);
		// Client fields are copied only when a client is selected; otherwise the client values
		// already on the invoice are kept.
		if (client != null) {
			dao.setBelongClientID(client.getClientDBID());
			dao.setInvoiceClientCompanyName(client.getCompany());
			dao.setInvoiceClientContactName(client.getContactName());
			dao.setInvoiceClientPhoneStr(client.getNowPhone());
			dao.setInvoiceClientMobileStr(client.getNowMobile());
			dao.setInvoiceClientFaxStr(client.getFax());
			dao.setInvoiceClientWebsiteStr(client.getWebsite());
			dao.setInvoiceClientEmailStr(client.getEmail());
			dao.setInvoiceClientBillingAreaAddress(client
					.getBillingAreaAddress());
			dao.setInvoiceClientBillingCityAddress(client
					.getBillingCityAddress());
			dao.setInvoiceClientBillingCountryAddress(client
					.getBillingCountryAddress());
			dao.setInvoiceClientShippingName(client.getShippingTo());
			dao.setInvoiceClientShippingAreaAddress(client
					.getShippingAreaAddress());
			dao.setInvoiceClientShippingCityAddress(client
					.getShippingCityAddress());
			dao.setInvoiceClientShippingCounrtyAddress(client
					.getShippingCounrtyAddress());
			dao.setInvoiceClientNoteStr(client.getNote());
		}
	}
	
	// Duplicates right away unless a reminder dialog is shown; the dialog's action then posts message 1004.
	private void confirmDuplicate(final String message) {
        // showFileDialog returning true means the dialog took over, so duplication happens later
        // through message 1004 carrying the same message. When it returns false, the copy is made
        // right away.
        if(!showFileDialog(currentEstimateId, "PAY08_H", "_1ST_DUPLICATE", 0, new AccessCallback() {
			
			@Override
			public void onAction() {
				Message msg = handler.obtainMessage();
                msg.what = 1004;
                msg.obj = message;
                handler.sendMessage(msg);
			}
		})) return;
		createCopy(message);
	}

}
