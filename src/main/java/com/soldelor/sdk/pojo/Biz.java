/*
 * Serializable record of four String fields, bId, n, bimg and mBUrl, each read and written through
 * a plain getter and setter with no checks; every field is null until set.
 */
package com.soldelor.sdk.pojo;

import java.io.Serializable;

public class Biz implements Serializable{

	private String bId;
	private String n;
	private String bimg;
	private String mBUrl;
	
	public String getbId() {
		return bId;
	}
	public void setbId(String bId) {
		this.bId = bId;
	}
	public String getN() {
		return n;
	}
	public void setN(String n) {
		this.n = n;
	}
	public String getBimg() {
		return bimg;
	}
	public void setBimg(String bimg) {
		this.bimg = bimg;
	}
	public String getmBUrl() {
		return mBUrl;
	}
	public void setmBUrl(String mBUrl) {
		this.mBUrl = mBUrl;
	}
	
	
	
}
