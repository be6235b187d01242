/*
 * Holds relay-client settings: the UDP listening port and two keep-alive timeouts in seconds.
 * Every field starts at 0, and each setter returns this so calls chain, e.g. new
 * RelayClientParam().setRelayClientUdpPort(port).setChannelKeepAliveTimeout(30).
 */
package com.valmezo.voipsdk.paramdef;

public class RelayClientParam   {
	
	/**
	 * The fields are package-private, so code outside this package reads them only through the
	 * getters.
	 */
	int m_nRelayClientUdpPort;	/**< Relay端udp的侦听端口 */
	int m_nShortLinkKeepAliveTimeout;	/**< 短连接保活超时时间，单位:秒 */
	int m_nChannelKeepAliveTimeout;	/**< 长连接保活超时时间，单位:秒 */
	public RelayClientParam(){
		m_nRelayClientUdpPort = 0;
		m_nShortLinkKeepAliveTimeout = 0;
		m_nChannelKeepAliveTimeout = 0;
	}
	public RelayClientParam setRelayClientUdpPort(int port){
		this.m_nRelayClientUdpPort = port;
		return this;
	}
	public RelayClientParam setShortLinkKeepAliveTimeout(int time){
		this.m_nShortLinkKeepAliveTimeout = time;
		return this;
	}
	public RelayClientParam setChannelKeepAliveTimeout(int time){
		this.m_nChannelKeepAliveTimeout = time;
		return this;
	}
	public int getRelayClientUdpPort(){
		return this.m_nRelayClientUdpPort;
	}
	public int getShortLinkKeepAliveTimeout(){
		return this.m_nShortLinkKeepAliveTimeout;
	}
	public int getChannelKeepAliveTimeout(){
		return this.m_nChannelKeepAliveTimeout;
	}
	
}
