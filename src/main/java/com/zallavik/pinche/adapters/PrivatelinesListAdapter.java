/*
 * Binds a list of PrivatelineInfo to rows of privateline_list_item, each showing the line's
 * picture and name. getView inflates a row only when no recycled view is given. It caches the
 * row's two child views in a ViewHolder kept as the row's tag, then fills them from the item at
 * the row's position, passing the picture to PincheTools.handleImage.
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
import com.zallavik.pinche.models.PrivatelineInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

/**
 * Private (company) lines: picture and name of each.
 */
public class PrivatelinesListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ViewHolder vh;
	/**
	 * Held by reference rather than copied, so changes to the caller's list show once
	 * notifyDataSetChanged is called.
	 */
	private List<PrivatelineInfo> items;

	public PrivatelinesListAdapter(Context mContext, List<PrivatelineInfo> items) {
		super();
		mInflater = LayoutInflater.from(mContext);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when items before it are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.privateline_list_item, null);

			vh = new ViewHolder();
			vh.picture = (ImageView) convertView.findViewById(R.id.picture);
			vh.name = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (items == null || items.size() == 0) {
			return convertView;
		}

		PrivatelineInfo info = items.get(position);

		PincheTools.handleImage(info.getPicture(), vh.picture);
		vh.name.setText(info.getName());

		return convertView;
	}

	private class ViewHolder {
		ImageView picture;
		TextView name;
	}
}
