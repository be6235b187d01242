/*
 * A Switch subclass with only two constructors; the one taking attributes lets layouts inflate it
 * from XML.
 */
package com.valmezo.netphone.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 应用的开关控件
 */
public class QnSwitch extends Switch {

	public QnSwitch(Context context) {
		super(context);
	}

	public QnSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
