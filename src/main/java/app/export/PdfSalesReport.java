/*
 * Renders a list of CsvRow entries as a bordered table on A4 pages, with a "page / number" footer
 * on each page. createPdf stores the output path in preferences and registers this object as the
 * writer's page-event handler. It then calls buildTable, which uses the first entry as a header
 * row and the rest as data rows, with columnCount cells each. The page events share
 * pageTotalTemplate: onOpenDocument creates it, onEndPage places it after each page's "n / " text,
 * and onCloseDocument writes a number into it. Because every page shows the same template, all
 * footers carry that final number.
 */
package app.export;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import app.util.AppLog;
import app.util.InvoiceFiles;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.itextpdf.text.BaseColor;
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

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PdfSalesReport extends PdfPageEventHelper{
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private BaseFont baseFont;
	private ArrayList<CsvRow> rows;
    private float sideMargin = 40F;
    private float topOffset = 0F;
	private Font textFont;
	private MyApplication app;
	/**
	 * The constructor replaces the default of 5. Values 2 to 7 give that many columns, and any
	 * other value gives nine (see buildTable).
	 */
	private int columnCount = 5;
	private String currency;
	/**
	 * Every page footer draws this same template before its content is known; it is filled in once
	 * when the document closes.
	 */
	public PdfTemplate pageTotalTemplate;
	/**
	 * Starts at 1 and goes up by one in each onEndPage call.
	 */
	private int pageCount= 1;

    public PdfSalesReport(Context context, ArrayList<CsvRow> rows , int columnCount, MyApplication app){
    	prefs = context.getSharedPreferences("tinyinvoice",Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

    	
		try {
			// Loads the bundled TrueType font with Identity-H encoding, which addresses glyphs by
			// Unicode. Every cell and both footer parts use this font.
			baseFont = BaseFont.createFont("assets/fonts/yangwen.ttf", BaseFont.IDENTITY_H, false);
			// If the currency setting is the rupee sign, the text "Rs." is used instead. Any other
			// value, including the default "$", is used as stored.
			if ("₹".equals(prefs.getString("setting_currency", "$"))) {
				currency = "Rs.";
			}else {
				currency = prefs.getString("setting_currency", "$");
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.app =app;
		this.rows = rows;
		this.columnCount = columnCount;
    }


	/**
	 * Create a table
	 */
    private void buildTable(Context context, Document doc , int rows) throws DocumentException{
    	// The int parameter rows is how many list entries to draw, and it hides the list field,
    	// which is reached as this.rows. Entry 0 becomes the header row and entries 1 to rows - 1
    	// become data rows. The list must not be empty, because get(0) would throw
    	// IndexOutOfBoundsException.
    	PdfPTable table;
		// The widths are relative weights. From 2 to 7 columns, every column gets an equal share.
		// Any other count falls through to the nine-column layout.
		if (columnCount == 2) {
			float[] columnWidths = { (float) 1, (float) 1};
			table = new PdfPTable(columnWidths);
		}else if (columnCount == 3) {
			float[] columnWidths = { (float) 1, (float) 1, (float) 1};
			table = new PdfPTable(columnWidths);
		}else if (columnCount == 4) {
			float[] columnWidths = { (float) 1, (float) 1, (float) 1, (float) 1};
			table = new PdfPTable(columnWidths);
		}else if (columnCount == 5) {
			float[] columnWidths = { (float) 1, (float) 1, (float) 1, (float) 1, (float) 1};
			table = new PdfPTable(columnWidths);
		}else if (columnCount == 6) {
			float[] columnWidths = { (float) 1, (float) 1, (float) 1, (float) 1, (float) 1, (float) 1};
			table = new PdfPTable(columnWidths);
		}else if (columnCount == 7) {
			float[] columnWidths = { (float) 1, (float) 1, (float) 1, (float) 1, (float) 1, (float) 1, (float) 1};
			table = new PdfPTable(columnWidths);
		}else {
			// The nine weights sum to 9.4. So the first column gets 0.8 / 9.4, about 8.5% of the
			// width, and the next three get about 12.8% each.
			float[] columnWidths = { (float) 0.8, (float) 1.2, (float) 1.2, (float) 1.2, (float) 1, (float) 1, (float) 1, (float) 1,(float) 1};
			table = new PdfPTable(columnWidths);
		}

		// A single 11-point font, colored from the black resource, is shared by every cell.
		textFont = new Font(baseFont, 11.0f, Font.NORMAL, new BaseColor(ContextCompat.getColor(context, R.color.black)));

		PdfPCell cell2 = new PdfPCell(new Paragraph(this.rows.get(0).getColumn1(), textFont));
		cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
		// A row is at least as tall as its tallest cell, so this minimum makes each row at least
		// 30 points high.
		cell2.setMinimumHeight(30);
		cell2.setPaddingBottom(5);
		cell2.setPaddingTop(5);
		cell2.setBorderWidth(0);
		// This call overrides the 0 above, so the header's first cell is bordered on all four
		// sides.
		cell2.setBorderWidth(1);
		cell2.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		cell2.setLeading(1.0f, 1.2f);
		cell2.setUseAscender(true);
		cell2.setUseDescender(true);
		cell2.setPaddingLeft(5);
		cell2.setPaddingRight(5);
		table.addCell(cell2);
		table.setWidthPercentage(100F);


		// The other header cells draw only top, right and bottom borders. Their left edge is the
		// right border of the cell before, so each shared edge is drawn once.
		PdfPCell cell = new PdfPCell(new Paragraph(this.rows.get(0).getColumn2(), textFont));
		cell.setBorder(0);
		cell.setLeading(1.0f, 1.2f);
		cell.setUseAscender(true);
		cell.setUseDescender(true);
		cell.setBorderWidthRight(1);
		cell.setBorderWidthBottom(1);
		cell.setBorderWidthTop(1);
		cell.setPaddingLeft(5);
		cell.setPaddingRight(5);
		cell.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		// Every column after the first is right-aligned, in the header and in the data rows.
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(cell);
		table.setWidthPercentage(100F);


		// Each nested test adds the next column only while the count is not yet reached: column k
		// + 1 is added when columnCount != k. For columnCount 4, columns 1 and 2 are always added,
		// 3 because 4 != 2, and 4 because 4 != 3. The test 4 != 4 then stops it, giving four cells
		// for the four widths. For a value outside 2 to 7, every test passes and all nine cells
		// are added.
		if (columnCount != 2) {
			PdfPCell cell3 = new PdfPCell(new Paragraph(this.rows.get(0).getColumn3(), textFont));
			cell3.setBorder(0);
			cell3.setLeading(1.0f, 1.2f);
			cell3.setUseAscender(true);
			cell3.setUseDescender(true);
			cell3.setBorderWidthRight(1);
			cell3.setBorderWidthBottom(1);
			cell3.setBorderWidthTop(1);
			cell3.setPaddingLeft(5);
			cell3.setPaddingRight(5);
			cell3.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			cell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);

			table.addCell(cell3);
			table.setWidthPercentage(100F);

			if (columnCount != 3) {
				PdfPCell cell4 = new PdfPCell(new Paragraph(this.rows.get(0).getColumn4(), textFont));
				cell4.setBorder(0);
				cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell4.setUseAscender(true);
				cell4.setUseDescender(true);
				cell4.setLeading(1.0f, 1.2f);
				cell4.setBorderWidthRight(1);
				cell4.setBorderWidthBottom(1);
				cell4.setBorderWidthTop(1);
				cell4.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
				cell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
				cell4.setPaddingLeft(5);
				cell4.setPaddingRight(5);

				table.addCell(cell4);
				table.setWidthPercentage(100F);

				if (columnCount != 4) {
					PdfPCell cell5 = new PdfPCell(new Paragraph(this.rows.get(0).getColumn5(), textFont));
					cell5.setBorder(0);
					cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
					cell5.setUseAscender(true);
					cell5.setUseDescender(true);
					cell5.setLeading(1.0f, 1.2f);
					cell5.setBorderWidthRight(1);
					cell5.setBorderWidthBottom(1);
					cell5.setBorderWidthTop(1);
					cell5.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
					cell5.setVerticalAlignment(Element.ALIGN_MIDDLE);
					cell5.setPaddingLeft(5);
					cell5.setPaddingRight(5);
					table.addCell(cell5);
					table.setWidthPercentage(100F);


					if (columnCount != 5) {
						PdfPCell cell6 = new PdfPCell(new Paragraph(this.rows.get(0).getColumn6(), textFont));
						cell6.setBorder(0);
						cell6.setHorizontalAlignment(Element.ALIGN_RIGHT);
						cell6.setUseAscender(true);
						cell6.setUseDescender(true);
						cell6.setLeading(1.0f, 1.2f);
						cell6.setBorderWidthRight(1);
						cell6.setBorderWidthBottom(1);
						cell6.setBorderWidthTop(1);
						cell6.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
						cell6.setVerticalAlignment(Element.ALIGN_MIDDLE);
						cell6.setPaddingLeft(5);
						cell6.setPaddingRight(5);
						table.addCell(cell6);
						table.setWidthPercentage(100F);


						if (columnCount != 6) {
							PdfPCell cell7 = new PdfPCell(new Paragraph(this.rows.get(0).getColumn7(), textFont));
							cell7.setBorder(0);
							cell7.setHorizontalAlignment(Element.ALIGN_RIGHT);
							cell7.setUseAscender(true);
							cell7.setUseDescender(true);
							cell7.setLeading(1.0f, 1.2f);
							cell7.setBorderWidthRight(1);
							cell7.setBorderWidthBottom(1);
							cell7.setBorderWidthTop(1);
							cell7.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
							cell7.setVerticalAlignment(Element.ALIGN_MIDDLE);
							cell7.setPaddingLeft(5);
							cell7.setPaddingRight(5);
							table.addCell(cell7);
							table.setWidthPercentage(100F);


							if (columnCount != 7) {
								// This is reached only for counts outside 2 to 7, which got nine
								// widths above. Columns 8 and 9 are then added together.
								PdfPCell cell8 = new PdfPCell(new Paragraph(this.rows.get(0).getColumn8(), textFont));
								cell8.setBorder(0);
								cell8.setHorizontalAlignment(Element.ALIGN_RIGHT);
								cell8.setUseAscender(true);
								cell8.setUseDescender(true);
								cell8.setLeading(1.0f, 1.2f);
								cell8.setBorderWidthRight(1);
								cell8.setBorderWidthBottom(1);
								cell8.setBorderWidthTop(1);
								cell8.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
								cell8.setVerticalAlignment(Element.ALIGN_MIDDLE);
								cell8.setPaddingLeft(5);
								cell8.setPaddingRight(5);
								table.addCell(cell8);
								table.setWidthPercentage(100F);


								PdfPCell cell9 = new PdfPCell(new Paragraph(this.rows.get(0).getColumn9(), textFont));
								cell9.setBorder(0);
								cell9.setHorizontalAlignment(Element.ALIGN_RIGHT);
								cell9.setUseAscender(true);
								cell9.setUseDescender(true);
								cell9.setLeading(1.0f, 1.2f);
								cell9.setBorderWidthRight(1);
								cell9.setBorderWidthBottom(1);
								cell9.setBorderWidthTop(1);
								cell9.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
								cell9.setVerticalAlignment(Element.ALIGN_MIDDLE);
								cell9.setPaddingLeft(5);
								cell9.setPaddingRight(5);
								table.addCell(cell9);
								table.setWidthPercentage(100F);
							}
						}
					}
				}
			}


		}

		// Data rows start at index 1 because index 0 was the header. With only one entry, the loop
		// does not run and the table holds just the header.
		for(int i = 1;i<rows;i++){
			PdfPCell cel = new PdfPCell(new Paragraph(this.rows.get(i).getColumn1(), textFont));
			cel.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cel.setMinimumHeight(30);
			cel.setPaddingBottom(5);
			cel.setPaddingTop(5);
			// The first data cell gets left, right and bottom borders but no top, since the row
			// above already drew that line.
			cel.setBorderWidth(0);
			cel.setBorderWidthRight(1);
			cel.setBorderWidthLeft(1);
			cel.setBorderWidthBottom(1);
			cel.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			cel.setLeading(1.0f, 1.2f);
			cel.setUseAscender(true);
			cel.setUseDescender(true);
			cel.setPaddingLeft(5);
			cel.setPaddingRight(5);
			table.addCell(cel);
			table.setWidthPercentage(100F);



			PdfPCell cells2 = new PdfPCell(new Paragraph(this.rows.get(i).getColumn2(), textFont));
			// Later data cells draw only right and bottom borders. Their left and top edges come
			// from the cell to the left and the row above.
			cells2.setBorder(0);
			cells2.setLeading(1.0f, 1.2f);
			cells2.setUseAscender(true);
			cells2.setUseDescender(true);
			cells2.setBorderWidthRight(1);
			cells2.setBorderWidthBottom(1);
			cells2.setPaddingLeft(5);
			cells2.setPaddingRight(5);
			cells2.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
			cells2.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cells2.setHorizontalAlignment(Element.ALIGN_RIGHT);
			table.addCell(cells2);
			table.setWidthPercentage(100F);



			// This repeats the header's column-count ladder. PdfPTable fills cells left to right
			// and wraps to the next row, so a row with a missing cell would push later cells into
			// the wrong columns.
			if (columnCount != 2) {
				PdfPCell cells3 = new PdfPCell(new Paragraph(this.rows.get(i).getColumn3(), textFont));
				cells3.setBorder(0);
				cells3.setLeading(1.0f, 1.2f);
				cells3.setUseAscender(true);
				cells3.setUseDescender(true);
				cells3.setBorderWidthRight(1);
				cells3.setBorderWidthBottom(1);
				cells3.setPaddingLeft(5);
				cells3.setPaddingRight(5);
				cells3.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
				cells3.setVerticalAlignment(Element.ALIGN_MIDDLE);
				cells3.setHorizontalAlignment(Element.ALIGN_RIGHT);

				table.addCell(cells3);
				table.setWidthPercentage(100F);

				if (columnCount != 3) {
					PdfPCell cells4 = new PdfPCell(new Paragraph(this.rows.get(i).getColumn4(), textFont));
					cells4.setBorder(0);
					cells4.setHorizontalAlignment(Element.ALIGN_RIGHT);
					cells4.setUseAscender(true);
					cells4.setUseDescender(true);
					cells4.setLeading(1.0f, 1.2f);
					cells4.setBorderWidthRight(1);
					cells4.setBorderWidthBottom(1);
					cells4.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
					cells4.setVerticalAlignment(Element.ALIGN_MIDDLE);
					cells4.setPaddingLeft(5);
					cells4.setPaddingRight(5);
					table.addCell(cells4);
					table.setWidthPercentage(100F);


					if (columnCount != 4) {
						PdfPCell cells5 = new PdfPCell(new Paragraph(this.rows.get(i).getColumn5(), textFont));
						cells5.setBorder(0);
						cells5.setHorizontalAlignment(Element.ALIGN_RIGHT);
						cells5.setUseAscender(true);
						cells5.setUseDescender(true);
						cells5.setLeading(1.0f, 1.2f);
						cells5.setBorderWidthRight(1);
						cells5.setBorderWidthBottom(1);
						cells5.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
						cells5.setVerticalAlignment(Element.ALIGN_MIDDLE);
						cells5.setPaddingLeft(5);
						cells5.setPaddingRight(5);
						table.addCell(cells5);
						table.setWidthPercentage(100F);

						if (columnCount != 5) {
							PdfPCell cells6 = new PdfPCell(new Paragraph(this.rows.get(i).getColumn6(), textFont));
							cells6.setBorder(0);
							cells6.setHorizontalAlignment(Element.ALIGN_RIGHT);
							cells6.setUseAscender(true);
							cells6.setUseDescender(true);
							cells6.setLeading(1.0f, 1.2f);
							cells6.setBorderWidthRight(1);
							cells6.setBorderWidthBottom(1);
							cells6.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
							cells6.setVerticalAlignment(Element.ALIGN_MIDDLE);
							cells6.setPaddingLeft(5);
							cells6.setPaddingRight(5);
							table.addCell(cells6);
							table.setWidthPercentage(100F);


							if (columnCount != 6) {
								PdfPCell cells7 = new PdfPCell(new Paragraph(this.rows.get(i).getColumn7(), textFont));
								cells7.setBorder(0);
								cells7.setHorizontalAlignment(Element.ALIGN_RIGHT);
								cells7.setUseAscender(true);
								cells7.setUseDescender(true);
								cells7.setLeading(1.0f, 1.2f);
								cells7.setBorderWidthRight(1);
								cells7.setBorderWidthBottom(1);
								cells7.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
								cells7.setVerticalAlignment(Element.ALIGN_MIDDLE);
								cells7.setPaddingLeft(5);
								cells7.setPaddingRight(5);
								table.addCell(cells7);
								table.setWidthPercentage(100F);

								if (columnCount != 7) {
									PdfPCell cells8 = new PdfPCell(new Paragraph(this.rows.get(i).getColumn8(), textFont));
									cells8.setBorder(0);
									cells8.setHorizontalAlignment(Element.ALIGN_RIGHT);
									cells8.setUseAscender(true);
									cells8.setUseDescender(true);
									cells8.setLeading(1.0f, 1.2f);
									cells8.setBorderWidthRight(1);
									cells8.setBorderWidthBottom(1);
									cells8.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
									cells8.setVerticalAlignment(Element.ALIGN_MIDDLE);
									cells8.setPaddingLeft(5);
									cells8.setPaddingRight(5);
									table.addCell(cells8);
									table.setWidthPercentage(100F);


									PdfPCell cells9 = new PdfPCell(new Paragraph(this.rows.get(i).getColumn9(), textFont));
									cells9.setBorder(0);
									cells9.setHorizontalAlignment(Element.ALIGN_RIGHT);
									cells9.setUseAscender(true);
									cells9.setUseDescender(true);
									cells9.setLeading(1.0f, 1.2f);
									cells9.setBorderWidthRight(1);
									cells9.setBorderWidthBottom(1);
									cells9.setBorderColor(new BaseColor(context.getResources().getColor(R.color.newinvoice_biao)));
									cells9.setVerticalAlignment(Element.ALIGN_MIDDLE);
									cells9.setPaddingLeft(5);
									cells9.setPaddingRight(5);
									table.addCell(cells9);
									table.setWidthPercentage(100F);
								}
							}
						}
					}
				}
			}



		}

		// iText splits the added table across as many pages as it needs. Each page break calls
		// onEndPage.
		doc.add(table);
	}

	@SuppressLint("DefaultLocale")
	public void createPdf(Context context) throws DocumentException, FileNotFoundException {
		// A4 page with margins of 40 on the left, right and top and 50 at the bottom. The footer
		// is drawn at y = 20, below the content area.
		Rectangle rectangle = new Rectangle(PageSize.A4);
		rectangle.setBackgroundColor(BaseColor.WHITE);
		Document document = new Document(rectangle, 40, 40, 40, 50);
		String csv_name = prefs.getString("csv_name", "");
		// The path follows the CSV exporter's pattern with ".pdf": csv_name "march" gives
		// .../TinyInvoice/CSV/march.pdf. commit() is synchronous, so the getString on the next
		// line returns it.
		prefsEditor.putString("preview_csvpdf_path",InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/CSV/"+csv_name+".pdf");
		prefsEditor.commit();
		PdfWriter writer = PdfWriter.getInstance(document,new FileOutputStream(prefs.getString("preview_csvpdf_path","")));
		// The handler must be registered before open(). That way onOpenDocument creates
		// pageTotalTemplate before any onEndPage draws it.
		writer.setPageEvent(this);
		document.open();

		int rowsCount = rows.size();
		AppLog.logDebug("index:"+columnCount);
		// rowsCount is the full list size, so the header entry is counted and every entry is
		// drawn.
		buildTable(context, document,rowsCount);

		// This is saved before close(), and the last page is only ended inside close(). So
		// pageCount is the number of pages ended so far plus one: for a table spanning three
		// pages, two onEndPage calls have run and 3 is stored.
		prefsEditor.putInt("csv_pdfPages_key", pageCount);
		prefsEditor.commit();
	    document.close();
	}

	@Override
	public void onCloseDocument(PdfWriter writer, Document document) {
		// Runs during document.close() and writes writer.getPageNumber() as it stands at that
		// moment. Every footer places this one template, so all pages show this value.
		pageTotalTemplate.beginText();
		pageTotalTemplate.moveText(0,0);
		pageTotalTemplate.setFontAndSize(this.baseFont, 12);
		pageTotalTemplate.showText(writer.getPageNumber()+"");
		pageTotalTemplate.endText();

	}
	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		int pageN = writer.getPageNumber();
		String text = writer.getPageNumber()+" / ";
		// This is the width of "n / " at 12 points, used to place the template right after the
		// text. On A4, 595 points wide, the text starts at x = 297.5 and the template at 297.5 +
		// len, both at y = 20.
		float len = this.baseFont.getWidthPoint(text, 12);
		Rectangle pageSize = document.getPageSize();
		PdfContentByte cb = writer.getDirectContent();
		// saveState and restoreState keep the font and text changes made here from affecting other
		// content on the page.
		cb.saveState();

		cb.beginText();
		cb.moveText(pageSize.getWidth() / 2, 20);
		cb.setFontAndSize(this.baseFont, 12);
		cb.showText(text);
		cb.endText();

		cb.addTemplate(pageTotalTemplate, pageSize.getWidth() / 2 +len, 20 );

		cb.restoreState();
		pageCount++;
	}
	

	@Override
	public void onOpenDocument(PdfWriter writer, Document document) {
		try{
			// Creates the shared template, 100 by 100 points; onCloseDocument writes the number at
			// its origin. Checked exceptions are wrapped in ExceptionConverter, an unchecked type,
			// because this override cannot declare them.
			pageTotalTemplate=writer.getDirectContent().createTemplate(100, 100);
		}catch(Exception e){
			throw new ExceptionConverter(e);
		}
	}
}
