/*
 * Runs report CSV exporters under Robolectric on small row lists and reads back the file each one
 * wrote, whose path the export leaves in the app preferences under preview_csv_path. Each test
 * first creates the TinyInvoice/CSV folder under the storage root and sets its own csv_name, then
 * exports with the application passed in twice. The last row of each list is the totals row, which
 * the month report leaves out and the sales journal labels Total. Two tests search the process's
 * open descriptors for the written file to check that the exporter closed it.
 */
package app.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ReportsSalesJournalDao;
import com.obrevio.tinyinvoice.dao.ReportsinvoiceDetailDao;
import com.obrevio.tinyinvoice.dao.SalesItemDao;
import com.obrevio.tinyinvoice.dao.TimeJournalDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.util.InvoiceFiles;
import export.CsvExporter;

@RunWith(RobolectricTestRunner.class)
public class ReportCsvTest {

    /**
     * Builds a month row with subtotal and sales both set to the given amount; the other amount
     * columns are left unset and show as 0.00 in the expected line.
     */
    private static ReportsinvoiceDetailDao month(String name, double sales) {
        ReportsinvoiceDetailDao row = new ReportsinvoiceDetailDao();
        row.setName(name);
        row.setYear("2024");
        row.setSubtotal(sales);
        row.setSales(sales);
        return row;
    }

    @Test
    public void monthReportWritesItsHeaderAndQuotesNamesWithCommasLeavingOutTheTotalRow() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        new File(InvoiceFiles.getStorageRoot(app), "TinyInvoice/CSV").mkdirs();
        AppUtils.prefs(app).edit().putString("csv_name", "months").commit();
        ArrayList<ReportsinvoiceDetailDao> rows = new ArrayList<>();
        rows.add(month("Jan", 1234.5));
        rows.add(month("Total", 1234.5));
        new MonthReportCsvExporter(app, app, rows).export(app);
        List<String> lines = Files.readAllLines(new File(AppUtils.prefs(app).getString("preview_csv_path", "")).toPath(),
                StandardCharsets.UTF_8);
        // Header, the Jan row and a trailing empty line, so no line is written for the Total row.
        assertEquals(3, lines.size());
        assertEquals(String.join(",", app.csvHeaders), lines.get(0));
        // Name and year are joined with a comma, so the field is quoted; 1234.5 is printed with
        // two decimals as 1234.50.
        assertEquals("\"Jan,2024\",1234.50,0.00,1234.50,0.00,0.00", lines.get(1));
        assertEquals("", lines.get(2));
    }

    /**
     * Builds a sales journal row whose subtotal and total are the amount; the totals row is passed
     * as id total with an empty invoice number.
     */
    private static ReportsSalesJournalDao journal(String id, String number, double amount) {
        ReportsSalesJournalDao row = new ReportsSalesJournalDao();
        row.setInvoiceID(id);
        row.setInvoiceNo(number);
        row.setSubTotal(amount);
        row.setTotal(amount);
        return row;
    }

    @Test
    public void salesJournalLabelsItsTotalsRowAndGivesItNoDate() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        new File(InvoiceFiles.getStorageRoot(app), "TinyInvoice/CSV").mkdirs();
        AppUtils.prefs(app).edit().putString("csv_name", "journal").commit();
        ArrayList<ReportsSalesJournalDao> rows = new ArrayList<>();
        rows.add(journal("i1", "INV-1", 80));
        rows.add(journal("total", "", 80));
        new CsvExporter(app, app, rows).export(app);
        List<String> lines = Files.readAllLines(new File(AppUtils.prefs(app).getString("preview_csv_path", "")).toPath(),
                StandardCharsets.UTF_8);
        // Index 2, after the header and the INV-1 row, is the totals row: the label Total, three
        // empty fields with no date, then 80 written as 80.00.
        assertEquals("Total,,,,80.00,0.00,80.00,0.00,0.00", lines.get(2));
    }

    /**
     * Builds a Design time row at rate 10.00, with hours and minutes given separately and the
     * total as already formatted text.
     */
    private static TimeJournalDao time(String id, int hours, int minutes, String total) {
        TimeJournalDao row = new TimeJournalDao();
        row.setTimeID(id);
        row.setTimeDescription("Design");
        row.setTimeHours(hours);
        row.setTimeMinutes(minutes);
        row.setTimeRate("10.00");
        row.setTimeTotal(total);
        return row;
    }

    @Test
    public void timeJournalShowsDurationsAsTheScreenDoes() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        new File(InvoiceFiles.getStorageRoot(app), "TinyInvoice/CSV").mkdirs();
        AppUtils.prefs(app).edit().putString("csv_name", "times").commit();
        ArrayList<TimeJournalDao> rows = new ArrayList<>();
        rows.add(time("t1", 3, 0, "30.00"));
        rows.add(time("total", 13, 5, "130.83"));
        new ReportCsvExporter2(app, app, rows).export(app);
        List<String> lines = Files.readAllLines(new File(AppUtils.prefs(app).getString("preview_csv_path", "")).toPath(),
                StandardCharsets.UTF_8);
        // The first field is cut off, so only description, duration, rate and total are compared;
        // 3 hours and 0 minutes show as 03:00.
        assertEquals("Design,03:00,10.00,30.00", lines.get(1).substring(lines.get(1).indexOf(',') + 1));
        // 13 hours and 5 minutes show as 13:05, both parts padded to two digits.
        assertEquals("Design,13:05,10.00,130.83", lines.get(2).substring(lines.get(2).indexOf(',') + 1));
    }

    /**
     * Reads /proc/self/fd, where each entry is a symbolic link to what one of this process's
     * descriptors refers to, and reports whether any link targets the file's canonical path. Links
     * that can't be read, such as a descriptor closed during the scan, are skipped. It relies on
     * Linux procfs.
     */
    private static boolean isOpen(File file) throws IOException {
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    if (Files.readSymbolicLink(fd).toString().equals(file.getCanonicalPath())) {
                        return true;
                    }
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Exports a month report and expects no descriptor of the process to still point at the
     * written file.
     */
    @Test
    public void monthReportExportLeavesNoHandleOpenOnTheFile() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        new File(InvoiceFiles.getStorageRoot(app), "TinyInvoice/CSV").mkdirs();
        AppUtils.prefs(app).edit().putString("csv_name", "months-open").commit();
        ArrayList<ReportsinvoiceDetailDao> rows = new ArrayList<>();
        rows.add(month("Jan", 10));
        rows.add(month("Total", 10));
        new MonthReportCsvExporter(app, app, rows).export(app);
        assertFalse(isOpen(new File(AppUtils.prefs(app).getString("preview_csv_path", ""))));
    }

    @Test
    public void salesItemExportLeavesNoHandleOpenOnTheFile() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        new File(InvoiceFiles.getStorageRoot(app), "TinyInvoice/CSV").mkdirs();
        AppUtils.prefs(app).edit().putString("csv_name", "items-open").commit();
        ArrayList<SalesItemDao> rows = new ArrayList<>();
        // Two items, with the Total row last, each given total sales as the text 10.00.
        for (String name : new String[]{"Pen", "Total"}) {
            SalesItemDao row = new SalesItemDao();
            row.setItemName(name);
            row.setItemTotalSales("10.00");
            rows.add(row);
        }
        new SalesItemCsvExporter(app, app, rows).export(app);
        assertFalse(isOpen(new File(AppUtils.prefs(app).getString("preview_csv_path", ""))));
    }
}
