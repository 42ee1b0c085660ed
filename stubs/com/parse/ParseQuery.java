// Stand-in for com.parse.ParseQuery (Parse SDK): answers queries from the on-device Parse store.
package com.parse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

public class ParseQuery<T extends ParseObject> {
    private final String className;
    private final Class<? extends ParseObject> type;
    private final List<Predicate<ParseObject>> constraints = new ArrayList<>();
    private Comparator<ParseObject> order;
    private int limit = 100;

    private ParseQuery(String className, Class<? extends ParseObject> type) {
        this.className = className;
        this.type = type;
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(Class<T> type) {
        return new ParseQuery<>(ParseObject.classNameOf(type), type);
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
        // Only _User maps to a subclass here, so any other name yields plain ParseObject rows,
        // while the SDK builds the subclass registered for that class name.
        return new ParseQuery<>(className, "_User".equals(className) ? ParseUser.class : ParseObject.class);
    }

    /** The value under key; a list field equals a value when it contains it, as on the server. */
    private static Object value(ParseObject o, String key) {
        switch (key) {
            case "objectId": return o.getObjectId();
            case "createdAt": return o.getCreatedAt();
            case "updatedAt": return o.getUpdatedAt();
            default: return o.get(key);
        }
    }

    private static Object plain(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Date) return ((Date) v).getTime();
        if (v instanceof ParseObject) return ((ParseObject) v).getObjectId();
        return v;
    }

    private static boolean matches(Object field, Object wanted) {
        if (field instanceof Collection) {
            for (Object each : (Collection<?>) field) if (matches(each, wanted)) return true;
            return false;
        }
        Object a = plain(field);
        return a != null && a.equals(plain(wanted));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object field, Object bound) {
        Object a = plain(field), b = plain(bound);
        return a == null ? Integer.MIN_VALUE : ((Comparable) a).compareTo(b);
    }

    public ParseQuery<T> whereEqualTo(String key, Object value) {
        // A null value matches nothing here, since matches needs a non-null field, while on Parse
        // Server equal-to null also matches objects that lack the key.
        constraints.add(o -> matches(value(o, key), value));
        return this;
    }

    public ParseQuery<T> whereGreaterThan(String key, Object value) {
        constraints.add(o -> value(o, key) != null && compare(value(o, key), value) > 0);
        return this;
    }

    public ParseQuery<T> whereLessThanOrEqualTo(String key, Object value) {
        constraints.add(o -> value(o, key) != null && compare(value(o, key), value) <= 0);
        return this;
    }

    /** Queries here answer at once, so there is nothing running to stop. */
    public void cancel() {
    }

    private ParseQuery<T> orderBy(String key, boolean ascending) {
        Comparator<ParseObject> c = (x, y) -> {
            Object a = value(x, key), b = value(y, key);
            return a == null ? (b == null ? 0 : -1) : b == null ? 1 : compare(a, b);
        };
        order = ascending ? c : c.reversed();
        return this;
    }

    public ParseQuery<T> orderByAscending(String key) {
        return orderBy(key, true);
    }

    public ParseQuery<T> orderByDescending(String key) {
        return orderBy(key, false);
    }

    public ParseQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /** The object with this id, or OBJECT_NOT_FOUND. */
    @SuppressWarnings("unchecked")
    public T get(String objectId) throws ParseException {
        ParseObject found = ParseStore.get().find(objectId, className, type);
        if (found == null) throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query");
        return (T) found;
    }

    @SuppressWarnings("unchecked")
    public List<T> find() throws ParseException {
        List<T> found = new ArrayList<>();
        for (ParseObject o : ParseStore.get().all(className, type)) {
            if (constraints.stream().allMatch(c -> c.test(o))) found.add((T) o);
        }
        if (order != null) found.sort((Comparator<T>) order);
        return new ArrayList<>(found.subList(0, Math.min(limit, found.size())));
    }
}
