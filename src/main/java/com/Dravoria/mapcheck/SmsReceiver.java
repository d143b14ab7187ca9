/*
 * Handles incoming SMS. When the joined text mentions an activation code and holds a six-digit
 * number, it builds the update URL from the saved telephone number and password plus that code,
 * then starts UpdateRegCodeSMS. RegcodeProcess2 takes the update reply and, unless it is "0",
 * starts LoginCallSMS with a login URL. RegcodeProcess3 stores the returned user in preferences
 * and the User table and opens MainActivity. Both later steps use the context that onReceive saved
 * in cxt for preferences, toasts and starting the activity.
 */
package com.Dravoria.mapcheck;

import static com.Dravoria.Util.ServiceURLS.prefEmail;
import static com.Dravoria.Util.ServiceURLS.prefPassword;
import static com.Dravoria.Util.ServiceURLS.prefTelephoneNumber;
import static com.Dravoria.Util.ServiceURLS.prefUserId;
import static com.Dravoria.Util.ServiceURLS.prefUserName;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.Dravoria.OrmModel.User;
import com.Dravoria.Threads.LoginCallSMS;
import com.Dravoria.Threads.UpdateRegCodeSMS;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.ServiceURLS;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Reads the activation SMS ("Your activation code is 123456"), activates the account with its
 * code (UpdateRegCodeSMS -> RegcodeProcess2), logs in (LoginCallSMS -> RegcodeProcess3) and
 * opens the map.
 */
public class SmsReceiver extends BroadcastReceiver {

	// a 6 digit number standing on its own
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

	/**
	 * Overwritten by each broadcast, so the callbacks use the context of the latest one.
	 */
	public Context cxt;

	@Override
	public void onReceive(Context context, Intent intent) {
		cxt = context;
		if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
			return;
		}
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null) {
			return;
		}
		// the parts of a long message arrive together
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			if (message != null && message.getMessageBody() != null) {
				body.append(message.getMessageBody());
			}
		}
		Matcher matcher = CODE.matcher(body);
		// Both tests must pass. Lower-casing lets "Activation Code" match, and the lookarounds
		// reject a run of seven digits, so "code 1234567" is ignored.
		if (!body.toString().toLowerCase().contains("activation code") || !matcher.find()) {
			return;
		}
		// Only the first six-digit match is used.
		String code = matcher.group();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cxt);
		// Telephone, password, code, "UpdateRec" and company id are joined with "^" and encoded as
		// one value; missing preferences add empty fields.
		String url = ServiceURLS.getUpdateRegCodeURL()
				+ URLEncoder.encode(sharedPreferences.getString("TelephoneNumber", "") + "^"
				+ sharedPreferences.getString("Password", "") + "^"
				+ code + "^UpdateRec^"
				+ ServiceURLS.getCompanyId());
		savePreferences("RegCode", code, cxt);
		savePreferences("SMSReceiverURLEdit", url, cxt);
		UpdateRegCodeSMS.Start(this, url);
	}

	public void savePreferences(String key, String value, Context cxt) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cxt);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	// The update reg code reply: "0" = wrong code, anything else = activated, so log in.
	public void RegcodeProcess2(String RegcodeProcessString) {
		UpdateRegCodeSMS.Stop();
		// Only exactly "0" is a failure; any other reply, including an empty one, goes on to log
		// in.
		if (RegcodeProcessString.equals("0")) {
			Toast.makeText(cxt, "Wrong Code Please Re-Enter", Toast.LENGTH_LONG).show();
		} else {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cxt);
			String url = ServiceURLS.getLoginURL() + URLEncoder.encode(sharedPreferences.getString("TelephoneNumber", ""))
					+ "&Password=" + URLEncoder.encode(sharedPreferences.getString("Password", ""))
					+ "&CompanyId=" + URLEncoder.encode(ServiceURLS.getCompanyId()) + "&SocialId=";
			savePreferences("urlLoginEdit", url, cxt);
			LoginCallSMS.Start(this, url);
		}
	}

	// The login reply: a user array stores the user and opens the map; anything else is logged.
	public void RegcodeProcess3(String LoginDetails) {
		LoginCallSMS.Stop();
		try {
			// An empty or non-array reply throws here. All five keys are read into User before any
			// preference is written, so a reply missing one saves nothing and only logs the
			// warning.
			JSONArray jArray = new JSONArray(LoginDetails);
			JSONObject json = jArray.getJSONObject(0);

			User user = new User();
			user.setUserId(json.getString("UserID"));
			user.setUserName(json.getString("UserName"));
			user.setEmailAddress(json.getString("EmailAddress"));
			user.setPassword(json.getString("Password"));
			user.setTelePhoneNo(json.getString("TelephoneNo"));

			savePreferences(prefUserId, json.getString("UserID"), cxt);
			savePreferences(prefTelephoneNumber, json.getString("TelephoneNo"), cxt);
			savePreferences(prefPassword, json.getString("Password"), cxt);
			savePreferences(prefUserName, json.getString("UserName"), cxt);
			savePreferences(prefEmail, json.getString("EmailAddress"), cxt);

			// A user already stored under that id is left as it is, so repeated activations add no
			// second row.
			if (User.find(User.class, "USER_ID = ?", user.getUserId()).size() == 0) {
				user.save();
			}

			Intent intent = new Intent(cxt, MainActivity.class);
			// NEW_TASK is required when starting an activity from a receiver's context; CLEAR_TOP
			// drops activities above an existing MainActivity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			cxt.startActivity(intent);
		} catch (JSONException e) {
			LoggingService.Warning("SmsReceiver: no login: " + LoginDetails);
		}
	}
}
