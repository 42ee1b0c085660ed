/*
 * Paints a scaled preview of a typewriter-style invoice page onto a Canvas, using built-in sample
 * invoice text and layout choices read from the "tinyinvoice" SharedPreferences. onDraw first
 * loads those preferences, then picks the page width and height from the display metrics and
 * preference flags, and derives its margins by the proportions of an A4 page. It then draws from
 * top to bottom: the title, the sender and bill-to blocks, the optional shipping block, a five-row
 * item table, and a summary column that ends in a Balance Due band. Every text size goes through
 * scaled, which reads the same preferences, so prefs must be loaded before any paint getter or
 * width helper runs; onDraw does that first.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.obrevio.tinyinvoice.R;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;

public class DrawView_typewriter extends View {
	/**
	 * Shared by the title, table header, item and balance sections of onDraw; each section reloads
	 * metrics from the paint it is about to draw with, so no value carries over between sections.
	 */
	private android.graphics.Paint.FontMetricsInt fontMetrics;
	/**
	 * Sample content is drawn as it stands; the view formats nothing and computes no sums, so
	 * these strings have to agree with each other already.
	 */
	private String title="Invoice";
	private String companyName="Sample Company";
	private String billToLabel="Bill To";
	private String customerName="Jane Roe";
	private String customerAddress1="300 E Main ST";
	private String customerAddress2="Phoenix AZ 85123";
	private String customerCountry="USA";
	private String invoiceNumber="12412";
	private String invoiceDate="May 2,2016";
	private String paymentTerms="NET 30";
	private String dueDate="June 1,2016";

	/**
	 * Five item slots, picked by index in the table loop of onDraw; an empty discount is drawn as
	 * an empty string.
	 */
	private String item1Description="iphone 6s,Rose Gold,16GB,SIM-free";
	private String item1Qty="20";
	private String item1Rate="$649.00";
	private String item1Discount="";
	private String item1Amount="$12.980.00";



	private String item2Description="iphone 6s plus,Space Grey,64GB,SIM-free";
	private String item2Qty="10";
	private String item2Rate="$849.00";
	private String item2Discount="";
	private String item2Amount="$8,490.00";

	private String item3Description="ipad pro with 9.7,Gold,128GB,wi-fi";
	private String item3Qty="8";
	private String item3Rate="$749.00";
	private String item3Discount="";
	private String item3Amount="$5,992.00";

	private String item4Description="Apple Watch Edition";
	private String item4Qty="1";
	private String item4Rate="$17,000.00";
	private String item4Discount="";
	private String item4Amount="$17,000.00";

	private String item5Description="MacBook,intel Core m3 processor,256GB";
	private String item5Qty="5";
	private String item5Rate="$1,299.00";
	private String item5Discount="";
	private String item5Amount="$6,495.00";






	/**
	 * The summary strings are pre-formatted text, and the sample set agrees with itself: the items
	 * sum to 50,957.00, less 1,000.00 discount is 49,957.00, 10.60% tax on that is 5,295.44, the
	 * total is 55,252.44, and adding 200.00 shipping gives 55,452.44.
	 */
	private String subtotalAmount="$50,957.00";
	private String discountLabel="Discount(1.96%)";
	private String discountAmount="$1,000.00";
	private String taxLabel="TAX(10.60%)";
	private String taxAmount="$5,295.44";
	/**
	 * When both the label and the amount are empty, onDraw skips the extra row without leaving a
	 * gap.
	 */
	private String extraLabel="";
	private String extraAmount="";
	/**
	 * onDraw shows the WithShipping variants only when the setting_shippingfields preference is
	 * true, and the plain ones otherwise.
	 */
	private String totalWithShipping="$55,452.44";
	private String totalAmount="$55,252.44";
	private String paidAmount="$0.00";
	private String balanceWithShipping="$55,452.44";
	private String balanceAmount="$55,252.44";

	private String shippingAmount="$200.00";


	private  String footerNote="Thank you for your business.";


	private String shipToName="Jane Roe";
	private String shipToAddress1="300 E Main ST";
	private String shipToAddress2="Phoenix AZ 85123";
	private String shipToCountry="USA";
	private String shipDate="June 1,2016";
	private String shipFob="AAA";
	private String trackingNumber="123456789";
	private String shipVia="EMS";


	private String senderAddress1="101 Main ST PO Box 1033";
	private String senderAddress2="Seattie WA 98104";
	private String senderCountry="USA";
	private String senderName="John Smith";
	private String senderPhone="800-555-0100(Phone)";
	private String senderEmail="johnsmith@company.example";
	private String senderFax="800-555-0199(Fax)";
	private String senderWebsite="www.company.example";


	/**
	 * Chooses the table layout: exactly "Discount on Subtotal" gives Qty, Rate and Amount columns;
	 * any other text adds a per-item Discount column and spaces the rows further apart.
	 */
	private String discountMode="Discount on Subtotal";

	/**
	 * Selects the accent color of the title and the table headings; onDraw replaces it with the
	 * DEFULAT_PDFCOLOR preference, defaulting to 10. Values outside 1 to 11 leave the Paint at its
	 * default color.
	 */
	private  int pdfColorIndex=10;
	public DrawView_typewriter(Context context) {
		super(context);
		mcontext=context;
	}

	public DrawView_typewriter(Context context,AttributeSet attributeSet)
	{
		super(context, attributeSet);
		mcontext=context;
	}
	/**
	 * Set by both constructors; onDraw opens the preferences through it.
	 */
	private Context mcontext;
	/**
	 * Loaded at the start of each onDraw; scaled dereferences it, so nothing that sizes text may
	 * run before the first draw.
	 */
	private SharedPreferences prefs;
	/**
	 * These hold whichever paint a getter built last; every getter makes a new object, so callers
	 * use the return value, not these fields.
	 */
	private TextPaint textPaint;
	private Paint paint;
	/**
	 * Converts a layout unit to pixels. While isfirstinvoice is set it divides by 4 on a phone or
	 * 3 on a tablet, shrinking everything for the thumbnail, then multiplies by density and adds
	 * 0.5. With density 2, scaled(5) is 10.5 normally and 3.0 as a phone thumbnail. The result
	 * stays a float, so the 0.5 is an offset rather than rounding, and each scaled value in a sum
	 * carries its own 0.5.
	 */
	private float scaled(float baseDp) {
		boolean firstInvoice = prefs.getBoolean("isfirstinvoice", false);
		boolean isTablet = prefs.getBoolean("isPad", false);
		float divisor = firstInvoice ? (isTablet ? 3f : 4f) : 1f;
		float scale = getResources().getDisplayMetrics().density;
		return baseDp / divisor * scale + 0.5f;
	}

	/**
	 * Same density conversion without the thumbnail divisor; the thumbnail page size is given in
	 * dp here and is not reduced the way scaled reduces its contents.
	 */
	private float dpToPx(float value) {
		float scale = getResources().getDisplayMetrics().density;
		return value * scale + 0.5f;
	}

	/**
	 * Width helpers measure with a fresh paint of the matching size, so right-aligned text can be
	 * placed at its right edge minus its width.
	 */
	private float titleWidth(String text) {
		return getPaint1().measureText(text);
	}

	private float valueWidth(String text) {
		return getValuePaint().measureText(text);
	}

	private float labelWidth(String text) {
		return getLabelMeasurePaint().measureText(text);
	}

	private float itemWidth(String text) {
		return getItemMeasurePaint().measureText(text);
	}

	private float balanceWidth(String text) {
		return getBalancePaint().measureText(text);
	}

	private float headerWidth(String text) {
		return getWhitePaint().measureText(text);
	}

	/**
	 * Regular 5-unit text in textcolor_1, used for values, item cells, the footer and the summary
	 * rows.
	 */
	private TextPaint getValuePaint() {
		textPaint = new TextPaint();
		textPaint.setColor(getResources().getColor(R.color.textcolor_1));
		textPaint.setTextSize(scaled(5f));
		return textPaint;
	}

	/**
	 * Bold black 5-unit paint for the field labels of the bill-to, invoice and shipping blocks.
	 */
	private TextPaint getLabelPaint() {
		textPaint = new TextPaint();
		textPaint.setColor(getResources().getColor(R.color.black));
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextSize(scaled(5f));
		return textPaint;
	}

	private Paint getCompanyPaint() {
		paint = new Paint();
		paint.setTextSize(scaled(6f));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		return paint;
	}

	private Paint getLabelMeasurePaint() {
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(scaled(5f));
		paint.setAntiAlias(true);
		return paint;
	}

	/**
	 * Black stroke for table borders and separators; the 1.5 width is in pixels and is not scaled.
	 */
	private Paint getLinePaint() {
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1.5f);
		paint.setAntiAlias(true);
		return paint;
	}

	private Paint getItemMeasurePaint() {
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(scaled(5f));
		paint.setAntiAlias(true);
		return paint;
	}

	private Paint getBalancePaint() {
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(scaled(6f));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		return paint;
	}

	/**
	 * White 6-unit text; headerWidth measures the table headings with it, which matches the size
	 * of getPaint1_1.
	 */
	private Paint getWhitePaint() {
		paint = new Paint();
		paint.setTextSize(scaled(6f));
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		return paint;
	}

	/**
	 * R.color.line with the default hairline stroke, used for the rule under each item row.
	 */
	private Paint getRowLinePaint() {
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.line));
		paint.setAntiAlias(true);
		return paint;
	}

	/**
	 * Fill for the header band and the balance band, taken from R.color.white.
	 */
	private Paint getFillPaint() {
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.white));
		paint.setAntiAlias(true);
		return paint;
	}

	private TextPaint getSenderPaint() {
		textPaint = new TextPaint();
		textPaint.setColor(getResources().getColor(R.color.textcolor_2));
		textPaint.setTextSize(scaled(5f));
		return textPaint;
	}

	/**
	 * Title paint: 24 units in the accent color chosen by pdfColorIndex; titleWidth measures with
	 * it so the title can be centered.
	 */
	public Paint getPaint1()  {
		paint = new Paint();
		paint.setTextSize(scaled(24f));
		switch (pdfColorIndex) {
			case 1:
				paint.setColor(getResources().getColor(R.color.pdfcolor_1));
				break;
			case 2:
				paint.setColor(getResources().getColor(R.color.pdfcolor_2));
				break;
			case 3:
				paint.setColor(getResources().getColor(R.color.pdfcolor_3));
				break;
			case 4:
				paint.setColor(getResources().getColor(R.color.pdfcolor_4));
				break;
			case 5:
				paint.setColor(getResources().getColor(R.color.pdfcolor_5));
				break;
			case 6:
				paint.setColor(getResources().getColor(R.color.pdfcolor_6));
				break;
			case 7:
				paint.setColor(getResources().getColor(R.color.pdfcolor_7));
				break;
			case 8:
				paint.setColor(getResources().getColor(R.color.pdfcolor_8));
				break;
			case 9:
				paint.setColor(getResources().getColor(R.color.pdfcolor_9));
				break;
			case 10:
				paint.setColor(getResources().getColor(R.color.pdfcolor_10));
				break;
			case 11:
				paint.setColor(getResources().getColor(R.color.pdfcolor_11));
				break;
		}
		paint.setAntiAlias(true);
		return paint;
	}
	/**
	 * Same color selection as getPaint1, but bold and at 6 units, for the table headings.
	 */
	public Paint getPaint1_1()  {
		paint = new Paint();
		paint.setTextSize(scaled(6f));
		switch (pdfColorIndex) {
			case 1:
				paint.setColor(getResources().getColor(R.color.pdfcolor_1));
				break;
			case 2:
				paint.setColor(getResources().getColor(R.color.pdfcolor_2));
				break;
			case 3:
				paint.setColor(getResources().getColor(R.color.pdfcolor_3));
				break;
			case 4:
				paint.setColor(getResources().getColor(R.color.pdfcolor_4));
				break;
			case 5:
				paint.setColor(getResources().getColor(R.color.pdfcolor_5));
				break;
			case 6:
				paint.setColor(getResources().getColor(R.color.pdfcolor_6));
				break;
			case 7:
				paint.setColor(getResources().getColor(R.color.pdfcolor_7));
				break;
			case 8:
				paint.setColor(getResources().getColor(R.color.pdfcolor_8));
				break;
			case 9:
				paint.setColor(getResources().getColor(R.color.pdfcolor_9));
				break;
			case 10:
				paint.setColor(getResources().getColor(R.color.pdfcolor_10));
				break;
			case 11:
				paint.setColor(getResources().getColor(R.color.pdfcolor_11));
				break;
		}
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		return paint;
	}
	/**
	 * Lint's DrawAllocation check is silenced because every getter, RectF and width helper
	 * allocates during drawing. The drawing size comes from display metrics and preferences, not
	 * from the view's measured bounds.
	 */
	@SuppressLint({ "DrawAllocation", "DefaultLocale" })
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rereads the preferences and accent color on every draw, so a change shows on the next
		// invalidate.
		if (mcontext!=null) {
			prefs=mcontext.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
			pdfColorIndex = prefs.getInt("DEFULAT_PDFCOLOR", 10);
		}
		float pdfwidth;
        float pdfheight;
		float dynamicmargin;
		float dynamictopmargin;
		// Default page size: on a tablet it is half the screen width in portrait, or half the
		// height in landscape, with the height at 1.41 times that, close to the A4 ratio of about
		// 1.414. On a phone it is the screen less scaled(58) across and scaled(172) down. The
		// integer halving drops an odd pixel: 1601 gives 800.
		if(prefs.getBoolean("isPad", false)){
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				pdfwidth = (getResources().getDisplayMetrics().widthPixels/2);
				pdfheight= (getResources().getDisplayMetrics().widthPixels/2)*1.41f;
			}else{
				pdfwidth = (getResources().getDisplayMetrics().heightPixels/2);
				pdfheight= (getResources().getDisplayMetrics().heightPixels/2)*1.41f;
			}
		}else{
			pdfwidth = getResources().getDisplayMetrics().widthPixels - scaled(58);
			pdfheight= getResources().getDisplayMetrics().heightPixels - scaled(172);
		}

		// Later flags override earlier ones. isSIKP_PDF uses the full screen on a phone,
		// isPriviewCompanyLogoAdd the full screen on any device, and isfirstinvoice a fixed
		// thumbnail, so the thumbnail wins when several flags are set.
		if (prefs != null){
			if (prefs.getBoolean("isSIKP_PDF", false)){
				if(prefs.getBoolean("isPad", false)){
					if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
						pdfwidth = (getResources().getDisplayMetrics().widthPixels/2);
						pdfheight= (getResources().getDisplayMetrics().widthPixels/2)*1.41f;
					}else{
						pdfwidth = (getResources().getDisplayMetrics().heightPixels/2);
						pdfheight= (getResources().getDisplayMetrics().heightPixels/2)*1.41f;
					}
				}else{
					pdfwidth = getResources().getDisplayMetrics().widthPixels;
					pdfheight= getResources().getDisplayMetrics().heightPixels;
				}
			}
			if(prefs.getBoolean("isPriviewCompanyLogoAdd", false)){
				pdfwidth = getResources().getDisplayMetrics().widthPixels;
				pdfheight= getResources().getDisplayMetrics().heightPixels;
			}
			if(prefs.getBoolean("isfirstinvoice", false)){
				if(prefs.getBoolean("isPad", false)){
					// Thumbnail size in dp: with density 2, 120 by 186 gives 240.5 by 372.5 on a
					// tablet, and 79 by 120 gives 158.5 by 240.5 on a phone.
					pdfwidth = dpToPx(120);
					pdfheight= dpToPx(186);
				}else{
					pdfwidth = dpToPx(79);
					pdfheight= dpToPx(120);
				}
			}
		}

		getWhitePaint().setColor(getResources().getColor(R.color.white));
		canvas.drawRect(new RectF(0, 0, pdfwidth,pdfheight),getWhitePaint());
		// iText's A4 page is 595 by 842 points, and the 30-point side and 45-point top margins are
		// scaled to the preview. On a 1000-pixel-wide page the side margin is 30/595*1000, about
		// 50.4.
		Rectangle pagesize= PageSize.A4;
		dynamicmargin = 30/(pagesize.getWidth())*pdfwidth;
		dynamictopmargin = 45/(pagesize.getHeight())*pdfheight;
		float width = pdfwidth - 2*dynamicmargin;

		// Column unit: the printable width divided by 2.16. The right label column ends 1.66 units
		// from the margin (0.6 + 0.28 + 0.5 + 0.28). On a 1000-pixel page the width is about 899.2
		// and the unit about 416.3, so label right edges land near x 741.5.
		float intervalwidth=(width/2.1599998f);


		// Title band: starts at the top margin and is 80 A4 points tall, scaled to the page
		// height.
		RectF rect = new RectF(0,dynamictopmargin,pdfwidth,dynamictopmargin+80/(pagesize.getHeight())*pdfheight);
		fontMetrics= getPaint1().getFontMetricsInt();
        // Centers the title vertically in the band from its font metrics (top negative, bottom
        // positive), shifted up by half of scaled(12); topline then sits scaled(12) below that
        // baseline and anchors every block under the title.
        float baseline = (rect.bottom+rect.top-(float)scaled(12) - (fontMetrics.bottom+fontMetrics.top))/2.0f;

		float topline=(float)scaled(12)+baseline;
		// Centered horizontally by subtracting half the measured title width from the page
		// midpoint.
		canvas.drawText(title.toUpperCase(), (pdfwidth/2.0f)-(titleWidth(title)/2), baseline,getPaint1());
		canvas.drawText(companyName, dynamicmargin, (float)scaled(6)+topline, getCompanyPaint());
		// Sender lines step down by scaled(7) from topline+scaled(15); the empty string at the
		// fourth step leaves a blank line before the sender name.
		canvas.drawText(senderAddress1, dynamicmargin, (float)scaled(15)+topline, getSenderPaint());
		canvas.drawText(senderAddress2, dynamicmargin, (float)scaled(15)+topline+(float)scaled(7), getSenderPaint());
		canvas.drawText(senderCountry, dynamicmargin, (float)scaled(15)+topline+(float)scaled(14), getSenderPaint());
		canvas.drawText("", dynamicmargin, (float)scaled(15)+topline+(float)scaled(21), getSenderPaint());
		canvas.drawText(senderName, dynamicmargin, (float)scaled(15)+topline+(float)scaled(28), getSenderPaint());
		canvas.drawText(senderPhone, dynamicmargin, (float)scaled(15)+topline+(float)scaled(35), getSenderPaint());
		canvas.drawText(senderFax, dynamicmargin, (float)scaled(15)+topline+(float)scaled(42), getSenderPaint());
		canvas.drawText(senderWebsite, dynamicmargin, (float)scaled(15)+topline+(float)scaled(49), getSenderPaint());
		canvas.drawText(senderEmail, dynamicmargin, (float)scaled(15)+topline+(float)scaled(56), getSenderPaint());
		// Bill-to label at 0.6 column units, its values at 0.88 units, each line scaled(7) below
		// the one before.
		canvas.drawText(billToLabel, dynamicmargin+(float)intervalwidth*0.6f,(float)scaled(6)+topline, getLabelPaint());
		canvas.drawText(customerName, dynamicmargin+(float)intervalwidth*0.6f+(float)intervalwidth*0.28f, (float)scaled(6)+topline, getValuePaint());
		canvas.drawText(customerAddress1, dynamicmargin+(float)intervalwidth*0.6f +(float)intervalwidth*0.28f, (float)scaled(6)+topline+(float)scaled(7), getValuePaint());
		canvas.drawText(customerAddress2, dynamicmargin+(float)intervalwidth*0.6f +(float)intervalwidth*0.28f, (float)scaled(6)+topline+(float)scaled(14), getValuePaint());
		canvas.drawText(customerCountry, dynamicmargin+(float)intervalwidth*0.6f +(float)intervalwidth*0.28f, (float)scaled(6)+topline+(float)scaled(21), getValuePaint());

		// Right column: labels end 1.66 column units from the margin, and values are right-aligned
		// to the right margin by subtracting their measured width.
		canvas.drawText("Invoice No.", dynamicmargin+(float)intervalwidth*0.6f +(float)intervalwidth*0.28f+(float)intervalwidth*0.5f+(float)intervalwidth*0.28f-labelWidth("Invoice No"), (float)scaled(6)+topline, getLabelPaint());
		canvas.drawText(invoiceNumber, pdfwidth-dynamicmargin-valueWidth(invoiceNumber), (float)scaled(6)+topline, getValuePaint());
		canvas.drawText("Date", dynamicmargin+(float)intervalwidth*0.6f +(float)intervalwidth*0.28f+(float)intervalwidth*0.5f+(float)intervalwidth*0.28f-labelWidth("Date"), (float)scaled(13)+topline, getLabelPaint());
		canvas.drawText(invoiceDate, pdfwidth-dynamicmargin-valueWidth(invoiceDate), (float)scaled(13)+topline, getValuePaint());
		// Terms and Due Date appear only when the title is exactly "Invoice"; the comparison is
		// case-sensitive.
		if ("Invoice".equals(title)){
			canvas.drawText("Terms", dynamicmargin+(float)intervalwidth*0.6f +(float)intervalwidth*0.28f+(float)intervalwidth*0.5f+(float)intervalwidth*0.28f-labelWidth("Terms"), (float)scaled(20)+topline, getLabelPaint());
			canvas.drawText(paymentTerms, pdfwidth-dynamicmargin-valueWidth(paymentTerms), (float)scaled(20)+topline, getValuePaint());
			canvas.drawText("Due Date", dynamicmargin+(float)intervalwidth*0.6f +(float)intervalwidth*0.28f+(float)intervalwidth*0.5f+(float)intervalwidth*0.28f-labelWidth("Due Date"), (float)scaled(27)+topline, getLabelPaint());
			canvas.drawText(dueDate, pdfwidth-dynamicmargin-valueWidth(dueDate), (float)scaled(27)+topline, getValuePaint());
		}
		// Shipping block, drawn only with the setting_shippingfields preference. A separator runs
		// at topline+scaled(38), starting scaled(10) left of the bill-to label. Ship-to lines
		// follow from scaled(48), with ship date, tracking, via and FOB rows in the right column
		// on the same steps.
		if(prefs!=null&&prefs.getBoolean("setting_shippingfields", false)){
			canvas.drawLine(dynamicmargin+(float)intervalwidth*0.6f-(float)scaled(10), (float)scaled(38)+topline, pdfwidth-dynamicmargin, (float)scaled(38)+topline, getLinePaint());
			canvas.drawText("Ship To", dynamicmargin+(float)intervalwidth*0.6f,(float)scaled(48)+topline, getLabelPaint());
			canvas.drawText(shipToName, dynamicmargin+(float)intervalwidth*0.6f+(float)intervalwidth*0.28f, (float)scaled(48)+topline, getValuePaint());
			canvas.drawText(shipToAddress1, dynamicmargin+(float)intervalwidth*0.6f +(float)intervalwidth*0.28f, (float)scaled(48)+topline+(float)scaled(7), getValuePaint());
			canvas.drawText(shipToAddress2, dynamicmargin+(float)intervalwidth*0.6f +(float)intervalwidth*0.28f, (float)scaled(48)+topline+(float)scaled(14), getValuePaint());
			canvas.drawText(shipToCountry, dynamicmargin+(float)intervalwidth*0.6f +(float)intervalwidth*0.28f, (float)scaled(48)+topline+(float)scaled(21), getValuePaint());
			canvas.drawText("Ship Date", dynamicmargin+(float)intervalwidth*0.6f +(float)intervalwidth*0.28f+(float)intervalwidth*0.5f+(float)intervalwidth*0.28f-labelWidth("Ship Date"), (float)scaled(48)+topline, getLabelPaint());
			canvas.drawText(shipDate, pdfwidth-dynamicmargin-valueWidth(shipDate), (float)scaled(48)+topline, getValuePaint());
			canvas.drawText("Tracking No.", dynamicmargin+(float)intervalwidth*0.6f +(float)intervalwidth*0.28f+(float)intervalwidth*0.5f+(float)intervalwidth*0.28f-labelWidth("Tracking No."), (float)scaled(48)+topline+(float)scaled(7), getLabelPaint());
			canvas.drawText(trackingNumber, pdfwidth-dynamicmargin-valueWidth(trackingNumber), (float)scaled(48)+topline+(float)scaled(7), getValuePaint());
			canvas.drawText("Ship Via", dynamicmargin+(float)intervalwidth*0.6f +(float)intervalwidth*0.28f+(float)intervalwidth*0.5f+(float)intervalwidth*0.28f-labelWidth("Ship Via"), (float)scaled(48)+topline+(float)scaled(14), getLabelPaint());
			canvas.drawText(shipVia, pdfwidth-dynamicmargin-valueWidth(shipVia), (float)scaled(48)+topline+(float)scaled(14), getValuePaint());
			canvas.drawText("FOB", dynamicmargin+(float)intervalwidth*0.6f +(float)intervalwidth*0.28f+(float)intervalwidth*0.5f+(float)intervalwidth*0.28f-labelWidth("FOB"), (float)scaled(48)+topline+(float)scaled(21), getLabelPaint());
			canvas.drawText(shipFob, pdfwidth-dynamicmargin-valueWidth(shipFob), (float)scaled(48)+topline+(float)scaled(21), getValuePaint());
		}



		// The table top sits scaled(10) below the last sender line at
		// topline+scaled(15)+scaled(56), so it clears the sender column.
		float toptable = topline+(float)scaled(15)+(float)scaled(56)+scaled(10);
		// Header band scaled(10) tall between the margins. The box's top rule is scaled(1) above
		// it, and the side and bottom borders reach scaled(70) below the table top, enclosing the
		// header and five rows.
		RectF rect2 = new RectF(dynamicmargin,toptable,pdfwidth-dynamicmargin,toptable+(float)scaled(10));
		canvas.drawRect(rect2,getFillPaint());
		canvas.drawLine(dynamicmargin, toptable-(float)scaled(1), pdfwidth-dynamicmargin, toptable-(float)scaled(1), getLinePaint());
		canvas.drawLine(dynamicmargin, toptable+(float)scaled(10), pdfwidth-dynamicmargin, toptable+(float)scaled(10), getLinePaint());
		canvas.drawLine(dynamicmargin, toptable-(float)scaled(1), dynamicmargin, toptable+(float)scaled(70), getLinePaint());
		canvas.drawLine(pdfwidth-dynamicmargin, toptable-(float)scaled(1), pdfwidth-dynamicmargin, toptable+(float)scaled(70), getLinePaint());
		canvas.drawLine(dynamicmargin, toptable+(float)scaled(70), pdfwidth-dynamicmargin, toptable+(float)scaled(70), getLinePaint());
		fontMetrics= getPaint1_1().getFontMetricsInt();
		 // Header baseline is centered in the band with the heading paint's metrics.
		 baseline = (rect2.bottom+rect2.top- fontMetrics.bottom - fontMetrics.top)/2.0f;
		// Columns are right-aligned at fixed multiples of the side margin from the page edge:
		// Amount at the margin less scaled(3), Rate at 4 margins and Qty at 7. With a 50.4-pixel
		// margin on a 1000-pixel page, Qty's right edge is at about x 647.
		if(discountMode.equals("Discount on Subtotal")){
			canvas.drawText("Description", dynamicmargin+(float)scaled(3), baseline,getPaint1_1());
			canvas.drawText("Amount", pdfwidth-dynamicmargin-(float)scaled(3)-headerWidth("Amount"), baseline,getPaint1_1());
			canvas.drawText("Rate", pdfwidth-dynamicmargin*4-headerWidth("Rate"), baseline,getPaint1_1());
			canvas.drawText("Qty", pdfwidth-dynamicmargin*7-headerWidth("Qty"), baseline,getPaint1_1());
		}else{

			// The per-item discount layout puts Discount at 5 margins and moves Rate and Qty out
			// to 9 and 13.
			canvas.drawText("Description", dynamicmargin+(float)scaled(3), baseline,getWhitePaint());
			canvas.drawText("Amount", pdfwidth-dynamicmargin-(float)scaled(3)-headerWidth("Amount"), baseline,getPaint1_1());
			canvas.drawText("Discount", pdfwidth-dynamicmargin*5-headerWidth("Discount"), baseline,getPaint1_1());
			canvas.drawText("Rate", pdfwidth-dynamicmargin*9-headerWidth("Rate"), baseline,getPaint1_1());
			canvas.drawText("Qty", pdfwidth-dynamicmargin*13-headerWidth("Qty"), baseline,getPaint1_1());
		}

		// Item text starts scaled(12) below the table top, just under the header band and its
		// rule.
		float tablecontents=toptable+(float)scaled(12);

		// Exactly five rows are drawn, one per item field group; empty strings show nothing but
		// the row still gets its rule.
		for (int i=0;i<5;i++){
			String itemdescription="";
			String itemrate="";
			String itemqty="";
			String itemamount="";
			String itemdiscount="";

			switch (i){
				case 0:
					itemdescription=item1Description;
					itemrate=item1Rate;
					itemqty=item1Qty;
					itemamount=item1Amount;
					itemdiscount=item1Discount;
					break;
				case 1:
					 itemdescription=item2Description;
					itemrate=item2Rate;
					itemqty=item2Qty;
					itemamount=item2Amount;
					itemdiscount=item2Discount;
					break;
				case 2:
					 itemdescription=item3Description;
					itemrate=item3Rate;
					itemqty=item3Qty;
					itemamount=item3Amount;
					itemdiscount=item3Discount;
					break;
				case 3:
					itemdescription=item4Description;
					itemrate=item4Rate;
					itemqty=item4Qty;
					itemamount=item4Amount;
					itemdiscount=item4Discount;
					break;
				case 4:
					itemdescription=item5Description;
					itemrate=item5Rate;
					itemqty=item5Qty;
					itemamount=item5Amount;
					itemdiscount=item5Discount;
					break;
			}


			// Each cell baseline is the center of a scaled(10) band starting at tablecontents,
			// moved down scaled(12) per row in the subtotal layout (scaled(16) in the other) and
			// up by scaled(1).
			fontMetrics= getValuePaint().getFontMetricsInt();
			if(discountMode.equals("Discount on Subtotal")){
				canvas.drawText(itemdescription, dynamicmargin+(float)scaled(3), (tablecontents+tablecontents+(float)scaled(10) - (fontMetrics.bottom + fontMetrics.top))/2.0f+(float)scaled(12)*i-(float)scaled(1),getValuePaint());
				canvas.drawText(itemamount, pdfwidth-dynamicmargin-(float)scaled(3)-itemWidth(itemamount), (tablecontents+tablecontents+(float)scaled(10) - (fontMetrics.bottom + fontMetrics.top))/2.0f+(float)scaled(12)*i-(float)scaled(1),getValuePaint());
				canvas.drawText(itemrate, pdfwidth-dynamicmargin*4-itemWidth(itemrate), (tablecontents+tablecontents+(float)scaled(10) - (fontMetrics.bottom + fontMetrics.top))/2.0f+(float)scaled(12)*i-(float)scaled(1),getValuePaint());
				canvas.drawText(itemqty, pdfwidth-dynamicmargin*7-itemWidth(itemqty), (tablecontents+tablecontents+(float)scaled(10) - (fontMetrics.bottom + fontMetrics.top))/2.0f+(float)scaled(12)*i-(float)scaled(1),getValuePaint());
			}else{
				canvas.drawText(itemdescription, dynamicmargin+(float)scaled(3), (tablecontents+tablecontents+(float)scaled(10) - (fontMetrics.bottom + fontMetrics.top))/2.0f+(float)scaled(16)*i-(float)scaled(1),getValuePaint());
				canvas.drawText(itemamount, pdfwidth-dynamicmargin-(float)scaled(3)-itemWidth(item1Amount), (tablecontents+tablecontents+(float)scaled(10) - (fontMetrics.bottom + fontMetrics.top))/2.0f+(float)scaled(16)*i-(float)scaled(1),getValuePaint());
				canvas.drawText(itemdiscount, pdfwidth-dynamicmargin*5-itemWidth(item1Discount), (tablecontents+tablecontents+(float)scaled(10) - (fontMetrics.bottom + fontMetrics.top))/2.0f+(float)scaled(16)*i-(float)scaled(1),getValuePaint());
				canvas.drawText(itemrate, pdfwidth-dynamicmargin*9-itemWidth(item1Rate), (tablecontents+tablecontents+(float)scaled(10) - (fontMetrics.bottom + fontMetrics.top))/2.0f+(float)scaled(16)*i-(float)scaled(1),getValuePaint());
				canvas.drawText(itemqty, pdfwidth-dynamicmargin*13-itemWidth(item1Qty), (tablecontents+tablecontents+(float)scaled(10) - (fontMetrics.bottom + fontMetrics.top))/2.0f+(float)scaled(16)*i-(float)scaled(1),getValuePaint());
			}



			// Row rule at the bottom of each scaled(12) row, inset scaled(3) from both borders;
			// the fifth lands close to toptable+scaled(70), on the box's bottom border.
			canvas.drawLine(dynamicmargin+(float)scaled(3), (float)scaled(10)+tablecontents+(float)scaled(12)*i, pdfwidth-dynamicmargin-(float)scaled(3), (float)scaled(10)+tablecontents+(float)scaled(12)*i, getRowLinePaint());
		}

		// The footer note shares its baseline with the Subtotal row, scaled(11) below the slot of
		// the last row rule, near the left margin.
		canvas.drawText(footerNote, (float)scaled(5)+dynamicmargin, (float)scaled(10)+tablecontents+(float)scaled(11)+(float)scaled(12)*5, getValuePaint());


		// Summary labels are right-aligned 5 margins from the page edge, and amounts at the right
		// margin less scaled(3), the same edge as the Amount column.
		canvas.drawText("Subtotal", pdfwidth-dynamicmargin*5-itemWidth("Subtotal"), (float)scaled(10)+tablecontents+(float)scaled(11)+(float)scaled(12)*5, getValuePaint());
		canvas.drawText(subtotalAmount, pdfwidth-dynamicmargin-(float)scaled(3)-itemWidth(subtotalAmount), (float)scaled(10)+tablecontents+(float)scaled(11)+(float)scaled(12)*5, getValuePaint());
		// running baseline of the summary rows; each drawn row moves it down
		float discountHeight = tablecontents+(float)scaled(10)+(float)scaled(11)+(float)scaled(12)*5;

		// The discount row shows when either its label or its amount is non-empty, and only then
		// moves down a scaled(9) step.
		if(!("".equals(discountAmount)) ||!("".equals(discountLabel))){
			canvas.drawText(discountLabel, pdfwidth-dynamicmargin*5-itemWidth(discountLabel), discountHeight+(float)scaled(9), getValuePaint());
			canvas.drawText("- "+discountAmount, pdfwidth-dynamicmargin-(float)scaled(3)-itemWidth("- "+discountAmount), discountHeight+(float)scaled(9), getValuePaint());
			discountHeight = discountHeight+(float)scaled(9);
		}
		// Shipping moves down first and then draws, so it lands one step below whichever row came
		// before it.
		if(prefs!=null&&prefs.getBoolean("setting_shippingfields", false)){
			discountHeight = discountHeight+(float)scaled(9);
			canvas.drawText("Shipping", pdfwidth-dynamicmargin*5-itemWidth("Shipping"), discountHeight, getValuePaint());
			canvas.drawText(shippingAmount, pdfwidth-dynamicmargin-(float)scaled(3)-itemWidth(shippingAmount), discountHeight, getValuePaint());
		}
		// Tax and extra rows each take the next step but move the running baseline only when
		// drawn, so an empty row leaves no gap: with both empty, Total lands one step under
		// Shipping or Discount.
		float taxHeight = discountHeight+(float)scaled(9);
		if(!("".equals(taxLabel)) ||!("".equals(taxAmount))){
			canvas.drawText(taxLabel, pdfwidth-dynamicmargin*5-itemWidth(taxLabel), taxHeight, getValuePaint());
			canvas.drawText(taxAmount, pdfwidth-dynamicmargin-(float)scaled(3)-itemWidth(taxAmount), taxHeight, getValuePaint());
			discountHeight =taxHeight;
		}
		float extraHeight = discountHeight+(float)scaled(9);
		if(!("".equals(extraLabel)) ||!("".equals(extraAmount))){
			canvas.drawText(extraLabel, pdfwidth-dynamicmargin*5-itemWidth(extraLabel), extraHeight, getValuePaint());
			canvas.drawText(extraAmount, pdfwidth-dynamicmargin-(float)scaled(3)-itemWidth(extraAmount), extraHeight, getValuePaint());
			discountHeight =extraHeight;
		}
		float totalHeight = discountHeight+(float)scaled(9);

		// Total and Balance Due use the with-shipping strings only when setting_shippingfields is
		// on, matching whether the Shipping row was drawn.
		canvas.drawText("Total", pdfwidth-dynamicmargin*5-itemWidth("Total"), totalHeight, getValuePaint());
		if(prefs!=null){
		if(prefs.getBoolean("setting_shippingfields", false)){
			canvas.drawText(totalWithShipping, pdfwidth-dynamicmargin-(float)scaled(3)-itemWidth(totalWithShipping), totalHeight, getValuePaint());
		}else{
			canvas.drawText(totalAmount, pdfwidth-dynamicmargin-(float)scaled(3)-itemWidth(totalAmount), totalHeight, getValuePaint());
		}}else{
				canvas.drawText(totalAmount, pdfwidth-dynamicmargin-(float)scaled(3)-itemWidth(totalAmount), totalHeight, getValuePaint());
		}
		// Paid sits one scaled(9) step below Total.
		canvas.drawText("Paid", pdfwidth-dynamicmargin*5-itemWidth("Paid"), totalHeight+(float)scaled(9), getValuePaint());
		canvas.drawText(paidAmount, pdfwidth-dynamicmargin-(float)scaled(3)-itemWidth(paidAmount), totalHeight+(float)scaled(9), getValuePaint());


		// The balance band starts scaled(4) below the Paid baseline and is scaled(9) tall. It runs
		// from scaled(10) left of the Balance Due label to scaled(10) past the right margin.
		float fillrectop=totalHeight+(float)scaled(9)+(float)scaled(4);
		RectF rect3 = new RectF(pdfwidth-dynamicmargin*5-balanceWidth("Balance Due")-(float)(scaled(10)),fillrectop,(float)scaled(10)+(pdfwidth-dynamicmargin),(float)scaled(9)+fillrectop);
		canvas.drawRect(rect3, getFillPaint());
		fontMetrics= getBalancePaint().getFontMetricsInt();
		 // Balance text is centered vertically in the band using the bold 6-unit metrics.
		 baseline = (rect3.bottom+rect3.top- fontMetrics.bottom - fontMetrics.top)/2.0f;
		canvas.drawText("Balance Due", pdfwidth-dynamicmargin*5-balanceWidth("Balance Due"), baseline, getBalancePaint());
		if(prefs!=null){
		if(prefs.getBoolean("setting_shippingfields", false)){
			canvas.drawText(balanceWithShipping,pdfwidth-dynamicmargin-(float)scaled(3)-balanceWidth(balanceWithShipping) ,baseline, getBalancePaint());
		}else{
			canvas.drawText(balanceAmount,pdfwidth-dynamicmargin-(float)scaled(3)-balanceWidth(balanceAmount) ,baseline, getBalancePaint());
		}}else{
			canvas.drawText(balanceAmount,pdfwidth-dynamicmargin-(float)scaled(3)-balanceWidth(balanceAmount) ,baseline, getBalancePaint());
		}
		// Rule along the band's top edge, starting scaled(5) in from the band's left end and
		// stopping at the right margin.
		canvas.drawLine(pdfwidth-dynamicmargin*5+(float)scaled(5)-balanceWidth("Balance Due")-(float)(scaled(10)),fillrectop,pdfwidth-dynamicmargin,fillrectop,getLinePaint());

	}



	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}
	/**
	 * Delegates to View, so the view's size comes from its layout parameters, while onDraw sizes
	 * the page from display metrics instead.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec,
							 int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
