package com.altevan.util;

import java.sql.Types;

import org.hibernate.Hibernate;

public class MySQL5Dialect extends org.hibernate.dialect.MySQL5Dialect {
	public MySQL5Dialect() {
		// LONGVARCHAR columns (TEXT) in native SQL results map to Hibernate's string type.
		registerHibernateType(Types.LONGVARCHAR, Hibernate.STRING.getName());
	}
}
