/*
 * Keeps each user's watch list in the t_watchlist table through DBMgr and maps rows to and from
 * WatchItem objects. Every method opens a connection for its single read or write and closes it
 * before returning. Reads and per-user deletes filter on uid, while clearAll removes every user's
 * rows.
 */
package com.mivirel.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivirel.db.DBMgr;

import java.util.ArrayList;

public class WatchlistDB {

    DBMgr mgr;

    public WatchlistDB(final Context ctx) {
        WatchlistOpenHelper helper = new WatchlistOpenHelper(ctx);
        mgr = new DBMgr(ctx, helper);
    }

    public ArrayList<WatchItem> query(int uid, int start, int number) {
        mgr.open(false);
        ArrayList<WatchItem> watchlist = new ArrayList<WatchItem>();
        String[] cols = {"vid", "uid", "title", "img", "len"};
        String[] args = {String.valueOf(uid)};
        // Newest entries come first; start and number page through this user's rows only.
        Cursor csr = mgr.query("t_watchlist", cols, "uid =?", args, "_id desc", start, number);
        while (csr.moveToNext()) {
            WatchItem item = new WatchItem();
            item.setVideoId(csr.getInt(csr.getColumnIndex("vid")));
            item.setUserId(csr.getInt(csr.getColumnIndex("uid")));
            item.setLength(csr.getString(csr.getColumnIndex("len")));
            item.setImageUrl(csr.getString(csr.getColumnIndex("img")));
            item.setTitle(csr.getString(csr.getColumnIndex("title")));
            watchlist.add(item);
        }
        csr.close();
        mgr.close();
        return watchlist;
    }

    public boolean isExisted(int uid, int vid) {
        mgr.open(false);
        String[] cols = {"vid"};
        String[] args = {String.valueOf(uid), String.valueOf(vid)};
        // A uid and vid pair counts as present when at least one row matches; the schema does not
        // prevent duplicate rows.
        Cursor csr = mgr.query("t_watchlist", cols, "uid =? AND vid =?", args, null, 0, 1);
        boolean r = csr.moveToFirst();
        csr.close();
        mgr.close();
        return r;
    }

    public void clear(int uid) {
        mgr.open(true);
        mgr.deleteFrom("t_watchlist", "uid=?", new String[] {String.valueOf(uid)});
        mgr.close();
    }

    public void delete(String vid, int uid) {
        mgr.open(true);
        // Removes only this user's rows for the video; vid is passed as a bound argument, not
        // spliced into the SQL.
        mgr.deleteFrom("t_watchlist", "uid=? AND vid=?", new String[] {String.valueOf(uid), vid});
        mgr.close();
    }

    public void clearAll() {
        mgr.open(true);
        mgr.deleteFrom("t_watchlist", null, null);
        mgr.close();
    }

    public void insert(WatchItem newItem) {
        mgr.open(true);
        ContentValues cv = new ContentValues();
        cv.put("vid", newItem.getVideoId());
        cv.put("uid", newItem.getUserId());
        cv.put("title", newItem.getTitle());
        cv.put("img", newItem.getImageUrl());
        // title and len are NOT NULL columns, so a null in either keeps the row from being stored,
        // and no error reaches the caller.
        cv.put("len", newItem.getLength());
        mgr.insertTo("t_watchlist", cv);
        mgr.close();
    }
}
