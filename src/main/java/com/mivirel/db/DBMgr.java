/*
 * Wraps one SQLiteDatabase from the given open helper and runs each query, insert and delete
 * inside its own transaction. Callers must call open first, choosing read or write access, then
 * the data methods, then close.
 */
package com.mivirel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBMgr {

    /**
     * Null until open runs; open sets it, and every later call reuses it until close.
     */
    SQLiteDatabase db;
    SQLiteOpenHelper helper;

    public DBMgr(Context ctx, SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public void open(boolean writable) {
        if (writable) {
            db = this.helper.getWritableDatabase();
        } else {
            db = this.helper.getReadableDatabase();
        }
    }

    public void close() {
        db.close();
    }

    public Cursor query(String tablename, String[] columns, String whereClause, String[] selectionArgs, String orderBy, int start, int number) {
        Cursor csr = null;

        // Builds SQLite's offset,count limit form: start 20 and number 10 give "20,10", which
        // skips 20 rows and returns the next 10.
        String limit = String.valueOf(start) + "," + String.valueOf(number);
        db.beginTransaction();
        try {
            csr = db.query(tablename, columns, whereClause, selectionArgs, null, null, orderBy, limit);
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return csr;
    }

    public void insertTo(String tablename, ContentValues values) {
        db.beginTransaction();
        try {
            db.insert(tablename, null, values);
            // Only a call that gets this far marks the transaction successful; otherwise
            // endTransaction rolls it back, and the caller gets no signal.
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteFrom(String tablename, String whereClause, String[] whereArgs) {
        db.beginTransaction();
        try {
            db.delete(tablename, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
