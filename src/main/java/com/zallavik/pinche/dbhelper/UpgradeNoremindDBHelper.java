package com.zallavik.pinche.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UpgradeNoremindDBHelper extends DBHelper {
    /**
     * One shared instance, created on first call to getInstance.
     */
    private static UpgradeNoremindDBHelper instance;
    private UpgradeNoremindDBHelper() {}

    public static UpgradeNoremindDBHelper getInstance() {
        if (null == instance) {
            instance = new UpgradeNoremindDBHelper();
        }
        return instance;
    }

    /**
     * 保存已选择不再提示的版本号
     */
    public void save(String version) {
        // Clears the table before inserting, so at most one version is kept. If the insert fails
        // after the delete, the table is left empty and getVersion returns null.
        SQLiteDatabase dbTemp = null;
        try {
            dbTemp = getWritableDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append("delete from ").append("upgrade_noremind");
            dbTemp.execSQL(sql.toString());

            ContentValues values = new ContentValues();
            values.put("version", version);
            dbTemp.insert("upgrade_noremind", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, null);
        }
    }

    /**
     * 读取已选择不再提示的版本号
     *
     * @return String
     */
    public String getVersion() {
        // Stays null when no version has been saved or the query fails.
        String version = null;
        Cursor cc = null;
        SQLiteDatabase dbTemp = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("select ").append("version");
            sql.append(" from ").append("upgrade_noremind");
            dbTemp = getWritableDatabase();
            cc = dbTemp.rawQuery(sql.toString(), null);
            if (cc != null && cc.moveToNext()) {
                version = cc.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, cc);
        }
        return version;
    }
}
