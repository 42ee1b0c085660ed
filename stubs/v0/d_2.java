// Stand-in for v0.d_2 (AndroidPdfViewer's OnLoadCompleteListener under its shortened name).
package v0;

public interface d_2 {
    void a(int pageCount);
}
