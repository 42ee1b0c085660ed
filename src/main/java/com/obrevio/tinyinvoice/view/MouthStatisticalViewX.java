/*
 * Draws a chart of 13 vertical bars over a horizontal baseline, with a label centred under each
 * bar and the bar's prefixed, formatted value written at a quarter turn. setChartData stores the
 * labels, values, prefix and per-bar flags and derives the scale ceiling maxValue, and onDraw
 * draws nothing until labels is set. The constructors open the preferences and create the paints,
 * and onDraw styles the paints on every pass before it measures or draws text. Each flag switches
 * its bar and outside value between the draft and sent colours, and the layout is computed from
 * the display width.
 */
package com.obrevio.tinyinvoice.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obrevio.tinyinvoice.R;

import app.util.AppUtils;

/**
 * Each bar slot is barWidth wide plus a step of barWidth/28, and the bar fills the first 4/7 of
 * its slot. The label under a bar and the rotated value beside it are both placed from the centre
 * of that filled part, so the label loop and every bar branch share the same offsets.
 */
@Deprecated
public class MouthStatisticalViewX extends View {
    /**
     * The paints are shared by all bars. gridPaint draws the baseline, labelPaint the labels under
     * the bars, barPaint the bar fill, whitePaint a value drawn inside its bar and sentPaint a
     * value drawn above it. barPaint and sentPaint are recoloured for each bar, so at any moment
     * their colour is that of the last bar handled.
     */
    private Paint gridPaint, labelPaint, barPaint,whitePaint,sentPaint;;
    /**
     * Bar totals. onDraw reads indexes 0 to 12, so this array needs at least 13 entries, as do
     * labels and draftFlags.
     */
    private double[] values;
    private String[] labels;
    /**
     * Scale ceiling set by setChartData. A bar whose value equals it reaches y 0, the top of the
     * view.
     */
    private double maxValue;
    /**
     * Per-bar flags. The exact string "1" selects the draft colour, and any other string selects
     * the sent colour.
     */
    private String[] draftFlags;
    /**
     * Text placed before each formatted value. It also adds to the measured label width, and that
     * width decides whether the value goes inside or above its bar.
     */
    private String valuePrefix;
    /**
     * Preferences opened by name in each constructor. onDraw reads the is_long_screen flag from
     * them.
     */
    private SharedPreferences preferences;

    /**
     * Draws text turned by angle degrees about its anchor, then turns the canvas back by the same
     * amount so later drawing is not rotated. onDraw passes -90, so the text reads bottom to top.
     * Because the paints onDraw uses here are right aligned, the text ends at the anchor and runs
     * downward on screen from it by its measured width.
     */
    void drawRotatedText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
        if (angle != 0){
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (angle != 0){
            canvas.rotate(-angle, x, y);
        }
    }
    /**
     * Only creates the five paints and gives gridPaint its colour and alignment. The text paints
     * and barPaint are styled at the start of each onDraw, so text must not be measured with them
     * before that point.
     */
    private void initPaints() {
        gridPaint = new Paint();
        labelPaint = new Paint();
        whitePaint =new Paint();
        sentPaint=new Paint();
        barPaint = new Paint();

        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setTextAlign(Paint.Align.CENTER);

    }

