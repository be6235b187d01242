/*
 * Turns phone-hardware events into transitions of the shared PhoneStatus state machine and reports
 * the results to two optional callbacks. noitfy receives dispatcher events: raw phone-state values
 * set the status directly, while hook and hookswitch events go through syncPhoneStatus.
 * syncPhoneStatus also switches power, VoIP, codec mute and lights when predialing with no call in
 * progress. The hands-free key and pad in/out events reach the same callbacks once
 * setPhoneStatusChangedCallback has registered this object with those sources. Every transition is
 * judged by comparing the status before and after.
 */
package com.valmezo.pstnsdk;

import com.valmezo.baseservice.CallStatus;
import com.valmezo.baseservice.CallType;
import com.valmezo.baseservice.ManageLog;
import com.valmezo.baseservice.PhoneStatus;
import com.valmezo.callback.EvtListener;
import com.valmezo.callback.IPhoneStatusChangedCallback;
import com.valmezo.callback.IPhoneStatusNotifyCallback;

/**
 * 本类将监听到的与状态切换有关的事件作一次状态切换
 */
public class PhoneStatusSync implements EvtListener,PadInOutListener, EvtHandsFreeKeyDownOfTalkingListener {
	private static final String TAG = "PhoneStatusSync";
	
	/**
	 * Single shared instance, created on the first instance() call.
	 */
	private static PhoneStatusSync pss = null;
    /**
     * Status captured at the start of each noitfy call and compared after handling the event to
     * decide whether listeners fire; it is overwritten by every event.
     */
    private static int lastPhoneStatus = PhoneStatus.PS_IDLE;
    
    /**
     * Status read just before each syncPhoneStatus transition, kept public so other code can see
     * where the last transition came from, e.g. PS_IDLE after an EVT_HOOK_ON that moved to
     * PS_ON_HANDSFREE.
     */
    public static int lastPSBeforeSync = PhoneStatus.PS_IDLE;
	
    public IPhoneStatusChangedCallback iPSChangedCb = null;
    private IPhoneStatusNotifyCallback iPSNotifyCb = null;
	
	/**
	 * Registers the instance as the dispatcher's phone-status listener on every call, not only the
	 * first.
	 */
	public static PhoneStatusSync instance()
	{
		if(null == pss){
			pss = new PhoneStatusSync();
		}
		EvtDispatcher.instance().setPSListener(pss);
		return pss;
	}
	
	/**
	 * Besides storing the callback, this hooks the object into the control panel's pad in/out
	 * events and the parser's hands-free key events; until it is called, those two notify methods
	 * receive nothing from those sources.
	 */
	public void setPhoneStatusChangedCallback(IPhoneStatusChangedCallback icb){
		iPSChangedCb = icb;
		CtrlPanel.instance().setPadInOutListener(this);
		CmdParser.instance().setEvtHandsFreeKeyDownOfTalkingListener(this);
	}
	
	public void setPhoneStatusNotifyCallback(IPhoneStatusNotifyCallback icb){
		iPSNotifyCb = icb;
	}
    
	
	@Override
	public void noitfy(ComEvent ce) {
        ManageLog.D(TAG,"PhoneStatusSync start[" + ComConstant.transEvtIdOrCmdId2Str((byte) ce.id) + " " + ce.param + "]");
        lastPhoneStatus = PhoneStatus.getStatus();
        
        switch(ce.id){
        case ComConstant.MSG_PHONE_STATE:
            // A non-numeric param makes parseInt throw NumberFormatException, so the status is
            // left unchanged and no callback fires.
            int val = Integer.parseInt(ce.param);
            if(ComConstant.PHONE_STATE_IDLE == val){
                PhoneStatus.setStatus(PhoneStatus.PS_IDLE);
                CtrlPanel.instance().ctlHandfreeLightOff();
            }else if(7 == val){
                if(PhoneStatus.getStatus() == PhoneStatus.PS_IDLE){
                    PhoneStatus.setStatus(PhoneStatus.PS_ON_HANDLE);
                    CtrlPanel.instance().ctlSendCodecMute(ComConstant.BUF_SPKMUTE);
                }
            }else if(6 == val){
                if(PhoneStatus.getStatus() == PhoneStatus.PS_IDLE){
                    PhoneStatus.setStatus(PhoneStatus.PS_ON_HANDSFREE);
                }
            }else if(2 == val){
                // Value 2 resets to idle like PHONE_STATE_IDLE; any other value leaves the status
                // as it was.
                PhoneStatus.setStatus(PhoneStatus.PS_IDLE);
                CtrlPanel.instance().ctlHandfreeLightOff();
            }
            break;
        case ComConstant.KEY_HOOK_OFF:
        case ComConstant.EVT_HOOK_ON:
        case ComConstant.EVT_HOOK_OFF:
        case ComConstant.EVT_HKS_ON:
        case ComConstant.EVT_HKS_OFF:
            // The event notify callback fires only when the state machine actually changed the
            // status, e.g. KEY_HOOK_OFF in PS_IDLE changes nothing and notifies nothing.
            syncPhoneStatus(ce.id);
            if(PhoneStatus.getStatus() != lastPhoneStatus && iPSNotifyCb != null) {
                iPSNotifyCb.onPSEventtNotify(ce.id);
            }
            break;
        default:
            break;
        }
        
        // Shared by both branches, so status-changed listeners also hear of a change made by
        // MSG_PHONE_STATE, which never triggers the event notify callback.
        if(PhoneStatus.getStatus() != lastPhoneStatus && iPSChangedCb != null){
        	iPSChangedCb.onPhoneStatusChanged();
        }
}

