/*
 * Shows evaluations; each row has a portrait, nickname, five-star grade and description text.
 * getView creates the holder when a row is inflated or reuses the one in the recycled view's tag,
 * then binds the item at that position. addItem, removeItem and removeAll change the caller's list
 * directly without notifying, so the caller must call notifyDataSetChanged afterwards.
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
import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.models.EvaluationInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.ArrayList;
import java.util.List;

public class EvaluationListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Holder of the row bound most recently; reassigned on every getView call.
	 */
	private ViewHolder vh;
	private List<EvaluationInfo> items;

	public EvaluationListAdapter(Context mContext, List<EvaluationInfo> items) {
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
			convertView = mInflater.inflate(R.layout.evaluation_list_item, null);

			vh = new ViewHolder();
			vh.portrait = (CircleImageView) convertView
					.findViewById(R.id.portrait);
			vh.nick = (TextView) convertView.findViewById(R.id.nick);
			// Score views are added in layout order, so index i is star i+1 when lighting them
			// below.
			vh.scores = new ArrayList<ImageView>(5);
			vh.scores.add((ImageView) convertView.findViewById(R.id.score1));
			vh.scores.add((ImageView) convertView.findViewById(R.id.score2));
			vh.scores.add((ImageView) convertView.findViewById(R.id.score3));
			vh.scores.add((ImageView) convertView.findViewById(R.id.score4));
			vh.scores.add((ImageView) convertView.findViewById(R.id.score5));
			vh.content = (TextView) convertView.findViewById(R.id.content);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (items == null || items.size() == 0) {
			return convertView;
		}

		EvaluationInfo evaluationInfo = items.get(position);

		PincheTools.handleImage(evaluationInfo.getPortrait(),
				evaluationInfo.getSex(), vh.portrait);
		PincheTools.handleNickname(evaluationInfo.getSex(),
				evaluationInfo.getNickname(), vh.nick);

		// Math.round rounds half up, so 2.5 lights three stars. Every star is first switched off,
		// since the row may be recycled, so a grade that rounds to 0 or above 5 lights none.
		long grade = Math.round(evaluationInfo.getGrade());
		for (ImageView star : vh.scores) {
			star.setImageResource(R.drawable.star2);
		}
		// The range check keeps get(i) within the five stars; a rounded grade of 7 would otherwise
		// index past the end.
		if (grade > 0 && grade <= 5) {
			for (int i = 0; i < grade; i++) {
				vh.scores.get(i).setImageResource(R.drawable.star1);
			}
		}

		vh.content.setText(evaluationInfo.getDescription());
		return convertView;
	}

	/**
	 * Throws NullPointerException if the adapter was built with a null list.
	 */
	public void addItem(EvaluationInfo evaluation) {
		items.add(evaluation);
	}

	public void removeItem(EvaluationInfo evaluation) {
		// Removes the first element equal to the argument by its equals method; does nothing if
		// none matches.
		items.remove(evaluation);
	}

	public void removeAll() {
		// Because the list is held by reference, this also empties the list the caller passed in.
		items.clear();
	}

	/**
	 * Cached views of one evaluation row, stored as the row's tag.
	 */
	protected class ViewHolder {
		CircleImageView portrait;
		TextView nick;
		List<ImageView> scores;
		TextView content;

	}
}
