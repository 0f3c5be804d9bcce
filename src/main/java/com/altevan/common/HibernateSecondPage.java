/*
 * Overrides only the session source, so every HibernatePage query runs on the second database.
 */
package com.altevan.common;

import org.hibernate.Session;

/**
 * 与HibernatePage相同的查询，使用第二数据库
 */
public class HibernateSecondPage extends HibernatePage {

	@Override
	protected Session openSession() {
		return HibernateSessionFactory.getSecondSession();
	}
}
