/*
 * Start fills the static slot and runs the task, and a second Start while it is held only logs.
 * doInBackground checks connectivity, then POSTs the JSON and collects the reply into
 * responseString. Failures are represented by the marker strings "Network Error" and
 * "IOException". onPostExecute branches on those markers on the UI thread, then frees the slot.
 * Stop and onCancelled clear the slot too.
 */
package com.Dravoria.Threads;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.Dravoria.Util.ConnectionDetector;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.ServiceURLS;
import com.Dravoria.mapcheck.CabTrackFinal;
import com.Dravoria.mapcheck.Screenbookingtwo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the booking JSON built by Screenbookingtwo.SetDetails, stores the reply as JobNumber and
 * opens the tracking screen. A network error starts the same booking again. At most one instance
 * runs, held in thisInstance.
 */
public class BookingWithPaymentMode extends AsyncTask<Void, String, Void> {
	private Screenbookingtwo screenbookingtwo;
	private static BookingWithPaymentMode thisInstance = null;
	/**
	 * Reply lines are appended without separators, so "12" and "34" give "1234". On failure, it
	 * holds one of the two markers instead.
	 */
	private String responseString = "";
	private String json;

	private BookingWithPaymentMode(Screenbookingtwo cxt, String Json) {
		screenbookingtwo = cxt;
		json = Json;
	}

	public static void Start(Screenbookingtwo cxt, String Json) {
		if (thisInstance == null) {
			thisInstance = new BookingWithPaymentMode(cxt, Json);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				thisInstance.execute();
		} else {
			LoggingService.Warning("BookingWithPaymentMode Thread already running. Cannot start another instance.");
		}
	}

	public static void Stop() {
		if (thisInstance != null) {
			LoggingService.Information("BookingWithPaymentMode [Stopping]");
			// The slot is emptied at once, so a new Start can run while the cancelled request
			// still finishes.
			thisInstance.cancel(true);
			thisInstance = null;
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// No connection means no request is opened at all.
		if (!new ConnectionDetector(screenbookingtwo).isConnectingToInternet()) {
			responseString = "Network Error";
			LoggingService.Error("BookingWithPaymentMode: Network Error");
			return null;
		}
		try {
			HttpURLConnection mConnection = (HttpURLConnection) new URL(ServiceURLS.getBookingURL()).openConnection();
			// 12 s to connect, 16 s to read; either timeout throws an IOException and sets the
			// marker.
			mConnection.setConnectTimeout(12000);
			mConnection.setReadTimeout(16000);
			mConnection.setRequestMethod("POST");
			mConnection.setDoOutput(true);
			mConnection.setRequestProperty("Content-Type", "application/json");
			mConnection.setRequestProperty("Accept", "application/json");
			OutputStreamWriter wr = new OutputStreamWriter(mConnection.getOutputStream(), "UTF-8");
			wr.write(json);
			wr.flush();
			// Closing the body before reading sends the complete request.
			wr.close();
			// HttpURLConnection throws an IOException here for 4xx and 5xx statuses, so a server
			// error also becomes the "IOException" marker.
			BufferedReader reader = new BufferedReader(new InputStreamReader(mConnection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				responseString += line;
			}
			reader.close();
		} catch (IOException e) {
			responseString = "IOException";
			LoggingService.Error("BookingWithPaymentMode: IOException: " + e.toString());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		super.onPostExecute(v);
		// On an error, Start only logs a warning, as this task still holds thisInstance: no retry
		// loop while the server is down. The end frees the slot for the next confirm.
		if (responseString.equals("IOException")) {
			Start(screenbookingtwo, json);
		} else if (responseString.equals("Network Error")) {
			Toast.makeText(screenbookingtwo, "Network Error", Toast.LENGTH_LONG).show();
			Start(screenbookingtwo, json);
		} else {
			// Any reply that is not a marker is stored unchanged as the job number.
			screenbookingtwo.savePreferences("JobNumber", responseString);
			screenbookingtwo.canceldialog();
			Intent intent = new Intent(screenbookingtwo.getApplicationContext(), CabTrackFinal.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXIT", true);
			screenbookingtwo.startActivity(intent);
		}
		// Cleared only if the slot still holds this task, since Stop followed by a new Start may
		// have filled it.
		if (thisInstance == this)
			thisInstance = null;
	}

	@Override
	protected void onCancelled() {
		LoggingService.Information("BookingWithPaymentMode [Stopped]");
		if (thisInstance == this)
			thisInstance = null;
	}
}
