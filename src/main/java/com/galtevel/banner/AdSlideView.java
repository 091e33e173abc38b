/*
 * Shows a panel of promotion banners along the top or bottom edge of the screen, rolls through
 * them by swapping two stacked ImageViews, and slides the panel in or out when its tab or close
 * image is tapped. start() sends a promotion request; the listener stores the returned list,
 * writes each item to the local database and posts bitmapRunnable. That runnable starts a
 * DownloadBitmap for the item at indexOfItem and advances the index, and downloadBitmapHandler
 * puts the arriving bitmap into whichever view is behind, animates the swap, reports a view and
 * reposts the runnable after the item's RT seconds. The flags isRolling, isOpen and isAnimating
 * decide whether that chain keeps going and whether show or hide may start.
 */
package com.galtevel.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galtevel.banner.common.Constant;
import com.galtevel.banner.common.LinkUtils;
import com.galtevel.banner.database.DBExists;
import com.galtevel.banner.database.DBInsert;
import com.galtevel.banner.database.DBUpdate;
import com.galtevel.banner.image.DownloadBitmap;
import com.galtevel.banner.listener.AdSlideListener;
import com.galtevel.banner.network.ApiClientUtils;
import com.galtevel.banner.network.ApiResult;
import com.galtevel.banner.network.PromotionItem;
import com.galtevel.banner.network.PromotionListener;
import com.galtevel.banner.option.AnimationType;
import com.galtevel.banner.option.OrientationType;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Utils;

import java.io.InputStream;
import java.util.List;

/**
 * 배너 레이아웃입니다.
 * 
 */
public class AdSlideView extends RelativeLayout {
    /**
     * Set only by the public constructor and used for assets, child views, database helpers and
     * requests; the private one-argument constructor leaves it null.
     */
    private Context mContext = null;

    private AdSlideListener adSlideListener = null; // 배너 리스너

    private ApiClientUtils promotionClient = null; // 배너 요청하는 클래스

    /**
     * Null until the first onSuccess; onFailure keeps rolling an earlier list only when this is
     * non-null, and every index used by the runnable and the click listener points into it.
     */
    private List<PromotionItem> list_item; // 배너 목록

    /**
     * Shared by the panel for its whole life: the position switch adds the parent-edge rule once,
     * and reInPosition and reOutPosition later change only its margins to park the panel on or off
     * screen.
     */
    private RelativeLayout.LayoutParams param = null;

    /**
     * Starts INVISIBLE and turns VISIBLE on the first bitmap message that is not a failure, even
     * when that message carries no bitmap.
     */
    private LinearLayout layout = null; // 컨테이너 레이아웃

    /**
     * Stacks both banner views in one place; whichever was brought to front last is the one
     * visible.
     */
    private RelativeLayout rlayout = null; // 이미지 레이아웃

    /**
     * Overlays the close row on the banner stack inside a white BACK_WIDTH by BACK_HEIGHT area.
     */
    private FrameLayout flayout = null;

    /**
     * imgBanner1 and imgBanner2 take turns: one shows the current banner while the other receives
     * the next bitmap and slides in over it.
     */
    private ImageView imgBanner1 = null;

    private ImageView imgBanner2 = null;

    /**
     * Last bitmap placed in imgBanner1 by the message handler.
     */
    private Bitmap tmp_bm1;

    /**
     * Last bitmap placed in imgBanner2 by the message handler.
     */
    private Bitmap tmp_bm2;

    private ImageView img_tab = null;

    private ImageView img_close = null;

    /**
     * Selects the view for the next bitmap: any value but 1 or 2 (the initial -1) loads imgBanner1
     * with no slide and sets 1; 1 loads imgBanner2 and sets 2; 2 loads imgBanner1 and sets 1.
     * Three bitmaps thus go to view 1, view 2, then view 1 again.
     */
    private int img_index = -1;

    /**
     * Display width and height in pixels, read once in the constructor; they choose the scale and
     * size this view's own layout params.
     */
    private int mWidth = 0;

    private int mHeight = 0;

    /**
     * Set when a slide, show or hide starts; doShow and doHide do nothing while it is true. Only
     * the end of anim_out, anim_show or anim_hide, or a null bitmap, clears it.
     */
    private boolean isAnimating = false;

    /**
     * Becomes true as anim_show starts and false only when anim_hide ends, so the panel counts as
     * open for the whole hide animation.
     */
    private boolean isOpen = true;

    /**
     * Length in milliseconds of each banner slide.
     */
    private int rollingDuration = 750;

