/*
 * Holds the process-wide call state in static fields: one of the four CS_ codes plus mute,
 * recording and ring flags, each with a plain getter and setter. PstnService reads the call state
 * to choose which call events to send. setStatus stores any int without checking it against the
 * codes.
 */
package com.valmezo.baseservice;

public class CallStatus {
	public static final int CS_Idle = 1;
	public static final int CS_Alerting = 2;
	public static final int CS_Processing = 3;
	public static final int CS_Connected = 4;

	private static int curCallStatus = CS_Idle;

	//Mute
	private static boolean isMute = false;
	
	//isRecording
	private static boolean isRecording = false;
	
	//isRing
	private static boolean isRing = false;

	public static int getStatus()
	{
		return curCallStatus;
	}

	public static void setStatus(int status)
	{
		curCallStatus = status;
	}
	
	public static void setMuteStatus(boolean status)
	{
		isMute = status;
	}
	
	public static boolean isMute()
	{
		return isMute;
	}
	
	public static void setRecordingStatus(boolean status)
	{
		isRecording = status;
	}
	
	public static boolean isRecording()
	{
		return isRecording;
	}
	
	public static void setRingStatus(boolean status)
	{
		isRing = status;
	}
	
	public static boolean isRing()
	{
		return isRing;
	}
}
