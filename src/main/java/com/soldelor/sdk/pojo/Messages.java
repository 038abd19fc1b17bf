/*
 * Mutable holder of twelve string fields, each with a plain getter and setter that store and
 * return the value unchanged, with no validation, defaults or conversion, so any field reads null
 * until its setter runs. Unlike Sender and Receiver it does not implement Serializable, so Java
 * object serialization rejects it as it stands.
 */
package com.soldelor.sdk.pojo;

public class Messages {
    private String messageType;
    private String userId;
    /**
     * Held exactly as given and returned the same way by getAuthToken; nothing here masks or
     * clears it.
     */
    private String authToken;
    private String deviceUniqueId;
    /**
     * This and lastGId are kept as strings, so nothing here orders or compares them; any numeric
     * meaning is left to the caller.
     */
    private String lastMsgId;
    private String lastGId;
    private String deviceName;
    private String deviceMan;
    private String deviceType;
    private String pushIdentifier;
    private String version;
    private String ltBuddyTs;

    public String getLtBuddyTs() {
        return ltBuddyTs;
    }

    public void setLtBuddyTs(String ltBuddyTs) {
        this.ltBuddyTs = ltBuddyTs;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeviceMan() {
        return deviceMan;
    }

    public void setDeviceMan(String deviceMan) {
        this.deviceMan = deviceMan;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLastGId() {
        return lastGId;
    }

    public void setLastGId(String lastGId) {
        this.lastGId = lastGId;
    }

    /**
     * The value arrives under the parameter name deviceId but is stored in deviceUniqueId, the
     * field that getDeviceUniqueId returns further down.
     */
    public void setDeviceUniqueId(String deviceId) {
        this.deviceUniqueId=deviceId;
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public String getPushIdentifier() {
        return pushIdentifier;
    }

    public void setPushIdentifier(String pushIdentifier) {
        this.pushIdentifier = pushIdentifier;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
