/*
 * Writes a one-table profit and loss report to a fixed PDF file with iText, and acts as its own
 * page event handler. The constructor loads the font and opens the preferences. generate then
 * opens the document and registers this object for page events. It adds a title, the subtitle, a
 * rule, a company and date row and the table from addItemTable, and records the file path and page
 * count in the preferences. onOpenDocument creates the footer template, onEndPage stamps "n / "
 * plus that template on each page, and onCloseDocument fills the template once so that every
 * footer shows the same number.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.ReportShowDao;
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

public class ReportPdfExporter extends PdfPageEventHelper {

    /**
     * Reassigned before each block of text, so each new Paragraph takes whichever font was set
     * last.
     */
    private Font font;
    private BaseFont baseFont;
    /**
     * Created in onOpenDocument, placed on every page by onEndPage and written only in
     * onCloseDocument, so it must exist before the first page ends.
     */
    public PdfTemplate template;
    /**
     * Left, right and top margin in points; generate sets the bottom margin separately to 50.
     */
    private float margin = 40;
    private float offset = 0;
    private String subtitle="";
    private String currency;
    /**
     * Starts at 1 and grows by one in each onEndPage, so it counts the pages begun so far.
     */
    private int pageCount = 1;
    private ArrayList<ReportShowDao> reportRows;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private MyApplication app;
    private CompanyDao companyDao;

    /**
     * Loads the TrueType font from the assets with Identity-H encoding, which addresses glyphs by
     * Unicode id instead of a one-byte code page. If loading throws, the error is only printed,
     * baseFont stays null and currency is never read, because that read sits after the font load
     * in the same try.
     */
    public ReportPdfExporter(Context context, ArrayList<ReportShowDao> reportRows,String subtitle, MyApplication app) {
        prefs = context.getSharedPreferences("tinyinvoice", context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        try {
            baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf", BaseFont.IDENTITY_H, false);
            currency=prefs.getString("setting_currency","$");
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.reportRows = reportRows;
        this.app = app;
        this.subtitle = subtitle;
        companyDao = app.getCompanyDao();
    }


    /**
     * Builds a four-column table: a header row of "#", section, category and amount, then one row
     * for each entry of reportRows from index 0 to size - 1, with getString1 to getString4 in
     * column order. size must not exceed reportRows.size(); generate passes exactly that. The
     * relative widths 0.3:1:1:1 give the first column 0.3 / 3.3, about 9 percent of the width, and
     * each other column about 30 percent.
     */
    private void addItemTable(Context context,Document document, int size) throws DocumentException {
        PdfPTable itemTable = new PdfPTable(new float[]{0.3f,1f, 1f,1f});
        font = new Font(baseFont, 13, Font.BOLD, BaseColor.BLACK);
        Paragraph titleitem = new Paragraph("#",font);
        PdfPCell hd1 = new PdfPCell(titleitem);
        hd1.setMinimumHeight(30);
        hd1.setBorder(Rectangle.NO_BORDER);
        // Only the first column draws a left edge and only header cells draw a top edge. The other
        // cells draw just their right and bottom edges, so neighbouring cells never stack two
        // lines on a shared edge.
        hd1.setBorderWidthLeft(1f);
        hd1.setBorderWidthRight(1f);
        hd1.setBorderWidthTop(1f);
        hd1.setBorderWidthBottom(1f);
        hd1.setBorderColor((new BaseColor(ContextCompat.getColor(context,R.color.color_ffEDEDED))));
        hd1.setBackgroundColor((new BaseColor(ContextCompat.getColor(context,R.color.reports_pdf_salesbyitem_backgroud))));
        hd1.setUseAscender(true);
        hd1.setUseDescender(true);
        hd1.setVerticalAlignment(Element.ALIGN_MIDDLE);
        hd1.setIndent(5f);
        itemTable.addCell(hd1);
        itemTable.setWidthPercentage(100);

        Paragraph item = new Paragraph( context.getString(R.string.section),font);
        PdfPCell hd2 = new PdfPCell(item);
        hd2.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
        hd2.setUseAscender(true);
        hd2.setBorder(Rectangle.NO_BORDER);
        hd2.setUseDescender(true);
        hd2.setVerticalAlignment(Element.ALIGN_MIDDLE);
        hd2.setPaddingRight(5f);
        hd2.setBorderWidthRight(1f);
        hd2.setBorderWidthTop(1f);
        hd2.setBorderWidthBottom(1f);
        hd2.setBackgroundColor((new BaseColor(ContextCompat.getColor(context,R.color.reports_pdf_salesbyitem_backgroud))));
        hd2.setBorderColor((new BaseColor(ContextCompat.getColor(context,R.color.color_ffEDEDED))));
        itemTable.addCell(hd2);
        itemTable.setWidthPercentage(100);

        Paragraph details = new Paragraph( context.getString(R.string.category),font);
        PdfPCell hd3 = new PdfPCell(details);
        hd3.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
        hd3.setUseAscender(true);
        hd3.setBorder(Rectangle.NO_BORDER);
        hd3.setUseDescender(true);
        hd3.setVerticalAlignment(Element.ALIGN_MIDDLE);
        hd3.setPaddingRight(5f);
        hd3.setBorderWidthRight(1f);
        hd3.setBorderWidthTop(1f);
        hd3.setBorderWidthBottom(1f);
        hd3.setBackgroundColor((new BaseColor(ContextCompat.getColor(context,R.color.reports_pdf_salesbyitem_backgroud))));
        hd3.setBorderColor((new BaseColor(ContextCompat.getColor(context,R.color.color_ffEDEDED))));
        itemTable.addCell(hd3);
        itemTable.setWidthPercentage(100);

        Paragraph amount= new Paragraph(context.getString(R.string.amount),font);
        PdfPCell hd4 = new PdfPCell(amount);
        hd4.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
        hd4.setUseAscender(true);
        hd4.setUseDescender(true);
        hd4.setBorder(Rectangle.NO_BORDER);
        hd4.setBorderWidthRight(1f);
        hd4.setBorderWidthTop(1f);
        hd4.setBorderWidthBottom(1f);
        hd4.setBackgroundColor((new BaseColor(ContextCompat.getColor(context,R.color.reports_pdf_salesbyitem_backgroud))));
        hd4.setBorderColor((new BaseColor(ContextCompat.getColor(context,R.color.color_ffEDEDED))));
        hd4.setVerticalAlignment(Element.ALIGN_MIDDLE);
        hd4.setPaddingRight(5f);
        itemTable.addCell(hd4);
        itemTable.setWidthPercentage(100);


        // A marked header row is repeated at the top of every page the table runs onto. With no
        // entries, the header stays an ordinary single row.
        if(size>0){
            itemTable.setHeaderRows(1);
        }
        for (int i = 0; i < size; i++) {
            // A new 11 point font is built for each row, and all four cells of that row share it.
            font = new Font(baseFont, 11, Font.NORMAL, new BaseColor(ContextCompat.getColor(context,R.color.color_ff222222)));
            Paragraph salesBy= new Paragraph( reportRows.get(i).getString1(),font);
            PdfPCell rt0 = new PdfPCell(salesBy);
            rt0.setVerticalAlignment(Element.ALIGN_MIDDLE);
            rt0.setMinimumHeight(30);
            rt0.setPaddingBottom(5f);
            rt0.setPaddingTop(5f);
            // Clears every edge, then sets left, right and bottom. No top edge is drawn because
            // the row above already drew its bottom one.
            rt0.setBorderWidth(0);
            rt0.setBorderWidthRight(1f);
            rt0.setBorderWidthLeft(1f);
            rt0.setBorderWidthBottom(1f);
            rt0.setBorderColor((new BaseColor(ContextCompat.getColor(context,R.color.color_ffEDEDED))));
            // Line spacing is a fixed 1 point plus 1.2 times the font size: 1 + 1.2 × 11 = 14.2
            // points per line.
            rt0.setLeading(1f,1.2f);
            rt0.setUseAscender(true);
            rt0.setUseDescender(true);
            rt0.setPaddingLeft(5f);
            rt0.setPaddingRight(5f);
            itemTable.addCell(rt0);
            itemTable.setWidthPercentage(100);

            Paragraph date= new Paragraph( reportRows.get(i).getString2(),font);
            PdfPCell rt1 = new PdfPCell(date);
            rt1.setBorder(Rectangle.NO_BORDER);
            rt1.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            rt1.setUseAscender(true);
            rt1.setUseDescender(true);
            rt1.setLeading(1f,1.2f);
            rt1.setBorderWidthRight(1f);
            rt1.setBorderWidthBottom(1f);
            rt1.setBorderColor((new BaseColor(ContextCompat.getColor(context,R.color.color_ffEDEDED))));
            rt1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            rt1.setPaddingLeft(5f);
            rt1.setPaddingRight(5f);
            itemTable.addCell(rt1);
            itemTable.setWidthPercentage(100);

            Paragraph invoiceNumber= new Paragraph( reportRows.get(i).getString3(),font);
            PdfPCell rt2 = new PdfPCell(invoiceNumber);
            rt2.setBorder(Rectangle.NO_BORDER);
            rt2.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            rt2.setUseAscender(true);
            rt2.setUseDescender(true);
            rt2.setLeading(1f,1.2f);
            rt2.setBorderWidthRight(1f);
            rt2.setBorderWidthBottom(1f);
            rt2.setBorderColor((new BaseColor(ContextCompat.getColor(context,R.color.color_ffEDEDED))));
            rt2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            rt2.setPaddingLeft(5f);
            rt2.setPaddingRight(5f);
            itemTable.addCell(rt2);
            itemTable.setWidthPercentage(100);

            Paragraph totalAmount= new Paragraph( reportRows.get(i).getString4(),font);
            PdfPCell rt3 = new PdfPCell(totalAmount);
            rt3.setBorder(Rectangle.NO_BORDER);
            rt3.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            rt3.setUseAscender(true);
            rt3.setUseDescender(true);
            rt3.setLeading(1f,1.2f);
            rt3.setBorderWidthRight(1f);
            rt3.setBorderWidthBottom(1f);
            rt3.setBorderColor((new BaseColor(ContextCompat.getColor(context,R.color.color_ffEDEDED))));
            rt3.setVerticalAlignment(Element.ALIGN_MIDDLE);
            rt3.setPaddingLeft(5f);
            rt3.setPaddingRight(5f);
            itemTable.addCell(rt3);
            itemTable.setWidthPercentage(100);

        }
        // The table is added as a whole, and iText splits it across pages as needed, ending a page
        // each time one fills.
        document.add(itemTable);
    }
    /**
     * The lint check is suppressed because the title is upper-cased with the device's default
     * locale.
     */
    @SuppressLint("DefaultLocale")
    public void generate(Context context) throws DocumentException, FileNotFoundException {
        Rectangle rectPageSize = new Rectangle(PageSize.A4);
        rectPageSize.setBackgroundColor(BaseColor.WHITE);
        // The 50 point bottom margin keeps body text above the page-number footer that onEndPage
        // draws at y = 20.
        Document document = new Document(rectPageSize, margin, margin, margin, 50.0f);
        // The path is fixed, so each run overwrites the last report. The stream throws
        // FileNotFoundException if the Reports_PDF folder does not exist.
        FileOutputStream outputStream = new FileOutputStream(InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Reports_PDF/ProfitLoss.pdf");
        // Committed before any content is written, so the preview path is saved even if a later
        // step throws.
        prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Reports_PDF/ProfitLoss.pdf");
        prefsEditor.commit();
        PdfWriter pdfWriter = PdfWriter.getInstance(document, outputStream);
        // Must come before open(), because open() fires onOpenDocument, which creates the template
        // that onEndPage draws.
        pdfWriter.setPageEvent(this);
        document.open();

        float[] htcw = {1f};
        // A borderless one-cell outer table wraps a one-cell inner table that holds the centred 24
        // point title.
        PdfPTable htab = new PdfPTable(htcw);
        PdfPCell hcel = new PdfPCell();
        hcel.setBorder(0);
        hcel.setUseAscender(true);
        hcel.setUseDescender(true);
        hcel.setHorizontalAlignment(Element.ALIGN_CENTER);
        hcel.setVerticalAlignment(Element.ALIGN_CENTER);
        font = new Font(baseFont, 24, Font.BOLD);
        PdfPTable headtable = new PdfPTable(1);
        Paragraph title = new Paragraph(context.getResources().getString(R.string.profit_loss).toUpperCase(), font);
        PdfPCell hd = new PdfPCell(title);
        hd.setBorderWidth(0);
        hd.setUseAscender(true);
        hd.setUseDescender(true);
        hd.setVerticalAlignment(Element.ALIGN_CENTER);
        hd.setHorizontalAlignment(Element.ALIGN_CENTER);
        headtable.addCell(hd);
        headtable.setWidthPercentage(100f);
        hcel.addElement(headtable);
        htab.addCell(hcel);
        htab.setWidthPercentage(100f);
        document.add(htab);

        font = new Font(baseFont, 12, Font.BOLD);
        PdfPTable ht = new PdfPTable(1);
        ht.setWidthPercentage(100);
        title = new Paragraph(subtitle, font);
        hd = new PdfPCell(title);
        hd.setBorderWidth(0);
        hd.setBorder(0);
        hd.setUseAscender(true);
        hd.setUseDescender(true);
        hd.setVerticalAlignment(Element.ALIGN_CENTER);
        hd.setHorizontalAlignment(Element.ALIGN_CENTER);
        hd.setPaddingBottom(0);
        ht.addCell(hd);
        document.add(ht);

        font = new Font(baseFont, 12, Font.BOLD);
        Paragraph p1 = new Paragraph("");
        // A 2 point black rule across 100 percent of the text width, centred, with no vertical
        // offset.
        p1.add(new Chunk(new LineSeparator(2, 100,
                new BaseColor(context.getResources().getColor(R.color.black)), Element.ALIGN_CENTER, 0f)));
        PdfPCell hc8 = new PdfPCell(p1);
        hc8.setMinimumHeight(20);
        document.add(p1);

        // Equal relative widths give the company name on the left and today's date, right-aligned,
        // half the width each.
        float[] col = {0.15f,0.15f};
        PdfPTable hd2 = new PdfPTable(col);
        hd2.setWidthPercentage(100);
        PdfPCell h5 = new PdfPCell();
        h5.setPhrase(new Paragraph(companyDao.getCompanyName(), font));
        h5.setMinimumHeight(20);
        h5.setBorder(0);
        h5.setBorderWidth(1f);
        h5.setLeading(1f,1.2f);
        h5.setUseAscender(true);
        h5.setUseDescender(true);
        h5.setVerticalAlignment(Element.ALIGN_MIDDLE);
        h5.setPaddingBottom(0);
        hd2.addCell(h5);
        h5 = new PdfPCell();
        // Date_formatIndex picks the format that AppUtils.formatDate uses, with 5 when the key is
        // unset.
        h5.setPhrase(new Paragraph(AppUtils.formatDate(new Date(), prefs.getInt("Date_formatIndex", 5)), font));
        h5.setBorder(0);
        h5.setUseAscender(true);
        h5.setUseDescender(true);
        h5.setBorderWidth(1f);
        h5.setLeading(1f,1.2f);
        h5.setHorizontalAlignment(Element.ALIGN_RIGHT);
        h5.setVerticalAlignment(Element.ALIGN_MIDDLE);
        h5.setPaddingBottom(0);
        hd2.addCell(h5);
        document.add(hd2);

        document.add(new Paragraph("\n"));
        addItemTable(context,document, reportRows.size());

        // Stored before close(), so the last page's end event has not fired yet. With two pages,
        // one onEndPage has run and pageCount is 2.
        prefsEditor.putInt("preview_pdf_pages", pageCount);
        prefsEditor.commit();
        // close() ends the last page, which runs onEndPage once more, and then onCloseDocument
        // writes into the template.
        document.close();
    }

    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
        // Fill the total page count into the shared footer template
        template.beginText();
        // Text starts at the template's own origin, because onEndPage already placed the template
        // right after the "n / " prefix.
        template.moveText(0, 0);
        template.setFontAndSize(baseFont, 12);
        // Only the number is written here, since each page already drew its own "n / " prefix.
        template.showText("" + writer.getPageNumber());
        template.endText();
    }

    /**
     * Draws "n / " 20 points above the bottom edge, starting at the horizontal middle of the page,
     * and places the shared template right after it. On A4, which is 595 points wide, the text
     * starts at x = 297.5. If "3 / " measures len points, the template goes at 297.5 + len, so the
     * number written at close follows the slash.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {

        writer.getPageNumber();
        String text = writer.getPageNumber() + " / ";
        float len = baseFont.getWidthPoint(text, 12);
        PdfContentByte cb = writer.getDirectContent();
        // saveState and restoreState keep the font and text settings from affecting content drawn
        // later on the same layer.
        cb.saveState();
        cb.beginText();
        cb.moveText(document.getPageSize().getWidth()  / 2, 20);
        cb.setFontAndSize(baseFont, 12);
        cb.showText(text);
        cb.endText();
        cb.addTemplate(template, document.getPageSize().getWidth() /2 + len, 20);
        cb.restoreState();
        pageCount++;
    }


    /**
     * Runs once when the document opens. The 100 by 100 point template leaves room for the page
     * number written at close.
     */
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        try {
            template = writer.getDirectContent().createTemplate(100, 100);
        } catch (Exception e) {
            // An override cannot throw checked exceptions, so any failure is wrapped in iText's
            // runtime ExceptionConverter.
            throw new ExceptionConverter(e);
        }
    }
}
