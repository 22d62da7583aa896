/*
 * Shows stored notifications in a list, read from NotifyDBHelper twenty rows at a time, and lets
 * the user open or join the line a notification points to. Database pages are read on the calling
 * thread and line lookups run on a worker thread. Both post to the shared handler: message 1 fills
 * or extends the adapter, and message 2 opens a screen for the loaded line. The position field
 * links join, the handler and onActivityResult. At -1 a loaded line opens LineDetailActivity; at a
 * row index it opens JoinLineActivity, and a successful join later sets that row's frequency to
 * null.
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

import com.zallavik.pinche.adapters.MessageListAdapter;
import com.zallavik.pinche.businesshandler.QueryLineHandler;
import com.zallavik.pinche.businesshandler.result.LineResultParser;
import com.zallavik.pinche.dbhelper.NotifyDBHelper;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.models.NotifyInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

public class MessageActivity extends SupportPagesActivity
{
    /**
     * Created on the first non-null page that reaches the handler and null before that, so the
     * list listeners and onActivityResult expect a page to have arrived first.
     */
    private MessageListAdapter adapter;
    private ListView listView;
    private View prograssLayout;

    /**
     * Holds -1 when no join is pending, otherwise the index of the row whose join screen is open.
     */
    private int position;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, so the base class's onCreate runs with these
        // views already in place.
        setContentView(R.layout.list);

        super.onCreate(savedInstanceState);

        position = -1;

        TextView tv = (TextView)findViewById(R.id.title);
        tv.setText(PincheApp.res.getString(R.string.message));

        findListView();
        
        prograssLayout = (LinearLayout)findViewById(R.id.prograss);
        prograssLayout.setVisibility(View.INVISIBLE);

        tv = (TextView)findViewById(R.id.prograss_text);
        tv.setText(PincheApp.res.getString(R.string.loading));

        queryData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the join request is handled. On RESULT_OK the saved row's frequency is set to null
        // in the database first and then in the adapter. The pending position is cleared whatever
        // the result, including a cancel.
        if (requestCode == PincheConstant.REQUEST_CODE_JOIN) {
            if (resultCode == RESULT_OK) {
                NotifyInfo notify = (NotifyInfo)adapter.getItem(position);
                NotifyDBHelper helper = NotifyDBHelper.getInstance();
                helper.updateFrequency(notify.getId(), null);

                adapter.changeFrequency(position, null);
                adapter.notifyDataSetChanged();
            }
            position = -1;
        }
    }
    
    @Override
    protected void queryData()
    {
        NotifyDBHelper helper = NotifyDBHelper.getInstance();
        // Reads up to 20 rows starting at offset and advances offset by the rows actually
        // returned. For example, two full pages take it from 0 to 40, and a following page of 7
        // takes it to 47; an empty or null result leaves it unchanged.
        List<NotifyInfo> list = helper.query(offset, 20);
        if (list != null && list.size() != 0) {
            offset += list.size();
        }

        // The page goes through the handler like a line lookup does, so adapter creation happens
        // in one place; a null list is still sent, and the handler ignores it.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = list;
        handler.sendMessage(msg);
    }

    /**
     * Storing the index before loading makes the handler see position >= 0 and start the join
     * screen instead of the detail screen.
     */
    public void join(long lineId, int position)
    {
        this.position = position;
        loadLine(lineId);
    }

    private void findListView()
    {
        listView = (ListView)findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id)
            {
                NotifyInfo notify = (NotifyInfo)adapter.getItem(position);

                // Only notifications of type 2 or 4 open a line. position is not set here, so it
                // stays -1 and the loaded line goes to the detail screen.
                if (notify.getType() == 2 || notify.getType() == 4 ) {
                    loadLine(notify.getLine());
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id)
            {
                showNotifyOperator((NotifyInfo)adapter.getItem(position));
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what) {
                // The first non-null page creates the adapter, later pages are appended row by
                // row, and a null page changes nothing.
                case 1:
                    List<NotifyInfo> msgInfos = (List<NotifyInfo>)msg.obj;
                    if (msgInfos != null) {
                        if (adapter == null) {
                            adapter = new MessageListAdapter(MessageActivity.this, msgInfos);
                            listView.setAdapter(adapter);
                        } else {
                            int size = msgInfos.size();
                            for (int i = 0; i < size; i ++) {
                                adapter.addItem(msgInfos.get(i));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // The progress view is hidden first. If no LineInfo came back, the parser's
                // message is shown and any pending join is dropped by resetting position.
                case 2:
                    prograssLayout.setVisibility(View.INVISIBLE);
                    LineResultParser r = (LineResultParser)msg.obj;
                    LineInfo lineInfo = r.getLineInfo();
                    if (lineInfo == null) {
                        PincheTools.displayMsgInDialog(MessageActivity.this, r.getMsg());
                        position = -1;
                    } else if (position >= 0) {
                        Intent i= new Intent(MessageActivity.this, JoinLineActivity.class);
                        i.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.MESSAGE_ENTRY);
                        // The join screen receives separate fields, while the detail screen gets
                        // the whole LineInfo as a serializable extra.
                        i.putExtra("line", lineInfo.getLineId());
                        i.putExtra("mobile", lineInfo.getMobile());
                        i.putExtra("nickname", lineInfo.getNickname());
                        i.putExtra("cost", lineInfo.getCost());
                        startActivityForResult(i, PincheConstant.REQUEST_CODE_JOIN);
                    } else {
                        Intent i = new Intent(MessageActivity.this, LineDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("line", lineInfo);
                        i.putExtras(bundle);
                        i.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.MESSAGE_ENTRY);
                        startActivity(i);
                    }
                    break;
            }
        }
    };

    private void showNotifyOperator(final NotifyInfo notify)
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.notify_operator, null);
        
        TextView tv = (TextView)layout.findViewById(R.id.clear_msg);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Dismisses the dialog stored at the end of showNotifyOperator, which is assigned
                // before either option can be tapped.
                dialog.dismiss();

                NotifyDBHelper.getInstance().deleteAll();
                adapter.removeAll();
                // With every row gone, offset returns to 0 so the next page read starts from the
                // first row again.
                offset = 0;
                adapter.notifyDataSetChanged();
            }
        });

        tv = (TextView)layout.findViewById(R.id.delete_msg);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                NotifyDBHelper.getInstance().delete(notify.getId());
                adapter.removeItem(notify);
                // One fewer stored row now comes before the next unread page. For example, with
                // offset 20, deleting a shown row moves offset to 19, so the next read starts at
                // the first row not yet shown.
                offset--;
                adapter.notifyDataSetChanged();
            }
        });

        dialog = PincheTools.createAndDisplayDialog(this, layout);
    }

    private void loadLine(final long line)
    {
        // Without a network connection a message is shown, no thread starts and the progress view
        // stays hidden.
        if (!PincheTools.isConnectNetwork()) {
            PincheTools.displayMsgInDialog(MessageActivity.this,
                    PincheApp.res.getString(R.string.network_closed));
            return;
        }

        prograssLayout.setVisibility(View.VISIBLE);

        new Thread() {
            @Override
            public void run()
            {
                // The parser is created before the request, so even when an exception occurs the
                // handler gets a result, here with ret -9999, and can hide the progress view.
                LineResultParser r = new LineResultParser();
                try {
                    QueryLineHandler h = new QueryLineHandler();
                    r.parseHandleResult(h.queryLine(line));
                } catch (Exception e) {
                    e.printStackTrace();
                    r.setRet(-9999);
                }

                Message msg = new Message();
                msg.what = 2;
                msg.obj = r;
                handler.sendMessage(msg);
            }
        }.start();
    }
}
