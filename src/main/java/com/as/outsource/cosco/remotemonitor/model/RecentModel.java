/*
 * Plain serializable holder with two display strings and their getters and setters.
 */
package com.as.outsource.cosco.remotemonitor.model;

import java.io.Serializable;

/**
 * One watched camera in the recent list: "parent camera" and when viewing started.
 */
public class RecentModel implements Serializable {

    /**
     * A fixed version id keeps serialized copies readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String cameraInfo;
    private String timeInfo;

    public String getCameraInfo() {
        return cameraInfo;
    }

    public void setCameraInfo(String cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public String getTimeInfo() {
        return timeInfo;
    }

    public void setTimeInfo(String timeInfo) {
        this.timeInfo = timeInfo;
    }
}
