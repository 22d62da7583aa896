/*
 * Lists passengers' join requests on the driver's lines, page by page, and lets the driver agree
 * to or refuse each one. queryData fetches a page on a worker thread, starting at the inherited
 * offset, and posts it to the handler as message 1. The handler builds the adapter from the first
 * non-empty page and appends later pages. confirm, called from a row's button, records the row in
 * position and sends the agree or refuse request. The handler's message 2 or 3 then sets that row
 * to "active" or "refuse".
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallavik.pinche.adapters.CarpoolingDriverListAdapter;
import com.zallavik.pinche.businesshandler.DriverConfirmHandler;
import com.zallavik.pinche.businesshandler.DriverRefuseHandler;
import com.zallavik.pinche.businesshandler.QueryJoinInfosHandler;
import com.zallavik.pinche.businesshandler.result.BaseResultParser;
import com.zallavik.pinche.businesshandler.result.DriverConfirmResultParser;
import com.zallavik.pinche.businesshandler.result.DriverRefuseResultParser;
import com.zallavik.pinche.businesshandler.result.QueryJoinInfosResultParser;
import com.zallavik.pinche.models.JoinInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

/**
 * 拼车管理（车主）：乘客的加入申请，可同意或拒绝
 */
public class CarpoolingDriverActivity extends SupportPagesActivity {
	private ListView listView;
	private CarpoolingDriverListAdapter adapter;
	private LinearLayout prograssLayout;
	private TextView prograssView;
	/**
	 * Row of the last agree or refuse; the reply changes that row's status.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.list);
		super.onCreate(savedInstanceState);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(PincheApp.res.getString(R.string.carpooling_mgr));
		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		prograssView = (TextView) findViewById(R.id.prograss_text);

		listView = (ListView) findViewById(R.id.list);
		// 请求查询数据
		queryData();
	}

	@Override
	protected void queryData() {
		// 检查网络是否打开
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(CarpoolingDriverActivity.this, PincheApp.res.getString(R.string.network_closed));
			return;
		}
		prograssView.setText(PincheApp.res.getString(R.string.loading));
		prograssLayout.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				QueryJoinInfosResultParser r = new QueryJoinInfosResultParser();
				try {
					// The server answers with the joins on the session driver's lines.
					QueryJoinInfosHandler h = new QueryJoinInfosHandler();
					// offset and QUERY_SIEZE come from SupportPagesActivity; offset counts the
					// rows already loaded.
					r.parseHandleResult(h.queryJoinInfos(offset, PincheConstant.QUERY_SIEZE));
				} catch (Exception e) {
					e.printStackTrace();
					r.setRet(-9999);
				}
				// The offset grows by the rows received, on the worker thread, before the handler
				// runs: an offset of 20 and a page of 10 rows gives 30 for the next query. An
				// empty or failed page leaves it unchanged.
				if (r.getJoinInfos() != null && r.getJoinInfos().size() > 0)
					offset += r.getJoinInfos().size();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = r;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 同意或拒绝乘客的加入申请，由列表行的按钮调用
	 */
	public void confirm(final boolean agree, int position) {
		// 检查网络是否打开
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(CarpoolingDriverActivity.this, PincheApp.res.getString(R.string.network_closed));
			return;
		}
		this.position = position;
		// The row is read here on the main thread, so the worker needs only its join id.
		final JoinInfo joinInfo = (JoinInfo) adapter.getItem(position);
		prograssView.setText(PincheApp.res.getString(R.string.saving));
		prograssLayout.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				BaseResultParser r;
				if (agree)
					r = new DriverConfirmResultParser();
				else
					r = new DriverRefuseResultParser();
				try {
					if (agree)
						r.parseHandleResult(new DriverConfirmHandler().confirm(joinInfo.getJoin()));
					else
						r.parseHandleResult(new DriverRefuseHandler().refuse(joinInfo.getJoin()));
				} catch (Exception e) {
					e.printStackTrace();
					r.setRet(-9999);
				}
				Message msg = new Message();
				// The message code tells the handler which status to write: 2 for agree and 3 for
				// refuse.
				msg.what = agree ? 2 : 3;
				msg.obj = r;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * what 1 is a list page, 2 an agree, 3 a refuse.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			prograssLayout.setVisibility(View.INVISIBLE);
			if (msg.what == 1) {
				QueryJoinInfosResultParser r = ((QueryJoinInfosResultParser) msg.obj);
				List<JoinInfo> joinInfos = r.getJoinInfos();
				// A page with no rows, including one from a failed request, leaves the list as it
				// is.
				if (joinInfos != null && joinInfos.size() > 0) {
					if (adapter != null) {
						int size = joinInfos.size();
						for (int i = 0; i < size; ++i) {
							adapter.addItem(joinInfos.get(i));
						}
						adapter.notifyDataSetChanged();
					} else {
						// The first non-empty page becomes the adapter's list; later pages are
						// added one by one and then refreshed.
						adapter = new CarpoolingDriverListAdapter(CarpoolingDriverActivity.this, joinInfos);
						listView.setAdapter(adapter);
					}
				}
			} else {
				BaseResultParser r = (BaseResultParser) msg.obj;
				// A nonzero ret, including -9999 from an exception, shows the server message and
				// leaves the row's status alone.
				if (r.getRet() != 0)
					PincheTools.displayMsgInDialog(CarpoolingDriverActivity.this, r.getMsg());
				else {
					adapter.changeJoinStatus(position, msg.what == 2 ? "active" : "refuse");
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
}
