/*
 * Replaces the default uncaught-exception handler so that a crash shows an error dialog, uploads
 * the stack trace and then exits the app. init must be called first: it stores the context and app
 * used later and keeps the handler it replaces. On a crash, one thread shows the dialog and
 * another sends the trace. After the server call and a five-second pause, or at once if that call
 * fails, the sender thread stops the service and exits.
 */
package com.zallavik.pinche.util;

import android.content.Context;
import android.os.Looper;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;
import com.zallavik.pinche.businesshandler.ReportAppErrorHandler;
import com.zallavik.pinche.businesshandler.result.ReportAppErrorResultParser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler handler;

	private Context context;
	
	private PincheApp app;
	
	private boolean report = true;

	private CrashHandler() {

	}

	public synchronized static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}

		return instance;
	}

	public void init(Context context,PincheApp app) {
		this.app = app;
		this.context = context;
		handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handlerException runs only when a previous handler exists. It returns true for any
		// non-null throwable, so the previous handler then receives only null ones.
		if (handler != null && !handlerException(ex)) {
			handler.uncaughtException(thread, ex);
		} 
	}

	/**
	 * Display msg to user and report error to server if needed
	 */
	private boolean handlerException(Throwable ex) {
		boolean ret = false;
		if (ex == null) {
			ret = false;
		} else {
			//display the error info
			new Thread() {
				@Override
				public void run() {
					try {
						// This thread needs its own Looper so the dialog can be shown away from
						// the crashed thread. loop() then keeps the thread alive to serve the
						// dialog.
						Looper.prepare();
						PincheTools.displayMsgInDialog(context,
								PincheApp.res.getString(R.string.sys_error));
						Looper.loop();
					} catch (Exception e) {
					}
				}
			}.start();
			printAndsendCrashReports(ex);
			ret = true;
		}
		return ret;
	}

	/**
	 * Sends the stack trace to the server if reporting is on, otherwise prints it.
	 */
	private void printAndsendCrashReports(Throwable ex) {
		if (report) {
			// UPLOAD ERROR TO SERVER
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			ex.printStackTrace(printWriter);
			printWriter.close();
			String errorLog = result.toString();

			sendErrorToServer(errorLog);
		} else {
			ex.printStackTrace();
		}
	}

	private void sendErrorToServer(final String content) {
		// send the error info
		new Thread() {
			@Override
			public void run() {
				System.err.println("sendErrorToServer");
				ReportAppErrorResultParser r = new ReportAppErrorResultParser();
				try {
					ReportAppErrorHandler h = new ReportAppErrorHandler();
					String res = h.reportAppError(content);

					r.parseHandleResult(res);

					// This pause is skipped when the upload or the parse throws, and the app then
					// exits straight away.
					Thread.sleep(5000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// exit the app
				app.stopService();
				app.exit();
			}
		}.start();
	}
}
