/*
 * Builds a full-screen, dimmed overlay that lists promotion banners in a scroll view and reports
 * their loading, views and clicks to listeners. The constructors read the display size, pick a
 * scale and an orientation, and build the fixed view tree once. `start()` clears the previous
 * images and asks `ApiClientUtils` for the promotion list. On success `requestPromotionListener`
 * adds one image view per item and downloads each image through `DownloadBitmap`, whose messages
 * go to `downloadBitmapHandler`. `isStarted` is shared between the request and that handler so
 * that `onReadyToShow` fires at most once per request, and failures or closing are passed to
 * `BannerClosedListener` with `mViewKey`.
 */
package com.galtevel.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.galtevel.banner.common.Constant;
import com.galtevel.banner.common.LinkUtils;
import com.galtevel.banner.image.DownloadBitmap;
import com.galtevel.banner.listener.AdMultiListener;
import com.galtevel.banner.listener.BannerClosedListener;
import com.galtevel.banner.network.ApiClientUtils;
import com.galtevel.banner.network.ApiResult;
import com.galtevel.banner.network.PromotionItem;
import com.galtevel.banner.network.PromotionListener;
import com.galtevel.banner.option.OrientationType;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Utils;

import java.util.List;

public class AdMultiView extends RelativeLayout {
	private LinearLayout layout = null; 
	private RelativeLayout rlayout = null; 
	private LinearLayout layout_full = null; 
	/**
	 * These three codes are the only values this view passes to `onFailedToLoadAd`: one for a
	 * failed list request, one for a failed image and one for an empty list.
	 */
	private int ERROR_FAILED_GET_PROMOTION_INFO = 8001;
	private int ERROR_FAILED_GET_PROMOTION_IMAGE = 8002;
	private int ERROR_NO_AD = 8003;	
	
	private Context mContext = null; 
	private AdMultiListener adMultiListener = null;
	private ApiClientUtils promotionClient = null;
	/**
	 * Replaced on every successful response, and click listeners read it by index when tapped, so
	 * a tap always sees the latest list.
	 */
	private List<PromotionItem> list_item = null;
	private String userKey = ""; 
	private String bannerCode = ""; 										//배너코드
	private String bannerType = "MF"; 										//배너 타입
	private String imageType = ""; 											//이미지 타입
	private int gameID = 0; 												//게임 아이디
	private int marketID = 0; 												//마켓 아이디
	private int platformID = 0; 											//플랫폼 아이디
	private int oType = 0;
	
	/**
	 * Stays at 1.0 unless the display size crosses one of the thresholds in `initMultiBanner`.
	 */
	private double scale = 1.0;
	private int mWidth = 0;
	private int mHeight = 0;
	
	private BannerClosedListener mBannerClosedListener;
	private ScrollView scrollView = null;
	
	/**
	 * Reset by each request and set by the first image that arrives, so `onReadyToShow` is sent
	 * once per request.
	 */
	private boolean isStarted = false;
	/**
	 * Passed back to `BannerClosedListener` so the caller can tell which overlay closed; it stays
	 * empty unless the constructor with `viewKey` is used.
	 */
	private String mViewKey = "";
	
	private AdMultiView(Context context){
		super(context);
	}

	@Deprecated
	public AdMultiView(Context context, int orientationType, String _userKey, int _gameID, String key, int _marketID, int _platformID, String lang) {
		super(context);
		
		initMultiBanner(context, orientationType, _userKey, _gameID, key, _marketID, _platformID, lang);
	}
	
	public AdMultiView(Context context, String _userKey, String key, int _marketID, int _platformID) {
		super(context);

		// Orientation and game id come from `CoreConstants`, and the language is read from the
		// stored value and stored again unchanged.
		initMultiBanner(context, CoreConstants.ORIENTATION_TYPE, _userKey, CoreConstants.GAME_ID, key, _marketID, _platformID, Common.getLanguageName(context));
	}
	
	public AdMultiView(Context context, String _userKey, String key, int _marketID, int _platformID, String viewKey) {
		this(context, _userKey, key, _marketID, _platformID);
		mViewKey = viewKey;
	}
	
