/*
 * Static JDBC helpers that open connections, build paging SQL for MySQL, SQL Server and Oracle,
 * run queries, updates, batched transactions and stored procedures, and release resources. A
 * caller usually gets a Connection from getConnection, passes it to a query or paging method,
 * reads the returned ResultSet, and then hands the result set, its statement and the connection to
 * closeAll. The query, paging and procedure methods leave everything they create open, so closing
 * it is the caller's job. executeUpdate and startTransaction instead borrow a connection from a
 * Hibernate session and close it themselves. Errors caught here are printed and rethrown, except
 * in startTransaction, which rolls back and rethrows without printing.
 */
package com.altevan.common;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class JdbcConnect {

	// Opens a connection from the loaded base data, falling back to SysConfig
	public static Connection getConnection() throws Exception {
		// Base data from InitListener wins; only a null or empty map sends the method to
		// SysConfig. A non-empty map must hold driverName, dbUrl, userName and passWord, because a
		// missing key passes null on to the driver lookup and the connect call.
		Map<String, String> baseDataMap = InitListener.getBaseDataMap();
		Connection conn = null;
		try {
			if (null != baseDataMap && baseDataMap.size() != 0) {
				// Loading the driver class by name lets drivers that register themselves on class
				// load become known to DriverManager before the connection is requested.
				Class.forName(baseDataMap.get("driverName"));
				conn = DriverManager.getConnection(baseDataMap.get("dbUrl"),
						baseDataMap.get("userName"),
						baseDataMap.get("passWord"));
			} else {
				Class.forName(SysConfig.getDriverName());
				conn = DriverManager.getConnection(SysConfig.getDBUrl(),
						SysConfig.getUserName(), SysConfig.getPassWord());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return conn;
	}

	// Releases the result set, statement and connection
	public static void closeAll(ResultSet rs, Statement st, Connection conn)
			throws Exception {
		// Resources close in reverse order of creation: result set, then statement, then
		// connection. An exception from one close is rethrown at once, so anything after it in
		// this order is left open.
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (st != null) {
				st.close();
				st = null;
			}
			if (conn != null) {
				conn.close();
				conn = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	// Releases the result set, prepared statement and connection
	public static void closeAll(ResultSet rs, PreparedStatement st,
			Connection conn) throws Exception {
		// Same order and early exit on failure as the Statement overload, for callers holding a
		// PreparedStatement.
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (st != null) {
				st.close();
				st = null;
			}
			if (conn != null) {
				conn.close();
				conn = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Runs the query on a statement the caller already owns. The caller must close both that
	 * statement and the returned result set.
	 */
	public static ResultSet executeSqlQuery(Statement stmt, String queryString)
			throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery(queryString);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return rs;
	}

	/**
	 * A new statement is prepared from conn and assigned only to the local pst parameter, so the
	 * caller's variable does not change. Close it through rs.getStatement().
	 */
	public static ResultSet executeSqlQuery(Connection conn,
			PreparedStatement pst, String queryString, List<String> paramList)
			throws Exception {
		ResultSet rs = null;
		try {
			pst = conn.prepareStatement(queryString);
			// JDBC placeholders are 1-based and the list is 0-based, hence i - 1. The value abc is
			// bound as %abc%. The list size must match the placeholder count, and a null list or a
			// null element throws NullPointerException.
			for (int i = 1; i < (paramList.size() + 1); i++) {
				// every parameter is bound as a LIKE pattern
				pst.setString(i, "%" + paramList.get(i - 1).toString() + "%");
			}
			rs = pst.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return rs;
	}

	// mysql sqlserver oracle
	public static ResultSet pageBySQL(String type, Connection conn,
			Statement stmt, String queryString, int pageNo, int pageSize)
			throws Exception {
		// Wraps queryString as a subquery and asks for page pageNo, counted from 1, of pageSize
		// rows. type must be exactly MySql, sqlServer or Oracle, matched case-sensitively; any
		// other value leaves pageSql empty. Example with pageNo 3 and pageSize 10: firstIndex is
		// 20, so MySQL gets limit 20,10, SQL Server gets top 10 where rownumber > 20, and Oracle
		// keeps ROWNUM <= 30 and then rn > 20. All three return rows 21 to 30.
		String pageSql = "";
		int firstIndex = 0;
		if (type.equals("MySql")) {
			firstIndex = (pageNo - 1) * pageSize;
			pageSql = "select a.* from (" + queryString + ") a limit "
					+ firstIndex + "," + pageSize;
		} else if (type.equals("sqlServer")) {
			firstIndex = (pageNo - 1) * pageSize;
			// Rows are numbered by a column named id, so the wrapped query must expose an id
			// column, and the page follows that column's order.
			pageSql = "select top " + pageSize
					+ " * from (select *,row_number() over( order by id ) as rownumber from("
					+ queryString + ") as aa ) as a where rownumber>"
					+ firstIndex;
		} else if (type.equals("Oracle")) {
			firstIndex = (pageNo - 1) * pageSize;
			// ROWNUM is assigned as rows are produced, so the upper bound is applied inside and
			// the lower bound is applied outside on the aliased rn. Filtering ROWNUM > firstIndex
			// directly would return no rows.
			pageSql = "select * from(select a.*,ROWNUM rn from(" + queryString
					+ ") a where ROWNUM<=(" + (firstIndex + pageSize)
					+ ")) where rn>" + firstIndex;
		}
		ResultSet rs = null;
		try {
			// The statement created here is not handed back through stmt; the caller reaches it
			// with rs.getStatement() to close it.
			stmt = conn.createStatement();
			rs = stmt.executeQuery(pageSql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return rs;
	}

	/**
	 * With loadType 0 the page is computed as in the plain overload. With loadType 1 the offset
	 * becomes pageSize and the row count becomes (pageNo - 1) * pageSize. For pageNo 3 and
	 * pageSize 10 that is limit 10,20, rows 11 to 30. Any other loadType leaves firstIndex at 0
	 * and pageSize unchanged, which gives the first pageSize rows.
	 */
	public static ResultSet pageBySQL(String type, Connection conn,
			Statement stmt, String queryString, int pageNo, int pageSize,
			int loadType) throws Exception {
		String pageSql = "";
		int firstIndex = 0;
		if (type.equals("MySql")) {
			if (loadType == 0) {
				firstIndex = (pageNo - 1) * pageSize;
			} else if (loadType == 1) {
				// firstIndex must take pageSize before pageSize is overwritten. Swapping these two
				// lines would change both numbers.
				firstIndex = pageSize;
				pageSize = (pageNo - 1) * pageSize;
			}
			pageSql = "select a.* from (" + queryString + ") a limit "
					+ firstIndex + "," + pageSize;
		} else if (type.equals("sqlServer")) {
			if (loadType == 0) {
				firstIndex = (pageNo - 1) * pageSize;
			} else if (loadType == 1) {
				firstIndex = pageSize;
				pageSize = (pageNo - 1) * pageSize;
			}
			pageSql = "select top "
					+ pageSize
					+ " * from (select * ,row_number() over( order by id ) as rownumber from("
					+ queryString + ") as aa ) as a where rownumber>"
					+ firstIndex;
		} else if (type.equals("Oracle")) {
			if (loadType == 0) {
				firstIndex = (pageNo - 1) * pageSize;
			} else if (loadType == 1) {
				firstIndex = pageSize;
				pageSize = (pageNo - 1) * pageSize;
			}
			// Oracle uses the adjusted numbers too: loadType 1, pageNo 3 and pageSize 10 give
			// ROWNUM <= 30 and rn > 10, rows 11 to 30.
			pageSql = "select * from(select a.*,ROWNUM rn from(" + queryString
					+ ") a where ROWNUM<=(" + (firstIndex + pageSize)
					+ ")) where rn>" + firstIndex;
		}
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(pageSql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return rs;
	}

	// mysql sqlserver oracle
	public static ResultSet pageBySQL(String type, Connection conn,
			PreparedStatement pst, String queryString, int pageNo,
			int pageSize, List<String> paramList) throws Exception {
		// Builds the same paging SQL as the plain Statement overload but runs it as a prepared
		// statement. The wrapper adds no placeholders, so the ones inside queryString keep their
		// order and still match paramList.
		String pageSql = "";
		if (type.equals("MySql")) {
			int firstIndex = (pageNo - 1) * pageSize;
			pageSql = "select a.* from (" + queryString + ") a limit "
					+ firstIndex + "," + pageSize;
		} else if (type.equals("sqlServer")) {
			int firstIndex = (pageNo - 1) * pageSize;
			pageSql = "select top " + pageSize
					+ " * from (select *,row_number() over( order by id ) as rownumber from("
					+ queryString + ") as aa ) as a where rownumber>"
					+ firstIndex;
		} else if (type.equals("Oracle")) {
			int firstIndex = (pageNo - 1) * pageSize;
			pageSql = "select * from(select a.*,ROWNUM rn from(" + queryString
					+ ") a where ROWNUM<=(" + (firstIndex + pageSize)
					+ ")) where rn>" + firstIndex;
		}
		ResultSet rs = null;
		try {
			// The prepared statement replaces pst only locally. Close it through rs.getStatement()
			// after reading the rows.
			pst = conn.prepareStatement(pageSql);
			// Binding happens after wrapping, and the page bounds are literals in the SQL, so only
			// the caller's own placeholders are counted here.
			for (int i = 1; i < (paramList.size() + 1); i++) {
				// every parameter is bound as a LIKE pattern
				pst.setString(i, "%" + paramList.get(i - 1).toString() + "%");
			}
			rs = pst.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return rs;
	}

	// mysql sqlserver oracle
	public static ResultSet pageBySQL(String type, Connection conn,
			PreparedStatement pst, String queryString, int pageNo,
			int pageSize, List<String> paramList, int loadType)
			throws Exception {
		// Combines the loadType adjustment with %value% binding. firstIndex and pageSize follow
		// the same rules as the Statement overload that takes loadType.
		String pageSql = "";
		int firstIndex = 0;
		if (type.equals("MySql")) {
			if (loadType == 0) {
				firstIndex = (pageNo - 1) * pageSize;
			} else if (loadType == 1) {
				firstIndex = pageSize;
				pageSize = (pageNo - 1) * pageSize;
			}
			pageSql = "select a.* from (" + queryString + ") a limit "
					+ firstIndex + "," + pageSize;
		} else if (type.equals("sqlServer")) {
			if (loadType == 0) {
				firstIndex = (pageNo - 1) * pageSize;
			} else if (loadType == 1) {
				firstIndex = pageSize;
				pageSize = (pageNo - 1) * pageSize;
			}
			pageSql = "select top "
					+ pageSize
					+ " * from (select *,row_number() over( order by id ) as rownumber from("
					+ queryString + ") as aa ) as a where rownumber>"
					+ firstIndex;
		} else if (type.equals("Oracle")) {
			if (loadType == 0) {
				firstIndex = (pageNo - 1) * pageSize;
			} else if (loadType == 1) {
				firstIndex = pageSize;
				pageSize = (pageNo - 1) * pageSize;
			}
			pageSql = "select * from(select a.*,ROWNUM rn from(" + queryString
					+ ") a where ROWNUM<=(" + (firstIndex + pageSize)
					+ ")) where rn>" + firstIndex;
		}
		ResultSet rs = null;
		try {
			pst = conn.prepareStatement(pageSql);
			for (int i = 1; i < (paramList.size() + 1); i++) {
				// every parameter is bound as a LIKE pattern
				pst.setString(i, "%" + paramList.get(i - 1).toString() + "%");
			}
			rs = pst.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return rs;
	}

	// mysql sqlserver oracle
	public static ResultSet pageBySQL(String type, Connection conn,
			Statement stmt, String queryString, String orderColumn,
			Boolean isAsc, int pageNo, int pageSize) throws Exception {
		// Sorts by orderColumn before paging: ascending when isAsc is true, descending otherwise.
		// A null isAsc throws NullPointerException on unboxing. orderColumn is placed into the SQL
		// text as a column of the wrapped query and must exist there.
		String pageSql = "";
		if (type.equals("MySql")) {
			int firstIndex = (pageNo - 1) * pageSize;
			if (isAsc) {
				// MySQL sorts and limits inside a, then sorts the page again as bb, because a
				// subquery's row order is not guaranteed to carry into the outer select. Example:
				// pageNo 2, pageSize 5, ascending gives limit 5,5, the sixth to tenth rows by
				// orderColumn.
				pageSql = "SELECT * FROM ( select a.* from (" + queryString
						+ ") a ORDER BY a." + orderColumn + " asc limit " + firstIndex + "," + pageSize
						+ "  ) AS bb ORDER BY bb." + orderColumn + " asc";
			} else {
				pageSql = "SELECT * FROM ( select a.* from (" + queryString
						+ ") a ORDER BY a." + orderColumn + " DESC limit " + firstIndex + "," + pageSize
						+ "  ) AS bb ORDER BY bb." + orderColumn + " DESC";
			}
		} else if (type.equals("sqlServer")) {
			int firstIndex = (pageNo - 1) * pageSize;
			if (isAsc) {
				// The ordering goes into row_number() over (...), so rownumber follows orderColumn
				// instead of id. The outer top filter works on that numbering.
				pageSql = "select top "
						+ pageSize
						+ " * from (select *,row_number() over( order by "
						+ orderColumn + " asc ) as rownumber from("
						+ queryString + ") as aa ) as a where rownumber>"
						+ firstIndex;
			} else {
				pageSql = "select top "
						+ pageSize
						+ " * from (select *,row_number() over( order by "
						+ orderColumn + " desc ) as rownumber from("
						+ queryString + ") as aa ) as a where rownumber>"
						+ firstIndex;
			}

		} else if (type.equals("Oracle")) {
			int firstIndex = (pageNo - 1) * pageSize;
			// Sorting happens in the innermost subquery b so that the level above assigns ROWNUM
			// in sorted order. Putting ORDER BY at the ROWNUM level would number the rows before
			// sorting them.
			pageSql = "select * from(select a.*,ROWNUM rn from(select b.* from(" + queryString
					+ ") b ORDER BY b." + orderColumn + (isAsc ? " asc" : " desc")
					+ ") a where ROWNUM<=(" + (firstIndex + pageSize)
					+ ")) where rn>" + firstIndex;
		}
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(pageSql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return rs;
	}

	// mysql sqlserver oracle
	public static ResultSet pageBySQL(String type, Connection conn,
			Statement stmt, String queryString, String orderColumn,
			Boolean isAsc, int pageNo, int pageSize, int loadType)
			throws Exception {
		// Ordered paging with the loadType adjustment. Example on MySQL with loadType 1, pageNo 2,
		// pageSize 10, descending: firstIndex is 10 and pageSize becomes 10, so limit 10,10
		// returns the 11th to 20th rows in descending order.
		String pageSql = "";
		int firstIndex = 0;
		if (type.equals("MySql")) {
			if (loadType == 0) {
				firstIndex = (pageNo - 1) * pageSize;
			} else if (loadType == 1) {
				firstIndex = pageSize;
				pageSize = (pageNo - 1) * pageSize;
			}
			if (isAsc) {
				pageSql = "SELECT * FROM ( select a.* from (" + queryString
						+ ") a ORDER BY a." + orderColumn + " asc limit " + firstIndex + "," + pageSize
						+ "  ) AS bb ORDER BY bb." + orderColumn + " asc";
			} else {
				pageSql = "SELECT * FROM ( select a.* from (" + queryString
						+ ") a ORDER BY a." + orderColumn + " DESC limit " + firstIndex + "," + pageSize
						+ "  ) AS bb ORDER BY bb." + orderColumn + " DESC";
			}
		} else if (type.equals("sqlServer")) {
			if (loadType == 0) {
				firstIndex = (pageNo - 1) * pageSize;
			} else if (loadType == 1) {
				firstIndex = pageSize;
				pageSize = (pageNo - 1) * pageSize;
			}
			if (isAsc) {
				pageSql = "select top "
						+ pageSize
						+ " * from (select *,row_number() over( order by "
						+ orderColumn + " asc ) as rownumber from("
						+ queryString + ") as aa ) as a where rownumber>"
						+ firstIndex;
			} else {
				pageSql = "select top "
						+ pageSize
						+ " * from (select *,row_number() over( order by "
						+ orderColumn + " desc ) as rownumber from("
						+ queryString + ") as aa ) as a where rownumber>"
						+ firstIndex;
			}

		} else if (type.equals("Oracle")) {
			if (loadType == 0) {
				firstIndex = (pageNo - 1) * pageSize;
			} else if (loadType == 1) {
				firstIndex = pageSize;
				pageSize = (pageNo - 1) * pageSize;
			}
			pageSql = "select * from(select a.*,ROWNUM rn from(select b.* from(" + queryString
					+ ") b ORDER BY b." + orderColumn + (isAsc ? " asc" : " desc")
					+ ") a where ROWNUM<=(" + (firstIndex + pageSize)
					+ ")) where rn>" + firstIndex;
		}
		ResultSet rs = null;
		try {
			// This statement is not returned through stmt. Close it through the result set's
			// getStatement().
			stmt = conn.createStatement();
			rs = stmt.executeQuery(pageSql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return rs;
	}

	// mysql sqlserver oracle
	public static ResultSet pageBySQL(String type, Connection conn,
			PreparedStatement pst, String queryString, String orderColumn,
			Boolean isAsc, int pageNo, int pageSize, List<String> paramList)
			throws Exception {
		// Ordered paging with placeholders bound from paramList. Ordering and page bounds are
		// literals in the SQL, so binding touches only the caller's placeholders.
		String pageSql = "";
		if (type.equals("MySql")) {
			int firstIndex = (pageNo - 1) * pageSize;
			if (isAsc) {
				pageSql = "SELECT * FROM ( select a.* from (" + queryString
						+ ") a ORDER BY a." + orderColumn + " asc limit " + firstIndex + "," + pageSize
						+ "  ) AS bb ORDER BY bb." + orderColumn + " asc";
			} else {
				pageSql = "SELECT * FROM ( select a.* from (" + queryString
						+ ") a ORDER BY a." + orderColumn + " DESC limit " + firstIndex + "," + pageSize
						+ "  ) AS bb ORDER BY bb." + orderColumn + " DESC";
			}
		} else if (type.equals("sqlServer")) {
			int firstIndex = (pageNo - 1) * pageSize;
			if (isAsc) {
				pageSql = "select top "
						+ pageSize
						+ " * from (select *,row_number() over( order by "
						+ orderColumn + " asc ) as rownumber from("
						+ queryString + ") as aa ) as a where rownumber>"
						+ firstIndex;
			} else {
				pageSql = "select top "
						+ pageSize
						+ " * from (select *,row_number() over( order by "
						+ orderColumn + " desc ) as rownumber from("
						+ queryString + ") as aa ) as a where rownumber>"
						+ firstIndex;
			}
		} else if (type.equals("Oracle")) {
			int firstIndex = (pageNo - 1) * pageSize;
			pageSql = "select * from(select a.*,ROWNUM rn from(select b.* from(" + queryString
					+ ") b ORDER BY b." + orderColumn + (isAsc ? " asc" : " desc")
					+ ") a where ROWNUM<=(" + (firstIndex + pageSize)
					+ ")) where rn>" + firstIndex;
		}

		ResultSet rs = null;
		try {
			pst = conn.prepareStatement(pageSql);
			for (int i = 1; i < (paramList.size() + 1); i++) {
				// every parameter is bound as a LIKE pattern
				pst.setString(i, "%" + paramList.get(i - 1).toString() + "%");
			}
			rs = pst.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return rs;
	}

	// mysql sqlserver oracle
	public static ResultSet pageBySQL(String type, Connection conn,
			PreparedStatement pst, String queryString, String orderColumn,
			Boolean isAsc, int pageNo, int pageSize, List<String> paramList,
			int loadType) throws Exception {
		// Combines the loadType adjustment, ordering and %value% binding. With loadType 0, pageNo
		// 1 and pageSize 20 the offset is 0, so Oracle gets ROWNUM <= 20 and rn > 0 and returns
		// the first 20 rows in the chosen order.
		String pageSql = "";
		int firstIndex = 0;
		if (type.equals("MySql")) {
			if (loadType == 0) {
				firstIndex = (pageNo - 1) * pageSize;
			} else if (loadType == 1) {
				firstIndex = pageSize;
				pageSize = (pageNo - 1) * pageSize;
			}
			if (isAsc) {
				pageSql = "SELECT * FROM ( select a.* from (" + queryString
						+ ") a ORDER BY a." + orderColumn + " asc limit " + firstIndex + "," + pageSize
						+ "  ) AS bb ORDER BY bb." + orderColumn + " asc";
			} else {
				pageSql = "SELECT * FROM ( select a.* from (" + queryString
						+ ") a ORDER BY a." + orderColumn + " DESC limit " + firstIndex + "," + pageSize
						+ "  ) AS bb ORDER BY bb." + orderColumn + " DESC";
			}
		} else if (type.equals("sqlServer")) {
			if (loadType == 0) {
				firstIndex = (pageNo - 1) * pageSize;
			} else if (loadType == 1) {
				firstIndex = pageSize;
				pageSize = (pageNo - 1) * pageSize;
			}
			if (isAsc) {
				pageSql = "select top "
						+ pageSize
						+ " * from (select *,row_number() over( order by "
						+ orderColumn + " asc ) as rownumber from("
						+ queryString + ") as aa ) as a where rownumber>"
						+ firstIndex;
			} else {
				pageSql = "select top "
						+ pageSize
						+ " * from (select *,row_number() over( order by "
						+ orderColumn + " desc ) as rownumber from("
						+ queryString + ") as aa ) as a where rownumber>"
						+ firstIndex;
			}
		} else if (type.equals("Oracle")) {
			if (loadType == 0) {
				firstIndex = (pageNo - 1) * pageSize;
			} else if (loadType == 1) {
				firstIndex = pageSize;
				pageSize = (pageNo - 1) * pageSize;
			}
			pageSql = "select * from(select a.*,ROWNUM rn from(select b.* from(" + queryString
					+ ") b ORDER BY b." + orderColumn + (isAsc ? " asc" : " desc")
					+ ") a where ROWNUM<=(" + (firstIndex + pageSize)
					+ ")) where rn>" + firstIndex;
		}

		ResultSet rs = null;
		try {
			// Each call prepares a fresh statement. The caller closes it with rs.getStatement()
			// once the rows are read.
			pst = conn.prepareStatement(pageSql);
			for (int i = 1; i < (paramList.size() + 1); i++) {
				// every parameter is bound as a LIKE pattern
				pst.setString(i, "%" + paramList.get(i - 1).toString() + "%");
			}
			rs = pst.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return rs;
	}

	/**
	 * Runs one statement on a connection taken from a new Hibernate session and returns the count
	 * that executeUpdate reports.
	 */
	public static int executeUpdate(String queryString) throws Exception {
		int result = 0;
		Connection conn = null;
		Statement stmt = null;
		Session session = HibernateSessionFactory.getSession();
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			result = stmt.executeUpdate(queryString);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (conn != null) {
				conn.close();
			}
			session.close();
		}
		return result;
	}

	// Runs all non-empty statements in one transaction, rolling back on failure
	public static int startTransaction(List<String> sqlList) throws Exception {
		// The return value is 0 whenever the method returns; failure shows only as the rethrown
		// exception. Only entries exactly equal to the empty string are skipped. A null entry
		// throws before the commit and triggers the rollback.
		int result = 0;
		Connection conn = null;
		PreparedStatement pst = null;
		Session session = HibernateSessionFactory.getSession();
		try {
			conn = session.connection();
			// Auto-commit must be off before the first statement; otherwise earlier statements
			// would commit on their own if a later one fails.
			conn.setAutoCommit(false);
			for (int i = 0; i < sqlList.size(); i++) {
				if (!sqlList.get(i).equals("")) {
					pst = conn.prepareStatement(sqlList.get(i));
					pst.executeUpdate();
					// Each statement closes right after it runs, so at most one is open. The close
					// in finally covers a statement whose execution threw; closing one that is
					// already closed has no effect under JDBC.
					pst.close();
				}
			}
			conn.commit();
			result = 0;
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			// Auto-commit is restored before the connection and the session are closed.
			conn.setAutoCommit(true);
			if (pst != null) {
				pst.close();
			}
			conn.close();
			session.close();
		}

		return result;
	}

	/**
	 * Builds one question mark per list entry and binds each entry as a string: three entries give
	 * {call name(?,?,?)}, and an empty list gives {call name()}. executeQuery requires the
	 * procedure to produce a result set. The caller closes the result set and the callable
	 * statement, which it reaches through rs.getStatement().
	 */
	public static ResultSet executeStoredProcedure(Connection conn,
			CallableStatement cstmt, String spName, List<String> paramList)
			throws Exception {
		ResultSet rs = null;
		try {
			StringBuffer spParameter = new StringBuffer();
			for (int i = 0; i < paramList.size(); i++) {
				// Every placeholder except the last is followed by a comma.
				if (i < paramList.size() - 1) {
					spParameter.append("?,");
				} else {
					spParameter.append("?");
				}
			}
			cstmt = conn.prepareCall("{call " + spName + "(" + spParameter.toString() + ")}");
			for (int i = 0; i < paramList.size(); i++) {
				cstmt.setString(i + 1, paramList.get(i));
			}
			rs = cstmt.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return rs;
	}

	// call alteVan(?,?,?,?,?,?,?)
	public static ResultSet pageByStoredProcedure(Connection conn,
			CallableStatement cstmt, String tableName, String tableFields,
			int pageSize, int pageNo, String orderStr, String whereStr)
			throws Exception {
		// Calls the fixed procedure alteVan with seven string arguments in this order: table name,
		// field list, page size, page number, order clause, where clause, and the fixed value @a.
		// orderStr and whereStr are passed unchanged.
		ResultSet rs = null;
		try {
			cstmt = conn.prepareCall("{call alteVan (?,?,?,?,?,?,?)}");
			cstmt.setString(1, tableName);
			cstmt.setString(2, tableFields);
			// page size and number are passed to the procedure as strings
			cstmt.setString(3, pageSize + "");
			cstmt.setString(4, pageNo + "");
			cstmt.setString(5, orderStr);
			cstmt.setString(6, whereStr);
			cstmt.setString(7, "@a");
			rs = cstmt.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return rs;
	}

	/**
	 * Instance fields, unlike the static helpers above. Nothing in this class reads or writes them
	 * except the accessors below.
	 */
	private int pageCount;
	private int resultRows;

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

}
