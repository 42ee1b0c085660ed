package scroll;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * The scroll handle of the PDF previews, on the viewer it scrolls.
 */
public class PdfPageScrollHandler extends u0.a_2 {

    /**
     * Bound to one viewer at construction; it adds nothing to its parent.
     */
    public PdfPageScrollHandler(PDFView pdfView) {
        super(pdfView);
    }
}
