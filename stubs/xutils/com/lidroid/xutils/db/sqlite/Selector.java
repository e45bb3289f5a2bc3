// Stand-in for the xUtils 2 library, written for this project (only what the app calls).
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

/** A query on one entity class; where() conditions are joined with AND, values bound as parameters. */
public class Selector {
    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();
    private String orderBy = "";
    private String limit = "";

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Each call adds one more AND condition, whereas in xUtils a further where() call starts the
     * condition over and and() adds to it.
     */
    public Selector where(String columnName, String op, Object value) {
        where.append(where.length() == 0 ? " WHERE " : " AND ").append(columnName).append(' ').append(op).append(" ?");
        args.add(String.valueOf(DbUtils.sqlValue(value)));
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy = " ORDER BY " + columnName + (desc ? " DESC" : "");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = " LIMIT " + limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String toSql(String table) {
        return "SELECT * FROM " + table + where + orderBy + limit;
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
