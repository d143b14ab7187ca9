/*
 * Checks that ParseJson2, given a route request for a booking screen, writes the route length to
 * the Distance preference as "3.4 km".
 */
package com.Dravoria.Service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.TestSupport;
import com.Dravoria.mapcheck.Screenbookingone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseJson2Test {

	@Before
	public void setUp() throws Exception {
		// Resets static state so running tasks or singletons from earlier tests do not leak in.
		TestSupport.freshProcess();
	}

	@Test
	public void theRoutesDistanceBecomesTheBookingsDistance() throws Exception {
		Intent start = new Intent(Intent.ACTION_VIEW).putExtra(Intent.EXTRA_TEXT, "Trafalgar Square|MainActivity")
				.putExtra("location", new Location("gps"));
		// setup() takes the screen through create, start and resume, with the pickup text and
		// location its launcher sends.
		Screenbookingone screen = Robolectric.buildActivity(Screenbookingone.class, start).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		// the route is looked up once Confirm has opened the screen's waiting dialog
		screen.findViewById(R.id.buttonconfirmbooking).performClick();
		ParseJson2.Start(screen, "http://maps.googleapis.com/maps/api/directions/json?origin=51.50809,-0.12804"
				+ "&destination=51.51543,-0.1754&sensor=false");
		// The distance is written by background work, so the test polls the main looper for up to
		// 20 s.
		TestSupport.waitFor("distance", () -> prefs.contains("Distance"));
		assertEquals("3.4 km", prefs.getString("Distance", ""));
	}
}
