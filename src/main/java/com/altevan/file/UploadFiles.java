/*
 * Describes one upload: the original name, the name it was saved under and its content type. Code
 * that looks up saved files on disk or in a bucket reads the saved name through getUploadRealName.
 */
package com.altevan.file;

/**
 * 上传文件实体：原始文件名、现文件名(保存后的文件名)、文件类型
 */
public class UploadFiles {

	/** 原始文件名 */
	private String uploadFileName;
	/** 现文件名 */
	private String uploadRealName;
	/** 文件类型 */
	private String uploadContentType;

	public String getUploadFileName() {
		return uploadFileName;
	}

	public void setUploadFileName(String uploadFileName) {
		this.uploadFileName = uploadFileName;
	}

	public String getUploadRealName() {
		return uploadRealName;
	}

	public void setUploadRealName(String uploadRealName) {
		this.uploadRealName = uploadRealName;
	}

	public String getUploadContentType() {
		return uploadContentType;
	}

	public void setUploadContentType(String uploadContentType) {
		this.uploadContentType = uploadContentType;
	}
}
