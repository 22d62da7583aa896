package com.zallavik.pinche.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.models.NotifyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Name: NotifyDBHelper
 */
public class NotifyDBHelper extends DBHelper {
    /**
     * One shared instance, created on first call to getInstance; the private constructor forces
     * every caller through getInstance.
     */
    private static NotifyDBHelper instance;
    private NotifyDBHelper() {}

    public static NotifyDBHelper getInstance() {
        if (null == instance) {
            instance = new NotifyDBHelper();
        }
        return instance;
    }

    /**
     * 插入通知
     *
     * @param notify  通知信息
     */
    public void insert(NotifyInfo notify) {
        // Errors are printed and swallowed, so the caller cannot tell whether the row was stored.
        SQLiteDatabase dbTemp = null;
        try {
            dbTemp = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("notify", notify.getNotify());//通知编号
            // Type 1 marks a driver notification; query and countUnreadMsg treat every other value
            // as a passenger notification.
            values.put("type", notify.getType());//车主为1，其他为乘客
            values.put("line", notify.getLine());//线路编号
            values.put("requirement", notify.getRequirement());//需求编号
            values.put("passenger", notify.getPassenger());//乘客编号
            values.put("status", notify.getStatus());
            values.put("starttime", notify.getStarttime());//出发时间
            values.put("reason", notify.getReason());//取消原因
            values.put("nickname", notify.getNickname());//昵称
            values.put("portrait", notify.getPortrait());//头像
            values.put("start", notify.getStart());//起点
            values.put("end", notify.getEnd());//终点
            // Every inserted notification starts unread and is counted by countUnreadMsg until
            // setReaded runs.
            values.put("read", 0);//是否已读
            values.put("time", notify.getTime());//最新通知时间
            values.put("frequency", notify.getFrequency());//是否固定
            values.put("sex", notify.getSex());
            dbTemp.insert("notify_info", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A null cursor is passed because insert opens none; the database is released even
            // when the insert throws.
            release(dbTemp, null);
        }
    }

    /**
     * 将新到消息记录置为已读
     */
    public void setReaded() {
        // Marks every unread row as read whatever its type, so the driver and passenger unread
        // counts are both cleared.
        SQLiteDatabase dbTemp = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("update ").append("notify_info");
            sql.append(" set ").append("read").append(" = 1");
            sql.append(" where ").append("read").append(" = 0");
            dbTemp = getWritableDatabase();
            dbTemp.execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, null);
        }
    }

    /**
     * 根据ID更新固定班次
     *
     * @param id         通知id
     * @param frequency  是否固定
     */
    public void updateFrequency(long id, String frequency) {
        SQLiteDatabase dbTemp = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("update ").append("notify_info");
            sql.append(" set ").append("frequency");
            sql.append(" = ?");
            sql.append(" where ").append("id");
            // The id is a long and is appended directly; only frequency is bound as a parameter.
            sql.append(" = ").append(id);
            dbTemp = getWritableDatabase();
            dbTemp.execSQL(sql.toString(), new Object[]{frequency});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, null);
        }
    }

    /**
     * 查询当前角色的通知信息
     *
     * @param start 起始位置编号
     * @param limit 限制条数
     */
    public List<NotifyInfo> query(int start, int limit){
        // Returns null if the query throws or no cursor comes back, and an empty list when no rows
        // match, so callers must handle both.
        List<NotifyInfo> notifies = null;
        Cursor cc = null;
        SQLiteDatabase dbTemp = null;
        try {
            StringBuffer sql = new StringBuffer("select ");
            sql.append("id").append(", ");
            sql.append("notify").append(", ");
            sql.append("type").append(", ");
            sql.append("line").append(", ");
            sql.append("requirement").append(", ");
            sql.append("passenger").append(", ");
            sql.append("status").append(", ");
            sql.append("starttime").append(", ");
            sql.append("reason").append(", ");
            sql.append("nickname").append(", ");
            sql.append("portrait").append(", ");
            sql.append("start").append(", ");
            sql.append("end").append(", ");
            sql.append("time").append(", ");
            sql.append("frequency").append(", ");
            sql.append("sex").append(" ");
            sql.append("from ").append("notify_info").append(" ");
            sql.append("where ").append("type");
            // This role filter must match the one in countUnreadMsg, or the list and the unread
            // count cover different rows.
            if ("driver".equals(PincheApp.role)) {
                sql.append(" = 1");
            } else {
                sql.append(" != 1");
            }
            sql.append(" order by ").append("id").append(" desc");
            // SQLite "limit offset, count": start is the number of rows skipped and limit the page
            // size. For example, start 20 and limit 10 return the 21st to 30th newest rows.
            sql.append(" limit ").append(start).append(" , ").append(limit);
            dbTemp = getWritableDatabase();
            cc = dbTemp.rawQuery(sql.toString(), null);
            if (cc != null) {
                notifies = new ArrayList<NotifyInfo>();
                NotifyInfo notify ;
                while (cc.moveToNext()) {
                    notify = new NotifyInfo();
                    // Indexes follow the select list above, so adding or reordering a column
                    // shifts every getter below. The read column is not selected, so these objects
                    // never carry read state.
                    notify.setId(cc.getLong(0));
                    notify.setNotify(cc.getLong(1));
                    notify.setType(cc.getInt(2));
                    notify.setLine(cc.getLong(3));
                    notify.setRequirement(cc.getLong(4));
                    notify.setPassenger(cc.getLong(5));
                    notify.setStatus(cc.getString(6));
                    notify.setStarttime(cc.getString(7));
                    notify.setReason(cc.getString(8));
                    notify.setNickname(cc.getString(9));
                    notify.setPortrait(cc.getString(10));
                    notify.setStart(cc.getString(11));
                    notify.setEnd(cc.getString(12));
                    notify.setTime(cc.getString(13));
                    notify.setFrequency(cc.getString(14));
                    notify.setSex(cc.getString(15));
                    notifies.add(notify);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, cc);
        }
        return notifies;
    }

    /**
     * 统计新的通知
     *
     * @return 返回未读通知个数
     */
    public int countUnreadMsg() {
        // Stays 0 when the query fails or returns no row.
        int nums = 0;
        Cursor cc = null;
        SQLiteDatabase dbTemp = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("select count(*) nums from ").append("notify_info");
            // Counts only unread rows that belong to the current role.
            sql.append(" where ").append("read").append(" = 0");
            sql.append(" and ").append("type");
            // 司机版
            if ("driver".equals(PincheApp.role)) {
                sql.append(" = 1");
            } else {// 乘客版
                sql.append(" != 1");
            }
            dbTemp = getWritableDatabase();
            cc = dbTemp.rawQuery(sql.toString(), null);
            if (cc != null && cc.moveToNext()) {
                nums = cc.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, cc);
        }
        return nums;
    }

    /**
     * 删除通知信息
     *
     * @param id  信息id
     */
    public void delete(long id) {
        // An id with no matching row deletes nothing and raises no error.
        SQLiteDatabase dbTemp = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("delete from ").append("notify_info");
            sql.append(" where ").append("id").append(" = ");
            sql.append(id);
            dbTemp = getWritableDatabase();
            dbTemp.execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, null);
        }
    }

    /**
     * 删除所有通知信息
     */
    public void deleteAll() {
        // Removes every notification of both roles, read or unread.
        SQLiteDatabase dbTemp = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("delete from ").append("notify_info");
            dbTemp = getWritableDatabase();
            dbTemp.execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(dbTemp, null);
        }
    }
}
