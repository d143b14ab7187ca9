/*
 * Tests the first booking screen, started from the map with Trafalgar Square as the pickup. The
 * tests cover address suggestions for pickup and drop-off, the confirm button's checks, the fare
 * request and its retries, and the values stored in preferences for the next screen. setUp stores
 * a logged-in user, then builds the screen with an "address|MainActivity" text and a location
 * extra. Helpers switch the network on and off and start a fare directly.
 */
package com.Dravoria.mapcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.OrmModel.User;
import com.Dravoria.TestSupport;
import com.Dravoria.Threads.CalculateFare;
import com.Dravoria.Util.ServiceURLS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenbookingoneTest {
	Screenbookingone screen;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		logIn();
		Location here = new Location("gps");
		here.setLatitude(51.50809);
		here.setLongitude(-0.12804);
		// The same extras MainActivity's menu sends: the address with its source after "|", and
		// the pickup Location.
		Intent start = new Intent(Intent.ACTION_VIEW).putExtra(Intent.EXTRA_TEXT, "Trafalgar Square|MainActivity")
				.putExtra("location", here);
		screen = Robolectric.buildActivity(Screenbookingone.class, start).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(screen);
	}

	/** Alice (stubs/server/users.txt) logged in, as Login leaves her. */
	static void logIn() {
		User user = new User();
		user.setUserId("101");
		user.setUserName("Alice Walker");
		user.setEmailAddress("alice@example.com");
		user.setPassword("alice123");
		user.setTelePhoneNo("07700900101");
		user.save();
		// The user is stored both as a User row and in the default preferences, because the
		// screens read one or the other.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("UserID", "101").putString("TelephoneNumber", "07700900101")
				.putString("Password", "alice123").putString("UserName", "Alice Walker").commit();
	}

	/** Types the text key by key. */
	static void type(TextView field, String text) {
		for (char c : text.toCharArray()) {
			// Appending one character at a time fires the text listeners once per key, as typing
			// would, instead of once for the whole string.
			field.append(String.valueOf(c));
		}
	}

	@Test
	public void pickupAndDropOffGetSuggestionsWithTheirPlaces() throws Exception {
		// The pickup is cleared first because the screen starts with "Trafalgar Square" in it.
		screen.textView1.setText("");
		type(screen.textView1, "wat");
		type(screen.textView2, "euston");
		// Expects one pickup suggestion for "wat" and three drop-off suggestions for "euston"; the
		// place-id lists follow the adapters' order.
		TestSupport.waitFor("suggestions", () -> screen.adapter1.getCount() == 1 && screen.adapter2.getCount() == 3);
		assertEquals("Waterloo Station, Waterloo Rd, London SE1 8SW, UK", screen.adapter1.getItem(0));
		assertEquals("[place-waterloo]", screen.pickupIdList.toString());
		assertEquals("King's Cross Station, Euston Rd, London N1 9AL, UK", screen.adapter2.getItem(1));
		assertEquals("[place-euston, place-kings-cross, place-st-pancras]", screen.dropOffIdList.toString());

		// Picks drop-off suggestion 1, King's Cross, through the listener; the adapter view and
		// row view are not needed, so they are null.
		screen.textView2.getOnItemClickListener().onItemClick(null, null, 1, 1);
		// The chosen place resolves to King's Cross's latitude, which is compared exactly.
		TestSupport.waitFor("drop-off point", () -> screen.dropLocation.getLatitude() == 51.53084);
	}

	@Test
	public void confirmNeedsAPickupAndTakesAnEmptyDropOffAsDirected() {
		screen.textView1.setText("");
		// With an empty pickup, confirm only shows a toast and starts nothing.
		screen.findViewById(R.id.buttonconfirmbooking).performClick();
		assertEquals("Enter Pickup", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());

		screen.textView1.setText("Trafalgar Square");
		screen.findViewById(R.id.buttonconfirmbooking).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Screenbookingtwo.class.getName(), next.getComponent().getClassName());
		// Pickup, drop-off and fare joined by "!!"; an empty drop-off becomes "As Directed" and
		// the fare "Not Available".
		assertEquals("Trafalgar Square!!As Directed!!Not Available", next.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("As Directed", prefs.getString("DropoffAddress", ""));
	}

	@Test
	public void confirmWithADropOffGoesOnWithTheServersFare() throws Exception {
		screen.textView2.setText("Paddington Station");
		screen.findViewById(R.id.buttonconfirmbooking).performClick();
		TestSupport.waitFor("Screenbookingtwo", () -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Screenbookingtwo.class.getName(), next.getComponent().getClassName());
		// The fare as the server prices it, shown with a pound sign; the preferences also keep
		// "6.78" and the distance.
		assertEquals("Trafalgar Square!!Paddington Station!!\u00a3 6.78", next.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("6.78", prefs.getString("Fare", ""));
		assertEquals("3.4 km", prefs.getString("Distance", ""));
		// The five stored drop-off values are joined with commas so they can be checked in one
		// comparison.
		assertEquals("51.51543,-0.1754,W2 1HQ,Praed Street,London", prefs.getString("dropoffLatitude", "") + ","
				+ prefs.getString("dropoffLongitude", "") + "," + prefs.getString("dropoffPostalCode", "") + ","
				+ prefs.getString("DropOfStreet", "") + "," + prefs.getString("DropOfTown", ""));
	}

	/** The device's network on or off, as ConnectionDetector sees it. */
	static void online(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline.
		shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Starts the fare for Trafalgar Square to Paddington Station, the points stored as the confirm leaves them. */
	private void startFare() {
		// CalculateFare is started directly, without the confirm, so the points the confirm would
		// have stored are written here first.
		prefs.edit().putString("pickLatitude", "51.50809").putString("pickLongitude", "-0.12804")
				.putString("dropoffLatitude", "51.51543").putString("dropoffLongitude", "-0.1754").commit();
		screen.textView2.setText("Paddington Station");
		screen.progressDialog = new ProgressDialog(screen); // as the confirm shows it
		CalculateFare.Start(screen, "");
	}

	private void assertTheServersFare() throws Exception {
		TestSupport.waitFor("Screenbookingtwo", () -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals("Trafalgar Square!!Paddington Station!!\u00a3 6.78", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aFareAskedWithoutANetworkIsAskedAgainWhenItIsBack() throws Exception {
		online(false);
		startFare();
		// The offline request shows "Network Error"; once the network is back, the fare must
		// arrive with no further call from the test.
		TestSupport.waitFor("the network error", () -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
		online(true);
		assertTheServersFare();
	}

	@Test
	public void aFailedFareRequestIsAskedAgainAndNotTakenForAnEmptyFare() throws Exception {
		String endpoint = ServiceURLS.cabsnapperEndPoint;
		// This path gets a 404, and the finally block restores the endpoint.
		ServiceURLS.cabsnapperEndPoint = "http://localhost/nostage/"; // the service answers 404
		try {
			startFare();
			// Idles for up to 40 × 50 ms, two seconds, and stops early if a screen starts. The
			// real fare checked afterwards shows the failure was not taken for an empty fare.
			for (int i = 0; i < 40 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
		} finally {
			ServiceURLS.cabsnapperEndPoint = endpoint;
		}
		assertTheServersFare();
	}

	@Test
	public void aPickupTheGeocoderCannotFindIsNotPricedFromThePointZeroZero() throws Exception {
		// The geocoder cannot find this pickup: the fare is "Not Available" and no pickup point is
		// stored, rather than one at 0,0.
		screen.textView1.setText("Nowhere Lane");
		screen.textView2.setText("Paddington Station");
		screen.findViewById(R.id.buttonconfirmbooking).performClick();
		TestSupport.waitFor("Screenbookingtwo", () -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals("Nowhere Lane!!Paddington Station!!Not Available",
				shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(prefs.contains("pickLatitude"));
	}

	@Test
	public void withoutANetworkTheLastPickupFoundIsNotSavedForANewOne() throws Exception {
		screen.textView2.setText("Paddington Station");
		screen.findViewById(R.id.buttonconfirmbooking).performClick();
		// getNextStartedActivity takes the first screen's intent, leaving the queue empty for the
		// second confirm.
		TestSupport.waitFor("Screenbookingtwo", () -> shadowOf(screen).getNextStartedActivity() != null);
		// Removed so that, if it comes back, it can only have come from the offline confirm
		// reusing the earlier pickup.
		prefs.edit().remove("pickLatitude").commit();
		online(false);
		screen.textView1.setText("Euston Station");
		screen.findViewById(R.id.buttonconfirmbooking).performClick();
		TestSupport.waitFor("the network error", () -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(prefs.contains("pickLatitude"));
	}
}
