/*
 * Shows notification rows for MessageActivity: portrait, nickname, title and content built from
 * each NotifyInfo, and the time without its seconds. A row whose frequency is "many" gets a
 * continue-join button for 24 hours after the notice time. Once that window has passed, the
 * frequency is cleared in NotifyDBHelper and the button is hidden. A click goes through the inner
 * OnClick listener, which looks up the item by its stored position and calls MessageActivity.join
 * with the item's line and that position.
 */
package com.zallavik.pinche.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zallavik.pinche.MessageActivity;
import com.zallavik.pinche.R;
import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.dbhelper.NotifyDBHelper;
import com.zallavik.pinche.models.NotifyInfo;
import com.zallavik.pinche.util.DateUtil;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

public class MessageListAdapter extends BaseAdapter
{
	private MessageActivity context;
	private LayoutInflater mInflater;
	private List<NotifyInfo> items;
	/**
	 * Holds only the most recently bound holder; each row's own holder lives in its view tag.
	 */
	private ViewHolder vh;
	
	public MessageListAdapter(MessageActivity context, List<NotifyInfo> items)
	{
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A new listener on each call. It is attached when a row is inflated or when the button is
		// shown, and its position is set only in the second case.
		OnClick onClick = new OnClick();
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.message_list_item, null);
			vh = new ViewHolder();
			vh.portrait = (CircleImageView)convertView.findViewById(R.id.portrait);
			vh.nick = (TextView)convertView.findViewById(R.id.nick);
			vh.msgTitle = (TextView)convertView.findViewById(R.id.msg_title);
			vh.time = (TextView)convertView.findViewById(R.id.time);
			vh.msgContent = (TextView)convertView.findViewById(R.id.msg_content);
			vh.continueJoin = (Button)convertView.findViewById(R.id.continue_join);
			vh.continueJoin.setOnClickListener(onClick);
			convertView.setTag(vh);
		}
		else
			vh = (ViewHolder)convertView.getTag();
		
		// With no items the row is returned without being filled.
		if(items == null || items.size() == 0) return convertView;
		
		NotifyInfo notify = items.get(position);
		String[] titleAndContent = PincheTools.getTitleAndContent(notify);// 获取标题和内容
		
		PincheTools.handleImage(notify.getPortrait(), notify.getSex(), vh.portrait);// 处理头像
		vh.nick.setText(notify.getNickname());
		vh.msgTitle.setText(titleAndContent[0]);
		String time = notify.getTime();
		// Cuts at the last colon, so text in "yyyy-MM-dd HH:mm:ss" form shows as "yyyy-MM-dd
		// HH:mm".
		int index = time.lastIndexOf(":");
		vh.time.setText(time.substring(0, index));
		vh.msgContent.setText(titleAndContent[1]);
		
		// "继续搭乘"按钮的显示预处理
		// 当"frequency"为"many"时显示"继续搭乘"按钮，此按钮在24小时内有效
		String frequency = notify.getFrequency();
		if("many".equals(frequency))
		{
			long timeL = DateUtil.strdateToLongdate(time,
					"yyyy-MM-dd HH:mm:ss");
			// 86,400,000 ms is 24 hours: a notice 25 hours old parses to a time before curTimeL
			// and takes the expiry branch.
			long curTimeL = System.currentTimeMillis() - 86400000;
			if(timeL < curTimeL)// 超过24小时，此按钮失效，并且将"frequency"的值置空
			{
				NotifyDBHelper dbHelper = NotifyDBHelper.getInstance();
				// Only the stored record is cleared here; the in-memory NotifyInfo keeps "many",
				// so this check runs again on each redraw of the row.
				dbHelper.updateFrequency(notify.getId()
						, null);
				vh.continueJoin.setVisibility(View.GONE);
			}
			else
			{
				onClick.setPosition(position);
				vh.continueJoin.setOnClickListener(onClick);
				vh.continueJoin.setVisibility(View.VISIBLE);
			}
		}
		else
			vh.continueJoin.setVisibility(View.GONE);
		
		return convertView;
	}
	
	public void addItem(NotifyInfo notify)
	{
		items.add(notify);
	}
	
	public void removeItem(NotifyInfo notify)
	{
		items.remove(notify);
	}
	
	/**
	 * 清空列表中的所有消息
	 */
	public void removeAll()
	{
		items.clear();
	}
	
	/**
	 * 将某一项的"frequency"的值置空
	 * @param position 指定项在列表中的位置（索引）
	 * @param frequency 未使用
	 */
	public void changeFrequency(int position, String frequency)
	{
		NotifyInfo notify = items.get(position);
		// Setting "" makes the "many" check in getView fail, so the button is hidden the next time
		// the row is drawn.
		notify.setFrequency("");
	}
	
	private class OnClick implements OnClickListener
	{
		private int position;
		
		public void setPosition(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			// Reads items at click time, so the stored position must still point at the same
			// notice.
			NotifyInfo notify = items.get(position);
			long line = notify.getLine();
			context.join(line, position);// 搭乘
		}
		
	}
	
	protected class ViewHolder
	{
		CircleImageView portrait;
		TextView nick;
		TextView msgTitle;
		TextView time;
		TextView msgContent;
		Button continueJoin;
	}
}
