/*
 * A plain data holder: setters store values without checks and getters read them back, so any
 * field may be null. A few fields, such as localMsgId, sType and bizName, have only setters.
 * compareTo looks at tStamp alone, so two items with equal timestamps rank as equal whatever their
 * other fields hold.
 */
package com.soldelor.sdk.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * One message of a conversation as the chat screens show it. Serializable because it travels as
 * an Intent extra; pd and the Media of mel are Serializable too. Items sort by tStamp, oldest
 * first.
 */
public class ConversationItem implements Serializable, Comparable<ConversationItem> {

	private String msgId;

	private String localMsgId;

	private String cId;

	private String srcId;

	private String message;

	private String msgType;

	private String sType;

	private String minfo;

	private String bid;

	private String bizName;

	private String userName;

	/**
	 * 0 waiting, 1 sent, 2 delivered, -1 received.
	 */
	private int status;

	private int count;

	private long tStamp;

	private Product pd;

	private List<Media> mel;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setLocalMsgId(String localMsgId) {
		this.localMsgId = localMsgId;
	}

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getSrcId() {
		return srcId;
	}

	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}

	public String getMinfo() {
		return minfo;
	}

	public void setMinfo(String minfo) {
		this.minfo = minfo;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setBizName(String bizName) {
		this.bizName = bizName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long gettStamp() {
		return tStamp;
	}

	public void settStamp(long tStamp) {
		this.tStamp = tStamp;
	}

	public Product getPd() {
		return pd;
	}

	public void setPd(Product pd) {
		this.pd = pd;
	}

	public List<Media> getMel() {
		return mel;
	}

	/**
	 * Keeps the list reference it is given, so later changes the caller makes to that list show up
	 * in this item.
	 */
	public void setMel(List<Media> mel) {
		this.mel = mel;
	}

	@Override
	public int compareTo(ConversationItem another) {
		// Compares with < and > rather than subtracting, because the difference of two longs can
		// overflow and flip the sign. For example, Long.MIN_VALUE minus 1 wraps to a positive
		// number.
		if (tStamp < another.tStamp) {
			return -1;
		} else if (tStamp > another.tStamp) {
			return 1;
		}
		return 0;
	}

}
