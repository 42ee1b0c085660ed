/*
 * Exports time journal entries to a five-column CSV. export stores the target path under
 * preview_csv_path and puts the upper-cased header labels on the shared application object. It
 * then prints one record per entry, the last one included, through a buffered UTF-8 CSVPrinter
 * that writes the header line first. The printer is closed by try-with-resources.
 */
package app.export;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.TimeJournalDao;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import app.util.AppUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;

/**
 * Writes the time journal to CSV (date, description, duration, rate, total). The last row of the
 * source is the total row: its date column carries the total label.
 */
public class ReportCsvExporter2 {
    private SharedPreferences prefs;
    private ArrayList<TimeJournalDao> source;
    private MyApplication app;

    public ReportCsvExporter2(Context context, MyApplication app, ArrayList<TimeJournalDao> source) {
        prefs = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        this.source = source;
        this.app = app;
    }

    public void export(Context context) throws IOException {
        String csvFilePath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/CSV/" + prefs.getString("csv_name", "") + ".csv";
        // The path is committed before the file is opened, so it is stored even when the write
        // fails.
        prefs.edit().putString("preview_csv_path", csvFilePath).commit();
        app.csvHeaders = new String[]{context.getString(R.string.date_caps).toUpperCase(),
                context.getString(R.string.description_caps).toUpperCase(),
                context.getString(R.string.duration).toUpperCase(),
                context.getString(R.string.rate).toUpperCase(),
                context.getString(R.string.toatl_caps).toUpperCase()};
        try (CSVPrinter writer = new CSVPrinter(new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(csvFilePath), "UTF-8"), 1024), CSVFormat.DEFAULT.withHeader(app.csvHeaders))) {
            // Every entry is written, and the last index is treated as the total row. With a
            // single entry, that entry gets the total label instead of a date, and an empty list
            // gives a header-only file.
            for (int i = 0; i < source.size(); i++) {
                TimeJournalDao dao = source.get(i);
                // Other rows format getTimeDate as a Date using the Date_formatIndex preference, 5
                // when it is unset. The duration fills the time_hour_min string with the hours and
                // minutes, each passed through padWithZero. Rate and total are printed as
                // returned.
                writer.printRecord(i == source.size() - 1 ? AppUtils.getReportTotalLabel(context, dao.getTimeID())
                                : AppUtils.formatDate(new Date(dao.getTimeDate()), prefs.getInt("Date_formatIndex", 5)),
                        dao.getTimeDescription(),
                        context.getString(R.string.time_hour_min, InvoiceHelper.getInstance().padWithZero(String.valueOf(dao.getTimeHours())),
                                InvoiceHelper.getInstance().padWithZero(String.valueOf(dao.getTimeMinutes()))),
                        dao.getTimeRate(), dao.getTimeTotal());
            }
        }
    }
}
