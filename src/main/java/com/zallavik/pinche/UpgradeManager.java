/*
 * Checks a server for a newer app version and, if the user agrees, downloads the installer package
 * and opens it. checkUpgrade stores the auto flag and starts a background thread. That thread
 * queries the server and posts the parsed result as message 1 to the handler, which compares
 * versions and may show a remind dialog. Choosing download starts a second thread that streams the
 * file into filePath while updating a progress dialog. It then posts message 2 with the file, or
 * null on failure, and the handler passes a file to the system installer. The auto flag decides
 * whether errors and "already newest" are shown, and whether "later" records the offered version.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.GetNewestVersionHandler;
import com.zallavik.pinche.businesshandler.result.GetNewestVersionResultParser;
import com.zallavik.pinche.dbhelper.UpgradeNoremindDBHelper;
import com.zallavik.pinche.models.VersionInfo;
import com.zallavik.pinche.util.CloseResource;
import com.zallavik.pinche.util.PincheTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeManager {

	private static final String APK_NAME = "pinche.apk";

	private static final String PACKAGE_NAME = "com.zallavik.pinche";
	/**
	 * One shared instance; getInstance replaces its context on every call, so dialogs attach to
	 * whichever caller asked last.
	 */
	private static UpgradeManager instance;
	private Context context;
	private String filePath;
	private ProgressDialog progressDialog;
	private Dialog dialog;
	private UpgradeNoremindDBHelper helper;
	/**
	 * True for a check the user did not start; it silences error and up-to-date messages and makes
	 * "later" remember the offered version.
	 */
	private boolean auto;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				GetNewestVersionResultParser result = (GetNewestVersionResultParser) msg.obj;

				if (result.getRet() == 0) {
					VersionInfo versionInfo = result.getVersionInfo();
					String curVer = getCurrentVersion();

					// Any server version string that differs from the installed versionName counts
					// as an upgrade; there is no ordering comparison.
					if (versionInfo != null
							&& !versionInfo.getVersion().equals(curVer)) {

						if (!auto) {
							showUpgradeDialog(versionInfo);

						} else {

							// In auto mode a version deferred with "later" is not offered again;
							// e.g. server 2.1 with stored 2.1 shows nothing, while a later 2.2 is
							// offered.
							if (!versionInfo.getVersion().equals(
									helper.getVersion())) {
								showUpgradeDialog(versionInfo);
							}

						}

					} else if (!auto) {

						PincheTools
								.displayMsgInDialog(context,
										PincheApp.res
												.getString(R.string.newest));

					}

				} else if (!auto) {
					PincheTools.displayMsgInDialog(context, result.getMsg());
				}

			} else if (msg.what == 2) {
				progressDialog.dismiss();
				progressDialog = null;
				File apk = (File) msg.obj;

				if (apk != null) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// The file Uri with the package-archive MIME type asks the system installer to
					// open the downloaded file.
					intent.setDataAndType(Uri.fromFile(apk),
							"application/vnd.android.package-archive");
					context.startActivity(intent);

				} else {
					PincheTools.displayMsgInDialog(context, PincheApp.res
							.getString(R.string.download_failure));
				}

			}

		}

	};

	public static UpgradeManager getInstance(Context context) {

		if (instance == null) {
			instance = new UpgradeManager(context);
		}

		// Refreshed even for an existing instance because dialogs and the package query use this
		// context.
		instance.context = context;
		return instance;
	}

	private UpgradeManager(Context context) {

		this.context = context;
		// Downloads are written into the directory returned by generatePicturePath.
		this.filePath = PincheTools.generatePicturePath();
		helper = UpgradeNoremindDBHelper.getInstance();

	}

	public void checkUpgrade(boolean auto) {
		// Set before the query thread starts so the handler reads the matching mode when the
		// result arrives.
		this.auto = auto;
		getServerVersion();
	}

	private void showUpgradeDialog(final VersionInfo versionInfo) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.upgrade_remind, null);
		TextView downloadView = (TextView) layout.findViewById(R.id.download);

		downloadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The shared dialog field is cleared before the download begins, so a later dialog
				// can be stored in it.
				dialog.dismiss();
				dialog = null;
				downLoadApk(versionInfo);
			}

		});

		TextView laterView = (TextView) layout.findViewById(R.id.later);

		laterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				dialog = null;

				// Only automatic checks store the deferred version; "later" on a manual check
				// leaves the stored value alone.
				if (auto) {
					helper.save(versionInfo.getVersion());
				}

			}

		});

		dialog = PincheTools.createAndDisplayDialog(context, layout);

	}

	/**
	 * Returns the installed versionName of the fixed package, or null if it is not found; a null
	 * never equals a server version, so the upgrade branch is taken.
	 */
	private String getCurrentVersion() {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		String version = null;
		try {
			packageInfo = packageManager.getPackageInfo(PACKAGE_NAME, 0);
			version = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	private void getServerVersion() {

		new Thread() {

			public void run() {
				GetNewestVersionResultParser result = new GetNewestVersionResultParser();

				try {
					GetNewestVersionHandler handler = new GetNewestVersionHandler();
					// The local handler declared in this try block is scoped to it, so sendMessage
					// below uses the field handler.
					result.parseHandleResult(handler.getNewestVersion());

				} catch (Exception e) {
					Log.e("UpgradeManager", "", e);
					// Any exception becomes ret -9999 so a message is still posted and a manual
					// check reports it through the non-zero branch.
					result.setRet(-9999);
				}

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}

		}.start();

	}

	private void downLoadApk(final VersionInfo versionInfo) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(PincheApp.res.getString(R.string.downloading));
		progressDialog.show();

		new Thread() {

			public void run() {
				HttpURLConnection connection = null;
				InputStream ins = null;
				OutputStream outs = null;
				File apkFile = null;

				try {
					URL url = new URL(versionInfo.getUrl());
					connection = (HttpURLConnection) url.openConnection();
					connection
							.setConnectTimeout(5000);
					// The bar's maximum is the server-reported byte length; progress counts bytes
					// written so far.
					progressDialog.setMax(connection.getContentLength());
					ins = connection.getInputStream();
					apkFile = new File(filePath, getAPKName(versionInfo.getUrl()));
					outs = new FileOutputStream(apkFile);
					int total = 0;
					byte[] buffer = new byte[1024];
					int len;

					// Reads return at most 1024 bytes; e.g. reads of 1024, 1024 and 952 move
					// progress to 1024, 2048 and 3000.
					while ((len = ins.read(buffer)) != -1) {
						outs.write(buffer, 0, len);
						total += len;
						progressDialog.setProgress(total);
					}

				} catch (Exception e) {
					Log.e("UpgradeManager", "", e);
					// Any failure reports null, even after a partial write, so the handler shows
					// the download failure message instead of opening the installer.
					apkFile = null;
				} finally {
					CloseResource.closeIO(outs);
					CloseResource.closeIO(ins);
				}

				Message msg = new Message();
				msg.what = 2;
				msg.obj = apkFile;
				handler.sendMessage(msg);
			}

			// Uses the text after the last slash as the file name; e.g. a URL ending in
			// /files/app-2.1.apk gives app-2.1.apk. With no slash, lastIndexOf gives -1 and the
			// whole URL is used. APK_NAME remains only if substring throws.
			private String getAPKName(String url) {
				String apkName = APK_NAME;

				try {
					int index = url.lastIndexOf("/");
					apkName = url.substring(index + 1);

				} catch (Exception e) {
					Log.e("UpgradeManager", "", e);
				}

				return apkName;
			}

		}.start();
	}

}
