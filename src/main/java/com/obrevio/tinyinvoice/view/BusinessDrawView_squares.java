/*
 * Draws a small, fixed-size preview of an invoice header layout. The preview has three square
 * tiles holding the first three letters of the title, with the middle tile in a chosen colour.
 * Below them come the business name with up to three address lines, a client caption and name, and
 * a right-hand column of captions with filled bars standing in for values. Each draw reloads the
 * colour index and the "isPad" flag from shared preferences, and the flag picks a larger tablet
 * layout or a compact phone layout. Every getPaint method reads preferences, so onDraw must load
 * them before it builds any paint. Text that is too wide is cut down by the two recursive
 * ellipsize helpers.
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
 * The string fields hold sample invoice text; onDraw reads the title, business name, bill-to label
 * and the phone, email and address labels, as fixed captions or as fallbacks for empty caller
 * texts.
 */
public class BusinessDrawView_squares extends View {
    private Context context;
    private String invoiceTitle = "Invoice";
    private String businessName = "Business Name";
    private String billToLabel = "Bill To";
    private String customerName = "Jane Roe";
    private String customerStreet = "300 E Main ST";
    private String customerCityState = "Phoenix AZ 85123";
    private String customerCountry = "USA";
    private String invoiceNumber = "12412";
    private String invoiceDate = "May 2,2016";
    private String terms = "NET 30";
    private String dueDate = "June 1,2016";
    private String item1Description = "iphone 6s,Rose Gold,16GB,SIM-free";
    private String item1Quantity = "20";
    private String item1UnitPrice = "$649.00";
    private String item1Extra = "";
    private String item1Amount = "$12.980.00";
    private String item2Description = "iphone 6s plus,Space Grey,64GB,SIM-free";
    private String item2Quantity = "10";
    private String item2UnitPrice = "$849.00";
    private String item2Extra = "";
    private String item2Amount = "$8,490.00";
    private String item3Description = "ipad pro with 9.7,Gold,128GB,wi-fi";
    private String item3Quantity = "8";
    private String item3UnitPrice = "$749.00";
    private String item3Extra = "";
    private String item3Amount = "$5,992.00";
    private String item4Description = "Apple Watch Edition";
    private String item4Quantity = "1";
    private String item4Amount = "$17,000.00";
    private String item4Extra = "";
    private String item4UnitPrice = "$17,000.00";
    private String item5Description = "MacBook,intel Core m3 processor,256GB";
    private String item5Quantity = "5";
    private String item5UnitPrice = "$1,299.00";
    private String item5Extra = "";
    private String item5Amount = "$6,495.00";
    private String subtotal = "$50,957.00";
    private String discountLabel = "Discount(1.96%)";
    private String discountAmount = "$1,000.00";
    private String taxLabel = "TAX(10.60%)";
    private String taxAmount = "$5,295.44";
    private String extraRow1 = "";
    private String extraRow2 = "";
    private String totalDue = "$55,452.44";
    private String balanceDue = "$55,252.44";
    private String amountPaid = "$0.00";
    private String totalAlt = "$55,452.44";
    private String balanceDueAlt = "$55,252.44";
    private String depositAmount = "$200.00";
    private String thankYouNote = "Thank you for your business.";
    private String shipToName = "Jane Roe";
    private String shipToStreet = "300 E Main ST";
    private String shipToCityState = "Phoenix AZ 85123";
    private String shipToCountry = "USA";
    private String shipDate = "June 1,2016";
    private String companyCode = "AAA";
    private String bankAccount = "123456789";
    private String shippingMethod = "EMS";
    private String address1Label = "Address1";
    private String address2Label = "Address2";
    private String address3Label = "Address3";
    private String contactName = "John Smith";
    private String phoneLabel = "Phone";
    private String emailLabel = "Email";
    private String faxNumber = "800-555-0199(Fax)";
    private String websiteUrl = "www.vendor.example";
    private String discountOnSubtotalLabel = "Discount on Subtotal";
    private SharedPreferences preferences;
    /**
     * Selects the header colour in getPaint1, where 1 to 11 are mapped; it is reloaded on each
     * draw, and 10 is also the default when nothing is stored.
     */
    private int pdfColorIndex = 10;
    /**
     * Caller-supplied texts; onDraw swaps an empty one for a sample label and may overwrite the
     * address and client fields with shortened copies.
     */
    private String headerName, clientName, clientLabel, addressLine1, addressLine2,
            addressLine3;
    /**
     * Each getPaint method stores its new object here and returns it, so the field holds only the
     * last one built; callers always use the returned value.
     */
    private Paint paint;
    private TextPaint textPaint;
    /**
     * Reused for whichever paint is being measured, set just before each vertical-centring
     * calculation.
     */
    private Paint.FontMetricsInt fontMetrics;

