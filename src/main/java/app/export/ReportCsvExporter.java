/*
 * Builds the sales-by-year CSV from a list of report entries. createCsv takes the file path from
 * the storage root and the csv_name preference, saves that path under preview_csv_path, and puts
 * the upper-cased header labels on the shared application object. It then streams the entries
 * through a CSVPrinter as UTF-8. Each entry's name, subtotal, tax, sales, paid and owed values
 * pass through a CsvRow before printing, so CsvRow's setters decide the text of each value.
 */
package app.export;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ReportsinvoiceDetailDao;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import app.util.InvoiceFiles;

/**
 * Writes the sales-by-year report to CSV, as the month and quarter exporters do: one row per
 * year (the last entry, the total row, is left out) under the header the preview reads back.
 */
public class ReportCsvExporter {
    private SharedPreferences prefs;
    private ArrayList<ReportsinvoiceDetailDao> source;
    private MyApplication app;

    public ReportCsvExporter(Context context, MyApplication app, ArrayList<ReportsinvoiceDetailDao> source) {
        prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        this.source = source;
        this.app = app;
    }

    public void createCsv(Context context) throws IOException {
        String csvFilePath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/CSV/" + prefs.getString("csv_name", "") + ".csv";
        // commit() writes the path synchronously before the file is opened, so the preference
        // points at this file even when the write then fails with an IOException.
        prefs.edit().putString("preview_csv_path", csvFilePath).commit();
        app.csvHeaders = new String[]{context.getString(R.string.yaer_caps).toUpperCase(),
                context.getString(R.string.sub_total).toUpperCase(), context.getString(R.string.tax_caps).toUpperCase(),
                context.getString(R.string.total).toUpperCase(), context.getString(R.string.paid_caps).toUpperCase(),
                context.getString(R.string.owed_caps).toUpperCase()};
        // withHeader makes the printer write the header line first. Try-with-resources closes the
        // printer, which flushes the 1024-char buffer and closes the file.
        try (CSVPrinter writer = new CSVPrinter(new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(csvFilePath), "UTF-8"), 1024), CSVFormat.DEFAULT.withHeader(app.csvHeaders))) {
            // The bound size() - 1 drops the last entry: with three entries only indices 0 and 1
            // are written, and an empty or one-entry list gives a header-only file.
            for (int i = 0; i < source.size() - 1; i++) {
                CsvRow row = new CsvRow();
                row.setColumn1(source.get(i).getName());
                row.setColumn2(source.get(i).getSubtotal());
                row.setColumn3(source.get(i).getTax());
                row.setColumn4(source.get(i).getSales());
                row.setColumn5(source.get(i).getPaid());
                row.setColumn6(source.get(i).getOwed());
                writer.printRecord(row.getColumn1(), row.getColumn2(), row.getColumn3(), row.getColumn4(),
                        row.getColumn5(), row.getColumn6());
            }
        }
    }
}
