package listener;

public interface PdfPageErrorListener {
}
