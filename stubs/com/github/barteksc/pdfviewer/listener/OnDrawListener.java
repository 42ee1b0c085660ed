// Stand-in for com.github.barteksc.pdfviewer.listener.OnDrawListener (AndroidPdfViewer): draws over a shown page.
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
