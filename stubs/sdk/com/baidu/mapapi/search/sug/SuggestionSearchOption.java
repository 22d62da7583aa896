/*
 * Stand-in for the Baidu map SDK (not served by any registry). SuggestionSearchOption: the typed
 * keyword and the city to search in.
 */
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
	String keyword;
	String city;

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public SuggestionSearchOption city(String city) {
		this.city = city;
		return this;
	}
}
