/*
 * Binds a driver's lines to rows that extend LineListAdapter's common views with a text of
 * intermediate waypoints and a status label. Each getView fills the common views through
 * setValueToCommonView, then lists the waypoints between the first and the last. It then chooses
 * whether to show participants or free seats. Finally, "active" lines get black text with the
 * normal start and end icons, and all other lines get grey text with the alternate icons.
 */
package com.zallavik.pinche.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.models.WaypointInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

public class DriverLineListAdapter extends LineListAdapter {

	/**
	 * Holder of the row bound most recently; reassigned on every getView call.
	 */
	private MyViewHolder vh;

	public DriverLineListAdapter(Context mContext, List<LineInfo> items) {
		super(mContext, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.line_list_item_driver,
					null);

			vh = new MyViewHolder();
			findCommonView(convertView, vh);
			vh.way = (TextView) convertView.findViewById(R.id.way);
			vh.state = (TextView) convertView.findViewById(R.id.state);

			convertView.setTag(vh);
		} else {
			vh = (MyViewHolder) convertView.getTag();
		}
		if (items == null || items.size() == 0) {
			return convertView;
		}
		LineInfo lineInfo = items.get(position);

		setValueToCommonView(lineInfo, 22, vh);

		WaypointInfo[] ways = lineInfo.getWaypoints();
		StringBuffer sb = new StringBuffer();
		// Only waypoints strictly between the first and last are listed. Four waypoints A, B, C, D
		// give len 3, so i runs 1 to 2 and the text is B, a comma, then C; the comma follows only
		// B because i < len - 1 holds for 1 but not for 2. With fewer than two waypoints the loop
		// never runs and an empty, visible text is shown.
		if (ways.length != 2) {
			vh.way.setVisibility(View.VISIBLE);
			String w;
			int len = ways.length - 1;
			for (int i = 1; i < len; i++) {
				w = PincheTools.wayDesc2Display(ways[i].getDescription(), true,
						true);
				sb.append(w);
				if (i < len - 1) {
					sb.append(PincheApp.res.getString(R.string.comma));
				}
			}
			vh.way.setText(sb.toString());
		} else {
			vh.way.setVisibility(View.GONE);
		}

		String patiticiantTitle;
		// With 4 original seats and 1 left, 3 participants appear under the participants title. If
		// nobody has joined (4 - 4 = 0), the 4 free seats appear under the seats title instead.
		int participants = lineInfo.getOriginalSeats() - lineInfo.getSeats();
		if (participants > 0) {
			patiticiantTitle = PincheApp.res.getString(R.string.participants);
		} else {
			participants = lineInfo.getSeats();
			patiticiantTitle = PincheApp.res.getString(R.string.seats);
		}
		vh.seats.setText(String.valueOf(participants));
		vh.seatsTitle.setText(patiticiantTitle);

		vh.state.setText(PincheTools.getChineseState(lineInfo.getStatus()));

		int color;
		// Only "active" counts as current here, unlike the carpooling adapters, which also treat
		// "apply" as current.
		if ("active".equals(lineInfo.getStatus())) {
			color = PincheApp.res.getColor(R.color.font_black);
			vh.start.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.start), null, null,
					null);
			vh.end.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.end), null, null, null);
		} else {
			color = PincheApp.res.getColor(R.color.font_grey);
			vh.start.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.start1), null, null,
					null);
			vh.end.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.end1), null, null,
					null);
		}
		vh.start.setTextColor(color);
		vh.end.setTextColor(color);

		return convertView;
	}

	/**
	 * Adds the waypoint text and status label to the holder filled by findCommonView.
	 */
	private class MyViewHolder extends ViewHolder {
		TextView way;
		TextView state;
	}
}
