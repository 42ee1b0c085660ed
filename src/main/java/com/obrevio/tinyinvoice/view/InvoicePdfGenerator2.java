/*
 * Builds an A4 invoice, estimate, purchase order or credit memo PDF with iText and writes it under
 * the app's storage root. One constructor copies a stored record, the company record, a layout
 * template and preferences into string and flag fields, formatting every amount with the chosen
 * currency. The other constructor fills the same fields with fixed sample data for a preview.
 * generatePdf then adds the header, client rows, optional shipping rows, item table, notes,
 * payment info, totals and attachment pages, in that order. The instance is also registered as its
 * own page listener, so the logo and the page-number footer are drawn from page events that read
 * the same fields.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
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
 * Extends PdfPageEventHelper so that generatePdf can pass this instance to its PdfWriter; the
 * event overrides then read baseFont, the logo box, pageWidthPx and pageNumberTemplate, which must
 * be set before the first page ends.
 */
public class InvoicePdfGenerator2 extends PdfPageEventHelper {
    private MyApplication application;

    //公司详情
    private CompanyDao companyDao;
    /**
     * Logo box in screen pixels, filled in generatePdf from the template or from a centred 56dp
     * default; addLogo turns it into PDF points by multiplying with page width divided by
     * pageWidthPx.
     */
    private float logoLeft;
    private float logoTop;
    private float logoRight;
    private float logoBottom;

    /**
     * Display width in pixels, read in generatePdf; it is the divisor that maps the pixel logo box
     * onto the page width, so it has to be set before onEndPage runs addLogo on page 1.
     */
    private float pageWidthPx;
    private float contentHeightPx;
    /**
     * Created once in onOpenDocument, placed in every footer by onEndPage and written only in
     * onCloseDocument, so all pages show the one value written when the document closes.
     */
    public PdfTemplate pageNumberTemplate;
    /**
     * Item rows read by addItemsTable. The record constructor points this field at the
     * application's pdfLogDaos list, so the table reads that shared list; the preview constructor
     * adds five sample rows to the field's own list.
     */
    private ArrayList<LogsDao> items = new ArrayList<>();
    private String logoPath = "";

    private String invoiceType = "";
    private String companyName = "";
    private String billToName = "";
    private String clientName = "";
    private String clientAddress1 = "";
    private String clientAddress2 = "";
    private String clientAddress3 = "";
    private String invoiceNumber = "";
    private String invoiceDate = "";
    private String terms = "";
    private String dueDate = "";
    private String signaturePath = "";
    private String note = "";
    private String status = "";

    private String subTotal = "";
    private String discountPercent = "";
    private String discount = "";
    private String taxOneLabel = "";
    private String taxOneAmount = "";
    private String taxTwoLabel = "";
    private String taxTwoAmount = "";
    private String total = "";
    private String withholdingLabel = "";
    private String withholdingAmount = "";
    private String creditAmount = "";
    private String paidAmount = "$0.00";
    private String balanceDue = "";
    private String shippingAmount = "";
    private String currency = "";

    private String shipToName = "";
    private String shipAddress1 = "";
    private String shipAddress2 = "";
    private String shipAddress3 = "";
    private String shipDate = "";
    private String trackingNumber = "";
    private String shipVia = "";
    private String fob = "";

    private String paypalAddress = "";
    private String makeChequesTo = "";
    private String deductedTaxTotal = "";

    private String paymentInfoOther = "";
    private String bankName = "";
    private String beneficiaryName = "";
    private String accountNumber = "";
    private String address = "";
    private String paymentInfoTitle = "";
    private String paypalTitle = "";
    private String checkTitle = "";
    private String bankTransferTitle = "";
    private String bankNameLabel = "";
    private String beneficiaryLabel = "";
    private String accountNumberLabel = "";
    private String otherLabel = "";

    private String companyArea = "";
    private String companyCity = "";
    private String companyCountry = "";
    /**
     * Split lines of company text. The header prints companyFieldLines before the tax registration
     * line and companyAddressLines after the email line; both start empty so the header loops add
     * nothing when there is no company record.
     */
    private String[] companyAddressLines = new String[0];
    private String[] companyFieldLines = new String[0];
    private String contactName = "";
    private String companyPhone = "";
    private String companyEmail = "";
    private String companyMobile = "";
    private String companyFax = "";
    private String companyWebsite = "";

    /**
     * Turned off only when the template's logo flag is exactly 0; addLogo additionally needs
     * showDefaultLogo and an existing file at logoPath before anything is drawn.
     */
    private boolean showLogo = true;

    /**
     * Index of the title colour; generatePdf maps 1 to 11 onto the pdfcolor resources, and the
     * record constructor defaults it to 10 when nothing is saved.
     */
    private int pdfColorIndex;
    private Font textFont;
    private Font boldFont;
    private Font smallFont;
    private BaseColor accentColor;

    private BaseFont baseFont;
    /**
     * Set to true by addItemsTable when any row gets the '*' mark and never reset in this class;
     * generatePdf reads it after the table to decide whether to add the non-taxable hint line.
     */
    private boolean hasNonTaxableItem = false;
    private String paidStampPath = "";
    private String paidDateText = "";
    private boolean showPaidStamp = false;
    /**
     * Overwritten in generatePdf from the document type, so only its value after the header
     * section matters: true for Invoice, false for the rest.
     */
    private boolean showPaidRow = true;
    /**
     * Chooses the tax layout: 3 selects the six-width item table with a per-row tax column and a
     * per-item tax total row; 1 shows tax one, tax two and withholding rows; 2 shows the deducted
     * tax row; 4 suppresses the '*' mark and the tax registration line.
     */
    private int taxType = 1;
    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";
    private boolean useSubTaxTwo = false;
    private String taxOneTotal = "";
    private String taxTwoTotal = "";
    private boolean useWithholding;
    private String deductedTaxAbbr;
    private String deductedTax = "";
    private String deductedTaxAmount = "";
    private boolean perItemInclusive = false;
    private String perItemTaxTotal = "";
    /**
     * Set as the negation of the record's show flags. addItemsTable adds the discount and tax
     * columns while these are true, and the width builders count a column as removed while they
     * are false, so both readings must change together.
     */
    private boolean hideItemDiscount = false;
    private boolean hideItemTax = false;
    private String poNumber = "";
    private int useDiscountPercent = 0;
    private boolean showDiscountRow = true;
    private long latestPaymentDate = 0;
    private int showPayPal = 1;
    private int showBankTransfer = 1;
    private int showCheques = 1;

    private SharedPreferences prefs;
    /**
     * Package-private column switches; generatePdf reloads them from preferences before any table
     * is built, so a value set on the instance before that call is replaced.
     */
    boolean showQuantity = true;
    boolean showRate = true;
    boolean showAmount = true;

    private TemplateDao templateDao;
    /**
     * Starts at 1 and is increased at the end of every page in onEndPage; generatePdf stores it as
     * preview_pdf_pages just before closing the document.
     */
    private int pageCount = 1;

    private String discountLabel;
    private boolean showDefaultLogo;
    private Context context;
    /**
     * Printed as the Total row for invoices and as the final emphasised row for every other type,
     * where balanceDue is not used.
     */
    private String originalBalanceDue = "";
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set only by the preview constructor; when true, generatePdf writes the fixed
     * Invoice_simple.pdf and does not store the type-and-number title.
     */
    private boolean previewMode = false;

    /**
     * Copies one record (dao) plus company, template and preference values into the fields and
     * must run before generatePdf. Amounts are cleaned of the Rupee sign and passed through
     * AppUtils.formatCurrency here, so the PDF prints these strings as they are and does not
     * recompute any total.
     */
    public InvoicePdfGenerator2(Context context,DrawViewDataDao dao,MyApplication application){
        this.context = context;
        prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        try {
            // Loads the bundled TTF with Identity-H encoding. If this throws, the stack trace is
            // printed and baseFont stays null while currency keeps its empty initial value,
            // because the currency read sits after it in the same try block.
            baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf",
                    "Identity-H", false);
            currency = prefs.getString("setting_currency", "$");
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The paid stamp is looked up as paid.png in the app's external Pictures directory;
        // createPaidStampTable checks that the file exists before loading it.
        paidStampPath = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "paid.png").getPath();
        this.application = application;
        // clear() empties the field's own initial list before the reference is replaced on the
        // next line, so the application's list itself is not emptied here.
        items.clear();
        items = this.application.pdfLogDaos;
        discountLabel = prefs.getString("setting_discount", "Discount on Subtotal");

        companyDao = this.application.getCompanyDao();

        // The saved colour index defaults to 10 when no colour has been stored under this key.
        pdfColorIndex = prefs.getInt("DEFULAT_PDFCOLOR", 10);
        showDefaultLogo = prefs.getBoolean("default_isshow_logo", true);
        if (companyDao != null) {
            logoPath = companyDao.getImageInLocalpath();
            // The template is looked up by the setting id stored in preferences; it gives the logo
            // visibility flag here and the logo positions used later by generatePdf and addLogo.
            templateDao = application.getDatabaseAccess().getTemplateBySettingId(prefs.getString("currentSetting_DBID", ""));
            if (templateDao != null) {
                // Only an explicit 0 hides the logo; a null flag or a missing template leaves
                // showLogo true.
                if (templateDao.getIsshowLogo() != null
                        && templateDao.getIsshowLogo() == 0) {
                    showLogo = false;
                }

            }

            companyFieldLines = new String[0];
            companyFieldLines = AppUtils.splitLines(companyDao.getCompanyAddressDetail());

            companyAddressLines = new String[0];
            companyAddressLines = AppUtils.splitLines(companyDao.getCompanyFieldContent());
        }

        invoiceType = dao.getInvoiceType();
        // Maps plural type names to the singular names that generatePdf compares against, e.g.
        // 'Estimates' becomes 'Estimate', 'Purchase Orders' becomes 'Purchase Order', and both
        // 'Credit Memos' and 'CreditMemos' become 'Credit Memo'.
        if ("Estimates".equals(invoiceType)) {
            invoiceType = "Estimate";
        } else if ("Purchase Orders".equals(invoiceType)) {
            invoiceType = "Purchase Order";
        }else if ("Credit Memos".equals(invoiceType)
                ||"CreditMemos".equals(invoiceType)){
            invoiceType = "Credit Memo";
        }

        companyName = dao.getCompanyName();
        billToName = dao.getBillToName();
        clientName = dao.getClientName();
        clientAddress1 = dao.getClientAddress1();
        clientAddress2 = dao.getClientAddress2();
        clientAddress3 = dao.getClientAddress3();
        invoiceNumber =dao.getInvoiceNumber();
        invoiceDate = dao.getInvoiceDate() ;
        dueDate = dao.getInvoiceDuedate() ;
        signaturePath = dao.getInvoiceSign();
        note =  dao.getInvocieNote();

        subTotal = dao.getSubTotal();
        discountPercent = dao.getDiscountPercent();
        discount =  dao.getDiscount() ;
        taxOneLabel =  dao.getVatStr() ;
        taxOneAmount =  dao.getVatstrSales() ;
        taxTwoLabel =  dao.getTax2() ;
        taxTwoAmount =  dao.getTax2Sales() ;
        total =  dao.getTotal() ;
        withholdingLabel =  dao.getWithholdingtaxName() ;
        withholdingAmount =  dao.getWithholdingMoney() ;
        creditAmount =  dao.getCreditMoney() ;
        // Terms index 8 prints the record's own day count with the localised days word, e.g. 45
        // becomes '45 days'; every other index prints the text AppUtils.getTermsText gives for the
        // stored terms.
        if(AppUtils.getTermsIndex(dao.getInvoiceTerms()) == 8){
            terms =  dao.getInvoiceTermsDays() + " "+ context.getString(R.string.textview_days);
        }else{
            terms =  AppUtils.getTermsText(context, dao.getInvoiceTerms()) ;
        }
        paidAmount =  dao.getPaid() ;
        balanceDue =  dao.getBalanceDue() ;
        shippingAmount =  dao.getShippingMoney() ;
        // The payment date is parsed and re-formatted with the user's date format index (default
        // 5); the result is the text printed under the paid stamp.
        paidDateText = AppUtils.formatDate(AppUtils.parseDate(dao.getPayDate()), prefs.getInt("Date_formatIndex",5));
        status = dao.getStatus();
        originalBalanceDue = dao.getOriginal_balanceDue();

        // Each money string that contains the Rupee sign has it replaced by 'Rs.' before
        // formatting, e.g. '₹1,200.00' becomes 'Rs.1,200.00'. originalBalanceDue,
        // deductedTaxAmount and perItemTaxTotal are formatted without this replacement.
        if(subTotal.contains("₹")){
            subTotal = subTotal.replace("₹", "Rs.");
        }
        if(discount.contains("₹")){
            discount = discount.replace("₹", "Rs.");
        }
        if(taxOneAmount.contains("₹")){
            taxOneAmount = taxOneAmount.replace("₹", "Rs.");
        }
        if(taxTwoAmount.contains("₹")){
            taxTwoAmount = taxTwoAmount.replace("₹", "Rs.");
        }
        if(total.contains("₹")){
            total = total.replace("₹", "Rs.");
        }
        if(withholdingAmount.contains("₹")){
            withholdingAmount = withholdingAmount.replace("₹", "Rs.");
        }
        if(creditAmount.contains("₹")){
            creditAmount = creditAmount.replace("₹", "Rs.");
        }
        if(paidAmount.contains("₹")){
            paidAmount = paidAmount.replace("₹", "Rs.");
        }
        if(balanceDue.contains("₹")){
            balanceDue = balanceDue.replace("₹", "Rs.");
        }
        if(shippingAmount.contains("₹")){
            shippingAmount = shippingAmount.replace("₹", "Rs.");
        }
        // Every amount goes through AppUtils.formatCurrency with the currency symbol from
        // preferences; later the paid, discount and shipping checks also receive these formatted
        // strings rather than numbers.
        creditAmount = AppUtils.formatCurrency(currency, creditAmount);
        subTotal = AppUtils.formatCurrency(currency, subTotal);
        discount = AppUtils.formatCurrency(currency, discount);
        taxOneAmount = AppUtils.formatCurrency(currency, taxOneAmount);
        taxTwoAmount = AppUtils.formatCurrency(currency, taxTwoAmount);
        total = AppUtils.formatCurrency(currency, total);
        paidAmount = AppUtils.formatCurrency(currency, paidAmount);
        balanceDue = AppUtils.formatCurrency(currency, balanceDue);
        shippingAmount = AppUtils.formatCurrency(currency, shippingAmount);
        withholdingAmount = AppUtils.formatCurrency(currency, withholdingAmount);
        originalBalanceDue = AppUtils.formatCurrency(currency, originalBalanceDue);

        // Tax settings are copied as stored; taxType picks the item table layout and which summary
        // tax rows appear in generatePdf.
        taxType = dao.getTaxtype();
        firstTaxInclusive = dao.getFirstInvoiceTaxInclusive();
        secondTaxInclusive = dao.getSecondInvoiceTaxInclusive();
        useSubTaxTwo = dao.isInvUseSubTaxTwo();
        taxOneTotal = dao.getInvTaxOneTotal();
        taxTwoTotal = dao.getInvTaxTwoTotal();
        useWithholding = dao.isInvUseWithHolding();
        deductedTaxAbbr = dao.getInvDeductedAbbr();
        deductedTax = dao.getInvDeductedTax();
        deductedTaxAmount = dao.getInvDeductedTaxTotal();
        perItemInclusive = dao.isInvPerItemInclusive();
        perItemTaxTotal = dao.getInvPerItemTaxTotal();
        // Both hide flags are negations of the record's show flags; see the field comment for how
        // addItemsTable and the width builders read them.
        hideItemDiscount = !dao.isShowItemDiscount();
        hideItemTax = !dao.isShowItemTax();
        deductedTaxAmount = AppUtils.formatCurrency(currency, deductedTaxAmount);
        perItemTaxTotal = AppUtils.formatCurrency(currency, perItemTaxTotal);

        // Shipping values are read only while the shipping-fields setting is on; otherwise they
        // keep their empty defaults, which is what the shipping rows print if they are shown
        // anyway.
        if(prefs.getBoolean("setting_shippingfields", false)){
            shipToName = dao.getShipTo_name();
            shipAddress1 = dao.getShipTo_Address1();
            shipAddress2 = dao.getShipTo_Address2();
            shipAddress3 = dao.getShipTo_Address3();
            shipDate = dao.getShipDate()  ;
            fob = dao.getShipFob() ;
            trackingNumber = dao.getShipTrackingNumber() ;
            shipVia =dao.getShipVia();
        }

        // The paid stamp is drawn under the notes only when AppUtils.isPaid accepts the formatted
        // balance due, subtotal and status.
        if (AppUtils.isPaid(currency, balanceDue, subTotal, status)) {
            showPaidStamp = true;

        }

        // The discount summary row is dropped when AppUtils.shouldShowDiscount rejects the
        // formatted discount string.
        if(!AppUtils.shouldShowDiscount(currency, discount)){
            showDiscountRow = false;
        }

        poNumber = dao.getPoNumber();

