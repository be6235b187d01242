/*
 * Holds the local TCP and UDP ports and IPs for a host client, with setters that return this for
 * chaining and plain getters. Ports stay 0 and IPs null until set, and the fields are
 * package-private, so other packages must use the accessors.
 */
package com.valmezo.voipsdk.paramdef;

public class HostClientParam {

	int m_nHcLocalTcpPort = 0;
	int m_nHcLocalUdpPort = 0;
	String m_strHcLocalTcpIP = null;
	String m_strHcLocalUdpIP = null;

	public HostClientParam setHcLocalUdpPort(int port){
		this.m_nHcLocalUdpPort = port;
		return this;
	}
	public HostClientParam setHcLocalTcpPort(int port){
		this.m_nHcLocalTcpPort = port;
		return this;
	}
	public HostClientParam setHcLocalUdpIP(String ip){
		this.m_strHcLocalUdpIP = ip;
		return this;
	}
	public HostClientParam setHcLocalTcpIP(String ip){
		this.m_strHcLocalTcpIP = ip;
		return this;
	}

	public int getHcLocalUdpPort(){
		return this.m_nHcLocalUdpPort;
	}
	public int getHcLocalTcpPort(){
		return this.m_nHcLocalTcpPort;
	}
	public String getHcLocalUdpIP(){
		return this.m_strHcLocalUdpIP ;
	}
	public String getHcLocalTcpIP(){
		return this.m_strHcLocalTcpIP;
	}
}
