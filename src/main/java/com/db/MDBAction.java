/*
 * Adds article read-tracking and bookmark queries on top of MLearnDBAction, building SQL strings
 * that go through the inherited getData and setData. String values are quoted with sqlString; int
 * arguments are concatenated directly.
 */
package com.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class MDBAction extends MLearnDBAction {
	
	public MDBAction(Context context) {
		super(context);
	}

	/**
	 * Works as an upsert: a matching row is switched to readed=1, otherwise a new row is inserted
	 * already read and unmarked; the result is setData's success flag.
	 */
	public boolean setArticleReaded(String channel,String title){
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		String[] Columns = { "channel","title" };
		String sql = "select * from rssarticle where channel="+sqlString(channel)+" and title="+sqlString(title);
		rs = getData(sql, Columns);
		if(rs.size()>0){
			//有資料->更新
			sql = "update rssarticle set readed=1 where channel="+sqlString(channel)+" and title="+sqlString(title);
		}else{
			//沒資料->新增
			sql="Insert into rssarticle (channel,title,readed,marked) values ("+sqlString(channel)+","+sqlString(title)+",1,0)";
		}
		
		return setData(sql);
	}
	
	/**
	 * Returns true only when a matching row exists and its readed column reads "1"; a missing row
	 * counts as unread.
	 */
	public boolean isArticleReaded(String channel,String title){
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		String[] Columns = { "readed" };
		String sql = "select * from rssarticle where channel="+sqlString(channel)+" and title="+sqlString(title);
		rs = getData(sql, Columns);
		if(rs.size()>0){
			if(rs.get(0).get("readed").equals("1"))
				return true;
			else
				return false;
		}else{
			return false;
		}
	}
	
	public ArrayList<String> getMarkedWebs() {
		ArrayList<String> webs = new ArrayList<String>();
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		String[] Columns = { "web" };
		// The always-true where clause selects every bookmark, sorted alphabetically by web.
		String sql = "select * from marked where 1 order by web ASC";
		rs = getData(sql, Columns);

		for(HashMap<String, String> map:rs)
			webs.add(map.get("web"));
		
		return webs;
	}
	
	public ArrayList<HashMap<String, String>> getMarkedWeb() {
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		String[] Columns = { "web", "title_id" };
		// Sorted by title_sort, which orders the query but is not among the columns returned in
		// the maps.
		String sql = "select * from marked where 1 order by title_sort ASC";
		rs = getData(sql, Columns);
		return rs;
	}
	
	/**
	 * Reports whether a bookmark exists for this web and title_id; title_id is embedded as a
	 * quoted literal, the same way MarkedWeb and unMarkedWeb write it.
	 */
	public boolean checkMarked(String name, int title_id) {
		ArrayList<HashMap<String, String>> rs = new ArrayList<HashMap<String, String>>();
		String[] Columns = { "web", "title_id" };
		String sql = "select * from marked where web=" + sqlString(name) + " and title_id=\'" + title_id + "\'";
		rs = getData(sql, Columns);
		
		if(rs.size() == 0){
			return false;
		}else{
			return true;
		}
	}

	public boolean MarkedWeb(String name, int title_id) {
		String sql = "insert into marked (web, title_id) values (" + sqlString(name) + ",\'" + title_id + "\')";
		return setData(sql);
	}
	
	public boolean unMarkedWeb(String name, int title_id) {
		String sql = "delete from marked where web=" + sqlString(name) + " and title_id=\'" + title_id + "\'";
		return setData(sql);
	}
}
