/*
 * Abstract list adapter over JoinInfo records; subclasses supply getView. It gives count and item
 * lookup that treat a null list as empty, and mutators that change the shared list in place.
 * Subclasses call two helpers in order: findCommonView fills a ViewHolder from a newly inflated
 * row, and setValueToCommonView writes one join's portrait, nickname, route ends and seat count
 * into it. Status "active" or "apply" selects black text with the start and end icons. Any other
 * status, including null, selects grey text with the alternate icons.
 */
package com.zallavik.pinche.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;
import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.models.JoinInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

public abstract class CarpoolingListAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	/**
	 * The caller's list is held by reference, and the mutators below do not call
	 * notifyDataSetChanged, so the caller must refresh the list view after changing it.
	 */
	protected List<JoinInfo> items;

	public CarpoolingListAdapter(Context mContext, List<JoinInfo> items) {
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
		// The id is just the position, so ids shift when items are added or removed.
		return position;
	}

	public void addItem(JoinInfo joinInfo) {
		// Throws NullPointerException if the adapter was built with a null list, even though
		// getCount treats null as empty.
		items.add(joinInfo);
	}

	public void removeItem(JoinInfo joinInfo) {
		// Removes the first element equal to joinInfo by its equals method; does nothing if none
		// matches.
		items.remove(joinInfo);
	}

	public void changeJoinStatus(int index, String status) {
		// index must be within the list, or get throws IndexOutOfBoundsException.
		JoinInfo join = items.get(index);
		join.setStatus(status);
	}

	/**
	 * The row layout must contain all five ids; findViewById returns null for a missing one, and
	 * setValueToCommonView would then throw.
	 */
	protected void findCommonView(View convertView, ViewHolder viewHolder) {
		viewHolder.portrait = (CircleImageView) convertView
				.findViewById(R.id.portrait);
		viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
		viewHolder.partic = (TextView) convertView
				.findViewById(R.id.participants);
		viewHolder.start = (TextView) convertView.findViewById(R.id.start);
		viewHolder.end = (TextView) convertView.findViewById(R.id.end);
	}

	protected void setValueToCommonView(JoinInfo joinInfo, ViewHolder viewHolder) {
		PincheTools.handleImage(joinInfo.getPortrait(), joinInfo.getSex(),
				viewHolder.portrait);
		PincheTools.handleNickname(joinInfo.getSex(), joinInfo.getNickname(),
				viewHolder.nick);
		viewHolder.start.setText(PincheTools.wayDesc2Display(
				joinInfo.getStart(), true, true));
		viewHolder.end.setText(PincheTools.wayDesc2Display(joinInfo.getEnd(),
				true, true));
		// The seat count is shown as a bare number, so 2 seats becomes "2".
		viewHolder.partic.setText(String.valueOf(joinInfo.getSeats()));

		String status = joinInfo.getStatus();
		int color;
		// The literal comes first so a null status falls to the grey branch instead of throwing.
		if ("active".equals(status)
				|| "apply".equals(status)) {
			viewHolder.start.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.start), null, null,
					null);
			viewHolder.end.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.end), null, null, null);
			color = PincheApp.res.getColor(R.color.font_black);
		} else {
			viewHolder.start.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.start1), null, null,
					null);
			viewHolder.end.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.end1), null, null,
					null);
			color = PincheApp.res.getColor(R.color.font_grey);
		}
		viewHolder.end.setTextColor(color);
		viewHolder.start.setTextColor(color);
		viewHolder.nick.setTextColor(color);

	}

	/**
	 * Base holder with package-visible fields, so subclass holders extend it and the helpers above
	 * can fill it.
	 */
	protected class ViewHolder {
		CircleImageView portrait;
		TextView nick;
		TextView partic;
		TextView start;
		TextView end;

	}
}
