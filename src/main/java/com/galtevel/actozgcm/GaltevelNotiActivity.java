/*
 * Shows a full-screen popup for a push notification, built entirely in code, that can turn the
 * screen on and appear over the lock screen. onCreate reads the title, content, icon URL and link
 * settings from the launching intent, loads button images from assets and assembles a nested view
 * tree. It then posts a runnable that downloads the content icon through DownloadBitmap, and
 * mHandler sets the icon when the result arrives. The zoom button either opens linkUrl or
 * relaunches the host app's stored main activity; both buttons play a short press animation and
 * then finish the popup.
 */
package com.galtevel.actozgcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevel.actozgcm.common.Common;
import com.galtevel.actozgcm.common.DelayOnClickListener;
import com.galtevel.actozgcm.common.EndAnimationListener;
import com.galtevel.actozgcm.common.RoundLayout;
import com.galtevel.banner.image.DownloadBitmap;
import com.galtevel.core.common.Utils;

/**
 * Launched with the extras fTitle, fContent, icon, isCustomLink and linkUrl; the fields below are
 * the only state that outlives onCreate, read later by the handler or the click listeners.
 */
public class GaltevelNotiActivity extends Activity{
	
	/**
	 * Held as a field because mHandler sets the downloaded image on it after onCreate has
	 * returned.
	 */
	private ImageView imgContentIcon = null;
	/**
	 * Last bitmap delivered to mHandler; null after a failed download.
	 */
	private Bitmap bmIcon = null;
	/**
	 * Copied from the icon extra in onCreate and read later by runnable; null if the extra is
	 * absent.
	 */
	private String downloadIconUrl = "";
	private String linkUrl = "";
	/**
	 * Read by the zoom button: true opens linkUrl, false (also the default when the extra is
	 * missing) reopens the host app's stored activity.
	 */
	private boolean customLink = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before addContentView below; the framework rejects window features once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Lets the popup switch the display on and show above the keyguard when it arrives on a
		// locked device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		// Absent extras are null; TextView shows null text as empty, so the popup still opens.
		String fTitle = getIntent().getStringExtra("fTitle");
		String fContent = getIntent().getStringExtra("fContent");
		
		String icon = getIntent().getStringExtra("icon");
		customLink = getIntent().getBooleanExtra("isCustomLink", false);
		linkUrl = getIntent().getStringExtra("linkUrl");
		downloadIconUrl = icon;

		Bitmap bmClose = null;
		Bitmap bmZoom = null;
		Bitmap bmTitleIcon = null;
		try
		{
			// Each button image name ends in the result of Common.getLanguageName; if that asset
			// can't be opened, the _en version is loaded instead.
			try
			{
				bmClose = BitmapFactory.decodeStream(getApplicationContext().getAssets().open("close_btn_" + Common.getLanguageName(getApplicationContext()) + ".png"));
			}
			catch(Exception e)
			{
				bmClose = BitmapFactory.decodeStream(getApplicationContext().getAssets().open("close_btn_en.png"));
			}
			try
			{
				bmZoom = BitmapFactory.decodeStream(getApplicationContext().getAssets().open("show_btn_" + Common.getLanguageName(getApplicationContext()) + ".png"));
			}
			catch(Exception e)
			{
				bmZoom = BitmapFactory.decodeStream(getApplicationContext().getAssets().open("show_btn_en.png"));
			}
			
			bmTitleIcon = BitmapFactory.decodeStream(getApplicationContext().getAssets().open("noti_ko.png"));
			
		}
		catch(Exception e)
		{
			// Reached when an _en fallback or the title icon fails to open; any bitmap not yet
			// loaded stays null, and its ImageView shows nothing while a button stays clickable.
			e.printStackTrace();
		}
		
		//Background
		RelativeLayout layoutBack = new RelativeLayout(getApplicationContext());
		// Opaque black backdrop filling the window behind the centred card.
		layoutBack.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layoutBack.setBackgroundColor(Color.parseColor("#000000"));
		