    /**
     * Length in milliseconds of the panel's show and hide animations.
     */
    private int hideDuration = 300;

    /**
     * Index of the next item to download. bitmapRunnable increments it right after starting a
     * download, so the item being shown or fetched is indexOfItem - 1, clamped to 0 where read.
     */
    private int indexOfItem = 0;

    /**
     * Index of the item whose bitmap was shown last; a click goes to it.
     */
    private int shownItem = 0;

    /**
     * True while one rolling chain (a pending download, a download or a slide) runs; stop() and
     * doHide() end it, so a later start or show begins only one.
     */
    private boolean isRolling = false;

    /**
     * Bound to the looper of the thread that constructs the view; it carries bitmapRunnable and
     * the posts that start the slide animations.
     */
    private Handler handler = new Handler();

    /**
     * Gravity from the constructor, 1 for top and 2 for bottom; initSlideType, setAnimation,
     * reInPosition and reOutPosition switch on it and handle only these two values.
     */
    private int position = -1;

    /**
     * Picks the slide direction in the message handler; values outside its switch keep the
     * previous anim_in and anim_out.
     */
    private int animation_type = AnimationType.DEFAULT;

    // 사용자 Key
    private String userKey = "";

    // 배너 코드
    private String bannerCode = "";

    // 배너 타입
    private String bannerType = "S";

    /**
     * "V" or "H" from the orientation type and sent with each request; other orientation values
     * leave it empty.
     */
    private String imageType = "";

    // 게임 코드
    private int gameID = 0;

    // 게임 마켓 코드
    private int marketID = 0;

    // 게임 플랫폼 코드
    private int platformID = 0;

    /**
     * Stays 1.0 for mid-range displays and is handed to Constant.applyBannerScale once in the
     * constructor.
     */
    private double scale = 1.0f;

    /**
     * anim_show and anim_hide are built once in setAnimation; anim_in and anim_out are rebuilt for
     * every bitmap that arrives.
     */
    private Animation anim_show;

    private Animation anim_hide;

    private Animation anim_in;

    private Animation anim_out;
    
    /**
     * Assigned only after the chained constructor, initSlideType included, has finished, so it is
     * still empty during setup.
     */
    private String mViewKey = "";

    /**
     * 생성자
     * 
     * @param context
     *            the context where the ad is running.
     */
    private AdSlideView(Context context) {
        super(context);
    }

