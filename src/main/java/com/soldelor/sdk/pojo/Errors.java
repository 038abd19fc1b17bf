package com.soldelor.sdk.pojo;

/**
 * One entry of the errors list of a ServerResponse.
 */
public class Errors {

	/**
	 * Filled by Gson from the "message" key; there is no setter.
	 */
	private String message;

	public String getMessage() {
		return message;
	}

}
