package listener;

/**
 * Told by the PDF viewer when a document has been loaded and its first pages drawn.
 */
public interface PageChangeListener {
    void onRendered(int pageCount);
}
