package com.soldelor.sdk.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Outgoing chat message, posted to the chat server as Gson JSON. cmi is the local message id
 * the app gives it before the server assigns one.
 */
public class MyMessage {

	/**
	 * Field names are the JSON keys sent to the server; renaming one changes the request.
	 */
	private String token;

	/**
	 * Identity of the message for equals and hashCode.
	 */
	private String cmi;

	private String cType;

	private String cmType;

	private String sId;

	private String rId;

	private String cId;

	private String bId;

	private String sType;

	private String message;

	private String msgType;

	private String mediaType;

	private String deviceId;

	private String os;

	/**
	 * Sent as text, not as a number.
	 */
	private String count;

	private List<String> cpn;

	/**
	 * Recipients of a broadcast message; null for a message to one user.
	 */
	private ArrayList<String> recepient;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCmi() {
		return cmi;
	}

	public void setCmi(String cmi) {
		this.cmi = cmi;
	}

	public void setcType(String cType) {
		this.cType = cType;
	}

	public void setCmType(String cmType) {
		this.cmType = cmType;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public String getrId() {
		return rId;
	}

	public void setrId(String rId) {
		this.rId = rId;
	}

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getbId() {
		return bId;
	}

	public void setbId(String bId) {
		this.bId = bId;
	}

	public String getsType() {
		return sType;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setCpn(List<String> cpn) {
		this.cpn = cpn;
	}

	public ArrayList<String> getRecepient() {
		return recepient;
	}

	/**
	 * The same message when the local ids are the same, so a message that failed
	 * and was queued is not queued again from the database.
	 */
	@Override
	public boolean equals(Object o) {
		// Only cmi is compared. When cmi is null the result is always false, even for the same
		// object.
		return o instanceof MyMessage && cmi != null
				&& cmi.equals(((MyMessage) o).cmi);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: the same cmi gives the same hash, and a null cmi gives 0.
		return cmi == null ? 0 : cmi.hashCode();
	}

}
