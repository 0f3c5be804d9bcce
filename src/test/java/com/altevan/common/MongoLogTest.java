/*
 * Checks that MongoLog writes login and operation logs to MongoDB collections through a
 * MongoStandIn server. When that server is stopped or started with another password, the logs fall
 * back to the loginLog and operation SQL tables. setUp starts a server accepting the password
 * backend and empties both SQL tables, so fallback checks see only rows the test wrote. The shared
 * request carries both a remote address and an x-forwarded-for header.
 */
package com.altevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.altevan.stubs.MongoStandIn;
import com.altevan.util.MongoUtil;
import com.altevan.util.MongoUtilTest;

/** 登录、操作日志写入MongoDB替身；替身停止或密码不符时由AddLog写入SQL表 */
public class MongoLogTest {

	private MongoStandIn mongo;
	private MockHttpServletRequest request = new MockHttpServletRequest();

	@Before
	public void setUp() throws Exception {
		// The argument is the password the server accepts, and "backend" lets MongoLog's writes
		// through.
		mongo = MongoUtilTest.start("backend");
		HibernateDAO.executeBySql("delete from loginLog");
		HibernateDAO.executeBySql("delete from operation");
		request.setRemoteAddr("10.0.0.9");
		request.addHeader("x-forwarded-for", "203.0.113.5");
	}

	@After
	public void tearDown() {
		mongo.stop();
	}

	private Document last(String collection) throws Exception {
		// Sorting on _id descending puts the newest document first; the JSON strings that findAll
		// returns are parsed back into a Document.
		List<String> docs = MongoUtil.getMongoUtilInstance().findAll(collection, new Document("_id", -1));
		return Document.parse(docs.get(0));
	}

	private static void assertTime(String time) {
		// Times are stored as yyyy/MM/dd HH:mm:ss text.
		assertTrue(time, time.matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
	}

	@Test
	public void theFourLogsGoToTheirCollections() throws Exception {
		assertTrue(MongoLog.addLoginLog("zhang", "张三", "t1", 1, request, "c1", "d1", "co1"));
		Document login = last("loginLog");
		// The logged IP is the x-forwarded-for value, not the remote address.
		assertEquals("zhang|张三|t1|1|203.0.113.5|c1|d1|co1", login.get("userName") + "|" + login.get("realName") + "|" + login.get("typeId") + "|"
				+ login.get("loginType") + "|" + login.get("loginIp") + "|" + login.get("cityId") + "|" + login.get("cantonId") + "|" + login.get("companyId"));
		assertTime(login.getString("loginTime"));
		// Without a collection argument the login goes to loginLog; with one, it goes to the named
		// collection, here appLogin.
		assertTrue(MongoLog.addLoginLog("appLogin", "li", "李四", "Firefox", 2, request, "c2", "d2", "co2"));
		assertEquals("Firefox|2", last("appLogin").get("browserType") + "|" + last("appLogin").get("loginType"));
		assertTrue(MongoLog.addOperateLog("zhang", "张三", "co1", "删除订单1", "删除"));
		Document operation = last("operation");
		assertEquals("zhang|co1|删除|删除订单1", operation.get("userName") + "|" + operation.get("companyId") + "|" + operation.get("operationType") + "|" + operation.get("operationContent"));
		assertTime(operation.getString("operationTime"));
		assertTrue(MongoLog.addOperateLog("appOperation", "li", "李四", "co2", "导出", "查询"));
		assertEquals("导出|查询", last("appOperation").get("operationContent") + "|" + last("appOperation").get("operationType"));
		// Successful Mongo writes leave both SQL tables empty.
		assertEquals(0, HibernateDAO.findBySql("select id from loginLog union all select id from operation").size());
	}

	private String rows(String sql) throws Exception {
		StringBuilder rows = new StringBuilder();
		for (Object row : HibernateDAO.findBySql(sql)) {
			rows.append(Arrays.toString((Object[]) row));
		}
		return rows.toString();
	}

	@Test
	public void whenMongoRefusesTheLoginEachLogLandsInTheSqlTables() throws Exception {
		mongo.stop();
		mongo = MongoUtilTest.start("other password");
		// With the wrong password each call returns false, yet the log is still written to SQL.
		assertFalse(MongoLog.addLoginLog("zhang", "张三", "t1", 1, request, "c1", "d1", "co1"));
		assertFalse(MongoLog.addLoginLog("appLogin", "li", "李'四", "Firefox", 2, request, "c2", "d2", "co2"));
		assertFalse(MongoLog.addOperateLog("zhang", "张三", "co1", "删除订单1", "删除"));
		assertFalse(MongoLog.addOperateLog("appOperation", "li", "李'四", "co2", "导出", "查询"));
		// The quote in 李'四 is stored intact.
		assertEquals("[zhang, 张三, co1, 1, 203.0.113.5][li, 李'四, Firefox, 2, 203.0.113.5]",
				rows("select userName,realName,companyId,loginType,loginIp from loginLog order by id"));
		assertEquals("[zhang, 张三, co1, 删除, 删除订单1][li, 李'四, co2, 查询, 导出]",
				rows("select userName,realName,companyId,operationType,operationContent from operation order by id"));
		// Strips the brackets from the one-column row so only the time text is matched.
		assertTime(rows("select operationTime from operation where id=(select max(id) from operation)").replaceAll("[\\[\\]]", ""));
	}

	@Test
	public void whenMongoIsDownTheLogLandsInTheSqlTable() throws Exception {
		mongo.stop();
		// A stopped server also gives false and a SQL row.
		assertFalse(MongoLog.addOperateLog("wang", "王五", "co3", "登录失败", "登录"));
		assertEquals("[wang, 登录失败]", rows("select userName,operationContent from operation"));
	}

	@Test
	public void theIpComesFromTheFirstUsableHeader() {
		MockHttpServletRequest plain = new MockHttpServletRequest();
		plain.setRemoteAddr("10.0.0.1");
		// With no proxy header the remote address is used.
		assertEquals("10.0.0.1", MongoLog.getIpAddr(plain));
		plain.addHeader("WL-Proxy-Client-IP", "10.0.0.3");
		assertEquals("10.0.0.3", MongoLog.getIpAddr(plain));
		plain.addHeader("Proxy-Client-IP", "10.0.0.2");
		// Proxy-Client-IP takes precedence over WL-Proxy-Client-IP.
		assertEquals("10.0.0.2", MongoLog.getIpAddr(plain));
		plain.addHeader("x-forwarded-for", "unknown");
		// An "unknown" x-forwarded-for is skipped, so the next header is used.
		assertEquals("10.0.0.2", MongoLog.getIpAddr(plain));
		// A real x-forwarded-for value wins over the remote address.
		assertEquals("203.0.113.5", MongoLog.getIpAddr(request));
	}
}
