/*
 * Writes monthly invoice report entries to CSV with month, subtotal, tax, total, paid and owed
 * columns. export derives the path from the csv_name preference, records it as preview_csv_path,
 * builds CsvRows and passes the recorded path to writeCsv, which prints the header and rows and
 * then closes the printer. The header titles also remain in the shared application's csvHeaders.
 */
package app.export;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ReportsinvoiceDetailDao;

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
 * Writes the monthly report to CSV.
 */
public class MonthReportCsvExporter {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private ArrayList<ReportsinvoiceDetailDao> source;
    /**
     * Cleared at each export, so earlier rows are not written twice.
     */
    private ArrayList<CsvRow> rows = new ArrayList<>();

    MyApplication app;


    public MonthReportCsvExporter(Context context, MyApplication app, ArrayList<ReportsinvoiceDetailDao> source) {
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
        // Opening without append replaces earlier contents; a missing folder throws.
        FileOutputStream fos = new FileOutputStream(csvFile);
        fos.write(new byte[] {});
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"), 1024);
        app.csvHeaders = new String[]{context.getResources().getString(R.string.mouth_caps).toUpperCase(),
                context.getResources().getString(R.string.sub_total).toUpperCase(),
                context.getResources().getString(R.string.tax).toUpperCase(),
                context.getResources().getString(R.string.total).toUpperCase(),
                context.getResources().getString(R.string.paid_caps).toUpperCase(),
                context.getResources().getString(R.string.owed_caps).toUpperCase()};
        CSVFormat format = CSVFormat.DEFAULT.withHeader(app.csvHeaders);
        // The header record is printed on construction because the format declares it.
        CSVPrinter writer = new CSVPrinter(bw, format);
        for(int i=0; i<rows.size(); i++){
            writer.printRecord( rows.get(i).getColumn1(),
                    rows.get(i).getColumn2(),
                    rows.get(i).getColumn3(),
                    rows.get(i).getColumn4(),
                    rows.get(i).getColumn5(),
                    rows.get(i).getColumn6());
        }
        // Adds one empty record, leaving a blank last line.
        writer.println();
        writer.flush();
        // Closing the printer also closes the buffered writer and file stream beneath it,
        // releasing the file.
        writer.close();
    }

    public void export(Context context) throws IOException {
        String csvName = prefs.getString("csv_name", "");
        String csvFilePath = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/CSV/" + csvName + ".csv";
        prefsEditor.putString("preview_csv_path", csvFilePath);
        prefsEditor.commit();
        rows.clear();
        // The bound size()-1 leaves out the last entry; an empty list gives no rows.
        for (int i=0; i<source.size()-1; i++){
            CsvRow row = new CsvRow();
            // Name and year are joined with a comma: name "A" with year "B" gives "A,B", which
            // CSVFormat.DEFAULT quotes so it stays one field.
            row.setColumn1(source.get(i).getName()+","+source.get(i).getYear());
            row.setColumn2(source.get(i).getSubtotal());
            row.setColumn3(source.get(i).getTax());
            row.setColumn4(source.get(i).getSales());
            row.setColumn5(source.get(i).getPaid());
            row.setColumn6(source.get(i).getOwed());
            rows.add(row);
        }
        writeCsv(context, prefs.getString("preview_csv_path", ""));
    }

}
