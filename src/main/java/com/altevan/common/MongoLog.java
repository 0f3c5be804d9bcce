package com.altevan.common;

import com.altevan.util.MongoUtil;

import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bson.Document;

/**
 * Writes login and operation records to MongoDB. When the insert throws, the same record is sent
 * to AddLog instead.
 */
public class MongoLog {
	
	/**登陆日志
	 * 正常登陆
	 * @param userName 用户名
	 * @param realName 真实姓名
	 * @param typeId 用户类型id
	 * @param loginType 登陆类型
	 * @param request request
	 * @param cityId 地市id
	 * @param cantonId 区县id
	 * @param companyId 公司id
	 * @return true成功；false失败
	 */
	@SuppressWarnings("deprecation")
	public static boolean addLoginLog(String userName,String realName,String typeId,int loginType,HttpServletRequest request,String cityId,String cantonId,String companyId){
		
		// SimpleDateFormat keeps state and is not thread-safe, so each call builds its own instead
		// of sharing one across threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Document document;
		
		try {
			document = new Document();
			MongoUtil mongoUtil = MongoUtil.getMongoUtilInstance();
			// loginTime is stored as a string, not a date. Its fields are zero-padded and run from
			// year down to second, so sorting the strings also sorts by time.
			document.append("userName", userName).append("realName", realName).append("typeId", typeId).append("loginType", loginType).append("loginIp", MongoLog.getIpAddr(request)).append("cityId", cityId).append("cantonId", cantonId).append("companyId", companyId).append("loginTime", sdf.format(System.currentTimeMillis()));
			mongoUtil.insertOne("loginLog", document);
			return true;
		} catch (Exception e1) {
			Log log = LogFactory.getLog(MongoLog.class);
			try {
				// The third argument here is companyId. The setName overload passes browserType in
				// the same position.
				AddLog.addLoginLog(userName, realName, companyId, loginType+"", request);
				// This message is logged only when the AddLog fallback returned normally. If the
				// fallback throws, only the message below is logged, and it carries the fallback's
				// exception e2.
				log.error("mongo登录日志报错。异常："+e1+"日志内容：loginLog"+userName+sdf.format(System.currentTimeMillis()));
			} catch (Exception e2) {
				log.error("mySql登录日志报错。异常："+e2+"日志内容："+userName);
			}
			// False means only that the MongoDB insert failed. The record may still have been
			// written by AddLog, so false does not mean nothing was recorded.
			return false;
		}

	}
	
	
	/**
	 * 登陆日志
	 * @param setName 集合名称
	 * @param userName 用户名
	 * @param realName 真实姓名
	 * @param browserType 浏览器类型
	 * @param loginType 登陆类型
	 * @param request request
	 * @param cityId 地市id
	 * @param cantonId 区县id
	 * @param companyId 公司id
	 * @return true成功；false失败
	 */
	@SuppressWarnings("deprecation")
	public static boolean addLoginLog(String setName,String userName,String realName,String browserType,int loginType,HttpServletRequest request,String cityId,String cantonId,String companyId){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Document document;
		
		try {
			document = new Document();
			MongoUtil mongoUtil = MongoUtil.getMongoUtilInstance();
			document.append("userName", userName).append("realName", realName).append("browserType", browserType).append("loginType", loginType).append("loginIp", MongoLog.getIpAddr(request)).append("cityId", cityId).append("cantonId", cantonId).append("companyId", companyId).append("loginTime", sdf.format(System.currentTimeMillis()));
			// setName chooses the collection. The other overload always writes to "loginLog".
			mongoUtil.insertOne(setName, document);
			return true;
		} catch (Exception e1) {
			Log log = LogFactory.getLog(MongoLog.class);
			try {
				AddLog.addLoginLog(userName, realName, browserType, loginType+"", request);
				log.error("mongo登录日志报错。异常："+e1+"日志内容："+setName+userName+sdf.format(System.currentTimeMillis()));
			} catch (Exception e2) {
				log.error("mySql登录日志报错。异常："+e2+"日志内容："+userName);
			}
			return false;
		}
		
	}
	
	/**
	 * 操作日志
	 * @param userName 用户名
	 * @param realName 真实姓名
	 * @param companyId 公司id
	 * @param operationContent 操作日志内容
	 * @param operationType 操作日志类型
	 * @return true成功；false失败
	 */
	@SuppressWarnings("deprecation")
	public static boolean addOperateLog(String userName,String realName,String companyId,String operationContent,String operationType){
		
		Document document;
		try {
			document = new Document();
			MongoUtil mongoUtil = MongoUtil.getMongoUtilInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			document.append("userName", userName).append("realName", realName).append("companyId", companyId).append("operationType", operationType).append("operationContent", operationContent).append("operationTime", sdf.format(System.currentTimeMillis()));
			// Operation records without a collection name always go to "operation".
			mongoUtil.insertOne("operation", document);
			return true;
		} catch (Exception e1) {
			Log log = LogFactory.getLog(MongoLog.class);
			try {
				AddLog.addOperateLog(userName, realName, companyId, operationContent, operationType);
				log.error("mongo操作日志报错。异常："+e1+"日志内容："+operationContent);
			} catch (Exception e2) {
				log.error("mySql操作日志报错。异常："+e2+"日志内容："+operationContent);
			}
			return false;
		}
		
		
	}
	
	/**
	 * 操作日志
	 * @param setName 集合名称
	 * @param userName 用户名
	 * @param realName 真实姓名
	 * @param companyId 公司id
	 * @param operationContent 操作日志内容
	 * @param operationType 操作日志类型
	 * @return true成功；false失败
	 */
	@SuppressWarnings("deprecation")
	public static boolean addOperateLog(String setName,String userName,String realName,String companyId,String operationContent,String operationType){
		
		Document document;
		try {
			document = new Document();
			MongoUtil mongoUtil = MongoUtil.getMongoUtilInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			document.append("userName", userName).append("realName", realName).append("companyId", companyId).append("operationType", operationType).append("operationContent", operationContent).append("operationTime", sdf.format(System.currentTimeMillis()));
			mongoUtil.insertOne(setName, document);
			return true;
		} catch (Exception e1) {
			Log log = LogFactory.getLog(MongoLog.class);
			try {
				AddLog.addOperateLog(userName, realName, companyId, operationContent, operationType);
				log.error("mongo操作日志报错。异常："+e1+"日志内容："+operationContent);
			} catch (Exception e2) {
				log.error("mySql操作日志报错。异常："+e2+"日志内容："+operationContent);
			}
			return false;
		}
		
		
	}
	
	/**
	 * Proxy headers are checked in a fixed order. A null, empty or "unknown" value counts as
	 * absent, and the socket address is the last resort. The request must not be null. Inside
	 * addLoginLog's try, a null request ends up in the fallback path.
	 */
	public static String getIpAddr(HttpServletRequest request) {   
        String ip = request.getHeader("x-forwarded-for");   
        if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {   
            ip = request.getHeader("Proxy-Client-IP");   
        }   
        if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {   
            ip = request.getHeader("WL-Proxy-Client-IP");   
        }   
        if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {   
            ip = request.getRemoteAddr();   
        }   
        // The first usable header value is returned exactly as sent, without splitting or
        // trimming.
        return ip;   
    }

}
