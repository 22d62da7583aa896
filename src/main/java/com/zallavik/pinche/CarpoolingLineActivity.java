/*
 * Shows carpool lines: on first start it loads lines recommended near the stored device location,
 * and after the search screen returns it loads lines that match the chosen filters. Both loads run
 * a network query on a background thread and post the parsed result to the inherited handler with
 * what 1, so they share one result path. The filter fields and the paging offset are shared state:
 * a search result resets and refills them, and later pages requested through queryData reuse them
 * in searchLine. A publish button opens a line-type dialog that leads to the demand publishing
 * screen.
 */
package com.zallavik.pinche;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.QueryRecommendLinesHandler;
import com.zallavik.pinche.businesshandler.SearchLineHandler;
import com.zallavik.pinche.businesshandler.result.LinesResultParser;
import com.zallavik.pinche.components.dialogs.LineTypeDialog;
import com.zallavik.pinche.models.LocationInfo;
import com.zallavik.pinche.models.WaypointInfo;
import com.zallavik.pinche.util.CurrentLocation;
import com.zallavik.pinche.util.PincheTools;

public class CarpoolingLineActivity extends PassengerLineActivity {
	// 查询线路信息标识
    public static boolean QUERY_LINE_DATA = false;
    /**
     * Filter values last returned by the search screen; searchLine sends them as they stand, with
     * null meaning not set.
     */
    private WaypointInfo start = null;
    private WaypointInfo end = null;
    private String frequency = null;
    private String time = null;
    private String lineType = null;
    private String sex = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.carpooling_line);
		super.onCreate(savedInstanceState);
		// 首次加载
		QUERY_LINE_DATA = true;
		activity = this;
		// 绑定筛选线路视图
		this.findSearchView();
		// 绑定发布需求视图
		this.findPublishView();
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and a cancelled search, leave the current list and filters
        // untouched.
        if(requestCode == PincheConstant.REQUEST_CODE_LINE_SEARCH && resultCode == RESULT_OK) {
        	// Resetting offset and dropping the adapter makes the next result start a fresh first
        	// page instead of appending to the old list.
        	offset = 0;
			adapter = null;
			start = null;
			end   = null;
			frequency = null;
			time = null;
			lineType = null;
			sex = null;
			start = (WaypointInfo) data.getSerializableExtra("start");
			end = (WaypointInfo) data.getSerializableExtra("end");
			frequency = data.getStringExtra("frequency");
			time = data.getStringExtra("starttime");
			lineType = data.getStringExtra("line_type");
			sex = data.getStringExtra("sex");
            searchLine();
        }
    }
    
	@Override
    protected void onStart() {
    	super.onStart();
    	// 如果需要推荐线路且网络可用
    	if(QUERY_LINE_DATA && networkOk) {
            // Clears the filters so that later pages loaded through queryData are not limited by
            // an earlier search.
            offset = 0;
            adapter = null;
			start = null;
			end   = null;
			frequency = null;
			time = null;
			lineType = null;
			sex = null;
            LocationInfo li = PincheApp.li;
            // A missing location or a non-positive coordinate, for example latitude 0, counts as
            // no fix, so the current location is looked up and stored in PincheApp.li before
            // querying.
            if(null != li && li.latitude > 0 && li.longitude > 0) {
                queryRecommendLines();
            } else {
                new CurrentLocation(this, new CurrentLocation.OnGetCurrentInfoLintener() {
                    @Override
                    public void onGetCurrentInfo(LocationInfo li) {
                        PincheApp.li = li;
                        queryRecommendLines();
                    }
                }, false).getCurrentLocationInfo();
            }
            // Cleared at once, before the asynchronous location callback fires, so another onStart
            // during the lookup does not start a second load.
            QUERY_LINE_DATA = false;
        }
    }
	
	@Override
	protected void queryData() {
		// Next pages come from the search query, using the current filter fields and offset.
		searchLine();
    }
	
	/**
	 * 筛选搜索路线视图查找并设置
	 */
	private void findSearchView(){
		TextView tv = (TextView) findViewById(R.id.search);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(activity, LineSearchActivity.class);
			    startActivityForResult(i, PincheConstant.REQUEST_CODE_LINE_SEARCH);
			}
		});
	}
	
	/**
	 * 发布需求视图查找并设置
	 */
	private void findPublishView(){
		TextView tv = (TextView) findViewById(R.id.publish);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showLineTypeDialog();
            }
        });
	}
	
	/**
	 * 显示线路类型选择对话框
	 */
	private void showLineTypeDialog() {
		LineTypeDialog dialog = new LineTypeDialog(CarpoolingLineActivity.this);
		dialog.setDemand(true);
		dialog.setOnGetLineTypeLintener(new LineTypeDialog.OnGetLineTypeLintener(){
			@Override
	        public void onGetLineType(String lineType) {
	            Intent i = new Intent(activity, DemandPublishActivity.class);
	            i.putExtra("line_type", lineType);
	            i.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.LINE_ENTRY);
				startActivity(i);
	        }
		});
		dialog.show();
	}
	
	/**
	 * 筛选搜索路线
	 */
	private void searchLine(){
		// 检查网络是否打开
		if(!PincheTools.isConnectNetwork()){
			PincheTools.displayMsgInDialog(CarpoolingLineActivity.this, PincheApp.res.getString(R.string.network_closed));
			return;
		}
		prograssView.setText(PincheApp.res.getString(R.string.loading));
		prograssLayout.setVisibility(View.VISIBLE);
		new Thread () {
			public void run () {
				SearchLineHandler h = new SearchLineHandler();
				LinesResultParser result = new LinesResultParser();
				try {
					// Asks for a page of PincheConstant.QUERY_SIEZE lines starting at offset,
					// using the filters held in the fields.
					result.parseHandleResult(h.searchLine(start, end, "none", frequency, time, lineType, sex, 1, offset, PincheConstant.QUERY_SIEZE));
					// The offset grows only on success with a list, by the number of lines
					// returned; for example, offset 0 and 10 returned lines make the next page
					// start at 10.
					if(result.getRet() == 0 && result.getLineInfos() != null) 
							offset += result.getLineInfos().size();
				} catch (Exception e) {
					e.printStackTrace();
					// Any thrown exception, from the request or the parsing, becomes ret -9999,
					// and the result is still posted to the handler.
					result.setRet(-9999);
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
    /**
     * 查询推荐路线
     */
    protected void queryRecommendLines() {
		prograssView.setText(PincheApp.res.getString(R.string.loading));
		prograssLayout.setVisibility(View.VISIBLE);
        new Thread () {
			public void run () {
			    LinesResultParser result = new LinesResultParser();
			    try {
			        QueryRecommendLinesHandler h = new QueryRecommendLinesHandler();
			        // The location is read when the thread runs; a null PincheApp.li ends in the
			        // catch below as ret -9999.
			        LocationInfo li = PincheApp.li;
			        String response = h.queryRecommendLines("none", 1, li.latitude, li.longitude);
                    // Unlike searchLine, this query does not advance the offset.
                    result.parseHandleResult(response);
			    }catch (Exception e) {
			        e.printStackTrace();
			        result.setRet(-9999);
                }
			    Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
			}
		}.start();
    }
}
