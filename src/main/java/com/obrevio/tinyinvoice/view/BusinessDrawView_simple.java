/*
 * Draws a fixed-size preview of an invoice header onto a canvas. The preview has a coloured title,
 * the business name, right-aligned seller address and contact lines, and a meta box with Bill To
 * and Invoice No./Date/Terms/Due Date labels beside grey placeholder bars. Seller details come
 * from the first constructor, or start empty when the view is inflated from XML, and empty ones
 * are replaced at draw time by fallback strings held in fields. Each onDraw rereads the shared
 * preferences to choose a tablet or phone layout from the isPad flag and the title colour from a
 * stored index. The size-dependent paint getters read that same prefs field, so onDraw must assign
 * it before any of them run.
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
 * View whose drawing does not follow its measured size: both layouts paint a fixed dp-sized area
 * from the top-left corner.
 */
public class BusinessDrawView_simple extends View {

    // -------- Static fallback strings --------
    private String invoiceTitle = "Invoice";
    /**
     * Besides being the header fallback, its width in the title paint plus dp(2) sets the widest
     * the drawn header name may get.
     */
    private String businessName = "Business Name";
    private String billToLabel = "Bill To";
    private String customerName = "Jane Roe";
    private String customerAddress = "300 E Main ST";
    private String customerCityState = "Phoenix AZ 85123";
    private String customerCountry = "USA";

    private String invoiceNumber = "12412";
    private String invoiceDate = "May 2,2016";
    private String termsText = "NET 30";
    private String dueDate = "June 1,2016";

    private String item1Description = "iphone 6s,Rose Gold,16GB,SIM-free";
    private String item1Quantity = "20";
    private String item1Price = "$649.00";
    private String item1Amount = "";
    private String item1Total = "$12.980.00";

    private String item2Description = "iphone 6s plus,Space Grey,64GB,SIM-free";
    private String item2Quantity = "10";
    private String item2Price = "$849.00";
    private String item2Amount = "";
    private String item2Total = "$8,490.00";

    private String item3Description = "ipad pro with 9.7,Gold,128GB,wi-fi";
    private String item3Quantity = "8";
    private String item3Price = "$749.00";
    private String item3Amount = "";
    private String item3Total = "$5,992.00";

    private String item4Description = "Apple Watch Edition";
    private String item4Quantity = "1";
    private String item4Price = "$17,000.00";
    private String item4Amount = "";
    private String item4Total = "$17,000.00";

    private String item5Description = "MacBook,intel Core m3 processor,256GB";
    private String item5Quantity = "5";
    private String item5Price = "$1,299.00";
    private String item5Amount = "";
    private String item5Total = "$6,495.00";

    private String subtotal = "$50,957.00";
    private String discountLabel = "Discount(1.96%)";
    private String discountAmount = "$1,000.00";
    private String taxLabel = "TAX(10.60%)";
    private String taxAmount = "$5,295.44";
    private String blankValue1 = "";
    private String blankValue2 = "";
    private String total = "$55,452.44";
    private String balanceDue = "$55,252.44";
    private String amountPaid = "$0.00";
    private String grandTotal = "$55,452.44";
    private String amountDue = "$55,252.44";
    private String deposit = "$200.00";
    private String footerNote = "Thank you for your business.";

    private String shipToName = "Jane Roe";
    private String shipToAddress = "300 E Main ST";
    private String shipToCityState = "Phoenix AZ 85123";
    private String shipToCountry = "USA";
    private String shipDate = "June 1,2016";

    private String logoText = "AAA";
    private String taxId = "123456789";
    private String shippingMethod = "EMS";

    /**
     * These three seller address fallbacks replace empty address lines at draw time.
     */
    private String sellerAddress1 = "address1";
    private String sellerAddress2 = "address2";
    private String sellerAddress3 = "address3";
    private String sellerContact = "John Smith";
    /**
     * The phone and email labels also serve as the drawn text when no phone number or email was
     * given.
     */
    private String phoneLabel = "Phone";
    private String emailLabel = "Email";
    private String faxNumber = "800-555-0199(Fax)";
    private String website = "www.yourbusiness.example";

    // -------- Config / state --------
    private String discountOnSubtotalLabel = "Discount on Subtotal";
    /**
     * Seller details drawn in the header. Only an empty string triggers a fallback; a null value
     * is kept as it is.
     */
    private String headerBusinessName;
    private String emailValue;
    private String phoneValue;
    private String addressLine1Value;
    private String addressLine2Value;
    private String addressLine3Value;

