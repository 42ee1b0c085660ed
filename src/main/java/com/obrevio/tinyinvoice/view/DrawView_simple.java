/*
 * Draws a fixed sample invoice as a preview on a custom View, sized for phone, tablet and
 * thumbnail modes. onDraw first loads the "tinyinvoice" SharedPreferences and the stored PDF color
 * index. It then picks a page width and height and paints each section from top to bottom: header,
 * seller contact block, bill-to, optional ship-to, item table, totals and a balance box. Each
 * section is placed from running baseline values. Every coordinate and text size goes through
 * scaleToPage, which reads the same preferences, so the paint getters and measuring helpers depend
 * on onDraw having assigned prefs first. Each getPaint method builds a new Paint for its size and
 * color.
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
 * A View that draws everything itself in onDraw from hard-coded sample strings; it has no child
 * views and no setters for its content in this class.
 */
public class DrawView_simple extends View {
    /**
     * Holds whichever Paint a getPaint method built most recently; every getter overwrites it, so
     * its value only matters right after the call that set it.
     */
    private Paint paint;
    private TextPaint textPaint;
    /**
     * Scratch metrics, reassigned from the paint of each section just before that section's
     * vertical centering math uses fontMetrics.top and fontMetrics.bottom.
     */
    private Paint.FontMetricsInt fontMetrics;

    /**
     * Sample invoice content; onDraw reads these fields and nothing in this class changes them, so
     * the preview always shows the same document.
     */
    private String invoiceTitle = "Invoice";
    private String companyName = "Sample Co.";
    private String billToLabel = "Bill To";
    private String customerName = "Jane Roe";
    private String customerAddress1 = "300 E Main ST";
    private String customerAddress2 = "Phoenix AZ 85123";
    private String customerCountry = "USA";
    private String invoiceNumber = "12412";
    private String invoiceDate = "May 2,2016";
    private String termsText = "NET 30";
    private String dueDate = "June 1,2016";

    /**
     * Each item's five strings are picked by row index in the item loop; the Discount strings are
     * drawn only in the per-item discount layout.
     */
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

    /**
     * Totals are display strings drawn exactly as given, not computed; a label and amount pair
     * that are both empty hides that totals row, as extraLabel and extraAmount do by default.
     */
    private String subtotalAmount = "$50,957.00";
    private String discountLabel = "Discount(1.96%)";
    private String discountAmount = "$1,000.00";
    private String taxLabel = "TAX(10.60%)";
    private String taxAmount = "$5,295.44";
    private String extraLabel = "";
    private String extraAmount = "";
    private String totalWithShipping = "$55,452.44";
    private String totalAmount = "$55,252.44";
    private String paidAmount = "$0.00";
    private String balanceWithShipping = "$55,452.44";
    private String balanceDue = "$55,252.44";
    private String shippingAmount = "$200.00";

    private String thankYouNote = "Thank you for your business.";

    private String shipToName = "Jane Roe";
    private String shipToAddress1 = "300 E Main ST";
    private String shipToAddress2 = "Phoenix AZ 85123";
    private String shipToCountry = "USA";
    private String shipDate = "June 1,2016";
    private String shipFob = "AAA";
    private String trackingNumber = "123456789";
    private String shipVia = "EMS";

    private String sellerAddress1 = "101 Main ST PO Box 1033";
    private String sellerAddress2 = "Seattie WA 98104";
    private String sellerCountry = "USA";
    private String contactName = "John Smith";
    private String contactPhone = "800-555-0100(Phone)";
    private String contactEmail = "johnsmith@company.example";
    private String contactFax = "800-555-0101(Fax)";
    private String websiteUrl = "www.company.example";
    /**
     * Only the exact string "Discount on Subtotal" selects the three-number table layout; any
     * other value selects the layout with an extra Discount column and wider row spacing.
     */
    private String discountMode = "Discount on Subtotal";
    /**
     * Stays null until the first onDraw assigns it; scaleToPage dereferences it, so every paint
     * and measure helper needs a draw to have happened first.
     */
    private SharedPreferences prefs;
    /**
     * Kept so onDraw can open the preferences again on every draw.
     */
    private Context context;

