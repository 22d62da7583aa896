package com.zallavik.pinche.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Class Name: RealtimeServiceSetDBHelper
 * 实时顺风车提醒
 */
public class RealtimeServiceSetDBHelper extends DBHelper {
    /**
     * One shared instance, created on first call to getInstance.
     */
    private static RealtimeServiceSetDBHelper instance;
    private RealtimeServiceSetDBHelper() {}

    public static RealtimeServiceSetDBHelper getInstance() {
        if (null == instance) {
            instance = new RealtimeServiceSetDBHelper();
        }
        return instance;
    }

    /**
     * 第一次默认存储 （关闭）
     */
    public void initData() {
        // Seeds the row that saveData later updates; saveData never inserts, so without this row
        // no state is ever stored.
        SQLiteDatabase dbTemp = null;
        try {
            dbTemp = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("state", 0);// 0:关闭；1:打开
            dbTemp.insert("realtime_service_info", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, null);
        }
    }

    /**
     * 保存实时顺风车状态
     *
     * @param state 0:关闭；1:打开
     */
    public void saveData(int state) {
        SQLiteDatabase dbTemp = null;
        try {
            dbTemp = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("state", state);
            // No where clause, so every row in the table takes the new state.
            dbTemp.update("realtime_service_info", values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, null);
        }
    }

    /**
     * 读取实时顺风车状态
     */
    public int queryState() {
        // -1 means no row exists or the query failed, which is distinct from 0 (off) and 1 (on).
        int realtime = -1;
        Cursor cc = null;
        SQLiteDatabase dbTemp = null;
        try {
            dbTemp = getWritableDatabase();
            String[] params = new String[]{ "state" };
            cc = dbTemp.query("realtime_service_info", params, null, null, null, null, null);
            if (cc != null && cc.moveToNext()) {
                realtime = cc.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, cc);
        }
        return realtime;
    }
}
