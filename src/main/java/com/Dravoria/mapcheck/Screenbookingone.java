/*
 * Runs the first booking step: the user enters pickup and dropoff addresses with live suggestions
 * or saved favourites, optionally picks a cab seating, and confirms. Confirming either opens
 * Screenbookingtwo at once, with no fare, or saves the addresses, starts a geocode of the pickup
 * and builds a fare URL; ScreenBookingtwogo opens the next screen once a fare reply is handed to
 * it. Almost all state passes through the default SharedPreferences, with keys such as Fav,
 * PickupAddress, DropoffAddress, Distance, Fare and DitrectBooking. The pickLocation and
 * dropLocation objects are filled in later by place-detail callbacks and passed on as extras.
 */
package com.Dravoria.mapcheck;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Dravoria.Beans.GetCabsDataBookingone;
import com.Dravoria.Beans.PlacesDetailResponse;
import com.Dravoria.ExpressCars.R;
import com.Dravoria.OrmModel.Card;
import com.Dravoria.OrmModel.User;
import com.Dravoria.Service.ParseJsonLatlng2;
import com.Dravoria.Service.PlacesTaskBookingone;
import com.Dravoria.Service.PlacesTaskBookingtwo;
import com.Dravoria.Threads.CalculateFare;
import com.Dravoria.Threads.StripeTokenCallService;
import com.Dravoria.Util.ConnectionManager;
import com.Dravoria.Util.HttpManager;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.ServiceURLS;
import com.Dravoria.Util.StaticMethods;
import com.Dravoria.Util.Utils;
import com.Dravoria.com.Dravoria.Abstracted.StripeInteractionActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * The activity is its own spinner listener, so all three spinners share one onItemSelected, which
 * tells them apart by view id.
 */
