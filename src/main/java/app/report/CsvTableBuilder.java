package app.report;

public class CsvTableBuilder {
}
