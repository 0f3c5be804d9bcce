/*
 * Parses the INI file once, when the class loads, into a map from section name to key/value map,
 * and every getter reads from it. The DataBase getters are shortcuts for the first database's
 * connection settings.
 */
package com.altevan.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统配置：读取类路径下的 sysConfig.ini（[节]，键=值，以 ; 或 # 开头的行为注释）
 */
public class SysConfig {

	private static final String CONFIG_FILE = "/sysConfig.ini";
	/**
	 * Filled during class initialisation, so a read failure surfaces when SysConfig is first used.
	 */
	private static final Map<String, Map<String, String>> configData = load();

	private static Map<String, Map<String, String>> load() {
		Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();
		InputStream in = SysConfig.class.getResourceAsStream(CONFIG_FILE);
		// A missing file gives an empty map, so every lookup returns null instead of failing.
		if (in == null) {
			return sections;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			Map<String, String> section = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int index = line.indexOf('=');
				// A header starts a new section. A repeated section name replaces the earlier map
				// and drops its keys.
				if (line.startsWith("[") && line.endsWith("]")) {
					section = new HashMap<String, String>();
					sections.put(line.substring(1, line.length() - 1).trim(), section);
				} else if (section != null && index > 0 && !line.startsWith(";") && !line.startsWith("#")) {
					section.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException("读取配置文件失败：" + CONFIG_FILE, e);
		}
		return sections;
	}

	/**
	 * 读取配置项
	 * @param section 节名
	 * @param key 键名
	 * @return 配置值，没有时为null
	 */
	public static String getConfigData(String section, String key) {
		Map<String, String> values = configData.get(section);
		return values == null ? null : values.get(key);
	}

	/**
	 * 读取配置项
	 * @param section 节名
	 * @param key 键名
	 * @param description 配置项说明，只用于标明该项
	 * @return 配置值，没有时为null
	 */
	public static String getConfigData(String section, String key, String description) {
		return getConfigData(section, key);
	}

	/** 第一数据库驱动 */
	public static String getDriverName() {
		return getConfigData("DataBase", "driverName");
	}

	/** 第一数据库连接地址 */
	public static String getDBUrl() {
		return getConfigData("DataBase", "dbUrl");
	}

	/** 第一数据库用户名 */
	public static String getUserName() {
		return getConfigData("DataBase", "userName");
	}

	/** 第一数据库密码 */
	public static String getPassWord() {
		return getConfigData("DataBase", "passWord");
	}
}
