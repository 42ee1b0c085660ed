package listener;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

/**
 * Told by the PDF viewer when another page is shown; page counts from 0.
 */
public interface PdfPageChangeListener extends OnPageChangeListener {
    /**
     * Stays abstract, so each implementer handles the change; page is zero-based.
     */
    @Override
    void onPageChanged(int page, int pageCount);
}
