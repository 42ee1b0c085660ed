// Stand-in for com.github.barteksc.pdfviewer.j.f_2 (AndroidPdfViewer's OnPageChangeListener under another shortened name).
package com.github.barteksc.pdfviewer.j;

public interface f_2 extends v0.f_2 {
    void a(int page, int pageCount);

    default void onPageChanged(int page, int pageCount) {
        a(page, pageCount);
    }
}
