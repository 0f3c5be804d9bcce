/*
 * Writes a static HTML page from a template found under a mock servlet context root, filling
 * elements by id with rows queried as JSON. The test sets up an ActionContext and servlet context
 * so the template path resolves under the temporary root. It then checks the element that repeats
 * per row, the element filled once, an untouched element, the null result for an unknown id, and
 * the tag stripping of delHtmlTag.
 */
package com.altevan.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.apache.struts2.ServletActionContext;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockServletContext;

import com.altevan.common.HibernateDAO;
import com.altevan.common.TestData;
import com.opensymphony.xwork2.ActionContext;

public class CreatHtmlTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pageFromATemplateUnderTheContextRootAndJsonRows() throws Exception {
		TestData.reset();
		// Row 1's note carries markup; the expected page keeps the <b> but drops the script.
		HibernateDAO.executeBySql("update test_item set note='<b>red</b><script>x()</script>' where id=1");
		File root = tmp.newFolder("root");
		Files.write(new File(root, "tpl.html").toPath(), ("<html><body><ul id=\"list\"><li>$$name$$: $$note$$</li></ul>"
				+ "<p id=\"one\">$$price$$ $$name$$</p><p id=\"keep\">$$name$$</p></body></html>").getBytes("UTF-8"));
		// ServletActionContext keeps the servlet context in the current ActionContext, so one is
		// installed first. The mock then resolves /tpl.html against the root folder.
		ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
		ServletActionContext.setServletContext(new MockServletContext("file:" + root.getPath()));
		String list = HibernateDAO.selectSqlJson(new String[] { "name", "note" }, "select name,note from test_item where id<=2 order by id");
		String one = HibernateDAO.selectSqlJson(new String[] { "price", "name" }, "select price,name from test_item where id=5");
		File out = new File(root, "page.html");

		// Ids and JSON arrays pair by position. The list item repeats once per row with each
		// $$key$$ filled, and "one" is filled from its single row (price 4, blueberry). "keep" is
		// not listed, so it keeps its placeholder.
		assertEquals(out, CreatHtml.rwHtml("/tpl.html", out.getPath(), new String[] { "list", "one" }, new String[] { list, one }));
		Document page = Jsoup.parse(out, "UTF-8");
		// Jsoup pretty-prints the list, so the newlines and indentation between items are removed
		// before comparing.
		assertEquals("<li>apple: <b>red</b></li><li>banana: yellow</li>", page.getElementById("list").html().replaceAll("\\s*\n\\s*", ""));
		assertEquals("4 blueberry", page.getElementById("one").text());
		assertEquals("$$name$$", page.getElementById("keep").text());

		// The template has no element with id none, so rwHtml returns null.
		assertNull(CreatHtml.rwHtml("/tpl.html", out.getPath(), new String[] { "none" }, new String[] { list }));
		// Script and iframe elements and the onclick attribute are removed, the upper-case SCRIPT
		// included, the surrounding spaces are trimmed, and the link survives.
		assertEquals("<p>a<a href=\"http://x\">b</a></p>",
				CreatHtml.delHtmlTag(" <p onclick=\"f()\">a<SCRIPT>alert(1)</SCRIPT><a href=\"http://x\">b</a></p><iframe></iframe> "));
	}
}
