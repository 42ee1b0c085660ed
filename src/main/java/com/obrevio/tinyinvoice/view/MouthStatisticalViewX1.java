/*
 * Draws a bar chart of monthly totals straight onto the canvas, sized from the screen width rather
 * than from the view's own bounds. setChartData stores the label, value and draft-flag arrays and
 * computes the scale ceiling. onDraw does nothing until setChartData has run; then it draws the
 * grid lines and, for each index from 3 to 12, a coloured bar with a rotated value text, and for
 * indices 4 to 12 a month label under the bar. The draft flag of each bar recolours the shared
 * barPaint and sentTextPaint fields, so a colour carries from one bar to the next within a draw.
 * onMeasure fixes the width from the display metrics.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.obrevio.tinyinvoice.R;

import java.util.Calendar;

import app.util.AppLog;
import app.util.AppUtils;

/**
 * The chart lays out one group per entry of monthLabels, but the loop in onDraw reads values,
 * monthLabels and draftFlags at fixed indices 3 to 12. All three arrays must therefore hold at
 * least 13 entries when setChartData gives them.
 */
@Deprecated
public class MouthStatisticalViewX1 extends View {

    // 数据数组
    private double[] values;
    /**
     * Only indices 4 to 12 are drawn as text; the first label of each state (draft or sent) gets a
     * year appended during onDraw.
     */
    private String[] monthLabels;
    /**
     * An element equal to "1" marks that bar as a draft; any other string counts as sent, and a
     * null element throws when onDraw calls equals on it.
     */
    private String[] draftFlags;
    /**
     * Loaded in the constructors and read in onDraw for the "is_long_screen" key.
     */
    private SharedPreferences prefs;
    // 最大值
    private double maxValue;
    private double defaultMaxValue = 1200.0;
    float monthTotal = 0;
    float yearTotal = 0;
    int selectedIndex = 0;

    /**
     * Concatenated in front of every formatted value, so a null prefix shows up as the literal
     * text "null" by Java string concatenation.
     */
    private String valuePrefix;

    // 画笔
    private Paint gridPaint = new Paint();
    /**
     * Created with a 10dp text size in init, but onDraw resets it to 9dp, centre alignment and
     * grey before any label is drawn.
     */
    private Paint monthLabelPaint = new Paint();
    /**
     * Null until init runs; onDraw sets its size before the bar loop, and measureWhite relies on
     * that size to measure every value text.
     */
    private Paint whiteTextPaint ;
    /**
     * Its colour is switched between draft and sent for each bar, so onDraw resets it to the sent
     * colour at the start of every draw.
     */
    private Paint sentTextPaint ;
    /**
     * Shares the per-bar colour switching with sentTextPaint; the fill style set in onDraw makes
     * drawRect paint solid bars.
     */
    private Paint barPaint;
    /**
     * Used when the view is built in code; like the XML constructor it opens the private
     * "tinyinvoice" preferences and must call init, since onDraw sets properties on paints that
     * only init creates.
     */
    public MouthStatisticalViewX1(Context context) {
        super(context);
        prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        init();
    }

    /**
     * Used when the view is inflated from a layout; attrs are passed to the superclass only and
     * are not read here.
     */
    public MouthStatisticalViewX1(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        init();
    }

    /**
     * Sets what onDraw draws: the month labels, totals and draft flags (13 each) and the value
     * prefix. Bars are scaled to the largest total rounded up to a chart ceiling.
     */
    public void setChartData(String[] monthLabels, double[] values, String valuePrefix, String[] draftFlags) {
        this.monthLabels = monthLabels;
        this.values = values;
        this.valuePrefix = valuePrefix;
        this.draftFlags = draftFlags;
        // Starting from 0 means an empty array, or one with only negative values, gives 0 before
        // rounding.
        double max = 0;
        for (double value : values) {
            max = Math.max(max, value);
        }
        // The double maximum is narrowed to float for the rounding call. Nothing here requests a
        // redraw, so new data appears on the next draw of the view.
        maxValue = AppUtils.roundUpChartMax((float) max);
    }

