/*
 * Robolectric tests of the app's entry flow: the first launch shows a three-page guide and then
 * login, later launches route by the stored cookie and role, the login screen checks its fields
 * and talks to the server, and calls made with the session go over HTTPS. The tests share state
 * through the "carbox-pinche" shared preferences (key guide_activity) and the cookie and user-info
 * database helpers. They lean on inherited helpers: next, click, waitFor and loginAs, plus the
 * DRIVER and PASSENGER credentials.
 */
package com.zallavik.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.dbhelper.CookieDBHelper;
import com.zallavik.pinche.dbhelper.UserInfoDBHelper;
import com.zallavik.pinche.util.PincheTools;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

	@Test
	public void firstStartShowsGuideThenLogin() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		GuideActivity guide = next(start, GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Jumps to the last page without animation, then sends a tap there (down, and up 50 ms
		// later at the same point), which is expected to leave the guide for login.
		pager.setCurrentItem(2, false);
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		next(guide, LoginActivity.class);
		// The guide stores the string "false" here so later starts skip it; the routing test
		// writes the same value itself to get past the guide.
		assertEquals("false", guide.getSharedPreferences("carbox-pinche", Context.MODE_PRIVATE)
				.getString("guide_activity", null));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterStartsRouteByCookieAndRole() {
		RuntimeEnvironment.getApplication().getSharedPreferences("carbox-pinche", Context.MODE_PRIVATE)
				.edit().putString("guide_activity", "false").commit();
		assertEquals(LoginActivity.class.getName(), routeFromStart());

		loginAs(DRIVER, DRIVER_PW, "driver");
		assertEquals(MainDriverActivity.class.getName(), routeFromStart());
		// Only the stored role changes, yet the destination switches, so the start screen reads
		// the role on each launch.
		CookieDBHelper.getInstance().saveRole("passenger");
		assertEquals(MainPassengerActivity.class.getName(), routeFromStart());
	}

	private String routeFromStart() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Nothing may be started at once, which shows that the start screen routes after a delay;
		// hence the polling below.
		assertNull(shadowOf(start).peekNextStartedActivity());
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda keep the intent, because getNextStartedActivity
		// removes it from the queue.
		waitFor(() -> (started[0] = shadowOf(start).getNextStartedActivity()) != null);
		assertTrue(start.isFinishing());
		return started[0].getComponent().getClassName();
	}

	@Test
	public void loginScreenOpensInBothFormsAndRefusesEmptyFields() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		CleanableEditText mobile = (CleanableEditText) login.findViewById(R.id.mobile);
		// With both fields empty, the mobile field gets an animation; once mobile is filled, the
		// password field gets one instead.
		login.findViewById(R.id.login).performClick();
		assertNotNull(mobile.getAnimation());
		mobile.setText(PASSENGER);
		login.findViewById(R.id.login).performClick();
		assertNotNull(login.findViewById(R.id.password).getAnimation());
		// No dialog and a still-invisible progress view show that no request was sent for
		// incomplete input.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(View.INVISIBLE, login.findViewById(R.id.prograss).getVisibility());

		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		// After a login, a fresh login screen is prefilled with the saved mobile number.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(PASSENGER, ((TextView) login.findViewById(R.id.mobile)).getText().toString());
		click(login, R.id.change_login);
		LoginActivity other = next(login, LoginActivity.class);
		assertTrue(other.findViewById(R.id.mobile) instanceof CleanableEditText);
	}

	@Test
	public void loginAgainstServerOpensHomeOrShowsTheAnswer() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.mobile)).setText(PASSENGER);
		((EditText) login.findViewById(R.id.password)).setText("wrong");
		click(login, R.id.login);
		// A wrong password yields the server's answer in a dialog, and no cookie is stored.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(login.getString(R.string.password_error),
				((TextView) dialog.findViewById(R.id.error)).getText().toString());
		assertNull(PincheTools.getCookie());

		dialog.dismiss();
		((EditText) login.findViewById(R.id.password)).setText(PASSENGER_PW);
		click(login, R.id.login);
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
		// A successful login opens the passenger home and saves the cookie, the role and the
		// user's mobile.
		assertEquals(MainPassengerActivity.class.getName(), started[0].getComponent().getClassName());
		assertNotNull(PincheTools.getCookie());
		assertEquals("passenger", CookieDBHelper.getInstance().getRole());
		assertEquals(PASSENGER, UserInfoDBHelper.getInstance().queryUserInfo().getMobile());
	}

	@Test
	public void callsWithTheSessionGoOverHttps() throws Exception {
		// Lines already in the server log are counted so that only the lines written during this
		// test are checked.
		Path log = Paths.get(System.getProperty("carpool.server.log", "target/server.log"));
		int from = Files.readAllLines(log, StandardCharsets.UTF_8).size();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.mobile)).setText(PASSENGER);
		((EditText) login.findViewById(R.id.password)).setText(PASSENGER_PW);
		click(login, R.id.login);
		next(login, MainPassengerActivity.class);
		// Waits until the home screen starts a service before reading the log for the
		// query_user_info call.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);
		List<String> lines = Files.readAllLines(log, StandardCharsets.UTF_8);
		lines = lines.subList(from, lines.size());
		assertTrue(lines.contains("POST https query_user_info ret=0"));
		// Every POST logged in this window must use https; a line starting "POST http " fails with
		// that line as the message.
		for (String l : lines)
			assertFalse(l, l.startsWith("POST http "));
	}
}
