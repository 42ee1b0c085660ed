// Stand-in for com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener (AndroidPdfViewer).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener extends v0.d_2 {
    void loadComplete(int pageCount);

    default void a(int pageCount) {
        loadComplete(pageCount);
    }
}
