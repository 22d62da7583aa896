/*
 * Shows Baidu map keyword suggestions: each row gets the suggestion key as the address and "city
 * district" below it. setItems replaces the list. clear empties the list object itself, including
 * a list the caller passed in.
 */
package com.zallavik.pinche.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.zallavik.pinche.R;

import java.util.List;

/**
 * 
 * <b> 关键字搜索提示列表适配器 </b>
 */
public class SuggestionListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<SuggestionInfo> items;
	private ViewHolder vh;
	
	public SuggestionListAdapter(Context context, List<SuggestionInfo> items)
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
	
	/**
	 * Only swaps the reference and does not notify the list view.
	 */
	public void setItems(List<SuggestionInfo> items)
	{
		this.items = items;
	}
	
	public void clear()
	{
		if(items != null)
			items.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.suggestion_list_item, null);
			vh = new ViewHolder();
			vh.address = (TextView)convertView.findViewById(R.id.address);
			vh.cityDistrict = (TextView)convertView.findViewById(R.id.city_district);
			convertView.setTag(vh);
		}
		else
			vh = (ViewHolder)convertView.getTag();
		
		// With no items the row is returned unfilled.
		if(items == null || items.size() == 0) return convertView;
	
		SuggestionInfo info = items.get(position);
		vh.address.setText(info.key);
		
		StringBuffer sb = new StringBuffer();
		// A single space joins the two fields, so city "A" and district "B" show as "A B"; a null
		// field is appended as "null".
		sb.append(info.city).append(" ").append(info.district);
		vh.cityDistrict.setText(sb.toString());
		return convertView;
	}
	
	private class ViewHolder
	{
		TextView address;
		TextView cityDistrict;
	}
}
