/*
 * Shows companies with a logo, name and line description, plus a phone icon that dials the
 * company's mobile number. getView fills a holder when a row is inflated or reuses the tagged one.
 * Each time, it attaches a new OnClick to the phone icon and, after binding, records the row
 * position in it. When tapped, OnClick looks up the company at that position and starts an
 * ACTION_CALL intent with a tel: URI.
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
import com.zallavik.pinche.models.CompanyInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

public class CompanyListAdapter extends BaseAdapter {

	/**
	 * Kept to start the call activity from the click handler.
	 */
	private Context context;
	private LayoutInflater mInflater;
	private ViewHolder vh;
	private List<CompanyInfo> items;

	public CompanyListAdapter(Context mContext, List<CompanyInfo> items) {
		super();
		mInflater = LayoutInflater.from(mContext);
		this.items = items;
		context = mContext;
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
			convertView = mInflater.inflate(R.layout.company_list_item, null);

			vh = new ViewHolder();
			vh.logo = (CircleImageView) convertView.findViewById(R.id.logo);
			vh.tel = (ImageView) convertView.findViewById(R.id.tel);
			vh.tel.setOnClickListener(listener);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.lineDesc = (TextView) convertView.findViewById(R.id.line_desc);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			// recycled views need the listener that carries this row's position
			vh.tel.setOnClickListener(listener);
		}
		if (items == null || items.size() == 0) {
			return convertView;
		}

		final CompanyInfo companyInfo = items.get(position);

		PincheTools.handleImage(companyInfo.getLogo(), vh.logo);

		vh.name.setText(companyInfo.getName());
		vh.lineDesc.setText(companyInfo.getLineDesc());

		// The position is set only after the empty-list return, so with no items the listener
		// keeps position 0.
		listener.setPosition(position);

		return convertView;
	}

	/**
	 * Cached views of one row, stored as the row's tag.
	 */
	private class ViewHolder {
		CircleImageView logo;
		TextView name;
		TextView lineDesc;
		ImageView tel;
	}

	private class OnClick implements View.OnClickListener {

		private int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The company is looked up when the icon is tapped, not when the row is bound, so it
			// reflects the list's contents at click time.
			CompanyInfo companyInfo = items.get(position);
			// ACTION_CALL places the call directly instead of opening the dialer; Android requires
			// the CALL_PHONE permission for it.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + companyInfo.getMobile()));
			context.startActivity(intent);
		}
	}
}
