package com.baidu.location;

/**
 * STAND-IN for the Baidu location SDK's result, which no registry serves: a position with the
 * SDK's result type (61 a GPS fix, 161 a network fix, 62 no fix).
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double longitude;
	private final double latitude;

	public BDLocation(int locType, double longitude, double latitude) {
		this.locType = locType;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
