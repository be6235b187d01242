/*
 * Callback contract that receives a ComEvent through its single noitfy method.
 */
package com.valmezo.callback;

import com.valmezo.pstnsdk.ComEvent;

public interface EvtListener{
	/**
	 * 事件通知
	 * @param event	
	 */
	void noitfy(ComEvent event);
}
