// Stand-in for Google Play services' BitmapDescriptor used by this app; keeps the drawable id of a
// marker icon so a test can tell icons apart.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** Stand-in extra: the drawable id given to BitmapDescriptorFactory.fromResource. */
	public int getResourceId() {
		return resourceId;
	}
}
