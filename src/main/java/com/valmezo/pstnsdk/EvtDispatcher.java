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
	private void controlRKeysWaitTimer(boolean type){
		try {
			if (type) {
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
	 * Each call starts a new Timer thread. The task fires once and sends -24 straight to
	 * psListener, bypassing the queue.
	 */
	private void RKeysWaitTimerRun(){
		mRKeysWaitTimer = new Timer();
		mRKeysWaitTimerTask = new TimerTask(){
			@Override
			public void run() {
				ManageLog.D(TAG, "RKeysWaitTimerRun mRKeysWaitTimerTask run");
				if (psListener != null ) {
					psListener.noitfy(new ComEvent(-24, ""));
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
					case -24:
						// delivered to psListener by the timer after RKEYS_WAIT_TIME unless cancelled before
						last_EVT_HKS_OFF_time = System.currentTimeMillis();
						controlRKeysWaitTimer(true);
						break;
					case -29:
					case -28:
					case -25:
						// This applies only if the previous event was -24 and it came within 500
						// ms. Example: -24 at t=1000 and -25 at t=1400 cancels the timer, but at
						// t=1600 the timer has already fired. The event is forwarded either way.
						if ((System.currentTimeMillis() - last_EVT_HKS_OFF_time <= RKEYS_WAIT_TIME)&& lastComEventID == -24) {
							ManageLog.D(TAG,"(System.currentTimeMillis() - last_EVT_HKS_ON_time <= RKEYS_WAIT_TIME)&& lastComEventID == ComConstant.EVT_HKS_ON");
							controlRKeysWaitTimer(false);
						}
						if (psListener != null) {
							psListener.noitfy(ce);
						}
						break;
					case -85:
					case -71:
						if (psListener != null) {
							psListener.noitfy(ce);
						}
						break;
					case -20:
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
					case -47:
					case -46:
					case -45:
					case -27:
					case -21:
						if (pcsListener != null && !CallType.isInterceptPstnCall()) {
							pcsListener.noitfy(ce);
						}
						break;
					case -44:
					case -43:
					case -42:
						if (cmdListener != null) {
							cmdListener.noitfy(ce);
						}
						break;
					case -41:
					case -31:
					case 92:
						// Dropped while PhoneStatus is 0, unlike -44 to -42, which always pass.
						if (PhoneStatus.getStatus() != 0) {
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
