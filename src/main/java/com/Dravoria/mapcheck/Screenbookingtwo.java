/*
 * Drives the booking confirmation screen. It reads the pickup and dropoff locations and a
 * "!!"-separated address string from the launching intent, then shows the addresses and the stored
 * fare. When the first AppVersion row enables payments, the user picks cash or a saved card. Card
 * labels come from stored Card rows; when there are none, fetchCards downloads them by telephone,
 * saves them and rebuilds the spinner, and checkLogin rebuilds it from storage. On confirmation,
 * SetDetails turns default shared preferences plus the first User and AppVersion rows into a JSON
 * booking, and CompleteBooking hands it to BookingWithPaymentMode.Start.
 */
package com.Dravoria.mapcheck;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.Dravoria.Beans.GetCabsDataBookingtwo;
import com.Dravoria.ExpressCars.R;
import com.Dravoria.OrmModel.AppVersion;
import com.Dravoria.OrmModel.Card;
import com.Dravoria.OrmModel.User;
import com.Dravoria.Threads.BookingWithPaymentMode;
import com.Dravoria.Util.CalcDistance;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.ServiceURLS;
import com.Dravoria.com.Dravoria.Abstracted.StripeInteractionActivity;
import com.flurry.android.FlurryAgent;
import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides savePreferences, checkLogin and canceldialog from StripeInteractionActivity, and uses
 * its isAddSingleCard flag and takeCardDetails to collect a new card.
 */
public class Screenbookingtwo extends StripeInteractionActivity {
	public String cabresultfinal;
	public LinearLayout Tappanel1, Tappanel2;
	Screenbookingtwo _activity;
	/**
	 * Spinner labels. Index 0 is always the "Select Credit Card" prompt, so label i belongs to
	 * cardsArrayList.get(i - 1); for example, position 2 maps to the second stored card.
	 */
	ArrayList<String> creditCardLastDigits = new ArrayList<String>();
	EditText ET_Notes;
	TextView TV_Ct, TV_Cabtype;
	ArrayList<Card> cardsArrayList;
	Spinner creditCardSpinner;
	RadioGroup paymentModeRadionGroup;
	RadioButton paymentModeRadioButton;
	ImageButton BTN_clearNotes;
	ProgressDialog progressDialog;
	SharedPreferences sharedPreferences;
	/**
	 * Both come from the intent extras. A missing pickup is replaced by a point at latitude 0,
	 * longitude 0, while dropLocation may stay null and then leaves the dropoff coordinates out of
	 * the booking JSON.
	 */
	Location pickLocation,dropLocation;


	/**
	 * Set only when payments are enabled; fetchCards and checkLogin refresh the spinner through
	 * this adapter's clear and addAll rather than by replacing it.
	 */
	ArrayAdapter<String> creditCardItemsAdapter = null;
	Button btnAddMoreCards;

	private SeekBar SB_Passenger = null;

	/**
	 * Shared by the notes, confirm and menu buttons: a 100 ms fade to half opacity on press and
	 * back to full on release, with fillAfter keeping each end state.
	 */
	AlphaAnimation alphaUp;
	AlphaAnimation alphaDown;
	/**
	 * Holds the same default shared preferences as sharedPreferences; both names are read in this
	 * class.
	 */
	public SharedPreferences prefs;
	ImageButton titlebarbuttonmenu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is logged, and the setup steps after the failing one are
		// skipped.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.bookingscreentwo);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;

            Bundle extras= getIntent().getExtras();

            pickLocation = extras.getParcelable("pickup");
            dropLocation = extras.getParcelable("dropoff");
            if(pickLocation == null){
                Log.e("MakeBooking", "No Pickup LatLng");
                pickLocation = new Location(LocationManager.GPS_PROVIDER);
                pickLocation.setLatitude(0);
                pickLocation.setLongitude(0);
            }


			progressDialog = new ProgressDialog(this);

			paymentModeRadionGroup = (RadioGroup) findViewById(R.id.payment_mode_selection);
			creditCardSpinner = (Spinner) findViewById(R.id.creditcards);
			btnAddMoreCards = (Button) findViewById(R.id.btn_addcards);
			// Only the first AppVersion row decides whether the payment controls are set up.
			List<AppVersion> appVersions = AppVersion.listAll(AppVersion.class);

