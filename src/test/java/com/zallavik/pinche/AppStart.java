package com.zallavik.pinche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would (the manifest's launcher activity, with the server
 * replacement running), follows the activities it starts and saves a PNG of each screen under
 * target/screens/. Where a screen starts nothing by itself, it pages to the end of its pager
 * and taps it once, as a user would. Not part of the test run: see README.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		new java.io.File("target/screens").mkdirs();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (int step = 1; intent != null && step <= 20; step++) {
			Activity a = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			intent = awaitStart(a, 3000);
			if (intent == null && tapAsUser(a.getWindow().getDecorView()))
				intent = awaitStart(a, 3000);
			save(a, step);
		}
	}

	private static Intent awaitStart(Activity a, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Intent next;
		while ((next = shadowOf(a).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		return next;
	}

	private static boolean tapAsUser(View v) {
		if (v instanceof ViewPager) {
			ViewPager pager = (ViewPager) v;
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			long t = SystemClock.uptimeMillis();
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
			return true;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (tapAsUser(((ViewGroup) v).getChildAt(i)))
					return true;
		return false;
	}

	private static void save(Activity a, int step) throws Exception {
		View root = a.getWindow().getDecorView();
		if (root.getWidth() == 0)
			return;
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String name = "target/screens/" + step + "-" + a.getClass().getSimpleName() + ".png";
		try (OutputStream out = new FileOutputStream(name)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: " + name);
	}
}
