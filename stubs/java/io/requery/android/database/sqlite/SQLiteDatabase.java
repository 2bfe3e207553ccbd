/*
 * Stand-in for requery's SQLiteDatabase (sqlite-android), which no registry serves: hands every
 * called member on to android.database.sqlite.SQLiteDatabase.
 */
package io.requery.android.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

public class SQLiteDatabase {

    /**
     * Queries run on the platform's SQLite and not on the SQLite build bundled with requery's
     * library.
     */
    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void close() {
        db.close();
    }
}
