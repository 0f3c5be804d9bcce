/*
 * Checks HtmlAjax's JSON answers. send runs each call against a fresh mock response and returns
 * its text. Static calls return a query's rows whole, keyed by column names or by position,
 * optionally merged with extra members. Instance calls return one page of rows along with totals,
 * and keep resultRows and pageCount for later reads. Page size comes from the shared settings map,
 * or from the settings file when the map is empty, and tearDown clears the map after each test.
 */
package com.altevan.util;

import static com.altevan.common.TestData.ALL;
import static com.altevan.common.TestData.json;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.altevan.common.InitListener;
import com.altevan.common.JdbcConnect;
import com.altevan.common.TestData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class HtmlAjaxTest {

	/**
	 * Keys for the id and name columns that ALL and LIKE select first.
	 */
	private static final String[] TAGS = { "id", "name" };
	/**
	 * The single parameter is matched anywhere in the name, so "b" finds banana and blueberry.
	 */
	private static final String LIKE = "select id,name from test_item where name like ? order by id";

	/**
	 * Lets each test pass a lambda that writes to the response that send supplies.
	 */
	private interface Call {
		void run(MockHttpServletResponse response) throws Exception;
	}

	@Before
	public void setUp() throws Exception {
		TestData.reset();
	}

	@After
	public void tearDown() {
		InitListener.setBaseDataMap(null);
	}

	@Test
	public void getJsonWrapsGsonAndJsonLibData() throws Exception {
		JsonArray data = new JsonParser().parse("[1,\"a\"]").getAsJsonArray();
		// Gson arrays and plain lists are both wrapped in the same success, message and data
		// envelope.
		assertEquals("{\"success\":true,\"message\":\"\",\"data\":[1,\"a\"]}", send(r -> HtmlAjax.getJson(r, data)));
		Object list = Arrays.asList(1, "a");
		assertEquals("{\"success\":true,\"message\":\"\",\"data\":[1,\"a\"]}", send(r -> HtmlAjax.getJson(r, list)));
	}

	@Test
	public void queriesAnswerWholeWithNamedOrPositionalKeysAndExtraMembers() throws Exception {
		String sql = "select name,note from test_item where id in (1,3) order by id";
		String[] tags = { "name", "note" };
		// cherry's null note comes back as an empty string.
		String rows = "[{\"name\":\"apple\",\"note\":\"red\"},{\"name\":\"cherry\",\"note\":\"\"}]";
		assertEquals(rows, data(send(r -> HtmlAjax.getJsonJdbc(r, sql, tags))));
		assertEquals(rows, data(send(r -> HtmlAjax.getJsonHibernate(r, sql, tags))));
		String positional = "[{\"0\":\"apple\"},{\"0\":\"cherry\"}]";
		// With a column count of 1, only the first column is kept, under key "0".
		assertEquals(positional, data(send(r -> HtmlAjax.getJsonJdbc(r, sql, 1))));
		assertEquals(positional, data(send(r -> HtmlAjax.getJsonHibernate(r, sql, 1))));

		Map<String, JsonArray> extra = new HashMap<String, JsonArray>();
		extra.put("types", new JsonParser().parse("[\"fruit\"]").getAsJsonArray());
		// The extra "data" member is empty, but the answer's data still holds the rows, so the
		// query result wins over an extra member with the same name.
		extra.put("data", new JsonArray());
		for (String answer : new String[] { send(r -> HtmlAjax.getJsonJdbc(r, sql, tags, extra)),
				send(r -> HtmlAjax.getJsonHibernate(r, sql, tags, extra)) }) {
			JsonObject json = json(answer);
			assertEquals("[\"fruit\"]", json.get("types").toString());
			assertEquals(rows, json.get("data").toString());
		}
	}

	@Test
	public void queriesAnswerOnePageWithTotalsAndParameters() throws Exception {
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("pageSize", "2");
		// With a page size of 2, ALL's 5 rows make 3 pages, and page 2 holds ids 3 and 4.
		InitListener.setBaseDataMap(settings);
		HtmlAjax ajax = new HtmlAjax();
		List<String> params = Arrays.asList("b");
		String page = "{\"success\":true,\"message\":\"\",\"resultRows\":5,\"pageCount\":3,\"pageNo\":2,"
				+ "\"data\":[{\"id\":\"3\",\"name\":\"cherry\"},{\"id\":\"4\",\"name\":\"apricot\"}]}";
		assertEquals(page, send(r -> ajax.getJsonJdbc("MySql", r, ALL, TAGS, 2, 0)));
		assertEquals(page, send(r -> ajax.getJsonHibernate("MySql", r, ALL, TAGS, 2, 0)));
		String liked = "{\"success\":true,\"message\":\"\",\"resultRows\":2,\"pageCount\":1,\"pageNo\":1,"
				+ "\"data\":[{\"id\":\"2\",\"name\":\"banana\"},{\"id\":\"5\",\"name\":\"blueberry\"}]}";
		assertEquals(liked, send(r -> ajax.getJsonJdbc("MySql", r, LIKE, TAGS, 1, params, 0)));
		assertEquals(liked, send(r -> ajax.getJsonHibernate("MySql", r, LIKE, TAGS, 1, params, 0)));
		String positional = "{\"success\":true,\"message\":\"\",\"colNum\":1,\"resultRows\":5,\"pageCount\":3,"
				+ "\"pageNo\":3,\"data\":[{\"0\":\"5\"}]}";
		// Page 3 holds only row 5, and with one column only its id appears, as key "0". colNum
		// reports the count.
		assertEquals(positional, send(r -> ajax.getJsonJdbc("MySql", r, ALL, 1, 3, 0)));
		assertEquals(positional, send(r -> ajax.getJsonHibernate("MySql", r, ALL, 1, 3, 0)));
		String positionalLiked = "{\"success\":true,\"message\":\"\",\"colNum\":2,\"resultRows\":2,\"pageCount\":1,"
				+ "\"pageNo\":1,\"data\":[{\"0\":\"2\",\"1\":\"banana\"},{\"0\":\"5\",\"1\":\"blueberry\"}]}";
		assertEquals(positionalLiked, send(r -> ajax.getJsonJdbc("MySql", r, LIKE, 2, 1, params, 0)));
		assertEquals(positionalLiked, send(r -> ajax.getJsonHibernate("MySql", r, LIKE, 2, 1, params, 0)));
		// The instance keeps the totals of its last query, the two-row LIKE page.
		assertEquals(2, ajax.getResultRows());
		assertEquals(1, ajax.getPageCount());
	}

	@Test
	public void getRowsCountsTheWholeQueryAndPageCountRoundsUp() throws Exception {
		Connection conn = JdbcConnect.getConnection();
		assertEquals(5, HtmlAjax.getRows(conn, ALL));
		// "r" appears in cherry, apricot and blueberry, so 3 rows match.
		assertEquals(3, HtmlAjax.getRows(conn, LIKE, Arrays.asList("r")));
		assertEquals(0, HtmlAjax.getRows(conn, "select * from test_item where id>9"));
		conn.close();
		// Page counts round up: 5 rows at size 2 make 3 pages, 4 make 2, and 0 rows make 0 pages.
		assertEquals(3, HtmlAjax.getPageCount(5, 2));
		assertEquals(2, HtmlAjax.getPageCount(4, 2));
		assertEquals(0, HtmlAjax.getPageCount(0, 2));
	}

	@Test
	public void thePageSizeComesFromTheSettingsFileWhenTheSharedMapIsEmpty() throws Exception {
		InitListener.setBaseDataMap(Collections.<String, String> emptyMap());
		HtmlAjax ajax = new HtmlAjax();
		// sysConfig.ini: [Page] size=10
		send(r -> ajax.getJsonJdbc("MySql", r, ALL, TAGS, 1, 0));
		assertEquals(1, ajax.getPageCount());
		// The map's size of 4 then gives 2 pages, so a value in the map takes precedence over the
		// file.
		InitListener.setBaseDataMap(Collections.singletonMap("pageSize", "4"));
		send(r -> ajax.getJsonHibernate("MySql", r, ALL, TAGS, 1, 0));
		assertEquals(2, ajax.getPageCount());
	}

	private static String send(Call call) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		call.run(response);
		// Every answer must declare UTF-8 before its text is read.
		assertEquals("UTF-8", response.getCharacterEncoding());
		return response.getContentAsString();
	}

	/**
	 * Extracts just the data member as JSON text, for comparison against the expected rows.
	 */
	private static String data(String answer) {
		return json(answer).get("data").toString();
	}
}
