package com.soldelor.sdk.pojo;

import java.util.List;

/**
 * Answer of the chat server's REST calls: code "200" carries data, any other code carries errors.
 */
public class ServerResponse {

	private String code;

	private Data data;

	private List<Errors> errors;

	/**
	 * Code is text, so compare it with "200" as a string.
	 */
	public String getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public List<Errors> getErrors() {
		return errors;
	}

}
