/*
 * Shows the details of one line taken from the "line" serializable extra: start and end, type,
 * frequency, time, weekly period, seats, state and publish time. onCreate reads the extra before
 * filling the views, so every helper below relies on lineInfo being set.
 */
package com.zallavik.pinche;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.models.WaypointInfo;
import com.zallavik.pinche.util.PincheTools;

public class MyDemandDetailActivity extends BaseActivity
{
	protected LineInfo lineInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.my_demand_detial);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// This extra must be present; if it is missing, lineInfo is null and the helpers throw
		// when they read it.
		lineInfo = (LineInfo) intent.getSerializableExtra("line");
		findLineViewsAndSetValues();
	}
	
	private void findLineViewsAndSetValues()
	{
		findWaysViews();
		
		TextView typeView = (TextView) findViewById(R.id.demand_type);
		typeView.setText(PincheTools.getLineChineseType(lineInfo.getLineType()));
		
		findFrequencyViews();
		findTimeViews();
		
		TextView seatsView = (TextView) findViewById(R.id.participants);
		seatsView.setText(String.valueOf(lineInfo.getSeats()));
		
		TextView stateView = (TextView) findViewById(R.id.state);
		stateView.setText(PincheTools.getChineseState(lineInfo.getStatus()));
		
		TextView pulishTimeView = (TextView) findViewById(R.id.publish_time);
		pulishTimeView.setText(lineInfo.getPublishTime());
	}
	
	private void findWaysViews()
	{
		// The first and last waypoints are shown as start and end, so at least one waypoint is
		// needed; with exactly one, both show the same place. Whether they are in the same city is
		// passed to the display formatting of both.
		WaypointInfo[] ways = lineInfo.getWaypoints();
		int len = ways.length;
		String start = ways[0].getDescription();
		String end = ways[len - 1].getDescription();
		boolean isSameCity = PincheTools.isSameCity(start, end);
		
		TextView startView = (TextView) findViewById(R.id.start);
		startView.setText(PincheTools.wayDesc2Display(start, isSameCity, false));
		TextView endView = (TextView) findViewById(R.id.end);
		endView.setText(PincheTools.wayDesc2Display(end, isSameCity, false));
	}
	
	private void findFrequencyViews()
	{
		TextView once = (TextView) findViewById(R.id.once);
		TextView many = (TextView) findViewById(R.id.many);
		// Only "once" marks the once row; any other value marks the many row.
		if(lineInfo.getFrequency().equals("once"))
		{
			once.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ditch1), null, null, null);
			many.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		else
		{
			many.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ditch1), null, null, null);
			once.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
	
	private void findTimeViews()
	{
		TextView timeView = (TextView) findViewById(R.id.time);
		timeView.setText(lineInfo.getStarttime());
		
		// The weekly row is filled only for "many"; for any other value it is hidden with GONE, so
		// it takes no space.
		if(lineInfo.getFrequency().equals("many"))
		{
			TextView weeklyView = (TextView) findViewById(R.id.weekly);
			weeklyView.setText(lineInfo.getPeriod());
		}
		else
		{
			findViewById(R.id.weekly_layout).setVisibility(View.GONE);
		}
	}
}