    public DrawView_simple(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * This constructor is used by the LayoutInflator
     */
    public DrawView_simple(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Defaults to 10 until onDraw loads the stored value; getPaint1 maps 1 through 11 to color
     * resources.
     */
    private int pdfColorIndex = 10;

    /**
     * 将dp数值转换为px
     */
    private float dpToPx(float dp) {
        // Multiplies by screen density and adds 0.5, keeping the fraction because the result stays
        // a float, e.g. 79 dp at density 2 gives 158.5. Unlike scaleToPage, it ignores the
        // first-invoice shrink, so it suits the fixed thumbnail page sizes.
        float px = dp * getResources().getDisplayMetrics().density;
        return px + 0.5f;
    }

    /**
     * Returns the pixel width of text at the 5-unit size used for labels, so callers can
     * right-align by subtracting it from an x position.
     */
    private float measureLabel(String text) {
        return getPaint3().measureText(text);
    }

    private float measureValue(String text) {
        return getPaint4().measureText(text);
    }

    /**
     * Width at the 6-unit bold size that getPaint4_1 draws "Balance Due" and the balance amount
     * with.
     */
    private float measureBoldLabel(String text) {
        return getPaint4_1().measureText(text);
    }

    /**
     * Width at the 6-unit size used for table header captions.
     */
    private float measureHeader(String text) {
        return getPaint5().measureText(text);
    }

    /**
     * 根据预览是否为第一发页面 进行相应比例的缩小
     */
    private float scaleToPage(float value) {
        // Converts a layout unit to pixels. In first-invoice mode the value is first divided by 4
        // on phones or 3 on tablets, then multiplied by density. For example, 20 units on a phone
        // thumbnail at density 2 gives 20/4*2+0.5 = 10.5 px; the same 20 units outside that mode
        // gives 40.5 px.
        boolean isFirstPage = prefs.getBoolean("isfirstinvoice", false);
        boolean isPad = prefs.getBoolean("isPad", false);
        float scaledValue = value;
        if (isFirstPage) {
            float divisor = isPad ? 3f : 4f;
            scaledValue = scaledValue / divisor;
        }
        // The added 0.5 is kept in the float result rather than used for rounding, so even
        // scaleToPage(0) returns 0.5.
        scaledValue = scaledValue * getResources().getDisplayMetrics().density + 0.5f;
        return scaledValue;
    }

    /**
     * Bold 20-unit title paint whose color follows pdfColorIndex; public, unlike the other
     * getters.
     */
    public Paint getPaint1() {
        paint = new Paint();
        paint.setTextSize(scaleToPage(20f));
        switch (pdfColorIndex) {
            case 1:
                paint.setColor(this.getResources().getColor(
                        R.color.pdfcolor_1));
                break;
            case 2:
                paint.setColor(this.getResources().getColor(
                        R.color.pdfcolor_2));
                break;
            case 3:
                paint.setColor(this.getResources().getColor(
                        R.color.pdfcolor_3));
                break;
            case 4:
                paint.setColor(this.getResources().getColor(
                        R.color.pdfcolor_4));
                break;
            case 5:
                paint.setColor(this.getResources().getColor(
                        R.color.pdfcolor_5));
                break;
            case 6:
                paint.setColor(this.getResources().getColor(
                        R.color.pdfcolor_6));
                break;
            case 7:
                paint.setColor(this.getResources().getColor(
                        R.color.pdfcolor_7));
                break;
            case 8:
                paint.setColor(this.getResources().getColor(
                        R.color.pdfcolor_8));
                break;
            case 9:
                paint.setColor(this.getResources().getColor(
                        R.color.pdfcolor_9));
                break;
            case 10:
                paint.setColor(this.getResources().getColor(
                        R.color.pdfcolor_10));
                break;
            case 11:
                paint.setColor(this.getResources().getColor(
                        R.color.pdfcolor_11));
                break;

            // An index outside 1 through 11 leaves the color a new Paint starts with, which is
            // black.
            default:
                break;
        }
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * 10-unit black paint for the company name line under the title.
     */
    private Paint getPaint2() {
        paint = new Paint();
        paint.setTextSize(scaleToPage(10f));
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * 5-unit black paint; measureLabel uses it, and onDraw reads its font metrics to center the
     * bill-to and ship-to blocks.
     */
    private Paint getPaint3() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(scaleToPage(5f));
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Same settings as getPaint3; measureValue uses it to measure values drawn with the 5-unit
     * TextPaints.
     */
    private Paint getPaint4() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(scaleToPage(5f));
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * 6-unit bold black paint for the Balance Due label and amount.
     */
    private Paint getPaint4_1() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(scaleToPage(6f));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * 6-unit white paint; onDraw also fills the page background rectangle with it.
     */
    private Paint getPaint5() {
        paint = new Paint();
        paint.setTextSize(scaleToPage(6f));
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * 6-unit black paint for the table header captions.
     */
    private Paint getPaint5_1() {
        paint = new Paint();
        paint.setTextSize(scaleToPage(6f));
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Paints without a text size, used only for lines and fills: getPaint7 for divider lines,
     * getPaint8 for white boxes and getPaint8_1 for the table header bar.
     */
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

    /**
     * 5-unit TextPaint for the right-aligned seller contact block.
     */
    private TextPaint getPaint9() {
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.textcolor_2));
        textPaint.setTextSize(scaleToPage(5f));
        return textPaint;
    }

    /**
     * 5-unit TextPaint for ordinary values such as names, dates, item cells and amounts.
     */
    private TextPaint getPaint10() {
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.textcolor_1));
        textPaint.setTextSize(scaleToPage(5f));
        return textPaint;
    }

    /**
     * 5-unit bold black TextPaint for field labels such as "Bill To", "Date" and the totals
     * captions.
     */
    private TextPaint getPaint10_1() {
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.black));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(scaleToPage(5f));
        return textPaint;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    /**
     * Defers to View's default measuring, so the view's size comes from its layout; onDraw sizes
     * the page from display metrics, not from the view's bounds.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @SuppressLint({"DrawAllocation", "DefaultLocale"})
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Preferences and color index are read again on every draw, so a changed flag takes effect
        // on the next redraw.
        if (context != null) {
            prefs = context.getSharedPreferences("tinyinvoice",
                    Context.MODE_PRIVATE);
            pdfColorIndex = prefs.getInt("DEFULAT_PDFCOLOR", 10);
        }

        float pageWidth;
        float pageHeight;
        // Base page size. On tablets it is half the screen width in portrait or half the height in
        // landscape, with integer division, e.g. 1537 / 2 = 768 wide and 768 * 1.41 = 1082.88
        // tall. On phones it is the full screen minus 58 and 172 scaled units.
        if (prefs.getBoolean("isPad", false)) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                pageWidth=getResources().getDisplayMetrics().widthPixels/2;
                pageHeight=(getResources().getDisplayMetrics().widthPixels/2)*1.41f;//一般A4纸张就乘以1.41
            }else {
                pageWidth=getResources().getDisplayMetrics().heightPixels/2;
                pageHeight=(getResources().getDisplayMetrics().heightPixels/2)*1.41f;
            }
        } else {
            pageWidth = getResources().getDisplayMetrics().widthPixels - scaleToPage(58f);
            pageHeight = getResources().getDisplayMetrics().heightPixels - scaleToPage(172f);
        }
        // These overrides run in order and the later ones win: the skip-PDF flag, then the
        // full-screen logo preview, then the first-invoice thumbnail. So isfirstinvoice takes
        // precedence over both other flags.
        if (prefs != null) {
            if (prefs.getBoolean("isSIKP_PDF", false)) {
                if (prefs.getBoolean("isPad", false)) {
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                        pageWidth=getResources().getDisplayMetrics().widthPixels/2;
                        pageHeight=(getResources().getDisplayMetrics().widthPixels/2)*1.41f;//一般A4纸张就乘以1.41
                    }else {
                        pageWidth=getResources().getDisplayMetrics().heightPixels/2;
                        pageHeight=(getResources().getDisplayMetrics().heightPixels/2)*1.41f;
                    }
                } else {
                    pageWidth = getResources().getDisplayMetrics().widthPixels;
                    pageHeight = getResources().getDisplayMetrics().heightPixels;
                }
            }

            if (prefs.getBoolean("isPriviewCompanyLogoAdd", false)) {
                pageWidth = getResources().getDisplayMetrics().widthPixels;
                pageHeight = getResources().getDisplayMetrics().heightPixels;

            }
            // Fixed thumbnail size in dp; scaleToPage shrinks all content by 4 or 3 in this mode
            // so it fits these small pages.
            if (prefs.getBoolean("isfirstinvoice", false)) {
                if (prefs.getBoolean("isPad", false)) {
                    pageWidth = dpToPx(120);
                    pageHeight = dpToPx(186);
                } else {
                    pageWidth = dpToPx(79);
                    pageHeight = dpToPx(120);
                }
            }
        }

        Paint pageBackgroundPaint = getPaint5();
        pageBackgroundPaint.setColor(getResources().getColor(R.color.white));
        // Fills the page area; getPaint5 returns a white paint, so the fill is white.
        RectF pageRect = new RectF(0, 0, pageWidth, pageHeight);
        canvas.drawRect(pageRect, getPaint5());

        // Zero units still yields 0.5 px here. With shipping fields on, 25 units are subtracted
        // from the header, seller and bill-to positions, lifting them to leave room for the
        // ship-to block.
        float shippingExtraOffset = scaleToPage(0f);
        if (prefs != null && prefs.getBoolean("setting_shippingfields", false)) {
            shippingExtraOffset = scaleToPage(25f);
        }
        // Header band spanning 20 to 100 units down the page.
        RectF headerRect = new RectF(0, scaleToPage(20f) - shippingExtraOffset, pageWidth,
                scaleToPage(100f) - shippingExtraOffset);

        fontMetrics = getPaint1().getFontMetricsInt();
        float headerBaseline = (headerRect.bottom + headerRect.top - scaleToPage(12f)
                - fontMetrics.bottom - fontMetrics.top) / 2;
        float companyBaseline = headerBaseline + scaleToPage(12f);

        // Uppercased only for display; the later "Invoice" comparison uses the unmodified field.
        canvas.drawText(invoiceTitle.toUpperCase(), scaleToPage(20f), headerBaseline, getPaint1());
        canvas.drawText(companyName, scaleToPage(20f), companyBaseline, getPaint2());

        // Seller lines are right-aligned to end 15 units from the right edge, starting at 40 units
        // and spaced 6 units apart; they are measured at 5 units to match getPaint9's size.
        canvas.drawText(sellerAddress1, pageWidth - scaleToPage(15) - measureValue(sellerAddress1),
                scaleToPage(40f) - shippingExtraOffset, getPaint9());
        canvas.drawText(sellerAddress2, pageWidth - scaleToPage(15) - measureValue(sellerAddress2),
                scaleToPage(40f) - shippingExtraOffset + scaleToPage(6f), getPaint9());
        canvas.drawText(sellerCountry, pageWidth - scaleToPage(15) - measureValue(sellerCountry),
                scaleToPage(40f) - shippingExtraOffset + scaleToPage(12f), getPaint9());
        canvas.drawText("", pageWidth - scaleToPage(15) - measureValue(""),
                scaleToPage(40f) - shippingExtraOffset + scaleToPage(18f), getPaint9());
        canvas.drawText(contactName, pageWidth - scaleToPage(15) - measureValue(contactName),
                scaleToPage(40f) - shippingExtraOffset + scaleToPage(24f), getPaint9());
        canvas.drawText(contactPhone, pageWidth - scaleToPage(15) - measureValue(contactPhone),
                scaleToPage(40f) - shippingExtraOffset + scaleToPage(30f), getPaint9());
        canvas.drawText(contactFax, pageWidth - scaleToPage(15) - measureValue(contactFax),
                scaleToPage(40f) - shippingExtraOffset + scaleToPage(36f), getPaint9());
        canvas.drawText(websiteUrl, pageWidth - scaleToPage(15) - measureValue(websiteUrl),
                scaleToPage(40f) - shippingExtraOffset + scaleToPage(42f), getPaint9());
        canvas.drawText(contactEmail, pageWidth - scaleToPage(15) - measureValue(contactEmail),
                scaleToPage(40f) - shippingExtraOffset + scaleToPage(48f), getPaint9());

        // White bill-to band from 97 to 139 units, overlapping the bottom of the header band.
        RectF billRect = new RectF(0, scaleToPage(97f) - shippingExtraOffset, pageWidth,
                scaleToPage(139f) - shippingExtraOffset);
        canvas.drawRect(billRect, getPaint8());

        fontMetrics = getPaint3().getFontMetricsInt();
        // Four rows 9 units apart span 27 units. Subtracting 27 before halving centers the whole
        // block, so the first baseline sits 13.5 units above the single-line center.
        float billRowFirst = (billRect.bottom + billRect.top - scaleToPage(27f) - fontMetrics.bottom
                - fontMetrics.top) / 2;

        float billRowSecond = billRowFirst + scaleToPage(9f);
        float billRowThird = billRowFirst + scaleToPage(9f) * 2;
        float billRowFourth = billRowFirst + scaleToPage(9f) * 3;

        canvas.drawText(billToLabel, scaleToPage(20f), billRowFirst, getPaint10_1());
        canvas.drawText(customerName, scaleToPage(50f), billRowFirst, getPaint10());
        canvas.drawText(customerAddress1, scaleToPage(50f), billRowSecond, getPaint10());
        canvas.drawText(customerAddress2, scaleToPage(50f), billRowThird, getPaint10());
        canvas.drawText(customerCountry, scaleToPage(50f), billRowFourth, getPaint10());

        // Labels are right-aligned to 75 units from the right edge and values to 15 units, forming
        // a two-column block on the right.
        canvas.drawText("Invoice No.",
                pageWidth - scaleToPage(75f) - measureLabel("Invoice No"), billRowFirst, getPaint10_1());
        canvas.drawText(invoiceNumber, pageWidth - scaleToPage(15) - measureValue(invoiceNumber),
                billRowFirst, getPaint10());

        canvas.drawText("Date", pageWidth - scaleToPage(75f) - measureLabel("Date"), billRowSecond,
                getPaint10_1());
        canvas.drawText(invoiceDate, pageWidth - scaleToPage(15) - measureValue(invoiceDate),
                billRowSecond, getPaint10());

        // Exact, case-sensitive match; for any other title the right block's third and fourth rows
        // stay empty.
        if ("Invoice".equals(invoiceTitle)) {
            canvas.drawText("Terms", pageWidth - scaleToPage(75f) - measureLabel("Terms"), billRowThird,
                    getPaint10_1());
            canvas.drawText(termsText, pageWidth - scaleToPage(15) - measureValue(termsText), billRowThird,
                    getPaint10());

            canvas.drawText("Due Date", pageWidth - scaleToPage(75f) - measureLabel("Due Date"),
                    billRowFourth, getPaint10_1());
            canvas.drawText(dueDate, pageWidth - scaleToPage(15) - measureValue(dueDate), billRowFourth,
                    getPaint10());
        }
        // Running top of the item table, starting at 168 units and lifted by the shipping offset
        // like the sections above.
        float top1 = scaleToPage(168f) - shippingExtraOffset;
        if (prefs != null && prefs.getBoolean("setting_shippingfields", false)) {
            // Ship-to band from 28 units above top1 to 14 units below, a 42-unit band centered
            // with the same four-row formula as bill-to. A separator line is drawn at the bill
            // band's bottom edge, 139 units.
            RectF shipRect = new RectF(0, top1 - scaleToPage(28f), pageWidth, top1 + scaleToPage(14f));

            canvas.drawLine(scaleToPage(15f), scaleToPage(139f) - shippingExtraOffset,
                    pageWidth - scaleToPage(15), scaleToPage(139f) - shippingExtraOffset, getPaint7());
            fontMetrics = getPaint3().getFontMetricsInt();
            float shipRowFirst = (shipRect.bottom + shipRect.top - scaleToPage(27f) - fontMetrics.bottom
                    - fontMetrics.top) / 2;

            float shipRowSecond = shipRowFirst + scaleToPage(9f);
            float shipRowThird = shipRowFirst + scaleToPage(9f) * 2;
            float shipRowFourth = shipRowFirst + scaleToPage(9f) * 3;

            canvas.drawText("Ship To", scaleToPage(20f), shipRowFirst, getPaint10_1());
            canvas.drawText(shipToName, scaleToPage(50f), shipRowFirst, getPaint10());
            canvas.drawText(shipToAddress1, scaleToPage(50f), shipRowSecond, getPaint10());
            canvas.drawText(shipToAddress2, scaleToPage(50f), shipRowThird, getPaint10());
            canvas.drawText(shipToCountry, scaleToPage(50f), shipRowFourth, getPaint10());


            canvas.drawText("Ship Date", pageWidth - scaleToPage(75f) - measureLabel("Ship Date"), shipRowFirst,
                    getPaint10_1());
            canvas.drawText(shipDate, pageWidth - scaleToPage(15) - measureValue(shipDate), shipRowFirst,
                    getPaint10());

            canvas.drawText("Tracking No.",
                    pageWidth - scaleToPage(75f) - measureLabel("Tracking No."), shipRowSecond,
                    getPaint10_1());
            canvas.drawText(trackingNumber, pageWidth - scaleToPage(15) - measureValue(trackingNumber),
                    shipRowSecond, getPaint10());

            canvas.drawText("Ship Via", pageWidth - scaleToPage(75f) - measureLabel("Ship Via"), shipRowThird,
                    getPaint10_1());
            canvas.drawText(shipVia, pageWidth - scaleToPage(15) - measureValue(shipVia), shipRowThird,
                    getPaint10());

            canvas.drawText("FOB", pageWidth - scaleToPage(75f) - measureLabel("FOB"), shipRowFourth,
                    getPaint10_1());
            canvas.drawText(shipFob, pageWidth - scaleToPage(15) - measureValue(shipFob), shipRowFourth,
                    getPaint10());

            // Moves the table 40 units down, below the ship-to block.
            top1 = top1 + scaleToPage(40f);
        }
        // The table header bar then spans 12 to 2 units above top1. For example, with no shipping,
        // not first page and density 2, top1 = 336.5 - 0.5 - 20.5 = 315.5, so the bar runs from
        // 291 to 311 px.
        top1 = top1 - scaleToPage(10f);

        RectF headerBarRect = new RectF(0, top1 - scaleToPage(12f), pageWidth + 1, top1 - scaleToPage(2f));
        canvas.drawRect(headerBarRect, getPaint8_1());
        fontMetrics = getPaint5_1().getFontMetricsInt();
        // Plain single-line centering in the bar, with no extra offset.
        float headerBarBaseline = (headerBarRect.bottom + headerBarRect.top - fontMetrics.bottom - fontMetrics.top)
                / 2;

        // Amount, Rate and Qty captions are right-aligned to 20, 60 and 105 units from the right
        // edge, matching the item cells drawn below them.
        if (discountMode.equals("Discount on Subtotal")) {
            canvas.drawText("Description", scaleToPage(20f), headerBarBaseline, getPaint5_1());

            canvas.drawText("Amount", pageWidth - scaleToPage(20f) - measureHeader("Amount"),
                    headerBarBaseline, getPaint5_1());
            canvas.drawText("Rate", pageWidth - scaleToPage(60f) - measureHeader("Rate"), headerBarBaseline,
                    getPaint5_1());
            canvas.drawText("Qty", pageWidth - scaleToPage(105f) - measureHeader("Qty"), headerBarBaseline,
                    getPaint5_1());
        } else {
            // Here Description uses getPaint5, the white paint, while the other captions use black
            // getPaint5_1; the columns sit at 20, 75, 135 and 195 units from the right.
            canvas.drawText("Description", scaleToPage(20f), headerBarBaseline, getPaint5());

            canvas.drawText("Amount", pageWidth - scaleToPage(20f) - measureHeader("Amount"),
                    headerBarBaseline, getPaint5_1());
            canvas.drawText("Discount", pageWidth - scaleToPage(75f) - measureHeader("Discount"),
                    headerBarBaseline, getPaint5_1());
            canvas.drawText("Rate", pageWidth - scaleToPage(135f) - measureHeader("Rate"), headerBarBaseline,
                    getPaint5_1());
            canvas.drawText("Qty", pageWidth - scaleToPage(195f) - measureHeader("Qty"), headerBarBaseline,
                    getPaint5_1());
        }

        // Always exactly five rows; the switch copies the item's description, rate, quantity,
        // amount and discount into the five locals for that index.
        for (int i = 0; i < 5; i++) {
            String sModel = "";
            String sfoodLevel = "";
            String sicaopianshu = "";
            String sjiweihao = "";
            String sRecipe = "";
            switch (i) {
                case 0:
                    sModel = item1Description;
                    sfoodLevel = item1Rate;
                    sicaopianshu = item1Quantity;
                    sjiweihao = item1Amount;
                    sRecipe = item1Discount;
                    break;
                case 1:
                    sModel = item2Description;
                    sfoodLevel = item2Rate;
                    sicaopianshu = item2Quantity;
                    sjiweihao = item2Amount;
                    sRecipe = item2Discount;
                    break;
                case 2:
                    sModel = item3Description;
                    sfoodLevel = item3Rate;
                    sicaopianshu = item3Quantity;
                    sjiweihao = item3Amount;
                    sRecipe = item3Discount;
                    break;
                case 3:
                    sModel = item4Description;
                    sfoodLevel = item4Rate;
                    sicaopianshu = item4Quantity;
                    sjiweihao = item4Amount;
                    sRecipe = item4Discount;
                    break;
                case 4:
                    sModel = item5Description;
                    sfoodLevel = item5Rate;
                    sicaopianshu = item5Quantity;
                    sjiweihao = item5Amount;
                    sRecipe = item5Discount;
                    break;
                default:
                    break;
            }
            fontMetrics = getPaint10().getFontMetricsInt();
            // Bottom of the first row band, 10 units below top1; each cell's baseline is centered
            // in that band, then moved down by the row index times the row pitch.
            float fontHeight1 = top1 + scaleToPage(10f);

            if (discountMode.equals("Discount on Subtotal")) {
                // Row pitch is 12 units in this layout; x positions match the header captions at
                // 20, 60 and 105 units.
                canvas.drawText(sModel, scaleToPage(20f), (top1 + fontHeight1 - fontMetrics.bottom - fontMetrics.top)
                        / 2 + scaleToPage(12f) * i, getPaint10());

                canvas.drawText(sjiweihao,
                        pageWidth - scaleToPage(20f) - measureValue(sjiweihao),
                        (fontHeight1 + top1 - fontMetrics.bottom - fontMetrics.top) / 2 + scaleToPage(12f)
                                * i, getPaint10());

                canvas.drawText(sfoodLevel,
                        pageWidth - scaleToPage(60f) - measureValue(sfoodLevel),
                        (fontHeight1 + top1 - fontMetrics.bottom - fontMetrics.top) / 2 + scaleToPage(12f)
                                * i, getPaint10());

                canvas.drawText(sicaopianshu,
                        pageWidth - scaleToPage(105f) - measureValue(sicaopianshu),
                        (fontHeight1 + top1 - fontMetrics.bottom - fontMetrics.top) / 2 + scaleToPage(12f)
                                * i, getPaint10());
            } else {
                // Row pitch is 16 units in this layout, with cells at 20, 75, 135 and 195 units
                // from the right edge.
                canvas.drawText(sModel, scaleToPage(20f), (top1 + fontHeight1 - fontMetrics.bottom - fontMetrics.top)
                        / 2 + scaleToPage(16f) * i, getPaint10());

                canvas.drawText(sjiweihao,
                        pageWidth - scaleToPage(20f) - measureValue(item1Amount),
                        (fontHeight1 + top1 - fontMetrics.bottom - fontMetrics.top) / 2 + scaleToPage(16f)
                                * i, getPaint10());

                canvas.drawText(sRecipe,
                        pageWidth - scaleToPage(75f) - measureValue(item1Discount),
                        (fontHeight1 + top1 - fontMetrics.bottom - fontMetrics.top) / 2 + scaleToPage(16f)
                                * i, getPaint10());

                canvas.drawText(sfoodLevel,
                        pageWidth - scaleToPage(135f) - measureValue(item1Rate),
                        (fontHeight1 + top1 - fontMetrics.bottom - fontMetrics.top) / 2 + scaleToPage(16f)
                                * i, getPaint10());

                canvas.drawText(sicaopianshu,
                        pageWidth - scaleToPage(195f) - measureValue(item1Quantity),
                        (fontHeight1 + top1 - fontMetrics.bottom - fontMetrics.top) / 2 + scaleToPage(16f)
                                * i, getPaint10());

            }
            // Divider lines are drawn at 12-unit steps starting 10 units below top1, so the last,
            // for index 4, lies 58 units below top1.
            canvas.drawLine(scaleToPage(20f), scaleToPage(10f) + top1 + scaleToPage(12f) * i,
                    pageWidth - scaleToPage(15), scaleToPage(10f) + top1 + scaleToPage(12f) * i,
                    this.getPaint7());
        }

        // Column lines run from the bottom of the header bar, 2 units above top1, to the last row
        // divider at 58 units below it.
        float columnLineTop = top1 - scaleToPage(2f);
        float columnLineBottom = top1 + scaleToPage(58f);
        // 28 units plus five 12-unit rows, which is 88 units below top1.
        float totalsLabelBaseline = top1 + scaleToPage(28f) + scaleToPage(12f) * 5;

        // Vertical lines at 125, 95 and 55 units from the right edge fall between the Qty, Rate
        // and Amount positions of the subtotal layout.
        canvas.drawLine(pageWidth - scaleToPage(125), columnLineTop,
                pageWidth - scaleToPage(125), columnLineBottom, this.getPaint7());

        canvas.drawLine(pageWidth - scaleToPage(95), columnLineTop,
                pageWidth - scaleToPage(95), columnLineBottom, this.getPaint7());

        canvas.drawLine(pageWidth - scaleToPage(55), columnLineTop,
                pageWidth - scaleToPage(55), columnLineBottom, this.getPaint7());

        // The thank-you note sits at the left on the same baseline as the Subtotal row.
        canvas.drawText(thankYouNote, scaleToPage(20f), totalsLabelBaseline, getPaint10());

        // Totals captions are right-aligned to 70 units from the right edge and their values to 18
        // units.
        canvas.drawText("Subtotal", pageWidth - scaleToPage(70f) - measureValue("Subtotal"),
                totalsLabelBaseline, getPaint10_1());
        canvas.drawText(subtotalAmount, pageWidth - scaleToPage(18f) - measureValue(subtotalAmount),
                totalsLabelBaseline, getPaint10());

        float discountLineBaseline = totalsLabelBaseline + scaleToPage(9f);

        // Shown when either the label or the amount is non-empty. The amount gets a "- " prefix
        // and is measured with that prefix, so its right edge still lands 18 units from the edge.
        if (!"".equals(discountAmount) || !"".equals(discountLabel)) {
            canvas.drawText(discountLabel,
                    pageWidth - scaleToPage(70f) - measureValue(discountLabel), discountLineBaseline,
                    getPaint10_1());
            canvas.drawText("- " + discountAmount,
                    pageWidth - scaleToPage(18f) - measureValue("- " + discountAmount), discountLineBaseline,
                    getPaint10());
        } else {
            // Collapsing to the previous baseline means a hidden row leaves no gap; the tax and
            // extra rows follow the same rule.
            discountLineBaseline = totalsLabelBaseline;
        }

        if (prefs != null && prefs.getBoolean("setting_shippingfields", false)) {
            // With shipping on, a Shipping row always adds another 9 units.
            discountLineBaseline = discountLineBaseline + scaleToPage(9f);
            canvas.drawText("Shipping", pageWidth - scaleToPage(70f) - measureValue("Shipping"), discountLineBaseline, getPaint10_1());
            canvas.drawText(shippingAmount, pageWidth - scaleToPage(18f) - measureValue(shippingAmount), discountLineBaseline, getPaint10());
        }

        float taxLineBaseline = discountLineBaseline + scaleToPage(9f);
        if (!"".equals(taxLabel) || !"".equals(taxAmount)) {
            canvas.drawText(taxLabel, pageWidth - scaleToPage(70f) - measureValue(taxLabel),
                    taxLineBaseline, getPaint10_1());
            canvas.drawText(taxAmount, pageWidth - scaleToPage(18f) - measureValue(taxAmount),
                    taxLineBaseline, getPaint10());
        } else {
            taxLineBaseline = discountLineBaseline;
        }

        float extraLineBaseline = taxLineBaseline + scaleToPage(9f);
        // Both default extra strings are empty, so this row is normally skipped and
        // extraLineBaseline equals the tax baseline.
        if (!"".equals(extraLabel) || !"".equals(extraAmount)) {
            canvas.drawText(extraLabel, pageWidth - scaleToPage(70f) - measureValue(extraLabel),
                    extraLineBaseline, getPaint10_1());
            canvas.drawText(extraAmount, pageWidth - scaleToPage(18f) - measureValue(extraAmount),
                    extraLineBaseline, getPaint10());
        } else {
            extraLineBaseline = taxLineBaseline;
        }

        // With the defaults and no shipping, from subtotal baseline T: discount at T+9, tax at
        // T+18, extra collapsed to T+18, total at T+27 and paid at T+36 units.
        float totalDueLineBaseline = extraLineBaseline + scaleToPage(9f);
        canvas.drawText("Total", pageWidth - scaleToPage(70f) - measureValue("Total"), totalDueLineBaseline,
                getPaint10_1());

        // The shipping flag chooses totalWithShipping; with the flag off or prefs null,
        // totalAmount is shown.
        if (prefs != null) {
            if (prefs.getBoolean("setting_shippingfields", false)) {
                canvas.drawText(totalWithShipping,
                        pageWidth - scaleToPage(18f) - measureValue(totalWithShipping),
                        totalDueLineBaseline, getPaint10());
            } else {
                canvas.drawText(totalAmount,
                        pageWidth - scaleToPage(18f) - measureValue(totalAmount),
                        totalDueLineBaseline, getPaint10());
            }
        } else {
            canvas.drawText(totalAmount,
                    pageWidth - scaleToPage(18f) - measureValue(totalAmount),
                    totalDueLineBaseline, getPaint10());
        }

        float paidLineBaseline = totalDueLineBaseline + scaleToPage(9f);
        canvas.drawText("Paid", pageWidth - scaleToPage(70f) - measureValue("Paid"), paidLineBaseline, getPaint10_1());
        canvas.drawText(paidAmount, pageWidth - scaleToPage(18f) - measureValue(paidAmount),
                paidLineBaseline, getPaint10());

        // The box starts 4 units below the Paid baseline and is 9 units tall. It runs from 10
        // units left of the bold label's start to 5 units from the right edge, since 15 minus 10
        // leaves 5.
        float balanceBoxTop = paidLineBaseline + scaleToPage(4f);
        RectF balanceBoxRect = new RectF(pageWidth - scaleToPage(70f) - measureBoldLabel("Balance Due")
                - scaleToPage(10f), balanceBoxTop, pageWidth - scaleToPage(15) + scaleToPage(10f),
                balanceBoxTop + scaleToPage(9f));
// 画填充矩形而非空心矩形
        canvas.drawRect(balanceBoxRect, getPaint8());
// 设置文字
        fontMetrics = this.getPaint4_1().getFontMetricsInt();
        // Centers one line of the 6-unit bold text inside the box.
        float balanceLabelBaseline = (balanceBoxRect.bottom + balanceBoxRect.top - fontMetrics.bottom
                - fontMetrics.top) / 2;
        canvas.drawText("Balance Due", pageWidth - scaleToPage(70f) - measureBoldLabel("Balance Due"),
                balanceLabelBaseline, getPaint4_1());
        // The same shipping-flag choice as the Total row, drawn in the bold balance paint.
        if (prefs != null) {
            if (prefs.getBoolean("setting_shippingfields", false)) {
                canvas.drawText(balanceWithShipping,
                        pageWidth - scaleToPage(18f) - measureBoldLabel(balanceWithShipping),
                        balanceLabelBaseline, getPaint4_1());
            } else {
                canvas.drawText(balanceDue,
                        pageWidth - scaleToPage(18f) - measureBoldLabel(balanceDue),
                        balanceLabelBaseline, getPaint4_1());
            }
        } else {
            canvas.drawText(balanceDue,
                    pageWidth - scaleToPage(18f) - measureBoldLabel(balanceDue),
                    balanceLabelBaseline, getPaint4_1());
        }

        // Border lines along the box's top and bottom edges start 5 units right of the box's left
        // edge (65 instead of 70 units) and end 15 units from the page edge, so they are shorter
        // than the fill.
        canvas.drawLine(pageWidth - scaleToPage(65f) - measureBoldLabel("Balance Due") - scaleToPage(10f),
                balanceBoxTop, pageWidth - scaleToPage(15), balanceBoxTop, this.getPaint7());
        canvas.drawLine(pageWidth - scaleToPage(65f) - measureBoldLabel("Balance Due") - scaleToPage(10f),
                balanceBoxTop + scaleToPage(9f), pageWidth - scaleToPage(15),
                balanceBoxTop + scaleToPage(9f), this.getPaint7());
    }
}
