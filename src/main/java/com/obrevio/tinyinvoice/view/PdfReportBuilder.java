/*
 * Writes an A4 PDF report of sales by quarter with iText. The report has a centered title and
 * period label, a black rule, the company name and today's date, an optional blank block, and a
 * six-column table with one row per ReportsinvoiceDetailDao entry. The class is also its own
 * page-event listener: generatePdf registers it on the writer, onOpenDocument creates the
 * page-number template, onEndPage stamps each page and draws a chart PNG on page one, and
 * onCloseDocument fills in the total. yPosition and tableHeight are summed during layout and read
 * back by addChartImage, so the chart lands correctly only if generatePdf keeps its current order
 * of additions. The output path and page count are committed to the "tinyinvoice" preferences
 * under preview_pdf_path and preview_pdf_pages.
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

public class PdfReportBuilder extends PdfPageEventHelper {

	private MyApplication application;
	private Font tableFont;
	/**
	 * Placeholder drawn beside every page's "n / " text. It is filled only once, in
	 * onCloseDocument, so each page shows the same final total.
	 */
	public PdfTemplate pageNumberTemplate;
	private BaseFont baseFont;
	private ArrayList<ReportsinvoiceDetailDao> invoiceDetails;
	private SharedPreferences prefs;
	private String currencySymbol;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Running offset from the top of the page in points, used to place the chart. It starts at 40,
	 * the same top margin passed to Document in generatePdf.
	 */
	private float yPosition =40f;
	/**
	 * Height of the blank block added in generatePdf. It stays 0 when showSignatureArea is false,
	 * and addChartImage is then never called.
	 */
	private  float  tableHeight =0;
	/**
	 * When true, generatePdf adds a 230-point blank block and onEndPage draws the chart image over
	 * it on page one.
	 */
	private boolean showSignatureArea = false;
	private CompanyDao companyDao;
	private String periodLabel = "";
	/**
	 * Starts at 1 and is incremented once per finished page in onEndPage.
	 */
	private int pageCount=1;

	/**
	 * Stores the report rows and options, and reads the font and currency symbol that every later
	 * step uses.
	 */
	public PdfReportBuilder( Context mContext, ArrayList<ReportsinvoiceDetailDao> invoiceDetails
									, String periodLabel, boolean isShowSignature, MyApplication application) {
		// Initialize basic preferences
		prefs = mContext.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		try {
			// Identity-H is a horizontal Unicode encoding, so the font can show localized resource
			// strings and user text in any script the font file covers. The currency lookup sits
			// after this call in the same try block, so a font failure leaves both baseFont and
			// currencySymbol null.
			baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf", "Identity-H", false);
			currencySymbol = prefs.getString("setting_currency", "$");
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.invoiceDetails=invoiceDetails;
		this.showSignatureArea=isShowSignature;
		this.application = application;
		this.periodLabel = periodLabel;
		// The company name is read from this DAO when generatePdf builds the company and date row.
		this.companyDao = application.getCompanyDao();
	}

	/**
	 * Lays out the whole report in one pass and closes the document, which writes the file. The
	 * Reports_PDF folder is not created here; if it is missing, FileOutputStream throws
	 * FileNotFoundException before anything is written.
	 */
	@SuppressLint("DefaultLocale")
	public void generatePdf(Context mContext) throws DocumentException, FileNotFoundException {

		Rectangle originalPageSize = PageSize.A4;
		// 创建新的Rectangle并设置白色背景
		Rectangle pageSize = new Rectangle(originalPageSize);
		pageSize.setBackgroundColor(BaseColor.WHITE);
		// The margins are left 40, right 40, top 40 and bottom 50. The 50-point bottom margin
		// leaves room for the page number drawn at y = 20 in onEndPage.
		Document document = new Document(pageSize, 40, 40, 40, 50);

		String path = InvoiceFiles.getStorageRoot(application)+ "/TinyInvoice/PDF/Reports_PDF/SalesByQuarter.pdf";
		FileOutputStream outStream=new FileOutputStream(path);



        // The preview path is committed before any content is added, so it is stored even if a
        // later layout step throws.
        prefsEditor.putString("preview_pdf_path",InvoiceFiles.getStorageRoot(application)+  "/TinyInvoice/PDF/Reports_PDF/SalesByQuarter.pdf");
        prefsEditor.commit();

		PdfWriter writer=PdfWriter.getInstance(document,outStream);

		// Registering before open() makes onOpenDocument fire and create pageNumberTemplate, which
		// onEndPage needs on every page.
		writer.setPageEvent(this);
		document.open();

		final float[] header_table = { 1f};

		PdfPTable headerTable = new PdfPTable(header_table);
		PdfPCell header = new PdfPCell();
		header.setBorder(Rectangle.NO_BORDER);
		header.setUseAscender(true);
		header.setUseDescender(true);
		header.setHorizontalAlignment(Element.ALIGN_CENTER);
		header.setVerticalAlignment(Element.ALIGN_CENTER);
		// tableFont is one shared field that is reassigned at each stage: 24 for the title, 17 for
		// the period, 12 for the company row, and 13 or 11 inside the table.
		tableFont = new Font(baseFont, 24, Font.BOLD);

		PdfPTable firstQuaterTable = new PdfPTable(1);
		Paragraph firstQuarter = new Paragraph(mContext.getResources().getString(R.string.sales_by_quarter).toUpperCase(), tableFont);
		PdfPCell firstCell = new PdfPCell(firstQuarter);
		firstCell.setBorderWidth(0);
		firstCell.setUseAscender(true);
		firstCell.setUseDescender(true);
		firstCell.setVerticalAlignment(Element.ALIGN_CENTER);
		firstCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		firstQuaterTable.addCell(firstCell);
		firstQuaterTable.setWidthPercentage(100);
		header.addElement(firstQuaterTable);

		tableFont = new Font(baseFont, 17, Font.BOLD);

		PdfPTable periodTable = new PdfPTable(1);
		Paragraph period = new Paragraph(this.periodLabel, tableFont);
		PdfPCell periodCell = new PdfPCell(period);
		periodCell.setBorderWidth(0);
		periodCell.setBorder(0);
		periodCell.setUseAscender(true);
		periodCell.setUseDescender(true);
		periodCell.setVerticalAlignment(Element.ALIGN_CENTER);
		periodCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		periodCell.setPaddingBottom(0);
		periodTable.addCell(periodCell);
		periodTable.setWidthPercentage(100);
		header.addElement(periodTable);

		headerTable.addCell(header);
		document.add(headerTable);
		// Adds the header block's height to the running offset that addChartImage later uses to
		// find the blank block.
		yPosition +=headerTable.getTotalHeight();


		tableFont = new Font(baseFont, 12, Font.BOLD);
		Paragraph line = new Paragraph("");
		Chunk linebreak = Chunk.NEWLINE;
		// The rule is 2 points thick, spans 100 percent of the text width, is drawn in the app's
		// black colour and has no vertical offset.
		LineSeparator lineSep = new LineSeparator(2f, 100, new BaseColor(mContext.getResources().getColor(R.color.black)), Element.ALIGN_CENTER, 0);
		line.add(new Chunk(lineSep));
		PdfPCell blankCell1 = new PdfPCell(line);
		blankCell1.setMinimumHeight(20.0f);
		document.add(line);


		// The column widths are relative, so equal values split the row in half: the company name
		// on the left and the right-aligned date on the right.
		final float[] inv_table = { 0.15f, 0.15f  };

		PdfPTable invoiceTable = new PdfPTable(inv_table);
		invoiceTable.setWidthPercentage(100);

		PdfPCell from = new PdfPCell();
		Paragraph companyName = new Paragraph(companyDao.getCompanyName(), tableFont);
		from.setPhrase(companyName);
		from.setMinimumHeight(20.0f);
		from.setBorder(Rectangle.NO_BORDER);
		from.setBorderWidth(1.0f);
		from.setLeading(1.0f,1.2f);
		from.setUseAscender(true);
		from.setUseDescender(true);
		from.setVerticalAlignment(Element.ALIGN_MIDDLE);
		from.setPaddingBottom(0);
		invoiceTable.addCell(from);

		PdfPCell date = new PdfPCell();
		// The date format comes from the Date_formatIndex preference, or 5 when that preference is
		// unset.
		Paragraph dateData = new Paragraph(AppUtils.formatDate(new Date(), prefs.getInt("Date_formatIndex", 5)), tableFont);
		date.setPhrase(dateData);
		date.setBorder(Rectangle.NO_BORDER);
		date.setUseAscender(true);
		date.setUseDescender(true);
		date.setBorderWidth(1.0f);
		date.setLeading(1.0f,1.2f);
		date.setHorizontalAlignment(Element.ALIGN_RIGHT);
		date.setVerticalAlignment(Element.ALIGN_MIDDLE);
		date.setPaddingBottom(0);
		invoiceTable.addCell(date);

		document.add(invoiceTable);
		if (showSignatureArea){
			// Each height added inside this block moves the computed chart position down by the
			// same amount.
			yPosition +=invoiceTable.getTotalHeight();
			Paragraph spacePara=new Paragraph("");
			PdfPCell spaceCell = new PdfPCell(spacePara);
			spaceCell.setMinimumHeight(20f);
			document.add(spaceCell);
			// yPosition counts the spacer's 20-point minimum height.
			yPosition+=spaceCell.getMinimumHeight();

			// blank area reserved for the chart image drawn on the first page
			float [] signatureWidths=new float[]{ 1.0f};
			PdfPTable sigentureTable=new PdfPTable(signatureWidths);
			sigentureTable.setWidthPercentage(100);
			Paragraph signatiureBlank=new Paragraph("");
			PdfPCell blankCell=new PdfPCell(signatiureBlank);
			blankCell.setBorder(Rectangle.NO_BORDER);
			// The block is 230 points high, which leaves room for the 200-point-high chart that
			// addChartImage scales to fit.
			blankCell.setMinimumHeight(230f);
			blankCell.setVerticalAlignment(Element.ALIGN_CENTER);
			blankCell.setHorizontalAlignment(Element.ALIGN_CENTER);
			sigentureTable.addCell(blankCell);
			document.add(sigentureTable);
			yPosition +=sigentureTable.getTotalHeight();
			// The block's own height is kept so addChartImage can work out where the block starts
			// and where its middle lies.
			tableHeight = sigentureTable.getTotalHeight();
		}

		document.add(new Paragraph("\n"));

		// Every entry in invoiceDetails becomes one table row, and the last entry is styled as the
		// closing row.
		addSummaryTable(mContext, document, invoiceDetails.size());
        // At this point onEndPage has run once for each finished page, but not yet for the last
        // page, which ends inside close(). pageCount therefore equals the number of pages, and it
        // is saved before close.
        prefsEditor.putInt("preview_pdf_pages", pageCount);
        prefsEditor.commit();

		document.close();
	}

	/**
	 * Draws the chart PNG at absolute coordinates on page one's direct content. It returns without
	 * drawing when the file is missing or Image.getInstance throws.
	 */
	private void addChartImage(PdfWriter writer, Document document) throws DocumentException {
		// 获取图表路径
		String imagePath = InvoiceFiles.getStorageRoot(application) + "/TinyInvoice/PDF/Reports_PDF/.SalesByQuarter.png";
		File file = new File(imagePath);

		if (!file.exists()) {
			return;
		}

		Image image = null;
		boolean flag=false;
		try {
			image	= Image.getInstance(imagePath);
			flag=true;
		} catch (Exception e) {
		}finally {
			if(flag) {
				Rectangle pageSize = PageSize.A4;

				// The A4 width is 595 points, so the target width is 595 - 80 = 515, matching the
				// 40-point side margins. The image is stretched to 515 by 200 whatever its own
				// aspect ratio.
				float targetWidth = pageSize.getWidth() - 80;
				float targetHeight = 200f;
				image.scaleAbsolute(targetWidth, targetHeight);

				float x = 40f;  // 左边距
				// PDF y runs up from the page bottom, so the top-down offset is subtracted from
				// the A4 height of 842. Worked example: with yPosition 400 and tableHeight 230,
				// the offset is 400 - 230 + 115 + 110 = 395, so y = 842 - 395 = 447 and the image
				// spans 447 to 647 from the bottom.
				float y = pageSize.getHeight() - (yPosition - tableHeight + (tableHeight / 2f) + 110f);
				image.setAbsolutePosition(x, y);

				// 添加图片
				PdfContentByte canvas = writer.getDirectContent();
				canvas.addImage(image);
				canvas.stroke();
			}
		}
	}

	/**
	 * Builds one six-column table, in equal widths, from the first sectionCount entries. With a
	 * count of 0 only the header row is written. With a count of 1 that single entry gets the
	 * bold, year-less styling of a last row.
	 */
	private void addSummaryTable(Context context, Document document, int sectionCount) throws DocumentException {
		PdfPTable headerTable = new PdfPTable( new float[]{1f, 1f, 1f, 1f, 1f, 1f});
		tableFont = new Font(baseFont, 13, Font.BOLD, BaseColor.BLACK);
		Paragraph quarter = new Paragraph(context.getResources().getString(R.string.quarter_caps).toUpperCase(), tableFont);
		PdfPCell quarterCell = new PdfPCell(quarter);
		quarterCell.setMinimumHeight(30);
		quarterCell.setBorder(Rectangle.NO_BORDER);
		// After NO_BORDER clears all sides, each positive per-side width turns that side back on.
		// This header cell draws all four sides, while the other header cells skip the left side,
		// so neighbouring cells share one vertical line.
		quarterCell.setBorderWidthLeft(1);
		quarterCell.setBorderWidthRight(1);
		quarterCell.setBorderWidthTop(1);
		quarterCell.setBorderWidthBottom(1);
		quarterCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		quarterCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
		quarterCell.setUseAscender(true);
		quarterCell.setUseDescender(true);
		quarterCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		quarterCell.setIndent(5);
		headerTable.addCell(quarterCell);
		headerTable.setWidthPercentage(100);


		Paragraph subToatal = new Paragraph(context.getResources().getString(R.string.sub_total).toUpperCase(), tableFont);
		PdfPCell subTotalCell = new PdfPCell(subToatal);
		subTotalCell.setUseAscender(true);
		subTotalCell.setBorder(Rectangle.NO_BORDER);
		subTotalCell.setUseDescender(true);
		subTotalCell.setBorderWidthRight(1);
		subTotalCell.setBorderWidthTop(1);
		subTotalCell.setBorderWidthBottom(1);
		subTotalCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
		subTotalCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		subTotalCell.setPaddingRight(5);
		subTotalCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		subTotalCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		headerTable.addCell(subTotalCell);
		headerTable.setWidthPercentage(100);

		PdfPCell taxCell = new PdfPCell(new Paragraph(context.getResources().getString(R.string.tax).toUpperCase(), tableFont));
		taxCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		taxCell.setUseAscender(true);
		taxCell.setBorder(Rectangle.NO_BORDER);
		taxCell.setUseDescender(true);
		taxCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		taxCell.setPaddingRight(5);
		taxCell.setBorderWidthRight(1);
		taxCell.setBorderWidthTop(1);
		taxCell.setBorderWidthBottom(1);
		taxCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
		taxCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		headerTable.addCell(taxCell);
		headerTable.setWidthPercentage(100);

		PdfPCell totalCell = new PdfPCell(new Paragraph(context.getResources().getString(R.string.total).toUpperCase(), tableFont));
		totalCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		totalCell.setUseAscender(true);
		totalCell.setBorder(Rectangle.NO_BORDER);
		totalCell.setUseDescender(true);
		totalCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		totalCell.setPaddingRight(5);
		totalCell.setBorderWidthRight(1);
		totalCell.setBorderWidthTop(1);
		totalCell.setBorderWidthBottom(1);
		totalCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
		totalCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		headerTable.addCell(totalCell);
		headerTable.setWidthPercentage(100);

		PdfPCell paidCell = new PdfPCell(new Paragraph(context.getResources().getString(R.string.paid).toUpperCase(), tableFont));
		paidCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		paidCell.setUseAscender(true);
		paidCell.setBorder(Rectangle.NO_BORDER);
		paidCell.setUseDescender(true);
		paidCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		paidCell.setPaddingRight(5);
		paidCell.setBorderWidthRight(1);
		paidCell.setBorderWidthTop(1);
		paidCell.setBorderWidthBottom(1);
		paidCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
		paidCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		headerTable.addCell(paidCell);
		headerTable.setWidthPercentage(100);

		Paragraph owed = new Paragraph(context.getResources().getString(R.string.owed_caps).toUpperCase(), tableFont);
		PdfPCell owedCell = new PdfPCell(owed);
		owedCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		owedCell.setUseAscender(true);
		owedCell.setUseDescender(true);
		owedCell.setBorder(Rectangle.NO_BORDER);
		owedCell.setBorderWidthRight(1);
		owedCell.setBorderWidthTop(1);
		owedCell.setBorderWidthBottom(1);
		owedCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
		owedCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		owedCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		owedCell.setPaddingRight(5);
		headerTable.addCell(owedCell);
		headerTable.setWidthPercentage(100);
		// Marking the first row as a header makes iText repeat it at the top of each page when the
		// table splits across pages.
		headerTable.setHeaderRows(1);
		String quarterName;
		String year;
		for (int i = 0; i < sectionCount ; i++) {
			// the last row is written in bold and without a year
			if (i==sectionCount - 1) {
				// Only this row's name goes through AppUtils.localizeName; the other rows print
				// the stored name followed by a comma and the year.
				quarterName = AppUtils.localizeName(context, invoiceDetails.get(i).getName());
				tableFont = new Font(baseFont, 13, Font.BOLD, new BaseColor(ContextCompat.getColor(context, R.color.black)));
				year="";
			}else {
				quarterName = invoiceDetails.get(i).getName();
				tableFont = new Font(baseFont, 11, Font.NORMAL, new BaseColor(ContextCompat.getColor(context, R.color.black)));
				year=","+invoiceDetails.get(i).getYear();
			}
			// Only the first cell of a body row draws a left border, and body cells draw no top
			// border. Each row therefore adds just its bottom line and relies on the row above for
			// its top edge.
			PdfPCell cell= new PdfPCell(new Paragraph(quarterName + year, tableFont));
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setMinimumHeight(30);
			cell.setPaddingBottom(5);
			cell.setPaddingTop(5);
			cell.setBorderWidth(0f);
			cell.setBorderWidthRight(1f);
			cell.setBorderWidthLeft(1f);
			cell.setBorderWidthBottom(1f);
			cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			cell.setLeading(1.0f,1.2f);
			cell.setUseAscender(true);
			cell.setUseDescender(true);
			cell.setPaddingLeft(5);
			cell.setPaddingRight(5);
			headerTable.addCell(cell);
			headerTable.setWidthPercentage(100);

			// Each amount goes through Double.valueOf, then AppUtils.formatAmount, then
			// AppUtils.formatCurrency with the stored currency symbol. The five amount cells
			// repeat this with the subtotal, tax, sales, paid and owed getters.
			PdfPCell cell1 = new PdfPCell(new Paragraph(AppUtils.formatCurrency( currencySymbol,AppUtils.formatAmount(Double.valueOf(invoiceDetails.get(i).getSubtotal()))), tableFont));
			cell1.setBorder(Rectangle.NO_BORDER);
			cell1.setLeading(1.0f,1.2f);
			cell1.setUseAscender(true);
			cell1.setUseDescender(true);
			cell1.setBorderWidthRight(1f);
			cell1.setBorderWidthBottom(1f);
			cell1.setPaddingLeft(5);
			cell1.setPaddingRight(5);
			cell1.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			headerTable.addCell(cell1);
			headerTable.setWidthPercentage(100);

			PdfPCell cell2 = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currencySymbol,
					AppUtils.formatAmount(Double.valueOf(invoiceDetails.get(i).getTax()))), tableFont));
			cell2.setBorder(Rectangle.NO_BORDER);
			cell2.setLeading(1.0f,1.2f);
			cell2.setUseAscender(true);
			cell2.setUseDescender(true);
			cell2.setBorderWidthRight(1f);
			cell2.setBorderWidthBottom(1f);
			cell2.setPaddingLeft(5);
			cell2.setPaddingRight(5);
			cell2.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
			headerTable.addCell(cell2);
			headerTable.setWidthPercentage(100);

			PdfPCell cell3 = new PdfPCell(new Paragraph(AppUtils.formatCurrency( currencySymbol,
					AppUtils.formatAmount(Double.valueOf(invoiceDetails.get(i).getSales()))), tableFont));
			cell3.setBorder(Rectangle.NO_BORDER);
			cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell3.setUseAscender(true);
			cell3.setUseDescender(true);
			cell3.setLeading(1.0f,1.2f);
			cell3.setBorderWidthRight(1f);
			cell3.setBorderWidthBottom(1f);
			cell3.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			cell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell3.setPaddingLeft(5);
			cell3.setPaddingRight(5);
			headerTable.addCell(cell3);
			headerTable.setWidthPercentage(100);

			PdfPCell cell4 = new PdfPCell(new Paragraph(AppUtils.formatCurrency( currencySymbol,
					AppUtils.formatAmount(Double.valueOf(invoiceDetails.get(i).getPaid()))), tableFont));
			cell4.setBorder(Rectangle.NO_BORDER);
			cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell4.setUseAscender(true);
			cell4.setUseDescender(true);
			cell4.setLeading(1.0f,1.2f);
			cell4.setBorderWidthRight(1f);
			cell4.setBorderWidthBottom(1f);
			cell4.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			cell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell4.setPaddingLeft(5);
			cell4.setPaddingRight(5);
			headerTable.addCell(cell4);
			headerTable.setWidthPercentage(100);


			PdfPCell cell5 = new PdfPCell(new Paragraph(AppUtils.formatCurrency( currencySymbol,
					AppUtils.formatAmount(Double.valueOf(invoiceDetails.get(i).getOwed()))), tableFont));
			cell5.setBorder(Rectangle.NO_BORDER);
			cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell5.setUseAscender(true);
			cell5.setUseDescender(true);
			cell5.setLeading(1.0f,1.2f);
			cell5.setBorderWidthRight(1f);
			cell5.setBorderWidthBottom(1f);
			cell5.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			cell5.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell5.setPaddingLeft(5);
			cell5.setPaddingRight(5);
			headerTable.addCell(cell5);
			headerTable.setWidthPercentage(100);
		}

		document.add(headerTable);
	}

	@Override
	public void onOpenDocument(PdfWriter writer, Document document) {
		try {
			// The template is created once per document and shared by all pages.
			// ExceptionConverter rethrows any failure as an unchecked exception, because this
			// callback cannot throw checked ones.
			pageNumberTemplate = writer.getDirectContent().createTemplate(100, 100);
		} catch (Exception e) {
			throw new ExceptionConverter(e);
		}
	}

	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		if (writer.getPageNumber() == 1) {
			try {
				if(showSignatureArea) {
					addChartImage(writer, document);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The "n / " text starts at the horizontal centre of the page rather than being centred on
		// it. Its width, measured in the same font and size, places the template directly after
		// the slash. The baseline sits at y = 20, inside the 50-point bottom margin.
		String text = writer.getPageNumber() + " / ";
		float width = baseFont.getWidthPoint(text, 12f);
		PdfContentByte cb = writer.getDirectContent();
		cb.saveState();
		cb.beginText();
		cb.moveText(document.getPageSize().getWidth() / 2, 20);
		cb.setFontAndSize(baseFont, 12f);
		cb.showText(text);
		cb.endText();
		cb.addTemplate(pageNumberTemplate, document.getPageSize().getWidth() / 2 + width, 20);
		cb.restoreState();
		pageCount++;
	}

	@Override
	public void onCloseDocument(PdfWriter writer, Document document) {
		pageNumberTemplate.beginText();
		pageNumberTemplate.moveText(0 , 0);
		pageNumberTemplate.setFontAndSize(baseFont, 12f);
		pageNumberTemplate.showText(writer.getPageNumber() + "" );
		pageNumberTemplate.endText();
	}

}
