/*
 * Checks Excel import into a database table and Excel export from SQL or from form rows, both to a
 * file and to an HTTP response. Imports use sheets written by the sheet helper and are read back
 * through table in a fixed order. Exports are reopened with POI, and assertSqlSheet and
 * assertFormSheet check the cell layout, merged regions and sizes, so the file and response
 * variants must produce the same sheet. The last test writes the three validation kinds to a file
 * and reads back their types, ranges and cells. SQL and formRows are shared with the PDF tests.
 */
package com.altevan.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.DVConstraint;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletResponse;

import com.altevan.common.HibernateDAO;
import com.altevan.common.JdbcConnect;
import com.altevan.common.TestData;

public class ExcelIOTest {

	/**
	 * Returns apple 3 and banana 5, in that order.
	 */
	static final String SQL = "select name,price from test_item where id<=2 order by id";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// Each test starts from the fresh fruit table and an empty three-column excel_in table.
		TestData.reset();
		HibernateDAO.executeBySql("drop table if exists excel_in");
		HibernateDAO.executeBySql("create table excel_in(a varchar(20), b varchar(20), c varchar(20))");
	}

	/** 布局与导出相同的表单行：标题、类型1、类型2(底部对齐)、类型3 */
	static List<OutRowVo> formRows() {
		return Arrays.asList(row("1", "说明一行", null, null, null), row("2", "地址", "北京路1号", null, null),
				row("3", "姓名", "张三", "电话", "123"));
	}

	static OutRowVo row(String type, String name1, String content1, String name2, String content2) {
		OutRowVo vo = new OutRowVo();
		vo.setRowType(type);
		vo.setName1(name1);
		vo.setContent1(content1);
		vo.setName2(name2);
		vo.setContent2(content2);
		// Only type 2 rows ask for bottom alignment; assertFormSheet checks it on row 3, cell 1.
		// The height of 600 is checked on row 4.
		vo.setCol1IsBottom("2".equals(type));
		vo.setRowHeight(600);
		return vo;
	}

	/**
	 * String cells become text and Double cells numeric, while null leaves no cell at all. The
	 * workbook passed in decides .xls or .xlsx.
	 */
	private File sheet(Workbook wb, String name, Object[][] cells) throws Exception {
		Sheet sheet = wb.createSheet();
		for (int r = 0; r < cells.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < cells[r].length; c++) {
				if (cells[r][c] instanceof String) {
					row.createCell(c).setCellValue((String) cells[r][c]);
				} else if (cells[r][c] != null) {
					row.createCell(c).setCellValue((Double) cells[r][c]);
				}
			}
		}
		File file = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		return file;
	}

	private String table() throws Exception {
		StringBuilder text = new StringBuilder();
		// Ordering by a,b gives a fixed row order, so inserts can be compared as text.
		for (Object row : HibernateDAO.findBySql("select a,b,c from excel_in order by a,b")) {
			text.append(Arrays.toString((Object[]) row));
		}
		return text.toString();
	}

	@Test
	public void excelInInsertsEveryRowAndColumnConvertedOrNot() throws Exception {
		// 不转换：每行一条，列数取第1行
		Object[][] rows = { { "a1", "b1", "c1" }, { "a2", "b2", "c2" }, { "a3", "b3", "c3" } };
		// Three rows of three text cells become three records.
		assertTrue(ExcelIO.excelIn(false, "insert into excel_in values('", sheet(new HSSFWorkbook(), "in.xls", rows), 0));
		assertEquals("[a1, b1, c1][a2, b2, c2][a3, b3, c3]", table());

		// 转换：每列一条，值自上而下
		HibernateDAO.executeBySql("delete from excel_in");
		Object[][] columns = { { "p", "s" }, { "q", "t" }, { "r", "u" } };
		// With conversion on, the first column read downward gives record p,q,r and the second
		// gives s,t,u.
		assertTrue(ExcelIO.excelIn(true, "insert into excel_in values(", sheet(new XSSFWorkbook(), "in.xlsx", columns), 0));
		assertEquals("[p, q, r][s, t, u]", table());
	}

	@Test
	public void excelInRefusesMissingOrNonTextCellsAndInsertsNothing() throws Exception {
		// One missing cell, or one numeric cell, makes the import return false. The empty table
		// afterwards shows that even the valid first row was not inserted.
		Object[][] missing = { { "a1", "b1", "c1" }, { "a2", null, "c2" } };
		assertFalse(ExcelIO.excelIn(false, "insert into excel_in values(", sheet(new HSSFWorkbook(), "m.xls", missing), 0));
		Object[][] number = { { "a1", "b1", "c1" }, { "a2", 5.0, "c2" } };
		assertFalse(ExcelIO.excelIn(false, "insert into excel_in values(", sheet(new XSSFWorkbook(), "n.xlsx", number), 0));
		assertEquals("", table());
	}

	private void assertSqlSheet(Sheet sheet) {
		// Layout: title in row 0 cell 1, subtitle in row 1, header names in row 3, data from row
		// 4. The price comes back as text "3".
		assertEquals("水果", sheet.getRow(0).getCell(1).getStringCellValue());
		assertEquals("按编号", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals("名称", sheet.getRow(3).getCell(0).getStringCellValue());
		assertEquals("apple|3", sheet.getRow(4).getCell(0).getStringCellValue() + "|" + sheet.getRow(4).getCell(1).getStringCellValue());
		assertEquals("banana", sheet.getRow(5).getCell(0).getStringCellValue());
		// Header row 3 plus two data rows makes 5 the last row index. The 3000 column width
		// matches the width passed to excelOut.
		assertEquals(5, sheet.getLastRowNum());
		assertEquals(2, sheet.getNumMergedRegions());
		assertEquals(3000, sheet.getColumnWidth(1));
	}

	@Test
	public void excelOutFromSqlToAFileAndToAResponse() throws Exception {
		File file = new File(tmp.getRoot(), "out.xls");
		ExcelIO.excelOut("表1", file.getPath(), "水果", "按编号", "名称,价格", SQL, 3, 3000, 500, 400);
		assertSqlSheet(new HSSFWorkbook(new FileInputStream(file)).getSheet("表1"));

		MockHttpServletResponse response = new MockHttpServletResponse();
		ExcelIO.excelOut(response, "表1", "水果.xls", "水果", "按编号", "名称,价格", SQL, 3, 3000, 500, 400);
		// A Chinese download name is percent-encoded as UTF-8 in the header.
		assertEquals("attachment; filename=%E6%B0%B4%E6%9E%9C.xls", response.getHeader("Content-disposition"));
		assertEquals("application/msexcel", response.getContentType());
		assertSqlSheet(new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0));
	}

	@Test
	public void aSecondExcelOutHoldsARowAddedOnAnotherConnection() throws Exception {
		File file = new File(tmp.getRoot(), "all.xls");
		String all = "select name,price from test_item order by id";
		ExcelIO.excelOut("表1", file.getPath(), "水果", "全部", "名称,价格", all, 3, 3000, 500, 400);
		// Five rows starting at row 4 end at index 8.
		assertEquals(8, new HSSFWorkbook(new FileInputStream(file)).getSheet("表1").getLastRowNum());
		// The row is added on a separate JDBC connection and closed before the second export.
		Connection conn = JdbcConnect.getConnection();
		conn.createStatement().executeUpdate("insert into test_item(name,price) values('fig',1)");
		conn.close();
		ExcelIO.excelOut("表1", file.getPath(), "水果", "全部", "名称,价格", all, 3, 3000, 500, 400);
		Sheet sheet = new HSSFWorkbook(new FileInputStream(file)).getSheet("表1");
		// The second export reads the sixth row, fig, which lands at row 9, after the earlier
		// rows.
		assertEquals("fig", sheet.getRow(9).getCell(0).getStringCellValue());
	}

	private void assertFormSheet(HSSFSheet sheet) {
		// Form layout: title in row 0 cell 3, then one row per OutRowVo from row 2. Type 1 puts
		// its text in cell 3, type 2 uses cells 0 and 3, and type 3 uses cells 1 to 3.
		assertEquals("登记表", sheet.getRow(0).getCell(3).getStringCellValue());
		assertEquals("说明一行", sheet.getRow(2).getCell(3).getStringCellValue());
		assertEquals("地址|北京路1号", sheet.getRow(3).getCell(0).getStringCellValue() + "|" + sheet.getRow(3).getCell(3).getStringCellValue());
		assertEquals(org.apache.poi.ss.usermodel.VerticalAlignment.BOTTOM, sheet.getRow(3).getCell(1).getCellStyle().getVerticalAlignmentEnum());
		assertEquals("张三|电话|123", sheet.getRow(4).getCell(1).getStringCellValue() + "|" + sheet.getRow(4).getCell(2).getStringCellValue() + "|" + sheet.getRow(4).getCell(3).getStringCellValue());
		assertEquals(600, sheet.getRow(4).getHeight());
		// Four merged regions are expected, and the sheet comes back protected.
		assertEquals(4, sheet.getNumMergedRegions());
		assertTrue(sheet.getProtect());
	}

	@Test
	public void excelOutFromRowsToAFileAndToAResponse() throws Exception {
		File file = new File(tmp.getRoot(), "form.xls");
		ExcelIO.excelOut("表单", file.getPath(), "登记表", "详细", 2, 2000, 6000, 500, formRows());
		assertFormSheet(new HSSFWorkbook(new FileInputStream(file)).getSheet("表单"));

		MockHttpServletResponse response = new MockHttpServletResponse();
		ExcelIO.excelOut(response, "表单", "form.xls", "登记表", "详细", 2, 2000, 6000, 500, formRows());
		// An ASCII file name appears in the header unchanged.
		assertEquals("attachment; filename=form.xls", response.getHeader("Content-disposition"));
		assertFormSheet(new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0));
	}

	@Test
	public void validationsAddedToASheetSurviveTheFile() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		// The arguments are first row 1 and last row 9, then first and last column. The text check
		// also takes its limit "20".
		HSSFDataValidation[] added = { ExcelIO.setValidateInt(1, 9, 0, 0), ExcelIO.setValidateFloat(1, 9, 1, 1),
				ExcelIO.setValidateStr(1, 9, 2, 2, "20") };
		for (HSSFDataValidation validation : added) {
			sheet.addValidationData(validation);
		}
		File file = tmp.newFile("valid.xls");
		FileOutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		List<? extends DataValidation> read = new HSSFWorkbook(new FileInputStream(file)).getSheetAt(0).getDataValidations();
		assertEquals(3, read.size());
		// Each entry reads as POI validation type:min-max:first column. Type 1 is integer, 2
		// decimal and 6 text length, so the string limit 20 becomes a 0 to 20 length range.
		String[] expected = { "1:1-2147483647:0", "2:1-1000000000000:1", "6:0-20:2" };
		for (int i = 0; i < 3; i++) {
			DataValidation v = read.get(i);
			DVConstraint c = (DVConstraint) v.getValidationConstraint();
			assertEquals(expected[i], c.getValidationType() + ":" + c.getValue1().longValue() + "-"
					+ c.getValue2().longValue() + ":" + v.getRegions().getCellRangeAddress(0).getFirstColumn());
			assertEquals(DVConstraint.OperatorType.BETWEEN, c.getOperator());
			assertEquals(9, v.getRegions().getCellRangeAddress(0).getLastRow());
		}
	}
}
