package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InvoiceDatabaseHelperTest {

    private static Map<String, TreeSet<String>> schema(SQLiteDatabase db) {
        Map<String, TreeSet<String>> tables = new TreeMap<>();
        // SQLite's internal tables and Android's android_metadata are skipped, because they are
        // not part of the helper's schema.
        try (Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name not like 'sqlite_%' and name<>'android_metadata'", null)) {
            while (c.moveToNext()) {
                tables.put(c.getString(0), new TreeSet<>());
            }
        }
        for (Map.Entry<String, TreeSet<String>> table : tables.entrySet()) {
            try (Cursor c = db.rawQuery("pragma table_info(" + table.getKey() + ")", null)) {
                while (c.moveToNext()) {
                    table.getValue().add(c.getString(1));
                }
            }
        }
        return tables;
    }

    @Test
    public void newDatabaseHasEveryTableAndUpgradeEndsWithTheSameTables() {
        Context context = RuntimeEnvironment.getApplication();
        InvoiceDatabaseHelper helper = new InvoiceDatabaseHelper(context);
        Map<String, TreeSet<String>> created = schema(helper.getWritableDatabase());
        assertTrue(created.keySet().containsAll(java.util.Arrays.asList("invoice", "client", "company",
                "companyDetail", "items", "logs", "payHistory", "MyExpense", "TimeMoney", "InvoiceFolder",
                "Setting", "Labels", "Groups", "Transactions", "ExpenseCategory", "Template")));
        assertTrue(created.get("invoice").contains("invAttachmentName"));
        assertTrue(created.get("company").contains("isActiveBusiness"));

        // Take the database back to version 32, before the Groups table, and open it again.
        SQLiteDatabase db = helper.getWritableDatabase();
        // Dropping Groups and setting version 32 makes the next open run onUpgrade from 32.
        // close() is needed so the new helper opens a fresh connection that reads the lowered
        // version. The equality check then requires the upgrade to recreate Groups exactly and add
        // nothing else.
        db.execSQL("drop table Groups");
        db.setVersion(32);
        helper.close();
        Map<String, TreeSet<String>> upgraded = schema(new InvoiceDatabaseHelper(context).getWritableDatabase());
        assertEquals(created, upgraded);
    }

    @Test
    public void anInstallFromVersionOneUpgradesWithoutADuplicateColumn() {
        Context context = RuntimeEnvironment.getApplication();
        // create(null) gives an in-memory database, which close() discards.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // Version 1 had these tables; the upgrade adds every later column and table.
        for (String table : new String[]{"client", "company", "companyDetail", "invoice", "items", "logs", "payHistory", "lastSyncTime"}) {
            // Each table gets one placeholder column, rowKey, so every real column must come from
            // the upgrade. The helper's onUpgrade is called directly from 1 to 33, and an ALTER
            // TABLE that added a column a second time would throw here.
            db.execSQL("create table " + table + "(rowKey varchar)");
        }
        new InvoiceDatabaseHelper(context).onUpgrade(db, 1, 33);
        Map<String, TreeSet<String>> upgraded = schema(db);
        assertTrue(upgraded.get("logs").contains("timeCreateTime"));
        assertTrue(upgraded.keySet().containsAll(java.util.Arrays.asList("MyExpense", "TimeMoney", "Groups")));
        db.close();
    }
}
