/*
 * Chart marker that shows the highlighted entry's y value as text, formatted by
 * AppUtils.formatNumber, and is drawn centered above the touched point.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import app.util.AppUtils;

@SuppressLint("ViewConstructor")
public class XYMarkerView extends MarkerView {

    private final TextView contentText;

    public XYMarkerView(Context context) {
        super(context, R.layout.custom_marker_view);
        // custom_marker_view must contain a TextView with id tvContent; otherwise this field is
        // null and refreshContent throws.
        contentText = (TextView) findViewById(R.id.tvContent);

    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float entryVAlue = e.getY();
        // Only y is shown, not the entry's x. The text is set before super.refreshContent, so the
        // marker's measure and layout pass sees the new value.
        String convertVAlue = AppUtils.formatNumber(entryVAlue);
        contentText.setText(convertVAlue);
        super.refreshContent(e, highlight);
    }

    /**
     * A negative height lifts the marker so that its bottom edge sits on the point. The width uses
     * integer division, so a marker 101 px wide shifts 50 px left.
     */
    @Override

    public MPPointF getOffset() {

        // this will center the marker-view horizontally
        return new MPPointF(-(getWidth() / 2), -getHeight());

    }

}
