package com.zallavik.pinche;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import carpool.server.CarpoolServer;

import com.zallavik.pinche.businesshandler.LoginHandler;
import com.zallavik.pinche.businesshandler.QueryUserInfoHandler;
import com.zallavik.pinche.businesshandler.result.LoginResultParser;
import com.zallavik.pinche.businesshandler.result.QueryUserInfoResultParser;
import com.zallavik.pinche.dbhelper.CookieDBHelper;
import com.zallavik.pinche.dbhelper.UserInfoDBHelper;
import com.zallavik.pinche.util.HexConverter;
import com.zallavik.pinche.util.SHA1;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the app's tests: the server replacement runs in this JVM with its seed state, the
 * app's singletons start afresh with each test's application, and background work is awaited.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** Seed users of stubs/server/seed.json and their plain passwords. */
	protected static final String PASSENGER = "13800000001", PASSENGER_PW = "passenger1";
	protected static final String DRIVER = "13800000002", DRIVER_PW = "driver2";

	private final Set<Thread> before = Thread.getAllStackTraces().keySet();

	@Before
	public void freshState() throws Exception {
		CarpoolServer.start();
		CarpoolServer.reset();
		for (String name : new String[] { "ActivityMgr", "UpgradeManager", "util.ImageDownloader",
				"util.CrashHandler", "dbhelper.CookieDBHelper", "dbhelper.UserInfoDBHelper",
				"dbhelper.NotifyDBHelper", "dbhelper.ProvinceDBHelper", "dbhelper.LocationInfoDBHelper",
				"dbhelper.PromptCarpoolingDBHelper", "dbhelper.PromptDriverMsgDBHelper",
				"dbhelper.PromptPassengerMsgDBHelper", "dbhelper.RealtimeServiceSetDBHelper",
				"dbhelper.UpgradeNoremindDBHelper" }) {
			Field f = Class.forName("com.zallavik.pinche." + name).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		PincheApp.role = null;
		PincheApp.userInfo = null;
		PincheApp.li = null;
	}

	/**
	 * Each test's application installs CrashHandler over the default handler it finds; with none
	 * left behind, the next test's handler is the first one's again, not this one's.
	 */
	@After
	public void dropCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** Lets the workers that the test started end, so that none of them reaches into the next test. */
	@After
	public void awaitWorkers() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Thread-") && !before.contains(t))
				t.join(Math.max(1, end - System.currentTimeMillis()));
	}

	/** Runs the main looper until the condition holds, letting worker threads and timers go on. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one and creates that one as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!type.getName().equals(started[0].getComponent().getClassName()))
			throw new AssertionError("started " + started[0].getComponent().getClassName());
		return (T) Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Clicks the view and runs what it posts. */
	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The SMS code that the server replacement wrote to its log for this mobile. */
	protected static String smsCode(String mobile) throws Exception {
		Path log = Paths.get(System.getProperty("carpool.server.log", "target/server.log"));
		List<String> lines = Files.readAllLines(log, StandardCharsets.UTF_8);
		for (int i = lines.size() - 1; i >= 0; i--)
			if (lines.get(i).startsWith("SMS " + mobile + " "))
				return lines.get(i).substring(lines.get(i).lastIndexOf(' ') + 1);
		throw new AssertionError("no code for " + mobile);
	}

	/** Logs in as LoginActivity does (login1) in the given role: cookie and role saved, user stored. */
	protected static void loginAs(String mobile, String password, String role) {
		LoginResultParser login = new LoginResultParser();
		login.parseHandleResult(new LoginHandler().login(mobile,
				HexConverter.toHexString(SHA1.encrypt(password)), role));
		QueryUserInfoResultParser user = new QueryUserInfoResultParser();
		user.parseHandleResult(new QueryUserInfoHandler().queryUserInfo(login.getUserId()));
		user.getUser().setUserId(login.getUserId());
		UserInfoDBHelper.getInstance().insertUser(user.getUser());
		CookieDBHelper.getInstance().saveRole(role);
		PincheApp.userInfo = user.getUser();
		PincheApp.role = role;
	}

	/**
	 * Stands in for the system's media provider: the internal audio holds the ringtones, nothing else;
	 * a scanned file (a camera's output) gets a content uri, and its path is kept.
	 */
	public static class MediaProvider extends ContentProvider {
		static String[] titles = {};
		static String scanned;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			if (!uri.getPathSegments().contains("internal"))
				return c;
			for (int i = 0; i < titles.length; i++) {
				Object[] row = new Object[projection.length];
				for (int k = 0; k < projection.length; k++) {
					String col = projection[k];
					row[k] = col.equals("_id") ? (Object) (i + 1L)
							: col.equals("title") ? titles[i] : col.equals("title_key") ? titles[i].toLowerCase() : null;
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "audio/ogg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
