// Stand-in for com.github.mikephil.charting.utils.ViewPortHandler (MPAndroidChart): the area of the chart the values are drawn in.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    final RectF content = new RectF();

    public RectF getContentRect() {
        return content;
    }
}