    /**
     * Colour choice for the title paint, from 1 to 11. It stays 10 until onDraw reads the stored
     * value.
     */
    private int pdfColorIndex = 10;

    private Context context;
    /**
     * Assigned only inside onDraw. The prefs-reading paint getters need it set, so they must not
     * run before the first draw.
     */
    private SharedPreferences prefs;
    /**
     * Each holds the most recently built paint and is overwritten by every getter call, so callers
     * use the returned object rather than these fields.
     */
    private Paint paint;
    private TextPaint textPaint;
    /**
     * Refreshed right before each vertical centring calculation, from the paint whose metrics that
     * calculation uses.
     */
    private Paint.FontMetricsInt fontMetrics;

    // -------- Constructors --------
    public BusinessDrawView_simple(Context ctx, String headerName, String emailText,
                                   String phoneText, String addr1, String addr2, String addr3) {
        // Programmatic constructor. The details passed here are kept until onDraw replaces empty
        // ones with fallbacks or trims ones that are too long.
        super(ctx);
        context = ctx;
        headerBusinessName = headerName;
        emailValue = emailText;
        phoneValue = phoneText;
        addressLine1Value = addr1;
        addressLine2Value = addr2;
        addressLine3Value = addr3;
    }

    public BusinessDrawView_simple(Context context, AttributeSet attrs) {
        // Inflation from XML supplies no seller details, so all six start empty and each is drawn
        // from its fallback.
        super(context, attrs);
        this.context = context;
        headerBusinessName = emailValue = phoneValue = "";
        addressLine1Value = addressLine2Value = addressLine3Value = "";
    }

    // -------- Sizing helpers --------
    private float dp(float v) {
        // Converts dp to pixels by the display density and adds 0.5 without truncating; at density
        // 2, dp(20) gives 40.5.
        return v * getResources().getDisplayMetrics().density + 0.5f;
    }

    /**
     * Each measure helper uses the paint that draws that kind of text. The header check is the
     * exception: it pairs the value paint for the name with this title paint for the limit.
     */
    private float measureHeaderWidth(String str) {
        return getPaint1().measureText(str);
    }
    private float measureBoldLabelWidth(String str) {
        return getPaint10_1().measureText(str);
    }
    private float measureValueWidth(String str) {
        return getPaint2().measureText(str);
    }
    private float measureDetailWidth(String str) {
        return getPaint9().measureText(str);
    }

    /**
     * Drops one trailing character per recursive call until the text fits maxWidth in the detail
     * paint or one character is left, then appends "..." without measuring it. A 30-character line
     * that fits at 22 characters comes back as those 22 plus "...".
     */
    private String ellipsizeDetail(String str, float maxWidth) {
        if (measureDetailWidth(str) > maxWidth && str.length() > 1) {
            return ellipsizeDetail(str.substring(0, str.length() - 1), maxWidth);
        }
        return str + "...";
    }
    /**
     * Same trimming, measured with the value paint; here the recursion stops only when the text
     * fits.
     */
    private String ellipsizeValue(String str, float maxWidth) {
        if (measureValueWidth(str) > maxWidth) {
            return ellipsizeValue(str.substring(0, str.length() - 1), maxWidth);
        }
        return str + "...";
    }

    // -------- Draw --------
    @SuppressLint({"DrawAllocation", "DefaultLocale"})
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Settings are reread on every draw, so a changed colour index or isPad flag shows on the
        // next redraw.
        if (context != null) {
            prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
            // The stored index defaults to 10 when the key is absent.
            pdfColorIndex = prefs.getInt("DEFULAT_PDFCOLOR", 10);
        }

        // Fallbacks from static strings if missing
        if (headerBusinessName != null && "".equals(headerBusinessName)) headerBusinessName = businessName;
        // Email and phone fall back to their labels, so an empty value draws the word itself.
        if (emailValue       != null && "".equals(emailValue))       emailValue       = emailLabel;
        if (phoneValue       != null && "".equals(phoneValue))       phoneValue       = phoneLabel;
        // A fallback written here stays in the field, so later draws treat it as a real value.
        if (addressLine1Value!= null && "".equals(addressLine1Value))addressLine1Value= sellerAddress1;
        if (addressLine2Value!= null && "".equals(addressLine2Value))addressLine2Value= sellerAddress2;
        if (addressLine3Value!= null && "".equals(addressLine3Value))addressLine3Value= sellerAddress3;
        // Only this copy is trimmed, so later draws start again from the full name.
        String header = headerBusinessName;

