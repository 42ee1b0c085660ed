/*
 * Renders a tabular sales report into an A4 PDF and numbers its pages as "N / total". The
 * constructor loads the shared font and currency symbol. createPdf() then writes a title, a rule,
 * the company name with today's date, and a six-column table with one row per detail entry; the
 * last row is treated as the summary. The class also registers itself as the writer's page-event
 * handler. onOpenDocument creates a blank template, onEndPage stamps "N / " and places that
 * template on every page, and onCloseDocument finally writes the page total into it, so every
 * footer shows the total. The output path and page count are also saved to SharedPreferences.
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

/**
 * Acts both as the report builder and as its own page-event listener, so the footer callbacks
 * share baseFont, pageCount and the template with createPdf.
 */
public class ReportPdfExporter2 extends PdfPageEventHelper {
    /**
     * Used for every font in the report and for the footer text; it stays null if loading the font
     * in the constructor failed.
     */
    private BaseFont baseFont;
    /**
     * Working font replaced before each section; every assignment creates a new Font, so cells
     * built earlier keep the font they were given.
     */
    private Font font;
    /**
     * Rows in display order; addSalesTable treats the last element as the summary row.
     */
    private ArrayList<ReportsinvoiceDetailDao> invoiceDetails;
    private float rowLimit=40;
    private CompanyDao companyDao;
    private float yOffset = 0;
    private String currency;
    private MyApplication app;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Starts at 1 and grows by one in each onEndPage; see createPdf for why the value saved there
     * equals the number of pages.
     */
    private int pageCount=1;

    /**
     * Created in onOpenDocument, drawn into every page footer while still empty, and filled with
     * the total in onCloseDocument.
     */
    public PdfTemplate pageCountTemplate; //页数模板

    /**
     * Reads settings from the "tinyinvoice" preferences and keeps the detail list and application
     * for the later createPdf call.
     */
    public ReportPdfExporter2(Context mContext, ArrayList<ReportsinvoiceDetailDao> allDetails, MyApplication myApplication) {

        prefs = mContext.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        try {


            // The currency read sits inside the same try, so a failed font load leaves both
            // baseFont and currency null; the exception is only printed and construction
            // continues.
            baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf",
                    BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);
            currency = prefs.getString("setting_currency", "$");
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        invoiceDetails = allDetails;
        app = myApplication;
        // The company record is fetched once here, so createPdf prints the name as it was when
        // this exporter was built.
        companyDao = app.getCompanyDao();
    }

