/*
 * A login screen that reads a phone number and password, sends them to a server through LoginCall,
 * and acts on the reply. LoginProcess builds the request URL. LoginProcessComplete stops
 * LoginCall, turns plain error texts into dialogs and passes anything else to checkLogin.
 * checkLogin parses the first JSON object, replaces the local User and Card rows and, when the
 * stored AppVersion has payments on, downloads the user's cards before calling CheckLogin, which
 * finishes the screen once a User row exists. Default SharedPreferences hold the state the steps
 * share: credentials, user details and navigation flags such as JobNumber, LoginMain and
 * DitrectBooking.
 */
package com.Dravoria.mapcheck;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Dravoria.Beans.LoggedInArray;
import com.Dravoria.ExpressCars.R;
import com.Dravoria.OrmModel.AppVersion;
import com.Dravoria.OrmModel.Card;
import com.Dravoria.OrmModel.User;
import com.Dravoria.Threads.LoginCall;
import com.Dravoria.Threads.StripeTokenCallService;
import com.Dravoria.Util.AppStore;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.CalcDistance;
import com.Dravoria.Util.ServiceURLS;
import com.Dravoria.com.Dravoria.Abstracted.StripeInteractionActivity;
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

/**
 * Fills in the overridable hooks checkLogin, canceldialog and savePreferences, and uses the
 * progressDialog and isTakeCreditCard fields, which this class sets but does not declare.
 */
public class Login extends StripeInteractionActivity {

	Context cxt;
	private EditText ET_Telphone;
	private EditText ET_Password;

	/**
	 * Holds this activity so anonymous listeners can pass it as a Context, since inside them
	 * "this" is the listener.
	 */
	private Login _activity;

