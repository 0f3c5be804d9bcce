package com.altevan.util;

import java.util.Date;

/**
 * 日期工具类
 */
public class DateTools {

	/**
	 * 精确到毫秒的日期时间字符串，可作文件名
	 * @param date 日期
	 * @return yyyyMMddHHmmssSSS格式字符串
	 */
	public static String getDateTimeS(Date date) {
		return DateUtil.getDateFormatString(date, "yyyyMMddHHmmssSSS");
	}
}
