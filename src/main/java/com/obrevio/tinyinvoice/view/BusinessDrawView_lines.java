/*
 * Draws a fixed-size preview card of an invoice header: the business name and contact lines on the
 * left, invoice-detail labels with placeholder bars in the middle, and a "Bill To" heading with
 * placeholder bars on the right. The business fields come from the constructors. On each draw,
 * onDraw loads the shared preferences and accent colour, replaces empty business fields with
 * sample text, and shortens long values to fit their column before drawing them. Every paint
 * getter builds a new Paint and sizes it from the "isPad" preference. prefs is only assigned
 * inside onDraw, so these getters work only during or after a draw.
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

public class BusinessDrawView_lines extends View{

	/**
	 * Drawn uppercased as the heading. The Terms and Due Date rows appear only while it equals
	 * "Invoice" exactly.
	 */
	private String title = "Invoice";
	/**
	 * Used as the fallback business name, and its width in the title paint sets the maximum width
	 * of the drawn name.
	 */
	private String tempName="Bsiness Name";
	/**
	 * Heading drawn at the top of the right-hand column.
	 */
	private String billToTitle = "Bill To";
	//client
	private String clientName = "Jane Roe";
	private String clientAddress1 = "300 E Main ST";
	private String clientAddress2 = "Phoenix AZ 85123";
	private String clientCountry = "USA";
	//invoice no.
	private String invoice_NO = "12412";
	private String date = "May 2,2016";
	private String terms= "NET 30";
	private String duedate = "June 1,2016";
	//item
	private String itemName="iphone 6s,Rose Gold,16GB,SIM-free";
	private String itemquantity = "20";
	private String itemUnitPrice = "$649.00";
	private String itemDiscount = "";
	private String itemAmount = "$12.980.00";
	private String itemName2="iphone 6s plus,Space Grey,64GB,SIM-free";
	private String itemquantity2 = "10";
	private String itemUnitPrice2 = "$849.00";
	private String itemDiscount2 = "";
	private String itemAmount2 = "$8,490.00";
	private String itemName3="ipad pro with 9.7,Gold,128GB,wi-fi";
	private String itemquantity3 = "8";
	private String itemUnitPrice3 = "$749.00";
	private String itemDiscount3 = "";
	private String itemAmount3 = "$5,992.00";
	private String itemName4="Apple Watch Edition";
	private String itemquantity4 = "1";
	private String itemUnitPrice4 = "$17,000.00";
	private String itemDiscount4 = "";
	private String itemAmount4 = "$17,000.00";
	private String itemName5="MacBook,intel Core m3 processor,256GB";
	private String itemquantity5 = "5";
	private String itemUnitPrice5 = "$1,299.00";
	private String itemDiscount5 = "";
	private String itemAmount5 = "$6,495.00";
	//amount info
	private String subTotal = "$50,957.00";
	private String discount = "Discount(1.96%)";
	private String discount_num = "$1,000.00";
	private String tax = "TAX(10.60%)";
	private String tax_num = "$5,295.44";
	private String extraCharge = "";
	private String extraCharge_num = "";
	private String totalDue = "$55,452.44";
	private String disOnSub = "$55,252.44";
	private String disOnDue = "$0.00";
	private String shippingCost = "$55,452.44";
	private String paidToDate = "$55,252.44";
	private String extraCharge_sec = "$200.00";
	//ship to
	private String shipToName = "Jane Roe";
	private String shipToAddr1 = "300 E Main ST";
	private String shipToAddr2 = "Phoenix AZ 85123";
	private String shipToCountry = "USA";	
	//shipping info
	private String shipDate = "June 1,2016";
	private String carrier = "AAA";
	private String trackingnum = "123456789";
	private String method = "EMS";
	private String privateNote = "Thank you for your business.";
	/**
	 * customField1 to customField3, customPhone and customEmail are the texts onDraw puts in place
	 * of empty addr1 to addr3, phone and email.
	 */
	private String customField1 = "Address1";
	private String customField2 = "Address2";
	private String customField3 = "Address3";
	private String customField4 = "John Smith";
	private String customPhone = "Phone";
	private String customEmail = "Email";
	private String customFax = "800-555-0100(Fax)";
	private String customUrl = "www.sample-business.example";
	private String discountLabelOnLine = "Discount on Subtotal";

	/**
	 * Replaced on each draw by the stored preference. getPaint1 maps 1 to 11 to theme colours; any
	 * other value leaves the new Paint's default colour, black.
	 */
	private int pdfColorIndex = 10;
	/**
	 * Holds whichever Paint a getter built most recently, because every getter overwrites it.
	 * Callers work with the returned object, not this field.
	 */
	private Paint paint;
	private TextPaint textPaint;
	/**
	 * Read from the title paint and used only to centre the title baseline.
	 */
	private Paint.FontMetricsInt fontMetrics;
	/**
	 * Used when the view is inflated from a layout. With empty strings, every business field shows
	 * its sample text once onDraw substitutes the fallbacks.
	 */
	public BusinessDrawView_lines(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.name = "";
		this.email = "";
		this.phone = "";
		this.addr1 = "";
		this.addr2 = "";
		this.addr3 = "";
	}
 
	/**
	 * Takes the business details directly. Empty values are swapped for sample text at the first
	 * draw. A null value skips that swap and stays null.
	 */
	public BusinessDrawView_lines(Context context,String name,String email,String phone,String addr1,String addr2,String addr3) {
		super(context);	
		this.context = context;
		this.name = name;
		this.email = email;
		this.phone = phone;
		this.addr1 = addr1;
		this.addr2 = addr2;
		this.addr3 = addr3;
	}
	
	/**
	 * Converts dp to pixels and keeps the float with the 0.5 rounding offset added. For example,
	 * at density 2.0, 17dp gives 34.5px. Each call adds its own 0.5, so sums of several
	 * conversions drift by half a pixel per term.
	 */
	private float toPixels(float dp) {
	    return dp * getResources().getDisplayMetrics().density + 0.5f;
	}
	
	/**
	 * This and the two measure helpers below each build a fresh paint to measure with, so they
	 * read prefs and need onDraw to have set it first.
	 */
	private float measureSmallTextWidth(String text) {
	    return getPaint10().measureText(text);
	}
	
	private float measureHeaderWidth(String text) {
	    return getPaint2().measureText(text);
	}
	
	private float measureTitleWidth(String text) {
	    return getPaint1().measureText(text);
	}
	
	/**
	 * Removes one trailing character per recursive call until the text fits in the small body
	 * paint, then appends "...". For example, if only the first 12 characters fit, the result is
	 * those 12 plus "...". The ellipsis is not measured, so the result can be wider than maxWidth
	 * by that amount. Callers check the width first, because text that already fits would still
	 * get "..." appended.
	 */
	private String ellipsizeSmallText(String text, float maxWidth) {
	    if (measureSmallTextWidth(text) > maxWidth) {
	        return ellipsizeSmallText(text.substring(0, text.length() - 1), maxWidth);
	    }
	    return text + "...";
	}
	
	/**
	 * Works the same way as ellipsizeSmallText, but measures in the header paint used for the
	 * business name.
	 */
	private String ellipsizeHeaderText(String text, float maxWidth) {
	    if (measureHeaderWidth(text) > maxWidth) {
	        return ellipsizeHeaderText(text.substring(0, text.length() - 1), maxWidth);
	    }
	    return text + "...";
	}
	
	/**
	 * Bold title paint, 22dp on pad and 17dp otherwise, coloured by pdfColorIndex. onDraw also
	 * fills the thin accent bar with it, so the bar always matches the title colour.
	 */
	public Paint getPaint1() {
	    paint = new Paint();
	    if (prefs.getBoolean("isPad", false)) {
	        paint.setTextSize(toPixels(22));
	    } else {
	        paint.setTextSize(toPixels(17));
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
	    paint.setTypeface(Typeface.DEFAULT_BOLD);
	    paint.setAntiAlias(true);
	    return paint;
	}
	
	/**
	 * Black paint for the business name line, 15dp on pad and 11dp otherwise.
	 */
	private Paint getPaint2() {
	    paint = new Paint();
	    if (prefs.getBoolean("isPad", false)) {
	        paint.setTextSize(toPixels(15));
	    } else {
	        paint.setTextSize(toPixels(11));
	    }
	    paint.setColor(Color.BLACK);
	    paint.setAntiAlias(true);
	    return paint;
	}
	
	/**
	 * Black paint at 11dp on pad and 7dp otherwise.
	 */
	private Paint getPaint3() {
	    paint = new Paint();
	    paint.setColor(Color.BLACK);
	    if (prefs.getBoolean("isPad", false)) {
	        paint.setTextSize(toPixels(11));
	    } else {
	        paint.setTextSize(toPixels(7));
	    }
	    paint.setAntiAlias(true);
	    return paint;
	}

	/**
	 * Fixed 5dp black paint. Its size does not depend on the isPad preference.
	 */
	private Paint getPaint4() {
	    paint = new Paint();
	    paint.setColor(Color.BLACK);
	    paint.setTextSize(toPixels(5));
	    paint.setAntiAlias(true);
	    return paint;
	}

	/**
	 * These six fields hold the business details. onDraw writes fallbacks and shortened text back
	 * into them, so a later draw sees the already shortened value.
	 */
	private String name;
	private String email;
	private String phone;
	private String addr1;
	private String addr2;
	private String addr3;
	/**
	 * Divider paint. The 1.5 stroke width is in raw pixels, not converted from dp.
	 */
	private Paint getPaint3_line() {
	    paint = new Paint();
	    paint.setColor(Color.BLACK);
	    paint.setStrokeWidth(1.5f);
	    paint.setAntiAlias(true);
	    return paint;
	}
	
	/**
	 * Bold black paint at a fixed 6dp.
	 */
	private Paint getPaint4_1() {
	    paint = new Paint();
	    paint.setColor(Color.BLACK);
	    paint.setTextSize(toPixels(6));
	    paint.setTypeface(Typeface.DEFAULT_BOLD);
	    paint.setAntiAlias(true);
	    return paint;
	}
	
	/**
	 * White paint at 6dp. It uses the default fill style, so onDraw uses it to paint the card
	 * background.
	 */
	private Paint getPaint5() {
	    paint = new Paint();
	    paint.setTextSize(toPixels(6));
	    paint.setColor(Color.WHITE);
	    paint.setAntiAlias(true);
	    return paint;
	}

	/**
	 * Black paint at a fixed 6dp.
	 */
	private Paint getPaint5_1() {
	    paint = new Paint();
	    paint.setTextSize(toPixels(6));
	    paint.setColor(Color.BLACK);
	    paint.setAntiAlias(true);
	    return paint;
	}

	/**
	 * Only sets the line resource colour. No size or stroke is configured.
	 */
	private Paint getPaint7() {
	    paint = new Paint();
	    paint.setColor(getResources().getColor(R.color.line));
	    paint.setAntiAlias(true);
	    return paint;
	}

	/**
	 * Only sets the white resource colour.
	 */
	private Paint getPaint8() {
	    paint = new Paint();
	    paint.setColor(getResources().getColor(R.color.white));
	    paint.setAntiAlias(true);
	    return paint;
	}

	/**
	 * Paint for the left-column contact lines, 9dp on pad and 7dp otherwise. The same size is used
	 * when shortening those lines.
	 */
	private TextPaint getPaint10() {
	    textPaint = new TextPaint();
	    textPaint.setColor(getResources().getColor(R.color.textcolor_1));
	    if (prefs.getBoolean("isPad", false)) {
	        textPaint.setTextSize(toPixels(9));
	    } else {
	        textPaint.setTextSize(toPixels(7));
	    }
	    return textPaint;
	}
	
	/**
	 * Fill colour for the placeholder bars in the middle and right columns. Its text size does not
	 * affect the filled rectangles.
	 */
	public TextPaint getPaintrect() {
	    textPaint = new TextPaint();
	    textPaint.setColor(getResources().getColor(R.color.rect));
	    if (prefs.getBoolean("isPad", false)) {
	        textPaint.setTextSize(toPixels(9));
	    } else {
	        textPaint.setTextSize(toPixels(6));
	    }
	    return textPaint;
	}

	/**
	 * Bold black paint for the middle-column labels and the Bill To heading.
	 */
	private TextPaint getPaint10_1() {
	    textPaint = new TextPaint();
	    textPaint.setColor(getResources().getColor(R.color.black));
	    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
	    if (prefs.getBoolean("isPad", false)) {
	        textPaint.setTextSize(toPixels(9));
	    } else {
	        textPaint.setTextSize(toPixels(7));
	    }
	    return textPaint;
	}

	private Context context;
	/**
	 * Assigned only in onDraw from the "tinyinvoice" preferences file.
	 */
	private SharedPreferences prefs;
	
	/**
	 * Paints the card at a fixed size chosen by the isPad flag. The size does not depend on the
	 * measured view bounds. The pad and phone branches draw the same elements with different dp
	 * offsets, row spacing and bar widths.
	 */
	@SuppressLint({ "DrawAllocation", "DefaultLocale" })
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    float width;
	    float heigth;

	    // Preferences and the theme color are re-read on every draw, so a changed color setting
	    // shows after the next invalidate. Both constructors set context.
	    if (context != null) {
	        // Mode 0 opens the file as private. The colour key falls back to 10 when it is absent.
	        prefs = context.getSharedPreferences("tinyinvoice", 0);
	        pdfColorIndex = prefs.getInt("DEFULAT_PDFCOLOR", 10);
	    }
	    // Each empty field is permanently replaced by its sample value. Only an empty string
	    // triggers this, not null.
	    if (name != null) {
	        if ("".equals(name)) {
	            name = tempName;
	        }
	    }
	    if (email != null) {
	        if ("".equals(email)) {
	            email = customEmail;
	        }
	    }
	    if (phone != null) {
	        if ("".equals(phone)) {
	            phone = customPhone;
	        }
	    }
	    if (addr1 != null) {
	        if ("".equals(addr1)) {
	            addr1 = customField1;
	        }
	    }
	    if (addr2 != null) {
	        if ("".equals(addr2)) {
	            addr2 = customField2;
	        }
	    }
	    if (addr3 != null) {
	        if ("".equals(addr3)) {
	            addr3 = customField3;
	        }
	    }
	    // Only this copy is trimmed, so later draws start again from the full name.
	    String header = name;

	    // Pad layout: a 406 by 321dp card with 11dp between text rows.
	    if (prefs.getBoolean("isPad", false)) {
	        // Orientation 1 is portrait. Both orientations use the same card size here.
	        if (getResources().getConfiguration().orientation == 1) {
	            width = toPixels(406);
	            heigth = toPixels(321);
	        } else {
	            width = toPixels(406);
	            heigth = toPixels(321);
	        }

	        // getPaint5 builds a new Paint on every call, so the draw below uses a fresh white
	        // paint.
	        getPaint5().setColor(getResources().getColor(R.color.white));
	        canvas.drawRect(new RectF(0, 0, width, heigth), getPaint5());
	        // Band from 20dp to 80dp. Its vertical centre is the reference for the title baseline.
	        RectF r1 = new RectF(0, toPixels(20), width, toPixels(80));

	        fontMetrics = getPaint1().getFontMetricsInt();
	        // Accent bar 1dp tall, inset 15dp from each side, filled with the title colour.
	        RectF redLine = new RectF(toPixels(15), toPixels(25), width - toPixels(15), toPixels(26));
	        canvas.drawRect(redLine, getPaint1());
	        // Centres the text in r1 and raises it by 6dp. Example at density 1 with font top -16
	        // and bottom 4: (80.5 + 20.5 - 12.5 + 12) / 2 = 50.25px.
	        float baseline1 = (r1.bottom + r1.top - toPixels(12) - (fontMetrics.bottom + fontMetrics.top)) / 2;
	        // The business name sits 17dp below the title.
	        float baseline2 = baseline1 + toPixels(17);
	        canvas.drawText(title.toUpperCase(), toPixels(20), baseline1, getPaint1());
	        // The name is limited to the width of the sample business name in the title paint plus
	        // 5dp, but it is measured in the smaller header paint.
	        if (measureHeaderWidth(name) > measureTitleWidth(tempName) + toPixels(5)) {
	            header = ellipsizeHeaderText(header, measureTitleWidth(tempName) + toPixels(5));
	        }

	        canvas.drawText(header, toPixels(20), baseline2, getPaint2());
	        // Each left-column value is limited to a third of the card minus 20dp, about 115dp
	        // here, before being drawn in rows 11dp apart.
	        if (measureSmallTextWidth(addr1) > (width / 3 - toPixels(20))) {
	            addr1 = ellipsizeSmallText(addr1, width / 3 - toPixels(20));
	        }
	        if (measureSmallTextWidth(addr2) > (width / 3 - toPixels(20))) {
	            addr2 = ellipsizeSmallText(addr2, width / 3 - toPixels(20));
	        }
	        if (measureSmallTextWidth(addr3) > (width / 3 - toPixels(20))) {
	            addr3 = ellipsizeSmallText(addr3, width / 3 - toPixels(20));
	        }
	        canvas.drawText(addr1, toPixels(20), toPixels(18) + baseline2, getPaint10());
	        canvas.drawText(addr2, toPixels(20), toPixels(18) + baseline2 + toPixels(11), getPaint10());
	        canvas.drawText(addr3, toPixels(20), toPixels(18) + baseline2 + toPixels(22), getPaint10());
	        if (measureSmallTextWidth(phone) > (width / 3 - toPixels(20))) {
	            phone = ellipsizeSmallText(phone, width / 3 - toPixels(20));
	        }
	        canvas.drawText(phone, toPixels(20), toPixels(18) + baseline2 + toPixels(33), getPaint10());
	        if (measureSmallTextWidth(email) > (width / 3 - toPixels(20))) {
	            email = ellipsizeSmallText(email, width / 3 - toPixels(20));
	        }
	        canvas.drawText(email, toPixels(20), toPixels(18) + baseline2 + toPixels(44), getPaint10());


	        // placeholder bars stand in for the field values
	        canvas.drawText("Invoice No.", toPixels(20) + width / 3, toPixels(18) + baseline2, getPaint10_1());
	        // Each bar spans from 75dp right of the column start to 106dp, about 31dp wide and 3dp
	        // tall. It ends at its label's baseline, and each row is shifted 11dp down.
	        float boxLeft = toPixels(20) + width / 3 + toPixels(55);
	        float boxRight = toPixels(26) + width / 3 + toPixels(80);
	        float boxTop = toPixels(18) + baseline2 - toPixels(3);
	        float boxBottom = baseline2 + toPixels(18);
	        canvas.drawRect(boxLeft, boxTop, boxRight, boxBottom, getPaintrect());
	        canvas.drawText("Date", toPixels(20) + width / 3, toPixels(18) + baseline2 + toPixels(11), getPaint10_1());
	        canvas.drawRect(boxLeft, boxTop + toPixels(11), boxRight, boxBottom + toPixels(11), getPaintrect());
	        // Terms and Due Date rows are only drawn for the "Invoice" title, which leaves two
	        // rows for other titles.
	        if (title.equals("Invoice")) {
	            canvas.drawText("Terms", toPixels(20) + width / 3, toPixels(18) + baseline2 + toPixels(22), getPaint10_1());
	            canvas.drawRect(boxLeft, boxTop + toPixels(22), boxRight, boxBottom + toPixels(22), getPaintrect());
	            canvas.drawText("Due Date", toPixels(20) + width / 3, toPixels(18) + baseline2 + toPixels(33), getPaint10_1());
	            canvas.drawRect(boxLeft, boxTop + toPixels(33), boxRight, boxBottom + toPixels(33), getPaintrect());


	        }

	        // The right column starts 20dp past two thirds of the card. Its bars begin one row
	        // below the heading.
	        float billToLeft = width / 3 * 2 + toPixels(20);
	        float billToRight = billToLeft + toPixels(30);
	        float billToTop = toPixels(15) + baseline2 - toPixels(3);
	        float billToBottom = baseline2 + toPixels(15);
	        canvas.drawText(billToTitle, billToLeft, toPixels(15) + baseline2, getPaint10_1());
	        // Four bars of increasing length, 30, 50, 70 and 90dp, suggest address lines of
	        // varying length.
	        canvas.drawRect(billToLeft, billToTop + toPixels(11), billToRight, billToBottom + toPixels(11), getPaintrect());
	        canvas.drawRect(billToLeft, billToTop + toPixels(22), billToRight + toPixels(20), billToBottom + toPixels(22), getPaintrect());
	        canvas.drawRect(billToLeft, billToTop + toPixels(33), billToRight + toPixels(40), billToBottom + toPixels(33), getPaintrect());
	        canvas.drawRect(billToLeft, billToTop + toPixels(44), billToRight + toPixels(60), billToBottom + toPixels(44), getPaintrect());

	        // column dividers
	        canvas.drawLine(width / 3 + toPixels(16), baseline2 + toPixels(10), width / 3 + toPixels(16), toPixels(35) + (toPixels(18) + baseline2), getPaint3_line());
	        // Divider 3dp left of the Bill To column. It spans from just under the name down past
	        // the last bar.
	        canvas.drawLine(billToLeft - toPixels(3), baseline2 + toPixels(8), billToLeft - toPixels(3), baseline2 + toPixels(14) + toPixels(50), getPaint3_line());


	    } else {
	        // Phone layout: a 270 by 235dp card with 9dp between rows and tighter bars.
	        width = toPixels(270);
	        heigth = toPixels(235);
	        getPaint5().setColor(getResources().getColor(R.color.white));
	        canvas.drawRect(new RectF(0, 0, width, heigth), getPaint5());
	        RectF r1 = new RectF(0, toPixels(20), width, toPixels(80));

	        fontMetrics = getPaint1().getFontMetricsInt();
	        RectF redLine = new RectF(toPixels(15), toPixels(25), width - toPixels(15), toPixels(26));
	        canvas.drawRect(redLine, getPaint1());
	        float baseline1 = (r1.bottom + r1.top - toPixels(12) - (fontMetrics.bottom + fontMetrics.top)) / 2;
	        // The name sits only 12dp below the title on phones, compared with 17dp on pad.
	        float baseline2 = baseline1 + toPixels(12);
	        canvas.drawText(title.toUpperCase(), toPixels(20), baseline1, getPaint1());
	        if (measureHeaderWidth(name) > measureTitleWidth(tempName) + toPixels(5)) {
	            header = ellipsizeHeaderText(header, measureTitleWidth(tempName) + toPixels(5));
	        }

	        canvas.drawText(header, toPixels(20), baseline2, getPaint2());
	        // The column limit here is a third of 270dp minus 18dp, which is 72dp.
	        if (measureSmallTextWidth(addr1) > (width / 3 - toPixels(18))) {
	            addr1 = ellipsizeSmallText(addr1, width / 3 - toPixels(18));
	        }
	        if (measureSmallTextWidth(addr2) > (width / 3 - toPixels(18))) {
	            addr2 = ellipsizeSmallText(addr2, width / 3 - toPixels(18));
	        }
	        if (measureSmallTextWidth(addr3) > (width / 3 - toPixels(18))) {
	            addr3 = ellipsizeSmallText(addr3, width / 3 - toPixels(18));
	        }
	        // Rows step 9dp: three address lines, then phone at 27dp and email at 36dp.
	        canvas.drawText(addr1, toPixels(20), toPixels(15) + baseline2, getPaint10());
	        canvas.drawText(addr2, toPixels(20), toPixels(15) + baseline2 + toPixels(9), getPaint10());
	        canvas.drawText(addr3, toPixels(20), toPixels(15) + baseline2 + toPixels(18), getPaint10());

	        if (measureSmallTextWidth(phone) > (width / 3 - toPixels(18))) {
	            phone = ellipsizeSmallText(phone, width / 3 - toPixels(18));
	        }

	        canvas.drawText(phone, toPixels(20), toPixels(15) + baseline2 + toPixels(27), getPaint10());
	        if (measureSmallTextWidth(email) > (width / 3 - toPixels(18))) {
	            email = ellipsizeSmallText(email, width / 3 - toPixels(18));
	        }
	        canvas.drawText(email, toPixels(20), toPixels(15) + baseline2 + toPixels(36), getPaint10());


	        // placeholder bars stand in for the field values
	        canvas.drawText("Invoice No.", toPixels(30) + width / 3, toPixels(15) + baseline2, getPaint10_1());
	        // Bars are 20dp wide here, spanning from 75dp to 95dp past the column start.
	        float boxLeft = toPixels(20) + width / 3 + toPixels(55);
	        float boxRight = toPixels(20) + width / 3 + toPixels(75);
	        float boxTop = toPixels(15) + baseline2 - toPixels(3);
	        float boxBottom = baseline2 + toPixels(15);
	        canvas.drawRect(boxLeft, boxTop, boxRight, boxBottom, getPaintrect());
	        canvas.drawText("Date", toPixels(30) + width / 3, toPixels(15) + baseline2 + toPixels(9), getPaint10_1());
	        canvas.drawRect(boxLeft, boxTop + toPixels(9), boxRight, boxBottom + toPixels(9), getPaintrect());
	        if (title.equals("Invoice")) {
	            canvas.drawText("Terms", toPixels(30) + width / 3, toPixels(15) + baseline2 + toPixels(18), getPaint10_1());
	            canvas.drawRect(boxLeft, boxTop + toPixels(18), boxRight, boxBottom + toPixels(18), getPaintrect());
	            canvas.drawText("Due Date", toPixels(30) + width / 3, toPixels(15) + baseline2 + toPixels(27), getPaint10_1());
	            canvas.drawRect(boxLeft, boxTop + toPixels(27), boxRight, boxBottom + toPixels(27), getPaintrect());


	        }
	        // The first divider sits 26dp past a third of the width, between the left and middle
	        // columns.
	        canvas.drawLine(width / 3 + toPixels(26), toPixels(8) + baseline2, width / 3 + toPixels(26), toPixels(15) + baseline2 + toPixels(30), getPaint3_line());

	        // Phone bars are 20, 30, 40 and 50dp long in 9dp rows.
	        float billToLeft = width / 3 * 2 + toPixels(20);
	        float billToRight = billToLeft + toPixels(20);
	        float billToTop = toPixels(15) + baseline2 - toPixels(3);
	        float billToBottom = baseline2 + toPixels(15);
	        canvas.drawText(billToTitle, billToLeft, toPixels(15) + baseline2, getPaint10_1());
	        canvas.drawRect(billToLeft, billToTop + toPixels(9), billToRight, billToBottom + toPixels(9), getPaintrect());
	        canvas.drawRect(billToLeft, billToTop + toPixels(18), billToRight + toPixels(10), billToBottom + toPixels(18), getPaintrect());
	        canvas.drawRect(billToLeft, billToTop + toPixels(27), billToRight + toPixels(20), billToBottom + toPixels(27), getPaintrect());
	        canvas.drawRect(billToLeft, billToTop + toPixels(36), billToRight + toPixels(30), billToBottom + toPixels(36), getPaintrect());

	        // Right-hand divider, spanning 47dp below the name row.
	        canvas.drawLine(billToLeft - toPixels(3), baseline2 + toPixels(8), billToLeft - toPixels(3), baseline2 + toPixels(15) + toPixels(40), getPaint3_line());
	    }

	}
 
	/**
	 * Delegates to View only. No state-dependent drawing is added.
	 */
	@Override
	protected void drawableStateChanged() {
	    super.drawableStateChanged();
	}
 
	/**
	 * Uses default View measuring. onDraw ignores the measured size and draws at its own fixed dp
	 * dimensions.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
