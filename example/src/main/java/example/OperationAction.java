/*
 * Lists the operation table one page at a time. list() keeps the rows, page count and row total
 * for the view, and json() writes the same ordered query as JSON to the response. upload() saves
 * the posted files, and download() sends one back.
 */
package example;

import java.util.List;

import com.altevan.common.BaseSupportAction;
import com.altevan.common.HibernateDAO;
import com.altevan.util.HtmlAjax;

/**
 * 示例action：分页列出operation表、同一页的JSON、上传与下载
 */
public class OperationAction extends BaseSupportAction {
	private static final long serialVersionUID = 1L;
	private static final String SQL = "select id,userName,operationType,operationContent,operationTime from operation";
	private static final String[] TAGS = { "id", "userName", "operationType", "operationContent", "operationTime" };

	/** 当前页的记录 */
	private List rows;
	/** 下载：保存后的文件名与原文件名 */
	private String name;
	private String show;

	public String list() throws Exception {
		HibernateDAO dao = new HibernateDAO();
		rows = dao.findBySql(SQL, " order by id", pageNo, getPageSize());
		pageCount = dao.getPageCount();
		resultRows = dao.getResultRows();
		return SUCCESS;
	}

	public String json() throws Exception {
		new HtmlAjax().getJsonHibernate("MySql", getResponse(), SQL + " order by id", TAGS, pageNo, 0);
		return NONE;
	}

	public String upload() {
		if (saveFile() != 0) {
			addActionError("没有上传文件");
		}
		return SUCCESS;
	}

	public String download() {
		// name is the saved file name and show is the name the browser offers. The folder comes
		// from the uploadFilePath text resource, below the web root.
		getfile("/" + getText("uploadFilePath"), name, show);
		// NONE means getfile added no action error and the file went out; INPUT shows the recorded
		// errors.
		return getActionErrors().isEmpty() ? NONE : INPUT;
	}

	public List getRows() {
		return rows;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShow(String show) {
		this.show = show;
	}
}
