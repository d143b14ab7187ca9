// Stand-in for Google Play services' LocationClient used by this app: connects at once (reported on
// the main looper) and gives the device's last known fix from LocationManager.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private boolean connecting;
	private boolean connected;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();

	/** Connecting never fails here, so failedListener is not called. */
	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
	}

	/** Posts the connection to the main looper: onConnected(null) runs after the caller returns. */
	@Override
	public void connect() {
		if (connecting || connected) {
			return;
		}
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return; // disconnected before the connection was made
				}
				connecting = false;
				connected = true;
				if (callbacks != null) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	@Override
	public void disconnect() {
		connecting = false;
		connected = false;
		listeners.clear();
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	/** The device's last known fix: GPS first, then network; null if there is none. */
	public Location getLastLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null) {
					return fix;
				}
			} catch (SecurityException e) {
				// no location permission: no fix from this provider
			}
		}
		return null;
	}

	/** The listener is kept; no updates are delivered. */
	public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
		listeners.add(listener);
	}

	public void removeLocationUpdates(LocationListener listener) {
		listeners.remove(listener);
	}
}
