package listener;

/**
 * Told by the PDF viewer when another page is shown; page counts from 0.
 */
public interface PdfPageChangeListener extends v0.f_2 {
    @Override
    void onPageChanged(int page, int pageCount);
}
