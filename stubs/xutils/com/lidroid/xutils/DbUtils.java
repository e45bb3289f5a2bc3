// Stand-in for the xUtils 2 library, written for this project (only what the app calls).
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores plain objects in SQLite: a table per class, a column per non-static field of a storable
 * type (String, numbers, boolean, Date), the @Id field as the key. Tables are made on first use;
 * values are always bound as parameters. The database is (re)opened whenever it is found closed,
 * so one instance can live as long as the process.
 */
public class DbUtils {

    private interface Job<T> {
        T run() throws Exception;
    }

    private final Context context;
    private final String dbName;
    private SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private DbUtils(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }

    /**
     * Each call builds a new instance with its own connection, whereas xUtils hands back one
     * cached DbUtils per database name.
     */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context, dbName);
    }

    /** Runs the job on an open database; once more on a fresh connection if the old one is gone. */
    private synchronized <T> T run(Job<T> job) throws DbException {
        for (int attempt = 0;; attempt++) {
            try {
                if (db == null || !db.isOpen()) {
                    db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
                    tables.clear();
                }
                return job.run();
            } catch (IllegalStateException e) {
                db = null;
                if (attempt > 0) {
                    throw new DbException(e);
                }
            } catch (DbException e) {
                throw e;
            } catch (Exception e) {
                throw new DbException(e);
            }
        }
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : type.getDeclaredFields()) {
            // A field becomes a column whenever it is non-static and of a storable type; @Column
            // is never consulted.
            if (!Modifier.isStatic(f.getModifiers()) && sqlType(f.getType()) != null) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == Double.class || t == double.class || t == Float.class || t == float.class) {
            return "REAL";
        }
        boolean integer = t == Integer.class || t == int.class || t == Long.class || t == long.class;
        return integer || t == Boolean.class || t == boolean.class || t == Date.class ? "INTEGER" : null;
    }

    private static Field id(Class<?> type) throws DbException {
        for (Field f : columns(type)) {
            if (f.isAnnotationPresent(Id.class)) {
                return f;
            }
        }
        // A class with no @Id field fails here, whereas xUtils falls back to a field named id or
        // _id.
        throw new DbException("no @Id in " + type.getName());
    }

    /** The value as SQLite stores it: booleans as 0/1, dates as epoch millis. */
    public static Object sqlValue(Object v) {
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        return v instanceof Date ? ((Date) v).getTime() : v;
    }

    private String table(Class<?> type) throws DbException {
        String name = type.getName().replace('.', '_').replace('$', '_');
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
            Field key = id(type);
            for (Field f : columns(type)) {
                sql.append(f.getName()).append(' ').append(sqlType(f.getType()));
                sql.append(f.equals(key) ? " PRIMARY KEY, " : ", ");
            }
            db.execSQL(sql.substring(0, sql.length() - 2) + ")");
        }
        return name;
    }

    private void replace(Object entity) throws Exception {
        ContentValues values = new ContentValues();
        for (Field f : columns(entity.getClass())) {
            Object v = sqlValue(f.get(entity));
            if (v == null) {
                values.putNull(f.getName());
            } else if (v instanceof String) {
                values.put(f.getName(), (String) v);
            } else if (v instanceof Double || v instanceof Float) {
                values.put(f.getName(), ((Number) v).doubleValue());
            } else {
                values.put(f.getName(), ((Number) v).longValue());
            }
        }
        db.replaceOrThrow(table(entity.getClass()), null, values);
    }

    public void saveOrUpdate(final Object entity) throws DbException {
        run(new Job<Void>() {
            public Void run() throws Exception {
                replace(entity);
                return null;
            }
        });
    }

    public void saveOrUpdateAll(final List<?> entities) throws DbException {
        run(new Job<Void>() {
            public Void run() throws Exception {
                for (Object entity : entities) {
                    replace(entity);
                }
                return null;
            }
        });
    }

    public void delete(Object entity) throws DbException {
        try {
            deleteById(entity.getClass(), id(entity.getClass()).get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void deleteById(final Class<?> type, final Object idValue) throws DbException {
        run(new Job<Void>() {
            public Void run() throws Exception {
                db.delete(table(type), id(type).getName() + " = ?", new String[] { String.valueOf(sqlValue(idValue)) });
                return null;
            }
        });
    }

    public void deleteAll(final Class<?> type) throws DbException {
        run(new Job<Void>() {
            public Void run() throws Exception {
                db.delete(table(type), null, null);
                return null;
            }
        });
    }

    public <T> T findById(Class<T> type, Object idValue) throws DbException {
        List<T> list = findAll(Selector.from(type).where(id(type).getName(), "=", idValue));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return findAll(Selector.from(type));
    }

    /** The matching rows as new objects (no-arg constructor); an empty list when none match. */
    public <T> List<T> findAll(final Selector selector) throws DbException {
        return run(new Job<List<T>>() {
            @SuppressWarnings("unchecked")
            public List<T> run() throws Exception {
                Class<?> type = selector.getEntityType();
                List<T> list = new ArrayList<T>();
                // table(type) creates the table before the query runs, so a class that was never
                // saved yields an empty list; xUtils findAll returns null when the table does not
                // exist.
                Cursor c = db.rawQuery(selector.toSql(table(type)), selector.getArgs());
                try {
                    Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    while (c.moveToNext()) {
                        Object o = constructor.newInstance();
                        for (Field f : columns(type)) {
                            f.set(o, read(c, c.getColumnIndex(f.getName()), f.getType()));
                        }
                        list.add((T) o);
                    }
                } finally {
                    c.close();
                }
                return list;
            }
        });
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (c.isNull(i)) {
            return t.isPrimitive() ? (t == boolean.class ? (Object) false : (Object) 0) : null;
        }
        if (t == String.class) {
            return c.getString(i);
        }
        if (t == Integer.class || t == int.class) {
            return c.getInt(i);
        }
        if (t == Long.class || t == long.class) {
            return c.getLong(i);
        }
        if (t == Double.class || t == double.class) {
            return c.getDouble(i);
        }
        if (t == Float.class || t == float.class) {
            return c.getFloat(i);
        }
        return t == Date.class ? (Object) new Date(c.getLong(i)) : (Object) (c.getInt(i) != 0);
    }
}
