/*
 * Plain holder of dt, dtc, a Status s and a Chat c. dtc is a boxed Integer, so it is null when
 * unset, and unboxing it into an int then throws NullPointerException.
 */
package com.soldelor.sdk.pojo;

public class MessageData {

	private String dt;

	private Integer dtc;

	private Status s;

	private Chat c;

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public Integer getDtc() {
		return dtc;
	}

	public void setDtc(Integer dtc) {
		this.dtc = dtc;
	}

	public Status getS() {
		return s;
	}

	public void setS(Status s) {
		this.s = s;
	}

	public Chat getC() {
		return c;
	}

	public void setC(Chat c) {
		this.c = c;
	}

}
