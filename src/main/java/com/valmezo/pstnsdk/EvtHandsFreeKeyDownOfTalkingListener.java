package com.valmezo.pstnsdk;

/**
 * CmdParser calls this for key event -31 when the param is -71.
 */
interface EvtHandsFreeKeyDownOfTalkingListener {
	public void notifyHandsFreeKeyDownOfTalking();
}
