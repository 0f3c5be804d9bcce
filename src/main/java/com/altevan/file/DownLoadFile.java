/*
 * Streams a local file to an HTTP response with headers for either a download or an in-browser
 * view.
 */
package com.altevan.file;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件下载
 */
public class DownLoadFile {
	private Log log = LogFactory.getLog(getClass());

	/**
	 * 把文件输出到客户端
	 * @param response 客户端相应对象
	 * @param type 1附件下载，其他在浏览器中打开
	 * @param fileName 文件全路径
	 * @param downFilename 下载时显示的文件名
	 * @return 成功true；文件不存在或输出失败false
	 */
	public boolean sendDownLoadFile(HttpServletResponse response, int type, String fileName, String downFilename) {
		File file = new File(fileName);
		if (!file.isFile()) {
			return false;
		}
		try {
			// Clears anything already buffered or set on the response, so only these headers and
			// the file bytes go out.
			response.reset();
			response.setContentType("application/octet-stream");
			// The name is URL-encoded as UTF-8 with spaces as %20 rather than +, so "a b.png"
			// becomes "a%20b.png".
			response.setHeader("Content-Disposition", (type == 1 ? "attachment" : "inline") + ";filename="
					+ URLEncoder.encode(downFilename, "UTF-8").replace("+", "%20"));
			response.setContentLength((int) file.length());
			OutputStream out = response.getOutputStream();
			FileUtils.copyFile(file, out);
			out.flush();
			return true;
		} catch (IOException e) {
			log.error(e);
			return false;
		}
	}
}