		//Popup
		RelativeLayout.LayoutParams paramPopup = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramPopup.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// Sizes in this tree are given in dp and converted with PixelFromDP; the card and each of
		// its rows are 320dp wide, so they line up edge to edge.
		RoundLayout layoutPopup = new RoundLayout(this, Color.parseColor("#3d3936"), Utils.getInstance().PixelFromDP(getApplicationContext(), 320), Utils.getInstance().PixelFromDP(getApplicationContext(), 200));
		layoutPopup.setOrientation(LinearLayout.VERTICAL);
		layoutPopup.setGravity(Gravity.CENTER);
		layoutPopup.setLayoutParams(paramPopup);
		
			//Popup Title
			LinearLayout layoutTitle = new LinearLayout(getApplicationContext());
			layoutTitle.setOrientation(LinearLayout.HORIZONTAL);
			layoutTitle.setLayoutParams(new ViewGroup.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 320), Utils.getInstance().PixelFromDP(getApplicationContext(), 48)));
			layoutTitle.setBackgroundColor(Color.TRANSPARENT);
			
				//Popup Title - Icon
				ImageView imgTitleIcon = new ImageView(getApplicationContext());
				imgTitleIcon.setScaleType(ScaleType.FIT_XY);
				// Title row: 16dp margin + 54dp icon + 10dp margin + 224dp text uses 304dp of the
				// 320dp row.
				LinearLayout.LayoutParams paramTitleIcon = new LinearLayout.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 54), Utils.getInstance().PixelFromDP(getApplicationContext(), 48));
				paramTitleIcon.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 16), 0, 0, 0);
				imgTitleIcon.setLayoutParams(paramTitleIcon);
				imgTitleIcon.setImageBitmap(bmTitleIcon);
				layoutTitle.addView(imgTitleIcon);
				
				//Popup Title - TextView
				TextView tvTitle = new TextView(getApplicationContext());
				tvTitle.setText(fTitle);
				LinearLayout.LayoutParams paramTitleText = new LinearLayout.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 224), Utils.getInstance().PixelFromDP(getApplicationContext(), 48));
				paramTitleText.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 10), 0, 0, 0);
				tvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				tvTitle.setTextSize(16);
				// Kept to one line with an END ellipsis, so a long title is cut short instead of
				// wrapping past the 48dp row.
				tvTitle.setSingleLine(true);
				tvTitle.setTextColor(Color.WHITE);
				tvTitle.setEllipsize(TruncateAt.END);
				tvTitle.setLayoutParams(paramTitleText);
				layoutTitle.addView(tvTitle);
				
			//Popup Title Line
			View lineView = new View(getApplicationContext());
			lineView.setLayoutParams(new ViewGroup.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 320), Utils.getInstance().PixelFromDP(getApplicationContext(), 1)));
			lineView.setBackgroundColor(Color.parseColor("#33b5e5"));
			
			//Popup Content
			RoundLayout layoutContent = new RoundLayout(this, Color.parseColor("#d4d4d4"), Utils.getInstance().PixelFromDP(getApplicationContext(), 320), Utils.getInstance().PixelFromDP(getApplicationContext(), 152));
			layoutContent.setOrientation(LinearLayout.VERTICAL);
			layoutContent.setLayoutParams(new ViewGroup.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 320), Utils.getInstance().PixelFromDP(getApplicationContext(), 152)));
			
				//Popup Content - Top
				LinearLayout layoutContentTop = new LinearLayout(getApplicationContext());
				layoutContentTop.setOrientation(LinearLayout.HORIZONTAL);
				layoutContentTop.setLayoutParams(new ViewGroup.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 320), Utils.getInstance().PixelFromDP(getApplicationContext(), 85)));
				layoutContentTop.setBackgroundColor(Color.parseColor("#d4d4d4"));
				
					//Popup Content - Content Icon
					imgContentIcon = new ImageView(getApplicationContext());
					imgContentIcon.setScaleType(ScaleType.FIT_XY);
					LinearLayout.LayoutParams paramContentIcon = new LinearLayout.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 54), Utils.getInstance().PixelFromDP(getApplicationContext(), 54));
					paramContentIcon.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 16), Utils.getInstance().PixelFromDP(getApplicationContext(), 6), 0, 0);
					imgContentIcon.setLayoutParams(paramContentIcon);
                    layoutContentTop.addView(imgContentIcon);
				
					//Popup Content - Content Text
					LinearLayout layoutContentText = new LinearLayout(getApplicationContext());
					// Content row: 16 + 54 + 10 + 222 = 302dp wide; the 67dp text box with its 6dp
					// top margin takes 73dp of the 85dp row.
					LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 222), Utils.getInstance().PixelFromDP(getApplicationContext(), 67));
					paramText.setMargins(Utils.getInstance().PixelFromDP(getApplicationContext(), 10), Utils.getInstance().PixelFromDP(getApplicationContext(), 6), 0, 0);
					layoutContentText.setLayoutParams(paramText);
					layoutContentText.setBackgroundColor(Color.parseColor("#ffffff"));
					
					TextView tvContent = new TextView(getApplicationContext());
					tvContent.setText(fContent);
					LinearLayout.LayoutParams paramContentText = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					// Padding here is in raw pixels, while the sizes around it are converted from
					// dp.
					tvContent.setPadding(10, 10, 10, 10);
					tvContent.setGravity(Gravity.LEFT);
					tvContent.setTextSize(15);
					tvContent.setTextColor(Color.parseColor("#3d3936"));
					tvContent.setEllipsize(TruncateAt.END);
					tvContent.setLayoutParams(paramContentText);
					tvContent.setBackgroundColor(Color.parseColor("#d4d4d4"));
					layoutContentText.addView(tvContent);
					layoutContentTop.addView(layoutContentText);
					
					layoutContent.addView(layoutContentTop);
					
				//Popup Content - Bottom
                LinearLayout layoutContentBottom = new LinearLayout(getApplicationContext());
                layoutContentBottom.setOrientation(LinearLayout.HORIZONTAL);
                // The two 90x45dp buttons are centred in this row; the zoom button's 16dp right
                // margin separates them, so together they take 90 + 16 + 90 = 196dp of the 320dp.
                layoutContentBottom.setLayoutParams(new ViewGroup.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 320), Utils.getInstance().PixelFromDP(getApplicationContext(), 67)));
				layoutContentBottom.setBackgroundColor(Color.TRANSPARENT);
				layoutContentBottom.setGravity(Gravity.CENTER);
				
				//Popup Button - Zoom
				ImageView imgBtnZoom = new ImageView(getApplicationContext());
				imgBtnZoom.setScaleType(ScaleType.FIT_XY);
				LinearLayout.LayoutParams paramBtnZoom = new LinearLayout.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 90), Utils.getInstance().PixelFromDP(getApplicationContext(), 45));
				paramBtnZoom.setMargins(0, 0, Utils.getInstance().PixelFromDP(getApplicationContext(), 16), 0);
				imgBtnZoom.setLayoutParams(paramBtnZoom);
				imgBtnZoom.setImageBitmap(bmZoom);
				imgBtnZoom.setOnClickListener(new DelayOnClickListener() {
					@Override
					public void delayOnClick(View v) {
						// clickAnimation attaches the listener, so this action and finish() run
						// when the animation ends.
						v.startAnimation(clickAnimation(new EndAnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
                                // NEW_TASK is required because the view intent is started from the
                                // application context, not the activity.
                                // A missing link, or one no installed app opens, is printed
                                // and the popup still closes.
                                if(customLink){
                                    try {
                                        Uri uri = Uri.parse(linkUrl);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                else {
                                    try {
                                        // These are the values setPackageName stored; if they
                                        // don't name an activity that can be started, the
                                        // exception is printed and the popup still closes.
                                        String packageName = Utils.getInstance().loadPackageName(GaltevelNotiActivity.this.getApplicationContext());
                                        String className = Utils.getInstance().loadMainClassName(GaltevelNotiActivity.this.getApplicationContext());

                                        Intent intent = new Intent();
                                        // SINGLE_TOP reuses the target activity if it is already
                                        // at the top of its task instead of stacking a new copy.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.setComponent(new ComponentName(packageName, className));

                                        // Launched from the activity context, so this branch needs
                                        // no NEW_TASK flag.
                                        GaltevelNotiActivity.this.startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

								// Runs after either branch, on success or failure, so the popup
								// closes once the press animation ends.
								finish();
							}
						}));
					}
				});
				layoutContentBottom.addView(imgBtnZoom);
				
				//Popup Button - Close
				ImageView imgBtnClose = new ImageView(getApplicationContext());
				imgBtnClose.setScaleType(ScaleType.FIT_XY);
				LinearLayout.LayoutParams paramBtnClose = new LinearLayout.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), 90), Utils.getInstance().PixelFromDP(getApplicationContext(), 45));
				paramBtnClose.setMargins(0, 0, 0, 0);
				imgBtnClose.setLayoutParams(paramBtnClose);
				imgBtnClose.setImageBitmap(bmClose);
				imgBtnClose.setOnClickListener(new DelayOnClickListener() {
					@Override
					public void delayOnClick(View v) {
						// Close only plays the press animation and finishes; nothing is launched.
						v.startAnimation(clickAnimation(new EndAnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								finish();
							}
						}));
					}
				});
				layoutContentBottom.addView(imgBtnClose);
				
				layoutContent.addView(layoutContentBottom);
		
		layoutPopup.addView(layoutTitle);
		layoutPopup.addView(lineView);
		layoutPopup.addView(layoutContent);
		layoutBack.addView(layoutPopup);
		
		// The whole tree is attached in one call; from here the card is visible without its
		// content icon.
		this.addContentView(layoutBack, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// This Handler is created on the UI thread in onCreate, so the posted runnable starts the
		// download there after onCreate returns; DownloadBitmap then does the network work in the
		// background.
		Handler galtevelHandler = new Handler();
		galtevelHandler.post(runnable);
	}
	
	/**
	 * Press feedback: a fade from full to half opacity over 300ms and a scale to 90% over 50ms,
	 * played together in one set with a shared interpolator. The listener is called when the set
	 * ends, after the longer 300ms child; fillAfter is not set, so the view snaps back.
	 */
	private Animation clickAnimation(EndAnimationListener listener)
	{
		AnimationSet ani = new AnimationSet(true);
		
		Animation alpha = new AlphaAnimation(1.0f, 0.5f);
		alpha.setDuration(300);
		ani.addAnimation(alpha);
		
		Animation scale = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, 0.5f, 0.5f);
		scale.setDuration(50);
		ani.addAnimation(scale);
		
		ani.setAnimationListener(listener);
		
		return ani;
	}
	
	/**
	 * Uses the three-argument DownloadBitmap constructor, so no ImageView is passed and the result
	 * arrives only through mHandler.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			DownloadBitmap dfbs = new DownloadBitmap(getApplicationContext(), downloadIconUrl, mHandler);
			dfbs.execute();
		}
	};
	
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch views.
	 * A successful download sends the bitmap in msg.obj; a failure sends what = -100 with no obj,
	 * leaving bmIcon null and the icon blank.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{			
			bmIcon = (Bitmap) msg.obj;
			if(bmIcon != null) {
				imgContentIcon.setImageBitmap(bmIcon);
			}
			
			super.handleMessage(msg);
		}	
	};
	
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	    }
	    
	    @Override
	    protected void onPause() {
	        super.onPause();
	    }
	    
	    @Override
	    protected void onResume() {
	        super.onResume();
	    }
}
