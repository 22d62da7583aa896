/*
 * Collects feedback text, sends it on a background thread, then shows the server's reply in a
 * dialog. The send button checks the field, and send() checks the network and starts the thread.
 * handler receives the parsed result on the main thread.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.SuggestionHandler;
import com.zallavik.pinche.businesshandler.result.BaseResultParser;
import com.zallavik.pinche.businesshandler.result.SuggestionResultParser;
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.util.PincheTools;

public class SuggestionActivity extends BaseActivity {

	private CleanableEditText suggestionView;
	private RelativeLayout suggestionLayout;
	private LinearLayout prograssLayout;
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// Progress is hidden for every message, but only what == 1, which send's thread sets,
			// shows the reply.
			prograssLayout.setVisibility(View.INVISIBLE);
			
			if (msg.what == 1) {

				BaseResultParser r = (BaseResultParser)msg.obj;
				PincheTools.displayMsgInDialog(SuggestionActivity.this, r.getMsg());
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.suggestion_feed_back);
		super.onCreate(savedInstanceState);
	
		findSendView();
		
		suggestionLayout = (RelativeLayout)findViewById(R.id.suggestion_layout);
		suggestionView=(CleanableEditText)findViewById(R.id.suggestion);
		suggestionView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				int resourceId = hasFocus?R.drawable.textfield_activated_holo_light:R.drawable.textfield_default_holo_light;
				suggestionLayout.setBackgroundResource(resourceId);
			}
		});
		PincheTools.startKeywork(suggestionView);

		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView tv =(TextView)findViewById(R.id.prograss_text);
		tv.setText(PincheApp.res.getString(R.string.saving));
	}

	private void findSendView() {
	
		TextView textView = (TextView)findViewById(R.id.send);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// An empty field is not sent; the field's startAnimation is called instead.
				if(TextUtils.isEmpty(suggestionView.getText())){
					
					suggestionView.startAnimation();
					
				}else{
					
					send(suggestionView.getText().toString());
				}
			}
		});
	}
	
	private void send(final String description) {
		
		// Without a network nothing is sent, and a dialog says so.
		if(!PincheTools.isConnectNetwork()){
			
			PincheTools.displayMsgInDialog(SuggestionActivity.this, PincheApp.res.getString(R.string.network_closed));
			
		}else{
			
			// Progress stays visible until the handler receives the thread's result.
			prograssLayout.setVisibility(View.VISIBLE);
			new Thread() {
				
				BaseResultParser result;
				
				public void run() {
					
					// Typed as BaseResultParser, the type the handler casts the message object to.
					result = new SuggestionResultParser();
					
					try {
						result.parseHandleResult(new SuggestionHandler().suggestion(description));
					} catch (Exception e) {
						e.printStackTrace();
						// Failure is recorded as -9999 so a result is still posted and the
						// progress view is hidden.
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

}
