/*
 * Builds an A4 customer statement PDF with iText. The page carries the company name, a statement
 * title, the client's billing block beside a customer name, and a table with one row per invoice
 * entry, where the last entry is drawn as a total row. writeStatement lays out the content and
 * saves the output path and page count to shared preferences. The class also registers itself as
 * the writer's page-event listener: onOpenDocument creates a page-count template, onEndPage stamps
 * "n / " at the bottom centre of each page and counts pages, and onCloseDocument fills the shared
 * template with the final number so every footer shows the total. The base font, currency and
 * preferences loaded in the constructor are used by all of these.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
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

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.util.AppUtils;
import app.util.InvoiceFiles;

public class StatementPdfWriter extends PdfPageEventHelper {
    /**
     * Created in onOpenDocument and placed in every footer by onEndPage, but written only once, in
     * onCloseDocument. All pages therefore show the same number, filled in after the layout is
     * finished.
     */
    public PdfTemplate pageCountTemplate;
    /**
     * tableFont is reassigned many times during layout. Each cell uses whichever font is current
     * when its Paragraph is built.
     */
    private Font tableFont, titleFont;
    private BaseFont baseFont;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private ArrayList<InvoiceDao> invoices;

    private String currency;

    private CompanyDao companyDao;

    private ClientDao clientDao;
    private MyApplication app;
    /**
     * This starts at 1 because the last page's onEndPage only fires during document.close. For a
     * two-page statement, page 1 has ended when writeStatement saves the count, so the value is 1
     * + 1 = 2, the true total.
     */
    private int pageCount = 1;
    private String customerName;

    public StatementPdfWriter(Context context, ArrayList<InvoiceDao> invoices, MyApplication application, ClientDao clientDao, String customerName) {
        prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        try {
            // IDENTITY_H lets the font map any Unicode text. The currency symbol is read inside
            // the same try, defaulting to "$" when the preference is absent, so it is read only if
            // the font loads.
            baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf", BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);
            this.currency = prefs.getString("setting_currency", "$");

        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.invoices = invoices;
        this.app = application;
        this.companyDao = application.getCompanyDao();
        this.clientDao = clientDao;
        this.customerName = customerName;
    }


    @SuppressLint("DefaultLocale")
    public void writeStatement(Context context) throws DocumentException, FileNotFoundException {
        Rectangle layout = new Rectangle(PageSize.A4);
        layout.setBackgroundColor(BaseColor.WHITE);
        // The left and right margins are 0, so content tables add their own 40 pt indents and
        // paddings. The 50 pt bottom margin leaves room for the footer drawn at y = 20.
        Document document = new Document(layout, 0, 0, 40,
                50);
        // The file name is fixed, so each call overwrites the previous statement. The same path is
        // stored under preview_pdf_path for readers of that preference.
        FileOutputStream stream = new FileOutputStream(InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Reports_PDF/CustomerStatement.pdf");
        prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Reports_PDF/CustomerStatement.pdf");
        // commit() writes synchronously, so the path is saved before any PDF content is produced.
        prefsEditor.commit();
        PdfWriter writer = PdfWriter.getInstance(document, stream);
        // The listener must be registered before document.open. Otherwise onOpenDocument would not
        // fire, pageCountTemplate would stay null and the first onEndPage would fail.
        writer.setPageEvent(this);

        document.open();
        // set font

        tableFont = new Font(baseFont, 12, Font.BOLD, new BaseColor(ContextCompat.getColor(context, R.color.createtime)));


        // A single full-width column holds the company name. The cell indent of 40 supplies the
        // left margin that the document itself lacks.
        float[] itemTableWidth = new float[]{
                1f
        };

        PdfPTable itemTable = new PdfPTable(itemTableWidth);
        itemTable.setWidthPercentage(100);


        PdfPCell itemCell = new PdfPCell();
        itemCell.setPhrase(new Paragraph(companyDao.getCompanyName(), tableFont));
        itemCell.setMinimumHeight(20);
        itemCell.setBorder(Rectangle.NO_BORDER);
        itemCell.setBorderWidth(1);
        // The leading is 1 pt fixed plus 1.2 times the font size, so 12 pt text gets 1 + 14.4 =
        // 15.4 pt line spacing.
        itemCell.setLeading(1, 1.2f);
        itemCell.setUseAscender(true);
        itemCell.setUseDescender(true);
        itemCell.setIndent(40);
        itemCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        itemCell.setPaddingBottom(0);
        itemTable.addCell(itemCell);


        document.add(itemTable);


        // A paragraph containing only a newline adds one blank line of vertical space between the
        // tables.
        Paragraph paragraph = new Paragraph("\n");
        document.add(paragraph);

        float[] headCellWidth = new float[]{
                1f
        };


        PdfPTable headTable = new PdfPTable(headCellWidth);
        titleFont = new Font(baseFont, 24, Font.BOLD, new BaseColor(ContextCompat.getColor(context, R.color.draft)));

        String customerstatement = context.getResources().getString(R.string.customerstatement);
        Paragraph customerStatementPara = new Paragraph(customerstatement.toUpperCase(), titleFont);

        PdfPCell headCell = new PdfPCell(customerStatementPara);
        headCell.setBorderWidth(0);
        headCell.setMinimumHeight(40);
        headCell.setUseAscender(true);
        headCell.setUseDescender(true);
        headCell.setIndent(40);
        headCell.setVerticalAlignment(Element.ALIGN_CENTER);
        headCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        headTable.addCell(headCell);


        headTable.setWidthPercentage(100);
        document.add(headTable);

        tableFont = new Font(baseFont, 12, Font.BOLD, BaseColor.BLACK);

        // Two equal columns, filled left to right, so the addCell order fixes the layout. The
        // pairs are company / blank, area / blank, city / blank and country / customer name.
        float[] headItemWidth = new float[]{
                0.15f, 0.15f
        };
        PdfPTable headItemTable = new PdfPTable(headItemWidth);
        headItemTable.setWidthPercentage(100);


        PdfPCell headItemCell = new PdfPCell();
        headItemCell.setPhrase(new Paragraph(clientDao.getCompany(), tableFont));
        headItemCell.setMinimumHeight(20);
        headItemCell.setBorder(Rectangle.NO_BORDER);
        headItemCell.setBorderWidth(1);
        // The company name is kept on one line rather than wrapped within its half-width column.
        headItemCell.setNoWrap(true);
        headItemCell.setLeading(1, 1.2f);
        headItemCell.setUseAscender(true);
        headItemCell.setUseDescender(true);
        headItemCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        headItemCell.setPaddingBottom(0);
        headItemCell.setIndent(40);
        headItemTable.addCell(headItemCell);

        PdfPCell headItemCell1 = new PdfPCell();
        headItemCell1.setPhrase(new Paragraph("", tableFont));
        headItemCell1.setBorder(Rectangle.NO_BORDER);
        headItemCell1.setUseAscender(true);
        headItemCell1.setUseDescender(true);
        headItemCell1.setBorderWidth(1);
        headItemCell1.setLeading(1, 1.2f);
        headItemCell1.setPaddingRight(40);
        headItemCell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
        headItemCell1.setPaddingBottom(0);
        headItemTable.addCell(headItemCell1);

        PdfPCell headItemCell2 = new PdfPCell();
        headItemCell2.setPhrase(new Paragraph(clientDao.getBillingAreaAddress(), tableFont));
        headItemCell2.setBorder(Rectangle.NO_BORDER);
        headItemCell2.setBorderWidth(1);
        headItemCell2.setLeading(1, 1.2f);
        headItemCell2.setUseAscender(true);
        headItemCell2.setUseDescender(true);
        headItemCell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
        headItemCell2.setPaddingBottom(0);
        headItemCell2.setIndent(40);
        headItemTable.addCell(headItemCell2);

        PdfPCell headItemCell3 = new PdfPCell();
        headItemCell3.setPhrase(new Paragraph("", tableFont));
        headItemCell3.setBorder(Rectangle.NO_BORDER);
        headItemCell3.setUseAscender(true);
        headItemCell3.setUseDescender(true);
        headItemCell3.setBorderWidth(1);
        headItemCell3.setLeading(1, 1.2f);
        headItemCell3.setPaddingRight(40);
        headItemCell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
        headItemCell3.setPaddingBottom(0);
        headItemTable.addCell(headItemCell3);

        PdfPCell headItemCell4 = new PdfPCell();
        headItemCell4.setPhrase(new Paragraph(clientDao.getBillingCityAddress(), tableFont));
        headItemCell4.setBorder(Rectangle.NO_BORDER);
        headItemCell4.setBorderWidth(1);
        headItemCell4.setLeading(1, 1.2f);
        headItemCell4.setUseAscender(true);
        headItemCell4.setUseDescender(true);
        headItemCell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
        headItemCell4.setPaddingBottom(0);
        headItemCell4.setIndent(40);
        headItemTable.addCell(headItemCell4);

        PdfPCell headItemCell5 = new PdfPCell();
        headItemCell5.setPhrase(new Paragraph("", tableFont));
        headItemCell5.setBorder(Rectangle.NO_BORDER);
        headItemCell5.setUseAscender(true);
        headItemCell5.setUseDescender(true);
        headItemCell5.setBorderWidth(1);
        headItemCell5.setLeading(1, 1.2f);
        headItemCell5.setPaddingRight(40);
        headItemCell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
        headItemCell5.setPaddingBottom(0);
        headItemTable.addCell(headItemCell5);

        PdfPCell headItemCell6 = new PdfPCell();
        headItemCell6.setPhrase(new Paragraph(clientDao.getBillingCountryAddress(), tableFont));
        headItemCell6.setMinimumHeight(20);
        headItemCell6.setBorder(Rectangle.NO_BORDER);
        headItemCell6.setBorderWidth(1);
        headItemCell6.setLeading(1, 1.2f);
        headItemCell6.setUseAscender(true);
        headItemCell6.setUseDescender(true);
        headItemCell6.setVerticalAlignment(Element.ALIGN_MIDDLE);
        headItemCell6.setPaddingBottom(0);
        headItemCell6.setIndent(40);
        headItemTable.addCell(headItemCell6);

        PdfPCell headItemCell7 = new PdfPCell();
        headItemCell7.setPhrase(new Paragraph(customerName, tableFont));
        headItemCell7.setBorder(Rectangle.NO_BORDER);
        headItemCell7.setUseAscender(true);
        headItemCell7.setUseDescender(true);
        headItemCell7.setBorderWidth(1);
        headItemCell7.setLeading(1, 1.2f);
        // The customer name shares the row with the billing country. Its 40 pt right padding
        // mirrors the 40 pt indent on the left column.
        headItemCell7.setPaddingRight(40);
        headItemCell7.setHorizontalAlignment(Element.ALIGN_RIGHT);
        headItemCell7.setPaddingBottom(0);
        headItemTable.addCell(headItemCell7);

        document.add(headItemTable);


        Paragraph blank2 = new Paragraph("\n");
        document.add(blank2);

        // The full list size is passed, including the final entry that addInvoiceRows draws as the
        // total row.
        addInvoiceRows(context, document, invoices.size());
        // The count is saved before close, which is why pageCount starts at 1 (see the field).
        // After close the onEndPage increment for the last page is not saved.
        prefsEditor.putInt("preview_pdf_pages", pageCount);
        prefsEditor.commit();
        document.close();
    }


    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
        // The template was placed right after "n / " in each footer, so text at its origin (0, 0)
        // appears just after the slash.
        pageCountTemplate.beginText();
        pageCountTemplate.moveText(0, 0);
        pageCountTemplate.setFontAndSize(baseFont, 12);
        // Writes the writer's page number at close time into the template. Because every page
        // references this one template, every footer shows this value.
        pageCountTemplate.showText((writer.getPageNumber()) + "");
        pageCountTemplate.endText();

    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        int pageN = writer.getPageNumber();

        String text = pageN + " / ";

        // Measuring the "n / " prefix lets the template be placed exactly where the prefix ends.
        // On page 3 of an A4 page 595 pt wide, the prefix starts at x = 297.5 and the total starts
        // at 297.5 plus the width of "3 / " at 12 pt.
        float len = baseFont.getWidthPoint(text, 12);
        Rectangle pageSize = document.getPageSize();
        PdfContentByte cb = writer.getDirectContent();
        // saveState and restoreState keep this text state from leaking into the page's other
        // direct content.
        cb.saveState();
        cb.beginText();
        cb.moveText(pageSize.getWidth() / 2, 20);
        cb.setFontAndSize(baseFont, 12);
        cb.showText(pageN + " / ");
        cb.endText();
        cb.addTemplate(pageCountTemplate, pageSize.getWidth() / 2 + len, 20);
        cb.restoreState();
        pageCount++;
    }


    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        try {
            // 100 by 100 pt is the drawing area reserved for the total page number that is written
            // later.
            pageCountTemplate = writer.getDirectContent().createTemplate(100, 100);
        } catch (Exception e) {
            // The overridden signature cannot throw checked exceptions, so any failure is wrapped
            // in iText's runtime ExceptionConverter.
            throw new ExceptionConverter(e);
        }
    }


    private void addInvoiceRows(Context context, Document document, int invoiceNum) throws DocumentException {
        PdfPTable invoiceTable;
        // Seven columns, with narrow blank columns at each edge as side margins. The weights sum
        // to 5.26, so each 1f column takes about 19 % of the width, the 0.7f column about 13 % and
        // each 0.28f edge about 5 %.
        float[] invoiceTableWidth = new float[]{
                0.28f, 1f, 0.7f, 1f, 1f, 1f, 0.28f};
        invoiceTable = new PdfPTable(invoiceTableWidth);


        // The header row uses white bold 13 pt text on the draft colour background.
        tableFont = new Font(baseFont, 13, Font.BOLD, BaseColor.WHITE);

        PdfPCell leftCell = new PdfPCell(new Paragraph("", tableFont));
        leftCell.setMinimumHeight(20);
        leftCell.setBorder(Rectangle.NO_BORDER);
        leftCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.draft)));
        leftCell.setUseAscender(true);
        leftCell.setUseDescender(true);
        leftCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        leftCell.setIndent(5);
        invoiceTable.addCell(leftCell);
        invoiceTable.setWidthPercentage(100f);

        String date = context.getString(R.string.date);
        PdfPCell dateCell = new PdfPCell(new Paragraph(date, tableFont));
        dateCell.setMinimumHeight(20);
        dateCell.setBorder(Rectangle.NO_BORDER);
        dateCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.draft)));
        dateCell.setUseAscender(true);
        dateCell.setUseDescender(true);
        dateCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        dateCell.setPaddingLeft(10);
        invoiceTable.addCell(dateCell);
        invoiceTable.setWidthPercentage(100f);

        String invoiceNumber = context.getString(R.string.invoice_number);
        Paragraph invoiceNumberParagraph = new Paragraph(invoiceNumber, tableFont);
        PdfPCell numberCell = new PdfPCell(invoiceNumberParagraph);
        numberCell.setBorder(Rectangle.NO_BORDER);
        numberCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.draft)));
        numberCell.setUseAscender(true);
        numberCell.setMinimumHeight(20);
        numberCell.setUseDescender(true);
        numberCell.setPaddingRight(5);
        numberCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        numberCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        invoiceTable.addCell(numberCell);
        invoiceTable.setWidthPercentage(100f);


        String amount = context.getString(R.string.amount);
        Paragraph amountParagraph = new Paragraph(amount, tableFont);
        PdfPCell amountCell = new PdfPCell(amountParagraph);

        amountCell.setUseAscender(true);
        amountCell.setBorder(Rectangle.NO_BORDER);
        amountCell.setUseDescender(true);
        amountCell.setMinimumHeight(20);
        amountCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.draft)));
        amountCell.setPaddingRight(5);
        amountCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        amountCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        invoiceTable.addCell(amountCell);
        invoiceTable.setWidthPercentage(100f);

        String paid = context.getString(R.string.paid);
        PdfPCell paidCell = new PdfPCell(new Paragraph(paid, tableFont));
        paidCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        paidCell.setUseAscender(true);
        paidCell.setBorder(Rectangle.NO_BORDER);
        paidCell.setUseDescender(true);
        paidCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        paidCell.setPaddingRight(5);
        paidCell.setMinimumHeight(20);
        paidCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.draft)));
        invoiceTable.addCell(paidCell);
        invoiceTable.setWidthPercentage(100f);

        String openAmount = context.getString(R.string.openamt);

        Paragraph openAmtParagraph = new Paragraph(openAmount, tableFont);

        // No minimum height is set here, but the row still gets at least 20 pt from its sibling
        // cells.
        PdfPCell openAmtCell = new PdfPCell(openAmtParagraph);
        openAmtCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        openAmtCell.setUseAscender(true);
        openAmtCell.setUseDescender(true);
        openAmtCell.setBorder(Rectangle.NO_BORDER);
        openAmtCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.draft)));
        openAmtCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        openAmtCell.setPaddingRight(5);
        invoiceTable.addCell(openAmtCell);
        invoiceTable.setWidthPercentage(100f);


        PdfPCell rightCell = new PdfPCell(new Paragraph("", tableFont));
        rightCell.setMinimumHeight(20);
        rightCell.setBorder(Rectangle.NO_BORDER);
        rightCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.draft)));
        rightCell.setUseAscender(true);
        rightCell.setUseDescender(true);
        rightCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        rightCell.setIndent(5);
        invoiceTable.addCell(rightCell);
        invoiceTable.setWidthPercentage(100f);

        // The header row repeats on every page the table spans. It is only marked when there is at
        // least one entry. With zero entries the table holds just the header row.
        if (invoiceNum > 0) {
            invoiceTable.setHeaderRows(1);
        }
        // the last entry is rendered as the total row
        for (int i = 0; i < invoiceNum; i++) {

            // The total row uses bold 13 pt text and other rows use normal 11 pt, both in black.
            if (i == invoiceNum - 1) {
                tableFont = new Font(baseFont, 13, Font.BOLD, new BaseColor(ContextCompat.getColor(context, R.color.black)));
            } else {
                tableFont = new Font(baseFont, 11, Font.NORMAL, new BaseColor(ContextCompat.getColor(context, R.color.black)));
            }

            PdfPCell tableleftCell = new PdfPCell(new Paragraph("", tableFont));
            tableleftCell.setBorder(Rectangle.NO_BORDER);
            tableleftCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tableleftCell.setUseAscender(true);
            tableleftCell.setUseDescender(true);
            tableleftCell.setLeading(1, 1.2f);
            tableleftCell.setMinimumHeight(30);
            tableleftCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tableleftCell.setPaddingLeft(5);
            tableleftCell.setPaddingRight(5);
            invoiceTable.addCell(tableleftCell);
            invoiceTable.setWidthPercentage(100f);


            PdfPCell tablerightCell;
            if (i == invoiceNum - 1) {
                tablerightCell = new PdfPCell(new Paragraph("", tableFont));
            } else {
                // The stored create date is parsed and reformatted using the style in
                // Date_formatIndex, which defaults to 5. The total row shows no date.
                String createDateString = AppUtils.formatDate(AppUtils.parseDate(invoices.get(i).getCreateDate()), prefs.getInt("Date_formatIndex", 5));
                tablerightCell = new PdfPCell(new Paragraph(createDateString, tableFont));
            }
            tablerightCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tablerightCell.setMinimumHeight(30);
            tablerightCell.setPaddingBottom(5);
            tablerightCell.setPaddingTop(5);
            tablerightCell.setBorderWidth(0);
            // Every row except the total row gets a bottom rule under the date column.
            if (i != invoiceNum - 1) {
                tablerightCell.setBorderWidthBottom(1);
            }
            tablerightCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            tablerightCell.setLeading(1, 1.2f);
            tablerightCell.setUseAscender(true);
            tablerightCell.setUseDescender(true);
            tablerightCell.setPaddingLeft(10);
            tablerightCell.setPaddingRight(5);

            invoiceTable.addCell(tablerightCell);
            invoiceTable.setWidthPercentage(100f);

            // totalFont is built on each pass but is used only for the "Total" label in the last
            // row.
            Font totalFont = new Font(baseFont, 12, Font.BOLD, new BaseColor(ContextCompat.getColor(context, R.color.draft)));

            PdfPCell invoiceNumCell;
            // In the total row the label is right-aligned so it sits next to the amount columns.
            // Invoice numbers are left-aligned.
            if (i == invoiceNum - 1) {
                invoiceNumCell = new PdfPCell(new Paragraph(context.getResources().getString(R.string.total), totalFont));
            } else {
                invoiceNumCell = new PdfPCell(new Paragraph(invoices.get(i).getInvoiceNum(), tableFont));
            }
            invoiceNumCell.setBorder(Rectangle.NO_BORDER);
            invoiceNumCell.setLeading(1, 1.2f);
            invoiceNumCell.setUseAscender(true);
            invoiceNumCell.setUseDescender(true);
            invoiceNumCell.setBorderWidthBottom(1);
            invoiceNumCell.setPaddingLeft(5);
            invoiceNumCell.setPaddingRight(5);
            invoiceNumCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            invoiceNumCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            if (i == invoiceNum - 1) {
                invoiceNumCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            } else {
                invoiceNumCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            }

            invoiceTable.addCell(invoiceNumCell);
            invoiceTable.setWidthPercentage(100f);

            // The total, paid and balance values are stored as strings and parsed with
            // Double.valueOf, so a non-numeric value throws NumberFormatException and aborts the
            // statement. For the total row, these three cells print the last entry's own values,
            // so that entry must already hold the sums.
            PdfPCell amountNumCell = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(invoices.get(i).getTotalMoney()))), tableFont));
            amountNumCell.setBorder(Rectangle.NO_BORDER);
            amountNumCell.setLeading(1, 1.2f);
            amountNumCell.setUseAscender(true);
            amountNumCell.setUseDescender(true);
            amountNumCell.setBorderWidthBottom(1);
            amountNumCell.setPaddingLeft(5);
            amountNumCell.setPaddingRight(5);
            amountNumCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            amountNumCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            amountNumCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            invoiceTable.addCell(amountNumCell);
            invoiceTable.setWidthPercentage(100f);

            PdfPCell paidNumCell = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(invoices.get(i).getPaidNum()))), tableFont));
            paidNumCell.setBorder(Rectangle.NO_BORDER);
            paidNumCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            paidNumCell.setUseAscender(true);
            paidNumCell.setUseDescender(true);
            paidNumCell.setLeading(1, 1.2f);
            paidNumCell.setBorderWidthBottom(1);
            paidNumCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            paidNumCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            paidNumCell.setPaddingLeft(5);
            paidNumCell.setPaddingRight(5);
            invoiceTable.addCell(paidNumCell);
            invoiceTable.setWidthPercentage(100f);

            PdfPCell openAmtNumCell = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(invoices.get(i).getBalanceDue()))), tableFont));
            openAmtNumCell.setBorder(Rectangle.NO_BORDER);
            openAmtNumCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            openAmtNumCell.setUseAscender(true);
            openAmtNumCell.setUseDescender(true);
            openAmtNumCell.setLeading(1, 1.2f);
            openAmtNumCell.setBorderWidthBottom(1);
            openAmtNumCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            openAmtNumCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            openAmtNumCell.setPaddingLeft(5);
            openAmtNumCell.setPaddingRight(5);
            invoiceTable.addCell(openAmtNumCell);
            invoiceTable.setWidthPercentage(100f);

            // The right-hand blank edge column has no bottom rule, so the row separators stop
            // short of both edges.
            PdfPCell endCell = new PdfPCell(new Paragraph("", tableFont));
            endCell.setBorder(Rectangle.NO_BORDER);
            endCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            endCell.setUseAscender(true);
            endCell.setUseDescender(true);
            endCell.setLeading(1, 1.2f);
            endCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            endCell.setPaddingLeft(5);
            endCell.setPaddingRight(5);
            invoiceTable.addCell(endCell);
            invoiceTable.setWidthPercentage(100f);

        }


        // The table is added in one call. iText splits it across pages and repeats the header row,
        // and each split triggers onEndPage.
        document.add(invoiceTable);

    }

}
