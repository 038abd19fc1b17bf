/*
 * Write-only holder for the registration fields. There are no getters, so whatever builds the
 * request must read the fields directly. A field whose setter is never called stays null.
 */
package com.soldelor.sdk.pojo;

/**
 * Registration request sent to the chat server as the data part of a multipart post.
 */
public class RegisterUser {

	private String deviceId;

	private String fName;

	private String lName;

	private String osType;

	private String vendorKey;

	private String email;

	private String hbId;

	private String uImage;

	/**
	 * Each setter stores its argument unchanged, with no trimming or null check.
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	public void setlName(String lName) {
		this.lName = lName;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public void setVendorKey(String vendorKey) {
		this.vendorKey = vendorKey;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setHbId(String hbId) {
		this.hbId = hbId;
	}

	public void setuImage(String uImage) {
		this.uImage = uImage;
	}

}
