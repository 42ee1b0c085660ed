// Stand-in for v0.b_2 (AndroidPdfViewer's OnDrawListener under its shortened name): draws over a shown page.
package v0;

import android.graphics.Canvas;

public interface b_2 {
    void a(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
