package com.valmezo.pstnsdk;

import com.valmezo.baseservice.CallType;
import com.valmezo.baseservice.ManageLog;
import com.valmezo.baseservice.PhoneStatus;
import com.valmezo.callback.EvtListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Singleton thread that takes events from comEventQueue and forwards each one by id to the ps, pcs
 * or cmd listener.
 */
public class EvtDispatcher extends Thread{
	
	private static final String TAG = "EvtDispatcher";
	private static EvtDispatcher ed = null;
	private static LinkedBlockingQueue<ComEvent> comEventQueue = new LinkedBlockingQueue<ComEvent>();
	private static EvtListener psListener = null;
	private static EvtListener pcsListener = null;
	private static EvtListener cmdListener = null;
	private volatile boolean started  = false;
	private static final long RKEYS_WAIT_TIME = 500;
	private static int lastComEventID = 0;
	private static long last_EVT_HKS_OFF_time = 0;

    Timer mRKeysWaitTimer=null;
    TimerTask mRKeysWaitTimerTask=null;
	
	//putEvent
	public static void dispatch(ComEvent ce){
		try {
			comEventQueue.put(ce);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	void setPSListener(EvtListener el){
		psListener = el;
	}

	public void setPCSListener(EvtListener el){
		pcsListener = el;
	}
	
	void setCmdListener(EvtListener el){
		cmdListener = el;
	}
	
	public static EvtDispatcher instance(){
		if(ed == null){
			ed = new EvtDispatcher();
		}
		return ed;
	}
	
	void init(){
		if(getState() == State.NEW){
			started = true;
			start();
		}
	}
	
	void uninit(){
		started = false;
		// a thread runs once: this one leaves its wait now, and the next init starts a new one
		interrupt();
		ed = null;
	}
	
	/**
	 * true restarts the 500 ms wait with a new Timer, because a cancelled Timer cannot be reused.
	 * false cancels any pending delivery.
	 */
	private void controlRKeysWaitTimer(boolean restart){
		try {
			if (restart) {
				if(mRKeysWaitTimer!=null){
					mRKeysWaitTimer.cancel();
					mRKeysWaitTimerTask.cancel();
					RKeysWaitTimerRun();
				}else{
					RKeysWaitTimerRun();
				}
			} else {
				if(mRKeysWaitTimer!=null){
					mRKeysWaitTimer.cancel();
				}
				if(mRKeysWaitTimerTask!=null){
					mRKeysWaitTimerTask.cancel();
				}
			}
		}catch(Exception e){
				ManageLog.D(TAG, "controlRKeysWaitTimer Exception");
			}
	}

	/**
	 * Each call starts a new Timer thread. The task fires once and sends EVT_HKS_OFF straight to
	 * psListener, bypassing the queue.
	 */
	private void RKeysWaitTimerRun(){
		mRKeysWaitTimer = new Timer();
		mRKeysWaitTimerTask = new TimerTask(){
			@Override
			public void run() {
				ManageLog.D(TAG, "RKeysWaitTimerRun mRKeysWaitTimerTask run");
				if (psListener != null ) {
					psListener.noitfy(new ComEvent(ComConstant.EVT_HKS_OFF, ""));
				}
			}
		};
		mRKeysWaitTimer.schedule(mRKeysWaitTimerTask,RKEYS_WAIT_TIME);
	}

	public void run(){
		while(started){
			try {
				// The 10 second timeout lets the loop recheck started, so uninit takes effect
				// within about 10 s.
				ComEvent ce = comEventQueue.poll(10, TimeUnit.SECONDS);
				if(ce != null){
					ManageLog.D(TAG, "EvtDispatcher start["+ComConstant.transEvtIdOrCmdId2Str((byte) ce.id)+" "+ ce.param+"]");
					switch (ce.id) {
					case ComConstant.EVT_HKS_OFF:
						// delivered to psListener by the timer after RKEYS_WAIT_TIME unless cancelled before
						last_EVT_HKS_OFF_time = System.currentTimeMillis();
						controlRKeysWaitTimer(true);
						break;
					case ComConstant.EVT_HOOK_ON:
					case ComConstant.EVT_HOOK_OFF:
					case ComConstant.EVT_HKS_ON:
						// This applies only if the previous event was EVT_HKS_OFF and it came within
						// 500 ms. Example: EVT_HKS_OFF at t=1000 and EVT_HKS_ON at t=1400 cancels the
						// timer, but at t=1600 the timer has already fired. The event is forwarded
						// either way.
						if ((System.currentTimeMillis() - last_EVT_HKS_OFF_time <= RKEYS_WAIT_TIME)&& lastComEventID == ComConstant.EVT_HKS_OFF) {
							ManageLog.D(TAG,"(System.currentTimeMillis() - last_EVT_HKS_ON_time <= RKEYS_WAIT_TIME)&& lastComEventID == ComConstant.EVT_HKS_ON");
							controlRKeysWaitTimer(false);
						}
						if (psListener != null) {
							psListener.noitfy(ce);
						}
						break;
					case ComConstant.MSG_PHONE_STATE:
					case ComConstant.KEY_HOOK_OFF:
						if (psListener != null) {
							psListener.noitfy(ce);
						}
						break;
					case ComConstant.EVT_REDAIL_ON:
						// This uses the same digit-to-symbol mapping as CmdParser, and the two
						// must stay in step.
						if (Integer.parseInt(ce.param) == 10) {//*
							ce.param = "*";
						} else if (Integer.parseInt(ce.param) == 11) {//#
							ce.param = "#";
						} else if (Integer.parseInt(ce.param) == 12) {//P
							ce.param = "P";
						}
						// Suppressed while CallType.isInterceptPstnCall() is true.
						if (pcsListener != null && !CallType.isInterceptPstnCall()) {
							pcsListener.noitfy(ce);
						}
						break;
					case ComConstant.EVT_FSK_RX:
					case ComConstant.EVT_DTMF_RX:
					case ComConstant.MSG_DTMF_TX_FINISHED:
					case ComConstant.EVT_RING:
					case ComConstant.EVT_BUSY_ON:
						if (pcsListener != null && !CallType.isInterceptPstnCall()) {
							pcsListener.noitfy(ce);
						}
						break;
					case ComConstant.EVT_NEW_CID_TX:
					case ComConstant.EVT_OLD_CID_TX:
					case ComConstant.EVT_DIALED_TX:
						if (cmdListener != null) {
							cmdListener.noitfy(ce);
						}
						break;
					case ComConstant.EVT_HISTORY_FINISHED:
					case ComConstant.EVT_KEY_DOWN:
					case ComConstant.EVT_VOL:
						// Dropped while PhoneStatus is CPS_OFFLINE, unlike the caller-ID and dialed
						// events above, which always pass.
						if (PhoneStatus.getStatus() != PhoneStatus.CPS_OFFLINE) {
							if(cmdListener != null){
								cmdListener.noitfy(ce);
							}
						}
						break;
					default:
						break;
					}
					// Recorded for every event taken from the queue, including ignored ids.
					lastComEventID = ce.id;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
