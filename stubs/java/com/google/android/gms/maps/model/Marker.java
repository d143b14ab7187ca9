// Stand-in for Google Play services' Marker used by this app; keeps its position, icon and snippet in
// memory while it is on its GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> onMap;
	private LatLng position;
	private BitmapDescriptor icon;
	private final String snippet;

	/**
	 * Made by GoogleMap.addMarker: onMap is the map's own marker list (remove() takes this marker
	 * out of it).
	 */
	public Marker(MarkerOptions options, List<Marker> onMap) {
		this.onMap = onMap;
		position = options.getPosition();
		icon = options.getIcon();
		snippet = options.getSnippet();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	/** Stand-in extra: the icon last given to this marker. */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getSnippet() {
		return snippet;
	}

	/** No info window is drawn, so there is nothing to hide. */
	public void hideInfoWindow() {
	}

	public void remove() {
		onMap.remove(this);
	}
}
