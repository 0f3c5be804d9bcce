/*
 * Runs SQL queries and writes their rows to an HTTP response as a JSON envelope holding "success"
 * set to true, an empty "message" and a "data" member. Rows come either from a JDBC statement on a
 * Hibernate session's connection or from HibernatePage. Each row becomes a JSON object keyed by
 * caller-supplied tag names or by column indexes "0", "1" and so on. The paged instance methods
 * resolve a page size from InitListener or SysConfig, fetch one page, count the full result and
 * store the total and page count in the two fields before echoing them. Every failure is printed
 * and rethrown to the caller.
 */
package com.altevan.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.altevan.common.HibernatePage;
import com.altevan.common.HibernateSessionFactory;
import com.altevan.common.InitListener;
import com.altevan.common.JdbcConnect;
import com.altevan.common.SysConfig;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * Static methods write unpaged results, while the paged methods are instance methods because they
 * write resultRows and pageCount; give each request its own instance if those fields are read
 * after the call, since a shared instance keeps only the last call's values.
 */
public class HtmlAjax {

	/**
	 * Total row count of the full query from the most recent paged call on this instance; it is 0
	 * until such a call succeeds.
	 */
	private int resultRows;	//总记录条数
	/**
	 * Number of pages for resultRows at the resolved page size, set by the same paged call.
	 */
	private int pageCount;	//总页数


	/**
	 * Embeds an already built Gson element as the JSON value of "data", not as a string. Closing
	 * the writer ends the response body, so nothing else can be written to this response
	 * afterwards.
	 */
	public static void getJson(HttpServletResponse response,JsonElement jsonObj) throws Exception{
		try {
	
			JsonObject myJson = new JsonObject();
			myJson.addProperty("success", true);
			myJson.addProperty("message", "");
			myJson.add("data", jsonObj);
			// The servlet API ignores setCharacterEncoding once getWriter has been called, so the
			// encoding and content type must be set before the writer is taken.
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter outWriter = response.getWriter();
			outWriter.write(myJson.toString());
			outWriter.flush();
			outWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing after printing lets the caller choose the error response; the stack trace
			// is the only local trace of the failure.
			throw e;
		}
	}
	
