/*
 * Lets the user rate another user for one join with one to five stars and a free-text description,
 * then sends the rating to the server. onCreate reads the user, join, profile, line and grade
 * extras from the launching Intent, fills the header, and wires the look link, the five score
 * stars and the OK button. Tapping a star stores its position in score. OK calls saveEvaluation,
 * which runs the request on a background thread and posts the parsed result to handler. The
 * handler hides the progress overlay and either finishes with RESULT_OK or shows the server's
 * message in a dialog.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.EvaluateHandler;
import com.zallavik.pinche.businesshandler.result.EvaluateResultParser;
import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.util.PincheTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价页面
 * 
 */
public class EvaluateActivity extends BaseActivity {
	/**
	 * Both ids default to 0 when the extra is missing, and the OK check then refuses to submit.
	 */
	private long userId, joinId; 
	private double grade;
	private String nickname, sex, portrait;
	private List<ImageView> scoreViews;
	private CleanableEditText descView;
	private LinearLayout descLayout, prograssLayout;
	/**
	 * Star count picked by the user, 1 to 5 after any star is tapped; 0 means no star has been
	 * picked yet.
	 */
	private int score;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		// Runs on the main thread; what 1 is the message saveEvaluation posts, and ret 0 means the
		// server accepted the rating.
		public void handleMessage(Message msg) {
			prograssLayout.setVisibility(View.INVISIBLE);
			if(msg.what ==1){
				EvaluateResultParser r = (EvaluateResultParser)msg.obj;
				if(r.getRet()==0){
					//toast是系统带消息界面，dialog则是页面中需要设置消息区
					PincheTools.displayMsgInToast(getBaseContext(), PincheApp.res.getString(R.string.evaluate_success));
					// Tells the launching activity that a rating was saved before this screen
					// closes.
					setResult(RESULT_OK);
					finish();
				}else{
					PincheTools.displayMsgInDialog(EvaluateActivity.this, r.getMsg());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.evaluation);
		super.onCreate(savedInstanceState);

		readParamsAndInitViewValue();
		findLookView();	
		findScoresView();
		findOkView();
		// prograssLayout is used by saveEvaluation and the handler, which are only reached from
		// clicks after onCreate has returned, so assigning it after the finders is enough.
		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView textView = (TextView) findViewById(R.id.prograss_text);
		textView.setText(PincheApp.res.getString(R.string.saving));
	}

	@Override
	protected void handleBack(){
		// Marks the result as cancelled so the caller can tell that no rating was saved.
		setResult(RESULT_CANCELED);
	}

	private void readParamsAndInitViewValue(){
		Intent intent = getIntent();
		userId = intent.getLongExtra("user", 0);
		joinId = intent.getLongExtra("join", 0);
		sex = intent.getStringExtra("sex");

		//头像
		portrait = intent.getStringExtra("portrait");
		PincheTools.handleImage(portrait, sex, (CircleImageView)findViewById(R.id.portrait));

		//用户名
		nickname = intent.getStringExtra("nickname");
		PincheTools.handleNickname(sex, nickname, (TextView)findViewById(R.id.nick));

		//线路
		//始发地
		String value = intent.getStringExtra("start");
		TextView startView = (TextView) findViewById(R.id.start);
		startView.setText(getLineCityAndArea(value));
		value = intent.getStringExtra("end");
		TextView endView = (TextView) findViewById(R.id.end);
		endView.setText(getLineCityAndArea(value));

		//评分
		// Callers put JoinInfo's float grade; its text keeps 4.3 as 4.3 in the double.
		grade = Double.parseDouble(String.valueOf(intent.getFloatExtra("grade", 0)));
		TextView scoreView = (TextView)findViewById(R.id.score);
		scoreView.setText(String.valueOf(grade));
		//动态设置星星
		int iGrade = (int)Math.round(grade);
		List<ImageView> ivs = new ArrayList<ImageView>();
		ivs.add((ImageView) findViewById(R.id.star1));
		ivs.add((ImageView) findViewById(R.id.star2));
		ivs.add((ImageView) findViewById(R.id.star3));
		ivs.add((ImageView) findViewById(R.id.star4));
		ivs.add((ImageView) findViewById(R.id.star5));
		if(iGrade>0 && iGrade<=5){
			for(int i=0; i<iGrade; i++){
				ivs.get(i).setImageResource(R.drawable.small_star1);
			}
		}

		//评价描述
		descLayout = (LinearLayout)findViewById(R.id.description_layout);
		descView = (CleanableEditText)findViewById(R.id.description);
		descView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				// Swaps the field's border between the active and default drawables as focus
				// moves.
				int i = hasFocus? R.drawable.textfield_activated_holo_light:R.drawable.textfield_default_holo_light;
				descLayout.setBackgroundResource(i);
			}
		});
		// The star list is only needed for the fill above.
		ivs.clear();
	}

	private void findLookView(){
		TextView look = (TextView) findViewById(R.id.look);
		look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(EvaluateActivity.this, MyEvaluationActivity.class);
				i.putExtra("user", userId);
				i.putExtra("nickname", nickname);
				i.putExtra("portrait", portrait);
				i.putExtra("grade", grade);
				i.putExtra("sex", sex);
				i.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.EVALUATION_ENTRY);
				EvaluateActivity.this.startActivity(i);
			}
		});
	}

	private void findScoresView(){
		scoreViews = new ArrayList<ImageView>();
		ImageView iv = (ImageView)findViewById(R.id.score1);
		// Each star's listener gets its 1-based position, which becomes the score when tapped.
		iv.setOnClickListener(new TextViewOnClickListener(1));
		scoreViews.add(iv);
		iv = (ImageView)findViewById(R.id.score2);
		iv.setOnClickListener(new TextViewOnClickListener(2));
		scoreViews.add(iv);
		iv = (ImageView)findViewById(R.id.score3);
		iv.setOnClickListener(new TextViewOnClickListener(3));
		scoreViews.add(iv);
		iv = (ImageView)findViewById(R.id.score4);
		iv.setOnClickListener(new TextViewOnClickListener(4));
		scoreViews.add(iv);
		iv = (ImageView)findViewById(R.id.score5);
		iv.setOnClickListener(new TextViewOnClickListener(5));
		scoreViews.add(iv);
	}

	/**
	 * Click listener for the five score stars; it holds the star's position and redraws the whole
	 * row on a tap.
	 */
	private class TextViewOnClickListener implements View.OnClickListener{
		int index;
		public TextViewOnClickListener(int index){
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			// E.g. tapping the third star sets score to 3, turns all five stars to big_star2, then
			// the first three to big_star1; the reset pass is what clears higher stars when a
			// lower score is picked later.
			score = index;
			int size = scoreViews.size();
			for(int i=0; i<size; i++){
				scoreViews.get(i).setImageResource(R.drawable.big_star2);
			}
			for(int i=0; i<score; i++){
				scoreViews.get(i).setImageResource(R.drawable.big_star1);
			}
		}
	}
	private void findOkView(){
		Button button = (Button) findViewById(R.id.ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//打分
				if(score>0 && userId>0 && joinId>0){
					saveEvaluation(); //保存评论信息
				}
			}
		});
	}

	/**
	 * Builds the short line label from the first two space-separated words, so lineDesc must be
	 * non-null and contain at least two words.
	 */
	private String getLineCityAndArea(String lineDesc){
		final int maxWords =  9;
		StringBuffer sb = new StringBuffer();
		String[] temp = lineDesc.split(" ");
		sb.append(temp[0]).append(temp[1]);
		String s = sb.toString();
		//显示不下时截断并加省略号
		if(s.length()>maxWords){
			sb.delete(0, sb.length());
			sb.append(s.substring(0, maxWords-1));
			sb.append("...");
		}
		return sb.toString();
	}

	/**
	 * 保存评论信息
	 */
	private void saveEvaluation(){
		// Stops before showing progress when there is no network, so the overlay is not left
		// visible.
		if(!PincheTools.isConnectNetwork()){
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
			return;
		}

		prograssLayout.setVisibility(View.VISIBLE);
		//start update...
		new Thread() {
			@Override
			public void run() {
				EvaluateResultParser result = new EvaluateResultParser();
				//掉用接口，然后返回结果给result
				try {
					EvaluateHandler h = new EvaluateHandler();
					// The score is sent as the star count, and the description text may be empty.
					result.parseHandleResult(h.evaluateDriver(
							userId, joinId, score, descView.getText().toString()));
				} catch (Exception e) {
					e.printStackTrace();
					// -9999 marks a local failure so the handler still runs, hides the overlay and
					// shows the parser's message.
					result.setRet(-9999);
				}
				//完成，通知给ui handler
				Message msg = new Message();
				msg.what =1;
				msg.obj = result;
				// Hands the result to the main-thread handler, because the views are only touched
				// there.
				handler.sendMessage(msg);
			}
		}.start();
		//end of update
	}
}
