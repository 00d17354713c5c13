/*
 * Learning-data queries over lesson index, word, term, dialogue, cut, download-check and
 * statistics tables, plus two config keys, all as SQL strings run through the inherited getData
 * and setData. Each row comes back as a map of the requested columns; single-row lookups return an
 * empty map when nothing matches. Numeric arguments are concatenated into the SQL, text arguments
 * pass through sqlString.
 */
package com.db;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MLearnDBAction extends MDBActionBase {

	/**
	 * The columns recordInStaticData reads back to decide whether an existing statistics row needs
	 * updating.
	 */
	private static String[] StaticBaseColumns = {
		"word_id",	
		"is_wrong",
		"is_new"
	};
	
	public static SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy/MM/dd");
	
	public MLearnDBAction(Context context) {
		super(context);
	}

	public String getAdType(){
		return getConfigData("AdType");
	}
	
	public boolean setAdType(String adtype){
		return setConfigData("AdType",adtype);
	}
	
	public String getLangeage(){
		return getConfigData("Language");
	}
	
	/**
	 * The int is stored in text form, e.g. 2 becomes "2", and getLangeage returns it as that
	 * string.
	 */
	public boolean setLangeage(int Language){
		return setConfigData("Language", Language+"");
	}

	/**
	 * Runs caller-supplied SQL unchanged; WriteDBInfo does the same for updates and drops
	 * setData's result.
	 */
	public ArrayList<HashMap<String, String>> ReadDBInfo(String select, String[] Columns) {
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		rs = getData(select, Columns);
		return rs;
	}
	
	public void WriteDBInfo(String sql) {
		setData(sql);
	}
	
	/**
	 * Items of one category and lesson from lesson_id onward that are marked for teaching and not
	 * yet learned.
	 */
	public ArrayList<HashMap<String, String>> getLearnArray(int category, int lesson, int lesson_id) {
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		String[] Columns = { "id", "type", "lesson_id", "correct", "state", "is_teach" };
		String sql = 
			"select * from MainIndex where `category` = " +
			category + " and `lesson` = " + lesson + " and `lesson_id` >=" 
			+ lesson_id + " and is_teach=1 and learned=0";
		rs = getData(sql, Columns);
		return rs;
	}
	
	public ArrayList<HashMap<String, String>> getWordInfo(int id) {
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		String[] Columns = { "type" };
		String sql = 
			"select * from MainIndex where `id` =" + id ;
		rs = getData(sql, Columns);
		return rs;
	}
	
	/**
	 * Same filter as getLearnArray, but it compares id rather than lesson_id against the third
	 * argument, and it keeps only the first row SQLite returns, since the query has no ORDER BY.
	 */
	public HashMap<String, String> getMainIndex(int category, int lesson, int lesson_id) {
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		String[] Columns = { "id", "type", "correct", "state", "is_teach" };
		String sql = 
			"select * from MainIndex where `category` = " +
			category + " and `lesson` = " + lesson + " and `id` >=" 
			+ lesson_id + " and is_teach=1 and learned=0";
		rs = getData(sql, Columns);
		
		if (rs.size() == 0) {
			return new HashMap<String, String>();
		} else {
			return rs.get(0);
		}
	}
	
	/**
	 * SetLearned and SetCorrect each change one column of a single MainIndex row; learned=1 drops
	 * that row from getLearnArray and getMainIndex.
	 */
	public boolean SetLearned(int id, int learned) {
		String sql = "update MainIndex set `learned`=" + learned + " where id='" + id + "'";
		return setData(sql);
	}
	
	public boolean SetCorrect(int id, int correct) {
		String sql = "update MainIndex set `correct`=" + correct + " where id='" + id + "'";
		return setData(sql);
	}
	
	public HashMap<String, String> getWordsData(int index) {
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		String[] Columns = { "id", "zishu", "LC", "LCE", "LCsound", "pinyin", "content", "image" };
		String sql = "select * from Word where id =" + index;
		rs = getData(sql, Columns);
		
		if (rs.size() == 0) {
			return new HashMap<String, String>();
		} else {
			return rs.get(0);
		}
	}
	
	/**
	 * Picks random distractor answers other than word_id: type 1 draws from Word with the same
	 * zishu, 2 from Term, 3 from Dialogue, and any other type yields an empty list. For example,
	 * word_id 5, limit 3 and type 2 return up to three random Term LC values whose id is not 5.
	 */
	public ArrayList<HashMap<String, String>> getChooseWord(int word_id, int limit, int type, int zishu) {
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		String[] Columns = { "LC" };
		String sql;
		if(type==1){
		sql = "select * from Word where id != " + word_id + 
		" and zishu = " + zishu + 
		" ORDER BY RANDOM() LIMIT " + limit;
		rs = getData(sql, Columns);
		}else if(type==2){
			sql = "select * from Term where id != " + word_id + 
			" ORDER BY RANDOM() LIMIT " + limit;
			rs = getData(sql, Columns);
		}else if(type==3){
			sql = "select * from Dialogue where id != " + word_id + 
			" ORDER BY RANDOM() LIMIT " + limit;
			rs = getData(sql, Columns);
		}
		return rs;
	}
	
	/**
	 * Random LCE values from Word, excluding word_id, up to limit rows.
	 */
	public ArrayList<HashMap<String, String>> getChooseEWord(int word_id, int limit, int type) {
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		String[] Columns = { "LCE" };
		String sql;
		sql = "select * from Word where id != " + word_id + 
		"  ORDER BY RANDOM() LIMIT " + limit;
		rs = getData(sql, Columns);
		return rs;
	}
	
	public HashMap<String, String> getTermData(int index) {
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		String[] Columns = { "id", "LC", "LCE", "LCsound", "pinyin", "content" };
		String sql = "select * from Term where id =" + index;
		rs = getData(sql, Columns);
		
		if (rs.size() == 0) {
			return new HashMap<String, String>();
		} else {
			return rs.get(0);
		}
	}

	public ArrayList<HashMap<String, String>> getCut(int index) {
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		String[] Columns = { "id", "sort", "LC_cut", "pinyin_cut" };
		String sql = "select * from Cut where id =" + index ;
		rs = getData(sql, Columns);
			return rs;
	}
	
	public HashMap<String, String> getDialogueData(int index) {
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		String[] Columns = { "id", "LC", "LCE", "LCsound", "LCEsound", "LCNote", "LCENote" };
		String sql = "select * from Dialogue where id =" + index;
		rs = getData(sql, Columns);
		
		if (rs.size() == 0) {
			return new HashMap<String, String>();
		} else {
			return rs.get(0);
		}
	}
	
	/**
	 * Files whose check flag is 0 are still pending; SetDownloadFile sets the flag to 1 for a file
	 * so it drops out of this list.
	 */
	public ArrayList<HashMap<String, String>> getDownloadFile() {
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		String[] Columns = { "file", "type", "dir" };
		String sql = "select * from DownLoadCheck where `check` = 0";
		rs = getData(sql, Columns);
		return rs;
	}
	
	public boolean SetDownloadFile(String file) {
		String sql = "update DownLoadCheck set `check`=1 where file=" + sqlString(file);
		return setData(sql);
	}
	
	public ArrayList<HashMap<String, String>> GetTestIndex(int type, int limit, boolean learned) {
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		String sql;
		String[] Columns = { "id", "correct"};
			// Up to limit random MainIndex rows of the given type.
			sql = "select * from MainIndex where `type` = " + type + " ORDER BY RANDOM() LIMIT " + limit;
		rs = getData(sql, Columns);
		return rs;
	}
	
	/**
	 * Keeps one statistics row per word_id: the first call inserts it with is_new and is_wrong
	 * from the arguments, and later calls only flip is_wrong from 0 to 1 on a wrong answer for a
	 * row not flagged new. Example: an existing row with is_wrong "0" and is_new "0" plus
	 * isCorrect false gives is_wrong=1; the same answer on a row with is_new "1" leaves it
	 * unchanged.
	 */
	public void recordInStaticData(int category, int lesson, int word_id, int type, boolean isNew, boolean isCorrect){
		ArrayList<HashMap<String, String>> rs;
		int isNewTmp = isNew ? 1 : 0;
		// is_wrong stores the inverse of isCorrect.
		int isWrongTmp = isCorrect ? 0 : 1;
		String sql = 
			"select * from StaticData where word_id=" + word_id;
		rs = getData(sql,StaticBaseColumns);
		
		if(rs.size()==0){
			//無資料，加入資料
			sql = "insert into StaticData (category, lesson, word_id, type, is_new, is_wrong) values (" + category + "," + lesson + "," + word_id + "," + type + "," + isNewTmp + "," + isWrongTmp + ")";
		}else{
			//有資料，若答錯更新資料
			if (!isCorrect && "0".equals(rs.get(0).get("is_wrong")) && !"1".equals(rs.get(0).get("is_new"))) {
				sql = "update StaticData set is_wrong=1 where word_id=" + word_id; 
			}
		}
		setData(sql);
	}
	

	public ArrayList<HashMap<String, String>> GetStaticData(int category, int lesson) {
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		String sql;
		String[] Columns = { "category", "lesson", "word_id", "type"};
		sql = "select * from StaticData where category=" + category + " and lesson=" + lesson;

		rs = getData(sql, Columns);
		return rs;
	}
	
	/**
	 * Counts are taken by fetching every matching row and measuring the list;
	 * getNewWordsUnCorrectSize counts is_wrong=1 rows the same way.
	 */
	public int getNewWordsCorrectSize(){
		String[] Columns = { "word_id" };
		String sql = "select * from StaticData where is_new=1 and is_wrong=0";

		return getData(sql,Columns).size();
	}
	
	public int getNewWordsUnCorrectSize(){
		String[] Columns = { "word_id" };
		String sql = "select * from StaticData where is_new=1 and is_wrong=1";

		return getData(sql,Columns).size();
	}
	
	/**
	 * Deletes one lesson's statistics; the no-argument overload deletes all rows.
	 */
	public boolean clearStaticData(int category, int lesson){
		String sql = "delete from StaticData where category=" + category + 
			" and lesson=" + lesson;
		return setData(sql);
	}
	
	public boolean clearStaticData(){
		String sql = "delete from StaticData where 1";
		return setData(sql);
	}
	
}
