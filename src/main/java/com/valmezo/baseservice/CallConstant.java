/*
 * Defines named integer codes for results, user, device, OS, network and call-media types,
 * connection and P2P strategies, registration and disconnect reasons, configuration property ids,
 * codec and video-format bit values, and call, SIP, media and VoIP event ids. Some groups chain
 * each constant on the previous one, so the order of declaration within such a group fixes the
 * values. Other groups are plain literals, and several names share a value, such as the disconnect
 * reasons that copy registration codes. transCallEvtId2Str maps an event id to a fixed label and
 * falls back to CALL_EVT_UNDEFINED for ids it does not list.
 */
package com.valmezo.baseservice;

public class CallConstant
{
	/**
	 * Zero means success and each failure kind has its own negative value, so a caller that only
	 * needs pass or fail can test for a value below zero.
	 */
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAIL = -1;
	public static final int RESULT_UNSUPPORTED = -2;
	public static final int RESULT_ALLOC_MEM_ERR = -3;
	public static final int RESULT_ERR_STATUS = -4;
	public static final int RESULT_ERR_CALL_TYPE = -5;
	
	//用户资费类型
	public static final int USERTYPE_FREE = 0;
	/**
	 * Each value is one more than the previous: FREE 0, PAY 1, VIP 2. Inserting a name between
	 * them shifts every later value.
	 */
	public static final int USERTYPE_PAY = USERTYPE_FREE+1;
	public static final int USERTYPE_VIP = USERTYPE_PAY+1;
	
	//终端类型
	public static final int DEV_N8 = 0;
	/**
	 * Chained like the user types, giving N8 0, PC 1, PHONE 2, PHONEIOS 3, TV 4 and N7 5, so
	 * moving a line renumbers everything after it.
	 */
	public static final int DEV_PC = DEV_N8 + 1;
	public static final int DEV_PHONE = DEV_PC + 1;
	public static final int DEV_PHONEIOS = DEV_PHONE + 1;
	public static final int DEV_TV = DEV_PHONEIOS + 1;
	public static final int DEV_N7 = DEV_TV + 1;

	// 操作系统类型
	public static final int OS_ANDROID = 0;  //ANDROID操作系统
	/**
	 * Windows is 1 and iOS 2, each one step after the previous, following Android at 0.
	 */
	public static final int OS_WINDOWS = OS_ANDROID+1; //windows操作系统
	public static final int OS_IOS = OS_WINDOWS+1; //ios操作系统
	
    //连接控制策略
    public static final int STRATEGY_SERVICE = -1;   //根据业务设置策略
    /**
     * Chaining from -1 gives COST 0, SINGLE_HOP 1 and TWO_HOP 2. ENLARGE is a literal 4, so no
     * name here takes 3, and moving ENLARGE does not change its value.
     */
    public static final int STRATEGY_COST = STRATEGY_SERVICE + 1;   //根据资费设置策略
    public static final int STRATEGY_SINGLE_HOP = STRATEGY_COST + 1;  //根据协义栈一跳包长度设置策略
    public static final int STRATEGY_TWO_HOP = STRATEGY_SINGLE_HOP + 1;  //根据协义栈两跳包长度设置策略
    public static final int STRATEGY_ENLARGE = 4;  //根据扩音吞吐量设置策略
    
	//P2P后策略
	public static final int USE_P2P_FORCE 	= 0; 
	/**
	 * LAN is 1 and NOT is 2, chained one step after FORCE at 0.
	 */
	public static final int USE_P2P_LAN 	= USE_P2P_FORCE+1; 
	public static final int USE_P2P_NOT 	= USE_P2P_LAN+1; 
    
