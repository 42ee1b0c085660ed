/*
 * Renders a sales journal report to a PDF with iText, and also serves as its own page-event
 * listener to stamp "page / total" footers. The constructor reads the font and currency and keeps
 * the entry list. exportPdf then opens the document and registers this object for page events. It
 * writes a title block, a company-and-date line and the journal table built by addJournalTable,
 * then closes the document. During that run, onOpenDocument creates a shared template, onEndPage
 * draws each page number and counts pages, and onCloseDocument writes the final total into the
 * template; the output path and page count are saved to SharedPreferences.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.ReportsSalesJournalDao;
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
import java.util.List;

import app.util.AppUtils;
import app.util.InvoiceFiles;

/**
 * One instance both builds the document and receives its page callbacks, and it holds per-run
 * state (pageCount and the template) that is never reset, so each export needs a new instance.
 */
public class SalesJournalPdf extends PdfPageEventHelper {
    /**
     * Placeholder that every page footer references; it is filled with the total page count only
     * in onCloseDocument, once the total is known, so all pages show the same final number.
     */
    public PdfTemplate pageCountTemplate;
    private BaseFont baseFont;
    /**
     * Current font, reassigned before each block of text; the table loop switches it between the
     * bold totals row and normal rows.
     */
    private Font font;
    /**
     * Subtitle printed under the report heading, supplied by the caller.
     */
    private String title = "";
    private ArrayList<ReportsSalesJournalDao> journalEntries;
    /**
     * Currency symbol put in front of each amount by AppUtils.withCurrency; it stays null if font
     * loading throws first.
     */
    private String currency;
    /**
     * Starts at 1 and is raised once per finished page in onEndPage; when exportPdf stores it only
     * the earlier pages have ended, so with three pages it holds 1 + 2 = 3, the total.
     */
    private int pageCount = 1;
    /**
     * Preferences file "tinyinvoice", read for currency and date format and written with the
     * preview path and page count.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private MyApplication app;
    /**
     * Supplies the company name shown on the line under the title.
     */
    private CompanyDao companyDao;

