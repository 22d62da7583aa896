/*
 * Binds a passenger's join records to rows that add a five-star rating, a ticket number and a
 * ticket title to the common views of CarpoolingListAdapter. On each getView the holder is either
 * created when the row is inflated or taken from a recycled view's tag. The shared fields are
 * filled through setValueToCommonView, then the stars, ticket text and colors are set from the
 * JoinInfo. changeEvaluation stores an evaluation id on a join in the shared list without
 * refreshing the view.
 */
package com.zallavik.pinche.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.JoinInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.ArrayList;
import java.util.List;

public class CarpoolingPassengerListAdapter extends CarpoolingListAdapter {

	/**
	 * Holder of the row bound most recently; reassigned on every getView call.
	 */
	private MyViewHolder vh;

	public CarpoolingPassengerListAdapter(Context mContext,
			List<JoinInfo> items) {
		super(mContext, items);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.carpooling_passenger_item, null);

			vh = new MyViewHolder();
			findCommonView(convertView, vh);
			// Stars are added in layout order, so index i is star i+1; the lighting loop below
			// depends on this.
			vh.stars = new ArrayList<ImageView>(5);
			vh.stars.add((ImageView) convertView.findViewById(R.id.star1));
			vh.stars.add((ImageView) convertView.findViewById(R.id.star2));
			vh.stars.add((ImageView) convertView.findViewById(R.id.star3));
			vh.stars.add((ImageView) convertView.findViewById(R.id.star4));
			vh.stars.add((ImageView) convertView.findViewById(R.id.star5));
			vh.ticketno = (TextView) convertView.findViewById(R.id.ticket_no);
			vh.ticketTitle = (TextView) convertView
					.findViewById(R.id.ticket_no_title);

			convertView.setTag(vh);
		} else {
			vh = (MyViewHolder) convertView.getTag();
		}
		if (items == null || items.size() == 0) {
			return convertView;
		}

		final JoinInfo joinInfo = items.get(position);
		setValueToCommonView(joinInfo, vh);

		// The grade is rounded before lighting stars: 3.6 becomes 4 and lights the first four. A
		// result outside 1..5 lights no star.
		long grade = Math.round(joinInfo.getGrade());
		// Every star is reset to unlit first because a recycled row may still show the previous
		// item's grade.
		for (ImageView star : vh.stars)
			star.setImageResource(R.drawable.small_star2);
		// The range check keeps get(i) within the five stars; a rounded grade of 7 would otherwise
		// index past the end.
		if (grade > 0 && grade <= 5) {
			for (int i = 0; i < grade; i++) {
				vh.stars.get(i).setImageResource(R.drawable.small_star1);
			}
		}

		// This color covers only the ticket title and number; nickname and route colors come from
		// setValueToCommonView.
		int color;
		String status = joinInfo.getStatus();
		if ("active".equals(status)
				|| "apply".equals(status)) {
			color = PincheApp.res.getColor(R.color.font_black);
		} else {
			color = PincheApp.res.getColor(R.color.font_grey);
		}
		final String ticketTitle;
		// A positive ticket shows its number under the ticket title. Otherwise the title shows the
		// status text instead, with no number.
		if (joinInfo.getTicket() > 0) {
			ticketTitle = PincheApp.res.getString(R.string.ticket_no);
			vh.ticketno.setText(String.valueOf(joinInfo.getTicket()));
		} else {
			// The number is cleared so a recycled row does not keep a previous item's ticket.
			vh.ticketno.setText("");
			ticketTitle = PincheTools
					.getChineseState(joinInfo.getStatus());
		}
		vh.ticketTitle.setText(ticketTitle);
		vh.ticketTitle.setTextColor(color);
		vh.ticketno.setTextColor(color);

		return convertView;
	}

	/**
	 * joinIndex must be within the list; the change is not shown until the caller refreshes the
	 * list view.
	 */
	public void changeEvaluation(int joinIndex, long evaluationId) {
		JoinInfo joinInfo = items.get(joinIndex);
		joinInfo.setEvaluation(evaluationId);
	}

	/**
	 * Holds the five star views in order, plus the ticket number and title.
	 */
	private class MyViewHolder extends ViewHolder {
		List<ImageView> stars;
		TextView ticketno;
		TextView ticketTitle;
	}

}
