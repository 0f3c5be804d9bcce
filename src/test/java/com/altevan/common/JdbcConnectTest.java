/*
 * Tests JdbcConnect's connection, paging, update, transaction and stored-procedure helpers over
 * plain JDBC on the reset test_item table. Each test opens a connection in setUp, and tearDown
 * closes it through closeAll, which takes nulls for the parts not held. The pageBySQL calls take a
 * dialect name, a connection and a null Statement or PreparedStatement whose cast picks the
 * overload. After those come the SQL, an optional order column with an ascending flag, page number
 * and size, optional LIKE parameters and an optional load type.
 */
package com.altevan.common;

import static com.altevan.common.TestData.ALL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JdbcConnectTest {

	private static final String LIKE = "select id,name from test_item where name like ? order by id";
	/**
	 * Used where an overload needs a parameter list but the SQL has no placeholder.
	 */
	private static final List<String> NO_PARAMS = Collections.emptyList();

	private Connection conn;

	@Before
	public void setUp() throws Exception {
		TestData.reset();
		conn = JdbcConnect.getConnection();
	}

	@After
	public void tearDown() throws Exception {
		JdbcConnect.closeAll((ResultSet) null, (Statement) null, conn);
	}

	@Test
	public void getConnectionAndCloseAll() throws Exception {
		Statement stmt = conn.createStatement();
		// The connection's default schema is expected to be backend.
		ResultSet rs = JdbcConnect.executeSqlQuery(stmt, "select database()");
		assertTrue(rs.next());
		assertEquals("backend", rs.getString(1));
		// closeAll must close all three objects, checked on each below.
		JdbcConnect.closeAll(rs, stmt, conn);
		assertTrue(rs.isClosed() && stmt.isClosed() && conn.isClosed());
	}

	@Test
	public void pageBySqlGivesOnePageWithOrderLikeParametersAndLoadType() throws Exception {
		// Page 2 of size 2 is rows 3 and 4, and load type 0 gives the same page.
		assertEquals("cherry,apricot", names(JdbcConnect.pageBySQL("MySql", conn, (Statement) null, ALL, 2, 2)));
		assertEquals("cherry,apricot", names(JdbcConnect.pageBySQL("MySql", conn, (Statement) null, ALL, 2, 2, 0)));
		// 先按排序列排序再取页
		assertEquals("blueberry,banana", names(JdbcConnect.pageBySQL("MySql", conn, (Statement) null, ALL, "price",
				true, 2, 2)));
		// By price descending it is cherry, banana, blueberry, apple, apricot, so page 2 is
		// blueberry and apple.
		assertEquals("blueberry,apple", names(JdbcConnect.pageBySQL("MySql", conn, (Statement) null, ALL, "price",
				false, 2, 2, 0)));
		// "b" matches banana and blueberry, and page 2 of size 1 is blueberry.
		assertEquals("blueberry", names(JdbcConnect.pageBySQL("MySql", conn, (PreparedStatement) null, LIKE, 2, 1,
				Arrays.asList("b"))));
		// By id descending the matches are blueberry then banana, so page 2 is banana.
		assertEquals("banana", names(JdbcConnect.pageBySQL("MySql", conn, (PreparedStatement) null, LIKE, "id",
				false, 2, 1, Arrays.asList("b"))));
		assertEquals("apple,apricot", names(JdbcConnect.executeSqlQuery(conn, null, LIKE, Arrays.asList("ap"))));
	}

	@Test
	public void loadTypeOneGivesEveryRowAfterTheFirstPageUpToThePage() throws Exception {
		// With load type 1 the rows run from the start of page 2 to the end of the requested page:
		// page 3 of size 2 gives rows 3 to 5.
		assertEquals("cherry,apricot,blueberry", names(JdbcConnect.pageBySQL("MySql", conn, (Statement) null, ALL, 3,
				2, 1)));
		// "r" matches cherry, apricot and blueberry; page 1 is cherry, so asking for page 3 yields
		// the other two.
		assertEquals("apricot,blueberry", names(JdbcConnect.pageBySQL("MySql", conn, (PreparedStatement) null, LIKE, 3, 1,
				Arrays.asList("r"), 1)));
		// By id descending the order is blueberry, apricot, cherry, banana, apple, and rows 3 to 5
		// are cherry, banana, apple.
		assertEquals("cherry,banana,apple", names(JdbcConnect.pageBySQL("MySql", conn, (Statement) null, ALL,
				"id", false, 3, 2, 1)));
		assertEquals("apricot,blueberry", names(JdbcConnect.pageBySQL("MySql", conn, (PreparedStatement) null, LIKE,
				"id", true, 3, 1, Arrays.asList("r"), 1)));
	}

	@Test
	public void anOraclePageHoldsTheSameRowsAsAMySqlPage() throws Exception {
		Connection oracle = JdbcConnect.getConnection();
		try {
			// Puts this second session in the server's Oracle SQL mode so the Oracle paging SQL
			// runs on the same data and can be compared page by page.
			oracle.createStatement().execute("set sql_mode=ORACLE");
			// Pages 1 to 3 at size 2 cover all five rows, including the short last page.
			for (int pageNo = 1; pageNo <= 3; pageNo++) {
				for (int loadType = 0; loadType <= 1; loadType++) {
					String mySql = names(JdbcConnect.pageBySQL("MySql", conn, (Statement) null, ALL, pageNo, 2, loadType));
					assertEquals(mySql, names(JdbcConnect.pageBySQL("Oracle", oracle, (Statement) null, ALL, pageNo, 2,
							loadType)));
					assertEquals(mySql, names(JdbcConnect.pageBySQL("Oracle", oracle, (PreparedStatement) null, ALL,
							pageNo, 2, NO_PARAMS, loadType)));
					assertEquals(mySql, names(JdbcConnect.pageBySQL("Oracle", oracle, (Statement) null, ALL, "id",
							true, pageNo, 2, loadType)));
					assertEquals(mySql, names(JdbcConnect.pageBySQL("Oracle", oracle, (PreparedStatement) null, ALL,
							"id", true, pageNo, 2, NO_PARAMS, loadType)));
				}
				assertEquals(names(JdbcConnect.pageBySQL("MySql", conn, (Statement) null, ALL, pageNo, 2)),
						names(JdbcConnect.pageBySQL("Oracle", oracle, (Statement) null, ALL, pageNo, 2)));
				assertEquals(names(JdbcConnect.pageBySQL("MySql", conn, (PreparedStatement) null, LIKE, pageNo, 1,
						Arrays.asList("b"))), names(JdbcConnect.pageBySQL("Oracle", oracle, (PreparedStatement) null,
						LIKE, pageNo, 1, Arrays.asList("b"))));
				assertEquals(names(JdbcConnect.pageBySQL("MySql", conn, (Statement) null, ALL, "price", false, pageNo, 2)),
						names(JdbcConnect.pageBySQL("Oracle", oracle, (Statement) null, ALL, "price", false, pageNo, 2)));
				assertEquals(names(JdbcConnect.pageBySQL("MySql", conn, (PreparedStatement) null, LIKE, "id", true,
						pageNo, 1, Arrays.asList("b"))), names(JdbcConnect.pageBySQL("Oracle", oracle,
						(PreparedStatement) null, LIKE, "id", true, pageNo, 1, Arrays.asList("b"))));
			}
		} finally {
			// tearDown closes only the field connection, so this extra one is closed here.
			oracle.close();
		}
	}

	@Test
	public void writesGoThroughTheSessionConnection() throws Exception {
		// Banana and blueberry start with b, so 2 rows change.
		assertEquals(2, JdbcConnect.executeUpdate("update test_item set price=price+10 where name like 'b%'"));
		// The empty string among the statements does not fail the transaction, which returns 0 on
		// success.
		assertEquals(0, JdbcConnect.startTransaction(Arrays.asList("delete from test_item where id=1", "",
				"update test_item set name='kiwi' where id=2")));
		// The test's own connection already sees apple deleted and banana renamed kiwi.
		assertEquals("kiwi,cherry,apricot,blueberry", names(conn.createStatement().executeQuery(ALL)));
		try {
			// The failing second statement undoes the delete before it, so the rows stay as they
			// were.
			JdbcConnect.startTransaction(Arrays.asList("delete from test_item", "update test_item set nothere=1"));
			fail();
		} catch (Exception expected) {
		}
		assertEquals("kiwi,cherry,apricot,blueberry", names(conn.createStatement().executeQuery(ALL)));
	}

	@Test
	public void executeUpdateIsSeenOnAnotherConnectionAtOnce() throws Exception {
		assertEquals(2, JdbcConnect.executeUpdate("insert into test_item(name,price) values('fig',1),('lime',1)"));
		assertEquals("fig,lime", names(conn.createStatement().executeQuery(
				"select name from test_item where price=1 order by id")));
		// Apple and apricot start with a, and with fig that makes 3 rows.
		assertEquals(3, JdbcConnect.executeUpdate("update test_item set price=0 where name like 'a%' or name='fig'"));
		assertEquals("apple,apricot,fig", names(conn.createStatement().executeQuery(
				"select name from test_item where price=0 order by id")));
	}

	@Test
	public void storedProceduresGiveAPageAndTheTotal() throws Exception {
		// Rows under price 7 are apple, banana, apricot and blueberry; by price that is apricot,
		// apple, blueberry, banana, so page 2 of size 2 is blueberry and banana.
		assertEquals("blueberry,banana", names(JdbcConnect.pageByStoredProcedure(conn, null, "test_item", "id,name",
				2, 2, "price", "price<7")));
		// The total is left in the session variable @a, so it must be read on the same connection.
		ResultSet total = conn.createStatement().executeQuery("select @a");
		total.next();
		assertEquals(4, total.getInt(1));
		assertEquals("apple,apricot", names(JdbcConnect.executeStoredProcedure(conn, null, "alteVan",
				Arrays.asList("test_item", "id,name", "10", "1", "id", "name like 'ap%'", "@b"))));
	}

	/**
	 * Reads the name column of every row, then closes the result set.
	 */
	private static String names(ResultSet rs) throws Exception {
		StringBuilder names = new StringBuilder();
		while (rs.next()) {
			names.append(names.length() == 0 ? "" : ",").append(rs.getString("name"));
		}
		rs.close();
		return names.toString();
	}
}
