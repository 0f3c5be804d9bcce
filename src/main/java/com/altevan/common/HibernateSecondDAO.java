/*
 * Runs native SQL, HQL and entity writes against sessions from
 * HibernateSessionFactory.getSecondSession(), and shapes the results as entity lists, Gson JSON or
 * cached JDBC rows. Read methods either open a session themselves or hand the query to a new
 * HibernateSecondPage for each call. Paged instance methods also store the total row count and
 * page count in this object's fields, where the getters can read them later; static methods leave
 * those fields untouched. Write methods each open their own session and transaction, roll back on
 * the exceptions they catch, rethrow them, and close the session in a finally block. A separate
 * helper builds a SQL date-range condition from two date strings.
 */
package com.altevan.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.jdbc.Work;

public class HibernateSecondDAO {
	/**
	 * Total matching rows from the latest paged call on this instance; each paged method
	 * overwrites it together with pageCount, so read both through the getters right after the call
	 * and before reusing the instance.
	 */
	private int resultRows;
	/**
	 * Page count for that same paged call.
	 */
	private int pageCount;

	/**
	 * Runs strSql unpaged through a new HibernateSecondPage and wraps the rows as
	 * {"success":true,"message":"","data":[...]}; each row must be an Object[] whose column j is
	 * stored under parameterName[j], so parameterName may not be longer than a row.
	 */
	public static String selectSqlJson(String[] parameterName, String strSql)
			throws Exception {
		String jsonString = "";
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			List resultList = hibernatePage.selectSql(strSql);
			List<Object[]> list = resultList;
			JsonObject myJson = new JsonObject();
			JsonObject nowObject = new JsonObject();
			JsonArray itemsArray = new JsonArray();

			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < parameterName.length; j++) {
					// SQL NULL becomes an empty string and any other value its toString(), so
					// every property in the output is a JSON string.
					nowObject.addProperty(parameterName[j],
							list.get(i)[j] == null ? "" : list.get(i)[j]
									.toString());
				}
				itemsArray.add(nowObject);
				// A fresh object is needed after each add; otherwise every array element would be
				// the same instance holding the last row.
				nowObject = new JsonObject();
			}

			myJson.addProperty("success", true);
			myJson.addProperty("message", "");
			myJson.add("data", itemsArray);
			jsonString = myJson.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return jsonString;

	}

	/**
	 * Data, row count and page count all come from one HibernateSecondPage instance, and pageNo is
	 * echoed back exactly as passed, even if it is out of range.
	 */
	public String selectSqlJson(String[] parameterName, String strSql,
			int pageNo, int pageSize) throws Exception {
		String jsonString = "";
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			List resultList = hibernatePage.selectSql(strSql, pageNo, pageSize);
			this.resultRows = hibernatePage
					.selectRowsBySql(strSql, pageSize);
			// Read from the same page object right after the count call, then kept in this DAO's
			// field for getPageCount().
			this.pageCount = hibernatePage.getPageCount();
			List<Object[]> list = resultList;
			JsonObject myJson = new JsonObject();
			JsonObject nowObject = new JsonObject();
			JsonArray itemsArray = new JsonArray();

			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < parameterName.length; j++) {
					nowObject.addProperty(parameterName[j],
							list.get(i)[j] == null ? "" : list.get(i)[j]
									.toString());
				}
				itemsArray.add(nowObject);
				nowObject = new JsonObject();
			}

			myJson.addProperty("success", true);
			myJson.addProperty("message", "");
			myJson.addProperty("resultRows", this.resultRows);
			myJson.addProperty("pageCount", this.pageCount);
			myJson.addProperty("pageNo", pageNo);
			myJson.add("data", itemsArray);
			jsonString = myJson.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return jsonString;

	}

	/**
	 * Same as the previous overload, but binds paramList into both the data query and the count
	 * query so that both see the same filter.
	 */
	public String selectSqlJson(String[] parameterName, String strSql,
			int pageNo, int pageSize, List paramList) throws Exception {
		String jsonString = "";
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			List resultList = hibernatePage.selectSql(strSql, pageNo, pageSize,
					paramList);
			this.resultRows = hibernatePage.selectRowsBySql(strSql, pageSize,
					paramList);
			this.pageCount = hibernatePage.getPageCount();
			List<Object[]> list = resultList;
			JsonObject myJson = new JsonObject();
			JsonObject nowObject = new JsonObject();
			JsonArray itemsArray = new JsonArray();

			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < parameterName.length; j++) {
					nowObject.addProperty(parameterName[j],
							list.get(i)[j] == null ? "" : list.get(i)[j]
									.toString());
				}
				itemsArray.add(nowObject);
				nowObject = new JsonObject();
			}

			myJson.addProperty("success", true);
			myJson.addProperty("message", "");
			myJson.addProperty("resultRows", this.resultRows);
			myJson.addProperty("pageCount", this.pageCount);
			myJson.addProperty("pageNo", pageNo);
			myJson.add("data", itemsArray);
			jsonString = myJson.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return jsonString;

	}

	/**
	 * Maps each native SQL row onto the entity class obj in a fresh session, which is closed
	 * whether the query succeeds or throws.
	 */
	public static List findBySqlStars(String queryString, Class obj)
			throws Exception {
		Session session = HibernateSessionFactory.getSecondSession();
		try {
			List resultList = session.createSQLQuery(queryString).addEntity(obj)
					.list();
			return resultList;
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		} finally {
			session.close();
		}
	}

	public List findBySqlStars(String queryString, Class obj, int pageNo,
			int pageSize) throws Exception {
		Session session = HibernateSessionFactory.getSecondSession();
		// Page numbers below 1 are clamped, so pageNo 0 or -5 both return the first page.
		if (pageNo <= 0) {
			pageNo = 1;
		}
		try {
			SQLQuery sql = session.createSQLQuery(queryString);
			// The offset is (pageNo - 1) * pageSize; for example, pageNo 3 with pageSize 10 skips
			// 20 rows and returns rows 21 to 30.
			sql.setFirstResult((pageNo - 1) * pageSize);
			sql.setMaxResults(pageSize);
			List resultList = sql.addEntity(obj).list();
			// 得到命中行数
			String realSql = "select count(*) from (" + queryString
					+ ") as baserecord";
			// The count runs on the same open session as the data query, before the finally block
			// closes it.
			sql = session.createSQLQuery(realSql);
			List pages = sql.list();
			// The count arrives as whatever numeric type the driver returns, so it is read through
			// toString and parsed rather than cast.
			this.resultRows = Integer.parseInt(pages.get(0).toString());
			// Ceiling division: 45 rows with pageSize 10 gives 45 % 10 = 5, so 4 + 1 = 5 pages,
			// while 40 rows gives exactly 4. pageSize must be positive, because 0 makes the modulo
			// throw ArithmeticException.
			if (resultRows % pageSize == 0) {
				this.pageCount = this.resultRows / pageSize;
			} else {
				this.pageCount = this.resultRows / pageSize + 1;
			}
			return resultList;
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		} finally {
			session.close();
		}
	}

	public List findBySqlStars(String queryString, Class obj, int pageNo,
			int pageSize, List paramList) throws Exception {
		Session session = HibernateSessionFactory.getSecondSession();
		if (pageNo <= 0) {
			pageNo = 1;
		}
		try {
			SQLQuery sql = session.createSQLQuery(queryString);
			for (int i = 0; i < paramList.size(); i++) {
				// Each value becomes a LIKE pattern, so "abc" binds as "%abc%", at positional
				// placeholder i counted from 0; paramList must match the query's placeholders in
				// count and order.
				sql.setParameter(i, "%" + paramList.get(i) + "%");
			}
			sql.setFirstResult((pageNo - 1) * pageSize);
			sql.setMaxResults(pageSize);
			List resultList = sql.addEntity(obj).list();

			// 得到命中行数
			String realSql = "select count(*) from (" + queryString
					+ ") as baserecord";
			sql = session.createSQLQuery(realSql);
			// the count query wraps the same placeholders, so bind them again
			for (int i = 0; i < paramList.size(); i++) {
				sql.setParameter(i, "%" + paramList.get(i) + "%");
			}
			List pages = sql.list();
			this.resultRows = Integer.parseInt(pages.get(0).toString());
			if (resultRows % pageSize == 0) {
				this.pageCount = this.resultRows / pageSize;
			} else {
				this.pageCount = this.resultRows / pageSize + 1;
			}
			return resultList;
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		} finally {
			session.close();
		}
	}

	/**
	 * Maps rows to obj without paging through HibernateSecondPage; exceptions are printed and
	 * rethrown unchanged.
	 */
	public static List findBySql(String queryString, Class obj)
			throws Exception {
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			List resultList = hibernatePage.selectSql(queryString, obj);
			return resultList;
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		}
	}

	/**
	 * Paged entity query whose row count is taken over the same queryString and pageSize.
	 */
	public List findBySql(String queryString, Class obj, int pageNo,
			int pageSize) throws Exception {
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			List resultList = hibernatePage.selectSql(queryString, pageNo,
					pageSize, obj);
			this.resultRows = hibernatePage.selectRowsBySql(queryString,
					pageSize);
			this.pageCount = hibernatePage.getPageCount();
			return resultList;
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		}
	}

	public List findBySql(String queryString, Class obj, int pageNo,
			int pageSize, List paramList) throws Exception {
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			List resultList = hibernatePage.selectSql(queryString, pageNo,
					pageSize, obj, paramList);
			this.resultRows = hibernatePage.selectRowsBySql(queryString,
					pageSize, paramList);
			this.pageCount = hibernatePage.getPageCount();
			return resultList;
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		}
	}

	public static List findBySql(String queryString, Class obj, List paramList)
			throws Exception {
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			List resultList = hibernatePage.selectSql(queryString, obj,
					paramList);
			return resultList;
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		}
	}

	/**
	 * The data query runs queryString as given, and orderString alone goes to the row count, so
	 * the two strings must select the same rows for resultRows and pageCount to describe this
	 * page's result.
	 */
	public List findBySql(String queryString, String orderString, Class obj,
			int pageNo, int pageSize) throws Exception {
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			List resultList = hibernatePage.selectSql(queryString, pageNo,
					pageSize, obj);
			this.resultRows = hibernatePage.selectRowsBySql(orderString,
					pageSize);
			this.pageCount = hibernatePage.getPageCount();
			return resultList;
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		}
	}

	/**
	 * Same split as the previous overload, with paramList bound into both calls.
	 */
	public List findBySql(String queryString, String orderString, Class obj,
			int pageNo, int pageSize, List paramList) throws Exception {
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			List resultList = hibernatePage.selectSql(queryString, pageNo,
					pageSize, obj, paramList);
			this.resultRows = hibernatePage.selectRowsBySql(orderString,
					pageSize, paramList);
			this.pageCount = hibernatePage.getPageCount();
			return resultList;
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		}
	}

	/**
	 * Unpaged raw SQL with no entity mapping, delegated to HibernateSecondPage.
	 */
	public static List findBySql(String queryString) throws Exception {
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			List resultList = hibernatePage.selectSql(queryString);
			return resultList;
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		}
	}

	public List findBySql(String queryString, int pageNo, int pageSize)
			throws Exception {
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			List resultList = hibernatePage.selectSql(queryString, pageNo,
					pageSize);
			this.resultRows = hibernatePage.selectRowsBySql(queryString,
					pageSize);
			this.pageCount = hibernatePage.getPageCount();
			return resultList;
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		}
	}

	public List findBySql(String queryString, int pageNo, int pageSize,
			List paramList) throws Exception {
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			List resultList = hibernatePage.selectSql(queryString, pageNo,
					pageSize, paramList);
			this.resultRows = hibernatePage.selectRowsBySql(queryString,
					pageSize, paramList);
			this.pageCount = hibernatePage.getPageCount();
			return resultList;
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		}
	}

	/**
	 * 增加对排序的支持
	 */
	public List findBySql(String queryString, String orderbySql, int pageNo,
			int pageSize) throws Exception {
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			// orderbySql is concatenated with no separator, so it must carry its own leading
			// space; it is left out of the count call, because ordering does not change how many
			// rows match.
			List resultList = hibernatePage.selectSql(queryString + orderbySql,
					pageNo, pageSize);
			this.resultRows = hibernatePage.selectRowsBySql(queryString,
					pageSize);
			this.pageCount = hibernatePage.getPageCount();
			return resultList;
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		}
	}

	/**
	 * 增加对排序的支持
	 */
	public List findBySql(String queryString, String orderbySql, int pageNo,
			int pageSize, List paramList) throws Exception {
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			// As in the previous overload, the ordering reaches only the data query, while
			// paramList is bound in both.
			List resultList = hibernatePage.selectSql(queryString + orderbySql,
					pageNo, pageSize, paramList);
			this.resultRows = hibernatePage.selectRowsBySql(queryString,
					pageSize, paramList);
			this.pageCount = hibernatePage.getPageCount();
			return resultList;
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		}
	}

	/**
	 * Two-entity native query, with each entity class paired with the SQL alias passed next to it.
	 */
	public static List findBySql(String queryString, Class obj1, String alias1,
			Class obj2, String alias2) throws Exception {
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			List resultList = hibernatePage.selectSql(queryString, obj1,
					alias1, obj2, alias2);
			return resultList;
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		}
	}

	public List findBySql(String queryString, Class obj1, String alias1,
			Class obj2, String alias2, int pageNo, int pageSize,
			String countSql) throws Exception {
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			List resultList = hibernatePage.selectSql(queryString, pageNo,
					pageSize, obj1, alias1, obj2, alias2);
			// The total comes from the caller's countSql rather than from queryString, so countSql
			// must count the same rows that the joined query pages through.
			this.resultRows = hibernatePage.selectRowsBySql(countSql, pageSize);
			this.pageCount = hibernatePage.getPageCount();
			return resultList;
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		}
	}

	/**
	 * Runs HQL rather than native SQL, delegated to HibernateSecondPage.
	 */
	public static List findByHql(String queryString) throws Exception {
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			List resultList = hibernatePage.selectHql(queryString);
			return resultList;
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		}
	}

	/**
	 * Looks up one row by primary key; session.get returns null when no row exists, and any object
	 * found is detached once the session closes.
	 */
	public static Object findById(Class className, Integer id) throws Exception {
		Session session = HibernateSessionFactory.getSecondSession();
		try {
			return session.get(className, id);
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		} finally {
			session.close();
		}
	}

	public static Object findOneBySql(String queryString, Class obj)
			throws Exception {
		try {
			HibernateSecondPage hibernatePage = new HibernateSecondPage();
			List resultList = hibernatePage.selectSql(queryString, obj);
			// Returns the first mapped row, or null when the result is null or empty; any further
			// rows are ignored.
			if (resultList != null && resultList.size() > 0) {
				return resultList.get(0);
			} else {
				return null;
			}
		} catch (Exception re) {
			re.printStackTrace();
			throw re;
		}
	}

	/**
	 * Copies myObj's state onto a persistent instance in one transaction and returns that
	 * instance; myObj itself does not become persistent.
	 */
	public static Object merge(Object myObj) throws Exception {
		Session session = HibernateSessionFactory.getSecondSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			Object merged = session.merge(myObj);
			tx.commit();
			return merged;
		} catch (Exception re) {
			if (tx != null) {
				tx.rollback();
			}
			re.printStackTrace();
			throw re;
		} finally {
			session.close();
		}
	}

	/**
	 * Merges every element in a single transaction, so one failure rolls back all of them; a
	 * normal return is always 0, and failures arrive as the rethrown exception.
	 */
	public static int mergeList(List<Object> myObj) throws Exception {
		Session session = HibernateSessionFactory.getSecondSession();
		int result = 0;
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			for (int i = 0; i < myObj.size(); i++) {
				session.merge(myObj.get(i));
			}
			tx.commit();
			result = 0;
		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}
			e.printStackTrace();
			result = 1;
			throw e;
		} finally {
			session.close();
		}
		return result;

	}

	/**
	 * Entity merges run first and the raw SQL statements after them, all in one transaction; empty
	 * strings are skipped, but a null entry throws on equals and rolls everything back.
	 */
	public static int mergeList(List<Object> myObj, List<String> sqlList)
			throws Exception {
		Session session = HibernateSessionFactory.getSecondSession();
		int result = 0;
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			for (int i = 0; i < myObj.size(); i++) {
				session.merge(myObj.get(i));
			}
			for (int i = 0; i < sqlList.size(); i++) {
				if(!sqlList.get(i).equals("")){
					Query queryObject = session.createSQLQuery(sqlList.get(i));
					queryObject.executeUpdate();
				}
			}
			tx.commit();
			result = 0;
		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}
			e.printStackTrace();
			result = 1;
			throw e;
		} finally {
			session.close();
		}
		return result;

	}

	/**
	 * Each entry's value chooses the operation for its key: "merge", "delete" or "save"; any other
	 * value is ignored. All operations run in one transaction in the map's iteration order, so
	 * pass an ordered map such as LinkedHashMap when the order matters.
	 */
	public static int operateList(Map<Object, String> instanceOperate)
			throws Exception {
		Session session = HibernateSessionFactory.getSecondSession();
		int result = 0;
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			for (Map.Entry<Object, String> entry : instanceOperate.entrySet()) {
				if (entry.getValue().equals("merge")) {
					session.merge(entry.getKey());
					continue;
				}
				if (entry.getValue().equals("delete")) {
					session.delete(entry.getKey());
					continue;
				}
				if (entry.getValue().equals("save")) {
					session.save(entry.getKey());
					continue;
				}
			}
			tx.commit();
			result = 0;
		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}
			e.printStackTrace();
			result = 1;
			throw e;
		} finally {
			session.close();
		}
		return result;

	}

	/**
	 * Returns the identifier Hibernate assigns on save, committed in this call's own transaction.
	 */
	public static Object save(Object myObj) throws Exception {
		Session session = HibernateSessionFactory.getSecondSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			Object id = session.save(myObj);
			tx.commit();
			return id;
		} catch (Exception re) {
			if (tx != null) {
				tx.rollback();
			}
			re.printStackTrace();
			throw re;
		} finally {
			session.close();
		}
	}

	public static void delete(Object myObj) throws Exception {
		Session session = HibernateSessionFactory.getSecondSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			session.delete(myObj);
			tx.commit();
		} catch (Exception re) {
			if (tx != null) {
				tx.rollback();
			}
			re.printStackTrace();
			throw re;
		} finally {
			session.close();
		}
	}

	/**
	 * Reattaches a detached object and writes it in its own transaction; a normal return is always
	 * 0.
	 */
	public static int update(Object myObj) throws Exception {
		Session session = HibernateSessionFactory.getSecondSession();
		int result = 0;
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			session.update(myObj);
			tx.commit();
			result = 0;
		} catch (Exception re) {
			if (tx != null) {
				tx.rollback();
			}
			re.printStackTrace();
			result = 1;
			throw re;
		} finally {
			session.close();
		}
		return result;
	}

	/**
	 * Builds a condition of the form " (col>'start 00:00:00.000') AND (col<'end 23:59:59.999') ",
	 * with dbTime inserted as the column; both comparisons are strict, and dbTime is placed into
	 * the text exactly as given.
	 */
	public static String getTimeRanges(String startTime, String endTime,
			String dbTime) {
		SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
		myFormat.setLenient(false);
		// An empty start falls back to a fixed default date and an empty end falls back to today;
		// a null argument throws NullPointerException here.
		if (startTime.length() < 1) {
			startTime = "2016-01-01";
		}
		if (endTime.length() < 1) {
			endTime = myFormat.format(Calendar.getInstance().getTime());
		}
		// Reformatting through the strict format normalises each date, so a single-digit month or
		// day comes back zero-padded, and an impossible value such as month 13 is rejected.
		startTime = toDateString(myFormat, startTime);
		endTime = toDateString(myFormat, endTime);

		return " (" + dbTime + ">'" + startTime + " 00:00:00.000')"
				+ " AND (" + dbTime + "<'" + endTime + " 23:59:59.999') ";
	}

	/**
	 * Trims the value, parses it with the non-lenient format and formats it again; a
	 * ParseException becomes an IllegalArgumentException that names the rejected value.
	 */
	private static String toDateString(SimpleDateFormat format, String value) {
		try {
			return format.format(format.parse(value.trim()));
		} catch (ParseException e) {
			throw new IllegalArgumentException("Invalid date: " + value, e);
		}
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getResultRows() {
		return resultRows;
	}

	public void setResultRows(int resultRows) {
		this.resultRows = resultRows;
	}

	/**
	 * Executes one statement on the session's raw JDBC connection inside a transaction; the
	 * statement is closed in finally even if executeUpdate throws.
	 */
	public static void batchBySql(final String sqlString) throws Exception {
		Session session = HibernateSessionFactory.getSecondSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			Work work = new Work() {
				public void execute(Connection connection)
						throws SQLException {
					PreparedStatement stmt = connection
							.prepareStatement(sqlString);
					try {
						stmt.executeUpdate();
					} finally {
						stmt.close();
					}
				}
			};
			session.doWork(work);
			tx.commit();
		} catch (RuntimeException re) {
			if (tx != null) {
				tx.rollback();
			}
			throw re;
		} finally {
			session.close();
		}
	}

	/**
	 * Returns the affected-row count of one native update, committed in its own transaction.
	 */
	public static int executeBySql(final String queryString) throws Exception {
		int iResult = -1;
		Session session = HibernateSessionFactory.getSecondSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			SQLQuery queryObject = session.createSQLQuery(queryString);
			iResult = queryObject.executeUpdate();
			tx.commit();
		} catch (RuntimeException re) {
			if (tx != null) {
				tx.rollback();
			}
			throw re;
		} finally {
			session.close();
		}
		return iResult;
	}

	/**
	 * 在一个事务中执行多条sql更新语句，发生异常则全部回滚
	 */
	public static int executeSqlList(List<String> list) throws Exception {
		// Returns the row count of the last non-empty statement executed, or -1 when the list is
		// empty or holds only empty strings; earlier counts are overwritten.
		Session session = HibernateSessionFactory.getSecondSession();
		int iResult = -1;
		Transaction tx = null;
		try {
			tx = session.beginTransaction();

			for (int i = 0; i < list.size(); i++) {
				if(!list.get(i).equals("")){
					Query queryObject = session.createSQLQuery(list
							.get(i));
					iResult = queryObject.executeUpdate();
				}
			}
			tx.commit();
		} catch (HibernateException e) {
			// Any HibernateException rolls back every statement the loop has already run.
			if (tx != null) {
				tx.rollback();
			}
			e.printStackTrace();
			throw e;
		} finally {
			session.close();
		}
		return iResult;
	}

    /**
     * 以ResultSet格式返回
     */
	public static ResultSet findResultSetBySql(final String sqlString) throws Exception {
		// Connection and statement are declared outside the try so that the finally block can
		// close them, along with the session, on every path.
		Connection c = null;
		PreparedStatement ps = null;
		Session session = HibernateSessionFactory.getSecondSession();
		try {
			c = session.connection();
			ps = c.prepareStatement(sqlString);
	        ResultSet rs = ps.executeQuery();
			// 复制为离线结果集，连接关闭后仍可读取
			CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
			crs.populate(rs);
			return crs;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if (c != null) {
				c.close();
			}
			if (ps != null) {
				ps.close();
			}
			session.close();
		}
	}
	
	/**
     * 以JsonArray格式返回
     */
	public static JsonArray findBySqlResultSetJson(final String sqlString) throws Exception {
		// Builds one JsonObject per row, keyed by column label, with every value read as a string.
		Connection c = null;
		PreparedStatement ps = null;
		Session session = HibernateSessionFactory.getSecondSession();
		try {
			c = session.connection();
			ps = c.prepareStatement(sqlString);
	        ResultSet rs = ps.executeQuery();
	        JsonArray array = new JsonArray();
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            while (rs.next()) {
                JsonObject jsonObj = new JsonObject();
                for (int i = 1; i <= columnCount; i++) {
                    String columnName = metaData.getColumnLabel(i);
                    // The value is looked up by label rather than by index i, so columns that
                    // share a label collapse into one key holding the first matching column's
                    // value; SQL NULL becomes JSON null, unlike the empty string that
                    // selectSqlJson writes.
                    String value = rs.getString(columnName);
                    jsonObj.addProperty(columnName, value);
                }
                array.add(jsonObj);
            }
	        return array;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if (c != null) {
				c.close();
			}
			if (ps != null) {
				ps.close();
			}
			session.close();
		}
	}

}
