package com.cmstopcloud.librarys.database;

import android.content.Context;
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
}
