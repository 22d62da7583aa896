/*
 * Drives the driver's screens under Robolectric against the server reached by the inherited login
 * and the business handlers, starting from two lines of the driver's, 101 and 102. Each test logs
 * in, builds MainDriverActivity, and walks the screens: it clicks, follows the started screen with
 * next, and hands results back with deliver. place and pick chain a field tap, the search screen
 * and its result. join and passengerNotices switch the login to the passenger, so a test that
 * calls them logs in again as the driver before opening screens. Dialogs come from ShadowDialog's
 * record of shown dialogs, and list rows are built straight from the adapter.
 */
package com.zallavik.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.DriverConfirmHandler;
import com.zallavik.pinche.businesshandler.JoinLineHandler;
import com.zallavik.pinche.businesshandler.NotifyHandler;
import com.zallavik.pinche.businesshandler.QueryAllLinesHandler;
import com.zallavik.pinche.businesshandler.QueryJoinInfosHandler;
import com.zallavik.pinche.businesshandler.QueryLineHandler;
import com.zallavik.pinche.businesshandler.result.JoinLineResultParser;
import com.zallavik.pinche.businesshandler.result.LineResultParser;
import com.zallavik.pinche.businesshandler.result.LinesResultParser;
import com.zallavik.pinche.businesshandler.result.NotifyResultParser;
import com.zallavik.pinche.businesshandler.result.QueryJoinInfosResultParser;
import com.zallavik.pinche.components.dialogs.DatetimeDialog;
import com.zallavik.pinche.components.dialogs.ErrorDisplayDialog;
import com.zallavik.pinche.components.dialogs.LineTypeDialog;
import com.zallavik.pinche.components.dialogs.TimeDialog;
import com.zallavik.pinche.models.JoinInfo;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.models.NotifyInfo;
import com.zallavik.pinche.models.WaypointInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The driver's jobs: publishing a line, my lines, join requests and tickets. */
public class DriverTest extends AppTest {

	/**
	 * setup() runs create, start and resume, so the home's views and any work it starts on resume
	 * exist before the first click.
	 */
	private static MainDriverActivity home() {
		return Robolectric.buildActivity(MainDriverActivity.class).setup().get();
	}

