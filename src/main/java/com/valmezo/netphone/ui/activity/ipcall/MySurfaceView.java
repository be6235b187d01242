/*
 * A plain SurfaceView built from code. It has no AttributeSet constructor, so it cannot be
 * inflated from layout XML.
 */
package com.valmezo.netphone.ui.activity.ipcall;

import android.content.Context;
import android.view.SurfaceView;

/**
 * 监控页面的视频视图
 */
public class MySurfaceView extends SurfaceView {

	public MySurfaceView(Context context) {
		super(context);
	}
}