	@Override
	public void notifyPadInOut() {
		// Pad in/out is reported as a status change without altering the status.
		if(iPSChangedCb != null){
			iPSChangedCb.onPhoneStatusChanged();
		}
	}

	@Override
	public void notifyHandsFreeKeyDownOfTalking() {
		ManageLog.D(TAG,"notifyHandsFreeKeyDownOfTalking()");
		// This local shadows the static field, so this path leaves noitfy's comparison value
		// alone.
		int lastPhoneStatus = PhoneStatus.getStatus();
		// The key works as a toggle: from idle, handset-only or ringing it is treated as
		// EVT_HOOK_ON, from any other status as EVT_HOOK_OFF. Unlike noitfy, the event notify
		// callback fires here even when the status did not change.
		if(PhoneStatus.getStatus() == PhoneStatus.PS_IDLE || PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDLE ||
				PhoneStatus.getStatus() == PhoneStatus.PS_RINGING){
			syncPhoneStatus(ComConstant.EVT_HOOK_ON);
			 CtrlPanel.instance().ctlHandfreeLightOn();
			 if(iPSNotifyCb != null) {
	                iPSNotifyCb.onPSEventtNotify(ComConstant.EVT_HOOK_ON);
	            }
		}else{
			syncPhoneStatus(ComConstant.EVT_HOOK_OFF);
			CtrlPanel.instance().ctlHandfreeLightOff();
			if(iPSNotifyCb != null) {
	                iPSNotifyCb.onPSEventtNotify(ComConstant.EVT_HOOK_OFF);
	            }
		}

	        if(lastPhoneStatus != PhoneStatus.getStatus()){
	            if(iPSChangedCb != null){
	    			iPSChangedCb.onPhoneStatusChanged();
	    		}
	        }

	};

