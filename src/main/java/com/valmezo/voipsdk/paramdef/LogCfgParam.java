/*
 * Bundles log settings (level, single-file size, roll count, file prefix and path), built either
 * by the five-argument constructor or by chained setters that return this.
 */
package com.valmezo.voipsdk.paramdef;

public class LogCfgParam {

	/**
	 * 日志级别
	 */
	private int nLevel;
	/**
	 * 单个文件大小
	 */
	int nFileSize;
	/**
	 * 循环滚屏数量
	 */
	int nRollVolumes;
	/**
	 * 日志文件前缀名字 
	 */
	String szLogPrefix;
	/**
	 * 日志文件的路径
	 */
	String szLogPath;
	
	
	
	/**
	 * Leaves level, size and roll count at 0, and prefix and path null.
	 */
	public LogCfgParam(){
		super();
	}
	/**
	 * 
	 * @param nLevel 日志级别
	 * @param nFileSize 日志单个文件大小
	 * @param nRollVolumes  循环滚屏数量
	 * @param szLogPrefix  日志文件前缀名字
	 * @param szLogPath  日志文件的路径
	 */
	public LogCfgParam(int nLevel, int nFileSize, int nRollVolumes,
			String szLogPrefix, String szLogPath){
		// Takes level, file size, roll volumes, prefix and path in that order; the three ints can
		// be swapped without a compile error.
		super();
		this.nLevel = nLevel;
		this.nFileSize = nFileSize;
		this.nRollVolumes = nRollVolumes;
		this.szLogPrefix = szLogPrefix;
		this.szLogPath = szLogPath;
	}
	/**
	 * nLevel is private while the other fields are package-private, so only nLevel is hidden from
	 * classes in the same package.
	 */
	public int getnLevel() {
		return nLevel;
	}
	public LogCfgParam setnLevel(int nLevel) {
		this.nLevel = nLevel;
		return this;
	}
	public int getnFileSize() {
		return nFileSize;
	}
	public LogCfgParam setnFileSize(int nFileSize) {
		this.nFileSize = nFileSize;
		return this;
	}
	public int getnRollVolumes() {
		return nRollVolumes;
	}
	public LogCfgParam setnRollVolumes(int nRollVolumes) {
		this.nRollVolumes = nRollVolumes;
		return this;
	}
	public String getszLogPrefix() {
		return szLogPrefix;
	}
	public LogCfgParam setszLogPrefix(String szLogPrefix) {
		this.szLogPrefix = szLogPrefix;
		return this;
	}
	public String getszLogPath() {
		return szLogPath;
	}
	public LogCfgParam setszLogPath(String szLogPath) {
		this.szLogPath = szLogPath;
		return this;
	}
	
}
