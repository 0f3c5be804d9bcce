/*
 * JSP tag that hands its attribute strings to a PagesMobile component. Struts calls getBean to
 * create the component, then populateParams copies each attribute across, including the return
 * link that PagesTag lacks.
 */
package com.altevan.common;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ComponentTagSupport;

/**
 * 手机分页标签：创建PagesMobile组件并传入标签属性，嵌套的s:param作为链接参数
 */
public class PagesMobileTag extends ComponentTagSupport {
	private static final long serialVersionUID = 1L;
	/**当前页(值栈表达式)*/
	private String pageNo;
	/**总页数(值栈表达式)*/
	private String pageCount;
	/**分页框类型：image/text/front*/
	private String theme;
	/**跳转的URL*/
	private String url;
	/**分页URL类型：dir为目录*/
	private String urlType;
	/**返回链接*/
	private String returnUrl;

	@Override
	public Component getBean(ValueStack stack, HttpServletRequest request, HttpServletResponse response) {
		// A new component per tag use, built on the current value stack and request.
		return new PagesMobile(stack, request);
	}

	@Override
	protected void populateParams() {
		// The superclass sets the shared component attributes first. The cast below holds because
		// getBean only ever creates a PagesMobile.
		super.populateParams();
		PagesMobile pages = (PagesMobile) component;
		pages.setPageNo(pageNo);
		pages.setPageCount(pageCount);
		pages.setTheme(theme);
		pages.setUrl(url);
		pages.setUrlType(urlType);
		pages.setReturnUrl(returnUrl);
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrlType(String urlType) {
		this.urlType = urlType;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}
}
