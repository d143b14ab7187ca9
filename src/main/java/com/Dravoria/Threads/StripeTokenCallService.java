/*
 * Registers a payment card with a backend service in the background. It posts the card fields
 * together with a telephone number and company id, then hands the server's text reply to the
 * calling activity. A static slot holds the one running task: Start fills it and runs the task,
 * Stop cancels and clears it, and onPostExecute clears it before deciding what to do next. When
 * the reply is empty, or no User row is stored, checkLogin fetches the user by GET, saves it
 * locally and passes the reply to the activity on its UI thread. An "IOException" marker makes the
 * task start again with the same card map.
 */
package com.Dravoria.Threads;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.Dravoria.OrmModel.User;
import com.Dravoria.Util.HttpManager;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.ServiceURLS;
import com.Dravoria.com.Dravoria.Abstracted.StripeInteractionActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StripeTokenCallService extends AsyncTask<Map<String, Object>, Void, Void> {
    private StripeInteractionActivity stripeInteractionActivity;
    /**
     * The single running instance. Start refuses to begin a second task while this is non-null;
     * Stop and the start of onPostExecute reset it to null.
     */
    private static StripeTokenCallService thisInstance = null;
    /**
     * Collects the reply body line by line with no separators, so lines "ok" and "1" become "ok1".
     * On an IOException it is replaced by the marker "IOException", which onPostExecute matches by
     * string.
     */
    private String responseString = "";
    private Map<String, Object> cardMap = new HashMap<String, Object>();

    public StripeTokenCallService(StripeInteractionActivity cxt, Map<String, Object> cardInfo) {
        stripeInteractionActivity = cxt;
        cardMap = cardInfo;
    }

    // this is how to start the thread
    public static void Start(StripeInteractionActivity cxt, Map<String, Object> cardInfo) {
        if (thisInstance == null) {
            thisInstance = new StripeTokenCallService(cxt, cardInfo);

            // From Honeycomb up, the task runs on the shared thread pool instead of queuing behind
            // other AsyncTasks. On either path doInBackground reads the card from the cardMap
            // field, not from the passed parameters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cardInfo);
            } else {
                thisInstance.execute();
            }
        } else {
            Log.d("Stripe custom request", "StripeTokenCallService Thread already running. Cannot start another instance.");
        }
    }

    // this is how to stop the thread
    public static void Stop() {
        if (thisInstance != null) {
            LoggingService.Information("StripeTokenCallService [Stopping]");
            // cancel(true) interrupts the worker if it is running. Clearing the slot lets Start
            // run again at once, even before the cancelled task has finished.
            thisInstance.cancel(true);
            thisInstance = null;
        }
    }

    @Override
    protected Void doInBackground(Map<String, Object>... params) {

        HttpURLConnection conn = null;
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(stripeInteractionActivity);


            Map<String, Object> map = new HashMap<>();

            //Check for user
            List<User> tmpUser = User.listAll(User.class);
            // With no User row stored, the number comes from preferences and is the empty string
            // if none was saved. Otherwise the first stored user's number is sent.
            if (tmpUser.size() <= 0) {
                map.put("TelephoneNo", prefs
                        .getString(ServiceURLS.prefTelephoneNumber, ""));
            } else {
                map.put("TelephoneNo", tmpUser.get(0).getTelePhoneNo());
            }

            // cardMap must hold a "card" entry that is itself a map with number, exp_month,
            // exp_year and cvc. If that entry is missing, the NullPointerException falls to the
            // generic catch below and responseString stays empty.
            Map<String, Object> cardMapParams = (Map<String, Object>) cardMap.get("card");
            map.put("CardNo", cardMapParams.get("number"));
            map.put("ExpiryMonth", cardMapParams.get("exp_month"));
            map.put("ExpiryYear", cardMapParams.get("exp_year"));
            map.put("CompanyId", ServiceURLS.getCompanyId());
            map.put("Cvv", cardMapParams.get("cvc"));
            String data = HttpManager.mapToQueryString(map);


            URL url = new URL(ServiceURLS.getSaveStripeCustomerToken());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            //send data
            OutputStream os = conn.getOutputStream();
            // The query string is written to the POST body as UTF-8. The writer is closed before
            // the input stream is read, so the request body is complete before the reply is
            // awaited.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(data);
            writer.flush();
            writer.close();
            os.close();

            //retrive the response from server
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) {
                responseString += line;
            }

            rd.close();
            // An empty reply leads to checkLogin running here on the worker thread. It fetches and
            // stores the user and also reports to the activity.
            if (responseString.equals("")) {
                checkLogin();
            }
        } catch (IOException ex) {
            // Only this catch sets a marker. Any other exception leaves whatever text was read so
            // far, possibly none.
            responseString = "IOException";
            ex.printStackTrace();
            Log.e("Error in customer token", ex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Error in customer token", ex.getMessage());
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // The run is over: free the slot so that the retry below and later cards can start.
        thisInstance = null;

        String result = responseString;

        // A failure marker restarts the task with the same card map. Stop changes nothing here
        // because the slot was already cleared, and each such failure triggers another full
        // attempt.
        if (result.equals("ClientProtocolException") || result.equals("ConnectTimeoutException") || result.equals("IOException")) {
            Stop();
            Start(stripeInteractionActivity, cardMap);
        } else if (result.equals("Network Error")) {
            Toast.makeText(stripeInteractionActivity, "Network Error", Toast.LENGTH_LONG)
                    .show();
            Start(stripeInteractionActivity, cardMap);
        } else {
            // No stored user yet. checkLogin does blocking network I/O, so it runs on a fresh
            // AsyncTask instead of this UI-thread callback, and it delivers the reply to the
            // activity itself.
            List<User> tmpUser = User.listAll(User.class);
            if (tmpUser.size() <= 0) {

                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        checkLogin();
                        return null;
                    }
                }.execute();
            } else {
                if (result != null) {
                    // With a user already stored, the dialog is closed and the raw reply goes
                    // straight to the activity.
                    stripeInteractionActivity.canceldialog();
                    stripeInteractionActivity.checkLogin(responseString);
                }
            }
        }
    }

    /**
     * Logs in with the telephone number and password kept in preferences. Each value is
     * URL-encoded and appended, with the company id and an empty SocialId, to the login URL. The
     * first object of the JSON array reply is stored as a new User row. The request is
     * synchronous, so callers must be off the UI thread.
     */
    public void checkLogin() {

        final SharedPreferences sharedPreference = PreferenceManager
                .getDefaultSharedPreferences(stripeInteractionActivity);

        String response = "";
        BufferedReader in;
        String url = null;

        url = ServiceURLS.getLoginURL()
                + URLEncoder.encode(sharedPreference.getString(
                        ServiceURLS.prefTelephoneNumber, ""))
                + "&Password="
                + URLEncoder.encode(sharedPreference.getString(
                        ServiceURLS.prefPassword, ""))
                + "&CompanyId="
                + URLEncoder.encode(ServiceURLS.getCompanyId())
                + "&SocialId=";

        HttpURLConnection myConnection = null;
        URL loginURL;
        try {

            loginURL = new URL(url);
            myConnection = (HttpURLConnection) loginURL
                    .openConnection();
            myConnection.setRequestMethod("GET");
            // Only an HTTP 200 body is read. For any other status, response stays empty, new
            // JSONArray("") throws JSONException, and no user is saved.
            if (myConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                in = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    response += line;
                }
                in.close();
            }


            JSONArray loginArray = null;

            loginArray = new JSONArray(
                    response);

            // Only the first element is used. An empty array, or any missing field, throws
            // JSONException, which is caught below, and nothing is saved.
            JSONObject userData = loginArray.getJSONObject(0);
            User user = new User();
            user.setUserId(userData.getString("UserID"));
            user.setUserName(userData.getString("UserName"));
            user.setEmailAddress(userData.getString("EmailAddress"));
            user.setPassword(userData.getString("Password"));
            user.setTelePhoneNo(userData.getString("TelephoneNo"));
            user.save();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (myConnection != null)
                myConnection.disconnect();
            // Whether or not the login worked, the caller closes its dialog and gets the answer,
            // on its UI thread (this runs in the background).
            stripeInteractionActivity.runOnUiThread(new Runnable() {
                public void run() {
                    stripeInteractionActivity.canceldialog();
                    stripeInteractionActivity.checkLogin(responseString);
                }
            });
        }
    }
}
