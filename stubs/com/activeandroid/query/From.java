// Stand-in for ActiveAndroid's (fork) From: the table, conditions, order and limit of a Select or Delete.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From {
    private final TableInfo table;
    private final boolean delete;
    private final List<Object> args = new ArrayList<>();
    private String where;
    private String orderBy;
    private String limit;

    From(Class<? extends Model> type, boolean delete) {
        table = TableInfo.of(type);
        this.delete = delete;
    }

    /** Conditions of several calls are joined with AND; args bind to the ?s in order. */
    public From where(String clause, Object... args) {
        where = where == null ? "(" + clause + ")" : where + " AND (" + clause + ")";
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    private String sql() {
        return (delete ? "DELETE" : "SELECT *") + " FROM \"" + table.name + "\""
                + (where == null ? "" : " WHERE " + where)
                + (orderBy == null ? "" : " ORDER BY " + orderBy)
                + (limit == null ? "" : " LIMIT " + limit);
    }

    /** The matching rows (an empty list when none match); a Delete removes them and returns none. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> list = new ArrayList<>();
        if (delete) {
            SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement(sql());
            TableInfo.bind(statement, args.toArray());
            statement.executeUpdateDelete();
            statement.close();
            return list;
        }
        Cursor cursor = query();
        while (cursor.moveToNext()) {
            list.add((T) table.load(cursor));
        }
        cursor.close();
        return list;
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> list = execute();
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean exists() {
        limit(1);
        Cursor cursor = query();
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    private Cursor query() {
        final Object[] bindArgs = args.toArray();
        return ActiveAndroid.getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                                    SQLiteQuery query) {
                TableInfo.bind(query, bindArgs);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql(), null, null);
    }
}
