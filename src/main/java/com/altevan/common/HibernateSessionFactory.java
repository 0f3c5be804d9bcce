/*
 * Builds each SessionFactory lazily on the first request and reuses it afterwards. The
 * synchronized methods keep two threads from building one factory twice. Settings come from the
 * InitListener base data map when it has entries, otherwise from SysConfig.
 */
package com.altevan.common;

import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;

/**
 * Hibernate会话工厂：第一数据库读取 /hibernate.cfg.xml，连接参数取自系统配置；
 * 第二数据库读取 hibernateCfg2 配置项指定的文件。每次调用返回新会话，由调用方关闭。
 */
public class HibernateSessionFactory {

	private static SessionFactory sessionFactory;
	private static SessionFactory secondSessionFactory;

	/**
	 * 第一数据库会话
	 */
	public static synchronized Session getSession() {
		if (sessionFactory == null) {
			Configuration configuration = new Configuration().configure("/hibernate.cfg.xml");
			Map<String, String> baseDataMap = InitListener.getBaseDataMap();
			// A non-empty base data map replaces the connection settings of hibernate.cfg.xml. A
			// null or empty map falls back to the DataBase section of sysConfig.ini.
			if (baseDataMap != null && baseDataMap.size() != 0) {
				configuration.setProperty(Environment.DRIVER, baseDataMap.get("driverName"));
				configuration.setProperty(Environment.URL, baseDataMap.get("dbUrl"));
				configuration.setProperty(Environment.USER, baseDataMap.get("userName"));
				configuration.setProperty(Environment.PASS, baseDataMap.get("passWord"));
			} else {
				configuration.setProperty(Environment.DRIVER, SysConfig.getDriverName());
				configuration.setProperty(Environment.URL, SysConfig.getDBUrl());
				configuration.setProperty(Environment.USER, SysConfig.getUserName());
				configuration.setProperty(Environment.PASS, SysConfig.getPassWord());
			}
			sessionFactory = configuration.buildSessionFactory();
		}
		// Each call returns a new session that the caller must close.
		return sessionFactory.openSession();
	}

	/**
	 * 第二数据库会话
	 */
	public static synchronized Session getSecondSession() {
		if (secondSessionFactory == null) {
			Map<String, String> baseDataMap = InitListener.getBaseDataMap();
			String path;
			if (baseDataMap != null && baseDataMap.size() != 0) {
				path = baseDataMap.get("hibernateCfg2");
			} else {
				path = SysConfig.getConfigData("hibernateCfg2", "path");
			}
			// The path names a whole Hibernate config file; no connection properties are
			// overridden for this database.
			secondSessionFactory = new Configuration().configure(path).buildSessionFactory();
		}
		return secondSessionFactory.openSession();
	}
}
