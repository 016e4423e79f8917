/*
 * Holds one device connection record: a nullable Long id, a device identifier string, and start
 * and end connect times stored as primitive longs. It has public fields with plain getters and
 * setters, except that getDeviceID never returns null.
 */
package com.robot.td.minirobot.model.db.bean;

public class DeviceConnectBean {

    public Long id;

    public String deviceID;

    public long startConnectTime;

    public long endConnectTime;

    public DeviceConnectBean(Long id, String deviceID, long startConnectTime,
                             long endConnectTime) {
        this.id = id;
        this.deviceID = deviceID;
        this.startConnectTime = startConnectTime;
        this.endConnectTime = endConnectTime;
    }


    public DeviceConnectBean() {
    }


    /**
     * A null identifier is replaced by the empty string and stored back into the field, so direct
     * reads of deviceID after the first call also see the empty string.
     */
    public String getDeviceID() {
        if (deviceID == null){
            deviceID = "";
        }
        return deviceID;
    }

    public long getEndConnectTime() {
        return endConnectTime;
    }

    public Long getId() {
        return id;
    }

    public long getStartConnectTime() {
        return startConnectTime;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setEndConnectTime(long endConnectTime) {
        this.endConnectTime = endConnectTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStartConnectTime(long startConnectTime) {
        this.startConnectTime = startConnectTime;
    }
}
