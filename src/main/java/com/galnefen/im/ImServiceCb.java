/*
 * Receives the upload, send-status and new-arrival results forwarded by ImService's static
 * methods.
 */
package com.galnefen.im;

public interface ImServiceCb
{
	void onUploadCb(String seqId, String url);
	void onSendCb(String msgId, int statusCode);
	
	void onNewArriveCb(String message,String strtype);
}
