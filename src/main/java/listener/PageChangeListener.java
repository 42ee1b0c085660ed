package listener;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

/**
 * Told by the PDF viewer when a document has been loaded and its first pages drawn.
 */
public interface PageChangeListener extends OnLoadCompleteListener {
    void onRendered(int pageCount);

    /**
     * Implementers write only onRendered; the viewer's loadComplete passes its page count here
     * unchanged.
     */
    @Override
    default void loadComplete(int pageCount) {
        onRendered(pageCount);
    }
}
