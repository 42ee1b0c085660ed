/*
 * Writes each client's name, total sales and five due amounts to a CSV file named after the
 * "csv_name" preference. exportCsv stores the target path under "preview_csv_path" and copies the
 * clients into the shared rows list. It then calls writeCsv, which reads that path back and writes
 * a byte order mark, a localized header line and one record per row. writeCsv only sees what rows
 * holds when it runs, so exportCsv is the entry point.
 */
package app.export;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import app.util.InvoiceFiles;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.SalesClientDao;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class CsvClientExporter {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ArrayList<CsvRow> rows = new ArrayList<>();
    private MyApplication app;
    private ArrayList<SalesClientDao> clients;
    public CsvClientExporter(Context context, MyApplication app, ArrayList<SalesClientDao> clients){
    	prefs = context.getSharedPreferences("tinyinvoice",Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    	this.clients = clients;
        this.app = app;
    }

    private void writeCsv(Context context, String path) throws IOException {
        FileOutputStream fos;
        fos = new FileOutputStream(new File(path));
        // These three bytes are the UTF-8 byte order mark. They are written raw to the stream
        // before any writer wraps it, so they come first in the file.
        byte[] uft8bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
        fos.write(uft8bom);
        // The writer wraps the same stream, so all text follows the mark. The 1024 is the buffer
        // size in characters.
        BufferedWriter w = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"), 1024);
        // These seven uppercase labels must stay in the same order as the seven columns printed
        // per record below. They are also stored on app.csvHeaders, where other code can read
        // them.
        app.csvHeaders = new String[]{context.getResources().getString(R.string.customer_caps).toUpperCase(),
                context.getResources().getString(R.string.toatl_caps).toUpperCase(),
                context.getResources().getString(R.string.currentdue_1).toUpperCase(),
                context.getResources().getString(R.string.duepast1_1).toUpperCase(),
                context.getResources().getString(R.string.duepast2_1).toUpperCase(),
                context.getResources().getString(R.string.duepast3_1).toUpperCase(),
                context.getResources().getString(R.string.duepast4_1).toUpperCase()};
        // Commons CSV prints the header record as soon as a printer is built with withHeader, so
        // the header line comes before every record.
        CSVPrinter csvWriter = new CSVPrinter(w,CSVFormat.DEFAULT.withHeader(app.csvHeaders));

        for(int i = 0; i<rows.size(); i++){
            csvWriter.printRecord(
                    rows.get(i).getColumn1(),
                    rows.get(i).getColumn2(),
                    rows.get(i).getColumn3(),
                    rows.get(i).getColumn4(),
                    rows.get(i).getColumn5(),
                    rows.get(i).getColumn6(),
                    rows.get(i).getColumn7());
        }

        // Adds one more record separator after the last record.
        csvWriter.println();
        // The BufferedWriter can hold up to 1024 characters; flushing pushes them through to the
        // file.
        csvWriter.flush();
    }


    public void exportCsv(Context context) throws IOException {

        String csv_name = prefs.getString("csv_name", "");
        // The path is the storage root plus "/TinyInvoice/CSV/", csv_name and ".csv". For csv_name
        // "march" that gives .../TinyInvoice/CSV/march.csv. commit() writes synchronously, so the
        // read at the end of this method returns this path.
        prefsEditor.putString("preview_csv_path",InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/CSV/"+csv_name+".csv");
        prefsEditor.commit();

        // Clearing first keeps a repeated export on the same instance from appending the earlier
        // rows again. With an empty client list, size() - 1 is -1, so the loop never runs and the
        // file holds only the header.
        rows.clear();
        // the last entry of the client list is left out of the export
        for(int i = 0 ;i<clients.size()-1;i++){
            CsvRow row = new CsvRow();

            // The order of the seven setters must match the seven header labels: name, total
            // sales, current due, then the four past-due amounts.
            row.setColumn1(clients.get(i).getClientName());
            row.setColumn2(clients.get(i).getClientTotalSales());
            row.setColumn3(clients.get(i).getDueCurrent());
            row.setColumn4(clients.get(i).getDuePast1());
            row.setColumn5(clients.get(i).getDuePast2());
            row.setColumn6(clients.get(i).getDuePast3());
            row.setColumn7(clients.get(i).getDuePast4());
            rows.add(row);
        }

        // writeCsv gets the path that was just committed.
        writeCsv(context, prefs.getString("preview_csv_path",""));

    }
}
