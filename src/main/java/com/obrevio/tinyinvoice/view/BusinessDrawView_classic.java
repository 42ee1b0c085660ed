/*
 * Renders a fixed-size preview of an invoice's top section: a colored title, the company name,
 * right-aligned contact lines, and a shaded band of labels and placeholder bars. All layout
 * happens in onDraw, which first loads shared preferences and the color index, then picks one of
 * two hard-coded layouts by the "isPad" flag. The getPaint methods build a fresh Paint on each
 * call and size text by that same flag. They read prefs, which only onDraw assigns, so they must
 * run inside or after a draw.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.obrevio.tinyinvoice.R;

public class BusinessDrawView_classic extends View {
	/**
	 * Kept so onDraw can open the "tinyinvoice" preferences; if it is null, prefs is never set.
	 */
	private Context context;
	/**
	 * Each getPaint call overwrites this shared field with a new object, so it only ever holds the
	 * most recently built Paint.
	 */
	private Paint paint;
	private TextPaint textPaint;
	/**
	 * Reused in turn for the title paint and the label paint when centering baselines.
	 */
	private Paint.FontMetricsInt fontMetrics;
	/**
	 * Assigned only in onDraw; every getPaint method reads "isPad" from it, so calling one before
	 * the first draw hits a null reference.
	 */
	private SharedPreferences prefs;

	/**
	 * The 0.5 is added but never rounded away, so at density 2 a value of 10 dp gives 20.5 px
	 * rather than 20.
	 */
	public float dpToPx(float dp) {
		return (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Uses default measuring; onDraw draws fixed dp sizes whatever size is measured here.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

	}

	/**
	 * onDraw overwrites these six with their placeholder labels when empty, and the address, phone
	 * and email fields with their shortened forms.
	 */
	private String companyName;
	private String address1Value;
	private String address2Value;
	private String address3Value;
	private String emailValue;
	private String phoneValue;
	/**
	 * Drawn upper-cased as the heading, and only the exact value "Invoice" adds the Terms and Due
	 * Date rows.
	 */
	private String invoiceTitle = "Invoice";
	/**
	 * Serves as the placeholder for an empty company name and also as the width cap for any longer
	 * name.
	 */
	private String defaultCompanyName = "Business Name";

	private String billToLabel = "Bill To";
	private String clientName = "Jane Roe";
	private String clientAddressLine1 = "300 E Main ST";
	private String clientCityState = "Phoenix AZ 85123";
	private String clientCountry = "USA";

	private String invoiceNumber = "12412";
	private String invoiceDate = "May 2,2016";
	private String paymentTerms = "NET 30";
	private String dueDate = "June 1,2016";

	private String item1Description = "iphone 6s,Rose Gold,16GB,SIM-free";
	private String item1Quantity = "20";
	private String item1UnitPrice = "$649.00";
	private String item1Discount = "";
	private String item1Total = "$12.980.00";

	private String item2Description = "iphone 6s plus,Space Grey,64GB,SIM-free";
	private String item2Quantity = "10";
	private String item2UnitPrice = "$849.00";
	private String item2Discount = "";
	private String item2Total = "$8,490.00";

	private String item3Description = "ipad pro with 9.7,Gold,128GB,wi-fi";
	private String item3Quantity = "8";
	private String item3UnitPrice = "$749.00";
	private String item3Discount = "";
	private String item3Total = "$5,992.00";

	private String item4Description = "Apple Watch Edition";
	private String item4Quantity = "1";
	private String item4UnitPrice = "$17,000.00";
	private String item4Discount = "";
	private String item4Total = "$17,000.00";

	private String item5Description = "MacBook,intel Core m3 processor,256GB";
	private String item5Quantity = "5";
	private String item5UnitPrice = "$1,299.00";
	private String item5Discount = "";
	private String item5Total = "$6,495.00";

	private String subtotal = "$50,957.00";
	private String discountLabel = "Discount(1.96%)";
	private String discountAmount = "$1,000.00";
	private String taxLabel = "TAX(10.60%)";
	private String taxAmount = "$5,295.44";
	private String extraRowAmount = "";
	private String extraRowLabel = "";
	private String grandTotal = "$55,452.44";
	private String totalAfterDiscount = "$55,252.44";
	private String amountPaid = "$0.00";
	private String amountDue = "$55,452.44";
	private String balanceDue = "$55,252.44";
	private String depositAmount = "$200.00";

	private String shipToName = "Jane Roe";
	private String shipToAddressLine1 = "300 E Main ST";
	private String shipToCityState = "Phoenix AZ 85123";
	private String shipToCountry = "USA";
	private String shipDate = "June 1,2016";
	private String companyCode = "AAA";
	private String companyAccount = "123456789";
	private String shippingMethod = "EMS";

	private String footerNote = "Thank you for your business.";

	private String address1Label = "Address1";
	private String address2Label = "Address2";
	private String address3Label = "Address3";
	private String contactName = "John Smith";
	private String phoneLabel = "Phone";
	private String emailLabel = "Email";
	private String faxPhone = "800-555-0100(Fax)";
	private String websiteUrl = "www.company.example";

	private String discountOnSubtotalLabel = "Discount on Subtotal";

	/**
	 * Replaced from preferences on every draw; only values 1 to 11 pick a color in getPaint1.
	 */
	private int colorIndex = 10;

	/**
	 * This constructor sets context so that onDraw loads preferences and the PDF color index. The
	 * company details start empty, so their labels are drawn.
	 */
	public BusinessDrawView_classic(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		companyName = emailValue = phoneValue = address1Value = address2Value = address3Value = "";
	}

	/**
	 * A null argument here is left null, because onDraw swaps in labels only for empty strings.
	 */
	public BusinessDrawView_classic(Context context, String companyName, String emailValue, String phoneVlue, String address1Value,
			String address2Value, String address3Value) {
		super(context);
		this.context = context;
		this.companyName = companyName;
		this.emailValue = emailValue;
		this.phoneValue = phoneVlue;
		this.address1Value = address1Value;
		this.address2Value = address2Value;
		this.address3Value = address3Value;
	}

	/**
	 * Drops one trailing character per recursive call until the text fits the title paint, then
	 * appends dots that the width check never counted. For example, a name one character too wide
	 * loses its last character and gains "...".
	 */
	private String ellipsizeToTitleWidth(String text, float maxWidth) {
		if (measureTitleWidth(text) > maxWidth)
			return ellipsizeToTitleWidth(text.substring(0, text.length() - 1), maxWidth);
		return text + "...";
	}

	/**
	 * Works like the title version but measures with the body paint used for address, phone and
	 * email lines.
	 */
	private String ellipsizeToBodyWidth(String text, float maxWidth) {
		if (measureBodyWidth(text) > maxWidth)
			return ellipsizeToBodyWidth(text.substring(0, text.length() - 1), maxWidth);
		return text + "...";
	}

	/**
	 * These measure helpers build a new paint per call, so each measurement also reads prefs.
	 */
	private float measureTitleWidth(String text) {
		return getPaint2().measureText(text);
	}

	private float measureLabelWidth(String text) {
		return getPaint3().measureText(text);
	}

	private float measureBodyWidth(String text) {
		return getPaint9().measureText(text);
	}

	/**
	 * Title paint: 22 dp text on pads, 18 dp otherwise, colored by colorIndex.
	 */
	public Paint getPaint1() {
		paint = new Paint();
		if (prefs.getBoolean("isPad", false))
			paint.setTextSize(dpToPx(22));
		else
			paint.setTextSize(dpToPx(18));
		switch (colorIndex) {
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

		// An index outside 1 to 11 leaves the new Paint at its default black.
		default:
			break;
		}

		paint.setAntiAlias(true);
		return paint;
	}

	/**
	 * Company-name paint, black at 20 dp or 15 dp; ellipsizeToTitleWidth measures with it too.
	 */
	public Paint getPaint2() {
		paint = new Paint();
		if (prefs.getBoolean("isPad", false))
			paint.setTextSize(dpToPx(20));
		else
			paint.setTextSize(dpToPx(15));
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		return paint;
	}

	/**
	 * Bold black label paint for "Bill To" and the right-hand labels, at 10 dp or 7 dp.
	 */
	public Paint getPaint3() {
		paint = new Paint();
		paint.setColor(Color.BLACK);
		if (prefs.getBoolean("isPad", false))
			paint.setTextSize(dpToPx(10));
		else
			paint.setTextSize(dpToPx(7));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		return paint;
	}

	public Paint getPaint4() {
		paint = new Paint();
		paint.setColor(Color.BLACK);
		if (prefs.getBoolean("isPad", false))
			paint.setTextSize(dpToPx(13));
		else
			paint.setTextSize(dpToPx(9));
		paint.setAntiAlias(true);
		return paint;
	}

	public Paint getPaint4_1() {
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(dpToPx(6));
		paint.setAntiAlias(true);
		return paint;
	}

	/**
	 * White paint used below to fill the background rectangle.
	 */
	public Paint getPaint5() {
		paint = new Paint();
		paint.setTextSize(dpToPx(6));
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		return paint;
	}

	public Paint getPaint7() {
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.line));
		paint.setAntiAlias(true);
		return paint;
	}

	/**
	 * Fill color for the middle band behind the labels.
	 */
	public Paint getPaint8() {
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.newinvoice_biao));
		paint.setAntiAlias(true);
		return paint;
	}

	/**
	 * Body paint for the right-aligned contact lines, at 14 dp or 9 dp; widths used for alignment
	 * and ellipsizing come from it.
	 */
	public TextPaint getPaint9() {
		textPaint = new TextPaint();
		textPaint.setColor(getResources().getColor(R.color.textcolor_1));
		if (prefs.getBoolean("isPad", false))
			textPaint.setTextSize(dpToPx(14));
		else
			textPaint.setTextSize(dpToPx(9));
		return textPaint;
	}

	public TextPaint getPaint10() {
		textPaint = new TextPaint();
		textPaint.setColor(getResources().getColor(R.color.textcolor_1));
		if (prefs.getBoolean("isPad", false))
			textPaint.setTextSize(dpToPx(8));
		else
			textPaint.setTextSize(dpToPx(6));
		return textPaint;
	}

	/**
	 * Color for the small placeholder bars drawn after each label.
	 */
	public TextPaint getPaint10_rect() {
		textPaint = new TextPaint();
		textPaint.setColor(getResources().getColor(R.color.rect));
		if (prefs.getBoolean("isPad", false))
			textPaint.setTextSize(dpToPx(8));
		else
			textPaint.setTextSize(dpToPx(6));
		return textPaint;
	}

	@SuppressLint({ "DrawAllocation", "DefaultLocale" })
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// Preferences are re-read on each draw, so a changed color index shows on the next
		// invalidate.
		if (context != null) {
			/** pdf颜色 默认10 **/
			prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
			colorIndex = prefs.getInt("DEFULAT_PDFCOLOR", 10);
		}

		// Empty strings become visible labels; the replacement is stored in the fields, so it
		// persists across draws.
		if (companyName != null && "".equals(companyName)) {
			companyName = defaultCompanyName;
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
		// Only this copy is trimmed, so later draws start again from the full name.
		String company = companyName;

		// The two branches share one structure and differ only in canvas size, offsets and row
		// spacing.
		if (prefs.getBoolean("isPad", false)) {
			// Pad canvas is 406 by 321 dp; at density 2 the width is 812.5 px.
			float widthPixels111 = dpToPx(406);
			float heightPixels = dpToPx(321);
			app.util.AppLog.logDebug("widthPixels111:" + widthPixels111 + ",heightPixels:" + heightPixels);

			getPaint5().setColor(getResources().getColor(R.color.white));
			// getPaint5 is called again here, so the fill uses a freshly built white paint.
			RectF rectF = new RectF(0, 0, widthPixels111, heightPixels);
			canvas.drawRect(rectF, getPaint5());

			// 顶部标题部分
			float scroll_height = dpToPx(0);
			// Title band spans 20 dp to 100 dp vertically, across the full width.
			RectF rectF2 = new RectF(0, dpToPx(20) - scroll_height, widthPixels111, dpToPx(100) - scroll_height);
			fontMetrics = getPaint1().getFontMetricsInt();
			// Centers text in the band: adding the band's edges and subtracting fontMetrics.top
			// plus fontMetrics.bottom gives a centered baseline, and the extra 12 dp lifts it by 6
			// dp. At density 2 on the phone layout, with top -38 and bottom 10, this is (40.5 +
			// 200.5 - 24.5 + 28) / 2 = 122.25 px.
			float baseline2 = (rectF2.bottom + rectF2.top
					- dpToPx(12) - (fontMetrics.bottom + fontMetrics.top)) / 2;

			// Company name sits 22 dp below the title baseline here, and 15 dp on the phone
			// layout.
			float baselineLeft_first = baseline2 + dpToPx(22);
			canvas.drawText(invoiceTitle.toUpperCase(), dpToPx(20), baseline2, getPaint1());

			// The test measures the full name but trims the copy, so the cap stays the width of
			// "Business Name" plus 2 dp.
			if (measureTitleWidth(companyName) > measureTitleWidth(defaultCompanyName) + dpToPx(2)) {
				company = ellipsizeToTitleWidth(company, measureTitleWidth(defaultCompanyName) + dpToPx(2));
			}
			canvas.drawText(company, dpToPx(20),
					baselineLeft_first, getPaint2());

			// 地址等
			if (measureBodyWidth(address1Value) > widthPixels111 / 2 - dpToPx(60)) {
				address1Value = ellipsizeToBodyWidth(address1Value, widthPixels111 / 2 - dpToPx(60));
			}
			if (measureBodyWidth(address2Value) > widthPixels111 / 2 - dpToPx(60)) {
				address2Value = ellipsizeToBodyWidth(address2Value, widthPixels111 / 2 - dpToPx(60));
			}
			if (measureBodyWidth(address3Value) > widthPixels111 / 2 - dpToPx(60)) {
				address3Value = ellipsizeToBodyWidth(address3Value, widthPixels111 / 2 - dpToPx(60));
			}
			// x is the width less 15 dp less the text width, so every line ends flush 15 dp from
			// the right edge; rows step 15 dp from 40 dp.
			canvas.drawText(address1Value, widthPixels111 - dpToPx(15) - measureBodyWidth(address1Value),
					dpToPx(40) - scroll_height, getPaint9());
			canvas.drawText(address2Value, widthPixels111 - dpToPx(15) - measureBodyWidth(address2Value),
					dpToPx(40) - scroll_height + dpToPx(15), getPaint9());
			canvas.drawText(address3Value, widthPixels111 - dpToPx(15) - measureBodyWidth(address3Value),
					dpToPx(40) - scroll_height + dpToPx(30), getPaint9());

			// The shortened phone and email text is written back to the fields, so later draws
			// measure the text with its dots already added.
			if (measureBodyWidth(phoneValue) > widthPixels111 / 2 - dpToPx(60)) {
				phoneValue = ellipsizeToBodyWidth(phoneValue, widthPixels111 / 2 - dpToPx(60));
			}
			canvas.drawText(phoneValue, widthPixels111 - dpToPx(15) - measureBodyWidth(phoneValue),
					dpToPx(40) - scroll_height + dpToPx(45), getPaint9());

			if (measureBodyWidth(emailValue) > widthPixels111 / 2 - dpToPx(60)) {
				emailValue = ellipsizeToBodyWidth(emailValue, widthPixels111 / 2 - dpToPx(60));
			}
			canvas.drawText(emailValue, widthPixels111 - dpToPx(15) - measureBodyWidth(emailValue),
					dpToPx(40) - scroll_height + dpToPx(60), getPaint9());

			// 中间部分
			RectF rectF1 = new RectF(0, dpToPx(120) - scroll_height, widthPixels111, dpToPx(189) - scroll_height);
			// Band from 120 dp to 189 dp holds the bill-to block and the invoice fields.
			canvas.drawRect(rectF1, getPaint8());
			fontMetrics = getPaint3().getFontMetricsInt();
			// Same centering as the title, but with the label paint and a 37 dp lift so four rows
			// fit; rows then step 13 dp apart.
			float baseline4 = (rectF1.bottom + rectF1.top
					- dpToPx(37) - (fontMetrics.bottom + fontMetrics.top)) / 2;
			float baselineLeft1 = baseline4 + dpToPx(13);
			float baselineLeft2 = baseline4 + dpToPx(13) * 2;
			float baselineLeft3 = baseline4 + dpToPx(13) * 3;

			canvas.drawText(billToLabel, dpToPx(20), baseline4, getPaint3());
			// Each bar is 5 dp tall with its bottom on a row's baseline; the bars start at 60 dp
			// and end at 85, 105, 125 and 125 dp.
			canvas.drawRect(dpToPx(60), baseline4 - dpToPx(5), dpToPx(85), baseline4, getPaint10_rect());
			canvas.drawRect(dpToPx(60), baselineLeft1 - dpToPx(5), dpToPx(105), baselineLeft1, getPaint10_rect());
			canvas.drawRect(dpToPx(60), baselineLeft2 - dpToPx(5), dpToPx(125), baselineLeft2, getPaint10_rect());
			canvas.drawRect(dpToPx(60), baselineLeft3 - dpToPx(5), dpToPx(125), baselineLeft3, getPaint10_rect());

			// The width is taken of "Invoice No" without its period, so the period extends just
			// past the right edge at width less 75 dp. The other labels align fully to that edge.
			canvas.drawText("Invoice No.", widthPixels111 - dpToPx(75)
							- measureLabelWidth("Invoice No"),
					baseline4, getPaint3());
			// Right-hand bars run from width less 55 dp to width less 35 dp, one per label row.
			canvas.drawRect(widthPixels111 - dpToPx(35) - dpToPx(20),
					baseline4 - dpToPx(5),
					widthPixels111 - dpToPx(35), baseline4, getPaint10_rect());

			canvas.drawText("Date", widthPixels111 - dpToPx(75) - measureLabelWidth("Date"),
					baselineLeft1, getPaint3());
			canvas.drawRect(widthPixels111 - dpToPx(35) - dpToPx(20),
					baselineLeft1 - dpToPx(5), widthPixels111 - dpToPx(35), baselineLeft1, getPaint10_rect());

			// Any other title, compared case-sensitively, leaves only the Invoice No. and Date
			// rows.
			if ("Invoice".equals(invoiceTitle)) {
				canvas.drawText("Terms", widthPixels111 - dpToPx(75) - measureLabelWidth("Terms"),
						baselineLeft2, getPaint3());
				canvas.drawRect(widthPixels111 - dpToPx(35) - dpToPx(20),
						baselineLeft2 - dpToPx(5), widthPixels111 - dpToPx(35), baselineLeft2, getPaint10_rect());

				canvas.drawText("Due Date", widthPixels111 - dpToPx(75) - measureLabelWidth("Due Date"),
						baselineLeft3, getPaint3());
				canvas.drawRect(widthPixels111 - dpToPx(35) - dpToPx(20),
						baselineLeft3 - dpToPx(5), widthPixels111 - dpToPx(35), baselineLeft3, getPaint10_rect());
			}
		} else {
			// Phone canvas is 270 by 235 dp with tighter spacing throughout.
			float widthPixels111 = dpToPx(270);
			float heightPixels = dpToPx(235);

			getPaint5().setColor(getResources().getColor(R.color.white));
			RectF rectF = new RectF(0, 0, widthPixels111, heightPixels);
			canvas.drawRect(rectF, getPaint5());

			// 顶部标题部分
			float scroll_height = dpToPx(0);
			RectF rectF2 = new RectF(0, dpToPx(20) - scroll_height, widthPixels111, dpToPx(100) - scroll_height);
			fontMetrics = getPaint1().getFontMetricsInt();
			float baseline2 = (rectF2.bottom + rectF2.top
					- dpToPx(12) - (fontMetrics.bottom + fontMetrics.top)) / 2;

			float baselineLeft_first = baseline2 + dpToPx(15);
			canvas.drawText(invoiceTitle.toUpperCase(), dpToPx(20), baseline2, getPaint1());

			if (measureTitleWidth(companyName) > measureTitleWidth(defaultCompanyName) + dpToPx(2)) {
				company = ellipsizeToTitleWidth(company, measureTitleWidth(defaultCompanyName) + dpToPx(2));
			}
			canvas.drawText(company, dpToPx(20),
					baselineLeft_first, getPaint2());

			// 地址等
			if (measureBodyWidth(address1Value) > widthPixels111 / 2 - dpToPx(50)) {
				address1Value = ellipsizeToBodyWidth(address1Value, widthPixels111 / 2 - dpToPx(50));
			}
			if (measureBodyWidth(address2Value) > widthPixels111 / 2 - dpToPx(50)) {
				address2Value = ellipsizeToBodyWidth(address2Value, widthPixels111 / 2 - dpToPx(50));
			}
			if (measureBodyWidth(address3Value) > widthPixels111 / 2 - dpToPx(50)) {
				address3Value = ellipsizeToBodyWidth(address3Value, widthPixels111 / 2 - dpToPx(50));
			}

			// Rows step 10 dp from 40 dp, ending 15 dp from the right edge.
			canvas.drawText(address1Value, widthPixels111 - dpToPx(15) - measureBodyWidth(address1Value),
					dpToPx(40) - scroll_height, getPaint9());
			canvas.drawText(address2Value, widthPixels111 - dpToPx(15) - measureBodyWidth(address2Value),
					dpToPx(40) - scroll_height + dpToPx(10), getPaint9());
			canvas.drawText(address3Value, widthPixels111 - dpToPx(15) - measureBodyWidth(address3Value),
					dpToPx(40) - scroll_height + dpToPx(20), getPaint9());

			if (measureBodyWidth(phoneValue) > widthPixels111 / 2 - dpToPx(50)) {
				phoneValue = ellipsizeToBodyWidth(phoneValue, widthPixels111 / 2 - dpToPx(50));
			}
			canvas.drawText(phoneValue, widthPixels111 - dpToPx(15) - measureBodyWidth(phoneValue),
					dpToPx(40) - scroll_height + dpToPx(30), getPaint9());

			if (measureBodyWidth(emailValue) > widthPixels111 / 2 - dpToPx(50)) {
				emailValue = ellipsizeToBodyWidth(emailValue, widthPixels111 / 2 - dpToPx(50));
			}
			canvas.drawText(emailValue, widthPixels111 - dpToPx(15) - measureBodyWidth(emailValue),
					dpToPx(40) - scroll_height + dpToPx(40), getPaint9());

			// 中间部分
			RectF rectF1 = new RectF(0, dpToPx(97) - scroll_height, widthPixels111, dpToPx(149) - scroll_height);
			canvas.drawRect(rectF1, getPaint8());
			fontMetrics = getPaint3().getFontMetricsInt();
			float baseline4 = (rectF1.bottom + rectF1.top
					- dpToPx(37) - (fontMetrics.bottom + fontMetrics.top)) / 2;
			// Rows step 10 dp here, against 13 dp on pads.
			float baselineLeft1 = baseline4 + dpToPx(10);
			float baselineLeft2 = baseline4 + dpToPx(10) * 2;
			float baselineLeft3 = baseline4 + dpToPx(10) * 3;

			canvas.drawText(billToLabel, dpToPx(20), baseline4, getPaint3());
			// Phone bars are 3 dp tall and start at 50 dp, with the same right ends as on pads.
			canvas.drawRect(dpToPx(50), baseline4 - dpToPx(3), dpToPx(85), baseline4, getPaint10_rect());
			canvas.drawRect(dpToPx(50), baselineLeft1 - dpToPx(3), dpToPx(105), baselineLeft1, getPaint10_rect());
			canvas.drawRect(dpToPx(50), baselineLeft2 - dpToPx(3), dpToPx(125), baselineLeft2, getPaint10_rect());
			canvas.drawRect(dpToPx(50), baselineLeft3 - dpToPx(3), dpToPx(125), baselineLeft3, getPaint10_rect());

			// Labels end near width less 55 dp; the bars sit 20 dp further right.
			canvas.drawText("Invoice No.", widthPixels111 - dpToPx(55)
							- measureLabelWidth("Invoice No"), baseline4,
					getPaint3());
			// Bar spans width less 35 dp to width less 15 dp, so it is 20 dp wide.
			canvas.drawRect(widthPixels111 - dpToPx(15) - dpToPx(20),
					baseline4 - dpToPx(3),
					widthPixels111 - dpToPx(15), baseline4, getPaint10_rect());

			canvas.drawText("Date", widthPixels111 - dpToPx(55) - measureLabelWidth("Date"),
					baselineLeft1, getPaint3());
			canvas.drawRect(widthPixels111 - dpToPx(15) - dpToPx(20),
					baselineLeft1 - dpToPx(3), widthPixels111 - dpToPx(15),
					baselineLeft1, getPaint10_rect());
			// As on pads, only the exact title "Invoice" adds the Terms and Due Date rows.
			if ("Invoice".equals(invoiceTitle)) {
				canvas.drawText("Terms", widthPixels111 - dpToPx(55) - measureLabelWidth("Terms"),
						baselineLeft2, getPaint3());
				canvas.drawRect(widthPixels111 - dpToPx(15) - dpToPx(20),
						baselineLeft2 - dpToPx(3), widthPixels111 - dpToPx(15),
						baselineLeft2, getPaint10_rect());

				canvas.drawText("Due Date", widthPixels111 - dpToPx(55) - measureLabelWidth("Due Date"),
						baselineLeft3, getPaint3());
				canvas.drawRect(widthPixels111 - dpToPx(15) - dpToPx(20),
						baselineLeft3 - dpToPx(3), widthPixels111 - dpToPx(15), baselineLeft3, getPaint10_rect());
			}

		}
	}

}
