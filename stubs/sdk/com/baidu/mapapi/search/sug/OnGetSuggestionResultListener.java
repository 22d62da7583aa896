/*
 * Stand-in for the Baidu map SDK (not served by any registry). OnGetSuggestionResultListener:
 * where SuggestionSearch delivers its results, on the main thread.
 */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}
