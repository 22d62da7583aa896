/*
 * Lists the joins of a line with a portrait, nickname, seat count and a phone icon that calls the
 * participant. getView creates a new OnClick on each call and attaches it to the phone icon,
 * whether the row is new or recycled. It sets the position in OnClick after binding. When tapped,
 * OnClick takes the JoinInfo at that position and starts ACTION_CALL with a tel: URI built from
 * its mobile number.
 */
package com.zallavik.pinche.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavik.pinche.R;
import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.models.JoinInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

public class LineCancelListAdapter extends BaseAdapter {

	/**
	 * Kept to start the call activity from the click handler.
	 */
	private Context context;
	private LayoutInflater mInflater;
	private ViewHolder vh;
	private List<JoinInfo> items;

	public LineCancelListAdapter(Context mContext, List<JoinInfo> items) {
		super();
		mInflater = LayoutInflater.from(mContext);
		this.items = items;
		this.context = mContext;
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
		// A new listener on each call lets every row's phone icon carry its own position.
		final OnClick listener = new OnClick();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.line_cancel_ist_item, null);

			vh = new ViewHolder();
			vh.portrait = (CircleImageView) convertView
					.findViewById(R.id.portrait);
			vh.tel = (ImageView) convertView.findViewById(R.id.tel);
			vh.nick = (TextView) convertView.findViewById(R.id.nick);
			vh.participants = (TextView) convertView
					.findViewById(R.id.participants);

			vh.tel.setOnClickListener(listener);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			// recycled views need the listener that carries this row's position
			vh.tel.setOnClickListener(listener);
		}
		if (items == null || items.size() == 0) {
			return convertView;
		}

		final JoinInfo joinInfo = items.get(position);

		PincheTools.handleImage(joinInfo.getPortrait(), joinInfo.getSex(),
				vh.portrait);
		PincheTools.handleNickname(joinInfo.getSex(), joinInfo.getNickname(),
				vh.nick);

		vh.participants.setText(String.valueOf(joinInfo.getSeats()));

		// Set after the empty-list return, so with no items the listener keeps position 0.
		listener.setPosition(position);

		return convertView;
	}

	private class OnClick implements View.OnClickListener {

		private int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The join is looked up at tap time, so it reflects the list's contents when the icon
			// is pressed.
			JoinInfo joinInfo = items.get(position);
			// ACTION_CALL places the call directly; Android requires the CALL_PHONE permission for
			// it.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + joinInfo.getMobile()));
			context.startActivity(intent);
		}
	}

	/**
	 * Cached views of one row, stored as the row's tag.
	 */
	protected class ViewHolder {
		CircleImageView portrait;
		TextView nick;
		TextView participants;
		ImageView tel;

	}
}
