package com.altevan.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;

/**
 * MongoDB日志写入失败时，把登录、操作日志写入第一数据库的 loginLog、operation 表（见 schema.sql）
 */
public class AddLog {

	/**
	 * 登录日志
	 * @param userName 用户名
	 * @param realName 真实姓名
	 * @param companyId 公司id
	 * @param loginType 登陆类型
	 * @param request request，取登录IP
	 */
	public static void addLoginLog(String userName, String realName, String companyId, String loginType,
			HttpServletRequest request) throws Exception {
		execute("insert into loginLog(userName,realName,companyId,loginType,loginIp,loginTime) values(?,?,?,?,?,?)",
				userName, realName, companyId, loginType, MongoLog.getIpAddr(request), now());
	}

	/**
	 * 操作日志
	 * @param userName 用户名
	 * @param realName 真实姓名
	 * @param companyId 公司id
	 * @param operationContent 操作日志内容
	 * @param operationType 操作日志类型
	 */
	public static void addOperateLog(String userName, String realName, String companyId, String operationContent,
			String operationType) throws Exception {
		execute("insert into operation(userName,realName,companyId,operationType,operationContent,operationTime) values(?,?,?,?,?,?)",
				userName, realName, companyId, operationType, operationContent, now());
	}

	// 时间格式与MongoLog的文档相同
	private static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(System.currentTimeMillis());
	}

	private static void execute(String sql, String... values) throws Exception {
		Connection conn = JdbcConnect.getConnection();
		PreparedStatement pst = null;
		try {
			pst = conn.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				pst.setString(i + 1, values[i]);
			}
			pst.executeUpdate();
		} finally {
			JdbcConnect.closeAll(null, pst, conn);
		}
	}
}
