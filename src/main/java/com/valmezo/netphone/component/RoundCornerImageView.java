/*
 * Clips the drawn image to a rounded rectangle over the whole view before the normal ImageView
 * drawing; a radius of zero or less draws it unclipped.
 */
package com.valmezo.netphone.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：按setRound给出的半径裁剪，半径为宽的一半时即为圆形头像
 */
public class RoundCornerImageView extends ImageView {
	private int round = 0;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundCornerImageView(Context context) {
		super(context);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRound(int px) {
		round = px;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (round > 0) {
			// Rebuilt on every draw from the current size, so the clip follows size changes.
			clipPath.reset();
			rect.set(0, 0, getWidth(), getHeight());
			// Example: a 96 px square view with round set to 48 clips to a circle.
			clipPath.addRoundRect(rect, round, round, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
}
