/*
 * Maps dao objects to rows by reflection. TABLES gives each dao class its table and key column;
 * property() pairs each column with a getter and setter found by lower-cased name, through ALIAS
 * where the two differ; row() and values() convert in each direction. Reads go through list,
 * first, byId and number, which put a where fragment into SQL and bind its arguments; the current
 * user and business come from shared preferences on each call. save() tries an update by key and
 * falls back to insert, while update() writes only the changed columns of a dao not tracked in the
 * weak set whole. Column names per table and accessor maps per class are cached for the life of
 * the instance getInstance hands out.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyAddressDetailDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.GroupDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LabelsDao;
import com.obrevio.tinyinvoice.dao.LastSyncTimeDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.SalesJournalDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.dao.TemplateDao;
import com.obrevio.tinyinvoice.dao.TransactionsDao;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's one way into its SQLite database (the schema that InvoiceDatabaseHelper creates).
 * <p>
 * A dao holds one row; its getters and setters are named after the row's columns, so rows are
 * read into daos and written from them by those names. A row is "active" while its syncStatus
 * is 0: a delete sets syncStatus to 1 and updataTag to 1 and keeps the row for the sync, and an
 * invoice moved to the trash has syncStatus 2. Documents, items, expenses, times and folders
 * belong to the current business (preference currentCompany_DBID); clients, businesses and the
 * rest of a user's records to the current user (preference currentUserName).
 */
public class DatabaseAccess {

    /**
     * The shared instance; getInstance replaces it when called with a different application
     * context.
     */
    private static DatabaseAccess instance;

    /** dao class -> {table, primary key}. */
    private static final Map<Class<?>, String[]> TABLES = new HashMap<>();
    /** Columns whose dao property has another name. */
    private static final Map<String, String> ALIAS = new HashMap<>();

    static {
        // The second name is the key column: pk() reads it through the dao's getter, and update
        // and save match rows on it. A dao class missing here cannot be read or written through
        // list, save or update.
        TABLES.put(ClientDao.class, new String[]{"client", "clientDBID"});
        TABLES.put(CompanyDao.class, new String[]{"company", "companyDBID"});
        TABLES.put(CompanyDetailDao.class, new String[]{"companyDetail", "companyDetailDBID"});
        TABLES.put(CompanyAddressDetailDao.class, new String[]{"myAddressDetail", "addressDetailID"});
        TABLES.put(InvoiceDao.class, new String[]{"invoice", "invoiceID"});
        TABLES.put(ItemsDao.class, new String[]{"items", "itemsDBID"});
        TABLES.put(LogsDao.class, new String[]{"logs", "logsID"});
        TABLES.put(PayHistoryDao.class, new String[]{"payHistory", "payHistoryID"});
        TABLES.put(LastSyncTimeDao.class, new String[]{"lastSyncTime", "lastSyncTime_Id"});
        TABLES.put(ExpensesDao.class, new String[]{"MyExpense", "expenseID"});
        TABLES.put(MyTimeDao.class, new String[]{"TimeMoney", "timeID"});
        TABLES.put(InvoiceFolderDao.class, new String[]{"InvoiceFolder", "folderID"});
        TABLES.put(TransactionsDao.class, new String[]{"Transactions", "transactionsUUID"});
        TABLES.put(TemplateDao.class, new String[]{"Template", "TemplateUUID"});
        TABLES.put(ExpenseCategoryDao.class, new String[]{"ExpenseCategory", "expCategoryID"});
        TABLES.put(SettingDao.class, new String[]{"Setting", "settingID"});
        TABLES.put(LabelsDao.class, new String[]{"Labels", "labelID"});
        TABLES.put(GroupDao.class, new String[]{"Groups", "groupID"});
        // Keys are column names as the table has them, values the property name the dao uses. For
        // example the column purchaseprder_switch is read and written through getPO_switch and
        // setPO_switch, and the Template key TemplateUUID through getTemplateID, which pk() also
        // goes through.
        ALIAS.put("TemplateUUID", "TemplateID");
        ALIAS.put("CompanyLogoleft", "Logoleft");
        ALIAS.put("CompanyLogotop", "Logotop");
        ALIAS.put("CompanyLogoright", "Logoright");
        ALIAS.put("CompanyLogobottom", "Logobottom");
        ALIAS.put("CompanyLogopdfheight_PORTRAIT", "Logopdfheight_PORTRAIT");
        ALIAS.put("CompanyLogopdfwidth_PORTRAIT", "Logopdfwidth_PORTRAIT");
        ALIAS.put("CompanyLogopdf_x_PORTRAIT", "Logopdf_x_PORTRAIT");
        ALIAS.put("CompanyLogopdf_y_PORTRAIT", "Logopdf_y_PORTRAIT");
        ALIAS.put("purchaseprder_switch", "PO_switch");
        ALIAS.put("creditmomes_switch", "CM_switch");
    }

    /**
     * An application context, as getInstance passes it, so the instance holds no activity.
     */
    private final Context context;
    /**
     * Opened once in the constructor.
     */
    private final SQLiteDatabase database;
    /** class -> lower-case property name -> {getter, setter}. */
    private final Map<Class<?>, Map<String, Method[]>> properties = new ConcurrentHashMap<>();
    /**
     * table -> its column names, filled on first use and never refreshed, so a column added to a
     * table after that is not written by values().
     */
    private final Map<String, String[]> columns = new ConcurrentHashMap<>();
    /** Daos read from or written to a row whole; an update writes all their columns. */
    private final Set<Object> whole = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private DatabaseAccess(Context context) {
        this.context = context;
        // Opening the database happens here, on the thread that calls getInstance when a new
        // instance is needed.
        database = new InvoiceDatabaseHelper(context).getWritableDatabase();
    }

    public static synchronized DatabaseAccess getInstance(Context context) {
        // Keyed on the application context, so every activity of the app gets the same instance; a
        // different application context builds a new one.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DatabaseAccess(app);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        // Writes made directly through this handle skip the whole-dao tracking, and once a table's
        // columns are cached, schema changes made through it aren't seen by columns().
        return database;
    }

    /** The database stays open for the life of the app; kept for the callers that open it first. */
    public void opendatabase() {
    }

    // ---------------------------------------------------------------- rows <-> daos

    private SharedPreferences prefs() {
        // Read on each call, not cached, so switching user or business takes effect with the next
        // query.
        return context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
    }

    private String user() {
        // "" when no user is stored; user-scoped queries then match only rows whose username is
        // "", never NULL ones.
        return prefs().getString("currentUserName", "");
    }

    private String company() {
        // Same for the business id: "" when unset.
        return prefs().getString("currentCompany_DBID", "");
    }

