/*
 * Lists prompt ring choices by title and shows the ditch mark on each row whose uri equals curUri.
 * setCurUri changes the uri that rows are compared with; a row picks it up the next time getView
 * draws it.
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
import com.zallavik.pinche.models.PromptRingInfo;

import java.util.List;

public class PromptRingListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<PromptRingInfo> items;
	private ViewHolder vh;
	/**
	 * The uri compared with each ring's getUri. equals is called on the ring's uri, so a null
	 * curUri marks no row.
	 */
	private String curUri;
	
	public PromptRingListAdapter(Context context, List<PromptRingInfo> items
			, String curUri)
	{
		mInflater = LayoutInflater.from(context);
		this.items = items;
		this.curUri = curUri;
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

	public void setCurUri(String curUri)
	{
		this.curUri = curUri;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.prompt_ring_set_list_item
					, null);
			vh = new ViewHolder();
			vh.title = (TextView)convertView.findViewById(R.id.title);
			vh.ditch = (ImageView)convertView.findViewById(R.id.ditch);
			convertView.setTag(vh);
		}
		else
			vh = (ViewHolder)convertView.getTag();
		
		// An empty list leaves the row unfilled.
		if(items == null || items.size() == 0) return convertView;
		
		PromptRingInfo ring = items.get(position);
	
		vh.title.setText(ring.getTitle());
		
		// Visibility is set both ways so a recycled row loses a mark left by an earlier ring.
		if(ring.getUri().equals(curUri))
			vh.ditch.setVisibility(View.VISIBLE);
		else
			vh.ditch.setVisibility(View.GONE);
		
		return convertView;
	}
	
	protected class ViewHolder
	{
		TextView title;
		ImageView ditch;
	}
}
