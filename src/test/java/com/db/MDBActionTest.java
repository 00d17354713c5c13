/*
 * Robolectric tests for MDBAction, each starting from a new instance made in setUp. They cover the
 * config values, article read marks, web bookmarks, the learning index with word and term lookups,
 * the download checklist and answer statistics. Test rows are inserted with WriteDBInfo, and
 * results are checked through the getters or ReadDBInfo.
 */
package com.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** com.db on a fresh app database, which MDBConn copies from raw/first_study_precaution. */
@RunWith(RobolectricTestRunner.class)
public class MDBActionTest {
	private MDBAction dba;

	@Before
	public void setUp() {
		dba = new MDBAction(RuntimeEnvironment.getApplication());
	}

	private int count(String table, String column) {
		// Fetches one column only, because only the number of rows matters.
		return dba.ReadDBInfo("select * from " + table, new String[] { column }).size();
	}

	@Test
	public void configValues() {
		// An unset key reads as "", and the config table starts with exactly one row.
		assertEquals("", dba.getConfigData("Sound"));
		assertEquals(1, count("sapuzconfig", "VarName"));
		assertTrue(dba.setConfigData("Sound", "on"));
		// A second MDBAction sees the value, so setConfigData writes to the database rather than
		// to state held by dba.
		assertEquals("on", new MDBAction(RuntimeEnvironment.getApplication()).getConfigData("Sound"));

		assertEquals("", dba.getAdType());
		assertTrue(dba.setAdType("galdezo"));
		assertEquals("galdezo", dba.getAdType());
		// The starting language is only read, not asserted. setLangeage takes an int and
		// getLangeage returns it as the string "2".
		dba.getLangeage();
		assertTrue(dba.setLangeage(2));
		assertEquals("2", dba.getLangeage());

		// without the config table there is nothing to read
		dba.WriteDBInfo("drop table sapuzconfig");
		// Reading a dropped table must give "" instead of throwing.
		assertEquals("", dba.getConfigData("Sound"));
	}

	@Test
	public void articleReadMarks() {
		// Marks are keyed by feed and title together. A different title in the same feed stays
		// unmarked.
		assertFalse(dba.isArticleReaded("news", "食品抽驗結果"));
		assertTrue(dba.setArticleReaded("news", "食品抽驗結果"));
		assertTrue(dba.isArticleReaded("news", "食品抽驗結果"));
		assertFalse(dba.isArticleReaded("news", "其他"));
		assertTrue(dba.setArticleReaded("news", "食品抽驗結果"));
		// Marking the same pair twice still succeeds and leaves a single row.
		assertEquals(1, count("rssarticle", "title"));
	}

	@Test
	public void markedWebs() {
		// Bookmarks are keyed by URL and type: the same URL with type 1 is not marked.
		assertTrue(dba.MarkedWeb("http://b.example", 2));
		assertTrue(dba.MarkedWeb("http://a.example", 1));
		assertTrue(dba.checkMarked("http://b.example", 2));
		assertFalse(dba.checkMarked("http://b.example", 1));
		// URLs come back in ascending order, a before b, even though b was added first.
		assertEquals(Arrays.asList("http://a.example", "http://b.example"), dba.getMarkedWebs());
		assertEquals(2, dba.getMarkedWeb().size());
		assertTrue(dba.unMarkedWeb("http://b.example", 2));
		assertFalse(dba.checkMarked("http://b.example", 2));
	}

