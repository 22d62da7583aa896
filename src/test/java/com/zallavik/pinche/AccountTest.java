/*
 * Drives the account screens end to end under Robolectric against the in-JVM server replacement
 * that AppTest starts and resets: registration with the clause page, SMS code and profile and
 * portrait, login as the stored user and as another, password reset, change-mobile code types, and
 * refused input. Each step clicks a view and then follows the intent the screen starts through
 * next or started, which run the main looper until it appears. SMS codes come from the server's
 * log file. After the screens, several tests call the handlers and parsers directly to check what
 * the server now holds.
 */
package com.zallavik.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.CheckCodeHandler;
import com.zallavik.pinche.businesshandler.LoginHandler;
import com.zallavik.pinche.businesshandler.QueryUserInfoHandler;
import com.zallavik.pinche.businesshandler.result.CheckCodeResultParser;
import com.zallavik.pinche.businesshandler.result.LoginResultParser;
import com.zallavik.pinche.businesshandler.result.QueryUserInfoResultParser;
import com.zallavik.pinche.dbhelper.CookieDBHelper;
import com.zallavik.pinche.dbhelper.UserInfoDBHelper;
import com.zallavik.pinche.models.UserInfo;
import com.zallavik.pinche.util.HexConverter;
import com.zallavik.pinche.util.PincheTools;
import com.zallavik.pinche.util.SHA1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Register, log in and reset the password from the login screen. */
public class AccountTest extends AppTest {
	/**
	 * A mobile that is not a seed user, so it can be registered here and used as the changed
	 * mobile in another test; AppTest resets the server before each test, so the two uses do not
	 * collide.
	 */
	private static final String NEW_MOBILE = "13900000009";

