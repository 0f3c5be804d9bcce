/*
 * Maps test_item to an entity with a database-generated id, used as the row type throughout the
 * DAO tests.
 */
package com.altevan.common;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 测试实体：test_item 表
 */
@Entity
@Table(name = "test_item")
public class Item {
	/**
	 * IDENTITY leaves the key to the table's auto-increment, so it is null until save.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String name;
	private Integer price;
	private String note;

	public Item() {
	}

	/**
	 * Leaves id and note null; the saved kiwi keeps a null note.
	 */
	public Item(String name, Integer price) {
		this.name = name;
		this.price = price;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
