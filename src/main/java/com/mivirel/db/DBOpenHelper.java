/*
 * Creates a version 1 database whose tables come from a map of table name to column definition
 * text, with one CREATE TABLE per entry.
 */
package com.mivirel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;
import java.util.Map;

public class DBOpenHelper extends SQLiteOpenHelper {

	Map<String, String> tables;

	public DBOpenHelper(Context context, String dbname, Map<String, String> tables) {
		super(context, dbname, null, 1);
		this.tables = tables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (tables.size() > 0) {
			Iterator<String> iter = tables.keySet().iterator();
			while (iter.hasNext()) {
				String tblName = iter.next();
				// An entry "t_a" to "_id INTEGER, name TEXT" runs CREATE TABLE t_a (_id INTEGER,
				// name TEXT).
				db.execSQL("CREATE TABLE " + tblName + " ("
						+ tables.get(tblName).toString() + ")");
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
