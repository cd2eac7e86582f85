// Stand-in for ActiveAndroid's (fork) Model: a row of the class's @Table, keyed by the "Id" column.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

public abstract class Model implements Serializable {
    /** The row id; null until saved. Kept by Java serialization, so a copy can update its row. */
    protected Long mId;

    public Long getAAId() {
        return mId;
    }

    public void setAAId(Long id) {
        mId = id;
    }

    public void restoreId(long id) {
        mId = id;
    }

    /** Called after save() inserted this model as a new row. */
    protected void onIdSet(long id) {
    }

    /**
     * Updates the row with this id, or inserts a new one when there is none; returns the row id,
     * or -1 when the insert fails (e.g. a unique column already holds the value).
     */
    public Long save() {
        TableInfo info = TableInfo.of(getClass());
        ContentValues values = info.values(this);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId != null && db.update(info.name, values, "Id = ?", new String[]{mId.toString()}) > 0) {
            return mId;
        }
        long id = db.insert(info.name, null, values);
        if (id > 0) {
            mId = id;
            onIdSet(id);
        }
        return id;
    }

    /** The rows of type whose column foreignKey holds this model's id. */
    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", mId).execute();
    }
}
