/*
 * Tests CabsCompare under Robolectric against the stub server: the cabs listed near the stored
 * pickup, the message when none match, the fare dialog for a chosen cab and booking it into
 * Screenbookingthree. setUp stores the pickup and the 8.3 km distance that the fare uses. Network
 * loss is simulated through ScreenbookingoneTest.online, and both the cab list and the fare must
 * arrive once the network is back. The last test checks where Screenbookingthree's confirm button
 * leads for each value of the direct-booking flag.
 */
package com.Dravoria.mapcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.TestSupport;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Direct booking: the cabs near the stored pickup, the chosen cab's fare, booking it. */
@RunWith(RobolectricTestRunner.class)
public class CabsCompareTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// the journey Screenbookingone measured
		prefs.edit().putString("PickupAddress", "Euston Station").putString("Distance", "8.3 km").commit();
	}

	/**
	 * The list adapter is set only when the server's answer comes in, so tests wait for it before
	 * reading rows.
	 */
	private CabsCompare startCabsCompare() throws InterruptedException {
		CabsCompare screen = Robolectric.buildActivity(CabsCompare.class).setup().get();
		ListView cabs = (ListView) screen.findViewById(R.id.LV_Cabs);
		TestSupport.waitFor("the cab list", () -> cabs.getAdapter() != null);
		return screen;
	}

	@Test
	public void listsTheCabsNearThePickup() throws Exception {
		CabsCompare screen = startCabsCompare();
		ListView cabs = (ListView) screen.findViewById(R.id.LV_Cabs);
		// company 1's five cabs, nearest to Euston first
		assertEquals(5, cabs.getAdapter().getCount());
		// Each row is driver name, seating and distance, separated by " - ".
		assertEquals("Ahmed Khan - 6 Seater - 0.8 km", cabs.getAdapter().getItem(0));
		// The message view stays hidden while cabs are listed.
		assertEquals(View.GONE, screen.findViewById(R.id.TV_CabsMessage).getVisibility());
	}

	/** A device geocoder that finds Euston Station. */
	@Implements(Geocoder.class)
	public static class EustonGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			Address euston = new Address(Locale.UK);
			euston.setLatitude(51.52821);
			euston.setLongitude(-0.13366);
			return Collections.singletonList(euston);
		}
	}

	@Test
	@Config(shadows = EustonGeocoder.class, qualifiers = "de")
	public void listsTheCabsNearAPickupTheDeviceGeocoderFindsWhereNumbersTakeADecimalComma() throws Exception {
		assertEquals(5, ((ListView) startCabsCompare().findViewById(R.id.LV_Cabs)).getAdapter().getCount());
	}

	@Test
	public void saysNoCabAvailableForASeatingNoCabHas() throws Exception {
		// A seating no cab has filters out every row.
		prefs.edit().putString("ShowCabSeating", "Van").commit();
		CabsCompare screen = startCabsCompare();
		assertEquals(0, ((ListView) screen.findViewById(R.id.LV_Cabs)).getAdapter().getCount());
		TextView message = (TextView) screen.findViewById(R.id.TV_CabsMessage);
		assertEquals("No Cab Available", message.getText().toString());
		assertEquals(View.VISIBLE, message.getVisibility());
	}

	@Test
	public void choosingACabShowsItsFareAndBookingItOpensScreenbookingthreeWithThatCab() throws Exception {
		CabsCompare screen = startCabsCompare();
		ListView cabs = (ListView) screen.findViewById(R.id.LV_Cabs);
		// Peter Brown, 3.7 km away, priced on the 8.3 km journey: 4.00 for the first mile + 2.50 a mile after
		cabs.performItemClick(cabs.getAdapter().getView(4, null, cabs), 4, 4);
		// A ProgressDialog shows while the fare loads, so the wait skips it and needs the real
		// fare alert.
		TestSupport.waitFor("the fare", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog fare = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Fare: \u00a3 14.39", shadowOf(fare).getMessage().toString());

		fare.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper, so the start of the next activity is
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(Screenbookingthree.class.getName(), next.getComponent().getClassName());
		Screenbookingthree three = Robolectric.buildActivity(Screenbookingthree.class, next).setup().get();
		// Screenbookingthree shows the chosen cab's driver and company, which proves the intent
		// carried that cab.
		assertEquals("Peter Brown", ((TextView) three.Tappanel2.findViewById(R.id.TV_Dname)).getText().toString());
		assertEquals("Central Cars", ((TextView) three.Tappanel2.findViewById(R.id.TV_Cname)).getText().toString());
	}

	@Test
	public void cabsAskedWithoutANetworkAreAskedAgainWhenItIsBack() throws Exception {
		ScreenbookingoneTest.online(false);
		CabsCompare screen = Robolectric.buildActivity(CabsCompare.class).setup().get();
		// The toast shows the request failed; no retry is triggered by the test.
		TestSupport.waitFor("the network error", () -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
		ScreenbookingoneTest.online(true);
		ListView cabs = (ListView) screen.findViewById(R.id.LV_Cabs);
		TestSupport.waitFor("the cab list", () -> cabs.getAdapter() != null);
		assertEquals(5, cabs.getAdapter().getCount());
	}

	@Test
	public void aFareAskedWithoutANetworkIsAskedAgainWhenItIsBack() throws Exception {
		CabsCompare screen = startCabsCompare();
		ListView cabs = (ListView) screen.findViewById(R.id.LV_Cabs);
		ScreenbookingoneTest.online(false);
		cabs.performItemClick(cabs.getAdapter().getView(4, null, cabs), 4, 4);
		TestSupport.waitFor("the network error", () -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
		ScreenbookingoneTest.online(true);
		TestSupport.waitFor("the fare", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Fare: \u00a3 14.39", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void confirmGoesToCabsCompareWhenDirectElseToTheLoginCheck() {
		// The preference key is spelled exactly as the app reads it.
		prefs.edit().putString("DitrectBooking", "Yes").commit();
		assertEquals(CabsCompare.class.getName(), confirmOnScreenbookingthree());
		prefs.edit().putString("DitrectBooking", "No").commit();
		assertEquals(CheckloggedInPrefrences.class.getName(), confirmOnScreenbookingthree());
	}

	private String confirmOnScreenbookingthree() {
		Screenbookingthree three = Robolectric.buildActivity(Screenbookingthree.class).setup().get();
		three.findViewById(R.id.buttonconfirmbooking).performClick();
		return shadowOf(three).getNextStartedActivity().getComponent().getClassName();
	}
}
