package app.export;

public class CsvListAdapter {
}
