/*
 * Walks through the settings screens reached from the "my" page under Robolectric, checking the
 * local database rows after each change and the server's answer after leaving the screen. Each
 * test starts with settings, which signs in, opens the role's main screen, waits for PincheService
 * and walks on to SettingActivity, storing the "my" activity and the sign-in cookie in fields for
 * later checks. Switches are changed through toggle. Server state is polled through serverHolds,
 * which repeats ask until the parsed answer matches. exitStatus catches the app's exit call, and
 * systemRingtones gives the ring picker a fixed list of titles.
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
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboClient;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXClient;
import com.zallavik.pinche.businesshandler.result.BaseResultParser;
import com.zallavik.pinche.businesshandler.result.QueryRCSResultParser;
import com.zallavik.pinche.businesshandler.result.QueryRDMSResultParser;
import com.zallavik.pinche.businesshandler.result.QueryRPMSResultParser;
import com.zallavik.pinche.businesshandler.result.QueryRSSResultParser;
import com.zallavik.pinche.components.StateSwitchingView;
import com.zallavik.pinche.dbhelper.PromptCarpoolingDBHelper;
import com.zallavik.pinche.dbhelper.PromptDriverMsgDBHelper;
import com.zallavik.pinche.dbhelper.PromptPassengerMsgDBHelper;
import com.zallavik.pinche.dbhelper.RealtimeServiceSetDBHelper;
import com.zallavik.pinche.models.PromptNewMsgInfo;
import com.zallavik.pinche.util.PincheTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The settings reached from the "my" page. */
public class SettingsTest extends AppTest {
	/** The "my" page the settings were opened from, and the session of the sign-in. */
	private MysActivity mys;
	/**
	 * Set by settings right after sign-in and sent by ask as the Cookie header, so every server
	 * check needs settings to run first; logout does not clear it, which lets the logout test show
	 * that the server now refuses that session.
	 */
	private String session;

	@Test
	public void passengerMessageRemindersAndRing() {
		SettingActivity set = settings(PASSENGER, PASSENGER_PW, "passenger");
		click(set, R.id.msg_notify_layout);
		PromptPassengerMsgActivity prompt = next(set, PromptPassengerMsgActivity.class);
		// Turning the watch switch off writes 0 to the local row at once, before the screen is
		// left.
		toggle(prompt, R.id.watch_msg_prompt, 0);
		assertEquals(0, PromptPassengerMsgDBHelper.getInstance().queryData().getWatch());

		// the ring is picked among the system's ringtones
		systemRingtones("Bell", "Chime");
		click(prompt, R.id.ring_layout);
		// Robolectric only records the started activity, so the picker is built from the same
		// intent and its result is handed back by hand below.
		IntentForResult pick = shadowOf(prompt).getNextStartedActivityForResult();
		PromptRingActivity ring = Robolectric.buildActivity(PromptRingActivity.class, pick.intent).setup().get();
		ListView list = (ListView) ring.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second title, "Chime"; position 0 would be "Bell".
		list.performItemClick(list.getChildAt(1), 1, 1);
		click(ring, R.id.save);
		shadowOf(prompt).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(ring).getResultIntent());
		assertEquals("Chime", text(prompt, R.id.ring));
		// Kept so that the server check on leaving can compare the ring URI with the one stored
		// locally.
		PromptNewMsgInfo local = PromptPassengerMsgDBHelper.getInstance().queryData();
		assertEquals("Chime", local.getRingTitle());
		// saving again with no row tapped keeps it
		click(prompt, R.id.ring_layout);
		pick = shadowOf(prompt).getNextStartedActivityForResult();
		ring = Robolectric.buildActivity(PromptRingActivity.class, pick.intent).setup().get();
		click(ring, R.id.save);
		// The picker's own result code is passed on here, so whatever it returns when nothing was
		// tapped, the shown ring must still be "Chime".
		shadowOf(prompt).receiveResult(pick.intent, shadowOf(ring).getResultCode(), shadowOf(ring).getResultIntent());
		assertEquals("Chime", text(prompt, R.id.ring));

