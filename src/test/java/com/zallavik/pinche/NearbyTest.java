/*
 * Drives the passenger's nearby-lines map, the map test screen, the home-and-work setting, and the
 * commute and private-line lists through Robolectric. These run against an in-process server whose
 * store and servlets the helpers change by reflection. The device position comes from two system
 * properties that deviceAt sets. After each test, backHome clears those properties and puts back a
 * servlet that answer(servlet, ...) replaced, using the serverBack action. Screens are chained by
 * clicking, taking the started child with next, and handing a finished child's result back with
 * answer(from, child). Places are chosen with pick, which expects the asker to have just opened
 * SearchActivity.
 */
package com.zallavik.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import carpool.server.CarpoolServer;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zallavik.pinche.businesshandler.EditUserInfoHandler;
import com.zallavik.pinche.businesshandler.QueryUserInfoHandler;
import com.zallavik.pinche.businesshandler.result.QueryUserInfoResultParser;
import com.zallavik.pinche.dbhelper.UserInfoDBHelper;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.models.UserInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Extends AppTest, which supplies loginAs, click, next, waitFor and the PASSENGER credentials used
 * unqualified here.
 */
public class NearbyTest extends AppTest {
	/** A server reply that breaks off: written as "{". */
	private static final Object CUT = new Object() {
		@Override
		public String toString() {
			return "{";
		}
	};
	/**
	 * Undo step for the latest answer(servlet, ...) call. It holds one action, so a second call in
	 * the same test would replace the first one's undo.
	 */
	private static Runnable serverBack;

	/**
	 * Runs after each test, failed ones included, so neither a position property nor a swapped
	 * servlet reaches the next test. serverBack is nulled afterwards so its undo runs once.
	 */
	@After
	public void backHome() {
		System.clearProperty("location.lat");
		System.clearProperty("location.lng");
		if (serverBack != null)
			serverBack.run();
		serverBack = null;
	}

	/** The device is at this point (a setting of the location stand-in). */
	private static void deviceAt(double lat, double lng) {
		// String.valueOf writes the double's shortest decimal text; for example, 40.059 becomes
		// "40.059".
		System.setProperty("location.lat", String.valueOf(lat));
		System.setProperty("location.lng", String.valueOf(lng));
	}