	//纯按业务处理登录错误处理，业务需要特殊处理的错误码
	public static final int REG_NOK_4_CONNECT_BOOTSTRAP_FAIL 		                        = 2015;
	/**
	 * Unlike the chained groups above, these registration codes are literals, so reordering the
	 * lines leaves every value unchanged. They are not contiguous: 2015 and 2016 are followed by
	 * 2020, then 2067.
	 */
	public static final int REG_NOK_4_TIMEOUT 		                                        = 2016;
	public static final int REG_NOK_4_USER_KICKED 	                                        = 2020;
	public static final int REG_NOK_4_NO_HOST 	                                            = 2067;
	public static final int REG_NOK_4_USER_ALREADY_LOGIN                                   = 2068;
	public static final int REG_NOK_4_UCS_NOT_CONNECTED                                    = 2078;
	public static final int REG_NOK_4_DHT_NOT_CONNECTED                                    = 2079;
	public static final int REG_NOK_4_CM_NOT_CONNECTED  	                               = 2080;
	public static final int REG_NOK_4_DHT_NOT_JOINED                                       = 2081;
	public static final int REG_NOK_4_UCS_SYS_ERROR                                         = 2089;
	public static final int REG_NOK_4_UCS_SYS_ERROR_PUBLISH_FAIL                            = 2090;
	public static final int REG_NOK_4_UCS_SYS_ERROR_SUBSCRIBE_FAIL                          = 2091;
	public static final int REG_NOK_4_UCS_SYS_ERROR_PULL_FAIL                               = 2093;
	public static final int REG_NOK_4_UCS_SYS_ERROR_INQUIRY_ACOUNT_FAIL                     = 2094;
	public static final int REG_NOK_4_UCS_SYS_ERROR_GET_CONTACT_LIST_FAIL                   = 2095;
	public static final int REG_NOK_4_UCS_SYS_ERROR_ACOUNT_NOT_EXIST                        = 2096;
	public static final int REG_NOK_4_UCS_SYS_ERROR_CONTACT_DISCONNECTED                    = 2101;
	public static final int REG_NOK_4_UCS_USER_CENTER_DISCONNECTED                          = 2103;
	public static final int REG_NOK_4_ERROR_UC_HTTP_TIMEOUT                                 = 2110;
	public static final int REG_NOK_4_ERROR_UC_INVALID_ACCESS_TOKEN                         = 2114;
	public static final int REG_NOK_4_ERROR_UC_APP_NOT_REGISTERED                           = 2116;
	public static final int REG_NOK_4_GET_LOCAL_IP_FAILED                                   = 2998;
	
	
	//presence和butelchatserver服务异常导致的主动断线
	public static final int REG_NOK_4_PRESENCE_DISCONNECTED = 2099;
	/**
	 * 2098 sits just below the presence code 2099, and both are reused as disconnect reasons
	 * further down.
	 */
	public static final int REG_NOK_4_DISCONNECTED_TO_HOST = 2098;
	//网络调用失败导致的主动断线
	public static final int REG_NOK_4_NET_CHANGE = 2999;	
	
