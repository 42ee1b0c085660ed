// Stand-in for com.parse.ParseObject (Parse SDK): an object kept in the on-device Parse store (ParseStore).
package com.parse;

import org.json.JSONArray;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseObject {
    private final String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    final Map<String, Object> data = new HashMap<>();

    public ParseObject() {
        this.className = classNameOf(getClass());
    }

    public ParseObject(String className) {
        this.className = className;
    }

    static String classNameOf(Class<?> type) {
        ParseClassName name = type.getAnnotation(ParseClassName.class);
        return name != null ? name.value() : type.getSimpleName();
    }

    static ParseObject newInstance(String className, Class<? extends ParseObject> type) {
        if (type == ParseObject.class) return new ParseObject(className);
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ParseObject create(String className) {
        return new ParseObject(className);
    }

    public static <T extends ParseObject> T create(Class<T> type) {
        return type.cast(newInstance(classNameOf(type), type));
    }

    public String getClassName() {
        return className;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setACL(ParseACL acl) {
        data.put("_rperm", java.util.Collections.singletonList(acl.userId));
        data.put("_wperm", java.util.Collections.singletonList(acl.userId));
    }

    public ParseACL getACL() {
        List<String> readers = getList("_rperm");
        return readers == null || readers.isEmpty() ? null : new ParseACL(readers.get(0));
    }

    public void put(String key, Object value) {
        // A null value removes the key here, while the Parse SDK's put throws
        // IllegalArgumentException on null.
        if (value == null) data.remove(key); else data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object v = data.get(key);
        return v instanceof String ? (String) v : null;
    }

    public Number getNumber(String key) {
        Object v = data.get(key);
        return v instanceof Number ? (Number) v : null;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(data.get(key));
    }

    public Date getDate(String key) {
        Object v = data.get(key);
        return v instanceof Date ? (Date) v : null;
    }

    public <T> List<T> getList(String key) {
        Object v = data.get(key);
        @SuppressWarnings("unchecked") List<T> list = v instanceof List ? (List<T>) v : null;
        return list;
    }

    public JSONArray getJSONArray(String key) {
        List<Object> list = getList(key);
        return list == null ? null : new JSONArray(list);
    }

    public void save() throws ParseException {
        ParseStore.get().save(this);
    }

    public void delete() throws ParseException {
        ParseStore.get().delete(this);
    }

    /**
     * Deletes on the caller's thread and calls back with null before returning, while the SDK
     * deletes in the background and calls back later.
     */
    public void deleteInBackground(DeleteCallback callback) {
        ParseStore.get().delete(this);
        callback.done(null);
    }
}
