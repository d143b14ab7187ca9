/*
 * Checks a remembered login when the screen opens and, once the server accepts it, either returns
 * to the main map or sends the pending booking. onCreate reads the saved login array; if one
 * exists it shows a spinner, and CheckLogin sends the stored phone number and password through
 * LoginCallPrefrences, which answers in LoginProcessComplete. That method handles three plain-text
 * replies or parses the user JSON into preferences and the User table, first reloading saved cards
 * when the app version enables payments. LoginDone then opens MainActivity or calls
 * CompleteBooking, which builds a caret-separated booking string for BookingRegCode, whose reply
 * arrives in BookingComplete. Default shared preferences carry the state between these steps.
 */
package com.Dravoria.mapcheck;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;
import static com.Dravoria.Util.ServiceURLS.getBookingURL;
import static com.Dravoria.Util.ServiceURLS.getCompanyId;
import static com.Dravoria.Util.ServiceURLS.getLoginURL;
import static com.Dravoria.Util.ServiceURLS.prefEmail;
import static com.Dravoria.Util.ServiceURLS.prefPassword;
import static com.Dravoria.Util.ServiceURLS.prefTelephoneNumber;
import static com.Dravoria.Util.ServiceURLS.prefUserId;
import static com.Dravoria.Util.ServiceURLS.prefUserName;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.Dravoria.Beans.LoggedInArray;
import com.Dravoria.ExpressCars.R;
import com.Dravoria.OrmModel.AppVersion;
import com.Dravoria.OrmModel.Card;
import com.Dravoria.OrmModel.User;
import com.Dravoria.Threads.BookingRegCode;
import com.Dravoria.Threads.LoginCallPrefrences;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.CalcDistance;
import com.Dravoria.Util.ServiceURLS;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;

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

public class CheckloggedInPrefrences extends SherlockFragmentActivity {

	/**
	 * Spinner created in onCreate only when a saved login exists; canceldialog dismisses it when
	 * the login or booking path ends.
	 */
	ProgressDialog progressDialog;
	AlphaAnimation alphaDown ;
	AlphaAnimation alphaUp;

	/**
	 * Set to this in onCreate and used as the context for preferences, dialogs and the worker
	 * threads, so it must be set before CheckLogin runs.
	 */
	private CheckloggedInPrefrences _activity;

	LinearLayout  Tappanel1;

