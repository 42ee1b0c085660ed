package app.export;

public class ReportCsvExporter {
}
