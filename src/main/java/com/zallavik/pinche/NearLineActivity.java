/*
 * Shows carpool lines near the user's current location, either as portrait markers on a Baidu map
 * or as a list, with a summary panel for a tapped marker. onCreate wires the views and calls
 * location(). Its callback stores the position in li and clears the filters, then queryData
 * fetches lines on a worker thread and posts a what-1 message to handler. The handler stores the
 * lines and calls displayLineData, which draws markers through displayOverlay or fills the list,
 * then shows an address bubble. The bubble's auto-hide countdown lives in timer and timerHandler.
 * The search and filter screens return through onActivityResult, and each result triggers a new
 * query.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.zallavik.pinche.adapters.LineListAdapter;
import com.zallavik.pinche.adapters.PassengerLineListAdapter;
import com.zallavik.pinche.businesshandler.QueryNearHandler;
import com.zallavik.pinche.businesshandler.result.LinesResultParser;
import com.zallavik.pinche.businesshandler.result.QueryLLAddressResultParser;
import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.components.LocationIcon;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.models.LocationInfo;
import com.zallavik.pinche.models.WaypointInfo;
import com.zallavik.pinche.util.CurrentLocation;
import com.zallavik.pinche.util.ImageDownloader;
import com.zallavik.pinche.util.PincheTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 附近发布
 *
 */
public class NearLineActivity extends BaseActivity {

	/**
	 * This activity, used as the Context for intents, the inflater and dialogs inside the
	 * anonymous listeners.
	 */
	private Activity activity;

	// 当前位置对象
	private LocationInfo li;

	// 搜索终点
	private WaypointInfo end;

	/* 查询条件开始 */
	private String frequency;
	/**
	 * Filter values returned by LineFilterActivity. They are passed unchanged to queryNearLines
	 * and reset to null on every new location fix.
	 */
	private String lineType;
	private String sex;
	/* 查询条件结束 */

	// 缓存的线路对象列表
	private List<LineInfo> lines = new ArrayList<LineInfo>();

	// 地图层
	private View mapLayout;
	// 路线缩略显示层
	private View lineLayout;
	// 列表对象
	private ListView listView;

	// 路线信息内容
	private TextView startView;
	private TextView endView;
	private TextView timeView;
	private CircleImageView portraitView;
	private TextView nickView;
	private TextView seatsView;
	private TextView feeView;
	private TextView seatsTitleView;
	private List<ImageView> stars;
	/**
	 * The line last picked, either by a list item or by a marker click. displayLineInfo and
	 * entryLineDetail both read it.
	 */
	private LineInfo lineInfo;
	/**
	 * Rebuilt on each list-mode display, and the list's item click reads its line from it.
	 */
	private LineListAdapter adapter;
	/**
	 * Spinner shown while the location or a query is pending. The what-1 handler hides it.
	 */
	private View prograssLayout;
	private LayoutInflater inflater;

	// 百度地图相关
	private int zoomLevel;
	/**
	 * 0 means map mode and 1 means list mode. The display-mode button toggles it, and
	 * displayLineData branches on it.
	 */
	private int displayModel;
	/**
	 * A marker click shows the summary panel only while this is false. onCreate sets it to false.
	 */
	private boolean displayLine;
	/**
	 * Overlay added over the whole window, hidden in list mode and shown again in map mode.
	 */
	private LocationIcon locationIcon;
	// 以经纬度为键的线路集合
	private Map<String, LineInfo> llnears = new HashMap<String, LineInfo>();
	// Round of marker drawing: a thread of an earlier round adds nothing more. Guarded, like
	// llnears, by the lock of llnears.
	private int overlayRound;
	/**
	 * The running countdown for the address bubble, or null when none is running. startCounter and
	 * stopCounter keep it consistent.
	 */
	private Timer timer;
	/**
	 * Set to null in onDestroy, so the lifecycle forwarding below skips it afterwards.
	 */
	private MapView mapView = null;
	private BaiduMap baiduMap = null;

