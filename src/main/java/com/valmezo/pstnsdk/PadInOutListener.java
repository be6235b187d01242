/*
 * CtrlPanel's 3-second poll calls this whenever the pad's presence changes.
 */
package com.valmezo.pstnsdk;

interface PadInOutListener {
	public void notifyPadInOut();
}
