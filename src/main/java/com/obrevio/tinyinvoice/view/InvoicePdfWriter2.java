/*
 * Renders one invoice, estimate, purchase order or credit memo as an A4 PDF file with iText. The
 * data comes either from a real document's view data or from a fixed sample used for template
 * previews. Each constructor only gathers strings, flags and amounts into fields, reading from the
 * view data, shared preferences and the company record. generatePdf then adds, in order: the title
 * letters, the company and header block, optional shipping rows, the item table through
 * addItemRows, the notes and payment details, the totals column and any attachment pages. The
 * class registers itself as the writer's page event handler, so onOpenDocument, onEndPage and
 * onCloseDocument add the first-page logo and the "n / total" footer while content flows in.
 * generatePdf also stores the output path, a title and the page count in shared preferences.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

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
 * Holds both the layout code and its own page event callbacks. Fields filled by a constructor feed
 * generatePdf. Fields set during generatePdf (the logo box, screenWidth, pageNumberTemplate,
 * pageCount) feed the callbacks, so one instance must serve one generatePdf call at a time.
 */
public class InvoicePdfWriter2 extends PdfPageEventHelper{
    private String discountLabel;
    /**
     * Items to print, one row each in addItemRows. The first constructor points this at the
     * application's pdfLogDaos list. The sample constructor keeps this instance's own list and
     * fills it with five entries.
     */
    private ArrayList<LogsDao> logs = new ArrayList<LogsDao>();
    /**
     * Selects themeColor in generatePdf: values 1 to 11 map to the matching pdfcolor resource, and
     * any other value leaves themeColor null.
     */
    private int pdfColorIndex;
    /**
     * When 0, the summary discount row shows only its label. Any other value appends
     * "(discountPercent%)" to the label.
     */
    private int useDiscountPercent;
    private long latestPaymentDate;
    private String invoiceType = "";
    private String companyName = "";
    private String billToName = "";
    private String clientName = "";
    private String clientAddress1 = "";
    private String clientAddress2 = "";
    private String clientAddress3 = "";
    private String invoiceNumber = "";
    private String invoiceDate = "";
    private String invoiceTerms = "";
    private String dueDate = "";
    private String signaturePath = "";
    private String invoiceNote = "";
    private String status="";
    private String subTotal = "";
    private String discountPercent = "";
    private String discountAmount = "";
    private String vatText = "";
    private String vatSalesText = "";
    private String tax2Text = "";
    private String tax2SalesText = "";
    private String totalText = "";
    private String withholdingName = "";
    private String withholdingAmount = "";
    private String creditAmount = "";
    /**
     * Both constructors overwrite this, so the "$0.00" default only holds until construction ends.
     */
    private String paidAmount = "$0.00";
    private String balanceDue = "";
    private String shippingAmount = "";
    private String originalBalance = "";
    private String currency = "";

    private String paypalAddress = "";
    private String makeCheques = "";
    private String paymentInfoExtra = "";
    private String paymentInfoOther = "";
    private String bankName = "";
    private String beneficiaryName = "";
    private String accountNumber = "";
    private String payAddress = "";
    private String paymentInfoTitle = "";
    private String paypalTitle = "";
    private String checkTitle = "";
    private String bankTransferTitle = "";
    private String bankNameLabel = "";
    private String beneficiaryLabel = "";
    private String accountLabel = "";
    private String otherLabel = "";
    /**
     * Payment block toggles. Each block is drawn only when its toggle is exactly 1. The shared
     * payment heading is dropped when all three are 0.
     */
    private int paypalOn = 1;
    private int bankTransferOn = 1;
    private int chequesOn = 1;

    private String addressArea = "";
    private String addressCity = "";
    private String addressCountry = "";
    private String phoneNum = "";
    private String email = "";
    private String mobileNum = "";
    private String fax = "";
    private String website = "";
    /**
     * Extra company lines produced by AppUtils.splitLines. Null or empty entries are skipped when
     * printed. The sample constructor leaves both arrays empty.
     */
    private String[] companyAddressLines = new String[] {};
    private String[] companyFieldLines = new String[] {};
    private String contactName = "";


    private String shipToName = "";
    private String shipToAddress1 = "";
    private String shipToAddress2 = "";
    private String shipToAddress3 = "";
    private String shipDate = "";
    private String trackingNumber = "";
    private String shipVia = "";
    private String shipFob = "";

    /**
     * Tax layout switch. With 3, the item table gets a tax column and the summary gets one
     * per-item tax row. With 1, the summary lists the first tax, second tax and withholding. With
     * 2, it lists the deducted tax. Items whose taxable value is not 1 are starred unless this is
     * 4.
     */
    private int taxType = 1;
    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";
    private boolean useSubTaxTwo = false;
    private String taxOneTotal = "";
    private String taxTwoTotal = "";
    //Withholding
    private boolean useWithholding;
    private String deductedTaxAbbr = "";
    private String deductedTaxTotal = "";
    private String deductedTaxName = "";
    //Per Item
    private boolean perItemInclusive = false;
    private String perItemTaxTotal = "";


    /**
     * Reused holder for the cells that wrap nested tables in generatePdf. It is pointed at a fresh
     * PdfPCell before most new uses.
     */
    private PdfPCell scratchCell;
    private BaseFont baseFont;
    private Font bodyFont;
    private Font tableFont;



    /**
     * Holds the description paragraph of the attachment written most recently; it is assigned only
     * inside the attachment loop.
     */
    private Paragraph lastParagraph;

    private String logoPath = "";
    /**
     * Logo box in screen pixels, together with logoTop, logoRight and logoBottom. generatePdf sets
     * it right after document.open(). drawLogo turns it into page points when the first page ends.
     */
    private float logoLeft;
    private float logoRight;
    private float logoTop;
    private float logoBottom;
    /**
     * Cleared when the current template's isshowLogo is 0. drawLogo draws only when both this and
     * showLogoSetting are true.
     */
    private boolean showLogo = true;
    private TemplateDao template;
    /**
     * Set by addItemRows when any row gets the "*" prefix. generatePdf reads it only after
     * addItemRows returns and then adds the legend line.
     */
    private boolean hasNonTaxableItem = false;

    // Paid stamp
    private String paidStampPath = "";
    private String payDateText = "";
    /**
     * Decided in the first constructor through AppUtils.shouldShowPaidStamp. When true, the stamp
     * image and the pay date go under the notes.
     */
    private boolean showPaidStamp = false;
    /**
     * Set in generatePdf with the title letters: true only for invoices, which alone get the paid
     * row in the totals.
     */
    private boolean showPaidRow = true;
    /**
     * Set only by the sample constructor. For invoices it sends output to the fixed
     * Invoice_simple.pdf path and skips storing invoiceType_and_Number.
     */
    private boolean simpleMode;
    // Item visibility
    private boolean hideItemDiscount = false;
    /**
     * Like hideItemDiscount, this holds the negation of the view data's show flag. addItemRows
     * draws the discount or tax column when the field is true. The width helpers count that column
     * as dropped when the field is false, so widths and cells stay in step.
     */
    private boolean hideItemTax = false;
    private String poNumber = "";

    /**
     * Starts at 1 and grows by one in each onEndPage. generatePdf stores it just before
     * document.close(), and the last page ends inside close(), so the stored number equals the
     * page total. For example, with two pages, page one has ended by then, giving 1 + 1 = 2.
     */
    private int pageCount = 1;
    /**
     * Display width in pixels. drawLogo divides by it to map the screen logo box onto the page
     * width.
     */
    private float screenWidth;
    private float availableHeight;
    /**
     * Fill colour for the item header band, the middle title block and the payment heading. It
     * stays null when pdfColorIndex is outside 1 to 11, and those cells then get no background.
     */
    private BaseColor themeColor;

    /**
     * Placeholder drawn after "n / " in every footer. onOpenDocument creates it, and
     * onCloseDocument writes the final page number into it, so every page shows the same total.
     */
    public PdfTemplate pageNumberTemplate;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Column switches read from preferences at the start of generatePdf. The sample constructor
     * relies on that read, since it never sets them.
     */
    boolean showQuantity = true;
    boolean showRate = true;
    boolean showAmount = true;
    private CompanyDao companyDao;
    private Context context;

    private MyApplication app;
    private boolean showDiscount=true;
    /**
     * Global logo switch from preferences, read only by the first constructor. In the sample
     * constructor it keeps its false default, so drawLogo returns at its first check.
     */
    private boolean showLogoSetting;

    /**
     * Gathers everything for one real document; nothing is drawn until generatePdf runs. Strings
     * come from drawViewDataDao, settings from preferences, and the company record, template and
     * item list from app. app.pdfLogDaos must already hold the items to print, because logs refers
     * to that list from here on.
     */
    public InvoicePdfWriter2(Context context, DrawViewDataDao drawViewDataDao, MyApplication app) {
        this.context = context;
        // Every setting, custom label and switch used by both constructors and by generatePdf
        // comes from this one preferences file. The editor is committed inside generatePdf.
        prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        try {
            // Picks between two bundled fonts by comparing the currency setting with a single
            // symbol. If creation throws, the trace is printed and baseFont keeps its null
            // default, which every later Font then receives.
            if ("\u20B9".equals(prefs.getString("setting_currency", "$"))) {
                baseFont = BaseFont.createFont("assets/fonts/DroidSans.ttf", BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);// 配置字体
            } else {
                baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf", BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);// 配置字体
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Read once and passed to each AppUtils.formatMoney call in this constructor and in
        // addItemRows.
        currency = prefs.getString("setting_currency", "$");
        // The stamp image is looked for in the app's external Pictures folder. buildPaidStampTable
        // adds nothing when that file is absent.
        paidStampPath= new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),"paid.png").getPath();
        this.app = app;
        logs.clear();
        // From here, logs refers to the application's shared list, not a copy. The clear() just
        // before acts only on the field's initial empty list.
        logs = app.pdfLogDaos;

        this.discountLabel = prefs.getString("setting_discount", "Discount on Subtotal");
        companyDao = app.getCompanyDao();
        // With no saved colour, the default 10 selects pdfcolor_10.
        pdfColorIndex = prefs.getInt("DEFULAT_PDFCOLOR", 10);
        showLogoSetting = prefs.getBoolean("default_isshow_logo", true);
        // The logo path, template and extra company lines are set only when a company record
        // exists. Otherwise they keep their empty defaults, and drawLogo and the contact block
        // skip them.
        if (companyDao != null) {
            logoPath = companyDao.getImageInLocalpath();
            // The template is looked up by the saved current setting id. It supplies both the
            // isshowLogo flag and the logo coordinates that generatePdf and drawLogo read later.
            template=app.getDatabaseAccess().getTemplateBySettingId(prefs.getString("currentSetting_DBID",""));
            if (template!=null){
                if (template.getIsshowLogo()!=null){
                    if (template.getIsshowLogo()==0){
                        showLogo=false;
                    }
                }
            }

            companyAddressLines = new String[] {};
            // The empty array assigned just before is replaced at once by the split result; the
            // same holds for companyFieldLines.
            companyAddressLines = AppUtils.splitLines(companyDao.getCompanyAddressDetail());
            companyFieldLines = new String[] {};
            companyFieldLines = AppUtils.splitLines(companyDao.getCompanyFieldContent());
        }

        // from draw page data
        invoiceType = drawViewDataDao.getInvoiceType();
        // Turns plural type names from the view data into the singular forms that generatePdf
        // compares against. For example, "Estimates" becomes "Estimate", and both "Credit Memos"
        // and "CreditMemos" become "Credit Memo". "Invoice" and any other value pass through
        // unchanged.
        if (invoiceType.equals("Estimates")) {
            invoiceType = "Estimate";
        } else if (invoiceType.equals("Purchase Orders")) {
            invoiceType = "Purchase Order";
        } else if (invoiceType.equals("Credit Memos") || invoiceType.equals("CreditMemos")) {
            invoiceType = "Credit Memo";
        }

        companyName = drawViewDataDao.getCompanyName();
        billToName = drawViewDataDao.getBillToName();
        clientName = drawViewDataDao.getClientName();
        clientAddress1 = drawViewDataDao.getClientAddress1();
        clientAddress2 = drawViewDataDao.getClientAddress2();
        clientAddress3 = drawViewDataDao.getClientAddress3();
        invoiceNumber = drawViewDataDao.getInvoiceNumber();
        invoiceDate = drawViewDataDao.getInvoiceDate();
        dueDate = drawViewDataDao.getInvoiceDuedate();
        signaturePath = drawViewDataDao.getInvoiceSign();
        invoiceNote = drawViewDataDao.getInvocieNote();
        subTotal = drawViewDataDao.getSubTotal();
        discountPercent = drawViewDataDao.getDiscountPercent();
        discountAmount = drawViewDataDao.getDiscount();

        vatText = drawViewDataDao.getVatStr();
        vatSalesText = drawViewDataDao.getVatstrSales();
        tax2Text = drawViewDataDao.getTax2();
        tax2SalesText = drawViewDataDao.getTax2Sales();
        totalText = drawViewDataDao.getTotal();
        withholdingName = drawViewDataDao.getWithholdingtaxName();
        withholdingAmount = drawViewDataDao.getWithholdingMoney();
        creditAmount = drawViewDataDao.getCreditMoney();
        // The stored pay date is parsed and then reformatted with the saved date format index,
        // default 5, for the line under the paid stamp.
        payDateText = AppUtils.formatDate(AppUtils.parseDate(drawViewDataDao.getPayDate()),prefs.getInt("Date_formatIndex", 5));
        paidAmount = drawViewDataDao.getPaid();
        balanceDue = drawViewDataDao.getBalanceDue();
        shippingAmount = drawViewDataDao.getShippingMoney();
        status=drawViewDataDao.getStatus();
        originalBalance=drawViewDataDao.getOriginal_balanceDue();
        // In each amount string below, that currency symbol is replaced with the text "Rs." before
        // formatting. For example, a subtotal that begins with the symbol and reads 100 becomes
        // "Rs.100".
        if (subTotal.contains("₹")){
            subTotal=subTotal.replace("₹","Rs.");
        }
        if (discountAmount.contains("₹")){
            discountAmount=discountAmount.replace("₹","Rs.");
        }
        if (vatSalesText.contains("₹")){
            vatSalesText=vatSalesText.replace("₹","Rs.");
        }
        if (tax2SalesText.contains("₹")){
            tax2SalesText=tax2SalesText.replace("₹","Rs.");
        }
        if (totalText.contains("₹")){
            totalText=totalText.replace("₹","Rs.");
        }
        if (withholdingAmount.contains("₹")){
            withholdingAmount=withholdingAmount.replace("₹","Rs.");
        }
        if (creditAmount.contains("₹")){
            creditAmount=creditAmount.replace("₹","Rs.");
        }
        if (paidAmount.contains("₹")){
            paidAmount=paidAmount.replace("₹","Rs.");
        }
        if (balanceDue.contains("₹")){
            balanceDue=balanceDue.replace("₹","Rs.");
        }
        if (shippingAmount.contains("₹")){
            shippingAmount=shippingAmount.replace("₹","Rs.");
        }

        // Each amount, including those just rewritten, then goes through AppUtils.formatMoney with
        // the chosen currency, so generatePdf prints these strings as they are.
        creditAmount=AppUtils.formatMoney(currency, creditAmount);
        subTotal=AppUtils.formatMoney(currency, subTotal);
        discountAmount=AppUtils.formatMoney(currency, discountAmount);
        vatSalesText=AppUtils.formatMoney(currency, vatSalesText);
        tax2SalesText=AppUtils.formatMoney(currency, tax2SalesText);
        totalText=AppUtils.formatMoney(currency, totalText);
        paidAmount=AppUtils.formatMoney(currency, paidAmount);
        balanceDue=AppUtils.formatMoney(currency, balanceDue);
        shippingAmount=AppUtils.formatMoney(currency, shippingAmount);
        withholdingAmount=AppUtils.formatMoney(currency, withholdingAmount);
        originalBalance=AppUtils.formatMoney(currency, originalBalance);

        // Tax mode, inclusive flags and totals consumed by the taxType branches of the summary in
        // generatePdf.
        taxType = drawViewDataDao.getTaxtype();
        firstTaxInclusive = drawViewDataDao.getFirstInvoiceTaxInclusive();
        secondTaxInclusive = drawViewDataDao.getSecondInvoiceTaxInclusive();
        useSubTaxTwo = drawViewDataDao.isInvUseSubTaxTwo();
        taxOneTotal = drawViewDataDao.getInvTaxOneTotal();
        taxTwoTotal = drawViewDataDao.getInvTaxTwoTotal();

        useWithholding = drawViewDataDao.isInvUseWithHolding();
        deductedTaxAbbr = drawViewDataDao.getInvDeductedAbbr();
        deductedTaxName = drawViewDataDao.getInvDeductedTax();
        deductedTaxTotal = drawViewDataDao.getInvDeductedTaxTotal();

        perItemInclusive = drawViewDataDao.isInvPerItemInclusive();
        perItemTaxTotal = drawViewDataDao.getInvPerItemTaxTotal();

        // Item visibility
        hideItemDiscount = !drawViewDataDao.isShowItemDiscount();
        // Both item column flags are stored negated from the view data's show flags, and
        // addItemRows and the width helpers test them directly. The deducted and per-item tax
        // totals are formatted here because they are read after the main formatting block.
        hideItemTax = !drawViewDataDao.isShowItemTax();
        deductedTaxTotal=AppUtils.formatMoney(currency, deductedTaxTotal);
        perItemTaxTotal=AppUtils.formatMoney(currency, perItemTaxTotal);
        //shipping fields
        if (prefs.getBoolean("setting_shippingfields", false)) {
            // Shipping values are loaded only when the shipping fields setting is on; otherwise
            // they stay empty. generatePdf checks the same setting again before printing them.
            shipToName = drawViewDataDao.getShipTo_name();
            shipToAddress1 = drawViewDataDao.getShipTo_Address1();
            shipToAddress2 = drawViewDataDao.getShipTo_Address2();
            shipToAddress3 = drawViewDataDao.getShipTo_Address3();
            shipDate = drawViewDataDao.getShipDate();
            shipFob = drawViewDataDao.getShipFob();
            trackingNumber = drawViewDataDao.getShipTrackingNumber();
            shipVia = drawViewDataDao.getShipVia();
        }

        // The paid stamp and the summary discount row are decided once here from the already
        // formatted strings, so later changes to those fields do not revisit the decision.
        if(AppUtils.shouldShowPaidStamp(currency,balanceDue,subTotal,status)){
            showPaidStamp=true;
        }
        if (!AppUtils.isDiscountValid(currency,discountAmount) ){
            showDiscount=false;
        }
        //payment
        poNumber = drawViewDataDao.getPoNumber();
        // Each payment string keeps its "" default when the view data returns null. generatePdf
        // tests these with "".equals and concatenates them into cells.
        if(drawViewDataDao.getPaypal_address()!=null){
            paypalAddress = drawViewDataDao.getPaypal_address();
        }
        if(drawViewDataDao.getMake_cheques()!=null){
            makeCheques = drawViewDataDao.getMake_cheques();
        }
        if(drawViewDataDao.getPaymentinfo_other()!=null){
            paymentInfoOther = drawViewDataDao.getPaymentinfo_other();
        }
        if(drawViewDataDao.getBank_name()!=null){
            bankName = drawViewDataDao.getBank_name();
        }
        if(drawViewDataDao.getBeneficiary_name()!=null){
            beneficiaryName = drawViewDataDao.getBeneficiary_name();
        }
        if(drawViewDataDao.getBeneficiary_account_number()!=null){
            accountNumber = drawViewDataDao.getBeneficiary_account_number();
        }
        if(drawViewDataDao.getAddress()!=null){
            payAddress = drawViewDataDao.getAddress();
        }

        // The three payment toggles are copied as ints. generatePdf compares them against 0 for
        // the heading and against 1 for each block.
        useDiscountPercent = drawViewDataDao.getIsUseDiscountPercent();
        latestPaymentDate = drawViewDataDao.getLatestPaymentDate();
        paypalOn = drawViewDataDao.getInvIsShowPayPalOn();
        bankTransferOn = drawViewDataDao.getInvIsShowBankTransferOn();
        chequesOn = drawViewDataDao.getInvIsShowChequesOn();
        // terms type 8 means a custom number of days
        if (AppUtils.getTermsType(drawViewDataDao.getInvoiceTerms()) == 8) {
            invoiceTerms = drawViewDataDao.getInvoiceTermsDays()+" "+context.getString(R.string.textview_days);
        } else {
            // Any other terms type maps to a localized label through AppUtils.getTermsLabel.
            invoiceTerms = AppUtils.getTermsLabel(context, drawViewDataDao.getInvoiceTerms());
        }

        // Payment headings and labels use the user's custom text from preferences and fall back to
        // string resources when none is saved.
        paymentInfoTitle = prefs.getString("paymentinfo_paymentinfo_textview", context.getResources().getString(R.string.paymentinfo));
        paypalTitle = prefs.getString("paymentinfo_viapaypal_textview", context.getResources().getString(R.string.paypal_address_title));
        checkTitle = prefs.getString("paymentinfo_bycheck_textview", context.getResources().getString(R.string.by_check_title));
        bankTransferTitle = prefs.getString("paymentinfo_banktransfer_textview", context.getResources().getString(R.string.bank_transfer_title));
        bankNameLabel = prefs.getString("paymentinfo_bankname_textview", context.getResources().getString(R.string.bankname));
        beneficiaryLabel = prefs.getString("paymentinfo_beneficiaryname_textview", context.getResources().getString(R.string.beneficiary));
        accountLabel = prefs.getString("paymentinfo_accountnumber_textview", context.getResources().getString(R.string.accountnumber));

        //companydata
        if (companyDao != null) {
            // Company contact fields are copied without null checks here. generatePdf checks each
            // one for null and for empty before adding a line.
            addressArea = companyDao.getAddressArea();
            addressCity = companyDao.getAddressCity();
            addressCountry = companyDao.getAddressCountry();
            contactName = companyDao.getCompanyContactName();
            phoneNum = companyDao.getCompanyPhoneNum();
            email = companyDao.getCompanyEmail();
            mobileNum = companyDao.getCompanyMobileNum();
            fax = companyDao.getCompanyFax();
            website = companyDao.getAddressWebsite();
        }
        AppLog.logDebug("logoPathString22222:" + logoPath);
    }

