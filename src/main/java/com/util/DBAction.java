/*
 * Gives read-only access to the food table in a SQLite file under MDBConn.DB_DIR. search calls
 * openDB each time, so it starts working once the file appears. While the file is absent or fails
 * to open, search returns an empty list instead of throwing. After closeDB, the next search
 * reopens the file.
 */
package com.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.db.MDBConn;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 讀取 UpdateCheck 下載的產品資料庫
 */
public class DBAction {
	public static final String DB_FILE = "DangerFood_crypt.db";
	/**
	 * This order is both the query projection and the key order of each row: cursor index i holds
	 * COLUMNS[i].
	 */
	private static final String[] COLUMNS = { "id", "code", "name", "note1", "note2", "pic" };

	private SQLiteDatabase db = null;

	public DBAction(Context context) {
		openDB();
	}

	/* 開啟資料庫，檔案尚未下載時不開啟 */
	public void openDB() {
		// If the database is already open this returns at once, which keeps the call before every
		// query cheap.
		if (db != null && db.isOpen()) {
			return;
		}
		File file = new File(MDBConn.DB_DIR, DB_FILE);
		if (!file.exists()) {
			db = null;
			return;
		}
		try {
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			e.printStackTrace();
			db = null;
		}
	}

	public void closeDB() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		db = null;
	}

	/* 以加密後的條碼查詢產品 */
	public ArrayList<HashMap<String, String>> search(String code) {
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		openDB();
		if (db == null) {
			return rs;
		}
		Cursor cr = null;
		try {
			// Exact match on the bound code argument. Several rows with the same code all come
			// back.
			cr = db.query("food", COLUMNS, "code=?", new String[] { code }, null, null, null);
			while (cr.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < COLUMNS.length; i++) {
					row.put(COLUMNS[i], cr.getString(i));
				}
				rs.add(row);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
		return rs;
	}
}
