/*
 * Keeps the state of the one current call in static fields, so the call page, the video page and
 * the call service all read and write the same values without passing objects around. reset(true)
 * returns every field to its idle default. reset(false) clears only the call page's own flags, so
 * the number, times and video settings carry over to the next page. For customer-service calls,
 * setServiceNumbers and setIndex load a list, and getNextServiceNumber walks it, copying each
 * entry into number. getCallingErrorMsg turns a disconnect reason into text for the user.
 */
package com.valmezo.netphone.ui.activity.ipcall;

import android.text.TextUtils;

import com.valmezo.baseservice.CallConstant;
import com.valmezo.baseservice.CallType;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphoneip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前通话的全部状态，呼叫页面、视频页面与呼叫管理服务共用.
 * status：-1 空闲/已结束，0 外呼中，1 来电中，2 通话中；
 * calltype：101 音频，102 视频；type：0 呼出，1 呼入，2 未接
 */
public class CallingData {
	/**
	 * Starts at -1 (idle). reset(true) puts it back to -1, while reset(false) leaves it as it is.
	 */
	private static int status = -1;
	private static int calltype = CallType.CT_SIP_AUDIO;
	private static int type = 0;
	private static long starttime = 0;
	private static long connectedtime = 0;
	private static long endtime = 0;
	private static String name = "";
	private static String number = "";
	private static String phoneNum = "";
	private static String sex = "";
	private static String imageUrl = "";
	/** 客服呼叫及其号码列表，一个号码不通时呼叫下一个 */
	private static boolean customerservice = false;
	/**
	 * Never null: the initializer, reset(true) and setServiceNumbers each store a list, so the
	 * size() checks below cannot fail on null.
	 */
	private static List<String> serviceNumbers = new ArrayList<String>();
	/**
	 * Position in serviceNumbers of the number being dialled. It is expected to be zero or more.
	 */
	private static int index = 0;
	/** 400/800接入号呼叫，失败时可再试一次 */
	private static boolean prefix400800 = false;
	private static boolean tryAgain = false;
	private static boolean refuse = false;
	private static boolean silent = false;
	/** 呼叫页面被系统销毁 */
	private static boolean destroyed = false;
	/**
	 * The video fields from here down are cleared only by reset(true), so rotation and I-frame
	 * state survive the move from the call page to the video page.
	 */
	private static int videoformat = 0;
	private static int localrotate = 0;
	/**
	 * Defaults to -1, unlike localrotate's 0, and reset(true) restores -1.
	 */
	private static int remoterotate = -1;
	private static boolean recieverdIFrame = false;
	/** X1监控通话 */
	private static boolean monitorX1 = false;

	/**
	 * full为true时清除全部状态(新呼叫或通话结束)；为false时保留这一通话的状态，
	 * 只清除呼叫页面自己的标志，供转到视频页面时使用
	 */
	public static synchronized void reset(boolean full) {
		// These three page flags are cleared in both modes, so a new page never inherits another
		// page's retry, silent or destroyed state.
		silent = false;
		tryAgain = false;
		destroyed = false;
		// A partial reset stops here and keeps status, number, names, times, the service list and
		// the video settings.
		if (!full) {
			return;
		}
		status = -1;
		calltype = CallType.CT_SIP_AUDIO;
		type = 0;
		starttime = 0;
		connectedtime = 0;
		endtime = 0;
		name = "";
		number = "";
		phoneNum = "";
		sex = "";
		imageUrl = "";
		customerservice = false;
		// A fresh list replaces the old one instead of clearing it, so a list a caller handed to
		// setServiceNumbers is left as it was.
		serviceNumbers = new ArrayList<String>();
		index = 0;
		prefix400800 = false;
		refuse = false;
		videoformat = 0;
		localrotate = 0;
		remoterotate = -1;
		recieverdIFrame = false;
		monitorX1 = false;
	}

	/** 显示用号码：知道手机号时显示手机号，否则显示视讯号 */
	public static String getCallShowNum() {
		// Example: with phoneNum empty and number "8001" the result is "8001". Once phoneNum is
		// set, it is shown instead.
		return TextUtils.isEmpty(phoneNum) ? number : phoneNum;
	}

