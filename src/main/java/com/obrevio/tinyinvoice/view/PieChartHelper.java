/*
 * Builds a chart view by passing a caller's dataset and a renderer to ChartFactory.d.
 * createChartView sets the shared emptyData flag first, and buildRenderer then reads it while
 * building a b_2 with one c_2 per color, so a direct call to buildRenderer reuses whatever flag
 * the last createChartView left.
 */
package com.obrevio.tinyinvoice.view;

import android.content.Context;

import com.obrevio.tinyinvoice.R;

import java.util.ArrayList;

import i7.a_2;
import j7.b_2;
import j7.c_2;
import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;

public class PieChartHelper {
    private  boolean emptyData = false;
    protected b_2 buildRenderer(ArrayList<Integer> colors, Context context) {
        b_2 renderer = new b_2();
        renderer.h0(false);
        // emptyData is true when size was zero or when the color list arrived empty; g0(false,
        // false) is called only in that case.
        if (emptyData) {
            renderer.g0(false, false);
        }
        renderer.k0(false);
        renderer.W(dpToPx(10.5f,context));
        renderer.V(0xFF000000);
        renderer.Z(false);
        renderer.U(false);
        renderer.T(false);
        renderer.a0(1);
        for (int color : colors) {
            c_2 r = new c_2();
            r.j(color);
            renderer.a(r);
        }
        return renderer;
    }

    public GraphicalView createChartView(Context context, ArrayList<Integer> colorList, a_2 dataset, int size) {
        if (size == 0) {
            emptyData = true;
        } else {
            emptyData = false;
            // A nonzero size with no colors is treated as empty. The caller's list is changed in
            // place to hold one line color, and dataset.a("", 2) is called, so the renderer still
            // gets one c_2.
            if(colorList.size()==0){
                emptyData = true;
                colorList.add(context.getResources().getColor(R.color.line));
                dataset.a("", 2);
            }
        }

        GraphicalView view = ChartFactory.d(context, dataset, buildRenderer(colorList, context));
        return view;
    }

    /**
     * "转换dp为px"
     */
    public float dpToPx(float dp, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // For example, 10.5 dp at density 3.0 gives 31.5 + 0.5 = 32.0, returned as a float.
        float px = dp * scale + 0.5f;
        return  px;
    }
}
