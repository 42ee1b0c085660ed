package app.report;

import android.content.Context;

import org.apache.commons.csv.CSVRecord;

import java.util.ArrayList;
import java.util.List;

import report.ReportCell;
import report.ReportGroup;

/**
 * Turns the records of a report CSV into the preview table: the first column is the row header,
 * the other columns, up to the given count, are the column headers and the cells.
 */
public class CsvTableBuilder {

    /**
     * columns counts the row header too, so with 6 at most 5 headers come back.
     */
    public List<ReportGroup> buildColumnHeaders(CSVRecord record, int columns, Context app) {
        List<ReportGroup> headers = new ArrayList<>();
        // Index 0 is the row header and is skipped. A record shorter than columns gives fewer
        // headers rather than an index error.
        for (int i = 1; i < columns && i < record.size(); i++) {
            headers.add(new ReportGroup(record.get(i)));
        }
        return headers;
    }

    public List<ReportCell> buildRowCells(CSVRecord record, int columns, Context app) {
        List<ReportCell> cells = new ArrayList<>();
        // Cells use the same bounds as the headers, so a full record gives one cell per header.
        for (int i = 1; i < columns && i < record.size(); i++) {
            cells.add(new ReportCell(record.get(i)));
        }
        return cells;
    }
}