	//通话断开原因
	public static final int DISCONNECTED_4_USER_KICKED 	                                        = REG_NOK_4_USER_KICKED;
	/**
	 * Each disconnect reason in this run copies a registration code. A reason of 2079 therefore
	 * equals both DISCONNECTED_4_DHT_NOT_CONNECTED and REG_NOK_4_DHT_NOT_CONNECTED, and either
	 * constant compares equal to it.
	 */
	public static final int DISCONNECTED_4_DHT_NOT_CONNECTED 	                                = REG_NOK_4_DHT_NOT_CONNECTED;
	public static final int DISCONNECTED_4_CM_NOT_CONNECTED  	                                = REG_NOK_4_CM_NOT_CONNECTED;
	public static final int DISCONNECTED_4_DHT_NOT_JOINED    	                                = REG_NOK_4_DHT_NOT_JOINED;
	public static final int DISCONNECTED_4_UCS_NOT_CONNECTED                                    = REG_NOK_4_UCS_NOT_CONNECTED;
	public static final int DISCONNECTED_4_PRESENCE_DISCONNECTED                               = REG_NOK_4_PRESENCE_DISCONNECTED;
	public static final int DISCONNECTED_4_UCS_SYS_ERROR_CONTACT_DISCONNECTED                  = REG_NOK_4_UCS_SYS_ERROR_CONTACT_DISCONNECTED;
	/**
	 * This name does not mirror its source's name; it takes
	 * REG_NOK_4_UCS_USER_CENTER_DISCONNECTED, which is 2103.
	 */
	public static final int DISCONNECTED_4_UCS_SYS_ERROR_USER_CENTER_DISCONNECTED              = REG_NOK_4_UCS_USER_CENTER_DISCONNECTED;
	public static final int DISCONNECTED_4_DISCONNECTED_TO_HOST                                 = REG_NOK_4_DISCONNECTED_TO_HOST;
	/**
	 * These caller and callee failure codes, together with those declared below and
	 * QN_ERROR_CALLER_NO_ANY_SIP_RESP_RECVD, fill 4849 through 4865 with no gaps. The lines are
	 * not in numeric order; 4858 is written before 4849, for example.
	 */
	public static final int DISCONNECTED_4_CALLER_GET_DST_INFO_TIMEOUT                          = 4858;
	public static final int DISCONNECTED_4_CALLER_BUSY_HERE                                     = 4849;
	public static final int DISCONNECTED_4_CALLEE_BUSY_HERE                                     = 4860;
	/**
	 * Together with 6030, 6031 and 6032, which are declared after the ACD codes, these fill 6030
	 * through 6036 with no gaps.
	 */
	public static final int DISCONNECTED_4_ANSWER_TIMEOUT                                       = 6033;
	public static final int DISCONNECTED_4_ALL_MEDIA_PATH_KEEPALIVE_TIMEOUT                     = 6035;
	public static final int DISCONNECTED_4_SIP_P2P_KEEPALIVE_TIMEOUT                            = 6036;
	public static final int DISCONNECTED_4_HOSTCLIENT_TIMEOUT                                   = 6034;
	//ACD转接失败通话断开原因
    public static final int DISCONNECTED_4_SIP_CALL_NOT_EXIST                                   = 4810;	//SIP CALL不存在
    public static final int DISCONNECTED_4_OPTION_RECV_NO_CALL                                 = 4811;	//收到选项请求但是无对应的呼叫存在
	/**
	 * The ACD codes 1300, 1301 and 999 lie far below the 48xx and 60xx ranges used by the other
	 * disconnect reasons.
	 */
	public static final int DISCONNECTED_4_ACD_TIMEOUT                                   = 1300;	//ACD超时
	public static final int DISCONNECTED_4_ACD_QUERY_ERR                                   = 1301;	//ACD查询出错
	public static final int DISCONNECTED_4_ACD_ALL_BUSY                                   = 999;	//ACD忙
	public static final int DISCONNECTED_4_CALLEE_REJECT_STANGER                                = 4865;
	public static final int DISCONNECTED_4_CALLER_CANCEL                                        = 6031;
	public static final int DISCONNECTED_4_MAKECALL_TIMEOUT                                     = 6032;
	public static final int DISCONNECTED_4_CALLEE_REJECT                                        = 6030;
	//视频协商失败
	public static final int DISCONNECTED_4_AUDIO_NEGO_FAILURE                                   = 4881;
	/**
	 * 4880 through 4883 are split across two groups: media update takes 4880 and 4883, around
	 * negotiation's 4881 and 4882.
	 */
	public static final int DISCONNECTED_4_VIDEO_NEGO_FAILURE                                   = 4882;
	//资源更新
	public static final int DISCONNECTED_4_MEDIA_UPDATE_REJECTED                                = 4880;
	/**
	 * 4883 follows the negotiation codes, so with 4880 above, the update group does not occupy one
	 * continuous range.
	 */
	public static final int DISCONNECTED_4_MEDIA_UPDATE_REMOTE_CALL_NOT_EXIST                   = 4883;
	//视频通话主叫失败结果码
	public static final int DISCONNECTED_4_CALLER_GET_DST_INFO_FAILED                           = 4850;
	public static final int DISCONNECTED_4_CALLER_CALLER_GET_SID_FAILURE                        = 4851;
	public static final int DISCONNECTED_4_CALLER_BUILDPATH_FAILURE                             = 4854;
	public static final int DISCONNECTED_4_CALLER_GETPATH_FAILURE                               = 4852;
	public static final int DISCONNECTED_4_CALLER_GETCANDI_FAILURE                              = 4853;
	public static final int DISCONNECTED_4_CALLER_CALL_HIMSELF                                  = 4855;
	public static final int DISCONNECTED_4_CALLER_VIDEO_NOTSUPPORT                              = 4856;
	public static final int DISCONNECTED_4_CALLER_NO_SIP_ANSWER_RESP_RECVD                      = 4857;
	//视频通话被叫失败结果码
	public static final int DISCONNECTED_4_CALLEE_NULL_SDP                                      = 4861;
	public static final int DISCONNECTED_4_CALLEE_GETPATH_FAILURE                               = 4862;
	public static final int DISCONNECTED_4_CALLEE_GETCANDI_FAILURE                              = 4863;
	public static final int DISCONNECTED_4_CALLEE_BUILDPATH_FAILURE                             = 4864;
	//底层语音视频引擎失败结果码
	public static final int DISCONNECTED_4_OPEN_CAMERA_FAILURE                                  = 6100;
	/**
	 * 6100 through 6103 run in order. Here 6103 is the network-change disconnect reason, distinct
	 * from the 2999 registration code with a similar name.
	 */
	public static final int DISCONNECTED_4_SHOW_LOCAL_video_PREVIEW_INVALID                     = 6101;
	public static final int DISCONNECTED_4_SHOW_REMOTE_video_PREVIEW_INVALID                    = 6102;
	public static final int DISCONNECTED_4_NET_CHANGE                                           = 6103;
	//网络接口失败结果码
	public static final int QN_ERROR_CALLER_NO_ANY_SIP_RESP_RECVD = 4859;
	//网络控制部件的底层错误
	public static final int DISCONNECTED_4_SIP_STACK_ERROR_BASE                              = 4500;
	
