/*
 * Lists the device's ringtones and lets the user preview one and pick it. The current URI comes
 * from the "key" extra, or from the system default ringtone when the extra is absent, and the
 * adapter uses it to mark the current row. Tapping a row stops any playing preview, plays the
 * tapped ringtone and moves the mark. Save returns the chosen PromptRingInfo in the "key" extra,
 * and back cancels and stops playback.
 */
package com.zallavik.pinche;

import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallavik.pinche.adapters.PromptRingListAdapter;
import com.zallavik.pinche.models.PromptRingInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 提醒铃声设置Activity
 * 
 */
public class PromptRingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.prompt_ring);
		super.onCreate(savedInstanceState);
		
		curUri = getIntent().getStringExtra("key");
		// The fallback to the system default gives the list a URI to mark even when the caller
		// passes none.
		curUri = curUri == null ? 
				RingtoneManager.getActualDefaultRingtoneUri(PincheApp.context, RingtoneManager.TYPE_ALL).toString() 
				: curUri;
		
		findSaveView();
		findListView();
		
	}
	
	@Override
	protected void handleBack() {
		// Back reports RESULT_CANCELED and stops the preview so it does not keep playing after the
		// screen closes.
		setResult(RESULT_CANCELED);
		if (null != ringtone && ringtone.isPlaying()) {
			ringtone.stop();
		}
	}

	/** 保存按钮 */
	private void findSaveView() {
		TextView saveView = (TextView)findViewById(R.id.save);
		saveView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 停止正在播放的铃声
				if (null != ringtone && ringtone.isPlaying()) {
					ringtone.stop();
				}
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// ringInfo goes into the bundle even when it is null, so the result code is what
				// tells the caller whether to read it.
				bundle.putSerializable("key", ringInfo);
				intent.putExtras(bundle);
				// With no row tapped the ring that was set stays.
				setResult(ringInfo == null ? RESULT_CANCELED : RESULT_OK, intent);
				finish();
			}
		});
	}
	
	/**
	 * The adapter is kept as a field because the click listener reads rows through it. The
	 * listener is attached before the adapter exists, but it can only fire after setAdapter.
	 */
	private PromptRingListAdapter adapter;
	
	/** 铃声列表 */
	private void findListView() {
		ListView lv = (ListView) findViewById(R.id.list);
		
		// 设置单击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 停止正在播放的铃声
				if (null != ringtone && ringtone.isPlaying()) {
					// The earlier preview is stopped first, so only one ringtone plays at a time.
					ringtone.stop();
				}
				
				// 选中并播放铃声
				ringInfo = (PromptRingInfo) adapter.getItem(position);
				// Save returns whatever ringInfo holds, so the row tapped last wins.
				ringtone = RingtoneManager.getRingtone(PincheApp.context, Uri.parse(ringInfo.getUri()));
				ringtone.play();
				
				// Passing the tapped URI to the adapter and notifying it redraws the mark on the
				// new row.
				adapter.setCurUri(ringInfo.getUri());
				adapter.notifyDataSetChanged();
			}
		});
		
		// 创建Adapter并绑定ListView
		List<PromptRingInfo> list = getSystemNotificationRingInfo();
		adapter = new PromptRingListAdapter(this, list, curUri);
		lv.setAdapter(adapter);
	}
	
    /**
     * 获得系统铃声
     * 
     */
    private List<PromptRingInfo> getSystemNotificationRingInfo() {
    	 List<PromptRingInfo> infoList = new ArrayList<PromptRingInfo>();
         RingtoneManager ringtoneManager = new RingtoneManager(this);
         ringtoneManager.setType(RingtoneManager.TYPE_ALL);
         // Each cursor row is paired with its URI by position through
         // getRingtoneUri(cursor.getPosition()). An empty cursor makes moveToFirst return false
         // and yields an empty list.
         Cursor cursor = ringtoneManager.getCursor();
         PromptRingInfo promptRingInfo;
         
         if (cursor.moveToFirst()) {
             do {
            	    promptRingInfo = new PromptRingInfo();
            	    promptRingInfo.setUri(ringtoneManager.getRingtoneUri(cursor.getPosition()).toString());
                    promptRingInfo.setTitle(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                    infoList.add(promptRingInfo);
             } while (cursor.moveToNext());
         }
    	
    	return infoList;
    }
    
	/**
	 * ringInfo stays null until a row is tapped.
	 */
	private PromptRingInfo ringInfo;
	private String curUri;
	/**
	 * ringtone holds the current preview and stays null until the first tap, which is why every
	 * stop call checks for null.
	 */
	private Ringtone ringtone;

}
