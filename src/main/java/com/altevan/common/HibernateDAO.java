/*
 * Runs native SQL, HQL and entity reads and writes through Hibernate sessions, returning entity
 * lists, raw row lists, JSON strings or Gson arrays. Paged reads hand fetching to a new
 * HibernatePage per call, then obtain a total and store it with a page count in the instance
 * fields resultRows and pageCount, so getResultRows and getPageCount describe the latest paged
 * call on the same instance. Write methods open their own session and transaction, commit, roll
 * back and rethrow on failure, and close the session in finally. getTimeRanges builds a date-range
 * SQL condition from validated yyyy-MM-dd text, and static methods keep no state between calls.
 */
package com.altevan.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.jdbc.Work;

public class HibernateDAO  {
	/**
	 * Total row count of the latest paged query on this instance, taken from its count step rather
	 * than from the size of the returned page.
	 */
	private int resultRows;
	/**
	 * Number of pages for that total; findBySqlStars computes it itself, the other paged methods
	 * copy it from HibernatePage.getPageCount.
	 */
	private int pageCount;
	
	/**返回类型为JSON，参数为动态查询语句，Sql表达方式，不需要类支持
	 * @param parameterName
	 * @param strSql
	 * @return
	 * @throws Exception
	 */
	public static String selectSqlJson(String[] parameterName,String strSql) throws Exception {
		// On a normal return this is always replaced, because any exception in the try block is
		// rethrown rather than swallowed.
		String jsonString="";
		try {	
			HibernatePage hibernatePage=new HibernatePage();
			// Each row is read as an Object[]; cell j is paired with parameterName[j], so the
			// names must follow the select-list order and must not outnumber the selected columns.
			List resultList = hibernatePage.selectSql(strSql);
			
			@SuppressWarnings("unchecked")
			List<Object[]> list = resultList;
			JsonObject myJson = new JsonObject();
			JsonObject nowObject = new JsonObject();
			JsonArray itemsArray = new JsonArray();
			for (int i = 0; i < list.size(); i++) {

				for (int j = 0; j < parameterName.length; j++) {
					// Null cells become empty strings and all others go through toString, so every
					// JSON value is a string; row {5, null} with names {"id","name"} yields
					// {"id":"5","name":""}.
					nowObject.addProperty(parameterName[j],(list.get(i)[j]==null)?"":list.get(i)[j].toString());
				}
				itemsArray.add(nowObject);
				// A fresh object per row is needed; reusing one would put the same object into
				// every array slot.
				nowObject = new JsonObject();
			}
			// Envelope is success, message and data; failures never produce an envelope with
			// success false, they leave as the rethrown exception.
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
	
	
	/**返回类型为JSON，参数为动态查询语句，分页，字段
	 * @param parameterName:字段
	 * @param strSql:语句
	 * @param pageNo:当前页
	 * @param pageSize:每页记录数
	 * @return 返回JSON，data为数据结果
	 * @throws Exception
	 */
	public String selectSqlJson(String[] parameterName,String strSql,int pageNo,int pageSize) throws Exception {
		String jsonString="";
		try {
			
			HibernatePage hibernatePage=new HibernatePage();
			List resultList = hibernatePage.selectSql(strSql,pageNo,pageSize);
			// The same SQL text is sent a second time for the total, so the count covers all
			// matching rows, not only the fetched page.
			this.resultRows =hibernatePage.selectRowsBySql(strSql, pageSize);
			this.pageCount =hibernatePage.getPageCount();
			List<Object[]> list = resultList;
			JsonObject myJson = new JsonObject();
			JsonObject nowObject = new JsonObject();
			JsonArray itemsArray = new JsonArray();
			for (int i = 0; i < list.size(); i++) {

				for (int j = 0; j < parameterName.length; j++) {
					nowObject.addProperty(parameterName[j],(list.get(i)[j]==null)?"":list.get(i)[j].toString());
				}
				itemsArray.add(nowObject);
				nowObject = new JsonObject();
			}
			myJson.addProperty("success", true);
			myJson.addProperty("message", "");
			myJson.addProperty("resultRows", this.resultRows);
			myJson.addProperty("pageCount", this.pageCount);
			// pageNo is echoed exactly as passed in, without any adjustment of zero or negative
			// values.
			myJson.addProperty("pageNo", pageNo);
			myJson.add("data", itemsArray);
			jsonString = myJson.toString();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return jsonString;
	}
	

	/**返回类型为JSON，参数为动态查询语句，分页，字段
	 * @param parameterName:字段
	 * @param strSql:语句
	 * @param pageNo:当前页
	 * @param pageSize:每页记录数
	 * @return 返回JSON，data为数据结果
	 * @throws Exception
	 */
	public String selectSqlJson(String[] parameterName,String strSql,int pageNo,int pageSize,List paramList) throws Exception {
		String jsonString="";
		try {
			HibernatePage hibernatePage=new HibernatePage();
			// paramList goes to both the page fetch and the count, so both statements must use the
			// same placeholders in the same order.
			List resultList = hibernatePage.selectSql(strSql,pageNo,pageSize,paramList);
			this.resultRows =hibernatePage.selectRowsBySql(strSql, pageSize,paramList);
			this.pageCount =hibernatePage.getPageCount();			
			@SuppressWarnings("unchecked")
			List<Object[]> list = resultList;
			JsonObject myJson = new JsonObject();
			JsonObject nowObject = new JsonObject();
			JsonArray itemsArray = new JsonArray();
			for (int i = 0; i < list.size(); i++) {

				for (int j = 0; j < parameterName.length; j++) {
					nowObject.addProperty(parameterName[j],(list.get(i)[j]==null)?"":list.get(i)[j].toString());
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
	
	/**直接返回实体对象，不分页
	 * @param queryString
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	public static List findBySqlStars(String queryString,Class obj)
			throws Exception {

		// One session per call, closed in finally even on failure, so the returned entities are
		// detached from any session.
		Session session = HibernateSessionFactory.getSession();
		try {
			SQLQuery sql = session.createSQLQuery(queryString);
			// addEntity maps each row onto obj, so the SQL must select the columns that the
			// mapping of obj expects.
			return sql.addEntity(obj).list();
		} catch (Exception e) {
			// Log the exception here
			e.printStackTrace();
			throw e;
		}finally
		{
			session.close();
		}	
	}

	/**直接返回实体对象，支持分页 
	 * @param queryString
	 * @param obj
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public List findBySqlStars(String queryString,Class obj,int pageNo,int pageSize)
			throws Exception {

		Session session = HibernateSessionFactory.getSession();
		// Page numbers of zero or below fall back to page 1, which keeps the offset below from
		// going negative.
		if(pageNo<=0) {pageNo=1;}
		
		try {
			SQLQuery sql = session.createSQLQuery(queryString);
			// Offset is (pageNo-1)*pageSize; pageNo 3 with pageSize 10 skips 20 rows and returns
			// rows 21 to 30.
			sql.setFirstResult((pageNo-1) * pageSize);
			sql.setMaxResults(pageSize);
			List resultList =  sql.addEntity(obj).list();
			//得到记录数
			String realSql = "select count(*) from (" + queryString + ") as baserecord";
			sql = session.createSQLQuery(realSql);
			List pages = sql.list(); 
			// The count arrives as whatever numeric type the driver yields, so it is read through
			// toString and parsed.
			this.resultRows = Integer.parseInt(pages.get(0).toString());
			// Ceiling division: 25 rows at size 10 gives 25/10+1 = 3 pages, 20 rows gives 2, 0
			// rows gives 0; pageSize must be positive, since zero makes this modulo throw
			// ArithmeticException.
			if(this.resultRows%pageSize==0){
				this.pageCount= this.resultRows/pageSize;
			}else
			{
				this.pageCount= this.resultRows/pageSize+1;
			}
			return resultList;			
		} catch (Exception e) {
			// Log the exception here
			e.printStackTrace();
			throw e;
		}finally
		{
			session.close();
		}

	}
	/** 直接返回实体对象，支持分页 
	 * @param queryString
	 * @param obj
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public List findBySqlStars(String queryString,Class obj,int pageNo,int pageSize,List paramList)
			throws Exception {

		Session session = HibernateSessionFactory.getSession();
		if(pageNo<=0) {pageNo=1;}
		
		try {
			SQLQuery sql = session.createSQLQuery(queryString);
			// Parameters bind by zero-based position and each value is wrapped in % on both sides,
			// so value abc binds %abc%; every placeholder in the query is therefore treated as a
			// LIKE substring pattern.
			for (int i=0;i<paramList.size();i++)
			{
				sql.setParameter(i,"%"+paramList.get(i)+"%");
			}
			
			sql.setFirstResult((pageNo-1) * pageSize);
			sql.setMaxResults(pageSize);
			List resultList =  sql.addEntity(obj).list();
			//得到记录数
			String realSql = "select count(*) from (" + queryString + ") as baserecord";
			// The count is a new query object whose parameters start unbound; because the wrapped
			// SQL keeps the same placeholders in the same order, the same bindings are applied
			// again.
			sql = session.createSQLQuery(realSql);
			// 记录数查询使用同样的参数
			for (int i=0;i<paramList.size();i++)
			{
				sql.setParameter(i,"%"+paramList.get(i)+"%");
			}
			List pages = sql.list(); 
			this.resultRows = Integer.parseInt(pages.get(0).toString());
			if(this.resultRows%pageSize==0){
				this.pageCount= this.resultRows/pageSize;
			}else
			{
				this.pageCount= this.resultRows/pageSize+1;
			}
			return resultList;			
		} catch (Exception e) {
			// Log the exception here
			e.printStackTrace();
			throw e;
		}finally
		{
			session.close();
		}

	}	

	/** 直接返回实体对象，不分页 
	 * @param queryString
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	public static List findBySql(String queryString,Class obj)
		throws Exception {
		try {
			HibernatePage hibernatePage=new HibernatePage();
			// Unpaged entity query; no instance state exists here, so nothing is recorded about
			// totals.
			List resultList = hibernatePage.selectSql(queryString,obj);
			return resultList;
		} catch (Exception e) {
			// Log the exception here
			e.printStackTrace();
			throw e;
		}
	}
	
	/**直接返回实体对象，支持分页 
	 * @param queryString:参数化查询语句,占位符为:name
	 * @param obj:实体对象的类型
	 * @param pageNo:当前页
	 * @param pageSize:页面大小
	 * @return 返回实体对象，支持分页
	 * @throws Exception
	 */
	public List findBySql(String queryString,Class obj,int pageNo,int pageSize)
		throws Exception {
		try {

			HibernatePage hibernatePage = new HibernatePage();
			List resultList = hibernatePage.selectSql(queryString, pageNo,
					pageSize, obj);

			// The total comes from the same queryString that produced the page.
			this.resultRows = hibernatePage.selectRowsBySql(queryString,
					pageSize);
			this.pageCount = hibernatePage.getPageCount();
			return resultList;
		} catch (Exception e) {
			// Log the exception here
			e.printStackTrace();
			throw e;
		}
	}
	
	/**直接返回实体对象，支持分页 
	 * @param queryString:参数化查询语句,占位符为:name
	 * @param obj:实体对象的类型
	 * @param paramlist:参数化变量列表
	 * @return 返回实体对象，支持分页
	 * @throws Exception
	 */
	public List findBySql(String queryString,Class obj,int pageNo,int pageSize,List paramList)
	throws Exception {
	try {
			HibernatePage hibernatePage = new HibernatePage();
			// Paged entity fetch with bound parameters; paramList also goes to the count below.
			List resultList = hibernatePage.selectSql(queryString, pageNo,pageSize, obj,paramList);
			this.resultRows = hibernatePage.selectRowsBySql(queryString, pageSize,paramList);
			this.pageCount = hibernatePage.getPageCount();
			return resultList;
	} catch (Exception e) {
			// Log the exception here
			e.printStackTrace();
			throw e;
		}
	}
	
	/**直接返回实体对象，不分页
	 * @param queryString
	 * @param obj:实体对象的类型
	 * @param paramlist:参数化变量列表
	 * @return 返回实体对象
	 * @throws Exception
	 */
	public static List findBySql(String queryString,Class obj,List paramList)
	throws Exception {
	try {
			HibernatePage hibernatePage = new HibernatePage();
			// Static and unpaged, so the paging fields are not touched.
			List resultList = hibernatePage.selectSql(queryString,obj,paramList);
			return resultList;
	} catch (Exception e) {
			// Log the exception here
			e.printStackTrace();
			throw e;
	}
	}
	
	/**返回实体对象，支持分页,查询语句和分页语句分成两个
	 * @param queryString:查询语句
	 * @param orderString:分页语句
	 * @param obj:实体对象类型
	 * @param pageNo:当前页
	 * @param pageSize:每页记录数
	 * @return List:实体对象列表
	 * @throws Exception
	 */
	public List findBySql(String queryString,String orderString, Class obj,int pageNo,int pageSize)
		throws Exception {
	try {
			HibernatePage hibernatePage = new HibernatePage();
			// The page rows come from queryString, but only orderString is passed to the count
			// step, so resultRows and pageCount reflect orderString.
			List resultList = hibernatePage.selectSql(queryString, pageNo,pageSize, obj);
			this.resultRows = hibernatePage
					.selectRowsBySql(orderString, pageSize);

			this.pageCount = hibernatePage.getPageCount();

			return resultList;
	} catch (Exception e) {
			// Log the exception here
			e.printStackTrace();
			throw e;
	}

	}

	/**返回实体对象，支持分页,查询语句和分页语句分成两个
	 * @param queryString:查询语句
	 * @param orderString:分页语句
	 * @param obj:实体对象类型
	 * @param pageNo:当前页
	 * @param pageSize:每页记录数
	 * @param paramList:查询语句参数列表
	 * @return
	 * @throws Exception
	 */
	public List findBySql(String queryString,String orderString, Class obj,int pageNo,int pageSize,List paramList)
		throws Exception {
	try {
			HibernatePage hibernatePage = new HibernatePage();
			// Same split as above with parameters; paramList is bound to both statements, so they
			// need matching placeholders.
			List resultList = hibernatePage.selectSql(queryString, pageNo,pageSize, obj,paramList);
			this.resultRows = hibernatePage
					.selectRowsBySql(orderString, pageSize,paramList);

			this.pageCount = hibernatePage.getPageCount();

			return resultList;
	    } catch (Exception e) {
			// Log the exception here
			e.printStackTrace();
			throw e;
		}

	}


	/**返回列表，但不支持分页
	 * @param queryString
	 * @return
	 * @throws Exception
	 */
	public static List findBySql(String queryString)
		throws Exception {
		try {
			HibernatePage hibernatePage=new HibernatePage();
			// Returns rows in whatever form HibernatePage yields for a query with no entity class.
			List resultList=hibernatePage.selectSql(queryString);
			return resultList;
		} catch (Exception e) {
			// Log the exception here
			e.printStackTrace();
			throw e;
		}
	}


	/**直接返回查询表，支持分页
	 * @param queryString
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public List findBySql(String queryString,int pageNo,int pageSize)
		throws Exception {
		try {
			HibernatePage hibernatePage=new HibernatePage();
			List resultList=hibernatePage.selectSql(queryString,pageNo,pageSize);
			// Same queryString feeds both the page and the count.
			this.resultRows=hibernatePage.selectRowsBySql(queryString,pageSize);
			this.pageCount=hibernatePage.getPageCount();
			return resultList;
		} catch (Exception e) {
		// Log the exception here
		 e.printStackTrace();
		 throw e;
		}
	}
	
	/**返回数据表，数据，支持分页
	 * @param queryString
	 * @param pageNo
	 * @param pageSize
	 * @param paramList
	 * @return
	 * @throws Exception
	 */
	public List findBySql(String queryString,int pageNo,int pageSize,List paramList)
	throws Exception {
	try {
		HibernatePage hibernatePage=new HibernatePage();
		List resultList=hibernatePage.selectSql(queryString,pageNo,pageSize,paramList);
		this.resultRows=hibernatePage.selectRowsBySql(queryString,pageSize,paramList);
		this.pageCount=hibernatePage.getPageCount();
		return resultList;
	} catch (Exception e) {
		// Log the exception here
		e.printStackTrace();
		throw e;
	}

	}	
	
	/**返回数据表，有orderby的Sql,注意：支持分页
	 * @param queryString 查询数据
	 * @param orderbySql 排序语句
	 * @param pageNo 当前页
	 * @param pageSize 分页大小
	 * @return
	 * @throws Exception
	 */
	public List findBySql(String queryString,String orderbySql,int pageNo,int pageSize)throws Exception {
		try {
	
			HibernatePage hibernatePage=new HibernatePage();
			// The order clause is appended to the page query only, so it must start with its own
			// leading space: "select * from t" + " order by id"; the count below uses the bare
			// queryString.
			List resultList=hibernatePage.selectSql(queryString+orderbySql,pageNo,pageSize);
			this.resultRows=hibernatePage.selectRowsBySql(queryString,pageSize);
			this.pageCount=hibernatePage.getPageCount();
			return resultList;
		} catch (Exception e) {
			// Log the exception here
			e.printStackTrace();
			throw e;
		}
	}
	
	/**返回数据表，有orderby的Sql，带参数化查询
	 * @param queryString 查询数据
	 * @param orderbySql 排序语句
	 * @param pageNo 当前页
	 * @param pageSize 分页大小
	 * @return
	 * @throws Exception
	 */
	public List findBySql(String queryString,String orderbySql,int pageNo,int pageSize,List paramList)throws Exception {
		try {
	
			HibernatePage hibernatePage=new HibernatePage();
			// As above, with paramList bound to both the ordered page query and the unordered
			// count query.
			List resultList=hibernatePage.selectSql(queryString+orderbySql,pageNo,pageSize,paramList);
			this.resultRows=hibernatePage.selectRowsBySql(queryString,pageSize,paramList);
			this.pageCount=hibernatePage.getPageCount();
			return resultList;
		} catch (Exception e) {
			// Log the exception here
			e.printStackTrace();
			throw e;
		}
	}	
	
	/**多表联合查询
	 * @param queryString
	 * @param obj1
	 * @param alias1
	 * @param obj2
	 * @param alias2
	 * @return
	 * @throws Exception
	 */
	public static List findBySql(String queryString,Class obj1,String alias1,Class obj2,String alias2)
		throws Exception {
		try {
			HibernatePage hibernatePage=new HibernatePage();
			// Two entity classes with their SQL aliases let one joined query fill both entity
			// types.
			List resultList=hibernatePage.selectSql(queryString,obj1,alias1,obj2,alias2);
			return resultList;
		} catch (Exception e) {
			// Log the exception here
			e.printStackTrace();
			throw e;
		}
	}


	/**多表联合查询
	 * @param queryString
	 * @param obj1
	 * @param alias1
	 * @param obj2
	 * @param alias2
	 * @param pageNo
	 * @param pageSize
	 * @param countSql 条数查询语句
	 * @return
	 * @throws Exception
	 */
	public List findBySql(String queryString,Class obj1,String alias1,Class obj2,String alias2,int pageNo,int pageSize,String countSql)
		throws Exception {
		try {
			HibernatePage hibernatePage=new HibernatePage();			
			// The joined page query and the count are separate statements: the total comes only
			// from countSql, so it must count the same rows as queryString.
			List resultList=hibernatePage.selectSql(queryString,pageNo,pageSize,obj1,alias1,obj2,alias2);
			this.resultRows=hibernatePage.selectRowsBySql(countSql,pageSize);
			this.pageCount=hibernatePage.getPageCount();
			return resultList;
		} catch (Exception e) {
		// Log the exception here
		e.printStackTrace();
		throw e;
		}

	}
	/**执行HQL查询语句，无分页
	 * @param queryString
	 * @return
	 */
	public static List findByHql(final String queryString)throws Exception {
		try {
			HibernatePage hibernatePage=new HibernatePage();
			// HQL refers to mapped entity names and properties rather than table and column names.
			List resultList=hibernatePage.selectHql(queryString);
			return resultList;
		} catch (Exception e) {
			// Log the exception here
			e.printStackTrace();
			throw e;
		}
	}

	/**查找指定类型changyong，配置ID
	 * @param className 类名称 StudentRoleInfoId.class
	 * @param id 查询的ID号
	 * @return
	 * @throws Exception
	 */
	public static Object findById(Class className, Integer id)
		throws Exception {
		Session session = HibernateSessionFactory.getSession();
		try {
			// get returns null when no row has that id; only Integer ids can be passed here.
			return session.get(className, id);
		} catch (Exception e) {
			// Log the exception here 
			e.printStackTrace();
			throw e;
		}finally
		{
			session.close();
		}
	}

	public static Object findOneBySql(String queryString,Class obj)
		throws Exception {
		try {
			HibernatePage hibernatePage=new HibernatePage();
			// All matching rows are loaded and the first is returned; no row limit is applied, so
			// a broad query still fetches every match.
			List resultList = hibernatePage.selectSql(queryString,obj);
			if (resultList!= null&&resultList.size()>0) {
				return resultList.get(0);
			} else {
				// An empty or null list gives null rather than an exception.
				return null;
			}
		} catch (Exception e) {
			// Log the exception here
			e.printStackTrace();
			throw e;
		}
	}
	
	/**修改，merge 一般设置了主键为自动增长后为插入，否则更新记录
	 * @param myObj 对象
	 * @return
	 */
	public static Object merge(Object myObj)throws Exception {
		Session session = HibernateSessionFactory.getSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			// merge copies myObj's state onto a persistent instance and returns that instance;
			// myObj itself is not attached, so callers should use the returned object.
			Object merged=session.merge(myObj);
			tx.commit();
			return merged;
		} catch (Exception re) {
			if (tx != null)
				tx.rollback();
			re.printStackTrace();
			throw re;
		}finally
		{
			session.close();
		}

	}

	/**根据列表批量处理, 成功返回0，失败返回1
	 * @param myObj:需要处理的列表 hibernate表映射列表
	 * @return int 成功返回0，失败返回1
	 */
	public static int mergeList(List<Object> myObj) throws Exception{
		Session session = HibernateSessionFactory.getSession();
		int result=0;
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			// All merges share one transaction, so a failure on any element rolls back the whole
			// list.
			for (int i=0;i<myObj.size();i++)
			{
				session.merge(myObj.get(i));
			}
			tx.commit();
			result=0;
		} catch (Exception re) {
			if (tx != null)
				tx.rollback();
			re.printStackTrace();
			// The exception is rethrown right after, so callers never receive 1; a normal return
			// always yields 0.
			result=1;
			throw re;
		}finally
		{
			session.close();
		}
		return result;
	}
	/**根据列表批量处理, 不支持List<Object>混合执行的情况
	 * @param myObj:需要处理的列表 hibernate表映射表对静爱你
	 * @param sqlList:需要批量执行的sql语句
	 * @return int 成功返回0，失败返回1
	 */
	public static int mergeList(List<Object> myObj, List<String> sqlList) throws Exception {
		Session session = HibernateSessionFactory.getSession();
		int result=0;
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			for (int i=0;i<myObj.size();i++)
			{
				session.merge(myObj.get(i));
			}
			
			// Entity merges run first, then the SQL statements in list order, all committed or
			// rolled back together.
			for (int i=0;i<sqlList.size();i++)
			{				
				// Empty strings are skipped; elements must not be null, because equals is called
				// on each one.
				if (!sqlList.get(i).equals(""))
				{
					Query queryObject = session.createSQLQuery(sqlList.get(i));
					queryObject.executeUpdate();	
				}
				
			}			
			tx.commit();
			result=0;
		} catch (Exception re) {
			if (tx != null)
				tx.rollback();
			re.printStackTrace();
			result=1;
			throw re;
		}finally
		{
			session.close();
		}
		return result;

	}
	
	/**执行批量SQL语句
	 * @param sqlList:批量执行的sql语句
	 * @return int 成功返回0，失败返回1
	 * @throws Exception
	 */
	public static int executeSqlList(List<String> sqlList) throws Exception{		
		Session session = HibernateSessionFactory.getSession();
		int result=0;
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
				
			for (int i=0;i<sqlList.size();i++)
			{				
				// Empty entries are skipped; a failing statement rolls back every statement
				// already run in this call.
				if (!sqlList.get(i).equals(""))
				{
					Query queryObject = session.createSQLQuery(sqlList.get(i));
					queryObject.executeUpdate();
				}
				
			}			
			tx.commit();
			result=0;
		} catch (Exception re) {
			if (tx != null)
				tx.rollback();
			re.printStackTrace();
			result=1;
			throw re;
		}finally
		{
			session.close();
		}
		return result;	
	}	
	/**根据列表批量处理, 支持List<Object>混合执行的情况
	 * @param instanceOperate:键为对象的值，已经是最新的；值为需要进行的操作，save, delete, merge
	 * @return int 成功返回0，失败返回1
	 */
	public static int operateList(Map<Object, String> instanceOperate) throws Exception{
		Session session = HibernateSessionFactory.getSession();
		int result=0;
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			// Operations run in the map's iteration order, for example insertion order for a
			// LinkedHashMap; the entity is the key, so its equals and hashCode decide which
			// entries count as duplicates.
			for (Map.Entry<Object, String> entry : instanceOperate.entrySet()) 
			{
				// Values are matched case-sensitively against merge, delete and save; any other
				// value leaves that entity untouched.
				if (entry.getValue().equals("merge"))
				{
					session.merge(entry.getKey());
				}
				else if (entry.getValue().equals("delete"))
				{
					session.delete(entry.getKey());
				}
				else if (entry.getValue().equals("save"))
				{
					session.save(entry.getKey());	
				}
			}		
			tx.commit();
			result=0;
		} catch (Exception re) {
			if (tx != null)
				tx.rollback();
			re.printStackTrace();
			result=1;
			throw re;
		}finally
		{
			session.close();
		}
		return result;

	}	
	/**新增，成功返回对象，失败null或者抛送异常
	 * @param myObj
	 * @return
	 */
	public static Object save(Object myObj)throws Exception {
		Session session = HibernateSessionFactory.getSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			// save returns the identifier Hibernate assigned to the entity, not the entity itself.
			Object id=session.save(myObj);
			tx.commit();
			return id;
		} catch (Exception re) {
			if (tx != null)
				tx.rollback();
			re.printStackTrace();
			throw re;
		}finally{
			session.close();
		}
	}

	/**删除，成功执行，失败报错
	 * @param myObj
	 * @throws Exception
	 */
	public static void delete(Object myObj) throws Exception{
		// 创建Session对象
		Session session = HibernateSessionFactory.getSession();
		Transaction tx = null;

		try {
			tx = session.beginTransaction(); // 获得事务对象

			// myObj must carry an identifier matching an existing row for the delete to succeed at
			// commit.
			session.delete(myObj);

			tx.commit(); // 提交事务
		} catch (Exception e) {
			if (tx != null)
				tx.rollback(); // 回滚事务

			e.printStackTrace();
			throw e;
		}finally{
			session.close();
		} // 关闭session
	}

	/**修改，更新记录，成功返回0
	 * @param myObj
	 * @return
	 */
	public static int update(Object myObj)throws Exception {
		Session session = HibernateSessionFactory.getSession();
		int result=0;
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			// update attaches myObj to this new session and writes its whole state at commit; the
			// method returns 0 only, failures arrive as the rethrown exception.
			session.update(myObj);
			tx.commit();
			result=0;
		} catch (Exception re) {
			if (tx != null)
				tx.rollback();
			re.printStackTrace();
			result=1;
			throw re;
		}finally
		{
			session.close();
		}

		return result;
	}
	/**根据起始时间和dataTable组合Sql语句
	 * @param startTime
	 * @param endTime
	 * @param dbTime
	 * @return
	 */
	public static String getTimeRanges(String startTime,String endTime,String dbTime){
		//设置时间格式
		SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Non-lenient parsing rejects impossible dates such as 2016-02-30 instead of rolling them
		// into the next month.
		myFormat.setLenient(false);
		
		// Only an empty string takes the default; null throws, and whitespace such as two spaces
		// is not defaulted, becomes empty after trimming and is rejected by toDateText.
		if(startTime.length()<1){
			//如果开始时间未设置，设置默认开始时间为2016-1-1
			startTime = "2016-01-01";
		}
		if(endTime.length()<1){
			//如果结束时间未设置，设置默认结束时间为当前时间
			endTime = myFormat.format(Calendar.getInstance().getTime());
		}
		// Both bounds are parsed and reformatted, so 2016-1-5 becomes 2016-01-05 and only the
		// exact formatted date text is placed into the SQL.
		startTime = toDateText(startTime, myFormat);
		endTime = toDateText(endTime, myFormat);
		
		//返回的SQL查询语句
		return " ("+dbTime+">'"+startTime + " 00:00:00.000')"+
					" AND "+"("+dbTime+"<'"+endTime+" 23:59:59.999') ";
	}

