package export;

public class CsvExporter {
}