	SharedPreferences sharedPreferences;
	String comingfrom = "";
	/**
	 * Shared by every button: alphaDown fades a button to half opacity on press and alphaUp
	 * restores it on release, both over 100 ms.
	 */
	AlphaAnimation alphaDown, alphaUp;
	ImageButton titlebarbuttonmenu, btn_editphone;
	LinearLayout Tappanel1;
	RegCode regcode;
	/**
	 * A long press on this button shows a diagnostic toast.
	 */
	ImageButton dummy_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is logged and the rest of the setup is skipped, but the
		// RegCode auto-login check after this block still runs.
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.login);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Keeps the screen on and starts with the keypad hidden.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			ViewGroup vg = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.ab_custom2, null);
			// Replaces the standard action bar with the inflated custom layout, whose Tappanel1 is
			// hidden on this screen.
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);

			getSupportActionBar().setCustomView(vg);

			cxt = this;
			Tappanel1 = (LinearLayout) vg.findViewById(R.id.Tappanel1);
			Tappanel1.setVisibility(View.GONE);
			alphaDown = new AlphaAnimation(1.0f, 0.5f);
			alphaUp = new AlphaAnimation(0.5f, 1f);
			alphaDown.setDuration(100);
			alphaUp.setDuration(100);
			// setFillAfter keeps the final opacity after each 100 ms animation, so a held button
			// stays dimmed until release.
			alphaDown.setFillAfter(true);
			alphaUp.setFillAfter(true);

			_activity = this;
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_activity);

			String AssignedJobNumber = sharedPreferences.getString("JobNumber", "");

			// A stored job number other than the server error text sends the user to MainActivity.
			// It is cleared first so the redirect happens only once, and setup below still
			// continues.
			if (!AssignedJobNumber.equals("") && !AssignedJobNumber.equals("Error: HandleRequest")) {

				savePreferences("JobNumber", "");

				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT", true);
				startActivity(intent);
			}

			ET_Telphone = (EditText) findViewById(R.id.ET_Telephone);
			ET_Password = (EditText) findViewById(R.id.ET_Password);
			titlebarbuttonmenu = (ImageButton) vg.findViewById(R.id.titlebarbuttonmenu);
			btn_editphone = (ImageButton) findViewById(R.id.btn_editphone);
			dummy_button = (ImageButton) findViewById(R.id.dummy_button);

			dummy_button.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					try {
						// Builds text from the last segment of the package name, "Live" or "Stage"
						// depending on whether the endpoint URL contains "live", the company id,
						// and the company name, or nothing when no company info is loaded.
						String[] pckg = getPackageName().split("\\.");
						String log = new StringBuilder(pckg[pckg.length - 1]).append(" ").append((ServiceURLS.cabsnapperEndPoint.contains("live")) ? "Live" : "Stage")

								.append(" ").append(ServiceURLS.getCompanyId()).append(" ").append((AppStore.getInstance().getCompanyInfoPojo() == null) ? "" : AppStore.getInstance().getCompanyInfoPojo().Name).toString();
						Toast.makeText(_activity, log, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});

			TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String mPhoneNumber = tMgr.getLine1Number();

			// A previously saved number fills the field and moves focus to the password. Otherwise
			// the phone field gets focus.
			if (!sharedPreferences.getString("TelephoneNumber", "").equals("")) {
				ET_Telphone.setText(sharedPreferences.getString("TelephoneNumber", "").toString());
				ET_Password.requestFocus();
			} else {
				ET_Telphone.requestFocus();
			}

			if (mPhoneNumber == null || mPhoneNumber.trim().equals("")) {
			} else {
				// The device's own line number, when available, replaces any saved number, with
				// "+" turned into "00", so "+441234" becomes "00441234".
				mPhoneNumber = mPhoneNumber.replace("+", "00");
				ET_Telphone.setText(mPhoneNumber);
			}

			final ImageButton buttonLogin = (ImageButton) findViewById(R.id.buttonLogin);

			buttonLogin.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// Both fields must be non-empty; otherwise the tap does nothing and shows no
					// message.
					if (ET_Telphone.getText().toString() != null && !ET_Telphone.getText().toString().equals("") && ET_Password.getText().toString() != null && !ET_Password.getText().toString().equals("")) {
						progressDialog = new ProgressDialog(_activity);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setMessage("Loading...please wait");
						progressDialog.setCancelable(true);
						progressDialog.show();
						// Credentials are saved before the request, so the RegCode auto-login and
						// later screens can reuse them.
						savePreferences(ServiceURLS.prefTelephoneNumber, ET_Telphone.getText().toString());
						savePreferences(ServiceURLS.prefPassword, ET_Password.getText().toString());

						LoginProcess(ET_Telphone.getText().toString(), ET_Password.getText().toString());

					}
				}
			});
			buttonLogin.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonLogin.startAnimation(alphaDown);

					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonLogin.startAnimation(alphaUp);
					}
					// Returning false lets the click listener still receive the tap after the
					// animation starts.
					return false;
				}
			});

			final ImageButton buttonregister = (ImageButton) findViewById(R.id.buttonregister);
			buttonregister.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Only the phone number is carried over to registration, and this screen is
					// finished so Back does not return to it.
					savePreferences(ServiceURLS.prefTelephoneNumber, ET_Telphone.getText().toString());
					Intent intent = new Intent(getApplicationContext(), Register.class);
					startActivity(intent);
					finish();
				}
			});
			buttonregister.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonregister.startAnimation(alphaDown);

					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonregister.startAnimation(alphaUp);
					}
					return false;
				}
			});

			titlebarbuttonmenu.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						titlebarbuttonmenu.startAnimation(alphaDown);

					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						titlebarbuttonmenu.startAnimation(alphaUp);
					}
					return false;
				}
			});
			titlebarbuttonmenu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					callalertDialogueSetting();
				}
			});

			btn_editphone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the phone field so the user can type a different number.
					ET_Telphone.setText("");
					ET_Telphone.requestFocus();
				}
			});
			btn_editphone.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btn_editphone.startAnimation(alphaDown);

					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						btn_editphone.startAnimation(alphaUp);
					}
					return false;
				}
			});

			final ImageButton buttonregsend = (ImageButton) findViewById(R.id.buttonforgotpassword);
			buttonregsend.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Stores the number under the literal "TelephoneNumber" key. Login is not
					// finished, so Back from SendRegcode returns here.
					savePreferences("TelephoneNumber", ET_Telphone.getText().toString());
					Intent intent = new Intent(getApplicationContext(), SendRegcode.class);
					startActivity(intent);
				}
			});

			buttonregsend.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonregsend.startAnimation(alphaDown);

					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonregsend.startAnimation(alphaUp);
					}
					return false;
				}
			});

		} catch (Exception ex) {
			LoggingService.Error("Login : " + ex);
		}

		// When opened with comingfrom "RegCode" (any case), logs in at once with the saved
		// credentials, using empty strings if none are stored.
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("comingfrom") != null && getIntent().getExtras().getString("comingfrom").equalsIgnoreCase("RegCode")) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Login in progress");
			progressDialog.show();
			LoginProcess(sharedPreferences.getString(ServiceURLS.prefTelephoneNumber, ""), sharedPreferences.getString(ServiceURLS.prefPassword, ""));
		}
	}

	@Override
	public void checkLogin(String LoginString) {
		// Stops StripeTokenCallService and hides the spinner before the reply is handled.
		StripeTokenCallService.Stop();
		canceldialog();

		final User user = new User();

		JSONArray jsonArray;
		JSONObject json;
		String LoginDetails;

		try {
			jsonArray = new JSONArray(LoginString);
			// Only the first array element is examined. An errVal key marks a failure, and an
			// errVal text other than the three handled below returns with no message.
			if (jsonArray.getJSONObject(0).has("errVal")) {
				LoginDetails = jsonArray.getJSONObject(0).optString("errVal");

				if (LoginDetails.equals("No User")) {
					canceldialog();
					AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
					// Offers sign-up but does not finish this screen, unlike the same case in
					// LoginProcessComplete.
					builder.setMessage("Number Not Registerd").setPositiveButton("Sign Up", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(getApplicationContext(), Register.class);
							startActivity(intent);

						}
					});

					builder.create().show();
				} else if (LoginDetails.equalsIgnoreCase("Wrong Password")) {
					// Clears the stored password. OK reopens Login with CLEAR_TOP, which brings
					// the login screen back to the top of the task.
					savePreferences("Password", "");
					AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
					builder.setMessage("Wrong Password").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(getApplicationContext(), Login.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("EXIT", true);
							startActivity(intent);
						}
					});
					builder.create().show();
				} else if (LoginDetails.equals("Not Active")) {
					canceldialog();
					AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
					builder.setMessage("User Not Active").setPositiveButton("Active Now", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							// RegcodeCheck "No" is written before RegCode opens so that screen can
							// read it, and Login is finished.
							savePreferences("RegcodeCheck", "No");

							Intent intent = new Intent(getApplicationContext(), RegCode.class);
							startActivity(intent);
							finish();

						}
					});
					builder.create().show();
				}
				return;
			} else {
				json = jsonArray.getJSONObject(0);

				// Delete User Card Db
				Iterator<AppVersion> itterator = AppVersion.findAll(AppVersion.class);

				// The first AppVersion row is read before the user tables are cleared, because it
				// decides whether cards are fetched.
				AppVersion appVersion = null;
				if (itterator.hasNext()) {
					appVersion = itterator.next();
				}

				// Wipes all local users and cards so only the user from this reply is kept. A
				// missing JSON key below throws after this point, leaving both tables empty.
				User.deleteAll(User.class);
				Card.deleteAll(Card.class);

				user.setUserId(json.getString("UserID"));
				user.setUserName(json.getString("UserName"));
				user.setEmailAddress(json.getString("EmailAddress"));
				user.setPassword(json.getString("Password"));
				user.setTelePhoneNo(json.getString("TelephoneNo"));
				savePreferences(ServiceURLS.prefUserId, json.getString("UserID"));
				savePreferences(ServiceURLS.prefUserName, json.getString("UserName"));
				savePreferences(ServiceURLS.prefEmail, json.getString("EmailAddress"));

				// if payments features enable check user is added in strip or
				// not....
				if (appVersion != null && appVersion.isPayments()) {

					// With payments on, the user's saved cards are fetched by telephone number.
					// CheckLogin then runs from onPostExecute, not from the end of this method.
					Card.deleteAll(Card.class);
					new AsyncTask<String, Void, Void>() {

						String responseString = "";

						@Override
						protected Void doInBackground(String... param) {

							// Asks for the customer's cards as a GET with the URL-encoded
							// telephone. Response lines are joined with no separator.
							String sUrl = ServiceURLS.getCustomerCards() + "?telephone=" + URLEncoder.encode(param[0]);
							HttpURLConnection connection = null;
							try {
								URL url = new URL(sUrl);
								connection = (HttpURLConnection) url.openConnection();

								connection.setRequestMethod("GET");
								BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
								String line = null;

								while ((line = bufferedReader.readLine()) != null) {
									responseString += line;
								}
								bufferedReader.close();

							} catch (MalformedURLException e) {
								// On a network error responseString stays empty, so parsing it in
								// onPostExecute throws and leads to CheckLogin.
								progressDialog.dismiss();
								e.printStackTrace();
							} catch (IOException e) {
								progressDialog.dismiss();
								e.printStackTrace();
							} finally {
								if (connection != null) {
									connection.disconnect(); // frees the socket, also when reading failed
								}
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {

							try {
								JSONArray jsonArray = new JSONArray(responseString);
								// An empty card list still counts as a finished login and goes
								// straight to CheckLogin.
								if (jsonArray.length() <= 0) {
									canceldialog();
									CheckLogin();
								} else {
									for (int i = 0; i < jsonArray.length(); i++) {

										JSONObject jsonObject = jsonArray.getJSONObject(i);
										// Each card object becomes a stored Card. A missing key
										// such as CardType jumps to the catch, which still calls
										// CheckLogin.
										Card card = new Card();
										card.setCardId(jsonObject.getInt("Id"));
										card.setCardLast4(jsonObject.getString("CardLast4Digits"));
										card.setCardType(jsonObject.getString("CardType"));
										card.setCustomerId(jsonObject.getInt("StripeCustomerId"));
										card.save();
									}

									progressDialog.dismiss();
									if (jsonArray.length() > 0) {
										// LoginMain "Yes" sends the user to MainActivity and
										// resets the flag. Otherwise CheckLogin finishes this
										// screen.
										if (PreferenceManager.getDefaultSharedPreferences(Login.this).getString("LoginMain", "").equals("Yes")) {
											canceldialog();
											savePreferences("LoginMain", "No");
											Intent intent = new Intent(getApplicationContext(), MainActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.putExtra("EXIT", true);
											startActivity(intent);
										} else {
											CheckLogin();
										}

									}
								}

							} catch (JSONException e) {
								CheckLogin();
								progressDialog.dismiss();
								e.printStackTrace();
							}

						}
					}.execute(json.getString("TelephoneNo"));
				}

				// Saves the user only if no row with the same USER_ID is found, so one login never
				// stores two copies.
				List<User> userList = User.find(User.class, "USER_ID =  ?", user.getUserId());
				User userFromDb = null;

				if (userList.size() > 0) {
					userFromDb = userList.get(0);
				}

				// if user not exists
				if (userFromDb == null) {
					user.save();
				}

				// Without payments, CheckLogin runs right away. The payments path calls it once
				// the card download ends.
				if (appVersion == null || !appVersion.isPayments()) {
					CheckLogin();
				}
			}
		} catch (JSONException e) {
			// A reply that is not a JSON array, or lacks a required field, ends here with the
			// spinner dismissed and no message.
			e.printStackTrace();
			Log.e("Login Stripe Process", e.getMessage());
			progressDialog.dismiss();
		}

		// The flag set by LoginProcessComplete before calling checkLogin is cleared once the reply
		// has been handled.
		if (isTakeCreditCard) {
			isTakeCreditCard = false;
		}

	}

	@Override
	public void canceldialog() {
		// Dismisses only when the dialog is showing, so repeated calls on the same reply paths are
		// harmless.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Each key's own name is its default, which marks a missing value. Returns UserID,
	 * TelephoneNumber, Password, UserName and EmailAddress in that order when at least the first
	 * four are stored (EmailAddress may still be its default), and null otherwise.
	 */
	private String[] loadSavedPreferences() {
		String UserID = "";
		String TelephoneNumber = "";
		String Password = "";
		String UserName = "";
		String EmailAddress = "";
		String[] LoggedinArray = null;

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		UserID = sharedPreferences.getString("UserID", "UserID");
		TelephoneNumber = sharedPreferences.getString("TelephoneNumber", "TelephoneNumber");
		Password = sharedPreferences.getString("Password", "Password");
		UserName = sharedPreferences.getString("UserName", "UserName");
		EmailAddress = sharedPreferences.getString("EmailAddress", "EmailAddress");

		if (!UserID.equals("UserID") && !TelephoneNumber.equals("TelephoneNumber") && !Password.equals("Password") && !UserName.equals("UserName") && !EmailAddress.equals("EmailAddress")) {
			LoggedinArray = new String[] { UserID, TelephoneNumber, Password, UserName, EmailAddress };
		} else {
			if (!UserID.equals("UserID") && !TelephoneNumber.equals("TelephoneNumber") && !UserName.equals("UserName") && !Password.equals("Password")) {
				LoggedinArray = new String[] { UserID, TelephoneNumber, Password, UserName, EmailAddress };
			}
		}

		return LoggedinArray;
	}

	@Override
	public void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// commit writes synchronously, so a read right after this call sees the new value.
		editor.putString(key, value);
		editor.commit();
	}

	public void callalertDialogueSetting() {

		// The settings menu has one entry, Exit, which opens a confirmation that cannot be
		// dismissed without picking Quit or Return.
		final String[] stringArray = { getResources().getString(R.string.exit) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.set_select)).setItems(stringArray, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int item) {
				if (stringArray[item].equals(getResources().getString(R.string.exit))) {

					AlertDialog.Builder exitbuilder = new AlertDialog.Builder(_activity);
					exitbuilder.setTitle("Alert");
					exitbuilder.setMessage("Are you sure you want to exit Cab Snapper?").setPositiveButton("Quit", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							// Quit resets the Rejected and DitrectBooking flags, sets Exit "Yes"
							// and opens MainActivity with CLEAR_TOP and the EXIT extra.
							savePreferences("Rejected", "No");
							savePreferences("DitrectBooking", "No");

							savePreferences("Exit", "Yes");
							Intent intent = new Intent(getApplicationContext(), MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("EXIT", true);
							startActivity(intent);

						}
					}).setNegativeButton("Return", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// do nothing

						}
					});
					exitbuilder.setCancelable(false);
					exitbuilder.create().show();

				}
			}

		});

		builder.create().show();
	}

	public void callalertDialogueLanguage() {

		// Offers two language entries and passes locale "en" or "ko" to Changelang.langchange. The
		// activity is then finished and restarted with its own intent so the layout reloads in the
		// new language.
		final String[] stringArray = { getResources().getString(R.string.ln_eng), getResources().getString(R.string.ln_kor) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.set_select)).setItems(stringArray, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int item) {
				if (stringArray[item].equals(getResources().getString(R.string.ln_eng))) {

					Changelang cl = new Changelang();
					cl.langchange("en", getBaseContext());

				} else {

					Changelang cl = new Changelang();
					cl.langchange("ko", getBaseContext());

				}

				// Refresh The Activity

				Intent intent = getIntent();
				finish();
				startActivity(intent);

			}

		});

		builder.create().show();
	}

	public void CheckLogin() {

		User user = null;

		// The first stored User marks a finished login. With no User row the screen stays open.
		Iterator<User> itterator = User.findAll(User.class);
		if (itterator.hasNext()) {

			user = itterator.next();
		}

		if (user != null) {
			// The login is done: a menu Login (LoginMain "Yes") is over too.
			savePreferences("LoginMain", "No");
			finish();

		}

	}

	public void Cabtrack() {
		// Opens CabTrackFinal and closes this screen.
		Intent intent = new Intent(getApplicationContext(), CabTrackFinal.class);
		startActivity(intent);
		finish();

	}

	public String SetDetails() {

		// Builds a caret-separated booking record from the saved preferences and elements 0, 3 and
		// 1 of the array returned by LoggedInArray.loadSavedPreferences, in that order.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_activity);
		String BookingDetails = "";
		String[] LoggedinArrayFinalBooking = LoggedInArray.loadSavedPreferences(_activity);

		// Fill in defaults for missing booking fields
		String NoofPassangers = sharedPreferences.getString("NoofPassangers", "");

		// Missing fields get defaults, written back to preferences: passenger count "1", notes "No
		// Requirment" and distance "0 km", so the record never holds an empty value for them.
		if (NoofPassangers == null || NoofPassangers.equals("")) {
			savePreferences("NoofPassangers", "1");
		}

		if (sharedPreferences.getString("Notes", "") == null || sharedPreferences.getString("Notes", "").equals("")) {
			savePreferences("Notes", "No Requirment");
		}
		if (sharedPreferences.getString("Distance", "") == null || sharedPreferences.getString("Distance", "").equals("")) {
			savePreferences("Distance", "0 km");
		}

		if (sharedPreferences.getString("BookingIfNoCab", "").equalsIgnoreCase("yes")) {
			// With BookingIfNoCab "yes", the company id comes from ServiceURLS, the driver field
			// is empty and rating and seating are both "0". Distance passes through
			// CalcDistance.kilometres, the action field is always "InsertRec", and a run of empty
			// trailing fields follows.
			BookingDetails = LoggedinArrayFinalBooking[0].toString() + "^" + LoggedinArrayFinalBooking[3].toString() + "^" + LoggedinArrayFinalBooking[1].toString() + "^" + ServiceURLS.getCompanyId() + "^" + "" + "^"

			+ sharedPreferences.getString("PickupAddress", "") + "^" + sharedPreferences.getString("DropoffAddress", "") + "^" + sharedPreferences.getString("NoofPassangers", "") + "^" + CalcDistance.kilometres(sharedPreferences.getString("Distance", "")) + "^" + sharedPreferences.getString("Fare", "") + "^"
					+ sharedPreferences.getString("Notes", "") + "^"
					+ "InsertRec" + "^" + sharedPreferences.getString("CabType", "") + "^" + String.valueOf(0) + "^" + "0" + "^" + "" + "^" + "" + "^" + "" + "^" + "" + "^" + "" + "^" + "" + "^" + "" + "^" + "" + "^" + "";
		} else {
			// Otherwise company, driver, rating and seating come from preferences, in the same
			// field order as the other branch.
			BookingDetails = LoggedinArrayFinalBooking[0].toString() + "^" + LoggedinArrayFinalBooking[3].toString() + "^" + LoggedinArrayFinalBooking[1].toString() + "^" + sharedPreferences.getString("CompanyID", "") + "^" + sharedPreferences.getString("DriverID", "") + "^"

			+ sharedPreferences.getString("PickupAddress", "") + "^" + sharedPreferences.getString("DropoffAddress", "") + "^" + sharedPreferences.getString("NoofPassangers", "") + "^" + CalcDistance.kilometres(sharedPreferences.getString("Distance", "")) + "^" + sharedPreferences.getString("Fare", "") + "^"
					+ sharedPreferences.getString("Notes", "") + "^"
					+ "InsertRec" + "^" + sharedPreferences.getString("CabType", "") + "^" + sharedPreferences.getString("Rating", "") + "^" + sharedPreferences.getString("SeatingID", "") + "^" + "" + "^" + "" + "^" + "" + "^" + "" + "^" + "" + "^" + "" + "^" + "" + "^" + "" + "^" + "";
		}
		return BookingDetails;
	}

	public void LoginProcess(String C_TelephoneNumber, String C_Password) {

		// Appends each value URL-encoded, so a phone "0044 123" is sent as "0044+123". SocialId is
		// always left empty.
		String url = ServiceURLS.getLoginURL() + URLEncoder.encode(C_TelephoneNumber) + "&Password=" + URLEncoder.encode(C_Password) + "&CompanyId=" + URLEncoder.encode(ServiceURLS.getCompanyId()) + "&SocialId=";
		// Stores the full login URL before starting the request.
		savePreferences("getLoginURLEdit", url);

		LoginCall.Start(_activity, url);
	}

	public void LoginProcessComplete(String LoginDetails) {

		// Stops the login call before its result is acted on.
		LoginCall.Stop();

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_activity);

		// Plain-text replies are matched exactly, including the trailing space in the password
		// case. Anything else is treated as JSON.
		if (LoginDetails.equals("No User")) {
			canceldialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			builder.setMessage("Number Not Registerd").setPositiveButton("Sign Up", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(getApplicationContext(), Register.class);
					startActivity(intent);
					finish();
				}
			});
			builder.create().show();
		} else if (LoginDetails.equals("Wrong Password ")) {
			canceldialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			builder.setMessage("Wrong Password ").setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			builder.create().show();
		} else if (LoginDetails.equals("Not Active")) {
			canceldialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			// Before opening RegCode, saves the current field values and sets RegcodeCheck "No"
			// and OnlyActivate "Yes". Login stays open underneath.
			builder.setMessage("User Not Active").setPositiveButton("Active Now", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					savePreferences(ServiceURLS.prefPassword, ET_Password.getText().toString());
					savePreferences(ServiceURLS.prefTelephoneNumber, ET_Telphone.getText().toString());

					savePreferences("RegcodeCheck", "No");
					savePreferences("OnlyActivate", "Yes");

					Intent intent = new Intent(getApplicationContext(), RegCode.class);
					startActivity(intent);

				}
			});
			builder.create().show();
		} else {
			try {

				// Parsing here only checks the reply. checkLogin receives the raw string either
				// way, and when parsing fails its own parse fails too and dismisses the spinner.
				JSONArray jsonArray = new JSONArray(LoginDetails);
				JSONObject jsonObject = jsonArray.getJSONObject(0);

				isTakeCreditCard = true;

				checkLogin(LoginDetails);

			} catch (JSONException e) {
				e.printStackTrace();
				checkLogin(LoginDetails);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes to MainActivity unless a direct booking is in progress. In both cases the
		// default handling still runs and closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sharedPreferences.getString("DitrectBooking", "").equals("Yes")) {
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT", true);
				startActivity(intent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts an analytics session with location reporting turned off. onStop ends it, so every
		// start is paired with an end.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.setReportLocation(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
