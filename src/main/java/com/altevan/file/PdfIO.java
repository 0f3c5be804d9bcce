/*
 * Renders tabular data as an A4 PDF with iText, either to a file path or as a download attachment
 * on an HTTP response. Two overloads run a SQL query over the Hibernate session's JDBC connection
 * and lay out one column per comma-separated header name. The two others take a list of OutRowVo
 * and lay out a four-column table whose cell shape depends on each row's rowType. In every
 * overload, startRow decides the title rows: a value above 0 adds a 16pt title, and a value above
 * 1 also adds a detail line. All text goes through setChineseFont, and each method prints any
 * exception and then rethrows it.
 */
package com.altevan.file;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.altevan.common.HibernateSessionFactory;
import com.altevan.common.JdbcConnect;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.Session;

/**
 * pdf文件输出  使用Pdf文档型
 */  
public class PdfIO {
	
	/**
	 * Writes the query result to the file named fileName. The query must return at least as many
	 * columns as there are header names, read left to right.
	 */
	public static void pdflOut(String sysPath,String fileName,String tableName,String tableNameDetail,String tableHeader,int startRow,String sql) throws Exception {
		Session session = HibernateSessionFactory.getSession();
		Statement stmt=null;
		FileOutputStream out=null;
		try {
			// The header count sets the table width; for example, "Name,Score,Date" gives 3
			// columns.
			String[] titleStr=tableHeader.split(",");
			Connection conn=session.connection();
			// A scrollable cursor, so that last() and first() below are allowed.
			stmt=conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			ResultSet rs=JdbcConnect.executeSqlQuery(stmt, sql);
			// last() followed by getRow() gives the row count. An empty result yields 0, and then
			// no data rows are added.
			rs.last();
	        int rowNum=rs.getRow();
	        int colNum=titleStr.length;
	       
	        // The cursor is moved back to the first row before any cell is read.
	        rs.first();
			Document document = new Document(PageSize.A4, 50, 50, 50, 50);		
			out=new FileOutputStream(fileName);
			PdfWriter.getInstance(document,out);
			document.open();
			//pdf表格
			PdfPTable table = new PdfPTable(colNum);
			table.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.setWidthPercentage(100);
			
			//添加表头
			PdfPCell cell=null;
			// The title and detail cells span all columns so that they sit above the header row.
			if(startRow>0){
				cell=new PdfPCell(new Paragraph(tableName,setChineseFont(sysPath,16,true)));//加粗
				cell.setColspan(colNum);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}

			if(startRow>1){
				cell=new PdfPCell(new Paragraph(tableNameDetail,setChineseFont(sysPath,12,true)));//加粗
				cell.setColspan(colNum);
				cell.setHorizontalAlignment(Element.ALIGN_LEFT);
				table.addCell(cell);
			}
			
            for(int i=0;i<colNum;i++){
            	cell=new PdfPCell(new Paragraph(titleStr[i],setChineseFont(sysPath,12,true)));//加粗
            	cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            	table.addCell(cell);
            }

            // The loop runs rowNum times, and startRow only shifts the counter. For example,
            // startRow 2 with 3 rows gives j = 2, 3, 4.
            for(int j=startRow;j<rowNum+startRow;j++){  //显示行值
            	for(int k=0;k<colNum;k++){  //显示列值
            		// JDBC columns are 1-based, so cell k reads column k+1 of the current row.
            		cell=new PdfPCell(new Paragraph(rs.getString(k+1),setChineseFont(sysPath,12,false)));
            		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                	table.addCell(cell);
                }
            	// The cursor is advanced only after a full row of cells has been added.
            	rs.next();
            }
			document.add(table);	
			document.close();
			rs.close();
			stmt.close();
			conn.close();
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			// The file, the statement and the Hibernate session are closed in every case,
			// including when the query or PDF writing fails.
			if(out!=null){
				out.close();
			}
			if(stmt!=null){
				stmt.close();
			}
			session.close(); 
		}
	}
	