	/** 断开原因对应的提示 */
	public static String getCallingErrorMsg(int reason) {
		int resId;
		// Several reasons share one message. The raw codes 486, 408, 480, 603, 4866 and 4820 sit
		// beside CallConstant values, and Java rejects duplicate case labels, so those constants
		// must stay distinct compile-time values. Any reason not listed, including 0, gets the
		// default message.
		switch (reason) {
			case 486:
			case CallConstant.DISCONNECTED_4_CALLEE_BUSY_HERE:
			case 4866:
			case CallConstant.DISCONNECTED_4_CALLEE_REJECT:
				resId = R.string.ip_call_err_busy;
				break;
			case 408:
			case 480:
			case CallConstant.DISCONNECTED_4_CALLER_GET_DST_INFO_FAILED:
			case CallConstant.DISCONNECTED_4_CALLER_GET_DST_INFO_TIMEOUT:
			case CallConstant.DISCONNECTED_4_MAKECALL_TIMEOUT:
			case CallConstant.DISCONNECTED_4_ANSWER_TIMEOUT:
				resId = R.string.ip_call_err_noanswer;
				break;
			case 603:
			case CallConstant.DISCONNECTED_4_CALLEE_REJECT_STANGER:
				resId = R.string.ip_call_err_refused;
				break;
			case CallConstant.DISCONNECTED_4_ACD_ALL_BUSY:
				resId = R.string.ip_call_err_acd_busy;
				break;
			case CallConstant.DISCONNECTED_4_ACD_TIMEOUT:
			case CallConstant.DISCONNECTED_4_ACD_QUERY_ERR:
				resId = R.string.ip_call_err_service;
				break;
			case 4820:
				resId = R.string.ip_call_err_sdk_lower;
				break;
			case CallConstant.DISCONNECTED_4_NET_CHANGE:
				resId = R.string.ip_call_network_error_inconnected;
				break;
			default:
				resId = R.string.ip_call_err_default;
				break;
		}
		// Needs the application context to be set, because the text comes from the app's resources
		// in the current locale.
		return NetPhoneApplication.getContext().getString(resId);
	}

	public static void setServiceNumbers(List<String> numbers) {
		// A null list becomes an empty one, so getCurServiceNumber then returns "" and
		// hasNextServiceNumber returns false.
		serviceNumbers = numbers == null ? new ArrayList<String>() : numbers;
	}

	public static void setIndex(int i) {
		index = i;
	}

	public static String getCurServiceNumber() {
		// An index past the end returns "" instead of throwing. For example, two numbers with
		// index 2 give "".
		return index < serviceNumbers.size() ? serviceNumbers.get(index) : "";
	}

	public static boolean hasNextServiceNumber() {
		// True while a later entry exists. With three numbers, index 0 or 1 gives true and index 2
		// gives false.
		return index + 1 < serviceNumbers.size();
	}

	/** 移到下一个客服号码，并作为当前呼叫号码 */
	public static String getNextServiceNumber() {
		// When the list is used up, index and number stay unchanged and the current number is
		// returned again.
		if (hasNextServiceNumber()) {
			index++;
			// Written into number so that getNumber, and getCallShowNum while phoneNum is empty,
			// report the new service number.
			number = serviceNumbers.get(index);
		}
		return number;
	}

	public static int getStatus() {
		return status;
	}

	public static void setStatus(int s) {
		status = s;
	}

	public static int getCalltype() {
		return calltype;
	}

	public static void setCalltype(int t) {
		calltype = t;
	}

	public static int getType() {
		return type;
	}

	public static void setType(int t) {
		type = t;
	}

	public static long getStarttime() {
		return starttime;
	}

	public static void setStarttime(long t) {
		starttime = t;
	}

	public static long getConnectedtime() {
		return connectedtime;
	}

	public static void setConnectedtime(long t) {
		connectedtime = t;
	}

	public static long getEndtime() {
		return endtime;
	}

	public static void setEndtime(long t) {
		endtime = t;
	}

	public static String getName() {
		return name;
	}

	public static void setName(String n) {
		name = n;
	}

	public static String getNumber() {
		return number;
	}

	public static void setNumber(String n) {
		number = n;
	}

	public static String getPhoneNum() {
		return phoneNum;
	}

	public static void setPhoneNum(String n) {
		phoneNum = n;
	}

	public static String getSex() {
		return sex;
	}

	public static void setSex(String s) {
		sex = s;
	}

	public static String getImageUrl() {
		return imageUrl;
	}

	public static void setImageUrl(String url) {
		imageUrl = url;
	}

	public static boolean isCustomerservice() {
		return customerservice;
	}

	public static void setCustomerservice(boolean b) {
		customerservice = b;
	}

	public static boolean isPrefix400800() {
		return prefix400800;
	}

	public static void setPrefix400800(boolean b) {
		prefix400800 = b;
	}

	public static boolean isTryAgain() {
		return tryAgain;
	}

	public static void setTryAgain(boolean b) {
		tryAgain = b;
	}

	public static boolean isRefuse() {
		return refuse;
	}

	public static void setRefuse(boolean b) {
		refuse = b;
	}

	public static boolean isSilent() {
		return silent;
	}

	public static void setSilent(boolean b) {
		silent = b;
	}

	public static boolean isDestroyed() {
		return destroyed;
	}

	public static void setDestroyed(boolean b) {
		destroyed = b;
	}

	public static int getVideoformat() {
		return videoformat;
	}

	public static void setVideoformat(int f) {
		videoformat = f;
	}

	public static int getLocalrotate() {
		return localrotate;
	}

	public static void setLocalrotate(int r) {
		localrotate = r;
	}

	public static int getRemoterotate() {
		return remoterotate;
	}

	public static void setRemoterotate(int r) {
		remoterotate = r;
	}

	public static boolean isRecieverdIFrame() {
		return recieverdIFrame;
	}

	public static void setRecieverdIFrame(boolean b) {
		recieverdIFrame = b;
	}

	public static boolean isMonitorX1() {
		return monitorX1;
	}

	public static void setMonitorX1(boolean b) {
		monitorX1 = b;
	}
}
