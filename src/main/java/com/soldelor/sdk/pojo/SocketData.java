package com.soldelor.sdk.pojo;

/**
 * Address of the chat socket: ip and port.
 */
public class SocketData {

	private String ip;

	/**
	 * An unset port stays 0, which no connect can reach.
	 */
	private int port;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

}
