/*
 * Start creates and runs the single task held in thisInstance. Only Stop clears that slot;
 * finishing does not. Any Start after a finished lookup is only logged until Stop is called.
 * doInBackground builds the address text off the UI thread, and onPostExecute delivers it on the
 * UI thread.
 */
package com.Dravoria.Service;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;

import com.Dravoria.Util.LoggingService;
import com.Dravoria.mapcheck.MainActivity;

import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONObject;

/**
 * Reverse-geocodes the pickup point in the background, first with the device Geocoder, then with
 * the Google geocoding web service, and hands the address to MainActivity.locatedAddress
 * ("Locating ......." when none is found). locatedAddress calls Stop, which frees thisInstance.
 */
public class GeocoderMain extends AsyncTask<Void, Void, String> {
	/**
	 * Created once when the class loads and shared by every instance's web fallback.
	 */
	private static final AndroidHttpClient ANDROID_HTTP_CLIENT = AndroidHttpClient.newInstance(GeocoderMain.class.getName());
	private static GeocoderMain thisInstance = null;
	/**
	 * Serves both as the Geocoder's Context and as the receiver of the result.
	 */
	private MainActivity MA;
	private double lat, lng;

	private GeocoderMain(MainActivity cxt, Location location) {
		LoggingService.Information("GeocoderMain [Starting]");
		MA = cxt;
		// Copied now, as the caller keeps moving the same Location object with the camera.
		lat = location.getLatitude();
		lng = location.getLongitude();
	}

	public static void Start(MainActivity cxt, Location location) {
		if (thisInstance == null) {
			thisInstance = new GeocoderMain(cxt, location);
			// From API 11, the thread pool lets this run alongside other tasks instead of queuing
			// on the serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				thisInstance.execute();
		} else {
			LoggingService.Warning("GeocoderMain Thread already running. Cannot start another instance.");
		}
	}

	public static void Stop() {
		if (thisInstance != null) {
			LoggingService.Information("GeocoderMain [Stopping]");
			thisInstance.cancel(true);
			thisInstance = null;
		}
	}

	@Override
	protected String doInBackground(Void... v) {
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(MA, Locale.getDefault()).getFromLocation(lat, lng, 1);
				if (addresses != null && addresses.size() > 0) {
					Address address = addresses.get(0);
					String line = "";
					// Lines are joined with ", ": "1 High St" and "London" give "1 High St,
					// London". A max index of -1 skips the loop, and the empty text falls through
					// to the web service.
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
						line += (i == 0 ? "" : ", ") + address.getAddressLine(i);
					}
					if (!line.equals("")) {
						return line;
					}
				}
			} catch (Exception e) {
				LoggingService.Error("GeocoderMain : " + e);
			}
		}
		String googleMapUrl = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lng + "&sensor=false";
		try {
			// Takes the first result only. An empty results array throws, which is caught, and
			// null is returned.
			return new JSONObject(ANDROID_HTTP_CLIENT.execute(new HttpGet(googleMapUrl), new BasicResponseHandler()))
					.getJSONArray("results").getJSONObject(0).getString("formatted_address");
		} catch (Exception e) {
			LoggingService.Error("GeocoderMain : " + e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String address) {
		// Not reached after cancel, so a stopped lookup never updates the activity.
		MA.locatedAddress(address != null ? address : "Locating .......");
	}

	@Override
	protected void onCancelled() {
		LoggingService.Information("GeocoderMain [Stopped]");
	}
}
