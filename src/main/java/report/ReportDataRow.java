package report;

public class ReportDataRow {
}
