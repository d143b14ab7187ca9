/*
 * Runs one login GET request off the main thread for a CheckloggedInPrefrences screen and hands
 * the reply back to it. The static Start and Stop keep at most one task in thisInstance, and Start
 * only logs a warning while that slot is taken. doInBackground checks connectivity, fetches the
 * URL, and leaves either the body or a failure marker in responseString. onPostExecute then either
 * starts again with the URL saved under getLoginURLEdit, or blanks that preference and passes the
 * body to LoginProcessComplete.
 */
package com.Dravoria.Threads;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.Dravoria.Util.ConnectionDetector;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.mapcheck.CheckloggedInPrefrences;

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

public class LoginCallPrefrences extends AsyncTask<Void , String, Void> {
	/**
	 * Holds the fetched body or one of the markers "Network Error", "ClientProtocolException",
	 * "ConnectTimeoutException" or "IOException". It stays "" when the server answers with a
	 * status other than 200, and onPostExecute then passes that "" on as a normal result.
	 */
	private String responseString="";
	private String url;
	private CheckloggedInPrefrences checkloggedinprefrences;
	/**
	 * Non-null from the moment Start creates a task until Stop, onPostExecute or onCancelled
	 * clears it. It is the only guard against two login requests running at once.
	 */
	private static LoginCallPrefrences thisInstance = null;
	private LoginCallPrefrences() {
	}
	private LoginCallPrefrences(CheckloggedInPrefrences cxt, String Url) {
		checkloggedinprefrences = cxt;
		url = Url;
	}
	/**
	 * While thisInstance is set, this only logs a warning. Stop, onCancelled and the end of a run
	 * clear it.
	 */
	public static void Start(CheckloggedInPrefrences cxt, String Url) {
		if (thisInstance == null) {
			thisInstance = new LoginCallPrefrences(cxt,Url);
			// From Honeycomb on, plain execute() runs all AsyncTasks one at a time on a serial
			// executor, so the thread pool lets this request run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    else
		    	thisInstance.execute();
		}
		else{
			LoggingService.Warning("LoginCallPrefrences Thread already running. Cannot start another instance.");
		}
	}
	/**
	 * cancel(true) may interrupt the request thread, and AsyncTask then calls onCancelled instead
	 * of onPostExecute, so no retry follows a stop. Clearing the slot here lets an immediate Start
	 * go ahead without waiting for onCancelled.
	 */
	public static void Stop() {
		if (thisInstance != null) {
			LoggingService.Information("LoginCallPrefrences [Stopping]");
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
		// ConnectionDetector takes the screen as its context. When it reports no connection, no
		// request is made and the "Network Error" marker drives the retry in onPostExecute.
		ConnectionDetector cd= new ConnectionDetector(checkloggedinprefrences);
		isInternetPresent = cd.isConnectingToInternet();
		if(!isInternetPresent){
			responseString="Network Error";
			LoggingService.Error("Booking: Network Error");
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
		         // Only a 200 status reads the body. For example, a 500 reply closes the content
		         // stream and leaves responseString at "", which onPostExecute hands to
		         // LoginProcessComplete as an empty result.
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
			 LoggingService.Error("LoginCallPrefrences: ClientProtocolException");
			 LoggingService.Error("LoginCallPrefrences: ClientProtocolException: " + e.toString());
		 }catch (ConnectTimeoutException e) {
				responseString="ConnectTimeoutException";
				 LoggingService.Error("LoginCallPrefrences: ConnectTimeoutException");
				 LoggingService.Error("LoginCallPrefrences: ConnectTimeoutException: " + e.toString());
		 } catch (IOException e) {
			 responseString="IOException";
			 LoggingService.Error("LoginCallPrefrences: IOException");
			 LoggingService.Error("LoginCallPrefrences: IOException: " + e.toString());
		 } finally {
			 // httpclient is null only if the failure happened before the client was built.
			 // Otherwise its connections are shut down on success and on each caught exception
			 // alike.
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
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(checkloggedinprefrences);
    	// Any of the three exception markers starts a new task at once, with no delay or limit.
    	// The new task reads its URL from the getLoginURLEdit preference rather than reusing url,
    	// and it can start only because the slot was cleared above.
    	if(result.equals("ClientProtocolException") || result.equals("ConnectTimeoutException") || result.equals("IOException")){
			Start(checkloggedinprefrences,sharedPreferences.getString("getLoginURLEdit",""));
		}else if(result.equals("Network Error")){
			// A missing connection shows a toast and then retries through the same path as the
			// exception markers.
			Toast.makeText(checkloggedinprefrences,"Network Error", Toast.LENGTH_LONG).show();
			Start(checkloggedinprefrences,sharedPreferences.getString("getLoginURLEdit",""));
		}else if(result!=null){
			// The stored login URL is blanked before the callback, so once a non-failure result
			// arrives the preference no longer holds it.
			checkloggedinprefrences.savePreferences("getLoginURLEdit","");
			checkloggedinprefrences.LoginProcessComplete(result);
		}
    }

    
    @Override
    protected void onCancelled() {
        LoggingService.Information("LoginCallPrefrences [Stopped]");
        // After Stop a new task may already hold the slot: only this task's own is cleared.
        if (thisInstance == this)
            thisInstance = null;
    }
	

}
