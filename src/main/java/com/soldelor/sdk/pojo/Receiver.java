/*
 * Serializable holder of eight string fields under short names, each read and written through a
 * getter and setter that pass the value through unchanged. The setters' parameter names differ
 * from the fields they fill, while each accessor name follows its field name exactly, as getmBUrl
 * does for mBUrl.
 */
package com.soldelor.sdk.pojo;

import java.io.Serializable;

public class Receiver implements Serializable{
    /**
     * No serialVersionUID is declared, so the JVM computes one from the class's shape.
     */
    private String id;
    private String uimg;
    private String urt;
    private String un;
    private String n;
    private String mBUrl;
    private String uas;
    private String usm;

    public String getN() {
        return n;
    }

    public void setN(String name) {
        this.n = name;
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
