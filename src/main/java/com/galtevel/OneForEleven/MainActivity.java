package com.galtevel.OneForEleven;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.galtevel.banner.option.MarketId;
import com.galtevel.banner.option.PlatformId;
import com.galtevel.unity.bannerplugin.GaltevelBannerPlugin;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: builds the main layout and joins the SDK parts to the Unity side.
 */
public class MainActivity extends UnityPlayerActivity {
	public RelativeLayout mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = new RelativeLayout(this);
		setContentView(mainLayout);
		// The user key is set from Unity (setUserKey) once the player has logged in.
		GaltevelBannerPlugin.init(this, mainLayout, "", MarketId.GOOGLE_PLAY, PlatformId.NONE);
	}
}
