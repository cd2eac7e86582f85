// Stand-in for ActiveAndroid's (fork) From: the table, conditions, order and limit of a Select or Delete.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final TableInfo table;
    private final boolean delete;
    private Object[] args = {};
    private String where;
    private String orderBy;
    private String limit;

    From(Class<? extends Model> type, boolean delete) {
        table = TableInfo.of(type);
        this.delete = delete;
    }

    /** args bind to the ?s of the clause in order. */
    public From where(String clause, Object... args) {
        where = clause;
        this.args = args;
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
            ActiveAndroid.getDatabase().execSQL(sql(), args);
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

    /** Runs the SELECT with args bound by type (rawQuery binds only strings). */
    private Cursor query() {
        return ActiveAndroid.getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                                    SQLiteQuery query) {
                for (int i = 0; i < args.length; i++) {
                    DatabaseUtils.bindObjectToProgram(query, i + 1, args[i]);
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql(), null, null);
    }
}
