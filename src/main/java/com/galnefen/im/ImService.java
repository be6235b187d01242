/*
 * Wraps the native SDK's IM calls behind one lazily created instance. A caller initializes with a
 * token and server URL, builds outgoing JSON from an ImMessage, sends it or uploads a file, and
 * parses incoming JSON into a JsonBean. The static onUploadCb, onSendCb and onNewArriveCb forward
 * results to the single ImServiceCb stored by setImServiceCb. That callback must be set before any
 * of them runs, or they throw NullPointerException.
 */
package com.galnefen.im;

import android.os.Handler;
import android.util.Log;

import com.valmezo.sipsdk.UCSipSdkJni;

public class ImService
{
	public static final String TAG = "ImService";
	 private static ImService im = null;
	 private static ImServiceCb imServiceCb = null;
	 private static Handler imHandler = null;

	 /**
	  * Creates the shared instance on the first call and returns that same object on later calls.
	  */
	 public static ImService instance()
	 {
	  if (im == null)
	   im = new ImService();

	  return im;
	 }
	 
	 public int ImInitialize(String Token, String ImServerURL)
	 {
		Log.d(TAG, "ImServerURL----:"+ImServerURL);


	 	return UCSipSdkJni.ImInitialize(Token, ImServerURL);
	 }
	 
	 public void ImQuit()
	 {
        UCSipSdkJni.ImQuit();
	 }
	 
     /**
      * Turns the recipient string into an array before the native builder gets it. "1001;1002"
      * becomes {"1001","1002"} with length 2, and "1001;1002;" also gives 2 because split drops
      * trailing empty parts. getRecvs() must not return null, since contains is called on it.
      */
     public String ImCompriseJsonStr (String sender,String nikeName,final ImMessage imMessage)
     {
    	 Log.d("slk", 
    			 "imMessage onreceiver : " + imMessage.toString());
    	 String[] recvs = null;
    	 int recvslen = 0;
    	 String recvsStr = imMessage.getRecvs();
    	 // 多个接收者以分号分隔
    	 if(recvsStr.contains(";"))
    	 {
    	 	recvs =recvsStr.split(";");
    	 		recvslen = recvs.length;
    	 }
    	 else
    	 {
    	 	// Without a semicolon the whole string is passed as the only recipient.
    	 	recvs = new String[1];
    	 	recvs[0] = recvsStr;
    	 	recvslen = 1;
    	 }
    	 Log.d("slk", "ImCompriseJsonStr-text : "+imMessage.getText());
    	 return UCSipSdkJni.ImCompriseJsonStr(sender, imMessage.getMsgType(), 
	 									    			   imMessage.getTitle(), 
	 									    			   recvs, 
	 									    			   recvslen, 
	 									    			   imMessage.getMsgId(), 
	 									    			   imMessage.getText(),
	 									    			   imMessage.getThumUrl(),
	 									    			   nikeName);
     }
     
     /**
      * The parser's result is dereferenced for logging, so a null JsonBean from the native side
      * raises NullPointerException here rather than reaching the caller.
      */
     public JsonBean ImAnalyzeJsonStr (String myjason, String avtype)
     {
    	 Log.d(TAG, "avtype: "+avtype);
    	 JsonBean jsonBean = UCSipSdkJni.ImAnalyzeJsonStr(myjason, avtype);
    	 Log.d(TAG, "jsonBean after ImAnalyzeJsonStr--- ");
    	 Log.d(TAG, "jsonBean after ImAnalyzeJsonStr: "+jsonBean.toString());
    	 return jsonBean;
     }
     
     public void ImCheckMessage()
     {
    	 UCSipSdkJni.ImCheckMessage();
     }
     
     public int ImSendMessage(String imJson)
     {
    	 return UCSipSdkJni.ImSendMessage(imJson);
     }


     
 	public int ImUploadFile(String serverUploadPath, 
            				String filePath, 
            				int timeOutSec, 
            				String seqId)
 	{
 		return UCSipSdkJni.ImUploadFile(serverUploadPath, filePath, timeOutSec, seqId);
 	}
 	
 	public static void onUploadCb(String seqId, String url)
 	{
 		imServiceCb.onUploadCb(seqId, url);
 	}

 	public static void onSendCb(String msgId, int statusCode)
 	{
 		imServiceCb.onSendCb(msgId, statusCode);
 	}
 	
 	public static void onNewArriveCb(String message,String strtype)
 	{
 		imServiceCb.onNewArriveCb(message,strtype);
 	}
 	
     /**
      * Stores the callback in a static field, so every instance shares it and a later call
      * replaces the earlier one.
      */
     public void setImServiceCb(ImServiceCb imcb)
     {
    	 imServiceCb = imcb;
     }
}
