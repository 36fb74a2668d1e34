/*
 * Gson-mapped holder for a user's duration allowances. Its SerializedName annotations bind
 * snake_case JSON keys to seven fields, and the getters and setters pass values through unchanged.
 * The fields carry no @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation would
 * skip all of them.
 */
package com.as.outsource.cosco.remotemonitor.http;

import com.google.gson.annotations.SerializedName;

/**
 * Keys absent from the JSON leave the int fields at 0 and registerSource at null, because Gson
 * assigns only the keys it finds.
 */
public class CoscoUserInfo {

    // 月度时长类型
    @SerializedName("month_duration_type")
    private int monthDurationType;

    // 月度时长
    @SerializedName("month_duration")
    private int monthDuration;

    // 单次时长类型
    @SerializedName("single_duration_type")
    private int singleDurationType;

    // 单次时长
    @SerializedName("single_duration")
    private int singleDuration;

    // 已用时长
    @SerializedName("used_duration")
    private int usedDuration;

    // 剩余时长
    @SerializedName("remaining_duration")
    private int remainingDuration;

    // 注册来源
    @SerializedName("register_source")
    private String registerSource;

    public int getMonthDuration() {
        return monthDuration;
    }

    public int getMonthDurationType() {
        return monthDurationType;
    }

    /**
     * May be null when the response omits register_source.
     */
    public String getRegisterSource() {
        return registerSource;
    }

    /**
     * Returned as received; nothing here checks it against monthDuration minus usedDuration, so
     * 600 and 200 need not give 400.
     */
    public int getRemainingDuration() {
        return remainingDuration;
    }

    public int getSingleDuration() {
        return singleDuration;
    }

    public int getSingleDurationType() {
        return singleDurationType;
    }

    public int getUsedDuration() {
        return usedDuration;
    }

    /**
     * Setters change only this in-memory copy and do no range check, so negative values are stored
     * as given.
     */
    public void setMonthDuration(int monthDuration) {
        this.monthDuration = monthDuration;
    }

    public void setMonthDurationType(int monthDurationType) {
        this.monthDurationType = monthDurationType;
    }

    public void setRegisterSource(String registerSource) {
        this.registerSource = registerSource;
    }

    public void setRemainingDuration(int remainingDuration) {
        this.remainingDuration = remainingDuration;
    }

    public void setSingleDuration(int singleDuration) {
        this.singleDuration = singleDuration;
    }

    public void setSingleDurationType(int singleDurationType) {
        this.singleDurationType = singleDurationType;
    }

    public void setUsedDuration(int usedDuration) {
        this.usedDuration = usedDuration;
    }

    @Override
    public String toString() {
        // registerSource is wrapped in quotes, so a null value prints as registerSource='null'.
        return "CoscoUserInfo{" +
                "monthDurationType=" + monthDurationType +
                ", monthDuration=" + monthDuration +
                ", singleDurationType=" + singleDurationType +
                ", singleDuration=" + singleDuration +
                ", usedDuration=" + usedDuration +
                ", remainingDuration=" + remainingDuration +
                ", registerSource='" + registerSource + '\'' +
                '}';
    }
}
