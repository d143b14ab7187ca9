// Stand-in for Google Play services' Marker used by this app; keeps its position, icon and texts in
// memory while it is on its GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.function.Supplier;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final List<Marker> onMap;
	private final Supplier<GoogleMap.InfoWindowAdapter> infoWindowAdapter;
	private LatLng position;
	private BitmapDescriptor icon;
	private final String snippet;
	private String title;

	/**
	 * Made by GoogleMap.addMarker: onMap is the map's own marker list (remove() takes this marker
	 * out of it) and infoWindowAdapter gives the map's current InfoWindowAdapter.
	 */
	public Marker(MarkerOptions options, List<Marker> onMap, Supplier<GoogleMap.InfoWindowAdapter> infoWindowAdapter) {
		this.onMap = onMap;
		this.infoWindowAdapter = infoWindowAdapter;
		position = options.getPosition();
		icon = options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.defaultMarker();
		snippet = options.getSnippet();
		title = options.getTitle();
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Asks the map's InfoWindowAdapter for the window, as the real map does; nothing is drawn. */
	public void showInfoWindow() {
		GoogleMap.InfoWindowAdapter adapter = infoWindowAdapter.get();
		if (isVisible() && adapter != null && adapter.getInfoWindow(this) == null) {
			adapter.getInfoContents(this);
		}
	}

	/** No info window is drawn, so there is nothing to hide. */
	public void hideInfoWindow() {
	}

	public void remove() {
		onMap.remove(this);
	}

	/** True while this marker is on the map. */
	public boolean isVisible() {
		return onMap.contains(this);
	}
}
