/*
 * Collects search filters for a line: start and end waypoints picked through SearchActivity, a
 * frequency, a departure time, a line type and a sex. It returns them to the caller as Intent
 * extras. onCreate wires each group of views. The click handlers store the current choice in
 * fields and swap drawables so the chosen option shows ditch1 and its siblings ditch2. Waypoints
 * come back through onActivityResult, keyed by request code. The OK button builds the result
 * Intent from whichever fields are set, and handleBack sets RESULT_CANCELED.
 */
package com.zallavik.pinche;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zallavik.pinche.models.WaypointInfo;
import com.zallavik.pinche.util.PincheTools;

public class LineSearchActivity extends BaseActivity {
	/**
	 * Set only in onActivityResult. Start is required before OK returns anything, while end is
	 * optional.
	 */
	private WaypointInfo start;
	private WaypointInfo end;
	/**
	 * null means no limit, otherwise "once" or "many". It also decides which dialog the time view
	 * opens.
	 */
	private String frequency;
	/**
	 * null means no limit, otherwise "to_work", "to_home" or "none" (the "other" option). It is
	 * passed to the time dialog when frequency is "many".
	 */
	private String lineType;
	/**
	 * null means no limit, otherwise "male" or "female".
	 */
	private String sex;
	
	private TextView startView;
	private TextView endView;
	private TextView timeView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when
		// BaseActivity.onCreate runs.
		setContentView(R.layout.line_search);

		super.onCreate(savedInstanceState);
		
		// The frequency listeners use timeView, which findTimeView assigns only afterwards. This
		// works because the listeners run only on a click, after onCreate has finished.
		findStartView();
		findEndView();
		findFrequencyView();
		findTimeView();
		findLineTypeView();
		findSexView();
		
