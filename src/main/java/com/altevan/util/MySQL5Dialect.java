package com.altevan.util;

import org.hibernate.Hibernate;

public class MySQL5Dialect extends org.hibernate.dialect.MySQL5Dialect {
	public MySQL5Dialect() {
		// JDBC type -1 is Types.LONGVARCHAR. Such columns in native SQL results map to Hibernate's
		// string type.
		registerHibernateType(-1, Hibernate.STRING.getName());
	}
}
