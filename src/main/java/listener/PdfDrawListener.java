package listener;

import android.graphics.Canvas;

/**
 * Told by the PDF viewer after it has drawn a page, with the canvas to draw more on.
 */
public interface PdfDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
