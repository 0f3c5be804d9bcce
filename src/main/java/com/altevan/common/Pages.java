/*
 * Renders a pager of page links as a Struts 2 component. The tag sets the attributes through the
 * setters before end runs. end then resolves the page number and page count from the value stack
 * and picks the base URL, either the url attribute or the current request URI. It collects the
 * component parameters into a query suffix and writes a jump script plus first, previous, next and
 * last links in a text, front or image layout. escapeHtml and escapeJs encode the URL for the
 * attribute and script contexts it is placed in.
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
 * 分页框
 */
public class Pages extends Component {
	//logger
	private Log log = LogFactory.getLog(this.getClass());
	/**当前页*/
	private String pageNo;	
	/**总页数*/
	private String pageCount;
	/**分页框类型：文字/图标*/
	private String theme;
	/**跳转的URL*/
	private String url;
	/**分页URL类型*/
	private String urlType;
	
	/**
	 * The value stack passed to super is the one that end later queries, both to resolve the
	 * pageNo and pageCount expressions and to fetch the request from its context.
	 */
	public Pages(ValueStack valueStack,
			HttpServletRequest hRequest) {
		super(valueStack);
	}



	/**
	 * On entry, pageNo and pageCount hold value-stack expressions. They are overwritten with the
	 * resolved numbers as strings, so the same instance cannot resolve them a second time. body is
	 * not used. The component is popped from the component stack, and false is returned so that
	 * the body is not evaluated again.
	 */
	public boolean end(Writer writer, String body) {
		// Only IOException is caught, and that also covers UnsupportedEncodingException from
		// URLEncoder.encode. ClassCastException from the casts and NumberFormatException from
		// Integer.valueOf propagate out of end.
		try {
			Object objP=getStack().findValue(pageNo);
			Object obj=getStack().findValue(pageCount);
			// Both results must be Integer. A null result becomes the text "null", which makes
			// Integer.valueOf throw when the links are built.
			pageNo=String.valueOf((Integer)objP);
			pageCount=String.valueOf((Integer)obj);
			
			StringBuilder str=new StringBuilder();

			//获取request 得到当前URL "javax.servlet.forward.request_uri"
			Map cont = getStack().getContext();
			// The request is read from the action context under the XWork key, and the cast
			// requires it to be the Struts wrapper class.
			StrutsRequestWrapper req=(StrutsRequestWrapper)cont.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
			//通过URL跳转时防止url被覆盖
			if(url==null||"".equals(url)){
				// The container sets this attribute only on a forwarded request. Without a forward
				// the request's own URI is used.
				url = (String) req.getAttribute("javax.servlet.forward.request_uri");
				if(url==null) url = req.getRequestURI();
			}
			// Each link is the URL, then this prefix, then the page number, so page 3 gives
			// list.do?pageNo=3.
			String pageNoStr="?pageNo=";
			// 如果当前URL为目录
			if("dir".equals(urlType)){
				// In "dir" mode the page number becomes the last path segment instead of a query
				// parameter.
				pageNoStr = "";
				// This cuts the URL back to its directory, so /news/list.do becomes /news/ and
				// page 3 links to /news/3.
				url = url.substring(0, url.lastIndexOf("/")+1);
			}

			// perUrl is built once, and the same suffix is appended to the jump script and to
			// every link.
			StringBuffer perUrl=new StringBuffer("");
			
			// Every component parameter is appended to every link and to the jump script as
			// "&key=value", after the page number that starts the query string. In "dir" mode the
			// links have no query string, so there the first parameter starts it with "?".
			// String values are URL-encoded as UTF-8, and other types go in through toString.
			if(!(getParameters().size()==0)){
				// Parameters come out in the iteration order of the component's parameter map.
				Iterator iter = getParameters().keySet().iterator();
				while(iter.hasNext()){
					String key =(String)iter.next();
					Object o =getParameters().get(key);
					// The class is compared exactly, and because String is final, this matches
					// every String value.
					if(o.getClass().equals(String.class)){
						perUrl.append("&").append(key).append("=").append(URLEncoder.encode(o.toString(),"utf-8"));
					}else{
						 //不是String类型的，不做URL转码
						perUrl.append("&").append(key).append("=").append(o);
					}
				}
			}
			// 输入页码跳转的脚本，页码限制在1到总页数之间
			str.append("<script language='javascript'>  var strPara=\"").append(escapeJs(url)).append("\";")
			.append("function setPage(){var total=").append(pageCount).append(";var pagNo=document.getElementById(\"iJump\").value;if (pagNo==\"\") {return;} if (pagNo<=0)pagNo=1;if( pagNo>total)pagNo=total;window.location.href=strPara+\"?pageNo=\"+pagNo+\"").append(perUrl).append("\" ; }</script>");
			// This replacement runs after the script is built, so the script keeps the leading "&"
			// behind its own "?pageNo=". In "dir" mode the links become /news/3?key=v.
			if("dir".equals(urlType) && perUrl.length()>0){
				perUrl.setCharAt(0, '?');
			}
			// 链接中使用的URL按HTML属性转义
			String url = escapeHtml(this.url);
			
			// A null theme and "image" both fall to the image layout in the else branch. Any other
			// value except "text" and "front" writes only the script, with no links.
			if(theme!=null && !"image".equals(theme)){
				if(theme!=null && "text".equals(theme)){
					
					// The number is parsed here, and the previous and next targets are computed
					// from it.
					Integer cpageInt=Integer.valueOf(pageNo);
					// Page equality is compared as strings, so "05" and "5" count as different
					// pages. When the page number and the page count are both "1", nothing but the
					// script is written.
					if(pageNo.equals(pageCount)){	
						if(!"1".equals(pageCount)){									
	    					str.append("<a id='pFrist' href='").append(url).append(pageNoStr).append("1");
	    					str.append(perUrl).append("'>首页</a> ");
	    					
	    					// On the last page the previous target is one below it, so page 5 of 5
	    					// links to 4. No next link is written.
	    					str.append("<a id='pPrevious' href='").append(url).append(pageNoStr).append(cpageInt.intValue()-1);
	    					str.append(perUrl).append("'>上一页</a>");   
	    					
	    					str.append("<a id='pLast' href='").append(url).append(pageNoStr);
	    					str.append(pageCount).append(perUrl).append("'>尾页</a> ");
	    					
	    					// The input drops non-digits on keyup and blur, and setPage clamps the
	    					// typed value between 1 and the total.
	    					str.append("<font> 转到第 </font><input id='iJump' name='jumpPage' type='text' onkeyup=\"value=value.replace(/[^\\d]/g,'')\" onblur=\"value=value.replace(/[^\\d]/g,'')\" onbeforepaste=\"clipboardData.setData('text',clipboardData." +
	    							"getData('text').replace(/[^\uff00-\uffff]/g,''))\"   />" +
	    							" <font >页</font><a id='pJump' href='#' onclick=\"setPage()\">跳转</a> ");
						}
					}else if("1".equals(pageNo)){

    					str.append("<a id='pFrist' href='").append(url).append(pageNoStr).append("1");
    					str.append(perUrl).append("'>首页</a> ");
    					
    					// The first page is 1 here, so this link always points to page 2.
    					str.append("<a id='pNext' href='").append(url).append(pageNoStr).append(cpageInt.intValue()+1);
    					str.append(perUrl).append("'>下一页</a>");   
    					
    					str.append("<a id='pLast' href='").append(url).append(pageNoStr);
    					str.append(pageCount).append(perUrl).append("'  >尾页</a>");
    					
    					str.append("<font> 转到第 </font><input id='iJump' name='jumpPage' type='text' onkeyup=\"value=value.replace(/[^\\d]/g,'')\" onblur=\"value=value.replace(/[^\\d]/g,'')\" onbeforepaste=\"clipboardData.setData('text',clipboardData." +
    							"getData('text').replace(/[^\uff00-\uffff]/g,''))\"   />" +
    							" <font >页</font> <a id='pJump' href='#' onclick=\"setPage()\">跳转</a> ");									
									
					}else{	
    					
    					str.append("<a id='pFrist' href='").append(url).append(pageNoStr).append("1");
    					str.append(perUrl).append("'>首页</a> ");
    					
    					str.append("<a id='pPrevious' href='").append(url).append(pageNoStr).append(cpageInt.intValue()-1);
    					str.append(perUrl).append("'>上一页</a>");  
    					
    					str.append("<a id='pNext' href='").append(url).append(pageNoStr).append(cpageInt.intValue()+1);
    					str.append(perUrl).append("'>下一页</a>"); 
    					
    					str.append("<a id='pLast' href='").append(url).append(pageNoStr);
    					str.append(pageCount).append(perUrl).append("'>尾页</a>");
    					
    					str.append("<font> 转到第 </font> <input id='iJump' name='jumpPage' type='text' onkeyup=\"value=value.replace(/[^\\d]/g,'')\" onblur=\"value=value.replace(/[^\\d]/g,'')\" onbeforepaste=\"clipboardData.setData('text',clipboardData." +
    							"getData('text').replace(/[^\uff00-\uffff]/g,''))\"   /> " +
    							"<font >页</font><a id='pJump' href='#' onclick=\"setPage()\">跳转</a> ");
									
					}									
				}else if(theme==null || "front".equals(theme)){
					
					// The front layout has the same link structure as the text layout, but it
					// writes no jump input, although the script is still emitted. Each link's
					// onclick calls reLoaded() before the href navigation.
					Integer cpageInt=Integer.valueOf(pageNo);
					if(pageNo.equals(pageCount)){	
						if(!"1".equals(pageCount)){									
	    					str.append("<a id='pFrist' href='").append(url).append(pageNoStr).append("1");
	    					str.append(perUrl).append("' onclick='reLoaded();'>首页</a> ");
	    					
	    					str.append("<a id='pPrevious' href='").append(url).append(pageNoStr).append(cpageInt.intValue()-1);
	    					str.append(perUrl).append("' onclick='reLoaded();'>上一页</a>");   
	    					
	    					str.append("<a id='pLast' href='").append(url).append(pageNoStr);
	    					str.append(pageCount).append(perUrl).append("' onclick='reLoaded();'>尾页</a> ");
						}
					}else if("1".equals(pageNo)){

    					str.append("<a id='pFrist' href='").append(url).append(pageNoStr).append("1");
    					str.append(perUrl).append("'  onclick='reLoaded();'>首页</a> ");
    					
    					str.append("<a id='pNext' href='").append(url).append(pageNoStr).append(cpageInt.intValue()+1);
    					str.append(perUrl).append("' onclick='reLoaded();'>下一页</a>");   
    					
    					str.append("<a id='pLast' href='").append(url).append(pageNoStr);
    					str.append(pageCount).append(perUrl).append("' onclick='reLoaded();' >尾页</a>");
					}else{	
    					
    					str.append("<a id='pFrist' href='").append(url).append(pageNoStr).append("1");
    					str.append(perUrl).append("' onclick='reLoaded();'>首页</a> ");
    					
    					str.append("<a id='pPrevious' href='").append(url).append(pageNoStr).append(cpageInt.intValue()-1);
    					str.append(perUrl).append("' onclick='reLoaded();'>上一页</a>");  
    					
    					str.append("<a id='pNext' href='").append(url).append(pageNoStr).append(cpageInt.intValue()+1);
    					str.append(perUrl).append("' onclick='reLoaded();'>下一页</a>"); 
    					
    					str.append("<a id='pLast' href='").append(url).append(pageNoStr);
    					str.append(pageCount).append(perUrl).append("' onclick='reLoaded();'>尾页</a>");
									
					}									
				}
			}else{		
					
					// The image layout takes each image path from SysConfig under the "PageImg"
					// group, and it looks the path up again on every append.
					Integer cpageInt = Integer.valueOf(pageNo);
					if(pageNo.equals(pageCount)){	

						if(!"1".equals(pageCount)){									
	    					str.append("<a id='pFrist' href='").append(url).append(pageNoStr).append("1");
	    					str.append(perUrl).append("'><img id='iFrist' src=\"").append(SysConfig.getConfigData("PageImg","firstImg","首页图片路径")).append("\" ></a> ");
	    					
	    					str.append("<a id='pPrevious' href='").append(url).append(pageNoStr).append(cpageInt.intValue()-1);
	    					str.append(perUrl).append("'><img id='iPrevious' src=\"").append(SysConfig.getConfigData("PageImg","backImg","上一页图片路径")).append("\" ></a>");   
	    					
	    					str.append(" <a id='pLast' href='").append(url).append(pageNoStr);
	    					str.append(pageCount).append(perUrl).append("'><img id='iLast' src=\"").append(SysConfig.getConfigData("PageImg","lastImg","末图片路径")).append("\"  ></a> ");
	    					
	    					str.append("<font> 转到第 </font><input id='iJump' name='jumpPage' type='text'  "
	    							+ " onkeyup=\"value=value.replace(/[^\\d]/g,'')\" onblur=\"value=value.replace(/[^\\d]/g,'')\" onbeforepaste=\"clipboardData.setData('text',clipboardData." +
	    							"getData('text').replace(/[^\uff00-\uffff]/g,''))\" " +
	    							" /> <font >页</font><a id='pJump' onclick=\"setPage()\"><img id='imgJump' src=\""+SysConfig.getConfigData("PageImg","goImg","跳转图片路径")+"\" ></a> ");
						}
					}else if("1".equals(pageNo)){

    					str.append("<a id='pFrist' href='").append(url).append(pageNoStr).append("1");
    					str.append(perUrl).append("'><img id='iFrist' src=\"").append(SysConfig.getConfigData("PageImg","firstImg","首页图片路径")).append("\" ></a> ");
    					
    					str.append("<a id='pNext' href='").append(url).append(pageNoStr).append(cpageInt.intValue()+1);
    					str.append(perUrl).append("'><img src=\"").append(SysConfig.getConfigData("PageImg","nextImg","下一页图片路径")).append("\" ></a>");   
    					
    					str.append("<a id='pLast' href='").append(url).append(pageNoStr);
    					str.append(pageCount).append(perUrl).append("'  ><img id='iLast' src=\"").append(SysConfig.getConfigData("PageImg","lastImg","末图片路径")).append("\" ></a>");
    					
    					str.append("<font> 转到第  </font><input id='iJump' name='jumpPage' type='text' "
    							+ "onkeyup=\"value=value.replace(/[^\\d]/g,'')\" onblur=\"value=value.replace(/[^\\d]/g,'')\" onbeforepaste=\"clipboardData.setData('text',clipboardData." +
    							"getData('text').replace(/[^\uff00-\uffff]/g,''))\"  " +
    							" /> <font >页</font> <a id='pJump' onclick=\"setPage()\"><img id='imgJump' src=\"").append(SysConfig.getConfigData("PageImg","goImg","跳转图片路径")).append("\" ></a> ");
					}else{	
    					
    					str.append("<a id='pFrist' href='").append(url).append(pageNoStr).append("1");
    					str.append(perUrl).append("'><img id='iFrist' src=\"").append(SysConfig.getConfigData("PageImg","firstImg","首页图片路径")).append("\" ></a> ");
    					
    					str.append("<a id='pPrevious' href='").append(url).append(pageNoStr).append(cpageInt.intValue()-1);
    					str.append(perUrl).append("'><img id='iPrevious' src=\"").append(SysConfig.getConfigData("PageImg","backImg","上一页图片路径")).append("\" ></a>");  
    					
    					str.append("<a id='pNext' href='").append(url).append(pageNoStr).append(cpageInt.intValue()+1);
    					str.append(perUrl).append("'><img src=\"").append(SysConfig.getConfigData("PageImg","nextImg","下一页图片路径")).append("\" ></a>"); 
    					
    					str.append("<a id='pLast' href='").append(url).append(pageNoStr);
    					str.append(pageCount).append(perUrl).append("'><img id='iLast' src=\"").append(SysConfig.getConfigData("PageImg","lastImg","末图片路径")).append("\" ></a>");
    					
    					str.append("<font> 转到第  </font><input id='iJump' name='jumpPage' type='text' "
    							+ "onkeyup=\"value=value.replace(/[^\\d]/g,'')\" onblur=\"value=value.replace(/[^\\d]/g,'')\" onbeforepaste=\"clipboardData.setData('text',clipboardData." +
    							"getData('text').replace(/[^\uff00-\uffff]/g,''))\"  " +
    							" /> <font >页</font><a id='pJump' onclick=\"setPage()\"><img id='imgJump' src=\"").append(SysConfig.getConfigData("PageImg","goImg","跳转图片路径")).append("\" ></a> ");
									
					}									
			
			}
			// The markup is written in a single write. If it throws IOException, the error is
			// logged and the component is still popped.
			writer.write(str.toString());
		} catch (IOException ex) {
			// The exception is logged and then printed, and the method still goes on to pop the
			// component.
			log.error(ex);
			ex.printStackTrace();
		}

		// The empty body passed to super.end matches the way end ignores its own body argument.
		return super.end(writer, "");
	}

	/**
	 * null becomes the text "null". The five characters that matter inside a quoted attribute are
	 * replaced, so a&b"c becomes a&amp;b&quot;c.
	 */
	static String escapeHtml(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		// Characters outside the five listed ones, including non-ASCII text, are copied through
		// unchanged.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeJs(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x20 || c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The tag sets a value-stack expression here, and end replaces it with the resolved page
	 * number.
	 */
	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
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


	
	/**
	 * Before end this returns the expression that was set, and after end it returns the resolved
	 * number as text.
	 */
	public String getPageNo() {
		return pageNo;
	}


	public String getPageCount() {
		return pageCount;
	}

	
}
