/*
 * Holds the state of the one current call and of the SIP registration as static fields, so every
 * caller in the process reads and writes the same values through plain getters and setters. The
 * three init methods clear separate groups: initUser clears the user id; initPhoneInfo clears the
 * number, call-log id, connect flag, call times, and the called and message flags; initRecordInfo
 * clears the recording times, id and file path. None of them touches registrStatus,
 * isStopRecordLog, calllogNum, videoFormat or the service, online and register-call flags, which
 * keep their values across calls. setRegistered is the one setter with side effects, because it
 * also writes registration flags into the app preferences.
 */
package com.valmezo.sip.service;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.utils.LogUtil;

public class CallTools {
	/**
	 * 当前使用的userId
	 */
	private static String userId=null;
	/**
	 * 当前拨打的手机号码
	 */
	private static String number=null;
	/**
	 * 当前电话插入的主键
	 */
	private static String insertCalllogId=null;
	/**
	 * 当前电话是否接通
	 */
	private static boolean isConnect=false;
	/**
	 * 当前电话开始拨打时间
	 */
	private static long startCallTime=0;
	/**
	 * 当前电话结束时间
	 */
	private static long endCallTime=0;
	/**
	 * 当前电话录音主键
	 */
	private static String insertRecordId=null;
	/**
	 * 当前电话开始录音时间
	 */
	private static long startRecordTime=0;
	/**
	 * 当前电话结束录音时间
	 */
	private static long endRecordTime=0;
	/**
	 * 录音是否都已经存到数据库
	 */
	private static boolean isStopRecordLog=true;
	/**
	 * 当前录音文件名称
	 */
	private static String recordFilePath=null;
	/**
	 * Starts as Unregistered, so isRegistered() is false until setRegistered(Registered) is
	 * called.
	 */
	private static RegistrStatus registrStatus=RegistrStatus.Unregistered;
	/**
	 * 拨打的开始时间和结束时间
	 */
	private static long startConnectCallTime=0;
	
	/**
	 * 要插入数据库的信息
	 */
	private static int calllogNum=0;
	
	private static boolean isRegisterCall=false;
	
	private static boolean phoneServiceRun=false;
	
	private static boolean isOnLine=false;
	
	public static void initUser(){
		setUserId(null);
	}
	
	/**
	 * Resets the per-call fields so the next call starts from null ids and zero times;
	 * startConnectCallTime is cleared too, while the recording fields are left for initRecordInfo.
	 */
	public static void initPhoneInfo(){
		setNumber(null);
		setInsertCalllogId(null);
		setConnect(false);
		setStartCallTime(0);
		setEndCallTime(0);
		setStartConnectCallTime(0);
		setIsCalled(false);
		// Assigned directly rather than through setIsStartMsg, with the same effect of clearing
		// the flag.
		isStartMsg=false;
	}
	
	/**
	 * Does not reset isStopRecordLog, which keeps whatever the last setStopRecordLog call gave it
	 * (initially true).
	 */
	public static void initRecordInfo(){
		setStartRecordTime(0);
		setEndRecordTime(0);
		setInsertRecordId(null);
		setRecordFilePath(null);
	}

	public static String getNumber() {
		return number;
	}

	public static void setNumber(String number) {
		CallTools.number = number;
	}

	public static String getRecordFilePath() {
		return recordFilePath;
	}

	public static void setRecordFilePath(String recordFilePath) {
		CallTools.recordFilePath = recordFilePath;
	}

	public static String getInsertCalllogId() {
		return insertCalllogId;
	}

