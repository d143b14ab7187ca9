package com.Dravoria.Threads;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.Dravoria.Util.LoggingService;
import com.Dravoria.mapcheck.MainActivity;
import com.Dravoria.mapcheck.SetMapLocation;

/**
 * Waits for the GPS provider's first fix: it becomes MainActivity.location and centres the map,
 * then the listener stops, so later fixes leave the map alone. One instance at a time, kept in
 * thisInstance until Stop.
 */
public class GetGPSLoc implements LocationListener {
	public static boolean isRunning = false;
	private static GetGPSLoc thisInstance = null;
	private MainActivity MA;
	private LocationManager locationManager;

	private GetGPSLoc(MainActivity cxt) {
		LoggingService.Information("GetGPSLoc [Starting]");
		MA = cxt;
		locationManager = (LocationManager) cxt.getSystemService(Context.LOCATION_SERVICE);
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);
			isRunning = true;
		} catch (Exception e) {
			LoggingService.Error("GetGPSLoc :" + e);
		}
	}

	public static GetGPSLoc getInstance(MainActivity cxt) {
		if (thisInstance == null) {
			thisInstance = new GetGPSLoc(cxt);
		}
		return thisInstance;
	}

	public void Stop() {
		LoggingService.Information("GetGPSLoc [Stopping]");
		locationManager.removeUpdates(this);
		isRunning = false;
		thisInstance = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		MA.location = location;
		new SetMapLocation(MA).SettingMap(location, "", 14);
		Stop();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
