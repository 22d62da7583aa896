/*
 * Base for paged list screens: onScroll records the last visible row index, and queryData runs
 * when scrolling stops with that index at offset-1, e.g. offset 20 and row 19 visible.
 */
package com.zallavik.pinche;

import android.os.Bundle;
import android.widget.AbsListView;

public abstract class SupportPagesActivity extends BaseActivity implements AbsListView.OnScrollListener {

	protected int offset = 0;
	private int lastVisibleIndex;
	
	/**
	 * Subclasses must set a layout containing R.id.list before calling this, or the scroll
	 * listener cannot be attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((AbsListView) findViewById(R.id.list)).setOnScrollListener(this);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& offset-1 == lastVisibleIndex){
			
			queryData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		
		lastVisibleIndex = firstVisibleItem + visibleItemCount-1;
	}

	protected abstract void queryData();
}
