package com.soldelor.sdk.pojo;

/**
 * One entry of the errors list of a MessagePostResponse. Its name hides java.lang.Error in this
 * package, so code elsewhere names it com.soldelor.sdk.pojo.Error.
 */
public class Error {

	/**
	 * Filled by Gson from the "errorCode" key; there is no setter.
	 */
	private String errorCode;

	public String getErrorCode() {
		return errorCode;
	}

}
