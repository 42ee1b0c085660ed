/*
 * Paints a one-page invoice preview onto the canvas, filled with the sample text held in the
 * class's string fields; no code here assigns those strings after declaration. Each onDraw pass
 * reads the "tinyinvoice" shared preferences, picks a page size from device type, orientation and
 * preview flags, then draws from the top down: title and sender block, bill-to band, an optional
 * shipping band, the item table, and the totals column ending in a filled balance box. Every size
 * passes through toScaledPx, which shrinks the layout for the first-invoice thumbnail. Each
 * getPaint call builds a new Paint, so a style set on one returned Paint does not carry into later
 * calls. The shipping flag both lifts the header and pushes the table down, so those offsets must
 * change together.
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

/**
 * A custom View whose whole output comes from onDraw; it keeps no drawing state between passes
 * apart from the loaded preferences and colour index.
 */
public class DrawView_classic extends View {
	private Paint paint;
	private TextPaint textPaint;
	private Paint.FontMetricsInt fontMetrics;
	/**
	 * Null until the first onDraw loads it, and toScaledPx dereferences it, so toScaledPx, the
	 * getPaint methods and the measure helpers may only run after onDraw has set it.
	 */
	private SharedPreferences preferences;
	private String title = "Invoice";
	private String companyName = "Sample Co.";
	private String billToLabel = "Bill To";
	private String customerName = "Jane Roe";
	private String customerAddress1 = "300 E Main ST";
	private String customerAddress2 = "Phoenix AZ 85123";
	private String customerCountry = "USA";
	private String invoiceNumber = "12412";
	private String invoiceDate = "May 2,2016";
	private String terms = "NET 30";
	private String dueDate = "June 1,2016";
	private String item1Name = "iphone 6s,Rose Gold,16GB,SIM-free";
	private String item1Quantity = "20";
	private String item1Rate = "$649.00";
	private String item1Discount = "";
	private String item1Amount = "$12.980.00";
	private String item2Name = "iphone 6s plus,Space Grey,64GB,SIM-free";
	private String item2Quantity = "10";
	private String item2Rate = "$849.00";
	private String item2Discount = "";
	private String item2Amount = "$8,490.00";
	private String item3Name = "ipad pro with 9.7,Gold,128GB,wi-fi";
	private String item3Quantity = "8";
	private String item3Rate = "$749.00";
	private String item3Discount = "";
	private String item3Amount = "$5,992.00";
	private String item4Name = "Apple Watch Edition";
	private String item4Quantity = "1";
	private String item4Rate = "$17,000.00";
	private String item4Discount = "";
	private String item4Amount = "$17,000.00";
	private String item5Name = "MacBook,intel Core m3 processor,256GB";
	private String item5Quantity = "5";
	private String item5Rate = "$1,299.00";
	private String item5Discount = "";
	private String item5Amount = "$6,495.00";
	private String subtotal = "$50,957.00";
	private String discountLabel = "Discount(1.96%)";
	private String discountAmount = "$1,000.00";
	private String taxLabel = "TAX(10.60%)";
	private String taxAmount = "$5,295.44";
	private String surchargeLabel = "";
	private String surchargeAmount = "";
	private String totalWithShipping = "$55,452.44";
	private String totalWithoutShipping = "$55,252.44";
	private String paidAmount = "$0.00";
	private String balanceDueWithShipping = "$55,452.44";
	private String balanceDue = "$55,252.44";
	private String shippingAmount = "$200.00";
	private String shipToName = "Jane Roe";
	private String shipToAddress1 = "300 E Main ST";
	private String shipToAddress2 = "Phoenix AZ 85123";
	private String shipToCountry = "USA";
	private String shipDate = "June 1,2016";
	private String fob = "AAA";
	private String trackingNumber = "123456789";
	private String shipVia = "EMS";
	private String footerNote = "Thank you for your business.";
	private String senderAddress1 = "101 Main ST PO Box 1033";
	private String senderAddress2 = "Seattie WA 98104";
	private String senderCountry = "USA";
	private String contactName = "John Smith";
	private String phone = "800-555-0100(Phone)";
	private String email = "johnsmith@sample.example";
	private String fax = "800-555-0101(Fax)";
	private String website = "www.sample.example";
	private String discountMode = "Discount on Subtotal";
	/**
	 * Selects one of eleven pdfcolor resources in getPaint1. When context is set, each draw
	 * replaces it with the stored "DEFULAT_PDFCOLOR" value, which also defaults to 10.
	 */
	private int colorIndex = 10;



