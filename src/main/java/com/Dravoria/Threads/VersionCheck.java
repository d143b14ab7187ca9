/*
 * Fetches app version settings from a server in the background and stores them locally through the
 * AppVersion model. It prompts the MainActivity when the server's version is newer than the stored
 * one. A static slot limits the check to one run. onPostExecute clears the slot, restarts the
 * check after an "IOException" marker, and otherwise parses the reply as a JSON array. Each array
 * element replaces the stored AppVersion rows with its version number, Payments and ShowCars flags
 * and message, and afterwards the activity's dialog is cancelled.
 */
package com.Dravoria.Threads;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.Dravoria.OrmModel.AppVersion;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.ServiceURLS;
import com.Dravoria.mapcheck.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheck extends AsyncTask<String, Void, Void> {
    MainActivity context;
    /**
     * Reply lines are joined without separators. An IOException replaces everything read so far
     * with the marker "IOException".
     */
    private String responseString = "";
    private static VersionCheck thisInstance = null;

    public VersionCheck(MainActivity cxt) {
        context = cxt;
    }

    public static void Start(MainActivity cxt) {
        if (thisInstance == null) {
            thisInstance = new VersionCheck(cxt);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                thisInstance.execute();
            }
        } else {
            Log.d("App Version Check", "AppVersion Thread already running. Cannot start another instance.");
        }
    }

    // this is how to stop the thread
    public static void Stop() {
        if (thisInstance != null) {
            LoggingService.Information("AppVersion Check [Stopping]");
            thisInstance.cancel(true);
            thisInstance = null;
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        HttpURLConnection appVrConn = null;
        try {
            URL appVrUrl = new URL(ServiceURLS.getAppVersionURL().toString());
            appVrConn = (HttpURLConnection) appVrUrl.openConnection();
            appVrConn.setRequestMethod("GET");

            BufferedReader rd =new BufferedReader(new InputStreamReader(appVrConn.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) {
                responseString += line;
            }

            rd.close();
        } catch (MalformedURLException mrex) {
            // MalformedURLException and ProtocolException are IOException subclasses, so these
            // earlier catches take them. They leave responseString as it was, usually empty, so no
            // retry follows.
            mrex.printStackTrace();
        } catch (ProtocolException prex) {
            prex.printStackTrace();
        } catch (IOException ex) {
            responseString = "IOException";
            ex.printStackTrace();
        } finally {
            if (appVrConn != null)
                appVrConn.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // The run is over: free the slot so that the retry below and later checks can start.
        thisInstance = null;
        String result = responseString;

        if (result.equals("ClientProtocolException") || result.equals("ConnectTimeoutException") || result.equals("IOException")) {
            // Stop only clears an already cleared slot here. Start then launches a fresh check,
            // and each failure repeats this.
            Stop();
            Start(context);
        } else if (result.equals("Network Error")) {
            Toast.makeText(context, "Network Error", Toast.LENGTH_LONG)
                    .show();
            Start(context);
        } else {
            if (result != null) {
                try {
                    // An empty or non-JSON reply throws JSONException here, which skips all
                    // storage. canceldialog below still runs.
                    JSONArray jsonArray = new JSONArray(result.toString());
                    JSONObject jsObj = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String versionStr = null,msg=null;
                        boolean pay = false, show = false;
                        jsObj = jsonArray.getJSONObject(i);
                        // optString returns "" and optBoolean returns false for a missing key. A
                        // version that does not parse as a number falls back to 0.0.
                        versionStr = jsObj.optString("AndroidAppVersion");
                        pay = jsObj.optBoolean("Payments");
                        show = jsObj.optBoolean("ShowCars");
                        msg=jsObj.optString("AndroidVersionMessage");
                        Double appVersion = 0.0;
                        try {
                            appVersion = Double.valueOf(versionStr);
                        } catch (NumberFormatException e) {
                        }
                        List<AppVersion> tmpVersion = AppVersion.listAll(AppVersion.class);
                        // First run: nothing is stored yet, so the server values are saved and no
                        // update dialog is shown.
                        if (tmpVersion.size() <= 0) {
                            AppVersion appVr = new AppVersion();
                            appVr.setAppVersion(appVersion);
                            appVr.setIsPayments(pay);
                            appVr.setIsShowcars(show);
                            appVr.setMessage(msg);
                            appVr.save();
                        } else {
                            // set once any stored version is not older than the server version
                            Boolean isOthersamevrs = false;
                            // tmpVersion was loaded before this loop, so each pass compares
                            // against a previously stored row even though deleteAll empties the
                            // table. One fresh row is saved per pass, so only the row from the
                            // last pass remains.
                            for (AppVersion appVr : tmpVersion) {
                                AppVersion.deleteAll(AppVersion.class);
                                Double tmpAppVersion = 0.0;
                                AppVersion tempAppVer = new AppVersion();
                                try {
                                    tempAppVer.setAppVersion(Double.valueOf(versionStr));
                                } catch (NumberFormatException e) {
                                    tempAppVer.setAppVersion(0.0);
                                    Toast.makeText(context, "Invalid version", Toast.LENGTH_SHORT)
                                            .show();
                                }
                                tempAppVer.setIsPayments(pay);
                                tempAppVer.setIsShowcars(show);
                                tempAppVer.setMessage(msg);
                                tempAppVer.save();
                                if (appVr.getAppVersion() != null) {
                                    tmpAppVersion = appVr.getAppVersion();
                                }
                                // Example: a stored 1.2 against server "1.3" leaves the flag false
                                // and the dialog is shown; a stored 1.3 against "1.3" sets the
                                // flag. An unparseable server version counts as 0.0, so it is
                                // never newer than a stored 0.0 or more. A stored null counts as
                                // 0.0.
                                if (appVersion <= tmpAppVersion) {
                                    isOthersamevrs = true;
                                }
                            }
                                if(!isOthersamevrs)
                                {
                                    // The server's message is shown. With several array elements,
                                    // each one is compared separately and may open its own dialog.
                                    context.showNewVersionDialog(msg);
                                }
                        }
                    }
                } catch (JSONException jsex) {
                    jsex.printStackTrace();
                }
                // Runs after parsing whether or not parsing failed, but not on the retry or
                // Network Error paths.
                context.canceldialog();
            }
        }
    }
}
