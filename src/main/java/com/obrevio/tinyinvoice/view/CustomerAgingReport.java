/*
 * Builds an A4 PDF aging report of client balances with iText and serves as its own page-event
 * handler to stamp "page / total" footers. generatePdf opens the document, which makes iText call
 * onOpenDocument to create the shared footer template. It then adds the title, a rule, a
 * company-name-and-date row and the seven-column client table from addCustomerTable. Each finished
 * page fires onEndPage, which draws its page number, places the template and bumps pageCount, and
 * onCloseDocument fills the template last. The output path and page count are saved under the
 * preview_pdf_path and preview_pdf_pages keys of the "tinyinvoice" preferences.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.SalesClientDao;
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

public class CustomerAgingReport extends PdfPageEventHelper{
	/**
	 * Created once in onOpenDocument and drawn into every page footer by onEndPage; its text is
	 * only written in onCloseDocument, so every footer shows the same total.
	 */
	public PdfTemplate pageNumberTemplate;
	/**
	 * Every font in the report, including the footer text, is derived from this one.
	 */
	private BaseFont baseFont;
	/**
	 * Working font that is overwritten at each stage (24pt title, 12pt headings, 11pt or 13pt
	 * rows), so whatever set it last decides the look of the next cell built.
	 */
	private Font titleFont;
	private String currency;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Starts at 1 and grows by one per finished page; generatePdf reads it before close, when all
	 * but the last page have ended, so at that moment it equals the total page count.
	 */
	private int pageCount = 1;
	private ArrayList<SalesClientDao> clients;
	private CompanyDao companyDao;
	private MyApplication application;
	/**
	 * Loads the font with Identity-H encoding and reads the currency symbol (default "$") up
	 * front; both sit in the same try, so a font-loading failure is only printed and also leaves
	 * currency unset.
	 */
	public CustomerAgingReport(Context context,ArrayList<SalesClientDao> clients,MyApplication application) {
		prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		try {
			baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf",
					BaseFont.IDENTITY_H, false);
			currency = prefs.getString("setting_currency", "$");
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.clients = clients;
		this.application = application;
		companyDao = application.getCompanyDao();
	}

	/**
	 * Adds a full-width seven-column table: client name at relative width 1.6, then six
	 * right-aligned money columns (total, current due, four past-due buckets) at 1 each. Rows are
	 * read from clients by index, so clientListSize must not exceed that list's size.
	 */
	private void addCustomerTable(Context context,Document document,int clientListSize) throws DocumentException {
		PdfPTable customertable = new PdfPTable(new float[]{1.6f,1f,1f,1f,1f,1f,1f});
		titleFont = new Font(baseFont,12,Font.BOLD, BaseColor.BLACK);
		Paragraph customer = new Paragraph(context.getResources().getString(R.string.customer_caps).toUpperCase(),titleFont);
		PdfPCell customerCell = new PdfPCell(customer);
		customerCell.setMinimumHeight(30);
		// setBorder(0) clears every side, and each later per-side width call switches its side
		// back on, so only sides set after it are drawn; this first heading cell alone gets a left
		// edge, while the others draw top, right and bottom so adjoining vertical lines are not
		// doubled.
		customerCell.setBorder(0);
		customerCell.setBorderWidthLeft(1f);
		customerCell.setBorderWidthRight(1f);
		customerCell.setBorderWidthTop(1f);
		customerCell.setBorderWidthBottom(1f);
		customerCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		customerCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context,R.color.reports_pdf_salesbyitem_backgroud)));
		customerCell.setUseAscender(true);
		customerCell.setUseDescender(true);
		customerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		customerCell.setIndent(5);
		customertable.addCell(customerCell);
		customertable.setWidthPercentage(100);

		Paragraph total = new Paragraph(context.getResources().getString(R.string.total).toUpperCase(),titleFont);
		PdfPCell totalCell = new PdfPCell(total);
		totalCell.setBorderWidthRight(1f);
		// Because setBorder(0) comes after the first setBorderWidthRight, that call is undone and
		// the repeated one two lines down is what keeps the right edge.
		totalCell.setBorder(0);
		totalCell.setBorderWidthTop(1f);
		totalCell.setBorderWidthRight(1f);
		totalCell.setBorderWidthBottom(1f);
		totalCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context,R.color.reports_pdf_salesbyitem_backgroud)));
		totalCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		totalCell.setUseAscender(true);
		totalCell.setUseDescender(true);
		totalCell.setPaddingRight(5);
		totalCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		totalCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		customertable.addCell(totalCell);
		customertable.setWidthPercentage(100);

		Paragraph cdue = new Paragraph(context.getResources().getString(R.string.currentdue).toUpperCase(),titleFont);
		PdfPCell cduecell = new PdfPCell(cdue);
		cduecell.setUseAscender(true);
		cduecell.setBorder(0);
		cduecell.setUseDescender(true);
		cduecell.setBorderWidthRight(1f);
		cduecell.setBorderWidthTop(1f);
		cduecell.setBorderWidthBottom(1f);
		cduecell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context,R.color.reports_pdf_salesbyitem_backgroud)));
		cduecell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		cduecell.setPaddingRight(5);
		cduecell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cduecell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		customertable.addCell(cduecell);
		customertable.setWidthPercentage(100);

		PdfPCell pdue1 = new PdfPCell(new Paragraph(context.getResources().getString(R.string.duepast1).toUpperCase(),titleFont));
		pdue1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		pdue1.setUseAscender(true);
		pdue1.setBorder(0);
		pdue1.setUseDescender(true);
		pdue1.setVerticalAlignment(Element.ALIGN_MIDDLE);
		pdue1.setPaddingRight(5);
		pdue1.setBorderWidthRight(1f);
		pdue1.setBorderWidthTop(1f);
		pdue1.setBorderWidthBottom(1f);
		pdue1.setBackgroundColor(new BaseColor(ContextCompat.getColor(context,R.color.reports_pdf_salesbyitem_backgroud)));
		pdue1.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		customertable.addCell(pdue1);
		customertable.setWidthPercentage(100);

		PdfPCell pdue2 = new PdfPCell(new Paragraph(context.getResources().getString(R.string.duepast2).toUpperCase(),titleFont));
		pdue2.setHorizontalAlignment(Element.ALIGN_RIGHT);
		pdue2.setUseAscender(true);
		pdue2.setBorder(0);
		pdue2.setUseDescender(true);
		pdue2.setVerticalAlignment(Element.ALIGN_MIDDLE);
		pdue2.setPaddingRight(5);
		pdue2.setBorderWidthRight(1f);
		pdue2.setBorderWidthTop(1f);
		pdue2.setBorderWidthBottom(1f);
		pdue2.setBackgroundColor(new BaseColor(ContextCompat.getColor(context,R.color.reports_pdf_salesbyitem_backgroud)));
		pdue2.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		customertable.addCell(pdue2);
		customertable.setWidthPercentage(100);

		PdfPCell pdue3 = new PdfPCell(new Paragraph(context.getResources().getString(R.string.duepast3).toUpperCase(),titleFont));
		pdue3.setHorizontalAlignment(Element.ALIGN_RIGHT);
		pdue3.setUseAscender(true);
		pdue3.setBorder(0);
		pdue3.setUseDescender(true);
		pdue3.setVerticalAlignment(Element.ALIGN_MIDDLE);
		pdue3.setPaddingRight(5);
		pdue3.setBorderWidthRight(1f);
		pdue3.setBorderWidthTop(1f);
		pdue3.setBorderWidthBottom(1f);
		pdue3.setBackgroundColor(new BaseColor(ContextCompat.getColor(context,R.color.reports_pdf_salesbyitem_backgroud)));
		pdue3.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		customertable.addCell(pdue3);
		customertable.setWidthPercentage(100);

		PdfPCell pdue4 = new PdfPCell(new Paragraph(context.getResources().getString(R.string.duepast4).toUpperCase(),titleFont));
		pdue4.setHorizontalAlignment(Element.ALIGN_RIGHT);
		pdue4.setUseAscender(true);
		pdue4.setUseDescender(true);
		pdue4.setBorder(0);
		pdue4.setBorderWidthRight(1f);
		pdue4.setBorderWidthTop(1f);
		pdue4.setBorderWidthBottom(1f);
		pdue4.setBackgroundColor(new BaseColor(ContextCompat.getColor(context,R.color.reports_pdf_salesbyitem_backgroud)));
		pdue4.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		pdue4.setVerticalAlignment(Element.ALIGN_MIDDLE);
		pdue4.setPaddingRight(5);
		customertable.addCell(pdue4);
		customertable.setWidthPercentage(100);

		// Marks the heading as a header row so iText repeats it at the top of every page the table
		// spans; with no clients the table holds only the heading and no header row is set.
		if (clientListSize > 0){
			customertable.setHeaderRows(1);
		}

		for (int i = 0; i<clientListSize; i++){

			String clientName;
			// the last entry is printed larger and in bold
			if (i == clientListSize-1){
				// Only the last entry's name goes through AppUtils.formatClientName; the others
				// are printed as stored. With three clients, indexes 0 and 1 use 11pt normal and
				// index 2 uses 13pt bold.
				clientName = AppUtils.formatClientName(context, clients.get(i).getClientName());
				titleFont = new Font(baseFont,13,Font.BOLD, new BaseColor(ContextCompat.getColor(context,R.color.black)));
			}else{
				clientName = clients.get(i).getClientName();
				titleFont = new Font(baseFont,11,Font.NORMAL, new BaseColor(ContextCompat.getColor(context,R.color.black)));
			}

			PdfPCell customerName = new PdfPCell(new Paragraph(clientName, titleFont));
			customerName.setVerticalAlignment(Element.ALIGN_MIDDLE);
			customerName.setMinimumHeight(30);
			customerName.setPaddingBottom(5);
			customerName.setPaddingTop(5);
			customerName.setBorderWidth(0);
			// Name cells draw left, right and bottom edges but no top, since the bottom edge of
			// the row above (or of the heading) already closes the box.
			customerName.setBorderWidthRight(1f);
			customerName.setBorderWidthLeft(1f);
			customerName.setBorderWidthBottom(1f);
			customerName.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			customerName.setLeading(1,1.2f);
			customerName.setUseAscender(true);
			customerName.setUseDescender(true);
			customerName.setPaddingLeft(5);
			customerName.setPaddingRight(5);
			customertable.addCell(customerName);
			customertable.setWidthPercentage(100);

			// Each amount goes through Double.valueOf, is rounded by AppUtils.roundAmount and is
			// formatted with the stored currency symbol by AppUtils.formatCurrency; the same steps
			// repeat for all six money columns.
			String qt = AppUtils.formatCurrency(currency, AppUtils.roundAmount(Double.valueOf(clients.get(i).getClientTotalSales())));
			PdfPCell totalSales = new PdfPCell(new Paragraph(qt,titleFont));
			totalSales.setBorder(0);
			totalSales.setLeading(1,1.2f);
			totalSales.setUseAscender(true);
			totalSales.setUseDescender(true);
			totalSales.setBorderWidthRight(1f);
			totalSales.setBorderWidthBottom(1f);
			totalSales.setPaddingLeft(5);
			totalSales.setPaddingRight(5);
			totalSales.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			totalSales.setVerticalAlignment(Element.ALIGN_MIDDLE);
			totalSales.setHorizontalAlignment(Element.ALIGN_RIGHT);
			customertable.addCell(totalSales);
			customertable.setWidthPercentage(100);

			String due = AppUtils.formatCurrency(currency, AppUtils.roundAmount(Double.valueOf(clients.get(i).getDueCurrent())));
			PdfPCell currentDue = new PdfPCell(new Paragraph(due,titleFont));
			currentDue.setBorder(0);
			currentDue.setLeading(1,1.2f);
			currentDue.setUseAscender(true);
			currentDue.setUseDescender(true);
			currentDue.setBorderWidthRight(1f);
			currentDue.setBorderWidthBottom(1f);
			currentDue.setPaddingLeft(5);
			currentDue.setPaddingRight(5);
			currentDue.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			currentDue.setVerticalAlignment(Element.ALIGN_MIDDLE);
			currentDue.setHorizontalAlignment(Element.ALIGN_RIGHT);
			customertable.addCell(currentDue);
			customertable.setWidthPercentage(100);

			String duepast1 = AppUtils.formatCurrency(currency, AppUtils.roundAmount(Double.valueOf(clients.get(i).getDuePast1())));
			PdfPCell duePast1 = new PdfPCell(new Paragraph(duepast1,titleFont));
			duePast1.setBorder(0);
			duePast1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			duePast1.setUseAscender(true);
			duePast1.setUseDescender(true);
			duePast1.setLeading(1,1.2f);
			duePast1.setBorderWidthRight(1f);
			duePast1.setBorderWidthBottom(1f);
			duePast1.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			duePast1.setVerticalAlignment(Element.ALIGN_MIDDLE);
			duePast1.setPaddingLeft(5);
			duePast1.setPaddingRight(5);
			customertable.addCell(duePast1);
			customertable.setWidthPercentage(100);

			String duepast2 = AppUtils.formatCurrency(currency, AppUtils.roundAmount(Double.valueOf(clients.get(i).getDuePast2())));
			PdfPCell duePast2 = new PdfPCell(new Paragraph(duepast2,titleFont));
			duePast2.setBorder(0);
			duePast2.setHorizontalAlignment(Element.ALIGN_RIGHT);
			duePast2.setUseAscender(true);
			duePast2.setUseDescender(true);
			duePast2.setLeading(1,1.2f);
			duePast2.setBorderWidthRight(1f);
			duePast2.setBorderWidthBottom(1f);
			duePast2.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			duePast2.setVerticalAlignment(Element.ALIGN_MIDDLE);
			duePast2.setPaddingLeft(5);
			duePast2.setPaddingRight(5);
			customertable.addCell(duePast2);
			customertable.setWidthPercentage(100);

			String duepast3 = AppUtils.formatCurrency(currency, AppUtils.roundAmount(Double.valueOf(clients.get(i).getDuePast3())));
			PdfPCell duePast3 = new PdfPCell(new Paragraph(duepast3,titleFont));
			duePast3.setBorder(0);
			duePast3.setHorizontalAlignment(Element.ALIGN_RIGHT);
			duePast3.setUseAscender(true);
			duePast3.setUseDescender(true);
			duePast3.setLeading(1,1.2f);
			duePast3.setBorderWidthRight(1f);
			duePast3.setBorderWidthBottom(1f);
			duePast3.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			duePast3.setVerticalAlignment(Element.ALIGN_MIDDLE);
			duePast3.setPaddingLeft(5);
			duePast3.setPaddingRight(5);
			customertable.addCell(duePast3);
			customertable.setWidthPercentage(100);

			String pastdue4 = AppUtils.formatCurrency(currency, AppUtils.roundAmount(Double.valueOf(clients.get(i).getDuePast4())));
			PdfPCell duePast4 = new PdfPCell(new Paragraph(pastdue4,titleFont));
			duePast4.setBorder(0);
			duePast4.setHorizontalAlignment(Element.ALIGN_RIGHT);
			duePast4.setUseAscender(true);
			duePast4.setUseDescender(true);
			duePast4.setLeading(1,1.2f);
			duePast4.setBorderWidthRight(1f);
			duePast4.setBorderWidthBottom(1f);
			duePast4.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			duePast4.setVerticalAlignment(Element.ALIGN_MIDDLE);
			duePast4.setPaddingLeft(5);
			duePast4.setPaddingRight(5);
			customertable.addCell(duePast4);
			customertable.setWidthPercentage(100);

		}

		// The table is added in one piece after all rows are built, so page breaks inside it
		// happen during this call and fire onEndPage from here.
		document.add(customertable);
	}

	/**
	 * Writes the report to a fixed file under the storage root, replacing any earlier one; the
	 * parent folders must already exist or the FileOutputStream constructor throws
	 * FileNotFoundException.
	 */
	@SuppressLint("DefaultLocale")
	public void generatePdf(Context context) throws DocumentException, FileNotFoundException {
		Rectangle pageSize = new Rectangle(PageSize.A4);
		pageSize.setBackgroundColor(BaseColor.WHITE);
		// Margins are left 30, right 30, top 40 and bottom 50 points; the 50-point bottom keeps
		// body content clear of the footer drawn at y = 20.
		Document document = new Document(pageSize,30,30,40,50);

		FileOutputStream output = new FileOutputStream(InvoiceFiles.getStorageRoot(application)+"/TinyInvoice/PDF/Reports_PDF/CustomerAging.pdf");

		// The path is committed to preferences before any content is written, so it is recorded
		// even if a later step throws.
		prefsEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(application)+"/TinyInvoice/PDF/Reports_PDF/CustomerAging.pdf");
		prefsEditor.commit();

		PdfWriter pdfWriter = PdfWriter.getInstance(document,output);
		// Registering this object before document.open() is what makes open() call onOpenDocument;
		// reversing the two would leave pageNumberTemplate null when the first page ends.
		pdfWriter.setPageEvent(this);
		document.open();

		PdfPTable top =new PdfPTable(new float[]{1.0f});

		PdfPCell baseInformation = new PdfPCell();
		baseInformation.setBorder(0);
		baseInformation.setUseAscender(true);
		baseInformation.setUseDescender(true);
		baseInformation.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		baseInformation.setVerticalAlignment(PdfPCell.ALIGN_CENTER);

		titleFont = new Font(baseFont,24,Font.BOLD);
		// The title sits in a one-cell table nested inside a borderless cell of the one-column
		// table top, both at full width, so it is centred across the page.
		PdfPTable table = new PdfPTable(1);

		Paragraph p1 = new Paragraph(context.getResources().getString(R.string.sales_by_aging).toUpperCase(),titleFont);
		PdfPCell title = new PdfPCell(p1);
		title.setBorderWidth(0);
		title.setUseAscender(true);
		title.setUseDescender(true);
		title.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
		title.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		table.addCell(title);
		table.setWidthPercentage(100);

		baseInformation.addElement(table);

		top.addCell(baseInformation);
		top.setWidthPercentage(100);
		document.add(top);

		titleFont = new Font(baseFont,12,Font.BOLD);

		Paragraph p2 = new Paragraph("");
		// LineSeparator arguments are 2pt thick, 100 percent of the width, black, centred and with
		// no vertical offset, giving a full-width rule under the title.
		p2.add(new Chunk(new LineSeparator(2f, 100, new BaseColor(context.getResources().getColor(R.color.black)), Element.ALIGN_CENTER, 0)));
		PdfPCell c2 = new PdfPCell(p2);
		c2.setMinimumHeight(20);
		document.add(p2);

		// Two equal columns (0.15 to 0.15): company name on the left, today's date on the right,
		// formatted with the saved date-format index, which defaults to 5 when none is stored.
		PdfPTable bdi = new PdfPTable(new float[]{0.15f,0.15f});
		bdi.setWidthPercentage(100);

		PdfPCell bdiFirst = new PdfPCell();
		Paragraph bdiFirstP = new Paragraph(companyDao.getCompanyName(),titleFont);
		bdiFirst.setPhrase(bdiFirstP);
		bdiFirst.setMinimumHeight(20);
		bdiFirst.setBorder(0);
		bdiFirst.setBorderWidth(1);
		bdiFirst.setLeading(1,1.2f);
		bdiFirst.setUseAscender(true);
		bdiFirst.setUseDescender(true);
		bdiFirst.setVerticalAlignment(Element.ALIGN_MIDDLE);
		bdiFirst.setPaddingBottom(0);
		bdi.addCell(bdiFirst);

		PdfPCell bdiSec = new PdfPCell();
		Paragraph bdiSecF = new Paragraph(AppUtils.formatDate(new Date(), prefs.getInt("Date_formatIndex", 5)),titleFont);
		bdiSec.setPhrase(bdiSecF);
		bdiSec.setBorder(0);
		bdiSec.setUseAscender(true);
		bdiSec.setUseDescender(true);
		bdiSec.setBorderWidth(1);
		bdiSec.setLeading(1,1.2f);
		bdiSec.setHorizontalAlignment(Element.ALIGN_RIGHT);
		bdiSec.setVerticalAlignment(Element.ALIGN_MIDDLE);
		bdiSec.setPaddingBottom(0);
		bdi.addCell(bdiSec);

		document.add(bdi);


		Paragraph p3 = new Paragraph("\n");
		document.add(p3);


		addCustomerTable(context,document,clients.size());

		// Saved before close(): every page but the last has fired onEndPage by now, so pageCount
		// (1 plus pages ended) equals the page total. A three-page report has ended two pages here
		// and stores 3; moving this after close() would store one more.
		prefsEditor.putInt("preview_pdf_pages", pageCount);
		prefsEditor.commit();

		// close() ends the last page, firing onEndPage once more, and then calls onCloseDocument,
		// which fills the footer template.
		document.close();
	}

	// The total page count is only known once the document closes; it is written into the shared footer template.
	@Override
	public void onCloseDocument(PdfWriter writer, Document document) {
		// Every footer shows this one template, so text written here appears on all pages at once;
		// it uses the same font and size as onEndPage so the number matches the "n / " text beside
		// it.
		pageNumberTemplate.beginText();
		pageNumberTemplate.moveText(0, 0);
		pageNumberTemplate.setFontAndSize(baseFont,12);
		pageNumberTemplate.showText(writer.getPageNumber()+"");
		pageNumberTemplate.endText();
	}

	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		// Draws "n / " starting at the horizontal centre, 20 points above the bottom edge, then
		// places the template right after it; len is that text's width at 12pt. On A4 (595 points
		// wide) the text starts at x = 297.5 and the total at 297.5 + len.
		String footText = writer.getPageNumber() + " / ";
		float len = baseFont.getWidthPoint(footText, 12);
		PdfContentByte pcb = writer.getDirectContent();
		// saveState and restoreState keep the text state set here from leaking into other content
		// written to the same direct layer.
		pcb.saveState();
		pcb.beginText();

		pcb.moveText(document.getPageSize().getWidth() / 2f, 20);
		pcb.setFontAndSize(baseFont, 12);
		pcb.showText(footText);
		pcb.endText();

		pcb.addTemplate(pageNumberTemplate, document.getPageSize().getWidth() / 2f + len, 20);

		pcb.restoreState();

		pageCount++;
	}

	@Override
	public void onOpenDocument(PdfWriter writer, Document document) {
		try {
			// Runs once from document.open(), reserving a 100 by 100 point area for the total; the
			// checked exception is wrapped in iText's unchecked ExceptionConverter because this
			// override cannot declare it.
			pageNumberTemplate = writer.getDirectContent().createTemplate(100, 100);
		} catch (Exception e) {
			throw new ExceptionConverter(e);
		}
	}
}
