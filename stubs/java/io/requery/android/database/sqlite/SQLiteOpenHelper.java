/*
 * Stand-in for requery's SQLiteOpenHelper (sqlite-android), which no registry serves: hands on
 * to android.database.sqlite.SQLiteOpenHelper and wraps the databases it opens.
 */
package io.requery.android.database.sqlite;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;

    public SQLiteOpenHelper(Context context, String name, Object cursorFactory, int version) {
        // The cursorFactory argument is ignored in this stub and null is passed, whereas requery's
        // helper uses the factory it is given.
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase getReadableDatabase() {
        return new SQLiteDatabase(helper.getReadableDatabase());
    }

    public SQLiteDatabase getWritableDatabase() {
        return new SQLiteDatabase(helper.getWritableDatabase());
    }
}
