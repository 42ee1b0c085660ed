/*
 * Draws a chart's x-axis labels as stacked lines: each formatted label is split at newline
 * characters, and the second line is colored by whether it matches highlightLabel.
 */
package com.obrevio.tinyinvoice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class TwoLineXAxisRenderer extends XAxisRenderer {
    private Context context;
    private String highlightLabel;

    public TwoLineXAxisRenderer(Context context, String highlightLabel, ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
        this.context = context;
        this.highlightLabel = highlightLabel;
    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {

        // 拆分换行符
        String[] lines = formattedLabel.split("\n");

        // 逐行绘制文本
        for (int i = 0; i < lines.length; i++) {
            // Each line is moved down by one text size. Example: "Jan\n120" with highlightLabel
            // "120" draws "Jan" in light gray at y, then "120" in the highlight color one text
            // size lower. A label without a newline is one gray line.
            float lineHeight = mAxisLabelPaint.getTextSize();
            float lineOffset = i * lineHeight;
            // The same paint is reused for every line, so its color is set each time; every line
            // except the second is light gray.
            if (i == 1) {
                if(lines[1].equals(highlightLabel)) {
                    mAxisLabelPaint.setColor(ContextCompat.getColor(context, R.color.color_ff00A600));
                } else {
                    mAxisLabelPaint.setColor(ContextCompat.getColor(context, R.color.color_ff008cd8));
                }
            } else {
                mAxisLabelPaint.setColor(Color.LTGRAY);
            }
            Utils.drawXAxisValue(c, lines[i], x, y + lineOffset, mAxisLabelPaint, anchor, angleDegrees);

        }
    }

    }
