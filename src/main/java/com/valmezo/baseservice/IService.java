package com.valmezo.baseservice;

/**
 * Lifecycle contract for a service. Each method reports its result as a boolean.
 */
public interface IService {


	/**
	* @Title: start 
	* @Description: 服务启动
	 */
	public boolean start();

	/**
	* @Title: stop 
	* @Description: 服务停止
	 */
	public boolean stop();
}
