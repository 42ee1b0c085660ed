/*
 * Writes a sales-by-month report as an A4 PDF and records its path and page count in shared
 * preferences. generatePdf lays out a title, the period, a rule, a company-and-date line, an
 * optional empty placeholder row, and then a six-column summary table built by addSummaryTable
 * from the detail list. The class is also the writer's page-event handler: the template is created
 * when the document opens, each page end draws the chart (page 1 only) and an "n / " footer, and
 * the document close fills the shared template with a page number. The contentHeight, tableHeight,
 * font and pageCount fields carry state from generatePdf into these callbacks.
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import app.util.AppUtils;
import app.util.InvoiceFiles;

/**
 * Extends PdfPageEventHelper so one object builds the content and also receives the writer's page
 * events; its fields are the state both sides share.
 */
public class ReportPdfCreator2 extends PdfPageEventHelper {

    /**
     * Rows of the summary table in print order; the last element is printed as a label-only, bold
     * row.
     */
    private ArrayList<ReportsinvoiceDetailDao> details;
    private boolean showChart = false;
    private SharedPreferences prefs;


    private SharedPreferences.Editor prefsEditor;
    private MyApplication app ;
    private String period ="";
    /**
     * Starts at 1 and rises by one after each page ends, so before close it equals the number of
     * the page still open.
     */
    private int pageCount =1;


