// Stand-in for the Parse server: keeps the objects, users and files in a SQLite database on the device.
package com.parse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Only the class name and id of a referenced object are written, and the referenced object itself
 * is not saved; the Parse SDK saves unsaved child objects before their parent.
 */
class ParseStore extends SQLiteOpenHelper {
    private static ParseStore instance;
    private final Context context;
    private long lastTime;

    private ParseStore(Context context) {
        super(context, "parse-store.db", null, 1);
        this.context = context;
    }

    /** The store of the running application (the SDK found it the same way, without a Context argument). */
    static synchronized ParseStore get() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (instance == null || instance.context != app) instance = new ParseStore(app);
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE objects (objectId TEXT PRIMARY KEY, className TEXT, createdAt INTEGER, updatedAt INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE files (name TEXT PRIMARY KEY, data BLOB)");
        db.execSQL("CREATE TABLE session (k TEXT PRIMARY KEY, v TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Saves the object, giving it an id and the times the server sets; updatedAt always grows. */
    synchronized void save(ParseObject object) {
        long now = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = now;
        if (object.objectId == null) {
            object.objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            object.createdAt = new Date(now);
        }
        object.updatedAt = new Date(now);
        ContentValues values = new ContentValues();
        values.put("objectId", object.objectId);
        values.put("className", object.getClassName());
        values.put("createdAt", object.createdAt.getTime());
        values.put("updatedAt", now);
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : object.data.entrySet()) json.put(e.getKey(), encode(e.getValue()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        values.put("data", json.toString());
        // Each save writes every field and replaces the whole stored row, so the last save of any
        // copy wins outright; the Parse SDK sends only the changed fields, and the server merges
        // them into the stored object.
        getWritableDatabase().insertWithOnConflict("objects", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    synchronized void delete(ParseObject object) {
        getWritableDatabase().delete("objects", "objectId = ?", new String[]{object.objectId});
    }

    /** Every object of the class, as stored. */
    synchronized List<ParseObject> all(String className, Class<? extends ParseObject> type) {
        List<ParseObject> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT objectId, createdAt, updatedAt, data FROM objects WHERE className = ?", new String[]{className})) {
            while (c.moveToNext()) list.add(read(c, className, type));
        }
        return list;
    }

    synchronized ParseObject find(String objectId, String className, Class<? extends ParseObject> type) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT objectId, createdAt, updatedAt, data FROM objects WHERE objectId = ? AND className = ?", new String[]{objectId, className})) {
            return c.moveToNext() ? read(c, className, type) : null;
        }
    }

    private ParseObject read(Cursor c, String className, Class<? extends ParseObject> type) {
        ParseObject object = ParseObject.newInstance(className, type);
        object.objectId = c.getString(0);
        object.createdAt = new Date(c.getLong(1));
        object.updatedAt = new Date(c.getLong(2));
        try {
            JSONObject json = new JSONObject(c.getString(3));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.data.put(key, decode(json.get(key)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    synchronized String saveFile(String name, byte[] data) {
        String stored = UUID.randomUUID().toString().replace("-", "") + "-" + name;
        ContentValues values = new ContentValues();
        values.put("name", stored);
        values.put("data", data);
        getWritableDatabase().insert("files", null, values);
        return stored;
    }

    synchronized byte[] loadFile(String name) throws ParseException {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT data FROM files WHERE name = ?", new String[]{name})) {
            if (!c.moveToNext()) throw new ParseException(ParseException.OBJECT_NOT_FOUND, "file not found: " + name);
            return c.getBlob(0);
        }
    }

    synchronized String session(String key) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT v FROM session WHERE k = ?", new String[]{key})) {
            return c.moveToNext() ? c.getString(0) : null;
        }
    }

    synchronized void setSession(String key, String value) {
        if (value == null) {
            getWritableDatabase().delete("session", "k = ?", new String[]{key});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("k", key);
        values.put("v", value);
        getWritableDatabase().insertWithOnConflict("session", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static Object encode(Object value) throws JSONException {
        if (value instanceof Date) return new JSONObject().put("__type", "Date").put("ms", ((Date) value).getTime());
        if (value instanceof ParseFile) return new JSONObject().put("__type", "File").put("name", ((ParseFile) value).getName());
        if (value instanceof ParseObject) {
            ParseObject o = (ParseObject) value;
            return new JSONObject().put("__type", "Pointer").put("className", o.getClassName()).put("objectId", o.getObjectId());
        }
        if (value instanceof Collection || value instanceof JSONArray) {
            JSONArray in = value instanceof JSONArray ? (JSONArray) value : new JSONArray((Collection<?>) value);
            JSONArray out = new JSONArray();
            for (int i = 0; i < in.length(); i++) out.put(encode(in.get(i)));
            return out;
        }
        return value;
    }

    private static Object decode(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(decode(((JSONArray) value).get(i)));
            return list;
        }
        if (!(value instanceof JSONObject)) return value == JSONObject.NULL ? null : value;
        JSONObject json = (JSONObject) value;
        switch (json.optString("__type")) {
            case "Date": return new Date(json.getLong("ms"));
            case "File": return new ParseFile(json.getString("name"));
            case "Pointer": {
                String className = json.getString("className");
                ParseObject o = ParseObject.newInstance(className, "_User".equals(className) ? ParseUser.class : ParseObject.class);
                o.objectId = json.getString("objectId");
                return o;
            }
            default: return json;
        }
    }
}