public class Screenbookingone extends StripeInteractionActivity implements
		AdapterView.OnItemSelectedListener {
	ImageButton TV_PickupAddressfav, TV_DropoffAddressfav;
	/**
	 * This is the pickup field. Suggestions for it go into adapter1, and the place ids for those
	 * suggestions are held in pickupIdList.
	 */
	public AutoCompleteTextView textView1;
	public AutoCompleteTextView textView2;
	/**
	 * The two request tasks share this dialog. Each task's onPreExecute creates a new one, and
	 * onPostExecute dismisses whichever dialog the field holds at that time.
	 */
	private ProgressDialog pDialog;
	/**
	 * This dialog is created only when the confirm button is clicked. canceldialog, setdistance
	 * and checkLogin dismiss or hide it, so they need a click to have happened first.
	 */
	ProgressDialog progressDialog;
	MainActivity mmactive;
	public SharedPreferences prefs;
	public String cabresultfinal;
	public LinearLayout Tappanel1;
	public LinearLayout Tappanel2;
	ImageButton titlebarbuttonmenu;
	/**
	 * Set to this in onCreate. Anonymous listeners and the helper tasks use it as the screen's
	 * context.
	 */
	private Screenbookingone _activity;
	/**
	 * The item-click handler reads the place id at the clicked suggestion's position, so this list
	 * must hold ids in the same order as adapter1's entries.
	 */
	public ArrayList<String> pickupIdList;
	/**
	 * This is the dropoff counterpart of pickupIdList. It must stay index-aligned with adapter2.
	 */
	public ArrayList<String> dropOffIdList;
	Spinner NoOfPassengers;
	Spinner CabsType;
	Spinner Rating;
	RelativeLayout Rl_ShowIfCabAvailable, Rl_ShowIfNoCabAvailable;
	/**
	 * A latitude and longitude of 0,0 mean the place lookup is still running or has failed. Both
	 * Locations are sent as the "pickup" and "dropoff" extras.
	 */
	Location pickLocation;
	Location dropLocation;
	/**
	 * These hold the last non-empty arrays received for vehicles and ratings.
	 */
	JSONArray Vehicles;
	JSONArray Ratings;
	private VehicleAdapter VehAdapter;
	private RatingAdapter RatAdapter;
	public ArrayAdapter<String> adapter1;
	public ArrayAdapter<String> adapter2;
	Integer[] Passengers = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
	/**
	 * These are the seating choices shown when BookingIfNoCab is "yes". A stored ShowCabSeating
	 * value is matched against these exact strings to restore the selection.
	 */
	String[] stringArray = { "Any", "Standard", "6 Seater", "8 Seater", "Van" };
	/**
	 * The four buttons share these press animations. setFillAfter keeps a button at half opacity
	 * from touch-down until the up animation restores it.
	 */
	AlphaAnimation alphaDown;
	AlphaAnimation alphaUp;

	/**
	 * Builds the custom action bar, wires all views and listeners, starts the company-detail
	 * request and pre-fills the pickup from the launching intent. Everything runs inside one try
	 * block, so an exception at any step is logged and skips all of the setup after it, including
	 * the listener registration.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.bookingscreenone);
			// The screen stays on while this activity is visible, and the soft keyboard starts
			// hidden even though a field takes focus below.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			final ViewGroup vg = (ViewGroup) LayoutInflater.from(this).inflate(
					R.layout.ab_custom, null);

			// Passing DISPLAY_SHOW_CUSTOM as both the value and the mask turns on only the
			// custom-view flag. The next three calls switch off home, up and title.
			getSupportActionBar().setDisplayOptions(
					ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);

			getSupportActionBar().setCustomView(vg);

			// Both Locations get a value before any listener can call setLatitude on them.
			// pickLocation is replaced further down by the intent's "location" extra.
			if (pickLocation == null) {
				pickLocation = new Location("gps");
			}
			if (dropLocation == null) {
				dropLocation = new Location("gps");
			}

			// The inflated action bar holds two panels. This screen shows Tappanel2 and hides
			// Tappanel1, although Tappanel1's default message text is still set.
			Tappanel1 = (LinearLayout) vg.findViewById(R.id.Tappanel1);
			Tappanel1.setVisibility(View.GONE);

			Tappanel2 = (LinearLayout) vg.findViewById(R.id.Tappanel2);
			Tappanel2.setVisibility(View.VISIBLE);

			TextView tv1 = (TextView) Tappanel1.findViewById(R.id.defaultmsg);
			tv1.setVisibility(View.VISIBLE);
			tv1.setText(R.string.defaultmsg);
			TextView tv2 = (TextView) Tappanel1.findViewById(R.id.defaultmsg2);
			tv2.setVisibility(View.GONE);

			prefs = PreferenceManager
					.getDefaultSharedPreferences(Screenbookingone.this);

			_activity = this;

			titlebarbuttonmenu = (ImageButton) vg.findViewById(R.id.titlebarbuttonmenu);

			DisplayMetrics metrics = new DisplayMetrics();

			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;

			// Narrow screens get a smaller title image
			if (width <= 400) {
				ImageView imageView = (ImageView) vg.findViewById(R.id.imageView1);
				imageView.getLayoutParams().width = 220;
			}

			// A press fades the button from full to half opacity in 100 ms, and the release fades
			// it back.
			alphaDown = new AlphaAnimation(1, 0.5f);
			alphaUp = new AlphaAnimation(0.5f, 1);

			alphaDown.setDuration(100);
			alphaUp.setDuration(100);
			alphaDown.setFillAfter(true);
			alphaUp.setFillAfter(true);

			Intent intent = getIntent();

			Rl_ShowIfCabAvailable = (RelativeLayout) findViewById(R.id.Rl_ShowIfCabAvailable);
			Rl_ShowIfNoCabAvailable = (RelativeLayout) findViewById(R.id.Rl_ShowIfNoCabAvailable);

			textView1 = (AutoCompleteTextView) findViewById(R.id.autoCompletepikcup);
			textView2 = (AutoCompleteTextView) findViewById(R.id.autoCompletedropoff);

			NoOfPassengers = (Spinner) findViewById(R.id.NoOfPassengers);
			CabsType = (Spinner) findViewById(R.id.CabsType);
			Rating = (Spinner) findViewById(R.id.Rating);

			NoOfPassengers.setOnItemSelectedListener(this);
			CabsType.setOnItemSelectedListener(this);
			Rating.setOnItemSelectedListener(this);

			// This local variable shadows the prefs field, but both read the same default
			// preferences.
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(_activity);

			// The seating spinner appears only when BookingIfNoCab is "yes" (any case). It then
			// uses the fixed list, and a previously chosen seating is selected again.
			if (prefs.getString("BookingIfNoCab", "").equalsIgnoreCase("yes")) {
				textView2.requestFocus();
				Rl_ShowIfNoCabAvailable.setVisibility(View.VISIBLE);

				ArrayAdapter<String> Passadapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, stringArray);

				CabsType.setAdapter(Passadapter);

				if (!prefs.getString("ShowCabSeating", "").equals("")) {
					int spinnerPosition = Passadapter.getPosition(prefs
							.getString("ShowCabSeating", ""));
					CabsType.setSelection(spinnerPosition);
				}

			} else {
				textView2.requestFocus();
				Rl_ShowIfNoCabAvailable.setVisibility(View.GONE);

			}

			// The request runs in the background. Its reply is saved later as CompNo, so nothing
			// below depends on it.
			GetCabsCompanyDetailRequest();

			// The extra is expected in the form "address!!…". Pattern.quote is needed because
			// split takes a regex. If the extra is missing, split throws and the outer catch ends
			// setup here.
			String CompleteaddresEdit = intent.getStringExtra(Intent.EXTRA_TEXT);

			// The caller must supply this extra. The log line below and the place-detail callbacks
			// read it and change it.
			pickLocation = intent.getParcelableExtra("location");

			final String[] splitresult = CompleteaddresEdit.split(Pattern
					.quote("!!"));
			try {
				if (splitresult[0] != null) {
					// Text from MainActivity carries a "|MainActivity" marker, which is removed
					// before the pickup is filled in. For example, "12 High St|MainActivity!!x"
					// gives the pickup text "12 High St".
					if (splitresult[0].contains("|MainActivity")) {
						splitresult[0] = splitresult[0].replace(
								"|MainActivity", "");

						TextView tvLat = (TextView) findViewById(R.id.autoCompletepikcup);

						tvLat.setText(splitresult[0]);
					}
				}

				// The cab data cached under CabResult is passed on. Any failure in this block is
				// swallowed, so setup continues.
				GetCabsDataBookingone GCDB = new GetCabsDataBookingone(_activity);
				GCDB.GetCabsData(prefs.getString("CabResult", ""));

			} catch (Exception Ex) {

			}

			Log.e("Pickup LatLng", "" + pickLocation.getLatitude() + ", "
					+ pickLocation.getLongitude());

			textView1 = (AutoCompleteTextView) findViewById(R.id.autoCompletepikcup);

			textView2 = (AutoCompleteTextView) findViewById(R.id.autoCompletedropoff);

			TV_PickupAddressfav = (ImageButton) findViewById(R.id.TV_PickupAddressfav);
			TV_DropoffAddressfav = (ImageButton) findViewById(R.id.TV_DropoffAddressfav);

			final ImageButton Confirmbooking = (ImageButton) findViewById(R.id.buttonconfirmbooking);

			Confirmbooking.setOnClickListener(new View.OnClickListener() {

				// Shows a progress dialog, then needs a locally stored User; without one it opens
				// Login. With a user it handles three cases: no pickup, no dropoff, or both
				// addresses given. In each case addresshistory runs at the end.
				public void onClick(final View v) {

					progressDialog = new ProgressDialog(Screenbookingone.this._activity);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("Loading...please wait");
					progressDialog.setCancelable(true);
					progressDialog.show();

					// Only the first stored User is read; the check only needs to know whether one
					// exists.
					Iterator<User> iterator = User.findAll(User.class);
					User user = null;
					if (iterator.hasNext()) {
						user = iterator.next();
					}

					if (user == null) {
						Intent intent = new Intent(
								getApplicationContext(),
								Login.class);
						// LoginMain is set to "No" before Login opens, and the dialog is dismissed
						// because this screen stays behind.
						savePreferences("LoginMain", "No");
						startActivity(intent);
						progressDialog.dismiss();
					} else {

						// matches("") is a whole-string regex match, so it is true only for empty
						// text. A single space does not count as empty.
						if (textView1.getText().toString().matches("")) {
							Toast.makeText(getApplicationContext(),
									"Enter Pickup", Toast.LENGTH_LONG).show();
							canceldialog();
						} else if (textView2.getText().toString().matches("")) {
							savePreferences("Fav", textView1.getText()
									.toString());
							savePreferences("PickupAddress", textView1.getText()
									.toString());
							savePreferences("DropoffAddress", "As Directed");
							savePreferences("Fare", "0.0");
							savePreferences("Distance", "0 km");
							canceldialog();

							Intent intent = new Intent(
									getApplicationContext(),
									Screenbookingtwo.class);
							intent.putExtra(Intent.EXTRA_TEXT, textView1
									.getText().toString()
									+ "!!"
									+ "As Directed" + "!!" + "Not Available");

							dropLocation.setLatitude(0.0);
							dropLocation.setLongitude(0.0);

							intent.putExtra("pickup", pickLocation);
							intent.putExtra("dropoff", dropLocation);
							startActivity(intent);

						} else {

							// In this path, DitrectBooking "Yes" together with BookingIfNoCab "no"
							// opens Screenbookingtwo at once with "Not Available" as the fare. The
							// launch does not wait for the geocode started by Calculatetrip.
							if (prefs.getString("DitrectBooking", "").equals("Yes")) {
								if (prefs.getString("BookingIfNoCab", "")
										.equalsIgnoreCase("no")) {

									savePreferences("Fav", textView1.getText()
											.toString());
									savePreferences("PickupAddress", textView1.getText()
											.toString());
									savePreferences("DropoffAddress", textView2.getText()
											.toString());
									// Fav is saved two lines earlier because Calculatetrip reads
									// the pickup address from it.
									Calculatetrip();

									Intent intent = new Intent(
											getApplicationContext(),
											Screenbookingtwo.class);
									intent.putExtra(Intent.EXTRA_TEXT,
											textView1.getText().toString()
													+ "!!"
													+ textView2.getText()
															.toString() + "!!"
													+ "Not Available");
									intent.putExtra("pickup", pickLocation);
									intent.putExtra("dropoff", dropLocation);
									startActivity(intent);
								} else {
									savePreferences("Fav", textView1.getText()
											.toString());
									savePreferences("PickupAddress", textView1.getText()
											.toString());
									savePreferences("DropoffAddress", textView2.getText()
											.toString());
									Calculatetrip();

									SharedPreferences prefs = PreferenceManager
											.getDefaultSharedPreferences(_activity);

									// The query is "company^distance^driver", URL-encoded, with "
									// km" removed from the distance. For example, company "7",
									// Distance "8 km" and DriverID "21" give "7^8^21", encoded as
									// "7%5E8%5E21". Distance is whatever was last saved when this
									// line runs.
									String finalcalcurl = ServiceURLS.getCalculateFareURL()
											+ URLEncoder
													.encode(ServiceURLS.getCompanyId()
															+ "^"
															+ prefs.getString(
																	"Distance",
																	"")
																	.replace(
																			" km",
																			"")
															+ "^"
															+ prefs.getString(
																	"DriverID",
																	""));

									savePreferences("CalculateFareURLEdit",
											finalcalcurl);

								}

							} else {

								// When the booking is not direct, the fare URL is built the same
								// way, but the company id comes from the stored CompanyID instead
								// of ServiceURLS.
								savePreferences("Fav", textView1.getText().toString());
								savePreferences("PickupAddress", textView1.getText()
										.toString());
								savePreferences("DropoffAddress", textView2.getText()
										.toString());
								Calculatetrip();

								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_activity);

								String finalcalcurl = ServiceURLS.getCalculateFareURL()
										+ URLEncoder
												.encode(prefs.getString(
														"CompanyID", "")
														+ "^"
														+ prefs.getString(
																"Distance", "")
																.replace(
																		" km",
																		"")
														+ "^"
														+ prefs.getString(
																"DriverID", ""));

								savePreferences("CalculateFareURLEdit",
										finalcalcurl);

							}
						}
						// This runs after every branch with a logged-in user, including the
						// empty-pickup case, where addresshistory skips the empty text.
						addresshistory();
					}
				}

			});

			// Returning false lets the click listener still receive the tap after the press
			// animation starts.
			Confirmbooking.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						Confirmbooking.startAnimation(alphaDown);
					if (event.getAction() == MotionEvent.ACTION_UP)
						Confirmbooking.startAnimation(alphaUp);
					return false;
				}
			});

			// With notify-on-change set, clear() and later adds by the suggestion task refresh the
			// dropdown right away.
			adapter1 = new ArrayAdapter<String>(this,
					R.layout.item_list);
			textView1 = (AutoCompleteTextView) findViewById(R.id.autoCompletepikcup);
			adapter1.setNotifyOnChange(true);

			textView1.setAdapter(adapter1);

			textView1.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					// count is the number of characters inserted by this edit, so a lookup starts
					// on every single typed character (1 % 3 = 1) and on a 4-character paste. A
					// 2-character insert or any deletion (count 0) starts none.
					if (count % 3 == 1) {
						adapter1.clear();
						PlacesTaskBookingone task = new PlacesTaskBookingone(
								_activity);
						// The task gets the whole current text, not just the inserted characters,
						// and refills adapter1 from it.
						task.execute(textView1.getText().toString());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			textView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int poss, long arg3) {
					// Hides the keyboard after a pick. Text longer than one character gets its
					// cursor moved to the start, so the beginning of a long address stays in view.
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(textView1.getWindowToken(), 0);

					if (textView1.getEditableText().toString().trim().length() > 1)

						textView1.setSelection(0);

					String place_id = pickupIdList.get(poss);
					// The coordinates are reset to 0,0 before the lookup, so an earlier place is
					// not kept if the lookup fails. The failure callback leaves them at 0,0.
					pickLocation.setLatitude(0.0);
					pickLocation.setLongitude(0.0);
					StaticMethods.getPlaceDetails(place_id,
							new StaticMethods.PlaceDetailsCallback() {

								@Override
								public void failure(RetrofitError arg0) {

								}

								@Override
								public void placeSelected(PlacesDetailResponse.Location location) {

									pickLocation.setLatitude(location.lat);
									pickLocation.setLongitude(location.lng);
									Log.e("pickLocation",
											pickLocation.toString());

								}
							});

				}
			});

			// Works like the pickup handler, but uses dropOffIdList and fills dropLocation.
			textView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int poss, long arg3) {

					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(textView2.getWindowToken(), 0);
					Log.e("DropAddress Selected", ""
							+ textView2.getAdapter().getItem(poss));

					if (textView2.getEditableText().toString().trim().length() > 1)
						textView2.setSelection(0);

					String place_id = dropOffIdList.get(poss);
					dropLocation.setLatitude(0.0);
					dropLocation.setLongitude(0.0);
					StaticMethods.getPlaceDetails(place_id,
							new StaticMethods.PlaceDetailsCallback() {

								@Override
								public void failure(RetrofitError arg0) {

								}

								@Override
								public void placeSelected(PlacesDetailResponse.Location location) {

									dropLocation.setLatitude(location.lat);
									dropLocation.setLongitude(location.lng);
									Log.e("dropLocation",
											dropLocation.toString());

								}
							});

				}
			});

			// The dropoff suggestion adapter, using its own row layout.
			adapter2 = new ArrayAdapter<String>(
					this, R.layout.item_list2);
			textView2 = (AutoCompleteTextView) findViewById(R.id.autoCompletedropoff);
			adapter2.setNotifyOnChange(true);
			textView2.setAdapter(adapter2);
			textView2.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Uses the same trigger rule as the pickup field: an insert whose length
					// leaves 1 when divided by 3.
					if (count % 3 == 1) {
						adapter2.clear();
						PlacesTaskBookingtwo task = new PlacesTaskBookingtwo(
								_activity);
						task.execute(textView2.getText().toString());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			titlebarbuttonmenu.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						titlebarbuttonmenu.startAnimation(alphaDown);
					if (event.getAction() == MotionEvent.ACTION_UP)
						titlebarbuttonmenu.startAnimation(alphaUp);
					return false;
				}
			});

			// The menu button opens the settings list, which offers exit only.
			titlebarbuttonmenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {

					callalertDialogueSetting();
				}

			});

			// The pickup favourites button opens the saved addresses and puts the chosen one into
			// the pickup field.
			TV_PickupAddressfav.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {

					GetFavHistory();
				}

			});

			TV_PickupAddressfav.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						TV_PickupAddressfav.startAnimation(alphaDown);
					if (event.getAction() == MotionEvent.ACTION_UP)
						TV_PickupAddressfav.startAnimation(alphaUp);
					return false;
				}
			});

			// The dropoff favourites button opens the same saved list, but the chosen address
			// fills the dropoff field.
			TV_DropoffAddressfav.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					GetdropAddressHistory();
				}

			});

			TV_DropoffAddressfav.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						TV_DropoffAddressfav.startAnimation(alphaDown);
					if (event.getAction() == MotionEvent.ACTION_UP)
						TV_DropoffAddressfav.startAnimation(alphaUp);
					return false;
				}
			});

		} catch (Exception ex) {
			LoggingService.Error("ScreenBookingOne" + ex);
		}

	}

	/**
	 * Saves the pickup text into Fav1 and the dropoff text into Fav2. A text is skipped when it is
	 * empty, equals one of Fav3 to Fav7, or already equals its slot. For example, pickup "Station
	 * Rd" with Fav1 "Airport" and no match in Fav3 to Fav7 sets Fav1 to "Station Rd".
	 */
	public void addresshistory() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		String fav1 = prefs.getString("Fav1", "");
		String fav2 = prefs.getString("Fav2", "");
		String fav3 = prefs.getString("Fav3", "");
		String fav4 = prefs.getString("Fav4", "");
		String fav5 = prefs.getString("Fav5", "");
		String fav6 = prefs.getString("Fav6", "");
		String fav7 = prefs.getString("Fav7", "");

		if (!textView1.getText().toString().equals(fav3)
				&& !textView1.getText().toString().equals(fav4)
				&& !textView1.getText().toString().equals(fav4)
				&& !textView1.getText().toString().equals(fav5)
				&& !textView1.getText().toString().equals(fav6)
				&& !textView1.getText().toString().equals(fav7)
				&& !textView1.getText().toString().equals("")) {

			if (!fav1.equals(textView1.getText().toString())) {
				savePreferences("Fav1", textView1.getText().toString());
			}

		}
		if (!textView2.getText().toString().equals(fav3)
				&& !textView2.getText().toString().equals(fav4)
				&& !textView2.getText().toString().equals(fav4)
				&& !textView2.getText().toString().equals(fav5)
				&& !textView2.getText().toString().equals(fav6)
				&& !textView2.getText().toString().equals(fav7)
				&& !textView2.getText().toString().equals("")) {

			if (!fav2.equals(textView2.getText().toString())) {
				savePreferences("Fav2", textView2.getText().toString());
			}

		}

	}

	/**
	 * Shows a one-item list. Choosing exit opens a confirmation that cannot be dismissed by
	 * tapping outside it.
	 */
	public void callalertDialogueSetting() {

		final String[] stringArray = { getResources().getString(R.string.exit) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.set_select))
				.setItems(stringArray, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int item) {

						if (stringArray[item].equals(getResources().getString(
								R.string.exit))) {
							AlertDialog.Builder exitbuilder = new AlertDialog.Builder(
									_activity);
							exitbuilder.setTitle("Alert");
							exitbuilder
									.setMessage(
											"Are you sure you want to exit Cab Snapper?")
									.setPositiveButton("Quit",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {

													// Quit clears the Rejected and DitrectBooking flags
													// and sets Exit to "Yes". It then starts
													// MainActivity with CLEAR_TOP and EXIT true, which
													// removes the activities above an existing
													// MainActivity.
													savePreferences("Rejected",
															"No");
													savePreferences(
															"DitrectBooking",
															"No");

													savePreferences("Exit",
															"Yes");

													Intent intent = new Intent(
															getApplicationContext(),
															MainActivity.class);
													intent.setFlags(
															Intent.FLAG_ACTIVITY_CLEAR_TOP);
													intent.putExtra("EXIT",
															true);
													startActivity(intent);

												}
											})
									.setNegativeButton("Return",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {

												}
											});
							exitbuilder.setCancelable(false);

							exitbuilder.create().show();

						}
					}
				});

		builder.create().show();

	}

	/**
	 * Collects Fav1 to Fav7 in order and drops the empty ones. For example, Fav1 "A", Fav2 "" and
	 * Fav3 "B" give ["A","B"]. getString's default of "" means a missing key also counts as empty.
	 */
	public void GetFavHistory() {

		String[] farray = new String[7];
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		String fav1 = prefs.getString("Fav1", "");
		String fav2 = prefs.getString("Fav2", "");
		String fav3 = prefs.getString("Fav3", "");
		String fav4 = prefs.getString("Fav4", "");
		String fav5 = prefs.getString("Fav5", "");
		String fav6 = prefs.getString("Fav6", "");
		String fav7 = prefs.getString("Fav7", "");

		if (fav1 != null) {
			farray[0] = fav1;
		}
		if (fav2 != null) {
			farray[1] = fav2;
		}
		if (fav3 != null) {
			farray[2] = fav3;
		}
		if (fav4 != null) {
			farray[3] = fav4;
		}
		if (fav5 != null) {
			farray[4] = fav5;
		}
		if (fav6 != null) {
			farray[5] = fav6;
		}
		if (fav7 != null) {
			farray[6] = fav7;
		}

		List<String> list = new ArrayList<String>();
		for (String s : farray) {
			if (s != null && s.length() > 0) {
				list.add(s);
			}
		}
		String[] finalarray = list.toArray(new String[list.size()]);
		callalertDialoguepickupFav(finalarray);

	}

	/**
	 * An empty array shows a toast instead of a dialog.
	 */
	public void callalertDialoguepickupFav(final String[] stringArray) {

		if (stringArray.length > 0) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Favourite").setItems(stringArray,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int item) {

							// setText fires the text watcher with count equal to the new length.
							// For example, "Airport" has 7 characters and 7 % 3 = 1, so
							// suggestions are fetched. pickLocation is not changed by picking a
							// favourite.
							textView1.setText(stringArray[item]);

						}
					});

			builder.create().show();
		} else {
			Toast.makeText(getApplicationContext(), "No Favourite Address", Toast.LENGTH_SHORT)
					.show();

		}

	}

	/**
	 * Builds the same filtered Fav1 to Fav7 list as GetFavHistory and hands it to the dropoff
	 * dialog.
	 */
	public void GetdropAddressHistory() {

		String[] farray = new String[7];
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String fav1 = prefs.getString("Fav1", "");
		String fav2 = prefs.getString("Fav2", "");
		String fav3 = prefs.getString("Fav3", "");
		String fav4 = prefs.getString("Fav4", "");
		String fav5 = prefs.getString("Fav5", "");
		String fav6 = prefs.getString("Fav6", "");
		String fav7 = prefs.getString("Fav7", "");

		if (fav1 != null) {
			farray[0] = fav1;
		}
		if (fav2 != null) {
			farray[1] = fav2;
		}
		if (fav3 != null) {
			farray[2] = fav3;
		}
		if (fav4 != null) {
			farray[3] = fav4;
		}
		if (fav5 != null) {
			farray[4] = fav5;
		}
		if (fav6 != null) {
			farray[5] = fav6;
		}
		if (fav7 != null) {
			farray[6] = fav7;
		}

		List<String> list = new ArrayList<String>();
		for (String s : farray) {
			if (s != null && s.length() > 0) {
				list.add(s);
			}
		}
		String[] finalarray = list.toArray(new String[list.size()]);
		callalertDialogueDropFav(finalarray);

	}

	/**
	 * Like the pickup favourites dialog, but the chosen address goes into the dropoff field.
	 */
	public void callalertDialogueDropFav(final String[] stringArray) {
		if (stringArray.length > 0) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Favourite").setItems(stringArray,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int item) {

							textView2.setText(stringArray[item]);
						}
					});

			builder.create().show();
		} else {
			Toast.makeText(getApplicationContext(), "No Favourite Address", Toast.LENGTH_SHORT)
					.show();

		}

	}

	/**
	 * Switches the locale to English ("en") or Korean ("ko") through Changelang. It then restarts
	 * this screen with its original intent, so the new strings load.
	 */
	public void callalertDialogueLanguage() {

		final String[] stringArray = {
				getResources().getString(R.string.ln_eng),
				getResources().getString(R.string.ln_kor) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.set_select))
				.setItems(stringArray, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int item) {
						if (stringArray[item].equals(getResources().getString(
								R.string.ln_eng))) {

							Changelang cl = new Changelang();
							cl.langchange("en", getBaseContext());
						} else {

							Changelang cl = new Changelang();
							cl.langchange("ko", getBaseContext());
						}
						Intent intent = getIntent();
						finish();
						startActivity(intent);

					}
				});

		builder.create().show();

	}

	/**
	 * Geocodes the address stored under Fav, so callers must save Fav first; every caller in this
	 * class does. Its context is _activity, not this.
	 */
	public void Calculatetrip() {

		final String PickuplatlngURL = getlatLngUrl(PreferenceManager
				.getDefaultSharedPreferences(_activity).getString("Fav", ""));

		ParseJsonLatlng2 PJll = new ParseJsonLatlng2(_activity);
		PJll.execute(PickuplatlngURL);
	}

	/**
	 * Dismisses the progress dialog and stores the route distance. A null or empty route stores "0
	 * km" but returns "0 Km". For example, "8 km" is both stored and returned unchanged.
	 */
	public String setdistance(String rout) {

		String distance = null;
		canceldialog();
		if (rout != null && !rout.equals("")) {
			savePreferences("Distance", rout);

			distance = rout;
		} else {

			savePreferences("Distance", "0 km");
			distance = "0 Km";

		}

		return distance;

	}

	/**
	 * The one-argument URLEncoder.encode uses the platform default charset and turns spaces into
	 * "+". For example, "10 Main St" gives "…/geocode/json?address=10+Main+St&sensor=false".
	 */
	public String getlatLngUrl(String Address) {

		// Address to geocode
		String encodedAddress = URLEncoder.encode(Address);

		// Building the parameters to the web service
		String parameters = encodedAddress + "&sensor=false";

		// Output format
		String output = "json";
		// Building the url to the web service
		String url = "http://maps.googleapis.com/maps/api/geocode/" + output
				+ "?" + "address=" + parameters;

		return url;

	}

	/**
	 * Builds a Directions API URL from two points. For example, (51.5,-0.1) to (51.6,-0.2) gives
	 * "origin=51.5,-0.1&destination=51.6,-0.2&sensor=false".
	 */
	public String getDirectionsUrl(LatLng origin, LatLng dest) {

		// Origin of route
		String str_origin = "origin=" + origin.latitude + ","
				+ origin.longitude;

		// Destination of route
		String str_dest = "destination=" + dest.latitude + ","
				+ dest.longitude;

		// Sensor enabled
		String sensor = "sensor=false";

		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + sensor;

		// Output format
		String output = "json";

		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/"
				+ output + "?" + parameters;

		return url;
	}

	/**
	 * commit() writes synchronously, so a value saved here can be read back straight away, as the
	 * fare-URL code does with Distance right after saving.
	 */
	@Override
	public void savePreferences(String key, String value) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Handles the fare response. An empty response stores Fare "0.0" and shows "Not Available".
	 * Otherwise Fare and distance come from the JSON; for example, Fare "12.50" and distance "8"
	 * give "£ 12.50" and "8 km". A reply with no readable fare is treated as an empty one.
	 */
	public void ScreenBookingtwogo(String Response) {

		// The fare request is stopped first, whatever the reply holds. Response must not be null,
		// because equals is called on it.
		CalculateFare.Stop();

		String Farefinal = null;

		if (Response.equals("")) {

			savePreferences("Fare", "0.0");
			Farefinal = "Not Available";

		} else {
			try {

				JSONObject jobj = new JSONObject(Response);

				Farefinal = "\u00a3 " + jobj.getString("Fare");
				savePreferences("Fare", jobj.getString("Fare"));
				savePreferences("Distance", jobj.getString("distance") + " km");

			} catch (JSONException e) {
				e.printStackTrace();
				// A reply without a readable fare is taken as no fare, as an empty one is.
				if (Farefinal == null) {
					savePreferences("Fare", "0.0");
					Farefinal = "Not Available";
				}
			}
		}

		// The addresses are saved again so that the stored values match the fields at the moment
		// the next screen opens.
		savePreferences("Fav", textView1.getText().toString());
		savePreferences("DropoffAddress", textView2.getText().toString());
		savePreferences("PickupAddress", textView1.getText().toString());

		Intent intent = new Intent(getApplicationContext(), Screenbookingtwo.class);
		// The next screen receives "pickup!!dropoff!!fare", the same three-part layout the other
		// launches use.
		intent.putExtra(Intent.EXTRA_TEXT, textView1.getText().toString() + "!!"
				+ textView2.getText().toString() + "!!" + Farefinal);
		intent.putExtra("pickup", pickLocation);
		intent.putExtra("dropoff", dropLocation);
		startActivity(intent);
	}

	// After getting stripe card service response

	@Override
	public void checkLogin(String result) {
		StripeTokenCallService.Stop();

		try {
			JSONObject obj = new JSONObject(result);
			// Store any card not yet saved locally
			JSONArray cardjlist = obj.getJSONArray("stripeCustomerCardslist");

			for (int i = 0; i < cardjlist.length(); i++) {

				List<Card> crd = Card
						.findWithQuery(
								Card.class,
								"Select * From CARD where Card_Last4 = ? and CARD_TYPE = ?",
								cardjlist.getJSONObject(i).getString(
										"CardLast4Digits"), cardjlist
										.getJSONObject(i).getString("CardType"));

				if (crd.size() <= 0) {
					Card card = new Card();
					card.setCardId(cardjlist.getJSONObject(i).getInt("Id"));
					card.setCardLast4(cardjlist.getJSONObject(i).getString(
							"CardLast4Digits"));
					card.setCardType(cardjlist.getJSONObject(i).getString(
							"CardType"));
					card.setCustomerId(cardjlist.getJSONObject(i).getInt(
							"StripeCustomerId"));
					card.save();
				}
			}
			// hide() leaves the dialog object in place rather than dismissing it. A parse failure
			// also hides it, and cards saved before the failure stay saved.
			progressDialog.hide();
		} catch (JSONException e) {
			e.printStackTrace();
			progressDialog.hide();
		}
	}

	/**
	 * progressDialog must exist, meaning the confirm button was clicked, before this is called.
	 */
	@Override
	public void canceldialog() {
		progressDialog.dismiss();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back clears the booking flags and returns to MainActivity with CLEAR_TOP. The stored
		// pickupback text is sent with a "|AddressSearchEdit" marker, so "12 High St" is sent as
		// "12 High St|AddressSearchEdit". Returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			String pickupBack = prefs.getString("pickupback", "");

			savePreferences("Rejected", "No");
			savePreferences("DitrectBooking", "No");

			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(Intent.EXTRA_TEXT, pickupBack + "|AddressSearchEdit");
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* Flurry Analytics */
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session lasts from onStart to onStop, and location reporting is switched
		// off.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.setReportLocation(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Runs only when ConnectionManager reports a connection; otherwise it shows a toast. The
	 * "vehicle" tag sends the reply to the seating spinner.
	 */
	public void VehicleTypeRequest() {

		if (ConnectionManager.isOnline(Screenbookingone.this)) {
			new VehicleTypeAndRating("vehicle")
					.execute(ServiceURLS.getVehicleTypeOfCompanyURL());
		} else {
			Toast.makeText(this, "Active Internet Connection Required.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Does the same for ratings. The "rating" tag sends the reply to the Rating spinner.
	 */
	public void RatingRequest() {

		if (ConnectionManager.isOnline(Screenbookingone.this)) {
			new VehicleTypeAndRating("rating")
					.execute(ServiceURLS.getRatingOfCompanyURL());
		} else {
			Toast.makeText(this, "Active Internet Connection Required.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void GetCabsCompanyDetailRequest() {

		if (ConnectionManager.isOnline(Screenbookingone.this)) {
			new CabsCompanyRequest().execute(ServiceURLS.getCabsCompanyURL());
		} else {
			Toast.makeText(this, "Active Internet Connection Required.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Fetches the company's details and saves its phone number as CompNo. It adds compId to the
	 * URL and returns null when no stream comes back, in which case nothing is saved.
	 */
	protected class CabsCompanyRequest extends
			AsyncTask<String, Integer, String> {

		public CabsCompanyRequest() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Screenbookingone.this);
			pDialog.setMessage("Please Wait...");
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String url = params[0];
			String[] parameters = { "compId" };
			String[] values = { ServiceURLS.getCompanyId() };

			url = Utils.createUrl(url, parameters, values);
			Log.v("UrlOfRequest", url);
			InputStream is = HttpManager.callService(url);
			if (is != null) {
				String response = HttpManager.InputStreamToString(is);

				return response;
			} else
				return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			if (result != null) {
				Log.v("response", result);
				try {
					JSONArray Result = new JSONArray(result);

					int size = Result.length();
					if (size > 0) {
						if (pDialog.isShowing()) {
							pDialog.dismiss();
						}
						// Only the first element's PhoneNumber is used. An empty array saves a
						// fixed fallback number, and unparsable JSON saves nothing.
						JSONObject data = Result.getJSONObject(0);
						savePreferences("CompNo", data.getString("PhoneNumber"));
					} else {
						if (pDialog.isShowing()) {
							pDialog.dismiss();
						}
						savePreferences("CompNo", "123456789");
					}

				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		}
	}

	/**
	 * One task type serves two requests. The type string, compared without case, decides which
	 * spinner gets the result; any other type changes nothing. An empty array shows a toast
	 * instead.
	 */
	protected class VehicleTypeAndRating extends
			AsyncTask<String, Integer, String> {
		String type;

		public VehicleTypeAndRating(String type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Screenbookingone.this);
			pDialog.setMessage("Please Wait...");
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String url = params[0];
			String[] parameters = { "compId" };
			String[] values = { ServiceURLS.getCompanyId() };

			url = Utils.createUrl(url, parameters, values);
			Log.v("UrlOfRequest", url);
			InputStream is = HttpManager.callService(url);
			if (is != null) {
				String response = HttpManager.InputStreamToString(is);

				return response;
			} else
				return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			if (result != null) {
				Log.v("response", result);
				try {
					JSONArray Result = new JSONArray(result);

					int size = Result.length();
					if (size > 0) {
						if (type.equalsIgnoreCase("vehicle")) {
							Vehicles = Result;
							// The cab-type spinner drops the fixed seating list here and shows the
							// company's vehicles instead.
							VehAdapter = new VehicleAdapter(Result);
							CabsType.setAdapter(VehAdapter);
						} else if (type.equalsIgnoreCase("rating")) {
							Ratings = Result;
							RatAdapter = new RatingAdapter(Result);
							Rating.setAdapter(RatAdapter);

						}

					} else {
						if (type.equalsIgnoreCase("vehicle")) {
							Toast.makeText(Screenbookingone.this,
									"No Vehicles Exist In this Company.", Toast.LENGTH_SHORT)
									.show();
						} else if (type.equalsIgnoreCase("rating")) {
							Toast.makeText(Screenbookingone.this,
									"No Rating Exist In this Company.", Toast.LENGTH_SHORT)
									.show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		}
	}

	// Vehicles Adapter
	private class VehicleAdapter extends BaseAdapter {

		private JSONArray vehicledata;

		public VehicleAdapter(JSONArray data) {
			this.vehicledata = data;
		}

		@Override
		public int getCount() {
			return vehicledata.length();
		}

		@Override
		public Object getItem(int position) {
			Object obj = null;
			try {
				obj = vehicledata.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated on every call, because convertView is never reused. The holder is
		 * kept under a layout-keyed tag, and the plain tag holds the position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = new ViewHolder();
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.spinner_row_template, null);
				holder.txtVehicleName = (TextView) view
						.findViewById(R.id.txtVehicleName);
				view.setTag(R.layout.spinner_row_template, holder);
			}

			view.setTag(position);
			JSONObject vehobj;
			try {
				vehobj = vehicledata.getJSONObject(position);
				holder.txtVehicleName.setText(vehobj.getString("Name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}

		class ViewHolder {

			TextView txtVehicleName;

		}
	}

	// Rating Adapter
	private class RatingAdapter extends BaseAdapter {

		private JSONArray ratingdata;

		public RatingAdapter(JSONArray data) {
			this.ratingdata = data;
		}

		@Override
		public int getCount() {
			return ratingdata.length();
		}

		@Override
		public Object getItem(int position) {
			Object obj = null;
			try {
				obj = ratingdata.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = new ViewHolder();
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.spinner_row_template, null);
				holder.txtVehicleName = (TextView) view
						.findViewById(R.id.txtVehicleName);
				view.setTag(R.layout.spinner_row_template, holder);
			}

			view.setTag(position);
			JSONObject ratingobj;
			try {
				ratingobj = ratingdata.getJSONObject(position);
				holder.txtVehicleName.setText(ratingobj.getString("Rating"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}

		class ViewHolder {

			TextView txtVehicleName;

		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
			long arg3) {

		// The passenger count is stored as text under NoofPassangers. The cab type is stored under
		// ShowCabSeating, which onCreate uses to restore the choice. A rating choice stores
		// nothing.
		switch (arg0.getId()) {

		case R.id.NoOfPassengers:
			savePreferences("NoofPassangers", String.valueOf(NoOfPassengers
					.getSelectedItem().toString()));
			break;

		case R.id.CabsType:
			try {

				savePreferences("ShowCabSeating",
						String.valueOf(CabsType.getSelectedItem().toString()));

			} catch (Exception E) {
				E.printStackTrace();
			}
			break;

		case R.id.Rating:
			break;

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
