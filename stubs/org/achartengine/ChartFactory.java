// Stand-in for org.achartengine.ChartFactory (AChartEngine): makes the pie chart view (d, the shortened name of its pie-chart factory) from the values and the renderer.
package org.achartengine;

import android.content.Context;

import i7.a_2;
import j7.b_2;

public class ChartFactory {
    public static GraphicalView d(Context context, a_2 dataset, b_2 renderer) {
        // Unlike AChartEngine, this does no check for null or mismatched dataset and renderer.
        return new GraphicalView(context, dataset, renderer);
    }
}
