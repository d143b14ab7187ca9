/*
 * Polls a tracking URL every ten seconds on a background thread and hands each reply, or a marker
 * string for a failure, to the CabTrackFinal screen. The static thisInstance slot holds at most
 * one running task: Start fills it and runs the task, Stop asks it to cancel, and onCancelled
 * empties it so a later Start can run. doInBackground publishes responseString through
 * publishProgress on every cycle. onProgressUpdate then runs on the UI thread and sorts the value
 * into a finished job, a request failure, a network outage or a position update.
 */
package com.Dravoria.Threads;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.Dravoria.Util.ConnectionDetector;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.ServiceURLS;
import com.Dravoria.mapcheck.CabTrackFinal;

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

public class CabTrackService extends AsyncTask<Void, String, Void> {
    /**
     * Screen used as the Context for the connectivity check and the Toast, and as the receiver of
     * every update.
     */
    private CabTrackFinal CTF;
    /**
     * Holds the task started by Start. Stop does not clear it; it stays set until onCancelled
     * runs, so a Start made before then is refused with a warning.
     */
    private static CabTrackService thisInstance = null;
    /**
     * Last reply or marker. It is not reset between cycles, so a value can carry over into the
     * next publish.
     */
    private String responseString = "";
    private String url;

    private CabTrackService() {
    }

    private CabTrackService(CabTrackFinal cxt, String Url) {
        this.CTF = cxt;
        this.url = Url;
    }

    /**
     * executeOnExecutor with the thread pool keeps this endless loop from occupying the serial
     * executor that execute() uses from Honeycomb on, which would hold up every other AsyncTask
     * queued there.
     */
    public static void Start(CabTrackFinal cxt, String Url) {
        if (CabTrackService.thisInstance == null) {
            CabTrackService.thisInstance = new CabTrackService(cxt, Url);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                thisInstance.execute();
            }
        } else {
            LoggingService.Warning("CabTrackService Thread already running. Cannot start another instance.");
        }
    }

    /**
     * Only requests cancellation with interruption. The slot is cleared later, by onCancelled.
     */
    public static void Stop() {
        if (CabTrackService.thisInstance != null) {
            LoggingService.Information("CabTrackService [Stopping]");
            CabTrackService.thisInstance.cancel(true);
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... uri) {
        // Each pass checks connectivity, makes one request, publishes the result, sleeps 10
        // seconds and then returns if the task was cancelled.
        while (true) {
            try {
                Boolean isInternetPresent = false;
                ConnectionDetector cd = new ConnectionDetector(CTF);
                isInternetPresent = cd.isConnectingToInternet();
                if (!isInternetPresent) {
                    responseString = "Network Error";
                    LoggingService.Error("CabTrackService: Network Error");
                } else {
                    try {
                        HttpGet httpGet = new HttpGet(url);
                        HttpParams httpParameters = new BasicHttpParams();
                        // Timeouts are in milliseconds: 10 s to open the connection and 14 s of
                        // silence while reading.
                        int timeoutConnection = 10000;
                        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                        int timeoutSocket = 14000;
                        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                        HttpClient httpclient = new DefaultHttpClient(httpParameters);
                        HttpResponse response = httpclient.execute(httpGet);
                        StatusLine statusLine = response.getStatusLine();
                        int statusCode = statusLine.getStatusCode();
                        // On any other status the body is closed unread and responseString keeps
                        // the previous cycle's value, which is then published again.
                        if (statusCode == HttpStatus.SC_OK) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            response.getEntity().writeTo(out);
                            out.close();
                            responseString = out.toString();
                        } else {
                            response.getEntity().getContent().close();
                        }
                        // A new client is built on every cycle, so its connection manager is shut
                        // down each time to release the connection.
                        httpclient.getConnectionManager().shutdown();
                    } catch (ClientProtocolException e) {
                        responseString = "ClientProtocolException";
                        LoggingService.Error("CabTrackService: ClientProtocolException");
                        LoggingService.Error("CabTrackService: ClientProtocolException: " + e.toString());
                    } catch (ConnectTimeoutException e) {
                        responseString = "ConnectTimeoutException";
                        LoggingService.Error("CabTrackService: ConnectTimeoutException");
                        LoggingService.Error("CabTrackService: ConnectTimeoutException: " + e.toString());
                    } catch (IOException e) {
                        responseString = "IOException";
                        LoggingService.Error("CabTrackService: IOException");
                        LoggingService.Error("CabTrackService: IOException: " + e.toString());
                    }
                }
                // AsyncTask delivers this to onProgressUpdate on the UI thread and skips that
                // delivery once the task is cancelled.
                publishProgress(responseString);
                Thread.sleep(10000);

                // Cancellation is checked only after the sleep, so a cancel can take up to one
                // full request plus 10 seconds to end the loop.
                if (this.isCancelled()) {
                    return null;
                }

            } catch (InterruptedException e) {
                // cancel(true) interrupts the sleep. This catch only logs, so the loop makes one
                // more request and sleeps again before the isCancelled check returns.
                LoggingService.Error("MapUpdate: InterruptedException : " + e.toString());
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... params) {
        // publishProgress is always called with a single string, so only the first element is
        // read.
        String result = params[0];
        // A result containing "Error" ends the job, except the "Network Error" marker, which the
        // test below takes.
        if(result.contains("Error") && !result.equals("Network Error")) {

            CTF.UpdateTrackCab("Job Finished");
        }else if (result.equals("ClientProtocolException") || result.equals("ConnectTimeoutException") || result.equals("IOException")) {
            // A request failure gives the screen an empty update instead of a reply.
            CTF.UpdateTrackCab("");
        } else if (result.equals("Network Error")) {
            Toast.makeText(CTF, "Network Error", Toast.LENGTH_LONG).show();
            // Shows a Toast and calls Start again with the job's tracking URL built from
            // ServiceURLS and AssignedJobNumber.
            CabTrackService.Start(CTF, ServiceURLS.getcabtrackURL() + CTF.AssignedJobNumber);
        }else {
            // Any other text, including an unchanged earlier reply, is treated as a tracking
            // update and the screen's timer dialog is cancelled.
            CTF.UpdateTrackCab(result);
            CTF.canceldialogtime();
        }

    }

    @Override
    protected void onCancelled() {
        LoggingService.Information("CabTrackService [Stopped]");
        // Emptying the slot here is what lets the next Start create a new task.
        CabTrackService.thisInstance = null;
    }
}
