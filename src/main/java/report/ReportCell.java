package report;

/**
 * A cell of the report preview table.
 */
public class ReportCell {
    private final String text;

    /**
     * The text is set once here; the class has no setter.
     */
    public ReportCell(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
