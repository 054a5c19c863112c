/*
 * Counts the rows of sqlite_master that are tables with the given name, closes that cursor, and
 * runs the create statement only when the count is zero.
 */
package com.cmstopcloud.librarys.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Schema helpers.
 */
public class SqlUtils {

    /**
     * Runs the create statement only when the table is absent.
     */
    public static void createTable(SQLiteDatabase db, String sql, String table) {
        Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
                new String[]{table});
        try {
            // No row or a count of 0 falls through to execSQL; a count of 1 returns without
            // executing anything.
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                return;
            }
        } finally {
            cursor.close();
        }
        db.execSQL(sql);
    }
}
