/*
 * Defines the watchlist database at version 1, with one table holding a required video id, user
 * id, title and length, plus an optional image address.
 */
package com.mivirel.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WatchlistOpenHelper extends SQLiteOpenHelper {

    public WatchlistOpenHelper(Context context) {
        super(context, "watchlist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表。
        db.execSQL("CREATE TABLE t_watchlist (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "vid INTEGER NOT NULL, " +
                "uid INTEGER NOT NULL, " +
                "title VARCHAR NOT NULL, " +
                "img VARCHAR, " +
                "len VARCHAR NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops t_watchlist when the stored version is lower than the one passed in the
        // constructor.
        db.execSQL("DROP TABLE t_watchlist");
    }
}