    /**
     * Builds a one-column table with the paid stamp image and, below it, the pay date. When the
     * stamp file is missing or cannot be loaded, it returns an empty table, which generatePdf
     * still adds under the notes.
     */
    private PdfPTable buildPaidStampTable() {
        PdfPTable stampTable = new PdfPTable(1);
        if (paidStampPath != null && !paidStampPath.equals("") && new File(paidStampPath).exists()) {
            stampTable.setWidthPercentage(100f);
            Image image = null;
            boolean flag = true;
            try {
                // Any load failure clears flag and leaves the table empty instead of stopping the
                // PDF.
                image = Image.getInstance(paidStampPath);
            } catch (Exception e) {
                flag = false;
            }

            if (flag) {
                // The stamp is forced to 100 by 50 points whatever the source ratio. The date cell
                // below is padded 52 points from the left against the image's 30, so the date
                // starts further right than the image.
                image.scaleAbsolute(100, 50);
                PdfPCell cell = new PdfPCell(image, false);
                cell.setBorder(0);
                cell.setPaddingLeft(30f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setIndent(10);
                stampTable.addCell(cell);
                stampTable.setWidthPercentage(100f);

                // The date is drawn in the hint_paid colour at 11 points.
                Font stampFont = new Font(baseFont, 11, Font.NORMAL, new BaseColor(context.getResources().getColor(R.color.hint_paid)));
                PdfPCell dateCell = new PdfPCell(new Paragraph(payDateText, stampFont));
                dateCell.setBorderWidth(0);
                dateCell.setUseAscender(true);
                dateCell.setUseDescender(true);
                dateCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                dateCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                dateCell.setPaddingLeft(52f);
                dateCell.setIndent(10);
                stampTable.addCell(dateCell);
                stampTable.setWidthPercentage(100f);
            }
        }
        return stampTable;
    }

    /**
     * Builds a one-column table holding the signature image near the right side. It returns an
     * empty table when the path is empty, the file is absent or the image fails to load.
     * generatePdf places it under the totals.
     */
    private PdfPTable buildSignatureTable() {
        PdfPTable signatureTable = new PdfPTable(1);
        if (signaturePath != null && !signaturePath.equals("") && new File(signaturePath).exists()) {
            signatureTable.setWidthPercentage(100f);
            Image image = null;
            boolean flag = true;
            try {
                image = Image.getInstance(signaturePath);
            } catch (Exception e) {
                flag = false;
            }


            if (flag) {
                // The signature is forced to 90 by 30 points. Right alignment plus 220 points of
                // right padding moves it that far in from the cell's right edge.
                image.scaleAbsolute(90,30);

                AppLog.logSecondary("scaleAbsolute");
                PdfPCell cell = new PdfPCell(image, false);
                cell.setBorder(0);

                cell.setPaddingRight(220f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell.setIndent(10);
                signatureTable.addCell(cell);
            }
        }
        return signatureTable;
    }

    // draws the company logo on the first page, placed differently for phone and pad
    private void drawLogo(PdfWriter writer, Document document) throws DocumentException {
        AppLog.logDebug("logoPathString55555551111:" + logoPath);
        // Both the template's isshowLogo and the global preference must allow the logo. The path
        // and file checks after this also return quietly, leaving the page without a logo.
        if (!showLogo || !showLogoSetting)
            return;
        AppLog.logDebug("logoPathString5555555:" + logoPath);
        if (logoPath == null || "".equals(logoPath))
            return;
        if (!(new File(logoPath).exists())){
            return;
        }

        Image image = null;
        boolean flag = true;
        try {
            // A load failure leaves flag false, and nothing is drawn.
            image = Image.getInstance(logoPath);
        } catch (Exception e) {
            flag = false;
        }

        if (flag) {
            // On a pad, the template position is used only when its width and height are non-zero
            // and its x and y both differ from -10000; any other combination takes the default.
            // The phone branch below applies the same test.
            if (prefs.getBoolean("isPad", false)) {
                if (template!=null&&template.getLogopdfwidth_PORTRAIT()!=0&&template.getLogopdfheight_PORTRAIT()!=0&&template.getLogopdf_x_PORTRAIT()!=-10000&&template.getLogopdf_y_PORTRAIT()!=-10000){
                    // Template width, height and position are used directly as page points,
                    // without screen scaling.
                    image.scaleAbsolute(template.getLogopdfwidth_PORTRAIT(),template.getLogopdfheight_PORTRAIT());
                    image.setAbsolutePosition(template.getLogopdf_x_PORTRAIT(), template.getLogopdf_y_PORTRAIT());

                }else {
                    // Default for pads: a 36dp square whose centre sits at x = 297, about half of
                    // the 595-point A4 width, with its top at the 842-point page top. At density
                    // 2, dpToPx(36) is 72.5, so the image is 72.5 points wide at x = 260.75, y =
                    // 769.5.
                    image.scaleAbsolute(dpToPx(36f,context), dpToPx(36f,context));
                    image.setAbsolutePosition(297f - dpToPx(36f,context)/2,
                            842f - dpToPx(36f,context));
                }
            } else {
                if (template!=null&&template.getLogopdfwidth_PORTRAIT()!=0&&template.getLogopdfheight_PORTRAIT()!=0&&template.getLogopdf_x_PORTRAIT()!=-10000&&template.getLogopdf_y_PORTRAIT()!=-10000){
                    image.scaleAbsolute(template.getLogopdfwidth_PORTRAIT(),template.getLogopdfheight_PORTRAIT());
                    image.setAbsolutePosition(template.getLogopdf_x_PORTRAIT(), template.getLogopdf_y_PORTRAIT());
                }else {
                    // The bitmap is decoded here only to get the logo's aspect ratio for the
                    // height.
                    Bitmap b = BitmapUtils.loadBitmap(logoPath);
                    // Screen pixels are scaled by pageWidth / screenWidth. With a 1080-pixel
                    // screen, density 3 and no template, the box is 168.5 px wide and starts at x
                    // = 455.75. The image is then about 168.5 × 595 / 1080 ≈ 92.8 points wide, and
                    // its height keeps the bitmap's ratio.
                    image.scaleAbsolute(((logoRight - logoLeft) * document.getPageSize().getWidth()) / screenWidth,
                            b.getHeight() * (logoRight - logoLeft) * document.getPageSize().getWidth() / screenWidth
                                    / b.getWidth());
                    // iText positions an image by its lower-left corner, so y is the page height
                    // minus the scaled box bottom. A square logo in that example lands at 842 −
                    // 92.8 ≈ 749.2, so its top touches the page edge, and x is 455.75 × 595 / 1080
                    // ≈ 251.1.
                    image.setAbsolutePosition(logoLeft * document.getPageSize().getWidth() / screenWidth,
                            document.getPageSize().getHeight() - logoBottom * document.getPageSize().getWidth() / screenWidth);
                }

            }
            // Drawn on the page's direct content, outside the table flow, so it does not push any
            // table down.
            PdfContentByte canvas = writer.getDirectContent();
            canvas.addImage(image);
            canvas.stroke();
        }

    }
    /**
     * Builds the final widths in three steps. It puts defaultWidth at columnIndex, appends
     * widths[startIndex + 1] onward, and then gives that first slot defaultWidth minus the
     * appended widths. Callers pass an empty list, index 0 and the sum of all widths, so the first
     * slot ends up as widths[0] through widths[startIndex] added together, and the total is
     * unchanged.
     */
    private float[] buildColumnWidths(float[] widths, int startIndex, float defaultWidth, List<Float> widthList, int columnIndex) {
        widthList.add(columnIndex, defaultWidth);
        float totalWidth = defaultWidth;
        // Only the tail after startIndex survives. The number of dropped columns therefore decides
        // how many entries are cut from the front, whichever columns were actually switched off.
        for(int i = startIndex + 1; i < widths.length; i++){
            widthList.add(widths[i]);
            totalWidth = totalWidth - widths[i];
        }
        // With the callers' sums this value stays positive, because the description column absorbs
        // the widths of every dropped column.
        widthList.set(columnIndex, totalWidth);
        float[] sss = new float[widthList.size()];
        for(int i = 0; i < widthList.size(); i++){
            sss[i] = widthList.get(i);
        }
        return sss;
    }

    /**
     * Widths for the five-column layout: description, quantity, rate, discount and amount.
     * startIndex counts columns left out. With every switch on and hideItemDiscount false,
     * startIndex is 1 and the sum is 2.25, giving {1.25, 0.3, 0.3, 0.4}, where 1.25 is 2.25 − 1.0.
     * That is one width for each of the four header cells addItemRows adds.
     */
    private float[] buildFiveColumnWidths(float w1, float w2, float w3, float w4, float w5) {
        float[] widths = {w1, w2, w3, w4, w5};
        // Each condition here must mirror a cell condition in addItemRows. A new column switch has
        // to be counted here too, or the width count and the cell count per row will differ.
        int startIndex = showQuantity ? 0 : 1;
        if(!showRate) startIndex++;
        if(!hideItemDiscount) startIndex++;
        if(!showAmount) startIndex++;
        float defaultValue = w1 + w2 + w3 + w4 + w5;
        List<Float> widthList = new ArrayList<Float>(5 - startIndex);
        return buildColumnWidths(widths,startIndex,defaultValue,widthList,0);
    }

    /**
     * Same scheme with a tax column, used when taxType is 3. With everything on and both hide
     * flags false, startIndex is 2 and the sum is 2.35, giving {1.35, 0.3, 0.3, 0.4}, again one
     * width per header cell.
     */
    private float[] buildSixColumnWidths(float w1, float w2, float w3, float w4, float w5, float w6) {
        float[] widths = {w1, w2, w3, w4, w5, w6};
        int startIndex = showQuantity ? 0 : 1;
        if(!showRate) startIndex++;
        if(!hideItemDiscount) startIndex++;
        if(!hideItemTax) startIndex++;
        if(!showAmount) startIndex++;
        float defaultValue = w1 + w2 + w3 + w4 + w5 + w6;
        List<Float> widthList = new ArrayList<Float>(6 - startIndex);
        return buildColumnWidths(widths,startIndex,defaultValue,widthList,0);
    }

    /**
     * Adds the item table to the document. It is a one-column outer table: the first row is the
     * coloured header band, which repeats across pages, and each item is one nested table in its
     * own row. taxType 3 uses the six-width layout with a tax column, and every other type uses
     * the five-width layout. It reads logs entries 0 to count − 1, so count must not exceed
     * logs.size().
     */
    @SuppressLint("DefaultLocale")
    private void addItemRows(Context context, Document document, int count) throws DocumentException {
        PdfPTable mainTable = new PdfPTable(1);
        mainTable.setWidthPercentage(100f);	//设置表格宽度

        if (taxType == 3) {
            float[] cloWidths = buildSixColumnWidths(0.8f, 0.25f, 0.3f, 0.3f, 0.3f, 0.4f);
            PdfPTable itemTable = new PdfPTable(cloWidths);
            // Header labels are white 12-point text on themeColor, each taken from a preference
            // with a resource fallback and upper-cased.
            tableFont = new Font(baseFont, 12, Font.NORMAL, BaseColor.WHITE);
            PdfPCell itemCell = new PdfPCell(new Paragraph(prefs.getString("items_description_textview", context
                            .getResources().getString(R.string.description)).toUpperCase(),
                    tableFont));
            itemCell.setMinimumHeight(20);
            itemCell.setBorderWidth(0);
            itemCell.setUseAscender(true);
            itemCell.setUseDescender(true);
            itemCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            itemCell.setIndent(2);
            itemTable.addCell(itemCell);
            itemTable.setWidthPercentage(100f);

            if (showQuantity) {
                itemCell = new PdfPCell(new Paragraph(prefs.getString("items_quantity_textview", context
                                .getResources().getString(R.string.qty)).toUpperCase(),
                        tableFont));
                itemCell.setBorder(0);
                itemCell.setUseAscender(true);
                itemCell.setUseDescender(true);
                itemCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                itemCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                // The last visible column gets 8 points of right padding so right-aligned text
                // keeps off the band's edge. Each condition lists the columns that could follow
                // this one. For example, quantity is padded only when rate, discount, tax and
                // amount are all absent.
                if (!showAmount && !hideItemTax && !hideItemDiscount && !showRate) {
                    itemCell.setPaddingRight(8f);
                }
                itemTable.addCell(itemCell);
                itemTable.setWidthPercentage(100f);
            }

            if (showRate) {
                itemCell = new PdfPCell(new Paragraph(prefs.getString("items_rate_textview", context
                                .getResources().getString(R.string.rate)).toUpperCase(),
                        tableFont));
                itemCell.setBorder(0);
                itemCell.setUseAscender(true);
                itemCell.setUseDescender(true);
                itemCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                itemCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                if (!showAmount && !hideItemTax && !hideItemDiscount) {
                    itemCell.setPaddingRight(8f);
                }
                itemTable.addCell(itemCell);
                itemTable.setWidthPercentage(100f);
            }

            // The discount heading is added only when hideItemDiscount is true. This matches the
            // width helpers, which count the column as dropped when it is false.
            if (hideItemDiscount) {
                itemCell = new PdfPCell(new Paragraph(prefs.getString("items_discount_textview", context
                                .getResources().getString(R.string.discount)).toUpperCase(),
                        tableFont));
                itemCell.setBorder(0);
                itemCell.setUseAscender(true);
                itemCell.setUseDescender(true);
                itemCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                itemCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                if (!showAmount && !hideItemTax) {
                    itemCell.setPaddingRight(8f);
                }
                itemTable.addCell(itemCell);
                itemTable.setWidthPercentage(100f);
            }

            // The tax heading uses only the resource text, not a custom preference label, and
            // follows the same rule with hideItemTax.
            if (hideItemTax) {
                itemCell = new PdfPCell(new Paragraph(context.getResources().getString(R.string.tax).toUpperCase(),
                        tableFont));
                itemCell.setBorder(0);
                itemCell.setUseAscender(true);
                itemCell.setUseDescender(true);
                itemCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                itemCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                if (!showAmount) {
                    itemCell.setPaddingRight(8f);
                }
                itemTable.addCell(itemCell);
                itemTable.setWidthPercentage(100f);
            }

            if (showAmount) {
                itemCell = new PdfPCell(new Paragraph(prefs.getString("items_amount_textview", context
                                .getResources().getString(R.string.amount)).toUpperCase(),
                        tableFont));
                itemCell.setBorder(0);
                itemCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                itemCell.setUseAscender(true);
                itemCell.setUseDescender(true);
                itemCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                itemCell.setPaddingRight(8f);
                itemTable.addCell(itemCell);
                itemTable.setWidthPercentage(100f);
            }
            // The whole heading table sits inside one cell, so the theme background spans the full
            // width, and the 20-point minimum keeps the band visible even with short labels.
            PdfPCell cell = new PdfPCell();
            cell.setMinimumHeight(20);
            cell.setBackgroundColor(themeColor);
            cell.addElement(itemTable);
            cell.setBorder(0);
            cell.setBorderWidth(0);
            cell.setColspan(1);
            mainTable.addCell(cell);
            // Marking row 0 as a header makes iText repeat the band at the top of each page the
            // items continue onto.
            mainTable.setHeaderRows(1);
            for (int i = 0; i < count; i++) {
                // Widths are rebuilt for each item from the same switches, so every row lines up
                // with the header.
                float[] cloWidths1 = buildSixColumnWidths(0.8f, 0.25f, 0.3f, 0.3f, 0.3f, 0.4f);
                PdfPTable tTable = new PdfPTable(cloWidths1);
                // 设置表格边框等样式
                PdfPCell cellTable = new PdfPCell();
                cellTable.setBorder(0);	//不显示边框
                cellTable.setUseAscender(true);
                cellTable.setUseDescender(true);
                cellTable.setBorderWidth(0);
                cellTable.setBorderWidthBottom(0.5f);
                // Each item's outer cell has only a thin bottom border in newinvoice_biao, which
                // draws a rule between rows.
                cellTable.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                cellTable.setVerticalAlignment(Element.ALIGN_MIDDLE);
                // item description
                tableFont = new Font(baseFont, 10,
                        Font.NORMAL, new BaseColor(context.getResources().getColor(
                        R.color.textcolor_1)));
                String productContext = "";
                double con1 = 0;
                double con2 = 0;
                double con3 = 0;
                // Quantity and rate are parsed for every row, including Time rows that replace the
                // quantity below. A null or non-numeric string throws and stops the whole PDF.
                // con3 is the gross amount before discount; for example, 20 × 649 = 12980.
                con1 = Double.parseDouble(logs.get(i).getNowQuantity());
                con2 = Double.parseDouble(logs.get(i).getCurrentRate());
                con3 = con1*con2;

                // A null status or "Item" prints the plain description. "Time" rows append the
                // formatted creation date after a dash, and "Expense" rows append the expense
                // group. Any other status leaves the description empty apart from its prefix.
                if(logs.get(i).getLogStatus()!=null&&!"Item".equals(logs.get(i).getLogStatus())){
                    if("Time".equals(logs.get(i).getLogStatus())){
                        productContext = logs.get(i).getLogDescription()
                                +"-"
                                +AppUtils.formatDate(AppUtils.parseDate(logs.get(i).getTimeCreateTime()),prefs.getInt("Date_formatIndex", 5));
                        double con4 = 0;
                        // Time rows use hours plus minutes / 60 as the quantity: 2 h 30 m at a
                        // rate of 40 gives 2.5 × 40 = 100.
                        con4 = logs.get(i).getLogHours() + logs.get(i).getLogMinutes() / 60.0;
                        con1 = con4;
                        con2 = Double.parseDouble(logs.get(i).getCurrentRate());
                        con3 = con1 * con2;
                    }else if("Expense".equals(logs.get(i).getLogStatus())){
                        productContext = logs.get(i).getLogDescription()
                                +"-"
                                +logs.get(i).getExpenseGroup();
                    }
                }else {
                    productContext = logs.get(i).getLogDescription();
                }
                // A taxable value other than 1 adds a "*" prefix and sets hasNonTaxableItem,
                // unless taxType is 4. Every other row gets a leading space, so descriptions keep
                // the same indent.
                if (logs.get(i)!=null&&logs.get(i).getTaxable()!=null) {
                    if (logs.get(i).getTaxable()!=1&&taxType!=4) {
                        productContext = "*"+productContext;
                        hasNonTaxableItem = true;
                    } else {
                        productContext = " "+productContext;
                    }
                } else {
                    productContext = " "+productContext;
                }
                PdfPCell itemCell11 = new PdfPCell(new Paragraph(productContext, tableFont));
                itemCell11.setMinimumHeight(25f);
                itemCell11.setPaddingBottom(5f);
                itemCell11.setPaddingTop(5f);
                itemCell11.setBorderWidth(0);
                // Leading is 1 point plus 1.2 times the font size, which gives wrapped
                // descriptions extra line spacing.
                itemCell11.setLeading(1f,1.2f);
                itemCell11.setUseAscender(true);
                itemCell11.setUseDescender(true);
                itemCell11.setVerticalAlignment(Element.ALIGN_MIDDLE);
                itemCell11.setPaddingLeft(4f);
                tTable.addCell(itemCell11);
                tTable.setWidthPercentage(100f);

                // item quantity
                if (showQuantity) {
                    String quantityValue = "";
                    // Time rows show hours and minutes in the form "2h 30m". Items and expenses
                    // show the formatted quantity plus the unit when it is non-empty, and any
                    // other status shows nothing.
                    if(logs.get(i).getLogStatus()!=null&&!"Item".equals(logs.get(i).getLogStatus())){
                        if("Time".equals(logs.get(i).getLogStatus())){
                            quantityValue =
                                    logs.get(i).getLogHours()+"h "
                                            +logs.get(i).getLogMinutes()+"m";
                        }else if("Expense".equals(logs.get(i).getLogStatus())){
                            quantityValue = AppUtils.formatQuantity(logs.get(i).getNowQuantity())+(null!=logs.get(i).getLogUnit()&&!"".equals(logs.get(i).getLogUnit())?" "+logs.get(i).getLogUnit():"");
                        }
                    }else {
                        quantityValue = AppUtils.formatQuantity(logs.get(i).getNowQuantity())+(null!=logs.get(i).getLogUnit()&&!"".equals(logs.get(i).getLogUnit())?" "+logs.get(i).getLogUnit():"");
                    }

                    itemCell11 = new PdfPCell(new Paragraph(quantityValue, tableFont));
                    itemCell11.setBorder(0);
                    itemCell11.setUseAscender(true);
                    itemCell11.setUseDescender(true);
                    itemCell11.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemCell11.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    if (!showAmount && !hideItemTax && !hideItemDiscount && !showRate) {
                        itemCell11.setPaddingRight(8f);
                    }
                    tTable.addCell(itemCell11);
                    tTable.setWidthPercentage(100f);
                }

                // rate value
                if (showRate) {
                    // The rate string is parsed again and formatted as money for display only; it
                    // does not feed con3.
                    itemCell11 = new PdfPCell(new Paragraph(AppUtils.formatMoney(currency, AppUtils
                            .formatNumber(Double.valueOf(logs.get(i).getCurrentRate()))), tableFont));
                    itemCell11.setBorder(0);
                    itemCell11.setUseAscender(true);
                    itemCell11.setUseDescender(true);
                    itemCell11.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemCell11.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    if (!showAmount && !hideItemTax && !hideItemDiscount) {
                        itemCell11.setPaddingRight(8f);
                    }
                    tTable.addCell(itemCell11);
                    tTable.setWidthPercentage(100f);
                }

                // Caculate discount
                double discountValue;
                // The discount is a fixed amount when isUseDiscountPercent is 0; otherwise it is
                // that percentage of con3. For example, 10 % of 100 gives 10.
                if(logs.get(i).getIsUseDiscountPercent()==0){
                    discountValue = Double.parseDouble(logs.get(i).getItemDiscount());
                }else{
                    discountValue = (logs.get(i).getItemDiscountPercent()/100.0)*con3;
                }
                // item discount
                if (hideItemDiscount) {
                    itemCell11 = new PdfPCell(new Paragraph(AppUtils.formatMoney(currency, AppUtils
                            .formatNumber(Double.valueOf(discountValue))), tableFont));
                    itemCell11.setBorder(0);
                    itemCell11.setUseAscender(true);
                    itemCell11.setUseDescender(true);
                    itemCell11.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemCell11.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    if (!showAmount && !hideItemTax) {
                        itemCell11.setPaddingRight(8f);
                    }
                    tTable.addCell(itemCell11);
                    tTable.setWidthPercentage(100f);
                }

                // item tax
                if (hideItemTax) {
                    // Shows the tax amount with its percentage on a second line. Rows whose
                    // taxable value is not 1 show zero instead.
                    String taxText = AppUtils.formatMoney(currency, AppUtils.formatNumber(logs.get(i).getLogTaxTotal()))
                            + "\n(" + AppUtils.formatPercent(logs.get(i).getLogTaxPercent()) + "%)";
                    if (logs.get(i)!=null&&logs.get(i).getTaxable()!=null) {
                        if (logs.get(i).getTaxable()!=1) {
                            taxText = AppUtils.formatMoney(currency, "0.00");
                        }
                    }
                    itemCell11 = new PdfPCell(new Paragraph(AppUtils.formatMoney(currency, taxText), tableFont));
                    itemCell11.setBorder(0);
                    itemCell11.setUseAscender(true);
                    itemCell11.setUseDescender(true);
                    itemCell11.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemCell11.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    if (!showAmount) {
                        itemCell11.setPaddingRight(8f);
                    }
                    tTable.addCell(itemCell11);
                    tTable.setWidthPercentage(100f);
                }

                // amount value
                if (showAmount) {
                    // The net amount is con3 minus the discount, so 100 − 10 prints as 90 after
                    // formatting. A status other than Item, Time or Expense leaves this cell
                    // empty.
                    String amountValue = "";
                    if(logs.get(i).getLogStatus()!=null&&!"Item".equals(logs.get(i).getLogStatus())) {
                        if("Time".equals(logs.get(i).getLogStatus())){
                            amountValue = AppUtils.formatMoney(currency,
                                    AppUtils.formatNumber(Double.valueOf(con3 - discountValue)));
                        }else if("Expense".equals(logs.get(i).getLogStatus())){
                            amountValue = AppUtils.formatMoney(currency,
                                    AppUtils.formatNumber(Double.valueOf(con3 - discountValue)));
                        }
                    }else {
                        amountValue = AppUtils.formatMoney(currency,
                                AppUtils.formatNumber(Double.valueOf(con3 - discountValue)));
                    }
                    itemCell11 = new PdfPCell(new Paragraph(amountValue, tableFont));
                    itemCell11.setBorder(0);
                    itemCell11.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    itemCell11.setUseAscender(true);
                    itemCell11.setUseDescender(true);
                    itemCell11.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemCell11.setPaddingRight(8f);
                    tTable.addCell(itemCell11);
                    tTable.setWidthPercentage(100f);
                }
                // The row table goes inside the bordered cell, which becomes one row of the outer
                // table.
                cellTable.addElement(tTable);
                mainTable.addCell(cellTable);
            }
        } else {
            // Layout for every taxType except 3: the same steps as above, but without the tax
            // column.
            float[] cloWidths = buildFiveColumnWidths(1.0f, 0.25f, 0.3f, 0.3f, 0.4f);
            PdfPTable itemTable = new PdfPTable(cloWidths);
            tableFont = new Font(baseFont, 12, Font.NORMAL, BaseColor.WHITE);
            PdfPCell itemCell = new PdfPCell(new Paragraph(prefs.getString("items_description_textview", context
                            .getResources().getString(R.string.description)).toUpperCase(),
                    tableFont));
            itemCell.setMinimumHeight(20);
            itemCell.setBorderWidth(0);
            itemCell.setUseAscender(true);
            itemCell.setUseDescender(true);
            itemCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            itemCell.setIndent(2);
            itemTable.addCell(itemCell);
            itemTable.setWidthPercentage(100f);

            if (showQuantity) {
                itemCell = new PdfPCell(new Paragraph(prefs.getString("items_quantity_textview", context
                                .getResources().getString(R.string.qty)).toUpperCase(),
                        tableFont));
                itemCell.setBorder(0);
                itemCell.setUseAscender(true);
                itemCell.setUseDescender(true);
                itemCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                itemCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                if (!showAmount && !hideItemDiscount && !showRate) {
                    itemCell.setPaddingRight(8f);
                }
                itemTable.addCell(itemCell);
                itemTable.setWidthPercentage(100f);
            }

            if (showRate) {
                itemCell = new PdfPCell(new Paragraph(prefs.getString("items_rate_textview", context
                                .getResources().getString(R.string.rate)).toUpperCase(),
                        tableFont));
                itemCell.setBorder(0);
                itemCell.setUseAscender(true);
                itemCell.setUseDescender(true);
                itemCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                itemCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                if (!showAmount && !hideItemDiscount) {
                    itemCell.setPaddingRight(8f);
                }
                itemTable.addCell(itemCell);
                itemTable.setWidthPercentage(100f);
            }

            if (hideItemDiscount) {
                itemCell = new PdfPCell(new Paragraph(prefs.getString("items_discount_textview", context
                                .getResources().getString(R.string.discount)).toUpperCase(),
                        tableFont));
                itemCell.setBorder(0);
                itemCell.setUseAscender(true);
                itemCell.setUseDescender(true);
                itemCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                itemCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                if (!showAmount) {
                    itemCell.setPaddingRight(8f);
                }
                itemTable.addCell(itemCell);
                itemTable.setWidthPercentage(100f);
            }

            if (showAmount) {
                itemCell = new PdfPCell(new Paragraph(prefs.getString("items_amount_textview", context
                                .getResources().getString(R.string.amount)).toUpperCase(),
                        tableFont));
                itemCell.setBorder(0);
                itemCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                itemCell.setUseAscender(true);
                itemCell.setUseDescender(true);
                itemCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                itemCell.setPaddingRight(8f);
                itemTable.addCell(itemCell);
                itemTable.setWidthPercentage(100f);
            }
            PdfPCell cell = new PdfPCell();
            cell.setMinimumHeight(20);
            cell.setBackgroundColor(themeColor);
            cell.addElement(itemTable);
            cell.setBorder(0);
            cell.setBorderWidth(0);
            cell.setColspan(1);
            mainTable.addCell(cell);
            mainTable.setHeaderRows(1);
            for (int i = 0; i < count; i++) {
                float[] cloWidths1 = buildFiveColumnWidths(1.0f, 0.25f, 0.3f, 0.3f, 0.4f);
                PdfPTable tTable = new PdfPTable(cloWidths1);
                // 设置表格边框等样式
                PdfPCell cellTable = new PdfPCell();
                cellTable.setBorder(0);	//不显示边框
                cellTable.setUseAscender(true);
                cellTable.setUseDescender(true);
                cellTable.setBorderWidth(0);
                cellTable.setBorderWidthBottom(0.5f);
                cellTable.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                cellTable.setVerticalAlignment(Element.ALIGN_MIDDLE);
                // item description
                tableFont = new Font(baseFont, 10,
                        Font.NORMAL, new BaseColor(context.getResources().getColor(
                        R.color.textcolor_1)));
                String productContext = "";
                double con1 = 0;
                double con2 = 0;
                double con3 = 0;
                // Same gross calculation as in the per-item-tax branch. Any change to one loop
                // must be mirrored in the other, or the two layouts will price rows differently.
                con1 = Double.parseDouble(logs.get(i).getNowQuantity());
                con2 = Double.parseDouble(logs.get(i).getCurrentRate());
                con3 = con1*con2;
                if(logs.get(i).getLogStatus()!=null&&!"Item".equals(logs.get(i).getLogStatus())){
                    if("Time".equals(logs.get(i).getLogStatus())){
                        productContext = logs.get(i).getLogDescription()
                                +"-"
                                +AppUtils.formatDate(AppUtils.parseDate(logs.get(i).getTimeCreateTime()),prefs.getInt("Date_formatIndex", 5));
                        double con4 = 0;
                        con4 = logs.get(i).getLogHours() + logs.get(i).getLogMinutes() / 60.0;
                        con1 = con4;
                        con2 = Double.parseDouble(logs.get(i).getCurrentRate());
                        con3 = con1 * con2;
                    }else if("Expense".equals(logs.get(i).getLogStatus())){
                        productContext = logs.get(i).getLogDescription()
                                +"-"
                                +logs.get(i).getExpenseGroup();
                    }
                }else {
                    productContext = logs.get(i).getLogDescription();
                }
                // Same star marking as in the other branch; it also feeds the legend decision in
                // generatePdf.
                if (logs.get(i)!=null&&logs.get(i).getTaxable()!=null) {
                    if (logs.get(i).getTaxable()!=1&&taxType!=4) {
                        productContext = "*"+productContext;
                        hasNonTaxableItem = true;
                    } else {
                        productContext = " "+productContext;
                    }
                } else {
                    productContext = " "+productContext;
                }
                PdfPCell itemCell1 = new PdfPCell(new Paragraph(productContext, tableFont));
                itemCell1.setMinimumHeight(25f);
                itemCell1.setPaddingBottom(5f);
                itemCell1.setPaddingTop(5f);
                itemCell1.setBorderWidth(0);
                itemCell1.setLeading(1f,1.2f);
                itemCell1.setUseAscender(true);
                itemCell1.setUseDescender(true);
                itemCell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                itemCell1.setPaddingLeft(4f);
                tTable.addCell(itemCell1);
                tTable.setWidthPercentage(100f);

                // item quantity
                if (showQuantity) {
                    String quantityValue = "";
                    if(logs.get(i).getLogStatus()!=null&&!"Item".equals(logs.get(i).getLogStatus())){
                        if("Time".equals(logs.get(i).getLogStatus())){
                            quantityValue =
                                    logs.get(i).getLogHours()+"h "
                                            +logs.get(i).getLogMinutes()+"m";
                        }else if("Expense".equals(logs.get(i).getLogStatus())){
                            quantityValue = AppUtils.formatQuantity(logs.get(i).getNowQuantity())+(null!=logs.get(i).getLogUnit()&&!"".equals(logs.get(i).getLogUnit())?" "+logs.get(i).getLogUnit():"");
                        }
                    }else {
                        quantityValue = AppUtils.formatQuantity(logs.get(i).getNowQuantity())+(null!=logs.get(i).getLogUnit()&&!"".equals(logs.get(i).getLogUnit())?" "+logs.get(i).getLogUnit():"");
                    }
                    itemCell1 = new PdfPCell(new Paragraph(quantityValue, tableFont));
                    itemCell1.setBorder(0);
                    itemCell1.setUseAscender(true);
                    itemCell1.setUseDescender(true);
                    itemCell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemCell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    if (!showAmount && !hideItemDiscount && !showRate) {
                        itemCell1.setPaddingRight(8f);
                    }
                    tTable.addCell(itemCell1);
                    tTable.setWidthPercentage(100f);
                }

                // rate value
                if (showRate) {
                    itemCell1 = new PdfPCell(new Paragraph(AppUtils.formatMoney(currency, AppUtils
                            .formatNumber(Double.valueOf(logs.get(i).getCurrentRate()))), tableFont));
                    itemCell1.setBorder(0);
                    itemCell1.setUseAscender(true);
                    itemCell1.setUseDescender(true);
                    itemCell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemCell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    if (!showAmount && !hideItemDiscount) {
                        itemCell1.setPaddingRight(8f);
                    }
                    tTable.addCell(itemCell1);
                    tTable.setWidthPercentage(100f);
                }

                // Caculate discount
                double discountValue;
                if(logs.get(i).getIsUseDiscountPercent()==0){
                    discountValue = Double.parseDouble(logs.get(i).getItemDiscount());
                }else{
                    discountValue = (logs.get(i).getItemDiscountPercent()/100.0)*con3;
                }
                // item discount
                if (hideItemDiscount) {
                    itemCell1 = new PdfPCell(new Paragraph(AppUtils.formatMoney(currency, AppUtils
                            .formatNumber(Double.valueOf(discountValue))), tableFont));
                    itemCell1.setBorder(0);
                    itemCell1.setUseAscender(true);
                    itemCell1.setUseDescender(true);
                    itemCell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemCell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    if (!showAmount) {
                        itemCell1.setPaddingRight(8f);
                    }
                    tTable.addCell(itemCell1);
                    tTable.setWidthPercentage(100f);
                }

                // amount value
                if (showAmount) {
                    String amountValue = "";
                    if(logs.get(i).getLogStatus()!=null&&!"Item".equals(logs.get(i).getLogStatus())) {
                        if("Time".equals(logs.get(i).getLogStatus())){
                            amountValue = AppUtils.formatMoney(currency,
                                    AppUtils.formatNumber(Double.valueOf(con3 - discountValue)));
                        }else if("Expense".equals(logs.get(i).getLogStatus())){
                            amountValue = AppUtils.formatMoney(currency,
                                    AppUtils.formatNumber(Double.valueOf(con3 - discountValue)));
                        }
                    }else {
                        amountValue = AppUtils.formatMoney(currency,
                                AppUtils.formatNumber(Double.valueOf(con3 - discountValue)));
                    }
                    itemCell1 = new PdfPCell(new Paragraph(amountValue, tableFont));
                    itemCell1.setBorder(0);
                    itemCell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    itemCell1.setUseAscender(true);
                    itemCell1.setUseDescender(true);
                    itemCell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemCell1.setPaddingRight(8f);
                    tTable.addCell(itemCell1);
                    tTable.setWidthPercentage(100f);
                }
                cellTable.addElement(tTable);
                mainTable.addCell(cellTable);
            }
        }
        // Added once, after all rows, so the repeating header works across page breaks.
        document.add(mainTable);
    }

    /**
     * Writes the PDF for the data gathered by a constructor. Several steps must happen in order.
     * The output stream and the page event must be set before document.open(). The logo box must
     * be known before the first page ends. themeColor must exist before the title and item table
     * are built. addItemRows must run before the non-taxable legend check. File, font and layout
     * errors propagate to the caller.
     */
    @SuppressLint("DefaultLocale")
    public void generatePdf(Context context) throws DocumentException, IOException {
        // Column switches are read on every call, so a preference change applies to the next PDF.
        showQuantity = prefs.getBoolean("quantity_switch", true);
        showRate = prefs.getBoolean("rate_switch", true);
        showAmount = prefs.getBoolean("amount_switch", true);

        Rectangle A4paper = new Rectangle(PageSize.A4);
        A4paper.setBackgroundColor(BaseColor.WHITE);
        // The number is made safe for a file name. The unchanged number is still used in the
        // stored title and the header.
        String invoiceNumberValue = AppUtils.safeFileName(invoiceNumber);
        // A4 page with 30-point side margins, 50 points at the top and 40 at the bottom, which
        // leaves room for the footer drawn at y = 20.
        final Document document = new Document(A4paper, 30, 30, 50, 40);
        FileOutputStream fileOutputStream = null;
        // The output folder and both preview preferences depend on the normalized type. Each type
        // writes under its own folder beneath the storage root.
        if ("Invoice".equals(invoiceType)) {
            // The sample preview always overwrites the same file and leaves invoiceType_and_Number
            // as it was.
            if(simpleMode){
                fileOutputStream = new FileOutputStream(InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Invoices_PDF/Invoice_simple.pdf");
                prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Invoices_PDF/Invoice_simple.pdf");
            }else {
                fileOutputStream = new FileOutputStream(InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Invoices_PDF/Invoice " + invoiceNumberValue + ".pdf");
                prefsEditor.putString("preview_pdf_path",InvoiceFiles.getStorageRoot(app)+ "/TinyInvoice/PDF/Invoices_PDF/Invoice " + invoiceNumberValue + ".pdf");
                prefsEditor.putString("invoiceType_and_Number", context.getResources().getString(R.string.invoice)+" "+invoiceNumber);
            }
        } else if ("Estimate".equals(invoiceType)) {
            prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Estimate_PDF/Estimates " + invoiceNumberValue + ".pdf");
            prefsEditor.putString("invoiceType_and_Number", context.getResources().getString(R.string.estimate)+" "+invoiceNumber);
            // For estimates, the preview path is stored before the stream opens, and the file name
            // uses an "Estimates " prefix.
            fileOutputStream = new FileOutputStream(InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Estimate_PDF/Estimates " + invoiceNumberValue + ".pdf");
        } else if ("Purchase Order".equals(invoiceType)) {
            prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/PurchaseOrders_PDF/purchase Orders "+invoiceNumberValue+".pdf");
            prefsEditor.putString("invoiceType_and_Number",context.getResources().getString(R.string.purchase_order)+" " +invoiceNumber);
            fileOutputStream = new FileOutputStream(InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/PurchaseOrders_PDF/purchase Orders "
                    + invoiceNumberValue + ".pdf");

        } else if ("Credit Memo".equals(invoiceType)||invoiceType.equals("CreditMemos")) {
            // Credit memos match both the normalized name and the raw "CreditMemos" form.
            prefsEditor.putString("invoiceType_and_Number",context.getResources().getString(R.string.creditmemo)+" " +invoiceNumber);
            prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/CreditMemos_PDF/Credit Memos "+invoiceNumberValue+".pdf");
            fileOutputStream = new FileOutputStream(InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/CreditMemos_PDF/Credit Memos "
                    + invoiceNumberValue + ".pdf");
        }
        // The preview path and title are committed before any page is written.
        prefsEditor.commit();


        // This object must be registered before open(). open() fires onOpenDocument, which creates
        // the pageNumberTemplate that every onEndPage uses.
        final PdfWriter pdfWriter = PdfWriter.getInstance(document, fileOutputStream);
        pdfWriter.setPageEvent(this);	// 添加一个事件
        document.open();

        // screenWidth and the logo box are set right after open() and before any content, so they
        // are ready when page 1 ends and drawLogo runs.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        availableHeight = context.getResources().getDisplayMetrics().heightPixels - MyApplication.statusBarHeight - dpToPx(70F,context);
        // Template logo coordinates are used when all four differ from -10000. Top and bottom are
        // each reduced by dpToPx(200).
        if (template!=null&&template.getLogoleft()!=-10000&&template.getLogotop()!=-10000&&template.getLogoright()!=-10000&&template.getLogobottom()!=-10000){
            logoLeft=template.getLogoleft();
            logoTop=template.getLogotop()- dpToPx(200f,context);
            logoRight=template.getLogoright();
            logoBottom=template.getLogobottom()- dpToPx(200f,context);
        }else {
            // Without template coordinates, the box is 56dp wide, centred horizontally at the top,
            // with its height taken from the bitmap ratio. At 1080 px and density 3 it is 168.5 px
            // wide, starts at 455.75 and ends at 624.25. A 400×200 logo then gets a bottom of 200
            // × 168.5 / 400 = 84.25.
            if (logoPath!=null&&!"".equals(logoPath)){
                File file = new File(logoPath);
                if (file.exists()){
                    Uri uri = Uri.fromFile(file);
                    if (uri!=null){
                        // The file is opened through the content resolver, decoded once for its
                        // dimensions, and the stream is closed straight after.
                        InputStream bitmap = context.getContentResolver().openInputStream(uri);
                        Bitmap b=BitmapFactory.decodeStream(bitmap);
                        bitmap.close();
                        logoLeft = (screenWidth - dpToPx(56f,context)) / 2;
                        logoTop = 0;
                        logoRight = dpToPx(56F,context) + logoLeft;
                        logoBottom = b.getHeight() * dpToPx(56f,context) / b.getWidth() + logoTop;
                    }
                }
                AppLog.logDebug("logoPathString444444:" + logoPath);
            }
        }

        // Indexes outside 1 to 11 leave themeColor null, so the band, middle letter and payment
        // heading get no fill.
        switch (pdfColorIndex){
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
        // letters drawn as coloured blocks at the top of the page
        String titleLetters;
        String To_value;
        // The type decides the title letters, the recipient heading and whether the paid row
        // appears; when the type's switch is off, no letters are drawn. Anything that is not
        // Invoice, Estimate or Purchase Order is treated as a credit memo here.
        if ("Invoice".equals(invoiceType)) {
            if (prefs.getBoolean("invoice_switch", true)) {
                titleLetters = "Invoice".toUpperCase();
            } else {
                titleLetters = "";
            }
            To_value =prefs.getString("headers_billto_textview", context
                    .getResources().getString(R.string.billto));
            showPaidRow = true;
        } else if ("Estimate".equals(invoiceType)) {
            if (prefs.getBoolean("estimate_switch", true)) {
                titleLetters = "Estimate".toUpperCase();
            } else {
                titleLetters = "";
            }
            To_value =prefs.getString("headers_for_textview", context
                    .getResources().getString(R.string.for1));
            showPaidRow = false;
        } else if ("Purchase Order".equals(invoiceType)) {
            if (prefs.getBoolean("purchase_order_switch", true)) {
                titleLetters = "PO".toUpperCase();
            } else {
                titleLetters = "";
            }
            To_value =prefs.getString("headers_for_textview", context
                    .getResources().getString(R.string.for1));
            showPaidRow = false;
        } else {
            if (prefs.getBoolean("credit_memo_switch", true)) {
                titleLetters = "CM".toUpperCase();
            } else {
                titleLetters = "";
            }
            To_value =prefs.getString("headers_for_textview", context
                    .getResources().getString(R.string.for1));
            showPaidRow = false;
        }
        // With three or more letters, only the first three are used. The columns are 0.3, a 0.06
        // gap, 0.3, a gap, 0.3 and a wide 2.0 filler. The first and third blocks are light grey,
        // and the middle block uses themeColor.
        if (titleLetters.length() >= 3) {
            float[] cloWidths = new float[] {0.3f, 0.06f, 0.3f, 0.06f, 0.3f, 2f };
            PdfPTable mainTable2 = new PdfPTable(cloWidths);
            mainTable2.getDefaultCell().setMinimumHeight(80);
            String firstLetter = titleLetters.substring(0 , 1).toUpperCase();
            String secondLetter = titleLetters.substring(1 , 2).toUpperCase();
            String thirdLetter = titleLetters.substring(2 , 3).toUpperCase();
            tableFont = new Font(baseFont, 45, Font.NORMAL,
                    new BaseColor(context.getResources().getColor(R.color.white)));

            PdfPCell cell = new PdfPCell(new Paragraph(firstLetter, tableFont));
            // The block height follows the letter column's width: (595 − 60) × 0.3 / 3.02 ≈ 53.1
            // points, where 3.02 is the sum of the column weights and 60 the two side margins.
            cell.setMinimumHeight((A4paper.getWidth() - 60) * 0.3f / 3.02f);
            cell.setBorderWidth(0);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell
                    .setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.light_gray1)));

            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            mainTable2.addCell(cell);
            mainTable2.setWidthPercentage(100f);

            document.add(mainTable2);
            PdfPCell cell1 = new PdfPCell(new Paragraph("", tableFont));
            cell1.setMinimumHeight(40);
            cell1.setBorderWidth(0);
            cell1.setUseAscender(true);
            cell1.setUseDescender(true);
            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);

            cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            mainTable2.addCell(cell1);
            mainTable2.setWidthPercentage(100f);
            document.add(mainTable2);

            PdfPCell cell2 = new PdfPCell(new Paragraph(secondLetter, tableFont));
            cell2.setMinimumHeight((A4paper.getWidth() - 60) * 0.3f / 3.02f);
            // 设置表格边框等样式
            cell2.setBorderWidth(0);
            cell2.setBackgroundColor(themeColor);
            cell2.setUseAscender(true);
            cell2.setUseDescender(true);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            mainTable2.addCell(cell2);
            mainTable2.setWidthPercentage(100f);
            document.add(mainTable2);

            PdfPCell cell3 = new PdfPCell(new Paragraph("", tableFont));
            cell3.setMinimumHeight(40);
            cell3.setBorderWidth(0);
            cell3.setUseAscender(true);
            cell3.setUseDescender(true);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);

            cell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
            mainTable2.addCell(cell3);
            mainTable2.setWidthPercentage(100f);
            document.add(mainTable2);

            PdfPCell cell4 = new PdfPCell(new Paragraph(thirdLetter, tableFont));
            cell4.setMinimumHeight((A4paper.getWidth() - 60) * 0.3f / 3.02f);
            cell4.setBorderWidth(0);
            cell4.setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.light_gray1)));
            // 设置表格边框等样式
            cell4.setUseAscender(true);
            cell4.setUseDescender(true);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);

            cell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
            mainTable2.addCell(cell4);
            mainTable2.setWidthPercentage(100f);
            document.add(mainTable2);
            PdfPCell cell5 = new PdfPCell(new Paragraph("", tableFont));
            cell5.setMinimumHeight(40);
            cell5.setBorderWidth(0);
            cell5.setUseAscender(true);
            cell5.setUseDescender(true);
            cell5.setHorizontalAlignment(Element.ALIGN_CENTER);

            cell5.setVerticalAlignment(Element.ALIGN_MIDDLE);
            mainTable2.addCell(cell5);
            mainTable2.setWidthPercentage(100f);
            document.add(mainTable2);
        } else if (titleLetters.length() == 2) {
            // Two letters use one grey block and one theme block, with the same minimum height of
            // about 53.1 points.
            float[] cloWidths = new float[] {0.3f, 0.06f, 0.3f, 2f };
            PdfPTable mainTable2 = new PdfPTable(cloWidths);
            mainTable2.getDefaultCell().setMinimumHeight(80);
            String firstLetter = titleLetters.substring(0 , 1).toUpperCase();
            String secondLetter = titleLetters.substring(1 , 2).toUpperCase();
            tableFont = new Font(baseFont, 45, Font.NORMAL,
                    new BaseColor(context.getResources().getColor(R.color.white)));

            PdfPCell cell = new PdfPCell(new Paragraph(firstLetter, tableFont));
            cell.setMinimumHeight((A4paper.getWidth() - 60) * 0.3f / 3.02f);
            // 设置表格边框等样式
            cell.setBorderWidth(0);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);

            cell
                    .setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.light_gray1)));
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            mainTable2.addCell(cell);
            mainTable2.setWidthPercentage(100f);
            document.add(mainTable2);
            PdfPCell cell1 = new PdfPCell(new Paragraph("", tableFont));
            cell1.setMinimumHeight(40);
            cell1.setBorderWidth(0);
            cell1.setUseAscender(true);
            cell1.setUseDescender(true);
            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);

            cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            mainTable2.addCell(cell1);
            mainTable2.setWidthPercentage(100f);
            document.add(mainTable2);

            PdfPCell cell2 = new PdfPCell(new Paragraph(secondLetter, tableFont));
            cell2.setMinimumHeight((A4paper.getWidth() - 60) * 0.3f / 3.02f);
            // 设置表格边框等样式
            cell2.setBorderWidth(0);
            cell2.setBackgroundColor(themeColor);
            cell2.setUseAscender(true);
            cell2.setUseDescender(true);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            mainTable2.addCell(cell2);
            mainTable2.setWidthPercentage(100f);
            document.add(mainTable2);
            PdfPCell cell3 = new PdfPCell(new Paragraph("", tableFont));
            cell3.setMinimumHeight(40);
            cell3.setBorderWidth(0);
            cell3.setUseAscender(true);
            cell3.setUseDescender(true);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);

            cell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
            mainTable2.addCell(cell3);
            mainTable2.setWidthPercentage(100f);
            document.add(mainTable2);
        }
        // A 10-point empty row separates the title from the header block.
        float[] cloWidths = new float[] {1.0f};
        PdfPTable mainTable2 = new PdfPTable(cloWidths);
        PdfPCell cell = new PdfPCell(new Paragraph("", tableFont));
        cell.setMinimumHeight(10f);
        // 设置表格边框等样式
        cell.setBorderWidth(0);
        cell.setUseAscender(true);
        cell.setUseDescender(true);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mainTable2.addCell(cell);
        mainTable2.setWidthPercentage(100f);
        document.add(mainTable2);

        //Contact details
        bodyFont = new Font(baseFont, 10, Font.NORMAL, new BaseColor(context.getResources().getColor(R.color.black)));
        // Header block columns: company details 1.4, labels 0.35, values 0.6.
        cloWidths = new float[] {1.4f, 0.35f, 0.6f };
        PdfPTable mainTable = new PdfPTable(cloWidths);
        mainTable.setWidthPercentage(100f);	//设置表格宽度
        PdfPCell cellTable = new PdfPCell();
        cellTable.setBorder(0);	//不显示边框
        cellTable.setUseAscender(true);
        cellTable.setUseDescender(true);
        cellTable.setVerticalAlignment(Element.ALIGN_TOP);
        cellTable.setPaddingBottom(10f);
        cloWidths = new float[] {1.0f};
        PdfPTable mainTable4 = new PdfPTable(cloWidths);
        String tilte = "";

        // The company name prints upper-cased at 26 points, or blank when the business name switch
        // is off.
        if (prefs.getBoolean("business_name_switch", true)) {
            tilte = companyName.toUpperCase();
        } else {
            tilte = "";
        }

        tableFont = new Font(baseFont, 26, Font.NORMAL);
        PdfPCell tcell4 = new PdfPCell(
                new Paragraph(tilte, tableFont));
        tcell4.setMinimumHeight(30);
        // 设置表格边框等样式
        tcell4.setBorderWidth(0);
        tcell4.setUseAscender(true);
        tcell4.setUseDescender(true);
        tcell4.setVerticalAlignment(Element.ALIGN_TOP);
        mainTable4.addCell(tcell4);
        mainTable4.setWidthPercentage(100f);
        cellTable.addElement(mainTable4);

        PdfPTable subTable = new PdfPTable(new float[] {1.0f, 1.0f});
        subTable.setWidthPercentage(100f);

        // Left half of the company area: contact name, address parts, extra address lines and the
        // tax registration line.
        scratchCell = new PdfPCell();
        scratchCell.setBorder(0);
        scratchCell.setUseAscender(true);
        scratchCell.setUseDescender(true);
        scratchCell.setVerticalAlignment(Element.ALIGN_TOP);

        PdfPTable phoneTable = new PdfPTable(1);
        phoneTable.setWidthPercentage(100f);

        // One cell is reused for every contact line. iText's addCell stores a copy of the cell, so
        // changing its phrase afterwards leaves rows already added untouched.
        PdfPCell contactCell = new PdfPCell();
        contactCell.setMinimumHeight(6f);
        contactCell.setBorderWidth(0);
        contactCell.setUseAscender(true);
        contactCell.setUseDescender(true);
        contactCell.setPaddingRight(30f);
        // 设置表格边框等样式
        contactCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        contactCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        // Each line is added only when it is non-null and non-empty, so missing fields leave no
        // blank rows.
        if (contactName != null && !"".equals(contactName)) {

            contactCell.setPhrase(new Paragraph(contactName, bodyFont));
            phoneTable.addCell(contactCell);
        }
        if (addressArea != null && !"".equals(addressArea)) {

            contactCell.setPhrase(new Paragraph(addressArea, bodyFont));
            phoneTable.addCell(contactCell);
        }
        if (addressCity != null && !"".equals(addressCity)) {

            contactCell.setPhrase(new Paragraph(addressCity, bodyFont));
            phoneTable.addCell(contactCell);
        }
        if (addressCountry != null && !"".equals(addressCountry)) {

            contactCell.setPhrase(new Paragraph(addressCountry, bodyFont));
            phoneTable.addCell(contactCell);
        }

        for (int i = 0; i < companyAddressLines.length; i++) {
            if (companyAddressLines[i] != null && !"".equals(companyAddressLines[i])) {
                contactCell.setPhrase(new Paragraph(companyAddressLines[i], bodyFont));
                phoneTable.addCell(contactCell);
            }
        }
        // The registration line appears when a value is saved and taxType is not 4, printed as
        // title:value.
        if (taxType!=4&&!"".equals(prefs.getString("setting_regnumber_value",""))){
            contactCell.setPhrase(new Paragraph(prefs.getString("setting_regnumber_title",context.getResources().getString(R.string.taxregnumber))+":"+prefs.getString("setting_regnumber_value",""), bodyFont));
            phoneTable.addCell(contactCell);
        }

        scratchCell.addElement(phoneTable);
        subTable.addCell(scratchCell);

        // Right half: phone, mobile and fax with localized suffixes in brackets, then website,
        // e-mail and the extra field lines.
        scratchCell = new PdfPCell();
        scratchCell.setBorder(0);
        scratchCell.setUseAscender(true);
        scratchCell.setUseDescender(true);
        scratchCell.setVerticalAlignment(Element.ALIGN_TOP);

        PdfPTable phoneTable2 = new PdfPTable(1);
        phoneTable2.setWidthPercentage(100f);

        if (phoneNum != null && !"".equals(phoneNum)) {
            contactCell.setPhrase(new Paragraph(phoneNum+" "+"("+context.getResources().getString(R.string.phone)+")", bodyFont));
            phoneTable2.addCell(contactCell);
        }
        if (mobileNum != null && !"".equals(mobileNum)) {
            contactCell.setPhrase(new Paragraph(mobileNum+" "+"("+context.getResources().getString(R.string.mobile)+")", bodyFont));
            phoneTable2.addCell(contactCell);
        }
        if (fax != null && !"".equals(fax)) {
            contactCell.setPhrase(new Paragraph(fax+" "+"("+context.getResources().getString(R.string.fax)+")", bodyFont));
            phoneTable2.addCell(contactCell);
        }
        if (website != null && !"".equals(website)) {
            contactCell.setPhrase(new Paragraph(website, bodyFont));
            phoneTable2.addCell(contactCell);
        }
        if (email != null && !"".equals(email)) {

            contactCell.setPhrase(new Paragraph(email, bodyFont));
            phoneTable2.addCell(contactCell);
        }

        for (int i = 0; i < companyFieldLines.length; i++) {
            if (companyFieldLines[i] != null && !"".equals(companyFieldLines[i])) {
                contactCell.setPhrase(new Paragraph(companyFieldLines[i], bodyFont));
                phoneTable2.addCell(contactCell);
            }
        }

        scratchCell.addElement(phoneTable2);
        subTable.addCell(scratchCell);

        cellTable.addElement(subTable);
        mainTable.addCell(cellTable);

        // Header labels: number, PO, date, terms, due date, bill to
        tableFont = new Font(baseFont, 10, Font.BOLD);
        // Labels column. Each label added here must have a value cell at the same position in
        // dtt2, and blank cells fill the gaps, so the two columns stay row-aligned.
        scratchCell = new PdfPCell();
        scratchCell.setBorder(0);
        scratchCell.setUseAscender(true);
        scratchCell.setUseDescender(true);
        scratchCell.setVerticalAlignment(Element.ALIGN_TOP);
        PdfPTable dtt = new PdfPTable(1);
        Paragraph numberLabel;
        // Set to 1 for credit memos. It suppresses the shipping table and the shipping summary
        // row.
        int creditMemoFlag;
        if ("Invoice".equals(invoiceType)) {
            numberLabel = new Paragraph(prefs.getString("headers_invoicenum_textview", context
                    .getResources().getString(R.string.invoice_number)), tableFont);
            creditMemoFlag = 0;
        } else if ("Estimate".equals(invoiceType)) {
            numberLabel = new Paragraph(prefs.getString("headers_estimatenum_textview", context
                    .getResources().getString(R.string.estimate_number)), tableFont);
            creditMemoFlag = 0;
        } else if ("Purchase Order".equals(invoiceType)) {
            numberLabel = new Paragraph(prefs.getString("headers_purchaseordernum_textview", context
                    .getResources().getString(R.string.purchaseorder_number)), tableFont);
            creditMemoFlag = 0;
        } else {
            numberLabel = new Paragraph(prefs.getString("headers_creditmomesnum_textview", context
                    .getResources().getString(R.string.creditmemo_number)), tableFont);
            creditMemoFlag = 1;
        }

        PdfPCell tcell10 = new PdfPCell(numberLabel);
        // 设置表格边框等样式
        tcell10.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tcell10.setBorder(0);
        tcell10.setUseAscender(true);
        tcell10.setUseDescender(true);
        tcell10.setBorderWidth(1);
        tcell10.setMinimumHeight(15);
        tcell10.setBorderColor(new BaseColor(context
                .getResources().getColor(R.color.newinvoice_biao)));
        tcell10.setVerticalAlignment(Element.ALIGN_MIDDLE);
        dtt.addCell(tcell10);
        dtt.setWidthPercentage(100f);
        // The PO row appears only on invoices with a non-empty poNumber, and the values column
        // adds the matching cell under the same condition.
        if("Invoice".equals(invoiceType)&&!"".equals(poNumber)){
            PdfPCell tcell14 = new PdfPCell(new Paragraph(prefs.getString("headers_purchaseordernum_textview", context
                    .getResources().getString(R.string.purchaseorder_number)), tableFont));
            tcell14.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tcell14.setBorder(0);
            tcell14.setUseAscender(true);
            tcell14.setUseDescender(true);
            tcell14.setBorderWidth(1);
            tcell14.setMinimumHeight(15);
            tcell14.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            tcell14.setVerticalAlignment(Element.ALIGN_MIDDLE);
            dtt.addCell(tcell14);
            dtt.setWidthPercentage(100f);
        }

        tcell10 = new PdfPCell(new Paragraph(prefs.getString("headers_date_textview", context
                .getResources().getString(R.string.date)), tableFont));
        tcell10.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tcell10.setBorder(0);
        tcell10.setUseAscender(true);
        tcell10.setUseDescender(true);
        tcell10.setBorderWidth(1);
        tcell10.setMinimumHeight(15);
        tcell10.setBorderColor(new BaseColor(context
                .getResources().getColor(R.color.newinvoice_biao)));
        tcell10.setVerticalAlignment(Element.ALIGN_MIDDLE);
        dtt.addCell(tcell10);
        dtt.setWidthPercentage(100f);
        // Third slot: terms when the terms switch is on, else the due date when that switch is on,
        // else blank. The fourth slot below holds the due date only when both switches are on. As
        // a result, the due date never prints twice, and documents other than invoices get two
        // blank slots.
        if ("Invoice".equals(invoiceType) && prefs.getBoolean("terms_switch", true)) {
            tcell10 = new PdfPCell(new Paragraph(prefs.getString("headers_terms_textview", context
                    .getResources().getString(R.string.terms)), tableFont));
            tcell10.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tcell10.setBorder(0);
            tcell10.setUseAscender(true);
            tcell10.setUseDescender(true);
            tcell10.setBorderWidth(1);
            tcell10.setMinimumHeight(15);
            tcell10.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            tcell10.setVerticalAlignment(Element.ALIGN_MIDDLE);
            dtt.addCell(tcell10);
            dtt.setWidthPercentage(100f);
        } else if ("Invoice".equals(invoiceType) && prefs.getBoolean("duedate_switch", true)) {
            tcell10 = new PdfPCell(new Paragraph(prefs.getString("headers_duedate_textview", context
                    .getResources().getString(R.string.duedate)), tableFont));
            tcell10.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tcell10.setBorder(0);
            tcell10.setUseAscender(true);
            tcell10.setUseDescender(true);
            tcell10.setBorderWidth(1);
            tcell10.setMinimumHeight(15);
            tcell10.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            tcell10.setVerticalAlignment(Element.ALIGN_MIDDLE);
            dtt.addCell(tcell10);
            dtt.setWidthPercentage(100f);
        } else {
            tcell10 = new PdfPCell(new Paragraph("", tableFont));
            tcell10.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tcell10.setBorder(0);
            tcell10.setUseAscender(true);
            tcell10.setUseDescender(true);
            tcell10.setBorderWidth(1);
            tcell10.setMinimumHeight(15);
            tcell10.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            tcell10.setVerticalAlignment(Element.ALIGN_MIDDLE);
            dtt.addCell(tcell10);
            dtt.setWidthPercentage(100f);
        }
        if ("Invoice".equals(invoiceType) && prefs.getBoolean("terms_switch", true) && "Invoice".equals(invoiceType) && prefs.getBoolean("duedate_switch", true)) {
            tcell10 = new PdfPCell(new Paragraph(prefs.getString("headers_duedate_textview", context
                    .getResources().getString(R.string.duedate)), tableFont));
            tcell10.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tcell10.setBorder(0);
            tcell10.setUseAscender(true);
            tcell10.setUseDescender(true);
            tcell10.setBorderWidth(1);
            tcell10.setMinimumHeight(15);
            tcell10.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            tcell10.setVerticalAlignment(Element.ALIGN_MIDDLE);
            dtt.addCell(tcell10);
            dtt.setWidthPercentage(100f);
        } else {
            tcell10 = new PdfPCell(new Paragraph("", tableFont));
            tcell10.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tcell10.setBorder(0);
            tcell10.setUseAscender(true);
            tcell10.setUseDescender(true);
            tcell10.setBorderWidth(1);
            tcell10.setMinimumHeight(15);
            tcell10.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            tcell10.setVerticalAlignment(Element.ALIGN_MIDDLE);
            dtt.addCell(tcell10);
            dtt.setWidthPercentage(100f);
        }
        // The recipient heading lines up with clientName in the values column.
        PdfPCell tcell12 = new PdfPCell(new Paragraph(To_value, tableFont));
        tcell12.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tcell12.setBorder(0);
        tcell12.setUseAscender(true);
        tcell12.setUseDescender(true);
        tcell12.setBorderWidth(1);
        tcell12.setMinimumHeight(15);
        tcell12.setBorderColor(new BaseColor(context
                .getResources().getColor(R.color.newinvoice_biao)));
        tcell12.setVerticalAlignment(Element.ALIGN_MIDDLE);
        dtt.addCell(tcell12);
        dtt.setWidthPercentage(100f);
        scratchCell.addElement(dtt);
        mainTable.addCell(scratchCell);
        mainTable.setWidthPercentage(100f);

        // Header values
        scratchCell = new PdfPCell();
        scratchCell.setBorder(0);
        scratchCell.setUseAscender(true);
        scratchCell.setUseDescender(true);
        scratchCell.setVerticalAlignment(Element.ALIGN_TOP);
        // Values in the same order as the labels: number, optional PO, date, the two term or date
        // slots, then the client.
        PdfPTable dtt2 = new PdfPTable(1);
        PdfPCell tcell15 = new PdfPCell(new Paragraph(invoiceNumber, bodyFont));
        tcell15.setBorder(0);
        tcell15.setUseAscender(true);
        tcell15.setUseDescender(true);
        tcell15.setBorderWidth(1);
        tcell15.setMinimumHeight(15);
        tcell15.setBorderColor(new BaseColor(context
                .getResources().getColor(R.color.newinvoice_biao)));
        tcell15.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tcell15.setHorizontalAlignment(Element.ALIGN_RIGHT);
        dtt2.addCell(tcell15);
        dtt2.setWidthPercentage(100f);
        if("Invoice".equals(invoiceType)&&!"".equals(poNumber)){
            PdfPCell tcell145 = new PdfPCell(new Paragraph(poNumber, bodyFont));
            tcell145.setBorder(0);
            tcell145.setUseAscender(true);
            tcell145.setUseDescender(true);
            tcell145.setBorderWidth(1);
            tcell145.setMinimumHeight(15);
            tcell145.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            tcell145.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tcell145.setHorizontalAlignment(Element.ALIGN_RIGHT);
            dtt2.addCell(tcell145);
            dtt2.setWidthPercentage(100f);
        }
        PdfPCell tcell145 = new PdfPCell(new Paragraph(invoiceDate, bodyFont));
        tcell145.setBorder(0);
        tcell145.setUseAscender(true);
        tcell145.setUseDescender(true);
        tcell145.setBorderWidth(1);
        tcell145.setMinimumHeight(15);
        tcell145.setBorderColor(new BaseColor(context
                .getResources().getColor(R.color.newinvoice_biao)));
        tcell145.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tcell145.setHorizontalAlignment(Element.ALIGN_RIGHT);
        dtt2.addCell(tcell145);
        dtt2.setWidthPercentage(100f);
        if ("Invoice".equals(invoiceType) && prefs.getBoolean("terms_switch", true)) {
            tcell145 = new PdfPCell(new Paragraph(invoiceTerms, bodyFont));
            tcell145.setBorder(0);
            tcell145.setUseAscender(true);
            tcell145.setUseDescender(true);
            tcell145.setBorderWidth(1);
            tcell145.setMinimumHeight(15);
            tcell145.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            tcell145.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tcell145.setHorizontalAlignment(Element.ALIGN_RIGHT);
            dtt2.addCell(tcell145);
            dtt2.setWidthPercentage(100f);
        } else if ("Invoice".equals(invoiceType) && prefs.getBoolean("duedate_switch", true)) {
            tcell145 = new PdfPCell(new Paragraph(dueDate, bodyFont));
            tcell145.setBorder(0);
            tcell145.setUseAscender(true);
            tcell145.setUseDescender(true);
            tcell145.setBorderWidth(1);
            tcell145.setMinimumHeight(15);
            tcell145.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            tcell145.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tcell145.setHorizontalAlignment(Element.ALIGN_RIGHT);
            dtt2.addCell(tcell145);
            dtt2.setWidthPercentage(100f);
        } else {
            tcell145 = new PdfPCell(new Paragraph("", bodyFont));
            tcell145.setBorder(0);
            tcell145.setUseAscender(true);
            tcell145.setUseDescender(true);
            tcell145.setBorderWidth(1);
            tcell145.setMinimumHeight(15);
            tcell145.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            tcell145.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tcell145.setHorizontalAlignment(Element.ALIGN_RIGHT);
            dtt2.addCell(tcell145);
            dtt2.setWidthPercentage(100f);
        }

        if ("Invoice".equals(invoiceType) && prefs.getBoolean("terms_switch", true) && "Invoice".equals(invoiceType) && prefs.getBoolean("duedate_switch", true)) {
            tcell145 = new PdfPCell(new Paragraph(dueDate, bodyFont));
            tcell145.setBorder(0);
            tcell145.setUseAscender(true);
            tcell145.setUseDescender(true);
            tcell145.setBorderWidth(1);
            tcell145.setMinimumHeight(15);
            tcell145.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            tcell145.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tcell145.setHorizontalAlignment(Element.ALIGN_RIGHT);
            dtt2.addCell(tcell145);
            dtt2.setWidthPercentage(100f);
        } else {
            tcell145 = new PdfPCell(new Paragraph("", bodyFont));
            tcell145.setBorder(0);
            tcell145.setUseAscender(true);
            tcell145.setUseDescender(true);
            tcell145.setBorderWidth(1);
            tcell145.setMinimumHeight(15);
            tcell145.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            tcell145.setVerticalAlignment(Element.ALIGN_TOP);
            tcell145.setHorizontalAlignment(Element.ALIGN_RIGHT);
            dtt2.addCell(tcell145);
            dtt2.setWidthPercentage(100f);
        }
        // Client address lines follow without labels, and each empty line is skipped.
        tcell145 = new PdfPCell(new Paragraph(clientName, bodyFont));
        tcell145.setBorder(0);
        tcell145.setUseAscender(true);
        tcell145.setUseDescender(true);
        tcell145.setLeading(1.0f,1.2f);
        tcell145.setBorderWidth(1);
        tcell145.setMinimumHeight(15);
        tcell145.setBorderColor(new BaseColor(context
                .getResources().getColor(R.color.newinvoice_biao)));
        tcell145.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tcell145.setHorizontalAlignment(Element.ALIGN_RIGHT);
        dtt2.addCell(tcell145);
        dtt2.setWidthPercentage(100f);

        if(!"".equals(clientAddress1)){
            PdfPCell tcell55 = new PdfPCell(new Paragraph(clientAddress1, bodyFont));
            tcell55.setBorder(0);
            tcell55.setUseAscender(true);
            tcell55.setUseDescender(true);
            tcell55.setMinimumHeight(15);
            tcell55.setLeading(1.0f,1.2f);
            tcell55.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tcell55.setHorizontalAlignment(Element.ALIGN_RIGHT);
            dtt2.addCell(tcell55);
            dtt2.setWidthPercentage(100f);
        }
        if(!"".equals(clientAddress2)){
            PdfPCell tcell56 = new PdfPCell(new Paragraph(clientAddress2, bodyFont));
            tcell56.setBorder(0);
            tcell56.setUseAscender(true);
            tcell56.setUseDescender(true);
            tcell56.setMinimumHeight(15);
            tcell56.setLeading(1.0f,1.2f);
            tcell56.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tcell56.setHorizontalAlignment(Element.ALIGN_RIGHT);
            dtt2.addCell(tcell56);
            dtt2.setWidthPercentage(100f);
        }
        if(!"".equals(clientAddress3)){
            PdfPCell tcell57 = new PdfPCell(new Paragraph(clientAddress3, bodyFont));
            tcell57.setBorder(0);
            tcell57.setUseAscender(true);
            tcell57.setUseDescender(true);
            tcell57.setLeading(1.0f,1.2f);
            tcell57.setMinimumHeight(15);
            tcell57.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tcell57.setHorizontalAlignment(Element.ALIGN_RIGHT);
            dtt2.addCell(tcell57);
            dtt2.setWidthPercentage(100f);
        }
        scratchCell.addElement(dtt2);
        mainTable.addCell(scratchCell);
        mainTable.setWidthPercentage(100f);

        // The whole header, three columns side by side, is added as one row.
        document.add(mainTable);

        // Shipping details table
        if (creditMemoFlag == 0 && prefs.getBoolean("setting_shippingfields", false) && prefs.getBoolean("setting_shipping_exported_pdf", true)) {
            // Shown for types other than credit memo when both shipping settings allow it. It
            // forms four rows of label, value, label and ship-to line, with widths 0.7, 0.7, 0.35
            // and 0.6. The first row draws a 2-point top rule with extra top padding.
            float[] cloWidths3 = new float[]{0.7f, 0.7f, 0.35f, 0.6f};
            PdfPTable addressTable = new PdfPTable(cloWidths3);

            PdfPCell addressCell = new PdfPCell(new Paragraph(prefs.getString("shipping_shipdate_textview", context
                    .getResources().getString(R.string.shipdate)), tableFont));
            addressCell.setBorder(0);
            addressCell.setUseAscender(true);
            addressCell.setUseDescender(true);
            addressCell.setMinimumHeight(15);
            addressCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            addressCell.setLeading(1.0f,1.2f);
            // 80 points of right padding push the right-aligned label toward its value, which
            // keeps a gap before the next column.
            addressCell.setPaddingRight(80f);
            addressCell.setBorderWidthTop(2);
            addressCell.setPaddingTop(10);
            addressCell.setBorderColorTop(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            addressCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            addressTable.addCell(addressCell);

            PdfPCell addressCell2 = new PdfPCell(new Paragraph(shipDate, bodyFont));
            addressCell2.setBorder(0);
            addressCell2.setUseAscender(true);
            addressCell2.setUseDescender(true);
            addressCell2.setMinimumHeight(15);
            addressCell2.setLeading(1.0f,1.2f);
            addressCell2.setBorderWidthTop(2);
            addressCell2.setPaddingTop(10);
            addressCell2.setBorderColorTop(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            addressCell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            addressTable.addCell(addressCell2);

            PdfPCell addressCell4 = new PdfPCell(new Paragraph(prefs.getString("shipping_shipto_textview", context
                    .getResources().getString(R.string.shipto)), tableFont));
            addressCell4.setBorder(0);
            addressCell4.setUseAscender(true);
            addressCell4.setUseDescender(true);
            addressCell4.setMinimumHeight(15);
            addressCell4.setLeading(1.0f,1.2f);
            addressCell4.setBorderWidthTop(2);
            addressCell4.setPaddingTop(10);
            addressCell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
            addressCell4.setBorderColorTop(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            addressCell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
            addressTable.addCell(addressCell4);

            PdfPCell addressCell5 = new PdfPCell(new Paragraph(shipToName, bodyFont));
            addressCell5.setBorder(0);
            addressCell5.setUseAscender(true);
            addressCell5.setUseDescender(true);
            addressCell5.setMinimumHeight(15);
            addressCell5.setLeading(1.0f,1.2f);
            addressCell5.setBorderWidthTop(2);
            addressCell5.setPaddingTop(10);
            addressCell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
            addressCell5.setBorderColorTop(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            addressCell5.setVerticalAlignment(Element.ALIGN_MIDDLE);
            addressTable.addCell(addressCell5);
            addressTable.setWidthPercentage(100f);
            document.add(addressTable);


            PdfPTable addressTable1 = new PdfPTable(cloWidths3);
            PdfPCell addressCell11 = new PdfPCell(new Paragraph(prefs.getString("shipping_trackingno_textview", context
                    .getResources().getString(R.string.trackingnumber)), tableFont));
            addressCell11.setBorder(0);
            addressCell11.setUseAscender(true);
            addressCell11.setUseDescender(true);
            addressCell11.setHorizontalAlignment(Element.ALIGN_RIGHT);
            addressCell11.setMinimumHeight(15);
            addressCell11.setBorderWidth(1);
            addressCell11.setPaddingRight(80f);
            addressCell11.setLeading(1.0f,1.2f);
            addressCell11.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            addressCell11.setVerticalAlignment(Element.ALIGN_MIDDLE);
            addressTable1.addCell(addressCell11);

            PdfPCell addressCell22 = new PdfPCell(new Paragraph(trackingNumber, bodyFont));
            addressCell22.setBorder(0);
            addressCell22.setUseAscender(true);
            addressCell22.setUseDescender(true);
            addressCell22.setMinimumHeight(15);
            addressCell22.setBorderWidth(1);
            addressCell22.setLeading(1.0f,1.2f);
            addressCell22.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            addressCell22.setVerticalAlignment(Element.ALIGN_MIDDLE);
            addressTable1.addCell(addressCell22);

            PdfPCell addressCell42 = new PdfPCell(new Paragraph("", tableFont));
            addressCell42.setBorder(0);
            addressCell42.setUseAscender(true);
            addressCell42.setUseDescender(true);
            addressCell42.setMinimumHeight(15);
            addressCell42.setBorderWidth(1);
            addressCell42.setLeading(1.0f,1.2f);
            addressCell42.setHorizontalAlignment(Element.ALIGN_RIGHT);
            addressCell42.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            addressCell42.setVerticalAlignment(Element.ALIGN_MIDDLE);
            addressTable1.addCell(addressCell42);
            if ("".equals(shipToAddress1) && !"".equals(shipToAddress2)) {
                shipToAddress1 = shipToAddress2;
                shipToAddress2 = "";
            } else if ("".equals(shipToAddress1) && !"".equals(shipToAddress3)) {
                shipToAddress1 = shipToAddress3;
                shipToAddress3 = "";
            }

            PdfPCell addressCell52 = new PdfPCell(new Paragraph(shipToAddress1, bodyFont));
            addressCell52.setBorder(0);
            addressCell52.setUseAscender(true);
            addressCell52.setUseDescender(true);
            addressCell52.setMinimumHeight(15);
            addressCell52.setBorderWidth(1);
            addressCell52.setLeading(1.0f,1.2f);
            addressCell52.setHorizontalAlignment(Element.ALIGN_RIGHT);
            addressCell52.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            addressCell52.setVerticalAlignment(Element.ALIGN_MIDDLE);
            addressTable1.addCell(addressCell52);
            addressTable1.setWidthPercentage(100f);
            document.add(addressTable1);


            PdfPTable addressTable2 = new PdfPTable(cloWidths3);
            PdfPCell addressCell111 = new PdfPCell(new Paragraph(prefs.getString("shipping_shipvia_textview", context
                    .getResources().getString(R.string.shipvia)), tableFont));
            addressCell111.setBorder(0);
            addressCell111.setUseAscender(true);
            addressCell111.setUseDescender(true);
            addressCell111.setMinimumHeight(15);
            addressCell111.setPaddingRight(80f);
            addressCell111.setHorizontalAlignment(Element.ALIGN_RIGHT);
            addressCell111.setBorderWidth(1);
            addressCell111.setLeading(1.0f,1.2f);
            addressCell111.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            addressCell111.setVerticalAlignment(Element.ALIGN_MIDDLE);
            addressTable2.addCell(addressCell111);

            PdfPCell addressCell222 = new PdfPCell(new Paragraph(shipVia, bodyFont));
            addressCell222.setBorder(0);
            addressCell222.setUseAscender(true);
            addressCell222.setUseDescender(true);
            addressCell222.setMinimumHeight(15);
            addressCell222.setBorderWidth(1);
            addressCell222.setLeading(1.0f,1.2f);
            addressCell222.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            addressCell222.setVerticalAlignment(Element.ALIGN_MIDDLE);
            addressTable2.addCell(addressCell222);

            PdfPCell addressCell422 = new PdfPCell(new Paragraph("", bodyFont));
            addressCell422.setBorder(0);
            addressCell422.setUseAscender(true);
            addressCell422.setUseDescender(true);
            addressCell422.setMinimumHeight(15);
            addressCell422.setBorderWidth(1);
            addressCell422.setLeading(1.0f,1.2f);
            addressCell422.setHorizontalAlignment(Element.ALIGN_RIGHT);
            addressCell422.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            addressCell422.setVerticalAlignment(Element.ALIGN_MIDDLE);
            addressTable2.addCell(addressCell422);
            if ("".equals(shipToAddress2) && !"".equals(shipToAddress3)) {
                shipToAddress2 = shipToAddress3;
                shipToAddress3 = "";
            }
            PdfPCell addressCell522 = new PdfPCell(new Paragraph(shipToAddress2, bodyFont));
            addressCell522.setBorder(0);
            addressCell522.setUseAscender(true);
            addressCell522.setUseDescender(true);
            addressCell522.setMinimumHeight(15);
            addressCell522.setBorderWidth(1);
            addressCell522.setHorizontalAlignment(Element.ALIGN_RIGHT);
            addressCell522.setLeading(1.0f,1.2f);
            addressCell522.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            addressCell522.setVerticalAlignment(Element.ALIGN_MIDDLE);
            addressTable2.addCell(addressCell522);
            addressTable2.setWidthPercentage(100f);
            document.add(addressTable2);


            PdfPTable addressTable3 = new PdfPTable(cloWidths3);
            PdfPCell addressCell1111 = new PdfPCell(new Paragraph(prefs.getString("shipping_fob_textview", context
                    .getResources().getString(R.string.fob)), tableFont));
            addressCell1111.setBorder(0);
            addressCell1111.setUseAscender(true);
            addressCell1111.setUseDescender(true);
            addressCell1111.setMinimumHeight(15);
            addressCell1111.setPaddingRight(80f);
            addressCell1111.setHorizontalAlignment(Element.ALIGN_RIGHT);
            addressCell1111.setBorderWidth(1);
            addressCell1111.setLeading(1.0f,1.2f);
            addressCell1111.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            addressCell1111.setVerticalAlignment(Element.ALIGN_MIDDLE);
            addressTable3.addCell(addressCell1111);

            PdfPCell addressCell2222 = new PdfPCell(new Paragraph(shipFob, bodyFont));
            addressCell2222.setBorder(0);
            addressCell2222.setUseAscender(true);
            addressCell2222.setUseDescender(true);
            addressCell2222.setMinimumHeight(15);
            addressCell2222.setBorderWidth(1);
            addressCell2222.setLeading(1.0f,1.2f);

            addressCell2222.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            addressCell2222.setVerticalAlignment(Element.ALIGN_MIDDLE);
            addressTable3.addCell(addressCell2222);

            PdfPCell addressCell4222 = new PdfPCell(new Paragraph("", bodyFont));
            addressCell4222.setBorder(0);
            addressCell4222.setUseAscender(true);
            addressCell4222.setUseDescender(true);
            addressCell4222.setMinimumHeight(15);
            addressCell4222.setBorderWidth(1);
            addressCell4222.setHorizontalAlignment(Element.ALIGN_RIGHT);
            addressCell4222.setLeading(1.0f,1.2f);
            addressCell4222.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            addressCell4222.setVerticalAlignment(Element.ALIGN_MIDDLE);
            addressTable3.addCell(addressCell4222);

            PdfPCell addressCell5222 = new PdfPCell(new Paragraph(shipToAddress3, bodyFont));
            addressCell5222.setBorder(0);
            addressCell5222.setUseAscender(true);
            addressCell5222.setUseDescender(true);
            addressCell5222.setMinimumHeight(15);
            addressCell5222.setBorderWidth(1);
            addressCell5222.setHorizontalAlignment(Element.ALIGN_RIGHT);
            addressCell5222.setLeading(1.0f,1.2f);
            addressCell5222.setBorderColor(new BaseColor(context
                    .getResources().getColor(R.color.newinvoice_biao)));
            addressCell5222.setVerticalAlignment(Element.ALIGN_MIDDLE);
            addressTable3.addCell(addressCell5222);
            addressTable3.setWidthPercentage(100f);
            document.add(addressTable3);

        }

        // A 10-point spacer before the item table.
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100f);
        PdfPCell ctt=new PdfPCell(new Paragraph(""));
        ctt.setBorder(0);
        ctt.setUseAscender(true);
        ctt.setUseDescender(true);
        ctt.setVerticalAlignment(Element.ALIGN_MIDDLE);
        ctt.setMinimumHeight(10f);
        table.addCell(ctt);
        document.add(table);


        // Create table of items
        addItemRows(context, document, logs.size());


        // The legend can only be decided after addItemRows has set hasNonTaxableItem.
        if (hasNonTaxableItem) {
            PdfPTable taxRemark = new PdfPTable(1);
            taxRemark.setWidthPercentage(100f);

            PdfPCell remarkCell = new PdfPCell(new Paragraph(context.getResources().getString(R.string.indicates_non_taxable_item),
                    new Font(baseFont, 9, Font.NORMAL, new BaseColor(
                            context.getResources().getColor(R.color.pdfcolor_3)))));
            remarkCell.setMinimumHeight(6f);
            remarkCell.setPaddingTop(3f);
            remarkCell.setBorderWidth(0);
            remarkCell.setUseAscender(true);
            remarkCell.setUseDescender(true);
            remarkCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            remarkCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            remarkCell.setPaddingLeft(4f);
            taxRemark.addCell(remarkCell);
            document.add(taxRemark);
        }

        document.add(new Paragraph("\n"));

        // Bottom section: two equal columns, with notes and payment on the left and totals and
        // signature on the right. bodyFont is redefined with textcolor_1, so everything below uses
        // it instead of the black header font.
        cloWidths = new float[] {0.4f, 0.4f };
        mainTable = new PdfPTable(cloWidths);
        tableFont = new Font(baseFont, 10, Font.NORMAL, BaseColor.BLACK);
        bodyFont = new Font(baseFont, 10, Font.NORMAL, new BaseColor(context.getResources().getColor(
                R.color.textcolor_1)));

        // Left cell. Its 80 points of right padding keep the notes and payment text away from the
        // totals.
        scratchCell= new PdfPCell();
        scratchCell.setBorder(0);
        scratchCell.setUseAscender(true);
        scratchCell.setUseDescender(true);
        scratchCell.setPaddingRight(80f);
        scratchCell.setHorizontalAlignment(Element.ALIGN_MIDDLE);
        scratchCell.setVerticalAlignment(Element.ALIGN_TOP);

        PdfPTable notesTable = new PdfPTable(1);
        notesTable.setWidthPercentage(100f);

        PdfPCell notesCell = new PdfPCell();

        notesCell.setBorder(0);
        notesCell.setUseAscender(true);
        notesCell.setUseDescender(true);
        notesCell.setHorizontalAlignment(Element.ALIGN_MIDDLE);
        notesCell.setVerticalAlignment(Element.ALIGN_TOP);
        // The note sits in its own one-cell table, left-aligned with 30 points of right padding
        // and 1.2 line spacing.
        PdfPTable notesInnerTable = new PdfPTable(1);
        notesInnerTable.setWidthPercentage(100F);
        PdfPCell noteLineCell = new PdfPCell(new Paragraph(invoiceNote, bodyFont));
        noteLineCell.setBorder(0);
        noteLineCell.setUseAscender(true);
        noteLineCell.setUseDescender(true);
        noteLineCell.setLeading(1f,1.2f);
        noteLineCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        noteLineCell.setVerticalAlignment(Element.ALIGN_TOP);
        noteLineCell.setPaddingLeft(4f);
        noteLineCell.setPaddingRight(30f);
        notesInnerTable.addCell(noteLineCell);
        notesInnerTable.setWidthPercentage(100F);
        notesCell.addElement(notesInnerTable);
        // The stamp table goes directly under the note when the constructor chose to show it.
        if (showPaidStamp) {
            notesCell.addElement(buildPaidStampTable());
        }
        notesTable.addCell(notesCell);

        // The payment heading band uses 13-point bold white text.
        tableFont = new Font(baseFont, 13, Font.BOLD, BaseColor.WHITE);
        Font tableFont2 = new Font(baseFont, 13, Font.BOLD, BaseColor.BLACK);
        // The heading is skipped when every payment field is empty or all three toggles are 0.
        // Otherwise it is a themeColor band followed by a 5-point gap row.
        if (("".equals(paymentInfoOther) && "".equals(paypalAddress) && "".equals(makeCheques)
                && "".equals(bankName) && "".equals(beneficiaryName) && "".equals(accountNumber) && "".equals(payAddress)) || (paypalOn== 0&&bankTransferOn==0&&chequesOn==0)) {
            //do nothing
        } else {
            PdfPCell cell27 = new PdfPCell(new Paragraph(paymentInfoTitle.toUpperCase(), tableFont));
            cell27.setBorder(0);
            cell27.setUseAscender(true);
            cell27.setUseDescender(true);
            cell27.setLeading(1.0f,1.2f);
            cell27.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell27.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell27.setMinimumHeight(25f);
            cell27.setBackgroundColor(themeColor);
            notesTable.addCell(cell27);

            // payment info table
            PdfPCell cell271 = new PdfPCell(new Paragraph("", tableFont));
            cell271.setBorder(0);
            cell271.setUseAscender(true);
            cell271.setUseDescender(true);
            cell271.setLeading(1.0f,1.2f);
            cell271.setHorizontalAlignment(Element.ALIGN_MIDDLE);
            cell271.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell271.setMinimumHeight(5);
            notesTable.addCell(cell271);
        }
        // Block titles use 11-point bold black, and the lines beneath them use bodyFont. Every
        // block is indented 16 points.
        Font paymentFont = new Font(baseFont, 11, Font.BOLD, BaseColor.BLACK);
        // Each block needs its toggle at exactly 1 and at least one of its own fields filled.
        if (!"".equals(paypalAddress) && paypalOn==1) {
            PdfPCell cell271 = new PdfPCell(new Paragraph(paypalTitle, paymentFont));
            cell271.setBorder(0);
            cell271.setUseAscender(true);
            cell271.setUseDescender(true);
            cell271.setLeading(1.0f,1.2f);
            cell271.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell271.setMinimumHeight(20);
            cell271.setPaddingLeft(16f);
            notesTable.addCell(cell271);

            cell271 = new PdfPCell(new Paragraph(paypalAddress, bodyFont));
            cell271.setBorder(0);
            cell271.setUseAscender(true);
            cell271.setUseDescender(true);
            cell271.setLeading(1.0f,1.2f);
            cell271.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell271.setPaddingLeft(16f);
            cell271.setMinimumHeight(15);
            notesTable.addCell(cell271);
        }

        // The bank block also carries paymentInfoOther, so a note there alone is enough to show
        // the block with its title.
        if (("".equals(bankName) && "".equals(beneficiaryName) && "".equals(accountNumber) && "".equals(paymentInfoOther)) || bankTransferOn!=1) {
            //do nothing
        } else {
            PdfPCell tcell61 = new PdfPCell(new Paragraph(bankTransferTitle, paymentFont));
            tcell61.setBorder(0);
            tcell61.setUseAscender(true);
            tcell61.setUseDescender(true);
            tcell61.setLeading(1.0f,1.2f);
            tcell61.setPaddingLeft(16f);
            tcell61.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tcell61.setMinimumHeight(20f);
            notesTable.addCell(tcell61);

            if (!"".equals(bankName)) {
                tcell61 = new PdfPCell(new Paragraph(bankNameLabel + " " + bankName, bodyFont));
                tcell61.setBorder(0);
                tcell61.setUseAscender(true);
                tcell61.setUseDescender(true);
                tcell61.setPaddingLeft(16f);
                tcell61.setLeading(1.0f,1.2f);
                tcell61.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tcell61.setMinimumHeight(15);
                notesTable.addCell(tcell61);
            }

            if (!"".equals(beneficiaryName)) {
                tcell61 = new PdfPCell(new Paragraph(beneficiaryLabel + " " + beneficiaryName, bodyFont));
                tcell61.setBorder(0);
                tcell61.setUseAscender(true);
                tcell61.setUseDescender(true);
                tcell61.setPaddingLeft(16f);
                tcell61.setLeading(1.0f,1.2f);
                tcell61.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tcell61.setMinimumHeight(15);
                notesTable.addCell(tcell61);
            }

            if (!"".equals(accountNumber)) {
                tcell61 = new PdfPCell(new Paragraph(accountLabel + " " + accountNumber, bodyFont));
                tcell61.setBorder(0);
                tcell61.setUseAscender(true);
                tcell61.setUseDescender(true);
                tcell61.setPaddingLeft(16f);
                tcell61.setLeading(1.0f,1.2f);
                tcell61.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tcell61.setMinimumHeight(15);
                notesTable.addCell(tcell61);
            }

            if (!"".equals(paymentInfoOther)) {
                tcell61 = new PdfPCell(new Paragraph( paymentInfoOther, bodyFont));
                tcell61.setBorder(0);
                tcell61.setUseAscender(true);
                tcell61.setUseDescender(true);
                tcell61.setPaddingLeft(16f);
                tcell61.setLeading(1.0f,1.2f);
                tcell61.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tcell61.setMinimumHeight(15);
                notesTable.addCell(tcell61);
            }
        }

        // The cheque block shows the payee text and the postal address, each only when filled.
        if (("".equals(makeCheques) && "".equals(payAddress)) || chequesOn!=1) {
            //do nothing
        } else {
            PdfPCell tcell62 = new PdfPCell(new Paragraph(checkTitle, paymentFont));
            tcell62.setBorder(0);
            tcell62.setUseAscender(true);
            tcell62.setUseDescender(true);
            tcell62.setLeading(1.0f,1.2f);
            tcell62.setPaddingLeft(16f);
            tcell62.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tcell62.setMinimumHeight(20f);
            notesTable.addCell(tcell62);

            if (!"".equals(makeCheques)) {
                tcell62 = new PdfPCell(new Paragraph(makeCheques, bodyFont));
                tcell62.setBorder(0);
                tcell62.setUseAscender(true);
                tcell62.setUseDescender(true);
                tcell62.setLeading(1.0f,1.2f);
                tcell62.setPaddingLeft(16f);
                tcell62.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tcell62.setMinimumHeight(15);
                notesTable.addCell(tcell62);
            }

            if (!"".equals(payAddress)) {
                tcell62 = new PdfPCell(new Paragraph(payAddress, bodyFont));
                tcell62.setBorder(0);
                tcell62.setUseAscender(true);
                tcell62.setUseDescender(true);
                tcell62.setLeading(1.0f,1.2f);
                tcell62.setPaddingLeft(16f);
                tcell62.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tcell62.setMinimumHeight(15);
                notesTable.addCell(tcell62);
            }
        }


        // The left column joins the bottom table; the right column is added after the totals are
        // built.
        scratchCell.addElement(notesTable);
        mainTable.addCell(scratchCell);
        mainTable.setWidthPercentage(100f);
        document.add(mainTable);

        // Right-hand cell that will hold the totals and the signature.
        PdfPCell scratchCell4 = new PdfPCell();
        scratchCell4.setBorder(0);
        scratchCell4.setVerticalAlignment(Element.ALIGN_TOP);

        // Totals table: labels 0.4 and amounts 0.6. Each amount is right-aligned with 8 points of
        // right padding, matching the item table's edge.
        PdfPTable mainTable6 = new PdfPTable(new float[] {0.4f, 0.6f });

        PdfPCell subCell = new PdfPCell(new Paragraph(prefs.getString("summary_subtotal_textview", context
                        .getResources().getString(R.string.subtotal)),
                bodyFont));
        subCell.setBorder(0);
        subCell.setBorderWidth(0);
        subCell.setMinimumHeight(20f);
        subCell.setUseAscender(true);
        subCell.setUseDescender(true);
        subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        mainTable6.addCell(subCell);
        mainTable6.setWidthPercentage(100f);

        subCell = new PdfPCell(new Paragraph(subTotal, bodyFont));
        subCell.setBorder(0);
        subCell.setBorderWidth(0);
        subCell.setUseAscender(true);
        subCell.setUseDescender(true);
        subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        subCell.setPaddingRight(8f);
        mainTable6.addCell(subCell);
        mainTable6.setWidthPercentage(100f);
        // showDiscount was decided from the formatted discount amount in the constructor.
        if (showDiscount) {
            String resultDiscount=prefs.getString("summary_discount_textview", context
                    .getResources().getString(R.string.discount))+"("+discountPercent+"%)";

            // With the label "Discount" and discountPercent "1.96", a percentage discount shows
            // "Discount(1.96%)", while useDiscountPercent 0 shows just the label. This local
            // String shadows the boolean field of the same name.
            String showDiscount=useDiscountPercent==0?prefs.getString("summary_discount_textview", context
                    .getResources().getString(R.string.discount)):resultDiscount;
            subCell = new PdfPCell(new Paragraph(showDiscount, bodyFont));
            subCell.setBorder(0);
            subCell.setBorderWidth(0);
            subCell.setMinimumHeight(20f);
            subCell.setUseAscender(true);
            subCell.setUseDescender(true);
            subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            mainTable6.addCell(subCell);
            mainTable6.setWidthPercentage(100f);

            subCell = new PdfPCell(new Paragraph(discountAmount, bodyFont));
            subCell.setBorder(0);
            subCell.setBorderWidth(0);
            subCell.setUseAscender(true);
            subCell.setUseDescender(true);
            subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            subCell.setPaddingRight(8f);
            mainTable6.addCell(subCell);
            mainTable6.setWidthPercentage(100f);
        }

        if (creditMemoFlag == 0) {
            // Shipping appears for types other than credit memo when the shipping setting is on
            // and AppUtils.hasAmount accepts the formatted amount.
            if (prefs.getBoolean("setting_shippingfields", false) && AppUtils.hasAmount(currency,shippingAmount)) {
                subCell = new PdfPCell(new Paragraph(prefs.getString("summary_shipping_textview", context
                                .getResources().getString(R.string.shipping)),
                        bodyFont));
                subCell.setBorder(0);
                subCell.setBorderWidth(0);
                subCell.setMinimumHeight(20f);
                subCell.setUseAscender(true);
                subCell.setUseDescender(true);
                subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                mainTable6.addCell(subCell);
                mainTable6.setWidthPercentage(100f);

                subCell = new PdfPCell(new Paragraph(shippingAmount, bodyFont));
                subCell.setBorder(0);
                subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                subCell.setBorderWidth(0);
                subCell.setUseAscender(true);
                subCell.setUseDescender(true);
                subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                subCell.setPaddingRight(8f);
                mainTable6.addCell(subCell);
                mainTable6.setWidthPercentage(100f);
            }
        }

        String vatLabel = "";
        // taxType 1 can print up to three rows: the first tax, the second tax when useSubTaxTwo is
        // set, and withholding when useWithholding is set. Each row needs both its label and its
        // amount to be non-empty.
        if (taxType == 1) {
            //VAT or GST
            if (!"".equals(vatText) && !"".equals(vatSalesText)) {
                vatLabel = vatText;
                "YES".equals(firstTaxInclusive);
                subCell = new PdfPCell(new Paragraph(vatLabel, bodyFont));
                subCell.setBorder(0);
                subCell.setBorderWidth(0);
                subCell.setMinimumHeight(20f);
                subCell.setUseAscender(true);
                subCell.setUseDescender(true);
                subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                mainTable6.addCell(subCell);
                mainTable6.setWidthPercentage(100f);

                subCell = new PdfPCell(new Paragraph(vatSalesText, bodyFont));
                subCell.setBorder(0);
                subCell.setBorderWidth(0);
                subCell.setUseAscender(true);
                subCell.setUseDescender(true);
                subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                subCell.setPaddingRight(8f);
                mainTable6.addCell(subCell);
                mainTable6.setWidthPercentage(100f);
            }

            //Tax 2
            if (!"".equals(tax2Text) && !"".equals(tax2SalesText) && useSubTaxTwo) {
                String tax2Label = tax2Text;
                "YES".equals(secondTaxInclusive);
                subCell = new PdfPCell(new Paragraph(tax2Label, bodyFont));
                subCell.setBorder(0);
                subCell.setBorderWidth(0);
                subCell.setMinimumHeight(20f);
                subCell.setUseAscender(true);
                subCell.setUseDescender(true);
                subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                mainTable6.addCell(subCell);
                mainTable6.setWidthPercentage(100f);

                subCell = new PdfPCell(new Paragraph(tax2SalesText, bodyFont));
                subCell.setBorder(0);
                subCell.setBorderWidth(0);
                subCell.setUseAscender(true);
                subCell.setUseDescender(true);
                subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                subCell.setPaddingRight(8f);
                mainTable6.addCell(subCell);
                mainTable6.setWidthPercentage(100f);
            }

            //Withholding
            if (!"".equals(withholdingName) && !"".equals(withholdingAmount) && useWithholding) {
                subCell = new PdfPCell(new Paragraph(withholdingName, bodyFont));
                subCell.setBorder(0);
                subCell.setBorderWidth(0);
                subCell.setMinimumHeight(20f);
                subCell.setUseAscender(true);
                subCell.setUseDescender(true);
                subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                mainTable6.addCell(subCell);
                mainTable6.setWidthPercentage(100f);

                subCell = new PdfPCell(new Paragraph(withholdingAmount, bodyFont));
                subCell.setBorder(0);
                subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                subCell.setBorderWidth(0);
                subCell.setUseAscender(true);
                subCell.setUseDescender(true);
                subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                subCell.setPaddingRight(8f);
                mainTable6.addCell(subCell);
                mainTable6.setWidthPercentage(100f);
            }

        } else if (taxType == 2) {
            //Deducted At Source tax
            if (!"".equals(deductedTaxAbbr) && !"".equals(deductedTaxTotal)) {
                // taxType 2 prints a single deducted tax row, with the abbreviation as its label.
                subCell = new PdfPCell(new Paragraph(deductedTaxAbbr, bodyFont));
                subCell.setBorder(0);
                subCell.setBorderWidth(0);
                subCell.setMinimumHeight(20f);
                subCell.setUseAscender(true);
                subCell.setUseDescender(true);
                subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                mainTable6.addCell(subCell);
                mainTable6.setWidthPercentage(100f);

                subCell = new PdfPCell(new Paragraph(deductedTaxTotal, bodyFont));
                subCell.setBorder(0);
                subCell.setBorderWidth(0);
                subCell.setUseAscender(true);
                subCell.setUseDescender(true);
                subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                subCell.setPaddingRight(8f);
                mainTable6.addCell(subCell);
                mainTable6.setWidthPercentage(100f);
            }
        } else if (taxType == 3) {
            //Individual Tax Per Item
            if (!"".equals(perItemTaxTotal)) {
                // taxType 3 prints one total of the per-item taxes under the localized tax label.
                subCell = new PdfPCell(new Paragraph(context.getString(R.string.tax), bodyFont));
                subCell.setBorder(0);
                subCell.setBorderWidth(0);
                subCell.setMinimumHeight(20f);
                subCell.setUseAscender(true);
                subCell.setUseDescender(true);
                subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                mainTable6.addCell(subCell);
                mainTable6.setWidthPercentage(100f);

                subCell = new PdfPCell(new Paragraph(perItemTaxTotal, bodyFont));
                subCell.setBorder(0);
                subCell.setBorderWidth(0);
                subCell.setUseAscender(true);
                subCell.setUseDescender(true);
                subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                subCell.setPaddingRight(8f);
                mainTable6.addCell(subCell);
                mainTable6.setWidthPercentage(100f);
            }
        }

        // Credit is printed whenever the formatted credit string is non-empty.
        if (!creditAmount.equals("")) {
            subCell = new PdfPCell(new Paragraph(prefs.getString("summary_credit_textview", context
                            .getResources().getString(R.string.credit)),
                    bodyFont));
            subCell.setBorder(0);
            subCell.setBorderWidth(0);
            subCell.setMinimumHeight(20f);
            subCell.setUseAscender(true);
            subCell.setUseDescender(true);
            subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            mainTable6.addCell(subCell);
            mainTable6.setWidthPercentage(100f);

            subCell = new PdfPCell(new Paragraph(creditAmount, bodyFont));
            subCell.setBorder(0);
            subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            subCell.setBorderWidth(0);
            subCell.setUseAscender(true);
            subCell.setUseDescender(true);
            subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            subCell.setPaddingRight(8f);
            mainTable6.addCell(subCell);
            mainTable6.setWidthPercentage(100f);
        }

        // Only invoices get a separate total row, showing originalBalance. The other types show
        // that amount in the final band instead.
        if ("Invoice".equals(invoiceType)) {
            subCell = new PdfPCell(new Paragraph(prefs.getString("summary_total_textview", context
                            .getResources().getString(R.string.total)),
                    bodyFont));
            subCell.setBorder(0);
            subCell.setBorderWidth(0);
            subCell.setMinimumHeight(20f);
            subCell.setUseAscender(true);
            subCell.setUseDescender(true);
            subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            mainTable6.addCell(subCell);
            mainTable6.setWidthPercentage(100f);

            subCell = new PdfPCell(new Paragraph(originalBalance, bodyFont));
            subCell.setBorder(0);
            subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            subCell.setBorderWidth(0);
            subCell.setUseAscender(true);
            subCell.setUseDescender(true);
            subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            subCell.setPaddingRight(8f);
            mainTable6.addCell(subCell);
            mainTable6.setWidthPercentage(100f);
        }

        // The paid row is shown for invoices only, as decided with the title letters.
        if (showPaidRow) {
            subCell = new PdfPCell(new Paragraph(prefs.getString("summary_paid_textview", context
                            .getResources().getString(R.string.paid)),
                    bodyFont));
            subCell.setBorder(0);
            subCell.setBorderWidth(0);
            subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            subCell.setMinimumHeight(20f);
            subCell.setUseAscender(true);
            subCell.setUseDescender(true);
            subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            mainTable6.addCell(subCell);
            mainTable6.setWidthPercentage(100f);

            subCell = new PdfPCell(new Paragraph(paidAmount, bodyFont));
            subCell.setBorder(0);
            subCell.setBorderWidth(0);
            subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            subCell.setUseAscender(true);
            subCell.setUseDescender(true);
            subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            subCell.setPaddingRight(8f);
            mainTable6.addCell(subCell);
            mainTable6.setWidthPercentage(100f);
        }

        tableFont = new Font(baseFont, 14, Font.NORMAL, BaseColor.WHITE);

        String balanceLabel = "";
        String balanceMoney = "";
        // Balance due (or Total for Estimate/PO/CM)
        balanceLabel = prefs.getString("summary_balancedue_textview", context
                .getResources().getString(R.string.balancedue));
        // Invoices end with the balance due. Estimates, purchase orders and credit memos end with
        // the total label and originalBalance.
        if ("Invoice".equals(invoiceType)) {
            balanceLabel = prefs.getString("summary_balancedue_textview", context.getResources().getString(R.string.balancedue));
            balanceMoney = balanceDue;
        } else {
            balanceLabel =  prefs.getString("summary_total_textview", context.getResources().getString(R.string.total));
            balanceMoney = originalBalance;
        }
        // The final band uses 14-point white text on pdfcolor_12, at least 26 points high.
        subCell = new PdfPCell(new Paragraph(balanceLabel, tableFont));
        subCell.setBorder(0);
        subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        subCell.setBorderWidth(0);
        subCell.setMinimumHeight(26f);
        subCell.setBackgroundColor(new BaseColor(context
                .getResources().getColor(R.color.pdfcolor_12)));
        subCell.setUseAscender(true);
        subCell.setUseDescender(true);
        subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mainTable6.addCell(subCell);
        mainTable6.setWidthPercentage(100f);

        subCell = new PdfPCell(new Paragraph(balanceMoney, tableFont));
        subCell.setBorder(0);
        subCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        subCell.setBorderWidth(0);
        subCell.setBackgroundColor(new BaseColor(context
                .getResources().getColor(R.color.pdfcolor_12)));
        subCell.setUseAscender(true);
        subCell.setUseDescender(true);
        subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        subCell.setPaddingRight(8f);
        mainTable6.addCell(subCell);
        mainTable6.setWidthPercentage(100f);

        // The signature table sits under the totals in the same cell, so it stays with them.
        scratchCell4.addElement(mainTable6);
        scratchCell4.addElement(buildSignatureTable());
        mainTable.addCell(scratchCell4);
        mainTable.setWidthPercentage(100f);
        document.add(mainTable);

        // Add attachment
        if (app.pdfAttachmentDaos.size() > 0) {
            // Attachments start on a new page with no side margins, 40 points at the top and 50 at
            // the bottom. setMargins takes effect from the page that newPage opens.
            document.setMargins(0, 0, 40, 50);
            document.newPage();

            // The drawable is compressed to PNG bytes and loaded as an iText image, then the
            // bitmap is recycled once the bytes exist.
            Bitmap bitmapImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.editimages);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bitmapData = stream.toByteArray();
            Image image2 =  Image.getInstance(bitmapData);
            image2.scaleAbsolute(74, 74);

            if (!bitmapImage.isRecycled()){
                bitmapImage.recycle();
            }

            // Heading row: icon column 2, title column 5, with the upper-cased attachments title
            // at 20 points.
            cloWidths = new float[] {2f, 5f };
            mainTable = new PdfPTable(cloWidths);

            PdfPCell im = new PdfPCell(image2, false);
            im.setBackgroundColor(BaseColor.WHITE);
            im.setBorder(0);
            im.setBorderColor(new BaseColor(context.getResources().getColor(R.color.line)));
            im.setMinimumHeight(74f);
            im.setBorderWidth(0);
            im.setIndent(70);
            mainTable.addCell(im);

            tableFont = new Font(baseFont, 20, Font.NORMAL);
            PdfPCell imageTab_TextCell = new PdfPCell(new Paragraph(
                    context.getResources().getString(R.string.attachments).toUpperCase(), tableFont));
            imageTab_TextCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            imageTab_TextCell.setMinimumHeight(74f);
            imageTab_TextCell.setBorderWidth(0);

            mainTable.addCell(imageTab_TextCell);
            mainTable.addCell(scratchCell);
            mainTable.setWidthPercentage(100f);
            document.add(mainTable);

            document.add(new Paragraph("\n\n"));

            for (int i = 0; i < app.pdfAttachmentDaos.size(); i++) {
                Image image;
                float width;
                float height;
                try {
                    // An image that fails to load is skipped with continue, so a bad path drops
                    // only that attachment.
                    image = Image.getInstance(app.pdfAttachmentDaos.get(i).getImagePath());
                    width = image.getScaledWidth();
                    height = image.getScaledHeight();

                    // Fits the image into a 148-point box while keeping its ratio. A 400×200 image
                    // becomes 148×74, and a 300×600 image becomes 74×148.
                    if (width > height){
                        height = (height / width) * 148f;
                    } else {
                        width = (width / height) * 148f;
                    }
                    // The shorter side has already been scaled; these clamps bring the longer side
                    // down to 148.
                    if (width > 148) width = 148;
                    if (height > 148) height = 148;
                } catch (Exception e) {
                    continue;
                }
                image.scaleAbsolute(width, height);


                // Each attachment row has a narrow 0.5 spacer, the image at 3 and the text at 6,
                // with thin top and bottom rules at least 148 points high.
                cloWidths = new float[] {0.5f, 3f, 6f };
                mainTable = new PdfPTable(cloWidths);

                PdfPCell cell3 = new PdfPCell();
                cell3.setBorderColor(new BaseColor(context.getResources().getColor(R.color.line)));
                cell3.setMinimumHeight(148f);
                cell3.setBorderWidthBottom(0.5f);
                cell3.setBorderWidthTop(0.5f);
                scratchCell.setBorder(0);
                scratchCell.setUseAscender(true);
                scratchCell.setUseDescender(true);
                mainTable.addCell(cell3);

                im = new PdfPCell(image, false);
                im.setBorder(0);
                im.setBorderColor(new BaseColor(context.getResources().getColor(R.color.line)));
                im.setBorderWidthBottom(0.5f);
                im.setBorderWidthTop(0.5f);
                im.setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.image_background)));
                im.setHorizontalAlignment(Element.ALIGN_CENTER);
                im.setVerticalAlignment(Element.ALIGN_MIDDLE);
                mainTable.addCell(im);

                // A fresh text cell for each attachment holds the name at 16 points and, below it,
                // the description at 12 points.
                scratchCell = new PdfPCell();
                scratchCell.setBorder(0);
                scratchCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.line)));
                scratchCell.setBorderWidthBottom(0.5f);
                scratchCell.setBorderWidthTop(0.5f);
                scratchCell.setUseAscender(true);
                scratchCell.setUseDescender(true);
                scratchCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

                PdfPTable mainTable5 = new PdfPTable(1);
                tableFont = new Font(baseFont, 16, Font.NORMAL);
                PdfPCell cell4 = new PdfPCell(new Paragraph(app.pdfAttachmentDaos.get(i).getImageName(), tableFont));
                cell4.setMinimumHeight(37F);
                cell4.setBorderWidth(0);
                cell4.setPaddingLeft(20);
                cell4.setPaddingRight(20);
                cell4.setPaddingTop(5);
                cell4.setPaddingBottom(5);
                cell4.setLeading(1.0f,1.2f);
                cell4.setVerticalAlignment(Element.ALIGN_BOTTOM);
                mainTable5.addCell(cell4);
                mainTable5.setWidthPercentage(100f);

                tableFont = new Font(baseFont, 12, Font.NORMAL, new BaseColor(context.getResources().getColor(R.color.textcolor_1)));
                lastParagraph = new Paragraph(app.pdfAttachmentDaos.get(i).getImageDescription(), tableFont);

                cell4 = new PdfPCell(lastParagraph);
                cell4.setMinimumHeight(111f);
                cell4.setBorderWidth(0);
                cell4.setPaddingLeft(20);
                cell4.setPaddingRight(20);
                cell4.setPaddingTop(5);
                cell4.setPaddingBottom(5);
                cell4.setLeading(1.0f,1.2f);
                cell4.setVerticalAlignment(Element.ALIGN_TOP);
                mainTable5.addCell(cell4);
                mainTable5.setWidthPercentage(100f);

                scratchCell.addElement(mainTable5);
                mainTable.addCell(scratchCell);
                mainTable.setWidthPercentage(100f);
                document.add(mainTable);
            }
        }

        // Stored before close(). Because the last page's onEndPage runs inside close(), the
        // starting value of 1 makes this the page total.
        prefsEditor.putInt("preview_pdf_pages", pageCount);
        prefsEditor.commit();
        // close() ends the last page, fires onCloseDocument to fill the page total template, and
        // finishes the file.
        document.close();
    }

    /**
     * Writes the final page number into the shared template at its origin. Every page's footer
     * shows this template, so the total appears on all pages, for example "2 / 3" on page two.
     */
    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
        pageNumberTemplate.beginText();
        pageNumberTemplate.moveText(0, 0);
        pageNumberTemplate.setFontAndSize(baseFont, 12);
        pageNumberTemplate.showText("" + writer.getPageNumber());
        pageNumberTemplate.endText();
    }
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // The logo is drawn on page 1 only. Any failure is printed and does not stop the page from
        // finishing.
        if (writer.getPageNumber() == 1) {
            try {
                drawLogo(writer, document);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The footer text starts at the page's horizontal centre, 20 points up. The template is
        // placed right after the measured width of "n / ", so the total follows the slash.
        String text = "" + writer.getPageNumber() + " / ";

        float len = baseFont.getWidthPoint(text, 12);

        PdfContentByte cb = writer.getDirectContent();
        // saveState and restoreState keep the footer's text settings from affecting later drawing
        // on the page.
        cb.saveState();
        cb.beginText();
        cb.moveText(document.getPageSize().getWidth() / 2, 20);
        cb.setFontAndSize(baseFont, 12);
        cb.showText(text);
        cb.endText();

        cb.addTemplate(pageNumberTemplate, document.getPageSize().getWidth() / 2 + len,20);
        cb.restoreState();
        pageCount++;
    }
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        try {
            // Reserves a 100×100 template when the document opens. A failure is rethrown as
            // ExceptionConverter, because this callback cannot throw checked exceptions.
            pageNumberTemplate = writer.getDirectContent().createTemplate(100, 100);
        } catch (Exception e) {
            throw new ExceptionConverter(e);
        }

    }

    /**
     * Builds a sample invoice for previewing the chosen layout and settings. The client, amounts
     * and five items are fixed, while payment text, labels and company contact come from
     * preferences and the company record. With simpleMode true, generatePdf writes the result to
     * Invoice_simple.pdf.
     */
    public InvoicePdfWriter2(Context context, MyApplication app, boolean simpleMode) {
        this.context = context;
        prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        try {
            if ("\u20B9".equals(prefs.getString("setting_currency", "$"))) {
                baseFont = BaseFont.createFont("assets/fonts/DroidSans.ttf", BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);// 配置字体
            } else {
                baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf", BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);// 配置字体
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The "$" assigned here is replaced by the saved currency a few lines below.
        currency = "$";
        this.app = app;
        this.simpleMode = simpleMode;
        companyDao = app.getCompanyDao();
        currency = prefs.getString("setting_currency", "$");

        // sample items for the template preview
        logs.clear();
        // Each sample item sets only rate, quantity, taxable 1, description and a zero fixed
        // discount. Having no status, they print as plain items without a star.
        LogsDao logsDao1=new LogsDao();
        logsDao1.setCurrentRate("649.00");
        logsDao1.setNowQuantity("20");
        logsDao1.setTaxable(1);
        logsDao1.setLogDescription("iphone 6s,Rose Gold,16GB,SIM-free");
        logsDao1.setItemDiscount("0.00");
        logs.add(logsDao1);
        LogsDao logsDao2=new LogsDao();
        logsDao2.setCurrentRate("849.00");
        logsDao2.setNowQuantity("10");
        logsDao2.setTaxable(1);
        logsDao2.setLogDescription("iphone 6s plus,Space Grey,64GB,SIM-free");
        logsDao2.setItemDiscount("0.00");
        logs.add(logsDao2);
        LogsDao logsDao3=new LogsDao();
        logsDao3.setCurrentRate("749.00");
        logsDao3.setNowQuantity("8");
        logsDao3.setTaxable(1);
        logsDao3.setLogDescription("ipad pro with 9.7,Gold,128GB,wi-fi");
        logsDao3.setItemDiscount("0.00");
        logs.add(logsDao3);
        LogsDao logsDao4=new LogsDao();
        logsDao4.setCurrentRate("17000.00");
        logsDao4.setNowQuantity("1");
        logsDao4.setTaxable(1);
        logsDao4.setLogDescription("Apple Watch Edition");
        logsDao4.setItemDiscount("0.00");
        logs.add(logsDao4);
        LogsDao logsDao5=new LogsDao();
        logsDao5.setCurrentRate("1299.00");
        logsDao5.setNowQuantity("5");
        logsDao5.setTaxable(1);
        logsDao5.setLogDescription("MacBook,intel Core m3 processor,256GB");
        logsDao5.setItemDiscount("0.00");
        logs.add(logsDao5);


        discountLabel = "Discount on Subtotal";


        pdfColorIndex=prefs.getInt("DEFULAT_PDFCOLOR",10);
        // Fixed to "Invoice", so generatePdf takes the invoice paths: terms, due date, total row
        // and paid row.
        invoiceType = "Invoice";


        companyName = "Sample Company";
        billToName = "Bill To";
        clientName = "Jane Roe";
        clientAddress1 = "300 E Main ST";
        clientAddress2 = "Phoenix AZ 85123";
        clientAddress3 = "USA";
        invoiceNumber = "12412";
        invoiceDate = "May 2,2016";
        invoiceTerms = "NET 30";
        dueDate = "June 1,2016";
        taxType = 1;
        invoiceNote = "Thank you for your business.";
        // The sample totals agree with the items: 12980 + 8490 + 5992 + 17000 + 6495 = 50957. Less
        // the 1000 discount (1.96 %) gives 49957, 10.60 % of that is 5295.44, and adding 200
        // shipping gives 55452.44.
        subTotal = "$50,957.00";
        discountPercent = "1.96";
        discountAmount = "$1,000.00";
        vatText = "TAX(10.60%)";
        vatSalesText = "$5,295.44";
        tax2Text = "";
        tax2SalesText = "";
        totalText = "$55,452.44";
        paidAmount = "$0.00";
        balanceDue = "$55,452.44";
        shippingAmount = "$200.00";
        withholdingName="Withholding(0%)";
        withholdingAmount="$0.00";
        creditAmount="$0.00";
        useDiscountPercent=1;
        // Ship-to samples are filled only when the shipping setting is on, matching the check in
        // generatePdf.
        if (prefs.getBoolean("setting_shippingfields", false)) {
            shipToName = "Jane Roe";
            shipToAddress1 = "300 E Main ST";
            shipToAddress2 = "Phoenix AZ 85123";
            shipToAddress3 = "USA";
            shipDate = "June 1,2016";
            shipFob = "AAA";
            trackingNumber = "123456789";
            shipVia = "EMS";
        }

        // Here the payment text comes from preferences rather than view data. Everything defaults
        // to empty, so the payment section disappears when nothing is saved, even though all three
        // toggles keep their default of 1.
        paypalAddress = prefs.getString("paypal_address", "");
        makeCheques = prefs.getString("make_cheques", "");
        paymentInfoOther = prefs.getString("paymentinfo_other", "");
        bankName = prefs.getString("bank_name", "");
        beneficiaryName = prefs.getString("beneficiary_name", "");
        accountNumber = prefs.getString("beneficiary_account_number", "");
        payAddress = prefs.getString("address", "");
        paymentInfoTitle = prefs.getString("paymentinfo_paymentinfo_textview", context.getResources().getString(R.string.paymentinfo));
        paypalTitle = prefs.getString("paymentinfo_viapaypal_textview", context.getResources().getString(R.string.paypal_address_title));
        checkTitle = prefs.getString("paymentinfo_bycheck_textview", context.getResources().getString(R.string.by_check_title));
        bankTransferTitle = prefs.getString("paymentinfo_banktransfer_textview", context.getResources().getString(R.string.bank_transfer_title));
        bankNameLabel = prefs.getString("paymentinfo_bankname_textview", context.getResources().getString(R.string.bankname));
        beneficiaryLabel = prefs.getString("paymentinfo_beneficiaryname_textview", context.getResources().getString(R.string.beneficiary));
        accountLabel = prefs.getString("paymentinfo_accountnumber_textview", context.getResources().getString(R.string.accountnumber));
        // otherLabel is assigned only in this constructor.
        otherLabel = context.getResources().getString(R.string.other);

        if (companyDao != null) {
            // The company name from the record replaces the sample name set above.
            addressArea = companyDao.getAddressArea();
            addressCity = companyDao.getAddressCity();
            addressCountry = companyDao.getAddressCountry();
            companyName = companyDao.getCompanyName();
            contactName = companyDao.getCompanyContactName();
            phoneNum = companyDao.getCompanyPhoneNum();
            email = companyDao.getCompanyEmail();
            mobileNum = companyDao.getCompanyMobileNum();
            fax = companyDao.getCompanyFax();
            website = companyDao.getAddressWebsite();
        }
        AppLog.logDebug("logoPathString111:"+logoPath);
        // Clears the application's shared attachment list so the preview gets no attachment pages.
        // Any later PDF built from that list sees it empty too.
        app.pdfAttachmentDaos.clear();
    }

    /**
     * Converts dp to pixels with the display density. The 0.5 is added to the float result without
     * rounding, so 56dp at density 3.0 gives 168.5.
     */
    public float dpToPx(float dp, Context context){
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }
}
