/*
 * Performs a registration-code update GET in the background for an SmsReceiver and passes the
 * reply back to it. A static slot allows one run at a time; Start fills it, and Stop, onCancelled
 * and onPostExecute clear it. doInBackground makes the request with fixed timeouts and stores
 * either the body or a failure marker. onPostExecute retries with the URL saved under the
 * "SMSReceiverURLEdit" preference. On any other outcome it clears that preference and calls
 * RegcodeProcess2.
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

import org.apache.http.HttpEntity;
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

public class UpdateRegCodeSMS extends AsyncTask<Void, String, Void> {

    private SmsReceiver sms;
    private String url;
    private String responseString = "";
    private static UpdateRegCodeSMS thisInstance = null;

    private UpdateRegCodeSMS() {

    }

    private UpdateRegCodeSMS(SmsReceiver cxt, String Url) {
        sms = cxt;
        url = Url;
    }


    // This is how to start the thread
    public static void Start(SmsReceiver cxt, String Url) {
        if (thisInstance == null) {
            thisInstance = new UpdateRegCodeSMS(cxt, Url);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                thisInstance.execute();
            }
        } else {
            LoggingService.Warning("UpdateRegCodeSMS Thread already running. Cannot start another instance.");
        }
    }

    // This is how to stop the thread
    public static void Stop() {
        if (thisInstance != null) {
            LoggingService.Information("UpdateRegCodeSMS [Stopping]");
            thisInstance.cancel(true);
            thisInstance = null;
        }
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(Void... params) {

        // No connectivity check is made here. Failures to reach the server come back only as one
        // of the exception markers below.
        HttpClient httpclient = null;
        try {

            HttpGet httpGet = new HttpGet(url);

            //Define and Set request and connect timeouts
            HttpParams httpParameters = new BasicHttpParams();

            // Timeouts are in milliseconds. A connect timeout raises ConnectTimeoutException,
            // while a read timeout is a plain IOException.
            int timeout = 12000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);


            int timeoutSocket = 16000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            httpclient = new DefaultHttpClient(httpParameters);

            // Execute the GET call and obtain the response
            HttpResponse getResponse = httpclient.execute(httpGet);
            StatusLine statusLine = getResponse.getStatusLine();

            // parse only if success
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                HttpEntity getResponseEntity = getResponse.getEntity();
                getResponseEntity.writeTo(ostream);
                ostream.close();

                responseString = ostream.toString();


            } else {
                // A non-200 reply is discarded after its stream is closed. responseString stays
                // empty, and onPostExecute treats that as a finished result.
                getResponse.getEntity().getContent().close();

            }

        } catch (ClientProtocolException e) {
            // The IOException subclasses are caught first so that each gets its own marker.
            responseString = "ClientProtocolException";
            LoggingService.Error("UpdateRegCodeSMS: ClientProtocolException");
        } catch (ConnectTimeoutException e) {
            responseString = "ConnectTimeoutException";
            LoggingService.Error("UpdateRegCodeSMS: ConnectTimeoutException");
        } catch (IOException e) {
            responseString = "IOException";
            LoggingService.Error("UpdateRegCodeSMS: IOException");
        } finally {
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void v) {

        super.onPostExecute(v);
        // The run is over: free the slot so that the retry below and later updates can start.
        thisInstance = null;

        String result = responseString;

        // Preferences are read through the receiver's cxt context.
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(sms.cxt);

        if (result.equals("ClientProtocolException") || result.equals("ConnectTimeoutException") || result.equals("IOException")) {
            // The retry uses whatever URL is saved under "SMSReceiverURLEdit", not the url field
            // of this task.
            Start(sms, settings.getString("SMSReceiverURLEdit", ""));
        } else {

            // The saved URL is cleared for every outcome except a failure marker, so only a failed
            // run can be retried from preferences.
            sms.savePreferences("SMSReceiverURLEdit", "", sms.cxt);
            if (result != null) {
                sms.RegcodeProcess2(result);
            }
        }


    }

    @Override
    protected void onCancelled() {
        LoggingService.Information("UpdateRegCodeSMS [Stopped]");
        thisInstance = null;
    }
}
