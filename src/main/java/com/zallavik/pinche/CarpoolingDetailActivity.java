/*
 * Shows one join from the passenger side, taken whole from the JoinInfo in the "key" extra, and
 * lets the passenger act on it. setStatusViews works out the button set from the join's status. It
 * runs again whenever a reply changes that status: after a give-up succeeds on the handler, and
 * after an evaluation returns RESULT_OK. The give-up request runs on a worker thread and reaches
 * the UI only through the handler as message 1. The other actions open further screens with extras
 * copied from the same JoinInfo.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.PassengerGiveupHandler;
import com.zallavik.pinche.businesshandler.result.PassengerGiveupResultParser;
import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.models.JoinInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼车详情（乘客）：一次加入的车主、路线、座位、费用和状态，可取消申请、申请退出、评价或投诉车主
 */
public class CarpoolingDetailActivity extends BaseActivity {
	/**
	 * Read from the intent once and changed in place when the status or evaluation changes, so the
	 * views always follow this object.
	 */
	private JoinInfo joinInfo;
	private Button exitGiveupView;
	private Button evaluateView;
	private Button complaintView;
	private TextView stateView;
	private LinearLayout prograssLayout;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress overlay shown by giveupCarpooling is hidden for every reply before the
			// result is checked.
			prograssLayout.setVisibility(View.INVISIBLE);
			if (msg.what == 1) {
				PassengerGiveupResultParser r = (PassengerGiveupResultParser) msg.obj;
				// Any nonzero ret counts as a failure, including -9999 set by the worker on an
				// exception; the dialog shows the parser's message and the status is left
				// unchanged.
				if (r.getRet() != 0)
					PincheTools.displayMsgInDialog(CarpoolingDetailActivity.this, r.getMsg());
				else {
					// The list applies this to the selected row when it is shown again.
					CarpoolingPassengerActivity.STATUS = "give_up";
					// Changing the local status to "give_up" makes setStatusViews hide the give-up
					// button, since only "apply" and "active" show it.
					joinInfo.setStatus("give_up");
					setStatusViews();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.carpooling_detial);
		super.onCreate(savedInstanceState);
		joinInfo = (JoinInfo) getIntent().getSerializableExtra("key");

		findDriverView();

		TextView tv = (TextView) findViewById(R.id.start);
		tv.setText(PincheTools.wayDesc2Display(joinInfo.getStart(), true, true));
		tv = (TextView) findViewById(R.id.end);
		tv.setText(PincheTools.wayDesc2Display(joinInfo.getEnd(), true, true));
		tv = (TextView) findViewById(R.id.time);
		tv.setText(joinInfo.getJoinTime());
		tv = (TextView) findViewById(R.id.participants);
		tv.setText(String.valueOf(joinInfo.getSeats()));
		tv = (TextView) findViewById(R.id.costs);
		// The shown cost is the per-seat cost times the seats, so a cost of 15 with 2 seats shows
		// 30.
		tv.setText(String.valueOf(joinInfo.getCost() * joinInfo.getSeats()));
		// A ticket number of 0 or less means none; its row and the divider under it are then
		// removed.
		if (joinInfo.getTicket() > 0) {
			tv = (TextView) findViewById(R.id.ticket_no);
			tv.setText(String.valueOf(joinInfo.getTicket()));
		} else {
			findViewById(R.id.ticketno_layout).setVisibility(View.GONE);
			findViewById(R.id.ticketno_line).setVisibility(View.GONE);
		}
		stateView = (TextView) findViewById(R.id.state);

		findOperatorView();
		// setStatusViews needs stateView and all three buttons already found, so it runs after
		// findOperatorView.
		setStatusViews();

		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView textView = (TextView) findViewById(R.id.prograss_text);
		// The only request on this screen is the give-up, so the overlay text is fixed to the
		// saving string.
		textView.setText(PincheApp.res.getString(R.string.saving));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 评价成功：隐藏评价，并告知列表（结果27）
		if (requestCode == PincheConstant.REQUEST_CODE_EVALUATE && resultCode == RESULT_OK) {
			// setStatusViews shows the evaluate button only while the evaluation is 0, so any
			// nonzero mark such as -1 hides it.
			joinInfo.setEvaluation(-1L);
			setStatusViews();
			setResult(PincheConstant.REQUEST_CODE_EVALUATE);
		}
	}

