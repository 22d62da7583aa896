/*
 * Robolectric tests that drive the app's "My" screens much as a user would, from the my page down
 * to profile, portrait, password, mobile, car verification, car pictures, other users' profiles
 * and evaluations. Each test logs in through the inherited loginAs, builds a screen, clicks views
 * and follows each started activity with next. Results go back to the screen that started them
 * through result. Background requests are awaited with waitFor or idle. Checks read both the
 * screen and the server's answer through the app's own query handlers. Login state, PincheApp
 * fields and the local user database are shared across all steps, so later steps see what earlier
 * ones saved.
 */
package com.zallavik.pinche;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.AddCarPictureHandler;
import com.zallavik.pinche.businesshandler.CheckTicketHandler;
import com.zallavik.pinche.businesshandler.DriverConfirmHandler;
import com.zallavik.pinche.businesshandler.EditCarInfoHandler;
import com.zallavik.pinche.businesshandler.EvaluateHandler;
import com.zallavik.pinche.businesshandler.JoinLineHandler;
import com.zallavik.pinche.businesshandler.LoginHandler;
import com.zallavik.pinche.businesshandler.QueryCarInfoHandler;
import com.zallavik.pinche.businesshandler.QueryJoinInfosHandler;
import com.zallavik.pinche.businesshandler.QueryLineHandler;
import com.zallavik.pinche.businesshandler.QueryUserInfoHandler;
import com.zallavik.pinche.businesshandler.result.LineResultParser;
import com.zallavik.pinche.businesshandler.result.LoginResultParser;
import com.zallavik.pinche.dbhelper.UserInfoDBHelper;
import com.zallavik.pinche.models.CarPictureInfo;
import com.zallavik.pinche.models.LocationInfo;
import com.zallavik.pinche.util.HexConverter;
import com.zallavik.pinche.util.PincheTools;
import com.zallavik.pinche.util.SHA1;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

/** The "My" jobs: my page, profile, portrait, password, mobile, car verification, car, other profiles, evaluations. */
public class MyPageTest extends AppTest {
	/**
	 * A third driver account, used only by the car verification test, whose car starts out as
	 * "未认证" on the verify screen.
	 */
	private static final String DRIVER3 = "13800000003", DRIVER3_PW = "driver3";

	/**
	 * Two tests switch real view animations on through a static flag; resetting it after every
	 * test keeps that setting from leaking into the tests that follow.
	 */
	@After
	public void simulatedAnimations() {
		ShadowView.setUseRealViewAnimations(false);
	}

	/**
	 * Passenger and driver get different rows. The passenger has a watch row but no car row, and
	 * the driver has car and evaluation rows but no watch row. Each opens call pops the next
	 * started activity, so every click is checked against just the screen it started.
	 */
	@Test
	public void myPageShowsTheUserAndOpensItsRows() {
		MysActivity mys = mys(PASSENGER, PASSENGER_PW, "passenger");
		assertEquals("小乘客", text(mys, R.id.nick));
		assertEquals(PASSENGER, text(mys, R.id.cur_login_code));
		assertNull(mys.findViewById(R.id.my_car_layout));
		opens(mys, R.id.person_center_layout, MyInformationActivity.class);
		opens(mys, R.id.my_verify_layout, MyVerifyActivity.class);
		opens(mys, R.id.my_watch_layout, MyWatchActivity.class);
		opens(mys, R.id.my_demand_layout, MyDemandActivity.class);
		opens(mys, R.id.community_workpark_layout, CommunityWorkparkActivity.class);
		opens(mys, R.id.set_layout, SettingActivity.class);

		mys = mys(DRIVER, DRIVER_PW, "driver");
		assertEquals("老司机", text(mys, R.id.nick));
		assertNull(mys.findViewById(R.id.my_watch_layout));
		opens(mys, R.id.my_car_layout, CarInfoActivity.class);
		opens(mys, R.id.my_evaluation_layout, MyEvaluationActivity.class);
	}

