/*
 * Builds an overlay view for sign-in that stacks layers as child views: a login form with ID and
 * password fields, and several confirm or alert popups drawn over bitmap assets. The constructor
 * picks a display-size scale factor and decodes the shared popup bitmaps. Each open method builds
 * one layer, pushes a tag onto view_list and adds the layer as the topmost child. closePopup reads
 * the newest tag to decide which child to remove, and it fires the registered OnClickDataListener
 * when the last popup layer goes away. The login form passes the entered credentials to
 * GaltevelBridge.login, while the join, find and join-complete buttons call into GaltevelActivity;
 * open and close calls must stay paired in order, because tags and children are matched by stack
 * position.
 */
package com.galtevel.sso;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.SingleTon;
import com.galtevel.core.common.Utils;
import com.galtevel.core.text.Text;
import com.galtevel.sso.common.DelayOnClickListenerWithMask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class GaltevelView extends RelativeLayout {

	/**
	 * SCALE is static, so every instance shares it and the most recent constructor call sets it
	 * for all of them. Every pixel size in the popups is a bitmap or base size multiplied by it
	 * and then truncated by an int cast.
	 */
	private static double SCALE = 1.0;
	private Context mContext = null;
	private GaltevelBridge galtevelBridge = null;
	private GaltevelActivity galtevelActivity = null;
	private RelativeLayout rlayout_pop_dim = null;
	private RelativeLayout rlayout_login = null;
	private EditText edit_id = null;
	private EditText edit_pw = null;
	private Bitmap bm_cf_back = null;
	private Bitmap bm_confirm = null;
	private Bitmap bm_cancel = null;
	private ImageView img_pop_login = null;

	/**
	 * Base size of each input box before scaling. At SCALE 1.5 the boxes become 765 by 87 pixels
	 * (510*1.5 and 58*1.5).
	 */
	private int text_width = 510;
	private int text_height = 58;

	/**
	 * Tags pushed onto view_list so that closePopup knows how to remove the newest layer. The
	 * value 0 is not a tag, and it makes closePopup do nothing.
	 */
	private final int VIEW_TAG_GUESTLOGIN = 1;
	private final int VIEW_TAG_LOGIN = 2;
	private final int VIEW_TAG_POPUP = 3;
	
	/**
	 * Public flag that is cleared while the join-complete popup is open and set back to true when
	 * its confirm button is pressed. Nothing in this class reads it.
	 */
	public boolean mIsCancelable = true;
	/**
	 * Stack of layer tags, newest last, kept in step with the children that the open methods add.
	 * closePopup pops one entry per call, and canGoBack reads its size.
	 */
	private ArrayList<Integer> view_list;
	
	
	/**
	 * Single optional callback, replaced on each call to setOnClickDataListener.
	 */
	private OnClickDataListener onClickDataListener;

	public GaltevelView(Context context) {
		super(context);
	}

	public GaltevelView(Context context, GaltevelBridge bridge, GaltevelActivity activity) {
		super(context);

		// resolution scale choose
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		
		// Either side of the display counts, so orientation does not matter. A 1080x1920 display
		// gives 1.5 because 1920 ≥ 1300, 720x1280 gives 1.0 because 1280 > 900, and 480x800 gives
		// 0.75. The first test uses ≥ and the second uses >, so a display whose larger side is
		// exactly 900 gets 0.75, while exactly 1300 gets 1.5.
		if (h >= 1300 || w >= 1300) {
			SCALE = 1.5;
		} else if (h > 900 || w > 900) {
			SCALE = 1.0;
		} else {
			SCALE = 0.75;
		}
		
		CLog.e("SCALE", SCALE+" : "+w+"/"+h);
		mContext = context;
		this.galtevelBridge = bridge;
		this.galtevelActivity = activity;
		view_list = new ArrayList<Integer>();

		try {
			// These three bitmaps are decoded once and reused by every popup built later, with the
			// button images chosen per language through Common.getLanguageName. If a file fails to
			// open, the exception is only printed, and the bitmaps later in the block stay null.
			bm_cf_back = BitmapFactory.decodeStream(mContext.getAssets().open("pop_bg.png"));
			bm_confirm = BitmapFactory.decodeStream(mContext.getAssets().open("ok_btn_" + Common.getLanguageName(mContext) + ".png"));
			bm_cancel = BitmapFactory.decodeStream(mContext.getAssets().open("cancel_" + Common.getLanguageName(mContext) + ".png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		CLog.e("bm_cf", bm_cf_back.getWidth()+" : "+bm_cf_back.getHeight());
		

		// The centering rule takes effect only when the parent of this view is a RelativeLayout.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(param);

		// In Android, passing null to setOnClickListener still makes a view clickable. This view
		// therefore consumes taps that land on it instead of passing them to what lies beneath;
		// the dim layers and the login form use the same call.
		setOnClickListener(null);
		setBackgroundColor(Color.TRANSPARENT);
		setVisibility(View.VISIBLE);
	}

	/**
	 * @Method Name : openGuestLoginPopup
	 * @var title1 로그인요청 팝업의 첫번째 로그인요청 타이틀명
	 * @var title2 로그인요청 팝업의 두번째 로그인요청 타이틀명
	 * @var confirmClick 확인버튼 클릭시 실행할 클릭리스너함수.
	 * @var cancelClick 취소버튼 클릭시 실행할 클릭리스너함수.
	 * @description 게스트 로그인팝업을 오픈한다.
	 */
	public void openGuestLoginPopup(String title1, String title2, String content,
			View.OnClickListener confirmClick, View.OnClickListener cancelClick) {

		// The tag is pushed before the layer is built and added, so view_list grows by one on each
		// call. No check is made for an existing layer of the same type.
		view_list.add(VIEW_TAG_GUESTLOGIN);
		// The field keeps only the newest dim layer; closePopup removes the newest child instead.
		rlayout_pop_dim = new RelativeLayout(mContext);
		// FILL_PARENT is the older name for MATCH_PARENT, so the dim layer covers this whole view.
		// Together with the null click listener set below, it absorbs taps outside the dialog.
		rlayout_pop_dim.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		RelativeLayout.LayoutParams param_login = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param_login.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout rlayout_login_pop = new RelativeLayout(mContext);
		rlayout_login_pop.setLayoutParams(param_login);

		img_pop_login = new ImageView(mContext);
		img_pop_login.setScaleType(ImageView.ScaleType.FIT_XY);
		// The dialog's size comes from the background bitmap. A 600x400 image at SCALE 1.5 becomes
		// a 900x600 dialog, and every element below is positioned against those scaled sides.
		RelativeLayout.LayoutParams param_back = new RelativeLayout.LayoutParams((int)(bm_cf_back
				.getWidth()*SCALE), (int)(bm_cf_back.getHeight()*SCALE));
		param_back.addRule(RelativeLayout.CENTER_IN_PARENT);
		img_pop_login.setLayoutParams(param_back);
		img_pop_login.setImageBitmap(bm_cf_back);
		rlayout_login_pop.addView(img_pop_login);

		LinearLayout title2_layout = new LinearLayout(mContext);
		title2_layout.setOrientation(LinearLayout.HORIZONTAL);
		// A band 100*SCALE tall across the top of the dialog holds the title, which is centred and
		// kept to a single line.
		title2_layout.setLayoutParams(new RelativeLayout.LayoutParams(
				(int)(bm_cf_back.getWidth()*SCALE), (int)(100*SCALE)));
		title2_layout.setGravity(Gravity.CENTER);

		TextView tvTitle2 = new TextView(mContext);
		tvTitle2.setText(title2);
		tvTitle2.setTextSize(15);
		tvTitle2.setSingleLine(true);
		tvTitle2.setTextColor(Color.WHITE);
		tvTitle2.setGravity(Gravity.CENTER);
		title2_layout.addView(tvTitle2);

		rlayout_login_pop.addView(title2_layout);

		// The content box starts 110*SCALE down, just under the title band, and is 150 base pixels
		// shorter than the background to leave room for the buttons. With a 400-pixel background
		// at SCALE 1.0 it is 250 pixels tall, with 40-pixel side margins.
		RelativeLayout.LayoutParams param_content = new RelativeLayout.LayoutParams((int)(bm_cf_back
				.getWidth()*SCALE), (int)((bm_cf_back.getHeight() - 150)*SCALE));
		param_content.setMargins((int)(40*SCALE), (int)(110*SCALE), (int)(40*SCALE), 0);
		param_content.addRule(RelativeLayout.CENTER_HORIZONTAL);

		TextView tvContent = new TextView(mContext);
		tvContent.setLayoutParams(param_content);
		tvContent.setGravity(Gravity.LEFT);
		tvContent.setText(content);
		tvContent.setTextSize(14);
		tvContent.setTextColor(Color.BLACK);
		rlayout_login_pop.addView(tvContent);

		LinearLayout btn_layout = new LinearLayout(mContext);
		btn_layout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams param_pop = new RelativeLayout.LayoutParams(
				(int)(bm_cf_back.getWidth()*SCALE), RelativeLayout.LayoutParams.WRAP_CONTENT);
		param_pop.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The top margin pushes the button row down to the dialog's bottom edge. It is the
		// background height minus the button height, both scaled, minus a fixed 20 that is not
		// scaled. With a 400-pixel background, an 80-pixel button and SCALE 1.5, the margin is 600
		// − 120 − 20 = 460.
		param_pop.setMargins(0, (int)(bm_cf_back.getHeight()*SCALE) - (int)(bm_confirm.getHeight()*SCALE) - 20,
				0, 20);
		btn_layout.setLayoutParams(param_pop);
		btn_layout.setGravity(Gravity.CENTER);

		ImageView img_confirm = new ImageView(mContext);
		img_confirm.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams confirmParam = new LinearLayout.LayoutParams((int)(bm_confirm.getWidth()*SCALE),
				(int)(bm_confirm.getHeight()*SCALE));
		// This 20*SCALE right margin and the matching left margin on the cancel button make the
		// gap between the two buttons 40*SCALE.
		confirmParam.setMargins(0, 0, (int)(20*SCALE), 0);

		img_confirm.setLayoutParams(confirmParam);
		img_confirm.setImageBitmap(bm_confirm);
		// Both callbacks come from the caller and nothing here closes the layer. A listener that
		// should dismiss the popup must call closePopup itself.
		img_confirm.setOnClickListener(confirmClick);

		ImageView img_cancel = new ImageView(mContext);
		img_cancel.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams cancelParam = new LinearLayout.LayoutParams((int)(bm_cancel.getWidth()*SCALE),
				(int)(bm_cancel.getHeight()*SCALE));
		cancelParam.setMargins((int)(20*SCALE), 0, 0, 0);
		img_cancel.setLayoutParams(cancelParam);
		img_cancel.setImageBitmap(bm_cancel);
		img_cancel.setOnClickListener(cancelClick);

		btn_layout.addView(img_confirm);
		btn_layout.addView(img_cancel);

		rlayout_login_pop.addView(btn_layout);

		rlayout_pop_dim.addView(rlayout_login_pop);
		rlayout_pop_dim.setOnClickListener(null);
		// The dim layer goes on top as the newest child, and closePopup's removal of the last
		// child depends on that.
		addView(rlayout_pop_dim);

	}
	
	/**
	 * @Method Name : openAlertPopupForFacebook
	 * @var title1 로그인요청 팝업의 첫번째 로그인요청 타이틀명
	 * @var title2 로그인요청 팝업의 두번째 로그인요청 타이틀명
	 * @var confirmClick 확인버튼 클릭시 실행할 클릭리스너함수.
	 * @description Alert팝업을 오픈한다.
	 */
	public void openAlertPopupForFacebook(String title1, String title2, String content,
			View.OnClickListener confirmClick, View.OnClickListener cancelClick) {

		// The layout matches openGuestLoginPopup, but the POPUP tag changes how the layer closes.
		// closePopup removes only the newest child, leaving any login form in place, and may fire
		// onClickDataListener once the stack empties.
		view_list.add(VIEW_TAG_POPUP);
		rlayout_pop_dim = new RelativeLayout(mContext);
		rlayout_pop_dim.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		RelativeLayout.LayoutParams param_login = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param_login.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout rlayout_login_pop = new RelativeLayout(mContext);
		rlayout_login_pop.setLayoutParams(param_login);

		img_pop_login = new ImageView(mContext);
		img_pop_login.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams param_back = new RelativeLayout.LayoutParams((int)(bm_cf_back
				.getWidth()*SCALE), (int)(bm_cf_back.getHeight()*SCALE));
		param_back.addRule(RelativeLayout.CENTER_IN_PARENT);
		img_pop_login.setLayoutParams(param_back);
		img_pop_login.setImageBitmap(bm_cf_back);
		rlayout_login_pop.addView(img_pop_login);

		LinearLayout title2_layout = new LinearLayout(mContext);
		title2_layout.setOrientation(LinearLayout.HORIZONTAL);
		title2_layout.setLayoutParams(new RelativeLayout.LayoutParams(
				(int)(bm_cf_back.getWidth()*SCALE), (int)(100*SCALE)));
		title2_layout.setGravity(Gravity.CENTER);

		TextView tvTitle2 = new TextView(mContext);
		tvTitle2.setText(title2);
		tvTitle2.setTextSize(15);
		tvTitle2.setSingleLine(true);
		tvTitle2.setTextColor(Color.WHITE);
		tvTitle2.setGravity(Gravity.CENTER);
		title2_layout.addView(tvTitle2);

		rlayout_login_pop.addView(title2_layout);

		RelativeLayout.LayoutParams param_content = new RelativeLayout.LayoutParams((int)(bm_cf_back
				.getWidth()*SCALE), (int)((bm_cf_back.getHeight() - 150)*SCALE));
		param_content.setMargins((int)(40*SCALE), (int)(110*SCALE), (int)(40*SCALE), 0);
		param_content.addRule(RelativeLayout.CENTER_HORIZONTAL);

		TextView tvContent = new TextView(mContext);
		tvContent.setLayoutParams(param_content);
		tvContent.setGravity(Gravity.LEFT);
		tvContent.setText(content);
		tvContent.setTextSize(14);
		tvContent.setTextColor(Color.BLACK);
		rlayout_login_pop.addView(tvContent);

		LinearLayout btn_layout = new LinearLayout(mContext);
		btn_layout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams param_pop = new RelativeLayout.LayoutParams(
				(int)(bm_cf_back.getWidth()*SCALE), RelativeLayout.LayoutParams.WRAP_CONTENT);
		param_pop.addRule(RelativeLayout.CENTER_HORIZONTAL);
		param_pop.setMargins(0, (int)(bm_cf_back.getHeight()*SCALE) - (int)(bm_confirm.getHeight()*SCALE) - 20,
				0, 20);
		btn_layout.setLayoutParams(param_pop);
		btn_layout.setGravity(Gravity.CENTER);

		ImageView img_confirm = new ImageView(mContext);
		img_confirm.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams confirmParam = new LinearLayout.LayoutParams((int)(bm_confirm.getWidth()*SCALE),
				(int)(bm_confirm.getHeight()*SCALE));
		confirmParam.setMargins(0, 0, (int)(20*SCALE), 0);

		img_confirm.setLayoutParams(confirmParam);
		img_confirm.setImageBitmap(bm_confirm);
		// As in the guest popup, what the confirm and cancel taps do depends entirely on the
		// supplied listeners.
		img_confirm.setOnClickListener(confirmClick);

		ImageView img_cancel = new ImageView(mContext);
		img_cancel.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams cancelParam = new LinearLayout.LayoutParams((int)(bm_cancel.getWidth()*SCALE),
				(int)(bm_cancel.getHeight()*SCALE));
		cancelParam.setMargins((int)(20*SCALE), 0, 0, 0);
		img_cancel.setLayoutParams(cancelParam);
		img_cancel.setImageBitmap(bm_cancel);
		img_cancel.setOnClickListener(cancelClick);

		btn_layout.addView(img_confirm);
		btn_layout.addView(img_cancel);

		rlayout_login_pop.addView(btn_layout);

		rlayout_pop_dim.addView(rlayout_login_pop);
		rlayout_pop_dim.setOnClickListener(null);
		addView(rlayout_pop_dim);

	}
	
	/**
	 * @Method Name : openAlertPopup
	 * @var title1 로그인요청 팝업의 첫번째 로그인요청 타이틀명
	 * @var title2 로그인요청 팝업의 두번째 로그인요청 타이틀명
	 * @description Alert팝업을 오픈한다.
	 */
	public void openAlertPopup(String title1, String title2, String content, int type) {

		// This single-button alert closes itself. Its confirm listener calls closePopup, which
		// pops this POPUP tag and removes the top child.
		view_list.add(VIEW_TAG_POPUP);
		int popupWidth = bm_cf_back.getWidth();
		int popupHeight = bm_cf_back.getHeight();
		// hiddenHeight is 0 here, so popupHeight equals the background bitmap's height, and the
		// subtraction in the button margin below changes nothing.
		int hiddenHeight = 0;
		popupHeight += hiddenHeight;

		rlayout_pop_dim = new RelativeLayout(mContext);
		rlayout_pop_dim.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		RelativeLayout.LayoutParams param_login = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param_login.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout rlayout_login_pop = new RelativeLayout(mContext);
		rlayout_login_pop.setLayoutParams(param_login);

		img_pop_login = new ImageView(mContext);
		img_pop_login.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams param_back = new RelativeLayout.LayoutParams((int)(popupWidth
				*SCALE), (int)(popupHeight*SCALE));
		param_back.addRule(RelativeLayout.CENTER_IN_PARENT);
		img_pop_login.setLayoutParams(param_back);
		img_pop_login.setImageBitmap(bm_cf_back);
		rlayout_login_pop.addView(img_pop_login);

		LinearLayout title2_layout = new LinearLayout(mContext);
		title2_layout.setOrientation(LinearLayout.HORIZONTAL);
		title2_layout.setLayoutParams(new RelativeLayout.LayoutParams(
				(int)(popupWidth*SCALE), (int)(100*SCALE)));
		title2_layout.setGravity(Gravity.CENTER);

		TextView tvTitle2 = new TextView(mContext);
		tvTitle2.setText(title2);
		tvTitle2.setTextSize(15);
		tvTitle2.setSingleLine(true);
		tvTitle2.setTextColor(Color.WHITE);
		tvTitle2.setGravity(Gravity.CENTER);
		title2_layout.addView(tvTitle2);

		rlayout_login_pop.addView(title2_layout);

		RelativeLayout.LayoutParams param_content = new RelativeLayout.LayoutParams((int)(popupWidth
				*SCALE), (int)((popupHeight - 150)*SCALE));
		param_content.setMargins((int)(40*SCALE), (int)(110*SCALE), (int)(40*SCALE), 0);
		param_content.addRule(RelativeLayout.CENTER_HORIZONTAL);

		TextView tvContent = new TextView(mContext);
		tvContent.setLayoutParams(param_content);
		tvContent.setGravity(Gravity.LEFT);
		tvContent.setText(content);
		tvContent.setTextSize(14);
		tvContent.setTextColor(Color.BLACK);
		rlayout_login_pop.addView(tvContent);

		RelativeLayout.LayoutParams param_pop = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param_pop.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Unlike in the two-button popups, the 20 is scaled here. With a 400-pixel background, an
		// 80-pixel button and SCALE 1.5, the margin is 600 − 150 = 450.
		param_pop.setMargins(0, (int)((popupHeight - hiddenHeight)*SCALE)
				- (int)((bm_confirm.getHeight() + 20)*SCALE), 0, 0);

		LinearLayout btn_layout = new LinearLayout(mContext);
		btn_layout.setOrientation(LinearLayout.HORIZONTAL);
		btn_layout.setLayoutParams(param_pop);
		rlayout_login_pop.addView(btn_layout);

		ImageView img_confirm = new ImageView(mContext);
		img_confirm.setScaleType(ImageView.ScaleType.FIT_XY);
		img_confirm.setLayoutParams(new LinearLayout.LayoutParams((int)(bm_confirm.getWidth()*SCALE),
				(int)(bm_confirm.getHeight()*SCALE)));
		img_confirm.setImageBitmap(bm_confirm);
		img_confirm.setOnClickListener(new DelayOnClickListenerWithMask() {

			@Override
			public void delayOnClick(View v) {
				// If this alert sits above a login form, closing it leaves the form on screen.
				// Because view_list still holds the login tag, onClickDataListener is not called.
				closePopup();

			}
		});

		btn_layout.addView(img_confirm);
		rlayout_pop_dim.addView(rlayout_login_pop);
		rlayout_pop_dim.setOnClickListener(null);
		addView(rlayout_pop_dim);

	}

	/**
	 * @Method Name : openJoinCompletePopup
	 * @description 가입완료 팝업을 오픈한다.
	 */
	public void openJoinCompletePopup() {

		// Stays false until the confirm listener below sets it back to true.
		mIsCancelable = false;
		
		// Both strings come from Text's per-language arrays, indexed by Text.getLN, so the caller
		// passes no text.
		String content = Text.str40[Text.getLN(mContext)];
		String title2 = Text.str39[Text.getLN(mContext)];
		
		view_list.add(VIEW_TAG_POPUP);
		int popupWidth = bm_cf_back.getWidth();
		int popupHeight = bm_cf_back.getHeight();
		int hiddenHeight = 0;

		rlayout_pop_dim = new RelativeLayout(mContext);
		rlayout_pop_dim.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		RelativeLayout.LayoutParams param_login = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param_login.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout rlayout_login_pop = new RelativeLayout(mContext);
		rlayout_login_pop.setLayoutParams(param_login);

		img_pop_login = new ImageView(mContext);
		img_pop_login.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams param_back = new RelativeLayout.LayoutParams((int)(popupWidth
				*SCALE), (int)(popupHeight*SCALE));
		param_back.addRule(RelativeLayout.CENTER_IN_PARENT);
		img_pop_login.setLayoutParams(param_back);
		img_pop_login.setImageBitmap(bm_cf_back);
		rlayout_login_pop.addView(img_pop_login);

		LinearLayout title2_layout = new LinearLayout(mContext);
		title2_layout.setOrientation(LinearLayout.HORIZONTAL);
		// LayoutParams here resolves to RelativeLayout.LayoutParams because this class extends
		// RelativeLayout.
		LayoutParams titleParam = new RelativeLayout.LayoutParams((int)(popupWidth*SCALE), (int)(100*SCALE));
		title2_layout.setLayoutParams(titleParam);
		title2_layout.setGravity(Gravity.CENTER);

		TextView tvTitle2 = new TextView(mContext);
		tvTitle2.setText(title2);
		tvTitle2.setTextSize(15);
		tvTitle2.setSingleLine(true);
		tvTitle2.setTextColor(Color.WHITE);
		tvTitle2.setGravity(Gravity.CENTER);
		title2_layout.addView(tvTitle2);
		
		rlayout_login_pop.addView(title2_layout);
		
		RelativeLayout.LayoutParams param_content = new RelativeLayout.LayoutParams((int)(popupWidth
				*SCALE), (int)((popupHeight - 150)*SCALE));
		param_content.setMargins((int)(40*SCALE), (int)(110*SCALE), (int)(40*SCALE), 0);
		param_content.addRule(RelativeLayout.CENTER_HORIZONTAL);

		TextView tvContent = new TextView(mContext);
		tvContent.setLayoutParams(param_content);
		tvContent.setGravity(Gravity.LEFT);
		tvContent.setText(content);
		tvContent.setTextSize(14);
		tvContent.setTextColor(Color.BLACK);
		rlayout_login_pop.addView(tvContent);

		RelativeLayout.LayoutParams param_pop = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param_pop.addRule(RelativeLayout.CENTER_HORIZONTAL);
		param_pop.setMargins(0, (int)((popupHeight - hiddenHeight)*SCALE)
				- (int)((bm_confirm.getHeight() + 20)*SCALE), 0, 0);

		LinearLayout btn_layout = new LinearLayout(mContext);
		btn_layout.setOrientation(LinearLayout.HORIZONTAL);
		btn_layout.setLayoutParams(param_pop);
		rlayout_login_pop.addView(btn_layout);

		ImageView img_confirm = new ImageView(mContext);
		img_confirm.setScaleType(ImageView.ScaleType.FIT_XY);
		img_confirm.setLayoutParams(new LinearLayout.LayoutParams((int)(bm_confirm.getWidth()*SCALE),
				(int)(bm_confirm.getHeight()*SCALE)));
		img_confirm.setImageBitmap(bm_confirm);
		img_confirm.setOnClickListener(new DelayOnClickListenerWithMask() {

			@Override
			public void delayOnClick(View v) {
				// The steps run in a fixed order. First the flag is reset, then the shared
				// activity is finished and its reference cleared, so a second tap cannot finish it
				// again. Next this layer is closed, which may fire onClickDataListener if the
				// stack empties. Only then are the stored session and ext tokens passed to
				// onReboot, and finally galtevelActivity is finished.
				mIsCancelable = true;
				if (SingleTon.sharingActivityContext != null) {
					((Activity) SingleTon.sharingActivityContext).finish();
					SingleTon.sharingActivityContext = null;
				}
				closePopup();
				GaltevelSSO.ssoListener.onReboot(Utils.getInstance().loadSessionToken(mContext), Utils.getInstance().loadExtToken(mContext));
				galtevelActivity.finish();
			}
		});

		btn_layout.addView(img_confirm);
		rlayout_pop_dim.addView(rlayout_login_pop);
		rlayout_pop_dim.setOnClickListener(null);
		addView(rlayout_pop_dim);

	}

	/**
	 * @Method Name : openLoginPopup
	 * @var closeClick Login UI의 취소(X)버튼 클릭시 실행할 클릭리스너함수.
	 * @description 로그인팝업을 오픈한다.
	 */
	public void openLoginPopup(View.OnClickListener closeClick) {
		// Unlike the popups, the form is kept in rlayout_login, so closePopup can remove it by
		// reference even when other layers sit above it.
		view_list.add(VIEW_TAG_LOGIN);

		// These bitmaps are decoded on every call and are held only by the views built here. If
		// opening one fails, it and the ones after it stay null.
		Bitmap bm_back = null;
		Bitmap bm_edit = null;
		Bitmap bm_login = null;
		Bitmap bm_join = null;
		Bitmap bm_find = null;
		
		try {
			bm_back = BitmapFactory.decodeStream(mContext.getAssets().open("login_bg.png"));
			// The input-box image uses a fixed "ko" name rather than the current language, unlike
			// the three button images that follow.
			bm_edit = BitmapFactory.decodeStream(mContext.getAssets().open("txt_box_" + "ko" + ".png"));
			bm_login = BitmapFactory.decodeStream(mContext.getAssets().open("login_btn_" + Common.getLanguageName(mContext) + ".png"));
			bm_join = BitmapFactory.decodeStream(mContext.getAssets().open("signup_btn_" + Common.getLanguageName(mContext) + ".png"));
			bm_find = BitmapFactory.decodeStream(mContext.getAssets().open("idpw_btn_" + Common.getLanguageName(mContext) + ".png"));
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		RelativeLayout.LayoutParams param_login = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param_login.addRule(RelativeLayout.CENTER_IN_PARENT);

		rlayout_login = new RelativeLayout(mContext);
		rlayout_login.setLayoutParams(param_login);
		ImageView img_back = new ImageView(mContext);
		img_back.setScaleType(ImageView.ScaleType.FIT_XY);
		// The form's size is the login background bitmap scaled by SCALE, and the inner column is
		// centred within it.
		img_back.setLayoutParams(new LayoutParams((int)(bm_back.getWidth()*SCALE), (int)(bm_back.getHeight()*SCALE)));
		img_back.setImageBitmap(bm_back);
		rlayout_login.addView(img_back);

		RelativeLayout.LayoutParams param_btn = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param_btn.addRule(RelativeLayout.CENTER_IN_PARENT);
		param_btn.setMargins(0, (int)(20*SCALE), 0, 0);

		RelativeLayout.LayoutParams param_l = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param_l.addRule(RelativeLayout.CENTER_IN_PARENT);

		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(param_l);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		LinearLayout layout_padding = new LinearLayout(mContext);
		// A spacer row across the top, text_height*1.5*SCALE tall, holds the close button at its
		// right end. It is 87 pixels at SCALE 1.0 and 130 at 1.5 after truncation.
		layout_padding.setLayoutParams(new RelativeLayout.LayoutParams(
				(int)(bm_back.getWidth()*SCALE), (int)(text_height * 1.5*SCALE)));
		layout_padding.setOrientation(LinearLayout.HORIZONTAL);
		layout_padding.setGravity(Gravity.RIGHT);
		layout.addView(layout_padding);

		Button btnClose = new Button(mContext);
		// The close button is transparent and a fixed 100 pixels wide, not scaled, and it fills
		// the spacer's height. A tap on it goes to the caller's closeClick.
		btnClose.setLayoutParams(new RelativeLayout.LayoutParams(100, RelativeLayout.LayoutParams.FILL_PARENT));
		btnClose.setBackgroundColor(Color.TRANSPARENT);
		btnClose.setOnClickListener(closeClick);
		layout_padding.addView(btnClose);
		
		LinearLayout layout_id = new LinearLayout(mContext);
		// Inside the vertical LinearLayout the RelativeLayout centering rule does not apply; the
		// row is centred by the CENTER gravity of layout.
		layout_id.setLayoutParams(param_login);
		layout_id.setGravity(Gravity.CENTER_VERTICAL);

		RelativeLayout rlayout_editId = new RelativeLayout(mContext);

		ImageView img_edit1 = new ImageView(mContext);

		img_edit1.setImageBitmap(bm_edit);
		img_edit1.setScaleType(ImageView.ScaleType.FIT_XY);
		img_edit1.setLayoutParams(new RelativeLayout.LayoutParams(
				(int)(text_width*SCALE), (int)(text_height*SCALE)));

		edit_id = new EditText(mContext);
		// Removing the default background lets the box image show through. The image and the
		// EditText share the same scaled size and origin in rlayout_editId, so the text appears
		// inside the box.
		edit_id.setBackgroundResource(0);
		edit_id.setLayoutParams(new RelativeLayout.LayoutParams((int)(text_width*SCALE), 
				(int)(text_height*SCALE)));
		// IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening a full-screen edit view in
		// landscape, so the form stays visible while typing.
		edit_id.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		edit_id.setPrivateImeOptions("defaultInputmode=english;");
		// IDs are capped at 20 characters.
		edit_id.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		edit_id.setTextSize(15);
		edit_id.setTextColor(Color.parseColor("#3d3936"));
		edit_id.setSingleLine(true);
		edit_id.setHint("ID");
		edit_id.setHintTextColor(Color.LTGRAY);
		edit_id.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		edit_id.setGravity(Gravity.CENTER_VERTICAL);
		edit_id.setPadding((int)(10*SCALE), 0, 0, 0);
		rlayout_editId.addView(img_edit1);
		rlayout_editId.addView(edit_id);
		layout_id.setPadding(0, (int)(10*SCALE), 0, 0); 
		layout_id.addView(rlayout_editId);
		layout.addView(layout_id);

		LinearLayout layout_pw = new LinearLayout(mContext);
		layout_pw.setLayoutParams(param_login);
		layout_pw.setGravity(Gravity.CENTER_VERTICAL);

		RelativeLayout rlayout_editPw = new RelativeLayout(mContext);

		ImageView img_edit2 = new ImageView(mContext);
		img_edit2.setScaleType(ImageView.ScaleType.FIT_XY);
		img_edit2.setLayoutParams(new RelativeLayout.LayoutParams(
				(int)(text_width*SCALE), (int)(text_height*SCALE)));

		img_edit2.setImageBitmap(bm_edit);

		edit_pw = new EditText(mContext);
		edit_pw.setBackgroundResource(0);
		edit_pw.setLayoutParams(new RelativeLayout.LayoutParams((int)(text_width*SCALE), 
				(int)(text_height*SCALE)));
		edit_pw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		edit_pw.setPrivateImeOptions("defaultInputmode=english;");
		edit_pw.setTextSize(15);
		edit_pw.setTextColor(Color.parseColor("#3d3936"));
		edit_pw.setSingleLine(true);
		edit_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
		edit_pw.setHint("Password");
		edit_pw.setHintTextColor(Color.LTGRAY);
		// setFilters replaces the whole filter list, so the password box carries only
		// filterAlphaNum and has no length cap like the ID box.
		edit_pw.setFilters(new InputFilter[] { filterAlphaNum });
		edit_pw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_VARIATION_URI);
		edit_pw.setGravity(Gravity.CENTER_VERTICAL);

		edit_pw.setPadding((int)(10*SCALE), 0, 0, 0);

		rlayout_editPw.addView(img_edit2);
		rlayout_editPw.addView(edit_pw);

		// The vertical gaps are 10*SCALE above the ID box, 15*SCALE above the password box and the
		// login button, and 20*SCALE above the join/find row.
		layout_pw.setPadding(0, (int)(15*SCALE), 0, 0); 
		layout_pw.addView(rlayout_editPw);

		layout.addView(layout_pw);

		LinearLayout layout_login = new LinearLayout(mContext);
		layout_login.setLayoutParams(param_btn);

		ImageView img_login = new ImageView(mContext);
		img_login.setScaleType(ImageView.ScaleType.FIT_XY);

		img_login.setLayoutParams(new LinearLayout.LayoutParams((int)(bm_login.getWidth()*SCALE), 
				(int)(bm_login.getHeight()*SCALE)));
		img_login.setImageBitmap(bm_login);

		layout_login.setPadding(0, (int)(15*SCALE), 0, 0); 
		layout_login.addView(img_login);
		layout.addView(layout_login);

		LinearLayout layout_btn = new LinearLayout(mContext);
		layout_btn.setLayoutParams(param_btn);
		layout_btn.setGravity(Gravity.CENTER_VERTICAL);
		layout_btn.setPadding(0, (int)(20*SCALE), 0, 0); 

		ImageView img_join = new ImageView(mContext);
		img_join.setScaleType(ImageView.ScaleType.FIT_XY);
		img_join.setLayoutParams(new LinearLayout.LayoutParams((int)(bm_join.getWidth()*SCALE), 
				(int)(bm_join.getHeight()*SCALE)));
		
		img_join.setPadding(0, 0, (int)(15*SCALE), 0);
		img_join.setImageBitmap(bm_join);
		layout_btn.addView(img_join);

		ImageView img_find = new ImageView(mContext);
		img_find.setScaleType(ImageView.ScaleType.FIT_XY);
		img_find.setLayoutParams(new LinearLayout.LayoutParams((int)(bm_find.getWidth()*SCALE), 
				(int)(bm_find.getHeight()*SCALE)));
		
		img_find.setPadding((int)(15*SCALE), 0, 0, 0); 
		img_find.setImageBitmap(bm_find);
		layout_btn.addView(img_find);

		layout.addView(layout_btn);

		LinearLayout layout_bottom_padding = new LinearLayout(mContext);
		layout_bottom_padding.setLayoutParams(new RelativeLayout.LayoutParams(
				(int)(bm_back.getWidth()*SCALE), 
				(int)(text_height * 1.5*SCALE)));
		layout.addView(layout_bottom_padding);
		
		// Fixes the pivot at 50,50 pixels inside the login image, which any scale or rotation
		// applied to it would use. Nothing in this class animates it.
		img_login.setPivotY(50);
		img_login.setPivotX(50);

		img_login.setOnClickListener(new DelayOnClickListenerWithMask() {

			@Override
			public void delayOnClick(View v) {
				// The login image only starts validation; requestLogin decides whether the bridge
				// is called.
				requestLogin();
			}
		});

		img_join.setOnClickListener(new DelayOnClickListenerWithMask() {

			@Override
			public void delayOnClick(View v) {
				// galtevelActivity is whatever the constructor received and may be null, in which
				// case the join and find buttons do nothing.
				if (galtevelActivity != null) {
					galtevelActivity.requestJoinView();
				}

			}
		});

		img_find.setOnClickListener(new DelayOnClickListenerWithMask() {

			@Override
			public void delayOnClick(View v) {
				if (galtevelActivity != null) {
					galtevelActivity.requestFindView();
				}

			}
		});
		layout.setPadding(0, (int)(20*SCALE), 0, 0); 
		rlayout_login.addView(layout);

		// The form becomes the top child and is added directly, without a dim layer behind it.
		this.addView(rlayout_login);

		// As in the constructor, the null listener makes the form clickable, so taps on it are
		// consumed.
		rlayout_login.setOnClickListener(null);
	}

	/**
	 * @Method Name : closePopup
	 * @description 오픈된 팝업/로그인 UI를 닫는다.
	 */
	public void closePopup() {
		// With an empty stack, tag stays 0 and matches no case, so calling closePopup with nothing
		// open has no effect.
		int tag = 0;
		if(view_list.size() > 0)
			tag = view_list.get(view_list.size() - 1);
		
		switch (tag) {
		case VIEW_TAG_GUESTLOGIN:
			// A guest popup removes rlayout_login as well. Any login form that is open is removed
			// together with the guest popup, but its own tag stays in view_list. Each layer is one
			// child, added on top, so the newest layer is the last child.
			this.removeView(rlayout_login);
			this.removeViewAt(getChildCount() - 1);
			if(view_list.size() > 0)
				view_list.remove(view_list.size() - 1);
			
			break;
		// The form is removed by reference, so a popup opened above it stays on screen. If a
		// guest-popup close has already removed the form, removeView finds no such child and only
		// the tag is popped.
		case VIEW_TAG_LOGIN:
			CLog.e("LSG", "VIEW_TAG_LOGIN : "+view_list.size());
			this.removeView(rlayout_login);
			if(view_list.size() > 0)
				view_list.remove(view_list.size() - 1);
			break;
		case VIEW_TAG_POPUP:
			CLog.e("LSG", "VIEW_TAG_POPUP : "+view_list.size());
			// Removes the top child, which should be the popup that pushed this tag. With [LOGIN,
			// POPUP], the popup is removed, [LOGIN] is left and the listener does not fire. With
			// only [POPUP], the stack empties and the listener runs.
			this.removeViewAt(getChildCount() - 1);
			if(view_list.size() > 0) {
				CLog.e("LSG", "view_list.remove : "+view_list.size());
				view_list.remove(view_list.size() - 1);
			}
			
			if((view_list.size() <= 0) && (onClickDataListener != null)) {
				CLog.e("LSG", "onClickDataListener : "+view_list.size());
				onClickDataListener.onClick();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Returns false only when exactly one layer is tracked. An empty stack and a stack of two or
	 * more layers both give true.
	 */
	public boolean canGoBack() {
		if (view_list.size() == 1) {
			return false;
		}
		return true;
	}

	// rejects input made up only of Korean jamo/syllables
	protected InputFilter filterAlphaNum = new InputFilter() {
		// The filter sees only the inserted text, source. Typing "a" passes, while typing "가"
		// matches and is replaced by "", so nothing is inserted. Inserting "a가" in one step does
		// not match as a whole, so it is kept unchanged. An empty source also matches and returns
		// "", which equals inserting nothing.
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
				int dstart, int dend) {
			boolean isKorean;
			Pattern ps = Pattern.compile("^[ㄱ-ㅣ가-힣]*$");
			isKorean = ps.matcher(source).matches();
			return isKorean ? "" : source;
		}
	};

	private void requestLogin() {
		// The ID is checked before the password, so when both are empty only the ID message shows.
		// Values are sent without trimming, so a single space counts as filled.
		if (edit_id.getText().toString().length() == 0) {
			Toast.makeText(mContext, Text.str3[Text.getLN(mContext)],
					Toast.LENGTH_SHORT).show();
		} else if (edit_pw.getText().toString().length() == 0) {
			Toast.makeText(mContext, Text.str4[Text.getLN(mContext)],
					Toast.LENGTH_SHORT).show();
		} else {
			galtevelBridge.login(edit_id.getText().toString(), edit_pw
					.getText().toString());
		}
	}

	/**
	 * Passing null removes the callback; closePopup checks for null before calling it.
	 */
	public void setOnClickDataListener(OnClickDataListener listener) {
		onClickDataListener = listener;
	}

	/**
	 * Called by closePopup only when a POPUP-tagged layer is closed and the stack becomes empty.
	 * Closing a login or guest layer never calls it.
	 */
	public interface OnClickDataListener {
		public void onClick();
	}

	
}
