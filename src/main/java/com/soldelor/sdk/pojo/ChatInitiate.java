package com.soldelor.sdk.pojo;

/**
 * Request that asks the chat server for a representative of business bId; rId names the one
 * the conversation had before, if any.
 */
public class ChatInitiate {

	/**
	 * No getters: Gson reads fields by reflection, so field names are the JSON keys and must not
	 * be renamed.
	 */
	private String deviceId;

	private String token;

	private String uId;

	private String bId;

	private String userId;

	private String wlc;

	private String rId;

	private String appId;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public void setbId(String bId) {
		this.bId = bId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setWlc(String wlc) {
		this.wlc = wlc;
	}

	public void setrId(String rId) {
		this.rId = rId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

}
