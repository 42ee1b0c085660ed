// Stand-in for com.github.mikephil.charting.utils.Transformer (MPAndroidChart): maps values to pixels in the content area.
package com.github.mikephil.charting.utils;

public class Transformer {
    private final ViewPortHandler viewPort;
    float minX, maxX, minY, maxY;

    public Transformer(ViewPortHandler viewPort) {
        this.viewPort = viewPort;
    }

    public void prepare(float minX, float maxX, float minY, float maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public float pixelX(float x) {
        return viewPort.content.left + (x - minX) / Math.max(1e-6f, maxX - minX) * viewPort.content.width();
    }

    public float pixelY(float y) {
        return viewPort.content.bottom - (y - minY) / Math.max(1e-6f, maxY - minY) * viewPort.content.height();
    }
}
