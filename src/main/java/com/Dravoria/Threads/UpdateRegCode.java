/*
 * Sends a registration-code update as an HTTP GET in the background and passes the reply to a
 * RegCode screen. A static slot lets only one task run at a time; Start fills it, and Stop,
 * onCancelled and onPostExecute clear it. doInBackground checks connectivity first, then fetches
 * the URL with fixed timeouts and leaves either the body or a marker string in responseString.
 * onPostExecute retries on a marker by rebuilding the URL from saved preferences. On any other
 * result it clears the pending-code preference and hands the result to RegCode.
 */
package com.Dravoria.Threads;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.Dravoria.Util.ConnectionDetector;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.ServiceURLS;
import com.Dravoria.mapcheck.RegCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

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

public class UpdateRegCode extends AsyncTask<Void, String, Void> {

    private RegCode regcode;
    private String url;
    /**
     * Holds the body of a 200 reply or one of the markers "Network Error",
     * "ClientProtocolException", "ConnectTimeoutException" or "IOException". Any other status
     * leaves it empty.
     */
    private String responseString = "";
    private static UpdateRegCode thisInstance = null;

    private UpdateRegCode() {

    }

    private UpdateRegCode(RegCode cxt, String Url) {
        regcode = cxt;
        url = Url;
    }


    // This is how to start the thread
    public static void Start(RegCode cxt, String Url) {
        if (thisInstance == null) {
            thisInstance = new UpdateRegCode(cxt, Url);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                thisInstance.execute();
            }
        } else {
            LoggingService.Warning("UpdateRegCode Thread already running. Cannot start another instance.");
        }
    }

    // This is how to stop the thread
    public static void Stop() {
        if (thisInstance != null) {
            LoggingService.Information("UpdateRegCode [Stopping]");
            thisInstance.cancel(true);
            thisInstance = null;
        }
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(Void... params) {
        Boolean isInternetPresent = false;

        ConnectionDetector cd = new ConnectionDetector(regcode);

        isInternetPresent = cd.isConnectingToInternet();
        // Without a connection no request is made. The marker makes onPostExecute show a toast and
        // start again.
        if (!isInternetPresent) {
            responseString = "Network Error";
            LoggingService.Error("Booking: Network Error");
        } else {

            HttpClient httpclient = null;
            try {

                HttpGet httpGet = new HttpGet(url);

                //Define and Set request and connect timeouts
                HttpParams httpParameters = new BasicHttpParams();

                // Both timeouts are in milliseconds: 12 s to establish the connection and 16 s of
                // silence while reading. A read timeout is a plain IOException, so it ends up
                // under the "IOException" marker, not the connect-timeout one.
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
                    // For a non-200 reply the content is closed to release the connection. The
                    // empty responseString is later treated as a completed result.
                    getResponse.getEntity().getContent().close();

                }

            } catch (ClientProtocolException e) {
                // ClientProtocolException and ConnectTimeoutException both extend IOException.
                // Their handlers must come before the IOException one, or they would never be
                // reached.
                responseString = "ClientProtocolException";
                LoggingService.Error("UpdateRegCode: ClientProtocolException");
                LoggingService.Error("UpdateRegCode: ClientProtocolException: " + e.toString());
            } catch (ConnectTimeoutException e) {

                responseString = "ConnectTimeoutException";
                LoggingService.Error("UpdateRegCode: ConnectTimeoutException");
                LoggingService.Error("UpdateRegCode: ConnectTimeoutException: " + e.toString());
            } catch (IOException e) {
                responseString = "IOException";
                LoggingService.Error("UpdateRegCode: IOException");
                LoggingService.Error("UpdateRegCode: IOException: " + e.toString());
            } finally {
                if (httpclient != null)
                    httpclient.getConnectionManager().shutdown();
            }
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void v) {

        super.onPostExecute(v);
        // The run is over: free the slot so that the retry below and later updates can start.
        thisInstance = null;

        String result = responseString;

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(regcode);

        if (result.equals("ClientProtocolException") || result.equals("ConnectTimeoutException") || result.equals("IOException")) {

            // The retry builds its URL from preferences instead of reusing url. Telephone number,
            // password and pending code are joined with ^ and encoded as one value, so "123", "pw"
            // and "AB" give "123%5Epw%5EAB", which is appended to the update URL.
            Start(regcode, ServiceURLS.getUpdateRegCodeURL() + URLEncoder.encode(settings.getString("TelephoneNumber", "") + "^" + settings.getString("Password", "") + "^" + settings.getString("RegcodeEidt", "")));

        } else {
            if (result.equals("Network Error")) {
                Toast.makeText(regcode, "Network Error",
                        Toast.LENGTH_LONG).show();
                Start(regcode, ServiceURLS.getUpdateRegCodeURL() + URLEncoder.encode(settings.getString("TelephoneNumber", "") + "^" + settings.getString("Password", "") + "^" + settings.getString("RegcodeEidt", "")));
            } else {
                if (result != null) {
                    // Any other reply counts as done, including the empty one from a non-200
                    // status. The pending-code preference is cleared before RegCode receives the
                    // text.
                    regcode.savePreferences("RegcodeEidt", "");
                    regcode.RegcodeProcessComplete(result);
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        LoggingService.Information("UpdateRegCode [Stopped]");
        // Cancelling also frees the slot so that a later Start can run.
        thisInstance = null;
    }
}
