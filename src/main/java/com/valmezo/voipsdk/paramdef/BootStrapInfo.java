/*
 * Pairs one bootstrap IP string with an array of ports; the no-arg constructor leaves both null.
 */
package com.valmezo.voipsdk.paramdef;

public class BootStrapInfo {

	private String szBootStrap_Ip = null;
	
	private int[] szBootStrap_Port = null;	
	
	public BootStrapInfo(){}
	
	/**
	 * Keeps the caller's port array itself, not a copy, so later changes to that array show here.
	 */
	public BootStrapInfo(String bs_ip,int[] bs_port){
		
		this.szBootStrap_Ip = bs_ip;
		this.szBootStrap_Port = bs_port;
		
	}

	public String getszBootStrap_Ip() {
		return szBootStrap_Ip;
	}

	public void setszBootStrap_Ip(String szBootStrap_Ip) {
		this.szBootStrap_Ip = szBootStrap_Ip;
	}

	public int[] getszBootStrap_Port() {
		return szBootStrap_Port;
	}

	public void setszBootStrap_Port(int[] szBootStrap_Port) {
		this.szBootStrap_Port = szBootStrap_Port;
	}
		
}
