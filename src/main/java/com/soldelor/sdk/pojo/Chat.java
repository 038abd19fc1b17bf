/*
 * Mutable Serializable record for one chat entry. It has String fields such as cmi, cId and sType,
 * nested Sender, Receiver and Biz objects, and lists of Media and of strings. Accessors only store
 * and return values, with no checks or copying; ChatDbConnector's addMedia and
 * addRecentConverstion take a whole Chat. Writing a Chat with Java serialization also writes each
 * non-null nested object, whose class must be Serializable, as Biz and Media are.
 */
package com.soldelor.sdk.pojo;

import java.io.Serializable;
import java.util.List;

public class Chat implements Serializable {

	private String sType;

	private Sender s;

	private String cmi;

	private String cId;

	private String t;

	private String oId;

	private Receiver r;

	private String id;

	private String rs;

	private String bizOwnerId;

	/**
	 * setMel keeps the caller's list itself, so later changes to that list show through getMel. A
	 * null list stays null rather than empty.
	 */
	private List<Media> mel;

	private String ty;

	private String mInfo;

	private String son;

	private String tid;

	/**
	 * cpn works the same way: the stored List reference is shared, not copied.
	 */
	private List<String> cpn;

	private Biz biz;

	private String endUserName;

	public String getmBUrl() {
		return mBUrl;
	}

	public void setmBUrl(String mBUrl) {
		this.mBUrl = mBUrl;
	}

	private String mBUrl;

	public List<String> getCpn() {
		return cpn;
	}

	public void setCpn(List<String> cpn) {
		this.cpn = cpn;
	}

	public List<Media> getMel() {
		return mel;
	}

	public void setMel(List<Media> mel) {
		this.mel = mel;
	}

	public String getmInfo() {
		return mInfo;
	}

	public void setmInfo(String mInfo) {
		this.mInfo = mInfo;
	}

	public Biz getBiz() {
		return biz;
	}

	public void setBiz(Biz biz) {
		this.biz = biz;
	}

	public String getsType() {
		return sType;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}

	public String getEndUserName() {
		return endUserName;
	}

	public void setEndUserName(String endUserName) {
		this.endUserName = endUserName;
	}

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getoId() {
		return oId;
	}

	public void setoId(String oId) {
		this.oId = oId;
	}

	public String getBizOwnerId() {
		return bizOwnerId;
	}

	public void setBizOwnerId(String bizOwnerId) {
		this.bizOwnerId = bizOwnerId;
	}

	public String getRs() {
		return rs;
	}

	public void setRs(String rs) {
		this.rs = rs;
	}

	public String getCmi() {
		return cmi;
	}

	public void setCmi(String cmi) {
		this.cmi = cmi;
	}

	public Receiver getR() {
		return r;
	}

	public void setR(Receiver r) {
		this.r = r;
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

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public Sender getS() {
		return s;
	}

	public void setS(Sender s) {
		this.s = s;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getSon() {
		return son;
	}

	public void setSon(String son) {
		this.son = son;
	}

}
