// Stand-in for ActiveAndroid's (fork) Update: UPDATE table SET ... WHERE ..., values bound in order.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Update {
    private final TableInfo table;
    private final List<Object> args = new ArrayList<>();
    private String set;
    private String where;

    public Update(Class<? extends Model> type) {
        table = TableInfo.of(type);
    }

    public Update set(String set, Object... args) {
        this.set = set;
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public Update where(String where, Object... args) {
        this.where = where;
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    /**
     * Always writes a WHERE clause, so where() must come before execute(); ActiveAndroid's update
     * leaves it out when none is set.
     */
    public void execute() {
        ActiveAndroid.getDatabase().execSQL("UPDATE \"" + table.name + "\" SET " + set + " WHERE " + where,
                args.toArray());
    }
}
