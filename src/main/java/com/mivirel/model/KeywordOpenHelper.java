/*
 * Defines the keyword database at version 1, with one table holding an auto-increment id, the
 * required word text and an optional user id.
 */
package com.mivirel.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KeywordOpenHelper extends SQLiteOpenHelper {

    public KeywordOpenHelper(Context context) {
        super(context, "fykeyword.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表。
        db.execSQL("CREATE TABLE t_keyword (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "word VARCHAR NOT NULL, " +
                "uid INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs when the version passed to the constructor is above the stored one, and drops
        // t_keyword.
        db.execSQL("DROP TABLE t_keyword");
    }
}