        // prefs is only assigned when context is non-null, which both constructors provide.
        if (prefs.getBoolean("isPad", false)) {
            // Tablet layout. Both orientations use the same 406 by 321 dp area.
            float rectWidth, rectHeight;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                rectWidth = dp(406);
                rectHeight = dp(321);
            } else {
                rectWidth = dp(406);
                rectHeight = dp(321);
            }

            // Background
            getPaint5().setColor(getResources().getColor(R.color.white));
            // The fill comes from a fresh getPaint5, whose colour is Color.WHITE.
            canvas.drawRect(new RectF(0, 0, rectWidth, rectHeight), getPaint5());

            // --- Top header / logo box ---
            float logoOriginY = dp(0);
            // logoOriginY is zero, so the logo box spans dp(20) to dp(100) across the full width.
            RectF logoRect = new RectF(0, dp(20) - logoOriginY, rectWidth, dp(100) - logoOriginY);
            fontMetrics = getPaint1().getFontMetricsInt();
            // Centres the baseline in the box, then lifts it by half of dp(12). At density 1 with
            // fm.top -20 and fm.bottom 5: (100.5 + 20.5 - 12.5 + 15) / 2 = 61.75.
            float logoTextY = (logoRect.bottom + logoRect.top - dp(12) - (fontMetrics.bottom + fontMetrics.top)) / 2.0f;
            // The title is drawn in capitals, dp(20) from the left edge.
            canvas.drawText(invoiceTitle.toUpperCase(), dp(20), logoTextY, getPaint1());

            // If the name in the value paint is wider than the fallback name in the title paint
            // plus dp(2), only the local copy is trimmed to that width.
            if (measureValueWidth(headerBusinessName) > measureHeaderWidth(businessName) + dp(2)) {
                header = ellipsizeValue(
                        header,
                        measureHeaderWidth(businessName) + dp(2)
                );
            }
            // The name sits dp(22) below the title baseline; the phone layout uses dp(12).
            canvas.drawText(header, dp(20), dp(22) + logoTextY, getPaint2());

            float halfWidth = rectWidth / 2.0f;

            // Each detail line may take at most half the width less dp(60). At density 1 that is
            // 203.25 - 60.5 = 142.75 px.
            if (measureDetailWidth(addressLine1Value) > halfWidth - dp(60)) {
                // Unlike the header, the trimmed text is written back to the field, so later draws
                // start from the shortened line with its dots.
                addressLine1Value = ellipsizeDetail(addressLine1Value, halfWidth - dp(60));
            }
            if (measureDetailWidth(addressLine2Value) > halfWidth - dp(60)) {
                addressLine2Value = ellipsizeDetail(addressLine2Value, halfWidth - dp(60));
            }
            if (measureDetailWidth(addressLine3Value) > halfWidth - dp(60)) {
                addressLine3Value = ellipsizeDetail(addressLine3Value, halfWidth - dp(60));
            }

            // Setting x to rectWidth - dp(15) - width right-aligns every line on one edge dp(15)
            // from the right. The lines step down dp(10) from dp(40).
            canvas.drawText(addressLine1Value,
                    rectWidth - dp(15) - measureDetailWidth(addressLine1Value),
                    dp(40) - logoOriginY, getPaint9());
            canvas.drawText(addressLine2Value,
                    rectWidth - dp(15) - measureDetailWidth(addressLine2Value),
                    dp(40) - logoOriginY + dp(10), getPaint9());
            canvas.drawText(addressLine3Value,
                    rectWidth - dp(15) - measureDetailWidth(addressLine3Value),
                    dp(40) - logoOriginY + dp(20), getPaint9());

            // Phone and email get the same width limit and alignment, continuing the dp(10) steps
            // below the address.
            if (measureDetailWidth(phoneValue) > halfWidth - dp(60)) {
                phoneValue = ellipsizeDetail(phoneValue, halfWidth - dp(60));
            }
            canvas.drawText(phoneValue,
                    rectWidth - dp(15) - measureDetailWidth(phoneValue),
                    dp(40) - logoOriginY + dp(30), getPaint9());

