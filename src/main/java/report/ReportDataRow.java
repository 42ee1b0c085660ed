package report;

/**
 * A row header of the report preview table: the row's name.
 */
public class ReportDataRow {
    private final String text;

    /**
     * The name is fixed at construction and only read afterwards.
     */
    public ReportDataRow(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
