/*
 * Turns each login callback into one UnitySendMessage to the same Unity object and keeps no state
 * between calls. Callbacks with several fields go through send, dialog outcomes through
 * dialogResult, and the friend list and logout are sent as plain strings.
 */
package com.galtevel.OneForEleven;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.galtevel.sso.common.AuthCommon;
import com.galtevel.sso.listener.GaltevelSSOListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands each login callback to the Unity game ("AndroidManagerHMC", cb... methods). Several values
 * go as one JSON object; a dialog's Bundle goes as its JSON.
 */
public class UnitySSOListener implements GaltevelSSOListener {
	private static final String UNITY_OBJECT = "AndroidManagerHMC";

	/**
	 * Arguments alternate key and value, and every key must be a String or the cast throws; an odd
	 * count makes the value lookup run past the end. For example, send("cbError", "code", 3,
	 * "msg", "x") sends {"code":3,"msg":"x"}, and the int stays a JSON number.
	 */
	private static void send(String method, Object... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			// If a put fails, the keys added before it are still sent.
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, json.toString());
	}

	/**
	 * An error takes precedence over any values. Its message is escaped with JSONObject.quote so
	 * that quotes in it keep the JSON valid. When there are no values and no error, the result is
	 * "{}".
	 */
	private static String dialogResult(Bundle values, FacebookException error) {
		if (error != null) {
			return "{\"error\":" + JSONObject.quote(error.getMessage()) + "}";
		}
		return values == null ? "{}" : AuthCommon.toJson(values);
	}

	public void onLoginSuccess(String st, String et, String utype) {
		send("cbLoginSuccess", "st", st, "et", et, "utype", utype);
	}

	public void onError(int errorCode, String errorMessage) {
		send("cbError", "code", errorCode, "msg", errorMessage);
	}

	public void onChangedUserInfo(String st, String et) {
		send("cbChangedUserInfo", "st", st, "et", et);
	}

	public void onLogoutSuccess() {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "cbLogoutSuccess", "");
	}

	public void onSuccessPost(Bundle values, FacebookException error) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "cbSuccessPost", dialogResult(values, error));
	}

	public void onSuccessFriendInvite(Bundle values, FacebookException error) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "cbSuccessFriendInvite", dialogResult(values, error));
	}

	/**
	 * The friend list is passed as it came, not wrapped in JSON.
	 */
	public void onSuccessFriendList(String friendsInfos) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "cbSuccessFriendList", friendsInfos);
	}

	public boolean onGaltevelInspection(String title, String msg, String start, String end, int result) {
		send("cbGaltevelInspection", "title", title, "msg", msg, "start", start, "end", end, "result", result);
		// Returns true on every call, whatever Unity does with the message.
		return true;
	}

	public void onWithoutLoginInfo(int type, String msg) {
		send("cbWithoutLoginInfo", "type", type, "msg", msg);
	}

	public void onReboot(String st, String et) {
		send("cbReboot", "st", st, "et", et);
	}
}
