/*
 * Writes a daily sales report to a fixed PDF file with iText, one table row per report item.
 * createPdf opens an A4 document and adds a centred title and subtitle, a rule, and the company
 * name beside today's date, then calls addSalesTable, which lays out six equal columns (day,
 * subtotal, tax, total, paid, owed) and prints the last item in bold as the totals row. The class
 * is registered as its own page-event handler: onOpenDocument creates a shared template, onEndPage
 * stamps "n / " plus that template at the foot of every page, and onCloseDocument writes the
 * writer's page number into the template, so every footer shows that same value. The file path and
 * a page count are saved to the "tinyinvoice" preferences. The constructor must load baseFont
 * first, since every font and the footer width are derived from it.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.ReportsinvoiceDetailDao;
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

public class SalesByDayPdfWriter extends PdfPageEventHelper {
    /**
     * Rows of the table in display order; the last element is rendered as the totals row.
     */
    private ArrayList<ReportsinvoiceDetailDao> reportItems;
    private BaseFont baseFont ;
    /**
     * Shared and reassigned: createPdf and addSalesTable each overwrite it before building the
     * next block, so its value depends on which step ran last.
     */
    private Font tableFont;
    /**
     * Page margin in points on every side; the bottom margin is 10 more, 50, which keeps content
     * above the footer drawn 20 points from the page edge.
     */
    private float margin = 40;
    private float yOffset = 0;
    private CompanyDao company;
    private String subtitle="";
    /**
     * Starts at 1 and grows in onEndPage, so when it is read before close it equals the number of
     * finished pages plus the one still open.
     */
    private int pageCount = 1;

    /**
     * The template for the total number of pages.
     */
    public PdfTemplate pageNumberTemplate;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String currency;
    private MyApplication app;

    public SalesByDayPdfWriter(Context context, ArrayList<ReportsinvoiceDetailDao> reportItems, String subtitle, MyApplication app) {


        // These preferences supply the currency and the date format and receive the output path
        // and page count.
        prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // currency is read inside the try, so if the font fails to load, both baseFont and
        // currency stay null and only a stack trace is printed.
        try {
            // Embeds the bundled TrueType font with Identity-H encoding, so labels render with
            // whatever glyphs the font contains rather than a single-byte code page.
            baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf",
                    BaseFont.IDENTITY_H, false);
            currency = prefs.getString("setting_currency", "$");
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.reportItems = reportItems;
        this.app = app;
        // Company name for the report heading comes from the application at construction time.
        company = app.getCompanyDao();

        this.subtitle = subtitle;

    }


    /**
     * Builds the six-column table: one header row, then one row per item for indexes 0 to size-1,
     * so size must not exceed reportItems.size(). With size 0 only the header is printed; with
     * size 1 that single item is printed bold as if it were the totals row.
     */
    private void addSalesTable(Context context, Document document, int size) throws DocumentException {
        // Equal relative widths give each column one sixth of the full width set below.
        PdfPTable tableheader = new PdfPTable( new float[] { 1, 1, 1,1,1,1 });
        // Header text is 13-point bold black, replacing the 12-point font left by createPdf.
        tableFont = new Font(baseFont,13, Font.BOLD, BaseColor.BLACK);
        Paragraph paragraph5 = new Paragraph(context.getResources()
                .getString(R.string.day_caps).toUpperCase(), tableFont);

        PdfPCell key2 = new PdfPCell(paragraph5);
        key2.setMinimumHeight(30);
        key2.setBorder(Rectangle.NO_BORDER);
        // Only the first column draws a left border; the other header cells draw right, top and
        // bottom, so shared edges are not drawn twice.
        key2.setBorderWidthLeft(1f);
        key2.setBorderWidthRight(1f);
        key2.setBorderWidthTop(1f);
        key2.setBorderWidthBottom(1f);
        key2.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        key2.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        key2.setUseAscender(true);
        key2.setUseDescender(true);
        key2.setVerticalAlignment(Element.ALIGN_MIDDLE);
        key2.setIndent(5);
        tableheader.addCell(key2);

        tableheader.setWidthPercentage(100);
        Paragraph paragraph6 = new Paragraph(context.getResources()
                .getString(R.string.sub_total).toUpperCase(), tableFont);

        PdfPCell key3 = new PdfPCell(paragraph6);
        key3.setUseAscender(true);
        key3.setBorder(Rectangle.NO_BORDER);
        key3.setUseDescender(true);
        key3.setBorderWidthRight(1f);
        key3.setBorderWidthTop(1f);
        key3.setBorderWidthBottom(1f);
        key3.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        key3.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        key3.setPaddingRight(5);
        key3.setVerticalAlignment(Element.ALIGN_MIDDLE);
        key3.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableheader.addCell(key3);

        tableheader.setWidthPercentage(100);

        Paragraph paragraph7 = new Paragraph(context.getResources()
                .getString(R.string.tax).toUpperCase(), tableFont);

        PdfPCell key4 = new PdfPCell(paragraph7);
        key4.setUseAscender(true);
        key4.setBorder(Rectangle.NO_BORDER);
        key4.setUseDescender(true);
        key4.setBorderWidthRight(1f);
        key4.setBorderWidthTop(1f);
        key4.setBorderWidthBottom(1f);
        key4.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        key4.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        key4.setPaddingRight(5);
        key4.setVerticalAlignment(Element.ALIGN_MIDDLE);
        key4.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableheader.addCell(key4);
        tableheader.setWidthPercentage(100);

        PdfPCell key5 = new PdfPCell( new Paragraph(context.getResources()
                .getString(R.string.total).toUpperCase(), tableFont));
        key5.setHorizontalAlignment(Element.ALIGN_RIGHT);
        key5.setUseAscender(true);
        key5.setBorder(Rectangle.NO_BORDER);
        key5.setUseDescender(true);
        key5.setVerticalAlignment(Element.ALIGN_MIDDLE);
        key5.setPaddingRight(5);
        key5.setBorderWidthRight(1f);
        key5.setBorderWidthTop(1f);
        key5.setBorderWidthBottom(1f);
        key5.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        key5.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        tableheader.addCell(key5);
        tableheader.setWidthPercentage(100);

        PdfPCell key6 = new PdfPCell( new Paragraph(context.getResources()
                .getString(R.string.paid).toUpperCase(), tableFont));
        key6.setHorizontalAlignment(Element.ALIGN_RIGHT);
        key6.setUseAscender(true);
        key6.setUseDescender(true);
        key6.setBorder(Rectangle.NO_BORDER);
        key6.setVerticalAlignment(Element.ALIGN_MIDDLE);
        key6.setPaddingRight(5);
        key6.setBorderWidthRight(1f);
        key6.setBorderWidthTop(1f);
        key6.setBorderWidthBottom(1f);
        key6.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        key6.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        tableheader.addCell(key6);
        tableheader.setWidthPercentage(100);

        Paragraph paragraph8 = new Paragraph(context.getResources()
                .getString(R.string.owed_caps).toUpperCase(), tableFont);

        PdfPCell key7 = new PdfPCell(paragraph8);
        key7.setHorizontalAlignment(Element.ALIGN_RIGHT);
        key7.setUseAscender(true);
        key7.setUseDescender(true);
        key7.setBorder(Rectangle.NO_BORDER);
        key7.setBorderWidthRight(1f);
        key7.setBorderWidthTop(1f);
        key7.setBorderWidthBottom(1f);
        key7.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        key7.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        key7.setVerticalAlignment(Element.ALIGN_MIDDLE);
        key7.setPaddingRight(5);
        tableheader.addCell(key7);
        tableheader.setWidthPercentage(100);
        // Marks the first row as a header, so when the table breaks across pages iText repeats it
        // at the top of each page.
        tableheader.setHeaderRows(1);
        for (int i = 0; i < size; i++) {
            // The row label comes from the item's name passed through AppUtils.getDisplayName.
            String dayLabel = AppUtils.getDisplayName(context,reportItems.get(i).getName());
            // the last row holds the totals and is printed bold
            if (i == (size-1)) {
                tableFont = new Font(baseFont, 13, Font.BOLD,
                        new BaseColor(ContextCompat.getColor(context,R.color.black)));
            }else {
                tableFont = new Font(baseFont, 11, Font.NORMAL,
                        new BaseColor(ContextCompat.getColor(context,R.color.black)));
            }
            Paragraph paragraph = new Paragraph(dayLabel,
                    tableFont);

            // First cell of a data row: it has no top border, since the previous row's bottom
            // border already closes it, and only this cell draws a left border.
            PdfPCell item_nameparse = new PdfPCell(paragraph);
            item_nameparse.setVerticalAlignment(Element.ALIGN_MIDDLE);
            item_nameparse.setMinimumHeight(30);
            item_nameparse.setPaddingBottom(5);
            item_nameparse.setPaddingTop(5);
            item_nameparse.setBorderWidth(0f);

            item_nameparse.setBorderWidthRight(1f);
            item_nameparse.setBorderWidthLeft(1f);
            item_nameparse.setBorderWidthBottom(1f);
            item_nameparse.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));

            // Leading is 1 point fixed plus 1.2 times the font size, e.g. 1 + 13.2 = 14.2 points
            // for the 11-point rows and 1 + 15.6 = 16.6 for the bold 13-point totals row.
            item_nameparse.setLeading(1, 1.2f);
            item_nameparse.setUseAscender(true);
            item_nameparse.setUseDescender(true);
            item_nameparse.setPaddingLeft(5);
            item_nameparse.setPaddingRight(5);
            tableheader.addCell(item_nameparse);
            tableheader.setWidthPercentage(100);

            // Each amount is formatted by AppUtils.formatAmount and then combined with the
            // currency read from preferences by AppUtils.formatWithCurrency.
            PdfPCell contentsubtotal = new PdfPCell(new Paragraph(AppUtils.formatWithCurrency(currency,AppUtils.formatAmount(reportItems
                    .get(i).getSubtotal())), tableFont));
            contentsubtotal.setBorder(Rectangle.NO_BORDER);
            contentsubtotal.setLeading(1, 1.2f);
            contentsubtotal.setUseAscender(true);
            contentsubtotal.setUseDescender(true);
            contentsubtotal.setBorderWidthRight(1f);

            contentsubtotal.setBorderWidthBottom(1f);
            contentsubtotal.setPaddingLeft(5);
            contentsubtotal.setPaddingRight(5);

            contentsubtotal.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            contentsubtotal.setVerticalAlignment(Element.ALIGN_MIDDLE);
            contentsubtotal.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tableheader.addCell(contentsubtotal);
            tableheader.setWidthPercentage(100);

            PdfPCell contentTax = new PdfPCell(new Paragraph(AppUtils.formatWithCurrency(currency,AppUtils.formatAmount(reportItems
                    .get(i).getTax())), tableFont));
            contentTax.setBorder(Rectangle.NO_BORDER);
            contentTax.setLeading(1, 1.2f);
            contentTax.setUseAscender(true);
            contentTax.setUseDescender(true);
            contentTax.setBorderWidthRight(1f);

            contentTax.setBorderWidthBottom(1f);
            contentTax.setPaddingLeft(5);
            contentTax.setPaddingRight(5);
            contentTax.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            contentTax.setVerticalAlignment(Element.ALIGN_MIDDLE);
            contentTax.setHorizontalAlignment(Element.ALIGN_RIGHT);

            tableheader.addCell(contentTax);
            tableheader.setWidthPercentage(100);


            // The TOTAL column shows the item's sales value; nothing here adds subtotal and tax.
            PdfPCell contentTotal = new PdfPCell(new Paragraph(AppUtils.formatWithCurrency(currency,AppUtils.formatAmount(reportItems
                    .get(i).getSales())), tableFont));
            contentTotal.setBorder(Rectangle.NO_BORDER);
            contentTotal.setHorizontalAlignment(Element.ALIGN_RIGHT);
            contentTotal.setUseAscender(true);
            contentTotal.setUseDescender(true);
            contentTotal.setLeading(1, 1.2f);

            contentTotal.setBorderWidthRight(1f);
            contentTotal.setBorderWidthBottom(1f);

            contentTotal.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            contentTotal.setVerticalAlignment(Element.ALIGN_MIDDLE);
            contentTotal.setPaddingLeft(5);
            contentTotal.setPaddingRight(5);
            tableheader.addCell(contentTotal);
            tableheader.setWidthPercentage(100);

            PdfPCell contentPaid = new PdfPCell(new Paragraph(AppUtils.formatWithCurrency(currency,AppUtils.formatAmount(reportItems
                    .get(i).getPaid())), tableFont));
            contentPaid.setBorder(Rectangle.NO_BORDER);
            contentPaid.setHorizontalAlignment(Element.ALIGN_RIGHT);
            contentPaid.setUseAscender(true);
            contentPaid.setUseDescender(true);
            contentPaid.setLeading(1, 1.2f);

            contentPaid.setBorderWidthRight(1f);
            contentPaid.setBorderWidthBottom(1f);

            contentPaid.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            contentPaid.setVerticalAlignment(Element.ALIGN_MIDDLE);
            contentPaid.setPaddingLeft(5);
            contentPaid.setPaddingRight(5);
            tableheader.addCell(contentPaid);
            tableheader.setWidthPercentage(100);

            PdfPCell contentOwed = new PdfPCell(new Paragraph(AppUtils.formatWithCurrency(currency,AppUtils.formatAmount(reportItems
                    .get(i).getOwed())), tableFont));
            contentOwed.setBorder(Rectangle.NO_BORDER);
            contentOwed.setHorizontalAlignment(Element.ALIGN_RIGHT);
            contentOwed.setUseAscender(true);
            contentOwed.setUseDescender(true);
            contentOwed.setLeading(1, 1.2f);

            contentOwed.setBorderWidthRight(1f);
            contentOwed.setBorderWidthBottom(1f);

            contentOwed.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            contentOwed.setVerticalAlignment(Element.ALIGN_MIDDLE);
            contentOwed.setPaddingLeft(5);
            contentOwed.setPaddingRight(5);
            tableheader.addCell(contentOwed);
            tableheader.setWidthPercentage(100);



        }
        // The table is added once after all rows are built; iText splits it over pages as needed.
        document.add(tableheader);


    }


    /**
     * Builds and writes the whole report to one fixed path, so each call overwrites the previous
     * file. FileOutputStream throws FileNotFoundException when that file cannot be created, for
     * example when the Reports_PDF folder does not exist.
     */
    @SuppressLint("DefaultLocale")
    public void createPdf(Context context) throws DocumentException,
            FileNotFoundException {

        int size = reportItems.size();

        Rectangle pagesize = new Rectangle(PageSize.A4);

        pagesize.setBackgroundColor(BaseColor.WHITE);
        Document document = new Document(pagesize, margin, margin, margin, margin+10);


        FileOutputStream fileOutputStream = new FileOutputStream( InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Reports_PDF/SalesByDay.pdf");

        // The path is saved and committed synchronously before any content is written, so it is
        // stored even if a later step throws.
        prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Reports_PDF/SalesByDay.pdf");
        prefsEditor.commit();
        PdfWriter writer = PdfWriter.getInstance(document, fileOutputStream);
        // Must be registered before open(), because open() fires onOpenDocument, which creates the
        // footer template that onEndPage draws.
        writer.setPageEvent(this);

        document.open();


        float[] widths = {1.0f};
        // The title sits in a one-cell table nested inside a borderless cell of an outer
        // one-column table, both at full width.
        PdfPTable tableheader = new PdfPTable(widths);

        PdfPCell tableCell = new PdfPCell();
        tableCell.setBorder(PdfPCell.NO_BORDER);
        tableCell.setUseAscender(true);
        tableCell.setUseDescender(true);

        tableCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        tableCell.setVerticalAlignment(Element.ALIGN_CENTER);


        // The title is the sales_by_day string in upper case, 24-point bold.
        tableFont = new Font(baseFont,24,Font.BOLD);
        PdfPTable tableIndrTitle = new PdfPTable(1);

        Paragraph paragraph = new Paragraph(context.getResources().getString(R.string.sales_by_day).toUpperCase(),
                tableFont);
        PdfPCell contentCell = new PdfPCell(paragraph);
        contentCell.setBorderWidth(0);

        contentCell.setUseAscender(true);
        contentCell.setUseDescender(true);

        contentCell.setVerticalAlignment(Element.ALIGN_CENTER);
        contentCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        tableIndrTitle.addCell(contentCell);
        tableIndrTitle.setWidthPercentage(100);
        tableCell.addElement(tableIndrTitle);


        tableheader.addCell(tableCell);
        tableheader.setWidthPercentage(100);
        document.add(tableheader);


        // The subtitle is the string given to the constructor, in 17-point bold, centred below the
        // title.
        tableFont= new Font(baseFont,17,Font.BOLD);
        PdfPTable tableIndrTitle2 = new PdfPTable(1);

        Paragraph subtitleTitle = new Paragraph(subtitle,
                tableFont);
        PdfPCell subCell = new PdfPCell(subtitleTitle);
        subCell.setBorderWidth(0);
        subCell.setBorder(0);
        subCell.setUseAscender(true);
        subCell.setUseDescender(true);

        subCell.setVerticalAlignment(Element.ALIGN_CENTER);
        subCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        subCell.setPaddingBottom(0);
        tableIndrTitle2.addCell(subCell);
        tableIndrTitle2.setWidthPercentage(100);

        document.add(tableIndrTitle2);



        // This 12-point bold font is used for the company and date line; addSalesTable replaces
        // it.
        tableFont= new Font(baseFont,12,Font.BOLD);

        Paragraph paragraph11 = new Paragraph("");
        // A 2-point black rule across 100 percent of the line width, added directly to the
        // document as a paragraph.
        paragraph11.add(new Chunk(new LineSeparator(2f,100, new BaseColor(context.getResources().getColor(R.color.black)), Element.ALIGN_CENTER, 0)));
        PdfPCell linecell11 = new PdfPCell(paragraph11);
        linecell11.setMinimumHeight(20);
        document.add(paragraph11);


        // Only the ratio of the widths counts, so 0.15 and 0.15 split the width into equal halves:
        // company name on the left, date on the right.
        float[] widthsStier = {0.15f,0.15f};
        PdfPTable tableStier = new PdfPTable(widthsStier);
        tableStier.setWidthPercentage(100);

        PdfPCell tableCompanycell = new PdfPCell();
        tableCompanycell.setPhrase(new Paragraph(company.getCompanyName(), tableFont));
        tableCompanycell.setMinimumHeight(20);
        tableCompanycell.setBorder(PdfPCell.NO_BORDER);
        tableCompanycell.setBorderWidth(1);
        tableCompanycell.setLeading(1, 1.2f);
        tableCompanycell.setUseAscender(true);
        tableCompanycell.setUseDescender(true);

        tableCompanycell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tableCompanycell.setPaddingBottom(0);
        tableStier.addCell(tableCompanycell);


        PdfPCell tableTimecell = new PdfPCell();
        // Today's date, formatted with the preference Date_formatIndex, which defaults to 5 when
        // unset.
        tableTimecell.setPhrase(new Paragraph(AppUtils.formatDate(new Date(),prefs.getInt("Date_formatIndex", 5)),tableFont));
        tableTimecell.setBorder(PdfPCell.NO_BORDER);
        tableTimecell.setUseAscender(true);
        tableTimecell.setUseDescender(true);
        tableTimecell.setBorderWidth(1);
        tableTimecell.setLeading(1, 1.2f);
        tableTimecell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableTimecell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tableTimecell.setPaddingBottom(0);
        tableStier.addCell(tableTimecell);
        document.add(tableStier);

        // A blank line separating the heading block from the table.
        Paragraph jumpparagraph = new Paragraph("\n");
        document.add(jumpparagraph);

        addSalesTable(context, document,size);

        // Stored before close(): iText ends the last page inside close(), so by this point
        // onEndPage has run only for earlier pages. Example: for a 3-page report, pages 1 and 2
        // have ended, pageCount has gone from 1 to 3, and 3 is saved.
        prefsEditor.putInt("preview_pdf_pages", pageCount);
        prefsEditor.commit();
        // Closing ends the last page, which calls onEndPage once more, then calls onCloseDocument
        // to fill the template and finishes writing the file.
        document.close();


    }


    /**
     * Runs once from document.open(); the 100 by 100 point template is an empty placeholder drawn
     * on every page and filled only at close.
     */
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        try {

            pageNumberTemplate = writer.getDirectContent().createTemplate(100, 100);
        } catch (Exception e) {
            // Wraps the checked exception so it can leave this overridden method, which cannot
            // declare it.
            throw new ExceptionConverter(e);
        }
    }

    /**
     * Writes "page / " at the bottom centre and places the total-pages template after it.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        writer.getPageNumber();
        // For example "4 / " on page 4; the total is supplied separately by the template.
        String text = writer.getPageNumber() + " / ";
        // Width of that text at 12 points, used to place the template directly after the slash.
        float len = baseFont.getWidthPoint(text, 12);
        Rectangle pageSize = document.getPageSize();

        PdfContentByte cb = writer.getDirectContent();
        // saveState and restoreState keep the text settings made here from affecting the rest of
        // the page content.
        cb.saveState();

        cb.beginText();

        // The text starts at the horizontal centre, 20 points above the bottom edge, so it is
        // left-aligned from the centre rather than centred. On A4, which is 595 points wide, "4 /
        // " begins at x 297.5 and the template at 297.5 plus that text's width.
        cb.moveText(pageSize.getWidth() / 2, 20);
        cb.setFontAndSize(baseFont, 12);

        cb.showText(text);
        cb.endText();
        cb.addTemplate(pageNumberTemplate, pageSize.getWidth() / 2 + len, 20);

        cb.restoreState();
        // Counts ended pages for the value createPdf stores in preferences.
        pageCount++;

    }

    /**
     * Fills the template with the final page count.
     */
    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
        // Called once after the last page; because every footer refers to this same template, the
        // number written here appears on all pages at once.
        pageNumberTemplate.beginText();
        pageNumberTemplate.moveText(0, 0);
        pageNumberTemplate.setFontAndSize(baseFont, 12);
        // The template origin is where onEndPage placed it, at y 20, so the number sits on the
        // same baseline right after the slash.
        pageNumberTemplate.showText(writer.getPageNumber() + "");
        pageNumberTemplate.endText();
    }
}
