package com.altevan.file;

import com.altevan.common.HibernateSessionFactory;
import com.altevan.common.JdbcConnect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.DVConstraint;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataValidationConstraint.OperatorType;
import org.apache.poi.ss.usermodel.DataValidationConstraint.ValidationType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Excel文件导入导出
 *
 */
public class ExcelIO {

	/**
	 * Excel文件导入
	 * @param convert 行列是否转换
	 * @param sql sql语句前半部分
	 * @param file 文件
	 * @param sheetNum 工作表序号
	 * @return 成功true,失败false
	 */
	public static boolean excelIn(boolean convert, String sql, File file, int sheetNum) {
		//要执行的Sql命令的列表
		List<String> sqlList = new ArrayList<String>();
		//每条Sql命令对应的参数值
		List<String[]> paramList = new ArrayList<String[]>();
		
		// Excel文件读入
		try {
			//sql语句前半部分以单引号结尾时去掉该引号，值以参数方式绑定
			String sqlPrefix = sql.endsWith("'") ? sql.substring(0, sql.length() - 1) : sql;
			InputStream ins = new FileInputStream(file); //读入文件 
			// WorkbookFactory accepts both .xls and .xlsx content. The workbook is fully in memory
			// after this, so the stream can be closed before the sheet is read, also when the file
			// is not a workbook.
			Workbook wb;
			try {
				wb = WorkbookFactory.create(ins);
			} finally {
				ins.close();
			}
			
			// 获取第sheetNum个工作表
			Sheet sheet = wb.getSheetAt(sheetNum);
			//sheet中单元格数据是否为空
			boolean isHaveData = true;
			//循环总行数（getLastRowNum为最后一行的序号）
		    int rowNum = sheet.getLastRowNum() + 1;
		    //sheet中Name行，可得出列数
		    Row rowAll = sheet.getRow(1);
		    //循环总列数（getLastCellNum为最后一个单元格的序号加一）
		    int colNum = rowAll.getLastCellNum();
		    
		    //判断是否有信息被导入
		    if (rowNum == 0) isHaveData = false;

		    // A sheet without row 1 has already ended in the catch below with false, so rowNum is
		    // at least 2 here.
		    if (!isHaveData) {
		    	// 没有信息可被导入
		    } else {
			    // 读取数据
			    if (convert) {
			    	//行列转换后要导入数据库的数据
			    	StringBuffer sqlLine = new StringBuffer();
			    	
			    	// 这里是由于单元格为NULL等有可能会导致异常
			    	Row row = null;
			    	Cell cell = null;
			    	
			    	// Row 1 fixes the width: a row with cells in columns A to E gives colNum 5.
			    	// Here each of those colNum sheet columns becomes one statement with its
			    	// rowNum values, read down the rows.
			    	for (int j = 0; j < colNum; j++) {
			    		sqlLine.setLength(0); //每条sql单独组装
						String[] values = new String[rowNum];
						for (int i = 0; i < rowNum; i++) {
							row = sheet.getRow(i);//得到第i行
							cell = row.getCell(j);//第j列
							
							// 单元格值作为参数绑定
							values[i] = String.valueOf(cell.getStringCellValue());
							if (i == rowNum - 1) {
								sqlLine.append("?"); 
							} else {
								sqlLine.append("?,"); 
							}
						}
						// The prefix is expected to end just before the value list. For example,
						// "insert into t values(" plus "?,?,?" plus ")" handles three cells. A
						// trailing quote on the prefix was removed above because values are bound,
						// not inlined.
						sqlList.add(sqlPrefix + sqlLine.toString() + ")");
						paramList.add(values);
					}
			    } else {
			    	//行列不用转换，直接导入数据库的数据
			    	StringBuffer sqlLine = new StringBuffer();
			    	
			    	// 这里是由于单元格为NULL等有可能会导致异常
			    	Row row = null;
			    	Cell cell = null;
			    	
			    	// Each of sheet rows 0 to rowNum-1 becomes one statement with colNum values.
			    	// For example, rowNum 5 and colNum 4 give five statements of "?,?,?,?".
			    	for (int j = 0; j < rowNum; j++) {
			    		sqlLine.setLength(0); //每条sql单独组装
						row = sheet.getRow(j);
						String[] values = new String[colNum];
						for (int i = 0; i < colNum; i++) {
							cell = row.getCell(i);
							
							// 单元格值作为参数绑定
							values[i] = String.valueOf(cell.getStringCellValue());
							if (i == colNum - 1) {
								sqlLine.append("?"); 
							} else {
								sqlLine.append("?,"); 
							}
						}
						sqlList.add(sqlPrefix + sqlLine.toString() + ")");
						paramList.add(values);
					}
			    }
		    }
			
		} catch (Exception e) {
			// All sheet reading happens before the session is opened. A missing cell (null from
			// getCell) or a cell that is not text (getStringCellValue throws) ends here with false
			// and the database untouched.
			e.printStackTrace();
		    return false;
		}
		// sql列表组装完成

		//执行sql命令
		Session session = HibernateSessionFactory.getSession(); //新建Session
		Transaction tx = null;
		Query query = null;
		int num = 0;
		try {
			// 开始执行数据库操作
			tx = session.beginTransaction(); //启用事物
			// All statements run in one transaction. A HibernateException rolls every statement
			// back and is rethrown to the caller instead of becoming false.
			for (int i = 0; i < sqlList.size(); i++) {
				query = session.createSQLQuery(sqlList.get(i));
				String[] values = paramList.get(i);
				for (int p = 0; p < values.length; p++) {
					// Hibernate positional parameters on native SQL start at 0, unlike JDBC, so p
					// indexes values directly.
					query.setString(p, values[p]);
				}
				num = query.executeUpdate();
			}
			tx.commit(); //提交
		} catch (HibernateException e) {
			if (tx != null) tx.rollback();//事务回滚   
			e.printStackTrace();//打印出错误  
			throw e;
		} finally {
			session.close(); //关闭Session
		}
		
		// num holds only the count from the last statement, so the result reports whether that
		// statement changed rows. With no statements it stays 0 and false is returned.
		if (num > 0) {
			// 导入成功
			return true;
		} else {
			// 导入失败
			return false;
		}
		
	}
	
