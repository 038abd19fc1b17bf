/*
 * Mutable holder for one conversation's fields, read and written through plain getters and setters
 * with no checks. Unlike Chat and Media it is not Serializable, so it cannot go where a
 * Serializable is required, such as Intent.putExtra with a Serializable value.
 */
package com.soldelor.sdk.pojo;

public class ConversationVO {

	private String direction;

	private String baseUrl;

	private String bizPic;

	private String bizId;

	private String cId;

	private String ownerId;

	private String bizName;

	/**
	 * tStamp is a String, so comparing two values compares their text, which matches time order
	 * only if the format makes it so.
	 */
	private String tStamp;

	/**
	 * status and count are ints: they read 0 until set, so an unset value cannot be told from a
	 * real zero. The String fields read null until set.
	 */
	private int status;

	/**
	 * getPd returns the stored Product itself, so edits made through it change what this object
	 * holds.
	 */
	private Product pd;

	private String lastMsgId;

	private String msgType;

	private String lmi;

	private String lastMsg;

	private String endUserId;

	private int count;

	private String endUserName;

	private String endUserPic;

	private String adminId;

	/**
	 * isBlocked is kept as a String rather than a boolean, so callers compare its text, and it is
	 * null when never set.
	 */
	private String isBlocked;

	public Product getPd() {
		return pd;
	}

	public void setPd(Product pd) {
		this.pd = pd;
	}

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getLastMsgId() {
		return lastMsgId;
	}

	public void setLastMsgId(String lastMsgId) {
		this.lastMsgId = lastMsgId;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getEndUserId() {
		return endUserId;
	}

	public void setEndUserId(String endUserId) {
		this.endUserId = endUserId;
	}

	public String gettStamp() {
		return tStamp;
	}

	public void settStamp(String tStamp) {
		this.tStamp = tStamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLmi() {
		return lmi;
	}

	public void setLmi(String lmi) {
		this.lmi = lmi;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getEndUserName() {
		return endUserName;
	}

	public void setEndUserName(String endUserName) {
		this.endUserName = endUserName;
	}

	public String getEndUserPic() {
		return endUserPic;
	}

	public void setEndUserPic(String endUserPic) {
		this.endUserPic = endUserPic;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getBizName() {
		return bizName;
	}

	public void setBizName(String bizName) {
		this.bizName = bizName;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getBizPic() {
		return bizPic;
	}

	public void setBizPic(String bizPic) {
		this.bizPic = bizPic;
	}

	public String getAdminId() {
		return adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public String getIsBlocked() {
		return isBlocked;
	}

	public void setIsBlocked(String isBlocked) {
		this.isBlocked = isBlocked;
	}

}
