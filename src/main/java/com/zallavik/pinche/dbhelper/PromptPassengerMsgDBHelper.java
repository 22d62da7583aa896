package com.zallavik.pinche.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallavik.pinche.models.PromptNewMsgInfo;

/**
 * Class Name: PromptPassengerMsgDBHelper
 * 提示乘客新消息表-乘客端
 */
public class PromptPassengerMsgDBHelper extends PromptDBHelper<PromptNewMsgInfo> {
    /**
     * One shared instance, created on first call to getInstance.
     */
    private static PromptPassengerMsgDBHelper instance;
    private PromptPassengerMsgDBHelper() {
        // Set here so that the inherited saveData(column, content) writes to this table.
        TB_NAME = "remind_passenger_msg_info";
    }

    public static PromptPassengerMsgDBHelper getInstance() {
        if (null == instance) {
            instance = new PromptPassengerMsgDBHelper();
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param ringtoneUri 铃声
     * @param title       名称
     */
    @Override
    public void initData(String ringtoneUri, String title) {
        // Inserts a default row with every prompt on, including watch and demand, which only this
        // passenger table has. Repeated calls add more rows.
        SQLiteDatabase dbTemp = null;
        try {
            dbTemp = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("carpooling", 1);
            values.put("watch", 1);
            values.put("demand", 1);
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
     * 查询
     */
    @Override
    public PromptNewMsgInfo queryData() {
        // Stays null when no row exists yet or the query fails.
        PromptNewMsgInfo newMsg = null;
        Cursor cc = null;
        SQLiteDatabase dbTemp = null;
        try {
            dbTemp = getWritableDatabase();
            // Watch and demand come last, so indexes 0 to 4 match the driver helper; they are read
            // at 5 and 6.
            String[] params = new String[]{"carpooling", "ring", "ring_uri", "vibrate", "ring_title",
                    "watch", "demand"};
            cc = dbTemp.query(TB_NAME, params, null, null, null, null, null);
            if (cc != null && cc.moveToNext()) {
                newMsg = new PromptNewMsgInfo();
                newMsg.setCarpooling(cc.getInt(0));
                newMsg.setRing(cc.getInt(1));
                newMsg.setRingUri(cc.getString(2));
                newMsg.setVibrate(cc.getInt(3));
                newMsg.setRingTitle(cc.getString(4));
                newMsg.setWatch(cc.getInt(5));
                newMsg.setDemand(cc.getInt(6));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, cc);
        }
        return newMsg;
    }

    /**
     * 保存
     */
    public void saveData(PromptNewMsgInfo newMsg) {
        SQLiteDatabase dbTemp = null;
        try {
            dbTemp = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("carpooling", newMsg.getCarpooling());
            values.put("watch", newMsg.getWatch());
            values.put("demand", newMsg.getDemand());
            values.put("ring", newMsg.getRing());
            values.put("ring_uri", newMsg.getRingUri());
            values.put("vibrate", newMsg.getVibrate());
            values.put("ring_title", newMsg.getRingTitle());
            // Updates every row in the table; if initData has not run, nothing is saved.
            dbTemp.update(TB_NAME, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, null);
        }
    }
}
