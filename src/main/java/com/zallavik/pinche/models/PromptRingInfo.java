package com.zallavik.pinche.models;

import java.io.Serializable;

/**
 * A ringtone: its uri as a string and its title.
 */
public class PromptRingInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uri;
	private String title;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
