/*
 * Exposes native serial-port and codec-control calls: receives go through a caller-supplied
 * ReceiveBuffer, and sends take raw byte arrays.
 */
package com.sf.nphone;

//这个类是关于nevhpone 的文件
public class NPhonePostman {

	public static native int InitUartDevice();			//初始化串口设备，打开串口设备文件
	public static native int CloseUartDevice();				//关闭串口设备
	public native boolean InOrOut();
	public native int checkReceiveBuffer(ReceiveBuffer rBuf);		//获取串口接收到的消息，并保存在缓存当中，返回收到数据的大小
	public native int SendUartBuffer(byte[] sBuf);		//向串口发送数据,并返回发送成功的数据大小
	public native int SendCodecCtlBuffer(byte[] sBuf);
	static 																
	{
		// Runs once at class initialization, so the native library is bound before any native
		// method is called.
		System.loadLibrary("atphone");
	}
}
