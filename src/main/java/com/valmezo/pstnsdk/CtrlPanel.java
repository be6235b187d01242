/*
 * Drives the phone control board over a UART through NPhonePostman. init starts the dispatcher,
 * opens the device and starts this thread. Its run spawns a reader thread, which parses incoming
 * frames into events for EvtDispatcher, and a writer thread, which drains uartQueue to the device.
 * Each ask and ctl method composes a frame and queues it through sendCmd, so frames go out in call
 * order on the writer thread. A timer polls pad presence every 3 seconds. uninit stops the
 * dispatcher, the timer and the device, then clears cp, which ends both worker loops because they
 * run only while cp is this object.
 */
package com.valmezo.pstnsdk;

import com.valmezo.baseservice.ManageLog;
import com.sf.nphone.NPhonePostman;
import com.sf.nphone.ReceiveBuffer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CtrlPanel extends Thread{
	
	private static final String TAG = "CtrlPanel";
	private static ReceiveBuffer reBuf = null;
	private static CtrlPanel cp = null;
	private static boolean started = false;
	/**
	 * In milliseconds. The reader sleeps this long when nothing has arrived, and the writer waits
	 * this long for a frame, so each loop rechecks cp at least that often.
	 */
	private long waitTime = 120;
	private static NPhonePostman npp = null;
	/**
	 * Static and not emptied by uninit, so frames queued while no panel runs wait for the next
	 * writer thread.
	 */
	static LinkedBlockingQueue<byte[]> uartQueue = new LinkedBlockingQueue<byte[]>();
	private static final boolean USEATPHONE = false;
	private static boolean isPlugged = false;
	/**
	 * Starts false, so a pad already present at the first poll triggers one notification.
	 */
	private static boolean prePluggedStatus = false;
	/**
	 * Set before the frame is queued, so it records the request rather than the device's reply.
	 */
	public static boolean isRecordLinePlayOn = false;
	private static PadInOutListener padInOutListener = null;
	Timer mInspector = new Timer();  
	TimerTask mCheckTask = new TimerTask() {  
	        public void run() {  
	        	// the pad's presence is polled, and a change is told to the listener
	        	isPlugged = npp.InOrOut();
	        	if(isPlugged != prePluggedStatus && padInOutListener != null){
	        		padInOutListener.notifyPadInOut();
	        	}
	        	prePluggedStatus = isPlugged;
	        }  
	};  
	public void setPadInOutListener(PadInOutListener icb){
		padInOutListener = icb;
    }
	public static CtrlPanel instance(){
		if(cp == null){
			cp = new CtrlPanel();
		}
		return cp;
	}
	
	/**
	 * The dispatcher is started before the handset check, so the EVT_HKS_ON event queued below
	 * has a consumer.
	 */
	public void init(){
		EvtDispatcher.instance().init();
		// Only a panel that has never been started opens the UART and starts its threads; a repeat
		// init on the same object skips this block but still checks the handset and tries to
		// schedule the timer.
		if(getState() == State.NEW){
			NPhonePostman.InitUartDevice();
			npp = new NPhonePostman();
			start();
			// The query is only queued here; the writer thread started by run sends it.
			askPhoneState();
		}
		// 0 means the handset file reads exactly "HandsetLevel:0", and the queued EVT_HKS_ON then
		// carries a null param.
		if(getHandsetStatus() == 0){
			EvtDispatcher.dispatch(new ComEvent(ComConstant.EVT_HKS_ON , null));
		}
        // mCheckTask can be scheduled only once, so a repeat init throws IllegalStateException
        // here, which is logged and ignored. uninit drops this instance, so the next init has a
        // new timer.
        try {
	        mInspector.schedule(mCheckTask, 0, 3000);
        }catch(Exception e){
	        ManageLog.E(TAG, "mInspector Exception");
        }
	}

	public void uninit(){
		started = false;
		EvtDispatcher.instance().uninit();
	    mInspector.cancel();
	    // Closing the device comes after the timer is cancelled, so that timer's polls stop before
	    // the device shuts.
	    NPhonePostman.CloseUartDevice();
	    // a thread runs once: the next init starts a new panel
	    cp = null;
	}

	public int askReadManufacturerInf(){
		return 0;
	}
	
	public int askReadSN(){
		return 0;
	}
	
	public void askPhoneState(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.ASK_PHONE_STATE,null));
	}
	
	public void askRecord(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.ASK_RECORD,null));
	}
	
	public void askMute(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.ASK_MUTE,null));
	}
	
	public void askDtmfTX(String dtmf){
		sendCmd(ComConstant.ComposeCmd(ComConstant.ASK_DTMF_TX,dtmf));
	}
	
	/**
	 * Composed with the redial id; sendCmd then changes that id to the DTMF transmit id.
	 */
	public void askRedial(String redialNumber) {
		sendCmd(ComConstant.ComposeCmd(ComConstant.ASK_REDIAL, redialNumber));
	}
	
	public void ctlPCHookOn(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_PCHOOK_ON,null));
	}
	
	public void ctlPCHookOff(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_PCHOOK_OFF,null));
	}
	
	public void ctlPCFunc(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_R_FUNC,null));
	}
	
	public void ctlSpeechRecordingOn(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_SPEECH_RECORDING_ON,null));
	}
	
	public void ctlSpeechRecordingOff(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_SPEECH_RECORDING_OFF,null));
	}
	
	public void ctlRecordon(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_RECORD_ON,null));
	}
	
	public void ctlRecordoff(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_RECORD_OFF,null));
	}
	
	public void ctlRecordLinePlayOn(){
		isRecordLinePlayOn = true;
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_RECORD_LINE_PLAY_ON,null));
	}
	
	public void ctlRecordLinePlayOff(){
		isRecordLinePlayOn = false;
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_RECORD_LINE_PLAY_OFF,null));
	}
	
	public void ctlPowerOn(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_POWER_ON,null));
	}
	
	public void ctlPowerOff(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_POWER_OFF,null));
	}
	
	public void ctlVoipOn(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_VOIP_ON,null));
		// The flag changes when the frame is queued, before the device has acted on it.
		ComConstant.isVoipStatus = true;
	}

	public void ctlVoipOff(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_VOIP_OFF,null));
		ComConstant.isVoipStatus = false;
	}
	
	public void ctlVol(int vol){
		ManageLog.D(TAG, "vol:"+vol);
		// The volume travels as decimal text, for example 5 becomes "5".
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_VOL,Integer.toString(vol)));
	}
	
	public void ctlRingerOn(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_RINGER_ON,null));
	}
	
	public void ctlRingerOff(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_RINGER_OFF,null));
	}
	
	public void ctlHandfreeLightOn(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_HANDFREE_LIGHT_ON,null));
	}
	
	public void ctlHandfreeLightOff(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_HANDFREE_LIGHT_OFF,null));
	}
	
	public void CtlKeyboardLightOn(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_KEYBOARD_LIGHT_ON,null));
	}
	
	public void CtlKeyboardLightOff(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_KEYBOARD_LIGHT_OFF,null));
	}
	
	public void ctlBusyTone(){
		sendCmd(ComConstant.ComposeCmd(ComConstant.CTL_BUSY_TONE,null));
	}
	
	/**
	 * Skips the queue and goes straight to the device, ahead of any queued frames; nothing is sent
	 * while npp is null before the first init.
	 */
	public void ctlSendCodecMute(byte[] buf){
		if(npp != null){
			npp.SendCodecCtlBuffer(buf);
		}
	}
	
	 /**
	  * Returns 0 only when the first line is exactly "HandsetLevel:0"; any other line, a missing
	  * file or a read error gives 1.
	  */
	 private int getHandsetStatus() { 
		BufferedReader reader = null;
		boolean success = false;
		try {
			reader = new BufferedReader(new FileReader(
					"/sys/class/cdctrl/handset_status"));
			String status = reader.readLine();
			success = "HandsetLevel:0".equals(status);
		} catch (Exception e) {
			ManageLog.E(TAG, "getHandsetStatus Exception e = " + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return success ? 0 : 1;
	}
	
	public void ctlCodec_regParameter(String regStr) { 
	    ManageLog.D(TAG, "ctlCodec_regParameter codec = " + regStr);
        BufferedWriter writer = null;   
        try {  
            File file = new File("/sys/devices/platform/soc-audio/RT5633/codec_reg");  
            // Opened in append mode, and each call writes regStr once; a failure is only logged.
            writer = new BufferedWriter(new FileWriter(file, true)); 
            writer.write(regStr);  
            writer.flush();  
        } catch (Exception e) {  
        	ManageLog.E(TAG, "write failed : " + e);  
        } finally {  
            try {  
                if (writer != null) {  
                    writer.close();  
                }  
            } catch (Exception e) {  
            	  
            }  
        } 
	}
	
	private static void sendCmd(byte[] cmdBuf){
		// a redial command is sent as a DTMF transmit command
		if(cmdBuf[2] == ComConstant.ASK_REDIAL){
			cmdBuf[2] = ComConstant.ASK_DTMF_TX;
		}
		
		try {
			// The queue has no set bound, so put does not wait for room in practice.
			uartQueue.put(cmdBuf);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void run() {
		started = true;
		reBuf = new ReceiveBuffer();
		// Applies to this thread only; the reader and writer threads it starts take their priority
		// from it.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY); 
		
		// reader: each frame the device hands back goes through ParseEvt to the dispatcher
		new Thread(){
			public void run(){
				// Ends once uninit clears cp or a newer panel replaces it.
				while(cp == CtrlPanel.this){
					int len = npp.checkReceiveBuffer(reBuf);
					if(len > 0){
						EvtDispatcher.dispatch(ComConstant.ParseEvt(reBuf.buf, len));
					}else{
						ComConstant.Sleep(waitTime);
					}
				}
			}
		}.start();
		// writer: the queued command frames go out to the device in order
		new Thread(){
			public void run(){
				while(cp == CtrlPanel.this){
					try {
						// A timed poll instead of take, so an empty queue cannot block the loop
						// from rechecking cp.
						byte[] cmdBuf = uartQueue.poll(waitTime, TimeUnit.MILLISECONDS);
						if(cmdBuf != null){
							npp.SendUartBuffer(cmdBuf);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
}
