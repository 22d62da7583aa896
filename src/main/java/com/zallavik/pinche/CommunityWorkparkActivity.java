/*
 * Lets the user pick a home community and a work park, each through SearchActivity, starting from
 * the values held in PincheApp.userInfo. Picked points come back through onActivityResult by
 * request code and replace the matching coordinates and description. Saving sends the address and
 * then the company to the server on a worker thread, writes each accepted field to the local user
 * table, and posts one result to the handler. On success the handler copies all six values into
 * PincheApp.userInfo. Depending on the entry mode it then opens the home-work screen, flags it to
 * reload line data, or shows a toast.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.EditUserInfoHandler;
import com.zallavik.pinche.businesshandler.result.EditUserInfoResultParser;
import com.zallavik.pinche.dbhelper.UserInfoDBHelper;
import com.zallavik.pinche.models.WaypointInfo;
import com.zallavik.pinche.util.PincheTools;

public class CommunityWorkparkActivity extends BaseActivity {

	/**
	 * Defaults to HOMEWORK_ENTRY and decides what the handler does after a successful save.
	 */
	private int entryMode;
	private TextView communityView, workparkView;
	/**
	 * Start from the stored user info and are replaced by each pick; they reach the server only
	 * through save.
	 */
	private double complat, complng, addrlat, addrlng;
	private String address, company;
	private LinearLayout prograssLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.community_workpack);
		super.onCreate(savedInstanceState);

		entryMode = getIntent().getIntExtra(PincheConstant.ENTRY_MODE, PincheConstant.HOMEWORK_ENTRY);

		addrlat = PincheApp.userInfo.getAddrlat();
		addrlng = PincheApp.userInfo.getAddrlng();
		complat = PincheApp.userInfo.getComplat();
		complng = PincheApp.userInfo.getComplng();
		address = PincheApp.userInfo.getAddress();
		company = PincheApp.userInfo.getCompany();

		findCommunityView();

		findWorkparkView();

		findOkView();

		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);

		TextView tv = (TextView) findViewById(R.id.prograss_text);
		tv.setText(PincheApp.res.getString(R.string.saving));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The picked WaypointInfo arrives under the key extra; its full description is stored
			// while the view shows only part of it.
			WaypointInfo way = (WaypointInfo) data.getSerializableExtra("key");
			if (requestCode == PincheConstant.REQUEST_CODE_COMMUNITY) {
				addrlat = way.getLatitude();
				addrlng = way.getLongitude();
				address = way.getDescription();
				// Shows the third space-separated word of the description, e.g. "a b c d" shows
				// "c".
				communityView.setText(address.split(" ")[2]);
			} else if (requestCode == PincheConstant.REQUEST_CODE_WORKPARK) {
				complat = way.getLatitude();
				complng = way.getLongitude();
				company = way.getDescription();
				workparkView.setText(company.split(" ")[2]);
			}
		}
	}

	private void findOkView() {
		TextView tv = (TextView) findViewById(R.id.ok);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both fields must be filled in; an empty one shakes instead of saving.
				if (TextUtils.isEmpty(communityView.getText())) {
					communityView.startAnimation(PincheTools.shakeAnimation(5));
				} else if (TextUtils.isEmpty(workparkView.getText())) {
					workparkView.startAnimation(PincheTools.shakeAnimation(5));
				} else {
					save();
				}

			}
		});
	}

	private void findCommunityView() {
		communityView = (TextView) findViewById(R.id.community);
		communityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(CommunityWorkparkActivity.this,
						SearchActivity.class);
				startActivityForResult(i, PincheConstant.REQUEST_CODE_COMMUNITY);
			}
		});

		// Null when no address is stored yet, which leaves the field empty so that OK shakes it.
		if (address != null) {
			communityView.setText(address.split(" ")[2]);
		}
	}

	private void findWorkparkView() {
		workparkView = (TextView) findViewById(R.id.workpark);
		workparkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(CommunityWorkparkActivity.this,
						SearchActivity.class);
				startActivityForResult(i, PincheConstant.REQUEST_CODE_WORKPARK);
			}
		});
		if (company != null) {
			workparkView.setText(company.split(" ")[2]);
		}
	}

	private void save() {
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this,
					PincheApp.res.getString(R.string.network_closed));
		} else {
			prograssLayout.setVisibility(View.VISIBLE);

			new Thread() {
				public void run() {
					EditUserInfoResultParser r = new EditUserInfoResultParser();
					try {
						// Address is saved first, then company. r keeps the address reply when the
						// address was refused, else the company reply; the handler shows that one.
						r = save("address", address, addrlat, addrlng);
						// The company save runs even when the address was refused. If the address
						// call throws, the company save is not tried and r keeps a fresh parser
						// marked -9999.
						EditUserInfoResultParser c = save("company", company, complat, complng);
						if (r.getRet() == 0) {
							r = c;
						}
					} catch (Exception e) {
						e.printStackTrace();
						r.setRet(-9999);
					}

					Message msg = new Message();
					msg.what = 1;
					msg.obj = r;
					handler.sendMessage(msg);
				}

				// Sends one field with its coordinates; when the server accepts it, the same
				// values are written to the local user row.
				private EditUserInfoResultParser save(String key, String value,
						double lat, double lng) {
					EditUserInfoResultParser r = new EditUserInfoResultParser();
					EditUserInfoHandler h = new EditUserInfoHandler();
					r.parseHandleResult(h.editUserInfo(key, value, lat, lng));

					if (r.getRet() == 0) {
						UserInfoDBHelper helper = UserInfoDBHelper.getInstance();
						helper.updateSpecifiedColumnInfo(key, value, lat, lng,
								PincheApp.userInfo.getUserId());
					}
					return r;
				}
			}.start();
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			prograssLayout.setVisibility(View.INVISIBLE);
			if (msg.what == 1) {
				EditUserInfoResultParser r = (EditUserInfoResultParser) msg.obj;
				if (r.getRet() == 0) {

					if (entryMode == PincheConstant.HOME_ENTRY) {
						startActivity(new Intent(CommunityWorkparkActivity.this,
								HomeworkActivity.class));
					} else if (entryMode == PincheConstant.HOMEWORK_ENTRY) {
						// Sets the static flag on HomeworkActivity so that its line data gets
						// queried again.
						HomeworkActivity.QUERY_LINE_DATA = true;
					}

					// userInfo is updated only when the handler gets ret 0, while the local table
					// was already written field by field in save.
					PincheApp.userInfo.setAddrlat(addrlat);
					PincheApp.userInfo.setAddrlng(addrlng);
					PincheApp.userInfo.setComplat(complat);
					PincheApp.userInfo.setComplng(complng);
					PincheApp.userInfo.setAddress(address);
					PincheApp.userInfo.setCompany(company);

					if (entryMode == PincheConstant.HOME_ENTRY
							|| entryMode == PincheConstant.HOMEWORK_ENTRY) {
						finish();
					} else {
						// Other entry modes keep this screen open and confirm the save with a
						// toast.
						PincheTools
								.displayMsgInToast(getBaseContext(),
										PincheApp.res
												.getString(R.string.set_cw_ok));
					}
				} else {
					PincheTools.displayMsgInDialog(
							CommunityWorkparkActivity.this, r.getMsg());
				}
			}
		}
	};

}
