// Stand-in for v0.g_2 (AndroidPdfViewer's OnPageErrorListener under its shortened name).
package v0;

public interface g_2 {
    void a(int page, Throwable t);
}
