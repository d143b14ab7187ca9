// Stand-in for Google Play services' CameraUpdate used by this app: a change to the camera, made by
// CameraUpdateFactory; a null target or NaN value keeps the current one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;
	private final float tilt;
	private final float bearing;

	CameraUpdate(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	CameraPosition applyTo(CameraPosition current) {
		return new CameraPosition(target != null ? target : current.target,
				Float.isNaN(zoom) ? current.zoom : zoom,
				Float.isNaN(tilt) ? current.tilt : tilt,
				Float.isNaN(bearing) ? current.bearing : bearing);
	}
}
