package com.Dravoria.mapcheck;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.Dravoria.ExpressCars.R;

/**
 * The main screen's dialogs: the tapped cab's ETA with a Book button, and the main menu (Book
 * Journey, Login, Exit).
 */
public class MainDialogs {
	MainActivity mainActivity;
	/**
	 * Made here, so callers may test isShowing() before any other call.
	 */
	public Dialog dialog;

	public MainDialogs(MainActivity cxt) {
		mainActivity = cxt;
		dialog = new Dialog(cxt);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.maindialog);
	}

	public void callalertDialogueCustom(String text) {
		TextView tv = (TextView) dialog.findViewById(R.id.TV_maindialog);
		tv.setText(text);
		Button book = (Button) dialog.findViewById(R.id.btnmaindialogbook);
		book.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				StartBooking();
			}
		});
		dialog.show();
	}

	public void cancelDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * noCab is true when StartBookingScreen asks because no cab is near; the menu button passes
	 * false, and Book Journey is then a direct booking.
	 */
	public void callalertDialogueSetting(final boolean noCab) {
		final String[] stringArray = { mainActivity.getString(R.string.book_journey),
				mainActivity.getString(R.string.login), mainActivity.getString(R.string.exit) };
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setTitle(mainActivity.getString(R.string.set_select))
				.setItems(stringArray, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int item) {
						if (item == 0) {
							mainActivity.savePreferences("DitrectBooking", noCab ? "No" : "Yes");
							StartBooking();
						} else if (item == 1) {
							mainActivity.savePreferences("LoginMain", "Yes");
							mainActivity.startActivity(new Intent(mainActivity, CheckloggedInPrefrences.class));
						} else {
							AlertDialog.Builder exitbuilder = new AlertDialog.Builder(mainActivity);
							exitbuilder.setTitle("Alert");
							exitbuilder.setMessage("Are you sure you want to exit?")
									.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											AppExit.ExitApp(1, mainActivity);
										}
									})
									.setNegativeButton("Return", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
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
	 * Screenbookingone reads the pickup text ("<address>|MainActivity") and the "location" extra.
	 * The location is copied, so later camera moves do not change the booking's pickup.
	 */
	private void StartBooking() {
		TextView tvLat = (TextView) mainActivity.findViewById(R.id.Textlocation);
		Intent intent = new Intent(mainActivity, Screenbookingone.class);
		intent.putExtra(Intent.EXTRA_TEXT, tvLat.getText().toString() + "|MainActivity");
		intent.putExtra("location", mainActivity.location == null ? null : new Location(mainActivity.location));
		mainActivity.startActivity(intent);
	}
}
