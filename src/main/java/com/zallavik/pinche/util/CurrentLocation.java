/*
 * Obtains one location fix from the Baidu location client and rounds it to six decimals. If asked,
 * it then resolves the fix to an address through a server query before handing a LocationInfo to
 * the listener. getCurrentLocationInfo starts a client that stops itself after the first non-null
 * fix. With getAddr set, the lookup runs on a new thread and the listener is called from that
 * thread.
 */
package com.zallavik.pinche.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zallavik.pinche.PincheConstant;
import com.zallavik.pinche.businesshandler.QueryLLAddressHandler;
import com.zallavik.pinche.businesshandler.result.QueryLLAddressResultParser;
import com.zallavik.pinche.models.LocationInfo;

import java.math.BigDecimal;

public class CurrentLocation {
	private boolean getAddr;
	
	private Context context;
	
	private OnGetCurrentInfoLintener listener;
	
	private LocationInfo locationInfo;

	public interface OnGetCurrentInfoLintener {
		public void onGetCurrentInfo(LocationInfo locationInfo);
	}

	public CurrentLocation(Context context, OnGetCurrentInfoLintener listener,boolean getAddr) {
		this.getAddr = getAddr;
		this.context = context;
		this.listener = listener;
		this.locationInfo = new LocationInfo();
	}

	public void getCurrentLocationInfo() {
		final LocationClient locClient = new LocationClient(context);
		locClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation location) {
				locClient.stop();
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix is ignored and the client keeps running, so the listener is not
				// called for it.
				if (location != null) {
					// The value is rounded half up to six places, so 31.2345678 becomes 31.234568.
					locationInfo.latitude = new BigDecimal(location.getLatitude()).setScale(
							6, BigDecimal.ROUND_HALF_UP).doubleValue();
					locationInfo.longitude =  new BigDecimal(location.getLongitude())
							.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();

					locClient.stop();
					
					if(getAddr) {
						getAddressByLL();
					} else {
						listener.onGetCurrentInfo(locationInfo);
					}
				}
			}
		});

		LocationClientOption option = new LocationClientOption();

		// 设置坐标类型
		option.setCoorType(PincheConstant.COOR_TYPE);

		// 设置定位模式
		if (PincheTools.isGpsEnabled()) {
			option.setOpenGps(true);
		}
		// 600 * 1000 ms is ten minutes between scans, but the first fix stops the client anyway.
		option.setScanSpan(600 * 1000);
		option.setPriority(1);

		locClient.setLocOption(option);
		locClient.start();
	}

	private void getAddressByLL() {
		new Thread() {

			@Override
			public void run() {
				QueryLLAddressResultParser r = new QueryLLAddressResultParser();

				try {
					QueryLLAddressHandler h = new QueryLLAddressHandler();

					r.parseHandleResult(h.getAddressByLL(locationInfo.longitude, locationInfo.latitude));
					
					String name = r.getAddress();
					// A blank address means the listener is never called. A failed lookup
					// (no address) still hands over the fix, below.
					if (name != null && name.trim().length() != 0) {
						// The address is split on spaces. Four or more parts fill province, city,
						// district and street, and three parts leave street unset. Fewer than
						// three parts fill nothing, but the listener is still called.
						String temp[] = name.split(" ");
						if (temp.length >= 3) {
							locationInfo.province = temp[0];
							locationInfo.city = temp[1];
							locationInfo.district = temp[2];
							if (temp.length > 3) {
								locationInfo.street = temp[3];
							}
						}

						listener.onGetCurrentInfo(locationInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
					r.setRet(-9999);
				}
				if (r.getAddress() == null) {
					listener.onGetCurrentInfo(locationInfo);
				}
			}
		}.start();
	}
}