    /**
     * Reads the currency from the "tinyinvoice" preferences and loads the report font; if font
     * loading throws, the exception is only printed, so both baseFont and currency stay null.
     */
    public ReportPdfCreator2(Context context, ArrayList<ReportsinvoiceDetailDao> list, boolean showChart , String period, MyApplication app){
        prefs = context.getSharedPreferences("tinyinvoice",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        try {
                // Loads the font from the app's assets with the IDENTITY_H encoding and does not
                // embed it in the PDF.
                baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf",
                        BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);
                currency = prefs.getString("setting_currency", "$");
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.details = list;
        this.showChart = showChart;

        this.app=app;
        this.period = period;

        // The company is read once here and later supplies the name on the company-and-date line.
        company=app.getCompanyDao();

    }



    /**
     * Adds Chart Image
     * @param writer
     * @param document
     * @throws DocumentException
     */
    private void addChartImage(PdfWriter writer, Document document) throws DocumentException {

        // chart
        String outPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Reports_PDF/" +".SalesByMonth.png";
        // The chart image is read from the same Reports_PDF folder as the PDF; when the file is
        // absent nothing is drawn and the placeholder row stays blank.
        File outImage=new File(outPath);

        if(outImage.exists()) {
            Image chart = null;
            boolean success = true;

            // Any failure while loading the image clears success, so the chart is skipped without
            // an error.
            try {
                chart = Image.getInstance(outPath);
            } catch (Exception e) {
                success = false;
            }
            if (success) {
                // Width is the A4 width minus the two 40pt side margins (595 - 80 = 515); the
                // height is fixed at 200 whatever the image's aspect ratio.
                chart.scaleAbsolute(PageSize.A4.getWidth() - 80, 200);
                // The placeholder row's vertical middle is measured down from the page top, and
                // the 200pt image is centred on it: the extra 110 is half the image plus about
                // 10pt. For example, if the title measures 32, the period 19, table3 20 and the
                // placeholder 230: contentHeight = 40+32+19+20+20+230 = 361, and _Y = 842 -
                // (361-230+115+110) = 486, so the image spans 486 to 686.
                float _Y = PageSize.A4.getHeight() - (contentHeight - tableHeight + (tableHeight / 2) + 110);
                // An x of 40 lines the image up with the left page margin.
                chart.setAbsolutePosition(40, _Y);

                // Draws on the direct content layer at a fixed position, independent of the
                // flowing text.
                PdfContentByte contentunder = writer.getDirectContent();
                contentunder.addImage(chart);
                contentunder.stroke();
            }
        }
    }

    /**
     * Adds the monthly sales summary table to PDF
     * @param document
     * @throws DocumentException
     */
    private void addSummaryTable(Context context, Document document , int days) throws DocumentException {

        // Six equal-width columns: month, subtotal, tax, total, paid and owed.
        PdfPTable table= new PdfPTable(new float[]{ 1, 1, 1,1,1,1});
        PdfPCell cell = null;
        // Overwrites the shared font field; the header cells use this 13pt bold font.
        font = new Font(baseFont, 13, Font.BOLD, BaseColor.BLACK);


        // Only the first header cell has a left border; the other cells draw right, top and
        // bottom, so neighbouring cells never draw the same edge twice.
        Paragraph par = new Paragraph(context.getResources().getString(R.string.month).toUpperCase(), font);
        cell = new PdfPCell(par);
        cell.setMinimumHeight(30);
        // Setting NO_BORDER clears all sides, and each later per-side width turns on just that
        // side.
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidthLeft(1);
        cell.setBorderWidthRight(1);
        cell.setBorderWidthTop(1);
        cell.setBorderWidthBottom(1);
        cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        cell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context,R.color.reports_pdf_salesbyitem_backgroud)));
        cell.setUseAscender(true);
        cell.setUseDescender(true);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setIndent(5f);
        table.addCell(cell);
        table.setWidthPercentage(100);

        par = new Paragraph(context.getResources().getString(R.string.sub_total).toUpperCase(), font);
        cell = new PdfPCell(par);

        cell.setUseAscender(true);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setUseDescender(true);
        cell.setBorderWidthRight(1);
        cell.setBorderWidthTop(1);
        cell.setBorderWidthBottom(1);
        cell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context,R.color.reports_pdf_salesbyitem_backgroud)));
        cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        cell.setPaddingRight(5);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        table.setWidthPercentage(100);


        cell = new PdfPCell(new Paragraph(context.getResources().getString(R.string.tax).toUpperCase(), font));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setUseAscender(true);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setUseDescender(true);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPaddingRight(5);
        cell.setBorderWidthRight(1);
        cell.setBorderWidthTop(1);
        cell.setBorderWidthBottom(1);
        cell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context,R.color.reports_pdf_salesbyitem_backgroud)));
        cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        table.addCell(cell);
        table.setWidthPercentage(100);


        cell = new PdfPCell(new Paragraph(context.getResources().getString(R.string.total).toUpperCase(), font));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setUseAscender(true);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setUseDescender(true);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPaddingRight(5);
        cell.setBorderWidthRight(1);
        cell.setBorderWidthTop(1);
        cell.setBorderWidthBottom(1);
        cell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context,R.color.reports_pdf_salesbyitem_backgroud)));
        cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        table.addCell(cell);
        table.setWidthPercentage(100);

        cell = new PdfPCell(new Paragraph(context.getResources().getString(R.string.paid).toUpperCase(), font));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setUseAscender(true);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setUseDescender(true);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPaddingRight(5);
        cell.setBorderWidthRight(1);
        cell.setBorderWidthTop(1);
        cell.setBorderWidthBottom(1);
        cell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context,R.color.reports_pdf_salesbyitem_backgroud)));
        cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        table.addCell(cell);
        table.setWidthPercentage(100);


        par = new Paragraph(context.getResources().getString(R.string.owed_caps).toUpperCase(), font);
        cell = new PdfPCell(par);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setUseAscender(true);
        cell.setUseDescender(true);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidthRight(1);
        cell.setBorderWidthTop(1);
        cell.setBorderWidthBottom(1);
        cell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context,R.color.reports_pdf_salesbyitem_backgroud)));
        cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPaddingRight(5);
        table.addCell(cell);
        table.setWidthPercentage(100);


        //1.设置表格属性的代码，这里将跨页头行数设置为1行
        table.setHeaderRows(1);

        // Adds one row of six cells per index; days must not exceed details.size(). With zero the
        // table holds only the header row.
        for (int i = 0; i < days; i++) {
            String midString = "";
            // The last row shows only the localized label, in 13pt bold, without a year; with four
            // entries, indices 0 to 2 print "name,year" and index 3 prints the label.
            if (i == days - 1) {
                midString = AppUtils.localizeLabel(context,details.get(i).getName());
                font = new Font(baseFont, 13, Font.BOLD, new BaseColor(ContextCompat.getColor(context, R.color.black)));

            } else {
                // Name and year are joined by a comma with no space, in 11pt normal type.
                midString = details.get(i).getName() + "," + details.get(i).getYear();
                font = new Font(baseFont, 11, Font.NORMAL, new BaseColor(ContextCompat.getColor(context, R.color.black)));
            }

            par = new Paragraph(midString, font);
            cell = new PdfPCell(par);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setMinimumHeight(30);
            cell.setPaddingBottom(5);
            cell.setPaddingTop(5);
            // A zero width followed by right, left and bottom widths gives each row a bottom line,
            // with the left edge drawn only by the first column.
            cell.setBorderWidth(0);
            cell.setBorderWidthRight(1);
            cell.setBorderWidthLeft(1);
            cell.setBorderWidthBottom(1);
            cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell.setLeading(1f,1.2f);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setPaddingLeft(5);
            cell.setPaddingRight(5);
            table.addCell(cell);
            table.setWidthPercentage(100);

            // Each amount is formatted first and then combined with the currency read in the
            // constructor.
            cell = new PdfPCell(new Paragraph(AppUtils.withCurrency(currency, AppUtils.formatAmount(details.get(i).getSubtotal())), font));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setLeading(1f,1.2f);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setBorderWidthRight(1);
            cell.setBorderWidthBottom(1);
            cell.setPaddingLeft(5);
            cell.setPaddingRight(5);
            cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
            table.setWidthPercentage(100);

            cell = new PdfPCell(new Paragraph(AppUtils.withCurrency(currency, AppUtils.formatAmount(details.get(i).getTax())), font));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setLeading(1f,1.2f);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setBorderWidthRight(1);
            cell.setBorderWidthBottom(1);
            cell.setPaddingLeft(5);
            cell.setPaddingRight(5);
            cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
            table.setWidthPercentage(100);

            // The TOTAL column is filled from getSales.
            cell = new PdfPCell(new Paragraph(AppUtils.withCurrency(currency, AppUtils.formatAmount(details.get(i).getSales())), font));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setLeading(1f,1.2f);
            cell.setBorderWidthRight(1);
            cell.setBorderWidthBottom(1);
            cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));

            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingLeft(5);
            cell.setPaddingRight(5);
            table.addCell(cell);
            table.setWidthPercentage(100);

            cell = new PdfPCell(new Paragraph(AppUtils.withCurrency(currency, AppUtils.formatAmount(details.get(i).getPaid())), font));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setLeading(1f,1.2f);
            cell.setBorderWidthRight(1);
            cell.setBorderWidthBottom(1);
            cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));

            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingLeft(5);
            cell.setPaddingRight(5);
            table.addCell(cell);
            table.setWidthPercentage(100);

            cell = new PdfPCell(new Paragraph(AppUtils.withCurrency(currency, AppUtils.formatAmount(details.get(i).getOwed())), font));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setLeading(1f,1.2f);
            cell.setBorderWidthRight(1);
            cell.setBorderWidthBottom(1);
            cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));

            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingLeft(5);
            cell.setPaddingRight(5);
            table.addCell(cell);
            table.setWidthPercentage(100);

        }

        // The whole table is added in one call; when it runs past a page, the header row is
        // repeated.
        document.add(table);
    }




    /**
     * Generates PDF
     * @param context
     * @throws DocumentException
     * @throws FileNotFoundException
     */
    @SuppressLint("DefaultLocale")
    public void generatePdf(Context context) throws DocumentException, FileNotFoundException {

        // A4 page with a white background.
        Rectangle pageSize = new Rectangle(PageSize.A4);
        pageSize.setBackgroundColor( BaseColor.WHITE);
        // Margins are 40 left, right and top and 50 bottom; the extra bottom space holds the
        // footer drawn at y = 20, and the top margin matches the initial contentHeight of 40.
        Document document = new Document(pageSize, 40, 40, 40, 50);
        String MyReports_PDFpath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Reports_PDF/";
        String path= MyReports_PDFpath+"SalesByMonth.pdf";
        // Throws FileNotFoundException if the Reports_PDF folder cannot be opened for writing; an
        // existing SalesByMonth.pdf is overwritten.
        FileOutputStream os = new FileOutputStream(path);

        // The preview path is stored and committed before any content is written.
        prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app)  + "/TinyInvoice/PDF/Reports_PDF/" +"SalesByMonth.pdf");
        prefsEditor.commit();
        PdfWriter writer = PdfWriter.getInstance(document, os);
        // Must be registered before open, so that onOpenDocument creates the page-number template
        // before any onEndPage uses it.
        writer.setPageEvent(this);
        document.open();


