/*
 * Hands DatabaseExecutor a DatabaseHelper built on first request and reused for this provider
 * afterwards.
 */
package com.drabetro.cloud.database;

import android.content.Context;

import com.cmstopcloud.librarys.database.BaseDatabase;
import com.cmstopcloud.librarys.database.DatabaseExecutor;

/**
 * 数据库executor
 */
public class DatabaseProvider<T> extends DatabaseExecutor<T> {
    /**
     * Opened with name "androidinject_db" at schema version 19.
     */
    private DatabaseHelper database = null;

    public DatabaseProvider(Context context) {
        super(context);
    }

    @Override
    public BaseDatabase getDatabaseHelper() {
        // 只要database可用，就会一直使用这一个变量
        if (database == null)
            database = new DatabaseHelper(context, "androidinject_db", 19);
        return database;
    }
}
