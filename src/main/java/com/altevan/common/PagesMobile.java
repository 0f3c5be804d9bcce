/*
 * Renders a row of paging links for a mobile page as a navbar (data-role="navbar") and writes it
 * when the tag ends. The page number and page count come from value-stack expressions, and the
 * link base comes from the url attribute or the current request. The links carry the tag's
 * parameters as a query string. Three themes choose identical link sets: first, previous, next and
 * last, trimmed at the first and last page. An optional return link is appended, and it is the
 * only output when there is at most one page.
 */
package com.altevan.common;

import com.opensymphony.xwork2.util.ValueStack;

import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.components.Component;
import org.apache.struts2.dispatcher.StrutsRequestWrapper;

/**
 * A Struts component whose attributes are filled through the setters before end runs; it renders
 * nothing at start, only in end.
 */
public class PagesMobile extends Component{
	private Log log = LogFactory.getLog(this.getClass());
	/**
	 * Holds a value-stack expression until end evaluates it, then the resulting page number as a
	 * decimal string.
	 */
	private String pageNo;
	/**
	 * Same as pageNo: an expression first, then the evaluated total page count as a string.
	 */
	private String pageCount;
	private String theme;
	private String url;
	/**
	 * Only "dir" changes behaviour: the page number becomes the last path segment instead of a
	 * pageNo query parameter.
	 */
	private String urlType;
	/**
	 * When non-empty, a back link to this address is added, even when no paging links are drawn.
	 */
	private String returnUrl;
	
