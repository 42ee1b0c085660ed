// Stand-in for com.github.barteksc.pdfviewer.listener.OnDrawListener (AndroidPdfViewer).
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener extends v0.b_2 {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);

    default void a(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
        onLayerDrawn(canvas, pageWidth, pageHeight, displayedPage);
    }
}
