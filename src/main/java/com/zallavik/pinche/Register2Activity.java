/*
 * Runs the second registration step: it collects a nickname, a password, a sex, a birth month and
 * an optional cropped portrait for the mobile number and code passed in through the launching
 * intent. Tapping the portrait opens a picture-source dialog. A gallery or camera result is sent
 * to ClipImageActivity, and the cropped bytes it returns are stored in portrait. The finish button
 * checks the nickname and the password, then finishRegister submits everything on a worker thread
 * and posts the parsed result to handler. On success handler stores the user locally with the
 * passenger role and opens MainPassengerActivity; otherwise it hides the progress overlay and
 * shows the server's message.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.RegsiterHandler;
import com.zallavik.pinche.businesshandler.result.RegsiterResultParser;
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.components.dialogs.YearMonthDialog;
import com.zallavik.pinche.dbhelper.CookieDBHelper;
import com.zallavik.pinche.dbhelper.UserInfoDBHelper;
import com.zallavik.pinche.models.UserInfo;
import com.zallavik.pinche.util.HexConverter;
import com.zallavik.pinche.util.PincheTools;
import com.zallavik.pinche.util.SHA1;

import java.io.File;

public class Register2Activity extends BaseActivity {

	private CleanableEditText nickView;
	private EditText passwordView;
	private ImageView portraitView;
	private TextView sexView;
	private TextView birthView;
	private ImageView eyeView;

	private View nickLayout;
	private View passwordLayout;

	/**
	 * Holds either "male" or "female". onCreate sets it to "male", and the value is sent unchanged
	 * to the server and to the local user record.
	 */
	private String sex;
	/**
	 * Holds the cropped portrait bytes returned by ClipImageActivity. It stays null when no
	 * picture was chosen and is passed as is to RegsiterHandler.
	 */
	private byte[] portrait = null;

	/**
	 * These two fields locate the camera picture. filePath is set once in onCreate, while fileName
	 * gets a new name each time the portrait dialog opens, and the camera branch of
	 * onActivityResult rebuilds the file from both.
	 */
	private String filePath;
	private String fileName;

	/**
	 * Both values arrive through the "mobile" and "code" extras and are sent with the registration
	 * request.
	 */
	private String mobile;
	private String code;

	/**
	 * Holds whichever dialog is open, either the portrait-source dialog or the sex picker, so that
	 * click handlers can dismiss it.
	 */
	private Dialog dialog;
	private LinearLayout prograssLayout;

	/**
	 * True while the eye toggle shows the password as plain text; the password starts masked.
	 */
	private boolean displayPassword = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.register2);
		super.onCreate(savedInstanceState);
		sex = "male";
		filePath = PincheTools.generatePicturePath();
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		code = intent.getStringExtra("code");
		findNickView();
		findPasswordView();
		findPortraitView();
		findSexView();
		findBirthView();
		findEyeView();
		findFinishView();

		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		// The progress overlay stays hidden until finishRegister starts a request.
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView textView = (TextView) findViewById(R.id.prograss_text);
		textView.setText(PincheApp.res.getString(R.string.saving));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, camera or crop changes nothing. Gallery and camera results are both
		// routed through ClipImageActivity under REQUEST_CODE_PIC_CAT, so only that third case
		// updates the portrait.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case PincheConstant.REQUEST_CODE_IMAGE:
				Intent intent1 = new Intent(this, ClipImageActivity.class);
				intent1.putExtra("uri", data.getData());
				startActivityForResult(intent1, PincheConstant.REQUEST_CODE_PIC_CAT);
				break;

			case PincheConstant.REQUEST_CODE_CAMERA:
				// The camera result carries no data here, so the file is rebuilt from filePath and
				// the fileName chosen when the portrait dialog last opened.
				File f = new File(filePath, fileName);
				Intent intent2 = new Intent(this, ClipImageActivity.class);
				intent2.putExtra("uri", Uri.fromFile(f));
				startActivityForResult(intent2, PincheConstant.REQUEST_CODE_PIC_CAT);
				break;

			case PincheConstant.REQUEST_CODE_PIC_CAT:
				if (data != null)
					getImageToView(data);
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void handleBack() {
		// Back is handed to ActivityMgr.removeLast; this method does not call finish itself.
		ActivityMgr.getInstance().removeLast();
	}

	private void findNickView() {
		nickLayout = findViewById(R.id.nick_layout);
		nickView = (CleanableEditText) findViewById(R.id.nick);
		nickView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The drawable is set on the surrounding layout rather than on the field,
				// switching between the activated and default underline as focus changes.
				int i = hasFocus ? R.drawable.textfield_activated_holo_light : R.drawable.textfield_default_holo_light;
				nickLayout.setBackgroundResource(i);
			}
		});
	}

	private void findPasswordView() {
		passwordLayout = findViewById(R.id.password_layout);
		passwordView = (EditText) findViewById(R.id.password);
		passwordView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int i = hasFocus ? R.drawable.textfield_activated_holo_light : R.drawable.textfield_default_holo_light;
				passwordLayout.setBackgroundResource(i);
			}
		});
	}

	private void findPortraitView() {
		portraitView = (ImageView) findViewById(R.id.portrait);
		portraitView.setFocusable(true);
		portraitView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				showPartraitDialog();
			}
		});
	}

	private void findSexView() {
		sexView = (TextView) findViewById(R.id.sex);
		sexView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				showSexDialog();
			}
		});
	}

	private void findBirthView() {
		birthView = (TextView) findViewById(R.id.birth);
		birthView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				showBirthDialog();
			}
		});
	}

	private void findEyeView() {
		eyeView = (ImageView) findViewById(R.id.eye);
		eyeView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Switches between masked and plain display. Changing the transformation method
				// moves the cursor, so it is placed back at the end of the text and focus is
				// requested again so the user can keep typing.
				if (displayPassword) {
					eyeView.setImageResource(R.drawable.eye_grey);
					passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
					displayPassword = false;
				} else {
					eyeView.setImageResource(R.drawable.eye_green);
					passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					displayPassword = true;
				}
				String s = passwordView.getText().toString();
				if (s != null && s.length() > 0)
					passwordView.setSelection(s.length());
				passwordView.setFocusable(true);
				passwordView.setFocusableInTouchMode(true);
				passwordView.requestFocus();
			}
		});
	}

	private void findFinishView() {
		Button finish = (Button) findViewById(R.id.finish);
		finish.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The nickname is checked before the password, so only the first empty field
				// shakes. Sex, birth and portrait are not required.
				if (TextUtils.isEmpty(nickView.getText())) {
					nickView.startAnimation();
				} else if (TextUtils.isEmpty(passwordView.getText())) {
					passwordView.startAnimation(PincheTools.shakeAnimation(5));
				} else {
					finishRegister();
				}
			}
		});
	}

	private void showPartraitDialog() {
		// The name is the current time in milliseconds followed by ".jpg". The same fileName is
		// later sent with the portrait in finishRegister.
		StringBuffer sb = new StringBuffer();
		sb.append(System.currentTimeMillis()).append(".jpg");
		fileName = sb.toString();

		dialog = PincheTools.createDialog(this);
		View view = PincheTools.createPictureSetView(this, dialog, fileName);
		dialog.setContentView(view);
		dialog.show();
	}

	private void showSexDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.sex_select, null);
		TextView male = (TextView) v.findViewById(R.id.male);
		male.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Each choice closes the picker, shows the localized label and sets the value that
				// is sent to the server.
				dialog.dismiss();
				dialog = null;
				sexView.setText(PincheApp.res.getString(R.string.male));
				sex = "male";
			}
		});
		TextView female = (TextView) v.findViewById(R.id.female);
		female.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				dialog = null;
				sexView.setText(PincheApp.res.getString(R.string.female));
				sex = "female";
			}
		});

		// The check-mark drawable is placed on the right of the current choice and cleared from
		// the other one. Any value other than "male" marks female.
		if ("male".equals(sex)) {
			male.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ditch), null);
			female.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			female.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ditch), null);
			male.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		// The picker is kept in dialog so that both click handlers above can dismiss it.
		dialog = PincheTools.createAndDisplayDialog(this, v);
	}

	private void showBirthDialog() {
		// The picker starts from the current birthView text, and OK copies the picked value back
		// into it. Cancel does nothing, so the old text stays.
		final YearMonthDialog birthDialog = new YearMonthDialog(this, R.style.CarboxTheme_Dialog);
		birthDialog.setTitle(PincheApp.res.getString(R.string.birth));
		birthDialog.setValue(birthView.getText().toString());
		birthDialog.setCancelButton(PincheApp.res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		birthDialog.setOkButton(PincheApp.res.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				birthView.setText(birthDialog.getValue());
			}
		});
		birthDialog.show();
	}

	/**
	 * 保存裁剪的头像
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// Reads the bytes under the "data" extra and decodes them for display, while the same
		// bytes stay in portrait for upload. Any exception is only printed.
		try {
			portrait = data.getByteArrayExtra("data");
			Bitmap bitmap = BitmapFactory.decodeByteArray(portrait, 0, portrait.length);
			portraitView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				RegsiterResultParser r = (RegsiterResultParser) msg.obj;
				// A ret of 0 means success. Any other value, including the -9999 that
				// finishRegister sets on an exception, takes the error branch.
				if (r.getRet() == 0) {
					// The local record combines values from the server (the user id and portrait)
					// with the values entered on this screen.
					UserInfo userInfo = new UserInfo();
					userInfo.setUserId(r.getUserId());
					userInfo.setMobile(mobile);
					userInfo.setSex(sex);
					userInfo.setBirth(birthView.getText().toString());
					userInfo.setNickname(nickView.getText().toString());
					userInfo.setPortrait(r.getPortrait());
					UserInfoDBHelper.getInstance().insertUser(userInfo);
					// A new account starts in the passenger role and goes straight to the
					// passenger main screen, after ActivityMgr.exitActivity and before this screen
					// finishes.
					CookieDBHelper.getInstance().saveRole("passenger");
					Intent intent = new Intent(Register2Activity.this, MainPassengerActivity.class);
					startActivity(intent);
					ActivityMgr.getInstance().exitActivity();
					finish();
				} else {
					// The overlay is hidden only on failure; on success the screen finishes with
					// the overlay still shown.
					prograssLayout.setVisibility(View.INVISIBLE);
					PincheTools.displayMsgInDialog(Register2Activity.this, r.getMsg());
				}
			}
		}
	};

	private void finishRegister() {
		// With no network the request is not started and the overlay stays hidden.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(Register2Activity.this, PincheApp.res.getString(R.string.network_closed));
		} else {
			prograssLayout.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					RegsiterResultParser result = new RegsiterResultParser();
					try {
						RegsiterHandler handler = new RegsiterHandler();
						handler.setMobile(mobile);
						handler.setCode(code);
						handler.setSex(sex);
						handler.setBirth(birthView.getText().toString());
						handler.setNickname(nickView.getText().toString());
						// The password is sent as the hex text of its SHA1 digest, not as plain
						// text.
						handler.setPassword(HexConverter.toHexString(SHA1.encrypt(passwordView.getText().toString())));
						handler.setFileName(fileName);
						handler.setPortrait(portrait);
						// Any exception from building or sending the request becomes ret -9999, so
						// handler still receives a result and hides the overlay.
						result.parseHandleResult(handler.regsiter());
					} catch (Exception e) {
						e.printStackTrace();
						result.setRet(-9999);
					}
					// Only what = 1 is acted on by handler.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					Register2Activity.this.handler.sendMessage(msg);
				}
			}.start();
		}
	}
}
