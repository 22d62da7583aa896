package com.zallavik.pinche.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallavik.pinche.models.PromptCarpoolingInfo;

/**
 * Class Name: PromptCarpoolingDBHelper
 * 提示拼车设置
 */
public class PromptCarpoolingDBHelper extends PromptDBHelper<PromptCarpoolingInfo> {
    /**
     * One shared instance, created on first call to getInstance.
     */
    private static PromptCarpoolingDBHelper instance;
    private PromptCarpoolingDBHelper() {
        // Set here so that the inherited saveData(column, content) writes to this table.
        TB_NAME = "remind_carpooling_info";
    }

    public static PromptCarpoolingDBHelper getInstance() {
        if (null == instance) {
            instance = new PromptCarpoolingDBHelper();
        }
        return instance;
    }

    /**
     * 初始化拼车提示设置（默认）
     *
     * @param ringtoneUri 铃声
     * @param title       名称
     */
    @Override
    public void initData(String ringtoneUri, String title) {
        // Inserts a default row with prompting, ring and vibrate all on. Each call adds another
        // row; queryData reads only the first row, and saveData updates all of them.
        SQLiteDatabase dbTemp = null;
        try {
            dbTemp = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("carpooling_prompt", 1);
            values.put("ring", 1);
            values.put("ring_uri", ringtoneUri);
            values.put("vibrate", 1);
            values.put("ring_title", title);
            dbTemp.insert(TB_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, null);
        }
    }

    /**
     * 读取拼车提示设置
     */
    @Override
    public PromptCarpoolingInfo queryData() {
        // Stays null when no row exists yet (initData not run) or the query fails.
        PromptCarpoolingInfo prompts = null;
        Cursor cc = null;
        SQLiteDatabase dbTemp = null;
        try {
            dbTemp = getWritableDatabase();
            // This order fixes the indexes 0 to 4 read below.
            String[] params = new String[]{ "carpooling_prompt", "ring", "ring_uri", "vibrate", "ring_title" };
            cc = dbTemp.query(TB_NAME, params, null, null, null, null, null);
            if (cc != null && cc.moveToNext()) {
                prompts = new PromptCarpoolingInfo();
                prompts.setCarpoolingPrompt(cc.getInt(0));
                prompts.setRing(cc.getInt(1));
                prompts.setRingUri(cc.getString(2));
                prompts.setVibrate(cc.getInt(3));
                prompts.setRingTitle(cc.getString(4));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, cc);
        }
        return prompts;
    }

    /**
     * 保存拼车提示设置
     */
    public void saveData(PromptCarpoolingInfo prompts) {
        SQLiteDatabase dbTemp = null;
        try {
            dbTemp = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("carpooling_prompt", prompts.getCarpoolingPrompt());
            values.put("ring", prompts.getRing());
            values.put("ring_uri", prompts.getRingUri());
            values.put("vibrate", prompts.getVibrate());
            values.put("ring_title", prompts.getRingTitle());
            // A null where clause updates every row in the table; if the table is empty, nothing
            // is saved.
            dbTemp.update(TB_NAME, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, null);
        }
    }
}
