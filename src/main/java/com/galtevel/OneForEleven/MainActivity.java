package com.galtevel.OneForEleven;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: builds the main layout and joins the SDK parts to the Unity side.
 */
public class MainActivity extends UnityPlayerActivity {
	public RelativeLayout mainLayout;
	public GPGUtil gpgUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = new RelativeLayout(this);
		setContentView(mainLayout);
		gpgUtil = new GPGUtil(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		gpgUtil.onActivityResult(requestCode, resultCode, data);
	}
}
