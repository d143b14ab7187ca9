/*
 * Downloads the list of cabs with one GET per task and passes it to CabsCompare.GetAllcabs. The
 * static thisInstance slot allows one running task: Start fills it, and onPostExecute, Stop and
 * onCancelled empty it. A request failure gives GetAllcabs an empty string. A missing connection
 * shows a Toast and starts a new task against ServiceURLS.getallcabsURL().
 */
package com.Dravoria.Threads;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.Dravoria.Util.ConnectionDetector;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.ServiceURLS;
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

public class DirectBookingCabService extends AsyncTask<Void, String, Void> {
    private CabsCompare cabscompare;
    private static DirectBookingCabService thisInstance = null;
    /**
     * Reply body or marker. It stays "" when the status is not 200.
     */
    private String responseString = "";
    private String url;

    private DirectBookingCabService() {
    }

    private DirectBookingCabService(CabsCompare cxt, String Url) {
        this.cabscompare = cxt;
        this.url = Url;
    }

    /**
     * Refuses a second task while the slot is held. From Honeycomb on the task runs on the thread
     * pool executor.
     */
    public static void Start(CabsCompare cxt, String Url) {
        if (DirectBookingCabService.thisInstance == null) {
            DirectBookingCabService.thisInstance = new DirectBookingCabService(
                    cxt, Url);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                DirectBookingCabService.thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                DirectBookingCabService.thisInstance.execute();
            }
        } else {
            LoggingService.Warning("DirectBookingCabService Thread already running. Cannot start another instance.");
        }
    }

    /**
     * Clears the slot right after cancelling, so a new Start can run at once.
     */
    public static void Stop() {
        if (DirectBookingCabService.thisInstance != null) {
            LoggingService.Information("DirectBookingCabService [Stopping]");
            DirectBookingCabService.thisInstance.cancel(true);
            DirectBookingCabService.thisInstance = null;
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... uri) {
        Boolean isInternetPresent = false;
        ConnectionDetector cd = new ConnectionDetector(cabscompare);
        isInternetPresent = cd.isConnectingToInternet();
        // Connectivity is checked once per task. With no connection, only the marker is set.
        if (!isInternetPresent) {
            responseString = "Network Error";
            LoggingService.Error("Booking: Network Error");
        } else {

            try {
                HttpGet httpGet = new HttpGet(url);
                HttpParams httpParameters = new BasicHttpParams();
                // Timeouts are in milliseconds: 10 s to connect and 14 s waiting for data.
                int timeoutConnection = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 14000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpResponse response = httpclient.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // On any other status the body is closed unread and "" reaches GetAllcabs through
                // the last branch of onPostExecute.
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
                LoggingService.Error("DirectBookingCabService: ClientProtocolException");
                LoggingService.Error("DirectBookingCabService: ClientProtocolException: " + e.toString());
            } catch (ConnectTimeoutException e) {
                responseString = "ConnectTimeoutException";
                LoggingService.Error("DirectBookingCabService: ConnectTimeoutException");
                LoggingService.Error("DirectBookingCabService: ConnectTimeoutException: " + e.toString());
            } catch (IOException e) {
                responseString = "IOException";
                LoggingService.Error("DirectBookingCabService: IOException");
                LoggingService.Error("DirectBookingCabService: IOException: " + e.toString());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void mVoid) {
        super.onPostExecute(mVoid);
        // The finished task frees its slot first, so the retry below and later Starts run.
        DirectBookingCabService.thisInstance = null;
        String result = responseString;
        // A request failure passes "", the same input GetAllcabs gets from a non-200 reply.
        if (result.equals("ClientProtocolException")
                || result.equals("ConnectTimeoutException")
                || result.equals("IOException")) {
            cabscompare.GetAllcabs("");
        } else if (result.equals("Network Error")) {
            Toast.makeText(cabscompare, "Network Error", Toast.LENGTH_LONG)
                    .show();
            // The retry uses the fixed all-cabs URL from ServiceURLS, not this task's url field.
            DirectBookingCabService.Start(cabscompare,
                    ServiceURLS.getallcabsURL());
        } else if (result != null) {
            // Parsing Cabs here
            cabscompare.GetAllcabs(result);
        }
    }

    @Override
    protected void onCancelled() {
        LoggingService.Information("DirectBookingCabService [Stopped]");
        // Clears the slot without checking which task holds it.
        DirectBookingCabService.thisInstance = null;
    }
}
