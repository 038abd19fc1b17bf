package com.soldelor.sdk.pojo;

/**
 * Representative of a business, as the server names it, or as read back from the recentChat
 * row of a conversation. status is text, as the server sends it.
 */
public class Representative {

	private String userId;

	private String fName;

	private String lName;

	private String status;

	private String sType;

	private String endUserId;

	private String minfo;

	private String productId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	/**
	 * lName and status have no setter, so a Representative built in code keeps both null.
	 */
	public String getlName() {
		return lName;
	}

	public String getStatus() {
		return status;
	}

	public String getsType() {
		return sType;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}

	public String getEndUserId() {
		return endUserId;
	}

	public void setEndUserId(String endUserId) {
		this.endUserId = endUserId;
	}

	public String getMinfo() {
		return minfo;
	}

	public void setMinfo(String minfo) {
		this.minfo = minfo;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

}
