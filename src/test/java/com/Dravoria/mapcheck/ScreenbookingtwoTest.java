/*
 * End-to-end tests of booking and tracking with payments off. setUp logs in through
 * ScreenbookingoneTest and saves a default AppVersion. bookAndTrack() seeds the fare and route
 * preferences and starts the confirmation screen with pickup and dropoff locations. It then
 * confirms and builds CabTrackFinal from the intent the screen fired. The tests then wait for the
 * status text the tracking shows as the server's job advances with each poll. One test also
 * switches the network off and on between polls.
 */
package com.Dravoria.mapcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.OrmModel.AppVersion;
import com.Dravoria.TestSupport;
import com.Dravoria.Threads.CabTrackService;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Booking and tracking; the server's job moves on with each poll, CabTrackService polls every 10 s. */
@RunWith(RobolectricTestRunner.class)
public class ScreenbookingtwoTest {
	/**
	 * The field initializer runs when JUnit makes the instance for each test, so before setUp.
	 */
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		ScreenbookingoneTest.logIn();
		new AppVersion().save(); // as MainActivity leaves it: payments off, so cash
	}

	/** Confirms Trafalgar Square to Paddington Station with the driver ("0": none) and opens the tracking. */
	CabTrackFinal bookAndTrack(String driverId) throws Exception {
		// A DriverID of "205" makes the server reject the job, as
		// aDriversRejectionGoesBackToTheMap expects.
		prefs.edit().putString("PickupAddress", "Trafalgar Square").putString("DropoffAddress", "Paddington Station")
				.putString("Fare", "6.78").putString("Distance", "3.4 km").putString("DriverID", driverId).commit();
		Location pickup = new Location("gps"), dropoff = new Location("gps");
		pickup.setLatitude(51.50809);
		pickup.setLongitude(-0.12804);
		dropoff.setLatitude(51.51543);
		dropoff.setLongitude(-0.1754);
		Intent start = new Intent(Intent.ACTION_VIEW).putExtra("pickup", pickup).putExtra("dropoff", dropoff)
				.putExtra(Intent.EXTRA_TEXT, "Trafalgar Square!!Paddington Station!!\u00a3 6.78");
		Screenbookingtwo screen = Robolectric.buildActivity(Screenbookingtwo.class, start).setup().get();
		screen.findViewById(R.id.buttonconfirmbooking).performClick();
		// peek leaves the intent queued, so the next line can still take it.
		TestSupport.waitFor("tracking screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(CabTrackFinal.class.getName(), next.getComponent().getClassName());
		// The failure message is the actual job number, which must be all digits.
		assertTrue(prefs.getString("JobNumber", ""), prefs.getString("JobNumber", "").matches("\\d+"));
		// Building from the screen's own intent passes its extras to the tracking activity.
		return Robolectric.buildActivity(CabTrackFinal.class, next).setup().get();
	}

	@Test
	public void confirmBooksTheJobAndTrackingShowsItUntilItEnds() throws Exception {
		CabTrackFinal tracking = bookAndTrack("0");
		TextView status = (TextView) tracking.findViewById(R.id.TV_TrackStatus);
		// The prefix ends in a space so the waits below can append each phase's wording.
		String job = "Job " + prefs.getString("JobNumber", "") + ": driver John Smith ";
		// The waits run in order: accepted, then arrived, then "Job Finished".
		TestSupport.waitFor("acceptance", () -> status.getText().toString().equals(job + "accepted, cab LX15 ABC on the way"));
		TestSupport.waitFor("arrival", () -> status.getText().toString().equals(job + "has arrived"));
		TestSupport.waitFor("the end", () -> status.getText().toString().equals("Job Finished"));
	}

	@Test
	public void aPollWithoutANetworkDoesNotEndTheJob() throws Exception {
		CabTrackFinal tracking = bookAndTrack("0");
		TextView status = (TextView) tracking.findViewById(R.id.TV_TrackStatus);
		// The static thisInstance field holds the running poll task. It is read after booking, so
		// it is this job's poller.
		Field slot = CabTrackService.class.getDeclaredField("thisInstance");
		slot.setAccessible(true);
		AsyncTask<?, ?, ?> polling = (AsyncTask<?, ?, ?>) slot.get(null);
		String accepted = "Job " + prefs.getString("JobNumber", "") + ": driver John Smith accepted, cab LX15 ABC on the way";
		TestSupport.waitFor("acceptance", () -> status.getText().toString().equals(accepted));
		ScreenbookingoneTest.online(false);
		// An offline poll only toasts the error; the next line checks the status text is
		// unchanged.
		TestSupport.waitFor("the network error", () -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(accepted, status.getText().toString());
		ScreenbookingoneTest.online(true);
		// Once back online, the next successful poll moves the job on to arrival.
		TestSupport.waitFor("arrival", () -> status.getText().toString().endsWith("John Smith has arrived"));
		// ended here, else its last poll would stop the next test's tracking
		polling.cancel(true);
		// The test waits for FINISHED so a cancelled poll cannot still be running when the next
		// test starts.
		TestSupport.waitFor("the polling to end", () -> polling.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void withoutPaymentsNoCardRowShows() throws Exception {
		// No locations and no login change are needed, since the test only inspects the layout.
		Intent start = new Intent(Intent.ACTION_VIEW).putExtra(Intent.EXTRA_TEXT, "Trafalgar Square!!Paddington Station!!\u00a3 6.78");
		Screenbookingtwo screen = Robolectric.buildActivity(Screenbookingtwo.class, start).setup().get();
		// isShown() also checks the ancestors, so a hidden parent row counts as not shown.
		assertFalse(screen.findViewById(R.id.payment_mode_selection).isShown());
		assertFalse(screen.findViewById(R.id.creditcards).isShown());
		assertFalse(screen.findViewById(R.id.btn_addcards).isShown());
	}

	@Test
	public void aDriversRejectionGoesBackToTheMap() throws Exception {
		CabTrackFinal tracking = bookAndTrack("205");
		// On rejection the tracking screen starts MainActivity and finishes itself.
		TestSupport.waitFor("rejection", () -> shadowOf(tracking).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(tracking).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tracking.isFinishing());
		assertEquals("Yes", prefs.getString("Rejected", ""));
		// The rejecting driver's id is kept alongside the "Yes" flag.
		assertEquals("205", prefs.getString("rejectedDriver", ""));
	}
}
