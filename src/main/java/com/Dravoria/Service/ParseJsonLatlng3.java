package com.Dravoria.Service;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.Dravoria.Threads.CalculateFare;
import com.Dravoria.Util.HttpManager;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.mapcheck.Screenbookingone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geocodes the drop-off address for {@link Screenbookingone}, stores its coordinates, postal code,
 * street and town, then starts CalculateFare. ParseJsonLatlng2 starts it once the pickup is
 * stored. At most one instance runs, held in thisInstance.
 */
public class ParseJsonLatlng3 extends AsyncTask<Void, Void, String> {
	private Screenbookingone screenbookingone;
	private static ParseJsonLatlng3 thisInstance = null;
	private String url;

	private ParseJsonLatlng3(Screenbookingone cxt, String Url) {
		screenbookingone = cxt;
		url = Url;
	}

	public static void Start(Screenbookingone cxt, String Url) {
		if (thisInstance == null) {
			thisInstance = new ParseJsonLatlng3(cxt, Url);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				thisInstance.execute();
		} else {
			LoggingService.Warning("ParseJsonLatlng3 Thread already running. Cannot start another instance.");
		}
	}

	public static void Stop() {
		if (thisInstance != null) {
			LoggingService.Information("ParseJsonLatlng3 [Stopping]");
			thisInstance.cancel(true);
			thisInstance = null;
		}
	}

	/**
	 * Returns "Network Error" when there is no connection or no reply. Otherwise the drop-off
	 * values are stored; as in ParseJsonLatlng2, an unreadable reply stores the point 0,0.
	 */
	@Override
	protected String doInBackground(Void... params) {
		String reply = HttpManager.callServiceOrMarker(screenbookingone, url, "ParseJsonLatlng3");
		if (reply.equals("Network Error") || reply.equals("IOException")) {
			return "Network Error";
		}
		double lat = 0, lng = 0;
		String postalCode = "", street = "", town = "";
		try {
			JSONObject result = new JSONObject(reply).getJSONArray("results").getJSONObject(0);
			JSONArray components = result.getJSONArray("address_components");
			for (int i = 0; i < components.length(); i++) {
				// Only components typed with exactly that one entry match, as in ParseJsonLatlng2.
				String types = components.getJSONObject(i).optString("types");
				String name = components.getJSONObject(i).optString("long_name");
				if (types.equals("[\"postal_code\"]")) {
					postalCode = name;
				} else if (types.equals("[\"route\"]")) {
					street = name;
				} else if (types.equals("[\"postal_town\"]")) {
					town = name;
				}
			}
			JSONObject loc = result.getJSONObject("geometry").getJSONObject("location");
			lat = loc.getDouble("lat");
			lng = loc.getDouble("lng");
		} catch (JSONException e) {
			LoggingService.Error("ParseJsonLatlng3: invalid " + e.toString());
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(screenbookingone).edit();
		editor.putString("dropoffLatitude", Double.toString(lat));
		editor.putString("dropoffLongitude", Double.toString(lng));
		editor.putString("dropoffPostalCode", postalCode);
		editor.putString("DropOfStreet", street);
		editor.putString("DropOfTown", town);
		editor.commit();
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		// Cleared here so the next booking can start a new lookup.
		if (thisInstance == this)
			thisInstance = null;
		if (result.equals("Network Error")) {
			Toast.makeText(screenbookingone, "Network Error", Toast.LENGTH_LONG).show();
			screenbookingone.canceldialog();
		} else {
			CalculateFare.Start(screenbookingone, PreferenceManager.getDefaultSharedPreferences(screenbookingone)
					.getString("TelephoneNumber", ""));
		}
	}

	@Override
	protected void onCancelled() {
		LoggingService.Information("ParseJsonLatlng3 [Stopped]");
		if (thisInstance == this)
			thisInstance = null;
	}
}
