/*
 * Feeds thirteen months of data to two chart views and draws each onto a 1080 × 1200 bitmap
 * canvas. It counts the rectangles ShadowCanvas records: thirteen for MouthStatisticalViewX and
 * ten for MouthStatisticalViewX1. Each rectangle must have a positive height and a top no higher
 * than the canvas edge.
 */
package com.obrevio.tinyinvoice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.Arrays;

/**
 * The month charts draw a bar for each of the months they show, scaled to the largest total.
 */
@RunWith(RobolectricTestRunner.class)
public class MouthStatisticalViewXTest {

    private final String[] labels = new String[13];
    private final double[] values = new double[13];
    private final String[] flags = new String[13];

    {
        // Entry i gets label "M" + i and value 100 × (i + 1), so values run from 100 for M0 to
        // 1300 for M12. Flags are "1" for indices 0 to 5 and "0" for 6 to 12.
        for (int i = 0; i < 13; i++) {
            labels[i] = "M" + i;
            values[i] = 100 * (i + 1);
            flags[i] = i < 6 ? "1" : "0";
        }
    }

    /** Draws the chart and checks that it drew the given number of bars, each within the view. */
    private static void assertDrawsBars(View chart, int bars) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1200, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);

        ShadowCanvas shadow = shadowOf(canvas);
        // Counts every rectangle drawn with a paint, so any rectangle besides the bars also
        // changes the count.
        assertEquals(bars, shadow.getRectPaintHistoryCount());
        for (int i = 0; i < bars; i++) {
            ShadowCanvas.RectPaintHistoryEvent bar = shadow.getDrawnRect(i);
            assertTrue(Arrays.toString(new float[]{bar.top, bar.bottom}), bar.top >= 0 && bar.top < bar.bottom);
        }
    }

    @Test
    public void theChartDrawsABarForEachOfItsThirteenMonths() {
        MouthStatisticalViewX chart = new MouthStatisticalViewX(RuntimeEnvironment.getApplication());
        chart.setChartData(labels, values, "$", flags);
        assertDrawsBars(chart, 13);
    }

    @Test
    public void theShorterChartDrawsItsTenBars() {
        MouthStatisticalViewX1 chart = new MouthStatisticalViewX1(RuntimeEnvironment.getApplication());
        chart.setChartData(labels, values, "$", flags);
        assertDrawsBars(chart, 10);
    }
}
