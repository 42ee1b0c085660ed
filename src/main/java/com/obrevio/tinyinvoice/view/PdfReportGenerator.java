/*
 * Builds a single-page-or-longer PDF report of sales per item with iText and writes it to a fixed
 * file under the app's storage root, with an "n / total" page footer. The constructor loads the
 * font, currency symbol, items, subtitle and company, and it must run before createPdf because
 * every later step uses those fields. createPdf registers this object as the writer's page event,
 * opens the document, and adds the title, the subtitle, a rule, and a company-name and date row.
 * It then adds the five-column item table and saves the output path and page count in shared
 * preferences. The page events share one template: onOpenDocument creates it, onEndPage places it
 * after each page number, and onCloseDocument fills in the final count so it shows on every page.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.SalesItemDao;
import app.util.AppUtils;
import app.util.InvoiceFiles;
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

public class PdfReportGenerator extends PdfPageEventHelper {


    /**
     * Currency symbol put before every amount in the table, read from the "setting_currency"
     * preference with "$" as the default.
     */
    private String currency;
    private ArrayList<SalesItemDao> items;
    private BaseFont baseFont;
    /**
     * Shared, reassigned font: each block of text reassigns it first, and each Paragraph keeps
     * whichever font was current when it was built.
     */
    private Font font;
    private MyApplication app;
    private CompanyDao company;

    /**
     * Private preferences file that supplies settings and receives the preview path and page
     * count.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private String subtitle = "";

    public PdfReportGenerator(Context context, ArrayList<SalesItemDao> items, String subtitle, MyApplication app) {

        // Both the reads and the writes in this class go through this one "tinyinvoice" file.
        prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        try {
            // Identity-H encoding lets the font write any character it has, so the localized
            // header strings are not limited to a single-byte code page.
            this.baseFont =BaseFont.createFont("assets/fonts/yangwen.ttf", BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);
            // This read sits inside the same try block as the font load, so if createFont throws,
            // both currency and baseFont stay null.
            currency =prefs.getString("setting_currency","$");
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.items = items;
        this.app = app;
        this.subtitle = subtitle;
        // The company is read once here; only its name is printed, in the row under the subtitle.
        this.company = app.getCompanyDao();
    }
    /**
     * Created in onOpenDocument, drawn on every page in onEndPage, and given its text only in
     * onCloseDocument.
     */
    public PdfTemplate pageNumberTemplate;


    /**
     * Starts at 1 and goes up by one in each onEndPage, so its value before document.close()
     * equals the page count: three pages produce two page ends before close, giving 3.
     */
    private int pageNumber =1;
    /**
     * Adds a header row, then one row for each of the first size entries of items, and treats the
     * last of those rows as the totals row.
     */
    private void addItemTable(Context context,Document document,int size) throws DocumentException {
        // Five equal relative widths at 100% table width give each column 20% of the text width.
        PdfPTable itemTable =new PdfPTable(new float[]{1,1,1,1,1});
        font = new Font(baseFont,13, Font.BOLD, BaseColor.BLACK);



        Paragraph paragraph13=new Paragraph(context.getResources().getString(R.string.item).toUpperCase(),font);

        PdfPCell itemServe=new PdfPCell(paragraph13);
        itemServe.setMinimumHeight(30);
        // NO_BORDER clears all sides first; each positive side width set after it turns that one
        // side back on.
        itemServe.setBorder(Rectangle.NO_BORDER);
        // Only this first column gets a left border, while the other cells draw right, top and
        // bottom, so neighbouring cells never double a line.
        itemServe.setBorderWidthLeft(1f);
        itemServe.setBorderWidthRight(1f);
        itemServe.setBorderWidthTop(1f);
        itemServe.setBorderWidthBottom(1f);


        itemServe.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));

        itemServe.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));

        itemServe.setUseAscender(true);
        itemServe.setUseDescender(true);
        itemServe.setVerticalAlignment( PdfPCell.ALIGN_MIDDLE);
        itemServe.setIndent(5);

        itemTable.addCell(itemServe);
        itemTable.setWidthPercentage(100);

        // The numeric headers are right-aligned with 5 pt of right padding to line up with the
        // numbers in the rows below.
        Paragraph paragraph7=new Paragraph(context.getResources().getString(R.string.sales).toUpperCase(),font);
        PdfPCell itemSend=new PdfPCell(paragraph7);

        itemSend.setBorderWidthRight(1f);

        itemSend.setBorder(Rectangle.NO_BORDER);
        itemSend.setBorderWidthTop(1f);
        itemSend.setBorderWidthRight(1f);
        itemSend.setBorderWidthBottom(1f);

        itemSend.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        itemSend.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));

        itemSend.setUseAscender(true);
        itemSend.setUseDescender(true);

        itemSend.setPaddingRight(5);
        itemSend.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        itemSend.setHorizontalAlignment( PdfPCell.ALIGN_RIGHT);
        itemTable.addCell(itemSend);
        itemTable.setWidthPercentage(100);


        Paragraph paragraph230=new Paragraph(context.getResources().getString(R.string.quantity).toUpperCase(),font);
        PdfPCell cell230=new PdfPCell(paragraph230);

        cell230.setUseAscender(true);
        cell230.setBorder(Rectangle.NO_BORDER);
        cell230.setUseDescender(true);
        cell230.setBorderWidthRight(1f);
        cell230.setBorderWidthTop(1f);
        cell230.setBorderWidthBottom(1f);


        cell230.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        cell230.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        cell230.setPaddingRight(5);
        cell230.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        cell230.setHorizontalAlignment( PdfPCell.ALIGN_RIGHT);
        itemTable.addCell(cell230);
        itemTable.setWidthPercentage(100);

        Paragraph paragraph=new Paragraph(context.getResources().getString(R.string.rate_avg).toUpperCase(),font);
        PdfPCell cell8=new PdfPCell(paragraph);
        cell8.setHorizontalAlignment( PdfPCell.ALIGN_RIGHT);
        cell8.setUseAscender(true);
        cell8.setBorder(Rectangle.NO_BORDER);
        cell8.setUseDescender(true);
        cell8.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        cell8.setPaddingRight(5);
        cell8.setBorderWidthRight(1f);
        cell8.setBorderWidthTop(1f);
        cell8.setBorderWidthBottom(1f);

        cell8.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        cell8.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        itemTable.addCell(cell8);
        itemTable.setWidthPercentage(100);

        Paragraph paragraph4=new Paragraph(context.getResources().getString(R.string.tax).toUpperCase(),font);
        PdfPCell cell5=new PdfPCell(paragraph4);
        cell5.setHorizontalAlignment( PdfPCell.ALIGN_RIGHT);
        cell5.setUseAscender(true);
        cell5.setUseDescender(true);
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBorderWidthRight(1f);
        cell5.setBorderWidthTop(1f);
        cell5.setBorderWidthBottom(1f);


        cell5.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
        cell5.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
        cell5.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        cell5.setPaddingRight(5);
        itemTable.addCell(cell5);
        itemTable.setWidthPercentage(100);


        // The header row repeats at the top of each page the table spans, but only when there are
        // data rows.
        if (size>0){
            itemTable.setHeaderRows(1);
        }

        for (int i=0;i<size;i++){
            String itemName;
            // the last row holds the totals and is drawn in bold
            if (i==size-1){
                // Totals use 13 pt bold, other rows 11 pt normal; the font field is set once here,
                // so all five cells of the row share it.
                font = new Font(baseFont, 13, Font.BOLD, new BaseColor(ContextCompat.getColor(context, R.color.black)));
                itemName= AppUtils.formatTotalRowName(context,items.get(i).getItemName());
            }else {
                font = new Font(baseFont, 11, Font.NORMAL, new BaseColor(ContextCompat.getColor(context, R.color.black)));
                itemName=items.get(i).getItemName();
            }
            Paragraph paragraph11=new Paragraph(itemName,font);
            PdfPCell service11itemcell=new PdfPCell(paragraph11);
            service11itemcell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            // Only this cell has a minimum height, but the row takes its tallest cell, so every
            // data row is at least 30 pt high.
            service11itemcell.setMinimumHeight(30);
            service11itemcell.setPaddingBottom(5);
            service11itemcell.setPaddingTop(5);

            // Data cells draw no top edge; the bottom edge of the row above, or of the header,
            // closes the grid.
            service11itemcell.setBorderWidth(0f);
            service11itemcell.setBorderWidthRight(1f);
            service11itemcell.setBorderWidthLeft(1f);
            service11itemcell.setBorderWidthBottom(1f);


            service11itemcell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            // Leading is a fixed 1 pt plus 1.2 times the font size, so an 11 pt row gets 1 + 13.2
            // = 14.2 pt between lines.
            service11itemcell.setLeading(1f,1.2f);
            service11itemcell.setUseAscender(true);
            service11itemcell.setUseDescender(true);

            service11itemcell.setPaddingLeft(5);
            service11itemcell.setPaddingRight(5);
            itemTable.addCell(service11itemcell);
            itemTable.setWidthPercentage(100);

            // The stored sales value goes through Double.valueOf, then AppUtils.formatAmount, and
            // then gets the currency symbol from the constructor.
            PdfPCell service11itemsend=new PdfPCell(new Paragraph(AppUtils.formatWithCurrency(currency,AppUtils.formatAmount(Double.valueOf(items.get(i).getItemTotalSales()))),font));
            service11itemsend.setBorder(Rectangle.NO_BORDER);
            service11itemsend.setLeading(1f,1.2f);
            service11itemsend.setUseAscender(true);
            service11itemsend.setUseDescender(true);

            service11itemsend.setBorderWidthRight(1f);
            service11itemsend.setBorderWidthBottom(1f);

            service11itemsend.setPaddingLeft(5);
            service11itemsend.setPaddingRight(5);

            service11itemsend.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            service11itemsend.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            service11itemsend.setHorizontalAlignment( PdfPCell.ALIGN_RIGHT);
            itemTable.addCell(service11itemsend);
            itemTable.setWidthPercentage(100);

            // Quantity is printed as its stored text, with no amount or currency formatting.
            PdfPCell service11quantity=new PdfPCell(new Paragraph(items.get(i).getQuantity(),font));
            service11quantity.setBorder(Rectangle.NO_BORDER);
            service11quantity.setLeading(1f,1.2f);
            service11quantity.setUseAscender(true);
            service11quantity.setUseDescender(true);
            service11quantity.setBorderWidthRight(1f);
            service11quantity.setBorderWidthBottom(1f);

            service11quantity.setPaddingLeft(5);
            service11quantity.setPaddingRight(5);

            service11quantity.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            service11quantity.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            service11quantity.setHorizontalAlignment( PdfPCell.ALIGN_RIGHT);
            itemTable.addCell(service11quantity);
            itemTable.setWidthPercentage(100);
            // The average rate and tax cells use the same parse-format-currency chain as the sales
            // cell.
            PdfPCell service11rateavg=new PdfPCell(new Paragraph(AppUtils.formatWithCurrency(currency,AppUtils.formatAmount(Double.valueOf(items.get(i).getRate_avg()))),font));
            service11rateavg.setBorder(Rectangle.NO_BORDER);
            service11rateavg.setHorizontalAlignment( PdfPCell.ALIGN_RIGHT);
            service11rateavg.setUseAscender(true);
            service11rateavg.setUseDescender(true);
            service11rateavg.setLeading(1f,1.2f);
            service11rateavg.setBorderWidthRight(1f);
            service11rateavg.setBorderWidthBottom(1f);

            service11rateavg.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            service11rateavg.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            service11rateavg.setPaddingLeft(5);
            service11rateavg.setPaddingRight(5);
            itemTable.addCell(service11rateavg);
            itemTable.setWidthPercentage(100);

            PdfPCell service11tax=new PdfPCell(new Paragraph(AppUtils.formatWithCurrency(currency,AppUtils.formatAmount(Double.valueOf(items.get(i).getTax()))),font));
            service11tax.setBorder(Rectangle.NO_BORDER);
            service11tax.setHorizontalAlignment( PdfPCell.ALIGN_RIGHT);
            service11tax.setUseAscender(true);
            service11tax.setUseDescender(true);
            service11tax.setLeading(1f,1.2f);
            service11tax.setBorderWidthRight(1f);
            service11tax.setBorderWidthBottom(1f);




            service11tax.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
            service11tax.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            service11tax.setPaddingLeft(5);
            service11tax.setPaddingRight(5);
            itemTable.addCell(service11tax);
            itemTable.setWidthPercentage(100);

        }

        // The whole table is added at once; iText splits it across pages as needed, and each page
        // break fires onEndPage.
        document.add(itemTable);
    }
    /**
     * Writes the report to one fixed path, replacing any earlier file there; FileOutputStream
     * throws FileNotFoundException if the Reports_PDF folder does not exist.
     */
    @SuppressLint("DefaultLocale")
    public void createPdf(Context context) throws DocumentException, FileNotFoundException {
        Rectangle pagesize =new Rectangle(PageSize.A4);
        pagesize.setBackgroundColor(BaseColor.WHITE);

        // Margins are 40 pt on the left, right and top and 50 pt on the bottom, which leaves room
        // for the footer drawn at y = 20.
        Document document =new Document(pagesize,40,40,40,50);

        FileOutputStream fileOutputStream =new FileOutputStream(InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Reports_PDF/SalesByItem.pdf");


        // The path is saved so a preview screen can find the file, and commit writes it
        // synchronously before the PDF is built.
        prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Reports_PDF/SalesByItem.pdf");
        prefsEditor.commit();

        PdfWriter writer =PdfWriter.getInstance(document,fileOutputStream);
        // This must happen before document.open(), so that onOpenDocument runs and creates the
        // template that onEndPage places on each page.
        writer.setPageEvent(this);

        document.open();



        float[] colwidth =new float[]{1};
        // The title sits in a nested one-column table inside a borderless cell of this full-width
        // outer table.
        PdfPTable titltTable =new PdfPTable(colwidth);
        PdfPCell titleCell =new PdfPCell();
        titleCell.setBorder(Rectangle.NO_BORDER);




        titleCell.setUseAscender(true);
        titleCell.setUseDescender(true);


        titleCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        titleCell.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
        font =new Font(baseFont,24 , Font.BOLD);

        PdfPTable item=new PdfPTable(1);

        Paragraph paragraph6 =new Paragraph(context.getResources().getString(R.string.sales_by_item).toUpperCase(),font);
        PdfPCell cell7 =new PdfPCell(paragraph6);
        cell7.setBorderWidth(0);




        cell7.setUseAscender(true);
        cell7.setUseDescender(true);

        cell7.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
        cell7.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        item.addCell(cell7);
        item.setWidthPercentage(100);

        titleCell.addElement(item);

        titltTable.addCell(titleCell);

        titltTable.setWidthPercentage(100);
        document.add(titltTable);
        // This 12 pt bold font is used for the subtitle and stays in use for the company-name and
        // date row.
        font =new Font(baseFont,12 , Font.BOLD);
        PdfPTable item0=new PdfPTable(1);
        Paragraph paragraph0 =new Paragraph(subtitle,font);
        PdfPCell cell0 =new PdfPCell(paragraph0);
        cell0.setBorderWidth(0);


        cell0.setBorder(Rectangle.NO_BORDER);
        cell0.setUseAscender(true);
        cell0.setUseDescender(true);

        cell0.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
        cell0.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);

        cell0.setPaddingBottom(0);
        item0.addCell(cell0);
        item0.setWidthPercentage(100);

        document.add(item0);
        Paragraph paragraph =new Paragraph("");
        // Horizontal rule 2 pt thick, spanning 100% of the width, centered, with no vertical
        // offset.
        paragraph.add(new Chunk(new LineSeparator(2,100, new BaseColor(context.getResources().getColor(R.color.black)), Element.ALIGN_CENTER, 0)));
        PdfPCell cell1 =new PdfPCell(paragraph);
        cell1.setMinimumHeight(20);
        document.add(paragraph);

        // Only the ratio of the widths matters, so the two columns split the width evenly: company
        // name on the left, date on the right.
        PdfPTable table =new com.itextpdf.text.pdf.PdfPTable(new float[]{0.15f,0.15f});

        table.setWidthPercentage(100);



        PdfPCell cell =new PdfPCell();

        cell.setPhrase(new Paragraph(company.getCompanyName(), font));
        cell.setMinimumHeight(20);

        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidth(1);
        cell.setLeading(1f,1.2f);

        cell.setUseAscender(true);
        cell.setUseDescender(true);
        cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        cell.setPaddingBottom(0);
        table.addCell(cell);

        PdfPCell cell2 =new PdfPCell();
        // Today's date is formatted by the style index stored in "Date_formatIndex", which
        // defaults to 5.
        cell2.setPhrase(new Paragraph(AppUtils.formatDate(new Date(),prefs.getInt("Date_formatIndex",5)), font));
        cell2.setBorder(Rectangle.NO_BORDER);

        cell2.setUseAscender(true);
        cell2.setUseDescender(true);

        cell2.setBorderWidth(1);
        cell2.setLeading(1f,1.2f);
        cell2.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        cell2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        cell2.setPaddingBottom(0);
        table.addCell(cell2);

        document.add(table);


        // An empty line separates the header block from the item table.
        Paragraph paragraph2=new Paragraph("\n");
        document.add(paragraph2);

        // Passing items.size() prints every item, so the list's last element becomes the totals
        // row.
        addItemTable(context,document,items.size());

        // The page count is stored before close, when pageNumber already equals the number of
        // pages.
        prefsEditor.putInt("preview_pdf_pages",pageNumber);
        prefsEditor.commit();

        // Closing ends the last page and fires onCloseDocument, which writes the total into the
        // shared template.
        document.close();

    }


    //插入页码
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // For page 3 the text is "3 / ", and its width at 12 pt is measured so the total can be
        // placed right after it.
        String text = writer.getPageNumber()+" / ";
        float len = baseFont.getWidthPoint(text, 12);
        PdfContentByte dc = writer.getDirectContent();
        dc.saveState();
        dc.beginText();
        // The text starts at the horizontal center of the page, 20 pt above the bottom edge,
        // inside the 50 pt bottom margin.
        dc.moveText(document.getPageSize().getWidth()/2, 20);
        dc.setFontAndSize(baseFont, 12);
        dc.showText(text);
        dc.endText();
        //总页数
        dc.addTemplate(pageNumberTemplate, document.getPageSize().getWidth()/2 + len, 20);
        dc.restoreState();
        // Counts finished pages for the value createPdf saves.
        pageNumber++;
    }
    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
        //模板增加总页数
        pageNumberTemplate.beginText();
        // The text starts at the template's origin, which is the point where onEndPage placed the
        // template on each page.
        pageNumberTemplate.moveText(0, 0);
        pageNumberTemplate.setFontAndSize(baseFont,12);
        // The number shown is whatever the writer reports as the page number at close time.
        pageNumberTemplate.showText(""+writer.getPageNumber());
        pageNumberTemplate.endText();
    }
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        try {
            //创建模板
            pageNumberTemplate = writer.getDirectContent().createTemplate(100, 100);
        } catch (Exception e) {
            // The event method cannot throw checked exceptions, so any failure is rethrown wrapped
            // in ExceptionConverter, an unchecked iText exception.
            throw new ExceptionConverter(e);
        }
    }
}
