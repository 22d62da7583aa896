/*
 * Second step of publishing a ride line: it takes the start, intermediate and end points passed in
 * the intent, shows them, and collects the time, frequency with weekdays, gender limit, fee, seats
 * and description. On creation it starts a background request for distance and duration, and the
 * reply fills in a suggested fee. The finish button starts a second background request that
 * publishes the line. Both worker threads report back through the one main-thread handler, message
 * 1 for the publish result and 2 for distance and duration. The frequency, sex limit and weekday
 * fields are shared between the click listeners and the publish thread, which reads them when it
 * runs.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.GetDDHandler;
import com.zallavik.pinche.businesshandler.PublishLineHandler;
import com.zallavik.pinche.businesshandler.result.GetDDResultParser;
import com.zallavik.pinche.businesshandler.result.PublishLineResultParser;
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.models.DDInfo;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.models.WaypointInfo;
import com.zallavik.pinche.util.PincheTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布线路界面2
 */
public class LinePublish2Activity extends BaseActivity {

	private TextView timeView;
	/**
	 * Either "once" or "many"; set to "once" in onCreate and switched by the two frequency
	 * buttons; decides which time dialog opens and whether weekdays are sent.
	 */
	private String frequency;
	private TextView sexLimitView;
	/**
	 * One of "none", "male" or "female", sent to the server as it stands.
	 */
	private String sexLimit;
	private EditText feeView;
	private TextView refenceView;
	private CleanableEditText seatsView;
	private CleanableEditText describeView;
	// 线路类型，如通勤线路(to_work)
	private String lineType;
	// 站点集
	private WaypointInfo[] ways;
	/**
	 * How the screen was reached, read from the intent with HOME_ENTRY as default; decides where a
	 * successful publish goes next.
	 */
	private int entryMode;
	/**
	 * The open gender-limit dialog, kept so that its option listeners can dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Weekday labels indexed 0 (Monday) to 6 (Sunday); their text becomes the period sent when
	 * frequency is "many".
	 */
	private List<TextView> weekly;
	private View weeklyLayout;
	private LinearLayout seatsLayout;
	private LinearLayout describeLayout;
	private LinearLayout prograssLayout;
	/**
	 * Maps each weekday index to whether it is selected, parallel to weekly.
	 */
	private SparseBooleanArray weeklySelect;
	