	/**
	 * Uses json-lib's JSONObject instead of Gson, so obj is converted by json-lib's own rules for
	 * beans, maps and collections. Overloads are chosen at compile time: a JsonElement held in a
	 * variable of type Object lands here, not in the Gson overload above.
	 */
	public static void getJson(HttpServletResponse response,Object obj) throws Exception{
		try {
			JSONObject myJson = new JSONObject();
			myJson.put("success", true);
			myJson.put("message", "");
			myJson.put("data", obj);
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter outWriter = response.getWriter();
			outWriter.write(myJson.toString());
			outWriter.flush();
			outWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Runs queryString exactly as given and maps column j+1 to tagName[j], so extra result columns
	 * are ignored and more tags than columns makes getString throw. Every value is written as a
	 * string and SQL NULL becomes "". For example, tags {"id","name"} and a row (7, NULL) give
	 * {"id":"7","name":""}.
	 */
	public static void getJsonJdbc(HttpServletResponse response,String queryString,String[] tagName) throws Exception {
		Session session = HibernateSessionFactory.getSession();
		Statement stmt = null;
		try {	
			JsonObject myJson = new JsonObject();		
			JsonArray itemsArray = new JsonArray();
			
			// The connection is borrowed from the Hibernate session, closed before the response is
			// written, and the session itself is closed in finally.
			Connection conn= session.connection();
			stmt = conn.createStatement();
			ResultSet rs=JdbcConnect.executeSqlQuery(stmt, queryString);
		    while (rs.next()) {
		    	JsonObject jObject = new JsonObject();
		    	for (int j = 0; j < tagName.length; j++) {
		    		jObject.addProperty(tagName[j], rs.getString(j+1)==null?"":rs.getString(j+1));
				}
		    	itemsArray.add(jObject);
		    }
		    myJson.addProperty("success", true);
		    myJson.addProperty("message", "");
		    myJson.add("data",itemsArray);
		    // Database resources are released before the response is written, so a slow client
		    // does not hold them; closing stmt a second time in finally has no effect under JDBC.
		    rs.close();
			stmt.close();
			conn.close();	
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter outWriter = response.getWriter();
			outWriter.write(myJson.toString());
			outWriter.flush();
			outWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally{ 
			// Closing the statement and the session in finally releases them even when the query or the
			// write throws.
			if (stmt != null) {
				stmt.close();
			}
			session.close();
		}
	}
	
	/**
	 * Same envelope as the JDBC variant, but the rows come from HibernatePage.selectSql as Object
	 * arrays. Values are converted with toString, so numbers and dates appear in their Java string
	 * form, and null becomes "".
	 */
	public static void getJsonHibernate(HttpServletResponse response,String queryString,String[] tagName) throws Exception {
		try {
			JsonObject myJson = new JsonObject();		
			JsonArray itemsArray = new JsonArray();	
			HibernatePage hibernatePage = new HibernatePage();
			List<Object[]> list = hibernatePage.selectSql(queryString);  
			for(int i=0;i<list.size();i++){
				JsonObject jObject = new JsonObject();
				for (int j = 0; j < tagName.length; j++) {
					// Index j reads position j of the row array; a tagName longer than the row
					// throws ArrayIndexOutOfBoundsException, which is printed and rethrown.
					jObject.addProperty(tagName[j], (list.get(i)[j]==null?"":(list.get(i)[j].toString())));
				}
				itemsArray.add(jObject);
	
			}  
			myJson.addProperty("success", true);
			myJson.addProperty("message", "");
			myJson.add("data",itemsArray);
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter outWriter = response.getWriter();
			outWriter.write(myJson.toString());
			outWriter.flush();
			outWriter.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Like the plain JDBC variant, but each entry of jsonData is added as an extra top-level array
	 * beside "data". jsonData must not be null, and the map's iteration order decides the order of
	 * those extra members in the output.
	 */
	public static void getJsonJdbc(HttpServletResponse response,String queryString,String[] tagName, Map<String, JsonArray> jsonData) throws Exception {
		Session session = HibernateSessionFactory.getSession();
		Statement stmt = null;
		try {	
			JsonObject myJson = new JsonObject();		
			JsonArray itemsArray = new JsonArray();
			
			Connection conn= session.connection();
			stmt = conn.createStatement();
			ResultSet rs=JdbcConnect.executeSqlQuery(stmt, queryString);
		    while (rs.next()) {
		    	JsonObject jObject = new JsonObject();
		    	for (int j = 0; j < tagName.length; j++) {
		    		jObject.addProperty(tagName[j], rs.getString(j+1)==null?"":rs.getString(j+1));
				}
		    	itemsArray.add(jObject);
		    }
		    myJson.addProperty("success", true);
		    myJson.addProperty("message", "");
			//非rows的数据
			// Entries are added after success and message, so a map key with either name replaces
			// that value. "data" is added afterwards, so a map entry called "data" is always
			// replaced by the rows.
			for (String mapName : jsonData.keySet()) {
				myJson.add(mapName, jsonData.get(mapName));
			}
		    myJson.add("data",itemsArray);
		    rs.close();
			stmt.close();
			conn.close();	
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter outWriter = response.getWriter();
			outWriter.write(myJson.toString());
			outWriter.flush();
			outWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally{ 
			if (stmt != null) {
				stmt.close();
			}
			session.close();
		}
	}
	
	/**
	 * Hibernate-backed counterpart of the map variant above, with the same ordering of members and
	 * the same rule that jsonData must not be null.
	 */
	public static void getJsonHibernate(HttpServletResponse response,String queryString,String[] tagName,Map<String, JsonArray> jsonData) throws Exception {
		try {
			JsonObject myJson = new JsonObject();		
			JsonArray itemsArray = new JsonArray();	
			HibernatePage hibernatePage = new HibernatePage();
			List<Object[]> list = hibernatePage.selectSql(queryString);  
			for(int i=0;i<list.size();i++){
				JsonObject jObject = new JsonObject();
				for (int j = 0; j < tagName.length; j++) {
					jObject.addProperty(tagName[j], (list.get(i)[j]==null?"":(list.get(i)[j].toString())));
				}
				itemsArray.add(jObject);
	
			}  
			myJson.addProperty("success", true);
			myJson.addProperty("message", "");
			for (String mapName : jsonData.keySet()) {
				myJson.add(mapName, jsonData.get(mapName));
			}
			myJson.add("data",itemsArray);
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter outWriter = response.getWriter();
			outWriter.write(myJson.toString());
			outWriter.flush();
			outWriter.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Paged JDBC query keyed by tag names. type and loadType are passed through to
	 * JdbcConnect.pageBySQL unchanged. The page size is resolved first, then the page is fetched
	 * and the full query is counted on the same connection before rows are read, so both fields
	 * are set before the envelope is built.
	 */
	public void getJsonJdbc(String type,HttpServletResponse response,String queryString,String[] tagName,int pageNo,int loadType) throws Exception {
		Session session = HibernateSessionFactory.getSession();
		Statement stmt = null;
		try {
			Map<String, String> baseDataMap = InitListener.getBaseDataMap();
			int pageSize=0;	//设置每页显示记录条数
			// A non-empty base data map wins even when it lacks a "pageSize" key; in that case
			// parseInt(null) throws NumberFormatException instead of falling back to SysConfig.
			if(baseDataMap!=null && baseDataMap.size()!=0){
				pageSize = Integer.parseInt(baseDataMap.get("pageSize"));	//分页时每页显示的记录的条数
			}else{
				pageSize = Integer.parseInt(SysConfig.getConfigData("Page", "size", "分页时每页显示的记录的条数"));	//获得配置信息
			}
	
			JsonObject myJson = new JsonObject();		
			JsonArray itemsArray = new JsonArray();
			
			Connection conn= session.connection();
			stmt = conn.createStatement();
			ResultSet rs=JdbcConnect.pageBySQL(type, conn, stmt, queryString, pageNo, pageSize,loadType);
			// getRows runs queryString again in full to count it. For example, 45 rows at a page
			// size of 20 gives resultRows 45 and pageCount 3.
			resultRows = getRows(conn, queryString);
			pageCount = getPageCount(resultRows, pageSize);
		    while (rs.next()) {
		    	JsonObject jObject = new JsonObject();
		    	for (int j = 0; j < tagName.length; j++) {
		    		jObject.addProperty(tagName[j], rs.getString(j+1)==null?"":rs.getString(j+1));
				}
		    	itemsArray.add(jObject);
		    }
		    myJson.addProperty("success", true);
		    myJson.addProperty("message", "");
		    // pageNo is echoed as passed, with no check against pageCount, so a request past the
		    // last page reports that number with an empty data array.
		    myJson.addProperty("resultRows", resultRows);	//总记录条数
		    myJson.addProperty("pageCount", pageCount);		//总页数
		    myJson.addProperty("pageNo", pageNo);			//当前页号
		    myJson.add("data",itemsArray);
		    rs.close();
			stmt.close();
			conn.close();	
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter outWriter = response.getWriter();
			outWriter.write(myJson.toString());
			outWriter.flush();
			outWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally{ 
			if (stmt != null) {
				stmt.close();
			}
			session.close();
		}
	}
	
	/**
	 * Hibernate-backed paged query keyed by tag names. The page comes from selectSql with pageNo
	 * and pageSize, the total from selectRowsBySql, and pageCount is read from the same
	 * HibernatePage instance right after that call rather than from the local getPageCount.
	 */
	public void getJsonHibernate(String type,HttpServletResponse response,String queryString,String[] tagName,int pageNo,int loadType) throws Exception {
		try {		
			Map<String, String> baseDataMap = InitListener.getBaseDataMap();
			int pageSize=0;	//设置每页显示记录条数
			if(baseDataMap!=null && baseDataMap.size()!=0){
				pageSize = Integer.parseInt(baseDataMap.get("pageSize"));	//分页时每页显示的记录的条数
			}else{
				pageSize = Integer.parseInt(SysConfig.getConfigData("Page", "size", "分页时每页显示的记录的条数"));	//获得配置信息
			}
	
			JsonObject myJson = new JsonObject();		
			JsonArray itemsArray = new JsonArray();
	
			HibernatePage hibernatePage = new HibernatePage();
			List<Object[]> list = hibernatePage.selectSql(queryString, pageNo, pageSize);    
    
			resultRows = hibernatePage.selectRowsBySql(queryString, pageSize);	//总记录条数
			pageCount = hibernatePage.getPageCount();	//总页数
			for(int i=0;i<list.size();i++){
				JsonObject jObject = new JsonObject();
				for (int j = 0; j < tagName.length; j++) {
					jObject.addProperty(tagName[j], list.get(i)[j]==null?"":(list.get(i)[j].toString()));
				}
				itemsArray.add(jObject);
	
			}  
			myJson.addProperty("success", true);
			myJson.addProperty("message", "");
			myJson.addProperty("resultRows", resultRows);	//总记录条数
			myJson.addProperty("pageCount", pageCount);		//总页数
			myJson.addProperty("pageNo", pageNo);			//当前页号
			myJson.add("data",itemsArray);
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter outWriter = response.getWriter();
			outWriter.write(myJson.toString());
			outWriter.flush();
			outWriter.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Paged JDBC query with bound parameters. The same paramList goes to pageBySQL for the page
	 * and to getRows for the count, so the number of placeholders in queryString must equal the
	 * list size. The connection is closed before the response is written, and the session is
	 * closed in finally.
	 */
	public void getJsonJdbc(String type,HttpServletResponse response,String queryString,String[] tagName,int pageNo,List<String> paramList,int loadType) throws Exception {
		Session session = HibernateSessionFactory.getSession();
		try {
			Map<String, String> baseDataMap = InitListener.getBaseDataMap();
			int pageSize=0;	//设置每页显示记录条数
			if(baseDataMap!=null && baseDataMap.size()!=0){
				pageSize = Integer.parseInt(baseDataMap.get("pageSize"));	//分页时每页显示的记录的条数
			}else{
				pageSize = Integer.parseInt(SysConfig.getConfigData("Page", "size", "分页时每页显示的记录的条数"));	//获得配置信息
			}
			JsonObject myJson = new JsonObject();		
			JsonArray itemsArray = new JsonArray();		
			Connection conn= session.connection();
			PreparedStatement pstm=null;
			ResultSet rs=JdbcConnect.pageBySQL(type, conn, pstm, queryString, pageNo, pageSize, paramList,loadType);
			// The count binds each parameter as %value%, so the total reflects a LIKE-style match
			// on every placeholder.
			resultRows = getRows(conn, queryString,paramList);
			pageCount = getPageCount(resultRows, pageSize);
		    while (rs.next()) {
		    	JsonObject jObject = new JsonObject();
		    	for (int j = 0; j < tagName.length; j++) {
		    		jObject.addProperty(tagName[j], rs.getString(j+1)==null?"":rs.getString(j+1));
				}
		    	itemsArray.add(jObject);
		    }
		    myJson.addProperty("success", true);
		    myJson.addProperty("message", "");
		    myJson.addProperty("resultRows", resultRows);	//总记录条数
		    myJson.addProperty("pageCount", pageCount);		//总页数
		    myJson.addProperty("pageNo", pageNo);			//当前页号
		    myJson.add("data",itemsArray);
		    rs.close();
			conn.close();	
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter outWriter = response.getWriter();
			outWriter.write(myJson.toString());
			outWriter.flush();
			outWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally{ 
			session.close();
		}
	}
	
	/**
	 * Hibernate-backed paged query with parameters; paramList is handed to both selectSql and
	 * selectRowsBySql, and pageCount is taken from the HibernatePage instance afterwards.
	 */
	public void getJsonHibernate(String type,HttpServletResponse response,String queryString,String[] tagName,int pageNo,List<String> paramList,int loadType) throws Exception {
		try {
			Map<String, String> baseDataMap = InitListener.getBaseDataMap();
			int pageSize=0;	//设置每页显示记录条数
			if(baseDataMap!=null && baseDataMap.size()!=0){
				pageSize = Integer.parseInt(baseDataMap.get("pageSize"));	//分页时每页显示的记录的条数
			}else{
				pageSize = Integer.parseInt(SysConfig.getConfigData("Page", "size", "分页时每页显示的记录的条数"));	//获得配置信息
			}
			JsonObject myJson = new JsonObject();		
			JsonArray itemsArray = new JsonArray();
	
			HibernatePage hibernatePage = new HibernatePage();
			List<Object[]> list = hibernatePage.selectSql(queryString, pageNo, pageSize, paramList);    
	
			resultRows = hibernatePage.selectRowsBySql(queryString, pageSize,paramList);	//总记录条数
			pageCount = hibernatePage.getPageCount();	//总页数
			for(int i=0;i<list.size();i++){
				JsonObject jObject = new JsonObject();
				for (int j = 0; j < tagName.length; j++) {
					jObject.addProperty(tagName[j], list.get(i)[j]==null?"":(list.get(i)[j].toString()));
				}
				itemsArray.add(jObject);
	
			}  
			myJson.addProperty("success", true);
			myJson.addProperty("message", "");
			myJson.addProperty("resultRows", resultRows);	//总记录条数
			myJson.addProperty("pageCount", pageCount);		//总页数
			myJson.addProperty("pageNo", pageNo);			//当前页号
			myJson.add("data",itemsArray);
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter outWriter = response.getWriter();
			outWriter.write(myJson.toString());
			outWriter.flush();
			outWriter.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Keys each row by column index instead of by name and adds colNum to the envelope, so a
	 * client can read keys "0" to colNum-1. For example, colNum 3 and a row (1, NULL, "x") give
	 * {"0":"1","1":"","2":"x"}.
	 */
	public static void getJsonJdbc(HttpServletResponse response,String queryString,int colNum) throws Exception {
		Session session = HibernateSessionFactory.getSession();
		Statement stmt = null;
		try {	
			JsonObject myJson = new JsonObject();		
			JsonArray itemsArray = new JsonArray();
			
			Connection conn= session.connection();
			stmt = conn.createStatement();
			ResultSet rs=JdbcConnect.executeSqlQuery(stmt, queryString);
		    while (rs.next()) {
		    	JsonObject jObject = new JsonObject();
		    	for (int j = 0; j < colNum; j++) {
		    		// The key is the zero-based index as a string, while the JDBC column read is
		    		// one-based.
		    		jObject.addProperty(j+"", rs.getString(j+1)==null?"":rs.getString(j+1));
				}
		    	itemsArray.add(jObject);
		    }
		    myJson.addProperty("success", true);
		    myJson.addProperty("message", "");
		    myJson.addProperty("colNum", colNum);
		    myJson.add("data",itemsArray);
		    rs.close();
			stmt.close();
			conn.close();	
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter outWriter = response.getWriter();
			outWriter.write(myJson.toString());
			outWriter.flush();
			outWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally{ 
			if (stmt != null) {
				stmt.close();
			}
			session.close();
		}
	}
	
	/**
	 * Index-keyed variant over HibernatePage rows; colNum larger than a row's array length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void getJsonHibernate(HttpServletResponse response,String queryString,int colNum) throws Exception {
		try {
			JsonObject myJson = new JsonObject();		
			JsonArray itemsArray = new JsonArray();	
			HibernatePage hibernatePage = new HibernatePage();
			List<Object[]> list = hibernatePage.selectSql(queryString);  
			for(int i=0;i<list.size();i++){
				JsonObject jObject = new JsonObject();
				for (int j = 0; j < colNum; j++) {
					jObject.addProperty(j+"", (list.get(i)[j]==null?"":(list.get(i)[j].toString())));
				}
				itemsArray.add(jObject);
	
			}  
			myJson.addProperty("success", true);
			myJson.addProperty("message", "");
			myJson.addProperty("colNum", colNum);
			myJson.add("data",itemsArray);
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter outWriter = response.getWriter();
			outWriter.write(myJson.toString());
			outWriter.flush();
			outWriter.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Paged, index-keyed JDBC query; it follows the same order as the tag-name version and adds
	 * colNum beside the paging fields.
	 */
	public void getJsonJdbc(String type,HttpServletResponse response,String queryString,int colNum,int pageNo,int loadType) throws Exception {
		Session session = HibernateSessionFactory.getSession();
		Statement stmt = null;
		try {
			Map<String, String> baseDataMap = InitListener.getBaseDataMap();
			int pageSize=0;	//设置每页显示记录条数
			if(baseDataMap!=null && baseDataMap.size()!=0){
				pageSize = Integer.parseInt(baseDataMap.get("pageSize"));	//分页时每页显示的记录的条数
			}else{
				pageSize = Integer.parseInt(SysConfig.getConfigData("Page", "size", "分页时每页显示的记录的条数"));	//获得配置信息
			}
			JsonObject myJson = new JsonObject();		
			JsonArray itemsArray = new JsonArray();
			
			Connection conn= session.connection();
			stmt = conn.createStatement();
			ResultSet rs=JdbcConnect.pageBySQL(type, conn, stmt, queryString, pageNo, pageSize,loadType);
			resultRows = getRows(conn, queryString);
			pageCount = getPageCount(resultRows, pageSize);
		    while (rs.next()) {
		    	JsonObject jObject = new JsonObject();
		    	for (int j = 0; j < colNum; j++) {
		    		jObject.addProperty(j+"", rs.getString(j+1)==null?"":rs.getString(j+1));
				}
		    	itemsArray.add(jObject);
		    }
		    myJson.addProperty("success", true);
		    myJson.addProperty("message", "");
		    myJson.addProperty("colNum", colNum);
		    myJson.addProperty("resultRows", resultRows);	//总记录条数
		    myJson.addProperty("pageCount", pageCount);		//总页数
		    myJson.addProperty("pageNo", pageNo);			//当前页号
		    myJson.add("data",itemsArray);
		    rs.close();
			stmt.close();
			conn.close();	
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter outWriter = response.getWriter();
			outWriter.write(myJson.toString());
			outWriter.flush();
			outWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally{ 
			if (stmt != null) {
				stmt.close();
			}
			session.close();
		}
	}
	
	/**
	 * Paged, index-keyed Hibernate query; the totals come from the HibernatePage instance, as in
	 * the tag-name version.
	 */
	public void getJsonHibernate(String type,HttpServletResponse response,String queryString,int colNum,int pageNo,int loadType) throws Exception {
		try {
			Map<String, String> baseDataMap = InitListener.getBaseDataMap();
			int pageSize=0;	//设置每页显示记录条数
			if(baseDataMap!=null && baseDataMap.size()!=0){
				pageSize = Integer.parseInt(baseDataMap.get("pageSize"));	//分页时每页显示的记录的条数
			}else{
				pageSize = Integer.parseInt(SysConfig.getConfigData("Page", "size", "分页时每页显示的记录的条数"));	//获得配置信息
			}
			JsonObject myJson = new JsonObject();		
			JsonArray itemsArray = new JsonArray();
	
			HibernatePage hibernatePage = new HibernatePage();
			List<Object[]> list = hibernatePage.selectSql(queryString, pageNo, pageSize);    
	
			resultRows = hibernatePage.selectRowsBySql(queryString, pageSize);	//总记录条数
			pageCount = hibernatePage.getPageCount();	//总页数
			for(int i=0;i<list.size();i++){
				JsonObject jObject = new JsonObject();
				for (int j = 0; j < colNum; j++) {
					jObject.addProperty(j+"", list.get(i)[j]==null?"":(list.get(i)[j].toString()));
				}
				itemsArray.add(jObject);
	
			}  
			myJson.addProperty("success", true);
			myJson.addProperty("message", "");
			myJson.addProperty("colNum", colNum);
			myJson.addProperty("resultRows", resultRows);	//总记录条数
			myJson.addProperty("pageCount", pageCount);		//总页数
			myJson.addProperty("pageNo", pageNo);			//当前页号
			myJson.add("data",itemsArray);
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter outWriter = response.getWriter();
			outWriter.write(myJson.toString());
			outWriter.flush();
			outWriter.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Paged, index-keyed JDBC query with parameters; the count wraps each parameter in %, as
	 * described for getRows below.
	 */
	public void getJsonJdbc(String type,HttpServletResponse response,String queryString,int colNum,int pageNo,List<String> paramList,int loadType) throws Exception {
		Session session = HibernateSessionFactory.getSession();
		try {
			Map<String, String> baseDataMap = InitListener.getBaseDataMap();
			int pageSize=0;	//设置每页显示记录条数
			if(baseDataMap!=null && baseDataMap.size()!=0){
				pageSize = Integer.parseInt(baseDataMap.get("pageSize"));	//分页时每页显示的记录的条数
			}else{
				pageSize = Integer.parseInt(SysConfig.getConfigData("Page", "size", "分页时每页显示的记录的条数"));	//获得配置信息
			}
			JsonObject myJson = new JsonObject();		
			JsonArray itemsArray = new JsonArray();		
			Connection conn= session.connection();
			PreparedStatement pstm=null;
			ResultSet rs=JdbcConnect.pageBySQL(type, conn, pstm, queryString, pageNo, pageSize, paramList,loadType);
			resultRows = getRows(conn, queryString,paramList);
			pageCount = getPageCount(resultRows, pageSize);
		    while (rs.next()) {
		    	JsonObject jObject = new JsonObject();
		    	for (int j = 0; j < colNum; j++) {
		    		jObject.addProperty(j+"", rs.getString(j+1)==null?"":rs.getString(j+1));
				}
		    	itemsArray.add(jObject);
		    }
		    myJson.addProperty("success", true);
		    myJson.addProperty("message", "");
		    myJson.addProperty("colNum", colNum);
		    myJson.addProperty("resultRows", resultRows);	//总记录条数
		    myJson.addProperty("pageCount", pageCount);		//总页数
		    myJson.addProperty("pageNo", pageNo);			//当前页号
		    myJson.add("data",itemsArray);
		    rs.close();
			conn.close();	
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter outWriter = response.getWriter();
			outWriter.write(myJson.toString());
			outWriter.flush();
			outWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally{ 
			session.close();
		}
	}
	
	/**
	 * Paged, index-keyed Hibernate query with parameters, returning colNum together with
	 * resultRows, pageCount and pageNo.
	 */
	public void getJsonHibernate(String type,HttpServletResponse response,String queryString,int colNum,int pageNo,List<String> paramList,int loadType) throws Exception {
		try {
			Map<String, String> baseDataMap = InitListener.getBaseDataMap();
			int pageSize=0;	//设置每页显示记录条数
			if(baseDataMap!=null && baseDataMap.size()!=0){
				pageSize = Integer.parseInt(baseDataMap.get("pageSize"));	//分页时每页显示的记录的条数
			}else{
				pageSize = Integer.parseInt(SysConfig.getConfigData("Page", "size", "分页时每页显示的记录的条数"));	//获得配置信息
			}
			JsonObject myJson = new JsonObject();		
			JsonArray itemsArray = new JsonArray();
			HibernatePage hibernatePage = new HibernatePage();
			List<Object[]> list = hibernatePage.selectSql(queryString, pageNo, pageSize, paramList);    
			resultRows = hibernatePage.selectRowsBySql(queryString, pageSize,paramList);	//总记录条数
			pageCount = hibernatePage.getPageCount();	//总页数
			for(int i=0;i<list.size();i++){
				JsonObject jObject = new JsonObject();
				for (int j = 0; j < colNum; j++) {
					jObject.addProperty(j+"", list.get(i)[j]==null?"":(list.get(i)[j].toString()));
				}
				itemsArray.add(jObject);
	
			}  
			myJson.addProperty("success", true);
			myJson.addProperty("message", "");
			myJson.addProperty("colNum", colNum);
			myJson.addProperty("resultRows", resultRows);	//总记录条数
			myJson.addProperty("pageCount", pageCount);		//总页数
			myJson.addProperty("pageNo", pageNo);			//当前页号
			myJson.add("data",itemsArray);
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter outWriter = response.getWriter();
			outWriter.write(myJson.toString());
			outWriter.flush();
			outWriter.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Counts rows by moving the cursor to the last row and reading its row number. An empty result
	 * leaves no current row, so getRow returns 0. The caller owns conn, and it is not closed here.
	 */
	public static int getRows(Connection conn,String strSql) throws Exception{
		int recordRows=0;
		try {
			Statement stmt = conn.createStatement();
			ResultSet rs = JdbcConnect.executeSqlQuery(stmt, strSql);
			rs.last();    
			recordRows = rs.getRow();   //总记录条数	
			rs.close();
			stmt.close(); 
			return recordRows;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Binds parameter i (one-based) to "%" + paramList[i-1] + "%", so "ab" is matched as "%ab%". A
	 * null list element throws NullPointerException from toString. The count is taken the same way
	 * as in the overload above.
	 */
	public static int getRows(Connection conn, String strSql, List<String> paramList) throws Exception{
		int recordRows=0;
		PreparedStatement pst = null;	
		ResultSet rs = null;
		try {
			pst = conn.prepareStatement(strSql);
			//参数两侧加%做模糊匹配
			for(int i=1;i<paramList.size()+1;i++){
				pst.setString(i, "%"+paramList.get(i-1).toString()+"%");
			}
			rs = pst.executeQuery();
			rs.last();    
			recordRows = rs.getRow();   //总记录条数	
			rs.close();
			pst.close(); 

			return recordRows;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Ceiling division of rows by page size. For example, 45 rows at 20 per page gives 45 % 20 =
	 * 5, so 2 + 1 = 3 pages; 40 rows gives exactly 2 pages; 0 rows gives 0 pages. A pageSize of 0
	 * throws ArithmeticException.
	 */
	public static int getPageCount(int recordRows, int pageSize) {
		if(recordRows%pageSize==0){
			return recordRows/pageSize;
		}else{
			return (recordRows/pageSize+1);
		}
	}


	/**
	 * Returns the total from the most recent paged call on this instance, or the value of the last
	 * setResultRows call if that came later.
	 */
	public int getResultRows() {
		return resultRows;
	}


	/**
	 * A later paged call overwrites whatever value is set here.
	 */
	public void setResultRows(int resultRows) {
		this.resultRows = resultRows;
	}


	/**
	 * Returns the page count from the most recent paged call or setter, whichever ran last.
	 */
	public int getPageCount() {
		return pageCount;
	}


	/**
	 * A later paged call overwrites whatever value is set here.
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

}
