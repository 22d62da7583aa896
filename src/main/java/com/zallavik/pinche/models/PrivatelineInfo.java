/*
 * Holds one private line as three plain get/set fields with no checks; id reads 0 and the strings
 * read null until set.
 */
package com.zallavik.pinche.models;

/**
 * A private line: its id, picture path and name.
 */
public class PrivatelineInfo {
	private long id;
	private String picture;
	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
