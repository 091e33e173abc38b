package com.galtevel.OneForEleven;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.galtevel.sso.GaltevelSSO;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: builds the main layout and joins the SDK parts to the Unity side.
 */
public class MainActivity extends UnityPlayerActivity {
	public RelativeLayout mainLayout;
	public GaltevelSSO galtevelSSO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = new RelativeLayout(this);
		setContentView(mainLayout);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GaltevelSSO.onActivityResultForFacebook(this, requestCode, resultCode, data);
	}
}
