package com.valmezo.netphone.ui.activity.onekeyvisit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆圈: a filled circle centred in the view (the blinking rings around the record button).
 */
public class FamilyCircle extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FamilyCircle(Context context) {
		this(context, null);
	}

	public FamilyCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0x5533B5E5);
	}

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
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
	}
}
