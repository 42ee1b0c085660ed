/*
 * Draws a scaled preview of the top of an invoice page: a colored title, the business name with
 * address, phone and email lines on the left, and on the right Bill To, invoice number, date,
 * terms and shipping captions whose values appear as solid bars. All drawing happens in onDraw,
 * which first loads the "tinyinvoice" preferences, then picks a tablet or phone layout from the
 * "isPad" flag and sizes columns as fractions of iText's A4 page. Each getPaint method builds a
 * fresh paint on every call, sized in dp and often by the same flag, and stores it in the shared
 * paint or textPaint field. Those getters read prefs, so they work only after onDraw has loaded
 * it.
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

public class BusinessDrawView_typewriter extends View {

	/**
	 * Loaded at the start of each onDraw; every getter that checks "isPad" dereferences it, so
	 * none of them may run before the first draw.
	 */
	private SharedPreferences prefs;

	/**
	 * Drawn upper-cased as the centered title; the Terms and Due Date rows are drawn only while it
	 * equals "Invoice".
	 */
	private String invoiceTitle = "Invoice";
	/**
	 * onDraw substitutes this for an empty business name and keeps it in the field afterwards.
	 */
	private String businessNameDefault = "Business Name";
	private String billToLabel = "Bill To";

	private String sampleCustomerName = "Jane Roe";
	private String sampleAddressLine1 = "300 E Main ST";
	private String sampleAddressLine2 = "Phoenix AZ 85123";
	private String sampleCountry = "USA";

	private String sampleInvoiceNo = "12412";
	private String sampleInvoiceDate = "May 2,2016";
	private String sampleTerms = "NET 30";
	private String sampleDueDate = "June 1,2016";
	private String sampleItemDesc1 = "iphone 6s,Rose Gold,16GB,SIM-free";
	private String sampleItemQty1 = "20";
	private String sampleItemPrice1 = "$649.00";
	private String sampleItemDetail1 = "";
	private String sampleItemAmount1 = "$12.980.00";
	private String sampleItemDesc2 = "iphone 6s plus,Space Grey,64GB,SIM-free";
	private String sampleItemQty2 = "10";
	private String sampleItemPrice2 = "$849.00";
	private String sampleItemDetail2 = "";
	private String sampleItemAmount2 = "$8,490.00";
	private String sampleItemDesc3 = "ipad pro with 9.7,Gold,128GB,wi-fi";
	private String sampleItemQty3 = "8";
	private String sampleItemPrice3 = "$749.00";
	private String sampleItemDetail3 = "";
	private String sampleItemAmount3 = "$5,992.00";
	private String sampleItemDesc4 = "Apple Watch Edition";
	private String sampleItemQty4 = "1";
	private String sampleItemPrice4 = "$17,000.00";
	private String sampleItemDetail4 = "";
	private String sampleItemAmount4 = "$17,000.00";
	private String sampleItemDesc5 = "MacBook,intel Core m3 processor,256GB";
	private String sampleItemQty5 = "5";
	private String sampleItemPrice5 = "$1,299.00";
	private String sampleItemDetail5 = "";
	private String sampleItemAmount5 = "$6,495.00";
	private String sampleSubtotal = "$50,957.00";
	private String sampleDiscountLabel = "Discount(1.96%)";
	private String sampleDiscountAmount = "$1,000.00";
	private String sampleTaxLabel = "TAX(10.60%)";
	private String sampleTaxAmount = "$5,295.44";
	private String sampleShippingDetail = "";
	private String sampleShippingAmount = "";
	private String sampleTotal = "$55,452.44";
	private String sampleBalanceDue = "$55,252.44";
	private String samplePaid = "$0.00";
	private String sampleAmountDue = "$55,452.44";
	private String sampleNetTotal = "$55,252.44";
	private String sampleDeposit = "$200.00";
	private String sampleFooterNote = "Thank you for your business.";
	private String sampleCustomerName2 = "Jane Roe";
	private String sampleCustomerAddress2 = "300 E Main ST";
	private String sampleCustomerCity = "Phoenix AZ 85123";
	private String sampleCustomerCountry = "USA";
	private String sampleCustomerDate = "June 1,2016";
	private String sampleLogoText = "AAA";
	private String sampleCompanyId = "123456789";
	private String sampleShipMethod = "EMS";
	private String address1Label = "Address1";
	private String address2Label = "Address2";
	private String address3Label = "Address3";
	private String contactName = "John Smith";
	private String phoneLabel = "Phone";
	private String emailLabel = "Email";
	private String faxLine = "800-555-0100(Fax)";
	private String websiteText = "www.sample-invoice.example";
	private String discountOnSubtotalLabel = "Discount on Subtotal";
	/**
	 * Context the preferences are read from; both constructors set it.
	 */
	private Context hostContext;

	/**
	 * Picks one of pdfcolor_1 to pdfcolor_11 for the title paints; onDraw refreshes it from the
	 * "DEFULAT_PDFCOLOR" preference with 10 as default, and a value outside 1 to 11 leaves the new
	 * Paint's default black.
	 */
	private int pdfColorIndex = 10;

	/**
	 * Shared slots overwritten by every getter; callers use the returned object, so these fields
	 * only hold the most recently built paint.
	 */
	private Paint paint;
	private TextPaint textPaint;
	private Paint.FontMetricsInt fontMetricsInt;

	/**
	 * Left-column business details; onDraw may replace them with labels or shortened text and
	 * keeps those replacements for later draws.
	 */
	private String businessName;
	private String emailValue;
	private String phoneValue;
	private String address1Value;
	private String address2Value;
	private String address3Value;

	/**
	 * Programmatic constructor: stores the details as given; empty ones become their labels on the
	 * first draw, and prefs stays unset until then.
	 */
	public BusinessDrawView_typewriter(Context context, String businessName, String emailValue, String phoneValue,
			String address1Value, String address2Value, String address3Value) {
		super(context);
		this.hostContext = context;
		this.businessName = businessName;
		this.emailValue = emailValue;
		this.phoneValue = phoneValue;
		this.address1Value = address1Value;
		this.address2Value = address2Value;
		this.address3Value = address3Value;
	}

	/**
	 * Inflation path: hostContext is the inflating context, so prefs is loaded on the first draw
	 * before any paint getter reads "isPad". The business details start empty, so their labels
	 * are drawn.
	 */
	public BusinessDrawView_typewriter(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.hostContext = context;
		businessName = emailValue = phoneValue = address1Value = address2Value = address3Value = "";
	}

	/**
	 * Adds 0.5 as a rounding offset but returns the float without truncating, so dp(9) at density
	 * 2.0 gives 18.5 pixels rather than 18 or 19.
	 */
	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density + 0.5f;
	}

	/**
	 * Each measure helper builds a new paint and returns the text's advance width in pixels with
	 * it, so the width matches the paint later used to draw that text.
	 */
	private float measureTitleWidth(String text) {
		return getPaint1().measureText(text);
	}

	private float measureSmallWidth(String text) {
		return getPaint10().measureText(text);
	}

	private float measureLabelWidth(String text) {
		return getPaint10_1().measureText(text);
	}

	private float measureBoldWidth(String text) {
		return getPaint2().measureText(text);
	}

	/**
	 * Drops one trailing character per recursive call until the rest fits maxWidth, then appends
	 * "..."; the fit test ignores the dots, so the result can run past maxWidth by their width. If
	 * only "300 E Main" of "300 E Main ST" fits, three calls return "300 E Main...".
	 */
	private String ellipsizeSmall(String text, float maxWidth) {
		if (measureSmallWidth(text) > maxWidth) {
			return ellipsizeSmall(text.substring(0, text.length() - 1), maxWidth);
		} else {
			return text + "...";
		}
	}

	/**
	 * Same trimming as ellipsizeSmall, but measured with the bold business-name paint from
	 * getPaint2.
	 */
	private String ellipsizeBold(String text, float maxWidth) {
		if (measureBoldWidth(text) > maxWidth) {
			return ellipsizeBold(text.substring(0, text.length() - 1), maxWidth);
		} else {
			return text + "...";
		}
	}
	
	/**
	 * Paint for the address, phone and email lines: textcolor_1 at 9 dp on both layouts.
	 */
	private TextPaint getPaint10() {
		textPaint = new TextPaint();
		textPaint.setColor(getResources().getColor(R.color.textcolor_1));
		if (prefs.getBoolean("isPad", false)) {
			textPaint.setTextSize(dp(9));
		} else {
			textPaint.setTextSize(dp(9));
		}
		return textPaint;
	}
	/**
	 * Bold black caption paint for Bill To, Ship To and the right-hand labels; 9 dp on tablet, 7
	 * dp on phone.
	 */
	private TextPaint getPaint10_1() {
		textPaint = new TextPaint();
		textPaint.setColor(getResources().getColor(R.color.black));
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		if (prefs.getBoolean("isPad", false)) {
			textPaint.setTextSize(dp(9));
		} else {
			textPaint.setTextSize(dp(7));
		}
		return textPaint;
	}

	/**
	 * Bold black business-name paint, 11 dp on tablet and 10 dp on phone; ellipsizeBold measures
	 * with it so the trim matches what is drawn.
	 */
	private Paint getPaint2() {
		paint = new Paint();
		if (prefs.getBoolean("isPad", false)) {
			paint.setTextSize(dp(11));
		} else {
			paint.setTextSize(dp(10));
		}
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		return paint;
	}

	private Paint getPaint3() {
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(dp(5));
		paint.setAntiAlias(true);
		return paint;
	}
	
	/**
	 * Stroke width 1.5 is in pixels, not dp, so the divider gets relatively thinner on denser
	 * screens.
	 */
	private Paint getPaint3_line() {
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1.5f);
		paint.setAntiAlias(true);
		return paint;
	}

	private Paint getPaint4() {
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(dp(5));
		paint.setAntiAlias(true);
		return paint;
	}
	private Paint getPaint4_1() {
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(dp(6));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		return paint;
	}

	/**
	 * White paint used to fill the preview background.
	 */
	private Paint getPaint5() {
		paint = new Paint();
		paint.setTextSize(dp(6));
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		return paint;
	}

	private Paint getPaint7() {
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.line));
		paint.setAntiAlias(true);
		return paint;
	}

	private Paint getPaint8() {
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.white));
		paint.setAntiAlias(true);
		return paint;
	}
	/**
	 * textcolor_2 paint; the tablet layout fills the first Ship To bar with it.
	 */
	private TextPaint getPaint9() {
		textPaint = new TextPaint();
		textPaint.setColor(getResources().getColor(R.color.textcolor_2));
		if (prefs.getBoolean("isPad", false)) {
			textPaint.setTextSize(dp(9));
		} else {
			textPaint.setTextSize(dp(7));
		}
		return textPaint;
	}
	/**
	 * Title paint: 28 dp on tablet, 24 dp on phone, colored by pdfColorIndex; onDraw also reads
	 * its font metrics to center the title vertically.
	 */
	public Paint getPaint1() {
		paint = new Paint();
		if (prefs.getBoolean("isPad", false)) {
			paint.setTextSize(dp(28));
		} else {
			paint.setTextSize(dp(24));
		}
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
	 * Bold 6 dp paint in the same pdfColorIndex color as the title.
	 */
	public Paint getPaint1_1() {
		paint = new Paint();
		paint.setTextSize(dp(6));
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
	 * Fill for the placeholder bars in the rect color; the text size it sets plays no part in
	 * drawRect.
	 */
	public TextPaint getPaint_rect() {
		textPaint = new TextPaint();
		textPaint.setColor(getResources().getColor(R.color.rect));
		if (prefs.getBoolean("isPad", false)) {
			textPaint.setTextSize(dp(9));
		} else {
			textPaint.setTextSize(dp(7));
		}
		return textPaint;
	}

	/**
	 * onDraw allocates new paints and rectangles on every pass, which is what the DrawAllocation
	 * suppression silences.
	 */
	@SuppressLint({ "DrawAllocation", "DefaultLocale" })
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Reloading here on every draw means a changed color or device flag shows up on the next
		// invalidate without rebuilding the view.
		if (hostContext != null) {
			prefs = hostContext.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
			pdfColorIndex = prefs.getInt("DEFULAT_PDFCOLOR", 10);
		}
		// Empty values are replaced by their placeholder labels
		if (businessName != null && "".equals(businessName)) {
			businessName = businessNameDefault;
		}
		if (emailValue != null && "".equals(emailValue)) {
			emailValue = emailLabel;
		}
		if (phoneValue != null && "".equals(phoneValue)) {
			phoneValue = phoneLabel;
		}
		if (address1Value != null && "".equals(address1Value)) {
			address1Value = address1Label;
		}
		if (address2Value != null && "".equals(address2Value)) {
			address2Value = address2Label;
		}
		if (address3Value != null && "".equals(address3Value)) {
			address3Value = address3Label;
		}
		// Local copy so the bold-name trim below never touches the businessName field.
		String business = businessName;
		float drawableWidth;
		float drawableheight;

		// Tablet layout; both orientations use the same 406 by 321 dp area.
		if (prefs.getBoolean("isPad", false)) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				drawableWidth = dp(406);
				drawableheight = dp(321);
			} else {
				drawableWidth = dp(406);
				drawableheight = dp(321);
			}
			// Each getPaint5() call builds a new white paint; the one passed to drawRect is the
			// second instance, which is already white.
			getPaint5().setColor(getResources().getColor(R.color.white));
			canvas.drawRect(new RectF(0, 0, drawableWidth, drawableheight), getPaint5());

			// Side margin is 20 of A4's 595 points scaled to the drawing width; at density 2.0,
			// dp(406) is 812.5 px, so pl is about 27.3. The remaining width divided by 2.1 gives
			// half, split 0.8/0.2 into the left column and a gap, with 0.6 of half for the middle
			// column.
			float pl = 20f / PageSize.A4.getWidth() * drawableWidth;
			float pr = pl;
			float half = (drawableWidth - pl * 2) / 2.1000001f;
			float left = half * 0.8f;
			float space = half * 0.2f;
			float right = half * 0.6f;
			// r2 is the title band, from 45 to 125 of A4's 842 points scaled to the drawing
			// height.
			float ph = 45f / PageSize.A4.getHeight() * drawableheight;
			RectF r2 = new RectF(0, ph, drawableWidth, ph + 80f / PageSize.A4.getHeight() * drawableheight);

			// (top + bottom - fm.top - fm.bottom) / 2 is the baseline that centers the text in r2;
			// subtracting dp(12) before halving raises the title by half of dp(12).
			fontMetricsInt = getPaint1().getFontMetricsInt();
			float baseline = r2.bottom + r2.top - dp(12);
			int offset = fontMetricsInt.bottom + fontMetricsInt.top;
			float baseline1 = (baseline - offset) / 2;
			// f is the anchor below the title; every later row is placed at f plus a fixed dp
			// offset.
			float f = baseline1 + dp(22);
			canvas.drawText(invoiceTitle.toUpperCase(), drawableWidth / 2 - measureTitleWidth(invoiceTitle) / 2,
					baseline1, getPaint1());

			if (measureBoldWidth(business) > left - dp(20)) {
				// Trims only the local copy, so later draws start again from the full name.
				business = ellipsizeBold(business, left - dp(20));
			}
			canvas.drawText(business, pl, f + dp(6), getPaint2());
			// Unlike the business name, the shortened address text is stored back into the field,
			// so the next draw measures the shortened string, dots included.
			if (measureSmallWidth(address1Value) > left - dp(25)) {
				address1Value = ellipsizeSmall(address1Value, left - dp(25));
			}
			if (measureSmallWidth(address2Value) > left - dp(25)) {
				address2Value = ellipsizeSmall(address2Value, left - dp(25));
			}
			if (measureSmallWidth(address3Value) > left - dp(25)) {
				address3Value = ellipsizeSmall(address3Value, left - dp(25));
			}
			// Detail lines are spaced 11 dp apart, starting 16 dp below the business name.
			canvas.drawText(address1Value, pl, f + dp(22), getPaint10());
			canvas.drawText(address2Value, pl, f + dp(22) + dp(11), getPaint10());
			canvas.drawText(address3Value, pl, f + dp(22) + dp(22), getPaint10());
			if (measureSmallWidth(phoneValue) > left - dp(25)) {
				phoneValue = ellipsizeSmall(phoneValue, left - dp(25));
			}
			canvas.drawText(phoneValue, pl, f + dp(22) + dp(33), getPaint10());
			if (measureSmallWidth(emailValue) > left - dp(25)) {
				emailValue = ellipsizeSmall(emailValue, left - dp(25));
			}
			canvas.drawText(emailValue, pl, f + dp(22) + dp(44), getPaint10());

			// Bill To starts at the right edge of the left column, pl + left.
			canvas.drawText(billToLabel, pl + left, f + dp(6), getPaint10_1());
			// Bars standing in for the field values
			float startX1 = pl + left + space;
			canvas.drawRect(startX1, f + dp(6) - dp(5), startX1 + dp(30), f + dp(6), getPaint_rect());
			canvas.drawRect(startX1, f + dp(6) - dp(5) + dp(11), startX1 + dp(30) + dp(20), f + dp(6) + dp(11),
					getPaint_rect());
			canvas.drawRect(startX1, f + dp(6) - dp(5) + dp(22), startX1 + dp(30) + dp(40), f + dp(6) + dp(22),
					getPaint_rect());
			canvas.drawRect(startX1, f + dp(6) - dp(5) + dp(33), startX1 + dp(30) + dp(40), f + dp(6) + dp(33),
					getPaint_rect());

			// labelRight is pl + left + 2·space + right; captions end here by subtracting their
			// measured width, so they line up on the right.
			float labelRight = startX1 + right + space;
			canvas.drawText("Invoice No.", labelRight - measureLabelWidth("Invoice No"), f + dp(6), getPaint10_1());
			// startX2 is the inner right margin; value bars grow leftwards from it, 30 dp wide on
			// tablet.
			float startX2 = drawableWidth - pr;
			canvas.drawRect(startX2 - dp(30), f + dp(6) - dp(5), startX2, f + dp(6), getPaint_rect());
			canvas.drawText("Date", labelRight - measureLabelWidth("Date"), f + dp(6) + dp(11), getPaint10_1());
			canvas.drawRect(startX2 - dp(30), f + dp(6) - dp(5) + dp(11), startX2, f + dp(6) + dp(11), getPaint_rect());

			// A title other than "Invoice" drops these two rows and leaves their space empty.
			if ("Invoice".equals(invoiceTitle)) {
				canvas.drawText("Terms", labelRight - measureLabelWidth("Terms"), f + dp(6) + dp(22), getPaint10_1());
				canvas.drawRect(startX2 - dp(30), f + dp(6) - dp(5) + dp(22), startX2, f + dp(6) + dp(22), getPaint_rect());
				canvas.drawText("Due Date", labelRight - measureLabelWidth("Due Date"), f + dp(6) + dp(33), getPaint10_1());
				canvas.drawRect(startX2 - dp(30), f + dp(6) - dp(5) + dp(33), startX2, f + dp(6) + dp(33), getPaint_rect());
			}

			// Divider between the billing and shipping blocks, from 10 dp left of Bill To to the
			// right margin.
			canvas.drawLine(pl + left - dp(10), f + dp(56), drawableWidth - pr, f + dp(56), getPaint3_line());
			// Ship To block sits 60 dp below Bill To and repeats its layout.
			canvas.drawText("Ship To", pl + left, f + dp(66), getPaint10_1());

			canvas.drawRect(startX1, f + dp(66) - dp(5), startX1 + dp(30), f + dp(66), getPaint9());
			canvas.drawRect(startX1, f + dp(66) - dp(5) + dp(11), startX1 + dp(30) + dp(20),
					f + dp(66) + dp(11), getPaint_rect());
			canvas.drawRect(startX1, f + dp(66) - dp(5) + dp(22), startX1 + dp(30) + dp(40),
					f + dp(66) + dp(22), getPaint_rect());
			canvas.drawRect(startX1, f + dp(66) - dp(5) + dp(33), startX1 + dp(30) + dp(40),
					f + dp(66) + dp(33), getPaint_rect());

			// Shipping captions and bars reuse labelRight and the right-margin bars at the same 11
			// dp spacing.
			canvas.drawText("Ship Date", labelRight - measureLabelWidth("Ship Date"), f + dp(66), getPaint10_1());
			canvas.drawRect(drawableWidth - pr - dp(30), f + dp(66) - dp(5), drawableWidth - pr, f + dp(66),
					getPaint_rect());
			canvas.drawText("Tracking No.", labelRight - measureLabelWidth("Tracking No."), f + dp(66) + dp(11),
					getPaint10_1());
			canvas.drawRect(drawableWidth - pr - dp(30), f + dp(66) - dp(5) + dp(11), drawableWidth - pr,
					f + dp(66) + dp(11), getPaint_rect());
			canvas.drawText("Ship Via", labelRight - measureLabelWidth("Ship Via"), f + dp(66) + dp(22),
					getPaint10_1());
			canvas.drawRect(drawableWidth - pr - dp(30), f + dp(66) - dp(5) + dp(22), drawableWidth - pr,
					f + dp(66) + dp(22), getPaint_rect());
			canvas.drawText("FOB", labelRight - measureLabelWidth("FOB"), f + dp(66) + dp(33), getPaint10_1());
			canvas.drawRect(drawableWidth - pr - dp(30), f + dp(66) - dp(5) + dp(33), drawableWidth - pr,
					f + dp(66) + dp(33), getPaint_rect());

		} else {
			// Phone layout uses a smaller fixed 270 by 235 dp area; the rest of the geometry
			// follows from these two values.
			drawableWidth = dp(270);
			drawableheight = dp(235);
			getPaint5().setColor(getResources().getColor(R.color.white));
			canvas.drawRect(new RectF(0, 0, drawableWidth, drawableheight), getPaint5());

			// Same proportions as the tablet branch; at density 2.0, dp(270) is 540.5 px, giving
			// pl ≈ 18.2, half ≈ 240.1, left ≈ 192.1, space ≈ 48.0 and right ≈ 144.0.
			float pl = 20f / PageSize.A4.getWidth() * drawableWidth;
			float pr = pl;
			float half = (drawableWidth - pl * 2) / 2.1000001f;
			float left = half * 0.8f;
			float space = half * 0.2f;
			float right = half * 0.6f;
			float ph = 45f / PageSize.A4.getHeight() * drawableheight;
			RectF r2 = new RectF(0, ph, drawableWidth, ph + 80f / PageSize.A4.getHeight() * drawableheight);

			fontMetricsInt = getPaint1().getFontMetricsInt();
			float baseline = r2.bottom + r2.top - dp(12);
			int offset = fontMetricsInt.bottom + fontMetricsInt.top;
			float baseline1 = (baseline - offset) / 2;
			float f = baseline1 + dp(22);
			canvas.drawText(invoiceTitle.toUpperCase(), drawableWidth / 2 - measureTitleWidth(invoiceTitle) / 2,
					baseline1, getPaint1());

			// With left ≈ 192.1 px at density 2.0, the name is trimmed once it is wider than about
			// 141.6 px, that is, left minus dp(20) = 50.5.
			if (measureBoldWidth(business) > left - dp(20)) {
				business = ellipsizeBold(business, left - dp(20));
			}
			canvas.drawText(business, pl, f + dp(6), getPaint2());
			if (measureSmallWidth(address1Value) > left - dp(25)) {
				address1Value = ellipsizeSmall(address1Value, left - dp(25));
			}
			if (measureSmallWidth(address2Value) > left - dp(25)) {
				address2Value = ellipsizeSmall(address2Value, left - dp(25));
			}
			if (measureSmallWidth(address3Value) > left - dp(25)) {
				address3Value = ellipsizeSmall(address3Value, left - dp(25));
			}
			canvas.drawText(address1Value, pl, f + dp(22), getPaint10());
			canvas.drawText(address2Value, pl, f + dp(22) + dp(11), getPaint10());
			canvas.drawText(address3Value, pl, f + dp(22) + dp(22), getPaint10());
			if (measureSmallWidth(phoneValue) > left - dp(25)) {
				phoneValue = ellipsizeSmall(phoneValue, left - dp(25));
			}
			canvas.drawText(phoneValue, pl, f + dp(22) + dp(33), getPaint10());
			if (measureSmallWidth(emailValue) > left - dp(25)) {
				emailValue = ellipsizeSmall(emailValue, left - dp(25));
			}
			canvas.drawText(emailValue, pl, f + dp(22) + dp(44), getPaint10());

			canvas.drawText(billToLabel, pl + left, f + dp(6), getPaint10_1());
			// Bars standing in for the field values
			float startX1 = pl + left + space;
			// Phone bars are 3 dp tall, spaced 8 dp apart and shifted 5 dp right of startX1,
			// instead of the tablet's 5 dp height and 11 dp spacing.
			canvas.drawRect(startX1 + dp(5), f + dp(6) - dp(3), startX1 + dp(5) + dp(20), f + dp(6), getPaint_rect());
			canvas.drawRect(startX1 + dp(5), f + dp(6) - dp(3) + dp(8), startX1 + dp(5) + dp(20) + dp(10),
					f + dp(6) + dp(8), getPaint_rect());
			canvas.drawRect(startX1 + dp(5), f + dp(6) - dp(3) + dp(16), startX1 + dp(5) + dp(20) + dp(20),
					f + dp(6) + dp(16), getPaint_rect());
			canvas.drawRect(startX1 + dp(5), f + dp(6) - dp(3) + dp(24), startX1 + dp(5) + dp(20) + dp(20),
					f + dp(6) + dp(24), getPaint_rect());

			float labelRight = startX1 + right + space;
			// At density 2.0, labelRight ≈ 450.3 px while the 20 dp bars begin at about 481.8 px,
			// which leaves a gap between caption and bar.
			canvas.drawText("Invoice No.", labelRight - measureLabelWidth("Invoice No"), f + dp(6), getPaint10_1());
			float startX2 = drawableWidth - pr;
			canvas.drawRect(startX2 - dp(20), f + dp(6) - dp(3), startX2, f + dp(6), getPaint_rect());
			canvas.drawText("Date", labelRight - measureLabelWidth("Date"), f + dp(6) + dp(8), getPaint10_1());
			canvas.drawRect(startX2 - dp(20), f + dp(6) - dp(3) + dp(8), startX2, f + dp(6) + dp(8), getPaint_rect());

			if ("Invoice".equals(invoiceTitle)) {
				canvas.drawText("Terms", labelRight - measureLabelWidth("Terms"), f + dp(6) + dp(16), getPaint10_1());
				canvas.drawRect(startX2 - dp(20), f + dp(6) - dp(3) + dp(16), startX2, f + dp(6) + dp(16),
						getPaint_rect());
				canvas.drawText("Due Date", labelRight - measureLabelWidth("Due Date"), f + dp(6) + dp(24), getPaint10_1());
				canvas.drawRect(startX2 - dp(20), f + dp(6) - dp(3) + dp(24), startX2, f + dp(6) + dp(24),
						getPaint_rect());
			}
			// The divider and Ship To keep the tablet's 56 and 66 dp offsets even though phone
			// rows are tighter.
			canvas.drawLine(pl + left - dp(10), f + dp(56), drawableWidth - pr, f + dp(56), getPaint3_line());
			canvas.drawText("Ship To", pl + left, f + dp(66), getPaint10_1());

			canvas.drawRect(startX1 + dp(5), f + dp(66) - dp(3), startX1 + dp(25), f + dp(66),
					getPaint_rect());
			canvas.drawRect(startX1 + dp(5), f + dp(66) - dp(3) + dp(8), startX1 + dp(25) + dp(10),
					f + dp(66) + dp(8), getPaint_rect());
			canvas.drawRect(startX1 + dp(5), f + dp(66) - dp(3) + dp(16), startX1 + dp(25) + dp(20),
					f + dp(66) + dp(16), getPaint_rect());
			canvas.drawRect(startX1 + dp(5), f + dp(66) - dp(3) + dp(24), startX1 + dp(25) + dp(20),
					f + dp(66) + dp(24), getPaint_rect());

			canvas.drawText("Ship Date", labelRight - measureLabelWidth("Ship Date"), f + dp(66), getPaint10_1());
			canvas.drawRect(startX2 - dp(20), f + dp(66) - dp(3), startX2, f + dp(66), getPaint_rect());
			canvas.drawText("Tracking No.", labelRight - measureLabelWidth("Tracking No."), f + dp(66) + dp(8),
					getPaint10_1());
			canvas.drawRect(startX2 - dp(20), f + dp(66) - dp(3) + dp(8), startX2, f + dp(66) + dp(8),
					getPaint_rect());
			canvas.drawText("Ship Via", labelRight - measureLabelWidth("Ship Via"), f + dp(66) + dp(16),
					getPaint10_1());
			canvas.drawRect(startX2 - dp(20), f + dp(66) - dp(3) + dp(16), startX2, f + dp(66) + dp(16),
					getPaint_rect());
			canvas.drawText("FOB", labelRight - measureLabelWidth("FOB"), f + dp(66) + dp(24), getPaint10_1());
			canvas.drawRect(startX2 - dp(20), f + dp(66) - dp(3) + dp(24), startX2, f + dp(66) + dp(24),
					getPaint_rect());
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

	}

	/**
	 * Size comes only from View's default measuring; the fixed dp area painted in onDraw is not
	 * reported here.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
