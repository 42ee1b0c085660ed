package scroll;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * The scroll handle of a PDF preview: the handle of the PDFView it is made for.
 */
public class PdfPageScrollHandler extends u0.a_2 {
    public PdfPageScrollHandler(PDFView pdfView) {
        super(pdfView);
    }
}
