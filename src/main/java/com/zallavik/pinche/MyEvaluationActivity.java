/*
 * Shows a user's rating summary. The portrait, nickname and grade come from intent extras. Two
 * threads then query the server: one for how many people gave each grade (tag 1) and one for the
 * list of evaluations (tag 2). The handler handles both on the main thread. It either draws five
 * score bars or keeps the no-evaluation text, and it sets the list adapter. Only the grade query
 * shows the progress overlay, but either result hides it when it arrives.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallavik.pinche.adapters.EvaluationListAdapter;
import com.zallavik.pinche.businesshandler.QueryEvaluationHandler;
import com.zallavik.pinche.businesshandler.QueryGradePeoplesHandler;
import com.zallavik.pinche.businesshandler.result.QueryEvaluationResultParser;
import com.zallavik.pinche.businesshandler.result.QueryGradePeoplesResultParser;
import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.models.EvaluationInfo;
import com.zallavik.pinche.models.GradePeoplesInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.ArrayList;
import java.util.List;

public class MyEvaluationActivity extends BaseActivity
{
	private LinearLayout prograssLayout;
	private LinearLayout gradePeoplesLayout;
	private TextView noEvaluationView;
	private EvaluationListAdapter adapter;
	private ListView listView;
	private TextView score1View;
	private TextView score2View;
	private TextView score3View;
	private TextView score4View;
	private TextView score5View;
	private TextView score1NopView;
	private TextView score2NopView;
	private TextView score3NopView;
	private TextView score4NopView;
	private TextView score5NopView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.my_evaluation);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// If no entry mode is given, MY_ENTRY is used, and the mode only chooses the title.
		int entryMode = intent.getIntExtra(PincheConstant.ENTRY_MODE, PincheConstant.MY_ENTRY);
		TextView titleView = (TextView) findViewById(R.id.title);
		if(entryMode == PincheConstant.MY_ENTRY)
		{
			titleView.setText(PincheApp.res.getString(R.string.my_evaluation));
		}
		else
		{
			titleView.setText(PincheApp.res.getString(R.string.evaluate_detail));
		}
		
		CircleImageView portraitView = (CircleImageView) findViewById(R.id.portrait);
		PincheTools.handleImage(intent.getStringExtra("portrait"), intent.getStringExtra("sex"), portraitView);
		
		TextView nickView = (TextView) findViewById(R.id.nick);
		nickView.setText(intent.getStringExtra("nickname"));
		
		double grade = intent.getDoubleExtra("grade", 0d);
		TextView scoreView = (TextView) findViewById(R.id.score);
		scoreView.setText(String.valueOf(grade));
		
		List<ImageView> stars = new ArrayList<ImageView>(5);
		stars.add((ImageView) findViewById(R.id.star1));
		stars.add((ImageView) findViewById(R.id.star2));
		stars.add((ImageView) findViewById(R.id.star3));
		stars.add((ImageView) findViewById(R.id.star4));
		stars.add((ImageView) findViewById(R.id.star5));
		
		// The grade is rounded before stars are filled. For example, 3.6 rounds to 4 and fills
		// four stars, and 4.5 rounds to 5. A rounded value of 0, or one above 5, leaves every star
		// as the layout shows it.
		grade = Math.round(grade);
		if(grade > 0 && grade <= 5)
		{
			for(int i = 0; i < grade; i++)
			{
				stars.get(i).setImageResource(R.drawable.small_star1);
			}
		}
		
		noEvaluationView = (TextView) findViewById(R.id.no_evaluation);
		// The no-evaluation text is shown until the grade query succeeds.
		noEvaluationView.setVisibility(View.VISIBLE);
		
		gradePeoplesLayout = (LinearLayout) findViewById(R.id.grade_peoples_layout);
		gradePeoplesLayout.setVisibility(View.INVISIBLE);
		
		score1View = (TextView) findViewById(R.id.score1);
		score2View = (TextView) findViewById(R.id.score2);
		score3View = (TextView) findViewById(R.id.score3);
		score4View = (TextView) findViewById(R.id.score4);
		score5View = (TextView) findViewById(R.id.score5);
		
		score1NopView = (TextView) findViewById(R.id.score1_nop);
		score2NopView = (TextView) findViewById(R.id.score2_nop);
		score3NopView = (TextView) findViewById(R.id.score3_nop);
		score4NopView = (TextView) findViewById(R.id.score4_nop);
		score5NopView = (TextView) findViewById(R.id.score5_nop);
		
		listView = (ListView) findViewById(R.id.list);
		
		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView prograssView = (TextView) findViewById(R.id.prograss_text);
		prograssView.setText(PincheApp.res.getString(R.string.loading));
		
		// A missing user extra gives id 0, and both queries are still sent with it.
		long userId = intent.getLongExtra("user", 0L);
		// Both queries run at the same time, and the order in which their results arrive is not
		// fixed.
		queryGradePeoples(userId);
		queryEvaluation(userId);
	}
	
	/**
	 * Reads the count of people for each grade from 1 to 5, writes each count into its label and
	 * totals them. Entries with any other grade are skipped. Labels for grades that are missing
	 * from the list keep the text from the layout.
	 */
	private void setScoreViewValue(List<GradePeoplesInfo> list)
	{
		int s1 = 0;
		int s2 = 0;
		int s3 = 0;
		int s4 = 0;
		int s5 = 0;
		
		int total = 0;
		int len = list.size();
		for(int i = 0; i < len; i++)
		{
			GradePeoplesInfo gpInfo = list.get(i);
			if(gpInfo.getGrade() == 5)
			{
				s5 = gpInfo.getPeoples();
				total += s5;
				score5NopView.setText(String.valueOf(s5));
			}
			else if(gpInfo.getGrade() == 4)
			{
				s4 = gpInfo.getPeoples();
				total += s4;
				score4NopView.setText(String.valueOf(s4));
			}
			else if(gpInfo.getGrade() == 3)
			{
				s3 = gpInfo.getPeoples();
				total += s3;
				score3NopView.setText(String.valueOf(s3));
			}
			else if(gpInfo.getGrade() == 2)
			{
				s2 = gpInfo.getPeoples();
				total += s2;
				score2NopView.setText(String.valueOf(s2));
			}
			else if(gpInfo.getGrade() == 1)
			{
				s1 = gpInfo.getPeoples();
				total += s1;
				score1NopView.setText(String.valueOf(s1));
			}
		}
		
		// With no ratings, the method returns before dividing, and the bars keep their layout
		// text.
		if(total == 0)
		{
			return;
		}
		
		// each bar's length is its share of the ratings, 20 spaces for all of them
		s1 = Math.round(s1 * 20f / total);
		// Example: 6, 3 and 1 ratings for grades 5, 4 and 3 give a total of 10, so the bars get
		// 12, 6 and 2 spaces. Each bar is rounded on its own, so the lengths can add up to 19 or
		// 21 instead of 20.
		s2 = Math.round(s2 * 20f / total);
		s3 = Math.round(s3 * 20f / total);
		s4 = Math.round(s4 * 20f / total);
		s5 = Math.round(s5 * 20f / total);
		
		// each score bar is drawn as a run of spaces
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < s1; i++)
		{
			sb.append(" ");
		}
		score1View.setText(sb.toString());
		// The buffer is emptied after each bar so the next bar starts from zero length.
		sb.delete(0, sb.length());
		for(int i = 0; i < s2; i++)
		{
			sb.append(" ");
		}
		score2View.setText(sb.toString());
		sb.delete(0, sb.length());
		for(int i = 0; i < s3; i++)
		{
			sb.append(" ");
		}
		score3View.setText(sb.toString());
		sb.delete(0, sb.length());
		for(int i = 0; i < s4; i++)
		{
			sb.append(" ");
		}
		score4View.setText(sb.toString());
		sb.delete(0, sb.length());
		for(int i = 0; i < s5; i++)
		{
			sb.append(" ");
		}
		score5View.setText(sb.toString());
	}
	
	private void queryGradePeoples(final long userId)
	{
		if(!PincheTools.isConnectNetwork())
    	{
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
    	}
    	else
    	{
    		// Only this query shows the progress overlay, and queryEvaluation relies on it too.
    		prograssLayout.setVisibility(View.VISIBLE);
    		new Thread()
    		{
    			@Override
                public void run()
    			{
    				QueryGradePeoplesResultParser r = new QueryGradePeoplesResultParser();
    				try
					{
    					QueryGradePeoplesHandler h = new QueryGradePeoplesHandler();
						String ret = h.queryGradePeoples(userId);
						r.parseHandleResult(ret);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						r.setRet(-9999);
					}
    				
    				Message msg = new Message();
    	            msg.what = 1;
    	            msg.obj = r;
    	        	handler.sendMessage(msg);
    			}
    		}.start();
    	}
	}
	
	private void queryEvaluation(final long userId)
	{
		if(!PincheTools.isConnectNetwork())
    	{
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
    	}
    	else
    	{
    		new Thread()
    		{
    			@Override
                public void run()
    			{
    				QueryEvaluationResultParser r = new QueryEvaluationResultParser();
    				try
					{
    					QueryEvaluationHandler h = new QueryEvaluationHandler();
						String ret = h.queryEvaluation(userId);
						r.parseHandleResult(ret);	
					}
					catch (Exception e)
					{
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
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Whichever result arrives first hides the overlay, even if the other query is still
			// running.
			prograssLayout.setVisibility(View.INVISIBLE);
			if(msg.what == 1)
			{
				QueryGradePeoplesResultParser r = (QueryGradePeoplesResultParser) msg.obj;
				// Only ret 0 shows the bars. Any failure, including -9999 from an exception, keeps
				// the no-evaluation text.
				if(r.getRet() == 0)
				{
					setScoreViewValue(r.getGradePeoplesInfos());
					noEvaluationView.setVisibility(View.INVISIBLE);
					gradePeoplesLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					noEvaluationView.setVisibility(View.VISIBLE);
					gradePeoplesLayout.setVisibility(View.INVISIBLE);
				}
			}
			else if(msg.what == 2)
			{
				QueryEvaluationResultParser r = (QueryEvaluationResultParser) msg.obj;
				// A failed evaluation query shows nothing and leaves the list without an adapter.
				if(r.getRet() == 0)
				{
					List<EvaluationInfo> list = r.getEvaluationInfos();
					// A new adapter is built from the parsed list each time a result arrives.
					adapter = new EvaluationListAdapter(PincheApp.context, list);
					listView.setAdapter(adapter);
				}
			}
		}
	};
}
