package com.soldelor.sdk.pojo;

/**
 * The registered chat user as the server describes it, and the representative handed to the
 * chat screens.
 */
public class SdkUser {

	private String userId;

	private String token;

	private String appId;

	private String deviceId;

	private String updateUserNameUrl;

	private String fName;

	private String lName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * token, appId, deviceId and updateUserNameUrl have no setters, so on an object built in code
	 * they stay null.
	 */
	public String getToken() {
		return token;
	}

	public String getAppId() {
		return appId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getUpdateUserNameUrl() {
		return updateUserNameUrl;
	}

	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	public void setlName(String lName) {
		this.lName = lName;
	}

}