        // A null payment value keeps the empty default, which matters because the payment info
        // section in generatePdf decides what to print with "".equals tests.
        if(dao.getPaypal_address() != null){
            paypalAddress = dao.getPaypal_address();
        }
        if(dao.getMake_cheques() != null){
            makeChequesTo = dao.getMake_cheques();
        }
        if(dao.getPaymentinfo_other() != null){
            paymentInfoOther = dao.getPaymentinfo_other();
        }
        if(dao.getBank_name() != null){
            bankName = dao.getBank_name();
        }
        if(dao.getBeneficiary_name() != null){
            beneficiaryName = dao.getBeneficiary_name();
        }
        if(dao.getBeneficiary_account_number() != null){
            accountNumber = dao.getBeneficiary_account_number();
        }
        if(dao.getAddress() != null){
            address = dao.getAddress();
        }

        useDiscountPercent = dao.getIsUseDiscountPercent();

        latestPaymentDate = dao.getLatestPaymentDate();

        // The show flags are ints: the payment heading needs any of them non-zero, while each
        // payment section needs its own flag equal to exactly 1.
        showPayPal = dao.getInvIsShowPayPalOn();
        showBankTransfer = dao.getInvIsShowBankTransferOn();
        showCheques = dao.getInvIsShowChequesOn();

        // Captions come from preferences with localised resource strings as defaults, so a caption
        // the user renamed replaces the built-in one in the PDF.
        paymentInfoTitle = prefs.getString("paymentinfo_paymentinfo_textview", context.getResources().getString(R.string.paymentinfo));
        paypalTitle = prefs.getString("paymentinfo_viapaypal_textview", context.getResources().getString(R.string.paypal_address_title));
        checkTitle = prefs.getString("paymentinfo_bycheck_textview", context.getResources().getString(R.string.by_check_title));
        bankTransferTitle = prefs.getString("paymentinfo_banktransfer_textview", context.getResources().getString(R.string.bank_transfer_title));
        bankNameLabel = prefs.getString("paymentinfo_bankname_textview", context.getResources().getString(R.string.bankname));
        beneficiaryLabel = prefs.getString("paymentinfo_beneficiaryname_textview", context.getResources().getString(R.string.beneficiary));
        accountNumberLabel = prefs.getString("paymentinfo_accountnumber_textview", context.getResources().getString(R.string.accountnumber));
        otherLabel = context.getResources().getString(R.string.other);

