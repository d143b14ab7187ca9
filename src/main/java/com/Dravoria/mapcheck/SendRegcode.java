/*
 * Prefills the telephone field from preferences. Tapping send with a non-empty number shows a
 * spinner, saves the number and request URL, and starts SendRegcodeClass. SendRequestComplete
 * stops that task, dismisses the spinner and, depending on the reply, offers either Register or
 * RegCode. srcOBJ is a static handle to the last created screen.
 */
package com.Dravoria.mapcheck;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.Threads.SendRegcodeClass;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.ServiceURLS;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.net.URLEncoder;

/*
 * This screen sends a new code to the user's telephone (forgot password / activation).
 * It calls the SendRegcodeClass thread; once the code is sent it moves to the RegCode screen.
 */
public class SendRegcode extends SherlockFragmentActivity {

	// The running screen, for getsrcOBJ: RegCode asks for it through a new SendRegcode().
	private static SendRegcode srcOBJ;
	/**
	 * Same object as this, kept so the anonymous listeners can reach the activity rather than
	 * themselves.
	 */
	private SendRegcode _activity;
	private EditText ET_Telephone;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.sendregcode);
			_activity = this;
			// Each onCreate overwrites srcOBJ, so getsrcOBJ on any instance returns the latest
			// screen.
			srcOBJ = this;

			ET_Telephone = (EditText) findViewById(R.id.ET_Telephone);
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_activity);
			ET_Telephone.setText(sharedPreferences.getString("TelephoneNumber", ""));

			Button buttonSendCode = (Button) findViewById(R.id.buttonsendcode);
			buttonSendCode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String telephoneNumber = ET_Telephone.getText().toString();
					// An empty number does nothing and shows no message.
					if (!telephoneNumber.equals("")) {
						// A new dialog is made on each tap; canceldialog dismisses only the most
						// recent one.
						progressDialog = new ProgressDialog(_activity);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setMessage("Loading...please wait");
						progressDialog.setCancelable(true);
						progressDialog.show();

						savePreferences("TelephoneNumber", telephoneNumber);
						// The number is encoded before it is appended, so "+12 34" is sent as
						// "%2B12+34".
						String url = ServiceURLS.getSendRegCodeURL() + URLEncoder.encode(telephoneNumber);
						savePreferences("getSendRegCodeURLEdit", url);
						SendRegcodeClass.Start(_activity, url);
					}
				}
			});
		} catch (Exception ex) {
			LoggingService.Error("SendRegcode : " + ex);
		}
	}

	public SendRegcode getsrcOBJ() {
		return srcOBJ;
	}

	// "0" = the number is not registered, anything else = a new code was sent
	public void SendRequestComplete(String returnvalue) {
		SendRegcodeClass.Stop();
		canceldialog();
		// Only exactly "0" means unregistered; any other reply, even an empty one, is treated as
		// sent.
		if (returnvalue.equals("0")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			builder.setMessage("Number Not Registerd").setPositiveButton("Sign Up", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(getApplicationContext(), Register.class);
					startActivity(intent);
				}
			});
			builder.create().show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			builder.setMessage("Code Sent").setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(getApplicationContext(), RegCode.class);
					startActivity(intent);
				}
			});
			builder.create().show();
		}
	}

	public void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously, so later reads see the value at once.
		editor.commit();
	}

	public void canceldialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
