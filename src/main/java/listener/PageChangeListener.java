package listener;

/**
 * Told by the PDF viewer when a document has been loaded and its first pages drawn.
 */
public interface PageChangeListener extends v0.d_2 {
    void onRendered(int pageCount);

    @Override
    default void a(int pageCount) {
        onRendered(pageCount);
    }
}
