package app.export;

public class CsvRow {
}
