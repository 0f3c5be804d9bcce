/*
 * Runs native SQL and HQL on a session from openSession(), which a subclass can override to reach
 * another database. Every selectSql overload funnels into select(), which picks the row shape,
 * binds parameters and pages only when pageSize is above zero. selectRowsBySql counts the same SQL
 * and stores the page count, so call it before getPageCount(). Each call opens and closes its own
 * session.
 */
package com.altevan.common;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.transform.BasicTransformerAdapter;
import org.hibernate.transform.ResultTransformer;

import com.altevan.util.HtmlAjax;

/**
 * 原生Sql与HQL查询（第一数据库）。分页时页码小于1按第1页；参数按位置绑定为 "%值%"；
 * 记录数为 select count(*) from (sql) as baserecord，同时得出总页数（向上取整）。
 */
public class HibernatePage {

	/** 无实体的查询每行都返回Object[]，只有一列时也一样 */
	private static final ResultTransformer ROW_ARRAY = new BasicTransformerAdapter() {
		private static final long serialVersionUID = 1L;
	};

	/**
	 * Set only by selectRowsBySql and zero until then.
	 */
	private int pageCount;

	/** 打开会话，HibernateSecondPage改为第二数据库 */
	protected Session openSession() {
		return HibernateSessionFactory.getSession();
	}

	public List selectSql(String sql) {
		return select(sql, 0, 0, null, null, null, null, null);
	}

	public List selectSql(String sql, int pageNo, int pageSize) {
		return select(sql, pageNo, pageSize, null, null, null, null, null);
	}

	public List selectSql(String sql, int pageNo, int pageSize, List paramList) {
		return select(sql, pageNo, pageSize, paramList, null, null, null, null);
	}

	public List selectSql(String sql, Class obj) {
		return select(sql, 0, 0, null, obj, null, null, null);
	}

	public List selectSql(String sql, int pageNo, int pageSize, Class obj) {
		return select(sql, pageNo, pageSize, null, obj, null, null, null);
	}

	public List selectSql(String sql, int pageNo, int pageSize, Class obj, List paramList) {
		return select(sql, pageNo, pageSize, paramList, obj, null, null, null);
	}

	public List selectSql(String sql, Class obj, List paramList) {
		return select(sql, 0, 0, paramList, obj, null, null, null);
	}

	public List selectSql(String sql, Class obj1, String alias1, Class obj2, String alias2) {
		return select(sql, 0, 0, null, obj1, alias1, obj2, alias2);
	}

	public List selectSql(String sql, int pageNo, int pageSize, Class obj1, String alias1, Class obj2, String alias2) {
		return select(sql, pageNo, pageSize, null, obj1, alias1, obj2, alias2);
	}

	/**
	 * pageSize为0时不分页
	 */
	private List select(String sql, int pageNo, int pageSize, List paramList,
			Class obj1, String alias1, Class obj2, String alias2) {
		Session session = openSession();
		try {
			SQLQuery query = session.createSQLQuery(sql);
			// With no entity class, each row comes back as Object[] through ROW_ARRAY. One class
			// without an alias maps rows to that entity. With aliases, two entities are mapped per
			// row.
			if (obj1 == null) {
				query.setResultTransformer(ROW_ARRAY);
			} else if (alias1 == null) {
				query.addEntity(obj1);
			} else {
				query.addEntity(alias1, obj1).addEntity(alias2, obj2);
			}
			setParameters(query, paramList);
			if (pageSize > 0) {
				// Page numbers below 1 count as page 1. For example, pageNo 0 with pageSize 10
				// reads offsets 0-9, and pageNo 3 starts at offset 20.
				if (pageNo <= 0) {
					pageNo = 1;
				}
				query.setFirstResult((pageNo - 1) * pageSize);
				query.setMaxResults(pageSize);
			}
			return query.list();
		} finally {
			session.close();
		}
	}

	/**
	 * 查询记录数，并设置总页数
	 */
	public int selectRowsBySql(String sql, int pageSize) {
		return selectRowsBySql(sql, pageSize, null);
	}

	public int selectRowsBySql(String sql, int pageSize, List paramList) {
		Session session = openSession();
		try {
			// The whole query becomes a derived table, so its filters and positional parameters
			// apply unchanged to the count.
			Query query = session.createSQLQuery("select count(*) from (" + sql + ") as baserecord");
			setParameters(query, paramList);
			int resultRows = Integer.parseInt(query.uniqueResult().toString());
			// For example, 21 rows with pageSize 10 give 3 pages.
			pageCount = HtmlAjax.getPageCount(resultRows, pageSize);
			return resultRows;
		} finally {
			session.close();
		}
	}

	/**
	 * 执行HQL查询
	 */
	public List selectHql(String hql) {
		Session session = openSession();
		try {
			return session.createQuery(hql).list();
		} finally {
			session.close();
		}
	}

	private static void setParameters(Query query, List paramList) {
		if (paramList != null) {
			for (int i = 0; i < paramList.size(); i++) {
				// Positions start at 0 and each value is wrapped as %value%, so every parameter
				// suits a LIKE test; "ab" binds as "%ab%".
				query.setParameter(i, "%" + paramList.get(i) + "%");
			}
		}
	}

	public int getPageCount() {
		return pageCount;
	}
}
