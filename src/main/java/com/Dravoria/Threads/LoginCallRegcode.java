/*
 * Sends one login GET request for a RegCode screen on a background thread and passes the reply to
 * RegCode.checkLogin. Start and Stop guard a single static slot, so only one request exists at a
 * time. The background step checks connectivity, then fetches the URL with a 12 s connect timeout
 * and a 16 s read timeout, keeping the body or a failure marker. On the main thread, failures
 * start a fresh request from the urlLoginEdit preference, while any other result blanks that
 * preference and goes to checkLogin.
 */
package com.Dravoria.Threads;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.Dravoria.Util.ConnectionDetector;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.mapcheck.RegCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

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

public class LoginCallRegcode extends AsyncTask<Void , String, Void> {
	/**
	 * Ends as the body, as "" after a non-200 status, or as one of four failure markers that
	 * onPostExecute matches by exact text.
	 */
	private String responseString="";
	private String url;
	private RegCode regcode;
	/**
	 * Shared by Start, Stop, onPostExecute and onCancelled. While it is set, Start only logs a
	 * warning.
	 */
	private static LoginCallRegcode thisInstance = null;
	private LoginCallRegcode() {
	}
	private LoginCallRegcode(RegCode cxt, String Url) {
		regcode = cxt;
		url = Url;
	}
	/**
	 * While thisInstance is set, this only logs a warning. Stop, onCancelled and the end of a run
	 * clear it.
	 */
	public static void Start(RegCode cxt, String Url) {
		if (thisInstance == null) {
			thisInstance = new LoginCallRegcode(cxt,Url);
			// Before Honeycomb, execute() already ran tasks in parallel. From Honeycomb on, it
			// serialises them, so the pool executor is requested explicitly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    else
		    	thisInstance.execute();
		}
		else{
			LoggingService.Warning( "LoginCallRegcode Thread already running. Cannot start another instance.");
		}
	}
	/**
	 * Cancelling skips onPostExecute, so a stopped request never triggers the retry or checkLogin.
	 */
	public static void Stop() {
		if (thisInstance != null) {
			LoggingService.Information("LoginCallRegcode [Stopping]");
			thisInstance.cancel(true);
			thisInstance = null;
		}
	}
	@Override
	protected void onPreExecute() {
	}
	@Override
	protected Void doInBackground(Void... uri) {
		Boolean isInternetPresent = false;
		// The RegCode screen doubles as the context for the connectivity check.
		ConnectionDetector cd= new ConnectionDetector(regcode);
		isInternetPresent = cd.isConnectingToInternet();
		if(!isInternetPresent){
			responseString="Network Error";
			LoggingService.Error( "Booking: Network Error");
		}
		else{ 
			HttpClient httpclient = null;
			try{
		     HttpGet httpGet = new HttpGet(url);
		     HttpParams httpParameters = new BasicHttpParams();
		     // Set the timeout in milliseconds until a connection is established.
		     // The default value is zero, that means the timeout is not used. 
		     int timeoutConnection = 12000;
		     HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		     // Set the default socket timeout (SO_TIMEOUT) 
		     // in milliseconds which is the timeout for waiting for data.
		     int timeoutSocket = 16000;
		     HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		     httpclient = new DefaultHttpClient(httpParameters);
		     HttpResponse response;
		         response = httpclient.execute(httpGet);
		         StatusLine statusLine = response.getStatusLine();
		         // Any status other than 200 just closes the content stream and leaves
		         // responseString unchanged.
		         if(statusLine.getStatusCode() == HttpStatus.SC_OK){
		             ByteArrayOutputStream out = new ByteArrayOutputStream();
		             response.getEntity().writeTo(out);
		             out.close();
		             responseString = out.toString();
		         } else{
		             //Closes the connection.
		             response.getEntity().getContent().close();
		         }
		 } catch (ClientProtocolException e) {
			 responseString="ClientProtocolException";
			 LoggingService.Error( "LoginCallRegcode: ClientProtocolException");
			 LoggingService.Error( "LoginCallRegcode: ClientProtocolException: " + e.toString());
		 }catch (ConnectTimeoutException e) {
				responseString="ConnectTimeoutException";
				 LoggingService.Error( "LoginCallRegcode: ConnectTimeoutException");
				 LoggingService.Error( "LoginCallRegcode: ConnectTimeoutException: " + e.toString());
		 } catch (IOException e) {
			 responseString="IOException";
			 LoggingService.Error( "LoginCallRegcode: IOException");
			 LoggingService.Error( "LoginCallRegcode: IOException: " + e.toString());
		 } finally {
			 // Shuts down the client's connections on both the success and exception paths, unless
			 // the client was never created.
			 if (httpclient != null)
				 httpclient.getConnectionManager().shutdown();
		 }
		}
		return null;
	}
	@Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        // The run is over: free the slot so that the retry below and later logins can start.
        thisInstance = null;
        String result = responseString;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(regcode);
    	// The three exception markers restart at once, with the URL read back from urlLoginEdit
    	// rather than the url field. Start succeeds here only because the slot was cleared first.
    	if(result.equals("ClientProtocolException") || result.equals("ConnectTimeoutException") || result.equals("IOException")){
			Start(regcode,sharedPreferences.getString("urlLoginEdit",""));
		}else if(result.equals("Network Error")){
			// For "Network Error", the user sees a toast before the same immediate retry.
			Toast.makeText(regcode,"Network Error", Toast.LENGTH_LONG).show();
			Start(regcode,sharedPreferences.getString("urlLoginEdit",""));
		}else if(result!=null){
			// For the "" that follows a non-200 reply, this branch also runs, so checkLogin
			// receives an empty string.
			regcode.savePreferences("urlLoginEdit", "");
			regcode.checkLogin(result);
		}
    }

    
    @Override
    protected void onCancelled() {
        LoggingService.Information("LoginCallRegcode [Stopped]");
        // Clears the slot so that Start can run again after a cancelled request.
        thisInstance = null;
    }
	

}
