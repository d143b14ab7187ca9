package com.Dravoria.mapcheck;

import android.location.Location;
import android.preference.PreferenceManager;

import com.Dravoria.Service.GeocoderMain;
import com.Dravoria.Threads.MapUpdate;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.ServiceURLS;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.URLEncoder;

/**
 * Makes the camera target the pickup point, then fetches its address (GeocoderMain) and the cabs
 * near it (MapUpdate). The caller stops both tasks first.
 */
public class CameraChange {
	MainActivity mainActivity;

	public CameraChange(MainActivity cxt) {
		mainActivity = cxt;
	}

	public void CameraChangeCheck(CameraPosition position) {
		try {
			if (mainActivity.location == null) {
				mainActivity.location = new Location("gps");
			}
			mainActivity.location.setLatitude(position.target.latitude);
			mainActivity.location.setLongitude(position.target.longitude);
			// The pickup marker follows the pickup point; the marker tap measures the ETA from it.
			if (mainActivity.markermain != null) {
				mainActivity.markermain.setPosition(position.target);
			} else {
				mainActivity.markermain = mainActivity.map.addMarker(new MarkerOptions().position(position.target).title(""));
			}
			GeocoderMain.Start(mainActivity, mainActivity.location);

			String url = ServiceURLS.geMapUpdateNearSeatingURL() + mainActivity.location.getLatitude()
					+ "," + mainActivity.location.getLongitude();
			String seating = PreferenceManager.getDefaultSharedPreferences(mainActivity)
					.getString("ShowCabSeating", "");
			if (seating.equals("")) {
				MapUpdate.Start(mainActivity, url + "&Seating=Any");
			} else {
				MapUpdate.Start(mainActivity, url + "&Seating=" + URLEncoder.encode(seating, "UTF-8"));
			}
		} catch (Exception e) {
			LoggingService.Error("CameraChange :" + e);
		}
	}
}