	// 处理发布结果(1)和距离耗时结果(2)
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Progress is hidden for both message kinds, although only publishing shows it.
			prograssLayout.setVisibility(View.INVISIBLE);
			if(msg.what == 1){
				PublishLineResultParser result = (PublishLineResultParser) msg.obj;
				if(result.getRet()==0) {
					// 通知线路列表重新查询
					if(entryMode == PincheConstant.LINE_MGR_ENTRY){
						// When reached from the line list, the flag makes that list query again;
						// from elsewhere the list is opened instead. Either way this screen and
						// the one tracked by ActivityMgr close.
						DriverMgrLineActivity.QUERY_LINE_DATA = true;
					}
					else{
						Intent intent = new Intent(LinePublish2Activity.this, DriverMgrLineActivity.class);
						startActivity(intent);
					}
					ActivityMgr.getInstance().exitActivity();
					finish();
				}
				else{
					// Any non-zero ret lands here, including -9999, which the worker threads set
					// when the request throws or the fee or seat count does not parse.
					PincheTools.displayMsgInDialog(LinePublish2Activity.this, result.getMsg());
				}
			}
			else if(msg.what == 2){
				GetDDResultParser result = (GetDDResultParser)msg.obj;
				DDInfo[] ddInfos = result.getDdInfos();
				if(result.getRet()==0 && ddInfos != null){
					int len = ddInfos.length;
					for(int i=0; i<len; i++){
						// Each returned entry updates the waypoint at the same index, so the reply
						// is expected to hold no more entries than ways.
						ways[i].setDistance(ddInfos[i].getDistance());
						ways[i].setDuration(ddInfos[i].getDuration());
					}
					// 行程长度
					float trip = ddInfos[len-1].getDistance()/1000.0F;
					// Rounded half up to two decimals so that the label shows at most two;
					// BigDecimal takes the float's exact binary value, so that value decides ties.
					trip = new BigDecimal(trip).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					// 参考价格
					float totalFee = trip*PincheConstant.PRICE_PER_KM;
					// The suggested fee per seat is trip times PRICE_PER_KM divided by
					// SEATS_PER_CAR, rounded half up to whole yuan. It goes into the label and
					// into the editable fee field, replacing anything already typed there.
					int fee = new BigDecimal(totalFee/PincheConstant.SEATS_PER_CAR).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
					StringBuffer sb = new StringBuffer();
					sb.append(PincheApp.res.getString(R.string.trip));
					sb.append(trip);
					sb.append(PincheApp.res.getString(R.string.km));
					sb.append(PincheApp.res.getString(R.string.reference));
					sb.append(fee);
					sb.append(PincheApp.res.getString(R.string.yuan));
					refenceView.setText(sb.toString());
					feeView.setText(String.valueOf(fee));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.line_release2);
		super.onCreate(savedInstanceState);
		// readParams must run first, because getLineDD (started from findFeeView) and
		// findWayspoints both read ways. The reply handler runs on the main thread only after
		// onCreate returns, so the fee views found after getLineDD starts are in place when it
		// runs.
		readParams();
		// Defaults are set before findTimeView, which picks the initial time text from frequency.
		sexLimit = "none";
		frequency = "once";
		findFeeView();
		findWayspoints();
		findTimeView();
		findFrequencyView();
		findSexLimitView();
		findSeatView();
		findDescriptionView();
		findFinishView();
		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView textView = (TextView) findViewById(R.id.prograss_text);
		textView.setText(PincheApp.res.getString(R.string.saving));
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the screen started with REQUEST_CODE_FINISH reports OK, this one closes too and
		// passes OK back to its caller.
		if(resultCode==Activity.RESULT_OK && requestCode==PincheConstant.REQUEST_CODE_FINISH){
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	protected void handleBack() {
		// Back only calls removeLast on the ActivityMgr instance.
		ActivityMgr.getInstance().removeLast();
	}
	
	private void readParams(){
		Intent intent = getIntent();
		lineType = intent.getStringExtra("line_type");
		entryMode = intent.getIntExtra(PincheConstant.ENTRY_MODE, PincheConstant.HOME_ENTRY);
		// Builds ways as start, then each intermediate waypoint in order, then end, so ways has at
		// least two entries even with no waypoints.
		List<WaypointInfo> l = new ArrayList<WaypointInfo>();
		l.add((WaypointInfo) intent.getSerializableExtra("start"));
		List<WaypointInfo> temp = (List<WaypointInfo>) intent.getSerializableExtra("waypoints");
		if(temp != null && temp.size()>0){
			int size = temp.size();
			for(int i=0; i<size; i++){
				l.add(temp.get(i));
			}
			temp.clear();
		}
		l.add((WaypointInfo) intent.getSerializableExtra("end"));
		list2ArrayForWays(l);
		l.clear();
	}
	
	private void findWayspoints(){
		// Start and end get their own views. The points ways[1] to ways[len-2] are joined with the
		// comma string: four ways give "B, C" with one comma, since only i=1 is below len-2, and
		// two ways leave the view empty. The same-city flag is passed to every display conversion.
		int len = ways.length;
		String start = ways[0].getDescription();
		String end = ways[len-1].getDescription();
		// 判断是否为市内线路 
		boolean b = PincheTools.isSameCity(start, end);
		TextView tv = (TextView) findViewById(R.id.start);
		tv.setText(PincheTools.wayDesc2Display(start, b, true));
		TextView tv1 = (TextView) findViewById(R.id.end);
		tv1.setText(PincheTools.wayDesc2Display(end, b, true));
		StringBuffer sb = new StringBuffer();
		for(int i=1; i<len-1; i++){
			String s = ways[i].getDescription();
			sb.append(PincheTools.wayDesc2Display(s, b, true));
			if(i < len-2){
				sb.append(PincheApp.res.getString(R.string.comma));
			}
		}
		TextView tv2 = (TextView) findViewById(R.id.way);
		tv2.setText(sb.toString());
	}
	
	private void findTimeView(){
		timeView = (TextView) findViewById(R.id.time);
		timeView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// A single trip picks date and time; repeated trips pick only a time, with
				// lineType passed along.
				if(frequency.equals("once")){
					PincheTools.showDatetimeDialog(LinePublish2Activity.this, timeView.getText().toString(), timeView);
				}
				else{
					PincheTools.showTimeDialog(LinePublish2Activity.this, timeView.getText().toString(), timeView, lineType);
				}
			}
		});
		// When called from onCreate, frequency is still "once", so initStarttime supplies the
		// text. The other branch gives 08:00 for to_work lines and 18:00 otherwise, as the "many"
		// button does.
		if (frequency.equals("once")) {
			timeView.setText(PincheTools.initStarttime());
		} else {
			if ("to_work".equals(lineType)){
				timeView.setText("08:00");
			}
			else{
				timeView.setText("18:00");
			}
		}
		// Weekday views are built here, so weeklySelect exists before any frequency or finish
		// click reads it.
		findWeeklyView();
	}
	
	private void findFrequencyView(){
		final TextView once = (TextView) findViewById(R.id.once);
		final TextView many = (TextView) findViewById(R.id.many);
		once.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The chosen option gets ditch1 and the other ditch2. Switching resets the time to
				// suit the mode and hides or shows the weekday row.
				frequency = "once";
				once.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.ditch1),
						null, null, null);
				many.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.ditch2),
						null, null, null);
				timeView.setText(PincheTools.initStarttime());
				weeklyLayout.setVisibility(View.GONE);
			}
		});
		many.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				frequency = "many";
				many.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.ditch1),
						null, null, null);
				once.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.ditch2),
						null, null, null);
				if ("to_work".equals(lineType)){
					timeView.setText("08:00");
				}
				else{
					timeView.setText("18:00");
				}
				weeklyLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void findSexLimitView(){
		sexLimitView = (TextView) findViewById(R.id.sex_limit);
		sexLimitView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				showSexLimitDialog();
			}
		});
	}
	
	private void findFeeView(){
		// 获取距离耗时
		getLineDD();
		feeView = (EditText) findViewById(R.id.fee);
		refenceView = (TextView) findViewById(R.id.refence);
		ImageView iv = (ImageView)findViewById(R.id.sub);
		iv.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// A field that holds no integer shakes and stays as it is. No lower or upper limit
				// is applied.
				Integer fee = typedFee();
				if (fee == null)
					return;
				// Steps by one from the parsed value, e.g. 15 becomes 14 here and 16 with the add
				// button.
				fee -= 1;
				feeView.setText(String.valueOf(fee));
			}
		});
		ImageView iv1 = (ImageView)findViewById(R.id.add);
		iv1.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Integer fee = typedFee();
				if (fee == null)
					return;
				fee += 1;
				feeView.setText(String.valueOf(fee));
			}
		});
	}
	
	/** The fee typed in the field, or null after shaking the field when it holds no integer. */
	private Integer typedFee() {
		try {
			// Blank text or a decimal such as "12.5" throws here, so the field shakes.
			return Integer.parseInt(feeView.getText().toString());
		} catch (NumberFormatException e) {
			feeView.startAnimation(PincheTools.shakeAnimation(5));
			return null;
		}
	}
	
	private void findSeatView(){
		seatsLayout = (LinearLayout) findViewById(R.id.seats_layout);
		seatsView = (CleanableEditText)findViewById(R.id.seats);
		seatsView.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus swaps the background of the wrapping layout between the activated and
				// default field drawables, since the highlight is drawn on the layout.
				int i = hasFocus? R.drawable.textfield_activated_holo_light
						            : R.drawable.textfield_default_holo_light;
				seatsLayout.setBackgroundResource(i);
			}
		});
	}
	
	private void findDescriptionView(){
		describeLayout = (LinearLayout) findViewById(R.id.describe_layout);
		describeView = (CleanableEditText)findViewById(R.id.describe);
		describeView.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				int i = hasFocus? R.drawable.textfield_activated_holo_light
							    : R.drawable.textfield_default_holo_light;
				describeLayout.setBackgroundResource(i);
			}
		});
	}
	
	private void findFinishView() {
		Button button = (Button) findViewById(R.id.finish);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// 多次出行时至少选择一天
				if(frequency.equals("many") && weeklySelect.indexOfValue(true) < 0){
					PincheTools.displayMsgInDialog(LinePublish2Activity.this, PincheApp.res.getString(R.string.period_not_null));
				}
				else{
					publishLine();
				}
			}
		});
	}
	
	private void findWeeklyView(){
		// Seven views are added in index order, so each add(index, tv) appends at the end.
		weekly = new ArrayList<TextView>(6);
		weeklySelect = new SparseBooleanArray(6);
		int color = PincheApp.res.getColor(R.color.font_dark_grey);
		weeklyLayout = findViewById(R.id.weekly_layout);
		findWeeklyTextView(0, R.id.monday, color);
		findWeeklyTextView(1, R.id.tuesday, color);
		findWeeklyTextView(2, R.id.wednesday, color);
		findWeeklyTextView(3, R.id.thursday, color);
		findWeeklyTextView(4, R.id.friday, color);
		findWeeklyTextView(5, R.id.saturday, color);
		findWeeklyTextView(6, R.id.sunday, color);
	}
	
	private void findWeeklyTextView(int index, int id, int color){
		TextView tv = (TextView) findViewById(id);
		tv.setTextColor(color);
		tv.setOnClickListener(new WeeklyTextOnClick(index));
		weekly.add(index, tv);
		// 周六，周日默认为不选
		if(index==5 || index==6){
			weeklySelect.put(index, false);
		}
		else{
			weeklySelect.put(index, true);
			tv.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.checkbox_b),
				null,
				null,
				null);
		}
	}
	
	/**
	 * 显示性别限制对话框
	 */
	private void showSexLimitDialog(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.sex_limit_select, null);
		final TextView noLimit = (TextView) v.findViewById(R.id.no_limit);
		noLimit.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Each option closes the dialog, then updates the label and the value sent on
				// publish.
				dialog.dismiss();
				dialog = null;
				sexLimitView.setText(PincheApp.res.getString(R.string.no_limit));
				sexLimit = "none";
			}
		});
		final TextView male = (TextView) v.findViewById(R.id.male);
		male.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				dialog = null;
				sexLimitView.setText(PincheApp.res.getString(R.string.male));
				sexLimit = "male";
			}
		});
		final TextView female = (TextView) v.findViewById(R.id.female);
		female.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				dialog = null;
				sexLimitView.setText(PincheApp.res.getString(R.string.female));
				sexLimit = "female";
			}
		});
		// The current choice gets the ditch mark on its right and the others get none, so
		// reopening shows the last pick.
		if(sexLimit.equals("male")){
			male.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ditch), null);
			female.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			noLimit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		else if(sexLimit.equals("female")){
			female.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ditch), null);
			male.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			noLimit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		else{
			noLimit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ditch), null);
			male.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			female.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		dialog = PincheTools.createAndDisplayDialog(this, v);
	}

	private void list2ArrayForWays(List<WaypointInfo> list){
		int size = list.size();
		ways = new WaypointInfo[size];
		for(int i=0; i<size; i++){
			ways[i] = list.get(i);
		}
	}
	
	/**
	 * 发布线路
	 */
	private void publishLine(){
		// Without a network nothing is sent and progress stays hidden.
		if(!PincheTools.isConnectNetwork()){
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
		}
		else{
			prograssLayout.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					// The LineInfo is filled on the worker thread from the views and fields as
					// they stand when the thread runs.
					LineInfo line = new LineInfo();
					line.setLineType(lineType);
					line.setWaypoints(ways);
					line.setFrequency(frequency);
					line.setStarttime(timeView.getText().toString());
					// The period is the selected weekday labels with a space after each selected
					// day before index 6; e.g. Monday and Sunday give "<Mon> <Sun>".
					if("many".equals(frequency)){
						int size = weekly.size();
						StringBuffer sb = new StringBuffer();
						for(int i=0; i<size; i++){
							if(weeklySelect.get(i)){
								sb.append(weekly.get(i).getText().toString());
								if(i < size-1){
								    sb.append(" ");
								}
							}
							line.setPeriod(sb.toString());
						}
					}
					line.setSexlimit(sexLimit);
					PublishLineResultParser result = new PublishLineResultParser();
					try {
						// Cost is parsed as a float, so a typed decimal such as 12.5 is accepted
						// here, though the plus and minus buttons need an integer.
						line.setCost(Float.parseFloat(feeView.getText().toString()));
						// 座位数
						String s = seatsView.getText().toString();
						// A blank seat count defaults to 1. Other text that does not parse as an
						// integer, like a blank fee, ends in the catch below.
						if (s == null || s.trim().length() <= 0) {
							line.setSeats(1);
						} else {
							line.setSeats(Integer.parseInt(s));
						}
						// 描述
						s = describeView.getText().toString();
						if (s != null && s.trim().length() > 0) {
							line.setDescription(s);
						}
						// 特性
						line.setSpecial("none");
						PublishLineHandler handler = new PublishLineHandler();
						result.parseHandleResult(handler.publishLine(line));
					} catch (Exception e) {
						e.printStackTrace();
						result.setRet(-9999);
					}
					// Here handler is the activity's field, because the local PublishLineHandler
					// exists only inside the try block. The result, whether a server reply or
					// -9999, is always posted as message 1.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	private void getLineDD(){
		new Thread() {
			public void run() {
				GetDDResultParser result = new GetDDResultParser();
				try {
					GetDDHandler handler = new GetDDHandler();
					// Any exception leaves ret at -9999. For message 2 the handler then changes
					// nothing but hiding progress, since only ret 0 with non-null infos updates
					// ways and the fee.
					result.parseHandleResult(handler.getDistanceDuration(ways));
				} catch (Exception e) {
					e.printStackTrace();
					result.setRet(-9999);
				}
				Message msg = new Message();
				msg.what = 2;
				msg.obj = result;
				// As in publishLine, this is the activity's handler field, so the result reaches
				// handleMessage on the main thread.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Toggles one weekday: flips its flag in weeklySelect and swaps its icon between checkbox_a
	 * and checkbox_b.
	 */
	private class WeeklyTextOnClick implements OnClickListener{
		private int index;
		
		public WeeklyTextOnClick(int index){
			this.index=index;
		}
		
		public void onClick(View view){
			boolean b = weeklySelect.get(index);
			TextView tv = weekly.get(index);
			if(b){
				tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox_a), null, null, null);
				weeklySelect.put(index, false);
			} else{
				tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox_b), null, null, null);
				weeklySelect.put(index, true);
			}
		}
	}
}