	//输出到客户端
	public static void pdflOut(HttpServletResponse response,String sysPath,String fileName,String tableName,String tableNameDetail,int startRow,String tableHeader,String sql) throws Exception {
		Session session = HibernateSessionFactory.getSession();
		Statement stmt=null;
		try {
			String[] titleStr = tableHeader.split(",");
			// reset() clears any headers and buffered body already set on the response before the
			// PDF headers are written.
			response.reset();
			// The file name's GBK bytes are carried into the header unchanged by reading them back
			// as ISO-8859-1, since header values are sent as single-byte characters.
			response.setHeader("Content-Disposition","attachment;filename="+new String(fileName.getBytes("gbk"),"ISO-8859-1"));   
			// A generic binary content type combined with "attachment" makes the browser save the
			// response as a file.
			response.setContentType("application/octet-stream");          
			
			ServletOutputStream outPut=response.getOutputStream();
			Connection conn=session.connection();
			stmt=conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			ResultSet rs=JdbcConnect.executeSqlQuery(stmt,sql);	
			rs.last();
	        int rowNum=rs.getRow();
	        int colNum=titleStr.length;
	        
	        rs.first();
			Document document = new Document(PageSize.A4, 50, 50, 50, 50);		
			PdfWriter writer=PdfWriter.getInstance(document,outPut);
			document.open();
			//pdf表格
			PdfPTable table = new PdfPTable(colNum);
			table.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.setWidthPercentage(100);
			
			PdfPCell cell=null;
			//添加表头
			if(startRow>0){
				cell=new PdfPCell(new Paragraph(tableName,setChineseFont(sysPath,16,true)));//加粗
				cell.setColspan(colNum);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}

			if(startRow>1){
				cell=new PdfPCell(new Paragraph(tableNameDetail,setChineseFont(sysPath,12,true)));//加粗
				cell.setColspan(colNum);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}
			
            for(int i=0;i<colNum;i++){
            	cell=new PdfPCell(new Paragraph(titleStr[i],setChineseFont(sysPath,12,true)));//加粗
            	cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            	table.addCell(cell);
            }

            for(int j=0;j<rowNum;j++){  //显示行值
            	for(int k=0;k<colNum;k++){  //显示列值
            		cell=new PdfPCell(new Paragraph(rs.getString(k+1),setChineseFont(sysPath,12,false)));
            		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                	table.addCell(cell);
                }
            	rs.next();
            }
			document.add(table);	
			document.close();
			// The document is closed before the writer, so the PDF is complete before the output
			// stream is flushed.
			writer.close();
			rs.close();
			stmt.close();
			conn.close();
			outPut.flush();
			outPut.close();
			outPut=null;
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(stmt!=null){
				stmt.close();
			}
			session.close(); 
		}
	}
	
