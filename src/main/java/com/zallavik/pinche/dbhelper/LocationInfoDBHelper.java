/*
 * Keeps at most one location row in location_info through one lazily created shared instance.
 * insertLocationInfo deletes every row and then inserts the new one, and queryLocationInfo copies
 * the first row into a new LocationInfo. Errors are printed, not thrown. If the insert fails after
 * the delete, the table is left empty.
 */
package com.zallavik.pinche.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallavik.pinche.models.LocationInfo;

/**
 * 定位信息数据库操作类
 * 同时只允许保存一个定位信息，在执行插入操作时会清空表，然后再插入
 */
public class LocationInfoDBHelper extends DBHelper {

	private static LocationInfoDBHelper instance;
	
	private LocationInfoDBHelper() {}
	
	/**
	 * 获取实例
	 * @return 一个LocationInfoDBHelper对象
	 */
	public static LocationInfoDBHelper getInstance() {
		if(instance == null) {
			instance = new LocationInfoDBHelper();
		}
		return instance;
	}
	
	/**
	 * 插入定位信息
	 * @param locationInfo 定位信息
	 */
	public void insertLocationInfo(LocationInfo locationInfo) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			
			//清空表，然后插入。表中只允许保存一个定位信息
			StringBuffer sql = new StringBuffer();
			sql.append("delete from ").append("location_info");
			// The delete and the insert are separate statements with no transaction around them.
			db.execSQL(sql.toString());
			
			ContentValues values = new ContentValues();
			values.put("latitude", locationInfo.latitude);
			values.put("longitude", locationInfo.longitude);
			values.put("province", locationInfo.province);
			values.put("city", locationInfo.city);
			values.put("district", locationInfo.district);
			values.put("street", locationInfo.street);
			
			db.insert("location_info", null, values);
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			release(db, null);
		}
	}
	
	/**
	 * 查询定位信息
	 * @return 一个LocationInfo对象
	 */
	public LocationInfo queryLocationInfo() {
		// Always returns an object. On an empty table or an error its fields keep whatever
		// LocationInfo sets by default.
		LocationInfo locationInfo = new LocationInfo();
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			String[] cols = {"latitude", "longitude", 
					"province", "city", 
					"district", "street"};
			
			// All null arguments read the whole table with no order. Only the first row is copied
			// below.
			c = db.query("location_info", cols, null, null, null, null, null);
			if(c != null && c.moveToNext()) {
				// Each index follows the order of the cols array, so reordering cols means
				// changing these indexes too.
				locationInfo.latitude = c.getDouble(0);
				locationInfo.longitude = c.getDouble(1);
				locationInfo.province = c.getString(2);
				locationInfo.city = c.getString(3);
				locationInfo.district = c.getString(4);
				locationInfo.street = c.getString(5);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			release(db, c);
		}
		return locationInfo;
	}
}
