package com.Dravoria.Service;

import android.os.AsyncTask;

import com.Dravoria.mapcheck.Screenbookingone;

import org.json.JSONArray;

/**
 * Fetches pickup suggestions into {@link Screenbookingone}'s adapter1, and their place ids, in
 * the same order, into pickupIdList.
 */
public class PlacesTaskBookingone extends AsyncTask<String, Void, JSONArray> {
	private Screenbookingone screenbookingone;

	public PlacesTaskBookingone(Screenbookingone cxt) {
		screenbookingone = cxt;
	}

	@Override
	protected JSONArray doInBackground(String... text) {
		return PlacesTask.getPredictions(text[0]);
	}

	@Override
	protected void onPostExecute(JSONArray predictions) {
		screenbookingone.pickupIdList = PlacesTask.fillAdapter(screenbookingone.adapter1, predictions);
	}
}