	/**
	 * The request argument is not kept; end reads the request from the value stack's context
	 * instead.
	 */
	public PagesMobile(ValueStack stack,HttpServletRequest request) {
		super(stack);
	}
	@Override
	public boolean end(Writer writer, String body) {
		try {
			// Both expressions must evaluate to Integer for the casts below, and the fields are
			// then overwritten with their string forms.
			Object pageNoObj=getStack().findValue(pageNo);
			Object pageCountObj=getStack().findValue(pageCount);
			pageNo = String.valueOf((Integer)pageNoObj);
			pageCount = String.valueOf((Integer)pageCountObj);
			// Set to 1 when there is a single page or none, so no paging links are drawn.
			int flag = 0;
			StringBuilder html = new StringBuilder();
			Map context = this.getStack().getContext();
			// The request is read from the action context. It is needed only when no url attribute
			// was given. In that case the link base is the URI the client originally requested
			// before a servlet forward, or the request's own URI when it was not forwarded.
			StrutsRequestWrapper req=(StrutsRequestWrapper)context.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
			if(url==null || "".equals(url)){
				url=(String) req.getAttribute("javax.servlet.forward.request_uri");
				if(url==null) url=req.getRequestURI();
			}
			// Default link form is url + "?pageNo=N" followed by "&key=value" pairs.
			String pageNoStr = "?pageNo=";
			if("dir".equals(urlType)){
				pageNoStr = "";
				// Keeps the path up to and including the last slash, so "/app/list/3" becomes
				// "/app/list/", and page 4 links to "/app/list/4".
				url = url.substring(0, url.lastIndexOf("/")+1);
			}
			StringBuffer perUrl = new StringBuffer("");
			// Each tag parameter is appended as "&key=value", the first one as "?key=value" in
			// "dir" mode. String values are URL-encoded as UTF-8, so {type: "a b"} gives
			// "&type=a+b". Other values use their toString form unencoded.
			if(getParameters().size()!=0){
				for (Iterator iter = getParameters().keySet().iterator(); iter.hasNext();) {
					String key = (String) iter.next();
					Object value = getParameters().get(key);
					if(value.getClass().equals(String.class)){
						perUrl.append("&").append(key).append("=").append(URLEncoder.encode(value.toString(),"utf-8"));
					}else{
						perUrl.append("&").append(key).append("=").append(value);
					}
				}
			}
			// In "dir" mode there is no "?pageNo=" before the parameters, so the leading '&' of
			// the first pair becomes '?', giving "/app/list/4?type=a".
			if("dir".equals(urlType) && perUrl.length()>0){
				perUrl.setCharAt(0, '?');
			}
			// 链接中使用的URL按HTML属性转义
			String url = Pages.escapeHtml(this.url);
			html.append("<div data-role=\"navbar\" data-iconpos=\"top\" ><ul>");
			// A null theme is caught here, so the "front" branch's null test below is never
			// reached; a theme matching no branch leaves an empty list.
			if(theme==null || "image".equals(theme)){
				// The page strings come from Integer values, so the string comparisons below match
				// numeric equality.
				Integer cpageInt = Integer.valueOf(pageNo);
				// On the last page there is no next link; a single page (1 of 1) draws nothing.
				if (pageNo.equals(pageCount)) {
					if ("1".equals(pageCount)) {
						flag = 1;
					} else {
						
						html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr +"1" + perUrl+"\'  data-icon=\"home\">首页</a></li> ");
						html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + (cpageInt - 1)  + perUrl+"\'  data-icon=\"arrow-u\">上页</a></li>");
						html.append(" <li><a data-ajax=\"false\" href=\'" + url + pageNoStr + pageCount + perUrl+"\' data-icon=\"grid\">末页</a></li> ");
					}
				} else if ("0".equals(pageCount)) {
					flag = 1;
				} else if (pageNo.equals("1")) {
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr +"1" + perUrl+"\' data-icon=\"home\">首页</a></li> ");
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + (cpageInt + 1)  + perUrl+"\' data-icon=\"arrow-d\">下页</a></li>");
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + pageCount + perUrl+"\' data-icon=\"grid\">末页</a></li>");
				} else {
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr +"1" + perUrl+"\' data-icon=\"home\">首页</a></li> ");
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + (cpageInt - 1)  + perUrl+"\' data-icon=\"arrow-u\">上页</a></li>");
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + (cpageInt + 1)  + perUrl+"\' data-icon=\"arrow-d\">下页</a></li>");
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + pageCount + perUrl+"\' data-icon=\"grid\">末页</a></li>");
				}
			}else if(theme!=null && "text".equals(theme)){
				Integer cpageInt = Integer.valueOf(pageNo);
				if (pageNo.equals(pageCount)) {
					if ("1".equals(pageCount)) {
						flag = 1;
					} else {
						
						html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr +"1" + perUrl+"\' data-icon=\"home\">首页</a></li> ");
						html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + (cpageInt - 1)  + perUrl+"\' data-icon=\"arrow-u\">上页</a></li>");
						html.append(" <li><a data-ajax=\"false\" href=\'" + url + pageNoStr + pageCount + perUrl+"\' data-icon=\"grid\">末页</a></li> ");
					}
				} else if ("0".equals(pageCount)) {
					flag = 1;
				} else if (pageNo.equals("1")) {
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr +"1" + perUrl+"\' data-icon=\"home\">首页</a></li> ");
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + (cpageInt + 1)  + perUrl+"\' data-icon=\"arrow-d\">下页</a></li>");
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + pageCount + perUrl+"\' data-icon=\"grid\">末页</a></li>");
				} else {
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr +"1" + perUrl+"\' data-icon=\"home\">首页</a></li> ");
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + (cpageInt - 1)  + perUrl+"\' data-icon=\"arrow-u\">上页</a></li>");
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + (cpageInt + 1)  + perUrl+"\' data-icon=\"arrow-d\">下页</a></li>");
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + pageCount + perUrl+"\' data-icon=\"grid\">末页</a></li>");
				}
			}else if(theme==null || "front".equals(theme)){
				Integer cpageInt = Integer.valueOf(pageNo);
				if (pageNo.equals(pageCount)) {
					if ("1".equals(pageCount)) {
						flag = 1;
					} else {
						
						html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr +"1" + perUrl+"\' data-icon=\"home\">首页</a></li> ");
						html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + (cpageInt - 1)  + perUrl+"\' data-icon=\"arrow-u\">上页</a></li>");
						html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + pageCount + perUrl+"\' data-icon=\"grid\">末页</a></li> ");
					}
				} else if ("0".equals(pageCount)) {
					flag = 1;
				} else if (pageNo.equals("1")) {
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr +"1" + perUrl+"\' data-icon=\"home\">首页</a></li> ");
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + (cpageInt + 1)  + perUrl+"\' data-icon=\"arrow-d\">下页</a></li>");
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + pageCount + perUrl+"\'  data-icon=\"grid\">末页</a></li>");
				} else {
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr +"1" + perUrl+"\' data-icon=\"home\">首页</a></li> ");
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + (cpageInt - 1)  + perUrl+"\' data-icon=\"arrow-u\">上页</a></li>");
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + (cpageInt + 1)  + perUrl+"\' data-icon=\"arrow-d\">下页</a></li>");
					html.append("<li><a data-ajax=\"false\" href=\'" + url + pageNoStr + pageCount + perUrl+"\' data-icon=\"grid\">末页</a></li>");
				}			
			}
			String outPutString = "";
			// Closes the list after the paging links, adding the back link as a last item when
			// returnUrl is set.
			if(flag == 0){
				if(returnUrl != null && !returnUrl.equals("")){
					html.append("<li><a data-ajax=\"false\"  href=\'" + returnUrl + "\' data-icon=\"back\">返回</a></li></ul></div>");
						outPutString = html.toString();
				}else{
					html.append("</ul></div>");
					outPutString = html.toString();
				}
				
			}else{
				if(returnUrl != null && !returnUrl.equals("")){
					outPutString = "<div data-role=\"navbar\" data-iconpos=\"top\" ><ul><li><a data-ajax=\"false\" href=\'" + returnUrl + "\' data-icon=\"back\">返回</a></li></ul></div>";
				}else{
					outPutString="";
				}
			}
			writer.write(outPutString);
			} catch (IOException ex) {
				log.error(ex);
			ex.printStackTrace();
		}
		// 组件出栈，返回false：不再执行标签体
		return super.end(writer, "");
	}
	/**
	 * Receives the attribute text, which end treats as an expression, not as a literal number.
	 */
	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
	/**
	 * Like setPageNo, this takes an expression for the page count.
	 */
	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrlType() {
		return urlType;
	}
	public void setUrlType(String urlType) {
		this.urlType = urlType;
	}
	public String getPageNo() {
		return pageNo;
	}
	public String getPageCount() {
		return pageCount;
	}
	public String getReturnUrl() {
		return returnUrl;
	}
	/**
	 * Used as given inside the back link's href.
	 */
	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}
}