	//会话冲突
	public static final int DISCONNECTED_4_UPDATE_CONFLICT                                              = 4910;

	//监控相关
	public static final int	DISCONNECTED_4_MONITOR_NOT_OPEN = 60001;
	/**
	 * The monitoring codes run from 60001 to 60006 in order, above every other reason code in this
	 * class.
	 */
	public static final int DISCONNECTED_4_MONITOR_WRONG_PWD = 60002;
	public static final int DISCONNECTED_4_MONITOR_CALL_RUNNING = 60003;
	public static final int	DISCONNECTED_4_MONITOR_RELATION_CANCEL = 60004;	//双向监控，被监控方主动断开
	public static final int	DISCONNECTED_4_MONITOR_CLOSED = 60005;	//单向监控，被监控方主动断开
	public static final int	DISCONNECTED_4_MONITOR_CAMERA_OPEN_FAILED = 60006;	//监控方摄像头打开失败
	
	
	//注册错误码
    public static final int REG_NOK_4_UC_PARAM_FORMAT_ERROR							= 2109;
    /**
     * These fill the gaps left by 2110, 2114 and 2116 above, so the UC registration codes together
     * cover 2109 through 2118 with none missing. 2111 is written after 2118.
     */
    public static final int REG_NOK_4_UC_ACCOUNT_NOT_EXIST							= 2112;
    public static final int REG_NOK_4_UC_DATABASE_EXCEPTION							= 2113;
    public static final int REG_NOK_4_ERROR_UC_APP_NAME_PWD_ERROR							= 2115;
    public static final int REG_NOK_4_UC_404_NOT_FOUND								= 2118;
    public static final int REG_NOK_4_UC_SYSTEM_EXCEPTION									= 2111;
    public static final int	REG_NOK_4_UC_UNRECOGNIZED_ERROR							= 2117;
    
	//配置开关枚举
	public static final int property_id_im_enable_use_app_callback = 76;//使用上层函数重启IM的功能（0：不启用；1：启用）
	public static final int property_id_net_type_change_without_ip_change = 77; //相交IP地址类型改变后认为网络也改变（0：相交；1：不想交）
	public static final int property_id_is_sipmsg_two_channel = 78;//普通短消息是否使用HTTP通道（0：是；1：否）,值不设置默认使用http
	public static final int property_id_is_specialmsg_two_channel = 79;//特殊通道短消息是否使用HTTP通道（0：是；1：否）
	/**
	 * Property ids jump from 79 to 82; 80 and 81 have no name here.
	 */
	public static final int property_id_signal_info = 82;//banding对应
	
