/*
 * Fetches a fare from a given URL with one GET per task and shows the outcome through a
 * CabsCompare dialog. Start runs a task only while the static thisInstance slot is empty.
 * onPostExecute empties the slot first and then takes one of three paths: it shows the reply,
 * shows "As Directed" after a request failure, or retries through Start when there is no
 * connection. A retry uses the URL saved under "CalculateFareURL", and the two branches that do
 * not retry clear that saved value.
 */
package com.Dravoria.Threads;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.Dravoria.Util.ConnectionDetector;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.mapcheck.CabsCompare;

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

public class CalculateFareDirect extends AsyncTask<Void, String, Void> {
    private CabsCompare cabscompare;
    private static CalculateFareDirect thisInstance = null;
    /**
     * Reply body or marker. It stays "" when the server answers with a status other than 200.
     */
    private String responseString = "";
    /**
     * URL requested by the GET, set through Start.
     */
    private String url;

    private CalculateFareDirect() {
    }

    private CalculateFareDirect(CabsCompare cxt, String Url) {
        this.cabscompare = cxt;
        this.url = Url;
    }

    /**
     * One task at a time. A Start made while the slot is held only logs a warning.
     */
    public static void Start(CabsCompare cxt, String Url) {
        if (CalculateFareDirect.thisInstance == null) {
            CalculateFareDirect.thisInstance = new CalculateFareDirect(cxt, Url);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                CalculateFareDirect.thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                CalculateFareDirect.thisInstance.execute();
            }
        } else {
            LoggingService.Warning("CalculateFareDirect Thread already running. Cannot start another instance.");
        }
    }

    /**
     * Clears the slot at once; onCancelled then clears it only if this task still holds it.
     */
    public static void Stop() {
        if (CalculateFareDirect.thisInstance != null) {
            LoggingService.Information("CalculateFareDirect [Stopping]");
            CalculateFareDirect.thisInstance.cancel(true);
            CalculateFareDirect.thisInstance = null;
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... uri) {
        // Connectivity is checked once per task. With no connection, no request is made.
        Boolean isInternetPresent = false;
        ConnectionDetector cd = new ConnectionDetector(cabscompare);
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            responseString = "Network Error";
            LoggingService.Error("Booking: Network Error");
        } else {

            try {
                HttpGet httpGet = new HttpGet(url);
                HttpParams httpParameters = new BasicHttpParams();
                // Timeouts are in milliseconds: 10 s to connect and 14 s of silence while reading.
                int timeoutConnection = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 14000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpResponse response = httpclient.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // On any other status the body is closed unread and responseString stays "", which
                // onPostExecute passes to the dialog as an empty text.
                if (statusCode == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else {
                    response.getEntity().getContent().close();
                }
                // The per-request client is shut down to release its connection.
                httpclient.getConnectionManager().shutdown();
            } catch (ClientProtocolException e) {
                responseString = "ClientProtocolException";
                LoggingService.Error("CalculateFareDirect: ClientProtocolException");
                LoggingService.Error("CalculateFareDirect: ClientProtocolException: " + e.toString());
            } catch (ConnectTimeoutException e) {
                responseString = "ConnectTimeoutException";
                LoggingService.Error("CalculateFareDirect: ConnectTimeoutException");
                LoggingService.Error("CalculateFareDirect: ConnectTimeoutException: " + e.toString());
            } catch (IOException e) {
                responseString = "IOException";
                LoggingService.Error("CalculateFareDirect: IOException");
                LoggingService.Error("CalculateFareDirect: IOException: " + e.toString());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void mVoid) {
        super.onPostExecute(mVoid);
        // The finished task frees its slot first, so the retry below and later Starts run.
        CalculateFareDirect.thisInstance = null;
        String result = responseString;
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(cabscompare);
        // After a request failure the saved URL is cleared and "As Directed" is shown in place of
        // a fare; no retry is made.
        if (result.equals("ClientProtocolException") || result.equals("ConnectTimeoutException") || result.equals("IOException")) {
            cabscompare.savePreferences("CalculateFareURL", "");
            cabscompare.callalertDialogueCustom("As Directed");
        } else if (result.equals("Network Error")) {
            Toast.makeText(cabscompare, "Network Error", Toast.LENGTH_LONG).show();
            // The retry reads its URL back from the "CalculateFareURL" preference, not from this
            // task's url field.
            CalculateFareDirect.Start(cabscompare, mSharedPreferences.getString(
                    "CalculateFareURL", ""));
        } else {
            // On a reply, the saved URL is cleared and the reply text is shown as the fare.
            cabscompare.savePreferences("CalculateFareURL", "");
            if (result != null) {
                cabscompare.callalertDialogueCustom(result);
            } else {
                cabscompare.callalertDialogueCustom("As Directed");
            }
            // Only this branch closes the progress dialog.
            cabscompare.canceldialog();
        }
    }

    @Override
    protected void onCancelled() {
        LoggingService.Information("CalculateFareDirect [Stopped]");
        // The identity check stops a cancelled task from clearing the slot of a task started after
        // Stop.
        if (CalculateFareDirect.thisInstance == this) {
            CalculateFareDirect.thisInstance = null;
        }
    }
}
