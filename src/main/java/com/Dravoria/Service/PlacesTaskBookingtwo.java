package com.Dravoria.Service;

import android.os.AsyncTask;

import com.Dravoria.mapcheck.Screenbookingone;

import org.json.JSONArray;

/**
 * Fetches drop-off suggestions into {@link Screenbookingone}'s adapter2, and their place ids, in
 * the same order, into dropOffIdList.
 */
public class PlacesTaskBookingtwo extends AsyncTask<String, Void, JSONArray> {
	private Screenbookingone screenbookingone;

	public PlacesTaskBookingtwo(Screenbookingone cxt) {
		screenbookingone = cxt;
	}

	@Override
	protected JSONArray doInBackground(String... text) {
		return PlacesTask.getPredictions(text[0]);
	}

	@Override
	protected void onPostExecute(JSONArray predictions) {
		screenbookingone.dropOffIdList = PlacesTask.fillAdapter(screenbookingone.adapter2, predictions);
	}
}