	public static void setInsertCalllogId(String insertCalllogId) {
		CallTools.insertCalllogId = insertCalllogId;
	}

	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String userId) {
		CallTools.userId = userId;
	}

	public static boolean isConnect() {
		return isConnect;
	}

	public static void setConnect(boolean isConnect) {
		CallTools.isConnect = isConnect;
	}

	public static long getStartCallTime() {
		return startCallTime;
	}

	public static void setStartCallTime(long startCallTime) {
		CallTools.startCallTime = startCallTime;
	}

	public static long getEndCallTime() {
		return endCallTime;
	}

	public static void setEndCallTime(long endCallTime) {
		CallTools.endCallTime = endCallTime;
	}

	public static long getStartRecordTime() {
		return startRecordTime;
	}

	public static void setStartRecordTime(long startRecordTime) {
		CallTools.startRecordTime = startRecordTime;
	}

	public static long getEndRecordTime() {
		return endRecordTime;
	}

	public static void setEndRecordTime(long endRecordTime) {
		CallTools.endRecordTime = endRecordTime;
	}

	public static String getInsertRecordId() {
		return insertRecordId;
	}

	public static void setInsertRecordId(String insertRecordId) {
		CallTools.insertRecordId = insertRecordId;
	}

	public static long getStartConnectCallTime() {
		return startConnectCallTime;
	}

	public static void setStartConnectCallTime(long startConnectCallTime) {
		CallTools.startConnectCallTime = startConnectCallTime;
	}

	/**
	 * True only for Registered; both Unregistered and the in-progress Registration state give
	 * false, so use getRegistered() when the three states must be told apart.
	 */
	public static boolean isRegistered() {
		return RegistrStatus.Registered==registrStatus;
	}
	
	public static RegistrStatus getRegistered(){
		return registrStatus;
	}

	public static void setRegistered(RegistrStatus registrStatus) {
		CallTools.registrStatus = registrStatus;
		
		// PHONE_CALL_RUNNING is written as the string "false" on every status change, whatever the
		// new status is, and before the registration flag is written.
		NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
		// Only Registered stores "true" under KEY_FOR_SIP_REG_OK; Registration and Unregistered
		// both store "false", matching isRegistered().
		if (registrStatus==RegistrStatus.Registered) {
			NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.KEY_FOR_SIP_REG_OK, "true");
			LogUtil.d("setRegistered true");
		}else {
			NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.KEY_FOR_SIP_REG_OK, "false");
			LogUtil.d("setRegistered false");
		}
	}

	public static boolean isStopRecordLog() {
		return isStopRecordLog;
	}

	public static void setStopRecordLog(boolean isStopRecordLog) {
		CallTools.isStopRecordLog = isStopRecordLog;
	}

	public static int getCalllogNum() {
		return calllogNum;
	}

	/**
	 * Stored as given with no range check, and none of the init methods resets it.
	 */
	public static void setCalllogNum(int calllogNum) {
		CallTools.calllogNum = calllogNum;
	}
	
	/**
	 * Three registration states; Registration is treated as not registered by both isRegistered
	 * and setRegistered.
	 */
	public static enum RegistrStatus{
		Registered,Unregistered,Registration;
	}
	
	public static boolean isRegisterCall() {
		return isRegisterCall;
	}
	public static void setRegisterCall(boolean isRegisterCall) {
		CallTools.isRegisterCall = isRegisterCall;
	}
	public static boolean isPhoneServiceRun() {
		return phoneServiceRun;
	}
	public static void setPhoneServiceRun(boolean phoneServiceRun) {
		CallTools.phoneServiceRun = phoneServiceRun;
	}
	public static boolean isOnLine() {
		return isOnLine;
	}
	public static void setOnLine(boolean isOnLine) {
		CallTools.isOnLine = isOnLine;
	}
	/**
	 * 控制看数字时才走这个方法
	 */
	private static boolean isStartMsg=false;
	public static void setIsStartMsg(boolean isMsg){
		isStartMsg=isMsg;
	}
	public static boolean getIsStartMsg(){
		return isStartMsg;
	}
	
	/**
	 * 被叫
	 */
	private static boolean isCalled = false;
	public static void setIsCalled(boolean called){
		isCalled = called;
	}
	public static boolean getIsCalled(){
		return isCalled;
	}
	
	/**
	 * 设置视频通话格式
	 */
	private static boolean videoFormat = false;
	public static void setVideoFormat(boolean isCif){
		videoFormat = isCif;
	}
	public static boolean getVideoFormat(){
		return videoFormat;
	}
}
