/*
 * Runs as a started background service that polls the server for notifications and, for
 * passengers, for upcoming carpool trips, and posts system notifications for them. onCreate reads
 * the stored role once and starts one background looper thread for notify polling plus, only for
 * the role "passenger", a second one for trip reminders. onStartCommand posts a message to each
 * handler, and each then stays in its own loop until onDestroy clears the shared volatile
 * isrunning flag. Both loops feed the synchronized displayNotification, which applies the ring and
 * vibrate settings read from the local prompt databases. For the role "driver" the service also
 * runs in the foreground.
 */
package com.zallavik.pinche;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import com.zallavik.pinche.businesshandler.NotifyHandler;
import com.zallavik.pinche.businesshandler.QueryUnremindCarpoolingHandler;
import com.zallavik.pinche.businesshandler.UpdateCarpoolingRemindHandler;
import com.zallavik.pinche.businesshandler.result.NotifyResultParser;
import com.zallavik.pinche.businesshandler.result.QueryUnremindCarpoolingResultParser;
import com.zallavik.pinche.dbhelper.CookieDBHelper;
import com.zallavik.pinche.dbhelper.NotifyDBHelper;
import com.zallavik.pinche.dbhelper.PromptCarpoolingDBHelper;
import com.zallavik.pinche.dbhelper.PromptDriverMsgDBHelper;
import com.zallavik.pinche.dbhelper.PromptPassengerMsgDBHelper;
import com.zallavik.pinche.models.CarpoolingRemindInfo;
import com.zallavik.pinche.models.NotifyInfo;
import com.zallavik.pinche.models.PromptCarpoolingInfo;
import com.zallavik.pinche.models.PromptInfo;
import com.zallavik.pinche.models.PromptNewMsgInfo;
import com.zallavik.pinche.util.DateUtil;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

public class PincheService extends Service {

	private GetNotifyHandler gnHandler;
	private CarpooingRemindHandler crHandler;
	/**
	 * Shared stop flag read by both handler threads once per loop pass; volatile so the change
	 * made in onDestroy on the main thread becomes visible to them.
	 */
	private volatile boolean isrunning;
	private Resources res;
	/**
	 * Read once in onCreate, so a later role change takes effect only when the service is
	 * recreated.
	 */
	private String role;
	private NotificationManager notificationMgr;