            if (measureDetailWidth(emailValue) > halfWidth - dp(60)) {
                emailValue = ellipsizeDetail(emailValue, halfWidth - dp(60));
            }
            canvas.drawText(emailValue,
                    rectWidth - dp(15) - measureDetailWidth(emailValue),
                    dp(40) - logoOriginY + dp(40), getPaint9());

            // --- Bill & Invoice meta box ---
            RectF metaRect = new RectF(0, dp(117) - logoOriginY, rectWidth, dp(169) - logoOriginY);
            // getPaint8 is white, so the meta box blends with the background.
            canvas.drawRect(metaRect, getPaint8());
            fontMetrics = getPaint3().getFontMetricsInt();
            // Uses the same centring as the logo, measured with the small black text paint and
            // lifted by half of dp(27).
            float metaY = (metaRect.bottom + metaRect.top - dp(27) - (fontMetrics.bottom + fontMetrics.top)) / 2.0f;

            canvas.drawText(billToLabel, dp(20), metaY, getPaint10_1());
            // Grey bars stand in for the customer lines. Each starts at dp(60), is dp(5) tall and
            // ends on its row's baseline. Rows are dp(13) apart, and each bar reaches dp(20)
            // further right than the one above.
            canvas.drawRect(dp(60), metaY - dp(5), dp(90), metaY, getPaintrect());

            canvas.drawRect(dp(60), metaY + dp(13) - dp(5), dp(110), metaY + dp(13), getPaintrect());
            canvas.drawRect(dp(60), metaY + dp(13) * 2 - dp(5), dp(130), metaY + dp(13) * 2, getPaintrect());
            canvas.drawRect(dp(60), metaY + dp(13) * 3 - dp(5), dp(150), metaY + dp(13) * 3, getPaintrect());

            // The right-column value bars are dp(20) wide and end dp(35) from the right edge.
            float labelLeft = rectWidth - dp(35) - dp(20);
            float labelRight = rectWidth - dp(35);

            // Each label's right end is placed near rectWidth - dp(75), using the measured width
            // in the same bold paint.
            canvas.drawText("Invoice No.",
                    rectWidth - dp(75) - measureBoldLabelWidth("Invoice No"),
                    metaY, getPaint10_1());
            canvas.drawRect(labelLeft, metaY - dp(5), labelRight, metaY, getPaintrect());

            canvas.drawText("Date",
                    rectWidth - dp(75) - measureBoldLabelWidth("Date"),
                    metaY + dp(13), getPaint10_1());
            canvas.drawRect(labelLeft, metaY + dp(13) - dp(5), labelRight, metaY + dp(13), getPaintrect());