	/**
	 * Default preferences; SetDetails and LoginProcessComplete reassign it before reading.
	 */
	SharedPreferences sharedPreferences;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.checkloggedinprefrences);

			// Keeps the display awake while the login and booking requests are in flight.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			ViewGroup vg = (ViewGroup) LayoutInflater.from(this).inflate(
					R.layout.ab_custom2, null);
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
					ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setCustomView(vg);

			Tappanel1 = (LinearLayout) vg.findViewById(R.id.Tappanel1);

			// The panel inside the custom action bar layout is hidden on this screen.
			Tappanel1.setVisibility(View.GONE);

			_activity = this;

			// Fades to half opacity and back over 100 ms each; setFillAfter keeps the end state
			// after the animation stops.
			alphaDown = new AlphaAnimation(1, 0.5f);
		
			alphaUp = new AlphaAnimation(0.5f, 1);
		
			alphaDown.setDuration(100);
			alphaUp.setDuration(100);
			alphaDown.setFillAfter(true);
			alphaUp.setFillAfter(true);

			 sharedPreferences = getDefaultSharedPreferences(_activity);
			
			 // A null array means no saved login: Login is opened with CLEAR_TOP and this activity
			 // finished, so Back does not return here.
			 final String[] LoggedinArrayFinal = LoggedInArray.loadSavedPreferences(_activity);
			// check user logged in or not
			if (LoggedinArrayFinal != null) {
				progressDialog = new ProgressDialog(_activity);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Loading...please wait");
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				CheckLogin();
			} else {
				Intent intent = new Intent(getApplicationContext(), Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT", true);
				startActivity(intent);
				finish();
			}


		} catch (Exception ex) {

			// Any failure during setup is only logged; the screen stays as far as it got.
			LoggingService.Error("Checkloggedin : " + ex);
		}
	}

	/**
	 * Called from onCreate only after its null check; a non-empty array starts the login with the
	 * stored "TelephoneNumber" and "Password", each empty when missing.
	 */
	public void CheckLogin() {
		final String[] LoggedinArrayFinal = LoggedInArray.loadSavedPreferences(_activity);
		if (LoggedinArrayFinal.length > 0)
			LoginProcess(sharedPreferences.getString("TelephoneNumber", ""),
					sharedPreferences.getString("Password", ""));

	}

	/**
	 * The whole detail string is URL-encoded as one value after the booking URL, saved under
	 * "urlBookingEidt", and sent by BookingRegCode, whose reply comes back through
	 * BookingComplete.
	 */
	public void CompleteBooking() {


		String BookingDetails = this.SetDetails();

		String urlBooking = getBookingURL()+ URLEncoder.encode(BookingDetails);

		Log.e("Final Url", urlBooking);

		this.savePreferences("urlBookingEidt",urlBooking);
		LoggingService.Error("CheckedloggedInPrefrence: BookingURL: "+urlBooking);
		BookingRegCode.Start(this, urlBooking);
	}

	/**
	 * Stops the booking thread, keeps the reply as "JobNumber" and opens CabTrackFinal; this
	 * activity itself is not finished.
	 */
	public void BookingComplete(String BookingString) {
		BookingRegCode.Stop();
		savePreferences("JobNumber", BookingString);
		canceldialog();
		Intent intent = new Intent(getApplicationContext(), CabTrackFinal.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXIT", true);
		startActivity(intent);


	}

	/**
	 * commit writes synchronously, so a value saved here can be read back at once; SetDetails
	 * relies on this when it rereads the defaults it just stored.
	 */
	public void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = getDefaultSharedPreferences(this);
		Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String SetDetails() {

		 sharedPreferences = getDefaultSharedPreferences(_activity);


		final String[] LoggedinArrayFinalBooking = LoggedInArray
				.loadSavedPreferences(_activity);

		// Blank passengers, notes and distance get defaults ("1", "No Requirment", "0 km") before
		// the string below reads them back.
		String NoofPassangers = sharedPreferences.getString("NoofPassangers", "");
		if (NoofPassangers == null || NoofPassangers.equals(""))
			this.savePreferences("NoofPassangers", "1");

		if (sharedPreferences.getString("Notes", "") == null || sharedPreferences.getString("Notes", "").equals(""))

			this.savePreferences("Notes", "No Requirment");


		if (sharedPreferences.getString("Distance", "") == null || sharedPreferences.getString("Distance", "").equals(""))

			this.savePreferences("Distance", "0 km");


		String BookingDetails;

		// Both branches put each field at the same caret position; with "BookingIfNoCab" set to
		// yes (any case) the company comes from getCompanyId, the driver field is empty and the
		// rating and seating fields are 0, otherwise all four come from preferences.
		if (sharedPreferences.getString("BookingIfNoCab","").equalsIgnoreCase("yes")) {

			// Uses entries 0, 3 and 1 of the saved login array in that order; with the defaults
			// above the passengers field is "1" and CalcDistance.kilometres receives "0 km".
			BookingDetails = LoggedinArrayFinalBooking[0].toString()
					+ "^" + LoggedinArrayFinalBooking[3].toString()
					+ "^" + LoggedinArrayFinalBooking[1].toString()
					+ "^"
					+ getCompanyId()
					+ "^^"
					+ sharedPreferences.getString("PickupAddress", "")
					+ "^"
					+ sharedPreferences.getString("DropoffAddress", "")
					+ "^"
					+ sharedPreferences.getString("NoofPassangers", "")
					+ "^"
					+ CalcDistance.kilometres(sharedPreferences.getString("Distance", ""))
					+ "^"
					+ sharedPreferences.getString("Fare", "")
					+ "^"
					+ sharedPreferences.getString("Notes", "")
					+ "^InsertRec^"
					+ sharedPreferences.getString("CabType", "")
					+ "^"
					+ String.valueOf(0) + "^0^^^^^^^^";

		}

		else {


			BookingDetails = LoggedinArrayFinalBooking[0].toString()
					+ "^" + LoggedinArrayFinalBooking[3].toString()
					+ "^" + LoggedinArrayFinalBooking[1].toString() + "^"
					+ sharedPreferences.getString("CompanyID", "")
					+ "^"
					+ sharedPreferences.getString("DriverID", "")
					+ "^"
					+ sharedPreferences.getString("PickupAddress", "")
					+ "^"
					+ sharedPreferences.getString("DropoffAddress", "")
					+ "^"
					+ sharedPreferences.getString("NoofPassangers", "")
					+ "^"
					+ CalcDistance.kilometres(sharedPreferences.getString("Distance", ""))
					+ "^"
					+ sharedPreferences.getString("Fare", "")
					+ "^"
					+ sharedPreferences.getString("Notes", "")
					+ "^InsertRec^"
					+ sharedPreferences.getString("CabType", "")
					+ "^"
					+ sharedPreferences.getString("Rating", "")
					+ "^"
					+ sharedPreferences.getString("SeatingID", "")
					+ "^^^^^^^^";

		}
		return BookingDetails;

	}

	/**
	 * Dismisses only when showing, so calling it more than once does no harm.
	 */
	public void canceldialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();

		}

	}

	public void LoginProcess(String C_TelephoneNumber, String C_Password) {
		// Each value is URL-encoded; the phone number goes straight after getLoginURL(), followed
		// by Password, CompanyId and an empty SocialId.
		String url = getLoginURL() + URLEncoder.encode(C_TelephoneNumber)
				+ "&Password=" + URLEncoder.encode(C_Password)
				+ "&CompanyId=" + URLEncoder.encode(getCompanyId())+"&SocialId=";

		savePreferences("getLoginURLEdit", url);


		// Stopping first ends any earlier login thread before a new one starts.
		LoginCallPrefrences.Stop();
		LoginCallPrefrences.Start(_activity, url);



	}

	public void LoginProcessComplete(String LoginDetails) {
		LoginCallPrefrences.Stop();
		 sharedPreferences = getDefaultSharedPreferences(_activity);

		// Replies are compared exactly, so "Wrong Password " must match including its trailing
		// space; anything else is parsed as a JSON array.
		if (LoginDetails.equals("No User")) {
			canceldialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			builder.setMessage("Number Not Registerd")
					.setPositiveButton("Sign Up",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent(
											getApplicationContext(),
											Register.class);

									startActivity(intent);

								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		} else if (LoginDetails.equals("Wrong Password "))
		{

			canceldialog(); // else it is still spinning, past back, when Login ends
			// Clearing the stored password before opening Login means the stale one is not sent
			// again.
			savePreferences("Password", "");
			Intent intent = new Intent(getApplicationContext(), Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("EXIT", true);

			startActivity(intent);
		}else if (LoginDetails.equals("Not Active")) 
		{


			canceldialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			builder.setMessage("User Not Active")
					.setPositiveButton("Active Now",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							// Sets "RegcodeCheck" to "No" before opening RegCode to activate the
							// account.
							savePreferences("RegcodeCheck", "No");

							Intent intent = new Intent(getApplicationContext(),RegCode.class);

							startActivity(intent);


						}
					});
			AlertDialog alert = builder.create();
			alert.show();


		} 
		else {

			User user=new User();

			try {
				JSONArray jArray = new JSONArray(LoginDetails);
				JSONObject json = jArray.getJSONObject(0);

				// Only the first object in the array is read; its fields go both into preferences
				// under the ServiceURLS key names and into the User record.
				savePreferences(prefUserId, json.getString("UserID"));
				savePreferences(prefTelephoneNumber, json.getString("TelephoneNo"));
				savePreferences(prefPassword, json.getString("Password"));
				savePreferences(prefUserName, json.getString("UserName"));
				savePreferences(prefEmail, json.getString("EmailAddress"));


				user.setUserId(json.getString("UserID"));
				user.setUserName(json.getString("UserName"));
				user.setEmailAddress(json.getString("EmailAddress"));
				user.setPassword(json.getString("Password"));
				user.setTelePhoneNo(json.getString("TelephoneNo"));


				// Only the first AppVersion row counts; with no row, payments are treated as off.
				Iterator<AppVersion> appVersionCollection = AppVersion.findAll(AppVersion.class);
				AppVersion appVersion=null;
				if (appVersionCollection.hasNext())
				{
					appVersion = appVersionCollection
							.next();
				}

				if(appVersion != null && appVersion.isPayments()) {

					// Deleting every card before the reload leaves the table holding only the
					// server's list.
					Card.deleteAll(Card.class);

					new AsyncTask<String, Void, Void>() {

						// Filled by doInBackground and read in onPostExecute on the UI thread;
						// response lines are joined without newlines.
						String responseString = "";

						@Override
						protected Void doInBackground(String... telephone) {
							String url=ServiceURLS.getCustomerCards() + "?telephone=" + URLEncoder.encode(telephone[0]);
							URL urlObj = null;
							HttpURLConnection connection = null;
							try {
								urlObj = new URL(url);
								connection = (HttpURLConnection) urlObj.openConnection();
								connection.setRequestMethod("GET");

								BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));


								String line;

								while ((line = inputStreamReader.readLine()) != null)
									responseString += line;
								inputStreamReader.close();

							} catch (MalformedURLException e) {
								canceldialog();
								e.printStackTrace();
							} catch (IOException e) {
								canceldialog();
								e.printStackTrace();
							} finally {
								// disconnect runs in finally, so it also runs after a failed read.
								if (connection != null)
									connection.disconnect(); // frees the socket, also when reading failed
							}


							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// An empty or broken response makes the JSONArray constructor throw,
							// so the spinner is dismissed and LoginDone is never reached.
							JSONArray jArray = null;
							try {
								jArray = new JSONArray(responseString);
								for (int i = 0; i < jArray.length(); i++) {
									JSONObject jsonObject = jArray.getJSONObject(i);

									Card card=new Card();
									// Each element becomes one saved Card; LoginDone runs only
									// after every element has been saved.
									card.setCardId(jsonObject.getInt("Id"));
									card.setCardLast4(jsonObject.getString("CardLast4Digits"));
									card.setCardType(jsonObject.getString("CardType"));
									card.setCustomerId(jsonObject.getInt("StripeCustomerId"));
									card.save();
								}
								LoginDone();
							} catch (JSONException e)
							{
								canceldialog();
								e.printStackTrace();
							}
						}

					}.execute(json.getString("TelephoneNo"));
				}
				// A user already stored under this USER_ID is left unchanged; only a new one is
				// saved.
				List<User> userList = User.find(User.class, "USER_ID =  ?", user.getUserId());
				User userRet =null;
				if (userList.size()>0)
				{
					userRet = userList.get(0);
				}
				if (userRet == null) {
					user.save();
				}
				// Without payments there are no cards to fetch: the login is done at once.
				if (appVersion == null || !appVersion.isPayments()) {
					LoginDone();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("Login CheckPrefClass", e.getMessage());
				canceldialog();
			}   

		}


	}

	/** The login is done (with payments, once the cards are in): back to the map after the menu's Login, else book. */
	void LoginDone() {
		canceldialog();
		// "LoginMain" is reset to "No" before leaving, so the next completed login goes on to the
		// booking instead.
		if(getDefaultSharedPreferences(CheckloggedInPrefrences.this).getString("LoginMain","").equals("Yes")) {
			savePreferences("LoginMain", "No");
			Intent intent = new Intent(getApplicationContext(),MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXIT", true);
			startActivity(intent);

		}else{
			CompleteBooking();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens the analytics session with location reporting off; onStop closes it, keeping the
		// two calls paired with the activity lifecycle.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.setReportLocation(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}



}
