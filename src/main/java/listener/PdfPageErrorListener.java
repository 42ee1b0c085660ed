package listener;

/**
 * Told by the PDF viewer when a page cannot be drawn.
 */
public interface PdfPageErrorListener extends v0.g_2 {
    void onError(int page, Throwable t);

    /**
     * Implementers write only onError; calls to a are forwarded with the same arguments.
     */
    @Override
    default void a(int page, Throwable t) {
        onError(page, t);
    }
}
