/*
 * Holds the settings for a router client: the routing mode, OS, network, user and device type
 * codes, its own UDP port, a main and a backup router-center address, and the account id carried
 * in routed packets. Each setter returns this, so a whole configuration can be built in one
 * chained expression. The getters return the stored values unchanged.
 */
package com.valmezo.voipsdk.paramdef;

public class RouterClientParam {
	int m_nRouterType; 	/**< 路由的模式，0:共享服务器中的路由，1:独立部署路由 */
	int m_nOsType;		/**< 操作系统类型， windows,linux ... */
	int m_nNetType;		/**< 网络环境类型， 各种运营商以及其他网络环境 */
	int m_nUserType;	/**< 使用者类型，个人或者企业 */
	int m_nDeviceType;	/**< 设备类型，手机，笔记本或者台式机 */
	int m_nRouteClientUdpPort;/**< RouteUDP模块侦听的端口 */
	/* 主路由服务地址*/
	String m_strMainRouterCenterIP;
	int m_nMainRouterCenterPort;
	/* 备用路由服务地址*/
	String m_strBackupRouterCenterIP;
	int m_nBackupRouterCenterPort;
	
	String m_strRouterID;	/**< 登陆路由的帐号，路由中发送报文所携带的户ID */
	
	/**
	 * The five type codes start at -1, which differs from the listed codes such as router type 0
	 * (shared-server routing) or 1 (dedicated routing). Ports start at 0. The addresses and the
	 * router id start null, so a getter on one of them that was never set returns null.
	 */
	public RouterClientParam(){
		m_nRouterType = -1; 	
		m_nOsType     = -1;		
		m_nNetType    = -1;		
		m_nUserType   = -1;	
		m_nDeviceType = -1;	
		m_nRouteClientUdpPort = 0;
		m_strMainRouterCenterIP = null;
		m_nMainRouterCenterPort = 0;
		m_strBackupRouterCenterIP = null;
		m_nBackupRouterCenterPort = 0;
		m_strRouterID	= null;
	}
	
	public RouterClientParam setRouterType(int type){
		this.m_nRouterType = type;
		return this;
	}
	public RouterClientParam setOsType(int os){
		this.m_nOsType = os;
		return this;
	}
	public RouterClientParam setNetType(int nettype){
		this.m_nNetType = nettype;
		return this;
	}
	public RouterClientParam setUserType(int usertype){
		this.m_nUserType = usertype;
		return this;
	}
	public RouterClientParam setDeviceType(int devtype){
		this.m_nDeviceType = devtype;
		return this;
	}
	public RouterClientParam setRouteClientUdpPort(int port){
		this.m_nRouteClientUdpPort = port;
		return this;
	}
	/**
	 * No check is made on the address string: null, or a value that is not an IP, is stored as
	 * given, and the same holds for the backup address and the router id.
	 */
	public RouterClientParam setMainRouterCenterIP(String ip){
		this.m_strMainRouterCenterIP = ip;
		return this;
	}
	public RouterClientParam setMainRouterCenterPort(int port){
		this.m_nMainRouterCenterPort = port;
		return this;
	}
	public RouterClientParam setBackupRouterCenterIP(String ip){
		this.m_strBackupRouterCenterIP = ip;
		return this;
	}
	public RouterClientParam setBackupRouterCenterPort(int port){
		this.m_nBackupRouterCenterPort = port;
		return this;
	}
	public RouterClientParam setRouterID(String id){
		this.m_strRouterID = id;
		return this;
	}
		
	public int getRouterType(){
		return this.m_nRouterType;
	}
	public int getOsType(){
		return this.m_nOsType;
	}
	public int getNetType(){
		return this.m_nNetType;
	}
	public int getUserType(){
		return this.m_nUserType;
	}
	public int getDeviceType(){
		return this.m_nDeviceType;
	}
	public int getRouteClientUdpPort(){
		return this.m_nRouteClientUdpPort;
	}
	public String getMainRouterCenterIP(){
		return this.m_strMainRouterCenterIP;
	}
	public int getMainRouterCenterPort(){
		return this.m_nMainRouterCenterPort;
	}
	public String getBackupRouterCenterIP(){
		return this.m_strBackupRouterCenterIP;
	}
	public int getBackupRouterCenterPort(){
		return this.m_nBackupRouterCenterPort;
	}
	public String getRouterID(){
		return this.m_strRouterID;
	}
	
}