			if (appVersions.get(0).isPayments()) {
				cardsArrayList = Lists.newArrayList(Card.findAll(Card.class));
				creditCardLastDigits.add("Select Credit Card");
				for (Card card : cardsArrayList) {
					creditCardLastDigits.add("xxx... .. " + card.getCardLast4());
				}

				creditCardItemsAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item,
						creditCardLastDigits);
				creditCardSpinner.setAdapter(creditCardItemsAdapter);

				// With at least one card, position 1 (the first card) is preselected and its id
				// stored; with none, the cards are downloaded from the server.
				if (creditCardLastDigits.size() > 1) {
					creditCardSpinner.setSelection(1);
					Card card = cardsArrayList.get(0);
					savePreferences(ServiceURLS.prefCreditCardForPayment,
							Integer.toString(card.getCardId()));
				}else {
					fetchCards();
				}
				creditCardSpinner
						.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									AdapterView<?> parentView,
									View selectedItemView, int position, long id) {
								// Choosing the prompt stores "0", which SetDetails reads as "no
								// card chosen" and answers by opening card entry.
								if (position == 0) {
									savePreferences(
											ServiceURLS.prefCreditCardForPayment,
											"0");
								} else {
									Card card = cardsArrayList
											.get(position - 1);
									savePreferences(
											ServiceURLS.prefCreditCardForPayment,
											Integer.toString(card.getCardId()));
								}
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parentView) {
							}
						});
				// Card payment is the stored default until the radio group reports a change.
				savePreferences(ServiceURLS.prefPaymentMode,
						ServiceURLS.prefPaymentTypeCC);
				paymentModeRadionGroup
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								// Get selected radio button from RadioGroup
								paymentModeRadioButton = (RadioButton) findViewById(checkedId);
								// Cash hides and disables the card controls and stores the cash
								// mode; any other button restores them and stores card mode.
								if (paymentModeRadioButton.getId() == R.id.radioButtonCash) {
									creditCardSpinner.setVisibility(View.INVISIBLE);
									creditCardSpinner.setEnabled(false);
									btnAddMoreCards.setVisibility(View.INVISIBLE);
									savePreferences(ServiceURLS.prefPaymentMode, ServiceURLS.prefPaymentTypeCash);
								}else{
									creditCardSpinner.setVisibility(View.VISIBLE);
									creditCardSpinner.setEnabled(true);
									btnAddMoreCards.setVisibility(View.VISIBLE);
									savePreferences(ServiceURLS.prefPaymentMode, ServiceURLS.prefPaymentTypeCC);

								}
							}
						});

				btnAddMoreCards.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The flag is set and the progress dialog shown before card entry starts;
						// canceldialog later dismisses the dialog.
						isAddSingleCard = true;
						progressDialog.setMessage("Please wait.....");
						progressDialog.show();
						takeCardDetails();
					}
				});
			} else {
				// With payments off, no payment-mode preference is written here, so SetDetails
				// falls back to its cash default when none is stored.
				paymentModeRadionGroup.setVisibility(View.INVISIBLE);
			}

			sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			LayoutInflater inflater = LayoutInflater.from(this);
			ViewGroup vg=(ViewGroup) inflater.inflate(R.layout.ab_custom, null);
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM , ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setCustomView(vg);
			// On displays 400 pixels wide or less, the logo's layout width is set to 220 pixels.
			if(width<=400){
				ImageView logo= (ImageView) vg.findViewById(R.id.imageView1);
				ViewGroup.LayoutParams params = logo.getLayoutParams();
				params.width = 220;

			}
			Tappanel1 = (LinearLayout) vg.findViewById(R.id.Tappanel1);
			Tappanel1.setVisibility(View.GONE);
			Tappanel2 = (LinearLayout) vg.findViewById(R.id.Tappanel2);
			Tappanel2.setVisibility(View.VISIBLE);
			TextView tv=(TextView)Tappanel1.findViewById(R.id.defaultmsg);
			tv.setVisibility(View.VISIBLE);
			tv.setText(R.string.defaultmsg);
			TextView tv2=(TextView)Tappanel1.findViewById(R.id.defaultmsg2);
			tv2.setVisibility(View.GONE);
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			ET_Notes = (EditText) findViewById(R.id.ET_Notes);
			// Restores earlier notes but not the "No Requirment" placeholder, which SetDetails
			// stores for empty notes, so the placeholder never shows up as user text.
			if(!prefs.getString("Notes", "").equals("") && !prefs.getString("Notes", "").equals("No Requirment"))
			{
				ET_Notes.setText(prefs.getString("Notes", ""));
			}
			TV_Ct = (TextView) findViewById(R.id.TV_Ct);
			TV_Cabtype=(TextView)findViewById(R.id.TV_Cabtype);
			// The cab-type row appears only when BookingIfNoCab is "yes", compared without case.
			// It shows ShowCabSeating, or "Any" when that is empty.
			if(prefs.getString("BookingIfNoCab", "").equalsIgnoreCase("yes"))
			{
				TV_Ct.setVisibility(View.VISIBLE);
				TV_Cabtype.setVisibility(View.VISIBLE);
				if(!prefs.getString("ShowCabSeating", "").equals("")){
					TV_Cabtype.setText(prefs.getString("ShowCabSeating", ""));
				}else
					TV_Cabtype.setText("Any");

			}
			else
			{
				TV_Ct.setVisibility(View.GONE);
				TV_Cabtype.setVisibility(View.GONE);
			}
			_activity = this;

			alphaDown = new AlphaAnimation(1F, 0.5f);
			alphaUp = new AlphaAnimation(0.5f, 1F);

			alphaDown.setDuration(100);
			alphaUp.setDuration(100);
			alphaDown.setFillAfter(true);
			alphaUp.setFillAfter(true);

			titlebarbuttonmenu = (ImageButton) vg.findViewById(R.id.titlebarbuttonmenu);

			Intent intent = getIntent();
			String BookingDetail = intent.getStringExtra(Intent.EXTRA_TEXT);

			// Pattern.quote makes "!!" a literal separator. For example, "12 High
			// St|MainActivity!!3 Low Rd" gives the pickup "12 High St" once the "|MainActivity"
			// suffix is removed below, and the dropoff "3 Low Rd".
			String[] BookingDetailSplit = BookingDetail.split(Pattern.quote("!!"));
			// The inner catch keeps a malformed string, such as one without "!!" (which makes
			// index 1 throw), from skipping the button wiring below; the cab data load is skipped
			// in that case.
			try{
				if(BookingDetailSplit[0] !=null )
				{
					BookingDetailSplit[0]=BookingDetailSplit[0].replace("|MainActivity", "");

					TextView TV_PickupAddressentered = (TextView) findViewById(R.id.TV_PickupAddressentered);
					TextView TV_DropoffAddress2entered = (TextView) findViewById(R.id.TV_DropoffAddress2entered);
					TextView TV_Fareentered = (TextView) findViewById(R.id.TV_Fareentered);

					TV_PickupAddressentered.setText(BookingDetailSplit[0]);
					TV_DropoffAddress2entered.setText(BookingDetailSplit[1]);
					TV_Fareentered.setText(sharedPreferences.getString("Fare", "0"));

					// Passes the stored CabResult string to GetCabsDataBookingtwo.
					GetCabsDataBookingtwo GCDB = new GetCabsDataBookingtwo(_activity);
					GCDB.GetCabsData(prefs.getString("CabResult", ""));

				}
			}catch (Exception e){}



			BTN_clearNotes = (ImageButton) findViewById(R.id.btn_editnotes);
			BTN_clearNotes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ET_Notes.setText("");
					ET_Notes.requestFocus();
				}
			});
			// Returning false lets the click listener still receive the touch, so the fade is only
			// visual.
			BTN_clearNotes.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						BTN_clearNotes.startAnimation(alphaDown);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						BTN_clearNotes.startAnimation(alphaUp);
					}
					return false;
				}
			});

			final ImageButton Confirmbooking = (ImageButton) findViewById(R.id.buttonconfirmbooking);
			Confirmbooking.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Storing the notes first matters because SetDetails reads them from
					// preferences. Clearing NoofPassangers makes SetDetails reset it to "1".
					savePreferences("Notes", ET_Notes.getText().toString());
					savePreferences("NoofPassangers", "");
					// These comparisons are case-sensitive. A direct booking with BookingIfNoCab
					// equal to "no" returns to CabsCompare with CLEAR_TOP and an EXIT extra
					// instead of booking; every other case books.
					if (prefs.getString("DitrectBooking", "").equals("Yes")) {
						if (prefs.getString("BookingIfNoCab", "").equals("no")) {
							Intent firstIntent = new Intent(Screenbookingtwo.this, CabsCompare.class);
							firstIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							firstIntent.putExtra("EXIT", true);
							startActivity(firstIntent);
						} else {
							CompleteBooking();
						}
					} else {

						CompleteBooking();
					}
				}
			});
			Confirmbooking.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Confirmbooking.startAnimation(alphaDown);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Confirmbooking.startAnimation(alphaUp);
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

		}catch (Exception ex){
			LoggingService.Error("ScreenBookingThree" + ex);
		}
	}


	/**
	 * setting dialog box
	 * with an Exit option
	 */
	public void callalertDialogueSetting(){

		// A one-item menu. Choosing exit opens a confirmation that can't be cancelled: "Quit"
		// stores Rejected=No, DitrectBooking=No and Exit=Yes, then starts MainActivity with
		// CLEAR_TOP and an EXIT extra, while "Return" does nothing.
		final CharSequence[] items = { getResources().getString(R.string.exit) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.set_select))
		.setItems(items,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int item) {

				if (items[item].equals(getResources().getString(R.string.exit))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
					builder.setTitle("Alert");
					builder.setMessage(
							"Are you sure you want to exit Cab Snapper?")
							.setPositiveButton("Quit",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									savePreferences("Rejected", "No");
									savePreferences("DitrectBooking", "No");
									savePreferences("Exit", "Yes");


									Intent i = new Intent(getApplicationContext(), MainActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									i.putExtra("EXIT", true);
									startActivity(i);

								}
							})
							.setNegativeButton("Return",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
					builder.setCancelable(false);
					builder.create().show();

				}
			}

		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**setting The languages for the application
	 * 
	 */
	public void callalertDialogueLanguage(){

		// After either choice the activity finishes and restarts from its own intent, so the
		// screen is rebuilt after Changelang runs with "en" or "ko".
		final CharSequence[] items = { getResources().getString(R.string.ln_eng), getResources().getString(R.string.ln_kor) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.set_select))
		.setItems(items,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int item) {

				if (items[item].equals(getResources().getString(R.string.ln_eng))) {
					Changelang cl = new Changelang();
					cl.langchange("en", getBaseContext());
				}else {
					Changelang cl = new Changelang();
					cl.langchange("ko", getBaseContext());
				}
				Intent intent=getIntent();
				finish();
				startActivity(intent);

			}

		});

		AlertDialog alert = builder.create();
		alert.show();
	}





	//Common method for saving the preferences
	@Override
	public void savePreferences(String key, String value) {
		// commit writes synchronously, so a value saved here is visible to the very next
		// getString; SetDetails depends on this when it writes defaults and reads them back at
		// once.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);

	};

	@Override
	protected void onStart() {
		super.onStart();

		// Starts an analytics session with location reporting off; onStop ends it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		// turn off automatic location reporting
		FlurryAgent.setReportLocation(false);

	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);

	}

	public void CompleteBooking() {
		// A null result means card entry was opened instead, so nothing is sent; the user confirms
		// again once a card is stored.
		String bookingJson = SetDetails();
		if (bookingJson != null) {
			Log.e("Booking URL: ", ServiceURLS.getBookingURL() + URLEncoder.encode(bookingJson));
			BookingWithPaymentMode.Start(this, bookingJson);
		}
	}

	public String SetDetails() {

        // Only the first stored User and AppVersion rows are used.
        Iterator<User> userIterator = User.findAll(User.class);
        User user = null;
        if (userIterator.hasNext()) {
            user = userIterator.next();
        }
        Iterator<AppVersion> appVersionIterator = AppVersion.findAll(AppVersion.class);
        AppVersion appVersion = null;
        if (appVersionIterator.hasNext()) {
            appVersion = appVersionIterator.next();
        }
		// Missing passenger count, notes and distance are stored as "1", "No Requirment" and "0
		// km", and are read back further down when the JSON is built.
		String NoofPassangers = sharedPreferences.getString("NoofPassangers",
				"");
		if (NoofPassangers == null || NoofPassangers.equals("")) {
			savePreferences("NoofPassangers", "1");
		}

		if (sharedPreferences.getString("Notes", "") == null
				|| sharedPreferences.getString("Notes", "").equals("")) {
			savePreferences("Notes", "No Requirment");
		}

		if (sharedPreferences.getString("Distance", "") == null
				|| sharedPreferences.getString("Distance", "").equals("")) {
			savePreferences("Distance", "0 km");
		}
		JSONObject jObject = new JSONObject();
		try {
            jObject.put("CabType", sharedPreferences.getString("CabType", ""));
            jObject.put("CarID", "0");
            jObject.put("CarType", sharedPreferences.getString("CabType", ""));
            // In card mode with card id "0", card entry is opened and null is returned, so no
            // booking is built until a card is chosen.
            if(appVersion.isPayments()){
			jObject.put("CardForPayment", sharedPreferences.getString(ServiceURLS.prefCreditCardForPayment, "0"));
			if(sharedPreferences.getString(ServiceURLS.prefPaymentMode, "").equalsIgnoreCase(ServiceURLS.prefPaymentTypeCC)
					&& sharedPreferences.getString(ServiceURLS.prefCreditCardForPayment, "0").equals("0")){
				isAddSingleCard = true;
				progressDialog.setMessage("Please wait.....");
				progressDialog.show();
				takeCardDetails();
                return null;
			}else {
                jObject.put("PaymentMode", "Credit Card");
            }
            }else {
                jObject.put("CardForPayment", "0");
                jObject.put("PaymentMode", "Cash");
            }
			// The stored payment mode, defaulting to the cash constant, replaces the PaymentMode
			// set above. If it matches the cash constant, the card is forced to "0" and the mode
			// to "Cash"; for example, payments off with no stored mode gives Cash with card "0".
			jObject.put("PaymentMode", sharedPreferences.getString(ServiceURLS.prefPaymentMode, ServiceURLS.prefPaymentTypeCash));
			if(sharedPreferences.getString(ServiceURLS.prefPaymentMode, ServiceURLS.prefPaymentTypeCash).equalsIgnoreCase(ServiceURLS.prefPaymentTypeCash)){
				jObject.put("CardForPayment", "0");
				jObject.put("PaymentMode", "Cash");
			}
            jObject.put("CompanyId", ServiceURLS.getCompanyId());
            // The distance is sent in km without its unit. For example, "12.5 km" becomes "12.5",
            // "800 m" becomes "0.8", and the default "0 km" becomes "0".
            jObject.put("Distance", CalcDistance.kilometres(sharedPreferences.getString("Distance", "")));
            jObject.put("DriverID", sharedPreferences.getString("DriverID", "0"));
            jObject.put("DropOfPostalCode",sharedPreferences.getString("dropoffPostalCode", ""));
            jObject.put("DropOfStreet", sharedPreferences.getString("DropOfStreet", ""));
            jObject.put("DropOfStreetNo", "");
            jObject.put("DropOfTown", sharedPreferences.getString("DropOfTown", ""));
            jObject.put("DropoffAddress", sharedPreferences.getString("DropoffAddress", ""));

            // An empty stored fare is sent as "0.0", and a missing one as "0".
            if (sharedPreferences.getString("Fare", "0")
                    .equalsIgnoreCase("")) {
                jObject.put("Fare", "0.0");
            } else {
                jObject.put("Fare", sharedPreferences.getString("Fare", "0"));
            }
            jObject.put("NoofPassangers", sharedPreferences.getString("NoofPassangers", "1"));
            jObject.put("Notes", sharedPreferences.getString("Notes", ""));
            jObject.put("PickUpPostalCode", sharedPreferences.getString("pickupPostalCode", ""));
            jObject.put("PickUpStreet", sharedPreferences.getString("PickUpStreet", ""));

            jObject.put("PickUpStreetNo", "");
            jObject.put("PickUpTown","" + sharedPreferences.getString("PickUpTown", ""));
            jObject.put("PickupAddress", sharedPreferences.getString("PickupAddress", ""));
            jObject.put("Rating", sharedPreferences.getString("Rating", "0"));
			jObject.put("SeatingID", sharedPreferences.getString("SeatingID", "0"));
            jObject.put("Telephone", user.getTelePhoneNo());
            jObject.put("UserId", user.getUserId());
            jObject.put("Username", user.getUserName());

            // Coordinates are sent as strings; the pickup is always present because onCreate fills
            // in a default.
            jObject.put("pickupLat", "" + pickLocation.getLatitude());
            jObject.put("pickupLng", "" + pickLocation.getLongitude());
            if (dropLocation != null){
                jObject.put("dropoffLat", "" + dropLocation.getLatitude());
                jObject.put("dropoffLng", "" + dropLocation.getLongitude());
            }

            jObject.put("chanel", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sharedPreferences  = PreferenceManager.getDefaultSharedPreferences(this);
		return jObject.toString();
	}

	/**
	 * Downloads the cards of the first stored user by telephone and joins the response lines
	 * without separators. The result is parsed as a JSON array on the main thread in
	 * onPostExecute.
	 */
	protected void fetchCards() {
		List<User> users = User.listAll(User.class);
		new AsyncTask<String, Void, Void>() {
			String responseString = "";
			@Override
			protected Void doInBackground(String...param) {
				try {
					// the telephone number may contain '+' and must be URL-encoded
					String telephone = param[0] != null ? URLEncoder.encode(param[0], "UTF-8") : null;
					String sUrl = ServiceURLS.getCustomerCards()+"?telephone="+telephone;
					URL url = new URL(sUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
						String line;
						while ((line = bufferedReader.readLine()) != null){
							responseString += line;
						}
					} finally {
						connection.disconnect();
					}
				} catch (MalformedURLException e) {
					// After a network failure responseString stays empty, so parsing it in
					// onPostExecute throws a JSONException, which is caught there.
					canceldialog();
					e.printStackTrace();
				} catch (IOException e) {
					canceldialog();
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void v)
			{
				try{
					JSONArray jsonArray = new JSONArray(responseString);
					// An empty array only dismisses the progress dialog and leaves the spinner
					// unchanged.
					if(jsonArray.length()<=0){
						canceldialog();
					}else {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Card card = new Card();
							// Maps the server fields Id, CardLast4Digits, CardType and
							// StripeCustomerId onto each Card, which is then saved locally.
							card.setCardId(jsonObject.getInt("Id"));
							card.setCardLast4(jsonObject.getString("CardLast4Digits"));
							card.setCardType(jsonObject.getString("CardType"));
							card.setCustomerId(jsonObject.getInt("StripeCustomerId"));
							card.save();
						}
						// The list is rebuilt from every stored card, not just the downloaded
						// ones, keeping the label index equal to the card index plus one.
						cardsArrayList = Lists.newArrayList(Card
								.listAll(Card.class));
						creditCardLastDigits = null;
						creditCardLastDigits = new ArrayList<String>();
						creditCardLastDigits.add("Select Credit Card");
						for (Card card : cardsArrayList) {
							creditCardLastDigits.add("xxx... .. "
									+ card.getCardLast4());
						}

						creditCardItemsAdapter.clear();
						creditCardItemsAdapter.addAll(creditCardLastDigits);
						// Preselects the first stored card, which need not be one just downloaded,
						// and stores its id as the payment card.
						if (creditCardLastDigits.size() > 1) {
							creditCardSpinner.setSelection(1);
							Card card = cardsArrayList.get(0);
							savePreferences(
									ServiceURLS.prefCreditCardForPayment,
									Integer.toString(card.getCardId()));
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}.execute(users.get(0).getTelePhoneNo());
	}
	@Override
	public void checkLogin(String LoginString) {
		cardsArrayList = Lists.newArrayList(Card
				.listAll(Card.class));
		creditCardLastDigits = null;
		creditCardLastDigits = new ArrayList<String>();
		creditCardLastDigits.add("Select Credit Card");
		for (Card card : cardsArrayList) {
			creditCardLastDigits.add("xxx... .. "
					+ card.getCardLast4());
		}

		creditCardItemsAdapter.clear();
		creditCardItemsAdapter.addAll(creditCardLastDigits);
		if (creditCardLastDigits.size() > 1) {
			creditCardSpinner.setSelection(1);
			Card card = cardsArrayList.get(0);
			savePreferences(
					ServiceURLS.prefCreditCardForPayment,
					Integer.toString(card.getCardId()));
		}
	}
	@Override
	public void canceldialog() {
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
}