		// leaving sends the settings and restarts the service
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		click(prompt, R.id.back);
		// The server must hold watch 0, carpooling 1 and the same ring URI as the local row before
		// the test goes on.
		serverHolds(QueryRPMSResultParser::new, "pessanger_msg_remind_query", p -> p.getPnmInfo().getWatch() == 0
				&& p.getPnmInfo().getCarpooling() == 1 && local.getRingUri().equals(p.getPnmInfo().getRingUri()));
		assertServiceRestarted();
	}

	@Test
	public void driverGetsDriverRemindersWithoutCarpoolRow() {
		SettingActivity set = settings(DRIVER, DRIVER_PW, "driver");
		// The carpool reminder row is hidden for a driver.
		assertEquals(View.GONE, set.findViewById(R.id.carpool_remind_layout).getVisibility());
		click(set, R.id.msg_notify_layout);
		PromptDriverMsgActivity prompt = next(set, PromptDriverMsgActivity.class);
		toggle(prompt, R.id.new_msg_prompt, 0);
		toggle(prompt, R.id.vibration, 0);
		click(prompt, R.id.back);
		// After the new-message and vibration switches are turned off, the driver query must show
		// carpooling 0 and vibrate 0.
		serverHolds(QueryRDMSResultParser::new, "driver_msg_remind_query",
				p -> p.getPnmInfo().getCarpooling() == 0 && p.getPnmInfo().getVibrate() == 0);
		assertEquals(0, PromptDriverMsgDBHelper.getInstance().queryData().getVibrate());
		// each read of the settings closes its cursor
		for (Throwable open : ShadowCloseGuard.getErrors())
			assertFalse(String.valueOf(open.getMessage()).contains("Cursor")
					&& Arrays.toString(open.getStackTrace()).contains("PromptDriverMsgDBHelper"));
	}

	@Test
	public void carpoolReminderSwitchedOff() {
		SettingActivity set = settings(PASSENGER, PASSENGER_PW, "passenger");
		click(set, R.id.carpool_remind_layout);
		PromptCarpoolingActivity prompt = next(set, PromptCarpoolingActivity.class);
		// The reminder details are shown while the carpool reminder is on and hidden once it is
		// switched off.
		assertEquals(View.VISIBLE, prompt.findViewById(R.id.prompt_set_layout).getVisibility());
		toggle(prompt, R.id.remind1, 0);
		assertEquals(View.GONE, prompt.findViewById(R.id.prompt_set_layout).getVisibility());
		assertEquals(0, PromptCarpoolingDBHelper.getInstance().queryData().getCarpoolingPrompt());
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		click(prompt, R.id.back);
		serverHolds(QueryRCSResultParser::new, "carpooling_remind_query", p -> p.getPcInfo().getCarpoolingPrompt() == 0);
		assertServiceRestarted();
	}

	@Test
	public void realtimeServiceSwitchedOn() {
		settings(PASSENGER, PASSENGER_PW, "passenger");
		// no row leads to it: it is started by intent
		RealtimeServiceSetActivity rss = Robolectric.buildActivity(RealtimeServiceSetActivity.class).setup().get();
		// State 1 lifts the finger at the right edge of the switch.
		toggle(rss, R.id.open_realtime_service, 1);
		assertEquals(1, RealtimeServiceSetDBHelper.getInstance().queryState());
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		click(rss, R.id.back);
		serverHolds(QueryRSSResultParser::new, "realtime_service_query", p -> p.getState() == 1);
		assertServiceRestarted();
	}

	@Test
	public void shareToWechatMomentsAndWeibo() {
		SettingActivity set = settings(PASSENGER, PASSENGER_PW, "passenger");
		click(set, R.id.app_share_layout);
		AppShareActivity share = next(set, AppShareActivity.class);
		click(share, R.id.wechat);
		// The client keeps the last request sent, so each share button is checked right after its
		// click.
		SendMessageToWX.Req chat = (SendMessageToWX.Req) WXClient.getLastReq();
		// The wechat button sends to a chat session, while the frends button below sends to the
		// timeline.
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("http://www.download.example/download.html",
				((WXWebpageObject) chat.message.mediaObject).webpageUrl);
		assertEquals(share.getString(R.string.share_desc), chat.message.description);
		// The thumbnail must be present and at most 32 * 1024 = 32768 bytes.
		assertTrue(chat.message.thumbData.length > 0 && chat.message.thumbData.length <= 32 * 1024);
		click(share, R.id.frends);
		SendMessageToWX.Req moments = (SendMessageToWX.Req) WXClient.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		// The timeline share carries no description, unlike the chat share.
		assertNull(moments.message.description);
		click(share, R.id.xlwb);
		WebpageObject page = (WebpageObject) ((SendMultiMessageToWeiboRequest) WeiboClient.getLastRequest())
				.multiMessage.mediaObject;
		assertEquals("http://www.download.example/download.html", page.actionUrl);

		// the Weibo client's answer comes back to the screen
		share.onNewIntent(new Intent().putExtra(WeiboClient.EXTRA_ERR_CODE, 0));
		// An error code of 0 delivered through onNewIntent shows the success text in the dialog's
		// error view.
		assertEquals(share.getString(R.string.share_success), dialogMessage());

		// the test share screens, by intent
		TestWechatActivity wx = Robolectric.buildActivity(TestWechatActivity.class).setup().get();
		click(wx, R.id.share);
		SendMessageToWX.Req test = (SendMessageToWX.Req) WXClient.getLastReq();
		assertEquals("http://www.carpool.example/download/pinche.apk",
				((WXWebpageObject) test.message.mediaObject).webpageUrl);
		assertTrue(test.message.thumbData.length > 0);
		TestSinaWeiboActivity wb = Robolectric.buildActivity(TestSinaWeiboActivity.class).setup().get();
		click(wb, R.id.share_to_weibo);
		assertEquals("http://www.carpool.example/", ((WebpageObject) ((SendMultiMessageToWeiboRequest) WeiboClient
				.getLastRequest()).multiMessage.mediaObject).actionUrl);
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() throws Exception {
		SettingActivity set = settings(PASSENGER, PASSENGER_PW, "passenger");
		click(set, R.id.feed_back_layout);
		SuggestionActivity suggestion = next(set, SuggestionActivity.class);
		// Cleared so that a dialog left over from an earlier screen cannot be taken for an answer
		// to the empty send.
		ShadowDialog.reset();
		click(suggestion, R.id.send);
		// With no text, the send only animates the input field and opens no dialog.
		assertTrue(!shadowOf((View) suggestion.findViewById(R.id.suggestion)).getAnimations().isEmpty());
		assertNull(ShadowDialog.getLatestDialog());

		((TextView) suggestion.findViewById(R.id.suggestion)).setText("希望增加夜间线路");
		click(suggestion, R.id.send);
		// The send completes in the background, so the test waits until a dialog with text
		// appears.
		waitFor(() -> dialogMessage() != null);
		assertEquals(suggestion.getString(R.string.suggestion_oked), dialogMessage());
		// The server's log path comes from the carpool.server.log property, with target/server.log
		// as the default; a line starting with "SUGGESTION " must carry the text sent.
		assertTrue(Files.readAllLines(Paths.get(System.getProperty("carpool.server.log", "target/server.log")),
				StandardCharsets.UTF_8).stream()
				.anyMatch(l -> l.startsWith("SUGGESTION ") && l.contains("希望增加夜间线路")));
	}

	@Test
	public void aboutShowsVersionIntroTermsAndUpgrade() {
		SettingActivity set = settings(PASSENGER, PASSENGER_PW, "passenger");
		click(set, R.id.about_layout);
		AboutActivity about = next(set, AboutActivity.class);
		assertEquals("拼车 V1.0", text(about, R.id.version));
		click(about, R.id.function_introduction_layout);
		next(about, FunctionIntroActivity.class);
		click(about, R.id.clause_policy);
		ClausePolicyActivity clause = next(about, ClausePolicyActivity.class);
		assertEquals("file:///android_asset/clause_policy.htm",
				shadowOf((WebView) clause.findViewById(R.id.webview)).getLastLoadedUrl());

		// the server offers 1.1 while 1.0 is installed
		ShadowDialog.reset();
		click(about, R.id.check_new_version_layout);
		// The version check completes in the background, so the test waits for its dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog upgrade = ShadowDialog.getLatestDialog();
		assertNotNull(upgrade.findViewById(R.id.download));
		// Choosing later must close the upgrade dialog.
		upgrade.findViewById(R.id.later).performClick();
		assertTrue(!upgrade.isShowing());
	}

	@Test
	public void logoutRemovesCookieStopsServiceAndExits() {
		SettingActivity set = settings(PASSENGER, PASSENGER_PW, "passenger");
		// The wait's condition never holds, so it ends on the exit call, whose exception
		// exitStatus catches; a status of 0 is required.
		assertEquals(0, exitStatus(() -> {
			click(set, R.id.exit_layout);
			waitFor(() -> false);
		}));
		assertNull(PincheTools.getCookie());
		// Both the settings screen and the "my" screen must be finishing.
		assertTrue(set.isFinishing() && mys.isFinishing());
		assertEquals(PincheService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// the old session is gone on the server too
		assertEquals(-1, ask(QueryRPMSResultParser::new, "pessanger_msg_remind_query").getRet());

		// the next start shows the login screen for the stored user
		RuntimeEnvironment.getApplication().getSharedPreferences("carbox-pinche", Context.MODE_PRIVATE).edit()
				.putString("guide_activity", "false").commit();
		// With guide_activity set to "false", the next start is expected to lead to LoginActivity
		// with the stored mobile filled in.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		LoginActivity login = next(start, LoginActivity.class);
		assertEquals(PASSENGER, text(login, R.id.mobile));
	}

	/** Signed in; the main screen (whose sync makes the reminder rows and starts the service) → my page → settings. */
	private SettingActivity settings(String mobile, String password, String role) {
		loginAs(mobile, password, role);
		session = PincheTools.getCookie();
		// Only the role "driver" picks the driver main screen; any other role gets the passenger
		// one.
		Class<? extends MainActivity> home = "driver".equals(role) ? MainDriverActivity.class
				: MainPassengerActivity.class;
		MainActivity main = Robolectric.buildActivity(home).setup().get();
		// The reminder tests later clear the started services and expect a fresh start, so the
		// first start has to happen before that.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
				.anyMatch(i -> PincheService.class.getName().equals(i.getComponent().getClassName())));
		click(main, R.id.my);
		mys = next(main, MysActivity.class);
		click(mys, R.id.set_layout);
		return next(mys, SettingActivity.class);
	}

	/** Slides the switch to the state: the finger lifts on its right half for on, its left edge for off. */
	private static void toggle(Activity a, int id, int state) {
		StateSwitchingView v = (StateSwitchingView) a.findViewById(id);
		// For a 100-pixel switch, on lifts at x = 99 and off lifts at x = 0; the y of 1 stays
		// inside the view.
		float x = state == 1 ? v.getWidth() - 1 : 0;
		long t = SystemClock.uptimeMillis();
		// Down and up fall at the same point 50 ms apart with no move in between, so the slide
		// ends exactly at x.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
		assertEquals(state, v.getState());
	}

	/** Waits until the server's answer to the session's query shows what is expected. */
	private <P extends BaseResultParser> void serverHolds(Supplier<P> parser, String servlet, Predicate<P> expected) {
		waitFor(() -> {
			P p = ask(parser, servlet);
			// A ret other than 0 is never accepted, so the predicate only sees successful answers.
			return p.getRet() == 0 && expected.test(p);
		});
	}

	/**
	 * The server's answer to the session's query, read by the app's parser. It is sent with the
	 * session kept at sign-in, so that it still asks for that session after log out.
	 */
	private <P extends BaseResultParser> P ask(Supplier<P> parser, String servlet) {
		try {
			// The servlet name is appended to the carpooling base path on port 8080.
			HttpURLConnection c = (HttpURLConnection) new URL("http://carpool.example:8080/carpooling/" + servlet)
					.openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Cookie", session);
			c.setRequestProperty("Content-Type", "application/json");
			// Closing the output stream with nothing written sends an empty POST body.
			c.getOutputStream().close();
			P p = parser.get();
			try (InputStream in = c.getInputStream()) {
				// The whole body is read as UTF-8 and handed to the app's own parser, so the
				// checks use the same fields as the app.
				p.parseHandleResult(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			return p;
		} catch (IOException e) {
			// Any network failure fails the test instead of being retried by waitFor.
			throw new AssertionError(e);
		}
	}

	/**
	 * Takes the next entries from the stopped list and from the started list; both must be
	 * PincheService.
	 */
	private static void assertServiceRestarted() {
		assertEquals(PincheService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(PincheService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives null when there is no dialog or the dialog has no error view, which lets waitFor
		// poll this safely.
		View v = d == null ? null : d.findViewById(R.id.error);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** Runs the code until the app calls System.exit, which is stopped there; returns the status. */
	@SuppressWarnings("removal")
	private static int exitStatus(Runnable r) {
		// Extends SecurityException so that it fits what checkExit is declared to throw.
		final class Exit extends SecurityException {
			final int status;

			Exit(int status) {
				this.status = status;
			}
		}
		SecurityManager before = System.getSecurityManager();
		// Both permission checks are empty, so the only thing this manager changes is the exit
		// call.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
		try {
			r.run();
		} catch (Throwable t) {
			// Code between the exit call and here may wrap the exception, so the whole cause chain
			// is searched.
			for (Throwable c = t; c != null; c = c.getCause())
				if (c instanceof Exit)
					return ((Exit) c).status;
			throw t;
		} finally {
			// The previous manager is put back whether the runnable exits, returns or fails.
			System.setSecurityManager(before);
		}
		// Reached only when the runnable returns without any exit call.
		throw new AssertionError("no exit");
	}

	/** The system's ringtones, as the media provider lists them; each plays for a second. */
	private static void systemRingtones(String... titles) {
		// Set on the static field before the provider is registered under the "media" authority.
		MediaProvider.titles = titles;
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// Each source reports a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}
}
