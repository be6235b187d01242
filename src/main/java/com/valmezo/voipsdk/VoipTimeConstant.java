/*
 * Groups fixed timeout, interval and detection-count limits for the VoIP layer as public static
 * final ints, with no units stated in the code. Being compile-time constants, their values are
 * copied into every class that reads them, so changing one needs those classes recompiled.
 */
package com.valmezo.voipsdk;

public class VoipTimeConstant {

	/**最大绑定链路超时时间*/
	public final static int MAX_BUILD_CHANNEL_TIMEOUT_TIME = 3000; 
	
	
	/**最大链路保活超时时间*/
	public final static int MAX_CHANNEL_KEEP_ALIVE_TIMEOUT_TIME = 30;
	
	
	/**最大短链路保活超时时间*/
	public final static int MAX_SHORT_LINK_KEEP_ALIVE_TIMEOUT_TIME = 30;
	

	/**最大获取路径值超时时间*/
	public final static int MAX_GET_PATH_TIMEOUT_TIME = 5000;
	
	
	/**最大检测短relay时间*/
	public final static int MAX_DETECT_SHORT_RELAY_INTERVAL_TIME = 1200;
	
	/**最大检测relay列表时间*/
	public final static int MAX_DETECT_RELAY_LIST_INTERVAL_TIME = 1200;
	
	
	/**最大获取短relay时间*/
	public final static int MAX_GET_SHORT_RELAY_INTERVAL_TIME = 60;
	
	/**最大获取relay列表时间*/
	public final static int MAX_GET_RELAY_LIST_INTERVAL_TIME = 60;
	
    /**最大探测次数*/
    public final static int MAX_DETECT_TIME = 20;
    
    /**最大ICE探测超时时间*/
    public final static int MAX_ICE_TEST_TIMEOUT_TIME = 1000;
    
    /**最大获取值超时时间*/
    public final static int MAX_GET_VALUE_TIMEOUT_TIME = 3000;
}
