/*
 * Binds join requests to driver-side rows. It reuses the base adapter's portrait, nickname, seat
 * and route views and adds a title, a join time, and agree and refuse buttons. Each getView call
 * creates fresh click listeners and attaches them to the row's buttons, whether the row is new or
 * recycled. The row position is stored in them only when the join's status is "apply". A click
 * calls the activity's confirm with true for agree or false for refuse, plus that position.
 */
package com.zallavik.pinche.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zallavik.pinche.CarpoolingDriverActivity;
import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.JoinInfo;

import java.util.List;

public class CarpoolingDriverListAdapter extends CarpoolingListAdapter {

	private CarpoolingDriverActivity context;
	/**
	 * Holder of the row bound most recently; getView reassigns it on every call, so it only
	 * describes the row being built in that call.
	 */
	private MyViewHolder vh;

	public CarpoolingDriverListAdapter(CarpoolingDriverActivity mContext,
			List<JoinInfo> items) {
		super(mContext, items);
		this.context = mContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New listeners on each call let every row's buttons carry their own position; one shared
		// pair would make all rows confirm whichever index was set last.
		final OnClick agree = new OnClick();
		final RefuseOnClick refuse = new RefuseOnClick();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.carpooling_driver_item,
					null);

			vh = new MyViewHolder();
			findCommonView(convertView, vh);
			vh.particTitle = (TextView) convertView
					.findViewById(R.id.partic_title);
			vh.time = (TextView) convertView.findViewById(R.id.time);
			vh.agree = (Button) convertView.findViewById(R.id.agree);
			vh.agree.setOnClickListener(agree);
			vh.refuse = (Button) convertView.findViewById(R.id.refuse);
			vh.refuse.setOnClickListener(refuse);

			convertView.setTag(vh);
		} else {
			vh = (MyViewHolder) convertView.getTag();
			// recycled views need the listeners that carry this row's position
			vh.agree.setOnClickListener(agree);
			vh.refuse.setOnClickListener(refuse);
		}
		if (items == null || items.size() == 0) {
			return convertView;
		}
		final JoinInfo joinInfo = items.get(position);
		// The base helper sets the nickname color, so the color chosen below only covers the
		// participant count and its title.
		setValueToCommonView(joinInfo, vh);

		vh.time.setText(joinInfo.getJoinTime());

		String status = joinInfo.getStatus();
		int color;
		if ("active".equals(status)
				|| "apply".equals(status)) {
			color = PincheApp.res.getColor(R.color.font_black);
		} else {
			color = PincheApp.res.getColor(R.color.font_grey);
		}
		vh.partic.setTextColor(color);
		vh.particTitle.setTextColor(color);

		// Only pending applications show the buttons; for other statuses the listeners keep
		// position 0, but the buttons are GONE and receive no clicks.
		if ("apply".equals(status)) {
			agree.setPosition(position);
			refuse.setPosition(position);
			vh.refuse.setVisibility(View.VISIBLE);
			vh.agree.setVisibility(View.VISIBLE);
		} else {
			vh.refuse.setVisibility(View.GONE);
			vh.agree.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Agree handler; position is 0 until setPosition runs, which happens only for "apply" rows.
	 */
	private class OnClick implements View.OnClickListener {

		private int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			context.confirm(true, position);
		}
	}

	/**
	 * Refuse handler; it mirrors OnClick but passes false to confirm.
	 */
	private class RefuseOnClick implements View.OnClickListener {

		private int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			context.confirm(false, position);
		}
	}

	/**
	 * Adds the driver-only views to the shared holder filled by findCommonView.
	 */
	private class MyViewHolder extends ViewHolder {
		TextView particTitle;
		TextView time;
		Button agree;
		Button refuse;
		
	}
}
