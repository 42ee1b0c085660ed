package listener;

import android.view.MotionEvent;

/**
 * Told by the PDF viewer of a single tap; returning true consumes it.
 */
public interface PdfTapListener {
    boolean onTap(MotionEvent e);
}
