package com.Dravoria.Service;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.Dravoria.Util.HttpManager;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.mapcheck.AddressSearch;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches place suggestions for the typed text into {@link AddressSearch}'s adapter. The two
 * static helpers also serve PlacesTaskBookingone and PlacesTaskBookingtwo.
 */
public class PlacesTask extends AsyncTask<String, Void, JSONArray> {
	private AddressSearch addressSearch;

	public PlacesTask(AddressSearch cxt) {
		addressSearch = cxt;
	}

	@Override
	protected JSONArray doInBackground(String... text) {
		return getPredictions(text[0]);
	}

	@Override
	protected void onPostExecute(JSONArray predictions) {
		fillAdapter(addressSearch.adapter, predictions);
	}

	/**
	 * Asks the place autocomplete service about the text. A failed request or an unreadable reply
	 * gives an empty array.
	 */
	static JSONArray getPredictions(String text) {
		try {
			InputStream in = HttpManager.callService("http://maps.googleapis.com/maps/api/place/autocomplete/json?input="
					+ URLEncoder.encode(text, "UTF-8") + "&sensor=false");
			String reply = in == null ? null : HttpManager.InputStreamToString(in);
			if (reply != null) {
				JSONArray predictions = new JSONObject(reply).optJSONArray("predictions");
				if (predictions != null) {
					return predictions;
				}
			}
		} catch (Exception e) {
			LoggingService.Error("PlacesTask: " + e.toString());
		}
		return new JSONArray();
	}

	/**
	 * Replaces the adapter's items with the descriptions and returns the place ids in the same
	 * order, so a tapped position finds its place id.
	 */
	static ArrayList<String> fillAdapter(ArrayAdapter<String> adapter, JSONArray predictions) {
		ArrayList<String> placeIds = new ArrayList<String>();
		adapter.clear();
		try {
			for (int i = 0; i < predictions.length(); i++) {
				adapter.add(predictions.getJSONObject(i).getString("description"));
				placeIds.add(predictions.getJSONObject(i).optString("place_id"));
			}
		} catch (JSONException e) {
			LoggingService.Error("PlacesTask: invalid " + e.toString());
		}
		// The text view filtered the adapter while the request ran, and items added since stay
		// hidden until a new filter: show them all, as the service has matched them.
		adapter.getFilter().filter(null);
		return placeIds;
	}
}
