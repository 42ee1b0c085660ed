/*
 * Builds an A4 time-journal report PDF with iText and records the file's path and page count in
 * the app's shared preferences. The constructor gathers the embedded font, the currency symbol and
 * the company from the application. generatePdf then writes the title, the subtitle, a rule and a
 * company/date row, and finally the entry table built by addJournalTable. The instance registers
 * itself as the writer's page event, so onOpenDocument creates the shared totalPagesTemplate,
 * onEndPage stamps "n / " plus that template on every page and counts pages, and onCloseDocument
 * fills the template once with the final number. The tableFont field is reassigned by both
 * generatePdf and addJournalTable as they lay out text.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.TimeJournalDao;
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
import app.util.InvoiceHelper;

/**
 * Extending PdfPageEventHelper lets the object that lays out the report also receive the writer's
 * page callbacks. pagaCount starts at 1 and is only ever incremented, so a second generatePdf on
 * the same instance would continue from the previous count.
 */
public class TimeJournalPdfHelper extends PdfPageEventHelper {
    /**
     * the font
     */
    private Font tableFont;
    /**
     * the Subtitle
     */
    private String subtitle="";
    /**
     * Number of the page currently being filled. It starts at 1 and onEndPage adds one per
     * finished page, so just before document.close() it equals the total page count.
     */
    private int pagaCount=1;
    /**
     * Built from the bundled TTF with Identity-H encoding and used by every Font in the report and
     * by the footer. It stays null if createFont throws, because the constructor only prints the
     * exception.
     */
    private BaseFont baseFont;
    /**
     * 标记页面总页数
     */

    public PdfTemplate totalPagesTemplate;
    /**
     * the Company
     */
    private CompanyDao company;
    /**
     * The "tinyinvoice" preferences file. It is read for the currency and the date format, and
     * written with the output path and page count for a later preview.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * the ArrayList
     */
    private ArrayList<TimeJournalDao> timeJournals;
    /**
     * Currency symbol passed to formatCurrency for the rate and total cells; it is "$" when the
     * setting is absent.
     */
    private String currency;
    /**
     * the MyApplication
     */
    private MyApplication app;


