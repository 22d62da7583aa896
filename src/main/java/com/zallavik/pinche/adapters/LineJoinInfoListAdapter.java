/*
 * Read-only list of the joins on a line, with no click handling. Each row shows a portrait,
 * nickname, seat count and a status label from PincheTools.getChineseState. getView creates or
 * reuses the holder, then binds the item at that position. The nickname is black only for "active"
 * joins and grey for every other status, including null.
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
import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.models.JoinInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

public class LineJoinInfoListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Holder of the row bound most recently; reassigned on every getView call.
	 */
	private ViewHolder vh;
	private List<JoinInfo> items;

	public LineJoinInfoListAdapter(Context mContext, List<JoinInfo> items) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.line_join_info_list_item,
					null);

			vh = new ViewHolder();
			vh.portrait = (CircleImageView) convertView
					.findViewById(R.id.portrait);
			vh.nick = (TextView) convertView.findViewById(R.id.nick);
			vh.participants = (TextView) convertView
					.findViewById(R.id.participants);
			vh.state = (TextView) convertView.findViewById(R.id.state);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (items == null || items.size() == 0) {
			return convertView;
		}

		JoinInfo joinInfo = items.get(position);

		PincheTools.handleImage(joinInfo.getPortrait(), joinInfo.getSex(),
				vh.portrait);
		PincheTools.handleNickname(joinInfo.getSex(), joinInfo.getNickname(),
				vh.nick);
		int color;
		// The literal comes first so a null status takes the grey branch instead of throwing.
		if ("active".equals(joinInfo.getStatus())) {
			color = PincheApp.res.getColor(R.color.font_black);
		} else {
			color = PincheApp.res.getColor(R.color.font_grey);
		}
		// Only the nickname color depends on status; the seat count and status label keep their
		// layout colors.
		vh.nick.setTextColor(color);

		vh.participants.setText(String.valueOf(joinInfo.getSeats()));
		vh.state.setText(PincheTools.getChineseState(joinInfo.getStatus()));
		return convertView;
	}

	/**
	 * Cached views of one row, stored as the row's tag.
	 */
	protected class ViewHolder {
		CircleImageView portrait;
		TextView nick;
		TextView state;
		TextView participants;
	}
}