    /**
     * Returns the advance width of the text at the paint's current size, e.g. the horizontal space
     * a formatted total takes.
     */
    public static float textWidth(Paint paint, String text) {
        return paint.measureText(text);
    }
    /**
     * FontMetrics.ascent is negative, so descent minus ascent adds both magnitudes to give the
     * full line height without extra leading.
     */
    public static float textHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }


    /**
     * Both the white and the coloured value paints use a 9dp size, so this one measurement serves
     * whichever paint ends up drawing the text.
     */
    private float measureWhite(String text) {
        return whiteTextPaint.measureText(text);
    }

    /**
     * The 0.5 is added but the result is not truncated, so each size stays half a pixel above the
     * exact product: at density 2.0, dp(10) gives 20.5 and dp(30) gives 60.5.
     */
    public float dp(float dpValue) {
        return (float) (dpValue * (getResources().getDisplayMetrics().density) + 0.5f);
    }
    /**
     * Runs from both constructors before any draw. It only allocates the three paints; their text
     * size, alignment and colour are set fresh in onDraw each time.
     */
    private void init() {
        gridPaint.setColor(Color.LTGRAY);

        gridPaint.setTextAlign(Paint.Align.CENTER);

        monthLabelPaint.setTextSize(dp(10));

        whiteTextPaint = new Paint();

        sentTextPaint = new Paint();

        barPaint = new Paint();
    }

    /**
     * Builds a new paint on every call, and onDraw calls it once per grid line. Only colour,
     * anti-alias and the 1dp stroke affect drawLine; the text settings have no effect on lines.
     */
    private Paint  getLine_small(){
        Paint paint =  new Paint();
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(dp(1));
        paint.setTextSize(dp(1.5f));
        paint.setColor(Color.LTGRAY);

        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * With a nonzero angle the canvas is turned about (x, y), so the anchor stays put while the
     * text direction turns. At -90 degrees a right-aligned string reads upward and ends at y,
     * filling the span from y down to y plus its width, with the glyphs lying toward smaller x.
     */
    void drawRotatedText(Canvas canvas, String text, float x, float y, Paint paint, float degrees) {
        // Skipping the rotation at zero degrees avoids two matrix changes for horizontal text.
        if (degrees != 0) canvas.rotate(degrees, x, y);
        canvas.drawText(text, x, y, paint);
        // The reverse rotation about the same pivot must run before the next draw, or every later
        // drawing call would stay turned by the same angle.
        if (degrees != 0) canvas.rotate(-degrees, x, y); // 恢复未旋转状态
    }
    /**
     * Allocates a TextPaint, a Calendar and one Paint per grid line on every draw, which is why
     * the lint check is suppressed. Layout rests on a running example used below: density 2.0,
     * widthPixels 1080 and 13 labels give groupWidth 67.0, barWidth about 38.29 and a bar bottom
     * at 801.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // setChartData assigns all three arrays together, so a non-null monthLabels means it has
        // run. Until then nothing is drawn, not even the grid.
        if (monthLabels==null) return;
        // Layout uses the full display width rather than the view's measured width; 1080 pixels at
        // density 2.0 leaves _width = 1080 - 48.5 = 1031.5.
        int width = getResources().getDisplayMetrics().widthPixels;
        float _width = width - dp(24);
        float total_height;
        float _height;

        if(prefs.getBoolean("is_long_screen", false)){
            int heights = getResources().getDisplayMetrics().heightPixels;
            total_height = dp(480);
            _height = dp(34);
        }else{
            int heights = getResources().getDisplayMetrics().heightPixels;
            total_height = dp(490);
            _height = dp(34);
        }

        // At density 2.0 this is 400.5 pixels, and chart_height takes the same value; the bars use
        // twice that height.
        float  top_height = dp(200);


        float chart_height = top_height - dp(0);



        // ==== 网格 ====
        float h = (top_height - dp(20))/5;
        // 32 + 16 gives a 48dp inset, so grid lines run from 96.5 to _width - 32.5 = 999 pixels in
        // the running example.
        float lineleft = dp(32.0f + 16);
        float lineright = _width - dp(16);
        AppLog.logDebug("lineright:"+_width);

        // The baseline sits 30dp above chart_height while the four lines above it are offset by
        // 35dp plus k*h. With h = (400.5 - 40.5) / 5 = 72 they fall at y 340, 258, 186, 114 and
        // 42.
        canvas.drawLine(lineleft, chart_height - dp(30),lineright, chart_height - dp(30), getLine_small());          // 基准线
        canvas.drawLine(lineleft, chart_height - h - dp(35),lineright, chart_height - h - dp(35), getLine_small());    // 网格线
        canvas.drawLine(lineleft, chart_height - 2*h - dp(35),lineright, chart_height - 2*h - dp(35), getLine_small());
        canvas.drawLine(lineleft, chart_height - 3*h - dp(35),lineright, chart_height - 3*h - dp(35), getLine_small());
        canvas.drawLine(lineleft, chart_height - 4*h - dp(35),lineright, chart_height - 4*h - dp(35), getLine_small());
        // The axis sits at x = dp(16), left of where the grid lines start, and runs from the top
        // of the canvas to chart_height.
        canvas.drawLine(dp(16), 0,dp(16), chart_height,getLine_small());                    // Y轴


        TextPaint mouthMoney = new TextPaint();
        mouthMoney.setTextSize(dp(10));
        mouthMoney.setColor(getResources().getColor(R.color.reports_coarseline));

        float mouthMoney_x= (dp(16));
        float mouthMoney_y = 0;
        float mouthMoney_width = dp(16)+dp(30);


        float mouthMoney_height= chart_height - 4*h - dp(35)-textHeight(mouthMoney);
        if (textWidth(mouthMoney,AppUtils.formatTotal(monthTotal)) > dp(30)) {
            AppLog.logDebug("mouthMoney_height2:"+monthTotal);
            RectF rectf = new RectF(mouthMoney_x,mouthMoney_height,mouthMoney_width,mouthMoney_y);
        }else{
            AppLog.logDebug("mouthMoney_height22222:"+monthTotal);
            RectF rectf = new RectF(mouthMoney_x+dp(30)-textWidth(mouthMoney,AppUtils.formatTotal(monthTotal)),mouthMoney_height,mouthMoney_width,mouthMoney_y);

        }


        // Label settings are reapplied on every draw, so the 10dp size from init never reaches the
        // screen.
        monthLabelPaint.setTextAlign(Paint.Align.CENTER);
        monthLabelPaint.setTextSize(dp(9));
        monthLabelPaint.setColor(Color.parseColor("#838383"));
        monthLabelPaint.setAntiAlias(true);
        monthLabelPaint.setStyle(Paint.Style.FILL);


        // Right alignment is needed for the rotated value texts: drawRotatedText then places the
        // end of the text at the given anchor.
        whiteTextPaint.setTextAlign(Paint.Align.RIGHT);
        whiteTextPaint.setTextSize(dp(9));
        whiteTextPaint.setColor(getResources().getColor(R.color.white));
        whiteTextPaint.setAntiAlias(true);
        whiteTextPaint.setStyle(Paint.Style.FILL);


        // The colour is reset here because the previous draw may have left the draft colour from
        // its last bar.
        sentTextPaint.setTextAlign(Paint.Align.RIGHT);
        sentTextPaint.setTextSize(dp(9));
        sentTextPaint.setColor(getResources().getColor(R.color.sent));
        sentTextPaint.setAntiAlias(true);
        sentTextPaint.setStyle(Paint.Style.FILL);


        // Same reset as sentTextPaint; the first bar then recolours it from its own flag.
        barPaint.setTextAlign(Paint.Align.RIGHT);
        barPaint.setAntiAlias(true);
        barPaint.setColor(getResources().getColor(R.color.sent));
        barPaint.setStyle(Paint.Style.FILL);


        // 按月均分
        float groupWidth = (_width-dp(80)) / monthLabels.length;
        // A bar takes 4/7 of a group; the rest of the group, plus a step of groupWidth/28 per
        // index, is spacing. In the example the pitch is 67 + 2.39 = 69.39 pixels and the gap
        // between bars about 31.1.
        float barWidth = groupWidth*4/7;

        int sequenceIndex = 0;
        Calendar calendar = Calendar.getInstance();
        // Read from the device clock on every draw; draft labels show the year before this one,
        // sent labels this year.
        int currentYear = calendar.get(Calendar.YEAR);

        TextPaint textValue = new TextPaint();
        textValue.setTextSize(dp(9));
        textValue.setColor(Color.parseColor("#838383"));

        // 每种状态（草稿/已发送）的第一个月份标签后附加年份
        int repeatSent = 0;
        // Both flags are local, so the first-of-state year marking starts over on every draw.
        int repeatDraft = 0;
        // Each branch hard-codes its own index into the arrays, so the arrays must hold at least
        // 13 elements regardless of this loop's bounds.
        for ( sequenceIndex  = 3;sequenceIndex < 13;sequenceIndex++) {
            // Read before the branch so a year can be appended to it; only indices 4 to 12 ever
            // draw it.
            String label = monthLabels[sequenceIndex];
            if (sequenceIndex == 0){
                if(draftFlags[0].equals("1")){
                    barPaint.setColor(getResources().getColor(R.color.draft));
                    sentTextPaint.setColor(getResources().getColor(R.color.draft));
                    if(repeatDraft==0){
                        repeatDraft=1;
                    }

                }else {
                    barPaint.setColor(getResources().getColor(R.color.sent));
                    sentTextPaint.setColor(getResources().getColor(R.color.sent));
                    if(repeatSent==0){
                        repeatSent=1;
                    }
                }
                float left = dp(30) ;
                float top = (float) (chart_height*2 * (1 - (values[0] / maxValue)));
                float right = left + barWidth;
                float bottom = chart_height*2;
                canvas.drawRect(left, top, right, bottom, barPaint);
                String testNumner1 = (String) (valuePrefix + AppUtils.formatValue(values[0]));
                float testNumber1_numberHeight = measureWhite(testNumner1);
                if(testNumber1_numberHeight+dp(4)+chart_height*2 - (float) (chart_height*2 * (1 - (values[0] / maxValue))) > chart_height*2  ){

                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[0]),dp(30)+barWidth/2+dp(3),
                            (float) (chart_height*2 * (1 - (values[0] / maxValue)))+dp(4),whiteTextPaint,-90f);

                }else{
                    if(values[0]>=0){
                        String testNumner = (String) (valuePrefix + AppUtils.formatValue(values[0]));
                        float testNumber_numberHeight = measureWhite(testNumner);

                        drawRotatedText(canvas, valuePrefix + AppUtils.formatValue(values[0]),
                                dp(30)+barWidth/2+dp(3), (float) (chart_height*2 * (1 - (values[0] / maxValue)))-testNumber_numberHeight-dp(4), sentTextPaint, -90f);
                    }
                }
            }else if ( sequenceIndex == 1){

                if(draftFlags[1].equals("1")){
                    barPaint.setColor(getResources().getColor(R.color.draft));
                    sentTextPaint.setColor(getResources().getColor(R.color.draft));
                    if(repeatDraft==0){
                        label = label+"\n"+(currentYear-1);
                        repeatDraft=1;
                    }

                }else {
                    barPaint.setColor(getResources().getColor(R.color.sent));
                    sentTextPaint.setColor(getResources().getColor(R.color.sent));
                    if(repeatSent==0){
                        label = label+"\n"+(currentYear);
                        repeatSent=1;
                    }

                }
                // 标签
                barWidth = groupWidth*4/7;
                float reprate1 = barWidth/2;
                float reprate2 = 1*groupWidth+reprate1;
                float reprate3 = groupWidth/28*1;
                canvas.drawText(label, dp(30)+reprate2+reprate3, chart_height * 2+dp(10), monthLabelPaint);
                float left = dp(30)  + groupWidth+reprate3;
                float top = (float) (chart_height*2 * (1 - (values[1] / maxValue)));
                float right = groupWidth + barWidth + dp(30) + reprate3;
                float bottom = chart_height*2;
                String testNumner1 = (String) (valuePrefix + AppUtils.formatValue(values[1]));
                float testNumber1_numberHeight = measureWhite(testNumner1);
                canvas.drawRect(left, top, right, bottom, barPaint);
                if(testNumber1_numberHeight+dp(4)+chart_height*2 - (float) (chart_height*2 * (1 - (values[1] / maxValue))) > chart_height*2  ){

                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[1]),dp(30)+groupWidth+reprate3+reprate1+dp(3)
                            ,(float) (chart_height * 2 * (1 - (values[1] / maxValue)))+dp(4),whiteTextPaint,-90f);

                }else{
                    if(values[1]>=0) {
                        String testNumner = (String) (valuePrefix + AppUtils.formatValue(values[1]));
                        float testNumber_numberHeight = measureWhite(testNumner);
                        drawRotatedText(canvas, valuePrefix + AppUtils.formatValue(values[1]),
                                dp(30) + groupWidth + reprate3 + reprate1 + dp(3), (float) (chart_height * 2 * (1 - (values[1] / maxValue))) - testNumber_numberHeight - dp(4), sentTextPaint, -90f);
                    }
                }
            }else if ( sequenceIndex == 2){
                if(draftFlags[2].equals("1")){
                    barPaint.setColor(getResources().getColor(R.color.draft));
                    sentTextPaint.setColor(getResources().getColor(R.color.draft));
                    if(repeatDraft==0){
                        label = label+"\n"+(currentYear-1);
                        repeatDraft=1;
                    }

                }else {
                    barPaint.setColor(getResources().getColor(R.color.sent));
                    sentTextPaint.setColor(getResources().getColor(R.color.sent));
                    if(repeatSent==0){
                        label = label+"\n"+(currentYear);
                        repeatSent=1;
                    }

                }
                // 标签
                float reprate11 = groupWidth*2 ;
                float reprate1 = barWidth/2;
                float reprate5 = reprate11 + reprate1;
                float reprate2 = dp(30) +reprate5;
                float reprate3 = groupWidth/28*2;
                canvas.drawText(label, reprate2+reprate3, chart_height * 2+dp(10), monthLabelPaint);
                float left = dp(30) + reprate11 + reprate3;
                float top = (float) (chart_height*2 * (1 - (values[2] / maxValue)));
                float right = barWidth + reprate11 + dp(30) + reprate3;
                float bottom = chart_height*2;
                String testNumner1 = (String) (valuePrefix + AppUtils.formatValue(values[2]));
                float testNumber1_numberHeight = measureWhite(testNumner1);
                canvas.drawRect(left, top, right, bottom, barPaint);
                if(testNumber1_numberHeight+dp(4)+chart_height*2 - (float) (chart_height*2 * (1 - (values[2] / maxValue))) > chart_height*2  ){

                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[2]),dp(30)+reprate11+reprate3+reprate1+dp(3)
                            ,(float) (chart_height * 2 * (1 - (values[2] / maxValue)))+dp(4),whiteTextPaint,-90f);

                }else{
                    if(values[2]>=0) {
                        String testNumner = (String) (valuePrefix + AppUtils.formatValue(values[2]));
                        float testNumber_numberHeight = measureWhite(testNumner);

                        drawRotatedText(canvas, valuePrefix + AppUtils.formatValue(values[2]),
                                dp(30) + reprate11 + reprate3 + reprate1 + dp(3), (float) (chart_height * 2 * (1 - (values[2] / maxValue))) - testNumber_numberHeight - dp(4), sentTextPaint, -90f);
                    }
                }
            }else if ( sequenceIndex ==3){
                // equals is called on the array element, so a null flag at index 3 throws here
                // before anything of this bar is drawn.
                if(draftFlags[3].equals("1")){
                    barPaint.setColor(getResources().getColor(R.color.draft));
                    sentTextPaint.setColor(getResources().getColor(R.color.draft));
                    // Index 3 claims the first-of-state slot without changing its label and draws
                    // no label, so the year goes to the first later bar whose state differs from
                    // index 3's.
                    if(repeatDraft==0){
                        repeatDraft=1;
                    }

                }else {
                    barPaint.setColor(getResources().getColor(R.color.sent));
                    sentTextPaint.setColor(getResources().getColor(R.color.sent));
                    if(repeatSent==0){
                        repeatSent=1;
                    }

                }
                // Each bar's left edge is dp(30) + k*groupWidth + k*groupWidth/28; for k = 3 that
                // is 60.5 + 201 + 7.18 = 268.68, with the right edge at 306.96.
                float reprate11 = groupWidth*3  ;
                float reprate2 = dp(30)+reprate11;
                float reprate3 = groupWidth/28*3;
                float left = reprate2 + reprate3;
                // Bars grow up from chart_height*2: with 801 as bottom, maxValue 1200 and a value
                // of 300, top = 801 * 0.75 = 600.75, a bar 200.25 pixels tall. A value equal to
                // maxValue reaches y 0.
                float top = (float) (chart_height*2 * (1 - (values[3] / maxValue)));
                float right = reprate11 + barWidth+dp(30)+reprate3;
                float bottom = chart_height*2;
                // Drawn before the value text so a white value placed inside the bar lands on top
                // of the fill.
                canvas.drawRect(left, top, right, bottom, barPaint);

                String testNumber_initData = (String) (valuePrefix + AppUtils.formatValue(values[3]));
                // This is the text width, which becomes a vertical extent once the text is drawn
                // at -90 degrees.
                float testNumber_numberHeight_Three = measureWhite(testNumber_initData);

                // The test reduces to width + dp(4) > top: there is not enough room between the
                // canvas top and the bar for the text plus a 4dp gap. A 50 pixel text over a bar
                // at top 600.75 fits above; a full-height bar gets it inside.
                if(testNumber_numberHeight_Three+dp(4)+chart_height*2 - (float) (chart_height*2 * (1 - (values[3] / maxValue))) > chart_height*2  ){

                    // Inside the bar the text ends 4dp below the bar top and runs down from there
                    // in white; the extra dp(3) on x shifts the rotated glyphs, which lie left of
                    // the anchor, toward the bar centre.
                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[3]),dp(30)+reprate11+reprate3+barWidth/2+dp(3)
                            ,(float) (chart_height * 2 * (1 - (values[3] / maxValue)))+dp(4),whiteTextPaint,-90f);

                }else{
                    // A negative value puts top below the bar bottom, so the fit test fails and
                    // this check leaves that bar without any value text.
                    if(values[3]>=0) {
                        drawRotatedText(canvas, valuePrefix + AppUtils.formatValue(values[3]),
                                dp(30) + reprate11 + reprate3 + barWidth / 2 + dp(3), (float) (chart_height * 2 * (1 - (values[3] / maxValue))) - testNumber_numberHeight_Three - dp(4), sentTextPaint, -90f);
                    }
                }
            }else if ( sequenceIndex ==4){
                // From index 4 on, each branch also draws its label, so this is the first bar that
                // can carry a year.
                if(draftFlags[4].equals("1")){
                    barPaint.setColor(getResources().getColor(R.color.draft));
                    sentTextPaint.setColor(getResources().getColor(R.color.draft));
                    if(repeatDraft==0){
                        // The first draft bar gets the previous year on a new line, e.g. a draft
                        // at index 4 with year Y gets its label plus "\n" plus Y-1.
                        label = label+"\n"+(currentYear-1);
                        repeatDraft=1;
                    }

                }else {
                    barPaint.setColor(getResources().getColor(R.color.sent));
                    sentTextPaint.setColor(getResources().getColor(R.color.sent));
                    if(repeatSent==0){
                        // The first sent bar gets the current year instead; every later bar of the
                        // same state keeps its plain label.
                        label = label+"\n"+(currentYear);
                        repeatSent=1;
                    }

                }
                float reprate11 = groupWidth*4 ;
                float reprate55 = barWidth/2;
                float reprate1 = reprate11 + reprate55;
                float reprate2 = dp(30) +reprate1;
                // For k = 4 the extra step is 4 * 67/28 = 9.57, so the bar spans 338.07 to 376.36.
                float reprate3 = groupWidth/28*4;
                // monthLabelPaint is centre-aligned, so x at left + barWidth/2 (357.21 here)
                // centres the label under the bar; y is 10dp below the bar bottom, i.e. 821.5.
                canvas.drawText(label, reprate2+reprate3, chart_height * 2+dp(10), monthLabelPaint);
                float left = dp(30) +reprate11+reprate3;
                float top = (float) (chart_height*2 * (1 - (values[4] / maxValue)));
                float right = barWidth + reprate11 + dp(30) + reprate3;
                float bottom = chart_height*2;
                String testNumber_initData = (String) (valuePrefix + AppUtils.formatValue(values[4]));
                float testNumber_numberHeight_Three = measureWhite(testNumber_initData);

                canvas.drawRect(left, top, right, bottom, barPaint);
                // The same room-above test as index 3, using the width measured with
                // whiteTextPaint.
                if(testNumber_numberHeight_Three+dp(4)+chart_height*2 - (float) ((chart_height * 2 * (1 - (values[4] / maxValue)))) > chart_height*2  ){

                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[4]),dp(30)+reprate11+reprate3+reprate55+dp(3)
                            ,(float) (chart_height * 2 * (1 - (values[4] / maxValue)))+dp(4),whiteTextPaint,-90f);

                }else{
                    if(values[4]>=0) {
                        drawRotatedText(canvas, valuePrefix + AppUtils.formatValue(values[4]),
                                dp(30) + reprate11 + reprate3 + reprate55 + dp(3), (float) (chart_height * 2 * (1 - (values[4] / maxValue))) - testNumber_numberHeight_Three - dp(4), sentTextPaint, -90f);
                    }
                }
            }else if ( sequenceIndex ==5){
                if(draftFlags[5].equals("1")){
                    barPaint.setColor(getResources().getColor(R.color.draft));
                    sentTextPaint.setColor(getResources().getColor(R.color.draft));
                    if(repeatDraft==0){
                        label = label+"\n"+(currentYear-1);
                        repeatDraft=1;
                    }

                }else {
                    barPaint.setColor(getResources().getColor(R.color.sent));
                    sentTextPaint.setColor(getResources().getColor(R.color.sent));
                    if(repeatSent==0){
                        label = label+"\n"+(currentYear);
                        repeatSent=1;
                    }

                }
                float reprate11 = groupWidth*5 ;
                // groupWidth*4/7/2 equals barWidth/2, since barWidth keeps the value set before
                // the loop.
                float reprate55 = groupWidth*4/7/2;
                float reprate1 = reprate11 + reprate55;
                float reprate2 = dp(30) +reprate1;
                // For k = 5 the step is 11.96, giving a left edge of 60.5 + 335 + 11.96 = 407.46
                // and a right edge of 445.75.
                float reprate3 = groupWidth/28*5;
                // The label centre in the example is 407.46 + 19.14 = 426.6, 10dp below the bar
                // bottom.
                canvas.drawText(label, reprate2+reprate3, chart_height * 2 + dp(10), monthLabelPaint);
                float left = dp(30) +reprate11+reprate3;
                float top = (float) (chart_height*2 * (1 - (values[5] / maxValue)));
                float right = barWidth + reprate11 + dp(30) + reprate3;
                float bottom = chart_height*2;
                canvas.drawRect(left, top, right, bottom, barPaint);
                String testNumber_initData = (String) (valuePrefix + AppUtils.formatValue(values[5]));
                float testNumber_numberHeight_Three = measureWhite(testNumber_initData);
                // When this test picks the inside placement, the white text covers the bar from
                // 4dp below its top downward.
                if(testNumber_numberHeight_Three+dp(4)+chart_height*2 - (float) ((chart_height * 2 * (1 - (values[5] / maxValue)))) > chart_height*2  ){
                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[5]),dp(30)+reprate11+reprate3+reprate55+dp(3)
                            ,(float) (chart_height * 2 * (1 - (values[5] / maxValue)))+dp(4),whiteTextPaint,-90f);

                }else{
                    // The else branch only draws for non-negative values; zero gives top = 801, so
                    // the coloured text sits just above the baseline.
                    if(values[5]>=0) {
                        drawRotatedText(canvas, valuePrefix + AppUtils.formatValue(values[5]),
                                dp(30) + reprate11 + reprate3 + reprate55 + dp(3), (float) (chart_height * 2 * (1 - (values[5] / maxValue))) - testNumber_numberHeight_Three - dp(4), sentTextPaint, -90f);
                    }
                }
            }else if ( sequenceIndex ==6){
                if(draftFlags[6].equals("1")){
                    barPaint.setColor(getResources().getColor(R.color.draft));
                    sentTextPaint.setColor(getResources().getColor(R.color.draft));
                    if(repeatDraft==0){
                        label = label+"\n"+(currentYear-1);
                        repeatDraft=1;
                    }

                }else {
                    barPaint.setColor(getResources().getColor(R.color.sent));
                    sentTextPaint.setColor(getResources().getColor(R.color.sent));
                    if(repeatSent==0){
                        label = label+"\n"+(currentYear);
                        repeatSent=1;
                    }

                }
                float reprate11 = groupWidth*6 ;
                float reprate55 = groupWidth*4/7/2;
                float reprate1 = reprate11 + reprate55;
                float reprate2 = dp(30) +reprate1;
                // For k = 6 the step is 14.36, so the bar starts at 476.86 and ends at 515.14 in
                // the example.
                float reprate3 = groupWidth/28*6;
                // The label's centre is 476.86 + 19.14 = 496.0.
                canvas.drawText(label, reprate2+reprate3, chart_height * 2 + dp(10), monthLabelPaint);
                float left = dp(30) +reprate11+reprate3;
                float top = (float) (chart_height*2 * (1 - (values[6] / maxValue)));
                float right = barWidth + reprate11 + dp(30) + reprate3;
                float bottom = chart_height*2;
                canvas.drawRect(left, top, right, bottom, barPaint);
                String testNumber_initData = (String) (valuePrefix + AppUtils.formatValue(values[6]));
                float testNumber_numberHeight_Three = measureWhite(testNumber_initData);
                // The fit test compares against the canvas top, not the bar height, so a short bar
                // can still carry its text inside if it is near the top.
                if(testNumber_numberHeight_Three+dp(4)+chart_height*2 - (float) ((chart_height * 2 * (1 - (values[6] / maxValue)))) > chart_height*2  ){

                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[6]),dp(30)+reprate11+reprate3+reprate55+dp(3)
                            ,(float) (chart_height * 2 * (1 - (values[6] / maxValue)))+dp(4),whiteTextPaint,-90f);

                }else{
                    if(values[6]>=0) {

                        drawRotatedText(canvas, valuePrefix + AppUtils.formatValue(values[6]),
                                dp(30) + reprate11 + reprate3 + reprate55 + dp(3), (float) (chart_height * 2 * (1 - (values[6] / maxValue))) - testNumber_numberHeight_Three - dp(4), sentTextPaint, -90f);
                    }
                }
            }else if ( sequenceIndex ==7){
                if(draftFlags[7].equals("1")){
                    barPaint.setColor(getResources().getColor(R.color.draft));
                    sentTextPaint.setColor(getResources().getColor(R.color.draft));
                    if(repeatDraft==0){
                        label = label+"\n"+(currentYear-1);
                        repeatDraft=1;
                    }

                }else {
                    barPaint.setColor(getResources().getColor(R.color.sent));
                    sentTextPaint.setColor(getResources().getColor(R.color.sent));
                    if(repeatSent==0){
                        label = label+"\n"+(currentYear);
                        repeatSent=1;
                    }

                }
                float reprate11 = groupWidth*7 ;
                float reprate55 = groupWidth*4/7/2;
                float reprate1 = reprate11 + reprate55;
                float reprate2 = dp(30) +reprate1;
                // For k = 7 the step is 16.75, placing the left edge at 60.5 + 469 + 16.75 =
                // 546.25.
                float reprate3 = groupWidth/28*7;
                canvas.drawText(label, reprate2+reprate3, chart_height * 2 + dp(10), monthLabelPaint);
                float left = dp(30) +reprate11+reprate3;
                float top = (float) (chart_height*2 * (1 - (values[7] / maxValue)));
                float right = barWidth + reprate11 + dp(30) + reprate3;
                float bottom = chart_height*2;
                canvas.drawRect(left, top, right, bottom, barPaint);
                String testNumber_initData = (String) (valuePrefix + AppUtils.formatValue(values[7]));
                float testNumber_numberHeight_Three = measureWhite(testNumber_initData);
                // The coloured above-bar text uses the colour this bar's flag just set on
                // sentTextPaint.
                if(testNumber_numberHeight_Three+dp(4)+chart_height*2 - (float) ((chart_height * 2 * (1 - (values[7] / maxValue)))) > chart_height*2  ){

                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[7]),dp(30)+reprate11+reprate3+reprate55+dp(3)
                            ,(float) (chart_height * 2 * (1 - (values[7] / maxValue)))+dp(4),whiteTextPaint,-90f);

                }else{
                    if(values[7]>=0) {
                        drawRotatedText(canvas, valuePrefix + AppUtils.formatValue(values[7]),
                                dp(30) + reprate11 + reprate3 + reprate55 + dp(3), (float) (chart_height * 2 * (1 - (values[7] / maxValue))) - testNumber_numberHeight_Three - dp(4), sentTextPaint, -90f);
                    }
                }
            }else if ( sequenceIndex ==8){
                if(draftFlags[8].equals("1")){
                    barPaint.setColor(getResources().getColor(R.color.draft));
                    sentTextPaint.setColor(getResources().getColor(R.color.draft));
                    if(repeatDraft==0){
                        label = label+"\n"+(currentYear-1);
                        repeatDraft=1;
                    }

                }else {
                    barPaint.setColor(getResources().getColor(R.color.sent));
                    sentTextPaint.setColor(getResources().getColor(R.color.sent));
                    if(repeatSent==0){
                        label = label+"\n"+(currentYear);
                        repeatSent=1;
                    }

                }
                float reprate11 = groupWidth*8 ;
                float reprate55 = groupWidth*4/7/2;
                float reprate1 = reprate11 + reprate55;
                float reprate2 = dp(30) +reprate1;
                // For k = 8 the step is 19.14, so the left edge is at 615.64 and the label centre
                // at 634.78.
                float reprate3 = groupWidth/28*8;
                canvas.drawText(label, reprate2+reprate3, chart_height * 2 + dp(10), monthLabelPaint);
                float left = dp(30) +reprate11+reprate3;
                float top = (float) (chart_height*2 * (1 - (values[8] / maxValue)));
                float right = barWidth + reprate11 + dp(30) + reprate3;
                float bottom = chart_height*2;
                canvas.drawRect(left, top, right, bottom, barPaint);

                String testNumber_initData = (String) (valuePrefix + AppUtils.formatValue(values[8]));
                float testNumber_numberHeight_Three = measureWhite(testNumber_initData);

                // The inside placement applies whenever width + dp(4) exceeds top, e.g. top 40
                // with a 45 pixel text.
                if(testNumber_numberHeight_Three+dp(4)+chart_height*2 - (float) ((chart_height * 2 * (1 - (values[8] / maxValue)))) > chart_height*2  ){

                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[8]),dp(30)+reprate11+reprate3+reprate55+dp(3)
                            ,(float) (chart_height * 2 * (1 - (values[8] / maxValue)))+dp(4),whiteTextPaint,-90f);

                }else{
                    if(values[8]>=0) {
                        drawRotatedText(canvas, valuePrefix + AppUtils.formatValue(values[8]),
                                dp(30) + reprate11 + reprate3 + reprate55 + dp(3), (float) (chart_height * 2 * (1 - (values[8] / maxValue))) - testNumber_numberHeight_Three - dp(4), sentTextPaint, -90f);
                    }
                }
            }else if ( sequenceIndex ==9){
                if(draftFlags[9].equals("1")){
                    barPaint.setColor(getResources().getColor(R.color.draft));
                    sentTextPaint.setColor(getResources().getColor(R.color.draft));
                    if(repeatDraft==0){
                        label = label+"\n"+(currentYear-1);
                        repeatDraft=1;
                    }

                }else {
                    barPaint.setColor(getResources().getColor(R.color.sent));
                    sentTextPaint.setColor(getResources().getColor(R.color.sent));
                    if(repeatSent==0){
                        label = label+"\n"+(currentYear);
                        repeatSent=1;
                    }

                }
                float reprate11 = groupWidth*9 ;
                float reprate55 = groupWidth*4/7/2;
                float reprate1 = reprate11 + reprate55;
                float reprate2 = dp(30) +reprate1;
                // For k = 9 the step is 21.54, putting the left edge at 685.04.
                float reprate3 = groupWidth/28*9;
                canvas.drawText(label, reprate2+reprate3, chart_height * 2 + dp(10), monthLabelPaint);
                float left = dp(30) +reprate11+reprate3;
                float top = (float) (chart_height*2 * (1 - (values[9] / maxValue)));
                float right = barWidth + reprate11 + dp(30) + reprate3;
                float bottom = chart_height*2;
                canvas.drawRect(left, top, right, bottom, barPaint);
                String testNumber_initData = (String) (valuePrefix + AppUtils.formatValue(values[9]));
                float testNumber_numberHeight_Three = measureWhite(testNumber_initData);
                // Same placement choice as the other bars; only the array index differs.
                if(testNumber_numberHeight_Three+dp(4)+chart_height*2 - (float) ((chart_height * 2 * (1 - (values[9] / maxValue)))) > chart_height*2  ){

                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[9]),dp(30)+reprate11+reprate3+reprate55+dp(3)
                            ,(float) (chart_height * 2 * (1 - (values[9] / maxValue)))+dp(4),whiteTextPaint,-90f);

                }else{
                    if(values[9]>=0) {
                        drawRotatedText(canvas, valuePrefix + AppUtils.formatValue(values[9]),
                                dp(30) + reprate11 + reprate3 + reprate55 + dp(3), (float) (chart_height * 2 * (1 - (values[9] / maxValue))) - testNumber_numberHeight_Three - dp(4), sentTextPaint, -90f);
                    }
                }
            }else if ( sequenceIndex ==10){
                if(draftFlags[10].equals("1")){
                    barPaint.setColor(getResources().getColor(R.color.draft));
                    sentTextPaint.setColor(getResources().getColor(R.color.draft));
                    if(repeatDraft==0){
                        label = label+"\n"+(currentYear-1);
                        repeatDraft=1;
                    }

                }else {
                    barPaint.setColor(getResources().getColor(R.color.sent));
                    sentTextPaint.setColor(getResources().getColor(R.color.sent));
                    if(repeatSent==0){
                        label = label+"\n"+(currentYear);
                        repeatSent=1;
                    }

                }
                float reprate11 = groupWidth*10 ;
                float reprate55 = groupWidth*4/7/2;
                float reprate1 = reprate11 + reprate55;
                float reprate2 = dp(30) +reprate1;
                // For k = 10 the step is 23.93, so the bar starts at 754.43.
                float reprate3 = groupWidth/28*10;
                canvas.drawText(label, reprate2+reprate3, chart_height * 2 + dp(10), monthLabelPaint);
                float left = dp(30) +reprate11+reprate3;
                float top = (float) (chart_height*2 * (1 - (values[10] / maxValue)));
                float right = barWidth + reprate11 + dp(30) + reprate3;
                float bottom = chart_height*2;

                canvas.drawRect(left, top, right, bottom, barPaint);
                String testNumber_initData = (String) (valuePrefix + AppUtils.formatValue(values[10]));
                float testNumber_numberHeight_Three = measureWhite(testNumber_initData);
                // A value above maxValue gives a negative top, which always passes this test and
                // puts the white text inside the bar.
                if(testNumber_numberHeight_Three+dp(4)+chart_height*2 - (float) ((chart_height * 2 * (1 - (values[10] / maxValue)))) > chart_height*2  ){

                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[10]),dp(30)+reprate11+reprate3+reprate55+dp(3)
                            ,(float) (chart_height * 2 * (1 - (values[10] / maxValue)))+dp(4),whiteTextPaint,-90f);

                }else{
                    if(values[10]>=0) {
                        drawRotatedText(canvas, valuePrefix + AppUtils.formatValue(values[10]),
                                dp(30) + reprate11 + reprate3 + reprate55 + dp(3), (float) (chart_height * 2 * (1 - (values[10] / maxValue))) - testNumber_numberHeight_Three - dp(4), sentTextPaint, -90f);
                    }
                }
            }else if ( sequenceIndex ==11){
                if(draftFlags[11].equals("1")){
                    barPaint.setColor(getResources().getColor(R.color.draft));
                    sentTextPaint.setColor(getResources().getColor(R.color.draft));
                    if(repeatDraft==0){
                        label = label+"\n"+(currentYear-1);
                        repeatDraft=1;
                    }

                }else {
                    barPaint.setColor(getResources().getColor(R.color.sent));
                    sentTextPaint.setColor(getResources().getColor(R.color.sent));
                    if(repeatSent==0){
                        label = label+"\n"+(currentYear);
                        repeatSent=1;
                    }

                }
                float reprate11 = groupWidth*11;
                float reprate55 = groupWidth*4/7/2;
                float reprate1 = reprate11 + reprate55;
                float reprate2 = dp(30) +reprate1;
                // For k = 11 the step is 26.32, so the bar starts at 823.82.
                float reprate3 = groupWidth/28*11;
                canvas.drawText(label, reprate2+reprate3, chart_height * 2 + dp(10), monthLabelPaint);
                float left = dp(30) +reprate11+reprate3;
                float top = (float) (chart_height*2 * (1 - (values[11] / maxValue)));
                float right = barWidth + reprate11 + dp(30) + reprate3;
                float bottom = chart_height*2;
                canvas.drawRect(left, top, right, bottom, barPaint);
                String testNumber_initData = (String) (valuePrefix + AppUtils.formatValue(values[11]));
                float testNumber_numberHeight_Three = measureWhite(testNumber_initData);
                // The year flags decided above affect only the label; the bar and value texts are
                // placed the same way for both states.
                if(testNumber_numberHeight_Three+dp(4)+chart_height*2 - (float) ((chart_height * 2 * (1 - (values[11] / maxValue)))) > chart_height*2  ){

                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[11]),dp(30)+reprate11+reprate3+reprate55+dp(3)
                            ,(float) (chart_height * 2 * (1 - (values[11] / maxValue)))+dp(4),whiteTextPaint,-90f);

                }else{
                    if(values[11]>=0) {
                        drawRotatedText(canvas, valuePrefix + AppUtils.formatValue(values[11]),
                                dp(30) + reprate11 + reprate3 + reprate55 + dp(3), (float) (chart_height * 2 * (1 - (values[11] / maxValue))) - testNumber_numberHeight_Three - dp(4), sentTextPaint, -90f);
                    }
                }
            }else if ( sequenceIndex ==12){
                // The last bar read; index 12 is why each array needs at least 13 elements.
                if(draftFlags[12].equals("1")){
                    barPaint.setColor(getResources().getColor(R.color.draft));
                    sentTextPaint.setColor(getResources().getColor(R.color.draft));
                    if(repeatDraft==0){
                        label = label+"\n"+(currentYear-1);
                        repeatDraft=1;
                    }

                }else {
                    barPaint.setColor(getResources().getColor(R.color.sent));
                    sentTextPaint.setColor(getResources().getColor(R.color.sent));
                    if(repeatSent==0){
                        label = label+"\n"+(currentYear);
                        repeatSent=1;
                    }

                }
                float reprate11 = groupWidth*12;
                float reprate55 = groupWidth*4/7/2;
                float reprate1 = reprate11 + reprate55;
                float reprate2 = dp(30) +reprate1;
                // For k = 12 the step is 28.71, so the bar runs from 893.21 to 931.5, still left
                // of the 999 pixel grid end in the example.
                float reprate3 = groupWidth/28*12;
                canvas.drawText(label, reprate2+reprate3, chart_height * 2 + dp(10), monthLabelPaint);
                float left = dp(30) +reprate11+reprate3;
                float top = (float) (chart_height*2 * (1 - (values[12] / maxValue)));
                float right = barWidth + reprate11 + dp(30) + reprate3;
                float bottom = chart_height*2;

                canvas.drawRect(left, top, right, bottom, barPaint);
                String testNumber_initData = (String) (valuePrefix + AppUtils.formatValue(values[12]));
                float testNumber_numberHeight_Three = measureWhite(testNumber_initData);
                // As for every bar, the choice between white-inside and coloured-above rests only
                // on the space between the canvas top and this bar's top.
                if(testNumber_numberHeight_Three+dp(4)+chart_height*2 - (float) ((chart_height * 2 * (1 - (values[12] / maxValue)))) > chart_height*2  ){

                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[12]),dp(30)+reprate11+reprate3+reprate55+dp(3)
                            ,(float) (chart_height * 2 * (1 - (values[12] / maxValue)))+dp(4),whiteTextPaint,-90f);

                }else{
                    if(values[12]>=0) {
                        drawRotatedText(canvas, valuePrefix + AppUtils.formatValue(values[12]),
                                dp(30) + reprate11 + reprate3 + reprate55 + dp(3), (float) (chart_height * 2 * (1 - (values[12] / maxValue))) - testNumber_numberHeight_Three - dp(4), sentTextPaint, -90f);
                    }
                }
            }

        }
    }

    /**
     * The superclass measures first; its result is then replaced. The width comes from the display
     * width minus 20dp, ignoring widthMeasureSpec, while heightMeasureSpec is passed on unchanged.
     * onDraw lays out against display width minus 24dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getResources().getDisplayMetrics().widthPixels;
        float _width = width - dp(20);
        setMeasuredDimension(MeasureSpec.makeMeasureSpec((int)_width,MeasureSpec.EXACTLY),
                heightMeasureSpec);
    }
}
