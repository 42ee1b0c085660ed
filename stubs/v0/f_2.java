// Stand-in for v0.f_2 (AndroidPdfViewer's OnPageChangeListener under its shortened name).
package v0;

public interface f_2 {
    void onPageChanged(int page, int pageCount);
}