	/**
	 * 车主头像、昵称、评分、电话
	 */
	private void findDriverView() {
		CircleImageView iv = (CircleImageView) findViewById(R.id.portrait);
		PincheTools.handleImage(joinInfo.getPortrait(), joinInfo.getSex(), iv);
		TextView tv = (TextView) findViewById(R.id.nick);
		PincheTools.handleNickname(joinInfo.getSex(), joinInfo.getNickname(), tv);

		List<ImageView> stars = new ArrayList<ImageView>(5);
		stars.add((ImageView) findViewById(R.id.star1));
		stars.add((ImageView) findViewById(R.id.star2));
		stars.add((ImageView) findViewById(R.id.star3));
		stars.add((ImageView) findViewById(R.id.star4));
		stars.add((ImageView) findViewById(R.id.star5));
		// The grade is rounded to whole stars: 3.6 lights four and 2.5 lights three; a rounded
		// grade of 0 or above 5 lights none and keeps the layout's default images.
		long grade = Math.round(joinInfo.getGrade());
		if (grade > 0 && grade <= 5) {
			for (int i = 0; i < grade; i++) {
				stars.get(i).setImageResource(R.drawable.small_star1);
			}
		}

		ImageView tel = (ImageView) findViewById(R.id.tel);
		tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ACTION_CALL places the call to the driver's mobile directly instead of opening
				// the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + joinInfo.getMobile()));
				startActivity(intent);
			}
		});
	}

	private void findOperatorView() {
		exitGiveupView = (Button) findViewById(R.id.exit_giveup);
		exitGiveupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The text was set by setStatusViews, but the click checks the current status
				// again, so the button always runs the action that matches it.
				if ("apply".equals(joinInfo.getStatus())) {
					// 取消申请
					giveupCarpooling();
				} else {
					// 申请退出：成功后退出页面关闭已登记的页面（包括本页）
					ActivityMgr.getInstance().add(CarpoolingDetailActivity.this);
					Intent i = new Intent(CarpoolingDetailActivity.this, CarpoolingApplyExitActivity.class);
					i.putExtra("mobile", joinInfo.getMobile());
					i.putExtra("join", joinInfo.getJoin());
					startActivity(i);
				}
			}
		});

		evaluateView = (Button) findViewById(R.id.evaluate_driver);
		evaluateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 评价车主
				Intent i = new Intent(CarpoolingDetailActivity.this, EvaluateActivity.class);
				i.putExtra("user", joinInfo.getDriver());
				i.putExtra("join", joinInfo.getJoin());
				i.putExtra("portrait", joinInfo.getPortrait());
				i.putExtra("nickname", joinInfo.getNickname());
				i.putExtra("start", joinInfo.getStart());
				i.putExtra("end", joinInfo.getEnd());
				i.putExtra("grade", joinInfo.getGrade());
				i.putExtra("sex", joinInfo.getSex());
				// The evaluate screen's RESULT_OK comes back to onActivityResult under this
				// request code.
				startActivityForResult(i, PincheConstant.REQUEST_CODE_EVALUATE);
			}
		});

		complaintView = (Button) findViewById(R.id.complaint);
		complaintView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 投诉车主
				Intent i = new Intent(CarpoolingDetailActivity.this, ComplaintActivity.class);
				i.putExtra("driver", joinInfo.getDriver());
				i.putExtra("join", joinInfo.getJoin());
				i.putExtra("sex", joinInfo.getSex());
				i.putExtra("portrait", joinInfo.getPortrait());
				i.putExtra("nickname", joinInfo.getNickname());
				i.putExtra("grade", joinInfo.getGrade());
				startActivity(i);
			}
		});
	}

	/**
	 * Status text and the operations the status allows, as in the list's operator dialog:
	 * give up for "apply", apply exit for "active", evaluate and complain after the ticket check.
	 */
	private void setStatusViews() {
		String status = joinInfo.getStatus();
		stateView.setText(PincheTools.getChineseState(status));

		if ("apply".equals(status)) {
			exitGiveupView.setText(PincheApp.res.getString(R.string.give_up));
			exitGiveupView.setVisibility(View.VISIBLE);
		} else if ("active".equals(status)) {
			exitGiveupView.setText(PincheApp.res.getString(R.string.apply_exit));
			exitGiveupView.setVisibility(View.VISIBLE);
		} else {
			exitGiveupView.setVisibility(View.GONE);
		}

		// Evaluation is offered once, only after the ticket check and while no evaluation is
		// recorded; a complaint stays available for any ticket_checked join.
		if ("ticket_checked".equals(status) && joinInfo.getEvaluation() == 0)
			evaluateView.setVisibility(View.VISIBLE);
		else
			evaluateView.setVisibility(View.GONE);

		if ("ticket_checked".equals(status))
			complaintView.setVisibility(View.VISIBLE);
		else
			complaintView.setVisibility(View.GONE);
	}

	/**
	 * 取消申请
	 */
	private void giveupCarpooling() {
		// Without a network nothing is sent and the progress overlay stays hidden.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(CarpoolingDetailActivity.this, PincheApp.res.getString(R.string.network_closed));
			return;
		}
		prograssLayout.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				PassengerGiveupResultParser r = new PassengerGiveupResultParser();
				try {
					PassengerGiveupHandler h = new PassengerGiveupHandler();
					// The blocking request runs off the main thread; the parser carries ret and
					// the message back to the handler.
					r.parseHandleResult(h.giveup(joinInfo.getJoin()));
				} catch (Exception e) {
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
