/*
 * Lets the user enter or review a vehicle's plate, VIN and engine number and submit them for
 * verification. onCreate finds the views, then queryCarInfo loads any stored record on a worker
 * thread. That result comes back through the shared handler as message 1, and setVerifyInfo fills
 * the form from it. The save button checks the three fields and the combined plate, then save
 * posts them on another worker thread. The reply arrives as message 2 and either finishes with
 * RESULT_OK or shows the server message, and prograssLayout is shown before each request and
 * hidden when either message arrives.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.CarVerifyHandler;
import com.zallavik.pinche.businesshandler.QueryCarInfoHandler;
import com.zallavik.pinche.businesshandler.result.CarVerifyResultParser;
import com.zallavik.pinche.businesshandler.result.QueryCarInfoResultParser;
import com.zallavik.pinche.dbhelper.ProvinceDBHelper;
import com.zallavik.pinche.models.CarInfo;
import com.zallavik.pinche.util.PincheTools;

public class CarVerifyActivity extends BaseActivity{
	/**
	 * Shared by both requests: made visible when a request starts and hidden at the top of
	 * handleMessage whatever the outcome.
	 */
	private View prograssLayout;
	/**
	 * Grid of province abbreviations. Tapping shortNameView toggles it; a pick, or focus entering
	 * any of the three text fields, hides it.
	 */
	private View provinceLayout;
	private TextView shortNameView;
	private EditText carNoView;
	private EditText vinNoView;
	private EditText engineNoView;
	private TextView saveView;
	private ImageView drivingLicenseView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.car_verify);
        super.onCreate(savedInstanceState);
        findSaveView();
        findVerifyInfoView();
        findProvinceView();
        drivingLicenseView = (ImageView) findViewById(R.id.driving_license);
        prograssLayout = (LinearLayout) findViewById(R.id.prograss);
        // INVISIBLE rather than GONE, so the overlay keeps its place in the layout while hidden.
        prograssLayout.setVisibility(View.INVISIBLE);
        TextView textView = (TextView)findViewById(R.id.prograss_text);
        textView.setText(PincheApp.res.getString(R.string.loading));
        // Runs last because its callback writes into the views found above.
        queryCarInfo();
	}
	
	@Override
	protected void handleBack() {
		// Back reports RESULT_CANCELED, which the caller can tell apart from the RESULT_OK
		// carrying "value" 2 sent after a successful save.
		setResult(Activity.RESULT_CANCELED);
	}
	
	private void findSaveView(){
		saveView = (TextView)findViewById(R.id.save);
		saveView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The keyboard is closed first and reopened only on the field that fails a check.
				PincheTools.closeKeywork(CarVerifyActivity.this);
				// Checks run in this order and stop at the first empty field, so one tap flags at
				// most one field.
				if(TextUtils.isEmpty(carNoView.getText())){
					carNoView.startAnimation(PincheTools.shakeAnimation(5));
					PincheTools.startKeywork(carNoView);
				}else if(TextUtils.isEmpty(vinNoView.getText())){
					vinNoView.startAnimation(PincheTools.shakeAnimation(5));
					PincheTools.startKeywork(vinNoView);
				}else if(TextUtils.isEmpty(engineNoView.getText())){
					engineNoView.startAnimation(PincheTools.shakeAnimation(5));
					PincheTools.startKeywork(engineNoView);
				}else{
					// The full plate is the chosen abbreviation plus the typed rest, e.g. "京" +
					// "A12345" gives "京A12345". This combined string is both validated and sent.
					StringBuffer sb = new StringBuffer();
					sb.append(shortNameView.getText());
					sb.append(carNoView.getText().toString());
					if(!PincheTools.isCarno(sb.toString())){
						PincheTools.displayMsgInDialog(CarVerifyActivity.this, PincheApp.res.getString(R.string.carno_error));
						PincheTools.startKeywork(carNoView);
					}else{
						save(sb.toString());
					}
				}
				
			}
		});
	}
	
	private void findVerifyInfoView(){
		shortNameView = (TextView)findViewById(R.id.short_name);
		shortNameView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(provinceLayout.getVisibility() == View.VISIBLE){
					provinceLayout.setVisibility(View.GONE);
				}else{
					// Tapping the abbreviation toggles the grid and also closes the keyboard.
					provinceLayout.setVisibility(View.VISIBLE);
				}
				PincheTools.closeKeywork(CarVerifyActivity.this);
			}
		});
		ProvinceDBHelper dbHelper = ProvinceDBHelper.getInstance();
		// Default abbreviation when PincheApp.li is null; otherwise it is looked up from
		// li.province.
		String short_name = "京";
		if(PincheApp.li != null){
			short_name = dbHelper.getShortname(PincheApp.li.province);
		}
		shortNameView.setText(short_name);
		carNoView = (EditText)findViewById(R.id.car_no);
		// Focusing the plate field hides the province grid; the VIN and engine fields do the same
		// below.
		carNoView.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(provinceLayout.getVisibility() == View.VISIBLE){
						provinceLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		carNoView.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@SuppressLint("DefaultLocale")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(!TextUtils.isEmpty(s)){
					// Detached before setText because setText fires onTextChanged again and would
					// otherwise recurse without end. It is reattached right after. Example: typing
					// "a1" becomes "A1".
					carNoView.removeTextChangedListener(this);
					carNoView.setText(s.toString().toUpperCase());
					// After the text is replaced the cursor is put at the end, so typing continues
					// after the last character.
					carNoView.setSelection(s.toString().length());
					carNoView.addTextChangedListener(this);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		vinNoView = (EditText)findViewById(R.id.vin_no);
		vinNoView.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(provinceLayout.getVisibility() == View.VISIBLE){
						provinceLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		engineNoView = (EditText)findViewById(R.id.engine_no);
		engineNoView.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(provinceLayout.getVisibility() == View.VISIBLE){
						provinceLayout.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	private void findProvinceView(){
		provinceLayout = findViewById(R.id.province_layout);
		provinceLayout.setVisibility(View.GONE);
		// Each of the 31 cells gets its own listener bound to that cell's TextView.
		TextView prov1 = (TextView)findViewById(R.id.prov1);
		prov1.setOnClickListener(new ProvinceOnClickListener(prov1));
		TextView prov2 = (TextView)findViewById(R.id.prov2);
		prov2.setOnClickListener(new ProvinceOnClickListener(prov2));
		TextView prov3 = (TextView)findViewById(R.id.prov3);
		prov3.setOnClickListener(new ProvinceOnClickListener(prov3));
		TextView prov4 = (TextView)findViewById(R.id.prov4);
		prov4.setOnClickListener(new ProvinceOnClickListener(prov4));
		TextView prov5 = (TextView)findViewById(R.id.prov5);
		prov5.setOnClickListener(new ProvinceOnClickListener(prov5));
		TextView prov6 = (TextView)findViewById(R.id.prov6);
		prov6.setOnClickListener(new ProvinceOnClickListener(prov6));
		TextView prov7 = (TextView)findViewById(R.id.prov7);
		prov7.setOnClickListener(new ProvinceOnClickListener(prov7));
		TextView prov8 = (TextView)findViewById(R.id.prov8);
		prov8.setOnClickListener(new ProvinceOnClickListener(prov8));
		TextView prov9 = (TextView)findViewById(R.id.prov9);
		prov9.setOnClickListener(new ProvinceOnClickListener(prov9));
		TextView prov10 = (TextView)findViewById(R.id.prov10);
		prov10.setOnClickListener(new ProvinceOnClickListener(prov10));
		TextView prov11 = (TextView)findViewById(R.id.prov11);
		prov11.setOnClickListener(new ProvinceOnClickListener(prov11));
		TextView prov12 = (TextView)findViewById(R.id.prov12);
		prov12.setOnClickListener(new ProvinceOnClickListener(prov12));
		TextView prov13 = (TextView)findViewById(R.id.prov13);
		prov13.setOnClickListener(new ProvinceOnClickListener(prov13));
		TextView prov14 = (TextView)findViewById(R.id.prov14);
		prov14.setOnClickListener(new ProvinceOnClickListener(prov14));
		TextView prov15 = (TextView)findViewById(R.id.prov15);
		prov15.setOnClickListener(new ProvinceOnClickListener(prov15));
		TextView prov16 = (TextView)findViewById(R.id.prov16);
		prov16.setOnClickListener(new ProvinceOnClickListener(prov16));
		TextView prov17 = (TextView)findViewById(R.id.prov17);
		prov17.setOnClickListener(new ProvinceOnClickListener(prov17));
		TextView prov18 = (TextView)findViewById(R.id.prov18);
		prov18.setOnClickListener(new ProvinceOnClickListener(prov18));
		TextView prov19 = (TextView)findViewById(R.id.prov19);
		prov19.setOnClickListener(new ProvinceOnClickListener(prov19));
		TextView prov20 = (TextView)findViewById(R.id.prov20);
		prov20.setOnClickListener(new ProvinceOnClickListener(prov20));
		TextView prov21 = (TextView)findViewById(R.id.prov21);
		prov21.setOnClickListener(new ProvinceOnClickListener(prov21));
		TextView prov22 = (TextView)findViewById(R.id.prov22);
		prov22.setOnClickListener(new ProvinceOnClickListener(prov22));
		TextView prov23 = (TextView)findViewById(R.id.prov23);
		prov23.setOnClickListener(new ProvinceOnClickListener(prov23));
		TextView prov24 = (TextView)findViewById(R.id.prov24);
		prov24.setOnClickListener(new ProvinceOnClickListener(prov24));
		TextView prov25 = (TextView)findViewById(R.id.prov25);
		prov25.setOnClickListener(new ProvinceOnClickListener(prov25));
		TextView prov26 = (TextView)findViewById(R.id.prov26);
		prov26.setOnClickListener(new ProvinceOnClickListener(prov26));
		TextView prov27 = (TextView)findViewById(R.id.prov27);
		prov27.setOnClickListener(new ProvinceOnClickListener(prov27));
		TextView prov28 = (TextView)findViewById(R.id.prov28);
		prov28.setOnClickListener(new ProvinceOnClickListener(prov28));
		TextView prov29 = (TextView)findViewById(R.id.prov29);
		prov29.setOnClickListener(new ProvinceOnClickListener(prov29));
		TextView prov30 = (TextView)findViewById(R.id.prov30);
		prov30.setOnClickListener(new ProvinceOnClickListener(prov30));
		TextView prov31 = (TextView)findViewById(R.id.prov31);
		prov31.setOnClickListener(new ProvinceOnClickListener(prov31));
	}
	
	private class ProvinceOnClickListener implements OnClickListener{
		private TextView tv;
		public ProvinceOnClickListener(TextView tv){
			this.tv = tv;
		}
		@Override
		public void onClick(View view) {
			// Copies the tapped cell's text into the abbreviation and closes the grid.
			shortNameView.setText(tv.getText());
			provinceLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills the form from a stored record. The plate is split into its first character and the
	 * rest, e.g. "京A12345" gives "京" and "A12345"; a null or blank plate leaves the current
	 * abbreviation and field untouched.
	 */
	private void setVerifyInfo(CarInfo car){
		String carno = car.getCarno();
		if(carno != null && carno.trim().length() > 0){
			shortNameView.setText(carno.substring(0, 1));
			carNoView.setText(carno.substring(1, carno.length()));
		}
		vinNoView.setText(car.getVinno());
		engineNoView.setText(car.getEngineno());
		
		int status = car.getStatus();
		// Status 2 or 3 removes the save button and locks the province picker, though the text
		// fields stay editable here. Any other status shows save and the driving-license image.
		if(status == 2 || status == 3){
			saveView.setVisibility(View.GONE);
			shortNameView.setEnabled(false);
		}else{
			saveView.setVisibility(View.VISIBLE);
			shortNameView.setEnabled(true);
			drivingLicenseView.setVisibility(View.VISIBLE);
		}
		//驳回显示原因
		if(status == 4){
			// The reason row and its divider are revealed only in this branch and are never hidden
			// again by this method.
			View reasonLine = findViewById(R.id.reason_line);
			reasonLine.setVisibility(View.VISIBLE);
			findViewById(R.id.reason_layout).setVisibility(View.VISIBLE);
			TextView rs = (TextView)findViewById(R.id.reason);
			rs.setText(car.getReason());
		}
	}
    
    /**
     * Created as a field on the UI thread, so handleMessage runs on the main thread. Both worker
     * threads deliver their results through it.
     */
    @SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(){
		public void handleMessage(Message msg){
			prograssLayout.setVisibility(View.INVISIBLE);
			if(msg.what == 1){
				QueryCarInfoResultParser result = (QueryCarInfoResultParser)msg.obj;
				// A failed query or an empty record leaves the form as is and shows only the
				// license image. A ret of -9999 set after an exception also ends here.
				if(result.getRet() == 0 && result.getCarInfo() != null){
					setVerifyInfo(result.getCarInfo());
				}else{
					drivingLicenseView.setVisibility(View.VISIBLE);
				}
			}else if(msg.what == 2){
				CarVerifyResultParser result = (CarVerifyResultParser)msg.obj;
				if(result.getRet() == 0){
					Intent intent = new Intent();
					// Success returns extra "value" = 2 to the caller and closes the screen.
					intent.putExtra("value", 2);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}else{
					PincheTools.displayMsgInDialog(CarVerifyActivity.this, result.getMsg());
				}
			}
		}
	};	
   
    private void queryCarInfo(){
    	// Without a network only a dialog is shown; no thread starts and the progress overlay
    	// stays hidden.
    	if(!PincheTools.isConnectNetwork()){
    		PincheTools.displayMsgInDialog(CarVerifyActivity.this, PincheApp.res.getString(R.string.network_closed));
    	}else{
    		prograssLayout.setVisibility(View.VISIBLE);
    		new Thread(){
    			@Override
    			public void run(){
    				QueryCarInfoResultParser result = new QueryCarInfoResultParser();
    				try {
    					// This local exists only inside the try block, so sendMessage below
    					// reaches the activity's Handler field.
    					QueryCarInfoHandler handler = new QueryCarInfoHandler();
    					result.parseHandleResult(handler.queryCarInfo(0));
    				} catch (Exception e) {
    					e.printStackTrace();
    					// An exception becomes ret -9999, so a message is still sent and the
    					// progress overlay is still hidden.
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
    
    /**
     * carNo is the combined plate that already passed isCarno. VIN and engine number are read
     * on the UI thread before the worker starts.
     */
    private void save(final String carNo){
    	if(!PincheTools.isConnectNetwork()){
    		PincheTools.displayMsgInDialog(CarVerifyActivity.this, PincheApp.res.getString(R.string.network_closed));
    	}else{
    		prograssLayout.setVisibility(View.VISIBLE);
    		final String vinNo = vinNoView.getText().toString();
    		final String engineNo = engineNoView.getText().toString();
    		new Thread(){
    			@Override
    			public void run(){
    				CarVerifyResultParser result = new CarVerifyResultParser();
    				try {
    					CarVerifyHandler handler = new CarVerifyHandler();
    					// Sends the validated plate plus the VIN and engine text captured before
    					// the thread started.
    					result.parseHandleResult(handler.carVerify(carNo, vinNo, engineNo));
    				} catch (Exception e) {
    					e.printStackTrace();
    					// Any non-zero ret, including this -9999, makes the handler show
    					// result.getMsg() in a dialog.
    					result.setRet(-9999);
    				}
    				Message msg = new Message();
    				msg.what = 2;
    				msg.obj = result;
    				handler.sendMessage(msg);
    			}
    		}.start();
    	}
    }
}
