/*
 * Carries the address, path, program name, version and delete flag for a resumable transfer, each
 * string beside its own length field. Values come either from the ten-argument constructor or from
 * a no-arg instance filled by setters that return this, e.g. new
 * BreakPadParam().setSzIp(ip).setnPort(port). Nothing here derives a length from its string, so a
 * caller changing szPath must also set nPathLength itself.
 */
package com.valmezo.voipsdk.paramdef;

/**
 * 断点续传参数
 */
public class BreakPadParam {

	/**
	 * 地址
	 */
	public String szIp;
	/**
	 * 地址长度
	 */
	public int nIpLength;
	/**
	 * 端口
	 */
	public int nPort	;	
	/**
	 * 存储"/"前缀的path路径， sizeof(path)>=128
	 */
	public String szPath;
	/**
	 * path的字节长度
	 */
	int nPathLength;
	/**
	 * 程序名字
	 */
	public String szProgram	;
	/**
	 * 程序名长度
	 */
	public int nProgramLength;	
	/**
	 * 程序的版本, maxlen(szVer)<=128
	 */
	public String szVer;
	/**
	 * 程序名的版本字节长度
	 */
	public int nVerLength;
	/**
	 * true:先删除历史记录再重新开始断点续传，false:在历史记录下进行断点续传
	 */
	public boolean bDelete;	
	
	/**
	 * 
	 * @param szIp 地址
	 * @param nIpLength 地址长度
	 * @param usPort 端口
	 * @param szPath 存储"/"前缀的path路径， sizeof(path)>=128
	 * @param nPathLength path的字节长度
	 * @param szProgram 程序名字
	 * @param nProgramLength	程序名长度
	 * @param szVer 程序的版本, maxlen(szVer)<=128
	 * @param nVerLength 程序名的版本字节长度
	 * @param delete true:先删除历史记录再重新开始断点续传，false:在历史记录下进行断点续传
	 */
	public BreakPadParam(String szIp, int nIpLength, int usPort,
			String szPath, int nPathLength, String szProgram,
			int nProgramLength, String szVer, int nVerLength, boolean delete){
		// Arguments are stored in the order given; because the int lengths and the port sit
		// between strings, two swapped ints or two swapped strings still compile, so keep the
		// parameter order when calling.
		super();
		this.szIp = szIp;
		this.nIpLength = nIpLength;
		this.nPort = usPort;
		this.szPath = szPath;
		this.nPathLength = nPathLength;
		this.szProgram = szProgram;
		this.nProgramLength = nProgramLength;
		this.szVer = szVer;
		this.nVerLength = nVerLength;
		this.bDelete = delete;
	}
	
	/**
	 * Leaves every string null, every int 0 and bDelete false until setters are called.
	 */
	public BreakPadParam(){
		super();
	}

	public String getSzIp() {
		return szIp;
	}

	public BreakPadParam setSzIp(String szIp) {
		this.szIp = szIp;
		return this;
	}

	public int getnIpLength() {
		return nIpLength;
	}

	public BreakPadParam setnIpLength(int nIpLength) {
		this.nIpLength = nIpLength;
		return this;
	}

	public int getnPort() {
		return nPort;
	}

	public BreakPadParam setnPort(int nPort) {
		this.nPort = nPort;
		return this;
	}

	public String getSzPath() {
		return szPath;
	}

	public BreakPadParam setSzPath(String szPath) {
		this.szPath = szPath;
		return this;
	}

	public int getnPathLength() {
		return nPathLength;
	}

	/**
	 * nPathLength has no public modifier, unlike the other fields, so outside this package this
	 * setter and getnPathLength are the only way to reach it.
	 */
	public BreakPadParam setnPathLength(int nPathLength) {
		this.nPathLength = nPathLength;
		return this;
	}

	public String getSzProgram() {
		return szProgram;
	}

	public BreakPadParam setSzProgram(String szProgram) {
		this.szProgram = szProgram;
		return this;
	}

	public int getnProgramLength() {
		return nProgramLength;
	}

	public BreakPadParam setnProgramLength(int nProgramLength) {
		this.nProgramLength = nProgramLength;
		return this;
	}

	public String getSzVer() {
		return szVer;
	}

	public BreakPadParam setSzVer(String szVer) {
		this.szVer = szVer;
		return this;
	}

	public int getnVerLength() {
		return nVerLength;
	}

	public BreakPadParam setnVerLength(int nVerLength) {
		this.nVerLength = nVerLength;
		return this;
	}

	public boolean isbDelete() {
		return bDelete;
	}

	public BreakPadParam setbDelete(boolean bDelete) {
		this.bDelete = bDelete;
		return this;
	}
	
	
	
}
