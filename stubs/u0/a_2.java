// Stand-in for u0.a_2 (AndroidPdfViewer's scroll handle under its shortened name): the handle of the PDFView it is made for.
package u0;

import com.github.barteksc.pdfviewer.PDFView;

public class a_2 {
    protected final PDFView pdfView;

    public a_2(PDFView pdfView) {
        this.pdfView = pdfView;
    }
}