	/**
	 * Created with the activity on the main thread, so the worker threads' results are handled
	 * there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries the nearby-lines result and always hides the spinner. Its line list
			// may be null, for example after a failed request, and then the lines and the display
			// are left as they were.
			if (msg.what == 1) {
				prograssLayout.setVisibility(View.INVISIBLE);

				LinesResultParser r = (LinesResultParser) msg.obj;
				if (r.getLineInfos() != null) {
					lines = r.getLineInfos();
					displayLineData();
				}
			} else if (msg.what == 2) {
				handleLocation(msg);
			}
		}

		// Only a ret of 0 and an address with at least four space-separated parts is used. For
		// example, "P C D S" fills province P, city C, district D and street S. It then drops all
		// search conditions and queries with the spinner shown. Any other reply changes nothing.
		private void handleLocation(Message msg) {
			QueryLLAddressResultParser r = (QueryLLAddressResultParser) msg.obj;
			int ret = r.getRet();
			if (ret == 0) {
				String address = r.getAddress();
				if (address != null && address.trim().length() != 0) {
					String[] temp = address.split(" ");
					if (temp.length >= 4) {
						li.province = temp[0];
						li.city = temp[1];
						li.district = temp[2];
						li.street = temp[3];

						frequency = null;
						lineType = null;
						sex = null;
						end = null;
						queryData(true);// 地址分析成功再进行查询
					}
				}
			}
		}
	};

	/**
	 * Each tick carries the countdown value. The ticks send 10 down to 0, so the value 0 arrives
	 * on the eleventh tick, about 11 seconds after startCounter, and hides the bubble.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what <= 0) {
				baiduMap.hideInfoWindow();
				stopCounter();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.near);

		super.onCreate(savedInstanceState);

		activity = this;

		// Starting zoom. The plus and minus buttons keep it between 5 and 18.
		zoomLevel = 16;

		displayModel = 0;
		displayLine = false;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		locationIcon = new LocationIcon(this);
		getWindow().addContentView(locationIcon, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		findSetEndView();
		findFilterView();
		findDisplayModelView();
		findListView();

		findMapView();
		findLinesView();

		findMapControlView();

		// 处理进度条
		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);

		// 进度条上显示加载文字
		TextView tv = (TextView) findViewById(R.id.prograss_text);
		tv.setText(PincheApp.res.getString(R.string.loading));

		// location() makes the spinner visible, so it must run after prograssLayout is found just
		// above.
		location();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only OK results count. A search result replaces end, a filter result replaces the three
		// filters, and either one queries again with the spinner shown.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PincheConstant.REQUEST_CODE_LINE_SEARCH) {
				end = null;
				end = (WaypointInfo) data.getSerializableExtra("end");
			} else if (requestCode == PincheConstant.REQUEST_CODE_FILTER) {
				frequency = null;
				lineType = null;
				sex = null;

				frequency = data.getStringExtra("frequency");
				lineType = data.getStringExtra("line_type");
				sex = data.getStringExtra("sex");
			}

			queryData(true);
		}
	}

	@Override
	public void onDestroy() {
		// The countdown is stopped before the map is destroyed, because its final tick calls
		// baiduMap.hideInfoWindow.
		if (baiduMap != null) {
			baiduMap.hideInfoWindow();
		}

		stopCounter();

		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The MapView receives the activity's pause and resume so the map follows the activity
		// lifecycle.
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
		super.onResume();
	}

	// 设置终点
	private void findSetEndView() {
		TextView tv = (TextView) findViewById(R.id.set_end);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(activity, NearLineSearchActivity.class);
				startActivityForResult(i, PincheConstant.REQUEST_CODE_LINE_SEARCH);
			}
		});
	}

	// 条件过滤按钮
	private void findFilterView() {
		TextView tv = (TextView) findViewById(R.id.filter);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(activity, LineFilterActivity.class);
				i.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.NEAR_ENTRY);
				startActivityForResult(i, PincheConstant.REQUEST_CODE_FILTER);
			}
		});
	}

	// 列表和地图展示按钮
	private void findDisplayModelView() {
		final TextView tv = (TextView) findViewById(R.id.display_model);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Switching to list mode hides the map, the panel and the location icon, and
				// cancels the bubble countdown. Either switch then redraws the current lines in
				// the new mode.
				if (displayModel == 0) {
					tv.setText(PincheApp.res.getString(R.string.map));
					mapLayout.setVisibility(View.GONE);
					lineLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					locationIcon.setVisibility(View.GONE);
					displayModel = 1;

					stopCounter();
				} else {
					tv.setText(PincheApp.res.getString(R.string.list));
					mapLayout.setVisibility(View.VISIBLE);
					locationIcon.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					displayModel = 0;
				}

				displayLineData();
			}
		});
	}

	// 列表视图处理
	private void findListView() {
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Reads the line from the adapter built for the current lines, then opens its
				// detail screen.
				lineInfo = (LineInfo) adapter.getItem(position);
				entryLineDetail();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void findMapView() {
		mapLayout = findViewById(R.id.map_layout);

		mapView = (MapView) findViewById(R.id.map);
		mapView.removeViewAt(1);

		// 隐藏地图自带的缩放控件
		int childCount = mapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);

		final int count = mapView.getChildCount();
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
		// Applies the initial zoom of 16.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		baiduMap.animateMapStatus(u);

		baiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						if (!displayLine)
							lineLayout.setVisibility(View.VISIBLE);

						// The lookup key must be built exactly as displayOverlay builds it:
						// latitude then longitude as text with no separator. For example, 30.5 and
						// 114.3 give "30.5114.3".
						LatLng ll = marker.getPosition();
						StringBuffer sb = new StringBuffer();
						sb.append(ll.latitude).append(ll.longitude);
						synchronized (llnears) {
							lineInfo = llnears.get(sb.toString());
						}

						displayLineInfo();

						// Returning true consumes the click.
						return true;
					}
				});

		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			// Tapping bare map hides the summary panel and cancels the bubble countdown.
			public void onMapClick(LatLng ll) {
				lineLayout.setVisibility(View.GONE);
				stopCounter();
			}
		});
	}

	// 路线缩略信息
	private void findLinesView() {
		lineLayout = findViewById(R.id.line_layout);
		lineLayout.setVisibility(View.GONE);
		lineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the detail screen for the line shown in the panel, then hides the panel.
				entryLineDetail();

				lineLayout.setVisibility(View.GONE);
				stopCounter();
			}
		});

		startView = (TextView) findViewById(R.id.start);
		endView = (TextView) findViewById(R.id.end);
		timeView = (TextView) findViewById(R.id.time);
		portraitView = (CircleImageView) findViewById(R.id.portrait);
		nickView = (TextView) findViewById(R.id.nick);
		seatsView = (TextView) findViewById(R.id.seats);
		feeView = (TextView) findViewById(R.id.fee);
		seatsTitleView = (TextView) findViewById(R.id.seats_title);
		// The list order is star1 to star5, so stars.get(i) lights the (i + 1)th star.
		stars = new ArrayList<ImageView>(5);
		stars.add((ImageView) findViewById(R.id.star1));
		stars.add((ImageView) findViewById(R.id.star2));
		stars.add((ImageView) findViewById(R.id.star3));
		stars.add((ImageView) findViewById(R.id.star4));
		stars.add((ImageView) findViewById(R.id.star5));
	}

	// 地图控制的处理
	private void findMapControlView() {
		ImageView iv = (ImageView) findViewById(R.id.relocation);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				location();
			}
		});

		TextView tv = (TextView) findViewById(R.id.add);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At zoom 18 a tap does nothing. Otherwise it steps one level and animates to it.
				if (zoomLevel < 18) {
					zoomLevel++;
					MapStatusUpdate u = MapStatusUpdateFactory
							.zoomTo(zoomLevel);
					baiduMap.animateMapStatus(u);
				}
			}
		});

		TextView tv1 = (TextView) findViewById(R.id.sub);
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At zoom 5 a tap does nothing, which mirrors the upper bound of 18.
				if (zoomLevel > 5) {
					zoomLevel--;
					MapStatusUpdate u = MapStatusUpdateFactory
							.zoomTo(zoomLevel);
					baiduMap.animateMapStatus(u);
				}
			}
		});
	}

	// 根据不同的展示模式进行展示
	private void displayLineData() {
		// Map mode clears old markers and their key map before redrawing, so stale keys cannot
		// resolve clicks, and starts a new round, so an earlier drawing thread adds no more.
		// List mode rebuilds the adapter from the current lines.
		if (displayModel == 0) {
			synchronized (llnears) {
				overlayRound++;
				llnears.clear();
				baiduMap.clear();
			}

			displayOverlay(lines);
		} else {
			adapter = new PassengerLineListAdapter(activity, lines);
			listView.setAdapter(adapter);
		}

		// Both modes end by centering on the current position and showing its address bubble,
		// which needs li to be set.
		displayLocationAddress();
	}

	// 进入线路详情页面
	private void entryLineDetail() {
		// The detail screen receives the selected line, serialized under "line", together with the
		// line entry mode.
		Bundle bundle = new Bundle();
		bundle.putSerializable("line", lineInfo);

		Intent i = new Intent(activity, LineDetailActivity.class);
		i.putExtras(bundle);
		i.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.LINE_ENTRY);
		startActivity(i);
	}

	// 搜索当前位置
	private void location() {
		// The spinner stays visible until a query result arrives on handler.
		prograssLayout.setVisibility(View.VISIBLE);

		CurrentLocation local = new CurrentLocation(activity,
				new CurrentLocation.OnGetCurrentInfoLintener() {
					@Override
					public void onGetCurrentInfo(LocationInfo li) {
						// A new fix discards the search end and all filters, so the query that
						// follows covers every nearby line.
						NearLineActivity.this.li = li;

						frequency = null;
						lineType = null;
						sex = null;
						end = null;

						setMapCenter();
						// The fix comes on the lookup thread, and queryData may show a dialog, so
						// it runs on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								queryData(false);
							}
						});
					}
				}, true);

		local.getCurrentLocationInfo();
	}

	// 显示选中线路的信息
	private void displayLineInfo() {
		String portrait = lineInfo.getPortrait();
		String sex = lineInfo.getSex();

		// 头像、基本信息
		PincheTools.handleImage(portrait, sex, portraitView);

		// 等级
		long grade = Math.round(lineInfo.getGrade());
		// Stars light only for a rounded grade from 1 to 5. For example, 3.6 rounds to 4 and
		// lights four stars. Other values light none.
		for (ImageView star : stars) {
			star.setImageResource(R.drawable.small_star2);
		}
		if (grade > 0 && grade <= 5) {
			for (int i = 0; i < grade; i++) {
				stars.get(i).setImageResource(R.drawable.small_star1);
			}
		}

		// 昵称
		nickView.setText(lineInfo.getNickname());
		PincheTools.handleNickname(sex, lineInfo.getNickname(), nickView);

		// 发布时间
		timeView.setText(lineInfo.getStarttime());

		// A description longer than 11 characters is cut to its first 10 plus "...". For example,
		// 12 characters become 10 plus "...", while 11 characters are kept whole. sb is emptied
		// after each use so the end text can reuse it.
		int maxWords = 11;
		WaypointInfo[] waypoints = lineInfo.getWaypoints();
		// 出发地
		String start = PincheTools
				.wayDesc2Display(waypoints[0].getDescription(), true, true);
		StringBuffer sb = new StringBuffer();
		if (start.length() > maxWords) {
			sb.append(start.substring(0, 10));
			sb.append("...");

			start = sb.toString();
			sb.delete(0, sb.length());
		}
		startView.setText(start);
		// 目的地
		String end = PincheTools.wayDesc2Display(
				waypoints[waypoints.length - 1].getDescription(), true, true);
		if (end.length() > maxWords) {
			sb.append(end.substring(0, 10));
			sb.append("...");

			end = sb.toString();
			sb.delete(0, sb.length());
		}
		endView.setText(end);

		// 座位或参与状态
		String title;
		// A positive participation value hides the seat count and shows the joined label instead.
		if (lineInfo.getPartic() > 0) {
			seatsView.setVisibility(View.GONE);
			title = PincheApp.res.getString(R.string.has_joined);
		} else {
			seatsView.setVisibility(View.VISIBLE);
			seatsView.setText(String.valueOf(lineInfo.getSeats()));
			title = PincheApp.res.getString(R.string.seats);
		}
		seatsTitleView.setText(title);

		// 显示上下班图标
		String type = lineInfo.getLineType();
		// The icon follows the line type: "to_work" uses up, "to_home" uses down, and any other
		// value, null included, uses no.
		if ("to_work".equals(type)) {
			seatsTitleView.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.up), null, null, null);
		} else if ("to_home".equals(type)) {
			seatsTitleView.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.down), null,
					null, null);
		} else {
			seatsTitleView.setCompoundDrawablesWithIntrinsicBounds(
					PincheApp.res.getDrawable(R.drawable.no), null, null, null);
		}
		// 费用
		feeView.setText(String.valueOf(lineInfo.getCost()));
	}

	// 设置地图中心点为当前位置
	private void setMapCenter() {
		LatLng ll = new LatLng(li.latitude, li.longitude);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		baiduMap.animateMapStatus(u);
	}

	// 显示当前位置的 地址
	private void displayLocationAddress() {
		// The bubble text is city, district and street joined without spaces.
		LatLng ll = new LatLng(li.latitude, li.longitude);
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));

		StringBuffer sb = new StringBuffer();
		sb.append(li.city).append(li.district).append(li.street);

		TextView tv = new TextView(this);
		tv.setBackgroundResource(R.drawable.map_popup);
		tv.setTextColor(PincheApp.res.getColor(R.color.font_green));
		tv.setText(sb.toString());

		// 气泡显示在当前位置上方 70 像素处
		Projection pro = baiduMap.getProjection();
		// The anchor is raised by converting to screen pixels and back. For example, a location
		// drawn at y 500 gets its bubble anchored at y 430.
		Point pt = pro.toScreenLocation(ll);
		pt.y -= 70;
		ll = pro.fromScreenLocation(pt);

		baiduMap.showInfoWindow(new InfoWindow(tv, ll,
				new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						// 隐藏地址气泡
						baiduMap.hideInfoWindow();

						stopCounter();
					}
				}));

		// Starts the countdown that hides the bubble after about 11 seconds unless it is tapped
		// first.
		startCounter();
	}

	// 气泡自动消失定时器
	private void startCounter() {
		// The counter starts at 10 and drops by one per tick. The first tick comes after 1 second.
		// A running countdown is stopped first, so it cannot hide the new bubble early.
		stopCounter();
		TimerTask task = new TimerTask() {
			int i = 10;

			@Override
			public void run() {
				// Each message carries the current counter value, which then drops by one.
				Message msg = new Message();
				msg.what = i--;
				timerHandler.sendMessage(msg);
			}
		};

		timer = new Timer();
		timer.schedule(task, 1000, 1000);
	}

	private void stopCounter() {
		if (timer != null) {
			// Cancelling stops further ticks. Setting timer to null lets startCounter and repeated
			// stopCounter calls work.
			timer.cancel();
			timer = null;
		}
	}

	// 发起请求线程，获取附近的线路
	private void queryData(boolean displayPrograss) {
		// Without a network only a dialog is shown. No request starts and no what-1 message is
		// sent.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools
					.displayMsgInDialog(NearLineActivity.this,
							PincheApp.res
									.getString(R.string.network_closed));
		} else {
			if (displayPrograss)
				prograssLayout.setVisibility(View.VISIBLE);

			new Thread() {
				@Override
				public void run() {
					// The result message is posted on both success and exception, so the handler
					// always receives a what-1 message. An exception sets ret to -9999.
					LinesResultParser result = new LinesResultParser();
					try {
						WaypointInfo start = new WaypointInfo();
						start.setLatitude(li.latitude);
						start.setLongitude(li.longitude);
						StringBuffer sb = new StringBuffer();
						// Here the start description joins city, district and street with single
						// spaces. The worker thread reads li, end and the filters as they are when
						// it runs.
						sb.append(li.city).append(" ");
						sb.append(li.district).append(" ");
						sb.append(li.street);
						start.setDescription(sb.toString());

						QueryNearHandler h = new QueryNearHandler();
						String response = h.queryNearLines(start, end, "none",
								frequency, lineType, sex, 1);
						result.parseHandleResult(response);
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
	}

	// 显示覆盖
	private void displayOverlay(final List<LineInfo> lines) {
		// The round is captured on the UI thread right after displayLineData advanced it. The
		// worker compares it under the llnears lock before each add.
		final int round = overlayRound;
		new Thread() {
			@Override
			public void run() {
				int size = lines.size();
				StringBuffer sb = new StringBuffer();

				// Each line gets an overlay inflated for the driver's sex with the portrait loaded
				// into it, rendered to a bitmap and added as a marker. An exception for one line
				// only skips that line's marker.
				for (int i = 0; i < size; i++) {
					LineInfo line = lines.get(i);
					LatLng ll = new LatLng(line.getLatitude(), line
							.getLongitude());
					try {
						View v = downloadPartrait(line.getPortrait(),
								line.getSex());
						BitmapDescriptor bd = BitmapDescriptorFactory
								.fromBitmap(PincheTools.getViewBitmap(v));

						OverlayOptions overlay = new MarkerOptions()
								.position(ll).icon(bd);

						synchronized (llnears) {
							if (round == overlayRound)
								baiduMap.addOverlay(overlay);
						}

						// The descriptor is recycled after addOverlay has received it.
						bd.recycle();
					} catch (Exception e) {
					}

					// Marker positions are stored under latitude plus longitude text so the marker
					// click listener can find the line again. The entry is added even when
					// building the marker failed, but not once a newer round has started.
					sb.append(ll.latitude).append(ll.longitude);
					synchronized (llnears) {
						if (round != overlayRound)
							return;
						llnears.put(sb.toString(), line);
					}
					sb.delete(0, sb.length());
				}
			}

			// "female" picks the female overlay layout, and any other value, null included, picks
			// the male one. A non-null portrait is appended to PIC_HTTP_URL to form the URL. The
			// shared ImageDownloader is set to file caching and NO_ASYNC_TASK mode on each call
			// before loading into the overlay's portrait view.
			private View downloadPartrait(String portrait, String sex) {
				View v = null;
				if ("female".equals(sex))
					v = inflater.inflate(R.layout.female_overlay, null);
				else
					v = inflater.inflate(R.layout.male_overlay, null);

				if (portrait != null) {
					StringBuffer sb = new StringBuffer();
					String url = sb.append(PincheConstant.PIC_HTTP_URL)
							.append(portrait).toString();

					ImageDownloader downlander = ImageDownloader.getInstance();
					downlander.setCache2File(true);
					downlander.setMode(ImageDownloader.Mode.NO_ASYNC_TASK);
					downlander.download(url,
							(CircleImageView) v.findViewById(R.id.portrait));
				}

				return v;
			}
		}.start();
	}
}
