/*
 * Exercises HibernateDAO's query, paging, write and date-range helpers against test_item, which
 * TestData.reset sets up before each test. The expected rows are apple, banana, cherry, apricot
 * and blueberry, with ids 1 to 5 and prices 3, 5, 7, 2 and 4. Instance calls that page also record
 * a row total and a page count on the DAO object. Those getters are therefore checked right after
 * the call whose totals they should reflect.
 */
package com.altevan.common;

import static com.altevan.common.TestData.ALL;
import static com.altevan.common.TestData.json;
import static com.altevan.common.TestData.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class HibernateDAOTest {

	/**
	 * The tests expect a bare parameter to match anywhere in the name: "b" gives banana and
	 * blueberry, and "an" gives only banana.
	 */
	private static final String LIKE = "select id,name,price,note from test_item where name like ? order by id";

	@Before
	public void setUp() throws Exception {
		// Tests write to the table, so each one starts from the five original rows.
		TestData.reset();
	}

	@Test
	public void selectSqlJsonGivesAllRowsAPageAndALikePage() throws Exception {
		String[] fields = { "id", "name", "price", "note" };
		// The static form does not page, so "data" holds all five rows, and cherry's note comes
		// back as an empty string.
		JsonArray all = json(HibernateDAO.selectSqlJson(fields, ALL)).getAsJsonArray("data");
		assertEquals(5, all.size());
		assertEquals("apple", all.get(0).getAsJsonObject().get("name").getAsString());
		assertEquals("", all.get(2).getAsJsonObject().get("note").getAsString());

		// Page 3 of size 2 over five rows: pageCount is 5/2 rounded up to 3, and the page holds
		// only the fifth row, blueberry. resultRows still counts every row.
		JsonObject page = json(new HibernateDAO().selectSqlJson(fields, ALL, 3, 2));
		assertEquals(5, page.get("resultRows").getAsInt());
		assertEquals(3, page.get("pageCount").getAsInt());
		assertEquals(3, page.get("pageNo").getAsInt());
		assertEquals("blueberry", page.getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());

		// 单列查询的每行也按数组取值
		JsonObject like = json(new HibernateDAO().selectSqlJson(new String[] { "name" },
				"select name from test_item where name like ? order by id", 1, 10, Arrays.asList("ap")));
		assertEquals(2, like.get("resultRows").getAsInt());
		assertEquals("[{\"name\":\"apple\"},{\"name\":\"apricot\"}]", like.getAsJsonArray("data").toString());
	}

	@Test
	public void findBySqlGivesRowsAndEntitiesWholeOrPaged() throws Exception {
		assertEquals("apple,banana,cherry,apricot,blueberry", names(HibernateDAO.findBySql(ALL)));
		assertEquals("apple", ((Item) HibernateDAO.findBySql(ALL, Item.class).get(0)).getName());
		// With Item.class the rows are entities, and "ap" keeps apple and apricot in id order.
		assertEquals("apple,apricot", names(HibernateDAO.findBySql(LIKE, Item.class, Arrays.asList("ap"))));
		// Only apricot, priced 2, is left out.
		assertEquals("apple,banana,cherry,blueberry", names(HibernateDAO.findBySqlStars(
				"select * from test_item where price>2", Item.class)));
		assertEquals(7, ((Item) HibernateDAO.findOneBySql("select * from test_item where name='cherry'",
				Item.class)).getPrice().intValue());
		// No match gives null, not an exception.
		assertNull(HibernateDAO.findOneBySql("select * from test_item where name='kiwi'", Item.class));

		HibernateDAO dao = new HibernateDAO();
		// Page 2 of size 2 over ALL is rows 3 and 4.
		assertEquals("cherry,apricot", names(dao.findBySql(ALL, 2, 2)));
		assertEquals("banana,blueberry", names(dao.findBySql(LIKE, 1, 2, Arrays.asList("b"))));
		// The second argument supplies the ordering: by price descending, cherry (7) and banana
		// (5) come first.
		assertEquals("cherry,banana", names(dao.findBySql("select id,name from test_item", " order by price desc", 1, 2)));
		assertEquals("cherry,apricot", names(dao.findBySql(ALL, Item.class, 2, 2)));
		assertEquals("blueberry", names(dao.findBySql(LIKE, Item.class, 2, 1, Arrays.asList("b"))));
		assertEquals("apricot", names(dao.findBySql(ALL, "select id from test_item", Item.class, 4, 1)));
		assertEquals("banana", names(dao.findBySql(LIKE, LIKE, Item.class, 1, 1, Arrays.asList("an"))));
		assertEquals("blueberry", names(dao.findBySqlStars(ALL, Item.class, 3, 2)));
		// Two items match "ap", so at size 1 the last call leaves resultRows 2 and pageCount 2.
		assertEquals("apricot", names(dao.findBySqlStars(LIKE, Item.class, 2, 1, Arrays.asList("ap"))));
		assertEquals(2, dao.getResultRows());
		assertEquals(2, dao.getPageCount());
	}

	@Test
	public void findBySqlJoinsTwoEntities() throws Exception {
		// Pairs each item with one priced 2 higher: apple-banana, banana-cherry and
		// apricot-blueberry. Cherry and blueberry have no partner.
		String join = "select {a.*},{b.*} from test_item a join test_item b on b.price=a.price+2 order by a.id";
		// Each row is an Object[] holding the "a" entity first and the "b" entity second.
		List rows = HibernateDAO.findBySql(join, Item.class, "a", Item.class, "b");
		assertEquals(3, rows.size());
		Object[] pair = (Object[]) rows.get(0);
		assertEquals("apple", ((Item) pair[0]).getName());
		assertEquals("banana", ((Item) pair[1]).getName());

		HibernateDAO dao = new HibernateDAO();
		// Page 2 of size 2 holds only the third pair. The totals, 3 rows and 2 pages, match the
		// trailing join query.
		rows = dao.findBySql(join, Item.class, "a", Item.class, "b", 2, 2,
				"select a.id from test_item a join test_item b on b.price=a.price+2");
		assertEquals("apricot", ((Item) ((Object[]) rows.get(0))[0]).getName());
		assertEquals(3, dao.getResultRows());
		assertEquals(2, dao.getPageCount());
	}

	@Test
	public void findByHqlAndFindById() throws Exception {
		// HQL names the entity Item, not the table, and only banana and cherry cost more than 4.
		List items = HibernateDAO.findByHql("from Item where price>4 order by price");
		assertEquals("banana,cherry", names(items));
		assertEquals("cherry", ((Item) HibernateDAO.findById(Item.class, 3)).getName());
		assertNull(HibernateDAO.findById(Item.class, 99));
	}

	@Test
	public void saveMergeUpdateDeleteOneEntity() throws Exception {
		// The key is generated by the database, so save hands back the new id.
		Integer id = (Integer) HibernateDAO.save(new Item("kiwi", 9));
		Item kiwi = (Item) HibernateDAO.findById(Item.class, id);
		kiwi.setPrice(10);
		// The tests expect 0 on success from update, and likewise from mergeList, operateList and
		// executeSqlList below.
		assertEquals(0, HibernateDAO.update(kiwi));
		kiwi.setName("gold kiwi");
		// Reading by id afterwards shows both the merged name and the earlier price change stored.
		assertEquals("gold kiwi", ((Item) HibernateDAO.merge(kiwi)).getName());
		Item stored = (Item) HibernateDAO.findById(Item.class, id);
		assertEquals("gold kiwi", stored.getName());
		assertEquals(10, stored.getPrice().intValue());
		HibernateDAO.delete(stored);
		assertNull(HibernateDAO.findById(Item.class, id));
	}

	@Test
	public void batchWritesRunInOneTransaction() throws Exception {
		Item apple = (Item) HibernateDAO.findById(Item.class, 1);
		apple.setPrice(30);
		assertEquals(0, HibernateDAO.mergeList(Arrays.<Object> asList(apple)));
		Item banana = (Item) HibernateDAO.findById(Item.class, 2);
		banana.setPrice(50);
		// The empty string in the SQL list does not fail the batch, and the cherry update runs in
		// the same call as the banana merge.
		assertEquals(0, HibernateDAO.mergeList(Arrays.<Object> asList(banana),
				Arrays.asList("", "update test_item set price=70 where name='cherry'")));
		// The LinkedHashMap keeps the operations in insertion order, and each value names the
		// action for its entity.
		Map<Object, String> operations = new LinkedHashMap<Object, String>();
		operations.put(new Item("kiwi", 9), "save");
		// Id 4 is apricot, which is why it is missing from the final rows.
		operations.put(HibernateDAO.findById(Item.class, 4), "delete");
		assertEquals(0, HibernateDAO.operateList(operations));
		assertEquals(0, HibernateDAO.executeSqlList(Arrays.asList("update test_item set price=40 where id=5", "")));
		// Marks apple 30, banana 50, cherry 70 and blueberry 40 with note x. Kiwi at 9 keeps a
		// null note.
		HibernateDAO.batchBySql("update test_item set note='x' where price>=30");
		// Of the x rows, only apple and blueberry cost under 50, so 2 rows change to y.
		assertEquals(2, HibernateDAO.executeBySql("update test_item set note='y' where note='x' and price<50"));
		assertEquals("[[apple, 30, y], [banana, 50, x], [cherry, 70, x], [blueberry, 40, y], [kiwi, 9, null]]",
				rows("select name,price,note from test_item order by id"));
	}

	@Test
	public void aFailingBatchIsRolledBack() throws Exception {
		Item apple = (Item) HibernateDAO.findById(Item.class, 1);
		apple.setPrice(30);
		String bad = "update test_item set nothere=1";
		try {
			// The bad column makes the call throw, and the apple merge made in the same call is
			// undone with it.
			HibernateDAO.mergeList(Arrays.<Object> asList(apple), Arrays.asList(bad));
			fail();
		} catch (Exception expected) {
		}
		try {
			// The delete that runs before the failing update is rolled back too.
			HibernateDAO.executeSqlList(Arrays.asList("delete from test_item", bad));
			fail();
		} catch (Exception expected) {
		}
		// Original prices show that neither failing batch left a change.
		assertEquals("[[apple, 3], [banana, 5], [cherry, 7], [apricot, 2], [blueberry, 4]]",
				rows("select name,price from test_item order by id"));
	}

	@Test
	public void rawResultsStayReadableAfterTheCall() throws Exception {
		// The ResultSet is read after the call returns, so it must still be open; the caller
		// closes it.
		ResultSet rs = HibernateDAO.findResultSetBySql(ALL);
		assertTrue(rs.next());
		assertEquals("apple", rs.getString("name"));
		rs.close();
		// The alias becomes the JSON key, and the number comes back as a string.
		JsonArray json = HibernateDAO.findBySqlResultSetJson("select name, price as cost from test_item where id=2");
		assertEquals("[{\"name\":\"banana\",\"cost\":\"5\"}]", json.toString());
	}

	@Test
	public void getTimeRangesBuildsStrictBoundsAndRejectsImpossibleDates() {
		// A single-digit month or day is zero-padded. The start takes the first millisecond of its
		// day and the end the last, both compared strictly.
		assertEquals(" (t.created>'2017-03-05 00:00:00.000') AND (t.created<'2017-04-01 23:59:59.999') ",
				HibernateDAO.getTimeRanges("2017-3-5", "2017-04-01", "t.created"));
		// An empty start falls back to 2016-01-01.
		assertTrue(HibernateDAO.getTimeRanges("", "2020-01-01", "d").startsWith(" (d>'2016-01-01 00:00:00.000')"));
		// February 30, month 13 and trailing text each must throw IllegalArgumentException rather
		// than roll over to another date.
		for (String bad : new String[] { "2017-02-30", "2017-13-01", "2017-01-01x" }) {
			try {
				HibernateDAO.getTimeRanges(bad, "", "d");
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void pagingTotalsRoundUpAndPageNumbersStartAtOne() throws Exception {
		HibernateDAO dao = new HibernateDAO();
		// Page 0 is read as page 1, and five rows at size 1 give five pages.
		assertEquals("apple", names(dao.findBySqlStars(ALL, Item.class, 0, 1)));
		assertEquals(5, dao.getPageCount());
		// A negative page also gives the first page, and 5 rows at size 2 round up to 3 pages.
		assertEquals("apple,banana", names(dao.findBySql(ALL, Item.class, -1, 2)));
		assertEquals(3, dao.getPageCount());
		// 4 rows at size 2 give exactly 2 pages, with no extra page from rounding.
		dao.findBySql("select * from test_item where id<5", Item.class, 1, 2);
		assertEquals(4, dao.getResultRows());
		assertEquals(2, dao.getPageCount());
		// No rows gives 0 pages, not 1.
		dao.findBySql("select * from test_item where id>9", Item.class, 1, 2);
		assertEquals(0, dao.getResultRows());
		assertEquals(0, dao.getPageCount());
	}

	@Test
	public void mysqlDialectReadsTextColumnsAsStrings() throws Exception {
		// Both the text column and the computed concat must arrive as Java Strings, "red" and
		// "red!" for apple.
		Object[] row = (Object[]) HibernateDAO.findBySql("select note, concat(note, '!') from test_item where id=1").get(0);
		assertEquals("red", row[0]);
		assertEquals("red!", row[1]);
	}

	/**
	 * Formats a result as a bracketed list of column arrays, e.g. [[apple, 3], [banana, 5]].
	 */
	private static String rows(String sql) throws Exception {
		StringBuilder text = new StringBuilder();
		for (Object row : HibernateDAO.findBySql(sql)) {
			text.append(text.length() == 0 ? "" : ", ").append(Arrays.toString((Object[]) row));
		}
		return "[" + text + "]";
	}
}
