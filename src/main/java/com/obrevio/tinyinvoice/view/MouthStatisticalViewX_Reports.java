/*
 * Draws a fixed-size bar chart of monthly or quarterly totals straight onto the canvas in onDraw.
 * chartMode 1 selects the twelve monthly labels and values, and any other value selects the four
 * quarterly ones. The matching high-line value sets the vertical scale, so that value reaches the
 * top gridline, and a dashed line marks the total on the same scale. The small paint factory
 * methods build a new Paint on each call, with larger text when isLargeScreen is set. onMeasure
 * reports the same 700dp by 260dp fallback size that onDraw assumes on small screens, so the two
 * must change together.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.obrevio.tinyinvoice.R;

import app.util.AppUtils;

public class MouthStatisticalViewX_Reports extends View {

    /**
     * Returns the full line height of the paint's font, descent minus the negative ascent; it is
     * used to lift labels above their lines and to size the label strip.
     */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (float) (fontMetrics.descent - fontMetrics.ascent);
    }

    /**
     * Converts a dp value to pixels by multiplying by the screen density; at a density of 2,
     * toDp(65) gives 130 pixels.
     */
    public float toDp(float value) {
        float scale = getResources().getDisplayMetrics().density; // 获取屏幕的密度
        return value * scale;
    }
    /**
     * Width in pixels of the text as the paint would draw it; used to right-align y-axis labels
     * and center x-axis labels.
     */
    public static float measureTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    private Paint.FontMetricsInt fontMetricsInt;
    /**
     * onDraw reads one entry of monthlyValues for each of these labels, so the values array needs
     * at least as many entries; the same holds for quarterLabels and quarterlyValues.
     */
    private String[] monthLabels = new String[]{"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    private String[] quarterLabels = new String[]{"Q1","Q2","Q3","Q4"};

    private double monthlyTotalHigh = 1200; // 月度的粗线条最高值
    private double monthlyLowLine = 750; // 月度的细线条最低值
    private double monthlyHighLine = 1500; // 月度的细线条最高值

    private double quarterlyTotalHigh = 400; // 季度的粗线条最高值
    private double quarterlyLowLine = 750; // 季度的细线条最低值
    private double quarterlyHighLine = 1500; // 季度的细线条最高值

    /**
     * A bar's height is its value divided by the high-line value, times the four-space chart
     * height; with the defaults the 1200 bar reaches 1200/1500 = 0.8 of the way to the top
     * gridline.
     */
    private double[] monthlyValues = new double[]{100,200,300,400,500,600,700,800,900,1000,1100,1200};
    private double[] quarterlyValues = new double[]{100,200,300,400};


    /**
     * Drawn in parentheses at the top of the y axis.
     */
    private String currencySymbol = "$";
    private boolean isLargeScreen = false;
    /**
     * 1 draws the monthly chart; every other value draws the quarterly one.
     */
    private int chartMode = 1;

    public MouthStatisticalViewX_Reports(Context context) {
        super(context);
    }
    public MouthStatisticalViewX_Reports(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * White paint used to measure the x-axis labels; its text size must match getLine_coarsetext,
     * since labels are measured with this paint but drawn with that one.
     */
    private Paint getBackgroudPaint() {
        Paint paint=new Paint();// 创建画笔
        paint.setColor(Color.WHITE);// 画笔颜色
        if (isLargeScreen){
            paint.setTextSize(toDp(15));// 画笔文字大小
        } else {
            paint.setTextSize(toDp(10));// 画笔文字大小
        }

        return paint;
    }

    /**
     * Fill paint for the rounded label boxes under the x axis.
     */
    private Paint getLine_coarse() {
        Paint paint=new Paint();// 创建画笔
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setAntiAlias(true);// 设置画笔
        paint.setStrokeWidth(toDp(1.5f));// 设置画笔
        paint.setTextSize(toDp(3));// 画笔文字大小
        paint.setColor(getResources().getColor(R.color.reports_pdf_salesbyitem_backgroud));// 画笔颜色
        paint.setStyle(Paint.Style.FILL);// 设置填充样式
        return paint;
    }

    private Paint getLine_coarsetext() {
        Paint paint=new Paint();// 创建画笔
        paint.setColor(Color.BLACK);// 画笔颜色
        if (isLargeScreen){
            paint.setTextSize(toDp(15));// 画笔文字大小
        } else {
            paint.setTextSize(toDp(10));// 画笔文字大小
        }
        return paint;
    }

    /**
     * Paint for the gridlines and the y axis, one dp wide.
     */
    private Paint getLine_small() {
        Paint paint=new Paint();// 创建画笔
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setAntiAlias(true);// 设置画笔
        paint.setStrokeWidth(toDp(1));// 设置画笔
        paint.setTextSize(toDp(1.5f));// 画笔文字大小
        paint.setColor(getResources().getColor(R.color.main_listitembackgroud));// 画笔颜色
        paint.setStyle(Paint.Style.FILL);// 设置填充样式
        return paint;
    }

    /**
     * Dashed stroke, five dp on and three dp off, for the total line; it shares the R.color.sent
     * color with the bars.
     */
    private Paint getPaintXuxian() {
        Paint p = new Paint();
        p.setColor(getResources().getColor(R.color.sent));
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(toDp(1));// 设置画笔
        p.setTextSize(toDp(1));// 画笔文字大小
        float[] intervals =new float[]{toDp(5), toDp(3)};
        DashPathEffect dash =new DashPathEffect(intervals, 0);
        p.setPathEffect(dash);
        return p;
    }

    private Paint getRectBackgroudPaint() {
        Paint paint=new Paint();// 创建画笔
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setAntiAlias(true);// 设置画笔
        paint.setColor(getResources().getColor(R.color.sent));// 画笔颜色
        paint.setStyle(Paint.Style.FILL);// 设置填充样式
        return paint;
    }

    /**
     * Right-aligned, so text drawn at x = 60dp ends there, five dp left of the y axis at 65dp.
     */
    private Paint getY_text() {
        Paint paint=new Paint();// 创建画笔
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setAntiAlias(true);// 设置画笔
        if (isLargeScreen){
            paint.setTextSize(toDp(16));// 画笔文字大小
        } else {
            paint.setTextSize(toDp(10));// 画笔文字大小
        }
        paint.setColor(getResources().getColor(R.color.reports_coarseline));// 画笔颜色
        paint.setStyle(Paint.Style.FILL);// 设置填充样式
        return paint;
    }

    /**
     * Smaller right-aligned paint for the currency label.
     */
    private Paint getY_textcurreny() {
        Paint paint=new Paint();// 创建画笔
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setAntiAlias(true);// 设置画笔
        if (isLargeScreen){
            paint.setTextSize(toDp(12));// 画笔文字大小
        } else {
            paint.setTextSize(toDp(8));// 画笔文字大小
        }
        paint.setColor(getResources().getColor(R.color.reports_coarseline));// 画笔颜色
        paint.setStyle(Paint.Style.FILL);// 设置填充样式
        return paint;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The whole chart is skipped if monthLabels is null, in quarterly mode too.
        if (null != monthLabels){
            float viewWidth ;
            // Large screens use the screen width less 30dp in either orientation; otherwise the
            // chart is a fixed 700dp wide.
            if (isLargeScreen){
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    viewWidth = getResources().getDisplayMetrics().widthPixels - toDp(30);
                } else {
                    viewWidth = getResources().getDisplayMetrics().widthPixels - toDp(30);
                }
            } else {
                viewWidth = toDp(700);
            }
            float viewHeight = toDp(260);
            getBackgroudPaint().setColor(getResources().getColor(R.color.white));
            canvas.drawRect(new RectF(0,0,viewWidth,viewHeight),getBackgroudPaint());

            // With a 260dp height the x axis sits at 208dp, and the remaining 220dp split by 5
            // gives 44dp between gridlines, so the gridlines fall at 208, 164, 120, 76 and 32dp.
            float backgroudTop = viewHeight - toDp(52);  // 从底部上面多少像素 开始画x 轴
            float deltaTotalHeight = viewHeight - toDp(40); // 多余的空间
            float everSpace = deltaTotalHeight / 5.0f;  // 刻值和刻值之间的间距

            // Gridlines run from the y axis at 65dp to 65dp short of the right edge, which leaves
            // room for the total's label on the right.
            canvas.drawLine(toDp(65), backgroudTop,
                    viewWidth - toDp(65), backgroudTop,getLine_small());

            canvas.drawLine(toDp(65), backgroudTop-everSpace,
                    viewWidth - toDp(65), backgroudTop-everSpace,getLine_small());

            // The low-line value is labeled on this middle gridline whatever its value; only the
            // high-line value affects the bar scale.
            float lowLineY = backgroudTop-everSpace*2;
            canvas.drawLine(toDp(65), lowLineY,
                    viewWidth - toDp(65), lowLineY,getLine_small());

            canvas.drawLine(toDp(65), backgroudTop-everSpace*3,
                    viewWidth - toDp(65), backgroudTop-everSpace*3,getLine_small());

            // full bar height: four tick spaces above the x axis
            float chartHeight = everSpace*4;
            float highLineY = backgroudTop-chartHeight;
            canvas.drawLine(toDp(65), highLineY,
                    viewWidth - toDp(65), highLineY,getLine_small());

            // y axis
            canvas.drawLine(toDp(65), 0, toDp(65), backgroudTop,getLine_small());

            // The zero label sits on the x axis, right-aligned against the axis.
            canvas.drawText("0",toDp(60), backgroudTop,getY_text());
            canvas.drawText("(" + currencySymbol + ")",toDp(60), toDp(15),getY_textcurreny());

            TextPaint tp = new TextPaint();
            if (isLargeScreen){
                tp.setTextSize(toDp(16));
            } else {
                tp.setTextSize(toDp(10));
            }
            tp.setColor(getResources().getColor(R.color.reports_coarseline));
            StaticLayout staticLayout;
            RectF rectF;

            // The label box ends at 60dp and starts one text width to its left, so the text ends
            // beside the axis. Text wider than 60dp instead gets a box from 0 to 60dp, and the
            // StaticLayout wraps it onto more lines. The box top is one text height above the
            // line, so the label sits on it.
            if (chartMode == 1){
                if (measureTextWidth(tp,AppUtils.formatAxisValue(monthlyLowLine)) > toDp(60)){
                    rectF = new RectF(0, lowLineY-getTextHeight(tp), toDp(60), 0);
                } else {
                    rectF = new RectF(0+toDp(60)-measureTextWidth(tp,AppUtils.formatAxisValue(monthlyLowLine)), lowLineY-getTextHeight(tp), toDp(60), 0);
                }
            } else {
                if (measureTextWidth(tp,AppUtils.formatAxisValue(quarterlyLowLine)) > toDp(60)){
                    rectF = new RectF(0, lowLineY-getTextHeight(tp), toDp(60), 0);
                } else {
                    rectF = new RectF(0+toDp(60)-measureTextWidth(tp,AppUtils.formatAxisValue(quarterlyLowLine)), lowLineY-getTextHeight(tp), toDp(60), 0);
                }
            }

            // The canvas is translated to the box corner and restored afterwards, because
            // StaticLayout draws from the origin.
            if (chartMode == 1) {
                staticLayout = new StaticLayout(AppUtils.formatAxisValue(monthlyLowLine),
                        tp,
                        (int)Math.ceil(rectF.width()),
                        Layout.Alignment.ALIGN_NORMAL, 1.0f,0f, true);
                canvas.save();
                canvas.translate(rectF.left, rectF.top);
                staticLayout.draw(canvas);
                canvas.restore();
            } else {
                staticLayout = new StaticLayout(AppUtils.formatAxisValue(quarterlyLowLine),
                        tp,
                        (int)Math.ceil(rectF.width()),
                        Layout.Alignment.ALIGN_NORMAL, 1.0f,0f, true);
                canvas.save();
                canvas.translate(rectF.left, rectF.top);
                staticLayout.draw(canvas);
                canvas.restore();
            }

            // Same placement as the low-line label, against the top gridline that the high-line
            // value maps to.
            if (chartMode == 1){
                if (measureTextWidth(tp,AppUtils.formatAxisValue(monthlyHighLine)) > toDp(60)){
                    rectF = new RectF(0+toDp(0), highLineY-getTextHeight(tp), toDp(60), 0);
                } else {
                    rectF = new RectF(0+toDp(0)+toDp(60)-measureTextWidth(tp,AppUtils.formatAxisValue(monthlyHighLine)), highLineY-getTextHeight(tp), toDp(60), 0);
                }
            } else {
                if (measureTextWidth(tp,AppUtils.formatAxisValue(quarterlyHighLine)) > toDp(60)){
                    rectF = new RectF(0+toDp(0), highLineY-getTextHeight(tp), toDp(60), 0);
                } else {
                    rectF = new RectF(0+toDp(0)+toDp(60)-measureTextWidth(tp,AppUtils.formatAxisValue(quarterlyHighLine)), highLineY-getTextHeight(tp), toDp(60), 0);
                }
            }

            if (chartMode == 1) {
                staticLayout = new StaticLayout(AppUtils.formatAxisValue(monthlyHighLine),
                        tp,
                        (int)Math.ceil(rectF.width()),
                        Layout.Alignment.ALIGN_NORMAL, 1.0f,0f, true);
                canvas.save();
                canvas.translate(rectF.left, rectF.top);
                staticLayout.draw(canvas);
                canvas.restore();
            } else {
                staticLayout = new StaticLayout(AppUtils.formatAxisValue(quarterlyHighLine),
                        tp,
                        (int)Math.ceil(rectF.width()),
                        Layout.Alignment.ALIGN_NORMAL, 1.0f,0f, true);
                canvas.save();
                canvas.translate(rectF.left, rectF.top);
                staticLayout.draw(canvas);
                canvas.restore();
            }

            float deltaPendingValueY;
            float deltaPendingValuetextY;

            // With the defaults, 1200/1500 of the 176dp chart height is 140.8dp, which puts the
            // monthly total line at 208 - 140.8 = 67.2dp; the quarterly 400/1500 gives 46.9dp, at
            // 161.1dp. A zero high-line value makes the ratio infinite or NaN.
            if (chartMode == 1){

                deltaPendingValueY =(float)(backgroudTop -( monthlyTotalHigh / monthlyHighLine) * everSpace * 4);

                deltaPendingValuetextY = (float) (backgroudTop - ( monthlyTotalHigh / monthlyHighLine) * everSpace * 4 - getTextHeight(tp));
            } else {
                deltaPendingValueY = (float) (backgroudTop - (quarterlyTotalHigh / quarterlyHighLine) * everSpace * 4);
                deltaPendingValuetextY = (float) (backgroudTop - (quarterlyTotalHigh / quarterlyHighLine) * everSpace * 4  - getTextHeight(tp));
            }
            canvas.drawLine(toDp(65), deltaPendingValueY,
                    viewWidth - toDp(65), deltaPendingValueY,getPaintXuxian());

            // The total's label goes in the last 60dp at the right, raised one text height above
            // the dashed line.
            rectF = new RectF(viewWidth-toDp(60), deltaPendingValuetextY, viewWidth-toDp(0), 0);

            // The total's text takes the same color as the dashed line and the bars.
            tp.setColor(getResources().getColor(R.color.sent));

            if (chartMode == 1) {
                staticLayout = new StaticLayout(AppUtils.formatLineValue(monthlyTotalHigh),
                        tp,
                        (int)rectF.width(),
                        Layout.Alignment.ALIGN_NORMAL, 1.0f,0f, true);
                canvas.save();
                canvas.translate(rectF.left, rectF.top);
                staticLayout.draw(canvas);
                canvas.restore();
            } else {
                staticLayout = new StaticLayout(AppUtils.formatLineValue(quarterlyTotalHigh),
                        tp,
                        (int)rectF.width(),
                        Layout.Alignment.ALIGN_NORMAL, 1.0f,0f, true);
                canvas.save();
                canvas.translate(rectF.left, rectF.top);
                staticLayout.draw(canvas);
                canvas.restore();
            }

            // Bars get the width minus 160dp; on the 700dp small-screen width that is 540dp, so
            // each month slot is 45dp and each quarter slot is 135dp.
            float rectLength = viewWidth - toDp(160);

            if (chartMode == 1){
                float mouthWidth = rectLength / monthLabels.length;
                float textwidth = measureTextWidth(getBackgroudPaint(),monthLabels[0]);
                float textHeight = getTextHeight(getBackgroudPaint());
                // A monthly bar fills 4/7 of its slot, 25.7dp of 45. The extra i*slot/28 shifts
                // each later bar 1.6dp further, so bar 11 spans about 592.7 to 618.4dp, inside the
                // 635dp end of the gridlines.
                float oneRectWidth = mouthWidth *(4.0f/7.0f);
                float deltaStartX = oneRectWidth / 2;
                rectF = new RectF(
                        deltaStartX+toDp(80)-textwidth, backgroudTop + toDp(8), viewWidth+1, backgroudTop + toDp(8) + textHeight*1.7f);
                fontMetricsInt = getBackgroudPaint().getFontMetricsInt();
                // Centers the label text vertically in the strip that runs from 8dp below the axis
                // down a further 1.7 text heights; only the strip's top and bottom are used here.
                float baseline = (rectF.bottom + rectF.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;

                for (int i=0;i<monthLabels.length;i++){
                    canvas.drawRoundRect(new RectF(i*mouthWidth+toDp(80)+i*mouthWidth/28,backgroudTop + toDp(8),
                            i*mouthWidth+toDp(80)+i*mouthWidth/28+oneRectWidth,backgroudTop + toDp(8) + textHeight*1.7f),toDp(3),toDp(3),getLine_coarse());
                }

                for (int i=0;i<monthLabels.length;i++){
                    // Each label is centered on its bar: the bar's left edge plus half the bar
                    // width, minus half the text width.
                    canvas.drawText(monthLabels[i],i*mouthWidth+deltaStartX+toDp(80)+i*mouthWidth/28-measureTextWidth(getBackgroudPaint(),monthLabels[i])/2,baseline,getLine_coarsetext());
                }

                for (int i=0;i<monthLabels.length;i++) {
                    // The bar top is the axis minus chartHeight times the value over the high
                    // line, so a value above the high line draws above the top gridline and can
                    // pass the top of the view.
                    canvas.drawRect(i*mouthWidth+toDp(80)+i*mouthWidth/28,(float) (backgroudTop - chartHeight * (monthlyValues[i] / monthlyHighLine)),i*mouthWidth+toDp(80)+i*mouthWidth/28+oneRectWidth,backgroudTop,getRectBackgroudPaint());
                }

            } else {
                // Quarterly bars use a 100dp offset and span 1/7 to 3/7 of their slot, 19.3 to
                // 57.9dp into a 135dp slot. deltaStartX, half of 4/7 of the slot, is 38.6dp, the
                // center of that span, so the labels still center on the bars.
                float mouthWidth = rectLength / quarterLabels.length;
                float textwidth = measureTextWidth(getBackgroudPaint(),quarterLabels[0]);
                float textHeight = getTextHeight(getBackgroudPaint());
                float oneRectWidth = mouthWidth *(4.0f/7.0f);
                float deltaStartX = oneRectWidth / 2;
                // The quarterly label strip is two text heights tall rather than 1.7.
                rectF = new RectF(
                        deltaStartX+toDp(100)-textwidth, backgroudTop + toDp(8), viewWidth+1, backgroudTop + toDp(8) + textHeight*2);
                fontMetricsInt = getBackgroudPaint().getFontMetricsInt();
                float baseline = (rectF.bottom + rectF.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;

                for (int i=0;i<quarterLabels.length;i++){
                    canvas.drawRoundRect(new RectF(i*mouthWidth+toDp(100)+i*mouthWidth/28+mouthWidth*(1.0f/7.0f),backgroudTop + toDp(8),
                            i*mouthWidth+toDp(100)+i*mouthWidth/28+mouthWidth*(3.0f/7.0f),backgroudTop + toDp(8) + textHeight*2),toDp(3),toDp(3),getLine_coarse());
                }

                for (int i=0;i<quarterLabels.length;i++){
                    canvas.drawText(quarterLabels[i],i*mouthWidth+deltaStartX+toDp(100)+i*mouthWidth/28-measureTextWidth(getBackgroudPaint(),quarterLabels[i])/2,baseline,getLine_coarsetext());
                }

                for (int i=0;i<quarterLabels.length;i++) {
                    canvas.drawRect(i*mouthWidth+toDp(100)+i*mouthWidth/28+mouthWidth*(1.0f/7.0f),(float) (backgroudTop - chartHeight * (quarterlyValues[i] / quarterlyHighLine)),i*mouthWidth+toDp(100)+i*mouthWidth/28+mouthWidth*(3.0f/7.0f),backgroudTop,getRectBackgroudPaint());
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the screen width, or the 700dp chart width on small screens when the parent
        // leaves it unspecified; height is the parent's size, or the 260dp chart height when
        // unspecified.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getResources().getDisplayMetrics().widthPixels;
        if (!isLargeScreen && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) Math.ceil(toDp(700));
        }
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) Math.ceil(toDp(260)) : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), height);
    }
}
