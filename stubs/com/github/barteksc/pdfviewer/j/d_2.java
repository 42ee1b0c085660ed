// Stand-in for com.github.barteksc.pdfviewer.j.d_2 (AndroidPdfViewer's OnLoadCompleteListener under another shortened name).
package com.github.barteksc.pdfviewer.j;

public interface d_2 extends v0.d_2 {
}
