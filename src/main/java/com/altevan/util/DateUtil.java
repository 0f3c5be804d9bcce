package com.altevan.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期操作辅助类
 */
public class DateUtil {

    /**
     * 通过格式化字符串转化日期格式为字符串
     * @param date 日期
     * @param formatString 格式化字符串 
     * @return 转化的字符串
     */
    public static String getDateFormatString( Date date,String formatString){
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It
        // uses the default time zone and locale.
        SimpleDateFormat format=new SimpleDateFormat(formatString);        
        return  format.format(date) ;
    }
    
    /**
     * 通过格式化字符串将字符串转化为日期格式
     * @param dateString 日期字符段
     * @param formatString 格式化字符串
     * @return 转化的日期
     * @throws ParseException
     */
    public static Date getStringFormatDate(String dateString,String formatString) throws ParseException{
        SimpleDateFormat format=new SimpleDateFormat(formatString);  
        // Parsing starts at the beginning of the string and may stop before the end. Trailing text
        // is not rejected.
        return format.parse(dateString) ;
    }
    
    /**
     * 将时间转化为日期格式
     * @param stamp Timestamp对象
     * @return 转化的日期
     */
    public static Date  getTimestampFormatDate(Timestamp stamp){
        // Timestamp is a subclass of Date, so the same object is returned unchanged.
        return stamp;
    }
    
    /**
     * 将日期转化为Timestamp对象
     * @param date 日期
     * @return 转化的Timestamp
     */
    public static Timestamp getDateFormatTimestamp(Date date){
        // Only millisecond precision is carried over into the new Timestamp.
        return new Timestamp(date.getTime()) ;
    }
    
    /**
     * 将字符串转化为Timestamp
     * @param dateString 日期字符段
     * @param formatString 格式化字符串
     * @return 转化的Timestamp
     * @throws ParseException
     */
    public static Timestamp getStringFormatTimeStamp(String dateString,String formatString) throws ParseException{
        return  new Timestamp(getStringFormatDate(dateString, formatString).getTime()) ;
    }
    
    /**
     * 将Timestamp转化成字符串
     * @param stamp Timestamp对象
     * @param formatString 格式化字符串
     * @return 转化的字符串
     */
    public static String getTimeStempFormatString(Timestamp stamp,String formatString) {
        return DateUtil.getDateFormatString(stamp, formatString) ;
    }
    
    /**
     * 计算时间差
     * @param st 开始日期
     * @param et 结束日期
     * @param formatString 格式化字符串
     * @return 时间差字符串
     */
    public static String getBetweenTime(Date st,Date et,String formatString){
        // This is the absolute difference, so the order of st and et does not matter.
        long betweenTime =st.getTime()-et.getTime()>0?st.getTime()-et.getTime():et.getTime()-st.getTime();
        Long resultTime =0L;
        // Results are truncated. For example, 90,000,000 ms (25 hours) gives "1" for dd and "25"
        // for HH. Here MM and mm both mean minutes. Any other format gives "0".
        if(formatString.equals("dd") || formatString.equals("DD")){
           resultTime = betweenTime/1000/60/60/24;
        }else if(formatString.equals("HH") || formatString.equals("hh")){
            resultTime = betweenTime/1000/60/60;
        }else if(formatString.equals("MM") || formatString.equals("mm")){
            resultTime = betweenTime/1000/60;
        }else if(formatString.equals("SS") || formatString.equals("ss")){
            resultTime = betweenTime/1000;
        }
        return Long.toString(resultTime) ;
    }
    
    
    public static void main(String[] args) throws ParseException {
    }
}
