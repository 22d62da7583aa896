/*
 * Shows one carpool line passed in the launching intent under "line": its route, cost and trip
 * length, seats or participants, frequency, start time, sex limit, type and description, plus the
 * owner's profile and car. onCreate reads the intent and then fills each view group in turn. What
 * is shown, and which buttons respond, depends on PincheApp.role and the entry mode. For a
 * passenger it also fetches the owner's car on a background thread, which stores the result in
 * carInfo and posts an empty message so the handler updates the car row on the thread the handler
 * belongs to.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.QueryCarInfoHandler;
import com.zallavik.pinche.businesshandler.result.QueryCarInfoResultParser;
import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.models.CarInfo;
import com.zallavik.pinche.models.CarPictureInfo;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.models.WaypointInfo;
import com.zallavik.pinche.util.PincheTools;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class LineDetailActivity extends BaseActivity {
	/**
	 * Written by the worker thread in queryCarInfo and read in handleMessage; it stays null for
	 * drivers, since no query runs for them.
	 */
	private CarInfo carInfo;
	private LineInfo lineInfo;
	/**
	 * Falls back to LINE_ENTRY when the caller passes no mode.
	 */
	private int entryMode;
	/**
	 * Assigned in findCarInfoViews; the handler hides it, so it must be set before queryCarInfo
	 * starts the worker.
	 */
	private View carInfoLayout;
	/**
	 * Created with the activity, so handleMessage runs on that thread rather than on the worker.
	 * The message carries nothing; its arrival alone means carInfo has been set.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A failed query or a car with no model hides the whole car row; otherwise only the
			// first picture is loaded, and a car with no pictures keeps the layout's image.
			if (carInfo == null || carInfo.getModel() == null) {
				carInfoLayout.setVisibility(View.GONE);
			} else {
				ImageView iv = (ImageView) findViewById(R.id.car_info);
				List<CarPictureInfo> pictures = carInfo.getPictures();
				if(pictures != null && pictures.size() > 0){
					PincheTools.handleImage(pictures.get(0).getUrl(), iv);
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.line_detial);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		lineInfo = (LineInfo) intent.getSerializableExtra("line");
		entryMode = intent.getIntExtra(PincheConstant.ENTRY_MODE, PincheConstant.LINE_ENTRY);
		findJoinLineView();
		findUserInfoViews();
		findLineViewsAndSetValues();
		// Must come before queryCarInfo, because the handler it triggers needs carInfoLayout
		// assigned.
		findCarInfoViews();

		// query car info
		if ("passenger".equals(PincheApp.role)) {
			queryCarInfo();
		}
	}

	/**
	 * From the carpooling entry the button is always hidden. A driver sees it only when seats
	 * differs from originalSeats, relabelled, and a tap opens LineJoinInfoActivity with the line
	 * id. A passenger sees it only while partic is 0, and a tap opens JoinLineActivity with the
	 * line id, owner mobile, nickname and cost. Example: a driver line with seats 2 and
	 * originalSeats 3 shows the button.
	 */
	private void findJoinLineView() {
		TextView tv = (TextView) findViewById(R.id.join_line);
		
		if (entryMode == PincheConstant.CARPOOING_ENTRY) {
			tv.setVisibility(View.GONE); // 隐藏申请参加线路按钮
		} else {
			if (PincheApp.role.equals("driver")) {
				if(lineInfo.getSeats() == lineInfo.getOriginalSeats()){
					tv.setVisibility(View.GONE);
					return;
				}
				tv.setText(PincheApp.res.getString(R.string.carpooling_info));
			} else if (lineInfo.getPartic() > 0) {
				tv.setVisibility(View.GONE);
				return;
			}
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (PincheApp.role.equals("driver")) {
						if (lineInfo.getSeats() != lineInfo.getOriginalSeats()) {
							Intent i = new Intent(LineDetailActivity.this,
									LineJoinInfoActivity.class);
							i.putExtra("line", lineInfo.getLineId());
							LineDetailActivity.this.startActivity(i);
						}
					} else {
						Intent i = new Intent(LineDetailActivity.this,
								JoinLineActivity.class);
						i.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.LINE_ENTRY);
						i.putExtra("line", lineInfo.getLineId());
						i.putExtra("mobile", lineInfo.getMobile());
						i.putExtra("nickname", lineInfo.getNickname());
						i.putExtra("cost", lineInfo.getCost());
						LineDetailActivity.this.startActivity(i);
						ActivityMgr.getInstance().add(LineDetailActivity.this);
					}
				};
			});
		}
	}

	/**
	 * Fills route, cost, seats, frequency and time first, then the sex limit, type and
	 * description. getSexlimit must not be null; any value other than male or female shows as no
	 * limit.
	 */
	private void findLineViewsAndSetValues() {
		findWaysViews();
		findCostViews();
		findSeatsView();
		findFrequencyViews();
		findTimeViews();
		String s = lineInfo.getSexlimit();
		TextView tv = (TextView) findViewById(R.id.sex_limit);
		if(s.equals("male")){			
			tv.setText(PincheApp.res.getString(R.string.male));
		}else if(s.equals("female")){
			tv.setText(PincheApp.res.getString(R.string.female));
		}else{
			tv.setText(PincheApp.res.getString(R.string.no_limit));
		}
		TextView tv1 = (TextView) findViewById(R.id.line_type);
		tv1.setText(PincheTools.getLineChineseType(lineInfo.getLineType()));
		tv = (TextView) findViewById(R.id.describe);
		tv.setText(lineInfo.getDescription());
	}

	/**
	 * Drivers get no owner block. Passengers see the owner's portrait, which opens
	 * UserInfoActivity, the nickname, and a five-star grade row that opens the owner's
	 * evaluations.
	 */
	private void findUserInfoViews() {
		if ("driver".equals(PincheApp.role)) {
			findViewById(R.id.user_info).setVisibility(View.GONE);
		} else {
			CircleImageView iv = (CircleImageView) findViewById(R.id.portrait);
			PincheTools.handleImage(lineInfo.getPortrait(),
					lineInfo.getSex(), iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(LineDetailActivity.this,
							UserInfoActivity.class);
					intent.putExtra("user", lineInfo.getUserId());
					LineDetailActivity.this.startActivity(intent);
				}
			});
			PincheTools.handleNickname(lineInfo.getSex(), lineInfo.getNickname(), (TextView)findViewById(R.id.nick));

			List<ImageView> stars = new ArrayList<ImageView>(5);
			stars.add((ImageView) findViewById(R.id.star1));
			stars.add((ImageView) findViewById(R.id.star2));
			stars.add((ImageView) findViewById(R.id.star3));
			stars.add((ImageView) findViewById(R.id.star4));
			stars.add((ImageView) findViewById(R.id.star5));
			// The grade is rounded and only a result from 1 to 5 lights that many stars; e.g. 3.6
			// rounds to 4 and fills star1 to star4, while 0 or anything above 5 leaves every star
			// as laid out.
			long grade = Math.round(lineInfo.getGrade());
			if (grade > 0 && grade <= 5) {
				for (int i = 0; i < grade; i++) {
					stars.get(i).setImageResource(R.drawable.star1);
				}
			}
			View view = findViewById(R.id.service_level_layout);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(LineDetailActivity.this,
							MyEvaluationActivity.class);
					i.putExtra("user", lineInfo.getUserId());
					i.putExtra("nickname", lineInfo.getNickname());
					i.putExtra("portrait", lineInfo.getPortrait());
					i.putExtra("grade", lineInfo.getGrade());
					i.putExtra("sex", lineInfo.getSex());
					i.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.EVALUATION_ENTRY);
					LineDetailActivity.this.startActivity(i);
				}
			});
		}
	}

	/**
	 * Only passengers see and can tap the car row; a tap opens CarInfoActivity for the line owner.
	 */
	private void findCarInfoViews() {
		carInfoLayout = findViewById(R.id.car_info_layout);
		if ("passenger".equals(PincheApp.role)) {
			carInfoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(LineDetailActivity.this,
							CarInfoActivity.class);
					intent.putExtra("user", lineInfo.getUserId());
					LineDetailActivity.this.startActivity(intent);
				}
			});
		} else {
			carInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the first and last waypoints as start and end and, when there are more than two, the
	 * second as the middle stop, all formatted with the same isSameCity flag. With more than
	 * three, an arrow appears and a tap sends every waypoint to WaypointDetailActivity. Example: 3
	 * waypoints show start, ways[1] and end with no arrow; 5 show the same three plus the arrow.
	 * Needs at least one waypoint.
	 */
	private void findWaysViews() {
		final WaypointInfo[] ways = lineInfo.getWaypoints();
		final int len = ways.length;
		String start = ways[0].getDescription(), end = ways[len - 1]
				.getDescription();
		boolean b = PincheTools.isSameCity(start, end);
		TextView tv = (TextView) findViewById(R.id.start);
		tv.setText(PincheTools.wayDesc2Display(start, b, false));
		tv = (TextView) findViewById(R.id.end);
		tv.setText(PincheTools.wayDesc2Display(end, b, false));
		View view = findViewById(R.id.way_layout);
		if (len > 2) {
			tv = (TextView) findViewById(R.id.way);
			tv.setText(PincheTools.wayDesc2Display(ways[1].getDescription(), b, false));
			if (len > 3) {
				ImageView iv = (ImageView) findViewById(R.id.way_arrow);
				iv.setVisibility(View.VISIBLE);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(LineDetailActivity.this,
								WaypointDetailActivity.class);
						Bundle bundle = new Bundle();
						// The array is copied into an ArrayList so it can go into the bundle as a
						// Serializable.
						bundle.putSerializable("waypoints",
								(Serializable) arraywaysToListways());
						intent.putExtras(bundle);
						LineDetailActivity.this.startActivity(intent);
					}

					private List<WaypointInfo> arraywaysToListways() {
						int size = ways.length;
						List<WaypointInfo> list = new ArrayList<WaypointInfo>();
						for (int i = 0; i < size; i++) {
							list.add(ways[i]);
						}
						return list;
					}
				});
			}
		} else {
			// Two waypoints or fewer: hide the middle stop row and the way_line view.
			view.setVisibility(View.GONE);
			findViewById(R.id.way_line).setVisibility(View.GONE);
		}
	}

	/**
	 * Gives the matching option the ditch1 icon and clears the other's; getFrequency must not be
	 * null, and any value other than once marks many.
	 */
	private void findFrequencyViews() {
		final TextView once = (TextView) findViewById(R.id.once);
		final TextView many = (TextView) findViewById(R.id.many);
		if (lineInfo.getFrequency().equals("once")) {
			Drawable d = getResources().getDrawable(R.drawable.ditch1);
			once.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			many.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			Drawable d = getResources().getDrawable(R.drawable.ditch1);
			many.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			once.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

	private void findTimeViews() {
		TextView tv = (TextView) findViewById(R.id.time);
		tv.setText(lineInfo.getStarttime());

		// Only a many line shows a period; any other frequency hides the whole weekly row.
		if (lineInfo.getFrequency().equals("many")) {
			tv = (TextView) findViewById(R.id.weekly);
			tv.setText(lineInfo.getPeriod());
		} else {
			findViewById(R.id.weekly_layout).setVisibility(View.GONE);
		}
	}

	private void findCostViews() {
		TextView tv = (TextView) findViewById(R.id.fee);
		tv.setText(String.valueOf(lineInfo.getCost()));

		WaypointInfo[] ways = lineInfo.getWaypoints();
		int len = ways.length;
		tv = (TextView) findViewById(R.id.refence);
		
		// Trip length is the last waypoint's distance divided by 1000, rounded half-up to two
		// decimals; e.g. 1500 gives 1.5. new BigDecimal takes the float's exact binary value, so
		// rounding acts on that, not on its printed digits.
		float trip = ways[len - 1].getDistance() / 1000f;
		trip = new BigDecimal(trip).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		StringBuffer sb = new StringBuffer();
		sb.append(PincheApp.res.getString(R.string.trip)).append(trip).append(PincheApp.res.getString(R.string.km));
		tv.setText(sb.toString());
	}

	private void findSeatsView() {
		int num;
		String title;
		// A line with participants shows their count under the participants title, otherwise the
		// seat count under the seats title. Example: partic 2 shows 2 participants even when seats
		// is 4.
		if (lineInfo.getPartic() > 0) {
			num = lineInfo.getPartic();
			title = PincheApp.res.getString(R.string.participants);
		} else {
			num = lineInfo.getSeats();
			title = PincheApp.res.getString(R.string.seats);
		}
		TextView tv = (TextView) findViewById(R.id.seats);
		tv.setText(String.valueOf(num));
		tv = (TextView) findViewById(R.id.seats_title);
		tv.setText(String.valueOf(title));
	}

	private void queryCarInfo() {
		// Without a network a dialog is shown and no thread starts, so the handler never runs and
		// the car row keeps its initial visibility.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this,
					PincheApp.res.getString(R.string.network_closed));
			return;
		}

		new Thread() {
			@Override
			public void run() {
				QueryCarInfoResultParser result = new QueryCarInfoResultParser();
				// A failed request only prints its stack trace; carInfo is still read from the
				// parser and the handler still runs to decide on the row.
				try {
					result.parseHandleResult(new QueryCarInfoHandler()
							.queryCarInfo(lineInfo.getUserId()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				carInfo = result.getCarInfo();
				Message msg = new Message();
				LineDetailActivity.this.handler.sendMessage(msg);
			}
		}.start();
	}

}