    /**
     * Sets all six texts to empty so the first draw fills them with the sample labels.
     */
    public BusinessDrawView_squares(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        headerName = clientName = clientLabel = addressLine1 = addressLine2 = addressLine3 = "";
    }

    /**
     * Values are stored as given; onDraw replaces only an empty string, so a null passed here
     * stays null.
     */
    public BusinessDrawView_squares(Context context, String name, String client, String label1, String add1, String add2, String add3) {
        super(context);
        this.context = context;
        headerName = name;
        clientName = client;
        clientLabel = label1;
        addressLine1 = add1;
        addressLine2 = add2;
        addressLine3 = add3;
    }


    // 把dp转换成px
    private float dp(float dpValue) {
        // 传入数值的单位是dp
        float scale = getResources().getDisplayMetrics().density;
        // 返回的是像素值
        return dpValue * scale + 0.5f;
    }

    /**
     * Width in pixels at the small detail size of getPaint10, which is 9 dp on tablets and 7 dp on
     * phones.
     */
    private float measureSmall(String text) {
        return getPaint10().measureText(text);
    }

    /**
     * Width at the header-name size of getPaint2, which is 15 or 13 dp.
     */
    private float measureMedium(String text) {
        return getPaint2().measureText(text);
    }

    /**
     * Width at the tile-letter size of getPaint5_1, which is 21 or 20 dp.
     */
    private float measureBold(String text) {
        return getPaint5_1().measureText(text);
    }

    /**
     * Drops one trailing character per recursive call until the rest fits, then appends three
     * dots; the loop body returns on its first pass, so the shortening comes from recursion.
     * Example: if "Hell" is too wide but "Hel" fits, the result is "Hel...". The dots are added
     * after the width test and are not counted in it. Text that already fits still gets dots,
     * which is why every caller tests the width first.
     */
    private String ellipsizeSmall(String text, float max) {
        while (true) {
            float measured = measureSmall(text);
            if (measured <= max) {
                return text + "...";
            } else {
                String subtext = text.substring(0, text.length() - 1);
                return ellipsizeSmall(subtext, max);
            }
        }
    }

    /**
     * Same trimming as ellipsizeSmall, measured with the header-name paint; only the business name
     * goes through it.
     */
    private String ellipsizeMedium(String text, float max) {
        while (true) {
            float measured = measureMedium(text);
            if (measured <= max) {
                return text + "...";
            } else {
                String subtext = text.substring(0, text.length() - 1);
                return ellipsizeMedium(subtext, max);
            }
        }
    }

