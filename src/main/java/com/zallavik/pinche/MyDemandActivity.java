/*
 * Lists the signed-in user's own demand lines page by page and lets the user open one, cancel an
 * active one, delete any other, or start publishing a new demand. Each network call runs on its
 * own thread, which stores its result parser in a Message tagged 1 (query), 2 (cancel) or 3
 * (delete) and posts it to the handler. The handler then updates the adapter on the main thread. A
 * long-press stores the chosen row's position and LineInfo in fields, and the operator dialog and
 * the cancel and delete results read them later.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallavik.pinche.adapters.MyDemandListAdapter;
import com.zallavik.pinche.businesshandler.CancelLineHandler;
import com.zallavik.pinche.businesshandler.DeleteLineHandler;
import com.zallavik.pinche.businesshandler.QueryAllLinesHandler;
import com.zallavik.pinche.businesshandler.result.BaseResultParser;
import com.zallavik.pinche.businesshandler.result.CancelLineResultParser;
import com.zallavik.pinche.businesshandler.result.DeleteLineResultParser;
import com.zallavik.pinche.businesshandler.result.LinesResultParser;
import com.zallavik.pinche.components.dialogs.LineTypeDialog;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

public class MyDemandActivity extends SupportPagesActivity
{
	/**
	 * When true, the next onStart drops the adapter and reloads from the first page. onStart
	 * clears it after one reload, so coming back from the detail screen keeps the list as it is.
	 */
	public static boolean QUERY_DEMAND_DATA = false;
	private ListView listView;
	private MyDemandListAdapter adapter;
	private LinearLayout prograssLayout;
	private TextView prograssView;
	/**
	 * Row index of the last long-press. A successful cancel marks this row as canceled.
	 */
	private int position;
	/**
	 * Set by both short and long clicks. The operator dialog reads its status and id, and a
	 * successful delete removes this object from the adapter.
	 */
	private LineInfo lineInfo;
	/**
	 * Chosen when the operator dialog is built. The dialog's single button uses it to pick between
	 * cancel and delete.
	 */
	private boolean isCancel;
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate, so the base class's onCreate already runs with
		// this layout in place.
		setContentView(R.layout.my_demand);
		super.onCreate(savedInstanceState);
		
		QUERY_DEMAND_DATA = true;
		findPublishView();
		findListView();
		
		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		// The progress bar stays hidden until a request starts.
		prograssLayout.setVisibility(View.INVISIBLE);
		prograssView = (TextView) findViewById(R.id.prograss_text);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		if(QUERY_DEMAND_DATA)
		{
			// Clearing the offset and the adapter makes the handler build a new adapter from the
			// first page instead of appending to the old rows.
			offset = 0;
			adapter = null;
			queryData();
			QUERY_DEMAND_DATA = false;
		}
	}
	
	private void findPublishView()
	{
		TextView publishView = (TextView) findViewById(R.id.publish);
		publishView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showLineTypeDialog();
			}
		});
	}
	
	private void findListView()
	{
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				lineInfo = (LineInfo) adapter.getItem(position);
				Intent i = new Intent(MyDemandActivity.this, MyDemandDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("line", lineInfo);
				i.putExtras(bundle);
				startActivity(i);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3)
			{
				MyDemandActivity.this.position = position;
				lineInfo = (LineInfo) adapter.getItem(position);
				showOperatorDialog();
				return true;
			}
		});
	}
	
	@SuppressWarnings("deprecation")
    private void showOperatorDialog()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View operatorView = inflater.inflate(R.layout.my_demand_operator, null);
		TextView demandCancelView = (TextView) operatorView.findViewById(R.id.demand_cancel);
		demandCancelView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog is closed before the request starts, so the progress overlay is not
				// hidden behind it.
				dialog.dismiss();
				if(isCancel)
				{
					cancelDemand(lineInfo.getLineId());
				}
				else
				{
					deleteDemand(lineInfo.getLineId());
				}
			}
		});		
		
		// active lines can be canceled, all others only deleted
		if(lineInfo.getStatus().equals("active"))
		{
			demandCancelView.setText(PincheApp.res.getString(R.string.demand_cancel));
			isCancel = true;
		}
		else
		{
			demandCancelView.setText(PincheApp.res.getString(R.string.demand_delete));
			isCancel = false;
		}
		// Kept in a field so the button's click listener can dismiss it.
		dialog = PincheTools.createAndDisplayDialog(this, operatorView);
	}
	
	private void showLineTypeDialog()
	{
		LineTypeDialog dialog = new LineTypeDialog(this);
		dialog.setDemand(true);
		dialog.setOnGetLineTypeLintener(new LineTypeDialog.OnGetLineTypeLintener()
		{
			@Override
			public void onGetLineType(String lineType)
			{
				// The line type picked in the dialog goes to the publish screen together with the
				// MY_ENTRY mode.
				Intent i = new Intent(MyDemandActivity.this, DemandPublishActivity.class);
				i.putExtra("line_type", lineType);
				i.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.MY_ENTRY);
				startActivity(i);
			}
		});
		dialog.show();
	}
	
	@Override
	protected void queryData()
	{
		// With no network, a message is shown and no thread is started, so the progress bar stays
		// hidden.
		if(!PincheTools.isConnectNetwork())
    	{
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
    	}
    	else
    	{
    		prograssView.setText(PincheApp.res.getString(R.string.loading));
    		prograssLayout.setVisibility(View.VISIBLE);
    		new Thread()
    		{
    			@Override
                public void run()
    			{
    				QueryAllLinesHandler h = new QueryAllLinesHandler();
    				LinesResultParser r = new LinesResultParser();
    				try
    				{
    					// Requests one page of QUERY_SIEZE lines for the current user, starting at
    					// offset.
    					String ret = h.queryAllLines(PincheApp.userInfo.getUserId(), "none", offset, PincheConstant.QUERY_SIEZE);
    					r.parseHandleResult(ret);
    				}
    				catch (Exception e)
    				{
    					e.printStackTrace();
    					// -9999 marks a failure while sending or parsing. The handler still
    					// receives the parser and shows its message.
    					r.setRet(-9999);
    				}
    				
    				// The offset moves forward by the number of rows received, before the message
    				// is posted. For example, offset 0 and a page of 10 rows give 10, and the next
    				// query starts there. An empty or failed page leaves the offset unchanged.
    				if (r.getLineInfos() != null && r.getLineInfos().size() > 0)
    				{
    					offset += r.getLineInfos().size();
    				}

    				Message msg = new Message();
					msg.what = 1;
					msg.obj = r;
					handler.sendMessage(msg);
    			}
    		}.start();
    	}
	}
	
	/**
	 * The handler is created while the activity is being constructed, which happens on the main
	 * thread. So handleMessage runs there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every kind of result hides the progress overlay, whether it succeeded or not.
			prograssLayout.setVisibility(View.INVISIBLE);
			if(msg.what == 1)
			{
				LinesResultParser result = (LinesResultParser) msg.obj;
				List<LineInfo> lineInfos = result.getLineInfos();
				// An empty page or failed query leaves the list as it was; a failed one says why.
				if(result.getRet() < 0)
					PincheTools.displayMsgInDialog(MyDemandActivity.this, result.getMsg());
				if(lineInfos != null && lineInfos.size() > 0)
				{
					// If an adapter exists, this is a later page and its rows are appended.
					// Otherwise it is the first page after a reset, and a new adapter takes the
					// list.
					if(adapter != null)
					{
						int len = lineInfos.size();
						for(int i = 0; i < len; i++)
						{
							adapter.addItem(lineInfos.get(i));
						}
						adapter.notifyDataSetChanged();
					}
					else
					{
						adapter = new MyDemandListAdapter(PincheApp.context, lineInfos);
						listView.setAdapter(adapter);
					}
				}
			}
			else if(msg.what == 2)
			{
				CancelLineResultParser r = (CancelLineResultParser) msg.obj;
				if(r.getRet() == 0)
				{
					// On success the status is changed only in the adapter, at the stored
					// position, without querying the server again.
					adapter.changeLineStatus(position, "canceled");
					adapter.notifyDataSetChanged();
				}
				else
				{
					PincheTools.displayMsgInDialog(MyDemandActivity.this, r.getMsg());
				}
			}
			else if(msg.what == 3)
			{
				DeleteLineResultParser r = (DeleteLineResultParser) msg.obj;
				if(r.getRet() == 0)
				{
					// Removes by the stored LineInfo object, not by the stored position. The
					// server has one row less, so the next page starts one earlier.
					adapter.removeItem(lineInfo);
					adapter.notifyDataSetChanged();
					offset--;
				}
				else
				{
					PincheTools.displayMsgInDialog(MyDemandActivity.this, r.getMsg());
				}
			}
		}
	};
	
	/**
	 * Sends the cancel request for lineId on a worker thread and posts the parser with tag 2. If
	 * the request or parsing throws, ret is set to -9999 and the handler shows the parser's
	 * message.
	 */
	private void cancelDemand(final long lineId)
	{
		if(!PincheTools.isConnectNetwork())
    	{
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
    	}
    	else
    	{
    		prograssView.setText(PincheApp.res.getString(R.string.canceling));
    		prograssLayout.setVisibility(View.VISIBLE);
    		new Thread()
    		{
    			@Override
                public void run()
    			{
    				BaseResultParser result = new CancelLineResultParser();
    				try
					{
						result.parseHandleResult(new CancelLineHandler().cancelLine(lineId, null));
					}
					catch (Exception e)
					{
						e.printStackTrace();
						result.setRet(-9999);
					}
    				
    				Message msg = new Message();
					msg.what = 2;
					msg.obj = result;
					handler.sendMessage(msg);
    			}
    		}.start();
    	}
	}
	
	/**
	 * Works like cancelDemand but deletes the line and posts the parser with tag 3. On success the
	 * handler removes the row and moves the offset back by one.
	 */
	private void deleteDemand(final long lineId)
	{
		if(!PincheTools.isConnectNetwork())
    	{
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
    	}
    	else
    	{
    		prograssView.setText(PincheApp.res.getString(R.string.deleting));
    		prograssLayout.setVisibility(View.VISIBLE);
    		new Thread()
    		{
    			@Override
                public void run()
    			{
    				BaseResultParser result = new DeleteLineResultParser();
    				try
					{
						result.parseHandleResult(new DeleteLineHandler().deleteLine(lineId));
					}
					catch (Exception e)
					{
						e.printStackTrace();
						result.setRet(-9999);
					}
    				
    				Message msg = new Message();
					msg.what = 3;
					msg.obj = result;
					handler.sendMessage(msg);
    			}
    		}.start();
    	}
	}
}
