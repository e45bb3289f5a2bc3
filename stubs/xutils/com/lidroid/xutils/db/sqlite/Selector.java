// Stand-in for the xUtils 2 library, written for this project (only what the app calls).
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A query on one entity class: where() conditions are joined with AND, orderBy() calls add up,
 * limit() caps the row count. Names and operators are checked when DbUtils runs the query;
 * values are always bound as parameters.
 */
public class Selector {
    private static final List<String> OPS = Arrays.asList(
            "=", "==", "!=", "<>", "<", ">", "<=", ">=", "like", "not like");

    private final Class<?> entityType;
    private final List<Object[]> wheres = new ArrayList<Object[]>();
    private final List<Object[]> orders = new ArrayList<Object[]>();
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        wheres.add(new Object[] { columnName, op, value });
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        orders.add(new Object[] { columnName, desc });
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SELECT statement for this query; bind values are added to args. */
    public String toSql(List<String> args) throws DbException {
        TableInfo t = TableInfo.get(entityType);
        StringBuilder sb = new StringBuilder("SELECT * FROM ").append(TableInfo.quote(t.name));
        for (int i = 0; i < wheres.size(); i++) {
            Object[] w = wheres.get(i);
            String col = TableInfo.quote(field(t, (String) w[0]).getName());
            String op = w[1] == null ? "" : ((String) w[1]).trim().toLowerCase();
            if (!OPS.contains(op)) {
                throw new DbException("unsupported operator: " + w[1]);
            }
            sb.append(i == 0 ? " WHERE " : " AND ").append(col);
            if (w[2] == null && (op.equals("=") || op.equals("=="))) {
                sb.append(" IS NULL");
            } else if (w[2] == null && (op.equals("!=") || op.equals("<>"))) {
                sb.append(" IS NOT NULL");
            } else {
                sb.append(' ').append(op.toUpperCase()).append(" ?");
                args.add(TableInfo.arg(w[2]));
            }
        }
        for (int i = 0; i < orders.size(); i++) {
            Object[] o = orders.get(i);
            sb.append(i == 0 ? " ORDER BY " : ", ").append(TableInfo.quote(field(t, (String) o[0]).getName()));
            sb.append((Boolean) o[1] ? " DESC" : " ASC");
        }
        if (limit >= 0) {
            sb.append(" LIMIT ").append(limit);
        }
        return sb.toString();
    }

    private static Field field(TableInfo t, String columnName) throws DbException {
        Field f = columnName == null ? null : t.column(columnName);
        if (f == null) {
            throw new DbException("no column " + columnName + " in " + t.type.getName());
        }
        return f;
    }
}
