// Stand-in for the xUtils 2 library, written for this project (only what the app calls).
package com.lidroid.xutils.db.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How one entity class maps to a table: the table is named from the class, every non-static,
 * non-transient field of a storable type is a column named like the field, and the @Id field
 * (or else a field called "id" or "_id") is the primary key. Fields of other types are skipped.
 */
public final class TableInfo {
    private static final Map<Class<?>, TableInfo> CACHE = new HashMap<Class<?>, TableInfo>();

    public final Class<?> type;
    public final String name;
    public final List<Field> columns = new ArrayList<Field>();
    public final Field id;

    private TableInfo(Class<?> type) throws DbException {
        this.type = type;
        this.name = type.getName().replace('.', '_').replace('$', '_');
        Field idField = null;
        Field fallbackId = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || sqlType(f.getType()) == null || column(f.getName()) != null) {
                    continue;
                }
                f.setAccessible(true);
                columns.add(f);
                if (f.isAnnotationPresent(Id.class) && idField == null) {
                    idField = f;
                } else if (f.getName().equals("id") || f.getName().equals("_id")) {
                    fallbackId = f;
                }
            }
        }
        if (columns.isEmpty()) {
            throw new DbException("no storable fields in " + type.getName());
        }
        this.id = idField != null ? idField : fallbackId;
    }

    public static synchronized TableInfo get(Class<?> type) throws DbException {
        if (type == null) {
            throw new DbException("entity class is null");
        }
        TableInfo t = CACHE.get(type);
        if (t == null) {
            t = new TableInfo(type);
            CACHE.put(type, t);
        }
        return t;
    }

    /** Column type for a field type, or null when the type is not stored. */
    static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == Integer.class || t == int.class || t == Long.class || t == long.class
                || t == Short.class || t == short.class || t == Byte.class || t == byte.class
                || t == Boolean.class || t == boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == Double.class || t == double.class || t == Float.class || t == float.class) {
            return "REAL";
        }
        return null;
    }

    /** The column field with this name (SQLite names are case-insensitive), or null. */
    public Field column(String columnName) {
        for (Field f : columns) {
            if (f.getName().equalsIgnoreCase(columnName)) {
                return f;
            }
        }
        return null;
    }

    public static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    public String createSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            Field f = columns.get(i);
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
            if (f == id) {
                sb.append(" PRIMARY KEY");
            }
        }
        return sb.append(')').toString();
    }

    public Object idValue(Object entity) throws DbException {
        if (id == null) {
            throw new DbException("no @Id field in " + type.getName());
        }
        try {
            return id.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Whether the id is an integer primary key that SQLite fills in when null. */
    public boolean autoId() {
        Class<?> t = id == null ? null : id.getType();
        return t == Integer.class || t == Long.class;
    }

    public void setId(Object entity, long rowId) throws DbException {
        try {
            id.set(entity, id.getType() == Integer.class ? (Object) Integer.valueOf((int) rowId) : (Object) Long.valueOf(rowId));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** INSERT OR REPLACE with one ? per column, in the order of columns. */
    public String replaceSql() {
        StringBuilder sb = new StringBuilder("INSERT OR REPLACE INTO ").append(quote(name)).append(" (");
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(quote(columns.get(i).getName()));
            q.append(i > 0 ? ", ?" : "?");
        }
        return sb.append(") VALUES (").append(q).append(')').toString();
    }

    /** Binds the entity's field values to a statement from replaceSql(). */
    public void bind(SQLiteStatement st, Object entity) throws DbException {
        try {
            for (int i = 0; i < columns.size(); i++) {
                Object v = columns.get(i).get(entity);
                int n = i + 1;
                if (v == null) {
                    st.bindNull(n);
                } else if (v instanceof String) {
                    st.bindString(n, (String) v);
                } else if (v instanceof Boolean) {
                    st.bindLong(n, ((Boolean) v).booleanValue() ? 1 : 0);
                } else if (v instanceof Date) {
                    st.bindLong(n, ((Date) v).getTime());
                } else if (v instanceof Double || v instanceof Float) {
                    st.bindDouble(n, ((Number) v).doubleValue());
                } else {
                    st.bindLong(n, ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** A bind argument for a value, matching how values() stores it. */
    public static String arg(Object v) {
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? "1" : "0";
        }
        if (v instanceof Date) {
            return String.valueOf(((Date) v).getTime());
        }
        return String.valueOf(v);
    }

    /** Builds an entity from the cursor's current row with the no-arg constructor. */
    public Object read(Cursor c) throws DbException {
        try {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object o = ctor.newInstance();
            for (Field f : columns) {
                int i = c.getColumnIndex(f.getName());
                if (i < 0) {
                    continue;
                }
                Class<?> t = f.getType();
                if (c.isNull(i)) {
                    if (!t.isPrimitive()) {
                        f.set(o, null);
                    }
                } else if (t == String.class) {
                    f.set(o, c.getString(i));
                } else if (t == Integer.class || t == int.class) {
                    f.set(o, c.getInt(i));
                } else if (t == Long.class || t == long.class) {
                    f.set(o, c.getLong(i));
                } else if (t == Short.class || t == short.class) {
                    f.set(o, c.getShort(i));
                } else if (t == Byte.class || t == byte.class) {
                    f.set(o, (byte) c.getInt(i));
                } else if (t == Boolean.class || t == boolean.class) {
                    f.set(o, c.getInt(i) != 0);
                } else if (t == Date.class) {
                    f.set(o, new Date(c.getLong(i)));
                } else if (t == Double.class || t == double.class) {
                    f.set(o, c.getDouble(i));
                } else if (t == Float.class || t == float.class) {
                    f.set(o, c.getFloat(i));
                }
            }
            return o;
        } catch (Exception e) {
            throw new DbException("cannot build " + type.getName(), e);
        }
    }
}
