/*
 * Base for the line-list adapters. It holds the inflater and the caller's LineInfo list, answers
 * count and item lookups from that list, and leaves getView to subclasses. A subclass inflates its
 * own row layout and calls findCommonView to bind the start, end, time and seat fields into a
 * ViewHolder. For each row it then calls setValueToCommonView to fill the route text, start time
 * and direction icon. Everything else in the row is the subclass's job.
 */
package com.zallavik.pinche.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.models.WaypointInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

/**
 * 
 * <b> 线路列表adapter适配器基类 </b>
 */
public abstract class LineListAdapter extends BaseAdapter
{
	protected LayoutInflater mInflater;
	
	/**
	 * The caller's list itself is kept, so addItem, removeItem and changeLineStatus edit it in
	 * place; none of them notifies the list view.
	 */
	protected List<LineInfo> items;
	
	protected LineListAdapter(Context context, List<LineInfo> items)
	{
		mInflater = LayoutInflater.from(context);
		this.items = items;
	}
	
	@Override
	public int getCount()
	{
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is just the position, so ids shift when items are added or removed.
		return position;
	}
	
	public void addItem(LineInfo line)
	{
		items.add(line);
	}
	
	public void removeItem(LineInfo line)
	{
		items.remove(line);
	}
	
	/**
	 * 改变线路状态
	 * @param position 线路位置
	 * @param newStatus 新线路状态
	 */
	public void changeLineStatus(int position, String newStatus)
	{
		LineInfo line = items.get(position);
		line.setStatus(newStatus);
	}
	
	/**
	 * The row layout must contain start, end, time, seats and seats_title views; a missing one
	 * leaves that holder field null.
	 */
	protected void findCommonView(View convertView, ViewHolder vh)
	{
		vh.start = (TextView)convertView.findViewById(R.id.start);
		vh.end = (TextView)convertView.findViewById(R.id.end);
		vh.time = (TextView)convertView.findViewById(R.id.time);
		vh.seats = (TextView) convertView.findViewById(R.id.seats);
		vh.seatsTitle = (TextView)convertView.findViewById(R.id.seats_title);
	}
	
	protected void setValueToCommonView(LineInfo line, int threshold, ViewHolder vh)
	{
		// Start is the first waypoint and end the last, so the array needs at least one entry;
		// with exactly one, both show the same place.
		WaypointInfo[] ways = line.getWaypoints();
		
		//起点
		String start = ways[0].getDescription();
		start = PincheTools.wayDesc2Display(start, true, true);
		StringBuffer sb = new StringBuffer();
		// Text longer than threshold keeps threshold-1 characters plus "...": with threshold 11, a
		// 15-character name shows 10 characters and the dots. threshold must be at least 1 for the
		// substring to be valid.
		if(start.length() > threshold)
		{
			sb.append(start.substring(0, threshold - 1)).append("...");
			start = sb.toString();
			// Emptying the buffer lets it be reused for the end text.
			sb.delete(0, sb.length());
		}
		vh.start.setText(start);
		
		//终点
		String end = ways[ways.length - 1].getDescription();
		end = PincheTools.wayDesc2Display(end, true, true);
		if(end.length() > threshold)
		{
			sb.append(end.substring(0, threshold - 1)).append("...");
			end = sb.toString();
			sb.delete(0, sb.length());
		}
		vh.end.setText(end);
		
		//时间
		vh.time.setText(line.getStarttime());
		
		//上班或回家
		String lineType = line.getLineType();
		if("to_work".equals(lineType))
		{
			vh.seatsTitle.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.up)
					, null, null, null);
		}
		else if("to_home".equals(lineType))
		{
			vh.seatsTitle.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.down)
					, null, null, null);
		}
		else
			vh.seatsTitle.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.no)
					, null, null, null);
	}
	
	protected class ViewHolder
	{
		TextView start;
		TextView end;
		TextView time;
		TextView seatsTitle;
		TextView seats;
	}
}
