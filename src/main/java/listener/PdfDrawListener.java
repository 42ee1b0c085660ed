package listener;

import android.graphics.Canvas;

/**
 * Told by the PDF viewer after it has drawn a page, with the canvas to draw more on.
 */
public interface PdfDrawListener extends v0.b_2 {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);

    @Override
    default void a(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
        onLayerDrawn(canvas, pageWidth, pageHeight, displayedPage);
    }
}
