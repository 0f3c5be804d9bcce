/*
 * Runs the HibernateDAO jobs through HibernateSecondDAO and checks that they act on a second
 * database holding the same test rows. A rename made there is not seen through HibernateDAO. An
 * entity saved and deleted there never appears in the first database. Paging totals, JSON output,
 * raw result sets and date ranges behave as they do for HibernateDAO.
 */
package com.altevan.common;

import static com.altevan.common.TestData.ALL;
import static com.altevan.common.TestData.json;
import static com.altevan.common.TestData.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

public class HibernateSecondDAOTest {

	@Before
	public void setUp() throws Exception {
		TestData.reset();
	}

	@Test
	public void theSameJobsRunOnTheSecondDatabase() throws Exception {
		// Only the second database is renamed, so HibernateDAO still reads apple for id 1.
		assertEquals(1, HibernateSecondDAO.executeBySql("update test_item set name='second' where id=1"));
		assertEquals("apple", ((Item) HibernateDAO.findById(Item.class, 1)).getName());

		assertEquals("second", json(HibernateSecondDAO.selectSqlJson(new String[] { "id", "name" }, ALL))
				.getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());
		HibernateSecondDAO dao = new HibernateSecondDAO();
		// Two names contain "b", so pages of size 1 number 2.
		assertEquals(2, json(dao.selectSqlJson(new String[] { "name" }, "select name from test_item where name like ?",
				1, 1, Arrays.asList("b"))).get("pageCount").getAsInt());
		assertEquals("blueberry", names(dao.findBySql(ALL, Item.class, 3, 2)));
		assertEquals(3, dao.getPageCount());
		assertEquals("banana", names(dao.findBySqlStars("select * from test_item where name like ?", Item.class, 1, 1,
				Arrays.asList("b"))));
		assertEquals(2, dao.getResultRows());
		assertEquals("banana,cherry", names(HibernateSecondDAO.findByHql("from Item where price>4 order by price")));

		Integer id = (Integer) HibernateSecondDAO.save(new Item("kiwi", 9));
		Item kiwi = (Item) HibernateSecondDAO.findById(Item.class, id);
		kiwi.setPrice(10);
		// A one-element list is enough for mergeList, and the new price is then read back by name.
		HibernateSecondDAO.mergeList(Collections.<Object> singletonList(kiwi));
		assertEquals(10, ((Item) HibernateSecondDAO.findOneBySql("select * from test_item where name='kiwi'",
				Item.class)).getPrice().intValue());
		HibernateSecondDAO.delete(kiwi);
		assertNull(HibernateSecondDAO.findById(Item.class, id));
		assertNull(HibernateDAO.findById(Item.class, id));

		ResultSet rs = HibernateSecondDAO.findResultSetBySql(ALL);
		assertTrue(rs.next());
		// Column 2 of ALL is the name, renamed earlier in this test.
		assertEquals("second", rs.getString(2));
		// count(*) comes back as the string "5".
		assertEquals("[{\"c\":\"5\"}]", HibernateSecondDAO.findBySqlResultSetJson("select count(*) c from test_item")
				.toString());
		assertEquals(" (d>'2017-03-05 00:00:00.000') AND (d<'2017-03-06 23:59:59.999') ",
				HibernateSecondDAO.getTimeRanges("2017-03-05", "2017-3-6", "d"));
	}
}
