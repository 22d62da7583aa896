/*
 * Walks through the passenger's jobs: finding and joining a ride, managing carpools, demands and
 * watched drivers. Data is set up through the app's own business handlers (join, confirm, check
 * ticket, evaluate, watch, publish), switching the login between passenger and driver as each step
 * needs. open and back stand in for the system's activity start and result delivery. open takes
 * the parent's next started intent and builds that activity from it. back hands the child's result
 * to the parent by an explicit request code and cycles the parent to the front again. list waits
 * for an exact row count, then lays the list out. dialogWith and message find a showing dialog by
 * a view id inside it.
 */
package com.zallavik.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import carpool.server.CarpoolServer;

import com.zallavik.pinche.businesshandler.CancelLineHandler;
import com.zallavik.pinche.businesshandler.CheckTicketHandler;
import com.zallavik.pinche.businesshandler.DriverConfirmHandler;
import com.zallavik.pinche.businesshandler.EvaluateHandler;
import com.zallavik.pinche.businesshandler.GetLineJoinsHandler;
import com.zallavik.pinche.businesshandler.JoinLineHandler;
import com.zallavik.pinche.businesshandler.NotifyHandler;
import com.zallavik.pinche.businesshandler.PublishLineHandler;
import com.zallavik.pinche.businesshandler.QueryAllLinesHandler;
import com.zallavik.pinche.businesshandler.QueryJoinInfosHandler;
import com.zallavik.pinche.businesshandler.QueryLineHandler;
import com.zallavik.pinche.businesshandler.QueryWatchDrvierHandler;
import com.zallavik.pinche.businesshandler.WatchDriverHandler;
import com.zallavik.pinche.businesshandler.result.LineResultParser;
import com.zallavik.pinche.businesshandler.result.LinesResultParser;
import com.zallavik.pinche.businesshandler.result.NotifyResultParser;
import com.zallavik.pinche.businesshandler.result.PublishLineResultParser;
import com.zallavik.pinche.businesshandler.result.QueryJoinInfosResultParser;
import com.zallavik.pinche.businesshandler.result.QueryWatchDriverResultParser;
import com.zallavik.pinche.models.JoinInfo;
import com.zallavik.pinche.models.LineInfo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The passenger's jobs from the passenger home screen: finding a ride, a line's detail and joining
 * it, my carpools (give up, apply to leave, rate, complain), demands and watched drivers.
 */
public class PassengerTest extends AppTest {

	@Before
	public void nearHuilongguan() {
		// The location stand-in puts the device beside the seed lines 101/102 of driver 2.
		System.setProperty("location.lat", "40.075");
		System.setProperty("location.lng", "116.34");
		// Every test starts logged in as the passenger.
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
	}

	@After
	public void clearLocation() {
		System.clearProperty("location.lat");
		System.clearProperty("location.lng");
	}

	// ---- helpers ----