        // Without a company record these contact fields stay empty strings; the header skips any
        // contact field that is null or empty.
        if (companyDao != null) {
            companyArea = companyDao.getAddressArea();
            companyCity = companyDao.getAddressCity();
            companyCountry = companyDao.getAddressCountry();
            contactName = companyDao.getCompanyContactName();
            companyPhone = companyDao.getCompanyPhoneNum();
            companyEmail = companyDao.getCompanyEmail();
            companyMobile = companyDao.getCompanyMobileNum();
            companyFax = companyDao.getCompanyFax();
            companyWebsite = companyDao.getAddressWebsite();
        }
    }

    /**
     * Returns a one-column table with the stamp image scaled to 100 by 50 points and, below it,
     * the paid date in the hint_paid colour at 11pt. When the path is blank, the file is missing
     * or iText cannot load it, the table is returned with no cells, so the caller adds nothing
     * visible.
     */
    private PdfPTable createPaidStampTable(){
        PdfPTable table = new PdfPTable(1);
        // Both left paddings derive from this base: 100 - 70 = 30 points for the image and 100 -
        // 48 = 52 points for the date text.
        float paddingLeft = 100.0f;
        if (paidStampPath != null && !paidStampPath.equals("") && new File(paidStampPath).exists()) {
            table.setWidthPercentage(100.0f);
            Image img = null;
            boolean isSuccess = true;
            try {
                img = Image.getInstance(paidStampPath);
            } catch (Exception e) {
                isSuccess = false;
            }
            if (isSuccess) {
                img.scaleAbsolute(100, 50);
                // The false argument keeps the image at the absolute 100 by 50 size set above
                // instead of fitting it to the cell width.
                PdfPCell stampCell = new PdfPCell(img,false);
                stampCell.setBorder(0);
                stampCell.setPaddingLeft(paddingLeft-70.0f);
                stampCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                stampCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                stampCell.setIndent(10.0f);
                table.addCell(stampCell);
                table.setWidthPercentage(100.0f);

                Font normalFont = new Font(baseFont, 11.0f, 0, new BaseColor(context.getResources().getColor(R.color.hint_paid)));
                Paragraph paragraph = new Paragraph(paidDateText,normalFont);
                PdfPCell cell = new PdfPCell(paragraph);
                cell.setBorderWidth(0.0f);
                cell.setUseAscender(true);
                cell.setUseDescender(true);
                cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setPaddingLeft(paddingLeft-48.0f);
                cell.setIndent(10.0f);
                table.addCell(cell);
                table.setWidthPercentage(100.0f);
            }

        }
        return table;
    }

    /**
     * Builds a one-column table holding the signature image, right-aligned with 220 points of
     * right padding; it has no cells when the path is blank, the file is missing or the image
     * fails to load.
     */
    private PdfPTable createSignatureTable(){
        PdfPTable table = new PdfPTable(1);
        float paddingRight = 220.0f;
        if (signaturePath != null && !signaturePath.equals("") && new File(signaturePath).exists()) {
            table.setWidthPercentage(100.0f);
            Image img = null;
            boolean isSuccess = true;
            try {
                img = Image.getInstance(signaturePath);
            } catch (Exception e) {
                isSuccess = false;
            }
            if (isSuccess) {
                // Fixed 90 by 30 points, so the signature is stretched to that box whatever its
                // own proportions are.
                img.scaleAbsolute(90, 30);
                AppLog.logSecondary("scaleAbsolute");
                PdfPCell signCell = new PdfPCell(img,false);
                signCell.setBorder(0);
                signCell.setPaddingRight(paddingRight);
                signCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                signCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                signCell.setIndent(10.0f);
                table.addCell(signCell);
            }

        }
        return table;
    }

    /**
     * Draws the logo straight onto the page's direct content, outside the normal flow; onEndPage
     * calls it for page 1 only. Three conditions must all hold: showLogo, showDefaultLogo and an
     * existing file at logoPath; a load failure draws nothing.
     */
    private void addLogo(PdfWriter pdfWriter,Document doc) throws DocumentException {
        if(showLogo){
            if(showDefaultLogo ){
                if (logoPath != null&& !"".equals(logoPath)&& new File(logoPath).exists()) {
                    Image logo = null;
                    boolean isSuccess = true;
                    try {
                        logo = Image.getInstance(logoPath);
                    } catch (Exception e) {
                        isSuccess = false;
                    }
                    if (isSuccess) {

                        // Tablet and phone branches share the template case: stored portrait
                        // width, height and x/y in points, used only when width and height are
                        // non-zero and neither coordinate equals -10000.
                        if (prefs.getBoolean("isPad", false)) {
                            if (templateDao != null
                                    && templateDao.getLogopdfwidth_PORTRAIT() != 0
                                    && templateDao.getLogopdfheight_PORTRAIT() != 0
                                    && templateDao.getLogopdf_x_PORTRAIT() != -10000
                                    && templateDao.getLogopdf_y_PORTRAIT() != -10000) {
                                logo.scaleAbsolute(templateDao.getLogopdfwidth_PORTRAIT(), templateDao.getLogopdfheight_PORTRAIT());
                                logo.setAbsolutePosition(templateDao.getLogopdf_x_PORTRAIT(), templateDao.getLogopdf_y_PORTRAIT());
                            } else {
                                // Tablet fallback: a 36dp square whose horizontal centre is x =
                                // 297 and whose top touches y = 842, the middle and top edge of an
                                // A4 page (595 by 842 points). At density 2, dpToPx(36) = 72.5, so
                                // x = 297 - 36.25 = 260.75 and y = 842 - 72.5 = 769.5.
                                logo.scaleAbsolute(dpToPx(36, context), dpToPx(36, context));
                                logo.setAbsolutePosition(297 - dpToPx(36, context) / 2, 842 - dpToPx(36, context));
                            }
                        } else {
                            if (templateDao != null
                                    && templateDao.getLogopdfwidth_PORTRAIT() != 0
                                    && templateDao.getLogopdfheight_PORTRAIT() != 0
                                    && templateDao.getLogopdf_x_PORTRAIT() != -10000
                                    && templateDao.getLogopdf_y_PORTRAIT() != -10000) {
                                logo.scaleAbsolute(templateDao.getLogopdfwidth_PORTRAIT(), templateDao.getLogopdfheight_PORTRAIT());
                                logo.setAbsolutePosition(templateDao.getLogopdf_x_PORTRAIT(), templateDao.getLogopdf_y_PORTRAIT());
                            } else {
                                // Phone fallback converts the pixel box from generatePdf into
                                // points with the factor page width / pageWidthPx. With a 1080px
                                // screen and a 168.5px box, width = 168.5 x 595 / 1080 ≈ 92.8 pt,
                                // height = width x bitmap height / bitmap width, and the lower
                                // edge is placed at 842 - logoBottom x 595 / 1080.
                                Bitmap bitmap = BitmapUtils.decodeFile(logoPath);
                                logo.scaleAbsolute((logoRight - logoLeft) * doc.getPageSize().getWidth() / pageWidthPx, ((logoRight - logoLeft)) * bitmap.getHeight() * doc.getPageSize().getWidth() / pageWidthPx / bitmap.getWidth());
                                logo.setAbsolutePosition(logoLeft * doc.getPageSize().getWidth() / pageWidthPx, doc.getPageSize().getHeight() - logoBottom * doc.getPageSize().getWidth() / pageWidthPx);
                            }
                        }
                        // Direct content draws over whatever the flowing tables put on the page,
                        // so the logo position is independent of the header layout.
                        PdfContentByte pdfContentByte = pdfWriter.getDirectContent();

                        pdfContentByte.addImage(logo);

                        pdfContentByte.stroke();//将logo绘进去
                    }
                }
            }
        }

    }

    /**
     * Builds the final width array: slot resultIndex starts with the full sum, every width after
     * deletedIndex is appended, and the slot is then set to the sum minus those appended widths,
     * so the first column absorbs all width not kept as a trailing column. Example: {1.0, 0.2,
     * 0.3, 0.3, 0.4}, sum 2.2, deletedIndex 1 gives {2.2 - 1.0 = 1.2, 0.3, 0.3, 0.4}.
     */
    private float[] adjustWidths(float[] widths, int deletedIndex,float widthSum, List<Float> resultWidthsList, int resultIndex ){
        resultWidthsList.add(resultIndex,widthSum);
        for (int i = deletedIndex+1; i < widths.length; i++) {
            resultWidthsList.add(widths[i]);
            widthSum = widthSum -widths[i];
        }
        // The slot is replaced only after the loop because the subtraction needs every appended
        // width first.
        resultWidthsList.set(resultIndex,widthSum);
        float[] columnWidths = new float[resultWidthsList.size()];
        for (int i = 0; i < resultWidthsList.size(); i++) {
            columnWidths[i] = resultWidthsList.get(i);
        }
        return columnWidths;
    }

    /**
     * Counts columns into deletedIndex (quantity, rate and amount when switched off, discount
     * while hideItemDiscount is false) and lets adjustWidths keep the widths after that index. The
     * result has 5 - deletedIndex widths; with every switch on and hideItemDiscount false that is
     * 4, matching the description, quantity, rate and amount cells.
     */
    private float[] buildColumnWidths5(float col0, float col1, float col2, float col3, float col4){
        float[] columnWidths = new float[]{col0, col1, col2, col3, col4};
        float width =  col0 + col1 + col2 + col3 + col4;
        int deletedIndex = 0;
        int resultIndex = 0;
        if (!showQuantity) {
            deletedIndex = deletedIndex +1;
        }

        if (!showRate) {
            deletedIndex = deletedIndex +1;
        }

        if (!hideItemDiscount) {
            deletedIndex = deletedIndex +1;
        }

        if(!showAmount){
            deletedIndex = deletedIndex +1;
        }

        // The capacity argument only presizes the list; its final length comes from the adds
        // inside adjustWidths.
        List<Float> resultWidthsList = new ArrayList<>(5-deletedIndex);
        return adjustWidths(columnWidths, deletedIndex, width,resultWidthsList, resultIndex);

    }

    /**
     * Same counting with the tax column added, giving 6 - deletedIndex widths. With all switches
     * on and both hide flags false, deletedIndex is 2 and the sum 2.3 becomes {2.3 - 1.0 = 1.3,
     * 0.3, 0.3, 0.4} for description, quantity, rate and amount.
     */
    private float[] buildColumnWidths6(float col0, float col1, float col2, float col3, float col4,float col5){
        float[] columnWidths = new float[]{col0, col1, col2, col3, col4,col5};
        float width =  col0 + col1 + col2 + col3 + col4+col5;
        int deletedIndex = 0;
        int resultIndex = 0;
        if (!showQuantity) {
            deletedIndex = deletedIndex +1;
        }

        if (!showRate) {
            deletedIndex = deletedIndex +1;
        }

        if (!hideItemDiscount) {
            deletedIndex = deletedIndex +1;
        }

        if (!hideItemTax) {
            deletedIndex = deletedIndex +1;
        }

        if(!showAmount){
            deletedIndex = deletedIndex +1;
        }

        List<Float> resultWidthsList = new ArrayList<>(6-deletedIndex);
        return adjustWidths(columnWidths, deletedIndex,width,resultWidthsList, resultIndex);

    }



    /**
     * Adds the item table as one single-column outer table: row 0 wraps the header table and is
     * marked as a header row, and each item becomes its own nested table inside one outer cell
     * with a bottom rule. taxType 3 uses the six-width layout with a tax column; every other value
     * uses five widths. size is the number of rows read from items, so it must not exceed
     * items.size().
     */
    private void addItemsTable(Context context,Document doc, int size) throws DocumentException {
        PdfPTable bodyTab = new PdfPTable(1);
        bodyTab.setWidthPercentage(100);
        if (taxType == 3) {
            float[] columnWidths = buildColumnWidths6(0.8f, 0.2f, 0.3f, 0.3f,0.3f, 0.4f);

            PdfPTable headTab = new PdfPTable(columnWidths);
            // textFont is shared state: 12pt bold here for the header, then replaced by 10pt
            // regular inside the row loop and reused by generatePdf afterwards.
            textFont = new Font(baseFont, 12.0f, 1, BaseColor.BLACK);
            Paragraph paragraph = new Paragraph(prefs.getString("items_description_textview", context.getResources().getString(R.string.description)), textFont);

            PdfPCell cell = new PdfPCell(paragraph);
            cell.setMinimumHeight(20.0f);
            cell.setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell.setBorderWidth(0.0f);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setPaddingLeft(5.0f);
            cell.setPaddingRight(5.0f);
            cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            headTab.addCell(cell);
            headTab.setWidthPercentage(100);

            // An optional header cell gets right padding only when no later column is shown,
            // mirroring the row cells below, where the same test also removes the right border.
            if (showQuantity) {
                Paragraph paragraph2 = new Paragraph(prefs.getString("items_quantity_textview", context.getResources().getString(R.string.qty)), textFont);
                PdfPCell cell2 = new PdfPCell(paragraph2);
                cell2.setBorder(0);
                cell2.setUseAscender(true);
                cell2.setUseDescender(true);
                cell2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell2.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                cell2.setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                if (!showAmount && !hideItemTax && !hideItemDiscount && !showRate) {
                    cell2.setPaddingRight(5.0f);
                }
                headTab.addCell(cell2);
                headTab.setWidthPercentage(100);
            }
            if (showRate) {
                Paragraph paragraph2 = new Paragraph(prefs.getString("items_rate_textview", context.getResources().getString(R.string.rate)),textFont);
                PdfPCell cell2 = new PdfPCell(paragraph2);
                cell2.setBorder(0);
                cell2.setUseAscender(true);
                cell2.setUseDescender(true);
                cell2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell2.setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                cell2.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                if (!showAmount && !hideItemTax && !hideItemDiscount) {
                    cell2.setPaddingRight(5.0f);
                }
                headTab.addCell(cell2);
                headTab.setWidthPercentage(100);
            }
            // The discount header is added while hideItemDiscount is true, and the width builders
            // count the same flag in the opposite sense, so header cells, row cells and column
            // widths stay equal in number.
            if (hideItemDiscount) {
                Paragraph paragraph2 = new Paragraph(prefs.getString("items_discount_textview", context.getResources().getString(R.string.discount)), textFont);
                PdfPCell cell2 = new PdfPCell(paragraph2);
                cell2.setBorder(0);
                cell2.setUseAscender(true);
                cell2.setUseDescender(true);
                cell2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell2.setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                cell2.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                if (!showAmount && !hideItemTax) {
                    cell2.setPaddingRight(5.0f);
                }
                headTab.addCell(cell2);
                headTab.setWidthPercentage(100);
            }
            if (hideItemTax) {
                Paragraph paragraph2 = new Paragraph(context.getResources().getString(R.string.tax), textFont);
                PdfPCell cell2 = new PdfPCell(paragraph2);
                cell2.setBorder(0);
                cell2.setUseAscender(true);
                cell2.setUseDescender(true);
                cell2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell2.setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                cell2.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                if (!showAmount) {
                    cell2.setPaddingRight(5.0f);
                }
                headTab.addCell(cell2);
                headTab.setWidthPercentage(100);
            }
            if (showAmount) {
                Paragraph paragraph2 = new Paragraph(prefs.getString("items_amount_textview", context.getResources().getString(R.string.amount)), textFont);
                PdfPCell cell2 = new PdfPCell(paragraph2);
                cell2.setBorder(0);
                cell2.setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                cell2.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                cell2.setUseAscender(true);
                cell2.setUseDescender(true);
                cell2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell2.setPaddingRight(5.0f);
                headTab.addCell(cell2);
                headTab.setWidthPercentage(100);
            }

            PdfPCell headCell = new PdfPCell();
            headCell.setMinimumHeight(20.0f);
            headCell.addElement(headTab);
            headCell.setBorder(0);
            headCell.setBorderWidth(0.0f);
            headCell.setColspan(1);

            bodyTab.addCell(headCell);
            // Marks the wrapped header as the outer table's header row, which iText repeats at the
            // top of each page the table spans.
            bodyTab.setHeaderRows(1);


            for (int i = 0; i < size; i++) {
                // Widths are rebuilt for each row from the same switches as the header, so every
                // row table has the same number of columns as the header table.
                float[] rowWidths = buildColumnWidths6(0.8f, 0.2f, 0.3f, 0.3f,0.3f, 0.4f);
                PdfPTable itemTab = new PdfPTable(rowWidths);
                PdfPCell cell1 = new PdfPCell();
                cell1.setBorder(0);
                cell1.setUseAscender(true);
                cell1.setUseDescender(true);
                cell1.setBorderWidth(0.0f);
                cell1.setBorderWidthBottom(1.0f);
                cell1.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                cell1.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);

                textFont = new Font(baseFont, 10.0f, 0, new BaseColor(context.getResources().getColor(R.color.textcolor_1)));

                String description = "";
                double itemTotal = 0.00;
                // Base total is quantity times rate, e.g. 20 x 649.00 = 12980.00. parseDouble
                // throws on a null or non-numeric quantity or rate, which aborts the whole table;
                // this parse happens for Time rows too, before their total is replaced below.
                itemTotal = Double.parseDouble(items.get(i).getNowQuantity())
                        * Double.parseDouble(items.get(i).getCurrentRate());
                // A null status counts as Item. Time rows append the formatted creation date and
                // charge rate x (hours + minutes / 60), e.g. 40.00 x (2 + 30 / 60) = 100.00;
                // Expense rows append the expense group after a dash.
                if (items.get(i).getLogStatus()==null||"Item".equals(items.get(i).getLogStatus())) {
                    description = items.get(i).getLogDescription();
                } else if ("Time".equals(items.get(i).getLogStatus())) {
                    description = items.get(i).getLogDescription()+"-"+AppUtils.formatDate(AppUtils.parseDate(items.get(i).getTimeCreateTime()), prefs.getInt("Date_formatIndex",5));
                    itemTotal = Double.parseDouble(items.get(i).getCurrentRate())
                            * (items.get(i).getLogHours()+items.get(i).getLogMinutes()/60.00);
                }else if ("Expense".equals(items.get(i).getLogStatus())) {
                    description = items.get(i).getLogDescription()+"-"+items.get(i).getExpenseGroup();
                }

                // Rows whose taxable flag is present and not 1 get a leading '*' and set
                // hasNonTaxableItem, except under taxType 4; all other rows get a leading space.
                if((items.get(i) != null)
                        && (items.get(i).getTaxable() != null)
                        && (items.get(i).getTaxable() != 1)
                        && taxType != 4){
                    description = "*"+description;
                    hasNonTaxableItem = true;
                } else {
                    description = " "+description;
                }

                Paragraph pagraphor = new Paragraph(description, textFont);
                PdfPCell cell0 = new PdfPCell(pagraphor);
                cell0.setMinimumHeight(25.0f);
                cell0.setPaddingTop(5.0f);
                cell0.setPaddingBottom(5.0f);
                cell0.setBorderWidth(0.0f);
                cell0.setBorderWidthRight(1.0f);
                cell0.setLeading(1.0f, 1.2f);
                cell0.setPaddingLeft(5.0f);
                cell0.setPaddingRight(5.0f);
                cell0.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                cell0.setUseAscender(true);
                cell0.setUseDescender(true);
                cell0.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                itemTab.addCell(cell0);
                itemTab.setWidthPercentage(100);

                // Quantity text is the formatted quantity plus unit for Item and Expense rows,
                // e.g. '3 kg', and hours and minutes for Time rows, e.g. '2h 30m'; any other
                // status leaves the cell empty.
                if (showQuantity) {
                    String itemRate = "";
                    if (items.get(i).getLogStatus()==null||"Item".equals(items.get(i).getLogStatus())) {
                        itemRate = AppUtils.formatQuantity(items.get(i).getNowQuantity())
                                + (((items.get(i).getLogUnit() != null && !"".equals(items.get(i).getLogUnit()))) ? " " + items.get(i).getLogUnit() : "");
                    } else if ("Time".equals(items.get(i).getLogStatus())) {
                        itemRate = items.get(i).getLogHours() + "h " + items.get(i).getLogMinutes() + "m";
                    }  else if ("Expense".equals(items.get(i).getLogStatus())) {
                        itemRate = AppUtils.formatQuantity(items.get(i).getNowQuantity())
                                + (((items.get(i).getLogUnit() != null && !"".equals(items.get(i).getLogUnit()))) ? " " + items.get(i).getLogUnit() : "");
                    }
                    Paragraph paragraph2 = new Paragraph(itemRate, textFont);
                    PdfPCell cell2 = new PdfPCell(paragraph2);
                    cell2.setBorder(0);
                    cell2.setBorderWidthRight(1.0f);
                    cell2.setPaddingRight(5.0f);
                    cell2.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                    cell2.setUseAscender(true);
                    cell2.setUseDescender(true);
                    cell2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell2.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                    // When no later column is shown this cell drops its right border, so the row
                    // does not end with a divider line.
                    if (!showAmount && !hideItemTax && !hideItemDiscount && !showRate) {
                        cell2.setPaddingRight(5.0f);
                        cell2.setBorderWidthRight(0.0f);
                    }
                    itemTab.addCell(cell2);
                    itemTab.setWidthPercentage(100);
                }
                if (showRate) {
                    // The rate string is parsed again with Double.valueOf and then formatted as an
                    // amount with the currency symbol.
                    Paragraph paragraph3 = new Paragraph(AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(items.get(i).getCurrentRate()))), textFont);
                    PdfPCell cell3 = new PdfPCell(paragraph3);
                    cell3.setBorder(0);
                    cell3.setBorderWidthRight(1.0f);
                    cell3.setPaddingRight(5.0f);
                    cell3.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                    cell3.setUseAscender(true);
                    cell3.setUseDescender(true);
                    cell3.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell3.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                    if (!showAmount && !hideItemTax && !hideItemDiscount) {
                        cell3.setPaddingRight(5.0f);
                        cell3.setBorderWidthRight(0.0f);
                    }
                    itemTab.addCell(cell3);
                    itemTab.setWidthPercentage(100);

                }

                // Flat discount when the row's percent switch is 0, e.g. '5.00'; otherwise a
                // percent of the base total, e.g. 10% of 100.00 = 10.00. It is computed even when
                // the discount column is not shown, because the amount column subtracts it.
                double discountTotal = 0.00;
                if(items.get(i).getIsUseDiscountPercent() == 0){
                    discountTotal = Double.parseDouble(items.get(i).getItemDiscount());
                }else {
                    discountTotal = (items.get(i).getItemDiscountPercent() / 100.00) * itemTotal;
                }
                if (hideItemDiscount) {
                    Paragraph paragraph4 = new Paragraph(AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(discountTotal))), textFont);
                    PdfPCell cell4 = new PdfPCell(paragraph4);
                    cell4.setBorder(0);
                    cell4.setBorderWidthRight(1.0f);
                    cell4.setPaddingRight(5.0f);
                    cell4.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                    cell4.setUseAscender(true);
                    cell4.setUseDescender(true);
                    cell4.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell4.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                    if (!showAmount && !hideItemTax) {
                        cell4.setPaddingRight(5.0f);
                        cell4.setBorderWidthRight(0.0f);
                    }
                    itemTab.addCell(cell4);
                    itemTab.setWidthPercentage(100);

                }
                if (hideItemTax) {
                    // The tax cell shows the row's tax total and, on a second line, its percent in
                    // parentheses; a row whose taxable flag is present and not 1 shows a formatted
                    // zero instead.
                    String itemTax = AppUtils.formatCurrency(currency, AppUtils.formatAmount(items.get(i).getLogTaxTotal())) + "\n(" + AppUtils.formatPercent(items.get(i).getLogTaxPercent()) + "%)";
                    if((items.get(i) != null)
                            && (items.get(i).getTaxable() != null)
                            && (items.get(i).getTaxable() != 1)){
                        itemTax = AppUtils.formatCurrency(currency,"0.00");
                    }
                    Paragraph paragraph5 = new Paragraph(AppUtils.formatCurrency(currency,itemTax), textFont);
                    PdfPCell cell5 = new PdfPCell(paragraph5);
                    cell5.setBorder(0);
                    cell5.setBorderWidthRight(1.0f);
                    cell5.setPaddingRight(5.0f);
                    cell5.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                    cell5.setUseAscender(true);
                    cell5.setUseDescender(true);
                    cell5.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell5.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                    if (!showAmount) {
                        cell5.setPaddingRight(5.0f);
                        cell5.setBorderWidthRight(0.0f);
                    }
                    itemTab.addCell(cell5);
                    itemTab.setWidthPercentage(100);

                }

                if (showAmount) {
                    // Amount is base total minus discount for all three statuses, e.g. 100.00 -
                    // 10.00 = 90.00; an unrecognised status leaves the cell empty.
                    String itemTotalStr = "";
                    if (items.get(i).getLogStatus()==null||"Item".equals(items.get(i).getLogStatus())) {
                        itemTotalStr = AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(itemTotal-discountTotal)));
                    } else if ("Time".equals(items.get(i).getLogStatus())) {
                        itemTotalStr = AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(itemTotal-discountTotal)));
                    }  else if ("Expense".equals(items.get(i).getLogStatus())) {
                        itemTotalStr = AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(itemTotal-discountTotal)));
                    }

                    Paragraph paragraph5 = new Paragraph(itemTotalStr, textFont);
                    PdfPCell cell5 = new PdfPCell(paragraph5);
                    cell5.setBorder(0);
                    cell5.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                    cell5.setUseAscender(true);
                    cell5.setUseDescender(true);
                    cell5.setPaddingRight(5.0f);
                    cell5.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                    cell5.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    itemTab.addCell(cell5);
                    itemTab.setWidthPercentage(100);
                }
                // The row table sits in one outer cell, so the bottom rule spans the full table
                // width regardless of how many columns are shown.
                cell1.addElement(itemTab);
                bodyTab.addCell(cell1);
            }
        }else{
            // Five-width layout for every taxType except 3: same header and rows as above without
            // the tax column, with the description weighted 1.0 instead of 0.8.
            float[] columnWidths = buildColumnWidths5(1.0f,0.2f, 0.3f, 0.3f, 0.4f);

            PdfPTable headTab = new PdfPTable(columnWidths);
            textFont = new Font(baseFont, 12.0f, 1, BaseColor.BLACK);
            Paragraph paragraph = new Paragraph(prefs.getString("items_description_textview", context.getResources().getString(R.string.description)), textFont);

            PdfPCell cell = new PdfPCell(paragraph);
            cell.setMinimumHeight(20.0f);
            cell.setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell.setBorderWidth(0.0f);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setPaddingLeft(5.0f);
            cell.setPaddingRight(5.0f);
            cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            headTab.addCell(cell);
            headTab.setWidthPercentage(100);

            if (showQuantity) {
                Paragraph paragraph2 = new Paragraph(prefs.getString("items_quantity_textview", context.getResources().getString(R.string.qty)), textFont);
                PdfPCell cell2 = new PdfPCell(paragraph2);
                cell2.setBorder(0);
                cell2.setUseAscender(true);
                cell2.setUseDescender(true);
                cell2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell2.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                cell2.setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                if (!showAmount && !hideItemDiscount && !showRate) {
                    cell2.setPaddingRight(5.0f);
                }
                headTab.addCell(cell2);
                headTab.setWidthPercentage(100);
            }
            if (showRate) {
                Paragraph paragraph2 = new Paragraph(prefs.getString("items_rate_textview", context.getResources().getString(R.string.rate)), textFont);
                PdfPCell cell2 = new PdfPCell(paragraph2);
                cell2.setBorder(0);
                cell2.setUseAscender(true);
                cell2.setUseDescender(true);
                cell2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell2.setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                cell2.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                if (!showAmount && !hideItemDiscount) {
                    cell2.setPaddingRight(5.0f);
                }
                headTab.addCell(cell2);
                headTab.setWidthPercentage(100);
            }
            if (hideItemDiscount) {
                Paragraph paragraph2 = new Paragraph(prefs.getString("items_discount_textview", context.getResources().getString(R.string.discount)), textFont);
                PdfPCell cell2 = new PdfPCell(paragraph2);
                cell2.setBorder(0);
                cell2.setUseAscender(true);
                cell2.setUseDescender(true);
                cell2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell2.setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                cell2.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                if (!showAmount) {
                    cell2.setPaddingRight(5.0f);
                }
                headTab.addCell(cell2);
                headTab.setWidthPercentage(100);
            }
            if (showAmount) {
                Paragraph paragraph2 = new Paragraph(prefs.getString("items_amount_textview", context.getResources().getString(R.string.amount)), textFont);
                PdfPCell cell2 = new PdfPCell(paragraph2);
                cell2.setBorder(0);
                cell2.setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                cell2.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                cell2.setUseAscender(true);
                cell2.setUseDescender(true);
                cell2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell2.setPaddingRight(5.0f);
                headTab.addCell(cell2);
                headTab.setWidthPercentage(100);
            }

            PdfPCell headCell = new PdfPCell();
            headCell.setMinimumHeight(20.0f);
            headCell.addElement(headTab);
            headCell.setBorder(0);
            headCell.setBorderWidth(0.0f);
            headCell.setColspan(1);

            bodyTab.addCell(headCell);
            bodyTab.setHeaderRows(1);


            for (int i = 0; i < size; i++) {
                float[] rowWidths = buildColumnWidths5(1.0f, 0.2f, 0.3f, 0.3f, 0.4f);
                PdfPTable itemTab = new PdfPTable(rowWidths);
                PdfPCell cell1 = new PdfPCell();
                cell1.setBorder(0);
                cell1.setUseAscender(true);
                cell1.setUseDescender(true);
                cell1.setBorderWidth(0.0f);
                cell1.setBorderWidthBottom(1.0f);
                cell1.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                cell1.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);

                textFont = new Font(baseFont, 10.0f, 0, new BaseColor(context.getResources().getColor(R.color.textcolor_1)));

                String description = "";
                double itemTotal = 0.00;
                // Same base total, Time formula and later discount rule as the six-column branch;
                // see the worked numbers there.
                itemTotal = Double.parseDouble(items.get(i).getNowQuantity())
                        * Double.parseDouble(items.get(i).getCurrentRate());
                if (items.get(i).getLogStatus()==null||"Item".equals(items.get(i).getLogStatus())) {
                    description = items.get(i).getLogDescription();
                } else if ("Time".equals(items.get(i).getLogStatus())) {
                    description = items.get(i).getLogDescription()+"-"+AppUtils.formatDate(AppUtils.parseDate(items.get(i).getTimeCreateTime()), prefs.getInt("Date_formatIndex",5));
                    itemTotal = Double.parseDouble(items.get(i).getCurrentRate())
                            * (items.get(i).getLogHours()+items.get(i).getLogMinutes()/60.00);
                }else if ("Expense".equals(items.get(i).getLogStatus())) {
                    description = items.get(i).getLogDescription()+"-"+items.get(i).getExpenseGroup();
                }

                // Same '*' rule as the six-column branch; together these are the only places that
                // set hasNonTaxableItem.
                if((items.get(i) != null)
                        && (items.get(i).getTaxable() != null)
                        && (items.get(i).getTaxable() != 1)
                        && taxType != 4){
                    description = "*"+description;
                    hasNonTaxableItem = true;
                }else {
                    description = " "+description;
                }

                Paragraph pagraphor = new Paragraph(description, textFont);
                PdfPCell cell0 = new PdfPCell(pagraphor);
                cell0.setMinimumHeight(25.0f);
                cell0.setPaddingTop(5.0f);
                cell0.setPaddingBottom(5.0f);
                cell0.setBorderWidth(0.0f);
                cell0.setBorderWidthRight(1.0f);
                cell0.setLeading(1.0f, 1.2f);
                cell0.setPaddingLeft(5.0f);
                cell0.setPaddingRight(5.0f);
                cell0.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                cell0.setUseAscender(true);
                cell0.setUseDescender(true);
                cell0.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                itemTab.addCell(cell0);
                itemTab.setWidthPercentage(100);

                if (showQuantity) {
                    String itemRate = "";
                    if (items.get(i).getLogStatus()==null||"Item".equals(items.get(i).getLogStatus())) {
                        itemRate = AppUtils.formatQuantity(items.get(i).getNowQuantity())
                                + (((items.get(i).getLogUnit() != null && !"".equals(items.get(i).getLogUnit()))) ? " " + items.get(i).getLogUnit() : "");
                    } else if ("Time".equals(items.get(i).getLogStatus())) {
                        itemRate = items.get(i).getLogHours() + "h " + items.get(i).getLogMinutes() + "m";
                    }  else if ("Expense".equals(items.get(i).getLogStatus())) {
                        itemRate = AppUtils.formatQuantity(items.get(i).getNowQuantity())
                                + (((items.get(i).getLogUnit() != null && !"".equals(items.get(i).getLogUnit()))) ? " " + items.get(i).getLogUnit() : "");
                    }
                    Paragraph paragraph2 = new Paragraph(itemRate, textFont);
                    PdfPCell cell2 = new PdfPCell(paragraph2);
                    cell2.setBorder(0);
                    cell2.setBorderWidthRight(1.0f);
                    cell2.setPaddingRight(5.0f);
                    cell2.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                    cell2.setUseAscender(true);
                    cell2.setUseDescender(true);
                    cell2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell2.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                    if (!showAmount && !hideItemDiscount && !showRate) {
                        cell2.setPaddingRight(5.0f);
                        cell2.setBorderWidthRight(0.0f);
                    }
                    itemTab.addCell(cell2);
                    itemTab.setWidthPercentage(100);
                }
                if (showRate) {
                    Paragraph paragraph3 = new Paragraph(AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(items.get(i).getCurrentRate()))), textFont);
                    PdfPCell cell3 = new PdfPCell(paragraph3);
                    cell3.setBorder(0);
                    cell3.setBorderWidthRight(1.0f);
                    cell3.setPaddingRight(5.0f);
                    cell3.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                    cell3.setUseAscender(true);
                    cell3.setUseDescender(true);
                    cell3.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell3.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                    if (!showAmount && !hideItemDiscount) {
                        cell3.setPaddingRight(5.0f);
                        cell3.setBorderWidthRight(0.0f);
                    }
                    itemTab.addCell(cell3);
                    itemTab.setWidthPercentage(100);

                }

                double discountTotal = 0.00;
                if(items.get(i).getIsUseDiscountPercent() ==0){
                    discountTotal = Double.parseDouble(items.get(i).getItemDiscount());
                }else {
                    discountTotal = (items.get(i).getItemDiscountPercent() / 100.00) * itemTotal;
                }
                if (hideItemDiscount) {
                    Paragraph paragraph4 = new Paragraph(AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(discountTotal))), textFont);
                    PdfPCell cell4 = new PdfPCell(paragraph4);
                    cell4.setBorder(0);
                    cell4.setBorderWidthRight(1.0f);
                    cell4.setPaddingRight(5.0f);
                    cell4.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                    cell4.setUseAscender(true);
                    cell4.setUseDescender(true);
                    cell4.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell4.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                    if (!showAmount) {
                        cell4.setPaddingRight(5.0f);
                        cell4.setBorderWidthRight(0.0f);
                    }
                    itemTab.addCell(cell4);
                    itemTab.setWidthPercentage(100);

                }

                if (showAmount) {
                    String itemTotalStr = "";
                    if (items.get(i).getLogStatus()==null||"Item".equals(items.get(i).getLogStatus())) {
                        itemTotalStr = AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(itemTotal-discountTotal)));
                    } else if ("Time".equals(items.get(i).getLogStatus())) {
                        itemTotalStr = AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(itemTotal-discountTotal)));
                    }  else if ("Expense".equals(items.get(i).getLogStatus())) {
                        itemTotalStr = AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(itemTotal-discountTotal)));
                    }

                    Paragraph paragraph5 = new Paragraph(itemTotalStr, textFont);
                    PdfPCell cell5 = new PdfPCell(paragraph5);
                    cell5.setBorder(0);
                    cell5.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                    cell5.setUseAscender(true);
                    cell5.setUseDescender(true);
                    cell5.setPaddingRight(5.0f);
                    cell5.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                    cell5.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    itemTab.addCell(cell5);
                    itemTab.setWidthPercentage(100);
                }
                cell1.addElement(itemTab);
                bodyTab.addCell(cell1);
            }
        }

        // The outer table is added in one call; iText splits it across pages by row and repeats
        // the wrapped header row on each new page.
        doc.add(bodyTab);
    }

    /**
     * Writes the whole document in one pass: choose the output file and record its path in
     * preferences, open the writer with this object as page listener, work out the logo box, then
     * add header, client rows, shipping rows, item table, notes, payment info, totals and
     * attachment pages, and finally store the page count and close. It relies on a constructor
     * having filled every field; it also changes some of them, such as the client and shipping
     * address lines.
     */
    @SuppressLint("DefaultLocale")
    public void generatePdf(Context context) throws DocumentException, IOException {
        // Read first because the width builders and addItemsTable use these switches, and both the
        // header and every row must see the same values.
        showQuantity = prefs.getBoolean("quantity_switch", true);
        showRate = prefs.getBoolean("rate_switch", true);
        showAmount = prefs.getBoolean("amount_switch", true);

        Rectangle rect = new Rectangle(PageSize.A4);
        rect.setBackgroundColor(BaseColor.WHITE);
        // AppUtils.toFileName gives the only variable part of non-preview file names, e.g. the
        // invoice file is 'Invoice ' plus that value plus '.pdf' in the Invoices_PDF folder.
        String invoiceNo = AppUtils.toFileName(invoiceNumber);
        FileOutputStream fileOutputStream = null;
        // A4 page with margins of 30 left, 30 right, 40 top and 50 bottom; the footer drawn at y =
        // 20 lies inside the 50-point bottom margin.
        Document document = new Document(rect,30,30,40,50);
        // Each type writes to its own folder under InvoiceFiles.getStorageRoot and stores the same
        // path as preview_pdf_path; non-preview runs also store a localised type-and-number title.
        // Preview mode overwrites one fixed Invoice_simple.pdf. FileOutputStream throws if the
        // folder does not exist.
        if("Invoice".equals(invoiceType)){
            if(previewMode){
                fileOutputStream =
                        new FileOutputStream(InvoiceFiles.getStorageRoot(application) +"/TinyInvoice/PDF/Invoices_PDF/Invoice_simple.pdf");
                prefsEditor.putString("preview_pdf_path",InvoiceFiles.getStorageRoot(application) +"/TinyInvoice/PDF/Invoices_PDF/Invoice_simple.pdf");
            }else {
                fileOutputStream =
                        new FileOutputStream(InvoiceFiles.getStorageRoot(application) +"/TinyInvoice/PDF/Invoices_PDF/Invoice "+invoiceNo+".pdf");
                prefsEditor.putString("preview_pdf_path",InvoiceFiles.getStorageRoot(application) +"/TinyInvoice/PDF/Invoices_PDF/Invoice "+invoiceNo+".pdf");
                prefsEditor.putString("invoiceType_and_Number",context.getResources().getString(R.string.invoice)+" "+invoiceNumber);
            }

        }else if("Estimate".equals(invoiceType)){
            prefsEditor.putString("preview_pdf_path",InvoiceFiles.getStorageRoot(application) +"/TinyInvoice/PDF/Estimate_PDF/Estimates "+invoiceNo+".pdf");
            prefsEditor.putString("invoiceType_and_Number",context.getResources().getString(R.string.estimate)+" "+invoiceNumber);
            fileOutputStream =
                    new FileOutputStream(InvoiceFiles.getStorageRoot(application) +"/TinyInvoice/PDF/Estimate_PDF/Estimates "+invoiceNo+".pdf");
        }else if("Purchase Order".equals(invoiceType)){
            prefsEditor.putString("preview_pdf_path",InvoiceFiles.getStorageRoot(application) +"/TinyInvoice/PDF/PurchaseOrders_PDF/purchase Orders "+invoiceNo+".pdf");
            prefsEditor.putString("invoiceType_and_Number",context.getResources().getString(R.string.purchase_order)+" "+invoiceNumber);
            fileOutputStream =
                    new FileOutputStream(InvoiceFiles.getStorageRoot(application) +"/TinyInvoice/PDF/PurchaseOrders_PDF/purchase Orders "+invoiceNo+".pdf");
        } else if("Credit Memo".equals(invoiceType)
                ||invoiceType.equals("CreditMemos")){
            prefsEditor.putString("invoiceType_and_Number",context.getResources().getString(R.string.creditmemo)+" "+invoiceNumber);
            prefsEditor.putString("preview_pdf_path",InvoiceFiles.getStorageRoot(application) +"/TinyInvoice/PDF/CreditMemos_PDF/Credit Memos "+invoiceNo+".pdf");
            fileOutputStream =
                    new FileOutputStream(InvoiceFiles.getStorageRoot(application) +"/TinyInvoice/PDF/CreditMemos_PDF/Credit Memos "+invoiceNo+".pdf");
        }

        // commit() writes the preferences synchronously, so the new path is stored before the PDF
        // itself is written.
        prefsEditor.commit();

        PdfWriter pdfWriter = PdfWriter.getInstance(document, fileOutputStream);
        // The listener is set before open() because onOpenDocument creates the footer template
        // that every later onEndPage call places.
        pdfWriter.setPageEvent(this);
        document.open();


        // Captured right after opening and before any content, since addLogo divides by this width
        // when page 1 ends.
        pageWidthPx = context.getResources().getDisplayMetrics().widthPixels;
        // 得到实际的apk页面高度
        contentHeightPx = context.getResources().getDisplayMetrics().heightPixels - MyApplication.statusBarHeight;
        contentHeightPx = contentHeightPx - dpToPx(70, context);

        // Template logo box: left and right are used as stored, top and bottom are moved up by
        // 200dp; used only when none of the four values equals -10000.
        if (templateDao != null
                && templateDao.getLogoleft() != -10000
                && templateDao.getLogotop() != -10000
                && templateDao.getLogoright() != -10000
                && templateDao.getLogobottom() != -10000) {
            logoLeft = templateDao.getLogoleft();
            logoTop =  templateDao.getLogotop()-dpToPx(200, context);
            logoRight = templateDao.getLogoright();
            logoBottom = templateDao.getLogobottom()-dpToPx(200, context);
        } else {
            // Fallback box: 56dp wide, centred on the screen width, with height following the
            // bitmap's proportions. E.g. width 1080px and density 3: dpToPx(56) = 168.5, left =
            // (1080 - 168.5) / 2 = 455.75, right = 624.25, and a 400 by 200 bitmap gives bottom =
            // 168.5 x 200 / 400 = 84.25.
            if (logoPath != null && !"".equals(logoPath)) {
                File logoFile = new File(logoPath);
                if (logoFile.exists()) {
                    Uri uri = Uri.fromFile(logoFile);
                    if (uri != null) {
                        ContentResolver contentResolver = context.getContentResolver();
                        InputStream inputStream = contentResolver.openInputStream(uri);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        logoLeft = (pageWidthPx - dpToPx(56, context))/2;
                        logoTop = 0.0f;
                        logoRight = logoLeft + dpToPx(56, context);
                        logoBottom = logoTop + dpToPx(56, context) * bitmap.getHeight() / bitmap.getWidth();
                    }
                }
            }
        }

        // Maps the saved colour index to a colour resource for the large title; an index outside 1
        // to 11 leaves accentColor null.
        switch (pdfColorIndex) {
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

        // boldFont is reassigned several times further down (13pt for the payment heading, 11pt
        // for section titles and summary labels, 13pt for the final row), so each use takes the
        // size assigned most recently.
        boldFont = new Font(baseFont, 10.0f, 1, BaseColor.BLACK);

        /** Header */
        float[] columnWidth1 = {6.0f, 5.0f};
        // Header: the left column holds the title and company name, the right column the company
        // details, in a 6:5 width ratio.
        PdfPTable tableHead = new PdfPTable(columnWidth1);
        tableHead.getDefaultCell().setMinimumHeight(80.0f);
        PdfPCell cell0 = new PdfPCell();
        cell0.setBorder(0);
        cell0.setUseAscender(true);
        cell0.setUseDescender(true);
        cell0.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);

        float[] click_title_float1 = new float[]{1.0f};
        PdfPTable table11 = new PdfPTable(click_title_float1);



        textFont  = new Font(baseFont, 45.0f, 1, accentColor);
        String headerColor = "";
        String billToLabel = "";
        // Title text, bill-to label and the paid row depend on type: only Invoice uses the Bill To
        // label and shows the paid row, the others use the For label. Each title can be switched
        // off, leaving an empty string, and is upper-cased, e.g. 'Estimate' becomes 'ESTIMATE'.
        if ("Invoice".equals(invoiceType)) {
            headerColor = (prefs.getBoolean("invoice_switch", true)) ? prefs.getString("headers_invoice_textview", context.getResources().getString(R.string.invoice)).toUpperCase() : "";
            billToLabel = prefs.getString("headers_billto_textview", context.getResources().getString(R.string.billto));
            showPaidRow = true;
        } else if ("Estimate".equals(invoiceType)) {
            headerColor = (prefs.getBoolean("estimate_switch", true)) ? prefs.getString("headers_estimate_textview", context.getResources().getString(R.string.estimate)).toUpperCase() : "";
            billToLabel = prefs.getString("headers_for_textview", context.getResources().getString(R.string.for1));
            showPaidRow = false;
        } else if ("Purchase Order".equals(invoiceType)) {
            headerColor = (prefs.getBoolean("purchase_order_switch", true)) ? prefs.getString("headers_purchaseprder_textview", context.getResources().getString(R.string.purchase_order)).toUpperCase() : "";
            billToLabel = prefs.getString("headers_for_textview", context.getResources().getString(R.string.for1));
            showPaidRow = false;
        }else{
            headerColor = (prefs.getBoolean("credit_memo_switch", true)) ? prefs.getString("headers_CreditMomes_textview", context.getResources().getString(R.string.creditmemo)).toUpperCase() : "";
            billToLabel = prefs.getString("headers_for_textview", context.getResources().getString(R.string.for1));
            showPaidRow = false;
        }

        Paragraph paragraphtitle = new Paragraph(headerColor, textFont);
        PdfPCell cell = new PdfPCell(paragraphtitle);
        cell.setMinimumHeight(30.0f);
        cell.setBorderWidth(0.0f);
        cell.setUseAscender(true);
        cell.setUseDescender(true);
        cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        table11.addCell(cell);
        table11.setWidthPercentage(100);

        textFont  = new Font(baseFont, 26.0f, 0);
        // The company name prints only while business_name_switch is on; otherwise an empty cell
        // keeps the header's second row.
        String companyNamestr = (prefs.getBoolean("business_name_switch", true)) ? companyName : "";
        Paragraph paragraphName = new Paragraph(companyNamestr, textFont);
        PdfPCell cell1 = new PdfPCell(paragraphName);
        cell1.setMinimumHeight(30.0f);
        cell1.setBorderWidth(0.0f);
        cell1.setUseAscender(true);
        cell1.setUseDescender(true);
        cell1.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        table11.addCell(cell1);
        table11.setWidthPercentage(100);

        cell0.addElement(table11);
        tableHead.addCell(cell0);
        tableHead.setWidthPercentage(100);

        PdfPCell cell2 = new PdfPCell();
        cell2.setBorder(0);
        cell2.setUseAscender(true);
        cell2.setUseDescender(true);
        cell2.setPaddingTop(15.0f);
        cell2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);

        float[] click_title_float2 = new float[]{1.0f};
        PdfPTable table12 = new PdfPTable(click_title_float2);
        table12.setWidthPercentage(100);

        PdfPCell cell9 = new PdfPCell();
        cell9.setMinimumHeight(6.0f);
        cell9.setBorderWidth(0.0f);
        cell9.setUseAscender(true);
        cell9.setUseDescender(true);
        cell9.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        cell9.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        // cell9 is one cell object reused for every detail line: its phrase is replaced and the
        // cell added again, giving one right-aligned row per line in table12.
        smallFont = new Font(baseFont, 10.0f, 0, new BaseColor(context.getResources().getColor(R.color.black)));
        String cityCountrystr = "";
        if(companyArea!=null&&!"".equals(companyArea)){
            cityCountrystr = companyArea;
            Paragraph paragraph1 = new Paragraph(cityCountrystr, smallFont);
            cell9.setPhrase(paragraph1);

            table12.addCell(cell9);

        }
        cityCountrystr = "";
        if(companyCity!=null&&!"".equals(companyCity)){
            cityCountrystr = companyCity;
            Paragraph paragraph1 = new Paragraph(cityCountrystr, smallFont);
            cell9.setPhrase(paragraph1);

            table12.addCell(cell9);

        }
        cityCountrystr = "";
        if(companyCountry!=null&&!"".equals(companyCountry)){


            cityCountrystr = companyCountry;
            Paragraph paragraph1 = new Paragraph(cityCountrystr, smallFont);
            cell9.setPhrase(paragraph1);

            table12.addCell(cell9);

        }
        cityCountrystr = "";
        // Null or empty lines are skipped, so blank lines in the company text add no rows.
        for (int i = 0; i < companyFieldLines.length; i++) {
            //添加公司相关的详情
            if (companyFieldLines[i] != null&&!"".equals(companyFieldLines[i])) {
                cityCountrystr = companyFieldLines[i];

                Paragraph paragraph1 = new Paragraph(cityCountrystr, smallFont);
                cell9.setPhrase(paragraph1);

                table12.addCell(cell9);

            }
        }
        // The tax registration line is printed as title, colon, value, e.g. title 'Reg' and value
        // '123' give 'Reg:123'; it needs a saved value and a taxType other than 4.
        if(taxType != 4){
            if(!"".equals(prefs.getString("setting_regnumber_value", ""))){
                cityCountrystr = prefs.getString("setting_regnumber_title",
                        context.getResources().getString(R.string.taxregnumber)) +":" + prefs.getString("setting_regnumber_value", "");
                Paragraph paragraph1 = new Paragraph(cityCountrystr, smallFont);
                cell9.setPhrase(paragraph1);

                table12.addCell(cell9);
            }
        }
        // An empty row is added in every case, separating the address part from the contact part
        // of the company details.
        cell9.setPhrase(new Paragraph("", smallFont));

        table12.addCell(cell9);
        cityCountrystr = "";
        if(contactName!=null&&!"".equals(contactName)){
            cityCountrystr = contactName;
            Paragraph paragraph1 = new Paragraph(cityCountrystr, smallFont);
            cell9.setPhrase(paragraph1);

            table12.addCell(cell9);
        }
        cityCountrystr = "";
        if(companyPhone!=null&&!"".equals(companyPhone)){
            // Phone, mobile and fax are each followed by their localised label in parentheses,
            // e.g. '12345 (Phone)'.
            cityCountrystr = companyPhone + " ("+context.getResources().getString(R.string.phone)+")";
            Paragraph paragraph1 = new Paragraph(cityCountrystr, smallFont);
            cell9.setPhrase(paragraph1);

            table12.addCell(cell9);
        }
        cityCountrystr = "";
        if(companyMobile!=null&&!"".equals(companyMobile)){
            cityCountrystr = companyMobile + " ("+context.getResources().getString(R.string.mobile)+")";
            Paragraph paragraph1 = new Paragraph(cityCountrystr, smallFont);
            cell9.setPhrase(paragraph1);

            table12.addCell(cell9);

        }
        cityCountrystr = "";
        if(companyFax!=null&&!"".equals(companyFax)){
            cityCountrystr = companyFax+ " ("+context.getResources().getString(R.string.fax)+")";
            Paragraph paragraph1 = new Paragraph(cityCountrystr, smallFont);
            cell9.setPhrase(paragraph1);

            table12.addCell(cell9);
        }
        cityCountrystr = "";
        if(companyWebsite!=null&&!"".equals(companyWebsite)){
            cityCountrystr = companyWebsite;
            Paragraph paragraph1 = new Paragraph(cityCountrystr, smallFont);
            cell9.setPhrase(paragraph1);

            table12.addCell(cell9);
        }
        cityCountrystr = "";
        if(companyEmail!=null&&!"".equals(companyEmail)){
            cityCountrystr = companyEmail;
            Paragraph paragraph1 = new Paragraph(cityCountrystr, smallFont);
            cell9.setPhrase(paragraph1);

            table12.addCell(cell9);

        }
        // These lines come last in the right-hand block, after the email line, with the same null
        // and empty skip as the first loop.
        for (int i = 0; i < companyAddressLines.length; i++) {
            //添加公司相关的详情
            if (companyAddressLines[i] != null&&!"".equals(companyAddressLines[i])) {
                cityCountrystr = companyAddressLines[i];

                Paragraph paragraph1 = new Paragraph(cityCountrystr, smallFont);
                cell9.setPhrase(paragraph1);

                table12.addCell(cell9);

            }
        }

        cell2.addElement(table12);
        tableHead.addCell(cell2);
        tableHead.setWidthPercentage(100);
        document.add(tableHead);//插入第一个表格，头部
        // An empty one-cell table with a 20-point minimum height serves as vertical spacing below
        // the header.
        float[] columntitleRate = {1.0f};
        PdfPTable tHead1 = new PdfPTable(columntitleRate);
        tHead1.getDefaultCell().setMinimumHeight(20.0f);

        PdfPCell HeadCell = new PdfPCell(new Paragraph("", smallFont));
        HeadCell.setMinimumHeight(20.0f);
        HeadCell.setBorderWidth(0.0f);
        HeadCell.setUseAscender(true);
        HeadCell.setUseDescender(true);
        HeadCell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        HeadCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        tHead1.addCell(HeadCell);
        tHead1.setWidthPercentage(100);
        document.add(tHead1);

        /******* Invoice & Payment Info ********/
        textFont = new Font(baseFont, 10.0f, 0, new BaseColor(context.getResources().getColor(R.color.textcolor_1)));
        // Four columns reused by all client and shipping rows: left label, client value, right
        // label, right value; 30 points of padding on the outer cells inset both sides.
        float[] columnWidthx = {0.4f, 0.55f, 0.41f, 0.5f}; //column width
        PdfPTable tableInvoice = new PdfPTable(columnWidthx);

        PdfPCell cell5 = new PdfPCell(new Paragraph(billToLabel, boldFont));
        cell5.setMinimumHeight(20.0f);
        cell5.setPaddingTop(5.0f);
        cell5.setBorder(0);
        cell5.setLeading(1.0f, 1.2f);
        cell5.setPaddingLeft(30.0f);
        cell5.setUseAscender(true);
        cell5.setUseDescender(true);
        cell5.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        tableInvoice.addCell(cell5);

        PdfPCell cell6 = new PdfPCell(new Paragraph(clientName, textFont));
        cell6.setBorder(0);
        cell6.setUseAscender(true);
        cell6.setUseDescender(true);
        cell6.setPaddingTop(5.0f);
        cell6.setLeading(1.0f, 1.2f);
        cell6.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        tableInvoice.addCell(cell6);

        String invoicenumStr = "";
        boolean isshowCreditMomes = false;
        // Number label by type; any type other than Invoice, Estimate or Purchase Order takes the
        // credit memo label and sets isshowCreditMomes, which later hides the shipping block and
        // shipping row.
        if ("Invoice".equals(invoiceType)) {
            invoicenumStr = prefs.getString("headers_invoicenum_textview", context.getResources().getString(R.string.invoice_number));
        }else if("Estimate".equals(invoiceType)){
            invoicenumStr = prefs.getString("headers_estimatenum_textview", context.getResources().getString(R.string.estimate_number));
        } else if ("Purchase Order".equals(invoiceType)) {
            invoicenumStr = prefs.getString("headers_purchaseordernum_textview", context.getResources().getString(R.string.purchaseorder_number));
        }else{
            invoicenumStr = prefs.getString("headers_creditmomesnum_textview", context.getResources().getString(R.string.creditmemo_number));
            isshowCreditMomes = true;
        }
        Paragraph paragraph14 = new Paragraph(invoicenumStr, boldFont);
        PdfPCell cell14 = new PdfPCell(paragraph14);
        cell14.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        cell14.setBorder(0);
        cell14.setUseAscender(true);
        cell14.setPaddingTop(5.0f);
        cell14.setUseDescender(true);
        cell14.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        tableInvoice.addCell(cell14);

        Paragraph paragraph2 = new Paragraph(invoiceNumber, textFont);
        PdfPCell cell2c = new PdfPCell(paragraph2);
        cell2c.setBorder(0);
        cell2c.setUseAscender(true);
        cell2c.setUseDescender(true);
        cell2c.setPaddingRight(30.0f);
        cell2c.setPaddingTop(5.0f);
        cell2c.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        cell2c.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        tableInvoice.addCell(cell2c);
        tableInvoice.setWidthPercentage(100);
        document.add(tableInvoice);
        // move non-empty client address lines up
        if("".equals(clientAddress1)&&!"".equals(clientAddress2)){
            clientAddress1 = clientAddress2;
            clientAddress2 = "";
        }else if("".equals(clientAddress1)&&!"".equals(clientAddress3)){
            clientAddress1 = clientAddress3;
            clientAddress3 = "";
        }
        // Example: ('', 'B', 'C') becomes ('B', '', 'C') in the first branch above and then ('B',
        // 'C', '') here; ('', '', 'C') becomes ('C', '', '') in the second branch.
        if("".equals(clientAddress2)&&!"".equals(clientAddress3)){
            clientAddress2 = clientAddress3;
            clientAddress3 = "";
        }
        // Copies used for the three address cells; the PO row below shifts the copies so the
        // fields themselves keep the compacted lines.
        String tClientAddress1 = clientAddress1;
        String tClientAddress2 = clientAddress2;
        String tClientAddress3 = clientAddress3;
        if (("Invoice".equals(invoiceType))&&!"".equals(poNumber)) {
            PdfPTable tableInvoiceponum = new PdfPTable(columnWidthx);
            PdfPCell cell52 = new PdfPCell(new Paragraph("", textFont));
            cell52.setMinimumHeight(16.0f);
            cell52.setBorder(0);
            cell52.setUseAscender(true);
            cell52.setUseDescender(true);
            cell52.setBorderWidth(1.0f);
            cell52.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell52.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            tableInvoiceponum.addCell(cell52);
            tClientAddress1 = clientAddress2;
            tClientAddress2 = clientAddress3;
            PdfPCell cellPoAddress = new PdfPCell(new Paragraph(clientAddress1, textFont));
            cellPoAddress.setBorder(0);
            cellPoAddress.setUseAscender(true);
            cellPoAddress.setUseDescender(true);
            cellPoAddress.setLeading(1.0f, 1.2f);
            cellPoAddress.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            tableInvoiceponum.addCell(cellPoAddress);

            Paragraph paragraph15 = new Paragraph(prefs.getString("headers_purchaseordernum_textview", context.getResources().getString(R.string.purchaseorder_number)), boldFont);
            PdfPCell cell15 = new PdfPCell(paragraph15);
            cell15.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            cell15.setBorder(0);
            cell15.setUseAscender(true);
            cell15.setUseDescender(true);
            cell15.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            tableInvoiceponum.addCell(cell15);

            Paragraph paragraph4 = new Paragraph(poNumber, textFont);
            PdfPCell cell4 = new PdfPCell(paragraph4);
            cell4.setBorder(0);
            cell4.setUseAscender(true);
            cell4.setUseDescender(true);
            cell4.setPaddingRight(30.0f);
            cell4.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cell4.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            tableInvoiceponum.addCell(cell4);
            tableInvoiceponum.setWidthPercentage(100);
            document.add(tableInvoiceponum);
            tClientAddress3 = "";
        }
        PdfPTable tableInvoiceDate = new PdfPTable(columnWidthx);
        PdfPCell cell52 = new PdfPCell(new Paragraph("", textFont));
        cell52.setMinimumHeight(16.0f);
        cell52.setBorder(0);
        cell52.setUseAscender(true);
        cell52.setUseDescender(true);
        cell52.setBorderWidth(1.0f);
        cell52.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        cell52.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        tableInvoiceDate.addCell(cell52);

        PdfPCell cellAddress1 = new PdfPCell(new Paragraph(tClientAddress1, textFont));
        cellAddress1.setBorder(0);
        cellAddress1.setUseAscender(true);
        cellAddress1.setUseDescender(true);
        cellAddress1.setLeading(1.0f, 1.2f);
        cellAddress1.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        tableInvoiceDate.addCell(cellAddress1);

        Paragraph paragraph23 = new Paragraph(prefs.getString("headers_date_textview", context.getResources().getString(R.string.date)), boldFont);
        PdfPCell cell23 = new PdfPCell(paragraph23);
        cell23.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        cell23.setBorder(0);
        cell23.setUseAscender(true);
        cell23.setUseDescender(true);
        cell23.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        tableInvoiceDate.addCell(cell23);

        Paragraph paragraph3 = new Paragraph(invoiceDate, textFont);
        PdfPCell cell3a = new PdfPCell(paragraph3);
        cell3a.setBorder(0);
        cell3a.setUseAscender(true);
        cell3a.setUseDescender(true);
        cell3a.setPaddingRight(30.0f);
        cell3a.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        cell3a.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        tableInvoiceDate.addCell(cell3a);
        tableInvoiceDate.setWidthPercentage(100);
        document.add(tableInvoiceDate);

        PdfPTable tableInvoiceDue = new PdfPTable(columnWidthx);
        PdfPCell cell5x = new PdfPCell(new Paragraph("", textFont));
        cell5x.setMinimumHeight(16.0f);
        cell5x.setBorder(0);
        cell5x.setUseAscender(true);
        cell5x.setUseDescender(true);
        cell5x.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        cell5x.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        tableInvoiceDue.addCell(cell5x);

        PdfPCell cell6x = new PdfPCell(new Paragraph(tClientAddress2, textFont));
        cell6x.setBorder(0);
        cell6x.setUseAscender(true);
        cell6x.setUseDescender(true);
        cell6x.setLeading(1.0f, 1.2f);
        cell6x.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        tableInvoiceDue.addCell(cell6x);

        // Invoices with terms on show terms here and move the due date to the closing row if its
        // switch is also on; with terms off but due date on, the due date shows here; other types
        // get two empty cells so the row still has four columns.
        if(("Invoice".equals(invoiceType))&&prefs.getBoolean("terms_switch", true)){
            Paragraph paragraph42 = new Paragraph(prefs.getString("headers_terms_textview", context.getResources().getString(R.string.terms)), boldFont);
            PdfPCell cell42 = new PdfPCell(paragraph42);
            cell42.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            cell42.setBorder(0);
            cell42.setUseAscender(true);
            cell42.setUseDescender(true);
            cell42.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            tableInvoiceDue.addCell(cell42);

            Paragraph paragraph43 = new Paragraph(terms, textFont);
            PdfPCell cell43 = new PdfPCell(paragraph43);
            cell43.setBorder(0);
            cell43.setUseAscender(true);
            cell43.setPaddingRight(30.0f);
            cell43.setUseDescender(true);
            cell43.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cell43.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            tableInvoiceDue.addCell(cell43);
            tableInvoiceDue.setWidthPercentage(100);
        }else if(("Invoice".equals(invoiceType))&&prefs.getBoolean("duedate_switch", true)){
            Paragraph paragraph4 = new Paragraph(prefs.getString("headers_duedate_textview", context.getResources().getString(R.string.duedate)), boldFont);
            PdfPCell cell4 = new PdfPCell(paragraph4);
            cell4.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            cell4.setBorder(0);
            cell4.setUseAscender(true);
            cell4.setUseDescender(true);
            cell4.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            tableInvoiceDue.addCell(cell4);

            Paragraph paragraph5 = new Paragraph(dueDate, textFont);
            PdfPCell cell5d = new PdfPCell(paragraph5);
            cell5d.setBorder(0);
            cell5d.setUseAscender(true);
            cell5d.setPaddingRight(30.0f);
            cell5d.setUseDescender(true);
            cell5d.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cell5d.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            tableInvoiceDue.addCell(cell5d);
            tableInvoiceDue.setWidthPercentage(100);
        }else{
            Paragraph paragraph4 = new Paragraph("", textFont);
            PdfPCell cell4 = new PdfPCell(paragraph4);
            cell4.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            cell4.setBorder(0);
            cell4.setUseAscender(true);
            cell4.setUseDescender(true);
            cell4.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            tableInvoiceDue.addCell(cell4);

            Paragraph paragraph5 = new Paragraph("", textFont);
            PdfPCell cell5d = new PdfPCell(paragraph5);
            cell5d.setBorder(0);
            cell5d.setUseAscender(true);
            cell5d.setPaddingRight(30.0f);
            cell5d.setUseDescender(true);
            cell5d.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cell5d.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            tableInvoiceDue.addCell(cell5d);
            tableInvoiceDue.setWidthPercentage(100);
        }
        document.add(tableInvoiceDue);

        PdfPTable tableInvoicEn = new PdfPTable(columnWidthx);
        PdfPCell cell5a = new PdfPCell(new Paragraph("", textFont));
        cell5a.setMinimumHeight(20.0f);
        cell5a.setPaddingBottom(10.0f);
        cell5a.setBorder(0);
        cell5a.setUseAscender(true);
        cell5a.setUseDescender(true);
        cell5a.setBorderWidthBottom(1.0f);
        cell5a.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        cell5a.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        tableInvoicEn.addCell(cell5a);

        PdfPCell cell61 = new PdfPCell(new Paragraph(tClientAddress3, textFont));
        cell61.setBorder(0);
        cell61.setUseAscender(true);
        cell61.setUseDescender(true);
        cell61.setLeading(1.0f, 1.2f);
        cell61.setBorderWidthBottom(1.0f);
        cell61.setPaddingBottom(10.0f);
        cell61.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        cell61.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        tableInvoicEn.addCell(cell61);
        // The closing row carries the due date only for an invoice with both terms and due-date
        // switches on; its bottom borders draw the rule under the client block in every case.
        if(("Invoice".equals(invoiceType))&&prefs.getBoolean("terms_switch", true)&&("Invoice".equals(invoiceType))&&prefs.getBoolean("duedate_switch", true)){
            Paragraph paragraph44 = new Paragraph(prefs.getString("headers_duedate_textview", context.getResources().getString(R.string.duedate)), boldFont);
            PdfPCell cell44 = new PdfPCell(paragraph44);
            cell44.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            cell44.setBorder(0);
            cell44.setUseAscender(true);
            cell44.setUseDescender(true);
            cell44.setBorderWidthBottom(1.0f);
            cell44.setPaddingBottom(10.0f);
            cell44.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell44.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            tableInvoicEn.addCell(cell44);

            Paragraph paragraph45 = new Paragraph(dueDate, textFont);
            PdfPCell cell45f = new PdfPCell(paragraph45);
            cell45f.setBorder(0);
            cell45f.setUseAscender(true);
            cell45f.setUseDescender(true);
            cell45f.setPaddingBottom(10.0f);
            cell45f.setPaddingRight(30.0f);
            cell45f.setBorderWidthBottom(1.0f);
            cell45f.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell45f.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cell45f.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            tableInvoicEn.addCell(cell45f);
            tableInvoicEn.setWidthPercentage(100);
        }else{
            Paragraph paragraph44 = new Paragraph("", textFont);
            PdfPCell cell44 = new PdfPCell(paragraph44);
            cell44.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            cell44.setBorder(0);
            cell44.setUseAscender(true);
            cell44.setUseDescender(true);
            cell44.setPaddingBottom(10.0f);
            cell44.setBorderWidthBottom(1.0f);
            cell44.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell44.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            tableInvoicEn.addCell(cell44);

            Paragraph paragraph45 = new Paragraph("", textFont);
            PdfPCell cell45f = new PdfPCell(paragraph45);
            cell45f.setBorder(0);
            cell45f.setUseAscender(true);
            cell45f.setUseDescender(true);
            cell45f.setPaddingBottom(10.0f);
            cell45f.setPaddingRight(30.0f);
            cell45f.setBorderWidthBottom(1.0f);
            cell45f.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell45f.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cell45f.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            tableInvoicEn.addCell(cell45f);
            tableInvoicEn.setWidthPercentage(100);
        }
        document.add(tableInvoicEn);

        // Shipping rows appear for every type except credit memos when shipping fields are enabled
        // and exporting them to the PDF is allowed (default true). Four rows pair name with ship
        // date, address 1 with tracking number, address 2 with ship via and address 3 with FOB.
        if(!isshowCreditMomes&&prefs.getBoolean("setting_shippingfields", false)&&prefs.getBoolean("setting_shipping_exported_pdf", true)){
            float[] columnWidths = new float[] { 0.4f, 0.55f, 0.41f, 0.5f };
            PdfPTable shiptab = new PdfPTable(columnWidths);
            shiptab.setWidthPercentage(100);

            PdfPCell ship5 = new PdfPCell(new Paragraph(prefs.getString("shipping_shipto_textview", context.getResources().getString(R.string.shipto)), boldFont));
            ship5.setMinimumHeight(20.0f);
            ship5.setPaddingTop(10.0f);
            ship5.setPaddingLeft(30.0f);
            ship5.setBorder(0);
            ship5.setLeading(1.0f, 1.2f);
            ship5.setUseAscender(true);
            ship5.setUseDescender(true);
            ship5.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            shiptab.addCell(ship5);

            PdfPCell cell4 = new PdfPCell(new Paragraph(shipToName, textFont));
            cell4.setBorder(0);
            cell4.setUseAscender(true);
            cell4.setUseDescender(true);
            cell4.setPaddingTop(10.0f);
            cell4.setLeading(1.0f, 1.2f);
            cell4.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            shiptab.addCell(cell4);

            Paragraph paragraph41 = new Paragraph(prefs.getString("shipping_shipdate_textview", context.getResources().getString(R.string.shipdate)), boldFont);
            PdfPCell cell41 = new PdfPCell(paragraph41);
            cell41.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            cell41.setBorder(0);
            cell41.setUseAscender(true);
            cell41.setPaddingTop(10.0f);
            cell41.setUseDescender(true);
            cell41.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            shiptab.addCell(cell41);

            Paragraph paragraph4 = new Paragraph(shipDate, textFont);
            PdfPCell cell4f = new PdfPCell(paragraph4);
            cell4f.setBorder(0);
            cell4f.setUseAscender(true);
            cell4f.setUseDescender(true);
            cell4f.setPaddingTop(10.0f);
            cell4f.setPaddingRight(30.0f);
            cell4f.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cell4f.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            shiptab.addCell(cell4f);
            document.add(shiptab);

            PdfPTable shiptabPart1 = new PdfPTable(columnWidths);

            PdfPCell cell6s = new PdfPCell(new Paragraph("", textFont));
            cell6s.setMinimumHeight(16.0f);
            cell6s.setBorder(0);
            cell6s.setUseAscender(true);
            cell6s.setPaddingLeft(30.0f);
            cell6s.setUseDescender(true);
            cell6s.setBorderWidth(1.0f);
            cell6s.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell6s.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            shiptabPart1.addCell(cell6s);
            // Shipping lines are compacted like the client lines, but step by step as each row is
            // built and on the fields themselves, so the changed values remain after this call.
            if ("".equals(shipAddress1)&& !"".equals(shipAddress2)) {
                shipAddress1 = shipAddress2;shipAddress2="";
            } else if ("".equals(shipAddress1)&& !"".equals(shipAddress3)) {
                shipAddress1 = shipAddress3;shipAddress3="";
            }

            PdfPCell cell7s = new PdfPCell(new Paragraph(shipAddress1, textFont));
            cell7s.setBorder(0);
            cell7s.setUseAscender(true);
            cell7s.setUseDescender(true);
            cell7s.setLeading(1.0f, 1.2f);
            cell7s.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            shiptabPart1.addCell(cell7s);

            Paragraph paragraph51s = new Paragraph(prefs.getString("shipping_trackingno_textview", context.getResources().getString(R.string.trackingnumber)), boldFont);
            PdfPCell cell51s = new PdfPCell(paragraph51s);
            cell51s.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            cell51s.setBorder(0);
            cell51s.setUseAscender(true);
            cell51s.setUseDescender(true);
            cell51s.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            shiptabPart1.addCell(cell51s);

            Paragraph paragraph6s = new Paragraph(trackingNumber, textFont);
            PdfPCell cell8s = new PdfPCell(paragraph6s);
            cell8s.setBorder(0);
            cell8s.setUseAscender(true);
            cell8s.setUseDescender(true);
            cell8s.setPaddingRight(30.0f);
            cell8s.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cell8s.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            shiptabPart1.addCell(cell8s);
            shiptabPart1.setWidthPercentage(100);
            document.add(shiptabPart1);

            PdfPTable shiptabPart2 = new PdfPTable(columnWidths);
            PdfPCell cell6s2 = new PdfPCell(new Paragraph("", textFont));
            cell6s2.setMinimumHeight(16.0f);
            cell6s2.setBorder(0);
            cell6s2.setUseAscender(true);
            cell6s2.setUseDescender(true);
            cell6s2.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell6s2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            shiptabPart2.addCell(cell6s2);
            if ("".equals(shipAddress2)&& !"".equals(shipAddress3)) {
                shipAddress2 = shipAddress3;shipAddress3="";
            }
            PdfPCell cell7s2 = new PdfPCell(new Paragraph(shipAddress2, textFont));
            cell7s2.setBorder(0);
            cell7s2.setUseAscender(true);
            cell7s2.setUseDescender(true);
            cell7s2.setBorderWidth(1.0f);
            cell7s2.setLeading(1.0f, 1.2f);
            cell7s2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            shiptabPart2.addCell(cell7s2);

            Paragraph paragraph51s2 = new Paragraph(prefs.getString("shipping_shipvia_textview", context.getResources().getString(R.string.shipvia)), boldFont);
            PdfPCell cell51s2 = new PdfPCell(paragraph51s2);
            cell51s2.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            cell51s2.setBorder(0);
            cell51s2.setUseAscender(true);
            cell51s2.setUseDescender(true);
            cell51s2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            shiptabPart2.addCell(cell51s2);

            Paragraph paragraph6s2 = new Paragraph(shipVia, textFont);
            PdfPCell cell8s2 = new PdfPCell(paragraph6s2);
            cell8s2.setBorder(0);
            cell8s2.setUseAscender(true);
            cell8s2.setUseDescender(true);
            cell8s2.setPaddingRight(30.0f);
            cell8s2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cell8s2.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            shiptabPart2.addCell(cell8s2);
            shiptabPart2.setWidthPercentage(100);
            document.add(shiptabPart2);

            PdfPTable shiptabPart3 = new PdfPTable(columnWidths);
            PdfPCell cell6s3 = new PdfPCell(new Paragraph("", textFont));
            cell6s3.setMinimumHeight(20.0f);
            cell6s3.setBorder(0);
            cell6s3.setUseAscender(true);
            cell6s3.setUseDescender(true);
            cell6s3.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            shiptabPart3.addCell(cell6s3);
            PdfPCell cell7s3 = new PdfPCell(new Paragraph(shipAddress3, textFont));
            cell7s3.setBorder(0);
            cell7s3.setUseAscender(true);
            cell7s3.setUseDescender(true);
            cell7s3.setLeading(1.0f, 1.2f);
            cell7s3.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            shiptabPart3.addCell(cell7s3);

            Paragraph paragraph51s3 = new Paragraph(prefs.getString("shipping_fob_textview", context.getResources().getString(R.string.fob)), boldFont);
            PdfPCell cell51s3 = new PdfPCell(paragraph51s3);
            cell51s3.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            cell51s3.setBorder(0);
            cell51s3.setUseAscender(true);
            cell51s3.setUseDescender(true);
            cell51s3.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            shiptabPart3.addCell(cell51s3);

            Paragraph paragraph6s3 = new Paragraph(fob, textFont);
            PdfPCell cell8s3 = new PdfPCell(paragraph6s3);
            cell8s3.setBorder(0);
            cell8s3.setUseAscender(true);
            cell8s3.setUseDescender(true);
            cell8s3.setPaddingRight(30.0f);
            cell8s3.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cell8s3.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            shiptabPart3.addCell(cell8s3);
            shiptabPart3.setWidthPercentage(100);
            document.add(shiptabPart3);
        }

        // Another 20-point empty table separates the client and shipping rows from the item table.
        float[] click_title_floatt = new float[]{1.0f};
        PdfPTable tHead = new PdfPTable(click_title_floatt);
        tHead.getDefaultCell().setMinimumHeight(20.0f);

        PdfPCell HeadCell1 = new PdfPCell(new Paragraph("", smallFont));
        HeadCell1.setMinimumHeight(20.0f);
        HeadCell1.setBorderWidth(0.0f);
        HeadCell1.setUseAscender(true);
        HeadCell1.setUseDescender(true);
        HeadCell1.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        HeadCell1.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        tHead.addCell(HeadCell1);
        tHead.setWidthPercentage(100);
        document.add(tHead);

        //添加items表

        addItemsTable(context,document,items.size());//插入items表

        // Only added when addItemsTable marked at least one row with '*', which is why the item
        // table must be built first.
        if(hasNonTaxableItem){
            float[] tempSingle = new float[]{1.0f};
            PdfPTable hinttab = new PdfPTable(tempSingle);
            hinttab.setWidthPercentage(100);
            PdfPCell dessaicell = new PdfPCell(new Paragraph(
                    context.getResources().getString(R.string.indicates_non_taxable_item),
                    new Font(baseFont, 9.0f, 0, new BaseColor(context.getResources().getColor(R.color.pdfcolor_3)))));
            dessaicell.setMinimumHeight(6.0f);
            dessaicell.setPaddingTop(3.0f);
            dessaicell.setBorderWidth(0.0f);
            dessaicell.setUseAscender(true);
            dessaicell.setUseDescender(true);
            dessaicell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            dessaicell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            hinttab.addCell(dessaicell);
            document.add(hinttab);
        }
        document.add(new Paragraph("\n"));
        // Bottom block: a two-column table, left 0.55 for notes, paid stamp and payment info,
        // right 0.45 for totals and signature.
        float[] tempSingle2 = new float[]{0.55f,0.45f};
        PdfPTable mainlistTable = new PdfPTable(tempSingle2);
        textFont = new Font(baseFont, 10.0f, 0, new BaseColor(context.getResources().getColor(R.color.textcolor_1)));
        PdfPCell cell7a = new PdfPCell();
        cell7a.setBorder(0);
        cell7a.setUseAscender(true);
        cell7a.setUseDescender(true);
        // 120 points of right padding keep the notes and payment text away from the totals column.
        cell7a.setPaddingRight(120.0f);
        cell7a.setHorizontalAlignment(PdfPCell.ALIGN_MIDDLE);
        cell7a.setVerticalAlignment(PdfPCell.ALIGN_TOP);

        float[] click_title_float = new float[]{1.0f};
        PdfPTable table1 = new PdfPTable(click_title_float);
        table1.setWidthPercentage(100);

        PdfPCell cell7a2 = new PdfPCell();
        cell7a2.setBorder(0);
        cell7a2.setUseAscender(true);
        cell7a2.setUseDescender(true);
        cell7a2.setHorizontalAlignment(PdfPCell.ALIGN_MIDDLE);
        cell7a2.setVerticalAlignment(PdfPCell.ALIGN_TOP);

        float[] click_title_float3 = new float[]{1.0f};
        PdfPTable table13 = new PdfPTable(click_title_float3);
        table13.setWidthPercentage(100);

        Paragraph paragraph7 = new Paragraph(note, textFont);
        PdfPCell cell7 = new PdfPCell(paragraph7);
        cell7.setBorder(0);
        cell7.setUseAscender(true);
        cell7.setUseDescender(true);
        cell7.setLeading(1.0f, 1.2f);
        cell7.setHorizontalAlignment(PdfPCell.ALIGN_MIDDLE);
        cell7.setVerticalAlignment(PdfPCell.ALIGN_TOP);
        cell7.setPaddingRight(30.0f);
        table13.addCell(cell7);
        table13.setWidthPercentage(100);
        cell7a2.addElement(table13);
        // The paid stamp goes under the notes only when the record constructor found the document
        // paid; the preview constructor leaves showPaidStamp false.
        if((showPaidStamp)){
            cell7a2.addElement(createPaidStampTable());
        }
        cell7a2.setMinimumHeight(80.0f);

        table1.addCell(cell7a2);

        boldFont = new Font(baseFont, 13.0f, 1, BaseColor.BLACK);
        // The payment heading needs at least one of the seven payment fields to be non-empty and
        // at least one show flag to be non-zero; each section below then applies its own test.
        if(!("".equals(paymentInfoOther)
                && "".equals(paypalAddress)
                && "".equals(makeChequesTo)
                && "".equals(bankName)
                && "".equals(beneficiaryName)
                && "".equals(accountNumber)
                && "".equals(address))
        ){
            // Any non-zero flag is enough for the heading, while the sections below compare their
            // own flag with 1.
            if(showPayPal!=0||showBankTransfer!=0||showCheques!=0){
                Paragraph paragraph72 = new Paragraph(paymentInfoTitle, boldFont);
                PdfPCell cell72 = new PdfPCell(paragraph72);
                cell72.setBorder(0);
                cell72.setUseAscender(true);
                cell72.setUseDescender(true);
                cell72.setLeading(1.0f, 1.2f);
                cell72.setBorderWidthTop(1.5f);
                cell72.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                cell72.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell72.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell72.setMinimumHeight(30.0f);
                cell72.setPaddingTop(10.0f);
                table1.addCell(cell72);
            }


        }
        boldFont = new Font(baseFont, 11.0f, 1, BaseColor.BLACK);
        //通过payPalAddress为是否含有paypal地址 showPayPalOn是否显示paypal地址进行判断
        if(!"".equals(paypalAddress)
                &&showPayPal==1){
            // Title and value rows use 20-point and 15-point minimum heights, the same pattern as
            // the bank and cheque sections.
            Paragraph paraPayPal = new Paragraph(paypalTitle,boldFont);
            PdfPCell cellPayPal = new PdfPCell(paraPayPal);
            cellPayPal.setBorder(0);
            cellPayPal.setUseAscender(true);
            cellPayPal.setUseDescender(true);
            cellPayPal.setLeading(1.0f, 1.2f);
            cellPayPal.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cellPayPal.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cellPayPal.setMinimumHeight(20.0f);
            table1.addCell(cellPayPal);

            Paragraph paraPayPalAddress = new Paragraph(paypalAddress,textFont);
            PdfPCell cellPayPalAddress = new PdfPCell(paraPayPalAddress);
            cellPayPalAddress.setBorder(0);
            cellPayPalAddress.setUseAscender(true);
            cellPayPalAddress.setUseDescender(true);
            cellPayPalAddress.setLeading(1.0f, 1.2f);
            cellPayPalAddress.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cellPayPalAddress.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cellPayPalAddress.setMinimumHeight(15.0f);
            table1.addCell(cellPayPalAddress);

        }

        // The bank section needs any of bank name, beneficiary, account number or other text and
        // the bank flag equal to 1; each line prints label, space and value only when its value is
        // non-empty, e.g. label 'Bank:' and value 'X' give 'Bank: X'.
        if((!"".equals(bankName)
                ||!"".equals(beneficiaryName)
                ||!"".equals(accountNumber)
                ||!"".equals(paymentInfoOther))
                &&showBankTransfer==1
        ){
            Paragraph paraBankTransfer = new Paragraph(bankTransferTitle,boldFont);
            PdfPCell cellBankTransfer = new PdfPCell(paraBankTransfer);
            cellBankTransfer.setBorder(0);
            cellBankTransfer.setUseAscender(true);
            cellBankTransfer.setUseDescender(true);
            cellBankTransfer.setLeading(1.0f, 1.2f);
            cellBankTransfer.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cellBankTransfer.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cellBankTransfer.setMinimumHeight(20.0f);
            table1.addCell(cellBankTransfer);
            if(!"".equals(bankName)){
                Paragraph paraBankName = new Paragraph(bankNameLabel+" "+bankName,textFont);
                PdfPCell cellBankName = new PdfPCell(paraBankName);
                cellBankName.setBorder(0);
                cellBankName.setUseAscender(true);
                cellBankName.setUseDescender(true);
                cellBankName.setLeading(1.0f, 1.2f);
                cellBankName.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cellBankName.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cellBankName.setMinimumHeight(15.0f);
                table1.addCell(cellBankName);
            }
            if(!"".equals(beneficiaryName)){
                Paragraph paraBeneficiaryName = new Paragraph(beneficiaryLabel+" "+beneficiaryName,textFont);
                PdfPCell cellBeneficiaryName = new PdfPCell(paraBeneficiaryName);
                cellBeneficiaryName.setBorder(0);
                cellBeneficiaryName.setUseAscender(true);
                cellBeneficiaryName.setUseDescender(true);
                cellBeneficiaryName.setLeading(1.0f, 1.2f);
                cellBeneficiaryName.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cellBeneficiaryName.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cellBeneficiaryName.setMinimumHeight(15.0f);
                table1.addCell(cellBeneficiaryName);
            }
            if(!"".equals(accountNumber)){
                Paragraph paraaccountNumber = new Paragraph(accountNumberLabel+" "+accountNumber,textFont);
                PdfPCell cellaccountNumber = new PdfPCell(paraaccountNumber);
                cellaccountNumber.setBorder(0);
                cellaccountNumber.setUseAscender(true);
                cellaccountNumber.setUseDescender(true);
                cellaccountNumber.setLeading(1.0f, 1.2f);
                cellaccountNumber.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cellaccountNumber.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cellaccountNumber.setMinimumHeight(15.0f);
                table1.addCell(cellaccountNumber);
            }
            if(!"".equals(paymentInfoOther)){
                Paragraph paraOther = new Paragraph(paymentInfoOther,textFont);
                PdfPCell cellOther = new PdfPCell(paraOther);
                cellOther.setBorder(0);
                cellOther.setUseAscender(true);
                cellOther.setUseDescender(true);
                cellOther.setLeading(1.0f, 1.2f);
                cellOther.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cellOther.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cellOther.setMinimumHeight(15.0f);
                table1.addCell(cellOther);
            }


        }
        // The cheque section needs a payee or an address and the cheque flag equal to 1; payee and
        // address each print only when non-empty.
        if((!"".equals(makeChequesTo)||!"".equals(address))&&showCheques==1){
            Paragraph paraCheck = new Paragraph(checkTitle,boldFont);
            PdfPCell cellCheck = new PdfPCell(paraCheck);
            cellCheck.setBorder(0);
            cellCheck.setUseAscender(true);
            cellCheck.setUseDescender(true);
            cellCheck.setLeading(1.0f, 1.2f);
            cellCheck.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cellCheck.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cellCheck.setMinimumHeight(20.0f);
            table1.addCell(cellCheck);
            if(!"".equals(makeChequesTo)){
                Paragraph paramakeChecks = new Paragraph(makeChequesTo,textFont);
                PdfPCell cellmakeChecks = new PdfPCell(paramakeChecks);
                cellmakeChecks.setBorder(0);
                cellmakeChecks.setUseAscender(true);
                cellmakeChecks.setUseDescender(true);
                cellmakeChecks.setLeading(1.0f, 1.2f);
                cellmakeChecks.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cellmakeChecks.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cellmakeChecks.setMinimumHeight(15.0f);
                table1.addCell(cellmakeChecks);
            }
            if(!"".equals(address)){
                Paragraph paraAddress = new Paragraph(address,textFont);
                PdfPCell cellAddress = new PdfPCell(paraAddress);
                cellAddress.setBorder(0);
                cellAddress.setUseAscender(true);
                cellAddress.setUseDescender(true);
                cellAddress.setLeading(1.0f, 1.2f);
                cellAddress.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cellAddress.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cellAddress.setMinimumHeight(15.0f);
                table1.addCell(cellAddress);
            }


        }
        cell7a.addElement(table1);

        mainlistTable.addCell(cell7a);// payment info
        mainlistTable.setWidthPercentage(100);
        document.add(mainlistTable);

        PdfPCell cell8f = new PdfPCell();
        cell8f.setBorder(0);
        cell8f.setVerticalAlignment(PdfPCell.ALIGN_TOP);
        // Totals table: right-aligned labels and values in a 0.5:0.6 ratio; rows appear in the
        // order subtotal, discount, shipping, tax rows, credit, total, paid and the final balance
        // row.
        PdfPTable maincellTa = new PdfPTable(new float[]{0.5f,0.6f});
        Paragraph paragraph8 = new Paragraph(prefs.getString("summary_subtotal_textview", context.getResources().getString(R.string.subtotal)), boldFont);
        PdfPCell cell8 = new PdfPCell(paragraph8);
        cell8.setBorder(0);
        cell8.setBorderWidth(0.0f);
        cell8.setMinimumHeight(20.0f);
        cell8.setUseAscender(true);
        cell8.setUseDescender(true);
        cell8.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        cell8.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        maincellTa.addCell(cell8);
        maincellTa.setWidthPercentage(100);

        PdfPCell cell16d = new PdfPCell(new Paragraph(subTotal, textFont));
        cell16d.setBorder(0);
        cell16d.setBorderWidth(0.0f);
        cell16d.setUseAscender(true);
        cell16d.setUseDescender(true);
        cell16d.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        cell16d.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        maincellTa.addCell(cell16d);
        maincellTa.setWidthPercentage(100);

        if (showDiscountRow) {
            // The discount label carries the percent unless the record uses a flat discount, e.g.
            // discountPercent '1.96' gives 'Discount(1.96%)', while useDiscountPercent 0 gives
            // plain 'Discount'.
            String shownDiscountStr = prefs.getString("summary_discount_textview", context.getResources().getString(R.string.discount)) + "("+discountPercent+"%)";

            if(useDiscountPercent == 0){
                shownDiscountStr = prefs.getString("summary_discount_textview", context.getResources().getString(R.string.discount));
            }

            Paragraph paragraph4 = new Paragraph(shownDiscountStr, boldFont);
            PdfPCell cell4 = new PdfPCell(paragraph4);
            cell4.setBorder(0);
            cell4.setBorderWidth(0.0f);
            cell4.setMinimumHeight(20.0f);
            cell4.setUseAscender(true);
            cell4.setUseDescender(true);
            cell4.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cell4.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            maincellTa.addCell(cell4);
            maincellTa.setWidthPercentage(100);

            PdfPCell cell9a = new PdfPCell(new Paragraph(discount, textFont));
            cell9a.setBorder(0);
            cell9a.setBorderWidth(0.0f);
            cell9a.setUseAscender(true);
            cell9a.setUseDescender(true);
            cell9a.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cell9a.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            maincellTa.addCell(cell9a);
            maincellTa.setWidthPercentage(100);

        }
        // The shipping amount row needs the same type and shipping-field conditions as the
        // shipping block plus AppUtils.shouldShowShipping accepting the formatted amount; the
        // export-to-PDF switch is not part of this test.
        if(!isshowCreditMomes
                &&prefs.getBoolean("setting_shippingfields", false)
                &&(AppUtils.shouldShowShipping(currency, shippingAmount))){
            Paragraph paragraph6 = new Paragraph(prefs.getString("summary_shipping_textview", context.getResources().getString(R.string.shipping)), boldFont);
            PdfPCell cellShipping = new PdfPCell(paragraph6);
            cellShipping.setBorder(0);
            cellShipping.setBorderWidth(0.0f);
            cellShipping.setMinimumHeight(20.0f);
            cellShipping.setUseAscender(true);
            cellShipping.setUseDescender(true);
            cellShipping.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cellShipping.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            maincellTa.addCell(cellShipping);
            maincellTa.setWidthPercentage(100);

            PdfPCell cell11a = new PdfPCell(new Paragraph(shippingAmount, textFont));
            cell11a.setBorder(0);
            cell11a.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            cell11a.setBorderWidth(0.0f);
            cell11a.setUseAscender(true);
            cell11a.setUseDescender(true);
            cell11a.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            maincellTa.addCell(cell11a);
            maincellTa.setWidthPercentage(100);
        }

        // taxType 1: the tax one row needs a non-empty label and amount; tax two also needs
        // useSubTaxTwo; withholding also needs useWithholding.
        if (1 == taxType){
            if (!"".equals(taxOneLabel) && !"".equals(taxOneAmount)) {
                String tax1Label = taxOneLabel;
                if("YES".equals(firstTaxInclusive)){
                    tax1Label = tax1Label;
                }
                Paragraph paragraph61 = new Paragraph(tax1Label, boldFont);
                PdfPCell cellTax1 = new PdfPCell(paragraph61);
                cellTax1.setBorder(0);
                cellTax1.setBorderWidth(0.0f);
                cellTax1.setMinimumHeight(20.0f);
                cellTax1.setUseAscender(true);
                cellTax1.setUseDescender(true);
                cellTax1.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cellTax1.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                maincellTa.addCell(cellTax1);
                maincellTa.setWidthPercentage(100);

                PdfPCell cell14a = new PdfPCell(new Paragraph(taxOneAmount, textFont));
                cell14a.setBorder(0);
                cell14a.setBorderWidth(0.0f);
                cell14a.setUseAscender(true);
                cell14a.setUseDescender(true);
                cell14a.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell14a.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                maincellTa.addCell(cell14a);
                maincellTa.setWidthPercentage(100);

            }
            if (!"".equals(taxTwoLabel) && !"".equals(taxTwoAmount) && useSubTaxTwo) {
                String tax2Label = taxTwoLabel;
                if ("YES".equals(secondTaxInclusive)) {
                    tax2Label = tax2Label;
                }
                Paragraph paragraph5 = new Paragraph(tax2Label, boldFont);
                PdfPCell cellTax2 = new PdfPCell(paragraph5);
                cellTax2.setBorder(0);
                cellTax2.setBorderWidth(0.0f);
                cellTax2.setMinimumHeight(20.0f);
                cellTax2.setUseAscender(true);
                cellTax2.setUseDescender(true);
                cellTax2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cellTax2.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                maincellTa.addCell(cellTax2);
                maincellTa.setWidthPercentage(100);

                PdfPCell cell15a = new PdfPCell(new Paragraph(taxTwoAmount, textFont));
                cell15a.setBorder(0);
                cell15a.setBorderWidth(0.0f);
                cell15a.setUseAscender(true);
                cell15a.setUseDescender(true);
                cell15a.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell15a.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                maincellTa.addCell(cell15a);
                maincellTa.setWidthPercentage(100);

            }
            if (!"".equals(withholdingLabel) && !"".equals(withholdingAmount) && useWithholding) {
                Paragraph paragraph7wh = new Paragraph(withholdingLabel, boldFont);
                PdfPCell cell7wh = new PdfPCell(paragraph7wh);
                cell7wh.setBorder(0);
                cell7wh.setBorderWidth(0.0f);
                cell7wh.setMinimumHeight(20.0f);
                cell7wh.setUseAscender(true);
                cell7wh.setUseDescender(true);
                cell7wh.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell7wh.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                maincellTa.addCell(cell7wh);
                maincellTa.setWidthPercentage(100);

                PdfPCell cell8wh = new PdfPCell(new Paragraph(withholdingAmount, textFont));
                cell8wh.setBorder(0);
                cell8wh.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                cell8wh.setBorderWidth(0.0f);
                cell8wh.setUseAscender(true);
                cell8wh.setUseDescender(true);
                cell8wh.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                maincellTa.addCell(cell8wh);
                maincellTa.setWidthPercentage(100);

            }

        }else if (2 == taxType) {

            // taxType 2 prints one row labelled with the deducted-tax abbreviation and showing the
            // formatted deducted total.
            if (!"".equals(deductedTaxAbbr) && !"".equals(deductedTaxAmount)) {
                Paragraph paragraph7wh = new Paragraph(deductedTaxAbbr, boldFont);
                PdfPCell cell7wh = new PdfPCell(paragraph7wh);
                cell7wh.setBorder(0);
                cell7wh.setBorderWidth(0.0f);
                cell7wh.setMinimumHeight(20.0f);
                cell7wh.setUseAscender(true);
                cell7wh.setUseDescender(true);
                cell7wh.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell7wh.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                maincellTa.addCell(cell7wh);
                maincellTa.setWidthPercentage(100);

                PdfPCell cell8wh = new PdfPCell(new Paragraph(deductedTaxAmount, textFont));
                cell8wh.setBorder(0);
                cell8wh.setBorderWidth(0.0f);
                cell8wh.setUseAscender(true);
                cell8wh.setUseDescender(true);
                cell8wh.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell8wh.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                maincellTa.addCell(cell8wh);
                maincellTa.setWidthPercentage(100);
            }

        } else if (3 == taxType) {
            // taxType 3 prints the formatted per-item tax total under the generic tax label;
            // taxType 4 and any other value add no tax row.
            if (!"".equals(perItemTaxTotal)) {
                Paragraph paragraph5 = new Paragraph(context.getString(R.string.tax), boldFont);
                PdfPCell cellPerItemTax = new PdfPCell(paragraph5);
                cellPerItemTax.setBorder(0);
                cellPerItemTax.setBorderWidth(0.0f);
                cellPerItemTax.setMinimumHeight(20.0f);
                cellPerItemTax.setUseAscender(true);
                cellPerItemTax.setUseDescender(true);
                cellPerItemTax.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cellPerItemTax.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                maincellTa.addCell(cellPerItemTax);
                maincellTa.setWidthPercentage(100);

                PdfPCell cell15a = new PdfPCell(new Paragraph(perItemTaxTotal, textFont));
                cell15a.setBorder(0);
                cell15a.setBorderWidth(0.0f);
                cell15a.setUseAscender(true);
                cell15a.setUseDescender(true);
                cell15a.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell15a.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                maincellTa.addCell(cell15a);
                maincellTa.setWidthPercentage(100);

            }
        }

        // The credit row shows whenever the formatted credit string is non-empty, so a zero amount
        // such as '$0.00' still prints a row.
        if(!creditAmount.equals("")) {
            Paragraph paragraph7c = new Paragraph(prefs.getString("summary_credit_textview", context.getResources().getString(R.string.credit)), boldFont);
            PdfPCell cell7c = new PdfPCell(paragraph7c);
            cell7c.setBorder(0);
            cell7c.setBorderWidth(0.0f);
            cell7c.setMinimumHeight(20.0f);
            cell7c.setUseAscender(true);
            cell7c.setUseDescender(true);
            cell7c.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cell7c.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            maincellTa.addCell(cell7c);
            maincellTa.setWidthPercentage(100);

            PdfPCell cell3c = new PdfPCell(new Paragraph(creditAmount, textFont));
            cell3c.setBorder(0);
            cell3c.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            cell3c.setBorderWidth(0.0f);
            cell3c.setUseAscender(true);
            cell3c.setUseDescender(true);
            cell3c.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            maincellTa.addCell(cell3c);
            maincellTa.setWidthPercentage(100);
        }
        // Invoices show Total with originalBalanceDue above the paid row; other types skip this
        // row and show originalBalanceDue as the final line instead.
        if(("Invoice".equals(invoiceType))){
            Paragraph paragraph12a = new Paragraph(prefs.getString("summary_total_textview", context.getResources().getString(R.string.total)), boldFont);
            PdfPCell cell12a = new PdfPCell(paragraph12a);
            cell12a.setBorder(0);
            cell12a.setBorderWidth(0.0f);
            cell12a.setMinimumHeight(20.0f);
            cell12a.setUseAscender(true);
            cell12a.setUseDescender(true);
            cell12a.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cell12a.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            maincellTa.addCell(cell12a);
            maincellTa.setWidthPercentage(100);

            PdfPCell cell12b = new PdfPCell(new Paragraph(originalBalanceDue, textFont));
            cell12b.setBorder(0);
            cell12b.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            cell12b.setBorderWidth(0.0f);
            cell12b.setUseAscender(true);
            cell12b.setUseDescender(true);
            cell12b.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            maincellTa.addCell(cell12b);
            maincellTa.setWidthPercentage(100);

        }

        // The paid row depends on showPaidRow, which the header section set to true only for
        // invoices.
        if(showPaidRow){
            Paragraph paragraph12 = new Paragraph(prefs.getString("summary_paid_textview", context.getResources().getString(R.string.paid)), boldFont);
            PdfPCell cell12 = new PdfPCell(paragraph12);
            cell12.setBorder(0);
            cell12.setBorderWidth(0.0f);
            cell12.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            cell12.setMinimumHeight(20.0f);
            cell12.setUseAscender(true);
            cell12.setUseDescender(true);
            cell12.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            maincellTa.addCell(cell12);
            maincellTa.setWidthPercentage(100);

            PdfPCell cell17 = new PdfPCell(new Paragraph(paidAmount, textFont));
            cell17.setBorder(0);
            cell17.setBorderWidth(0.0f);
            cell17.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            cell17.setUseAscender(true);
            cell17.setUseDescender(true);
            cell17.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            maincellTa.addCell(cell17);
            maincellTa.setWidthPercentage(100);
        }
        boldFont = new Font(baseFont, 13.0f, 1, BaseColor.BLACK);
        // The final emphasised row uses the balance-due label with balanceDue for invoices and the
        // total label with originalBalanceDue for every other type.
        String bleTitle = prefs.getString("summary_balancedue_textview", context.getResources().getString(R.string.balancedue));
        String balanceDueamount = balanceDue;
        if(("Invoice".equals(invoiceType))){
            bleTitle = prefs.getString("summary_balancedue_textview", context.getResources().getString(R.string.balancedue));
            balanceDueamount = balanceDue;
        }else{
            bleTitle = prefs.getString("summary_total_textview", context.getResources().getString(R.string.total));
            balanceDueamount = originalBalanceDue;
        }
        Paragraph paragraph16a = new Paragraph(bleTitle, boldFont);//balancedue
        PdfPCell cell16a = new PdfPCell(paragraph16a);
        cell16a.setBorder(0);
        cell16a.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        cell16a.setBorderWidthBottom(1.0f);
        cell16a.setBorderWidthTop(1.0f);
        cell16a.setBorderWidth(0.0f);
        cell16a.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        cell16a.setMinimumHeight(26.0f);
        cell16a.setUseAscender(true);
        cell16a.setUseDescender(true);
        cell16a.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        maincellTa.addCell(cell16a);
        maincellTa.setWidthPercentage(100);

        // The amount uses the 13-point bold font set just above, so it matches the label's size.
        PdfPCell cell16b = new PdfPCell(new Paragraph(balanceDueamount, boldFont));
        cell16b.setBorder(0);
        cell16b.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        cell16b.setBorderWidthBottom(1.0f);
        cell16b.setBorderWidthTop(1.0f);
        cell16b.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        cell16b.setUseAscender(true);
        cell16b.setUseDescender(true);
        cell16b.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        maincellTa.addCell(cell16b);
        maincellTa.setWidthPercentage(100);

        cell8f.addElement(maincellTa);

        // The signature table goes under the totals in the right-hand cell; it adds nothing
        // visible when no signature image loads.
        cell8f.addElement(createSignatureTable());
        mainlistTable.addCell(cell8f);

        mainlistTable.setWidthPercentage(100);
        document.add(mainlistTable);

        // Attachment pages: margins change to 0 left and right (40 top, 50 bottom) before newPage,
        // since new margins take effect on the next page; a header with icon and title follows,
        // then one row per image.
        if(application.pdfAttachmentDaos.size() >0){
            document.setMargins(0, 0, 40, 50);
            document.newPage();

            // The header icon resource is compressed to PNG bytes for iText, scaled to 74 points
            // square, and the bitmap is recycled once the bytes exist.
            Bitmap logoBitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_tabattch_white);
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            logoBitmap2.compress(Bitmap.CompressFormat.PNG, 100, stream2);
            Image img_bg2 = Image.getInstance(stream2.toByteArray());
            float lo66 = 74;
            img_bg2.scaleAbsolute(lo66, lo66);
            if(!logoBitmap2.isRecycled()){
                logoBitmap2.recycle();
            }

            float[] columnWidthss = { 2.0f,5.0f };

            PdfPTable tableImage = new PdfPTable(columnWidthss);

            PdfPCell cellImage = new PdfPCell(img_bg2, false);
            cellImage.setBackgroundColor(BaseColor.WHITE);
            cellImage.setBorder(0);
            cellImage.setBorderColor(new BaseColor(context.getResources().getColor(R.color.line)));
            cellImage.setMinimumHeight(lo66);
            cellImage.setBorderWidth(0.0f);
            cellImage.setIndent(70.0f);

            tableImage.addCell(cellImage);

            textFont = new Font(baseFont, 20.0f, 1);
            Paragraph paragraphImage = new Paragraph(context.getResources().getString(R.string.attachments).toUpperCase(), textFont);

            PdfPCell cellImageTitle = new PdfPCell(paragraphImage);
            cellImageTitle.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cellImageTitle.setMinimumHeight(lo66);
            cellImageTitle.setBorderWidth(0.0f);

            tableImage.addCell(cellImageTitle);
            tableImage.addCell(cell7a);
            tableImage.setWidthPercentage(100);

            document.add(tableImage);
            document.add(new Paragraph("\n\n"));

            // Each image's longer side becomes 148 points and the shorter side scales to match,
            // both capped at 148. E.g. 1200 by 800 gives height 800 / 1200 x 148 ≈ 98.7 and width
            // capped from 1200 to 148. An image that fails to load is skipped through continue.
            for(int i=0;i<application.pdfAttachmentDaos.size();i++){

                Image img;
                float scaledWidth;
                float scaledHeight;

                try {
                    img = Image.getInstance(application.pdfAttachmentDaos.get(i).getImagePath());

                    scaledWidth =  img.getScaledWidth();
                    scaledHeight =   img.getScaledHeight();

                    if(scaledWidth>scaledHeight){
                        scaledHeight = scaledHeight/scaledWidth*148;
                    }else{
                        scaledWidth = scaledWidth/scaledHeight*148;
                    }
                    if (scaledWidth > 148 ){
                        scaledWidth = 148;
                    }
                    if (scaledHeight > 148){
                        scaledHeight =148;
                    }
                } catch (Exception e1) {
                    continue;
                }
                img.scaleAbsolute(scaledWidth, scaledHeight);

                // Row layout 0.5:3:6: a narrow spacer cell, the centred image on the
                // image_background colour, then name at 16pt and description at 12pt; 0.5-point
                // top and bottom lines in the line colour frame each row.
                float[] columnWidthsimage = { 0.5f,3.0f,6.0f };
                PdfPTable tableImageList = new PdfPTable(columnWidthsimage);

                PdfPCell attachmentImageCell = new PdfPCell();
                attachmentImageCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.line)));
                attachmentImageCell.setMinimumHeight(148);
                attachmentImageCell.setBorderWidthBottom(0.5f);
                attachmentImageCell.setBorderWidthTop(0.5f);
                cell7a.setBorder(0);
                cell7a.setUseAscender(true);
                cell7a.setUseDescender(true);
                tableImageList.addCell(attachmentImageCell);


                PdfPCell attachmentCell = new PdfPCell(img, false);
                attachmentCell.setBorder(0);
                attachmentCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.line)));
                attachmentCell.setBorderWidthBottom(0.5f);
                attachmentCell.setBorderWidthTop(0.5f);
                attachmentCell.setBackgroundColor(new BaseColor(context.getResources().getColor(R.color.image_background)));
                attachmentCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                attachmentCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                tableImageList.addCell(attachmentCell);

                // cell7a is replaced by a fresh cell for each attachment to hold that attachment's
                // name and description table.
                cell7a = new PdfPCell();
                cell7a.setBorder(0);
                cell7a.setBorderColor(new BaseColor(context.getResources().getColor(R.color.line)));
                cell7a.setBorderWidthBottom(0.5f);
                cell7a.setBorderWidthTop(0.5f);
                cell7a.setUseAscender(true);
                cell7a.setUseDescender(true);
                cell7a.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);

                float[] middleColumnWidths = { 10.0f };
                PdfPTable attachmentTab = new PdfPTable(middleColumnWidths);

                textFont = new Font(baseFont, 16.0f, 0);
                Paragraph paragraph21 = new Paragraph(application.pdfAttachmentDaos.get(i).getImageName(), textFont);

                PdfPCell cell21a = new PdfPCell(paragraph21);
                cell21a.setMinimumHeight(37.0f);
                cell21a.setBorderWidth(0.0f);
                cell21a.setPaddingLeft(10.0f);
                cell21a.setPaddingTop(5.0f);
                cell21a.setPaddingBottom(5.0f);
                cell21a.setLeading(1.0f, 1.2f);
                cell21a.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
                attachmentTab.addCell(cell21a);
                attachmentTab.setWidthPercentage(100);


                textFont = new Font(baseFont, 12.0f, 0, new BaseColor(context.getResources().getColor(R.color.textcolor_1)));
                Paragraph paragraph22 = new Paragraph(application.pdfAttachmentDaos.get(i).getImageDescription(), textFont);

                PdfPCell cell22a = new PdfPCell(paragraph22);
                cell22a.setMinimumHeight(111.0f);
                cell22a.setBorderWidth(0.0f);
                cell22a.setPaddingTop(5.0f);
                cell22a.setPaddingBottom(5.0f);
                cell22a.setLeading(1.0f, 1.2f);
                cell22a.setPaddingLeft(10.0f);
                cell22a.setVerticalAlignment(PdfPCell.ALIGN_TOP);
                attachmentTab.addCell(cell22a);
                attachmentTab.setWidthPercentage(100);

                cell7a.addElement(attachmentTab);
                tableImageList.addCell(cell7a);
                tableImageList.setWidthPercentage(100);

                document.add(tableImageList);
            }

        }

        // pageCount starts at 1 and onEndPage has run once for each finished page; the last page
        // ends inside close(), so for an N-page document the stored value is 1 + (N - 1) = N.
        prefsEditor.putInt("preview_pdf_pages",pageCount);
        prefsEditor.commit();
        document.close();

    }

    /**
     * Writes the writer's page number at close into the shared template in baseFont at 12pt from
     * its origin; because every footer references the template, all pages show this one value.
     */
    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {

        pageNumberTemplate.beginText();
        pageNumberTemplate.moveText(0, 0);
        pageNumberTemplate.setFontAndSize(baseFont, 12);
        pageNumberTemplate.showText(writer.getPageNumber() + "");
        pageNumberTemplate.endText();

    }

    /**
     * Runs as each page ends: draws the logo on page 1, printing any error instead of throwing,
     * then the footer text 'n / ' starting at the horizontal centre, 20 points above the bottom,
     * followed by the template. E.g. on page 3 the text '3 / ' is measured in baseFont at 12pt and
     * the template is placed that many points to its right.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        if (writer.getPageNumber() == 1){
            try {
                addLogo(writer,document);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String text = writer.getPageNumber() + " / ";
        float textSize = baseFont.getWidthPoint(text, 12);

        PdfContentByte cb = writer.getDirectContent();
        // saveState and restoreState keep the font and text changes made for the footer from
        // carrying over into later drawing on the same content.
        cb.saveState();
        cb.beginText();
        cb.moveText(document.getPageSize().getWidth() / 2 , 20);
        cb.setFontAndSize(baseFont, 12);
        cb.showText(text);
        cb.endText();
        cb.addTemplate(pageNumberTemplate, document.getPageSize().getWidth() / 2 + textSize, 20);
        cb.restoreState();
        pageCount++;
    }

    /**
     * Creates the 100 by 100 footer template once when the document opens; a failure is rethrown
     * unchecked through ExceptionConverter, which stops the open.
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
     * Fills the fields with sample data for a preview: five fixed items, a sample client, invoice
     * totals, company details and payment info from preferences, and previewMode so generatePdf
     * writes the fixed preview file. Template, logo path and showDefaultLogo are not set here, so
     * addLogo draws nothing.
     */
    public InvoicePdfGenerator2(Context context,MyApplication application,boolean previewMode){
        this.context = context;
        prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        try {
            baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf",
                    "Identity-H", false);
            currency = prefs.getString("setting_currency", "$");
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Currency is set to '$' after the preference read, so the sample rows format with the
        // same symbol as the fixed sample amounts.
        currency = "$";

        this.application = application;
        this.previewMode = previewMode;
        companyDao = this.application.getCompanyDao();
        // Here clear() empties the field's own list before the sample rows are added; the
        // application's item list is not touched.
        items.clear();
        // The sample rows have no status, so they count as Item rows; quantity x rate gives 12980
        // + 8490 + 5992 + 17000 + 6495 = 50957, the sample subtotal below.
        LogsDao logsDao = new LogsDao();
        logsDao.setCurrentRate("649.00");
        logsDao.setNowQuantity("20");
        logsDao.setTaxable(1);
        logsDao.setLogDescription("iphone 6s,Rose Gold,16GB,SIM-free");
        logsDao.setItemDiscount("0.00");
        items.add(logsDao);

        LogsDao logsDao1 = new LogsDao();
        logsDao1.setCurrentRate("849.00");
        logsDao1.setNowQuantity("10");
        logsDao1.setTaxable(1);
        logsDao1.setLogDescription("iphone 6s plus,Space Grey,64GB,SIM-free");
        logsDao1.setItemDiscount("0.00");
        items.add(logsDao1);

        LogsDao logsDaox = new LogsDao();
        logsDaox.setCurrentRate("749.00");
        logsDaox.setNowQuantity("8");
        logsDaox.setTaxable(1);
        logsDaox.setLogDescription("ipad pro with 9.7,Gold,128GB,wi-fi");
        logsDaox.setItemDiscount("0.00");
        items.add(logsDaox);

        LogsDao logsDao2 = new LogsDao();
        logsDao2.setCurrentRate("17000.00");
        logsDao2.setNowQuantity("1");
        logsDao2.setTaxable(1);
        logsDao2.setLogDescription("Apple Watch Edition");
        logsDao2.setItemDiscount("0.00");
        items.add(logsDao2);

        LogsDao logsDao3 = new LogsDao();
        logsDao3.setCurrentRate("1299.00");
        logsDao3.setNowQuantity("5");
        logsDao3.setTaxable(1);
        logsDao3.setLogDescription("MacBook,intel Core m3 processor,256GB");
        logsDao3.setItemDiscount("0.00");
        items.add(logsDao3);

        pdfColorIndex = prefs.getInt("DEFULAT_PDFCOLOR", 10);

        invoiceType = "Invoice";
        companyName = "Sample Company";
        billToName = "Bill To";
        clientName = "Jane Roe";
        clientAddress1 = "300 E Main ST";
        clientAddress2 = "Phoenix AZ 85123";
        clientAddress3 = "USA";
        invoiceNumber = "12412";
        invoiceDate = "May 2,2016";
        terms = "NET 30";
        dueDate = "June 1,2016";
        note = "Thank you for your business.";
        // Sample totals: a discount of 1000 on 50957 is the 1.96 percent shown, and 10.6% of 50957
        // - 1000 = 49957 is 5295.44, the sample tax one amount.
        subTotal = "$50,957.00";
        discountPercent = "1.96";
        discount = "$1,000.00";
        taxOneLabel = "TAX(10.60%)";
        taxOneAmount = "$5,295.44";
        taxTwoLabel = "";
        taxTwoAmount = "";
        total = "$55,652.44";
        paidAmount = "$0.00";
        balanceDue = "$55,652.44";
        shippingAmount = "$200.00";

        // 1 makes the discount summary row show its percent, here 'Discount(1.96%)'.
        useDiscountPercent = 1;

        withholdingLabel = "Withholding(0%)";
        withholdingAmount = "$0.00";

        creditAmount = "$0.00";

        // Sample shipping values are filled only while shipping fields are enabled, matching the
        // record constructor's rule.
        if (prefs.getBoolean("setting_shippingfields", false)) {
            shipToName = "Jane Roe";
            shipAddress1 = "300 E Main ST";
            shipAddress2 = "Phoenix AZ 85123";
            shipAddress3 = "USA";
            shipDate = "June 1,2016";
            fob = "AAA";
            trackingNumber = "123456789";
            shipVia = "EMS";
        }

        if (companyDao != null) {
            companyArea = companyDao.getAddressArea();
            companyCity = companyDao.getAddressCity();
            companyCountry = companyDao.getAddressCountry();
            // With a company record present, its name replaces 'Sample Company'.
            companyName = companyDao.getCompanyName();
            contactName = companyDao.getCompanyContactName();
            companyPhone = companyDao.getCompanyPhoneNum();
            companyEmail = companyDao.getCompanyEmail();
            companyMobile = companyDao.getCompanyMobileNum();
            companyFax = companyDao.getCompanyFax();
            companyWebsite = companyDao.getAddressWebsite();
        }

        // Payment details come from preference keys instead of a record; empty defaults leave the
        // matching payment sections out of the preview.
        makeChequesTo = prefs.getString("make_cheques","");
        paymentInfoOther = prefs.getString("paymentinfo_other", "");
        bankName = prefs.getString("bank_name","");
        beneficiaryName = prefs.getString("beneficiary_name","");
        accountNumber = prefs.getString("beneficiary_account_number","");
        address = prefs.getString("address","");
        paypalAddress = prefs.getString("paypal_address", "");

        paymentInfoTitle = prefs.getString("paymentinfo_paymentinfo_textview", context.getResources().getString(R.string.paymentinfo));
        paypalTitle = prefs.getString("paymentinfo_viapaypal_textview", context.getResources().getString(R.string.paypal_address_title));
        checkTitle = prefs.getString("paymentinfo_bycheck_textview", context.getResources().getString(R.string.by_check_title));
        bankTransferTitle = prefs.getString("paymentinfo_banktransfer_textview", context.getResources().getString(R.string.bank_transfer_title));
        bankNameLabel = prefs.getString("paymentinfo_bankname_textview", context.getResources().getString(R.string.bankname));
        beneficiaryLabel = prefs.getString("paymentinfo_beneficiaryname_textview", context.getResources().getString(R.string.beneficiary));
        accountNumberLabel = prefs.getString("paymentinfo_accountnumber_textview", context.getResources().getString(R.string.accountnumber));
        otherLabel = context.getResources().getString(R.string.other);
        // Clearing the application's attachment list means generatePdf adds no attachment pages;
        // the list is the shared one on the application object, so any later reader also sees it
        // empty.
        application.pdfAttachmentDaos.clear();
    }
    /**
     * Multiplies dp by display density and adds 0.5 without truncating, e.g. 36dp at density 2
     * gives 72.5; callers use the float directly, as pixels for the logo box and as points for the
     * tablet logo size.
     */
    public float dpToPx(float dp, Context context) {
        return (dp * context.getResources().getDisplayMetrics().density) + 0.5f;
    }

}
