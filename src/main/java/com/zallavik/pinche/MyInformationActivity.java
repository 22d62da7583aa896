/*
 * Shows the signed-in user's profile from PincheApp.userInfo and edits it in three ways. Text
 * fields open UserInfoEditActivity, and onActivityResult copies the returned "value" into userInfo
 * and redraws. Sex and birth are picked in dialogs here and saved through save; its reply, message
 * 1, writes the column to the local database and to userInfo. A new portrait comes from the
 * gallery or camera, is cropped by ClipImageActivity and sent by uploadPortrait; its reply,
 * message 2, stores the returned portrait name and shows the uploaded bytes. Both requests run on
 * worker threads and share one progress overlay.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.EditUserInfoHandler;
import com.zallavik.pinche.businesshandler.result.EditUserInfoResultParser;
import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.components.dialogs.YearMonthDialog;
import com.zallavik.pinche.dbhelper.UserInfoDBHelper;
import com.zallavik.pinche.models.UserInfo;
import com.zallavik.pinche.util.PincheTools;

import java.io.File;

/**
 * 个人资料：头像、昵称、性别、生日、邮箱、微信、QQ、驾龄、简介、修改密码
 */
public class MyInformationActivity extends BaseActivity {

	private CircleImageView portraitView;
	private TextView nickView;
	private TextView sexView;
	private TextView birthView;
	private TextView emailView;
	private TextView wechatView;
	private TextView qqView;
	private TextView driveAgeView;
	private TextView introductionView;

	/**
	 * Holds whichever dialog is open, either the portrait source picker or the sex picker; the sex
	 * choices dismiss it through this field.
	 */
	private Dialog dialog;
	private LinearLayout prograssLayout;

	/**
	 * Directory for camera pictures, set once in onCreate; fileName is chosen anew each time the
	 * portrait row is tapped.
	 */
	private String filePath;
	private String fileName;
	/**
	 * Bytes of the cropped portrait being uploaded, kept so the handler can show them after the
	 * reply.
	 */
	private byte[] portrait;

	// 正在保存的字段（性别、生日）
	private String editKey;
	/**
	 * Set by save before the request starts and read by the handler on success to pick the column
	 * and the setter.
	 */
	private String editValue;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			prograssLayout.setVisibility(View.INVISIBLE);
			EditUserInfoResultParser r = (EditUserInfoResultParser) msg.obj;
			// Any nonzero ret, including -9999 from a failed request, shows the message and
			// changes nothing locally.
			if (r.getRet() != 0) {
				PincheTools.displayMsgInDialog(MyInformationActivity.this, r.getMsg());
			} else if (msg.what == 1) {
				UserInfoDBHelper.getInstance().updateSpecifiedColumnInfo(editKey,
						editValue, PincheApp.userInfo.getUserId());
				// save is only called with "sex" or "birth" in this class, so any other key is
				// treated as birth.
				if ("sex".equals(editKey))
					PincheApp.userInfo.setSex(editValue);
				else
					PincheApp.userInfo.setBirth(editValue);
				setUserInfo();
			} else if (msg.what == 2) {
				// The server may return no new portrait name; the image view is still set from the
				// uploaded bytes.
				if (r.getPortrait() != null) {
					UserInfoDBHelper.getInstance().updateSpecifiedColumnInfo("portrait",
							r.getPortrait(), PincheApp.userInfo.getUserId());
					PincheApp.userInfo.setPortrait(r.getPortrait());
				}
				// The shown picture is decoded from the bytes that were sent, not fetched again
				// from the server.
				Bitmap bitmap = BitmapFactory.decodeByteArray(portrait, 0, portrait.length);
				portraitView.setImageBitmap(bitmap);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_information);
		super.onCreate(savedInstanceState);
		// Generated once per screen, so every camera shot taken from this screen goes to the same
		// directory.
		filePath = PincheTools.generatePicturePath();

