/*
 * Sends one fare request per task, routes the reply to the booking screen and starts a new task
 * after each failure. Start runs a task only while the static thisInstance slot is empty.
 * onPostExecute empties that slot before acting, so it can start the retry itself. doInBackground
 * builds a JSON body from saved preferences and the first stored User, posts it, and collects the
 * reply text into responseString. Any exception replaces that text with "IOException", and
 * onPostExecute reads the field on the UI thread.
 */
package com.Dravoria.Threads;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.Dravoria.OrmModel.User;
import com.Dravoria.Util.ConnectionDetector;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.ServiceURLS;
import com.Dravoria.mapcheck.Screenbookingone;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Posts the pickup and drop-off details as JSON and passes the reply to screenbookingone; a failed
 * request is posted again. The request always goes to ServiceURLS.getCalculateFareURL(), and the
 * url field is never read.
 */
public class CalculateFare extends AsyncTask<Void, String, Void> {
    private Screenbookingone screenbookingone;
    private static CalculateFare thisInstance = null;
    /**
     * Reply text accumulated line by line, or a marker string. It starts empty, so a reply with no
     * lines leaves "".
     */
    private String responseString = "";
    private String url;

    private CalculateFare() {
    }

    private CalculateFare(Screenbookingone cxt, String Url) {
        this.screenbookingone = cxt;
        this.url = Url;
    }

