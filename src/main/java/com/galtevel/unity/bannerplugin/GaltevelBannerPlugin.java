/*
 * Bridges Unity game code to an Android banner ad library. The static setters store the activity,
 * layout, user key and market and platform ids, and the init methods post messages to a Handler,
 * whose handleMessage builds the slide, full and multi banner views and attaches them to the
 * layout. Message codes 0 to 2 each build one kind of banner and replace any existing one of that
 * kind, while code 3 drops all three and clears the layout. Listener callbacks forward load
 * failures, in-game moves and close events to the Unity object AndroidBannerManager through
 * UnitySendMessage. init must run before any banner message is handled, since the builders read
 * the stored activity, layout and ids.
 */
package com.galtevel.unity.bannerplugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.galtevel.banner.AdFullView;
import com.galtevel.banner.AdMultiView;
import com.galtevel.banner.AdSlideView;
import com.galtevel.banner.listener.AdFullListener;
import com.galtevel.banner.listener.AdMultiListener;
import com.galtevel.banner.listener.AdSlideListener;
import com.galtevel.banner.listener.BannerClosedListener;
import com.galtevel.banner.option.AnimationType;
import com.galtevel.banner.option.PlatformId;
import com.galtevel.core.common.CLog;
import com.galtevel.cwebview.CWebViewController;
import com.unity3d.player.UnityPlayer;

public class GaltevelBannerPlugin {

	/**
	 * Eagerly created instance returned by getInstance; every other member is static, so the
	 * plugin's state is shared process-wide.
	 */
	private static GaltevelBannerPlugin instance = new GaltevelBannerPlugin();
	
	private static Activity mActivity;
	private static RelativeLayout mMainLayout;

	private static AdSlideView 	mAdSlide = null;
	private static AdFullView 	mAdFull = null;
	private static AdMultiView 	mAdMulti = null;
	
	/**
	 * These defaults are used until init or a setter changes them; values are read only when a
	 * banner is built, so a later change affects banners built after it.
	 */
	private static String		mUserKey		= "";
	private static int 			mMarketId 		= 0;
	private static int 			mPlatformId 	= PlatformId.NONE;