    /**
     * 생성자
     * 
     * @param context
     *            the context where the ad is running
     * @param gravity
     *            1.Top 2.Bottom
     * @param aniType
     *            애니메이션 타입
     * @param orientationType
     *            1.V(세로) 2.H(가로)
     * @param userKey
     *            로그인 사용자 아이디
     * @param gameID
     *            사용자 게임 아이디
     * @param bannerCode
     *            배너 코드
     * @param marketID
     *            마켓 아이디
     * @param platformID
     *            플랫폼 아이디
     * @param language
     *            언어 타입
     */
    @Deprecated
    public AdSlideView(Context context, int gravity, int aniType, int orientationType, String userKey, int gameID, String bannerCode, int marketID, int platformID, String language) {
        super(context);
        mContext = context;

        // 배너 로드 클래스
        promotionClient = new ApiClientUtils();

        // Stores the language through Common before any request can be made.
        Common.setLanguageName(context, language);

        // Size comes from the default display, in pixels, because this view has not been measured
        // yet.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mWidth = display.getWidth();
        mHeight = display.getHeight();

        // A zero width shows a toast but construction goes on with that width.
        if (mWidth == 0) {
            Toast.makeText(mContext, "Not ready to show", Toast.LENGTH_SHORT).show();
        }

        // scale 조절 (중간 해상도는 기본 scale 유지)
        if (mWidth >= Constant.HIGH_RES || mHeight >= Constant.HIGH_RES) {
            // xxhdpi
            scale = Constant.SCALE_HIGH;
        } else if (mWidth <= Constant.LOW_RES && mHeight <= Constant.LOW_RES) {
            // Both sides at or below LOW_RES: in portrait the scale is the display width over the
            // default portrait image width, so a width of half that image width gives 0.5.
            if (orientationType == OrientationType.VERTICAL)
                scale = (float)mWidth / Constant.DEFAULT_V_IMAGE_WIDTH;
            else {
                // In landscape the ratio to the landscape image width is tried first; below
                // SCALE_LOW the portrait image width is used for the ratio instead, otherwise the
                // scale is fixed at SCALE_LOW.
                float nWidth = (float)mWidth / Constant.DEFAULT_H_IMAGE_WIDTH;

                if (nWidth < Constant.SCALE_LOW) {
                    scale = (float)mWidth / Constant.DEFAULT_V_IMAGE_WIDTH;
                } else {
                    scale = Constant.SCALE_LOW;
                }
            }
        }

        // Both calls run before initSlideType, which sizes all its views from Constant values.
        Constant.applyBannerScale(scale);

        Constant.SetOrientation(orientationType);

        // The view itself spans the full display; the panel inside is wrap_content and pinned to
        // one edge.
        setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mHeight));

        switch (orientationType) {
            /** Portrait Mode */
            case OrientationType.VERTICAL:
                imageType = "V";
                break;
            /** Landscape Mode */
            case OrientationType.HORIZONTAL:
                imageType = "H";
                break;
        }

        // These fields are assigned before initSlideType because its switch reads position and
        // later requests read the ids.
        position = gravity;
        animation_type = aniType;
        this.userKey = userKey;
        this.bannerCode = bannerCode;
        this.gameID = gameID;
        // The game id is also stored through Common as a decimal string, so 12 becomes "12".
        Common.setGameId(mContext, gameID + "");
        this.marketID = marketID;
        this.platformID = platformID;

        initSlideType();
    }

    /**
     * 생성자
     * 
     * @param context
     *            the context where the ad is running
     * @param gravity
     *            1.Top 2.Bottom
     * @param aniType
     *            애니메이션 타입
     * @param userKey
     *            로그인 사용자 아이디
     * @param bannerCode
     *            배너 코드
     * @param marketID
     *            마켓 아이디
     * @param platformID
     *            플랫폼 아이디
     */
    public AdSlideView(Context context, int gravity, int aniType, String userKey, String bannerCode, int marketID, int platformID) {
        // Orientation and game id come from CoreConstants and the language from Common's stored
        // value, which the chained constructor writes back unchanged.
        this(context, gravity, aniType, CoreConstants.ORIENTATION_TYPE, userKey, CoreConstants.GAME_ID, bannerCode, marketID, platformID, Common.getLanguageName(context));
    }

    /**
     * 생성자
     * 
     * @param context
     *            the context where the ad is running
     * @param gravity
     *            1.Top 2.Bottom
     * @param aniType
     *            애니메이션 타입
     * @param userKey
     *            로그인 사용자 아이디
     * @param bannerCode
     *            배너 코드
     * @param marketId
     *            마켓 아이디
     * @param platformId
     *            플랫폼 아이디
     * @param viewKey
     *            지정 뷰키
     */
    public AdSlideView(Context context, int gravity, int aniType, String userKey, String bannerCode, int marketId, int platformId, String viewKey) {
        this(context, gravity, aniType, userKey, bannerCode, marketId, platformId);
        // Runs only after the full setup of the chained constructor.
        mViewKey = viewKey;
    }

    /**
     * 생성자
     * 
     * @param context
     *            the context where the ad is running
     * @param orientationType
     *            1.V(세로) 2.H(가로)
     * @param userKey
     *            로그인 사용자 아이디
     * @param gameID
     *            사용자 게임 아이디
     * @param bannerCode
     *            배너 코드
     * @param marketID
     *            마켓 아이디
     * @param platformID
     *            플랫폼 아이디
     * 
     *            METHOD DEPRECATED
     */
    @Deprecated
    public AdSlideView(Context context, int orientationType, String userKey, int gameID, String bannerCode, int marketID, int platformID) {
        // Defaults are top gravity, the default animation type and language "en".
        this(context, 1, AnimationType.DEFAULT, orientationType, userKey, gameID, bannerCode, marketID, platformID, "en");
    }

    /**
     * Builds the view tree once: panel, then frame, then banner stack and close row, with the tab
     * row before or after the frame by gravity.
     */
    private void initSlideType() {
        // Menu Bitmap
        Bitmap bm_menu = null;
        Bitmap bm_close = null;

        // Both asset images are decoded in one try block; if the first open fails the second is
        // never tried and both ImageViews get a null bitmap.
        try {
            InputStream in = mContext.getAssets().open("news_btn_960.png");
            bm_menu = BitmapFactory.decodeStream(in);
            in.close();
            in = mContext.getAssets().open("btn_x.png");
            bm_close = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The frame and the banner stack share the BACK size and a white background, so any area
        // not covered by the stretched image shows white.
        flayout = new FrameLayout(mContext);
        flayout.setLayoutParams(new RelativeLayout.LayoutParams(Constant.BACK_WIDTH, Constant.BACK_HEIGHT));
        flayout.setBackgroundColor(Color.WHITE);

        rlayout = new RelativeLayout(mContext);
        rlayout.setLayoutParams(new RelativeLayout.LayoutParams(Constant.BACK_WIDTH, Constant.BACK_HEIGHT));
        rlayout.setBackgroundColor(Color.WHITE);

        imgBanner1 = new ImageView(mContext);
        imgBanner1.setScaleType(ScaleType.FIT_XY);
        // FIT_XY stretches each bitmap to IMAGE_WIDTH by IMAGE_HEIGHT regardless of its aspect
        // ratio.
        imgBanner1.setLayoutParams(new RelativeLayout.LayoutParams(Constant.IMAGE_WIDTH, Constant.IMAGE_HEIGHT));

        imgBanner2 = new ImageView(mContext);
        imgBanner2.setScaleType(ScaleType.FIT_XY);
        imgBanner2.setLayoutParams(new RelativeLayout.LayoutParams(Constant.IMAGE_WIDTH, Constant.IMAGE_HEIGHT));

        // A full-width row with right gravity puts the close button in the top right corner of the
        // frame.
        LinearLayout lclose = new LinearLayout(mContext);
        lclose.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        lclose.setOrientation(LinearLayout.HORIZONTAL);
        lclose.setGravity(Gravity.RIGHT);

        img_close = new ImageView(mContext);
        // The close button is 36 dp square and shares the tab's listener, so tapping it toggles
        // the panel just as the tab does.
        img_close.setLayoutParams(new RelativeLayout.LayoutParams(Utils.getInstance().PixelFromDP(mContext, 36), Utils.getInstance().PixelFromDP(mContext, 36)));
        img_close.setImageBitmap(bm_close);
        img_close.setOnClickListener(tabOnClickListener);

        layout = new LinearLayout(mContext);
        // The edge rule is added in the position switch below, and this same object is later
        // reused by reInPosition and reOutPosition.
        param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.setVisibility(View.INVISIBLE);

        LinearLayout ltab = new LinearLayout(mContext);
        ltab.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ltab.setOrientation(LinearLayout.HORIZONTAL);
        ltab.setGravity(Gravity.LEFT);

        img_tab = new ImageView(mContext);
        // The tab is 72 by 25 dp and lies outside the frame, so it stays on screen when the frame
        // is hidden.
        img_tab.setLayoutParams(new RelativeLayout.LayoutParams(Utils.getInstance().PixelFromDP(mContext, 72), Utils.getInstance().PixelFromDP(mContext, 25)));
        img_tab.setImageBitmap(bm_menu);

        // imgBanner1 is added last, so it starts on top; the slide end handlers change the top
        // view with bringToFront.
        rlayout.addView(imgBanner2);
        rlayout.addView(imgBanner1);

        // For top gravity the frame comes first and the tab hangs below it; for bottom gravity the
        // tab comes first and sits above the frame. Either way the tab is on the side facing the
        // screen centre.
        switch (position) {
            /** Top Gravity */
            case 1:
                setGravity(Gravity.CENTER_HORIZONTAL);
                rlayout.setGravity(Gravity.CENTER);

                param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(param);

                flayout.addView(rlayout);
                lclose.addView(img_close);
                flayout.addView(lclose);
                layout.addView(flayout);
                ltab.addView(img_tab);

                layout.addView(ltab);

                break;
            /** Bottom Gravity */
            case 2:
                setGravity(Gravity.CENTER_HORIZONTAL);
                rlayout.setGravity(Gravity.CENTER);

                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(param);

                ltab.addView(img_tab);

                layout.addView(ltab);
                flayout.addView(rlayout);
                lclose.addView(img_close);
                flayout.addView(lclose);
                layout.addView(flayout);

                break;
        }

        imgBanner1.setOnClickListener(bannerOnClickListener);
        imgBanner2.setOnClickListener(bannerOnClickListener);
        img_tab.setOnClickListener(tabOnClickListener);

        // The panel is this view's only child; setAnimation runs last because it needs position
        // and the finished panel.
        addView(layout);
        setAnimation();
    }

    /**
     * 광고 리스너를 설정합니다.
     * 
     * @param listener
     *            the adslideListener to listen for ad slide events
     */
    public void setAdSlideListener(AdSlideListener listener) {
        // May be null; every callback checks before calling it.
        adSlideListener = listener;
    }

    /**
     * 광고를 불러오는 메소드입니다.
     */
    public void asyncLoadAd() {
        start();
    }

    public void start() {
        // Each call sends a fresh request; rolling only begins once a response arrives.
        requestPromotionInfo();
    }

    public void stop() {
        // Removes the pending runnable and ends the rolling chain: a download or slide already
        // under way finds isRolling false and schedules nothing more.
        handler.removeCallbacks(bitmapRunnable);
        isRolling = false;
    }

    private void requestPromotionInfo() {
        // The response or error comes back through requestPromotionListener.
        promotionClient.requestPromotionInfo(mContext, requestPromotionListener, userKey, bannerCode, bannerType, imageType, gameID, platformID, marketID);
    }

    /**
     * 배너 요청 정보를 핸드러에 돌려주는 리스너입니다.
     */
    PromotionListener requestPromotionListener = new PromotionListener() {
        public void onSuccess(ApiResult result, int tag) {
            // With an empty list indexOfItem keeps its old value, and bitmapRunnable then resets
            // it to 0 and polls every 100 ms.
            list_item = result.listOfPromotionItem;

            if (list_item.size() > 0) {
                indexOfItem = 0;
            }
            
            try {
                // Each item is matched by PID as a string: an existing row is updated through
                // UpdateALL, a new one is inserted through DBInsert. An exception ends the loop
                // for the remaining items, but rolling is still scheduled below.
                for (int i = 0; i < list_item.size(); i++) {
                    DBExists emp = new DBExists(mContext);

                    if (emp.Exists(Integer.toString(list_item.get(i).PID))) {
                        DBUpdate db2 = new DBUpdate(mContext);
                        db2.UpdateALL(list_item.get(i));

                    } else {
                        DBInsert db1 = new DBInsert(mContext, list_item.get(i));
                        db1.start();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Rolling begins 100 ms later, unless it already runs. After that, each arriving bitmap
            // schedules the next download.
            if (!isRolling) {
                isRolling = true;
                handler.postDelayed(bitmapRunnable, 100);
            }
        }

        // The listener hears of the failure even when an older list lets rolling go on.
        public void onFailure(int code, String message, int tag) {
            if (adSlideListener != null) {
                adSlideListener.onFailedToLoadAd();
            }

            CLog.d("onFailure", message);

            // 이전에 받아둔 배너 목록이 있으면 계속 롤링
            if (list_item != null) {
                // Rolling restarts from the first item of the old list only when no chain is
                // running.
                if (list_item.size() > 0 && !isRolling) {
                    indexOfItem = 0;
                    isRolling = true;
                    handler.postDelayed(bitmapRunnable, 100);
                }
            }
        }
    };

    /**
     * 비트맵 정보를 받아서 핸덜을 통해 리스너에 돌리는 핸들러입니다.
     */
    private Handler downloadBitmapHandler = new Handler() {
        // Receives DownloadBitmap results: a message whose what is -100 is handled as a failed
        // download, which ends the chain and tells the listener without rescheduling; any other
        // message carries the bitmap or null in obj.
        public void handleMessage(Message msg) {
            // A bitmap arriving after the panel was hidden or the rolling stopped is dropped
            // without rescheduling. The loop restarts from anim_show or start().
            if (!isOpen || !isRolling) {
                return;
            }

            if (msg.what == -100) {
                isRolling = false;
                if (adSlideListener != null) {
                    adSlideListener.onFailedToLoadAd();
                }
            } else {
                layout.setVisibility(View.VISIBLE);

                // The next bitmap goes into imgBanner2, which slides in while imgBanner1 slides
                // out.
                if (img_index == 1) {
                    // img_index moves on before the null check, so a missing bitmap still makes
                    // imgBanner1 the next target.
                    img_index++;

                    tmp_bm2 = (Bitmap)msg.obj;

                    if (tmp_bm2 != null) {
                        imgBanner2.setImageBitmap(tmp_bm2);

                        // TB and BT slide vertically by BACK_HEIGHT, and LR and RL slide
                        // horizontally by BACK_WIDTH, each pair in opposite directions. DEFAULT
                        // matches TB. Any other value keeps the previous anim_in and anim_out.
                        switch (animation_type) {
                            case AnimationType.DEFAULT:
                                // DEPRECATED
                                anim_in = new TranslateAnimation(0, 0, -Constant.BACK_HEIGHT, 0);
                                anim_out = new TranslateAnimation(0, 0, 0, Constant.BACK_HEIGHT);
                                break;
                            // TODO 애니메이션 타입 정리 필요함
                            case AnimationType.TB:
                                anim_in = new TranslateAnimation(0, 0, -Constant.BACK_HEIGHT, 0);
                                anim_out = new TranslateAnimation(0, 0, 0, Constant.BACK_HEIGHT);
                                break;
                            case AnimationType.BT:
                                anim_in = new TranslateAnimation(0, 0, Constant.BACK_HEIGHT, 0);
                                anim_out = new TranslateAnimation(0, 0, 0, -Constant.BACK_HEIGHT);
                                break;
                            case AnimationType.LR:
                                anim_in = new TranslateAnimation(-Constant.BACK_WIDTH, 0, 0, 0);
                                anim_out = new TranslateAnimation(0, Constant.BACK_WIDTH, 0, 0);
                                break;
                            case AnimationType.RL:
                                anim_in = new TranslateAnimation(Constant.BACK_WIDTH, 0, 0, 0);
                                anim_out = new TranslateAnimation(0, -Constant.BACK_WIDTH, 0, 0);
                                break;
                        }

                        // 만약 한개만 있을 경우 반복 애니메이션 없애기
                        if (list_item.size() == 1) {
                            anim_in = new TranslateAnimation(0, 0, 0, 0);
                            anim_out = new TranslateAnimation(0, 0, 0, 0);
                        }

                        anim_in.setDuration(rollingDuration);
                        anim_out.setDuration(rollingDuration);

                        // The anim_in listener only marks the slide as running; scheduling is left
                        // to anim_out's end so it happens once per slide.
                        anim_in.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                isAnimating = true;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                        });

                        anim_out.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                isAnimating = true;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // A finished animation without fillAfter snaps imgBanner1 back
                                // into place, so imgBanner2 is raised to stay on top.
                                imgBanner2.bringToFront();
                                // idx is the item just shown, since the runnable advanced the
                                // index after starting its download; the clamp covers an index
                                // reset to 0 by a new list while the download ran.
                                int idx = indexOfItem - 1;
                                if (idx < 0)
                                    idx = 0;

                                // RT is a wait in seconds before the next download, so an RT of 5
                                // posts the runnable 5000 ms later.
                                int roll = list_item.get(idx).RT;

                                handler.postDelayed(bitmapRunnable, roll * 1000);
                                isAnimating = false;
                            }
                        });

                        // The thread only posts back to the handler, so both startAnimation calls
                        // run back to back on the handler's thread in one runnable.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imgBanner2.startAnimation(anim_in);
                                        imgBanner1.startAnimation(anim_out);
                                    }
                                });
                            }
                        }).start();

                    } else {
                        // With no bitmap nothing moves; the next download is scheduled after the
                        // current item's RT.
                        int idx = indexOfItem - 1;
                        if (idx < 0)
                            idx = 0;

                        int roll = list_item.get(idx).RT;

                        handler.postDelayed(bitmapRunnable, roll * 1000);
                        isAnimating = false;
                    }
                } else if (img_index == 2) {
                    // Mirror of the branch above: imgBanner1 takes the bitmap and slides in over
                    // imgBanner2.
                    img_index = 1;

                    tmp_bm1 = (Bitmap)msg.obj;

                    if (tmp_bm1 != null) {
                        imgBanner1.setImageBitmap(tmp_bm1);

                        // Same direction table as in the imgBanner2 branch, applied with the roles
                        // of the two views swapped.
                        switch (animation_type) {
                            case AnimationType.DEFAULT:
                                // DEPRECATED
                                anim_in = new TranslateAnimation(0, 0, -Constant.BACK_HEIGHT, 0);
                                anim_out = new TranslateAnimation(0, 0, 0, Constant.BACK_HEIGHT);
                                break;
                            // TODO 애니메이션 타입 정리 필요함
                            case AnimationType.TB:
                                anim_in = new TranslateAnimation(0, 0, -Constant.BACK_HEIGHT, 0);
                                anim_out = new TranslateAnimation(0, 0, 0, Constant.BACK_HEIGHT);
                                break;
                            case AnimationType.BT:
                                anim_in = new TranslateAnimation(0, 0, Constant.BACK_HEIGHT, 0);
                                anim_out = new TranslateAnimation(0, 0, 0, -Constant.BACK_HEIGHT);
                                break;
                            case AnimationType.LR:
                                anim_in = new TranslateAnimation(-Constant.BACK_WIDTH, 0, 0, 0);
                                anim_out = new TranslateAnimation(0, Constant.BACK_WIDTH, 0, 0);
                                break;
                            case AnimationType.RL:
                                anim_in = new TranslateAnimation(Constant.BACK_WIDTH, 0, 0, 0);
                                anim_out = new TranslateAnimation(0, -Constant.BACK_WIDTH, 0, 0);
                                break;
                        }

                        // 만약 한개만 있을 경우 반복 애니메이션 없애기
                        if (list_item.size() == 1) {
                            anim_in = new TranslateAnimation(0, 0, 0, 0);
                            anim_out = new TranslateAnimation(0, 0, 0, 0);
                        }

                        anim_in.setDuration(rollingDuration);
                        anim_out.setDuration(rollingDuration);

                        anim_in.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                isAnimating = true;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                        });

                        anim_out.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                isAnimating = true;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                int idx = indexOfItem - 1;
                                if (idx < 0)
                                    idx = 0;

                                int roll = list_item.get(idx).RT;

                                handler.postDelayed(bitmapRunnable, roll * 1000);
                                isAnimating = false;

                                // Raised after the slide so imgBanner1 stays on top once
                                // imgBanner2 snaps back.
                                imgBanner1.bringToFront();
                            }
                        });

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imgBanner1.startAnimation(anim_in);
                                        imgBanner2.startAnimation(anim_out);
                                    }
                                });
                            }
                        }).start();

                    } else {
                        int idx = indexOfItem - 1;
                        if (idx < 0)
                            idx = 0;

                        int roll = list_item.get(idx).RT;

                        handler.postDelayed(bitmapRunnable, roll * 1000);
                        isAnimating = false;
                    }
                } else {
                    // First bitmap, or any img_index but 1 or 2: loaded into imgBanner1 without a
                    // slide, and img_index becomes 1 even if the bitmap is null.
                    img_index = 1;

                    tmp_bm1 = (Bitmap)msg.obj;

                    if (tmp_bm1 != null) {
                        imgBanner1.setImageBitmap(tmp_bm1);

                        // imgBanner1 was added to rlayout during setup, so it is added here only
                        // if it has been detached since.
                        if (imgBanner1.getParent() == null) {
                            rlayout.addView(imgBanner1);
                        }
                    }

                    int idx = indexOfItem - 1;
                    if (idx < 0)
                        idx = 0;

                    int roll = list_item.get(idx).RT;

                    handler.postDelayed(bitmapRunnable, roll * 1000);
                }

                // A view is reported after every message that is not a failure, bitmap or not, for
                // the item at indexOfItem - 1.
                int idx = indexOfItem - 1;
                if (idx < 0)
                    idx = 0;
                // shownItem moves only when a bitmap actually arrived, so clicks keep pointing at
                // the banner on screen.
                if (msg.obj != null)
                    shownItem = idx;

                promotionClient.requestPromotionView(mContext, userKey, bannerType, gameID, platformID, marketID, list_item.get(idx).PL, list_item.get(idx).PID);
            }
        }
    };

    private OnClickListener bannerOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                String link = "";
                int pid = -1;
                
                // A click targets the banner on screen. indexOfItem already points past it while
                // the next bitmap downloads.
                int idx = shownItem;

                // If shownItem lies past the end of the current list, link stays empty and pid
                // stays -1, yet the click is still reported below; any exception, a null list
                // included, is caught and printed.
                if (list_item.size() > idx) {
                    link = list_item.get(idx).PL;
                    pid = list_item.get(idx).PID;

                    // Link type 3 goes to the listener as an in-game move; every other type is
                    // opened through LinkUtils.
                    int linkType = list_item.get(idx).LT;

                    // 3: 게임 내 이동 링크
                    if (linkType == 3) {
                        if (adSlideListener != null) {
                            adSlideListener.onMoveInGame(link);
                        }
                    } else {
                        LinkUtils.getInstance().goLink(mContext, linkType, link, pid, userKey, platformID, marketID);
                    }
                }

                // Sent for every click, whether or not an item matched.
                promotionClient.requestPromotionClick(mContext, userKey, bannerType, gameID, platformID, marketID, link, pid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private OnClickListener tabOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // isOpen flips at the start of anim_show and at the end of anim_hide, and both doShow
            // and doHide ignore taps while isAnimating is set.
            if (isOpen) {
                doHide();
            } else {
                doShow();
            }
        }
    };

    private Runnable bitmapRunnable = new Runnable() {
        @Override
        public void run() {
            // An index past the end wraps to 0 and the runnable posts itself again after 100 ms.
            // With three items, indices 0, 1 and 2 are fetched, the run at 3 wraps, and item 0
            // follows.
            if (list_item.size() > indexOfItem && indexOfItem >= 0) {
                // While hidden or stopped, nothing is downloaded and nothing is reposted, so rolling
                // halts. The end of anim_show or start() posts the runnable again.
                if (isOpen && isRolling) {
                    // The index advances as soon as the download starts, so the handler finds the
                    // item being fetched at indexOfItem - 1.
                    new DownloadBitmap(mContext, list_item.get(indexOfItem).IU, downloadBitmapHandler).execute();
                    indexOfItem++;
                } else {
                    isRolling = false;
                }
            } else {
                // The wrap branch reposts without checking isOpen or isRolling; the next run
                // applies those checks.
                indexOfItem = 0;
                handler.postDelayed(this, 100);
            }
        }
    };

    public void doShow() {
        // Ignored while any slide, show or hide is running.
        if (!isAnimating) {
            // Marks the panel's current bounds for redraw before the show animation starts.
            layout.invalidate(layout.getLeft(), layout.getTop(), layout.getRight(), layout.getBottom());
            layout.startAnimation(anim_show);
        }
    }

    public void doHide() {
        // Ignored while any animation runs; otherwise the hide starts and rolling ends at once.
        if (!isAnimating) {
            layout.startAnimation(anim_hide);

            // Ends the rolling, a download under way included. The end of anim_show restarts it.
            stop();
        }
    }

    /**
     * Builds the show and hide moves for the chosen edge; both travel exactly BACK_HEIGHT, the
     * frame's height.
     */
    private void setAnimation() {
        switch (position) {
            /** Top Gravity */
            case 1:
                // Top gravity: while hidden the panel sits at a top margin of -BACK_HEIGHT, so
                // showing moves it down by BACK_HEIGHT and hiding moves it up.
                anim_show = new TranslateAnimation(0, 0, 0, +Constant.BACK_HEIGHT);
                anim_hide = new TranslateAnimation(0, 0, 0, -Constant.BACK_HEIGHT);
                break;
            /** Bottom Gravity */
            case 2:
                // Bottom gravity mirrors this: while hidden the bottom margin is -BACK_HEIGHT, so
                // showing moves up and hiding moves down.
                anim_show = new TranslateAnimation(0, 0, 0, -Constant.BACK_HEIGHT);
                anim_hide = new TranslateAnimation(0, 0, 0, +Constant.BACK_HEIGHT);
                break;
        }

        anim_show.setDuration(hideDuration);
        anim_hide.setDuration(hideDuration);

        anim_show.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.accelerate_interpolator));
        anim_hide.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.accelerate_interpolator));

        // fillAfter keeps the panel at the animation's end point until the end handler changes the
        // margins and clears the animation, so it doesn't snap back in between.
        anim_show.setFillAfter(true);
        anim_show.setFillEnabled(true);

        anim_hide.setFillAfter(true);
        anim_hide.setFillEnabled(true);

        anim_show.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // isOpen turns true as soon as the show starts, so bitmap messages arriving during
                // it are accepted.
                isAnimating = true;
                layout.setClickable(false);
                isOpen = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the show the margins return to 0 and the animation is cleared, so the
                // panel stays at the same visual place with its real layout matching.
                isAnimating = false;
                layout.setClickable(true);
                reInPosition();
                layout.clearAnimation();

                // Resumes rolling 100 ms after the panel is fully shown, unless it still runs.
                if (!isRolling) {
                    isRolling = true;
                    handler.postDelayed(bitmapRunnable, 100);
                }
            }
        });

        anim_hide.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
                layout.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only now does the panel count as closed, which stops further bitmap messages and
                // runnable runs.
                isOpen = false;
                isAnimating = false;
                layout.setClickable(true);

                // Margins move the panel off screen by BACK_HEIGHT before the fill-after animation
                // is cleared.
                reOutPosition();
                layout.clearAnimation();
            }
        });
    }

    /**
     * Puts the panel flush with its edge by zeroing all margins, whichever gravity is used.
     */
    private void reInPosition() {
        switch (position) {
            /** Top Gravity */
            case 1:
                param.setMargins(0, 0, 0, 0);
                layout.setLayoutParams(param);
                break;
            /** Bottom Gravity */
            case 2:
                param.setMargins(0, 0, 0, 0);
                layout.setLayoutParams(param);
                break;
        }
    }

    /**
     * A negative margin of BACK_HEIGHT on the panel's edge side moves only the frame off screen;
     * the tab row, beyond the frame, stays at the edge to be tapped again.
     */
    private void reOutPosition() {
        switch (position) {
            /** Top Gravity */
            case 1:
                param.setMargins(0, -Constant.BACK_HEIGHT, 0, 0);
                layout.setLayoutParams(param);
                break;
            /** Bottom Gravity */
            case 2:
                param.setMargins(0, 0, 0, -Constant.BACK_HEIGHT);
                layout.setLayoutParams(param);
                break;
        }
    }
}
