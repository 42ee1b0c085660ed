/*
 * Renders an invoice, estimate, purchase order or credit memo as an A4 PDF with iText, and is also
 * the page-event listener for that PDF. One of two constructors first fills the many display
 * fields. The first reads a DrawViewDataDao, the "tinyinvoice" preferences and the application's
 * company and template records. The second fills fixed sample data for a template preview.
 * generate() then picks the output file from the document type, registers this object as page
 * event and adds the content in order: accent rule, title, company and client grid, the items
 * table from addItemsTable(), the note, payment and totals block, and an optional attachments
 * section. The page events draw the logo on page one and a "page / total" footer on every page,
 * and generate() writes the output path, a type-and-number label and the page count back into
 * preferences.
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
import com.itextpdf.text.Chunk;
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
import com.itextpdf.text.pdf.draw.LineSeparator;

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
 * Extends PdfPageEventHelper so generate() can register this same instance as the writer's page
 * event. The event methods read state that the constructors and generate() prepare beforehand:
 * baseFont, the logo geometry, pageNumberTemplate and pageCount. generate() also rewrites several
 * fields while it runs, for example the client and ship-to address lines and hasNonTaxableItems,
 * so an instance holds the state of one rendered document.
 */
public class InvoicePdfWriter extends PdfPageEventHelper {

    private Context context;
    /**
     * The single font every Font in the document is derived from, loaded from the app assets with
     * Identity-H encoding and not embedded. The page-number footer also draws with it, so it has
     * to be loaded before any page ends.
     */
    private BaseFont baseFont;
    private Font bodyFont;
    /**
     * Scratch font reassigned many times: generate() sets it before each block (36 pt title, 10 pt
     * bold labels, 13 and 11 pt payment titles, 14 pt bold balance) and addItemsTable() switches
     * it between 12 pt bold headers and 10 pt item text. A block draws with whatever value was set
     * last, so moving a block can silently change its font.
     */
    private Font headerFont;
    /**
     * Line items to render. The data constructor points this field at app.pdfLogDaos, so the
     * writer reads the application's own list object; the preview constructor instead fills this
     * field's own list with five sample items.
     */
    private ArrayList<LogsDao> items = new ArrayList<>();
    /**
     * Every setting is read from the private preferences file "tinyinvoice"; the editor is created
     * once and committed twice in generate(), before the output stream is handed to the writer and
     * again before the document closes.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private MyApplication app;
    /**
     * Path of the company logo image; an empty value or a missing file makes both the logo
     * geometry step in generate() and addLogo() skip the logo.
     */
    private String logoPath = "";
    private CompanyDao companyDao;

    /**
     * Logo box in screen pixels, taken from the template or computed in generate(). addLogo()
     * converts it to PDF points by multiplying with page width / pageWidthPx; that conversion
     * reads left, right and bottom.
     */
    private float logoLeft;
    private float logoTop;
    private float logoRight;
    private float logoBottom;

    /**
     * A 100 × 100 point placeholder made in onOpenDocument(); every page's footer places it after
     * "n / ", and onCloseDocument() writes the page count into it once, so all pages show the same
     * total.
     */
    public PdfTemplate pageNumberTemplate;
    /**
     * Screen width in pixels, set in generate() after the document opens and before page one ends;
     * addLogo() divides by it to turn screen coordinates into points.
     */
    private float pageWidthPx;
    /**
     * Screen height in pixels minus the status bar and 70 dp, computed in generate().
     */
    private float availableHeight;
    /**
     * Colour for the top rule, the column header top borders and the balance row border, chosen in
     * generate() from pdfColorIndex 1 to 11; any other index leaves it null.
     */
    private BaseColor accentColor;

    /**
     * Normalized by the data constructor to "Invoice", "Estimate", "Purchase Order" or "Credit
     * Memo"; generate() compares against these exact strings to choose the output folder, title,
     * party label, number label and which total rows appear.
     */
    private String invoiceType = "";
    /**
     * Index into the eleven pdfcolor resources, read from the preference key as spelled; 10 when
     * the key is absent.
     */
    private int pdfColorIndex;
    /**
     * The logo is drawn only when both flags are true: showLogo mirrors the template's show-logo
     * switch, showLogoDefault the global preference. The preview constructor never assigns
     * showLogoDefault, so it stays false there and no logo is drawn.
     */
    private boolean showLogo = true;
    private boolean showLogoDefault;
    private String companyName = "";
    private String billToName = "";
    private String clientName = "";
    private String clientAddress1 = "";
    private String clientAddress2 = "";
    private String clientAddress3 = "";
    private String invoiceNumber = "";
    private String invoiceDate = "";
    private String dueDate = "";

    private String invoiceSign = "";
    private String note = "";
    private String subTotal = "";
    private String discountPercent = "";
    private String discountAmount = "";
    private String taxLabel = "";
    private String taxAmount = "";
    private String tax2Label = "";
    private String tax2Amount = "";
    private String totalAmount = "";
    private String originalBalanceDue = "";
    private String withholdingLabel = "";
    private String withholdingAmount = "";
    private String creditAmount = "";
    /**
     * Replaced by the data constructor with the DAO value; the sample constructor sets it
     * explicitly, so the initial text only matters if neither does.
     */
    private String paidAmount = "$0.00";
    private String balanceDueAmount = "";
    private String shippingAmount = "";
    private String currencySymbol = "";
    private String status = "";
    private String shipToName = "";
    private String shipToAddress1 = "";
    private String shipToAddress2 = "";
    private String shipToAddress3 = "";
    private String shipDate = "";
    private String trackingNumber = "";
    private String shipVia = "";
    private String shipFob = "";

    private String paypalAddress = "";
    private String chequePayee = "";
    private String paymentNote = "";
    private String paymentInfoOther = "";
    private String bankName = "";
    private String beneficiaryName = "";
    private String accountNumber = "";
    private String address = "";

    private String paymentInfoTitle = "";
    private String paypalTitle = "";

    private String chequeTitle = "";
    private String bankTransferTitle = "";

    private String bankNameLabel = "";
    private String beneficiaryLabel = "";
    private String accountNumberLabel = "";
    private String otherLabel = "";
    private String discountLabel = "";
    private String addressArea = "";
    private String addressCity = "";
    private String addressCountry = "";
    /**
     * Custom company field text split into lines; printed at the bottom of the left info column,
     * skipping null and empty entries.
     */
    private String[] companyFieldLines = {};

    /**
     * Company address detail split into lines; printed after area, city and country in the left
     * info column.
     */
    private String[] addressLines = {};
    private String contactName = "";
    private String phoneNum = "";
    private String email = "";
    private String mobileNum = "";
    private String fax = "";
    private String website = "";
    private String invoiceTerms = "";
    private TemplateDao templateDao;
    /**
     * Fixed location of the paid stamp image in the app's external pictures folder;
     * buildPaidStampTable() returns an empty table when the file is absent.
     */
    private String paidStampPath = "";
    private String paidDate = "";
    /**
     * True when AppUtils.isPaidInFull() accepts the balance, subtotal and status; only then does
     * the note cell get the paid stamp and paid date.
     */
    private boolean isPaid = false;
    /**
     * Set in generate(): true for invoices and false for every other type. It only controls the
     * Paid row of the totals, not the bill-to column.
     */
    private boolean showBillTo = true;

    /**
     * Selects the tax layout. 1 shows the first tax, an optional second tax and withholding in the
     * totals. 2 shows one deducted-tax line. 3 adds a per-item tax column and a single tax total.
     * 4 shows no tax row, no tax registration number and no non-taxable star.
     */
    private int taxType = 1;

    /**
     * Cell of the 15 point spacer row between the info grid and the items table, assigned in
     * generate().
     */
    private PdfPCell spacerCell;

    /**
     * "YES"/"NO" strings from the DAO; the totals code tests them, but the label text is the same
     * either way.
     */
    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";
    private boolean useSecondTax = false;
    private String invTaxOneTotal = "";
    private String invTaxTwoTotal = "";
    private boolean useWithholding;

    private String deductedAbbr;
    private String deductedTaxLabel = "";
    private String deductedTaxTotal = "";

    private boolean perItemInclusive = false;
    private String perItemTaxTotal = "";

    /**
     * Holds the negation of isShowItemDiscount(). The discount column is drawn when this flag is
     * true, and buildItemWidths5/6 count the column as hidden when it is false, so the header
     * cells, the row cells and the width arrays all key on the same test.
     */
    private boolean hideItemDiscount;

    /**
     * Holds the negation of isShowItemTax(); used only in the taxType 3 layout, where the tax
     * column is drawn when this flag is true and counted hidden by buildItemWidths6() when it is
     * false.
     */
    private boolean hideItemTax;

    private String poNumber = "";

    /**
     * Non-zero appends "(" + discountPercent + "%)" to the Discount label in the totals.
     */
    private int useDiscountPercent =0;

