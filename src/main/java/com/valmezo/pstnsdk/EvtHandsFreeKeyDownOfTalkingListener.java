package com.valmezo.pstnsdk;

/**
 * CmdParser calls this for EVT_KEY_DOWN when the param is KEY_HOOK_OFF.
 */
interface EvtHandsFreeKeyDownOfTalkingListener {
	public void notifyHandsFreeKeyDownOfTalking();
}