    //codec id
    public static final int codec_id_none = 0;
    /**
     * Every codec id except none is a distinct power of two: pcma 2, pcmu 4, g729 8, spex 16, h263
     * 2^17 and h264 2^18. Ids can therefore be combined with | and tested with &; for example,
     * pcma | h264 is 262146, and or-ing in codec_id_none changes nothing.
     */
    public static final int codec_id_pcma = codec_id_none+2;
    public static final int codec_id_pcmu = codec_id_none+4;
    public static final int codec_id_g729 = codec_id_none+8;
    public static final int codec_id_spex = codec_id_none+16;
    public static final int codec_id_h263 = codec_id_none+131072; 
    public static final int codec_id_h264 = codec_id_none+262144;
    
    
	//在线出勤状态
	public static final int ctrl_panal_online = 1;
	/**
	 * Online is 1 and offline 0, so the value is a single bit that is set when online.
	 */
	public static final int ctrl_panal_offline = 0;
	//视频格式
	public static final int video_format_qcif    = 0x2;
	/**
	 * Each format is the previous one shifted left by one bit, giving qcif 2, qvga 4, cif 8 and
	 * vga 16. other is the separate bit 256, so no two formats share a bit and several can be
	 * combined in one mask.
	 */
	public static final int video_format_qvga    = video_format_qcif << 1;
	public static final int video_format_cif     = video_format_qvga << 1;
	public static final int video_format_vga     = video_format_cif << 1;
	public static final int video_format_other   = 0x100;
  	//呼叫类型
	public final static int call_media_audio = 0;//纯音频
	/**
	 * Call media types run from 0 to 3 in declaration order, one value per kind, and are not bits.
	 */
	public final static int call_media_video = 1;//纯视频
	public final static int call_media_audiovideo = 2;//视频+音频
	public final static int call_pstn = 3;//PSTN呼叫
  	
	//网络类型
	public static final int NET_WIFI = 0;
	/**
	 * Network types run from 0 to 8 with no gaps. Each is a plain literal rather than a bit, so
	 * one value holds exactly one type.
	 */
	public static final int NET_LINE = 1;
	public static final int NET_3G= 2;
	public static final int NET_GPRS = 3;
	public static final int NET_3G_TD_SCDMA = 4;
	public static final int NET_3G_CDMA2000 = 5;
	public static final int NET_3G_WCDMA = 6;
	public static final int NET_4G_LTE_TDD = 7;
	public static final int NET_4G_LTE_FDD = 8;

	/**
	 * These camera sizes reuse the video-format numbers, 2, 4, 8 and 16 for QCIF to VGA, and add
	 * 720p at 32, the next bit. A value of 8 therefore reads as both CAM_CIF and video_format_cif.
	 */
	public static final int CAM_QCIF = 2;
	public static final int CAM_QVGA = 4;
	public static final int CAM_CIF = 8;
	public static final int CAM_VGA = 16;
	public static final int CAM_720p = 32;

	/*CallID for null call event*/
	final public static int call_event_dtmf         = 0;
	/**
	 * The null-call ids are 0 and 10000, outside the 4097 to 4117 call-state range, so they never
	 * equal a call state.
	 */
	final public static int call_event_caller_number        = 10000;
	/*CallID for null call event end*/

	/**********para define of call_t**********/
	/**********call state define start**********/
	final public static int call_event_newcall				= 4097;
	/**
	 * Call states are literals from 4097 to 4117 with gaps: 4099, 4100 and 4105 through 4115 have
	 * no name.
	 */
	final public static int call_event_inprogess			= 4098;
	final public static int call_event_connected			= 4101;
	final public static int call_event_terminating			= 4102;
	final public static int call_event_disconnected			= 4103;
	final public static int call_event_m_ringing			= 4104;
	final public static int call_event_invite_failed		= 4116;
	final public static int call_event_reinvite		        = 4117;

	/**********reg state define start**********/
	/*reg result*/
	final public static int sip_event_reg_ok        		= 2049;
	/**
	 * Registration results take 2049 to 2052, and each ok value sits directly below its nok value.
	 */
	final public static int sip_event_reg_nok       		= 2050;
	final public static int sip_event_unreg_ok      		= 2051;
	final public static int sip_event_unreg_nok     		= 2052;