	/**
	 * 事件与状态切换
	 * @param evt_action
	 */
	public void syncPhoneStatus(int evt_action){
        // Every branch decides from the status read here, so a status set earlier in the same case
        // is not evaluated again.
        int lastPhoneStatus = PhoneStatus.getStatus();
        lastPSBeforeSync = PhoneStatus.getStatus();
        
		switch(evt_action){
		// Toggles between handset and handset-plus-hands-free; in other statuses the key does
		// nothing.
		case ComConstant.KEY_HOOK_OFF:
			if(lastPhoneStatus == PhoneStatus.PS_ON_HANDLE){
				PhoneStatus.setStatus(PhoneStatus.PS_ON_HANDLE_HANDSFREE);
			}else if(lastPhoneStatus == PhoneStatus.PS_ON_HANDLE_HANDSFREE){
				PhoneStatus.setStatus(PhoneStatus.PS_ON_HANDLE);
			}
			break;
		case ComConstant.EVT_HOOK_OFF:
			if(lastPhoneStatus == PhoneStatus.PS_ON_HANDLE_HANDSFREE){
				PhoneStatus.setStatus(PhoneStatus.PS_ON_HANDLE);
			}else if(lastPhoneStatus == PhoneStatus.PS_ON_HANDSFREE){
				// Leaving hands-free while predialing with no call also powers down the line, the
				// VoIP path and both lights before going idle.
				if((CallStatus.getStatus() == CallStatus.CS_Idle) && (true == ComConstant.isPreDialing)){
					CtrlPanel.instance().ctlPowerOff();
					CtrlPanel.instance().ctlVoipOff();
					CtrlPanel.instance().CtlKeyboardLightOff();
					CtrlPanel.instance().ctlHandfreeLightOff();
				}

				PhoneStatus.setStatus(PhoneStatus.PS_IDLE);
			}
			break;
		case ComConstant.EVT_HOOK_ON:
			// Power and VoIP are switched on only when predialing, with no active call and a
			// non-PSTN call type; PS_ON_HANDSFREE keeps its status here but may still power up.
			if((lastPhoneStatus == PhoneStatus.PS_IDLE) || (lastPhoneStatus == PhoneStatus.PS_RINGING)){
				if(true == ComConstant.isPreDialing && (CallStatus.getStatus() == CallStatus.CS_Idle) && (CallType.getType() != CallType.CT_PSTN)){                        
					CtrlPanel.instance().ctlVoipOn();
					CtrlPanel.instance().ctlPowerOn();
				}
				PhoneStatus.setStatus(PhoneStatus.PS_ON_HANDSFREE);
		    }else if(lastPhoneStatus == PhoneStatus.PS_ON_HANDLE){
		    	PhoneStatus.setStatus(PhoneStatus.PS_ON_HANDLE_HANDSFREE);
		    }else if(lastPhoneStatus == PhoneStatus.PS_ON_HANDSFREE){
		    	if(true == ComConstant.isPreDialing && (CallStatus.getStatus() == CallStatus.CS_Idle) && (CallType.getType() != CallType.CT_PSTN)){                       
					CtrlPanel.instance().ctlVoipOn();
					CtrlPanel.instance().ctlPowerOn();
				}		
		    }
			break;
		case ComConstant.EVT_HKS_ON:
			// Lifting the handset from idle or ringing enters handset mode and mutes the speaker
			// when it powers up; from hands-free it switches to handset. From
			// PS_ON_HANDLE_HANDSFREE the status is left as it is.
			if((lastPhoneStatus == PhoneStatus.PS_IDLE) || (lastPhoneStatus == PhoneStatus.PS_RINGING)){
			    if(true == ComConstant.isPreDialing && (CallStatus.getStatus() == CallStatus.CS_Idle) && (CallType.getType() != CallType.CT_PSTN)){    
			    	CtrlPanel.instance().ctlVoipOn();
			    	CtrlPanel.instance().ctlPowerOn();
			    	CtrlPanel.instance().ctlSendCodecMute(ComConstant.BUF_SPKMUTE);
			    }
				PhoneStatus.setStatus(PhoneStatus.PS_ON_HANDLE);		
			}else if(lastPhoneStatus == PhoneStatus.PS_ON_HANDSFREE){
				PhoneStatus.setStatus(PhoneStatus.PS_ON_HANDLE);
				if(true == ComConstant.isPreDialing && (CallStatus.getStatus() == CallStatus.CS_Idle) && (CallType.getType() != CallType.CT_PSTN)){    
			    	CtrlPanel.instance().ctlSendCodecMute(ComConstant.BUF_SPKMUTE);
				}
			}
			break;
		case ComConstant.EVT_HKS_OFF:
			// Putting the handset down while hands-free is also on falls back to hands-free and
			// unmutes; from handset-only it goes idle and powers down when predialing with no
			// call.
			if((lastPhoneStatus == PhoneStatus.PS_ON_HANDLE_HANDSFREE))
			{
				PhoneStatus.setStatus(PhoneStatus.PS_ON_HANDSFREE);
				if(true == ComConstant.isPreDialing && CallStatus.getStatus() == CallStatus.CS_Idle && (CallType.getType() != CallType.CT_PSTN)){
					CtrlPanel.instance().ctlSendCodecMute(ComConstant.BUF_UMUTE);
				}
		    }
			else if(lastPhoneStatus == PhoneStatus.PS_ON_HANDLE){
				if(CallStatus.getStatus() == CallStatus.CS_Idle && true == ComConstant.isPreDialing){
				    CtrlPanel.instance().ctlSendCodecMute(ComConstant.BUF_UMUTE);
				    CtrlPanel.instance().ctlPowerOff();
				    CtrlPanel.instance().ctlVoipOff();
		
				}
				PhoneStatus.setStatus(PhoneStatus.PS_IDLE);
			}
			break;
		default:
			break;
		}
	}
}
