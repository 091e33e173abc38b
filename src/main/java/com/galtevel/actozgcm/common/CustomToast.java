/*
 * Shows a long toast built in code: an 80 dp image beside white 13 sp text on a rounded,
 * translucent black background, raised above the screen center and sliding in from the right. One
 * Toast object is kept in a static field and reused, so each call replaces the view of the
 * previous toast.
 */
package com.galtevel.actozgcm.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtevel.core.common.Utils;

public class CustomToast {
    private static Toast mToast = null;
    private static LinearLayout mToastLayout;
    private static int IMAGE_SIZE ;
    private static int IMAGEVIEW_PADDING ;
    private static int TEXTVIEW_PADDING;
    private final static int DURATION = Toast.LENGTH_LONG;
    
    public static void makeText(Context context, String text , Bitmap bitmap) {
        
        // The Toast is created once from the first caller's context; later calls only swap its
        // view and settings.
        if (mToast == null) {
            mToast = new Toast(context);
        }
        
        // Sizes are converted to pixels on every call, so 80 dp becomes 160 px on a density-2.0
        // screen.
        IMAGE_SIZE = Utils.getInstance().PixelFromDP(context, 80);
        IMAGEVIEW_PADDING = Utils.getInstance().PixelFromDP(context, 10);
        TEXTVIEW_PADDING = Utils.getInstance().PixelFromDP(context, 10);
        
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        linear.setGravity(Gravity.CENTER);
        linear.setBackgroundDrawable(cornerDrawable());

        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(13);
        tv.setTextColor(Color.WHITE);
        ImageView iv = new ImageView(context);
        
        iv.setPadding(IMAGEVIEW_PADDING, IMAGEVIEW_PADDING, IMAGEVIEW_PADDING, IMAGEVIEW_PADDING);
        // The text has no left padding because the image's own padding already separates the two
        // views.
        tv.setPadding(0, IMAGEVIEW_PADDING, IMAGEVIEW_PADDING, IMAGEVIEW_PADDING);
        
        iv.setImageBitmap(bitmap);

        linear.addView(iv, new LinearLayout.LayoutParams(IMAGE_SIZE, IMAGE_SIZE));
        linear.addView(tv);

        mToast.setDuration(DURATION);
        mToast.setView(linear);
        // A y offset of -300 moves the toast 300 px above the vertical center.
        mToast.setGravity(Gravity.CENTER_VERTICAL, 0, -300);

        // 애니메이션 - 효과
        TranslateAnimation anim = new TranslateAnimation(300, 0, 0, 0);
        anim.setDuration(1000);

        linear.setAnimation(anim);

        mToast.show();
    }
    
    private static Drawable cornerDrawable(){
        // Alpha 200 of 255 leaves the background about 78% opaque.
        PaintDrawable drawable = new PaintDrawable(Color.argb(200, 0, 0, 0));
        drawable.setCornerRadius(10);
        
        return drawable;
    }
}
