/*
 * Builds an A4 invoice-style PDF with iText from values gathered in a constructor. As a page-event
 * helper it also stamps a logo on page one and a "current / total" page number on every page. One
 * constructor copies an invoice's display data, the app preferences and the company profile into
 * string and flag fields, applying currency formatting. The other fills the same fields with fixed
 * sample content. generatePdf reads those fields top to bottom: it picks the output file, writes
 * the title, company and client header, calls addItemRows for the line items, then adds the notes,
 * payment details, totals, signature and an optional attachments section. The page-event callbacks
 * run inside iText while generatePdf adds content, so baseFont, the logo rectangle and
 * pageNumberTemplate must be ready before the first page ends.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.DrawViewDataDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.TemplateDao;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.InvoiceFiles;

/**
 * Registers itself with the writer in generatePdf, so layout state and page-event state share one
 * set of fields. Fields such as the shipping address lines, hasNonTaxableItems and pageCount are
 * changed while rendering, so a second generatePdf call on the same instance starts from those
 * changed values.
 */
public class InvoicePdfGenerator extends PdfPageEventHelper{
	/**
	 * Scratch font reassigned many times in generatePdf and addItemRows. Each block sets it before
	 * building its cells, so its value at any point depends on which block ran last.
	 */
	private Font currentFont;
	private Font bodyTextFont;
	private Font boldFont;
	private Font addressFont;
	/**
	 * Loaded from a TrueType asset with Identity-H encoding in both constructors. If loading
	 * throws, the error is only printed and the field stays null, yet every Font built later and
	 * the page-number drawing take it as their base font.
	 */
	private BaseFont baseFont;
	/**
	 * Container cell reused for the company column, the client/info column and the notes column.
	 * Each reuse starts from a new PdfPCell before elements are added.
	 */
	private PdfPCell sectionCell;
	private Paragraph lastParagraph;

	/**
	 * Set in generatePdf by a switch over pdfColorIndex values 1 to 11; any other index leaves it
	 * unset. It colours the large title and the item header row.
	 */
	private BaseColor themeColor;
	/**
	 * Starts at 1, and onEndPage adds one per finished page. Its value is written to preferences
	 * just before close(), when every page but the last has ended. For three pages: 1 + 2 = 3, and
	 * the third page ends inside close().
	 */
	private int pageCount;
	/**
	 * A 100x100 template created in onOpenDocument and placed after the "n / " text on every page
	 * by onEndPage. It is filled only in onCloseDocument, so every page shows the same final
	 * number.
	 */
	public PdfTemplate pageNumberTemplate;

	/**
	 * Line items read by index in addItemRows. The first constructor points this field at the
	 * application's own pdfLogDaos list; the sample constructor fills it with five entries.
	 */
	private ArrayList<LogsDao> logItems = new ArrayList<>();

	private String logoPath = "";
	/**
	 * Cleared by the first constructor when the selected template's isshowLogo value is 0. Both
	 * this and showLogoSetting must be true for drawLogo to draw.
	 */
	private boolean showLogo = true;
	/**
	 * Read from default_isshow_logo in the first constructor only. The sample constructor never
	 * sets it, so it stays false and drawLogo draws nothing for the sample.
	 */
	private boolean showLogoSetting;
	private String companyName = "";
	private String clientName = "";
	private String clientAddress1 = "";
	private String clientAddress2 = "";
	private String clientAddress3 = "";
	private String invoiceNumber = "";
	private String invoiceDate = "";
	private String dueDate = "";
	private String invoiceNote = "";
	private String subTotal = "";
	private String discountPercentText = "";
	private String discountAmount = "";
	private String vatText = "";
	private String vatSalesText = "";
	private String tax2Text = "";
	private String tax2SalesText = "";
	private String totalText = "";
	private String currencySymbol = "";
	private String invoiceType = "";
	private String billToName = "";
	private String shipToName = "";
	private String shipToAddress1 = "";
	private String shipToAddress2 = "";
	private String shipToAddress3 = "";
	private String shipDate = "";
	private String shipFob = "";
	private String shipTrackingNumber = "";
	private String shipVia = "";
	private MyApplication app;
	private SharedPreferences prefs;

	/**
	 * Path of the signature image taken from the invoice data. buildSignatureTable checks that it
	 * is non-empty and that the file exists before loading it.
	 */
	private String signaturePath = "";
	private String paidStampPath = "";
	private String invoiceStatus = "";
	private String payDateText = "";
	/**
	 * Set when AppUtils.isPaidInvoice returns true. It makes generatePdf place the buildPaidStamp
	 * table under the note.
	 */
	private boolean showPaidStamp = false;
	/**
	 * Set only by the sample constructor. For invoices it selects the fixed file name
	 * Invoice_typewriter.pdf instead of one built from the invoice number.
	 */
	private boolean useTypewriterTemplate = false;

	/**
	 * Screen width in pixels, set in generatePdf after document.open(). drawLogo divides by it to
	 * map the on-screen logo rectangle to PDF points, so it must be set before page one ends.
	 */
	private float pageWidthPx;
	private float usableHeightPx;

	/**
	 * On-screen logo rectangle in pixels, filled in generatePdf. It comes either from the saved
	 * template (top and bottom shifted by 200dp) or from a 56dp-wide box centred at the top. The
	 * non-pad fallback in drawLogo reads it.
	 */
	private float logoLeft, logoTop, logoRight, logoBottom;

	private CompanyDao companyDao;
	private String paypalAddress = "";
	private String makeCheques = "";
	private String extraInfo = "";
	private String otherPaymentInfo = "";
	private String bankName = "";
	private String beneficiaryName = "";
	private String accountNumber = "";
	private String mailingAddress = "";
	private String paymentInfoTitle = "";
	private String paypalTitle = "";
	private String checkTitle = "";
	private String bankTransferTitle = "";
	private String bankNameLabel = "";
	private String beneficiaryLabel = "";
	private String accountNumberLabel = "";
	private String otherLabel = "";
	/**
	 * Reassigned in generatePdf from the document type: true only for invoices. It controls the
	 * Paid row of the totals.
	 */
	private boolean showPaidRow = true;

	/**
	 * Picks the item layout and the tax rows. Type 3 adds a per-item tax column and a single tax
	 * total row. Type 1 shows the first, second and withholding rows, and type 2 the deducted row.
	 * Type 4 suppresses the non-taxable marker and the registration-number line. The sample
	 * constructor keeps the default 1.
	 */
	private int taxType = 1;
	private String firstTaxInclusive = "NO";
	private String secondTaxInclusive = "NO";
	private String withholdingTaxName = "";
	private boolean useSubTaxTwo = false;
	private String invTaxOneTotal = "";
	private String invTaxTwoTotal = "";
	private boolean useWithHolding;
	private String deductedAbbr;
	private String deductedTaxLabel = "";
	private String deductedTaxTotal = "";
	private boolean perItemInclusive = false;
	private String perItemTaxTotal = "";

	/**
	 * In the first constructor these two hold the negation of drawViewData's isShowItemDiscount
	 * and isShowItemTax. The sample constructor leaves both false, so those columns are hidden
	 * there.
	 */
	private boolean showItemDiscount = false;
	private boolean showItemTax = false;
	private String withholdingAmount = "";
	private String creditAmount = "";
	private String poNumber = "";
	/**
	 * When non-zero, the discount label in the totals gets the percentage appended, e.g.
	 * "(1.96%)".
	 */
	private int discountPercentMode = 0;
	/**
	 * Cleared in the first constructor when AppUtils.isDiscountValid rejects the formatted
	 * discount amount.
	 */
	private boolean showDiscountRow = true;
	private String originalBalanceDue = "";
	private String discountLabel;
	private long latestPaymentDate = 0;
	private String paidAmount = "$0.00";
	private String balanceDue = "";
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Each payment section is drawn only when its flag equals 1. The surrounding frame is drawn
	 * when any flag is non-zero and at least one payment field is filled.
	 */
	private int showPayPal = 1;
	private int showBankTransfer = 1;
	private int showCheques = 1;
	private Context appContext;
	private String shippingAmount = "";
	/**
	 * Set by addItemRows when it writes a "*"-marked row. generatePdf reads it only after
	 * addItemRows returns, to decide whether to print the non-taxable footnote.
	 */
	private boolean hasNonTaxableItems = false;

	private String companyAddressArea = "";
	private String companyAddressCity = "";
	private String companyAddressCountry = "";
	private String companyContactName = "";
	private String companyPhone = "";
	private String companyEmail = "";
	private String companyMobile = "";
	private String companyFax = "";
	private String companyWebsite = "";

	private String termsText = "";
	private int pdfColorIndex;
	private TemplateDao logoTemplate;
	/**
	 * Start empty, so the loops in generatePdf run zero times when no company profile exists.
	 * Otherwise they hold the profile's address detail and custom field text split into lines.
	 */
	private String[]  companyAddressLines = new String[0];
	private String[]  companyFieldLines = new String[0];

	/**
	 * Overwritten from the quantity_switch, rate_switch and amount_switch preferences at the start
	 * of generatePdf. This happens before addItemRows and the width builders read them, so both
	 * the cell count and the width count follow the same values.
	 */
	boolean showQuantity = true;
	boolean showRate = true;
	boolean showAmount = true;

	/**
	 * Copies everything generatePdf needs from drawViewData, the "tinyinvoice" preferences and the
	 * company profile into fields; nothing is drawn here. Amount strings end up already carrying
	 * the currency symbol, so generatePdf only places text.
	 */
	public InvoicePdfGenerator(Context context,DrawViewDataDao drawViewData,MyApplication app) {
		appContext = context;
		prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		pageCount = 1;

		try {
			// Font and currency are read together; if the font throws, currencySymbol is also left
			// at its empty default.
			baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf","Identity-H", false);
			currencySymbol = prefs.getString("setting_currency","$");
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The paid stamp is looked for as paid.png in the app's external pictures directory.
		// buildPaidStamp checks that the file exists, so a missing file just yields an empty stamp
		// table.
		File  paidStampFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),"paid.png");
		paidStampPath = paidStampFile.getPath();

		this.app = app;
		// The clear acts on the initially created list; the field then refers to app.pdfLogDaos
		// itself, so addItemRows reads the application's current items.
		logItems.clear();
		logItems = app.pdfLogDaos;
		discountLabel=prefs.getString("setting_discount",  "Discount on Subtotal");
		companyDao = app.getCompanyDao();
		pdfColorIndex = prefs.getInt("DEFULAT_PDFCOLOR", 10);
		showLogoSetting=prefs.getBoolean("default_isshow_logo",true);
		if (companyDao != null) {
			logoPath = companyDao.getImageInLocalpath();
			// Template chosen by the currentSetting_DBID preference. It supplies logo visibility
			// here, and the saved logo coordinates later read by generatePdf and drawLogo.
			logoTemplate = app.getDatabaseAccess().getTemplateBySettingId(prefs.getString("currentSetting_DBID", ""));
			if (logoTemplate != null && logoTemplate.getIsshowLogo() != null && logoTemplate.getIsshowLogo() == 0) {
				showLogo = false;
			}

			companyAddressLines=new String[0];
			// Each non-empty line from the address detail and the custom field content later
			// becomes its own row in the company column.
			companyAddressLines = AppUtils.splitLines(companyDao.getCompanyAddressDetail());
			companyFieldLines=new String[0];
			companyFieldLines = AppUtils.splitLines(companyDao.getCompanyFieldContent());
		}