    /**
     * Refuses a second task while one holds the slot. The thread pool executor lets this task run
     * alongside other AsyncTasks from Honeycomb on.
     */
    public static void Start(Screenbookingone cxt, String Url) {
        if (CalculateFare.thisInstance == null) {
            CalculateFare.thisInstance = new CalculateFare(cxt, Url);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                CalculateFare.thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                CalculateFare.thisInstance.execute();
            }
        } else {
            LoggingService.Warning("CalculateFare Thread already running. Cannot start another instance.");
        }
    }

    /**
     * Clears the slot at once, so Start can run again before the cancelled task's onCancelled,
     * which then leaves the newer task's slot alone.
     */
    public static void Stop() {
        if (CalculateFare.thisInstance != null) {
            LoggingService.Information("CalculateFare [Stopping]");
            CalculateFare.thisInstance.cancel(true);
            CalculateFare.thisInstance = null;
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... uri) {

        // Connectivity is checked once per task. With no connection, no request is made and the
        // "Network Error" marker goes to onPostExecute.
        Boolean isInternetPresent = false;
        ConnectionDetector cd = new ConnectionDetector(screenbookingone);
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            responseString = "Network Error";
            LoggingService.Error("Booking: Network Error");
        } else {
            HttpURLConnection mConnection = null;
            try {
                URL urlcalculatefare = new URL(ServiceURLS.getCalculateFareURL());
                mConnection = (HttpURLConnection) urlcalculatefare.openConnection();
                // setDoOutput(true) is required before getOutputStream can carry the JSON body of
                // the POST.
                mConnection.setRequestMethod("POST");
                mConnection.setDoOutput(true);
                mConnection.setRequestProperty("Content-Type", "application/json");
                mConnection.setRequestProperty("Accept", "application/json");
                SharedPreferences mSharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(screenbookingone);
                JSONObject mJsonObject = new JSONObject();
                // Coordinates and postal codes are sent as the strings saved in preferences, or ""
                // when a key is missing.
                mJsonObject.put("pickuplatitude", mSharedPreferences.getString(
                        "pickLatitude", ""));
                mJsonObject.put("pickuplongitude", mSharedPreferences.getString(
                        "pickLongitude", ""));
                mJsonObject.put("dropofflatitide", mSharedPreferences.getString(
                        "dropoffLatitude", ""));
                mJsonObject.put("dropofflongitude", mSharedPreferences.getString(
                        "dropoffLongitude", ""));
                mJsonObject.put("pickuppostalcode", mSharedPreferences.getString(
                        "pickupPostalCode", ""));
                mJsonObject.put("dropoffpostalcode", mSharedPreferences.getString(
                        "dropoffPostalCode", ""));
                mJsonObject.put("companyId", ServiceURLS.getCompanyId());
                // A stored DriverID of "Unknown" is sent as "0", the same value used when no id is
                // stored.
                if (mSharedPreferences.getString("DriverID", "0").equals("Unknown")) {
                    mJsonObject.put("driverid", "0");
                } else {
                    mJsonObject.put("driverid", mSharedPreferences.getString("DriverID", "0"));
                }
                // When these keys are missing, cab type and seating id default to "0" and the
                // seating preference to "any"; cabseating is always "0".
                mJsonObject.put("cabtype", mSharedPreferences.getString(
                        "CabType", "0"));
                mJsonObject.put("cabseatingid", mSharedPreferences.getString(
                        "SeatingID", "0"));
                mJsonObject.put("jobseatingpreference", mSharedPreferences.getString(
                        "ShowCabSeating", "any"));
                mJsonObject.put("cabseating", "0");
                // Only the first User returned is read. The loop stops after one element. With no
                // stored user the telephone number is sent as "".
                Iterator<User> mData = User.findAll(User.class);
                User user = null;
                while (mData.hasNext()) {
                    user = mData.next();
                    break;
                }
                mJsonObject.put("CustomerTelNumber", user == null ? "" : user.getTelePhoneNo());
                mJsonObject.put("chanel", "android");
                OutputStreamWriter wr = new OutputStreamWriter(mConnection.getOutputStream());
                wr.write(mJsonObject.toString());
                wr.flush();
                wr.close();
                // HttpURLConnection throws from getInputStream on an error status such as 404 or
                // 500. That lands in the catch below as "IOException", so an error status is
                // retried like a dropped connection.
                BufferedReader reader = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
                String line;
                // readLine strips line breaks, so a reply of two lines "a" and "b" becomes "ab".
                while ((line = reader.readLine()) != null) {
                    responseString += line;
                }
                reader.close();
            } catch (Exception e) {
                // Every failure, including a bad URL or a JSON error, is reported as "IOException"
                // and replaces any partial reply already read.
                e.printStackTrace();
                responseString = "IOException";
            } finally {
                // The finally block disconnects whether the request succeeded or threw.
                if (mConnection != null) {
                    mConnection.disconnect();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void mVoid) {
        super.onPostExecute(mVoid);
        // The finished task frees its slot first, so the retries below and later Starts run.
        CalculateFare.thisInstance = null;
        String result = responseString;
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(screenbookingone);
        // Each failure marker starts a new task, with the saved telephone number as its Url
        // argument. A request that keeps failing is repeated with no count.
        if (result.equals("ClientProtocolException") || result.equals("ConnectTimeoutException") || result.equals("IOException")) {
            CalculateFare.Start(screenbookingone, mSharedPreferences.getString("TelephoneNumber", ""));
        } else if (result.equals("Network Error")) {
            // With no connection, a Toast is shown and the same retry is started.
            Toast.makeText(screenbookingone, "Network Error", Toast.LENGTH_LONG).show();
            CalculateFare.Start(screenbookingone, mSharedPreferences.getString("TelephoneNumber", ""));
        } else {
            // An empty reply, as the service gives without both points, is passed on too; a
            // failed request is retried above.
            if (result != null) {
                // Clears the saved "CalculateFareURLEdit" value before handing the reply to the
                // next booking step.
                screenbookingone.savePreferences("CalculateFareURLEdit", "");
                screenbookingone.ScreenBookingtwogo(result);
            }
            // The dialog is closed only in this branch, so it stays up across retries.
            screenbookingone.canceldialog();
        }
    }

    @Override
    protected void onCancelled() {
        LoggingService.Information("CalculateFare [Stopped]");
        // Clears the slot only while it still holds this task, so a task started after Stop keeps
        // its slot.
        if (CalculateFare.thisInstance == this) {
            CalculateFare.thisInstance = null;
        }
    }
}
