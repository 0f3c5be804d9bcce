/*
 * Fills an HTML template with JSON query results and writes the filled page to a file. rwHtml
 * parses the template with jsoup and, for each element id in tabName, takes that element's inner
 * HTML as a repeatable pattern. replaceHtml copies the pattern once per object in the JSON "data"
 * array, replacing each $$key$$ placeholder with that object's value after delHtmlTag has cleaned
 * it. tabName and jsonArray are paired by index. main builds two JSON strings with
 * HibernateDAO.selectSqlJson and passes them to rwHtml.
 */
package com.altevan.file;

import com.altevan.common.BaseSupportAction;
import com.altevan.common.HibernateDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts2.ServletActionContext;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

public class CreatHtml extends BaseSupportAction{
	private static final long serialVersionUID = 1L;
    /** 
     * 去除HTML中的script内容
     *  
     * @param htmlStr 
     * @return 去除script并去掉首尾空白后的字符串
     */  
    public static String delHtmlTag(String htmlStr) {  
        String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; //定义script的正则表达式{或<script[^>]*?>[\\s\\S]*?<\\/script> }   
        String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; //定义style的正则表达式{或<style[^>]*?>[\\s\\S]*?<\\/style> }   
        String regEx_html = "<[^>]+>"; //定义HTML标签的正则表达式   
  
        // Script blocks are removed first, with a lazy, case-insensitive match, so
        // "<SCRIPT>x</script>b" becomes "b" and two separate script blocks do not swallow the text
        // between them.
        Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE); //忽略大小写
        Matcher m_script = p_script.matcher(htmlStr);  
        htmlStr = m_script.replaceAll(""); //过滤script标签   
        Document.OutputSettings outputSettings = new Document.OutputSettings().prettyPrint(false);
        // Jsoup.clean keeps only tags and attributes in the relaxed whitelist. With prettyPrint
        // off, jsoup does not add indentation or line breaks around the tags it keeps.
        htmlStr = Jsoup.clean(htmlStr, "", Whitelist.relaxed(), outputSettings); //只保留常用标签和属性
  
        return htmlStr.trim(); //返回文本字符串   
    }  
	/**
	 * Expects jsonStr shaped like {"data":[{...},{...}]}. Returns the concatenation of one filled
	 * copy of htmlContent per array element, or an empty string for an empty array.
	 */
	private static String replaceHtml(String jsonStr,String htmlContent){
		JSONObject rootObj=JSONObject.fromObject(jsonStr);
		String nowData=rootObj.getString("data");

		JSONArray jsonArray = JSONArray.fromObject(nowData);
		Iterator<Object> iteratorJsonArray=jsonArray.iterator();
		
		StringBuffer resultStr=new StringBuffer("");
		String tempStr="";
		Iterator<Object> iteratorjsonObj=null;
		JSONObject jsonObj=null;
		while(iteratorJsonArray.hasNext()){
			jsonObj=(JSONObject)iteratorJsonArray.next();
			iteratorjsonObj=jsonObj.keys();
			// Each array element starts again from the unfilled template, so placeholders left by
			// the previous row are not reused.
			tempStr=htmlContent;
			String key="";
			String value="";
			while(iteratorjsonObj.hasNext()){
				key=iteratorjsonObj.next().toString();
				value=jsonObj.getString(key);
				value=delHtmlTag(value);
				// The key is placed into the regex between literal $$ markers, and
				// quoteReplacement makes any $ or \ in the value literal. For example,
				// "<li>$$videoName$$</li>" with [{"videoName":"A"},{"videoName":"B"}] gives
				// "<li>A</li><li>B</li>".
				tempStr=tempStr.replaceAll("\\$\\$"+key+"\\$\\$", Matcher.quoteReplacement(value));
			}
			resultStr.append(tempStr);
		}
		return resultStr.toString();
   }
	/**
	 * Resolves templatePath under the servlet context's real root, so it needs an active Struts
	 * request context. htmlPath is used as given. Returns the written file, or null after printing
	 * the stack trace if any step throws, including an id that is not in the template.
	 */
	public static File rwHtml(String templatePath,String htmlPath,String[] tabName,String[] jsonArray) {
		try{
			String rootPath = ServletActionContext.getServletContext()
				.getRealPath("/");
			File htmlTemplate=new File(rootPath+templatePath);
			Document doc = Jsoup.parse(htmlTemplate, "UTF-8");
			Element content=null;
			String resultStr="";
			for(int i=0;i<tabName.length;i++){
				content=doc.getElementById(tabName[i]);
				resultStr=replaceHtml(jsonArray[i],content.html());
				// Replaces the element's inner HTML, so the pattern rows become the filled rows.
				content.html(resultStr);
			}
			//生成文件输出流
		    File htmlPage=new File(htmlPath);
		    FileOutputStream outputDetail=new FileOutputStream(htmlPage);
		    try {
		        // The whole parsed document is serialized and written as UTF-8 bytes.
		        outputDetail.write(doc.toString().getBytes("utf-8"));
		        outputDetail.flush();
		    } finally {
		        outputDetail.close();
		    }
		    return htmlPage;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
    }
	public static void main(String args[]){
		//替换标签名称数据
	    String[] tagName=new String[]{"courseName","introduce","imageUrl","typeId","planCredit",
	    "planHours","description","teacherName","teacherContent"};
		String queryString="select c.courseName,c.introduce,c.imageUrl,pc.typeId,pc.planCredit, pc.planHours,c.description,t.teacherName,t.teacherContent,c.id,pc.id  from course  as c LEFT JOIN teacher t on c.teacherId=t.id left join plancourse as pc on pc.courseId=c.id where c.delState=0 and t.delState=0 and pc.delState=0 and  c.id=6 and pc.planId=16";
		
		String test1="";
		String test2="";
		//替换视频列表数据
	    String[] tagName1=new String[]{"videoName","videoTime"};
		// Turns a seconds count into text; for example, 125 becomes "2分5秒", and a null time
		// becomes "0分0秒".
		String queryString1="select videoName,CONCAT(FLOOR(ifnull(videoTime,0)/60),'分',ifnull(videoTime,0)%60,'秒') AS videoTime from coursevideo where delState=0 and courseId=6 order by videoOrder";
		
		try{
			test1=HibernateDAO.selectSqlJson(tagName, queryString);
			
			System.out.println(test1);
			test2=HibernateDAO.selectSqlJson(tagName1, queryString1);
			
			System.out.println(test2);
		}catch(Exception e){
			e.printStackTrace();
		}	
		
		// The order must match aa: test1 fills "courseDiv" and test2 fills "videogHtml".
		String[] bb=new String[]{test1,test2};
		//模板所在地址
		String templatePath="D:\\work2014\\jjpt\\WebRoot\\plan\\wxcourseDetailTemplate.html";
		//输出地址
		String htmlPath="D:\\work2014\\jjpt\\WebRoot\\plan\\newDetail201.html";
		//div id
		String[] aa=new String[]{"courseDiv","videogHtml"};
		
		rwHtml(templatePath,htmlPath,aa,bb);
	}	
}