	/** The activity that from started, created and resumed as the system would, with its controller. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		// A one-element array lets the polling lambda hand the found intent back out.
		Intent[] started = new Intent[1];
		// Each poll takes the next started intent off the parent's queue, so a started activity is
		// opened at most once.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		// setup takes the new activity through create, start and resume with the intent the parent
		// actually sent.
		return Robolectric.buildActivity(type, started[0]).setup();
	}

	/** The child's result goes back to the parent, which comes to the front again. */
	private static void back(ActivityController<?> parent, int requestCode, Activity child) {
		assertTrue(child.isFinishing());
		// The request code comes from the test rather than from the intent, so each call passes
		// the code the parent screen expects: 10 and 11 for places, 15 for search, 27 for rating
		// and detail, and 0 otherwise.
		shadowOf(parent.get()).callOnActivityResult(requestCode, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		// The pause/stop/restart/resume cycle runs the parent's onRestart and onResume, where a
		// screen may reload after a child closes.
		parent.pause().stop().restart().resume();
	}

	private static MainPassengerActivity home() {
		return Robolectric.buildActivity(MainPassengerActivity.class).setup().get();
	}

	private static ListView list(Activity a, int rows) {
		ListView lv = (ListView) a.findViewById(R.id.list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		// Measuring with 0, which is UNSPECIFIED, then laying out at 480 by 2000 gives the list a
		// real size. Selection and scroll callbacks then have child views to work with.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 2000);
		return lv;
	}

	private static View row(ListView lv, int position) {
		// Passing no convertView builds a fresh row each time; reused passes an old view on
		// purpose.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void longPress(ListView lv, int position) {
		// The position is also given as the row id, since the tests call the listener directly.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, position), position, position);
	}

	/**
	 * The dialog holding the view that was shown last, after the background work that opens it. A
	 * dialog shown after it, such as the home screen's upgrade offer, does not hide it.
	 */
	private static Dialog dialogWith(int id) {
		Dialog[] d = new Dialog[1];
		waitFor(() -> {
			// Cleared on each poll, so a dialog that closed since the last poll is not returned.
			d[0] = null;
			for (Dialog shown : ShadowDialog.getShownDialogs())
				d[0] = shown.isShowing() && shown.findViewById(id) != null ? shown : d[0];
			return d[0] != null;
		});
		return d[0];
	}

	private static String message() {
		return ((TextView) dialogWith(R.id.error).findViewById(R.id.error)).getText().toString();
	}

	private static void clickIn(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Picks a place through SearchActivity and hands it back to the screen that asked for it. */
	private static void pick(ActivityController<?> asker, int requestCode, String keyword) {
		// Code 10 opens the start field; any other code, here always 11, opens the end field.
		click(asker.get(), requestCode == 10 ? R.id.start : R.id.end);
		SearchActivity search = open(asker.get(), SearchActivity.class).get();
		type(search, R.id.search, keyword);
		// The keyword must yield exactly one result row.
		ListView lv = list(search, 1);
		lv.performItemClick(row(lv, 0), 0, 0);
		waitFor(search::isFinishing);
		back(asker, requestCode, search);
	}

	private static List<JoinInfo> myJoins() {
		QueryJoinInfosResultParser r = new QueryJoinInfosResultParser();
		// Reads the first 20 joins in the same newest-first order as the carpools list, so indexes
		// line up with rows.
		r.parseHandleResult(new QueryJoinInfosHandler().queryJoinInfos(0, 20));
		return r.getJoinInfos();
	}

	/**
	 * The passenger books lines 101 and 102 of driver 2; the driver confirms both and, when
	 * checked is true, checks both tickets. Returns with the passenger logged in again.
	 */
	private static void bookings(boolean checked) {
		// One seat on each line, joined while logged in as the passenger.
		new JoinLineHandler().joinLine(101, 1);
		new JoinLineHandler().joinLine(102, 1);
		loginAs(DRIVER, DRIVER_PW, "driver");
		for (long line : new long[] { 101, 102 }) {
			QueryJoinInfosResultParser r = new QueryJoinInfosResultParser();
			// As the driver, each line's first join is confirmed.
			r.parseHandleResult(new GetLineJoinsHandler().getLineJoins(line));
			new DriverConfirmHandler().confirm(r.getJoinInfos().get(0).getJoin());
		}
		if (checked) {
			// Tickets are read from the passenger's joins while logged in as the passenger, then
			// checked while logged in as the driver.
			loginAs(PASSENGER, PASSENGER_PW, "passenger");
			List<JoinInfo> joins = myJoins();
			loginAs(DRIVER, DRIVER_PW, "driver");
			for (JoinInfo j : joins)
				new CheckTicketHandler().checkTicket(j.getTicket());
		}
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
	}

	private static ActivityController<CarpoolingPassengerActivity> myCarpools() {
		MainPassengerActivity main = home();
		click(main, R.id.carpooling_mgr);
		return open(main, CarpoolingPassengerActivity.class);
	}

	private static ActivityController<MyDemandActivity> myDemands() {
		MainPassengerActivity main = home();
		click(main, R.id.my);
		MysActivity mys = open(main, MysActivity.class).get();
		click(mys, R.id.my_demand_layout);
		return open(mys, MyDemandActivity.class);
	}

	/** Line 101 as its driver published it, to publish again. */
	private static LineInfo line101() {
		LineResultParser line = new LineResultParser();
		line.parseHandleResult(new QueryLineHandler().queryLine(101));
		return line.getLineInfo();
	}

	/** The row's stars: * lit, - not. */
	private static String stars(View v) {
		String s = "";
		for (int id : new int[] { R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5 })
			s += shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.small_star1
					? "*" : "-";
		return s;
	}

	/** The row of the driver named low drawn into the view that showed driver high, as scrolling reuses it. */
	private static View reused(ListView lv, String high, String low) {
		int h = 0, l = 0;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			String nick = text(row(lv, i), R.id.nick);
			// The ternaries keep the last index whose nick matches. If a name is absent, its index
			// stays 0.
			h = nick.equals(high) ? i : h;
			l = nick.equals(low) ? i : l;
		}
		View v = row(lv, h);
		// The row of driver high must show all five stars lit, so the reuse starts from a fully
		// drawn row.
		assertEquals("*****", stars(v));
		// v is passed as convertView, as scrolling would pass it, so stale stars or ticket text
		// left in it would show.
		return lv.getAdapter().getView(l, v, lv);
	}

	// ---- jobs ----

	@Test
	public void findARideRecommendedThenSearched() {
		MainPassengerActivity main = home();
		click(main, R.id.line);
		ActivityController<CarpoolingLineActivity> lines = open(main, CarpoolingLineActivity.class);
		// Recommended near the device: driver 2's two lines, marked as system recommendations.
		ListView lv = list(lines.get(), 2);
		View first = row(lv, 0);
		assertEquals("老司机", text(first, R.id.nick));
		assertEquals(View.VISIBLE, first.findViewById(R.id.match_type).getVisibility());

		// Search from 回龙观 to 中关村广场, repeated lines to work.
		click(lines.get(), R.id.search);
		ActivityController<LineSearchActivity> search = open(lines.get(), LineSearchActivity.class);
		click(search.get(), R.id.ok);
		assertFalse("no start, no search", search.get().isFinishing());
		// Code 10 fills the start and 11 the end; the screen would not search without a start.
		pick(search, 10, "回龙观");
		pick(search, 11, "中关村广场");
		assertEquals("回龙观", text(search.get().getWindow().getDecorView(), R.id.start));
		click(search.get(), R.id.many);
		click(search.get(), R.id.to_work);
		click(search.get(), R.id.ok);
		// The search answers the lines screen with request code 15; the repeated to-work search
		// finds one line.
		back(lines, 15, search.get());
		lv = list(lines.get(), 1);
		assertEquals("08:00", text(row(lv, 0), R.id.time));
		assertEquals("回龙观", text(row(lv, 0), R.id.start));

		// From 回龙观 with a woman driver: no line, and the screen says so.
		click(lines.get(), R.id.search);
		search = open(lines.get(), LineSearchActivity.class);
		pick(search, 10, "回龙观");
		click(search.get(), R.id.female);
		click(search.get(), R.id.ok);
		back(lines, 15, search.get());
		assertEquals("没有找到线路", message());
		// lv is the same ListView as before, now emptied by the failed search.
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void lineDetailThenJoin() {
		MainPassengerActivity main = home();
		click(main, R.id.line);
		ActivityController<CarpoolingLineActivity> lines = open(main, CarpoolingLineActivity.class);
		ListView lv = list(lines.get(), 2);
		lv.performItemClick(row(lv, 0), 0, 0);
		LineDetailActivity detail = open(lines.get(), LineDetailActivity.class).get();
		assertEquals("老司机", text(detail.getWindow().getDecorView(), R.id.nick));
		assertEquals("海淀区西二旗", text(detail.getWindow().getDecorView(), R.id.way));
		// Driver 2's first line shows its way point and 3 seats.
		assertEquals("3", text(detail.getWindow().getDecorView(), R.id.seats));

		click(detail, R.id.car_info_layout);
		CarInfoActivity car = open(detail, CarInfoActivity.class).get();
		waitFor(() -> "大众 朗逸 白色".equals(text(car.getWindow().getDecorView(), R.id.car_model)));
		click(detail, R.id.portrait);
		UserInfoActivity user = open(detail, UserInfoActivity.class).get();
		waitFor(() -> "老司机".equals(text(user.getWindow().getDecorView(), R.id.nick)));

		click(detail, R.id.join_line);
		JoinLineActivity join = open(detail, JoinLineActivity.class).get();
		// With no seat count typed, the cost reads unit 12.0 and total 12.0.
		assertEquals("单价：12.0，合计：12.0", text(join.getWindow().getDecorView(), R.id.costs));
		click(join, R.id.tel);
		Intent call = shadowOf(join).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + DRIVER, call.getDataString());
		// An empty seat count is not sent; more seats than are left is refused by the server.
		click(join, R.id.ok);
		assertTrue(myJoins().isEmpty());
		type(join, R.id.participants, "4");
		click(join, R.id.ok);
		// Four seats exceed the three left, and the server's refusal shows as an error dialog.
		assertEquals("剩余座位不足", message());
		type(join, R.id.participants, "2");
		// The total follows the typed seat count: 12.0 times 2 gives 24.0.
		assertEquals("单价：12.0，合计：24.0", text(join.getWindow().getDecorView(), R.id.costs));
		click(join, R.id.ok);
		waitFor(join::isFinishing);
		assertEquals("已申请加入老司机的拼车，请等待车主确认", ShadowToast.getTextOfLatestToast());
		// The detail closes with the join, and the lines reload showing it.
		back(lines, 0, detail);
		waitFor(() -> "已加入".equals(text(row(lv, 0), R.id.seats_title)));

		// In my carpools as waiting for the driver.
		ListView mine = list(myCarpools().get(), 1);
		// The new join shows as waiting, with the two seats asked for.
		assertEquals("待确认", text(row(mine, 0), R.id.ticket_no_title));
		assertEquals("2", text(row(mine, 0), R.id.participants));
		// The driver is told.
		loginAs(DRIVER, DRIVER_PW, "driver");
		NotifyResultParser n = new NotifyResultParser();
		n.parseHandleResult(new NotifyHandler().queryNotify());
		// The driver's notify query returns 1 with an apply entry from the passenger.
		assertEquals(1, n.getRet());
		assertEquals("apply", n.getNotifies().get(0).getStatus());
		assertEquals("小乘客", n.getNotifies().get(0).getNickname());
	}

	@Test
	public void myCarpoolsGiveUpAndApplyToLeave() {
		new JoinLineHandler().joinLine(103, 1);
		bookings(false);
		ActivityController<CarpoolingPassengerActivity> carpools = myCarpools();
		// Newest first: 102 and 101 confirmed, 103 waiting.
		ListView lv = list(carpools.get(), 3);
		assertEquals("待确认", text(row(lv, 2), R.id.ticket_no_title));
		assertEquals("票号", text(row(lv, 0), R.id.ticket_no_title));

		// Give up the waiting one from the list.
		longPress(lv, 2);
		Dialog ops = dialogWith(R.id.give_up);
		// The delete option is hidden for a join that is still waiting.
		assertEquals(View.GONE, ops.findViewById(R.id.delete_carpooling).getVisibility());
		clickIn(ops, R.id.give_up);
		waitFor(() -> "已放弃".equals(text(row(lv, 2), R.id.ticket_no_title)));
		// myJoins keeps the list's order, so index 2 is the given-up join.
		assertEquals("give_up", myJoins().get(2).getStatus());

		// Ask to leave a confirmed one from its detail; an empty reason is not sent.
		lv.performItemClick(row(lv, 0), 0, 0);
		ActivityController<CarpoolingDetailActivity> detail = open(carpools.get(), CarpoolingDetailActivity.class);
		assertEquals("进行中", text(detail.get().getWindow().getDecorView(), R.id.state));
		assertEquals(View.VISIBLE, detail.get().findViewById(R.id.ticketno_layout).getVisibility());
		click(detail.get(), R.id.exit_giveup);
		CarpoolingApplyExitActivity exit = open(detail.get(), CarpoolingApplyExitActivity.class).get();
		click(exit, R.id.ok);
		// An empty reason sends nothing, and the join stays active.
		assertEquals("active", myJoins().get(0).getStatus());
		type(exit, R.id.reason, "改坐地铁");
		click(exit, R.id.ok);
		waitFor(exit::isFinishing);
		// Sending the leave request finishes both the exit screen and the detail.
		assertTrue(detail.get().isFinishing());
		assertEquals("quit", myJoins().get(0).getStatus());
		back(carpools, 27, detail.get());
		// After the detail returns with code 27, the list's first item shows quit, while the other
		// booking stays active.
		assertEquals("quit", ((JoinInfo) lv.getAdapter().getItem(0)).getStatus());
		assertEquals("active", myJoins().get(1).getStatus());
	}

	@Test
	public void rateTheDriverFromTheListThenFromTheDetail() {
		bookings(true);
		ActivityController<CarpoolingPassengerActivity> carpools = myCarpools();
		ListView lv = list(carpools.get(), 2);
		longPress(lv, 1);
		clickIn(dialogWith(R.id.evaluate_driver), R.id.evaluate_driver);
		EvaluateActivity rate = open(carpools.get(), EvaluateActivity.class).get();
		// With no grade yet, the rating screen starts at 0.0, and OK sends nothing.
		assertEquals("0.0", text(rate.getWindow().getDecorView(), R.id.score));
		click(rate, R.id.ok);
		assertFalse("no score, nothing sent", rate.isFinishing());
		click(rate, R.id.score4);
		type(rate, R.id.description, "准时");
		click(rate, R.id.ok);
		waitFor(rate::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		back(carpools, 27, rate);
		// Rated: the row offers delete, no more rating.
		longPress(lv, 1);
		Dialog ops = dialogWith(R.id.evaluate_driver);
		// Once rated, the long-press menu hides rating and shows delete.
		assertEquals(View.GONE, ops.findViewById(R.id.evaluate_driver).getVisibility());
		assertEquals(View.VISIBLE, ops.findViewById(R.id.delete_carpooling).getVisibility());
		ops.dismiss();

		// A fresh list carries the driver's grade 4.0 on to the detail and the rating screen.
		carpools = myCarpools();
		lv = list(carpools.get(), 2);
		lv.performItemClick(row(lv, 0), 0, 0);
		ActivityController<CarpoolingDetailActivity> detail = open(carpools.get(), CarpoolingDetailActivity.class);
		click(detail.get(), R.id.evaluate_driver);
		rate = open(detail.get(), EvaluateActivity.class).get();
		// The grade 4 given from the list comes back as 4.0 on the detail's rating screen.
		assertEquals("4.0", text(rate.getWindow().getDecorView(), R.id.score));
		click(rate, R.id.score5);
		click(rate, R.id.ok);
		waitFor(rate::isFinishing);
		back(detail, 27, rate);
		assertEquals(View.GONE, detail.get().findViewById(R.id.evaluate_driver).getVisibility());
		// Finishing the detail must leave result code 27, so the carpools list gets its refresh
		// signal.
		detail.get().finish();
		assertEquals(27, shadowOf(detail.get()).getResultCode());
		back(carpools, 27, detail.get());
		longPress(lv, 0);
		assertEquals(View.GONE, dialogWith(R.id.evaluate_driver).findViewById(R.id.evaluate_driver).getVisibility());
		// Both bookings end up rated.
		for (JoinInfo j : myJoins())
			assertTrue(j.getEvaluation() > 0);
	}

	@Test
	public void complainAboutTheDriverFromTheDetail() {
		bookings(true);
		ActivityController<CarpoolingPassengerActivity> carpools = myCarpools();
		ListView lv = list(carpools.get(), 2);
		lv.performItemClick(row(lv, 0), 0, 0);
		CarpoolingDetailActivity detail = open(carpools.get(), CarpoolingDetailActivity.class).get();
		click(detail, R.id.complaint);
		ComplaintActivity complaint = open(detail, ComplaintActivity.class).get();
		assertEquals("老司机", text(complaint.getWindow().getDecorView(), R.id.nick));
		click(complaint, R.id.send);
		// An empty complaint leaves the spinner INVISIBLE, so nothing was sent.
		assertEquals("empty, nothing sent", View.INVISIBLE, complaint.findViewById(R.id.prograss).getVisibility());
		type(complaint, R.id.complaint, "迟到半小时");
		click(complaint, R.id.send);
		assertEquals("投诉成功，我们会尽快处理", message());
	}

	@Test
	public void demandsPublishedListedCanceledDeleted() {
		MainPassengerActivity main = home();
		click(main, R.id.my);
		MysActivity mys = open(main, MysActivity.class).get();
		click(mys, R.id.my_demand_layout);
		ActivityController<MyDemandActivity> demands = open(mys, MyDemandActivity.class);
		click(demands.get(), R.id.publish);
		// The prompt dialog's to_work choice opens the publish screen for a to-work demand.
		clickIn(dialogWith(R.id.demand_prompt), R.id.to_work);
		ActivityController<DemandPublishActivity> publish = open(demands.get(), DemandPublishActivity.class);
		// No home or company on file: start and end must be picked first.
		click(publish.get(), R.id.finish);
		assertFalse(publish.get().isFinishing());
		pick(publish, 10, "回龙观");
		pick(publish, 11, "中关村软件园");
		click(publish.get(), R.id.many);
		// Blank seats publish one seat.
		click(publish.get(), R.id.finish);
		waitFor(publish.get()::isFinishing);
		// The publish screen answers the demands list with request code 0.
		back(demands, 0, publish.get());

		ListView lv = list(demands.get(), 1);
		assertEquals("进行中", text(row(lv, 0), R.id.state));
		assertEquals("08:00", text(row(lv, 0), R.id.time));
		lv.performItemClick(row(lv, 0), 0, 0);
		MyDemandDetailActivity detail = open(demands.get(), MyDemandDetailActivity.class).get();
		View d = detail.getWindow().getDecorView();
		assertEquals("上班", text(d, R.id.demand_type));
		assertEquals("1", text(d, R.id.participants));
		// Choosing many gives the weekday list, each day followed by a space.
		assertEquals("周一 周二 周三 周四 周五 ", text(d, R.id.weekly));

		longPress(lv, 0);
		Dialog ops = dialogWith(R.id.demand_cancel);
		// On an active demand, the menu's single action cancels it; once canceled, the same action
		// deletes it.
		assertEquals("取消需求", text(ops, R.id.demand_cancel));
		clickIn(ops, R.id.demand_cancel);
		waitFor(() -> "已取消".equals(text(row(lv, 0), R.id.state)));
		longPress(lv, 0);
		ops = dialogWith(R.id.demand_cancel);
		assertEquals("删除需求", text(ops, R.id.demand_cancel));
		clickIn(ops, R.id.demand_cancel);
		waitFor(() -> lv.getAdapter().getCount() == 0);
		LinesResultParser mine = new LinesResultParser();
		mine.parseHandleResult(new QueryAllLinesHandler().queryAllLines(1, "none", 0, 20));
		assertTrue("gone on the server too", mine.getLineInfos().isEmpty());
	}

	@Test
	public void watchADriverFromALineThenMyWatch() {
		MainPassengerActivity main = home();
		click(main, R.id.line);
		CarpoolingLineActivity lines = open(main, CarpoolingLineActivity.class).get();
		ListView lv = list(lines, 2);
		longPress(lv, 0);
		Dialog ops = dialogWith(R.id.watch_driver);
		assertEquals("关注车主", text(ops, R.id.watch_driver));
		clickIn(ops, R.id.watch_driver);
		// The hidden spinner marks the end of the watch request.
		waitFor(() -> lines.findViewById(R.id.prograss).getVisibility() != View.VISIBLE);
		QueryWatchDriverResultParser w = new QueryWatchDriverResultParser();
		// The server is polled until the watch shows there, with driver 2 as its one entry.
		waitFor(() -> {
			w.parseHandleResult(new QueryWatchDrvierHandler().queryWatchDriver());
			return w.getDriverInfos() != null && w.getDriverInfos().size() == 1;
		});
		assertEquals(2, w.getDriverInfos().get(0).getDriverId());
		longPress(lv, 1);
		// Row 1 is driver 2's other line, so it already offers to cancel the watch.
		assertEquals("取消关注", text(dialogWith(R.id.watch_driver), R.id.watch_driver));

		click(main, R.id.my);
		MysActivity mys = open(main, MysActivity.class).get();
		click(mys, R.id.my_watch_layout);
		MyWatchActivity watch = open(mys, MyWatchActivity.class).get();
		ListView drivers = list(watch, 1);
		assertEquals("老司机", text(row(drivers, 0), R.id.nick));
		// The watched driver is marked as having active lines, and tapping opens that driver's two
		// lines.
		assertEquals(View.VISIBLE, row(drivers, 0).findViewById(R.id.has_active_lines).getVisibility());
		drivers.performItemClick(row(drivers, 0), 0, 0);
		WatchDriverLineActivity driverLines = open(watch, WatchDriverLineActivity.class).get();
		ListView dl = list(driverLines, 2);
		assertEquals("老司机", text(row(dl, 0), R.id.nick));

		longPress(drivers, 0);
		clickIn(dialogWith(R.id.unwatch_driver), R.id.unwatch_driver);
		// Unwatching from my watch empties the list and the server's watch list.
		waitFor(() -> drivers.getAdapter().getCount() == 0);
		w.parseHandleResult(new QueryWatchDrvierHandler().queryWatchDriver());
		assertTrue(w.getDriverInfos().isEmpty());
	}

	@Test
	public void demandSeatsTypedWithSpaces() {
		ActivityController<MyDemandActivity> demands = myDemands();
		click(demands.get(), R.id.publish);
		clickIn(dialogWith(R.id.demand_prompt), R.id.to_work);
		ActivityController<DemandPublishActivity> publish = open(demands.get(), DemandPublishActivity.class);
		pick(publish, 10, "回龙观");
		pick(publish, 11, "中关村软件园");
		type(publish.get(), R.id.seats, " 2 ");
		click(publish.get(), R.id.finish);
		waitFor(publish.get()::isFinishing);
		LinesResultParser mine = new LinesResultParser();
		mine.parseHandleResult(new QueryAllLinesHandler().queryAllLines(1, "none", 0, 20));
		// The spaces around the typed seat count are dropped, and 2 seats are published.
		assertEquals(2, mine.getLineInfos().get(0).getSeats());
	}

	@Test
	public void nextDemandPageAfterADeleteMissesNone() {
		LineInfo line = line101();
		// Canceled demands stay in the list, so there are 21 rows in all: a first page of 20 and
		// one more.
		for (int i = 0; i < 21; i++) { // canceled at once: none counts against the active demands
			PublishLineResultParser p = new PublishLineResultParser();
			p.parseHandleResult(new PublishLineHandler().publishLine(line));
			new CancelLineHandler().cancelLine(p.getLineId(), null);
		}
		ListView lv = list(myDemands().get(), 20);
		longPress(lv, 0);
		clickIn(dialogWith(R.id.demand_cancel), R.id.demand_cancel);
		// Deleting the first row leaves 19 shown and 20 on the server.
		waitFor(() -> lv.getAdapter().getCount() == 19);
		// The list is selected near its end, laid out again, and sent an idle scroll state, as
		// when a user stops at the bottom. The next page must bring in the one demand not yet
		// shown, making 20.
		lv.setSelection(18);
		lv.layout(0, 0, 480, 2000);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> lv.getAdapter().getCount() == 20);
	}

	@Test
	public void watchBeforeTheWatchedDriversHaveLoaded() {
		// The watched-driver query is named in hold for this test, so that list is not loaded when
		// the watch is made; hold is cleared at the end.
		CarpoolServer.hold = "query_watch_driver";
		MainPassengerActivity main = home();
		click(main, R.id.line);
		CarpoolingLineActivity lines = open(main, CarpoolingLineActivity.class).get();
		ListView lv = list(lines, 2);
		longPress(lv, 0);
		clickIn(dialogWith(R.id.watch_driver), R.id.watch_driver);
		waitFor(() -> lines.findViewById(R.id.prograss).getVisibility() != View.VISIBLE);
		longPress(lv, 1);
		// Right after the watch, driver 2's other row offers to cancel it, without the
		// watched-drivers list.
		assertEquals("取消关注", text(dialogWith(R.id.watch_driver), R.id.watch_driver));
		CarpoolServer.hold = null;
	}

	@Test
	public void failedListsSaySo() {
		CarpoolServer.reset(); // the session is gone on the server
		Robolectric.buildActivity(CarpoolingPassengerActivity.class).setup();
		assertEquals("请先登录", message());
		// The old dialog is dismissed so message() finds only the next screen's error dialog.
		ShadowDialog.getLatestDialog().dismiss();
		Robolectric.buildActivity(MyWatchActivity.class).setup();
		assertEquals("请先登录", message());
		ShadowDialog.getLatestDialog().dismiss();
		Robolectric.buildActivity(MyDemandActivity.class).setup();
		assertEquals("请先登录", message());
	}

	@Test
	public void reusedRowsShowTheirOwnGradeAndTicket() {
		new JoinLineHandler().joinLine(103, 1);
		bookings(true);
		// The newest booking, with driver 2, is graded 5, and both drivers are watched, so driver
		// 2's rows are fully starred in all three lists.
		new EvaluateHandler().evaluateDriver(2, myJoins().get(0).getJoin(), 5, "准时");
		new WatchDriverHandler().watchDriver(2);
		new WatchDriverHandler().watchDriver(3);

		// My carpools: a ticket with driver 2 graded 5, and a request to ungraded driver 3.
		View v = reused(list(myCarpools().get(), 3), "老司机", "李师傅");
		// Drawn into driver 2's old row, driver 3's request must show no stars and an empty ticket
		// number.
		assertEquals("-----", stars(v));
		assertEquals("", text(v, R.id.ticket_no));
		MainPassengerActivity main = home();
		click(main, R.id.line);
		// The lines list and the watch list must also clear the stars when a row is reused.
		assertEquals("-----", stars(reused(list(open(main, CarpoolingLineActivity.class).get(), 3), "老司机", "李师傅")));
		click(main, R.id.my);
		MysActivity mys = open(main, MysActivity.class).get();
		click(mys, R.id.my_watch_layout);
		assertEquals("-----", stars(reused(list(open(mys, MyWatchActivity.class).get(), 2), "老司机", "李师傅")));
	}
}
