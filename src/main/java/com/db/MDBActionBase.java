/*
 * Base data-access layer: each instance owns one MDBConn and turns table operations into getData
 * and setData calls, plus a key/value store kept in the sapuzconfig table.
 */
package com.db;

import android.content.Context;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MDBActionBase {

	protected MDBConn db = null;
	protected Context context;
	protected String ConfigTableName = "sapuzconfig";

	public MDBActionBase(Context context) {
		try {
			this.context = context;
			this.db = new MDBConn(this.context);
		} catch (Exception e) {
			System.out.print(e);
		}
	}

	/*
	 * 將字串轉為已跳脫的 SQL 字串常值
	 */
	protected static String sqlString(String value) {
		// A null value becomes the text "null", which is then quoted.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * A missing key is first inserted with an empty value and the method calls itself once more,
	 * so the first read of a new key returns ""; if that insert fails the result is also "".
	 */
	public String getConfigData(String VariableName) {
		String retVal = "";

		String sql = "select * from " + ConfigTableName + " where VarName="
				+ sqlString(VariableName);
		String[] Columns = { "CurrentValue" };
		ArrayList<HashMap<String, String>> rs = this.getData(sql, Columns);
		if (rs.size() == 0) {
			sql = "insert into " + ConfigTableName
					+ " (VarName,CurrentValue) values (" + sqlString(VariableName)
					+ ",'')";
			if (setData(sql))
				retVal = getConfigData(VariableName);
		} else {
			if (rs.get(0).get("CurrentValue") != null)
				retVal = rs.get(0).get("CurrentValue").toString();
			else
				retVal = "";
		}

		return retVal;
	}

	/**
	 * Only updates, so getConfigData should run first to create the row; an update that matches no
	 * row still reports success.
	 */
	public Boolean setConfigData(String VariableName, String newValue) {
		Boolean retVal = false;

		String sql = "update " + ConfigTableName + " set CurrentValue="
				+ sqlString(newValue) + " where VarName=" + sqlString(VariableName);
		retVal = setData(sql);

		return retVal;
	}

	/*
	 * 執行更新
	 */
	public Boolean setData(String sqlStr) {
		return db.UpdateTable(sqlStr);
	}

	public ArrayList<HashMap<String, String>> getData(String sqlStr,
			String[] Columns) {
		return db.SelectTable(sqlStr, Columns);
	}

	/*
	 * 關閉資料庫
	 */
	public void closeDB() {
		db.Close();
	}
}
