/*
 * Keeps the session cookie and user role in the cookie_info table through one lazily created
 * shared instance. saveCookie adds a row and saveRole then writes the role into every existing
 * row, so a role is only stored after a cookie row exists. The getters read the first row the
 * query yields and return null when the table is empty or the read fails. Errors are printed, not
 * thrown.
 */
package com.zallavik.pinche.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CookieDBHelper extends DBHelper{
	private static CookieDBHelper instance;
	
	private CookieDBHelper() {}
	
	public static CookieDBHelper getInstance() {
		if(instance == null) {
			instance = new CookieDBHelper();
		}
		return instance;
	}
	
	public void saveCookie(String cookie) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("cookie", cookie);
			// Each call adds another row without clearing old ones. Call deleteCookie first if
			// only one cookie should remain.
			db.insert("cookie_info", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, null);
		}
	}
	
	public void saveRole(String role) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("role", role);
			// With a null where clause every row is updated. On an empty table nothing is changed
			// and the role is lost.
			db.update("cookie_info", values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, null);
		}
	}
	
	public String getCookie() {
		String cookie = null;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select ").append("cookie").append(" from ");
			sql.append("cookie_info");
			db = getWritableDatabase();
			c = db.rawQuery(sql.toString(), null);
			// The break stops after one row, so with several rows only the first one returned
			// counts.
			while(c != null && c.moveToNext()) {
				cookie = c.getString(0);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, c);
		}
		return cookie;
	}
	
	public String getRole() {
		String role = null;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select ").append("role").append(" from ");
			sql.append("cookie_info");
			db = getWritableDatabase();
			c = db.rawQuery(sql.toString(), null);
			while(c != null && c.moveToNext()) {
				role = c.getString(0);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, c);
		}
		return role;
	}
	
	/**
	 * Clears the role too, because it lives in the same rows as the cookie.
	 */
	public void deleteCookie() {
		SQLiteDatabase db = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("delete from ").append("cookie_info");
			db = getWritableDatabase();
			db.execSQL(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, null);
		}
	}
}