		findOkView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled pick leaves the previous waypoint and its text unchanged.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == PincheConstant.REQUEST_CODE_START){
				start = (WaypointInfo)data.getSerializableExtra("key");
				// Only the third space-separated token of the description is shown; for "A B C D"
				// the view shows "C". OK checks this text, and it is written only together with
				// start, so shown text implies start is set.
				startView.setText(start.getDescription().split(" ")[2]);
			}else if(requestCode == PincheConstant.REQUEST_CODE_END){
				end = (WaypointInfo)data.getSerializableExtra("key");
				endView.setText(end.getDescription().split(" ")[2]);
			}
		}
	}

	@Override
	protected void handleBack() {
		// Overrides BaseActivity's back hook. The caller gets RESULT_CANCELED and none of the
		// filter extras.
		setResult(Activity.RESULT_CANCELED);
	}
	
	private void findStartView(){
		startView = (TextView)findViewById(R.id.start);
		startView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both endpoints open the same SearchActivity. Only the request code tells
				// onActivityResult which field the returned waypoint fills.
				Intent i = new Intent(LineSearchActivity.this, SearchActivity.class);
				startActivityForResult(i, PincheConstant.REQUEST_CODE_START);
			}
		});
	}
	
	private void findEndView(){
		endView = (TextView)findViewById(R.id.end);
		endView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LineSearchActivity.this, SearchActivity.class);
				startActivityForResult(intent, PincheConstant.REQUEST_CODE_END);
			}
		});
	}
	
	/**
	 * Three mutually exclusive options. Each handler sets frequency, marks itself ditch1 and the
	 * other two ditch2.
	 */
	private void findFrequencyView(){
		final TextView once = (TextView)findViewById(R.id.once);
		final TextView many = (TextView)findViewById(R.id.many);
		final TextView noLimit = (TextView)findViewById(R.id.no_limit_freq);
		noLimit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				frequency = null;
				noLimit.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch1), null, null, null);
				once.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
				many.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
				//清空timeView内容
				timeView.setText("");
			}
		});
		once.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				frequency = "once";
				noLimit.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
				once.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch1), null, null, null);
				many.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
				//清空timeView内容
				timeView.setText("");
			}
		});
		many.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				frequency = "many";
				noLimit.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
				once.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
				many.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch1), null, null, null);
				//清空timeView内容
				timeView.setText("");
			}
		});
	}
	
	private void findTimeView(){
		timeView = (TextView)findViewById(R.id.time);
		timeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In "many" mode PincheTools.showTimeDialog is used and also receives lineType;
				// otherwise showDatetimeDialog is used. Both get the current text as the initial
				// value and timeView as the target view.
				if("many".equals(frequency)){
					PincheTools.showTimeDialog(
						LineSearchActivity.this, 
						timeView.getText().toString(), 
						timeView, 
						lineType);
				}else{
					PincheTools.showDatetimeDialog(
						LineSearchActivity.this, 
						timeView.getText().toString(), 
						timeView);
				}
			}
		});
	}
	
	/**
	 * Four exclusive options. "other" stores "none", so no limit (null, no extra) and "other"
	 * ("none" sent) reach the caller differently.
	 */
	private void findLineTypeView(){
		final TextView noLimit = (TextView)findViewById(R.id.no_limit_type);
		final TextView toWork = (TextView)findViewById(R.id.to_work);
		final TextView toHome = (TextView)findViewById(R.id.to_home);
		final TextView other = (TextView)findViewById(R.id.other);
		noLimit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lineType = null;
				noLimit.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.ditch1), null, null, null);
					toWork.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.ditch2), null, null, null);
					toHome.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.ditch2), null, null, null);
					other.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.ditch2), null, null, null);
			}
		});
		toWork.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lineType = "to_work";
				noLimit.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
				toWork.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch1), null, null, null);
				toHome.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
				other.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.ditch2), null, null, null);
			}
		});
		toHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lineType = "to_home";
				noLimit.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
				toWork.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
				toHome.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch1), null, null, null);
				other.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.ditch2), null, null, null);
			}
		});
		other.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lineType = "none";
				noLimit.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
				toWork.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
				toHome.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.ditch2), null, null, null);
				other.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.ditch1), null, null, null);
			}
		});
	}
	
	/**
	 * Three exclusive options with the same drawable swap. No limit resets sex to null, so no
	 * "sex" extra is sent.
	 */
	private void findSexView(){
		final TextView noLimit = (TextView)findViewById(R.id.no_limit_sex);
		final TextView male = (TextView)findViewById(R.id.male);
		final TextView female = (TextView)findViewById(R.id.female);
		noLimit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = null;
				noLimit.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch1), null, null, null);
				male.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
				female.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
			}
		});
		male.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = "male";
				noLimit.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
				male.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch1), null, null, null);
				female.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
			}
		});
		female.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = "female";
				noLimit.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
				male.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch2), null, null, null);
				female.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ditch1), null, null, null);
			}
		});
	}
	
	private void findOkView(){
		Button button = (Button)findViewById(R.id.ok);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start is the only required input. An empty start text shakes that view via
				// PincheTools.shakeAnimation(5) and nothing is returned.
				if(TextUtils.isEmpty(startView.getText())){
					startView.startAnimation(PincheTools.shakeAnimation(5));
				}else{
					//设置返回值
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("start", start);
					intent.putExtras(bundle);
					// Each optional filter becomes an extra only when set, so the caller can read
					// a missing key as no limit. putExtras adds the second bundle's entries to the
					// intent's existing extras.
					if (end != null) {
						Bundle bundle2 = new Bundle();
						bundle2.putSerializable("end", end);
						intent.putExtras(bundle2);
					}
					if(frequency != null){
						intent.putExtra("frequency", frequency);
					}
					// The time is read from the view text, not a field. After a frequency click
					// has cleared it, no "starttime" extra is sent.
					if (!TextUtils.isEmpty(timeView.getText())) {
						intent.putExtra("starttime", timeView.getText().toString());
					}
					if (lineType != null) {
						intent.putExtra("line_type", lineType);
					}
					if (sex != null) {
						intent.putExtra("sex", sex);
					}
					LineSearchActivity.this.setResult(Activity.RESULT_OK, intent);
					LineSearchActivity.this.finish();
				}
			}
		});
	}
}
