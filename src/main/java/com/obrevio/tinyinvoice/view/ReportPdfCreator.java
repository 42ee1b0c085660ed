/*
 * Turns a list of expenses into an A4 expense-journal PDF and also serves as its own iText
 * page-event handler for "n / total" footers. createPdf opens a writer on a fixed path under the
 * storage root and registers this object as the page event. It then writes a title, the caller's
 * subtitle, a rule, and a line with the company name and today's date, and finally calls
 * addExpenseTable for every expense. onOpenDocument creates the footer template, onEndPage draws
 * the page number next to it on each page, and onCloseDocument fills it with the total. The output
 * path and a page counter are saved to the "tinyinvoice" preferences for the preview screen.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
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

public class ReportPdfCreator extends PdfPageEventHelper {

	/**
	 * Loaded once in the constructor. Every Font, the footer text and the page-total template use
	 * it.
	 */
	private BaseFont baseFont;
	/**
	 * Reassigned before each block of text, so its value depends on which step ran last. The table
	 * code sets it again for every row.
	 */
	private Font titleFont;

	/**
	 * A single template shared by all pages. Each footer places it, and it is filled only once, in
	 * onCloseDocument, so every page shows the same total.
	 */
	public PdfTemplate pageNumberTemplate;
	private float maxRows = 40 ;

	private String currencySymbol;

	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;


	private float offsetY = 0.0f;
	/**
	 * Printed centered under the title in createPdf.
	 */
	private String subtitle = "";

	/**
	 * Starts at 1 and goes up by one in each onEndPage. createPdf saves it under
	 * "preview_pdf_pages".
	 */
	private int pageCount = 1;
	/**
	 * Rows are read by index from 0 to count-1, so the list must hold at least as many entries as
	 * the count passed to addExpenseTable.
	 */
	private ArrayList<ExpensesDao> expenses;
	private MyApplication application;
	/**
	 * Fetched once from the application and supplies the company name on the header line.
	 */
	private CompanyDao companyDao;

	public ReportPdfCreator(Context context,ArrayList<ExpensesDao> expenses, String subtitle, MyApplication application) {
		
		// The "tinyinvoice" preferences supply the currency symbol and date format, and later
		// receive the preview path and page count from createPdf.
		preferences = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();

		try {
			// IDENTITY_H writes text as glyph ids by Unicode identity, so any character the font
			// contains can appear in the report.
			baseFont = BaseFont.createFont(
					"assets/fonts/yangwen.ttf",
					BaseFont.IDENTITY_H, false);
			// Falls back to "$" when no currency has been saved. The symbol prefixes every total,
			// tax and tip cell.
			this.currencySymbol = preferences.getString("setting_currency", "$");
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		this.expenses = expenses;
		this.application = application;
		this.subtitle= subtitle;
		// application must not be null here, because its company DAO is read straight away.
		companyDao = application.getCompanyDao();
	}

	/**
	 * Builds one seven-column table: a header row of upper-cased labels, then one row per expense
	 * for indexes 0 to count-1. The whole table is added to the document in one call. PdfPTable
	 * starts a new row after every seventh cell, so each row must add exactly seven cells in
	 * column order.
	 */
	private void addExpenseTable(Context context, Document document, int count) throws DocumentException {
		// The relative widths are equal, so each column gets one seventh of the table width.
		// setWidthPercentage(100) makes that width span the full space between the page margins.
		float[] tableWidth={1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,1.0f};
		PdfPTable table = new PdfPTable(tableWidth);

		titleFont = new Font(baseFont, 13, Font.BOLD, BaseColor.BLACK);

		String  data = context.getResources().getString(R.string.date_caps).toUpperCase();
		
		Paragraph datePara = new Paragraph(data, titleFont);
		PdfPCell dateCell = new PdfPCell(datePara);
		// A row is as tall as its tallest cell, so a 30pt minimum on the first cell alone makes
		// the whole header row at least 30pt high.
		dateCell.setMinimumHeight(30.0f);
		// NO_BORDER clears every side, and the widths set next turn sides back on one at a time.
		// Only this first column gets a left edge; the other header cells draw right, top and
		// bottom, so vertical lines are not doubled between neighbouring cells.
		dateCell.setBorder(Rectangle.NO_BORDER);
		dateCell.setBorderWidthLeft(1);
		dateCell.setBorderWidthRight(1);
		dateCell.setBorderWidthTop(1);
		dateCell.setBorderWidthBottom(1);
		dateCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		dateCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
		// With ascender and descender on, iText measures the real glyph extents, so vertical
		// middle alignment centers the visible text and not its leading.
		dateCell.setUseAscender(true);
		dateCell.setUseDescender(true);
		dateCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		dateCell.setIndent(5f);
		table.addCell(dateCell);		
		table.setWidthPercentage(100.0f);		
		
		
		data = context.getResources().getString(R.string.category_caps).toUpperCase();
		Paragraph categoryPara = new Paragraph( data,  titleFont);
		PdfPCell  categoryCell = new PdfPCell(categoryPara);
		categoryCell.setUseAscender(true);
		categoryCell.setBorder(Rectangle.NO_BORDER);
		categoryCell.setUseDescender(true);
		categoryCell.setBorderWidthRight(1);
		categoryCell.setBorderWidthTop(1);
		categoryCell.setBorderWidthBottom(1);
		categoryCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
		categoryCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		categoryCell.setPaddingRight(5);
		categoryCell.setVerticalAlignment(Element.ALIGN_MIDDLE); 
		categoryCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(categoryCell);	
		table.setWidthPercentage(100.0f);
		
		data = context.getResources().getString(R.string.vendor_caps).toUpperCase();
		PdfPCell  vendorCell = new PdfPCell(new Paragraph( data,  titleFont));
		vendorCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		vendorCell.setUseAscender(true);
		vendorCell.setBorder(Rectangle.NO_BORDER);
		vendorCell.setUseDescender(true);
		vendorCell.setVerticalAlignment(Element.ALIGN_MIDDLE); 
		vendorCell.setPaddingRight(5);
		vendorCell.setBorderWidthRight(1);
		vendorCell.setBorderWidthTop(1);
		vendorCell.setBorderWidthBottom(1);
		vendorCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
		vendorCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		table.addCell(vendorCell);	
		table.setWidthPercentage(100.0f);		
		
		data = context.getResources().getString(R.string.description_caps).toUpperCase();
		PdfPCell  descriptionCell = new PdfPCell(new Paragraph( data,  titleFont));
		descriptionCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		descriptionCell.setUseAscender(true);
		descriptionCell.setBorder(Rectangle.NO_BORDER);
		descriptionCell.setUseDescender(true);
		descriptionCell.setVerticalAlignment(Element.ALIGN_MIDDLE); 
		descriptionCell.setPaddingRight(5);
		descriptionCell.setBorderWidthRight(1);
		descriptionCell.setBorderWidthTop(1);
		descriptionCell.setBorderWidthBottom(1);
		descriptionCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
		descriptionCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		table.addCell(descriptionCell);	
		table.setWidthPercentage(100.0f);
		
		
		
		Paragraph totalPara = new Paragraph( context.getResources().getString(R.string.toatl_caps).toUpperCase() , titleFont);
		PdfPCell  totalCell = new PdfPCell(totalPara);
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
		table.addCell(totalCell);	
		table.setWidthPercentage(100.0f);
		
		
		data = context.getResources().getString(R.string.tax_caps).toUpperCase();
		PdfPCell  taxCell = new PdfPCell(new Paragraph( data,  titleFont));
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
		table.addCell(taxCell);	
		table.setWidthPercentage(100.0f);		

		data = context.getResources().getString(R.string.tip).toUpperCase();		
		
		PdfPCell tipCell = new PdfPCell(new Paragraph(data , titleFont));
		tipCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tipCell.setUseAscender(true);
		tipCell.setUseDescender(true);
		tipCell.setBorder(Rectangle.NO_BORDER);
		tipCell.setBorderWidthRight(1);
		tipCell.setBorderWidthTop(1);
		tipCell.setBorderWidthBottom(1);
		tipCell.setBackgroundColor(new BaseColor(ContextCompat.getColor(context, R.color.reports_pdf_salesbyitem_backgroud)));
		tipCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		tipCell.setVerticalAlignment(Element.ALIGN_MIDDLE); 
		tipCell.setPaddingRight(5);
		table.addCell(tipCell);
		table.setWidthPercentage(100.0f);

		// The first row, holding the seven header cells, is repeated at the top of every page the
		// table continues onto.
		table.setHeaderRows(1);
		
		// For example, a count of 3 adds 21 data cells after the 7 header cells, giving four rows.
		// A count of 0 gives a table with only the header.
		for (int i = 0; i < count; i++) {
			String dateFormat;
			titleFont = new Font(baseFont, 11, Font.NORMAL, new BaseColor(ContextCompat.getColor(context,R.color.black)));
		
			// the last row gets its own date label in a bold font
			if (i == count-1) {
				dateFormat = AppUtils.formatDateLabel(context, expenses.get(i).getCreateDate());
				titleFont = new Font(baseFont, 13, Font.BOLD, new BaseColor(ContextCompat.getColor(context,R.color.black)));
	
			}else {
				// These rows parse the stored create-date string and format it with the user's
				// date-format index, using 5 when none is saved. The last row instead passes the
				// raw string to formatDateLabel.
				dateFormat = AppUtils.formatDate(AppUtils.parseDate(expenses.get(i).getCreateDate()), preferences.getInt("Date_formatIndex", 5));
				titleFont = new Font(baseFont, 11, Font.NORMAL, new BaseColor(ContextCompat.getColor(context,R.color.black)));
			}
			Paragraph date = new Paragraph( dateFormat,  titleFont);
			PdfPCell dateTvCell = new PdfPCell(date);
			dateTvCell.setVerticalAlignment(Element.ALIGN_MIDDLE); 
			dateTvCell.setMinimumHeight(30.0f);
			dateTvCell.setPaddingBottom(5.0f);
			dateTvCell.setPaddingTop(5.0f);
			// Only the first column draws a left border, which closes the table's left edge. Data
			// cells draw right and bottom but no top, because the row above already drew its
			// bottom line.
			dateTvCell.setBorderWidth(0);
			dateTvCell.setBorderWidthRight(1);
			dateTvCell.setBorderWidthLeft(1);
			dateTvCell.setBorderWidthBottom(1);
			dateTvCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			// Leading is the fixed value plus the multiplier times the font size. An 11pt row gets
			// 1 + 1.2 × 11 = 14.2pt per line, and the 13pt bold last row gets 16.6pt.
			dateTvCell.setLeading(1, 1.2f);
			dateTvCell.setUseAscender(true);
			dateTvCell.setUseDescender(true);
			dateTvCell.setPaddingLeft(5);
			dateTvCell.setPaddingRight(5);

			table.addCell(dateTvCell);	
			table.setWidthPercentage(100.0f);
			

			
			PdfPCell categoryTvCell = new PdfPCell(new Paragraph(expenses.get(i).getExpenseCategroy(), titleFont));
			categoryTvCell.setBorder(Rectangle.NO_BORDER);
			categoryTvCell.setLeading(1, 1.2f);
			categoryTvCell.setUseAscender(true);
			categoryTvCell.setUseDescender(true);
			categoryTvCell.setBorderWidthRight(1);
			categoryTvCell.setBorderWidthBottom(1);
			categoryTvCell.setPaddingLeft(5);
			categoryTvCell.setPaddingRight(5);
			categoryTvCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			categoryTvCell.setVerticalAlignment(Element.ALIGN_MIDDLE); 
			categoryTvCell.setHorizontalAlignment(Element.ALIGN_RIGHT);

			table.addCell(categoryTvCell);	
			table.setWidthPercentage(100.0f);
			
			

			PdfPCell vendorTvCell = new PdfPCell(new Paragraph(expenses.get(i).getExpenseVondernName(), titleFont));
			vendorTvCell.setBorder(Rectangle.NO_BORDER);
			vendorTvCell.setLeading(1, 1.2f);
			vendorTvCell.setUseAscender(true);
			vendorTvCell.setUseDescender(true);
			vendorTvCell.setBorderWidthRight(1);
			vendorTvCell.setBorderWidthBottom(1);
			vendorTvCell.setPaddingLeft(5);
			vendorTvCell.setPaddingRight(5);
			vendorTvCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			vendorTvCell.setVerticalAlignment(Element.ALIGN_MIDDLE); 
			vendorTvCell.setHorizontalAlignment(Element.ALIGN_RIGHT);

			table.addCell(vendorTvCell);	
			table.setWidthPercentage(100.0f);
			
			PdfPCell descriptionTvCell = new PdfPCell(new Paragraph(expenses.get(i).getExpenseDescription(), titleFont));
			descriptionTvCell.setBorder(Rectangle.NO_BORDER);
			descriptionTvCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			descriptionTvCell.setUseAscender(true);
			descriptionTvCell.setUseDescender(true);
			descriptionTvCell.setLeading(1, 1.2f);
			descriptionTvCell.setBorderWidthRight(1);
			descriptionTvCell.setBorderWidthBottom(1);
			descriptionTvCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			descriptionTvCell.setVerticalAlignment(Element.ALIGN_MIDDLE); 
			descriptionTvCell.setPaddingLeft(5);
			descriptionTvCell.setPaddingRight(5);

			table.addCell(descriptionTvCell);	
			table.setWidthPercentage(100.0f);


			
			// The stored amount string is parsed with Double.valueOf, then formatted and prefixed
			// with the currency symbol. A value that is not numeric throws NumberFormatException,
			// and a null throws NullPointerException; either one stops the whole PDF. Tax and tip
			// below go through the same steps.
			PdfPCell totalTvCell = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(expenses.get(i).getExpenseTotalAmount()))),  titleFont));
			totalTvCell.setBorder(Rectangle.NO_BORDER);		    
			totalTvCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			totalTvCell.setUseAscender(true);
			totalTvCell.setUseDescender(true);
			totalTvCell.setLeading(1, 1.2f);
			totalTvCell.setBorderWidthRight(1);
			totalTvCell.setBorderWidthBottom(1);
			totalTvCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			totalTvCell.setVerticalAlignment(Element.ALIGN_MIDDLE); 
			totalTvCell.setPaddingLeft(5);
			totalTvCell.setPaddingRight(5);

			table.addCell(totalTvCell);
			table.setWidthPercentage(100.0f);


			PdfPCell  taxTvCell = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf( expenses.get(i).getExpenseTax()))) ,  titleFont));
			taxTvCell.setBorder(Rectangle.NO_BORDER);
			taxTvCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			taxTvCell.setUseAscender(true);
			taxTvCell.setUseDescender(true);
			taxTvCell.setLeading(1, 1.2f);
			taxTvCell.setBorderWidthRight(1);
			taxTvCell.setBorderWidthBottom(1);
			taxTvCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			taxTvCell.setVerticalAlignment(Element.ALIGN_MIDDLE); 
			taxTvCell.setPaddingLeft(5);
			taxTvCell.setPaddingRight(5);

			table.addCell(taxTvCell);
			table.setWidthPercentage(100.0f);
			
			PdfPCell  tipTvCell = new PdfPCell(new Paragraph(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(expenses.get(i).getExpenseTip()))),  titleFont));
			tipTvCell.setBorder(Rectangle.NO_BORDER);
			tipTvCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			tipTvCell.setUseAscender(true);
			tipTvCell.setUseDescender(true);
			tipTvCell.setLeading(1, 1.2f);
			tipTvCell.setBorderWidthRight(1);
			tipTvCell.setBorderWidthBottom(1);
			tipTvCell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			tipTvCell.setVerticalAlignment(Element.ALIGN_MIDDLE); 
			tipTvCell.setPaddingLeft(5);
			tipTvCell.setPaddingRight(5);

			table.addCell(tipTvCell);
			table.setWidthPercentage(100.0f);
		}
		
		// Added only after every row is built. iText splits the table across pages as needed and
		// repeats the header row on each page.
		document.add(table);
	}

	/**
	 * Writes the whole report in one pass. FileOutputStream does not create parent directories, so
	 * this throws FileNotFoundException if the Reports_PDF directory under the storage root is
	 * missing or cannot be written.
	 */
	@SuppressLint("DefaultLocale")
	public void createPdf(Context context) throws DocumentException,
			FileNotFoundException {
		Rectangle pageSize = new Rectangle(PageSize.A4);

		pageSize.setBackgroundColor(BaseColor.WHITE);
		// Margins are given as left, right, top and bottom in points. The 50pt bottom margin
		// leaves room for the footer drawn at y = 20.
		Document document = new Document(pageSize, 40, 40, 40, 50);

		// The file name never changes, so each run overwrites the previous expense journal.
		FileOutputStream outputStream = new FileOutputStream(InvoiceFiles.getStorageRoot(application)+"/TinyInvoice/PDF/Reports_PDF/ExpenseJournal.pdf");

		// The same path is stored for the preview screen. commit writes it synchronously before
		// generation continues.
		preferencesEditor.putString("preview_pdf_path", InvoiceFiles.getStorageRoot(application)+"/TinyInvoice/PDF/Reports_PDF/ExpenseJournal.pdf");
		preferencesEditor.commit();

				PdfWriter pdfwriter = PdfWriter.getInstance(document, outputStream);
				// This handler must be registered before document.open, so that onOpenDocument
				// creates pageNumberTemplate before any onEndPage places it.
				pdfwriter.setPageEvent(this);
		        document.open();

		// A one-column wrapper table whose single cell holds the full-width title table.
		float[] temp={1.0f};
		PdfPTable table = new PdfPTable(temp);
		PdfPCell cell =new PdfPCell();
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setUseAscender(true);
		cell.setUseDescender(true);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_CENTER); 
		titleFont = new Font(baseFont, 24, Font.BOLD);
		
		PdfPTable invoicearrivalnote = new PdfPTable(1);
		Paragraph	arrivalnote = new Paragraph( context.getResources().getString(R.string.expensejournal).toUpperCase() , titleFont);
        PdfPCell arrivalcell = new PdfPCell(arrivalnote);
        arrivalcell.setBorderWidth(0);
        arrivalcell.setUseAscender(true);
        arrivalcell.setUseDescender(true);
        arrivalcell.setVerticalAlignment(Element.ALIGN_CENTER);
        arrivalcell.setHorizontalAlignment(Element.ALIGN_CENTER);
        invoicearrivalnote.addCell(arrivalcell);
        invoicearrivalnote.setWidthPercentage(100.0f);
		cell.addElement(invoicearrivalnote);
		table.addCell(cell);
		table.setWidthPercentage(100.0f);
		document.add(table);


		titleFont = new Font(baseFont, 12, Font.BOLD);
		PdfPTable    periodtable = new PdfPTable(1);
		Paragraph periodp =new   Paragraph(subtitle,  titleFont);
		PdfPCell  periodCell = new PdfPCell(periodp);
		periodCell.setBorderWidth(0);
		periodCell.setBorder(Rectangle.NO_BORDER);
		periodCell.setUseAscender(true);
		periodCell.setUseDescender(true);
		periodCell.setVerticalAlignment(Element.ALIGN_CENTER);
		periodCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		periodCell.setPaddingBottom(0);
		periodtable.addCell(periodCell);
		periodtable.setWidthPercentage(100.0f);

		document.add(periodtable);

		titleFont = new Font(baseFont, 12, Font.BOLD);
		Paragraph  p31 =new   Paragraph("");
		// A rule 2pt thick across 100 percent of the width, black, centered, with no vertical
		// offset. It sits inside an otherwise empty paragraph under the header.
		LineSeparator line1 = new LineSeparator(2, 100, new BaseColor(context.getResources().getColor(R.color.black)), Element.ALIGN_CENTER, 0);
		p31.add(new   Chunk(line1));
		PdfPCell  p31Cell =new   PdfPCell( p31);
		p31Cell.setMinimumHeight(20.0f);
		document.add(p31);


		// The two relative widths are equal, so each column takes half the width: the company name
		// on the left and today's date, right-aligned, on the right.
		PdfPTable    companytable = new PdfPTable(new float[]{0.15f,0.15f});
	    companytable.setWidthPercentage(100.0f);
		PdfPCell  companyCell = new PdfPCell();
		companyCell.setPhrase(new Paragraph(companyDao.getCompanyName(),titleFont));
		companyCell.setMinimumHeight(20.0f);
		companyCell.setBorder(Rectangle.NO_BORDER);
		companyCell.setBorderWidth(1);
		companyCell.setLeading(1, 1.2f);
		companyCell.setUseAscender(true);
		companyCell.setUseDescender(true);
		companyCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		companyCell.setPaddingBottom(0);
		companytable.addCell(companyCell);
		
		
		PdfPCell  dateCell = new PdfPCell();
		// The date the report was generated, not the date of any expense. It uses the same stored
		// format index as the table rows.
		dateCell.setPhrase(new Paragraph(AppUtils.formatDate(new Date(), preferences.getInt("Date_formatIndex", 5)),titleFont));
		dateCell.setBorder(Rectangle.NO_BORDER);
		dateCell.setUseAscender(true);
		dateCell.setUseDescender(true);
		dateCell.setBorderWidth(1);
		dateCell.setLeading(1, 1.2f);
		dateCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		dateCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		dateCell.setPaddingBottom(0);
		companytable.addCell(dateCell);
	    
		document.add(companytable);
				
		// A blank line between the header block and the expense table.
		document.add(new Paragraph("\n"));
		
		// Passes the full list size, so every expense becomes a table row.
		addExpenseTable(context,document,expenses.size());

		preferencesEditor.putInt("preview_pdf_pages", pageCount);
		preferencesEditor.commit();

		// Closing finishes the last page, triggers onCloseDocument to write the total into the
		// template, and lets the writer close the output stream.
		document.close();
	}

	@Override
	public void onEndPage(PdfWriter writer, Document document) {

		// For example, on page 3 the text is "3 / ". Its width at 12pt is measured so the template
		// holding the total can be placed right after it.
		int pageN = writer.getPageNumber();
		String text = pageN + " / ";
		float len = baseFont.getWidthPoint(text, 12);

		PdfContentByte cb = writer.getDirectContent();

		// saveState and restoreState keep the footer's font and text state out of the page's other
		// content.
		cb.saveState();
		cb.beginText();

		// The text starts at the horizontal middle of the page, 20pt above the bottom edge and
		// inside the 50pt margin. It begins at the center rather than being centered on it.
		cb.moveText(document.getPageSize().getWidth() / 2, 20);

		cb.setFontAndSize(baseFont, 12);
		cb.showText(text);
		cb.endText();
		// the total page count is written into this template when the document closes
		cb.addTemplate(pageNumberTemplate, document.getPageSize().getWidth()
				/ 2 + len, 20);
		cb.restoreState();

		pageCount = pageCount + 1;
	}



	@Override
	public void onOpenDocument(PdfWriter writer, Document document) {
		try {
		
			// A 100 by 100 point area on the writer's direct content, so every page can refer to
			// the same object. Any failure is wrapped in iText's unchecked ExceptionConverter,
			// because this override cannot throw checked exceptions.
			pageNumberTemplate = writer.getDirectContent().createTemplate(100, 100);
		}
		catch (Exception e) {
			throw new ExceptionConverter(e);
		}
	}

	@Override
	public void onCloseDocument(PdfWriter writer, Document document) {
		// Runs once, when the document closes. It writes the value of writer.getPageNumber() at
		// that moment, and that text appears in every footer because each page refers to this same
		// template.
		pageNumberTemplate.beginText();
		pageNumberTemplate.moveText(0, 0);
		pageNumberTemplate.setFontAndSize(baseFont, 12);
		pageNumberTemplate.showText(writer.getPageNumber()+"");
		pageNumberTemplate.endText();
	}
}
