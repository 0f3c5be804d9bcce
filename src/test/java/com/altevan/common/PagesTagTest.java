/*
 * Renders the paging tags the way a JSP page would, and compares the HTML they write for various
 * themes, page positions and URL forms. setUp builds one Struts value stack with the action pushed
 * on it. It points both the stack context and the request at that stack, so the tags' OGNL
 * expressions "pageNo" and "pageCount" read the action's properties. Each render call sets those
 * properties and drives the tag lifecycle, running any nested s:param tags. It then returns only
 * the text the call added to the shared mock response.
 */
package com.altevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.servlet.jsp.tagext.Tag;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.StrutsStatics;
import org.apache.struts2.components.Component;
import org.apache.struts2.dispatcher.StrutsRequestWrapper;
import org.apache.struts2.util.StrutsTestCaseHelper;
import org.apache.struts2.views.jsp.ComponentTagSupport;
import org.apache.struts2.views.jsp.ParamTag;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.util.ValueStack;

/** 按JSP页面的方式渲染分页标签：值栈顶是带pageNo、pageCount的action */
public class PagesTagTest {

	/**
	 * The mock page context wraps the Struts request wrapper and the shared response; every tag
	 * and nested param tag is given this same context.
	 */
	private MockPageContext page;
	private MockHttpServletResponse response = new MockHttpServletResponse();
	private BaseSupportAction action;
	/**
	 * Length of the response text already handed out by render. All renders in one test write into
	 * the same response, so the next render returns only what comes after this offset.
	 */
	private int written;

	@Before
	public void setUp() {
		MockServletContext context = new MockServletContext();
		// initDispatcher sets up the ActionContext whose value stack is read two lines down, so it
		// must run before that stack is fetched.
		StrutsTestCaseHelper.initDispatcher(context, null);
		MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", "/list.action");
		// When a tag is given no url, its links are built from this forwarded URI, as the
		// forwarded and fromRequest cases show.
		request.setAttribute("javax.servlet.forward.request_uri", "/app/news/list.action");
		StrutsRequestWrapper wrapper = new StrutsRequestWrapper(request);
		ValueStack stack = ActionContext.getContext().getValueStack();
		// The stack context and the request attribute both point at the same stack and wrapped
		// request, so the tags evaluate against the action pushed below.
		stack.getContext().put(StrutsStatics.HTTP_REQUEST, wrapper);
		request.setAttribute(ServletActionContext.STRUTS_VALUESTACK_KEY, stack);
		// UTF-8 lets getContentAsString decode the Chinese link labels that the tags write.
		response.setCharacterEncoding("UTF-8");
		page = new MockPageContext(context, wrapper, response);
		action = new BaseSupportAction();
		stack.push(action);
	}

	@After
	public void tearDown() throws Exception {
		StrutsTestCaseHelper.tearDown();
	}

	/** 渲染标签，params为嵌套s:param的名称与OGNL值 */
	private String render(ComponentTagSupport tag, int pageNo, int pageCount, String... params) throws Exception {
		// These values are what the tag's "pageNo" and "pageCount" expressions read from the top
		// of the stack.
		action.setPageNo(pageNo);
		action.setPageCount(pageCount);
		tag.setPageContext(page);
		// The tag must include its body so that the param tags created next can attach to it as
		// their parent.
		assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
		// params come as name/value pairs. Each value is an OGNL expression, so text needs single
		// quotes: "'v'" yields v, while "2" is a number.
		for (int i = 0; i < params.length; i += 2) {
			ParamTag param = new ParamTag();
			param.setPageContext(page);
			param.setParent(tag);
			param.setName(params[i]);
			param.setValue(params[i + 1]);
			param.doStartTag();
			param.doEndTag();
		}
		tag.doEndTag();
		// 结束时组件已出栈
		assertTrue(((java.util.Stack<?>) ActionContext.getContext().getValueStack().getContext().get(Component.COMPONENT_STACK)).isEmpty());
		// The page writer buffers, so it is flushed before the response text is read.
		page.getOut().flush();
		String all = response.getContentAsString();
		String out = all.substring(written);
		written = all.length();
		return out;
	}

	/**
	 * A null theme or url leaves the tag's default: the tests show the image theme and the
	 * forwarded request URI in those cases.
	 */
	private PagesTag pages(String theme, String url, String urlType) {
		PagesTag tag = new PagesTag();
		tag.setPageNo("pageNo");
		tag.setPageCount("pageCount");
		tag.setTheme(theme);
		tag.setUrl(url);
		tag.setUrlType(urlType);
		return tag;
	}

	@Test
	public void textThemeLinksEachPageWithEncodedParameters() throws Exception {
		// Page 3 of 5 shows every link. The param value 茶 & 杯 is form-encoded as UTF-8, with the
		// space as + and & as %26, and is appended after pageNo in each href and in the script.
		String middle = render(pages("text", "/list.action", null), 3, 5, "kw", "'茶 & 杯'", "type", "2");
		String p = "&kw=%E8%8C%B6+%26+%E6%9D%AF&type=2";
		assertTrue(middle, middle.startsWith("<script language='javascript'>  var strPara=\"/list.action\";function setPage(){var total=5;"));
		assertTrue(middle, middle.contains("window.location.href=strPara+\"?pageNo=\"+pagNo+\"" + p + "\" ; }</script>"));
		assertTrue(middle, middle.contains("<a id='pFrist' href='/list.action?pageNo=1" + p + "'>首页</a> <a id='pPrevious' href='/list.action?pageNo=2"
				+ p + "'>上一页</a><a id='pNext' href='/list.action?pageNo=4" + p + "'>下一页</a><a id='pLast' href='/list.action?pageNo=5" + p + "'>尾页</a>"));
		assertTrue(middle.contains("<input id='iJump'"));

		// On the first page there is no previous link, on the last page no next link, and with a
		// single page only the script is written.
		String first = render(pages("text", "/list.action", null), 1, 5);
		assertTrue(first.contains("pageNo=2'>下一页") && !first.contains("pPrevious"));
		String last = render(pages("text", "/list.action", null), 5, 5);
		assertTrue(last.contains("pageNo=4'>上一页") && !last.contains("pNext"));
		String only = render(pages("text", "/list.action", null), 1, 1);
		assertTrue(only.endsWith("</script>") && !only.contains("<a"));
	}