	//Native Method 실행을 위한 Handler
	static private Handler bannerHandler = new Handler(){
		// Runs on the Looper the no-argument Handler bound to when this class was initialised, so
		// every view is built and attached on that thread, in the order the messages were posted.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:		// 슬라이드배너
				initSlide(msg.obj.toString());
				break;
			case 1:		// 전면배너
				initFull(msg.obj.toString());
				break;
			case 2:		// 다중배너
				initMulti(msg.obj.toString());
				break;
			case 3:		// 모두 제거
				if (mAdFull != null) {
					mAdFull.stop();
					mAdFull = null;
				}
				if (mAdSlide != null) {
					mAdSlide.stop();
					mAdSlide = null;
				}
				if (mAdMulti != null) {
					mAdMulti = null;
				}
				// Clears every child of the layout, not just the banner views it held.
				mMainLayout.removeAllViews();
			default:
				break;
			}
		}
	};
	
	/**
	 * One listener shared by the full and multi banners; each callback passes the ad code to the
	 * Unity method of the same name.
	 */
	private static BannerClosedListener mClosedListener = new BannerClosedListener(){

		public void closeMultiBannerUser(String adCode) {
			CLog.w("다중배너끔", adCode);
			UnityPlayer.UnitySendMessage("AndroidBannerManager", "closeMultiBannerUser", adCode);
		}

		public void closeMultiBannerNothing(String adCode) {
			CLog.w("다중배너없음", adCode);
			UnityPlayer.UnitySendMessage("AndroidBannerManager", "closeMultiBannerNothing", adCode);
		}

		public void closeFullBannerUser(String adCode) {
			CLog.w("전면배너끔", adCode);
			UnityPlayer.UnitySendMessage("AndroidBannerManager", "closeFullBannerUser", adCode);
		}

		public void closeFullBannerNothing(String adCode) {
			CLog.w("전면배너없음", adCode);
			UnityPlayer.UnitySendMessage("AndroidBannerManager", "closeFullBannerNothing", adCode);
		}
		
	};
	
	/**
	 * 생성자
	 */
	private GaltevelBannerPlugin() {
	}
	
	/**
	 * 초기셋팅
	 */
	public static void init(Activity activity, RelativeLayout mainLayout, String userKey, int marketId, int platformid) {
		// Only stores references; no view is built until an init message is handled.
		mActivity 		= activity;
		mMainLayout 	= mainLayout;
		
		mUserKey 		= userKey;
		mMarketId 		= marketId;
		mPlatformId 	= platformid;
	}
	
	/**
	 * User Key 변경
	 */
	public static void setUserKey(String userKey) {
		mUserKey 		= userKey;
	}
	
	/**
	 * MarketID, PlatformID 변경
	 */
	public static void setIds(int marketId, int platformId) {
		mMarketId 		= marketId;
		mPlatformId 	= platformId;
	}
	
    /**
     * 슬라이드 배너 재시작
     */
	public static void resumeSlideBanner() {
		// Does nothing until a slide banner has been built.
		if(mAdSlide != null) {
			mAdSlide.start();
		}
	}
	
    /**
     * 슬라이드 배너 일시 멈춤
     */
	public static void pauseSlideBanner() {
		if(mAdSlide != null) {
			mAdSlide.stop();
		}
	}
	
	/**
	 * 모든 배너를 제거한다.
	 */
	private void removeAllViews() {
		// Queued like the init messages, so clearing happens after any builds posted earlier.
		bannerHandler.sendEmptyMessage(3);
	}
	 
	/**
	 * 모든 배너를 초기화한다.
	 */
    public static void initAllBanner(String slideBannerCode, String fullBannerCode, String MultiBannerCode) {
    	// Three messages are queued, so the banners are built in the order slide, full, multi.
    	initSlideBanner(slideBannerCode);
    	initFullBanner(fullBannerCode);
    	initMultiBanner(MultiBannerCode);
    }

    /**
     * 슬라이드 배너를 초기화한다.
     */
    public static void initSlideBanner(String slideBannerCode) {
		Message slideMsg = new Message();
		slideMsg.what = 0;
		// handleMessage calls toString on this, so a null code throws there rather than here.
		slideMsg.obj = slideBannerCode;
		bannerHandler.sendMessage(slideMsg);
    }
    
    /**
     * 전면 배너를 초기화한다.
     */
    public static void initFullBanner(String fullBannerCode) {
		Message fullMsg = new Message();
		fullMsg.what = 1;
		fullMsg.obj = fullBannerCode;
		bannerHandler.sendMessage(fullMsg);
    }
    
    /**
     * 다중 배너를 초기화한다.
     */
    public static void initMultiBanner(String MultiBannerCode) {
		Message multiMsg = new Message();
		multiMsg.what = 2;
		multiMsg.obj = MultiBannerCode;
		bannerHandler.sendMessage(multiMsg);
    }
    
    /**
     * 배너로 웹페이지 연결한다.
     */
    private void goWebPage(String code) {
    	CWebViewController.getInstance().showWebPageWebView(mActivity, code);
    }
    
    /**
     * 뉴스의 공지 URL로 이동한다.
     */
    private void goNewsNoticePage() {
    	CWebViewController.getInstance().showNewsWebViewWithNotice(mActivity);
    }
    
    /**
     * 뉴스의 이벤트 URL로 이동한다.
     */
    private void goNewsEventPage() {
    	CWebViewController.getInstance().showNewsWebViewWithEvent(mActivity);
    }
    
	/**
	 * 슬라이드를 생성한다.
	 */
	private static void initSlide(String bannerCode) {
		// A repeat call replaces the slide banner, and the old view is stopped and removed before
		// the new one is built.
		if (mAdSlide != null) {
			mAdSlide.stop();
			mMainLayout.removeView(mAdSlide);
			mAdSlide = null;
		}
		
		
		// Uses the key and ids stored at this moment, not at the time the message was posted.
		mAdSlide = new AdSlideView(mActivity, 2, AnimationType.BT, mUserKey, bannerCode, mMarketId, mPlatformId, bannerCode);
		mAdSlide.setAdSlideListener(new AdSlideListener(){

			public void onMoveInGame(String adCode) {
				UnityPlayer.UnitySendMessage("AndroidBannerManager", "onMoveInGame", adCode);
			}

			public void onFailedToLoadAd() {
				UnityPlayer.UnitySendMessage("AndroidBannerManager", "onFailedToLoadAd", "slideBanner");
			}
			
		});

		// Detaching first prevents the IllegalStateException that addView throws for a view that
		// already has a parent; a failure here is only printed.
		try {
			mMainLayout.removeView(mAdSlide);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mMainLayout.addView(mAdSlide);
		// The slide banner is attached and started at once, while the full and multi banners
		// appear only after their onReadyToShow callback.
		mAdSlide.start();
	}
	
	/**
	 * FullBanner 생성
	 */
	private static void initFull(String bannerCode) {
		if (mAdFull != null) {
			mAdFull.stop();
			mMainLayout.removeView(mAdFull);
			mAdFull = null;
		}
		
		mAdFull = new AdFullView(mActivity, mUserKey, bannerCode, mMarketId, mPlatformId, bannerCode);
		mAdFull.setAdFullListener(new AdFullListener(){

			// The full banner is attached only once it has loaded; removing it first stops a
			// repeated ready callback from adding it twice.
			public void onReadyToShow() {
				try {
					mMainLayout.removeView(mAdFull);
				} catch (Exception e) {
					e.printStackTrace();
				}

				mMainLayout.addView(mAdFull);
			}

			public void onFailedToLoadAd(int errorCode, String errorMessage) {
				// Unity learns only which kind of banner failed; the error code and message are
				// dropped.
				UnityPlayer.UnitySendMessage("AndroidBannerManager", "onFailedToLoadAd", "fullBanner");				
			}

			public void onMoveInGame(String adCode) {
				UnityPlayer.UnitySendMessage("AndroidBannerManager", "onMoveInGame", adCode);
			}
			
		});
		mAdFull.setBannerClosedListener(mClosedListener);
		// Listeners are set before loading starts so they are in place for the load callbacks.
		mAdFull.asyncLoadAd();
	}
	
	/**
	 * Multi Banner 생성
	 */
	private static void initMulti(String bannerCode) {
		// Replaces any existing multi banner by removing it from the layout before a new one is
		// built.
		if (mAdMulti != null) {
			mMainLayout.removeView(mAdMulti);
			mAdMulti = null;
		}
		
		mAdMulti = new AdMultiView(mActivity, mUserKey, bannerCode, mMarketId, mPlatformId, bannerCode);
		mAdMulti.setAdMultiListener(new AdMultiListener(){

			public void onReadyToShow() {
				try {
					// Same detach-then-add guard as the full banner, so a repeated ready callback
					// does not add the view twice.
					mMainLayout.removeView(mAdMulti);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				mMainLayout.addView(mAdMulti);
			}

			public void onFailedToLoadAd(int errorCode) {
				UnityPlayer.UnitySendMessage("AndroidBannerManager", "onFailedToLoadAd", "multiBanner");				
			}

			public void onMoveInGame(String adCode) {
				UnityPlayer.UnitySendMessage("AndroidBannerManager", "onMoveInGame", adCode);
			}
			
		});
		
		mAdMulti.setBannerClosedListener(mClosedListener);
		mAdMulti.asyncLoadAd();
	}
	
	/**
	 * 자신의 instance를 가져온다.
	 */	
	public static GaltevelBannerPlugin getInstance() {
		// The public operations are static, so this instance is not needed to call them.
		return instance;
	}
}
