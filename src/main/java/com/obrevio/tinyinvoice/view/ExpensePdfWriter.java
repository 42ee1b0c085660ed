/*
 * Builds expense report PDFs with iText on A4 pages: a centered title, a bordered table of expense
 * rows and, when expenses carry receipt image paths, a receipts section that shows each image in a
 * fixed-size box. The constructor prepares the output folder, currency, font, colors and fonts
 * that both report methods share. Each report method opens a document with this object registered
 * as the page event handler. onOpenDocument then creates the page-number template, and onEndPage
 * stamps a number and increments pageCount on each page. getCurrentHeight lets the report methods
 * decide whether the receipts block starts on the current page or on a new one, and the output
 * path and pageCount are saved to shared preferences for preview.
 */
package com.obrevio.tinyinvoice.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfDocument;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPHeaderCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import app.util.AppUtils;
import app.util.InvoiceFiles;

/**
 * Acts as the page event helper as well as the report writer, so page footers and report bodies
 * share the same font and counters.
 */
public class  ExpensePdfWriter extends PdfPageEventHelper{
      private Context context;
      /**
       * Filled while the multi-expense table rows are added, then read afterwards in the same
       * order to lay out the receipt grid.
       */
      private  ArrayList<ReceiptImage> expenseImages = new ArrayList<>();
      /**
       * Starts at 1 and is incremented once per onEndPage; its value when a report finishes is
       * stored under preview_pdf_pages.
       */
      private  int pageCount=1;
      private MyApplication app;
      /**
       * Shared by every Font below and also used directly by drawPageNumber to measure and show
       * the page number.
       */
      private BaseFont baseFont;
      private BaseColor textColor,accentColor,borderColor,headerBackground,cellBackground;
      private Font titleFont,headerFont,bodyFont,totalFont,receiptFont;
      /**
       * Both report methods stage the preview path and page count on this single editor and commit
       * them together near the end.
       */
      private  SharedPreferences prefs;
     private  SharedPreferences.Editor prefsEditor;
      /**
       * Read once at construction from setting_currency, defaulting to $, and placed in front of
       * every amount.
       */
      private  String currency;

      /**
       * Loads everything the report methods need. An exception at any step is printed and not
       * rethrown, so the fields assigned after that step keep their default values.
       */
      public ExpensePdfWriter(Context context,MyApplication myApplication) {
          this.context = context;
          app=myApplication;
          prefs=context.getSharedPreferences("tinyinvoice", 0);
          prefsEditor = prefs.edit();
          try {
              // The folder is created ahead of time because both report methods open a
              // FileOutputStream directly inside it, which fails if the folder is missing.
              String path = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Expense_PDF/";
              File destDir = new File(path);
              if (!destDir.exists()) {
                  destDir.mkdirs();
              }
              currency=prefs.getString("setting_currency", "$");
              // IDENTITY_H gives the font Unicode glyph addressing, so localized labels and
              // expense text are not limited to a single-byte encoding.
              baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf", BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);
              textColor = new BaseColor(context.getColor(R.color.text_color1));
              accentColor = new BaseColor(context.getColor(R.color.newinvoice_client));
              borderColor = new BaseColor(context.getColor(R.color.color_ffdadada));
              headerBackground = new BaseColor(context.getColor(R.color.color_fff8f8f8));
              cellBackground = new BaseColor(context.getColor(R.color.color_ffffffff));

              // Sizes are in points: 24 for titles, 10 for table headers and cells, 9 for the
              // totals row, and 11 for the receipt box captions.
              titleFont = new Font(baseFont, 24, Font.BOLD, textColor);
              headerFont = new Font(baseFont, 10, Font.BOLD, textColor);
              bodyFont = new Font(baseFont, 10, Font.NORMAL, textColor);
              totalFont = new Font(baseFont, 9, Font.BOLD, textColor);
              receiptFont = new Font(baseFont, 11, Font.NORMAL, textColor);

          } catch (Exception e) {
              e.printStackTrace();
          }
      }

