/*
 * Holds the current phone state as a static int, set to CPS_OFFLINE by the static initializer. It
 * also maps a state code to its constant name for log text. PstnService compares the stored value
 * against single codes with ==.
 */
package com.valmezo.baseservice;

public class PhoneStatus {
	/**
	 * Each code after CPS_OFFLINE is a distinct power of two, but only one value is stored at a
	 * time.
	 */
	public static final int CPS_OFFLINE = 0x00;
	public static final int PS_IDLE = 0x01;
	public static final int PS_ON_HANDLE = 0x02;
	public static final int PS_ON_HANDSFREE = 0x04;
	
	public static final int PS_ON_HANDLE_HANDSFREE = 0x08;
	public static final int PS_RINGING = 0x10;
	public static final int PS_TELEPHONE_LINE_OUT = 0x20;

	private static int curPhoneStatus;

	static {
		curPhoneStatus = CPS_OFFLINE;
	}

	public static int getStatus()
	{
		return curPhoneStatus;
	}

	public static void setStatus(int status)
	{
		curPhoneStatus = status;
	}

	public static String transPS2Str(int phoneStatus)
	{
		// Only exact values match, so a combined value such as 0x03 gives "PS_UNDEFINED"; 0x10
		// gives "PS_RINGING".
		String ret = "PS_UNDEFINED";

		switch (phoneStatus)
		{
		case CPS_OFFLINE:
			ret = "CPS_OFFLINE";
			break;
		case PS_IDLE:
			ret = "PS_IDLE";
			break;
		case PS_RINGING:
			ret = "PS_RINGING";
			break;
		case PS_ON_HANDLE:
			ret = "PS_ON_HANDLE";
			break;
		case PS_ON_HANDLE_HANDSFREE:
			ret = "PS_ON_HANDLE_HANDSFREE";
			break;
		case PS_ON_HANDSFREE:
			ret = "PS_ON_HANDSFREE";
			break;
		case PS_TELEPHONE_LINE_OUT:
			ret = "PS_TELEPHONE_LINE_OUT";
			break;
		}
		return ret;
	}
}
