/*
 * Lists pickup and homework lines, reusing the list, adapter, paging offset, progress views and
 * handler from PassengerLineActivity. The static QUERY_LINE_DATA flag is set in onCreate, so the
 * next onStart reloads from the first page with no filters. Because the flag is public and static,
 * any class can set it to force that reload. Returning from LineFilterActivity with RESULT_OK
 * reloads from offset 0 with the chosen frequency, line type and sex. queryData fetches one page
 * on a background thread and passes the parser to the inherited handler as message 1.
 */
package com.zallavik.pinche;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.QueryHomeworkLinesHandler;
import com.zallavik.pinche.businesshandler.result.LinesResultParser;
import com.zallavik.pinche.util.PincheTools;

/**
 * 接送作业页面
 * 
 */
public class HomeworkActivity extends PassengerLineActivity {

	private String frequency, lineType, sex;
	/**
	 * When true, the next onStart reloads the list without filters and then clears the flag.
	 */
	public static boolean QUERY_LINE_DATA = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.homework);
		super.onCreate(savedInstanceState);
		QUERY_LINE_DATA = true;
		// The inherited activity field is the context the click listeners use to build their
		// Intents.
		activity = HomeworkActivity.this;
		//init layout...
		findSettingComminutyWorkparkView();
		findFilterView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PincheConstant.REQUEST_CODE_FILTER) { //过滤页面保存成功
			if (resultCode == RESULT_OK) {
				// Starts paging again from the first row and drops the old adapter reference
				// before loading the filtered list.
				offset = 0;
				adapter = null;
				frequency = null;
				lineType = null;
				sex = null;
				frequency = data.getStringExtra("frequency");
				lineType = data.getStringExtra("line_type");
				sex = data.getStringExtra("sex");
				queryData();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// networkOk is inherited; the flag is cleared after the query so that returning to this
		// screen later does not reload it again.
		if (QUERY_LINE_DATA && networkOk) {
			offset = 0;
			adapter = null;
			frequency = null;
			lineType = null;
			sex = null;
			queryData();
			QUERY_LINE_DATA = false;
		}
	}

	/**
	 * 设置—小区、学校和公司
	 */
	private void findSettingComminutyWorkparkView() {
		TextView tv = (TextView) findViewById(R.id.setting_community_workpark);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(activity, CommunityWorkparkActivity.class);
				i.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.HOMEWORK_ENTRY);
				startActivity(i);
			}
		});
	}

	private void findFilterView(){
		TextView tv = (TextView)findViewById(R.id.filter);
		tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent i = new Intent(activity, LineFilterActivity.class);
				i.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.HOMEWORK_ENTRY);
				startActivityForResult(i, PincheConstant.REQUEST_CODE_FILTER);
			}
		});
	}

	@Override
	protected void queryData(){
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
			return;
		}
		prograssView.setText(PincheApp.res.getString(R.string.loading));
		prograssLayout.setVisibility(View.VISIBLE);
		//start loading...
		new Thread() {
			@Override
			public void run() {
				LinesResultParser r = new LinesResultParser();
				try {
					QueryHomeworkLinesHandler h = new QueryHomeworkLinesHandler();
					// Passes "none" and 1 as they stand, plus the current filters, offset and page
					// size QUERY_SIEZE.
					r.parseHandleResult(h.queryHomeworkLines("none",
							frequency,
							lineType,
							sex,
							1,
							offset,
							PincheConstant.QUERY_SIEZE));
					if(r.getLineInfos()!=null && r.getLineInfos().size()>0){
						// E.g. offset 0 with 10 rows returned moves the next page to offset 10; an
						// empty or null page leaves the offset unchanged.
						offset += r.getLineInfos().size(); //下次偏移增加
					}
				} catch (Exception e) {
					e.printStackTrace();
					// -9999 lets the inherited handler report the failure instead of never hearing
					// back.
					r.setRet(-9999);
				} // end of update
				Message msg = new Message();
				msg.what = 1;
				msg.obj = r;
				handler.sendMessage(msg); //通知主线程
			} // end of run
		}.start();
	}
}