    /**
     * Cleared by the data constructor when AppUtils.isNonZeroAmount() rejects the formatted
     * discount, which removes the Discount row from the totals.
     */
    private boolean showDiscount = true;
    private long latestPaymentDate;
    /**
     * Per-document payment method switches. The payment info title needs at least one of the three
     * to be non-zero, while each method block needs its own switch to equal exactly 1.
     */
    private int payPalOn = 1;
    private int bankTransferOn = 1;
    private int chequesOn = 1;
    /**
     * Set only by the sample constructor; for an invoice it sends output to the fixed file
     * Invoice_lines.pdf and skips storing the type-and-number label.
     */
    private boolean previewMode = false;
    /**
     * Column switches; generate() reloads all three from preferences before anything is laid out,
     * so the initial values are never used for a table.
     */
    private boolean showQuantity=true;
    private boolean showRate=true;
    private boolean showAmount=true;
    /**
     * Starts at 1 and onEndPage() adds one per finished page. The last page only ends inside
     * doc.close(), which runs after generate() stores the value, so for N pages the stored value
     * is 1 + (N − 1) = N.
     */
    private int pageCount=1;
    /**
     * Copies one document's display data out of the DAO, formats the money strings with the
     * preference currency and loads company, template and payment-label settings. It also shares
     * app.pdfLogDaos as the item list, so those items must be in place before generate() runs.
     */
    public InvoicePdfWriter(Context context, DrawViewDataDao drawViewDataDao, MyApplication app) {
        this.context = context;
        this.prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
        // A font failure is only printed. The currency read sits in the same try block, so it is
        // skipped too and currencySymbol keeps its empty initial value, while baseFont stays null.
        try {

            baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf", BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);

            // Currency prefix for every formatted amount; "$" when the preference is absent.
            currencySymbol = prefs.getString("setting_currency", "$");
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Built from getExternalFilesDir(DIRECTORY_PICTURES), so the stamp path is per app; the
        // file's existence is checked only when the stamp is drawn.
        paidStampPath = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "paid.png").getPath();
        this.app = app;
        // The clear empties only the field's initial list; the assignment that follows replaces it
        // with the application's list object.
        items.clear();
        items = app.pdfLogDaos;
        // Stored from preferences with a default, while the totals Discount row reads its text
        // from a separate preference key.
        discountLabel = prefs.getString("setting_discount", "Discount on Subtotal");
        companyDao = this.app.getCompanyDao();
        // With no company record the logo path, template, show-logo switch and company address
        // lines all keep their defaults.
        if (companyDao != null){
            logoPath = companyDao.getImageInLocalpath();
            // The template is looked up by the id stored under "currentSetting_DBID"; it supplies
            // the logo switch here and, later, the logo size and position used by generate() and
            // addLogo().
            templateDao = app.getDatabaseAccess().getTemplateBySettingId(prefs.getString("currentSetting_DBID", ""));
            // Only an explicit 0 hides the logo; a null template or null switch leaves showLogo
            // true.
            if (templateDao != null && templateDao.getIsshowLogo() != null && templateDao.getIsshowLogo() == 0) {
                showLogo = false;
            }
            addressLines = new String[]{};
            // Each array is reset and then replaced with AppUtils.splitLines() output, so a
            // company without these texts still iterates safely in generate() as long as
            // splitLines returns an array.
            addressLines = AppUtils.splitLines(companyDao.getCompanyAddressDetail());
            companyFieldLines = new String[]{};
            companyFieldLines = AppUtils.splitLines(companyDao.getCompanyFieldContent());
        }
        // The DAO may carry plural list names; mapping them to the singular forms is needed
        // because generate() only matches "Estimate", "Purchase Order" and "Credit Memo". For
        // example "Credit Memos" and "CreditMemos" both become "Credit Memo", and a value already
        // singular passes through unchanged.
        invoiceType = drawViewDataDao.getInvoiceType();

        if (invoiceType.equals("Estimates")) {
            invoiceType = "Estimate";
        } else if (invoiceType.equals("Purchase Orders")) {
            invoiceType = "Purchase Order";
        } else if (invoiceType.equals("Credit Memos") || invoiceType.equals("CreditMemos")) {
            invoiceType = "Credit Memo";
        }

        // Read again here from the same key as in the preview constructor; generate() turns it
        // into accentColor after the document opens.
        pdfColorIndex = prefs.getInt("DEFULAT_PDFCOLOR", 10);


        showLogoDefault = prefs.getBoolean("default_isshow_logo", true);

        // Raw display strings copied straight from the DAO; the money values among them are
        // post-processed in the next steps.
        companyName = drawViewDataDao.getCompanyName();
        billToName = drawViewDataDao.getBillToName();
        clientName = drawViewDataDao.getClientName();
        clientAddress1 = drawViewDataDao.getClientAddress1();
        clientAddress2 = drawViewDataDao.getClientAddress2();
        clientAddress3 = drawViewDataDao.getClientAddress3();
        invoiceNumber = drawViewDataDao.getInvoiceNumber();
        invoiceDate = drawViewDataDao.getInvoiceDate();
        dueDate = drawViewDataDao.getInvoiceDuedate();
        invoiceSign = drawViewDataDao.getInvoiceSign();
        note = drawViewDataDao.getInvocieNote();
        subTotal = drawViewDataDao.getSubTotal();
        discountPercent = drawViewDataDao.getDiscountPercent();
        discountAmount = drawViewDataDao.getDiscount();
        taxLabel = drawViewDataDao.getVatStr();
        taxAmount = drawViewDataDao.getVatstrSales();
        tax2Label = drawViewDataDao.getTax2();
        tax2Amount = drawViewDataDao.getTax2Sales();
        totalAmount = drawViewDataDao.getTotal();
        withholdingLabel = drawViewDataDao.getWithholdingtaxName();
        withholdingAmount = drawViewDataDao.getWithholdingMoney();
        creditAmount = drawViewDataDao.getCreditMoney();
        paidAmount = drawViewDataDao.getPaid();
        balanceDueAmount = drawViewDataDao.getBalanceDue();
        shippingAmount = drawViewDataDao.getShippingMoney();
        status = drawViewDataDao.getStatus();
        originalBalanceDue = drawViewDataDao.getOriginal_balanceDue();
        // The rupee sign is swapped for "Rs." in the raw DAO strings before
        // AppUtils.formatCurrency() runs, so formatting sees "Rs." text; for example "₹1,200.00"
        // becomes "Rs.1,200.00" first.
        if (subTotal.contains("₹")) {
            subTotal = subTotal.replace("₹", "Rs.");
        }
        if (discountAmount.contains("₹")) {
            discountAmount = discountAmount.replace("₹", "Rs.");
        }
        if (taxAmount.contains("₹")) {
            taxAmount = taxAmount.replace("₹", "Rs.");
        }

        if (tax2Amount.contains("₹")) {
            tax2Amount = tax2Amount.replace("₹", "Rs.");
        }
        if (totalAmount.contains("₹")) {
            totalAmount = totalAmount.replace("₹", "Rs.");
        }

        if (withholdingAmount.contains("₹")) {
            withholdingAmount = withholdingAmount.replace("₹", "Rs.");
        }
        if (creditAmount.contains("₹")) {
            creditAmount = creditAmount.replace("₹", "Rs.");
        }
        if (paidAmount.contains("₹")) {
            paidAmount = paidAmount.replace("₹", "Rs.");
        }
        if (balanceDueAmount.contains("₹")) {
            balanceDueAmount = balanceDueAmount.replace("₹", "Rs.");
        }
        if (shippingAmount.contains("₹")) {
            shippingAmount = shippingAmount.replace("₹", "Rs.");
        }

        // Every money string passes through AppUtils.formatCurrency() with the currency from
        // preferences; this runs after the rupee replacement, so reordering the two steps changes
        // what the formatter receives.
        creditAmount = AppUtils.formatCurrency(currencySymbol, creditAmount);
        subTotal = AppUtils.formatCurrency(currencySymbol, subTotal);
        discountAmount = AppUtils.formatCurrency(currencySymbol, discountAmount);
        taxAmount = AppUtils.formatCurrency(currencySymbol, taxAmount);
        tax2Amount = AppUtils.formatCurrency(currencySymbol, tax2Amount);
        totalAmount = AppUtils.formatCurrency(currencySymbol, totalAmount);
        paidAmount = AppUtils.formatCurrency(currencySymbol, paidAmount);
        balanceDueAmount = AppUtils.formatCurrency(currencySymbol, balanceDueAmount);
        shippingAmount = AppUtils.formatCurrency(currencySymbol, shippingAmount);
        withholdingAmount = AppUtils.formatCurrency(currencySymbol, withholdingAmount);
        originalBalanceDue = AppUtils.formatCurrency(currencySymbol, originalBalanceDue);


        // Tax settings that choose the totals layout in generate() and the item table width in
        // addItemsTable().
        taxType = drawViewDataDao.getTaxtype();
        firstTaxInclusive = drawViewDataDao.getFirstInvoiceTaxInclusive();
        secondTaxInclusive = drawViewDataDao.getSecondInvoiceTaxInclusive();
        useSecondTax = drawViewDataDao.isInvUseSubTaxTwo();
        invTaxOneTotal = drawViewDataDao.getInvTaxOneTotal();
        invTaxTwoTotal = drawViewDataDao.getInvTaxTwoTotal();
        useWithholding = drawViewDataDao.isInvUseWithHolding();

        deductedAbbr = drawViewDataDao.getInvDeductedAbbr();
        deductedTaxLabel = drawViewDataDao.getInvDeductedTax();
        deductedTaxTotal = drawViewDataDao.getInvDeductedTaxTotal();

        perItemInclusive = drawViewDataDao.isInvPerItemInclusive();
        perItemTaxTotal = drawViewDataDao.getInvPerItemTaxTotal();

        // Both flags store the negation of the DAO's show-flags; see the field comments for how
        // the table interprets them.
        hideItemDiscount = !drawViewDataDao.isShowItemDiscount();
        hideItemTax = !drawViewDataDao.isShowItemTax();
        // These two totals are formatted here because they are read after the tax fields; they
        // skip the rupee replacement.
        deductedTaxTotal = AppUtils.formatCurrency(currencySymbol, deductedTaxTotal);
        perItemTaxTotal = AppUtils.formatCurrency(currencySymbol, perItemTaxTotal);



        // The DAO pay date is parsed and re-rendered with the user's date format index (5 when
        // unset); the result is printed under the paid stamp.
        paidDate = AppUtils.formatDate(AppUtils.parseDate(drawViewDataDao.getPayDate()), prefs.getInt("Date_formatIndex", 5));

        // Shipping details are copied only while the shipping-fields setting is on; otherwise they
        // stay empty and generate() also skips the shipping block.
        if (prefs.getBoolean("setting_shippingfields", false)){
            shipToName =  drawViewDataDao.getShipTo_name();
            shipToAddress1 = drawViewDataDao.getShipTo_Address1();
            shipToAddress2 = drawViewDataDao.getShipTo_Address2();
            shipToAddress3 = drawViewDataDao.getShipTo_Address3();
            shipDate = drawViewDataDao.getShipDate();
            shipFob = drawViewDataDao.getShipFob();
            trackingNumber = drawViewDataDao.getShipTrackingNumber();
            shipVia = drawViewDataDao.getShipVia();
        }

        // Decides from the formatted discount whether the totals show a Discount row; a zero
        // amount removes it.
        if (!AppUtils.isNonZeroAmount(currencySymbol, discountAmount)){
            showDiscount = false;
        }
        // Paid status is decided once here from the formatted balance and subtotal together with
        // the status text.
        if (AppUtils.isPaidInFull(currencySymbol, balanceDueAmount, subTotal, status)){
            isPaid = true;
        }

        poNumber = drawViewDataDao.getPoNumber();

        // Each payment text is copied only when non-null, so these fields stay "" otherwise; the
        // payment section in generate() tests them with "".equals and needs no null checks.
        if (drawViewDataDao.getPaypal_address() != null){
            paypalAddress = drawViewDataDao.getPaypal_address();
        }
        if (drawViewDataDao.getMake_cheques() != null){
            chequePayee = drawViewDataDao.getMake_cheques();
        }

        if (drawViewDataDao.getPaymentinfo_other() != null){
            paymentInfoOther = drawViewDataDao.getPaymentinfo_other();
        }
        if (drawViewDataDao.getBank_name() != null){
            bankName = drawViewDataDao.getBank_name();
        }

        if (drawViewDataDao.getBeneficiary_name() != null){
            beneficiaryName = drawViewDataDao.getBeneficiary_name();
        }

        if (drawViewDataDao.getBeneficiary_account_number() != null){
            accountNumber = drawViewDataDao.getBeneficiary_account_number();
        }

        if (drawViewDataDao.getAddress() != null){
            address = drawViewDataDao.getAddress();
        }

        // Display switches copied as ints: the discount-percent flag, the latest payment date and
        // the three payment method switches.
        useDiscountPercent = drawViewDataDao.getIsUseDiscountPercent();
        latestPaymentDate = drawViewDataDao.getLatestPaymentDate();
        payPalOn = drawViewDataDao.getInvIsShowPayPalOn();
        bankTransferOn = drawViewDataDao.getInvIsShowBankTransferOn();
        chequesOn = drawViewDataDao.getInvIsShowChequesOn();
        // Terms type 8 is rendered as the raw day count followed by the days text resource, for
        // example 45 gives "45" + " " + that text; every other type goes through
        // AppUtils.getTermsLabel().
        if (AppUtils.getTermsType(drawViewDataDao.getInvoiceTerms()) == 8) {
            invoiceTerms = drawViewDataDao.getInvoiceTermsDays() + " " + context.getString(R.string.textview_days);
        } else {
            invoiceTerms = AppUtils.getTermsLabel(context, drawViewDataDao.getInvoiceTerms());
        }

        // Each payment heading and label uses the user's preference text when set and the
        // localized resource string otherwise.
        paymentInfoTitle = prefs.getString("paymentinfo_paymentinfo_textview", context.getResources().getString(R.string.paymentinfo));
        //统一设置到报表上的别名
        paypalTitle = prefs.getString("paymentinfo_viapaypal_textview", context.getResources().getString(R.string.paypal_address_title));
        chequeTitle = prefs.getString("paymentinfo_bycheck_textview", context.getResources().getString(R.string.by_check_title));
        bankTransferTitle = prefs.getString("paymentinfo_banktransfer_textview", context.getResources().getString(R.string.bank_transfer_title));
        bankNameLabel = prefs.getString("paymentinfo_bankname_textview", context.getResources().getString(R.string.bankname));
        beneficiaryLabel = prefs.getString("paymentinfo_beneficiaryname_textview", context.getResources().getString(R.string.beneficiary));
        accountNumberLabel = prefs.getString("paymentinfo_accountnumber_textview", context.getResources().getString(R.string.accountnumber));
        // Always the resource text; it has no preference override.
        otherLabel = context.getResources().getString(R.string.other);
        // Company contact details for the left info column; without a company record they keep
        // their empty defaults, which generate() skips.
        if (companyDao != null) {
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
    }

    // Fills the writer with sample invoice data for the template preview.
    public InvoicePdfWriter(Context context, MyApplication app, boolean previewMode) {
        // Every sample item is marked taxable with this value 1, so no row gets the "*" prefix and
        // the non-taxable footer never appears in a preview.
        Integer taxable = 1;
        this.context = context;
        this.prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
        try {

            baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf", BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);

            currencySymbol = prefs.getString("setting_currency", "$");
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Forced to "$" regardless of preferences, matching the dollar amounts hard-coded in the
        // sample totals.
        currencySymbol = "$";
        this.app = app;
        this.previewMode = previewMode;
        // Only the company record is loaded; logoPath and the template stay at their defaults in
        // preview.
        companyDao = app.getCompanyDao();
        items.clear();
        // Five sample rows; their rate × quantity values 649 × 20, 849 × 10, 749 × 8, 17000 × 1
        // and 1299 × 5 give 12,980 + 8,490 + 5,992 + 17,000 + 6,495 = 50,957.00, the sample
        // subtotal below.
        LogsDao item1 = new LogsDao();
        item1.setCurrentRate("649.00");
        item1.setNowQuantity("20");
        item1.setTaxable(taxable);
        item1.setLogDescription("iphone 6s,Rose Gold,16GB,SIM-free");
        item1.setItemDiscount("0.00");
        items.add(item1);
        LogsDao item2 = new LogsDao();
        item2.setCurrentRate("849.00");
        item2.setNowQuantity("10");
        item2.setTaxable(taxable);
        item2.setLogDescription("iphone 6s plus,Space Grey,64GB,SIM-free");
        item2.setItemDiscount("0.00");
        items.add(item2);
        LogsDao item3 = new LogsDao();
        item3.setCurrentRate("749.00");
        item3.setNowQuantity("8");
        item3.setTaxable(taxable);
        item3.setLogDescription("ipad pro with 9.7,Gold,128GB,wi-fi");
        item3.setItemDiscount("0.00");
        items.add(item3);
        LogsDao item4 = new LogsDao();
        item4.setCurrentRate("17000.00");
        item4.setNowQuantity("1");
        item4.setTaxable(taxable);
        item4.setLogDescription("Apple Watch Edition");
        item4.setItemDiscount("0.00");
        items.add(item4);
        LogsDao item5 = new LogsDao();
        item5.setCurrentRate("1299.00");
        item5.setNowQuantity("5");
        item5.setTaxable(taxable);
        item5.setLogDescription("MacBook,intel Core m3 processor,256GB");
        item5.setItemDiscount("0.00");
        item5.setIsUseDiscountPercent(0);
        items.add(item5);
        discountLabel = "Discount on Subtotal";
        // Reads the same preference key as the data constructor, so the preview shows the user's
        // chosen accent colour.
        pdfColorIndex = prefs.getInt("DEFULAT_PDFCOLOR", 10);
        invoiceType = "Invoice";
        companyName = "Sample Co.";
        billToName = "Bill To";
        clientName = "Jane Roe";
        clientAddress1 = "300 E Main ST";
        clientAddress2 = "Phoenix AZ 85123";
        clientAddress3 = "USA";
        invoiceNumber = "12412";
        invoiceDate = "May 2,2016";
        invoiceTerms = "NET 30";
        dueDate = "June 1,2016";
        note = "Thank you for your business.";
        // Fixed sample totals. The tax line follows from the discount: 10.60% of (50,957.00 −
        // 1,000.00) = 49,957.00 × 0.106 ≈ 5,295.44.
        subTotal = "$50,957.00";
        discountPercent = "=1.96";
        discountAmount = "$1,000.00";
        taxLabel = "TAX(10.60%)";
        taxAmount = "$5,295.44";
        tax2Label = "";
        tax2Amount = "";
        totalAmount = "$55,652.44";
        paidAmount = "$0.00";
        balanceDueAmount = "$55,652.44";
        shippingAmount = "$200.00";
        // Set to 1 so the preview's Discount label also shows the sample percent.
        useDiscountPercent = 1;
        withholdingLabel = "Withholding(0%)";
        withholdingAmount = "$0.00";
        creditAmount = "$0.00";
        // Sample shipping values appear only when the shipping-fields preference is on, the same
        // switch generate() checks.
        if (prefs.getBoolean("setting_shippingfields", false)){
            shipToName = "Jane Roe";
            shipToAddress1 = "300 E Main ST";
            shipToAddress2 = "Phoenix AZ 85123";
            shipToAddress3 = "USA";
            shipDate = "June 1,2016";
            shipFob = "AAA";
            trackingNumber = "123456789";
            shipVia = "EMS";
        }
        if (companyDao != null) {
            addressArea = companyDao.getAddressArea();
            addressCity = companyDao.getAddressCity();
            addressCountry = companyDao.getAddressCountry();
            // The real company name overrides "Sample Co." whenever a company record exists.
            companyName = companyDao.getCompanyName();
            contactName = companyDao.getCompanyContactName();
            phoneNum = companyDao.getCompanyPhoneNum();
            email = companyDao.getCompanyEmail();
            mobileNum = companyDao.getCompanyMobileNum();
            fax = companyDao.getCompanyFax();
            website = companyDao.getAddressWebsite();
        }
        // Payment details come straight from the saved preferences here rather than from
        // per-document DAO values.
        paypalAddress = prefs.getString("paypal_address", "");
        chequePayee = prefs.getString("make_cheques", "");
        paymentInfoOther = prefs.getString("paymentinfo_other", "");
        bankName = prefs.getString("bank_name", "");
        beneficiaryName = prefs.getString("beneficiary_name", "");
        accountNumber = prefs.getString("beneficiary_account_number", "");
        address = prefs.getString("address", "");
        paymentInfoTitle = prefs.getString("paymentinfo_paymentinfo_textview", context.getResources().getString(R.string.paymentinfo));
        paypalTitle = prefs.getString("paymentinfo_viapaypal_textview", context.getResources().getString(R.string.paypal_address_title));
        chequeTitle = prefs.getString("paymentinfo_bycheck_textview", context.getResources().getString(R.string.by_check_title));
        bankTransferTitle = prefs.getString("paymentinfo_banktransfer_textview", context.getResources().getString(R.string.bank_transfer_title));
        bankNameLabel = prefs.getString("paymentinfo_bankname_textview", context.getResources().getString(R.string.bankname));
        beneficiaryLabel = prefs.getString("paymentinfo_beneficiaryname_textview", context.getResources().getString(R.string.beneficiary));
        accountNumberLabel = prefs.getString("paymentinfo_accountnumber_textview", context.getResources().getString(R.string.accountnumber));
        otherLabel = context.getResources().getString(R.string.other);
        // Empties the application's shared attachment list, so the preview PDF gets no attachments
        // page; any attachments held in that list for another document are dropped as well.
        app.pdfAttachmentDaos.clear();
    }

    /**
     * Returns a one-column table with a 100 × 50 point paid stamp image and the paid date under
     * it, or an empty table when the image file is missing or cannot be loaded. generate() adds it
     * to the note cell only when isPaid is set.
     */
    private PdfPTable buildPaidStampTable() {
        PdfPTable wrapper = new PdfPTable(1);
        // The path, emptiness and file-existence checks all guard Image.getInstance(), so a
        // missing stamp yields an empty table instead of an exception.
        if (paidStampPath != null && !paidStampPath.equals("") && (new File(paidStampPath).exists())) {

            wrapper.setWidthPercentage(100f);

            Image paidImg = null;
            boolean hasPaid = false;
            try {
                // Any load failure is caught and leaves hasPaid false, which skips both cells and
                // returns the empty wrapper.
                paidImg = Image.getInstance(paidStampPath);
                hasPaid = true;
            } catch (Exception ex) {
                hasPaid = false; }
            if (hasPaid) {
                // The stamp is forced to 100 × 50 points regardless of the image's own aspect
                // ratio; false in the PdfPCell keeps that size instead of fitting the image to the
                // cell.
                paidImg.scaleAbsolute(100f, 50f);
                PdfPCell imageCell = new PdfPCell(paidImg, false);
                imageCell.setBorder(Rectangle.NO_BORDER);
                imageCell.setPaddingLeft(30f);
                imageCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                imageCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                imageCell.setIndent(10f);
                wrapper.addCell(imageCell);

                wrapper.setWidthPercentage(100f);
                // The paid date is drawn at 11 pt in the hint_paid colour.
                Font dateFont = new Font(baseFont, 11, Font.NORMAL,
                        new BaseColor(context.getResources().getColor(R.color.hint_paid)));
                PdfPCell dateCell = new
                        PdfPCell(new Paragraph(paidDate, dateFont));
                dateCell.setBorderWidth(0);
                dateCell.setUseAscender(true);
                dateCell.setUseDescender(true);
                dateCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                dateCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                // A left padding of 52 against the stamp's 30 moves the date further right than
                // the stamp.
                dateCell.setPaddingLeft(52f);
                dateCell.setIndent(10f);
                wrapper.addCell(dateCell);
                wrapper.setWidthPercentage(100f);
            }
        }

        return wrapper;
    }

    /**
     * Returns a one-column table holding the signature image whose file path is in invoiceSign,
     * scaled to 90 × 30 points; a null, empty or missing path, or an image that fails to load,
     * gives an empty table. generate() places it under the totals.
     */
    private PdfPTable buildSignatureTable() {
        PdfPTable wrapper = new PdfPTable(1);
        if (invoiceSign == null || invoiceSign.equals("") || !(new File(invoiceSign).exists())) {
            return wrapper;
        }
        wrapper.setWidthPercentage(100f);

        Image paidImg = null;
        boolean hasPaid = true;
        try {
            paidImg = Image.getInstance(invoiceSign);
        } catch (Exception ex) {
            hasPaid = false;
        }
        if (hasPaid) {
            // Fixed 90 × 30 point size, so a signature of any shape is stretched to that box.
            paidImg.scaleAbsolute(90f, 30f);
            AppLog.logSecondary("scaleAbsolute");
            PdfPCell imageCell = new PdfPCell(paidImg, false);
            imageCell.setBorder(Rectangle.NO_BORDER);
            // With right alignment, the 220 point right padding keeps the signature 220 points in
            // from the cell's right edge.
            imageCell.setPaddingRight(220f);
            imageCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            imageCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            imageCell.setIndent(30f);
            wrapper.addCell(imageCell);


        }
        return wrapper;
    }


    /**
     * Runs once when the document opens, before any page ends, so pageNumberTemplate exists for
     * every footer. Checked exceptions are wrapped in iText's ExceptionConverter, which is
     * unchecked.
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
     * Called by iText as each page finishes. Page one first gets the logo drawn over its content;
     * every page then gets "n / " at the bottom centre followed by the shared total template.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // The logo is tied to page one. Any exception from addLogo() is printed and swallowed, so
        // a bad logo file never stops the footer or the document.
        if (writer.getPageNumber() == 1) {
            try {
                addLogo(writer, document);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For page 2 the text is "2 / "; its width at 12 pt is measured so the total template can
        // be placed directly after it.
        String text = writer.getPageNumber() + " / ";

        float len = baseFont.getWidthPoint(text, 12);

        PdfContentByte cb = writer.getDirectContent();
        // saveState/restoreState keep the font and text settings used here from leaking into later
        // drawing on the same page.
        cb.saveState();
        cb.beginText();

        // A4 is 595 points wide, so the text starts at x = 297.5, twenty points above the bottom
        // edge and inside the 50 point bottom margin.
        cb.moveText(document.getPageSize().getWidth() / 2, 20);

        cb.setFontAndSize(baseFont, 12);
        cb.showText(text);
        cb.endText();

        // The template is placed at 297.5 + len; it is still blank at this point and gets its
        // number in onCloseDocument().
        cb.addTemplate(pageNumberTemplate, document.getPageSize().getWidth() / 2 + len, 20);
        cb.restoreState();
        // Counts finished pages for the page-count preference; see the field comment for why it
        // starts at 1.
        pageCount++;

    }

    /**
     * Writes writer.getPageNumber() into the template at 12 pt. Every page references this one
     * template, so they all display this single value.
     */
    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
        pageNumberTemplate.beginText();
        pageNumberTemplate.moveText(0, 0);
        pageNumberTemplate.setFontAndSize(baseFont, 12);
        pageNumberTemplate.showText(String.valueOf(writer.getPageNumber()));
        pageNumberTemplate.endText();
    }

    /**
     * Converts dp to pixels by multiplying with the display density and adding 0.5 without
     * truncating; at density 2.0, 56 dp gives 112.5. The same value is also used directly as PDF
     * points for the tablet logo size.
     */
    public float dpToPixels(float dp, Context c) {
        float d = c.getResources().getDisplayMetrics().density;
        float value = (dp * d);
        return value + 0.5f;
    }

    /**
     * Draws the company logo straight onto page one's content when both logo switches are on and
     * the file loads. On a tablet the template's portrait size and position are used, or else a 36
     * dp square centred at the top. On a phone it is the template values or the screen-pixel box
     * from generate(), scaled to points.
     */
    private void addLogo(PdfWriter writer, Document document) throws DocumentException {
        if (showLogo && showLogoDefault) {
            // An empty or missing logo file means nothing is drawn; an image that fails to load is
            // caught and also skipped.
            if (logoPath != null && !"".equals(logoPath) && (new File(logoPath).exists())) {
                boolean hasPic = true;
                Image image = null;
                try {
                    image = Image.getInstance(logoPath);
                } catch (Exception ex) { hasPic = false;}
                if (hasPic) {
                    // The "isPad" preference picks the default placement; both branches first
                    // prefer template portrait values.
                    boolean isPad = prefs.getBoolean("isPad", false);
                    if (isPad) {
                        // Template values are used only when width and height are non-zero and
                        // neither x nor y is the -10000 marker; these are already PDF points and
                        // are applied unchanged.
                        if(templateDao != null && templateDao.getLogopdfwidth_PORTRAIT()!= 0 && templateDao.getLogopdfheight_PORTRAIT() != 0 && templateDao.getLogopdf_x_PORTRAIT() != -10000 && templateDao.getLogopdf_y_PORTRAIT() != -10000){
                            image.scaleAbsolute(templateDao.getLogopdfwidth_PORTRAIT(), templateDao.getLogopdfheight_PORTRAIT());
                            image.setAbsolutePosition(templateDao.getLogopdf_x_PORTRAIT(), templateDao.getLogopdf_y_PORTRAIT());
                        }else{
                            // Default tablet logo: a dpToPixels(36) square centred on x = 297 with
                            // its top at the A4 page top of 842. At density 2.0 the side is 72.5,
                            // giving x = 260.75 and y = 769.5.
                            image.scaleAbsolute(dpToPixels(36, context), dpToPixels(36, context));
                            image.setAbsolutePosition(297f - (dpToPixels(36, context) / 2), 842 - dpToPixels(36, context));
                        }
                    } else {
                        if (templateDao != null && templateDao.getLogopdfwidth_PORTRAIT() != 0 && templateDao.getLogopdfheight_PORTRAIT() != 0 && templateDao.getLogopdf_x_PORTRAIT() != -10000 && templateDao.getLogopdf_y_PORTRAIT() != -10000) {
                            image.scaleAbsolute(templateDao.getLogopdfwidth_PORTRAIT(), templateDao.getLogopdfheight_PORTRAIT());
                            image.setAbsolutePosition(templateDao.getLogopdf_x_PORTRAIT(), templateDao.getLogopdf_y_PORTRAIT());

                        } else {
                            // Default phone placement keeps the bitmap's aspect ratio: the height
                            // is the box width times height/width of the decoded bitmap.
                            Bitmap bitmap = BitmapUtils.loadBitmap(logoPath);
                            float w = logoRight - logoLeft;
                            float h = w * bitmap.getHeight() / bitmap.getWidth();
                            // Screen pixels become points via pageWidth / pageWidthPx. At 1080 px
                            // width and density 3.0 the 168.5 px box becomes about 168.5 × 595 /
                            // 1080 ≈ 92.8 points wide.
                            image.scaleAbsolute(w * document.getPageSize().getWidth() / pageWidthPx, h * document.getPageSize().getWidth() / pageWidthPx);
                            // PDF y runs upward from the bottom, so the image's lower-left corner
                            // is placed at page height minus the scaled box bottom; with logoTop 0
                            // and a square logo that is about 842 − 92.8 ≈ 749.2, putting the top
                            // at the page edge.
                            image.setAbsolutePosition(logoLeft * document.getPageSize().getWidth() / pageWidthPx, document.getPageSize().getHeight() - (logoBottom * document.getPageSize().getWidth() / pageWidthPx));
                        }
                    }
                    // The image goes to the direct content layer, over whatever the page's tables
                    // already drew.
                    PdfContentByte directContent = writer.getDirectContent();
                    directContent.addImage(image);
                    directContent.stroke();
                }
            }
        }
    }




    /**
     * Column weights for the five-column item table: spacer, description, quantity, rate, discount
     * and amount, minus hidden ones. Columns shown are counted from the flags, and the widths of
     * hidden columns are folded into the description by buildColumnWidths().
     */
    private float[] buildItemWidths5(float availableWidth,
                                     float quantityWidth,
                                     float rateWidth,
                                     float discountWidth,
                                     float amountWidth,
                                     float feeWidth) {
        int hiddenColumns = 0;

        // Width list after the spacer column; the first entry serves as the description's base
        // width, and visible columns take their widths from the end of this list.
        float[] dcmnWidths = new float[]{ quantityWidth, rateWidth, discountWidth, amountWidth, feeWidth };
        // Each column switched off adds one to the count; for discount it is hideItemDiscount
        // being false that counts, matching the test that draws the discount cells.
        hiddenColumns += showQuantity ? 0 : 1;
        hiddenColumns += showRate ? 0 : 1;
        hiddenColumns += hideItemDiscount ? 0 : 1;
        hiddenColumns += showAmount ? 0 : 1;

        // The sum of all entries; buildColumnWidths() subtracts the kept widths from it, so the
        // result always totals availableWidth plus this sum whatever is hidden.
        float combo = 0;
        for (float dim : dcmnWidths)
        {
            combo += dim;
        }

        int baseIndex = 1;
        // The capacity argument only sizes the list; the builder adds every entry itself.
        List<Float> dimensions = new ArrayList<Float>(6 - hiddenColumns);
        dimensions.add(availableWidth);
        return buildColumnWidths(dcmnWidths, hiddenColumns, combo, dimensions, baseIndex);
    }

    /**
     * Same scheme as buildItemWidths5 with a tax column added, used for the taxType 3 layout:
     * spacer, description, quantity, rate, discount, tax and amount. The tax column counts as
     * hidden when hideItemTax is false.
     */
    private float[] buildItemWidths6(float availableWidth,
                                     float quantityWidth,
                                     float rateWidth,
                                     float discountWidth,
                                     float feeWidth,
                                     float taxWidth,
                                     float amountWidth) {
        int hiddenColumns = 0;

        float[] dcmnWidths = new float[]{ quantityWidth, rateWidth, discountWidth, feeWidth, taxWidth, amountWidth };
        hiddenColumns += showQuantity ? 0 : 1;
        hiddenColumns += showRate ? 0 : 1;
        hiddenColumns += hideItemDiscount ? 0 : 1;
        hiddenColumns += hideItemTax ? 0 : 1;
        hiddenColumns += showAmount ? 0 : 1;

        float combo = 0;
        for (float dim : dcmnWidths)
        {
            combo += dim;
        }

        int baseIndex = 1;
        List<Float> dimensions = new ArrayList<Float>(7 - hiddenColumns);
        dimensions.add(availableWidth);
        return buildColumnWidths(dcmnWidths, hiddenColumns, combo, dimensions, baseIndex);
    }

    // The widths of hidden columns are folded into the description column at baseIndex.
    private float[] buildColumnWidths(float[] dcmnWidths, int gap, float internalAccumulatedTotalWidth, List<Float> dimensions, int baseIndex) {
        // The description width starts at the full sum and loses each trailing width kept as its
        // own column, leaving the first entry plus every entry skipped by the gap.
        float internalAccumulatedWidth = internalAccumulatedTotalWidth;
        dimensions.add(baseIndex, internalAccumulatedWidth);
        // Keeps the last length − 1 − gap entries as visible columns. For {1, 0.25, 0.3, 0.3, 0.4}
        // with gap 0 the result is [0.30, 1.0, 0.25, 0.3, 0.3, 0.4]. With gap 1 it is [0.30, 1.25,
        // 0.3, 0.3, 0.4]: the 0.25 entry moves into the description.
        for (int m = gap + 1; m < dcmnWidths.length; m++){
            dimensions.add(dcmnWidths[m]);
            internalAccumulatedWidth -= dcmnWidths[m];
        }
        // Written back only after the loop, once every kept width has been subtracted.
        dimensions.set(baseIndex, internalAccumulatedWidth);

        // Unboxes the list into the float[] that the PdfPTable constructor takes; its length must
        // equal the number of cells each header and item row adds.
        float[] dataDimensions = new float[dimensions.size()];
        for (int i = 0; i < dimensions.size(); i++) {
            dataDimensions[i] = dimensions.get(i);
        }
        return dataDimensions;
    }

    /**
     * Adds one single-column table holding a repeating header row and one nested table per item.
     * The nested tables use weights from buildItemWidths6() for taxType 3 and buildItemWidths5()
     * otherwise. Each row computes its amount from quantity or hours times rate minus the item
     * discount, marks non-taxable items, and sets hasNonTaxableItems for generate()'s footer.
     */
    private void addItemsTable(Context context, Document document, int itemCount) throws DocumentException {
        // Outer card; every row is a nested table inside a borderless cell, so each item keeps its
        // own column layout.
        PdfPTable card = new PdfPTable(1);
        card.setWidthPercentage(100);
        if (taxType == 3){
            // Seven-column weights with all columns shown: [0.30, 0.70, 0.25, 0.3, 0.3, 0.3, 0.4],
            // summing to 2.55, so the description gets about 0.70 / 2.55 ≈ 27% of the width.
            float[] widths = buildItemWidths6(0.30f,0.70f,0.25f,0.3f,0.3f,0.3f, 0.4f);

            PdfPTable header = new PdfPTable(widths);

            headerFont = new Font(baseFont, 12, Font.BOLD,
                    BaseColor.BLACK);
            // Each header and item row begins with an empty cell in the 0.30-weight spacer column,
            // which indents the table content.
            PdfPCell topSpacer = new
                    PdfPCell(new Paragraph("", headerFont));
            topSpacer.setMinimumHeight(25);
            topSpacer.setBorderWidth(0);
            topSpacer.setUseAscender(true);
            topSpacer.setUseDescender(true);
            topSpacer.setVerticalAlignment(Element.ALIGN_MIDDLE);
            header.addCell(topSpacer);
            header.setWidthPercentage(100);

            // Header texts come from preference overrides with resource defaults. The description
            // header has no top border colour of its own beyond the accent, and a 0.5
            // line-coloured bottom border.
            PdfPCell descHeader = new PdfPCell(new Paragraph(prefs.getString("items_description_textview", context.getResources().getString(R.string.description)), headerFont));
            descHeader.setMinimumHeight(25);
            descHeader.setBorderWidth(0);
            descHeader.setUseAscender(true);
            descHeader.setBorderWidthTop(2);
            descHeader.setBorderWidthBottom(0.5f);
            descHeader.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
            descHeader.setBorderColorTop(accentColor);
            descHeader.setUseDescender(true);
            descHeader.setVerticalAlignment(Element.ALIGN_MIDDLE);
            descHeader.setPaddingLeft(4);
            header.addCell(descHeader);
            header.setWidthPercentage(100);

            // Each optional header is added only when its column is visible, so the cell count
            // matches the widths built from the same flags.
            if (showQuantity){
                PdfPCell quantityHeader = new
                        PdfPCell(new Paragraph(prefs.getString("items_quantity_textview", context.getResources().getString(R.string.qty)), headerFont));
                quantityHeader.setBorder(0);
                quantityHeader.setUseAscender(true);
                quantityHeader.setUseDescender(true);
                quantityHeader.setBorderWidthTop(2);
                quantityHeader.setBorderWidthBottom(0.5f);
                quantityHeader.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                quantityHeader.setBorderColorTop(accentColor);
                quantityHeader.setVerticalAlignment(Element.ALIGN_MIDDLE);
                quantityHeader.setHorizontalAlignment(Element.ALIGN_RIGHT);

                // The last visible column gets 8 points of right padding. Quantity is last only
                // when amount, tax, discount and rate are all off, which is what this test checks.
                if (!showAmount && !hideItemTax && !hideItemDiscount && !showRate){
                    quantityHeader.setPaddingRight(8);
                }
                header.addCell(quantityHeader);
                header.setWidthPercentage(100);
            }

            // Rate gets the end padding only when amount, tax and discount are all off.
            if (showRate){
                PdfPCell rateHeader = new PdfPCell(new Paragraph(prefs.getString("items_rate_textview", context.getResources().getString(R.string.rate)), headerFont));
                rateHeader.setBorder(0);
                rateHeader.setUseAscender(true);
                rateHeader.setUseDescender(true);
                rateHeader.setBorderWidthTop(2);
                rateHeader.setBorderWidthBottom(0.5f);
                rateHeader.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                rateHeader.setBorderColorTop(accentColor);
                rateHeader.setVerticalAlignment(Element.ALIGN_MIDDLE);
                rateHeader.setHorizontalAlignment(Element.ALIGN_RIGHT);

                if (!showAmount && !hideItemTax && !hideItemDiscount){
                    rateHeader.setPaddingRight(8);
                }
                header.addCell(rateHeader);
                header.setWidthPercentage(100);
            }

            // The discount header appears when hideItemDiscount is true, the same test used by the
            // width builder and the row cells.
            if (hideItemDiscount){
                PdfPCell subParamHeader = new PdfPCell(new Paragraph(prefs.getString("items_discount_textview", context.getResources().getString(R.string.discount)), headerFont));
                subParamHeader.setBorder(0);
                subParamHeader.setUseAscender(true);
                subParamHeader.setUseDescender(true);
                subParamHeader.setBorderWidthTop(2);
                subParamHeader.setBorderWidthBottom(0.5f);
                subParamHeader.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                subParamHeader.setBorderColorTop(accentColor);
                subParamHeader.setVerticalAlignment(Element.ALIGN_MIDDLE);
                subParamHeader.setHorizontalAlignment(Element.ALIGN_RIGHT);

                if (!showAmount && !hideItemTax){
                    subParamHeader.setPaddingRight(8);
                }
                header.addCell(subParamHeader);
                header.setWidthPercentage(100);
            }

            // Tax header, drawn when hideItemTax is true; its label is always the tax resource
            // string, with no preference override.
            if (hideItemTax){
                PdfPCell taxHeader = new PdfPCell(new Paragraph(context.getResources().getString(R.string.tax), headerFont));
                taxHeader.setBorder(0);
                taxHeader.setUseAscender(true);
                taxHeader.setUseDescender(true);
                taxHeader.setBorderWidthTop(2);
                taxHeader.setBorderWidthBottom(0.5f);
                taxHeader.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                taxHeader.setBorderColorTop(accentColor);
                taxHeader.setVerticalAlignment(Element.ALIGN_MIDDLE);
                taxHeader.setHorizontalAlignment(Element.ALIGN_RIGHT);

                if (!showAmount){
                    taxHeader.setPaddingRight(8);
                }
                header.addCell(taxHeader);
                header.setWidthPercentage(100);
            }

            // Amount is the rightmost column whenever shown, so it always takes the 8 point end
            // padding.
            if (showAmount){
                PdfPCell amountHeader = new PdfPCell(new Paragraph(prefs.getString("items_amount_textview", context.getResources().getString(R.string.amount)), headerFont));
                amountHeader.setBorder(0);
                amountHeader.setHorizontalAlignment(Element.ALIGN_RIGHT);
                amountHeader.setUseAscender(true);
                amountHeader.setUseDescender(true);
                amountHeader.setBorderWidthTop(2);
                amountHeader.setBorderWidthBottom(0.5f);
                amountHeader.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                amountHeader.setBorderColorTop(accentColor);
                amountHeader.setVerticalAlignment(Element.ALIGN_MIDDLE);
                amountHeader.setPaddingRight(8);
                header.addCell(amountHeader);
                header.setWidthPercentage(100);
            }


            // The header table is wrapped in one cell of the card, and setHeaderRows(1) repeats
            // that first row at the top of each page the card continues onto.
            PdfPCell headerWrapper = new PdfPCell();
            headerWrapper.setMinimumHeight(25);
            headerWrapper.addElement(header);
            headerWrapper.setBorder(Rectangle.NO_BORDER);
            headerWrapper.setBorderWidth(0);
            headerWrapper.setColspan(1);
            card.addCell(headerWrapper);
            card.setHeaderRows(1);

            for (int i = 0; i < itemCount; i++) {

                // Widths are rebuilt per row with the same arguments and flags, so every item
                // table lines up with the header.
                float[] widths1 = buildItemWidths6(0.30f,0.70f,0.25f,0.3f,0.3f,0.3f, 0.4f);
                PdfPTable itemTable = new PdfPTable(widths1);

                PdfPCell topRow = new PdfPCell();
                topRow.setBorder(0);
                topRow.setUseAscender(true);
                topRow.setUseDescender(true);
                topRow.setBorderWidth(0);
                topRow.setVerticalAlignment(Element.ALIGN_MIDDLE);

                // Switches the scratch font to 10 pt regular in the textcolor_1 colour for all
                // item text.
                headerFont = new Font(baseFont, 10, Font.NORMAL, new BaseColor(context.getResources().getColor(R.color.textcolor_1)));
                PdfPCell itemSpacer = new
                        PdfPCell(new Paragraph("", headerFont));
                itemSpacer.setMinimumHeight(25);
                itemSpacer.setBorderWidth(0);
                itemSpacer.setPaddingBottom(8);
                itemSpacer.setPaddingTop(5);
                itemSpacer.setUseAscender(true);
                itemSpacer.setUseDescender(true);
                itemSpacer.setVerticalAlignment(Element.ALIGN_MIDDLE);
                itemTable.addCell(itemSpacer);
                itemTable.setWidthPercentage(100);


                // Base value is quantity × rate, both parsed from strings. Time entries replace it
                // with hours-based pay: 2 h 30 min at 40 gives (2 + 30 / 60) × 40 = 100.
                double netAmt = Double.parseDouble(items.get(i).getNowQuantity()) * Double.parseDouble(items.get(i).getCurrentRate());
                String rawItemText;
                // A null status counts as a plain item. Time rows append the formatted creation
                // date, Expense rows append the expense group, and any other status gets an empty
                // description.
                if (items.get(i).getLogStatus() == null || "Item".equals(items.get(i).getLogStatus())) {
                    rawItemText = items.get(i).getLogDescription();
                } else if ("Time".equals(items.get(i).getLogStatus())) {
                    rawItemText = items.get(i).getLogDescription() + "-" +
                            AppUtils.formatDate(AppUtils.parseDate(items.get(i).getTimeCreateTime()), prefs.getInt("Date_formatIndex", 5));
                    netAmt = ((double) items.get(i).getLogHours() + (double)items.get(i).getLogMinutes()/60) * Double.parseDouble(items.get(i).getCurrentRate());
                } else if ("Expense".equals(items.get(i).getLogStatus())) {
                    rawItemText = items.get(i).getLogDescription() + "-" + items.get(i).getExpenseGroup();
                } else {
                    rawItemText = "";
                }

                String title = "";
                // An item with taxable set and not 1 is prefixed with "*" and sets
                // hasNonTaxableItems, except under taxType 4. Other items get a single space in
                // place of the star.
                if (items.get(i) != null && items.get(i).getTaxable() != null && items.get(i).getTaxable() != 1 && taxType != 4){
                    title = "*" + rawItemText;
                    hasNonTaxableItems = true;
                } else {
                    title = " " + rawItemText;
                }

                PdfPCell itemTitle = new
                        PdfPCell(new Paragraph(title, headerFont));
                itemTitle.setMinimumHeight(25);
                itemTitle.setPaddingBottom(8);
                itemTitle.setPaddingTop(5);
                itemTitle.setBorderWidth(0);
                // Line spacing of 1 + 1.2 × font size, 13 points for the 10 pt item font.
                itemTitle.setLeading(1,1.2f);
                itemTitle.setBorderWidthBottom(0.5f);
                itemTitle.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                itemTitle.setUseAscender(true);
                itemTitle.setUseDescender(true);
                itemTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                itemTitle.setPaddingLeft(4);
                itemTable.addCell(itemTitle);
                itemTable.setWidthPercentage(100);

                // Items and expenses show the formatted quantity plus a space and the unit when
                // one is set. Time rows show hours and minutes, for example "2h 30m". An unknown
                // status leaves the cell empty.
                if (showQuantity){
                    String qtyStr = "";
                    if (items.get(i).getLogStatus() == null || "Item".equals(items.get(i).getLogStatus())) {
                        qtyStr = AppUtils.formatQuantity(items.get(i).getNowQuantity()) + (items.get(i).getLogUnit() != null && !"".equals(items.get(i).getLogUnit()) ? " " + items.get(i).getLogUnit() : "");
                    } else if ("Time".equals(items.get(i).getLogStatus())) {
                        qtyStr = items.get(i).getLogHours() + "h " + items.get(i).getLogMinutes() + "m";
                    } else if ("Expense".equals(items.get(i).getLogStatus())) {
                        qtyStr = AppUtils.formatQuantity(items.get(i).getNowQuantity()) + (items.get(i).getLogUnit() != null && !"".equals(items.get(i).getLogUnit()) ? " " + items.get(i).getLogUnit() : "");
                    }
                    PdfPCell itemQuantity = new PdfPCell(new Paragraph( qtyStr, headerFont));
                    itemQuantity.setBorder(0);
                    itemQuantity.setUseAscender(true);
                    itemQuantity.setUseDescender(true);
                    itemQuantity.setPaddingBottom(8);
                    itemQuantity.setPaddingTop(5);
                    itemQuantity.setBorderWidthBottom(0.5f);
                    itemQuantity.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                    itemQuantity.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemQuantity.setHorizontalAlignment(Element.ALIGN_RIGHT);

                    if (!showAmount && !hideItemTax && !hideItemDiscount && !showRate){
                        itemQuantity.setPaddingRight(8);
                    }
                    itemTable.addCell(itemQuantity);
                    itemTable.setWidthPercentage(100);
                }

                if (showRate){
                    // The rate string is parsed to a double, run through AppUtils.formatNumber()
                    // and then prefixed with the currency.
                    PdfPCell itemRate = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currencySymbol,AppUtils.formatNumber(Double.valueOf(items.get(i).getCurrentRate()))), headerFont));
                    itemRate.setBorder(0);
                    itemRate.setUseAscender(true);
                    itemRate.setUseDescender(true);
                    itemRate.setPaddingBottom(8);
                    itemRate.setPaddingTop(5);
                    itemRate.setBorderWidthBottom(0.5f);
                    itemRate.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                    itemRate.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemRate.setHorizontalAlignment(Element.ALIGN_RIGHT);

                    if (!showAmount && !hideItemTax && !hideItemDiscount){
                        itemRate.setPaddingRight(8);
                    }
                    itemTable.addCell(itemRate);
                    itemTable.setWidthPercentage(100);
                }

                // When the discount-percent flag is 0 the stored discount is an amount; otherwise
                // it is a percent of the row value, so 10% on 100 gives 10.
                double discountValue = 0.0;
                if (items.get(i).getIsUseDiscountPercent() == 0){
                    discountValue = Double.parseDouble(items.get(i).getItemDiscount());
                } else {
                    discountValue = (items.get(i).getItemDiscountPercent() / 100.0)  * netAmt;
                }


                if (hideItemDiscount){
                    PdfPCell itemValue = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currencySymbol,AppUtils.formatNumber(Double.valueOf(discountValue))), headerFont));
                    itemValue.setBorder(0);
                    itemValue.setUseAscender(true);
                    itemValue.setUseDescender(true);
                    itemValue.setPaddingBottom(8);
                    itemValue.setPaddingTop(5);
                    itemValue.setBorderWidthBottom(0.5f);
                    itemValue.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                    itemValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    if (!showAmount && !hideItemTax){
                        itemValue.setPaddingRight(8);
                    }
                    itemTable.addCell(itemValue);
                    itemTable.setWidthPercentage(100);
                }

                if (hideItemTax){

                    // Shows the item's tax total and, on a second line, its percent in brackets. A
                    // non-taxable item shows a formatted 0.00 instead.
                    String itemTax = AppUtils.formatCurrency(currencySymbol,AppUtils.formatNumber(items.get(i).getLogTaxTotal())) + "\n" + "(" +AppUtils.formatPercent(items.get(i).getLogTaxPercent()) + "%)";
                    if (items.get(i) != null && items.get(i).getTaxable() != null && items.get(i).getTaxable() != 1){
                        itemTax =  AppUtils.formatCurrency(currencySymbol,"0.00");
                    }
                    PdfPCell itemTaxValue = new PdfPCell(new Paragraph(itemTax, headerFont));
                    itemTaxValue.setBorder(0);
                    itemTaxValue.setUseAscender(true);
                    itemTaxValue.setUseDescender(true);
                    itemTaxValue.setPaddingBottom(8);
                    itemTaxValue.setPaddingTop(5);
                    itemTaxValue.setBorderWidthBottom(0.5f);
                    itemTaxValue.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                    itemTaxValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemTaxValue.setHorizontalAlignment(Element.ALIGN_RIGHT);

                    if (!showAmount){
                        itemTaxValue.setPaddingRight(8);
                    }
                    itemTable.addCell(itemTaxValue);
                    itemTable.setWidthPercentage(100);
                }

                if (showAmount){
                    // Row amount is the base value minus the discount, for example 100 − 10 = 90.
                    // The three status branches format it the same way, and any other status
                    // leaves the cell empty.
                    double amount = netAmt - discountValue;
                    String itemTotal = "";
                    if (items.get(i).getLogStatus() == null || "Item".equals(items.get(i).getLogStatus())) {
                        itemTotal = AppUtils.formatCurrency(currencySymbol,AppUtils.formatNumber(Double.valueOf(amount)));
                    } else if ("Time".equals(items.get(i).getLogStatus())) {
                        itemTotal = AppUtils.formatCurrency(currencySymbol,AppUtils.formatNumber(Double.valueOf(amount)));
                    } else if ("Expense".equals(items.get(i).getLogStatus())) {
                        itemTotal = AppUtils.formatCurrency(currencySymbol,AppUtils.formatNumber(Double.valueOf(amount)));
                    }
                    PdfPCell itemAmount = new PdfPCell(new Paragraph(itemTotal, headerFont));
                    itemAmount.setBorder(0);
                    itemAmount.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    itemAmount.setUseAscender(true);
                    itemAmount.setUseDescender(true);
                    itemAmount.setPaddingBottom(8);
                    itemAmount.setPaddingTop(5);
                    itemAmount.setBorderWidthBottom(0.5f);
                    itemAmount.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                    itemAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemAmount.setPaddingRight(8);
                    itemTable.addCell(itemAmount);
                    itemTable.setWidthPercentage(100);
                }

                // The nested row table goes into a borderless card cell, one card row per item.
                topRow.addElement(itemTable);
                card.addCell(topRow);
            }
        } else {
            // Five-column weights with all columns shown: [0.30, 1.0, 0.25, 0.3, 0.3, 0.4], again
            // summing to 2.55, so the description gets about 39%. This layout has no tax column,
            // so the end-padding tests leave out hideItemTax.
            float[] widths = buildItemWidths5(0.30f,1f,0.25f,0.3f,0.3f, 0.4f);

            PdfPTable header = new PdfPTable(widths);

            headerFont = new Font(baseFont, 12, Font.BOLD,
                    BaseColor.BLACK);
            PdfPCell topSpacer = new
                    PdfPCell(new Paragraph("", headerFont));
            topSpacer.setMinimumHeight(25);
            topSpacer.setBorderWidth(0);
            topSpacer.setUseAscender(true);
            topSpacer.setUseDescender(true);
            topSpacer.setVerticalAlignment(Element.ALIGN_MIDDLE);
            header.addCell(topSpacer);
            header.setWidthPercentage(100);

            PdfPCell descHeader = new PdfPCell(new Paragraph(prefs.getString("items_description_textview", context.getResources().getString(R.string.description)), headerFont));
            descHeader.setMinimumHeight(25);
            descHeader.setBorderWidth(0);
            descHeader.setUseAscender(true);
            descHeader.setBorderWidthTop(2);
            descHeader.setBorderWidthBottom(0.5f);
            descHeader.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
            descHeader.setBorderColorTop(accentColor);
            descHeader.setUseDescender(true);
            descHeader.setVerticalAlignment(Element.ALIGN_MIDDLE);
            descHeader.setPaddingLeft(4);
            header.addCell(descHeader);
            header.setWidthPercentage(100);

            if (showQuantity){
                PdfPCell quantityHeader = new
                        PdfPCell(new Paragraph(prefs.getString("items_quantity_textview", context.getResources().getString(R.string.qty)), headerFont));
                quantityHeader.setBorder(0);
                quantityHeader.setUseAscender(true);
                quantityHeader.setUseDescender(true);
                quantityHeader.setBorderWidthTop(2);
                quantityHeader.setBorderWidthBottom(0.5f);
                quantityHeader.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                quantityHeader.setBorderColorTop(accentColor);
                quantityHeader.setVerticalAlignment(Element.ALIGN_MIDDLE);
                quantityHeader.setHorizontalAlignment(Element.ALIGN_RIGHT);

                // Quantity takes the end padding only when amount, discount and rate are all off.
                if (!showAmount && !hideItemDiscount && !showRate){
                    quantityHeader.setPaddingRight(8);
                }
                header.addCell(quantityHeader);
                header.setWidthPercentage(100);
            }

            if (showRate){
                PdfPCell rateHeader = new PdfPCell(new Paragraph(prefs.getString("items_rate_textview", context.getResources().getString(R.string.rate)), headerFont));
                rateHeader.setBorder(0);
                rateHeader.setUseAscender(true);
                rateHeader.setUseDescender(true);
                rateHeader.setBorderWidthTop(2);
                rateHeader.setBorderWidthBottom(0.5f);
                rateHeader.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                rateHeader.setBorderColorTop(accentColor);
                rateHeader.setVerticalAlignment(Element.ALIGN_MIDDLE);
                rateHeader.setHorizontalAlignment(Element.ALIGN_RIGHT);

                // Rate is last when both amount and discount are off.
                if (!showAmount && !hideItemDiscount){
                    rateHeader.setPaddingRight(8);
                }
                header.addCell(rateHeader);
                header.setWidthPercentage(100);
            }

            // Same discount column test as in the seven-column layout, kept in step with
            // buildItemWidths5().
            if (hideItemDiscount){
                PdfPCell subParamHeader = new PdfPCell(new Paragraph(prefs.getString("items_discount_textview", context.getResources().getString(R.string.discount)), headerFont));
                subParamHeader.setBorder(0);
                subParamHeader.setUseAscender(true);
                subParamHeader.setUseDescender(true);
                subParamHeader.setBorderWidthTop(2);
                subParamHeader.setBorderWidthBottom(0.5f);
                subParamHeader.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                subParamHeader.setBorderColorTop(accentColor);
                subParamHeader.setVerticalAlignment(Element.ALIGN_MIDDLE);
                subParamHeader.setHorizontalAlignment(Element.ALIGN_RIGHT);

                if (!showAmount){
                    subParamHeader.setPaddingRight(8);
                }
                header.addCell(subParamHeader);
                header.setWidthPercentage(100);
            }

            if (showAmount){
                PdfPCell amountHeader = new PdfPCell(new Paragraph(prefs.getString("items_amount_textview", context.getResources().getString(R.string.amount)), headerFont));
                amountHeader.setBorder(0);
                amountHeader.setHorizontalAlignment(Element.ALIGN_RIGHT);
                amountHeader.setUseAscender(true);
                amountHeader.setUseDescender(true);
                amountHeader.setBorderWidthTop(2);
                amountHeader.setBorderWidthBottom(0.5f);
                amountHeader.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                amountHeader.setBorderColorTop(accentColor);
                amountHeader.setVerticalAlignment(Element.ALIGN_MIDDLE);
                amountHeader.setPaddingRight(8);
                header.addCell(amountHeader);
                header.setWidthPercentage(100);
            }


            // Same wrapping and repeating header as the seven-column layout.
            PdfPCell headerWrapper = new PdfPCell();
            headerWrapper.setMinimumHeight(25);
            headerWrapper.addElement(header);
            headerWrapper.setBorder(Rectangle.NO_BORDER);
            headerWrapper.setBorderWidth(0);
            headerWrapper.setColspan(1);
            card.addCell(headerWrapper);
            card.setHeaderRows(1);

            for (int i = 0; i < itemCount; i++) {

                // Per-row widths, built from the same arguments as the header so cells line up.
                float[] widths1 = buildItemWidths5(0.30f,1f,0.25f,0.3f,0.3f, 0.4f);
                PdfPTable itemTable = new PdfPTable(widths1);

                PdfPCell topRow = new PdfPCell();
                topRow.setBorder(0);
                topRow.setUseAscender(true);
                topRow.setUseDescender(true);
                topRow.setBorderWidth(0);
                topRow.setVerticalAlignment(Element.ALIGN_MIDDLE);

                headerFont = new Font(baseFont, 10, Font.NORMAL, new BaseColor(context.getResources().getColor(R.color.textcolor_1)));
                PdfPCell itemSpacer = new
                        PdfPCell(new Paragraph("", headerFont));
                itemSpacer.setMinimumHeight(25);
                itemSpacer.setBorderWidth(0);
                itemSpacer.setPaddingBottom(8);
                itemSpacer.setPaddingTop(5);
                itemSpacer.setUseAscender(true);
                itemSpacer.setUseDescender(true);
                itemSpacer.setVerticalAlignment(Element.ALIGN_MIDDLE);
                itemTable.addCell(itemSpacer);
                itemTable.setWidthPercentage(100);


                // Same row value and Time override as the seven-column branch, with minutes
                // divided by 60.0 so the result is fractional.
                double netAmt = Double.parseDouble(items.get(i).getNowQuantity()) * Double.parseDouble(items.get(i).getCurrentRate());
                String rawItemText;
                if (items.get(i).getLogStatus() == null || "Item".equals(items.get(i).getLogStatus())) {
                    rawItemText = items.get(i).getLogDescription();
                } else if ("Time".equals(items.get(i).getLogStatus())) {
                    rawItemText = items.get(i).getLogDescription() + "-" +
                            AppUtils.formatDate(AppUtils.parseDate(items.get(i).getTimeCreateTime()), prefs.getInt("Date_formatIndex", 5));
                    netAmt = (items.get(i).getLogHours() + items.get(i).getLogMinutes()/60.0) * Double.parseDouble(items.get(i).getCurrentRate());
                } else if ("Expense".equals(items.get(i).getLogStatus())) {
                    rawItemText = items.get(i).getLogDescription() + "-" + items.get(i).getExpenseGroup();
                } else {
                    rawItemText = "";
                }

                String title = "";
                // Same star marking as the seven-column branch; taxType 4 never stars an item.
                if (items.get(i) != null && items.get(i).getTaxable() != null && items.get(i).getTaxable() != 1 && taxType != 4){
                    title = "*" + rawItemText;
                    hasNonTaxableItems =true;
                } else {
                    title = " " + rawItemText;
                }

                PdfPCell itemTitle = new
                        PdfPCell(new Paragraph(title, headerFont));
                itemTitle.setMinimumHeight(25);
                itemTitle.setPaddingBottom(8);
                itemTitle.setPaddingTop(5);
                itemTitle.setBorderWidth(0);
                itemTitle.setLeading(1,1.2f);
                itemTitle.setBorderWidthBottom(0.5f);
                itemTitle.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                itemTitle.setUseAscender(true);
                itemTitle.setUseDescender(true);
                itemTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                itemTitle.setPaddingLeft(4);
                itemTable.addCell(itemTitle);
                itemTable.setWidthPercentage(100);

                // Quantity text follows the same rules as the seven-column branch.
                if (showQuantity){

                    String qtyStr = "";
                    if (items.get(i).getLogStatus() == null || "Item".equals(items.get(i).getLogStatus())) {
                        qtyStr = AppUtils.formatQuantity(items.get(i).getNowQuantity()) + (items.get(i).getLogUnit() != null && !"".equals(items.get(i).getLogUnit()) ? " " + items.get(i).getLogUnit() : "");
                    } else if ("Time".equals(items.get(i).getLogStatus())) {
                        qtyStr = items.get(i).getLogHours() + "h " + items.get(i).getLogMinutes() + "m";
                    } else if ("Expense".equals(items.get(i).getLogStatus())) {
                        qtyStr = AppUtils.formatQuantity(items.get(i).getNowQuantity()) + (items.get(i).getLogUnit() != null && !"".equals(items.get(i).getLogUnit()) ? " " + items.get(i).getLogUnit() : "");
                    }
                    PdfPCell itemQuantity = new PdfPCell(new Paragraph(qtyStr, headerFont));
                    itemQuantity.setBorder(0);
                    itemQuantity.setUseAscender(true);
                    itemQuantity.setUseDescender(true);
                    itemQuantity.setPaddingBottom(8);
                    itemQuantity.setPaddingTop(5);
                    itemQuantity.setBorderWidthBottom(0.5f);
                    itemQuantity.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                    itemQuantity.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemQuantity.setHorizontalAlignment(Element.ALIGN_RIGHT);

                    if (!showAmount && !hideItemDiscount && !showRate){
                        itemQuantity.setPaddingRight(8);
                    }
                    itemTable.addCell(itemQuantity);
                    itemTable.setWidthPercentage(100);
                }

                if (showRate){
                    PdfPCell itemRate = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currencySymbol,AppUtils.formatNumber(Double.valueOf(items.get(i).getCurrentRate()))), headerFont));
                    itemRate.setBorder(0);
                    itemRate.setUseAscender(true);
                    itemRate.setUseDescender(true);
                    itemRate.setPaddingBottom(8);
                    itemRate.setPaddingTop(5);
                    itemRate.setBorderWidthBottom(0.5f);
                    itemRate.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                    itemRate.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemRate.setHorizontalAlignment(Element.ALIGN_RIGHT);

                    if (!showAmount && !hideItemDiscount){
                        itemRate.setPaddingRight(8);
                    }
                    itemTable.addCell(itemRate);
                    itemTable.setWidthPercentage(100);
                }
                // Discount is a fixed amount or a percent of the row value, as in the seven-column
                // branch.
                double discountValue = 0.0;
                if (items.get(i).getIsUseDiscountPercent() == 0){
                    discountValue = Double.parseDouble(items.get(i).getItemDiscount());
                } else {
                    discountValue = (items.get(i).getItemDiscountPercent() / 100.0)  * netAmt;
                }

                if (hideItemDiscount){
                    PdfPCell itemValue = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currencySymbol,AppUtils.formatNumber(Double.valueOf(discountValue))), headerFont));
                    itemValue.setBorder(0);
                    itemValue.setUseAscender(true);
                    itemValue.setUseDescender(true);
                    itemValue.setPaddingBottom(8);
                    itemValue.setPaddingTop(5);
                    itemValue.setBorderWidthBottom(0.5f);
                    itemValue.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                    itemValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    if (!showAmount){
                        itemValue.setPaddingRight(8);
                    }
                    itemTable.addCell(itemValue);
                    itemTable.setWidthPercentage(100);
                }

                // Amount cell, always right-padded as the rightmost visible column.
                if (showAmount) {
                    double amount = netAmt - discountValue;
                    String itemTotal = "";
                    if (items.get(i).getLogStatus() == null || "Item".equals(items.get(i).getLogStatus())) {
                        itemTotal = AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(Double.valueOf(amount)));
                    } else if ("Time".equals(items.get(i).getLogStatus())) {
                        itemTotal = AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(Double.valueOf(amount)));
                    } else if ("Expense".equals(items.get(i).getLogStatus())) {
                        itemTotal = AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(Double.valueOf(amount)));
                    }
                    PdfPCell itemAmount = new PdfPCell(new Paragraph(itemTotal, headerFont));
                    itemAmount.setBorder(0);
                    itemAmount.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    itemAmount.setUseAscender(true);
                    itemAmount.setUseDescender(true);
                    itemAmount.setPaddingBottom(8);
                    itemAmount.setPaddingTop(5);
                    itemAmount.setBorderWidthBottom(0.5f);
                    itemAmount.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.line)));
                    itemAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    itemAmount.setPaddingRight(8);
                    itemTable.addCell(itemAmount);
                    itemTable.setWidthPercentage(100);
                }

                topRow.addElement(itemTable);
                card.addCell(topRow);
            }
        }
        // The whole card is added in one call; iText splits it across pages and repeats the header
        // row.
        document.add(card);
    }
    /**
     * Starts false and is only ever set to true by addItemsTable(); generate() reads it right
     * after the items table to decide whether to add the "non-taxable item" note.
     */
    private boolean hasNonTaxableItems = false;
    /**
     * Writes the whole PDF for the data prepared by a constructor. It picks the output file, opens
     * the document with this object as page event, then adds content blocks top to bottom. The
     * accent colour, page width and logo box are set right after open(), before any page ends,
     * because onEndPage() reads them. The page count is stored and committed before close().
     */
    @SuppressLint("DefaultLocale")
    public void generate(Context context) throws DocumentException, IOException {
        // Column switches are reloaded here, before any width array is built, so changes in
        // preferences between runs take effect.
        showQuantity=prefs.getBoolean("quantity_switch",true);
        showRate=prefs.getBoolean("rate_switch",true);
        showAmount=prefs.getBoolean("amount_switch",true);
        // A4 is 595 × 842 points; with 30 point side margins the tables are 535 points wide.
        Rectangle pageSize = new Rectangle(PageSize.A4);
        pageSize.setBackgroundColor(BaseColor.WHITE);
        // The invoice number is sanitized for the file name only; the unsanitized number is still
        // printed on the page and stored in preferences.
        String pdfInvoiceNum = AppUtils.sanitizeFileName(invoiceNumber);
        // Margins are left 30, right 30, top 40 and bottom 50; the 50 point bottom keeps room for
        // the page-number footer drawn at y = 20.
        Document doc = new Document(pageSize,
                30.0f, 30.0f, 40.0f, 50.0f);

        FileOutputStream out = null;
        // Each type writes into its own folder under the storage root, and "preview_pdf_path"
        // records that file. The type-and-number label is stored for every branch except an
        // invoice in preview mode.
        if (!"Invoice".equals(invoiceType)) {
            if ("Estimate".equals(invoiceType)) {
                prefsEditor.putString("invoiceType_and_Number", context.getResources().getString(R.string.estimate)+" "+invoiceNumber);

                prefsEditor.putString("preview_pdf_path",InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Estimate_PDF/" + "Estimates "+ pdfInvoiceNum + ".pdf");
                out = new FileOutputStream(InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Estimate_PDF/" + "Estimates "+ pdfInvoiceNum + ".pdf");

            } else if ("Purchase Order".equals(invoiceType)) {
                prefsEditor.putString("invoiceType_and_Number", context.getResources().getString(R.string.purchase_order)+" "+invoiceNumber);

                prefsEditor.putString("preview_pdf_path",InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/PurchaseOrders_PDF/" + "purchase Orders "+ pdfInvoiceNum + ".pdf");
                out = new FileOutputStream(InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/PurchaseOrders_PDF/" + "purchase Orders "+ pdfInvoiceNum + ".pdf");

            } else if ("Credit Memo".equals(invoiceType)|| invoiceType.equals("CreditMemos")) {
                prefsEditor.putString("invoiceType_and_Number", context.getResources().getString(R.string.creditmemo)+" "+invoiceNumber);

                prefsEditor.putString("preview_pdf_path",InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/CreditMemos_PDF/" + "Credit Memos "+ pdfInvoiceNum + ".pdf");
                out = new FileOutputStream(InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/CreditMemos_PDF/" + "Credit Memos "+ pdfInvoiceNum + ".pdf");

            }
        } else {
            // Preview output always overwrites one fixed file, so it never collides with a real
            // invoice named after its number.
            if (previewMode) {
                out = new FileOutputStream(InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Invoices_PDF/" + "Invoice_lines.pdf");
                prefsEditor.putString("preview_pdf_path",InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Invoices_PDF/" + "Invoice_lines.pdf");
            } else {
                out = new FileOutputStream(InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Invoices_PDF/" + "Invoice "+ pdfInvoiceNum + ".pdf");
                prefsEditor.putString("preview_pdf_path",InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Invoices_PDF/" + "Invoice "+ pdfInvoiceNum + ".pdf");
                prefsEditor.putString("invoiceType_and_Number", context.getResources().getString(R.string.invoice)+" "+invoiceNumber);

            }
        }

        // Committed before the writer is created, so the output path and label are stored even if
        // rendering later fails.
        prefsEditor.commit();
        PdfWriter writer = PdfWriter.getInstance(doc, out);
        // The page event must be registered before open(); onOpenDocument() creates the
        // page-number template at that moment.
        writer.setPageEvent(this);
        doc.open();
        // Maps index 1 to 11 to the pdfcolor resources; an index outside that range leaves
        // accentColor null.
        switch (pdfColorIndex){
            case 1:
                accentColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_1));
                break;
            case 2:
                accentColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_2));
                break;
            case 3:
                accentColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_3));
                break;
            case 4:
                accentColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_4));
                break;
            case 5:
                accentColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_5));
                break;
            case 6:
                accentColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_6));
                break;
            case 7:
                accentColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_7));
                break;
            case 8:
                accentColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_8));
                break;
            case 9:
                accentColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_9));
                break;
            case 10:
                accentColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_10));
                break;
            case 11:
                accentColor = new BaseColor(context.getResources().getColor(R.color.pdfcolor_11));
                break;
        }
        // Set before any content is added, so it is in place when onEndPage() for page one calls
        // addLogo().
        pageWidthPx = context.getResources().getDisplayMetrics().widthPixels;
        availableHeight = context.getResources().getDisplayMetrics().heightPixels - MyApplication.statusBarHeight - dpToPixels(70, context);
        // Template logo bounds are used only when none of the four is the -10000 marker; top and
        // bottom are shifted up by dpToPixels(200) before use.
        if(templateDao != null && templateDao.getLogoleft() != -10000 && templateDao.getLogotop() != -10000 && templateDao.getLogoright() != -10000 && templateDao.getLogobottom() != -10000){
            logoLeft = templateDao.getLogoleft();
            logoTop = templateDao.getLogotop() - dpToPixels(200, context);
            logoRight = templateDao.getLogoright();
            logoBottom = templateDao.getLogobottom() - dpToPixels(200, context);
        } else {
            // Without template bounds, the box becomes a 56 dp wide logo centred horizontally at
            // the top, with its height taken from the bitmap's aspect ratio.
            if (logoPath != null && !"".equals(logoPath) && (new File(logoPath).exists())) {
                Uri imageUri = Uri.fromFile(new File(logoPath));

                if (imageUri != null) {
                    InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();

                    // At 1080 px width and density 3.0, the width is 168.5 px, giving left = (1080
                    // − 168.5) / 2 = 455.75 and right = 624.25; a 2:1 wide bitmap gives bottom =
                    // 168.5 / 2 = 84.25.
                    logoLeft = (pageWidthPx - dpToPixels(56, context)) / 2;
                    logoTop = 0;
                    logoRight = logoLeft + dpToPixels(56, context);
                    logoBottom = logoTop + (dpToPixels(56, context) * bitmap.getHeight() / bitmap.getWidth());
                }
            }
        }

        // A 2 point rule across 100% of the text width in the accent colour opens the first page,
        // followed by an empty line.
        Chunk lineSeparator = new Chunk(
                new LineSeparator(2, 100, accentColor, Element.ALIGN_CENTER, 0));
        doc.add(new Paragraph(lineSeparator));
        doc.add(new Paragraph("\n"));
        float[] topDimensions = new float[]{1f};
        // One-column block holding the big title and the business name.
        PdfPTable topRow = new PdfPTable(topDimensions);
        topRow.getDefaultCell().setMinimumHeight(80);

        PdfPCell leftTopCell = new PdfPCell();
        leftTopCell.setBorder(0);
        leftTopCell.setUseAscender(true);
        leftTopCell.setUseDescender(true);

        leftTopCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        PdfPTable stackTable = new PdfPTable(1);

        // Title font is 36 pt in the accent colour.
        headerFont = new Font(baseFont, 36, Font.NORMAL,accentColor);
        String headerLabel;
        String partyLabel;
        // Each type has its own switch and preference text for the title, shown in upper case; a
        // switched-off title prints as an empty line. Invoices label the client block with the
        // bill-to text, all other types with the "for" text.
        if ("Invoice".equals(invoiceType)) {
            boolean enabled = prefs.getBoolean("invoice_switch", true);
            String rawTitle = enabled ? prefs.getString("headers_invoice_textview",
                    context.getResources().getString(R.string.invoice)) : "";
            headerLabel = rawTitle.toUpperCase();
            partyLabel = prefs.getString("headers_billto_textview",
                    context.getResources().getString(R.string.billto));
            // Only invoices set showBillTo, and that flag adds the Paid row to the totals later
            // on.
            showBillTo = true;
        } else if ("Estimate".equals(invoiceType)) {
            boolean enabled = prefs.getBoolean("estimate_switch", true);
            String rawTitle = enabled ? prefs.getString("headers_estimate_textview",
                    context.getResources().getString(R.string.estimate)) : "";
            headerLabel = rawTitle.toUpperCase();
            partyLabel = prefs.getString("headers_for_textview",
                    context.getResources().getString(R.string.for1));
            showBillTo = false;
        } else if ("Purchase Order".equals(invoiceType)) {
            boolean enabled = prefs.getBoolean("purchase_order_switch", true);
            String rawTitle = enabled ? prefs.getString("headers_purchaseprder_textview",
                    context.getResources().getString(R.string.purchase_order)) : "";
            headerLabel = rawTitle.toUpperCase();
            partyLabel = prefs.getString("headers_for_textview",
                    context.getResources().getString(R.string.for1));
            showBillTo = false;
        } else {
            boolean enabled = prefs.getBoolean("credit_memo_switch", true);
            String rawTitle = enabled ? prefs.getString("headers_CreditMomes_textview",
                    context.getResources().getString(R.string.creditmemo)) : "";
            headerLabel = rawTitle.toUpperCase();
            partyLabel = prefs.getString("headers_for_textview",
                    context.getResources().getString(R.string.for1));
            showBillTo = false;
        }

        PdfPCell topHeaderWrapper = new
                PdfPCell(new Paragraph(headerLabel, headerFont));
        topHeaderWrapper.setMinimumHeight(30);
        topHeaderWrapper.setBorderWidth(0);
        topHeaderWrapper.setUseAscender(true);
        topHeaderWrapper.setUseDescender(true);
        topHeaderWrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
        stackTable.addCell(topHeaderWrapper);
        stackTable.setWidthPercentage(100);

        // Business name at 20 pt; the business_name_switch preference can blank it while the row
        // keeps its minimum height.
        headerFont = new Font(baseFont, 20, Font.NORMAL);
        String businessName = "";
        if (prefs.getBoolean("business_name_switch", true)) {
            businessName = companyName;
        }
        PdfPCell businessNameWrapper = new
                PdfPCell(new Paragraph(businessName, headerFont));
        businessNameWrapper.setMinimumHeight(30);
        businessNameWrapper.setBorderWidth(0);
        businessNameWrapper.setUseAscender(true);
        businessNameWrapper.setUseDescender(true);
        businessNameWrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
        stackTable.addCell(businessNameWrapper);
        stackTable.setWidthPercentage(100);

        leftTopCell.addElement(stackTable);
        topRow.addCell(leftTopCell);

        topRow.setWidthPercentage(100);
        doc.add(topRow);

        // Body font: 10 pt regular in the black colour resource, reset later for the payment and
        // totals block.
        bodyFont = new Font(baseFont, 10, 0, new BaseColor(context.getResources().getColor(R.color.black)));
        // Two-column info grid with weights 0.75 : 1.4, so the company column gets about 35% of
        // the width and the number, date and client column about 65%.
        float[] infoDimensions = new float[]{0.75f, 1.4f};
        PdfPTable infoGrid = new PdfPTable(infoDimensions);

        PdfPCell leftInfoWrapper = new PdfPCell();
        leftInfoWrapper.setBorder(0);
        leftInfoWrapper.setUseAscender(true);
        leftInfoWrapper.setUseDescender(true);
        leftInfoWrapper.setVerticalAlignment(Element.ALIGN_TOP);

        PdfPTable leftInfoTable = new PdfPTable(1);

        leftInfoTable.setWidthPercentage(100);

        // One cell template for every line of the left column: its phrase is replaced before each
        // addCell, and empty values are skipped so no blank rows appear.
        PdfPCell infoLine = new PdfPCell();
        infoLine.setMinimumHeight(6);
        infoLine.setBorderWidth(0);
        infoLine.setUseAscender(true);
        infoLine.setUseDescender(true);
        infoLine.setPaddingRight(30);
        infoLine.setHorizontalAlignment(Element.ALIGN_LEFT);
        infoLine.setVerticalAlignment(Element.ALIGN_TOP);
        if (addressArea != null && !"".equals(addressArea)) {
            infoLine.setPhrase(new Paragraph(addressArea, bodyFont));
            leftInfoTable.addCell(infoLine);
        }
        if (addressCity != null && !"".equals(addressCity)) {
            infoLine.setPhrase(new Paragraph(addressCity, bodyFont));
            leftInfoTable.addCell(infoLine);
        }
        if (addressCountry != null && !"".equals(addressCountry)) {
            infoLine.setPhrase(new Paragraph(addressCountry, bodyFont));
            leftInfoTable.addCell(infoLine);
        }
        // Address lines follow area, city and country, and null or empty entries are skipped.
        for (int j = 0; j < addressLines.length; j++) {
            if (addressLines[j] != null && !"".equals(addressLines[j])) {
                infoLine.setPhrase(new Paragraph(addressLines[j], bodyFont));
                leftInfoTable.addCell(infoLine);
            }
        }
        // The tax registration line prints as "title:value" only when a value is saved and the tax
        // type is not 4.
        if(taxType != 4 && !"".equals(prefs.getString("setting_regnumber_value", ""))){
            String taxNumberLabel = prefs.getString("setting_regnumber_title", context.getResources().getString(R.string.taxregnumber));
            infoLine.setPhrase(new Paragraph(taxNumberLabel + ":" + prefs.getString("setting_regnumber_value", ""), bodyFont));
            leftInfoTable.addCell(infoLine);
        }

        // An empty row separates the address block from the contact lines.
        infoLine.setPhrase(new Paragraph("", bodyFont));
        leftInfoTable.addCell(infoLine);

        if (contactName != null && !"".equals(contactName)) {
            infoLine.setPhrase(new Paragraph(contactName, bodyFont));
            leftInfoTable.addCell(infoLine);
        }
        // Phone, mobile and fax each get their kind appended in brackets from resources.
        if (phoneNum != null && !"".equals(phoneNum)) {
            infoLine.setPhrase(new Paragraph(phoneNum + " (" + context.getResources().getString(R.string.phone) + ")", bodyFont));
            leftInfoTable.addCell(infoLine);
        }
        if (mobileNum != null && !"".equals(mobileNum)) {
            infoLine.setPhrase(new Paragraph(mobileNum + " (" + context.getResources().getString(R.string.mobile) + ")", bodyFont));
            leftInfoTable.addCell(infoLine);
        }
        if (fax != null && !"".equals(fax)) {
            infoLine.setPhrase(new Paragraph(fax + " (" + context.getResources().getString(R.string.fax) + ")", bodyFont));
            leftInfoTable.addCell(infoLine);
        }
        if (website != null && !"".equals(website)) {
            infoLine.setPhrase(new Paragraph(website, bodyFont));
            leftInfoTable.addCell(infoLine);
        }
        if (email != null && !"".equals(email)) {
            infoLine.setPhrase(new Paragraph(email, bodyFont));
            leftInfoTable.addCell(infoLine);
        }

        for (int m = 0; m < companyFieldLines.length; m++) {
            if (companyFieldLines[m] != null && !"".equals(companyFieldLines[m])) {
                infoLine.setPhrase(new Paragraph(companyFieldLines[m], bodyFont));
                leftInfoTable.addCell(infoLine);
            }
        }
        leftInfoWrapper.addElement(leftInfoTable);
        infoGrid.addCell(leftInfoWrapper);


        infoGrid.setWidthPercentage(100);
        // Labels in the right block use 10 pt bold (style 1).
        headerFont = new Font(baseFont, 10, 1);
        PdfPCell infoWrapper = new PdfPCell();
        infoWrapper.setBorder(0);
        infoWrapper.setUseAscender(true);
        infoWrapper.setUseDescender(true);
        infoWrapper.setVerticalAlignment(Element.ALIGN_TOP);
        // Each row of the right block is its own three-column table with these weights: label,
        // value, and a client column with a 1 point left border. Rows stacked in one cell keep the
        // columns aligned.
        float[] summaryDimensions = new float[]{0.55f, 0.90f, 1f};
        PdfPTable summaryTable = new PdfPTable(summaryDimensions);
        summaryTable.setWidthPercentage(100);
        Paragraph summaryContent =null;
        boolean isCreditMemo=false;
        // The number label depends on the type. Any type that is not an invoice, estimate or
        // purchase order takes the credit memo label and sets isCreditMemo, which later removes
        // the shipping block and the shipping total.
        if ("Invoice".equals(invoiceType)) {
            summaryContent = new Paragraph(prefs.getString("headers_invoicenum_textview", context.getResources().getString(R.string.invoice_number)), headerFont);
        } else if ("Estimate".equals(invoiceType)) {
            summaryContent = new Paragraph(prefs.getString("headers_estimatenum_textview", context.getResources().getString(R.string.estimate_number)), headerFont);
        } else if (!"Purchase Order".equals(invoiceType)) {
            summaryContent = new Paragraph(prefs.getString("headers_creditmomesnum_textview", context.getResources().getString(R.string.creditmemo_number)), headerFont);
            isCreditMemo=true;
        } else {
            summaryContent = new Paragraph(prefs.getString("headers_purchaseordernum_textview", context.getResources().getString(R.string.purchaseorder_number)), headerFont);
        }

        // Label cells carry a left border, padded 5 points from the text.
        PdfPCell summaryLabelCell = new PdfPCell(summaryContent);
        summaryLabelCell.setBorder(0);
        summaryLabelCell.setUseAscender(true);
        summaryLabelCell.setPaddingLeft(5);
        summaryLabelCell.setUseDescender(true);
        summaryLabelCell.setBorderColorLeft(BaseColor.BLACK);
        summaryLabelCell.setBorderWidthLeft(1);
        summaryLabelCell.setVerticalAlignment(Element.ALIGN_TOP);
        summaryTable.addCell(summaryLabelCell);

        Paragraph summaryValueContent = new Paragraph(invoiceNumber, bodyFont);
        PdfPCell summaryValueCell = new PdfPCell(summaryValueContent);
        summaryValueCell.setBorder(0);
        summaryValueCell.setUseAscender(true);
        summaryValueCell.setUseDescender(true);
        summaryValueCell.setLeading(1, 1.2f);
        summaryValueCell.setVerticalAlignment(Element.ALIGN_TOP);
        summaryTable.addCell(summaryValueCell);

        // The first client-column cell is the party label, for example the bill-to text for
        // invoices.
        Paragraph partyContent = new Paragraph(partyLabel, headerFont);
        PdfPCell partyWrapper = new PdfPCell(partyContent);
        partyWrapper.setHorizontalAlignment(Element.ALIGN_LEFT);
        partyWrapper.setBorder(0);
        partyWrapper.setUseAscender(true);
        partyWrapper.setPaddingLeft(5);
        partyWrapper.setBorderColorLeft(BaseColor.BLACK);
        partyWrapper.setBorderWidthLeft(1);
        partyWrapper.setUseDescender(true);
        partyWrapper.setVerticalAlignment(Element.ALIGN_TOP);
        summaryTable.addCell(partyWrapper);
        infoWrapper.addElement(summaryTable);

        // Move non-empty client address lines up over empty ones.
        if ("".equals(clientAddress1) && !"".equals(clientAddress2)) {
            // Worked cases: ("", "B", "C") becomes ("B", "C", ""); ("", "", "C") becomes ("C", "",
            // ""); ("A", "", "C") becomes ("A", "C", ""). The fields themselves are overwritten.
            clientAddress1 = clientAddress2;
            clientAddress2 = "";
        } else if ("".equals(clientAddress1) && !"".equals(clientAddress3)) {
            clientAddress1 = clientAddress3;
            clientAddress3 = "";
        }
        if ("".equals(clientAddress2) && !"".equals(clientAddress3)) {
            clientAddress2 = clientAddress3;
            clientAddress3 = "";
        }

        // The client column lists the name and three address lines down the following rows; these
        // locals say which text lands in which row.
        String billToDisplay = clientName;

        String billAddressLine1 = clientAddress1;
        String billAddressLine2 = clientAddress2;
        String billAddressLine3 = clientAddress3;
        // An invoice with a PO number gets an extra row holding the PO label and value, with the
        // client name in its client column. Every later client line then moves up one slot, so the
        // last address slot becomes empty.
        if ("Invoice".equals(invoiceType) && !"".equals(poNumber)) {
            PdfPTable poGrid = new PdfPTable(summaryDimensions);

            Paragraph poLabelContent = new Paragraph(prefs.getString("headers_purchaseordernum_textview", context.getResources().getString(R.string.purchaseorder_number)), headerFont);
            PdfPCell poLabelCell = new PdfPCell(poLabelContent);
            poLabelCell.setBorder(0);
            poLabelCell.setBorderColorLeft(BaseColor.BLACK);
            poLabelCell.setBorderWidthLeft(1);
            poLabelCell.setPaddingLeft(5);
            poLabelCell.setUseAscender(true);
            poLabelCell.setUseDescender(true);
            poLabelCell.setVerticalAlignment(Element.ALIGN_TOP);
            poGrid.addCell(poLabelCell);
            poGrid.setWidthPercentage(100);

            Paragraph poValueContent = new Paragraph(poNumber, bodyFont);
            PdfPCell poValueCell = new PdfPCell(poValueContent);
            poValueCell.setBorder(0);
            poValueCell.setUseAscender(true);
            poValueCell.setUseDescender(true);
            poValueCell.setLeading(1, 1.2f);
            poValueCell.setVerticalAlignment(Element.ALIGN_TOP);
            poGrid.addCell(poValueCell);

            Paragraph billToNameWrapper = new Paragraph(billToDisplay, bodyFont);
            PdfPCell billToWrapper = new PdfPCell(billToNameWrapper);
            billToWrapper.setHorizontalAlignment(Element.ALIGN_LEFT);
            billToWrapper.setBorder(0);
            billToWrapper.setUseAscender(true);
            billToWrapper.setBorderColorLeft(BaseColor.BLACK);
            billToWrapper.setBorderWidthLeft(1);
            billToWrapper.setLeading(1, 1.2f);
            billToWrapper.setPaddingLeft(5);
            billToWrapper.setUseDescender(true);
            billToWrapper.setVerticalAlignment(Element.ALIGN_TOP);
            poGrid.addCell(billToWrapper);
            infoWrapper.addElement(poGrid);
            billToDisplay = clientAddress1;
            billAddressLine1 = clientAddress2;
            billAddressLine2 = clientAddress3;
            billAddressLine3 = "";
        }
        // Date row: date label, document date, and the client name (or the first address line when
        // a PO row was added).
        PdfPTable billToGrid = new PdfPTable(summaryDimensions);
        Paragraph billToDatetWrapperContent = new Paragraph(prefs.getString("headers_date_textview", context.getResources().getString(R.string.date)), headerFont);
        PdfPCell billToDatetWrapper = new PdfPCell(billToDatetWrapperContent);
        billToDatetWrapper.setBorder(0);
        billToDatetWrapper.setBorderColorLeft(BaseColor.BLACK);
        billToDatetWrapper.setBorderWidthLeft(1);
        billToDatetWrapper.setPaddingLeft(5);
        billToDatetWrapper.setUseAscender(true);
        billToDatetWrapper.setUseDescender(true);
        billToDatetWrapper.setVerticalAlignment(Element.ALIGN_TOP);
        billToGrid.addCell(billToDatetWrapper);
        billToGrid.setWidthPercentage(100);

        Paragraph billToDateContent = new Paragraph(invoiceDate, bodyFont);
        PdfPCell billToDateWrapper = new PdfPCell(billToDateContent);
        billToDateWrapper.setBorder(0);
        billToDateWrapper.setUseAscender(true);
        billToDateWrapper.setUseDescender(true);
        billToDateWrapper.setLeading(1, 1.2f);
        billToDateWrapper.setVerticalAlignment(Element.ALIGN_TOP);
        billToGrid.addCell(billToDateWrapper);

        Paragraph billToNameWrapper = new Paragraph(billToDisplay, bodyFont);
        PdfPCell billToWrapper = new PdfPCell(billToNameWrapper);
        billToWrapper.setHorizontalAlignment(Element.ALIGN_LEFT);
        billToWrapper.setBorder(0);
        billToWrapper.setUseAscender(true);
        billToWrapper.setBorderColorLeft(BaseColor.BLACK);
        billToWrapper.setBorderWidthLeft(1);
        billToWrapper.setLeading(1, 1.2f);
        billToWrapper.setPaddingLeft(5);
        billToWrapper.setUseDescender(true);
        billToWrapper.setVerticalAlignment(Element.ALIGN_TOP);
        billToGrid.addCell(billToWrapper);
        infoWrapper.addElement(billToGrid);

        PdfPTable termsGrid = new PdfPTable(summaryDimensions);
        termsGrid.setWidthPercentage(100);
        // The terms slot shows the terms when the terms switch is on. Otherwise it shows the due
        // date when that switch is on, and otherwise it stays blank with only the label border;
        // other types always get the blank version.
        if ("Invoice".equals(invoiceType) && prefs.getBoolean("terms_switch", true)) {
            Paragraph termsLabelContent = new Paragraph(prefs.getString("headers_terms_textview", context.getResources().getString(R.string.terms)), headerFont);
            PdfPCell termsLabelCell = new PdfPCell(termsLabelContent);
            termsLabelCell.setBorder(0);
            termsLabelCell.setBorderColorLeft(BaseColor.BLACK);
            termsLabelCell.setBorderWidthLeft(1);
            termsLabelCell.setPaddingLeft(5);
            termsLabelCell.setUseAscender(true);
            termsLabelCell.setUseDescender(true);
            termsLabelCell.setVerticalAlignment(Element.ALIGN_TOP);
            termsGrid.addCell(termsLabelCell);

            Paragraph termsValueContent = new Paragraph(invoiceTerms, bodyFont);
            PdfPCell termsValueCell = new PdfPCell(termsValueContent);
            termsValueCell.setBorder(0);
            termsValueCell.setUseAscender(true);
            termsValueCell.setUseDescender(true);
            termsValueCell.setLeading(1, 1.2f);
            termsValueCell.setVerticalAlignment(Element.ALIGN_TOP);
            termsGrid.addCell(termsValueCell);

        } else if ("Invoice".equals(invoiceType) && prefs.getBoolean("duedate_switch", true)) {
            Paragraph dueLabelContent = new Paragraph(prefs.getString("headers_duedate_textview", context.getResources().getString(R.string.duedate)), headerFont);
            PdfPCell dueLabelCell = new PdfPCell(dueLabelContent);
            dueLabelCell.setBorder(0);
            dueLabelCell.setBorderColorLeft(BaseColor.BLACK);
            dueLabelCell.setBorderWidthLeft(1);
            dueLabelCell.setPaddingLeft(5);
            dueLabelCell.setUseAscender(true);
            dueLabelCell.setUseDescender(true);
            dueLabelCell.setVerticalAlignment(Element.ALIGN_TOP);
            termsGrid.addCell(dueLabelCell);

            Paragraph dueValueContent = new Paragraph(dueDate, bodyFont);
            PdfPCell dueValueCell = new PdfPCell(dueValueContent);
            dueValueCell.setBorder(0);
            dueValueCell.setUseAscender(true);
            dueValueCell.setUseDescender(true);
            dueValueCell.setLeading(1, 1.2f);
            dueValueCell.setVerticalAlignment(Element.ALIGN_TOP);
            termsGrid.addCell(dueValueCell);
        } else {
            Paragraph emptyLabelContent = new Paragraph("", headerFont);
            PdfPCell emptyLabelCell = new PdfPCell(emptyLabelContent);
            emptyLabelCell.setBorder(0);
            emptyLabelCell.setBorderColorLeft(BaseColor.BLACK);
            emptyLabelCell.setBorderWidthLeft(1);
            emptyLabelCell.setPaddingLeft(5);
            emptyLabelCell.setUseAscender(true);
            emptyLabelCell.setUseDescender(true);
            emptyLabelCell.setVerticalAlignment(Element.ALIGN_TOP);
            termsGrid.addCell(emptyLabelCell);

            Paragraph emptyValueContent = new Paragraph("", bodyFont);
            PdfPCell emptyValueCell = new PdfPCell(emptyValueContent);
            emptyValueCell.setBorder(0);
            emptyValueCell.setUseAscender(true);
            emptyValueCell.setUseDescender(true);
            emptyValueCell.setLeading(1, 1.2f);
            emptyValueCell.setVerticalAlignment(Element.ALIGN_TOP);
            termsGrid.addCell(emptyValueCell);
        }

        // The third client slot sits beside terms, keeping the client column continuous even when
        // the row's label is blank.
        Paragraph billToAddrWrapper = new Paragraph(billAddressLine1, bodyFont);
        PdfPCell billToAddrWrapperCell = new PdfPCell(billToAddrWrapper);
        billToAddrWrapperCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        billToAddrWrapperCell.setBorder(0);
        billToAddrWrapperCell.setUseAscender(true);
        billToAddrWrapperCell.setLeading(1, 1.2f);
        billToAddrWrapperCell.setPaddingLeft(5);
        billToAddrWrapperCell.setBorderColorLeft(BaseColor.BLACK);
        billToAddrWrapperCell.setBorderWidthLeft(1);
        billToAddrWrapperCell.setUseDescender(true);
        billToAddrWrapperCell.setVerticalAlignment(Element.ALIGN_TOP);
        termsGrid.addCell(billToAddrWrapperCell);

        infoWrapper.addElement(termsGrid);

        PdfPTable dueGrid = new PdfPTable(summaryDimensions);
        dueGrid.setWidthPercentage(100);

        // Due date gets its own row only when both terms and due date are switched on for an
        // invoice; with only one switch on it already appears in the terms row.
        if ("Invoice".equals(invoiceType) && prefs.getBoolean("terms_switch", true) && "Invoice".equals(invoiceType) && prefs.getBoolean("duedate_switch", true)) {
            Paragraph dueLabelWrapper = new Paragraph(prefs.getString("headers_duedate_textview", context.getResources().getString(R.string.duedate)), headerFont);
            PdfPCell dueLabelWrapperCell = new PdfPCell(dueLabelWrapper);
            dueLabelWrapperCell.setBorder(0);
            dueLabelWrapperCell.setUseAscender(true);
            dueLabelWrapperCell.setPaddingLeft(5);
            dueLabelWrapperCell.setBorderColorLeft(BaseColor.BLACK);
            dueLabelWrapperCell.setBorderWidthLeft(1);
            dueLabelWrapperCell.setUseDescender(true);
            dueLabelWrapperCell.setVerticalAlignment(Element.ALIGN_TOP);
            dueGrid.addCell(dueLabelWrapperCell);

            Paragraph dueDateWrapper = new Paragraph(dueDate, bodyFont);
            PdfPCell dueDateWrapperCell = new PdfPCell(dueDateWrapper);
            dueDateWrapperCell.setBorder(0);
            dueDateWrapperCell.setUseAscender(true);
            dueDateWrapperCell.setUseDescender(true);
            dueDateWrapperCell.setLeading(1, 1.2f);
            dueDateWrapperCell.setVerticalAlignment(Element.ALIGN_TOP);
            dueGrid.addCell(dueDateWrapperCell);
        } else {
            Paragraph dueLabelWrapper = new Paragraph("", headerFont);
            PdfPCell dueLabelWrapperCell = new PdfPCell(dueLabelWrapper);
            dueLabelWrapperCell.setBorder(0);
            dueLabelWrapperCell.setBorderColorLeft(BaseColor.BLACK);
            dueLabelWrapperCell.setBorderWidthLeft(1);
            dueLabelWrapperCell.setUseAscender(true);
            dueLabelWrapperCell.setPaddingLeft(5);
            dueLabelWrapperCell.setUseDescender(true);
            dueLabelWrapperCell.setVerticalAlignment(Element.ALIGN_TOP);
            dueGrid.addCell(dueLabelWrapperCell);

            Paragraph emptyDueWrapper = new Paragraph("", bodyFont);
            PdfPCell emptyDueWrapperCell = new PdfPCell(emptyDueWrapper);
            emptyDueWrapperCell.setBorder(0);
            emptyDueWrapperCell.setUseAscender(true);
            emptyDueWrapperCell.setUseDescender(true);
            emptyDueWrapperCell.setLeading(1, 1.2f);
            emptyDueWrapperCell.setVerticalAlignment(Element.ALIGN_TOP);
            dueGrid.addCell(emptyDueWrapperCell);
        }

        // The address line after that sits in this row's client column.
        Paragraph billToAdress2Wrapper = new Paragraph(billAddressLine2, bodyFont);
        PdfPCell billToAddressWrapperCell2 = new PdfPCell(billToAdress2Wrapper);
        billToAddressWrapperCell2.setHorizontalAlignment(Element.ALIGN_LEFT);
        billToAddressWrapperCell2.setBorder(0);
        billToAddressWrapperCell2.setUseAscender(true);
        billToAddressWrapperCell2.setPaddingLeft(5);
        billToAddressWrapperCell2.setLeading(1, 1.2f);
        billToAddressWrapperCell2.setBorderColorLeft(BaseColor.BLACK);
        billToAddressWrapperCell2.setBorderWidthLeft(1);
        billToAddressWrapperCell2.setUseDescender(true);
        billToAddressWrapperCell2.setVerticalAlignment(Element.ALIGN_TOP);
        dueGrid.addCell(billToAddressWrapperCell2);

        infoWrapper.addElement(dueGrid);

        // A row with an empty label and value exists only to carry the last client address line,
        // without a left border on its label.
        PdfPTable misscellaneousGrid = new PdfPTable(summaryDimensions);
        misscellaneousGrid.setWidthPercentage(100);

        Paragraph empty1Wrapper = new Paragraph("", headerFont);
        PdfPCell empty1WrapperCell = new PdfPCell(empty1Wrapper);
        empty1WrapperCell.setBorder(0);
        empty1WrapperCell.setUseAscender(true);
        empty1WrapperCell.setPaddingLeft(5);
        empty1WrapperCell.setUseDescender(true);
        empty1WrapperCell.setVerticalAlignment(Element.ALIGN_TOP);
        misscellaneousGrid.addCell(empty1WrapperCell);

        Paragraph empty2Wrapper = new Paragraph("", bodyFont);
        PdfPCell empty2WrapperCell = new PdfPCell(empty2Wrapper);
        empty2WrapperCell.setBorder(0);
        empty2WrapperCell.setUseAscender(true);
        empty2WrapperCell.setUseDescender(true);
        empty2WrapperCell.setLeading(1, 1.2f);
        empty2WrapperCell.setVerticalAlignment(Element.ALIGN_TOP);
        misscellaneousGrid.addCell(empty2WrapperCell);

        Paragraph billToCountryWrapper = new Paragraph(billAddressLine3, bodyFont);
        PdfPCell billToCountryWrapperCell = new PdfPCell(billToCountryWrapper);
        billToCountryWrapperCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        billToCountryWrapperCell.setBorder(0);
        billToCountryWrapperCell.setUseAscender(true);
        billToCountryWrapperCell.setBorderColorLeft(BaseColor.BLACK);
        billToCountryWrapperCell.setBorderWidthLeft(1);
        billToCountryWrapperCell.setLeading(1, 1.2f);
        billToCountryWrapperCell.setPaddingLeft(5);
        billToCountryWrapperCell.setUseDescender(true);
        billToCountryWrapperCell.setVerticalAlignment(Element.ALIGN_TOP);
        misscellaneousGrid.addCell(billToCountryWrapperCell);

        infoWrapper.addElement(misscellaneousGrid);

        // Shipping rows appear for non-credit-memo documents only when shipping fields are on and
        // the "shipping in exported PDF" preference (default true) is set. They mirror the client
        // layout: labels and values on the left, ship-to label, name and address lines in the
        // client column.
        if (!isCreditMemo && prefs.getBoolean("setting_shippingfields", false) && prefs.getBoolean("setting_shipping_exported_pdf", true)){
            // A 15 point blank row without borders separates the client rows from the shipping
            // rows.
            PdfPTable empty3Grid = new PdfPTable(summaryDimensions);
            empty3Grid.setWidthPercentage(100);

            Paragraph empty3Wrapper = new Paragraph("", headerFont);
            PdfPCell empty3WrapperCell = new PdfPCell(empty3Wrapper);
            empty3WrapperCell.setBorder(0);
            empty3WrapperCell.setUseAscender(true);
            empty3WrapperCell.setMinimumHeight(15);
            empty3WrapperCell.setPaddingLeft(5);
            empty3WrapperCell.setUseDescender(true);
            empty3WrapperCell.setVerticalAlignment(Element.ALIGN_TOP);
            empty3Grid.addCell(empty3WrapperCell);

            Paragraph empty4Wrapper = new Paragraph("", bodyFont);
            PdfPCell empty4WrapperCell = new PdfPCell(empty4Wrapper);
            empty4WrapperCell.setBorder(0);
            empty4WrapperCell.setUseAscender(true);
            empty4WrapperCell.setUseDescender(true);
            empty4WrapperCell.setLeading(1, 1.2f);
            empty4WrapperCell.setVerticalAlignment(Element.ALIGN_TOP);
            empty3Grid.addCell(empty4WrapperCell);

            Paragraph empty5Wrapper = new Paragraph("", headerFont);
            PdfPCell empty5WrapperCell = new PdfPCell(empty5Wrapper);
            empty5WrapperCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            empty5WrapperCell.setBorder(0);
            empty5WrapperCell.setUseAscender(true);
            empty5WrapperCell.setUseDescender(true);
            empty5WrapperCell.setVerticalAlignment(Element.ALIGN_TOP);
            empty3Grid.addCell(empty5WrapperCell);

            infoWrapper.addElement(empty3Grid);

            PdfPTable shippingHeaderGrid = new PdfPTable(summaryDimensions);
            shippingHeaderGrid.setWidthPercentage(100);
            Paragraph shipDateLabel = new Paragraph(prefs.getString("shipping_shipdate_textview", context.getResources().getString(R.string.shipdate)), headerFont);
            PdfPCell shipDateLabelCell = new PdfPCell(shipDateLabel);
            shipDateLabelCell.setBorder(0);
            shipDateLabelCell.setBorderColorLeft(BaseColor.BLACK);
            shipDateLabelCell.setBorderWidthLeft(1);
            shipDateLabelCell.setPaddingLeft(5);
            shipDateLabelCell.setLeading(1, 1.2f);
            shipDateLabelCell.setUseAscender(true);
            shipDateLabelCell.setUseDescender(true);
            shipDateLabelCell.setVerticalAlignment(Element.ALIGN_TOP);
            shippingHeaderGrid.addCell(shipDateLabelCell);

            Paragraph shipDateValue = new Paragraph(shipDate, bodyFont);
            PdfPCell shipDateValueCell = new PdfPCell(shipDateValue);
            shipDateValueCell.setBorder(0);
            shipDateValueCell.setUseAscender(true);
            shipDateValueCell.setUseDescender(true);
            shipDateValueCell.setLeading(1, 1.2f);
            shipDateValueCell.setVerticalAlignment(Element.ALIGN_TOP);
            shippingHeaderGrid.addCell(shipDateValueCell);

            // The ship-to label heads the client column of the shipping rows, as the party label
            // does above.
            Paragraph shipToLabel = new Paragraph(prefs.getString("shipping_shipto_textview", context.getResources().getString(R.string.shipto)), headerFont);
            PdfPCell shipToLabelCell = new PdfPCell(shipToLabel);
            shipToLabelCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            shipToLabelCell.setBorder(0);
            shipToLabelCell.setUseAscender(true);
            shipToLabelCell.setBorderColorLeft(BaseColor.BLACK);
            shipToLabelCell.setBorderWidthLeft(1);
            shipToLabelCell.setPaddingLeft(5);
            shipToLabelCell.setUseDescender(true);
            shipToLabelCell.setVerticalAlignment(Element.ALIGN_TOP);
            shippingHeaderGrid.addCell(shipToLabelCell);

            infoWrapper.addElement(shippingHeaderGrid);

            PdfPTable trackingGrid = new PdfPTable(summaryDimensions);
            trackingGrid.setWidthPercentage(100);

            Paragraph trackingNumberLabel = new Paragraph(prefs.getString("shipping_trackingno_textview", context.getResources().getString(R.string.trackingnumber)), headerFont);
            PdfPCell trackingNumberLabelCell = new PdfPCell(trackingNumberLabel);
            trackingNumberLabelCell.setBorder(0);
            trackingNumberLabelCell.setBorderColorLeft(BaseColor.BLACK);
            trackingNumberLabelCell.setBorderWidthLeft(1);
            trackingNumberLabelCell.setPaddingLeft(5);
            trackingNumberLabelCell.setUseAscender(true);
            trackingNumberLabelCell.setUseDescender(true);
            trackingNumberLabelCell.setVerticalAlignment(Element.ALIGN_TOP);
            trackingGrid.addCell(trackingNumberLabelCell);

            Paragraph trackingNumberValue = new Paragraph(trackingNumber, bodyFont);
            PdfPCell trackingNumberValueCell = new PdfPCell(trackingNumberValue);
            trackingNumberValueCell.setBorder(0);
            trackingNumberValueCell.setUseAscender(true);
            trackingNumberValueCell.setUseDescender(true);
            trackingNumberValueCell.setLeading(1, 1.2f);
            trackingNumberValueCell.setVerticalAlignment(Element.ALIGN_TOP);
            trackingGrid.addCell(trackingNumberValueCell);

            Paragraph shipToWrapper = new Paragraph(shipToName, bodyFont);
            PdfPCell shipToWrapperCell = new PdfPCell(shipToWrapper);
            shipToWrapperCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            shipToWrapperCell.setBorder(0);
            shipToWrapperCell.setUseAscender(true);
            shipToWrapperCell.setPaddingLeft(5);
            shipToWrapperCell.setBorderColorLeft(BaseColor.BLACK);
            shipToWrapperCell.setBorderWidthLeft(1);
            shipToWrapperCell.setLeading(1, 1.2f);
            shipToWrapperCell.setUseDescender(true);
            shipToWrapperCell.setVerticalAlignment(Element.ALIGN_TOP);
            trackingGrid.addCell(shipToWrapperCell);

            infoWrapper.addElement(trackingGrid);

            PdfPTable shipViaGrid = new PdfPTable(summaryDimensions);
            shipViaGrid.setWidthPercentage(100);

            Paragraph shipViaLabel = new Paragraph(prefs.getString("shipping_shipvia_textview", context.getResources().getString(R.string.shipvia)), headerFont);
            PdfPCell shipViaLabelCell = new PdfPCell(shipViaLabel);
            shipViaLabelCell.setBorder(0);
            shipViaLabelCell.setUseAscender(true);
            shipViaLabelCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            shipViaLabelCell.setPaddingLeft(5);
            shipViaLabelCell.setBorderColorLeft(BaseColor.BLACK);
            shipViaLabelCell.setBorderWidthLeft(1);
            shipViaLabelCell.setUseDescender(true);
            shipViaLabelCell.setVerticalAlignment(Element.ALIGN_TOP);
            shipViaGrid.addCell(shipViaLabelCell);

            Paragraph shipViaValue = new Paragraph(shipVia, bodyFont);
            PdfPCell shipViaValueCell = new PdfPCell(shipViaValue);
            shipViaValueCell.setBorder(0);
            shipViaValueCell.setUseAscender(true);
            shipViaValueCell.setUseDescender(true);
            shipViaValueCell.setLeading(1, 1.2f);
            shipViaValueCell.setVerticalAlignment(Element.ALIGN_TOP);
            shipViaGrid.addCell(shipViaValueCell);

            // The ship-to lines are compacted in two steps, the second just before the second line
            // is printed, with the same results as the client lines: ("", "B", "C") ends up as
            // ("B", "C", "").
            if ("".equals(shipToAddress1) && (!"".equals(shipToAddress2))){
                shipToAddress1 = shipToAddress2;
                shipToAddress2 = "";
            } else if ("".equals(shipToAddress1) && (!"".equals(shipToAddress3))) {
                shipToAddress1 = shipToAddress3;
                shipToAddress3 = "";
            }
            Paragraph shipToLine1Content = new Paragraph(shipToAddress1, bodyFont);
            PdfPCell shipToLine1Cell = new PdfPCell(shipToLine1Content);
            shipToLine1Cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            shipToLine1Cell.setBorder(0);
            shipToLine1Cell.setUseAscender(true);
            shipToLine1Cell.setPaddingLeft(5);
            shipToLine1Cell.setLeading(1, 1.2f);
            shipToLine1Cell.setBorderColorLeft(BaseColor.BLACK);
            shipToLine1Cell.setBorderWidthLeft(1);
            shipToLine1Cell.setUseDescender(true);
            shipToLine1Cell.setVerticalAlignment(Element.ALIGN_TOP);
            shipViaGrid.addCell(shipToLine1Cell);

            infoWrapper.addElement(shipViaGrid);

            PdfPTable fobGrid = new PdfPTable(summaryDimensions);
            fobGrid.setWidthPercentage(100);

            Paragraph fobLabel = new Paragraph(prefs.getString("shipping_fob_textview", context.getResources().getString(R.string.fob)), headerFont);
            PdfPCell fobLabelCell = new PdfPCell(fobLabel);
            fobLabelCell.setBorder(0);
            fobLabelCell.setUseAscender(true);
            fobLabelCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            fobLabelCell.setBorderColorLeft(BaseColor.BLACK);
            fobLabelCell.setBorderWidthLeft(1);
            fobLabelCell.setLeading(1, 1.2f);
            fobLabelCell.setPaddingLeft(5);
            fobLabelCell.setUseDescender(true);
            fobLabelCell.setVerticalAlignment(Element.ALIGN_TOP);
            fobGrid.addCell(fobLabelCell);

            Paragraph fobValue = new Paragraph(shipFob, bodyFont);
            PdfPCell fobValueCell = new PdfPCell(fobValue);
            fobValueCell.setBorder(0);
            fobValueCell.setUseAscender(true);
            fobValueCell.setUseDescender(true);
            fobValueCell.setLeading(1, 1.2f);
            fobValueCell.setVerticalAlignment(Element.ALIGN_TOP);
            fobGrid.addCell(fobValueCell);

            if ("".equals(shipToAddress2) && !"".equals(shipToAddress3)) {
                shipToAddress2 = shipToAddress3;
                shipToAddress3 = "";
            }
            Paragraph shipToLine2Content = new Paragraph(shipToAddress2, bodyFont);
            PdfPCell shipToLine2Cell = new PdfPCell(shipToLine2Content);
            shipToLine2Cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            shipToLine2Cell.setBorder(0);
            shipToLine2Cell.setUseAscender(true);
            shipToLine2Cell.setBorderColorLeft(BaseColor.BLACK);
            shipToLine2Cell.setBorderWidthLeft(1);
            shipToLine2Cell.setLeading(1, 1.2f);
            shipToLine2Cell.setPaddingLeft(5);
            shipToLine2Cell.setUseDescender(true);
            shipToLine2Cell.setVerticalAlignment(Element.ALIGN_TOP);
            fobGrid.addCell(shipToLine2Cell);

            infoWrapper.addElement(fobGrid);

            // Last shipping row: blank label and value with the third ship-to line in the client
            // column.
            PdfPTable shipMethodGrid = new PdfPTable(summaryDimensions);
            shipMethodGrid.setWidthPercentage(100);

            Paragraph shipMethodEmptyWrapper = new Paragraph("", headerFont);
            PdfPCell shipMethodEmptyCell = new PdfPCell(shipMethodEmptyWrapper);
            shipMethodEmptyCell.setBorder(0);
            shipMethodEmptyCell.setUseAscender(true);
            shipMethodEmptyCell.setPaddingLeft(5);
            shipMethodEmptyCell.setUseDescender(true);
            shipMethodEmptyCell.setVerticalAlignment(Element.ALIGN_TOP);
            shipMethodGrid.addCell(shipMethodEmptyCell);

            Paragraph shipMethodEmptyWrapper2 = new Paragraph("", bodyFont);
            PdfPCell shipMethodEmptyCell2 = new PdfPCell(shipMethodEmptyWrapper2);
            shipMethodEmptyCell2.setBorder(0);
            shipMethodEmptyCell2.setUseAscender(true);
            shipMethodEmptyCell2.setUseDescender(true);
            shipMethodEmptyCell2.setLeading(1, 1.2f);
            shipMethodEmptyCell2.setVerticalAlignment(Element.ALIGN_TOP);
            shipMethodGrid.addCell(shipMethodEmptyCell2);

            Paragraph shipToLine3Content = new Paragraph(shipToAddress3, bodyFont);
            PdfPCell shipToLine3Cell = new PdfPCell(shipToLine3Content);
            shipToLine3Cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            shipToLine3Cell.setBorder(0);
            shipToLine3Cell.setUseAscender(true);
            shipToLine3Cell.setBorderColorLeft(BaseColor.BLACK);
            shipToLine3Cell.setBorderWidthLeft(1);
            shipToLine3Cell.setLeading(1, 1.2f);
            shipToLine3Cell.setPaddingLeft(5);
            shipToLine3Cell.setUseDescender(true);
            shipToLine3Cell.setVerticalAlignment(Element.ALIGN_TOP);
            shipMethodGrid.addCell(shipToLine3Cell);

            infoWrapper.addElement(shipMethodGrid);
        }
        // The right cell holds every stacked row table; the grid row is added once both of its
        // cells exist.
        infoGrid.addCell(infoWrapper);
        infoGrid.setWidthPercentage(100);
        doc.add(infoGrid);
        // Fixed 15 point gap before the items; the cell is kept in the spacerCell field.
        PdfPTable spacerGrid = new PdfPTable(1);
        spacerGrid.setWidthPercentage(100);

        Paragraph spacerParagraph = new Paragraph("");
        spacerCell = new PdfPCell(spacerParagraph);
        spacerCell.setBorder(0);
        spacerCell.setUseAscender(true);
        spacerCell.setUseDescender(true);
        spacerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        spacerCell.setMinimumHeight(15);
        spacerGrid.addCell(spacerCell);

        doc.add(spacerGrid);
        // Builds the items table, which also sets hasNonTaxableItems, so the footer check has to
        // come after this call.
        addItemsTable(context, doc, items.size());

        // Adds a 9 pt note in the pdfcolor_3 colour under the items when any row was starred.
        if (hasNonTaxableItems) {
            PdfPTable footerGrid = new PdfPTable(1);
            footerGrid.setWidthPercentage(100);
            String footerText = context.getResources().getString(R.string.indicates_non_taxable_item);

            Font footerFont = new Font(baseFont, 9, Font.NORMAL, new BaseColor(context.getResources().getColor(R.color.pdfcolor_3)));

            Paragraph footerParagraph = new Paragraph(footerText, footerFont);
            PdfPCell footerCell = new PdfPCell(footerParagraph);
            footerCell.setMinimumHeight(6);
            footerCell.setPaddingTop(3);
            footerCell.setBorderWidth(0);
            footerCell.setUseAscender(true);
            footerCell.setUseDescender(true);
            if (taxType != 3){
                // Indent is (595 − 60) × 0.12 ≈ 64.2 points; the 60 is the two 30 point side
                // margins.
                footerCell.setIndent((PageSize.A4.getWidth() - 60) * 0.120000005f);
            } else {
                footerCell.setIndent((PageSize.A4.getWidth() - 60) * 0.120000005f);
            }

            footerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            footerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            footerGrid.addCell(footerCell);

            doc.add(footerGrid);
        }

        doc.add(new Paragraph("\n"));
        // Two equal columns: note and payment details on the left, totals and signature on the
        // right.
        float[] summaryContainerDimensions = new float[]{1.1f, 1.1f};
        PdfPTable summaryContainer = new PdfPTable(summaryContainerDimensions);
        // Fonts are reset for the lower block: labels 10 pt black, values 10 pt in textcolor_1.
        headerFont = new Font(baseFont, 10, 0,
                BaseColor.BLACK);

        bodyFont = new Font(baseFont, 10, 0,
                new BaseColor(context.getResources().getColor(R.color.textcolor_1)));

        PdfPCell paymentInfoWrapper = new PdfPCell();
        paymentInfoWrapper.setBorder(0);
        paymentInfoWrapper.setUseAscender(true);
        paymentInfoWrapper.setUseDescender(true);
        paymentInfoWrapper.setPaddingRight(30);
        paymentInfoWrapper.setHorizontalAlignment(Element.ALIGN_MIDDLE);
        paymentInfoWrapper.setVerticalAlignment(Element.ALIGN_TOP);

        PdfPTable paymentInfoTable = new PdfPTable(1);
        paymentInfoTable.setWidthPercentage(100);

        // The note area keeps a minimum height of 80 points even for an empty note, and the paid
        // stamp, when used, goes inside it under the note.
        PdfPCell paymentInfoNoteWrapper = new PdfPCell();
        paymentInfoNoteWrapper.setBorder(0);
        paymentInfoNoteWrapper.setUseAscender(true);
        paymentInfoNoteWrapper.setUseDescender(true);
        paymentInfoNoteWrapper.setMinimumHeight(80);
        paymentInfoNoteWrapper.setHorizontalAlignment(Element.ALIGN_MIDDLE);
        paymentInfoNoteWrapper.setVerticalAlignment(Element.ALIGN_TOP);

        PdfPTable paymentInfoNoteTable = new PdfPTable(1);
        paymentInfoNoteTable.setWidthPercentage(100);
        Paragraph paymentInfoNoteWrapperContent = new Paragraph(note, bodyFont);
        PdfPCell noteCell = new PdfPCell(paymentInfoNoteWrapperContent);
        noteCell.setBorder(0);
        noteCell.setUseAscender(true);
        noteCell.setUseDescender(true);
        noteCell.setLeading(1, 1.2f);
        noteCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        noteCell.setVerticalAlignment(Element.ALIGN_TOP);
        if (taxType != 3){
            // The note is indented about 64.2 points, the same amount as the non-taxable note.
            noteCell.setPaddingLeft((PageSize.A4.getWidth() - 60) * 0.120000005f);
        } else {
            noteCell.setPaddingLeft((PageSize.A4.getWidth() - 60) * 0.120000005f);
        }

        noteCell.setPaddingRight(30);
        paymentInfoNoteTable.addCell(noteCell);

        paymentInfoNoteTable.setWidthPercentage(100);
        paymentInfoNoteWrapper.addElement(paymentInfoNoteTable);

        // Paid stamp and paid date are added only when the document counted as paid in full.
        if (isPaid) {
            paymentInfoNoteWrapper.addElement(buildPaidStampTable());
        }
        paymentInfoTable.addCell(paymentInfoNoteWrapper);

        // Payment headings: 13 pt bold for the section title, 11 pt bold for each method.
        headerFont = new Font(baseFont, 13, 1, BaseColor.BLACK);
        // The title needs at least one non-empty payment text and at least one method switch that
        // is non-zero. The method blocks below each need their own switch to equal 1, so the title
        // can appear without any method under it.
        if ((!"".equals(paymentInfoOther) || !"".equals(paypalAddress) || !"".equals(chequePayee) || !"".equals(bankName) || !"".equals(beneficiaryName) || !"".equals(accountNumber) || !"".equals(address)) && (payPalOn!=0 || bankTransferOn!=0 || chequesOn!=0)){
            Paragraph paymentInfoTitleWrapperContent = new Paragraph(paymentInfoTitle, headerFont);
            PdfPCell paymentInfoTitleCell = new PdfPCell(paymentInfoTitleWrapperContent);
            paymentInfoTitleCell.setBorder(0);
            paymentInfoTitleCell.setUseAscender(true);
            paymentInfoTitleCell.setUseDescender(true);
            paymentInfoTitleCell.setLeading(1, 1.2f);
            // Every payment cell carries the same 1.5 point black left border, forming one
            // continuous bar beside the section.
            paymentInfoTitleCell.setBorderWidthLeft(1.5f);
            paymentInfoTitleCell.setBorderColorLeft(new BaseColor(context.getResources().getColor(R.color.black)));
            paymentInfoTitleCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            paymentInfoTitleCell.setVerticalAlignment(Element.ALIGN_TOP);
            paymentInfoTitleCell.setMinimumHeight(20);
            paymentInfoTitleCell.setPaddingLeft(10);
            paymentInfoTable.addCell(paymentInfoTitleCell);
        }

        headerFont = new Font(baseFont, 11, 1,
                BaseColor.BLACK);


        // The PayPal block shows the heading and the address when an address is set and its switch
        // is 1.
        if (!"".equals(paypalAddress) && payPalOn==1) {
            Paragraph ViaPaypalTitleContent = new Paragraph(paypalTitle, headerFont);
            PdfPCell ViaPaypalTitleCell = new PdfPCell(ViaPaypalTitleContent);
            ViaPaypalTitleCell.setBorder(0);
            ViaPaypalTitleCell.setUseAscender(true);
            ViaPaypalTitleCell.setUseDescender(true);
            ViaPaypalTitleCell.setLeading(1, 1.2f);
            ViaPaypalTitleCell.setPaddingLeft(10);
            ViaPaypalTitleCell.setBorderWidthLeft(1.5f);
            ViaPaypalTitleCell.setBorderColorLeft(new BaseColor(context.getResources().getColor(R.color.black)));
            ViaPaypalTitleCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            ViaPaypalTitleCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            ViaPaypalTitleCell.setMinimumHeight(20);
            paymentInfoTable.addCell(ViaPaypalTitleCell);

            Paragraph ViaPaypalValueContent = new Paragraph(paypalAddress, bodyFont);
            PdfPCell ViaPaypalValueCell = new PdfPCell(ViaPaypalValueContent);
            ViaPaypalValueCell.setBorder(0);
            ViaPaypalValueCell.setUseAscender(true);
            ViaPaypalValueCell.setUseDescender(true);
            ViaPaypalValueCell.setPaddingLeft(10);
            ViaPaypalValueCell.setLeading(1, 1.2f);
            ViaPaypalValueCell.setBorderWidthLeft(1.5f);
            ViaPaypalValueCell.setBorderColorLeft(new BaseColor(context.getResources().getColor(R.color.black)));
            ViaPaypalValueCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            ViaPaypalValueCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            ViaPaypalValueCell.setMinimumHeight(15);
            paymentInfoTable.addCell(ViaPaypalValueCell);
        }

        // Bank Transfer
        if (((!"".equals(bankName)) || (!"".equals(beneficiaryName)) || (!"".equals(accountNumber)) || (!"".equals(paymentInfoOther))) && bankTransferOn==1) {
            // The bank transfer heading appears when bank name, beneficiary, account number or the
            // other-info text is set and the switch is 1. Each filled field then gets its own
            // line, prefixed by its label and a space.
            Paragraph bankTransferTitleContent = new Paragraph(bankTransferTitle, headerFont);
            PdfPCell bankTransferTitleCell = new PdfPCell(bankTransferTitleContent);
            bankTransferTitleCell.setBorder(0);
            bankTransferTitleCell.setUseAscender(true);
            bankTransferTitleCell.setUseDescender(true);
            bankTransferTitleCell.setLeading(1, 1.2f);
            bankTransferTitleCell.setPaddingLeft(10);
            bankTransferTitleCell.setBorderWidthLeft(1.5f);
            bankTransferTitleCell.setBorderColorLeft(new BaseColor(context.getResources().getColor(R.color.black)));
            bankTransferTitleCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            bankTransferTitleCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            bankTransferTitleCell.setMinimumHeight(20);
            paymentInfoTable.addCell(bankTransferTitleCell);

            if (!"".equals(bankName)){
                Paragraph bankNameContent = new Paragraph(bankNameLabel + " " + bankName, bodyFont);
                PdfPCell bankNameValueCell = new PdfPCell(bankNameContent);
                bankNameValueCell.setBorder(0);
                bankNameValueCell.setUseAscender(true);
                bankNameValueCell.setUseDescender(true);
                bankNameValueCell.setLeading(1, 1.2f);
                bankNameValueCell.setPaddingLeft(10);
                bankNameValueCell.setBorderWidthLeft(1.5f);
                bankNameValueCell.setBorderColorLeft(new BaseColor(context.getResources().getColor(R.color.black)));
                bankNameValueCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                bankNameValueCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                bankNameValueCell.setMinimumHeight(15);
                paymentInfoTable.addCell(bankNameValueCell);
            }

            if (!"".equals(beneficiaryName)){
                Paragraph beneficiaryNameContent = new Paragraph(beneficiaryLabel + " " + beneficiaryName, bodyFont);
                PdfPCell beneficiaryNameValueCell = new PdfPCell(beneficiaryNameContent);
                beneficiaryNameValueCell.setBorder(0);
                beneficiaryNameValueCell.setUseAscender(true);
                beneficiaryNameValueCell.setUseDescender(true);
                beneficiaryNameValueCell.setLeading(1, 1.2f);
                beneficiaryNameValueCell.setPaddingLeft(10);
                beneficiaryNameValueCell.setBorderWidthLeft(1.5f);
                beneficiaryNameValueCell.setBorderColorLeft(new BaseColor(context.getResources().getColor(R.color.black)));
                beneficiaryNameValueCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                beneficiaryNameValueCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                beneficiaryNameValueCell.setMinimumHeight(15);
                paymentInfoTable.addCell(beneficiaryNameValueCell);
            }
            if (!"".equals(accountNumber)){
                Paragraph AccountNumberContent = new Paragraph(accountNumberLabel + " " + accountNumber, bodyFont);
                PdfPCell AccountNumberValueCell = new PdfPCell(AccountNumberContent);
                AccountNumberValueCell.setBorder(0);
                AccountNumberValueCell.setUseAscender(true);
                AccountNumberValueCell.setUseDescender(true);
                AccountNumberValueCell.setLeading(1, 1.2f);
                AccountNumberValueCell.setPaddingLeft(10);
                AccountNumberValueCell.setBorderWidthLeft(1.5f);
                AccountNumberValueCell.setBorderColorLeft(new BaseColor(context.getResources().getColor(R.color.black)));
                AccountNumberValueCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                AccountNumberValueCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                AccountNumberValueCell.setMinimumHeight(15);
                paymentInfoTable.addCell(AccountNumberValueCell);
            }
            // The other-info text is printed on its own without a label, as the last line of the
            // bank block.
            if (!"".equals(paymentInfoOther)){
                Paragraph BankTransferOtherContent = new Paragraph(paymentInfoOther, bodyFont);
                PdfPCell BankTransferOtherCell = new PdfPCell(BankTransferOtherContent);
                BankTransferOtherCell.setBorder(0);
                BankTransferOtherCell.setUseAscender(true);
                BankTransferOtherCell.setUseDescender(true);
                BankTransferOtherCell.setLeading(1, 1.2f);
                BankTransferOtherCell.setPaddingLeft(10);
                BankTransferOtherCell.setBorderWidthLeft(1.5f);
                BankTransferOtherCell.setBorderColorLeft(new BaseColor(context.getResources().getColor(R.color.black)));
                BankTransferOtherCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                BankTransferOtherCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                BankTransferOtherCell.setMinimumHeight(15);
                paymentInfoTable.addCell(BankTransferOtherCell);
            }
        }
        // The cheque block shows a payee line and an address line, each only when non-empty.
        if ((!"".equals(chequePayee) || !"".equals(address)) && chequesOn==1) {
            Paragraph CheckTitleContent = new Paragraph(chequeTitle, headerFont);
            PdfPCell CheckTitleCell = new PdfPCell(CheckTitleContent);
            CheckTitleCell.setBorder(0);
            CheckTitleCell.setUseAscender(true);
            CheckTitleCell.setUseDescender(true);
            CheckTitleCell.setLeading(1, 1.2f);
            CheckTitleCell.setPaddingLeft(10);
            CheckTitleCell.setBorderWidthLeft(1.5f);
            CheckTitleCell.setBorderColorLeft(new BaseColor(context.getResources().getColor(R.color.black)));
            CheckTitleCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            CheckTitleCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            CheckTitleCell.setMinimumHeight(20);
            paymentInfoTable.addCell(CheckTitleCell);

            if (!"".equals(chequePayee)){
                Paragraph CheckPayeeContent = new Paragraph(chequePayee, bodyFont);
                PdfPCell CheckPayeeCell = new PdfPCell(CheckPayeeContent);
                CheckPayeeCell.setBorder(0);
                CheckPayeeCell.setUseAscender(true);
                CheckPayeeCell.setUseDescender(true);
                CheckPayeeCell.setLeading(1, 1.2f);
                CheckPayeeCell.setPaddingLeft(10);
                CheckPayeeCell.setBorderWidthLeft(1.5f);
                CheckPayeeCell.setBorderColorLeft(new BaseColor(context.getResources().getColor(R.color.black)));
                CheckPayeeCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                CheckPayeeCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                CheckPayeeCell.setMinimumHeight(15);
                paymentInfoTable.addCell(CheckPayeeCell);
            }

            if (!"".equals(address)){
                Paragraph CheckAddressContent = new Paragraph(address, bodyFont);
                PdfPCell CheckAddressCell = new PdfPCell(CheckAddressContent);
                CheckAddressCell.setBorder(0);
                CheckAddressCell.setUseAscender(true);
                CheckAddressCell.setUseDescender(true);
                CheckAddressCell.setPaddingLeft(10);
                CheckAddressCell.setLeading(1, 1.2f);
                CheckAddressCell.setBorderWidthLeft(1.5f);
                CheckAddressCell.setBorderColorLeft(new BaseColor(context.getResources().getColor(R.color.black)));
                CheckAddressCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                CheckAddressCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                CheckAddressCell.setMinimumHeight(15);
                paymentInfoTable.addCell(CheckAddressCell);
            }
        }

        // The container has only its left cell at this point; the right cell is added further on,
        // and the container is added to the document again at the end.
        paymentInfoWrapper.addElement(paymentInfoTable);
        summaryContainer.addCell(paymentInfoWrapper);
        summaryContainer.setWidthPercentage(100);
        doc.add(summaryContainer);

        PdfPCell summaryBlockWrapper = new PdfPCell();
        summaryBlockWrapper.setBorder(0);
        summaryBlockWrapper.setVerticalAlignment(Element.ALIGN_TOP);
        // Totals grid: labels right-aligned in the 0.4 column and amounts right-aligned in the 0.6
        // column, with 8 points of end padding on the amounts.
        float[] summaryColumnsDimensions = new float[]{0.4f, 0.6f};
        PdfPTable summaryColumns = new PdfPTable(summaryColumnsDimensions);
        Paragraph subtotalLabelContent = new Paragraph(prefs.getString("summary_subtotal_textview", context.getResources().getString(R.string.subtotal)), bodyFont);
        PdfPCell subtotalLabelWrapper = new PdfPCell(subtotalLabelContent);
        subtotalLabelWrapper.setBorder(0);
        subtotalLabelWrapper.setBorderWidth(0);
        subtotalLabelWrapper.setMinimumHeight(20);
        subtotalLabelWrapper.setUseAscender(true);
        subtotalLabelWrapper.setUseDescender(true);
        subtotalLabelWrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
        subtotalLabelWrapper.setHorizontalAlignment(Element.ALIGN_RIGHT);
        summaryColumns.addCell(subtotalLabelWrapper);

        summaryColumns.setWidthPercentage(100);
        Paragraph subtotalValueContent = new Paragraph(subTotal, bodyFont);
        PdfPCell subtotalValueWrapper = new PdfPCell(subtotalValueContent);
        subtotalValueWrapper.setBorder(0);
        subtotalValueWrapper.setBorderWidth(0);
        subtotalValueWrapper.setUseAscender(true);
        subtotalValueWrapper.setUseDescender(true);
        subtotalValueWrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
        subtotalValueWrapper.setHorizontalAlignment(Element.ALIGN_RIGHT);
        subtotalValueWrapper.setPaddingRight(8);
        summaryColumns.addCell(subtotalValueWrapper);

        summaryColumns.setWidthPercentage(100);

        if (showDiscount) {

            String discountText;
            // With the percent flag set, the label becomes label + "(" + discountPercent + "%)".
            if (useDiscountPercent == 0){
                discountText = prefs.getString("summary_discount_textview", context.getResources().getString(R.string.discount));
            } else {
                discountText = prefs.getString("summary_discount_textview", context.getResources().getString(R.string.discount)) + "(" + discountPercent + "%)";
            }
            Paragraph discountLabelContent = new Paragraph(discountText, bodyFont);
            PdfPCell discountLabelWrapper = new PdfPCell(discountLabelContent);
            discountLabelWrapper.setBorder(0);
            discountLabelWrapper.setBorderWidth(0);
            discountLabelWrapper.setMinimumHeight(20);
            discountLabelWrapper.setUseAscender(true);
            discountLabelWrapper.setUseDescender(true);
            discountLabelWrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
            discountLabelWrapper.setHorizontalAlignment(Element.ALIGN_RIGHT);
            summaryColumns.addCell(discountLabelWrapper);

            summaryColumns.setWidthPercentage(100);
            Paragraph discountValueContent = new Paragraph(discountAmount, bodyFont);
            PdfPCell discountValueWrapper = new PdfPCell(discountValueContent);
            discountValueWrapper.setBorder(0);
            discountValueWrapper.setBorderWidth(0);
            discountValueWrapper.setUseAscender(true);
            discountValueWrapper.setUseDescender(true);
            discountValueWrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
            discountValueWrapper.setHorizontalAlignment(Element.ALIGN_RIGHT);
            discountValueWrapper.setPaddingRight(8);
            summaryColumns.addCell(discountValueWrapper);
            summaryColumns.setWidthPercentage(100);
        }

        // Shipping total needs a non-credit-memo document, the shipping setting on and an amount
        // AppUtils.isPositiveAmount() accepts.
        if (!isCreditMemo && prefs.getBoolean("setting_shippingfields", false) && AppUtils.isPositiveAmount(currencySymbol, shippingAmount)){
            Paragraph shippingLabelWrapperContent = new Paragraph(prefs.getString("summary_shipping_textview", context.getResources().getString(R.string.shipping)), bodyFont);
            PdfPCell shippingLabelWrapper = new PdfPCell(shippingLabelWrapperContent);
            shippingLabelWrapper.setBorder(0);
            shippingLabelWrapper.setBorderWidth(0);
            shippingLabelWrapper.setMinimumHeight(20);
            shippingLabelWrapper.setUseAscender(true);
            shippingLabelWrapper.setUseDescender(true);
            shippingLabelWrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
            shippingLabelWrapper.setHorizontalAlignment(Element.ALIGN_RIGHT);
            summaryColumns.addCell(shippingLabelWrapper);

            summaryColumns.setWidthPercentage(100);
            Paragraph shippingValueWrapperContent = new Paragraph(shippingAmount, bodyFont);
            PdfPCell shippingValueWrapper = new PdfPCell(shippingValueWrapperContent);
            shippingValueWrapper.setBorder(0);
            shippingValueWrapper.setHorizontalAlignment(Element.ALIGN_RIGHT);
            shippingValueWrapper.setBorderWidth(0);
            shippingValueWrapper.setUseAscender(true);
            shippingValueWrapper.setUseDescender(true);
            shippingValueWrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
            shippingValueWrapper.setPaddingRight(8);
            summaryColumns.addCell(shippingValueWrapper);
            summaryColumns.setWidthPercentage(100);
        }

        // Tax type 1: the first tax when label and amount are set, the second only with
        // useSecondTax, and withholding only with useWithholding. Each label is used as stored.
        if (taxType == 1){
            if (!"".equals(taxLabel) && !"".equals(taxAmount)){
                String taxRightLabel1 = taxLabel;
                if ("YES".equals(firstTaxInclusive)) {

                }
                Paragraph taxRightLabel1Content = new Paragraph(taxRightLabel1, bodyFont);
                PdfPCell taxRightLabel1Wrapper = new PdfPCell(taxRightLabel1Content);
                taxRightLabel1Wrapper.setBorder(0);
                taxRightLabel1Wrapper.setBorderWidth(0);
                taxRightLabel1Wrapper.setMinimumHeight(20);
                taxRightLabel1Wrapper.setUseAscender(true);
                taxRightLabel1Wrapper.setUseDescender(true);
                taxRightLabel1Wrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
                taxRightLabel1Wrapper.setHorizontalAlignment(Element.ALIGN_RIGHT);
                summaryColumns.addCell(taxRightLabel1Wrapper);

                summaryColumns.setWidthPercentage(100);
                Paragraph taxRightValue1Content = new Paragraph(taxAmount, bodyFont);
                PdfPCell taxRightValue1Wrapper = new PdfPCell(taxRightValue1Content);
                taxRightValue1Wrapper.setBorder(0);
                taxRightValue1Wrapper.setBorderWidth(0);
                taxRightValue1Wrapper.setUseAscender(true);
                taxRightValue1Wrapper.setUseDescender(true);
                taxRightValue1Wrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
                taxRightValue1Wrapper.setHorizontalAlignment(Element.ALIGN_RIGHT);
                taxRightValue1Wrapper.setPaddingRight(8);
                summaryColumns.addCell(taxRightValue1Wrapper);
                summaryColumns.setWidthPercentage(100);
            }
            if (!"".equals(tax2Label) && !"".equals(tax2Amount) && useSecondTax){
                String taxRightLabel2 = tax2Label;
                if ("YES".equals(secondTaxInclusive)) {

                }
                Paragraph taxRightLabel2Content = new Paragraph(taxRightLabel2, bodyFont);
                PdfPCell taxRightLabel2Wrapper = new PdfPCell(taxRightLabel2Content);
                taxRightLabel2Wrapper.setBorder(0);
                taxRightLabel2Wrapper.setBorderWidth(0);
                taxRightLabel2Wrapper.setMinimumHeight(20);
                taxRightLabel2Wrapper.setUseAscender(true);
                taxRightLabel2Wrapper.setUseDescender(true);
                taxRightLabel2Wrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
                taxRightLabel2Wrapper.setHorizontalAlignment(Element.ALIGN_RIGHT);
                summaryColumns.addCell(taxRightLabel2Wrapper);

                summaryColumns.setWidthPercentage(100);
                Paragraph taxRightValue2Content = new Paragraph(tax2Amount, bodyFont);
                PdfPCell taxRightValue2Wrapper = new PdfPCell(taxRightValue2Content);
                taxRightValue2Wrapper.setBorder(0);
                taxRightValue2Wrapper.setBorderWidth(0);
                taxRightValue2Wrapper.setUseAscender(true);
                taxRightValue2Wrapper.setUseDescender(true);
                taxRightValue2Wrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
                taxRightValue2Wrapper.setHorizontalAlignment(Element.ALIGN_RIGHT);
                taxRightValue2Wrapper.setPaddingRight(8);
                summaryColumns.addCell(taxRightValue2Wrapper);
                summaryColumns.setWidthPercentage(100);
            }
            if (!"".equals(withholdingLabel) && !"".equals(withholdingAmount) && useWithholding){
                String withholdingLabelWrapper = withholdingLabel;
                Paragraph withholdingLabelContent = new Paragraph(withholdingLabelWrapper, bodyFont);
                PdfPCell withholdingLabelWrapperCell = new PdfPCell(withholdingLabelContent);
                withholdingLabelWrapperCell.setBorder(0);
                withholdingLabelWrapperCell.setBorderWidth(0);
                withholdingLabelWrapperCell.setMinimumHeight(20);
                withholdingLabelWrapperCell.setUseAscender(true);
                withholdingLabelWrapperCell.setUseDescender(true);
                withholdingLabelWrapperCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                withholdingLabelWrapperCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                summaryColumns.addCell(withholdingLabelWrapperCell);

                summaryColumns.setWidthPercentage(100);
                Paragraph withholdingValueContent = new Paragraph(withholdingAmount, bodyFont);
                PdfPCell withholdingValueWrapper = new PdfPCell(withholdingValueContent);
                withholdingValueWrapper.setBorder(0);
                withholdingValueWrapper.setHorizontalAlignment(Element.ALIGN_RIGHT);
                withholdingValueWrapper.setBorderWidth(0);
                withholdingValueWrapper.setUseAscender(true);
                withholdingValueWrapper.setUseDescender(true);
                withholdingValueWrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
                withholdingValueWrapper.setPaddingRight(8);
                summaryColumns.addCell(withholdingValueWrapper);
                summaryColumns.setWidthPercentage(100);
            }
        } else if (taxType == 2){
            // Tax type 2 shows one row, with the deducted-tax abbreviation as label and the
            // formatted deducted total as amount.
            if (!"".equals(deductedAbbr) && !"".equals(deductedTaxTotal)){
                String lstrLeftLabel = deductedAbbr;
                Paragraph lstrLeftLabelContent = new Paragraph(lstrLeftLabel, bodyFont);
                PdfPCell lstrLeftLabelWrapper = new PdfPCell(lstrLeftLabelContent);
                lstrLeftLabelWrapper.setBorder(0);
                lstrLeftLabelWrapper.setBorderWidth(0);
                lstrLeftLabelWrapper.setMinimumHeight(20);
                lstrLeftLabelWrapper.setUseAscender(true);
                lstrLeftLabelWrapper.setUseDescender(true);
                lstrLeftLabelWrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
                lstrLeftLabelWrapper.setHorizontalAlignment(Element.ALIGN_RIGHT);
                summaryColumns.addCell(lstrLeftLabelWrapper);

                summaryColumns.setWidthPercentage(100);
                String lstrLeftValue = deductedTaxTotal;
                Paragraph lstrLeftValueContent = new Paragraph(lstrLeftValue, bodyFont);
                PdfPCell lstrLeftValueWrapper = new PdfPCell(lstrLeftValueContent);
                lstrLeftValueWrapper.setBorder(0);
                lstrLeftValueWrapper.setBorderWidth(0);
                lstrLeftValueWrapper.setUseAscender(true);
                lstrLeftValueWrapper.setUseDescender(true);
                lstrLeftValueWrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
                lstrLeftValueWrapper.setHorizontalAlignment(Element.ALIGN_RIGHT);
                lstrLeftValueWrapper.setPaddingRight(8);
                summaryColumns.addCell(lstrLeftValueWrapper);
                summaryColumns.setWidthPercentage(100);
            }
        } else if (taxType == 3){
            // Tax type 3 shows the summed per-item tax under the plain tax resource label; the
            // per-item details are in the items table column.
            if (!"".equals(perItemTaxTotal)) {
                String taxRightLabel3 = context.getString(R.string.tax);
                Paragraph taxRightLabel3Content = new Paragraph(taxRightLabel3, bodyFont);
                PdfPCell taxRightLabel3Wrapper = new PdfPCell(taxRightLabel3Content);
                taxRightLabel3Wrapper.setBorder(0);
                taxRightLabel3Wrapper.setBorderWidth(0);
                taxRightLabel3Wrapper.setMinimumHeight(20);
                taxRightLabel3Wrapper.setUseAscender(true);
                taxRightLabel3Wrapper.setUseDescender(true);
                taxRightLabel3Wrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
                taxRightLabel3Wrapper.setHorizontalAlignment(Element.ALIGN_RIGHT);
                summaryColumns.addCell(taxRightLabel3Wrapper);

                summaryColumns.setWidthPercentage(100);
                String taxRightValue3 = perItemTaxTotal;
                Paragraph taxRightValue3Content = new Paragraph(taxRightValue3, bodyFont);
                PdfPCell taxRightValue3Wrapper = new PdfPCell(taxRightValue3Content);
                taxRightValue3Wrapper.setBorder(0);
                taxRightValue3Wrapper.setBorderWidth(0);
                taxRightValue3Wrapper.setUseAscender(true);
                taxRightValue3Wrapper.setUseDescender(true);
                taxRightValue3Wrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
                taxRightValue3Wrapper.setHorizontalAlignment(Element.ALIGN_RIGHT);
                taxRightValue3Wrapper.setPaddingRight(8);
                summaryColumns.addCell(taxRightValue3Wrapper);
                summaryColumns.setWidthPercentage(100);
            }
        }

        // The credit row appears whenever the formatted credit text is non-empty, so a zero credit
        // amount is still listed.
        if (!creditAmount.equals("")){
            Paragraph leftLabel2Content = new Paragraph(prefs.getString("summary_credit_textview", context.getResources().getString(R.string.credit)), bodyFont);
            PdfPCell creditLabelWrapper = new PdfPCell(leftLabel2Content);
            creditLabelWrapper.setBorder(0);
            creditLabelWrapper.setBorderWidth(0);
            creditLabelWrapper.setMinimumHeight(20);
            creditLabelWrapper.setUseAscender(true);
            creditLabelWrapper.setUseDescender(true);
            creditLabelWrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
            creditLabelWrapper.setHorizontalAlignment(Element.ALIGN_RIGHT);
            summaryColumns.addCell(creditLabelWrapper);

            summaryColumns.setWidthPercentage(100);
            Paragraph leftValue2Content = new Paragraph(creditAmount, bodyFont);
            PdfPCell creditAmountWrapper = new PdfPCell(leftValue2Content);
            creditAmountWrapper.setBorder(0);
            creditAmountWrapper.setHorizontalAlignment(Element.ALIGN_RIGHT);
            creditAmountWrapper.setBorderWidth(0);
            creditAmountWrapper.setUseAscender(true);
            creditAmountWrapper.setUseDescender(true);
            creditAmountWrapper.setVerticalAlignment(Element.ALIGN_MIDDLE);
            creditAmountWrapper.setPaddingRight(8);
            summaryColumns.addCell(creditAmountWrapper);

            summaryColumns.setWidthPercentage(100);
        }

        // Only invoices list Total here; the value is originalBalanceDue.
        if ("Invoice".equals(invoiceType)){
            Paragraph totalLabelContent = new Paragraph(prefs.getString("summary_total_textview", context.getResources().getString(R.string.total)), bodyFont);
            PdfPCell totalLabelCell = new PdfPCell(totalLabelContent);
            totalLabelCell.setBorder(0);
            totalLabelCell.setBorderWidth(0);
            totalLabelCell.setMinimumHeight(20);
            totalLabelCell.setUseAscender(true);
            totalLabelCell.setUseDescender(true);
            totalLabelCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalLabelCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            summaryColumns.addCell(totalLabelCell);

            summaryColumns.setWidthPercentage(100);
            Paragraph totalValueContent = new Paragraph(originalBalanceDue, bodyFont);
            PdfPCell totalValueCell = new PdfPCell(totalValueContent);
            totalValueCell.setBorder(0);
            totalValueCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            totalValueCell.setBorderWidth(0);
            totalValueCell.setUseAscender(true);
            totalValueCell.setUseDescender(true);
            totalValueCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalValueCell.setPaddingRight(8);
            summaryColumns.addCell(totalValueCell);
            summaryColumns.setWidthPercentage(100);
        }

        // showBillTo is true only for invoices, so other types have no Paid row.
        if (showBillTo){
            Paragraph paidLabelContent = new Paragraph(prefs.getString("summary_paid_textview", context.getResources().getString(R.string.paid)), bodyFont);
            PdfPCell paidLabelCell = new PdfPCell(paidLabelContent);
            paidLabelCell.setBorder(0);
            paidLabelCell.setBorderWidth(0);
            paidLabelCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            paidLabelCell.setMinimumHeight(20);
            paidLabelCell.setUseAscender(true);
            paidLabelCell.setUseDescender(true);
            paidLabelCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            summaryColumns.addCell(paidLabelCell);

            summaryColumns.setWidthPercentage(100);
            Paragraph paidValueContent = new Paragraph(paidAmount, bodyFont);
            PdfPCell paidValueCell = new PdfPCell(paidValueContent);
            paidValueCell.setBorder(0);
            paidValueCell.setBorderWidth(0);
            paidValueCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            paidValueCell.setUseAscender(true);
            paidValueCell.setUseDescender(true);
            paidValueCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            paidValueCell.setPaddingRight(8);
            summaryColumns.addCell(paidValueCell);
            summaryColumns.setWidthPercentage(100);
        }

        // Final line in 14 pt bold. Invoices show Balance Due with the balance, other types show
        // Total with originalBalanceDue; the label is read twice for invoices with the same key
        // and result.
        headerFont = new Font(baseFont, 14, Font.BOLD, BaseColor.BLACK);

        String balanceLabelWrapper1 = prefs.getString("summary_balancedue_textview", context.getResources().getString(R.string.balancedue));
        String balanceValueWrapper1;

        if ("Invoice".equals(invoiceType)){
            balanceLabelWrapper1 = prefs.getString("summary_balancedue_textview", context.getResources().getString(R.string.balancedue));
            balanceValueWrapper1 = balanceDueAmount;
        } else {
            balanceLabelWrapper1 = prefs.getString("summary_total_textview",context.getResources().getString(R.string.total));
            balanceValueWrapper1 = originalBalanceDue;
        }
        Paragraph balanceLabelContent2 = new Paragraph(balanceLabelWrapper1, headerFont);
        PdfPCell balanceLabelCell2 = new PdfPCell(balanceLabelContent2);
        balanceLabelCell2.setBorder(0);
        balanceLabelCell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        balanceLabelCell2.setBorderWidth(0);
        // Both balance cells get a 2 point accent-coloured top border, drawing a rule above the
        // final amount.
        balanceLabelCell2.setBorderWidthTop(2);
        balanceLabelCell2.setBorderColorTop(accentColor);
        balanceLabelCell2.setMinimumHeight(26);
        balanceLabelCell2.setUseAscender(true);
        balanceLabelCell2.setUseDescender(true);
        balanceLabelCell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
        summaryColumns.addCell(balanceLabelCell2);

        summaryColumns.setWidthPercentage(100);
        String balanceValueWrapper11 = balanceValueWrapper1;
        Paragraph balanceValueContent12 = new Paragraph(balanceValueWrapper11, headerFont);
        PdfPCell balanceAmountCell11 = new PdfPCell(balanceValueContent12);
        balanceAmountCell11.setBorder(0);
        balanceAmountCell11.setHorizontalAlignment(Element.ALIGN_RIGHT);
        balanceAmountCell11.setBorderWidth(0);
        balanceAmountCell11.setUseAscender(true);
        balanceAmountCell11.setUseDescender(true);
        balanceAmountCell11.setBorderWidthTop(2);
        balanceAmountCell11.setBorderColorTop(accentColor);
        balanceAmountCell11.setVerticalAlignment(Element.ALIGN_MIDDLE);
        balanceAmountCell11.setPaddingRight(8);
        summaryColumns.addCell(balanceAmountCell11);
        summaryColumns.setWidthPercentage(100);

        // The signature table goes under the totals. Adding this cell completes the container's
        // row, and adding the container again writes both columns side by side.
        summaryBlockWrapper.addElement(summaryColumns);
        summaryBlockWrapper.addElement(buildSignatureTable());
        summaryContainer.addCell(summaryBlockWrapper);
        summaryContainer.setWidthPercentage(100);
        doc.add(summaryContainer);

        // Attachments from app.pdfAttachmentDaos start on a new page. The side margins are set to
        // 0 first, so that page and its tables span the full 595 points.
        if (app.pdfAttachmentDaos.size() > 0) {
            doc.setMargins(0.0f, 0.0f, 40.0f, 50.0f);
            doc.newPage();
            // The attachment icon resource is compressed to PNG bytes because Image.getInstance()
            // here takes image bytes; it is drawn at 74 × 74 points.
            Bitmap attachmentBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.outerline_ic_attachment);
            ByteArrayOutputStream attachmentByteArrayOutputStream = new ByteArrayOutputStream();
            attachmentBitmap.compress(Bitmap.CompressFormat.PNG, 100, attachmentByteArrayOutputStream);
            Image attachmentImage = Image.getInstance(attachmentByteArrayOutputStream.toByteArray());
            attachmentImage.scaleAbsolute(74.0F, 74.0F);
            // Heading table with weights 2 : 5: icon, then the attachments title, plus the left
            // payment cell of the totals block as a further cell.
            PdfPTable attachmentTable = new PdfPTable(new float[]{2.0F, 5.0F});

            PdfPCell attachmentIconCell = new PdfPCell(attachmentImage, false);
            attachmentIconCell.setBackgroundColor(BaseColor.WHITE);
            attachmentIconCell.setBorder(0);
            attachmentIconCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.line)));
            attachmentIconCell.setMinimumHeight(74.0F);
            attachmentIconCell.setBorderWidth(0);
            attachmentIconCell.setIndent(70);
            attachmentTable.addCell(attachmentIconCell);

            headerFont = new Font(baseFont, 20.0F, 0);
            Paragraph attachmentString = new Paragraph(context.getResources().getString(R.string.attachments), headerFont);
            PdfPCell titleCell = new PdfPCell(attachmentString);
            // Vertical alignment 5 is iText's Element.ALIGN_MIDDLE.
            titleCell.setVerticalAlignment(5);
            titleCell.setMinimumHeight(74.0F);
            titleCell.setBorderWidth(0);
            attachmentTable.addCell(titleCell);
            attachmentTable.addCell(paymentInfoWrapper);
            attachmentTable.setWidthPercentage(100.0F);
            doc.add(attachmentTable);
            doc.add(new Paragraph("\n\n"));

            // This is the 148 point box size for every attachment image and the minimum height of
            // each attachment row.
            float attachmentMarginTop = 148.0F;
            PdfPCell textCell = paymentInfoWrapper;
            // textCell starts as the payment cell and, in each pass, has its border cleared before
            // being replaced with a fresh cell for that attachment's text.
            for (int i = 0; i < app.pdfAttachmentDaos.size(); ++i) {
                Image images;
                float width;
                float height;
                try {
                    images = Image.getInstance(app.pdfAttachmentDaos.get(i).getImagePath());
                    width = images.getScaledWidth();
                    height = images.getScaledHeight();
                    // The longer side is scaled to 148 and the shorter one in proportion; the
                    // unscaled longer side is then capped at 148. An 800 × 600 image becomes 148 ×
                    // 111, and a 600 × 800 image becomes 111 × 148.
                    if (width > height) {
                        height = height / width * attachmentMarginTop;
                    } else {
                        width = width / height * attachmentMarginTop;
                    }

                    if (width > 148.0F) {
                        width = 148.0F;
                    }

                    if (height > 148.0F) {
                        height = 148.0F;
                    }
                } catch (Exception e) {
                    // An attachment whose image cannot be loaded is skipped, and the remaining
                    // attachments are still rendered.
                    continue;
                }
                images.scaleAbsolute(width, height);

                // Each attachment is a three-column row with weights 0.5 : 3 : 6: an empty margin
                // cell, the image on the image_background colour, and its name and description.
                // All three carry 0.5 point top and bottom lines.
                PdfPTable attachmentItemTable = new PdfPTable(new float[]{0.5F, 3, 6});
                PdfPCell imageCell = new PdfPCell();
                imageCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.line)));
                imageCell.setMinimumHeight(attachmentMarginTop);
                imageCell.setBorderWidthBottom(0.5F);
                imageCell.setBorderWidthTop(0.5F);
                textCell.setBorder(0);
                textCell.setUseAscender(true);
                textCell.setUseDescender(true);
                attachmentItemTable.addCell(imageCell);

                PdfPCell imageCellContent = new PdfPCell(images, false);
                imageCellContent.setBorder(0);
                imageCellContent.setBorderColor(new BaseColor(context.getResources().getColor(R.color.line)));
                imageCellContent.setBorderWidthBottom(0.5F);
                imageCellContent.setBorderWidthTop(0.5F);
                imageCellContent.setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.image_background)));
                // Horizontal alignment 1 is Element.ALIGN_CENTER, so the image is centred in its
                // cell.
                imageCellContent.setHorizontalAlignment(1);
                imageCellContent.setVerticalAlignment(5);
                attachmentItemTable.addCell(imageCellContent);

                textCell = new PdfPCell();
                textCell.setBorder(0);
                textCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.line)));
                textCell.setBorderWidthBottom(0.5F);
                textCell.setBorderWidthTop(0.5F);
                textCell.setUseAscender(true);
                textCell.setUseDescender(true);
                textCell.setVerticalAlignment(5);

                PdfPTable nameTable = new PdfPTable(1);
                headerFont = new Font(baseFont, 16.0F, 0);

                // Attachment name at 16 pt, with 20 point side padding.
                Paragraph imageName1 = new Paragraph(app.pdfAttachmentDaos.get(i).getImageName(), headerFont);
                PdfPCell imageName2 = new PdfPCell(imageName1);
                imageName2.setMinimumHeight(37.0F);
                imageName2.setBorderWidth(0.0F);
                imageName2.setPaddingLeft(20.0F);
                imageName2.setPaddingRight(20.0F);
                imageName2.setPaddingTop(5.0F);
                imageName2.setPaddingBottom(5.0F);
                imageName2.setLeading(1.0F, 1.2F);
                // Alignment 6 is Element.ALIGN_BOTTOM and 4 further down is Element.ALIGN_TOP, so
                // the name sits on the description, which fills at least 111 points.
                imageName2.setVerticalAlignment(6);
                nameTable.addCell(imageName2);
                nameTable.setWidthPercentage(100.0F);

                headerFont = new Font(baseFont, 12.0F, 0, new BaseColor(context.getResources().getColor(R.color.textcolor_1)));
                Paragraph imageInfo1 = new Paragraph(app.pdfAttachmentDaos.get(i).getImageDescription(), headerFont);
                PdfPCell imageInfo2 = new PdfPCell(imageInfo1);
                imageInfo2.setMinimumHeight(111.0F);
                imageInfo2.setBorderWidth(0.0F);
                imageInfo2.setPaddingLeft(20.0F);
                imageInfo2.setPaddingTop(5.0F);
                imageInfo2.setPaddingBottom(5.0F);
                imageInfo2.setLeading(1.0F, 1.2F);
                imageInfo2.setPaddingRight(20.0F);
                imageInfo2.setVerticalAlignment(4);
                nameTable.addCell(imageInfo2);
                nameTable.setWidthPercentage(100.0F);
                textCell.addElement(nameTable);

                attachmentItemTable.addCell(textCell);
                attachmentItemTable.setWidthPercentage(100.0F);
                doc.add(attachmentItemTable);
            }
        }
        // Stored and committed before doc.close(); the final page's end event only fires inside
        // close(), and pageCount's start value of 1 makes up for it.
        prefsEditor.putInt("preview_pdf_pages",pageCount);
        prefsEditor.commit();
        // Closing ends the last page, fires onCloseDocument() to write the page total into the
        // template, and finishes the file.
        doc.close();
    }
}