    private String[] columns(String table) {
        String[] names = columns.get(table);
        if (names == null) {
            // limit 0 returns no rows, but the cursor still reports the table's column names. The
            // table name goes into the SQL as given.
            try (Cursor c = database.rawQuery("select * from " + table + " limit 0", null)) {
                names = c.getColumnNames();
            }
            // Two threads may both miss and both query; they store the same names, so the race
            // only costs a query.
            columns.put(table, names);
        }
        return names;
    }

    private Method[] property(Class<?> type, String column) {
        Map<String, Method[]> map = properties.get(type);
        // The accessor map of a class is built once from its public methods and shared by reads
        // and writes of that class.
        if (map == null) {
            map = new HashMap<>();
            for (Method m : type.getMethods()) {
                String n = m.getName();
                int p = m.getParameterTypes().length;
                // A getter takes no arguments, returns a value, and starts with get or is; its key
                // is the rest of the name lower-cased. So isSent maps to sent, and a column isSent
                // needs getIsSent (or isIsSent). getClass also qualifies, under the key class.
                if (p == 0 && m.getReturnType() != void.class && (n.startsWith("get") || n.startsWith("is"))) {
                    String key = n.substring(n.startsWith("is") ? 2 : 3).toLowerCase();
                    // When two getters share a key, such as getPaid and isPaid, the first that
                    // getMethods returns is kept, and that order isn't fixed.
                    if (!map.containsKey(key) || map.get(key)[0] == null) {
                        map.computeIfAbsent(key, k -> new Method[2])[0] = m;
                    }
                } else if (p == 1 && n.startsWith("set")) {
                    // Any one-argument set method counts; with overloads of one name the last one
                    // seen wins.
                    map.computeIfAbsent(n.substring(3).toLowerCase(), k -> new Method[2])[1] = m;
                }
            }
            properties.put(type, map);
        }
        // Aliases are looked up by the exact column spelling; then the match is case-insensitive.
        // Column invoiceNum finds getInvoiceNum and setInvoiceNum under invoicenum. null means the
        // dao has neither accessor.
        String name = ALIAS.containsKey(column) ? ALIAS.get(column) : column;
        return map.get(name.toLowerCase());
    }

