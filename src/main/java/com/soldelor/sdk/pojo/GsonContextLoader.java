package com.soldelor.sdk.pojo;

import com.google.gson.Gson;

/**
 * Holds the one Gson instance the library shares for all its JSON mapping. Gson is thread-safe,
 * so every thread may use it at once.
 */
public class GsonContextLoader {

	/**
	 * Built once when the class loads. With default settings, null fields are left out of the
	 * JSON.
	 */
	private static final Gson gson = new Gson();

	public static Gson getGsonContext() {
		return gson;
	}

}
