package listener;

/**
 * Told by the PDF viewer when a page cannot be drawn.
 */
public interface PdfPageErrorListener {
    void onError(int page, Throwable t);
}