	@Test
	public void learningRecords() {
		// Three index rows share category 1 and lesson 1. Row 3 is the only one with is_teach 0,
		// and the assertions below show that it never appears in getLearnArray.
		dba.WriteDBInfo("insert into MainIndex (id, category, lesson, lesson_id, type, is_teach, learned) values (1, 1, 1, 1, 1, 1, 0)");
		dba.WriteDBInfo("insert into MainIndex (id, category, lesson, lesson_id, type, is_teach, learned) values (2, 1, 1, 2, 2, 1, 0)");
		dba.WriteDBInfo("insert into MainIndex (id, category, lesson, lesson_id, type, is_teach, learned) values (3, 1, 1, 3, 1, 0, 0)");
		dba.WriteDBInfo("insert into Word (id, zishu, LC, LCE) values (1, 2, '蘋果', 'apple')");
		dba.WriteDBInfo("insert into Word (id, zishu, LC, LCE) values (2, 2, '香蕉', 'banana')");
		dba.WriteDBInfo("insert into Term (id, LC) values (1, '食品安全')");
		dba.WriteDBInfo("insert into Term (id, LC) values (2, '塑化劑')");
		dba.WriteDBInfo("insert into Dialogue (id, LC) values (1, '你好')");

		assertEquals(2, dba.getLearnArray(1, 1, 1).size());
		assertEquals("1", dba.getMainIndex(1, 1, 1).get("id"));
		// After SetLearned(1, 1), row 1 drops out of getLearnArray, and getMainIndex moves on to
		// row 2.
		assertTrue(dba.SetLearned(1, 1));
		List<HashMap<String, String>> left = dba.getLearnArray(1, 1, 1);
		assertEquals(1, left.size());
		assertEquals("2", left.get(0).get("id"));
		assertEquals("2", dba.getMainIndex(1, 1, 1).get("id"));

		// getWordsData returns the row for that Word id, or an empty map for an unknown id such as
		// 9.
		assertEquals("apple", dba.getWordsData(1).get("LCE"));
		assertTrue(dba.getWordsData(9).isEmpty());
		// The third argument picks the source: 1 reads from Word and 2 from Term. Both 3 and 4
		// return empty lists on this data.
		assertEquals("香蕉", dba.getChooseWord(1, 5, 1, 2).get(0).get("LC"));
		assertEquals("塑化劑", dba.getChooseWord(1, 5, 2, 0).get(0).get("LC"));
		assertTrue(dba.getChooseWord(1, 5, 3, 0).isEmpty());
		assertTrue(dba.getChooseWord(1, 5, 4, 0).isEmpty());
	}

	@Test
	public void downloadChecklist() {
		// check is quoted with backticks because CHECK is an SQL keyword.
		dba.WriteDBInfo("insert into DownLoadCheck (file, type, dir, `check`) values ('a.mp3', 'sound', 'snd', 0)");
		dba.WriteDBInfo("insert into DownLoadCheck (file, type, dir, `check`) values ('b.png', 'image', 'img', 0)");
		assertEquals(2, dba.getDownloadFile().size());
		// Once SetDownloadFile marks a.mp3, it leaves getDownloadFile and only b.png remains.
		assertTrue(dba.SetDownloadFile("a.mp3"));
		assertEquals("b.png", dba.getDownloadFile().get(0).get("file"));
		assertEquals(1, dba.getDownloadFile().size());
	}

	@Test
	public void statistics() {
		// The counts show the fifth flag marking a new word and the sixth a right answer: word 10
		// is new and right, word 11 new and wrong, word 12 old and right.
		dba.recordInStaticData(1, 1, 10, 1, true, true);
		dba.recordInStaticData(1, 1, 11, 1, true, false);
		dba.recordInStaticData(1, 2, 12, 1, false, true);
		assertEquals(1, dba.getNewWordsCorrectSize());
		assertEquals(1, dba.getNewWordsUnCorrectSize());

		// a wrong answer marks an old word wrong once; a new word keeps its first result
		dba.recordInStaticData(1, 2, 12, 1, false, false);
		dba.recordInStaticData(1, 1, 10, 1, true, false);
		assertEquals("1", dba.ReadDBInfo("select * from StaticData where word_id=12", new String[] { "is_wrong" }).get(0).get("is_wrong"));
		assertEquals(1, dba.getNewWordsCorrectSize());
		// Repeat answers update the existing rows, so three word ids still mean three rows.
		assertEquals(3, count("StaticData", "word_id"));

		// Clearing the (1, 1) pair removes words 10 and 11 and leaves word 12 under (1, 2). The
		// no-argument call then empties the table.
		assertTrue(dba.clearStaticData(1, 1));
		assertEquals(1, dba.GetStaticData(1, 2).size());
		assertTrue(dba.clearStaticData());
		assertEquals(0, count("StaticData", "word_id"));
	}
}