	@Test
	public void myPageAfterARestartTakesTheStoredRole() {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		// Clearing the in-memory role leaves only what loginAs stored. The passenger layout (no
		// car row, a watch row) shows that the page took the stored role.
		PincheApp.role = null;
		MysActivity mys = Robolectric.buildActivity(MysActivity.class).setup().get();
		assertNull(mys.findViewById(R.id.my_car_layout));
		opens(mys, R.id.my_watch_layout, MyWatchActivity.class);
	}

	/**
	 * The driver edits the introduction through the edit screen, then sex through a dialog and
	 * birth through a year picker. Each change must reach the server record (user 2) and, for
	 * introduction and birth, the local user row too.
	 */
	@Test
	public void myInformationSavesAnEditedRowSexAndBirth() throws Exception {
		MysActivity mys = mys(DRIVER, DRIVER_PW, "driver");
		click(mys, R.id.person_center_layout);
		MyInformationActivity info = next(mys, MyInformationActivity.class);
		assertEquals("老司机", text(info, R.id.nick));
		assertEquals("男", text(info, R.id.sex));
		assertEquals("1985-03", text(info, R.id.birth));
		assertEquals("8", text(info, R.id.drive_age));

		click(info, R.id.introduction_layout);
		UserInfoEditActivity edit = next(info, UserInfoEditActivity.class);
		assertEquals("每天回龙观到中关村", text(edit, R.id.value));
		type(edit, R.id.value, "周末也跑");
		click(edit, R.id.save);
		result(info, edit);
		assertEquals("周末也跑", text(info, R.id.introduction));
		assertEquals("周末也跑", user(2).getString("introduction"));
		assertEquals("周末也跑", UserInfoDBHelper.getInstance().queryUserInfo().getIntroduction());

		click(info, R.id.sex_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.female).performClick();
		// The label changes only after the background save has been answered, hence the wait
		// rather than a direct assert.
		waitFor(() -> "女".equals(text(info, R.id.sex)));
		assertEquals("female", user(2).getString("sex"));

		click(info, R.id.birth_layout);
		Dialog birth = ShadowDialog.getLatestDialog();
		pick(birth, R.id.year, "1986");
		birth.findViewById(R.id.ok).performClick();
		// Only the year picker is touched, so the month stays 03: "1985-03" becomes "1986-03".
		waitFor(() -> "1986-03".equals(text(info, R.id.birth)));
		assertEquals("1986-03", user(2).getString("birth"));
		assertEquals("1986-03", UserInfoDBHelper.getInstance().queryUserInfo().getBirth());
	}