	/**
	 * Streams a four-column form-style table built from OutRowVo rows. The rowType decides the
	 * layout: "1" gives one cell spanning all four columns; "2" gives a name cell plus a content
	 * cell spanning three; "3" gives two name/content pairs. Any other rowType adds no cells for
	 * that row.
	 */
	public static void pdflOut(HttpServletResponse response,String sysPath,String fileName,String tableName,String tableNameDetail,int startRow,List<OutRowVo> xlsRowList) throws Exception {
		try {
			response.reset();
			response.setHeader("Content-Disposition","attachment;filename="+new String(fileName.getBytes("gbk"),"ISO-8859-1"));   
			response.setContentType("application/octet-stream");          
			
			ServletOutputStream outPut=response.getOutputStream();
			Document document = new Document(PageSize.A4, 50, 50, 50, 50);		
			PdfWriter writer=PdfWriter.getInstance(document,outPut);
			document.open();

			// Every row layout fills exactly four cells, which keeps the table grid aligned from
			// row to row.
			PdfPTable table = new PdfPTable(4);
			table.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.setWidthPercentage(100);
			
			//添加表头
			PdfPCell cell=null;
			if(startRow>0){
				cell=new PdfPCell(new Paragraph(tableName,setChineseFont(sysPath,16,true)));//加粗
				cell.setColspan(4);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}

			if(startRow>1){
				cell=new PdfPCell(new Paragraph(tableNameDetail,setChineseFont(sysPath,12,true)));//加粗
				cell.setColspan(4);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}
			
			OutRowVo nowVo=null;			
			//显示内容数据
            for(int i=startRow;i<xlsRowList.size()+startRow;i++){  //显示行值
            	// i - startRow maps the shifted counter back to list positions 0 through size-1,
            	// in order.
            	nowVo=xlsRowList.get(i-startRow);
            	if(nowVo.getRowType().equals("1")){
            		cell=new PdfPCell(new Paragraph(nowVo.getName1(),setChineseFont(sysPath,12,false)));
            		cell.setColspan(4);
            		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                	table.addCell(cell);
            	}else if(nowVo.getRowType().equals("2")){
            		cell=new PdfPCell(new Paragraph(nowVo.getName1(),setChineseFont(sysPath,12,false)));
            		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                	table.addCell(cell);
            		cell=new PdfPCell(new Paragraph(nowVo.getContent1(),setChineseFont(sysPath,12,false)));
            		cell.setColspan(3);
            		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            		// col1IsBottom decides whether the first content cell's text sits at the
            		// bottom or in the middle of the cell.
            		if(nowVo.isCol1IsBottom()){
            			cell.setVerticalAlignment (Element.ALIGN_BOTTOM); 
            		}else{
            			cell.setVerticalAlignment (Element.ALIGN_MIDDLE);
        			}
                	table.addCell(cell);
            	}else if(nowVo.getRowType().equals("3")){
            		cell=new PdfPCell(new Paragraph(nowVo.getName1(),setChineseFont(sysPath,12,false)));
            		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                	table.addCell(cell);
            		cell=new PdfPCell(new Paragraph(nowVo.getContent1(),setChineseFont(sysPath,12,false)));
            		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            		if(nowVo.isCol1IsBottom()){
            			cell.setVerticalAlignment (Element.ALIGN_BOTTOM); 
            		}else{
            			cell.setVerticalAlignment (Element.ALIGN_MIDDLE);
        			}
                	table.addCell(cell);
                	
            		cell=new PdfPCell(new Paragraph(nowVo.getName2(),setChineseFont(sysPath,12,false)));
            		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                	table.addCell(cell);
            		cell=new PdfPCell(new Paragraph(nowVo.getContent2(),setChineseFont(sysPath,12,false)));
            		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            		// The second content cell follows its own flag, col2IsBottom, independently of
            		// the first.
            		if(nowVo.isCol2IsBottom()){
            			cell.setVerticalAlignment (Element.ALIGN_BOTTOM); 
            		}else{
            			cell.setVerticalAlignment (Element.ALIGN_MIDDLE);
        			}
                	table.addCell(cell);
            	}
            }
			document.add(table);	
			document.close();
			writer.close();
			outPut.flush();
			outPut.close();
			outPut=null;
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	//输出到文件  
	public static void pdflOut(String sysPath,String fileName,String tableName,String tableNameDetail,int startRow,List<OutRowVo> xlsRowList) throws Exception {
		FileOutputStream out=null;
		try {
			Document document = new Document(PageSize.A4, 50, 50, 50, 50);		
			out=new FileOutputStream(fileName);
			// The writer is bound to the stream before open(), so everything added to the document
			// goes into that file.
			PdfWriter.getInstance(document,out);
			document.open();

			PdfPTable table = new PdfPTable(4);
			table.setWidthPercentage(100);
			
			//添加表头
			PdfPCell cell=null;
			if(startRow>0){
				cell=new PdfPCell(new Paragraph(tableName,setChineseFont(sysPath,16,true)));//加粗
				cell.setColspan(4);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}

			if(startRow>1){
				cell=new PdfPCell(new Paragraph(tableNameDetail,setChineseFont(sysPath,12,true)));//加粗
				cell.setColspan(4);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}
			
			OutRowVo nowVo=null;			
			//显示内容数据
            for(int i=startRow;i<xlsRowList.size()+startRow;i++){  //显示行值
            	nowVo=xlsRowList.get(i-startRow);
            	if(nowVo.getRowType().equals("1")){
            		cell=new PdfPCell(new Paragraph(nowVo.getName1(),setChineseFont(sysPath,12,false)));
            		cell.setColspan(4);
            		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                	table.addCell(cell);
            	}else if(nowVo.getRowType().equals("2")){
            		cell=new PdfPCell(new Paragraph(nowVo.getName1(),setChineseFont(sysPath,12,false)));
            		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                	table.addCell(cell);
            		cell=new PdfPCell(new Paragraph(nowVo.getContent1(),setChineseFont(sysPath,12,false)));
            		cell.setColspan(3);
            		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            		
            		if(nowVo.isCol1IsBottom()){
            			cell.setVerticalAlignment (Element.ALIGN_BOTTOM); 
            		}else{
            			cell.setVerticalAlignment (Element.ALIGN_MIDDLE);
        			}
                	table.addCell(cell);
            	}else if(nowVo.getRowType().equals("3")){
            		cell=new PdfPCell(new Paragraph(nowVo.getName1(),setChineseFont(sysPath,12,false)));
            		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                	table.addCell(cell);
            		cell=new PdfPCell(new Paragraph(nowVo.getContent1(),setChineseFont(sysPath,12,false)));
            		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            		if(nowVo.isCol1IsBottom()){
            			cell.setVerticalAlignment (Element.ALIGN_BOTTOM); 
            		}else{
            			cell.setVerticalAlignment (Element.ALIGN_MIDDLE);
        			}
                	table.addCell(cell);
                	
            		cell=new PdfPCell(new Paragraph(nowVo.getName2(),setChineseFont(sysPath,12,false)));
            		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                	table.addCell(cell);
            		cell=new PdfPCell(new Paragraph(nowVo.getContent2(),setChineseFont(sysPath,12,false)));
            		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            		if(nowVo.isCol2IsBottom()){
            			cell.setVerticalAlignment (Element.ALIGN_BOTTOM); 
            		}else{
            			cell.setVerticalAlignment (Element.ALIGN_MIDDLE);
        			}
                	table.addCell(cell);
            	}
            }
			// close() on the document writes out the finished PDF. The finally block then closes
			// the underlying file stream.
			document.add(table);	
			document.close();
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(out!=null){
				out.close();
			}
		}
	}	
	
	
	/**
	 * Builds a font from the file App_Themes/font/simkai.ttf under sysPath, on any OS.
	 * IDENTITY_H and embedding let Chinese text display without installed fonts. A missing font
	 * file throws to the caller.
	 */
	public static Font setChineseFont(String sysPath,int fontSize,boolean isBold) throws Exception{
		BaseFont bf = null;
		Font nowFont=null;
		try {
			//PDF使用固定字体 App_Themes/font/simkai.ttf
			bf = BaseFont.createFont(new File(sysPath, "App_Themes/font/simkai.ttf").getPath(),BaseFont.IDENTITY_H,BaseFont.EMBEDDED);
			if(isBold){
				nowFont=new Font(bf,fontSize,Font.BOLD);//加粗 
			}else{
				nowFont=new Font(bf,fontSize,Font.NORMAL);
			}			
			return nowFont;
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}			
	}		
}