		// Plural type names are mapped to the singular ones that generatePdf compares against. Any
		// value that matches none of its checks ends up in the final else branches there, which
		// use the credit memo title and number label.
		invoiceType = drawViewData.getInvoiceType();
		if (invoiceType.equals("Estimates")){
			invoiceType = "Estimate";
		}else if (invoiceType.equals("Purchase Orders")){
			invoiceType = "Purchase Order";
		}else if (invoiceType.equals("Credit Memos")||invoiceType.equals("CreditMemos")){
			invoiceType = "Credit Memo";
		}
		companyName = drawViewData.getCompanyName();
		billToName = drawViewData.getBillToName();
		clientName = drawViewData.getClientName();
		clientAddress1 = drawViewData.getClientAddress1();
		clientAddress2 = drawViewData.getClientAddress2();
		clientAddress3 = drawViewData.getClientAddress3();
		invoiceNumber = drawViewData.getInvoiceNumber();
		invoiceDate = drawViewData.getInvoiceDate();
		dueDate = drawViewData.getInvoiceDuedate();
		signaturePath = drawViewData.getInvoiceSign();
		invoiceNote = drawViewData.getInvocieNote();
		subTotal = drawViewData.getSubTotal();
		discountPercentText = drawViewData.getDiscountPercent();
		discountAmount = drawViewData.getDiscount();
		vatText = drawViewData.getVatStr();
		vatSalesText = drawViewData.getVatstrSales();
		tax2Text = drawViewData.getTax2();
		tax2SalesText = drawViewData.getTax2Sales();
		totalText = drawViewData.getTotal();
		withholdingTaxName = drawViewData.getWithholdingtaxName();
		withholdingAmount = drawViewData.getWithholdingMoney();
		creditAmount = drawViewData.getCreditMoney();
		paidAmount = drawViewData.getPaid();
		balanceDue = drawViewData.getBalanceDue();
		shippingAmount = drawViewData.getShippingMoney();
		// The pay date is parsed and re-rendered with the Date_formatIndex preference (default 5);
		// it is shown only under the paid stamp.
		payDateText = AppUtils.formatDate(AppUtils.parseDate(drawViewData.getPayDate()),
				prefs.getInt("Date_formatIndex", 5));
		invoiceStatus = drawViewData.getStatus();
		originalBalanceDue = drawViewData.getOriginal_balanceDue();
		// Each amount string has the ₹ sign replaced by "Rs." before the formatCurrency calls
		// below, e.g. "₹1,000.00" becomes "Rs.1,000.00".
		if(subTotal.contains("₹")){
			subTotal = subTotal.replace("₹","Rs.");
		}
		if(discountAmount.contains("₹")){
			discountAmount = discountAmount.replace("₹","Rs.");
		}
		if(vatSalesText.contains("₹")){
			vatSalesText = vatSalesText.replace("₹","Rs.");
		}
		if(tax2SalesText.contains("₹")){
			tax2SalesText = tax2SalesText.replace("₹","Rs.");
		}
		if(totalText.contains("₹")){
			totalText = totalText.replace("₹","Rs.");
		}
		if(withholdingAmount.contains("₹")){
			withholdingAmount = withholdingAmount.replace("₹","Rs.");
		}
		if(creditAmount.contains("₹")){
			creditAmount = creditAmount.replace("₹","Rs.");
		}
		if(paidAmount.contains("₹")){
			paidAmount = paidAmount.replace("₹","Rs.");
		}
		if(balanceDue.contains("₹")){
			balanceDue = balanceDue.replace("₹","Rs.");
		}
		if(shippingAmount.contains("₹")){
			shippingAmount = shippingAmount.replace("₹","Rs.");
		}
		// Applies the currency symbol from preferences (default "$") to every amount shown in the
		// totals block. The tax labels vatText and tax2Text are left as they are.
		creditAmount = AppUtils.formatCurrency(currencySymbol, creditAmount);
		subTotal = AppUtils.formatCurrency(currencySymbol, subTotal);
		discountAmount = AppUtils.formatCurrency(currencySymbol, discountAmount);
		vatSalesText = AppUtils.formatCurrency(currencySymbol, vatSalesText);
		tax2SalesText = AppUtils.formatCurrency(currencySymbol, tax2SalesText);
		totalText = AppUtils.formatCurrency(currencySymbol, totalText);
		paidAmount = AppUtils.formatCurrency(currencySymbol, paidAmount);
		balanceDue = AppUtils.formatCurrency(currencySymbol, balanceDue);
		shippingAmount = AppUtils.formatCurrency(currencySymbol, shippingAmount);
		withholdingAmount = AppUtils.formatCurrency(currencySymbol, withholdingAmount);
		originalBalanceDue = AppUtils.formatCurrency(currencySymbol, originalBalanceDue);
		taxType = drawViewData.getTaxtype();
		firstTaxInclusive = drawViewData.getFirstInvoiceTaxInclusive();
		secondTaxInclusive = drawViewData.getSecondInvoiceTaxInclusive();
		useSubTaxTwo = drawViewData.isInvUseSubTaxTwo();
		invTaxOneTotal = drawViewData.getInvTaxOneTotal();
		invTaxTwoTotal = drawViewData.getInvTaxTwoTotal();
		useWithHolding = drawViewData.isInvUseWithHolding();
		deductedAbbr = drawViewData.getInvDeductedAbbr();
		deductedTaxLabel = drawViewData.getInvDeductedTax();
		deductedTaxTotal = drawViewData.getInvDeductedTaxTotal();
		perItemInclusive = drawViewData.isInvPerItemInclusive();
		perItemTaxTotal = drawViewData.getInvPerItemTaxTotal();
		// Both flags store the opposite of the values drawViewData reports.
		showItemDiscount = !drawViewData.isShowItemDiscount();
		showItemTax = !drawViewData.isShowItemTax();
		deductedTaxTotal = AppUtils.formatCurrency(currencySymbol,deductedTaxTotal);
		perItemTaxTotal = AppUtils.formatCurrency(currencySymbol,perItemTaxTotal);
		// Shipping values are copied only when setting_shippingfields is on; otherwise they stay
		// "" and generatePdf skips the shipping block under the same preference.
		if(prefs.getBoolean("setting_shippingfields",false)){
			shipToName  = drawViewData.getShipTo_name();
			shipToAddress1 = drawViewData.getShipTo_Address1();
			shipToAddress2 = drawViewData.getShipTo_Address2();
			shipToAddress3 = drawViewData.getShipTo_Address3();
			shipDate = drawViewData.getShipDate();
			shipFob = drawViewData.getShipFob();
			shipTrackingNumber = drawViewData.getShipTrackingNumber();
			shipVia = drawViewData.getShipVia();
		}
		// Whether the paid stamp appears is decided from the formatted balance due, subtotal and
		// status.
		if (AppUtils.isPaidInvoice(currencySymbol, balanceDue, subTotal, invoiceStatus)) {
			showPaidStamp = true;
		}
		if (!AppUtils.isDiscountValid(currencySymbol, discountAmount)) {
			showDiscountRow = false;
		}
		poNumber = drawViewData.getPoNumber();
		// The null checks keep these fields at "", so the "".equals tests in generatePdf alone
		// decide which payment rows are shown.
		if(drawViewData.getPaypal_address() != null){
			paypalAddress = drawViewData.getPaypal_address();
		}
		if (drawViewData.getMake_cheques() != null){
			makeCheques = drawViewData.getMake_cheques();
		}
		if (drawViewData.getPaymentinfo_other() != null){
			otherPaymentInfo = drawViewData.getPaymentinfo_other();
		}
		if (drawViewData.getBank_name() != null){
			bankName = drawViewData.getBank_name();
		}
		if (drawViewData.getBeneficiary_name() != null){
			beneficiaryName = drawViewData.getBeneficiary_name();
		}
		if (drawViewData.getBeneficiary_account_number() != null){
			accountNumber = drawViewData.getBeneficiary_account_number();
		}
		if (drawViewData.getAddress() != null){
			mailingAddress = drawViewData.getAddress();
		}
		discountPercentMode = drawViewData.getIsUseDiscountPercent();
		latestPaymentDate = drawViewData.getLatestPaymentDate();
		showPayPal = drawViewData.getInvIsShowPayPalOn();
		showBankTransfer = drawViewData.getInvIsShowBankTransferOn();
		showCheques = drawViewData.getInvIsShowChequesOn();
		// Terms type 8 is shown as the day count plus the textview_days string, e.g. days 45 gives
		// "45 " followed by that string. Every other type uses the label from
		// AppUtils.getTermsLabel.
		if (AppUtils.getTermsType(drawViewData.getInvoiceTerms()) == 8) {
			termsText = drawViewData.getInvoiceTermsDays() + " " + context.getString(R.string.textview_days);
		} else {
			termsText = AppUtils.getTermsLabel(context, drawViewData.getInvoiceTerms());
		}
		// Each payment label prefers a user-edited preference value and falls back to the string
		// resource when the key is absent.
		paymentInfoTitle = prefs.getString("paymentinfo_paymentinfo_textview",context.getResources().getString(R.string.paymentinfo));
		paypalTitle = prefs.getString("paymentinfo_viapaypal_textview",context.getResources().getString(R.string.paypal_address_title));
		checkTitle = prefs.getString("paymentinfo_bycheck_textview",context.getResources().getString(R.string.by_check_title));
		bankTransferTitle = prefs.getString("paymentinfo_banktransfer_textview",context.getResources().getString(R.string.bank_transfer_title));
		bankNameLabel = prefs.getString("paymentinfo_bankname_textview",context.getResources().getString(R.string.bankname));
		beneficiaryLabel = prefs.getString("paymentinfo_beneficiaryname_textview",context.getResources().getString(R.string.beneficiary));
		accountNumberLabel = prefs.getString("paymentinfo_accountnumber_textview",context.getResources().getString(R.string.accountnumber));
		otherLabel = context.getResources().getString(R.string.other);
		if (companyDao!=null){
			companyAddressArea=companyDao.getAddressArea();
			companyAddressCity=companyDao.getAddressCity();
			companyAddressCountry=companyDao.getAddressCountry();
			companyContactName=companyDao.getCompanyContactName();
			companyPhone=companyDao.getCompanyPhoneNum();
			companyEmail=companyDao.getCompanyEmail();
			companyMobile=companyDao.getCompanyMobileNum();
			companyFax=companyDao.getCompanyFax();
			companyWebsite=companyDao.getAddressWebsite();
		}
	}

	/**
	 * Returns a one-column table holding the stamp image scaled to 100x50 points, with the pay
	 * date beneath it in the hint_paid colour. When the path is empty, the file is missing or
	 * iText cannot load it, the table has no cells; generatePdf still adds it.
	 */
	private PdfPTable buildPaidStamp() {
		PdfPTable paidTable = new PdfPTable(1);
		boolean hasPaidImage = false;

		if (paidStampPath != null && !paidStampPath.equals("")) {
			File paidFile = new File(paidStampPath);
			if (paidFile.exists()) {
				paidTable.setWidthPercentage(100);

				Image paidImage = null;
				try {

					paidImage = Image.getInstance(paidStampPath);
					hasPaidImage = true;
				} catch (Exception e) {
					hasPaidImage = false;
				}

				if (hasPaidImage == true) {
					paidImage.scaleAbsolute(100, 50);
					PdfPCell paidImageCell = new PdfPCell(paidImage, false);
					paidImageCell.setBorder(0);
					paidImageCell.setPaddingLeft(30);
					paidImageCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
					paidImageCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
					paidImageCell.setIndent(10);
					paidTable.addCell(paidImageCell);
					paidTable.setWidthPercentage(100);

					Font paidDateFont = new Font(baseFont, 11, Font.NORMAL, new BaseColor(appContext.getResources().getColor(R.color.hint_paid)));
					Paragraph dateParagraph = new Paragraph(payDateText, paidDateFont);
					PdfPCell dateCell = new PdfPCell(dateParagraph);
					dateCell.setBorderWidth(0f);
					dateCell.setUseAscender(true);
					dateCell.setUseDescender(true);
					dateCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
					dateCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
					// The date is padded 52 points from the left while the image cell uses 30,
					// which shifts the date to the right of the image's left edge.
					dateCell.setPaddingLeft(52);
					dateCell.setIndent(10);
					paidTable.addCell(dateCell);
					paidTable.setWidthPercentage(100);

				}
			}
		}
		return paidTable;
	}

	/**
	 * Returns a one-column table with the signature image scaled to 90x30 points, or an empty
	 * table when the path is empty, the file is missing or loading fails. generatePdf places it
	 * under the totals.
	 */
	private PdfPTable buildSignatureTable() {
		PdfPTable signatureTable = new PdfPTable(1);
		boolean hasSignatureImage = false;

		if (signaturePath != null && !signaturePath.equals("")) {
			File signatureFile = new File(signaturePath);
			if (signatureFile.exists()) {
				signatureTable.setWidthPercentage(100);

				Image signatureImage = null;
				try {

					signatureImage = Image.getInstance(signaturePath);
					hasSignatureImage = true;
				} catch (Exception e) {
					hasSignatureImage = false;
				}

				if (hasSignatureImage == true) {
					signatureImage.scaleAbsolute(90, 30);
					AppLog.logSecondary("scaleAbsolute");
					PdfPCell imageCell = new PdfPCell(signatureImage, false);
					imageCell.setBorder(0);
					// Right alignment with 220 points of right padding keeps the signature well
					// inside the totals column instead of at its right edge.
					imageCell.setPaddingRight(220);
					imageCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
					imageCell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
					imageCell.setIndent(10);
					signatureTable.addCell(imageCell);
				}
			}
		}
		return signatureTable;
	}

	/**
	 * Called only from onEndPage for page one. It draws straight onto the page content at absolute
	 * coordinates, so it neither takes nor moves flowing text. Nothing is drawn when either
	 * visibility flag is false, the path is empty, the file is missing or iText cannot read the
	 * image.
	 */
	private void drawLogo(PdfWriter writer, Document document) throws DocumentException {
		if (showLogo && showLogoSetting) {
			if (logoPath != null && !"".equals(logoPath)) {
				File logoFile = new File(logoPath);
				if (logoFile.exists()) {
					boolean logoLoaded = false;
					Image logoImage = null;
					try {
						logoImage = Image.getInstance(logoPath);
						logoLoaded = true;
					} catch (Exception ignored) {
					}

					if (logoLoaded) {
						// A template counts as usable only when width and height are non-zero and
						// neither x nor y is the -10000 marker. Both device branches read the
						// PORTRAIT values.
						if (prefs.getBoolean("isPad", false)) {
							if (logoTemplate == null || (logoTemplate.getLogopdfwidth_PORTRAIT() == 0 || logoTemplate.getLogopdfheight_PORTRAIT() == 0 || logoTemplate.getLogopdf_x_PORTRAIT() == -10000 || logoTemplate.getLogopdf_y_PORTRAIT() == -10000)) {
								// Fallback on a pad: a square of 36dp, left edge at 297 minus half
								// its side (297 is about half of A4's 595-point width), top edge
								// at the 842-point page top. At density 2 the side is 72.5, x is
								// 260.75 and y is 769.5.
								logoImage.scaleAbsolute(dpToPx(36, appContext), dpToPx(36, appContext));
								logoImage.setAbsolutePosition((297 - dpToPx(36, appContext) / 2), (842 - dpToPx(36, appContext)));
							} else {
								logoImage.scaleAbsolute(logoTemplate.getLogopdfwidth_PORTRAIT(), logoTemplate.getLogopdfheight_PORTRAIT());
								logoImage.setAbsolutePosition(logoTemplate.getLogopdf_x_PORTRAIT(), logoTemplate.getLogopdf_y_PORTRAIT());
							}
						} else {
							if (logoTemplate == null || (logoTemplate.getLogopdfwidth_PORTRAIT() == 0 || logoTemplate.getLogopdfheight_PORTRAIT() == 0 || logoTemplate.getLogopdf_x_PORTRAIT() == -10000 || logoTemplate.getLogopdf_y_PORTRAIT() == -10000)) {
								Bitmap logoBitmap = BitmapUtils.loadBitmap(logoPath);
								// Fallback on a phone: the screen rectangle is scaled by page
								// width over screen width, and the height keeps the bitmap's
								// aspect ratio. Example: 1080px screen at density 3 with a square
								// logo gives logoLeft 455.75 and width 168.5px; the ratio 595/1080
								// ≈ 0.551 gives about 92.8 points wide at x ≈ 251.1.
								logoImage.scaleAbsolute(
										(logoRight - logoLeft) * document.getPageSize().getWidth() / pageWidthPx,
										logoBitmap.getHeight() * (logoRight - logoLeft) * document.getPageSize().getWidth() / pageWidthPx / logoBitmap.getWidth());
								float logoAbsoluteX = (logoLeft) * document.getPageSize().getWidth() / pageWidthPx;
								// PDF y grows upward from the bottom while the screen rectangle is
								// measured from the top. The scaled bottom edge is therefore
								// subtracted from the page height, giving the image's lower-left
								// corner; in the example above 842 − 168.5 × 0.551 ≈ 749.2.
								float logoAbsoluteY = (document.getPageSize().getHeight()) - (logoBottom) * document.getPageSize().getWidth() / pageWidthPx;
								logoImage.setAbsolutePosition(logoAbsoluteX, logoAbsoluteY);
							} else {
								logoImage.scaleAbsolute(logoTemplate.getLogopdfwidth_PORTRAIT(), logoTemplate.getLogopdfheight_PORTRAIT());
								logoImage.setAbsolutePosition(logoTemplate.getLogopdf_x_PORTRAIT(), logoTemplate.getLogopdf_y_PORTRAIT());
							}

						}
						PdfContentByte cb = writer.getDirectContent();
						// Added to the direct content, so the image sits over whatever page-one
						// content is already at that spot.
						cb.addImage(logoImage);
						cb.stroke();
					}
				}
			}
		}
	}



	/**
	 * Builds the final width array for an item row. Precondition: widthsList already holds the
	 * leading spacer width, anchorIndex is where the description width goes, and base lists the
	 * description width first and the trailing spacer last. Starting from totalGap, the sum of the
	 * description and data column widths, it skips the first emptyCellCount data entries, appends
	 * the rest and subtracts each, so the description absorbs the width of every hidden column.
	 * Entries are dropped by position from the front, not by which toggle is off.
	 */
	private float[] adjustWidths(float[] base, int emptyCellCount, float totalGap, List<Float> widthsList, int anchorIndex) {
		// Reserve the anchor slot; its final width is set after the remaining columns are subtracted
		widthsList.add(anchorIndex, totalGap);
		// Add the columns after the hidden ones and subtract each from the total
		for (int z = emptyCellCount + 1; z < base.length - 1; z++) {
			widthsList.add(base[z]);
			totalGap -= base[z];
		}

		// The anchor column takes the width left over
		widthsList.set(anchorIndex, totalGap);
		widthsList.add(base[base.length - 1]);
		// PdfPTable takes a primitive float array, so the boxed list is copied out.
		float[] myNeedWidths = new float[widthsList.size()];
		for (int z = 0; z < widthsList.size(); z++) {
			myNeedWidths[z] = widthsList.get(z);
		}
		return myNeedWidths;
	}

	/**
	 * With arguments (0.02, 1, 0.2, 0.3, 0.3, 0.4, 0.02) the shared width is 1 + 0.2 + 0.3 + 0.3 +
	 * 0.4 = 2.2. With all shown the result is [0.02, 1.0, 0.2, 0.3, 0.3, 0.4, 0.02]. With rate
	 * hidden, hiddenCount is 1 and the loop starts at index 2, giving [0.02, 1.2, 0.3, 0.3, 0.4,
	 * 0.02]: six widths for spacer, description, three columns and spacer. The total stays 2.24.
	 */
	private float[] buildItemWidths7(float itemWidth, float any3, float any4, float any6, float any7, float any8, float item) {
		float[] baseWidth = new float[]{any3, any4, any6, any7, any8, item};
		// hiddenCount must equal the number of toggled cells that addItemRows leaves out of each
		// row. Otherwise the width count and the cell count of a row differ and cells shift
		// between rows.
		int hiddenCount = (showQuantity ? 0 : 1) +
				(showRate ? 0 : 1) +
				(showItemDiscount ? 0 : 1) +
				(showAmount ? 0 : 1);
		float emptyWidth = any3 + any4 + any6 + any7 + any8;
		List<Float> widths = new ArrayList<>(7 - hiddenCount);
		widths.add(itemWidth);
		return adjustWidths(baseWidth, hiddenCount, emptyWidth, widths, 1);
	}

	/**
	 * Same scheme with the tax column included. Arguments (0.02, 0.8, 0.2, 0.3, 0.3, 0.3, 0.4,
	 * 0.02) give a shared width of 2.3, and with all shown [0.02, 0.8, 0.2, 0.3, 0.3, 0.3, 0.4,
	 * 0.02], totalling 2.34.
	 */
	private float[] buildItemWidths8(float itemWidth, float any3, float any4, float any5, float any6, float any7, float any8, float item) {
		float[] baseWidth = new float[]{any3, any4, any5, any6, any7, any8, item};
		int hiddenCount = (showQuantity ? 0 : 1) +
				(showRate ? 0 : 1) +
				(showItemDiscount ? 0 : 1) +
				(showItemTax ? 0 : 1) +
				(showAmount ? 0 : 1);
		float emptyWidth = any3 + any4 + any5 + any6 + any7 + any8;
		List<Float> widths = new ArrayList<>(8 - hiddenCount);
		widths.add(itemWidth);
		return adjustWidths(baseWidth, hiddenCount, emptyWidth, widths, 1);
	}

	/**
	 * Builds one outer one-column table. Its first row is a boxed header table of column titles,
	 * its second an empty top-bordered cell, and each item after that is a nested table inside a
	 * cell with only side borders. The taxType 3 branch adds a tax column. Items are read by index
	 * up to itemCount, so itemCount must not exceed logItems.size(); generatePdf passes the size.
	 * Quantity, rate and flat discount strings go through Double.parseDouble, so a non-numeric
	 * value throws NumberFormatException out of generatePdf.
	 */
	private void addItemRows(Context context, Document document, int itemCount) throws DocumentException {
		PdfPTable itemTable = new PdfPTable(1);
		itemTable.setWidthPercentage(100);
		if (taxType != 3) {
			// The header and every item row call the same width builder with the same arguments,
			// so their columns line up vertically.
			float[] bodyTableWidth = buildItemWidths7(0.02f,1,0.2f,0.3f,0.3f,0.4f,0.02f);
			PdfPTable myBodyTable = new PdfPTable(bodyTableWidth);
			currentFont = new Font(baseFont, 12, Font.BOLD, themeColor);
			// The leading and trailing empty cells fill the 0.02 spacer columns at each end of the
			// row.
			PdfPCell emptyHacCell = new PdfPCell(new Paragraph("", currentFont));
			emptyHacCell.setMinimumHeight(25f);
			emptyHacCell.setBorderWidth(0f);
			emptyHacCell.setUseAscender(true);
			emptyHacCell.setUseDescender(true);
			emptyHacCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			myBodyTable.addCell(emptyHacCell);
			myBodyTable.setWidthPercentage(100);

			Paragraph pHDESC = new Paragraph(prefs.getString("items_description_textview", context
					.getResources().getString(R.string.description)), currentFont);
			PdfPCell colHDESC = new PdfPCell(pHDESC);
			colHDESC.setMinimumHeight(25f);
			colHDESC.setBorderWidth(0f);
			colHDESC.setUseAscender(true);
			colHDESC.setPaddingLeft(5f);
			colHDESC.setUseDescender(true);
			colHDESC.setVerticalAlignment(Element.ALIGN_MIDDLE);
			myBodyTable.addCell(colHDESC);
			myBodyTable.setWidthPercentage(100);

			if (showQuantity) {
				Paragraph pHQTY = new Paragraph(prefs.getString("items_quantity_textview", context.getResources().getString(R.string.qty)), currentFont);
				PdfPCell colHQTY = new PdfPCell(pHQTY);
				colHQTY.setBorder(0);
				colHQTY.setUseAscender(true);
				colHQTY.setUseDescender(true);
				colHQTY.setVerticalAlignment(Element.ALIGN_MIDDLE);
				colHQTY.setHorizontalAlignment(Element.ALIGN_RIGHT);
				// Only the right-most visible column gets 5 points of right padding, keeping its
				// text off the frame. Quantity gets it only when amount, discount and rate are all
				// hidden.
				if (!showAmount && !showItemDiscount && !showRate) {
					colHQTY.setPaddingRight(5f);
				}
				myBodyTable.addCell(colHQTY);
				myBodyTable.setWidthPercentage(100);
			}

			if (showRate) {
				Paragraph pHPRICE = new Paragraph(prefs.getString("items_rate_textview", context.getResources()
						.getString(R.string.rate)), currentFont);
				PdfPCell colHPRICE = new PdfPCell(pHPRICE);
				colHPRICE.setBorder(0);
				colHPRICE.setUseAscender(true);
				colHPRICE.setUseDescender(true);
				colHPRICE.setVerticalAlignment(Element.ALIGN_MIDDLE);
				colHPRICE.setHorizontalAlignment(Element.ALIGN_RIGHT);
				if (!showAmount && !showItemDiscount) {
					colHPRICE.setPaddingRight(5f);
				}
				myBodyTable.addCell(colHPRICE);
				myBodyTable.setWidthPercentage(100);
			}

			if (showItemDiscount) {
				Paragraph discountText = new Paragraph(prefs.getString("items_discount_textview", context
						.getResources().getString(R.string.discount)), currentFont);
				PdfPCell discountCell = new PdfPCell(discountText);
				discountCell.setBorder(0);
				discountCell.setUseAscender(true);
				discountCell.setUseDescender(true);
				discountCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				discountCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				if (!showAmount) {
					discountCell.setPaddingRight(5f);
				}
				myBodyTable.addCell(discountCell);
				myBodyTable.setWidthPercentage(100);
			}

			if (showAmount) {
				Paragraph pHAMOUNT = new Paragraph(prefs.getString("items_amount_textview", context.getResources()
						.getString(R.string.amount)), currentFont);
				PdfPCell colHAMOUNT = new PdfPCell(pHAMOUNT);
				colHAMOUNT.setBorder(0);
				colHAMOUNT.setHorizontalAlignment(Element.ALIGN_RIGHT);
				colHAMOUNT.setUseAscender(true);
				colHAMOUNT.setUseDescender(true);
				colHAMOUNT.setPaddingRight(5f);
				colHAMOUNT.setVerticalAlignment(Element.ALIGN_MIDDLE);
				myBodyTable.addCell(colHAMOUNT);
				myBodyTable.setWidthPercentage(100);
			}


			PdfPCell emptyHacCellbut = new PdfPCell(new Paragraph("", currentFont));
			emptyHacCellbut.setMinimumHeight(25f);
			emptyHacCellbut.setBorderWidth(0f);
			emptyHacCellbut.setUseAscender(true);
			emptyHacCellbut.setUseDescender(true);
			emptyHacCellbut.setVerticalAlignment(Element.ALIGN_MIDDLE);
			myBodyTable.addCell(emptyHacCellbut);
			myBodyTable.setWidthPercentage(100);


			// Wrapping the header in a fully bordered cell draws the closed box around the column
			// titles.
			PdfPCell tableContent = new PdfPCell();
			tableContent.addElement(myBodyTable);
			tableContent.setUseAscender(true);
			tableContent.setUseDescender(true);
			tableContent.setBorderWidthLeft(1);
			tableContent.setBorderWidthRight(1);
			tableContent.setBorderWidthTop(1);
			tableContent.setBorderWidthBottom(1);
			tableContent.setBorderColorLeft(BaseColor.BLACK);
			tableContent.setBorderColorRight(BaseColor.BLACK);
			tableContent.setBorderColorTop(BaseColor.BLACK);
			tableContent.setBorderColorBottom(BaseColor.BLACK);
			tableContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
			tableContent.setMinimumHeight(20f);
			tableContent.setColspan(1);
			itemTable.addCell(tableContent);



			// Only its 1-point top border is drawn. It becomes the line that closes the item frame
			// at the bottom of each page.
			PdfPCell tableFooter = new PdfPCell(new Paragraph("", currentFont));
			tableFooter.setUseAscender(true);
			tableFooter.setUseDescender(true);
			tableFooter.setMinimumHeight(5f);
			tableFooter.setBorder(0);
			tableFooter.setBorderColorTop(BaseColor.BLACK);
			tableFooter.setBorderWidthTop(1);
			tableFooter.setVerticalAlignment(Element.ALIGN_MIDDLE);
			tableFooter.setColspan(1);
			itemTable.addCell(tableFooter);

			// iText counts footer rows inside the header rows. The first row (the titles box)
			// therefore repeats at the top of each page, and the second (this line) is drawn at
			// the bottom of each page and at the end of the table.
			itemTable.setHeaderRows(2);
			itemTable.setFooterRows(1);
			if (itemCount != 0)
				for (int i = 0; i < itemCount; i++) {
					float[] bodyTableWidthM = buildItemWidths7(0.02f, 1, 0.2f, 0.3f, 0.3f, 0.4f, 0.02f);
					PdfPTable myBodyTableM = new PdfPTable(bodyTableWidthM);
					myBodyTableM.setWidthPercentage(100);

					// The item cell draws only left and right borders, so stacked rows form one
					// continuous frame between the title box and the closing line.
					PdfPCell tableContentM = new PdfPCell();
					tableContentM.setBorder(0);
					tableContentM.setUseAscender(true);
					tableContentM.setUseDescender(true);
					tableContentM.setBorderWidthLeft(1);
					tableContentM.setBorderWidthRight(1);
					tableContentM.setBorderColorLeft(BaseColor.BLACK);
					tableContentM.setBorderColorRight(BaseColor.BLACK);
					tableContentM.setVerticalAlignment(Element.ALIGN_MIDDLE);


					// Item text uses 10-point regular in textcolor_1; this font is still
					// currentFont after the method returns.
					currentFont = new Font(baseFont, 10, Font.NORMAL, new BaseColor(context.getResources().getColor(R.color.textcolor_1)));
					PdfPCell colC1 = new PdfPCell(new Paragraph("", currentFont));
					colC1.setMinimumHeight(25f);
					colC1.setPaddingBottom(6f);
					colC1.setBorderWidth(0f);
					colC1.setLeading(1, 1.2f);
					colC1.setUseAscender(true);
					colC1.setUseDescender(true);
					colC1.setVerticalAlignment(Element.ALIGN_MIDDLE);
					myBodyTableM.addCell(colC1);
					// Item and Expense rows total as quantity × rate, e.g. "20" × "649.00" =
					// 12980. Time rows overwrite this below. The quantity string is parsed for
					// every row, Time included.
					double TotalPrices = Double.parseDouble(logItems.get(i).getNowQuantity()) * Double.parseDouble(logItems.get(i).getCurrentRate());
					String description = "";
					// A null status is treated as an Item, which is how rows without a status
					// (such as the sample rows) render.
					if (logItems.get(i).getLogStatus() == null || "Item".equals(logItems.get(i).getLogStatus())) {
						description = logItems.get(i).getLogDescription();
					} else if ("Time".equals(logItems.get(i).getLogStatus())) {
						description = logItems.get(i).getLogDescription() + "-"
								+ AppUtils.formatDate(AppUtils.parseDate(logItems.get(i).getTimeCreateTime()),
								prefs.getInt("Date_formatIndex", 5));
						double currentRateNumber = Double.parseDouble(logItems.get(i).getCurrentRate());
						// Time rows total as rate × (hours + minutes / 60.0), e.g. 2h 30m at 40 =
						// 40 × 2.5 = 100. The 60.0 keeps the fraction that integer division would
						// drop.
						TotalPrices = currentRateNumber * (logItems.get(i).getLogHours() + logItems.get(i).getLogMinutes() / 60.0);
					} else if ("Expense".equals(logItems.get(i).getLogStatus())) {
						description = logItems.get(i).getLogDescription() + "-" + logItems.get(i).getExpenseGroup();
					}
					String taxMarker = "";
					// Rows whose taxable value is set and not 1 get a "*" prefix and set
					// hasNonTaxableItems, unless taxType is 4. Other rows get a leading space so
					// descriptions start at the same position.
					if (logItems.get(i) != null && logItems.get(i).getTaxable() != null && logItems.get(i).getTaxable() != 1 && taxType != 4) {
						taxMarker = "*" + description;
						hasNonTaxableItems = true;
					} else {
						taxMarker = " " + description;
					}
					PdfPCell colC2 = new PdfPCell(new Paragraph(taxMarker, currentFont));
					colC2.setBorderWidth(0f);
					colC2.setMinimumHeight(25f);
					colC2.setPaddingBottom(6f);
					// A bottom border in the newinvoice_biao colour draws the separator under the
					// description and value cells; the spacer cells have none, so the line stops
					// short of the frame.
					colC2.setBorderWidthBottom(1);
					colC2.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
					colC2.setLeading(1, 1.2f);
					colC2.setUseAscender(true);
					colC2.setUseDescender(true);
					colC2.setPaddingLeft(5f);
					colC2.setVerticalAlignment(Element.ALIGN_MIDDLE);
					myBodyTableM.addCell(colC2);

					if (showQuantity) {

						String quantityText = "";
						if (logItems.get(i).getLogStatus() == null || "Item".equals(logItems.get(i).getLogStatus())) {
							// Item and Expense quantities are formatted and followed by the unit
							// when one is set, e.g. quantity "5" with unit "pcs" gives the
							// formatted number then " pcs". Time rows show "2h 30m". A status
							// outside these three leaves the cell empty.
							quantityText = AppUtils.formatQuantity(logItems.get(i)
									.getNowQuantity())
									+ ((logItems.get(i).getLogUnit() != null && !"".equals(logItems.get(i).getLogUnit())) ? " " + logItems.get(i).getLogUnit() : "");
						} else if ("Time".equals(logItems.get(i).getLogStatus())) {
							quantityText = logItems.get(i).getLogHours() + "h " + logItems.get(i).getLogMinutes() + "m";

						} else if ("Expense".equals(logItems.get(i).getLogStatus())) {
							quantityText = AppUtils.formatQuantity(logItems.get(i)
									.getNowQuantity())
									+ ((logItems.get(i).getLogUnit() != null && !"".equals(logItems.get(i).getLogUnit())) ? " " + logItems.get(i).getLogUnit() : "");
						}
						PdfPCell colC3 = new PdfPCell(new Paragraph(quantityText, currentFont));
						colC3.setBorder(0);
						colC3.setUseAscender(true);
						colC3.setUseDescender(true);
						colC3.setPaddingBottom(6f);
						colC3.setVerticalAlignment(Element.ALIGN_MIDDLE);
						colC3.setHorizontalAlignment(Element.ALIGN_RIGHT);
						colC3.setBorderWidthBottom(1);
						colC3.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
						if (!showAmount && !showItemDiscount && !showRate) {
							colC3.setPaddingRight(5f);
						}
						myBodyTableM.addCell(colC3);
					}


					if (showRate) {
						PdfPCell colC5 = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(logItems.get(i).getCurrentRate()))), currentFont));//单价
						colC5.setBorder(0);
						colC5.setUseAscender(true);
						colC5.setUseDescender(true);
						colC5.setBorderWidthBottom(1);
						colC5.setPaddingBottom(6f);
						colC5.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
						colC5.setVerticalAlignment(Element.ALIGN_MIDDLE);
						colC5.setHorizontalAlignment(Element.ALIGN_RIGHT);
						if (!showAmount && !showItemDiscount) {
							colC5.setPaddingRight(5f);
						}
						myBodyTableM.addCell(colC5);
					}

					double discountValue = 0;
					// A flat discount is parsed from the item when getIsUseDiscountPercent is 0;
					// otherwise it is that percent of the row total, e.g. 10% of 100 = 10.
					if (logItems.get(i).getIsUseDiscountPercent() == 0) {
						discountValue = Double.parseDouble(logItems.get(i).getItemDiscount());
					} else {
						discountValue = logItems.get(i).getItemDiscountPercent() / 100.0 * TotalPrices;
					}

					if (showItemDiscount) {
						PdfPCell discountCell = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currencySymbol,
							AppUtils.formatAmount(discountValue)), currentFont));
						discountCell.setBorder(0);
						discountCell.setUseAscender(true);
						discountCell.setUseDescender(true);
						discountCell.setPaddingBottom(6f);
						discountCell.setBorderWidthBottom(1);
						discountCell.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
						discountCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
						discountCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
						if (!showAmount) {
							discountCell.setPaddingRight(5f);
						}
						myBodyTableM.addCell(discountCell);
					}

					if (showAmount) {
						String amountText = "";
						if (logItems.get(i).getLogStatus() == null || "Item".equals(logItems.get(i).getLogStatus())) {
							// All three statuses show total minus discount, e.g. 100 − 10 = 90
							// formatted with the currency symbol. A status outside these three
							// leaves the amount empty.
							amountText = AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(TotalPrices - discountValue));
						} else if ("Time".equals(logItems.get(i).getLogStatus())) {
							amountText = AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(TotalPrices - discountValue));
						} else if ("Expense".equals(logItems.get(i).getLogStatus())) {
							amountText = AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(TotalPrices - discountValue));
						}
						PdfPCell colC6 = new PdfPCell(new Paragraph(amountText, currentFont));//总价
						colC6.setBorder(0);
						colC6.setHorizontalAlignment(Element.ALIGN_RIGHT);
						colC6.setUseAscender(true);
						colC6.setBorderWidthBottom(1);
						colC6.setPaddingBottom(6f);
						colC6.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
						colC6.setUseDescender(true);
						colC6.setPaddingRight(5f);
						colC6.setVerticalAlignment(Element.ALIGN_MIDDLE);
						myBodyTableM.addCell(colC6);
					}


					// The trailing spacer cell makes the cell count equal the width count, which
					// completes the row.
					PdfPCell emptyHacCellbutM = new PdfPCell(new Paragraph("", currentFont));
					emptyHacCellbutM.setBorderWidth(0f);
					emptyHacCellbutM.setUseAscender(true);
					emptyHacCellbutM.setUseDescender(true);
					emptyHacCellbutM.setPaddingBottom(6f);
					emptyHacCellbutM.setVerticalAlignment(Element.ALIGN_MIDDLE);
					myBodyTableM.addCell(emptyHacCellbutM);

					tableContentM.addElement(myBodyTableM);


					itemTable.addCell(tableContentM);
				}
		} else {
			// Same layout as the other branch, with a tax column between discount and amount;
			// widths come from buildItemWidths8, so all five toggles must match its hiddenCount.
			float[] bodyTableWidth = buildItemWidths8(0.02f,0.8f,0.2f,0.3f,0.3f,0.3f,0.4f,0.02f);
			PdfPTable myBodyTable = new PdfPTable(bodyTableWidth);
			currentFont = new Font(baseFont, 12, Font.BOLD, themeColor);
			PdfPCell emptyHacCell = new PdfPCell(new Paragraph("", currentFont));
			emptyHacCell.setMinimumHeight(25f);
			emptyHacCell.setBorderWidth(0f);
			emptyHacCell.setUseAscender(true);
			emptyHacCell.setUseDescender(true);
			emptyHacCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			myBodyTable.addCell(emptyHacCell);
			myBodyTable.setWidthPercentage(100);
			Paragraph pHDESC = new Paragraph(prefs.getString("items_description_textview", context.getResources().getString(R.string.description)), currentFont);
			PdfPCell colHDESC = new PdfPCell(pHDESC);
			colHDESC.setMinimumHeight(25f);
			colHDESC.setBorderWidth(0f);
			colHDESC.setUseAscender(true);
			colHDESC.setPaddingLeft(5f);
			colHDESC.setUseDescender(true);
			colHDESC.setVerticalAlignment(Element.ALIGN_MIDDLE);
			myBodyTable.addCell(colHDESC);
			myBodyTable.setWidthPercentage(100);

			if (showQuantity){
				Paragraph pHQTY = new Paragraph(prefs.getString("items_quantity_textview", context.getResources().getString(R.string.qty)), currentFont);
				PdfPCell colHQTY = new PdfPCell(pHQTY);
				colHQTY.setBorder(0);
				colHQTY.setUseAscender(true);
				colHQTY.setUseDescender(true);
				colHQTY.setVerticalAlignment(Element.ALIGN_MIDDLE);
				colHQTY.setHorizontalAlignment(Element.ALIGN_RIGHT);
				// With the tax column present, the right padding moves left only when amount,
				// discount, tax and rate are all hidden.
				if (!showAmount && !showItemDiscount && !showItemTax && !showRate){
					colHQTY.setPaddingRight(5f);
				}
				myBodyTable.addCell(colHQTY);
				myBodyTable.setWidthPercentage(100);
			}

			if (showRate){
				Paragraph pHPRICE = new Paragraph(prefs.getString("items_rate_textview", context.getResources().getString(R.string.rate)), currentFont);
				PdfPCell colHPRICE = new PdfPCell(pHPRICE);
				colHPRICE.setBorder(0);
				colHPRICE.setUseAscender(true);
				colHPRICE.setUseDescender(true);
				colHPRICE.setVerticalAlignment(Element.ALIGN_MIDDLE);
				colHPRICE.setHorizontalAlignment(Element.ALIGN_RIGHT);
				if (!showAmount && !showItemDiscount && !showItemTax){
					colHPRICE.setPaddingRight(5f);
				}
				myBodyTable.addCell(colHPRICE);
				myBodyTable.setWidthPercentage(100);
			}

			if (showItemDiscount){
				Paragraph discountText = new Paragraph(prefs.getString("items_discount_textview", context.getResources().getString(R.string.discount)), currentFont);
				PdfPCell discountCell = new PdfPCell(discountText);
				discountCell.setBorder(0);
				discountCell.setUseAscender(true);
				discountCell.setUseDescender(true);
				discountCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				discountCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				if (!showAmount && !showItemTax){
					discountCell.setPaddingRight(5f);
				}
				myBodyTable.addCell(discountCell);
				myBodyTable.setWidthPercentage(100);
			}

			if (showItemTax){
				Paragraph pHPRICE = new Paragraph(context.getResources().getString(R.string.tax), currentFont);
				PdfPCell colHPRICE = new PdfPCell(pHPRICE);
				colHPRICE.setBorder(0);
				colHPRICE.setUseAscender(true);
				colHPRICE.setUseDescender(true);
				colHPRICE.setVerticalAlignment(Element.ALIGN_MIDDLE);
				colHPRICE.setHorizontalAlignment(Element.ALIGN_RIGHT);
				if (!showAmount){
					colHPRICE.setPaddingRight(5f);
				}
				myBodyTable.addCell(colHPRICE);
				myBodyTable.setWidthPercentage(100);
			}

			if (showAmount){
				Paragraph pHAMOUNT = new Paragraph(prefs.getString("items_amount_textview", context.getResources().getString(R.string.amount)), currentFont);
				PdfPCell colHAMOUNT = new PdfPCell(pHAMOUNT);
				colHAMOUNT.setBorder(0);
				colHAMOUNT.setHorizontalAlignment(Element.ALIGN_RIGHT);
				colHAMOUNT.setUseAscender(true);
				colHAMOUNT.setUseDescender(true);
				colHAMOUNT.setPaddingRight(5f);
				colHAMOUNT.setVerticalAlignment(Element.ALIGN_MIDDLE);
				myBodyTable.addCell(colHAMOUNT);
				myBodyTable.setWidthPercentage(100);
			}

			PdfPCell emptyHacCellbut = new PdfPCell(new Paragraph("", currentFont));
			emptyHacCellbut.setMinimumHeight(25f);
			emptyHacCellbut.setBorderWidth(0f);
			emptyHacCellbut.setUseAscender(true);
			emptyHacCellbut.setUseDescender(true);
			emptyHacCellbut.setVerticalAlignment(Element.ALIGN_MIDDLE);
			myBodyTable.addCell(emptyHacCellbut);
			myBodyTable.setWidthPercentage(100);

			PdfPCell tableContent = new PdfPCell();
			tableContent.addElement(myBodyTable);
			tableContent.setUseAscender(true);
			tableContent.setUseDescender(true);
			tableContent.setBorderWidthLeft(1);
			tableContent.setBorderWidthRight(1);
			tableContent.setBorderWidthTop(1);
			tableContent.setBorderWidthBottom(1);
			tableContent.setBorderColorLeft(BaseColor.BLACK);
			tableContent.setBorderColorRight(BaseColor.BLACK);
			tableContent.setBorderColorTop(BaseColor.BLACK);
			tableContent.setBorderColorBottom(BaseColor.BLACK);
			tableContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
			tableContent.setMinimumHeight(20f);
			tableContent.setColspan(1);
			itemTable.addCell(tableContent);


			PdfPCell tableFooter = new PdfPCell(new Paragraph("", currentFont));
			tableFooter.setUseAscender(true);
			tableFooter.setUseDescender(true);
			tableFooter.setMinimumHeight(5f);
			tableFooter.setBorder(0);
			tableFooter.setBorderColorTop(BaseColor.BLACK);
			tableFooter.setBorderWidthTop(1);
			tableFooter.setVerticalAlignment(Element.ALIGN_MIDDLE);
			tableFooter.setColspan(1);
			itemTable.addCell(tableFooter);

			itemTable.setHeaderRows(2);
			itemTable.setFooterRows(1);

			if (itemCount != 0) {
				for (int i = 0; i < itemCount; i++) {
					float[] bodyTableWidthM = buildItemWidths8(0.02f,0.8f,0.2f,0.3f,0.3f,0.3f,0.4f,0.02f);
					PdfPTable myBodyTableM = new PdfPTable(bodyTableWidthM);
					myBodyTableM.setWidthPercentage(100);

					PdfPCell tableContentM = new PdfPCell();
					tableContentM.setBorder(0);
					tableContentM.setUseAscender(true);
					tableContentM.setUseDescender(true);
					tableContentM.setBorderWidthLeft(1);
					tableContentM.setBorderWidthRight(1);
					tableContentM.setBorderColorLeft(BaseColor.BLACK);
					tableContentM.setBorderColorRight(BaseColor.BLACK);
					tableContentM.setVerticalAlignment(Element.ALIGN_MIDDLE);


					currentFont = new Font(baseFont, 10, Font.NORMAL, new BaseColor(context.getResources().getColor(R.color.textcolor_1)));
					PdfPCell colC1 = new PdfPCell(new Paragraph("", currentFont));
					colC1.setMinimumHeight(25f);
					colC1.setPaddingBottom(6f);
					colC1.setBorderWidth(0f);
					colC1.setLeading(1, 1.2f);
					colC1.setUseAscender(true);
					colC1.setUseDescender(true);
					colC1.setVerticalAlignment(Element.ALIGN_MIDDLE);
					myBodyTableM.addCell(colC1);
					// Total and discount are computed the same way as in the other branch, so an
					// item's amount does not depend on taxType.
					double TotalPrices = Double.parseDouble(logItems.get(i).getNowQuantity()) * Double.parseDouble(logItems.get(i).getCurrentRate());
					String description = "";
					if (logItems.get(i).getLogStatus() == null || "Item".equals(logItems.get(i).getLogStatus())) {
						description = logItems.get(i).getLogDescription();
					} else if ("Time".equals(logItems.get(i).getLogStatus())) {
						description = logItems.get(i).getLogDescription() + "-"
								+ AppUtils.formatDate(AppUtils.parseDate(logItems.get(i).getTimeCreateTime()),
								prefs.getInt("Date_formatIndex", 5));
						double currentRateNumber = Double.parseDouble(logItems.get(i).getCurrentRate());
						TotalPrices = (logItems.get(i).getLogHours() + logItems.get(i).getLogMinutes() / 60.0) * currentRateNumber;
					} else if ("Expense".equals(logItems.get(i).getLogStatus())) {
						description = logItems.get(i).getLogDescription() + "-" + logItems.get(i).getExpenseGroup();
					}
					String taxMarker = "";
					if (logItems.get(i) != null && logItems.get(i).getTaxable() != null && logItems.get(i).getTaxable() != 1 && taxType != 4) {
						taxMarker = "*" + description;
						hasNonTaxableItems = true;
					} else {
						taxMarker = " " + description;
					}
					PdfPCell colC2 = new PdfPCell(new Paragraph(taxMarker, currentFont));


					colC2.setBorderWidth(0f);
					colC2.setMinimumHeight(25f);
					colC2.setPaddingBottom(6f);
					colC2.setBorderWidthBottom(1);
					colC2.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
					colC2.setLeading(1, 1.2f);
					colC2.setUseAscender(true);
					colC2.setUseDescender(true);
					colC2.setPaddingLeft(5f);
					colC2.setVerticalAlignment(Element.ALIGN_MIDDLE);
					myBodyTableM.addCell(colC2);

					if (showQuantity){
						String quantityText = "";
						if (logItems.get(i).getLogStatus() == null || "Item".equals(logItems.get(i).getLogStatus())){
							quantityText = AppUtils.formatQuantity(logItems.get(i).getNowQuantity())
									+ ((logItems.get(i).getLogUnit()!=null&&!"".equals(logItems.get(i).getLogUnit()))?" "+logItems.get(i).getLogUnit():"");
						} else if ("Time".equals(logItems.get(i).getLogStatus())) {
							quantityText = logItems.get(i).getLogHours() + "h " + logItems.get(i).getLogMinutes() + "m";

						} else if ("Expense".equals(logItems.get(i).getLogStatus())){
							quantityText = AppUtils.formatQuantity(logItems.get(i).getNowQuantity())
									+ ((logItems.get(i).getLogUnit()!=null&&!"".equals(logItems.get(i).getLogUnit()))?" "+logItems.get(i).getLogUnit():"");
						}
						PdfPCell colC3 = new PdfPCell(new Paragraph(quantityText, currentFont));
						colC3.setBorder(0);
						colC3.setUseAscender(true);
						colC3.setUseDescender(true);
						colC3.setPaddingBottom(6f);
						colC3.setVerticalAlignment(Element.ALIGN_MIDDLE);
						colC3.setHorizontalAlignment(Element.ALIGN_RIGHT);
						colC3.setBorderWidthBottom(1);
						colC3.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
						if (!showAmount && !showItemDiscount && !showItemTax && !showRate){
							colC3.setPaddingRight(5f);
						}
						myBodyTableM.addCell(colC3);
					}


					if (showRate){
						PdfPCell colC5 = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(logItems.get(i).getCurrentRate()))), currentFont));//Unit price
						colC5.setBorder(0);
						colC5.setUseAscender(true);
						colC5.setUseDescender(true);
						colC5.setBorderWidthBottom(1);
						colC5.setPaddingBottom(6f);
						colC5.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
						colC5.setVerticalAlignment(Element.ALIGN_MIDDLE);
						colC5.setHorizontalAlignment(Element.ALIGN_RIGHT);
						if (!showAmount && !showItemDiscount && !showItemTax){
							colC5.setPaddingRight(5f);
						}
						myBodyTableM.addCell(colC5);
					}

					double discountValue = 0;
					if (logItems.get(i).getIsUseDiscountPercent() == 0) {
						discountValue = Double.parseDouble(logItems.get(i).getItemDiscount());
					} else {
						discountValue = logItems.get(i).getItemDiscountPercent() / 100.0 * TotalPrices;
					}

					if (showItemDiscount){
						PdfPCell discountCell = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currencySymbol,
								AppUtils.formatAmount(discountValue)), currentFont));
						discountCell.setBorder(0);
						discountCell.setUseAscender(true);
						discountCell.setUseDescender(true);
						discountCell.setPaddingBottom(6f);
						discountCell.setBorderWidthBottom(1);
						discountCell.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
						discountCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
						discountCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
						if (!showAmount && !showItemTax) {
							discountCell.setPaddingRight(5f);
						}
						myBodyTableM.addCell(discountCell);
					}

					// The tax cell shows the item's tax total and, on a second line, its percent
					// in brackets. Non-taxable items show only a formatted 0.00. The whole string
					// is passed through formatCurrency again when the cell is made.
					if (showItemTax){
						String taxAmount = AppUtils.formatCurrency(currencySymbol,
								AppUtils.formatAmount(logItems.get(i).getLogTaxTotal())) + "\n" + "(" + AppUtils.formatPercent(logItems.get(i).getLogTaxPercent()) + "%)";
						if (logItems.get(i) != null && logItems.get(i).getTaxable() != null && logItems.get(i).getTaxable() != 1) {
							taxAmount = AppUtils.formatCurrency(currencySymbol, "0.00");
						}
						PdfPCell colC5 = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currencySymbol, taxAmount), currentFont));
						colC5.setBorder(0);
						colC5.setUseAscender(true);
						colC5.setUseDescender(true);
						colC5.setPaddingBottom(6f);
						colC5.setBorderWidthBottom(1);
						colC5.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
						colC5.setVerticalAlignment(Element.ALIGN_MIDDLE);
						colC5.setHorizontalAlignment(Element.ALIGN_RIGHT);
						if (!showAmount){
							colC5.setPaddingRight(5f);
						}
						myBodyTableM.addCell(colC5);

					}

					if (showAmount){
						String amountText = "";
						if (logItems.get(i).getLogStatus() == null || "Item".equals(logItems.get(i).getLogStatus())) {
							amountText = AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(TotalPrices - discountValue));
						} else if ("Time".equals(logItems.get(i).getLogStatus())) {
							amountText = AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(TotalPrices - discountValue));
						} else if ("Expense".equals(logItems.get(i).getLogStatus())) {
							amountText = AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(TotalPrices - discountValue));
						}
						PdfPCell colC6 = new PdfPCell(new Paragraph(amountText, currentFont));//total
						colC6.setBorder(0);
						colC6.setHorizontalAlignment(Element.ALIGN_RIGHT);
						colC6.setUseAscender(true);
						colC6.setBorderWidthBottom(1);
						colC6.setPaddingBottom(6f);
						colC6.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
						colC6.setUseDescender(true);
						colC6.setPaddingRight(5f);
						colC6.setVerticalAlignment(Element.ALIGN_MIDDLE);
						myBodyTableM.addCell(colC6);
					}


					PdfPCell emptyHacCellbutM = new PdfPCell(new Paragraph("", currentFont));
					emptyHacCellbutM.setBorderWidth(0f);
					emptyHacCellbutM.setUseAscender(true);
					emptyHacCellbutM.setUseDescender(true);
					emptyHacCellbutM.setPaddingBottom(6f);
					emptyHacCellbutM.setVerticalAlignment(Element.ALIGN_MIDDLE);
					myBodyTableM.addCell(emptyHacCellbutM);


					tableContentM.addElement(myBodyTableM);


					itemTable.addCell(tableContentM);

				}
			}

		}

		// The whole item table is added at once; iText splits it across pages and repeats the
		// title box and closing line on each.
		document.add(itemTable);
	}

	/**
	 * Writes the PDF for the values held in fields and stores the file path, label and page count
	 * in preferences. The order matters: page events are registered before open(), the screen
	 * metrics and logo rectangle are read before any page can end, and addItemRows runs before the
	 * footnote check. Throws when the font, a file or an item value cannot be handled.
	 */
	@SuppressLint("DefaultLocale")
	public void generatePdf(Context context) throws DocumentException, IOException {

		// Column toggles are read here, before any item width or cell is built.
		showQuantity = prefs.getBoolean("quantity_switch", true);
		showRate = prefs.getBoolean("rate_switch", true);
		showAmount = prefs.getBoolean("amount_switch", true);
		Rectangle pageSize = new Rectangle(PageSize.A4);
		pageSize.setBackgroundColor(BaseColor.WHITE);
		FileOutputStream outputStream = null;
		String sanitizedNumber = AppUtils.toSafeFileName(invoiceNumber);
		// Margins are 30 points left and right and 45 top and bottom, leaving a 535-point content
		// width (595 − 60) used by pss0 below.
		Document document = new Document(pageSize, 30, 30, 45, 45);
		// Each type writes to its own folder under
		// InvoiceFiles.getStorageRoot(app)/TinyInvoice/PDF and stores the same path as
		// preview_pdf_path. All but the sample invoice also store the type label plus the raw
		// number as invoiceType_and_Number. The number used in the file name goes through
		// AppUtils.toSafeFileName first.
		if ("Invoice".equals(invoiceType)) {
			if (useTypewriterTemplate) {
				outputStream = new FileOutputStream(InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Invoices_PDF/"+"Invoice_typewriter.pdf");
				prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Invoices_PDF/" + "Invoice_typewriter.pdf");
			} else {
				outputStream = new FileOutputStream(
						InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Invoices_PDF/" + "Invoice " + sanitizedNumber + ".pdf");
				prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Invoices_PDF/" + "Invoice " + sanitizedNumber + ".pdf");
				prefsEditor.putString("invoiceType_and_Number", context.getResources().getString(R.string.invoice) + " " + invoiceNumber);
			}
		} else if ("Estimate".equals(invoiceType)) {
			prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Estimate_PDF/" + "Estimates " + sanitizedNumber + ".pdf");
			prefsEditor.putString("invoiceType_and_Number", context.getResources().getString(R.string.estimate) + " " + invoiceNumber);
			outputStream = new FileOutputStream(
					InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Estimate_PDF/" + "Estimates " + sanitizedNumber + ".pdf");
		} else if ("Purchase Order".equals(invoiceType)) {
			prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/PurchaseOrders_PDF/" + "purchase Orders " + sanitizedNumber + ".pdf");
			prefsEditor.putString("invoiceType_and_Number", context.getResources().getString(R.string.purchase_order) + " " + invoiceNumber);
			outputStream = new FileOutputStream(
					InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/PurchaseOrders_PDF/" + "purchase Orders " + sanitizedNumber + ".pdf");
		} else if ("Credit Memo".equals(invoiceType) || invoiceType.equals("CreditMemos")) {
			prefsEditor.putString("invoiceType_and_Number", context.getResources().getString(R.string.creditmemo) + " " + invoiceNumber);
			prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/CreditMemos_PDF/" + "Credit Memos " + sanitizedNumber + ".pdf");
			outputStream = new FileOutputStream(
					InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/CreditMemos_PDF/" + "Credit Memos " + sanitizedNumber + ".pdf");
		}
		// commit writes synchronously, so the path and label are in preferences before the PDF is
		// built.
		prefsEditor.commit();
		PdfWriter pdfWriter = PdfWriter
				.getInstance(document, outputStream);

		// Registering before open() makes onOpenDocument run and create pageNumberTemplate before
		// any page can end.
		pdfWriter.setPageEvent(this);
		document.open();

		// Screen metrics feed the logo mapping in drawLogo. usableHeightPx is the screen height
		// minus the status bar and 70dp.
		pageWidthPx = context.getResources().getDisplayMetrics().widthPixels;
		usableHeightPx = context.getResources().getDisplayMetrics().heightPixels
				- MyApplication.statusBarHeight
				- dpToPx(70, context);
		// Saved template coordinates are used only when none of the four equals the -10000 marker;
		// top and bottom are then moved up by dpToPx(200).
		if (logoTemplate != null && (logoTemplate.getLogoleft() != -10000 && logoTemplate.getLogotop() != -10000 && logoTemplate.getLogoright() != -10000 && logoTemplate.getLogobottom() != -10000)) {
			logoLeft = logoTemplate.getLogoleft();
			logoTop = logoTemplate.getLogotop() - dpToPx(200, context);
			logoRight = logoTemplate.getLogoright();
			logoBottom = logoTemplate.getLogobottom() - dpToPx(200, context);
		} else {
			// Fallback rectangle: 56dp wide, centred horizontally at the top, height keeping the
			// bitmap's ratio. For a 1080px screen at density 3 the width is 168.5px and the left
			// edge 455.75; a 400x200 bitmap gives a bottom of 168.5 × 200 / 400 = 84.25. Without a
			// logo file the rectangle stays at zero.
			if (logoPath != null && !"".equals(logoPath)) {
				File file = new File(logoPath);
				if (file.exists()) {
					Uri uri = Uri.fromFile(file);
					if (uri != null) {
						InputStream inputStream = context.getContentResolver()
								.openInputStream(uri);
						Bitmap logoBitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						logoLeft = (pageWidthPx - dpToPx(56, context)) / 2;
						logoTop = 0;
						logoRight = logoLeft + dpToPx(56, context);
						logoBottom = logoTop
								+ (dpToPx(56, context) * logoBitmap.getHeight())
								/ logoBitmap.getWidth();
					}
				}
			}
		}

		// Colour indices outside 1 to 11 leave themeColor unset for the title and item headers.
		switch (pdfColorIndex) {
			default:
				break;
			case 1:
				themeColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_1));
				break;
			case 2:
				themeColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_2));
				break;
			case 3:
				themeColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_3));
				break;
			case 4:
				themeColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_4));
				break;
			case 5:
				themeColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_5));
				break;
			case 6:
				themeColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_6));
				break;
			case 7:
				themeColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_7));
				break;
			case 8:
				themeColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_8));
				break;
			case 9:
				themeColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_9));
				break;
			case 10:
				themeColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_10));
				break;
			case 11:
				themeColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_11));
				break;
		}


		// The single-column title table puts the document title in 45-point theme colour, centred.
		// When the type's switch preference is off the text is empty, but the cell still takes its
		// 40-point minimum height.
		float[] headerWidths = new float[]{1.5f};
		PdfPTable headerTable = new PdfPTable(headerWidths);
		headerTable.getDefaultCell().setMinimumHeight(80f);
		headerTable.setHorizontalAlignment(Element.ALIGN_MIDDLE);

		currentFont = new Font(baseFont, 45, Font.NORMAL, themeColor);

		String headerText = "";
		String billToLabel;
		// Each branch picks the title, the "bill to" or "for" label, and whether the Paid row
		// appears. Only invoices show the Paid row.
		if ("Invoice".equals(invoiceType)) {
			headerText = prefs.getBoolean("invoice_switch", true) ? prefs.getString("headers_invoice_textview",context.getResources().getString(R.string.invoice)).toUpperCase() : "";
			billToLabel = prefs.getString("headers_billto_textview",context.getResources().getString(R.string.billto));
			showPaidRow = true;
		} else if ("Estimate".equals(invoiceType)) {
			headerText = prefs.getBoolean("estimate_switch", true) ? prefs.getString("headers_estimate_textview",context.getResources().getString(R.string.estimate)).toUpperCase() : "";
			billToLabel = prefs.getString("headers_for_textview",context.getResources().getString(R.string.for1));
			showPaidRow = false;
		} else if ("Purchase Order".equals(invoiceType)) {
			headerText = prefs.getBoolean("purchase_order_switch", true) ? prefs.getString("headers_purchaseprder_textview",context.getResources().getString(R.string.purchase_order)).toUpperCase() : "";
			billToLabel = prefs.getString("headers_for_textview",context.getResources().getString(R.string.for1));
			showPaidRow = false;
		} else {
			headerText = prefs.getBoolean("credit_memo_switch", true) ? prefs.getString("headers_CreditMomes_textview",context.getResources().getString(R.string.creditmemo)).toUpperCase() : "";
			billToLabel = prefs.getString("headers_for_textview",context.getResources().getString(R.string.for1));
			showPaidRow = false;
		}
		Paragraph emptyHac = new Paragraph(headerText, currentFont);

		PdfPCell cellItem = new PdfPCell(emptyHac);
		cellItem.setMinimumHeight(40f);
		cellItem.setBorderWidth(0f);
		cellItem.setUseAscender(true);
		cellItem.setUseDescender(true);
		cellItem.setHorizontalAlignment(Element.ALIGN_CENTER);
		headerTable.addCell(cellItem);
		headerTable.setWidthPercentage(100);
		document.add(headerTable);
		Paragraph enter = new Paragraph("\n");
		document.add(enter);

		// 设置所用到的字体大小颜色等信息
		boldFont = new Font(baseFont, 10, Font.BOLD);
		currentFont = new Font(baseFont, 10, Font.NORMAL);
		bodyTextFont = new Font(baseFont, 10, Font.NORMAL, new BaseColor(context.getResources().getColor(R.color.black)));
		// The two-column header is ratio 0.6 to 1.56: company details on the left, client and
		// document details on the right.
		float[] oMspFloat = new float[]{0.6f, 1.56f};
		PdfPTable headTable = new PdfPTable(oMspFloat);


		sectionCell = new PdfPCell();
		sectionCell.setBorder(0);
		sectionCell.setUseAscender(true);
		sectionCell.setUseDescender(true);
		sectionCell.setVerticalAlignment(Element.ALIGN_TOP);

		PdfPTable Li = new PdfPTable(1);
		Li.setWidthPercentage(100);

		addressFont = new Font(baseFont, 9, Font.NORMAL, new BaseColor(ContextCompat.getColor(context,
				R.color.black)));
		// One cell is reused for every company line. addCell stores a copy, so setting a new
		// phrase before each add produces separate rows.
		PdfPCell lisavess = new PdfPCell();
		lisavess.setMinimumHeight(6f);
		lisavess.setBorderWidth(0f);
		lisavess.setUseAscender(true);
		lisavess.setUseDescender(true);
		lisavess.setHorizontalAlignment(Element.ALIGN_LEFT);
		lisavess.setVerticalAlignment(Element.ALIGN_TOP);
		// With business_name_switch off the name row is still added, but empty, so the address
		// lines keep their position.
		String  fixBusinessData = prefs.getBoolean("business_name_switch", true)?companyName:"";
		lisavess.setPhrase(new Paragraph(fixBusinessData, boldFont));
		Li.addCell(lisavess);
		if(companyAddressArea!=null&&!"".equals(companyAddressArea)){
			lisavess.setPhrase(new Paragraph(companyAddressArea, addressFont));
			Li.addCell(lisavess);
		}
		if(companyAddressCity!=null&&!"".equals(companyAddressCity)){
			lisavess.setPhrase(new Paragraph(companyAddressCity, addressFont));
			Li.addCell(lisavess);
		}
		if(companyAddressCountry!=null&&!"".equals(companyAddressCountry)){
			lisavess.setPhrase(new Paragraph(companyAddressCountry, addressFont));
			Li.addCell(lisavess);
		}
		for (int s=0;s<companyAddressLines.length;s++){
			if(companyAddressLines[s]!=null&&!"".equals(companyAddressLines[s])){
				lisavess.setPhrase(new Paragraph(companyAddressLines[s], bodyTextFont));
				Li.addCell(lisavess);
			}
		}
		// The tax registration line, "title:value", appears only when the value preference is
		// non-empty and taxType is not 4.
		if(taxType!=4&&!"".equals(prefs.getString("setting_regnumber_value", ""))){
			String fixURegValues = prefs.getString("setting_regnumber_title",context.getResources().getString(R.string.taxregnumber))+":"+prefs.getString("setting_regnumber_value", "");
			lisavess.setPhrase(new Paragraph(fixURegValues, bodyTextFont));
			Li.addCell(lisavess);
		}

        // An empty row separates the address lines from the contact lines.
        lisavess.setPhrase(new Paragraph("", addressFont));
        Li.addCell(lisavess);


		if(companyContactName!=null&&!"".equals(companyContactName)){
			lisavess.setPhrase(new Paragraph(companyContactName, addressFont));
			Li.addCell(lisavess);
		}
		if(companyPhone!=null&&!"".equals(companyPhone)){
			// Phone, mobile and fax are each followed by their label in brackets, e.g. the number
			// then " (" plus the phone string resource plus ")".
			String fixUrequestAdd = companyPhone+" ("+context.getResources().getString(R.string.phone)+")";
			lisavess.setPhrase(new Paragraph(fixUrequestAdd, addressFont));
			Li.addCell(lisavess);
		}
		if(companyMobile!=null&&!"".equals(companyMobile)){
			String fixmobile = companyMobile+" ("+context.getResources().getString(R.string.mobile)+")";
			lisavess.setPhrase(new Paragraph(fixmobile, addressFont));
			Li.addCell(lisavess);
		}
		if(companyFax!=null&&!"".equals(companyFax)){
			String fixcompanyFax = companyFax+" ("+context.getResources().getString(R.string.fax)+")";
			lisavess.setPhrase(new Paragraph(fixcompanyFax, addressFont));
			Li.addCell(lisavess);
		}
		if(companyWebsite!=null&&!"".equals(companyWebsite)){
			lisavess.setPhrase(new Paragraph(companyWebsite, addressFont));
			Li.addCell(lisavess);
		}
		if(companyEmail!=null&&!"".equals(companyEmail)){
			lisavess.setPhrase(new Paragraph(companyEmail, addressFont));
			Li.addCell(lisavess);
		}
		for (int s=0;s<companyFieldLines.length;s++){
			if(companyFieldLines[s]!=null&&!"".equals(companyFieldLines[s])){
				lisavess.setPhrase(new Paragraph(companyFieldLines[s], addressFont));
				Li.addCell(lisavess);
			}
		}
		sectionCell.addElement(Li);


		headTable.addCell(sectionCell);
		headTable.setWidthPercentage(100);


		sectionCell = new PdfPCell();
		sectionCell.setBorder(0);
		sectionCell.setUseAscender(true);
		sectionCell.setUseDescender(true);
		sectionCell.setVerticalAlignment(Element.ALIGN_TOP);
		// The four columns hold the bill-to label, the client lines, the header labels and the
		// header values. The third and fourth columns must receive matching row counts so that
		// each label sits beside its value.
		float[] infoOMsp = new float[]{0.35f, 0.5f,0.35f,0.45f};
		PdfPTable info = new PdfPTable(infoOMsp);
		PdfPCell partofinfo = new PdfPCell();
		partofinfo.setBorder(0);
		partofinfo.setUseAscender(true);
		partofinfo.setUseDescender(true);
		partofinfo.setVerticalAlignment(Element.ALIGN_TOP);

		// Set to true only in the credit memo branch below; it then suppresses the shipping block
		// and the shipping row in the totals.
		boolean replace = false;
		PdfPTable infoLi = new PdfPTable(1);

		PdfPCell cellLi = new PdfPCell(new Paragraph(billToLabel, boldFont));
		cellLi.setBorder(0);
		cellLi.setPaddingLeft(20f);
		cellLi.setUseAscender(true);
		cellLi.setUseDescender(true);
		cellLi.setVerticalAlignment(Element.ALIGN_TOP);
		infoLi.addCell(cellLi);
		infoLi.setWidthPercentage(100);
		partofinfo.addElement(infoLi);

		info.addCell(partofinfo);
		info.setWidthPercentage(100);


		partofinfo = new PdfPCell();
		partofinfo.setBorder(0);
		partofinfo.setUseAscender(true);
		partofinfo.setUseDescender(true);
		partofinfo.setVerticalAlignment(Element.ALIGN_TOP);
		infoLi = new PdfPTable(1);

		PdfPCell cellInfo = new PdfPCell(new Paragraph(clientName, bodyTextFont));
		cellInfo.setBorder(0);
		cellInfo.setUseAscender(true);
		cellInfo.setUseDescender(true);
		cellInfo.setLeading(1, 1.2f);
		cellInfo.setVerticalAlignment(Element.ALIGN_TOP);
		infoLi.addCell(cellInfo);
		infoLi.setWidthPercentage(100);
		cellInfo = new PdfPCell(new Paragraph(clientAddress1, bodyTextFont));
		cellInfo.setBorder(0);
		cellInfo.setUseAscender(true);
		cellInfo.setUseDescender(true);
		cellInfo.setLeading(1, 1.2f);
		cellInfo.setVerticalAlignment(Element.ALIGN_TOP);
		infoLi.addCell(cellInfo);
		infoLi.setWidthPercentage(100);
		cellInfo = new PdfPCell(new Paragraph(clientAddress2, bodyTextFont));
		cellInfo.setBorder(0);
		cellInfo.setUseAscender(true);
		cellInfo.setUseDescender(true);
		cellInfo.setLeading(1, 1.2f);
		cellInfo.setVerticalAlignment(Element.ALIGN_TOP);
		infoLi.addCell(cellInfo);
		infoLi.setWidthPercentage(100);
		cellInfo = new PdfPCell(new Paragraph(clientAddress3, bodyTextFont));
		cellInfo.setBorder(0);
		cellInfo.setUseAscender(true);
		cellInfo.setUseDescender(true);
		cellInfo.setPaddingBottom(10f);
		cellInfo.setLeading(1, 1.2f);
		cellInfo.setVerticalAlignment(Element.ALIGN_TOP);
		infoLi.addCell(cellInfo);
		infoLi.setWidthPercentage(100);
		partofinfo.addElement(infoLi);

		info.addCell(partofinfo);
		info.setWidthPercentage(100);

		partofinfo = new PdfPCell();
		partofinfo.setBorder(0);
		partofinfo.setUseAscender(true);
		partofinfo.setUseDescender(true);
		partofinfo.setVerticalAlignment(Element.ALIGN_TOP);
		infoLi = new PdfPTable(1);
		Paragraph pTLetter1 = null;
		if ("Invoice".equals(invoiceType)) {
			pTLetter1 = new Paragraph(prefs.getString("headers_invoicenum_textview", context.getResources().getString(R.string.invoice_number)), boldFont);
			replace=false;
		} else if ("Estimate".equals(invoiceType)) {
			pTLetter1 = new Paragraph(prefs.getString("headers_estimatenum_textview", context.getResources().getString(R.string.estimate_number)), boldFont);
			replace=false;
		} else if ("Purchase Order".equals(invoiceType)) {
			// Purchase order and credit memo number labels use the 10-point regular currentFont
			// instead of the bold font.
			pTLetter1 = new Paragraph(prefs.getString("headers_purchaseordernum_textview", context.getResources().getString(R.string.purchaseorder_number)), currentFont);
			replace=false;
		} else {
			pTLetter1 = new Paragraph(prefs.getString("headers_creditmomesnum_textview", context.getResources().getString(R.string.creditmemo_number)), currentFont);
			replace=true;
		}
		PdfPCell cellLi1 = new PdfPCell(pTLetter1);
		cellLi1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cellLi1.setBorder(0);
		cellLi1.setUseAscender(true);
		cellLi1.setUseDescender(true);
		cellLi1.setVerticalAlignment(Element.ALIGN_TOP);

		infoLi.addCell(cellLi1);
		infoLi.setWidthPercentage(100);
		// The PO number label row appears only for invoices with a non-empty poNumber; the
		// matching value row is added in the fourth column under the same condition.
		if ("Invoice".equals(invoiceType) && !"".equals(poNumber)) {
			Paragraph pTPONumber = new Paragraph(prefs.getString("headers_purchaseordernum_textview", context.getResources().getString(R.string.purchaseorder_number)), boldFont);

			PdfPCell cellPONumber = new PdfPCell(pTPONumber);
			cellPONumber.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cellPONumber.setBorder(0);
			cellPONumber.setUseAscender(true);
			cellPONumber.setUseDescender(true);
			cellPONumber.setVerticalAlignment(Element.ALIGN_TOP);

			infoLi.addCell(cellPONumber);
			infoLi.setWidthPercentage(100);
		}

		Paragraph pTLetter2 = new Paragraph(prefs.getString("headers_date_textview", context.getResources().getString(R.string.date)), boldFont);

		PdfPCell cellLi2 = new PdfPCell(pTLetter2);
		cellLi2.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cellLi2.setBorder(0);
		cellLi2.setUseAscender(true);
		cellLi2.setUseDescender(true);
		cellLi2.setVerticalAlignment(Element.ALIGN_TOP);

		infoLi.addCell(cellLi2);
		infoLi.setWidthPercentage(100);

		Paragraph itermon = null;
		// Invoices with terms_switch on show a Terms row. With only duedate_switch on they show a
		// Due Date row instead. Otherwise the row is blank, so the label column keeps its row
		// count.
		if ("Invoice".equals(invoiceType) && prefs.getBoolean("terms_switch", true)) {
			itermon = new Paragraph(prefs.getString("headers_terms_textview", context.getResources().getString(R.string.terms)), boldFont);

			PdfPCell cellIte = new PdfPCell(itermon);
			cellIte.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cellIte.setBorder(0);
			cellIte.setUseAscender(true);
			cellIte.setUseDescender(true);
			cellIte.setVerticalAlignment(Element.ALIGN_TOP);

			infoLi.addCell(cellIte);
			infoLi.setWidthPercentage(100);

		} else if ("Invoice".equals(invoiceType) && prefs.getBoolean("duedate_switch", true)) {
			itermon = new Paragraph(prefs.getString("headers_duedate_textview", context.getResources().getString(R.string.duedate)), boldFont);

			PdfPCell cellIte = new PdfPCell(itermon);
			cellIte.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cellIte.setBorder(0);
			cellIte.setUseAscender(true);
			cellIte.setUseDescender(true);
			cellIte.setVerticalAlignment(Element.ALIGN_TOP);

			infoLi.addCell(cellIte);
			infoLi.setWidthPercentage(100);
		} else {
			itermon = new Paragraph("", boldFont);

			PdfPCell cellIte = new PdfPCell(itermon);
			cellIte.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cellIte.setBorder(0);
			cellIte.setUseAscender(true);
			cellIte.setUseDescender(true);
			cellIte.setVerticalAlignment(Element.ALIGN_TOP);

			infoLi.addCell(cellIte);
			infoLi.setWidthPercentage(100);
		}
		// A second Due Date label follows only when both switches are on; otherwise a blank padded
		// row keeps the label and value columns the same height.
		if ("Invoice".equals(invoiceType) && prefs.getBoolean("terms_switch", true) && "Invoice".equals(invoiceType) && prefs.getBoolean("duedate_switch", true)) {
			Paragraph itermoDayT = new Paragraph(prefs.getString("headers_duedate_textview", context.getResources().getString(R.string.duedate)), boldFont);

			PdfPCell cellI = new PdfPCell(itermoDayT);
			cellI.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cellI.setBorder(0);
			cellI.setUseAscender(true);
			cellI.setUseDescender(true);
			cellI.setVerticalAlignment(Element.ALIGN_TOP);

			infoLi.addCell(cellI);
			infoLi.setWidthPercentage(100);
		} else {
			Paragraph itermoDayT = new Paragraph("", boldFont);

			PdfPCell cellI = new PdfPCell(itermoDayT);
			cellI.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cellI.setBorder(0);
			cellI.setUseAscender(true);
			cellI.setUseDescender(true);
			cellI.setPaddingBottom(10f);
			cellI.setVerticalAlignment(Element.ALIGN_TOP);

			infoLi.addCell(cellI);
			infoLi.setWidthPercentage(100);
		}

		partofinfo.addElement(infoLi);
		info.addCell(partofinfo);
		info.setWidthPercentage(100);

		partofinfo = new PdfPCell();
		partofinfo.setBorder(0);
		partofinfo.setUseAscender(true);
		partofinfo.setUseDescender(true);
		partofinfo.setVerticalAlignment(Element.ALIGN_TOP);
		infoLi = new PdfPTable(1);

		Paragraph pTLetterInfo1 = new Paragraph(invoiceNumber, bodyTextFont);

		PdfPCell cellLiInfo1 = new PdfPCell(pTLetterInfo1);
		cellLiInfo1.setBorder(0);
		cellLiInfo1.setUseAscender(true);
		cellLiInfo1.setUseDescender(true);
		cellLiInfo1.setVerticalAlignment(Element.ALIGN_TOP);
		cellLiInfo1.setHorizontalAlignment(Element.ALIGN_RIGHT);

		infoLi.addCell(cellLiInfo1);
		infoLi.setWidthPercentage(100);
		if ("Invoice".equals(invoiceType) && !"".equals(poNumber)) {
			Paragraph pTPONumberValue = new Paragraph(poNumber, bodyTextFont);

			PdfPCell cellPONumberValue = new PdfPCell(pTPONumberValue);
			cellPONumberValue.setBorder(0);
			cellPONumberValue.setUseAscender(true);
			cellPONumberValue.setUseDescender(true);
			cellPONumberValue.setVerticalAlignment(Element.ALIGN_TOP);
			cellPONumberValue.setHorizontalAlignment(Element.ALIGN_RIGHT);

			infoLi.addCell(cellPONumberValue);
			infoLi.setWidthPercentage(100);
		}
		Paragraph pTLetterInfo2 = new Paragraph(invoiceDate, bodyTextFont);
		PdfPCell cellLiInfo2 = new PdfPCell(pTLetterInfo2);
		cellLiInfo2.setBorder(0);
		cellLiInfo2.setUseAscender(true);
		cellLiInfo2.setUseDescender(true);
		cellLiInfo2.setVerticalAlignment(Element.ALIGN_TOP);
		cellLiInfo2.setHorizontalAlignment(Element.ALIGN_RIGHT);

		infoLi.addCell(cellLiInfo2);
		infoLi.setWidthPercentage(100);

		Paragraph itermRT = new Paragraph("", bodyTextFont);
		// The value column mirrors the label logic: terms text when terms are shown, the due date
		// when only the due date is shown, otherwise blank.
		if ("Invoice".equals(invoiceType) && prefs.getBoolean("terms_switch", true)) {
			itermRT = new Paragraph(termsText, bodyTextFont);
		} else if ("Invoice".equals(invoiceType) && prefs.getBoolean("duedate_switch", true)) {
			itermRT = new Paragraph(dueDate, bodyTextFont);
		}

		PdfPCell cellIteRT = new PdfPCell(itermRT);
		cellIteRT.setBorder(0);
		cellIteRT.setUseAscender(true);
		cellIteRT.setUseDescender(true);
		cellIteRT.setVerticalAlignment(Element.ALIGN_TOP);
		cellIteRT.setHorizontalAlignment(Element.ALIGN_RIGHT);

		infoLi.addCell(cellIteRT);
		infoLi.setWidthPercentage(100);
		if ("Invoice".equals(invoiceType) && prefs.getBoolean("terms_switch", true) && "Invoice".equals(invoiceType) && prefs.getBoolean("duedate_switch", true)) {
			Paragraph itermandDueT = new Paragraph(dueDate, bodyTextFont);

			PdfPCell cellIe = new PdfPCell(itermandDueT);
			cellIe.setBorder(0);
			cellIe.setUseAscender(true);
			cellIe.setUseDescender(true);
			cellIe.setPaddingBottom(10f);
			cellIe.setVerticalAlignment(Element.ALIGN_TOP);
			cellIe.setHorizontalAlignment(Element.ALIGN_RIGHT);

			infoLi.addCell(cellIe);
			infoLi.setWidthPercentage(100);
		} else {
			Paragraph itermandDueT = new Paragraph("", bodyTextFont);

			PdfPCell cellIe = new PdfPCell(itermandDueT);
			cellIe.setBorder(0);
			cellIe.setUseAscender(true);
			cellIe.setUseDescender(true);
			cellIe.setPaddingBottom(10f);
			cellIe.setVerticalAlignment(Element.ALIGN_TOP);
			cellIe.setHorizontalAlignment(Element.ALIGN_RIGHT);

			infoLi.addCell(cellIe);
			infoLi.setWidthPercentage(100);
		}

		partofinfo.addElement(infoLi);
		info.addCell(partofinfo);
		info.setWidthPercentage(100);

		sectionCell.addElement(info);

		// The shipping block appears for every type except credit memos when both shipping
		// preferences allow it. It is four rows of four-column tables, and the first row's top
		// border separates it from the client block.
		if (replace==false&&prefs.getBoolean("setting_shippingfields",false)&&prefs.getBoolean("setting_shipping_exported_pdf",true)){
			float[] floatsp = new float[]{0.35f, 0.5f, 0.35f,0.45f};
			PdfPTable table = new PdfPTable(floatsp);
			table.setWidthPercentage(100);

			PdfPCell partOfTable1 = new PdfPCell(new Paragraph(prefs.getString("shipping_shipto_textview", context.getResources().getString(R.string.shipto)), boldFont));
			partOfTable1.setBorder(0);
			partOfTable1.setPaddingLeft(20f);
			partOfTable1.setPaddingTop(10f);
			partOfTable1.setUseAscender(true);
			partOfTable1.setUseDescender(true);
			partOfTable1.setBorderColorTop(BaseColor.BLACK);
			partOfTable1.setBorderWidth(0f);
			partOfTable1.setBorderWidthTop(1);
			partOfTable1.setVerticalAlignment(Element.ALIGN_TOP);
			table.addCell(partOfTable1);

			partOfTable1 = new PdfPCell(new Paragraph(shipToName, bodyTextFont));
			partOfTable1.setBorder(0);
			partOfTable1.setUseAscender(true);
			partOfTable1.setUseDescender(true);
			partOfTable1.setLeading(1, 1.2f);
			partOfTable1.setPaddingTop(10f);
			partOfTable1.setBorderColorTop(BaseColor.BLACK);
			partOfTable1.setBorderWidthTop(1);
			partOfTable1.setVerticalAlignment(Element.ALIGN_TOP);
			table.addCell(partOfTable1);

			partOfTable1 = new PdfPCell(new Paragraph(prefs.getString("shipping_shipdate_textview", context.getResources().getString(R.string.shipdate)), boldFont));
			partOfTable1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			partOfTable1.setBorder(0);
			partOfTable1.setUseAscender(true);
			partOfTable1.setBorderColorTop(BaseColor.BLACK);
			partOfTable1.setBorderWidthTop(1);
			partOfTable1.setPaddingTop(10f);
			partOfTable1.setUseDescender(true);
			partOfTable1.setVerticalAlignment(Element.ALIGN_TOP);
			table.addCell(partOfTable1);

			partOfTable1 = new PdfPCell(new Paragraph(shipDate, bodyTextFont));
			partOfTable1.setBorder(0);
			partOfTable1.setUseAscender(true);
			partOfTable1.setUseDescender(true);
			partOfTable1.setPaddingTop(10f);
			partOfTable1.setBorderColorTop(BaseColor.BLACK);
			partOfTable1.setBorderWidthTop(1);
			partOfTable1.setVerticalAlignment(Element.ALIGN_TOP);
			partOfTable1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			table.addCell(partOfTable1);

			sectionCell.addElement(table);

			table = new PdfPTable(floatsp);

			partOfTable1 = new PdfPCell(new Paragraph("", boldFont));
			partOfTable1.setBorder(0);
			partOfTable1.setPaddingLeft(20f);
			partOfTable1.setUseAscender(true);
			partOfTable1.setUseDescender(true);
			partOfTable1.setVerticalAlignment(Element.ALIGN_TOP);
			table.addCell(partOfTable1);
			table.setWidthPercentage(100);

			if("".equals(shipToAddress1)&&!"".equals(shipToAddress2)){
				shipToAddress1 = shipToAddress2;
				shipToAddress2 = "";
			}else if("".equals(shipToAddress1)&&!"".equals(shipToAddress3)){
				shipToAddress1 = shipToAddress3;
				shipToAddress3 = "";
			}

			partOfTable1 = new PdfPCell(new Paragraph(shipToAddress1, bodyTextFont));
			partOfTable1.setBorder(0);
			partOfTable1.setUseAscender(true);
			partOfTable1.setUseDescender(true);
			partOfTable1.setLeading(1, 1.2f);
			partOfTable1.setVerticalAlignment(Element.ALIGN_TOP);
			table.addCell(partOfTable1);

			partOfTable1 = new PdfPCell(new Paragraph(prefs.getString("shipping_trackingno_textview", context.getResources().getString(R.string.trackingnumber)), boldFont));
			partOfTable1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			partOfTable1.setBorder(0);
			partOfTable1.setUseAscender(true);
			partOfTable1.setUseDescender(true);
			partOfTable1.setVerticalAlignment(Element.ALIGN_TOP);
			table.addCell(partOfTable1);

			partOfTable1 = new PdfPCell(new Paragraph(shipTrackingNumber, bodyTextFont));
			partOfTable1.setBorder(0);
			partOfTable1.setUseAscender(true);
			partOfTable1.setUseDescender(true);
			partOfTable1.setVerticalAlignment(Element.ALIGN_TOP);
			partOfTable1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			table.addCell(partOfTable1);

			sectionCell.addElement(table);

			table = new PdfPTable(floatsp);
			table.setWidthPercentage(100);

			partOfTable1 = new PdfPCell(new Paragraph("", boldFont));
			partOfTable1.setBorder(0);
			partOfTable1.setPaddingLeft(20f);
			partOfTable1.setUseAscender(true);
			partOfTable1.setUseDescender(true);
			partOfTable1.setVerticalAlignment(Element.ALIGN_TOP);
			table.addCell(partOfTable1);

			if("".equals(shipToAddress2)&&!"".equals(shipToAddress3)){
				shipToAddress2 = shipToAddress3;
				shipToAddress3 = "";
			}

			partOfTable1 = new PdfPCell(new Paragraph(shipToAddress2, bodyTextFont));
			partOfTable1.setBorder(0);
			partOfTable1.setUseAscender(true);
			partOfTable1.setUseDescender(true);
			partOfTable1.setLeading(1, 1.2f);
			partOfTable1.setVerticalAlignment(Element.ALIGN_TOP);
			table.addCell(partOfTable1);

			partOfTable1 = new PdfPCell(new Paragraph(prefs.getString("shipping_shipvia_textview", context.getResources().getString(R.string.shipvia)), boldFont));
			partOfTable1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			partOfTable1.setBorder(0);
			partOfTable1.setUseAscender(true);
			partOfTable1.setUseDescender(true);
			partOfTable1.setVerticalAlignment(Element.ALIGN_TOP);
			table.addCell(partOfTable1);

			partOfTable1 = new PdfPCell(new Paragraph(shipVia, bodyTextFont));
			partOfTable1.setBorder(0);
			partOfTable1.setUseAscender(true);
			partOfTable1.setUseDescender(true);
			partOfTable1.setVerticalAlignment(Element.ALIGN_TOP);
			partOfTable1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			table.addCell(partOfTable1);

			sectionCell.addElement(table);

			table = new PdfPTable(floatsp);
			table.setWidthPercentage(100);

			partOfTable1 = new PdfPCell(new Paragraph("", boldFont));
			partOfTable1.setBorder(0);
			partOfTable1.setPaddingLeft(20f);
			partOfTable1.setUseAscender(true);
			partOfTable1.setUseDescender(true);
			partOfTable1.setVerticalAlignment(Element.ALIGN_TOP);
			table.addCell(partOfTable1);

			partOfTable1 = new PdfPCell(new Paragraph(shipToAddress3, bodyTextFont));
			partOfTable1.setBorder(0);
			partOfTable1.setUseAscender(true);
			partOfTable1.setUseDescender(true);
			partOfTable1.setLeading(1, 1.2f);
			partOfTable1.setVerticalAlignment(Element.ALIGN_TOP);
			table.addCell(partOfTable1);

			partOfTable1 = new PdfPCell(new Paragraph(prefs.getString("shipping_fob_textview", context.getResources().getString(R.string.fob)), boldFont));
			partOfTable1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			partOfTable1.setBorder(0);
			partOfTable1.setUseAscender(true);
			partOfTable1.setUseDescender(true);
			partOfTable1.setVerticalAlignment(Element.ALIGN_TOP);
			table.addCell(partOfTable1);

			partOfTable1 = new PdfPCell(new Paragraph(shipFob, bodyTextFont));
			partOfTable1.setBorder(0);
			partOfTable1.setUseAscender(true);
			partOfTable1.setUseDescender(true);
			partOfTable1.setVerticalAlignment(Element.ALIGN_TOP);
			partOfTable1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			table.addCell(partOfTable1);

			sectionCell.addElement(table);
		}

		headTable.addCell(sectionCell);
		headTable.setWidthPercentage(100);

		document.add(headTable);

		enter = new Paragraph("\n");
		document.add(enter);

		// pss0 is the width in points of the item table's left spacer column: 0.02 out of a width
		// total of 2.24 (7-column layout) or 2.34 (8-column layout), times the 535-point content
		// width. That gives about 4.78 or 4.57 points, so later text can start where the item
		// column does.
		float pss0=0;
		if (taxType!=3){
			pss0 = 0.008928571f;
			pss0 = pss0 * (PageSize.A4.getWidth() - 60);
		}else {
			pss0 = 0.008547009f;
			pss0 = pss0 * (PageSize.A4.getWidth() - 60);
		}

		// addItemRows sets hasNonTaxableItems, so it must run before the check below.
		addItemRows(context, document, logItems.size());

		// The footnote explaining the "*" marker appears only when at least one item row was
		// marked.
		if (hasNonTaxableItems) {
			PdfPTable untaxTable = new PdfPTable(1);
			untaxTable.setWidthPercentage(100);

			PdfPCell untaxCell = new PdfPCell(new Paragraph(context.
					getResources().getString(R.string.indicates_non_taxable_item),
					new Font(baseFont, 9, Font.NORMAL,
							new BaseColor(context.getResources().getColor(R.color.pdfcolor_3)))));
			untaxCell.setMinimumHeight(6f);
			untaxCell.setPaddingTop(3f);
			untaxCell.setBorderWidth(0f);
			untaxCell.setUseAscender(true);
			untaxCell.setUseDescender(true);
			untaxCell.setIndent(pss0);
			untaxCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			untaxCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			untaxCell.setPaddingLeft(5);
			untaxTable.addCell(untaxCell);

			document.add(untaxTable);
		}


		enter = new Paragraph("\n");
		document.add(enter);

		// Two equal columns: notes and payment details on the left, totals and signature on the
		// right.
		float[] lastSpOMsp = new float[]{0.4f, 0.4f};
		PdfPTable lastTable = new PdfPTable(lastSpOMsp);

		currentFont = new Font(baseFont, 10, Font.NORMAL, BaseColor.BLACK);
		bodyTextFont = new Font(baseFont, 10, Font.NORMAL, new BaseColor(context.getResources().getColor(R.color.textcolor_1)));


		sectionCell = new PdfPCell();
		sectionCell.setBorder(0);
		sectionCell.setUseAscender(true);
		sectionCell.setUseDescender(true);
		sectionCell.setPaddingRight(30f);
		sectionCell.setHorizontalAlignment(Element.ALIGN_MIDDLE);
		sectionCell.setVerticalAlignment(Element.ALIGN_TOP);

		PdfPTable midTable = new PdfPTable(1);
		midTable.setWidthPercentage(100);
		PdfPCell partOfTable4 = new PdfPCell();
		partOfTable4.setBorder(0);
		partOfTable4.setUseAscender(true);
		partOfTable4.setUseDescender(true);
		partOfTable4.setMinimumHeight(80f);
		partOfTable4.setHorizontalAlignment(Element.ALIGN_MIDDLE);
		partOfTable4.setVerticalAlignment(Element.ALIGN_TOP);

		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100);
		// The note is indented by pss0 so it lines up with the item column that follows the
		// spacer.
		PdfPCell partofTable_1 = new PdfPCell(new Paragraph(invoiceNote, bodyTextFont));
		partofTable_1.setBorder(0);
		partofTable_1.setUseAscender(true);
		partofTable_1.setUseDescender(true);
		partofTable_1.setLeading(1, 1.2f);
		partofTable_1.setHorizontalAlignment(Element.ALIGN_LEFT);
		partofTable_1.setVerticalAlignment(Element.ALIGN_TOP);
		partofTable_1.setPaddingLeft(pss0);
		table.addCell(partofTable_1);

		table.setWidthPercentage(100);

		partOfTable4.addElement(table);
		if (showPaidStamp) {
			PdfPTable stampTable = buildPaidStamp();
			partOfTable4.addElement(stampTable);
		}
		midTable.addCell(partOfTable4);

		boldFont = new Font(baseFont, 13, Font.BOLD, BaseColor.BLACK);
		// True when at least one payment field is non-empty; with all of them empty no payment
		// frame is drawn.
		boolean isShowUpPay = "".equals(otherPaymentInfo)&&"".equals(paypalAddress)&&"".equals(makeCheques)&&"".equals(bankName)&&"".equals(beneficiaryName)&&"".equals(accountNumber)&&"".equals(mailingAddress)?false:true;
		// The title cell carries all four borders and opens the frame. The cells after it draw
		// only side borders, and the closing cell further down adds the bottom. pss0 + 5 matches
		// the description cell's own 5-point left padding.
		if (isShowUpPay&&(showPayPal!=0||showBankTransfer!=0||showCheques!=0)){
			partofTable_1 = new PdfPCell(new Paragraph(paymentInfoTitle, boldFont));
			partofTable_1.setUseAscender(true);
			partofTable_1.setUseDescender(true);
			partofTable_1.setLeading(1, 1.2f);
			partofTable_1.setBorderColorLeft(BaseColor.BLACK);
			partofTable_1.setBorderColorRight(BaseColor.BLACK);
			partofTable_1.setBorderColorTop(BaseColor.BLACK);
			partofTable_1.setBorderColorBottom(BaseColor.BLACK);
			partofTable_1.setBorderWidthLeft(1);
			partofTable_1.setBorderWidthRight(1);
			partofTable_1.setBorderWidthTop(1);
			partofTable_1.setBorderWidthBottom(1);
			partofTable_1.setHorizontalAlignment(Element.ALIGN_LEFT);
			partofTable_1.setVerticalAlignment(Element.ALIGN_MIDDLE);
			partofTable_1.setMinimumHeight(30f);
			partofTable_1.setPaddingLeft(pss0+5);
			midTable.addCell(partofTable_1);

			partofTable_1 = new PdfPCell(new Paragraph("", currentFont));
			partofTable_1.setBorder(0);
			partofTable_1.setUseAscender(true);
			partofTable_1.setUseDescender(true);
			partofTable_1.setLeading(1, 1.2f);
			partofTable_1.setBorderColorLeft(BaseColor.BLACK);
			partofTable_1.setBorderColorRight(BaseColor.BLACK);
			partofTable_1.setBorderWidthLeft(1);
			partofTable_1.setBorderWidthRight(1);
			partofTable_1.setPaddingLeft(pss0+5);
			partofTable_1.setHorizontalAlignment(Element.ALIGN_LEFT);
			partofTable_1.setVerticalAlignment(Element.ALIGN_MIDDLE);
			partofTable_1.setMinimumHeight(5f);
			midTable.addCell(partofTable_1);
		}

		boldFont = new Font(baseFont, 11, Font.BOLD, BaseColor.BLACK);
		// Each payment section needs its field filled and its show flag equal to 1.
		if (!"".equals(paypalAddress) && showPayPal == 1){
			partofTable_1 = new PdfPCell(new Paragraph(paypalTitle, boldFont));
			partofTable_1.setBorder(0);
			partofTable_1.setUseAscender(true);
			partofTable_1.setUseDescender(true);
			partofTable_1.setLeading(1, 1.2f);
			partofTable_1.setBorderColorLeft(BaseColor.BLACK);
			partofTable_1.setBorderColorRight(BaseColor.BLACK);
			partofTable_1.setBorderWidthLeft(1);
			partofTable_1.setBorderWidthRight(1);
			partofTable_1.setHorizontalAlignment(Element.ALIGN_LEFT);
			partofTable_1.setVerticalAlignment(Element.ALIGN_MIDDLE);
			partofTable_1.setMinimumHeight(20f);
			partofTable_1.setPaddingLeft(pss0+5);
			midTable.addCell(partofTable_1);

			partofTable_1 = new PdfPCell(new Paragraph(paypalAddress, bodyTextFont));
			partofTable_1.setBorder(0);
			partofTable_1.setUseAscender(true);
			partofTable_1.setUseDescender(true);
			partofTable_1.setLeading(1, 1.2f);
			partofTable_1.setBorderColorLeft(BaseColor.BLACK);
			partofTable_1.setBorderColorRight(BaseColor.BLACK);
			partofTable_1.setBorderWidthLeft(1);
			partofTable_1.setBorderWidthRight(1);
			partofTable_1.setPaddingLeft(pss0+5);
			partofTable_1.setHorizontalAlignment(Element.ALIGN_LEFT);
			partofTable_1.setVerticalAlignment(Element.ALIGN_MIDDLE);
			partofTable_1.setMinimumHeight(15f);
			midTable.addCell(partofTable_1);
		}
		// The bank transfer section appears when any of bank name, beneficiary, account number or
		// other info is filled. Each row inside appears only for its own non-empty value, as the
		// label, a space and the value.
		if ((!"".equals(bankName) || !"".equals(beneficiaryName) || !"".equals(accountNumber)||!"".equals(otherPaymentInfo)) && showBankTransfer == 1) {
			partofTable_1 = new PdfPCell(new Paragraph(bankTransferTitle, boldFont));
			partofTable_1.setBorder(0);
			partofTable_1.setUseAscender(true);
			partofTable_1.setUseDescender(true);
			partofTable_1.setLeading(1, 1.2f);
			partofTable_1.setBorderColorLeft(BaseColor.BLACK);
			partofTable_1.setBorderColorRight(BaseColor.BLACK);
			partofTable_1.setBorderWidthLeft(1);
			partofTable_1.setBorderWidthRight(1);
			partofTable_1.setPaddingLeft(pss0+5);
			partofTable_1.setHorizontalAlignment(Element.ALIGN_LEFT);
			partofTable_1.setVerticalAlignment(Element.ALIGN_MIDDLE);
			partofTable_1.setMinimumHeight(20f);
			midTable.addCell(partofTable_1);
			if (!"".equals(bankName)) {
				partofTable_1 = new PdfPCell(new Paragraph(bankNameLabel+" "+bankName, bodyTextFont));
				partofTable_1.setBorder(0);
				partofTable_1.setUseAscender(true);
				partofTable_1.setUseDescender(true);
				partofTable_1.setLeading(1, 1.2f);
				partofTable_1.setBorderColorLeft(BaseColor.BLACK);
				partofTable_1.setBorderColorRight(BaseColor.BLACK);
				partofTable_1.setBorderWidthLeft(1);
				partofTable_1.setBorderWidthRight(1);
				partofTable_1.setPaddingLeft(pss0+5);
				partofTable_1.setHorizontalAlignment(Element.ALIGN_LEFT);
				partofTable_1.setVerticalAlignment(Element.ALIGN_MIDDLE);
				partofTable_1.setMinimumHeight(15f);
				midTable.addCell(partofTable_1);
			}

			if (!"".equals(beneficiaryName)) {
				partofTable_1 = new PdfPCell(new Paragraph(beneficiaryLabel+" "+beneficiaryName, bodyTextFont));
				partofTable_1.setBorder(0);
				partofTable_1.setUseAscender(true);
				partofTable_1.setUseDescender(true);
				partofTable_1.setLeading(1, 1.2f);
				partofTable_1.setBorderColorLeft(BaseColor.BLACK);
				partofTable_1.setBorderColorRight(BaseColor.BLACK);
				partofTable_1.setBorderWidthLeft(1);
				partofTable_1.setBorderWidthRight(1);
				partofTable_1.setPaddingLeft(pss0+5);
				partofTable_1.setHorizontalAlignment(Element.ALIGN_LEFT);
				partofTable_1.setVerticalAlignment(Element.ALIGN_MIDDLE);
				partofTable_1.setMinimumHeight(15f);
				midTable.addCell(partofTable_1);
			}

			if (!"".equals(accountNumber)) {
				partofTable_1 = new PdfPCell(new Paragraph(accountNumberLabel+" "+accountNumber, bodyTextFont));
				partofTable_1.setBorder(0);
				partofTable_1.setUseAscender(true);
				partofTable_1.setUseDescender(true);
				partofTable_1.setLeading(1, 1.2f);
				partofTable_1.setBorderColorLeft(BaseColor.BLACK);
				partofTable_1.setBorderColorRight(BaseColor.BLACK);
				partofTable_1.setBorderWidthLeft(1);
				partofTable_1.setBorderWidthRight(1);
				partofTable_1.setPaddingLeft(pss0+5);
				partofTable_1.setHorizontalAlignment(Element.ALIGN_LEFT);
				partofTable_1.setVerticalAlignment(Element.ALIGN_MIDDLE);
				partofTable_1.setMinimumHeight(15f);
				midTable.addCell(partofTable_1);
			}

			if (!"".equals(otherPaymentInfo)) {
				partofTable_1 = new PdfPCell(new Paragraph(otherPaymentInfo, bodyTextFont));
				partofTable_1.setBorder(0);
				partofTable_1.setUseAscender(true);
				partofTable_1.setUseDescender(true);
				partofTable_1.setLeading(1, 1.2f);
				partofTable_1.setBorderColorLeft(BaseColor.BLACK);
				partofTable_1.setBorderColorRight(BaseColor.BLACK);
				partofTable_1.setBorderWidthLeft(1);
				partofTable_1.setBorderWidthRight(1);
				partofTable_1.setPaddingLeft(pss0+5);
				partofTable_1.setHorizontalAlignment(Element.ALIGN_LEFT);
				partofTable_1.setVerticalAlignment(Element.ALIGN_MIDDLE);
				partofTable_1.setMinimumHeight(15f);
				midTable.addCell(partofTable_1);
			}
		}

		// The cheque section appears when either the payee text or the mailing address is filled;
		// each row inside needs its own value.
		if ((!"".equals(makeCheques)||!"".equals(mailingAddress)) && showCheques == 1) {
			partofTable_1 = new PdfPCell(new Paragraph(checkTitle, boldFont));
			partofTable_1.setBorder(0);
			partofTable_1.setUseAscender(true);
			partofTable_1.setUseDescender(true);
			partofTable_1.setLeading(1, 1.2f);
			partofTable_1.setBorderColorLeft(BaseColor.BLACK);
			partofTable_1.setBorderColorRight(BaseColor.BLACK);
			partofTable_1.setBorderWidthLeft(1);
			partofTable_1.setBorderWidthRight(1);
			partofTable_1.setPaddingLeft(pss0+5);
			partofTable_1.setHorizontalAlignment(Element.ALIGN_LEFT);
			partofTable_1.setVerticalAlignment(Element.ALIGN_MIDDLE);
			partofTable_1.setMinimumHeight(20f);
			midTable.addCell(partofTable_1);
			if (!"".equals(makeCheques)) {
				partofTable_1 = new PdfPCell(new Paragraph(makeCheques, bodyTextFont));
				partofTable_1.setBorder(0);
				partofTable_1.setUseAscender(true);
				partofTable_1.setUseDescender(true);
				partofTable_1.setBorderColorLeft(BaseColor.BLACK);
				partofTable_1.setBorderColorRight(BaseColor.BLACK);
				partofTable_1.setBorderWidthLeft(1);
				partofTable_1.setBorderWidthRight(1);
				partofTable_1.setLeading(1, 1.2f);
				partofTable_1.setPaddingLeft(pss0+5);
				partofTable_1.setHorizontalAlignment(Element.ALIGN_LEFT);
				partofTable_1.setVerticalAlignment(Element.ALIGN_MIDDLE);
				partofTable_1.setMinimumHeight(15f);
				midTable.addCell(partofTable_1);
			}

			if (!"".equals(mailingAddress)) {
				partofTable_1 = new PdfPCell(new Paragraph(mailingAddress, bodyTextFont));
				partofTable_1.setBorder(0);
				partofTable_1.setUseAscender(true);
				partofTable_1.setUseDescender(true);
				partofTable_1.setBorderColorLeft(BaseColor.BLACK);
				partofTable_1.setBorderColorRight(BaseColor.BLACK);
				partofTable_1.setBorderWidthLeft(1);
				partofTable_1.setBorderWidthRight(1);
				partofTable_1.setLeading(1, 1.2f);
				partofTable_1.setPaddingLeft(pss0+5);
				partofTable_1.setHorizontalAlignment(Element.ALIGN_LEFT);
				partofTable_1.setVerticalAlignment(Element.ALIGN_MIDDLE);
				partofTable_1.setMinimumHeight(15f);
				midTable.addCell(partofTable_1);
			}

		}
		// Same condition as the frame's title cell, so the bottom border is drawn exactly when the
		// frame was opened.
		if (isShowUpPay &&(showPayPal!=0||showBankTransfer!=0||showCheques!=0)) {
			partofTable_1 = new PdfPCell(new Paragraph("", bodyTextFont));
			partofTable_1.setBorder(0);
			partofTable_1.setUseAscender(true);
			partofTable_1.setUseDescender(true);
			partofTable_1.setLeading(1, 1.2f);
			partofTable_1.setBorderColorLeft(BaseColor.BLACK);
			partofTable_1.setBorderColorRight(BaseColor.BLACK);
			partofTable_1.setBorderColorBottom(BaseColor.BLACK);
			partofTable_1.setBorderWidthLeft(1);
			partofTable_1.setBorderWidthRight(1);
			partofTable_1.setBorderWidthBottom(1);
			partofTable_1.setHorizontalAlignment(Element.ALIGN_LEFT);
			partofTable_1.setVerticalAlignment(Element.ALIGN_MIDDLE);
			partofTable_1.setMinimumHeight(7f);
			partofTable_1.setPaddingLeft(pss0+5);
			midTable.addCell(partofTable_1);
		}

		sectionCell.addElement(midTable);
		lastTable.addCell(sectionCell);
		lastTable.setWidthPercentage(100);

		// Added while the row holds only the left cell; the table is added again below once the
		// totals cell completes the row.
		document.add(lastTable);

		PdfPCell moneyTableCends = new PdfPCell();
		moneyTableCends.setBorder(0);
		moneyTableCends.setVerticalAlignment(Element.ALIGN_TOP);


		// The totals table has label and value columns at 0.4 to 0.6; labels and values are
		// right-aligned, values with 8 points of right padding.
		float[] moneyTableWidth = new float[]{0.4f, 0.6f};
		PdfPTable moneyTable = new PdfPTable(moneyTableWidth);
		Paragraph paymentInfo = new Paragraph(prefs.getString("summary_subtotal_textview", context.getResources().getString(R.string.subtotal)), bodyTextFont);
		PdfPCell moneyCell = new PdfPCell(paymentInfo);
		moneyCell.setBorder(0);
		moneyCell.setBorderWidth(0f);
		moneyCell.setMinimumHeight(20f);
		moneyCell.setUseAscender(true);
		moneyCell.setUseDescender(true);
		moneyCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		moneyCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		moneyTable.addCell(moneyCell);
		moneyTable.setWidthPercentage(100);
		Paragraph pp = new Paragraph(subTotal, bodyTextFont);

		PdfPCell colummnpe = new PdfPCell(pp);
		colummnpe.setBorder(0);
		colummnpe.setBorderWidth(0f);
		colummnpe.setUseAscender(true);
		colummnpe.setUseDescender(true);
		colummnpe.setVerticalAlignment(Element.ALIGN_MIDDLE);
		colummnpe.setHorizontalAlignment(Element.ALIGN_RIGHT);
		colummnpe.setPaddingRight(8f);
		moneyTable.addCell(colummnpe);
		moneyTable.setWidthPercentage(100);

		// With discountPercentMode non-zero the label gets the percent appended, e.g. "1.96" gives
		// the label followed by "(1.96%)".
		if (showDiscountRow) {
			String discountTile = discountPercentMode == 0?
					prefs.getString("summary_discount_textview", context.getResources().getString(R.string.discount)) :
					prefs.getString("summary_discount_textview", context.getResources().getString(R.string.discount)) + "(" + discountPercentText + "%)";
			paymentInfo = new Paragraph(discountTile, bodyTextFont);

			moneyCell = new PdfPCell(paymentInfo);
			moneyCell.setBorder(0);
			moneyCell.setBorderWidth(0f);
			moneyCell.setMinimumHeight(20f);
			moneyCell.setUseAscender(true);
			moneyCell.setUseDescender(true);
			moneyCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			moneyCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			moneyTable.addCell(moneyCell);
			moneyTable.setWidthPercentage(100);


			colummnpe = new PdfPCell(new Paragraph(discountAmount, bodyTextFont));
			colummnpe.setBorder(0);
			colummnpe.setBorderWidth(0f);
			colummnpe.setUseAscender(true);
			colummnpe.setUseDescender(true);
			colummnpe.setVerticalAlignment(Element.ALIGN_MIDDLE);
			colummnpe.setHorizontalAlignment(Element.ALIGN_RIGHT);
			colummnpe.setPaddingRight(8f);
			moneyTable.addCell(colummnpe);
			moneyTable.setWidthPercentage(100);
		}


		// The shipping charge row needs a type other than credit memo, the shipping fields setting
		// on, and AppUtils.hasShippingCharge to accept the formatted amount.
		if (replace==false&&prefs.getBoolean("setting_shippingfields",false)){
			if (AppUtils.hasShippingCharge(currencySymbol, shippingAmount)) {
				paymentInfo = new Paragraph(prefs.getString("summary_shipping_textview", context.getResources().getString(R.string.shipping)), bodyTextFont);

				moneyCell = new PdfPCell(paymentInfo);
				moneyCell.setBorder(0);
				moneyCell.setBorderWidth(0f);
				moneyCell.setMinimumHeight(20f);
				moneyCell.setUseAscender(true);
				moneyCell.setUseDescender(true);
				moneyCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				moneyCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				moneyTable.addCell(moneyCell);
				moneyTable.setWidthPercentage(100);


				colummnpe = new PdfPCell(new Paragraph(shippingAmount, bodyTextFont));
				colummnpe.setBorder(0);
				colummnpe.setHorizontalAlignment(Element.ALIGN_RIGHT);
				colummnpe.setBorderWidth(0f);
				colummnpe.setUseAscender(true);
				colummnpe.setUseDescender(true);
				colummnpe.setVerticalAlignment(Element.ALIGN_MIDDLE);
				colummnpe.setPaddingRight(8f);
				moneyTable.addCell(colummnpe);
				moneyTable.setWidthPercentage(100);
			}
		}

		// Tax rows depend on taxType. Type 1 shows up to three rows, type 2 one deducted row and
		// type 3 one total of per-item tax; any other value shows none.
		switch (taxType) {
			case 1:
				if (!"".equals(vatText) && !"".equals(vatSalesText)) {
					String tax1Str = vatText;
					paymentInfo = new Paragraph(tax1Str, bodyTextFont);

					moneyCell = new PdfPCell(paymentInfo);
					moneyCell.setBorder(0);
					moneyCell.setBorderWidth(0f);
					moneyCell.setMinimumHeight(20f);
					moneyCell.setUseAscender(true);
					moneyCell.setUseDescender(true);
					moneyCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
					moneyCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					moneyTable.addCell(moneyCell);
					moneyTable.setWidthPercentage(100);


					colummnpe = new PdfPCell(new Paragraph(vatSalesText, bodyTextFont));
					colummnpe.setBorder(0);
					colummnpe.setBorderWidth(0f);
					colummnpe.setUseAscender(true);
					colummnpe.setUseDescender(true);
					colummnpe.setVerticalAlignment(Element.ALIGN_MIDDLE);
					colummnpe.setHorizontalAlignment(Element.ALIGN_RIGHT);
					colummnpe.setPaddingRight(8f);
					moneyTable.addCell(colummnpe);
					moneyTable.setWidthPercentage(100);
				}
				// The second tax row also needs useSubTaxTwo, besides both its label and amount
				// being non-empty.
				if (!"".equals(tax2Text) && !"".equals(tax2SalesText) && useSubTaxTwo) {
					String tax2Str = tax2Text;
					paymentInfo = new Paragraph(tax2Str, bodyTextFont);

					moneyCell = new PdfPCell(paymentInfo);
					moneyCell.setBorder(0);
					moneyCell.setBorderWidth(0f);
					moneyCell.setMinimumHeight(20f);
					moneyCell.setUseAscender(true);
					moneyCell.setUseDescender(true);
					moneyCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
					moneyCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					moneyTable.addCell(moneyCell);
					moneyTable.setWidthPercentage(100);


					colummnpe = new PdfPCell(new Paragraph(tax2SalesText, bodyTextFont));
					colummnpe.setBorder(0);
					colummnpe.setBorderWidth(0f);
					colummnpe.setUseAscender(true);
					colummnpe.setUseDescender(true);
					colummnpe.setVerticalAlignment(Element.ALIGN_MIDDLE);
					colummnpe.setHorizontalAlignment(Element.ALIGN_RIGHT);
					colummnpe.setPaddingRight(8f);
					moneyTable.addCell(colummnpe);
					moneyTable.setWidthPercentage(100);
				}

				// The withholding row needs its name, its amount and useWithHolding.
				if (!"".equals(withholdingTaxName) && !"".equals(withholdingAmount)&&useWithHolding) {
					paymentInfo = new Paragraph(withholdingTaxName, bodyTextFont);
					moneyCell = new PdfPCell(paymentInfo);
					moneyCell.setBorder(0);
					moneyCell.setBorderWidth(0f);
					moneyCell.setMinimumHeight(20f);
					moneyCell.setUseAscender(true);
					moneyCell.setUseDescender(true);
					moneyCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
					moneyCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					moneyTable.addCell(moneyCell);
					moneyTable.setWidthPercentage(100);


					colummnpe = new PdfPCell(new Paragraph(withholdingAmount, bodyTextFont));
					colummnpe.setBorder(0);
					colummnpe.setHorizontalAlignment(Element.ALIGN_RIGHT);
					colummnpe.setBorderWidth(0f);
					colummnpe.setUseAscender(true);
					colummnpe.setUseDescender(true);
					colummnpe.setVerticalAlignment(Element.ALIGN_MIDDLE);
					colummnpe.setPaddingRight(8f);
					moneyTable.addCell(colummnpe);
					moneyTable.setWidthPercentage(100);
				}
				break;
			case 2:
				if(!"".equals(deductedAbbr)&&!"".equals(deductedTaxTotal)){
					paymentInfo = new Paragraph(deductedAbbr, bodyTextFont);
					moneyCell = new PdfPCell(paymentInfo);
					moneyCell.setBorder(0);
					moneyCell.setBorderWidth(0f);
					moneyCell.setMinimumHeight(20f);
					moneyCell.setUseAscender(true);
					moneyCell.setUseDescender(true);
					moneyCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
					moneyCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					moneyTable.addCell(moneyCell);
					moneyTable.setWidthPercentage(100);

					colummnpe = new PdfPCell(new Paragraph(deductedTaxTotal, bodyTextFont));
					colummnpe.setBorder(0);
					colummnpe.setBorderWidth(0f);
					colummnpe.setUseAscender(true);
					colummnpe.setUseDescender(true);
					colummnpe.setVerticalAlignment(Element.ALIGN_MIDDLE);
					colummnpe.setHorizontalAlignment(Element.ALIGN_RIGHT);
					colummnpe.setPaddingRight(8f);
					moneyTable.addCell(colummnpe);
					moneyTable.setWidthPercentage(100);
				}
				break;
			case 3:
				if(!"".equals(perItemTaxTotal)){
					paymentInfo = new Paragraph(context.getString(R.string.tax), bodyTextFont);
					moneyCell = new PdfPCell(paymentInfo);
					moneyCell.setBorder(0);
					moneyCell.setBorderWidth(0f);
					moneyCell.setMinimumHeight(20f);
					moneyCell.setUseAscender(true);
					moneyCell.setUseDescender(true);
					moneyCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
					moneyCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					moneyTable.addCell(moneyCell);
					moneyTable.setWidthPercentage(100);

					colummnpe = new PdfPCell(new Paragraph(perItemTaxTotal, bodyTextFont));
					colummnpe.setBorder(0);
					colummnpe.setBorderWidth(0f);
					colummnpe.setUseAscender(true);
					colummnpe.setUseDescender(true);
					colummnpe.setVerticalAlignment(Element.ALIGN_MIDDLE);
					colummnpe.setHorizontalAlignment(Element.ALIGN_RIGHT);
					colummnpe.setPaddingRight(8f);
					moneyTable.addCell(colummnpe);
					moneyTable.setWidthPercentage(100);
				}
				break;
		}
		// Shown whenever the credit string is non-empty after formatting; the sample's "$0.00" is
		// non-empty, so its credit row appears.
		if(!creditAmount.equals("")){
			paymentInfo = new Paragraph(prefs.getString("summary_credit_textview", context.getResources().getString(R.string.credit)), bodyTextFont);

			moneyCell = new PdfPCell(paymentInfo);
			moneyCell.setBorder(0);
			moneyCell.setBorderWidth(0f);
			moneyCell.setMinimumHeight(20f);
			moneyCell.setUseAscender(true);
			moneyCell.setUseDescender(true);
			moneyCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			moneyCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			moneyTable.addCell(moneyCell);
			moneyTable.setWidthPercentage(100);

			colummnpe = new PdfPCell(new Paragraph(creditAmount, bodyTextFont));
			colummnpe.setBorder(0);
			colummnpe.setHorizontalAlignment(Element.ALIGN_RIGHT);
			colummnpe.setBorderWidth(0f);
			colummnpe.setUseAscender(true);
			colummnpe.setUseDescender(true);
			colummnpe.setVerticalAlignment(Element.ALIGN_MIDDLE);
			colummnpe.setPaddingRight(8f);
			moneyTable.addCell(colummnpe);
			moneyTable.setWidthPercentage(100);
		}

		// Only invoices get a separate Total row, and it shows originalBalanceDue.
		if ("Invoice".equals(invoiceType)) {
			paymentInfo = new Paragraph(prefs.getString("summary_total_textview", context.getResources().getString(R.string.total)), bodyTextFont);

			moneyCell = new PdfPCell(paymentInfo);
			moneyCell.setBorder(0);
			moneyCell.setBorderWidth(0f);
			moneyCell.setMinimumHeight(20f);
			moneyCell.setUseAscender(true);
			moneyCell.setUseDescender(true);
			moneyCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			moneyCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			moneyTable.addCell(moneyCell);
			moneyTable.setWidthPercentage(100);


			colummnpe = new PdfPCell(new Paragraph(originalBalanceDue, bodyTextFont));
			colummnpe.setBorder(0);
			colummnpe.setHorizontalAlignment(Element.ALIGN_RIGHT);
			colummnpe.setBorderWidth(0f);
			colummnpe.setUseAscender(true);
			colummnpe.setUseDescender(true);
			colummnpe.setVerticalAlignment(Element.ALIGN_MIDDLE);
			colummnpe.setPaddingRight(8f);
			moneyTable.addCell(colummnpe);
			moneyTable.setWidthPercentage(100);
		}
		if (showPaidRow) {
			paymentInfo = new Paragraph(prefs.getString("summary_paid_textview", context.getResources().getString(R.string.paid)), bodyTextFont);

			moneyCell = new PdfPCell(paymentInfo);
			moneyCell.setBorder(0);
			moneyCell.setBorderWidth(0f);
			moneyCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			moneyCell.setMinimumHeight(20f);
			moneyCell.setUseAscender(true);
			moneyCell.setUseDescender(true);
			moneyCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			moneyTable.addCell(moneyCell);
			moneyTable.setWidthPercentage(100);

			colummnpe = new PdfPCell(new Paragraph(paidAmount, bodyTextFont));
			colummnpe.setBorder(0);
			colummnpe.setBorderWidth(0f);
			colummnpe.setHorizontalAlignment(Element.ALIGN_RIGHT);
			colummnpe.setUseAscender(true);
			colummnpe.setUseDescender(true);
			colummnpe.setVerticalAlignment(Element.ALIGN_MIDDLE);
			colummnpe.setPaddingRight(8f);
			moneyTable.addCell(colummnpe);
			moneyTable.setWidthPercentage(100);
		}

		// The last row is 14-point bold with a top rule. Invoices show balanceDue under the
		// balance-due label; other types show originalBalanceDue under the total label.
		currentFont = new Font(baseFont, 14, Font.BOLD, BaseColor.BLACK);
		String balanceValue = "";
		// Both branches below set this again, so the value read here is replaced either way.
		String balancedue = prefs.getString("summary_balancedue_textview", context.getResources().getString(R.string.balancedue));
		if ("Invoice".equals(invoiceType)) {
			balancedue = prefs.getString("summary_balancedue_textview", context.getResources().getString(R.string.balancedue));
			balanceValue = balanceDue;
		} else {
			balancedue = prefs.getString("summary_total_textview", context.getResources().getString(R.string.total));
			balanceValue = originalBalanceDue;
		}

		moneyCell = new PdfPCell(new Paragraph(balancedue, currentFont));
		moneyCell.setBorder(0);
		moneyCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		moneyCell.setBorderWidth(0f);
		moneyCell.setBorderColorTop(BaseColor.BLACK);
		moneyCell.setBorderWidthTop(1f);
		moneyCell.setMinimumHeight(26f);
		moneyCell.setUseAscender(true);
		moneyCell.setUseDescender(true);
		moneyCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		moneyTable.addCell(moneyCell);
		moneyTable.setWidthPercentage(100);


		colummnpe = new PdfPCell(new Paragraph(balanceValue, currentFont));
		colummnpe.setBorder(0);
		colummnpe.setHorizontalAlignment(Element.ALIGN_RIGHT);
		colummnpe.setBorderWidth(0f);
		colummnpe.setUseAscender(true);
		colummnpe.setUseDescender(true);
		colummnpe.setBorderColorTop(BaseColor.BLACK);
		colummnpe.setBorderWidthTop(1f);
		colummnpe.setVerticalAlignment(Element.ALIGN_MIDDLE);
		colummnpe.setPaddingRight(8f);
		moneyTable.addCell(colummnpe);
		moneyTable.setWidthPercentage(100);

		// The right-hand cell stacks the totals table and then the signature table.
		moneyTableCends.addElement(moneyTable);
		moneyTableCends.addElement(buildSignatureTable());

		lastTable.addCell(moneyTableCends);
		lastTable.setWidthPercentage(100);

		// Second add of the two-column table, now that both the notes cell and the totals cell
		// fill its row.
		document.add(lastTable);

		// The attachments section starts on a new page with zero side margins, using the app's
		// pdfAttachmentDaos list.
		if (app.pdfAttachmentDaos.size() > 0) {
			document.setMargins(0, 0, 40, 50);
			document.newPage();
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ti_photo_invoice_denglu_tupian);
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			// The drawable is turned into PNG bytes because Image.getInstance takes a byte array.
			// The bitmap can be recycled right after, since iText holds its own bytes.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArray);
			Image accessoriesLogo = Image.getInstance(byteArray.toByteArray());
			accessoriesLogo.scaleAbsolute(74f, 74f);
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}

			// The section heading sits in a 2:5 table: icon cell then upper-cased title.
			float[] widths = {2, 5};
			PdfPTable accessoriesTaBLe = new PdfPTable(widths);

			PdfPCell paths = new PdfPCell(accessoriesLogo,false);
			paths.setBackgroundColor(BaseColor.WHITE);
			paths.setBorder(0);
			paths.setBorderColor(new BaseColor(context.getResources().getColor(R.color.line)));
			paths.setMinimumHeight(74f);
			paths.setBorderWidth(0f);
			paths.setIndent(70);
			accessoriesTaBLe.addCell(paths);

			currentFont = new Font(baseFont, 20, Font.NORMAL);
			paths = new PdfPCell(new Paragraph(context.getResources().getString(R.string.attachments).toUpperCase(), currentFont));
			paths.setVerticalAlignment(Element.ALIGN_MIDDLE);
			paths.setMinimumHeight(80f);
			paths.setBorderWidth(0f);
			accessoriesTaBLe.addCell(paths);

			accessoriesTaBLe.addCell(sectionCell);
			accessoriesTaBLe.setWidthPercentage(100);
			document.add(accessoriesTaBLe);
			document.add(new Paragraph("\n\n"));

			String imgPath = "";
			for (int i = 0; i < app.pdfAttachmentDaos.size(); i++) {
				Image img = null;
				float picWidth = 0;
				float picHeight = 0;
				try {
					imgPath = app.pdfAttachmentDaos.get(i).getImagePath();
					img = Image.getInstance(imgPath);
					picWidth = img.getScaledWidth();
					picHeight = img.getScaledHeight();
					// The longer side is set to 148 points with the ratio kept, then each side is
					// capped at 148. A 400x200 image: height 200/400 × 148 = 74, width 400 capped
					// to 148, so 148x74. A 200x400 image becomes 74x148.
					if (picWidth > picHeight) {
						picHeight = picHeight / picWidth * 148f;
					} else {
						picWidth = picWidth / picHeight * 148f;
					}

					if (picWidth > 148) {
						picWidth = 148;
					}
					if (picHeight > 148) {
						picHeight = 148;
					}
				} catch (Exception e) {
					continue;
				}
				img.scaleAbsolute(picWidth, picHeight);
				// Each attachment row is 0.5:3:6: a bordered spacer, the image on the
				// image_background colour, then the name and description stacked in a nested
				// table.
				float[] accessoriesWidth = {0.5f,3, 6};
				PdfPTable accesTable = new PdfPTable(accessoriesWidth);

				paths = new PdfPCell();
				paths.setBorderColor(new BaseColor(context.getResources().getColor(R.color.line)));
				paths.setMinimumHeight(148f);
				paths.setBorderWidthBottom(0.5f);
				paths.setBorderWidthTop(0.5f);
				sectionCell.setBorder(0);
				sectionCell.setUseAscender(true);
				sectionCell.setUseDescender(true);
				accesTable.addCell(paths);
				paths = new PdfPCell(img,false);
				paths.setBorder(0);
				paths.setBorderColor(new BaseColor(context.getResources().getColor(R.color.line)));
				paths.setBorderWidthBottom(0.5f);
				paths.setBorderWidthTop(0.5f);
				paths.setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.image_background)));
				paths.setHorizontalAlignment(Element.ALIGN_CENTER);
				paths.setVerticalAlignment(Element.ALIGN_MIDDLE);
				accesTable.addCell(paths);
				paths = new PdfPCell();
				paths.setBorder(0);
				paths.setBorderColor(new BaseColor(context.getResources().getColor(R.color.line)));
				paths.setBorderWidthBottom(0.5f);
				paths.setBorderWidthTop(0.5f);
				paths.setUseAscender(true);
				paths.setUseDescender(true);
				paths.setVerticalAlignment(Element.ALIGN_MIDDLE);
				PdfPTable accesInfoTable = new PdfPTable(1);

				currentFont = new Font(baseFont, 16, Font.NORMAL);
				PdfPCell innerCell = new PdfPCell(new Paragraph(app.pdfAttachmentDaos.get(i).getImageName(), currentFont));
				innerCell.setMinimumHeight(37f);
				innerCell.setBorderWidth(0f);
				innerCell.setPaddingLeft(20f);
				innerCell.setPaddingTop(5f);
				innerCell.setPaddingBottom(5f);
				innerCell.setLeading(1,1.2f);
				innerCell.setPaddingRight(20f);
				innerCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
				accesInfoTable.addCell(innerCell);
				accesInfoTable.setWidthPercentage(100);

				currentFont = new Font(baseFont, 12, Font.NORMAL, new BaseColor(context.getResources().getColor(R.color.textcolor_1)));
				lastParagraph = new Paragraph(app.pdfAttachmentDaos.get(i).getImageDescription(), currentFont);
				innerCell = new PdfPCell(lastParagraph);
				innerCell.setMinimumHeight(111f);
				innerCell.setBorderWidth(0f);
				innerCell.setPaddingLeft(20f);
				innerCell.setPaddingRight(20f);
				innerCell.setPaddingTop(5f);
				innerCell.setPaddingBottom(5f);
				innerCell.setLeading(1,1.2f);
				innerCell.setVerticalAlignment(Element.ALIGN_TOP);
				accesInfoTable.addCell(innerCell);
				accesInfoTable.setWidthPercentage(100);

				paths.addElement(accesInfoTable);
				accesTable.addCell(paths);
				accesTable.setWidthPercentage(100);
				document.add(accesTable);
			}
		}

		// Written before close(), when pageCount already equals the final page count because
		// close() ends only the last page.
		prefsEditor.putInt("preview_pdf_pages", pageCount);
		prefsEditor.commit();
		// close() triggers the last onEndPage and then onCloseDocument, which fills in the page
		// total.
		document.close();
	}
	/**
	 * Writes the final page number into the shared template at its origin in 12 points. Every page
	 * already placed the template, so all pages show the same total.
	 */
	@Override
	public void onCloseDocument(PdfWriter writer, Document document) {
		pageNumberTemplate.beginText();
		pageNumberTemplate.moveText(0, 0);
		pageNumberTemplate.setFontAndSize(baseFont, 12.0f);
		pageNumberTemplate.showText((writer.getPageNumber()) + "");
		pageNumberTemplate.endText();
	}
	/**
	 * Runs as each page ends. On page one it draws the logo first. It then writes "n / " starting
	 * at the page's horizontal middle, 20 points up, and places the total-pages template right
	 * after that text. For "3 / " of width len, the template goes at 297.5 + len.
	 */
	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		if (writer.getPageNumber() == 1) {
			try {
				// Exceptions from drawLogo are only printed, so the page still gets its number.
				drawLogo(writer, document);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String pageInfo = writer.getPageNumber() + " / ";

		float len = baseFont.getWidthPoint(pageInfo, 12);

		PdfContentByte cb = writer.getDirectContent();
		// saveState and restoreState keep this font and text state from leaking into the page's
		// other content.
		cb.saveState();
		cb.beginText();
		cb.moveText(document.getPageSize().getWidth() / 2, 20);

		cb.setFontAndSize(baseFont, 12);

		cb.showText(pageInfo);
		cb.endText();

		cb.addTemplate(pageNumberTemplate, document.getPageSize().getWidth()
				/ 2
				+ len, 20);
		cb.restoreState();
		pageCount++;
	}
	/**
	 * Creates the page-number template as soon as the document opens. The callback cannot throw
	 * checked exceptions, so failures are wrapped in iText's unchecked ExceptionConverter.
	 */
	@Override
	public void onOpenDocument(PdfWriter writer, Document document) {
		try {
			pageNumberTemplate = writer.getDirectContent().createTemplate(100, 100);
		} catch (Exception e) {
			throw new ExceptionConverter(e);
		}
	}
	/**
	 * Fills every field with fixed sample content for a preview; tem selects the fixed invoice
	 * file name in generatePdf.
	 */
	public InvoicePdfGenerator(Context context,MyApplication app,boolean tem) {
		appContext = context;
		prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		pageCount = 1;

		try {
			baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf","Identity-H", false);
			currencySymbol = prefs.getString("setting_currency","$");
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The currency is forced to "$" after the preference was read, so the sample amounts
		// formatted in addItemRows use the same symbol as the fixed "$" strings below.
		currencySymbol = "$";

		this.app = app;
		useTypewriterTemplate = tem;
		companyDao = app.getCompanyDao();

        // Five sample items with taxable 1, discount "0.00" and no status, so addItemRows renders
        // them as plain Item rows. The first totals 20 × 649.00 = 12980.00.
        logItems.clear();
        LogsDao logsDao=new LogsDao();
		logsDao.setCurrentRate("649.00");
		logsDao.setNowQuantity("20");
		logsDao.setTaxable(1);
		logsDao.setLogDescription("iphone 6s,Rose Gold,16GB,SIM-free");
		logsDao.setItemDiscount("0.00");
		logItems.add(logsDao);
		LogsDao logsDao1=new LogsDao();
		logsDao1.setCurrentRate("849.00");
		logsDao1.setNowQuantity("10");
		logsDao1.setTaxable(1);
		logsDao1.setLogDescription("iphone 6s plus,Space Grey,64GB,SIM-free");
		logsDao1.setItemDiscount("0.00");
		logItems.add(logsDao1);
		LogsDao logsDao2=new LogsDao();
		logsDao2.setCurrentRate("749.00");
		logsDao2.setNowQuantity("8");
		logsDao2.setTaxable(1);
		logsDao2.setLogDescription("ipad pro with 9.7,Gold,128GB,wi-fi");
		logsDao2.setItemDiscount("0.00");
		logItems.add(logsDao2);
		LogsDao logsDao3=new LogsDao();
		logsDao3.setCurrentRate("17000.00");
		logsDao3.setNowQuantity("1");
		logsDao3.setTaxable(1);
		logsDao3.setLogDescription("Apple Watch Edition");
		logsDao3.setItemDiscount("0.00");
		logItems.add(logsDao3);
		LogsDao logsDao4=new LogsDao();
		logsDao4.setCurrentRate("1299.00");
		logsDao4.setNowQuantity("5");
		logsDao4.setTaxable(1);
		logsDao4.setLogDescription("MacBook,intel Core m3 processor,256GB");
		logsDao4.setItemDiscount("0.00");
		logItems.add(logsDao4);

		// The sample totals are fixed strings, not computed. The subtotal matches the items: 12980
		// + 8490 + 5992 + 17000 + 6495 = 50957. The tax is 10.6% of 50957 − 1000 = 5295.44.
		discountLabel="Discount on Subtotal";
		pdfColorIndex = prefs.getInt("DEFULAT_PDFCOLOR", 10);

		invoiceType = "Invoice";
		companyName = "Sample Company Ltd.";
		billToName = "Bill To";
		clientName = "Jane Roe";
		clientAddress1 = "300 E Main ST";
		clientAddress2 = "Phoenix AZ 85123";
		clientAddress3 = "USA";
		invoiceNumber = "12412";
		invoiceDate = "May 2,2016";
		termsText = "NET 30";
		dueDate = "June 1,2016";
		invoiceNote = "Thank you for your business.";
		subTotal = "$50,957.00";
		discountPercentText = "1.96";
		discountAmount = "$1,000.00";
		vatText = "TAX(10.60%)";
		vatSalesText = "$5,295.44";
		tax2Text = "";
		tax2SalesText = "";
		totalText = "$55,652.44";
		paidAmount = "$0.00";
		balanceDue = "$55,652.44";
		shippingAmount = "$200.00";
		withholdingTaxName = "Withholding(0%)";
		withholdingAmount = "$0.00";
		creditAmount = "$0.00";
		// Percent mode makes the discount label show "(1.96%)", the rounded share of 1000 in
		// 50957.
		discountPercentMode = 1;
		// Sample shipping details are filled only when the shipping fields setting is on, matching
		// the check in generatePdf.
		if(prefs.getBoolean("setting_shippingfields",false)){
			shipToName = "Jane Roe";
			shipToAddress1 = "300 E Main ST";
			shipToAddress2 = "Phoenix AZ 85123" ;
			shipToAddress3 ="USA";
			shipDate ="June 1,2016" ;
			shipFob = "AAA";
			shipTrackingNumber = "123456789";
			shipVia = "EMS";
		}
		// When a company profile exists, its values replace the sample company name and fill the
		// company column.
		if (companyDao != null) {
			companyAddressArea=companyDao.getAddressArea();
			companyAddressCity=companyDao.getAddressCity();
			companyAddressCountry=companyDao.getAddressCountry();
			companyName = companyDao.getCompanyName();
			companyContactName=companyDao.getCompanyContactName();
			companyPhone=companyDao.getCompanyPhoneNum();
			companyEmail=companyDao.getCompanyEmail();
			companyMobile=companyDao.getCompanyMobileNum();
			companyFax=companyDao.getCompanyFax();
			companyWebsite=companyDao.getAddressWebsite();
		}
		// Payment details come from preference keys here rather than from invoice data.
		paypalAddress = prefs.getString("paypal_address", "");
		makeCheques = prefs.getString("make_cheques", "");
		otherPaymentInfo = prefs.getString("paymentinfo_other", "");
		bankName = prefs.getString("bank_name", "");
		beneficiaryName = prefs.getString("beneficiary_name", "");
		accountNumber = prefs.getString("beneficiary_account_number", "");
		mailingAddress = prefs.getString("address", "");
		paymentInfoTitle = prefs.getString("paymentinfo_paymentinfo_textview",context.getResources().getString(R.string.paymentinfo));
		paypalTitle = prefs.getString("paymentinfo_viapaypal_textview",context.getResources().getString(R.string.paypal_address_title));
		checkTitle = prefs.getString("paymentinfo_bycheck_textview",context.getResources().getString(R.string.by_check_title));
		bankTransferTitle = prefs.getString("paymentinfo_banktransfer_textview",context.getResources().getString(R.string.bank_transfer_title));
		bankNameLabel = prefs.getString("paymentinfo_bankname_textview",context.getResources().getString(R.string.bankname));
		beneficiaryLabel = prefs.getString("paymentinfo_beneficiaryname_textview",context.getResources().getString(R.string.beneficiary));
		accountNumberLabel = prefs.getString("paymentinfo_accountnumber_textview",context.getResources().getString(R.string.accountnumber));
		otherLabel = context.getResources().getString(R.string.other);
		// Emptying the application's attachment list makes generatePdf skip the attachments page.
		// It clears that shared list for the whole app.
		app.pdfAttachmentDaos.clear();
	}
	/**
	 * Converts dp to pixels as dp × density + 0.5, e.g. 56dp at density 3 gives 168.5. The 0.5
	 * stays in the float result because nothing rounds it.
	 */
	public float dpToPx(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density + 0.5f;
	}
}
