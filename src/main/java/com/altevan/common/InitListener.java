/*
 * Loads configuration values through SysConfig once, when the servlet context starts, and keeps
 * them in one static string map that any code can read through getBaseDataMap. contextInitialized
 * builds a fresh map and fills it key by key, while getBaseDataMap and setBaseDataMap read or
 * replace that shared static reference. Readers must run after startup, since the map is null
 * until then.
 */
package com.altevan.common;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * 初始化：上下文监听器
 */
public class InitListener implements ServletContextListener {

	/**
	 * Shared by every instance and caller; null until contextInitialized runs, then the map built
	 * there unless setBaseDataMap replaces it.
	 */
	private static Map<String, String> baseDataMap = null;
	/**
	 * Per-instance logger, used only to record a failure while the map is being filled.
	 */
	private Logger log = Logger.getLogger(InitListener.class);
	
	/**
	 * Nothing is released on shutdown, so the static map keeps its last contents after the context
	 * is destroyed.
	 */
	public void contextDestroyed(ServletContextEvent sce) {
		
	}

	public void contextInitialized(ServletContextEvent sce) {
		// A new map is created on each call, so re-initialising discards every entry placed
		// earlier, including a map installed by setBaseDataMap.
		baseDataMap = new HashMap<String, String>();
		// The puts run in order inside one try, so if any SysConfig call throws, the remaining
		// keys are never added and lookups of them return null, while the keys already put stay
		// set.
		try {
			// URL参数
			baseDataMap.put("driverName", SysConfig.getDriverName());
			baseDataMap.put("dbUrl", SysConfig.getDBUrl());
			baseDataMap.put("userName", SysConfig.getUserName());
			baseDataMap.put("passWord", SysConfig.getPassWord());
			// 日志管理等级
			baseDataMap.put("loginLog", SysConfig.getConfigData("SysLog", "loginLog"));
			baseDataMap.put("operateLog", SysConfig.getConfigData("SysLog", "operateLog"));
			// 分页尺寸
			baseDataMap.put("pageSize", SysConfig.getConfigData("Page",		"size"));
			// 分页图片路径
			baseDataMap.put("firstImg", SysConfig.getConfigData("PageImg",	"firstImg", "首页图片路径"));
			// These image-path entries use the three-argument getConfigData form, passing a text
			// argument after the section and key.
			baseDataMap.put("backImg", SysConfig.getConfigData("PageImg","backImg", "上一页图片路径"));
			baseDataMap.put("nextImg",	SysConfig.getConfigData("PageImg", "nextImg", "下一页图片路径"));
			baseDataMap.put("lastImg",	SysConfig.getConfigData("PageImg", "lastImg", "末图片路径"));
			baseDataMap.put("goImg", 	SysConfig.getConfigData("PageImg", "goImg", "跳转图片路径"));
			// 统一密码
			baseDataMap.put("password", SysConfig.getConfigData("Password","value"));
			// 邮件系统
			baseDataMap.put("emailName", SysConfig.getConfigData("Email", "value"));
			baseDataMap.put("emailPwd", SysConfig.getConfigData("Email", "password"));
			baseDataMap.put("emailPop3", SysConfig.getConfigData("Email", "pop3"));
			baseDataMap.put("emailSmtp", SysConfig.getConfigData("Email", "smtp"));
			baseDataMap.put("emailPort", SysConfig.getConfigData("Email", "port"));
			// 服务器IP与端口
			baseDataMap.put("hostIp", SysConfig.getConfigData("ServerHost","ip"));
			baseDataMap.put("hostPort", SysConfig.getConfigData("ServerHost","port"));
			// 文件上传、下载路径
			baseDataMap.put("upPath", SysConfig.getConfigData("fileUp","upPath"));
			baseDataMap.put("downPath", SysConfig.getConfigData("fileUp", "downPath"));
			// 限制上传文件类型
			baseDataMap.put("imgType", SysConfig.getConfigData("fileType","imgType"));
			baseDataMap.put("zipType", SysConfig.getConfigData("fileType","zipType"));
			// 限制上传文件大小
			baseDataMap.put("size", SysConfig.getConfigData("fileSize", "size"));
			// hibernate2外部配置文件路径
			baseDataMap.put("hibernateCfg2", SysConfig.getConfigData("hibernateCfg2", "path"));
			// 图片尺寸 
			baseDataMap.put("imgMax", SysConfig.getConfigData("ImgCompress", "max"));
			baseDataMap.put("imgMid", SysConfig.getConfigData("ImgCompress", "mid"));
			baseDataMap.put("imgMin", SysConfig.getConfigData("ImgCompress", "min"));
			//特殊字符
			baseDataMap.put("regSymbol", SysConfig.getConfigData("TextFilter", "regSymbol"));
			//中文字符
			baseDataMap.put("regChinese", SysConfig.getConfigData("TextFilter", "regChinese"));
			//个推
			baseDataMap.put("appId", SysConfig.getConfigData("geTui", "appId"));
			baseDataMap.put("appKey", SysConfig.getConfigData("geTui", "appKey"));
			baseDataMap.put("masterSecret", SysConfig.getConfigData("geTui", "masterSecret"));
			//MongoDB
			baseDataMap.put("mgHost", SysConfig.getConfigData("MongoDB", "host"));
			baseDataMap.put("mgPort", SysConfig.getConfigData("MongoDB", "port"));
			baseDataMap.put("mgDbName", SysConfig.getConfigData("MongoDB", "dbName"));
			baseDataMap.put("mgPassWord", SysConfig.getConfigData("MongoDB", "passWord"));
			baseDataMap.put("mgUserName", SysConfig.getConfigData("MongoDB", "userName"));
		    //redis 
			baseDataMap.put("redisHost", SysConfig.getConfigData("redis","host"));
			baseDataMap.put("redisPort", SysConfig.getConfigData("redis","port"));
			baseDataMap.put("redisPassWord", SysConfig.getConfigData("redis","passWord"));
			baseDataMap.put("redisMaxActive", SysConfig.getConfigData("redis", "maxActive"));
		    baseDataMap.put("redisMaxIdle", SysConfig.getConfigData("redis", "maxIdle"));
		    baseDataMap.put("redisMaxWait", SysConfig.getConfigData("redis", "maxWait"));
		    baseDataMap.put("redisTimeout", SysConfig.getConfigData("redis","timeout"));
		    //每个等级档位步长
		    baseDataMap.put("levelSize", SysConfig.getConfigData("level","size"));
		    //阿里OS,存储图片等资源
		    baseDataMap.put("endpoint", SysConfig.getConfigData("aliyun","endpoint"));
		    baseDataMap.put("accessKeyId", SysConfig.getConfigData("aliyun","accessKeyId"));
		    baseDataMap.put("accessKeySecret", SysConfig.getConfigData("aliyun","accessKeySecret"));
		} catch (Exception e) {
			// The failure is reported but not rethrown, so context startup continues with a partly
			// filled map.
			e.printStackTrace();
			log.error(e);
		}
	}

	/**
	 * Returns the live shared map, not a copy, so a change made by one caller is seen by every
	 * other reader.
	 */
	public static Map<String, String> getBaseDataMap() {
		return baseDataMap;
	}

	/**
	 * Replaces the whole shared map; a later contextInitialized call overwrites it again with a
	 * freshly loaded one.
	 */
	public static void setBaseDataMap(Map<String, String> baseDataMap) {
		InitListener.baseDataMap = baseDataMap;
	}
	
	

}
