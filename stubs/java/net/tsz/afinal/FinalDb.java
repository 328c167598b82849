// Replacement for afinal's FinalDb (net.tsz.afinal, not served by any registry here): a small ORM
// over android.database.sqlite. One table per entity class (class name with '.' -> '_'), one
// column per non-static, non-transient field of a simple type (column = field name), `id` INTEGER
// PRIMARY KEY AUTOINCREMENT. Tables are created on first use and missing columns added; values
// are bound as parameters, the where/orderBy strings are the caller's SQL.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {

    private static final Map<String, FinalDb> INSTANCES = new HashMap<>();

    private final Context app;
    private final SQLiteDatabase db;
    private final boolean debug;
    private final Set<Class<?>> ready = new HashSet<>();

    private FinalDb(Context app, String dbName, boolean debug) {
        this.app = app;
        this.debug = debug;
        db = app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public static FinalDb create(Context context, String dbName) {
        return create(context, dbName, false);
    }

    /** One instance per database name (per application); the first isDebug wins. */
    public static synchronized FinalDb create(Context context, String dbName, boolean isDebug) {
        Context app = context.getApplicationContext();
        FinalDb finalDb = INSTANCES.get(dbName);
        if (finalDb == null || finalDb.app != app) {
            finalDb = new FinalDb(app, dbName, isDebug);
            INSTANCES.put(dbName, finalDb);
        }
        return finalDb;
    }

    private static String table(Class<?> clazz) {
        return clazz.getName().replace('.', '_');
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return null;
    }

    /** The stored fields of a class, `id` included. */
    private static List<Field> columns(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                result.add(f);
            }
        }
        return result;
    }

    private void log(String sql) {
        if (debug) Log.d("FinalDb", sql);
    }

    private synchronized String ensureTable(Class<?> clazz) {
        String table = table(clazz);
        if (ready.contains(clazz)) return table;
        String sql = "CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)";
        log(sql);
        db.execSQL(sql);
        Set<String> existing = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) existing.add(c.getString(c.getColumnIndex("name")));
        }
        // Adding missing columns goes beyond afinal, which only creates a table that does not
        // exist yet.
        for (Field f : columns(clazz)) {
            if (existing.add(f.getName())) {
                sql = "ALTER TABLE " + table + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType());
                log(sql);
                db.execSQL(sql);
            }
        }
        ready.add(clazz);
        return table;
    }

    private static ContentValues values(Object entity) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : columns(entity.getClass())) {
                Object v = f.get(entity);
                if (f.getName().equals("id") || v == null) continue;
                if (v instanceof String) cv.put(f.getName(), (String) v);
                else if (v instanceof Boolean) cv.put(f.getName(), (Boolean) v ? 1 : 0);
                else if (v instanceof Integer || v instanceof Long) cv.put(f.getName(), ((Number) v).longValue());
                else cv.put(f.getName(), ((Number) v).doubleValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    private static Field idField(Class<?> clazz) {
        for (Field f : columns(clazz)) if (f.getName().equals("id")) return f;
        return null;
    }

    /** Inserts the entity and stores the new row id in its `id` field. */
    public void save(Object entity) {
        String table = ensureTable(entity.getClass());
        log("INSERT INTO " + table);
        long rowId = db.insert(table, null, values(entity));
        // Unlike afinal's save, which leaves the id field unset (its saveBindId assigns it), this
        // stub writes the new row id back.
        Field id = idField(entity.getClass());
        if (id == null || rowId < 0) return;
        try {
            if (id.getType() == long.class || id.getType() == Long.class) id.set(entity, rowId);
            else id.set(entity, (int) rowId);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Updates the row with the entity's id. */
    public void update(Object entity) {
        Field id = idField(entity.getClass());
        try {
            update(entity, "id = " + ((Number) id.get(entity)).longValue());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets every non-null field of the entity (id excluded) on the rows matching strWhere. */
    public void update(Object entity, String strWhere) {
        String table = ensureTable(entity.getClass());
        ContentValues cv = values(entity);
        if (cv.size() == 0) return;
        log("UPDATE " + table + " WHERE " + strWhere);
        db.update(table, cv, strWhere, null);
    }

    public void deleteByWhere(Class<?> clazz, String strWhere) {
        String table = ensureTable(clazz);
        log("DELETE FROM " + table + (strWhere == null ? "" : " WHERE " + strWhere));
        db.delete(table, strWhere, null);
    }

    public void deleteAll(Class<?> clazz) {
        deleteByWhere(clazz, null);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null, null);
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return findAllByWhere(clazz, null, orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        return findAllByWhere(clazz, strWhere, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
        String table = ensureTable(clazz);
        log("SELECT * FROM " + table + (strWhere == null ? "" : " WHERE " + strWhere) + (orderBy == null ? "" : " ORDER BY " + orderBy));
        List<T> result = new ArrayList<>();
        List<Field> fields = columns(clazz);
        try (Cursor c = db.query(table, null, strWhere, null, null, null, orderBy)) {
            Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T entity = ctor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == String.class) f.set(entity, c.getString(i));
                    else if (t == int.class || t == Integer.class) f.set(entity, c.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(entity, c.getLong(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(entity, c.getInt(i) != 0);
                    else if (t == float.class || t == Float.class) f.set(entity, c.getFloat(i));
                    else f.set(entity, c.getDouble(i));
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
