package com.zallavik.pinche.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheConstant;
import com.zallavik.pinche.R;
import com.zallavik.pinche.components.dialogs.DatetimeDialog;
import com.zallavik.pinche.components.dialogs.ErrorDisplayDialog;
import com.zallavik.pinche.components.dialogs.TimeDialog;
import com.zallavik.pinche.components.dialogs.WithCancelOkDialog;
import com.zallavik.pinche.dbhelper.CookieDBHelper;
import com.zallavik.pinche.models.NotifyInfo;
import com.zallavik.pinche.models.PromptRingInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Static helpers shared by the screens: session cookie, network and service state, dialogs,
 * keyboard, pictures, and the display text of states, places and notifications.
 */
public class PincheTools {

	/** WeChat refuses a thumbnail larger than 32 KB. */
	private static final int THUMB_MAX_BYTES = 32 * 1024;

	/************** session cookie **************/

	/**
	 * Replaces the stored session with the cookies the client holds after a login or
	 * registration, as "name=value; name=value".
	 */
	public static void saveCookie(DefaultHttpClient httpClient) {
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		StringBuffer sb = new StringBuffer();
		for (Cookie cookie : cookies) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(cookie.getName()).append("=").append(cookie.getValue());
		}
		CookieDBHelper helper = CookieDBHelper.getInstance();
		// saveCookie only inserts and getCookie reads the first row, so the old session goes first.
		helper.deleteCookie();
		helper.saveCookie(sb.toString());
	}

	/**
	 * The stored session, as the value of a "Cookie" header; null when there is none.
	 */
	public static String getCookie() {
		return CookieDBHelper.getInstance().getCookie();
	}

	public static void removeCookie() {
		CookieDBHelper.getInstance().deleteCookie();
	}

	/************** device state **************/

	public static boolean isConnectNetwork() {
		ConnectivityManager cm = (ConnectivityManager) PincheApp.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isGpsEnabled() {
		LocationManager lm = (LocationManager) PincheApp.context
				.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Whether a service with this full class name is running in the system.
	 */
	public static boolean isServiceRunning(Context context, String serviceClassName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am
				.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo service : services) {
				if (serviceClassName.equals(service.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The system's default notification ringtone. When no actual default is set, the default
	 * setting's own uri stands for it.
	 */
	public static PromptRingInfo getSystemDefaultRingInfo() {
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(PincheApp.context,
				RingtoneManager.TYPE_NOTIFICATION);
		if (uri == null) {
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		PromptRingInfo info = new PromptRingInfo();
		info.setUri(uri.toString());
		Ringtone ringtone = RingtoneManager.getRingtone(PincheApp.context, uri);
		if (ringtone != null) {
			info.setTitle(ringtone.getTitle(PincheApp.context));
		} else {
			info.setTitle(PincheApp.res.getString(R.string.ring_default));
		}
		return info;
	}

	/************** messages and dialogs **************/

	public static void displayMsgInDialog(Context context, String msg) {
		ErrorDisplayDialog dialog = new ErrorDisplayDialog(context);
		dialog.setErrorMsg(msg);
		dialog.show();
	}

	public static void displayMsgInToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static Dialog createDialog(Activity activity) {
		return new Dialog(activity, R.style.Carbox_Dialog);
	}

	/**
	 * Shows the view in a new dialog and returns the dialog, so the caller can dismiss it.
	 */
	public static Dialog createAndDisplayDialog(Context context, View view) {
		Dialog dialog = new Dialog(context, R.style.Carbox_Dialog);
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}

	/**
	 * The choice between taking a photo and picking one from the album. The album answers
	 * request 100 with the picture's uri; the camera answers request 101 after writing the photo
	 * to generatePicturePath()/fileName. Every choice closes the dialog.
	 */
	public static View createPictureSetView(final Activity activity, final Dialog dialog,
			final String fileName) {
		View view = LayoutInflater.from(activity).inflate(R.layout.portrait_select, null);
		view.findViewById(R.id.camera_take).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				File file = new File(generatePicturePath(), fileName);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				activity.startActivityForResult(intent, PincheConstant.REQUEST_CODE_CAMERA);
			}
		});
		view.findViewById(R.id.mobile_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				activity.startActivityForResult(intent, PincheConstant.REQUEST_CODE_IMAGE);
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return view;
	}

	/**
	 * Date and time picker for a one-off trip; OK writes "yyyy-MM-dd HH:mm" into the target.
	 * An empty current value starts from initStarttime().
	 */
	public static void showDatetimeDialog(Activity activity, String current, final TextView target) {
		showPicker(new DatetimeDialog(activity),
				current == null || current.trim().length() == 0 ? initStarttime() : current, target);
	}

	/**
	 * Time picker for a repeating trip; OK writes "HH:mm" into the target. An empty current value
	 * starts from 08:00 for to_work lines and from 18:00 otherwise.
	 */
	public static void showTimeDialog(Activity activity, String current, final TextView target,
			String lineType) {
		if (current == null || current.trim().length() == 0) {
			current = PincheConstant.TO_WORK.equals(lineType) ? PincheConstant.TO_WORK_TIME
					: PincheConstant.TO_HOME_TIME;
		}
		showPicker(new TimeDialog(activity), current, target);
	}

	private static void showPicker(final WithCancelOkDialog dialog, String current, final TextView target) {
		dialog.setValue(current);
		dialog.setCancelButton(PincheApp.res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
			}
		});
		dialog.setOkButton(PincheApp.res.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				target.setText(dialog.getValue());
			}
		});
		dialog.show();
	}

	/**
	 * The default start of a one-off trip: one hour from now, "yyyy-MM-dd HH:mm".
	 */
	public static String initStarttime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(System.currentTimeMillis() + 3600L * 1000));
	}

	/**
	 * A horizontal shake that swings the given number of times within one second.
	 */
	public static Animation shakeAnimation(int counts) {
		Animation translate = new TranslateAnimation(0, 10, 0, 0);
		translate.setInterpolator(new CycleInterpolator(counts));
		translate.setDuration(1000);
		return translate;
	}

	/************** keyboard **************/

	/**
	 * Focuses the field and opens the soft keyboard for it once the field is on screen.
	 */
	public static void startKeywork(final EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) editText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	public static void closeKeywork(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/************** checks **************/

	/**
	 * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * A plate such as "京A12345": a province character, a letter, then five letters or digits.
	 */
	public static boolean isCarno(String carno) {
		return carno != null && carno.matches("^[\u4e00-\u9fa5][A-Za-z][A-Za-z0-9]{5}$");
	}

	/************** pictures **************/

	/**
	 * The app's picture folder on external storage (photos, cached images, downloads). It is
	 * created when missing.
	 */
	public static String generatePicturePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "pinche");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Shows the default portrait for the sex, then the user's portrait once it has loaded.
	 */
	public static void handleImage(String portrait, String sex, ImageView imageView) {
		imageView.setImageResource("female".equals(sex) ? R.drawable.female : R.drawable.male);
		handleImage(portrait, imageView);
	}

	/**
	 * Loads a picture, given by its path on the picture server, into the view. With no path the
	 * view keeps its image.
	 */
	public static void handleImage(String url, ImageView imageView) {
		if (url == null || url.trim().length() == 0) {
			return;
		}
		ImageDownloader downloader = ImageDownloader.getInstance();
		downloader.setMode(ImageDownloader.Mode.ASYNC_TASK);
		downloader.download(PincheConstant.PIC_HTTP_URL + url, imageView);
	}

	/**
	 * Shows the nickname with the sex icon after it.
	 */
	public static void handleNickname(String sex, String nickname, TextView textView) {
		textView.setText(nickname);
		int id = 0;
		if ("female".equals(sex)) {
			id = R.drawable.sex_female;
		} else if ("male".equals(sex)) {
			id = R.drawable.sex_male;
		}
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
	}

	/**
	 * Downloads and decodes a picture; null when it cannot be had.
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = connection.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			CloseResource.closeIO(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The cached copy of a downloaded picture, kept in dir under the last part of its url; null
	 * when there is none.
	 */
	public static Bitmap getBitmapFromFile(String url, String dir) {
		File file = new File(dir, getFileName(url));
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Caches a downloaded picture in dir under the last part of its url. A null picture is not
	 * saved.
	 */
	public static void save2File(Bitmap bitmap, String url, String dir) throws IOException {
		if (bitmap == null) {
			return;
		}
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, getFileName(url)));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			CloseResource.closeIO(out);
		}
	}

	private static String getFileName(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public static Bitmap inputstream2Bitmap(InputStream in) {
		return BitmapFactory.decodeStream(in);
	}

	/**
	 * JPEG bytes of the picture, no larger than 32 KB: the quality drops step by step, then the
	 * picture is halved, until it fits.
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > THUMB_MAX_BYTES) {
			if (quality > 10) {
				quality -= 10;
			} else {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
						Math.max(1, bitmap.getHeight() / 2), true);
			}
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	/**
	 * Draws a view that is not on screen (e.g. a map marker) into a bitmap at its own size.
	 */
	public static Bitmap getViewBitmap(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/************** display text **************/

	/**
	 * Whether two place descriptions ("city district place") are in the same city.
	 */
	public static boolean isSameCity(String start, String end) {
		if (start == null || end == null) {
			return false;
		}
		return start.split(" ")[0].equals(end.split(" ")[0]);
	}

	/**
	 * The display form of a place description "city district place". The city is left out when
	 * both ends of the line are in the same city; brief leaves out the district as well.
	 */
	public static String wayDesc2Display(String desc, boolean sameCity, boolean brief) {
		if (desc == null) {
			return "";
		}
		String[] parts = desc.split(" ", 3);
		if (parts.length < 3) {
			return desc.replace(" ", "");
		}
		StringBuffer sb = new StringBuffer();
		if (!sameCity) {
			sb.append(parts[0]);
		}
		if (!brief) {
			sb.append(parts[1]);
		}
		sb.append(parts[2]);
		return sb.toString();
	}

	/**
	 * The text of a line type: to_work, to_home, or other for none.
	 */
	public static String getLineChineseType(String lineType) {
		int id;
		if (PincheConstant.TO_WORK.equals(lineType)) {
			id = R.string.to_work;
		} else if (PincheConstant.TO_HOME.equals(lineType)) {
			id = R.string.to_home;
		} else {
			id = R.string.other;
		}
		return PincheApp.res.getString(id);
	}

	/**
	 * The text of a line or join status. An unknown status is shown as it is.
	 */
	public static String getChineseState(String status) {
		int id;
		if ("apply".equals(status)) {
			id = R.string.apply;
		} else if ("active".equals(status)) {
			id = R.string.active;
		} else if ("join".equals(status)) {
			id = R.string.joined;
		} else if ("refuse".equals(status)) {
			id = R.string.fefused;
		} else if ("ticket_checked".equals(status)) {
			id = R.string.ticket_checked;
		} else if ("give_up".equals(status)) {
			id = R.string.gived_up;
		} else if ("quit".equals(status)) {
			id = R.string.quited;
		} else if ("expired".equals(status)) {
			id = R.string.expired;
		} else if ("canceled".equals(status)) {
			id = R.string.canceled;
		} else {
			return status;
		}
		return PincheApp.res.getString(id);
	}

	/**
	 * The text of a car verification state, on the car status scale: 2 under review, 3 passed,
	 * 4 rejected, anything else not applied for.
	 */
	public static String getVerifyChineseState(int state) {
		int id;
		switch (state) {
		case 2:
			id = R.string.verification;
			break;
		case 3:
			id = R.string.verified_pass;
			break;
		case 4:
			id = R.string.verified_unpass;
			break;
		default:
			id = R.string.unapplied;
			break;
		}
		return PincheApp.res.getString(id);
	}

	/**
	 * Title and text of a notification, [0] and [1]. The title names the event: type 1 tells the
	 * driver that a passenger applied, gave up or quit (status apply, give_up, quit), or, with no
	 * such status, that a passenger's demand matches the line; 2 tells the passenger the driver's
	 * answer on the booking (status join, refuse, canceled); 3 a new line of a watched driver; 4 a
	 * line that matches the passenger's demand. The text names the line and adds its start time
	 * and any reason.
	 */
	public static String[] getTitleAndContent(NotifyInfo notify) {
		String status = notify.getStatus();
		int id;
		switch (notify.getType()) {
		case 1:
			if ("apply".equals(status)) {
				id = R.string.passenger_join;
			} else if ("give_up".equals(status)) {
				id = R.string.passenger_give_up;
			} else if ("quit".equals(status)) {
				id = R.string.passenger_quit;
			} else {
				id = R.string.requirement_match;
			}
			break;
		case 2:
			if ("refuse".equals(status)) {
				id = R.string.driver_refuse;
			} else if ("canceled".equals(status)) {
				id = R.string.driver_cancel;
			} else {
				id = R.string.driver_confirm;
			}
			break;
		case 3:
			id = R.string.watch_driver_newline;
			break;
		default:
			id = R.string.requirement_match;
			break;
		}

		String start = notify.getStart();
		String end = notify.getEnd();
		boolean sameCity = isSameCity(start, end);
		StringBuffer sb = new StringBuffer();
		sb.append(PincheApp.res.getString(R.string.from1));
		sb.append(wayDesc2Display(start, sameCity, true));
		sb.append(PincheApp.res.getString(R.string.to1));
		sb.append(wayDesc2Display(end, sameCity, true));
		sb.append(PincheApp.res.getString(R.string.line));
		if (notify.getStarttime() != null) {
			sb.append(" ").append(notify.getStarttime());
		}
		if (notify.getReason() != null) {
			sb.append(" ").append(PincheApp.res.getString(R.string.reason));
			sb.append(PincheApp.res.getString(R.string.colon)).append(notify.getReason());
		}

		return new String[] { PincheApp.res.getString(id), sb.toString() };
	}
}