    /**
     * Suppresses lint warnings for allocation in onDraw; every paint and rectangle here is created
     * anew on each draw.
     */
    @SuppressLint({"DrawAllocation", "DefaultLocale"})
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Loaded on every draw, so a colour stored elsewhere shows on the next redraw.
        if (context != null) {
            preferences = context.getSharedPreferences("tinyinvoice",
                    Context.MODE_PRIVATE);
            pdfColorIndex = preferences.getInt("DEFULAT_PDFCOLOR", 10);
        }
        // The sample captions are written back into the fields, so later draws see the caption and
        // skip this step.
        if (headerName != null && "".equals(headerName)) {
            headerName = businessName;
        }
        if (clientName != null && "".equals(clientName)) {
            clientName = emailLabel;
        }
        if (clientLabel != null && "".equals(clientLabel)) {
            clientLabel = phoneLabel;
        }
        if ((addressLine1 != null) && "".equals(addressLine1)) {
            addressLine1 = address1Label;
        }
        if ((addressLine2 != null) && "".equals(addressLine2)) {
            addressLine2 = address2Label;
        }
        if ((addressLine3 != null) && "".equals(addressLine3)) {
            addressLine3 = address3Label;
        }
        // Only this copy is trimmed, so later draws start again from the full name.
        String header = headerName;
        // Relies on the preferences loaded above; true selects the tablet layout.
        boolean isPad = preferences.getBoolean("isPad", false);
        if (isPad) {
            float max;
            float maxHeight;
            // Both orientations yield the same 406 by 321 dp area.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                max = dp(406);
                maxHeight = dp(321);
            } else {
                max = dp(406);
                maxHeight = dp(321);
            }

            // Fills the whole preview area white before any shape is drawn over it.
            Paint paint5 = getPaint5();
            paint5.setColor(getResources().getColor(R.color.white));
            canvas.drawRect(new RectF(0, 0, max, maxHeight), getPaint5());
            float header_y = dp(20);
            RectF rect1 = new RectF(0, header_y, max, dp(80));
            Paint paint1 = getPaint1();
            // The coloured header paint's metrics set the vertical position of the tile row.
            fontMetrics = paint1.getFontMetricsInt(); // 获取字体

            app.util.AppLog.logDebug("width:" + max + ",height:" + maxHeight);

            // Centres a line in the band from dp(20) to dp(80), raised by 12 dp. At density 2 the
            // band runs from 40.5 to 160.5 and dp(12) is 24.5, because dp adds 0.5. With metrics
            // top -40 and bottom 10, (201 - 24.5 + 30) / 2 gives 103.25, which becomes the tiles'
            // bottom edge.
            float header_second_y = (rect1.bottom + rect1.top - dp(12)
                    - (fontMetrics.bottom + fontMetrics.top)) / 2;
            // Baseline for the header name and the reference for every row below, 12 dp under the
            // tiles.
            float textBaseY = header_second_y + dp(12);

            // LOGO框
            RectF LOGO_Rect = new RectF(dp(20), header_second_y - dp(30), dp(50),
                    header_second_y);
            Paint invoice_paint = getPaint5_1();
            fontMetrics = invoice_paint.getFontMetricsInt();
            // Adding the negated ascent and descent to the box edges and halving places the
            // letter's baseline so the glyph sits midway in the 30 dp tile.
            float LOGO_text_y = (LOGO_Rect.top + LOGO_Rect.bottom
                    - fontMetrics.bottom - fontMetrics.top) / 2;
            // 彩色框
            RectF header_second_rect = new RectF(dp(55), header_second_y - dp(30),
                    dp(85), header_second_y);
            // 第三个框
            RectF header_second_rect3 = new RectF(dp(90), header_second_y - dp(30),
                    dp(120), header_second_y);
            // Tiles are 30 dp squares at x 20, 55 and 90 dp with 5 dp gaps; only the middle one
            // uses the chosen colour.
            canvas.drawRect(LOGO_Rect, getPaint_light_gray1()); // 第一个灰色框
            canvas.drawRect(header_second_rect, getPaint1()); // 彩色框
            canvas.drawRect(header_second_rect3, getPaint_light_gray1()); // 第三个灰色框

            // each letter is centred in its box
            float w5_5 = dp(35) - measureBold(invoiceTitle.substring(0, 1).toUpperCase())
                    / 2;
            // dp(35) is the centre of the first tile, which spans 20 to 50 dp, and subtracting
            // half the letter's width centres the letter; 70 and 105 are the other tile centres.
            // The title must have at least three characters for these substrings.
            canvas.drawText(invoiceTitle.substring(0, 1).toUpperCase(), w5_5,
                    LOGO_text_y, getPaint5_1());

