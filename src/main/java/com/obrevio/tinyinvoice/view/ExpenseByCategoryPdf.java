/*
 * Builds an A4 expense-by-category PDF report and also acts as its own iText page-event listener.
 * exportPdf writes a title, a subtitle, a rule, a company-name/date line and a four-column
 * category table, then registers this instance with the PdfWriter. Because of that registration,
 * iText calls onOpenDocument to create the shared page-count template, onEndPage to stamp an "n /
 * " footer on every page, and onCloseDocument to fill the template. The fields baseFont, currency
 * and pageCount are shared across these calls, and font is reassigned before each section that
 * uses it. pageCount starts at 1 and is never reset, so each instance supports one export.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.ReportExpenseDao;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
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
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import app.util.AppUtils;
import app.util.InvoiceFiles;

public class ExpenseByCategoryPdf extends PdfPageEventHelper {
    /**
     * Placeholder drawn into every footer right after the "n / " text. It is created in
     * onOpenDocument and only written in onCloseDocument, so all pages show the same number once
     * the document is closed.
     */
    public PdfTemplate template;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String currency;
    /**
     * Used for the left, right and top page margins in exportPdf; the bottom margin is set
     * separately to 50.
     */
    private float margin = 40;
    private float offset = 0;
    private  BaseFont baseFont;
    private ArrayList<ReportExpenseDao> expenses;
    private Font font;
    private String subtitle="";
    /**
     * Incremented once per finished page in onEndPage and saved to preferences as the preview page
     * count.
     */
    private int pageCount=1;
    private MyApplication app ;
    private CompanyDao companyDao;
    /**
     * Loads the report font and currency symbol and keeps the rows, subtitle and company data for
     * exportPdf. application must be non-null because its company DAO is fetched here.
     */
    public ExpenseByCategoryPdf(Context context, ArrayList<ReportExpenseDao> expenses,String subtitle,MyApplication application) {
        prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        try {
            // IDENTITY_H addresses glyphs by Unicode, so non-Latin category names can render.
            // Because currency is read inside the same try, a font-loading failure leaves both
            // baseFont and currency null.
            baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf", BaseFont.IDENTITY_H, false);
            currency = prefs.getString("setting_currency", "$");
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.expenses = expenses;
        this.app=application;
        this.subtitle = subtitle;
        companyDao = app.getCompanyDao();
    }
    /**
     * Builds a header row plus count data rows from the first count entries of expenses. The entry
     * at count - 1 is rendered as the totals row, so count must not exceed expenses.size().
     */
    private void addCategoryTable(Context context, Document document, int count) throws DocumentException {
        PdfPTable table = new PdfPTable(new float[]{1, 1,1,1});

        font = new Font(baseFont, 13, Font.BOLD, BaseColor.BLACK);
        Paragraph p = new Paragraph(context.getResources().getString(R.string.category_caps).toUpperCase(), font);
        PdfPCell cell = new PdfPCell(p);
        cell.setMinimumHeight(30);
        cell.setBorder(Rectangle.NO_BORDER);
        // In iText 5, setting a side width above zero re-enables that side after NO_BORDER, so
        // this first header cell is boxed on all four sides.
        cell.setBorderWidthLeft(1f);
        cell.setBorderWidthRight(1f);
        cell.setBorderWidthTop(1f);
        cell.setBorderWidthBottom(1f);
        cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        cell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        cell.setUseAscender(true);
        cell.setUseDescender(true);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setIndent(5);
        table.addCell(cell);
        table.setWidthPercentage(100);


        // The header cells after the first get no left border because the previous cell's right
        // border already draws the shared edge.
        cell = new PdfPCell(new Paragraph(context.getResources().getString(R.string.total_amount_caps).toUpperCase(), font));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setUseAscender(true);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setUseDescender(true);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPaddingRight(5f);
        cell.setBorderWidthRight(1f);
        cell.setBorderWidthTop(1f);
        cell.setBorderWidthBottom(1f);
        cell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        table.addCell(cell);
        table.setWidthPercentage(100);

        cell = new PdfPCell(new Paragraph(context.getResources().getString(R.string.tax_caps).toUpperCase(), font));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setUseAscender(true);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setUseDescender(true);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPaddingRight(5f);
        cell.setBorderWidthRight(1f);
        cell.setBorderWidthTop(1f);
        cell.setBorderWidthBottom(1f);
        cell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        table.addCell(cell);
        table.setWidthPercentage(100);

        p = new Paragraph(context.getResources().getString(R.string.tip).toUpperCase(), font);
        cell = new PdfPCell(p);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setUseAscender(true);
        cell.setUseDescender(true);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidthRight(1f);
        cell.setBorderWidthTop(1f);
        cell.setBorderWidthBottom(1f);
        cell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPaddingRight(5f);
        table.addCell(cell);
        table.setWidthPercentage(100);

        // Header rows repeat on each page the table spans. This is only set when data rows exist,
        // so an empty list gives a plain one-row table.
        if(count>0){
            table . setHeaderRows(1);
        }

        for (int i = 0; i < count; i++) {
            String categoryName;
            // the last row holds the totals and is drawn in bold
            if (i == count - 1) {
                // Example: with count 3, rows 0 and 1 use the raw category name in 11pt normal,
                // and row 2 uses AppUtils.getTotalCategoryLabel in 13pt bold.
                categoryName= AppUtils.getTotalCategoryLabel(context,expenses.get(i).getCategory());
                font = new Font(baseFont, 13, Font.BOLD,new BaseColor(ContextCompat.getColor(context, R.color.black)));
            } else {
                categoryName=expenses.get(i).getCategory();
                font = new Font(baseFont, 11, Font.NORMAL,new BaseColor(ContextCompat.getColor(context, R.color.black)));
            }
            cell = new PdfPCell(new Paragraph(categoryName, font));

            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setMinimumHeight(30);
            cell.setPaddingBottom(5f);
            cell.setPaddingTop(5f);
            // Clearing all widths first and then adding left, right and bottom leaves the top edge
            // to the bottom border of the row above, so lines are not doubled.
            cell.setBorderWidth(0);
            cell.setBorderWidthRight(1f);
            cell.setBorderWidthLeft(1f);
            cell.setBorderWidthBottom(1f);
            cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell.setLeading(1f,1.2f);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setPaddingLeft(5f);
            cell.setPaddingRight(5f);
            table.addCell(cell);
            table.setWidthPercentage(100);

            // Each amount is converted with Double.valueOf, rounded by AppUtils.roundAmount, then
            // formatted with the stored currency symbol. Amount cells get only right and bottom
            // borders, like the header cells after the first.
            cell = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currency, AppUtils.roundAmount(Double.valueOf(expenses.get(i).getTotalamount()))), font));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setLeading(1f,1.2f);
            cell.setBorderWidthRight(1f);
            cell.setBorderWidthBottom(1f);
            cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingLeft(5f);
            cell.setPaddingRight(5f);
            table.addCell(cell);
            table.setWidthPercentage(100);

            cell = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currency, AppUtils.roundAmount(Double.valueOf(expenses.get(i).getTaxamount()))), font));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setLeading(1f,1.2f);
            cell.setBorderWidthRight(1f);
            cell.setBorderWidthBottom(1f);
            cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingLeft(5f);
            cell.setPaddingRight(5f);
            table.addCell(cell);
            table.setWidthPercentage(100);

            cell = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currency, AppUtils.roundAmount(Double.valueOf(expenses.get(i).getTipamount()))), font));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setLeading(1f,1.2f);
            cell.setBorderWidthRight(1f);
            cell.setBorderWidthBottom(1f);
            cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingLeft(5f);
            cell.setPaddingRight(5f);
            table.addCell(cell);
            table.setWidthPercentage(100);
        }
        // The table is added once after all cells are in place, so iText handles any page breaks
        // and header repetition here.
        document.add(table);
    }

    @SuppressLint("DefaultLocale")
    public void exportPdf(Context context) throws DocumentException, FileNotFoundException {
        Rectangle pagesize= new Rectangle(PageSize.A4);
        pagesize.setBackgroundColor(BaseColor.WHITE);
        // The bottom margin of 50 leaves room for the footer text drawn at y = 20.
        Document document = new Document(pagesize, margin, margin, margin, 50);

        // Throws FileNotFoundException, declared by this method, if the Reports_PDF directory does
        // not exist or cannot be written.
        FileOutputStream fos = new FileOutputStream(InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Reports_PDF/ExpenseByCategory.pdf");
        // commit writes synchronously, so the path is saved before any PDF content is produced.
        prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Reports_PDF/ExpenseByCategory.pdf");
        prefsEditor.commit();

        PdfWriter writer = PdfWriter.getInstance(document, fos);
        // This must come before document.open, or onOpenDocument would not run and template would
        // still be null when onEndPage draws it.
        writer.setPageEvent(this);
        document.open();

        // The centred title sits in a borderless one-column table nested inside a borderless cell
        // of a full-width table.
        PdfPTable headTable = new PdfPTable(new float[]{1});
        PdfPCell headCell = new PdfPCell();
        headCell.setBorder(Rectangle.NO_BORDER);
        headCell.setUseAscender(true);
        headCell.setUseDescender(true);
        headCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        headCell.setVerticalAlignment(Element.ALIGN_CENTER);
        font = new Font(baseFont, 24, Font.BOLD);

        PdfPTable headTaTable = new PdfPTable(1);
        Paragraph paragraph = new Paragraph(context.getResources().getString(R.string.expensecategory).toUpperCase(), font);
        PdfPCell headTaCell = new PdfPCell(paragraph);
        headTaCell.setBorderWidth(0);
        headTaCell.setUseAscender(true);
        headTaCell.setUseDescender(true);
        headTaCell.setVerticalAlignment (Element.ALIGN_CENTER);
        headTaCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        headTaTable.addCell(headTaCell);
        headTaTable.setWidthPercentage(100);
        headCell.addElement(headTaTable);
        headTable.addCell(headCell);
        headTable.setWidthPercentage(100);
        document.add(headTable);

        font = new Font(baseFont, 12, Font.BOLD);
        PdfPTable subtitleTable = new PdfPTable(1);
        subtitleTable.setWidthPercentage(100);
        paragraph = new Paragraph(subtitle, font);
        PdfPCell subtitleCell = new PdfPCell(paragraph);
        subtitleCell.setBorderWidth(0);
        subtitleCell.setBorder(Rectangle.NO_BORDER);
        subtitleCell.setUseAscender(true);
        subtitleCell.setUseDescender(true);
        subtitleCell.setVerticalAlignment (Element.ALIGN_CENTER);
        subtitleCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        subtitleCell.setPaddingBottom(0);
        subtitleTable.addCell(subtitleCell);
        document.add(subtitleTable);


        font = new Font(baseFont, 12, Font.BOLD);
        paragraph = new Paragraph("");
        // Adds a full-width black rule, 2pt thick, between the subtitle and the company/date line.
        LineSeparator lineSeparator=new LineSeparator(2, 100, new BaseColor(context.getResources().getColor(R.color.black)), Element.ALIGN_CENTER, 0.0f);
        paragraph.add(new Chunk(lineSeparator));

        PdfPCell cellll = new PdfPCell(paragraph);
        cellll.setMinimumHeight(20f);


        document.add(paragraph);

        // The relative widths .15 and .15 are equal, so the company name fills the left half and
        // the date, right-aligned, fills the right half.
        PdfPTable infoTable = new PdfPTable(new float[]{.15f,.15f});
        infoTable.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();
        paragraph = new Paragraph(companyDao.getCompanyName(), font);
        cell.setPhrase(paragraph);
        cell.setMinimumHeight(20f);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidth(1f);
        cell.setLeading(1f,1.2f);
        cell.setUseAscender(true);
        cell.setUseDescender(true);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPaddingBottom(0f);
        infoTable.addCell(cell);



        cell = new PdfPCell();
        // The preferences hold an index into AppUtils' date formats, which defaults to 5 when none
        // has been saved.
        paragraph = new Paragraph(AppUtils.formatDate(new Date(),prefs.getInt("Date_formatIndex",5)), font);
        cell.setPhrase(paragraph);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setUseAscender(true);
        cell.setUseDescender(true);
        cell.setBorderWidth(1f);
        cell.setLeading(1f,1.2f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPaddingBottom(0f);
        infoTable.addCell(cell);
        document.add(infoTable);

        document.add(new Paragraph("\n"));
        // Passing the full size makes the last list entry the totals row.
        addCategoryTable(context,document, expenses.size());
        // Saved before close, when onEndPage has fired only for finished pages. Example: a
        // two-page report triggers one page-end before this point, so pageCount 1 + 1 = 2, which
        // matches the page total.
        prefsEditor.putInt("preview_pdf_pages", pageCount);
        prefsEditor.commit();
        // Closing fires onEndPage for the last page and then onCloseDocument, which fills the
        // footer template.
        document.close();
    }

    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
        // writes the total page count into the template shared by all page footers
        template.beginText();
        // Text is drawn at the template's own origin, and the template is positioned on each page
        // by addTemplate in onEndPage.
        template.moveText(0, 0);
        template.setFontAndSize(baseFont, 12);
        template.showText("" + (writer.getPageNumber()));
        template.endText();
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        int pageN = writer.getPageNumber();
        // The width of "n / " in points at size 12 is measured so the template can start exactly
        // where this text ends.
        String text = writer.getPageNumber() +  " / " ;
        float len = baseFont.getWidthPoint(text, 12);
        PdfContentByte cb = writer.getDirectContent();
        // Saving and restoring the graphics state keeps the footer's font and text settings from
        // affecting later drawing on the direct content.
        cb.saveState();
        cb.beginText();

        // Starts the footer at the horizontal page centre (297.5pt on A4's 595pt width), 20pt
        // above the bottom edge.
        cb.moveText(document.getPageSize().getWidth() / 2, 20);
        cb.setFontAndSize(baseFont, 12);
        cb.showText(text);
        cb.endText();

        cb.addTemplate(template, document.getPageSize().getWidth() / 2 + len, 20);
        cb.restoreState();
        // Counts each completed page for the value saved in exportPdf.
        pageCount++;

    }
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        try {
            // Creates the 100 x 100 template once per document. A failure is wrapped in
            // ExceptionConverter because this override cannot throw checked exceptions.
            template = writer.getDirectContent().createTemplate(100, 100);
        } catch (Exception e) {
            throw new ExceptionConverter(e);
        }
    }

}