	/**
	 * Both constructors keep the context because onDraw needs it to open the shared preferences.
	 */
	public DrawView_classic(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public DrawView_classic(Context context) {
		super(context);
		this.context = context;
		
	}
	
	private Context context;


	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		
	}
	
	
	/**
	 * Defers to the default measurement; onDraw sizes the page from display metrics rather than
	 * from the measured view size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	// dp to px; the first-invoice thumbnail is drawn at a third (pad) or a quarter (phone) of the size
	private float toScaledPx(float value){
		float f = value;
		// At density 2, toScaledPx(15) is 15*2+0.5 = 30.5 normally. On a phone thumbnail it is
		// 15/4*2+0.5 = 8.0, and on a pad thumbnail 15/3*2+0.5 = 10.5.
		if (preferences.getBoolean("isfirstinvoice", false)) {
			if (preferences.getBoolean("isPad", false)) {
				f = value / 3;
			}else {
				f = value /4;
			}
		}
		// The 0.5 is added but the result stays a float and is not truncated, so toScaledPx(0)
		// returns 0.5, not 0.
		return f * getResources().getDisplayMetrics().density + 0.5f;
	}
	
	/**
	 * Ignores the thumbnail flag, so the fixed thumbnail page size in onDraw is not shrunk a
	 * second time.
	 */
	private float dpToPx(float dip){
		return dip * getResources().getDisplayMetrics().density + 0.5f;
	}
	
