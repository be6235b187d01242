/*
 * Holds a maximum and a current upload bandwidth as public ints, both 0 until set.
 */
package com.valmezo.voipsdk.paramdef;

public class UpLoadBand {
	public int nMaxUpLoadBand;		// 最大上传带宽
	public int nCurrentUpLoadBand;	// 当前上传带宽
}
