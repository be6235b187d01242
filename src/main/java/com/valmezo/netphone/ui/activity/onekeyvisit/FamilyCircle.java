/*
 * Draws one solid, anti-aliased circle, white unless recoloured. It is centred in the view, its
 * diameter equals the shorter side, and each setter repaints at once.
 */
package com.valmezo.netphone.ui.activity.onekeyvisit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 呼叫页面的圆形(波纹动画的一圈)：填满view的实心圆
 */
public class FamilyCircle extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FamilyCircle(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
	}

	public FamilyCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	/**
	 * Paint.setColor also sets alpha from the color, so call setCircleAlpha after this, not
	 * before.
	 */
	public void setCricleColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/** 0 到 255 */
	public void setCircleAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: a 200x120 view gives radius 60, centred at (100, 60).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
