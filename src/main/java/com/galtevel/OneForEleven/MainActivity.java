/*
 * Builds the Unity activity's root layout and hands it to the banner plugin and the login SDK.
 * Billing and Play Games start from the same onCreate. Lifecycle events and activity results are
 * then passed to each part. onCreate must run before any other callback, because the fields it
 * fills are used later without null checks.
 */
package com.galtevel.OneForEleven;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.galtevel.banner.option.MarketId;
import com.galtevel.banner.option.PlatformId;
import com.galtevel.sso.GaltevelSSO;
import com.galtevel.unity.bannerplugin.GaltevelBannerPlugin;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: builds the main layout and joins the SDK parts to the Unity side.
 */
public class MainActivity extends UnityPlayerActivity {
	public RelativeLayout mainLayout;
	public GPGUtil gpgUtil;
	public GaltevelSSO galtevelSSO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is passed to the banner plugin and the SSO below, so it must exist before
		// either is created.
		mainLayout = new RelativeLayout(this);
		setContentView(mainLayout);
		// The user key is set from Unity (setUserKey) once the player has logged in.
		GaltevelBannerPlugin.init(this, mainLayout, "", MarketId.GOOGLE_PLAY, PlatformId.NONE);
		Billing.init(this, this);
		// onActivityResult calls gpgUtil directly, so it has to be set here.
		gpgUtil = new GPGUtil(this);
		galtevelSSO = new GaltevelSSO(this, new UnitySSOListener(), mainLayout);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GaltevelSSO.onStartForFacebook();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GaltevelSSO.onStopForFacebook();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		GaltevelSSO.onSaveInstanceStateForFacebook(outState);
	}

	/**
	 * Every result goes to billing, then to Play Games, then to the SSO's Facebook handling,
	 * whatever its request code, so each part must ignore codes that are not its own.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Billing.onActivityResultForBilling(requestCode, resultCode, data);
		gpgUtil.onActivityResult(requestCode, resultCode, data);
		GaltevelSSO.onActivityResultForFacebook(this, requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		Billing.OnDestroyForBilling();
		super.onDestroy();
	}

	/**
	 * Unity finds the receiver by the object name and method name, so both must match the game's
	 * script; the result string is passed unchanged.
	 */
	public void sendItemBuyResultToUnity(String result) {
		UnityPlayer.UnitySendMessage("AndroidManagerHMC", "cbItemBuyResult", result);
	}

	public void sendDetailItemResultToUnity(String result) {
		UnityPlayer.UnitySendMessage("AndroidManagerHMC", "cbDetailItemResult", result);
	}
}