// title
        PdfPTable table_t = new PdfPTable(new float[]{ 1 });
        // The title sits in a borderless one-column table nested inside another borderless
        // one-column table.
        PdfPCell cellb = new PdfPCell();
        cellb.setBorder(Rectangle.NO_BORDER);
        cellb.setUseAscender(true);
        cellb.setUseDescender(true);
        cellb.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellb.setVerticalAlignment(Element.ALIGN_CENTER);

        font = new Font(baseFont, 24, Font.BOLD);
        PdfPTable table1 = new PdfPTable(1);
        Paragraph pg = new Paragraph(context.getResources().getString(R.string.sales_by_month).toUpperCase(), font);
        PdfPCell invoice1 = new PdfPCell(pg);
        invoice1.setBorderWidth(0);
        invoice1.setUseAscender(true);
        invoice1.setUseDescender(true);
        invoice1.setVerticalAlignment(Element.ALIGN_CENTER);
        invoice1.setHorizontalAlignment(Element.ALIGN_CENTER);
        table1.addCell(invoice1);
        table1.setWidthPercentage(100);
        cellb.addElement(table1);

        table_t.addCell(cellb);
        table_t.setWidthPercentage(100);
        document.add(table_t);

 // time
        font = new Font(baseFont, 17, Font.BOLD);
        PdfPTable table2 = new PdfPTable(1);
        // The period text is printed exactly as passed to the constructor.
        Paragraph pg2 = new Paragraph(period, font);
        PdfPCell invoice2 = new PdfPCell(pg2);
        invoice2.setBorderWidth(0);
        invoice2.setBorder(Rectangle.NO_BORDER);
        invoice2.setUseAscender(true);
        invoice2.setUseDescender(true);
        invoice2.setVerticalAlignment(Element.ALIGN_CENTER);
        invoice2.setHorizontalAlignment(Element.ALIGN_CENTER);
        invoice2.setPaddingBottom(0);

        table2.addCell(invoice2);
        table2.setWidthPercentage(100);
        document.add(table2);

