/*
 * Holds a terminal's P2P network information: its domain and carrier codes, their NAT-mapped
 * counterparts, and its public IP. The no-argument constructor sets every code to 0 and the IP to
 * a single space rather than null.
 */
package com.valmezo.voipsdk.paramdef;

public class NetInfoParam {
	public int nDomainCode;         //P2P域编码
	public int nMappedDomainCode;   //NAT映射后的域编码(对称NAT环境下才有效)
	public int nIspCode;            //P2P运营商编码
	public int nMappedIspCode;      //NAT映射后的运营商编码(对称NAT环境下才有效)
	public String szPublicIp;       //终端公网IP
	
	public NetInfoParam() {
		this.nDomainCode = 0;
		this.nMappedDomainCode = 0;
		this.nIspCode = 0;
		this.nMappedIspCode = 0;
		this.szPublicIp = " ";
	}
	
	public NetInfoParam(int domCode, int mapDomCode, int ispCode, int mapIspCode, String pubIp) {
		this.nDomainCode = domCode;
		this.nMappedDomainCode = mapDomCode;
		this.nIspCode = ispCode;
		this.nMappedIspCode = mapIspCode;
		this.szPublicIp = pubIp;
	}
}
