/*
 * Runs direct bookings end to end against the stub server: from the map's menu through
 * Screenbookingone, Screenbookingtwo, CabsCompare, Screenbookingthree and the login check to
 * CabTrackFinal. Each screen is built from the intent the previous one started, so the extras pass
 * along just as in the app. bookDirect checks that every cab's fare equals the journey's fare from
 * Screenbookingone, declines all cabs but the last, books the last and waits until tracking shows
 * that driver accepting. The tests differ in login state, company and whether payments are on.
 */
package com.Dravoria.mapcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.OrmModel.AppVersion;
import com.Dravoria.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Direct booking from the map's menu to the tracking screen, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DirectBookingTest {

	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
	}

	@Test
	public void eachCabIsPricedOnTheJourneyAndTheChosenOneIsBookedWithoutPayments() throws Exception {
		ScreenbookingoneTest.logIn();
		// The false flag is what the wait inside map expects the version answer to leave.
		MainActivity map = map(51.50809, -0.12804, false);
		// Cab 1 is declined and cab 0 booked; both must show the same journey fare.
		bookDirect(map, "Paddington Station", 1, 0);
	}

	@Test
	public void aDirectBookingWithPaymentsIsSentToo() throws Exception {
		// Company 2's version answer turns payments on, which the map call below waits for.
		TestSupport.company("2");
		ScreenbookingoneTest.logIn();
		MainActivity map = map(51.51381, -0.09835, true);
		bookDirect(map, "Waterloo Station", 1);
	}

	@Test
	public void theMenusLoginReturnsToTheMapAndALaterDirectBookingIsSent() throws Exception {
		MainActivity map = map(51.50809, -0.12804, false);
		map.findViewById(R.id.titlebarbuttonmenu).performClick();
		// Menu item 1 leads to the login check.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		CheckloggedInPrefrences check = Robolectric.buildActivity(CheckloggedInPrefrences.class, shadowOf(map).getNextStartedActivity()).setup().get();
		Login login = Robolectric.buildActivity(Login.class, shadowOf(check).getNextStartedActivity()).setup().get();
		// The check hands over to Login and finishes itself.
		assertTrue(check.isFinishing());
		((EditText) login.findViewById(R.id.ET_Telephone)).setText("07700900101");
		((EditText) login.findViewById(R.id.ET_Password)).setText("alice123");
		login.findViewById(R.id.buttonLogin).performClick();
		TestSupport.waitFor("login to finish", login::isFinishing);
		// Logging in from the menu records "No", which is then in place for the booking below.
		assertEquals("No", prefs.getString("LoginMain", ""));

		// A single cab is both checked and booked.
		bookDirect(map, "Paddington Station", 0);
	}

	/** The launcher's map with the device at the point, once its address, cabs and payment flag are in. */
	private MainActivity map(double lat, double lng, boolean payments) throws Exception {
		TestSupport.deviceAt(lat, lng);
		AppVersion earlier = new AppVersion();
		earlier.setIsShowcars(true);
		earlier.save();
		MainActivity map = Robolectric.buildActivity(MainActivity.class).setup().get();
		// All three arrive asynchronously: a marker with a snippet means cabs are shown, the
		// address has replaced its placeholder, and the stored version row carries the expected
		// payments flag.
		TestSupport.waitFor("the address, the cabs and the version answer", () -> map.map.getMarkers().stream().anyMatch(m -> m.getSnippet() != null)
				&& !map.TextAddtress.getText().toString().equals("Locating .......")
				&& AppVersion.listAll(AppVersion.class).get(0).isPayments() == payments);
		return map;
	}

	/**
	 * Menu, Book Journey, the drop-off, Confirm, Confirm; in CabsCompare each cab's fare must be the
	 * journey's; the last cab is booked and the tracking screen must show its driver on the way.
	 */
	private void bookDirect(MainActivity map, String dropOff, int... cabs) throws Exception {
		map.findViewById(R.id.titlebarbuttonmenu).performClick();
		// Menu item 0 starts the journey booking.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screenbookingone one = Robolectric.buildActivity(Screenbookingone.class, shadowOf(map).getNextStartedActivity()).setup().get();
		one.textView2.setText(dropOff);
		one.findViewById(R.id.buttonconfirmbooking).performClick();
		shadowOf(one).getNextStartedActivity(); // at once, with the fare not yet in
		TestSupport.waitFor("the journey's fare", () -> shadowOf(one).peekNextStartedActivity() != null);
		String journey = shadowOf(one).peekNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		// The fare is the text after the last "!!" in the journey extra, so an extra ending
		// "!!12.00" gives "Fare: 12.00".
		String journeyFare = "Fare: " + journey.substring(journey.lastIndexOf("!!") + 2);
		Screenbookingtwo two = Robolectric.buildActivity(Screenbookingtwo.class, shadowOf(one).getNextStartedActivity()).setup().get();
		two.findViewById(R.id.buttonconfirmbooking).performClick();

		CabsCompare compare = Robolectric.buildActivity(CabsCompare.class, shadowOf(two).getNextStartedActivity()).setup().get();
		ListView list = (ListView) compare.findViewById(R.id.LV_Cabs);
		TestSupport.waitFor("the cab list", () -> list.getAdapter() != null);
		AlertDialog fare = null;
		for (int cab : cabs) {
			// Kept so the wait below needs a dialog newer than the one the previous cab showed.
			AlertDialog previous = fare;
			list.performItemClick(list.getAdapter().getView(cab, null, list), cab, cab);
			TestSupport.waitFor("the fare", () -> ShadowAlertDialog.getLatestAlertDialog() != previous
					&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			fare = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(journeyFare, shadowOf(fare).getMessage().toString());
			// Only the last cab is accepted; the negative button closes the others' fares without
			// booking.
			fare.getButton(cab == cabs[cabs.length - 1] ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The driver's name is the row text before the first " - ", which the tracking status must
		// name.
		String driver = list.getAdapter().getItem(cabs[cabs.length - 1]).toString().split(" - ")[0];

		Screenbookingthree three = Robolectric.buildActivity(Screenbookingthree.class, shadowOf(compare).getNextStartedActivity()).setup().get();
		three.findViewById(R.id.buttonconfirmbooking).performClick();
		CheckloggedInPrefrences check = Robolectric.buildActivity(CheckloggedInPrefrences.class, shadowOf(three).getNextStartedActivity()).setup().get();
		// The check logs in or goes on in the background, so the tracking intent appears later.
		TestSupport.waitFor("the tracking screen", () -> shadowOf(check).peekNextStartedActivity() != null);
		CabTrackFinal tracking = Robolectric.buildActivity(CabTrackFinal.class, shadowOf(check).getNextStartedActivity()).setup().get();
		TextView status = (TextView) tracking.findViewById(R.id.TV_TrackStatus);
		// The status text is polled until it says this driver accepted the booking.
		TestSupport.waitFor("the driver on the way", () -> status.getText().toString().contains("driver " + driver + " accepted"));
	}
}
