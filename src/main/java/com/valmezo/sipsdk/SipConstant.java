package com.valmezo.sipsdk;

/**
 * Decodes the reason the engine gives with a new-call event (4097):
 * bit 0 marks a conference, bits 1-2 hold the media type (0 audio, 2 audio+video).
 */
public class SipConstant {

	public static int getCallTypeByReason(int reason) {
		return reason & 0x01;
	}

	public static int getCallMediaTypeByReason(int reason) {
		return reason & 0x06;
	}
}