    /**
     * After styling the paints, onDraw makes two passes over a fixed 13 slots: first the labels,
     * then the bars with their values.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setChartData has stored labels. values and draftFlags are set in
        // the same call.
        if(labels==null){

            return;
        }
        // The full display width is used here, not the view's measured width, for both the
        // baseline and the bar spacing.
        int width = this.getResources().getDisplayMetrics().widthPixels;
        boolean is_long_screen=preferences.getBoolean("is_long_screen",false);
        float height ;
        if(is_long_screen){
            height = this.getResources().getDisplayMetrics().heightPixels - dpToPx(480);
        }else {
            height = this.getResources().getDisplayMetrics().heightPixels - dpToPx(490);
        }
        // marginRight shortens the baseline at its right end. With marginTop at 0, the chart area
        // starts at the view's top.
        float marginTop=dpToPx(0);
        float marginRight=dpToPx(30);
        // The chart area is 176 dp high. Since marginTop is 0, this is also the baseline's y
        // coordinate, and bar tops are measured from y 0 down to it.
        height=dpToPx(176);

        // The baseline sits at the bottom of the chart area; bars grow upward from it.
        float cHeight = height-marginTop;
        // The baseline runs from 15 dp to 30 dp short of the display width. At density 2 on a 1080
        // px display it spans 30.5 to 1019.5 px.
        float startX = dpToPx(15);
        float stopY = cHeight;
        float startY = stopY;
        float stopX = width-marginRight;
        canvas.drawLine(startX,startY,stopX,stopY,gridPaint);

        // The text paints are restyled at 9 dp on every draw. labelPaint is centre aligned so each
        // label sits under the middle of its bar. whitePaint and sentPaint are right aligned so
        // that a rotated value ends at its anchor point.
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(dpToPx(9));
        labelPaint.setColor(Color.parseColor("#838383"));
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        whitePaint.setTextAlign(Paint.Align.RIGHT);
        whitePaint.setTextSize(dpToPx(9));
        whitePaint.setColor(this.getResources().getColor(R.color.white));
        whitePaint.setAntiAlias(true);
        whitePaint.setStyle(Paint.Style.FILL);
        // The colour set here on sentPaint is only a starting value; each bar sets it again from
        // its flag before drawing its value.
        sentPaint.setTextAlign(Paint.Align.RIGHT);
        sentPaint.setTextSize(dpToPx(9));
        sentPaint.setColor(this.getResources().getColor(R.color.sent));
        sentPaint.setAntiAlias(true);
        sentPaint.setStyle(Paint.Style.FILL);

        // barPaint's colour here is likewise replaced for each bar by the flag check in the second
        // pass.
        barPaint.setTextAlign(Paint.Align.RIGHT);
        barPaint.setAntiAlias(true);
        barPaint.setColor(this.getResources().getColor(R.color.sent));
        barPaint.setStyle(Paint.Style.FILL);


        // Slot width is the display width less 80 dp, divided by the number of labels. For
        // example, at density 2 and 1080 px with 13 labels, (1080 - 160.5) / 13 ≈ 70.73 px per
        // slot. The loops always place 13 slots, so labels must hold at least 13 entries.
        float barWidth = (width - dpToPx(80)) / labels.length;
          // Draws the 13 labels 10 dp below the baseline. Label i is centred at i * barWidth + i *
          // barWidth/28 + 30 dp + 2/7 barWidth, which is the centre of bar i. With barWidth 70.73
          // at density 2, label 1 sits at 70.73 + 2.53 + 60.5 + 20.21 ≈ 153.97 px.
          for (int i = 0; i < 13; i++) {

          if (i == 0) {
              // Slot 0 has no slot or step offset, which matches bar 0's left edge of 30 dp.
              canvas.drawText(labels[i],barWidth * 4/7f / 2f + dpToPx(30),stopY + dpToPx(10), labelPaint);
          } else if(i==1){
              canvas.drawText(labels[i],barWidth *1 + barWidth * 4/7f / 2f + dpToPx(30)+(barWidth/28)*1,stopY + dpToPx(10), labelPaint);
          }else if(i==2){
              canvas.drawText(labels[i],barWidth * 2 + barWidth * 4/7f / 2f + dpToPx(30)+(barWidth/28)*2,stopY + dpToPx(10), labelPaint);
          }else if(i==3){
              canvas.drawText(labels[i],barWidth * 3 + barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*3,stopY + dpToPx(10), labelPaint);
          }else if(i==4){
              canvas.drawText(labels[i],barWidth * 4 + barWidth * 4 /7f/ 2f + dpToPx(30)+(barWidth/28)*4,stopY + dpToPx(10), labelPaint);
          }else if(i==5){
              canvas.drawText(labels[i],barWidth * 5 + barWidth * 4 /7f/ 2f + dpToPx(30)+(barWidth/28)*5,stopY + dpToPx(10), labelPaint);
          }else if(i==6){
              canvas.drawText(labels[i],barWidth * 6 + barWidth * 4/7f / 2f + dpToPx(30)+(barWidth/28)*6,stopY + dpToPx(10), labelPaint);
          }else if(i==7){
              canvas.drawText(labels[i],barWidth * 7 + barWidth * 4/7f / 2f + dpToPx(30)+(barWidth/28)*7,stopY + dpToPx(10), labelPaint);
          }else if(i==8){
              canvas.drawText(labels[i],barWidth * 8 + barWidth * 4/7f / 2f + dpToPx(30)+(barWidth/28)*8,stopY + dpToPx(10), labelPaint);
          }else if(i==9){
              canvas.drawText(labels[i],barWidth * 9 + barWidth * 4/7f / 2f + dpToPx(30)+(barWidth/28)*9,stopY + dpToPx(10), labelPaint);
          }else if(i==10){
              canvas.drawText(labels[i],barWidth * 10 + barWidth * 4/7f / 2f + dpToPx(30)+(barWidth/28)*10,stopY + dpToPx(10), labelPaint);
          }else if(i==11){
              canvas.drawText(labels[i],barWidth * 11 + barWidth * 4/7f / 2f + dpToPx(30)+(barWidth/28)*11,stopY + dpToPx(10), labelPaint);
          }else if(i==12){
              canvas.drawText(labels[i],barWidth * 12 + barWidth * 4/7f / 2f + dpToPx(30)+(barWidth/28)*12,stopY + dpToPx(10), labelPaint);
          }
        }
        float barHeight;

        // Scratch values reused by every bar branch. Each branch assigns them before reading them.
        String monthvalue;
        float labelWidth;
        float py;


        // This second pass draws each bar and its value. Every branch repeats the same steps with
        // its own index: choose colours from the flag, fill the rectangle from the value's height
        // down to the baseline, then write the rotated value either inside or above the bar.
        for (int i = 0; i < 13; i++) {

            if(i==0){
                // Both barPaint and sentPaint are set for every bar because they are shared.
                // Without the else branch, a draft colour would carry over to the bars that
                // follow.
                if(draftFlags[0].equals("1")){
                    barPaint.setColor(this.getResources().getColor(R.color.draft));
                    sentPaint.setColor(this.getResources().getColor(R.color.draft));
                }else {
                    barPaint.setColor(this.getResources().getColor(R.color.sent));
                    sentPaint.setColor(this.getResources().getColor(R.color.sent));
                }
                // Bar 0 starts at 30 dp and spans 4/7 of a slot.
                float left = dpToPx(30);
                // The top is the baseline scaled by how far the value falls short of maxValue. For
                // example, value 500 with maxValue 1000 and a 352.5 px baseline gives 352.5 * (1 -
                // 0.5) = 176.25. With a positive maxValue, a negative value puts the top below the
                // baseline.
                float top = (float) (stopY * (1.0-(values[0] / maxValue)));
                float righ = barWidth * 4/7f + dpToPx(30);
                float bottom = stopY;
                canvas.drawRect(left, top, righ, bottom, barPaint);

                monthvalue =valuePrefix + AppUtils.formatValue(values[0]);
                // Width of the prefixed value text, measured with whitePaint. sentPaint has the
                // same 9 dp size, so this width holds for either placement.
                labelWidth = measureLabelWidth(monthvalue);
                py = dpToPx(4) + labelWidth + stopY;
                // This test reduces to top < labelWidth + 4 dp, meaning there is not enough room
                // between the view's top and the bar for the rotated text plus a gap, so the value
                // is drawn inside the bar. With labelWidth 60 px at density 2 the limit is 68.5
                // px, so a top of 50 px sends the value inside in white.
                if(py-(float)(stopY * (1.0-(values[0] / maxValue)))>stopY){
                    // Inside placement anchors the text 4 dp below the bar's top and 3 dp right of
                    // the bar's centre, and the white text runs downward from there.
                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[0]),barWidth * 4 /7f/ 2f + dpToPx(30)+dpToPx(3),(float)(stopY * (1.0-(values[0] / maxValue)))+dpToPx(4),whitePaint,-90);
                }else {
                    // Outside placement is used only for values of zero or more, so a negative
                    // value that reaches this branch gets no value text.
                    if(values[0]>=0){
                        // The anchor is labelWidth + 4 dp above the top, so the text runs down and
                        // ends 4 dp above the bar, drawn in the flag's colour.
                        drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[0]),barWidth * 4 /7f/ 2f + dpToPx(30)+dpToPx(3),(float)(stopY*(1.0-(values[0]/maxValue)))- labelWidth-dpToPx(4), sentPaint,-90);
                    }
                }



            }else if(i==1){
                if(draftFlags[1].equals("1")){
                    barPaint.setColor(this.getResources().getColor(R.color.draft));
                    sentPaint.setColor(this.getResources().getColor(R.color.draft));
                }else {
                    barPaint.setColor(this.getResources().getColor(R.color.sent));
                    sentPaint.setColor(this.getResources().getColor(R.color.sent));
                }
                // From bar 1 on, each left edge adds i slot widths plus i steps of barWidth/28.
                // For example, bar 1 with barWidth 70.73 at density 2 starts at 70.73 + 60.5 +
                // 2.53 ≈ 133.76 px and ends 40.42 px later.
                float left = barWidth * 1 + dpToPx(30)+(barWidth/28)*1;
                float top = (float) (stopY * (1.0-(values[1] / maxValue)));
                float righ =barWidth * 1+ barWidth * 4/7f + dpToPx(30)+(barWidth/28)*1;
                float bottom = stopY;
                canvas.drawRect(left, top, righ, bottom, barPaint);

                monthvalue = valuePrefix + AppUtils.formatValue(values[1]);
                labelWidth = measureLabelWidth(monthvalue);
                py = dpToPx(4) + labelWidth + stopY;
                if(py-(float)(stopY * (1.0-(values[1] / maxValue)))>stopY){
                    // The value's x is this bar's centre plus 3 dp, the same as for bar 0 but with
                    // this bar's offset added.
                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[1]),barWidth * 1+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*1 + dpToPx(3),(float)(stopY * (1.0-(values[1] / maxValue)))+dpToPx(4),whitePaint,-90);
                }else {
                    if(values[1]>=0){
                        drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[1]),barWidth * 1+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*1 + dpToPx(3),(float)(stopY * (1.0-(values[1] / maxValue)))- labelWidth-dpToPx(4), sentPaint,-90);
                    }
                }



            }else if(i==2){
                // Branches 2 to 12 repeat bar 1's layout with their own index in each offset. A
                // change to spacing or placement has to be made in every branch and in the label
                // loop above.
                if(draftFlags[2].equals("1")){
                    barPaint.setColor(this.getResources().getColor(R.color.draft));
                    sentPaint.setColor(this.getResources().getColor(R.color.draft));
                }else {
                    barPaint.setColor(this.getResources().getColor(R.color.sent));
                    sentPaint.setColor(this.getResources().getColor(R.color.sent));
                }
                float left = barWidth * 2 + dpToPx(30)+(barWidth/28)*2;
                float top = (float) (stopY * (1.0-(values[2] / maxValue)));
                float righ =barWidth * 2+ barWidth * 4/7f + dpToPx(30)+(barWidth/28)*2;
                float bottom = stopY;
                canvas.drawRect(left, top, righ, bottom, barPaint);

                monthvalue = valuePrefix + AppUtils.formatValue(values[2]);
                labelWidth = measureLabelWidth(monthvalue);
                py = dpToPx(4) + labelWidth + stopY;
                if(py-(float)(stopY * (1.0-(values[2] / maxValue)))>stopY){
                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[2]),barWidth * 2+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*2 + dpToPx(3),(float)(stopY * (1.0-(values[2] / maxValue)))+dpToPx(4),whitePaint,-90);
                }else {
                    if(values[2]>=0){
                        drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[2]),barWidth * 2+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*2 + dpToPx(3),(float)(stopY * (1.0-(values[2] / maxValue)))- labelWidth-dpToPx(4), sentPaint,-90);
                    }
                }



            }else if(i==3){
                if(draftFlags[3].equals("1")){
                    barPaint.setColor(this.getResources().getColor(R.color.draft));
                    sentPaint.setColor(this.getResources().getColor(R.color.draft));
                }else {
                    barPaint.setColor(this.getResources().getColor(R.color.sent));
                    sentPaint.setColor(this.getResources().getColor(R.color.sent));
                }
                float left = barWidth * 3 + dpToPx(30)+(barWidth/28)*3;
                float top = (float) (stopY * (1.0-(values[3] / maxValue)));
                float righ =barWidth * 3+ barWidth * 4/7f + dpToPx(30)+(barWidth/28)*3;
                float bottom = stopY;
                canvas.drawRect(left, top, righ, bottom, barPaint);

                monthvalue = valuePrefix + AppUtils.formatValue(values[3]);
                labelWidth = measureLabelWidth(monthvalue);
                py = dpToPx(4) + labelWidth + stopY;
                if(py-(float)(stopY * (1.0-(values[3] / maxValue)))>stopY){
                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[3]),barWidth * 3+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*3 + dpToPx(3),(float)(stopY * (1.0-(values[3] / maxValue)))+dpToPx(4),whitePaint,-90);
                }else {
                    if(values[3]>=0){
                        drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[3]),barWidth * 3+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*3 + dpToPx(3),(float)(stopY*(1.0-(values[3]/maxValue)))- labelWidth-dpToPx(4), sentPaint,-90);
                    }
                }



            }else if(i==4){
                if(draftFlags[4].equals("1")){
                    barPaint.setColor(this.getResources().getColor(R.color.draft));
                    sentPaint.setColor(this.getResources().getColor(R.color.draft));
                }else {
                    barPaint.setColor(this.getResources().getColor(R.color.sent));
                    sentPaint.setColor(this.getResources().getColor(R.color.sent));
                }
                float left = barWidth * 4 + dpToPx(30)+(barWidth/28)*4;
                float top = (float) (stopY * (1.0-(values[4] / maxValue)));
                float righ =barWidth * 4+ barWidth * 4/7f + dpToPx(30)+(barWidth/28)*4;
                float bottom = stopY;
                canvas.drawRect(left, top, righ, bottom, barPaint);
                monthvalue = valuePrefix + AppUtils.formatValue(values[4]);
                labelWidth = measureLabelWidth(monthvalue);
                py = dpToPx(4) + labelWidth + stopY;
                if(py-(float)(stopY * (1.0-(values[4] / maxValue)))>stopY){
                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[4]),barWidth * 4+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*4 + dpToPx(3),(float)(stopY * (1.0-(values[4] / maxValue)))+dpToPx(4),whitePaint,-90);
                }else {
                    if(values[4]>=0){
                        drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[4]),barWidth * 4+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*4 + dpToPx(3),(float)(stopY * (1.0-(values[4] / maxValue)))- labelWidth-dpToPx(4), sentPaint,-90);
                    }
                }



            }else if(i==5){
                if(draftFlags[5].equals("1")){
                    barPaint.setColor(this.getResources().getColor(R.color.draft));
                    sentPaint.setColor(this.getResources().getColor(R.color.draft));
                }else {
                    barPaint.setColor(this.getResources().getColor(R.color.sent));
                    sentPaint.setColor(this.getResources().getColor(R.color.sent));
                }
                float left = barWidth * 5+dpToPx(30)+(barWidth/28)*5;
                float top = (float) (stopY * (1.0-(values[5] / maxValue)));
                float righ =barWidth * 5+ barWidth * 4/7f + dpToPx(30)+(barWidth/28)*5;
                float bottom = stopY;
                canvas.drawRect(left, top, righ, bottom, barPaint);
                monthvalue = valuePrefix + AppUtils.formatValue(values[5]);
                labelWidth = measureLabelWidth(monthvalue);
                py = dpToPx(4) + labelWidth + stopY;
                if(py-(float)(stopY * (1.0-(values[5] / maxValue)))>stopY){
                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[5]),barWidth * 5+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*5 + dpToPx(3),(float)(stopY * (1.0-(values[5] / maxValue)))+dpToPx(4),whitePaint,-90);
                }else {
                    if(values[5]>=0){
                        drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[5]),barWidth * 5+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*5 + dpToPx(3),(float)(stopY * (1.0-(values[5] / maxValue)))- labelWidth-dpToPx(4), sentPaint,-90);
                    }
                }



            }else if(i==6){
                if(draftFlags[6].equals("1")){
                    barPaint.setColor(this.getResources().getColor(R.color.draft));
                    sentPaint.setColor(this.getResources().getColor(R.color.draft));
                }else {
                    barPaint.setColor(this.getResources().getColor(R.color.sent));
                    sentPaint.setColor(this.getResources().getColor(R.color.sent));
                }
                float left = barWidth * 6 + dpToPx(30)+(barWidth/28)*6;
                float top = (float) (stopY * (1.0-(values[6] / maxValue)));
                float righ =barWidth * 6+ barWidth * 4/7f + dpToPx(30)+(barWidth/28)*6;
                float bottom = stopY;
                canvas.drawRect(left, top, righ, bottom, barPaint);

                monthvalue = valuePrefix + AppUtils.formatValue(values[6]);
                labelWidth = measureLabelWidth(monthvalue);
                py = dpToPx(4) + labelWidth + stopY;
                if(py-(float)(stopY * (1.0-(values[6] / maxValue)))>stopY){
                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[6]),barWidth * 6+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*6 + dpToPx(3),(float)(stopY * (1.0-(values[6] / maxValue)))+dpToPx(4),whitePaint,-90);
                }else {
                    if(values[6]>=0){
                        drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[6]),barWidth * 6+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*6 + dpToPx(3),(float)(stopY * (1.0-(values[6] / maxValue)))- labelWidth-dpToPx(4), sentPaint,-90);
                    }
                }



            }else if(i==7){
                if(draftFlags[7].equals("1")){
                    barPaint.setColor(this.getResources().getColor(R.color.draft));
                    sentPaint.setColor(this.getResources().getColor(R.color.draft));
                }else {
                    barPaint.setColor(this.getResources().getColor(R.color.sent));
                    sentPaint.setColor(this.getResources().getColor(R.color.sent));
                }
                float left = barWidth * 7 + dpToPx(30)+(barWidth/28)*7;
                float top = (float) (stopY * (1.0-(values[7] / maxValue)));
                float righ =barWidth * 7+ barWidth * 4/7f + dpToPx(30)+(barWidth/28)*7;
                float bottom = stopY;
                canvas.drawRect(left, top, righ, bottom, barPaint);

                monthvalue = valuePrefix + AppUtils.formatValue(values[7]);
                labelWidth = measureLabelWidth(monthvalue);
                py = dpToPx(4) + labelWidth + stopY;
                if(py-(float)(stopY * (1.0-(values[7] / maxValue)))>stopY){
                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[7]),barWidth * 7+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*7 + dpToPx(3),(float)(stopY * (1.0-(values[7] / maxValue)))+dpToPx(4),whitePaint,-90);
                }else {
                    if(values[7]>=0){
                        drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[7]),barWidth * 7+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*7 + dpToPx(3),(float)(stopY * (1.0-(values[7] / maxValue)))- labelWidth-dpToPx(4), sentPaint,-90);
                    }
                }



            }else if(i==8){
                if(draftFlags[8].equals("1")){
                    barPaint.setColor(this.getResources().getColor(R.color.draft));
                    sentPaint.setColor(this.getResources().getColor(R.color.draft));
                }else {
                    barPaint.setColor(this.getResources().getColor(R.color.sent));
                    sentPaint.setColor(this.getResources().getColor(R.color.sent));
                }
                float left = barWidth * 8 + dpToPx(30)+(barWidth/28)*8;
                float top = (float) (stopY * (1.0-(values[8] / maxValue)));
                float righ =barWidth * 8+ barWidth * 4/7f + dpToPx(30)+(barWidth/28)*8;
                float bottom = stopY;
                canvas.drawRect(left, top, righ, bottom, barPaint);
                monthvalue = valuePrefix + AppUtils.formatValue(values[8]);
                labelWidth = measureLabelWidth(monthvalue);
                py = dpToPx(4) + labelWidth + stopY;
                if(py-(float)(stopY * (1.0-(values[8] / maxValue)))>stopY){
                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[8]),barWidth * 8+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*8 + dpToPx(3),(float)(stopY * (1.0-(values[8] / maxValue)))+dpToPx(4),whitePaint,-90);
                }else {
                    if(values[8]>=0){
                        drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[8]),barWidth * 8+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*8 + dpToPx(3),(float)(stopY * (1.0-(values[8] / maxValue)))- labelWidth-dpToPx(4), sentPaint,-90);
                    }
                }



            }else if(i==9){
                if(draftFlags[9].equals("1")){
                    barPaint.setColor(this.getResources().getColor(R.color.draft));
                    sentPaint.setColor(this.getResources().getColor(R.color.draft));
                }else {
                    barPaint.setColor(this.getResources().getColor(R.color.sent));
                    sentPaint.setColor(this.getResources().getColor(R.color.sent));
                }
                float left = barWidth * 9 + dpToPx(30)+(barWidth/28)*9;
                float top = (float) (stopY * (1.0-(values[9] / maxValue)));
                float righ =barWidth * 9+ barWidth * 4/7f + dpToPx(30)+(barWidth/28)*9;
                float bottom = stopY;
                canvas.drawRect(left, top, righ, bottom, barPaint);
                monthvalue = valuePrefix + AppUtils.formatValue(values[9]);
                labelWidth = measureLabelWidth(monthvalue);
                py = dpToPx(4) + labelWidth + stopY;
                if(py-(float)(stopY * (1.0-(values[9] / maxValue)))>stopY){
                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[9]),barWidth * 9+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*9 + dpToPx(3),(float)(stopY * (1.0-(values[9] / maxValue)))+dpToPx(4),whitePaint,-90);
                }else {
                    if(values[9]>=0){
                        drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[9]),barWidth * 9+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*9 + dpToPx(3),(float)(stopY * (1.0-(values[9] / maxValue)))- labelWidth-dpToPx(4), sentPaint,-90);
                    }
                }



            }else if(i==10){
                if(draftFlags[10].equals("1")){
                    barPaint.setColor(this.getResources().getColor(R.color.draft));
                    sentPaint.setColor(this.getResources().getColor(R.color.draft));
                }else {
                    barPaint.setColor(this.getResources().getColor(R.color.sent));
                    sentPaint.setColor(this.getResources().getColor(R.color.sent));
                }
                float left = barWidth * 10 + dpToPx(30)+(barWidth/28)*10;
                float top = (float) (stopY * (1.0-(values[10] / maxValue)));
                float righ =barWidth * 10+ barWidth * 4/7f + dpToPx(30)+(barWidth/28)*10;
                float bottom = stopY;
                canvas.drawRect(left, top, righ, bottom, barPaint);
                monthvalue = valuePrefix +AppUtils.formatValue(values[10]);
                labelWidth = measureLabelWidth(monthvalue);
                py = dpToPx(4) + labelWidth + stopY;
                if(py-(float)(stopY * (1.0-(values[10] / maxValue)))>stopY){
                    drawRotatedText(canvas,valuePrefix +AppUtils.formatValue(values[10]),barWidth * 10+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*10 + dpToPx(3),(float)(stopY * (1.0-(values[10] / maxValue)))+dpToPx(4),whitePaint,-90);
                }else {
                    if(values[10]>=0){
                        drawRotatedText(canvas,valuePrefix +AppUtils.formatValue(values[10]),barWidth * 10+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*10 + dpToPx(3),(float)(stopY * (1.0-(values[10] / maxValue)))- labelWidth-dpToPx(4), sentPaint,-90);
                    }
                }


            }else if(i==11){
                if(draftFlags[11].equals("1")){
                    barPaint.setColor(this.getResources().getColor(R.color.draft));
                    sentPaint.setColor(this.getResources().getColor(R.color.draft));
                }else {
                    barPaint.setColor(this.getResources().getColor(R.color.sent));
                    sentPaint.setColor(this.getResources().getColor(R.color.sent));
                }
                float left = barWidth * 11 + dpToPx(30)+(barWidth/28)*11;
                float top = (float) (stopY * (1.0-(values[11] / maxValue)));
                float righ =barWidth * 11+ barWidth * 4/7f + dpToPx(30)+(barWidth/28)*11;
                float bottom = stopY;
                canvas.drawRect(left, top, righ, bottom, barPaint);
                monthvalue = valuePrefix + AppUtils.formatValue(values[11]);
                labelWidth = measureLabelWidth(monthvalue);
                py = dpToPx(4) + labelWidth + stopY;
                if(py-(float)(stopY * (1.0-(values[11] / maxValue)))>stopY){
                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[11]),barWidth * 11+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*11 + dpToPx(3),(float)(stopY * (1.0-(values[11] / maxValue)))+dpToPx(4),whitePaint,-90);
                }else {
                    if(values[11]>=0){
                        drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[11]),barWidth * 11+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*11 + dpToPx(3),(float)(stopY * (1.0-(values[11] / maxValue)))- labelWidth-dpToPx(4), sentPaint,-90);
                    }
                }


            }else if(i==12){
                if(draftFlags[12].equals("1")){
                    barPaint.setColor(this.getResources().getColor(R.color.draft));
                    sentPaint.setColor(this.getResources().getColor(R.color.draft));
                }else {
                    barPaint.setColor(this.getResources().getColor(R.color.sent));
                    sentPaint.setColor(this.getResources().getColor(R.color.sent));
                }
                // Bar 12 is the last slot. With barWidth 70.73 at density 2 it starts near 939.57
                // px and ends near 980 px, inside the baseline's right end at 1019.5 px.
                float left = barWidth * 12 + dpToPx(30)+(barWidth/28)*12;
                float top = (float) (stopY * (1.0-(values[12] / maxValue)));
                float righ =barWidth * 12+ barWidth * 4/7f + dpToPx(30)+(barWidth/28)*12;
                float bottom = stopY;
                canvas.drawRect(left, top, righ, bottom, barPaint);
                monthvalue = valuePrefix + AppUtils.formatValue(values[12]);
                labelWidth = measureLabelWidth(monthvalue);
                py  = dpToPx(4) + labelWidth + stopY;
                // The same inside-or-above choice applies here: the value goes inside the bar only
                // when its top is less than labelWidth + 4 dp from y 0.
                if(py-(float)(stopY * (1.0-(values[12] / maxValue)))>stopY){
                    drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[12]),barWidth * 12+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*12 + dpToPx(3),(float)(stopY * (1.0-(values[12] / maxValue)))+dpToPx(4),whitePaint,-90);
                }else {
                    if(values[12]>=0){
                        drawRotatedText(canvas,valuePrefix + AppUtils.formatValue(values[12]),barWidth * 12+ barWidth * 4/7f/ 2f + dpToPx(30)+(barWidth/28)*12 + dpToPx(3),(float)(stopY * (1.0-(values[12] / maxValue)))- labelWidth-dpToPx(4), sentPaint,-90);
                    }
                }

            }

        }


    }

    /**
     * Returns the pixel width of the text at whitePaint's current size. This relies on onDraw
     * having already set that size to 9 dp.
     */
    private float measureLabelWidth(String y) {
        return whitePaint.measureText( y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The requested width is the display width less 20 dp, truncated to an int. It is encoded
        // with EXACTLY mode and passed to setMeasuredDimension together with the parent's height
        // spec as given.
        int width = (int)(getResources().getDisplayMetrics().widthPixels-dpToPx(20));
        int widthMode = MeasureSpec.EXACTLY;
        int widthMeasureSpecWithAded = MeasureSpec.makeMeasureSpec(width, widthMode);
        setMeasuredDimension(widthMeasureSpecWithAded, heightMeasureSpec);

    }

    /**
     * Constructor used for inflation from layout XML. Both constructors open the same preferences
     * and create the paints before any draw can happen.
     */
    public MouthStatisticalViewX(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferences = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        initPaints();
    }

    public MouthStatisticalViewX(Context context) {
        super(context);
        preferences = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        initPaints();
    }

    /**
     * Sets what onDraw draws: the labels, totals and draft flags (13 each) and the value prefix.
     * Bars are scaled to the largest total rounded up to a chart ceiling.
     */
    public void setChartData(String[] labels, double[] values, String valuePrefix, String[] draftFlags) {
        // The arrays are stored by reference. Later changes by the caller appear on the next draw,
        // but maxValue is not recomputed for them.
        this.labels = labels;
        this.values = values;
        this.valuePrefix = valuePrefix;
        this.draftFlags = draftFlags;
        // The maximum starts at 0, so it is never negative. If every value is negative or the
        // array is empty, roundUpChartMax receives 0.
        double max = 0;
        for (double value : values) {
            max = Math.max(max, value);
        }
        // The maximum is narrowed to float for roundUpChartMax, and the result becomes the divisor
        // for every bar's height in onDraw.
        maxValue = AppUtils.roundUpChartMax((float) max);
    }
    /**
     * Converts dp to pixels using the display density and adds 0.5 without truncating, so results
     * keep a half-pixel offset. For example, 10 dp at density 2 gives 20.5.
     */
    public float dpToPx(float dp){
        return(dp * this.getResources().getDisplayMetrics().density + 0.5f);
    }

}
