package scroll;

public class PdfPageScrollHandler {
}