    @SuppressLint("DefaultLocale")
    public void createPdf(Context mContext) throws DocumentException, FileNotFoundException {
        // A4 is 595 x 842 points; the footer positions in onEndPage are computed from this width.
        Rectangle pageSize = new Rectangle(PageSize.A4);
        pageSize.setBackgroundColor(BaseColor.WHITE);
        //创建Document对象
        Document document = new Document(pageSize, 40, 40, 40, 50);
        //创建输出流对象
        FileOutputStream fos = new FileOutputStream(
                InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Reports_PDF/SalesByYear.pdf");

        // The same fixed path is written to the preferences before any content exists, and
        // commit() stores it synchronously; each export overwrites the previous file.
        prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Reports_PDF/SalesByYear.pdf");
        prefsEditor.commit();
        PdfWriter writer = PdfWriter.getInstance(document, fos);
        // The listener must be registered before document.open(), so that onOpenDocument creates
        // pageCountTemplate before any onEndPage tries to place it.
        writer.setPageEvent(this);
        //打开文档
        document.open();

        //**********设置表格的各个属性*****************************************
        //设置表格的列数和比列
        float[] columnWidth = {1f};//表格的列数
        // A one-column, borderless outer table that holds a nested one-column table with the
        // centred title.
        PdfPTable table1 = new PdfPTable(columnWidth);
        PdfPCell tablecell = new PdfPCell();
        tablecell.setBorder(Rectangle.NO_BORDER);
        tablecell.setUseAscender(true);
        tablecell.setUseDescender(true);
        tablecell.setHorizontalAlignment(Element.ALIGN_CENTER);
        tablecell.setVerticalAlignment(Element.ALIGN_CENTER);

        // 24-point bold font for the upper-cased title.
        font = new Font(baseFont, 24, Font.BOLD);
        PdfPTable sourceTable1 = new PdfPTable(1);
        Paragraph source1 = new Paragraph(mContext.getResources().getString(R.string.sales_by_year).toUpperCase(), font);
        PdfPCell sourcecell = new PdfPCell(source1);
        sourcecell.setBorderWidth(0);
        sourcecell.setUseAscender(true);
        sourcecell.setUseDescender(true);
        sourcecell.setVerticalAlignment(Element.ALIGN_CENTER);
        sourcecell.setHorizontalAlignment(Element.ALIGN_CENTER);
        sourceTable1.addCell(sourcecell);
        sourceTable1.setWidthPercentage(100f);
        tablecell.addElement(sourceTable1);

        table1.addCell(tablecell);

        table1.setWidthPercentage(100);
        document.add(table1);

        // 12-point bold font, used for both the company name and the date cells.
        font = new Font(baseFont, 12, Font.BOLD);
        // Separator line, then company name and date
        Paragraph paragraph = new Paragraph("");
        // Rule 2 points thick at 100% of the text width, centred, with no vertical offset.
        LineSeparator line = new LineSeparator(2, 100, new BaseColor(mContext.getResources().getColor(R.color.black)),
                Element.ALIGN_CENTER, 0);

        paragraph.add(new Chunk(line));
        PdfPCell tablecell3 = new PdfPCell(paragraph);
        tablecell3.setMinimumHeight(20f);

        // The paragraph that holds the rule is added on its own, directly under the title.
        document.add(paragraph);
        // Two equal relative widths, so each cell takes half the page width: company name on the
        // left, date right-aligned on the right.
        PdfPTable table7 = new PdfPTable(new float[]{0.15f, 0.15f});


        table7.setWidthPercentage(100);
        PdfPCell downcell = new PdfPCell();
        downcell.setPhrase(new Paragraph(companyDao.getCompanyName(), font));
        downcell.setMinimumHeight(20f);
        downcell.setBorder(Rectangle.NO_BORDER);
        downcell.setBorderWidth(1);
        downcell.setLeading(1, (float) 1.2);
        downcell.setUseAscender(true);
        downcell.setUseDescender(true);
        downcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        downcell.setPaddingBottom(0f);
        table7.addCell(downcell);

        downcell = new PdfPCell();
        // Today's date, formatted by AppUtils with the stored "Date_formatIndex", or 5 when no
        // index has been saved.
        downcell.setPhrase(new Paragraph(AppUtils.formatDate(new Date(), prefs.getInt("Date_formatIndex", 5)), font));
        downcell.setBorder(Rectangle.NO_BORDER);
        downcell.setUseAscender(true);
        downcell.setUseDescender(true);
        downcell.setBorderWidth(1);
        downcell.setLeading(1, (float) 1.2);
        downcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        downcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        downcell.setPaddingBottom(0f);
        table7.addCell(downcell);

        document.add(table7);

        // Inserts a blank line between the header block and the sales table.
        document.add(new Paragraph("\n"));


        //***************************************报表*************************************************************
        addSalesTable(mContext, document, invoiceDetails.size());

        //总页数
        prefsEditor.putInt("preview_pdf_pages", pageCount);
        // The count put above is read before document.close(). With 3 pages, pages 1 and 2 end
        // during layout and raise pageCount from 1 to 3. The third increment only happens inside
        // close(), after this value has been saved.
        prefsEditor.commit();
        //关闭文档
        document.close();

    }

    /**
     * Builds the table with one header row and then one row for each of the first size entries.
     * With size 0 only the header is drawn. All five amount columns run the same pipeline on a
     * different getter.
     */
    private void addSalesTable(Context mContext, Document document, int size) throws DocumentException {
        // Six equal relative widths, one for the row name and one for each of the five amounts.
        PdfPTable itemtable =new PdfPTable(new float[]{1f, 1f, 1f, 1f, 1f, 1f});
        font = new Font(baseFont, 13, Font.BOLD, BaseColor.BLACK);
        Paragraph itemphrase = new Paragraph(mContext.getResources().getString(R.string.year).toUpperCase(), font);
        PdfPCell itemhcell =new PdfPCell(itemphrase);
        itemhcell.setMinimumHeight(30f);
        itemhcell.setBorder(Rectangle.NO_BORDER);
        // Only the first column draws a left border; every other header cell draws right, top and
        // bottom, so the row is boxed with a single line between columns.
        itemhcell.setBorderWidthLeft(1f);
        itemhcell.setBorderWidthRight(1f);
        itemhcell.setBorderWidthTop(1f);
        itemhcell.setBorderWidthBottom(1f);
        itemhcell.setBorderColor(new BaseColor(mContext.getResources().getColor(R.color.newinvoice_biao)));
        itemhcell.setBackgroundColor(new BaseColor(ContextCompat.getColor(mContext, R.color.reports_pdf_salesbyitem_backgroud)));
        itemhcell.setUseAscender(true);
        itemhcell.setUseDescender(true);
        itemhcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        itemhcell.setIndent(5f);
        itemtable.addCell(itemhcell);
        itemtable.setWidthPercentage(100);

        //Subtotal
        Paragraph totalphrase = new Paragraph(mContext.getResources().getString(R.string.sub_total).toUpperCase(), font);
        PdfPCell totalcell =new PdfPCell(totalphrase);
        totalcell.setUseAscender(true);
        totalcell.setBorder(Rectangle.NO_BORDER);
        totalcell.setUseDescender(true);
        totalcell.setBorderWidthRight(1f);
        totalcell.setBorderWidthTop(1f);
        totalcell.setBorderWidthBottom(1f);
        totalcell.setBackgroundColor(new BaseColor(ContextCompat.getColor(mContext, R.color.reports_pdf_salesbyitem_backgroud)));
        totalcell.setBorderColor(new BaseColor(mContext.getResources().getColor(R.color.newinvoice_biao)));
        totalcell.setPaddingRight(5f);
        totalcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        totalcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        itemtable.addCell(totalcell);
        itemtable.setWidthPercentage(100);

        //Tax
        Paragraph discountphrase = new Paragraph(mContext.getResources().getString(R.string.tax).toUpperCase(), font);
        PdfPCell discountcell =new PdfPCell(discountphrase);
        discountcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        discountcell.setUseAscender(true);
        discountcell.setBorder(Rectangle.NO_BORDER);
        discountcell.setUseDescender(true);
        discountcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        discountcell.setPaddingRight(5f);
        discountcell.setBorderWidthRight(1f);
        discountcell.setBorderWidthTop(1f);
        discountcell.setBorderWidthBottom(1f);
        discountcell.setBackgroundColor(new BaseColor(ContextCompat.getColor(mContext, R.color.reports_pdf_salesbyitem_backgroud)));

        discountcell.setBorderColor(new BaseColor(mContext.getResources().getColor(R.color.newinvoice_biao)));
        itemtable.addCell(discountcell);
        itemtable.setWidthPercentage(100);

        //Total
        Paragraph creditsphrase = new Paragraph(mContext.getResources().getString(R.string.total).toUpperCase(), font);
        PdfPCell creditscell =new PdfPCell(creditsphrase);
        creditscell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        creditscell.setUseAscender(true);
        creditscell.setBorder(Rectangle.NO_BORDER);
        creditscell.setUseDescender(true);
        creditscell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        creditscell.setPaddingRight(5f);
        creditscell.setBorderWidthRight(1f);
        creditscell.setBorderWidthTop(1f);
        creditscell.setBorderWidthBottom(1f);
        creditscell.setBackgroundColor(new BaseColor(ContextCompat.getColor(mContext, R.color.reports_pdf_salesbyitem_backgroud)));
        creditscell.setBorderColor(new BaseColor(mContext.getResources().getColor(R.color.newinvoice_biao)));
        itemtable.addCell(creditscell);
        itemtable.setWidthPercentage(100);

        //Paid
        Paragraph paymentsphrase = new Paragraph(mContext.getResources().getString(R.string.paid).toUpperCase(), font);
        PdfPCell paymentscell =new PdfPCell(paymentsphrase);
        paymentscell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        paymentscell.setUseAscender(true);
        paymentscell.setBorder(Rectangle.NO_BORDER);
        paymentscell.setUseDescender(true);
        paymentscell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        paymentscell.setPaddingRight(5f);
        paymentscell.setBorderWidthRight(1f);
        paymentscell.setBorderWidthTop(1f);
        paymentscell.setBorderWidthBottom(1f);
        paymentscell.setBackgroundColor(new BaseColor(ContextCompat.getColor(mContext, R.color.reports_pdf_salesbyitem_backgroud)));
        paymentscell.setBorderColor(new BaseColor(mContext.getResources().getColor(R.color.newinvoice_biao)));
        itemtable.addCell(paymentscell);
        itemtable.setWidthPercentage(100);

        //Owed
        Paragraph owedphrase = new Paragraph(mContext.getResources().getString(R.string.owed_caps).toUpperCase(), font);
        PdfPCell owedcell =new PdfPCell(owedphrase);
        owedcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        owedcell.setUseAscender(true);
        owedcell.setUseDescender(true);
        owedcell.setBorder(Rectangle.NO_BORDER);
        owedcell.setBorderWidthRight(1f);
        owedcell.setBorderWidthTop(1f);
        owedcell.setBorderWidthBottom(1f);
        owedcell.setBackgroundColor(new BaseColor(ContextCompat.getColor(mContext, R.color.reports_pdf_salesbyitem_backgroud)));
        owedcell.setBorderColor(new BaseColor(mContext.getResources().getColor(R.color.newinvoice_biao)));
        owedcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        owedcell.setPaddingRight(5f);
        itemtable.addCell(owedcell);
        itemtable.setWidthPercentage(100);

        // Marks the first row as the header, so iText repeats it at the top of every page the
        // table spills onto.
        itemtable.setHeaderRows(1);




        //************表格内容*****************************************

        for (int i = 0; i <size; i++) {

            // The last row is the summary row and is shown in bold
            if(i == (size-1)){
                // With size 4, rows 0 to 2 get 11-point normal text and row 3 gets 13-point bold.
                // With size 1, the only row is styled as the summary.
                font = new Font(baseFont, 13, Font.BOLD, new BaseColor(ContextCompat.getColor(mContext, R.color.black)));
            }else{
                font = new Font(baseFont, 11, Font.NORMAL, new BaseColor(ContextCompat.getColor(mContext, R.color.black)));
            }

            String year;
            if(i == (size-1)){
                // Only the summary row's name goes through AppUtils.localizeName; other names are
                // printed exactly as stored.
                year = AppUtils.localizeName(mContext, invoiceDetails.get(i).getName());
            }else{
                year = invoiceDetails.get(i).getName();
            }
            Paragraph descriphtml = new Paragraph(year, font );
            PdfPCell cell=new PdfPCell(descriphtml);

            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            // At least 30 points tall, with 5 points of padding on every side except the bottom of
            // the row.
            cell.setMinimumHeight(30f);
            cell.setPaddingBottom(5f);
            cell.setPaddingTop(5f);
            cell.setBorderWidth(0);
            cell.setBorderWidthRight(1f);
            // As in the header, only this first column draws a left border.
            cell.setBorderWidthLeft(1f);
            cell.setBorderWidthBottom(1f);
            cell.setBorderColor(new BaseColor(mContext.getResources().getColor(R.color.newinvoice_biao)));
            cell.setLeading(1, 1.2f);
            cell.setUseAscender(true);
            cell.setUseDescender(true);
            cell.setPaddingLeft(5f);
            cell.setPaddingRight(5f);
            itemtable.addCell(cell);
            itemtable.setWidthPercentage(100);

            // Each amount is converted with Double.valueOf, formatted by AppUtils.formatNumber,
            // and then combined with the currency symbol read from the preferences.
            Paragraph pricephtml = new Paragraph( AppUtils.formatCurrency(currency,AppUtils.formatNumber(Double.valueOf(invoiceDetails.get(i).getSubtotal()))), font );
            PdfPCell cell1=new PdfPCell(pricephtml);
            cell1.setBorder(Rectangle.NO_BORDER);
            cell1.setLeading(1, (float) 1.2);
            cell1.setUseAscender(true);
            cell1.setUseDescender(true);
            cell1.setBorderWidthRight(1f);
            cell1.setBorderWidthBottom(1f);
            cell1.setPaddingLeft(5f);
            cell1.setPaddingRight(5f);
            cell1.setBorderColor(new BaseColor(mContext.getResources().getColor(R.color.newinvoice_biao)));
            cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
            itemtable.addCell(cell1);
            itemtable.setWidthPercentage(100);

            Paragraph qtyhtml = new Paragraph( AppUtils.formatCurrency(currency,AppUtils.formatNumber(Double.valueOf(invoiceDetails.get(i).getTax()))), font);
            PdfPCell cell2=new PdfPCell(qtyhtml);
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.setLeading(1, (float) 1.2);
            cell2.setUseAscender(true);
            cell2.setUseDescender(true);
            cell2.setBorderWidthRight(1f);
            cell2.setBorderWidthBottom(1f);
            cell2.setPaddingLeft(5f);
            cell2.setPaddingRight(5f);
            cell2.setBorderColor(new BaseColor(mContext.getResources().getColor(R.color.newinvoice_biao)));
            cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            itemtable.addCell(cell2);
            itemtable.setWidthPercentage(100);

            Paragraph pricehtml = new Paragraph( AppUtils.formatCurrency(currency,AppUtils.formatNumber(Double.valueOf(invoiceDetails.get(i).getSales()))), font );
            PdfPCell cell3=new PdfPCell(pricehtml);
            cell3.setBorder(Rectangle.NO_BORDER);
            cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell3.setUseAscender(true);
            cell3.setUseDescender(true);
            cell3.setLeading(1, (float) 1.2);
            cell3.setBorderWidthRight(1f);
            cell3.setBorderWidthBottom(1f);
            cell3.setBorderColor(new BaseColor(mContext.getResources().getColor(R.color.newinvoice_biao)));
            cell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell3.setPaddingLeft(5f);
            cell3.setPaddingRight(5f);
            itemtable.addCell(cell3);
            itemtable.setWidthPercentage(100);

            Paragraph amounthtml = new Paragraph( AppUtils.formatCurrency(currency,AppUtils.formatNumber(Double.valueOf(invoiceDetails.get(i).getPaid()))), font );
            PdfPCell cell4=new PdfPCell(amounthtml);
            cell4.setBorder(Rectangle.NO_BORDER);
            cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell4.setUseAscender(true);
            cell4.setUseDescender(true);
            cell4.setLeading(1, (float) 1.2);
            cell4.setBorderWidthRight(1f);
            cell4.setBorderWidthBottom(1f);
            cell4.setBorderColor(new BaseColor(mContext.getResources().getColor(R.color.newinvoice_biao)));
            cell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell4.setPaddingLeft(5f);
            cell4.setPaddingRight(5f);
            itemtable.addCell(cell4);
            itemtable.setWidthPercentage(100);

            Paragraph owedhtml = new Paragraph( AppUtils.formatCurrency(currency,AppUtils.formatNumber(Double.valueOf(invoiceDetails.get(i).getOwed()))), font );
            PdfPCell cell6=new PdfPCell(owedhtml);
            cell6.setBorder(Rectangle.NO_BORDER);
            cell6.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell6.setUseAscender(true);
            cell6.setUseDescender(true);
            cell6.setLeading(1, (float) 1.2);
            cell6.setBorderWidthRight(1f);
            cell6.setBorderWidthBottom(1f);
            cell6.setBorderColor(new BaseColor(mContext.getResources().getColor(R.color.newinvoice_biao)));
            cell6.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell6.setPaddingLeft(5f);
            cell6.setPaddingRight(5f);
            itemtable.addCell(cell6);
            itemtable.setWidthPercentage(100);


        }
        // The table is added once, after all rows are built, and iText splits it across pages as
        // needed; each page break fires onEndPage.
        document.add(itemtable);

    }


    /**
     * Runs after the last page has ended and writes the writer's page number at that point, in
     * 12-point baseFont, at the origin of the shared template that every footer already
     * references.
     */
    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {

        // Writes the total page count into the shared template
        pageCountTemplate.beginText();
        pageCountTemplate.moveText(0, 0);
        pageCountTemplate.setFontAndSize(baseFont, 12.0F);
        pageCountTemplate.showText(writer.getPageNumber() + "");
        pageCountTemplate.endText();


    }


    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        int pageNum = writer.getPageNumber();
        // Footer prefix, for example "2 / " on page 2; its width at 12 points decides where the
        // total is placed.
        String text = writer.getPageNumber() + " / ";
        float textSize = baseFont.getWidthPoint(text, 12.0F);
        PdfContentByte cb = writer.getDirectContent();
        // The state save and restore keep the footer's font and text settings from leaking into
        // the page content.
        cb.saveState();

        //设置显示文字位置
        cb.beginText();
        // The text starts at half the page width (297.5 on A4), 20 points above the bottom edge,
        // inside the 50-point bottom margin; it begins at the centre rather than being centred on
        // it.
        cb.moveText(document.getPageSize().getWidth() / 2, 20);
        cb.setFontAndSize(baseFont, 12.0F);
        cb.showText(text);
        cb.endText();

        //文字内容
        cb.addTemplate(pageCountTemplate, document.getPageSize().getWidth() / 2 + textSize, 20);

        // The template, still empty at this point, is placed right after the prefix at x = 297.5 +
        // width of "N / ".
        cb.restoreState();
        // Counts each ended page for the value saved in createPdf.
        pageCount += 1;

    }

    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        try
        {
            // A 100 x 100 point template, large enough for the page-total digits; checked
            // exceptions are wrapped in the unchecked ExceptionConverter because this override
            // cannot declare them.
            pageCountTemplate = writer.getDirectContent().createTemplate(100, 100);
        }
        catch (Exception e)
        {
            throw new ExceptionConverter(e);
        }
    }

}
