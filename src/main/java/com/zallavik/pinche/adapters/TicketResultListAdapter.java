/*
 * Feeds a list view with ticket-check results, one row per JoinInfo showing portrait, nickname,
 * check state and seat count. getView inflates ticket_list_item only when no recycled row is
 * offered, caches its four child views in a ViewHolder stored as the row's tag, then fills them
 * from the item at that position through PincheTools helpers. The list is held by reference, and
 * addItem appends to that same list.
 */
package com.zallavik.pinche.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallavik.pinche.R;
import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.models.JoinInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

// 入场券核对结果列表
public class TicketResultListAdapter extends BaseAdapter {
    /**
     * Backing list shared with the caller; getCount and getItem treat null as empty.
     */
    protected List<JoinInfo> items;
    protected LayoutInflater mInflater;

    /**
     * Holder of the row most recently bound; it is reassigned on every getView call, so it only
     * means something within that call.
     */
    protected ViewHolder vh;

    public TicketResultListAdapter(Context c, List<JoinInfo> items) {
        mInflater = LayoutInflater.from(c);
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
        // The position doubles as the id, so an item's id changes when items are inserted before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ticket_list_item, null);
            vh = new ViewHolder();
            vh.portrait = (CircleImageView) convertView.findViewById(R.id.portrait);
            vh.nick = (TextView) convertView.findViewById(R.id.nick);
            vh.result = (TextView) convertView.findViewById(R.id.ticket_result);
            vh.participants = (TextView) convertView.findViewById(R.id.participants);
            convertView.setTag(vh);
        } else
            vh = (ViewHolder) convertView.getTag();

        // This guard keeps a null or emptied list from being indexed; the row is then returned
        // with whatever it showed before.
        if (items != null && items.size() != 0) {
            final JoinInfo ji = items.get(position);

            // 头像
            PincheTools.handleImage(ji.getPortrait(), ji.getSex(), vh.portrait);
            // 昵称
            PincheTools.handleNickname(ji.getSex(), ji.getNickname(), vh.nick);
            // 核对结果
            vh.result.setText(PincheTools.getChineseState(ji.getStatus()));
            // 加入人数
            vh.participants.setText(String.valueOf(ji.getSeats()));
        }

        return convertView;
    }

    /**
     * Appends to the shared list without notifying observers; the list must be non-null and
     * modifiable.
     */
    public void addItem(JoinInfo ji) {
        items.add(ji);
    }

    protected class ViewHolder {
        CircleImageView portrait;
        TextView nick;
        TextView result;
        TextView participants;
    }
}
