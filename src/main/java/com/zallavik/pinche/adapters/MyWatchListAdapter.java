/*
 * Shows the drivers the user watches: portrait and nickname via PincheTools, up to five lit stars
 * from the rounded grade, and an active-lines marker. getView inflates my_watch_list_item only
 * when no recycled view is given and caches its views, including the five star images in order, in
 * a ViewHolder tag. Each call then refills those views from the WatchDriverInfo at that position.
 */
package com.zallavik.pinche.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavik.pinche.R;
import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.models.WatchDriverInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.ArrayList;
import java.util.List;

public class MyWatchListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<WatchDriverInfo> items;
	/**
	 * Holds only the last bound holder; rows keep their own in the view tag.
	 */
	private ViewHolder vh;
	
	public MyWatchListAdapter(Context context, List<WatchDriverInfo> items)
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
	
	public void addItem(WatchDriverInfo driver)
	{
		items.add(driver);
	}
	
	public void removeItem(WatchDriverInfo driver)
	{
		items.remove(driver);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.my_watch_list_item, null);
			vh = new ViewHolder();
			
			vh.portrait = (CircleImageView)convertView.findViewById(R.id.portrait);
			vh.hasActiveLines = (TextView)convertView.findViewById(R.id.has_active_lines);
			vh.nick = (TextView)convertView.findViewById(R.id.nick);
			
			// The list order star1 to star5 is what the lighting loop indexes, so stars.get(i) is
			// star number i+1.
			vh.stars = new ArrayList<ImageView>(5);
			vh.stars.add((ImageView)convertView.findViewById(R.id.star1));
			vh.stars.add((ImageView)convertView.findViewById(R.id.star2));
			vh.stars.add((ImageView)convertView.findViewById(R.id.star3));
			vh.stars.add((ImageView)convertView.findViewById(R.id.star4));
			vh.stars.add((ImageView)convertView.findViewById(R.id.star5));
			
			convertView.setTag(vh);
		}
		else
			vh = (ViewHolder)convertView.getTag();
		
		// An empty list returns the row as it is.
		if(items == null || items.size() == 0) return convertView;
	
		WatchDriverInfo driver = items.get(position);
		
		PincheTools.handleImage(driver.getPortrait()
				, driver.getSex(), vh.portrait);// 设置头像
		
		// 设置昵称
		PincheTools.handleNickname(driver.getSex(), driver.getNickname()
				, vh.nick);
		
		// The grade is rounded to whole stars: 3.5 gives 4 and 2.4 gives 2. A rounded grade
		// outside 1 to 5 lights no star.
		long grade = Math.round(driver.getGrade());// 取整
		// Every star is reset to the unlit image first, because a recycled row still shows the
		// previous driver's stars.
		for(ImageView star : vh.stars)
			star.setImageResource(R.drawable.small_star2);
		if(grade > 0 && grade <= 5)
			for(int i = 0; i < grade; i++)// 显示星星
				vh.stars.get(i).setImageResource(R.drawable.small_star1);
		
		// Both states are set explicitly so a recycled row does not keep the marker from an
		// earlier driver.
		if(driver.isHasActiveLines())
			vh.hasActiveLines.setVisibility(View.VISIBLE);
		else
			vh.hasActiveLines.setVisibility(View.GONE);
		
		return convertView;
	}
	
	protected class ViewHolder
	{
		CircleImageView portrait;
		TextView hasActiveLines;
		TextView nick;
		List<ImageView> stars;
	}
}
