package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's one way into its SQLite database (the schema that InvoiceDatabaseHelper creates): every
 * read and write of the dao rows goes through here.
 */
public class DatabaseAccess {

    private static DatabaseAccess instance;
    private final SQLiteDatabase database;

    private DatabaseAccess(Context context) {
        database = new InvoiceDatabaseHelper(context.getApplicationContext()).getWritableDatabase();
    }

    public static synchronized DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