    /**
     * The list is cast to ArrayList, so callers must pass an ArrayList instance; any other List
     * type makes the cast throw ClassCastException.
     */
    public SalesJournalPdf(Context context, List<ReportsSalesJournalDao> journalEntries, String title, MyApplication app) {

        prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        try {
            // IDENTITY_H encoding addresses glyphs by Unicode, so header and entry text is not
            // limited to a single-byte code page. If loading fails the exception is only printed
            // and baseFont stays null.
            baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf", BaseFont.IDENTITY_H, false);
            // Read inside the same try after the font, so a font failure skips this line and
            // leaves currency null; "$" is used when no setting is saved.
            currency = prefs.getString("setting_currency", "$");
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.journalEntries = (ArrayList<ReportsSalesJournalDao>) journalEntries;
        this.app = app;

        this.title = title;
        // Looked up once here; exportPdf reads the company name from it.
        companyDao = app.getCompanyDao();

    }

    /**
     * Appends a nine-column table: one header row, then one row for each of the first size
     * entries, the last of which is treated as the totals row. Entries are fetched by index, so
     * size must not exceed the list length; exportPdf passes the full list size.
     */
    private void addJournalTable(Context context, Document document, int size) throws DocumentException {
        // Relative widths sum to 9.7, so the index column gets 0.8 / 9.7, about 8% of the width;
        // the date, invoice and client columns get about 13% each and the five money columns about
        // 10% each.
        PdfPTable table = new PdfPTable(new float[]{0.8f, 1.3f, 1.3f, 1.3f, 1f, 1f, 1f, 1f, 1f});
        //#
        font = new Font(baseFont, 12f, Font.BOLD, BaseColor.BLACK);
        // Every header label is upper-cased in code, whatever case the resource string has.
        Paragraph p1 = new Paragraph("#".toUpperCase(), font);

        // Only this first header cell draws a left border; the cells after it draw right, top and
        // bottom, so each vertical line between columns is drawn once.
        PdfPCell table_cell = new PdfPCell(p1);
        // A row is as tall as its tallest cell, so this 30-point minimum sets the minimum height
        // of the whole header row.
        table_cell.setMinimumHeight(30);
        // setBorder(0) clears every side first; each width setter after it turns its side back on
        // at 1 point.
        table_cell.setBorder(0);
        table_cell.setBorderWidthLeft(1f);
        table_cell.setBorderWidthRight(1f);
        table_cell.setBorderWidthTop(1f);
        table_cell.setBorderWidthBottom(1f);
        table_cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        table_cell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        table_cell.setUseAscender(true);
        table_cell.setUseDescender(true);
        table_cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table_cell.setIndent(5);
        table.addCell(table_cell);
        table.setWidthPercentage(100f);


        //DATE
        Paragraph p2 = new Paragraph(context.getResources().getString(R.string.invoice_date_caps).toUpperCase(), font);
        PdfPCell table_cell2 = new PdfPCell(p2);
        table_cell2.setBorderWidthRight(1f);
        table_cell2.setBorder(0);
        table_cell2.setBorderWidthTop(1f);
        table_cell2.setBorderWidthRight(1f);
        table_cell2.setBorderWidthBottom(1f);
        table_cell2.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        table_cell2.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        table_cell2.setUseAscender(true);
        table_cell2.setUseDescender(true);
        table_cell2.setPaddingRight(5);
        table_cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(table_cell2);
        table.setWidthPercentage(100f);

        //INV
        Paragraph p3 = new Paragraph(context.getResources().getString(R.string.invoice_no_caps).toUpperCase(), font);
        PdfPCell table_cell3 = new PdfPCell(p3);
        table_cell3.setUseAscender(true);
        table_cell3.setBorder(0);
        table_cell3.setUseDescender(true);
        table_cell3.setBorderWidthRight(1f);
        table_cell3.setBorderWidthTop(1f);
        table_cell3.setBorderWidthBottom(1f);
        table_cell3.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        table_cell3.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        table_cell3.setPaddingRight(5);
        table_cell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(table_cell3);
        table.setWidthPercentage(100f);

        //client
        Paragraph p4 = new Paragraph(context.getResources().getString(R.string.client).toUpperCase(), font);
        PdfPCell table_cell4 = new PdfPCell(p4);
        table_cell4.setUseAscender(true);
        table_cell4.setBorder(0);
        table_cell4.setUseDescender(true);
        table_cell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table_cell4.setPaddingRight(5);
        table_cell4.setBorderWidthRight(1f);
        table_cell4.setBorderWidthTop(1f);
        table_cell4.setBorderWidthBottom(1f);
        table_cell4.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        table_cell4.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        table.addCell(table_cell4);
        table.setWidthPercentage(100f);

        //subtotal
        Paragraph p5 = new Paragraph(context.getResources().getString(R.string.sub_total).toUpperCase(), font);
        PdfPCell table_cell5 = new PdfPCell(p5);
        // The five amount headers are right-aligned so they line up with the right-aligned figures
        // below them.
        table_cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table_cell5.setUseAscender(true);
        table_cell5.setBorder(0);
        table_cell5.setUseDescender(true);
        table_cell5.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table_cell5.setPaddingRight(5);
        table_cell5.setBorderWidthRight(1f);
        table_cell5.setBorderWidthTop(1f);
        table_cell5.setBorderWidthBottom(1f);
        table_cell5.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        table_cell5.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        table.addCell(table_cell5);
        table.setWidthPercentage(100f);

        //tax
        Paragraph p6 = new Paragraph(context.getResources().getString(R.string.tax).toUpperCase(), font);
        PdfPCell table_cell6 = new PdfPCell(p6);
        table_cell6.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table_cell6.setUseAscender(true);
        table_cell6.setBorder(0);
        table_cell6.setUseDescender(true);
        table_cell6.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table_cell6.setPaddingRight(5);
        table_cell6.setBorderWidthRight(1f);
        table_cell6.setBorderWidthTop(1f);
        table_cell6.setBorderWidthBottom(1f);
        table_cell6.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        table_cell6.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        table.addCell(table_cell6);
        table.setWidthPercentage(100f);

        //total
        Paragraph p7 = new Paragraph(context.getResources().getString(R.string.total).toUpperCase(), font);
        PdfPCell table_cell7 = new PdfPCell(p7);
        table_cell7.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table_cell7.setUseAscender(true);
        table_cell7.setBorder(0);
        table_cell7.setUseDescender(true);
        table_cell7.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table_cell7.setPaddingRight(5);
        table_cell7.setBorderWidthRight(1f);
        table_cell7.setBorderWidthTop(1f);
        table_cell7.setBorderWidthBottom(1f);
        table_cell7.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        table_cell7.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        table.addCell(table_cell7);
        table.setWidthPercentage(100f);

        //paid
        Paragraph p8 = new Paragraph(context.getResources().getString(R.string.paid).toUpperCase(), font);
        PdfPCell table_cell8 = new PdfPCell(p8);
        table_cell8.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table_cell8.setUseAscender(true);
        table_cell8.setBorder(0);
        table_cell8.setUseDescender(true);
        table_cell8.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table_cell8.setPaddingRight(5);
        table_cell8.setBorderWidthRight(1f);
        table_cell8.setBorderWidthTop(1f);
        table_cell8.setBorderWidthBottom(1f);
        table_cell8.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        table_cell8.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        table.addCell(table_cell8);
        table.setWidthPercentage(100f);

        //owed
        Paragraph p9 = new Paragraph(context.getResources().getString(R.string.owed_caps).toUpperCase(), font);
        PdfPCell table_cell9 = new PdfPCell(p9);
        table_cell9.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table_cell9.setUseAscender(true);
        table_cell9.setUseDescender(true);
        table_cell9.setBorder(0);
        table_cell9.setBorderWidthRight(1f);
        table_cell9.setBorderWidthTop(1f);
        table_cell9.setBorderWidthBottom(1f);
        table_cell9.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        table_cell9.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        table_cell9.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table_cell9.setPaddingRight(5);
        table.addCell(table_cell9);
        table.setWidthPercentage(100f);
        // Marks the first row as a header so iText repeats it at the top of each page the table
        // spills onto; with no entries the table holds only this row and no header is set.
        if (size > 0) {
            table.setHeaderRows(1);
        }

        for (int i = 0; i < size; i++) {


            journalEntries.get(i).getTag();
            String cur_index;
            // the last entry is the totals row
            if (i == size - 1) {
                // Shows the localized "total" string in the index column in 12pt bold, while other
                // rows use 11pt normal and a 1-based index; with size 4 the column reads 1, 2, 3,
                // total.
                cur_index = AppUtils.getStringByName(context, "total");
                font = new Font(baseFont, 12f, Font.BOLD, new BaseColor(ContextCompat.getColor(context, R.color.black)));

            } else {
                font = new Font(baseFont, 11f, Font.NORMAL, new BaseColor(ContextCompat.getColor(context, R.color.black)));
                cur_index = "" + (i + 1);
            }
            Paragraph p10 = new Paragraph(cur_index, font);
            PdfPCell table_cell10 = new PdfPCell(p10);
            table_cell10.setVerticalAlignment(Element.ALIGN_MIDDLE);
            // Each data row gets at least 30 points of height through this first cell, the same as
            // the header row.
            table_cell10.setMinimumHeight(30);
            table_cell10.setPaddingBottom(5);
            table_cell10.setPaddingTop(5);
            table_cell10.setBorderWidth(0f);
            table_cell10.setBorderWidthRight(1f);
            // Data cells draw no top border because the row above already draws a bottom line, so
            // adjacent rows share one rule; only this first column adds a left border.
            table_cell10.setBorderWidthLeft(1f);
            table_cell10.setBorderWidthBottom(1f);
            table_cell10.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            // Leading is 1 point fixed plus 1.2 times the font size: 1 + 1.2 × 11 = 14.2 points
            // per line in normal rows and 15.4 in the bold totals row.
            table_cell10.setLeading(1f, 1.2f);
            table_cell10.setUseAscender(true);
            table_cell10.setUseDescender(true);
            table_cell10.setPaddingLeft(5);
            table_cell10.setPaddingRight(5);
            table.addCell(table_cell10);
            table.setWidthPercentage(100f);


            String dateText;
            // The totals row gets no date; earlier rows turn the stored invoice date into a Date
            // and format it with the saved date format index, which defaults to 5.
            if (i < size - 1) {
                Date invoicedate = new Date(journalEntries.get(i).getInvoiceDate());
                dateText = AppUtils.formatDate(invoicedate, prefs.getInt("Date_formatIndex", 5));
            } else {
                dateText = "";
            }
            Paragraph p11 = new Paragraph(dateText, font);
            PdfPCell table_cell11 = new PdfPCell(p11);
            table_cell11.setBorder(0);
            table_cell11.setLeading(1f, 1.2f);
            table_cell11.setUseAscender(true);
            table_cell11.setUseDescender(true);
            table_cell11.setBorderWidthRight(1f);
            table_cell11.setBorderWidthBottom(1f);
            table_cell11.setPaddingLeft(5);
            table_cell11.setPaddingRight(5);
            table_cell11.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            table_cell11.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(table_cell11);
            table.setWidthPercentage(100f);


            // The totals row still reads invoice number and client name from its own entry, so
            // whatever that entry holds appears in those cells.
            Paragraph p12 = new Paragraph(journalEntries.get(i).getInvoiceNo(), font);
            PdfPCell table_cell12 = new PdfPCell(p12);
            table_cell12.setBorder(0);
            table_cell12.setLeading(1f, 1.2f);
            table_cell12.setUseAscender(true);
            table_cell12.setUseDescender(true);
            table_cell12.setBorderWidthRight(1f);
            table_cell12.setBorderWidthBottom(1f);
            table_cell12.setPaddingLeft(5);
            table_cell12.setPaddingRight(5);
            table_cell12.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            table_cell12.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(table_cell12);
            table.setWidthPercentage(100f);

            Paragraph p13 = new Paragraph(journalEntries.get(i).getClientName(), font);
            PdfPCell table_cell13 = new PdfPCell(p13);
            table_cell13.setBorder(0);
            table_cell13.setLeading(1f, 1.2f);
            table_cell13.setUseAscender(true);
            table_cell13.setUseDescender(true);
            table_cell13.setBorderWidthRight(1f);
            table_cell13.setBorderWidthBottom(1f);
            table_cell13.setPaddingLeft(5);
            table_cell13.setPaddingRight(5);
            table_cell13.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            table_cell13.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(table_cell13);
            table.setWidthPercentage(100f);

            // Each amount goes through Double.valueOf, is formatted by AppUtils.formatAmount and
            // gets the currency symbol put in front of it.
            Paragraph p14 = new Paragraph(AppUtils.withCurrency(currency, (AppUtils.formatAmount(Double.valueOf(journalEntries.get(i).getSubTotal())))), font);
            PdfPCell table_cell14 = new PdfPCell(p14);
            table_cell14.setBorder(0);
            table_cell14.setLeading(1f, 1.2f);
            table_cell14.setUseAscender(true);
            table_cell14.setUseDescender(true);
            table_cell14.setBorderWidthRight(1f);
            table_cell14.setBorderWidthBottom(1f);
            table_cell14.setPaddingLeft(5);
            table_cell14.setPaddingRight(5);
            table_cell14.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            table_cell14.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table_cell14.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(table_cell14);
            table.setWidthPercentage(100f);

            Paragraph p15 = new Paragraph(AppUtils.withCurrency(currency, (AppUtils.formatAmount(Double.valueOf(journalEntries.get(i).getTax())))), font);
            PdfPCell table_cell15 = new PdfPCell(p15);
            table_cell15.setBorder(0);
            table_cell15.setLeading(1f, 1.2f);
            table_cell15.setUseAscender(true);
            table_cell15.setUseDescender(true);
            table_cell15.setBorderWidthRight(1f);
            table_cell15.setBorderWidthBottom(1f);
            table_cell15.setPaddingLeft(5);
            table_cell15.setPaddingRight(5);
            table_cell15.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            table_cell15.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table_cell15.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(table_cell15);
            table.setWidthPercentage(100f);

            // Total, paid and owed follow with the same formatting, in the same order as the
            // header labels.
            Paragraph p16 = new Paragraph(AppUtils.withCurrency(currency, (AppUtils.formatAmount(Double.valueOf(journalEntries.get(i).getTotal())))), font);
            PdfPCell table_cell16 = new PdfPCell(p16);
            table_cell16.setBorder(0);
            table_cell16.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table_cell16.setUseAscender(true);
            table_cell16.setUseDescender(true);
            table_cell16.setLeading(1f, 1.2f);
            table_cell16.setBorderWidthRight(1f);
            table_cell16.setBorderWidthBottom(1f);
            table_cell16.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            table_cell16.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table_cell16.setPaddingLeft(5);
            table_cell16.setPaddingRight(5);
            table.addCell(table_cell16);
            table.setWidthPercentage(100f);


            Paragraph p17 = new Paragraph(AppUtils.withCurrency(currency, (AppUtils.formatAmount(Double.valueOf(journalEntries.get(i).getPaid())))), font);
            PdfPCell table_cell17 = new PdfPCell(p17);
            table_cell17.setBorder(0);
            table_cell17.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table_cell17.setUseAscender(true);
            table_cell17.setUseDescender(true);
            table_cell17.setLeading(1f, 1.2f);
            table_cell17.setBorderWidthRight(1f);
            table_cell17.setBorderWidthBottom(1f);
            table_cell17.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            table_cell17.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table_cell17.setPaddingLeft(5);
            table_cell17.setPaddingRight(5);
            table.addCell(table_cell17);
            table.setWidthPercentage(100f);

            Paragraph p18 = new Paragraph(AppUtils.withCurrency(currency, (AppUtils.formatAmount(Double.valueOf(journalEntries.get(i).getOwed())))), font);
            PdfPCell table_cell18 = new PdfPCell(p18);
            table_cell18.setBorder(0);
            table_cell18.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table_cell18.setUseAscender(true);
            table_cell18.setUseDescender(true);
            table_cell18.setLeading(1f, 1.2f);
            table_cell18.setBorderWidthRight(1f);
            table_cell18.setBorderWidthBottom(1f);
            table_cell18.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            table_cell18.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table_cell18.setPaddingLeft(5);
            table_cell18.setPaddingRight(5);
            table.addCell(table_cell18);
            table.setWidthPercentage(100f);

        }

        // The table is added only once every row exists; iText then splits it across pages, and
        // each page break fires onEndPage.
        document.add(table);
    }


    /**
     * Writes the report to a fixed file under the storage root, replacing any earlier export, and
     * records its path and page count in preferences. FileNotFoundException comes from opening the
     * output stream, for example when the target folder does not exist.
     */
    @SuppressLint("DefaultLocale")
    public void exportPdf(Context context) throws
            DocumentException, FileNotFoundException {

        Rectangle pageSize = new Rectangle(PageSize.A4);

        pageSize.setBackgroundColor(BaseColor.WHITE);

        // Margins are 40 points left, right and top and 50 at the bottom, so the footer drawn at y
        // = 20 by onEndPage sits inside the bottom margin, below the body.
        Document document = new Document(pageSize, 40, 40, 40, 50);
        FileOutputStream out = new FileOutputStream(InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Reports_PDF/SalesJournal.pdf");
        // The path is committed synchronously before any content is written, so it is recorded
        // even if generation later throws.
        prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Reports_PDF/SalesJournal.pdf");
        prefsEditor.commit();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        // Must come before open(): open fires onOpenDocument, which creates pageCountTemplate, and
        // onEndPage places that template on every page.
        writer.setPageEvent(this);
        document.open();

        // One-column outer table whose borderless cell wraps a nested one-column table holding the
        // report heading.
        PdfPTable table = new PdfPTable(new float[]{1});
        PdfPCell tbodycell;
        tbodycell = new PdfPCell();
        tbodycell.setBorder(0);
        tbodycell.setUseAscender(true);
        tbodycell.setUseDescender(true);
        tbodycell.setHorizontalAlignment(Element.ALIGN_CENTER);
        tbodycell.setVerticalAlignment(Element.ALIGN_CENTER);

        // 24pt bold for the upper-cased report heading.
        font = new Font(baseFont, 24f, Font.BOLD);
        PdfPTable identity = new PdfPTable(1);
        Paragraph p_identity = new Paragraph(context.getResources().getString(R.string.sales_journal).toUpperCase(), font);
        PdfPCell companyname_cell = new PdfPCell(p_identity);
        companyname_cell.setBorderWidth(0f);
        companyname_cell.setUseAscender(true);
        companyname_cell.setUseDescender(true);
        companyname_cell.setVerticalAlignment(Element.ALIGN_CENTER);
        companyname_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        identity.addCell(companyname_cell);
        identity.setWidthPercentage(100f);

        tbodycell.addElement(identity);
        table.addCell(tbodycell);
        table.setWidthPercentage(100f);
        document.add(table);

        //subtitle
        font = new Font(baseFont, 12f, Font.BOLD);
        // The 12pt bold font set just above is reused for the subtitle, the company name and
        // today's date.
        PdfPTable identity_time = new PdfPTable(1);

        Paragraph p_identity_time = new Paragraph(title, font);
        PdfPCell identity_time_cell = new PdfPCell(p_identity_time);
        identity_time_cell.setBorderWidth(0f);
        identity_time_cell.setBorder(0);
        identity_time_cell.setUseAscender(true);
        identity_time_cell.setUseDescender(true);
        identity_time_cell.setVerticalAlignment(Element.ALIGN_CENTER);
        identity_time_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        identity_time_cell.setPaddingBottom(0f);
        identity_time.addCell(identity_time_cell);
        identity_time.setWidthPercentage(100f);
        document.add(identity_time);

        Paragraph blankLine = new Paragraph("");
        // A 2-point black line spanning 100 percent of the width, centred, with no vertical
        // offset, separates the heading from the company line.
        blankLine.add(new Chunk(new LineSeparator(2f, 100, new BaseColor(context.getResources().getColor(R.color.black)), Element.ALIGN_CENTER, 0)));
        PdfPCell titleCell = new PdfPCell(blankLine);
        titleCell.setMinimumHeight(20);
        document.add(blankLine);

        // Two equal relative widths split the row 50/50: company name on the left, today's date
        // right-aligned on the right.
        PdfPTable table2 = new PdfPTable(new float[]{0.15f, 0.15f});
        table2.setWidthPercentage(100f);
        PdfPCell cell1 = new PdfPCell();

        cell1.setPhrase(new Paragraph(companyDao.getCompanyName(), font));

        cell1.setMinimumHeight(20);
        cell1.setBorder(0);
        cell1.setBorderWidth(1f);
        cell1.setLeading(1f, 1.2f);
        cell1.setUseAscender(true);
        cell1.setUseDescender(true);
        cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell1.setPaddingBottom(0f);
        table2.addCell(cell1);

        PdfPCell deadlinecell = new PdfPCell();
        // Today's date, in the same saved date format as the invoice dates.
        deadlinecell.setPhrase(new Paragraph(AppUtils.formatDate(new Date(), prefs.getInt("Date_formatIndex", 5)), font));

        deadlinecell.setBorder(0);
        deadlinecell.setUseAscender(true);
        deadlinecell.setUseDescender(true);
        deadlinecell.setBorderWidth(1f);
        deadlinecell.setLeading(1f, 1.2f);
        deadlinecell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        deadlinecell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        deadlinecell.setPaddingBottom(0f);
        table2.addCell(deadlinecell);
        document.add(table2);

        // Empty line for spacing before the journal table.
        document.add(new Paragraph("\n"));

        addJournalTable(context, document, journalEntries.size());
        // Stored before close() because close() ends the last page; at this point pageCount
        // already equals the number of pages, as traced at the field.
        prefsEditor.putInt("preview_pdf_pages", pageCount);
        prefsEditor.commit();
        // Closing fires onEndPage for the last page and then onCloseDocument, which writes the
        // total page count into the template.
        document.close();

    }


    /**
     * Creates the 100 by 100 point template once, when the document opens. Any failure is rethrown
     * unchecked as ExceptionConverter, since this override cannot declare checked exceptions.
     */
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        try {
            pageCountTemplate = writer.getDirectContent().createTemplate(100, 100);
        } catch (Exception e) {
            throw new ExceptionConverter(e);
        }
    }

    /**
     * Draws the "n / " part of the footer directly and places the shared template right after it,
     * so the total can be written in later.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        int pageNumber = writer.getPageNumber();
        String text = pageNumber + " / ";
        // Width of "n / " at 12pt, which grows from "9 / " to "10 / ", so the template lands just
        // after the slash whatever the digit count.
        float len = baseFont.getWidthPoint(text, 12);
        Rectangle pageSize = document.getPageSize();
        PdfContentByte cb = writer.getDirectContent();
        // saveState and restoreState keep the footer's font and text settings from affecting later
        // drawing on the page.
        cb.saveState();
        cb.beginText();
        // Text starts at the horizontal centre, 20 points above the bottom edge, so the footer
        // begins at the centre rather than being centred on it.
        cb.moveText(pageSize.getWidth() / 2, 20);
        cb.setFontAndSize(baseFont, 12);
        cb.showText(text);
        cb.endText();
        cb.addTemplate(pageCountTemplate, pageSize.getWidth() / 2 + len, 20);
        cb.restoreState();
        // Counts finished pages for the value that exportPdf stores.
        pageCount++;

    }

    /**
     * Runs at close, after the last onEndPage, when writer.getPageNumber() gives the final page
     * number; writing it into the template updates every footer at once, since all pages reference
     * the same template.
     */
    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
        pageCountTemplate.beginText();
        // Template origin, which onEndPage has already placed right after the slash on each page.
        pageCountTemplate.moveText(0, 0);
        pageCountTemplate.setFontAndSize(baseFont, 12);
        int endPageCount = writer.getPageNumber();
        pageCountTemplate.showText(String.valueOf(endPageCount));
        pageCountTemplate.endText();
    }

}