    /**
     * Runs once when document.open() is called, before any page content, so pageTemplate exists
     * before the first onEndPage uses it. A failure is rethrown as the unchecked
     * ExceptionConverter because the event signature declares no checked exceptions.
     */
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        try {
            PdfContentByte cb = writer.getDirectContent();
            pageTemplate = cb.createTemplate(100, 100);
        } catch (Exception e) {
            throw new ExceptionConverter(e);
        }

    }
    /**
     * Created per document in onOpenDocument and placed just after each page number.
     */
    public  PdfTemplate pageTemplate;

    /**
     * Fires for every finished page, including the last one, which document.close() ends.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
          drawPageNumber(writer,document);
    }
    /**
     * Writes the number at a fixed spot 40 points from the right edge and 40 from the bottom, then
     * places pageTemplate right after the text. On A4, which is 595 points wide, page 3 starts at
     * x = 555, and the template lands at 555 plus the width of "3" at 12 points.
     */
    private void drawPageNumber(PdfWriter writer, Document document) {
        String text = writer.getPageNumber()+"";
        // Measured at the same 12 point size that setFontAndSize uses, so the template offset
        // matches the drawn text.
        float len = baseFont.getWidthPoint(text, 12);
        PdfContentByte cb = writer.getDirectContent();
        // saveState and restoreState keep this font and text state from carrying over into content
        // that the table layout draws on the same canvas.
        cb.saveState();
        cb.beginText();
        cb.moveText(document.getPageSize().getWidth() - 40, 40);
        cb.setFontAndSize(baseFont, 12);
        cb.showText(text);
        cb.endText();
        cb.addTemplate(pageTemplate, document.getPageSize().getWidth() - 40 + len , 40);
        cb.restoreState();
        // Counts pages as they end; nothing else in this class changes it.
        pageCount++;
    }

      /**
       * 生成多条支出的报告，并附上各条的小票图片
       * @param params
       * @throws DocumentException
       * @throws IOException
       */
    public  void writeExpenseReport(ArrayList<ExpensesDao> params) throws DocumentException, IOException {

        // 创建文
        Rectangle pageSize = new Rectangle(PageSize.A4);
        pageSize.setBackgroundColor(BaseColor.WHITE);
        // Margins are 40 points left and right, 55 top and 50 bottom; the receipts spacing
        // calculation below subtracts the same top and bottom values.
        Document document = new Document(pageSize, 40, 40, 55, 50);
        // Both report methods write to this same file name, so each run replaces the previous
        // report.
        String filePath = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Expense_PDF/Expense Report.pdf";
        // The stream is opened first, so a missing folder or unwritable path throws
        // FileNotFoundException before any PDF setup.
        FileOutputStream fileOutputStream = new FileOutputStream(filePath);

        // 存储路径保存到SharedPreferences方便预览
        prefsEditor.putString("preview_pdf_path", filePath);

        PdfWriter writer = PdfWriter.getInstance(document, fileOutputStream);
        // The page event must be registered before document.open(), or onOpenDocument would not
        // run and pageTemplate would not be created.
        writer.setPageEvent(this); // 添加页脚事件
        document.open();

        // 创建标题区域
        PdfPTable headerTable = new PdfPTable(1);
        headerTable.setWidthPercentage(100);


        // 标题文字居中显示
        String reportTitle = context.getResources().getString(R.string.expense_report_label).toUpperCase();

        // The title cell has no side borders. Setting the bottom border width afterwards turns on
        // only a 2 point accent rule under the title, with 20 points of padding above it.
        PdfPCell titleCell = new PdfPCell(new Paragraph(reportTitle, titleFont));
        titleCell.setBorder(Rectangle.NO_BORDER);
        titleCell.setUseAscender(true);
        titleCell.setUseDescender(true);
        titleCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        titleCell.setVerticalAlignment(Element.ALIGN_TOP);
        titleCell.setPaddingBottom(20);
        titleCell.setBorderWidthBottom(2);
        titleCell.setBorderColorBottom(accentColor);
        headerTable.addCell(titleCell);
        // This empty fixed-height cell adds 10 points of space below the title. The same cell
        // object is reconfigured later for the separator rows after the expense rows.
        PdfPCell cell = new PdfPCell(new Phrase(""));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setFixedHeight(10);
        headerTable.addCell(cell);
        // 添加后文档
        document.add(headerTable);

        // 创建表格 - 调整列宽比例
        float[] columnWidths = {0.75f, 2f, 2f, 2f, 2f, 2f, 2f, 2f};
        // The eight relative widths sum to 14.75. The # column gets 0.75/14.75, about 5 percent of
        // the width, and each other column gets 2/14.75, about 13.6 percent.
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100);
        // With split-late off, a row that does not fit in the remaining space is split across
        // pages instead of being pushed whole to the next page.
        table.setSplitLate(false);
        // The first row, filled by the header cells below, repeats at the top of each page the
        // table spans.
        table.setHeaderRows(1);

        // One header cell is styled once and reused: each addCell takes it with its current
        // phrase, so only the phrase changes per column. The eight headers must stay in the same
        // order as the values added for each expense.
        PdfPHeaderCell headerCell = new PdfPHeaderCell();
        headerCell.setBorderWidth(1);
        headerCell.setBorderColor(borderColor);
        headerCell.setPaddingLeft(4);
        headerCell.setPaddingTop(5);
        headerCell.setPaddingRight(4);
        headerCell.setPaddingBottom(5);
        headerCell.setBackgroundColor(headerBackground);
        headerCell.setUseAscender(true);
        headerCell.setUseDescender(true);
        headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        headerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        headerCell.setPhrase(new Paragraph("#", headerFont));
        table.addCell(headerCell);

        headerCell.setPhrase(new Paragraph(context.getResources().getString(R.string.date), headerFont));
        table.addCell(headerCell);

        headerCell.setPhrase(new Paragraph(context.getResources().getString(R.string.category), headerFont));
        table.addCell(headerCell);

        headerCell.setPhrase(new Paragraph(context.getResources().getString(R.string.vendor), headerFont));
        table.addCell(headerCell);

        headerCell.setPhrase(new Paragraph(context.getResources().getString(R.string.description), headerFont));
        table.addCell(headerCell);

        headerCell.setPhrase(new Paragraph(context.getResources().getString(R.string.total), headerFont));
        table.addCell(headerCell);

        headerCell.setPhrase(new Paragraph(context.getResources().getString(R.string.tax), headerFont));
        table.addCell(headerCell);

        headerCell.setPhrase(new Paragraph(context.getResources().getString(R.string.tip), headerFont));
        table.addCell(headerCell);


        // rowNum mirrors i+1. The three sums collect the unrounded parsed amounts, which are
        // rounded only once, when the totals row is written.
        int rowNum = 0;
        double total = 0;
        double taxTotal = 0;
        double tipTotal = 0;

        // Shared data cell; its alignment is set before every addCell because the amount columns
        // switch it to right.
        PdfPCell dataCell = new PdfPCell();
        dataCell.setBorderWidth(1);
        dataCell.setBorderColor(borderColor);
        dataCell.setPaddingLeft(4);
        dataCell.setPaddingRight(4);
        dataCell.setPaddingBottom(4);

        dataCell.setBackgroundColor(cellBackground);
        for(int i=0;i<params.size();i++) {
            ExpensesDao expense = params.get(i);

            // Only expenses with a non-empty image path get a receipt entry. The label is the
            // 1-based row number, so receipts keep the numbering of their table rows even when
            // some rows have no image: images on rows 1 and 3 give receipts #1 and #3.
            if (!TextUtils.isEmpty(expense.getExpenseImage()) ){
                ReceiptImage expenseImage=new ReceiptImage(expense.getExpenseImage(),(i+1)+"");
                expenseImages.add(expenseImage);
            }

            dataCell.setPhrase(new Paragraph((++rowNum) + "", bodyFont));
            dataCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(dataCell);

            // The stored creation date is parsed and reformatted with the user's date format
            // index, which defaults to 5.
            String dateFormat = AppUtils.formatDate(AppUtils.parseDate(expense.getCreateDate()), prefs.getInt("Date_formatIndex", 5));
            dataCell.setPhrase(new Paragraph(dateFormat, bodyFont));
            dataCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(dataCell);

            dataCell.setPhrase(new Paragraph(expense.getExpenseCategroy(), bodyFont));
            dataCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(dataCell);

            dataCell.setPhrase(new Paragraph(expense.getExpenseVondernName(), bodyFont));
            dataCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(dataCell);

            dataCell.setPhrase(new Paragraph(expense.getExpenseDescription(), bodyFont));
            dataCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(dataCell);

            // Amounts are stored as strings. A null or non-numeric value makes parseDouble throw,
            // and the exception leaves the method at this row.
            total+=Double.parseDouble(expense.getExpenseTotalAmount());
            // Each cell shows its own rounded, formatted amount with the currency symbol in front,
            // while total keeps the raw sum.
            String lineTotal = AppUtils.addCurrencySymbol(currency, (AppUtils.formatAmount(AppUtils.roundAmount(Double.parseDouble(expense.getExpenseTotalAmount())))));
            dataCell.setPhrase(new Paragraph(lineTotal, bodyFont));
            dataCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(dataCell);

            taxTotal+=Double.parseDouble(expense.getExpenseTax());
            String lineTax = AppUtils.addCurrencySymbol(currency, (AppUtils.formatAmount(AppUtils.roundAmount(Double.parseDouble(expense.getExpenseTax())))));
            dataCell.setPhrase(new Paragraph(lineTax, bodyFont));
            dataCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(dataCell);

            tipTotal+=Double.parseDouble(expense.getExpenseTip());
            String lineTip = AppUtils.addCurrencySymbol(currency, (AppUtils.formatAmount(AppUtils.roundAmount(Double.parseDouble(expense.getExpenseTip())))));
            dataCell.setPhrase(new Paragraph(lineTip, bodyFont));
            dataCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(dataCell);

        }

        // The spacer cell from the header is reconfigured to span all eight columns and draw a 2
        // point accent rule under the rows. The next add reuses it as an 8 point gap.
        cell.setColspan(8);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setFixedHeight(10);
        cell.setBorderWidthBottom(2);
        cell.setBorderColorBottom(accentColor);
        table.addCell(cell);

        cell.setColspan(8);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setFixedHeight(8);
        table.addCell(cell);


        // Totals row layout: three blank cells sit under #, date and category, the Total label
        // under vendor, a blank under description, and then the three sums under total, tax and
        // tip. That fills exactly the eight columns.
        PdfPCell totalCell = new PdfPCell();
        totalCell.setBorder(Rectangle.NO_BORDER);
        totalCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        totalCell.setVerticalAlignment(Element.ALIGN_TOP);
        totalCell.setPaddingLeft(4);
        totalCell.setPaddingRight(4);
        totalCell.setPaddingBottom(4);
        table.addCell(totalCell);
        table.addCell(totalCell);
        table.addCell(totalCell);

        totalCell.setPhrase(new Paragraph(context.getResources().getString(R.string.total), totalFont));
        table.addCell(totalCell);

        totalCell.setPhrase(new Paragraph(""));
        table.addCell(totalCell);


        // The summed total is rounded and formatted here, once, rather than summed from the
        // rounded line values.
        String totalString = AppUtils.addCurrencySymbol(currency, (AppUtils.formatAmount(AppUtils.roundAmount(total))));
        totalCell.setPhrase(new Paragraph(totalString, totalFont));
        totalCell.setBorderWidthRight(1);
        totalCell.setBorderColorRight(textColor);
        totalCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(totalCell);

        String totalTax = AppUtils.addCurrencySymbol(currency, (AppUtils.formatAmount(AppUtils.roundAmount(taxTotal))));
       totalCell.setPhrase(new Paragraph(totalTax, totalFont));
        totalCell.setBorderWidthRight(1);
        totalCell.setBorderColor(textColor);
        totalCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(totalCell);


        String totalTip = AppUtils.addCurrencySymbol(currency, (AppUtils.formatAmount(AppUtils.roundAmount(tipTotal))));
        totalCell.setPhrase(new Paragraph(totalTip, totalFont));

        // The right-hand rules set for the total and tax cells are cleared again here, so the tip
        // sum ends the row without one.
        totalCell.setBorder(Rectangle.NO_BORDER);
        totalCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(totalCell);

        document.add(table);


        // The receipts section is built only if the loop above collected at least one image path.
        if(expenseImages.size()>0){
            //计算当前页面已使用高度
            float usedHeight = getCurrentHeight(writer);
            //计算剩余可用高度
            float availableHeight = document.getPageSize().getHeight() - document.topMargin() - usedHeight - document.bottomMargin()-42;
            //小票标题占据高度
            float receiptTitleHeight = 340;
            // Holds the optional spacer, the receipts title and a 10 point gap, which are added to
            // the document as one block.
            PdfPTable receiptTitelTable = new PdfPTable(1);
            receiptTitelTable.setWidthPercentage(100);
            // The available height is the page height minus the top and bottom margins, the height
            // already used on this page and 42 more points. On A4 with 200 points used, 842 - 55 -
            // 200 - 50 - 42 = 495, which exceeds 340, so a 155 point spacer pushes the title down
            // and leaves 340 points below it. With 500 points used the result is 195, and a new
            // page starts instead.
            if(availableHeight>receiptTitleHeight){
                PdfPCell spacerCell = new PdfPCell(new Phrase(""));
                spacerCell.setBorder(Rectangle.NO_BORDER);
                spacerCell.setFixedHeight(availableHeight-receiptTitleHeight);
                receiptTitelTable.addCell(spacerCell);
            }else{
                document.newPage();
            }
            // The plural receipts label is uppercased like the report title.
            String RECEIPTS = context.getResources().getString(R.string.receipts_label).toUpperCase();
            // 小票标题
            PdfPCell receiptTitleCell = new PdfPCell(new Paragraph(RECEIPTS, titleFont));
            receiptTitleCell.setBorder(Rectangle.NO_BORDER);
            receiptTitleCell.setUseAscender(true);
            receiptTitleCell.setUseDescender(true);
            receiptTitleCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            receiptTitleCell.setVerticalAlignment(Element.ALIGN_TOP);
            receiptTitleCell.setPaddingBottom(20);
            receiptTitleCell.setBorderWidthBottom(2);
            receiptTitleCell.setBorderColorBottom(accentColor);
            receiptTitelTable.addCell(receiptTitleCell);
            // 分割空格
            PdfPCell celle = new PdfPCell(new Phrase(""));
            celle.setBorder(Rectangle.NO_BORDER);
            celle.setFixedHeight(10);
            receiptTitelTable.addCell(celle);
            document.add(receiptTitelTable);

            // Two equal columns, so receipts are laid out in pairs per row.
            PdfPTable imagesTabel = new PdfPTable(new float[]{1, 1});
            imagesTabel.setWidthPercentage(100);

            for (int i = 0; i < expenseImages.size(); i++) {
                ReceiptImage receiptImage = expenseImages.get(i);
                PdfPCell imageCell = new PdfPCell();
                imageCell.setBorder(Rectangle.NO_BORDER);
                // Each grid cell is fixed at 317 points tall; the receipt box inside it has its
                // own fixed 273 points for the image.
                imageCell.setFixedHeight(317);
                imageCell.setUseAscender(true);
                imageCell.setUseDescender(true);
                imageCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                imageCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                // Even indexes fall in the left column and get 12 points of right padding. Odd
                // indexes fall in the right column and get 12 points of left padding, giving a 24
                // point gutter between the pair.
                if(i%2==0){
                     imageCell.setPaddingRight(12);
                }else{
                    imageCell.setPaddingLeft(12);
                }
                imageCell.setPaddingBottom(12);

                    // Each receipt is a one-column table: a caption row with the receipt label on
                    // the left and #number on the right, then a bordered box holding the image.
                    PdfPTable receiptTable = new PdfPTable(1);
                    receiptTable.setWidthPercentage(100);

                    PdfPCell myreceiptCell = new PdfPCell();
                    myreceiptCell.setBorderWidth(1);
                    myreceiptCell.setBorderColor(borderColor);

                    PdfPTable headermyrecpCellTable = new PdfPTable(2);
                    headermyrecpCellTable.setWidthPercentage(100);

                    // One caption cell is reused for both halves, so the right half also keeps the
                    // 10 point left padding set for the first.
                    PdfPCell firstreceipCell = new PdfPCell();
                    firstreceipCell.setPaddingTop(10);
                    firstreceipCell.setPaddingBottom(10);

                    firstreceipCell.setBorder(Rectangle.NO_BORDER);
                    firstreceipCell.setPhrase(new Paragraph(context.getResources().getString(R.string.receipt_label), receiptFont));
                    firstreceipCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    firstreceipCell.setPaddingLeft(10);
                    headermyrecpCellTable.addCell(firstreceipCell);

                    firstreceipCell.setPhrase(new Paragraph("#" +receiptImage.label, receiptFont));
                    firstreceipCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    firstreceipCell.setPaddingRight(10);
                    headermyrecpCellTable.addCell(firstreceipCell);
                                    myreceiptCell.addElement(headermyrecpCellTable);
                    // The first add of myreceiptCell carries the caption table. The same object is
                    // then reconfigured and added again as the image box.
                    receiptTable.addCell(myreceiptCell);


                        myreceiptCell.setColspan(2);
                        // A fixed 273 point box with 10 points of padding that centers the image
                        // both horizontally and vertically.
                        myreceiptCell.setFixedHeight(273);
                        myreceiptCell.setPadding(10);
                        myreceiptCell.setUseAscender(true);
                        myreceiptCell.setUseDescender(true);
                        myreceiptCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        myreceiptCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        // A path that no longer points to a file leaves the box empty but
                        // bordered; Image.getInstance is called only when the file exists.
                        File imagese = new File(receiptImage.imagePath);
                        if (imagese.exists()) {
                            Image receiptt = Image.getInstance(receiptImage.imagePath);
                            myreceiptCell.setImage(receiptt);
                        }
                        receiptTable.addCell(myreceiptCell);

                    imageCell.addElement(receiptTable);
                    imagesTabel.addCell(imageCell);
                }
            // An odd number of receipts leaves the last row half full. iText does not render an
            // incomplete row, so an empty borderless cell completes it.
            if(expenseImages.size()%2!=0){
                PdfPCell imageCell = new PdfPCell();
                imageCell.setBorder(Rectangle.NO_BORDER);
                imagesTabel.addCell(imageCell);
            }

            document.add(imagesTabel);
        }

        // The path and page count are stored together with a synchronous commit. This runs before
        // document.close(), which ends the final page and fires onEndPage once more.
        prefsEditor.putInt("preview_pdf_pages", pageCount);
        prefsEditor.commit();
        // Closing the document finishes the PDF; the writer is closed after it.
        document.close();
        writer.close();

    }

       /**
        * 生成单条支出的报告，有小票图片时一并附上
        * @param expenseDao
        * @throws DocumentException
        */
      public void writeSingleExpenseReport(ExpensesDao expenseDao) throws DocumentException, IOException {
          // 创建文
          Rectangle pageSize = new Rectangle(PageSize.A4);
          pageSize.setBackgroundColor(BaseColor.WHITE);
          Document document = new Document(pageSize, 40, 40, 55, 50);
          // Same output file as the multi-expense report, so this run replaces whatever either
          // method wrote last.
          String filePath = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Expense_PDF/Expense Report.pdf";
          FileOutputStream fileOutputStream = new FileOutputStream(filePath);

          // 存储路径保存到SharedPreferences方便预览
          prefsEditor.putString("preview_pdf_path", filePath);

          PdfWriter writer = PdfWriter.getInstance(document, fileOutputStream);
          // Registered before open so that onOpenDocument creates pageTemplate for this document
          // too.
          writer.setPageEvent(this); // 添加页脚事件
          document.open();

          // 创建标题区域
          PdfPTable headerTable = new PdfPTable(1);
          headerTable.setWidthPercentage(100);
          // 标题文字居中显示
          String reportTitle =  context.getResources().getString(R.string.expense_report_label).toUpperCase();

          PdfPCell titleCell = new PdfPCell(new Paragraph(reportTitle, titleFont));
          titleCell.setBorder(Rectangle.NO_BORDER);
          titleCell.setUseAscender(true);
          titleCell.setUseDescender(true);
          titleCell.setHorizontalAlignment(Element.ALIGN_CENTER);
          titleCell.setVerticalAlignment(Element.ALIGN_TOP);
          titleCell.setPaddingBottom(20);
          titleCell.setBorderWidthBottom(2);
          titleCell.setBorderColorBottom(accentColor);
          headerTable.addCell(titleCell);
          PdfPCell cell = new PdfPCell(new Phrase(""));
          cell.setBorder(Rectangle.NO_BORDER);
          cell.setFixedHeight(10);
          headerTable.addCell(cell);

          // 添加后文档
          document.add(headerTable);

          // 创建表格 - 调整列宽比例
          float[] columnWidths = {1f, 1f, 1f, 1f, 1f, 1f, 1f};
          // Seven equal columns of about 14.3 percent each; there is no row number column because
          // only one expense is shown.
          PdfPTable table = new PdfPTable(columnWidths);
          table.setWidthPercentage(100);
          table.setSplitLate(false);
          // The header row repeats if this one-row table ever splits across pages.
          table.setHeaderRows(1);

          // The seven headers must stay in the same order as the seven data cells added below.
          PdfPHeaderCell headerCell = new PdfPHeaderCell();
          headerCell.setBorderWidth(1);
          headerCell.setBorderColor(borderColor);
          headerCell.setPaddingLeft(4);
          headerCell.setPaddingTop(5);
          headerCell.setPaddingRight(4);
          headerCell.setPaddingBottom(5);
          headerCell.setBackgroundColor(headerBackground);
          headerCell.setUseAscender(true);
          headerCell.setUseDescender(true);
          headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
          headerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

          headerCell.setPhrase(new Paragraph(context.getResources().getString(R.string.date), headerFont));
          table.addCell(headerCell);

          headerCell.setPhrase(new Paragraph(context.getResources().getString(R.string.category), headerFont));
          table.addCell(headerCell);

          headerCell.setPhrase(new Paragraph(context.getResources().getString(R.string.vendor), headerFont));
          table.addCell(headerCell);

          headerCell.setPhrase(new Paragraph(context.getResources().getString(R.string.description), headerFont));
          table.addCell(headerCell);

          headerCell.setPhrase(new Paragraph(context.getResources().getString(R.string.total), headerFont));
          table.addCell(headerCell);

          headerCell.setPhrase(new Paragraph(context.getResources().getString(R.string.tax), headerFont));
          table.addCell(headerCell);

          headerCell.setPhrase(new Paragraph(context.getResources().getString(R.string.tip), headerFont));
          table.addCell(headerCell);

          PdfPCell dataCell = new PdfPCell();
          dataCell.setBorderWidth(1);
          dataCell.setBorderColor(borderColor);
          dataCell.setPaddingLeft(4);
          dataCell.setPaddingRight(4);
          dataCell.setPaddingBottom(4);
          dataCell.setBackgroundColor(cellBackground);

          // Left alignment is set once for the four text cells; the three amount cells then switch
          // the shared cell to right.
          dataCell.setHorizontalAlignment(Element.ALIGN_LEFT);

            String dateFormat = AppUtils.formatDate(AppUtils.parseDate(expenseDao.getCreateDate()), prefs.getInt("Date_formatIndex", 5));
            dataCell.setPhrase(new Paragraph(dateFormat, bodyFont));
            table.addCell(dataCell);

            dataCell.setPhrase(new Paragraph(expenseDao.getExpenseCategroy(), bodyFont));
              table.addCell(dataCell);

            dataCell.setPhrase(new Paragraph(expenseDao.getExpenseVondernName(), bodyFont));
              table.addCell(dataCell);

            dataCell.setPhrase(new Paragraph(expenseDao.getExpenseDescription(), bodyFont));
              table.addCell(dataCell);

            // Each amount is parsed, rounded and given the currency symbol; a null or non-numeric
            // string throws here.
            String lineTotal = AppUtils.addCurrencySymbol(currency, (AppUtils.formatAmount(AppUtils.roundAmount(Double.parseDouble(expenseDao.getExpenseTotalAmount())))));
            dataCell.setPhrase(new Paragraph(lineTotal, bodyFont));
            dataCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
              table.addCell(dataCell);

            String lineTax = AppUtils.addCurrencySymbol(currency, (AppUtils.formatAmount(AppUtils.roundAmount(Double.parseDouble(expenseDao.getExpenseTax())))));
            dataCell.setPhrase(new Paragraph(lineTax, bodyFont));
            dataCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
              table.addCell(dataCell);

            String lineTip = AppUtils.addCurrencySymbol(currency, (AppUtils.formatAmount(AppUtils.roundAmount(Double.parseDouble(expenseDao.getExpenseTip())))));
            dataCell.setPhrase(new Paragraph(lineTip, bodyFont));
            dataCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
              table.addCell(dataCell);

          document.add(table);


          // The receipt block is added only when this expense has a non-empty image path. It uses
          // the same 42 and 340 point spacing rule as the multi-expense report.
          if(!TextUtils.isEmpty(expenseDao.getExpenseImage())){
              //计算当前页面已使用高度
              float usedHeight = getCurrentHeight(writer);
              //计算剩余可用高度
              float availableHeight = document.getPageSize().getHeight() - document.topMargin() - usedHeight - document.bottomMargin()-42;
              //小票标题占据高度
              float receiptTitleHeight = 340;
              PdfPTable receiptTitelTable = new PdfPTable(1);
              receiptTitelTable.setWidthPercentage(100);
              if(availableHeight>receiptTitleHeight){
                  PdfPCell spacerCell = new PdfPCell(new Phrase(""));
                  spacerCell.setBorder(Rectangle.NO_BORDER);
                  spacerCell.setFixedHeight(availableHeight-receiptTitleHeight);
                  receiptTitelTable.addCell(spacerCell);
              }else{
                  document.newPage();
              }
               // The title uses the singular receipt label here, uppercased.
               String RECEIPTS =  context.getResources().getString(R.string.receipt_label).toUpperCase();
              // 小票标题
              PdfPCell receiptTitleCell = new PdfPCell(new Paragraph(RECEIPTS, titleFont));
              receiptTitleCell.setBorder(Rectangle.NO_BORDER);
              receiptTitleCell.setUseAscender(true);
              receiptTitleCell.setUseDescender(true);
              receiptTitleCell.setHorizontalAlignment(Element.ALIGN_CENTER);
              receiptTitleCell.setVerticalAlignment(Element.ALIGN_TOP);
              receiptTitleCell.setPaddingBottom(20);
              receiptTitleCell.setBorderWidthBottom(2);
              receiptTitleCell.setBorderColorBottom(accentColor);
              receiptTitelTable.addCell(receiptTitleCell);
              // 分割空格
              PdfPCell celle = new PdfPCell(new Phrase(""));
              celle.setBorder(Rectangle.NO_BORDER);
              celle.setFixedHeight(10);
              receiptTitelTable.addCell(celle);
              document.add(receiptTitelTable);

              PdfPTable receiptTable = new PdfPTable(1);
              // The percentage is computed as 245 over the page width: 245/595 is about 41.2.
              // setWidthPercentage applies it to the 515 points between the margins, giving about
              // 212 points.
              receiptTable.setWidthPercentage((245/document.getPageSize().getWidth())*100);
              PdfPCell myreceiptCell = new PdfPCell();
              myreceiptCell.setBorderWidth(1);
              myreceiptCell.setBorderColor(borderColor);
              PdfPTable headermyrecpCellTable = new PdfPTable(2);
              headermyrecpCellTable.setWidthPercentage(100);

              PdfPCell firstreceipCell = new PdfPCell();
              firstreceipCell.setPaddingTop(10);
              firstreceipCell.setPaddingBottom(10);
              firstreceipCell.setBorder(Rectangle.NO_BORDER);
              firstreceipCell.setPhrase(new Paragraph(context.getResources().getString(R.string.receipt_label), receiptFont));
              firstreceipCell.setHorizontalAlignment(Element.ALIGN_LEFT);
              firstreceipCell.setPaddingLeft(10);
              headermyrecpCellTable.addCell(firstreceipCell);
              // The right caption cell is left empty because a single receipt has no number to
              // show.
              firstreceipCell.setPhrase(new Paragraph("", receiptFont));
              firstreceipCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
              firstreceipCell.setPaddingRight(10);
              headermyrecpCellTable.addCell(firstreceipCell);

              myreceiptCell.addElement(headermyrecpCellTable);
              // The first add carries the caption table; the same cell is then turned into the
              // fixed-height image box and added again.
              receiptTable.addCell(myreceiptCell);

              myreceiptCell.setColspan(2);
              myreceiptCell.setFixedHeight(273);
              myreceiptCell.setPadding(10);
              myreceiptCell.setUseAscender(true);
              myreceiptCell.setUseDescender(true);
              myreceiptCell.setHorizontalAlignment(Element.ALIGN_CENTER);
              myreceiptCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
              // If the stored path no longer points to a file, the box stays empty but keeps its
              // border.
              File image = new File(expenseDao.getExpenseImage());
              if(image.exists()){
                  Image reimgpng = Image.getInstance(expenseDao.getExpenseImage());
                  myreceiptCell.setImage(reimgpng);
              }
              receiptTable.addCell(myreceiptCell);
              document.add(receiptTable);

          }

          // Same preference keys and synchronous commit as the multi-expense report, also done
          // before document.close().
          prefsEditor.putInt("preview_pdf_pages", pageCount);
          prefsEditor.commit();
          document.close();
          writer.close();

      }

    /**
     * Returns the vertical space already used on the current page. Reflection calls the
     * getPdfDocument method declared on the writer's runtime class, then reads the currentHeight
     * field declared on the returned PdfDocument's class.
     */
    private float getCurrentHeight(PdfWriter writer) {
        //通过writer获得PdfDocument类的currentHeight值
        float currentHeight = 0;
        try {


            // getDeclaredMethod searches only the runtime class itself, so the lookup depends on
            // the writer being a plain PdfWriter, as PdfWriter.getInstance returns here.
            Method getPdfDocument = writer.getClass().getDeclaredMethod("getPdfDocument");
            getPdfDocument.setAccessible(true);
            PdfDocument pdfDocument = (PdfDocument)getPdfDocument.invoke(writer);

            Field currentHeightField = pdfDocument.getClass().getDeclaredField("currentHeight");
            currentHeightField.setAccessible(true);
            currentHeight = (float) currentHeightField.get(pdfDocument);


        } catch (Exception e) {
            // Any reflection failure returns 0, which treats the page as empty. On A4 the
            // available height then becomes 842 - 55 - 50 - 42 = 695, so a 355 point spacer is
            // used.
            e.printStackTrace();
        }
        return  currentHeight;

    }



    /**
     * Pairs a receipt image path with its 1-based table row number as text, which is shown after #
     * in the receipt caption.
     */
    class ReceiptImage{
          String imagePath;
          String label;
          public  ReceiptImage(String image,String label){
              this.imagePath=image;
              this.label=label;
          }
       }

}