		findPortraitView();
		nickView = (TextView) findViewById(R.id.nick);
		findViewById(R.id.nick_layout).setOnClickListener(new EditOnClickListener("nickname", PincheConstant.REQUEST_CODE_NICK));
		sexView = (TextView) findViewById(R.id.sex);
		findViewById(R.id.sex_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				showSexDialog();
			}
		});
		birthView = (TextView) findViewById(R.id.birth);
		findViewById(R.id.birth_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				showBirthDialog();
			}
		});
		emailView = (TextView) findViewById(R.id.email);
		findViewById(R.id.email_layout).setOnClickListener(new EditOnClickListener("email", PincheConstant.REQUEST_CODE_EMAIL));
		wechatView = (TextView) findViewById(R.id.wechat);
		findViewById(R.id.wechat_layout).setOnClickListener(new EditOnClickListener("wechat", PincheConstant.REQUEST_CODE_WECHAT));
		qqView = (TextView) findViewById(R.id.qq);
		findViewById(R.id.qq_layout).setOnClickListener(new EditOnClickListener("qq", PincheConstant.REQUEST_CODE_QQ));
		driveAgeView = (TextView) findViewById(R.id.drive_age);
		View driveAgeLayout = findViewById(R.id.drive_age_layout);
		driveAgeLayout.setOnClickListener(new EditOnClickListener("drive_age", PincheConstant.REQUEST_CODE_DRIVE_AGE));
		// 驾龄只对车主显示
		if (!"driver".equals(PincheApp.role)) {
			driveAgeLayout.setVisibility(View.GONE);
			findViewById(R.id.drive_age_line).setVisibility(View.GONE);
		}
		introductionView = (TextView) findViewById(R.id.introduction);
		findViewById(R.id.introduction_layout).setOnClickListener(new EditOnClickListener("introduction", PincheConstant.REQUEST_CODE_INTRODUCTION));
		findViewById(R.id.password_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(MyInformationActivity.this, ModifyPasswordActivity.class));
			}
		});

		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView textView = (TextView) findViewById(R.id.prograss_text);
		textView.setText(PincheApp.res.getString(R.string.saving));

		setUserInfo();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled editor, picker or crop leaves everything as it was, so data is read only for
		// other result codes.
		if (resultCode != RESULT_CANCELED) {
			UserInfo user = PincheApp.userInfo;
			switch (requestCode) {
			case PincheConstant.REQUEST_CODE_NICK:
				user.setNickname(data.getStringExtra("value"));
				break;
			case PincheConstant.REQUEST_CODE_EMAIL:
				user.setEmail(data.getStringExtra("value"));
				break;
			case PincheConstant.REQUEST_CODE_WECHAT:
				user.setWechat(data.getStringExtra("value"));
				break;
			case PincheConstant.REQUEST_CODE_DRIVE_AGE:
				// The drive-age editor returns text, which is parsed here as a whole number.
				user.setDriveAge(Integer.parseInt(data.getStringExtra("value")));
				break;
			case PincheConstant.REQUEST_CODE_INTRODUCTION:
				user.setIntroduction(data.getStringExtra("value"));
				break;
			case PincheConstant.REQUEST_CODE_QQ:
				user.setQq(data.getStringExtra("value"));
				break;
			case PincheConstant.REQUEST_CODE_IMAGE:
				// A gallery pick is not used as is: its URI goes to the crop screen, which answers
				// under REQUEST_CODE_PIC_CAT.
				Intent intent1 = new Intent(this, ClipImageActivity.class);
				intent1.putExtra("uri", data.getData());
				startActivityForResult(intent1, PincheConstant.REQUEST_CODE_PIC_CAT);
				break;
			case PincheConstant.REQUEST_CODE_CAMERA:
				// The camera picture is read from filePath/fileName, the name given to
				// createPictureSetView when the picker opened.
				File f = new File(filePath, fileName);
				Intent intent2 = new Intent(this, ClipImageActivity.class);
				intent2.putExtra("uri", Uri.fromFile(f));
				startActivityForResult(intent2, PincheConstant.REQUEST_CODE_PIC_CAT);
				break;
			case PincheConstant.REQUEST_CODE_PIC_CAT:
				// The crop screen returns the cropped image as a byte array in "data"; a missing
				// intent uploads nothing.
				if (data != null)
					uploadPortrait(data.getByteArrayExtra("data"));
				break;
			default:
				break;
			}
			// 编辑页面已保存到服务器和本地库，这里只刷新显示
			if (requestCode < 100)
				setUserInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setUserInfo() {
		UserInfo user = PincheApp.userInfo;
		PincheTools.handleImage(user.getPortrait(), user.getSex(), portraitView);
		nickView.setText(user.getNickname());
		// Only "female" and "male" change the sex text; any other value leaves whatever the view
		// already shows.
		if ("female".equals(user.getSex()))
			sexView.setText(PincheApp.res.getString(R.string.female));
		else if ("male".equals(user.getSex()))
			sexView.setText(PincheApp.res.getString(R.string.male));
		birthView.setText(user.getBirth());
		emailView.setText(user.getEmail());
		wechatView.setText(user.getWechat());
		qqView.setText(user.getQq());
		// A drive age of 0 or less leaves the field unset.
		if (user.getDriveAge() > 0)
			driveAgeView.setText(String.valueOf(user.getDriveAge()));
		introductionView.setText(user.getIntroduction());
	}

	/**
	 * 头像看大图；整行更换头像
	 */
	private void findPortraitView() {
		portraitView = (CircleImageView) findViewById(R.id.portrait);
		portraitView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(MyInformationActivity.this, PortraitPictureActivity.class);
				intent.putExtra("portrait", PincheApp.userInfo.getPortrait());
				intent.putExtra("sex", PincheApp.userInfo.getSex());
				startActivity(intent);
			}
		});
		findViewById(R.id.portrait_nick_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				StringBuffer sb = new StringBuffer();
				// Naming the file after the current milliseconds, as "<millis>.jpg", gives each
				// portrait change its own file.
				sb.append(System.currentTimeMillis()).append(".jpg");
				fileName = sb.toString();

				dialog = PincheTools.createDialog(MyInformationActivity.this);
				View view = PincheTools.createPictureSetView(MyInformationActivity.this, dialog, fileName);
				dialog.setContentView(view);
				dialog.show();
			}
		});
	}

	/**
	 * 进入编辑页面，返回新值
	 */
	private class EditOnClickListener implements OnClickListener {
		private String key;
		private int requestCode;

		public EditOnClickListener(String key, int requestCode) {
			this.key = key;
			this.requestCode = requestCode;
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MyInformationActivity.this, UserInfoEditActivity.class);
			intent.putExtra("key", key);
			startActivityForResult(intent, requestCode);
		}
	}

	private void showSexDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.sex_select, null);
		// The current sex is read when the dialog opens; picking it again only closes the dialog
		// and sends no request.
		final String sex = PincheApp.userInfo.getSex();
		TextView male = (TextView) v.findViewById(R.id.male);
		male.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				dialog = null;
				if (!"male".equals(sex))
					save("sex", "male");
			}
		});
		TextView female = (TextView) v.findViewById(R.id.female);
		female.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				dialog = null;
				if (!"female".equals(sex))
					save("sex", "female");
			}
		});

		// The check mark goes on the current sex; any value other than "female", including none,
		// marks male.
		if ("female".equals(sex)) {
			female.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ditch), null);
			male.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			male.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ditch), null);
			female.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		dialog = PincheTools.createAndDisplayDialog(this, v);
	}

	private void showBirthDialog() {
		final YearMonthDialog birthDialog = new YearMonthDialog(this, R.style.CarboxTheme_Dialog);
		birthDialog.setTitle(PincheApp.res.getString(R.string.birth));
		// The dialog opens at the birth shown on screen.
		birthDialog.setValue(birthView.getText().toString());
		birthDialog.setCancelButton(PincheApp.res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		birthDialog.setOkButton(PincheApp.res.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String value = birthDialog.getValue();
				// An unchanged birth sends no request.
				if (!value.equals(birthView.getText().toString()))
					save("birth", value);
			}
		});
		birthDialog.show();
	}

	/**
	 * 保存性别或生日
	 */
	private void save(final String key, final String value) {
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
			return;
		}
		// Stored before the thread starts so the handler knows which column the reply belongs to.
		editKey = key;
		editValue = value;
		prograssLayout.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				EditUserInfoResultParser result = new EditUserInfoResultParser();
				try {
					EditUserInfoHandler h = new EditUserInfoHandler();
					result.parseHandleResult(h.editUserInfo(key, value));
				} catch (Exception e) {
					e.printStackTrace();
					result.setRet(-9999);
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 上传裁剪的头像
	 */
	private void uploadPortrait(byte[] data) {
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
			return;
		}
		// Kept in the field because the handler decodes these same bytes after the reply;
		// fileName, set when the picker opened, names the upload.
		portrait = data;
		prograssLayout.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				EditUserInfoResultParser result = new EditUserInfoResultParser();
				try {
					EditUserInfoHandler h = new EditUserInfoHandler();
					result.parseHandleResult(h.uploadPortrait(portrait, fileName));
				} catch (Exception e) {
					e.printStackTrace();
					result.setRet(-9999);
				}
				Message msg = new Message();
				msg.what = 2;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