	@Override
	public IBinder onBind(Intent arg0) {
		// The service is only started, never bound, so no binder is offered.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isrunning = true;
		res = getResources();
		CookieDBHelper helper = CookieDBHelper.getInstance();
		role = helper.getRole();
		
		notificationMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		HandlerThread htGetNotify = new HandlerThread("GetNotifyHandler",
				Process.THREAD_PRIORITY_BACKGROUND);
		htGetNotify.start();
		// Bound to the background thread's looper, so handleMessage and its blocking network loop
		// run off the main thread.
		gnHandler = new GetNotifyHandler(htGetNotify.getLooper());
		// 如果是乘客，加入拼车提醒
		if ("passenger".equals(role)) {
			HandlerThread htRemind = new HandlerThread("CarpooingRemindHandler",
					Process.THREAD_PRIORITY_BACKGROUND);
			htRemind.start();
			// crHandler stays null for any other role, which onStartCommand and onDestroy check
			// before using it.
			crHandler = new CarpooingRemindHandler(htRemind.getLooper());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command queues one message, but handleMessage stays in its loop until the
		// service stops, so later messages wait in the queue; if the prompt settings are off the
		// handler returns at once, so a later start command re-checks them.
		Message msg = gnHandler.obtainMessage();
		msg.arg1 = startId;
		gnHandler.sendMessage(msg);
		if ("driver".equals(role)) {
			String title = getString(R.string.app_name);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setContentTitle(getString(R.string.app_name))
			.setTicker(title).setSmallIcon(R.drawable.ic_launcher)
			.setWhen(System.currentTimeMillis());
			Notification n = builder.build();
			
			Intent i = new Intent(this, MainDriverActivity.class);
			i.setAction(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
			n.contentIntent = pi;
			// Foreground status gives the driver's service a persistent notification that opens
			// MainDriverActivity; the fixed ID pairs with stopForeground in onDestroy.
			startForeground(273, n);
		}
		// 启动拼车提醒业务逻辑
		else if (crHandler != null) {
			msg = crHandler.obtainMessage();
			msg.arg1 = startId;
			crHandler.sendMessage(msg);
		}
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and the loops again.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		if ("driver".equals(role)) {
			// Passing true also removes the foreground notification.
			stopForeground(true);
		}
		isrunning = false;
		// Each loop's thread ends once its current loop has seen the flag.
		gnHandler.getLooper().quit();
		if (crHandler != null) {
			crHandler.getLooper().quit();
		}
		super.onDestroy();
	}

	/***
	 * 创建需要显示的通知信息
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param id
	 *            提醒ID
	 * @param carpooling
	 *            是否是拼车提醒
	 * @param promptInfo
	 *            提示信息
	 */
	private DisplayInfo createDisplayInfo(String title, String content,
			long id, boolean carpooling, PromptInfo promptInfo) {
		DisplayInfo displayInfo = new DisplayInfo();
		displayInfo.title = title;
		displayInfo.content = content;
		displayInfo.promptInfo = promptInfo;
		displayInfo.carpooling = carpooling;
		displayInfo.id = id;
		return displayInfo;
	}

	/***
	 * 显示通知
	 * 
	 * @param info
	 *            需要显示的通知信息
	 */
	private synchronized void displayNotification(DisplayInfo info) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentTitle(info.title)
		.setContentText(info.content)
		.setTicker(info.title).setSmallIcon(R.drawable.ic_launcher)
		.setWhen(System.currentTimeMillis());
		Notification n = builder.build();
		
		// Assigning rather than or-ing leaves FLAG_AUTO_CANCEL as the only flag, so a tap
		// dismisses the notification.
		n.flags = Notification.FLAG_AUTO_CANCEL;
		
		if (info.promptInfo.getVibrate() == 1) {
			// Off/on durations in milliseconds: no delay, 1000 ms of vibration, then two
			// zero-length steps.
			n.vibrate = new long[4];
			n.vibrate[1] = 1000;
		}

		if (info.promptInfo.getRing() == 1) {
			n.sound = Uri.parse(info.promptInfo.getRingUri());
		}

		// Carpool reminders get no content intent, so tapping only dismisses them; other
		// notifications open the main screen for the current role.
		if (!info.carpooling) {
			Intent i;
			if ("driver".equals(role)) {
				i = new Intent(this, MainDriverActivity.class);
			} else {
				i = new Intent(this, MainPassengerActivity.class);
			}
			i.setAction(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
			n.contentIntent = pi;
		}

		// The long ID is narrowed to int, keeping its low 32 bits; notifications that end up with
		// the same ID replace each other.
		notificationMgr.notify((int) info.id, n);
		bitmap.recycle();
	}

	/**
	 * Holder passed from createDisplayInfo to displayNotification; id becomes the notification ID.
	 */
	final class DisplayInfo {
		String title;
		String content;
		PromptInfo promptInfo;
		boolean carpooling;
		long id;
	}

	/***
	 * 获取通知消息
	 * 
	 */
	private final class GetNotifyHandler extends Handler {
		public GetNotifyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			PromptNewMsgInfo pnmInfo;
			// Drivers poll only when their carpooling prompt is on; passengers poll when any of
			// the carpooling, demand or watch prompts is on. With none enabled the method returns
			// and the thread idles until the next start command.
			if ("driver".equals(role)) {
				PromptDriverMsgDBHelper helper = PromptDriverMsgDBHelper
						.getInstance();
				pnmInfo = helper.queryData();
				if (pnmInfo == null || pnmInfo.getCarpooling() == 0) {
					return;
				}
			} else {
				PromptPassengerMsgDBHelper helper = PromptPassengerMsgDBHelper
						.getInstance();
				pnmInfo = helper.queryData();
				if (pnmInfo == null
						|| (pnmInfo.getCarpooling() == 0
								&& pnmInfo.getDemand() == 0 && pnmInfo
								.getWatch() == 0)) {
					return;
				}
			}
			// A ret of 1 to 4 with a notify list posts the notifies and queries again at once; a
			// ret of 1 to 4 with no list, or any other ret, waits 30 seconds; any exception waits
			// 60 seconds. The flag is checked once per cycle, so a stop is seen only after the
			// current wait.
			while (isrunning) {
				try {
					NotifyResultParser result = new NotifyResultParser();
					NotifyHandler handler = new NotifyHandler();
					String jsonData = handler.queryNotify();
					result.parseHandleResult(jsonData);
					int ret = result.getRet();
					if (ret == 1 || ret == 2 || ret == 3 || ret == 4) {
						if (result.getNotifies() == null) {
							Thread.sleep(30 * 1000);
							continue;
						} else {
							handleNotify(result.getNotifies(), pnmInfo);
						}
					} else {
						Thread.sleep(30 * 1000);
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Thread.sleep(60 * 1000);
					} catch (Exception ie) {
					}
				}
			}
		}

		// 处理收到的通知信息
		private void handleNotify(List<NotifyInfo> notifies,
				PromptNewMsgInfo pnmInfo) {
			// Each notify is stamped with the local receive time, stored in the notify database,
			// then shown under its own notify ID; the list is emptied afterwards.
			int size = notifies.size();
			NotifyDBHelper helper = NotifyDBHelper.getInstance();
			for (int i = 0; i < size; i++) {
				NotifyInfo notify = notifies.get(i);
				notify.setTime(DateUtil
						.getDatetime("yyyy-MM-dd HH:mm:ss"));
				helper.insert(notify);
				// ss[0] becomes the notification title and ss[1] its text.
				String[] ss = PincheTools.getTitleAndContent(notify);
				displayNotification(createDisplayInfo(ss[0], ss[1],
						notify.getNotify(), false, pnmInfo));
			}
			notifies.clear();
		}
	}

	/***
	 * 检查是否有拼车提醒
	 * 
	 */
	private final class CarpooingRemindHandler extends Handler {

		public CarpooingRemindHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			PromptCarpoolingDBHelper helper = PromptCarpoolingDBHelper
					.getInstance();
			// Reminders run only if the stored carpooling prompt setting is nonzero; it is read
			// once here, so a change applies after the service restarts.
			PromptCarpoolingInfo pcInfo = helper.queryData();
			if (pcInfo != null
					&& pcInfo.getCarpoolingPrompt() != 0) {
				long queryTime = 0;
				boolean isFirst = true;
				List<CarpoolingRemindInfo> crInfos = null;
				// The trip list is fetched on the first pass and again once 24 hours have passed
				// since the last fetch, while between fetches the same list is rechecked every 5
				// minutes. Example: a fetch at 08:00 on day 1 is repeated at the first 5-minute
				// check at or after 08:00 on day 2.
				while (isrunning) {
					try {
						if (isFirst) {
							crInfos = queryUnremindCarpooling();
							isFirst = false;
							queryTime = System.currentTimeMillis();
						} else {
							long curTime = System.currentTimeMillis();
							if (curTime >= queryTime + 3600L * 24 * 1000) {
								crInfos = queryUnremindCarpooling();
								queryTime = System.currentTimeMillis();
							}
						}
						if (crInfos != null && crInfos.size() > 0) {
							handlerRemind(crInfos, pcInfo);
						}
						Thread.sleep(5 * 60 * 1000);
					} catch (Exception e) {
						e.printStackTrace();
						try {
							Thread.sleep(5 * 60 * 1000);
						} catch (Exception ie) {
						}
					}
				}
			}
		}

		// 查询未提醒的拼车信息
		private List<CarpoolingRemindInfo> queryUnremindCarpooling() {
			QueryUnremindCarpoolingHandler h = new QueryUnremindCarpoolingHandler();
			QueryUnremindCarpoolingResultParser r = new QueryUnremindCarpoolingResultParser();
			String jsonData = h.queryUnremindCarpooling();
			// Returns whatever list the parser holds, possibly null; the caller checks for null
			// and empty.
			r.parseHandleResult(jsonData);
			return r.getCrInfos();
		}

		// 处理提醒
		private void handlerRemind(List<CarpoolingRemindInfo> crInfos,
				PromptInfo promptInfo) {
			int size = crInfos.size();
			StringBuffer sb = new StringBuffer();
			UpdateCarpoolingRemindHandler h = new UpdateCarpoolingRemindHandler();
			for (int i = 0; i < size; i++) {
				CarpoolingRemindInfo crInfo = crInfos.get(i);
				long cur = System.currentTimeMillis();
				long start = DateUtil.strdateToLongdate(crInfo.getStarttime(),
						"yyyy-MM-dd HH:mm:ss");
				// A trip qualifies once now is within 8 hours before its start, or later; a start
				// of 18:00 triggers from 10:00 on.
				if (cur >= start - 3600L * 8 * 1000) {
					// The buffer is shared across items, so it is emptied before each message.
					sb.delete(0, sb.length());
					sb.append("您参与的").append(getLineDesc(crInfo));
					sb.append("还有不到8小时出发");
					displayNotification(createDisplayInfo("拼车提醒",
							sb.toString(),
							(System.currentTimeMillis() + crInfo.getJoin()),
							true, promptInfo));
					crInfos.remove(crInfo);
					// 已移除当前项，下标和长度随之回退
					i--;
					size--;
					// Reminded trips leave the local list so they are not shown again before the
					// next fetch, and the server is told using the removed item's join value.
					h.updateCarpoolingRemind(crInfo.getJoin());
				}
			}
		}

		/**
		 * Concatenates the from1 resource, start, the to1 resource, end and the line resource.
		 */
		private String getLineDesc(CarpoolingRemindInfo crInfo) {
			StringBuffer sb = new StringBuffer();
			sb.append(res.getString(R.string.from1));
			sb.append(crInfo.getStart());
			sb.append(res.getString(R.string.to1));
			sb.append(crInfo.getEnd());
			sb.append(res.getString(R.string.line));
			return sb.toString();
		}
	}
}
