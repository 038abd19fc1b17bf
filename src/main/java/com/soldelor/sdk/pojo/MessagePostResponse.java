package com.soldelor.sdk.pojo;

import java.util.List;

/**
 * Answer to a posted message: code "200" means sent, "202" comes with errors such as 1104.
 */
public class MessagePostResponse {

	/**
	 * A string, so compare with "200" and not with a number.
	 */
	private String code;

	private List<Error> errors;

	public String getCode() {
		return code;
	}

	public List<Error> getErrors() {
		return errors;
	}

}
