/*
 * Exports a list of sales journal entries to a CSV file and records where it went. export builds
 * the path from the storage root and the csv_name preference, saves it as preview_csv_path, and
 * stores the localised, upper-cased column names in app.csvHeaders, the same array the printer
 * uses as its header. Entries are written one record each in list order, with a special label and
 * no date for the entry whose invoice ID is total.
 */
package export;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ReportsSalesJournalDao;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import app.export.CsvRow;
import app.util.AppUtils;
import app.util.InvoiceFiles;

/**
 * Writes the sales journal to CSV: one row per document, numbered, with its date in the user's
 * format, number, client and amounts, under the header the preview reads back.
 */
public class CsvExporter {
    private SharedPreferences prefs;
    private ArrayList<ReportsSalesJournalDao> source;
    private MyApplication app;

    public CsvExporter(Context context, MyApplication app, ArrayList<ReportsSalesJournalDao> source) {
        prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        this.source = source;
        this.app = app;
    }

    public void export(Context context) throws IOException {
        String csvFilePath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/CSV/" + prefs.getString("csv_name", "") + ".csv";
        // commit writes the path synchronously before the file is opened, so the preference holds
        // it even if writing the file then fails.
        prefs.edit().putString("preview_csv_path", csvFilePath).commit();
        app.csvHeaders = new String[]{"#", context.getString(R.string.invoice_date).toUpperCase(),
                context.getString(R.string.invoice_no).toUpperCase(), context.getString(R.string.client).toUpperCase(),
                context.getString(R.string.sub_total).toUpperCase(), context.getString(R.string.tax_caps).toUpperCase(),
                context.getString(R.string.toatl_caps).toUpperCase(), context.getString(R.string.paid_caps).toUpperCase(),
                context.getString(R.string.owed_caps).toUpperCase()};
        // The chosen date format index, 5 when the user never set one, applies to every row.
        int dateFormat = prefs.getInt("Date_formatIndex", 5);
        // CSVFormat.withHeader makes the printer write the header line when it is created, before
        // any record.
        try (CSVPrinter writer = new CSVPrinter(new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(csvFilePath), "UTF-8"), 1024), CSVFormat.DEFAULT.withHeader(app.csvHeaders))) {
            for (int i = 0; i < source.size(); i++) {
                ReportsSalesJournalDao dao = source.get(i);
                CsvRow row = new CsvRow();
                // The totals row, as in the PDF, is labelled "Total" and has no date.
                boolean total = "total".equals(dao.getInvoiceID());
                // Numbers are the position in the list plus one, so the third entry is 3 even if
                // the totals entry came earlier.
                row.setColumn1(total ? AppUtils.getStringByName(context, "total") : String.valueOf(i + 1));
                // The stored invoice date is taken as milliseconds since 1970 for new Date.
                row.setColumn2(total ? "" : AppUtils.formatDate(new Date(dao.getInvoiceDate()), dateFormat));
                row.setColumn3(dao.getInvoiceNo());
                row.setColumn4(dao.getClientName());
                row.setColumn5(dao.getSubTotal());
                row.setColumn6(dao.getTax());
                row.setColumn7(dao.getTotal());
                row.setColumn8(dao.getPaid());
                row.setColumn9(dao.getOwed());
                writer.printRecord(row.getColumn1(), row.getColumn2(), row.getColumn3(), row.getColumn4(), row.getColumn5(),
                        row.getColumn6(), row.getColumn7(), row.getColumn8(), row.getColumn9());
            }
        }
    }
}
