/*
 * Holds eight int settings for a detection run, covering a local UDP port, a buffer length, a
 * bandwidth, a time length and four relay intervals. Each setter stores its value unchecked and
 * returns this, so calls can be chained, e.g. new
 * IPerfParam().setDetectLocalUdpPort(p).setDetectBandWidth(b).
 */
package com.valmezo.voipsdk.paramdef;

public class IPerfParam {

	private int m_nDetectLocalUdpPort = 0;
    private int m_nDetectBuffLenth = 0;
    private int m_nDetectBandWidth = 0;
    private int m_nDetectTimeLenth = 0;
    private int m_nGetShortRelayInterval = 0;
    private int m_nGetRelayListInterval = 0;
    private int m_nDetectShortRelayInterval = 0;
    private int m_nDetectRelayListInterval = 0;
    
  public IPerfParam setDetectLocalUdpPort(int port){
		this.m_nDetectLocalUdpPort = port;
		return this;
	}
	public IPerfParam setDetectBuffLenth(int dbLen){
		this.m_nDetectBuffLenth = dbLen;
		return this;
	}
	public IPerfParam setDetectBandWidth(int bandWidth){
		this.m_nDetectBandWidth = bandWidth;
		return this;
	}
	public IPerfParam setDetectTimeLenth(int dtLen){
		this.m_nDetectTimeLenth = dtLen;
		return this;
	}
	/**
	 * The setter name starts with "setGet", so the matching getter is getGetShortRelayInterval;
	 * the same holds for getGetRelayListInterval.
	 */
	public IPerfParam setGetShortRelayInterval(int gsrInter){
		this.m_nGetShortRelayInterval = gsrInter;
		return this;
	}
	public IPerfParam setGetRelayListInterval(int grlInter){
		this.m_nGetRelayListInterval = grlInter;
		return this;
	}
	public IPerfParam setDetectShortRelayInterval(int dsrInter){
		this.m_nDetectShortRelayInterval = dsrInter;
		return this;
	}
	public IPerfParam setDetectRelayListInterval(int drlInter){
		this.m_nDetectRelayListInterval = drlInter;
		return this;
	}
	
	
	/**
	 * Getters return exactly what the setter stored, or 0 if it was never called.
	 */
	public int getDetectLocalUdpPort(){
		return this.m_nDetectLocalUdpPort;
	}
	public int getDetectBuffLenth(){
		return this.m_nDetectBuffLenth;
	}
	public int getDetectBandWidth(){
		return this.m_nDetectBandWidth;
	}
	public int getDetectTimeLenth(){
		return this.m_nDetectTimeLenth;
	}
	public int getGetShortRelayInterval(){
		return this.m_nGetShortRelayInterval;
	}
	public int getGetRelayListInterval(){
		return this.m_nGetRelayListInterval;
	}
	public int getDetectShortRelayInterval(){
		return this.m_nDetectShortRelayInterval;
	}
	public int getDetectRelayListInterval(){
		return this.m_nDetectRelayListInterval;
	}
}