	@Test
	public void frontAndImageThemesAndDirUrls() throws Exception {
		// The front theme escapes the url, turning & into &amp; and ' into &#39;. It adds a
		// reLoaded() onclick to each link and writes no jump input box.
		String front = render(pages("front", "/a?x=1&y='2'", null), 2, 3);
		assertTrue(front, front.contains("<a id='pFrist' href='/a?x=1&amp;y=&#39;2&#39;?pageNo=1' onclick='reLoaded();'>首页</a>"));
		assertTrue(front.contains("pageNo=3' onclick='reLoaded();'>下一页") && !front.contains("<input"));

		// A null theme renders image links with a go.gif jump image. Page 1 of 4 has no previous
		// image.
		String image = render(pages(null, "/list.action", null), 1, 4);
		assertTrue(image, image.contains("<a id='pNext' href='/list.action?pageNo=2'><img src=\"/images/page/next.gif\" ></a>"));
		assertTrue(image.contains("<img id='imgJump' src=\"/images/page/go.gif\" >") && !image.contains("iPrevious"));
		assertFalse(render(pages("image", "/list.action", null), 4, 4).contains("pNext"));

		// With urlType dir the page number takes the last path segment: page 3 of /news/list/3
		// links back to /news/list/2. The params start with ? and the script prefix keeps
		// /news/list/.
		String dir = render(pages("text", "/news/list/3", "dir"), 3, 9, "t", "'a'");
		assertTrue(dir, dir.contains("<a id='pPrevious' href='/news/list/2?t=a'>") && dir.contains("var strPara=\"/news/list/\"")
				&& dir.contains("\"?pageNo=\"+pagNo+\"&t=a\""));
		// With no url, the forwarded URI /app/news/list.action is the link base.
		String forwarded = render(pages("text", null, null), 1, 2);
		assertTrue(forwarded, forwarded.contains("href='/app/news/list.action?pageNo=2'>下一页"));
	}

	private PagesMobileTag mobile(String theme, String returnUrl) {
		PagesMobileTag tag = new PagesMobileTag();
		tag.setPageNo("pageNo");
		tag.setPageCount("pageCount");
		tag.setTheme(theme);
		tag.setUrl("/m.action");
		tag.setReturnUrl(returnUrl);
		return tag;
	}

	@Test
	public void mobileThemesReturnLinkAndNoLinks() throws Exception {
		// Common prefix of every mobile link; the expected page number and params follow it.
		String li = "<li><a data-ajax=\"false\" href='/m.action?pageNo=";
		String middle = li + "1&k=v' data-icon=\"home\">首页</a></li> " + li + "2&k=v' data-icon=\"arrow-u\">上页</a></li>" + li
				+ "4&k=v' data-icon=\"arrow-d\">下页</a></li>" + li + "5&k=v' data-icon=\"grid\">末页</a></li>";
		String nav = "<div data-role=\"navbar\" data-iconpos=\"top\" ><ul>";
		// For page 3 of 5, every theme, null included, writes the same home, up, down and last
		// links carrying the param.
		for (String theme : new String[] { null, "image", "text", "front" }) {
			assertEquals(theme, nav + middle + "</ul></div>", render(mobile(theme, null), 3, 5, "k", "'v'"));
		}
		String back = "<li><a data-ajax=\"false\"  href='/home' data-icon=\"back\">返回</a></li></ul></div>";
		// On page 1 of 2 the up link is left out, and the returnUrl adds a back link before the
		// list closes.
		String first = render(mobile("text", "/home"), 1, 2);
		assertEquals(nav + li + "1' data-icon=\"home\">首页</a></li> " + li + "2' data-icon=\"arrow-d\">下页</a></li>" + li
				+ "2' data-icon=\"grid\">末页</a></li>" + back, first);
		assertTrue(render(mobile("front", null), 2, 2).contains("2' data-icon=\"grid\">末页</a></li> </ul></div>"));
		// An unrecognised theme writes only the empty navbar wrapper.
		assertEquals(nav + "</ul></div>", render(mobile("other", null), 2, 3));

		// Nothing at all is written for one image-theme page, or for zero pages in the other
		// themes.
		assertEquals("", render(mobile("image", null), 1, 1));
		for (String theme : new String[] { null, "text", "front" }) {
			assertEquals(theme, "", render(mobile(theme, null), 1, 0));
		}
		// With no url, the forwarded URI set here is used, and its apostrophe is escaped as &#39;.
		PagesMobileTag fromRequest = mobile("text", null);
		fromRequest.setUrl(null);
		page.getRequest().setAttribute("javax.servlet.forward.request_uri", "/app/a'b.action");
		assertTrue(render(fromRequest, 1, 2).contains("href='/app/a&#39;b.action?pageNo=2'"));
		// Even with one page, a returnUrl still yields the navbar holding just the back link.
		assertEquals(nav + "<li><a data-ajax=\"false\" href='/home' data-icon=\"back\">返回</a></li></ul></div>", render(mobile("text", "/home"), 1, 1));
	}
}