	/**
	 * Excel文件导出
	 * 
	 * @param sheetName 工作簿名
	 * @param fileName 文件名
	 * @param tableName 表格名
	 * @param tableNameDetail 表格名详细描述
	 * @param tableHeader 表头
	 * @param sql sql
	 * @param startRow 第一行
	 * @param columnWidth 列宽
	 * @param rowHeightHeader 表头行高
	 * @param rowHeight 表内容行高
	 * @throws Exception
	 */
	public static void excelOut(String sheetName, String fileName, String tableName,
			String tableNameDetail, String tableHeader, String sql, int startRow, int columnWidth,
			int rowHeightHeader, int rowHeight) throws Exception { 
		
		Session session = HibernateSessionFactory.getSession();
		Statement stmt = null; //声明，出错时也在finally中关闭

		try {
			// The number of comma-separated names sets the column count for the merged title rows,
			// the header and every content row.
			String[] titleStr = tableHeader.split(","); //存储表头
			
			HSSFWorkbook hssfWorkBook = new HSSFWorkbook(); //工作簿
			HSSFSheet hssfSheet; //工作表
			HSSFRow hssfRow; //行
			HSSFCell hssfCell; //单元格
			CellRangeAddress cra; //合并单元格范围

			//获得工作表
			hssfSheet = hssfWorkBook.createSheet(sheetName);
			
			// 表格名称字体与格式
			HSSFCellStyle nameStyle = setXlsStyle(hssfWorkBook, hssfSheet, false, false, true, true, true);
			HSSFFont nameFont = setXlsFont(hssfWorkBook, true, 16, "");
			nameStyle.setFont(nameFont);
			
			// 表头字体与格式
			HSSFCellStyle titleStyle = setXlsStyle(hssfWorkBook, hssfSheet, false, false, true, true, true);
			HSSFFont titleFont = setXlsFont(hssfWorkBook, true, 12, "");
			titleStyle.setFont(titleFont);
			
			// 表内容字体与格式
			HSSFCellStyle contentStyle = setXlsStyle(hssfWorkBook, hssfSheet, true, false, true, true, false);

			Connection conn = session.connection();
			// The cursor must be scrollable so that last() and getRow() can count the records. A
			// forward-only statement would fail at last().
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);  
			ResultSet rs = JdbcConnect.executeSqlQuery(stmt, sql); 

			rs.last(); //最后一条记录位置
			int rowNum = rs.getRow(); //得到记录条数
			int colNum = titleStr.length; //得到列数
			
			// The loop below reads the current record before calling next(), so the cursor has to
			// sit on the first record here, not before it. With no records, getRow() gives 0 and
			// no content row is written.
			rs.first(); //记录归位

			// 表名
			cra = new CellRangeAddress(0, 0, 0, colNum - 1);
			// Every cell of the merged span gets the same value and style so that fill and borders
			// cover the whole span. Only the top-left value is displayed.
			hssfSheet.addMergedRegion(cra); //合并单元格
			
			hssfRow = hssfSheet.createRow(0); //创建行
			// Row heights are in twentieths of a point and column widths in 1/256 of a character
			// width, so callers pass values in those units.
			hssfRow.setHeight((short)(rowHeightHeader));
			hssfSheet.setColumnWidth(0, columnWidth);
			for (int i = 0; i < colNum; i++) {
				hssfCell = hssfRow.createCell(i); //创建单元格
				hssfCell.setCellValue(tableName);
				hssfCell.setCellStyle(nameStyle); //设置单元格格式
			}

			// 表名详细
			cra = new CellRangeAddress(1, 1, 0, colNum - 1);
			hssfSheet.addMergedRegion(cra); //合并单元格
			
			hssfRow = hssfSheet.createRow(1); //创建行
			hssfRow.setHeight((short)(rowHeight));
			hssfSheet.setColumnWidth(0, columnWidth);
			for (int i = 0; i < colNum; i++) {
				hssfCell = hssfRow.createCell(i); //创建单元格
				hssfCell.setCellValue(tableNameDetail);
				hssfCell.setCellStyle(contentStyle); //设置单元格格式
			}
			
			// 标题列(表头)
			hssfRow = hssfSheet.createRow(startRow);
			hssfRow.setHeight((short)(rowHeight));
			for(int i = 0; i < colNum; i++) {
				hssfSheet.setColumnWidth(i, columnWidth);
				hssfCell = hssfRow.createCell(i);
				hssfCell.setCellValue(titleStr[i]);
				hssfCell.setCellStyle(titleStyle);
			}
            
			// 填充表内容
			for (int j = startRow + 1; j < rowNum + startRow + 1; j++) {
				hssfRow = hssfSheet.createRow(j);
				hssfRow.setHeight((short)(rowHeight));
				for (int k = 0; k < colNum; k++) {
					hssfSheet.setColumnWidth(k, columnWidth);
					hssfCell = hssfRow.createCell(k);
					// Values are taken by position, so the query must return at least as many
					// columns as tableHeader has names. JDBC columns start at 1, hence k + 1.
					hssfCell.setCellValue(rs.getString(k + 1));
					hssfCell.setCellStyle(contentStyle);
				}
				rs.next();
			}
            
            rs.close(); //关闭记录集
            stmt.close(); //关闭声明
            conn.close(); //关闭连接

			// 写出文件
			FileOutputStream fileOutputStream = new FileOutputStream(fileName);
			try {
				hssfWorkBook.write(fileOutputStream);
			} finally {
				fileOutputStream.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (stmt != null) {
				stmt.close(); //关闭声明及其记录集
			}
			session.close();
		}
	}
	
