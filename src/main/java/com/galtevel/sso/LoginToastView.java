package com.galtevel.sso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevel.core.text.Text;

import java.io.InputStream;

/**
 * Slides a bar down from the top, holds it, slides it back up, then hides itself, keeping the bar
 * for the next show. Only the (Context, String) constructor builds the bar and the animations.
 */
public class LoginToastView extends RelativeLayout {

	private Context mContext = null;
	private Animation inAnim = null;
	private Animation outAnim = null;
	private TextView msgText = null;
	private final int TAG_IN_ANIM = 0;
	private final int TAG_OUT_ANIM = 1;
	private int duration_inAnim = 500;
	private int duration_outAnim = 500;
	private int show_time = 2000;

	private AnimationSet mAniSet = null;
	/**
	 * Static, so each (Context, String) construction sets the scale for every instance.
	 */
	private static double SCALE = 1.0;

	/**
	 * Constructor of LoginToastView
	 * @param context : context
	 */
	public LoginToastView(Context context) {
		super(context);

		mContext = context;
	}

	/**
	 * Constructor of LoginToastView<br />
	 * Compile UI of Login Toast and Make Animation.
	 * @param context : context
	 * @param id : user id
	 */
	public LoginToastView(Context context, String id) {
		super(context);

		mContext = context;

		// Pick the scale from the display size.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();

		// Either side at 1300 or more gives 1.5, either side above 960 gives 1.0, anything else
		// 0.75. For example, 1280x720 gives 1.0 and 800x480 gives 0.75.
		if ((h >= 1300) || (w >= 1300)) {
			// extra large
			SCALE = 1.5;
		} else if ((h > 960) || (w > 960)) {
			// large
			SCALE = 1.0;
		} else {
			// normal
			SCALE = 0.75;
		}

		Bitmap bm_back = null;

		int width = 0;
		int height = 0;
		int textLeftPadding = 0;

		// Get "t_bar.png" image from assets folder.
		try (InputStream in = mContext.getAssets().open("t_bar.png")) {
			bm_back = BitmapFactory.decodeStream(in);
			width = bm_back.getWidth();
			height = bm_back.getHeight();
		}catch(Exception e){
			e.printStackTrace();
		}

		// If the asset fails to load, width and height stay 0, so the bar and the text get zero
		// size. The compound assignment truncates back to int: a 400 px bar at 0.75 becomes 300,
		// and the text padding becomes 90.
		width *= SCALE;
		height *= SCALE;
		textLeftPadding = (int) (width * 0.3);
		
		// define LoginToast Layout
		RelativeLayout toastLayout = new RelativeLayout(mContext);
		toastLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		ImageView img_back = new ImageView(mContext);
		img_back.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams back_param = new LayoutParams(width, height);
		img_back.setLayoutParams(back_param); // LayoutParams
		img_back.setImageBitmap(bm_back); // Bitmap

		// define LoginToast text
		msgText = new TextView(mContext);
		msgText.setText(id + Text.str1[Text.getLN(mContext)]);
		msgText.setLayoutParams(new LayoutParams(width, height)); // LayoutParams
		msgText.setPadding(textLeftPadding+20, 4, 10, 10); // fit text to space
		msgText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		toastLayout.addView(img_back); // add image
		toastLayout.addView(msgText);

		toastLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		addView(toastLayout); // add toastLayout

		// make Animation
		makeAni(height);

		// hide Toast Layout
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Constructor of LoginToastView, builds no UI
	 * @param context : context
	 */
	public LoginToastView(Context context, String msg, String tmp) {
		super(context);

		mContext = context;
	}

	/**
	 * Make in(show)/out(hide) animation
	 * @param height : image height
	 */
	private void makeAni(int height) {

		// Make Animation
		inAnim = new TranslateAnimation(0, 0, -height, 0);
		// The in slide takes 500 ms. The out slide starts at 1500 ms, so the bar holds for 1000 ms
		// and the whole set ends at 2000 ms.
		inAnim.setDuration(duration_inAnim);

		outAnim = new TranslateAnimation(0, 0, 0, -height);
		outAnim.setDuration(duration_outAnim);
		outAnim.setStartOffset(duration_inAnim * 3);

		// Animation set
		mAniSet = new AnimationSet(true);
		mAniSet.addAnimation(inAnim);
		mAniSet.addAnimation(outAnim);
		mAniSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Show Toast
	 */
	public void showToast() {
		startAni();
	}

	/**
	 * Show Toast<br />
	 * Set to Animation
	 * @param id : user id
	 */
	public void showToast(String id) {
		// Shorten long ids with "..."
		String s = "";
		// Ids over 16 chars keep their first 15 chars plus "...", so a 20-char id shows as 18
		// chars. A null id throws here.
		if (id.length() > 16) {
			s = id.substring(0, 15) + "...";
		} else {
			s = id;
		}

		// msgText is null unless the (Context, String) constructor was used.
		msgText.setText(s + Text.str1[Text.getLN(mContext)]);

		startAni();
	}

	/**
	 * Show Toast<br />
	 * when you logout
	 */
	public void showToastLogout() {
		// Needs the (Context, String) constructor; otherwise msgText is null.
		msgText.setText(Text.str37[Text.getLN(mContext)]);
		startAni();
	}

	private void startAni() {
		setAnimation(mAniSet);
		startAnimation(mAniSet);
		// Made visible only after the set starts, so the bar appears already sliding in.
		setVisibility(View.VISIBLE);
	}

	private void startHideAnimation() {
		setAnimation(outAnim);
		startAnimation(outAnim);
	}

	private void startShowAnimation() {
		setAnimation(inAnim);
		startAnimation(inAnim);
	}

	/**
	 * Bound to the looper of the thread that builds the view. TAG_IN_ANIM replays the whole set;
	 * TAG_OUT_ANIM plays only the slide-out.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TAG_IN_ANIM :
					startAni();
					break;

				case TAG_OUT_ANIM :
					startHideAnimation();
					break;
			}
		}
	};
}