	/**
	 * Keepalive results continue the same run at 2053 and 2054, again ok then nok.
	 */
	final public static int sip_event_keepalive_ok  		= 2053;
	final public static int sip_event_keepalive_nok 		= 2054;
	
	/**
	 * Stack start and stop results take 1025 to 1028, with the same ok-then-nok pairing.
	 */
	final public static int sip_event_stack_start_ok        = 1025;
	final public static int sip_event_stack_start_nok       = 1026;
	final public static int sip_event_stack_stop_ok         = 1027;
	final public static int sip_event_stack_stop_nok        = 1028;
  	    	    	    	    	
	/*CallID for null call event*/
	final public static int sip_event_notify_presence       = 8199;
	/*CallID for null call event end*/
	/**********para define of call_t**********/

	/**********note define start**********/
	final public static int rtp_info_notify                 = 8194;
	/**
	 * Counting net_qos_notify at 8193, sip_event_notify_presence at 8199 and the VoIP block at
	 * 8200 to 8214, every value from 8193 through 8219 has a name in this class.
	 */
	final public static int play_message_start_notify       = 8195;
	final public static int play_message_stop_notify        = 8196;
	final public static int event_start_camera_preview      = 8197;
	final public static int event_stop_camera_preview       = 8198;
	final public static int update_media_failed_notify      = 8215;	
	final public static int recv_first_I_and_first_p_frame_notify = 8216;	
	final public static int up_load_detect_result_notify = 8217;	
	final public static int video_loss_frame_notify = 8218;	
	final public static int remote_video_bitrate_adjust_to_lowest_step = 8219;	
	/**
	 * The remote camera and video status notifications use 32770 and 32772, far above the 82xx
	 * block; 32771 has no name.
	 */
	final public static int remote_camera_rotate_notify = 32770;
	final public static int update_remote_video_status = 32772;


	//摄像头打开失败
	final public static int open_camera_failed_notify = 8292;
	//视频质量档位
    final public static int video_quality_clear  = 1;	
    /**
     * Smooth is clear shifted left once, giving 2, so the two quality levels occupy separate bits.
     */
    final public static int video_quality_smooth = video_quality_clear << 1;	
    //网络质量上报
    final public static int net_qos_notify  = 8193;	
    /**
     * The newer QoS notification, 8226, sits among the later 822x VoIP codes, not next to the
     * original 8193.
     */
    final public static int net_qos_notify_new  = 8226;	

    
    /**********para define of reason**********/   	    	    	    	    	 

	/*CallID for null call event*/
    final public static int voip_event_init_voip_ok       = 8200;
    /**
     * VoIP events 8200 to 8214 are contiguous. Their uninit ok and nok partners are placed later,
     * at 8221 and 8222.
     */
    final public static int voip_event_init_voip_nok      = 8201;
    final public static int voip_short_msg_arrived_notify = 8202;
    final public static int voip_net_reconnected_success_notify = 8203;
	final public static int voip_reboot_phone_service_notify = 8204;
    final public static int voip_send_short_msg_ok_notify = 8205;
    final public static int voip_send_short_msg_nok_notify = 8206;
    final public static int voip_send_sub_msg_ok_notify = 8207;
    final public static int voip_send_sub_msg_nok_notify= 8208;  
    final public static int voip_send_unsub_msg_ok_notify= 8209;
    final public static int voip_send_unsub_msg_nok_notify = 8210;
    final public static int voip_send_pub_msg_ok_notify = 8211;
    final public static int voip_send_pub_msg_nok_notify = 8212;
    final public static int voip_send_pull_msg_ok_notify = 8213;
    final public static int voip_send_pull_msg_nok_notify = 8214;
    /**
     * 8220 and 8225 are the only values between 8219 and 8227 without a name.
     */
    final public static int voip_event_uninit_voip_ok       = 8221;
    final public static int voip_event_uninit_voip_nok      = 8222;
	final public static int make_call_end_notify = 8223;
    final public static int reset_camera_notify = 8224;
    /**
     * 2999 here equals REG_NOK_4_NET_CHANGE, so one value carries both names. It differs from
     * DISCONNECTED_4_NET_CHANGE, which is 6103.
     */
    final public static int voip_net_change = 2999;

