package listener;

public interface PdfDrawListener {
}
