/*
 * First step of publishing a line: it collects a start, an end and waypoints, then passes them to
 * LinePublish2Activity. initStartEnd fills start and end in advance from the user's home and
 * company coordinates, swapping them when line_type is "to_home". The find methods then bind the
 * views and show those values, so initStartEnd must run first. Tapping start, end or way opens a
 * picker for a result, and onActivityResult stores that result by request code. The waypoint and
 * next buttons both need a non-empty end text and shake the end view otherwise.
 */
package com.zallavik.pinche;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallavik.pinche.models.UserInfo;
import com.zallavik.pinche.models.WaypointInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.ArrayList;

public class LinePublish1Activity extends BaseActivity {

	private String lineType;
	private TextView endView;
	private TextView startView;
	private TextView wayView;
	/**
	 * Read with the key PincheConstant.ENTRY_MODE but forwarded under the literal key "entryMode".
	 */
	private int entryMode;
	private ArrayList<WaypointInfo> ways;
	private WaypointInfo start;
	private WaypointInfo end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.line_release1);

		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		lineType = intent.getStringExtra("line_type");
		entryMode = intent.getIntExtra(PincheConstant.ENTRY_MODE, PincheConstant.HOME_ENTRY);

		// Must come before findStartView and findEndView, which display start and end if they are
		// set.
		initStartEnd();
		this.findStartView();
		this.findEndView();
		this.findWaypointView();
		this.findNextView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PincheConstant.REQUEST_CODE_START:
				start = (WaypointInfo) data.getSerializableExtra("key");
				String desc = start.getDescription();
				// Shows the third space-separated token of the description; for example, "a b c d"
				// displays "c".
				startView.setText(desc.split(" ")[2]);
				break;
			case PincheConstant.REQUEST_CODE_END:
				end = (WaypointInfo) data.getSerializableExtra("key");
				desc = end.getDescription();
				endView.setText(desc.split(" ")[2]);
				break;
			case PincheConstant.REQUEST_CODE_WAY:
				@SuppressWarnings("unchecked")
				ArrayList<WaypointInfo> temp = (ArrayList<WaypointInfo>) data
						.getSerializableExtra("waypoints");
				ways = temp;
				setWaypointViewValue();
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initStartEnd() {
		WaypointInfo addr = null;
		WaypointInfo comp = null;

		UserInfo user = PincheApp.userInfo;

		// A location counts as set only when both coordinates are positive; a zero or negative
		// value leaves that waypoint null.
		if (user.getAddrlat() > 0 && user.getAddrlng() > 0) {
			addr = new WaypointInfo();
			addr.setLatitude(user.getAddrlat());
			addr.setLongitude(user.getAddrlng());
			addr.setDescription(user.getAddress());
		}

		if (user.getComplat() > 0 && user.getComplng() > 0) {
			comp = new WaypointInfo();
			comp.setLatitude(user.getComplat());
			comp.setLongitude(user.getComplng());
			comp.setDescription(user.getCompany());
		}

		// For "to_home" the trip runs from company to home; any other type, including null, runs
		// from home to company.
		if ("to_home".equals(lineType)) {
			start = comp;
			end = addr;
		} else {
			start = addr;
			end = comp;
		}
	}

	private void findStartView() {
		startView = (TextView) this.findViewById(R.id.start);
		startView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LinePublish1Activity.this,
						SearchActivity.class);
				startActivityForResult(intent, PincheConstant.REQUEST_CODE_START);
			}
		});
		if (start != null) {
			String desc = start.getDescription();
			startView.setText(desc.split(" ")[2]);
		}
	}

	private void findEndView() {
		endView = (TextView) this.findViewById(R.id.end);
		endView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LinePublish1Activity.this,
						SearchActivity.class);
				startActivityForResult(intent, PincheConstant.REQUEST_CODE_END);
			}
		});
		if (end != null) {
			String desc = end.getDescription();
			endView.setText(desc.split(" ")[2]);
		}
	}

	private void findWaypointView() {
		wayView = (TextView) this.findViewById(R.id.way);
		wayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The waypoint screen opens only after an end has been chosen or filled in, judged
				// by the end view's text.
				if (TextUtils.isEmpty(endView.getText())) {
					endView.startAnimation(PincheTools.shakeAnimation(5));
				} else {
					Intent intent = new Intent(LinePublish1Activity.this,
							WaypointSetActivity.class);
					// Existing waypoints are passed on only when there are some, so the waypoint
					// screen starts from the current selection.
					if (ways != null && ways.size() > 0) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("waypoints", ways);
						intent.putExtras(bundle);
					}

					startActivityForResult(intent, PincheConstant.REQUEST_CODE_WAY);
				}
			}
		});

		setWaypointViewValue();
	}

	private void findNextView() {

		Button button = (Button) findViewById(R.id.next);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(endView.getText())) {
					endView.startAnimation(PincheTools.shakeAnimation(5));
				} else {
					Intent intent = new Intent(LinePublish1Activity.this,
							LinePublish2Activity.class);
					intent.putExtra("line_type", lineType);
					intent.putExtra("entryMode", entryMode);

					// Each bundle is merged into the same extras. start, end and ways may still be
					// null here, because only the end text is checked.
					Bundle start_bundle = new Bundle();
					start_bundle.putSerializable("start", start);
					intent.putExtras(start_bundle);

					Bundle end_bundle = new Bundle();
					end_bundle.putSerializable("end", end);
					intent.putExtras(end_bundle);

					Bundle way_bundle = new Bundle();
					way_bundle.putSerializable("waypoints", ways);
					intent.putExtras(way_bundle);

					startActivity(intent);
					// This activity is registered with ActivityMgr rather than finished, so it
					// stays open behind the next step.
					ActivityMgr.getInstance().add(LinePublish1Activity.this);
				}
			}
		});
	}

	private void setWaypointViewValue() {
		if (ways != null && ways.size() > 0) {
			// Shows the first waypoint with its spaces removed, and adds "..." when there are
			// more. For example, "A B" and "C" display "AB...". A null or empty list leaves the
			// text unchanged.
			String s = ways.get(0).getDescription().replaceAll(" ", "");
			StringBuffer sb = new StringBuffer(s);
			if (ways.size() > 1) {
				sb.append("...");
			}
			wayView.setText(sb.toString());
		}
	}
}