	/**
	 * Parses value against format and returns the normalized text, or throws
	 * IllegalArgumentException.
	 */
	private static String toDateText(String value, SimpleDateFormat format) {
		String text = value.trim();
		ParsePosition pos = new ParsePosition(0);
		// The ParsePosition form returns null on failure instead of throwing, and records how far
		// parsing got.
		Date date = format.parse(text, pos);
		// The index check rejects trailing text, so 2016-01-01x or 2016-01-01 12:00 fail even
		// though a date prefix parses.
		if (date == null || pos.getIndex() != text.length()) {
			throw new IllegalArgumentException("Invalid date: " + value);
		}
		return format.format(date);
	}

	/**
	 * Valid only after a paged method ran on this instance; before that it is 0.
	 */
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * Lets a caller overwrite the stored value, which the next paged call replaces.
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	
	/**
	 * Total matching rows from the latest paged call on this instance.
	 */
	public int getResultRows() {
		return resultRows;
	}

	public void setResultRows(int resultRows) {
		this.resultRows = resultRows;
	}
	
	/**批量执行Sql语句，用于删除，更新等操作
	 * @param sqlString
	 * @throws Exception
	 */
	public static void batchBySql(final String sqlString) throws Exception
	{
		Session session = HibernateSessionFactory.getSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();		
			
			// 创建一个Work对象实例，该对象的excute方法以Connection为参数
			Work work = new Work() {
			  //实现execute方法，该方法的对Connection对象进行处理
			  public void execute(Connection connection) throws SQLException {
			    PreparedStatement stmt = connection.prepareStatement(sqlString);
			    try {
			      // sqlString is prepared with no parameters bound, so it must be complete as
			      // written.
			      stmt.executeUpdate();
			    } finally {
			      // The statement is closed even when the update fails; the connection belongs to
			      // the session and is left open here.
			      stmt.close();
			    }
			  }
			};
			
			session.doWork(work);
			tx.commit();
		}catch (RuntimeException re) {
			// Rollback happens only for RuntimeException; the session is closed in every case.
			if (tx != null)
				tx.rollback();
			// 该异常被再次抛出留给外层进一步处理
			throw re;
		} finally {
			session.close();
		}

	}
	
	
	/**执行Sql语句，用于删除，更新等操作
	 * @param queryString
	 * @return
	 * @throws Exception
	 */
	public static int executeBySql(final String queryString) throws Exception
	{
		// Replaced by the affected-row count on success; failures leave by the rethrown exception,
		// so -1 is never returned.
		int iResult=-1;
		Session session = HibernateSessionFactory.getSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
						
			SQLQuery queryObject = session.createSQLQuery(queryString);
			iResult = queryObject.executeUpdate();
			tx.commit();
			return iResult;
		}catch (RuntimeException re) {
			if (tx != null)
				tx.rollback();
			// 该异常被再次抛出留给外层进一步处理
			throw re;
		} finally {
			session.close();
		}

	}

	/**查询Sql语句，返回表所有内容
	 * @param sqlString
	 * @return
	 * @throws Exception
	 */
	public static ResultSet findResultSetBySql(String sqlString) throws Exception {
		Connection c=null;
		PreparedStatement ps=null;
		Session session = HibernateSessionFactory.getSession();
		try {
			// Borrows the JDBC connection behind the session; it is closed in finally along with
			// the session.
			c=session.connection();
			ps=c.prepareStatement(sqlString);
			ResultSet rs=ps.executeQuery();
			// 复制为离线结果集，连接关闭后仍可读取
			CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
			// The whole result is copied into memory, so very large queries hold every row at
			// once.
			crs.populate(rs);
			return crs;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (c != null) {
				c.close();
			}
			if (ps != null) {
				ps.close();
			}
			session.close();
		}

	}
	
	/**返回Sql查询结果，转为JSON
	 * @param sqlString
	 * @return
	 * @throws Exception
	 */
	public static JsonArray findBySqlResultSetJson(String sqlString) throws Exception {
		Connection c=null;
		PreparedStatement ps=null;
		Session session = HibernateSessionFactory.getSession();
		try {
			c=session.connection();
			ps=c.prepareStatement(sqlString);
			// sqlString is prepared with no parameters bound, so it must be complete as written.
			ResultSet rs=ps.executeQuery();
			JsonArray array = new JsonArray();  
		    ResultSetMetaData metaData = rs.getMetaData();  
		    // JDBC columns are numbered from 1, hence the loop bounds below.
		    int columnCount = metaData.getColumnCount();  
		    while (rs.next()) {  
		        JsonObject jsonObj = new JsonObject();  
		  
		        for (int i = 1; i <= columnCount; i++) {  
		            // Column labels honour AS aliases; columns sharing a label are read through
		            // the same name, and the later addProperty replaces the earlier key.
		            String columnName = metaData.getColumnLabel(i);  
		            String value = rs.getString(columnName); 
		            // A SQL NULL becomes JSON null here, unlike selectSqlJson, which writes an
		            // empty string.
		            jsonObj.addProperty(columnName, value);
		        }  
		  
		        array.add(jsonObj);  
		    }  
		    
			return array;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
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
