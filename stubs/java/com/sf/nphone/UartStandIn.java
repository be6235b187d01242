package com.sf.nphone;

/**
 * STAND-IN hook for the desk phone's UART device (libatphone, see stubs/native/atphone.c), which
 * can't be had here. A test or a try plays the sound-card MCU through it: push hands the app a
 * frame as the MCU sends it (event id first, e.g. {(byte)0xab, 0} for "phone idle"), takeSent
 * gives the command frames the app sent since the last call (FF len id payload, oldest first).
 */
public class UartStandIn {

	static
	{
		System.loadLibrary("atphone");
	}

	public static native void push(byte[] frame);

	public static native byte[][] takeSent();

	/** The codec control buffers sent since the last call, oldest first. */
	public static native byte[][] takeCodec();

	public static native boolean isOpen();
}
