/*
 * Serializable record for one media item, with String fields such as mUrl, lPath, mBUrl and
 * caption plus an int status. Accessors store and return values unchanged, and Chat carries a list
 * of these.
 */
package com.soldelor.sdk.pojo;

import java.io.Serializable;

public class Media implements Serializable {

	private String d;

	private String mt;

	private String fe;

	private String mUrl;

	private String ty;

	/**
	 * lPath and mUrl are independent fields; setting one does not fill in the other.
	 */
	private String lPath;

	private String id;

	private String s;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	private String caption;

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getmBUrl() {
		return mBUrl;
	}

	public void setmBUrl(String mBUrl) {
		this.mBUrl = mBUrl;
	}

	/**
	 * status is an int, so it reads 0 until set, while every String field reads null.
	 */
	private int status;
	private String mBUrl;

	public String getFe() {
		return fe;
	}

	public void setFe(String fe) {
		this.fe = fe;
	}

	public String getlPath() {
		return lPath;
	}

	public void setlPath(String lPath) {
		this.lPath = lPath;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTy() {
		return ty;
	}

	public void setTy(String ty) {
		this.ty = ty;
	}

	public String getMt() {
		return mt;
	}

	public void setMt(String mt) {
		this.mt = mt;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

}
