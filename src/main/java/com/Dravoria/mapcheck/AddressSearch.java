/*
 * An address entry screen that suggests places as the user types, offers saved favourites, and
 * hands the chosen text back to MainActivity. Typed text goes to PlacesTask, which is given this
 * activity, and each new request first clears the shared adapter behind the AutoCompleteTextView.
 * The use button returns the typed text with the suffix "|addresssearchautocomplete". The cancel
 * button and the back key return the address this screen was opened with, with the suffix
 * "|AddressSearchEdit". All three start MainActivity with FLAG_ACTIVITY_CLEAR_TOP. The title-bar
 * menu offers an exit that writes preference flags and then starts MainActivity with an EXIT
 * extra. A Flurry session is tied to onStart and onStop.
 */
package com.Dravoria.mapcheck;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.Service.PlacesTask;
import com.Dravoria.Util.LoggingService;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class AddressSearch extends SherlockFragmentActivity {
	/**
	 * Both animations are shared by every button: pressing fades a button to half opacity, and
	 * releasing brings it back to full. Because fillAfter is true, each level holds after the 100
	 * ms animation ends.
	 */
	AlphaAnimation alphaUp, alphaDown;
	/**
	 * Public, as is textView; it is cleared here before each suggestion request starts.
	 */
	public ArrayAdapter<String> adapter;
	AddressSearch _activity;
	public AutoCompleteTextView textView;
	SharedPreferences prefs;
	LinearLayout Tappanel1;
	ImageButton TV_PickupAddressfav;
	ImageButton titlebarbuttonmenu;
	/**
	 * The address passed in through EXTRA_TEXT, sent back unchanged on cancel or back. If the
	 * extra is absent, concatenation turns it into "null|AddressSearchEdit".
	 */
	String Completeaddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If any step throws, the rest of the setup is skipped and the error is only logged, so
		// later listeners may be missing.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.addresssearch);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// The custom action-bar view is inflated separately, so its buttons (Tappanel1,
			// titlebarbuttonmenu) are found through vg rather than through the activity layout.
			ViewGroup vg = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.ab_custom2, null);
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setCustomView(vg);

			Tappanel1 = (LinearLayout) vg.findViewById(R.id.Tappanel1);
			Tappanel1.setVisibility(View.GONE);

			alphaDown = new AlphaAnimation(1.0f, 0.5f);
			alphaUp = new AlphaAnimation(0.5f, 1.0f);
			alphaDown.setDuration(100);
			alphaUp.setDuration(100);
			alphaDown.setFillAfter(true);
			alphaUp.setFillAfter(true);

			_activity = this;
			Completeaddress=this.getIntent().getStringExtra(Intent.EXTRA_TEXT);
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			final ImageButton ib = (ImageButton) findViewById(R.id.buttonusethisaddress);
			ib.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String _sharedText = textView.getText().toString();
					// Empty text shows a toast and stays on this screen. Otherwise, typing "12
					// High St" sends "12 High St|addresssearchautocomplete".
					if (!_sharedText.equals("")) {
						Intent _intent = new Intent(getApplicationContext(), MainActivity.class);
						_intent.putExtra(Intent.EXTRA_TEXT, _sharedText + "|addresssearchautocomplete");
						// CLEAR_TOP brings back an existing MainActivity in this task and finishes
						// the activities above it, this one included.
						_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(_intent);
					} else {
						Toast toast = Toast.makeText(_activity, "Enter Address", Toast.LENGTH_LONG);
						toast.show();
					}
				}
			});
			ib.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						ib.startAnimation(alphaDown);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						ib.startAnimation(alphaUp);
					}
					// Returning false leaves the event unconsumed, so the click listener still
					// fires after the press animation.
					return false;
				}
			});

			final ImageButton ibcancel = (ImageButton) findViewById(R.id.buttoncancel);
			ibcancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent _intent = new Intent(getApplicationContext(), MainActivity.class);
					_intent.putExtra(Intent.EXTRA_TEXT, Completeaddress+"|AddressSearchEdit");
					_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(_intent);
				}
			});
			ibcancel.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						ibcancel.startAnimation(alphaDown);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						ibcancel.startAnimation(alphaUp);
					}
					return false;
				}
			});

			adapter = new ArrayAdapter<String>(this, R.layout.item_list);

			textView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);

			// With this set, every clear or add on the adapter refreshes the dropdown at once.
			adapter.setNotifyOnChange(true);

			textView.setAdapter(adapter);
			textView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(textView.getWindowToken(), 0);

					// Puts the cursor at the start of the chosen text, but only when it is longer
					// than one character after trimming.
					if (textView.getEditableText().toString().trim().length() > 1) {
						textView.setSelection(0);
					}
				}
			});

			textView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// loading place suggestions for the typed text
					if (count%3 == 1) {
						adapter.clear();
						PlacesTask task = new PlacesTask(_activity);
						// executing the AsyncTask
						task.execute(new String[] { textView.getText().toString() });
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
			});
			TV_PickupAddressfav = (ImageButton) findViewById(R.id.TV_PickupAddressfav);
			TV_PickupAddressfav.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GetFavHistory();
				}
			});

			TV_PickupAddressfav.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						TV_PickupAddressfav.startAnimation(alphaDown);
					}

					if (event.getAction() == MotionEvent.ACTION_UP) {
						TV_PickupAddressfav.startAnimation(alphaUp);

					}

					return false;
				}
			});

			titlebarbuttonmenu = (ImageButton) vg.findViewById(R.id.titlebarbuttonmenu);
			titlebarbuttonmenu.setOnTouchListener(new View.OnTouchListener() {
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
		} catch (Exception ex) {
			LoggingService.Error("AddrssSearch" + ex);
		}
	}

	public void callalertDialogueSetting() {

		// The settings menu has a single item, exit, and it is matched by its string resource
		// text.
		final String[] stringArray = new String[] { getResources().getString(R.string.exit) };
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.set_select)).setItems(stringArray, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int item) {
				String selectedItem = stringArray[item];
				if (selectedItem.equals(getResources().getString(R.string.exit))) {
					AlertDialog.Builder exitbuilder = new AlertDialog.Builder(_activity);
					exitbuilder.setTitle("Alert");
					exitbuilder.setMessage("Are you sure you want to exit Cab Snapper?").setPositiveButton("Quit", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// commit is synchronous, so these three flags are stored
									// before MainActivity is started with EXIT set to true.
									savePreferences("Rejected", "No");
									savePreferences("DitrectBooking", "No");
									savePreferences("Exit", "Yes");
									Intent _intent = new Intent(getApplicationContext(), MainActivity.class);
									_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									_intent.putExtra("EXIT", true);
									startActivity(_intent);
								}

							}).setNegativeButton("Return", new DialogInterface.OnClickListener() {

								// Return only closes the dialog.
								public void onClick(DialogInterface dialog, int id) {

								}
							});

					// Not cancelable, so the user must choose Quit or Return.
					exitbuilder.setCancelable(false);
					AlertDialog alertd = exitbuilder.create();
					alertd.show();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void savePreferences(String writekey, String writekeyval) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sharedPreferences.edit();
		editor.putString(writekey, writekeyval);
		editor.commit();
	}

	/**
	 * Reads the seven fixed keys Fav1 to Fav7, each defaulting to "". Empty and null entries are
	 * dropped while the order is kept, so Fav1 "A", Fav2 "", Fav3 "B" becomes ["A", "B"].
	 */
	public void GetFavHistory() {
		String[] favstringArray = new String[7];
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String Fav1 = prefs.getString("Fav1", "");
		String Fav2 = prefs.getString("Fav2", "");
		String Fav3 = prefs.getString("Fav3", "");
		String Fav4 = prefs.getString("Fav4", "");
		String Fav5 = prefs.getString("Fav5", "");
		String Fav6 = prefs.getString("Fav6", "");
		String Fav7 = prefs.getString("Fav7", "");

		if (Fav1 != null) {
			favstringArray[0] = Fav1;
		}

		if (Fav2 != null) {
			favstringArray[1] = Fav2;
		}

		if (Fav3 != null) {
			favstringArray[2] = Fav3;
		}

		if (Fav4 != null) {
			favstringArray[3] = Fav4;
		}

		if (Fav5 != null) {
			favstringArray[4] = Fav5;
		}

		if (Fav6 != null) {
			favstringArray[5] = Fav6;
		}

		if (Fav7 != null) {
			favstringArray[6] = Fav7;
		}

		List<String> finalshistry = new ArrayList<String>();

		for (String s : favstringArray)
			if (s != null && s.length() > 0)
				finalshistry.add(s);

		String[] finalstringArray = finalshistry.toArray(new String[finalshistry.size()]);

		callalertDialoguepickupFav(finalstringArray);
	}

	public void callalertDialoguepickupFav(final String[] finalstringArray) {
		// With no favourites, a toast is shown instead of an empty dialog.
		if (finalstringArray.length > 0) {
			Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Favourite").setItems(finalstringArray, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int item) {
					String selectedItem = finalstringArray[item];
					// setText fires the TextWatcher, so choosing a favourite can also start a
					// suggestion request.
					textView.setText(selectedItem);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), "No Favourite Address", Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event (repeat count 0) starts MainActivity with the original
		// address, and the key is still passed on to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent _intent = new Intent(getApplicationContext(), MainActivity.class);
			_intent.putExtra(Intent.EXTRA_TEXT, Completeaddress+"|AddressSearchEdit");
			_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(_intent);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each session started here is ended in onStop. setReportLocation(false) keeps location
		// out of the session data.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.setReportLocation(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
