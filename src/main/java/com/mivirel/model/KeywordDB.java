/*
 * Stores searched keywords in the t_keyword table of the KeywordOpenHelper database through DBMgr.
 * Every method opens its own connection, does one operation and closes it, so calls need no prior
 * setup.
 */
package com.mivirel.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivirel.db.DBMgr;

import java.util.ArrayList;

public class KeywordDB {

    DBMgr mgr;

    public KeywordDB(final Context ctx) {
        KeywordOpenHelper helper = new KeywordOpenHelper(ctx);
        mgr = new DBMgr(ctx, helper);
    }

    public ArrayList<Keyword> query(int start, int number) {
        mgr.open(false);
        ArrayList<Keyword> kwlist = new ArrayList<Keyword>();

        // Sorting on _id descending lists the most recently inserted keywords first; start and
        // number become the offset and the count.
        Cursor csr = mgr.query("t_keyword", null, null, null, "_id desc", start, number);
        while (csr.moveToNext()) {
            Keyword keyword = new Keyword();
            keyword.setId(csr.getInt(csr.getColumnIndex("_id")));
            keyword.setUserId(csr.getInt(csr.getColumnIndex("uid")));
            keyword.setWord(csr.getString(csr.getColumnIndex("word")));
            kwlist.add(keyword);
        }
        csr.close();
        mgr.close();
        return kwlist;
    }

    public boolean isExisted(String kw) {
        mgr.open(false);
        String[] args = {kw};
        // At most one row is needed, since moveToFirst is true exactly when a matching word
        // exists.
        Cursor csr = mgr.query("t_keyword", null, "word=?", args, null, 0, 1);
        boolean r = csr.moveToFirst();
        csr.close();
        mgr.close();
        return r;
    }

    public void clearAll() {
        mgr.open(true);
        mgr.deleteFrom("t_keyword", null, null);
        mgr.close();
    }

    /**
     * Nothing here rejects a repeated word; callers can check with isExisted first.
     */
    public void insert(Keyword newkw) {
        mgr.open(true);
        ContentValues cv = new ContentValues();
        cv.put("word", newkw.getWord());
        // A user id of zero or less is left out, so uid stays NULL for that row.
        if (newkw.getUserId() > 0) {
            cv.put("uid", newkw.getUserId());
        }
        mgr.insertTo("t_keyword", cv);
        mgr.close();
    }
}
