package listener;

import android.graphics.Canvas;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;

/**
 * Told by the PDF viewer after it has drawn a page, with the canvas to draw more on.
 */
public interface PdfDrawListener extends OnDrawListener {
    /**
     * Stays abstract, so every implementer must supply its own drawing.
     */
    @Override
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
