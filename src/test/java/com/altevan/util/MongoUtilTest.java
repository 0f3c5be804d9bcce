/*
 * Runs MongoUtil against a MongoStandIn server, which is started once for the class on port 27017
 * and stopped after the last test. Before every test the items collection is emptied and refilled
 * with seven documents: n runs from 1 to 7, g is "odd" or "even" by parity, and name is "Item"
 * plus n. Each test therefore starts from the same data and may change it freely. Queries return
 * JSON strings, and ns reduces these to their n values so that order and paging can be checked as
 * one string.
 */
package com.altevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.altevan.stubs.MongoStandIn;

/** MongoUtil 通过设置文件中的 127.0.0.1:27017 与用户 backend 登录 MongoDB 替身 */
public class MongoUtilTest {

	private static MongoStandIn mongo;
	private MongoUtil util = MongoUtil.getMongoUtilInstance();

	@BeforeClass
	public static void startMongo() throws Exception {
		mongo = start("backend");
	}

	/** 启动替身(用户backend)；替身重启后，驱动连接池中的旧连接在第一次使用时失效，先用掉它 */
	public static MongoStandIn start(String password) throws Exception {
		MongoStandIn standIn = new MongoStandIn("backendLog", "backend", password).start(27017);
		try {
			// Any exception is dropped here, so a login refused for the given password shows up
			// only on the caller's next query.
			MongoUtil.getMongoUtilInstance().findOne("items", new Document());
		} catch (Exception stale) {
		}
		return standIn;
	}

	@AfterClass
	public static void stopMongo() {
		mongo.stop();
	}

	@Before
	public void setUp() throws Exception {
		util.deleteAll("items");
		List<Document> docs = new ArrayList<Document>();
		for (int i = 1; i <= 7; i++) {
			docs.add(new Document("n", i).append("g", i % 2 == 0 ? "even" : "odd").append("name", "Item" + i));
		}
		util.insertMany("items", docs);
	}

	/**
	 * Joins the n field of each JSON document in list order: documents with n 4, 5 and 6 give
	 * "456". An empty list gives "", and a document without n adds "null".
	 */
	private static String ns(List<String> json) {
		StringBuilder ns = new StringBuilder();
		for (String doc : json) {
			ns.append(Document.parse(doc).get("n"));
		}
		return ns.toString();
	}

	@Test
	public void insertFindAndPage() throws Exception {
		Document asc = new Document("n", 1), desc = new Document("n", -1), odd = new Document("g", "odd");
		util.insertOne("items", new Document("n", 8).append("g", "even"));
		assertEquals("87654321", ns(util.findAll("items", desc)));
		// The two numbers after the sort are page and page size. Page 2 of size 3 over n 1..8 is
		// 4, 5, 6, and the totals read afterwards are 8 rows and ceil(8/3) = 3 pages.
		assertEquals("456", ns(util.findAll("items", asc, 2, 3)));
		assertEquals("8|3", util.getResultRows() + "|" + util.getPageCount());
		// Page 0 is expected to behave as page 1.
		assertEquals("123", ns(util.findAll("items", asc, 0, 3)));
		// With a filter, findAll takes the sort before the filter. Odd n descending is 7, 5, 3, 1,
		// so page 2 of size 2 is 3, 1, and 4 rows give 2 pages.
		assertEquals("31|2", ns(util.findAll("items", desc, odd, 2, 2)) + "|" + util.getPageCount());
		assertEquals(4, util.getResultRows());
		// find takes the filter before the sort, so page 1 of size 2 is 7, 5.
		assertEquals("75|2|4", ns(util.find("items", odd, desc, 1, 2)) + "|" + util.getPageCount() + "|" + util.getResultRows());
		// 另一线程的分页查询不改变本线程读到的总数
		Thread other = new Thread(() -> {
			try {
				// This query would set 8 rows and 3 pages if the totals were shared between
				// threads.
				util.findAll("items", asc, 1, 3);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		other.start();
		other.join();
		assertEquals("2|4", util.getPageCount() + "|" + util.getResultRows());
		assertEquals(4, util.find("items", odd).size());
		assertEquals("7531", ns(util.find("items", odd, desc)));
		// A single number after the sort limits the count: the first two of 7, 5, 3, 1.
		assertEquals("75", ns(util.find("items", odd, desc, 2)));
		assertEquals("Item4", util.findOne("items", new Document("n", 4)).get("name"));
		// A filter that matches nothing gives null, not an empty document.
		assertNull(util.findOne("items", new Document("n", 99)));
		Document six = util.findOne("items", new Document("n", 6));
		// The id is looked up by its 24-character hex form.
		assertEquals(6, util.findByOid("items", six.getObjectId("_id").toHexString()).get("n"));
	}

	@Test
	public void updateAndDelete() throws Exception {
		// Only one of the four odd documents gets the new name.
		util.updateOne("items", new Document("g", "odd"), new Document("$set", new Document("name", "first odd")));
		assertEquals(1, util.find("items", new Document("name", "first odd")).size());
		util.updateMany("items", new Document("g", "even"), new Document("$set", new Document("g", "pair")));
		// Documents 2, 4 and 6 move to g "pair", and sorting by n ascending gives 246.
		assertEquals("246", ns(util.find("items", new Document("g", "pair"), new Document("n", 1))));
		util.deleteOne("items", new Document("g", "odd"));
		assertEquals(3, util.find("items", new Document("g", "odd")).size());
		util.deleteMany("items", new Document("g", "pair"));
		// Seven documents, minus one odd and three pairs, leaves three.
		assertEquals(3, util.findAll("items", new Document()).size());
		util.deleteAll("items");
		assertEquals(0, util.findAll("items", new Document()).size());
	}

	@Test
	public void patternsFindTextAsWritten() throws Exception {
		util.insertOne("items", new Document("n", 9).append("name", "a.b*c"));
		// Each case is mode, text and the expected n values in ascending order. "item3" and "ITEM"
		// matching "Item…" show that case is ignored. ".b*" finding only "a.b*c" shows the text is
		// matched literally. Complete "item" finding nothing shows that complete means the whole
		// name.
		String[][] cases = { { "complete", "item3", "3" }, { "left", "ITEM", "1234567" }, { "right", "m5", "5" },
				{ "vague", "tem2", "2" }, { "vague", ".b*", "9" }, { "complete", "item", "" } };
		for (String[] c : cases) {
			List<String> found = util.find("items", new Document("name", util.queryPattern(c[1], c[0])), new Document("n", 1));
			assertEquals(c[0] + " " + c[1], c[2], ns(found));
		}
		// An unknown mode gives null.
		assertNull(util.queryPattern("x", "other"));
		assertEquals("{\"rows\":[{\"a\":1},{\"b\":2}]}", util.praseJsonObject("rows", Arrays.asList("{\"a\":1}", "{\"b\":2}")).toString());
		// A null list gives an empty rows array.
		assertEquals("{\"rows\":[]}", util.praseJsonObject("rows", null).toString());
	}
}
