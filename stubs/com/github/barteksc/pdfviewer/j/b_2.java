// Stand-in for com.github.barteksc.pdfviewer.j.b_2 (AndroidPdfViewer's OnDrawListener under another shortened name).
package com.github.barteksc.pdfviewer.j;

public interface b_2 extends v0.b_2 {
}
