package com.galtevel.sso.network;

/**
 * An auth server answer. The nested parts are created with it; getAuthResultFromStrResponse sets
 * each to null when the answer has none.
 */
public class AuthResult {
	public int result = -1;
	public String at = "";
	public String st = "";
	public String errorMsg = "";
	public ExtToken et = new ExtToken();
	public ServiceInfo sinfo = new ServiceInfo();
	public Inspection insp = new Inspection();
	public UserBlock ub = new UserBlock();

	/** "et": the ext token as JSON, with the social tokens and the bw id it holds. */
	public static class ExtToken {
		public String etJson = "";
		public String fat = "";
		public String gat = "";
		public String bwid = "";
	}

	/** "sinfo": the user. */
	public static class ServiceInfo {
		public String utype = "";
		public int no = -1;
		public String userId = "";
		public String fName = "";
		public String gName = "";
	}

	/** "insp": the maintenance notice. */
	public static class Inspection {
		public int result = -1;
		public String start = "";
		public String end = "";
		public String title = "";
		public String content = "";
	}

	/** "ub": the user block. */
	public static class UserBlock {
		public int result = -1;
		public String start = "";
		public String end = "";
		public String days = "";
		public String hours = "";
		public String reason = "";
		public String email = "";
		public String phone = "";
		public int type = -1;
	}
}
