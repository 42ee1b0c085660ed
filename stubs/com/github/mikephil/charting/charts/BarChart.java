// Stand-in for com.github.mikephil.charting.charts.BarChart (MPAndroidChart), a renderer: it holds the data and settings it is given and draws the bars and the x labels (through its XAxisRenderer) plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BarChart extends View {
    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Transformer transformer = new Transformer(viewPortHandler);
    private XAxisRenderer xAxisRenderer = new XAxisRenderer(viewPortHandler, xAxis, transformer);
    private MarkerView marker;
    private float extraTop, extraLeft, extraRight, extraBottom;
    private boolean drawBarShadow, drawValueAboveBar = true, pinchZoom, drawGridBackground = true, dragEnabled = true, scaleEnabled = true, scaleYEnabled = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    /**
     * Both axis dependencies get the same transformer here, whereas MPAndroidChart keeps one per y
     * axis.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return transformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        xAxisRenderer = renderer;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setDrawBarShadow(boolean value) {
        drawBarShadow = value;
    }

    public void setDrawValueAboveBar(boolean value) {
        drawValueAboveBar = value;
    }

    public void setPinchZoom(boolean value) {
        pinchZoom = value;
    }

    public void setDrawGridBackground(boolean value) {
        drawGridBackground = value;
    }

    public void setDragEnabled(boolean value) {
        dragEnabled = value;
    }

    public void setScaleEnabled(boolean value) {
        scaleEnabled = value;
    }

    public void setScaleYEnabled(boolean value) {
        scaleYEnabled = value;
    }

    public void setExtraTopOffset(float value) {
        extraTop = value;
    }

    public void setExtraLeftOffset(float value) {
        extraLeft = value;
    }

    public void setExtraRightOffset(float value) {
        extraRight = value;
    }

    public void setExtraBottomOffset(float value) {
        extraBottom = value;
    }

    public float getExtraBottomOffset() {
        return extraBottom;
    }

    /** Writes the chart as drawn to a PNG file named title in the folder path; false if it cannot. */
    public boolean saveToPath(String title, String path) {
        // The path is used as given, and title is the whole file name with no extension added,
        // whereas the library puts the file under external storage and appends .png.
        if (getWidth() <= 0 || getHeight() <= 0) return false;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        new File(path).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(path, title))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only bars and x labels are drawn; the y axes, grid, legend, description, limit lines,
        // value texts, shadows and marker set up through the setters are never drawn, unlike the
        // library.
        if (data == null || data.getDataSetCount() == 0) return;
        float labelSpace = xAxis.getTextSize() * 3;
        viewPortHandler.getContentRect().set(extraLeft, extraTop, getWidth() - extraRight, getHeight() - extraBottom - labelSpace);
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = 0;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            for (BarEntry e : data.getDataSetByIndex(i).getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) return;
        float half = data.getBarWidth() / 2;
        transformer.prepare(minX - half, maxX + half, minY, maxY == minY ? minY + 1 : maxY);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntries().size(); j++) {
                BarEntry e = set.getEntries().get(j);
                paint.setColor(set.getColor(j));
                canvas.drawRect(transformer.pixelX(e.getX() - half), transformer.pixelY(Math.max(0, e.getY())),
                        transformer.pixelX(e.getX() + half), transformer.pixelY(Math.min(0, e.getY())), paint);
            }
        }
        xAxisRenderer.renderAxisLabels(canvas, minX, maxX);
    }
}
