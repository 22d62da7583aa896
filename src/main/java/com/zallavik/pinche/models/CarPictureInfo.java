package com.zallavik.pinche.models;

import java.io.Serializable;

/**
 * One car picture: its id and its path relative to the picture server.
 */
public class CarPictureInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String url;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
