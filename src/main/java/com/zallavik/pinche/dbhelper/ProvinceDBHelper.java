package com.zallavik.pinche.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Class Name: ProvinceDBHelper
 */
public class ProvinceDBHelper extends DBHelper {
    /**
     * One shared instance, created on first call to getInstance.
     */
    private static ProvinceDBHelper instance;
    private ProvinceDBHelper() {}

    public static ProvinceDBHelper getInstance() {
        if (null == instance) {
            instance = new ProvinceDBHelper();
        }
        return instance;
    }

    /**
     * 根据省市名称查询省份简写
     *
     * @param name  省/市名称
     * @return String 简写
     */
    public String getShortname(String name) {
        // Returns null when no row matches the name or the query fails. The name is bound as a
        // parameter, so only an exact match is found.
        String shortname = null;
        Cursor cc = null;
        SQLiteDatabase dbTemp = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("select ").append("short_name");
            sql.append(" from ").append("province_info");
            sql.append(" where ").append("name").append(" = ?");
            dbTemp = getWritableDatabase();
            cc = dbTemp.rawQuery(sql.toString(), new String[]{name});
            if (cc != null && cc.moveToNext()) {
                shortname = cc.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, cc);
        }
        return shortname;
    }
}
