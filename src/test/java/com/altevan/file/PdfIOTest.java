/*
 * Exports PDFs from SQL and from form rows to a file and to an HTTP response, and fills a Word
 * document from a FreeMarker template. setUp links an installed TrueType font to where PdfIO looks
 * for it under sysPath. text opens each PDF and returns its first page's text for exact
 * comparison. The row data and SQL come from ExcelIOTest, so both exports share inputs.
 */
package com.altevan.file;

import static com.altevan.file.ExcelIOTest.SQL;
import static com.altevan.file.ExcelIOTest.formRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletResponse;

import com.altevan.common.TestData;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

public class PdfIOTest {

	/** Debian fonts-arphic-gkai00mp 包中的楷体TrueType字体，由 .ci/run 安装 */
	private static final String FONT = "/usr/share/fonts/truetype/arphic-gkai00mp/gkai00mp.ttf";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String sysPath;

	@Before
	public void setUp() throws Exception {
		TestData.reset();
		sysPath = tmp.newFolder("root").getPath();
		File font = new File(sysPath, "App_Themes/font/simkai.ttf");
		font.getParentFile().mkdirs();
		// Symbolic links need file system support. PdfIO loads App_Themes/font/simkai.ttf under
		// the sysPath it is given.
		Files.createSymbolicLink(font.toPath(), Paths.get(FONT));
	}

	/** 第一页的文字；PDF须完整，读取时无须重建交叉引用表 */
	private static String text(byte[] pdf) throws Exception {
		// The PDF is read from bytes, so both file output and response output can be checked the
		// same way.
		PdfReader reader = new PdfReader(pdf);
		assertFalse(reader.isRebuilt());
		return PdfTextExtractor.getTextFromPage(reader, 1);
	}

	@Test
	public void pdfFromSqlToAFileAndToAResponse() throws Exception {
		String file = new File(sysPath, "out.pdf").getPath();
		// In these calls the count 2 prints title and subtitle, 1 only the title and 0 neither, as
		// the expected texts show.
		PdfIO.pdflOut(sysPath, file, "水果表", "按编号", "名称,价格", 2, SQL);
		String expected = "水果表\n按编号\n名称 价格\napple 3\nbanana 5";
		assertEquals(expected, text(Files.readAllBytes(Paths.get(file))));

		MockHttpServletResponse response = new MockHttpServletResponse();
		// In the response variant the count comes before the header list, unlike the file variant.
		PdfIO.pdflOut(response, sysPath, "水果.pdf", "水果表", "按编号", 1, "名称,价格", SQL);
		// The download name is sent as its GBK bytes read as ISO-8859-1.
		assertEquals("attachment;filename=" + new String("水果.pdf".getBytes("gbk"), "ISO-8859-1"),
				response.getHeader("Content-Disposition"));
		assertEquals("application/octet-stream", response.getContentType());
		assertEquals("水果表\n名称 价格\napple 3\nbanana 5", text(response.getContentAsByteArray()));
	}

	@Test
	public void pdfFromRowsToAFileAndToAResponse() throws Exception {
		String file = new File(sysPath, "form.pdf").getPath();
		PdfIO.pdflOut(sysPath, file, "登记表", "详细", 2, formRows());
		String expected = "登记表\n详细\n说明一行\n地址 北京路1号\n姓名 张三 电话 123";
		assertEquals(expected, text(Files.readAllBytes(Paths.get(file))));

		MockHttpServletResponse response = new MockHttpServletResponse();
		PdfIO.pdflOut(response, sysPath, "form.pdf", "登记表", "详细", 0, formRows());
		assertEquals("说明一行\n地址 北京路1号\n姓名 张三 电话 123", text(response.getContentAsByteArray()));
	}

	@Test(expected = java.io.IOException.class)
	public void withoutTheFontUnderSysPathTheExportFails() throws Exception {
		// The temporary root has no font link, so the export fails with IOException.
		PdfIO.pdflOut(tmp.getRoot().getPath(), new File(sysPath, "x.pdf").getPath(), "t", "", 1, formRows());
	}

	@Test
	public void wordFromTheClasspathTemplate() throws Exception {
		Map<String, String> data = new HashMap<String, String>();
		data.put("author", "张三");
		data.put("year", "2015");
		File out = new File(sysPath, "out.doc");
		// test.ftl is loaded from the classpath, and the data keys fill its author and year
		// placeholders.
		new WordIO().wordOut("test.ftl", out.getPath(), data);
		String doc = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertTrue(doc, doc.contains("<w:t>作者：张三</w:t><w:t>年份：2015</w:t>"));

		// 模版不存在、输出目录不存在：记录错误后返回，不生成文件
		File none = new File(sysPath, "none.doc");
		new WordIO().wordOut("none.ftl", none.getPath(), data);
		assertFalse(none.exists());
		// This call only has to return without throwing when the output directory does not exist.
		new WordIO().wordOut("test.ftl", new File(sysPath, "no/dir/out.doc").getPath(), data);
	}
}
