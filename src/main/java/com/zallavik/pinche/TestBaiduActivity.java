/*
 * Shows a Baidu map centred on the device's location and, whenever the map stops moving,
 * reverse-geocodes the map centre and pops up that address in an info window that closes itself
 * after a countdown. onCreate registers a receiver for two SDK error broadcasts, sets up the map
 * view and its listeners, starts the location lookup and creates the GeoCoder. Control then runs
 * from onMapStatusChangeFinish to the GeoCoder listener, then to displayLocationAddress, then to
 * startCounter, whose Timer posts to timerHandler on the main thread. The timer field is shared by
 * all of these and by onDestroy, and any of them may cancel it and set it to null.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zallavik.pinche.components.LocationIcon;
import com.zallavik.pinche.models.LocationInfo;
import com.zallavik.pinche.util.CurrentLocation;

import java.util.Timer;
import java.util.TimerTask;

public class TestBaiduActivity extends Activity{
	
	/**
	 * Zoom level applied once, when the map is set up in findMapView.
	 */
	private int zoomLevel = 16;
	private MapView mapView = null;
	private BaiduMap baiduMap = null;
	private GeoCoder geoCoder = null;
	private BaiduBroadcastReceiver baiduBroadcastReceiver = null;
	/**
	 * Countdown that closes the address window; null whenever no countdown is running. Dragging
	 * the map, clicking the window, the count reaching zero and onDestroy all cancel it.
	 */
	private Timer timer;
	/**
	 * Passed to every InfoWindow that is shown; it stays null until a marker has been clicked,
	 * since only onMarkerClick assigns it.
	 */
	private InfoWindow.OnInfoWindowClickListener oiwclistener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter filter = new IntentFilter();
	    // These action strings must match the ones BaiduBroadcastReceiver.onReceive compares
	    // against, or the toasts never appear.
	    filter.addAction("permission check error");
	    filter.addAction("network error");
	    baiduBroadcastReceiver = new BaiduBroadcastReceiver();
	    this.registerReceiver(baiduBroadcastReceiver, filter);
	    
		setContentView(R.layout.test_baidu);
		// The LocationIcon view is laid over the whole window, on top of the map layout.
		this.getWindow().addContentView(new LocationIcon(this), 
        		new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
        		ViewGroup.LayoutParams.MATCH_PARENT));
		
		findMapView();
		location();
		// geoCoder must exist before the map finishes a status change, because
		// onMapStatusChangeFinish calls it without a null check.
		initGeoCoder();
	}
	
	@Override
	public void onDestroy() {
		// The countdown is cancelled first so no further messages are posted to timerHandler,
		// which would otherwise work on the map being destroyed.
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		if (null != geoCoder) {
			geoCoder.destroy();
			geoCoder = null;
		}
		if (null != mapView) {
			mapView.onDestroy();
			mapView = null;
		}
		if (null != baiduBroadcastReceiver) {
			this.unregisterReceiver(baiduBroadcastReceiver);
			baiduBroadcastReceiver = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		if (null != mapView) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (null != mapView) {
			mapView.onResume();
		}
		super.onResume();
	}
	
	private void findMapView () {
		mapView = (MapView) findViewById(R.id.map);
		// Removes the map view's child at index 1 before the zoom controls are searched for, so
		// the loops below scan only what remains.
		mapView.removeViewAt(1);
		// 隐藏地图自带的缩放控件
		int count = mapView.getChildCount();
		View zoom = null;
		// Takes the first ZoomControls child. zoom stays null if there is none, so the call after
		// the loop needs one to be present.
		for (int i = 0; i < count; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
		count = mapView.getChildCount();
		View scale = null;
		for (int i = 0; i < count; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				scale = child;
				break;
			}
		}
		scale.setVisibility(View.GONE);
		baiduMap = mapView.getMap();
		// Zooms to zoomLevel, 16, before any location is known.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoomLevel);
		baiduMap.animateMapStatus(msu);
		
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
				// 当地图刚开始重新手动拖动地图的时候,将弹出的信息窗口隐藏掉
				baiduMap.hideInfoWindow();
				// Stopping the countdown here keeps an old timer from hiding the window that the
				// next reverse geocode will show.
				if (null != timer) {
					timer.cancel();
					timer = null;
				}
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// The map centre after the move, not the touched point, is reverse-geocoded. The
				// answer arrives in onGetReverseGeoCodeResult.
				LatLng ll = baiduMap.getMapStatus().target;
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			}
			
			@Override
			public void onMapStatusChange(MapStatus status) {}
		});
		
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker arg0) {
				// A marker click only stores the listener for later info windows. It returns true,
				// which consumes the click.
				oiwclistener = new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						baiduMap.hideInfoWindow();
						// 当点击弹出的热泡的时候,停止继续关闭
						if (null != timer) {
							timer.cancel();
							timer = null;
						}
					}
				};
				return true;
			}
		});
		
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng arg0) {
				baiduMap.hideInfoWindow();
			}
		});
	}
	
	private void location() {
		CurrentLocation cl = new CurrentLocation(this, new CurrentLocation.OnGetCurrentInfoLintener(){
			@Override
			public void onGetCurrentInfo(LocationInfo li) {
				// Each location report recentres the map on that point.
				handleLocationOverlay(li);
			}
		}, true);
		cl.getCurrentLocationInfo();
	}
	
    private void handleLocationOverlay(LocationInfo li) {
    	LatLng ll = new LatLng(li.latitude, li.longitude);
    	MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
    	baiduMap.animateMapStatus(u);
    	
        // clear() removes every overlay from the map after the pan has been requested.
        baiduMap.clear();
    }
    
    private void initGeoCoder() {
    	geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener(){
			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {}
			
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult rgcgl) {
		    	// A null result or any error code other than NO_ERROR shows the "no result" toast
		    	// instead of a window.
		    	if (null != rgcgl && rgcgl.error == SearchResult.ERRORNO.NO_ERROR) {
		    		displayLocationAddress(rgcgl);
		    	} else {
		    		Toast.makeText(TestBaiduActivity.this, "抱歉，未能找到结果", 
		    			Toast.LENGTH_SHORT).show();
		    	}
			}
		});
    }
		
	private void displayLocationAddress(ReverseGeoCodeResult rgcgl) {
		// Recentres the map on the geocoded point without animation.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(rgcgl.getLocation()));
		TextView tv = new TextView(TestBaiduActivity.this);
		tv.setBackgroundResource(R.drawable.map_popup);
		tv.setTextColor(PincheApp.res.getColor(R.color.font_green));
		tv.setText(rgcgl.getAddress());
		LatLng ll = rgcgl.getLocation();
		// Shifts the anchor 70 pixels up on screen and converts it back to a LatLng, so the window
		// sits above the point. For example, a point projected to (540, 960) is anchored at (540,
		// 890).
		Point p = baiduMap.getProjection().toScreenLocation(ll);
		p.y -= 70;
		ll = baiduMap.getProjection().fromScreenLocation(p);
		baiduMap.showInfoWindow(new InfoWindow(tv, ll, oiwclistener));
		// Each window starts its own countdown, and the timer field is replaced by the new Timer.
		startCounter();
	}
	
	private void startCounter() {
		TimerTask tt = new TimerTask() {
			// Counts down from 5. The task first runs after 1000 ms and then every 1000 ms,
			// sending what = 5, 4, 3, 2, 1 and 0, so 0 arrives about 6 seconds after the window
			// appears.
			int i = 5;
			// run() executes on the Timer's own thread, so it only posts a Message and leaves all
			// map work to timerHandler on the main thread.
			public void run() {
				Message msg = new Message();
				msg.what = i--;
				timerHandler.sendMessage(msg);
			}
		};
		timer = new Timer();
		timer.schedule(tt, 1000, 1000);
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only 0 acts; 5 through 1 are ignored. Hiding the window and cancelling the timer
			// stops the task from sending further, negative counts.
			switch (msg.what) {
			case 0:
				baiduMap.hideInfoWindow();
				if (null != timer) {
					timer.cancel();
					timer = null;
				}
			default:
				break;
			}
		}
	};
	
	private class BaiduBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two actions registered in onCreate arrive here, and each shows a long toast
			// with its matching string resource.
			String action = intent.getAction();
			if (action.equals("permission check error")) {
				Toast.makeText(context, PincheApp.res.getString(R.string.ak_error), 
						Toast.LENGTH_LONG).show();
			} else if (action.equals("network error")) {
				Toast.makeText(context, PincheApp.res.getString(R.string.network_error), 
						Toast.LENGTH_LONG).show();
			}
			
		}
	}
}
