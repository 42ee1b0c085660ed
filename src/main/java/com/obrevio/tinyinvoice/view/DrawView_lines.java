/*
 * Paints a fixed invoice page as a custom View, sized to the screen or shrunk to a thumbnail.
 * onDraw first loads the "tinyinvoice" SharedPreferences, whose color index and mode flags set the
 * page size, the accent color, and whether the shipping rows and Shipping total appear. It then
 * draws from top to bottom: an accent title, a company and contact column, an invoice-details
 * column, a bill-to column, optional shipping rows, a five-row item table, and right-aligned
 * totals ending in a boxed Balance Due. Every length passes through scalefloat, and every paint
 * getter sets its text size through scalefloat, so both depend on sp being loaded at the start of
 * onDraw.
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

public class DrawView_lines extends View {
    /**
     * Each paint field is overwritten with a freshly built Paint every time its getter runs, so a
     * field only holds the latest instance and carries no state between draws.
     */
    private Paint paint1;
    private Paint paint2;
    private Paint paint3_line;
    private Paint paint3;
    private Paint paint4;
    private Paint paint4_1;
    private Paint paint5_1;
    private Paint paint7;
    private Paint paint8;
    private Paint paint5;
    /**
     * The invoice texts are set here and no method of this class reassigns them, so every onDraw
     * paints the same content; only the preferences change the size, the color and which rows
     * appear.
     */
    private String invoice_title = "Invoice";
    private String invoice_title_companyname = "Sample Co.";
    private String invoice_title_shiptoname = "Bill To";
    private String invoice_title_B_customername = "Jane Roe";
    private String invoice_title_B_streetname = "300 E Main ST";
    private String invoice_title_B_citysetname = "Phoenix AZ 85123";
    private String invoice_title_B_contryname = "USA";
    /**
     * soldtoname is drawn as the Invoice No. value and logoname as the Date value; the measured
     * width of logoname also sets the x position of the bill-to column and its divider.
     */
    private String invoice_title_soldtoname = "12412";
    private String invoice_title_logoname = "May 2,2016";
    /**
     * pohashname fills the Terms value and duedatename the Due Date value; both rows are drawn
     * only while invoice_title is exactly "Invoice".
     */
    private String invoice_title_pohashname = "NET 30";
    private String invoice_title_duedatename = "June 1,2016";
    private String invoice_title_descriptionname = "iphone 6s,Rose Gold,16GB,SIM-free";
    private String invoice_title_qtyname = "20";
    private String invoice_title_ratename = "$649.00";
    private String invoice_title_discountname = "";
    private String invoice_title_amountname = "$12.980.00";
    private String invoice_title_item2 = "iphone 6s plus,Space Grey,64GB,SIM-free";
    private String invoice_title_item2qty = "10";
    private String invoice_title_item2rate = "$849.00";
    private String invoice_title_item2discount = "";
    private String invoice_title_item2amouont = "$8,490.00";
    private String invoice_title_item3 = "ipad pro with 9.7,Gold,128GB,wi-fi";
    private String invoice_title_item3qty = "8";
    private String invoice_title_item3rate = "$749.00";
    private String invoice_title_item3discount = "";
    private String invoice_title_item3amouont = "$5,992.00";
    private String invoice_title_item4 = "Apple Watch Edition";
    private String invoice_title_item4qty = "1";
    private String invoice_title_item4rate = "$17,000.00";
    private String invoice_title_item4discount = "";
    private String invoice_title_item4amouont = "$17,000.00";
    private String invoice_title_item5 = "MacBook,intel Core m3 processor,256GB";
    private String invoice_title_item5qty = "5";
    private String invoice_title_item5rate = "$1,299.00";
    private String invoice_title_item5discount = "";
    private String invoice_title_item5amouont = "$6,495.00";
    /**
     * Totals values are right-aligned against r_width minus 18 dp, and their labels against
     * r_width minus 70 dp.
     */
    private String invoice_title_subtotalname = "$50,957.00";
    /**
     * discountshowname is the row label and discountcountname its value, drawn with a "- " prefix;
     * the row appears if either string is non-empty.
     */
    private String invoice_title_discountshowname = "Discount(1.96%)";
    private String invoice_title_discountcountname = "$1,000.00";
    private String invoice_title_taxshowname = "TAX(10.60%)";
    private String invoice_title_taxcountname = "$5,295.44";
    /**
     * When both "other" strings are empty, that totals row is skipped and Total moves up by one 9
     * dp step.
     */
    private String invoice_title_othername = "";
    private String invoice_title_otherrate = "";
    /**
     * totalname and balanceduename are drawn when the shipping setting is on; totaldiscountname
     * and balanceduediscountname are drawn when it is off or sp is null.
     */
    private String invoice_title_totalname = "$55,452.44";
    private String invoice_title_totaldiscountname = "$55,252.44";
    private String invoice_title_paidname = "$0.00";
    private String invoice_title_balanceduename = "$55,452.44";
    private String invoice_title_balanceduediscountname = "$55,252.44";
    private String invoice_title_shipchargename = "$200.00";
    private String invoice_title_shiptocustomername = "Jane Roe";
    private String invoice_title_shiptostreetname = "300 E Main ST";
    private String invoice_title_shiptocitysetname = "Phoenix AZ 85123";
    private String invoice_title_shiptocontryname = "USA";
    private String invoice_title_shipdatename = "June 1,2016";
    private String invoice_title_fobshowname = "AAA";
    private String invoice_title_trackingnumbername = "123456789";
    private String invoice_title_shipmethodname = "EMS";
    private String invoice_title_commnetname = "Thank you for your business.";
    private String invoice_title_B_streetname_company = "101 Main ST PO Box 1033";
    private String invoice_title_B_citysetname_company = "Seattie WA 98104";
    private String invoice_title_B_contryname_company = "USA";
    private String invoice_title_username = "John Smith";
    private String invoice_title_userphonename = "800-555-0100(Phone)";
    private String invoice_title_userfaxname = "800-555-0199(Fax)";
    private String invoice_title_usermailshowname = "johnsmith@sample-company.example";
    private String invoice_title_useritemname = "www.sample-company.example";

    /**
     * Shared font metrics, reloaded from the paint about to be centered before each baseline
     * computation; a stale value would center text using another font's ascent and descent.
     */
    private Paint.FontMetricsInt fm;
    /**
     * Assigned at the start of each onDraw; scalefloat reads it, so no scaled size may be computed
     * before that assignment.
     */
    private SharedPreferences sp;
    private Context mctx;
    /**
     * Chooses the table layout in onDraw; "Discount on Subtotal" gives the Qty/Rate/Amount columns
     * with rows spaced 12 dp apart.
     */
    private String discountWay = "Discount on Subtotal";
    /**
     * Accent color index read from the "DEFULAT_PDFCOLOR" preference, defaulting to 10; getPaint1
     * maps 1 through 11 to color resources and leaves any other value at the Paint default of
     * black.
     */
    private int pdfColorInt=10;
    /**
     * Keeps the context so onDraw can open the preferences; both constructors store it.
     */
    public DrawView_lines(Context context) {
        super(context);
        mctx = context;
    }
    public DrawView_lines(Context context, AttributeSet attrs) {
        super(context, attrs);
        mctx = context;
    }
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }
    /**
     * Delegates unchanged, so the view takes its default measured size; onDraw ignores that size
     * and derives the page from display metrics instead.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    @SuppressLint({ "DrawAllocation", "DefaultLocale" })
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mctx!=null){
            // Preferences are reread on every draw, so a color or mode change takes effect on the
            // next invalidate without rebuilding the view.
            sp = mctx.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
            pdfColorInt=sp.getInt("DEFULAT_PDFCOLOR", 10);
        }
        // Default page: the display width minus 58 dp and the display height minus 172 dp. Example
        // at density 2 on a 1080 px wide display: 1080 - (58 * 2 + 0.5) = 963.5 px.
        float r_width = getResources().getDisplayMetrics().widthPixels - scalefloat(58);
        float r_height=getResources().getDisplayMetrics().heightPixels-scalefloat(172);
        // On a pad the page width is half the display width in portrait, or half the display
        // height in landscape, and the height is 1.41 times that width. The halving is integer
        // division before the float multiply, so 1537 / 2 gives 768 and a height of 1082.88.
        if(sp.getBoolean("isPad", false)){
            if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
                r_width=getResources().getDisplayMetrics().widthPixels/2;
                r_height=1.41f*(getResources().getDisplayMetrics().widthPixels/2);
            }else{
                r_width=getResources().getDisplayMetrics().heightPixels/2;
                r_height=1.41f*(getResources().getDisplayMetrics().heightPixels/2);
            }
        }
        if (sp!=null) {
            // With isSIKP_PDF the page fills the whole display, except on a pad, where the same
            // half-size page as above is used.
            if (sp.getBoolean("isSIKP_PDF", false)) {
                r_width = getResources().getDisplayMetrics().widthPixels;
                r_height = getResources().getDisplayMetrics().heightPixels;
                if(sp.getBoolean("isPad", false)){
                    if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
                        r_width=getResources().getDisplayMetrics().widthPixels/2;
                        r_height=1.41f*(getResources().getDisplayMetrics().widthPixels/2);
                    }else{
                        r_width=getResources().getDisplayMetrics().heightPixels/2;
                        r_height=1.41f*(getResources().getDisplayMetrics().heightPixels/2);
                    }
                }
            }
            // Checked after isSIKP_PDF, so isPriviewCompanyLogoAdd forces the full display size
            // even on a pad.
            if (sp.getBoolean("isPriviewCompanyLogoAdd", false)) {
                r_width = getResources().getDisplayMetrics().widthPixels;
                r_height = getResources().getDisplayMetrics().heightPixels;
            }
            // Checked last, so it overrides every size above with a fixed thumbnail from dpTopx,
            // which skips the shrink. Because scalefloat divides every layout length by 4 on a
            // phone, the 79 by 120 dp thumbnail holds a layout of about 316 by 480 dp; on a pad,
            // 120 by 186 dp at factor 3 corresponds to 360 by 558 dp.
            if (sp.getBoolean("isfirstinvoice", false)) {
                if(sp.getBoolean("isPad", false)){
                    r_width = dpTopx(120);
                    r_height = dpTopx(186);
                }else{
                    r_width = dpTopx(79);
                    r_height = dpTopx(120);
                }

            }

        }

        // Fills the page area with the white color resource first, so every later element draws
        // over a blank sheet.
        Paint paint55 = getPaint5();
        paint55.setColor(getResources().getColor(R.color.white));
        RectF rec = new RectF(0, 0, r_width, r_height);
        canvas.drawRect(rec, paint55);

        // Title band from 20 to 80 dp; it is never drawn, and only its top and bottom feed the
        // baseline formula below.
        RectF recttitle = new RectF(0, scalefloat(20), r_width, scalefloat(80));
        Paint p1 = getPaint1();
        fm = p1.getFontMetricsInt();
        // Accent stripe one scaled unit tall at 25 dp, inset 15 dp from each side, in the paint1
        // color.
        canvas.drawRect(new RectF(scalefloat(15), scalefloat(25), r_width - scalefloat(15), scalefloat(26)), getPaint1());
        // Centers the title baseline in the band and raises it by half of 12 dp: baseline = (top +
        // bottom - 12dp - (fm.bottom + fm.top)) / 2. At density 2, with top 40.5, bottom 160.5, 12
        // dp = 24.5 and metrics top -30, bottom 8, this gives (201 - 24.5 + 22) / 2 = 99.25 px.
        float thr_title_margin = recttitle.bottom + recttitle.top - scalefloat(12) - (fm.bottom + fm.top);
        float right_awb_title = thr_title_margin / 2;
        // The company name sits 12 dp below the title baseline, and every later header row is
        // offset from this value, so moving the title moves the whole header.
        float invoicetitle_hight = right_awb_title + scalefloat(12);
        canvas.drawText(invoice_title.toUpperCase(), scalefloat(20), right_awb_title, getPaint1());
        canvas.drawText(invoice_title_companyname, scalefloat(20), invoicetitle_hight, getPaint2());
        // Left column: address lines in 7 dp steps starting 15 dp below the company name. The 21
        // dp slot holds an empty string, which leaves a gap before the contact lines at 28 through
        // 56.
        canvas.drawText(invoice_title_B_streetname_company, scalefloat(20), scalefloat(15) + invoicetitle_hight, getPaint10());
        canvas.drawText(invoice_title_B_citysetname_company, scalefloat(20),
                scalefloat(15) + invoicetitle_hight + scalefloat(7), getPaint10());
        canvas.drawText(invoice_title_B_contryname_company, scalefloat(20),
                scalefloat(15) + invoicetitle_hight + scalefloat(14), getPaint10());
        canvas.drawText("", scalefloat(20), scalefloat(15) + invoicetitle_hight + scalefloat(21), getPaint10());
        canvas.drawText(invoice_title_username, scalefloat(20), scalefloat(15) + invoicetitle_hight + scalefloat(28), getPaint10());
        canvas.drawText(invoice_title_userphonename, scalefloat(20),
                scalefloat(15) + invoicetitle_hight + scalefloat(35), getPaint10());
        canvas.drawText(invoice_title_userfaxname, scalefloat(20),
                scalefloat(15) + invoicetitle_hight + scalefloat(42), getPaint10());
        canvas.drawText(invoice_title_useritemname, scalefloat(20),
                scalefloat(15) + invoicetitle_hight + scalefloat(49), getPaint10());
        canvas.drawText(invoice_title_usermailshowname, scalefloat(20),
                scalefloat(15) + invoicetitle_hight + scalefloat(56), getPaint10());
        // The second column starts 20 dp to the right of the measured company street line, so a
        // longer street string pushes it right. Bold labels sit at +20 and regular values at +55,
        // on the same 7 dp rows as the left column.
        canvas.drawText("Invoice No.", scalefloat(20) + measureText3(invoice_title_B_streetname_company) + scalefloat(20), scalefloat(15) + invoicetitle_hight,
                getPaint10_1());
        canvas.drawText(invoice_title_soldtoname,
                scalefloat(20) + measureText3(invoice_title_B_streetname_company) + scalefloat(55), scalefloat(15) + invoicetitle_hight, getPaint10());
        canvas.drawText("Date", scalefloat(20) + measureText3(invoice_title_B_streetname_company) + scalefloat(20),
                scalefloat(15) + invoicetitle_hight + scalefloat(7), getPaint10_1());
        canvas.drawText(invoice_title_logoname,
                scalefloat(20) + measureText3(invoice_title_B_streetname_company) + scalefloat(55),
                scalefloat(15) + invoicetitle_hight + scalefloat(7), getPaint10());
        // Compares the stored title exactly and case-sensitively, not the uppercased text that is
        // drawn.
        if ("Invoice".equals(invoice_title)) {
            canvas.drawText("Terms", scalefloat(20) + measureText3(invoice_title_B_streetname_company)
                    + scalefloat(20), scalefloat(15) + invoicetitle_hight + scalefloat(14), getPaint10_1());
            canvas.drawText(invoice_title_pohashname, scalefloat(20)
                            + measureText3(invoice_title_B_streetname_company) + scalefloat(55),
                    scalefloat(15) + invoicetitle_hight + scalefloat(14), getPaint10());
            canvas.drawText("Due Date", scalefloat(20) + measureText3(invoice_title_B_streetname_company)
                    + scalefloat(20), scalefloat(15) + invoicetitle_hight + scalefloat(21), getPaint10_1());
            canvas.drawText(invoice_title_duedatename, scalefloat(20)
                            + measureText3(invoice_title_B_streetname_company) + scalefloat(55),
                    scalefloat(15) + invoicetitle_hight + scalefloat(21), getPaint10());
        }
        // Bill-to column x = 20 + street width + 85 + Date value width, so the column clears the
        // Date text; its rows also step by 7 dp.
        canvas.drawText(invoice_title_shiptoname, scalefloat(20) + measureText3(invoice_title_B_streetname_company)
                        + scalefloat(85) + measureText3(invoice_title_logoname), scalefloat(15) + invoicetitle_hight,
                getPaint10_1());
        canvas.drawText(invoice_title_B_customername, scalefloat(20)
                        + measureText3(invoice_title_B_streetname_company) + scalefloat(85)
                        + measureText3(invoice_title_logoname), scalefloat(15) + invoicetitle_hight + scalefloat(7),
                getPaint10());
        canvas.drawText(invoice_title_B_streetname, scalefloat(20)
                        + measureText3(invoice_title_B_streetname_company) + scalefloat(85)
                        + measureText3(invoice_title_logoname), scalefloat(15) + invoicetitle_hight + scalefloat(14),
                getPaint10());
        canvas.drawText(invoice_title_B_citysetname, scalefloat(20)
                        + measureText3(invoice_title_B_streetname_company) + scalefloat(85)
                        + measureText3(invoice_title_logoname), scalefloat(15) + invoicetitle_hight + scalefloat(21),
                getPaint10());
        canvas.drawText(invoice_title_B_contryname, scalefloat(20)
                        + measureText3(invoice_title_B_streetname_company) + scalefloat(85)
                        + measureText3(invoice_title_logoname), scalefloat(15) + invoicetitle_hight + scalefloat(28),
                getPaint10());

        // Vertical dividers sit about 3 dp left of the second column's labels (28 dp tall) and
        // about 3 dp left of the bill-to column (35 dp tall). measureText3 and measureItemText
        // both measure at size 5, so both widths agree.
        canvas.drawLine(scalefloat(20) + measureText3(invoice_title_B_streetname_company) + scalefloat(17),
                invoicetitle_hight + scalefloat(10), scalefloat(20)
                        + measureText3(invoice_title_B_streetname_company) + scalefloat(17), invoicetitle_hight
                        + scalefloat(10) + scalefloat(28), getPaint3_line());
        canvas.drawLine(scalefloat(20) + measureText3(invoice_title_B_streetname_company) + scalefloat(85)
                        + measureItemText(invoice_title_logoname) - scalefloat(3), invoicetitle_hight + scalefloat(10),
                scalefloat(20) + measureText3(invoice_title_B_streetname_company) + scalefloat(85)
                        + measureItemText(invoice_title_logoname) - scalefloat(3), invoicetitle_hight + scalefloat(10)
                        + scalefloat(35), getPaint3_line());

        // top of the item table; moved down when the shipping block is shown
        float firstmargin=152f;
        if(sp!=null){
            // Shipping rows repeat the second-column and bill-to layout 42 dp lower, below the Due
            // Date row at +21 and the bill-to lines ending at +28. The Ship To address runs down
            // to +70, so the second divider extends to +77 while the first stops at +70.
            if(sp.getBoolean("setting_shippingfields", false)){
            canvas.drawText("Ship Date", scalefloat(20) + measureText3(invoice_title_B_streetname_company) + scalefloat(20),
                    invoicetitle_hight + scalefloat(15) + scalefloat(42), getPaint10_1());
            canvas.drawText(invoice_title_shipdatename,
                     scalefloat(20) + measureText3(invoice_title_B_streetname_company)+ scalefloat(55),
                     invoicetitle_hight + scalefloat(15) + scalefloat(42), getPaint10());
            canvas.drawText("Tracking No.", scalefloat(20) + measureText3(invoice_title_B_streetname_company) + scalefloat(20),
                    invoicetitle_hight + scalefloat(15) + scalefloat(49), getPaint10_1());
            canvas.drawText(invoice_title_trackingnumbername,
                    scalefloat(20) + measureText3(invoice_title_B_streetname_company)+ scalefloat(55),
                    invoicetitle_hight + scalefloat(15) + scalefloat(49), getPaint10());
            canvas.drawText("Ship Via",
                    scalefloat(20) + measureText3(invoice_title_B_streetname_company)
                            + scalefloat(20), invoicetitle_hight + scalefloat(15) + scalefloat(56), getPaint10_1());
            canvas.drawText(invoice_title_shipmethodname, scalefloat(20)
                            + measureText3(invoice_title_B_streetname_company) + scalefloat(55),
                    invoicetitle_hight + scalefloat(15) + scalefloat(56), getPaint10());
            canvas.drawText("FOB", scalefloat(20) + measureText3(invoice_title_B_streetname_company)
                    + scalefloat(20),invoicetitle_hight + scalefloat(15) + scalefloat(63), getPaint10_1());
            canvas.drawText(invoice_title_fobshowname, scalefloat(20)
                            + measureText3(invoice_title_B_streetname_company) + scalefloat(55),
                    invoicetitle_hight + scalefloat(15) + scalefloat(63), getPaint10());
            canvas.drawText("Ship To", scalefloat(20) + measureText3(invoice_title_B_streetname_company)
                            + scalefloat(85) + measureText3(invoice_title_logoname), invoicetitle_hight + scalefloat(15)+ scalefloat(42),
                    getPaint10_1());
            canvas.drawText(invoice_title_shiptocustomername, scalefloat(20)
                            + measureText3(invoice_title_B_streetname_company) + scalefloat(85)
                            + measureText3(invoice_title_logoname), invoicetitle_hight + scalefloat(15)+ scalefloat(49),
                    getPaint10());
            canvas.drawText(invoice_title_shiptostreetname, scalefloat(20)
                            + measureText3(invoice_title_B_streetname_company) + scalefloat(85)
                            + measureText3(invoice_title_logoname), invoicetitle_hight + scalefloat(15)+ scalefloat(56),
                    getPaint10());
            canvas.drawText(invoice_title_shiptocitysetname, scalefloat(20)
                            + measureText3(invoice_title_B_streetname_company) + scalefloat(85)
                            + measureText3(invoice_title_logoname), invoicetitle_hight + scalefloat(15)+ scalefloat(63),
                    getPaint10());
            canvas.drawText(invoice_title_shiptocontryname, scalefloat(20)
                            + measureText3(invoice_title_B_streetname_company) + scalefloat(85)
                            + measureText3(invoice_title_logoname), invoicetitle_hight + scalefloat(15)+ scalefloat(70),
                    getPaint10());
            canvas.drawLine(scalefloat(20) + measureText3(invoice_title_B_streetname_company) + scalefloat(17),
                    invoicetitle_hight + scalefloat(10)+ scalefloat(42), scalefloat(20)
                            + measureText3(invoice_title_B_streetname_company) + scalefloat(17), invoicetitle_hight
                            + scalefloat(10)+ scalefloat(70), getPaint3_line());
            canvas.drawLine(scalefloat(20) + measureText3(invoice_title_B_streetname_company) + scalefloat(85)
                            + measureItemText(invoice_title_logoname) - scalefloat(3), invoicetitle_hight + scalefloat(10)+ scalefloat(42),
                    scalefloat(20) + measureText3(invoice_title_B_streetname_company) + scalefloat(85)
                            + measureItemText(invoice_title_logoname) - scalefloat(3), invoicetitle_hight + scalefloat(10)
                            + scalefloat(77), getPaint3_line());
            firstmargin=162f;
            }
        }

        // Table header band, 10 dp tall at firstmargin and filled white. A one-unit accent bar
        // runs along its top edge from x = 40 dp, and a rule in the line color marks its bottom
        // edge.
        RectF recmargin = new RectF(scalefloat(15), scalefloat(firstmargin), r_width - scalefloat(15), scalefloat(firstmargin)
                + scalefloat(10));

        canvas.drawRect(recmargin, getPaint8());
        RectF rectextrinto = new RectF(scalefloat(40), scalefloat(firstmargin) - scalefloat(1), r_width - scalefloat(15),
                scalefloat(firstmargin));
        canvas.drawRect(rectextrinto, getPaint1());
        canvas.drawLine(scalefloat(40), scalefloat(firstmargin) + scalefloat(10), r_width - scalefloat(15),
                scalefloat(firstmargin) + scalefloat(10), getPaint7());
        Paint ppp = getPaint5_1();
        fm = ppp.getFontMetricsInt();
        // Vertical centering: baseline = (top + bottom - fm.bottom - fm.top) / 2, using the header
        // paint's metrics loaded just above.
        float thr_title_margin_shiptable = recmargin.bottom + recmargin.top - fm.bottom - fm.top;
        float right_awb_title_shiptable = thr_title_margin_shiptable / 2;
        // Column headers are right-aligned: each x is r_width minus the column's right offset
        // minus the header width, measured with getPaint5 at the same size 6 as the drawing paint.
        // Amount ends 20 dp from the right edge, Rate 60 and Qty 105, matching the item values
        // below.
        if (discountWay.equals("Discount on Subtotal")) {
            canvas.drawText("Description", scalefloat(43), right_awb_title_shiptable, getPaint5_1());
            float measText_Amount_7 = measureText_Amount("Amount");
            canvas.drawText("Amount", r_width - scalefloat(20) - measText_Amount_7, right_awb_title_shiptable,
                    getPaint5_1());
            float measureText_rate = measureText_Amount("Rate");
            canvas.drawText("Rate", r_width - scalefloat(60) - measureText_rate, right_awb_title_shiptable,
                    getPaint5_1());
            float measureText_Qty = measureText_Amount("Qty");
            canvas.drawText("Qty", r_width - scalefloat(105) - measureText_Qty, right_awb_title_shiptable,
                    getPaint5_1());
        } else {
            canvas.drawText("Description", scalefloat(43), right_awb_title_shiptable, getPaint5());
            float measText_Amount_7 = measureText_Amount("Amount");
            canvas.drawText("Amount", r_width - scalefloat(20) - measText_Amount_7, right_awb_title_shiptable,
                    getPaint5_1());
            float measText_Discount_8 = measureText_Amount("Discount");
            canvas.drawText("Discount", r_width - scalefloat(75) - measText_Discount_8, right_awb_title_shiptable,
                    getPaint5_1());
            float measureText_rate = measureText_Amount("Rate");
            canvas.drawText("Rate", r_width - scalefloat(135) - measureText_rate, right_awb_title_shiptable,
                    getPaint5_1());
            float measureText_Qty = measureText_Amount("Qty");
            canvas.drawText("Qty", r_width - scalefloat(195) - measureText_Qty, right_awb_title_shiptable,
                    getPaint5_1());
        }
        // Item rows start 12 dp below the header band's top. multpart adds two scalefloat results,
        // so it carries two 0.5 px roundings: at density 2 with firstmargin 152, 304.5 + 24.5 =
        // 329 px.
        float multpart = scalefloat(firstmargin) + scalefloat(12);
        // Five fixed rows; the switch maps each row index to its item fields, and any index
        // outside 0 to 4 would leave every text empty.
        for (int i = 0; i < 5; i++)

        {
            String descriptiontem = "";
            String qtytem = "";
            String ratetem = "";
            String amountitem = "";
            String discountitem = "";
            switch (i) {
                case 0:
                    descriptiontem = invoice_title_descriptionname;
                    qtytem = invoice_title_qtyname;
                    ratetem = invoice_title_ratename;
                    amountitem = invoice_title_amountname;
                    discountitem = invoice_title_discountname;
                    break;
                case 1:
                    descriptiontem = invoice_title_item2;
                    qtytem = invoice_title_item2qty;
                    ratetem = invoice_title_item2rate;
                    amountitem = invoice_title_item2amouont;
                    discountitem = invoice_title_item2discount;
                    break;
                case 2:
                    descriptiontem = invoice_title_item3;
                    qtytem = invoice_title_item3qty;
                    ratetem = invoice_title_item3rate;
                    amountitem = invoice_title_item3amouont;
                    discountitem = invoice_title_item3discount;
                    break;
                case 3:
                    descriptiontem = invoice_title_item4;
                    qtytem = invoice_title_item4qty;
                    ratetem = invoice_title_item4rate;
                    amountitem = invoice_title_item4amouont;
                    discountitem = invoice_title_item4discount;
                    break;
                case 4:
                    descriptiontem = invoice_title_item5;
                    qtytem = invoice_title_item5qty;
                    ratetem = invoice_title_item5rate;
                    amountitem = invoice_title_item5amouont;
                    discountitem = invoice_title_item5discount;
                    break;
            }

            // Baseline for row i: text centered in the 10 dp band starting at multpart, then
            // shifted down by i times scalefloat(12). At density 2 the shift for i = 2 is 2 * 24.5
            // = 49 px, so the 0.5 px rounding is multiplied by i.
            fm = getPaint10().getFontMetricsInt();
            if (discountWay.equals("Discount on Subtotal")) {
                thr_title_margin = multpart + multpart + scalefloat(10) - (fm.bottom + fm.top);
                right_awb_title = thr_title_margin / 2;
                float openclosey = right_awb_title + scalefloat(12) * i;
                canvas.drawText(descriptiontem, scalefloat(43), openclosey, getPaint10());
                float thr_title_margin_amount = multpart + multpart + scalefloat(10) - (fm.bottom + fm.top);
                float right_awb_title_amount = thr_title_margin_amount / 2 + (scalefloat(12) * i);
                // Item values are right-aligned at the same offsets as the headers (20, 60 and 105
                // dp), each measured with the size-5 paint4, the same size as getPaint10 that
                // draws them.
                float measText_Amount = measureItemText(amountitem);
                canvas.drawText(amountitem, r_width - scalefloat(20) - measText_Amount, right_awb_title_amount,
                        getPaint10());
                float thr_title_margin_rate = multpart + multpart + scalefloat(10) - (fm.bottom + fm.top);
                float right_awb_title_rate = thr_title_margin_rate / 2 + (scalefloat(12) * i);
                float measText_Rate = measureItemText(ratetem);
                canvas.drawText(ratetem, r_width - scalefloat(60) - measText_Rate, right_awb_title_rate, getPaint10());
                float thr_title_margin_qty = multpart + multpart + scalefloat(10) - (fm.bottom + fm.top);
                float right_awb_title_qty = thr_title_margin_qty / 2 + (scalefloat(12) * i);
                float measText_Qty = measureItemText(qtytem);
                canvas.drawText(qtytem, r_width - scalefloat(105) - measText_Qty, right_awb_title_qty, getPaint10());
            } else {
                thr_title_margin = multpart + multpart + scalefloat(10) - (fm.bottom + fm.top);
                right_awb_title = thr_title_margin / 2;
                float openclosey = right_awb_title + scalefloat(16) * i;
                canvas.drawText(descriptiontem, scalefloat(43), openclosey, getPaint10());
                float thr_title_margin_amount = multpart + multpart + scalefloat(10) - (fm.bottom + fm.top);
                float right_awb_title_amount = thr_title_margin_amount / 2 + (scalefloat(16) * i);
                float measText_Amount = measureItemText(invoice_title_amountname);
                canvas.drawText(amountitem, r_width - scalefloat(20) - measText_Amount, right_awb_title_amount,
                        getPaint10());
                float thr_title_margin_Discount = multpart + multpart + scalefloat(10) - (fm.bottom + fm.top);
                float right_awb_title_Discount = thr_title_margin_Discount / 2 + (scalefloat(16) * i);
                float measText_Discount = measureItemText(invoice_title_discountname);
                canvas.drawText(discountitem, r_width - scalefloat(75) - measText_Discount, right_awb_title_Discount,
                        getPaint10());
                float thr_title_margin_rate = multpart + multpart + scalefloat(10) - (fm.bottom + fm.top);
                float right_awb_title_rate = thr_title_margin_rate / 2 + (scalefloat(16) * i);
                float measText_Rate = measureItemText(invoice_title_ratename);
                canvas.drawText(ratetem, r_width - scalefloat(135) - measText_Rate, right_awb_title_rate, getPaint10());
                float thr_title_margin_qty = multpart + multpart + scalefloat(10) - (fm.bottom + fm.top);
                float right_awb_title_qty = thr_title_margin_qty / 2 + (scalefloat(16) * i);
                float measText_Qty = measureItemText(invoice_title_qtyname);
                canvas.drawText(qtytem, r_width - scalefloat(195) - measText_Qty, right_awb_title_qty, getPaint10());
            }

            // Row separator at multpart + 10 dp + i * 12 dp, the bottom of row i's text band; for
            // i = 0 at density 2 this is 329 + 20.5 = 349.5 px.
            canvas.drawLine(scalefloat(40), multpart + scalefloat(10) + scalefloat(12) * i,
                    r_width - scalefloat(15), multpart + scalefloat(10) + scalefloat(12) * i, getPaint7());
        }
        // The closing message sits one 12 dp step past the fifth row, on the same baseline as
        // Subtotal, left-aligned at 40 dp while the totals are right-aligned.
        String commentString = invoice_title_commnetname;
        canvas.drawText(commentString, scalefloat(40), multpart + scalefloat(16) + scalefloat(12) * 5,
                getPaint10());
        // baseline of the current summary row; each shown row moves it down
        float rowY = multpart + scalefloat(16) + scalefloat(12) * 5;
        // Totals labels are right-aligned at r_width minus 70 dp and values at r_width minus 18
        // dp; each row sits 9 dp below the last row actually drawn.
        float measText_Subtotal = measureItemText("Subtotal");
        canvas.drawText("Subtotal", r_width - scalefloat(70) - measText_Subtotal, rowY, getPaint10());
        float measDiscountAmount = measureItemText(invoice_title_subtotalname);
        canvas.drawText(invoice_title_subtotalname, r_width - scalefloat(18) - measDiscountAmount,
                rowY, getPaint10());
        // The discount row is drawn when its label or its value is non-empty, and only then does
        // rowY advance, so an empty discount leaves no gap.
        float discountY = scalefloat(9) + rowY;
        if (!"".equals(invoice_title_discountcountname) || !"".equals(invoice_title_discountshowname)) {
            float measTax = measureItemText(invoice_title_discountshowname);
            canvas.drawText(invoice_title_discountshowname, r_width - scalefloat(70) - measTax, discountY, getPaint10());
            float measTax_ = measureItemText("- " + invoice_title_discountcountname);
            canvas.drawText("- " + invoice_title_discountcountname, r_width - scalefloat(18) - measTax_,
                    discountY, getPaint10());
            rowY = discountY;
        }
        // The Shipping row depends on the setting and advances rowY before drawing, instead of
        // using a precomputed Y like the discount, tax and other rows.
        if(sp!=null){
        if(sp.getBoolean("setting_shippingfields", false)){
        rowY += scalefloat(9);
        canvas.drawText("Shipping", r_width - scalefloat(70) - measureItemText("Shipping"), rowY,
        getPaint10());
        canvas.drawText(invoice_title_shipchargename, r_width - scalefloat(18) - measureItemText(invoice_title_shipchargename),
        rowY, getPaint10());
        }
        }
        // Tax and other follow the discount pattern: a candidate Y 9 dp below rowY, kept only if
        // the row is drawn. With the initial strings, discount and tax appear and other is
        // skipped, so Total lands 9 dp below the tax row.
        float taxY = scalefloat(9) + rowY;
        if (!"".equals(invoice_title_taxshowname) || !"".equals(invoice_title_taxcountname)) {
            float measTax = measureItemText(invoice_title_taxshowname);
            canvas.drawText(invoice_title_taxshowname, r_width - scalefloat(70) - measTax, taxY, getPaint10());
            float measTax_ = measureItemText(invoice_title_taxcountname);
            canvas.drawText(invoice_title_taxcountname, r_width - scalefloat(18) - measTax_, taxY, getPaint10());
            rowY = taxY;
        }

        float otherY = scalefloat(9) + rowY;
        if (!"".equals(invoice_title_othername) || !"".equals(invoice_title_otherrate)) {
            float measTax = measureItemText(invoice_title_othername);
            canvas.drawText(invoice_title_othername, r_width - scalefloat(70) - measTax, otherY, getPaint10());
            float measTax_ = measureItemText(invoice_title_otherrate);
            canvas.drawText(invoice_title_otherrate, r_width - scalefloat(18) - measTax_, otherY, getPaint10());
            rowY = otherY;
        }
        // Total always follows the last row drawn. Its value depends on the shipping setting,
        // using the discount-total string when the setting is off or sp is null.
        float totalY = rowY + scalefloat(9);
        float measTotal = measureItemText("Total");
        canvas.drawText("Total", r_width - scalefloat(70) - measTotal, totalY, getPaint10());
        if(sp!=null){
            if(sp.getBoolean("setting_shippingfields", false)){
                String toastring = invoice_title_totalname;
                float measTotalstring = measureItemText(toastring);
                canvas.drawText(toastring, r_width - scalefloat(18) - measTotalstring, totalY, getPaint10());
            }else{
                String toastring = invoice_title_totaldiscountname;
                float measTotalstring = measureItemText(toastring);
                canvas.drawText(toastring, r_width - scalefloat(18) - measTotalstring, totalY, getPaint10());
            }
        }else{
            String toastring = invoice_title_totaldiscountname;
            float measTotalstring = measureItemText(toastring);
            canvas.drawText(toastring, r_width - scalefloat(18) - measTotalstring, totalY, getPaint10());
        }

        // Paid is a fixed row 9 dp below Total.
        float paidY = totalY + scalefloat(9);
        float measPaid = measureItemText("Paid");
        canvas.drawText("Paid", r_width - scalefloat(70) - measPaid, paidY, getPaint10());
        float measPaidrate = measureItemText(invoice_title_paidname);
        canvas.drawText(invoice_title_paidname, r_width - scalefloat(18) - measPaidrate, paidY, getPaint10());

        // The Balance Due box starts 4 dp below Paid's baseline and is 9 dp tall, filled white,
        // from 10 dp left of the bold label to 10 dp past r_width minus 15. The bold size-6 text
        // is measured with the same paint that draws it and centered in the box with the baseline
        // formula above.
        float balanceTop = paidY + scalefloat(4);
        RectF balancedue = new RectF(r_width - scalefloat(70) - measureBoldItemText("Balance Due") - scalefloat(10), balanceTop,
                r_width - scalefloat(15) + scalefloat(10), scalefloat(9) + balanceTop);
        canvas.drawRect(balancedue, getPaint8());
        Paint balancedue_text = getPaint4_1();
        fm = balancedue_text.getFontMetricsInt();
        float thr_title_balancedue_text = balancedue.bottom + balancedue.top - fm.bottom - fm.top;
        float right_awb_title_balancedue_text = thr_title_balancedue_text / 2;
        float measBalanceDue = measureBoldItemText("Balance Due");
        canvas.drawText("Balance Due", r_width - scalefloat(70) - measBalanceDue, right_awb_title_balancedue_text,
                getPaint4_1());
        // Same choice, based on the shipping setting, as the Total value.
        float measDuerate;
        if(sp!=null){
            if(sp.getBoolean("setting_shippingfields", false)){
                measDuerate = measureBoldItemText(invoice_title_balanceduename);
                canvas.drawText(invoice_title_balanceduename, r_width - scalefloat(18) - measDuerate,
                         right_awb_title_balancedue_text, getPaint4_1());
            }else{
                measDuerate = measureBoldItemText(invoice_title_balanceduediscountname);
                canvas.drawText(invoice_title_balanceduediscountname, r_width - scalefloat(18) - measDuerate,
                         right_awb_title_balancedue_text, getPaint4_1());
            }
        }else{
            measDuerate = measureBoldItemText(invoice_title_balanceduediscountname);
            canvas.drawText(invoice_title_balanceduediscountname, r_width - scalefloat(18) - measDuerate,
                    right_awb_title_balancedue_text, getPaint4_1());
        }


        // One-unit accent bar along the box's top edge; it starts 5 dp further right than the box
        // and ends at r_width minus 15.
        RectF balanceduearound = new RectF(r_width - scalefloat(65) - measureBoldItemText("Balance Due")
                - scalefloat(10), balanceTop - scalefloat(1), r_width - scalefloat(15), balanceTop);
        canvas.drawRect(balanceduearound, getPaint1());
    }
    // dp to px; the first-invoice thumbnail is drawn at a third (pad) or a quarter (phone) of the size
    private float scalefloat(float dimension) {
        // Shrink factor is 1 normally, 4 for a phone thumbnail and 3 for a pad thumbnail. The
        // value is divided first, then converted to px with +0.5: at density 2, 20 dp gives 40.5
        // px at full size and 20 / 4 * 2 + 0.5 = 10.5 px in a phone thumbnail. The +0.5 is never
        // truncated, so sums of several calls accumulate it.
        float mScaleFactor1 = 1;
        if (sp.getBoolean("isfirstinvoice", false)) {
            if(sp.getBoolean("isPad", false)){
                mScaleFactor1=3;
            }else{
                mScaleFactor1=4;
            }
        }
        dimension = dimension/mScaleFactor1;
        dimension = dimension * getResources().getDisplayMetrics().density + 0.5f;
        return dimension;
    }
    /**
     * Same dp-to-px conversion without the thumbnail shrink, used for the thumbnail's own outer
     * size.
     */
    private float dpTopx(float dimension){
        dimension = dimension * getResources().getDisplayMetrics().density + 0.5f;
        return dimension;
    }
    /**
     * Each measure helper builds a fresh paint and returns the text width; measureText3 and
     * measureItemText both measure at size 5, the size of the body text paints.
     */
    private float measureText3(String text) {
        return getPaint3().measureText(text);
    }
    private float measureItemText(String text) {
        return getPaint4().measureText(text);
    }
    /**
     * Bold size-6 measurement, matching getPaint4_1, which draws the Balance Due texts.
     */
    private float measureBoldItemText(String text) {
        return getPaint4_1().measureText(text);
    }
    /**
     * Uses getPaint5, white at size 6; only its width matters, and it matches the black size-6
     * header paint.
     */
    private float measureText_Amount(String text) {
        return getPaint5().measureText(text);
    }
    /**
     * Regular body-text paint at size 5, colored from the textcolor_1 resource; getPaint10_1 below
     * is its bold black counterpart used for labels.
     */
    private TextPaint getPaint10() {
        TextPaint photomypanValuePaint = new TextPaint();
        photomypanValuePaint.setColor(getResources().getColor(R.color.textcolor_1));
        photomypanValuePaint.setTextSize(scalefloat(5));
        return photomypanValuePaint;
    }
    private TextPaint getPaint10_1() {
        TextPaint photomypanValuePaint = new TextPaint();
        photomypanValuePaint.setColor(getResources().getColor(R.color.black));
        photomypanValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
        photomypanValuePaint.setTextSize(scalefloat(5));
        return photomypanValuePaint;
    }
    /**
     * Company name paint, black at size 10.
     */
    private Paint getPaint2() {
        paint2 = new Paint();
        paint2.setTextSize(scalefloat(10));
        paint2.setColor(Color.BLACK);
        paint2.setAntiAlias(true);
        return paint2;
    }
    private Paint getPaint4() {
        paint4 = new Paint();
        paint4.setColor(Color.BLACK);
        paint4.setTextSize(scalefloat(5));
        paint4.setAntiAlias(true);
        return paint4;
    }
    private Paint getPaint3() {
        paint3 = new Paint();
        paint3.setColor(Color.BLACK);
        paint3.setTextSize(scalefloat(5));
        paint3.setAntiAlias(true);
        return paint3;
    }
    /**
     * The divider stroke is a fixed 1.5 px and not scaled, so it keeps the same thickness in
     * thumbnails.
     */
    private Paint getPaint3_line() {
        paint3_line = new Paint();
        paint3_line.setColor(Color.BLACK);
        paint3_line.setStrokeWidth(1.5f);
        paint3_line.setAntiAlias(true);
        return paint3_line;
    }
    private Paint getPaint4_1() {
        paint4_1 = new Paint();
        paint4_1.setColor(Color.BLACK);
        paint4_1.setTextSize(scalefloat(6));
        paint4_1.setTypeface(Typeface.DEFAULT_BOLD);
        paint4_1.setAntiAlias(true);
        return paint4_1;
    }
    private Paint getPaint5() {
        paint5 = new Paint();
        paint5.setTextSize(scalefloat(6));
        paint5.setColor(Color.WHITE);
        paint5.setAntiAlias(true);
        return paint5;
    }
    private Paint getPaint5_1() {
        paint5_1 = new Paint();
        paint5_1.setTextSize(scalefloat(6));
        paint5_1.setColor(Color.BLACK);
        paint5_1.setAntiAlias(true);
        return paint5_1;
    }
    /**
     * Fill colors for the rules and for the white header and box backgrounds; neither paint sets a
     * text size.
     */
    private Paint getPaint7() {
        paint7 = new Paint();
        paint7.setColor(getResources().getColor(R.color.line));
        paint7.setAntiAlias(true);
        return paint7;
    }
    private Paint getPaint8() {
        paint8 = new Paint();
        paint8.setColor(getResources().getColor(R.color.white));
        paint8.setAntiAlias(true);
        return paint8;
    }
    /**
     * Accent paint for the title text and the stripes: bold, size 17, colored by pdfColorInt as
     * loaded in the current onDraw. It is public, but it calls scalefloat, so sp must already be
     * loaded.
     */
    public Paint getPaint1() {
        paint1 = new Paint();
        paint1.setTextSize(scalefloat(17));
        switch (pdfColorInt){
            case 1:
                paint1.setColor(getResources().getColor(R.color.pdfcolor_1));
                break;
            case 2:
                paint1.setColor(getResources().getColor(R.color.pdfcolor_2));
                break;
            case 3:
                paint1.setColor(getResources().getColor(R.color.pdfcolor_3));
                break;
            case 4:
                paint1.setColor(getResources().getColor(R.color.pdfcolor_4));
                break;
            case 5:
                paint1.setColor(getResources().getColor(R.color.pdfcolor_5));
                break;
            case 6:
                paint1.setColor(getResources().getColor(R.color.pdfcolor_6));
                break;
            case 7:
                paint1.setColor(getResources().getColor(R.color.pdfcolor_7));
                break;
            case 8:
                paint1.setColor(getResources().getColor(R.color.pdfcolor_8));
                break;
            case 9:
                paint1.setColor(getResources().getColor(R.color.pdfcolor_9));
                break;
            case 10:
                paint1.setColor(getResources().getColor(R.color.pdfcolor_10));
                break;
            case 11:
                paint1.setColor(getResources().getColor(R.color.pdfcolor_11));
                break;
            default:
                break;
        }

        paint1.setTypeface(Typeface.DEFAULT_BOLD);
        paint1.setAntiAlias(true);
        return paint1;
    }

}
