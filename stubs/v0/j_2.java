// Stand-in for v0.j_2 (AndroidPdfViewer's OnTapListener under its shortened name).
package v0;

import android.view.MotionEvent;

public interface j_2 {
    boolean a(MotionEvent e);
}