    //IM分包IM，IM包头类型消息
    final public static int voip_im_long_msg_send_notify = 8227;
    /**
     * The IM and agent notifications continue from 8227 to 8234, then jump to 8238 to 8240 and to
     * 8247.
     */
    final public static int voip_im_long_msg_arrived_notify = 8228;
    final public static int voip_im_msg_version_notify = 8229;
    final public static int android_load_rk264_error = 8230;
    //坐席占用变化
    final public static int voip_output_occupying_agent_notify = 8231;   
    //callback for walker
    final public static int voip_auto_adjust_result_cb_for_walker = 8232;
    final public static int do_walker_upload_negotiation = 8233;
    final public static int voip_acd_queuing_status_event_notify = 8234;
    //ConnOnline消息
    final public static int voip_conn_online_msg_notify = 8238;
    /**
     * 8238 and 8239 follow 8234 after a gap, leaving 8235 to 8237 unnamed.
     */
    final public static int voip_conn_online_msg_arrived_notify = 8239;
    final public static int voip_relay_socket_errornotify = 8240;
    final public static int voip_debuginfo_show_notify = 8247;	

    /**********call state define end**********/

	public static String transCallEvtId2Str(int evtId)
	{
		// Starts from the fallback label, so any id without a case returns CALL_EVT_UNDEFINED; the
		// default branch assigns the same text.
		String str = "CALL_EVT_UNDEFINED";
		// Case labels must be unique constants, so two names with the same value, such as
		// voip_net_change and REG_NOK_4_NET_CHANGE, cannot both appear as cases. Ids are matched
		// by value only: call_event_dtmf is 0 like OS_ANDROID and NET_WIFI, so passing either of
		// those also returns call_event_dtmf. Ids with no case, including 8232, 8233, 8234, 8240
		// and 8247, return the fallback.
		switch(evtId)
		{

			case call_event_newcall://call_event_newcall
				str = "call_event_newcall";
				break;
			case call_event_inprogess://call_event_inprogess
				str = "call_event_inprogess";
				break;
			case call_event_connected://call_event_connected
				str = "call_event_connected";
				break;
			case call_event_terminating://call_event_terminating
				str = "call_event_terminating";
				break;
			case call_event_disconnected://call_event_disconnected
				str = "call_event_disconnected";
				break;
			case call_event_m_ringing://call_event_m_ringing
				str = "call_event_m_ringing";
				break;
			case call_event_caller_number://call_event_caller_number
				str = "call_event_caller_number";
				break;
			case call_event_reinvite://call_event_reinvite
				str = "call_event_reinvite";
				break;
			case sip_event_stack_start_ok:
				str = "sip_event_stack_start_ok";
				break;
			case sip_event_stack_start_nok:
				str = "sip_event_stack_start_nok";
				break;
			case sip_event_stack_stop_ok:
				str = "sip_event_stack_stop_ok";
				break;
			case sip_event_stack_stop_nok:
				str = "sip_event_stack_stop_nok";
				break;
			case sip_event_reg_ok:
				str = "sip_event_reg_ok";
				break;
			case sip_event_reg_nok:
				str = "sip_event_reg_nok";
				break;
			case sip_event_unreg_ok:
				str = "sip_event_unreg_ok";
				break;
			case sip_event_unreg_nok:
				str = "sip_event_unreg_nok";
				break;
			case sip_event_keepalive_ok:
				str = "sip_event_keepalive_ok";
				break;
			case sip_event_keepalive_nok:
				str = "sip_event_keepalive_nok";
				break;
			case call_event_dtmf:
				str = "call_event_dtmf";
				break;

			case net_qos_notify:
				str = "net_qos_notify";
				break;
			case rtp_info_notify:
				str = "rtp_info_notify";
				break;
			case play_message_start_notify:
				str = "play_message_start_notify";
				break;
			case play_message_stop_notify:
				str = "play_message_stop_notify";
				break;
			case event_start_camera_preview:
				str = "event_start_camera_preview";
				break;
			case event_stop_camera_preview:
				str = "event_stop_camera_preview";
				break;
			case sip_event_notify_presence:
				str = "sip_event_notify_presence";
				break;
			case call_event_invite_failed:
				str = "call_event_invite_failed";
				break;

			case voip_event_init_voip_ok:
				str = "voip_event_init_voip_ok";
				break;
			case voip_event_init_voip_nok:
				str = "voip_event_init_voip_nok";
				break;
			case voip_short_msg_arrived_notify:
				str = "voip_short_msg_arrived_notify";
				break;
			case voip_net_reconnected_success_notify:
				str = "voip_net_reconnected_success_notify";
				break;
			case voip_reboot_phone_service_notify:
				str = "voip_reboot_phone_service_notify";
				break;
			case voip_send_short_msg_ok_notify:
				str = "voip_send_short_msg_ok_notify";
				break;
			case voip_send_short_msg_nok_notify:
				str = "voip_send_short_msg_nok_notify";
				break;
			case voip_event_uninit_voip_ok:
				str = "voip_event_uninit_voip_ok";
				break;
			case voip_event_uninit_voip_nok:
				str = "voip_event_uninit_voip_nok";
				break;
			case voip_send_sub_msg_ok_notify:
				str = "voip_send_sub_msg_ok_notify";
				break;
			case voip_send_sub_msg_nok_notify:
				str = "voip_send_sub_msg_nok_notify";
				break;
			case voip_send_unsub_msg_ok_notify:
				str = "voip_send_unsub_msg_ok_notify";
				break;
			case voip_send_unsub_msg_nok_notify:
				str = "voip_send_unsub_msg_nok_notify";
				break;
			case voip_send_pub_msg_ok_notify:
				str = "voip_send_pub_msg_ok_notify";
				break;
			case voip_send_pub_msg_nok_notify:
				str = "voip_send_pub_msg_nok_notify";
				break;
			case voip_send_pull_msg_ok_notify:
				str = "voip_send_pull_msg_ok_notify";
				break;
			case voip_send_pull_msg_nok_notify:
				str = "voip_send_pull_msg_nok_notify";
				break;
			// This case returns addvideo_failed_notify rather than the constant's own name, so
			// output for 8215 contains that text instead of update_media_failed_notify.
			case update_media_failed_notify:
				str = "addvideo_failed_notify";
				break;
			case recv_first_I_and_first_p_frame_notify:
				str = "recv_first_I_and_first_p_frame_notify";
				break;
			case up_load_detect_result_notify:
				str = "up_load_detect_result_notify";
				break;
			case video_loss_frame_notify:
				str = "video_loss_frame_notify";
				break;
			case remote_video_bitrate_adjust_to_lowest_step:
				str = "remote_video_bitrate_adjust_to_lowest_step";
				break;
			// The label returned for 32770 ends with a space, which matters to any exact string
			// comparison.
			case remote_camera_rotate_notify:
				str = "remote_camera_rotate_notify ";
				break;
			case update_remote_video_status:
				str = "update_remote_video_status";
				break;
			case make_call_end_notify:
				str = "make_call_end_notify";
				break;
			case reset_camera_notify:
				str = "reset_camera_notify";
				break;
			case open_camera_failed_notify:
				str = "open_camera_failed_notify";
				break;
			case net_qos_notify_new:
				str = "net_qos_notify_new";
				break;
			case voip_im_long_msg_send_notify:
				str = "voip_im_long_msg_send_notify";
				break;
			case voip_im_long_msg_arrived_notify:
				str = "voip_im_long_msg_arrived_notify";
				break;
			case voip_im_msg_version_notify:
				str = "voip_im_msg_version_notify";
				break;
			case android_load_rk264_error:
				str = "android_load_rk264_error";
				break;
			case voip_output_occupying_agent_notify:
				str = "voip_output_occupying_agent_notify";
				break;
			case voip_conn_online_msg_notify:
				str = "voip_conn_online_msg_notify";
				break;
			case voip_conn_online_msg_arrived_notify:
				str = "voip_conn_online_msg_arrived_notify";
				break;
			// Reached for every id not listed above; it reassigns the initial value, so the result
			// matches the fallback either way.
			default:
				str = "CALL_EVT_UNDEFINED";
				break;
		}
		return str;
	}
	

}