            float w5_6 = dp(70) - measureBold(invoiceTitle.substring(1, 2).toUpperCase())
                    / 2;
            canvas.drawText(invoiceTitle.substring(1, 2).toUpperCase(), w5_6,
                    LOGO_text_y, getPaint5_1());

            float w5_7 = dp(105) - measureBold(invoiceTitle.substring(2, 3).toUpperCase())
                    / 2;
            canvas.drawText(invoiceTitle.substring(2, 3).toUpperCase(), w5_7,
                    LOGO_text_y, getPaint5_1());

            // The sample business name's width is the limit, so a longer name is cut to about that
            // width; only the local copy is shortened.
            float max_width = measureMedium(businessName);
            float curr_width = measureMedium(headerName);
            if (curr_width > max_width) {
                header = ellipsizeMedium(header, max_width);
            }
            // The width was checked before upper-casing; the name sits 3 dp below the shared
            // baseline.
            canvas.drawText(header.toUpperCase() , dp(20), textBaseY + dp(3), getPaint2());

            // Address column width; at density 2 it is 216.5 - 40.5 = 176 px, because the 0.5 that
            // dp adds cancels in the difference.
            float max_ad_width = dp(108) - dp(20);
            // These overwrite the fields, so the next draw measures the shortened text including
            // its dots and cuts further only if it is still too wide.
            if (measureSmall(addressLine1) > max_ad_width) {
                addressLine1 = ellipsizeSmall(addressLine1, max_ad_width);
            }
            if (measureSmall(addressLine2) > max_ad_width) {
                addressLine2 = ellipsizeSmall(addressLine2, max_ad_width);
            }
            if (measureSmall(addressLine3) > max_ad_width) {
                addressLine3 = ellipsizeSmall(addressLine3, max_ad_width);
            }
            canvas.drawText(addressLine1, dp(20), textBaseY
                    + dp(23), getPaint10());
            canvas.drawText(addressLine2, dp(20), textBaseY
                    + dp(23) + dp(11), getPaint10());
            canvas.drawText(addressLine3, dp(20), textBaseY
                    + dp(23) + dp(11 + 11), getPaint10());

            //    customer_name
            float max_other_width = max - dp(150) - dp(120);
            if (measureSmall(clientLabel) > max_other_width) {
                clientLabel = ellipsizeSmall(clientLabel, max_other_width);
            }
            if (measureSmall(clientName) > max_other_width) {
                clientName = ellipsizeSmall(clientName, max_other_width);
            }
            canvas.drawText(clientLabel, dp(120), textBaseY
                    + dp(23), getPaint10());
            canvas.drawText(clientName, dp(120), textBaseY
                    + dp(23) + dp(11), getPaint10());

            // Captions start 135 dp from the right edge, and value bars end 20 dp from it.
            float l_right = max - dp(135);
            float r_right = max - dp(20);
            //   invoice_no_long_text
            canvas.drawText("Invoice No.", l_right, textBaseY, getPaint10_1());
            // Each bar is 5 dp tall with its bottom on the caption's baseline; the Invoice No. bar
            // is 30 dp wide and the rest are 55 dp wide.
            canvas.drawRect(r_right - dp(30), textBaseY - dp(5), r_right, textBaseY, getPaintrect());
            //    invoice_date
            canvas.drawText("Date", l_right, textBaseY + dp(11), getPaint10_1());
            canvas.drawRect(r_right - dp(55), textBaseY + dp(11) - dp(5), r_right, textBaseY + dp(11), getPaintrect());
            // Terms and Due Date rows appear only when the title is exactly "Invoice"
            // (case-sensitive); any other title leaves two rows.
            if (("Invoice").equals(invoiceTitle)) {
                //    terms_long_text
                canvas.drawText("Terms", l_right, textBaseY
                        + dp(11 + 11), getPaint10_1());
                canvas.drawRect(r_right - dp(55), textBaseY + dp(22) - dp(5), r_right, textBaseY + dp(22), getPaintrect());
                //    due_date_long_text
                canvas.drawText("Due Date", l_right, textBaseY
                        + dp(11 + 11 + 11), getPaint10_1());
                canvas.drawRect(r_right - dp(55), textBaseY + dp(33) - dp(5), r_right, textBaseY + dp(33), getPaintrect());
            }

