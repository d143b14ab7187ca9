/*
 * Lets a subclass scan a payment card with card.io and then register it, either by handing the
 * card fields to StripeTokenCallService or by posting them straight to the customer-cards service
 * URL and saving the returned card locally. takeCardDetails starts the scanner, and
 * onActivityResult turns the scan into a card map and uses isAddSingleCard to choose the path.
 * addSingleCard runs the HTTP call in an AsyncTask whose doInBackground and onPostExecute share
 * responseString. Subclasses supply canceldialog, which is called whenever the request ends, and
 * checkLogin, which is called after a card is saved.
 */
package com.Dravoria.com.Dravoria.Abstracted;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.Dravoria.OrmModel.Card;
import com.Dravoria.OrmModel.User;
import com.Dravoria.Threads.StripeTokenCallService;
import com.Dravoria.Util.ServiceURLS;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.stripe.Stripe;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StripeInteractionActivity extends SherlockFragmentActivity {
	/**
	 * Request code handed to the scanner; onActivityResult recognises a scan by the scan-result
	 * extra, not by this code.
	 */
	private int MY_SCAN_REQUEST_CODE = 100;
	/**
	 * When true, a scanned card is posted directly through addSingleCard instead of going through
	 * StripeTokenCallService.
	 */
	public boolean isAddSingleCard = false;
	public boolean isTakeCreditCard=false;
	public ProgressDialog progressDialog;

	/**
	 * The scanner must collect expiry and CVV but skips postal code; its result comes back through
	 * onActivityResult.
	 */
	public void takeCardDetails() {
		Intent scanIntent = new Intent(getApplicationContext(),
				CardIOActivity.class);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
		startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		String resultDisplayStr="";
		// These defaults are sent unchanged when the scan has no valid expiry or no CVV, so the
		// request then carries 0 for both expiry fields and "" for cvc.
		int expiryMonth=0,expiryYear=0;
		String cvc="";
		// A null intent, or one without the scan extra (for example when the scanner is closed
		// without a card), is treated as cancelled and only logged.
		if (intent!=null && intent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
			CreditCard scanResult = intent
					.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
			String cardNo=scanResult.getFormattedCardNumber();
			String lastFourDigit=scanResult.getLastFourDigitsOfCardNumber();
			// The global Stripe key is set here so that it is in place before
			// StripeTokenCallService runs.
			Stripe.apiKey=ServiceURLS.getStripePublishableKey();
			resultDisplayStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";
			if (scanResult.isExpiryValid()) {
				resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth + "/"
						+ scanResult.expiryYear + "\n";
				expiryMonth=scanResult.expiryMonth;
				expiryYear=scanResult.expiryYear;
			}
			if (scanResult.cvv != null) {
				// Never log or display a CVV
				resultDisplayStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
				cvc=scanResult.cvv;
			}
			// The keys used here are the ones addSingleCard reads back; for example, a card
			// expiring 7/2027 gives exp_month 7 and exp_year 2027.
			Map<String, Object> cardParams=new HashMap<String, Object>();
			cardParams.put("number", cardNo);
			cardParams.put("exp_month", expiryMonth);
			cardParams.put("exp_year", expiryYear);
			cardParams.put("cvc", cvc);
			cardParams.put("lastDigits", lastFourDigit);
			Map<String, Object> tokenParams = new HashMap<String, Object>();
			tokenParams.put("card", cardParams);
			if (!isAddSingleCard) {
				StripeTokenCallService.Start(this, tokenParams);
			} else {
				addSingleCard(cardParams);
			}
		} else {
			resultDisplayStr = "Scan was canceled.";
			Log.i("Credit Card Scan", resultDisplayStr);
		}
	}

	public void addSingleCard(final Map<String, Object> cardMap) {
		new AsyncTask<Void, Void, Void>() {
			// Stays "" if the request throws, and onPostExecute then fails to parse it.
			String responseString = "";
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(StripeInteractionActivity.this);
			@Override
			protected Void doInBackground(Void... arg0) {
				String sUrl = ServiceURLS.getAddCustomerCards();
				HttpURLConnection connection = null;
				try {
					URL url = new URL(sUrl);
					connection = (HttpURLConnection) url
							.openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type",
							"application/json");
					connection.setRequestProperty("Accept", "application/json");
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("CardNo", cardMap.get("number"));
					jsonObject.put("ExpiryMonth", cardMap.get("exp_month"));
					jsonObject.put("ExpiryYear", cardMap.get("exp_year"));
					jsonObject.put("CompanyId", ServiceURLS.getCompanyId());
					jsonObject.put("Cvv", cardMap.get("cvc"));
					// TelephoneNo comes from the first stored User if one exists, otherwise from
					// the saved preference, otherwise "".
					List<User> users = User.listAll(User.class);
					if (users.size() > 0) {
						jsonObject
								.put("TelephoneNo", users.get(0).getTelePhoneNo());
					} else {
						jsonObject.put("TelephoneNo", sharedPreferences
								.getString(ServiceURLS.prefTelephoneNumber, ""));
					}
					// The body has to be written before the response is read. For an error status,
					// getInputStream throws IOException, which lands in the catch below.
					OutputStreamWriter wr = new OutputStreamWriter(
							connection.getOutputStream());
					wr.write(jsonObject.toString());
					wr.close();

					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						responseString += line;
					}
					bufferedReader.close();

				} catch (MalformedURLException e) {
					e.printStackTrace();
					canceldialog();
				} catch (IOException e) {
					e.printStackTrace();
					canceldialog();
				} catch (JSONException e) {
					e.printStackTrace();
					canceldialog();
				} finally {
					if (connection != null) {
						connection.disconnect(); // frees the socket, also when a request fails
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// An empty response, as left by a failed request, gets past this check but fails
				// to parse, so it ends in canceldialog. A response containing "error" anywhere is
				// a refused card: nothing is saved and the dialog is dismissed.
				if (responseString != null
						&& !responseString.contains("error")) {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						Card card = new Card();
						card.setCardLast4(jsonObject.optString("CardLast4Digits"));
						card.setCardType(jsonObject.optString("CardType"));
						// optInt yields 0 when the field is missing or not numeric, so a card
						// saved from a partial response gets 0 ids.
						card.setCustomerId(jsonObject.optInt("StripeCustomerId"));
						card.setCardId(jsonObject.optInt("Id"));
						card.save();
						canceldialog();
						// The dialog is dismissed first, and only then is checkLogin called with
						// an empty card id.
						checkLogin("");
					} catch (JSONException e) {
						e.printStackTrace();
						canceldialog();
					}
				} else {
					canceldialog();
				}
			}
		}.execute();
	}
	public void savePreferences(String writekey, String writekeyval) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		Editor editor = sharedPreferences.edit();
		editor.putString(writekey, writekeyval);
		// commit writes synchronously, so the value is stored on disk before this method returns.
		editor.commit();
	}
	/**
	 * Called on every outcome of addSingleCard to dismiss whatever progress UI the subclass shows.
	 */
	public abstract void  canceldialog();
	public abstract void  checkLogin(String cardId);
}