	private void initMultiBanner(Context context, int orientationType, String _userKey, int _gameID, String key, int _marketID, int _platformID, String lang)
	{
		mContext = context;
		promotionClient = new ApiClientUtils();
		
		// The stored language name picks the localized close and title images in `initMultiType`.
		Common.setLanguageName(context, lang);
		
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        mWidth = disp.getWidth();
        mHeight = disp.getHeight();
        
        // If either side is at or above `HIGH_RES`, the high scale wins, even when the other side
        // is small; the low scale needs both sides at or below `LOW_RES`.
        if(mWidth >= Constant.HIGH_RES || mHeight >= Constant.HIGH_RES) {
        	scale = Constant.SCALE_HIGH;
        }else if(mWidth <= Constant.LOW_RES && mHeight <= Constant.LOW_RES){
        	scale = Constant.SCALE_LOW;
        }
        
		// Called before `initMultiType` reads the button, title and scroll sizes from `Constant`.
		Constant.ApplyScale(scale);
		Constant.SetOrientation(orientationType);
		this.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, LayoutParams.WRAP_CONTENT));
		
		// 1: 세로, 2: 가로
		switch (orientationType) 
		{
			case OrientationType.VERTICAL: 
				imageType = "V";				
			break;
			case OrientationType.HORIZONTAL: 
				imageType = "H";
			break;
		}
		
		oType = orientationType;
		userKey = _userKey; 
		bannerCode = key;
		gameID = _gameID; 
		Common.setGameId(mContext, gameID+"");
		marketID = _marketID; 
		platformID = _platformID; 
		
		// Must come after `oType` is assigned, because the scroll view size below depends on it.
		initMultiType();
	}
	
	//멀티
	private void initMultiType()
	{	
		rlayout = new RelativeLayout(mContext);
		rlayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rlayout.setGravity(Gravity.CENTER);
		// Even with a null listener Android marks the backdrop clickable, so taps on the dimmed
		// area are consumed instead of reaching views underneath.
		rlayout.setOnClickListener(null);
		rlayout.setBackgroundColor(Color.argb(210, 0, 0, 0));
		
		layout = new LinearLayout(mContext); 
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setBackgroundColor(Color.parseColor("#3d3936"));
		layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		 
		layout_full = new LinearLayout(mContext); 
		layout_full.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		layout_full.setOrientation(LinearLayout.VERTICAL); 
		 
		RelativeLayout toolbarLayout = new RelativeLayout(mContext);
		toolbarLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		toolbarLayout.setBackgroundColor(Color.parseColor("#3d3936"));
		toolbarLayout.setGravity(Gravity.RIGHT);

		
		LinearLayout layout_line = new LinearLayout(mContext);
		layout_line.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		layout_line.setPadding(1, 1, 1, 1);
		layout_line.setBackgroundColor( Color.parseColor("#33b5e5") );  //33b5e5
		
		LinearLayout layout_body = new LinearLayout(mContext);
		layout_body.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		layout_body.setPadding(20, 0, 20, 24);
		
		Bitmap bm_close 	= null;		// 닫기
		Bitmap bm_title		= null;		// 타이틀
		Bitmap bm_bg		= null;		// 배경
		
		
		try
		{
			// Each image first tries the asset for the current language and falls back to the
			// English asset when decoding throws; a failure of the fallback is only logged by the
			// outer catch.
			try
			{
				bm_close = Utils.getInstance().decodeAsset(mContext, "closed_btn_"+Common.getLanguageName(mContext)+".png");
			}
			catch (Exception e)
			{
				bm_close = Utils.getInstance().decodeAsset(mContext, "closed_btn_en.png");
			}
			bm_close = Bitmap.createScaledBitmap(bm_close, Constant.BTN_CLOSE_WIDTH, Constant.BTN_CLOSE_HEIGHT, true);
			try
			{
				bm_title = Utils.getInstance().decodeAsset(mContext, "title_top_"+Common.getLanguageName(mContext)+".png");
			}
			catch (Exception e)
			{
				bm_title = Utils.getInstance().decodeAsset(mContext, "title_top_en.png");
			}
			bm_title = Bitmap.createScaledBitmap(bm_title, Constant.TXT_NEWS_WIDTH, Constant.TXT_NEWS_HEIGHT, true);
			bm_bg = Utils.getInstance().decodeAsset(mContext, "bg_pattern.png");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// The title spans the toolbar width, and the close button sits on top of it at the right
		// edge of the same `RelativeLayout`.
		ImageView imgTitle = new ImageView(mContext);
		RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, bm_title.getHeight());
		titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		imgTitle.setLayoutParams(titleParam);
		imgTitle.setImageBitmap(bm_title);
		toolbarLayout.addView(imgTitle);

		ImageView imgBtnClose = new ImageView(mContext);
		RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(bm_close.getWidth(), bm_close.getHeight());
		closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgBtnClose.setLayoutParams(closeParam);
		imgBtnClose.setImageBitmap(bm_close);
		imgBtnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeAd();		
			}
		});
		toolbarLayout.addView(imgBtnClose);
		
		scrollView = new ScrollView(mContext);
		
		// The background pattern repeats in both directions behind the scrolling images.
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bm_bg);	
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);		
		scrollView.setBackgroundDrawable(bitmapDrawable);
		
		if(oType == OrientationType.HORIZONTAL) {
			scrollView.setLayoutParams(new RelativeLayout.LayoutParams(Constant.H_MULTI_SCROLL_WIDTH, Constant.H_MULTI_SCROLL_HEIGHT));
		}else {
			scrollView.setLayoutParams(new RelativeLayout.LayoutParams(Constant.V_MULTI_SCROLL_WIDTH, Constant.V_MULTI_SCROLL_HEIGHT));
		}
		
		// Nesting is backdrop > panel (toolbar, body); the body's padding is 20 at the sides and
		// 24 at the bottom, and `layout_line`'s 1-pixel padding in blue frames the scroll view.
		layout.addView(toolbarLayout);
		layout_line.addView(scrollView);
		layout_body.addView(layout_line);
		layout.addView(layout_body);
		rlayout.addView(layout);
		addView(rlayout);
	}
		
	public void setAdMultiListener(AdMultiListener _listener) {
		adMultiListener = _listener;
	}
	
	public void setBannerClosedListener(BannerClosedListener bannerClosedListener) {
		mBannerClosedListener = bannerClosedListener;
	}
	
	public void asyncLoadAd() {
		start();
	}
	
	private void closeAd() {
		// Removes the whole overlay from this view; the listener then decides what to do with it.
		this.removeAllViews();
		if(mBannerClosedListener != null) {
			mBannerClosedListener.closeMultiBannerUser(mViewKey);
		}
	}

	public void start()
	{
		// Clearing the old image views first keeps a repeated `start()` from appending a second
		// set.
		if(layout_full != null)
		    layout_full.removeAllViews();
		
	    requestPromotionInfo();		
	}
	
	//멀티배너 요청
	private void requestPromotionInfo() {
		// Reset before the request so the next downloaded image can send `onReadyToShow` again.
		isStarted = false;
		promotionClient.requestPromotionInfo(mContext, requestPromotionListener, userKey, bannerCode, bannerType, imageType, gameID, platformID, marketID);
	}	
	
	PromotionListener requestPromotionListener = new PromotionListener() {

		@Override
		public void onFailure(int code, String msg, int type) {
			// The failure code, message and type from the client are not used; both listeners get
			// the same result whatever the cause.
			if(adMultiListener != null) {
				adMultiListener.onFailedToLoadAd(ERROR_FAILED_GET_PROMOTION_INFO);					
			}
			if(mBannerClosedListener != null) {
				mBannerClosedListener.closeMultiBannerNothing(mViewKey);
			}
		}

		@Override
		public void onSuccess(ApiResult result, int type) {
			ImageView iview = null;
			String pURLs = ""; //멀티배너 노출 요청을 위하여 링크URL을 쉼표(,)로 나열한다.
			String pIDs = ""; //멀티배너 노출 요청을 위하여 프로모션ID를 쉼표(,)로 나열한다.
			int parentLayoutWidth = 0;
			int parentLayoutHeight = 0;
			
			if(oType == OrientationType.HORIZONTAL) {
				parentLayoutWidth = Constant.H_MULTI_SCROLL_WIDTH;
				parentLayoutHeight = Constant.H_MULTI_SCROLL_HEIGHT;
			}else {
				parentLayoutWidth = Constant.V_MULTI_SCROLL_WIDTH;
				parentLayoutHeight = Constant.V_MULTI_SCROLL_HEIGHT;
			}
			
			list_item = result.listOfPromotionItem;
			
			// An empty list goes to the `ERROR_NO_AD` branch below, and nothing is added to the
			// scroll view.
			if(list_item.size() > 0){								
				for (int i = 0; i < list_item.size(); i++){	
					
					// Each image fills the scroll width, and its height keeps the item's aspect
					// ratio. For example, a width of 600 and an image of 300×100 give a scale of
					// 2.0 and a height of 200. When `IW` is not positive the height stays 190.
					int width = -1;
		            int height = 190;
		            float scale = 0;
		            iview = new ImageView(mContext);

		            if( list_item.get(i).IW > 0 ){
			            scale = (float)parentLayoutWidth/list_item.get(i).IW;
			            height = (int)(list_item.get(i).IH*scale); 
		            }
		            width = parentLayoutWidth;		            
		            	           
		            iview.setScaleType(ImageView.ScaleType.FIT_XY);
		            iview.setLayoutParams( new RelativeLayout.LayoutParams(width, height) );
		            // Views are added in list order before their images arrive; `DownloadBitmap`
		            // gets the view to fill and the handler to notify.
		            layout_full.addView(iview);
		            new DownloadBitmap
		            (mContext, 
		             list_item.get(i).IU, 
		             downloadBitmapHandler,
		             iview
		            ).execute();
		            
					// Captures the index for the click listener, which reads the item from
					// `list_item` only when tapped.
					final int count = i;
					
		            iview.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) { 
							// Guards against `list_item` having been replaced by a shorter
							// response since this view was built.
							if(list_item.size() > count){									
								String link 		= list_item.get(count).PL; //링크
								int pID 			= list_item.get(count).PID;//프로모션ID
								int linkType		= list_item.get(count).LT; //링크타입
								
								// 3: 게임 내 이동
								if(linkType == 3) { 
									if(adMultiListener != null) {
										adMultiListener.onMoveInGame(link); 
									}
		            			}else {
		            				// All other link types are opened by `LinkUtils` with the
		            				// user, platform and market ids.
		            				LinkUtils.getInstance().goLink(mContext, linkType, link, pID, userKey, platformID, marketID);
		            			}
								// The click is reported for both branches, using the link and
								// promotion id of the tapped item.
								promotionClient.requestPromotionClick(mContext, userKey, bannerType, gameID, platformID, marketID, link, pID);								
							}
						}
					});
		           
		            // Builds comma-joined lists with no leading comma. For example, links "a" and
		            // "b" with ids 5 and 9 give "a,b" and "5,9", which are sent in one view report
		            // after the loop.
		            pURLs = pURLs + (i == 0 ? "" : ",") + list_item.get(i).PL;
		            pIDs  = pIDs + (i == 0 ? "" : ",") + list_item.get(i).PID;

		        }	
				//멀티배너 노출 요청
				promotionClient.requestPromotionMultiView(mContext, userKey, bannerType, gameID, platformID, marketID, pURLs, pIDs); 	
				// A later request refills the same list, which stays in the scroll view.
				if(layout_full.getParent() == null) {
					// A `ScrollView` holds a single child, and a view can't be added while it has
					// a parent, so `layout_full` is attached only on the first successful
					// response.
					scrollView.addView(layout_full);				
				}
			}
			else {
       		// An empty list is reported like a failure and also tells the close listener there was
       		// nothing to show.
       		if(adMultiListener != null) {
    				adMultiListener.onFailedToLoadAd(ERROR_NO_AD);					
       		}
       		if(mBannerClosedListener != null) {
       			mBannerClosedListener.closeMultiBannerNothing(mViewKey);
       		}
			}
		}
	};

    /**
     * Receives one message per image download from `DownloadBitmap`; each message is handled on
     * its own.
     */
    private Handler downloadBitmapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// A `what` of -100 counts as a failed image, and each failed image sends its own
        	// failure callbacks.
        	if(msg.what ==  -100){
        		if(adMultiListener != null) {
        			adMultiListener.onFailedToLoadAd(ERROR_FAILED_GET_PROMOTION_IMAGE);
        		}
        		if(mBannerClosedListener != null) {
        			mBannerClosedListener.closeMultiBannerNothing(mViewKey);
        		}
        	}
        	else {
            	// Any other message counts as a loaded image; only the first one after a request
            	// sends `onReadyToShow`.
            	if(!isStarted) {
            		isStarted = true;
            		if(adMultiListener != null) {
                        adMultiListener.onReadyToShow();	        			
            		}
            	}

        	}
        }
    };

}
