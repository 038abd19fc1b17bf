package com.soldelor.sdk.pojo;

/**
 * Status part of an incoming MessageData: c is the status code, msg its text.
 */
public class Status {

	/**
	 * No setters, so both fields stay null unless the incoming data sets them.
	 */
	private String c;

	private String msg;

	public String getC() {
		return c;
	}

	public String getMsg() {
		return msg;
	}

}
