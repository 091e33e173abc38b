/*
 * Shows a sequence of promotion images, either as a full-screen scrollable image above a toolbar
 * or as a centered popup over a dimmed backdrop, and reports loading, views and clicks back to the
 * host. Construction measures the display, picks a scale and builds one of the two layouts.
 * start() attaches the chosen layout hidden and requests the promotion list. Each returned item is
 * saved to a local database, then a runnable on the main handler walks the list from indexOfItem,
 * skipping items whose "today" box was ticked on the current day and downloading the next image,
 * which a second handler displays. Closing or ticking the box advances indexOfItem, and running
 * past the last item removes the views and tells the closed listener.
 */
package com.galtevel.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import com.galtevel.banner.database.DBExists;
import com.galtevel.banner.database.DBInsert;
import com.galtevel.banner.database.DBSelect;
import com.galtevel.banner.database.DBUpdate;
import com.galtevel.banner.image.DownloadBitmap;
import com.galtevel.banner.listener.AdFullListener;
import com.galtevel.banner.listener.BannerClosedListener;
import com.galtevel.banner.network.ApiClientUtils;
import com.galtevel.banner.network.ApiResult;
import com.galtevel.banner.network.PromotionItem;
import com.galtevel.banner.network.PromotionListener;
import com.galtevel.banner.option.OrientationType;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The view only hosts rlayout, which holds whichever layout the constructor built. The listeners
 * are read when results arrive, so a listener set after start() misses the events that came before
 * it.
 */
public class AdFullView extends RelativeLayout {
	private ScrollView rlayout_full = null;
	private RelativeLayout rlayout = null;
	private LinearLayout layout = null;
	private RelativeLayout rlayout_full2 = null;
	/**
	 * imgBtnCheck shows bm_check until the box is ticked, then bm_check_on; each newly displayed
	 * image resets it to bm_check.
	 */
	private ImageView img_full = null,imgBtnCheck=null;
	private Bitmap tmp_bm=null,bm_check=null,bm_check_on=null;

	/**
	 * Error codes passed to AdFullListener.onFailedToLoadAd: no promotion info, no image, every
	 * remaining item ticked today, and an empty promotion list.
	 */
	private int ERROR_FAILED_GET_PROMOTION_INFO = 8001;
	private int ERROR_FAILED_GET_PROMOTION_IMAGE = 8002;
	private int ERROR_CHECKED_TODAY = 8004;
	private int ERROR_NO_FULLAD = 8003;

	private Context mContext = null;
	private AdFullListener adFullListener = null;
	private ApiClientUtils promotionClient = null;
	private int mWidth = 0, mHeight = 0;
	/**
	 * Position in list_item of the promotion being shown. It only moves forward within a list, and
	 * is reset to 0 when a request returns items or fails while an earlier list is kept.
	 */
	private int indexOfItem = 0;
	private List<PromotionItem> list_item = null;
	private Handler handler = new Handler();
	/**
	 * Set by start() and cleared by stop(), so repeated start() calls while showing do not request
	 * again.
	 */
	private boolean isFullShown = false;
	/**
	 * Chooses the full layout (true) or the popup layout (false); it must be set before
	 * initFullBanner runs, because that call builds the layout.
	 */
	private boolean isFullFillBanner = true;

	private String userKey = "", bannerCode = "", bannerType = "F", imageType = "";
	private int gameID = 0, marketID = 0, platformID = 0, oType = 0;
	private double scale = 1;
	/**
	 * Cleared on every request so that onReadyToShow fires only for the first image downloaded
	 * after it.
	 */
	private boolean isStarted = false;
	private String mViewKey = "";
	private BannerClosedListener mBannerClosedListener;
	
	/**
	 * Ticking stores today's date as yyyyMMdd against the current item's PID; checkTodayClicked
	 * later compares that value with the date, so the item is skipped for the rest of the day. The
	 * view then moves to the next item. The index check keeps the update from running past the
	 * list.
	 */
	private OnClickListener todayOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			imgBtnCheck.setImageBitmap(bm_check_on);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			Date date = new Date(System.currentTimeMillis());
			String cur_time = formatter.format(date);
			if (indexOfItem < list_item.size())
				new DBUpdate(mContext).UpdateTime(list_item.get(indexOfItem).PID,
						cur_time);

