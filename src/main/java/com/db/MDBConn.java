/*
 * Manages the app's SQLite file: on construction it checks whether the database can be opened and,
 * if not, copies the bundled raw resource into the app's database path. Each SelectTable and
 * UpdateTable call opens the database, runs one statement and closes it again, so no connection
 * stays open between calls.
 */
package com.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.solsaria.R;
import com.data.ConfigData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MDBConn {
	private String dbName =  "first_study_precaution";
	public static final String DB_Name = "first_study_precaution.db";
	private SQLiteDatabase db = null;
	private String _dbpath;
    private Context context;
	
	public static final String DB_DIR = ConfigData.RootDir;
    public static final String DB_Ver = "1";
	
	public MDBConn(Context c) {
		this.context = c;
		this.setDB();

	}

	private void setDB() {
		int dbname = R.raw.first_study_precaution;
		Context c = context;


		_dbpath = c.getDatabasePath(dbName).toString();

		 // The read-only open is only a presence test; the handle is closed straight away and
		 // later calls reopen it through Open.
		 try {
			db = SQLiteDatabase.openDatabase(_dbpath, null,
			SQLiteDatabase.OPEN_READONLY);
			db.setLocale(Locale.TRADITIONAL_CHINESE);
			db.close();
		} catch (SQLiteException e) {
			
			System.out.println("Error, no database file found. Copying...");
			// Creating the database first makes its file and directory exist, so FileOutputStream
			// can then overwrite it with the resource bytes.
			db = c.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);

			db.close();
			try {
				OutputStream dos = new FileOutputStream(_dbpath);
				InputStream dis;
				byte[] buffer = new byte[4096];
				int[] dbnames = {dbname};
				for (int i = 0; i < dbnames.length; i++) {
					dis = c.getResources().openRawResource(dbnames[i]);
					int length;
					// Copies in 4096-byte chunks until read reports no more data.
					while ((length = dis.read(buffer)) > 0) {
						dos.write(buffer, 0, length);
					}
					dis.close();
				}
				dos.flush();
				dos.close();

			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/*
	 * 執行查詢後回傳資料
	 */
	public ArrayList<HashMap<String, String>> SelectTable(String sqlStr,
			String[] Columns) {
		this.Open();

		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		try {
			Cursor cr = db.rawQuery(sqlStr, null);
			if (cr == null) {
				return rs;
			}
			cr.moveToFirst();
			while (!cr.isAfterLast()) {
				HashMap<String, String> temp = new HashMap<String, String>();
				// Each row becomes a map holding only the requested Columns, keyed by column name,
				// with values read as strings.
				for (String key : Columns) {
					temp.put(key,
							cr.getString(cr.getColumnIndex(key)));
				}
				rs.add(temp);
				cr.moveToNext();
			}
			cr.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		this.Close();
		return rs;
	}

	/*
	 * 執行更新
	 */
	public Boolean UpdateTable(String sqlStr) {
		// Returns false only when execSQL throws SQLException; the database is closed on both
		// paths.
		this.Open();
		try {
			db.execSQL(sqlStr);
		} catch (SQLException e) {
			e.printStackTrace();
			this.Close();
			return false;
		}
		this.Close();
		return true;
	}

	public void Open() {
		// Reopens read-write by name, which also works after setDB's read-only handle has been
		// closed.
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		}
	}

	public void Close() {
		if (db.isOpen()) {
			db.close();
		}
	}
}
