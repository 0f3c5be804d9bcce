/*
 * Plain holder for one custom row of an Excel or PDF export. rowType decides the layout, and the
 * boolean and height fields carry alignment and row height.
 */
package com.altevan.file;

/**
 * Excel、PDF自定义输出行
 * 行类型：1 一个单元格占满整行(name1)；2 名称name1加占三列的内容content1；3 两组名称与内容
 */
public class OutRowVo {

	/** 行类型："1"、"2"、"3" */
	private String rowType;
	/** 第1列名称 */
	private String name1;
	/** 第1列内容 */
	private String content1;
	/** 第2列名称 */
	private String name2;
	/** 第2列内容 */
	private String content2;
	/** 第1列内容是否底部对齐 */
	private boolean col1IsBottom;
	/** 第2列内容是否底部对齐 */
	private boolean col2IsBottom;
	/** 行高(Excel单位：1/20磅) */
	private int rowHeight;

	public String getRowType() {
		return rowType;
	}

	/**
	 * Stored as text, so types must be passed as "1", "2" or "3", not as numbers.
	 */
	public void setRowType(String rowType) {
		this.rowType = rowType;
	}

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getContent1() {
		return content1;
	}

	public void setContent1(String content1) {
		this.content1 = content1;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	public boolean isCol1IsBottom() {
		return col1IsBottom;
	}

	/**
	 * False by default, so content is not bottom-aligned unless set.
	 */
	public void setCol1IsBottom(boolean col1IsBottom) {
		this.col1IsBottom = col1IsBottom;
	}

	public boolean isCol2IsBottom() {
		return col2IsBottom;
	}

	public void setCol2IsBottom(boolean col2IsBottom) {
		this.col2IsBottom = col2IsBottom;
	}

	/**
	 * In twentieths of a point, so 400 means a 20-point row.
	 */
	public int getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}
}
