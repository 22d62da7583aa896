/*
 * Lists the user's own demand lines. Each row shows the start and end waypoint text, shortened
 * past 22 characters, and the seat count under the participants title. That title carries an up,
 * down or neutral icon by line type. The row also shows the start time and the status in Chinese
 * via PincheTools. Active lines use black text with the normal start and end icons; every other
 * status uses grey text and the alternate icons.
 */
package com.zallavik.pinche.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.models.WaypointInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

public class MyDemandListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<LineInfo> items;
	/**
	 * Holds only the last bound holder; each row keeps its own in its view tag.
	 */
	private ViewHolder vh;
	
	public MyDemandListAdapter(Context context, List<LineInfo> items)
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
		// Changes the LineInfo object itself; the new state appears when the row is next drawn.
		line.setStatus(newStatus);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.my_demand_list_item, null);
			vh = new ViewHolder();
			vh.start = (TextView)convertView.findViewById(R.id.start);
			vh.end = (TextView)convertView.findViewById(R.id.end);
			vh.particTitle = (TextView)convertView.findViewById(R.id.partic_title);
			vh.partic = (TextView)convertView.findViewById(R.id.participants);
			vh.time = (TextView)convertView.findViewById(R.id.time);
			vh.state = (TextView)convertView.findViewById(R.id.state);
			convertView.setTag(vh);
		}
		else
			vh = (ViewHolder)convertView.getTag();
		
		// An empty list leaves the new or recycled row unfilled.
		if(items == null || items.size() == 0) return convertView;
		
		// With 22, a 30-character start shows its first 21 characters followed by "...".
		int threshold = 22;// 阈值（22），如果起点或终点字数超过这个值则显示前面的字
	
		LineInfo line = items.get(position);
		// The first and last entries are read, so a line needs at least one waypoint.
		WaypointInfo[] ways = line.getWaypoints();
		
		//起点
		String start = ways[0].getDescription();
		start = PincheTools.wayDesc2Display(start, true, true);
		StringBuffer sb = new StringBuffer();
		if(start.length() > threshold)
		{
			sb.append(start.substring(0, threshold - 1)).append("...");
			start = sb.toString();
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
		
		//同乘人数
		vh.partic.setText(String.valueOf(line.getSeats()));
		
		//上班或回家
		String lineType = line.getLineType();
		// Any type other than to_work or to_home, including null, gets the neutral icon.
		if("to_work".equals(lineType))
		{
			vh.particTitle.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.up)
					, null, null, null);
		}
		else if("to_home".equals(lineType))
		{
			vh.particTitle.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.down)
					, null, null, null);
		}
		else
			vh.particTitle.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.no)
					, null, null, null);
		
		//时间
		vh.time.setText(line.getStarttime());
		
		//状态
		String status = line.getStatus();
		vh.state.setText(PincheTools.getChineseState(status));
		// Both branches set the colour and both icons, so a recycled row never keeps the previous
		// line's look.
		int color = 0;
		// Only the exact "active" string counts; null or any other status takes the grey branch.
		if("active".equals(status))
		{
			color = PincheApp.res.getColor(R.color.font_black);
			
			vh.start.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.start)
					, null, null, null);
			vh.end.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.end)
					, null, null, null);
		}
		else
		{
			color = PincheApp.res.getColor(R.color.font_grey);
			
			vh.start.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.start1)
					, null, null, null);
			vh.end.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.end1)
					, null, null, null);
		}
		vh.start.setTextColor(color);
		vh.end.setTextColor(color);
		
		return convertView;
	}
	
	protected class ViewHolder
	{
		TextView start;
		TextView end;
		TextView particTitle;
		TextView partic;
		TextView time;
		TextView state;
	}
}
