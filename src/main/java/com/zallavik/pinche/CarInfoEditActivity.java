/*
 * Lets the user edit one car field, chosen by the "key" extra ("model" or "description") and
 * prefilled from the "value" extra. Tapping save sends the text to the server through
 * EditCarInfoHandler on a worker thread and parses the reply. The worker posts the parsed reply to
 * the main-thread handler. On success the handler returns the saved text with RESULT_OK and
 * finishes; on failure it shows the server message. The `value` field is shared between these
 * steps: save overwrites it before the request, so the handler returns exactly what was sent.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.EditCarInfoHandler;
import com.zallavik.pinche.businesshandler.result.EditCarInfoResultParser;
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.util.PincheTools;

public class CarInfoEditActivity extends BaseActivity {
	private String key;
	private String  value;
	private RelativeLayout valueLayout;
	private CleanableEditText valueView;
	private LinearLayout prograssLayout;
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	prograssLayout.setVisibility(View.INVISIBLE);
        	switch (msg.what) {
            case 1:
        	    EditCarInfoResultParser r = (EditCarInfoResultParser)msg.obj;
         	    int ret = r.getRet();
        	    // A ret of 0 means the server accepted the change. The worker sets -9999 when the
        	    // request or parsing throws, and that value lands in the else branch like any
        	    // server error.
        	    if(ret == 0) {
        	    	Intent intent = new Intent();
        	    	intent.putExtra("value", value);
        	    	CarInfoEditActivity.this.setResult(RESULT_OK, intent);
        	    	CarInfoEditActivity.this.finish();
        	    } else {
        	    	PincheTools.displayMsgInDialog(CarInfoEditActivity.this, r.getMsg());
        	    }
        	    break;
        	}
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.info_edit);
		super.onCreate(savedInstanceState);	
		Intent intent = getIntent();
		// `key` is compared with equals in the title, length and hint setup, so the launching
		// intent must carry a "key" extra.
		key = intent.getStringExtra("key");
		value = intent.getStringExtra("value");
		findTitleView();
		findSaveView();
		findValueView();
		
		prograssLayout = (LinearLayout)findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView textView = (TextView)findViewById(R.id.prograss_text);
		textView.setText(PincheApp.res.getString(R.string.saving));
	}

	@Override
	protected void handleBack() {
		// Reports a cancel with no data, so the caller keeps its old value.
		this.setResult(RESULT_CANCELED);
	}
	
	private void findTitleView() {
		TextView titleView = (TextView)findViewById(R.id.title);
		if(key.equals("model")) {
			titleView.setText(PincheApp.res.getString(R.string.car_model));
		} else if(key.equals("description")) {
			titleView.setText(PincheApp.res.getString(R.string.describe));
		}
	}
	
	/**
	 * Gives 100 for "model", 200 for "description" and 20 for any other key.
	 */
	private int getMaxLength() {
		int ret;
		ret = 20;
		if(key.equals("model")) {
			ret =100;
		} else if(key.equals("description")) {
			ret = 200;
		}
		return ret;
	}
	
	private void findValueView() {
		valueLayout = (RelativeLayout)findViewById(R.id.value_layout);
		valueView = (CleanableEditText)findViewById(R.id.value);
		// The length filter rejects typed or pasted characters beyond that count.
		valueView.setFilters(new InputFilter[]{new  InputFilter.LengthFilter(getMaxLength())});
		
		valueView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	public void onFocusChange(View view, boolean hasFocus) {
        		// Focus is shown by swapping the background of the surrounding layout, not of the
        		// field itself.
        		int resId = hasFocus?R.drawable.textfield_activated_holo_light:R.drawable.textfield_default_holo_light;
        		valueLayout.setBackgroundResource(resId);
        	}
        });
		
		// A null or whitespace-only value shows a hint instead of text. For example, "  " leaves
		// the field empty with the hint.
		if(value == null || value.trim().length()==0)
			initHintInfo();
		else {
			valueView.setText(value);
			// Places the cursor after the existing text.
			valueView.setSelection(value.length());
		}
 
		PincheTools.startKeywork(valueView);
	}
	
	private void findSaveView() {
		final TextView saveView = (TextView)findViewById(R.id.save);
		saveView.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View view) {
						// Empty text plays the field's animation and sends nothing.
						// Whitespace-only text is not empty, so it is saved.
						if(TextUtils.isEmpty(valueView.getText())) {
							valueView.startAnimation();
							return;
						} else {
							save(valueView.getText().toString());
						}
					}
		});
	}
	
	private void initHintInfo() {
		// Any key other than the two known ones gets an empty hint.
		String hint = "";
		if(key.equals("model")) {
			hint = PincheApp.res.getString(R.string.car_model_hint);
		} else if(key.equals("description")) {
			hint = PincheApp.res.getString(R.string.car_describe_hint);
		} 
		valueView.setHint(hint);
	}
	
	private void save(final String value) {
		// Without a network, only a message is shown: the progress view stays hidden and `value`
		// is unchanged.
		if(!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(CarInfoEditActivity.this, PincheApp.res.getString(R.string.network_closed));
			return;
		}
		this.value = value;
		prograssLayout.setVisibility(View.VISIBLE);
		// The request runs off the main thread. A result message is posted whether the call
		// succeeds or throws.
		final Thread thread = new Thread() {
    	    public void run() {
    	    	EditCarInfoResultParser result = new EditCarInfoResultParser();
    	    	try {
    	    		// This local name shadows the activity's handler, which is why the message is
    	    		// sent through CarInfoEditActivity.this.handler.
    	    		EditCarInfoHandler handler = new EditCarInfoHandler();
    	    		String xml = handler.editCarInfo(key, value);
	    	    	result.parseHandleResult(xml);
    	    	} catch(Exception e) {
    	    		   e.printStackTrace();
    	    		   result.setRet(-9999);
    	    	}
    	        Message msg = new Message();
    	        msg.what = 1;
    	        msg.obj = result;
				CarInfoEditActivity.this.handler.sendMessage(msg);
    	    }
        };
        thread.start();
	}
	
}
