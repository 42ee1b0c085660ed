/*
 * Builds an A4 sales-by-customer report PDF with iText and also acts as its own page-event
 * listener. createPdf writes a title, subtitle, company name and today's date, optionally a
 * two-column block ranking top customers, then a six-column table with one row per customer, and
 * stores the file path and page count in shared preferences. Because the instance is registered on
 * the writer, the iText callbacks share its fields: onOpenDocument creates the page-total
 * template, onEndPage stamps "N / " and on page one draws a chart image from disk, and
 * onCloseDocument fills the total into the template. contentHeight and lastChartHeight,
 * accumulated in createPdf, decide where that image is placed.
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
 * Must be registered with writer.setPageEvent before document.open, because onCloseDocument and
 * onEndPage use pageNumberTemplate, which only onOpenDocument creates.
 */
public class SalesByCustomerPdf extends PdfPageEventHelper {
    /**
     * One shared template that every page's footer references, so the total written into it at
     * close appears on all pages.
     */
    public PdfTemplate pageNumberTemplate;
    private BaseFont baseFont;
    /**
     * Running vertical offset from the top of the page, starting at the 40pt top margin used in
     * createPdf and increased by the heights of blocks added before the chart.
     */
    private float contentHeight = 40;
    /**
     * Height of the top-customers table, set only when showChart is true; drawChartImage uses it
     * to place the image relative to that table.
     */
    private float lastChartHeight = 0;
    private ArrayList<ReportsinvoiceDetailDao> detailItems;
    private ArrayList<ReportsinvoiceDetailDao> topCustomers;
    private String currency;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Font font;
    private boolean showChart=false;
    private MyApplication app;
    private String subtitle = "";
    /**
     * Starts at 1 and is increased once per ended page, so before the last page ends it equals the
     * number of pages.
     */
    private int pageCount = 1;
    private CompanyDao companyDao;

