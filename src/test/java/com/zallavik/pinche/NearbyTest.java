package com.zallavik.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.zallavik.pinche.models.LineInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NearbyTest extends AppTest {

	@After
	public void backHome() {
		System.clearProperty("location.lat");
		System.clearProperty("location.lng");
	}

	/** The device is at this point (a setting of the location stand-in). */
	private static void deviceAt(double lat, double lng) {
		System.setProperty("location.lat", String.valueOf(lat));
		System.setProperty("location.lng", String.valueOf(lng));
	}

	/** Hands the finished child's result to the activity that started it. */
	private static void answer(Activity from, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** In the SearchActivity that from opened: types the keyword and picks the first place. */
	private static void pick(Activity from, String keyword) {
		SearchActivity search = next(from, SearchActivity.class);
		((EditText) search.findViewById(R.id.search)).setText(keyword);
		ListView list = (ListView) search.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		shadowOf(list).performItemClick(0);
		waitFor(search::isFinishing);
		answer(from, search);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A text of the line card that a marker opens (the hidden list has views of the same ids). */
	private static String card(Activity near, int id) {
		return ((TextView) near.findViewById(R.id.line_layout).findViewById(id)).getText().toString();
	}

	@Test
	public void nearbyLinesOnMapAndAsList() {
		deviceAt(40.059, 116.312);
		loginAs(PASSENGER, PASSENGER_PW, "passenger");
		MainPassengerActivity main = Robolectric.buildActivity(MainPassengerActivity.class).setup().get();
		click(main, R.id.near);
		NearLineActivity near = next(main, NearLineActivity.class);
		BaiduMap map = ((MapView) near.findViewById(R.id.map)).getMap();
		View spinner = near.findViewById(R.id.prograss);
		waitFor(() -> spinner.getVisibility() != View.VISIBLE && map.getMarkers().size() == 2);
		assertEquals(40.059, map.getMapStatus().target.latitude, 1e-9);
		assertEquals("北京市海淀区西二旗大街", ((TextView) map.getInfoWindow().getView()).getText().toString());

		map.clickMarker(map.getMarkers().get(0));
		assertEquals(View.VISIBLE, near.findViewById(R.id.line_layout).getVisibility());
		assertEquals("老司机", card(near, R.id.nick));
		click(near, R.id.line_layout);
		LineDetailActivity detail = next(near, LineDetailActivity.class);
		assertEquals(101, ((LineInfo) detail.getIntent().getSerializableExtra("line")).getLineId());

		click(near, R.id.display_model);
		ListView list = (ListView) near.findViewById(R.id.list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		click(near, R.id.display_model);
		waitFor(() -> map.getMarkers().size() == 2);

		click(near, R.id.filter);
		LineFilterActivity filter = next(near, LineFilterActivity.class);
		click(filter, R.id.to_home);
		click(filter, R.id.ok);
		answer(near, filter);
		waitFor(() -> spinner.getVisibility() != View.VISIBLE && map.getMarkers().size() == 1);
		map.clickMarker(map.getMarkers().get(0));
		assertTrue(card(near, R.id.end).contains("回龙观"));

		click(near, R.id.set_end);
		NearLineSearchActivity end = next(near, NearLineSearchActivity.class);
		click(end, R.id.end);
		pick(end, "中关村广场");
		assertEquals("中关村广场", text(end, R.id.end));
		click(end, R.id.ok);
		answer(near, end);
		waitFor(() -> spinner.getVisibility() != View.VISIBLE);
		assertEquals(0, map.getMarkers().size());

		deviceAt(39.998, 116.48);
		click(near, R.id.relocation);
		waitFor(() -> spinner.getVisibility() != View.VISIBLE && map.getMarkers().size() == 1);
		assertEquals("北京市朝阳区望京街", ((TextView) map.getInfoWindow().getView()).getText().toString());
		map.clickMarker(map.getMarkers().get(0));
		assertEquals("李师傅", card(near, R.id.nick));
	}
}
