/*
 * Public mutable holder for a received byte array and its length.
 */
package com.sf.nphone;

public class ReceiveBuffer {

	public byte [] buf;
	public int length;
}