	/**
	 * The three overloads read a TextView's text from a row view, an activity or a dialog; the
	 * cast throws ClassCastException if the id names some other view, and a missing id gives a
	 * NullPointerException.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The latest shown dialog of this type. */
	@SuppressWarnings("unchecked")
	private static <T extends Dialog> T dialog(Class<T> type) {
		// Walks the shown dialogs from the end, so when a type was shown more than once the most
		// recent wins, as with the second DatetimeDialog in the refusal test.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (type.isInstance(shown.get(i)))
				return (T) shown.get(i);
		// A missing dialog fails the test with the type's simple name rather than returning null.
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Hands the finished child's result back to the activity that started it for a result. */
	private static void deliver(Activity from, Activity child) {
		// The child must be finishing before its result code and intent are final; receiveResult
		// then calls the parent's onActivityResult, using the child's own starting intent to find
		// the request code the parent used.
		waitFor(child::isFinishing);
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** Types the keyword into a search screen and picks the first suggestion. */
	private static void pick(Activity search, int listId, String keyword) {
		((TextView) search.findViewById(R.id.search)).setText(keyword);
		// Suggestions arrive after the text is set, so the wait polls until the adapter exists and
		// holds at least one row.
		ListView list = (ListView) search.findViewById(listId);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Row 0 is built through the adapter and its address must equal the keyword, so a first
		// suggestion for some other place fails here rather than later.
		assertEquals(keyword, text(list.getAdapter().getView(0, null, list), R.id.address));
		// Fires the list's item click listener for position 0, as a tap on the first suggestion
		// would.
		shadowOf(list).performItemClick(0);
	}

	/** Taps the place field of the publishing step and picks the keyword's place on the search screen. */
	private static void place(Activity step, int field, String keyword) {
		// The order is fixed: the field tap starts the search screen, the pick is made there, and
		// only then can deliver wait for it to finish and pass its result to the step.
		click(step, field);
		SearchActivity search = next(step, SearchActivity.class);
		pick(search, R.id.list, keyword);
		deliver(step, search);
	}

	/** Turns a picker of the dialog one step up (KEYCODE_DPAD_DOWN) or down (KEYCODE_DPAD_UP), as the wheel does. */
	private static void turn(Dialog dialog, int id, int key) {
		// The picker is taken as the first child of the layout with this id; it is driven by key
		// events because setValue does not notify a NumberPicker's value change listener.
		NumberPicker wheel = (NumberPicker) ((ViewGroup) dialog.findViewById(id)).getChildAt(0);
		int value = wheel.getValue();
		// A DPAD key only starts a scroll; the value changes once the scroll has been computed.
		wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		// Idles the main looper in 20 ms steps and computes the scroll until the value moves,
		// giving up after 50 steps, one second of clock time, after which the caller's assertion
		// reports the unchanged value.
		for (int i = 0; i < 50 && wheel.getValue() == value; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			wheel.computeScroll();
		}
	}

	private static ListView listOf(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	/**
	 * Passes no recycled view, so the row reflects the adapter's current item even when the
	 * ListView has not laid it out.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Whether the view was shaken since the last look; forgets the shake. */
	private static boolean shaken(View v) {
		// Robolectric records animations started on the view; a shake shows as a non-empty list,
		// which is cleared so the next call sees only new shakes.
		boolean b = !shadowOf(v).getAnimations().isEmpty();
		shadowOf(v).clearAnimations();
		return b;
	}

	private static void longPress(ListView list, int position) {
		// Calls the long-click listener directly with a null view, so the screen must work from
		// the position alone; idling then runs work queued on the main looper, such as showing the
		// menu.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		ShadowLooper.idleMainLooper();
	}

	private static void waitRows(ListView list, int count) {
		// Waits for an exact count, so a list that holds more rows than expected keeps the wait
		// going.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	/** The passenger books seats on a line (as the passenger's join screen does). */
	private static void join(long line, int seats) {
		// Leaves the passenger logged in; a ret of 0 counts as a successful booking.
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		JoinLineResultParser r = new JoinLineResultParser();
		r.parseHandleResult(new JoinLineHandler().joinLine(line, seats));
		assertEquals(0, r.getRet());
	}

	/** The line as the server now holds it. */
	private static LineInfo line(long id) {
		// What the server answers for the id depends on whoever loginAs last set.
		LineResultParser r = new LineResultParser();
		r.parseHandleResult(new QueryLineHandler().queryLine(id));
		return r.getLineInfo();
	}

	/** The notifications waiting for the passenger (as the app's service fetches them). */
	private static List<NotifyInfo> passengerNotices() {
		// Switches the login to the passenger, so any driver step after this needs a new loginAs.
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		NotifyResultParser r = new NotifyResultParser();
		r.parseHandleResult(new NotifyHandler().queryNotify());
		return r.getNotifies();
	}

	@Test
	public void publishLineShowsItInMyLines() {
		loginAs(DRIVER, DRIVER_PW, "driver");
		MainDriverActivity home = home();
		click(home, R.id.publish_line);
		// The to-work choice opens step one, and the saved line later carries the type to_work.
		dialog(LineTypeDialog.class).findViewById(R.id.to_work).performClick();
		LinePublish1Activity step1 = next(home, LinePublish1Activity.class);

		// Start and end each go through a full round trip: field tap, search, pick, result.
		place(step1, R.id.start, "回龙观");
		place(step1, R.id.end, "中关村广场");
		assertEquals("中关村广场", text(step1, R.id.end));

		click(step1, R.id.way);
		WaypointSetActivity ways = next(step1, WaypointSetActivity.class);
		// Each pick on the waypoint screen appends to its waypoints list without leaving, so the
		// counts 1 and then 2 confirm both stops before back delivers them.
		pick(ways, R.id.search_list, "西二旗地铁站");
		ListView wayList = (ListView) ways.findViewById(R.id.waypoints_list);
		waitFor(() -> wayList.getAdapter().getCount() == 1);
		pick(ways, R.id.search_list, "上地信息产业基地");
		waitFor(() -> wayList.getAdapter().getCount() == 2);
		click(ways, R.id.back);
		deliver(step1, ways);
		// The way field shows the first waypoint followed by an ellipsis, not both stops.
		assertEquals("北京市海淀区西二旗地铁站...", text(step1, R.id.way));

		click(step1, R.id.next);
		LinePublish2Activity step2 = next(step1, LinePublish2Activity.class);
		// Step two fills the fee with a reference price after it opens, so the fee is read only
		// once it is non-empty.
		waitFor(() -> text(step2, R.id.fee).length() > 0);
		assertTrue(text(step2, R.id.refence).startsWith("全程"));
		// Two adds and one sub must leave the fee one above the reference, which holds when each
		// press moves it by one: a reference of 30 ends at 31.
		int reference = Integer.parseInt(text(step2, R.id.fee));
		click(step2, R.id.add);
		click(step2, R.id.add);
		click(step2, R.id.sub);
		assertEquals(String.valueOf(reference + 1), text(step2, R.id.fee));

		click(step2, R.id.time);
		DatetimeDialog datetime = dialog(DatetimeDialog.class);
		// The dialog's value starts with a four-digit year; one down-key on the year wheel raises
		// it by one, so a value whose year is Y must read Y+1 with the rest unchanged.
		String now = datetime.getValue();
		turn(datetime, R.id.year, KeyEvent.KEYCODE_DPAD_DOWN);
		String when = (Integer.parseInt(now.substring(0, 4)) + 1) + now.substring(4);
		assertEquals(when, datetime.getValue());
		datetime.findViewById(R.id.ok).performClick();
		assertEquals(when, text(step2, R.id.time));

		((TextView) step2.findViewById(R.id.seats)).setText("2");
		click(step2, R.id.sex_limit);
		// The sex-limit picker is the latest dialog; the male choice shows on the form as 男 and is
		// saved as male.
		ShadowDialog.getLatestDialog().findViewById(R.id.male).performClick();
		assertEquals("男", text(step2, R.id.sex_limit));

		click(step2, R.id.finish);
		// Finishing step two opens my lines, and step one is finishing as well.
		DriverMgrLineActivity mine = next(step2, DriverMgrLineActivity.class);
		assertTrue(step1.isFinishing());
		ListView list = listOf(mine);
		// With two lines to start with, three rows means the new line has arrived, and it is
		// expected as row 0.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		LineInfo line = (LineInfo) list.getAdapter().getItem(0);
		// Four waypoints: the start, the two picked stops and the end, with the start first.
		assertEquals(4, line.getWaypoints().length);
		assertEquals("北京市 昌平区 回龙观", line.getWaypoints()[0].getDescription());
		assertEquals(when, line.getStarttime());
		// A zero delta means the cost must be stored exactly as the fee shown.
		assertEquals(reference + 1, line.getCost(), 0);
		assertEquals(2, line.getSeats());
		assertEquals("male", line.getSexlimit());
		assertEquals("once", line.getFrequency());
		assertEquals("to_work", line.getLineType());
		assertEquals("中关村广场", text(row(list, 0), R.id.end));

		// Opened from the driver's own list, the detail hides the join button.
		shadowOf(list).performItemClick(0);
		LineDetailActivity detail = next(mine, LineDetailActivity.class);
		assertEquals("昌平区回龙观", text(detail, R.id.start));
		assertEquals("海淀区西二旗地铁站", text(detail, R.id.way));
		assertEquals(View.GONE, detail.findViewById(R.id.join_line).getVisibility());
		// The stops screen lists only the two stops between start and end, in the order they were
		// picked.
		click(detail, R.id.way_layout);
		WaypointDetailActivity stops = next(detail, WaypointDetailActivity.class);
		Adapter a = listOf(stops).getAdapter();
		assertEquals(2, a.getCount());
		assertEquals("北京市 海淀区 上地信息产业基地", ((WaypointInfo) a.getItem(1)).getDescription());
	}

	@Test
	public void myLinesJoinsCancelDeleteShare() {
		join(101, 1);
		loginAs(DRIVER, DRIVER_PW, "driver");
		MainDriverActivity home = home();
		click(home, R.id.line_mgr);
		DriverMgrLineActivity mine = next(home, DriverMgrLineActivity.class);
		ListView list = listOf(mine);
		waitRows(list, 2);
		assertEquals("已拼人数", text(row(list, 1), R.id.seats_title));
		assertEquals("1", text(row(list, 1), R.id.seats));

		shadowOf(list).performItemClick(1);
		LineDetailActivity detail = next(mine, LineDetailActivity.class);
		// For the owner the join button carries another label and opens the requests on the line,
		// where the new booking waits for confirmation.
		assertEquals("拼车信息", text(detail, R.id.join_line));
		click(detail, R.id.join_line);
		LineJoinInfoActivity joins = next(detail, LineJoinInfoActivity.class);
		waitRows(listOf(joins), 1);
		assertEquals("小乘客", text(row(listOf(joins), 0), R.id.nick));
		assertEquals("待确认", text(row(listOf(joins), 0), R.id.state));

		// line 102 has no passengers: canceled at once, then deleted
		longPress(list, 0);
		// The long-press menu is the latest dialog; the same view id offers cancel first and
		// delete once the line is canceled.
		Dialog menu = ShadowDialog.getLatestDialog();
		assertEquals("取消线路", text(menu, R.id.line_cancel));
		menu.findViewById(R.id.line_cancel).performClick();
		waitFor(() -> "已取消".equals(text(row(list, 0), R.id.state)));
		// The server is checked too, not only the row's state text.
		assertEquals("canceled", line(102).getStatus());
		longPress(list, 0);
		menu = ShadowDialog.getLatestDialog();
		assertEquals("删除线路", text(menu, R.id.line_cancel));
		menu.findViewById(R.id.line_cancel).performClick();
		waitRows(list, 1);

		// line 101 has a passenger: canceled with a reason, and the passenger is told
		longPress(list, 0);
		// With a passenger on the line, cancel opens a screen listing the passengers affected
		// instead of acting at once.
		ShadowDialog.getLatestDialog().findViewById(R.id.line_cancel).performClick();
		LineCancelActivity cancel = next(mine, LineCancelActivity.class);
		ListView passengers = (ListView) cancel.findViewById(R.id.my_list);
		waitRows(passengers, 1);
		assertEquals("小乘客", text(row(passengers, 0), R.id.nick));
		// OK with an empty reason shakes the field and keeps the screen open.
		click(cancel, R.id.ok);
		assertTrue(shaken(cancel.findViewById(R.id.reason)));
		assertFalse(cancel.isFinishing());
		((TextView) cancel.findViewById(R.id.reason)).setText("车坏了");
		click(cancel, R.id.ok);
		// With a reason the screen finishes, and its result goes back to my lines, which then
		// shows the row as canceled.
		deliver(mine, cancel);
		assertEquals("已取消", text(row(list, 0), R.id.state));

		longPress(list, 0);
		// Sharing a canceled line opens the first share screen with its prompt hidden.
		ShadowDialog.getLatestDialog().findViewById(R.id.line_share).performClick();
		LineShare1Activity share = next(mine, LineShare1Activity.class);
		assertEquals(View.GONE, share.findViewById(R.id.prompt).getVisibility());

		click(home, R.id.line_mgr);
		ListView again = listOf(next(home, DriverMgrLineActivity.class));
		waitRows(again, 1);
		assertEquals(101, ((LineInfo) again.getAdapter().getItem(0)).getLineId());
		// The passenger gets exactly one notice, with the canceled status and the reason typed on
		// the cancel screen.
		List<NotifyInfo> told = passengerNotices();
		assertEquals(1, told.size());
		assertEquals("canceled", told.get(0).getStatus());
		assertEquals("车坏了", told.get(0).getReason());
	}

	@Test
	public void joinRequestsAgreedAndRefused() {
		// Two requests: two seats on 101 and one on 102; the home badge counts requests, not
		// seats, so it reads 2.
		join(101, 2);
		join(102, 1);
		loginAs(DRIVER, DRIVER_PW, "driver");
		MainDriverActivity home = home();
		waitFor(() -> "2".equals(text(home, R.id.carpooling_mgr_nums)));
		click(home, R.id.carpooling_mgr);
		CarpoolingDriverActivity requests = next(home, CarpoolingDriverActivity.class);
		ListView list = listOf(requests);
		waitRows(list, 2);
		// Row 1 is the request on 101, showing its two participants and the start place.
		View on101 = row(list, 1);
		assertEquals("小乘客", text(on101, R.id.nick));
		assertEquals("2", text(on101, R.id.participants));
		assertEquals("回龙观", text(on101, R.id.start));

		// Agreeing turns the adapter's item active, and a freshly built row then hides the agree
		// button.
		on101.findViewById(R.id.agree).performClick();
		waitFor(() -> "active".equals(((JoinInfo) list.getAdapter().getItem(1)).getStatus()));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.agree).getVisibility());
		// Refusing the request in row 0 gives it the refuse status.
		row(list, 0).findViewById(R.id.refuse).performClick();
		waitFor(() -> "refuse".equals(((JoinInfo) list.getAdapter().getItem(0)).getStatus()));

		assertEquals(1, line(101).getSeats());
		assertEquals(3, line(102).getSeats());
		// The passenger is told of both answers in order: join on 101, then refuse on 102.
		List<NotifyInfo> told = passengerNotices();
		assertEquals(2, told.size());
		assertEquals("join", told.get(0).getStatus());
		assertEquals(101, told.get(0).getLine());
		assertEquals("refuse", told.get(1).getStatus());
		assertEquals(102, told.get(1).getLine());
	}

	@Test
	public void ticketsCheckedAndUnknownNumbers() {
		// A ticket number exists only once the driver has confirmed the booking, and it is read
		// from the passenger's view of the same join, so the logins alternate.
		join(101, 1);
		QueryJoinInfosResultParser mine = new QueryJoinInfosResultParser();
		loginAs(DRIVER, DRIVER_PW, "driver");
		mine.parseHandleResult(new QueryJoinInfosHandler().queryJoinInfos(0, 20));
		new DriverConfirmHandler().confirm(mine.getJoinInfos().get(0).getJoin());
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		mine.parseHandleResult(new QueryJoinInfosHandler().queryJoinInfos(0, 20));
		String ticket = String.valueOf(mine.getJoinInfos().get(0).getTicket());

		loginAs(DRIVER, DRIVER_PW, "driver");
		MainDriverActivity home = home();
		click(home, R.id.ticket);
		TicketActivity check = next(home, TicketActivity.class);
		TextView number = (TextView) check.findViewById(R.id.ticket_no);
		TextView prompt = (TextView) check.findViewById(R.id.result_prompt);
		// Checking with an empty number only shakes the field.
		click(check, R.id.ticketing);
		assertTrue(shaken(number));

		// An unknown number shows a prompt made of the number, a full-width colon and the
		// invalid-ticket text.
		number.setText("99");
		click(check, R.id.ticketing);
		waitFor(() -> prompt.getVisibility() == View.VISIBLE);
		assertEquals("99：票号无效", prompt.getText().toString());

		// A valid number adds a row marked checked, hides the prompt and empties the field for the
		// next ticket.
		number.setText(ticket);
		click(check, R.id.ticketing);
		ListView list = listOf(check);
		waitRows(list, 1);
		assertEquals(View.GONE, prompt.getVisibility());
		assertEquals("小乘客", text(row(list, 0), R.id.nick));
		assertEquals("已验票", text(row(list, 0), R.id.ticket_result));
		assertEquals("", number.getText().toString());

		// a checked ticket is no longer valid
		number.setText(ticket);
		click(check, R.id.ticketing);
		waitFor(() -> prompt.getVisibility() == View.VISIBLE);
		assertEquals(ticket + "：票号无效", prompt.getText().toString());
		// The refused repeat adds no row.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void publishRefusesMissingEndPastTimeAndManyWithoutWeekday() {
		loginAs(DRIVER, DRIVER_PW, "driver");
		MainDriverActivity home = home();
		click(home, R.id.line_mgr);
		DriverMgrLineActivity mine = next(home, DriverMgrLineActivity.class);
		waitRows(listOf(mine), 2);
		// Publishing from my lines with the to_home choice, the type later checked on the saved
		// line.
		click(mine, R.id.publish);
		dialog(LineTypeDialog.class).findViewById(R.id.to_home).performClick();
		LinePublish1Activity step1 = next(mine, LinePublish1Activity.class);
		View end = step1.findViewById(R.id.end);
		// With no end chosen, both next and the way field shake the end field and start no screen.
		click(step1, R.id.next);
		assertTrue(shaken(end));
		click(step1, R.id.way);
		assertTrue(shaken(end));
		assertNull(shadowOf(step1).getNextStartedActivity());

		place(step1, R.id.start, "中关村广场");
		place(step1, R.id.end, "回龙观");
		click(step1, R.id.next);
		LinePublish2Activity step2 = next(step1, LinePublish2Activity.class);
		waitFor(() -> text(step2, R.id.fee).length() > 0);

		// a cleared fee field or an overlong seat count is refused, not a crash
		TextView fee = (TextView) step2.findViewById(R.id.fee), seats = (TextView) step2.findViewById(R.id.seats);
		// The reference fee is kept so it can be put back after each seat attempt.
		String reference = fee.getText().toString();
		// With the fee cleared, sub and add leave it empty and shake it instead of failing on an
		// empty number.
		fee.setText("");
		click(step2, R.id.sub);
		click(step2, R.id.add);
		assertTrue(shaken(fee));
		assertEquals("", fee.getText().toString());
		// Each bad seat count, empty and one of 99999999999 that is beyond the int limit of
		// 2147483647, is answered by the general system-error dialog once the progress indicator
		// is invisible again.
		for (String seatCount : new String[] { "", "99999999999" }) {
			seats.setText(seatCount);
			click(step2, R.id.finish);
			waitFor(() -> step2.findViewById(R.id.prograss).getVisibility() == View.INVISIBLE);
			assertEquals(PincheApp.res.getString(R.string.system_error), text(dialog(ErrorDisplayDialog.class), R.id.error));
			fee.setText(reference);
		}
		// Seats are emptied again before the start-time check.
		seats.setText("");

		click(step2, R.id.time);
		DatetimeDialog lastYear = dialog(DatetimeDialog.class);
		// One up-key turns the year back by one, giving a start time a year in the past that is
		// refused with the wrong-start-time message.
		turn(lastYear, R.id.year, KeyEvent.KEYCODE_DPAD_UP);
		lastYear.findViewById(R.id.ok).performClick();
		click(step2, R.id.finish);
		waitFor(() -> step2.findViewById(R.id.prograss).getVisibility() == View.INVISIBLE);
		ErrorDisplayDialog refused = dialog(ErrorDisplayDialog.class);
		waitFor(refused::isShowing);
		assertEquals("出发时间不正确", text(refused, R.id.error));

		// Choosing many shows the weekday row and turns the time field into hour and minute,
		// starting at 18:00.
		click(step2, R.id.many);
		assertEquals(View.VISIBLE, step2.findViewById(R.id.weekly_layout).getVisibility());
		assertEquals("18:00", text(step2, R.id.time));
		click(step2, R.id.time);
		TimeDialog time = dialog(TimeDialog.class);
		// One hour step up gives 19:00.
		turn(time, R.id.hour, KeyEvent.KEYCODE_DPAD_DOWN);
		time.findViewById(R.id.ok).performClick();
		assertEquals("19:00", text(step2, R.id.time));
		// Tapping Monday to Friday leaves no weekday chosen, since finish then asks for one while
		// the progress indicator stays invisible.
		for (int day : new int[] { R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday })
			click(step2, day);
		click(step2, R.id.finish);
		refused = dialog(ErrorDisplayDialog.class);
		assertEquals("请选择每周拼车的日子", text(refused, R.id.error));
		assertEquals(View.INVISIBLE, step2.findViewById(R.id.prograss).getVisibility());

		// With Saturday alone selected the line is saved: step two and step one both finish and my
		// lines is flagged to reload its data.
		click(step2, R.id.saturday);
		click(step2, R.id.finish);
		waitFor(step2::isFinishing);
		assertTrue(step1.isFinishing());
		assertTrue(DriverMgrLineActivity.QUERY_LINE_DATA);
		LinesResultParser all = new LinesResultParser();
		// Reads the driver's lines from the server to check the saved fields; the new line is
		// first of three.
		all.parseHandleResult(new QueryAllLinesHandler().queryAllLines(PincheApp.userInfo.getUserId(), "none", 0, 20));
		assertEquals(3, all.getLineInfos().size());
		LineInfo added = all.getLineInfos().get(0);
		assertEquals("many", added.getFrequency());
		// The period is trimmed before the comparison, so spaces around the saved weekday text do
		// not matter.
		assertEquals("周六", added.getPeriod().trim());
		assertEquals("19:00", added.getStarttime());
		assertEquals("to_home", added.getLineType());
	}
}