	@Test
	public void registerFromLoginScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.register);
		Register1Activity r1 = next(login, Register1Activity.class);

		click(r1, R.id.register_clause);
		ClausePolicyActivity clause = next(r1, ClausePolicyActivity.class);
		String url = shadowOf((WebView) clause.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/clause_policy.htm", url);
		try (InputStream in = clause.getAssets().open("clause_policy.htm")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("服务条款"));
		}
		click(clause, R.id.back);

		type(r1, R.id.mobile, NEW_MOBILE);
		click(r1, R.id.register);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(NEW_MOBILE, text(confirm.findViewById(R.id.mobile)));
		confirm.findViewById(R.id.ok).performClick();
		CheckCodeActivity check = next(r1, CheckCodeActivity.class);
		assertEquals(r1.getString(R.string.register), text(check.findViewById(R.id.title)));
		// Idles the looper until the counter text is no longer "89", so its timer has ticked
		// before the code is typed.
		waitFor(() -> !"89".equals(text(check.findViewById(R.id.counter))));
		// smsCode takes the last word of the newest "SMS <mobile> " line in the server log.
		type(check, R.id.code, smsCode(NEW_MOBILE));
		click(check, R.id.submit);
		Register2Activity r2 = next(check, Register2Activity.class);

		// an empty nickname is refused with the shake, and nothing is sent
		type(r2, R.id.password, "secret9");
		click(r2, R.id.finish);
		// shook only tells whether any animation was set on the nickname view.
		assertTrue(shook(r2, R.id.nick));
		assertNull(shadowOf(r2).getNextStartedActivity());

		type(r2, R.id.nick, "小新");
		// After the eye click, the password field must use HideReturnsTransformationMethod, which
		// shows its text in the clear.
		click(r2, R.id.eye);
		assertTrue(((TextView) r2.findViewById(R.id.password)).getTransformationMethod()
				instanceof HideReturnsTransformationMethod);
		click(r2, R.id.sex);
		ShadowDialog.getLatestDialog().findViewById(R.id.female).performClick();
		assertEquals(r2.getString(R.string.female), text(r2.findViewById(R.id.sex)));
		click(r2, R.id.birth);
		// Confirming the birth dialog without changing it gives "1981-01", which the server later
		// returns for this user.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals("1981-01", text(r2.findViewById(R.id.birth)));

		// portrait: the camera (request 101) writes where the clip screen then reads
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// setupContentProvider has just put MediaProvider under the "media" authority, so the
		// camera step's scan reaches its call method, which records the scanned path.
		click(r2, R.id.portrait);
		ShadowDialog.getLatestDialog().findViewById(R.id.camera_take).performClick();
		IntentForResult camera = shadowOf(r2).getNextStartedActivityForResult();
		assertEquals(101, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera result carries no data intent; the screen must find the photo through the
		// scanned file and hand its uri to the clip screen.
		shadowOf(r2).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Uri photo = shadowOf(r2).getNextStartedActivityForResult().intent.getParcelableExtra("uri");
		// The "uri" extra of the clip request must point at the very path MediaProvider recorded
		// as scanned.
		assertEquals(MediaProvider.scanned, photo.getPath());
		// the album (request 100), then the clip screen (request 102) hands back the bytes
		click(r2, R.id.portrait);
		ShadowDialog.getLatestDialog().findViewById(R.id.mobile_album).performClick();
		IntentForResult pick = shadowOf(r2).getNextStartedActivityForResult();
		assertEquals(100, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The album result carries a file uri to the 400 by 300 PNG that picture writes.
		shadowOf(r2).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
		IntentForResult clipReq = shadowOf(r2).getNextStartedActivityForResult();
		assertEquals(102, clipReq.requestCode);
		// The clip screen is built from the request intent, as the system would start it for
		// result 102.
		ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, clipReq.intent).setup().get();
		click(clip, R.id.clip);
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		byte[] clipped = shadowOf(clip).getResultIntent().getByteArrayExtra("data");
		// The clip screen's result intent, with its "data" bytes, is fed back as the answer to
		// request 102.
		shadowOf(r2).receiveResult(clipReq.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
		Bitmap shown = ((BitmapDrawable) ((ImageView) r2.findViewById(R.id.portrait)).getDrawable()).getBitmap();
		// Widths are compared because the portrait view must show a bitmap decoded from the
		// clipped bytes, not the album picture.
		assertEquals(BitmapFactory.decodeByteArray(clipped, 0, clipped.length).getWidth(), shown.getWidth());
		// Drops the intents left over from the portrait steps, so started(r2) sees only what
		// finish starts.
		shadowOf(r2).clearNextStartedActivities();

		click(r2, R.id.finish);
		assertEquals(MainPassengerActivity.class.getName(), started(r2).getComponent().getClassName());
		// Finishing registration closes the whole chain of screens, back to the login screen.
		assertTrue(r2.isFinishing() && check.isFinishing() && r1.isFinishing() && login.isFinishing());
		UserInfo stored = UserInfoDBHelper.getInstance().queryUserInfo();
		assertEquals(NEW_MOBILE, stored.getMobile());
		assertEquals("小新", stored.getNickname());
		assertEquals("passenger", CookieDBHelper.getInstance().getRole());

		// the server holds the account with its profile and portrait; the password logs in
		QueryUserInfoResultParser info = new QueryUserInfoResultParser();
		// Queries the server directly with the stored user id, bypassing the app's screens.
		info.parseHandleResult(new QueryUserInfoHandler().queryUserInfo(stored.getUserId()));
		assertEquals("female", info.getUser().getSex());
		assertEquals("1981-01", info.getUser().getBirth());
		assertEquals(stored.getPortrait(), info.getUser().getPortrait());
		assertTrue(stored.getPortrait().length() > 0);
		// A ret of 0 is what this test takes as an accepted login.
		assertEquals(0, serverLogin(NEW_MOBILE, "secret9").getRet());
	}

	@Test
	public void logInAsStoredUserAndAsAnother() {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		// With the cookie removed, the new login screen must ask for a password, yet it still
		// shows the mobile of the stored user.
		PincheTools.removeCookie();
		LoginActivity login2 = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(PASSENGER, text(login2.findViewById(R.id.mobile)));

		// a wrong password shows the server's answer
		type(login2, R.id.password, "wrong");
		// clickForMessage waits for the error dialog and returns its text.
		assertEquals(login2.getString(R.string.password_error), clickForMessage(login2, R.id.login));

		type(login2, R.id.password, PASSENGER_PW);
		click(login2, R.id.login);
		assertEquals(MainPassengerActivity.class.getName(), started(login2).getComponent().getClassName());
		assertNotNull(PincheTools.getCookie());
		assertEquals("passenger", CookieDBHelper.getInstance().getRole());

		// another account through change_login (login1); the stored user becomes that one
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// change_login opens a second LoginActivity, login1, for another account.
		click(again, R.id.change_login);
		LoginActivity login1 = next(again, LoginActivity.class);
		assertNotNull(login1.findViewById(R.id.mobile_layout));
		type(login1, R.id.mobile, DRIVER);
		type(login1, R.id.password, DRIVER_PW);
		click(login1, R.id.login);
		assertEquals(MainPassengerActivity.class.getName(), started(login1).getComponent().getClassName());
		// The screen that opened login1 must be finishing once login1 has logged in.
		assertTrue(again.isFinishing());
		// The driver account replaces the stored passenger even though this login goes to the
		// passenger main screen.
		assertEquals(DRIVER, UserInfoDBHelper.getInstance().queryUserInfo().getMobile());
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forget_password);
		Resetpassword1Activity reset1 = next(login, Resetpassword1Activity.class);
		assertEquals(login.getString(R.string.reset_password), text(reset1.findViewById(R.id.title)));
		type(reset1, R.id.mobile, PASSENGER);
		click(reset1, R.id.get_code);
		CheckCodeActivity check = next(reset1, CheckCodeActivity.class);
		String code = smsCode(PASSENGER);
		// lastSmsLine holds the newest SMS line, whose words include the code type the app asked
		// for.
		assertTrue(lastSmsLine(PASSENGER).contains(" reset_password "));

		// a wrong code is refused with the parser's message
		type(check, R.id.code, code.equals("000000") ? "111111" : "000000");
		assertEquals(check.getString(R.string.checkcode_error), clickForMessage(check, R.id.submit));
		assertNull(shadowOf(check).getNextStartedActivity());

		type(check, R.id.code, code);
		click(check, R.id.submit);
		Resetpassword2Activity reset2 = next(check, Resetpassword2Activity.class);
		type(reset2, R.id.password, "newpass1");
		click(reset2, R.id.finish);
		LoginActivity again = next(reset2, LoginActivity.class);
		// Finishing the reset closes the earlier screens, and reset2 starts a fresh LoginActivity.
		assertTrue(login.isFinishing() && reset1.isFinishing() && check.isFinishing());

		// the old password no longer logs in, the new one does
		type(again, R.id.mobile, PASSENGER);
		type(again, R.id.password, PASSENGER_PW);
		assertEquals(again.getString(R.string.password_error), clickForMessage(again, R.id.login));
		type(again, R.id.password, "newpass1");
		click(again, R.id.login);
		assertEquals(MainPassengerActivity.class.getName(), started(again).getComponent().getClassName());
	}

	/** The change-mobile code is asked for and checked as "modify_mobile"; the server keeps code types apart. */
	@Test
	public void codeTypesMatchAndDoNotMix() throws Exception {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		// as MobileVerificationActivity starts it
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Resetpassword1Activity.class)
				.putExtra("entryMode", 3);
		// entryMode 3 makes the same screen serve as the change-mobile entry, shown by its title.
		Resetpassword1Activity modify = Robolectric.buildActivity(Resetpassword1Activity.class, i).setup().get();
		assertEquals(modify.getString(R.string.modify_mobile), text(modify.findViewById(R.id.title)));
		type(modify, R.id.mobile, NEW_MOBILE);
		click(modify, R.id.get_code);
		CheckCodeActivity check = next(modify, CheckCodeActivity.class);
		assertTrue(lastSmsLine(NEW_MOBILE).contains(" modify_mobile "));
		String code = smsCode(NEW_MOBILE);

		// that code is no registration code
		CheckCodeResultParser asRegistration = new CheckCodeResultParser();
		// Checks the change-mobile code as a "registration" code straight against the server.
		asRegistration.parseHandleResult(new CheckCodeHandler().checkCode(NEW_MOBILE, code, "registration"));
		// A ret of 1 is the refusal.
		assertEquals(1, asRegistration.getRet());

		type(check, R.id.code, code);
		click(check, R.id.submit);
		// Accepting the code ends on the login screen, while the stored user already carries the
		// new mobile.
		next(check, LoginActivity.class);
		assertEquals(NEW_MOBILE, UserInfoDBHelper.getInstance().queryUserInfo().getMobile());
		// The server moved the account to the new mobile and kept its password.
		assertEquals(0, serverLogin(NEW_MOBILE, PASSENGER_PW).getRet());
	}

	@Test
	public void badInputIsRefusedBeforeOrByTheServer() {
		// login: an unknown mobile gets the server's answer
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.mobile, "13911112222");
		type(login, R.id.password, "x");
		assertEquals(login.getString(R.string.mobile_no_registed), clickForMessage(login, R.id.login));

		// register: a malformed mobile never reaches the server; a registered one is refused by it
		click(login, R.id.register);
		Register1Activity r1 = next(login, Register1Activity.class);
		type(r1, R.id.mobile, "1234");
		// The format check shows its message without any server call.
		assertEquals(r1.getString(R.string.mobile_format_error), clickForMessage(r1, R.id.register));
		type(r1, R.id.mobile, PASSENGER);
		click(r1, R.id.register);
		// The registered mobile is refused only after the confirm dialog's ok is clicked.
		assertEquals(r1.getString(R.string.mobile_registed),
				clickForMessage(ShadowDialog.getLatestDialog().findViewById(R.id.ok)));

		// reset: an unregistered mobile is refused
		Resetpassword1Activity reset1 = Robolectric.buildActivity(Resetpassword1Activity.class).setup().get();
		type(reset1, R.id.mobile, "13911112222");
		assertEquals(reset1.getString(R.string.mobile_no_registed), clickForMessage(reset1, R.id.get_code));
		// No code screen opens after the refusal.
		assertNull(shadowOf(reset1).getNextStartedActivity());
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(android.view.View v) {
		return ((TextView) v).getText().toString();
	}

	private static boolean shook(Activity a, int id) {
		// True once any animation has been set on the view; its kind is not checked.
		return !shadowOf((android.view.View) a.findViewById(id)).getAnimations().isEmpty();
	}

	private static String clickForMessage(Activity a, int id) {
		return clickForMessage(a.findViewById(id));
	}

	/** Clicks and waits for the message dialog that follows. */
	private static String clickForMessage(android.view.View v) {
		// Clears the latest dialog, so a dialog from an earlier step is never read as this click's
		// answer.
		ShadowDialog.reset();
		v.performClick();
		waitFor(() -> dialogMessage() != null);
		return dialogMessage();
	}

	/** The text of the latest ErrorDisplayDialog, or null when the latest dialog is another. */
	private static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a dialog holding an R.id.error view counts as an error dialog.
		android.view.View v = d == null ? null : d.findViewById(R.id.error);
		return v == null ? null : text(v);
	}

	private static Intent started(Activity from) {
		Intent[] i = new Intent[1];
		// The one-element array carries the intent out of the lambda that waitFor calls.
		waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		return i[0];
	}

	private static LoginResultParser serverLogin(String mobile, String password) {
		LoginResultParser p = new LoginResultParser();
		// The password is sent as the hex of its SHA1, as loginAs does.
		p.parseHandleResult(new LoginHandler().login(mobile, HexConverter.toHexString(SHA1.encrypt(password)),
				"passenger"));
		return p;
	}

	private static String lastSmsLine(String mobile) throws Exception {
		String last = null;
		// Reads the log path from the carpool.server.log property, defaulting to
		// target/server.log, and keeps the last matching line; it returns null when none matches.
		for (String l : Files.readAllLines(Paths.get(System.getProperty("carpool.server.log", "target/server.log")),
				StandardCharsets.UTF_8))
			if (l.startsWith("SMS " + mobile + " "))
				last = l;
		return last;
	}

	/** A picture in the album, as the gallery hands it back. */
	private static Uri picture() throws Exception {
		File f = File.createTempFile("album", ".png");
		// The temporary file is deleted when the JVM exits.
		f.deleteOnExit();
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 400 by 300 solid blue picture, written as PNG at quality 100.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(f);
	}
}
