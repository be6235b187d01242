/*
 * Turns events forwarded by the dispatcher (key presses, volume reports and call-log records) into
 * calls on whichever callbacks were registered through the setters. instance() creates the single
 * parser and registers it with EvtDispatcher as its command listener, so noitfy sees nothing until
 * instance() has been called once. Key-down params 0 to 12 go to the digit callback as text. Other
 * key codes are sent to the function-key, system-key or hands-free callback. A callback left null
 * simply drops its events. The last reported volume is kept in a static field that getCurrentVol
 * reads.
 */
package com.valmezo.pstnsdk;

import com.valmezo.baseservice.CallStatus;
import com.valmezo.baseservice.ManageLog;
import com.valmezo.callback.EvtListener;
import com.valmezo.callback.ICtrlPanalDigitKeyCallback;
import com.valmezo.callback.ICtrlPanalFuncKeyCallback;
import com.valmezo.callback.ICtrlPanalSystemKeyCallback;
import com.valmezo.callback.IPstnCallLogCallBack;

public class CmdParser implements EvtListener{
	
	private static final String TAG = "CmdParser";
	/**
	 * Shared parser, set on the first instance() call and never cleared by the code here.
	 */
	public static CmdParser cp = null;
	private ICtrlPanalDigitKeyCallback idigitKeyCb = null;
	private ICtrlPanalFuncKeyCallback ifuncKeyCb = null;
	private ICtrlPanalSystemKeyCallback isystemKeyCb = null;
	private IPstnCallLogCallBack icallLogCb = null;
	/**
	 * Starts at 5 and holds that until the first EVT_VOL with a non-empty param replaces it.
	 */
	private static int currentVol = 5;
	private EvtHandsFreeKeyDownOfTalkingListener evtHandsFreeKeyDownOfTalkingListener = null; 
	
	/**
	 * Only the call that creates the parser registers it with the dispatcher; later calls return
	 * the same object without registering it again.
	 */
	public static CmdParser instance(){
		if(cp == null){
			cp = new CmdParser();
			EvtDispatcher.instance().setCmdListener(cp);
		}
		return cp;
	}
	
	public static int getCurrentVol() {
		return currentVol;
	}
	
	public void setDigitKeyCallback(ICtrlPanalDigitKeyCallback icb){
		idigitKeyCb = icb;
	}
	
	public void setFuncKeyCallback(ICtrlPanalFuncKeyCallback icb){
		ifuncKeyCb = icb;
	}

	public void setSystemKeyCallback(ICtrlPanalSystemKeyCallback icb){
		isystemKeyCb = icb;
	}
	
	public void setCallLogCallBack(IPstnCallLogCallBack icb){
		icallLogCb = icb;
	}
	
	public void setEvtHandsFreeKeyDownOfTalkingListener(EvtHandsFreeKeyDownOfTalkingListener el){
		evtHandsFreeKeyDownOfTalkingListener = el;
	}
	
	@Override
	public void noitfy(ComEvent ce) {
		ManageLog.D(TAG, "noitfy start["+ComConstant.transEvtIdOrCmdId2Str((byte) ce.id)+" "+ ce.param+"]");
		switch (ce.id) {
		case ComConstant.EVT_KEY_DOWN:
			// Params 0 to 9 pass through unchanged as their digit text, so "7" stays "7"; for
			// example "11" is rewritten to "#" before onDigitKey receives it.
			if(Integer.parseInt(ce.param) >= 0 && Integer.parseInt(ce.param) <= 12){//总共13个数字及功能键
				if (Integer.parseInt(ce.param) == 10) {//*
					ce.param = "*";
				} else if (Integer.parseInt(ce.param) == 11) {//#
					ce.param = "#";
				} else if (Integer.parseInt(ce.param) == 12) {//P
					ce.param = "P";
				} 
				if(idigitKeyCb != null){
					idigitKeyCb.onDigitKey(ce.param);
				}
			}else{
				// Codes outside 0 to 12 are split by kind; any code not listed below is ignored.
				switch (Integer.parseInt(ce.param)) {
				// -70 and these constants all reach onFuncKey with the numeric code itself.
				case -70:
				case ComConstant.LISTENMESSAGE_DOWN:
				case ComConstant.CALL_DOWN:
				case ComConstant.RECORD_DOWN:
				case ComConstant.PLAYBACK_DOWN:
				case ComConstant.METTING_DOWN:
				case ComConstant.CONTACTS_DOWN:
				case ComConstant.OWNER_DOWN:
				case ComConstant.STOP_RING:
					if (ifuncKeyCb != null) {
						ifuncKeyCb.onFuncKey(Integer.parseInt(ce.param));
					}
					break;
				case ComConstant.EVT_MUTE:
					// mute can only be toggled while the call is processing or connected, otherwise it is cleared
					if (CallStatus.getStatus() == CallStatus.CS_Processing || CallStatus.getStatus() == CallStatus.CS_Connected) {
						CallStatus.setMuteStatus(!CallStatus.isMute());
					} else {
						CallStatus.setMuteStatus(false);
					}
					// The callback runs after the mute state has changed, so it sees the new value
					// in CallStatus.
					if (ifuncKeyCb != null) {
						ifuncKeyCb.onFuncKey(Integer.parseInt(ce.param));
					}
					break;
				case ComConstant.HOME_DOWN:
					if (isystemKeyCb != null) {
						isystemKeyCb.onHome();
					}
					break;
				case ComConstant.MENU_DOWN:
					if (isystemKeyCb != null) {
						isystemKeyCb.onMenu();
					}
					break;
				case ComConstant.BACK_DOWN:
					if (isystemKeyCb != null) {
						isystemKeyCb.onBack();
					}
					break;
				case ComConstant.SEARCH_DOWN:
					if (isystemKeyCb != null) {
						isystemKeyCb.onSearch();
					}
					break;
				// A KEY_HOOK_OFF code arriving as a key-down goes to the hands-free listener, not
				// to the function-key callback.
				case ComConstant.KEY_HOOK_OFF:
					if (evtHandsFreeKeyDownOfTalkingListener != null) {
						evtHandsFreeKeyDownOfTalkingListener.notifyHandsFreeKeyDownOfTalking();
					}
					break;
				default:
					break;
				}
			}
			break;
		case ComConstant.EVT_VOL:
			// An empty param keeps the previous volume, but onVol is still called with it.
			if (!ce.param.equals("")) {
				currentVol = Integer.parseInt(ce.param);
			}
			if (isystemKeyCb != null) {
				isystemKeyCb.onVol(currentVol);
			}
			break;
		case ComConstant.EVT_NEW_CID_TX:
		case ComConstant.EVT_OLD_CID_TX:
		case ComConstant.EVT_DIALED_TX:
			// Only params containing "#" are delivered. The param is "date#number", so
			// "05-01 10:00:00#456" gives the number "456" and the date; a withheld number is "".
			if (icallLogCb != null && ce.param.contains("#")) {
				// The -1 limit keeps a trailing empty field, so "05-01 10:00:00#" yields an empty
				// number instead of an array with only one element.
				icallLogCb.onCallLog(ce.id, ce.param.split("#", -1)[1], ce.param.split("#", -1)[0]);
			}
			break;
		case ComConstant.EVT_HISTORY_FINISHED:
			// EVT_HISTORY_FINISHED carries no payload, so both strings are passed as empty.
			if (icallLogCb != null) {
				icallLogCb.onCallLog(ce.id, "", "");
			}
			break;
		default:
			break;
		}
	}
}
