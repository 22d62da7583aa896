/*
 * Stand-in for the Baidu location SDK (not served by any registry). LocationClient: the device's
 * position comes from a setting, baidu/location.properties on the class path (location.lat and
 * location.lng), each key overridable by a Java system property of the same name. After start()
 * it sends a fix to the registered listeners on the main thread, and again every scan span
 * (when it is 1000 ms or more) until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			Properties p = setting();
			BDLocation location = new BDLocation(Double.parseDouble(p.getProperty("location.lat")),
					Double.parseDouble(p.getProperty("location.lng")));
			for (BDLocationListener l : listeners) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(fix);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}

	private static Properties setting() {
		Properties p = new Properties();
		InputStream in = LocationClient.class.getClassLoader().getResourceAsStream("baidu/location.properties");
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			p.load(r);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		for (String key : p.stringPropertyNames()) {
			String v = System.getProperty(key);
			if (v != null) {
				p.setProperty(key, v);
			}
		}
		return p;
	}
}
