/*
 * Collects card details behind a spinner, then handles a JSON login reply. That reply is stored in
 * preferences and as a local User. When the first stored AppVersion has payments enabled, the
 * local card table is rebuilt from the server's card list for the user's telephone number, and
 * MainActivity is started. The progress dialog comes from the parent activity and is shared by
 * onCreate, checkLogin, the background task and canceldialog.
 */
package com.Dravoria.mapcheck;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.Dravoria.OrmModel.AppVersion;
import com.Dravoria.OrmModel.Card;
import com.Dravoria.OrmModel.User;
import com.Dravoria.Threads.StripeTokenCallService;
import com.Dravoria.Util.ServiceURLS;
import com.Dravoria.com.Dravoria.Abstracted.StripeInteractionActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleCardActivity extends StripeInteractionActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog must exist before takeCardDetails runs, because checkLogin and the background
        // task later hide or dismiss it; being cancelable lets the user close it with back.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...please wait");
        progressDialog.setCancelable(true);
        progressDialog.show();
        takeCardDetails();


    }


    @Override
    public void checkLogin(String LoginString) {
        StripeTokenCallService.Stop();
        progressDialog.hide();
        User user = new User();
        try {
            JSONArray jArray = new JSONArray(LoginString);
            // Only the first object of the reply is used; an empty array throws here, so the catch
            // at the end skips both the preference writes and the user save.
            JSONObject json = jArray.getJSONObject(0);
            savePreferences(ServiceURLS.prefUserId, json.getString("UserID"));
            savePreferences(ServiceURLS.prefTelephoneNumber,json.getString("TelephoneNo"));
            savePreferences(ServiceURLS.prefPassword,json.getString("Password"));
            savePreferences(ServiceURLS.prefUserName,json.getString("UserName"));
            savePreferences(ServiceURLS.prefEmail,json.getString("EmailAddress"));
            user.setUserId(json.getString("UserID"));
            user.setUserName(json.getString("UserName"));
            user.setEmailAddress(json.getString("EmailAddress"));
            user.setPassword(json.getString("Password"));
            user.setTelePhoneNo(json.getString("TelephoneNo"));
            // Only the first AppVersion row is consulted; with no rows appVersion stays null and
            // the whole card sync is skipped.
            Iterator<AppVersion> app = AppVersion.findAll(AppVersion.class);
            AppVersion appVersion = null;
            if (app.hasNext()) {
                appVersion = app.next();
            }
            if (appVersion != null && appVersion.isPayments()) { //remove existing cards
                // Clearing the local cards before the download makes the saved set match the
                // server's list instead of merging with old rows.
                Card.deleteAll(Card.class);
                new AsyncTask<String, Void, Void>() {
                    // Lines are appended with no separator; if the request fails the string stays
                    // empty.
                    String responseString = "";

                    protected Void doInBackground(String... telephone) {
                        // Encoding keeps characters such as + and spaces intact in the query, e.g.
                        // "+44 123" is sent as "%2B44+123".
                        String wsurl = ServiceURLS.getCustomerCards() + "?telephone=" + URLEncoder.encode(telephone[0]);
                        HttpURLConnection connection = null;
                        try {
                            URL url = new URL(wsurl);

                            connection = (HttpURLConnection)url.openConnection();
                            connection.setRequestMethod("GET");
                            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            String line;
                            while ((line = rd.readLine()) != null) {
                                responseString += line;
                            }

                            rd.close();
                            return null;
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        } catch (IOException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        } finally {
                            if (connection != null) {
                                connection.disconnect(); // frees the socket, also when reading failed
                            }
                        }
                        // Reached only after a caught exception, leaving responseString empty so
                        // onPostExecute takes its error path.
                        return null;
                    }

                    protected void onPostExecute(final Void result) {
                        try {

                            // This runs on the UI thread after the download; an empty
                            // responseString throws JSONException here, which only dismisses the
                            // dialog and does not open MainActivity.
                            JSONArray jArray = new JSONArray(responseString);
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject json = jArray.getJSONObject(i);
                                Card card = new Card();
                                // A missing or non-numeric field throws partway through, leaving
                                // the cards saved so far in the table.
                                card.setCardId(json.getInt("Id"));
                                card.setCardLast4(json.getString("CardLast4Digits"));
                                card.setCardType(json.getString("CardType"));
                                card.setCustomerId(json.getInt("StripeCustomerId"));
                                card.save();
                            }
                            progressDialog.dismiss();
                            PreferenceManager.getDefaultSharedPreferences(MultipleCardActivity.this);
                            canceldialog();
                            savePreferences("LoginMain", "No");
                            Intent startmain = new Intent(getApplicationContext(), MainActivity.class);
                            // CLEAR_TOP removes any activities above an existing MainActivity
                            // instance, and the EXIT extra goes with it.
                            startmain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startmain.putExtra("EXIT", true);
                            startActivity(startmain);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }

                    }
                }.execute(json.getString("TelephoneNo")); }




            // This lookup runs straight after the task is started, not after the cards arrive. A
            // user is saved only when no row has the same USER_ID, so an existing row is left
            // unchanged.
            List<User> userCache = User.find(User.class, "USER_ID =  ?", user.getUserId());
            User userSingle = null;
            if (userCache.size() > 0)
                userSingle = userCache.get(0);
            if (userSingle == null)
                user.save();
        }
        catch (JSONException e) {
            e.printStackTrace();
            // A malformed or empty login reply ends here, after the dialog was already hidden at
            // the start of checkLogin.
            Log.e("Login Stripe Process",e.getMessage());

        }



    }

    @Override
    public void canceldialog() {

       // Called from the task's onPostExecute once the cards are saved.
       progressDialog.hide();
    }

}