    private <T> T row(Cursor c, Class<T> type) {
        try {
            // Needs a public no-argument constructor; reflection failures surface as
            // IllegalStateException.
            T dao = type.newInstance();
            for (int i = 0; i < c.getColumnCount(); i++) {
                Method[] p = property(type, c.getColumnName(i));
                // Columns the dao can't set are skipped, so a query may select extra columns
                // freely.
                if (p == null || p[1] == null) {
                    continue;
                }
                // The setter's parameter type picks the cursor getter, whatever type SQLite
                // stored.
                Class<?> t = p[1].getParameterTypes()[0];
                Object v;
                if (c.isNull(i)) {
                    // A NULL can't be passed to a primitive setter, so the dao keeps its starting
                    // value for that field.
                    if (t.isPrimitive()) {
                        continue;
                    }
                    v = null;
                } else if (t == String.class) {
                    v = c.getString(i);
                } else if (t == int.class || t == Integer.class) {
                    v = c.getInt(i);
                } else if (t == long.class || t == Long.class) {
                    v = c.getLong(i);
                } else if (t == double.class || t == Double.class) {
                    v = c.getDouble(i);
                } else if (t == float.class || t == Float.class) {
                    v = c.getFloat(i);
                } else if (t == boolean.class || t == Boolean.class) {
                    // Booleans are stored as integers: any nonzero value reads as true.
                    v = c.getInt(i) != 0;
                } else {
                    // Setters of any other type are left uncalled.
                    continue;
                }
                p[1].invoke(dao, v);
            }
            // Every row-read dao counts as whole, so a later update of it writes all its columns,
            // unchanged ones too.
            whole.add(dao);
            return dao;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The dao's columns as values. A dao built by a caller rather than read whole carries only
     * what the caller set (such as an id and updataTag), so then only its values other than those
     * a new dao starts with (null, 0, or a field's starting value) are written.
     */
    private ContentValues values(Object dao, boolean all) {
        ContentValues cv = new ContentValues();
        // A dao read from a row or passed to save before is written whole, even when the caller
        // asked for the set columns only.
        all = all || whole.contains(dao);
        // The dao's class must be in TABLES. The column list comes from the table, so a property
        // with no column is never written.
        String table = TABLES.get(dao.getClass())[0];
        try {
            // A fresh dao supplies the starting values. Example: a new InvoiceDao given only an
            // invoiceID and updataTag 1, where a fresh one has null and 0, yields just those two
            // columns. A field set back to its starting value on such a dao is not written.
            Object start = all ? null : dao.getClass().newInstance();
            for (String column : columns(table)) {
                Method[] p = property(dao.getClass(), column);
                if (p == null || p[0] == null) {
                    continue;
                }
                Object v = p[0].invoke(dao);
                if (!all && java.util.Objects.equals(v, p[0].invoke(start))) {
                    continue;
                }
                // Booleans become 1 or 0, matching how row() reads them back.
                if (v instanceof Boolean) {
                    v = (Boolean) v ? 1 : 0;
                }
                if (v == null) {
                    cv.putNull(column);
                } else if (v instanceof Number) {
                    // Float and Double are stored as double; any other Number is stored through
                    // longValue().
                    if (v instanceof Double || v instanceof Float) {
                        cv.put(column, ((Number) v).doubleValue());
                    } else {
                        cv.put(column, ((Number) v).longValue());
                    }
                } else {
                    // Anything else is stored as its toString() text.
                    cv.put(column, v.toString());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    private String pk(Object dao) {
        try {
            String key = TABLES.get(dao.getClass())[1];
            // The key's getter is found like any column's, through ALIAS; a null key gives null.
            Object v = property(dao.getClass(), key)[0].invoke(dao);
            return v == null ? null : v.toString();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the dao's row: its set columns over the stored row. */
    private int update(Object dao) {
        String[] t = TABLES.get(dao.getClass());
        ContentValues cv = values(dao, false);
        // The key is only matched, never rewritten.
        cv.remove(t[1]);
        // Nothing to write returns 0 without a query, the same result as a missing row; updateLog
        // tells the two apart.
        if (cv.size() == 0) {
            return 0;
        }
        return database.update(t[0], cv, t[1] + "=?", new String[]{pk(dao)});
    }

    /**
     * Saves the dao as its whole row: it replaces the stored row with the same key, or is added.
     * A new row without a username belongs to the current user.
     */
    private long save(Object dao) {
        String[] t = TABLES.get(dao.getClass());
        // All columns, since the row is replaced whole.
        ContentValues cv = values(dao, true);
        // From now on this dao counts as whole, so later update() calls write all its columns.
        whole.add(dao);
        String key = pk(dao);
        // A LastSyncTimeDao with key "0" is treated as having no key and goes straight to insert
        // without its key column.
        if (key != null && !(dao instanceof LastSyncTimeDao && "0".equals(key))) {
            cv.remove(t[1]);
            // A null username is left out of the update so the stored owner is kept rather than
            // cleared.
            if (cv.containsKey("username") && cv.getAsString("username") == null) {
                cv.remove("username");
            }
            if (database.update(t[0], cv, t[1] + "=?", new String[]{key}) > 0) {
                // 0 here means an existing row was replaced, not a row id.
                return 0;
            }
            // No stored row had the key, so it is inserted under that key.
            cv.put(t[1], key);
        } else {
            cv.remove(t[1]);
        }
        // getAsString gives null for an absent key too, so this covers a missing and a null
        // username. It is added only when the table has that column, since an insert naming an
        // unknown column fails.
        if (cv.getAsString("username") == null && java.util.Arrays.asList(columns(t[0])).contains("username")) {
            cv.put("username", user());
        }
        // Returns the new row id, or -1 if the insert failed.
        return database.insert(t[0], null, cv);
    }

    private void delete(Object dao) {
        String[] t = TABLES.get(dao.getClass());
        // Removes the row outright, unlike markLogsSynced and markPayHistoriesSynced, which keep
        // rows and flag them.
        database.delete(t[0], t[1] + "=?", new String[]{pk(dao)});
    }

    private <T> ArrayList<T> list(Class<T> type, String where, String... args) {
        ArrayList<T> rows = new ArrayList<>();
        // where is SQL placed after "where" and may end with order by; its ? marks take args in
        // order. Each row goes through row(), so every dao returned counts as whole.
        try (Cursor c = database.rawQuery("select * from " + TABLES.get(type)[0] + " where " + where, args)) {
            while (c.moveToNext()) {
                rows.add(row(c, type));
            }
        }
        return rows;
    }

    private <T> T first(Class<T> type, String where, String... args) {
        // limit 1 is appended after the whole fragment, so a fragment ending in order by picks the
        // first row of that order; accessDate desc gives the latest.
        ArrayList<T> rows = list(type, where + " limit 1", args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T> T byId(Class<T> type, String id) {
        // A null id is bound as "" and so finds only a row whose key is "".
        return first(type, TABLES.get(type)[1] + "=?", id == null ? "" : id);
    }

    private long number(String sql, String... args) {
        try (Cursor c = database.rawQuery(sql, args)) {
            // The first column of the first row; 0 when there is no row.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    private int set(String table, String column, Object value, String where, String... args) {
        ContentValues cv = new ContentValues();
        // The value is bound as text; null stays NULL.
        cv.put(column, value == null ? null : value.toString());
        return database.update(table, cv, where, args);
    }

    private static <K, T> HashMap<K, ArrayList<T>> group(ArrayList<T> rows, java.util.function.Function<T, K> key) {
        // A LinkedHashMap keeps the keys in the order their first row came; a null key groups the
        // rows without one.
        HashMap<K, ArrayList<T>> map = new LinkedHashMap<>();
        for (T row : rows) {
            map.computeIfAbsent(key.apply(row), k -> new ArrayList<>()).add(row);
        }
        return map;
    }

    private static String like(CharSequence s) {
        // The text is put between % wildcards as given, so it matches anywhere in the column; a %
        // or _ inside it also acts as a wildcard.
        return "%" + s + "%";
    }

    /** Gives a business the rows of the given table that have no business id yet. */
    private int adopt(String table, String column, String companyId) {
        // null and "" both count as no id. Example: adopt("items", "inCompanys", "B1") gives B1 to
        // every item with no business, whichever user owns it.
        return set(table, column, companyId, "ifnull(" + column + ",'')=''");
    }

    // ---------------------------------------------------------------- invoices

    private static final String ACTIVE_INVOICE = "invoiceType=? and ifnull(syncStatus,0)=0 and inCompanys=?";

    public InvoiceDao getInvoiceById(String invoiceId) {
        // Found by key whatever its business or state, trashed and deleted rows included.
        return byId(InvoiceDao.class, invoiceId);
    }

    /** The business's active documents of one type: "Invoice", "Estimates", "Purchase Orders", ... */
    public ArrayList<InvoiceDao> getInvoicesByType(String type) {
        // Arguments follow ACTIVE_INVOICE's marks: type, then business.
        return list(InvoiceDao.class, ACTIVE_INVOICE, type, company());
    }

    public ArrayList<InvoiceDao> getInvoicesByTypes(String type1, String type2) {
        return list(InvoiceDao.class, "invoiceType in (?,?) and ifnull(syncStatus,0)=0 and inCompanys=?", type1, type2, company());
    }

    public int countInvoicesByTypes(String type1, String type2) {
        // Two types, so both spellings of a type can be counted at once, as getCreditMemoCount
        // does.
        return (int) number("select count(*) from invoice where invoiceType in (?,?) and ifnull(syncStatus,0)=0 and inCompanys=?", type1, type2, company());
    }

    /** How many documents the user has in all businesses; the free plan's limits are counted against it. */
    public int countUserInvoices() {
        return (int) number("select count(*) from invoice where ifnull(syncStatus,0)=0 and username=?", user());
    }

    public int getCreditMemoCount() {
        return countInvoicesByTypes("CreditMemos", "Credit Memos");
    }

    /** Every invoice row of the business, whatever its type and state. */
    public ArrayList<InvoiceDao> getAllInvoices() {
        return list(InvoiceDao.class, "inCompanys=?", company());
    }

    public ArrayList<InvoiceDao> getInvoicesByCompanyId(String companyId) {
        // The business is given, not read from the preferences.
        return list(InvoiceDao.class, "ifnull(syncStatus,0)=0 and inCompanys=?", companyId);
    }

    public ArrayList<InvoiceDao> getTrashInvoices(String type) {
        // syncStatus 2 only, without ifnull, so a NULL status never counts as trash.
        return list(InvoiceDao.class, "invoiceType=? and syncStatus=2 and inCompanys=?", type, company());
    }

    /** The business's trash, every type. */
    public ArrayList<InvoiceDao> getPendingInvoices() {
        return list(InvoiceDao.class, "syncStatus=2 and inCompanys=?", company());
    }

    public ArrayList<InvoiceDao> getInvoicesInFolder(String type, String folderId) {
        // Arguments: type, business, folder, matching the marks in order.
        return list(InvoiceDao.class, ACTIVE_INVOICE + " and belongFolderID=?", type, company(), folderId);
    }

    public ArrayList<InvoiceDao> getClientInvoices(String clientId) {
        // Always type Invoice; the client id is bound twice, once for each mark.
        return list(InvoiceDao.class, ACTIVE_INVOICE + " and (belongClientID=? or whoHas=?)", "Invoice", company(), clientId, clientId);
    }

    public ArrayList<InvoiceDao> getInvoicesByDateRange(long start, long end) {
        // Only both 0 means no range. start 0 with end 1000 still filters between 0 and 1000, both
        // ends included.
        if (start == 0 && end == 0) {
            return getInvoicesByType("Invoice");
        }
        return list(InvoiceDao.class, ACTIVE_INVOICE + " and createDatetime between ? and ?", "Invoice", company(), "" + start, "" + end);
    }

    /**
     * Unpaid ("Paid" with exclude true) or by one status ("Overdue" with exclude false) among the
     * business's invoices.
     */
    public ArrayList<InvoiceDao> getUnsyncedInvoices(String status, boolean exclude) {
        // A NULL status counts as "", so with exclude true and "Paid" the invoices with no status
        // are included.
        return list(InvoiceDao.class, ACTIVE_INVOICE + " and ifnull(status,'')" + (exclude ? "<>" : "=") + "?", "Invoice", company(), status);
    }

    /**
     * The list a document tab shows: one or two types, in a folder ("" for none), with a status
     * filter (1 unpaid, 2 overdue, 3 unsent, 4 issued, 5 approved, others all) and, unless both
     * are 0, created between start and end.
     */
    private String filter(String folderId, int status, long start, long end, ArrayList<String> args) {
        // The caller adds the two types to args first. This appends the business, the folder (null
        // as "") and any later values, in the order their marks appear.
        StringBuilder where = new StringBuilder("invoiceType in (?,?) and ifnull(syncStatus,0)=0 and inCompanys=? and ifnull(belongFolderID,'')=?");
        args.add(company());
        args.add(folderId == null ? "" : folderId);
        switch (status) {
            case 1:
                where.append(" and ifnull(status,'')<>'Paid'");
                break;
            case 2:
                // as the list row shows it: unpaid, with a due day before today (days counted as the row counts them)
                where.append(" and ifnull(status,'')<>'Paid' and dueDatetime>0 and dueDatetime<?");
                // 86400000 ms is a day; the division drops the time of day, so the bound is the
                // start of the current UTC day. Example: now at 172,800,000 + 3,600,000 gives
                // 172,800,000, so an invoice due earlier today is not yet overdue.
                args.add("" + System.currentTimeMillis() / 86400000L * 86400000L);
                break;
            case 3:
                where.append(" and ifnull(isSent,0)<>1 and ifnull(status,'')<>'Sent'");
                break;
            case 4:
                where.append(" and status='Issued'");
                break;
            case 5:
                where.append(" and status='Approved'");
                break;
            default:
                break;
        }
        // As elsewhere, only both 0 turns the range off.
        if (start != 0 || end != 0) {
            where.append(" and createDatetime between ? and ?");
            args.add("" + start);
            args.add("" + end);
        }
        return where.toString();
    }

    public ArrayList<InvoiceDao> getInvoicesFiltered(String type1, String type2, String folderId, int status, long start, long end) {
        // The two types must come first: filter's fragment binds them to its first two marks.
        ArrayList<String> args = new ArrayList<>();
        args.add(type1);
        args.add(type2);
        String where = filter(folderId, status, start, end, args);
        // newest first: the tabs' date sort groups the rows by month in the order they come
        return list(InvoiceDao.class, where + " order by createDatetime desc, rowid desc", args.toArray(new String[0]));
    }

    /** The earliest (first 1) or latest (first 0) creation time among a tab's documents; 0 if none. */
    public long getOldestInvoiceTime(String type1, String type2, String folderId, int status, int first) {
        ArrayList<String> args = new ArrayList<>();
        args.add(type1);
        args.add(type2);
        // No date range here; ifnull turns the NULL that min or max gives for no rows into 0.
        String where = filter(folderId, status, 0, 0, args);
        return number("select ifnull(" + (first == 1 ? "min" : "max") + "(createDatetime),0) from invoice where " + where, args.toArray(new String[0]));
    }

    public ArrayList<InvoiceDao> getInvoicesByTypeAndSyncStatus(String type, int syncStatus, int updataTag) {
        return list(InvoiceDao.class, "invoiceType=? and ifnull(syncStatus,0)=? and inCompanys=? and ifnull(updataTag,0)>=?", type, "" + syncStatus, company(), "" + updataTag);
    }

    /** The document of a type created last, whatever its state: the next number follows it. */
    public InvoiceDao getLastInvoice(String type) {
        // rowid desc breaks ties between equal creation times in favour of the row inserted last.
        // Trashed and deleted documents count too.
        return first(InvoiceDao.class, "invoiceType=? and inCompanys=? order by createDatetime desc, rowid desc", type, company());
    }

    public ArrayList<InvoiceDao> getInvoicesMarkedUpdated() {
        // Rows waiting for upload, across all the user's businesses and types.
        return list(InvoiceDao.class, "updataTag=1 and username=?", user());
    }

    public ArrayList<InvoiceDao> searchInvoices(String type, CharSequence s) {
        // Matches anywhere in the number or the client's company name.
        return list(InvoiceDao.class, ACTIVE_INVOICE + " and (invoiceNum like ? or invoiceClientCompanyName like ?)", type, company(), like(s), like(s));
    }

    /** The sales journal's columns of the business's invoices, with their client's company name. */
    public ArrayList<SalesJournalDao> getSalesJournalInvoices() {
        ArrayList<SalesJournalDao> rows = new ArrayList<>();
        // invoice.* comes first, so its own createDate column is read and then overwritten by
        // createDatetime under the same name; the stored createDate goes to createDateStr. The
        // left join leaves clientCompanyName NULL when no client row matches. SalesJournalDao is
        // not in TABLES, so these rows are for reading only.
        try (Cursor c = database.rawQuery("select invoice.*, invoice.createDatetime as createDate, invoice.createDate as createDateStr,"
                + " client.company as clientCompanyName from invoice left join client on client.clientDBID=invoice.belongClientID"
                + " where invoice.invoiceType='Invoice' and ifnull(invoice.syncStatus,0)=0 and invoice.inCompanys=?", new String[]{company()})) {
            while (c.moveToNext()) {
                rows.add(row(c, SalesJournalDao.class));
            }
        }
        return rows;
    }

    // Due-date reminders look at every business's invoices.

    public ArrayList<InvoiceDao> loadInvoices(String type) {
        return list(InvoiceDao.class, "invoiceType=?", type);
    }

    public ArrayList<InvoiceDao> queryDeletedDaos(String type) {
        // Both deleted (1) and trashed (2) rows, every business.
        return list(InvoiceDao.class, "invoiceType=? and ifnull(syncStatus,0)<>0", type);
    }

    public ArrayList<InvoiceDao> queryLocalDaos(String type) {
        return list(InvoiceDao.class, "invoiceType=? and ifnull(syncStatus,0)=0", type);
    }

    public ArrayList<InvoiceDao> loadUnpaidInvoices(String type) {
        return list(InvoiceDao.class, "invoiceType=? and ifnull(syncStatus,0)=0 and ifnull(status,'')<>'Paid'", type);
    }

    public ArrayList<InvoiceDao> loadPaidInvoices(String type) {
        return list(InvoiceDao.class, "invoiceType=? and ifnull(syncStatus,0)=0 and status='Paid'", type);
    }

    /** Unpaid invoices not yet past their due date. */
    public ArrayList<InvoiceDao> loadDueInvoices(String type) {
        // Compared with the current moment, not the day start that filter case 2 uses, so an
        // invoice due earlier today is no longer listed.
        return list(InvoiceDao.class, "invoiceType=? and ifnull(syncStatus,0)=0 and ifnull(status,'')<>'Paid' and dueDatetime>=?", type, "" + System.currentTimeMillis());
    }

    /** Saves the invoice whole; -1 if it could not be written. */
    public Long saveInvoice(InvoiceDao invoice) {
        // 0 when a stored row with the same key was replaced, else the new row id.
        return save(invoice);
    }

    public void updateInvoice(InvoiceDao invoice) {
        update(invoice);
    }

    public void updateInvoiceCompany(InvoiceDao invoice) {
        update(invoice);
    }

    public void updateInvoiceCompany(String companyId) {
        adopt("invoice", "inCompanys", companyId);
    }

    // ---------------------------------------------------------------- invoice lines (logs)

    public ArrayList<LogsDao> getLogsForInvoice(String invoiceId) {
        return list(LogsDao.class, "belongInvoiceID=? and ifnull(syncStatus,0)=0", invoiceId);
    }

    public LogsDao getLogById(String logsId) {
        return byId(LogsDao.class, logsId);
    }

    /** The user's lines, deleted ones too. */
    public ArrayList<LogsDao> getUnsyncedLogs() {
        return list(LogsDao.class, "username=?", user());
    }

    public ArrayList<LogsDao> getLogs() {
        return list(LogsDao.class, "username=? and ifnull(syncStatus,0)=0", user());
    }

    public HashMap<String, LogsDao> getLogsMap() {
        HashMap<String, LogsDao> map = new LinkedHashMap<>();
        for (LogsDao log : getLogs()) {
            // Keyed by logsID in query order; a repeated id keeps the later row at the first one's
            // place.
            map.put(log.getLogsID(), log);
        }
        return map;
    }

    public HashMap<String, ArrayList<LogsDao>> getLogsByInvoiceId() {
        return group(getLogs(), LogsDao::getBelongInvoiceID);
    }

    public ArrayList<LogsDao> getLogsNeedingUpdate() {
        return list(LogsDao.class, "updataTag=1 and username=?", user());
    }

    public void insertLog(LogsDao log) {
        save(log);
    }

    /** Writes the line's set columns; a line not stored yet (the editor gives each line a new id) is added whole. */
    public void updateLog(LogsDao log) {
        // update returns 0 both when the row is missing and when nothing differs from a new dao's
        // values, so the lookup decides. A stored but unchanged line is left alone; a missing one
        // is saved whole.
        if (update(log) == 0 && getLogById(log.getLogsID()) == null) {
            save(log);
        }
    }

    public void deleteLog(LogsDao log) {
        delete(log);
    }

    /** Deletes an invoice's lines along with it: they stay for the sync, flagged deleted. */
    public void markLogsSynced(String invoiceId) {
        ContentValues cv = new ContentValues();
        cv.put("syncStatus", 1);
        cv.put("updataTag", 1);
        // Every line of the invoice is flagged, whoever owns it and whatever its state.
        database.update("logs", cv, "belongInvoiceID=?", new String[]{invoiceId});
    }

    // ---------------------------------------------------------------- payments

    public ArrayList<PayHistoryDao> getPayHistoryForInvoice(String invoiceId) {
        return list(PayHistoryDao.class, "belongInvoiceID=? and ifnull(syncStatus,0)=0", invoiceId);
    }

    public PayHistoryDao getPayHistoryById(String payHistoryId) {
        return byId(PayHistoryDao.class, payHistoryId);
    }

    public int getPaymentCount(String invoiceId) {
        return (int) number("select count(*) from payHistory where belongInvoiceID=? and ifnull(syncStatus,0)=0", invoiceId);
    }

    /** The user's payments, deleted ones too. */
    public ArrayList<PayHistoryDao> getAllPayHistory() {
        return list(PayHistoryDao.class, "username=?", user());
    }

    /** The latest payment of each invoice, by invoice id. */
    public HashMap<String, PayHistoryDao> getPayHistoryMap() {
        HashMap<String, PayHistoryDao> map = new HashMap<>();
        // Ascending payDatetime, so each later payment overwrites the earlier one for its invoice.
        // Payments at 100 and 200 on invoice A leave A -> the one at 200.
        for (PayHistoryDao pay : list(PayHistoryDao.class, "username=? and ifnull(syncStatus,0)=0 order by payDatetime", user())) {
            map.put(pay.getBelongInvoiceID(), pay);
        }
        return map;
    }

    public HashMap<String, ArrayList<PayHistoryDao>> getPayHistoriesByInvoiceId() {
        // No order by, so the payments within a group come in whatever order SQLite returns.
        return group(list(PayHistoryDao.class, "username=? and ifnull(syncStatus,0)=0", user()), PayHistoryDao::getBelongInvoiceID);
    }

    public ArrayList<PayHistoryDao> getPayHistoryNeedingUpdate() {
        return list(PayHistoryDao.class, "updataTag=1 and username=?", user());
    }

    public void insertPayHistory(PayHistoryDao pay) {
        save(pay);
    }

    public void updatePayHistory(PayHistoryDao pay) {
        update(pay);
    }

    public void markPayHistoriesSynced(String invoiceId) {
        ContentValues cv = new ContentValues();
        cv.put("syncStatus", 1);
        cv.put("updataTag", 1);
        // Same flagging as markLogsSynced, for the invoice's payments.
        database.update("payHistory", cv, "belongInvoiceID=?", new String[]{invoiceId});
    }

    // ---------------------------------------------------------------- clients

    private static final String ACTIVE_CLIENT = "username=? and ifnull(isDelete,0)=0 and ifnull(syncStatus,0)=0";

    public ArrayList<ClientDao> getClients() {
        // collate nocase sorts by company name ignoring ASCII case.
        return list(ClientDao.class, ACTIVE_CLIENT + " order by company collate nocase", user());
    }

    /** The user's clients, deleted ones too. */
    public ArrayList<ClientDao> getAllClients() {
        return list(ClientDao.class, "username=?", user());
    }

    /** Every client of the user by id, so documents of a deleted client still find it. */
    public HashMap<String, ClientDao> getClientMap() {
        HashMap<String, ClientDao> map = new HashMap<>();
        for (ClientDao client : getAllClients()) {
            // A repeated clientDBID keeps the later row.
            map.put(client.getClientDBID(), client);
        }
        return map;
    }

    public ArrayList<ClientDao> getClientsForCompany(String name) {
        // Exact match on the client's company column.
        return list(ClientDao.class, ACTIVE_CLIENT + " and company=?", user(), name);
    }

    public HashMap<String, ClientDao> getClientMapForCompany(String name) {
        HashMap<String, ClientDao> map = new HashMap<>();
        for (ClientDao client : getClientsForCompany(name)) {
            map.put(client.getClientDBID(), client);
        }
        return map;
    }

    public ClientDao getClientById(String clientId) {
        return byId(ClientDao.class, clientId);
    }

    public int countDeletedClients(String clientId) {
        // Counts the id as deleted if either flag is 1. A NULL isDelete or syncStatus doesn't
        // count, and a missing id gives 0.
        return (int) number("select count(*) from client where clientDBID=? and (isDelete=1 or syncStatus=1)", clientId);
    }

    public ArrayList<ClientDao> searchClients(CharSequence s) {
        return list(ClientDao.class, ACTIVE_CLIENT + " and (company like ? or contactName like ? or email like ?)", user(), like(s), like(s), like(s));
    }

    public void insertClient(ClientDao client) {
        save(client);
    }

    public void updateClient(ClientDao client) {
        update(client);
    }

    // ---------------------------------------------------------------- items

    private static final String ACTIVE_ITEM = "inCompanys=? and ifnull(isDelete,0)=0 and ifnull(syncStatus,0)=0";

    public ArrayList<ItemsDao> getItems() {
        return list(ItemsDao.class, ACTIVE_ITEM, company());
    }

    /** The business's items, deleted ones too. */
    public ArrayList<ItemsDao> getAllItems() {
        return list(ItemsDao.class, "inCompanys=?", company());
    }

    public HashMap<String, ItemsDao> getItemsMap() {
        HashMap<String, ItemsDao> map = new HashMap<>();
        // Built from getAllItems, so deleted items are included; a repeated id keeps the later
        // row.
        for (ItemsDao item : getAllItems()) {
            map.put(item.getItemsDBID(), item);
        }
        return map;
    }

    public ItemsDao getItemByDbId(String itemsId) {
        return byId(ItemsDao.class, itemsId);
    }

    public ArrayList<ItemsDao> getItemsNeedingUpdate() {
        // Rows with updataTag 1 from every business of the user, deleted ones included.
        return list(ItemsDao.class, "updataTag=1 and username=?", user());
    }

    public ArrayList<ItemsDao> searchItems(CharSequence s) {
        return list(ItemsDao.class, ACTIVE_ITEM + " and (itemName like ? or nowItemCode like ?)", company(), like(s), like(s));
    }

    public void insertItem(ItemsDao item) {
        save(item);
    }

    public void updateItem(ItemsDao item) {
        update(item);
    }

    public void updateItemsCompany(String companyId) {
        adopt("items", "inCompanys", companyId);
    }

    // ---------------------------------------------------------------- expenses

    private static final String ACTIVE = "inCompanys=? and ifnull(syncStatus,0)=0";

    public ArrayList<ExpensesDao> getExpenses() {
        return list(ExpensesDao.class, ACTIVE, company());
    }

    public int getExpenseCount() {
        return (int) number("select count(*) from MyExpense where " + ACTIVE, company());
    }

    public ExpensesDao getExpenseById(String expenseId) {
        return byId(ExpensesDao.class, expenseId);
    }

    public ArrayList<ExpensesDao> getExpensesByCategory(String category) {
        return list(ExpensesDao.class, ACTIVE + " and expenseCategroy=?", company(), category);
    }

    public ArrayList<ExpensesDao> getExpensesByDateRange(long start, long end) {
        if (start == 0 && end == 0) {
            return getExpenses();
        }
        return list(ExpensesDao.class, ACTIVE + " and createDatetime between ? and ?", company(), "" + start, "" + end);
    }

    /** Expenses not yet billed on an invoice. */
    public ArrayList<ExpensesDao> loadUnbilledExpenses() {
        // A NULL status counts as not billed.
        return list(ExpensesDao.class, ACTIVE + " and ifnull(status,'')<>'Billed'", company());
    }

    public ArrayList<ExpensesDao> searchExpenses(CharSequence s) {
        return list(ExpensesDao.class, ACTIVE + " and (expenseVondernName like ? or expenseCategroy like ? or expenseDescription like ?)", company(), like(s), like(s), like(s));
    }

    /** The earliest (first 1) or latest (first 0) creation time in MyExpense or TimeMoney; 0 if none. */
    public long findBoundaryTime(String table, int first) {
        // Any table name other than "TimeMoney" reads MyExpense, so only those two tables can
        // reach the SQL.
        return number("select ifnull(" + (first == 1 ? "min" : "max") + "(createDatetime),0) from "
                + ("TimeMoney".equals(table) ? "TimeMoney" : "MyExpense") + " where " + ACTIVE, company());
    }

    public void insertExpense(ExpensesDao expense) {
        save(expense);
    }

    public void updateExpense(ExpensesDao expense) {
        update(expense);
    }

    public void updateMyExpenseCompany(String companyId) {
        adopt("MyExpense", "inCompanys", companyId);
    }

    // ---------------------------------------------------------------- expense categories

    public ArrayList<ExpenseCategoryDao> getExpenseCategories() {
        return list(ExpenseCategoryDao.class, "username=? and ifnull(syncStatus,0)=0", user());
    }

    /** The built-in categories, deleted ones too, so they can be restored. */
    public ArrayList<ExpenseCategoryDao> getDefaultExpenseCategories() {
        return list(ExpenseCategoryDao.class, "username=? and isDefault=1", user());
    }

    /** The user's own categories. */
    public ArrayList<ExpenseCategoryDao> getCategories() {
        return list(ExpenseCategoryDao.class, "username=? and ifnull(syncStatus,0)=0 and ifnull(isDefault,0)=0", user());
    }

    public ArrayList<ExpenseCategoryDao> getDeletedCategories() {
        // syncStatus exactly 1; trashed or active rows don't count.
        return list(ExpenseCategoryDao.class, "username=? and syncStatus=1", user());
    }

    public int countExpenseCategories() {
        // Counts every category of the user, deleted and built-in ones too.
        return (int) number("select count(*) from ExpenseCategory where username=?", user());
    }

    public ExpenseCategoryDao getExpenseCategoryById(String categoryId) {
        return byId(ExpenseCategoryDao.class, categoryId);
    }

    public void insertExpenseCategory(ExpenseCategoryDao category) {
        save(category);
    }

    public void updateExpenseCategory(ExpenseCategoryDao category) {
        update(category);
    }

    // ---------------------------------------------------------------- times

    public ArrayList<MyTimeDao> getTimes() {
        return list(MyTimeDao.class, ACTIVE, company());
    }

    /** Times not yet billed on an invoice. */
    public ArrayList<MyTimeDao> getUnbilledTimeMoney() {
        // A NULL status counts as not billed.
        return list(MyTimeDao.class, ACTIVE + " and ifnull(status,'')<>'Billed'", company());
    }

    public MyTimeDao getTimeById(String timeId) {
        return byId(MyTimeDao.class, timeId);
    }

    public ArrayList<MyTimeDao> getTimeMoneyByDateRange(long start, long end) {
        if (start == 0 && end == 0) {
            return getTimes();
        }
        return list(MyTimeDao.class, ACTIVE + " and createDatetime between ? and ?", company(), "" + start, "" + end);
    }

    public ArrayList<MyTimeDao> searchTimes(CharSequence s) {
        return list(MyTimeDao.class, ACTIVE + " and (timeDescription like ? or timeClientCompanyName like ?)", company(), like(s), like(s));
    }

    public void insertTimeMoney(MyTimeDao time) {
        save(time);
    }

    public void updateTime(MyTimeDao time) {
        update(time);
    }

    public void updateTimeMoneyCompany(String companyId) {
        adopt("TimeMoney", "inCompanys", companyId);
    }

    // ---------------------------------------------------------------- folders and list groups

    public ArrayList<InvoiceFolderDao> getInvoiceFolders() {
        // Folders carry their business in whichCompany, not inCompanys.
        return list(InvoiceFolderDao.class, "whichCompany=? and ifnull(syncStatus,0)=0", company());
    }

    public HashMap<String, InvoiceFolderDao> getUnsyncedFolderMap() {
        HashMap<String, InvoiceFolderDao> map = new HashMap<>();
        // The current business's active folders by folderID; a repeated id keeps the later row.
        for (InvoiceFolderDao folder : getInvoiceFolders()) {
            map.put(folder.getFolderID(), folder);
        }
        return map;
    }

    public InvoiceFolderDao getInvoiceFolder(String folderId) {
        return byId(InvoiceFolderDao.class, folderId);
    }

    public String getInvoiceFolderName(String folderId) {
        InvoiceFolderDao folder = getInvoiceFolder(folderId);
        // "" for an unknown folder or one with no name.
        return folder == null || folder.getFolderName() == null ? "" : folder.getFolderName();
    }

    public ArrayList<InvoiceFolderDao> getFoldersMarkedUpdated() {
        return list(InvoiceFolderDao.class, "updataTag=1 and username=?", user());
    }

    public void saveInvoiceFolder(InvoiceFolderDao folder) {
        save(folder);
    }

    public void updateInvoiceFolder(InvoiceFolderDao folder) {
        update(folder);
    }

    public void updateInvoiceFolderCompany(String companyId) {
        adopt("InvoiceFolder", "whichCompany", companyId);
    }

    /** The saved list groups (such as months) of a document list, by name. */
    public HashMap<String, GroupDao> getGroups(String model, String folderId) {
        HashMap<String, GroupDao> map = new LinkedHashMap<>();
        // A NULL folder id counts as "", so passing "" lists the groups outside any folder. A
        // repeated name keeps the later row at the first one's place.
        for (GroupDao group : list(GroupDao.class, "whichModel=? and ifnull(whichFolderID,'')=? and whichBusinessID=?", model, folderId, company())) {
            map.put(group.getName(), group);
        }
        return map;
    }

    public void saveGroup(GroupDao group) {
        save(group);
    }

    public void updateGroupOpenState(String groupId, int isOpen, long accessDate) {
        ContentValues cv = new ContentValues();
        // Only the open state and access time change; the row is found by groupID alone, in any
        // business.
        cv.put("IsOpen", isOpen);
        cv.put("accessDate", accessDate);
        database.update("Groups", cv, "groupID=?", new String[]{groupId});
    }

    public void deleteGroup(String groupId) {
        database.delete("Groups", "groupID=?", new String[]{groupId});
    }

    public void deleteGroups(String model, String folderId) {
        // Removes the groups outright; the same "" rule for no folder applies.
        database.delete("Groups", "whichModel=? and ifnull(whichFolderID,'')=? and whichBusinessID=?", new String[]{model, folderId, company()});
    }

    public void setGroupsBusinessId(String companyId) {
        adopt("Groups", "whichBusinessID", companyId);
    }

    /** Rows of a table whose column holds the value (null counts as ""), of one syncStatus unless -1. */
    public int countRows(String table, String column, String value, int syncStatus) {
        // table and column go into the SQL as given, so they must be real names; NULL in the
        // column and a null value both count as "". Example: ("invoice", "belongFolderID", null,
        // 0) counts active invoices in no folder, in any business.
        String sql = "select count(*) from " + table + " where ifnull(" + column + ",'')=?";
        if (syncStatus != -1) {
            // The bound value arrives as text, and ifnull(...) has no column affinity. Without the
            // cast, SQLite would compare text with an integer and never find them equal.
            return (int) number(sql + " and ifnull(syncStatus,0)=cast(? as integer)", value == null ? "" : value, "" + syncStatus);
        }
        return (int) number(sql, value == null ? "" : value);
    }

    // ---------------------------------------------------------------- businesses

    public ArrayList<CompanyDao> getCompanies() {
        // All the user's businesses, whatever their syncStatus.
        return list(CompanyDao.class, "username=?", user());
    }

    public int getCompanyCount() {
        return (int) number("select count(*) from company where username=?", user());
    }

    public CompanyDao getCompanyByDbId(String companyId) {
        return byId(CompanyDao.class, companyId);
    }

    public void insertCompany(CompanyDao company) {
        save(company);
    }

    public void updateCompany(CompanyDao company) {
        update(company);
    }

    /** Gives a business a new id, marking it for upload. */
    public void updateCompanyDbIdAndTag(CompanyDao company, String oldId) {
        ContentValues cv = new ContentValues();
        cv.put("companyDBID", company.getCompanyDBID());
        cv.put("updataTag", 1);
        // Only the company row is renamed; rows elsewhere that point at oldId keep it.
        database.update("company", cv, "companyDBID=?", new String[]{oldId});
    }

    /** Gives the businesses that have no id the given one. */
    public void updateCompanyDbId(String companyId) {
        // Each business without an id gets this same id.
        adopt("company", "companyDBID", companyId);
    }

    public void deleteCompany(CompanyDao company) {
        delete(company);
    }

    public void deleteCompanyById(String companyId) {
        database.delete("company", "companyDBID=?", new String[]{companyId});
    }

    /** Deletes what belonged to a deleted business: its details, documents and their lines, items, expenses, times. */
    public void deleteCompanyRelatedData(String companyId) {
        String[] id = {companyId};
        // Lines and payments go first: they are found through the invoices' ids, which the next
        // step deletes.
        database.delete("logs", "belongInvoiceID in (select invoiceID from invoice where inCompanys=?)", id);
        database.delete("payHistory", "belongInvoiceID in (select invoiceID from invoice where inCompanys=?)", id);
        // These four tables share the inCompanys column for their business.
        for (String table : new String[]{"invoice", "items", "MyExpense", "TimeMoney"}) {
            database.delete(table, "inCompanys=?", id);
        }
        database.delete("companyDetail", "belongComID=?", id);
        database.delete("myAddressDetail", "whichCompanyID=?", id);
        database.delete("InvoiceFolder", "whichCompany=?", id);
        database.delete("Template", "whichBusinessID=?", id);
        database.delete("Groups", "whichBusinessID=?", id);
    }

    /** Deletes every record of a user, before an account of the same name downloads its own. */
    public void deleteUserData(String username) {
        for (String table : new String[]{"client", "company", "companyDetail", "invoice", "items", "logs", "payHistory",
                "lastSyncTime", "MyExpense", "TimeMoney", "InvoiceFolder", "myAddressDetail", "Transactions",
                "TransactionsHistory", "Template", "ExpenseCategory", "Setting", "Labels", "Groups"}) {
            // Rows are removed outright from each listed table, for every business of the user at
            // once.
            database.delete(table, "username=?", new String[]{username});
        }
    }

    public ArrayList<CompanyDetailDao> getCompanyDetails(String companyId) {
        // Active details of the given business, in sortCode order.
        return list(CompanyDetailDao.class, "belongComID=? and ifnull(syncStatus,0)=0 order by sortCode", companyId);
    }

    public ArrayList<CompanyDetailDao> getAllCompanyDetails() {
        // Every detail of the user, deleted ones too.
        return list(CompanyDetailDao.class, "username=?", user());
    }

    public CompanyDetailDao getCompanyDetailById(String detailId) {
        return byId(CompanyDetailDao.class, detailId);
    }

    public void insertCompanyDetail(CompanyDetailDao detail) {
        save(detail);
    }

    public void updateCompanyDetail(CompanyDetailDao detail) {
        update(detail);
    }

    public void updateCompanyDetail(String companyId) {
        adopt("companyDetail", "belongComID", companyId);
    }

    public ArrayList<CompanyAddressDetailDao> getAddressDetailsByCompany(String companyId) {
        return list(CompanyAddressDetailDao.class, "whichCompanyID=? and ifnull(syncStatus,0)=0", companyId);
    }

    public ArrayList<CompanyAddressDetailDao> getUnsyncedAddressDetails() {
        // Every address detail of the user, deleted ones too.
        return list(CompanyAddressDetailDao.class, "username=?", user());
    }

    public CompanyAddressDetailDao getAddressDetailById(String addressDetailId) {
        return byId(CompanyAddressDetailDao.class, addressDetailId);
    }

    public void saveAddressDetail(CompanyAddressDetailDao address) {
        save(address);
    }

    public void updateAddressDetail(CompanyAddressDetailDao address) {
        update(address);
    }

    public void updateAddressDetailCompany(String companyId) {
        adopt("myAddressDetail", "whichCompanyID", companyId);
    }

    // ---------------------------------------------------------------- settings, labels, templates

    /** A business's settings (the latest if there are several). */
    public SettingDao getSettingByCompanyId(String companyId) {
        return first(SettingDao.class, "whichBusinessID=? order by accessDate desc", companyId);
    }

    /** The current business's settings. */
    public SettingDao getSettings() {
        return getSettingByCompanyId(company());
    }

    public SettingDao getSettingById(String settingId) {
        return byId(SettingDao.class, settingId);
    }

    public ArrayList<SettingDao> getUnsyncedSettings() {
        // Every setting row of the user, across businesses.
        return list(SettingDao.class, "username=?", user());
    }

    public ArrayList<SettingDao> getUpdatedSettings() {
        return list(SettingDao.class, "updataTag=1 and username=?", user());
    }

    public void insertSetting(SettingDao setting) {
        save(setting);
    }

    public void updateSetting(SettingDao setting) {
        update(setting);
    }

    /** Deletes a business's settings with their labels. */
    public void deleteSetting(SettingDao setting) {
        // Labels go first, found through the setting's id; then the setting row is removed by its
        // key.
        database.delete("Labels", "whichSettingID=?", new String[]{setting.getSettingID()});
        delete(setting);
    }

    public void updateSettingBusiness(String companyId) {
        adopt("Setting", "whichBusinessID", companyId);
    }

    public LabelsDao getLabelBySettingId(String settingId) {
        // The latest by accessDate if several belong to the setting.
        return first(LabelsDao.class, "whichSettingID=? order by accessDate desc", settingId);
    }

    public void insertLabel(LabelsDao label) {
        save(label);
    }

    public void updateLabel(LabelsDao label) {
        update(label);
    }

    public TemplateDao getTemplateBySettingId(String settingId) {
        // No order by: with several matches, the row SQLite returns first is taken.
        return first(TemplateDao.class, "whichSettingID=?", settingId);
    }

    public TemplateDao getTemplateByBusiness(String companyId) {
        // Same rule, by business.
        return first(TemplateDao.class, "whichBusinessID=?", companyId);
    }

    public ArrayList<TemplateDao> getAllTemplates() {
        return list(TemplateDao.class, "username=?", user());
    }

    public void insertTemplate(TemplateDao template) {
        save(template);
    }

    public void updateTemplate(TemplateDao template) {
        update(template);
    }

    public void deleteTemplate(TemplateDao template) {
        delete(template);
    }

    public void updateTemplateBusiness(String companyId) {
        adopt("Template", "whichBusinessID", companyId);
    }

    // ---------------------------------------------------------------- subscription and sync

    public ArrayList<TransactionsDao> getTransactions() {
        return getTransactionsByUser(user());
    }

    /** The user's subscription record, or null if there is none yet. */
    public TransactionsDao getTransaction() {
        ArrayList<TransactionsDao> rows = getTransactions();
        // The first row as SQLite returns it; there's no order by.
        return rows.isEmpty() ? null : rows.get(0);
    }

    public ArrayList<TransactionsDao> getTransactionsByUser(String username) {
        return list(TransactionsDao.class, "username=?", username);
    }

    public int getTransactionCount() {
        return (int) number("select count(*) from Transactions where username=?", user());
    }

    public TransactionsDao getTransactionByUuid(String uuid) {
        // Found by transactionsUUID.
        return byId(TransactionsDao.class, uuid);
    }

    public void insertTransaction(TransactionsDao transaction) {
        save(transaction);
    }

    public void updateTransaction(TransactionsDao transaction) {
        update(transaction);
    }

    public int getHistoryCount() {
        // TransactionsHistory has no dao in TABLES; here it is only counted, and deleteUserData
        // clears it.
        return (int) number("select count(*) from TransactionsHistory where username=?", user());
    }

    public ArrayList<LastSyncTimeDao> getLastSyncTimes() {
        return list(LastSyncTimeDao.class, "username=?", user());
    }

    public void insertLastSyncTime(LastSyncTimeDao lastSyncTime) {
        // A record with key "0" is inserted as new rather than matched, as save() does.
        save(lastSyncTime);
    }

    public void updateLastSyncTime(LastSyncTimeDao lastSyncTime) {
        update(lastSyncTime);
    }
}
