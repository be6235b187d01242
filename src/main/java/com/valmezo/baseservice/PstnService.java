/*
 * Drives analog-line calls through the control panel and turns panel events into call events for
 * CallService. Callers get the singleton from instance() and call start() to register it with
 * EvtDispatcher. answerCall, sendRedialDtmf, sendDtmf and hangupCall then issue panel commands
 * based on the shared PhoneStatus, CallStatus and CallType values and the static flags here.
 * Incoming events arrive through noitfy and onPSEventtNotify, which count rings and dialed digits
 * and restart a 6 s timer; its task reports disconnect or connect once the counts stop changing.
 * recordFile records microphone audio into a timestamped AMR file.
 */
package com.valmezo.baseservice;

import android.media.MediaRecorder;

import com.valmezo.callback.EvtListener;
import com.valmezo.callback.IPhoneStatusNotifyCallback;
import com.valmezo.pstnsdk.CmdParser;
import com.valmezo.pstnsdk.ComConstant;
import com.valmezo.pstnsdk.ComEvent;
import com.valmezo.pstnsdk.CtrlPanel;
import com.valmezo.pstnsdk.EvtDispatcher;
import com.valmezo.pstnsdk.PhoneStatusSync;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class PstnService implements IService, EvtListener,
		IPhoneStatusNotifyCallback
{

	private static final String TAG = "PstnService";

	private static PstnService ps = null;

	/**
	 * Set once sendRedialDtmf has sent its digits and cleared by sendDtmf. While it is set, redial
	 * events do not count digits, and a finished DTMF transmission may report the call connected.
	 */
	public static boolean isSendAskRedial = false;

	/**
	 * Set when the dialed string contains '-' and cleared by the next MSG_DTMF_TX_FINISHED, so the
	 * first part of a two-part dial never reports connected.
	 */
	public static boolean isOutLine = false;

	private static Timer mDtmfOrRingTimer = null;
	private static TimerTask mDtmfAndRingTimerTask = null;

	/**
	 * These counters are only incremented in this class. The timer task compares them with
	 * snapshots to tell whether new events arrived.
	 */
	public static int curDtmfCount = 0;
	public static int curRingCount = 0;
	public static int tmpCurRingCount = 0;
	public static String mLastCID = "";

	/**
	 * Lazy creation without locking. start() registers the static ps rather than this, so the
	 * object must come from here.
	 */
	public static PstnService instance()
	{
		if (ps == null)
		{
			ps = new PstnService();
		}
		return ps;
	}

	public boolean start()
	{
		EvtDispatcher.instance().setPCSListener(ps);
		return true;
	}

	public boolean stop()
	{
		return false;
	}

	/**
	 * Acts only in the handsfree state: it stops line playback if on, then sends hook-off. Any
	 * other state does nothing.
	 */
	public void hangupCall()
	{
		if (PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDSFREE)
		{
			if(CtrlPanel.isRecordLinePlayOn)
			{
				CtrlPanel.instance().ctlRecordLinePlayOff();
			}
			
			CtrlPanel.instance().ctlPCHookOff();
		}
	}

	/**
	 * Acts only while alerting. An idle phone is hooked on. Otherwise, during predialing, power
	 * and VoIP are switched off and connected is reported, with the codec unmuted when the state
	 * is PS_ON_HANDLE.
	 */
	public void answerCall()
	{
		if (CallStatus.getStatus() == CallStatus.CS_Alerting)
		{
			if (PhoneStatus.getStatus() == PhoneStatus.PS_IDLE)
			{
				CtrlPanel.instance().ctlPCHookOn();
			}

			else if (ComConstant.isPreDialing)
			{
				CtrlPanel.instance().ctlPowerOff();
				CtrlPanel.instance().ctlVoipOff();
				CallService.sendMessage(CallConstant.call_event_connected, 0,
						"");
				
				if (PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDLE)
				{
					CtrlPanel.instance().ctlSendCodecMute(
							ComConstant.BUF_UMUTE);
				}
			}
		}
	}

	/**
	 * Example: "9-4711" sends askRedial("9"), waits outlineWaitTime, then sends askRedial("4711").
	 * Only the first two '-'-separated parts are used.
	 */
	public void sendRedialDtmf(String redialDtmf)
	{
		CallType.setType(CallType.CT_PSTN);

		PhoneStatusSync.instance().setPhoneStatusNotifyCallback(ps);

		// out-dial
		if (redialDtmf.contains("-"))
		{
			isOutLine = true;
		}

		// During predialing each off-hook state is first brought to a plain state. Handsfree drops
		// to PS_IDLE and the combined state drops to PS_ON_HANDLE, and listeners are notified of
		// the change.
		if (PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDLE)
		{
			if (ComConstant.isPreDialing)
			{
				CtrlPanel.instance().ctlPowerOff();
				CtrlPanel.instance().ctlVoipOff();
				CtrlPanel.instance().ctlSendCodecMute(
						ComConstant.BUF_UMUTE);
			}
		}
		else if (PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDSFREE)
		{
			if (ComConstant.isPreDialing)
			{
				CtrlPanel.instance().ctlPowerOff();
				CtrlPanel.instance().ctlVoipOff();
				PhoneStatus.setStatus(PhoneStatus.PS_IDLE);
				PhoneStatusSync.instance().iPSChangedCb
						.onPhoneStatusChanged();
			}

		}
		else if (PhoneStatus.getStatus() == PhoneStatus.PS_ON_HANDLE_HANDSFREE)
		{
			if (ComConstant.isPreDialing)
			{
				CtrlPanel.instance().ctlHandfreeLightOff();
				CtrlPanel.instance().ctlPowerOff();
				CtrlPanel.instance().ctlSendCodecMute(
						ComConstant.BUF_UMUTE);
				CtrlPanel.instance().ctlVoipOff();
				PhoneStatus.setStatus(PhoneStatus.PS_ON_HANDLE);
				PhoneStatusSync.instance().iPSChangedCb
						.onPhoneStatusChanged();
			}
		}

		// Runs after the chain above, so a handsfree phone just set to PS_IDLE is hooked on here
		// as well.
		if (PhoneStatus.getStatus() == PhoneStatus.PS_IDLE)
		{
			CtrlPanel.instance().ctlPCHookOn();
		}

		// Blocks the calling thread for one second before any digits go out.
		ComConstant.Sleep(1000L);

		if (redialDtmf.contains("-"))
		{
			String sammelNummer = redialDtmf.split("-")[0];
			String apparatNummer = redialDtmf.split("-")[1];

			CtrlPanel.instance().askRedial(sammelNummer);
			ComConstant.Sleep(ComConstant.outlineWaitTime);
			CtrlPanel.instance().askRedial(apparatNummer);
		}
		else
		{
			CtrlPanel.instance().askRedial(redialDtmf);
		}

		isSendAskRedial = true;
	}

	/**
	 * Sends digits only while predialing or while the phone is neither idle nor offline. It clears
	 * isSendAskRedial, so the finish of these digits is not taken as a connection.
	 */
	public void sendDtmf(String dtmf)
	{
		if (ComConstant.isPreDialing
				|| (PhoneStatus.getStatus() != PhoneStatus.PS_IDLE && PhoneStatus
						.getStatus() != PhoneStatus.CPS_OFFLINE))
		{
			PhoneStatusSync.instance().setPhoneStatusNotifyCallback(ps);

			if (!ComConstant.isPreDialing)
			{
				CallType.setType(CallType.CT_PSTN);
			}
			CtrlPanel.instance().askDtmfTX(dtmf);
			isSendAskRedial = false;
		}
	}

	/**
	 * Steps one unit up or down from the volume last parsed by CmdParser.
	 */
	public void adjustVolume(boolean increased)
	{
		if (increased)
			CtrlPanel.instance().ctlVol(CmdParser.getCurrentVol() + 1);
		else
			CtrlPanel.instance().ctlVol(CmdParser.getCurrentVol() - 1);
	}

	public void makeMute()
	{
		CtrlPanel.instance().askMute();
	}

	/**
	 * Returns the recorded file's path, or null if setup failed.
	 */
	public String recordFile(String filePath)
	{
		ManageLog.D(TAG, "recordFile[" + filePath + "/"
				+ getRecordFileName() + "]");
		return startRecording(filePath, getRecordFileName());
	}

	public void stopRecordFile()
	{
		stopRecording();
	}

	public void onPSEventtNotify(int EvtId)
	{
		ManageLog.D(TAG, "onPSEventtNotify["
				+ ComConstant.transEvtIdOrCmdId2Str((byte) EvtId) + "]");
		switch (EvtId)
		{
		// Hook-on while alerting answers the call, switching VoIP off first if it is active.
		// Outside alerting, hook-on after the first or second counted ring also reports connected.
		case ComConstant.EVT_HOOK_ON:
		case ComConstant.EVT_HKS_ON:

			if (CallStatus.getStatus() == CallStatus.CS_Alerting)
			{

				if (ComConstant.isVoipStatus)
				{
					CtrlPanel.instance().ctlPowerOff();
					CtrlPanel.instance().ctlVoipOff();
				}

				CallService.sendMessage(
						CallConstant.call_event_connected, 0, "");
			}
			else if (curRingCount == 1 || curRingCount == 2)
			{
				CallService.sendMessage(
						CallConstant.call_event_connected, 0, "");
			}
			break;

		case ComConstant.EVT_HOOK_OFF:
		case ComConstant.EVT_HKS_OFF:
			// Hook-off matters only once the phone is back at PS_IDLE. An idle call reports
			// disconnect and resets the type. An alerting call during predialing restores codec
			// and power. A processing or connected call stops line playback and reports
			// disconnect.
			if (PhoneStatus.getStatus() == PhoneStatus.PS_IDLE)
			{
				switch (CallStatus.getStatus())
				{
				case CallStatus.CS_Idle:
					CallService.sendMessage(
							CallConstant.call_event_disconnected, 0, "");
					CallType.setType(CallType.CT_IDLE);
					break;
				case CallStatus.CS_Alerting:
					if (ComConstant.isPreDialing)
					{
						CtrlPanel.instance().ctlSendCodecMute(
								ComConstant.BUF_UMUTE);
						CtrlPanel.instance().ctlPowerOff();
						CtrlPanel.instance().ctlVoipOff();
					}
					break;
				case CallStatus.CS_Processing:
				case CallStatus.CS_Connected:
					if (CtrlPanel.isRecordLinePlayOn)
					{
						CtrlPanel.instance().ctlRecordLinePlayOff();
						CtrlPanel.instance().ctlPCHookOff();
					}
					CallService.sendMessage(
							CallConstant.call_event_disconnected, 0, "");
					break;
				}
			}
			break;
		}
	}

	public void noitfy(ComEvent ce)
	{
		ManageLog.D(TAG, "noitfy[" + ComConstant.transEvtIdOrCmdId2Str((byte) ce.id)
				+ " " + ce.param + "]");

		switch (ce.id)
		{
		case ComConstant.EVT_FSK_RX:
		case ComConstant.EVT_DTMF_RX:
			// The caller ID is kept for the next ring event and cleared when the timer fires.
			// Receiving it restarts the timeout.
			mLastCID = ce.param;
			ManageLog.D(TAG, "mLastCID:" + mLastCID);
			startDtmfOrRingTimer();
			PhoneStatusSync.instance().setPhoneStatusNotifyCallback(ps);

			String curCID = ce.param;
			String lastCID = "";

			if (CallStatus.getStatus() == CallStatus.CS_Alerting
					|| CallStatus.getStatus() == CallStatus.CS_Connected)
			{
				if (lastCID.equals(""))
				{
					// While alerting or connected, the received number is passed to CallService as
					// the caller number.
					CallService.sendMessage(CallConstant.call_event_caller_number,
							0, ce.param);
				}
				else if (curCID != lastCID)
				{
					if (CallStatus.getStatus() != CallStatus.CS_Connected)
					{
						CallService.sendMessage(
								CallConstant.call_event_disconnected, 0, "");
						CallService.sendMessage(
								CallConstant.call_event_newcall,
								CallType.CT_PSTN, curCID);
					}

				}
			}

			break;
		case ComConstant.MSG_DTMF_TX_FINISHED:
			ManageLog.D(TAG, "MSG_DTMF_TX_FINISHED isOutLine = "
					+ isOutLine + "; isSendAskRedial = "
					+ isSendAskRedial);
			// Reports connected only for an outgoing PSTN call still processing after
			// sendRedialDtmf, and not for the first part of a two-part dial.
			if (CallType.getType() == CallType.CT_PSTN
					&& CallStatus.getStatus() == CallStatus.CS_Processing
					&& !isOutLine && isSendAskRedial)
			{

				CallService
						.sendMessage(CallConstant.call_event_connected,
								0, "");
			}
			// Cleared either way, so the finish of the second part can report connected.
			if (isOutLine)
				isOutLine = false;

			break;
		case ComConstant.EVT_RING:
			ManageLog.D(TAG, "mLastCID:" + mLastCID);
			PhoneStatusSync.instance().setPhoneStatusNotifyCallback(ps);

			// Each ring bumps both counters and restarts the timeout. Outside alerting or
			// connected, every ring sends newcall with the last caller ID.
			curRingCount++;
			tmpCurRingCount++;
			startDtmfOrRingTimer();

			if (curRingCount >= 1)
			{
				if (CallStatus.getStatus() == CallStatus.CS_Alerting
						|| CallStatus.getStatus() == CallStatus.CS_Connected)
				{
				}
				else
				{
					CallService.sendMessage(
							CallConstant.call_event_newcall, CallType.CT_PSTN,
							mLastCID);
				}
			}

			// call from an unknown number after the third ring
			if (tmpCurRingCount == 3)
			{

				// On exactly the third ring, if no caller ID arrived and the call is not idle,
				// caller_number is sent with 1 and an empty number.
				if ("".equals(mLastCID)
						&& (CallStatus.getStatus() != CallStatus.CS_Idle))
				{
					CallService.sendMessage(CallConstant.call_event_caller_number,
							1, "");
				}
			}

			break;
		case ComConstant.EVT_BUSY_ON:
			// A busy tone while handsfree hangs up through hook-off.
			if (PhoneStatus.PS_ON_HANDSFREE == PhoneStatus.getStatus())
			{
				CtrlPanel.instance().ctlPCHookOff();
			}
			break;
		case ComConstant.EVT_REDAIL_ON:
			// Dialed digits during a connected idle-or-PSTN call are forwarded as DTMF. Otherwise
			// they start or extend an in-progress PSTN call.
			if (CallType.getType() == CallType.CT_IDLE || CallType.getType() == CallType.CT_PSTN)
			{
				if (CallStatus.getStatus() == CallStatus.CS_Connected)
				{
					CallService.sendMessage(CallConstant.call_event_dtmf, 0,
							ce.param);
				}
				else
				{
					if (CallType.getType() == CallType.CT_IDLE)
					{
						if (!ComConstant.isPreDialing)
						{
							PhoneStatusSync.instance()
									.setPhoneStatusNotifyCallback(ps);
							CallService.sendMessage(
									CallConstant.call_event_inprogess,
									CallType.CT_PSTN, ce.param);
						}
					}
					else if (CallType.getType() == CallType.CT_PSTN)
					{
						CallService.sendMessage(CallConstant.call_event_inprogess,
								CallType.CT_PSTN, ce.param);
					}

					if (!ComConstant.isPreDialing)
					{
						// Digits not sent by sendRedialDtmf are counted and restart the timer, so
						// connected is reported once dialing pauses for 6 s.
						if (!isSendAskRedial)
						{
							curDtmfCount += 1;
							startDtmfOrRingTimer();
						}
					}
				}
			}

			break;
		}
	}

	/**
	 * Restarts the ring/DTMF timeout timer.
	 */
	private void startDtmfOrRingTimer()
	{
		// Cancels the old timer thread and its task before scheduling anew, so only the latest
		// timeout stays pending.
		if (mDtmfOrRingTimer != null)
		{
			mDtmfOrRingTimer.cancel();
			mDtmfAndRingTimerTask.cancel();
			DtmfOrRingTimerRun();
		}
		else
		{
			DtmfOrRingTimerRun();
		}
	}

	/**
	 * Schedules a check after 6 seconds: if no new ring or DTMF arrived
	 * since scheduling, the call is treated as ended.
	 */
	private void DtmfOrRingTimerRun()
	{
		// Snapshots taken at scheduling. Example: the third ring schedules with lastRingCount 3;
		// if no fourth ring comes within 6000 ms, curRingCount still equals 3 and disconnect is
		// sent with reason 487.
		final int lastRingCount = curRingCount;
		final int lastDtmfCount = curDtmfCount;

		mDtmfOrRingTimer = new Timer();

		mDtmfAndRingTimerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				ManageLog.D(TAG, "mDtmfAndRingTimerTask");
				// With no rings counted, an alerting call is ended when the timer fires.
				if (curRingCount == 0)
				{
					if (CallStatus.getStatus() == CallStatus.CS_Alerting)
					{
						CallService.sendMessage(
								CallConstant.call_event_disconnected,
								487, "");
					}
				}

				if (curRingCount == lastRingCount && curRingCount > 0)
				{
					CallService.sendMessage(
							CallConstant.call_event_disconnected,
							487, "");
				}

				// Dialing counted in the redial branch that has paused for 6 s is reported as
				// connected.
				if (curDtmfCount == lastDtmfCount && curDtmfCount > 0)
				{
					CallService.sendMessage(
							CallConstant.call_event_connected, 0, "");
				}
				// Cleared on every firing so a later ring does not reuse a stale caller ID.
				mLastCID = "";
			}
		};

		mDtmfOrRingTimer.schedule(mDtmfAndRingTimerTask, 6000);

	}

	private static MediaRecorder mRecorder = null;

	private static String getRecordFileName()
	{
		Date curDate = new Date(System.currentTimeMillis());
		// The name is sf_ plus local time as yyyyMMddHHmmss plus .amr, so two recordings started
		// in the same second get the same name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String attachId = sdf.format(curDate);
		return "sf_" + attachId + ".amr";
	}

	private static String startRecording(String recording_dir,
			String recording_name)
	{
		// Any running recorder is stopped first, so one MediaRecorder at most is held in
		// mRecorder.
		stopRecording();
		File sampleDir = new File(recording_dir);
		ManageLog.D(TAG, "sampleDir   = " + sampleDir.toString());
		if (!sampleDir.isDirectory())
		{
			sampleDir.mkdirs();
		}
		// Falls back to a fixed directory when the requested one cannot be written.
		if (!sampleDir.canWrite())
		{
			sampleDir = new File("/sdcard/sdcard");
		}
		File sampleFile = new File(sampleDir, recording_name);
		try
		{
			// createNewFile returns false if the file already exists; recording proceeds in either
			// case.
			if (sampleFile.createNewFile())
			{
				ManageLog.D(TAG, "Create file ok!!!!!");
			}
			else
			{
				ManageLog.E(TAG, "Create file error!!!!!");
			}
		}
		catch (IOException e)
		{
			ManageLog.E(TAG, "startRecording[" + e.getMessage() + "]");
			return null;
		}

		// MediaRecorder needs the source set before the format, and the encoder and output file
		// set before prepare.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(sampleFile.getAbsolutePath());

		try
		{
			mRecorder.prepare();
			mRecorder.start();
		}
		catch (IOException exception)
		{
			ManageLog.E(TAG, "startRecording[" + exception.getMessage()
					+ "]");
			// Every failure path releases the recorder, clears the field and returns null.
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			return null;
		}
		catch (RuntimeException e)
		{
			ManageLog.E(TAG, "startRecording[" + e.getMessage() + "]");
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			return null;
		}
		catch (Exception e)
		{
			ManageLog.E(TAG, "startRecording[" + e.getMessage() + "]");
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			return null;
		}

		return sampleFile.getPath();
	}

	private static void stopRecording()
	{
		ManageLog.D(TAG, "stop Recording ..................!!!!!");
		if (mRecorder != null)
		{
			try
			{
				// stop() can throw when no valid audio was captured; the catch still releases the
				// recorder, so mRecorder ends null either way.
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
			catch (Exception e)
			{
				mRecorder.reset();
				mRecorder.release();
				mRecorder = null;
			}
		}
	}
}
