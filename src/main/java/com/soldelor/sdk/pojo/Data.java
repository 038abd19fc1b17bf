/*
 * Mutable holder for service URLs such as delChatUrl, textMsgUrl, mediaMsgUrl and lBaseUrl, along
 * with identifiers and nested Consumer, Representative, SocketData and SdkUser objects. Each field
 * has a plain getter and setter with no checks. No field is derived from another, so a caller must
 * set each URL it later reads. The class does not implement Serializable.
 */
package com.soldelor.sdk.pojo;

import android.graphics.Picture;

public class Data {

	private String delChatUrl;

	private String repStatusUrl;

	private String cId;

	private String bizName;

	private String verification;

	private String fileId;

	private String lBaseUrl;

	private String textMsgUrl;

	private String mediaMsgUrl;

	/**
	 * Consumer resolves to the class of that name in this package, not
	 * java.util.function.Consumer, since no import names it.
	 */
	private Consumer consumer;

	private Representative representative;

	private String toUserId;

	private SocketData socketData;

	/**
	 * Package-private, unlike the other fields, so code in com.soldelor.sdk.pojo can read it without
	 * the getter.
	 */
	String mediaBaseUrl;

	/**
	 * android.graphics.Picture holds recorded drawing commands, not an image file or URL.
	 */
	private Picture picture;

	private SdkUser sdkUser;

	/**
	 * bId is a long that reads 0 until set, while Biz keeps its bId as a String, so moving a value
	 * between them needs parsing or formatting.
	 */
	private long bId;

	public String getRepStatusUrl() {
		return repStatusUrl;
	}

	public void setRepStatusUrl(String repStatusUrl) {
		this.repStatusUrl = repStatusUrl;
	}

	public String getDelChatUrl() {
		return delChatUrl;
	}

	public void setDelChatUrl(String delChatUrl) {
		this.delChatUrl = delChatUrl;
	}

	public String getTextMsgUrl() {
		return textMsgUrl;
	}

	public void setTextMsgUrl(String textMsgUrl) {
		this.textMsgUrl = textMsgUrl;
	}

	public String getMediaMsgUrl() {
		return mediaMsgUrl;
	}

	public void setMediaMsgUrl(String mediaMsgUrl) {
		this.mediaMsgUrl = mediaMsgUrl;
	}

	public String getMediaBaseUrl() {
		return mediaBaseUrl;
	}

	public void setMediaBaseUrl(String mediaBaseUrl) {
		this.mediaBaseUrl = mediaBaseUrl;
	}

	public String getlBaseUrl() {
		return lBaseUrl;
	}

	public void setlBaseUrl(String lBaseUrl) {
		this.lBaseUrl = lBaseUrl;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getBizName() {
		return bizName;
	}

	public void setBizName(String bizName) {
		this.bizName = bizName;
	}

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public Consumer getConsumer() {
		return consumer;
	}

	public void setConsumer(Consumer consumer) {
		this.consumer = consumer;
	}

	public SocketData getSocketData() {
		return socketData;
	}

	public void setSocketData(SocketData socketData) {
		this.socketData = socketData;
	}

	public Representative getRepresentative() {
		return representative;
	}

	public void setRepresentative(Representative representative) {
		this.representative = representative;
	}

	public Picture getPicture() {
		return picture;
	}

	public void setPicture(Picture picture) {
		this.picture = picture;
	}

	public String getVerification() {
		return verification;
	}

	public void setVerification(String verification) {
		this.verification = verification;
	}

	public SdkUser getSdkUser() {
		return sdkUser;
	}

	public void setSdkUser(SdkUser sdkUser) {
		this.sdkUser = sdkUser;
	}

	public long getbId() {
		return bId;
	}

	public void setbId(long bId) {
		this.bId = bId;
	}

}
