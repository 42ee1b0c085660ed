/*
 * Draws a fixed sample invoice preview onto the view's canvas: three squares spelling the first
 * three letters of the title, a sender and bill-to header, an optional shipping block, a five-row
 * item table, a right-aligned totals column and a filled balance band. onDraw first reads the
 * "tinyinvoice" preferences, which set the drawing area, the accent colour index and whether the
 * shipping rows appear. Most offsets then go through scaleDp, which needs those preferences
 * already loaded. Each getPaint helper builds a new Paint, stores it in a shared field and returns
 * it. The measureText helpers measure with such a fresh paint to right-align text.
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

public class DrawView_squares extends View {

    /**
     * Scratch field overwritten by every Paint factory below; drawing code uses the returned
     * object, so nothing relies on what this holds between calls.
     */
    private Paint paint;
    /**
     * Reused for each vertical-centring calculation; it is reassigned from the relevant paint
     * right before each use.
     */
    private Paint.FontMetricsInt fontMetrics;
    /**
     * Same pattern as paint, for the TextPaint factories getPaint10 and getPaint10_1.
     */
    private TextPaint textPaint;
    private Context context;
    /**
     * Assigned only in onDraw; scaleDp and the size logic read it, so they need onDraw to have
     * loaded it first.
     */
    private SharedPreferences preferences;
    /**
     * Sample data shown in the preview. All amounts are preformatted strings drawn as they are;
     * nothing here is computed from quantities or rates. The title needs at least three characters
     * because onDraw takes its first three letters.
     */
    private String invoiceTitle = "Invoice";
    private String companyName = "Sample Corp.";
    private String billToLabel = "Bill To";
    private String customerName = "Jane Roe";
    private String customerAddress1 = "300 E Main ST";
    private String customerAddress2 = "Phoenix AZ 85123";
    private String customerCountry = "USA";
    private String invoiceNumber = "12412";
    private String invoiceDate = "May 2,2016";
    private String paymentTerms = "NET 30";
    private String dueDate = "June 1,2016";
    private String item1Description = "iphone 6s,Rose Gold,16GB,SIM-free";
    private String item1Quantity = "20";
    private String item1Rate = "$649.00";
    private String item1Discount = "";
    private String item1Amount = "$12.980.00";
    private String item2Description = "iphone 6s plus,Space Grey,64GB,SIM-free";
    private String item2Quantity = "10";
    private String item2Rate = "$849.00";
    private String item2Discount = "";
    private String item2Amount = "$8,490.00";
    private String item3Description = "ipad pro with 9.7,Gold,128GB,wi-fi";
    private String item3Quantity = "8";
    private String item3Rate = "$749.00";
    private String item3Discount = "";
    private String item3Amount = "$5,992.00";
    private String item4Description = "Apple Watch Edition";
    private String item4Quantity = "1";
    private String item4Rate = "$17,000.00";
    private String item4Discount = "";
    private String item4Amount = "$17,000.00";
    private String item5Description = "MacBook,intel Core m3 processor,256GB";
    private String item5Quantity = "5";
    private String item5Rate = "$1,299.00";
    private String item5Discount = "";
    private String item5Amount = "$6,495.00";

    private String subtotalAmount = "$50,957.00";
    private String discountLabel = "Discount(1.96%)";
    private String discountAmount = "$1,000.00";
    private String taxLabel = "TAX(10.60%)";
    private String taxAmount = "$5,295.44";
    /**
     * Both empty by default, so the extra totals row is skipped; setting either one makes the row
     * appear.
     */
    private String extraLabel="";
    private String extraAmount="";
    /**
     * Total and balance come in two variants; the WithShipping ones are shown when the shipping
     * setting is on, and in the sample they differ from the plain ones by the 200.00 shipping
     * charge.
     */
    private String totalWithShipping = "$55,452.44";
    private String totalAmount="$55,252.44";
    private String paidAmount ="$0.00";
    private String balanceWithShipping = "$55,452.44";
    private String balanceAmount ="$55,252.44";
    private String shippingCharge = "$200.00";
    private String footerNote = "Thank you for your business.";


    //ship info
    private String shipToName = "Jane Roe";
    private String shipToAddress1 ="300 E Main ST";
    private String shipToAddress2 = "Phoenix AZ 85123";
    private String shipToCountry = "USA";
    private String shipDateValue = "June 1,2016";
    private String fobValue = "AAA";
    private String trackingNumber = "123456789";
    private String shipViaValue = "EMS";

    //invoice from info
    private String fromAddress1 = "101 Main ST PO Box 1033";
    private String fromAddress2 = "Seattie WA 98104";
    private String fromCountry = "USA";
    private String fromName = "John Smith";
    private String fromPhone = "800-555-0100(Phone)";
    private String fromEmail = "johnsmith@sample.example";
    private String fromFax = "800-555-0101(Fax)";
    private String fromWebsite = "www.sample.example";

    /**
     * Exactly "Discount on Subtotal" selects the four-column item table with 12dp rows; any other
     * value adds a Discount column and spaces rows 16dp apart.
     */
    private String discountMode = "Discount on Subtotal";
    /**
     * Accent colour index read by getPaint1; 10 until onDraw replaces it with the stored
     * "DEFULAT_PDFCOLOR" value, which also defaults to 10.
     */
    private int pdfColorIndex=10;


    /**
     * Turns a layout size in dp into pixels, shrinking it for the small first-invoice thumbnail:
     * the value is divided by 3 on tablets or 4 on phones when "isfirstinvoice" is set. Example at
     * density 2: 20dp normally gives 20*2+0.5 = 40.5px, and as a phone thumbnail 5*2+0.5 = 10.5px.
     * The result stays a float, so the 0.5 adds half a pixel instead of rounding.
     */
    private float scaleDp(float dp) {
        float value;
        if (preferences.getBoolean("isfirstinvoice", false)) {
            if (preferences.getBoolean("isPad", false)) {
                value = dp / 3.0f;
            } else {
                value = dp / 4.0f;
            }
        } else {
            value = dp;
        }
        return value * getResources().getDisplayMetrics().density + 0.5f;
    }

    /**
     * Density conversion without the thumbnail shrink, used for the fixed thumbnail canvas sizes
     * so those are not divided a second time.
     */
    private float toDp(float px) {
        return px * getResources().getDisplayMetrics().density + 0.5f;
    }

    /**
     * Body text paint: 5dp, colour textcolor_1. Most values in the header, table and totals are
     * drawn with it.
     */
    private TextPaint getPaint10() {
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.textcolor_1));
        textPaint.setTextSize(scaleDp(5f));
        return textPaint;
    }

    /**
     * Width of text at the body size; the contact column and the ship info labels are positioned
     * from it.
     */
    private float measureText10(String text) {
        float textSize = getPaint10().measureText(text);
        return textSize;
    }

    /**
     * Bold black variant of the body paint at the same 5dp size, used for field labels.
     */
    private TextPaint getPaint10_1() {
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.black));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(scaleDp(5f));
        return textPaint;
    }

    /**
     * 12dp black paint for the company name line.
     */
    private Paint getPaint2() {
        paint = new Paint();
        paint.setTextSize(scaleDp(12f));
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Only used through measureText4: right-aligned values are drawn with getPaint10 but measured
     * with this paint, which gives matching widths because both use the default typeface at 5dp.
     */
    private Paint getPaint4() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(scaleDp(5f));
        paint.setAntiAlias(true);

        return paint;
    }

    private float measureText4(String text) {
        float textSize = getPaint4().measureText(text);
        return textSize;
    }

    /**
     * White bold 6dp paint for the text inside the balance band.
     */
    private Paint getPaint4_1() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(scaleDp(6f));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
        return paint;
    }

    private float measureText4_1(String text) {
        float textSize = getPaint4_1().measureText(text);
        return textSize;
    }

    /**
     * White 6dp paint for the table header text; onDraw also fills the page background with it.
     */
    private Paint getPaint5() {
        paint = new Paint();
        paint.setTextSize(scaleDp(6f));
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        return paint;
    }

    private float measureText5(String text) {
        float textSize = getPaint5().measureText(text);

        return textSize;
    }

    /**
     * White 20dp paint for the single letters inside the title squares.
     */
    private Paint getPaint5_1() {
        paint = new Paint();
        paint.setTextSize(scaleDp(20f));
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        return paint;
    }

    private float measureText5_1(String text) {
        float textSize = getPaint5_1().measureText(text);

        return textSize;
    }

    /**
     * Colour for the horizontal divider lines.
     */
    private Paint getPaint7() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.line));
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Fill colour of the balance band, independent of the chosen accent colour.
     */
    private Paint getPaint8() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.pdfcolor_12));
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Fill colour of the outer two title squares; the middle one uses the accent colour.
     */
    private Paint getPaint_light_gray1() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.light_gray1));
        paint.setAntiAlias(true);
        return paint;
    }


    /**
     * Lays out the whole preview top to bottom in one pass, creating every Paint inside the draw
     * pass, hence the suppression. The drawing area comes from screen metrics and preference
     * flags, not from the view's measured size. Header, table and totals are then placed relative
     * to anchors computed along the way: baseline1 for the header, start for the table and rowY
     * for the totals column.
     */
    @SuppressLint({"DrawAllocation", "DefaultLocale"})

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (context != null) {
            // Preferences are reread on every draw, so a changed colour or flag shows up on the
            // next redraw.
            preferences = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
            pdfColorIndex = preferences.getInt("DEFULAT_PDFCOLOR", 10);
        }
        float width;
        float height;
        // Tablets use half of widthPixels in portrait or half of heightPixels in landscape, and
        // make the height 1.41 times the width, close to the square-root-of-two ratio of ISO
        // paper. Example: widthPixels 1536 in portrait gives width 768 and height 768*1.41 =
        // 1082.88. The halving is integer division, so an odd pixel count loses its half. Phones
        // use the full screen less 58dp and 172dp margins.
        if (preferences.getBoolean("isPad", false)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = getResources().getDisplayMetrics().widthPixels / 2;
                height = getResources().getDisplayMetrics().widthPixels / 2;
            }else {
                width = getResources().getDisplayMetrics().heightPixels / 2;
                height = getResources().getDisplayMetrics().heightPixels / 2;
            }
            height = height * 1.41f;
        } else {
            width = getResources().getDisplayMetrics().widthPixels - scaleDp(58);
            height = getResources().getDisplayMetrics().heightPixels - scaleDp(172);
        }
        // The flags below override the size chosen above in order, so the last matching one wins:
        // "isSIKP_PDF" repeats the tablet rule or uses the full screen on phones,
        // "isPriviewCompanyLogoAdd" uses the full screen, and "isfirstinvoice" sets a fixed
        // thumbnail of 120x186dp on tablets or 79x120dp on phones.
        if (preferences != null) {
            if (preferences.getBoolean("isSIKP_PDF", false)) {
                if (preferences.getBoolean("isPad", false)) {

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        width = getResources().getDisplayMetrics().widthPixels / 2;
                        height = getResources().getDisplayMetrics().widthPixels / 2;
                    }else {
                        width = getResources().getDisplayMetrics().heightPixels / 2;
                        height = getResources().getDisplayMetrics().heightPixels / 2;
                    }

                    height = height * 1.41f;
                } else {
                    width = getResources().getDisplayMetrics().widthPixels ;
                    height = getResources().getDisplayMetrics().heightPixels;
                }
            }
            if (preferences.getBoolean("isPriviewCompanyLogoAdd", false)) {
                width = getResources().getDisplayMetrics().widthPixels ;
                height = getResources().getDisplayMetrics().heightPixels;
            }

            if (preferences.getBoolean("isfirstinvoice", false)) {
                if (preferences.getBoolean("isPad", false)) {
                    width = toDp(120);
                    height = toDp(186);
                } else {
                    width = toDp(79);
                    height = toDp(120);
                }
            }
        }
        getPaint5().setColor(getResources().getColor(R.color.white));
        // White page background covering the whole computed area.
        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRect(rectF, getPaint5());

        // Header band from 20dp to 80dp; only its vertical centre is used below.
        RectF rectF1 = new RectF(0, scaleDp(20), width, scaleDp(80));
        fontMetrics = getPaint1().getFontMetricsInt();
        // bottom edge of the three title squares
        float squareBottom = (rectF1.bottom + rectF1.top - scaleDp(12) - (fontMetrics.bottom + fontMetrics.top)) / 2;
        float baseline1 = squareBottom + scaleDp(12);
        // Three 30dp squares at x 20–50, 55–85 and 90–120dp with 5dp gaps; their centres at 35, 70
        // and 105dp are where the letters are centred.
        RectF left3_area = new RectF(scaleDp(20), squareBottom - scaleDp(30), scaleDp(50), squareBottom);
        RectF Center_area = new RectF(scaleDp(55), squareBottom - scaleDp(30), scaleDp(85), squareBottom);
        RectF right_area = new RectF(scaleDp(90), squareBottom - scaleDp(30), scaleDp(120), squareBottom);
        canvas.drawRect(left3_area, getPaint_light_gray1());
        canvas.drawRect(Center_area, getPaint1());
        canvas.drawRect(right_area, getPaint_light_gray1());
        fontMetrics = getPaint5_1().getFontMetricsInt();
        // Vertical centring: a baseline at (top+bottom-fm.bottom-fm.top)/2 puts the glyph box
        // midway in the square, and since all three squares share top and bottom, one baseline
        // serves them all.
        float baseline = (left3_area.top + left3_area.bottom - fontMetrics.bottom - fontMetrics.top) / 2;
        // Takes characters 0, 1 and 2 of the title, so a title shorter than three characters
        // throws StringIndexOutOfBoundsException; "Invoice" yields I, N and V.
        String fInvoiceTitle = invoiceTitle.substring(0, 1);
        String fInvoiceTitle_upper = fInvoiceTitle.toUpperCase();
        float tf1 = measureText5_1(fInvoiceTitle_upper);
        String sInvoiceTitle = invoiceTitle.substring(1, 2);
        String sInvoiceTitle_upper = sInvoiceTitle.toUpperCase();
        float ts1 = measureText5_1(sInvoiceTitle_upper);
        String tInvoiceTitle = invoiceTitle.substring(2, 3);
        String tInvoiceTitle_upper = tInvoiceTitle.toUpperCase();
        float tt1 = measureText5_1(tInvoiceTitle_upper);
        // Each letter is centred on its square by subtracting half its measured width from the
        // square's centre.
        canvas.drawText(fInvoiceTitle_upper,scaleDp(35)-tf1/2,baseline,getPaint5_1());
        canvas.drawText(sInvoiceTitle_upper,scaleDp(70)-ts1/2,baseline,getPaint5_1());
        canvas.drawText(tInvoiceTitle_upper,scaleDp(105)-tt1/2,baseline,getPaint5_1());
        canvas.drawText(companyName.toUpperCase(), scaleDp(20), baseline1 + scaleDp(3), getPaint2());

        //invoice from
        canvas.drawText(fromName, scaleDp(20), baseline1 + scaleDp(15), getPaint10());
        canvas.drawText(fromAddress1, scaleDp(20), baseline1 + scaleDp(15) + scaleDp(7), getPaint10());
        canvas.drawText(fromAddress2, scaleDp(20), baseline1 + scaleDp(15) + scaleDp(14), getPaint10());
        canvas.drawText(fromCountry, scaleDp(20), baseline1 + scaleDp(15) + scaleDp(21), getPaint10());

        // The contact column starts 10dp past the end of fromAddress1, since the sender block
        // begins at 20dp; the ship info values reuse this x.
        canvas.drawText(fromPhone, scaleDp(30) + measureText10(fromAddress1), baseline1 + scaleDp(15), getPaint10());
        canvas.drawText(fromFax, scaleDp(30) + measureText10(fromAddress1), baseline1 + scaleDp(15) + scaleDp(7), getPaint10());
        canvas.drawText(fromWebsite, scaleDp(30) + measureText10(fromAddress1), baseline1 + scaleDp(15) + scaleDp(14), getPaint10());
        canvas.drawText(fromEmail, scaleDp(30) + measureText10(fromAddress1), baseline1 + scaleDp(15) + scaleDp(21), getPaint10());

        // Right-hand block: labels start 40dp left of where customerAddress1 begins, and values
        // are right-aligned to width-20dp by subtracting their width. Bill To lines run 7dp apart
        // from baseline1+34dp, below the number, date, terms and due date rows at 0, 7, 14 and
        // 21dp.
        canvas.drawText(billToLabel, width - scaleDp(20) - measureText4(customerAddress1) - scaleDp(40), baseline1 + scaleDp(34), getPaint10_1());
        canvas.drawText(customerName, width - scaleDp(20) - measureText4(customerName), baseline1 + scaleDp(34), getPaint10());
        canvas.drawText(customerAddress1, width - scaleDp(20) - measureText4(customerAddress1), baseline1 + scaleDp(41), getPaint10());
        canvas.drawText(customerAddress2, width - scaleDp(20) - measureText4(customerAddress2), baseline1 + scaleDp(48), getPaint10());
        canvas.drawText(customerCountry, width - scaleDp(20) - measureText4(customerCountry), baseline1 + scaleDp(55), getPaint10());

        canvas.drawText("Invoice No.", width - scaleDp(20) - measureText4(customerAddress1) - scaleDp(40), baseline1, getPaint10_1());
        canvas.drawText(invoiceNumber, width - scaleDp(20) - measureText4(invoiceNumber), baseline1, getPaint10());

        canvas.drawText("Date", width - scaleDp(20) - measureText4(customerAddress1) - scaleDp(40), baseline1 + scaleDp(7), getPaint10_1());
        canvas.drawText(invoiceDate, width - scaleDp(20) - measureText4(invoiceDate), baseline1 + scaleDp(7), getPaint10());
        // Terms and Due Date rows appear only when the title is exactly "Invoice", compared
        // case-sensitively.
        if ("Invoice".equals(invoiceTitle)) {
            canvas.drawText("Terms", width - scaleDp(20) - measureText4(customerAddress1) - scaleDp(40), baseline1 + scaleDp(14), getPaint10_1());
            canvas.drawText(paymentTerms, width - scaleDp(20) - measureText4(paymentTerms), baseline1 + scaleDp(14), getPaint10());
            canvas.drawText("Due Date", width - scaleDp(20) - measureText4(customerAddress1) - scaleDp(40), baseline1 + scaleDp(21), getPaint10_1());
            canvas.drawText(dueDate, width - scaleDp(20) - measureText4(dueDate), baseline1 + scaleDp(21), getPaint10());
        }

        //ship info
        float start = scaleDp(128);
        if (preferences != null && preferences.getBoolean("setting_shippingfields", false)) {
            // Shipping block: a divider at baseline1+63dp, then four rows 9dp apart from
            // baseline1+74dp. Labels on the left are right-aligned to 60dp; Ship To lines on the
            // right follow the Bill To alignment.
            canvas.drawLine(scaleDp(15), baseline1 + scaleDp(63), width - scaleDp(15), baseline1 + scaleDp(63), getPaint7());
            canvas.drawText("Ship Date", scaleDp(60) - measureText10("Ship Date"), baseline1 + scaleDp(65) + scaleDp(9), getPaint10_1());
            canvas.drawText("Tracking No.", scaleDp(60) - measureText10("Tracking No."), baseline1 + scaleDp(65) + scaleDp(18), getPaint10_1());
            canvas.drawText("Ship Via", scaleDp(60) - measureText10("Ship Via"), baseline1 + scaleDp(65) + scaleDp(27), getPaint10_1());
            canvas.drawText("FOB", scaleDp(60) - measureText10("FOB"), baseline1 + scaleDp(65) + scaleDp(36), getPaint10_1());

            canvas.drawText(shipDateValue, scaleDp(30) + measureText10(fromAddress1), baseline1 + scaleDp(65) + scaleDp(9), getPaint10());
            canvas.drawText(trackingNumber, scaleDp(30) + measureText10(fromAddress1), baseline1 + scaleDp(65) + scaleDp(18), getPaint10());
            canvas.drawText(shipViaValue, scaleDp(30) + measureText10(fromAddress1), baseline1 + scaleDp(65) + scaleDp(27), getPaint10());
            canvas.drawText(fobValue, scaleDp(30) + measureText10(fromAddress1), baseline1 + scaleDp(65) + scaleDp(36), getPaint10());

            canvas.drawText("Ship To", width - scaleDp(20) - measureText4(customerAddress1) - scaleDp(40), baseline1 + scaleDp(65) + scaleDp(9), getPaint10_1());
            canvas.drawText(shipToName, width - scaleDp(20) - measureText10(shipToName), baseline1 + scaleDp(65) + scaleDp(9), getPaint10());
            canvas.drawText(shipToAddress1, width - scaleDp(20) - measureText10(shipToAddress1), baseline1 + scaleDp(65) + scaleDp(18), getPaint10());
            canvas.drawText(shipToAddress2, width - scaleDp(20) - measureText10(shipToAddress2), baseline1 + scaleDp(65) + scaleDp(27), getPaint10());
            canvas.drawText(shipToCountry, width - scaleDp(20) - measureText10(shipToCountry), baseline1 + scaleDp(65) + scaleDp(36), getPaint10());
            start = start + scaleDp(48);
        }
        // 10dp accent-coloured header band between 15dp side margins; the header labels are
        // centred in it via baseline2.
        RectF startRect = new RectF(scaleDp(15), start, width - scaleDp(15), start + scaleDp(10));
        canvas.drawRect(startRect, getPaint1());
        fontMetrics = getPaint5().getFontMetricsInt();
        float baseline2 = (startRect.top + startRect.bottom - fontMetrics.bottom - fontMetrics.top) / 2;
        // Header columns end at width-23, -60 and -105dp for amount, rate and quantity in subtotal
        // mode; the other mode adds a discount column and spreads them to -23, -75, -135 and
        // -195dp.
        if (discountMode.equals("Discount on Subtotal")) {
            canvas.drawText("DESCRIPTION", scaleDp(18), baseline2, getPaint5());
            canvas.drawText("AMOUNT", width - scaleDp(23) - measureText5("Amount"), baseline2, getPaint5());
            canvas.drawText("RATE", width - scaleDp(60) - measureText5("Rate"), baseline2, getPaint5());
            canvas.drawText("QTY", width - scaleDp(105) - measureText5("Qty"), baseline2, getPaint5());

        } else {
            canvas.drawText("DESCRIPTION", scaleDp(18), baseline2, getPaint5());
            canvas.drawText("AMOUNT", width - scaleDp(23) - measureText5("Amount"), baseline2, getPaint5());
            canvas.drawText("DISCOUNT", width - scaleDp(75) - measureText5("Discount"), baseline2, getPaint5());
            canvas.drawText("RATE", width - scaleDp(135) - measureText5("Rate"), baseline2, getPaint5());
            canvas.drawText("QTY", width - scaleDp(195) - measureText5("Qty"), baseline2, getPaint5());
        }
        // Exactly five fixed item slots; the switch maps the loop index to that slot's fields, and
        // an empty field draws nothing visible.
        for (int i = 0; i < 5; i++) {
            String description = "";
            String quantity = "";
            String rate = "";
            String amount = "";
            String discount = "";
            switch (i) {
                case 0:
                    description = item1Description;
                    quantity = item1Quantity;
                    rate = item1Rate;
                    amount = item1Amount;
                    discount = item1Discount;
                    break;
                case 1:
                    description = item2Description;
                    quantity = item2Quantity;
                    rate = item2Rate;
                    amount = item2Amount;
                    discount = item2Discount;
                    break;
                case 2:
                    description = item3Description;
                    quantity = item3Quantity;
                    rate = item3Rate;
                    amount = item3Amount;
                    discount = item3Discount;
                    break;
                case 3:
                    description = item4Description;
                    quantity = item4Quantity;
                    rate = item4Rate;
                    amount = item4Amount;
                    discount = item4Discount;
                    break;
                case 4:
                    description = item5Description;
                    quantity = item5Quantity;
                    rate = item5Rate;
                    amount = item5Amount;
                    discount = item5Discount;
                    break;
            }
            // Row baselines: ((2*start+34dp)-(fm.bottom+fm.top))/2 centres text in a 34dp band
            // from start, i.e. start+17dp minus half the metrics sum. Each row then moves 12dp
            // down, or 16dp in discount mode. Example in subtotal mode: row 3 sits 36dp below row
            // 0.
            fontMetrics = getPaint10().getFontMetricsInt();

            if (discountMode.equals("Discount on Subtotal")) {
                canvas.drawText(description, scaleDp(18), ((start + start + scaleDp(34)) - (fontMetrics.bottom + fontMetrics.top)) / 2 + scaleDp(12) * i, getPaint10());
                canvas.drawText(amount, width - scaleDp(20) - measureText4(amount), ((start + start + scaleDp(34)) - (fontMetrics.bottom + fontMetrics.top)) / 2 + scaleDp(12) * i, getPaint10());
                canvas.drawText(rate, width - scaleDp(60) - measureText4(rate), ((start + start + scaleDp(34)) - (fontMetrics.bottom + fontMetrics.top)) / 2 + scaleDp(12) * i, getPaint10());
                canvas.drawText(quantity, width - scaleDp(105) - measureText4(quantity), ((start + start + scaleDp(34)) - (fontMetrics.bottom + fontMetrics.top)) / 2 + scaleDp(12) * i, getPaint10());

            } else {
                canvas.drawText(description, scaleDp(18), ((start + start + scaleDp(34)) - (fontMetrics.bottom + fontMetrics.top)) / 2 + scaleDp(16) * i, getPaint10());
                canvas.drawText(amount, width - scaleDp(20) - measureText4(item1Amount), ((start + start + scaleDp(34)) - (fontMetrics.bottom + fontMetrics.top)) / 2 + scaleDp(16) * i, getPaint10());
                canvas.drawText(discount, width - scaleDp(75) - measureText4(item1Discount), ((start + start + scaleDp(34)) - (fontMetrics.bottom + fontMetrics.top)) / 2 + scaleDp(16) * i, getPaint10());
                canvas.drawText(rate, width - scaleDp(135) - measureText4(item1Rate), ((start + start + scaleDp(34)) - (fontMetrics.bottom + fontMetrics.top)) / 2 + scaleDp(16) * i, getPaint10());
                canvas.drawText(quantity, width - scaleDp(195) - measureText4(item1Quantity), ((start + start + scaleDp(34)) - (fontMetrics.bottom + fontMetrics.top)) / 2 + scaleDp(16) * i, getPaint10());
            }

            // Divider under each row at start+22dp+12dp*i; the 12dp step is used in both modes.
            canvas.drawLine(scaleDp(15), start + scaleDp(22) + scaleDp(12) * i, width - scaleDp(15), start + scaleDp(22) + scaleDp(12) * i, getPaint7());
        }

        canvas.drawText(footerNote, scaleDp(18), start + scaleDp(38) + scaleDp(12) * 5, getPaint10());
        float rowY = start + scaleDp(38) + scaleDp(12) * 5;
        // Totals column: labels right-aligned to width-70dp, amounts to width-18dp, rows 9dp
        // apart.
        canvas.drawText("Subtotal", width - scaleDp(70) - measureText4("Subtotal"), rowY, getPaint10());
        canvas.drawText(subtotalAmount, width - scaleDp(18) - measureText4(subtotalAmount), rowY, getPaint10());

        // each optional row only moves the following rows down when it is drawn
        float discountY = scaleDp(9) + rowY;
        // Drawn when either the label or the amount is non-empty; the "- " prefix is added before
        // measuring so the right alignment includes it.
        if (!"".equals(discountAmount) || !"".equals(discountLabel)) {
            canvas.drawText(discountLabel, width - scaleDp(70) - measureText4(discountLabel), discountY, getPaint10());
            canvas.drawText("- " + discountAmount, width - scaleDp(18) - measureText4("- " + discountAmount), discountY, getPaint10());
            rowY = discountY;
        }

        // The Shipping row is tied to the same setting that shows the shipping block and chooses
        // the WithShipping totals.
        if (preferences != null && preferences.getBoolean("setting_shippingfields", false)) {
            rowY = rowY + scaleDp(9);
            canvas.drawText("Shipping", width - scaleDp(70) - measureText4("Shipping"), rowY, getPaint10());
            canvas.drawText(shippingCharge, width - scaleDp(18) - measureText4(shippingCharge), rowY, getPaint10());
        }

        float taxY = scaleDp(9) + rowY;
        if (!"".equals(taxLabel) || !"".equals(taxAmount)) {
            canvas.drawText(taxLabel, width - scaleDp(70) - measureText4(taxLabel), taxY, getPaint10());
            canvas.drawText(taxAmount, width - scaleDp(18) - measureText4(taxAmount), taxY, getPaint10());
            rowY = taxY;
        }
        float extraY = scaleDp(9) + rowY;
        if (!"".equals(extraLabel) || !"".equals(extraAmount)) {
            canvas.drawText(extraLabel, width - scaleDp(70) - measureText4(extraLabel), extraY, getPaint10());
            canvas.drawText(extraAmount, width - scaleDp(18) - measureText4(extraAmount), extraY, getPaint10());
            rowY = extraY;
        }
        // With the sample values and shipping off: discount at +9dp, tax at +18dp, extra skipped
        // because both strings are empty, so Total lands 27dp and Paid 36dp below Subtotal.
        float totalY = rowY + scaleDp(9);

        canvas.drawText("Total", width - scaleDp(70) - measureText4("Total"), totalY, getPaint10());
        // Picks the shipping-inclusive total when the setting is on; a null preferences object
        // falls back to the plain total.
        if (preferences != null) {
            if (preferences.getBoolean("setting_shippingfields", false)) {
                canvas.drawText(totalWithShipping, width - scaleDp(18) - measureText4(totalWithShipping), totalY, getPaint10());
            } else {
                canvas.drawText(totalAmount, width - scaleDp(18) - measureText4(totalAmount), totalY, getPaint10());
            }
        } else {
            canvas.drawText(totalAmount, width - scaleDp(18) - measureText4(totalAmount), totalY, getPaint10());
        }
        float paidY = totalY + scaleDp(9);
        canvas.drawText("Paid", width - scaleDp(70) - measureText4("Paid"), paidY, getPaint10());
        canvas.drawText(paidAmount, width - scaleDp(18) - measureText4(paidAmount), paidY, getPaint10());

        // The balance band starts 4dp below the Paid baseline, is 9dp tall, and spans from 10dp
        // left of its label to width-12dp, a little past the amounts' right edge.
        float balanceTop = paidY + scaleDp(4);
        RectF borderRect4 = new RectF(width - scaleDp(70) - measureText4_1("Balance Due") - scaleDp(10), balanceTop, width - scaleDp(12), scaleDp(9) + balanceTop);
        canvas.drawRect(borderRect4, getPaint8());

        // Centres the white bold balance text in the band; label and amount use the same -70dp and
        // -18dp edges as the rows above.
        fontMetrics = getPaint4_1().getFontMetricsInt();
        float baseline6 = (borderRect4.top + borderRect4.bottom - fontMetrics.bottom - fontMetrics.top) / 2;
        canvas.drawText("Balance Due", width - scaleDp(70) - measureText4_1("Balance Due"), baseline6, getPaint4_1());
        // Same shipping rule as the Total row.
        if (preferences != null) {
            if (preferences.getBoolean("setting_shippingfields", false)) {
                canvas.drawText(balanceWithShipping, width - scaleDp(18) - measureText4_1(balanceWithShipping), baseline6, getPaint4_1());
            } else {
                canvas.drawText(balanceAmount, width - scaleDp(18) - measureText4_1(balanceAmount), baseline6, getPaint4_1());

            }
        } else {
            canvas.drawText(balanceAmount, width - scaleDp(18) - measureText4_1(balanceAmount), baseline6, getPaint4_1());

        }

    }

    /**
     * Only defers to View; no drawable state affects this drawing.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }


    /**
     * Both constructors store the context. onDraw loads preferences only when it is set.
     */
    public DrawView_squares(Context context) {
        super(context);
        this.context = context;

    }

    /**
     * Constructor used when the view is inflated from a layout XML.
     */
    public DrawView_squares(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    /**
     * Default measurement; the drawing area in onDraw comes from display metrics and flags, not
     * from the measured width and height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Accent paint at 20dp with colour pdfcolor_1 to pdfcolor_11 picked by pdfColorIndex; an index
     * outside 1–11 keeps Paint's default colour, black. It fills the middle title square and the
     * table header band and supplies the font metrics that place the title squares.
     */
    public Paint getPaint1() {
        paint = new Paint();
        paint.setTextSize(scaleDp(20f));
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
            default:
                break;
        }
        paint.setAntiAlias(true);
        return paint;
    }


}
