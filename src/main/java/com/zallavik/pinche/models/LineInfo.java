/*
 * Serializable value object that carries one line together with fields from several sources,
 * grouped by the banner comments: the line itself and its waypoints, the publishing user, a
 * recommend type, subscription settings, and a participant count with a position. It holds nothing
 * beyond plain getters and setters, so any field left unset keeps Java's default of 0, 0.0 or
 * null. toString prints a subset of the fields followed by one line per waypoint.
 */
package com.zallavik.pinche.models;

import java.io.Serializable;

public class LineInfo implements Serializable {
    /**
     * A fixed value, so serialized instances stay readable after compatible changes to the class.
     * Changing it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 7760869948998174529L;

    /************** lineInfo **************/
    private long lineId; // 搭乗线路ID
    private String lineType; // 搭乗线路类型
    private WaypointInfo[] waypoints; // 途径点
    private String starttime; // 出发时间
    private int seats; // 余席数
    /**
     * Stored apart from seats, and nothing in this class relates the two, so callers must set each
     * one.
     */
    private int originalSeats;
    private float cost; // 费用
    private String sexlimit; // 性别限制
    private String description; // 备注
    /**
     * Held as a double here, unlike the short grade in GradePeoplesInfo.
     */
    private double grade;
    private String portrait;
    private String status;
    /************** userinfo ****************/
    private long userId; // 用户ID
    private String mobile; // 手机号码
    private String nickname; // 昵称
    private String sex; //  性別
    private String publishTime;//发布时间
    /************** driverDemand ************/
    private String recommendType;
    /*************** subscribeCarpooling ***********/
    private String frequency;
    private String period;
    private String special;
    /*************** participantInfo **************/
    private int partic;
    /**
     * Set only through the setters, and neither coordinate appears in toString.
     */
    private double latitude;
    private double longitude;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getLineId() {
        return lineId;
    }

    public void setLineId(long lineId) {
        this.lineId = lineId;
    }

    public String getLineType() {
        return lineType;
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    /**
     * The array is returned and stored by reference, so changes made to it through either accessor
     * show up in this object.
     */
    public WaypointInfo[] getWaypoints() {
        return waypoints;
    }

    public void setWaypoints(WaypointInfo[] waypoints) {
        this.waypoints = waypoints;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public int getSeats() {
        return seats;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public int getOriginalSeats() {
        return originalSeats;
    }

    public void setOriginalSeats(int originalSeats) {
        this.originalSeats = originalSeats;
    }

    public float getCost() {
        return cost;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    public String getSexlimit() {
        return sexlimit;
    }

    public void setSexlimit(String sexlimit) {
        this.sexlimit = sexlimit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public double getGrade() {
        return grade;
    }

    public void setGrade(double grade) {
        this.grade = grade;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(String recommendType) {
        this.recommendType = recommendType;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getPartic() {
        return partic;
    }

    public void setPartic(int partic) {
        this.partic = partic;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }


    /**
     * Leaves out originalSeats, sex, publishTime, recommendType, frequency, special, partic and
     * the coordinates, so two objects can print the same text yet differ.
     */
    public String toString() {
        StringBuffer content = new StringBuffer();
        content.append("Line info is");

        content.append("  userId = ").append(userId);
        content.append("  mobile = ").append(mobile);
        content.append("  nickname = ").append(nickname);
        content.append("  grade = ").append(grade);
        content.append("  portrait = ").append(portrait);
        //lineInfo info
        content.append("  lineID = ").append(lineId);
        content.append("  lineType = ").append(lineType);
        content.append("  starttime = ").append(starttime);
        content.append("  seats = ").append(seats);
        content.append("  cost = ").append(cost);
        content.append("  sexlimit = ").append(sexlimit);
        content.append("  description = ").append(description);
        content.append("  status = ").append(status);
        content.append("  period = ").append(period);

        //waypoint info
        if (waypoints != null) {
            int len = waypoints.length;
            for (int i = 0; i < len; i++) {
                WaypointInfo waypoint = waypoints[i];
                content.append("\n");
                content.append(waypoint.toString());
            }
        }
        return content.toString();
    }


}