    /**
     * Collects everything generatePdf needs up front. The caller's list is kept by reference, and
     * addJournalTable prints its last element as the totals row. The currency is read inside the
     * same try as the font, so a font failure also leaves currency unset.
     */
    public TimeJournalPdfHelper(Context context,ArrayList<TimeJournalDao> timeJournals,String subtitle,MyApplication app) {
        prefs = context.getSharedPreferences("tinyinvoice",Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        try {
            baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf", BaseFont.IDENTITY_H, false);
            currency = prefs.getString("setting_currency","$");
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.timeJournals = timeJournals;
        this.app = app;
        this.subtitle = subtitle;
        // Only the company name is read from this object, for generatePdf's header row.
        this.company = app.getCompanyDao();
    }
    /**
     * journalTable
     * @param context
     * @param document
     * @param size
     * @throws DocumentException
     */
    private void addJournalTable(Context context,Document document,int size) throws DocumentException {
        // a table with five columns
        PdfPTable tables = new PdfPTable(new float[]{1f, 1f, 1f,1f,1f});
        // Builds a header row and one row per entry into a five-column table of equal relative
        // widths, then adds the table to the document in one call. The header uses bold 12pt; body
        // rows switch to 11pt normal, except the last row, which is bold 12pt.
        tableFont = new Font(baseFont, 12, Font.BOLD,BaseColor.BLACK);
        Paragraph p= new Paragraph(context.getString(R.string.date),tableFont);
        PdfPCell dates = new PdfPCell(p);
        dates.setMinimumHeight(30);
        // setBorder(0) clears every side first, and each setBorderWidth* call after it turns on
        // only that side. As a result only the date column draws a left edge, and neighbouring
        // cells never double a line.
        dates.setBorder(0);
        dates.setBorderWidthLeft(1);
        dates.setBorderWidthRight(1);
        dates.setBorderWidthTop(1);
        dates.setBorderWidthBottom(1);
        dates.setBorderColor(new BaseColor(ContextCompat.getColor(context, R.color.color_ffEDEDED)));
        dates.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        dates.setUseAscender(true);
        dates.setUseDescender(true);
        dates.setVerticalAlignment(Element.ALIGN_MIDDLE);
        dates.setIndent(5);
        tables.addCell(dates);
        tables.setWidthPercentage(100f);
        p= new Paragraph(context.getString(R.string.description),tableFont);
        PdfPCell description = new PdfPCell(p);
        description.setBorderWidthRight(1);
        // Clearing all sides here drops the right side enabled just above, which is why the right
        // width is applied again below.
        description.setBorder(0);
        description.setBorderWidthTop(1);
        description.setBorderWidthRight(1);
        description.setBorderWidthBottom(1);
        description.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        description.setBorderColor(new BaseColor(ContextCompat.getColor(context, R.color.color_ffEDEDED)));
        description.setUseAscender(true);
        description.setUseDescender(true);
        description.setPaddingRight(5);
        description.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tables.addCell(description);
        tables.setWidthPercentage(100f);

        p= new Paragraph(context.getString(R.string.duration),tableFont);
        PdfPCell duration = new PdfPCell(p);
        duration.setUseAscender(true);
        duration.setBorder(0);
        duration.setUseDescender(true);
        duration.setBorderWidthRight(1);
        duration.setBorderWidthTop(1);
        duration.setBorderWidthBottom(1);
        duration.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        duration.setBorderColor(new BaseColor(ContextCompat.getColor(context, R.color.color_ffEDEDED)));
        duration.setPaddingRight(5);
        duration.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tables.addCell(duration);
        tables.setWidthPercentage(100f);

        p= new Paragraph(context.getString(R.string.rate),tableFont);
        PdfPCell title = new PdfPCell(p);
        title.setUseAscender(true);
        title.setBorder(0);
        title.setUseDescender(true);
        title.setVerticalAlignment(Element.ALIGN_MIDDLE);
        title.setPaddingRight(5);
        title.setBorderWidthRight(1);
        title.setBorderWidthTop(1);
        title.setBorderWidthBottom(1);
        title.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        title.setBorderColor(new BaseColor(ContextCompat.getColor(context, R.color.color_ffEDEDED)));
        tables.addCell(title);
        tables.setWidthPercentage(100f);

        p= new Paragraph(context.getString(R.string.total),tableFont);
        PdfPCell totals = new PdfPCell(p);
        totals.setUseAscender(true);
        totals.setBorder(0);
        totals.setUseDescender(true);
        totals.setVerticalAlignment(Element.ALIGN_MIDDLE);
        totals.setPaddingRight(5);
        totals.setBorderWidthRight(1);
        totals.setBorderWidthTop(1);
        totals.setBorderWidthBottom(1);
        totals.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        totals.setBorderColor(new BaseColor(ContextCompat.getColor(context, R.color.color_ffEDEDED)));
        tables.addCell(totals);
        tables.setWidthPercentage(100f);
        // Repeats the header row at the top of every page the table spills onto. With no entries
        // the table holds only that row.
        if(size>0){
            tables.setHeaderRows(1);
        }
        //表格内容
        for(int i=0;i<size;i++){
            String times = "";
            // The final list element is the totals row, so its date column shows the translated
            // "total" label in bold instead of a date. With a list of 4, indexes 0–2 get dates and
            // index 3 becomes the totals line.
            if(i ==size-1){
                times = AppUtils.translateKey(context,"total");
                tableFont = new Font(baseFont, 12, Font.BOLD,new BaseColor(ContextCompat.getColor(context, R.color.black)));
            }else{
                // The entry's time value is wrapped in a Date and formatted with the user's chosen
                // pattern index, or 5 when none is stored.
                times = AppUtils.formatDate(new Date(timeJournals.get(i).getTimeDate()), prefs.getInt("Date_formatIndex", 5));
                tableFont = new Font(baseFont, 11, Font.NORMAL,new BaseColor(ContextCompat.getColor(context, R.color.black)));
            }
            // Only this first column gets a left border and a 30pt minimum height. That height
            // also sets the row's minimum, because a row is as tall as its tallest cell.
            PdfPCell Time = new PdfPCell(new Paragraph(times,tableFont));
            Time.setVerticalAlignment(Element.ALIGN_MIDDLE);
            Time.setMinimumHeight(30);
            Time.setPaddingBottom(5);
            Time.setPaddingTop(5);
            Time.setBorderWidth(0);
            Time.setBorderWidthRight(1);
            Time.setBorderWidthLeft(1);
            Time.setBorderWidthBottom(1);
            Time.setBorderColor(new BaseColor(ContextCompat.getColor(context, R.color.color_ffEDEDED)));
            Time.setLeading(1f, 1.2f);
            Time.setUseAscender(true);
            Time.setUseDescender(true);
            Time.setPaddingLeft(5);
            Time.setPaddingRight(5);
            tables.addCell(Time);
            tables.setWidthPercentage(100f);
            PdfPCell description2 = new PdfPCell(new Paragraph(timeJournals.get(i).getTimeDescription(),tableFont));
            description2.setBorder(0);
            description2.setLeading(1f, 1.2f);
            description2.setUseAscender(true);
            description2.setUseDescender(true);
            description2.setBorderWidthRight(1);
            description2.setBorderWidthBottom(1);
            description2.setPaddingLeft(5);
            description2.setPaddingRight(5);
            description2.setBorderColor(new BaseColor(ContextCompat.getColor(context, R.color.color_ffEDEDED)));
            description2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tables.addCell(description2);
            tables.setWidthPercentage(100f);
            // Hours and minutes each pass through padWithZero before filling the time_hour_min
            // resource pattern.
            String hour = context.getString(R.string.time_hour_min, InvoiceHelper.getInstance().padWithZero(timeJournals.get(i).getTimeHours().toString()), InvoiceHelper.getInstance().padWithZero(timeJournals.get(i).getTimeMinutes().toString()));
            PdfPCell duration2 = new PdfPCell(new Paragraph(hour,tableFont));
            duration2.setBorder(0);
            duration2.setLeading(1f, 1.2f);
            duration2.setUseAscender(true);
            duration2.setUseDescender(true);
            duration2.setBorderWidthRight(1);
            duration2.setBorderWidthBottom(1);
            duration2.setPaddingLeft(5);
            duration2.setPaddingRight(5);
            duration2.setBorderColor(new BaseColor(ContextCompat.getColor(context, R.color.color_ffEDEDED)));
            duration2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tables.addCell(duration2);
            tables.setWidthPercentage(100f);
            // Rate and total are rounded with roundValue and then formatted with the stored
            // currency symbol; only the total column below is right-aligned.
            PdfPCell rate = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currency, AppUtils.roundValue(timeJournals.get(i).getTimeRate())),tableFont));
            rate.setBorder(0);
            rate.setLeading(1f, 1.2f);
            rate.setUseAscender(true);
            rate.setUseDescender(true);
            rate.setBorderWidthRight(1);
            rate.setBorderWidthBottom(1);
            rate.setPaddingLeft(5);
            rate.setPaddingRight(5);
            rate.setBorderColor(new BaseColor(ContextCompat.getColor(context, R.color.color_ffEDEDED)));
            rate.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tables.addCell(rate);
            tables.setWidthPercentage(100f);
            PdfPCell total2 = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currency, AppUtils.roundValue(timeJournals.get(i).getTimeTotal())),tableFont));
            total2.setBorder(0);
            total2.setLeading(1f, 1.2f);
            total2.setUseAscender(true);
            total2.setUseDescender(true);
            total2.setBorderWidthRight(1);
            total2.setBorderWidthBottom(1);
            total2.setPaddingLeft(5);
            total2.setPaddingRight(5);
            total2.setBorderColor(new BaseColor(ContextCompat.getColor(context, R.color.color_ffEDEDED)));
            total2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tables.addCell(total2);
            tables.setWidthPercentage(100f);
        }
        // The table is added only after all rows are built. iText then splits it across pages
        // here, firing onEndPage for each page it fills.
        document.add(tables);
    }

    /**
     * Writes the whole report to a fixed file under the storage root, overwriting any earlier one.
     * FileOutputStream does not create folders, so a missing Reports_PDF directory ends in
     * FileNotFoundException before anything is written.
     */
    @SuppressLint("DefaultLocale")
    public void generatePdf(Context context) throws DocumentException, FileNotFoundException {
        Rectangle rect = new Rectangle(PageSize.A4);
        rect.setBackgroundColor(BaseColor.WHITE);
        // A4 with 40pt margins on three sides and 50pt at the bottom, leaving room for the footer
        // drawn 20pt above the page edge.
        Document document = new Document(rect,40f,40f,40f,50f);

        FileOutputStream fo = new FileOutputStream(InvoiceFiles.getStorageRoot(app)+ "/TinyInvoice/PDF/Reports_PDF/TimeJournal.pdf");
        prefsEditor.putString("preview_pdf_path",InvoiceFiles.getStorageRoot(app)+ "/TinyInvoice/PDF/Reports_PDF/TimeJournal.pdf");
        // commit() writes synchronously, so the stored path is on disk before generation starts.
        prefsEditor.commit();
        // The page event must be registered before open() so that onOpenDocument creates
        // totalPagesTemplate before the first onEndPage draws it.
        PdfWriter.getInstance(document, fo).setPageEvent(this);
        document.open();

        // The title block is a one-cell borderless table holding a nested one-column table, with
        // the upper-cased title in 24pt bold, centred.
        tableFont = new Font(baseFont, 24, Font.BOLD);
        float [] widths = {1f};
        PdfPTable table = new PdfPTable(widths);
        PdfPCell headcell = new PdfPCell();
        headcell.setBorder(0);
        headcell.setUseAscender(true);
        headcell.setUseDescender(true);
        headcell.setHorizontalAlignment(Element.ALIGN_CENTER);
        headcell.setVerticalAlignment(Element.ALIGN_CENTER);
        PdfPTable table1 = new PdfPTable(1);
        Paragraph p= new Paragraph(context.getResources().getString(R.string.time_journal).toUpperCase(),tableFont);
        PdfPCell title = new PdfPCell(p);
        title.setBorderWidth(0);
        title.setUseAscender(true);
        title.setUseDescender(true);
        title.setVerticalAlignment(Element.ALIGN_CENTER);
        title.setHorizontalAlignment(Element.ALIGN_CENTER);
        table1.addCell(title);
        table1.setWidthPercentage(100f);
        headcell.addElement(table1);
        table.addCell(headcell);
        table.setWidthPercentage(100f);
        document.add(table);

        // This 12pt bold font is reused for the subtitle and for the company/date row.
        tableFont = new Font(baseFont, 12, Font.BOLD);
        PdfPTable table5 = new PdfPTable(1);
        Paragraph p5= new Paragraph(subtitle,tableFont);
        PdfPCell title5 = new PdfPCell(p5);
        title5.setBorderWidth(0);
        title5.setBorder(0);
        title5.setUseAscender(true);
        title5.setUseDescender(true);
        title5.setVerticalAlignment(Element.ALIGN_CENTER);
        title5.setHorizontalAlignment(Element.ALIGN_CENTER);
        title5.setPaddingBottom(0);
        table5.addCell(title5);
        table5.setWidthPercentage(100f);
        document.add(table5);

        //横线
        Paragraph p6 = new Paragraph("");
        // LineSeparator with a line width of 2, spanning 100% of the text width, black, centred,
        // with no vertical offset.
        p6.add( new Chunk(new LineSeparator(2, 100, new BaseColor(context.getResources().getColor(R.color.black)),Element.ALIGN_CENTER ,0)));
        PdfPCell line = new PdfPCell(p6);
        line.setMinimumHeight(20);
        document.add(p6);
        // The two relative widths are equal, so the company name and the current date each take
        // half of the page width.
        float [] title2 = {0.15f,0.15f};
        PdfPTable table2 = new PdfPTable(title2);
        table2.setWidthPercentage(100f);

        PdfPCell title7 = new PdfPCell();
        title7.setPhrase(new Paragraph(company.getCompanyName(),tableFont));//company
        title7.setMinimumHeight(20);
        title7.setBorder(0);
        title7.setBorderWidth(1);
        title7.setLeading(1f, 1.2f);
        title7.setUseAscender(true);
        title7.setUseDescender(true);
        title7.setVerticalAlignment(Element.ALIGN_MIDDLE);
        title7.setPaddingBottom(0);

        table2.addCell(title7);
        PdfPCell title3 = new PdfPCell();
        // The header date is the generation time, formatted with the same pattern index as the
        // entry rows.
        title3.setPhrase(new Paragraph(AppUtils.formatDate(new Date(),prefs.getInt("Date_formatIndex", 5)),tableFont));//时间
        title3.setBorder(0);
        title3.setUseAscender(true);
        title3.setUseDescender(true);
        title3.setBorderWidth(1);
        title3.setLeading(1f, 1.2f);
        title3.setHorizontalAlignment(Element.ALIGN_RIGHT);
        title3.setVerticalAlignment(Element.ALIGN_MIDDLE);
        title3.setPaddingBottom(0);
        table2.addCell(title3);
        document.add(table2);

        document.add(new Paragraph("\n"));


        // Passing the full list size makes the last entry the totals row.
        addJournalTable(context,document,timeJournals.size());
        // Saved before close() because the last page's onEndPage only fires during close. At this
        // point pagaCount equals the number of the last page: for a three-page report two pages
        // have ended, giving 1 + 2 = 3.
        prefsEditor.putInt("preview_pdf_pages",pagaCount);
        prefsEditor.commit();
        // Closing flushes the last page, triggers onEndPage for it and then onCloseDocument, which
        // fills in the total-page template.
        document.close();
    }

    /**
     * Writes the writer's page number at close into the shared template, once. Every page's footer
     * references this same template, so all pages show the same value.
     */
    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
        totalPagesTemplate.beginText();
        totalPagesTemplate.moveText(0, 0);
        totalPagesTemplate.setFontAndSize(baseFont, 12);
        totalPagesTemplate.showText(writer.getPageNumber() + "");// 总页数
        totalPagesTemplate.endText();
    }

    /**
     * Draws the footer on each finished page: the current page number and " / " start at the
     * horizontal centre, 20pt above the bottom edge, and the total-page template sits right after
     * the measured text. On A4 (595pt wide), page 2 puts "2 / " at x 297.5 and the template at
     * 297.5 plus that text's width at 12pt.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {

        String text = writer.getPageNumber() + " / ";
        float textBase = 20;//位置
        float textSize = baseFont.getWidthPoint(text, 12);
        PdfContentByte cb = writer.getDirectContent();
        // saveState and restoreState keep the font and text settings from affecting anything drawn
        // later on the page.
        cb.saveState();
        cb.beginText();
        cb.moveText(document.getPageSize().getWidth() / 2, textBase);
        cb.setFontAndSize(baseFont, 12);
        cb.showText(text);
        cb.endText();
        cb.addTemplate(totalPagesTemplate, document.getPageSize().getWidth() / 2+textSize, textBase);
        cb.restoreState();
        pagaCount++;
    }


    /**
     * Creates the 100x100 template once, when the document opens, so onEndPage can place it on
     * every page before its text exists. Any failure is rethrown inside iText's unchecked
     * ExceptionConverter, since this callback cannot declare checked exceptions.
     */
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        try {
            totalPagesTemplate = writer.getDirectContent().createTemplate(100, 100);// 共 页 的矩形的长宽高
        } catch (Exception e2) {
            throw new ExceptionConverter(e2);
        }
    }

}
