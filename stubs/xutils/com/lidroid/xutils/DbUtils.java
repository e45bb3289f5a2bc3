// Stand-in for the xUtils 2 library, written for this project (only what the app calls).
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.TableInfo;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores plain objects in SQLite, one table per class (see TableInfo). Tables are created on
 * first use. The database is opened lazily and reopened whenever it is found closed (or its
 * connection is gone, which throws IllegalStateException: the call is then retried once on a
 * fresh connection), so one instance can live as long as the process. Methods are synchronized.
 */
public class DbUtils {
    private interface Op<T> {
        T run() throws DbException;
    }

    private final Context context;
    private final String dbName;
    private SQLiteDatabase db;
    private final Set<String> tables = new HashSet<String>();

    private DbUtils(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context, dbName);
    }

    private SQLiteDatabase open() throws DbException {
        if (db == null || !db.isOpen()) {
            try {
                File file = context.getDatabasePath(dbName);
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                db = SQLiteDatabase.openOrCreateDatabase(file, null);
            } catch (RuntimeException e) {
                throw new DbException("cannot open " + dbName, e);
            }
            tables.clear();
        }
        return db;
    }

    private void forget() {
        try {
            if (db != null) {
                db.close();
            }
        } catch (RuntimeException e) {
            // the connection is already broken
        }
        db = null;
        tables.clear();
    }

    private <T> T exec(Op<T> op) throws DbException {
        try {
            return op.run();
        } catch (IllegalStateException e) {
            forget();
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        try {
            return op.run();
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private TableInfo table(Class<?> type) throws DbException {
        TableInfo t = TableInfo.get(type);
        SQLiteDatabase d = open();
        if (!tables.contains(t.name)) {
            d.execSQL(t.createSql());
            tables.add(t.name);
        }
        return t;
    }

    private void replace(Object entity) throws DbException {
        TableInfo t = table(entity.getClass());
        boolean fillId = t.autoId() && t.idValue(entity) == null;
        SQLiteStatement st = open().compileStatement(t.replaceSql());
        try {
            t.bind(st, entity);
            long row = st.executeInsert();
            if (row == -1) {
                throw new DbException("cannot save " + entity.getClass().getName());
            }
            if (fillId) {
                t.setId(entity, row);
            }
        } finally {
            st.close();
        }
    }

    /** Insert, or replace the row with the same @Id. */
    public synchronized void saveOrUpdate(final Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        exec(() -> {
            replace(entity);
            return null;
        });
    }

    /** saveOrUpdate for each (non-null) element, in one transaction. */
    public synchronized void saveOrUpdateAll(final List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        exec(() -> {
            SQLiteDatabase d = open();
            d.beginTransaction();
            try {
                for (Object e : entities) {
                    if (e != null) {
                        replace(e);
                    }
                }
                d.setTransactionSuccessful();
            } finally {
                d.endTransaction();
            }
            return null;
        });
    }

    /** Deletes the row with this entity's @Id value. */
    public synchronized void delete(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        deleteById(entity.getClass(), TableInfo.get(entity.getClass()).idValue(entity));
    }

    public synchronized void deleteById(final Class<?> type, final Object id) throws DbException {
        exec(() -> {
            TableInfo t = table(type);
            if (t.id == null) {
                throw new DbException("no @Id field in " + type.getName());
            }
            String col = TableInfo.quote(t.id.getName());
            if (id == null) {
                open().delete(TableInfo.quote(t.name), col + " IS NULL", null);
            } else {
                open().delete(TableInfo.quote(t.name), col + " = ?", new String[] { TableInfo.arg(id) });
            }
            return null;
        });
    }

    public synchronized void deleteAll(final Class<?> type) throws DbException {
        exec(() -> {
            open().delete(TableInfo.quote(table(type).name), null, null);
            return null;
        });
    }

    /** The entity with this @Id value, or null. */
    public synchronized <T> T findById(Class<T> type, Object id) throws DbException {
        if (id == null) {
            return null;
        }
        TableInfo t = TableInfo.get(type);
        if (t.id == null) {
            throw new DbException("no @Id field in " + type.getName());
        }
        List<T> list = findAll(Selector.from(type).where(t.id.getName(), "=", id).limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized <T> List<T> findAll(Class<T> type) throws DbException {
        return findAll(Selector.from(type));
    }

    /** Never returns null; no match gives an empty list. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(final Selector selector) throws DbException {
        return exec(() -> {
            TableInfo t = table(selector.getEntityType());
            List<String> args = new ArrayList<String>();
            String sql = selector.toSql(args);
            List<T> result = new ArrayList<T>();
            Cursor c = open().rawQuery(sql, args.toArray(new String[args.size()]));
            try {
                while (c.moveToNext()) {
                    result.add((T) t.read(c));
                }
            } finally {
                c.close();
            }
            return result;
        });
    }

    public synchronized void close() {
        forget();
    }
}
