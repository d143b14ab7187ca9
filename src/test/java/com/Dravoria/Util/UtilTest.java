package com.Dravoria.Util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.Dravoria.OrmModel.AppVersion;
import com.Dravoria.TestSupport;
import com.Dravoria.mapcheck.CheckloggedInPrefrences;
import com.Dravoria.mapcheck.MainActivity;
import com.Dravoria.mapcheck.UpdateMarker;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the shared Util and bean classes carry, through the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
	}

	/** MainActivity at Euston station once its cabs are on the map. */
	private MainActivity mainWithCabs() throws InterruptedException {
		TestSupport.deviceAt(51.52821, -0.13366);
		// the version row an earlier run's version check left: company 1 shows its cars
		AppVersion version = new AppVersion();
		version.setIsShowcars(true);
		version.save();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor("cabs on the map", () -> main.map != null && snippets(main).size() > 1);
		return main;
	}

	private static List<String> snippets(MainActivity main) {
		List<String> snippets = new ArrayList<String>();
		for (Marker marker : main.map.getMarkers()) {
			if (marker.getSnippet() != null) {
				snippets.add(marker.getSnippet());
			}
		}
		return snippets;
	}

	@Test
	public void secondMarkerListRemovesTheMarkersOfDriversWhoLeft() throws Exception {
		MainActivity main = mainWithCabs();
		UpdateMarker update = new UpdateMarker(main);
		String stays = "a,(51.5200 -0.1300),b,'img/cars/blue car.png',c,d,e,301,1";
		String leaves = "a,(51.5210 -0.1310),b,'img/cars/blue car.png',c,d,e,302,1";
		update.updateMarker(stays + "|" + leaves);
		assertEquals(1, snippets(main).stream().filter(s -> s.equals("302|1")).count());

		update.updateMarker(stays);
		List<String> after = snippets(main);
		assertEquals(0, after.stream().filter(s -> s.equals("302|1")).count());
		assertEquals(1, after.stream().filter(s -> s.equals("301|1")).count());
	}

	@Test
	public void loggedInNeedsUserIdTelephonePasswordAndNameButNotTheEmail() throws Exception {
		// the main screen stores the app's version row before any login check
		new AppVersion().save();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("UserID", "103").putString("TelephoneNumber", "07700900103")
				.putString("Password", "chloe123").putString("UserName", "Chloe Reed").putString("LoginMain", "Yes").commit();
		CheckloggedInPrefrences check = Robolectric.buildActivity(CheckloggedInPrefrences.class).setup().get();
		// it logs in with the stored details, which brings the email back
		TestSupport.waitFor("the login", () -> prefs.contains("EmailAddress"));
		assertEquals("chloe@example.com", prefs.getString("EmailAddress", ""));
		assertEquals(MainActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
	}
}
