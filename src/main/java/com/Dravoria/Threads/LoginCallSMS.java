/*
 * Makes one login GET request for an SmsReceiver and hands the reply to its RegcodeProcess3
 * method. A static slot lets only one request exist at a time. Unlike the screen-based variants,
 * it makes no connectivity check and shows no toast, so failures arrive only as exceptions. After
 * the request, onPostExecute reads preferences through sms.cxt. It either retries with the
 * urlLoginEdit URL or blanks that preference and passes the body on.
 */
package com.Dravoria.Threads;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.Dravoria.Util.LoggingService;
import com.Dravoria.mapcheck.SmsReceiver;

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

public class LoginCallSMS extends AsyncTask<Void , String, Void> {
	/**
	 * Ends as the body, as "" when the status is not 200, or as the name of the caught exception
	 * class.
	 */
	private String responseString="";
	private String url;
	private SmsReceiver sms;
	/**
	 * Non-null while a request is pending or running. Start refuses to create a second task while
	 * it is set.
	 */
	private static LoginCallSMS thisInstance = null;
	private LoginCallSMS() {
	}
	private LoginCallSMS(SmsReceiver cxt, String Url) {
		sms = cxt;
		url = Url;
	}
	/**
	 * While thisInstance is set, this only logs a warning. Stop, onCancelled and the end of a run
	 * clear it.
	 */
	public static void Start(SmsReceiver cxt, String Url) {
		if (thisInstance == null) {
			thisInstance = new LoginCallSMS(cxt,Url);
			// The pool executor keeps this request from queuing behind other AsyncTasks on the
			// serial executor used from Honeycomb on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    else
		    	thisInstance.execute();
		}
		else{
			LoggingService.Warning( "LoginCallSMS Thread already running. Cannot start another instance.");
		}
	}
	/**
	 * Cancelling means onPostExecute does not run, so no retry and no RegcodeProcess3 call follow.
	 */
	public static void Stop() {
		if (thisInstance != null) {
			LoggingService.Information( "LoginCallSMS [Stopping]");
			thisInstance.cancel(true);
			thisInstance = null;
		}
	}
	@Override
	protected void onPreExecute() {
	}
	@Override
	protected Void doInBackground(Void... uri) {
		// No connectivity check is made here, so an offline device surfaces as an IOException and
		// takes the retry path.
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
		         // With a non-200 status, the stream is closed and responseString stays "", which
		         // onPostExecute then forwards to RegcodeProcess3.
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
			 LoggingService.Error( "LoginCallSMS: ClientProtocolException");
			 LoggingService.Error( "LoginCallSMS: ClientProtocolException: " + e.toString());
		 }catch (ConnectTimeoutException e) {
				responseString="ConnectTimeoutException";
				 LoggingService.Error( "LoginCallSMS: ConnectTimeoutException");
				 LoggingService.Error( "LoginCallSMS: ConnectTimeoutException: " + e.toString());
		 } catch (IOException e) {
			 responseString="IOException";
			 LoggingService.Error( "LoginCallSMS: IOException");
			 LoggingService.Error( "LoginCallSMS: IOException: " + e.toString());
		 } finally {
			 // Frees the client's connections after success or any caught exception, except when
			 // the failure came before the client existed.
			 if (httpclient != null)
				 httpclient.getConnectionManager().shutdown();
		 }
		return null;
	}
	@Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        // The run is over: free the slot so that the retry below and later logins can start.
        thisInstance = null;
        String result = responseString;
        // SmsReceiver supplies its context through the cxt field for both preference reads and
        // writes.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sms.cxt);
    	// Exception markers start a new request immediately, using the URL stored under
    	// urlLoginEdit rather than the url field, with no delay or retry limit.
    	if(result.equals("ClientProtocolException") || result.equals("ConnectTimeoutException") || result.equals("IOException")){
			Start(sms,sharedPreferences.getString("urlLoginEdit",""));
		}else if(result!=null){
			// savePreferences receives the context explicitly before the result, or "", is passed
			// to RegcodeProcess3.
			sms.savePreferences("urlLoginEdit", "", sms.cxt);
			sms.RegcodeProcess3(result);
		}
    }
    
    @Override
    protected void onCancelled() {
        LoggingService.Information("LoginCallSMS [Stopped]");
        // Clears the slot so that a later Start is accepted after a cancelled request.
        thisInstance = null;
    }
	

}
