/*
 * Passenger-side line list built on LineListAdapter. getView inflates line_list_item_passenger and
 * binds the shared fields through findCommonView, plus its own portrait, five stars, nickname, fee
 * and match-type icon. The route text and direction icon come from setValueToCommonView with an
 * 11-character limit. The rest of the row shows the driver's rounded grade as stars, either a
 * joined label or the free seat count, the cost, and an icon for the recommendation source.
 */
package com.zallavik.pinche.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;
import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.ArrayList;
import java.util.List;

public class PassengerLineListAdapter extends LineListAdapter
{
	/**
	 * Holds only the last bound holder; each row's own holder sits in its view tag.
	 */
	private MyViewHolder vh;
	
	public PassengerLineListAdapter(Context context, List<LineInfo> items)
	{
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.line_list_item_passenger, null);
			vh = new MyViewHolder();
			findCommonView(convertView, vh);
			vh.portrait = (CircleImageView)convertView.findViewById(R.id.portrait);
			
			vh.stars = new ArrayList<ImageView>(5);
			vh.stars.add((ImageView)convertView.findViewById(R.id.star1));
			vh.stars.add((ImageView)convertView.findViewById(R.id.star2));
			vh.stars.add((ImageView)convertView.findViewById(R.id.star3));
			vh.stars.add((ImageView)convertView.findViewById(R.id.star4));
			vh.stars.add((ImageView)convertView.findViewById(R.id.star5));
			
			vh.nick = (TextView)convertView.findViewById(R.id.nick);
			vh.fee = (TextView)convertView.findViewById(R.id.fee);
			vh.matchType = (ImageView)convertView.findViewById(R.id.match_type);
			
			convertView.setTag(vh);
		}
		else
			vh = (MyViewHolder)convertView.getTag();
		
		if(items == null || items.size() == 0) return convertView;
		
		// A 14-character start shows as its first 10 characters plus "...".
		int threshold = 11;// 阈值（11），如果起点或终点字数超过这个值则显示前面的字
	
		LineInfo line = items.get(position);
		
		setValueToCommonView(line, threshold, vh);
		
		//头像
		PincheTools.handleImage(line.getPortrait(), line.getSex(), vh.portrait);
		
		//星级
		long grade = Math.round(line.getGrade());// 取整
		// Rounded grade: 4.6 gives 5 stars. A rounded grade outside 1 to 5 lights no star.
		for(ImageView star : vh.stars)
			star.setImageResource(R.drawable.small_star2);
		if(grade > 0 && grade <= 5)
			for(int i = 0; i < grade; i++)// 显示星星
				vh.stars.get(i).setImageResource(R.drawable.small_star1);
		
		//昵称
		PincheTools.handleNickname(line.getSex(), line.getNickname(), vh.nick);
		
		//参团或者剩余座位数
		if(line.getPartic() > 0)
		{
			vh.seats.setVisibility(View.GONE);
			vh.seatsTitle.setText(PincheApp.res.getString(R.string.has_joined));
		}
		else
		{
			vh.seats.setVisibility(View.VISIBLE);
			vh.seats.setText(String.valueOf(line.getSeats()));
			vh.seatsTitle.setText(PincheApp.res.getString(R.string.seats));
		}
		
		//费用
		vh.fee.setText(String.valueOf(line.getCost()));
		
		//匹配类型
		String matchType = line.getRecommendType();
		// No recommendation type hides the icon; requirement, watch and system each pick their own
		// image.
		if(matchType == null)
			vh.matchType.setVisibility(View.GONE);
		else
		{
			vh.matchType.setVisibility(View.VISIBLE);
			if("requirement".equals(matchType))
				vh.matchType.setImageResource(R.drawable.requirement);
			else if("watch".equals(matchType))
				vh.matchType.setImageResource(R.drawable.watch);
			else if("system".equals(matchType))
				vh.matchType.setImageResource(R.drawable.recommend);
		}
		
		return convertView;
	}
	
	/**
	 * Extends the base holder so findCommonView and setValueToCommonView can fill its shared
	 * fields.
	 */
	private class MyViewHolder extends ViewHolder
	{
		CircleImageView portrait;
		List<ImageView> stars;
		TextView nick;
		TextView fee;
		ImageView matchType;
	}
}
