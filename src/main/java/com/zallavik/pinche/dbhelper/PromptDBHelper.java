package com.zallavik.pinche.dbhelper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Class Name: PromptDBHelper
 */
public abstract class PromptDBHelper<E> extends DBHelper {
    /**
     * Each subclass assigns this in its constructor; saveData uses it as the table name.
     */
    protected String TB_NAME; // 表名

    /**
     * 初始化提示设置（默认情况）
     *
     * @param ringtoneUri 铃声
     * @param title       名称
     */
    public abstract void initData(String ringtoneUri, String title);

    /**
     * 查询提示设置信息
     *
     * @return E
     */
    public abstract E queryData();


    /**
     * 保存设置
     *
     * @param column  需保存的字段
     * @param content 保存的信息
     */
    public void saveData(String column, String content) {
        // The column name is used as given, and every row of TB_NAME is updated, because no where
        // clause is passed.
        SQLiteDatabase dbTemp = null;
        try {
            dbTemp = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(column, content);
            dbTemp.update(TB_NAME, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, null);
        }
    }
}
