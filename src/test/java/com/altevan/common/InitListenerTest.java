/*
 * Checks that starting InitListener fills a shared static map from every configuration setting. It
 * also checks that SysConfig reads a setting with or without a description argument. Finally, it
 * checks that JdbcConnect takes its driver from that map when the map holds one.
 */
package com.altevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletContextEvent;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

public class InitListenerTest {

	@After
	public void tearDown() {
		// Clearing the static map keeps values placed by one test from reaching the next.
		InitListener.setBaseDataMap(null);
	}

	@Test
	public void startUpFillsTheSharedMapFromEverySetting() {
		new InitListener().contextInitialized(new ServletContextEvent(new MockServletContext()));
		Map<String, String> map = InitListener.getBaseDataMap();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			assertNotNull(entry.getKey(), entry.getValue());
		}
		// 50 settings are expected, none with a null value.
		assertEquals(50, map.size());
		assertEquals(SysConfig.getDBUrl(), map.get("dbUrl"));
		assertEquals("10", map.get("pageSize"));
		assertEquals("/hibernate2.cfg.xml", map.get("hibernateCfg2"));
		assertEquals("127.0.0.1:8089", map.get("endpoint"));
	}

	@Test
	public void settingsReadTheSameWithOrWithoutADescription() {
		assertEquals("com.mysql.jdbc.Driver", SysConfig.getDriverName());
		assertEquals("backend", SysConfig.getUserName());
		assertEquals("backend", SysConfig.getPassWord());
		assertEquals("2048", SysConfig.getConfigData("fileSize", "size", "上传文件大小"));
		// A setting with an empty value reads as "", while a missing key or section reads as null.
		assertEquals("", SysConfig.getConfigData("redis", "passWord"));
		assertEquals(null, SysConfig.getConfigData("fileSize", "missing"));
		assertEquals(null, SysConfig.getConfigData("missing", "size"));
	}

	@Test
	public void theConnectionComesFromTheSettingsFileWhenTheSharedMapIsEmpty() throws Exception {
		InitListener.setBaseDataMap(Collections.<String, String> emptyMap());
		Connection conn = JdbcConnect.getConnection();
		assertTrue(conn.isValid(1));
		conn.close();
		// A driver name in the map wins over the settings file, so the unknown class must raise
		// ClassNotFoundException.
		InitListener.setBaseDataMap(Collections.singletonMap("driverName", "no.such.Driver"));
		try {
			JdbcConnect.getConnection();
			org.junit.Assert.fail();
		} catch (ClassNotFoundException expected) {
		}
	}
}
