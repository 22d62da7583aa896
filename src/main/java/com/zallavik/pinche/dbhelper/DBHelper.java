/*
 * Opens pinche.db at schema version 3 with the application context and defines every table the
 * table helpers use. A fresh install runs onCreate, which builds all ten tables directly at the
 * current schema and seeds the province list. An existing file at version 1 or 2 runs onUpgrade
 * instead, which adds the columns and tables created since that version. Subclasses reuse the
 * shared database through getWritableDatabase or getReadableDatabase and hand cursors back through
 * release.
 */
package com.zallavik.pinche.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;

/**
 * Base class for the table helpers. Each helper call gets the database and closes its cursor
 * through release, so a cursor must be fully read before release.
 */
public class DBHelper extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "pinche.db";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open.
	 * onCreate and onUpgrade must then both be changed so new and upgraded files end with the same
	 * schema.
	 */
	private static final int DE_VERSION = 3;
	
	protected DBHelper() {
		// PincheApp.context must already be set when the first helper is built. The null factory
		// gives default cursors.
		super(PincheApp.context, DB_NAME, null, DE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One buffer is reused for every statement. Each sql.delete(0, sql.length()) empties it so
		// the next CREATE is not appended to the previous one.
		StringBuffer sql = new StringBuffer();
		
		//创建Cookie表
		sql.append("CREATE TABLE ").append("cookie_info");
		sql.append(" (").append("cookie").append(" TEXT, ");
		sql.append("role").append(" TEXT)");
		db.execSQL(sql.toString());
		
		//创建location信息表
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE ").append("location_info");
		sql.append(" (").append("latitude").append(" REAL, ");
		sql.append("longitude").append(" REAL, ");
		sql.append("province").append(" TEXT, ");
		sql.append("city").append(" TEXT, ");
		sql.append("district").append(" TEXT, ");
		sql.append("street").append(" TEXT)");
		db.execSQL(sql.toString());
		
		//创建消息表
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE ").append("notify_info").append(" (");
		sql.append("id").append(" INTEGER PRIMARY KEY, ");
		sql.append("notify").append(" INTEGER, ");
		sql.append("type").append(" INTEGER, ");
		sql.append("line").append(" INTEGER, ");
		sql.append("requirement").append(" INTEGER, ");
		sql.append("passenger").append(" INTEGER, ");
		sql.append("status").append(" VARCHAR(20), ");
		sql.append("starttime").append(" VARCHAR(20), ");
		sql.append("reason").append(" NVARCHAR(100), ");
		sql.append("nickname").append(" VARCHAR(20), ");
		sql.append("portrait").append(" NVARCHAR(100), ");
		sql.append("start").append(" NVARCHAR(100), ");
		sql.append("end").append(" NVARCHAR(100), ");
		sql.append("read").append(" INTEGER, ");
		sql.append("time").append(" VARCHAR(20), ");
		sql.append("frequency").append(" VARCHAR(20), ");
		sql.append("sex").append(" VARCHAR(20))");
		db.execSQL(sql.toString());
		
		//创建拼车提醒表
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE ").append("remind_carpooling_info").append(" (");
		sql.append("carpooling_prompt").append(" INTEGER, ");
		sql.append("ring").append(" INTEGER, ");
		sql.append("ring_uri").append(" TEXT, ");
		sql.append("ring_title").append(" TEXT, ");
		sql.append("vibrate").append(" INTEGER)");
		db.execSQL(sql.toString());
		
		//创建车主消息提醒表
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE ").append("remind_driver_msg_info").append(" (");
		sql.append("carpooling").append(" INTEGER, ");
		sql.append("ring").append(" INTEGER, ");
		sql.append("ring_uri").append(" TEXT, ");
		sql.append("ring_title").append(" TEXT, ");
		sql.append("vibrate").append(" INTEGER)");
		db.execSQL(sql.toString());
		
		//创建乘客消息提醒表
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE ").append("remind_passenger_msg_info").append(" (");
		sql.append("carpooling").append(" INTEGER, ");
		sql.append("watch").append(" INTEGER, ");
		sql.append("demand").append(" INTEGER, ");
		sql.append("ring").append(" INTEGER, ");
		sql.append("ring_uri").append(" TEXT, ");
		sql.append("ring_title").append(" TEXT, ");
		sql.append("vibrate").append(" INTEGER)");
		db.execSQL(sql.toString());
		
		//创建实时服务表
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE ").append("realtime_service_info").append(" (");
		sql.append("state").append(" INTEGER)");
		db.execSQL(sql.toString());
		
		//创建用户信息表
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE ").append("user_info").append(" (");
		// Rows inserted without an id get 0 instead of NULL.
		sql.append("id").append(" INTEGER DEFAULT 0, ");
		sql.append("mobile").append(" TEXT, ");
		sql.append("nickname").append(" TEXT, ");
		sql.append("portrait").append(" TEXT, ");
		sql.append("sex").append(" TEXT, ");
		sql.append("birth").append(" TEXT, ");
		sql.append("address").append(" TEXT, ");
		sql.append("company").append(" TEXT, ");
		sql.append("introduction").append(" TEXT, ");
		sql.append("drive_age").append(" INTEGER, ");
		sql.append("email").append(" TEXT, ");
		sql.append("qq").append(" TEXT, ");
		sql.append("wechat").append(" TEXT, ");
		sql.append("addrlat").append(" REAL, ");
		sql.append("addrlng").append(" REAL, ");
		sql.append("complat").append(" REAL, ");
		sql.append("complng").append(" REAL, ");
		sql.append("grade").append(" REAL)");
		db.execSQL(sql.toString());
		
		//创建 "省份" 信息表
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE ").append("province_info");
		sql.append(" (").append("short_name").append(" TEXT, ");
		sql.append(" ").append("name").append(" TEXT)");
		db.execSQL(sql.toString());
		
		//创建升级提醒表
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE ").append("upgrade_noremind");
		sql.append(" (").append("version").append(" TEXT)");
		db.execSQL(sql.toString());
		
		// Seeded once here. The upgrade path seeds it separately when it creates the table, so
		// each database gets the list once.
		initProvinceData(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each block adds what its version lacks. ADD COLUMN or CREATE TABLE on one that already
		// exists throws, and SQLiteOpenHelper then rolls the upgrade back.
		if(oldVersion < 2) {
			// Example: a file at version 1 runs this block and then the grade block below, and a
			// file at version 2 skips straight to adding grade.
			StringBuffer sql = new StringBuffer();
			
			//为消息表增加 frequency 和 sex 字段
			sql.append("ALTER TABLE ").append("notify_info");
			sql.append(" ADD COLUMN ").append("frequency");
			sql.append(" VARCHAR(20)");
			db.execSQL(sql.toString());
			
			sql.delete(0, sql.length());
			sql.append("ALTER TABLE ").append("notify_info");
			sql.append(" ADD COLUMN ").append("sex");
			sql.append(" VARCHAR(20)");
			db.execSQL(sql.toString());
			
			//为用户信息表增加“地址纬度”、“地址经度”、“公司纬度”、“公司经度”字段
			sql.delete(0, sql.length());
			sql.append("ALTER TABLE ").append("user_info");
			sql.append(" ADD COLUMN ").append("addrlat");
			sql.append(" REAL");
			db.execSQL(sql.toString());
			
			sql.delete(0, sql.length());
			sql.append("ALTER TABLE ").append("user_info");
			sql.append(" ADD COLUMN ").append("addrlng");
			sql.append(" REAL");
			db.execSQL(sql.toString());
			
			sql.delete(0, sql.length());
			sql.append("ALTER TABLE ").append("user_info");
			sql.append(" ADD COLUMN ").append("complat");
			sql.append(" REAL");
			db.execSQL(sql.toString());
			
			sql.delete(0, sql.length());
			sql.append("ALTER TABLE ").append("user_info");
			sql.append(" ADD COLUMN ").append("complng");
			sql.append(" REAL");
			db.execSQL(sql.toString());
			
			//为 location_info 表增加 “province” 字段
			sql.delete(0, sql.length());
			sql.append("ALTER TABLE ").append("location_info");
			sql.append(" ADD COLUMN ").append("province");
			sql.append(" TEXT");
			db.execSQL(sql.toString());
			
			//创建升级提醒表
			sql.delete(0, sql.length());
			sql.append("CREATE TABLE ").append("upgrade_noremind");
			sql.append(" (").append("version").append(" TEXT)");
			db.execSQL(sql.toString());
			
			
			//创建省份信息表
			sql.delete(0, sql.length());
			sql.append("CREATE TABLE ").append("province_info");
			sql.append(" (").append("short_name").append(" TEXT, ");
			sql.append(" ").append("name").append(" TEXT)");
			db.execSQL(sql.toString());
			
			// Fills the province table just created above. Without this, upgraded databases would
			// have an empty list while new ones have 31 rows.
			initProvinceData(db);
		}
		
		//为用户信息表增加“评分”字段
		if(oldVersion < 3) {
			db.execSQL("ALTER TABLE user_info ADD COLUMN grade REAL");
		}
	}
	
	/**
	 * Inserts 31 fixed rows, one execSQL each. province_info has no unique key, so a second call
	 * would duplicate every row. Names are stored exactly as written, including the trailing
	 * spaces in the 藏 row.
	 */
	private void initProvinceData(SQLiteDatabase db) {
		String sql = "insert into province_info (short_name, name) values ('京', '北京市')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('津', '天津市')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('沪', '上海市')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('渝', '重庆市')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('冀', '河北省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('豫', '河南省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('云', '云南省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('辽', '辽宁省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('黑', '黑龙江省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('湘', '湖南省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('皖', '安徽省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('鲁', '山东省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('新', '新疆维吾尔')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('苏', '江苏省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('浙', '浙江省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('赣', '江西省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('鄂', '湖北省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('桂', '广西壮族')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('甘', '甘肃省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('晋', '山西省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('蒙', '内蒙古')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('陕', '陕西省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('吉', '吉林省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('闽', '福建省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('贵', '贵州省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('粤', '广东省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('青', '青海省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('藏', '西藏  ')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('川', '四川省')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('宁', '宁夏回族')";
		db.execSQL(sql);
		sql = "insert into province_info (short_name, name) values ('琼', '海南省')";
		db.execSQL(sql);
	}

	/**
	 * Counts rows in sqlite_master whose type is table and whose name equals the trimmed argument.
	 * A null name returns false without touching the database. Any error is rethrown wrapped in
	 * PincheException, which must be unchecked since nothing is declared.
	 */
	protected boolean tabbleIsExist(String tableName){
		boolean result = false;
		if(tableName == null){
			return result;
		}
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			StringBuffer sb = new StringBuffer();
			// SQLite ignores case in table names, so Sqlite_master reads the same catalog as
			// sqlite_master.
			sb.append("select count(*) as c from Sqlite_master ");
			sb.append("where type ='table' and name =?");
			c = db.rawQuery(sb.toString(), new String[] {tableName.trim()});
			if(c.moveToNext()){
				int count = c.getInt(0);
				if(count>0){
					result = true;
				}
			}
		} catch (Exception e) {
			throw new PincheException(e);
		} finally {
			release(db, c);
		}
		return result;
	}
	
	/**
	 * Either argument may be null. Only the cursor is closed: the helper hands the same open
	 * database to every thread that calls it, so closing it here would break their calls.
	 */
	protected void release(SQLiteDatabase db, Cursor c) {
		if(c != null) c.close();
	}
}
