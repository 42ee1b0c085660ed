// Stand-in for org.achartengine.GraphicalView (AChartEngine), a renderer: it holds a pie's values and renderer and draws the slices plainly.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import i7.a_2;
import j7.b_2;

public class GraphicalView extends View {
    private final a_2 series;
    private final b_2 renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, a_2 series, b_2 renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++) total += series.getValue(i);
        if (total <= 0) return;
        float size = Math.min(getWidth(), getHeight());
        RectF oval = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        // Slices always start at angle 0 and only the arcs are drawn, while the library starts at
        // the renderer's start angle and can also draw labels and a legend.
        float start = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            float sweep = (float) (series.getValue(i) / total * 360);
            paint.setColor(renderer.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
