package com.soldelor.android;

/**
 * DEBUG_VERSION is mutable global state read by HTTPHandler and Utilities on any thread.
 */
public class Constants {

	/** Debug logging of the library, set through SoldeLorSDK.enableDebug */
	public static boolean DEBUG_VERSION = false;
}
