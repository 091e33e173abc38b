package com.galtevel.sso;

/**
 * The logged-in user as the auth server describes it.
 */
public class UserInfo {
	public String id = "";
	public int no = 0;
	public int age = 0;
	public String sex = "";
	public String utype = "";
	public boolean isLogined = false;
	public String fName = "";
	public String gName = "";

	public void resetUserInfo() {
		id = "";
		no = 0;
		age = 0;
		sex = "";
		utype = "";
		isLogined = false;
		fName = "";
		gName = "";
	}
}
