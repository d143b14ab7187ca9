/*
 * Reads the five saved login values from the default shared preferences and returns them as an
 * array, or null. Each value is fetched with its own key as the default, so a missing key shows up
 * as a value equal to the key. Two nested tests then decide whether to build the array.
 */
package com.Dravoria.Beans;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;
import static com.Dravoria.Util.ServiceURLS.prefEmail;
import static com.Dravoria.Util.ServiceURLS.prefPassword;
import static com.Dravoria.Util.ServiceURLS.prefTelephoneNumber;
import static com.Dravoria.Util.ServiceURLS.prefUserId;
import static com.Dravoria.Util.ServiceURLS.prefUserName;

import android.content.Context;
import android.content.SharedPreferences;

public class LoggedInArray {

	/**
	 * The saved login as {UserID, TelephoneNumber, Password, UserName, EmailAddress}, or null when
	 * a key is missing; only the email may be missing.
	 */
	public static String[] loadSavedPreferences(Context context) {
		SharedPreferences pref = getDefaultSharedPreferences(context);

		// A key's own name serves as the default, so "missing" below means "equals its key".
		final String UserID = pref.getString(prefUserId, prefUserId);
		final String TelephoneNumber = pref.getString(prefTelephoneNumber,
				prefTelephoneNumber);
		final String Password = pref.getString(prefPassword, prefPassword);
		final String UserName = pref.getString(prefUserName, prefUserName);
		final String EmailAddress = pref.getString(prefEmail, prefEmail);

		String[] LoggedinArray = null;

		// True when any of the five values, email included, still equals its key name.
		if (UserID.equals(prefUserId)
				|| TelephoneNumber.equals(prefTelephoneNumber)
				|| UserName.equals(prefUserName) || Password.equals(prefPassword)
				|| EmailAddress.equals(prefEmail)) {

			// These are literal strings, not the key constants. Email is left out of this test, so
			// a default email alone never makes the result null.
			if (UserID.equals("UserID") || TelephoneNumber.equals("TelephoneNumber")
					|| UserName.equals("UserName") || Password.equals("Password")) {

			} else {
				LoggedinArray = new String[] { UserID ,TelephoneNumber, Password, UserName,
						EmailAddress };

			}

		} else
			LoggedinArray = new String[] { UserID ,TelephoneNumber, Password, UserName,
					EmailAddress };

		// Null only when the inner test matched; callers must check before indexing.
		return LoggedinArray;

	}
}
