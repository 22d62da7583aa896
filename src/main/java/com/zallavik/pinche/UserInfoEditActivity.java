/*
 * Edits one field of the signed-in user's profile, chosen by the "key" extra. onCreate reads the
 * key, then findTitleView sets the title and loads the current value from PincheApp.userInfo.
 * findValueView then uses that value to prefill the input or show a hint, so the order of these
 * calls must be kept. Saving sends the key and new value from a background thread. On success the
 * handler writes the same column to the local database and returns the value to the caller with
 * RESULT_OK; otherwise it shows the server message.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.EditUserInfoHandler;
import com.zallavik.pinche.businesshandler.result.EditUserInfoResultParser;
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.dbhelper.UserInfoDBHelper;
import com.zallavik.pinche.util.PincheTools;

public class UserInfoEditActivity extends BaseActivity {

	private String key; // nickname, email, wechat, qq, drive_age,
						// introduction
	private String value;
	private CleanableEditText valueView;
	private LinearLayout prograssLayout;
	private RelativeLayout valueLayout;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			prograssLayout.setVisibility(View.INVISIBLE);

			if (msg.what == 1) {
				EditUserInfoResultParser result = (EditUserInfoResultParser) msg.obj;

				// The local database is updated only after the server accepts the change;
				// PincheApp.userInfo is not changed here, and the caller gets the new value
				// through the result intent.
				if (result.getRet() == 0) {
					UserInfoDBHelper userInfoDBHelper = UserInfoDBHelper
							.getInstance();
					userInfoDBHelper.updateSpecifiedColumnInfo(key,
							value, PincheApp.userInfo.getUserId());
					Intent intent = new Intent();
					intent.putExtra("value", value);
					setResult(RESULT_OK, intent);
					finish();

				} else {
					PincheTools.displayMsgInDialog(UserInfoEditActivity.this,
							result.getMsg());
				}

			}

		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.info_edit);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Must be present: the methods below call key.equals, which throws on null.
		key = intent.getStringExtra("key");

		findTitleView();

		findSaveView();

		findValueView();

		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView textView = (TextView) findViewById(R.id.prograss_text);
		textView.setText(PincheApp.res.getString(R.string.saving));

	}

	/**
	 * Back reports RESULT_CANCELED with no value attached.
	 */
	protected void handleBack() {
		setResult(RESULT_CANCELED);
	}

	private void findTitleView() {
		TextView titleView = (TextView) findViewById(R.id.title);

		if (key.equals("nickname")) {
			titleView.setText(PincheApp.res.getString(R.string.nick));
			value = PincheApp.userInfo.getNickname();

		} else if (key.equals("email")) {
			titleView.setText(PincheApp.res.getString(R.string.email));
			value = PincheApp.userInfo.getEmail();

		} else if (key.equals("wechat")) {
			titleView.setText(PincheApp.res.getString(R.string.wechat));
			value = PincheApp.userInfo.getWechat();

		} else if (key.equals("qq")) {
			titleView.setText(PincheApp.res.getString(R.string.qq));
			value = PincheApp.userInfo.getQq();

		} else if (key.equals("drive_age")) {
			titleView.setText(PincheApp.res.getString(R.string.drive_age));
			// Drive age is numeric and is converted to text, so 0 prefills as "0" instead of
			// showing the hint.
			value = String.valueOf(PincheApp.userInfo.getDriveAge());

		} else if (key.equals("introduction")) {
			titleView.setText(PincheApp.res.getString(R.string.introduction));
			value = PincheApp.userInfo.getIntroduction();

		}

	}

	/**
	 * Limits per key: email 100, introduction 200, nickname 12, and 20 for every other key,
	 * including wechat, qq and drive_age.
	 */
	private int getMaxLength() {
		int maxLength = 20;

		if (key.equals("email")) {
			maxLength = 100;
		} else if (key.equals("introduction")) {
			maxLength = 200;
		} else if (key.equals("nickname")) {
			maxLength = 12;
		}

		return maxLength;
	}

	private void findSaveView() {
		TextView saveView = (TextView) findViewById(R.id.save);
		saveView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// An empty field plays the input's animation instead of saving; text made only of
				// spaces still passes this check.
				if (TextUtils.isEmpty(valueView.getText())) {
					valueView.startAnimation();
				} else {
					value = valueView.getText().toString();
					save(value);
				}

			}

		});

	}

	private void findValueView() {
		valueLayout = (RelativeLayout) findViewById(R.id.value_layout);
		valueView = (CleanableEditText) findViewById(R.id.value);
		// The length filter limits both typing and the prefill by setText below; e.g. a nickname
		// never exceeds 12 characters.
		valueView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				getMaxLength()) });
		valueView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int drawable = hasFocus ? R.drawable.textfield_activated_holo_light
						: R.drawable.textfield_default_holo_light;
				valueLayout.setBackgroundResource(drawable);
			}

		});

		// A null or blank current value shows a hint instead; prefilled text gets its cursor
		// placed at the end.
		if (value != null && value.trim().length() > 0) {
			valueView.setText(value);
			valueView.setSelection(value.length());

		} else {
			initHintInfo();
		}

		PincheTools.startKeywork(valueView);
	}

	private void initHintInfo() {
		String hintInfo = "";

		if (key.equals("nickname")) {
			hintInfo = PincheApp.res.getString(R.string.nick_hint);
		} else if (key.equals("email")) {
			hintInfo = PincheApp.res.getString(R.string.email_hint);
		} else if (key.equals("wechat")) {
			hintInfo = PincheApp.res.getString(R.string.wechat_hint);
		} else if (key.equals("drive_age")) {
			hintInfo = PincheApp.res.getString(R.string.drive_age_hint);
		} else if (key.equals("qq")) {
			// The qq key uses its title string as the hint.
			hintInfo = PincheApp.res.getString(R.string.qq);
		} else if (key.equals("introduction")) {
			hintInfo = PincheApp.res.getString(R.string.introduction_hint);
		}

		valueView.setHint(hintInfo);
	}

	/**
	 * The parameter shadows the field; the thread sends the parameter, while the handler stores
	 * the field, which the click listener set to the same text just before.
	 */
	private void save(final String value) {

		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this,
					PincheApp.res.getString(R.string.network_closed));
		} else {
			prograssLayout.setVisibility(View.VISIBLE);

			new Thread() {

				public void run() {
					EditUserInfoResultParser result = new EditUserInfoResultParser();

					try {
						EditUserInfoHandler handler = new EditUserInfoHandler();
						result.parseHandleResult(handler.editUserInfo(key,
								value));

					} catch (Exception e) {
						e.printStackTrace();
						// Exceptions become ret -9999 so the handler always gets a message, hides
						// the overlay and shows the result's message.
						result.setRet(-9999);
					}

					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				}

			}.start();

		}

	}

}
