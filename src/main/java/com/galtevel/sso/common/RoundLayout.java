/*
 * Paints a rounded rectangle with 20-pixel corner radii behind its children, either covering the
 * whole view in a dark default color or at a fixed size and color given to the constructor.
 */
package com.galtevel.sso.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundLayout extends LinearLayout{
	private int rx = 20;
	private int ry = 20;
	private Paint paint;
	private RectF rect;
	/** Set when no size was given: the rect then follows the view's own size. */
	private boolean fitSize = false;
	
	public RoundLayout(Context context){
		super(context);
		init();
	}
	
	public RoundLayout(Context context, int backgroundColor, int width, int height){
		super(context);
		init(backgroundColor, width, height);
	}
	
	public RoundLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	private void init(){
		// ViewGroups skip onDraw by default; without this the rectangle would never be drawn.
		setWillNotDraw(false);
		// The size is unknown before layout; onSizeChanged sets it.
		rect = new RectF(0, 0, getWidth(), getHeight());
		fitSize = true;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#3d3936"));
	}
	
	private void init(int backgroundColor, int width, int height){
		setWillNotDraw(false);
		// fitSize stays false here, so this rect keeps its size: a 200x100 rect in a 300x300 view
		// leaves the rest unpainted.
		rect = new RectF(0, 0, width, height);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(backgroundColor);
	}
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// Children are drawn afterwards in dispatchDraw, so the rectangle stays behind them.
		canvas.drawRoundRect(rect, rx, ry, paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (fitSize) {
			rect.set(0, 0, w, h);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
