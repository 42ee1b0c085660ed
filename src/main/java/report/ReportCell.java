package report;

public class ReportCell {
}
