package com.baidu.lbs.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.baidu.location.BDLocation;

/**
 * STAND-IN for the app's wrapper around the Baidu location client, which no registry serves.
 * requestLoc takes the platform's last known position (GPS first, then network) and hands it to
 * the handler as message 1 with a BDLocation: type 61 for GPS, 161 for network, 62 for none.
 */
public class BDLocHelper {
	private final Context context;
	private Handler handler;

	public BDLocHelper(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void requestLoc() {
		if (handler == null) {
			return;
		}
		BDLocation result = new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (gps != null) {
				result = new BDLocation(BDLocation.TypeGpsLocation, gps.getLongitude(), gps.getLatitude());
			} else if (net != null) {
				result = new BDLocation(BDLocation.TypeNetWorkLocation, net.getLongitude(), net.getLatitude());
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		} catch (IllegalArgumentException e) {
			// provider missing on this device: no fix
		}
		handler.obtainMessage(1, result).sendToTarget();
	}

	public void stopLoc() {
		handler = null;
	}
}
