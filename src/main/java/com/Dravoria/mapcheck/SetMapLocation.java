package com.Dravoria.mapcheck;

import android.location.Location;

import com.Dravoria.Util.LoggingService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Centres the main map on a point and puts the pickup marker (markermain) there. The pickup
 * marker has no snippet, which is how the marker tap tells it from a cab.
 */
public class SetMapLocation {
	MainActivity mainActivity;

	public SetMapLocation(MainActivity cxt) {
		mainActivity = cxt;
	}

	public void SettingMap(Location location, String title, int zoom) {
		try {
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			if (mainActivity.markermain != null) {
				mainActivity.markermain.remove();
			}
			mainActivity.markermain = mainActivity.map.addMarker(new MarkerOptions()
					.position(latLng).title(title));
			// Moving the camera runs the camera-change listener (CameraChange) for the new centre.
			mainActivity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
		} catch (Exception e) {
			LoggingService.Error("SetMapLocation :" + e);
		}
	}
}
