package com.jalribex.teethcare.javabeans;

import java.util.Calendar;

/**
 * One brushing session as stored in the BrushingRecord table. Aggregate queries reuse it, with
 * totalTime and percent holding averages and count the number of sessions.
 */
public class BrushingRecord {

    private int id;
    private String uid;
    /**
     * This is null until set.
     */
    private Calendar startTime;
    /**
     * Duration in seconds.
     */
    private int totalTime;
    /**
     * One bit per finished part of each area, as sent by the device.
     */
    private int area1;
    /**
     * area2 to area6 hold the same per-part bits as area1, one field per area.
     */
    private int area2;
    private int area3;
    private int area4;
    private int area5;
    private int area6;
    private int percent;
    /**
     * 0 for a real-time session with area data, 1 for a duration-only record.
     */
    private int type;
    private int surfaceCount;
    /**
     * This is 0 unless a query sets it. In aggregate rows it is the number of sessions averaged.
     */
    private int count;

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    /**
     * The value is in seconds, for example 120 for a two-minute session. In aggregate rows it is
     * the average.
     */
    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getArea1() {
        return area1;
    }

    public void setArea1(int area1) {
        this.area1 = area1;
    }

    public int getArea2() {
        return area2;
    }

    public void setArea2(int area2) {
        this.area2 = area2;
    }

    public int getArea3() {
        return area3;
    }

    public void setArea3(int area3) {
        this.area3 = area3;
    }

    public int getArea4() {
        return area4;
    }

    public void setArea4(int area4) {
        this.area4 = area4;
    }

    public int getArea5() {
        return area5;
    }

    public void setArea5(int area5) {
        this.area5 = area5;
    }

    public int getArea6() {
        return area6;
    }

    public void setArea6(int area6) {
        this.area6 = area6;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * In aggregate rows this is an average.
     */
    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSurfaceCount() {
        return surfaceCount;
    }

    public void setSurfaceCount(int surfaceCount) {
        this.surfaceCount = surfaceCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
