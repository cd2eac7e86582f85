// Part of the ActiveAndroid stand-in: maps a Model class to its table (created on first use) and columns.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Columns are the @Column fields of the class and its superclasses: String as TEXT, String[] as a
 * JSON array in TEXT, float/double as REAL, int/long/boolean and Model references (the referenced
 * row's id) as INTEGER. Fields of other types (e.g. List) are not stored.
 */
public final class TableInfo {
    private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<>();

    private final Class<? extends Model> type;
    public final String name;
    private final List<Field> fields = new ArrayList<>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        name = type.getAnnotation(Table.class).name();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name
                + "\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                String sqlType = sqlType(field.getType());
                if (column == null || sqlType == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
                sql.append(", \"").append(column.name()).append("\" ").append(sqlType)
                        .append(column.notNull() ? " NOT NULL" : "").append(column.unique() ? " UNIQUE" : "");
            }
        }
        ActiveAndroid.getDatabase().execSQL(sql.append(")").toString());
    }

    /**
     * The table of type, created in the database if this is its first use there. No lock is held
     * meanwhile: the CREATE may wait for another thread's transaction, which may itself come here.
     */
    public static TableInfo of(Class<? extends Model> type) {
        TableInfo info = TABLES.get(type);
        if (info == null) {
            info = new TableInfo(type);
            TABLES.put(type, info);
        }
        return info;
    }

    static void clear() {
        TABLES.clear();
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == String[].class) {
            return "TEXT";
        } else if (t == float.class || t == double.class) {
            return "REAL";
        } else if (t.isPrimitive() || Model.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        return null;
    }

    ContentValues values(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                String column = field.getAnnotation(Column.class).name();
                Object v = field.get(model);
                if (v == null) {
                    values.putNull(column);
                } else if (v instanceof Model) {
                    values.put(column, ((Model) v).mId);
                } else if (v instanceof String[]) {
                    values.put(column, new JSONArray(Arrays.asList((String[]) v)).toString());
                } else if (v instanceof Boolean) {
                    values.put(column, (Boolean) v);
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(column, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(column, ((Number) v).longValue());
                } else {
                    values.put(column, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** A new model from the cursor's current row; a Model field gets the row it refers to. */
    public Model load(Cursor cursor) {
        try {
            Model model = type.newInstance();
            model.mId = cursor.getLong(cursor.getColumnIndex("Id"));
            for (Field field : fields) {
                int i = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                if (!(cursor.isNull(i) && field.getType().isPrimitive())) {
                    field.set(model, cursor.isNull(i) ? null : read(cursor, i, field.getType()));
                }
            }
            return model;
        } catch (InstantiationException | IllegalAccessException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object read(Cursor cursor, int i, Class<?> t) throws JSONException {
        if (t == String.class) {
            return cursor.getString(i);
        } else if (t == String[].class) {
            JSONArray array = new JSONArray(cursor.getString(i));
            String[] strings = new String[array.length()];
            for (int k = 0; k < strings.length; k++) {
                strings[k] = array.isNull(k) ? null : array.getString(k);
            }
            return strings;
        } else if (t == int.class) {
            return cursor.getInt(i);
        } else if (t == long.class) {
            return cursor.getLong(i);
        } else if (t == boolean.class) {
            return cursor.getInt(i) != 0;
        } else if (t == float.class) {
            return cursor.getFloat(i);
        } else if (t == double.class) {
            return cursor.getDouble(i);
        }
        return new Select().from(t.asSubclass(Model.class)).where("Id = ?", cursor.getLong(i)).executeSingle();
    }
}
