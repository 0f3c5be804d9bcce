/*
 * Shared fixtures for the database tests. reset rebuilds the five-row test_item table identically
 * on both databases, and ALL reads it back in id order. names turns query results of either shape
 * into a comma-separated name list, and json parses response text into a Gson object.
 */
package com.altevan.common;

import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 测试数据：两个数据库各建 test_item 表，按 id 依次为
 * apple 3 red, banana 5 yellow, cherry 7 (null), apricot 2 orange, blueberry 4 blue
 */
public class TestData {

	public static final String ALL = "select id,name,price,note from test_item order by id";

	public static void reset() throws Exception {
		// The shared settings map is reset along with the table, so tests that call reset start
		// without a map left by an earlier test.
		InitListener.setBaseDataMap(null);
		String[] sqls = { "drop table if exists test_item",
				"create table test_item(id int auto_increment primary key, name varchar(50), price int, note text)",
				"insert into test_item(name,price,note) values('apple',3,'red'),('banana',5,'yellow'),"
						+ "('cherry',7,null),('apricot',2,'orange'),('blueberry',4,'blue')" };
		// Each statement runs on both databases, so either DAO sees ids 1 to 5 in insertion order.
		for (String sql : sqls) {
			HibernateDAO.executeBySql(sql);
			HibernateSecondDAO.executeBySql(sql);
		}
	}

	/** 实体或Object[]行的名称列表 */
	public static String names(List<?> rows) {
		StringBuilder names = new StringBuilder();
		for (Object row : rows) {
			// An Object[] row must hold the name at index 1, as in ALL's id,name,price,note column
			// order.
			Object name = row instanceof Item ? ((Item) row).getName() : ((Object[]) row)[1];
			names.append(names.length() == 0 ? "" : ",").append(name);
		}
		return names.toString();
	}

	public static JsonObject json(String text) {
		return new JsonParser().parse(text).getAsJsonObject();
	}
}
