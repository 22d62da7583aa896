package com.zallavik.pinche.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavik.pinche.R;
import com.zallavik.pinche.models.WaypointInfo;

import java.util.ArrayList;

/**
 * Waypoints of a line, one description per row. When editable, each row has a delete button that
 * removes it from the list.
 */
public class WaypointSetListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ViewHolder vh;
	private ArrayList<WaypointInfo> items;
	private boolean editable;

	public WaypointSetListAdapter(Context mContext, ArrayList<WaypointInfo> items, boolean editable) {
		super();
		mInflater = LayoutInflater.from(mContext);
		this.items = items;
		this.editable = editable;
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
		return position;
	}

	public ArrayList<WaypointInfo> getItems() {
		return items;
	}

	/**
	 * Appends to the held list. The list redraws only after notifyDataSetChanged.
	 */
	public void addItem(WaypointInfo item) {
		items.add(item);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.waypoint_set_list_item, null);

			vh = new ViewHolder();
			vh.waypoint = (TextView) convertView.findViewById(R.id.waypoint);
			vh.delete = (ImageView) convertView.findViewById(R.id.delete);
			vh.delete.setVisibility(editable ? View.VISIBLE : View.GONE);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (items == null || items.size() == 0) {
			return convertView;
		}

		vh.waypoint.setText(items.get(position).getDescription());
		if (editable) {
			// Set on every call, so a recycled row removes its current position.
			vh.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					items.remove(position);
					notifyDataSetChanged();
				}
			});
		}

		return convertView;
	}

	private class ViewHolder {
		TextView waypoint;
		ImageView delete;
	}
}
