package listener;

import android.view.MotionEvent;

/**
 * Told by the PDF viewer of a single tap; returning true consumes it.
 */
public interface PdfTapListener extends v0.j_2 {
    boolean onTap(MotionEvent e);

    /**
     * Forwards to onTap and passes its result back as the consumed flag.
     */
    @Override
    default boolean a(MotionEvent e) {
        return onTap(e);
    }
}