            // Bill-to bars are 30 dp wide; the caption sits 45 dp below the baseline, and four
            // bars follow at 11 dp steps starting one step below it.
            r_right = max - dp(20) - dp(30);
            canvas.drawText(billToLabel, l_right, textBaseY
                    + dp(45), getPaint10_1());
            canvas.drawRect(r_right, textBaseY + dp(45) + dp(11) - dp(5), max - dp(20), textBaseY + dp(45) + dp(11), getPaintrect());
            canvas.drawRect(r_right, textBaseY + dp(45) + dp(22) - dp(5), max - dp(20), textBaseY + dp(45) + dp(22), getPaintrect());
            canvas.drawRect(r_right, textBaseY + dp(45) + dp(33) - dp(5), max - dp(20), textBaseY + dp(45) + dp(33), getPaintrect());
            canvas.drawRect(r_right, textBaseY + dp(45) + dp(44) - dp(5), max - dp(20), textBaseY + dp(45) + dp(44), getPaintrect());

        } else {
            // Compact phone layout with the same structure, a 270 by 235 dp area and tighter
            // spacing.
            float max = dp(270);
            float maxHeight = dp(235);

            Paint paint5 = getPaint5();
            paint5.setColor(getResources().getColor(R.color.white));
            canvas.drawRect(new RectF(0, 0, max, maxHeight), getPaint5());
            float header_y = dp(20);
            RectF rect1 = new RectF(0, header_y, max, dp(80));
            Paint paint1 = getPaint1();
            fontMetrics = paint1.getFontMetricsInt(); // 获取字体

            app.util.AppLog.logDebug("width:" + max + ",height:" + maxHeight);
            float header_second_y = (rect1.bottom + rect1.top - dp(12)
                    - (fontMetrics.bottom + fontMetrics.top)) / 2;

            float textBaseY = header_second_y + dp(12);

            // LOGO框
            RectF LOGO_Rect = new RectF(dp(20), header_second_y - dp(30), dp(50),
                    header_second_y);
            Paint invoice_paint = getPaint5_1();
            fontMetrics = invoice_paint.getFontMetricsInt();
            float LOGO_text_y = (LOGO_Rect.top + LOGO_Rect.bottom
                    - fontMetrics.bottom - fontMetrics.top) / 2;
            // 彩色框
            RectF header_second_rect = new RectF(dp(55), header_second_y - dp(30),
                    dp(85), header_second_y);
            // 第三个框
            RectF header_second_rect3 = new RectF(dp(90), header_second_y - dp(30),
                    dp(120), header_second_y);
            canvas.drawRect(LOGO_Rect, getPaint_light_gray1()); // 第一个灰色框
            canvas.drawRect(header_second_rect, getPaint1()); // 彩色框
            canvas.drawRect(header_second_rect3, getPaint_light_gray1()); // 第三个灰色框

            // each letter is centred in its box
            float w5_5 = dp(35) - measureBold(invoiceTitle.substring(0, 1).toUpperCase())
                    / 2;
            canvas.drawText(invoiceTitle.substring(0, 1).toUpperCase(), w5_5,
                    LOGO_text_y, getPaint5_1());
            float w5_6 = dp(70) - measureBold(invoiceTitle.substring(1, 2).toUpperCase())
                    / 2;
            canvas.drawText(invoiceTitle.substring(1, 2).toUpperCase(), w5_6,
                    LOGO_text_y, getPaint5_1());
            float w5_7 = dp(105) - measureBold(invoiceTitle.substring(2, 3).toUpperCase())
                    / 2;
            canvas.drawText(invoiceTitle.substring(2, 3).toUpperCase(), w5_7,
                    LOGO_text_y, getPaint5_1());

            // Unlike the tablet branch, this adds 3 dp of slack to the limit.
            float max_width = measureMedium(businessName) + dp(3);
            float curr_width = measureMedium(headerName);
            if (curr_width > max_width) {
                header = ellipsizeMedium(header, max_width);
            }
            canvas.drawText(header.toUpperCase() , dp(20), textBaseY + dp(3), getPaint2());

            // At density 2 the address width is 200.5 - 40.5 = 160 px.
            float max_ad_width = dp(100) - dp(20);
            if (measureSmall(addressLine1) > max_ad_width) {
                addressLine1 = ellipsizeSmall(addressLine1, max_ad_width);
            }
            if (measureSmall(addressLine2) > max_ad_width) {
                addressLine2 = ellipsizeSmall(addressLine2, max_ad_width);
            }
            if (measureSmall(addressLine3) > max_ad_width) {
                addressLine3 = ellipsizeSmall(addressLine3, max_ad_width);
            }
            // Rows are 9 dp apart, the first 16 dp below the baseline.
            canvas.drawText(addressLine1, dp(20), textBaseY
                    + dp(16), getPaint10());
            canvas.drawText(addressLine2, dp(20), textBaseY
                    + dp(16) + dp(9), getPaint10());
            canvas.drawText(addressLine3, dp(20), textBaseY
                    + dp(16) + dp(9 + 9), getPaint10());

            //    customer_name
            float max_other_width = max - dp(100) - dp(110);
            // With the column starting at dp(110), density 2 gives 540.5 - 200.5 - 220.5 = 119.5
            // px.
            if (measureSmall(clientLabel) > max_other_width) {
                clientLabel = ellipsizeSmall(clientLabel, max_other_width);
            }
            if (measureSmall(clientName) > max_other_width) {
                clientName = ellipsizeSmall(clientName, max_other_width);
            }
            canvas.drawText(clientLabel, dp(110), textBaseY
                    + dp(16), getPaint10());
            canvas.drawText(clientName, dp(110), textBaseY
                    + dp(16) + dp(9), getPaint10());

            // Captions start 90 dp from the right edge here.
            float l_right = max - dp(90);
            float r_right = max - dp(20);
            // Phone bars are 3 dp tall; each one's top is this value plus the row offset.
            float r_top =  textBaseY - dp(3);
            //   invoice_no_long_text
            canvas.drawText("Invoice No.", l_right, textBaseY, getPaint10_1());
            canvas.drawRect(r_right - dp(20), r_top, r_right, textBaseY, getPaintrect());
            //    invoice_date
            canvas.drawText("Date", l_right, textBaseY + dp(9), getPaint10_1());
            canvas.drawRect(r_right - dp(30), r_top + dp(9), r_right, textBaseY + dp(9), getPaintrect());

            // Same exact-title rule as the tablet branch.
            if (("Invoice").equals(invoiceTitle)) {
                //    terms_long_text
                canvas.drawText("Terms", l_right, textBaseY
                        + dp(9 + 9), getPaint10_1());
                canvas.drawRect(r_right - dp(30), r_top + dp(18), r_right, textBaseY + dp(18), getPaintrect());
                //    due_date_long_text
                canvas.drawText("Due Date", l_right, textBaseY
                        + dp(9 + 9 + 9), getPaint10_1());
                canvas.drawRect(r_right - dp(30), r_top + dp(27), r_right, textBaseY + dp(27), getPaintrect());
            }

            // Here r_right holds the bill-to bars' left edge, 40 dp from the right, and r_left
            // holds their right edge.
            r_right = max - dp(20) - dp(20);
            float r_left = max - dp(20);
            canvas.drawText(billToLabel, l_right, textBaseY
                    + dp(40) + dp(9), getPaint10_1());
            // Four 3 dp bars at 9 dp steps; unlike the tablet layout, the first shares the
            // caption's baseline.
            canvas.drawRect(r_right, dp(40) + textBaseY - dp(3) + dp(9), r_left, textBaseY + dp(40) + dp(9), getPaintrect());
            canvas.drawRect(r_right, dp(40) + textBaseY - dp(3) + dp(18), r_left, textBaseY + dp(40) + dp(18), getPaintrect());
            canvas.drawRect(r_right, dp(40) + textBaseY - dp(3) + dp(27), r_left, textBaseY + dp(40) + dp(27), getPaintrect());
            canvas.drawRect(r_right, dp(40) + textBaseY - dp(3) + dp(36), r_left, textBaseY + dp(40) + dp(36), getPaintrect());

        }

    }


    /**
     * Black anti-aliased paint for the business name, 15 dp on tablets and 13 dp on phones.
     */
    private Paint getPaint2() {
        paint = new Paint();
        boolean isPad = preferences.getBoolean("isPad", false);
        if (isPad) {
            paint.setTextSize(dp(15));
        } else {
            paint.setTextSize(dp(13));
        }
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Colour comes from pdfColorIndex; an index outside 1 to 11 matches no case and keeps a new
     * Paint's default black. The same paint fills the middle tile and supplies the font metrics
     * for the tile row.
     */
    public Paint getPaint1() {
        paint = new Paint();
        boolean isPad = preferences.getBoolean("isPad", false);
        if (isPad) {
            paint.setTextSize(dp(22));
        } else {
            paint.setTextSize(dp(20));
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
     * Black text at 5 dp for both device types.
     */
    private Paint getPaint4() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        boolean isPad = preferences.getBoolean("isPad", false);
        if (isPad) {
            paint.setTextSize(dp(5));
        } else {
            paint.setTextSize(dp(5));
        }
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * White bold text at 6 dp for both device types.
     */
    private Paint getPaint4_1() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        boolean isPad = preferences.getBoolean("isPad", false);
        if (isPad) {
            paint.setTextSize(dp(6));
        } else {
            paint.setTextSize(dp(6));
        }
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * White paint that onDraw uses to fill the background; the 6 dp text size plays no part in
     * that fill.
     */
    private Paint getPaint5() {
        paint = new Paint();
        boolean isPad = preferences.getBoolean("isPad", false);
        if (isPad) {
            paint.setTextSize(dp(6));
        } else {
            paint.setTextSize(dp(6));
        }
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * White letters drawn over the tiles, 21 dp on tablets and 20 dp on phones.
     */
    private Paint getPaint5_1() {
        paint = new Paint();
        boolean isPad = preferences.getBoolean("isPad", false);
        if (isPad) {
            paint.setTextSize(dp(21));
        } else {
            paint.setTextSize(dp(20));
        }
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Plain anti-aliased paint in the line colour resource.
     */
    private Paint getPaint7() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.line));
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Plain anti-aliased paint in colour resource 12, outside the 1 to 11 range that getPaint1
     * maps.
     */
    private Paint getPaint8() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.pdfcolor_12));
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Fill for the two outer tiles.
     */
    private Paint getPaint_light_gray1() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.light_gray1));
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Detail text for address and client lines, 9 dp on tablets and 7 dp on phones.
     */
    private TextPaint getPaint10() {
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.textcolor_1));
        boolean isPad = preferences.getBoolean("isPad", false);
        if (isPad) {

            textPaint.setTextSize(this.dp(9));
        } else {
            textPaint.setTextSize(this.dp(7));
        }
        return textPaint;
    }

    /**
     * Bold black captions for the right-hand column, at the same sizes as getPaint10.
     */
    private TextPaint getPaint10_1() {
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.black));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        boolean isPad = preferences.getBoolean("isPad", false);
        if (isPad) {

            textPaint.setTextSize(this.dp(9));
        } else {
            textPaint.setTextSize(this.dp(7));
        }
        return textPaint;
    }

    /**
     * Colour for the placeholder bars; a new paint fills, so drawRect produces solid bars.
     */
    public TextPaint getPaintrect() {
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.rect));
        boolean isPad = preferences.getBoolean("isPad", false);
        if (isPad) {

            textPaint.setTextSize(this.dp(9));
        } else {
            textPaint.setTextSize(this.dp(6));
        }
        return textPaint;
    }


    /**
     * Size comes entirely from the layout parameters, while onDraw always paints its own fixed dp
     * area from the top-left corner.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
