package com.soldelor.sdk.pojo;

import java.util.List;

/**
 * One queued media upload: the files in uris with their captions in cpn (one per file), the
 * message that goes with them, and the url they are posted to.
 */
public class MediaData {

	private MyMessage message;

	/**
	 * Parallel to cpn: caption i belongs to file i, so both must keep the same order and length.
	 */
	private List<String> uris;

	private List<String> cpn;

	private String msgType;

	/**
	 * Where this upload is posted.
	 */
	private String url;

	public MyMessage getMessage() {
		return message;
	}

	public void setMessage(MyMessage message) {
		this.message = message;
	}

	public List<String> getUris() {
		return uris;
	}

	public void setUris(List<String> uris) {
		this.uris = uris;
	}

	public List<String> getCpn() {
		return cpn;
	}

	public void setCpn(List<String> cpn) {
		this.cpn = cpn;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
