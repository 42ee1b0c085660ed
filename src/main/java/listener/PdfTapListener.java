package listener;

public interface PdfTapListener {
}
