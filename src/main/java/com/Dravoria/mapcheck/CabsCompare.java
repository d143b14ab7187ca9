/*
 * Shows a spinner, stops any running cab lookup and geocodes the saved pickup address through
 * GeocoderHelper3. GetAllcabs turns a cab list reply into list rows. Tapping a row stores that
 * cab's fields and a fare URL in the default preferences, then starts CalculateFareDirect with
 * that URL. callalertDialogueCustom shows a fare with Book and Cancel buttons, and Book saves the
 * fare and opens Screenbookingthree. The one progress dialog is shared by these steps: each
 * request shows it and the next step dismisses it.
 */
package com.Dravoria.mapcheck;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.Service.GeocoderHelper3;
import com.Dravoria.Threads.CalculateFareDirect;
import com.Dravoria.Threads.DirectBookingCabService;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.CalcDistance;
import com.Dravoria.Util.ServiceURLS;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

/*
 * Direct booking: lists the cabs near the pickup address, fetches the fare
 * of the chosen cab and books it through Screenbookingthree
 */
public class CabsCompare extends SherlockFragmentActivity{
	public Location location;
	public SharedPreferences sharedPreferences;
	/**
	 * Shown in onCreate and on every row tap; canceldialog dismisses it at the end of GetAllcabs
	 * and at the start of callalertDialogueCustom.
	 */
	ProgressDialog progressDialog;
	TextView TV_CabsMessage;
	ListView LV_Cabs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	try{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cabscompare);
		TV_CabsMessage=(TextView)findViewById(R.id.TV_CabsMessage);
		LV_Cabs=(ListView)findViewById(R.id.LV_Cabs);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading...please wait");
		progressDialog.setCancelable(true);
		progressDialog.show();
		location = new Location("gps");
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A lookup still running is stopped before GeocoderHelper3 starts a new one
		DirectBookingCabService.Stop();
		new GeocoderHelper3(this).execute(sharedPreferences.getString("PickupAddress", ""));
	}
	catch(Exception ex)
	{
		LoggingService.Error("CabsCompare: "+ ex);
	}
	}

	/**
	 * reply: entries joined by "^", fields by "||" (at least 16 fields); "" means no cab.
	 */
	public void GetAllcabs(String reply)
	{
		// cabs and lines are filled together, so a list position picks the same cab in both.
		final ArrayList<String[]> cabs = new ArrayList<String[]>();
		ArrayList<String> lines = new ArrayList<String>();
		// Pattern.quote is needed because ^ and | are regex metacharacters. An empty reply splits
		// into one empty entry with a single field, which is dropped, so the list ends empty and
		// the message shows.
		for (String entry : reply.split(Pattern.quote("^")))
		{
			String[] fields = entry.split(Pattern.quote("||"));
			if(fields.length >= 16)
			{
				cabs.add(fields);
				// With field 1 "A", field 7 "B" and field 3 "2.5", the row reads "A - B - 2.5 km".
				lines.add(fields[1] + " - " + fields[7] + " - " + fields[3] + " km");
			}
		}
		LV_Cabs.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
		if(cabs.isEmpty())
		{
			TV_CabsMessage.setText("No Cab Available");
			TV_CabsMessage.setVisibility(View.VISIBLE);
		}
		else
		{
			TV_CabsMessage.setVisibility(View.GONE);
		}
		LV_Cabs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Store the chosen cab as the marker tap does
				String[] cab = cabs.get(position);
				savePreferences("DriverID", cab[0]);
				savePreferences("CompanyID", cab[5]);
				// Fields 1, 6, 7, 8 and 10 to 15 are joined back with "||". Fields 2, 3, 4 and 9
				// are left out, and fields 0 and 5 are stored on their own above.
				savePreferences("CabResult", cab[1] + "||" + cab[6] + "||" + cab[7] + "||" + cab[8] + "||" + cab[10] + "||" + cab[11] + "||" + cab[12] + "||" + cab[13] + "||" + cab[14] + "||" + cab[15]);
				// The company id, the saved distance converted by CalcDistance.kilometres and the
				// driver id are joined with "^" and encoded as one value, so each caret becomes
				// %5E.
				savePreferences("CalculateFareURL", ServiceURLS.getCalculateFareURL() + URLEncoder.encode(ServiceURLS.getCompanyId() + "^" + CalcDistance.kilometres(sharedPreferences.getString("Distance", "")) + "^" + cab[0]));
				LoggingService.Information("CabsCompare: driver " + cab[0]);
				progressDialog.show();
				// A fare request still running is stopped before the new one starts
				CalculateFareDirect.Stop();
				// The URL is read back from preferences; savePreferences commits synchronously, so
				// the value written above is already there.
				CalculateFareDirect.Start(CabsCompare.this, sharedPreferences.getString("CalculateFareURL", ""));
			}
		});
		canceldialog();
	}

	public void callalertDialogueCustom(String fare)
	{
		canceldialog();
		// Null, blank and "As Directed" all become "", and anything else is trimmed: " 12.50 "
		// becomes "12.50" and the message reads "Fare: £ 12.50".
		final String farevalue = (fare == null || fare.trim().equals("") || fare.equals("As Directed")) ? "" : fare.trim();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Fare")
		.setMessage(farevalue.equals("") ? "As Directed" : "Fare: \u00a3 " + farevalue)
		.setPositiveButton("Book", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// An empty fare is stored as "0.0".
				savePreferences("Fare", farevalue.equals("") ? "0.0" : farevalue);
				// The cab is chosen now, so the booking is no longer direct
				savePreferences("DitrectBooking", "No");
				startActivity(new Intent(CabsCompare.this, Screenbookingthree.class));
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.create().show();
	}

	public void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void canceldialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
