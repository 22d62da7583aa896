/*
 * Keeps one profile row in the user_info table. insertUser replaces whatever is there,
 * queryUserInfo maps the first row back into a UserInfo, and the two updateSpecifiedColumnInfo
 * overloads and updateIdByMobile change columns of the rows matched by id or by mobile. Every
 * method opens the database through the inherited getWritableDatabase and hands it (and the
 * cursor, if any) to the inherited release in a finally block. Exceptions are printed, not thrown.
 * Callers can only reach the class through getInstance, since the constructor is private.
 */
package com.zallavik.pinche.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallavik.pinche.models.UserInfo;

public class UserInfoDBHelper extends DBHelper {
	
	private UserInfoDBHelper() {
	}
	
	private static UserInfoDBHelper instance;
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static UserInfoDBHelper getInstance() {
		if (instance == null) {
			instance = new UserInfoDBHelper();
		}
		return instance;
	}
	
	/*
	 * 插入＆更新用戶本人资料，先删除再插入
	 */
	public void insertUser(UserInfo info) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			StringBuffer sql = new StringBuffer();
			// Every row is cleared before the insert, so after a successful call the table holds
			// exactly this one record.
			sql.append("delete from ");
			sql.append("user_info");
			db.execSQL(sql.toString());
			ContentValues values = new ContentValues();
			/*
			 * id, mobile, nickname, portrait, sex, birth, address, company,
			 * introduction, email, wechat, qq, drive_age
			 */
			values.put("id", info.getUserId());
			values.put("mobile", info.getMobile());
			values.put("nickname", info.getNickname());
			values.put("portrait", info.getPortrait());
			values.put("sex", info.getSex());
			values.put("birth", info.getBirth());
			values.put("address", info.getAddress());
			values.put("company", info.getCompany());
			values.put("introduction",
					info.getIntroduction());
			values.put("email", info.getEmail());
			values.put("wechat", info.getWechat());
			values.put("qq", info.getQq());
			values.put("drive_age", info.getDriveAge());
			
			// These five columns are not in the column list above, but they are written as well,
			// and queryUserInfo reads them back by index 13 to 17.
			values.put("addrlat", info.getAddrlat());
			values.put("addrlng", info.getAddrlng());
			values.put("complat", info.getComplat());
			values.put("complng", info.getComplng());
			values.put("grade", info.getGrade());
			
			db.insert("user_info", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, null);
		}
	}
	
	/*
	 * 獲取用戶本人 資料
	 */
	public UserInfo queryUserInfo() {
		SQLiteDatabase db = null;
		Cursor c = null;
		UserInfo info = null;
		try {
			db = getWritableDatabase();
			// The column order here differs from insertUser, with drive_age before email. The
			// indexes read below follow this array, so the two must change together.
			String colums[] = { "id", "mobile",
					"nickname", "portrait",
					"sex", "birth", "address",
					"company", "introduction",
					"drive_age", "email",
					"wechat", "qq", 
					"addrlat", "addrlng", 
					"complat", "complng", "grade"};
			c = db.query("user_info", colums, null, null, null,
					null, null);

			if (c != null) {
				// Only the first row is read, and the break ignores any others. If the table is
				// empty, info stays null and null is returned.
				while (c.moveToNext()) {
					info = new UserInfo();
					// If reading one column fails, info is left partly filled, and that partial
					// object is still returned.
					try {
						info.setUserId(c.getInt(0));
						info.setMobile(c.getString(1));
						info.setNickname(c.getString(2));
						info.setPortrait(c.getString(3));
						info.setSex(c.getString(4));
						info.setBirth(c.getString(5));
						info.setAddress(c.getString(6));
						info.setCompany(c.getString(7));
						info.setIntroduction(c.getString(8));
						info.setDriveAge(c.getInt(9));
						info.setEmail(c.getString(10));
						info.setWechat(c.getString(11));
						info.setQq(c.getString(12));
						
						info.setAddrlat(c.getDouble(13));
						info.setAddrlng(c.getDouble(14));
						info.setComplat(c.getDouble(15));
						info.setComplng(c.getDouble(16));
						info.setGrade(c.getDouble(17));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, c);
		}
		return info;
	}
	
	/*
	 * 更新 用戶 指定欄位 資料
	 */
	public void updateSpecifiedColumnInfo(String columnType, String value, long userId) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			ContentValues values = new ContentValues();
			// columnType is used directly as the column name, and value is stored as text. For
			// example, ("nickname", "abc", 42) sets nickname to abc on the row whose id is 42.
			values.put(columnType, value);
			StringBuffer where = new StringBuffer();
			where.append("id").append(" = ?");
			// Rows whose id does not match are left as they are. If no row matches, nothing
			// changes and no error is reported.
			db.update("user_info", values, where.toString(), new String[]{String.valueOf(userId)});
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, null);
		}
	}
	
	public void updateSpecifiedColumnInfo(String columnType, String name, double lat, double lng, long userId) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(columnType, name);
			// Only the exact string address selects the addrlat/addrlng pair. Any other column
			// name, such as company, writes the coordinates to complat/complng. A null columnType
			// throws here, and that exception is only printed.
			if (columnType.equals("address")) {
				values.put("addrlat", lat);
				values.put("addrlng", lng);
			} else {
				values.put("complat", lat);
				values.put("complng", lng);
			}
			StringBuffer where = new StringBuffer();
			where.append("id").append(" = ?");
			db.update("user_info", values, where.toString(), new String[]{String.valueOf(userId)});
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, null);
		}
	}
	
	public void updateIdByMobile(long userId, String mobile) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			ContentValues values = new ContentValues();
			// Every row whose mobile equals the argument gets the new id. If no row has that
			// mobile, nothing changes.
			values.put("id", String.valueOf(userId));
			StringBuffer where = new StringBuffer();
			where.append("mobile").append(" = ?");
			db.update("user_info", values, where.toString(), new String[]{mobile});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, null);
		}
	}
}
