package report;

/**
 * A column header of the report preview table.
 */
public class ReportGroup {
    private final String text;

    /**
     * The header text is set once; nothing can change it later.
     */
    public ReportGroup(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
