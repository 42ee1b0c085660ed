package report;

public class ReportGroup {
}