	/**
	 * The gallery path: an ACTION_PICK intent, a result carrying a file URI, the clip screen
	 * returning bytes in "data", then an upload. The portrait view must end up showing a bitmap
	 * decoded from exactly those clipped bytes.
	 */
	@Test
	public void portraitFromTheGalleryIsClippedUploadedAndShown() throws Exception {
		MysActivity mys = mys(PASSENGER, PASSENGER_PW, "passenger");
		click(mys, R.id.person_center_layout);
		MyInformationActivity info = next(mys, MyInformationActivity.class);
		click(info, R.id.portrait_nick_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.mobile_album).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("gallery.png"))));

		ClipImageActivity clip = next(info, ClipImageActivity.class);
		click(clip, R.id.clip);
		// Read before result hands the clip screen's answer back, so the bytes can later be
		// compared with what the portrait view decodes.
		byte[] clipped = shadowOf(clip).getResultIntent().getByteArrayExtra("data");
		result(info, clip);
		waitFor(() -> PincheApp.userInfo.getPortrait() != null);
		// user(1) is the passenger's server record; its portrait URL must match both the in-memory
		// user and the local database row.
		String url = user(1).getString("portrait");
		assertEquals(url, PincheApp.userInfo.getPortrait());
		assertEquals(url, UserInfoDBHelper.getInstance().queryUserInfo().getPortrait());
		Bitmap shown = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.portrait)).getDrawable()).getBitmap();
		assertArrayEquals(clipped, shadowOf(shown).getCreatedFromBytes());

		click(info, R.id.portrait);
		PortraitPictureActivity big = next(info, PortraitPictureActivity.class);
		assertEquals(url, big.getIntent().getStringExtra("portrait"));
		// A tap anywhere on the big portrait's layout closes the screen.
		click(big, R.id.portrait_layout);
		assertTrue(big.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPortraitThatFailedToLoadLoadsOnTheNextVisit() throws Exception {
		// The first my page tries a portrait that the server cannot supply yet, so that download
		// fails. The second my page must try again rather than remember the failure.
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		PincheApp.userInfo.setPortrait("/upload/later.png"); // not on the picture server yet
		Robolectric.buildActivity(MysActivity.class).setup();
		// AsyncTask.SERIAL_EXECUTOR runs its tasks one after another, so this empty task finishes
		// only after the download queued before it. Idling the main looper then runs that
		// download's main-thread completion.
		FutureTask<Void> after = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after); // runs once the first download has ended
		waitFor(after::isDone);
		ShadowLooper.idleMainLooper();
		// Reflection reaches the in-process server's static uploads map. The key drops the leading
		// slash of the stored path, and the bytes come from an existing sample picture.
		Field uploads = Class.forName("carpool.server.Store").getDeclaredField("uploads");
		uploads.setAccessible(true);
		((Map<String, byte[]>) uploads.get(null)).put("upload/later.png",
				Files.readAllBytes(Paths.get("stubs/server/release/company/car1.png")));
		ImageView portrait = (ImageView) Robolectric.buildActivity(MysActivity.class).setup().get()
				.findViewById(R.id.portrait);
		// A drawable not created from a resource id means a downloaded bitmap has replaced the
		// placeholder.
		waitFor(() -> shadowOf(portrait.getDrawable()).getCreatedFromResId() == -1);
	}

	@Test
	public void passwordChangeNeedsBothFieldsAndTheOldPassword() throws Exception {
		// Real animations are needed so that the shake sets an animation on the field that shakes
		// can detect.
		ShadowView.setUseRealViewAnimations(true);
		MysActivity mys = mys(PASSENGER, PASSENGER_PW, "passenger");
		click(mys, R.id.person_center_layout);
		MyInformationActivity info = next(mys, MyInformationActivity.class);
		click(info, R.id.password_layout);
		ModifyPasswordActivity modify = next(info, ModifyPasswordActivity.class);
		// Drawing first clears every view's dirty flag, so shakes afterwards sees only the redraw
		// that the click asked for.
		drawn(modify);
		// With both fields empty, the old password field shakes first. With the old one filled and
		// the new one empty, the new field shakes.
		click(modify, R.id.ok);
		assertTrue(shakes(modify.findViewById(R.id.old_password)));
		type(modify, R.id.old_password, "wrong1");
		// Drawn again so that the redraw left from the first shake cannot count for the second
		// check.
		drawn(modify);
		click(modify, R.id.ok);
		assertTrue(shakes(modify.findViewById(R.id.new_password)));

		type(modify, R.id.new_password, "newpass1");
		click(modify, R.id.ok);
		// A wrong old password reaches the server and comes back as an error dialog, and the
		// screen stays open.
		idle(modify);
		assertEquals("原密码错误", dialogText());
		assertFalse(modify.isFinishing());

		type(modify, R.id.old_password, PASSENGER_PW);
		click(modify, R.id.ok);
		waitFor(modify::isFinishing);
		// The login helper drops the session first, so the old and the new password each get an
		// answer of their own.
		assertEquals(2, login(PASSENGER, PASSENGER_PW));
		assertEquals(0, login(PASSENGER, "newpass1"));
	}

	/**
	 * The new mobile goes through the reset and SMS code screens. A correct code ends the session,
	 * finishes every screen of the chain and opens the login screen with the new number filled in.
	 */
	@Test
	public void changedMobileLogsOutAndTheNewMobileLogsIn() throws Exception {
		String mobile = "13900000009";
		MysActivity mys = mys(PASSENGER, PASSENGER_PW, "passenger");
		click(mys, R.id.my_verify_layout);
		MyVerifyActivity verify = next(mys, MyVerifyActivity.class);
		assertEquals(PASSENGER, text(verify, R.id.mobile_verify));
		click(verify, R.id.mobile_verify_layout);
		MobileVerificationActivity current = next(verify, MobileVerificationActivity.class);
		assertEquals(PASSENGER, text(current, R.id.mobile));
		click(current, R.id.modify_mobile);
		Resetpassword1Activity newMobile = next(current, Resetpassword1Activity.class);
		type(newMobile, R.id.mobile, mobile);
		click(newMobile, R.id.get_code);
		CheckCodeActivity check = next(newMobile, CheckCodeActivity.class);
		assertEquals(mobile, text(check, R.id.mobile));
		type(check, R.id.code, smsCode(mobile));
		click(check, R.id.submit);

		LoginActivity login = next(check, LoginActivity.class);
		assertTrue(TextUtils.isEmpty(PincheTools.getCookie()));
		for (Activity a : new Activity[] { mys, verify, current, newMobile, check })
			assertTrue(a.isFinishing());
		assertEquals(mobile, text(login, R.id.mobile));
		type(login, R.id.password, PASSENGER_PW);
		click(login, R.id.login);
		// peekNextStartedActivity leaves the intent queued, so polling does not consume it before
		// the login answer arrives.
		waitFor(() -> {
			Intent i = shadowOf(login).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(MainPassengerActivity.class.getName());
		});
		assertEquals(mobile, user(1).getString("mobile"));
		// The old number now gets a different login answer from the new one.
		assertEquals(1, login(PASSENGER, PASSENGER_PW));
	}

	@Test
	public void carVerificationSendsThePlateAndItsStatusLocksTheForm() throws Exception {
		ShadowView.setUseRealViewAnimations(true);
		loginAs(DRIVER3, DRIVER3_PW, "driver");
		// The car record is given a model before the verify form opens.
		new EditCarInfoHandler().editCarInfo("model", "比亚迪 秦");
		// where the device is, as the home screen's location sets it
		PincheApp.li = new LocationInfo();
		PincheApp.li.province = "浙江省";
		MysActivity mys = Robolectric.buildActivity(MysActivity.class).setup().get();
		click(mys, R.id.my_verify_layout);
		MyVerifyActivity verify = next(mys, MyVerifyActivity.class);
		waitFor(() -> "未认证".equals(text(verify, R.id.car_verify)));
		click(verify, R.id.car_verify_layout);
		CarVerifyActivity form = next(verify, CarVerifyActivity.class);
		idle(form);
		assertEquals("浙", text(form, R.id.short_name));
		// While the car is unverified, the save button shows.
		assertEquals(View.VISIBLE, form.findViewById(R.id.save).getVisibility());

		// The plate field upper-cases what is typed.
		type(form, R.id.car_no, "b1234");
		assertEquals("B1234", text(form, R.id.car_no));
		// The VIN field gets focus and the frame is drawn, so its shake on save can be seen
		// through shakes.
		form.findViewById(R.id.vin_no).requestFocus();
		drawn(form);
		click(form, R.id.save);
		assertTrue(shakes(form.findViewById(R.id.vin_no)));
		type(form, R.id.vin_no, "LGBH52E05HY000001");
		type(form, R.id.engine_no, "E123456");
		// All fields are filled, but a five-character plate like "B1234" is refused with the
		// carno_error dialog.
		click(form, R.id.save);
		assertEquals(PincheApp.res.getString(R.string.carno_error), dialogText());

		type(form, R.id.car_no, "B12345");
		// Tapping the short name opens the province grid. Choosing a cell sets the short name and
		// hides the grid again.
		click(form, R.id.short_name);
		assertEquals(View.VISIBLE, form.findViewById(R.id.province_layout).getVisibility());
		assertEquals("粤", text(form, R.id.prov26));
		click(form, R.id.prov26);
		assertEquals("粤", text(form, R.id.short_name));
		assertEquals(View.GONE, form.findViewById(R.id.province_layout).getVisibility());
		click(form, R.id.save);
		result(verify, form);
		assertEquals("认证中", text(verify, R.id.car_verify));
		// The server keeps the plate with its province prefix, "粤" plus "B12345", and status 2.
		JSONObject car = car();
		assertEquals("粤B12345", car.getString("carno"));
		assertEquals("LGBH52E05HY000001", car.getString("vinno"));
		assertEquals("E123456", car.getString("engineno"));
		assertEquals(2, car.getInt("status"));

		// Reopened while under verification, the form refills from the server, hides save and
		// disables the province choice.
		click(verify, R.id.car_verify_layout);
		CarVerifyActivity again = next(verify, CarVerifyActivity.class);
		waitFor(() -> "B12345".equals(text(again, R.id.car_no)));
		assertEquals("粤", text(again, R.id.short_name));
		assertEquals(View.GONE, again.findViewById(R.id.save).getVisibility());
		assertFalse(again.findViewById(R.id.short_name).isEnabled());
	}

	/**
	 * Model and description are edited through the edit screen and must reach the screen and the
	 * server. A camera photo is then added, and deleting the shown picture must leave only the new
	 * one.
	 */
	@Test
	public void myCarEditsModelAndDescriptionAddsAPhotoAndDeletesAPicture() throws Exception {
		MysActivity mys = mys(DRIVER, DRIVER_PW, "driver");
		click(mys, R.id.my_car_layout);
		CarInfoActivity car = next(mys, CarInfoActivity.class);
		waitFor(() -> "大众 朗逸 白色".equals(text(car, R.id.car_model)));
		assertEquals("车内禁烟", text(car, R.id.describe));

		click(car, R.id.car_model_layout);
		CarInfoEditActivity edit = next(car, CarInfoEditActivity.class);
		assertEquals("大众 朗逸 白色", text(edit, R.id.value));
		type(edit, R.id.value, "大众 朗逸 黑色");
		click(edit, R.id.save);
		result(car, edit);
		click(car, R.id.describe_layout);
		edit = next(car, CarInfoEditActivity.class);
		type(edit, R.id.value, "可带宠物");
		click(edit, R.id.save);
		result(car, edit);
		assertEquals("大众 朗逸 黑色", text(car, R.id.car_model));
		assertEquals("可带宠物", text(car, R.id.describe));
		assertEquals("大众 朗逸 黑色", car().getString("model"));
		assertEquals("可带宠物", car().getString("description"));

		// The camera path needs a MediaStore provider registered under its authority.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		click(car, R.id.car_pic_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.camera_take).performClick();
		Intent camera = shadowOf(car).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes a PNG where the capture intent asked for output, as a camera would. The
		// result then carries no data, so the app has to read the file at that URI.
		write(new File(photo.getPath()));
		shadowOf(car).receiveResult(camera, Activity.RESULT_OK, null);
		idle(car);
		assertEquals(2, pictures().length());
		long added = pictures().getJSONObject(1).getLong("id");

		click(car, R.id.car_pic);
		CarPicturesActivity pictures = next(car, CarPicturesActivity.class);
		// The pager opens on the first picture, so trash deletes the older one and only the added
		// id stays.
		click(pictures, R.id.trash);
		idle(pictures);
		assertEquals(1, pictures().length());
		assertEquals(added, pictures().getJSONObject(0).getLong("id"));
		click(pictures, R.id.back);
		result(car, pictures);
		click(car, R.id.car_pic);
		Intent again = shadowOf(car).getNextStartedActivity();
		// The list handed back on return is what the next launch of the pictures screen receives.
		assertEquals(1, ((java.util.List<?>) again.getSerializableExtra("pictures")).size());
	}

	/**
	 * Two races: a swipe while a delete is under way, and a tap that lands as the controls' hide
	 * timer fires.
	 */
	@Test
	public void carPicturesDeleteTheOneShownAtTheTapAndHideOnce() throws Exception {
		MysActivity mys = mys(DRIVER, DRIVER_PW, "driver");
		new AddCarPictureHandler().addCarPicture(picture("second.png"));
		click(mys, R.id.my_car_layout);
		CarInfoActivity car = next(mys, CarInfoActivity.class);
		idle(car);
		click(car, R.id.car_pic);
		CarPicturesActivity pictures = next(car, CarPicturesActivity.class);
		long started = System.currentTimeMillis();
		// the user swipes to the next picture while the delete of the first one is under way
		pictures.findViewById(R.id.trash).performClick();
		// The loop polls the server directly, since the swipe must happen while the screen may
		// still be handling the delete.
		while (pictures().length() != 1)
			Thread.sleep(20);
		ViewPager pager = (ViewPager) pictures.findViewById(R.id.viewpager);
		pager.setCurrentItem(1);
		// and taps to hide the controls just as the timer hides them
		Thread.sleep(Math.max(0, started + 6500 - System.currentTimeMillis()));
		pager.getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		// Tap and timer together must leave the controls hidden, not toggled back to visible.
		assertEquals(View.INVISIBLE, pictures.findViewById(R.id.back_layout).getVisibility());
		click(pictures, R.id.back);
		java.util.List<?> left = (java.util.List<?>) shadowOf(pictures).getResultIntent().getSerializableExtra("pictures");
		assertEquals(1, left.size());
		// The picture left is the one the server kept, so the delete removed the picture shown at
		// the tap, not the one swiped to.
		assertEquals(pictures().getJSONObject(0).getLong("id"), ((CarPictureInfo) left.get(0)).getId());
	}

	@Test
	public void anotherDriversProfileAndCarFromALineDetail() throws Exception {
		LineDetailActivity detail = lineDetail(101);
		click(detail, R.id.portrait);
		UserInfoActivity profile = next(detail, UserInfoActivity.class);
		waitFor(() -> "已认证".equals(text(profile, R.id.car_verify)));
		assertEquals("老司机", text(profile, R.id.nick).trim());
		assertEquals("8", text(profile, R.id.drive_age));
		assertEquals("每天回龙观到中关村", text(profile, R.id.introduction));

		click(detail, R.id.car_info_layout);
		CarInfoActivity car = next(detail, CarInfoActivity.class);
		waitFor(() -> "大众 朗逸 白色".equals(text(car, R.id.car_model)));
		assertEquals(PincheApp.res.getString(R.string.car_info), text(car, R.id.title));
		click(car, R.id.car_model_layout);
		assertNull(shadowOf(car).getNextStartedActivity());
	}

	@Test
	public void evaluationsShowTheGradeABarPerScoreAndTheList() throws Exception {
		// An install from before the grade column: its upgrade adds the column.
		SQLiteDatabase old = UserInfoDBHelper.getInstance().getWritableDatabase();
		// Dropping the grade column and setting version 2 recreates an older install. After close,
		// the next open lets SQLiteOpenHelper compare that version with its own and run the
		// upgrade.
		old.execSQL("ALTER TABLE user_info DROP COLUMN grade");
		old.setVersion(2);
		UserInfoDBHelper.getInstance().close();
		// Grades 5 and 3 average to the "4.0" shown.
		ridesGraded(5, 3);
		LineDetailActivity detail = lineDetail(101);
		click(detail, R.id.service_level_layout);
		MyEvaluationActivity ev = next(detail, MyEvaluationActivity.class);
		assertEquals("4.0", text(ev, R.id.score));
		ListView list = (ListView) ev.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && ev.findViewById(R.id.grade_peoples_layout).getVisibility() == View.VISIBLE);
		assertEquals("1", text(ev, R.id.score5_nop));
		assertEquals("1", text(ev, R.id.score3_nop));
		// A grade with one rater gets a 10-character bar, and a grade with none gets an empty one.
		assertEquals(10, text(ev, R.id.score5).length());
		assertEquals(10, text(ev, R.id.score3).length());
		assertEquals(0, text(ev, R.id.score4).length());
		assertEquals(2, list.getAdapter().getCount());
		java.util.Set<String> said = new java.util.HashSet<>();
		for (int i = 0; i < 2; i++)
			said.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.content)).getText().toString());
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("第一程", "第二程")), said);
		// a row recycled from the other evaluation shows only its own grade's stars
		for (int i = 0; i < 2; i++) {
			// Each row is rebuilt from a view recycled from the other row. Stars left lit by the
			// other evaluation would be counted, so the five and three lit stars must each match
			// the row's own text.
			View row = list.getAdapter().getView(i, list.getAdapter().getView(1 - i, null, list), list);
			int lit = 0;
			for (int star : new int[] { R.id.score1, R.id.score2, R.id.score3, R.id.score4, R.id.score5 })
				lit += shadowOf(((ImageView) row.findViewById(star)).getDrawable()).getCreatedFromResId() == R.drawable.star1 ? 1 : 0;
			assertEquals("第一程".equals(((TextView) row.findViewById(R.id.content)).getText().toString()) ? 5 : 3, lit);
		}

		// The driver's own page shows the grade that the phone's row keeps.
		loginAs(DRIVER, DRIVER_PW, "driver");
		MainDriverActivity home = Robolectric.buildActivity(MainDriverActivity.class).setup().get();
		click(home, R.id.my);
		MysActivity mys = next(home, MysActivity.class);
		click(mys, R.id.my_evaluation_layout);
		MyEvaluationActivity own = next(mys, MyEvaluationActivity.class);
		assertEquals("4.0", text(own, R.id.score));
		// The fourth small star is lit for the grade 4.0 read from the upgraded local row.
		assertEquals(R.drawable.small_star1,
				shadowOf(((ImageView) own.findViewById(R.id.star4)).getDrawable()).getCreatedFromResId());
	}

	// ---- helpers ----

	private static MysActivity mys(String mobile, String password, String role) {
		// Logs in first, so the page built afterwards reads that user's session and role.
		loginAs(mobile, password, role);
		return Robolectric.buildActivity(MysActivity.class).setup().get();
	}

	/** The line as the app loads it, opened in its detail screen by the passenger. */
	private static LineDetailActivity lineDetail(long line) {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		LineResultParser r = new LineResultParser();
		r.parseHandleResult(new QueryLineHandler().queryLine(line));
		Intent i = new Intent(PincheApp.context, LineDetailActivity.class);
		i.putExtra("line", r.getLineInfo());
		i.putExtra("entryMode", 4);
		return Robolectric.buildActivity(LineDetailActivity.class, i).setup().get();
	}

	/** The passenger rides the driver's lines 101 and 102 and grades them (the app's own calls). */
	private static void ridesGraded(int first, int second) throws Exception {
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		new JoinLineHandler().joinLine(101, 1);
		new JoinLineHandler().joinLine(102, 1);
		loginAs(DRIVER, DRIVER_PW, "driver");
		JSONArray joins = array(new QueryJoinInfosHandler().queryJoinInfos(0, 20));
		for (int i = 0; i < joins.length(); i++)
			new DriverConfirmHandler().confirm(joins.getJSONObject(i).getLong("join"));
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		joins = array(new QueryJoinInfosHandler().queryJoinInfos(0, 20));
		loginAs(DRIVER, DRIVER_PW, "driver");
		for (int i = 0; i < joins.length(); i++)
			new CheckTicketHandler().checkTicket(joins.getJSONObject(i).getInt("ticket"));
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		for (int i = 0; i < joins.length(); i++) {
			JSONObject j = joins.getJSONObject(i);
			boolean firstLine = j.getLong("line") == 101;
			assertEquals(0, new JSONObject(new EvaluateHandler().evaluateDriver(2, j.getLong("join"),
					firstLine ? first : second, firstLine ? "第一程" : "第二程")).getInt("ret"));
		}
	}

	/** Waits until the screen's progress overlay is gone: its request has been answered. */
	private static void idle(Activity a) {
		// Relies on the screen showing its progress overlay while a request runs.
		waitFor(() -> a.findViewById(R.id.prograss).getVisibility() != View.VISIBLE);
	}

	private static void opens(Activity a, int row, Class<?> screen) {
		click(a, row);
		// getNextStartedActivity removes the intent from the queue, so repeated calls each see a
		// new launch.
		assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private static void result(Activity parent, Activity child) {
		// Waits for the child to finish, then delivers its code and data with the child's own
		// starting intent, so the parent matches it to its request. Idling the main looper runs
		// what that callback posts.
		waitFor(child::isFinishing);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Draws the screen as a frame would, so that what asks for a redraw afterwards shows. */
	private static void drawn(Activity a) {
		View d = a.getWindow().getDecorView();
		// createBitmap refuses zero sizes, which a decor view that has not been laid out can
		// report, hence the minimum of 1.
		d.draw(new Canvas(Bitmap.createBitmap(Math.max(1, d.getWidth()), Math.max(1, d.getHeight()),
				Bitmap.Config.ARGB_8888)));
	}

	/** The field was given an animation and asked to redraw, so the shake plays on the next frame. */
	private static boolean shakes(View v) {
		// True only when the field has an animation and has asked for a redraw since the last
		// draw.
		return v.getAnimation() != null && v.isDirty();
	}

	/** Types a value into a number picker of the dialog, as a user does in its text field. */
	private static void pick(Dialog d, int picker, String value) {
		// The picker's text field is found among the children of the first child of the given
		// view. Focus is given and then taken away because a NumberPicker commits typed text when
		// its field loses focus.
		ViewGroup p = (ViewGroup) ((ViewGroup) d.findViewById(picker)).getChildAt(0);
		for (int i = 0; i < p.getChildCount(); i++) {
			if (p.getChildAt(i) instanceof EditText) {
				EditText in = (EditText) p.getChildAt(i);
				in.requestFocus();
				in.setText(value);
				in.clearFocus();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private static File picture(String name) throws Exception {
		// Writes a 120x90 PNG into the app's picture directory, for uploads and gallery picks.
		File f = new File(PincheTools.generatePicturePath(), name);
		write(f);
		return f;
	}

	private static void write(File f) throws Exception {
		// Creates any missing directories, such as the camera's output folder.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error)).getText().toString();
	}

	/**
	 * The server's record of a user: the tests pass 1 for the passenger and 2 for the driver.
	 */
	private static JSONObject user(long id) throws Exception {
		return new JSONObject(new QueryUserInfoHandler().queryUserInfo(id)).getJSONObject("result");
	}

	/**
	 * The car as the server returns it to the session that loginAs opened last.
	 */
	private static JSONObject car() throws Exception {
		return new JSONObject(new QueryCarInfoHandler().queryCarInfo(0)).getJSONObject("result");
	}

	private static JSONArray pictures() throws Exception {
		return car().getJSONArray("pictures");
	}

	private static JSONArray array(String json) throws Exception {
		return new JSONObject(json).getJSONArray("result");
	}

	/** The login answer on a device without a session. */
	private static int login(String mobile, String password) {
		// Without a cookie, the answer depends only on the mobile and password, which are SHA-1
		// hashed and hex-encoded as the app sends them.
		PincheTools.removeCookie();
		LoginResultParser r = new LoginResultParser();
		r.parseHandleResult(new LoginHandler().login(mobile, HexConverter.toHexString(SHA1.encrypt(password)),
				"passenger"));
		return r.getRet();
	}
}
