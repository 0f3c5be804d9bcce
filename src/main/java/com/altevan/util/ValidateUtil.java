/*
 * Static validation helpers for Struts2 actions: text filters, form-field format checks, and
 * upload size and type checks. The filter methods and the configured upload checks read their
 * rules from the InitListener base data map when it holds entries. Otherwise they fall back to
 * SysConfig lookups. Every method that takes an ActionSupport reports a failure by adding one
 * field error under the given name and returning false. The remaining boolean helpers only test a
 * string against a fixed regular expression.
 */
package com.altevan.util;

import com.altevan.common.InitListener;
import com.altevan.common.SysConfig;
import com.opensymphony.xwork2.ActionSupport;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtil {
	
	/**
	 * 过滤和验证字符串
	 * @param str - String 需要过滤的字符串  
	 * @param letterAllow - Boolean true允许英文字母 false禁止英文字母
	 * @param numberAllow - Boolean true允许数字 false禁止数字
	 * @param symbolAllow - Boolean true允许特殊字符 false禁止特殊字符
	 * @param chineseAllow - Boolean true允许汉字符号 false禁止汉字符号
	 * @param regStr - String 自定义的正则表达式
	 * @return Boolean如果返回真则表示过滤完之后str变为了空字符串
	 */
	public static Boolean textFilter(String str,Boolean letterAllow,Boolean numberAllow,Boolean symbolAllow,Boolean chineseAllow,String regStr){
		//首先判断是否为null
		if(str == null){
			// A null string does not pass; an empty string passes, because nothing is left to
			// remove.
			return false;
		}
		//首先项用自定义的正则式过滤str
		if(regStr!=null && !regStr.equals("")){
			// The custom pattern runs before the built-in classes, so its matches are stripped
			// first; a null or empty regStr skips this step.
			str = str.replaceAll(regStr, "");
		}
		// The star lets these patterns also match empty spans, and replacing those with "" changes
		// nothing, so only runs of the class are removed.
		String regLetter = "[a-zA-Z]*";
		String regNumber = "[0-9]*";
		String regSymbol="";
		String regChinese="";
		//过滤规则初始化
		Map<String,String> baseDataMap=InitListener.getBaseDataMap();
		// A non-empty cached map wins even if SysConfig holds other values; the fallback is read
		// only when the cache is null or empty.
		if(baseDataMap!=null  && baseDataMap.size()!=0){
			regSymbol=baseDataMap.get("regSymbol");
			regChinese=baseDataMap.get("regChinese");
		}else{
			//缓存为空时从系统配置读取
		  	regSymbol=SysConfig.getConfigData("TextFilter", "regSymbol", "特殊字符");
		  	regChinese=SysConfig.getConfigData("TextFilter", "regChinese", "汉字符号");
		}
		// Each allow flag is unboxed, so none may be null. Every allowed class is deleted, so
		// whatever remains belongs to a forbidden class.
		if(letterAllow){
			str=str.replaceAll(regLetter, "");
		}
		if(numberAllow){
			str=str.replaceAll(regNumber, "");
		}
		if(symbolAllow){
			str=str.replaceAll(regSymbol, "");
		}
		if(chineseAllow){
			str=str.replaceAll(regChinese, "");
		}
		// Example: "ab12" with letters and numbers allowed becomes "" and returns true; with only
		// letters allowed it leaves "12" and returns false.
		if("".equals(str)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 根据指定的类型过滤某些字符
	 * @param str 需要过滤的字符串
	 * @param tfStrList 过滤类型：l字母、n数字、s特殊字符、c汉字符号
	 * @return 过滤完之后str变为空字符串则返回真
	 */
	public static Boolean textFilter(String str,String[] tfStrList){
		//首先判断是否为null
		if(str == null){
			// Same null rule as the five-argument form; this overload has no custom pattern.
			return false;
		}
		String regLetter = "[a-zA-Z]*";
		String regNumber = "[0-9]*";
		String regSymbol="";
		String regChinese="";
		//过滤规则初始化
		Map<String,String> baseDataMap=InitListener.getBaseDataMap();
		if(baseDataMap!=null  && baseDataMap.size()!=0){
			regSymbol=baseDataMap.get("regSymbol");
			regChinese=baseDataMap.get("regChinese");
		}else{
			//缓存为空时从系统配置读取
		  	regSymbol=SysConfig.getConfigData("TextFilter", "regSymbol", "特殊字符");
		  	regChinese=SysConfig.getConfigData("TextFilter", "regChinese", "汉字符号");
		}
		Boolean letterFlag=false;
		Boolean numberFlag=false;
		Boolean symbolFlag=false;
		Boolean chineseFlag=false;
		// Codes match exactly and case-sensitively; unknown codes are ignored and repeats are
		// harmless. The array must not be null. Example: {"l","n"} behaves like letterAllow and
		// numberAllow true with the others false.
		for(int i=0;i<tfStrList.length;i++){
			if("l".equals(tfStrList[i])){
				letterFlag=true;
			}
			if("n".equals(tfStrList[i])){
				numberFlag=true;
			}
			if("s".equals(tfStrList[i])){
				symbolFlag=true;
			}
			if("c".equals(tfStrList[i])){
				chineseFlag=true;
			}
		}
		
		//过滤字母
		if(letterFlag){
			// Removal order is fixed as letters, numbers, symbols, Chinese, whatever order the
			// codes came in.
			str=str.replaceAll(regLetter, "");
		}
		if(numberFlag){
			str=str.replaceAll(regNumber, "");
		}
		if(symbolFlag){
			str=str.replaceAll(regSymbol, "");
		}
		if(chineseFlag){
			str=str.replaceAll(regChinese, "");
		}
		if("".equals(str)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 描述：验证form中的checkType对象格式是否合法:整数、小数、固话、手机、邮箱、身份证、邮编、IP、字符、时间、文件
	 * @param thisAction - ActionSupport 当前stuts2的action
	 * @param checkType - String 需要校验的类型（整数、小数、手机、邮箱、固话、邮编、身份证、IP、字符、时间、文件）
	 * @param checkProperty - Object stuts2表单中的字段对象
	 * @param fieldError - String stuts2表单中的字段属性名称
	 * @param checkName - String 字段中文名称
	 * @param strLen - int  字符长度控制（设置字段长度控制）
	 * @param isCheck - boolean true 字段不能为null;false 字段可以为null
	 * @return - Boolean true validate is passed;false validate is not passed
	 */
	public static Boolean submitCheck(ActionSupport thisAction,String checkType,Object checkProperty,String fieldError,String checkName,int strLen,boolean isCheck){
		// Types fall into three groups: pattern types checked by length and regex, length-only
		// types (字符, 时间, 文件), and any other value, which reaches return true unchecked. checkType
		// must not be null.
		if(checkType.equals("整数") || checkType.equals("含0整数") || checkType.equals("小数") || checkType.equals("固话") || checkType.equals("手机") || checkType.equals("邮箱") || checkType.equals("邮编") || checkType.equals("身份证") || checkType.equals("IP")){
			// Examples: 整数 rejects "0" and "012" but 含0整数 accepts them; 小数 accepts "-3.5" and "7"
			// but not ".5"; 身份证 takes 18 or 15 characters whose last may be a letter; each IP
			// octet is 0-255, and \\d{1,2} also admits "01".
			String reg = "" ;
			if(checkType.equals("整数")){
				reg = "^[1-9]\\d*$";
			}else if(checkType.equals("含0整数")){
				reg = "^[0-9]\\d*$";
			}else if(checkType.equals("小数")){
				reg = "^(-?\\d+)(\\.\\d+)?$";
			}else if(checkType.equals("固话")){
				reg = "^([0-9]{3,4}-)?[0-9]{7,8}$";
			}else if(checkType.equals("手机")){
				reg = "^1[0-9]{10}$";
			}else if(checkType.equals("邮箱")){
				reg = "^[a-zA-Z0-9]+([._\\-]*[a-zA-Z0-9])*@([a-zA-Z0-9]+[-a-zA-Z0-9]*[a-zA-Z0-9]+\\.){1,63}[a-zA-Z0-9]+$";
			}else if(checkType.equals("邮编")){
				reg = "^\\d{6}$"; 
			}else if(checkType.equals("身份证")){
				reg = "^[0-9]{17}[0-9A-Za-z]{1}$|^[0-9]{14}[0-9A-Za-z]{1}$";
			}else if(checkType.equals("IP")){
				reg = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
			}
			String checkStr = "" ;
			// A null required value gets the short "不能为空" message; a blank or "0.0" value is
			// caught below with the combined format-and-empty message.
			if(checkProperty == null && isCheck){
				thisAction.addFieldError(fieldError, checkName+"不能为空！");
				return false;
			}else if(checkProperty != null){
				checkStr = checkProperty.toString().trim();
			}
			if(isCheck){
				// A toString() of "0.0" counts as empty, so a zero Double field is treated as
				// unset when the field is required.
				if(checkProperty == null || checkProperty.toString().trim().equals("") || checkProperty.toString().equals("0.0")){
					thisAction.addFieldError(fieldError, checkName+"是格式不正确的"+checkType+"，且不能为空！");
					return false;
				}else{
					// A strLen of zero or less disables the length check. Length is measured on
					// the trimmed text before the pattern runs, so an overlong value reports only
					// the length error. Example: strLen 11 lets "13800138000" on to the regex.
					if(strLen > 0){
						if(checkStr.length() > strLen){
							thisAction.addFieldError(fieldError, checkName+"不能超过"+strLen+"字符！");
							return false;
						}
					}
					Pattern pattern = Pattern.compile(reg);
					Matcher matcher = pattern.matcher(checkStr);
					if(!matcher.matches()){
						thisAction.addFieldError(fieldError, checkName+"是格式不正确的"+checkType+"！");
						return false;
					}
				}
			}else{
				// Optional fields skip all checks only when null or exactly ""; any other value,
				// even one that trims to empty, goes on to the length and pattern checks.
				if(checkProperty == null || checkProperty.equals("")){
				}else{
					if(strLen > 0){
						if(checkStr.length() > strLen){
							thisAction.addFieldError(fieldError, checkName+"不能超过"+strLen+"字符！");
							return false;
						}
					}
					Pattern pattern = Pattern.compile(reg);
					Matcher matcher = pattern.matcher(checkStr);
					if(!matcher.matches()){
						thisAction.addFieldError(fieldError, checkName+"是格式不正确的"+checkType+"！");
						return false;
					}
				}
			}			
		}else if(checkType.equals("字符") || checkType.equals("时间") || checkType.equals("文件")){
			// Length-only types apply the same emptiness and length rules as the pattern types,
			// but no regex.
			if(isCheck){
				if(checkProperty == null || checkProperty.toString().trim().equals("") || checkProperty.toString().equals("0.0")){
					thisAction.addFieldError(fieldError, checkName+"是格式不正确的"+checkType+"，且不能为空！");
					return false;
				}else{
					String checkStr = checkProperty.toString().trim();
					if(strLen > 0){
						if(checkStr.length() > strLen){
							thisAction.addFieldError(fieldError, checkName+"不能超过"+strLen+"字符！");
							return false;
						}
					}
				}
			}else{
				if(checkProperty==null || checkProperty.equals("")){
				}else{
					String checkStr = checkProperty.toString().trim();
					if(strLen > 0){
						if(checkStr.length() > strLen){
							thisAction.addFieldError(fieldError, checkName+"不能超过"+strLen+"字符！");
							return false;
						}
					}
				}
			}
		}
		// Reached when no check failed, including for unrecognised types.
		return true;
	}
	
	/**
	 * 判断整型数字(至少含一位非零数字)
	 */
	public static boolean isIntegerNumber(String testStr){
		if (testStr==null || testStr.length() < 1){
			return false; 
		}
		// find() with both anchors amounts to a full match. At least one digit must be 1-9, so "0"
		// fails and "00100" passes.
		Pattern pattern = Pattern.compile("^\\d*[1-9]\\d*$");
		return pattern.matcher(testStr).find();
	}
	
	/**
	 * 判断整型数字(允许为零)
	 */
	public static boolean isIntegerNumberIn0(String testStr){
		if (testStr==null || testStr.length() < 1){
			return false; 
		}
		// Any non-empty run of digits passes, including "0" and "007"; signs and dots fail.
		Pattern pattern = Pattern.compile("^\\d*[0-9]\\d*$");
		return pattern.matcher(testStr).find();
	}
	
	/**
	 * 判断小数字
	 */
	public static boolean isNumber(String testStr){
		if (testStr==null || testStr.length() < 1){
			return false; 
		}
		// A dot with at least one digit after it is required: "3.14" and ".5" pass, while "3" and
		// "3." fail.
		Pattern pattern = Pattern.compile("^\\d*\\.[0-9]\\d*$");
		return pattern.matcher(testStr).find();
	}
	
	/**
	 * 判断浮点数字
	 */
	public static boolean isDoubleNumber(String testStr){
		if (testStr==null || testStr.length() < 1){
			return false; 
		}
		// An optional sign, then digits with an optional fraction, or a dot followed by digits:
		// "+2", "3." and "-.5" pass, while "." fails.
		Pattern pattern = Pattern.compile("^[-\\+]?(\\d+(\\.\\d*)?|\\.\\d+)$");
		return pattern.matcher(testStr).find();
	}
	
	/**
	 * 判断手机号码
	 */
	public static boolean isMobileNumber(String testStr){  
		// Eleven digits starting 13, 15 or 18; after 15 or 18 the third digit may not be 4. There
		// is no null guard here, so testStr must be non-null.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-35-9]))\\d{8}$");  
		Matcher m = p.matcher(testStr);  
		return m.matches();
	}
	
	/**
	 * 判断电话
	 */
	public static boolean isPhone(String testStr){  
		// Same pattern as the 固话 type in submitCheck: an optional 3-4 digit area code and hyphen,
		// then 7 or 8 digits, e.g. "010-12345678".
		Pattern p = Pattern.compile("^([0-9]{3,4}-)?[0-9]{7,8}$"); 
		Matcher m = p.matcher(testStr);  
		return m.matches();
	}
	
	/**
	 * 判断日期格式，如 2011-04-19、2000-02-28、00-12-01
	 */
	public static boolean isDateFormat(String testStr){  
		// Takes a two- or four-digit year and "-" or "/" separators, which may be mixed, plus
		// optional leading zeros. Day limits follow the month, and February allows up to 29 in
		// every year.
		Pattern p = Pattern.
				compile("^(\\d{2}|\\d{4})[-/](((0?[13578]|10|12)[-/](0?[1-9]|[12]\\d|3[01]))|((0?[469]|11)[-/](0?[1-9]|[12]\\d|30))|(0?2[-/](0?[1-9]|[12]\\d)))$"); 
		Matcher m = p.matcher(testStr);  
		return m.matches();
	}
	
	
	/**
	 * 上传文件验证大小，上限从系统配置读取(单位KB)
	 * @param upFileSize上传文件的大小,单位是字节
	 */
	public static boolean checkUpFileSize(ActionSupport thisAction,String theTabObj,long upFileSize){
		// The limit is in KB under the key "size"; a missing or non-numeric value makes parseInt
		// throw NumberFormatException.
		int fileSize = 0;
		Map<String,String> baseDataMap=InitListener.getBaseDataMap();
		if(baseDataMap!=null  && baseDataMap.size()!=0){
			fileSize=Integer.parseInt(baseDataMap.get("size"));
		}else{
			fileSize = Integer.parseInt(SysConfig.getConfigData("fileSize", "size", "上传文件大小"));
		}
		// Zero bytes is rejected before the limit is checked. The division truncates, so with a
		// 2048 KB limit 2,098,175 bytes passes (2048 after division) and 2,098,176 fails (2049).
		if(upFileSize==0){
			thisAction.addFieldError(theTabObj, "文件为0字节！");
			return false;
		}
		else if((upFileSize 	/1024)> fileSize){
			thisAction.addFieldError(theTabObj, "文件不能超"+fileSize+"！");
			return false;
		}
		return true;
	}
	
	/**
	 * 上传文件验证大小
	 * @param upFileSize上传文件的大小,单位是字节
	 * @param setSize是设定的上传大小,单位KB
	 */
	public static boolean checkUpFileSize(ActionSupport thisAction,String theTabObj,long upFileSize,int setSize){
		
		// Same rules as the overload above, with setSize as the KB limit in place of the
		// configured one.
		if(upFileSize==0){
			thisAction.addFieldError(theTabObj, "文件为0字节！");
			return false;
		}
		else if((upFileSize 	/1024)>setSize){
			thisAction.addFieldError(theTabObj, "文件不能超"+setSize+"！");
			return false;
		}
		return true;
	}
	/**
	 * 验证上传文件类型
	 * @param type配置中的文件类型键(imgType或zipType)
	 * @param upFileName上传文件的文件名
	 */
	public static boolean checkUpFileType(ActionSupport thisAction,String theTabObj,String type,String upFileName){
		String fileType = "";
		Map<String,String> baseDataMap=InitListener.getBaseDataMap();
		// Only "imgType" and "zipType" select a list; any other value leaves fileType empty, so
		// the split yields a single empty entry.
		if(type.equals("imgType")){
			if(baseDataMap!=null  && baseDataMap.size()!=0){
				fileType=baseDataMap.get("imgType");
			}else{
				fileType = SysConfig.getConfigData("fileType", "imgType", "图片文件格式");
			}
		}else  if(type.equals("zipType")){
			if(baseDataMap!=null  && baseDataMap.size()!=0){
				fileType=baseDataMap.get("zipType");
			}else{
				fileType = SysConfig.getConfigData("fileType", "zipType", "压缩文件格式");
			}
		}
		// Entries are compared as stored, so configured extensions must be lowercase with no
		// spaces around the commas.
		String[] setFileType = fileType.split(",");
		// The extension is the text after the last dot, lowercased, so "Photo.JPG" gives "jpg". A
		// name with no dot is used whole, since lastIndexOf returns -1.
		String upFileType = upFileName.substring(upFileName.lastIndexOf(".")+1).toLowerCase();
		boolean flg = false;
		for(int i=0;i<setFileType.length;i++){
			if(upFileType.equals(setFileType[i])){
				flg =true;
				break;
			}
		}
		if(flg){
			return true;
		}else{
			thisAction.addFieldError(theTabObj, "文件格式不符合要求！");
			return false;
		}
	}
	/**
	 * 验证上传文件类型
	 * @param setType设定的文件类型
	 * @param upFileName上传文件的文件名
	 */
	public static boolean checkUpFileType(ActionSupport thisAction,String theTabObj,String[] setType,String upFileName){
		boolean flg = false;
		// Unlike the configured overload, the extension is not lowercased, so "A.JPG" matches only
		// an entry "JPG".
		String upFileType = upFileName.substring(upFileName.lastIndexOf(".")+1);
		for(int i=0;i<setType.length;i++){
			if(upFileType.equals(setType[i])){
				flg =true;
				break;
			}
		}
		if(flg){
			return true;
		}else{
			thisAction.addFieldError(theTabObj, "文件格式不符合要求！");
			return false;
		}
	}
		
	
}
