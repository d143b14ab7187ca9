package com.Dravoria.mapcheck;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.Threads.CabTrackService;
import com.Dravoria.Util.ServiceURLS;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Tracking screen for the booked job stored as "JobNumber". CabTrackService polls the job and
 * hands each status to UpdateTrackCab.
 */
public class CabTrackFinal extends SherlockFragmentActivity {
	public String AssignedJobNumber;
	TextView TV_TrackStatus;
	ProgressDialog progressDialog;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cabtrackfinal);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		AssignedJobNumber = prefs.getString("JobNumber", "");
		TV_TrackStatus = (TextView) findViewById(R.id.TV_TrackStatus);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Waiting for the job status...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		CabTrackService.Start(this, ServiceURLS.getcabtrackURL() + AssignedJobNumber);
	}

	/**
	 * Shows the status. "" keeps the last one; "Job Finished" stops the polling; a rejection by
	 * the driver stops it, marks that driver as rejected and returns to the map.
	 */
	public void UpdateTrackCab(String status) {
		if (status.equals("")) {
			return;
		}
		TV_TrackStatus.setText(status);
		if (status.equals("Job Finished")) {
			CabTrackService.Stop();
			canceldialogtime();
		} else if (status.contains("Rejected")) {
			CabTrackService.Stop();
			canceldialogtime();
			savePreferences("Rejected", "Yes");
			savePreferences("rejectedDriver", prefs.getString("DriverID", ""));
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	public void canceldialogtime() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void savePreferences(String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString(key, value);
		editor.commit();
	}
}