            // The Terms and Due Date rows appear only when the title is exactly "Invoice".
            if ("Invoice".equals(invoiceTitle)) {
                canvas.drawText("Terms",
                        rectWidth - dp(75) - measureBoldLabelWidth("Terms"),
                        metaY + dp(13) * 2, getPaint10_1());
                canvas.drawRect(labelLeft, metaY + dp(13) * 2 - dp(5), labelRight, metaY + dp(13) * 2, getPaintrect());

                canvas.drawText("Due Date",
                        rectWidth - dp(75) - measureBoldLabelWidth("Due Date"),
                        metaY + dp(13) * 3, getPaint10_1());
                canvas.drawRect(labelLeft, metaY + dp(13) * 3 - dp(5), labelRight, metaY + dp(13) * 3, getPaintrect());
            }

        } else {
            // Phone layout (scaled down)
            float rectWidth = dp(270);
            // The phone layout repeats the tablet steps on a 270 by 235 dp area with tighter
            // spacing: dp(9) line steps and dp(3) bars, with labels placed against dp(50).
            float rectHeight = dp(235);

            getPaint5().setColor(getResources().getColor(R.color.white));
            canvas.drawRect(new RectF(0, 0, rectWidth, rectHeight), getPaint5());

            float logoOriginY = dp(0);
            RectF logoRect = new RectF(0, dp(20) - logoOriginY, rectWidth, dp(100) - logoOriginY);
            fontMetrics = getPaint1().getFontMetricsInt();
            float logoTextY = (logoRect.bottom + logoRect.top - dp(12) - (fontMetrics.bottom + fontMetrics.top)) / 2.0f;
            canvas.drawText(invoiceTitle.toUpperCase(), dp(20), logoTextY, getPaint1());

            if (measureValueWidth(headerBusinessName) > measureHeaderWidth(businessName) + dp(2)) {
                header = ellipsizeValue(
                        header,
                        measureHeaderWidth(businessName) + dp(2)
                );
            }
            canvas.drawText(header, dp(20), dp(12) + logoTextY, getPaint2());

            float halfWidth = rectWidth / 2.0f;

            if (measureDetailWidth(addressLine1Value) > halfWidth - dp(60)) {
                addressLine1Value = ellipsizeDetail(addressLine1Value, halfWidth - dp(60));
            }
            if (measureDetailWidth(addressLine2Value) > halfWidth - dp(60)) {
                addressLine2Value = ellipsizeDetail(addressLine2Value, halfWidth - dp(60));
            }
            if (measureDetailWidth(addressLine3Value) > halfWidth - dp(60)) {
                addressLine3Value = ellipsizeDetail(addressLine3Value, halfWidth - dp(60));
            }

            canvas.drawText(addressLine1Value,
                    rectWidth - dp(15) - measureDetailWidth(addressLine1Value),
                    dp(40) - logoOriginY, getPaint9());
            canvas.drawText(addressLine2Value,
                    rectWidth - dp(15) - measureDetailWidth(addressLine2Value),
                    dp(40) - logoOriginY + dp(9), getPaint9());
            canvas.drawText(addressLine3Value,
                    rectWidth - dp(15) - measureDetailWidth(addressLine3Value),
                    dp(40) - logoOriginY + dp(18), getPaint9());

            if (measureDetailWidth(phoneValue) > halfWidth - dp(60)) {
                phoneValue = ellipsizeDetail(phoneValue, halfWidth - dp(60));
            }
            canvas.drawText(phoneValue,
                    rectWidth - dp(15) - measureDetailWidth(phoneValue),
                    dp(40) - logoOriginY + dp(27), getPaint9());

            if (measureDetailWidth(emailValue) > halfWidth - dp(60)) {
                emailValue = ellipsizeDetail(emailValue, halfWidth - dp(60));
            }
            canvas.drawText(emailValue,
                    rectWidth - dp(15) - measureDetailWidth(emailValue),
                    dp(40) - logoOriginY + dp(36), getPaint9());

            // This meta box spans dp(85) to dp(129), and its baseline is lifted by half of dp(32).
            RectF metaRect = new RectF(0, dp(85) - logoOriginY, rectWidth, dp(129) - logoOriginY);
            canvas.drawRect(metaRect, getPaint8());
            fontMetrics = getPaint3().getFontMetricsInt();
            float metaY = (metaRect.bottom + metaRect.top - dp(32) - (fontMetrics.bottom + fontMetrics.top)) / 2.0f;

            canvas.drawText(billToLabel, dp(20), metaY, getPaint10_1());
            // The customer bars start at dp(50) and reach dp(10) further right on each row.
            canvas.drawRect(dp(50), metaY - dp(3), dp(70), metaY, getPaintrect());
            canvas.drawRect(dp(50), metaY + dp(9) - dp(3), dp(80), metaY + dp(9), getPaintrect());
            canvas.drawRect(dp(50), metaY + dp(9) * 2 - dp(3), dp(90), metaY + dp(9) * 2, getPaintrect());
            canvas.drawRect(dp(50), metaY + dp(9) * 3 - dp(3), dp(100), metaY + dp(9) * 3, getPaintrect());

            // The right bars are dp(20) wide and end dp(15) from the right edge.
            float leftCol = rectWidth - dp(15) - dp(20);
            float rightCol = rectWidth - dp(15);

            canvas.drawText("Invoice No.",
                    rectWidth - dp(50) - measureBoldLabelWidth("Invoice No"),
                    metaY, getPaint10_1());
            canvas.drawRect(leftCol, metaY - dp(3), rightCol, metaY, getPaintrect());

            canvas.drawText("Date",
                    rectWidth - dp(50) - measureBoldLabelWidth("Date"),
                    metaY + dp(9), getPaint10_1());
            canvas.drawRect(leftCol, metaY + dp(9) - dp(3), rightCol, metaY + dp(9), getPaintrect());

            if ("Invoice".equals(invoiceTitle)) {
                canvas.drawText("Terms",
                        rectWidth - dp(50) - measureBoldLabelWidth("Terms"),
                        metaY + dp(9) * 2, getPaint10_1());
                canvas.drawRect(leftCol, metaY + dp(9) * 2 - dp(3), rightCol, metaY + dp(9) * 2, getPaintrect());

                canvas.drawText("Due Date",
                        rectWidth - dp(50) - measureBoldLabelWidth("Due Date"),
                        metaY + dp(9) * 3, getPaint10_1());
                canvas.drawRect(leftCol, metaY + dp(9) * 3 - dp(3), rightCol, metaY + dp(9) * 3, getPaintrect());
            }
        }
    }

    // -------- Paints --------
    private TextPaint getPaint10() {
        // Regular detail-size text in textcolor_1, at dp(9) on tablets and dp(7) on phones.
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.textcolor_1));
        if (prefs.getBoolean("isPad", false)) textPaint.setTextSize(dp(9));
        else textPaint.setTextSize(dp(7));
        return textPaint;
    }

    private TextPaint getPaint10_1() {
        // Bold black version at the same sizes, used for Bill To and the meta labels.
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.black));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        if (prefs.getBoolean("isPad", false)) textPaint.setTextSize(dp(9));
        else textPaint.setTextSize(dp(7));
        return textPaint;
    }

    private Paint getPaint2() {
        // Header-name paint at dp(15) or dp(11), the largest text after the title.
        paint = new Paint();
        if (prefs.getBoolean("isPad", false)) paint.setTextSize(dp(15));
        else paint.setTextSize(dp(11));
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        return paint;
    }

    private Paint getPaint3() {
        // Used only for its font metrics in the meta-box centring.
        paint = new Paint();
        paint.setColor(Color.BLACK);
        if (prefs.getBoolean("isPad", false)) paint.setTextSize(dp(9));
        else paint.setTextSize(dp(7));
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

    private Paint getPaint5() {
        // Defaults to white; onDraw fills the background with a paint from here.
        paint = new Paint();
        paint.setTextSize(dp(6));
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        return paint;
    }

    private Paint getPaint5_1() {
        paint = new Paint();
        paint.setTextSize(dp(6));
        paint.setColor(Color.BLACK);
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

    private Paint getPaint8_1() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.newinvoice_biao));
        paint.setAntiAlias(true);
        return paint;
    }

    private TextPaint getPaint9() {
        // Detail text for the address, phone and email lines in textcolor_2. Every trimming check
        // and alignment for those lines measures with this paint too.
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.textcolor_2));
        if (prefs.getBoolean("isPad", false)) textPaint.setTextSize(dp(9));
        else textPaint.setTextSize(dp(7));
        return textPaint;
    }

    // -------- Public paints --------
    public Paint getPaint1() {
        // Bold title paint at dp(22) or dp(20), coloured by pdfColorIndex. An index outside 1 to
        // 11 keeps Paint's default black.
        paint = new Paint();
        if (prefs.getBoolean("isPad", false)) paint.setTextSize(dp(22));
        else paint.setTextSize(dp(20));
        switch (pdfColorIndex) {
            case 1:  paint.setColor(getResources().getColor(R.color.pdfcolor_1));  break;
            case 2:  paint.setColor(getResources().getColor(R.color.pdfcolor_2));  break;
            case 3:  paint.setColor(getResources().getColor(R.color.pdfcolor_3));  break;
            case 4:  paint.setColor(getResources().getColor(R.color.pdfcolor_4));  break;
            case 5:  paint.setColor(getResources().getColor(R.color.pdfcolor_5));  break;
            case 6:  paint.setColor(getResources().getColor(R.color.pdfcolor_6));  break;
            case 7:  paint.setColor(getResources().getColor(R.color.pdfcolor_7));  break;
            case 8:  paint.setColor(getResources().getColor(R.color.pdfcolor_8));  break;
            case 9:  paint.setColor(getResources().getColor(R.color.pdfcolor_9));  break;
            case 10: paint.setColor(getResources().getColor(R.color.pdfcolor_10)); break;
            case 11: paint.setColor(getResources().getColor(R.color.pdfcolor_11)); break;
        }
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
        return paint;
    }

    public TextPaint getPaintrect() {
        // Paint for the placeholder bars. Only its colour matters there, since drawRect ignores
        // text size.
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.rect));
        if (prefs.getBoolean("isPad", false)) textPaint.setTextSize(dp(9));
        else textPaint.setTextSize(dp(6));
        return textPaint;
    }

    // -------- View lifecycle --------
    @Override
    protected void drawableStateChanged() {
        // Only passes the call to View; the drawing does not depend on drawable state.
        super.drawableStateChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default measuring. onDraw paints fixed dp sizes whatever size is measured here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
