package com.galtevel.sso.network;

public class RequestResult {
	public int result;
	public String msg;
	public String title;

	public RequestResult() {
		// -1 until a result code is read.
		result = -1;
		msg = "";
		title = "";
	}
}
