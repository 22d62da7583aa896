/*
 * Lets the user join a line by entering a seat count, shows the per-seat cost and the total, and
 * offers a call to the line's mobile number. The extras give the line id, cost, mobile, nickname
 * and entry mode, and entryMode decides what happens on success and on back. joinLine sends the
 * request on a worker thread and posts the result to handler. On ret 0 the handler shows a toast
 * with the nickname. It then either returns RESULT_OK to a message-entry caller, or raises
 * CarpoolingLineActivity.QUERY_LINE_DATA and calls ActivityMgr.exitActivity, and finishes either
 * way.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.JoinLineHandler;
import com.zallavik.pinche.businesshandler.result.JoinLineResultParser;
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.util.PincheTools;

/**
 * 参与路线页面
 * 
 */
public class JoinLineActivity extends BaseActivity {
	private long lineId;
	/**
	 * Defaults to LINE_ENTRY; MESSAGE_ENTRY switches both success and back handling to setResult.
	 */
	private int entryMode;
	/**
	 * Price per seat; the total shown is this times the seat count.
	 */
	private float cost;
	private String mobile, nickName;
	private LinearLayout particLayout;
	private CleanableEditText particView;
	private TextView costsView;
	private LinearLayout prograssLayout;

	/*多线程方式更新ui*/
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			prograssLayout.setVisibility(View.INVISIBLE);
			if (msg.what == 1) {
				JoinLineResultParser r = (JoinLineResultParser)msg.obj;
				if (r.getRet() == 0) {
					StringBuffer sb = new StringBuffer();
					sb.append(PincheApp.res.getString(R.string.join_success)).append(nickName);
					sb.append(PincheApp.res.getString(R.string.join_success1));
					PincheTools.displayMsgInToast(getBaseContext(), sb.toString());
					// A caller that came from a message only gets a result; other callers have the
					// line list's reload flag raised and ActivityMgr.exitActivity called.
					if(entryMode == PincheConstant.MESSAGE_ENTRY) {
						setResult(RESULT_OK);
					}else{
						CarpoolingLineActivity.QUERY_LINE_DATA = true;
						ActivityMgr.getInstance().exitActivity();
					}
					finish();
				} else {
					PincheTools.displayMsgInDialog(JoinLineActivity.this,r.getMsg());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.line_join);
		super.onCreate(savedInstanceState);

		//read...
		Intent intent = getIntent();
		entryMode = intent.getIntExtra(PincheConstant.ENTRY_MODE, PincheConstant.LINE_ENTRY);
		lineId = intent.getLongExtra("line", 0);
		cost = intent.getFloatExtra("cost", 0);
		mobile = intent.getStringExtra("mobile");
		nickName = intent.getStringExtra("nickname");

		//init...
		findTelView();
		findParticipantsView();
		costsView = (TextView) findViewById(R.id.costs);
		// Shows the total for one seat before the user types anything.
		countCosts(1);
		findOkView();
		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);

		TextView textView = (TextView) findViewById(R.id.prograss_text);
		//start
		textView.setText(PincheApp.res.getString(R.string.saving));
	}

	@Override
	protected void handleBack(){
		if(entryMode == PincheConstant.MESSAGE_ENTRY) {
			setResult(RESULT_CANCELED);
		}else{
			// Outside message entry no result is set; the last entry is removed from ActivityMgr
			// instead.
			ActivityMgr.getInstance().removeLast();
		}
	}

	private void findTelView() {
		ImageView tel = (ImageView)findViewById(R.id.tel);
		tel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// ACTION_CALL dials the number directly rather than opening the dialer, which
				// requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ mobile));
				JoinLineActivity.this.startActivity(intent);
			}
		});
	}

	private void findParticipantsView() {
		particLayout = (LinearLayout) findViewById(R.id.participants_layout);
		particView = (CleanableEditText) findViewById(R.id.participants);
		particView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				int i = hasFocus ? R.drawable.textfield_activated_holo_light
						: R.drawable.textfield_default_holo_light;
				particLayout.setBackgroundResource(i);
			}
		});

		particView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the field leaves the last total on screen; any other text is taken as a
				// whole number of seats.
				if (s.toString().equals("")) {
				} else {
					countCosts(Integer.parseInt(s.toString()));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void findOkView() {
		Button okView = (Button) findViewById(R.id.ok);
		okView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// An empty seat count shakes the field instead of submitting.
				if (TextUtils.isEmpty(particView.getText())) {
					particView.startAnimation();
				} else {
					// Closes the keyboard before the progress overlay appears.
					PincheTools.closeKeywork(JoinLineActivity.this);
					joinLine();
				}
			}
		});
	}

	/**
	 * E.g. cost 12.5 and 3 seats append 12.5 after the cost label and 37.5 after the total label,
	 * using float multiplication.
	 */
	private void countCosts(int seats) {
		StringBuffer sb = new StringBuffer();
		sb.append(PincheApp.res.getString(R.string.cost)).append(cost);
		sb.append(PincheApp.res.getString(R.string.costs)).append(cost*seats);
		costsView.setText(sb.toString());
	}

	/**
	 * 参与路线作业
	 */
	private void joinLine() {
		if(!PincheTools.isConnectNetwork()){
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
			return;
		}
		prograssLayout.setVisibility(View.VISIBLE);
		//start update...
		new Thread() {
			@Override
			public void run() {
				JoinLineResultParser result = new JoinLineResultParser();
				//掉用接口，然后返回结果给result
				try {
					JoinLineHandler h = new JoinLineHandler();
					// The seat count is parsed again from the field at send time, so the latest
					// typed value is used.
					result.parseHandleResult(h.joinLine(lineId, Integer.parseInt(particView.getText().toString())));
				} catch (Exception e) {
					e.printStackTrace();
					// -9999 marks a local failure so the handler still hides the overlay and shows
					// the message.
					result.setRet(-9999);
				}
				//完成，通知给ui handler
				Message msg = new Message();
				msg.what =1;
				msg.obj = result;
				handler.sendMessage(msg);
			}// end of run
		}.start(); //end of update
	}
}
