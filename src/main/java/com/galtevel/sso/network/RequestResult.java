package com.galtevel.sso.network;

public class RequestResult {
	public int result;
	public String msg;
	public String title;

	public RequestResult() {
		// -1 means neither a 200 nor a 400 response was read.
		result = -1;
		msg = "";
		title = "";
	}
}