    public SalesByCustomerPdf(Context mcontext, ArrayList<ReportsinvoiceDetailDao> detailItems,
                              ArrayList<ReportsinvoiceDetailDao> topCustomers, String subtitle,boolean showChart, MyApplication app) {
        prefs = mcontext.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        try {
            // If the font cannot be loaded, the currency read below is skipped too, so both
            // baseFont and currency keep their null defaults; every text draw later depends on
            // baseFont.
            baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf", BaseFont.IDENTITY_H, false);
            currency = prefs.getString("setting_currency","$");
        } catch (com.itextpdf.text.DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.detailItems=detailItems;
        this.topCustomers = topCustomers;
        this.app=app;
        this.showChart=showChart;
        this.subtitle = subtitle;
        // Company data is taken once here; createPdf reads only the company name from it.
        companyDao = app.getCompanyDao();

    }

    /**
     * Runs when document.open is called; the 100 x 100 template is empty until onCloseDocument
     * writes into it.
     */
    @Override
    public void onOpenDocument(PdfWriter writers, Document document) {
        try {
            pageNumberTemplate = writers.getDirectContent().createTemplate(100,100);
        } catch(Exception e) {
            throw new ExceptionConverter(e);
        }
    }

    /**
     * Runs once after the final page, so the page number read here is written into the template
     * that each footer already points to.
     */
    @Override
    public void onCloseDocument(PdfWriter writers, Document document) {
        pageNumberTemplate.beginText();
        pageNumberTemplate.moveText(0,0);
        pageNumberTemplate.setFontAndSize(baseFont, 12);
        pageNumberTemplate.showText(""+writers.getPageNumber());
        pageNumberTemplate.endText();
    }

    /**
     * Called by iText every time a page is finished, including the last page during
     * document.close.
     */
    @Override
    public void onEndPage(PdfWriter writers, Document document) {
        // The chart is drawn only on the first page and only when requested; any failure is
        // printed so a missing or broken image does not stop the PDF.
        if (writers.getPageNumber() == 1) {
            try {
                if (showChart) {
                    drawChartImage(writers, document);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The current page number followed by a slash; its measured width in the same 12pt font
        // decides where the total goes.
        String text = writers.getPageNumber() + " / ";
        float textSize = baseFont.getWidthPoint(text, 12);
        PdfContentByte cb = writers.getDirectContent();
        cb.saveState();
        cb.beginText();
        // Text starts at the horizontal middle of the page, 20pt above the bottom edge, which is
        // inside the 50pt bottom margin set in createPdf, so table content never covers it.
        cb.moveText(document.getPageSize().getWidth()/2, 20);
        cb.setFontAndSize(baseFont, 12);
        cb.showText(text);
        cb.endText();
        // The template is offset by the width of "N / ", so the total printed into it at close
        // follows the slash directly, as in "2 / 5".
        cb.addTemplate(pageNumberTemplate, document.getPageSize().getWidth()/2+textSize, 20);
        cb.restoreState();
        pageCount++;
    }

    /**
     * Reads a chart image from a fixed hidden file in the reports folder and draws it at an
     * absolute position on the page; if the file is absent or Image.getInstance throws, nothing is
     * drawn.
     */
    private void drawChartImage(PdfWriter writer, Document document) throws DocumentException {
        File file;
        String chartPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Reports_PDF/.SalesByCustomer.png";
        file = new File(chartPath);
        boolean flag = file.exists();
        if (flag) {
            boolean exists = true;
            Image chartImage = null;
            try {
                chartImage = Image.getInstance(chartPath);
            } catch (Exception e1) {
                exists = false;
            }
            if (exists) {
                chartImage.scaleAbsolute(280, 280);
                // Example: with the 40pt start, a 40pt title table, a 20pt company/date table, the
                // 30pt spacer and a 220pt chart table, contentHeight is 350 and lastChartHeight
                // 220, so borderGap is 350 - 220 + 110 + 140 = 380. The 280pt image's bottom then
                // sits 380pt below the page top, putting its midpoint 240pt below the top, which
                // is half the chart table's height below where that table begins in this running
                // offset.
                float borderGap = contentHeight - lastChartHeight + lastChartHeight / 2 + 140;
                // x = 40 equals the left page margin, so the image lands over the empty left cell
                // of the chart table built in createPdf.
                chartImage.setAbsolutePosition(40, PageSize.A4.getHeight() - borderGap);

                PdfContentByte cb = writer.getDirectContent();
                cb.addImage(chartImage);
                cb.stroke();
            }
        }
    }

    /**
     * Builds a six-column table with one header row and one row for each of the first size entries
     * of detailItems, and adds it to the document; the last row is styled as a grouped remainder.
     */
    private void addItemsTable(Context context, Document document,int size) throws com.itextpdf.text.DocumentException {
        com.itextpdf.text.Paragraph text;
        PdfPCell cell;

        // Six equal relative widths; at 100% of the 515pt text width between the 40pt margins,
        // each column is about 86pt wide.
        PdfPTable table = new PdfPTable(new float[]{ 1, 1, 1,1,1,1});
        font = new com.itextpdf.text.Font(baseFont, 13, Font.BOLD,BaseColor.BLACK);

        text=new Paragraph(context.getResources().getString(R.string.customer_caps).toUpperCase(), font);
        cell = new PdfPCell(text);
        cell.setMinimumHeight(30);
        cell.setBorder(0);
        // Only this first column gets a left border; the other cells draw right, top and bottom
        // borders only, so neighbouring cells share one vertical line instead of doubling it.
        cell.setBorderWidthLeft(1);
        cell.setBorderWidthRight(1);
        cell.setBorderWidthTop(1);
        cell.setBorderWidthBottom(1);
        cell.setBorderColor( new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        cell.setBackgroundColor( new  BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        cell.setUseAscender(true);
        cell.setUseDescender(true);
        // 5 is iText's Element.ALIGN_MIDDLE; the 2 passed to setHorizontalAlignment in the cells
        // below is Element.ALIGN_RIGHT, so the amount columns are right-aligned.
        cell.setVerticalAlignment( 5);
        cell.setIndent(5);

        table.addCell(cell);
        table.setWidthPercentage(100);

        text=new Paragraph(context.getResources().getString(R.string.sub_total).toUpperCase(), font);
        cell = new PdfPCell(text);
        cell.setBorderWidthRight(1);
        cell.setBorder(0);
        cell.setBorderWidthTop(1f);
        cell.setBorderWidthRight(1);
        cell.setBorderWidthBottom(1);
        cell.setBackgroundColor( new  BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        cell.setBorderColor( new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        cell.setUseAscender(true);
        cell.setUseDescender(true);
        cell.setPaddingRight(5);
        cell.setVerticalAlignment( 5);
        cell.setHorizontalAlignment( 2);

        table.addCell(cell);
        table.setWidthPercentage(100);

        text=new Paragraph(context.getResources().getString(R.string.tax).toUpperCase(), font);
        cell = new PdfPCell(text);
        cell.setUseAscender(true);
        cell.setBorder(0);
        cell.setUseDescender(true);
        cell.setBorderWidthRight(1);
        cell.setBorderWidthTop(1f);
        cell.setBorderWidthBottom(1);
        cell.setBackgroundColor( new  BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        cell.setBorderColor( new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        cell.setPaddingRight(5);
        cell.setVerticalAlignment( 5);
        cell.setHorizontalAlignment( 2);

        table.addCell(cell);
        table.setWidthPercentage(100);

        text=new Paragraph(context.getResources().getString(R.string.total).toUpperCase(), font);
        cell = new PdfPCell(text);
        cell.setHorizontalAlignment( 2);
        cell.setUseAscender(true);
        cell.setBorder(0);
        cell.setUseDescender(true);
        cell.setVerticalAlignment( 5);
        cell.setPaddingRight(5);
        cell.setBorderWidthRight(1);
        cell.setBorderWidthTop(1f);
        cell.setBorderWidthBottom(1);

        cell.setBackgroundColor( new  BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        cell.setBorderColor( new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        table.addCell(cell);
        table.setWidthPercentage(100);

        text=new Paragraph(context.getResources().getString(R.string.paid_caps).toUpperCase(), font);
        cell = new PdfPCell(text);
        cell.setHorizontalAlignment( 2);
        cell.setUseAscender(true);
        cell.setBorder(0);
        cell.setUseDescender(true);
        cell.setVerticalAlignment( 5);
        cell.setPaddingRight(5);
        cell.setBorderWidthRight(1);
        cell.setBorderWidthTop(1f);
        cell.setBorderWidthBottom(1);

        cell.setBackgroundColor(new  BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        cell.setBorderColor( new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        table.addCell(cell);
        table.setWidthPercentage(100);

        text=new Paragraph(context.getResources().getString(R.string.owed_caps).toUpperCase(), font);
        cell = new PdfPCell(text);
        cell.setHorizontalAlignment( 2);
        cell.setUseAscender(true);
        cell.setUseDescender(true);
        cell.setBorder(0);
        cell.setBorderWidthRight(1);
        cell.setBorderWidthTop(1f);
        cell.setBorderWidthBottom(1);

        cell.setBackgroundColor( new  BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        cell.setBorderColor( new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        cell.setVerticalAlignment( 5);
        cell.setPaddingRight(5);
        table.addCell(cell);
        table.setWidthPercentage(100);
        // Marks the first row as a header, so iText repeats these six titles at the top of every
        // page the table continues onto.
        table.setHeaderRows(1);

        // With size 0 the loop is skipped and only the header row is printed. The font chosen in
        // each pass is also used for the five amount cells of that row.
        for (int j=0;j<size;j++){
            String notes;
            // The last row holds the grouped remainder and is shown in bold
            if (j == size - 1) {
                notes = AppUtils.groupOthers(context, detailItems.get(j).getName());
                font = new com.itextpdf.text.Font(baseFont, 13, Font.BOLD,
                        new BaseColor(ContextCompat.getColor(context, R.color.black)));
            } else {
                notes = detailItems.get(j).getName();
                font = new com.itextpdf.text.Font(baseFont, 11, Font.NORMAL,
                        new BaseColor(ContextCompat.getColor(context, R.color.black)));
            }
            cell = new PdfPCell(new Paragraph(notes, font));
            cell.setVerticalAlignment( 5);
            cell.setMinimumHeight(30);
            cell.setPaddingBottom(5);
            cell.setPaddingTop(5);
            cell.setBorderWidth(0);
            cell.setBorderWidthRight(1);
            cell.setBorderWidthLeft(1);
            cell.setBorderWidthBottom(1);

            cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell.setLeading(1, (float) 1.2);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setPaddingLeft(5);
            cell.setPaddingRight(5);

            table.addCell(cell);
            table.setWidthPercentage(100);

            // Each amount is rounded by AppUtils.roundAmount and then prefixed with the currency
            // symbol read from preferences in the constructor.
            cell = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currency,
                    AppUtils.roundAmount(Double.valueOf(detailItems.get(j).getSubtotal()))), font));
            cell.setBorder(0);
            cell.setLeading(1, (float) 1.2);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setBorderWidthRight(1);
            cell.setBorderWidthBottom(1);
            cell.setPaddingLeft(5);
            cell.setPaddingRight(5);
            cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell.setVerticalAlignment( 5);
            cell.setHorizontalAlignment( 2);

            table.addCell(cell);
            table.setWidthPercentage(100);

            cell = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currency,
                    AppUtils.roundAmount(Double.valueOf(detailItems.get(j).getTax()))), font));
            cell.setBorder(0);
            cell.setLeading(1, (float) 1.2);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setBorderWidthRight(1);
            cell.setBorderWidthBottom(1);
            cell.setPaddingLeft(5);
            cell.setPaddingRight(5);
            cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell.setVerticalAlignment( 5);
            cell.setHorizontalAlignment( 2);

            table.addCell(cell);
            table.setWidthPercentage(100);

            cell = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currency,
                    AppUtils.roundAmount(Double.valueOf(detailItems.get(j).getSales()))), font));
            cell.setBorder(0);
            cell.setHorizontalAlignment( 2);

            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setLeading(1, (float) 1.2);
            cell.setBorderWidthRight(1);
            cell.setBorderWidthBottom(1);
            cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell.setVerticalAlignment( 5);
            cell.setPaddingLeft(5);
            cell.setPaddingRight(5);
            table.addCell(cell);
            table.setWidthPercentage(100);


            cell = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currency,
                    AppUtils.roundAmount(Double.valueOf(detailItems.get(j).getPaid()))), font));
            cell.setBorder(0);
            cell.setHorizontalAlignment( 2);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setLeading(1, (float) 1.2);
            cell.setBorderWidthRight(1);
            cell.setBorderWidthBottom(1);
            cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell.setVerticalAlignment( 5);
            cell.setPaddingLeft(5);
            cell.setPaddingRight(5);
            table.addCell(cell);
            table.setWidthPercentage(100);


            cell = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currency,
                    AppUtils.roundAmount(Double.valueOf(detailItems.get(j).getOwed()))), font));
            cell.setBorder(0);
            cell.setHorizontalAlignment( 2);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setLeading(1, (float) 1.2);
            cell.setBorderWidthRight(1);
            cell.setBorderWidthBottom(1);
            cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            cell.setVerticalAlignment( 5);
            cell.setPaddingLeft(5);
            cell.setPaddingRight(5);
            table.addCell(cell);
            table.setWidthPercentage(100);
        }


        // The whole table is added at once; iText splits it across pages as needed, and each page
        // it fills fires onEndPage.
        document.add(table);
    }

    /**
     * Writes the complete report to a fixed file under the storage root, replacing any earlier
     * file of the same name.
     */
    @SuppressLint("DefaultLocale")
    public void createPdf(Context context) throws com.itextpdf.text.DocumentException, FileNotFoundException {
        // Create a new Document.
        Rectangle pageSize = new Rectangle(PageSize.A4);
        pageSize.setBackgroundColor(BaseColor.WHITE);
        float left = 40;
        float right = 40;
        float top = 40;
        // The 50pt bottom margin leaves space for the page-number footer that onEndPage draws at y
        // = 20.
        float bottom = 50;
        Document document = new Document(pageSize, left, right, top, bottom);
        // Create an OutputStream to stream data directly to the document

        String path = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Reports_PDF/SalesByCustomer.pdf";

        // FileOutputStream throws FileNotFoundException if the report folder does not exist, and
        // it propagates to the caller before any preference is written.
        FileOutputStream pdfos = new FileOutputStream(path);

        // commit() writes the preference synchronously, so the preview path is stored before the
        // PDF content is produced.
        prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Reports_PDF/SalesByCustomer.pdf");
        prefsEditor.commit();
        // Bind the PdfWriter to our document and to our OutputStream.

        PdfWriter writer = PdfWriter.getInstance(document, pdfos);
        // Registering this object before document.open is what lets onOpenDocument create the
        // page-number template in time.
        writer.setPageEvent(this);
        // Open the Document for writing.
        document.open();
        Paragraph text;
        Chunk chunk;
        LineSeparator line;
        PdfPCell cell;
        // A single borderless column that wraps the nested title table so the heading spans the
        // full text width.
        PdfPTable table = new PdfPTable(new float[]{1});
        PdfPCell logoCell = new PdfPCell();
        logoCell.setBorder(0);
        logoCell.setUseAscender(true);
        logoCell.setUseDescender(true);

        logoCell.setHorizontalAlignment( 1);
        logoCell.setVerticalAlignment( 1);

        font = new com.itextpdf.text.Font(baseFont, 24, Font.BOLD);
        PdfPTable tablek = new PdfPTable(1);

        Paragraph textk=new Paragraph(context.getResources().getString(R.string.sales_by_customer).toUpperCase(), font);

        PdfPCell cellk = new PdfPCell(textk);
        cellk.setBorderWidth(0);
        cellk.setUseAscender(true);
        cellk.setUseDescender(true);
        cellk.setVerticalAlignment( 1);
        cellk.setHorizontalAlignment( 1);

        tablek.addCell(cellk);
        tablek.setWidthPercentage(100);

        logoCell.addElement(tablek);
        table.addCell(logoCell);
        table.setWidthPercentage(100);
        document.add(table);
        // After this, contentHeight is the top margin plus the title block's height, the first
        // part of the offset used to place the chart.
        contentHeight += table.getTotalHeight();

        font = new com.itextpdf.text.Font(baseFont, 12, Font.BOLD);
        PdfPTable table1 = new PdfPTable(1);

        Paragraph text1=new Paragraph(subtitle, font);

        PdfPCell cell1 = new PdfPCell(text1);
        cell1.setBorderWidth(0);
        cell1.setBorder(0);
        cell1.setUseAscender(true);
        cell1.setUseDescender(true);
        cell1.setVerticalAlignment( 1);
        cell1.setHorizontalAlignment( 1);
        cell1.setPaddingBottom(0);
        table1.addCell(cell1);
        table1.setWidthPercentage(100);
        document.add(table1);

        Paragraph p = new Paragraph("");
        chunk=Chunk.NEWLINE;
        // A 2pt black rule at 100% width, centered, drawn under the subtitle.
        line = new LineSeparator(2f, 100, new BaseColor(context.getResources().getColor(R.color.black)), PdfPCell.ALIGN_CENTER, 0);
        p.add(new Chunk(line));

        PdfPCell cell104 = new PdfPCell(p);
        cell104.setMinimumHeight(20);
        document.add(p);

        // Two columns of equal relative width: the company name on the left and today's date,
        // right-aligned, on the right.
        table = new PdfPTable(new float[] { (float) 0.15, (float) 0.15 });
        table.setWidthPercentage(100);
        PdfPCell cellh = new PdfPCell();
        Paragraph texth;
        texth = new Paragraph(companyDao.getCompanyName(), font);
        cellh.setPhrase(texth);
        cellh.setMinimumHeight(20);
        cellh.setBorder(0);
        cellh.setBorderWidth(1);
        cellh.setLeading(1, (float) 1.2);
        cellh.setUseAscender(true);
        cellh.setUseDescender(true);
        cellh.setVerticalAlignment( 5);
        cellh.setPaddingBottom(0);
        table.addCell(cellh);

        PdfPCell cell2 = new PdfPCell();
        Paragraph text2;
        // The preferred date format index defaults to 5 when none is saved.
        text2 = new Paragraph(AppUtils.formatDate(new Date(), prefs.getInt("Date_formatIndex", 5)), font);

        cell2.setPhrase(text2);
        cell2.setMinimumHeight(20);
        cell2.setBorder(0);
        cell2.setUseAscender(true);
        cell2.setUseDescender(true);
        cell2.setBorderWidth(1);
        cell2.setLeading(1, (float) 1.2);
        cell2.setHorizontalAlignment( 2);
        cell2.setVerticalAlignment( 5);
        cell2.setPaddingBottom(0);
        table.addCell(cell2);
        document.add(table);

        // The height sums below only matter for chart placement, so they are gathered only when a
        // chart is shown.
        if (showChart) {
            contentHeight += table.getTotalHeight();
            p = new com.itextpdf.text.Paragraph("");
            cell = new PdfPCell(p);
            cell.setMinimumHeight(30);
            // A 30pt spacer; the same 30 is added to contentHeight so the chart position accounts
            // for it.
            document.add(cell);
            contentHeight += 30;

            // The left cell stays empty with at least 220pt of height; the chart image is drawn
            // over it later by onEndPage. The right cell holds the ranked customer list.
            table = new PdfPTable(new float[]{1, 1});
            table.setWidthPercentage(100);
            p = new com.itextpdf.text.Paragraph("");
            cell = new PdfPCell(p);
            cell.setBorder(0);
            cell.setMinimumHeight(220);
            cell.setVerticalAlignment(1);
            cell.setHorizontalAlignment(1);
            table.addCell(cell);

            // Rank number and customer details in a 0.1 : 1 width ratio, so the rank column takes
            // about one eleventh of the cell.
            PdfPTable table1c = new PdfPTable(new float[]{(float) 0.1, (float) 1});
            PdfPCell relativeCellc = new PdfPCell();
            relativeCellc.setUseAscender(true);
            relativeCellc.setUseDescender(true);
            relativeCellc.setPaddingLeft(40);
            relativeCellc.setBorder(0);
            relativeCellc.setVerticalAlignment( 5);
            relativeCellc.setHorizontalAlignment( 1);

            for (int i = 0; i < topCustomers.size(); i++) {
                // The font is reset to plain bold each pass; only ranks 1 to 6 are recoloured
                // below, so rank 7 and beyond keep this default color.
                font = new com.itextpdf.text.Font(baseFont, 12, Font.BOLD);
                p = new com.itextpdf.text.Paragraph(String.valueOf(i + 1) + ".", font);
                cellh = new PdfPCell(p);
                cellh.setMinimumHeight(30);
                cellh.setPaddingBottom(8);
                cellh.setPaddingTop(8);
                cellh.setBorderWidth(0);
                cellh.setLeading(1, (float) 1.2);
                cellh.setUseAscender(true);
                cellh.setUseDescender(true);
                cellh.setBorderWidthBottom(1);
                cellh.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                cellh.setVerticalAlignment( 5);
                cellh.setHorizontalAlignment( 5);
                table1c.addCell(cellh);
                table1c.setWidthPercentage(100);

                PdfPTable normalCellc = new PdfPTable(1);
                PdfPCell normalCell = new PdfPCell();
                normalCell.setUseAscender(true);
                normalCell.setUseDescender(true);
                normalCell.setBorderWidth(0);
                normalCell.setBorder(0);
                normalCell.setBorderWidthBottom(1);
                normalCell.setBorderColorBottom(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
                normalCell.setVerticalAlignment( 5);
                normalCell.setHorizontalAlignment( 5);
                text1 = new com.itextpdf.text.Paragraph(topCustomers.get(i).getName(), font);
                cellk = new PdfPCell(text1);
                cellk.setBorder(0);
                cellk.setLeading(1, (float) 1.2);
                cellk.setUseAscender(true);
                cellk.setPaddingTop(5);
                cellk.setUseDescender(true);
                cellk.setVerticalAlignment( 5);
                cellk.setHorizontalAlignment( 0);
                normalCellc.addCell(cellk);
                normalCellc.setWidthPercentage(100);

                // Each of the first six ranks gets its own color for the amount and percentage
                // line.
                if (i == 0) {
                    font = new com.itextpdf.text.Font(baseFont, 12, Font.BOLD, new BaseColor(ContextCompat.getColor(context, R.color.draft)));
                } else if (i == 1) {
                    font = new com.itextpdf.text.Font(baseFont, 12, Font.BOLD, new BaseColor(ContextCompat.getColor(context, R.color.byclient2)));
                } else if (i == 2) {
                    font = new com.itextpdf.text.Font(baseFont, 12, Font.BOLD, new BaseColor(ContextCompat.getColor(context, R.color.byclient3)));
                } else if (i == 3) {
                    font = new com.itextpdf.text.Font(baseFont, 12, Font.BOLD, new BaseColor(ContextCompat.getColor(context, R.color.byclient4)));
                } else if (i == 4) {
                    font = new com.itextpdf.text.Font(baseFont, 12, Font.BOLD, new BaseColor(ContextCompat.getColor(context, R.color.byclient5)));
                } else if (i == 5) {
                    font = new com.itextpdf.text.Font(baseFont, 12, Font.BOLD, new BaseColor(ContextCompat.getColor(context, R.color.byclient6)));
                }
                // Shows the customer's sales amount and percentage share, separated by three
                // spaces; unlike the items table, this amount is not passed through roundAmount.
                text2 = new com.itextpdf.text.Paragraph(AppUtils.formatCurrency(currency,
                        topCustomers.get(i).getSales()) + "   " +
                        topCustomers.get(i).getPercentage() + "%", font);

                cell2 = new PdfPCell(text2);
                cell2.setBorder(0);

                cell2.setLeading(1, (float) 1.2);
                cell2.setUseAscender(true);
                cell2.setUseDescender(true);
                cell2.setPaddingBottom(5);
                cell2.setVerticalAlignment( 5);
                cell2.setHorizontalAlignment( 0);
                normalCellc.addCell(cell2);
                normalCellc.setWidthPercentage(100);

                normalCell.addElement(normalCellc);

                table1c.addCell(normalCell);
                table1c.setWidthPercentage(100);
            }
            relativeCellc.addElement(table1c);
            table.addCell(relativeCellc);
            document.add(table);
            contentHeight += table.getTotalHeight();
            // Kept separately from contentHeight so drawChartImage can subtract the whole chart
            // table and add back half of it.
            lastChartHeight = table.getTotalHeight();
        }

        // Two blank lines separating the header blocks from the customer table.
        text = new Paragraph("\n\n");
        document.add(text);

        // Passes the full list size, so every detail entry is printed and the last entry is always
        // treated as the grouped remainder row.
        addItemsTable(context, document,detailItems.size());

        // Stored before close: if the content fills 3 pages, pages 1 and 2 have ended and
        // pageCount is 3, which is the page total.
        prefsEditor.putInt("preview_pdf_pages", pageCount);
        prefsEditor.commit();

        // Closing ends the last page, which fires onEndPage and then onCloseDocument to fill in
        // the total, and flushes the file.
        document.close();
    }

}
