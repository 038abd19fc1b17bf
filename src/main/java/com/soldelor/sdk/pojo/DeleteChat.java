package com.soldelor.sdk.pojo;

/**
 * Request to delete a conversation; it names either the consumer or the admin on the other side.
 */
public class DeleteChat {

	/**
	 * Field names are the JSON keys Gson writes; there are no getters.
	 */
	private String bId;

	private String token;

	private String deviceId;

	private String userId;

	private String cType;

	/**
	 * Gson leaves null fields out, so whichever id is not set is not sent.
	 */
	private String consumerId;

	private String adminId;

	public void setbId(String bId) {
		this.bId = bId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setcType(String cType) {
		this.cType = cType;
	}

	public void setConsumerId(String consumerId) {
		this.consumerId = consumerId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

}