	/**
	 * 生成文件并输出到客户端
	 * 
	 * @param response 客户端相应对象
	 * @param sheetName 工作簿名
	 * @param fileName 文件名
	 * @param tableName 表格名
	 * @param tableNameDetail 表格名详细描述
	 * @param tableHeader 表头
	 * @param sql sql
	 * @param startRow 第一行
	 * @param columnWidth 列宽
	 * @param rowHeightHeader 表头行高
	 * @param rowHeight 表内容行高
	 */
	public static void excelOut(HttpServletResponse response, String sheetName, String fileName, String tableName,
			String tableNameDetail, String tableHeader, String sql, int startRow, int columnWidth,
			int rowHeightHeader, int rowHeight) throws Exception { 
		
		Session session = HibernateSessionFactory.getSession();
		Statement stmt = null; //声明，出错时也在finally中关闭

		try {
			String[] titleStr = tableHeader.split(","); //存储表头
			
			// reset() clears buffered output and headers. It must run before getOutputStream() and
			// before anything is written, and it throws IllegalStateException on an already
			// committed response.
			response.reset(); //清除response
	        //设置下载文件名
	        response.setHeader("Content-disposition","attachment; filename=" + toUtf8String(fileName)); //注意文件名编码
	        response.setContentType("application/msexcel"); //下载excel格式文件
	        //得到response返回流
	        ServletOutputStream outPut = response.getOutputStream();
			
			HSSFWorkbook hssfWorkBook = new HSSFWorkbook(); //工作簿
			HSSFSheet hssfSheet; //工作表
			HSSFRow hssfRow; //行
			HSSFCell hssfCell; //单元格
			CellRangeAddress cra; //合并单元格范围

			//获得工作表
			hssfSheet = hssfWorkBook.createSheet(sheetName);
			
			// 表格名称字体与格式
			HSSFCellStyle nameStyle = setXlsStyle(hssfWorkBook, hssfSheet, false, false, true, true, true);
			HSSFFont nameFont = setXlsFont(hssfWorkBook, true, 16, "");
			nameStyle.setFont(nameFont);
			
			// 表头字体与格式
			HSSFCellStyle titleStyle = setXlsStyle(hssfWorkBook, hssfSheet, false, false, true, true, true);
			HSSFFont titleFont = setXlsFont(hssfWorkBook, true, 12, "");
			titleStyle.setFont(titleFont);
			
			// 表内容字体与格式
			HSSFCellStyle contentStyle = setXlsStyle(hssfWorkBook, hssfSheet, true, false, true, true, false);

			Connection conn = session.connection();
			// Scrollable for the same reason as in the file export: last() followed by getRow()
			// counts the records.
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);  
			ResultSet rs = JdbcConnect.executeSqlQuery(stmt, sql); 

			rs.last(); //最后一条记录位置
			int rowNum = rs.getRow(); //得到记录条数
			int colNum = titleStr.length; //得到列数
			
			rs.first(); //记录归位

			// 表名
			cra = new CellRangeAddress(0, 0, 0, colNum - 1);
			hssfSheet.addMergedRegion(cra); //合并单元格
			
			hssfRow = hssfSheet.createRow(0); //创建行
			hssfRow.setHeight((short)(rowHeightHeader));
			hssfSheet.setColumnWidth(0, columnWidth);
			for (int i = 0; i < colNum; i++) {
				hssfCell = hssfRow.createCell(i); //创建单元格
				hssfCell.setCellValue(tableName);
				hssfCell.setCellStyle(nameStyle); //设置单元格格式
			}

			// 表名详细
			cra = new CellRangeAddress(1, 1, 0, colNum - 1);
			hssfSheet.addMergedRegion(cra); //合并单元格
			
			hssfRow = hssfSheet.createRow(1); //创建行
			hssfRow.setHeight((short)(rowHeight));
			hssfSheet.setColumnWidth(0, columnWidth);
			for (int i = 0; i < colNum; i++) {
				hssfCell = hssfRow.createCell(i); //创建单元格
				hssfCell.setCellValue(tableNameDetail);
				hssfCell.setCellStyle(contentStyle); //设置单元格格式
			}
			
			// 标题列(表头)
			hssfRow = hssfSheet.createRow(startRow);
			hssfRow.setHeight((short)(rowHeight));
			for(int i = 0; i < colNum; i++) {
				hssfSheet.setColumnWidth(i, columnWidth);
				hssfCell = hssfRow.createCell(i);
				hssfCell.setCellValue(titleStr[i]);
				hssfCell.setCellStyle(titleStyle);
			}
            
			// 填充表内容
			for (int j = startRow + 1; j < rowNum + startRow + 1; j++) {
				hssfRow = hssfSheet.createRow(j);
				hssfRow.setHeight((short)(rowHeight));
				for (int k = 0; k < colNum; k++) {
					hssfSheet.setColumnWidth(k, columnWidth);
					hssfCell = hssfRow.createCell(k);
					hssfCell.setCellValue(rs.getString(k + 1));
					hssfCell.setCellStyle(contentStyle);
				}
				rs.next();
			}
            
            rs.close(); //关闭记录集
            stmt.close(); //关闭声明
            conn.close(); //关闭连接
            
			// 写出文件
			hssfWorkBook.write(outPut);
			// Closing the servlet stream ends the response body, so nothing may be written to the
			// response afterwards.
			outPut.flush();
	        outPut.close();
	        outPut = null;

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (stmt != null) {
				stmt.close(); //关闭声明及其记录集
			}
			session.close();
		}
	}
	
	/**
	 * 使用OutRowVo自定义行控件，生成文件
	 * @param sheetName 工作簿名
	 * @param fileName 文件名
	 * @param formName 表单名
	 * @param formNameDetail 表单头详细描述
	 * @param startRow 内容开始行
	 * @param columnNameWidth 第1、3列列宽
	 * @param columnContentWidth 第2、4列列宽
	 * @param rowHeightHeader 表头行高
	 * @param xlsRowList 表内容行
	 */
	public static void excelOut(String sheetName, String fileName, String formName, String formNameDetail,
			int startRow, int columnNameWidth, int columnContentWidth, int rowHeightHeader,
			List<OutRowVo> xlsRowList) {
		
		try {
			HSSFWorkbook hssfWorkBook = new HSSFWorkbook(); //工作簿
			HSSFSheet hssfSheet; //工作表
			HSSFRow hssfRow; //行
			HSSFCell hssfCell; //单元格
			CellRangeAddress cra; //合并单元格范围
	
			//获得工作表
			hssfSheet = hssfWorkBook.createSheet(sheetName);
			
			// 表格名称字体与格式
			HSSFCellStyle nameStyle = setXlsStyle(hssfWorkBook, hssfSheet, false, false, true, false, false);
			HSSFFont nameFont = setXlsFont(hssfWorkBook, true, 16, "");
			nameStyle.setFont(nameFont);
			
			// 表头字体与格式
			HSSFCellStyle titleStyle = setXlsStyle(hssfWorkBook, hssfSheet, false, false, true, false, false);
			HSSFFont titleFont = setXlsFont(hssfWorkBook, true, 12, "");
			titleStyle.setFont(titleFont);
			
			// 内容格式（左对齐，加锁）
			HSSFCellStyle contentStyle = setXlsStyle(hssfWorkBook, hssfSheet, true, false, true, true, true);
			// 内容格式（底部对齐）
			HSSFCellStyle contentStyleBottom = setXlsStyle(hssfWorkBook, hssfSheet, false, true, true, true, false);
	
			// 表名
			if (startRow > 0) {
				// Rows 0 and 1 are merged only when content starts below them. With startRow 0 or
				// 1, the content loop reuses these row indices and applies its own layout.
				cra = new CellRangeAddress(0, 0, 0, 3);
				hssfSheet.addMergedRegion(cra); //合并单元格
			}
			
			hssfRow = hssfSheet.createRow(0); //创建行
			hssfRow.setHeight((short)(rowHeightHeader));
			hssfSheet.setColumnWidth(0, columnNameWidth);
			hssfSheet.setColumnWidth(1, columnContentWidth);
			hssfSheet.setColumnWidth(2, columnNameWidth);
			hssfSheet.setColumnWidth(3, columnContentWidth);
			for (int i = 0; i < 4; i++) {
				hssfCell = hssfRow.createCell(i); //创建单元格
				hssfCell.setCellValue(formName);
				hssfCell.setCellStyle(nameStyle); //设置单元格格式
			}
	
			// 表名详细
			if (startRow > 1) {
				cra = new CellRangeAddress(1, 1, 0, 3);
				hssfSheet.addMergedRegion(cra); //合并单元格
			}
			
			hssfRow = hssfSheet.createRow(1); //创建行
			hssfRow.setHeight((short)(rowHeightHeader));
			for (int i = 0; i < 4; i++) {
				hssfCell = hssfRow.createCell(i); //创建单元格
				hssfCell.setCellValue(formNameDetail);
				hssfCell.setCellStyle(titleStyle); //设置单元格格式
			}
			
			hssfRow = hssfSheet.createRow(startRow);
			
			// 表格内容
			OutRowVo nowVo = null; //当前行信息
			for (int i = startRow; i < xlsRowList.size() + startRow; i++) {
				nowVo = xlsRowList.get(i - startRow);
				
				hssfRow = hssfSheet.createRow(i); //创建行
				// Each item supplies its own row height, in twentieths of a point.
				hssfRow.setHeight((short)(nowVo.getRowHeight()));
				
				// Row type "1" merges the whole line. Type "2" keeps a label in column 0 and
				// merges columns 1 to 3. Type "3" writes two label-value pairs. Any other type
				// leaves the row empty apart from its height, and a null type throws.
				if (nowVo.getRowType().equals("1")) {
					// 合并0-3单元格输出
					cra = new CellRangeAddress(i, i, 0, 3); //合并单元格
					hssfSheet.addMergedRegion(cra); //合并单元格
					for (int j = 0; j < 4; j++) {
						hssfCell = hssfRow.createCell(j); //创建单元格
						hssfCell.setCellValue(nowVo.getName1());
						hssfCell.setCellStyle(contentStyle); //设置单元格格式
					}
				} else if (nowVo.getRowType().equals("2")) {
					// 合并1-3单元格输出
					cra = new CellRangeAddress(i, i, 1, 3); //合并单元格
					hssfSheet.addMergedRegion(cra); //合并单元格
					
					hssfCell = hssfRow.createCell(0); //创建单元格
					hssfCell.setCellValue(nowVo.getName1());
					hssfCell.setCellStyle(contentStyle); //设置单元格格式
					
					for (int j = 1; j < 4; j++) {
						hssfCell = hssfRow.createCell(j); //创建单元格
						hssfCell.setCellValue(nowVo.getContent1());
						// 底部显示
						if (nowVo.isCol1IsBottom()) {
							hssfCell.setCellStyle(contentStyleBottom);
						} else {
							hssfCell.setCellStyle(contentStyle); //设置单元格格式
						}
					}
				} else if (nowVo.getRowType().equals("3")) {
					// 0-3单元格输出
					hssfCell = hssfRow.createCell(0); //创建单元格
					hssfCell.setCellValue(nowVo.getName1());
					hssfCell.setCellStyle(contentStyle); //设置单元格格式
					
					hssfCell = hssfRow.createCell(1); //创建单元格
					hssfCell.setCellValue(nowVo.getContent1());
					// 底部显示
					if (nowVo.isCol1IsBottom()) {
						hssfCell.setCellStyle(contentStyleBottom);
					} else {
						hssfCell.setCellStyle(contentStyle); //设置单元格格式
					}
					
					hssfCell = hssfRow.createCell(2); //创建单元格
					hssfCell.setCellValue(nowVo.getName2());
					hssfCell.setCellStyle(contentStyle); //设置单元格格式
					
					hssfCell = hssfRow.createCell(3); //创建单元格
					hssfCell.setCellValue(nowVo.getContent2());
					// 底部显示
					if (nowVo.isCol2IsBottom()) {
						hssfCell.setCellStyle(contentStyleBottom);
					} else {
						hssfCell.setCellStyle(contentStyle); //设置单元格格式
					}
				}
			}
            
			// 写出文件
			FileOutputStream fileOutputStream = new FileOutputStream(fileName);
			try {
				hssfWorkBook.write(fileOutputStream);
			} finally {
				fileOutputStream.close();
			}
		
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e); //导出失败告知调用者
		}
	}
	
	/**
	 * 生成文件并输出到客户端
	 * 
	 * 使用OutRowVo自定义行控件
	 * 
	 * @param response 客户端相应对象
	 * @param sheetName 工作簿名
	 * @param fileName 文件名
	 * @param formName 表单名
	 * @param formNameDetail 表单头详细描述
	 * @param startRow 内容开始行
	 * @param columnNameWidth 第1、3列列宽
	 * @param columnContentWidth 第2、4列列宽
	 * @param rowHeightHeader 表头行高
	 * @param xlsRowList 表内容行（无列头）
	 */
	public static void excelOut(HttpServletResponse response, String sheetName, String fileName, String formName, String formNameDetail,
			int startRow, int columnNameWidth, int columnContentWidth, int rowHeightHeader,
			List<OutRowVo> xlsRowList) {
		
		try {
			response.reset(); //清除response
	        //设置下载文件名
	        response.setHeader("Content-disposition","attachment; filename=" + toUtf8String(fileName)); //注意文件名编码
	        response.setContentType("application/msexcel"); //下载excel格式文件
	        //得到response返回流
	        ServletOutputStream outPut = response.getOutputStream();
			
			HSSFWorkbook hssfWorkBook = new HSSFWorkbook(); //工作簿
			HSSFSheet hssfSheet; //工作表
			HSSFRow hssfRow; //行
			HSSFCell hssfCell; //单元格
			CellRangeAddress cra; //合并单元格范围
	
			//获得工作表
			hssfSheet = hssfWorkBook.createSheet(sheetName);
			
			// 表格名称字体与格式
			HSSFCellStyle nameStyle = setXlsStyle(hssfWorkBook, hssfSheet, false, false, true, false, false);
			HSSFFont nameFont = setXlsFont(hssfWorkBook, true, 16, "");
			nameStyle.setFont(nameFont);
			
			// 表头字体与格式
			HSSFCellStyle titleStyle = setXlsStyle(hssfWorkBook, hssfSheet, false, false, true, false, false);
			HSSFFont titleFont = setXlsFont(hssfWorkBook, true, 12, "");
			titleStyle.setFont(titleFont);
			
			// 内容格式（左对齐，加锁）
			HSSFCellStyle contentStyle = setXlsStyle(hssfWorkBook, hssfSheet, true, false, true, true, true);
			// 内容格式（底部对齐）
			HSSFCellStyle contentStyleBottom = setXlsStyle(hssfWorkBook, hssfSheet, false, true, true, true, false);
	
			// 表名
			if (startRow > 0) {
				cra = new CellRangeAddress(0, 0, 0, 3);
				hssfSheet.addMergedRegion(cra); //合并单元格
			}
			
			hssfRow = hssfSheet.createRow(0); //创建行
			hssfRow.setHeight((short)(rowHeightHeader));
			hssfSheet.setColumnWidth(0, columnNameWidth);
			hssfSheet.setColumnWidth(1, columnContentWidth);
			hssfSheet.setColumnWidth(2, columnNameWidth);
			hssfSheet.setColumnWidth(3, columnContentWidth);
			for (int i = 0; i < 4; i++) {
				hssfCell = hssfRow.createCell(i); //创建单元格
				hssfCell.setCellValue(formName);
				hssfCell.setCellStyle(nameStyle); //设置单元格格式
			}
	
			// 表名详细
			if (startRow > 1) {
				cra = new CellRangeAddress(1, 1, 0, 3);
				hssfSheet.addMergedRegion(cra); //合并单元格
			}
			
			hssfRow = hssfSheet.createRow(1); //创建行
			hssfRow.setHeight((short)(rowHeightHeader));
			for (int i = 0; i < 4; i++) {
				hssfCell = hssfRow.createCell(i); //创建单元格
				hssfCell.setCellValue(formNameDetail);
				hssfCell.setCellStyle(titleStyle); //设置单元格格式
			}
			
			hssfRow = hssfSheet.createRow(startRow);
			
			// 表格内容
			OutRowVo nowVo = null; //当前行信息
			for (int i = startRow; i < xlsRowList.size() + startRow; i++) {
				nowVo = xlsRowList.get(i - startRow);
				
				hssfRow = hssfSheet.createRow(i); //创建行
				hssfRow.setHeight((short)(nowVo.getRowHeight()));
				
				if (nowVo.getRowType().equals("1")) {
					// 合并0-3单元格输出
					cra = new CellRangeAddress(i, i, 0, 3); //合并单元格
					hssfSheet.addMergedRegion(cra); //合并单元格
					for (int j = 0; j < 4; j++) {
						hssfCell = hssfRow.createCell(j); //创建单元格
						hssfCell.setCellValue(nowVo.getName1());
						hssfCell.setCellStyle(contentStyle); //设置单元格格式
					}
				} else if (nowVo.getRowType().equals("2")) {
					// 合并1-3单元格输出
					cra = new CellRangeAddress(i, i, 1, 3); //合并单元格
					hssfSheet.addMergedRegion(cra); //合并单元格
					
					hssfCell = hssfRow.createCell(0); //创建单元格
					hssfCell.setCellValue(nowVo.getName1());
					hssfCell.setCellStyle(contentStyle); //设置单元格格式
					
					for (int j = 1; j < 4; j++) {
						hssfCell = hssfRow.createCell(j); //创建单元格
						hssfCell.setCellValue(nowVo.getContent1());
						// 底部显示
						if (nowVo.isCol1IsBottom()) {
							hssfCell.setCellStyle(contentStyleBottom);
						} else {
							hssfCell.setCellStyle(contentStyle); //设置单元格格式
						}
					}
				} else if (nowVo.getRowType().equals("3")) {
					// 0-3单元格输出
					hssfCell = hssfRow.createCell(0); //创建单元格
					hssfCell.setCellValue(nowVo.getName1());
					hssfCell.setCellStyle(contentStyle); //设置单元格格式
					
					hssfCell = hssfRow.createCell(1); //创建单元格
					hssfCell.setCellValue(nowVo.getContent1());
					// 底部显示
					if (nowVo.isCol1IsBottom()) {
						hssfCell.setCellStyle(contentStyleBottom);
					} else {
						hssfCell.setCellStyle(contentStyle); //设置单元格格式
					}
					
					hssfCell = hssfRow.createCell(2); //创建单元格
					hssfCell.setCellValue(nowVo.getName2());
					hssfCell.setCellStyle(contentStyle); //设置单元格格式
					
					hssfCell = hssfRow.createCell(3); //创建单元格
					hssfCell.setCellValue(nowVo.getContent2());
					// 底部显示
					if (nowVo.isCol2IsBottom()) {
						hssfCell.setCellStyle(contentStyleBottom);
					} else {
						hssfCell.setCellStyle(contentStyle); //设置单元格格式
					}
				}
			}
            
			// 写出文件
			hssfWorkBook.write(outPut);
			outPut.flush();
	        outPut.close();
	        outPut = null;
		
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e); //导出失败告知调用者
		}
	}
	
	/**
	 * 设置cell基本格式
	 * @param workBook 工作簿
	 * @param nowSheet 当前工作表
	 * @param isLeft 单元格文字是否左对齐
	 * @param isBottom 单元格内容底部对齐
	 * @param isWhite 单元格填充背景色，1:白色  0:绿色
	 * @param isBorder 设置单元格边框，true是1 false是0
	 * @param isLocke 是否对单元格加锁 true是1 false是0
	 * @return 当前样式
	 */
	private static HSSFCellStyle setXlsStyle(HSSFWorkbook workBook, HSSFSheet nowSheet,
			boolean isLeft, boolean isBottom, boolean isWhite, boolean isBorder, boolean isLocke) {
		// Each call adds a new style to the workbook, and an .xls file allows only about 4000.
		// Styles are therefore built once per export and shared by all cells.
		HSSFCellStyle nowStyle = workBook.createCellStyle(); //新建样式
		
		if (isBottom) {
			// 底部对齐
			nowStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_BOTTOM); //底部对齐
		} else {
			// 不管
			nowStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER); //垂直居中
		}
		
		if (isLeft) {
			// 居左
			nowStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT); //居左
		} else {
			// 居中
			nowStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER); //居中
		}
		
		// With a solid pattern the cell is painted in the foreground colour, which is why both
		// colours are set to the same index.
		nowStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND); //填充单元格
		if (isWhite) {
			nowStyle.setFillBackgroundColor(HSSFColor.WHITE.index); //白色填充背景色
			nowStyle.setFillForegroundColor(HSSFColor.WHITE.index);
		} else {
			nowStyle.setFillBackgroundColor(HSSFColor.LIGHT_GREEN.index); //绿色填充背景色
            nowStyle.setFillForegroundColor(HSSFColor.LIGHT_GREEN.index);
		}
		
		if (isBorder) {
			nowStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN); //细实线下border
            nowStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);  //细实线左border
            nowStyle.setBorderTop(HSSFCellStyle.BORDER_THIN); //细实线上border
            nowStyle.setBorderRight(HSSFCellStyle.BORDER_THIN); //细实线右border
		}
		
		// Locked cells only take effect on a protected sheet, so building any style with isLocke
		// true also protects the whole sheet. Styles built with isLocke false leave their cells
		// editable inside that protected sheet.
		if (isLocke) {
			//设置sheet加锁
			nowSheet.protectSheet("SHEET_PROTECT_PASSWORD");
			//设置单元格加锁
			nowStyle.setLocked(true);
		} else {
			//设置单元格解锁
			nowStyle.setLocked(false);
		}
		
		return nowStyle;
	}
	
	/**
	 * 设置文字字体
	 * @param workBook 工作簿
	 * @param isBold 文字是否加粗 true是1 false是0
	 * @param fontSize 文字大小
	 * @param fontColor 文字颜色，""：黑色  "Blue"：蓝色
	 * @return 当前样式
	 */
	private static HSSFFont setXlsFont(HSSFWorkbook workBook, boolean isBold, int fontSize, String fontColor) {
		HSSFFont hssFont = workBook.createFont(); //新建字体
		hssFont.setFontName("Arial"); //设置字体
		hssFont.setFontHeightInPoints((short) fontSize); //设置字体大小
		
		//加粗
        if (isBold) {
        	hssFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        } else {
        	hssFont.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
        }
        
        //字体颜色
        if (fontColor.equals("Blue")) {
        	hssFont.setColor(HSSFColor.DARK_BLUE.index); //蓝色
        } else {
        	hssFont.setColor(HSSFColor.BLACK.index); //黑色
        }
		
		return hssFont;
	}
	
	/**
	 * 设置数据验证，整数，介于1与2147483647之间
	 * 
	 * 即行列验证的数据
	 * 
	 * 注意：在下载到客户端之前设置数据格式
	 * 
	 * @param firstRow 起始行
	 * @param lastRow 终止行
	 * @param firstCol 起始列
	 * @param lastCol 终止列
	 */
	public static HSSFDataValidation setValidateInt(int firstRow, int lastRow, int firstCol, int lastCol) {
		//设置数据有效性
        //先建立验证(整数，介于)
        DVConstraint validateInt = DVConstraint.createNumericConstraint(
                ValidationType.INTEGER, OperatorType.BETWEEN, "1", "2147483647");
        
        //要求验证的区域
        CellRangeAddressList regionsInt =  new CellRangeAddressList(firstRow, lastRow, firstCol, lastCol);
        
        //组装验证，然后需要将该验证和表格中的区域绑定起来
        HSSFDataValidation ret = new HSSFDataValidation(regionsInt, validateInt);
        
        // 调用方需通过工作表的addValidationData添加返回的验证
        
        return ret;
	}
	
	/**
	 * 设置数据验证，小数，介于1.00与1000000000000.00之间
	 * 
	 * 即行列验证的数据
	 * 
	 * 注意：在下载到客户端之前设置数据格式
	 * 
	 * @param firstRow 起始行
	 * @param lastRow 终止行
	 * @param firstCol 起始列
	 * @param lastCol 终止列
	 */
	public static HSSFDataValidation setValidateFloat(int firstRow, int lastRow, int firstCol, int lastCol) {
		//设置数据有效性
        //先建立验证(小数，介于)
        DVConstraint validateFloat = DVConstraint.createNumericConstraint(
                ValidationType.DECIMAL, OperatorType.BETWEEN, "1.00", "1000000000000.00");
        
        //要求验证的区域
        CellRangeAddressList regionsFloat =  new CellRangeAddressList(firstRow, lastRow, firstCol, lastCol);
        
        //组装验证，然后需要将该验证和表格中的区域绑定起来
        HSSFDataValidation ret = new HSSFDataValidation(regionsFloat, validateFloat);

        // 调用方需通过工作表的addValidationData添加返回的验证
        
        return ret;
	}
	
	/**
	 * 设置数据验证，文本长度，介于0与strLength之间
	 * 
	 * 即行列验证的数据
	 * 
	 * 注意：在下载到客户端之前设置数据格式
	 * 
	 * @param firstRow 起始行
	 * @param lastRow 终止行
	 * @param firstCol 起始列
	 * @param lastCol 终止列
	 * @param strLength 文本最大长度
	 */
	public static HSSFDataValidation setValidateStr(int firstRow, int lastRow, int firstCol, int lastCol, String strLength) {
		// 设置数据有效性
        // 先建立验证(文本长度，介于)
        DVConstraint validateStr = DVConstraint.createNumericConstraint(
                ValidationType.TEXT_LENGTH, OperatorType.BETWEEN, "0", strLength);
        
        //要求验证的区域
        CellRangeAddressList regionsStr =  new CellRangeAddressList(firstRow, lastRow, firstCol, lastCol);
        
        // 组装验证，然后需要将该验证和表格中的区域绑定起来
        HSSFDataValidation ret = new HSSFDataValidation(regionsStr, validateStr);

        // 调用方需通过工作表的addValidationData添加返回的验证
        
        return ret;
	}
	
	/**
	 * 把str编码成utf-8格式字符串
	 * @param str 要编码字符串
	 * @return utf-8编码字符串
	 */
	private static String toUtf8String(String str) {

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= 0 && c <= '\u00ff') {
				sb.append(c);
			} else {
				byte[] b;
				try {
					b = Character.toString(c).getBytes("utf-8");
				} catch (Exception ex) {
					// Every Java platform must support UTF-8, so this fallback, which drops the
					// character, is not expected to run.
					b = new byte[0];
				}
				for (int j = 0; j < b.length; j++) {
					int k = b[j];
					// Java bytes are signed, so adding 256 maps -28 to 228 (E4). Every byte of a
					// multi-byte UTF-8 character is 0x80 or more, so each one always prints as two
					// hex digits.
					if (k < 0)
						k += 256;
					sb.append("%" + Integer.toHexString(k).toUpperCase());
				}
			}
		}
		return sb.toString();

	}
}