//分割线 1

     font = new Font(baseFont, 12, Font.BOLD);
        Paragraph _paragraph = new Paragraph("");
        int bColor = context.getResources().getColor(R.color.black);
        BaseColor col = new BaseColor(bColor);
        // A black rule 2pt thick spanning 100% of the width, with no vertical offset.
        LineSeparator lineSeparator = new LineSeparator(2, 100, col, Element.ALIGN_CENTER, 0f);
        _paragraph.add(new Chunk(lineSeparator));

        PdfPCell invoice25 = new PdfPCell(_paragraph);
        invoice25.setMinimumHeight(20f);


        document.add(_paragraph);

        // Two equal columns: company name on the left, today's date right-aligned.
        PdfPTable table3 = new PdfPTable(new float[]{0.15f, 0.15f});
        table3.setWidthPercentage(100);
        PdfPCell  invoice3=new PdfPCell ();

        invoice3.setPhrase(new Paragraph(company.getCompanyName(),font));
        invoice3.setMinimumHeight(20);
        invoice3.setBorder(Rectangle.NO_BORDER);
        invoice3.setBorderWidth(1);
        invoice3.setLeading(1f,1.2f);
        invoice3.setUseAscender(true);
        invoice3.setUseDescender(true);
        invoice3.setVerticalAlignment(Element.ALIGN_MIDDLE);
        invoice3.setPaddingBottom(0);
        table3.addCell(invoice3);
        PdfPCell  invoice4=new PdfPCell ();//时间

        // The date format index comes from preferences and defaults to 5.
        String time = AppUtils.formatDate(new Date(), prefs.getInt("Date_formatIndex",5)) ;//时间;
        invoice4.setPhrase(new Paragraph(time,font));
        invoice4.setBorder(Rectangle.NO_BORDER);
        invoice4.setUseAscender(true);
        invoice4.setUseDescender(true);
        invoice4.setBorderWidth(1);
        invoice4.setLeading(1f,1.2f);
        invoice4.setHorizontalAlignment(Element.ALIGN_RIGHT);
        invoice4.setVerticalAlignment(Element.ALIGN_MIDDLE);
        invoice4.setPaddingBottom(0);
        table3.addCell(invoice4);
        document.add(table3);

        // Only with a chart are heights summed, because only addChartImage reads contentHeight and
        // tableHeight.
        if (showChart) {

            // Adds the title, period and company/date table heights to the initial 40 (top
            // margin); the rule is not counted.
            contentHeight+=table_t.getTotalHeight()+table2.getTotalHeight()+table3.getTotalHeight();

            Paragraph _paragraph2 = new Paragraph("");
            PdfPCell inv = new PdfPCell(_paragraph2);
            inv.setMinimumHeight(20f);
            document.add(inv);
            // The 20pt spacer is counted at its fixed minimum height.
            contentHeight+=20f;

            // empty placeholder row that the chart image is drawn over
            PdfPTable table2_b = new PdfPTable( new float[]{1f});
            table2_b.setWidthPercentage(100);
            Paragraph pg_c = new Paragraph("" );
            PdfPCell invoice2_b = new PdfPCell(pg_c);
            invoice2_b.setBorder(Rectangle.NO_BORDER);
            // The 230pt minimum height leaves room for the 200pt chart drawn over this row on page
            // 1.
            invoice2_b.setMinimumHeight(230);
            invoice2_b.setVerticalAlignment(Element.ALIGN_CENTER);
            invoice2_b.setHorizontalAlignment(Element.ALIGN_CENTER);
            table2_b.addCell(invoice2_b);
            document.add(table2_b);
            contentHeight += table2_b.getTotalHeight();
            // Keeps the placeholder's height so addChartImage can find the row's vertical middle.
            tableHeight =table2_b.getTotalHeight();
        }
        document.add(new Paragraph("\n"));
        // Passes the full list size, so every detail row is printed.
        addSummaryTable(context,document,details.size());

        // Stored before close: with a three-page report, pages 1 and 2 have ended, so pageCount is
        // 3. Close then ends page 3 and increments it again.
        prefsEditor.putInt("preview_pdf_pages", pageCount);
        prefsEditor.commit();
        // Closing fires onEndPage for the last page and then onCloseDocument, which writes the
        // number into the footer template.
        document.close();

    }


    /**
     * One template is referenced by every page's footer and filled only when the document closes,
     * so all footers show the same number.
     */
    public PdfTemplate pageNumberTemplate;
    private BaseFont baseFont;
    /**
     * The current font; each section replaces it before building its cells.
     */
    private Font font ;
    /**
     * Running distance from the page top to the bottom of the laid-out header block, starting at
     * the 40pt top margin.
     */
    private float contentHeight = 40;
    /**
     * Stays 0 unless the chart placeholder row is added.
     */
    private float tableHeight = 0;
    private String currency;
    private CompanyDao company;
    /**
     * Runs once when the document closes and writes the writer's page number at that moment into
     * the shared template at its origin, in 12pt of the report font.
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
     * Runs after each page is finished: it draws the chart on page 1 when requested, then writes
     * the "n / " footer followed by the shared template.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {

        // The chart is drawn only on page 1, where the placeholder row sits.
        if(writer.getPageNumber()==1) {
            // Exceptions from drawing the chart are printed and swallowed, so the footer is still
            // drawn.
            try {
                if (showChart){
                    addChartImage(writer, document);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        String text = writer.getPageNumber() + " / ";
        float textBase = 20;
        // Measures "n / " at 12pt so the template is placed directly after it; for page 2 the text
        // is "2 / ".
        float textSize = baseFont.getWidthPoint(text, 12);

        PdfContentByte cb2 = writer.getDirectContent();
        // saveState and restoreState keep these text settings from affecting later drawing on the
        // page.
        cb2.saveState();
        cb2.beginText();
        // The text starts at the horizontal middle (about 297.5 on A4) rather than being centred,
        // on a baseline 20pt above the bottom edge, inside the 50pt bottom margin.
        cb2.moveText(document.getPageSize().getWidth() / 2, textBase);
        cb2.setFontAndSize(baseFont, 12);
        cb2.showText(text);
        cb2.endText();
        cb2.addTemplate(pageNumberTemplate, document.getPageSize().getWidth() / 2 + textSize, textBase);

        cb2.restoreState();

        pageCount++;
    }

    /**
     * Runs when the document opens, before any page has ended, so the template exists by the first
     * onEndPage.
     */
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        try {

            // The 100 by 100 template is large enough for a 12pt number.
            pageNumberTemplate = writer.getDirectContent().createTemplate(100, 100);
        } catch (Exception e) {
            // Any exception is wrapped in the unchecked ExceptionConverter, so it propagates out
            // of document.open().
            throw new ExceptionConverter(e);
        }
    }





}
