/*
 * Checks the two home screens, the background PincheService and the app-wide parts they start:
 * badges, screen launches, role switching, notifications, the message list, upgrade offers and
 * crash reporting. Home screens are built with Robolectric, and the screens they open are checked
 * from the intents taken off the shadow without being opened. The service is built by hand from
 * the intent the app asked to start. Server state is arranged and read back through business
 * handlers and parsers under whichever login loginAs last set, and local state through the DB
 * helpers' singletons. Services built here are kept so stopServices can destroy them after each
 * test.
 */
package com.zallavik.pinche;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.ChangeRoleHandler;
import com.zallavik.pinche.businesshandler.DriverConfirmHandler;
import com.zallavik.pinche.businesshandler.JoinLineHandler;
import com.zallavik.pinche.businesshandler.PublishLineHandler;
import com.zallavik.pinche.businesshandler.QueryJoinInfosHandler;
import com.zallavik.pinche.businesshandler.QueryRCSHandler;
import com.zallavik.pinche.businesshandler.QueryRDMSHandler;
import com.zallavik.pinche.businesshandler.QueryRPMSHandler;
import com.zallavik.pinche.businesshandler.QueryRSSHandler;
import com.zallavik.pinche.businesshandler.QueryUnremindCarpoolingHandler;
import com.zallavik.pinche.businesshandler.RPMSHandler;
import com.zallavik.pinche.businesshandler.RSSHandler;
import com.zallavik.pinche.businesshandler.WatchDriverHandler;
import com.zallavik.pinche.businesshandler.result.ChangeRoleResultParser;
import com.zallavik.pinche.businesshandler.result.PublishLineResultParser;
import com.zallavik.pinche.businesshandler.result.QueryJoinInfosResultParser;
import com.zallavik.pinche.businesshandler.result.QueryRCSResultParser;
import com.zallavik.pinche.businesshandler.result.QueryRDMSResultParser;
import com.zallavik.pinche.businesshandler.result.QueryRPMSResultParser;
import com.zallavik.pinche.businesshandler.result.QueryRSSResultParser;
import com.zallavik.pinche.businesshandler.result.QueryUnremindCarpoolingResultParser;
import com.zallavik.pinche.components.dialogs.LineTypeDialog;
import com.zallavik.pinche.dbhelper.CookieDBHelper;
import com.zallavik.pinche.dbhelper.NotifyDBHelper;
import com.zallavik.pinche.dbhelper.PromptPassengerMsgDBHelper;
import com.zallavik.pinche.dbhelper.RealtimeServiceSetDBHelper;
import com.zallavik.pinche.dbhelper.UpgradeNoremindDBHelper;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.models.NotifyInfo;
import com.zallavik.pinche.models.PromptNewMsgInfo;
import com.zallavik.pinche.models.WaypointInfo;
import com.zallavik.pinche.util.DateUtil;
import com.zallavik.pinche.util.PincheTools;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class HomeTest extends AppTest {
	/**
	 * Holds every service controller built through service(), in creation order.
	 */
	private final List<ServiceController<PincheService>> services = new ArrayList<>();

	/** Ends the services a test created, so that their poll loops stop. */
	@After
	public void stopServices() {
		for (ServiceController<PincheService> c : services)
			c.destroy();
	}

	/** The screen that `from` started, checked for its class (the screen itself is not opened). */
	private static Intent started(Activity from, Class<?> type) {
		// The one-element array lets the lambda keep the intent it found; each call takes the next
		// started intent off the shadow, so checks must follow the order the screens were started.
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	/** Waits for the app to start PincheService. */
	private static Intent startedService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] i = new Intent[1];
		// Takes the next service start off the application's shadow, so each expected start is
		// consumed once and a later call sees only the one after it.
		waitFor(() -> (i[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals(PincheService.class.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	/** The service the app started, created and started as the system would. */
	private PincheService service() {
		// Builds the service from the intent the app sent, then runs onCreate and onStartCommand
		// with flags 0 and start id 1.
		ServiceController<PincheService> c = Robolectric.buildService(PincheService.class, startedService())
				.create().startCommand(0, 1);
		services.add(c);
		return c.get();
	}

	private static String title(Notification n) {
		// String.valueOf gives the text null for a missing title instead of throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private static Notification shown(NotificationManager nm, String title) {
		// Returns the first posted notification whose title equals this text exactly, or null when
		// none does.
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (title.equals(title(n)))
				return n;
		return null;
	}

	/** The showing dialog that holds the view. */
	private static Dialog dialogWith(int id) {
		Dialog[] d = new Dialog[1];
		// Looks only at the latest dialog, which must be showing and hold the view, so a dialog
		// shown after the wanted one keeps the wait going.
		waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
				&& d[0].findViewById(id) != null);
		return d[0];
	}

	private static WaypointInfo waypoint(String description, double lat, double lng) {
		WaypointInfo w = new WaypointInfo();
		w.setDescription(description);
		w.setLatitude(lat);
		w.setLongitude(lng);
		return w;
	}

	/**
	 * The driver publishes a one-off line leaving in two hours, the passenger books a seat and the
	 * driver confirms it. Ends logged in as the passenger; returns the line.
	 */
	private static long activeCarpool() {
		loginAs(DRIVER, DRIVER_PW, "driver");
		LineInfo l = new LineInfo();
		l.setLineType("none");
		l.setFrequency("once");
		// The start is two hours ahead, 7,200,000 ms, so it falls inside the 8-hour window the
		// service reminds about.
		l.setStarttime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 7200000)));
		l.setSeats(3);
		l.setCost(15);
		l.setSexlimit("none");
		l.setSpecial("none");
		// Two waypoints: the start first, then the end.
		l.setWaypoints(new WaypointInfo[] { waypoint("北京市 昌平区 回龙观", 40.08, 116.345),
				waypoint("北京市 海淀区 中关村", 39.989, 116.316) });
		PublishLineResultParser p = new PublishLineResultParser();
		p.parseHandleResult(new PublishLineHandler().publishLine(l));
		assertEquals(0, p.getRet());
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		// The join's answer is not parsed; the confirm below takes the driver's first listed join
		// as this booking.
		new JoinLineHandler().joinLine(p.getLineId(), 1);
		loginAs(DRIVER, DRIVER_PW, "driver");
		QueryJoinInfosResultParser joins = new QueryJoinInfosResultParser();
		joins.parseHandleResult(new QueryJoinInfosHandler().queryJoinInfos(0, 20));
		new DriverConfirmHandler().confirm(joins.getJoinInfos().get(0).getJoin());
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		return p.getLineId();
	}

	/** A booking answer as PincheService stores it. */
	private static NotifyInfo message(String nickname, String frequency) {
		NotifyInfo n = new NotifyInfo();
		n.setType(2);
		n.setStatus("join");
		n.setLine(101);
		n.setNickname(nickname);
		n.setStart("北京市 昌平区 回龙观");
		n.setEnd("北京市 海淀区 中关村");
		n.setFrequency(frequency);
		n.setTime(DateUtil.getDatetime("yyyy-MM-dd HH:mm:ss"));
		return n;
	}

	@Test
	public void passengerHomeSyncsSettingsShowsBadgesAndOpensScreens() {
		activeCarpool();
		NotifyDBHelper.getInstance().insert(message("老司机", "once"));
		MainPassengerActivity home = Robolectric.buildActivity(MainPassengerActivity.class).setup().get();
		// The home starts the service; the start is taken here so later checks see only newer
		// starts.
		startedService();
		// The server held no settings: the local defaults, with the system's default ring, went up.
		String ring = PincheTools.getSystemDefaultRingInfo().getUri();
		// The local settings hold the system default ring, and the server queries below return the
		// values that went up.
		assertEquals(ring, PromptPassengerMsgDBHelper.getInstance().queryData().getRingUri());
		QueryRPMSResultParser pm = new QueryRPMSResultParser();
		pm.parseHandleResult(new QueryRPMSHandler().queryPessangerMsgRemind());
		assertEquals(1, pm.getPnmInfo().getWatch());
		assertEquals(ring, pm.getPnmInfo().getRingUri());
		QueryRDMSResultParser dm = new QueryRDMSResultParser();
		dm.parseHandleResult(new QueryRDMSHandler().queryDriverMsgRemind());
		assertEquals(1, dm.getPnmInfo().getCarpooling());
		QueryRCSResultParser cs = new QueryRCSResultParser();
		cs.parseHandleResult(new QueryRCSHandler().queryCarpoolingRemind());
		assertEquals(1, cs.getPcInfo().getCarpoolingPrompt());
		QueryRSSResultParser rs = new QueryRSSResultParser();
		rs.parseHandleResult(new QueryRSSHandler().queryRealtimeServiceSet());
		// The realtime-service query succeeds with state 0.
		assertEquals(0, rs.getRet());
		assertEquals(0, rs.getState());

		TextView carpools = (TextView) home.findViewById(R.id.carpooling_mgr_nums);
		TextView messages = (TextView) home.findViewById(R.id.message_nums);
		waitFor(() -> carpools.getVisibility() == View.VISIBLE);
		assertEquals("1", carpools.getText().toString());
		assertEquals("1", messages.getText().toString());
		// The home also sets PincheApp.li from the location; the wait lets that finish before the
		// taps.
		waitFor(() -> PincheApp.li != null && "东城区".equals(PincheApp.li.district));

		click(home, R.id.line);
		started(home, CarpoolingLineActivity.class);
		click(home, R.id.near);
		started(home, NearLineActivity.class);
		click(home, R.id.homework);
		// The home-work entry opens with entryMode 9.
		assertEquals(9, started(home, CommunityWorkparkActivity.class).getIntExtra("entryMode", 0));
		click(home, R.id.private_line);
		started(home, PrivatelineActivity.class);
		// Opening carpool management hides its badge at once.
		click(home, R.id.carpooling_mgr);
		started(home, CarpoolingPassengerActivity.class);
		assertEquals(View.GONE, carpools.getVisibility());
		// Opening messages hides that badge and marks every stored message read.
		click(home, R.id.message);
		started(home, MessageActivity.class);
		assertEquals(View.GONE, messages.getVisibility());
		assertEquals(0, NotifyDBHelper.getInstance().countUnreadMsg());
		click(home, R.id.my);
		started(home, MysActivity.class);
	}

	@Test
	public void driverHomeCountsApplicationsAndOpensScreens() {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		new JoinLineHandler().joinLine(101, 1);
		loginAs(DRIVER, DRIVER_PW, "driver");
		MainDriverActivity home = Robolectric.buildActivity(MainDriverActivity.class).setup().get();
		startedService();
		TextView carpools = (TextView) home.findViewById(R.id.carpooling_mgr_nums);
		waitFor(() -> carpools.getVisibility() == View.VISIBLE);
		assertEquals("1", carpools.getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.message_nums).getVisibility());

		click(home, R.id.line_mgr);
		started(home, DriverMgrLineActivity.class);
		click(home, R.id.ticket);
		started(home, TicketActivity.class);
		click(home, R.id.carpooling_mgr);
		started(home, CarpoolingDriverActivity.class);
		click(home, R.id.publish_line);
		// Keeps the last LineTypeDialog in the shown list; its to-work choice starts step one with
		// line_type to_work and entryMode 9.
		Dialog types = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			types = d instanceof LineTypeDialog ? d : types;
		types.findViewById(R.id.to_work).performClick();
		Intent publish = started(home, LinePublish1Activity.class);
		assertEquals("to_work", publish.getStringExtra("line_type"));
		assertEquals(9, publish.getIntExtra("entryMode", 0));
	}

	@Test
	public void switchRoleRestartsServiceAndOpensDriverHome() {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		MainPassengerActivity home = Robolectric.buildActivity(MainPassengerActivity.class).setup().get();
		startedService();
		// The switch shows progress, opens the driver home and finishes the passenger home, and
		// the role is stored locally.
		click(home, R.id.switch_dp);
		assertEquals(View.VISIBLE, home.findViewById(R.id.prograss).getVisibility());
		next(home, MainDriverActivity.class);
		assertTrue(home.isFinishing());
		assertEquals("driver", CookieDBHelper.getInstance().getRole());
		Application app = RuntimeEnvironment.getApplication();
		// The service is stopped and then started again for the new role.
		assertEquals(PincheService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		startedService();
		// The server holds the new role: asking for it again changes nothing.
		ChangeRoleResultParser again = new ChangeRoleResultParser();
		// Asking the server for the role it already holds gives ret 1.
		again.parseHandleResult(new ChangeRoleHandler().changeRole("driver"));
		assertEquals(1, again.getRet());
	}

	@Test
	public void refusedRoleSwitchShowsTheAnswerAndFreesTheScreen() {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		new ChangeRoleHandler().changeRole("driver"); // switched on another device
		MainPassengerActivity home = Robolectric.buildActivity(MainPassengerActivity.class).setup().get();
		startedService();
		// The upgrade offer is dismissed with later first, so the error dialog is the latest one
		// when it appears.
		click(dialogWith(R.id.later), R.id.later);
		click(home, R.id.switch_dp);
		TextView msg = (TextView) dialogWith(R.id.error).findViewById(R.id.error);
		assertEquals(PincheApp.res.getString(R.string.role_exist), msg.getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.prograss).getVisibility());
	}

	@Test
	public void serviceStoresAndShowsNotificationsAndRemindsCarpool() {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		// watchDriver(2) is sent before the carpool is arranged, so the new line reaches the
		// passenger as a watch notice.
		new WatchDriverHandler().watchDriver(2);
		// The watched driver's new line (type 3), then the booking on it confirmed (type 2).
		activeCarpool();
		Robolectric.buildActivity(MainPassengerActivity.class).setup();
		PincheService service = service();
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Three notifications: the two stored messages and the carpool reminder.
		waitFor(() -> shadowOf(nm).size() == 3);

		List<NotifyInfo> stored = NotifyDBHelper.getInstance().query(0, 20);
		// Stored newest first: the confirm, type 2, before the watched driver's line, type 3.
		assertEquals(2, stored.size());
		assertEquals(2, stored.get(0).getType());
		assertEquals(3, stored.get(1).getType());
		assertEquals(PincheApp.res.getString(R.string.driver_confirm), PincheTools.getTitleAndContent(stored.get(0))[0]);
		String ring = PincheTools.getSystemDefaultRingInfo().getUri();
		for (NotifyInfo n : stored) {
			// Each message has its own notification, under its notify id.
			Notification shown = shadowOf(nm).getNotification((int) n.getNotify());
			String[] tc = PincheTools.getTitleAndContent(n);
			assertEquals(tc[0], title(shown));
			assertEquals(tc[1], text(shown));
			// With default settings each carries the default ring, and its vibrate pattern has
			// 1000 ms as its second entry.
			assertEquals(ring, String.valueOf(shown.sound));
			assertEquals(1000, shown.vibrate[1]);
		}
		// The carpool leaving within 8 hours is reminded, and the server marks it reminded.
		Notification remind = shown(nm, "拼车提醒");
		assertTrue(text(remind), text(remind).endsWith("还有不到8小时出发"));
		// Polls the server until it lists no carpool still waiting for a reminder.
		waitFor(() -> {
			QueryUnremindCarpoolingResultParser r = new QueryUnremindCarpoolingResultParser();
			r.parseHandleResult(new QueryUnremindCarpoolingHandler().queryUnremindCarpooling());
			return r.getCrInfos().isEmpty();
		});
	}

	@Test
	public void homeAdoptsServerSettingsAndNotificationsFollowThem() {
		activeCarpool();
		// On the server: realtime service on (1), and message settings with ring and vibrate off
		// and no ring chosen.
		new RSSHandler().realtimeServiceSet(1);
		PromptNewMsgInfo quiet = new PromptNewMsgInfo();
		quiet.setCarpooling(1);
		quiet.setWatch(1);
		quiet.setDemand(1);
		quiet.setRing(0);
		quiet.setVibrate(0);
		quiet.setRingUri("");
		quiet.setRingTitle("");
		new RPMSHandler().pessangerMsgRemindSet(quiet);
		Robolectric.buildActivity(MainPassengerActivity.class).setup();
		PincheService service = service();
		// Once the service has started, the local copies follow the server.
		assertEquals(1, RealtimeServiceSetDBHelper.getInstance().queryState());
		assertEquals(0, PromptPassengerMsgDBHelper.getInstance().queryData().getRing());
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification[] n = new Notification[1];
		waitFor(() -> (n[0] = shown(nm, PincheApp.res.getString(R.string.driver_confirm))) != null);
		// So the confirm notification carries no sound and no vibrate pattern.
		assertNull(n[0].sound);
		assertNull(n[0].vibrate);
	}

	@Test
	public void driverServiceRunsInForegroundAndShowsApplications() {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		new JoinLineHandler().joinLine(101, 1);
		loginAs(DRIVER, DRIVER_PW, "driver");
		Robolectric.buildActivity(MainDriverActivity.class).setup();
		PincheService service = service();
		// The driver's service runs in the foreground under notification id 273.
		assertEquals(273, shadowOf(service).getLastForegroundNotificationId());
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = PincheApp.res.getString(R.string.passenger_join);
		waitFor(() -> shown(nm, title) != null);
		NotifyInfo stored = NotifyDBHelper.getInstance().query(0, 20).get(0);
		assertEquals(101, stored.getLine());
		assertEquals(title, title(shadowOf(nm).getNotification((int) stored.getNotify())));
	}

	@Test
	public void startBroadcastStartsServiceOnlyWhenNotRunning() {
		Application app = RuntimeEnvironment.getApplication();
		// With no running service listed by the activity manager, the broadcast starts one.
		app.sendBroadcast(new Intent(PincheConstant.START_SERVICE_ACTION));
		ShadowLooper.idleMainLooper();
		startedService();
		// Lists PincheService as running, after which the same broadcast starts nothing.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, PincheService.class);
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
		list.add(running);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
		app.sendBroadcast(new Intent(PincheConstant.START_SERVICE_ACTION));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void messagesNewestFirstPagedDeletedClearedAndContinueJoin() {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		// 25 messages inserted oldest first; only the last, n24, is recurring.
		for (int i = 0; i < 25; i++)
			NotifyDBHelper.getInstance().insert(message("n" + i, i == 24 ? "many" : "once"));
		MainPassengerActivity home = Robolectric.buildActivity(MainPassengerActivity.class).setup().get();
		click(home, R.id.message);
		MessageActivity messages = next(home, MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.list);
		// The first page holds 20, newest first: n24 down to n5.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("n24", ((NotifyInfo) list.getAdapter().getItem(0)).getNickname());
		assertEquals("n5", ((NotifyInfo) list.getAdapter().getItem(19)).getNickname());

		// The newest is a recurring line: "continue join" books it again.
		View join = list.getChildAt(0).findViewById(R.id.continue_join);
		assertEquals(View.VISIBLE, join.getVisibility());
		// A once message hides the button.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.continue_join).getVisibility());
		join.performClick();
		ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
		// Waits for a started-for-result intent with request code 25; intents with other codes are
		// taken off and passed over.
		waitFor(() -> (r[0] = shadowOf(messages).getNextStartedActivityForResult()) != null && r[0].requestCode == 25);
		assertEquals(JoinLineActivity.class.getName(), r[0].intent.getComponent().getClassName());
		assertEquals(25, r[0].requestCode);
		assertEquals(101, r[0].intent.getLongExtra("line", 0));
		assertEquals("13800000002", r[0].intent.getStringExtra("mobile"));
		assertEquals("老司机", r[0].intent.getStringExtra("nickname"));
		assertEquals(12f, r[0].intent.getFloatExtra("cost", 0), 0);
		// An OK result clears the frequency of the newest stored message.
		shadowOf(messages).receiveResult(r[0].intent, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertNull(NotifyDBHelper.getInstance().query(0, 1).get(0).getFrequency());

		// Scrolling to the last row loads the next page.
		list.setSelection(19);
		ShadowLooper.idleMainLooper();
		// With the last of 20 rows visible and the scroll idle, the remaining 5 load, 25 in all.
		assertEquals(19, list.getLastVisiblePosition());
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ShadowLooper.idleMainLooper();
		assertEquals(25, list.getAdapter().getCount());

		// A long press offers delete and clear.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		click(dialogWith(R.id.delete_msg), R.id.delete_msg);
		assertEquals(24, list.getAdapter().getCount());
		List<NotifyInfo> left = NotifyDBHelper.getInstance().query(0, 50);
		assertEquals(24, left.size());
		for (NotifyInfo n : left)
			assertFalse("n23".equals(n.getNickname()));
		// Clearing empties both the list and the database.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		click(dialogWith(R.id.clear_msg), R.id.clear_msg);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(NotifyDBHelper.getInstance().query(0, 50).isEmpty());
	}

	@Test
	public void continueJoinOnScrolledRowBooksThatRowsLine() {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		NotifyInfo oldest = message("n0", "many");
		oldest.setLine(102);
		NotifyDBHelper.getInstance().insert(oldest);
		for (int i = 1; i < 6; i++)
			NotifyDBHelper.getInstance().insert(message("n" + i, "once"));
		MainPassengerActivity home = Robolectric.buildActivity(MainPassengerActivity.class).setup().get();
		click(home, R.id.message);
		MessageActivity messages = next(home, MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.list);
		// scrolled down, the oldest shows in a row view that a newer row left
		while (list.getLastVisiblePosition() < 5) {
			// Scrolls 50 px at a time and idles between steps so the list lays out, until position
			// 5 is on screen.
			list.scrollListBy(50);
			ShadowLooper.idleMainLooper();
		}
		list.getChildAt(5 - list.getFirstVisiblePosition()).findViewById(R.id.continue_join).performClick();
		ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
		waitFor(() -> (r[0] = shadowOf(messages).getNextStartedActivityForResult()) != null && r[0].requestCode == 25);
		assertEquals(102, r[0].intent.getLongExtra("line", 0));
	}

	@Test
	public void messageOfRemovedLineSaysSo() {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		NotifyInfo gone = message("老司机", "once");
		gone.setLine(999); // removed since
		NotifyDBHelper.getInstance().insert(gone);
		MainPassengerActivity home = Robolectric.buildActivity(MainPassengerActivity.class).setup().get();
		click(home, R.id.message);
		MessageActivity messages = next(home, MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.list);
		// Tapping a message whose line the server no longer has shows the no-line error and stays
		// on the list.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(messages.getString(R.string.no_search_line),
				((TextView) dialogWith(R.id.error).findViewById(R.id.error)).getText().toString());
		assertFalse(messages.isFinishing());
	}

	/**
	 * Idles the main looper after the click so whatever the click queues has run before the next
	 * check.
	 */
	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void homeOffersNewerVersionAndInstallsDownload() throws Exception {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		MainPassengerActivity home = Robolectric.buildActivity(MainPassengerActivity.class).setup().get();
		startedService(); // its settings sync is over before the next test
		// The home offers the newer version on start; download fetches the package and opens it
		// with the package-archive type.
		click(dialogWith(R.id.download), R.id.download);
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, i[0].getAction());
		assertEquals("application/vnd.android.package-archive", i[0].getType());
		// The file handed on must match byte for byte the package under stubs/server/release/apk.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/release/apk/pinche.apk")),
				Files.readAllBytes(Paths.get(i[0].getData().getPath())));
	}

	@Test
	public void laterIsRememberedAndManualCheckSaysWhenCurrent() throws Exception {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		Robolectric.buildActivity(MainPassengerActivity.class).setup();
		// Later stores the offered version 1.1 as one not to remind about.
		click(dialogWith(R.id.later), R.id.later);
		assertEquals("1.1", UpgradeNoremindDBHelper.getInstance().getVersion());
		// The next start stays quiet about 1.1, and the one after offers 1.2.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(MainPassengerActivity.class).setup();
		// Joins every thread whose class name begins with UpgradeManager's, so the second start's
		// version check is over before the dialogs are counted.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(UpgradeManager.class.getName()))
				t.join();
		ShadowLooper.idleMainLooper();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		// Raising the server's version to 1.2 makes the next start offer it.
		serverOffers("1.2");
		MainPassengerActivity home = Robolectric.buildActivity(MainPassengerActivity.class).setup().get();
		click(dialogWith(R.id.later), R.id.later);
		assertEquals("1.2", UpgradeNoremindDBHelper.getInstance().getVersion());
		// From About (my, settings, about) the check offers it all the same.
		click(home, R.id.my);
		MysActivity mys = next(home, MysActivity.class);
		click(mys, R.id.set_layout);
		SettingActivity set = next(mys, SettingActivity.class);
		click(set, R.id.about_layout);
		AboutActivity about = next(set, AboutActivity.class);
		// From About the check offers the version even though 1.2 is stored as not to remind;
		// later dismisses it.
		click(about, R.id.check_new_version_layout);
		click(dialogWith(R.id.download), R.id.later);
		serverOffers("1.0"); // the app's own version
		click(about, R.id.check_new_version_layout);
		// With the server on the app's own version, the check reports it is the newest.
		TextView msg = (TextView) dialogWith(R.id.error).findViewById(R.id.error);
		assertEquals(PincheApp.res.getString(R.string.newest), msg.getText().toString());
	}

	@SuppressWarnings("unchecked")
	private static void serverOffers(String newest) throws Exception {
		// Reaches the static version map of carpool.server.Store, loaded in the same JVM, and
		// writes the version while holding the class's monitor.
		Class<?> store = Class.forName("carpool.server.Store");
		Field version = store.getDeclaredField("version");
		version.setAccessible(true);
		synchronized (store) {
			((Map<String, Object>) version.get(null)).put("version", newest);
		}
	}

	/** The app with the platform's own default crash handler beneath its own, and exit() recorded. */
	public static class NoExitApp extends PincheApp {
		static volatile boolean exited;

		@Override
		public void onCreate() {
			// Set before super.onCreate, so the app's own handler sits above it; a crash that
			// falls through to this handler throws an AssertionError on the crashing thread.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
				throw new AssertionError("the app's crash handler was passed over", e);
			});
			super.onCreate();
		}

		@Override
		public void exit() {
			// Records the exit instead of ending the process, so the test can wait for it.
			exited = true;
		}
	}

	@Test
	@Config(application = NoExitApp.class)
	public void crashIsReportedBeforeExit() throws Exception {
		NoExitApp.exited = false;
		// The nanoTime suffix makes the message unique, so a line left in the log by an earlier
		// run cannot satisfy the check.
		String crash = "home test crash " + System.nanoTime();
		Thread t = new Thread(() -> {
			throw new IllegalStateException(crash);
		});
		t.start();
		t.join();
		waitFor(() -> NoExitApp.exited);
		boolean reported = false;
		// Reads the server log, at the carpool.server.log property or else target/server.log, for
		// an APP_ERROR line holding this crash message.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("carpool.server.log", "target/server.log")),
				StandardCharsets.UTF_8))
			reported |= line.startsWith("APP_ERROR ") && line.contains(crash);
		assertTrue(reported);
	}
}