	/** Hands the finished child's result to the activity that started it. */
	private static void answer(Activity from, Activity child) {
		// The child must already have called finish, or its result code and result intent may not
		// be final.
		assertTrue(child.isFinishing());
		// The child's own starting intent is passed as the request, so Robolectric can match it to
		// the request code the parent used when it started that intent.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** In the SearchActivity that from opened: types the keyword and picks the first place. */
	private static void pick(Activity from, String keyword) {
		SearchActivity search = next(from, SearchActivity.class);
		((EditText) search.findViewById(R.id.search)).setText(keyword);
		ListView list = (ListView) search.findViewById(R.id.list);
		// Search results arrive from background work, so the list is polled until it has a row
		// before row 0 is clicked.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		shadowOf(list).performItemClick(0);
		// Picking a row makes the search screen finish; that finish is waited for rather than
		// assumed straight after the click.
		waitFor(search::isFinishing);
		answer(from, search);
	}

	/** The passenger's nearby screen at 西二旗, once its query has drawn driver 2's two lines. */
	private static NearLineActivity nearbyAtXierqi() {
		deviceAt(40.059, 116.312);
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		MainPassengerActivity main = Robolectric.buildActivity(MainPassengerActivity.class).setup().get();
		click(main, R.id.near);
		NearLineActivity near = next(main, NearLineActivity.class);
		BaiduMap map = ((MapView) near.findViewById(R.id.map)).getMap();
		View spinner = near.findViewById(R.id.prograss);
		// A hidden spinner alone means only that the query returned; the marker count of 2 also
		// waits for both of driver 2's lines to be drawn.
		waitFor(() -> spinner.getVisibility() != View.VISIBLE && map.getMarkers().size() == 2);
		return near;
	}

	/** Logs in as the passenger and opens home and work from my page. */
	private static CommunityWorkparkActivity homeAndWorkFromMyPage() {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		MysActivity mys = Robolectric.buildActivity(MysActivity.class).setup().get();
		click(mys, R.id.community_workpark_layout);
		return next(mys, CommunityWorkparkActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Server side: 20 more lines like seed line 101 (more than a page), put straight into the store. */
	@SuppressWarnings("unchecked")
	private static void twentyMoreLinesLike101() throws Exception {
		// Store is reached by class name, and lines is a static field, hence field.get(null).
		Class<?> store = Class.forName("carpool.server.Store");
		Field field = store.getDeclaredField("lines");
		field.setAccessible(true);
		Map<Long, Object> lines = (Map<Long, Object>) field.get(null);
		Object seed = lines.get(101L);
		// Each copy starts from the seed's class constructor and then takes every declared field
		// of the seed, so only id differs. Object-typed fields share the seed's references.
		Constructor<?> make = seed.getClass().getDeclaredConstructor();
		make.setAccessible(true);
		// Writes are made under the Store class monitor, the same lock the redraw test holds to
		// make the server wait, so the map does not change in the middle of a request.
		synchronized (store) {
			// Ids 2001 to 2020 inclusive give 20 lines. With the seed lines that is 22, so the
			// commute list shows a first page of 20 and then 22 after scrolling.
			for (long id = 2001; id <= 2020; id++) {
				Object line = make.newInstance();
				for (Field f : seed.getClass().getDeclaredFields()) {
					f.setAccessible(true);
					f.set(line, f.getName().equals("id") ? id : f.get(seed));
				}
				lines.put(id, line);
			}
		}
	}

	/** Server side: the store gets a grade of 5 for the user, as from one evaluation. */
	@SuppressWarnings("unchecked")
	private static void fiveStarsFor(long user) throws Exception {
		Class<?> store = Class.forName("carpool.server.Store");
		// An Evaluation built this way has only user and grade set; every other field keeps its
		// default.
		Constructor<?> make = Class.forName("carpool.server.Store$Evaluation").getDeclaredConstructor();
		make.setAccessible(true);
		Object e = make.newInstance();
		Field f = e.getClass().getDeclaredField("user"), g = e.getClass().getDeclaredField("grade");
		f.setAccessible(true);
		g.setAccessible(true);
		f.setLong(e, user);
		g.setInt(e, 5);
		// The evaluation is appended to the static evaluations list under the same Store lock as
		// the other store writes.
		f = store.getDeclaredField("evaluations");
		f.setAccessible(true);
		synchronized (store) {
			((List<Object>) f.get(null)).add(e);
		}
	}

	/** Server side: until the test ends, a request to the servlet that has the key gets Reply.how(args). */
	@SuppressWarnings("unchecked")
	private static void answer(String servlet, String key, String how, Object... args) throws Exception {
		// SERVLETS maps a servlet name to its handler. The entry is replaced in place, so later
		// requests with that name reach the proxy.
		Field f = CarpoolServer.class.getDeclaredField("SERVLETS");
		f.setAccessible(true);
		Map<String, Object> all = (Map<String, Object>) f.get(null);
		Object real = all.get(servlet);
		// The Reply method is chosen by name and parameter count only, not by types. If several
		// overloads match, the last one found wins.
		Method has = Class.forName("carpool.server.Req").getDeclaredMethod("has", String.class), reply = null;
		for (Method m : Class.forName("carpool.server.Req$Reply").getDeclaredMethods())
			if (m.getName().equals(how) && m.getParameterCount() == args.length)
				reply = m;
		has.setAccessible(true);
		reply.setAccessible(true);
		Method r = reply;
		Class<?> type = Class.forName("carpool.server.Req$Servlet");
		// For every call, the proxy checks whether the first argument, the request, has the key.
		// If it does, the proxy returns Reply.how(args); if not, it calls the same method on the
		// real servlet. For example, answer("edit_user_info", "address", "ret", -2, ...) fails
		// only the address edit, while the company edit still reaches the real servlet.
		all.put(servlet, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			// Made accessible because the invoked interface method may not be public.
			m.setAccessible(true);
			return (boolean) has.invoke(a[0], key) ? r.invoke(null, args) : m.invoke(real, a);
		}));
		// The real handler is captured here so backHome can put it back after the test.
		serverBack = () -> all.put(servlet, real);
	}

	@Test
	public void nearbyLinesOnMapAndAsList() throws Exception {
		fiveStarsFor(2);
		NearLineActivity near = nearbyAtXierqi();
		BaiduMap map = ((MapView) near.findViewById(R.id.map)).getMap();
		View spinner = near.findViewById(R.id.prograss);
		// The map is centred on the device latitude, and the bubble shows the address found for
		// that point.
		assertEquals(40.059, map.getMapStatus().target.latitude, 1e-9);
		assertEquals("北京市海淀区西二旗大街", ((TextView) map.getInfoWindow().getView()).getText().toString());

		map.clickMarker(map.getMarkers().get(0));
		View card = near.findViewById(R.id.line_layout); // the hidden list has views of the same ids
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals("老司机", ((TextView) card.findViewById(R.id.nick)).getText().toString());
		ImageView star5 = (ImageView) card.findViewById(R.id.star5);
		assertEquals(R.drawable.small_star1, shadowOf(star5.getDrawable()).getCreatedFromResId());
		click(near, R.id.line_layout);
		LineDetailActivity detail = next(near, LineDetailActivity.class);
		assertEquals(101, ((LineInfo) detail.getIntent().getSerializableExtra("line")).getLineId());

		// display_model toggles between the list and the map. Clicking it again returns to the
		// map, which draws its two markers anew.
		click(near, R.id.display_model);
		ListView list = (ListView) near.findViewById(R.id.list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		click(near, R.id.display_model);
		waitFor(() -> map.getMarkers().size() == 2);

		click(near, R.id.filter);
		LineFilterActivity filter = next(near, LineFilterActivity.class);
		click(filter, R.id.to_home);
		click(filter, R.id.ok);
		answer(near, filter);
		waitFor(() -> spinner.getVisibility() != View.VISIBLE && map.getMarkers().size() == 1);
		assertEquals(39.989, map.getMarkers().get(0).getPosition().latitude, 1e-9); // 102, to home

		click(near, R.id.set_end);
		NearLineSearchActivity end = next(near, NearLineSearchActivity.class);
		// Once the end is set, no nearby line matches, so the map is left without markers.
		click(end, R.id.end);
		pick(end, "中关村广场");
		assertEquals("中关村广场", text(end, R.id.end));
		click(end, R.id.ok);
		answer(near, end);
		waitFor(() -> spinner.getVisibility() != View.VISIBLE);
		assertEquals(0, map.getMarkers().size());

		deviceAt(39.998, 116.48);
		click(near, R.id.relocation);
		waitFor(() -> spinner.getVisibility() != View.VISIBLE && map.getMarkers().size() == 1);
		assertEquals("北京市朝阳区望京街", ((TextView) map.getInfoWindow().getView()).getText().toString());
		assertEquals(116.48, map.getMarkers().get(0).getPosition().longitude, 1e-9); // 103, from there
		map.clickMarker(map.getMarkers().get(0)); // its driver has no grade
		assertEquals(R.drawable.small_star2, shadowOf(star5.getDrawable()).getCreatedFromResId());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void nearbyMapRedrawnQuicklyOrAfterAFailedQueryKeepsItsLinesAndBubble() throws Exception {
		Class<?> store = Class.forName("carpool.server.Store");
		Field users = store.getDeclaredField("users"), info = Class.forName("carpool.server.Store$User")
				.getDeclaredField("info");
		users.setAccessible(true);
		info.setAccessible(true);
		// The driver's portrait is not on the file server, so each marker asks for it anew.
		((Map<String, Object>) info.get(((Map<Long, Object>) users.get(null)).get(2L))).put("portrait", "no.png");
		NearLineActivity near = nearbyAtXierqi();
		BaiduMap map = ((MapView) near.findViewById(R.id.map)).getMap();
		View spinner = near.findViewById(R.id.prograss);
		synchronized (store) { // the file server waits: two redraws are both still making their markers
			for (int i = 0; i < 4; i++)
				click(near, R.id.display_model);
		}
		// Once the lock is released, the sleep gives both held redraws time to finish. The map
		// must then hold exactly two markers, with none doubled or lost.
		Thread.sleep(6000);
		waitFor(() -> true);
		assertEquals(2, map.getMarkers().size());

		click(near, R.id.relocation); // a new bubble 6 s on: the last one's countdown must not hide it
		waitFor(() -> spinner.getVisibility() != View.VISIBLE);
		// The sleep runs past the countdown of the bubble shown before the relocation, yet the new
		// bubble must still be there.
		Thread.sleep(7000);
		waitFor(() -> true);
		assertNotNull(map.getInfoWindow());

		answer("query_near_lines", "start", "ok", CUT); // the next query fails
		click(near, R.id.relocation);
		waitFor(() -> spinner.getVisibility() != View.VISIBLE);
		click(near, R.id.display_model);
		// The failed query leaves the list holding the two lines found before it.
		assertEquals(2, ((ListView) near.findViewById(R.id.list)).getAdapter().getCount());
		click(near, R.id.display_model);
		waitFor(() -> map.getMarkers().size() == 2);
	}

	@Test
	public void mapTestScreenShowsTheAddressOfThePannedCentre() {
		deviceAt(39.998, 116.48);
		TestBaiduActivity test = Robolectric.buildActivity(TestBaiduActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TestBaiduActivity.class)).setup().get();
		BaiduMap map = ((MapView) test.findViewById(R.id.map)).getMap();
		// The exact == check holds only once the map has been centred on the value read from the
		// latitude property.
		waitFor(() -> map.getMapStatus().target.latitude == 39.998);
		assertEquals(116.48, map.getMapStatus().target.longitude, 1e-9);

		// Dragging moves the centre to a new point; the bubble appears once that point's address
		// lookup replies.
		map.drag(new LatLng(39.9109, 116.4041));
		waitFor(() -> map.getInfoWindow() != null);
		assertEquals("北京市东城区东长安街", ((TextView) map.getInfoWindow().getView()).getText().toString());
		assertEquals(39.9109, map.getMapStatus().target.latitude, 1e-9);
	}

	@Test
	public void mapTestScreenCentresOnTheDeviceThoughItsAddressIsNotRead() throws Exception {
		// Every address lookup carrying a latitude gets a cut reply. The screen must still centre
		// on the device without the address.
		answer("query_ll_address", "latitude", "ok", CUT);
		deviceAt(39.998, 116.48);
		TestBaiduActivity test = Robolectric.buildActivity(TestBaiduActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TestBaiduActivity.class)).setup().get();
		BaiduMap map = ((MapView) test.findViewById(R.id.map)).getMap();
		waitFor(() -> map.getMapStatus().target.latitude == 39.998);
	}

	@Test
	public void homeAndWorkChosenOnMyPageAreSavedOnServerAndPhone() {
		CommunityWorkparkActivity cw = homeAndWorkFromMyPage();
		click(cw, R.id.community);
		pick(cw, "回龙观");
		click(cw, R.id.workpark);
		pick(cw, "中关村软件园");
		assertEquals("回龙观", text(cw, R.id.community));
		assertEquals("中关村软件园", text(cw, R.id.workpark));
		click(cw, R.id.ok);
		// Saving shows the set_cw_ok toast and leaves the screen open.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(cw.getString(R.string.set_cw_ok), ShadowToast.getTextOfLatestToast());
		assertFalse(cw.isFinishing());

		// The server copy, the local database copy and the in-memory user must all hold the full
		// text and coordinates of both picked places.
		QueryUserInfoResultParser server = new QueryUserInfoResultParser();
		server.parseHandleResult(new QueryUserInfoHandler().queryUserInfo(PincheApp.userInfo.getUserId()));
		UserInfo phone = UserInfoDBHelper.getInstance().queryUserInfo();
		for (UserInfo u : new UserInfo[] { server.getUser(), phone, PincheApp.userInfo }) {
			assertEquals("北京市 昌平区 回龙观", u.getAddress());
			assertEquals(40.076104, u.getAddrlat(), 1e-9);
			assertEquals("北京市 海淀区 中关村软件园", u.getCompany());
			assertEquals(116.294203, u.getComplng(), 1e-9);
		}
	}

	@Test
	public void homeAndWorkRefusedWhenIncompleteOrWhenTheServerSaysNo() {
		CommunityWorkparkActivity cw = homeAndWorkFromMyPage();
		cw.findViewById(R.id.ok).performClick();
		// With no home chosen, OK animates the community field, and nothing is sent.
		assertNotNull(cw.findViewById(R.id.community).getAnimation());
		click(cw, R.id.community);
		pick(cw, "回龙观");
		cw.findViewById(R.id.ok).performClick();
		assertNotNull(cw.findViewById(R.id.workpark).getAnimation());
		// With only home chosen, the workpark field is animated instead, and the spinner stays
		// INVISIBLE, so no request went out.
		assertEquals(View.INVISIBLE, cw.findViewById(R.id.prograss).getVisibility());

		click(cw, R.id.workpark);
		pick(cw, "望京SOHO");
		CarpoolServer.reset(); // the session is gone on the server
		click(cw, R.id.ok);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The server's refusal comes back as an error dialog showing its message.
		assertEquals("请先登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error)).getText()
				.toString());
		assertFalse(cw.isFinishing());
		// On the next start the screen shows what the server holds: nothing.
		PincheApp.userInfo = null;
		MysActivity again = Robolectric.buildActivity(MysActivity.class).setup().get();
		click(again, R.id.community_workpark_layout);
		CommunityWorkparkActivity reopened = next(again, CommunityWorkparkActivity.class);
		assertEquals("", text(reopened, R.id.community));
		assertEquals("", text(reopened, R.id.workpark));
	}

	@Test
	public void homeAndWorkNotTakenWhenTheServerRefusesTheAddress() throws Exception {
		// The server refuses the address edit with code -2 and a message; the company edit still
		// goes to the real servlet.
		answer("edit_user_info", "address", "ret", -2, "地址无效");
		CommunityWorkparkActivity cw = homeAndWorkFromMyPage();
		click(cw, R.id.community);
		pick(cw, "回龙观");
		click(cw, R.id.workpark);
		pick(cw, "中关村软件园");
		click(cw, R.id.ok);
		waitFor(() -> cw.findViewById(R.id.prograss).getVisibility() != View.VISIBLE);
		assertNotNull(ShadowDialog.getLatestDialog());
		assertEquals("地址无效", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error)).getText()
				.toString());
		// After the refusal, neither the in-memory user nor the local database holds an address.
		assertNull(PincheApp.userInfo.getAddress());
		assertNull(UserInfoDBHelper.getInstance().queryUserInfo().getAddress());
	}

	@Test
	public void commuteScreenOpensStraightAwayOnceSetAndReloadsAfterAChange() {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		long me = PincheApp.userInfo.getUserId();
		// Home and work are stored both on the server and in the local database before the home
		// screen opens. That is why homework goes straight to HomeworkActivity.
		new EditUserInfoHandler().editUserInfo("address", "北京市 昌平区 回龙观", 40.076104, 116.330472);
		new EditUserInfoHandler().editUserInfo("company", "北京市 海淀区 中关村广场", 39.983362, 116.322104);
		UserInfoDBHelper.getInstance().updateSpecifiedColumnInfo("address", "北京市 昌平区 回龙观", 40.076104,
				116.330472, me);
		UserInfoDBHelper.getInstance().updateSpecifiedColumnInfo("company", "北京市 海淀区 中关村广场", 39.983362,
				116.322104, me);
		MainPassengerActivity main = Robolectric.buildActivity(MainPassengerActivity.class).setup().get();
		click(main, R.id.homework);
		HomeworkActivity home = next(main, HomeworkActivity.class);
		ListView list = (ListView) home.findViewById(R.id.list);
		// With both places set, the commute list shows two lines.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		click(home, R.id.setting_community_workpark);
		CommunityWorkparkActivity cw = next(home, CommunityWorkparkActivity.class);
		assertEquals("回龙观", text(cw, R.id.community));
		assertEquals("中关村广场", text(cw, R.id.workpark));
		click(cw, R.id.workpark);
		pick(cw, "望京SOHO");
		click(cw, R.id.ok);
		waitFor(cw::isFinishing);
		// Calling onStart on the commute screen makes it reload with the changed work place, and
		// the list empties.
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(home);
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("北京市 朝阳区 望京SOHO", UserInfoDBHelper.getInstance().queryUserInfo().getCompany());
	}

	@Test
	public void commuteLinesFromHomeAfterHomeAndWorkAreSet() throws Exception {
		twentyMoreLinesLike101();
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		MainPassengerActivity main = Robolectric.buildActivity(MainPassengerActivity.class).setup().get();
		click(main, R.id.homework);
		// With nothing set, homework first opens the setting screen, and saving it opens
		// HomeworkActivity in its place.
		CommunityWorkparkActivity cw = next(main, CommunityWorkparkActivity.class);
		click(cw, R.id.community);
		pick(cw, "回龙观");
		click(cw, R.id.workpark);
		pick(cw, "中关村广场");
		click(cw, R.id.ok);
		HomeworkActivity home = next(cw, HomeworkActivity.class);
		assertTrue(cw.isFinishing());
		ListView list = (ListView) home.findViewById(R.id.list);
		// The first page holds 20 of the 22 matching lines.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);

		// Scrolling to the last row and running the main looper for two seconds loads the next
		// page, bringing in the remaining two lines.
		list.smoothScrollToPosition(19);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> list.getAdapter().getCount() == 22);

		click(home, R.id.filter);
		LineFilterActivity filter = next(home, LineFilterActivity.class);
		// The other filter option is hidden on the commute screen.
		assertEquals(View.GONE, filter.findViewById(R.id.other).getVisibility());
		click(filter, R.id.to_home);
		click(filter, R.id.ok);
		answer(home, filter);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(102, ((LineInfo) list.getAdapter().getItem(0)).getLineId());
	}

	@Test
	public void privateLinesCompaniesAndTheirCarPictures() {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		MainPassengerActivity main = Robolectric.buildActivity(MainPassengerActivity.class).setup().get();
		click(main, R.id.private_line);
		PrivatelineActivity lines = next(main, PrivatelineActivity.class);
		ListView list = (ListView) lines.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		// Two private lines are listed; the first opens its one company.
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);

		CompanyActivity companies = next(lines, CompanyActivity.class);
		ListView list2 = (ListView) companies.findViewById(R.id.list);
		waitFor(() -> list2.getAdapter() != null);
		assertEquals(1, list2.getAdapter().getCount());
		shadowOf(list2).performItemClick(0);

		CompanyDetailActivity detail = next(companies, CompanyDetailActivity.class);
		assertEquals("示例科技有限公司", text(detail, R.id.name));
		assertEquals("王经理", text(detail, R.id.contact));
		assertEquals("每天 07:30 回龙观发车", text(detail, R.id.line_desc));
		click(detail, R.id.car_pic_layout);

		CompanyCarPictureActivity pictures = next(detail, CompanyCarPictureActivity.class);
		ViewPager pager = (ViewPager) pictures.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		ImageView first = (ImageView) pager.getChildAt(0).findViewById(R.id.iv);
		// The first page's picture has loaded once its drawable is a decoded bitmap.
		waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
		pager.setCurrentItem(1);
		// Moving to the second picture sets the title to position over count.
		assertEquals("2/2", text(pictures, R.id.title));
	}
}
