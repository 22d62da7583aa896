/*
 * Collects a carpool demand and publishes it as a LineInfo on a background thread. The demand
 * holds start and end places, a one-off or repeating frequency, a departure time, weekdays and
 * seats. onCreate reads the line type and entry mode from the Intent, prefills start and end from
 * the logged-in user's home and company coordinates, then wires each input. Places picked in
 * SearchActivity come back through onActivityResult and replace the defaults. The finish button
 * checks both place fields and calls publishRequirement, which builds the line off the UI thread
 * and posts the parsed result to the handler; the handler closes the screen on success or shows
 * the server's message.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.PublishLineHandler;
import com.zallavik.pinche.businesshandler.result.PublishLineResultParser;
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.models.UserInfo;
import com.zallavik.pinche.models.WaypointInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.ArrayList;
import java.util.List;

public class DemandPublishActivity extends BaseActivity{
	private String lineType;
	/**
	 * Decides which screen's refresh flag is raised after a successful publish; defaults to
	 * MY_ENTRY when the Intent carries no entry mode.
	 */
	private int entryMode;
	/**
	 * Either "once" or "many". It decides whether the time picker includes a date and whether the
	 * selected weekdays become the line's period.
	 */
	private String frequency;
	/**
	 * Both are prefilled from the user's saved places and stay null when those coordinates are
	 * missing.
	 */
	private WaypointInfo start;
	private WaypointInfo end;
	private TextView startView;
	private TextView endView;
	private TextView timeView;
	private CleanableEditText seatsView;
	private LinearLayout prograssLayout;
	private View weeklyLayout;
	private LinearLayout seatsLayout;
	/**
	 * weekly and weeklySelect are parallel by index 0 to 6, Monday to Sunday: weekly holds the day
	 * views, and weeklySelect holds whether each day is picked.
	 */
	private List<TextView> weekly;
	private SparseBooleanArray weeklySelect;
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Hidden before the result is checked, so the saving indicator clears on success and
			// failure alike.
			prograssLayout
					.setVisibility(View.INVISIBLE);
			// what 1 is the only message this screen sends, and it comes from publishRequirement.
			if (msg.what == 1) {
				PublishLineResultParser r = (PublishLineResultParser) msg.obj;
				if (r.getRet() == 0) {
					// On success the refresh flag of the calling screen is raised before closing.
					// LINE_ENTRY selects the carpooling line list, and any other mode selects the
					// demand list.
					if(entryMode == PincheConstant.LINE_ENTRY){
						CarpoolingLineActivity.QUERY_LINE_DATA = true;
					} else {
						MyDemandActivity.QUERY_DEMAND_DATA = true;
					}
					finish();
				} else {
					// Failures show the parser's message and keep the form open, including the
					// -9999 set when the request threw.
					PincheTools.displayMsgInDialog(DemandPublishActivity.this, r.getMsg());
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.demand_release);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		this.lineType = intent.getStringExtra("line_type");
		this.entryMode = intent.getIntExtra(PincheConstant.ENTRY_MODE, PincheConstant.MY_ENTRY);
		this.frequency = "once";
		//营运线路画面中，起终点信息从用户信息中获得
		initStartEnd();
		// initStartEnd has already filled start and end, which these two methods read to prefill
		// their views.
		findStartView();
		findEndView();
		findTimeView();
		findFrequencyView();
		findSeatsView();
		findFinishView();
		// Shared by the whole screen as a saving indicator; it stays hidden until
		// publishRequirement passes its network check.
		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView textView = (TextView) findViewById(R.id.prograss_text);
		textView.setText(PincheApp.res.getString(R.string.saving));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// The picked waypoint comes back under the extra "key". Only RESULT_OK replaces a
			// place, so leaving the search keeps the previous one.
			WaypointInfo way = (WaypointInfo)data.getSerializableExtra("key");
			String desc = way.getDescription();
			if(requestCode == PincheConstant.REQUEST_CODE_START){
				this.start = way;
				// Shows the third space-separated word of the description, so the description
				// needs at least three words: "a b c d" displays "c".
				startView.setText(desc.split(" ")[2]);
			} else if(requestCode == PincheConstant.REQUEST_CODE_END){
				this.end = way;
				endView.setText(desc.split(" ")[2]);
			}
		}
	}
	
	private void initStartEnd(){
		WaypointInfo addr = null;
		WaypointInfo comp = null;
		UserInfo user = PincheApp.userInfo;
		// A saved place counts only when both latitude and longitude are above zero; otherwise its
		// waypoint stays null and the matching view starts empty.
		if(user.getAddrlat() > 0 && user.getAddrlng() > 0){
			addr = new WaypointInfo();
			addr.setLatitude(user.getAddrlat());
			addr.setLongitude(user.getAddrlng());
			addr.setDescription(user.getAddress());
		}
		if(user.getComplat() > 0 && user.getComplng() > 0){
			comp = new WaypointInfo();
			comp.setLatitude(user.getComplat());
			comp.setLongitude(user.getComplng());
			comp.setDescription(user.getCompany());
		}
		// For "to_home" the trip runs from company to home. Any other type, including a missing
		// one, runs from home to company.
		if("to_home".equals(this.lineType)){
			this.start = comp;
			this.end = addr;
		} else {
			this.start = addr;
			this.end = comp;
		}
	}
	
	private void findStartView(){
		startView = (TextView)findViewById(R.id.start);
		startView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DemandPublishActivity.this, SearchActivity.class);
				//10用于返回时标示起点
				startActivityForResult(intent, PincheConstant.REQUEST_CODE_START);			
			}
		});
		//营运路线默认起点
		if(start != null){
			// Same display rule as onActivityResult: the third space-separated word of the
			// description is shown.
			String desc = start.getDescription();
			startView.setText(desc.split(" ")[2]);
		}
	}
	
	private void findEndView(){
		endView = (TextView)findViewById(R.id.end);
		endView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DemandPublishActivity.this, SearchActivity.class);
				//11用于返回时标示终点
				startActivityForResult(intent, PincheConstant.REQUEST_CODE_END);
			}
		});
		//营运路线默认终点
		if(end != null){
			String desc = end.getDescription();
			endView.setText(desc.split(" ")[2]);
		}
	}
	
	private void findTimeView(){
		timeView = (TextView)findViewById(R.id.time);
		timeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A one-off trip gets a date-and-time picker. A repeating trip gets a time-only
				// picker that also receives lineType.
				if(frequency.equals("once")){
					PincheTools.showDatetimeDialog(DemandPublishActivity.this, timeView.getText().toString(), timeView);
				} else {
					PincheTools.showTimeDialog(DemandPublishActivity.this, timeView.getText().toString(), timeView, lineType);
				}				
			}
		});
		//初始时间
		if(frequency.equals("once")){
			// frequency is still "once" during onCreate, so this first branch is the one taken at
			// creation. The 08:00 and 18:00 defaults match what the many button sets.
			timeView.setText(PincheTools.initStarttime());
		} else if("to_work".equals(lineType)){
			timeView.setText("08:00");
		} else {
			timeView.setText("18:00");
		}
		// Builds the weekday views here, so weeklyLayout already exists when the frequency buttons
		// wired next toggle it.
		findWeeklyView();
	}
	
	private void findFrequencyView(){
		final TextView once = (TextView)findViewById(R.id.once);
		final TextView many = (TextView)findViewById(R.id.many);
		once.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Switching frequency discards any picked time and sets the new mode's default,
				// then shows or hides the weekday row; ditch1 marks the active option.
				frequency = "once";
				once.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ditch1), null, null, null);
				many.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ditch2), null, null, null);
				timeView.setText(PincheTools.initStarttime());
				weeklyLayout.setVisibility(View.GONE);
			}
		});
		many.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				frequency = "many";
				many.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ditch1), null, null, null);
				once.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ditch2), null, null, null);
				if("to_work".equals(lineType)){
					timeView.setText("08:00");
				} else {
					timeView.setText("18:00");
				}
				weeklyLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void findSeatsView(){
		seatsLayout = (LinearLayout) findViewById(R.id.seats_layout);
		seatsView = (CleanableEditText)findViewById(R.id.seats);
		seatsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only the surrounding layout's background changes with focus, to mimic an active
				// text field.
				int resId = hasFocus?R.drawable.textfield_activated_holo_light:R.drawable.textfield_default_holo_light;
				seatsLayout.setBackgroundResource(resId);
			}
		});
	}
	
	private void findFinishView(){
		Button button = (Button) findViewById(R.id.finish);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the displayed text is checked, and the first empty field shakes. The end
				// field is checked only once the start has text.
				if(TextUtils.isEmpty(startView.getText())){
					startView.startAnimation(PincheTools.shakeAnimation(5));
				} else if(TextUtils.isEmpty(endView.getText())){
					endView.startAnimation(PincheTools.shakeAnimation(5));
				} else {
					publishRequirement();
				}
			}
		});
	}
	
	private void findWeeklyView() {
		weekly = new ArrayList<TextView>(6);
		weeklySelect = new SparseBooleanArray(6);
		int color = PincheApp.res.getColor(R.color.font_dark_grey);
		weeklyLayout = findViewById(R.id.weekly_layout);
		// Indices must rise from 0 in call order, because weekly.add(index, tv) inserts at that
		// index and throws if it is past the current size.
		findWeeklyTextView(0, R.id.monday, color);
		findWeeklyTextView(1, R.id.tuesday, color);
		findWeeklyTextView(2, R.id.wednesday, color);
		findWeeklyTextView(3, R.id.thursday, color);
		findWeeklyTextView(4, R.id.friday, color);
		findWeeklyTextView(5, R.id.saturday, color);
		// 周日
		findWeeklyTextView(6, R.id.sunday, color);
	}

	private void findWeeklyTextView(int index, int id, int color) {
		TextView tv = (TextView) findViewById(id);
		tv.setTextColor(color);
		tv.setOnClickListener(new WeeklyTextOnClick(index));
		weekly.add(index, tv);
		// index小于5,为周一至周五
		if (index != 5 && index != 6) {
			weeklySelect.put(index, true);
			tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox_b), null, null, null);
		} else {
			weeklySelect.put(index, false);
		}
	}

	private class WeeklyTextOnClick implements View.OnClickListener {
		private int index;

		public WeeklyTextOnClick(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			// Flips the day's flag: checkbox_b marks a selected day and checkbox_a an unselected
			// one.
			boolean b = weeklySelect.get(index);
			TextView tv = weekly.get(index);
			if (b) {
				tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox_a), null, null, null);
				weeklySelect.put(index, false);
			} else {
				tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox_b), null, null, null);
				weeklySelect.put(index, true);
			}
		}
	}
	
	private void publishRequirement(){
		// Offline, only the dialog shows and nothing is sent. The progress view appears just
		// before the worker starts.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools
			.displayMsgInDialog(this, PincheApp.res
					.getString(R.string.network_closed));
		} else {
			prograssLayout
			.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					WaypointInfo[] waypoints = new WaypointInfo[2];
					waypoints[0] = start;
					waypoints[1] = end;
					LineInfo line = new LineInfo();
					line.setLineType(lineType);
					line.setWaypoints(waypoints);
					line.setFrequency(frequency);
					line.setStarttime(timeView.getText().toString());//startdate字段暂不设定
					//多次时以选中的星期设定period字段
					if("many".equals(frequency)){
						// size is 7 once findWeeklyView has run. A space follows each selected
						// label except Sunday's, so selecting Monday to Friday gives five labels
						// and a trailing space, and selecting no day gives an empty period.
						// setPeriod runs on every pass, and the last pass's value is the one kept.
						int size = weeklySelect.size();
						StringBuffer sb = new StringBuffer();
						for(int i = 0; i < size; i++){
							if(weeklySelect.get(i)){
								sb.append(weekly.get(i).getText().toString());
								if(i < size - 1){
									sb.append(" ");
								}
							}
							line.setPeriod(sb.toString());
						}
					}
					PublishLineResultParser result = new PublishLineResultParser();
					try {
						String s = seatsView.getText().toString();
						// A blank or whitespace-only seats field publishes 1 seat; text that is no
						// number fails as publishing does.
						if(s!=null && s.trim().length() > 0){
							line.setSeats(Integer.parseInt(s.trim()));
						} else {
							line.setSeats(1);
						}
						line.setSpecial("none");//特殊设定暂不公布
						// This PublishLineHandler is local to the try block, so the sendMessage
						// below reaches the activity's Handler field.
						PublishLineHandler handler = new PublishLineHandler();
						result.parseHandleResult(handler.publishLine(line));
					} catch (Exception e) {
						e.printStackTrace();
						// -9999 marks a failure raised on this side, such as a bad seat number or
						// a request exception.
						result.setRet(-9999);
					}
					Message msg = new Message();
					// Posting through the Handler moves the result back to the UI thread, where
					// the views are updated.
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
}
