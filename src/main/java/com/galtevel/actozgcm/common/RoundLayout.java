/*
 * A LinearLayout that paints a filled rounded rectangle with 20 px corner radii behind its
 * children. Without a size argument it uses a dark grey and stretches the rectangle to the view's
 * current bounds on each draw; with a color and size the rectangle stays fixed at that size from
 * the top-left corner.
 */
package com.galtevel.actozgcm.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundLayout extends LinearLayout {
    private RectF rect;
    private Paint paint;
    
    private int rx = 20;
    private int ry = 20;
    // Set by the constructors without a size: the rect then follows the laid-out size.
    private boolean fitSize = false;
    
    public RoundLayout(Context context) {
        super(context);
        init();
    }

    public RoundLayout(Context context, int gradientColor, int width, int height){
        super(context);
        init(gradientColor, width, height);
    }

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        // LinearLayout skips onDraw by default; this turns it on so the rounded shape gets
        // painted.
        setWillNotDraw(false);
        fitSize = true;
        // The view has no size yet at construction, so this rect starts at 0 x 0 and is resized in
        // onDraw.
        rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#3d3936"));
    }

    private void init(int gradientColor, int width, int height){
        setWillNotDraw(false);
        rect = new RectF(0, 0, width, height);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(gradientColor);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (fitSize) {
            rect.set(0, 0, getWidth(), getHeight());
        }
        // Because it is drawn in onDraw, the shape lies under the child views, which are drawn
        // afterwards.
        canvas.drawRoundRect(rect, rx, ry, paint);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