			closeCurrentAd();
		}
	};

	/**
	 * For link type 3 the host gets the link through onMoveInGame and the whole banner closes; any
	 * other type is opened by LinkUtils with the user, platform and market ids, and the banner
	 * stays up. In both cases the click is reported afterwards with the same link and PID, and
	 * nothing happens when the list is empty.
	 */
	private OnClickListener bannerOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				if (list_item.size() > 0) {
					String link = list_item.get(indexOfItem).PL;
					int pid = list_item.get(indexOfItem).PID;
					int linktype = list_item.get(indexOfItem).LT;
					// link type 3 moves inside the game instead of opening a link
					if (linktype == 3) {
						adFullListener.onMoveInGame(link);						
						closeFullAd();
					} else {
						LinkUtils.getInstance().goLink(mContext, linktype, link, pid,
								userKey, platformID, marketID);
					}
					promotionClient.requestPromotionClick(mContext, userKey, bannerType, gameID, platformID, marketID, link, pid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	private AdFullView(Context context) {
		super(context);
	}

	/**
	 * @deprecated <b>use following constructor</b><br>
	 * {@link #AdFullView(Context, String, String, int, int)}<br><br>
	 * It is a constructor for full banner, not popup banner.<br> 
	 * Banner position and size set by fixed value at {@link Constant} based on resolution<br>
	 * 
	 * @param context
	 * @param orientationType
	 * @param userKey
	 * @param gameID
	 * @param bannerCode
	 * @param marketID
	 * @param platformID
	 * @param language
	 */
	@Deprecated
	public AdFullView(Context context, int orientationType, String userKey, int gameID, String bannerCode, int marketID, int platformID, String language) {
		super(context);	
		isFullFillBanner = true;
        initFullBanner(context, orientationType, userKey, gameID, bannerCode, marketID, platformID, language);
    }
	
	/**
	 * Constructor for full banner, not popup banner.<br> 
	 * Banner position and size set by fixed value at {@link Constant} based on resolution<br>
	 * 
	 * @param context
	 * @param userKey
	 * @param bannerCode
	 * @param marketId
	 * @param platformId
	 */
	public AdFullView(Context context, String userKey, String bannerCode, int marketId, int platformId) {
		super(context);	
		isFullFillBanner = true;
        initFullBanner(context, CoreConstants.ORIENTATION_TYPE, userKey, CoreConstants.GAME_ID, bannerCode, marketId, platformId, Common.getLanguageName(context));
	}
	
	
	/**
	 * Constructor for popup banner by "isFull = false"
	 * 
	 * @param context
	 * @param userKey
	 * @param bannerCode
	 * @param marketId
	 * @param platformId
	 * @param viewKey
	 * @param isFull
	 */
	public AdFullView(Context context, String userKey, String bannerCode, int marketId, int platformId, String viewKey, boolean isFull) {
		super(context);	
		// isFullFillBanner is set before initFullBanner because that call picks the layout;
		// mViewKey is needed only later, when a closed listener is told which view ended.
		isFullFillBanner = isFull;
        initFullBanner(context, CoreConstants.ORIENTATION_TYPE, userKey, CoreConstants.GAME_ID, bannerCode, marketId, platformId, Common.getLanguageName(context));
		mViewKey = viewKey;
	}
	

	/**
	 * Need to GONE this view when full banner closed.<br>
	 * 
	 * @param context
	 * @param userKey
	 * @param bannerCode
	 * @param marketId
	 * @param platformId
	 * @param viewKey
	 */
	public AdFullView(Context context,  String userKey, String bannerCode, int marketId, int platformId, String viewKey) {
		this(context, userKey, bannerCode, marketId, platformId);
		// The delegated constructor has already set the flag to true and built the full layout;
		// this only adds the view key passed to the closed listener.
		isFullFillBanner = true;
		mViewKey = viewKey;
	}


	/**
	 * Stores the language, measures the default display and hands the chosen scale and orientation
	 * to Constant before either builder runs, since both builders size their buttons and images
	 * from Constant fields.
	 */
	private void initFullBanner(Context context, int orientationType, String userKey, int gameID, String bannerCode, int marketID, int platformID, String language) {
        mContext = context;
		promotionClient = new ApiClientUtils();
		Common.setLanguageName(context, language);

		Display scr = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		mWidth = scr.getWidth();
		mHeight = scr.getHeight();
		// Either dimension decides. A display with a width of at least HIGH_RES gets SCALE_HIGH
		// whatever its height, one with both sides at most LOW_RES gets SCALE_LOW, and anything
		// between uses 1.
		if (mWidth >= Constant.HIGH_RES || mHeight >= Constant.HIGH_RES)
			scale = Constant.SCALE_HIGH;
		else if (mWidth > Constant.LOW_RES || mHeight > Constant.LOW_RES)
			scale = 1;
		else
			scale = Constant.SCALE_LOW;

		Constant.ApplyScale(scale);
		Constant.SetOrientation(orientationType);

		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		
		// The image type sent with the promotion request is "V" or "H"; any other orientation
		// value leaves it empty.
		switch (orientationType) {
		case OrientationType.VERTICAL : imageType = "V"; break;
		case OrientationType.HORIZONTAL : imageType = "H"; break;
		}

		oType = orientationType;
		this.userKey = userKey;
		this.bannerCode = bannerCode;
		this.gameID = gameID;
		Common.setGameId(mContext, gameID+"");
		this.marketID = marketID;
		this.platformID = platformID;
		
		// Both builders fill rlayout, img_full and imgBtnCheck, which the rest of the class uses.
		// rlayout_full exists only in the full layout, and layout and rlayout_full2 exist only in
		// the popup.
		if(isFullFillBanner)		
			initFullType();		
		else
			initPopupType();
	}
	
	/**
	 * Popup layout: a translucent black backdrop filling the view centers a column. The column
	 * holds the promotion image on top and a gradient toolbar below, with the today checkbox and
	 * label on the left and the close button on the right.
	 */
	private void initPopupType() {
		rlayout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rlayout.setLayoutParams(params);
		rlayout.setGravity(Gravity.CENTER);
		// Setting a click listener, even a null one, makes the backdrop clickable, so taps on it
		// are consumed instead of reaching views beneath the popup.
		rlayout.setOnClickListener(null);
		// An alpha of 210 out of 255 makes the backdrop about 82 percent opaque.
		rlayout.setBackgroundColor(Color.argb(210, 0, 0, 0));

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(params2);
		layout.setBackgroundColor(Color.parseColor("#3d3936"));

		rlayout_full2 = new RelativeLayout(mContext);
		rlayout_full2.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout toolbarLayout = new RelativeLayout(mContext);
		toolbarLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

		GradientDrawable grad ;
		grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{Color.parseColor("#39b7e6"),Color.parseColor("#2c8db1")});
		toolbarLayout.setBackgroundDrawable(grad);
		toolbarLayout.setGravity(Gravity.CENTER);
		
		Bitmap bm_close = null, bm_text = null;
		// The localized close and label images are tried first by language name, and the English
		// assets are used when decoding throws; the checkbox images have no localized form.
		try {
			try{
				bm_close = Utils.getInstance().decodeAsset(mContext, "close_btn_144x72_"+Common.getLanguageName(mContext)+".png");
			} catch (Exception e) {
				bm_close = Utils.getInstance().decodeAsset(mContext, "close_btn_144x72_en.png");
			}
			bm_check = Utils.getInstance().decodeAsset(mContext, "btn_check.png");
			bm_check_on = Utils.getInstance().decodeAsset(mContext, "btn_check_on.png");
			try{
				bm_text = Utils.getInstance().decodeAsset(mContext, "txt_today_"+Common.getLanguageName(mContext)+".png");
			}catch(Exception e1){
				bm_text = Utils.getInstance().decodeAsset(mContext, "txt_today_en.png");
			}

			bm_close = Bitmap.createScaledBitmap(bm_close, Constant.BTN_CLOSE_WIDTH, Constant.BTN_CLOSE_HEIGHT, true);
			// The check images become squares whose side equals the close button height, so every
			// toolbar button shares one height.
			bm_check = Bitmap.createScaledBitmap(bm_check, Constant.BTN_CLOSE_HEIGHT, Constant.BTN_CLOSE_HEIGHT, true);
			bm_check_on = Bitmap.createScaledBitmap(bm_check_on, Constant.BTN_CLOSE_HEIGHT, Constant.BTN_CLOSE_HEIGHT, true);

			Utils local_utils = new Utils();
			// The label is scaled by treating half of its pixel size as dp: an image of 200 by 40
			// pixels becomes PixelFromDP(100) by PixelFromDP(20).
			int w  = local_utils.PixelFromDP(mContext, bm_text.getWidth()/2);
			int h = local_utils.PixelFromDP(mContext, bm_text.getHeight()/2);
			bm_text = Bitmap.createScaledBitmap(bm_text, w, h, true);


		} catch (Exception e) {
			e.printStackTrace();
		}

		LinearLayout imgBtCheckLayout = new LinearLayout(mContext);
		imgBtCheckLayout.setOrientation(LinearLayout.HORIZONTAL);
		imgBtCheckLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		imgBtCheckLayout.setGravity(Gravity.CENTER_VERTICAL);
		imgBtnCheck = new ImageView(mContext);
		RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(
				bm_check.getWidth(), bm_check.getHeight());
		img_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgBtnCheck.setLayoutParams(img_params);
		imgBtnCheck.setImageBitmap(bm_check);
		imgBtnCheck.setTag(false);
		imgBtnCheck.setOnClickListener(todayOnClickListener);
		
		ImageView imgText = new ImageView(mContext);
		RelativeLayout.LayoutParams img_params2 = new RelativeLayout.LayoutParams(
				bm_text.getWidth(), bm_text.getHeight());
		imgText.setLayoutParams(img_params2);
		imgText.setImageBitmap(bm_text);
		
		ImageView imgBtnClose = new ImageView(mContext);
		RelativeLayout.LayoutParams img_params3 = new RelativeLayout.LayoutParams(
				bm_close.getWidth(), bm_close.getHeight());
		img_params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgBtnClose.setLayoutParams(img_params3);
		imgBtnClose.setImageBitmap(bm_close);
		imgBtnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeCurrentAd();
			}
		});

		imgBtCheckLayout.addView(imgBtnCheck);
		imgBtCheckLayout.addView(imgText);
		
		toolbarLayout.addView(imgBtCheckLayout);
		toolbarLayout.addView(imgBtnClose);

		// The popup image gets a fixed size from Constant for the orientation, and FIT_XY
		// stretches each download to exactly that size.
		img_full = new ImageView(mContext);
		if(oType==OrientationType.HORIZONTAL)
			img_full.setLayoutParams(new RelativeLayout.LayoutParams(Constant.H_FULL_IMAGE_WIDTH, Constant.H_FULL_IMAGE_HEIGHT));
		else
			img_full.setLayoutParams(new RelativeLayout.LayoutParams(Constant.V_FULL_IMAGE_WIDTH, Constant.V_FULL_IMAGE_HEIGHT));
		img_full.setScaleType(ImageView.ScaleType.FIT_XY);
		img_full.setOnClickListener(bannerOnClickListener);
		rlayout_full2.addView(img_full);

		layout.addView(rlayout_full2);
		layout.addView(toolbarLayout);
		rlayout.addView(layout);
	}
	
	
	/**
	 * Full layout: a gradient toolbar is pinned to the bottom, and a scroll view filling the space
	 * above it holds the promotion image, so an image taller than that space can be scrolled.
	 */
	private void initFullType() {
		rlayout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rlayout.setLayoutParams(params);
		rlayout.setOnClickListener(null);
		
		RelativeLayout toolbarLayout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams tbParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);		
		tbParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		toolbarLayout.setLayoutParams(tbParam);

		GradientDrawable grad ;
		grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{Color.parseColor("#39b7e6"),Color.parseColor("#2c8db1")});
		toolbarLayout.setBackgroundDrawable(grad);
		toolbarLayout.setGravity(Gravity.CENTER);
		// The fixed id lets the scroll view's ABOVE rule refer to the toolbar; both are children
		// of rlayout.
		toolbarLayout.setId(123);

		RelativeLayout.LayoutParams fullParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		fullParam.addRule(RelativeLayout.ABOVE, toolbarLayout.getId());
		fullParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		rlayout_full = new ScrollView(mContext);
		rlayout_full.setLayoutParams(fullParam);		
		rlayout_full.setBackgroundColor(Color.parseColor("#595552"));
		rlayout_full.setVerticalScrollBarEnabled(false);
		
		Bitmap bm_close = null, bm_text = null;
		try {
			try{
				bm_close = Utils.getInstance().decodeAsset(mContext, "close_btn_144x72_"+Common.getLanguageName(mContext)+".png");
			} catch (Exception e) {
				bm_close = Utils.getInstance().decodeAsset(mContext, "close_btn_144x72_en.png");
			}
			bm_check = Utils.getInstance().decodeAsset(mContext, "btn_check.png");
			bm_check_on = Utils.getInstance().decodeAsset(mContext, "btn_check_on.png");
			try{
				bm_text = Utils.getInstance().decodeAsset(mContext, "txt_today_"+Common.getLanguageName(mContext)+".png");
			}catch(Exception e1){
				bm_text = Utils.getInstance().decodeAsset(mContext, "txt_today_en.png");
			}

			bm_close = Bitmap.createScaledBitmap(bm_close, Constant.BTN_CLOSE_WIDTH, Constant.BTN_CLOSE_HEIGHT, true);
			bm_check = Bitmap.createScaledBitmap(bm_check, Constant.BTN_CLOSE_HEIGHT, Constant.BTN_CLOSE_HEIGHT, true);
			bm_check_on = Bitmap.createScaledBitmap(bm_check_on, Constant.BTN_CLOSE_HEIGHT, Constant.BTN_CLOSE_HEIGHT, true);

			Utils local_utils = new Utils();
			int w  = local_utils.PixelFromDP(mContext, bm_text.getWidth()/2);
			int h = local_utils.PixelFromDP(mContext, bm_text.getHeight()/2);
			bm_text = Bitmap.createScaledBitmap(bm_text, w, h, true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		LinearLayout imgBtCheckLayout = new LinearLayout(mContext);
		imgBtCheckLayout.setOrientation(LinearLayout.HORIZONTAL);
		imgBtCheckLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		imgBtCheckLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		imgBtnCheck = new ImageView(mContext);
		RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(
				bm_check.getWidth(), bm_check.getHeight());
		img_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgBtnCheck.setLayoutParams(img_params);
		imgBtnCheck.setImageBitmap(bm_check);
		imgBtnCheck.setTag(false);
		imgBtnCheck.setOnClickListener(todayOnClickListener);
		
		ImageView imgText = new ImageView(mContext);
		RelativeLayout.LayoutParams img_params2 = new RelativeLayout.LayoutParams(
				bm_text.getWidth(), bm_text.getHeight());
		imgText.setLayoutParams(img_params2);
		imgText.setImageBitmap(bm_text);
		
		ImageView imgBtnClose = new ImageView(mContext);
		RelativeLayout.LayoutParams img_params3 = new RelativeLayout.LayoutParams(
				bm_close.getWidth(), bm_close.getHeight());
		img_params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgBtnClose.setLayoutParams(img_params3);
		imgBtnClose.setImageBitmap(bm_close);
		imgBtnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeCurrentAd();
			}
		});
		
		imgBtCheckLayout.addView(imgBtnCheck);
		imgBtCheckLayout.addView(imgText);
		
		toolbarLayout.addView(imgBtCheckLayout);
		toolbarLayout.addView(imgBtnClose);

		img_full = new ImageView(mContext);
		img_full.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// MATRIX with the default identity matrix draws the bitmap at its own size from the
		// top-left corner, leaving any extra height to the scroll view.
		img_full.setScaleType(ImageView.ScaleType.MATRIX);
		img_full.setOnClickListener(bannerOnClickListener);
		
		rlayout.addView(toolbarLayout);
	    rlayout.addView(rlayout_full);		
		rlayout_full.addView(img_full);
	}
	
	
	public void setAdFullListener(AdFullListener listener) {
		this.adFullListener = listener;
	}
	
	public void setBannerClosedListener(BannerClosedListener closedListener) {
		this.mBannerClosedListener = closedListener;
	}

	/**
	 * Same as start(); the loading itself proceeds through the request and download callbacks.
	 */
	public void asyncLoadAd() {
		start();
	}

	/**
	 * Runs only when not already showing. It drops pending runnables, reattaches rlayout hidden
	 * and requests the promotion list; the layout becomes visible only when the first image
	 * arrives.
	 */
	public void start() {
		if (!isFullShown) {
			isFullShown = true;
			handler.removeCallbacks(bRunnable);
			rlayout.setVisibility(GONE);
			removeAllViews();
			addView(rlayout);
			requestPromotionInfo();
		}	
	}

	/**
	 * Clears the shown flag so start() can run again, and drops any pending bRunnable.
	 */
	public void stop() {
		isFullShown = false;
		handler.removeCallbacks(bRunnable);
	}

	/**
	 * Ends the whole banner: it stops, detaches every child and passes the view key to the closed
	 * listener as a user close.
	 */
	private void closeFullAd() {
		stop();
		removeAllViews();
		if (null != mBannerClosedListener)	
			mBannerClosedListener.closeFullBannerUser(mViewKey);
	}

	/**
	 * Moves to the next item, recursively skipping any that were ticked today. With three items
	 * shown from index 0 and item 1 ticked, the recursive call moves on to index 2 and posts
	 * bRunnable to download it. If item 2 were ticked too, the index would reach 3 and the banner
	 * would close.
	 */
	private void closeCurrentAd() {
		indexOfItem++;
		if (indexOfItem < list_item.size()) {
			if (checkTodayClicked(list_item.get(indexOfItem).PID)) {
				closeCurrentAd();
			} else {
				handler.post(bRunnable);
			}
		} else {
			closeFullAd();
		}
	}

	/**
	 * The flag is cleared before each request so the next downloaded image is treated as the
	 * first.
	 */
	private void requestPromotionInfo() {
		isStarted = false;
		promotionClient.requestPromotionInfo(mContext, requestPromotionListener, userKey, bannerCode, bannerType, imageType, gameID, platformID, marketID);
	}

	/**
	 * onSuccess replaces the list, resets the index and saves each item by PID, updating known
	 * rows and inserting new ones. It then runs bRunnable after 100 ms to show the first item. An
	 * empty list reports ERROR_NO_FULLAD and closes the banner as having nothing.
	 */
	PromotionListener requestPromotionListener = new PromotionListener() {
		public void onSuccess(ApiResult result, int tag) {
			CLog.w();
			list_item = result.listOfPromotionItem;
			if (list_item.size() > 0) {
				indexOfItem = 0;
				for (int i = 0; i < list_item.size(); i++) {
					boolean have = new DBExists(mContext).Exists(Integer
							.toString(list_item.get(i).PID));
					if (have) {
						DBUpdate update = new DBUpdate(mContext);
						update.UpdateALL(list_item.get(i));
					} else {
						DBInsert insert = new DBInsert(mContext,
								list_item.get(i));
						insert.start();
					}
				}
				handler.postDelayed(bRunnable, 100);
			} else {
				if (adFullListener != null) {
					adFullListener.onFailedToLoadAd(ERROR_NO_FULLAD, "프로모션 없음.");
				}
				if (null != mBannerClosedListener)	
					mBannerClosedListener.closeFullBannerNothing(mViewKey);
			}
		}

		// On failure the listener hears of it; a list kept from an earlier successful request is
		// replayed from index 0, and only without one is the banner closed as having nothing.
		public void onFailure(int statusCode, String errorMessage, int tag) {
			CLog.w();
			if (adFullListener != null) {
				adFullListener.onFailedToLoadAd(ERROR_FAILED_GET_PROMOTION_INFO, "프로모션 요청 실패 : " + statusCode + ":" + errorMessage);
			}
			if (null != mBannerClosedListener && (list_item == null || list_item.size() == 0))
				mBannerClosedListener.closeFullBannerNothing(mViewKey);
			if (list_item != null && list_item.size() > 0) {
				indexOfItem = 0;
				handler.postDelayed(bRunnable, 100);
			}
		}
	};

	/**
	 * Receives each DownloadBitmap result. A what of -100 is a failed download, reported as
	 * ERROR_FAILED_GET_PROMOTION_IMAGE before the banner closes as having nothing; any other
	 * message carries the bitmap in obj.
	 */
	private Handler downloadBitmapHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -100) {
				if (adFullListener != null) {
					adFullListener.onFailedToLoadAd(ERROR_FAILED_GET_PROMOTION_IMAGE, "");
				}
				if (null != mBannerClosedListener)	
					mBannerClosedListener.closeFullBannerNothing(mViewKey);
			} else {
				// onReadyToShow fires once per request; later images just replace the displayed
				// one.
				if(!isStarted) {
					isStarted = true;
					if (adFullListener != null) {
						adFullListener.onReadyToShow();
					}
				}
				tmp_bm = (Bitmap) msg.obj;
				rlayout.setVisibility(VISIBLE);
				img_full.setImageBitmap(tmp_bm);				
				// Resets the checkbox to unticked, since a tick drawn by todayOnClickListener
				// belonged to the previous item.
				imgBtnCheck.setImageBitmap(bm_check);
				// A view is recorded for the item now on screen, guarded in case the index has
				// moved past the list.
				if (indexOfItem < list_item.size()) {
					promotionClient.requestPromotionView(mContext, userKey, bannerType, gameID, platformID, marketID, list_item.get(indexOfItem).PL, list_item.get(indexOfItem).PID);
				}
			}
		}
	};

	/**
	 * Shows the item at indexOfItem. A ticked item is skipped to the next one after 100 ms; if it
	 * was the last, ERROR_CHECKED_TODAY is reported and the banner closes as having nothing. An
	 * unticked item starts its image download, and an index past the end closes the banner as a
	 * user close.
	 */
	private Runnable bRunnable = new Runnable() {
		public void run() {
			if (indexOfItem < list_item.size() && list_item.size() > 0) {
				if (checkTodayClicked(list_item.get(indexOfItem).PID)) {
					if (list_item.size() > indexOfItem + 1) {
						indexOfItem++;
						handler.postDelayed(bRunnable, 100);
					} else {
						if (adFullListener != null) {
							adFullListener.onFailedToLoadAd(ERROR_CHECKED_TODAY, "오늘 하루만 보기 체크");
						}
						if (null != mBannerClosedListener)	
							mBannerClosedListener.closeFullBannerNothing(mViewKey);
					}
				} else if (indexOfItem < list_item.size()) {
					new DownloadBitmap(mContext, list_item.get(indexOfItem).IU, downloadBitmapHandler, isFullFillBanner, mWidth).execute();
				}
			} else {
				closeFullAd();
			}
		}
	};

	/**
	 * Reads the date stored for the item at indexOfItem and compares it as a number with today's
	 * yyyyMMdd, so a tick counts only on the calendar day it was made. No stored row, or an index
	 * past the list, gives false.
	 */
	private boolean checkTodayClicked(int promotionId) {
		if (indexOfItem >= list_item.size())
			return false;
		String t_time = new DBSelect(mContext).Select(Integer.toString(list_item.get(indexOfItem).PID));

		if (t_time != null) {
			Long check_time = Long.parseLong(t_time);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			Date date = new Date(System.currentTimeMillis());
			String cur_time = formatter.format(date);
			Long date_time = Long.parseLong(cur_time);

			// Long.equals compares values, so the two dates match only when both hold the same
			// day's digits.
			return date_time.equals(check_time);
		} else
			return false;
	}
}
