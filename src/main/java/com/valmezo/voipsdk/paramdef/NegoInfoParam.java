/*
 * Carries the capability numbers used for SDP negotiation as ints: camera size, encode and decode
 * limits, screen size, network type and device type. The fields are public and also have getters
 * and chained setters, so a value can be changed either way with the same effect.
 */
package com.valmezo.voipsdk.paramdef;

public class NegoInfoParam {

	/**
	 * sdp 获取摄像头能力
	 */
	public int camera_size;	
	/**
	 * sdp 获取编码能力
	 */
	public int dev_enc_size_max;	
	public int dev_enc_fr_max	;	
	public int dev_enc_bitrate_max;
	public int screen_size;
	/**
	 * 获取解码能力
	 */
	public int dev_dec_size_max;	
	public int dev_dec_fr_max;	
	public int dev_dec_bitrate_max;
	/**
	 * 获取上传带宽大小
	 */
	public int net_type;	
	/**
	 * 硬件类型
	 */
	public int dev_type;		
	
	/**
	 * All ten parameters are ints, so a misordered call still compiles; the order is camera_size,
	 * the three encode limits, screen_size, the three decode limits, net_type, dev_type.
	 */
	public NegoInfoParam(int camera_size, int dev_enc_size_max,
			int dev_enc_fr_max, int dev_enc_bitrate_max, int screen_size,
			int dev_dec_size_max, int dev_dec_fr_max, int dev_dec_bitrate_max,
			int net_type, int dev_type) {
		super();
		this.camera_size = camera_size;
		this.dev_enc_size_max = dev_enc_size_max;
		this.dev_enc_fr_max = dev_enc_fr_max;
		this.dev_enc_bitrate_max = dev_enc_bitrate_max;
		this.screen_size = screen_size;
		this.dev_dec_size_max = dev_dec_size_max;
		this.dev_dec_fr_max = dev_dec_fr_max;
		this.dev_dec_bitrate_max = dev_dec_bitrate_max;
		this.net_type = net_type;
		this.dev_type = dev_type;
	}
	
	/**
	 * Leaves every field at 0 until set.
	 */
	public NegoInfoParam(){
		super();
	}

	public int getCamera_size() {
		return camera_size;
	}

	/**
	 * Each setter returns this, so a no-arg instance can be filled in one chain, e.g. new
	 * NegoInfoParam().setCamera_size(c).setNet_type(n).
	 */
	public NegoInfoParam setCamera_size(int camera_size) {
		this.camera_size = camera_size;
		return this;
	}

	public int getDev_enc_size_max() {
		return dev_enc_size_max;
	}

	public NegoInfoParam setDev_enc_size_max(int dev_enc_size_max) {
		this.dev_enc_size_max = dev_enc_size_max;
		return this;
	}

	public int getDev_enc_fr_max() {
		return dev_enc_fr_max;
	}

	public NegoInfoParam setDev_enc_fr_max(int dev_enc_fr_max) {
		this.dev_enc_fr_max = dev_enc_fr_max;
		return this;
	}

	public int getDev_enc_bitrate_max() {
		return dev_enc_bitrate_max;
	}

	public NegoInfoParam setDev_enc_bitrate_max(int dev_enc_bitrate_max) {
		this.dev_enc_bitrate_max = dev_enc_bitrate_max;
		return this;
	}

	public int getScreen_size() {
		return screen_size;
	}

	public NegoInfoParam setScreen_size(int screen_size) {
		this.screen_size = screen_size;
		return this;
	}

	public int getDev_dec_size_max() {
		return dev_dec_size_max;
	}

	public NegoInfoParam setDev_dec_size_max(int dev_dec_size_max) {
		this.dev_dec_size_max = dev_dec_size_max;
		return this;
	}

	public int getDev_dec_fr_max() {
		return dev_dec_fr_max;
	}

	public NegoInfoParam setDev_dec_fr_max(int dev_dec_fr_max) {
		this.dev_dec_fr_max = dev_dec_fr_max;
		return this;
	}

	public int getDev_dec_bitrate_max() {
		return dev_dec_bitrate_max;
	}

	public NegoInfoParam setDev_dec_bitrate_max(int dev_dec_bitrate_max) {
		this.dev_dec_bitrate_max = dev_dec_bitrate_max;
		return this;
	}

	/**
	 * Read back exactly as stored; this class applies no range check or mapping to it.
	 */
	public int getNet_type() {
		return net_type;
	}

	public NegoInfoParam setNet_type(int net_type) {
		this.net_type = net_type;
		return this;
	}

	public int getDev_type() {
		return dev_type;
	}

	public NegoInfoParam setDev_type(int dev_type) {
		this.dev_type = dev_type;
		return this;
	}
}