	 /**
	  * Title and accent paint at 15 scaled units. It is also used to fill the table header strip.
	  * A colorIndex outside 1 to 11 leaves the Paint's default colour. Each call replaces the
	  * shared paint field with a new object.
	  */
	 public Paint getPaint1() {
			paint = new Paint();
			paint.setTextSize(toScaledPx(15));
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
			default:
				break;
			}
			paint.setAntiAlias(true);
			return paint;
		}
	 
	 /**
	  * Company-name paint, 10 scaled units, black.
	  */
	 public Paint getPaint2() {
			paint = new Paint();
			paint.setTextSize(toScaledPx(10));
			paint.setColor(Color.BLACK);
			paint.setAntiAlias(true);
			return paint;
		}
	 
	 
	 /**
	  * Bold black label paint at 5 scaled units, used for "Bill To", "Invoice No." and the other
	  * left-hand labels; measureBoldWidth measures with the same settings.
	  */
	 public Paint getPaint3() {
			paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setTextSize(toScaledPx(5));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			return paint;
		}
	 
	 /**
	  * Used only by measureRegularWidth. It has the same size and default typeface as getPaint9
	  * and getPaint10, so widths measured with it match text drawn with those paints.
	  */
	 public Paint getPaint4() {
			paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setTextSize(toScaledPx(5));
			paint.setAntiAlias(true);
			return paint;
		}
	 
	 /**
	  * Paint for the balance-due row at 6 scaled units; measureBalanceWidth uses the same settings
	  * so the right alignment lines up.
	  */
	 public Paint getPaint4_1() {
			paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setTextSize(toScaledPx(6));
			paint.setAntiAlias(true);
			return paint;
		}
	 
	 
	 /**
	  * Body text paint for customer, shipping, item and totals text, coloured from textcolor_1.
	  */
	 public TextPaint getPaint10() {
			textPaint = new TextPaint();
			textPaint.setColor(getResources().getColor(R.color.textcolor_1));
			textPaint.setTextSize(toScaledPx(5));
			return textPaint;
		}
	 
	 /**
	  * Sender-block paint, the same size as getPaint10 but coloured from textcolor_2.
	  */
	 public TextPaint getPaint9() {
			textPaint = new TextPaint();
			textPaint.setColor(getResources().getColor(R.color.textcolor_2));
			textPaint.setTextSize(toScaledPx(5));
			return textPaint;
		}
	 
	 /**
	  * Rule paint for the item table lines; it has no text size because it only draws lines.
	  */
	 public Paint getPaint7() {
			paint = new Paint();
			paint.setColor(getResources().getColor(R.color.line));
			paint.setAntiAlias(true);
			return paint;
		}
	 
	 /**
	  * White paint at 6 scaled units, used for the table header labels and for the page background
	  * fill.
	  */
	 public Paint getPaint5() {
			paint = new Paint();
			paint.setTextSize(toScaledPx(6));
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			return paint;
		}
	 
	 /**
	  * Fill paint for the bill-to and shipping bands and the balance box.
	  */
	 public Paint getPaint8() {
			paint = new Paint();
			paint.setColor(getResources().getColor(R.color.newinvoice_biao));
			paint.setAntiAlias(true);
			return paint;
		}
	 
	 /**
	  * Each helper builds a new Paint on every call and measures with the same settings as the
	  * paint used to draw that text, so "right edge minus width" puts the text's end exactly on
	  * the margin.
	  */
	 private float measureBoldWidth(String text) {
		    return getPaint3().measureText(text);
		}
	 
	 private float measureHeaderWidth(String text) {
		    return getPaint5().measureText(text);
		}
	 
	 private float measureBalanceWidth(String text) {
		    return getPaint4_1().measureText(text);
		}
	 
	 private float measureRegularWidth(String text) {
		    return getPaint4().measureText(text);
		}


	/**
	 * Each draw rebuilds every paint and rectangle from current preferences, so a preference
	 * change takes effect on the next invalidate.
	 */
	@SuppressLint({ "DrawAllocation", "DefaultLocale" })
	@Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        
       // Both constructors set context, so preferences is loaded here before the preferences
       // calls that follow; preferences is also
       // read again on every draw so a colour or flag change shows up on the next invalidate.
       if (context != null) {
	       	   preferences = context.getSharedPreferences("tinyinvoice", 0);
	       	   colorIndex = preferences.getInt("DEFULAT_PDFCOLOR", 10);
        }

       preferences.getBoolean("isSIKP__Busines_PDF", false);
       
       // Both dimensions are set on every path below; zero is only the starting value.
       float pdfwidth = 0;
       float pdfheight = 0;
       
       // First sizing pass. On a pad the page is half of widthPixels in portrait, or half of
       // heightPixels in landscape, with height 1.41 times that width. For example, a portrait
       // widthPixels of 1536 gives 768 by 1082.88. The int division drops the half pixel on odd
       // counts. On a phone the page is the screen less 58 and 172 scaled units.
       if(preferences.getBoolean("isPad", false)){
    	   if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				pdfwidth = getResources().getDisplayMetrics().widthPixels/2;
				pdfheight = 1.41f*(getResources().getDisplayMetrics().widthPixels/2);
			}else {
				pdfwidth = getResources().getDisplayMetrics().heightPixels/2;
				pdfheight = 1.41f*(getResources().getDisplayMetrics().heightPixels/2);
			}
       }else {
    	   pdfwidth = getResources().getDisplayMetrics().widthPixels-toScaledPx(58);
           pdfheight = getResources().getDisplayMetrics().heightPixels-toScaledPx(172);
		}
        
        // Later flags override earlier sizes in order: isSIKP_PDF, then isPriviewCompanyLogoAdd at
        // full screen, then isfirstinvoice. When several flags are set, the last true one decides
        // the page size.
        if (preferences != null) {
        	if (preferences.getBoolean("isSIKP_PDF", false)) {
        		
        		if (preferences.getBoolean("isPad", false)) {
        			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        				pdfwidth = getResources().getDisplayMetrics().widthPixels/2;
        				pdfheight = 1.41f*(getResources().getDisplayMetrics().widthPixels/2);
					}else {
						pdfwidth = getResources().getDisplayMetrics().heightPixels/2;
        				pdfheight = 1.41f*(getResources().getDisplayMetrics().heightPixels/2);
					}
				}else {
					pdfwidth = getResources().getDisplayMetrics().widthPixels;
	                pdfheight = getResources().getDisplayMetrics().heightPixels;
				}
				
			}
        	if (preferences.getBoolean("isPriviewCompanyLogoAdd", false)) {
        		pdfwidth = getResources().getDisplayMetrics().widthPixels;
                pdfheight = getResources().getDisplayMetrics().heightPixels;
			}
        	
        	// Thumbnail page sizes use dpToPx, so they are fixed dp sizes that the thumbnail scale
        	// factor does not shrink again.
        	if (preferences.getBoolean("isfirstinvoice", false)) {
				if (preferences.getBoolean("isPad", false)) {
					pdfwidth = dpToPx(120);
					pdfheight = dpToPx(186);
				}else {
					pdfwidth = dpToPx(79);
					pdfheight = dpToPx(120);
				}
			}
        	
        }
        getPaint5().setColor(getResources().getColor(R.color.white));
       canvas.drawRect(new RectF(0, 0,pdfwidth, pdfheight), getPaint5());//画背景
       
       // f1 is the upward shift of the header when shipping fields are shown. It is 0.5, not 0,
       // when they are off, because toScaledPx adds the 0.5 bias.
       float f1 = toScaledPx(0);
       if (preferences != null) {
   		if (preferences.getBoolean("setting_shippingfields", false)) {
   			f1 = toScaledPx(25);
   		}
       }
       RectF rectF1 = new RectF(0, toScaledPx(20) - f1, pdfwidth, toScaledPx(100)-f1);
       fontMetrics = getPaint1().getFontMetricsInt();
       // A single line is centred with (top+bottom-(fm.top+fm.bottom))/2; subtracting 12 more
       // before halving lifts it by 6. The title then sits 6 above centre and the company line,
       // drawn 12 lower, 6 below centre. Both use the title paint's metrics.
       float rect1text1baseline = (rectF1.bottom +rectF1.top - toScaledPx(12) - (fontMetrics.bottom + fontMetrics.top))/2;
       float rect1text2baseline = toScaledPx(12) + rect1text1baseline;
       canvas.drawText(title.toUpperCase(), toScaledPx(20), rect1text1baseline, getPaint1());
       canvas.drawText(companyName, toScaledPx(20), rect1text2baseline, getPaint2());
       // Sender lines are right-aligned 15 scaled units from the page's right edge, starting at 40
       // and stepping 6 per line.
       canvas.drawText(senderAddress1, pdfwidth-toScaledPx(15) - measureRegularWidth(senderAddress1), toScaledPx(40)-f1, getPaint9());
       canvas.drawText(senderAddress2, pdfwidth-toScaledPx(15) - measureRegularWidth(senderAddress2), toScaledPx(40)-f1 + toScaledPx(6), getPaint9());
       canvas.drawText(senderCountry, pdfwidth-toScaledPx(15) - measureRegularWidth(senderCountry), toScaledPx(40)-f1 + toScaledPx(12), getPaint9());
       // The empty string draws nothing, but its slot leaves a 6-unit gap between the country and
       // the contact name.
       canvas.drawText("", pdfwidth-toScaledPx(15) - measureRegularWidth(""), toScaledPx(40)-f1 + toScaledPx(18), getPaint9());
       canvas.drawText(contactName, pdfwidth-toScaledPx(15) - measureRegularWidth(contactName), toScaledPx(40)-f1 + toScaledPx(24), getPaint9());
       canvas.drawText(phone, pdfwidth-toScaledPx(15) - measureRegularWidth(phone), toScaledPx(40)-f1 + toScaledPx(30), getPaint9());
       canvas.drawText(fax, pdfwidth-toScaledPx(15) - measureRegularWidth(fax), toScaledPx(40)-f1 + toScaledPx(36), getPaint9());
       canvas.drawText(website, pdfwidth-toScaledPx(15) - measureRegularWidth(website), toScaledPx(40)-f1 + toScaledPx(42), getPaint9());
       canvas.drawText(email, pdfwidth-toScaledPx(15) - measureRegularWidth(email), toScaledPx(40)-f1 + toScaledPx(48), getPaint9());
       // Filled band behind the bill-to block, from 97 to 139 scaled units, shifted up by f1 like
       // the header.
       RectF rectF2 = new RectF(0, toScaledPx(97)-f1, pdfwidth, toScaledPx(139)-f1);
       
       canvas.drawRect(rectF2, getPaint8());
      
       fontMetrics = getPaint3().getFontMetricsInt();
       float rect2text1baseline = (rectF2.bottom +rectF2.top - toScaledPx(27) - (fontMetrics.bottom + fontMetrics.top))/2;
       float rect2text2baseline = toScaledPx(9) + rect2text1baseline;
       float rect2text3baseline = toScaledPx(9)*2 + rect2text1baseline;
       float rect2text4baseline = rect2text1baseline + toScaledPx(9)*3;
       
       canvas.drawText(billToLabel, toScaledPx(20), rect2text1baseline, getPaint3());
       canvas.drawText(customerName, toScaledPx(50), rect2text1baseline, getPaint10());
       canvas.drawText(customerAddress1, toScaledPx(50), rect2text2baseline, getPaint10());
       canvas.drawText(customerAddress2, toScaledPx(50), rect2text3baseline, getPaint10());
       canvas.drawText(customerCountry, toScaledPx(50), rect2text4baseline, getPaint10());
       
       // Right-hand pairs use two right margins: labels end 75 scaled units from the page edge and
       // values end 15 from it.
       canvas.drawText("Invoice No.", pdfwidth-toScaledPx(75) - measureBoldWidth("Invoice No."), rect2text1baseline, getPaint3());
       canvas.drawText(invoiceNumber, pdfwidth-toScaledPx(15)- measureRegularWidth(invoiceNumber), rect2text1baseline, getPaint10());
       canvas.drawText("Date", pdfwidth-toScaledPx(75) - measureBoldWidth("Date"), rect2text2baseline, getPaint3());
       canvas.drawText(invoiceDate, pdfwidth-toScaledPx(15)- measureRegularWidth(invoiceDate), rect2text2baseline, getPaint10());
       
		// Terms and Due Date appear only when title equals "Invoice" exactly. The case-sensitive
		// check uses the raw field, not the upper-cased text drawn at the top.
		if ("Invoice".equals(title)) {
			canvas.drawText("Terms", pdfwidth - toScaledPx(75)
					- measureBoldWidth("Terms"), rect2text3baseline,
					getPaint3());
			canvas.drawText(terms, pdfwidth - toScaledPx(15)
					- measureRegularWidth(terms), rect2text3baseline,
					getPaint10());
			canvas.drawText("Due Date", pdfwidth - toScaledPx(75)
					- measureBoldWidth("Due Date"), rect2text4baseline,
					getPaint3());
			canvas.drawText(dueDate, pdfwidth - toScaledPx(15)
					- measureRegularWidth(dueDate), rect2text4baseline,
					getPaint10());
		}
       // f2 is the vertical reference for the table header strip, rows and totals: 163 scaled
       // units less the header shift.
       float f2 = toScaledPx(163)-f1;
       if (preferences != null) {
		if (preferences.getBoolean("setting_shippingfields", false)) {
			
		// The shipping band spans f2-18 to f2+24 and uses the same four-line, two-margin layout as
		// the bill-to band.
		RectF rectF3 = new RectF(0, f2-toScaledPx(18), pdfwidth, toScaledPx(24)+f2);
		canvas.drawRect(rectF3, getPaint8());
		fontMetrics = getPaint3().getFontMetricsInt();
		float rect3text1baseline = (rectF3.bottom +rectF3.top -toScaledPx(27) - (fontMetrics.bottom + fontMetrics.top))/2;
		float rect3text2baseline = toScaledPx(9) + rect3text1baseline;
		float rect3text3baseline = toScaledPx(9)*2 + rect3text1baseline;
		float rect3text4baseline = toScaledPx(9)*3 + rect3text1baseline;
		canvas.drawText("Ship To", toScaledPx(20), rect3text1baseline, getPaint3());
		canvas.drawText(shipToName, toScaledPx(50), rect3text1baseline, getPaint10());
		canvas.drawText(shipToAddress1, toScaledPx(50), rect3text2baseline, getPaint10());
		canvas.drawText(shipToAddress2, toScaledPx(50), rect3text3baseline, getPaint10());
		canvas.drawText(shipToCountry, toScaledPx(50), rect3text4baseline, getPaint10());
		canvas.drawText("Ship Date", pdfwidth-toScaledPx(75) - measureBoldWidth("Ship Date"), rect3text1baseline, getPaint3());
		canvas.drawText(shipDate, pdfwidth-toScaledPx(15)- measureRegularWidth(shipDate), rect3text1baseline, getPaint10());
		canvas.drawText("Tracking No.", pdfwidth-toScaledPx(75) - measureBoldWidth("Tracking No."), rect3text2baseline, getPaint3());
		canvas.drawText(trackingNumber, pdfwidth-toScaledPx(15)- measureRegularWidth(trackingNumber), rect3text2baseline, getPaint10());
		canvas.drawText("Ship Via", pdfwidth-toScaledPx(75) - measureBoldWidth("Ship Via"), rect3text3baseline, getPaint3());
		canvas.drawText(shipVia, pdfwidth-toScaledPx(15)- measureRegularWidth(shipVia), rect3text3baseline, getPaint10());
		canvas.drawText("FOB", pdfwidth-toScaledPx(75) - measureBoldWidth("FOB"), rect3text4baseline, getPaint3());
		canvas.drawText(fob, pdfwidth-toScaledPx(15)- measureRegularWidth(fob), rect3text4baseline, getPaint10());
		// Moves the table 53 scaled units down to clear the shipping band. Every later y position
		// derives from f2, so the rest of the page follows.
		f2 += toScaledPx(53);
		}
       }
		// The header strip runs from f2-12 to f2-2 and extends one pixel past pdfwidth. It is
		// filled with the accent paint, and its labels are drawn over it in white.
		RectF rectF4 = new RectF(0, f2-toScaledPx(12), pdfwidth+1, f2-toScaledPx(2));
		canvas.drawRect(rectF4, getPaint1());
		fontMetrics = getPaint5().getFontMetricsInt();
		// The same centring formula as above, for a single line of getPaint5 text.
		float rect4textbaseline = (rectF4.bottom +rectF4.top - fontMetrics.bottom - fontMetrics.top)/2;
		String discontOnSubtotal = "Description";			
		String discontOnSubtotal1 = "Amount";
		String discontOnSubtotal2 = "Rate";
		String discontOnSubtotal3 = "Qty";
		String discontOnItem = "Description";
		String discontOnItem1 = "Amount";
		String discontOnItem2 = "Discount";
		String discontOnItem3 = "Rate";
		String discontOnItem4 = "Qty";
		// Subtotal mode has three right-aligned columns ending at 15, 60 and 105 scaled units from
		// the edge. Per-item mode adds Discount and spaces four columns at 15, 75, 135 and 195.
		// Row text uses the same offsets, so header and cells stay aligned.
		if (discountMode.equals("Discount on Subtotal")) {
		 canvas.drawText(discontOnSubtotal, toScaledPx(20), rect4textbaseline, getPaint5());
		 canvas.drawText(discontOnSubtotal1, pdfwidth-toScaledPx(15) - measureHeaderWidth(discontOnSubtotal1), rect4textbaseline, getPaint5());
		 canvas.drawText(discontOnSubtotal2, pdfwidth-toScaledPx(60) - measureHeaderWidth(discontOnSubtotal2), rect4textbaseline, getPaint5());
		 canvas.drawText(discontOnSubtotal3, pdfwidth-toScaledPx(105) - measureHeaderWidth(discontOnSubtotal3), rect4textbaseline, getPaint5());
		}else {
			canvas.drawText(discontOnItem, toScaledPx(20), rect4textbaseline, getPaint5());
			
			
			canvas.drawText(discontOnItem1, pdfwidth-toScaledPx(15) - measureHeaderWidth(discontOnItem1), rect4textbaseline, getPaint5());
			canvas.drawText(discontOnItem2, pdfwidth-toScaledPx(75) - measureHeaderWidth(discontOnItem2), rect4textbaseline, getPaint5());
			canvas.drawText(discontOnItem3, pdfwidth-toScaledPx(135) - measureHeaderWidth(discontOnItem3), rect4textbaseline, getPaint5());
			canvas.drawText(discontOnItem4, pdfwidth-toScaledPx(195) - measureHeaderWidth(discontOnItem4), rect4textbaseline, getPaint5());
		}
		String mItemName1 = item1Name;
		String mItemRate1 = item1Rate;
		String mItemQty1 = item1Quantity;
		String mItemAmount1 = item1Amount;
		String mItemDis1 = item1Discount;
		String mItemName2 = item2Name;
		String mItemRate2 = item2Rate;
		String mItemQty2 = item2Quantity;
		String mItemAmount2 = item2Amount;
		String mItemDis2 = item2Discount;
		String mItemName3 = item3Name;
		String mItemRate3 = item3Rate;
		String mItemQty3 = item3Quantity;
		String mItemAmount3 = item3Amount;
		String mItemDis3 = item3Discount;
		String mItemName4 = item4Name;
		String mItemRate4 = item4Rate;
		String mItemQty4 = item4Quantity;
		String mItemAmount4 = item4Amount;
		String mItemDis4 = item4Discount;
		String mItemName5 = item5Name;
		String mItemRate5 = item5Rate;
		String mItemQty5 = item5Quantity;
		String mItemAmount5 = item5Amount;
		String mItemDis5 = item5Discount;
		
		// Walks the five fixed item slots. The switch copies slot i into the row variables, and
		// case 4 falls into default, which only breaks.
		for (int i = 0; i < 5; i++) {
			String mItemName = "";
			String mItemRate = "";
			String mItemQty = "";
			String mItemAmount = "";
			String mItemDis = "";
			switch (i) {
			case 0:
				mItemName = mItemName1;
				mItemRate = mItemRate1;
				
				mItemQty = mItemQty1;
				
				mItemAmount = mItemAmount1;
				
				mItemDis = mItemDis1;
				break;
			case 1:
				mItemName = mItemName2;
				mItemRate = mItemRate2;
				mItemQty = mItemQty2;
				mItemAmount = mItemAmount2;
				mItemDis = mItemDis2;
				break;
			case 2:
				mItemName = mItemName3;
				mItemRate = mItemRate3;
				mItemQty = mItemQty3;
				mItemAmount = mItemAmount3;
				mItemDis = mItemDis3;
				break;
			case 3:
				mItemName = mItemName4;
				mItemRate = mItemRate4;
				mItemQty = mItemQty4;
				mItemAmount = mItemAmount4;
				mItemDis = mItemDis4;
				break;
			case 4:
				mItemName = mItemName5;
				mItemRate = mItemRate5;
				mItemQty = mItemQty5;
				mItemAmount =mItemAmount5;
				mItemDis = mItemDis5;
			default:
				break;
			}
			fontMetrics = getPaint10().getFontMetricsInt();
			if (discountMode.equals("Discount on Subtotal")) {
				
			 // Row 0 is centred in the band from f2 to f2+10, and each later row is 12 scaled
			 // units lower. For example, row 2 sits 24 below row 0.
			 float index = (toScaledPx(10)+f2+f2 - (fontMetrics.bottom + fontMetrics.top))/2+toScaledPx(12)*i;
			 canvas.drawText(mItemName, toScaledPx(20), index, getPaint10());
			 canvas.drawText(mItemAmount, pdfwidth-toScaledPx(15) - measureRegularWidth(mItemAmount), index, getPaint10());
			 canvas.drawText(mItemRate, pdfwidth-toScaledPx(60) - measureRegularWidth(mItemRate), index, getPaint10());
			 canvas.drawText(mItemQty, pdfwidth-toScaledPx(105) - measureRegularWidth(mItemQty), index, getPaint10());
			}else {
				
				// Per-item mode spaces rows 16 scaled units apart instead of 12.
				float index = (toScaledPx(10)+f2+f2 - (fontMetrics.bottom + fontMetrics.top))/2+toScaledPx(16)*i;
				canvas.drawText(mItemName, toScaledPx(20), index, getPaint10());
				canvas.drawText(mItemAmount, pdfwidth-toScaledPx(15) - measureRegularWidth(mItemAmount), index, getPaint10());
				canvas.drawText(mItemDis, pdfwidth-toScaledPx(75) - measureRegularWidth(mItemDis), index, getPaint10());
				canvas.drawText(mItemRate, pdfwidth-toScaledPx(135) - measureRegularWidth(mItemRate), index, getPaint10());
				canvas.drawText(mItemQty, pdfwidth-toScaledPx(195) - measureRegularWidth(mItemQty), index, getPaint10());
				
			}
			
			// Rule at f2+10+12*i, which in subtotal mode lies 5 units below row i's centre,
			// running from the left text margin to the right margin.
			canvas.drawLine(toScaledPx(20), toScaledPx(10)+f2+toScaledPx(12)*i, pdfwidth-toScaledPx(15), toScaledPx(10)+f2+toScaledPx(12)*i, getPaint7());
		}
		// Closing rule 14 units below the last row rule, at f2+10+60+14. It runs to the full page
		// width.
		canvas.drawLine(toScaledPx(20), toScaledPx(10)+f2+toScaledPx(12)*(5)+toScaledPx(14), pdfwidth, toScaledPx(10)+f2+toScaledPx(12)*(5)+toScaledPx(14), getPaint7());
		String footnote = footerNote;
		String subtotalName = "Subtotal";
		String subtotalValue = subtotal;
		String taxName = taxLabel;
		String taxValue = taxAmount;
		String surchargeName = surchargeLabel;
		String surchargeValue = surchargeAmount;
		String shippingName = "Shipping";
		String totalName = "Total";
		String paidName = "Paid";
		String paidValue = paidAmount;
		String balanceName = "Balance Due";
		// The footnote shares its baseline with the Subtotal row, f2+42+60, so the two sit side by
		// side.
		canvas.drawText(footnote, toScaledPx(20), toScaledPx(42)+f2+toScaledPx(12)*5, getPaint10());
		float index = f2+toScaledPx(42)+toScaledPx(12)*5;
		
		canvas.drawText(subtotalName, pdfwidth-toScaledPx(70) - measureRegularWidth(subtotalName), index, getPaint10());
		canvas.drawText(subtotalValue, pdfwidth-toScaledPx(15) - measureRegularWidth(subtotalValue), index, getPaint10());
		// Each optional row sits 9 below the last row drawn. It is drawn only when its label or
		// value is non-empty, and index advances only when it is drawn, so a skipped row leaves no
		// gap. With the sample values the surcharge is empty, so Total lands 9 below the tax row.
		float discountY = toScaledPx(9) + index;
		if (!"".equals(discountAmount)
				|| !"".equals(discountLabel)) {
			canvas.drawText(discountLabel, pdfwidth-toScaledPx(70) - measureRegularWidth(discountLabel), discountY, getPaint10());
			// The "- " prefix is measured together with the amount, so the minus sign is included
			// in the right alignment.
			canvas.drawText("- "+discountAmount, pdfwidth-toScaledPx(15) - measureRegularWidth("- "+discountAmount), discountY, getPaint10());
			index = discountY;
		}
		
		if (preferences!= null) {
			if (preferences.getBoolean("setting_shippingfields", false)) {
				// With shipping fields on, a Shipping row always follows the discount slot,
				// whatever its amount.
				index +=toScaledPx(9);
				canvas.drawText(shippingName, pdfwidth-toScaledPx(70) - measureRegularWidth(shippingName), index, getPaint10());
				canvas.drawText(shippingAmount, pdfwidth-toScaledPx(15) - measureRegularWidth(shippingAmount), index, getPaint10());
			}
		}
		float taxY = toScaledPx(9) + index;
		if (!"".equals(taxName)
				|| !"".equals(taxValue)) {
			canvas.drawText(taxName, pdfwidth-toScaledPx(70) - measureRegularWidth(taxName), taxY, getPaint10());
			canvas.drawText(taxValue, pdfwidth-toScaledPx(15) - measureRegularWidth(taxValue), taxY, getPaint10());
			index = taxY;
		}
		float surchargeY = toScaledPx(9) + index;
		if (!"".equals(surchargeName)
				|| !"".equals(surchargeValue)) {
			canvas.drawText(surchargeName, pdfwidth-toScaledPx(70) - measureRegularWidth(surchargeName), surchargeY, getPaint10());
			canvas.drawText(surchargeValue, pdfwidth-toScaledPx(15) - measureRegularWidth(surchargeValue), surchargeY, getPaint10());
			index = surchargeY;
		}
		// Total, Paid and Balance Due are always drawn, each 9 below the previous row.
		index +=toScaledPx(9);
		canvas.drawText(totalName, pdfwidth-toScaledPx(70) - measureRegularWidth(totalName), index, getPaint10());
		// The total is chosen by the same flag as the Shipping row above, so the displayed total
		// agrees with whether shipping was listed. Without preferences the no-shipping total is
		// used.
		if (preferences != null) {
			if (preferences.getBoolean("setting_shippingfields", false)) {
				canvas.drawText(totalWithShipping, pdfwidth-toScaledPx(15) - measureRegularWidth(totalWithShipping), index, getPaint10());
			}else {
				canvas.drawText(totalWithoutShipping, pdfwidth-toScaledPx(15) - measureRegularWidth(totalWithoutShipping), index, getPaint10());
			}
		}else {
			canvas.drawText(totalWithoutShipping, pdfwidth-toScaledPx(15) - measureRegularWidth(totalWithoutShipping), index, getPaint10());
		}
		
		index +=toScaledPx(9);
		canvas.drawText(paidName, pdfwidth-toScaledPx(70) - measureRegularWidth(paidName), index, getPaint10());
		canvas.drawText(paidValue, pdfwidth-toScaledPx(15) - measureRegularWidth(paidValue), index, getPaint10());
		// The balance box starts 3 units below the Paid baseline and is 9 units tall. Its left
		// edge is 10 left of the label start and its right edge 10 past the values' right margin,
		// with widths measured by the same paint that draws the text.
		float rect5f = index+toScaledPx(3);
		RectF rectF5 = new RectF((pdfwidth-toScaledPx(70)-measureBalanceWidth(balanceName)-toScaledPx(10)), rect5f,(pdfwidth-toScaledPx(15)+toScaledPx(10)) , toScaledPx(9)+rect5f);
		canvas.drawRect(rectF5, getPaint8());
		fontMetrics = getPaint4_1().getFontMetricsInt();
		// Centres the balance line vertically in the box using the drawing paint's metrics.
		float rect5textbaseline = (rectF5.bottom +rectF5.top - fontMetrics.bottom - fontMetrics.top)/2;
		canvas.drawText(balanceName, pdfwidth-toScaledPx(70) - measureBalanceWidth(balanceName), rect5textbaseline, getPaint4_1());
		// Chooses the balance by the same shipping flag as the total above it.
		if (preferences!= null) {
			if (preferences.getBoolean("setting_shippingfields", false)) {
				canvas.drawText(balanceDueWithShipping, pdfwidth-toScaledPx(15) - measureBalanceWidth(balanceDueWithShipping), rect5textbaseline, getPaint4_1());
			}else {
				canvas.drawText(balanceDue, pdfwidth-toScaledPx(15) - measureBalanceWidth(balanceDue), rect5textbaseline, getPaint4_1());
			}
		}else {
			canvas.drawText(balanceDue, pdfwidth-toScaledPx(15) - measureBalanceWidth(balanceDue), rect5textbaseline, getPaint4_1());
		}
	
        
    }
	 
	 
	 
	
}
