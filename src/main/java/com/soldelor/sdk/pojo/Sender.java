/*
 * Serializable holder of ten string fields, the eight that Receiver carries plus ls and bs, each
 * passed through a getter and setter unchanged with no checks. Setter parameter names differ from
 * the short field names, so setLs takes lastSeen and setBs takes blockStatus, while accessor names
 * follow the field names exactly, as in getmBUrl.
 */
package com.soldelor.sdk.pojo;

import java.io.Serializable;

public class Sender implements Serializable{
    private String id;
    private String n;
    private String un;
    private String uimg;
    private String urt;
    private String mBUrl;
    private String uas;
    /**
     * Filled through setLs, whose parameter is named lastSeen; it is stored as a string, so no
     * time parsing happens here.
     */
    private String ls;
    private String usm;
    private String bs;

    public String getN() {
        return n;
    }

    public void setN(String name) {
        this.n = name;
    }

    public String getLs() {
        return ls;
    }

    public void setLs(String lastSeen) {
        this.ls = lastSeen;
    }

    public String getBs() {
        return bs;
    }

    public void setBs(String blockStatus) {
        this.bs = blockStatus;
    }

    public String getmBUrl() {
        return mBUrl;
    }

    public void setmBUrl(String baseUrl) {
        this.mBUrl = baseUrl;
    }

    public String getId() {
        return id;
    }

    public String getUn() {
        return un;

    }

    public void setUn(String userName) {
        this.un = userName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUimg() {
        return uimg;
    }

    public void setUimg(String userImage) {
        this.uimg = userImage;
    }

    public String getUrt() {
        return urt;
    }

    public void setUrt(String userRegTime) {
        this.urt = userRegTime;
    }

    public String getUas() {
        return uas;
    }

    public void setUas(String userAlias) {
        this.uas = userAlias;
    }

    public String getUsm() {
        return usm;
    }

    public void setUsm(String userStatusMessage) {
        this.usm = userStatusMessage;
    }
}
