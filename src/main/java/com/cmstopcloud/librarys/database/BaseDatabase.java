package com.cmstopcloud.librarys.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite file. Subclasses create their tables in onCreate after calling super and bring
 * older files forward in onUpgrade.
 */
public abstract class BaseDatabase extends SQLiteOpenHelper {

    public BaseDatabase(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Whether the table has the column.
     */
    protected boolean columnExists(SQLiteDatabase db, String table, String column) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }
}
