/*
 * Refreshes nearby-cab markers on the MainActivity map from a web service and repeats every minute
 * while a location is known. When the first AppVersion row says cars are hidden, Start skips the
 * network and draws with "". Otherwise it runs one task at a time through the static slot, and if
 * a task already holds the slot it resets the map UI instead. onPostExecute redraws through
 * UpdateMarkerNear and may open the booking screen. It then posts a runnable to a static Handler
 * that builds a new URL from the location and the ShowCabSeating preference and calls Stop then
 * Start. A finished task keeps holding the slot until that Stop clears it.
 */
package com.Dravoria.Threads;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.Dravoria.OrmModel.AppVersion;
import com.Dravoria.Util.ConnectionDetector;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.ServiceURLS;
import com.Dravoria.mapcheck.MainActivity;
import com.Dravoria.mapcheck.UpdateMarkerNear;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MapUpdate extends AsyncTask<Void , String, Void> {
	/**
	 * Holds the body, "" after a non-200 status, or a failure marker that onPostExecute maps to an
	 * empty redraw.
	 */
	private String responseString="";
	private String url;
	/**
	 * Not cleared in onPostExecute, so it stays set through the one-minute wait. Any Start in that
	 * window takes the busy branch.
	 */
	private static MapUpdate thisInstance = null;
	private MainActivity MA;
	private MapUpdate() {
	}
	private MapUpdate(MainActivity cxt, String Url) {
		LoggingService.Information("MapUpdate [Starting]");
		MA = cxt;
		url = Url;
	}
	public static void Start(MainActivity cxt, String Url) {
		List<AppVersion> appVersions = AppVersion.listAll(AppVersion.class);
		// With no AppVersion rows the size is 0, so the network path is taken. Only a first row
		// whose isShowcars is false skips the request and schedules no refresh.
		if(appVersions.size()>0 && !appVersions.get(0).isShowcars()){
			UpdateMarkerNear UM = new UpdateMarkerNear(cxt);
			UM.updateMarker("");
		}
		else{
			if (thisInstance == null) {
				thisInstance = new MapUpdate(cxt,Url);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			    else
			    	thisInstance.execute();
			}
			else{
				// When the slot is taken, the UI is reset rather than a new request started:
				// status text set, map cleared, animation stopped, counter hidden and dialog
				// closed.
				cxt.tv1.setText("Auto book journey from menu");
				cxt.map.clear();
				if(cxt.startAnimation!=null && cxt.startAnimation.isRunning()){
					cxt.startAnimation.stop();
				}
				cxt.imgcounter.setVisibility(View.GONE);
				cxt.canceldialog();
				LoggingService.Warning("MapUpdate Thread already running. Cannot start another instance.");
			}
		}
	}
	public static void Stop() {
		if (thisInstance != null) {
			LoggingService.Information("MapUpdate [Stopping]");
			// Removing every pending message here stops the scheduled refresh, so a stopped update
			// does not start again a minute later.
			if (MapUpdateHandler != null) {
				Log.e("Update Stop","Update Stop");
				MapUpdateHandler.removeCallbacksAndMessages(null);
			}
			thisInstance.cancel(true);
			thisInstance = null;
		}
	}
	@Override
	protected void onPreExecute() {
	}
	@Override
	protected Void doInBackground(Void... uri) {
		LoggingService.Information("MapUpdate [Started]");
		Boolean isInternetPresent = false;
		ConnectionDetector cd= new ConnectionDetector(MA);
		isInternetPresent = cd.isConnectingToInternet();
		// Without a connection, no request is made, and onPostExecute shows a toast and draws with
		// an empty result.
		if(!isInternetPresent){
			responseString="Network Error";
			LoggingService.Error( "Booking: Network Error");
		}
		else{ 
			try{
		     HttpGet httpGet = new HttpGet(url);
		     HttpParams httpParameters = new BasicHttpParams();
		     // Set the timeout in milliseconds until a connection is established.
		     // The default value is zero, that means the timeout is not used. 
		     int timeoutConnection = 20000;
		     HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		     // Set the default socket timeout (SO_TIMEOUT) 
		     // in milliseconds which is the timeout for waiting for data.
		     int timeoutSocket = 30000;
		     HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		     HttpClient httpclient = new DefaultHttpClient(httpParameters);
		     HttpResponse response;
		         response = httpclient.execute(httpGet);
		         StatusLine statusLine = response.getStatusLine();
		         if(statusLine.getStatusCode() == HttpStatus.SC_OK){
		             ByteArrayOutputStream out = new ByteArrayOutputStream();
		             response.getEntity().writeTo(out);
		             out.close();
		             responseString = out.toString();
		         } else{
		             //Closes the connection.
		             response.getEntity().getContent().close();
		         }
		         // Reached only when execute and the body read finish without an exception.
		         httpclient.getConnectionManager().shutdown();
		 } catch (ClientProtocolException e) {
			 responseString="ClientProtocolException";
			 LoggingService.Error( "MapUpdate: ClientProtocolException");
			 LoggingService.Error( "MapUpdate: ClientProtocolException: " + e.toString());
		 }catch (ConnectTimeoutException e) {
				responseString="ConnectTimeoutException";
				LoggingService.Error( "MapUpdate: ConnectTimeoutException");
				LoggingService.Error( "MapUpdate: ConnectTimeoutException: " + e.toString());
		 } catch (IOException e) {
			 responseString="IOException";
			 LoggingService.Error( "MapUpdate: IOException");
			 LoggingService.Error( "MapUpdate: IOException: " + e.toString());
		 }
		}
		return null;
	}
	@Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        String result = responseString;
    	// All three exception markers redraw with "" and then still schedule the next refresh
    	// below.
    	if(result.equals("ClientProtocolException") || result.equals("ConnectTimeoutException") || result.equals("IOException")){
			UpdateMarkerNear UM = new UpdateMarkerNear(MA);
			UM.updateMarker("");
		}else if(result.equals("Network Error")){
			Toast.makeText(MA,"Network Error", Toast.LENGTH_LONG).show();
			UpdateMarkerNear UM = new UpdateMarkerNear(MA);
			UM.updateMarker("");
		}else{
			// Any non-marker result, including "" from a non-200 reply, is drawn as is.
			UpdateMarkerNear UM = new UpdateMarkerNear(MA);
			UM.updateMarker(result);
			// The company service answered with no cab near the pickup: offer a booking anyway.
			if(result.equals("")){
				// An empty body from a non-200 status also reaches this call.
				MA.StartBookingScreen();
			}
		}
    	// Schedule the next map refresh in one minute
    	MapUpdateHandler = new Handler();
    	// onPostExecute runs on the main thread, so the Handler binds to the main looper. Each run
    	// replaces the static Handler and Runnable, and Stop clears only the latest handler's
    	// queue.
    	MapUpdaterunnable = new Runnable() {
			
			@Override
			public void run() {
				// Without a location the runnable does nothing, and no further refresh is
				// scheduled until Start is called again.
				if(MA.location!=null){
					String URLCheck="";
					// An empty ShowCabSeating sends Seating=Any. Any other value is URL-encoded,
					// so a value with a space such as "4 seats" becomes "4+seats".
					if(MA.sharedPreferences.getString("ShowCabSeating", "").equals("")){
						URLCheck = ServiceURLS.geMapUpdateNearSeatingURL()+MA.location.getLatitude()+","+ MA.location.getLongitude()+"&Seating="+"Any";
						// Stop must come first because the finished task still holds thisInstance.
						// Without it, Start would take the busy branch and reset the map.
						Stop();
						Start(MA,URLCheck);
					}
					else{
						try {
							URLCheck = ServiceURLS.geMapUpdateNearSeatingURL()+MA.location.getLatitude()+","
									+ MA.location.getLongitude()+"&Seating="+URLEncoder.encode(MA.sharedPreferences.getString("ShowCabSeating",""), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Stop();
						Start(MA,URLCheck);
					}
				}
			}
		};
		MapUpdateHandler.postDelayed(MapUpdaterunnable, 60000);
    }
    /**
     * Static so that the static Stop can cancel a refresh that a task scheduled in onPostExecute.
     */
    private static Handler MapUpdateHandler;
	private static Runnable MapUpdaterunnable;
    @Override
    protected void onCancelled() {
    	// A cancelled task never reaches onPostExecute, so it schedules no further refresh.
    	super.onCancelled();
        LoggingService.Information("MapUpdate [Stopped]");
        // After Stop and a new Start, the slot may already hold a newer task, so only this task's
        // own entry is cleared.
        if (thisInstance == this)
            thisInstance = null;
    }
	

}
