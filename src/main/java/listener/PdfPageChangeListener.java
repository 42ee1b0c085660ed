package listener;

public interface PdfPageChangeListener {
}
