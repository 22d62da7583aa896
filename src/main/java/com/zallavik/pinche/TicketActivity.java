/*
 * Looks up a ticket number entered by the user and lists each joined trip found. The button checks
 * the field and calls checkTicket, which checks the network, shows a progress view and runs the
 * request on a worker thread. The worker parses the reply into a CheckTicketResultParser and posts
 * it to the main-thread handler. That handler hides the progress view and shows an error dialog, a
 * not-found prompt or a new list row.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallavik.pinche.adapters.TicketResultListAdapter;
import com.zallavik.pinche.businesshandler.CheckTicketHandler;
import com.zallavik.pinche.businesshandler.result.CheckTicketResultParser;
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.models.JoinInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.ArrayList;
import java.util.List;

public class TicketActivity extends BaseActivity {

	private CleanableEditText ticketNoView;
	private LinearLayout ticketNoLayout;
	private ListView listView;
	private View prograssLayout;
	private TextView resultPrompt;
	private TicketResultListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so BaseActivity's onCreate runs with these
		// views already in place.
		setContentView(R.layout.ticket);
		super.onCreate(savedInstanceState);
		
		findTicketNOView();
		findTicketingView();

		listView = (ListView) findViewById(R.id.list);
		resultPrompt = (TextView) findViewById(R.id.result_prompt);
		
		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		// INVISIBLE keeps the progress view's space in the layout while it is hidden.
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView tv = (TextView) findViewById(R.id.prograss_text);
		tv.setText(PincheApp.res.getString(R.string.ticketting));
	}
	
	private void findTicketNOView() {
		ticketNoView = (CleanableEditText) findViewById(R.id.ticket_no);
		ticketNoLayout = (LinearLayout) findViewById(R.id.ticket_no_layout);
		// Changes the background of the surrounding layout, not of the field itself, to show
		// focus.
		ticketNoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int resid = 0;
				if (hasFocus) {
					resid = R.drawable.textfield_activated_holo_light;
				} else {
					resid = R.drawable.textfield_default_holo_light;
				}
				ticketNoLayout.setBackgroundResource(resid);
			}
		});
	}
	
	private void findTicketingView() {
		Button button = (Button) findViewById(R.id.ticketing);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field only runs the field's startAnimation and sends no request.
				if (TextUtils.isEmpty(ticketNoView.getText())) {
					ticketNoView.startAnimation();
				} else {
					PincheTools.closeKeywork(TicketActivity.this);
					checkTicket(ticketNoView.getText().toString());
				}
			}
		});
	}
	
	private void checkTicket(final String ticketNO) {
		// With no network a dialog is shown and no thread is started.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(TicketActivity.this, 
				PincheApp.res.getString(R.string.network_closed));
		} else {
			prograssLayout.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					// Created before the try so that a result object exists even when the request
					// or the parse throws.
					CheckTicketResultParser result = new CheckTicketResultParser();
					try {
						CheckTicketHandler handler = new CheckTicketHandler();
						// parseInt throws on non-digits or on values above Integer.MAX_VALUE, for
						// example "3000000000". No ticket has such a number, so the first catch
						// below leaves ret 0 with no join, as for an unknown ticket; any other
						// failure sets ret to -9999.
						String content = handler.checkTicket(Integer.parseInt(ticketNO));
						result.parseHandleResult(content);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						result.setRet(-9999);
					}
					android.os.Message msg = new android.os.Message();
					msg.what = 1;
					msg.obj = result;
					// handler here is the activity's Handler field, because the CheckTicketHandler
					// local ended with the try block. Posting to it moves the UI work to the main
					// thread.
					handler.sendMessage(msg);
				}  	
			}.start();  
		}	
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			prograssLayout.setVisibility(View.INVISIBLE);
			CheckTicketResultParser result = (CheckTicketResultParser) msg.obj;
			JoinInfo joinInfo = result.getJoinInfo();
			// A failed request shows the error. The prompt is built from the current field text,
			// which may have been edited since the request was sent.
			if (result.getRet() < 0) {
				PincheTools.displayMsgInDialog(TicketActivity.this, result.getMsg());
			} else if (null == joinInfo) {
				StringBuffer sb = new StringBuffer();
				sb.append(ticketNoView.getText().toString())
					.append(PincheApp.res.getString(R.string.no_check_code));
				resultPrompt.setText(sb.toString());
				resultPrompt.setVisibility(View.VISIBLE);
			} else {
				resultPrompt.setVisibility(View.GONE);
				// The adapter is created on the first ticket found and reused afterwards, so each
				// later ticket found adds a row after the earlier ones.
				if (null == adapter) {
					List<JoinInfo> list = new ArrayList<JoinInfo>();
					list.add(joinInfo);
					adapter = new TicketResultListAdapter(TicketActivity.this, list);
					listView.setAdapter(adapter);
				} else {
					adapter.addItem(joinInfo);
					adapter.notifyDataSetChanged();
				}
				// Clearing the field readies it for the next number.
				ticketNoView.setText("");
			}
		}
	};
}
