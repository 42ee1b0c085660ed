/*
 * Writes report-show entries to CSV with number, section, category and amount columns. export
 * builds the path from the csv_name preference, records it as preview_csv_path, copies the four
 * string fields of every entry into a CsvRow and calls writeCsv with the recorded path. writeCsv
 * prints the header, then the rows, and leaves the titles in the shared application's csvHeaders.
 */
package app.export;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ReportShowDao;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import app.util.InvoiceFiles;

/**
 * Writes the report show list to CSV. Header titles are used as they are,
 * without upper-casing.
 */
public class ReportShowCsvExporter {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private ArrayList<ReportShowDao> source;
    /**
     * Cleared at each export, so rows from a previous call are not repeated.
     */
    private ArrayList<CsvRow> rows = new ArrayList<>();

    MyApplication app;


    public ReportShowCsvExporter(Context context, MyApplication app, ArrayList<ReportShowDao> source) {
        prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        this.source = source;
        this.app = app;
    }

    /**
     * Writes the header and all collected rows to the given file.
     */
     private void writeCsv(Context context, String destinationFileName) throws IOException {
        File csvFile = new File(destinationFileName);
        // Truncates any earlier file at this path; throws if the folder is missing.
        FileOutputStream fos = new FileOutputStream(csvFile);
        fos.write(new byte[] {});
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"), 1024);
        app.csvHeaders = new String[]{context.getString(R.string.number),
                context.getString(R.string.section),
                context.getString(R.string.category),
                context.getString(R.string.amount)};
        CSVFormat format = CSVFormat.DEFAULT.withHeader(app.csvHeaders);
        // The header record is printed as soon as the printer exists, because the format declares
        // it.
        CSVPrinter writer = new CSVPrinter(bw, format);
        for(int i=0; i<rows.size(); i++){
            writer.printRecord( rows.get(i).getColumn1(),
                    rows.get(i).getColumn2(),
                    rows.get(i).getColumn3(),
                    rows.get(i).getColumn4());
        }
        // One empty record after the data leaves a trailing blank line.
        writer.println();
        writer.flush();
    }

    public void export(Context context) throws IOException {
        String csvName = prefs.getString("csv_name", "");
        String csvFilePath = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/CSV/" + csvName + ".csv";
        prefsEditor.putString("preview_csv_path", csvFilePath);
        prefsEditor.commit();
        rows.clear();
        // Covers every entry including the last, so n entries give n rows; an empty list gives
        // only the header.
        for (int i=0; i<source.size(); i++){
            CsvRow row = new CsvRow();
            row.setColumn1(source.get(i).getString1());
            row.setColumn2(source.get(i).getString2());
            row.setColumn3(source.get(i).getString3());
            row.setColumn4(source.get(i).getString4());
            rows.add(row);
        }
        // Reads back the path committed above and hands it to writeCsv.
        writeCsv(context, prefs.getString("preview_csv_path", ""));
    }

}
